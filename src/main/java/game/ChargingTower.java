/*
 * A tower tile that never fires. aimAt only stuns the enemy, and the sprite frame is chosen from a
 * charge total that addCharge grows by the given milliseconds.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class ChargingTower extends Tile {

    private int charge;

    public ChargingTower(BoardScreen boardscreen, int kind, int rotation, int col, int row) {
        super(boardscreen, kind, rotation, col, row);
        targets = new Enemy[1];
    }

    public ChargingTower() {
    }

    public final void addCharge(int ms) {
        charge += ms;
    }

    public final void aimAt(Enemy enemy) {
        enemy.stunned = true;
    }

    public final void draw(Graphics g) {
        // A cell spans 21 pixels and +10 centres the sprite, so col 2 gives x 52.
        BoardScreen.spriteSheet[spriteIndex].drawFrame(g, col * 21 + 10, row * 21 + 10, spriteIndex, BoardScreen.spriteSheet[spriteIndex].animFrame(0, charge));
    }
}
