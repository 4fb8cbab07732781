/*
 * Answers the exit question both ways by keys. Back on the main menu opens page 8; Down and Fire
 * choose No and the main menu returns, while Fire on row 0 chooses Yes and the MIDlet closes.
 */
package game;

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
        waitForPage(8, 0);
        press(KEY_DOWN, KEY_FIRE);
        waitForPage(0, 0);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet);

        press(KEY_BACK);
        waitForPage(8, 0);
        // press still returns here, because nextFrame stops waiting once GameConfig.canvas is
        // null.
        press(KEY_FIRE);
        waitFor("the MIDlet to close", () -> !(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet));
        assertTrue(GameConfig.canvas == null);
    }
}
