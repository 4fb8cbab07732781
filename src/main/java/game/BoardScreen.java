/*
 * Runs a puzzle board of 21-pixel tile cells drawn over a moving starfield and a cloth background
 * grid, plus a side panel of stored pieces and streak particles. update(delta) advances stars,
 * cloth, ticking tiles and the end-of-round countdown; render(graphics) reads pointer and key
 * state from static GameCanvas fields, changes the board, then paints it. The mode field picks the
 * key handler at the end of render: 0 moves the cursor, 1 rotates or lifts a tile, 2 hands control
 * to the panel, 3 carries a held piece. Stars, particles and counters are static; the constructor
 * must run first, as initStars allocates the star arrays.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instance fields hold the tile grid, cursor and input mode; static fields hold sprites, the
 * starfield, particles and round counters, so every instance shares them and each constructor call
 * reinitialises the board size, cloth and stars.
 */
public final class BoardScreen implements GameTables {
    /**
     * Set when a pointer release over an empty board cell picks it as the drop target, and cleared
     * when the drop is refused or committed in mode 3; while it is set, hoverCol and hoverRow are
     * not reset.
     */
    boolean modified = false;

    /**
     * True once the pointer went down on a movable tile; a drag can lift that tile only while this
     * holds, and render clears it at the start of any frame with the pointer up.
     */
    private boolean pressed = false;
    /**
     * Set when the pointer lies inside the panel button, which is drawn only while unlocked is
     * true.
     */
    boolean highlighted = false;

    /**
     * Cloth background stepped in update and drawn in render; each constructor call replaces it.
     */
    public static ClothGrid background;
    /**
     * Board size in cells. The constructor resets these to 6 by 9 before sizing tiles, and every
     * loop and bounds check in this class reads them, so changing them after construction would no
     * longer match the tiles array.
     */
    public static int cols = 6;
    public static int rows = 9;

    /**
     * Indexed [col][row]; every cell holds a Tile after construction, and an empty cell is a Tile
     * whose state is 0 rather than null.
     */
    public Tile[][] tiles;
    public static Tile[] pipeTemplates = new Tile[16];
    public static Tile[] pipeSprites = new Tile[16];
    public static Image[] images = new Image[2];
    /**
     * Indexed by piece kind: entries drawn with frame heldRotation + 8 show a carried piece, and
     * entry 17 is the panel button icon.
     */
    public static Sprite[] spriteSheet;
    public static Sprite[] kindSprites = new Sprite[8];
    public static Sprite[] ringSprites = new Sprite[8];
    /**
     * Frames 0 to 3 are drawn above, left of, right of and below the cursor cell in mode 1; frames
     * 1 and 2 also mark the two ends of the rotation bar.
     */
    public static Sprite arrowSprite;
    /**
     * Panel slots use selectSprite when selected or being dragged and moveSprite otherwise.
     */
    public static Sprite selectSprite;
    public static Sprite moveSprite;
    /**
     * Its height sets the bottom banner strip and the height at which the panel button is placed
     * above it.
     */
    public static Image bannerImage;

    /**
     * When true, kind 1 tiles are placed non-fixed, the panel button is drawn, and mode 2 is
     * reachable even with an empty panel.
     */
    public static boolean unlocked = true;

    public MenuScreen menuState;
    /**
     * Grid cell under the keyboard cursor; cursorX and cursorY are its pixel position, eased each
     * frame toward cursorCol * 21 + 2 and cursorRow * 21.
     */
    public int cursorCol = 2;
    public int cursorRow = 2;
    public int cursorX;
    public int cursorY;
    /**
     * Piece being rotated or carried; rotations are kept in 0 to 7, and kind 4 steps by 2.
     */
    public int heldType = 0;
    public int heldRotation = 0;
    /**
     * Selects the key handler at the end of render: 0 cursor, 1 rotate, 2 panel, 3 carry.
     */
    public int mode;
    /**
     * Consumed at the end of update, which calls Enemy.begin(this) once and clears it, so any
     * number of board changes in one frame lead to a single call.
     */
    public boolean needsRefresh = false;
    /**
     * While true, render skips the mode handler, so keys neither move the cursor nor change tiles;
     * pointer handling still runs.
     */
    public boolean paused = false;

    /**
     * While countingDown holds, update subtracts each delta from countdown; once it is no longer
     * positive the round ends and matchCount is compared with targetCount.
     */
    public static boolean countingDown = false;
    public static int countdown = 0;
    public static int total;
    public static int targetCount;
    /**
     * Reset to 0 near the start of each render; render compares it with targetCount after the
     * tiles are drawn, and update compares it when the countdown expires.
     */
    public static int matchCount;
    public Panel panel;

    /**
     * Star positions are fixed-point values drawn after shifting right by 10, relative to the
     * translation GameConfig.offsetX, offsetY; starZ is a depth between 900 and 1010 read only in
     * warp mode.
     */
    private static int[] starX;
    private static int[] starY;
    private static int[] starVx;
    /**
     * Outside warp mode both drift axes use starVx, so this array is read only when drawing warp
     * streaks.
     */
    public static int[] starVy;
    private static int[] starZ;
    private static int[] starColor;
    /**
     * Outside warp mode every star speed is multiplied by warp >> 10, so 0x10000 gives 64. In warp
     * mode it sets how strongly each update pulls stars toward the centre, and it grows by 10 per
     * star per update, 1920 in all for 192 stars.
     */
    public static int warp = 0x10000;
    public static boolean warpMode = false;
    private static boolean initialized = false;

    private int heldColor;
    /**
     * In mode 3, true while the carried piece occupies the cursor cell as a temporary tile and
     * false while the cursor sits over an occupied cell; moving the cursor removes the temporary
     * tile only when this is true.
     */
    boolean placing;
    /**
     * Drop target from a pointer release, or -1 when none; once both are set, mode 3 commits the
     * carried piece.
     */
    int hoverCol = -1;
    int hoverRow = -1;
    /**
     * Cell of the tile last lifted, tapped or chosen as a drop target; the rotation bar acts on
     * this cell.
     */
    int lastCol = 0;
    int lastRow = 0;

    /**
     * Ring buffer of 256 streak particles, each following one Enemy; particleIndex is the next
     * slot written, so the 257th spawn overwrites the oldest.
     */
    private static int[] particleX;
    private static int[] particleY;
    private static int[] particleDx;
    private static int[] particleDy;
    private static Enemy[] particles;
    private static int particleIndex;

    /**
     * Fixed-point slide offsets: scrollX shifts the panel right and scrollY shifts the banner
     * down. They start at 50 pixels and lose a quarter each frame, e.g. 51200, 38400, 28800, so
     * the panel and banner ease in.
     */
    private int scrollY;
    private int scrollX;
    /**
     * Counts render calls and drives the banner stripe scroll.
     */
    private int frame;
    /**
     * Cell where the pointer went down on a movable tile; it is rotated when the pointer is
     * released, and -1 means no pending tap.
     */
    private int pendingCol;
    private int pendingRow;
    private boolean pendingFlag;

    /**
     * Allocates the six star arrays and gives each of the 192 stars a random position within the
     * half-width and half-height bounds, a depth, a positive velocity per axis and a grey colour.
     * Must run before update, render or warpStars, which all index these arrays.
     */
    private static void initStars() {
        starX = new int[192];
        starY = new int[192];
        starVx = new int[192];
        starVy = new int[192];
        starZ = new int[192];
        starColor = new int[192];

        int i = 192;

        while (--i >= 0) {
            starZ[i] = MathUtil.random(900, 1010);
            starX[i] = MathUtil.random(-GameConfig.halfWidth, GameConfig.halfWidth);
            starY[i] = MathUtil.random(-GameConfig.halfHeight, GameConfig.halfHeight);
            starVx[i] = MathUtil.random(30, 256);

            starVy[i] = MathUtil.random(30, 256);

            // A star made during warp mode also gets each velocity sign flipped when random(0, 2)
            // returns 0, so warp streaks spread into all four quadrants.
            if (warpMode) {
                starZ[i] = MathUtil.random(900, 1010);
                if (MathUtil.random(0, 2) == 0) starVx[i] = -starVx[i];
                if (MathUtil.random(0, 2) == 0) starVy[i] = -starVy[i];
            }

            // The same byte in red, green and blue gives a grey between black and white.
            int v = MathUtil.random(0, 255);

            starColor[i] = v | (v << 8) | (v << 16);
        }
    }

    /**
     * Switches the stars to warp mode: each star's velocity becomes its position divided by 256,
     * so it points outward from the centre, its depth is re-rolled, and warp is set to 16384.
     * Requires initStars to have run.
     */
    public static void warpStars() {
        warpMode = true;

        int i = 192;

        while (--i >= 0) {
            starZ[i] = MathUtil.random(900, 1010);
            starVx[i] = starX[i] >> 8;
            starVy[i] = starY[i] >> 8;
            warp = 16384;
        }
    }

    /**
     * Resets the shared board size, builds an empty tile grid, a fresh cloth grid and a new
     * starfield, then initialises Resources and Enemy. The slide offsets start at 50 << 10 so the
     * panel and banner ease in over the first frames.
     */
    public BoardScreen(GameCanvas canvas) {
        frame = 0;
        scrollY = 50 << 10;
        scrollX = 50 << 10;
        pendingCol = -1;
        pendingRow = -1;
        pendingFlag = false;

        // cols and rows are static, so they are reset before sizing tiles in case another instance
        // changed them.
        cols = 6;
        rows = 9;
        panel = new Panel(this);
        tiles = new Tile[cols][rows];

        // Filling every cell up front lets the rest of the class read tiles[c][r].state without
        // null checks.
        for (int j = 0; j < rows; j++) {
            for (int i = 0; i < cols; i++) {
                tiles[i][j] = null;
                tiles[i][j] = new Tile();
            }
        }

        background = new ClothGrid();
        initStars();
        Resources.init();
        Enemy.init();
    }

    /**
     * Fills an empty cell (state 0) with a new tile of the given kind and rotation and returns it;
     * an occupied cell is left as is and its existing tile returned. Callers that rebuild a tile
     * therefore call clearTile first. With unlocked true, a new kind 1 tile starts non-fixed.
     */
    public final Tile placeTile(int type, int rotation, int col, int row) {
        if (tiles[col][row].state == 0) {
            tiles[col][row] = Tile.create(this, type, rotation, col, row);
            tiles[col][row].rotation = rotation;
            if (type == 1 && unlocked) tiles[col][row].fixed = false;
        }

        return tiles[col][row];
    }

    /**
     * Empties a cell in place: each non-null child Enemy of an occupied tile gets state 5, then
     * the tile's state becomes 0. The Tile object keeps its kind, rotation and color until
     * placeTile replaces it, which is why the drag path also zeroes kind.
     */
    private void clearTile(int col, int row) {
        if (tiles[col][row].state != 0 &&
            tiles[col][row].children != null) {
            int j = -1;

            while (++j <= tiles[col][row].children.length - 1) {
                if (tiles[col][row].children[j] != null) {
                    tiles[col][row].children[j].state = 5;
                }
            }
        }

        tiles[col][row].state = 0;
    }

    /**
     * Advances one frame by delta: moves or respawns every star, updates Enemy and SplashScene,
     * steps the cloth in its current mode, ticks each tile whose state is 1, runs the end-of-round
     * countdown, and finally honours needsRefresh. Input is read in render, not here.
     */
    public final void update(int delta) {
        int i = 192;

        while (--i >= 0) {
            int px = starX[i];
            int py = starY[i];
            int v = starVx[i];
            int distance = 0;

            // With warp at 0x10000 the factor is 64: a star with velocity 100 and delta 16 gets v
            // = 6400, drifting 800 units sideways and 1600 down.
            if (!warpMode) v *= warp >> 10;

            if (warpMode) {
                // Each warp step scales the position by (starZ - (warp >> 11)) / 1024; with warp
                // 16384 and depth 1000 the factor is 992/1024, pulling the star about 3 percent
                // toward the centre. The stored velocity becomes four times the step taken and is
                // drawn as the streak.
                int x = starX[i] * (
                    starZ[i] - (warp >> 11)
                ) >> 10;
                int y = starY[i] * (
                    starZ[i] - (warp >> 11)
                ) >> 10;

                starVx[i] = starX[i] - x << 2;
                starVy[i] = starY[i] - y << 2;
                starX[i] = x;
                starY[i] = y;
                // Added once per star, so warp rises by 1920 per update and the pull toward the
                // centre grows steadily.
                warp += 10;
            } else {
                // Horizontal drift is v*delta/128 and vertical drift is v*delta/64, so stars move
                // twice as fast downward as sideways. Both are in 1/1024-pixel units.
                starX[i] += v * delta >> 7;
                starY[i] += v * delta >> 6;
            }

            // The out-of-view test uses px and py from before this update's move, so a star is
            // respawned one update after it leaves the half-view bounds.
            if (!warpMode) {
                if (px > GameConfig.viewWidth >> 1 ||
                    py > GameConfig.viewHeight >> 1 ||
                    px < -GameConfig.viewWidth >> 1 ||
                    py < -GameConfig.viewHeight >> 1) {
                    distance = 1;
                }
            } else if (MathUtil.distance(
                    px,
                    py,
                    0,
                    0
                ) < 2048) {
                // In warp mode a star within 2048 units, two pixels, of the centre is respawned.
                distance = 1;
            }

            if (distance != 0) {
                // A warp respawn restarts at the centre and is then pushed out by 512 times its
                // new velocity, e.g. velocity 100 places it 51200 units, 50 pixels, out on that
                // axis.
                if (warpMode) {
                    starX[i] = 0;
                    starY[i] = 0;
                    starVx[i] = MathUtil.random(30, 256);
                    starVy[i] = MathUtil.random(30, 256);
                    starZ[i] = MathUtil.random(900, 1010);

                    if (MathUtil.random(0, 2) == 0) starVx[i] = -starVx[i];
                    if (MathUtil.random(0, 2) == 0) starVy[i] = -starVy[i];
                    starX[i] += starVx[i] << 9;
                    starY[i] += starVy[i] << 9;
                    continue;
                }

                // A normal respawn re-enters at the left edge at a random height or at the top
                // edge at a random column, with a fresh depth and a positive velocity, so it
                // drifts right and down again.
                if (MathUtil.random(0, 2) == 0) {
                    starX[i] = -GameConfig.halfWidth;
                    starY[i] = MathUtil.random(
                        -GameConfig.halfHeight,
                        GameConfig.halfHeight
                    );
                } else {
                    starX[i] = MathUtil.random(
                        -GameConfig.halfWidth,
                        GameConfig.halfWidth
                    );
                    starY[i] = -GameConfig.halfHeight;
                }

                starZ[i] = MathUtil.random(900, 1010);
                starVx[i] = MathUtil.random(30, 256);
                starVy[i] = 0;
            }
        }

        Enemy.update(delta);
        SplashScene.tick(delta);

        // After SplashScene phase 2 has run past a timer value of 4000, the cloth switches to mode
        // 1 and starts pulling toward the screen offset.
        if (background.mode == 0 &&
            SplashScene.phase == 2 &&
            SplashScene.timer > 4000) {
            background.mode = 1;
            background.targetX = GameConfig.offsetX;
            background.targetY = GameConfig.offsetY;
        }

        ClothGrid c = background;

        // mode 0 lets the cloth relax toward rest. mode 1 pulls every point toward the target
        // stored in targetX/targetY.
        switch (c.mode) {
            case 0: {
                for (int j = 0; j < ClothGrid.gridHeight; j++) {
                    int[] fx = c.forceX[j];
                    int[] fy = c.forceY[j];
                    int[] px = c.posX[j];
                    int[] py = c.posY[j];
                    boolean[] flags = c.resting[j];

                    for (i = 0; i < ClothGrid.gridWidth; i++) {
                        if (!flags[i]) {
                            int x = px[i];
                            int y = py[i];
                            int vx = fx[i];
                            int vy = fy[i];

                            // Each point is a damped spring: its offset >> stepScale is added to
                            // the velocity, the velocity is scaled by 0x3db / 1024 (about 0.964),
                            // and the result is subtracted from the offset. For example a velocity
                            // of 2048 becomes 1974.
                            vx += x >> ClothGrid.stepScale;
                            vy += y >> ClothGrid.stepScale;

                            int sx = vx * 0x3db >> 10;
                            int sy = vy * 0x3db >> 10;

                            x -= sx;
                            y -= sy;

                            // An offset pushed past originX or originY is clamped, half of the
                            // point's velocity passes to the neighbour on that side, and the point
                            // keeps a quarter of its velocity on that axis, so ripples spread
                            // across the grid.
                            if (Math.abs(x) > ClothGrid.originX) {
                                if (x < 0) {
                                    x = -ClothGrid.originX;
                                    c.addForce(i - 1, j, sx >> 1, sy >> 1);
                                } else {
                                    x = ClothGrid.originX;
                                    c.addForce(i + 1, j, sx >> 1, sy >> 1);
                                }
                                sx >>= 2;
                            }
                            if (Math.abs(y) > ClothGrid.originY) {
                                if (y < 0) {
                                    y = -ClothGrid.originY;
                                    c.addForce(i, j - 1, sx >> 1, sy >> 1);
                                } else {
                                    y = ClothGrid.originY;
                                    c.addForce(i, j + 1, sx >> 1, sy >> 1);
                                }
                                sy >>= 2;
                            }
                            // A point whose offset and velocity are both tiny is snapped to rest
                            // and flagged, so later ticks skip it until something moves it
                            // again.
                            if (Math.abs(x) + Math.abs(y) + Math.abs(sx) + Math.abs(sy) <
                                ClothGrid.halfUnit) {
                                sx = 0;
                                sy = 0;
                                x = 0;
                                y = 0;
                                flags[i] = true;
                            }

                            px[i] = x;
                            py[i] = y;
                            fx[i] = sx;
                            fy[i] = sy;
                        }
                    }
                }
                break;
            }

            case 1: {
                // Target in pixels; the loop works in 1/1024 pixel units, hence the << 10 applied
                // to tx and ty below.
                int tx = c.targetX;
                int ty = c.targetY;
                int px = 0;
                int py = 0;

                // elapsed grows by each frame's GameCanvas.frameDelta; the pull below rises in
                // proportion to it and equals the distance-based speed when elapsed is 3000.
                c.elapsed += GameCanvas.frameDelta;

                for (int j = 0; j < ClothGrid.gridHeight; j++) {
                    for (i = 0; i < ClothGrid.gridWidth; i++) {
                        // px is advanced before use, so column i rests at (i + 1) * cellWidth
                        // while row j rests at j * cellHeight, all in 1/1024 pixel units.
                        px += ClothGrid.cellWidth << 10;

                        int d;

                        // Distance from the point's current position to the target, floored at
                        // 1024 so d >> 10 below is never zero.
                        if ((d = MathUtil.distance(
                                tx << 10,
                                ty << 10,
                                px + c.posX[j][i],
                                py + c.posY[j][i]
                            )) < 1024) {
                            d = 1024;
                        }

                        // (point - target) divided by the distance in pixels gives a direction
                        // scaled by 1024 that points away from the target, e.g. a point 3072 units
                        // right of it gives dx = 1024. Subtracting dx * vv >> 10 then moves the
                        // point toward the target.
                        int dx = -((tx << 10) - (px + c.posX[j][i])) / (d >> 10);
                        int dy = -((ty << 10) - (py + c.posY[j][i])) / (d >> 10);

                        // Speed falls with distance: up to 102400 (100 pixels) it is 12288 - 12288
                        // * d / 358400, reaching 8778 at 100 pixels, and farther points use the
                        // smaller 6144 base. For d = 51200 it is 12288 - 1755 = 10533.
                        int v = d > 102400 ? 6144 - (6144 * d / 358400) : 12288 -
                                ((12288 * d) / 358400);

                        // Scaled by elapsed: at elapsed 1500 the factor is 512, so vv is half the
                        // distance speed; at 3000 vv equals it.
                        v = (
                            v * (1024 * c.elapsed / 3000)
                        );

                        int vv = v >> 10;

                        // Within 0x3c00 units, 15 pixels, the point is placed exactly on the
                        // target instead of stepping, so it settles there.
                        if (Math.abs(d = MathUtil.distance(
                                tx << 10,
                                ty << 10,
                                px + c.posX[j][i],
                                py + c.posY[j][i]
                            )) < 0x3c00) {
                            c.posX[j][i] = (tx << 10) - px;
                            c.posY[j][i] = (ty << 10) - py;
                        } else {
                            // Example: dx = 1024 and vv = 10533 move the point 10533 units, about
                            // 10 pixels, left toward the target.
                            c.posX[j][i] -= dx * vv >> 10;
                            c.posY[j][i] -= dy * vv >> 10;
                        }

                        // Every point is marked as moving, so if the mode returns to 0, relaxation
                        // resumes over the whole grid.
                        c.resting[j][i] = false;
                    }

                    px = 0;
                    py += ClothGrid.cellHeight << 10;
                }
                break;
            }

            default:
                break;
        }

        // Only tiles in state 1 advance their own animation.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (tiles[col][row].state == 1) {
                    tiles[col][row].tick(delta);
                }
            }
        }

        // When the countdown runs out the round ends: Enemy restarts and SplashScene moves to
        // scene 2 if matchCount equals targetCount, otherwise to scene 6; the keyboard returns to
        // mode 0 either way.
        if (countingDown) {
            if (countdown > 0) {
                countdown -= delta;
            } else {
                countingDown = false;
                countdown = 0;

                boolean matched = matchCount == targetCount;

                if (matched) {
                    Enemy.begin(this);
                    Enemy.delay = 0;
                    SplashScene.setScene(2);
                    mode = 0;
                } else {
                    Enemy.begin(this);
                    Enemy.delay = 0;
                    SplashScene.setScene(6);
                    mode = 0;
                }
            }
        }

        // Runs after the tiles have ticked, so Enemy.begin is called with the board as this update
        // left it.
        if (needsRefresh) {
            Enemy.begin(this);
            needsRefresh = false;
        }
    }

    /**
     * Empties every particle slot if the buffer exists; positions, velocities and particleIndex
     * are left as they are.
     */
    public static final void clearParticles() {
        if (particles != null) {
            for (int i = 0; i < 256; i++) {
                particles[i] = null;
            }
        }
    }

    /**
     * Starts a streak particle at an Enemy's position, heading toward its target on each axis at
     * 1024 times random(4, 8) units per frame. The buffer is allocated on first use, and the
     * particle is stored with its Enemy so render can check it against that Enemy.
     */
    public static final void spawnParticle(Enemy unit) {
        int velocity = 0x400 * MathUtil.random(4, 8);

        if (particleX == null) {
            particleX = new int[256];
            particleY = new int[256];
            particleDx = new int[256];
            particleDy = new int[256];
            particles = new Enemy[256];
        }

        int index = particleIndex;

        particleX[index] = unit.x;
        particleY[index] = unit.y;

        int offset = MathUtil.random(-2, 2) << 10;
        int dx = 0;
        int dy = 0;

        if (velocity < 0) velocity = -velocity;

        // Each axis moves toward the target or not at all: an Enemy already level with targetX
        // gets dx = 0.
        if (unit.x < unit.targetX) dx = velocity;
        else if (unit.x > unit.targetX) dx = -velocity;
        if (unit.y < unit.targetY) dy = velocity;
        else if (unit.y > unit.targetY) dy = -velocity;

        // A diagonal streak is shifted sideways by offset, up to 2 pixels either way, along angle
        // + 90, with the cos and sin results scaled down by 1024; a straight streak is shifted
        // along the other axis instead.
        if (dx != 0 && dy != 0) {
            particleX[index] += MathUtil.cos(
                unit.angle + 90
            ) * offset >> 10;
            particleY[index] += MathUtil.sin(
                unit.angle + 90
            ) * offset >> 10;
        } else if (dx != 0) {
            particleY[index] += offset;
        } else if (dy != 0) {
            particleX[index] += offset;
        }

        // The particle starts four steps ahead, e.g. dx = 5120 starts it 20480 units, 20 pixels,
        // along its path.
        particleX[index] += dx << 2;
        particleY[index] += dy << 2;
        particleDx[index] = dx;
        particleDy[index] = dy;
        particles[index] = unit;

        // Wraps to 0 after slot 255, reusing the oldest slot.
        if (++particleIndex >= 256) particleIndex = 0;
    }

    /**
     * Draws a one-pixel outline around a 21-pixel square with its top-left corner at (x, y),
     * walking right, down, left, then up for 21 steps per side, 84 pixels in all. Each pixel's
     * colour comes from Colors.wheelColor with r and g as its first two arguments and a phase that
     * advances 18 per pixel from a time-based seed, so the colours run around the square over
     * time.
     */
    private static void drawTrail(int x, int y, int r, int g, int b) {
        // The cast applies before the shift, so the seed is the low 32 bits of the clock doubled;
        // only its low 10 bits matter after the & 0x3ff below.
        int colorIndex = (int)
            System.currentTimeMillis() << 1;
        int step = 0;
        int direction = 0;

        Graphics gfx = GameCanvas.graphics;

        for (int i = 0; i < 84; i++) {
            colorIndex += 18;
            gfx.setColor(
                Colors.wheelColor(r, g, 0x400 - (colorIndex & 0x3ff))
            );
            gfx.fillRect(x, y, 1, 1);

            if (++step == 21) {
                step = 0;
                direction++;
            }

            switch (direction) {
                case 0:
                    x++;
                    break;
                case 1:
                    y++;
                    break;
                case 2:
                    x--;
                    break;
                case 3:
                    y--;
                    break;
            }
        }
    }

    /**
     * Handles the pointer (drag to lift, tap to rotate, drag on the rotation bar), moves
     * particles, then draws back to front: black fill, splash, stars, rotation bar, cloth, trails,
     * tiles, panel, button, banner and clock. It ends with the mode handler for keys and resets
     * the translation to zero. The in-frame win check also lives here rather than in update.
     */
    public final void render(Graphics graphics) {
        if (!GameCanvas.pointerDown) pressed = false;

        if (GameCanvas.pointerX != -1 && GameCanvas.pointerY != -1) {
            // Board cells are 21 pixels square, so the pointer cell is a plain division.
            int pointerTileX = GameCanvas.pointerX / 21;
            int pointerTileY = GameCanvas.pointerY / 21;

            // The pointerX and pointerY checks matter because Java division truncates toward zero:
            // a pointer at -10 gives cell 0, which the cell checks alone would accept.
            if (pointerTileX < cols &&
                pointerTileY < rows &&
                pointerTileX >= 0 &&
                pointerTileY >= 0 &&
                GameCanvas.pointerY >= 0 &&
                GameCanvas.pointerX >= 0) {
                // A drag starts once the pointer, pressed on a movable tile, has moved more than 5
                // pixels from dragX or dragY on either axis.
                if (GameCanvas.pointerDown &&
                    pressed &&
                    GameCanvas.dragging &&
                    (GameCanvas.dragX - GameCanvas.pointerX < -5 ||
                        GameCanvas.dragX - GameCanvas.pointerX > 5 ||
                        GameCanvas.dragY - GameCanvas.pointerY < -5 ||
                        GameCanvas.dragY - GameCanvas.pointerY > 5)) {
                    // Kinds 0, 1 and 12 to 17 can be neither dragged nor tap-rotated, and an empty
                    // cell (state 0) cannot be dragged.
                    if (tiles[pointerTileX][pointerTileY].kind != 0 &&
                        tiles[pointerTileX][pointerTileY].kind != 1 &&
                        tiles[pointerTileX][pointerTileY].kind != 12 &&
                        tiles[pointerTileX][pointerTileY].kind != 13 &&
                        tiles[pointerTileX][pointerTileY].kind != 15 &&
                        tiles[pointerTileX][pointerTileY].kind != 14 &&
                        tiles[pointerTileX][pointerTileY].kind != 16 &&
                        tiles[pointerTileX][pointerTileY].kind != 17 &&
                        tiles[pointerTileX][pointerTileY].state != 0) {
                        // The lifted tile's rotation and kind go into GameCanvas.pressFrames and
                        // hitSlot; hitSlot then picks the panel slot drawn at the pointer while
                        // the piece is dragged.
                        GameCanvas.pressFrames =
                            tiles[pointerTileX][pointerTileY].rotation;
                        GameCanvas.hitSlot =
                            tiles[pointerTileX][pointerTileY].kind;
                        // The piece returns to the panel stock before the cell is emptied; kind is
                        // zeroed too because clearTile leaves it set.
                        panel.store(
                            tiles[pointerTileX][pointerTileY].kind
                        );
                        clearTile(pointerTileX, pointerTileY);
                        tiles[pointerTileX][pointerTileY].kind = 0;

                        needsRefresh = true;
                        mode = 0;
                        GameCanvas.pointerDownX = GameCanvas.dragX;
                        GameCanvas.pointerDownY = GameCanvas.dragY;
                        GameCanvas.keyState = 0;

                        lastCol = pointerTileX;
                        lastRow = pointerTileY;
                    }
                } else if (tiles[pointerTileX][pointerTileY].kind != 0 &&
                    tiles[pointerTileX][pointerTileY].kind != 1 &&
                    tiles[pointerTileX][pointerTileY].kind != 12 &&
                    tiles[pointerTileX][pointerTileY].kind != 13 &&
                    tiles[pointerTileX][pointerTileY].kind != 15 &&
                    tiles[pointerTileX][pointerTileY].kind != 14 &&
                    tiles[pointerTileX][pointerTileY].kind != 16 &&
                    tiles[pointerTileX][pointerTileY].kind != 17) {
                    // A press on a movable tile without a drag only records a pending tap; the
                    // rotation happens on release below.
                    GameCanvas.dragX = GameCanvas.pointerX;
                    pressed = true;
                    pendingFlag = true;
                    pendingCol = pointerTileX;
                    pendingRow = pointerTileY;
                } else if (GameCanvas.pointerY > 21) {
                    // Pressing a fixed or empty cell below the top 21 pixels hides the rotation
                    // bar.
                    GameCanvas.keyTyped = false;
                }
            } else if (GameCanvas.pointerX - GameCanvas.scrollX < 21 ||
                GameCanvas.pointerX - GameCanvas.scrollX >
                panel.width - arrowSprite.width(2) - 5 ||
                GameCanvas.pointerY - GameCanvas.scrollY > 10) {
                // Outside the board the bar is hidden unless the pointer is within its strip: x
                // between 21 and the right arrow, and no more than 10 pixels down.
                GameCanvas.keyTyped = false;
            }
        }

        // On release, a pending tap on a movable tile rotates it one step forward, or two for kind
        // 4, wrapping past 7, e.g. a kind 4 tile at 7 goes to 1. The tile is rebuilt with state 3,
        // the bar is shown, and the cursor jumps to that cell.
        if (pendingRow != -1 && pendingCol != -1) {
            if (pendingFlag && !GameCanvas.pointerDown) {
                if (tiles[pendingCol][pendingRow].kind != 0 &&
                    tiles[pendingCol][pendingRow].kind != 1 &&
                    tiles[pendingCol][pendingRow].kind != 12 &&
                    tiles[pendingCol][pendingRow].kind != 13 &&
                    tiles[pendingCol][pendingRow].kind != 15 &&
                    tiles[pendingCol][pendingRow].kind != 14 &&
                    tiles[pendingCol][pendingRow].kind != 16 &&
                    tiles[pendingCol][pendingRow].kind != 17 &&
                    tiles[pendingCol][pendingRow].state != 0) {
                    heldRotation = tiles[pendingCol][pendingRow].rotation;
                    heldType = tiles[pendingCol][pendingRow].kind;
                    heldColor = tiles[pendingCol][pendingRow].color;

                    if (tiles[pendingCol][pendingRow].kind == 4) {
                        heldRotation += 2;
                    } else {
                        heldRotation++;
                    }

                    if (heldRotation >= 8) heldRotation -= 8;

                    clearTile(pendingCol, pendingRow);

                    Tile placed = placeTile(
                        heldType,
                        heldRotation,
                        pendingCol,
                        pendingRow
                    );

                    placed.color = heldColor;
                    placed.state = 3;
                    GameCanvas.keyTyped = true;
                    needsRefresh = true;
                    GameCanvas.keyState = 0;
                    lastCol = pendingCol;
                    lastRow = pendingRow;
                    needsRefresh = true;
                    mode = 0;
                    GameCanvas.keyState = 0;
                    cursorCol = pendingCol;
                    cursorRow = pendingRow;
                    pendingCol = -1;
                    pendingRow = -1;
                    pendingFlag = false;
                }
            }
        }

        frame++;

        // During phase 2 the slide offsets grow by a quarter plus one pixel each frame, e.g. 0,
        // 1024, 2304, 3904, pushing the panel right and the banner down; otherwise they shrink by
        // a quarter toward 0.
        if (SplashScene.phase == 2) {
            scrollX += (scrollX >> 2) + 1024;
            scrollY += (scrollY >> 2) + 1024;
        } else {
            scrollX -= scrollX >> 2;
            scrollY -= scrollY >> 2;
        }

        graphics.setClip(
            0,
            0,
            GameTables.screenWidth,
            GameTables.screenHeight
        );
        graphics.setColor(0);
        graphics.fillRect(
            0,
            0,
            GameTables.screenWidth,
            GameTables.screenHeight
        );

        // Cleared before anything is drawn, so only this frame's drawing can raise it before the
        // win check below.
        matchCount = 0;

        SplashScene.paint(graphics);

        GameConfig.layout();

        graphics.translate(GameConfig.offsetX, GameConfig.offsetY);

        // In warp mode each star is a line from its position to its position plus its velocity,
        // the streak stored by update; otherwise it is a single pixel.
        if (warpMode) {
            int idx = 192;

            while (--idx >= 0) {
                int v = starColor[idx];
                int sx = starX[idx];
                int sy = starY[idx];
                int dx = starVx[idx];
                int dy = starVy[idx];
                graphics.setColor(
                    (v << 16) |
                    (v << 8) |
                    v
                );
                graphics.drawLine(
                    sx >> 10,
                    sy >> 10,
                    sx + dx >> 10,
                    sy + dy >> 10
                );
            }
        } else {
            int k = 192;

            while (--k >= 0) {
                int v = starColor[k];
                int sx = starX[k];
                int sy = starY[k];
                graphics.setColor((v << 16) | (v << 8) | v);
                graphics.fillRect(sx >> 10, sy >> 10, 1, 1);
            }
        }

        graphics.translate(-GameConfig.offsetX, -GameConfig.offsetY);

        // While keyTyped is set, the rotation bar is shown: arrows at x 21 and at the panel's
        // width less the arrow width and 5, joined by a yellow line at the arrows' mid-height.
        if (GameCanvas.keyTyped) {
            arrowSprite.draw(
                graphics,
                21,
                5,
                1
            );
            arrowSprite.draw(
                graphics,
                panel.width - arrowSprite.width(2) - 5,
                5,
                2
            );
            graphics.setColor(0xffff00);
            graphics.drawLine(
                21 + arrowSprite.width(1) / 2,
                5 + arrowSprite.height(1) / 2 -
                arrowSprite.anchor(1),
                panel.width - arrowSprite.width(2) - 5,
                5 + arrowSprite.height(1) / 2 -
                arrowSprite.anchor(1)
            );
        }

        // The board's top-left corner is at (8, 30); GameCanvas.scrollX and scrollY record the
        // total translation so pointer positions can be turned into board coordinates, as the bar
        // test below does.
        graphics.translate(8, 30);

        GameCanvas.scrollX = -graphics.getTranslateX();
        GameCanvas.scrollY = -graphics.getTranslateY();

        // Dragging along the bar above the board sets the last tile's rotation
        if (GameCanvas.keyTyped &&
            GameCanvas.pointerX - GameCanvas.scrollX >= 21 &&
            GameCanvas.pointerX - GameCanvas.scrollX <=
            panel.width - arrowSprite.width(2) - 5 &&
            GameCanvas.pointerY - GameCanvas.scrollY <= 10 &&
            GameCanvas.dragging &&
            tiles[lastCol][lastRow].kind != 0) {
            // The drag distance is divided by a sixteenth of the bar span to pick a rotation.
            // Example: panel width 160 and arrow width 10 put the right arrow at 145, so the step
            // is (21 + 145 - 10) / 16 = 9, and dragging 27 pixels left gives slot 3.
            int slot = (GameCanvas.dragX - GameCanvas.pointerX) /
                (
                    (
                        21 + (
                            panel.width - arrowSprite.width(2) - 5
                        ) -
                        arrowSprite.width(2)
                    ) /
                    16
                );

            heldRotation = tiles[lastCol][lastRow].rotation;
            heldType = tiles[lastCol][lastRow].kind;
            heldColor = tiles[lastCol][lastRow].color;
            // The slot replaces the rotation outright, so it is measured from the drag start
            // rather than added to the current rotation.
            heldRotation = slot;

            // Kind 4 only takes even rotations, so an odd slot is bumped up by one.
            if (tiles[lastCol][lastRow].kind == 4 && heldRotation % 2 != 0) heldRotation++;

            // guard counts down from -50 and so never reaches 0 itself; the loop ends only when
            // guard is set to 1 once heldRotation lies in 0 to 7. Each pass moves it by 8, e.g.
            // -11 to -3 to 5.
            for (int guard = -50; guard < 0; guard--) {
                if (heldRotation >= 8) heldRotation -= 8;
                else if (heldRotation <= -1) heldRotation += 8;
                if (heldRotation >= 0 && heldRotation < 8) guard = 1;
            }

            // The tile is rebuilt only when the rotation actually changes; state 3 marks a forward
            // turn and 4 a backward one, with 7 to 0 counted as forward and 0 to 7 as backward.
            if (heldRotation != tiles[lastCol][lastRow].rotation) {
                int prev = tiles[lastCol][lastRow].rotation;

                clearTile(lastCol, lastRow);

                Tile placed = placeTile(
                    heldType,
                    heldRotation,
                    lastCol,
                    lastRow
                );

                placed.color = heldColor;

                if (!(heldRotation == 0 && prev == 7)) {
                    if (heldRotation == 7 && prev == 0) {
                        placed.state = 4;
                    } else if (heldRotation < prev) {
                        placed.state = 4;
                    } else {
                        placed.state = 3;
                    }
                } else {
                    placed.state = 3;
                }

                needsRefresh = true;
                GameCanvas.keyState = 0;
            }
        }

        // The cloth grid is drawn in two passes, with false then true as the flag.
        background.drawGrid(graphics, false);
        background.drawGrid(graphics, true);

        // Clips to the board, 126 by 189 pixels at the default size, so particles, trails and
        // tiles stop at its edge.
        graphics.setClip(0, 0, cols * 21, rows * 21);

        // Allocated here as well as in spawnParticle so the loop below can run before any particle
        // has been spawned.
        if (particleX == null) {
            particleX = new int[256];
            particleY = new int[256];
            particleDx = new int[256];
            particleDy = new int[256];
            particles = new Enemy[256];
        }

        int slotIdx = 256;

        // Each particle moves by its velocity; one whose Enemy has reached state 4 is dropped, and
        // one that passes its Enemy's minX or minY in its direction of travel expires.
        while (--slotIdx >= 0) {
            Enemy enemy;

            if ((enemy = particles[slotIdx]) != null) {
                if (enemy.state == 4) {
                    particles[slotIdx] = null;
                } else {
                    boolean expired = false;
                    int vx = particleDx[slotIdx];
                    int vy = particleDy[slotIdx];

                    if (vx < 0) {
                        if ((particleX[slotIdx] += vx) <
                            enemy.minX) {
                            expired = true;
                        }
                    } else if (vx > 0 && (particleX[slotIdx] += vx) > enemy.minX) {
                        expired = true;
                    }

                    if (vy < 0) {
                        if ((particleY[slotIdx] += vy) <
                            enemy.minY) {
                            expired = true;
                        }
                    } else if (vy > 0 && (particleY[slotIdx] += vy) > enemy.minY) {
                        expired = true;
                    }

                    if (expired) {
                        particles[slotIdx] = null;

                        // An expiring particle spawns a new one for each child Enemy of its tile
                        // whose state is below 4, so streaks pass on to the tile's children.
                        if (enemy.tile.children != null) {
                            Enemy[] children = enemy.tile.children;
                            int childIdx = children.length;

                            while (--childIdx >= 0) {
                                if (children[childIdx] != null &&
                                    children[childIdx].state <
                                    4) {
                                    if ((children[childIdx].angle &
                                        1) !=
                                        0) {
                                        spawnParticle(
                                            children[childIdx]
                                        );
                                    } else {
                                        spawnParticle(
                                            children[childIdx]
                                        );
                                    }
                                }
                            }
                        }
                    } else {
                        graphics.setColor(0xffffff);

                        int plotX = particleX[slotIdx] >>
                            10;
                        int plotY = particleY[slotIdx] >>
                            10;

                        // Diagonal streaks are lines trailing four steps behind the head; straight
                        // ones are one-pixel-wide bars reaching two steps ahead, e.g. vx = 5120
                        // draws a bar 10 pixels long.
                        if (vx != 0 && vy != 0) {
                            graphics.drawLine(
                                plotX - (vx >> 10 << 2),
                                plotY - (vy >> 10 << 2),
                                plotX,
                                plotY
                            );
                        } else if (vx != 0) {
                            graphics.fillRect(
                                Math.min(plotX, plotX + (vx >> 10 << 1)),
                                plotY,
                                Math.abs(vx >> 10 << 1),
                                1
                            );
                        } else {
                            graphics.fillRect(
                                plotX,
                                Math.min(plotY, plotY + (vy >> 10 << 1)),
                                1,
                                Math.abs(vy >> 10 << 1)
                            );
                        }
                    }
                }
            }
        }

        int i = 0;
        int[] segment;

        // Each Colors.trails entry holds x1, y1, x2, y2 and a colour; the line is drawn three
        // pixels thick, widened sideways for non-horizontal segments and vertically for horizontal
        // ones.
        while (i < Colors.trails.size()) {
            segment = (int[]) Colors.trails.elementAt(i);

            graphics.setColor(segment[4]);
            graphics.drawLine(
                segment[0],
                segment[1],
                segment[2],
                segment[3]
            );

            if (segment[1] != segment[3]) {
                graphics.drawLine(
                    segment[0] - 1,
                    segment[1],
                    segment[2] - 1,
                    segment[3]
                );
                graphics.drawLine(
                    segment[0] + 1,
                    segment[1],
                    segment[2] + 1,
                    segment[3]
                );
            } else {
                graphics.drawLine(
                    segment[0],
                    segment[1] - 1,
                    segment[2],
                    segment[3] - 1
                );
                graphics.drawLine(
                    segment[0],
                    segment[1] + 1,
                    segment[2],
                    segment[3] + 1
                );
            }

            ++i;
        }

        i = 0;

        // Tiles are drawn row by row; empty cells draw nothing, leaving the cloth visible.
        while (i < rows) {
            for (int j = 0; j < cols; j++) {
                if (tiles[j][i].state != 0) {
                    tiles[j][i].draw(graphics);
                }
            }
            ++i;
        }

        // The panel and button slide right with scrollX.
        graphics.translate(scrollX >> 10, 0);

        Graphics panelGfx = graphics;

        // The first slot's centre sits 20 pixels down, raised 21 pixels per panel.offset; each
        // shown slot is 30 pixels below the previous one.
        int by = 20 - panel.offset * 21;

        // slots is rebuilt every frame: slots[k] holds the stock index of the kth non-empty stock,
        // and that index's sprite records k as its panelSlot.
        panel.slotCount = 0;
        panel.slots = new int[18];

        for (int index = 0; index < 17; index++) {
            if (panel.counts[index] > 0) {
                // The cell centre is 10 pixels right of the panel edge, and the count text sits 10
                // to the right of the centre and 5 above it.
                int cellX = panel.width + 10;
                int cellY = by;
                int textX = cellX + 10;
                int textY = cellY + 10 - 5;

                // The slot being dragged is drawn at GameCanvas.pointerDownX, pointerDownY instead
                // of in the column.
                if (GameCanvas.hitSlot == index) {
                    cellX = GameCanvas.pointerDownX;
                    cellY = GameCanvas.pointerDownY;
                } else if (GameCanvas.hitSlot == -1 &&
                    GameCanvas.pointerDownX != -200 &&
                    GameCanvas.pointerDownY != -200) {
                    // A release with no slot dragged, while pointerDownX and pointerDownY are not
                    // the sentinel -200, is turned into a cell. An empty cell becomes the drop
                    // target and the panel opens in mode 2; any other spot hides the rotation bar.
                    // The sentinel is then restored so this runs once per release, and only while
                    // some stock is non-empty.
                    panel.board.hoverCol = GameCanvas.pointerDownX / 21;
                    panel.board.hoverRow = GameCanvas.pointerDownY / 21;

                    if (panel.board.hoverCol >= cols ||
                        panel.board.hoverCol < 0) {
                        panel.board.hoverCol = -1;
                    }

                    if (panel.board.hoverRow >= rows ||
                        panel.board.hoverRow < 0) {
                        panel.board.hoverRow = -1;
                    }

                    if (panel.board.hoverCol != -1 &&
                        panel.board.hoverRow != -1 &&
                        panel.board.tiles[
                            panel.board.hoverCol
                        ][panel.board.hoverRow].state ==
                        0) {
                        panel.board.lastCol = panel.board.hoverCol;
                        panel.board.lastRow = panel.board.hoverRow;
                        panel.board.modified = true;
                        panel.board.mode = 2;
                    } else {
                        GameCanvas.keyTyped = false;
                        panel.board.modified = false;
                    }

                    GameCanvas.pointerDownX = -200;
                    GameCanvas.pointerDownY = -200;
                } else if (GameCanvas.hitSlot == -1 &&
                    !panel.board.modified) {
                    // With nothing dragged and no drop target chosen, any old hover cell is
                    // cleared.
                    panel.board.hoverCol = -1;
                    panel.board.hoverRow = -1;
                }

                // Every branch gives the slot the same 21-by-21 hit box centred on the cell. In
                // mode 2 before the panel is ready, the keyboard-selected slot is highlighted;
                // otherwise only the dragged slot is.
                if (panel.board.mode == 2 && !panel.ready) {
                    if (panel.selected == panel.slotCount) {
                        GameCanvas.sprites[index].rect[0] =
                            cellX - 10;
                        GameCanvas.sprites[index].rect[1] =
                            cellY - 10;
                        GameCanvas.sprites[index].rect[2] = 21;
                        GameCanvas.sprites[index].rect[3] = 21;
                        selectSprite.draw(
                            panelGfx,
                            cellX,
                            cellY,
                            index
                        );
                    } else {
                        GameCanvas.sprites[index].rect[0] =
                            cellX - 10;
                        GameCanvas.sprites[index].rect[1] =
                            cellY - 10;
                        GameCanvas.sprites[index].rect[2] = 21;
                        GameCanvas.sprites[index].rect[3] = 21;

                        if (GameCanvas.hitSlot == index) {
                            selectSprite.draw(
                                panelGfx,
                                cellX,
                                cellY,
                                index
                            );
                        } else {
                            moveSprite.draw(
                                panelGfx,
                                cellX,
                                cellY,
                                index
                            );
                        }
                    }
                } else {
                    GameCanvas.sprites[index].rect[0] = cellX - 10;
                    GameCanvas.sprites[index].rect[1] = cellY - 10;
                    GameCanvas.sprites[index].rect[2] = 21;
                    GameCanvas.sprites[index].rect[3] = 21;

                    if (GameCanvas.hitSlot == index) {
                        selectSprite.draw(
                            panelGfx,
                            cellX,
                            cellY,
                            index
                        );
                    } else {
                        moveSprite.draw(
                            panelGfx,
                            cellX,
                            cellY,
                            index
                        );
                    }
                }

                Draw.setFont(5);
                Draw.drawText(
                    "" + panel.counts[index],
                    textX,
                    textY,
                    16
                );

                by += 30;

                // The slot is recorded after drawing, so slotCount is this slot's position while
                // it is drawn.
                panel.slots[panel.slotCount] = index;
                GameCanvas.sprites[index].panelSlot = panel.slotCount;
                panel.slotCount++;
            }
        }

        // When unlocked, a button is drawn right of the board, centred in the leftover width and
        // shifted 10 left, 15 pixels above the banner. Example: cols 6 and areaWidth 240 give x =
        // 126 - 10 + 57 = 173. Subtracting getTranslateY keeps the y value relative to the screen.
        if (unlocked) {
            GameConfig.layout();

            int buttonSize = 21;
            int buttonX = 21 * cols -
                10 +
                (GameConfig.areaWidth - 21 * cols) / 2;
            int buttonY = GameConfig.areaHeight -
                bannerImage.getHeight() -
                15 -
                buttonSize -
                panelGfx.getTranslateY();

            panelGfx.setColor(6684859);
            panelGfx.drawRect(
                buttonX,
                buttonY,
                buttonSize,
                buttonSize
            );

            // The icon is centred in the button; its frame is 1 while panel.ready holds and 0
            // otherwise.
            spriteSheet[17].draw(
                panelGfx,
                buttonX + (buttonSize - spriteSheet[17].width(0) >> 1),
                buttonY + (buttonSize - spriteSheet[17].height(0) >> 1),
                panel.ready ? 1 : 0
            );

            // The pointer over the button with no piece dragged highlights it and opens the panel.
            if (GameCanvas.pointerX >= buttonX &&
                GameCanvas.pointerX <= buttonX + buttonSize &&
                GameCanvas.pointerY >= buttonY &&
                GameCanvas.pointerY <= buttonY + buttonSize &&
                GameCanvas.hitSlot == -1) {
                panel.board.highlighted = true;
                panel.board.mode = 2;
            }
        }

        graphics.translate(-(scrollX >> 10), 0);
        GameConfig.layout();

        // The win check runs after the tiles are drawn; while SplashScene is in phase 0 and the
        // counts match, Enemy restarts and scene 2 starts, and in mode 3 the cursor cell's tile
        // gets state 1.
        if (matchCount == targetCount && SplashScene.phase == 0) {
            Enemy.begin(this);
            Enemy.delay = 0;
            if (mode == 3) {
                tiles[cursorCol][cursorRow].state = 1;
            }
            SplashScene.setScene(2);
        }

        // Translation is reset to the origin, then the banner slides down by scrollY.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.translate(0, scrollY >> 10);
        GameConfig.layout();

        // Colour phase from the clock, in 0 to 1023, animates the banner stripes.
        int colorIndex = (int)
            System.currentTimeMillis() >> 1 & 0x3ff;
        // The clock is split into zero-padded minutes and seconds, e.g. 125000 gives "02:05"; 100
        // minutes or more shows three digits.
        int minutes = SplashScene.clock / 60000;
        int seconds = SplashScene.clock % 60000 / 1000;

        String minuteStr = "" + minutes;
        String secondStr = "" + seconds;

        if (minuteStr.length() == 1) minuteStr = "0" + minuteStr;
        if (secondStr.length() == 1) secondStr = "0" + secondStr;

        // The banner is hidden in phase 7. Otherwise 23 diagonal stripes (x = 0, 4, ..., 88) are
        // drawn in 65-pixel clips at both ends, each coloured from the moving phase.
        if (SplashScene.phase != 7) {
            graphics.drawImage(
                bannerImage,
                0,
                GameConfig.areaHeight - bannerImage.getHeight(),
                0
            );

            for (int stripeX = 0; stripeX < 90; stripeX += 4) {
                graphics.setColor(
                    Colors.wheelColor(
                        (stripeX << 1) + colorIndex & 0x3ff,
                        1024,
                        512
                    )
                );
                graphics.setClip(
                    0,
                    GameConfig.areaHeight -
                    bannerImage.getHeight() +
                    1,
                    65,
                    bannerImage.getHeight()
                );
                // Shifting by (frame >> 1) % 4, 0 to 3 pixels, and undoing it straight after makes
                // the stripes creep in opposite directions on each side, repeating every four
                // pixels.
                graphics.translate(-(frame >> 1) % 4, 0);
                graphics.drawLine(
                    stripeX,
                    GameConfig.areaHeight,
                    stripeX - (bannerImage.getHeight() - 1),
                    GameConfig.areaHeight -
                    bannerImage.getHeight() +
                    1
                );
                graphics.translate((frame >> 1) % 4, 0);
                graphics.setClip(
                    GameConfig.areaWidth - 65,
                    GameConfig.areaHeight -
                    bannerImage.getHeight() +
                    1,
                    65,
                    bannerImage.getHeight()
                );
                graphics.translate((frame >> 1) % 4, 0);
                graphics.drawLine(
                    GameConfig.areaWidth - stripeX,
                    GameConfig.areaHeight,
                    GameConfig.areaWidth - stripeX + (bannerImage.getHeight() - 1),
                    GameConfig.areaHeight -
                    bannerImage.getHeight() +
                    1
                );
                graphics.translate(-(frame >> 1) % 4, 0);
            }

            graphics.translate(0, 2);
            Draw.setFont(2);
            Draw.drawText(
                minuteStr + ":" + secondStr,
                GameConfig.offsetX -
                Draw.textWidth(minuteStr + ":"),
                GameConfig.areaHeight - (Draw.lineHeight >> 1) - 5,
                4
            );
            graphics.translate(0, -2);
        }

        Draw.setFont(0);

        // The banner slide is undone and the board origin (8, 30) restored, so the mode handlers
        // below draw in board coordinates.
        graphics.translate(0, -(scrollY >> 10));
        GameConfig.layout();
        graphics.translate(8, 30);

        if (!paused) {
            switch (mode) {
                // Keyboard cursor mode. Fire (16 or 32) on an occupied, unlocked tile copies it
                // into the held fields and switches to rotate mode; the break skips cursor
                // movement for that frame.
                case 0: {
                    Graphics g = graphics;
                    BoardScreen board = this;

                    g.setColor(0xff00);
                    drawTrail(
                        board.cursorX,
                        board.cursorY,
                        768,
                        512,
                        1
                    );

                    if (GameCanvas.isKeyDown(16) ||
                        GameCanvas.isKeyDown(32)) {
                        if (board.tiles[
                            board.cursorCol
                        ][board.cursorRow].state !=
                            0 &&
                            !board.tiles[
                                board.cursorCol
                            ][board.cursorRow].locked) {
                            board.heldRotation = board.tiles[
                                board.cursorCol
                            ][board.cursorRow].rotation;
                            board.heldType = board.tiles[
                                board.cursorCol
                            ][board.cursorRow].kind;
                            board.heldColor = board.tiles[
                                board.cursorCol
                            ][board.cursorRow].color;

                            // A kind 1 tile is freed (fixed = false), ticked once with delta 0,
                            // and Enemy is reset when it is picked up.
                            if (board.tiles[
                                board.cursorCol
                            ][board.cursorRow].kind == 1) {
                                board.tiles[
                                    board.cursorCol
                                ][board.cursorRow].fixed = false;
                                board.tiles[
                                    board.cursorCol
                                ][board.cursorRow].tick(0);
                                Enemy.reset();
                            }

                            board.mode = 1;
                            break;
                        } else if (GameCanvas.isKeyDown(32) && (
                            board.panel.slotCount > 0 ||
                            unlocked
                        )) {
                            // Key 32 on an empty or locked cell opens the panel if it has stock or
                            // unlocked is true; an empty panel with unlocked set is marked ready
                            // at once.
                            board.mode = 2;
                            if (board.panel.slotCount == 0 && unlocked) {
                                board.panel.ready = true;
                            }
                            board.panel.selected = 0;
                            break;
                        }
                    }

                    // Key 4 moves right and key 8 left. Leaving the board sideways opens the panel
                    // with the slot in line with the cursor row, or the last slot if fewer exist;
                    // with slotCount 0 and unlocked true that is -1. Otherwise the column wraps
                    // round.
                    if (GameCanvas.isKeyDown(4)) {
                        board.cursorCol++;

                        if (board.cursorCol >= cols && (
                            board.panel.slotCount > 0 ||
                            unlocked
                        )) {
                            board.mode = 2;
                            if (board.cursorRow + board.panel.offset <
                                board.panel.slotCount) {
                                board.panel.selected = board.cursorRow +
                                    board.panel.offset;
                            } else {
                                board.panel.selected = board.panel.slotCount - 1;
                            }
                            board.cursorCol = 0;
                            break;
                        }

                        if (board.cursorCol >= cols) board.cursorCol = 0;
                    }

                    if (GameCanvas.isKeyDown(8)) {
                        board.cursorCol--;

                        if (board.cursorCol < 0 && (
                            board.panel.slotCount > 0 ||
                            unlocked
                        )) {
                            board.mode = 2;
                            if (board.cursorRow + board.panel.offset <
                                board.panel.slotCount) {
                                board.panel.selected = board.cursorRow +
                                    board.panel.offset;
                            } else {
                                board.panel.selected =
                                    board.panel.slotCount - 1;
                            }
                            board.cursorCol = cols - 1;
                            break;
                        }

                        if (board.cursorCol < 0) board.cursorCol = cols - 1;
                    }

                    // Keys 1 and 2 move up and down, wrapping at the top and bottom rows.
                    if (GameCanvas.isKeyDown(1)) {
                        board.cursorRow--;
                        if (board.cursorRow < 0) board.cursorRow = rows - 1;
                    }

                    if (GameCanvas.isKeyDown(2)) {
                        board.cursorRow++;
                        if (board.cursorRow >= rows) board.cursorRow = 0;
                    }

                    // cursorX halves its gap to the cell each frame and snaps once within 1 pixel,
                    // e.g. from 2 toward 44: 23, 33, 38, 41, 42, 43, 44. The +2 offsets the cursor
                    // from the cell edge.
                    if (Math.abs(
                        board.cursorX - (board.cursorCol * 21 + 2)
                    ) > 1) {
                        board.cursorX += board.cursorCol *
                                21 +
                                2 -
                                board.cursorX >> 1;
                    } else {
                        board.cursorX = board.cursorCol * 21 + 2;
                    }

                    if (Math.abs(
                        board.cursorY - board.cursorRow * 21
                    ) > 1) {
                        board.cursorY += board.cursorRow *
                                21 -
                                board.cursorY >> 1;
                    } else {
                        board.cursorY = board.cursorRow * 21;
                    }
                    break;
                }

                // Rotate mode on the cursor tile. Keys 8 and 4 turn the held piece back or forward
                // (two steps for kind 4) and rebuild the tile through clearTile and placeTile,
                // since placeTile leaves occupied cells alone; state 4 marks a backward turn and 3
                // a forward one.
                case 1: {
                    Graphics g = graphics;
                    BoardScreen board = this;

                    if (GameCanvas.isKeyDown(8)) {
                        if (board.heldType == 4) {
                            board.heldRotation -= 2;
                        } else {
                            board.heldRotation--;
                        }

                        // Wraps within 0 to 7, e.g. a kind 4 piece at 0 goes to -2 and then 6.
                        if (board.heldRotation <= -1) board.heldRotation += 8;

                        board.clearTile(
                            board.cursorCol,
                            board.cursorRow
                        );

                        Tile placed = board.placeTile(
                            board.heldType,
                            board.heldRotation,
                            board.cursorCol,
                            board.cursorRow
                        );

                        placed.color = board.heldColor;
                        placed.state = 4;
                        board.needsRefresh = true;
                        GameCanvas.keyState = 0;
                    }

                    if (GameCanvas.isKeyDown(4)) {
                        if (board.heldType == 4) {
                            board.heldRotation += 2;
                        } else {
                            board.heldRotation++;
                        }

                        if (board.heldRotation >= 8) board.heldRotation -= 8;

                        board.clearTile(
                            board.cursorCol,
                            board.cursorRow
                        );

                        Tile placed = board.placeTile(
                            board.heldType,
                            board.heldRotation,
                            board.cursorCol,
                            board.cursorRow
                        );

                        placed.color = board.heldColor;
                        placed.state = 3;
                        board.needsRefresh = true;
                        GameCanvas.keyState = 0;
                    }

                    // Key 32 returns the tile to the panel and opens it; key 1 returns it and goes
                    // back to cursor mode; key 2 starts carrying it, with placing true because the
                    // tile still occupies its cell.
                    if (GameCanvas.isKeyDown(32)) {
                        board.panel.store(
                            board.tiles[
                                board.cursorCol
                            ][board.cursorRow].kind
                        );
                        board.clearTile(
                            board.cursorCol,
                            board.cursorRow
                        );
                        board.needsRefresh = true;
                        board.mode = 2;
                        GameCanvas.keyState = 0;
                    }

                    if (GameCanvas.isKeyDown(1)) {
                        board.panel.store(
                            board.tiles[
                                board.cursorCol
                            ][board.cursorRow].kind
                        );
                        board.clearTile(
                            board.cursorCol,
                            board.cursorRow
                        );
                        board.needsRefresh = true;
                        board.mode = 0;
                        GameCanvas.keyState = 0;
                    }

                    if (GameCanvas.isKeyDown(2)) {
                        board.placing = true;
                        board.mode = 3;
                        GameCanvas.keyState = 0;
                    }

                    // Fire ends rotation: the tile is fixed and cursor mode resumes.
                    if (GameCanvas.isKeyDown(16) ||
                        GameCanvas.isKeyDown(32)) {
                        board.mode = 0;
                        board.tiles[
                            board.cursorCol
                        ][board.cursorRow].fixed = true;
                        GameCanvas.keyState = 0;
                    }

                    // Four arrows frame the cursor cell: above, left, right and below.
                    arrowSprite.draw(
                        g,
                        board.cursorX + 10 - 1,
                        board.cursorY - 5,
                        0
                    );
                    arrowSprite.draw(
                        g,
                        board.cursorX - 5,
                        board.cursorY + 10,
                        1
                    );
                    arrowSprite.draw(
                        g,
                        board.cursorX + 21,
                        board.cursorY + 10,
                        2
                    );
                    arrowSprite.draw(
                        g,
                        board.cursorX + 10 - 1,
                        board.cursorY + 21 + 5,
                        3
                    );
                    break;
                }

                // Mode 2 leaves drawing and input to the panel.
                case 2:
                    panel.draw(graphics);
                    break;

                // Carry mode. Key 32 returns the held piece to the panel and opens it; pressing 4
                // or 8 at the board edge returns it and resumes cursor mode. In both cases the
                // temporary tile is removed only if placing is true.
                case 3: {
                    Graphics g = graphics;
                    BoardScreen board = this;

                    if (GameCanvas.isKeyDown(32)) {
                        board.panel.store(board.heldType);
                        if (board.placing) {
                            board.clearTile(
                                board.cursorCol,
                                board.cursorRow
                            );
                        }
                        board.needsRefresh = true;
                        board.mode = 2;
                        GameCanvas.keyState = 0;
                    }

                    if ((
                        GameCanvas.isKeyDown(4) &&
                        board.cursorCol >= cols - 1
                    ) || (
                        GameCanvas.isKeyDown(8) &&
                        board.cursorCol <= 0
                    )) {
                        board.panel.store(board.heldType);
                        if (board.placing) {
                            board.clearTile(
                                board.cursorCol,
                                board.cursorRow
                            );
                        }
                        board.needsRefresh = true;
                        board.mode = 0;
                        GameCanvas.keyState = 0;
                    }

                    // Each move lifts the temporary tile from the current cell, steps the cursor,
                    // and drops a new temporary tile only if the next cell is empty; over an
                    // occupied cell placing becomes false and the piece just floats. Unlike cursor
                    // mode, moves stop at the edges instead of wrapping.
                    if (GameCanvas.isKeyDown(4) &&
                        board.cursorCol < cols - 1) {
                        if (board.placing) {
                            board.clearTile(
                                board.cursorCol,
                                board.cursorRow
                            );
                        }
                        board.cursorCol++;
                        board.needsRefresh = true;

                        if (board.tiles[
                            board.cursorCol
                        ][board.cursorRow].state ==
                            0) {
                            board.placeTile(
                                board.heldType,
                                board.heldRotation,
                                board.cursorCol,
                                board.cursorRow
                            ).color = board.heldColor;
                            board.placing = true;
                        } else {
                            board.placing = false;
                        }

                        GameCanvas.keyState = 0;
                    }

                    if (GameCanvas.isKeyDown(8) &&
                        board.cursorCol > 0) {
                        if (board.placing) {
                            board.clearTile(
                                board.cursorCol,
                                board.cursorRow
                            );
                        }
                        board.cursorCol--;
                        board.needsRefresh = true;

                        if (board.tiles[
                            board.cursorCol
                        ][board.cursorRow].state ==
                            0) {
                            board.placeTile(
                                board.heldType,
                                board.heldRotation,
                                board.cursorCol,
                                board.cursorRow
                            ).color = board.heldColor;
                            board.placing = true;
                        } else {
                            board.placing = false;
                        }

                        GameCanvas.keyState = 0;
                    }

                    if (GameCanvas.isKeyDown(1) &&
                        board.cursorRow > 0) {
                        if (board.placing) {
                            board.clearTile(
                                board.cursorCol,
                                board.cursorRow
                            );
                        }
                        board.cursorRow--;
                        board.needsRefresh = true;

                        if (board.tiles[
                            board.cursorCol
                        ][board.cursorRow].state ==
                            0) {
                            board.placeTile(
                                board.heldType,
                                board.heldRotation,
                                board.cursorCol,
                                board.cursorRow
                            ).color = board.heldColor;
                            board.placing = true;
                        } else {
                            board.placing = false;
                        }

                        GameCanvas.keyState = 0;
                    }

                    if (GameCanvas.isKeyDown(2) &&
                        board.cursorRow < rows - 1) {
                        if (board.placing) {
                            board.clearTile(
                                board.cursorCol,
                                board.cursorRow
                            );
                        }
                        board.cursorRow++;
                        board.needsRefresh = true;

                        if (board.tiles[
                            board.cursorCol
                        ][board.cursorRow].state ==
                            0) {
                            board.placeTile(
                                board.heldType,
                                board.heldRotation,
                                board.cursorCol,
                                board.cursorRow
                            ).color = board.heldColor;
                            board.placing = true;
                        } else {
                            board.placing = false;
                        }

                        GameCanvas.keyState = 0;
                    }

                    boolean moving = true;

                    // Same easing as cursor mode, but it snaps within 2 pixels.
                    if (Math.abs(
                        board.cursorX - (board.cursorCol * 21 + 2)
                    ) > 2) {
                        board.cursorX += board.cursorCol *
                                21 +
                                2 -
                                board.cursorX >> 1;
                    } else {
                        board.cursorX = board.cursorCol * 21 + 2;
                    }

                    if (Math.abs(
                        board.cursorY - board.cursorRow * 21
                    ) > 2) {
                        board.cursorY += board.cursorRow *
                                21 -
                                board.cursorY >> 1;
                    } else {
                        board.cursorY = board.cursorRow * 21;
                    }

                    // moving stays true until both axes are within 2 pixels of the cell.
                    if (Math.abs(
                        board.cursorX - (board.cursorCol * 21 + 2)
                    ) < 2 &&
                        Math.abs(
                            board.cursorY - board.cursorRow * 21
                        ) < 2) {
                        moving = false;
                    }

                    // While the cursor travels, the held piece is drawn at the cursor using frame
                    // heldRotation + 8 and the temporary tile goes from state 1 to 2; once settled
                    // it returns to state 1 and is drawn.
                    if (moving) {
                        spriteSheet[board.heldType].drawFrame(
                            g,
                            board.cursorX + 10,
                            board.cursorY + 10,
                            board.heldRotation + 8,
                            0
                        );
                        if (board.tiles[
                            board.cursorCol
                        ][board.cursorRow].state ==
                            1 &&
                            board.placing) {
                            board.tiles[
                                board.cursorCol
                            ][board.cursorRow].state = 2;
                        }
                    } else if (board.tiles[
                        board.cursorCol
                    ][board.cursorRow].state ==
                        2 &&
                        board.placing) {
                        board.tiles[
                            board.cursorCol
                        ][board.cursorRow].state = 1;
                        board.tiles[
                            board.cursorCol
                        ][board.cursorRow].draw(g);
                    }

                    // A pointer drop target commits the piece at the cursor cell with state 1,
                    // pushes the cloth at that cell by 10240 and returns to cursor mode. As
                    // placeTile returns an occupied cell's tile, a temporary tile already there is
                    // reused and only its colour and state are set.
                    if (board.hoverCol != -1 && board.hoverRow != -1) {
                        board.modified = false;
                        background.pushPoint(
                            board.cursorCol,
                            board.cursorRow,
                            10240
                        );

                        Tile placed = board.placeTile(
                            board.heldType,
                            board.heldRotation,
                            board.cursorCol,
                            board.cursorRow
                        );

                        placed.color = board.heldColor;
                        board.tiles[
                            board.cursorCol
                        ][board.cursorRow].state = 1;
                        board.mode = 0;
                        GameCanvas.keyState = 0;
                        board.needsRefresh = true;
                    }

                    // Fire while the piece sits in an empty cell and the cursor has settled
                    // commits it likewise but switches to rotate mode, so it can still be turned.
                    if ((
                        GameCanvas.isKeyDown(16) ||
                        GameCanvas.isKeyDown(32)
                    ) && board.placing && !moving) {
                        background.pushPoint(
                            board.cursorCol,
                            board.cursorRow,
                            10240
                        );

                        Tile placed = board.placeTile(
                            board.heldType,
                            board.heldRotation,
                            board.cursorCol,
                            board.cursorRow
                        );

                        placed.color = board.heldColor;
                        board.tiles[
                            board.cursorCol
                        ][board.cursorRow].state = 1;
                        board.mode = 1;
                        GameCanvas.keyState = 0;
                    }

                    // Over an occupied cell the settled piece is drawn as an image on top of that
                    // cell rather than placed as a tile.
                    if (!board.placing && !moving) {
                        spriteSheet[board.heldType].drawFrame(
                            g,
                            board.cursorCol * 21 + 10,
                            board.cursorRow * 21 + 10,
                            board.heldRotation + 8,
                            0
                        );
                    }

                    // The carry outline uses different colour inputs from the cursor mode outline.
                    drawTrail(
                        board.cursorX,
                        board.cursorY,
                        650,
                        768,
                        1
                    );
                    break;
                }

                default:
                    break;
            }
        }

        // Resets the translation to zero so the next frame starts from the screen origin.
        graphics.translate(
            -graphics.getTranslateX(),
            -graphics.getTranslateY()
        );
    }
}
