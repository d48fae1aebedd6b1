/*
 * These tests drive the Optimiser tab's GAPanel on a fresh applet loaded with iris. They observe
 * progress only through the Generation label and through the StepThread and RunThread workers
 * found in the JVM's list of live threads. Because that scan sees every thread in the JVM, a
 * worker left over from one test would confuse the next. Teardown therefore stops and resets the
 * GA and then waits until no worker is left. The waits poll with short sleeps and fail once their
 * time limit runs out.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Optimiser tab's jobs, through the GAPanel that CBRApplet builds.
 */
class GAPanelTest {

    GAPanel gapanel;

    @BeforeEach
    void build() throws Exception {
	CBRApplet app = new CBRApplet(new JFrame());
	CBRAppletTest.loadIris(app);
	gapanel = app.gapanel;
    }

    @AfterEach
    void stop() throws InterruptedException {
	// The GA is stopped before the reset, and the loop below waits for the workers to actually
	// end.
	gapanel.stopga();
	gapanel.resetga();
	while (workerAlive())
	    Thread.sleep(10);
    }

    static boolean workerAlive() {
	// getAllStackTraces returns a snapshot of the threads that are alive at the moment of the
	// call.
	return Thread.getAllStackTraces().keySet().stream().anyMatch(t ->
	    t instanceof GeneticAlg.StepThread || t instanceof GeneticAlg.RunThread);
    }

    /** Waits for a step or run worker other than the given ones. */
    static Thread newWorker(Thread... old) throws InterruptedException {
	long end = System.currentTimeMillis() + 10000;
	while (true) {
	    // Workers already seen are skipped, so the thread returned is the one the latest call
	    // started.
	    for (Thread t : Thread.getAllStackTraces().keySet())
		if ((t instanceof GeneticAlg.StepThread || t instanceof GeneticAlg.RunThread) && !List.of(old).contains(t))
		    return t;
	    assertTrue(System.currentTimeMillis() < end, "no new worker");
	    Thread.sleep(10);
	}
    }

    /** Waits until the Generation label shows gen and no step or run worker is left. */
    void awaitGeneration(String gen, long millis) throws InterruptedException {
	long end = System.currentTimeMillis() + millis;
	// Both conditions must hold, so the generation has finished and is not just on display.
	while (!(gen.equals(gapanel.genvalue.getText()) && !workerAlive())) {
	    assertTrue(System.currentTimeMillis() < end, "Generation: " + gapanel.genvalue.getText());
	    Thread.sleep(50);
	}
    }

    /**
     * Searches the nested containers depth first for a button with this text, and returns null if
     * there is none.
     */
    static AbstractButton button(Container c, String label) {
	for (Component child : c.getComponents()) {
	    if (child instanceof AbstractButton && label.equals(((AbstractButton) child).getText()))
		return (AbstractButton) child;
	    AbstractButton found = child instanceof Container ? button((Container) child, label) : null;
	    if (found != null)
		return found;
	}
	return null;
    }

    @Test
    void setupButtonBuildsAGaThatStillTakesALateStep() throws Exception {
	// Clicking the button runs setup through the panel's own listener rather than a direct call.
	button(gapanel, "Setup GA").doClick();
	assertTrue(gapanel.isSetup);
	// The step comes three seconds after setup, when the new GA has been idle for a while.
	Thread.sleep(3000);
	gapanel.stepga();
	awaitGeneration("0", 20000);
    }

    @Test
    void eachStepAdvancesOneGeneration() throws Exception {
	gapanel.stepga();
	// The label shows 0 after the first step, so n steps reach generation n minus 1.
	awaitGeneration("0", 20000);
	gapanel.stepga();
	awaitGeneration("1", 20000);
	gapanel.stepga();
	awaitGeneration("2", 20000);
    }

    @Test
    void aNewStepOrRunStopsTheWorkerBeforeIt() throws Exception {
	// With 1000 chromosomes a step runs long enough that the next call finds it still alive.
	gapanel.nochrom.setText("1000");
	gapanel.stepga();
	Thread step = newWorker();
	gapanel.stepga();
	Thread step2 = newWorker(step);
	step.join(2000);
	assertFalse(step.isAlive());
	gapanel.runga();
	Thread run = newWorker(step, step2);
	gapanel.runga();
	newWorker(step, step2, run);
	run.join(2000);
	assertFalse(run.isAlive());
    }

    @Test
    void setupAgainStopsTheOldGaAndItsRun() throws Exception {
	gapanel.runga();
	Thread run = newWorker();
	GeneticAlg old = gapanel.ga;
	button(gapanel, "Setup GA").doClick();
	// Both the replaced GA and its run must end within two seconds of the new setup.
	old.join(2000);
	run.join(2000);
	assertFalse(old.isAlive());
	assertFalse(run.isAlive());
	assertNotSame(old, gapanel.ga);
    }

    @Test
    void fitterChromosomesAreChosenAsParents() {
	List<Double> scored = new ArrayList<>();
	// Fitness here is just the first weight, and every weight array scored is recorded in order.
	CBData firstWeightIsFitness = new CBData() {
	    public double scoreWeightArray(double[] w) {
		scored.add(w[0]);
		return w[0];
	    }
	};
	GeneticAlg ga = new GeneticAlg(gapanel, firstWeightIsFitness, 20, 0.0001, 1, 20, new double[] {0, 1});
	// Calling run directly does the step on the test thread, so no wait is needed.
	new GeneticAlg.StepThread(ga).run();
	// The first 20 scores belong to the starting population; all 20 that follow are 1.0, so only
	// chromosomes with first weight 1 were bred from.
	assertEquals(Collections.nCopies(20, 1.0), scored.subList(20, 40));
    }

    @Test
    void runReachesGenerationOneHundred() throws Exception {
	gapanel.runga();
	awaitGeneration("100", 120000);
    }

    @Test
    void stopHaltsARunAndResetStartsAFreshGa() throws Exception {
	gapanel.runga();
	// The pattern matches an empty label or "0", so the loop waits until a generation beyond 0 is
	// shown.
	while (gapanel.genvalue.getText().trim().matches("|0"))
	    Thread.sleep(50);
	gapanel.stopga();
	String halted = gapanel.genvalue.getText();
	// After half a second the label must be unchanged and no worker may be left.
	Thread.sleep(500);
	assertFalse(workerAlive());
	assertEquals(halted, gapanel.genvalue.getText());
	GeneticAlg stopped = gapanel.ga;
	gapanel.resetga();
	// After the reset the next step works on a new GeneticAlg object.
	gapanel.stepga();
	assertNotSame(stopped, gapanel.ga);
	awaitGeneration("0", 20000);
    }
}
