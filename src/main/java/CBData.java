/*
 * Holds a case base loaded from text, classifies each case by comparing it with every other case,
 * and writes the results to a progress panel. Loading reads a key-file name, an optional
 * goal-field line and one comma-separated case per line. step classifies one case at a time, while
 * run and the weight scoring both call runCBR, which walks every case. For each case the code
 * scores all the others, keeps the k nearest or those above a threshold, counts votes per class
 * and accepts a class only if it clearly leads. The case base, key list and counters are static,
 * so all instances share them; the panels and the worker thread belong to each instance, and their
 * setters must be called before loading or stepping.
 */
import java.awt.Frame;
import java.util.Vector;

public class CBData {
    CBRThread cbrthread;
    public static KeyList keylist;
    public static Vector casebase;
    public static double[] weightarray={0,0,4,0,0,2,4,2,2,0,4};
    /**
     * Index of the next case step will classify; it goes back to 0 through reset once it passes
     * the end.
     */
    public static int currentcase;
    /**
     * Running totals behind step's accuracy line; reset and each load set them to zero.
     */
    public static int casesconsidered;
    public static int casescorrect;
    /**
     * Zero-based index of the field holding each case's class, while the file's goalfield line is
     * one-based.
     */
    public static int goalfield;
    public static String casebasefile;
    public static String casebasefiledir;
    public static String keyfile;
    /**
     * Controls the console dumps of the goal field, key list, case base and each case's field
     * count.
     */
    public static boolean DEBUG = true;
    CBRControlPanel cbrcontrolpanel;
    ProgressPanel progresspanel;
    GAPanel gapanel;

    public void setCBRControlPanel(CBRControlPanel cbcp) {
	cbrcontrolpanel = cbcp;
    }
    public void setProgressPanel(ProgressPanel pr) {
	progresspanel = pr;
    }
    public void setGAPanel(GAPanel ga) {
	gapanel = ga;
    }

    public void loadCasebase(String cstr, String filename) { 
	progresspanel.setText("Loading Casebase from URL:\n" + filename);
	this.casebasefile = filename;
	// Keeps everything up to and including the last slash, so "data/iris" gives "data/"; with no
	// slash, lastIndexOf returns -1 and the directory is empty. It must be set before genCasebase,
	// because genKeyList reads the key file from this directory.
	this.casebasefiledir = filename.substring(0, (filename.lastIndexOf("/") + 1));
	genCasebase(cstr);
	gapanel.setLabel();
    }

    public void loadCasebase() {
	Frame frame = new Frame();
	String cstr;
	FileInteract fi = new FileInteract(frame,"load case base");
	cstr = fi.popupFIload(); 
	// The chosen name and directory are read from the dialog helper after it returns, and this
	// also happens before genCasebase so the key file can be found.
	this.casebasefile = fi.FIfilename; // global
	this.casebasefiledir = fi.FIdir; // global
	genCasebase(cstr);
	gapanel.setLabel();
    }

    /**
     * Rebuilds the case base from text. The first line names the key file, an optional second line
     * "goalfield:N" picks the class field, and every further line is one comma-separated case.
     * With two lines or fewer the case base stays empty and the previous key list is kept.
     */
    private void genCasebase(String cstr) {
	int i = 0; 
	this.currentcase = 0; // used by step function
	this.casesconsidered = 0; 
	this.casescorrect = 0;
	this.goalfield = 0; // default, first field is goal field
	Case.resetIdcount();
	// A fresh Vector is assigned before parsing, so even a too-short file clears the previous
	// cases.
	casebase = new Vector();
	Vector casevec = FileInteract.tokeniseStringToVector(cstr,"\n");
	if (casevec.size() > 2) {
	    this.keyfile = (String)casevec.elementAt(i++);
	    String tmpstr = (String)casevec.elementAt(i); // should be goalfield: line
	    if (tmpstr.startsWith("goalfield:")) {
		tmpstr = tmpstr.substring(tmpstr.indexOf(':')+1,tmpstr.length());
		// Converts one-based to zero-based: "goalfield:5" gives 4. A non-numeric value throws
		// NumberFormatException out of the load.
		this.goalfield = (new Integer(tmpstr)).intValue() - 1;
		i++;
	    } 
	    if (DEBUG) System.out.println("Goalfield: " + this.goalfield);
	    
	    // The key list must exist before any case is parsed, because each Case is built with it.
	    this.keylist = genKeyList(this.keyfile, this.goalfield); // generate global key list
	    for (int j = i; j < casevec.size(); j++) {
		addCase((String)casevec.elementAt(j),this.keylist,this.casebase);
	    }
	    if (DEBUG) System.out.println("KeyList:\n" + keylist.toString());
	    if (DEBUG) System.out.println("CaseBase:\n" + caseVectorToString(this.casebase));
	}
    }

    /**
     * Splits one line on commas, adds each token as a field in order, then appends the case to v.
     */
    public void addCase(String str, KeyList kl, Vector v) {
	Vector tmp;
	tmp = FileInteract.tokeniseStringToVector(str,",");
	if(DEBUG) System.out.print(" "+tmp.size());
	Case c = new Case(kl);
	for (int i=0; i < tmp.size(); i++) {
	    c.addField((String)tmp.elementAt(i));
	}
	v.addElement(c);
    }

    /**
     * Stops any running CBR thread and sets the step position and counters to zero; the case base
     * itself is kept.
     */
    public void reset() {
	if(cbrthread != null && cbrthread.isAlive()) cbrthread.stop(); // stop thread
	this.currentcase = 0;
        this.casesconsidered = 0;
        this.casescorrect = 0;
	progresspanel.setText("Reset to start of case base");
    }

    public void stop() {
	if(cbrthread != null && cbrthread.isAlive()) cbrthread.stop(); // stop thread
    }

    /**
     * Starts a full pass over the case base in the background. Calling reset first stops any
     * earlier thread, so only one runs. reset overwrites the text just shown, and the thread later
     * replaces it with its final result.
     */
    public void run() {
	if(casebase != null) {
	    try {
		progresspanel.setText(" CBR running over data set of " + casebase.size() + " cases");
		reset();
		cbrthread = new CBRThread(this);
		cbrthread.setPriority(Thread.NORM_PRIORITY);
		cbrthread.start();
	    } catch (Exception e) {
		System.out.println("cbrthread stopped:" + e);
	    }
	} else {
	    progresspanel.setText("Please load a case base");
	}
    }

    /**
     * Classifies the case at currentcase against all the others with the control panel's current
     * settings. It then updates the running accuracy and shows the neighbours, the vote counts and
     * the decision.
     */
    public void step() {
	if(casebase != null && casebase.size() > 0) {
	Vector resultvec = new Vector();
	// After the last case it goes back to the start, which also sets the accuracy counters to
	// zero.
	if (currentcase >= casebase.size()) reset();
	double[] warray = cbrcontrolpanel.getWeights(); 
	String rmethod = cbrcontrolpanel.getRMethod(); 
	double rmparam = cbrcontrolpanel.getRMethodParameter(); 
	if (rmethod.equals("threshold")) {
	    // The threshold is entered as a percentage and converted to a score against the number of
	    // fields minus one: 50 with 5 fields gives (50*4)/100 = 2.0.
	    rmparam = (rmparam*(getNoOfFields()-1))/100; 
	}
	Case currcase = (Case)casebase.elementAt(this.currentcase++);
	this.casesconsidered++;

	Vector scores = computeScores(currcase, warray, this.casebase);
	// A method name other than knn or threshold leaves resultvec empty, so the decision is nil.
	if (rmethod.equals("knn")) resultvec = kNearest((int)rmparam,scores);
	if (rmethod.equals("threshold")) resultvec = aboveThreshold(rmparam,scores);

	Vector resultpairvec = classify(resultvec);
	String resultstr = tripleVectorToString(resultvec);
	String resultpairstr = pairVectorToString(resultpairvec);
	// With a margin of 1, any other class with the same vote count makes the result nil.
	String cls = findClassFromPairs(resultpairvec,1);
	if(cls.equals(currcase.classn)) this.casescorrect++;
	Double perc = new Double(((this.casescorrect*100.0)/this.casesconsidered));
	String percstr = perc.toString();
	// Cuts the percentage to five characters, so 66.666666 becomes 66.66, while 100.0 is already
	// five long and stays. The loop below pads with zeros, so 50.0 becomes 50.00.
	if(perc < 1000 && percstr.length() >= 6) percstr = percstr.substring(0,5); // to save on rounding error
	while(percstr.length() < 5) percstr = percstr + "0";
	progresspanel.setText("Current Case: " + currcase.id + " Class: " + currcase.classn + " (Casebase of " + casebase.size() + ")\nNearest Neighbours:\n" + resultstr+"\n"+"Analysis:\n"+resultpairstr+"\nDecision: " + cls + "\nAccurary: " + this.casescorrect + "/" + this.casesconsidered + " (" + percstr + "%)");
	} else {
	    progresspanel.setText("Please load a case base");
	}
    }		 

    /**
     * Classifies every case in casev against the rest and returns the accuracy as a percentage,
     * updating the progress panel after each case. It returns NaN when casev is empty, because it
     * then computes 0.0/0.
     */
    public double runCBR(String textstring, Vector casev, double[] warray, String rmethod, double rmparam) {
	double ret=0;
	String perc = "";
	String percstr = "";
	int csconsid=0;
	int cscorrect=0;
	Vector resultvec = new Vector();
	// Cache of pair scores indexed by case id, sized from the static case base, so every id in
	// casev must stay below casebase.size()+1.
	double[][] scoresta = new double[casebase.size()+1][casebase.size()+1];
	for (int i = 0;i < casev.size(); i++) {
	    Case currcase = (Case)casev.elementAt(i);
	    csconsid++;
	    // This overload reads back a pair score stored while the lower-id case was current, so
	    // casev must be in ascending id order or the value read is still 0.
	    Vector scores = computeScores(currcase, warray, casev, scoresta);
	    if (rmethod.equals("knn")) resultvec = kNearest((int)rmparam,scores);
	    if (rmethod.equals("threshold")) resultvec = aboveThreshold(rmparam,scores);
	    Vector resultpairvec = classify(resultvec);
	    String resultstr = tripleVectorToString(resultvec);
	    String resultpairstr = pairVectorToString(resultpairvec);
	    String cls = findClassFromPairs(resultpairvec,1);
	    if(cls.equals(currcase.classn)) cscorrect++;
	    // Uses i before the current case is counted, so for 150 cases the last progress shown is
	    // 99.33, not 100.
	    perc = new Double(((i*100.0)/casev.size())).toString();
	    if(perc.length() > 5) perc = perc.substring(0,5);
	    percstr = new Double(((cscorrect*100.0)/csconsid)).toString();
	    if(percstr.length() > 5) percstr = percstr.substring(0,5);
	    progresspanel.setText(textstring + " Running" + "\nProgress: " + perc + "(%)" + "\nAccuracy: " + percstr + "(%)");
	}
	ret =((cscorrect*100.0)/csconsid);
	return ret;
    }
    
    /**
     * Scores a weight vector with one full run under the control panel's current method and
     * parameter, and returns the accuracy percentage. The threshold is converted the same way as
     * in step.
     */
    public double scoreWeightArray(double[] warray) {
	String rmethod = cbrcontrolpanel.getRMethod(); 
	double rmparam = cbrcontrolpanel.getRMethodParameter(); 
	if (rmethod.equals("threshold")) {
	    rmparam = (rmparam*(getNoOfFields()-1))/100; 
	}
	double ret=runCBR("GA", casebase, warray, rmethod, rmparam);
	return ret;
    }

 /**
  * Walks the shared step counters after a reset and always takes the 10 nearest, whatever the
  * control panel says. It leaves currentcase at the end, so the next step goes back to the start.
  */
 public double scoreWeightArray_OLD(double[] warray) {
	double ret=0;
	reset();
	Vector resultvec = new Vector();
	while (currentcase < casebase.size()) {
	    Case currcase = (Case)casebase.elementAt(this.currentcase++);
	    this.casesconsidered++;
	    Vector scores = computeScores(currcase, warray, this.casebase);
	    resultvec = kNearest(10,scores); // warning hard coded
	    Vector resultpairvec = classify(resultvec);
	    String resultstr = tripleVectorToString(resultvec);
	    String resultpairstr = pairVectorToString(resultpairvec);
	    String cls = findClassFromPairs(resultpairvec,1);
	    if(cls.equals(currcase.classn)) this.casescorrect++;
	}
	ret =((this.casescorrect*100.0)/this.casesconsidered);
	return ret;
    }

    /**
     * Reads the key file from the case base directory, directly when run as an application or
     * through PopupURL.postQuery in an applet. It splits the text on spaces and newlines before
     * building the KeyList.
     */
    public KeyList genKeyList(String keyfile, int goalfield) {
	KeyList kl;
	Vector v;
	if(! CBRApplet.inAnApplet) { // ok locally
	    v = FileInteract.tokeniseStringToVector(FileInteract.getFileContentAsURL(casebasefiledir, keyfile)," \n");
	    kl = new KeyList(v,goalfield);
	} else { // applet must load from url using server proxy
	    v = FileInteract.tokeniseStringToVector(PopupURL.postQuery(casebasefiledir+keyfile)," \n");
	    kl = new KeyList(v,goalfield);
	}
	return kl;
    }

    /**
     * Sorts scores ascending in place, so the caller's vector is reordered, then returns the k
     * highest, best first. If k is at or above the size, all scores are returned; a k of 0 gives
     * an empty vector.
     */
    public Vector kNearest(int k, Vector scores) {
	Vector kscores = new Vector();
	callQuicksort(scores);
	//return last k elements as these are nearest
	if(scores.size() <= k) { 
	    for (int i = scores.size()-1; i >=0 ; i--) {
		kscores.addElement(scores.elementAt(i));
	    }
	    return kscores;
	} else { // normal
	    for (int i = scores.size()-1; i > (scores.size()-k-1); i--) {
		kscores.addElement(scores.elementAt(i));
	    }
	    return kscores;
	}   
    }

    /**
     * Returns every triple scoring at least theta, highest first; as a side effect, scores is
     * sorted in place.
     */
    public Vector aboveThreshold(double theta,Vector scores) {
	Vector threshscores = new Vector();
	callQuicksort(scores);
	for (int i = scores.size()-1; i >= 0 ; i--) {
	    Triple tr = (Triple)scores.elementAt(i);
	    if (tr.score >= theta) {
		threshscores.addElement(tr);
	    }
	}
	return threshscores;
    }

    // if unique top score within above voting margin2 of score2
    public String findClassFromPairs(Vector pairs, int margin2) {
	// Example with a margin of 1: votes A=3, B=2 give A, while A=3, B=3 give nil, and so does an
	// empty pair list.
	String ret = "nil";
	if(pairs.size() > 0) {
	    Pair pair = findMaxOfPairs((Pair)pairs.elementAt(0), pairs);
	    if(isUniqueMaxPair(pair, pairs, margin2)) {
		ret = pair.classn;
	    }
	}
	return ret;
    }

    /**
     * Works on a copy of pair0, so no vote count in pairs changes. Only a strictly higher count
     * replaces the current best, so the earliest of equal maxima wins.
     */
    public Pair findMaxOfPairs(Pair pair0, Vector pairs) {
	Pair maxpair = new Pair(pair0.classn);
	maxpair.count = pair0.count;
        for (int i=0;i<pairs.size();i++) {
	    Pair p = (Pair)pairs.elementAt(i);
	    if (p.count > maxpair.count) {
		maxpair.classn = p.classn; 
		maxpair.count = p.count; //update best score
	    }
	}
	return maxpair;
    }
    
    /**
     * Returns false if any other class has a count above pair.count minus margin2. Pairs of the
     * same class are skipped, so the maximum itself never fails the test.
     */
    public boolean isUniqueMaxPair(Pair pair, Vector pairs, int margin2){
        for (int i=0; i < pairs.size();i++) {
	    Pair p = (Pair)pairs.elementAt(i);
	    if ((p.count > pair.count-margin2) // within margin2
		&& (! p.classn.equals(pair.classn))) { // not same class
		return false; // found more than 1
	    }
	}
	return true; // found only 1 max
    }

    /**
     * Turns the selected neighbours into one Pair per class with its vote count, in order of first
     * appearance; an empty input gives an empty list.
     */
    public Vector classify(Vector vec) {
	Vector pairs = new Vector();
	if (vec.size() > 0) {
	    for (int i=0; i < vec.size(); i++) {
		collate((Triple)vec.elementAt(i),pairs);
	    }
	    return pairs;
	} else {
	    return pairs;
	}
    }

    /**
     * A new Pair starts at count 1, so the first triple of a class is already counted.
     */
    public void collate(Triple triple, Vector pairs){
	for (int i = 0; i < pairs.size(); i++) {
	    Pair pair = (Pair)pairs.elementAt(i);
	    if(triple.classn.equals(pair.classn)) { //same class
		pair.increment(); //inc count
		return;
	    }
	}
	pairs.addElement(new Pair(triple.classn)); //new pair
    }

    /**
     * Scores currcase without weights against every other case, skipping the one with the same id.
     */
    public Vector computeScores(Case currcase, Vector casebase) {
	Vector scores = new Vector();
	for (int i = 0; i < casebase.size(); i++) {
	    Case thiscase = (Case)casebase.elementAt(i);
	    if(currcase.id != thiscase.id) { //ignore itself
		double scr = currcase.caseMatches(thiscase);
		scores.addElement(new Triple(thiscase.id,thiscase.classn,scr));
	    }
	}
	return scores;
    }

    public Vector computeScores(Case currcase, double[] warray, Vector casebase) {
	Vector scores = new Vector();
	for (int i = 0; i < casebase.size(); i++) {
	    Case thiscase = (Case)casebase.elementAt(i);
	    if(currcase.id != thiscase.id) { //ignore itself
		double scr = currcase.caseMatches(thiscase,warray);
		scores.addElement(new Triple(thiscase.id,thiscase.classn,scr));
	    }
	}
	return scores;
    }

    // if is results already in scoresta table use else compute new score
    public Vector computeScores(Case currcase, double[] warray, Vector casebase, double[][] scoresta) {
	Vector scores = new Vector();
	for (int i = 0; i < casebase.size(); i++) {
	    Case thiscase = (Case)casebase.elementAt(i);
	    if(currcase.id < thiscase.id) { //ignore itself & do matches only once
		double scr = currcase.caseMatches(thiscase,warray);
		scores.addElement(new Triple(thiscase.id,thiscase.classn,scr));
		scoresta[currcase.id][thiscase.id] = scr; //store for reuse later
	    }
	    if(currcase.id > thiscase.id) { // reuse scores already computed
		double scr = scoresta[thiscase.id][currcase.id];
		scores.addElement(new Triple(thiscase.id,thiscase.classn,scr));
	    }
	}
	return scores;
    }

    public String tripleVectorToString(Vector vec) {
	String ret = "";
	for (int i =0 ; i < vec.size(); i++) {
	    Triple last = (Triple)vec.elementAt(i);
	    ret = ret + last.toString() + "\n";
	}
	return ret;
    }

    public String pairVectorToString(Vector vec) {
	String ret = "";
	for (int i =0 ; i < vec.size(); i++) {
	    Pair last = (Pair)vec.elementAt(i);
	    ret = ret + last.toString() + "\n";
	}
	return ret;
    }

    public String caseVectorToString(Vector vec) {
	String ret = "";
	for (int i =0 ; i < vec.size(); i++) {
	    Case last = (Case)vec.elementAt(i);
	    ret = ret + last.toString() + "\n";
	}
	return ret;
    }
    /**
     * Vectors of size 0 or 1 are left as they are.
     */
    public void callQuicksort(Vector vec){
	if (vec.size() > 1) quicksort(vec,0,vec.size()-1); 
    } 

    /**
     * Sorts vec ascending by Triple score between indices l and h inclusive, partitioning around
     * the last element. The bounds checks on i and j keep both scans inside the vector.
     */
    public void quicksort (Vector vec, int l, int h){
	Object p;   // pivot item
	Object th;  // temp holder
	int i, j;
	int thsize = vec.size();
	if (h > l) {
	    p = vec.elementAt(h); 
	    i = l - 1; j = h;
	    while (true){
		i++;
		if ((lessThan(vec.elementAt(i), p)) && (i < (thsize - 1))) continue;
		do { j--; } while ((greaterThan(vec.elementAt(j), p)) && (j > 0));
		if (i >= j) break;  // all done on this pass
		th = vec.elementAt(i);
		vec.setElementAt(vec.elementAt(j),i);
		vec.setElementAt(th,j);
	    }
	    th = vec.elementAt(i);  
	    vec.setElementAt(vec.elementAt(h),i);
	    vec.setElementAt(th,h);
	    quicksort(vec, l, (i-1));
	    quicksort(vec,(i+1), h);
	}
    }

    /**
     * Compares by score only; equal scores count as neither less nor greater, so they can end up
     * in any order.
     */
    public boolean lessThan(Object th,Object p){
	Triple t = (Triple)th;
	Triple a = (Triple)p;
	if( t.score < a.score) {
	    return true;
	} else {
	    return false;
	}
    }
	     
    public boolean greaterThan(Object th,Object p){
	Triple t = (Triple)th;
	Triple a = (Triple)p;
	if( t.score > a.score) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Returns 0 before any key list is loaded, so a threshold conversion at that point gives a
     * negative score.
     */
    public int getNoOfFields() {
	if (keylist == null) { 
	    return 0;
	} else {
	    return keylist.size();
	}
    }

    public int getNoOfCases() {
	if (casebase == null) { 
	    return 0;
	} else {
	    return casebase.size();
	}
    }

    /**
     * One neighbour result: the other case's id, its class and its match score.
     */
    class Triple{
	int id;
	double score;
	String classn;
	public Triple(int id, String classn, double score) {
	    this.id = id;
	    this.score = score;
	    this.classn = classn;
	}
	public String toString() {
	    String tmpstr = new Double(this.score).toString();
	    // Shows the score in four characters: 3.14159 becomes 3.14, and 2.0 is padded to 2.00.
	    // Scores of 1000 or more are cut just after the decimal point, so 1234.5 shows as "1234.".
	    if(this.score < 1000 && tmpstr.length() >= 5) tmpstr = tmpstr.substring(0,4); // to save on rounding error
	    if(this.score >= 1000) { // dont need more than 4 significant digits
		int decpt = tmpstr.indexOf(".");
		if (decpt > 0 && tmpstr.length() > decpt) {
		    tmpstr = tmpstr.substring(0,decpt + 1);
		}
	    }
	    while(tmpstr.length() < 4)   tmpstr = tmpstr + "0";
	    return " Case: " + this.id + " Score: " + tmpstr + " Class: " + this.classn;
	}
    }

    /**
     * Vote tally for one class among the selected neighbours.
     */
    class Pair{
	public String classn;
	public int count=1;
	public Pair(String str) {
	    this.classn = str;
	}
	public void increment() {
	    this.count = this.count + 1;
	}
	public String toString() {
	    return " Class: " + this.classn + " Count: " + this.count;
	}
    }

    /**
     * Background pass used by run. It reads the control panel settings once at the start, runs
     * runCBR over the whole case base and reports the final accuracy cut to five characters.
     */
    static class CBRThread extends Thread {
	private final CBData cbData;
	CBRThread(CBData cbd) {
	    this.cbData = cbd;
	}
	public void run() {
	    double[] warray = cbData.cbrcontrolpanel.getWeights();
	    String rmethod = cbData.cbrcontrolpanel.getRMethod(); 
	    double rmparam = cbData.cbrcontrolpanel.getRMethodParameter(); 
	    if (rmethod.equals("threshold")) {
		rmparam = (rmparam*(cbData.getNoOfFields()-1))/100; 
	    }
	    double ret=cbData.runCBR("CBR", cbData.casebase, warray, rmethod, rmparam);
	    String percstr = (new Double(ret)).toString();
	    if(percstr.length() > 5) percstr = percstr.substring(0,5);
	    cbData.progresspanel.setText("CBR Run Completed\nAccuracy: " + percstr + "(%)");
	}
    }

}
