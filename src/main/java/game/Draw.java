package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text drawn with the platform's fonts on GameCanvas.graphics.
 * Anchors: (anchor & 3) 0 left, 1 centre, 2 right; (anchor & 4) centred vertically.
 */
public final class Draw {

    /**
     * setFont and fontMetric need an index that holds a font; 3 and 4 hold none.
     */
    private static final Font[] FONTS = {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
        null,
        null,
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)
    };
    /** Text colours: normal, title, menu item. */
    private static final int[] TONES = {0xffffff, 0xffff60, 0xa0e0ff};

    private static Font font = FONTS[0];
    private static int tone = TONES[0];

    public static int lineHeight = font.getHeight();
    public static int charWidth = font.charWidth('W');

    /** The open text page, its scroll position (22.10 fixed point) and its left icon. */
    public static String text;
    public static int scrollPos;
    public static boolean scrollable;
    public static int defaultIcon = -1;

    public static void setFont(int n) {
        font = FONTS[n];
        lineHeight = font.getHeight();
        charWidth = font.charWidth('W');
    }

    public static int fontMetric(int n) {
        return FONTS[n].getHeight();
    }

    public static void setTone(int n) {
        tone = TONES[n];
    }

    public static int textWidth(String s) {
        return font.stringWidth(s);
    }

    /** Draws one line of text; the clip is opened to the whole screen first. */
    public static void drawText(String s, int x, int y, int anchor) {
        // Reopening the clip stops a box clip left by drawTextBox from cutting this line.
        GameConfig.reload();
        drawLine(s, x, y, anchor);
    }

    /**
     * Draws s word-wrapped to width w; (anchor & 3) places each line in the box, (anchor & 4)
     * centres the lines vertically in height h.
     */
    public static void drawTextArea(String s, int x, int y, int w, int h, int anchor) {
        GameConfig.reload();
        Vector lines = wrap(s, w);
        if ((anchor & 4) != 0) {
            // This centres the block. For example, h = 100 with 3 lines of 20 moves y down by 20.
            y += (h - lines.size() * lineHeight) >> 1;
        }
        drawLines(lines, x, y, w, anchor);
    }

    /**
     * Draws s word-wrapped from y - offset, clipped to the box.
     *
     * @return true once the last line has left the top of the box
     */
    public static boolean drawTextBox(String s, int x, int y, int w, int h, int offset, int anchor) {
        // The clip stays set after this returns; drawText and drawTextArea open it again.
        GameCanvas.graphics.setClip(x, y, w, h);
        Vector lines = wrap(s, w);
        drawLines(lines, x, y - offset, w, anchor);
        // This holds once offset exceeds the height of all lines, e.g. offset > 60 for 3 lines of
        // 20.
        return y - offset + lines.size() * lineHeight < y;
    }

    /**
     * Moves the text page: by itself when userScrolled is false, else only while up or down is
     * held.
     */
    public static void advance(int ms, int speed, boolean userScrolled) {
        // In 22.10 fixed point: 50 ms at speed 1 gives 200, about 0.2 px. A held key moves twice
        // as fast.
        int step = ms * speed << 2;
        if (!userScrolled) {
            scrollPos += step;
        } else if (GameCanvas.isKeyDown(1)) {
            scrollPos -= step << 1;
        } else if (GameCanvas.isKeyDown(2)) {
            scrollPos += step << 1;
        }
    }

    private static void drawLines(Vector lines, int x, int y, int w, int anchor) {
        // lineX is the anchor point: the box's left edge, centre or right edge. Only anchor & 3 is
        // passed on, so the lines are not also shifted up.
        int lineX = (anchor & 3) == 1 ? x + (w >> 1) : (anchor & 3) == 2 ? x + w : x;
        for (int i = 0; i < lines.size(); i++) {
            drawLine((String) lines.elementAt(i), lineX, y, anchor & 3);
            y += lineHeight;
        }
    }

    private static void drawLine(String s, int x, int y, int anchor) {
        Graphics g = GameCanvas.graphics;
        g.setFont(font);
        g.setColor(tone);
        if ((anchor & 4) != 0) {
            // Moves the line up by half its height, so that y marks its middle.
            y -= lineHeight >> 1;
        }
        g.drawString(s, x, y, Graphics.TOP | ((anchor & 3) == 1 ? Graphics.HCENTER : (anchor & 3) == 2 ? Graphics.RIGHT : Graphics.LEFT));
    }

    private static Vector wrap(String s, int w) {
        Vector lines = new Vector();
        int start = 0;
        while (start < s.length()) {
            int end = start;
            int fit = -1;
            while (end < s.length()) {
                int space = s.indexOf(' ', end + 1);
                int next = space < 0 ? s.length() : space;
                // The first word is always taken even when wider than w, so every line holds at
                // least one word and the loop moves on.
                if (fit >= 0 && font.stringWidth(s.substring(start, next)) > w) {
                    break;
                }
                fit = next;
                end = next;
            }
            lines.addElement(s.substring(start, fit));
            // Skips the one space at the break. An empty string gives no lines.
            start = fit + 1;
        }
        return lines;
    }
}
