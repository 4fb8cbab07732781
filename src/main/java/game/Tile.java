package game;

import javax.microedition.lcdui.Graphics;

/**
 * A board cell's piece. Kinds: 1 emitter, 2 mirror, 3 AimingTower, 4 turner, 5 ChargingTower,
 * 12 target, 13 wall. States: 0 empty, 1 live, 2 hidden while carried, 3 and 4 turning forward
 * and back.
 */
public class Tile {

    public int state;
    public int kind;
    public int rotation;
    public int color;
    /** An emitter shoots only while fixed. */
    public boolean fixed;
    /** A level piece that the cursor may not select. */
    public boolean locked;
    /** Beams this tile sends out. */
    public Enemy[] children;
    /** Beams that end on this tile. */
    public Enemy[] targets;
    public Enemy target;
    public BoardScreen screen;
    public int col;
    public int row;
    public int aimDirection;
    public int spriteIndex;

    private int time;
    private boolean wasFixed;

    public Tile() {
    }

    public Tile(BoardScreen boardscreen, int kind, int rotation, int col, int row) {
        screen = boardscreen;
        this.kind = kind;
        this.rotation = rotation;
        this.col = col;
        this.row = row;
        // The aim starts along the rotation.
        aimDirection = rotation;
        // The kind picks the sheet in BoardScreen.spriteSheet.
        spriteIndex = kind;
        state = 1;
        // Room for 8 beams out and 8 beams in.
        children = new Enemy[8];
        targets = new Enemy[8];
    }

    public static Tile create(BoardScreen boardscreen, int kind, int rotation, int col, int row) {
        // Kinds 3 and 5 get their own classes; every other kind is a plain Tile.
        if (kind == 3) {
            return new AimingTower(boardscreen, kind, rotation, col, row);
        }
        if (kind == 5) {
            return new ChargingTower(boardscreen, kind, rotation, col, row);
        }
        return new Tile(boardscreen, kind, rotation, col, row);
    }

    public void tick(int ms) {
        time += ms;
        // An emitter's beam goes when it is released and comes back when it is fixed again.
        if (kind == 1 && fixed != wasFixed) {
            wasFixed = fixed;
            screen.needsRefresh = true;
        }
    }

    public void draw(Graphics g) {
        // A carried tile is not drawn, so a carried target never adds to matchCount.
        if (state == 2) {
            return;
        }
        if (state == 3 || state == 4) {
            // A turn runs for 150 ms of drawn frames, then the clock restarts at 0 and the tile is
            // live again.
            time += GameCanvas.frameDelta;
            if (time >= 150) {
                time = 0;
                state = 1;
            }
        }
        Sprite sheet = BoardScreen.spriteSheet[spriteIndex];
        // Cells are 21 px, drawn at their centre: column 3 is at x 73. The rotation picks the
        // animation, the clock its frame.
        sheet.drawFrame(g, col * 21 + 10, row * 21 + 10, rotation, sheet.animFrame(rotation, time));
        if (kind == 12 && isLit()) {
            // Lit targets are counted while drawing, so the count holds only after the caller
            // resets it and draws every tile.
            BoardScreen.matchCount++;
        }
    }

    /** A target is lit while a beam of its colour ends on it. */
    private boolean isLit() {
        for (int i = 0; i < targets.length; i++) {
            // The beam's lane is compared with the tile's colour; beams in state 4 or above are
            // ignored.
            if (targets[i] != null && targets[i].state < 4 && targets[i].lane == color) {
                return true;
            }
        }
        return false;
    }

    /**
     * A beam has reached this tile: a mirror reflects it, a turner sends it on in its own
     * direction, anything else stops it.
     */
    public void aimAt(Enemy enemy) {
        // Angles are multiples of 45, so direction is 0 to 7: 0 east, 2 south, 4 west, 6 north.
        int direction = enemy.angle / 45;
        if (kind == 2) {
            // & 7 brings negatives back into 0 to 7. Rotation 2 turns east (0) to south (2);
            // rotation 6 turns south (2) to west, (6 - 2) & 7 = 4; rotation 4 sends east back
            // west.
            Enemy.shoot(screen, this, enemy.lane, (rotation - direction) & 7);
        } else if (kind == 4) {
            Enemy.shoot(screen, this, enemy.lane, rotation);
        } else {
            // A plain Tile of any other kind stops the beam.
            enemy.stunned = true;
        }
    }
}
