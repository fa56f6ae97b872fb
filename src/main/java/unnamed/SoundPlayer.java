package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 声音 (also called Player): one MIDI (type 0) or MP3 (type 1) resource; loops -1 repeats forever.
 * In MicroEmulator createPlayer never returns null for these two types: without a sound device,
 * or for MP3 (which Java Sound cannot decode), it logs the error once and returns a silent player.
 * With a device, a MIDI played once closes itself at its end, and a later start/stop on it throws
 * IllegalStateException, which play() and stop() catch.
 */
public class SoundPlayer {
    public Player player;

    public SoundPlayer(String path, int loops, int type) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(path), type == 0 ? "audio/midi" : "audio/mpeg");
            player.setLoopCount(loops);
            player.realize();
            player.prefetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play() {
        try {
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        play();
    }

    public void close() {
        player.close();
    }
}
