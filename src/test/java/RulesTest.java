/*
 * The rules below the GUI are tested on hand-built inputs: key parsing, file reading and
 * tokenising, field and case matching, and CBData's retrieval and voting. KEYS describes five
 * fields: a plain number, a number scaled to the range 0 to 10 with weight 2.5, an exact string, a
 * trigram string and a zero-weight exact string. The last of these holds the class.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The matching, key parsing and voting rules that Step, Run and the optimiser rest on.
 */
class RulesTest {

    /**
     * Splitting on single spaces gives the raw Vector of tokens that KeyList takes.
     */
    static Vector tokens(String s) {
	return new Vector(Arrays.asList(s.split(" ")));
    }

    static final KeyList KEYS = new KeyList(tokens("num weight: 1 scalednum 0 10 weight: 2.5"
	+ " stringexact weight: 1 trigram weight: 1 stringexact weight: 0"), 4);

    static Case caseOf(String line) {
	Case c = new Case(KEYS);
	for (String field : line.split(","))
	    c.addField(field);
	return c;
    }

    static double field(Case a, Case b, int i) {
	return a.fieldMatches(b.content.elementAt(i), i);
    }

    @Test
    void keyListParsesScaledBoundsAndWeights() {
	assertEquals(5, KEYS.size());
	Key scaled = KEYS.getKey(1);
	assertTrue(scaled.NUM && scaled.SCALE);
	assertEquals(0.0, scaled.min);
	assertEquals(10.0, scaled.max);
	assertFalse(KEYS.getKey(0).SCALE);
	assertTrue(KEYS.getKey(3).TRIGRAM);
	assertArrayEquals(new double[] {1, 2.5, 1, 1, 0}, KEYS.getWeights());
	KeyList fromText = new KeyList("num trigram");
	// Keys given as plain text with no weight entries produce an empty weight array.
	assertEquals("NUM ; TRIGRAM ; ", fromText.toString());
	assertEquals(0, fromText.getWeights().length);
    }

    @Test
    void filesAreReadWholeAndQuotedPartsKept(@TempDir File dir) throws Exception {
	// The bytes are written with the default charset, so reading them back must decode with the
	// same one.
	byte[] bytes = "\u00e9t\u00e9,1\n".getBytes(Charset.defaultCharset());
	Files.write(new File(dir, "cases").toPath(), bytes);
	assertEquals(new String(bytes, Charset.defaultCharset()), FileInteract.getFileContent(dir.getPath(), "cases"));
	assertEquals(List.of("a b", "x", "y"), FileInteract.tokeniseStringToVector("\"a b\" x y"));
	// The empty quoted field "" produces no token.
	assertEquals(List.of("a", "b c", "d"), FileInteract.tokeniseStringToVector("a,\"\",\"b c\",d", ","));
    }

    @Test
    void fieldsMatchByTheirKeys() {
	Case a = caseOf("3,2,red,hello world,x");
	Case b = caseOf("4,7,red,yellow,y");
	Case c = caseOf("0,12,Red,,x");
	assertEquals(0.75, field(a, b, 0));
	assertEquals(0.0, field(a, c, 0));
	// On the 0 to 10 range, a gap of 5 scores 0.5 and a gap of 10 scores 0.
	assertEquals(0.5, field(a, b, 1));
	assertEquals(0.0, field(a, c, 1));
	assertEquals(1.0, field(a, b, 2));
	// Exact matching is case-sensitive: "red" against "Red" scores 0.
	assertEquals(0.0, field(a, c, 2));
	assertEquals(0.4, field(a, b, 3), 1e-9);
	assertEquals(0.0, field(a, c, 3));
	assertEquals(0.0, field(a, b, 4));
	assertEquals("x", a.classn);
	// Weighted sum: 0.75×1 + 0.5×2.5 + 1×1 + 0.4×1 + 0×0 = 3.4.
	assertEquals(0.75 + 2.5 * 0.5 + 1 + 0.4, a.caseMatches(b, KEYS.getWeights()), 1e-9);
    }

    /**
     * Triple is an inner class, so building one needs a CBData instance.
     */
    CBData cbdata = new CBData();

    /**
     * Triples get ids 1, 2, … in order, each with the class word at the same position.
     */
    Vector scores(String classes, double... values) {
	Vector v = new Vector();
	for (int i = 0; i < values.length; i++)
	    v.addElement(cbdata.new Triple(i + 1, classes.split(" ")[i], values[i]));
	return v;
    }

    static String ids(Vector triples) {
	String s = "";
	for (Object t : triples)
	    s += ((CBData.Triple) t).id + " ";
	return s.trim();
    }

    @Test
    void retrievalReturnsHighestScoresFirst() {
	// The top three scores, 3.0, 2.5 and 2.0, are ids 4, 2 and 5; asking for more than exist
	// returns all of them.
	assertEquals("4 2 5", ids(cbdata.kNearest(3, scores("a a b b a", 0.5, 2.5, 1.0, 3.0, 2.0))));
	assertEquals("2 1", ids(cbdata.kNearest(5, scores("a a", 0.5, 2.5))));
	// The score of 2.5 equals the threshold and is still kept.
	assertEquals("4 2", ids(cbdata.aboveThreshold(2.5, scores("a a b b a", 0.5, 2.5, 1.0, 3.0, 2.0))));
    }

    @Test
    void voteNeedsAUniqueMajority() {
	assertEquals("b", cbdata.findClassFromPairs(cbdata.classify(scores("a b b", 1, 2, 3)), 1));
	// A 2–2 tie gives "nil", and so does an empty list.
	assertEquals("nil", cbdata.findClassFromPairs(cbdata.classify(scores("a b b a", 1, 2, 3, 4)), 1));
	assertEquals("nil", cbdata.findClassFromPairs(cbdata.classify(new Vector()), 1));
    }
}
