/*
 * A tower tile with one target slot that fires only when an enemy's angle is within 1 of the table
 * angle for its aimDirection, and stuns the enemy otherwise. aimAt picks the table entry from
 * aimDirection; on a match it records the enemy as target and calls Enemy.shoot with the enemy's
 * lane and that direction.
 */
package game;

// spara solo se l'angolo del nemico coincide con la direzione della torre
public final class AimingTower extends Tile {

    public AimingTower(BoardScreen boardscreen, int kind, int rotation, int col, int row) {
        super(boardscreen, kind, rotation, col, row);
        // One slot, so at most one tracked enemy.
        targets = new Enemy[1];
    }

    public AimingTower() {
    }

    public final void aimAt(Enemy enemy) {
        // -1 means no match; only a case whose angle check passes replaces it.
        int direction = -1;
        // Any aimDirection outside 0..7 leaves direction at -1, so the enemy is stunned.
        switch (aimDirection) {
            case 0:
                // The difference must be below 2. With aimDirection 2, angles[2] is 90: an enemy
                // angle of 91 gives 1 and fires in direction 2, while 92 gives 2 and stuns.
                if (Math.abs(GameTables.angles[0] - enemy.angle) < 2)
                    direction = 0;
                break;
            case 1:
                if (Math.abs(GameTables.angles[1] - enemy.angle) < 2)
                    direction = 1;
                break;
            case 2:
                if (Math.abs(GameTables.angles[2] - enemy.angle) < 2)
                    direction = 2;
                break;
            case 3:
                if (Math.abs(GameTables.angles[3] - enemy.angle) < 2)
                    direction = 3;
                break;
            case 4:
                if (Math.abs(GameTables.angles[4] - enemy.angle) < 2)
                    direction = 4;
                break;
            case 5:
                if (Math.abs(GameTables.angles[5] - enemy.angle) < 2)
                    direction = 5;
                break;
            case 6:
                if (Math.abs(GameTables.angles[6] - enemy.angle) < 2)
                    direction = 6;
                break;
            case 7:
                if (Math.abs(GameTables.angles[7] - enemy.angle) < 2)
                    direction = 7;
                break;
        }

        // The shot takes the enemy's lane, not its position.
        if (direction != -1) {
            target = enemy;
            Enemy.shoot(screen, this, enemy.lane, direction);
        } else {
            enemy.stunned = true;
        }
    }
}
