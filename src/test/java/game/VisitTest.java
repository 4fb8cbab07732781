package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertEquals(12, Screen.state);
        assertEquals(Strings.get(69), Draw.text);
        int start = Draw.scrollPos;
        sleep(300);
        assertTrue(Draw.scrollPos > start);
        press(KEY_OK);
        assertEquals(0, Screen.state);
    }
}
