/*
 * These tests check the mahjong rules engine through GameServer's static helpers and one instance
 * method. isWin tests winning shapes on the concealed tiles. patterns returns a boolean array
 * indexed by hand type, so each test picks its index. offerDiscard tests claims on a discard, with
 * a recording listener that captures the table calls it makes. Further tests cover eatRows, score
 * settlement with item flags, the computer's discard choice and dealing from special-card
 * templates. Hands are built from kind numbers by tiles(), and server() replaces seat 0's hand so
 * each claim test starts from a known hand.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class RulesTest {
    // 牌面：0-8 万，9-17 条，18-26 筒，27-30 东南西北，31-33 中发白
    static TileList tiles(int... kinds) {
        // Each kind k becomes a new Tile with id k*4+1, so a repeated kind gives separate objects
        // that share one id. Tests that need another copy of a kind build Tile(k*4+2) to
        // Tile(k*4+4) directly. For example, the kind-4 discard below uses id 20, not 17.
        TileList list = new TileList();
        for (int k : kinds) {
            list.addElement(new Tile(k * 4 + 1));
        }
        return list;
    }

    static boolean[] patterns(TileList hand) {
        // The empty Vector means no melds. As selfDrawnPattern and dealerRunPattern show, the
        // third argument sets index 7 (self-drawn) and the fourth sets index 10 (dealer run), so
        // both are false here.
        return GameServer.patterns(hand, new Vector(), false, false);
    }

    /** 记下引擎对画布的调用 */
    static class Recorder implements TableListener {
        /**
         * log keeps, in call order, only the three listener calls these tests inspect: "flagN "
         * for setActionFlag, "gung " for setGungCards and "eat " for setEatOptions. rows and gung
         * keep the last arguments of the last two.
         */
        StringBuffer log = new StringBuffer();
        Tile[][] rows;
        Vector gung;

        public void startRound(GameTable game) {}
        public void setupRound(int round, boolean canDiscard, Vector[] groups, Vector queue, int[] path) {}
        public void setHandCard(int index, Tile tile) {}
        public void setGungCards(Vector newCards) {
            log.append("gung ");
            gung = newCards;
        }
        public void selectLastTile() {}
        public void setActionFlag(int index) {
            log.append("flag").append(index).append(' ');
        }
        public void setEatOptions(Tile[][] action) {
            log.append("eat ");
            rows = action;
        }
        public void setClaimState(int who, int state) {}
        public void resetRoundFlags() {}
        public void sleepSecond() {}
        public void setCurrentSound(SoundPlayer sound) {}
    }

    static GameServer server(TileList hand, Recorder rec) {
        // Seat 0's hand is emptied and refilled, so it holds exactly the test's tiles whatever the
        // constructor put there.
        GameServer s = new GameServer(null);
        s.hands[0].removeAllElements();
        s.hands[0].addAll(hand);
        // The listener is set after construction, so the log only sees calls made later by
        // offerDiscard.
        s.listener = rec;
        return s;
    }

    @Test
    void fourSetsAndPairWins() {
        // The hand splits as runs 0-1-2 and 2-3-4, pungs of 12 and 27, and the pair 33.
        assertTrue(GameServer.isWin(tiles(0, 1, 2, 2, 3, 4, 12, 12, 12, 27, 27, 27, 33, 33)));
    }

    @Test
    void sevenPairsWins() {
        assertTrue(GameServer.isWin(tiles(0, 0, 4, 4, 10, 10, 15, 15, 20, 20, 29, 29, 31, 31)));
    }

    @Test
    void thirteenOrphansWins() {
        // Kind 0 appears twice, which gives the one pair that thirteen orphans needs next to the
        // twelve other terminals and honours.
        assertTrue(GameServer.isWin(tiles(0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 0)));
    }

    @Test
    void brokenHandDoesNotWin() {
        // Sorted, kinds 0,1,2,3,3,4 cannot split into two runs.
        assertFalse(GameServer.isWin(tiles(0, 1, 3, 2, 3, 4, 12, 12, 12, 27, 27, 27, 33, 33)));
        // 顺子不能跨花色
        assertFalse(GameServer.isWin(tiles(7, 8, 9, 2, 3, 4, 12, 12, 12, 27, 27, 27, 33, 33)));
    }

    @Test
    void winWithMeldsUsesOnlyConcealedTiles() {
        // With melds out of the hand, isWin gets fewer than 14 tiles. One run plus a pair wins,
        // but the 4-tile hand leaves 33 alone.
        assertTrue(GameServer.isWin(tiles(3, 4, 5, 33, 33)));
        assertFalse(GameServer.isWin(tiles(3, 4, 5, 33)));
    }

    @Test
    void thirteenOrphansPattern() {
        assertTrue(patterns(tiles(0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 33))[0]);
    }

    @Test
    void bigFourWindsPattern() {
        // Pungs of all four winds (27-30) plus the pair 4.
        assertTrue(patterns(tiles(27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30, 4, 4))[1]);
    }

    @Test
    void halfFlushPattern() {
        // Only 万 (0-8) plus honours: half flush at index 2. Full flush, index 8, stays false
        // because of the honours.
        boolean[] p = patterns(tiles(0, 0, 0, 1, 2, 3, 4, 5, 6, 27, 27, 27, 33, 33));
        assertTrue(p[2]);
        assertFalse(p[8]);
    }

    @Test
    void fourConcealedPungsPattern() {
        // All four pungs are concealed, so index 3 holds and index 11 (all pungs) holds with it.
        boolean[] p = patterns(tiles(0, 0, 0, 13, 13, 13, 24, 24, 24, 27, 27, 27, 31, 31));
        assertTrue(p[3]);
        assertTrue(p[11]);
    }

    @Test
    void sevenPairsPattern() {
        assertTrue(patterns(tiles(0, 0, 4, 4, 10, 10, 15, 15, 20, 20, 29, 29, 31, 31))[4]);
    }

    @Test
    void pureStraightPattern() {
        // Kinds 9-17 are 1-9 of 条, which forms the straight inside the concealed hand.
        assertTrue(patterns(tiles(9, 10, 11, 12, 13, 14, 15, 16, 17, 1, 2, 3, 22, 22))[5]);
        // 123 已经吃出去放在副露里
        Vector melds = new Vector();
        melds.addElement(tiles(9, 10, 11));
        // Here the straight is completed by a run that sits in the melds, so patterns has to look
        // at the melds as well as the hand.
        assertTrue(GameServer.patterns(tiles(12, 13, 14, 15, 16, 17, 1, 2, 3, 22, 22), melds, false, false)[5]);
    }

    @Test
    void bigThreeDragonsPattern() {
        assertTrue(patterns(tiles(31, 31, 31, 32, 32, 32, 33, 33, 33, 0, 1, 2, 17, 17))[6]);
    }

    @Test
    void selfDrawnPattern() {
        TileList hand = tiles(0, 1, 2, 2, 3, 4, 12, 12, 12, 27, 27, 27, 33, 33);
        // The same hand gets index 7 only when the self-drawn argument is true.
        assertTrue(GameServer.patterns(hand, new Vector(), true, false)[7]);
        assertFalse(patterns(hand)[7]);
    }

    @Test
    void fullFlushPattern() {
        // Every tile is 万 with no honours: full flush at index 8, and half flush, index 2, is
        // false.
        boolean[] p = patterns(tiles(0, 0, 0, 1, 2, 3, 4, 4, 5, 6, 7, 8, 8, 8));
        assertTrue(p[8]);
        assertFalse(p[2]);
    }

    @Test
    void plainWinOnlyWhenNothingElse() {
        // Three runs, one pung and a pair with nothing special: index 9 is the only true entry
        // among 0-11.
        boolean[] p = patterns(tiles(0, 1, 2, 2, 3, 4, 12, 12, 12, 20, 21, 22, 33, 33));
        for (int i = 0; i < 12; i++) {
            assertEquals(i == 9, p[i], "pattern " + i);
        }
        // When self-drawn sets index 7, the plain-win index 9 is cleared.
        assertFalse(GameServer.patterns(tiles(0, 1, 2, 2, 3, 4, 12, 12, 12, 20, 21, 22, 33, 33), new Vector(), true, false)[9]);
    }

    @Test
    void dealerRunPattern() {
        assertTrue(GameServer.patterns(tiles(0, 1, 2, 2, 3, 4, 12, 12, 12, 27, 27, 27, 33, 33), new Vector(), false, true)[10]);
    }

    @Test
    void allPungsWithMeldsIsNotConcealed() {
        Vector melds = new Vector();
        melds.addElement(tiles(5, 5, 5));
        // The pung meld and the concealed pungs give all pungs at index 11. Index 3 is false
        // because one pung is a meld.
        boolean[] p = GameServer.patterns(tiles(9, 9, 9, 26, 26, 26, 27, 27, 27, 31, 31), melds, false, false);
        assertTrue(p[11]);
        assertFalse(p[3]);
        // 副露里有顺子就不是碰碰胡
        melds.setElementAt(tiles(5, 6, 7), 0);
        // Replacing the meld with a run removes index 11 as well.
        assertFalse(GameServer.patterns(tiles(9, 9, 9, 26, 26, 26, 27, 27, 27, 31, 31), melds, false, false)[11]);
    }

    @Test
    void discardOfferedForHuPongAndGungInOrder() {
        Recorder rec = new Recorder();
        // 手里三张 5 万：能碰能杠；上家 1 打的不能吃
        GameServer s = server(tiles(4, 4, 4, 0, 1, 2, 12, 12, 12, 27, 27, 27, 33), rec);
        // This is the fourth copy (id 4*4+4) of kind 4, which seat 0 already holds three times.
        Tile t = new Tile(4 * 4 + 4);
        assertTrue(s.offerDiscard(1, t, true, true));
        // The claim order is one action flag, then the gung list. Pong is not listed separately.
        assertEquals("flag2 gung ", rec.log.toString());
        assertEquals(1, rec.gung.size());
        // The gung option offered is the discarded tile object itself.
        assertSame(t, rec.gung.elementAt(0));

        rec.log.setLength(0);
        // 单吊白板：能胡
        assertTrue(s.offerDiscard(2, new Tile(33 * 4 + 2), true, true));
        assertEquals("flag0 ", rec.log.toString());
    }

    @Test
    void pongAndGungWithheldWhenAnotherSeatWins() {
        Recorder rec = new Recorder();
        GameServer s = server(tiles(4, 4, 4, 0, 1, 2, 12, 13, 14, 27, 27, 28, 33), rec);
        // Seat 0 holds three of kind 4 here too. With both trailing flags false, offerDiscard
        // returns false and makes no listener call.
        assertFalse(s.offerDiscard(1, new Tile(4 * 4 + 4), false, false));
        assertEquals("", rec.log.toString());
    }

    @Test
    void eatOnlyFromSeatThree() {
        Recorder rec = new Recorder();
        TileList hand = tiles(2, 3, 5, 6, 12, 12, 20, 21, 27, 27, 29, 31, 33);
        GameServer s = server(hand, rec);
        // Kind 4 (5万) against hand tiles of kinds 2, 3, 5 and 6.
        Tile t = new Tile(4 * 4 + 2);
        assertFalse(s.offerDiscard(1, t, true, true));
        // Seats 1 and 2 get no eat option and no listener call. Only seat 3's discard can be
        // eaten.
        assertFalse(s.offerDiscard(2, t, true, true));
        assertEquals("", rec.log.toString());

        assertTrue(s.offerDiscard(3, t, true, true));
        assertEquals("eat ", rec.log.toString());
        // 5 万可以吃 567、456、345；[1][2] 是手里的那两张
        for (int i = 0; i < 3; i++) {
            // Column 0 of every row is the discard.
            assertSame(t, rec.rows[i][0]);
            assertTrue(hand.contains(rec.rows[i][1]) && hand.contains(rec.rows[i][2]));
        }
        // Rows run with the discard lowest, then middle, then highest. Row 0 uses kinds 5,6
        // (4-5-6), row 1 uses 3,5 (3-4-5), and row 2 uses 2,3 (2-3-4).
        assertEquals(5, rec.rows[0][1].kind);
        assertEquals(6, rec.rows[0][2].kind);
        assertEquals(3, rec.rows[1][1].kind);
        assertEquals(5, rec.rows[1][2].kind);
        assertEquals(2, rec.rows[2][1].kind);
        assertEquals(3, rec.rows[2][2].kind);

        // 别家能碰时不能吃
        rec.log.setLength(0);
        // With the fourth argument false, seat 3's eat is refused even though rows exist.
        assertFalse(s.offerDiscard(3, t, true, false));
    }

    @Test
    void honoursAndEdgesLimitEatRows() {
        // Honours never form runs, so a kind-30 discard next to 27-29 gives null.
        assertNull(GameServer.eatRows(tiles(27, 28, 29), new Tile(30 * 4 + 1)));
        // Tile(1) is kind 0, which can only be the lowest tile of a run. Row 0 uses kinds 1 and 2;
        // the other slots are null, and the 条 tiles 9 and 10 don't join.
        Tile[][] rows = GameServer.eatRows(tiles(1, 2, 9, 10), new Tile(1));
        assertEquals(1, rows[0][1].kind);
        assertNull(rows[1]);
        assertNull(rows[2]);
    }

    @Test
    void settlementUsesOneStake() {
        byte[] flags = new byte[9];
        // With all flags zero, each point scales by 100: 15 becomes 1500 and -5 becomes -500.
        assertArrayEquals(new int[]{1500, -500, -500, -500}, GameServer.settle(new int[]{15, -5, -5, -5}, flags));
    }

    @Test
    void richItemDoublesHumanGainOnly() {
        byte[] flags = new byte[9];
        // Item flag 6 doubles only seat 0's gain, so 1500 becomes 3000. When seat 1 wins, every
        // amount is unchanged.
        flags[6] = 1;
        assertArrayEquals(new int[]{3000, -500, -500, -500}, GameServer.settle(new int[]{15, -5, -5, -5}, flags));
        assertArrayEquals(new int[]{-500, 1500, -500, -500}, GameServer.settle(new int[]{-5, 15, -5, -5}, flags));
    }

    @Test
    void stingyItemHalvesHumanLossOnly() {
        byte[] flags = new byte[9];
        // Item flag 7 halves only seat 0's loss, so -500 becomes -250. Its gain of 1500 is
        // untouched.
        flags[7] = 1;
        assertArrayEquals(new int[]{-250, -500, 1500, -500}, GameServer.settle(new int[]{-5, -5, 15, -5}, flags));
        assertArrayEquals(new int[]{1500, -500, -500, -500}, GameServer.settle(new int[]{15, -5, -5, -5}, flags));
    }

    @Test
    void computerDiscardsLoneHonourThenLoneTerminal() {
        TileList hand = tiles(0, 3, 4, 5, 12, 12, 20, 21, 22, 27, 28, 28, 31, 31);
        // 27 is the only honour with no pair. The honours 28 and 31 are pairs.
        assertEquals(27, GameServer.chooseDiscard(hand).kind);
        hand = tiles(0, 3, 4, 5, 12, 12, 20, 21, 22, 28, 28, 31, 31, 6);
        // With no lone honour left, the lone terminal 0 is chosen ahead of 6, which touches the
        // run 3-4-5.
        assertEquals(0, GameServer.chooseDiscard(hand).kind);
    }

    @Test
    void specialTemplatesAreTheirPatterns() {
        // 特殊牌 1..7 对应的 handTypeNames 序号
        int[] pattern = {4, 1, 6, 3, 8, 0, 5};
        for (int k = 1; k <= 7; k++) {
            TileList hand = tiles(GameServer.template(k));
            assertTrue(GameServer.isWin(hand), "card " + k);
            assertTrue(patterns(hand)[pattern[k - 1]], "card " + k);
        }
    }

    @Test
    void specialDealIsCloseToTheTemplateAndFromTheWall() {
        GameServer s = new GameServer(null);
        // deal(2) uses special card 2, which the test above ties to pattern 1, so at least 10 of
        // seat 0's 13 tiles must be winds.
        s.deal(2);
        int winds = 0;
        for (int i = 0; i < 13; i++) {
            int k = ((Tile) s.hands[0].elementAt(i)).kind;
            if (k >= 27 && k <= 30) {
                winds++;
            }
        }
        assertEquals(13, s.hands[0].size());
        assertTrue(winds >= 10, "winds " + winds);

        // Ids run up to 136, so the array has 137 slots. Every wall id is marked, then each hand
        // id is asserted unseen, so no tile is both in a hand and on the wall or in two hands.
        boolean[] seen = new boolean[137];
        int n = s.wall.size();
        for (int i = 0; i < s.wall.size(); i++) {
            seen[((Tile) s.wall.elementAt(i)).id] = true;
        }
        for (int h = 0; h < 4; h++) {
            assertEquals(13, s.hands[h].size());
            for (int i = 0; i < 13; i++) {
                int id = ((Tile) s.hands[h].elementAt(i)).id;
                assertFalse(seen[id]);
                seen[id] = true;
                n++;
            }
        }
        // n starts at the wall size and adds 52 hand tiles, so the total must be all 136 tiles.
        assertEquals(136, n);
    }
}
