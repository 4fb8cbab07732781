package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3 to 8: new game, play, fail, leave and resume, select level, name entry. */
public class GameJobsTest extends EmulatorTest {

    @BeforeClass
    public static void startEmulator() {
        start();
    }

    /** Waits for the phase, and for the frame that entered it to end. */
    private static void waitForPhase(int phase) {
        waitFor("phase " + phase, () -> scene() instanceof SplashScene && SplashScene.phase == phase);
        nextFrame();
    }

    private static void waitForLevel(int level) {
        waitFor("level " + level, () -> scene() instanceof SplashScene && SplashScene.level == level && SplashScene.phase == 0);
        nextFrame();
    }

    /** The carried piece is set down only once the cursor has glided onto its cell. */
    private static void waitForCursor() {
        waitFor("the cursor on its cell", () -> {
            BoardScreen board = (BoardScreen) read(SplashScene.class, "board", scene());
            // The cursor is on its cell when it stands at (col * 21 + 2, row * 21).
            return board.cursorX == board.cursorCol * 21 + 2 && board.cursorY == board.cursorRow * 21;
        });
    }

    /** Level 1 by keys: a mirror from the panel, carried to (4, 1) and turned to face south. */
    private static void solveLevelOne() {
        press(KEY_OK, KEY_FIRE, KEY_UP, KEY_RIGHT, KEY_RIGHT);
        // The piece is set down only once the cursor has glided onto its cell, so fire waits for
        // it.
        waitForCursor();
        press(KEY_FIRE, KEY_RIGHT, KEY_RIGHT);
        // Phase 2 is a solved level.
        waitForPhase(2);
    }

    /** Back to the menu with saved progress, then Play and the row with the given item code. */
    private static void playRow(int code) {
        press(KEY_BACK);
        mainMenu();
        press(KEY_FIRE);
        MenuScreen menu = (MenuScreen) scene();
        // Goes down the Play page until the row with the code is selected.
        while (menu.itemCodes[1][Screen.selected] != code) {
            press(KEY_DOWN);
        }
        press(KEY_FIRE);
    }

    @Test
    public void newGameStartsLevelOne() {
        newGame(false);
        assertEquals(0, SplashScene.level);
        // Set for a new game, and clear when a level is played as practice.
        assertTrue(GameConfig.startPending);
        assertEquals(1, BoardScreen.targetCount);
        assertFalse(BoardScreen.countingDown);
        // the emitter's beam runs from (0, 1) to the wall at (5, 1)
        waitFor("one beam", () -> Colors.trails.size() == 1);
        int[] beam = (int[]) Colors.trails.elementAt(0);
        // Cell centres: column 0 is x 10 and column 5 is x 115. Equal y values make a flat beam.
        assertEquals(10, beam[0]);
        assertEquals(115, beam[2]);
        assertEquals(beam[1], beam[3]);
    }

    @Test
    public void solvedLevelScoresAndTheNextStarts() {
        newGame(false);
        // Going from 1 to 2 shows that solving a level opens one more.
        GameConfig.optionCount = 1;
        solveLevelOne();
        assertTrue(SplashScene.score > 0);
        assertEquals(1, GameConfig.startLevel);
        assertEquals(2, GameConfig.optionCount);
        waitForLevel(1);
        assertTrue(SplashScene.clock < 1000);
    }

    @Test
    public void touchPlacesTurnsReturnsAndSetsTheTurnOfPieces() {
        newGame(false);
        // drag the mirror from the panel onto (4, 1): it lets the beam through to the wall
        drag(144, 50, 102, 61);
        waitFor("two beams", () -> Colors.trails.size() == 2);
        // a tap turns it to face south-east
        tap(102, 61);
        waitFor("the beam turned south-east", () -> {
            int[] turned = (int[]) Colors.trails.elementAt(1);
            return turned[2] > turned[0] && turned[3] > turned[1];
        });
        // dragged off the board it goes back to the panel
        drag(102, 61, 200, 150);
        waitFor("one beam", () -> Colors.trails.size() == 1);
        // dropped again it keeps its turn; a drag along the bar above the board sets the turn
        drag(144, 50, 102, 61);
        waitFor("two beams", () -> Colors.trails.size() == 2);
        // the bar above the board takes a drag once keyTyped is set, a frame after the beams are back
        waitFor("the turn bar", () -> GameCanvas.keyTyped);
        drag(40, 5, 55, 5);
        waitForPhase(2);
    }

    @Test
    public void giveUpFailsTheLevelAndItStartsAgain() {
        newGame(false);
        press(KEY_OK, KEY_DOWN, KEY_FIRE);
        // Phase 6 is a failed level; after it the same level starts again.
        waitForPhase(6);
        waitForLevel(0);
    }

    @Test
    public void timeLimitOnHardFails() {
        newGame(true);
        assertTrue(BoardScreen.countingDown);
        // On Hard the clock starts above 60 s.
        assertTrue(SplashScene.clock > 60000);
        // the game counts down on its own thread, so the shortened time is set until it fails
        waitFor("the level to fail", () -> {
            // Math.min only shortens the countdown, so the game's own counting still goes on.
            BoardScreen.countdown = Math.min(BoardScreen.countdown, 50);
            return SplashScene.phase == 6;
        });
    }

    @Test
    public void backSavesProgressAndContinueResumesAfterARestart() {
        newGame(false);
        solveLevelOne();
        waitForLevel(1);
        press(KEY_BACK);
        mainMenu();
        // Clearing the level first shows that init() reads the saved level back.
        GameConfig.startLevel = 0;
        GameConfig.init(canvas);
        assertEquals(1, GameConfig.startLevel);
        // Item code 34 is Continue.
        playRow(34);
        waitForLevel(1);
        assertTrue(GameConfig.startPending);
    }

    @Test
    public void selectLevelPlaysAReachedLevelAsPractice() {
        newGame(false);
        // With 3 options, the Select level page has 3 rows.
        GameConfig.optionCount = 3;
        // Item code 31 is Select level.
        playRow(31);
        waitForPage(2, 0);
        assertEquals(3, ((MenuScreen) scene()).itemCodes[2].length);
        press(KEY_DOWN, KEY_FIRE, KEY_FIRE);
        waitForLevel(1);
        assertFalse(GameConfig.startPending);
    }

    @Test
    public void lastLevelLeadsToNameEntryAndTheScoreTable() {
        newGame(false);
        // Level 2 is the last, so solving it leads to name entry.
        GameConfig.startLevel = 2;
        playRow(34);
        waitForLevel(2);
        press(KEY_OK, KEY_FIRE, KEY_UP, KEY_UP, KEY_RIGHT);
        waitForCursor();
        press(KEY_FIRE, KEY_RIGHT, KEY_RIGHT);
        waitForPhase(2);
        waitForPage(11, -1);
        assertTrue(GameConfig.continuable);
        // 8 deletes the last letter, so "ANNE" becomes "ANN".
        press('A', 'N', 'N', 'E', 8, KEY_OK);
        waitForPage(5, -1);
        assertEquals("ANN", GameConfig.highScores[0][0]);
        assertEquals("" + SplashScene.score, GameConfig.highScores[0][1]);
    }
}
