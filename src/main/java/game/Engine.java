package game;

/**
 * Music slots. Each slot holds a tune that plays looping while it is enabled, sound is on and the
 * canvas is shown; the changes take effect in update, once a frame.
 */
public final class Engine {

    private static final SoundPlayer[] players = new SoundPlayer[2];
    private static final int[] tunes = new int[2];
    private static final boolean[] enabled = new boolean[2];
    private static final boolean[] playing = new boolean[2];
    private static boolean paused;

    /** Loads /tune{tune}.mid into slot; with sound off the slot gets the silent player. */
    public static void configure(int slot, int tune, int flags) {
        if (players[slot] != null) {
            players[slot].close();
        }
        // With sound off the slot gets a silent SoundPlayer. update swaps in a MidiPlayer once the
        // slot plays with sound on.
        players[slot] = GameConfig.soundOn ? new MidiPlayer() : new SoundPlayer();
        players[slot].load("tune" + tune);
        tunes[slot] = tune;
        // A freshly loaded player is not playing, so update starts it when the slot is on.
        playing[slot] = false;
    }

    public static void setEnabled(int slot, boolean on) {
        enabled[slot] = on;
    }

    public static void stop(int slot) {
        enabled[slot] = false;
        // Stopping takes effect at once instead of at the next frame.
        update();
    }

    public static void pause() {
        paused = true;
        update();
    }

    public static void resume() {
        // Playing restarts only at the next update.
        paused = false;
    }

    public static void update() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] == null) {
                continue;
            }
            boolean on = enabled[i] && GameConfig.soundOn && !paused;
            if (on && !(players[i] instanceof MidiPlayer)) {
                // configure clears playing, so the check below starts the new player.
                configure(i, tunes[i], 0);
            }
            if (on != playing[i]) {
                if (on) {
                    players[i].play(true);
                } else {
                    players[i].stop();
                }
                playing[i] = on;
            }
        }
    }

    public static void shutdown() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                players[i].close();
                players[i] = null;
            }
        }
    }
}
