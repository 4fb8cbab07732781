/*
 * Checks, one rule per test, what each kind of piece does to a beam on a board built straight
 * through BoardScreen. Enemy.begin sends beams from the fixed emitters, and each test then reads
 * the beam a tile sent on (children), the beams ending on it (targets) and the drawn
 * Colors.trails. The emulator starts once per class, and each case starts from a fresh board.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** What each kind of piece does to a beam, and when a target is lit. */
public class BeamRulesTest extends EmulatorTest {

    private BoardScreen board;

    @BeforeClass
    public static void startEmulator() {
        start();
    }

    @Before
    public void emptyBoard() {
        board = new BoardScreen(canvas);
    }

    private Tile put(int kind, int rotation, int col, int row, int color) {
        Tile tile = board.placeTile(kind, rotation, col, row);
        tile.color = color;
        tile.fixed = true;
        return tile;
    }

    /** An emitter at (0, 4) shooting east in colour 0, and the beam it sends on from the tile at (3, 4). */
    private Enemy beamThrough(Tile tile) {
        put(1, 0, 0, 4, 0);
        Enemy.begin(board);
        // This is null when the tile sends no beam on, which is how the tests see that a piece
        // stopped the beam.
        return tile.children[0];
    }

    /**
     * Cell centres lie at index * 21 + 10 pixels, held with 10 fraction bits. A centre at 136 px
     * gives (136 - 10) / 21 = 6, and one at -11 px gives -1.
     */
    private static int cell(int fixed) {
        return ((fixed >> 10) - 10) / 21;
    }

    @Test
    public void aBeamCrossesEmptyCellsToTheEdge() {
        Tile emitter = put(1, 1, 0, 0, 2);
        Enemy.begin(board);
        Enemy beam = emitter.children[0];
        // Rotation r shoots at r * 45 degrees, so rotation 1 runs south-east down the diagonal.
        assertEquals(45, beam.angle);
        assertEquals(6, cell(beam.targetX));
        assertEquals(6, cell(beam.targetY));
        assertFalse(beam.stunned);
        assertEquals(1, Colors.trails.size());
        assertEquals(0xff0000ff, ((int[]) Colors.trails.elementAt(0))[4]);
    }

    @Test
    public void mirrorReflectsByItsRotation() {
        Enemy south = beamThrough(put(2, 2, 3, 4, 0));
        // A mirror sends the beam on at (rotation - direction) & 7. Arriving east (0) at rotation
        // 2 gives 2, which is 90 degrees, south.
        assertEquals(90, south.angle);
        assertEquals(3, cell(south.targetX));
        assertEquals(9, cell(south.targetY));

        emptyBoard();
        Enemy back = beamThrough(put(2, 4, 3, 4, 0));
        // Here (4 - 0) & 7 = 4 sends the beam west, back onto the emitter, which stops it.
        assertEquals(180, back.angle);
        assertTrue(back.stunned);

        // a beam going south onto a mirror turned to 6 leaves west
        emptyBoard();
        Tile mirror = put(2, 6, 3, 4, 0);
        put(1, 2, 3, 0, 0);
        Enemy.begin(board);
        assertEquals(180, mirror.children[0].angle);
    }

    @Test
    public void turnerSendsEveryBeamInItsOwnDirection() {
        Enemy north = beamThrough(put(4, 6, 3, 4, 0));
        // A turner ignores the arriving direction: rotation 6 is 270 degrees, north, and the beam
        // ends above row 0.
        assertEquals(270, north.angle);
        assertEquals(-1, cell(north.targetY));
    }

    @Test
    public void aimingTowerPassesOnlyBeamsAlongItsDirection() {
        Tile along = put(3, 0, 3, 4, 0);
        Enemy passed = beamThrough(along);
        assertEquals(0, passed.angle);
        assertSame(along.targets[0], along.target);

        emptyBoard();
        Tile across = put(3, 2, 3, 4, 0);
        assertNull(beamThrough(across));
        assertTrue(across.targets[0].stunned);
    }

    @Test
    public void chargingTowerWallAndTargetStopBeamsAndTheTowerCharges() {
        ChargingTower tower = (ChargingTower) put(5, 0, 3, 4, 0);
        assertNull(beamThrough(tower));
        assertTrue(tower.targets[0].stunned);
        // After 120 ms of update with a beam ending on it, the tower's private charge reads 120.
        Enemy.update(120);
        assertEquals(120, read(ChargingTower.class, "charge", tower));

        emptyBoard();
        Tile wall = put(13, 0, 3, 4, 0);
        assertNull(beamThrough(wall));
        assertTrue(wall.targets[0].stunned);
    }

    @Test
    public void targetIsLitOnlyByABeamOfItsColour() {
        Graphics g = Image.createImage(240, 320).getGraphics();
        Tile same = put(12, 0, 3, 4, 0);
        beamThrough(same);
        // matchCount is static and counts each lit target drawn, so it is zeroed before the one
        // draw being checked.
        BoardScreen.matchCount = 0;
        same.draw(g);
        assertEquals(1, BoardScreen.matchCount);

        emptyBoard();
        Tile other = put(12, 0, 3, 4, 1);
        beamThrough(other);
        BoardScreen.matchCount = 0;
        other.draw(g);
        assertEquals(0, BoardScreen.matchCount);
    }

    @Test
    public void sparksShowInEveryStraightDirection() {
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        for (int rotation = 0; rotation < 8; rotation += 2) {
            emptyBoard();
            put(1, rotation, 2, 4, 0);
            Enemy.begin(board);
            BoardScreen.targetCount = 1;
            BoardScreen.clearParticles();
            int[] pixel = new int[1];
            // Holding the canvas keeps the emulator's own paint from running between these steps.
            synchronized (canvas) {
                GameCanvas.graphics = g;
                board.render(g);
                Enemy.delay = 0;
                Enemy.update(1);
                // without the beam drawn over it, a spark on the beam's line shows too
                Colors.trails.removeAllElements();
                board.render(g);
                GameCanvas.graphics = null;
            }
            Object[] particles = (Object[]) read(BoardScreen.class, "particles", null);
            int slot = 0;
            // Particles were cleared before the update, so the first filled slot is a spark from
            // this update. Its coordinates carry 10 fraction bits, which the shift removes.
            while (particles[slot] == null) {
                slot++;
            }
            int x = ((int[]) read(BoardScreen.class, "particleX", null))[slot] >> 10;
            int y = ((int[]) read(BoardScreen.class, "particleY", null))[slot] >> 10;
            // the streak starts at the spark and runs on in its direction
            screen.getRGB(pixel, 0, 1, 8 + x - (rotation == 4 ? 1 : 0), 30 + y - (rotation == 6 ? 1 : 0), 1, 1);
            // West and north read one pixel along the travel direction from the spark, east and
            // south read the spark's own pixel. Only the colour bits are compared.
            assertEquals("rotation " + rotation, 0xffffff, pixel[0] & 0xffffff);
        }
    }

    @Test
    public void turnersFacingEachOtherStopAtTheCap() {
        put(1, 6, 1, 1, 0);
        put(4, 0, 1, 0, 0);
        put(4, 4, 3, 0, 0);
        Enemy.begin(board);
        // The beam goes north into the turner at (1, 0), east to the one at (3, 0), then west back
        // again. Nothing ends this loop but the trail cap of 64.
        assertEquals(64, Colors.trails.size());
    }
}
