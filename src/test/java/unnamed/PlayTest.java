package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The rules engine's jobs, played by keys: story and free deals, special cards, items, the shop and the in-hand screens.
class PlayTest extends GameHarness {
    // 东东东 南南南 西西西 北北 一万一万: 北 completes 大四喜, 混一色, 四暗刻 and 碰碰胡
    static final int[] BIG_FOUR = {0, 0, 27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30};
    static final int NORTH = 30;
    // thirteen kinds no discard can pong, chow or win
    static final int[] LONELY = {0, 3, 6, 10, 13, 16, 20, 23, 26, 27, 28, 29, 31};
    static final int WHITE = 33;
    // 东东东 with LONELY's other kinds: the drawn 东 makes a concealed 杠
    static final int[] EAST_PUNG = {0, 3, 6, 10, 13, 16, 20, 23, 26, 27, 27, 27, 31};
    static final int EAST = 27;

    @BeforeEach
    void freshVm() {
        // statics outlive the MIDlet restart inside one JVM; a phone starts them from their initial values
        for (int i = 0; i < CardTables.counts.length; i++) {
            CardTables.counts[i] = 0;
        }
        MahjongCanvas.currentMode = 0;
    }

    @Test
    void storyDealWithASpecialCardEndsTheStageAndUnlocksTheNext() {
        toStoryDeal();
        int seat = canvas.stageIndex;
        // the left soft key opens the special cards; 七小对 (row 1) is not in stock yet
        key(6);
        waitFor(71);
        paint();
        keys(2, 6);
        assertEquals(73, canvas.nextState);
        assertEquals("该物品已用完", canvas.messageLines[0]);
        paint();
        key(5);
        assertEquals(71, canvas.nextState);
        // select opens the shop; special cards are its second tab, bought with the stage money
        key(5);
        waitFor(6);
        keys(4, 5, 6);
        assertEquals(5000 - 200, midlet.totalScores[seat][0]);
        assertEquals(1, CardTables.counts[9]);
        paint();
        keys(5, 7);
        waitFor(71);
        keys(2, 6);
        waitFor(4);
        assertEquals(0, CardTables.counts[9]);
        assertFalse(midlet.isUsePai, "only this deal is special");
        assertTrue(pairs(midlet.server.hands[0]) >= 5, "七小对-like hand");
        paint();

        // as seven earlier deals of this stage would have left it
        canvas.dealStep = 7;
        // re-deal the special hand into a sure win, so this hand ends the stage
        arrange(BIG_FOUR, NORTH);
        waitFor(11, 10);
        paint();
        declareHu();
        waitFor(15, 10);
        paint();
        int fans = canvas.fanTotal;
        assertTrue(fans >= 15, "大四喜 混一色 四暗刻 碰碰胡");
        int[] before = midlet.totalScores[seat].clone();
        // select shows the money page, select again pays it
        key(5);
        assertEquals(1, canvas.dialogPage);
        paint();
        key(5);
        assertEquals(before[0] + 300 * fans, midlet.totalScores[seat][0]);
        for (int i = 1; i < 4; i++) {
            assertEquals(before[i] - 100 * fans, midlet.totalScores[seat][i]);
        }
        // the eighth deal ends the stage with the ranking
        waitFor(79);
        assertTrue(canvas.dirty, "first place");
        paint();
        key(5);
        assertEquals(3, canvas.storyLevel);
        assertEquals(0, canvas.dealStep);
        assertEquals(3, unlocked(), "three characters freed for free mode");
        paint();
        key(5);
        waitFor(2);
        paint();
        // the map reads the record store again
        assertEquals(3, canvas.storyLevel);
        assertEquals(3, unlocked());
    }

    @Test
    void freeMatchLeftAndContinuedEndsAfterSixteenHandsWithTheGoalsMet() throws Exception {
        toMainMenu();
        keys(4, 5);
        waitFor(99);
        paint();
        // new game: pick three characters
        keys(2, 5);
        waitFor(80);
        // the story unlocks characters 1, 2 and 3 (their goals: 大四喜, 混一色, 四暗刻); 0 stays locked
        canvas.roleUnlocked[1] = canvas.roleUnlocked[2] = canvas.roleUnlocked[3] = 1;
        key(5);
        assertEquals(73, canvas.nextState);
        assertEquals("您还没有解锁人物", canvas.messageLines[0]);
        paint();
        key(5);
        keys(4, 5, 5);
        assertEquals(73, canvas.nextState);
        assertEquals("您已选择该人物", canvas.messageLines[0]);
        key(5);
        keys(4, 5, 4, 5);
        assertEquals(1, canvas.dialogStep, "three picked");
        paint();
        key(6);
        waitFor(2);
        paint();
        key(5);
        waitFor(8);
        paint();
        assertArrayEquals(new int[]{1, 2, 3}, canvas.opponentRoles);
        // as fifteen earlier hands of this match would have left it
        midlet.numGames = 15;
        key(7);
        waitFor(4);
        arrange(LONELY, WHITE);
        // the goals screen comes before the first discard
        waitFor(81, 10);
        paint();
        key(5);
        waitFor(11);
        waitForTurn();

        // the discards board: up or down on the player's turn, back with any key
        key(1);
        waitFor(17);
        paint();
        key(5);
        waitFor(11);
        key(2);
        waitFor(17);
        key(7);
        waitFor(11);
        assertEquals(14, midlet.server.hands[0].size(), "nothing discarded");
        // the shop (right soft key) spends the free-mode money: 雀神现世 is the last row
        key(7);
        waitFor(6);
        keys(1, 5, 6, 5);
        assertEquals(5000 - 1000, midlet.freeScores[0]);
        assertEquals(1, CardTables.counts[8]);
        paint();
        key(7);
        waitFor(11);
        // the menu (left soft key): continue, settings, help
        key(6);
        waitFor(19);
        paint();
        key(5);
        waitFor(11);
        key(6);
        keys(2, 5);
        waitFor(14);
        paint();
        key(7);
        waitFor(19);
        keys(2, 5);
        waitFor(12);
        paint();
        key(7);
        waitFor(19);
        // back to the main menu: cancel once, then confirm, which saves the match
        keys(2, 5);
        assertEquals(111, canvas.nextState);
        paint();
        key(7);
        assertEquals(19, canvas.nextState);
        keys(5, 6);
        waitFor(1);
        RecordStore free = RecordStore.openRecordStore("free", true);
        assertEquals(1, free.getNumRecords(), "free match saved");
        assertEquals(1, free.getRecord(1)[0], "saved as left mid-match");
        free.closeRecordStore();

        // free mode offers to continue; the continued match is at its sixteenth hand
        key(5);
        waitFor(99);
        keys(2, 5);
        assertEquals(1, canvas.dialogStep, "continue?");
        paint();
        key(5);
        waitFor(8);
        assertArrayEquals(new int[]{1, 2, 3}, canvas.opponentRoles);
        assertEquals(15, midlet.numGames);
        assertEquals(4000, midlet.freeScores[0]);
        key(7);
        waitFor(4);
        arrange(BIG_FOUR, NORTH);
        waitFor(81, 10);
        key(5);
        waitFor(11);
        declareHu();
        waitFor(15, 10);
        // each character whose goal the winning hand meets is marked
        assertArrayEquals(new byte[]{1, 1, 1}, canvas.goalMet);
        paint();
        keys(5, 5);
        assertEquals(16, midlet.numGames);
        assertEquals(4000 + 300 * canvas.fanTotal, midlet.freeScores[0]);
        // the match is over and won: the three characters are cleared
        waitFor(81);
        assertTrue(canvas.dirty);
        for (int c = 1; c <= 3; c++) {
            assertEquals(1, canvas.freeModeCleared[c]);
        }
        paint();
        key(5);
        waitFor(79);
        assertEquals(CardData.winStory.substring(0, 10), canvas.freeModeMessages[0]);
        paint();
        // a new match: cleared characters sit out
        key(6);
        waitFor(80);
        keys(4, 5);
        assertEquals(73, canvas.nextState);
        assertEquals("自由模式未完成", canvas.messageLines[0]);
    }

    @Test
    void itemsBoughtInTheShopWorkOnceEachAndGodOfMahjongWinsTheHand() {
        toStoryDeal();
        int seat = canvas.stageIndex;
        key(7);
        waitFor(4);
        arrange(LONELY, WHITE);
        waitFor(11, 10);
        waitForTurn();
        // '#' opens the items; with none in stock the player is sent to the shop
        key(35);
        waitFor(57);
        paint();
        key(5);
        assertEquals(73, canvas.nextState);
        assertEquals("请去商店购买", canvas.messageLines[1]);
        paint();
        keys(5, 7);
        waitFor(11);
        // the right soft key opens the shop; buy one of every item but 随心所欲 (row 2)
        key(7);
        waitFor(6);
        paint();
        int money = midlet.totalScores[seat][0];
        for (int row = 0; row < 9; row++) {
            if (row != 2) {
                keys(5, 6, 5);
                money -= CardTables.values[row];
                assertEquals(money, midlet.totalScores[seat][0], "row " + row);
                assertEquals(1, CardTables.counts[row], "row " + row);
            }
            key(2);
        }
        // as lost hands would have left it
        midlet.totalScores[seat][0] = 100;
        key(5);
        assertEquals(73, canvas.nextState);
        assertEquals("金钱不足，不能购买", canvas.messageLines[0]);
        paint();
        key(5);
        assertEquals(6, canvas.nextState);
        assertEquals(1, CardTables.counts[0]);
        key(7);
        waitFor(11);

        // 偷天换日: the first hand tile (一万) becomes the kind picked in the grid (二万)
        key(35);
        keys(5, 5);
        waitFor(60);
        keys(4, 5);
        paint();
        key(5);
        waitFor(11);
        assertEquals(1, ((Tile) midlet.server.hands[0].elementAt(0)).kind);
        assertEquals(1, canvas.flags[0]);
        assertEquals(0, CardTables.counts[0]);
        // a second use in the same hand is refused, and 随心所欲 is only for before a deal
        key(35);
        key(5);
        assertEquals(73, canvas.nextState);
        assertEquals("使用一次", canvas.messageLines[1]);
        key(5);
        keys(2, 2, 5);
        assertEquals(73, canvas.nextState);
        assertEquals("该道具只能在开局时", canvas.messageLines[0]);
        key(5);
        assertEquals(57, canvas.nextState);
        // 移花接木: the picked tile becomes a random one
        keys(1, 5, 5);
        waitFor(61);
        paint();
        key(5);
        waitFor(11);
        assertEquals(1, canvas.flags[1]);
        assertEquals(0, CardTables.counts[1]);
        // 火眼金睛: pick a seat, see its tiles, leave
        key(35);
        keys(2, 2, 2, 5, 5);
        waitFor(62);
        key(5);
        assertEquals(1, canvas.flags[3]);
        assertEquals(0, CardTables.counts[3]);
        paint();
        key(5);
        waitFor(11);
        // 顺手牵羊: seat 1, then the own tile, then its tile; the two change places
        Tile mine = (Tile) midlet.server.hands[0].elementAt(0);
        Tile theirs = (Tile) midlet.server.hands[1].elementAt(0);
        int myKind = mine.kind;
        int theirKind = theirs.kind;
        key(35);
        keys(2, 2, 2, 2, 5, 5);
        waitFor(63);
        paint();
        keys(5, 5);
        paint();
        key(5);
        waitFor(11);
        assertEquals(theirKind, mine.kind);
        assertEquals(myKind, theirs.kind);
        assertEquals(1, canvas.flags[4]);
        // 幻境迷魂: the whole hand changes with seat 1's, the drawn tile stays
        Vector seatOne = (Vector) midlet.server.hands[1].clone();
        Tile drawn = (Tile) midlet.server.hands[0].lastElement();
        key(35);
        keys(1, 1, 1, 1, 5, 5);
        waitFor(64);
        paint();
        key(5);
        waitFor(11);
        assertEquals(1, canvas.flags[5]);
        assertEquals(13, midlet.server.hands[1].size());
        assertEquals(seatOne, new Vector(midlet.server.hands[0].subList(0, 13)));
        assertEquals(drawn, midlet.server.hands[0].lastElement());
        // 财大气粗 and 一毛不拔 take effect at the settlement
        key(35);
        keys(1, 1, 1, 5, 5);
        waitFor(11);
        key(35);
        keys(1, 1, 5, 5);
        waitFor(11);
        assertEquals(1, canvas.flags[6]);
        assertEquals(1, canvas.flags[7]);
        // 雀神现世 ends the hand at once as the player's win, paid double by 财大气粗
        key(35);
        keys(1, 5, 5);
        assertEquals(1, canvas.flags[8]);
        waitFor(15, 15);
        assertEquals("雀神降世", canvas.helpLines[0]);
        paint();
        int[] before = midlet.totalScores[seat].clone();
        keys(5, 5);
        assertEquals(before[0] + 2 * 1500, midlet.totalScores[seat][0]);
        assertEquals(before[1] - 500, midlet.totalScores[seat][1]);
        // not the stage's last deal: on to the next one
        waitFor(8);
        assertEquals(1, canvas.dealStep);
    }

    @Test
    void aKongTakenFromTheRingIsFollowedByTheReplacementTileToDiscard() {
        toStoryDeal();
        key(7);
        waitFor(4);
        // the player deals and draws the fourth 东; 白 is the replacement tile
        midlet.dealer = 1;
        arrange(EAST_PUNG, EAST, WHITE);
        waitFor(11, 10);
        waitForTurn();
        // the ring opens on 杠; fire takes it
        key(5);
        waitForTurn(11);
        Tile drawn = (Tile) midlet.server.hands[0].lastElement();
        assertEquals(WHITE, drawn.kind);
        assertTrue(drawn.selected, "the replacement tile is selected");
        paint();
        // left picks the tile before it, fire discards that one
        Tile left = (Tile) midlet.server.hands[0].elementAt(9);
        keys(3, 5);
        assertTrue(midlet.server.table.discards.contains(left));
        assertEquals(10, midlet.server.hands[0].size());
        // the computers play on and the player draws again
        waitForTurn(11);
        assertFalse(loopFailed, "the game loop threw");
    }

    // ---- getting there ----

    /** The story map, then the first stage: the "use a special card?" panel. */
    static void toStoryDeal() {
        toStoryMap();
        assertEquals(2, canvas.storyLevel);
        paint();
        key(5);
        waitFor(8);
        paint();
    }

    /** Presses select until the player has declared 胡 (the first offer under the cursor). */
    static void declareHu() {
        for (int i = 0; i < 60 && !canvas.claimPending; i++) {
            key(5);
        }
        assertTrue(canvas.claimPending, "胡 declared");
    }

    /** Waits until the player has drawn and the engine waits for the discard. */
    static void waitForTurn() {
        waitForTurn(14);
    }

    static void waitForTurn(int size) {
        for (int i = 0; i < 200 && !(GameServer.mode == 1 && midlet.server.hands[0].size() == size); i++) {
            sleep(50);
        }
        assertEquals(size, midlet.server.hands[0].size());
        sleep(100);
    }

    static int pairs(Vector hand) {
        int[] c = GameServer.counts(hand);
        int n = 0;
        for (int k = 0; k < 34; k++) {
            n += c[k] / 2;
        }
        return n;
    }

    static int unlocked() {
        int n = 0;
        for (int i = 0; i < canvas.roleUnlocked.length; i++) {
            n += canvas.roleUnlocked[i];
        }
        return n;
    }

    /**
     * Re-deals the dealt hand before the engine starts: the player gets the 13 given kinds, the next tiles drawn are
     * the given kinds, and the computers hold only suited tiles of other kinds, so a drawn honour is their discard.
     * Tiles are rewritten in place, so the lists keep their sizes while the deal is drawn.
     */
    static void arrange(int[] hand, int... draws) {
        GameServer s = midlet.server;
        boolean[] takenId = new boolean[137];
        boolean[] usedKind = new boolean[34];
        int[] own = new int[hand.length];
        for (int i = 0; i < hand.length; i++) {
            own[i] = freeId(takenId, hand[i]);
            usedKind[hand[i]] = true;
        }
        int[] top = new int[draws.length];
        for (int i = 0; i < draws.length; i++) {
            top[i] = freeId(takenId, draws[i]);
            usedKind[draws[i]] = true;
        }
        int[][] others = new int[4][13];
        int seat = 1;
        int[] filled = new int[4];
        for (int id = 1; id <= 136 && filled[3] < 13; id++) {
            int kind = (id - 1) / 4;
            if (!takenId[id] && kind < 27 && !usedKind[kind]) {
                takenId[id] = true;
                others[seat][filled[seat]++] = id;
                seat = seat % 3 + 1;
            }
        }
        int[] wall = new int[s.wall.size()];
        int w = 0;
        for (int id = 1; id <= 136; id++) {
            if (!takenId[id]) {
                wall[w++] = id;
            }
        }
        // the last tile of the wall is drawn first
        for (int i = top.length - 1; i >= 0; i--) {
            wall[w++] = top[i];
        }
        assertEquals(wall.length, w);
        for (int i = 0; i < 13; i++) {
            rewrite((Tile) s.hands[0].elementAt(i), own[i]);
            for (int k = 1; k < 4; k++) {
                rewrite((Tile) s.hands[k].elementAt(i), others[k][i]);
            }
        }
        for (int i = 0; i < wall.length; i++) {
            rewrite((Tile) s.wall.elementAt(i), wall[i]);
        }
    }

    static int freeId(boolean[] takenId, int kind) {
        for (int id = kind * 4 + 1; id <= kind * 4 + 4; id++) {
            if (!takenId[id]) {
                takenId[id] = true;
                return id;
            }
        }
        throw new IllegalArgumentException("no tile of kind " + kind + " left");
    }

    static void rewrite(Tile t, int id) {
        Tile n = new Tile(id);
        t.id = n.id;
        t.kind = n.kind;
        t.suit = n.suit;
        t.rank = n.rank;
        t.selected = false;
    }
}
