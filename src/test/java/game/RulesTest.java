/*
 * Checks the rules the menu tests rely on: raw key codes turning into bit masks in the canvas key
 * state, menu moves over disabled rows, settings and scores coming back through GameConfig.init,
 * timed name entry in TextEntry, and what a level file places on the board.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: keys, menu paging, saved settings and scores, name entry, levels. */
public class RulesTest extends EmulatorTest {

    @BeforeClass
    public static void startEmulator() {
        start();
    }

    @Test
    public void keysMapToMasksSoftKeysReplaceAndConsumeReadsOnce() {
        mainMenu();
        press(KEY_DOWN, KEY_DOWN, KEY_DOWN, KEY_FIRE);
        // the help page takes only the back key, so the others stay as the canvas set them
        waitForPage(7, -1);
        // Each pair is a key code and the one bit it must leave in lastKeyMask, such as '6' giving
        // 4 and the soft key -6 giving 32.
        int[][] masks = {{'2', 1}, {'8', 2}, {'6', 4}, {'4', 8}, {'5', 16}, {'0', 256}, {'*', 262144}, {'#', 524288}, {-6, 32}, {-7, 128}};
        for (int i = 0; i < masks.length; i++) {
            canvas.keyPressed(masks[i][0]);
            assertEquals(masks[i][1], GameCanvas.lastKeyMask);
            canvas.keyReleased(masks[i][0]);
        }
        mainMenu();
        press(KEY_DOWN, KEY_DOWN, KEY_DOWN, KEY_FIRE);
        waitForPage(7, -1);
        canvas.keyPressed('6');
        canvas.keyPressed('#');
        canvas.keyReleased('6');
        // '#' is still held after '6' is released, so only its bit 524288 remains.
        assertEquals(524288, GameCanvas.keyState);
        canvas.keyPressed(-6);
        // The soft key -6 replaces the whole state with 32 instead of adding its bit to 524288.
        assertEquals(32, GameCanvas.keyState);
        assertTrue(GameCanvas.consumeKey(32));
        assertFalse(GameCanvas.consumeKey(32));
        canvas.keyReleased(-6);
        canvas.keyReleased('#');
    }

    @Test
    public void menuSkipsDisabledRowsWrapsAndReturnsToTheOpeningPage() {
        mainMenu();
        // Up from row 0 wraps to the last row, 5.
        press(KEY_UP);
        waitForPage(0, 5);
        press(KEY_UP, KEY_UP, KEY_UP, KEY_UP, KEY_UP, KEY_FIRE);
        // Play: Continue and Select level are disabled until a level is solved
        waitForPage(1, 0);
        // Both moves land back on row 0, since the rows they would reach are disabled.
        press(KEY_DOWN);
        waitForPage(1, 0);
        press(KEY_UP);
        waitForPage(1, 0);
        press(KEY_BACK);
        waitForPage(0, 0);

        press(KEY_DOWN, KEY_FIRE, KEY_DOWN, KEY_FIRE, KEY_BACK);
        waitForPage(3, 1);
        press(KEY_BACK, KEY_BACK, KEY_DOWN, KEY_FIRE);
        // No on the exit question goes back to the main menu as it was
        waitForPage(0, 1);
    }

    @Test
    public void settingsAndTheScoreTableSurviveAReload() {
        GameConfig.soundOn = false;
        GameConfig.difficulty = 1;
        GameConfig.startLevel = 2;
        GameConfig.optionCount = 3;
        GameConfig.continuable = true;
        Strings.select(1);
        for (int i = 0; i < 8; i++) {
            // Scores are i*10%70: 0 to 60 in steps of ten, then 0 again for P7, so eight entries
            // compete for six rows.
            GameConfig.saveScore("P" + i, new int[]{i * 10 % 70}, false);
        }
        GameConfig.soundOn = true;
        GameConfig.difficulty = 0;
        GameConfig.startLevel = 0;
        GameConfig.optionCount = 0;
        GameConfig.continuable = false;
        // With every field reset and the table dropped, the asserts below pass only on values init
        // reads back.
        GameConfig.highScores = null;
        GameConfig.init(canvas);

        assertFalse(GameConfig.soundOn);
        assertEquals(1, GameConfig.difficulty);
        assertEquals(2, GameConfig.startLevel);
        assertEquals(3, GameConfig.optionCount);
        assertTrue(GameConfig.continuable);
        assertEquals(1, GameConfig.language);
        assertEquals("Gioca", Strings.get(30));
        // Six highest in descending order; P0 and P7, both 0, fall off.
        String[] expected = {"P6", "60", "P5", "50", "P4", "40", "P3", "30", "P2", "20", "P1", "10"};
        for (int i = 0; i < 6; i++) {
            assertEquals(expected[2 * i], GameConfig.highScores[i][0]);
            assertEquals(expected[2 * i + 1], GameConfig.highScores[i][1]);
        }
        assertEquals(60, GameConfig.bestScore);
    }

    @Test
    public void nameEntryAppendsDeletesAndCommitsALetterAfterASecond() {
        TextEntry entry = new TextEntry();
        // 'A' and 'b' are appended, while '5' leaves the text unchanged.
        entry.handleKey('A', 1000);
        entry.handleKey('b', 1100);
        entry.handleKey('5', 1150);
        assertEquals("Ab", entry.getText());
        // At 2000, 900 ms after the last key, mode is still 0; at 2100, a full second after it,
        // mode becomes 1.
        entry.update(2000);
        assertEquals(0, entry.mode());
        entry.update(2100);
        assertEquals(1, entry.mode());
        // -8 and 127 each delete one letter, and a delete on empty text leaves it empty.
        entry.handleKey(-8, 2200);
        entry.handleKey(127, 2300);
        assertEquals("", entry.getText());
        entry.handleKey(127, 2400);
        assertEquals("", entry.getText());
    }

    @Test
    public void levelFileGivesPiecesTargetsAndThePanel() {
        assertEquals(3, SplashScene.levelCount());
        BoardScreen board = new BoardScreen(canvas);
        SplashScene.loadLevel(board, 1);
        Tile emitter = board.tiles[0][8];
        assertEquals(1, emitter.kind);
        assertEquals(6, emitter.rotation);
        assertEquals(1, emitter.color);
        assertTrue(emitter.locked && emitter.fixed);
        assertTrue(board.tiles[0][0] instanceof ChargingTower);
        assertEquals(12, board.tiles[5][3].kind);
        assertEquals(13, board.tiles[3][5].kind);
        assertEquals(0, board.tiles[1][1].state);
        assertEquals(1, BoardScreen.targetCount);
        assertEquals(1, board.panel.counts[4]);
        assertEquals(0, board.panel.counts[2]);
    }
}
