package game;

import java.util.Random;

/**
 * Random numbers, distances and sines in the game's fixed point (1024 = 1.0).
 */
public final class MathUtil {

    private static final Random RANDOM = new Random();
    private static final int[] SINES = new int[91];

    static {
        for (int d = 0; d <= 90; d++) {
            // Rounded, so SINES[90] is exactly 1024.
            SINES[d] = (int) (Math.sin(Math.toRadians(d)) * 1024 + 0.5);
        }
    }

    /** @return a number from min to max, both included */
    public static int random(int min, int max) {
        // >>> 1 makes the value non-negative, so the remainder lies in 0..max - min. random(1, 6)
        // gives 1..6.
        return min + (RANDOM.nextInt() >>> 1) % (max - min + 1);
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        long dx = x2 - x1;
        long dy = y2 - y1;
        // Squares are taken in long because fixed-point positions can overflow int: 200 px << 10
        // squared is about 4.2e10.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /** @return sin(deg) times 1024 */
    public static int sin(int deg) {
        // Java's % keeps the sign, so negative angles are moved into 0..359.
        deg %= 360;
        if (deg < 0) {
            deg += 360;
        }
        if (deg <= 90) {
            return SINES[deg];
        }
        if (deg <= 180) {
            return SINES[180 - deg];
        }
        return -sin(deg - 180);
    }

    /** @return cos(deg) times 1024 */
    public static int cos(int deg) {
        return sin(deg + 90);
    }
}
