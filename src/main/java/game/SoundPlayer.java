package game;

/**
 * Base sound player whose methods do nothing.
 *
 */
public class SoundPlayer {

    /**
     * Every method is empty, so a caller can use this class where sound is not wanted.
     */
    public void load(String s) {
    }

    public void play(boolean flag) {
    }

    public void stop() {
    }

    public void close() {
    }
}
