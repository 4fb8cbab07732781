package game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Concrete {@link SoundPlayer} for MIDI files. Loads resources using the
 * convention {@code /name.mid} and plays them with optional looping.
 *
 */
public final class MidiPlayer extends SoundPlayer {

    private Player player;

    /**
     * Loads and pre-fetches a MIDI resource from the JAR.
     * The resource is expected to be named {@code /name.mid}.
     * Any error is printed to standard error.
     * @param name the base name of the MIDI resource (without extension)
     */
    public final void load(String name) {
        // If the resource is missing, the stream is null and createPlayer throws. The error is
        // only printed, and player keeps its previous value.
        InputStream inputstream =
            getClass().getResourceAsStream(new StringBuffer().append("/").append(name).append(".mid").toString());
        try {
            player = Manager.createPlayer(inputstream, "audio/midi");
            // Prefetching at load time keeps the delay before the first play short.
            player.prefetch();
            // The stream is closed only on success; when an exception occurs it stays open.
            inputstream.close();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * After close, player is null, so later play and stop calls do nothing.
     */
    public final void close() {
        stop();
        if (player != null) {
            player.close();
            player = null;
        }
    }

    /**
     * Stops the player and starts it again. If {@code loop} is {@code true},
     * the player loops indefinitely (count = -1). Attempts to retrieve a
     * volume control and set its level to 15; a failure on that step only
     * prints a message.
     *
     * @param loop {@code true} to loop indefinitely
     */
    public final void play(boolean loop) {
        // play always stops first. Loop count and start are then applied to a stopped player.
        stop();
        if (player == null)
            return;
        try {
            VolumeControl volumecontrol;
            try {
                // Not every device offers a volume control, so a null result or a failure is
                // tolerated and playback still starts.
                if ((volumecontrol = (VolumeControl) player
                    .getControl("VolumeControl")) != null)
                    volumecontrol.setLevel(15);
            }
            catch (Throwable ignore) {
                System.out.println("AZA errore");
            }
            // -1 means loop forever; without loop the tune plays once.
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        }
        catch (Exception exception) {
            // Start failures are swallowed and nothing plays.
            return;
        }
    }

    /**
     * Stops playback if the player is active. Any exception during stop
     * is silently ignored.
     */
    public final void stop() {
        if (player != null)
            try {
                player.stop();
            }
            catch (Exception ignore) {
                return;
            }
    }
}
