package game;

import javax.microedition.lcdui.Graphics;

/**
 * Scene 1: loads what the menus share, then hands on to the menu (scene 2).
 */
public final class MenuScene implements Scene {

    public void init(GameCanvas canvas) {
        ScrollIndicator.arrowIcon = Colors.loadImage("ARROWS", 0);
    }

    public int update(int ms) {
        // Loading happens in init, so the first update already hands on to the menu.
        return 2;
    }

    public void draw(Graphics g) {
        Draw.setFont(0);
        // Anchor 5 centres the text both ways.
        Draw.drawText(Strings.get(19), GameConfig.halfWidth, GameConfig.halfHeight, 5);
    }

    public void dispose() {
    }
}
