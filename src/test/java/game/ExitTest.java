package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import src.appcore.MainMIDlet;

/** Job 12: No on the exit question returns to the main menu, Yes closes the MIDlet. */
public class ExitTest extends EmulatorTest {

    @BeforeClass
    public static void startEmulator() {
        start();
    }

    @Test
    public void noReturnsAndYesClosesTheMidlet() {
        mainMenu();
        press(KEY_BACK);
        assertEquals(8, Screen.state);
        press(KEY_DOWN, KEY_FIRE);
        assertEquals(0, Screen.state);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet);

        press(KEY_BACK, KEY_FIRE);
        waitFor("the MIDlet to close", new Condition() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet);
            }
        });
        assertTrue(GameConfig.canvas == null);
    }
}
