package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1: the loading scene hands on to the intro, and a key leads to the main menu. */
public class StartTest extends EmulatorTest {

    @BeforeClass
    public static void startEmulator() {
        start();
    }

    @Test
    public void introThenMainMenuOnKey() {
        // When start returns, the screen state is 14 and the scroll arrow icon is loaded.
        assertEquals(14, Screen.state);
        assertTrue(ScrollIndicator.arrowIcon != null);
        // Any key leaves the intro; right is used here.
        press(KEY_RIGHT);
        waitForPage(0, 0);
        // The selected row's code resolves to "Play", so English is the default language.
        assertEquals("Play", Strings.get(((MenuScreen) scene()).itemCodes[0][Screen.selected]));
    }
}
