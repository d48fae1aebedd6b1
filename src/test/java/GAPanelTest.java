import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;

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
    void stop() {
	gapanel.stopga();
	gapanel.resetga();
    }

    static boolean workerAlive() {
	return Thread.getAllStackTraces().keySet().stream().anyMatch(t ->
	    t instanceof GeneticAlg.StepThread || t instanceof GeneticAlg.RunThread);
    }

    /** Waits until the Generation label shows gen and no step or run worker is left. */
    void awaitGeneration(String gen, long millis) throws InterruptedException {
	long end = System.currentTimeMillis() + millis;
	while (!(gen.equals(gapanel.genvalue.getText()) && !workerAlive())) {
	    assertTrue(System.currentTimeMillis() < end, "Generation: " + gapanel.genvalue.getText());
	    Thread.sleep(50);
	}
    }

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
	button(gapanel, "Setup GA").doClick();
	assertTrue(gapanel.isSetup);
	Thread.sleep(3000);
	gapanel.stepga();
	awaitGeneration("0", 20000);
    }

    @Test
    void eachStepAdvancesOneGeneration() throws Exception {
	gapanel.stepga();
	awaitGeneration("0", 20000);
	gapanel.stepga();
	awaitGeneration("1", 20000);
	gapanel.stepga();
	awaitGeneration("2", 20000);
    }

    @Test
    void runReachesGenerationOneHundred() throws Exception {
	gapanel.runga();
	awaitGeneration("100", 120000);
    }

    @Test
    void stopHaltsARunAndResetStartsAFreshGa() throws Exception {
	gapanel.runga();
	while (gapanel.genvalue.getText().trim().matches("|0"))
	    Thread.sleep(50);
	gapanel.stopga();
	String halted = gapanel.genvalue.getText();
	Thread.sleep(500);
	assertFalse(workerAlive());
	assertEquals(halted, gapanel.genvalue.getText());
	GeneticAlg stopped = gapanel.ga;
	gapanel.resetga();
	gapanel.stepga();
	assertNotSame(stopped, gapanel.ga);
	awaitGeneration("0", 20000);
    }
}
