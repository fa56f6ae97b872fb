package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.mobai.client.MahjongMidlet;

/**
 * Starts the MIDlet in MicroEmulator headless, in this JVM, and plays it by keys as a player does.
 * Saves go to files under user.home, so a second start reads what the first one saved.
 */
class GameHarness {
    static MahjongMidlet midlet;
    static MahjongCanvas canvas;
    /** Set when the game loop reports an exception ("run Exception"). */
    static volatile boolean loopFailed;

    /** Starts the MIDlet; fresh clears every saved record first. */
    static void start(boolean fresh) {
        if (fresh) {
            delete(new File(System.getProperty("user.home"), ".microemulator"));
        }
        if (!(System.out instanceof Watch)) {
            System.setOut(new Watch(System.out));
        }
        Headless.main(new String[]{"--resizableDevice", "240", "320", "--rms", "file",
                "--appclassloader", "system", "--logCallLocation", "false", "com.mobai.client.MahjongMidlet"});
        midlet = (MahjongMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
    }

    /** Starts a fresh game and goes through the sound question, the logo and the title to the main menu. */
    static void toMainMenu() {
        start(true);
        answerSoundQuestion();
        waitFor(1, 30);
    }

    /** Answers the sound question (scene 55) with sound on; its soft keys answer only once its animation has run. */
    static void answerSoundQuestion() {
        waitFor(55);
        for (int i = 0; i < 40 && canvas.nextState == 55; i++) {
            key(6);
        }
    }

    /** Moves the main menu's cursor to an entry (0 start game .. 6 exit) the short way round. */
    static void toMenuEntry(int entry) {
        int right = (entry - MahjongCanvas.currentMode + 7) % 7;
        while (MahjongCanvas.currentMode != entry) {
            key(right <= 3 ? 4 : 3);
        }
    }

    /** Fresh start, "start game", the map dialogue, no tutorial (right soft key on its question): the story map. */
    static void toStoryMap() {
        toMainMenu();
        toMenuEntry(0);
        key(5);
        waitFor(2, 20);
        for (int i = 0; i < 10 && canvas.opcode != 10; i++) {
            key(5);
        }
        assertEquals(10, canvas.opcode, "the tutorial question");
        paint();
        key(7);
        assertEquals(0, canvas.gameMode);
        waitFor(2);
    }

    /** Presses a key and waits until the game loop has handled it and drawn a frame. */
    static void key(int code) {
        canvas.keyPressed(code);
        for (int i = 0; i < 100 && canvas.keyPending; i++) {
            sleep(20);
        }
        sleep(150);
    }

    static void keys(int... codes) {
        for (int i = 0; i < codes.length; i++) {
            key(codes[i]);
        }
    }

    /** Plays on with the select key (discard the picked tile, take the offer under the cursor) until the scene changes. */
    static void playOn(int seconds) {
        int from = canvas.nextState;
        for (int i = 0; i < seconds * 4 && canvas.nextState == from; i++) {
            canvas.keyPressed(5);
            sleep(250);
        }
        assertFalse(loopFailed, "the game loop threw");
    }

    /** Waits for the human's turn in a hand and passes on any kong or self-drawn win offered, so the hand takes keys. */
    static void humanTurn() {
        for (int i = 0; i < 600 && GameServer.mode != 1; i++) {
            sleep(100);
        }
        sleep(300);
        if (midlet.server.ownKongs(0).size() > 0 || GameServer.isWin(midlet.server.hands[0])) {
            key(7);
        }
    }

    static void waitFor(int scene) {
        waitFor(scene, 15);
    }

    static void waitFor(int scene, int seconds) {
        for (int i = 0; i < seconds * 20 && canvas.nextState != scene; i++) {
            sleep(50);
        }
        assertEquals(scene, canvas.nextState);
        assertFalse(loopFailed, "the game loop threw");
    }

    /** Draws the current screen off-screen; any exception fails the test. */
    static void paint() {
        canvas.paint(Image.createImage(240, 320).getGraphics());
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    /** Passes output through and notes the game loop's exception report. */
    static class Watch extends PrintStream {
        Watch(OutputStream out) {
            super(out, true);
        }

        public void println(String s) {
            if ("run Exception".equals(s)) {
                loopFailed = true;
            }
            super.println(s);
        }
    }
}
