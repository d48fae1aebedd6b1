/*
 * Describes how one field is compared: flags mark exact-string, trigram or numeric matching, and
 * SCALE with min and max adds a numeric range. Each constructor sets flags only for the type
 * string it recognises, and toString lists the set flags in a fixed order.
 */
import java.util.Vector;

public class Key {

    public boolean STRINGEXACT = false;
    public boolean TRIGRAM = false;
    public boolean NUM = false;
    public boolean SCALE = false;
    public double min;
    public double max;
    public Vector list;

    public Key() {
	STRINGEXACT = false;
	TRIGRAM = false;
	NUM = false;
	SCALE = false;
    }

    /**
     * Only "stringexact", "trigram" and "num" set a flag here; any other string, "scalednum"
     * included, leaves every flag false.
     */
    public Key(String s) {
	if(s.equals("stringexact")){
	    STRINGEXACT = true;
	    TRIGRAM = false;
	    NUM = false;
	    SCALE = false;
	    }
	if(s.equals("trigram")){
	    STRINGEXACT = false;
	    TRIGRAM = true;
	    NUM = false;
	    SCALE = false;
	    }
	if(s.equals("num")){
	    STRINGEXACT = false;
	    TRIGRAM = false;
	    NUM = true;
	    SCALE = false;
	    }
    }

    /**
     * list is filled only for "stringexact"; for any other string it stays null and every flag
     * stays false.
     */
    public Key(String s, Vector s2) {
	if(s.equals("stringexact")){
	    STRINGEXACT = true;
	    TRIGRAM = false;
	    NUM = false;
	    SCALE = false;
	    list = copyList(s2);
	}
    }

    /**
     * "scalednum" sets NUM as well as SCALE, so low 0 and high 10 print as "NUM SCALE 0.0 to 10.0
     * ".
     */
    public Key(String s, double low, double high) {
	if(s.equals("scalednum")){
	    STRINGEXACT = false;
	    TRIGRAM = false;
	    NUM = true;
	    SCALE = true;
	    min = low;
	    max = high;
	}
    }

    public void setScale(double min, double max) {
	SCALE = true;
	this.min = min;
	this.max = max;
    }

    private Vector copyList(Vector s2) {
	Vector tempvec = new Vector();
	for(int i=0; i<s2.size(); i++)
	    tempvec.addElement((String) s2.elementAt(i));
	return tempvec;
    }

    public String toString() {
	String s = "";
	if(STRINGEXACT)
	    s += "STRINGEXACT ";
	if(TRIGRAM)
	    s += "TRIGRAM ";
	if(NUM)
	    s += "NUM ";
	if(SCALE)
	    s += "SCALE "+(new Double(min)).toString()+" to "+(new Double(max)).toString()+" ";
	return s;
    }

}
