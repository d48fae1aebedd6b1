/*
 * Each test builds a fresh CBRApplet on a JFrame, loads the iris case base into its CBData, drives
 * the CBR and Controls tabs through the applet's own fields and buttons, and checks the text in
 * the results pane. CBData keeps goalfield, casebase and keylist in static fields, so every CBData
 * sees what the last load or test wrote there. Setup therefore reloads iris before every test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the CBR and Controls tabs, through CBRApplet as main builds it.
 */
class CBRAppletTest {

    /**
     * Resolved against the working directory, so the tests must run where the data folder sits.
     */
    static final File IRIS = new File("data/iris-casebase").getAbsoluteFile();
    CBRApplet app;

    /**
     * loadCasebase gets the case text and its location separately; the URL test passes a URL
     * string as the location.
     */
    static void loadIris(CBRApplet app) throws Exception {
	app.cbdata.loadCasebase(Files.readString(IRIS.toPath()), IRIS.getPath());
    }

    /**
     * Joining with newlines lets the assertions match text that spans several result lines.
     */
    static String text(CBRApplet app) {
	return String.join("\n", app.progresspanel.resultsPane.lines);
    }

    @BeforeEach
    void build() throws Exception {
	app = new CBRApplet(new JFrame());
	loadIris(app);
    }

    @Test
    void loadReadsCasesKeysAndGoalField() {
	// Iris has 150 cases of 5 fields, and the goal field is index 4, the fifth.
	assertEquals(150, app.cbdata.getNoOfCases());
	assertEquals(5, app.cbdata.getNoOfFields());
	assertEquals(4, CBData.goalfield);
	assertEquals("No. Cases: 150 No. Fields: 5", app.gapanel.toplabel.getText());
    }

    @Test
    void stepClassifiesTheFirstCase() {
	app.cbdata.step();
	String t = text(app);
	assertTrue(t.startsWith("Current Case: 1 Class: setosa (Casebase of 150)"), t);
	// With all four attribute weights at 1, case 18 is nearest to case 1 with a score of 3.95.
	assertTrue(t.contains("Nearest Neighbours:\n Case: 18 Score: 3.95 Class: setosa"), t);
	assertTrue(t.contains("Decision: setosa\nAccurary: 1/1 (100.0%)"), t);
    }

    @Test
    void loadReadsTheKeyFileFromAFolderWithAHashInItsName(@TempDir File dir) throws Exception {
	// A space and a '#' both have special meaning in a URL, so this folder name tests that the
	// location is handled as a file path.
	File folder = new File(dir, "iris #2");
	folder.mkdir();
	Files.copy(IRIS.toPath(), new File(folder, "iris-casebase").toPath());
	Files.copy(new File("data/iris-keys").toPath(), new File(folder, "iris-keys").toPath());
	// Only the location points into the new folder; the text is still read from the original file.
	app.cbdata.loadCasebase(Files.readString(IRIS.toPath()), new File(folder, "iris-casebase").getPath());
	assertEquals(5, app.cbdata.getNoOfFields());
	assertEquals(150, app.cbdata.getNoOfCases());
    }

    @Test
    void stepWithoutCaseBaseAsksForOne() {
	// casebase is static, so this null reaches the applet's CBData as well.
	CBData.casebase = null;
	app.cbdata.step();
	assertEquals("Please load a case base", text(app));
    }

    @Test
    void runCompletesThenResetStartsAtCaseOne() throws Exception {
	// The two steps make the run start part way through the case base; run works on cbrthread,
	// which is joined for up to a minute before the summary is read.
	app.cbdata.step();
	app.cbdata.step();
	app.cbdata.run();
	app.cbdata.cbrthread.join(60000);
	// The pattern accepts any accuracy in the nineties, such as "Accuracy: 95.33(%)".
	assertTrue(text(app).matches("CBR Run Completed\nAccuracy: 9\\d\\.\\d+\\(%\\)"), text(app));
	app.cbdata.reset();
	app.cbdata.step();
	assertTrue(text(app).startsWith("Current Case: 1 "), text(app));
    }

    @Test
    void thresholdRetrievalDiffersFromKnn() {
	app.cbdata.step();
	String knn = text(app);
	// The reset makes the second step classify case 1 again, so the two texts can be compared.
	app.cbdata.reset();
	app.cbrcontrolpanel.thbox.doClick();
	app.cbdata.step();
	assertNotEquals(knn, text(app));
	// (?s) lets .* cross line breaks; the count must have two or more digits, so ten or more
	// setosa cases pass the threshold.
	assertTrue(text(app).matches("(?s).*Analysis:\n Class: setosa Count: \\d\\d+\n.*"), text(app));
    }

    @Test
    void keyAndCustomWeightsAreUsed() {
	CBRControlPanel controls = app.cbrcontrolpanel;
	controls.wkbox.doClick();
	// The key weights are shown: 1.0 for each of the four attributes and 0.0 for the goal field.
	assertEquals("1.0 1.0 1.0 1.0 0.0 ", controls.wtext.getText());
	controls.wcbox.doClick();
	controls.wtext.setText("1 0 1 0 0");
	app.cbdata.step();
	assertArrayEquals(new double[] {1, 0, 1, 0, 0}, controls.getWeights());
	// Case 18 is still the nearest, but it now scores 2.00 on the two fields that keep a weight.
	assertTrue(text(app).contains("Nearest Neighbours:\n Case: 18 Score: 2.00"), text(app));
    }

    @Test
    void weightErrorsStayInTheWeightsField() {
	CBRControlPanel controls = app.cbrcontrolpanel;
	controls.wgbox.doClick();
	assertEquals("ERROR: GA not setup", controls.wtext.getText());
	controls.wcbox.doClick();
	// Two numbers for five fields are rejected; getWeights returns five zeros and marks the text
	// with ERROR.
	controls.wtext.setText("1 1");
	assertArrayEquals(new double[5], controls.getWeights());
	assertEquals("ERROR 1 1", controls.wtext.getText());
    }

    @Test
    void gaWeightsBeforeTheFirstGenerationGiveOnePerField() {
	app.gapanel.setupGA();
	try {
	    app.cbrcontrolpanel.wgbox.doClick();
	    assertArrayEquals(new double[5], app.cbrcontrolpanel.getWeights());
	    app.cbdata.step();
	    assertTrue(text(app).contains("Accurary: "), text(app));
	} finally {
	    // Runs in finally so the GA set up here is reset even when an assertion fails.
	    app.gapanel.resetga();
	}
    }

    @Test
    void appletLoadsCaseBaseAndKeysFromUrl() throws Exception {
	app = new CBRApplet();
	String url = IRIS.toURI().toString();
	// postQuery reads the resource behind the URL, here a file: URL, and returns it as text.
	app.cbdata.loadCasebase(PopupURL.postQuery(url), url);
	assertEquals(150, app.cbdata.getNoOfCases());
	assertArrayEquals(new double[] {1, 1, 1, 1, 0}, CBData.keylist.getWeights());
	// A missing resource gives an empty string instead of an exception.
	assertEquals("", PopupURL.postQuery(new File("data/missing").toURI().toString()));
    }

    @Test
    void popupUrlTellsAddedListenersTheUrl() {
	PopupURL popup = new PopupURL(new JFrame(), "t", "file:/cases", null);
	List<Object> heard = new ArrayList<>();
	popup.addActionListener(e -> heard.add(e.getSource()));
	// The listener receives the URL string given to the constructor as the event source.
	popup.select.doClick();
	assertEquals(List.of("file:/cases"), heard);
    }
}
