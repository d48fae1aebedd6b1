/*
 * Turns a field description into an ordered list of Key objects, with optional numeric weights and
 * the index of the goal field. The Vector constructors read argument tokens and collect weights.
 * The String constructors split on spaces and newlines, make one Key per token and leave weights
 * empty.
 */
import java.util.StringTokenizer;
import java.util.Vector;

public class KeyList {

    /**
     * Only the Vector constructors fill weights, from "weight:" entries.
     */
    protected Vector weights;
    protected Vector keys;
    public int goalfield;

    public KeyList(String s, int g) {
	weights = new Vector();
	keys = stringToKeys(s);
	goalfield = g;
    }

    public KeyList(String s) {
	weights = new Vector();
	keys = stringToKeys(s);
	goalfield = 0;
    }

    public KeyList(Vector names, int g) {
	weights = new Vector();
	keys = stringToKeys(names);
	goalfield = g;
    }

    public KeyList(Vector names) {
	weights = new Vector();
	keys = stringToKeys(names);
    }

    /**
     * An out-of-range position yields a fresh all-false Key that is not added to the list.
     */
    public Key getKey(int position) {
	if(position >= 0 && keys.size() > position)
	    return (Key) keys.elementAt(position);
	else
	    return new Key();
    }

    public void setGoalfield(int g) {
	goalfield = g;
    }

    /**
     * Unrecognised tokens are skipped. "scalednum" takes the next two tokens as low and high, and
     * "weight:" takes the next one. For example, ["num","weight:","2","scalednum","0","10"] gives
     * two keys and weights [2.0]. A missing argument token throws ArrayIndexOutOfBoundsException,
     * and a non-numeric one throws NumberFormatException.
     */
    private Vector stringToKeys(Vector s) {
        Vector k = new Vector();
        for (int i=0; i<s.size(); i++){
	    String symbol = (String) s.elementAt(i);
            if(symbol.equals("num"))
                k.addElement(new Key(symbol));
            if(symbol.equals("stringexact"))
                k.addElement(new Key(symbol));
            if(symbol.equals("trigram")){
                k.addElement(new Key(symbol));
	    }
            if(symbol.equals("scalednum")){
		i++;
		String lowstr = (String) s.elementAt(i);
		i++;
		String highstr = (String) s.elementAt(i);
		Double low = new Double(lowstr);
		Double high = new Double(highstr);
                k.addElement(new Key(symbol, low.doubleValue(), high.doubleValue()));
	    }
            if(symbol.equals("weight:")){
		Double weight = new Double((String) s.elementAt(++i));
		weights.addElement(weight);
	    }
        }
        return k;
    }

    /**
     * Every token becomes a key, so unknown words and bare numbers give all-false keys, and
     * "scalednum" gets no range.
     */
    private Vector stringToKeys(String s) {
	Vector vec;
	vec = new Vector();
	StringTokenizer str = new StringTokenizer(s, " \n");
	while (str.hasMoreElements()) {
	    vec.addElement(str.nextToken());
        }
        for (int i=0; i<vec.size(); i++){
	    String symbol = (String) vec.elementAt(i);
	    vec.setElementAt(new Key(symbol), i);
        }
        return vec;
    }

    public String toString() {
	String s = "";
	// Pairs key i with weight i; a key with no weight is shown alone.
	for(int i=0; i<keys.size(); i++){
	    s += ((Key) keys.elementAt(i)).toString() + (i < weights.size() ? " "+ ((Double) weights.elementAt(i)).toString() : "") + "; ";
	}
	return s;
    }

    public int size() {
	return keys.size();
    }

    /**
     * The array length is the number of "weight:" entries, which can differ from size().
     */
    public double[] getWeights() {
	double[] ws = new double[weights.size()];
	for(int i=0; i<ws.length; i++)
	    ws[i] = ((Double) weights.elementAt(i)).doubleValue();
	return ws;
    }

}
