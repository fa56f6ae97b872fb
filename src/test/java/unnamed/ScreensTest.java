package unnamed;

import org.junit.jupiter.api.Test;

/** Every screen opens and draws with the placeholder art, with nothing thrown. */
class ScreensTest extends GameHarness {
    /** Presses the key, waits for the scene and draws it. */
    static void open(int key, int scene) {
        key(key);
        waitFor(scene, 30);
        paint();
    }

    @Test
    void menuAndStoryScreensDraw() {
        start(true);
        waitFor(55);
        paint();
        answerSoundQuestion();
        paint();
        waitFor(31);
        paint();
        waitFor(1, 30);
        paint();
        int[][] entries = {{99, 7}, {14, 7}, {12, 7}, {13, 7}, {44, 7}, {111, 7}};
        for (int i = 0; i < entries.length; i++) {
            key(4);
            open(5, entries[i][0]);
            open(entries[i][1], 1);
        }
        key(4);
        open(5, 56);
        waitFor(2, 30);
        paint();
        keys(5, 5, 5);
        open(7, 2);
        open(7, 1);
        open(5, 32);
        key(2);
        open(5, 56);
        waitFor(2, 30);
        open(5, 56);
        waitFor(8, 30);
        paint();
        open(6, 71);
        open(5, 6);
        open(7, 71);
        open(7, 4);
        waitFor(11, 30);
        paint();
        humanTurn();
        open(1, 17);
        open(7, 11);
        open(35, 57);
        open(7, 11);
        open(6, 19);
        open(7, 11);
        // the item that wins the hand at once, as bought in the shop
        CardTables.counts[8] = 1;
        key(35);
        keys(1, 5);
        open(5, 11);
        waitFor(15, 30);
        paint();
        key(5);
        paint();
        // seven deals played before this one: the stage ends with the ranking
        canvas.dealStep = 7;
        open(5, 79);
        canvas.changeState((byte) 29);
        paint();
    }

    @Test
    void freeModeAndItemScreensDraw() {
        toMainMenu();
        key(4);
        open(5, 99);
        key(2);
        open(5, 56);
        waitFor(80, 30);
        paint();
        open(5, 73);
        open(5, 80);
        // three characters unlocked by the story
        canvas.roleUnlocked[0] = canvas.roleUnlocked[1] = canvas.roleUnlocked[2] = 1;
        keys(5, 4, 5, 4, 5);
        paint();
        open(6, 56);
        waitFor(2, 30);
        paint();
        open(5, 56);
        waitFor(8, 30);
        open(7, 4);
        waitFor(81, 30);
        paint();
        open(5, 11);
        humanTurn();
        // items as bought in the shop
        for (int i = 0; i < 6; i++) {
            CardTables.counts[i] = 1;
        }
        int[][] items = {{0, 60}, {1, 61}, {3, 62}, {4, 63}, {5, 64}};
        for (int i = 0; i < items.length; i++) {
            open(35, 57);
            for (int row = 0; row < items[i][0]; row++) {
                key(2);
            }
            keys(5);
            open(5, items[i][1]);
            open(7, 11);
        }
    }
}
