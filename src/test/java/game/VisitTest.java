/*
 * Starts the emulator with properties from visit.jad and checks that the main menu gains a Visit
 * row whose page scrolls its text without a key and returns to the main menu on OK.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 11: with the JAD's variant 1 the main menu has a Visit page. */
public class VisitTest extends EmulatorTest {

    @BeforeClass
    public static void startEmulator() {
        start("--propertiesjad", VisitTest.class.getResource("/visit.jad").getPath());
    }

    @Test
    public void visitPageScrollsByItselfAndOpensTheAddress() {
        mainMenu();
        assertEquals(1, GameConfig.language);
        assertEquals("http://localhost/", GameConfig.visitUrl);
        MenuScreen menu = (MenuScreen) scene();
        assertEquals(68, menu.itemCodes[0][3]);
        press(KEY_DOWN, KEY_DOWN, KEY_DOWN, KEY_FIRE);
        waitForPage(12, -1);
        assertEquals(Strings.get(69), Draw.text);
        int start = Draw.scrollPos;
        // No key is held, so any growth in scrollPos comes from the page itself.
        waitFor("the text to scroll by itself", () -> Draw.scrollPos > start);
        press(KEY_OK);
        waitForPage(0, -1);
    }
}
