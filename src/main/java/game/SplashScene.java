package game;

import javax.microedition.lcdui.Graphics;

/**
 * Scene 3, the game: one level of /levels.txt on a BoardScreen. Phases: 0 play, 2 solved,
 * 6 failed.
 */
public final class SplashScene implements Scene {

    /** Time limit of a level on Hard, in ms. */
    private static final int TIME_LIMIT = 90000;

    public static int level;
    public static int score;
    public static int phase;
    /** Milliseconds in this phase. */
    public static int timer;
    /** Milliseconds shown as MM:SS: played, or left on Hard. */
    public static int clock;
    /** 1 outside phase 0, when the board takes no touches. */
    public static int mode;

    private static int played;
    /** Each level: 9 rows of 6 cells, then the panel counts. */
    private static String[] levelLines;

    private GameCanvas canvas;
    private BoardScreen board;

    public void init(GameCanvas gameCanvas) {
        canvas = gameCanvas;
        GameCanvas.reset();
        for (int i = 0; i < 18; i++) {
            // Sprites 0..17 are reset before the board is built.
            GameCanvas.setSprite(i, 0, 0, 0, 0, i, 0, 0);
        }
        BoardScreen.warpMode = false;
        BoardScreen.warp = 0x10000;
        BoardScreen.countingDown = false;
        BoardScreen.clearParticles();
        board = new BoardScreen(gameCanvas);
        loadLevel(board, level);
        played = 0;
        setScene(0);
        // Difficulty 1 (Hard) plays against the countdown.
        if (GameConfig.difficulty == 1) {
            BoardScreen.countingDown = true;
            BoardScreen.countdown = TIME_LIMIT;
        }
        // tick(0) sets the clock before the first frame.
        tick(0);
    }

    public static int levelCount() {
        if (levelLines == null) {
            String[] lines = Strings.lines("/levels.txt");
            int count = 0;
            for (int i = 0; i < lines.length; i++) {
                // Blank and "#" lines are dropped, and the rest are packed in place.
                if (lines[i].trim().length() > 0 && !lines[i].startsWith("#")) {
                    lines[count++] = lines[i];
                }
            }
            levelLines = new String[count];
            System.arraycopy(lines, 0, levelLines, 0, count);
        }
        // Each level takes 10 lines, so 25 kept lines give 2 levels and the rest are ignored.
        return levelLines.length / 10;
    }

    /**
     * Places level n on the board. A cell is "." or kind,rotation,colour,locked; the panel line
     * holds pairs of kind and count.
     */
    static void loadLevel(BoardScreen board, int n) {
        levelCount();
        BoardScreen.targetCount = 0;
        for (int row = 0; row < BoardScreen.rows; row++) {
            String line = levelLines[n * 10 + row];
            int col = 0;
            int start = 0;
            while (start < line.length()) {
                int end = line.indexOf(' ', start);
                if (end < 0) {
                    end = line.length();
                }
                // Repeated spaces give empty pieces, which do not advance col; a "." still takes
                // its column.
                if (end > start) {
                    int[] cell = Strings.numbers(line.substring(start, end));
                    if (cell.length == 4) {
                        Tile tile = board.placeTile(cell[0], cell[1], col, row);
                        tile.color = cell[2];
                        tile.locked = cell[3] == 1;
                        // Kind 1 pieces from the level are the emitters Enemy.begin shoots from.
                        tile.fixed = cell[0] == 1;
                        // Each kind 12 piece counts as a target.
                        if (cell[0] == 12) {
                            BoardScreen.targetCount++;
                        }
                    }
                    col++;
                }
                start = end + 1;
            }
        }
        int[] counts = Strings.numbers(levelLines[n * 10 + 9]);
        // A trailing number without a pair is ignored.
        for (int i = 0; i + 1 < counts.length; i += 2) {
            board.panel.counts[counts[i]] = counts[i + 1];
        }
    }

    public static void tick(int ms) {
        timer += ms;
        if (phase == 0) {
            played += ms;
        }
        // On Hard the clock shows the countdown, never below 0.
        clock = GameConfig.difficulty == 1 ? Math.max(0, BoardScreen.countdown) : played;
    }

    /**
     * Enters phase p. A solved level (2) adds a time bonus to the score and, in a campaign, saves
     * the next level as the one to continue from.
     */
    public static void setScene(int p) {
        phase = p;
        timer = 0;
        mode = p == 0 ? 0 : 1;
        if (p == 2) {
            BoardScreen.countingDown = false;
            // 100 points plus 1 per 100 ms under 300000 ms: a level solved in 120000 ms gives
            // 1900.
            score += 100 + Math.max(0, 300000 - played) / 100;
            if (GameConfig.startPending) {
                GameConfig.startLevel = level + 1;
                // Select level grows to include the next level, capped at the level count, and
                // never shrinks.
                GameConfig.optionCount = Math.max(GameConfig.optionCount, Math.min(level + 2, levelCount()));
                GameConfig.save();
            }
        }
    }

    public int update(int ms) {
        board.update(ms);
        // Back leaves only during play and outside panel mode, where key 128 returns to the board.
        if (phase == 0 && board.mode != 2 && GameCanvas.consumeKey(128)) {
            if (GameConfig.startPending) {
                GameConfig.save();
            }
            MenuScreen.STATE_INTRO = 0;
            return 2;
        }
        if (phase == 2) {
            // Stars warp after 3 s, and the next level follows after 6 s.
            if (timer > 3000 && !BoardScreen.warpMode) {
                BoardScreen.warpStars();
            }
            if (timer > 6000) {
                if (!GameConfig.startPending) {
                    MenuScreen.STATE_INTRO = 0;
                    return 2;
                }
                // After the last level the campaign becomes continuable and the menu opens at
                // state 11.
                if (level + 1 >= levelCount()) {
                    GameConfig.continuable = true;
                    GameConfig.save();
                    MenuScreen.STATE_INTRO = 11;
                    return 2;
                }
                level++;
                // The score is kept across levels, because init does not reset it.
                init(canvas);
            }
        } else if (phase == 6 && timer > 2000) {
            // A failed level restarts after 2 s.
            init(canvas);
        }
        return 3;
    }

    /** The background and the level and score line at the top. */
    public static void paint(Graphics g) {
        paintBackground(g);
        Draw.setFont(5);
        Draw.drawText(Strings.get(15) + " " + (level + 1), 8, 2, 0);
        Draw.drawText(Strings.get(37) + ": " + score, GameConfig.screenWidth - 8, 2, 2);
    }

    public static void paintBackground(Graphics g) {
        g.setColor(0x000018);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public void draw(Graphics g) {
        board.render(g);
        // The board reads keys as they are at each frame; a press counts once.
        GameCanvas.keyState = 0;
    }

    public void dispose() {
    }
}
