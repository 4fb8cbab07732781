package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The colour wheel, the menu's rays and the board's beam trails.
 */
public final class Colors {

    /** Lines {x1, y1, x2, y2, rgb} drawn by paintRays. */
    public static Vector rays = new Vector();
    /** Beam segments {x1, y1, x2, y2, rgb} in board pixels, filled by Enemy. */
    public static Vector trails = new Vector();

    private static int color;

    public static void setColor(int rgb) {
        color = rgb;
    }

    public static void addRay(int x1, int y1, int x2, int y2) {
        rays.addElement(new int[]{x1, y1, x2, y2, color});
    }

    public static void addRayColored(int x1, int y1, int x2, int y2, int unused, int rgb) {
        rays.addElement(new int[]{x1, y1, x2, y2, rgb});
    }

    public static void paintRays(Graphics g) {
        for (int i = 0; i < rays.size(); i++) {
            int[] ray = (int[]) rays.elementAt(i);
            g.setColor(ray[4]);
            g.drawLine(ray[0], ray[1], ray[2], ray[3]);
        }
    }

    /**
     * A colour of the 1024-step wheel (0 red, 341 green, 683 blue).
     *
     * @param hue        0..1023
     * @param saturation 1024 the pure colour, less mixes in white
     * @param level      brightness, 512 normal, 256 half
     */
    public static int wheelColor(int hue, int saturation, int level) {
        hue &= 1023;
        int rgb = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            // Each channel peaks at its own hue: red at 0, green at 341 and blue at 682. The
            // distance is folded round the wheel, so d never exceeds 512.
            int d = Math.abs(hue - (16 - shift) * 1024 / 24);
            if (d > 512) {
                d = 1024 - d;
            }
            // A channel is full within 170 steps of its peak and fades to 0 at 341. For example, d
            // = 256 gives 255 * 85 / 170 = 127.
            int c = d < 171 ? 255 : d < 341 ? 255 * (341 - d) / 170 : 0;
            // Saturation 1024 keeps c and 0 turns it to 255 (white); c = 0 at saturation 512 gives
            // 128.
            c = 255 - ((255 - c) * saturation >> 10);
            // Level 512 keeps c. Higher levels can pass 255, which is clamped below.
            c = c * level >> 9;
            rgb |= (c > 255 ? 255 : c) << shift;
        }
        return rgb;
    }

    /** @return /name.png, or null when it cannot be read */
    public static Image loadImage(String name, int flags) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            return null;
        }
    }
}
