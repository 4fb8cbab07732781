package game;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator inside the test's JVM (one per test class) and drives it
 * through the canvas as the emulator does.
 */
public abstract class EmulatorTest {

    public interface Condition {
        boolean holds();
    }

    protected static GameCanvas canvas;

    protected static void start(String... extra) {
        final List<String> args = new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--resizableDevice", "240", "320"));
        args.addAll(Arrays.asList(extra));
        args.add("src.appcore.MainMIDlet");
        Thread emulator = new Thread() {
            public void run() {
                Headless.main(args.toArray(new String[0]));
            }
        };
        emulator.setDaemon(true);
        emulator.start();
        waitFor("the menu", new Condition() {
            public boolean holds() {
                return GameConfig.canvas != null && scene() instanceof MenuScreen && ((MenuScreen) scene()).titleIds != null;
            }
        });
        sleep(200);
        canvas = GameConfig.canvas;
    }

    protected static Scene scene() {
        try {
            Field field = GameCanvas.class.getDeclaredField("scene");
            field.setAccessible(true);
            return (Scene) field.get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    protected static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses and releases keys, each held for a few frames. */
    protected static void press(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
            sleep(120);
            canvas.keyReleased(key);
            sleep(80);
        }
    }

    protected static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        sleep(120);
        canvas.pointerReleased(x, y);
        sleep(120);
    }

    protected static void drag(int x1, int y1, int x2, int y2) {
        canvas.pointerPressed(x1, y1);
        sleep(100);
        for (int i = 1; i <= 6; i++) {
            canvas.pointerDragged(x1 + (x2 - x1) * i / 6, y1 + (y2 - y1) * i / 6);
            sleep(60);
        }
        canvas.pointerReleased(x2, y2);
        sleep(150);
    }

    /** Brings the game back to the main menu from wherever it is. */
    protected static void mainMenu() {
        for (int i = 0; i < 40; i++) {
            Scene s = scene();
            if (s instanceof MenuScreen && Screen.state == 0 && ((MenuScreen) s).pendingResult == 0) {
                while (Screen.selected != 0) {
                    press(KEY_UP);
                }
                return;
            }
            if (s instanceof SplashScene) {
                if (SplashScene.phase == 0) {
                    press(KEY_BACK);
                } else {
                    sleep(200);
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
        if (Screen.state == 10) {
            press(KEY_FIRE);
        }
        if (hard) {
            press(KEY_DOWN);
        }
        press(KEY_FIRE);
        waitForGame();
    }

    protected static void waitForGame() {
        waitFor("the game", new Condition() {
            public boolean holds() {
                return scene() instanceof SplashScene && SplashScene.phase == 0;
            }
        });
        sleep(200);
    }

    protected static final int KEY_UP = '2';
    protected static final int KEY_DOWN = '8';
    protected static final int KEY_LEFT = '4';
    protected static final int KEY_RIGHT = '6';
    protected static final int KEY_FIRE = '5';
    protected static final int KEY_OK = -6;
    protected static final int KEY_BACK = -7;
}
