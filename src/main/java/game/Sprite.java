package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames cut from /name.png as /name.txt describes them, one line each:
 * <pre>
 * f x y w h anchorX anchorY      one frame
 * g w h anchorX anchorY count    count frames of w x h side by side from the left
 * a ms frame frame ...           one animation: its frames, ms each
 * </pre>
 * Without "a" lines, animation i is frame i alone.
 */
public final class Sprite {

    private Image image;
    /** Each frame: x, y, w, h, anchorX, anchorY. */
    private int[][] frames;
    /** Each animation: ms per frame, then the frame numbers. */
    private int[][] animations;

    /** @return the sprite, or null when its image cannot be read */
    public static Sprite load(String name) {
        // A null image means no sprite at all, and the text file is never read.
        Image image = Colors.loadImage(name, 0);
        if (image == null) {
            return null;
        }
        Sprite sprite = new Sprite();
        sprite.image = image;
        // At most 64 frames and 64 animations; a longer file throws
        // ArrayIndexOutOfBoundsException.
        int[][] frames = new int[64][];
        int[][] animations = new int[64][];
        int frameCount = 0;
        int animationCount = 0;
        // An unreadable text file gives no lines, so the sprite has no frames and no animations.
        String[] lines = Strings.lines("/" + name + ".txt");
        for (int i = 0; i < lines.length; i++) {
            // The leading letter is skipped by numbers(), so "f 0 0 16 16 8 8" gives {0, 0, 16,
            // 16, 8, 8}, already in frame layout.
            int[] n = Strings.numbers(lines[i]);
            if (lines[i].startsWith("f")) {
                frames[frameCount++] = n;
            } else if (lines[i].startsWith("g")) {
                // n is w, h, anchorX, anchorY, count: "g 16 20 8 10 3" gives frames at x 0, 16 and
                // 32, all at y 0.
                for (int k = 0; k < n[4]; k++) {
                    frames[frameCount++] = new int[]{k * n[0], 0, n[0], n[1], n[2], n[3]};
                }
            } else if (lines[i].startsWith("a")) {
                // "a 100 4 5 6" is stored as {100, 4, 5, 6}: the ms come first, so frame numbers
                // start at index 1.
                animations[animationCount++] = n;
            }
        }
        if (animationCount == 0) {
            // A 0 ms entry makes animFrame() always return 0, so each default animation stays on
            // its one frame.
            for (; animationCount < frameCount; animationCount++) {
                animations[animationCount] = new int[]{0, animationCount};
            }
        }
        // Trimmed to the counts, so lengths tell how many frames and animations the file defined.
        sprite.frames = new int[frameCount][];
        System.arraycopy(frames, 0, sprite.frames, 0, frameCount);
        sprite.animations = new int[animationCount][];
        System.arraycopy(animations, 0, sprite.animations, 0, animationCount);
        return sprite;
    }

    /** Draws frame with its anchor at (x, y). */
    public void draw(Graphics g, int x, int y, int frame) {
        int[] f = frames[frame];
        // The anchor is subtracted: anchor (8, 10) drawn at (50, 50) puts the frame's top-left at
        // (42, 40).
        g.drawRegion(image, f[0], f[1], f[2], f[3], javax.microedition.lcdui.game.Sprite.TRANS_NONE, x - f[4], y - f[5], Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the frame-th frame of animation anim. */
    public void drawFrame(Graphics g, int x, int y, int anim, int frame) {
        // frame is a position in the animation; index 0 is its ms, hence the 1.
        draw(g, x, y, animations[anim][1 + frame]);
    }

    /** @return the frame of animation anim shown ms after it started, looping */
    public int animFrame(int anim, int ms) {
        int[] a = animations[anim];
        // The result is a position, not a frame number: {100, 4, 5, 6} at 250 ms gives 2 % 3 = 2,
        // which drawFrame() shows as frame 6. ms of 0 or less always gives 0.
        return a[0] <= 0 ? 0 : ms / a[0] % (a.length - 1);
    }

    public int width(int frame) {
        return frames[frame][2];
    }

    public int height(int frame) {
        return frames[frame][3];
    }

    public int anchor(int frame) {
        // Only anchorY is returned.
        return frames[frame][5];
    }
}
