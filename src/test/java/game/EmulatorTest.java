package game;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator inside the test's JVM (one per test class) and drives it
 * through the canvas as the emulator does. Every wait is for something the game does, with a
 * time-out, never for a fixed time.
 */
public abstract class EmulatorTest {

    public interface Condition {
        boolean holds();
    }

    protected static GameCanvas canvas;

    /**
     * Starts the emulator and waits until the intro is up. The intro ends by itself after 5 s of
     * frames; its clock is held back, so a test's key ends it however slow the machine is.
     */
    protected static void start(String... extra) {
        // A 240 x 320 screen, the same size as the images the tests draw on.
        final List<String> args = new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--resizableDevice", "240", "320"));
        args.addAll(Arrays.asList(extra));
        args.add("src.appcore.MainMIDlet");
        Thread emulator = new Thread(() -> Headless.main(args.toArray(new String[0])));
        // As a daemon, the emulator does not keep the JVM alive after the tests.
        emulator.setDaemon(true);
        emulator.start();
        waitFor("the menu", () -> GameConfig.canvas != null && scene() instanceof MenuScreen);
        canvas = GameConfig.canvas;
        // While the canvas is held no paint runs, and only a paint moves the intro's clock.
        synchronized (canvas) {
            // Page 14 is the intro.
            waitFor("the intro", () -> Screen.state == 14);
            try {
                // The intro's count starts about a billion below zero, so frames never bring it to
                // 5 s; only a key ends it.
                field(MenuScreen.class, "elapsedTicks").setInt(scene(), Integer.MIN_VALUE / 2);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // The next test step sees a whole frame that ran with the count held back.
        nextFrame();
    }

    protected static Field field(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static Object read(Class<?> type, String name, Object owner) {
        try {
            // owner is null for a static field.
            return field(type, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static Scene scene() {
        return (Scene) read(GameCanvas.class, "scene", null);
    }

    /** Milliseconds of frames the canvas has run; it grows at the start of each frame. */
    private static int frameClock() {
        return (Integer) read(GameCanvas.class, "elapsed", null);
    }

    /**
     * Waits until a whole frame, its update and its paint, has run since the call. A frame starts
     * only once the paint of the one before has ended. Returns at once when the MIDlet has closed.
     */
    protected static void nextFrame() {
        // Two changes: the first may be a frame already under way at the call; the second starts
        // only after that frame's paint has ended.
        for (int i = 0; i < 2; i++) {
            final int clock = frameClock();
            // A null canvas means the MIDlet has closed, so nothing waits on its frames.
            waitFor("a frame", () -> GameConfig.canvas == null || frameClock() != clock);
        }
    }

    /** Polls the condition; one that reads a list while the game rebuilds it is asked again. */
    protected static void waitFor(String what, Condition condition) {
        // Each wait fails after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (page " + Screen.state + ", row " + Screen.selected + ", scene " + scene() + ")");
            }
            sleep(5);
        }
    }

    private static boolean holds(Condition condition) {
        try {
            return condition.holds();
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    /** Waits until the menu shows the page with the row selected (-1: any row), and its frame has ended. */
    protected static void waitForPage(int page, int row) {
        waitFor("page " + page + ", row " + row, () -> scene() instanceof MenuScreen && Screen.state == page && (row < 0 || Screen.selected == row));
        nextFrame();
    }

    protected static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands an event to the canvas between two paints, as the emulator's event thread does (paint
     * holds the canvas), and waits until a frame has run with it.
     */
    protected static void send(Runnable event) {
        synchronized (canvas) {
            event.run();
        }
        nextFrame();
    }

    /** Presses and releases keys, each held until a frame has run with it. */
    protected static void press(int... keys) {
        for (int key : keys) {
            send(() -> canvas.keyPressed(key));
            // The release is not waited for; the next key's frame covers it.
            synchronized (canvas) {
                canvas.keyReleased(key);
            }
        }
    }

    protected static void tap(int x, int y) {
        send(() -> canvas.pointerPressed(x, y));
        send(() -> canvas.pointerReleased(x, y));
    }

    protected static void drag(int x1, int y1, int x2, int y2) {
        send(() -> canvas.pointerPressed(x1, y1));
        // Six steps: from (144, 50) to (102, 61), step 3 is at (123, 55).
        for (int i = 1; i <= 6; i++) {
            int step = i;
            send(() -> canvas.pointerDragged(x1 + (x2 - x1) * step / 6, y1 + (y2 - y1) * step / 6));
        }
        send(() -> canvas.pointerReleased(x2, y2));
    }

    /** Brings the game back to the main menu from wherever it is. */
    protected static void mainMenu() {
        // At most 40 steps, then the test fails.
        for (int i = 0; i < 40; i++) {
            Scene s = scene();
            // Only the main page with nothing pending counts as the main menu.
            if (s instanceof MenuScreen && Screen.state == 0 && ((MenuScreen) s).pendingResult == 0) {
                while (Screen.selected != 0) {
                    press(KEY_UP);
                }
                return;
            }
            if (s instanceof SplashScene) {
                // Phase 0 is play, which Back leaves; in any other phase the level ends by itself.
                if (SplashScene.phase == 0) {
                    press(KEY_BACK);
                } else {
                    waitFor("the level to end", () -> !(scene() instanceof SplashScene) || SplashScene.phase == 0);
                }
            } else if (Screen.state == 14) {
                press(KEY_FIRE);
            } else if (Screen.state == 11) {
                press(KEY_OK);
            } else {
                press(KEY_BACK);
            }
        }
        fail("the main menu was not reached");
    }

    /** From the main menu: Play, New game (through the confirm page when asked), then Easy or Hard. */
    protected static void newGame(boolean hard) {
        mainMenu();
        press(KEY_FIRE, KEY_FIRE);
        // Page 10 is the confirm page, shown only when asked.
        if (Screen.state == 10) {
            press(KEY_FIRE);
        }
        if (hard) {
            // Hard is the row below Easy.
            press(KEY_DOWN);
        }
        press(KEY_FIRE);
        waitForGame();
    }

    protected static void waitForGame() {
        waitFor("the game", () -> scene() instanceof SplashScene && SplashScene.phase == 0);
        nextFrame();
    }

    /**
     * Directions and fire are the number-pad digits.
     */
    protected static final int KEY_UP = '2';
    protected static final int KEY_DOWN = '8';
    protected static final int KEY_LEFT = '4';
    protected static final int KEY_RIGHT = '6';
    protected static final int KEY_FIRE = '5';
    protected static final int KEY_OK = -6;
    protected static final int KEY_BACK = -7;
}
