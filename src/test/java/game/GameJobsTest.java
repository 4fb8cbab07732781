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

    private static void waitForPhase(final int phase) {
        waitFor("phase " + phase, new Condition() {
            public boolean holds() {
                return scene() instanceof SplashScene && SplashScene.phase == phase;
            }
        });
    }

    private static void waitForLevel(final int level) {
        waitFor("level " + level, new Condition() {
            public boolean holds() {
                return scene() instanceof SplashScene && SplashScene.level == level && SplashScene.phase == 0;
            }
        });
        sleep(200);
    }

    /** Level 1 by keys: a mirror from the panel, carried to (4, 1) and turned to face south. */
    private static void solveLevelOne() {
        press(KEY_OK, KEY_FIRE, KEY_UP, KEY_RIGHT, KEY_RIGHT);
        sleep(300);
        press(KEY_FIRE, KEY_RIGHT, KEY_RIGHT);
        waitForPhase(2);
    }

    /** Back to the menu with saved progress, then Play and the row with the given item code. */
    private static void playRow(int code) {
        press(KEY_BACK);
        mainMenu();
        press(KEY_FIRE);
        MenuScreen menu = (MenuScreen) scene();
        while (menu.itemCodes[1][Screen.selected] != code) {
            press(KEY_DOWN);
        }
        press(KEY_FIRE);
    }

    @Test
    public void newGameStartsLevelOne() {
        newGame(false);
        assertEquals(0, SplashScene.level);
        assertTrue(GameConfig.startPending);
        assertEquals(1, BoardScreen.targetCount);
        assertFalse(BoardScreen.countingDown);
        // the emitter's beam runs from (0, 1) to the wall at (5, 1)
        int[] beam = (int[]) Colors.trails.elementAt(0);
        assertEquals(1, Colors.trails.size());
        assertEquals(10, beam[0]);
        assertEquals(115, beam[2]);
        assertEquals(beam[1], beam[3]);
    }

    @Test
    public void solvedLevelScoresAndTheNextStarts() {
        newGame(false);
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
        assertEquals(2, Colors.trails.size());
        // a tap turns it to face south-east
        tap(102, 61);
        int[] turned = (int[]) Colors.trails.elementAt(1);
        assertTrue(turned[2] > turned[0] && turned[3] > turned[1]);
        // dragged off the board it goes back to the panel
        drag(102, 61, 200, 150);
        assertEquals(1, Colors.trails.size());
        // dropped again it keeps its turn; a drag along the bar above the board sets the turn
        drag(144, 50, 102, 61);
        assertEquals(2, Colors.trails.size());
        drag(40, 5, 55, 5);
        waitForPhase(2);
    }

    @Test
    public void giveUpFailsTheLevelAndItStartsAgain() {
        newGame(false);
        press(KEY_OK, KEY_DOWN, KEY_FIRE);
        waitForPhase(6);
        waitForLevel(0);
    }

    @Test
    public void timeLimitOnHardFails() {
        newGame(true);
        assertTrue(BoardScreen.countingDown);
        assertTrue(SplashScene.clock > 60000);
        BoardScreen.countdown = 50;
        waitForPhase(6);
    }

    @Test
    public void backSavesProgressAndContinueResumesAfterARestart() {
        newGame(false);
        solveLevelOne();
        waitForLevel(1);
        press(KEY_BACK);
        mainMenu();
        GameConfig.startLevel = 0;
        GameConfig.init(canvas);
        assertEquals(1, GameConfig.startLevel);
        playRow(34);
        waitForLevel(1);
        assertTrue(GameConfig.startPending);
    }

    @Test
    public void selectLevelPlaysAReachedLevelAsPractice() {
        newGame(false);
        GameConfig.optionCount = 3;
        playRow(31);
        assertEquals(2, Screen.state);
        assertEquals(3, ((MenuScreen) scene()).itemCodes[2].length);
        press(KEY_DOWN, KEY_FIRE, KEY_FIRE);
        waitForLevel(1);
        assertFalse(GameConfig.startPending);
    }

    @Test
    public void lastLevelLeadsToNameEntryAndTheScoreTable() {
        newGame(false);
        GameConfig.startLevel = 2;
        playRow(34);
        waitForLevel(2);
        press(KEY_OK, KEY_FIRE, KEY_UP, KEY_UP, KEY_RIGHT);
        sleep(300);
        press(KEY_FIRE, KEY_RIGHT, KEY_RIGHT);
        waitForPhase(2);
        waitFor("name entry", new Condition() {
            public boolean holds() {
                return scene() instanceof MenuScreen && Screen.state == 11;
            }
        });
        assertTrue(GameConfig.continuable);
        press('A', 'N', 'N', 'E', 8, KEY_OK);
        assertEquals(5, Screen.state);
        assertEquals("ANN", GameConfig.highScores[0][0]);
        assertEquals("" + SplashScene.score, GameConfig.highScores[0][1]);
    }
}
