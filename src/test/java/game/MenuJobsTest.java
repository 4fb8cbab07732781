/*
 * Drives the running game through its menus with key presses and taps, checking the page and row
 * each step reaches and the sound, language, scroll and pause state held in the game's static
 * fields. The emulator starts once for the class, and each test first calls mainMenu.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2, 9, 10 and 13: menu navigation, options, text pages and pause. */
public class MenuJobsTest extends EmulatorTest {

    @BeforeClass
    public static void startEmulator() {
        start();
    }

    /** The touch row of an item; the paint rebuilds the rows, so they are read between two paints. */
    private static Hotspot row(int page, int item) {
        // Holding the canvas lock stops a paint from rebuilding hitAreas mid-scan; only rows with
        // action 0 and a matching group and item count.
        synchronized (canvas) {
            for (int i = 0; i < GameCanvas.hitAreas.size(); i++) {
                Hotspot h = (Hotspot) GameCanvas.hitAreas.elementAt(i);
                if (h.action == 0 && h.groupId == page && h.itemId == item) {
                    return h;
                }
            }
        }
        // A missing row fails the test here instead of handing null to the tap arithmetic.
        throw new AssertionError("no touch row " + item + " on page " + page);
    }

    @Test
    public void navigateByKeysAndTouch() {
        mainMenu();
        press(KEY_DOWN, KEY_FIRE);
        waitForPage(3, -1);
        press(KEY_BACK);
        waitForPage(0, 1);

        Hotspot scores = row(0, 2);
        // The tap goes to the middle of the row, with rect read as x, y, width, height.
        int x = scores.rect[0] + scores.rect[2] / 2;
        int y = scores.rect[1] + scores.rect[3] / 2;
        tap(x, y);
        waitForPage(0, 2);
        // The first tap only moved the selection to row 2; the same tap again opens page 5.
        tap(x, y);
        waitForPage(5, -1);
        // the right corner arrow is the back key
        tap(GameConfig.screenWidth - 7, GameConfig.screenHeight - 6);
        waitForPage(0, -1);
    }

    private static boolean musicPlaying() {
        // The music flag is the first element of the boolean array in Engine's playing field, read
        // with no instance.
        return ((boolean[]) read(Engine.class, "playing", null))[0];
    }

    @Test
    public void soundAndLanguageOptions() {
        mainMenu();
        assertTrue(GameConfig.soundOn);
        waitFor("the music", () -> musicPlaying());
        // Down selects Options, the first Fire opens it and the second turns sound off, which must
        // also stop the music.
        press(KEY_DOWN, KEY_FIRE, KEY_FIRE);
        waitFor("sound off, the music stopped", () -> !GameConfig.soundOn && !musicPlaying());
        press(KEY_FIRE);
        waitFor("sound on, the music playing", () -> GameConfig.soundOn && musicPlaying());

        press(KEY_DOWN, KEY_FIRE);
        waitForPage(4, 0);
        press(KEY_DOWN, KEY_FIRE);
        // the choice takes the menu back to Options, now in Italian
        waitForPage(3, 1);
        assertEquals(1, GameConfig.language);
        assertEquals("Gioca", Strings.get(30));
        press(KEY_FIRE, KEY_FIRE);
        waitFor("English", () -> GameConfig.language == 0);
        assertEquals("Play", Strings.get(30));
    }

    @Test
    public void helpScrollsWhileDownIsHeldAndAboutShowsTheBestScore() {
        mainMenu();
        press(KEY_DOWN, KEY_DOWN, KEY_DOWN, KEY_FIRE);
        waitForPage(7, -1);
        assertEquals(Strings.get(20), Draw.text);
        int start = Draw.scrollPos;
        for (int i = 0; i < 5; i++) {
            nextFrame();
        }
        // Five frames with no key held must leave the help text where it was.
        assertEquals(start, Draw.scrollPos);
        // keyPressed with no release keeps Down held, so scrolling runs until the release below.
        send(() -> canvas.keyPressed(KEY_DOWN));
        waitFor("the text to scroll", () -> Draw.scrollPos > start);
        canvas.keyReleased(KEY_DOWN);
        press(KEY_BACK);
        waitForPage(0, 3);

        press(KEY_DOWN, KEY_FIRE);
        waitForPage(6, -1);
        assertTrue(Draw.text.indexOf(Strings.get(65) + GameConfig.bestScore) >= 0);
    }

    @Test
    public void pauseHoldsTheGameUntilAKey() {
        mainMenu();
        canvas.pause();
        // the first key only resumes
        press(KEY_DOWN);
        assertEquals(0, Screen.selected);
        press(KEY_DOWN);
        waitForPage(0, 1);
    }
}
