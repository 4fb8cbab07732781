package game;

import javax.microedition.lcdui.Graphics;

/**
 * One of the canvas's scenes: 1 loading, 2 menu, 3 game (4 exits the MIDlet).
 */
public interface Scene {

    void init(GameCanvas canvas);

    /**
     * Advances the scene by ms milliseconds.
     *
     * @return the id of the scene that should be current
     */
    int update(int ms);

    void draw(Graphics g);

    void dispose();
}
