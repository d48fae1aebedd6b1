import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class Case {
    private static int idcount=0;
    /**
     * The first case gets id 1. After resetIdcount the next case gets id 1 again.
     */
    public final int id=1+idcount++;
    public String classn;
    protected Vector content=new Vector();
    protected KeyList keylist;
    protected int fieldindex;//keep track of field entry

    public Case(KeyList k1) {
        keylist=k1;
        fieldindex=0;
    }

    //add a case's field; the key decides how the data is stored.
    public void addField(String s) {
        Key key;
        // Fields beyond the key list are dropped and do not advance fieldindex.
        if(keylist.size()>fieldindex) {
            key=keylist.getKey(fieldindex);

            // Content positions line up with key positions only while each key sets exactly one of
            // these flags.
            if(key.STRINGEXACT) content.addElement(s);
            if(key.TRIGRAM) content.addElement(genTrigramTable(s));
            if(key.NUM) content.addElement(new Double(s));

            // The goal field is stored both as content and as the class name.
            if(keylist.goalfield==fieldindex) setClassn(s);

            fieldindex++;
        }
    }

    //set Class name of case
    public void setClassn(String s) {
        this.classn=s;
    }

    public void setClassn(int i) {
        this.classn=""+i;
    }

    public double caseMatches(Case c1) {
        double cm=0.0; //NB casematching calls the fieldmatching functions, based on the key
        Vector cvec;
        cvec=c1.content;
        int i;
        for(i=0;i<cvec.size();i++) {
            // This walks c1's fields and compares each with this case's field at the same index.
            cm += fieldMatches(cvec.elementAt(i),i);
        }
        return cm;
    }

    //weighted case match
    public double caseMatches(Case c1 ,double[] w){
        double cm=0.0; //NB casematching calls the fieldmatching functions, based on the key
        Vector cvec;
        int i;
        cvec=c1.content;
        for(i=0;i<cvec.size();i++) {
            // w needs at least as many entries as c1 has fields.
            cm += w[i]*fieldMatches(cvec.elementAt(i),i);
        }
        return cm;
    }

    //this is called from caseMatches
    public double fieldMatches(Object o, int index) {
        double fm=0.0;
        Key key;
        double d1,d2;
        //re index: don't do fieldmatches for goal field or field is out of range of existing cases
        if(index>=0 && content.size()>index) {
            if(keylist.goalfield!=index) {
                //get keylist object
                key=keylist.getKey(index);
                if(key.STRINGEXACT)
                    if(((String) o).equals((String) content.elementAt(index))) fm=1.0;
                if(key.TRIGRAM)
                    fm=compareTrigramTables((Hashtable) o,(Hashtable) content.elementAt(index));
                if(key.NUM && !key.SCALE) {
                    d1=((Double) o).doubleValue();
                    d2=((Double) content.elementAt(index)).doubleValue();
                    // This is the ratio of the smaller value to the larger. Example: 3 and 4 give
                    // 0.75. If both values are zero the score is 0.
                    if(d1>d2 && (d1!=0.0)) fm=d2/d1; //!=0.0 means there won't be div by 0
                    if(d2>=d1 && d2!=0) fm=d1/d2; //!=0.0
                }
                if(key.NUM && key.SCALE) {
                    d1=((Double) o).doubleValue();
                    d2=((Double) content.elementAt(index)).doubleValue();
                    // Both values must lie within [min,max]. Example: min 0, max 10, values 2 and
                    // 7 give 1 - 5/10 = 0.5. A value outside the range, or min equal to max,
                    // scores 0.
                    if(d1>=key.min && d1<=key.max && d2>=key.min && d2<=key.max &&
                       (key.max-key.min !=0.0)) { //!=0.0 means no div by 0
                        if(d1>d2) fm=1.0 - ((d1-d2)/(key.max-key.min));
                        else fm=1.0 - ((d2-d1)/(key.max-key.min));
                    }
                }
            }
        }
        return fm;
    }

    //this serves no other purpose than getting this to the case's display
    public String toString() {
        String s="";
        int i;
        for(i=0;i<content.size();i++) {
            s=s+content.elementAt(i).toString()+" ";
        }
        return s;
    }
    //static methods
    public static void resetIdcount() {
        idcount=0;
    }

    //text attributes :)
    public Hashtable genTrigramTable(String s) {
        Vector tokens=new Vector();
        Hashtable trig=new Hashtable();
        int i;
        s=s.toLowerCase();
        // Lower-casing makes trigrams case-insensitive. Trigrams never span spaces or punctuation.
        StringTokenizer st=new StringTokenizer(s," ,.!;:-/?");
            while(st.hasMoreElements()) {
                tokens.addElement(st.nextToken());
            }
        for(i=0;i<tokens.size();i++) createTrigrams((String) tokens.elementAt(i),trig);
        return trig;
    }

    //character separation
    public void createTrigrams(String s,Hashtable h) {
        char[] chars=new char[s.length()];
        s.getChars(0,s.length(),chars,0);//copy into array from position 0 for s.length chars
        // Words shorter than three characters yield no trigrams. Example: "hello" yields hel, ell
        // and llo.
        for(int i=0;i+2<chars.length;i++) {
            String ss=String.valueOf(chars,i,3);
            if(h.containsKey(ss)) {
                int j=((Integer) h.remove(ss)).intValue();
                j++;
                h.put(ss,new Integer(j));
            } else {
                h.put(ss,new Integer(1));
            }
        }
    }

    public double compareTrigramTables(Hashtable h1,Hashtable h2) {
        Enumeration keys1=h1.keys();
        Enumeration keys2=h2.keys();
        double sharedatoms=0.0;
        double unsharedatoms=0.0;
        String s;

        // If either table is empty the score is 0, which also avoids 0/0.
        if(!h1.isEmpty() && !h2.isEmpty()) {
            while(keys1.hasMoreElements()) { //hashtable index of case 1
                s=(String) keys1.nextElement();
                if(h2.containsKey(s)) {
                    sharedatoms=sharedatoms+ ((Integer) h1.get(s)).intValue();
                } else {
                    unsharedatoms=unsharedatoms+((Integer) h1.get(s)).intValue();
                }
            }
            while(keys2.hasMoreElements()) { //hashtable index of case 2
                s=(String) keys2.nextElement();
                if(h1.containsKey(s)) { //check if shared with "case 1" of attribute
                    sharedatoms=sharedatoms+ ((Integer) h2.get(s)).intValue();
                } else {
                    unsharedatoms=unsharedatoms+((Integer) h2.get(s)).intValue();
                }
            }
            // Shared trigrams are counted from both tables. Example: {abc:2, bcd:1} and {abc:1,
            // xyz:1} give shared 3 and unshared 2, so 0.6. The result lies between 0 and 1.
            return (sharedatoms/(unsharedatoms+sharedatoms));
        } else {
            return 0.0; //one not filled attributes
        }
    }
}
