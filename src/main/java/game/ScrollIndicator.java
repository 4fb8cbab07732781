/*
 * Draws each arrow whose id is non-negative from a 10x10 cell of arrowIcon. It keeps
 * GameCanvas.hitAreas in step: zones of hidden arrows are removed, and a shown arrow gets a zone
 * only if none with its item id exists. Repeated calls therefore add no duplicate zones.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Dibuja las flechas en las esquinas inferiores y mantiene sus zonas táctiles (-4 izquierda, -5 derecha) en GameCanvas.
public class ScrollIndicator {

    public static Image arrowIcon;

    /**
     * A negative arrow id hides that arrow and drops its zone.
     */
    public static final void drawArrows(Graphics g, int leftArrow, int rightArrow) {

        if (leftArrow >= 0)
            drawArrow(g, leftArrow, 12, GameConfig.screenHeight - 10 - 1);
        if (rightArrow >= 0)
            drawArrow(g, rightArrow, (GameConfig.screenWidth - 10) - 2, GameConfig.screenHeight - 10 - 1);
        boolean hasLeftZone = false;
        boolean hasRightZone = false;
        // After a removal the scan goes on at the same index, so the zones after it are still
        // seen.
        for (int k = 0; k < GameCanvas.hitAreas.size(); k++) {
            Hotspot hotspot = (Hotspot) GameCanvas.hitAreas.elementAt(k);
            if (leftArrow < 0 && hotspot.groupId == -4) {
                GameCanvas.removeHitAreas(hotspot.groupId, 0);
                k--;
                continue;
            }
            if (rightArrow < 0 && hotspot.groupId == -5) {
                GameCanvas.removeHitAreas(hotspot.groupId, 0);
                k--;
                continue;
            }
            // Presence is tested on itemId, while removal tests groupId; the zones added below
            // pass -4 or -5 in all three id arguments, so both checks match them.
            if (leftArrow >= 0 && hotspot.itemId == -4)
                hasLeftZone = true;
            if (rightArrow >= 0 && hotspot.itemId == -5)
                hasRightZone = true;
        }

        if (!hasLeftZone && leftArrow >= 0)
            GameCanvas.addHitArea(12, GameConfig.screenHeight - 10 - 1, 10, 10, -4, -4, -4);
        if (!hasRightZone && rightArrow >= 0)
            GameCanvas.addHitArea((GameConfig.screenWidth - 10) - 2, GameConfig.screenHeight - 10 - 1, 10, 10, -5, -5, -5);
    }

    public static final void drawArrow(Graphics gr, int arrowID, int x, int y) {
        // The clip shows one 10x10 cell. Bit 0 of arrowID picks the column and the higher bits
        // pick the row, so id 3 shifts the image by (-10, -10) to show cell (1, 1).
        gr.setClip(x, y, 10, 10);

        gr.drawImage(arrowIcon,
                x - 10 * (arrowID & 1),
                y - 10 * (arrowID >> 1),
                0);
    }
}
