package game;

/**
 * Base sound player whose methods do nothing.
 *
 */
public class SoundPlayer {

    /**
     * Every method is empty, so a caller can use this class where sound is not wanted.
     */
    public void load(String name) {
    }

    public void play(boolean loop) {
    }

    public void stop() {
    }

    public void close() {
    }
}
