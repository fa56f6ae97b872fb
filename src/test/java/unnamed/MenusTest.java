package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

class MenusTest extends GameHarness {

    /** Number of records in a store (the game opens its stores with create, so only records tell a save). */
    static int records(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        int n = store.getNumRecords();
        store.closeRecordStore();
        return n;
    }

    static int musicState() {
        return canvas.currentSound.player.getState();
    }

    static void waitForDestroyed() {
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            sleep(50);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet(), "the MIDlet was not destroyed");
    }

    @Test
    void eachMainMenuEntryOpensItsScreenAndTheRightSoftKeyReturns() {
        toMainMenu();
        paint();
        // entries 1..6: free mode, settings, help, about, more games, exit confirm box
        int[] scenes = {99, 14, 12, 13, 44, 111};
        for (int mode = 1; mode <= 6; mode++) {
            toMenuEntry(mode);
            paint();
            key(5);
            waitFor(scenes[mode - 1]);
            paint();
            if (mode == 4) {
                // the about screen takes only the right soft key
                keys(5, 6, 1, 3);
                assertEquals(13, canvas.nextState);
            }
            key(7);
            waitFor(1);
            paint();
        }
        // toMenuEntry(0) wraps right from the last entry; left from the first wraps back to it
        toMenuEntry(0);
        key(3);
        assertEquals(6, MahjongCanvas.currentMode);
    }

    @Test
    void settingsToggleSoundAndTheMenuMusicFollows() {
        toMainMenu();
        waitForMusic(Player.STARTED);
        toMenuEntry(2);
        key(5);
        waitFor(14);
        key(5);
        assertFalse(canvas.soundOn);
        paint();
        sleep(500);
        // the game loop must not restart the music while sound is off
        assertNotEquals(Player.STARTED, musicState());

        // back in the menu its new tune stays silent
        key(7);
        waitFor(1);
        sleep(500);
        assertNotEquals(Player.STARTED, musicState());

        key(5);
        waitFor(14);
        key(5);
        assertTrue(canvas.soundOn);
        paint();
        assertEquals(Player.STARTED, musicState());
        key(7);
        waitFor(1);
    }

    static void waitForMusic(int state) {
        for (int i = 0; i < 40 && musicState() != state; i++) {
            sleep(50);
        }
        assertEquals(state, musicState());
    }

    @Test
    void exitSavesAndQuitsAndMoreGamesOpensTheUrlAndQuits() throws Exception {
        final List<String> log = new Vector<String>();
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                log.add(event.getMessage());
            }
        });

        toMainMenu();
        assertEquals(0, records("mahjong"));
        toMenuEntry(6);
        key(5);
        waitFor(111);
        paint();
        key(6);
        waitFor(44);
        assertEquals(1, records("mahjong"), "exit did not save the story record");
        paint();
        key(7);
        waitForDestroyed();

        toMainMenu();
        toMenuEntry(5);
        key(5);
        waitFor(44);
        paint();
        key(6);
        waitForDestroyed();
        for (int i = 0; i < 40 && !logged(log, "portal.example"); i++) {
            sleep(50);
        }
        assertTrue(logged(log, "http://portal.example/gamecms/go/jpgd"), "no URL request was logged");
    }

    static boolean logged(List<String> log, String text) {
        synchronized (log) {
            for (int i = 0; i < log.size(); i++) {
                if (log.get(i) != null && log.get(i).indexOf(text) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void hidingTheGamePausesItAndTheRightSoftKeyResumesTheScene() {
        toMainMenu();
        toMenuEntry(2);
        key(5);
        waitFor(14);
        waitForMusic(Player.STARTED);

        canvas.hideNotify();
        assertEquals(5, canvas.nextState);
        assertNotEquals(Player.STARTED, musicState());
        // a second hide must not make the pause screen its own way back
        canvas.hideNotify();
        sleep(300);
        paint();
        assertNotEquals(Player.STARTED, musicState(), "music restarted during the pause");
        key(5);
        assertEquals(5, canvas.nextState);

        key(7);
        waitFor(14);
        assertEquals(Player.STARTED, musicState());
        paint();
        key(7);
        waitFor(1);
    }

    @Test
    void storyTutorialAndFreeModeSavesSurviveARestart() throws Exception {
        toMainMenu();
        // start game on a fresh save: loading screen, then the map with its dialogue
        toMenuEntry(0);
        key(5);
        waitFor(2);
        paint();
        for (int i = 0; i < 10 && canvas.opcode != 10; i++) {
            key(5);
        }
        assertEquals(10, canvas.opcode, "the tutorial question did not come up");
        paint();
        // three unlocked characters, which the story would have given by now; the skip saves them
        canvas.roleUnlocked[2] = 1;
        canvas.roleUnlocked[3] = 1;
        canvas.roleUnlocked[4] = 1;
        // right soft key: skip the tutorial, go to story mode (saves "other" and "mahjong")
        key(7);
        waitFor(2);
        assertEquals(2, canvas.storyLevel);
        assertEquals(1, records("other"));
        assertEquals(1, records("mahjong"));
        paint();
        key(7);
        waitFor(1);

        // free mode, "continue" with no free save goes to the character select
        toMenuEntry(1);
        key(5);
        waitFor(99);
        keys(2, 5);
        waitFor(80, 20);
        keys(4, 4, 5, 4, 5, 4, 5);
        assertEquals(1, canvas.dialogStep, "three picks did not reach the confirmation");
        paint();
        // map, special-cards question (right soft key: play without), characters panel, the hand
        key(6);
        waitFor(2, 20);
        key(5);
        waitFor(8, 20);
        paint();
        key(7);
        waitFor(81, 20);
        key(5);
        waitFor(11);
        // the computers move at 1 s a turn; select takes any offer made to the human meanwhile
        for (int i = 0; i < 80 && GameServer.mode != 1; i++) {
            canvas.keyPressed(5);
            sleep(250);
        }
        assertEquals(1, GameServer.mode, "the human's turn did not come");
        // in-game menu, up wraps to "back to main menu", confirm with the left soft key
        key(6);
        waitFor(19);
        paint();
        key(1);
        key(5);
        waitFor(111);
        key(6);
        waitFor(1);
        assertEquals(1, records("free"));

        start(false);
        waitFor(55);
        assertEquals(2, canvas.storyLevel, "storyLevel was not read back by the constructor");
        assertEquals(1, canvas.tutorialDone);
        answerSoundQuestion();
        waitFor(1, 30);
        assertArrayEquals(new byte[]{0, 0, 1, 1, 1, 0}, Arrays.copyOf(canvas.roleUnlocked, 6),
                "the unlocked characters were not read back");

        // story progress: start game now opens the story menu instead of the tutorial
        toMenuEntry(0);
        key(5);
        waitFor(32);
        paint();
        key(7);
        waitFor(1);

        // free mode: continue offers the saved game with the same three characters
        toMenuEntry(1);
        key(5);
        waitFor(99);
        keys(2, 5);
        assertEquals(1, canvas.dialogStep, "continue did not offer the saved game");
        paint();
        assertArrayEquals(new byte[]{2, 3, 4}, new byte[]{canvas.pickedRoles[0], canvas.pickedRoles[1], canvas.pickedRoles[2]});
    }
}
