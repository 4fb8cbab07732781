package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2, 9, 10 and 13: menu navigation, options, text pages and pause. */
public class MenuJobsTest extends EmulatorTest {

    @BeforeClass
    public static void startEmulator() {
        start();
    }

    private static Hotspot row(int page, int item) {
        for (int i = 0; i < GameCanvas.hitAreas.size(); i++) {
            Hotspot h = (Hotspot) GameCanvas.hitAreas.elementAt(i);
            if (h.action == 0 && h.groupId == page && h.itemId == item) {
                return h;
            }
        }
        throw new AssertionError("no touch row " + item + " on page " + page);
    }

    @Test
    public void navigateByKeysAndTouch() {
        mainMenu();
        press(KEY_DOWN, KEY_FIRE);
        assertEquals(3, Screen.state);
        press(KEY_BACK);
        assertEquals(0, Screen.state);
        assertEquals(1, Screen.selected);

        Hotspot scores = row(0, 2);
        int x = scores.rect[0] + scores.rect[2] / 2;
        int y = scores.rect[1] + scores.rect[3] / 2;
        tap(x, y);
        assertEquals(0, Screen.state);
        assertEquals(2, Screen.selected);
        tap(x, y);
        assertEquals(5, Screen.state);
        // the right corner arrow is the back key
        tap(GameConfig.screenWidth - 7, GameConfig.screenHeight - 6);
        assertEquals(0, Screen.state);
    }

    private static boolean musicPlaying() throws Exception {
        Field field = Engine.class.getDeclaredField("playing");
        field.setAccessible(true);
        return ((boolean[]) field.get(null))[0];
    }

    @Test
    public void soundAndLanguageOptions() throws Exception {
        mainMenu();
        assertTrue(GameConfig.soundOn);
        assertTrue(musicPlaying());
        press(KEY_DOWN, KEY_FIRE, KEY_FIRE);
        assertFalse(GameConfig.soundOn);
        assertFalse(musicPlaying());
        press(KEY_FIRE);
        assertTrue(GameConfig.soundOn);
        sleep(100);
        assertTrue(musicPlaying());

        press(KEY_DOWN, KEY_FIRE);
        assertEquals(4, Screen.state);
        press(KEY_DOWN, KEY_FIRE);
        // the choice takes the menu back to Options, now in Italian
        assertEquals(3, Screen.state);
        assertEquals(1, GameConfig.language);
        assertEquals("Gioca", Strings.get(30));
        press(KEY_FIRE, KEY_FIRE);
        assertEquals(0, GameConfig.language);
        assertEquals("Play", Strings.get(30));
    }

    @Test
    public void helpScrollsWhileDownIsHeldAndAboutShowsTheBestScore() {
        mainMenu();
        press(KEY_DOWN, KEY_DOWN, KEY_DOWN, KEY_FIRE);
        assertEquals(7, Screen.state);
        assertEquals(Strings.get(20), Draw.text);
        int start = Draw.scrollPos;
        sleep(300);
        assertEquals(start, Draw.scrollPos);
        canvas.keyPressed(KEY_DOWN);
        sleep(300);
        canvas.keyReleased(KEY_DOWN);
        assertTrue(Draw.scrollPos > start);
        press(KEY_BACK);
        assertEquals(0, Screen.state);
        assertEquals(3, Screen.selected);

        press(KEY_DOWN, KEY_FIRE);
        assertEquals(6, Screen.state);
        assertTrue(Draw.text.indexOf(Strings.get(65) + GameConfig.bestScore) >= 0);
    }

    @Test
    public void pauseHoldsTheGameUntilAKey() {
        mainMenu();
        canvas.pause();
        press(KEY_DOWN);
        assertEquals(0, Screen.selected);
        press(KEY_DOWN);
        assertEquals(1, Screen.selected);
    }
}
