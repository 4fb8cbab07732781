/*
 * Builds one GameCanvas when constructed, shows it on start, pauses it on pause and releases it on
 * destroy.
 */
package src.appcore;

import game.GameCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMIDlet extends MIDlet {

    private GameCanvas mainScreen;

    public MainMIDlet() {
        try {
            mainScreen = new GameCanvas(this);
            // Asks the application manager to make this MIDlet active, which leads to startApp
            // showing the canvas.
            this.resumeRequest();
        } catch (NullPointerException e) {
            // Startup failures are ignored.
        } catch (Throwable e) {
            // Startup failures are ignored.
        }
    }

    public final void pauseApp() {
        mainScreen.pause();
        this.notifyPaused();
    }

    public final void startApp() {
        Display.getDisplay(this).setCurrent(mainScreen);
    }

    public final void destroyApp(boolean unconditional) {
        // Dropping the reference lets the canvas be garbage-collected before destruction is
        // reported.
        mainScreen = null;
        this.notifyDestroyed();
    }
}
