package game;

import java.util.Vector;

/**
 * One straight beam segment, from the centre of the tile that shoots it to the first occupied
 * cell or past the board's edge. Positions are board pixels in 10-bit fixed point.
 */
public final class Enemy {

    /** Beams built by one rebuild at most, so that mirrors facing each other end. */
    private static final int MAX_BEAMS = 64;
    /** The end of a beam that leaves the board. */
    private static final Tile EDGE = new Tile();

    /** Milliseconds until the emitters' next sparks. */
    public static int delay;
    private static final Vector beams = new Vector();

    public int x;
    public int y;
    public int targetX;
    public int targetY;
    /** Where sparks running along this beam hand on. */
    public int minX;
    public int minY;
    public int angle;
    public int lane;
    /** Below 4 alive, 4 gone, 5 cut off from its tile. */
    public int state;
    /** True when the beam stops on its end tile. */
    public boolean stunned;
    public Tile tile;
    private boolean fromEmitter;

    public static void init() {
        reset();
        delay = 0;
    }

    public static void reset() {
        // Beams are marked gone before they are dropped, so any tile still holding one sees state
        // 4.
        for (int i = 0; i < beams.size(); i++) {
            ((Enemy) beams.elementAt(i)).state = 4;
        }
        beams.removeAllElements();
        Colors.trails.removeAllElements();
    }

    /** Rebuilds every beam from the fixed emitters. */
    public static void begin(BoardScreen board) {
        reset();
        // All children and targets links are cleared before any beam is shot, so none survives
        // from the last build.
        for (int col = 0; col < BoardScreen.cols; col++) {
            for (int row = 0; row < BoardScreen.rows; row++) {
                Tile t = board.tiles[col][row];
                clear(t.children);
                clear(t.targets);
            }
        }
        for (int col = 0; col < BoardScreen.cols; col++) {
            for (int row = 0; row < BoardScreen.rows; row++) {
                Tile t = board.tiles[col][row];
                // Only tiles with a piece (state not 0) of kind 1 marked fixed start beams here;
                // loadLevel sets fixed for kind 1.
                if (t.state != 0 && t.kind == 1 && t.fixed) {
                    Enemy beam = shoot(board, t, t.color, t.rotation);
                    if (beam != null) {
                        beam.fromEmitter = true;
                    }
                }
            }
        }
    }

    private static void clear(Enemy[] list) {
        for (int i = 0; list != null && i < list.length; i++) {
            list[i] = null;
        }
    }

    private static void add(Enemy[] list, Enemy beam) {
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i] == null) {
                list[i] = beam;
                return;
            }
        }
    }

    /**
     * Shoots a beam of colour lane from tile in direction dir (an index of GameTables.angles).
     *
     * @return the beam, or null past the cap
     */
    public static Enemy shoot(BoardScreen board, Tile tile, int lane, int dir) {
        // After MAX_BEAMS, shoot returns null, so a chain of reflections ends.
        if (beams.size() >= MAX_BEAMS) {
            return null;
        }
        int angle = GameTables.angles[dir];
        // The threshold 100 (of 1024) turns the angle into a step of -1, 0 or 1 per axis: 90
        // degrees gives (0, 1) and 45 gives (1, 1).
        int dx = sign(MathUtil.cos(angle));
        int dy = sign(MathUtil.sin(angle));
        int col = tile.col + dx;
        int row = tile.row + dy;
        // Walks through empty cells (state 0) to the first occupied one, or to the first cell off
        // the board.
        while (inside(col, row) && board.tiles[col][row].state == 0) {
            col += dx;
            row += dy;
        }
        Enemy beam = new Enemy();
        // Cells are 21 px with the centre at +10, shifted into 10-bit fixed point: col 2 gives 52
        // px, 53248.
        beam.x = tile.col * 21 + 10 << 10;
        beam.y = tile.row * 21 + 10 << 10;
        // A beam that leaves the board ends at the centre of the first cell outside it.
        beam.targetX = col * 21 + 10 << 10;
        beam.targetY = row * 21 + 10 << 10;
        beam.minX = beam.targetX;
        beam.minY = beam.targetY;
        beam.angle = angle;
        beam.lane = lane;
        beam.tile = inside(col, row) ? board.tiles[col][row] : EDGE;
        beams.addElement(beam);
        add(tile.children, beam);
        // Trails are kept in whole pixels.
        Colors.trails.addElement(new int[]{beam.x >> 10, beam.y >> 10, beam.targetX >> 10, beam.targetY >> 10, GameTables.colors[lane]});
        if (beam.tile != EDGE) {
            add(beam.tile.targets, beam);
            // aimAt is called after the beam is already in the end tile's targets.
            beam.tile.aimAt(beam);
        }
        return beam;
    }

    private static boolean inside(int col, int row) {
        return col >= 0 && row >= 0 && col < BoardScreen.cols && row < BoardScreen.rows;
    }

    private static int sign(int v) {
        return v > 100 ? 1 : v < -100 ? -1 : 0;
    }

    /** Sparks the emitters' beams every 200 ms and charges the ChargingTowers that beams stop on. */
    public static void update(int ms) {
        delay -= ms;
        boolean spark = delay <= 0;
        if (spark) {
            // Resets to 200 without carrying over the overshoot.
            delay = 200;
        }
        for (int i = 0; i < beams.size(); i++) {
            Enemy beam = (Enemy) beams.elementAt(i);
            if (beam.state >= 4) {
                continue;
            }
            if (spark && beam.fromEmitter) {
                BoardScreen.spawnParticle(beam);
            }
            // Charge grows by the elapsed ms each update while the beam rests on the tower.
            if (beam.stunned && beam.tile instanceof ChargingTower) {
                ((ChargingTower) beam.tile).addCharge(ms);
            }
        }
    }
}
