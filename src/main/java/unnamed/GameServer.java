/*
 * Runs one hand of mahjong on a worker thread. deal() shuffles the wall and fills four hands;
 * newGame() replaces the previous hand and tells the canvas; reset() then starts run(), which
 * loops draw, discard and claims seat by seat. The canvas thread answers through the table*
 * methods, which store the answer under this object's lock and call notifyAll(); the worker blocks
 * in waitAnswer(). It calls check() at each draw and discard, so a replaced thread or a win passed
 * from the canvas ends the hand there. Every ending goes through finish(), which moves the dealer
 * and throws Stop back to run().
 */
package unnamed;

import com.mobai.client.MahjongMidlet;

import java.util.Random;
import java.util.Vector;

/**
 * 麻将规则引擎：发牌，在自己的线程上按座位轮流摸打，向玩家提供吃碰杠胡，电脑出牌并胡杠碰，最后结算。
 * 座位 0 是玩家，1 左家，2 对家，3 右家；回调画布时座位加 1。
 */
public class GameServer implements Runnable {
    /** 1：玩家摸牌后到出牌前；其余时候 0 */
    public static int mode;
    /** 每番的底注 */
    static final int STAKE = 100;
    /** handTypeNames 各牌型的番数 */
    static final int[] FANS = {8, 6, 2, 5, 3, 3, 5, 1, 4, 1, 2, 2};
    /** 十三幺用到的 13 种牌面 */
    static final int[] ORPHANS = {0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33};
    // 画布的回答，与画布的操作序号一致：0 胡，1 杠，2 碰，3 吃，4 过；5 出牌
    static final int NONE = -1;
    /**
     * These values come back from waitAnswer(); HU, GUNG, PONG and EAT also serve as the claim
     * codes passed to setClaimState and setActionFlag.
     */
    static final int HU = 0;
    static final int GUNG = 1;
    static final int PONG = 2;
    static final int EAT = 3;
    static final int PASS = 4;
    static final int DISCARD = 5;
    /**
     * Shared by the shuffle, the special-tile templates and the random special choice in
     * newGame().
     */
    static Random random = new Random();

    /** 四家的暗牌，hands[0] 就是 table.hand */
    public TileList[] hands = new TileList[4];
    /** 本局庄家摸牌的轮数 */
    public int roundCount;
    /** 最近摸到或打出的牌 */
    public Tile currentCard;
    /**
     * The current hand's table; each deal() replaces it and points hands[0] at its hand.
     */
    GameTable table;
    /**
     * Undrawn tiles; drawTo takes from the end, so the last element is the next draw.
     */
    Vector wall;
    /**
     * Null until newGame() has run, and turns call it throughout, so play must not start before
     * that.
     */
    TableListener listener;
    private MahjongMidlet midlet;
    /** 正在打本局的线程；换局时置空，旧线程随即退出 */
    private Thread thread;
    /**
     * started lets reset() create only one thread per deal. over, set in finish(), makes answer()
     * and serverHuMJGame() ignore input once the hand has ended. Both are read and written under
     * this object's lock.
     */
    private boolean started;
    private boolean over;
    /** 下一家先做什么：0 摸牌，1 杠后补牌，2 吃碰后直接出牌 */
    private int how;
    /** 最近一次给玩家的杠牌（画布会清空它交给 setGungCards 的那个 Vector） */
    private Vector gungOffer = new Vector();
    /**
     * Written by answer() on the canvas thread and consumed by waitAnswer() on the engine thread,
     * both under this object's lock; NONE means no answer is pending.
     */
    private int answer = NONE;
    private Tile answerTile;
    private Tile[] answerRow;
    /**
     * 1-based index into gungOffer, used for GUNG answers.
     */
    private int answerIndex;
    // 雀神现世：画布线程交来的胜局，等引擎线程处理
    private TileList godFans;
    private int[] godPoints;
    private boolean godLock;
    private int godSeat;

    /** 结束本局（胜、流局或换局）时抛出，退回 run() */
    static class Stop extends RuntimeException {
    }

    public GameServer(MahjongMidlet midlet) {
        this.midlet = midlet;
        // Deals at once so the hands are filled before the canvas exists; the hand is not played
        // until newGame() sets the listener and reset() starts a thread.
        deal(0);
    }

    /**
     * 新开一局：停掉旧局，清道具标记，洗牌发牌，通知画布。开始打牌要等 reset()/connect()。
     */
    public void newGame() {
        synchronized (this) {
            // Clearing thread makes the old engine thread fail the thread test in waitAnswer() and
            // check(), and notifyAll() wakes it if it waits. It then throws Stop and exits.
            thread = null;
            notifyAll();
        }
        MahjongCanvas canvas = midlet.canvas;
        for (int i = 0; i < canvas.flags.length; i++) {
            canvas.flags[i] = 0;
        }
        // The chosen special layout is used at most once: 0 means one of 1..7 picked at random,
        // and isUsePai is cleared so the next newGame() deals normally.
        int special = 0;
        if (midlet.isUsePai) {
            special = midlet.whichCardsUse;
            if (special == 0) {
                special = 1 + random.nextInt(7);
            }
            midlet.isUsePai = false;
        }
        deal(special);
        CardMatcher.matchedIds.removeAllElements();
        roundCount = 0;
        listener = canvas;
        listener.resetRoundFlags();
        listener.startRound(table);
    }

    /**
     * 洗 136 张牌，每家 13 张。special 1..7 时玩家拿到接近该特殊牌型的牌：模板去掉一张，再换一张为随机牌。
     */
    void deal(int special) {
        // Resets the per-hand state under the lock, so no answer or pending canvas-thread win from
        // the previous hand carries over.
        synchronized (this) {
            started = false;
            over = false;
            answer = NONE;
            godFans = null;
        }
        mode = 0;
        table = new GameTable();
        hands[0] = table.hand;
        for (int i = 1; i < 4; i++) {
            hands[i] = new TileList();
        }
        wall = new Vector();
        // Creates tiles for ids 1..136, then shuffles them with a Fisher-Yates pass: each position
        // i, from the end down, swaps with a random j in 0..i.
        for (int id = 1; id <= 136; id++) {
            wall.addElement(new Tile(id));
        }
        for (int i = wall.size() - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            Object o = wall.elementAt(i);
            wall.setElementAt(wall.elementAt(j), i);
            wall.setElementAt(o, j);
        }
        if (special > 0) {
            int[] faces = template(special);
            // drop and swap are always two different template positions, because swap is drop plus
            // 1..13 modulo 14; e.g. drop 13 with an offset of 1 gives swap 0. Both faces are
            // skipped, so the player gets 12 template tiles and the fill loop below adds one
            // random tile to reach 13.
            int drop = random.nextInt(14);
            int swap = (drop + 1 + random.nextInt(13)) % 14;
            for (int i = 0; i < 14; i++) {
                if (i != drop && i != swap) {
                    // findKind takes the first tile of that face from the shuffled wall, so the
                    // hand gets real tiles that can no longer be drawn.
                    Tile t = findKind(wall, faces[i]);
                    wall.removeElement(t);
                    hands[0].addElement(t);
                }
            }
        }
        // Every hand, the player's included, is filled from the end of the wall until it holds 13
        // tiles, then sorted by face.
        for (int s = 0; s < 4; s++) {
            while (hands[s].size() < 13) {
                hands[s].addElement(wall.lastElement());
                wall.removeElementAt(wall.size() - 1);
            }
            sort(hands[s]);
        }
    }

    /** 特殊牌 1..7 的 14 张胡牌模板（牌面），数牌的花色随机 */
    static int[] template(int special) {
        // s is the first face of a random suit (0, 9 or 18) and t the first face of the next suit,
        // with 18 wrapping to 0, so the 四暗刻 template spans two suits.
        int s = random.nextInt(3) * 9;
        int t = (s + 9) % 27;
        switch (special) {
            case 1: // 七小对
                return new int[]{s + 1, s + 1, s + 3, s + 3, s + 5, s + 5, s + 7, s + 7, 27, 27, 28, 28, 32, 32};
            case 2: // 大四喜
                return new int[]{27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30, s + 4, s + 4};
            case 3: // 大三元
                return new int[]{31, 31, 31, 32, 32, 32, 33, 33, 33, s, s + 1, s + 2, s + 8, s + 8};
            case 4: // 四暗刻
                return new int[]{s, s, s, s + 4, s + 4, s + 4, t + 2, t + 2, t + 2, 27, 27, 27, 31, 31};
            case 5: // 清一色
                return new int[]{s, s, s, s + 1, s + 2, s + 3, s + 4, s + 4, s + 5, s + 6, s + 7, s + 8, s + 8, s + 8};
            case 6: // 十三幺
                return new int[]{0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 31};
            default: // 一条龙
                return new int[]{s, s + 1, s + 2, s + 3, s + 4, s + 5, s + 6, s + 7, s + 8, 27, 27, 27, 31, 31};
        }
    }

    /** 开始打 newGame() 发好的这一局（每局只开始一次） */
    public synchronized void reset() {
        // A second call, or connect(), for the same deal does nothing; deal() clears started
        // again.
        if (!started) {
            started = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public void connect() {
        reset();
    }

    public void run() {
        try {
            // Play starts with the dealer, which the midlet stores 1-based; seats here are
            // 0-based.
            int seat = midlet.dealer - 1;
            how = 0;
            while (true) {
                // A round is counted only when the dealer's seat takes a normal draw, not after a
                // claim or a kong replacement.
                if (how == 0 && seat == midlet.dealer - 1) {
                    roundCount++;
                }
                // The loop never ends by itself: a win, an empty wall, a new hand or a
                // canvas-thread win throws Stop from inside these calls.
                Tile t = seat == 0 ? humanTurn(how) : aiTurn(seat, how);
                discard(seat, t);
                seat = claims(seat, t);
            }
        } catch (Stop e) {
        }
    }

    /** 玩家的回合：摸牌（或杠后补牌），提供暗杠、加杠、自摸，等玩家出牌 */
    private Tile humanTurn(int how) {
        // mode stays 1 while the player holds the drawn tile and drops to 0 when the discard
        // arrives or the hand ends. how 2 means the player has just claimed and discards without
        // drawing.
        mode = 1;
        if (how == 0) {
            drawTo(0);
            listener.selectLastTile();
            ownOffers();
        } else if (how == 1) {
            kongDraw();
        }
        while (true) {
            int a = waitAnswer();
            if (a == DISCARD) {
                mode = 0;
                return answerTile;
            }
            // On this thread endWin() goes through serverHuMJGame() to finish(), which throws
            // Stop, so a HU answer never returns here.
            if (a == HU) {
                endWin(0, null);
            }
            if (a == GUNG) {
                // answerIndex is 1-based into the tiles last offered by offerGung(). Any other
                // answer, such as PASS, leaves the player holding the tiles, and the loop waits
                // again.
                kong(0, (Tile) gungOffer.elementAt(answerIndex - 1));
                kongDraw();
            }
            // 过：继续等玩家出牌
        }
    }

    /** 玩家杠后补一张牌，再看能否杠、自摸；先等画布处理完杠（它会清掉选中的牌） */
    private void kongDraw() {
        // The pause comes first so the canvas can finish the kong before the replacement arrives;
        // the replacement is then checked for another kong or a self-drawn win.
        listener.sleepSecond();
        drawTo(0);
        listener.setClaimState(1, 1);
        ownOffers();
        listener.selectLastTile();
    }

    private void ownOffers() {
        // Only offers kongs and the self-drawn win to the canvas; the player's next answer chooses
        // among them.
        Vector v = ownKongs(0);
        if (v.size() > 0) {
            offerGung(v);
        }
        if (isWin(hands[0])) {
            listener.setActionFlag(0);
        }
    }

    private void offerGung(Vector v) {
        // Keeps its own copy, because the canvas empties the Vector it is given and tableDoGung()
        // later indexes this copy.
        gungOffer = new Vector();
        for (int i = 0; i < v.size(); i++) {
            gungOffer.addElement(v.elementAt(i));
        }
        listener.setGungCards(v);
    }

    /** 电脑的回合：摸牌，能自摸就胡，能杠就杠，最后选一张打出 */
    private Tile aiTurn(int s, int how) {
        // how 2 means the seat has just claimed a pung and discards without drawing; how 0 and 1
        // both draw.
        if (how != 2) {
            drawTo(s);
            while (true) {
                // The computer always takes a self-drawn win and always declares the first kong it
                // finds, drawing a replacement each time, until neither applies.
                if (isWin(hands[s])) {
                    listener.setClaimState(s + 1, 0);
                    endWin(s, null);
                }
                Vector v = ownKongs(s);
                if (v.size() == 0) {
                    break;
                }
                kong(s, (Tile) v.elementAt(0));
                listener.setClaimState(s + 1, 1);
                listener.sleepSecond();
                drawTo(s);
            }
        }
        return chooseDiscard(hands[s]);
    }

    /** 从牌墙摸一张给 s；牌墙空了就流局 */
    private Tile drawTo(int s) {
        // check() runs before every draw, so a replaced or already-ended hand stops here.
        check();
        // An empty wall ends the hand as a draw, with winner 0, no hand types and zero money;
        // finish() throws Stop, so the lines below are not reached.
        if (wall.size() == 0) {
            CardMatcher.matchedIds.removeAllElements();
            finish(0, false, new Vector(), new int[4]);
        }
        Tile t = (Tile) wall.lastElement();
        wall.removeElementAt(wall.size() - 1);
        hands[s].addElement(t);
        // Draws and discards both go into history, in play order.
        table.history.addElement(t);
        currentCard = t;
        return t;
    }

    private void discard(int s, Tile t) {
        hands[s].removeElement(t);
        // The hand is re-sorted after the removal so it stays in face order. Computer discards are
        // followed by a pause; the player's discards are not.
        t.selected = false;
        sort(hands[s]);
        table.discards.addElement(t);
        table.history.addElement(t);
        currentCard = t;
        listener.setHandCard(s + 1, t);
        listener.setCurrentSound(midlet.canvas.cardSounds[t.kind]);
        if (s != 0) {
            listener.sleepSecond();
        }
        // Checked after the pause, so a new hand or a canvas-thread win that arrived during it
        // takes effect before any claims.
        check();
    }

    /**
     * d 打出 t 之后：先问玩家（电脑能胡时玩家不能碰杠，电脑能胡碰时玩家不能吃），玩家过了再轮到电脑胡、杠、碰。
     * 返回下一个出牌的座位，how 记下它先做什么。
     */
    private int claims(int d, Tile t) {
        // Scans the other seats in turn order after d, skipping seat 0, and keeps the first that
        // can win with t and the first holding two of its face. E.g. with d = 1 the order is 2, 3,
        // and 0 is skipped.
        int aiHu = -1;
        int aiPong = -1;
        for (int k = 1; k < 4; k++) {
            int s = (d + k) % 4;
            if (s == 0) {
                continue;
            }
            if (aiHu < 0 && isWinWith(hands[s], t)) {
                aiHu = s;
            }
            if (aiPong < 0 && count(hands[s], t.kind) >= 2) {
                aiPong = s;
            }
        }
        // The player is asked only about discards from computer seats. A win with t is always
        // offered; pung and kong only when no computer can win; eat only when no computer can win
        // or pung. So the player's win beats a computer win, and a PASS falls through to the
        // computer claims below.
        if (d != 0 && offerDiscard(d, t, aiHu < 0, aiHu < 0 && aiPong < 0)) {
            int a = waitAnswer();
            if (a == HU) {
                endWin(0, t);
            }
            if (a == GUNG || a == PONG || a == EAT) {
                // The claimed tile leaves the discard pile. For EAT, answerRow[0] is t itself and
                // [1], [2] come from the player's hand; for PONG or GUNG, two or three more tiles
                // of t's face move into the meld.
                table.discards.removeElement(t);
                Vector meld = new Vector();
                meld.addElement(t);
                if (a == EAT) {
                    for (int i = 1; i < 3; i++) {
                        hands[0].removeElement(answerRow[i]);
                        answerRow[i].selected = false;
                        meld.addElement(answerRow[i]);
                    }
                } else {
                    moveTiles(hands[0], t.kind, a == GUNG ? 3 : 2, meld);
                }
                // Melds are sorted so that findPong() and hasChow() can rely on their first two
                // tiles.
                sort(meld);
                table.melds[0].addElement(meld);
                sort(hands[0]);
                // After a claimed kong the player draws a replacement (how 1). After a pung or eat
                // the player must discard at once (how 2), which is why mode is set to 1 here.
                if (a == GUNG) {
                    how = 1;
                    return 0;
                }
                mode = 1;
                listener.setClaimState(1, a);
                listener.selectLastTile();
                how = 2;
                return 0;
            }
        }
        // Seat 0 is never stored, so a positive value means a computer seat claimed; a computer
        // win is taken before any computer pung.
        if (aiHu > 0) {
            listener.setHandCard(d + 1, null);
            listener.setClaimState(aiHu + 1, 0);
            endWin(aiHu, t);
        }
        if (aiPong > 0) {
            // A computer holding three of the face declares a kong instead of a pung and then
            // draws a replacement; holding two, it pungs and discards next without drawing.
            boolean gung = count(hands[aiPong], t.kind) >= 3;
            table.discards.removeElement(t);
            Vector meld = new Vector();
            meld.addElement(t);
            moveTiles(hands[aiPong], t.kind, gung ? 3 : 2, meld);
            table.melds[aiPong].addElement(meld);
            listener.setHandCard(d + 1, null);
            listener.setClaimState(aiPong + 1, gung ? 1 : 2);
            listener.sleepSecond();
            check();
            how = gung ? 1 : 2;
            return aiPong;
        }
        // With no claim, the next seat in order draws normally.
        how = 0;
        return (d + 1) % 4;
    }

    /**
     * 把 d 打出的 t 提供给玩家，按 吃、碰、杠、胡 的顺序通知画布（吃只对上家 3）。返回是否有可选的操作。
     */
    boolean offerDiscard(int d, Tile t, boolean canClaim, boolean canEat) {
        TileList hand = hands[0];
        // n counts the player's tiles of t's face; when canClaim is false it is 0, so neither pung
        // nor kong is offered.
        int n = canClaim ? count(hand, t.kind) : 0;
        // Eat is offered only on discards from seat 3.
        Tile[][] rows = canEat && d == 3 ? eatRows(hand, t) : null;
        boolean hu = isWinWith(hand, t);
        if (rows != null) {
            listener.setEatOptions(rows);
        }
        if (n >= 2) {
            listener.setActionFlag(2);
        }
        // Holding three offers both the pung (flag 2) and the kong, and the player chooses between
        // them.
        if (n >= 3) {
            Vector v = new Vector();
            v.addElement(t);
            offerGung(v);
        }
        if (hu) {
            listener.setActionFlag(0);
        }
        return rows != null || n >= 2 || hu;
    }

    /** 能吃 t 的三种顺子：行 i 中 t 是第 i+1 小的一张；[0] 是 t，[1][2] 是手里的牌。都不能吃时为 null */
    static Tile[][] eatRows(Vector hand, Tile t) {
        int k = t.kind;
        // Honour faces, 27 and above, form no runs.
        if (k >= 27) {
            return null;
        }
        // r is the rank within the suit, 0..8, and row i starts at r - i; a start below 0 or above
        // 6 would leave the suit. E.g. t of face 4 looks for faces 5 and 6 in row 0, 3 and 5 in
        // row 1, and 2 and 3 in row 2.
        int r = k % 9;
        Tile[][] rows = new Tile[3][];
        boolean any = false;
        for (int i = 0; i < 3; i++) {
            int low = r - i;
            if (low < 0 || low > 6) {
                continue;
            }
            Tile[] row = new Tile[3];
            row[0] = t;
            int j = 1;
            for (int f = low; f < low + 3; f++) {
                if (f != r) {
                    row[j++] = findKind(hand, k - r + f);
                }
            }
            // A row missing either tile stays null in the result, so callers must skip null rows.
            if (row[1] != null && row[2] != null) {
                rows[i] = row;
                any = true;
            }
        }
        return any ? rows : null;
    }

    /** s 手里能杠的牌：四张相同的（暗杠）或已碰过的（加杠），每种牌面取手里第一张 */
    Vector ownKongs(int s) {
        Vector v = new Vector();
        TileList hand = hands[s];
        // c counts the hand. Zeroing a face once it has been added keeps each face to one entry,
        // even when the hand holds several tiles of it.
        int[] c = counts(hand);
        for (int i = 0; i < hand.size(); i++) {
            Tile t = (Tile) hand.elementAt(i);
            // An added kong needs only one tile in hand plus a pung of that face among this seat's
            // melds.
            if (c[t.kind] >= 4 || c[t.kind] > 0 && findPong(s, t.kind) != null) {
                v.addElement(t);
                c[t.kind] = 0;
            }
        }
        return v;
    }

    /** s 用手里的 t 开杠：有同牌面的碰就加杠，否则把四张放成暗杠 */
    void kong(int s, Tile t) {
        Vector pong = findPong(s, t.kind);
        // The fourth tile makes that meld size 4, so findPong() no longer reports it and it cannot
        // be upgraded again.
        if (pong != null) {
            hands[s].removeElement(t);
            t.selected = false;
            pong.addElement(t);
        } else {
            Vector meld = new Vector();
            // The four tiles go into a new meld on the table, so patterns() treats a concealed
            // kong as a meld.
            moveTiles(hands[s], t.kind, 4, meld);
            table.melds[s].addElement(meld);
        }
    }

    private Vector findPong(int s, int kind) {
        for (int i = 0; i < table.melds[s].size(); i++) {
            Vector m = (Vector) table.melds[s].elementAt(i);
            // A pung is a three-tile meld whose first two tiles share a face; runs differ in the
            // second tile, and kongs have four tiles.
            if (m.size() == 3 && ((Tile) m.elementAt(0)).kind == kind && ((Tile) m.elementAt(1)).kind == kind) {
                return m;
            }
        }
        return null;
    }

    /** 电脑出牌：单张字牌，再单张幺九，再邻牌最少的牌 */
    static Tile chooseDiscard(Vector hand) {
        int[] c = counts(hand);
        Tile best = null;
        int bestScore = 0;
        for (int i = 0; i < hand.size(); i++) {
            Tile t = (Tile) hand.elementAt(i);
            int k = t.kind;
            // near counts other copies of the face plus tiles up to two ranks away; f / 9 == k / 9
            // keeps those neighbours in the same suit.
            int near = c[k] - 1;
            if (k < 27) {
                for (int f = k - 2; f <= k + 2; f++) {
                    if (f != k && f >= 0 && f / 9 == k / 9) {
                        near += c[f];
                    }
                }
            }
            // The lowest score is discarded, first in hand order on ties. E.g. a lone honour
            // scores 0, a lone rank-1 or rank-9 tile scores 1, and a middle tile with one
            // neighbour scores 1 * 3 + 2 = 5.
            int score = near * 3 + (k >= 27 ? 0 : t.rank == 1 || t.rank == 9 ? 1 : 2);
            if (best == null || score < bestScore) {
                best = t;
                bestScore = score;
            }
        }
        return best;
    }

    /** w 胡牌（t 为点炮的牌，自摸为 null）：算番，经 midlet.serverHuMJGame 结算 */
    private void endWin(int w, Tile t) {
        // Copies the concealed hand so that adding the winning tile leaves hands[w] unchanged.
        TileList tiles = new TileList();
        for (int i = 0; i < hands[w].size(); i++) {
            tiles.addElement(hands[w].elementAt(i));
        }
        if (t != null) {
            tiles.addElement(t);
        }
        // dealerRun holds when the winner is the dealer and numDeals, the dealer's earlier
        // consecutive wins, is at least 2.
        boolean[] p = patterns(tiles, table.melds[w], t == null, w == midlet.dealer - 1 && midlet.numDeals >= 2);
        TileList fans = new TileList();
        int total = 0;
        CardMatcher.matchedIds.removeAllElements();
        for (int i = 0; i < p.length; i++) {
            if (p[i]) {
                fans.addElement(CardMatcher.createEntry(midlet.canvas.handTypeNames[i], FANS[i]));
                total += FANS[i];
                if (w == 0) {
                    CardMatcher.matchedIds.addElement(String.valueOf(i));
                }
            }
        }
        // Each loser pays the total fan count and the winner takes all three payments, so the
        // points sum to zero. E.g. 自摸 (1) plus 混一色 (2) gives the winner 9 and every other seat -3,
        // which settle() turns into 900 and -300.
        int[] points = new int[4];
        for (int i = 0; i < 4; i++) {
            points[i] = i == w ? 3 * total : -total;
        }
        // lock is true only for the player's self-drawn win; on the engine thread this call never
        // returns, because finish() throws Stop.
        midlet.serverHuMJGame(w + 1, w == 0 && t == null, fans, points);
    }

    /**
     * 胡牌结算。引擎线程上直接结算；画布线程（雀神现世）交给引擎线程，本局已结束时不理会。
     *
     * @param seat   胜者座位 1..4
     * @param points 每家的番数输赢
     */
    public void serverHuMJGame(int seat, boolean lock, TileList fans, int[] points) {
        // On the engine thread the win is settled at once. From the canvas thread it is only
        // stored, and notifyAll() wakes the engine if it is waiting; check() on the engine thread
        // finishes the hand later.
        if (Thread.currentThread() == thread) {
            finish(seat, lock, fans, settle(points, midlet.canvas.flags));
        } else {
            synchronized (this) {
                if (!over) {
                    godSeat = seat;
                    godLock = lock;
                    godFans = fans;
                    godPoints = points;
                    notifyAll();
                }
            }
        }
    }

    /** 番数换成金钱：每番一注；财大气粗 玩家赢钱加倍，一毛不拔 玩家输钱减半 */
    static int[] settle(int[] points, byte[] flags) {
        int[] money = new int[4];
        for (int i = 0; i < 4; i++) {
            money[i] = points[i] * STAKE;
        }
        // Flags 6 and 7 adjust only seat 0's amount. Amounts are multiples of 100, so halving is
        // exact; e.g. -300 becomes -150.
        if (money[0] > 0 && flags[6] == 1) {
            money[0] *= 2;
        }
        if (money[0] < 0 && flags[7] == 1) {
            money[0] /= 2;
        }
        return money;
    }

    /** 本局结束：局数、庄家，然后交给画布显示；winner 为 0 是流局 */
    private void finish(int winner, boolean lock, Vector fans, int[] money) {
        synchronized (this) {
            // over is set first, so answers and canvas-thread wins that arrive from now on are
            // ignored.
            over = true;
        }
        mode = 0;
        midlet.numGames++;
        // winner and dealer are both 1-based. A dealer win keeps the dealer and extends the
        // streak; any other winner, or a draw (0), passes the deal on, with 4 wrapping to 1, and
        // resets the streak.
        if (winner == midlet.dealer) {
            midlet.numDeals++;
        } else {
            midlet.dealer = midlet.dealer % 4 + 1;
            midlet.numDeals = 0;
        }
        listener.setupRound(winner, lock, null, fans, money);
        // Always throws, so no caller continues past finish(); run() catches Stop and the thread
        // ends.
        throw new Stop();
    }

    /** 换局了就退出；有雀神现世就按玩家胜结束本局 */
    private void check() {
        TileList fans;
        synchronized (this) {
            // A thread replaced by newGame() stops here.
            if (Thread.currentThread() != thread) {
                throw new Stop();
            }
            // The pending win is taken and cleared under the lock so it is finished only once; the
            // finish itself runs outside the lock.
            fans = godFans;
            godFans = null;
        }
        if (fans != null) {
            CardMatcher.matchedIds.removeAllElements();
            finish(godSeat, godLock, fans, settle(godPoints, midlet.canvas.flags));
        }
    }

    private int waitAnswer() {
        synchronized (this) {
            // Wakes on an answer, a canvas-thread win or the replacement of this thread, all of
            // which call notifyAll(); an interrupt just repeats the wait. check() then ends the
            // hand in the last two cases, and otherwise the answer is consumed and reset to NONE.
            while (answer == NONE && godFans == null && Thread.currentThread() == thread) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
        check();
        synchronized (this) {
            int a = answer;
            answer = NONE;
            return a;
        }
    }

    private synchronized void answer(int a, Tile t, Tile[] row, int n) {
        // Answers arriving after finish() are dropped.
        if (over) {
            return;
        }
        answer = a;
        answerTile = t;
        answerRow = row;
        answerIndex = n;
        notifyAll();
    }

    public void tablePlayedCard(Tile t) {
        answer(DISCARD, t, null, 0);
    }

    public void tableDoHu() {
        answer(HU, null, null, 0);
    }

    /** n 从 1 开始，指最近一次给出的杠牌 */
    public void tableDoGung(int n) {
        answer(GUNG, null, null, n);
    }

    public void tableDoPong(Tile t) {
        answer(PONG, t, null, 0);
    }

    public void tableDoEat(Tile t, Tile[] row) {
        answer(EAT, t, row, 0);
    }

    public void tableNoAction() {
        answer(PASS, null, null, 0);
    }

    // ---- 牌型判断 ----

    static int[] counts(Vector tiles) {
        // 34 faces: 27 suited ones (three suits of nine), then 7 honours from 27.
        int[] c = new int[34];
        for (int i = 0; i < tiles.size(); i++) {
            c[((Tile) tiles.elementAt(i)).kind]++;
        }
        return c;
    }

    static int count(Vector tiles, int kind) {
        return counts(tiles)[kind];
    }

    static Tile findKind(Vector tiles, int kind) {
        for (int i = 0; i < tiles.size(); i++) {
            Tile t = (Tile) tiles.elementAt(i);
            if (t.kind == kind) {
                return t;
            }
        }
        return null;
    }

    /** 把 from 里 n 张牌面为 kind 的牌移到 to */
    static void moveTiles(Vector from, int kind, int n, Vector to) {
        // i advances only when nothing is removed, because a removal shifts the next tile into
        // position i; with fewer than n matches, only the matching tiles move.
        for (int i = 0; i < from.size() && n > 0; ) {
            Tile t = (Tile) from.elementAt(i);
            if (t.kind == kind) {
                from.removeElementAt(i);
                t.selected = false;
                to.addElement(t);
                n--;
            } else {
                i++;
            }
        }
    }

    /** 按牌面排序 */
    static void sort(Vector v) {
        // Insertion sort by face; tiles of equal face keep their relative order.
        for (int i = 1; i < v.size(); i++) {
            Tile t = (Tile) v.elementAt(i);
            int j = i - 1;
            while (j >= 0 && ((Tile) v.elementAt(j)).kind > t.kind) {
                v.setElementAt(v.elementAt(j), j + 1);
                j--;
            }
            v.setElementAt(t, j + 1);
        }
    }

    /** 暗牌能否胡：若干副顺子或刻子加一对，或 14 张的七小对、十三幺 */
    static boolean isWin(Vector tiles) {
        // Complete hands have 3k+2 tiles (2, 5, 8, 11 or 14), depending on how many melds lie on
        // the table.
        if (tiles.size() % 3 != 2) {
            return false;
        }
        int[] c = counts(tiles);
        // Seven pairs and thirteen orphans need all 14 tiles concealed; pairs() accepts four of
        // one face as two pairs.
        if (tiles.size() == 14 && (pairs(c) || orphans(c))) {
            return true;
        }
        return sets(c, true);
    }

    static boolean isWinWith(Vector hand, Tile t) {
        // Copies the hand so the tested tile is not added to the real hand.
        Vector v = new Vector();
        for (int i = 0; i < hand.size(); i++) {
            v.addElement(hand.elementAt(i));
        }
        v.addElement(t);
        return isWin(v);
    }

    /** c 能否全部拆成顺子、刻子（pair 为 true 时还要正好一对） */
    static boolean sets(int[] c, boolean pair) {
        // Works on the lowest face still held, which must be the pair, a pung or the first tile of
        // a run, so trying those three covers every split. Counts are restored after each try, so
        // c is unchanged on return. E.g. faces 0,0,0,1,2 with pair true: the pair 0,0 leaves
        // 0,1,2, a run, so the result is true.
        int i = 0;
        while (i < 34 && c[i] == 0) {
            i++;
        }
        if (i == 34) {
            return !pair;
        }
        boolean ok = false;
        if (pair && c[i] >= 2) {
            c[i] -= 2;
            ok = sets(c, false);
            c[i] += 2;
        }
        if (!ok && c[i] >= 3) {
            c[i] -= 3;
            ok = sets(c, pair);
            c[i] += 3;
        }
        // Runs start only on suited faces of rank 1..7 (i % 9 below 7), so they never cross suits.
        if (!ok && i < 27 && i % 9 < 7 && c[i + 1] > 0 && c[i + 2] > 0) {
            c[i]--;
            c[i + 1]--;
            c[i + 2]--;
            ok = sets(c, pair);
            c[i]++;
            c[i + 1]++;
            c[i + 2]++;
        }
        return ok;
    }

    /** 每种牌都是对子（七小对） */
    static boolean pairs(int[] c) {
        for (int i = 0; i < 34; i++) {
            if (c[i] % 2 != 0) {
                return false;
            }
        }
        return true;
    }

    /** 十三幺：13 种幺九字牌齐全，没有别的牌 */
    static boolean orphans(int[] c) {
        // With 14 tiles in total, n == 14 means no other face is held and exactly one orphan face
        // appears twice.
        int n = 0;
        for (int i = 0; i < ORPHANS.length; i++) {
            if (c[ORPHANS[i]] == 0) {
                return false;
            }
            n += c[ORPHANS[i]];
        }
        return n == 14;
    }

    /** 全是刻子加一对 */
    static boolean triplets(int[] c) {
        // Every face held must appear 3 or 2 times, with exactly one pair; a face held four times
        // fails.
        int pairCount = 0;
        for (int i = 0; i < 34; i++) {
            if (c[i] == 2) {
                pairCount++;
            } else if (c[i] != 0 && c[i] != 3) {
                return false;
            }
        }
        return pairCount == 1;
    }

    /** 一条龙：同一门的 123、456、789 三个顺子（在副露里或暗牌里），其余暗牌仍成牌 */
    static boolean dragon(int[] c, Vector melds) {
        // For each suit, each of its three runs is taken from a run meld if there is one,
        // otherwise from the concealed counts; the remaining concealed tiles must still form sets
        // plus one pair.
        for (int s = 0; s < 27; s += 9) {
            int[] rest = new int[34];
            System.arraycopy(c, 0, rest, 0, 34);
            boolean ok = true;
            for (int f = s; f < s + 9; f += 3) {
                if (hasChow(melds, f)) {
                    continue;
                }
                if (rest[f] > 0 && rest[f + 1] > 0 && rest[f + 2] > 0) {
                    rest[f]--;
                    rest[f + 1]--;
                    rest[f + 2]--;
                } else {
                    ok = false;
                }
            }
            if (ok && sets(rest, true)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasChow(Vector melds, int low) {
        for (int i = 0; i < melds.size(); i++) {
            Vector m = (Vector) melds.elementAt(i);
            // Relies on melds being sorted, so a run starting at low has low and low+1 as its
            // first two tiles.
            if (((Tile) m.elementAt(0)).kind == low && ((Tile) m.elementAt(1)).kind == low + 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 胡牌满足的牌型，下标同 handTypeNames：0 十三幺，1 大四喜，2 混一色，3 四暗刻，4 七小对，5 一条龙，
     * 6 大三元，7 自摸，8 清一色，9 小平胡（没有别的牌型时），10 坐庄连胜3局，11 碰碰胡。
     *
     * @param tiles     胡牌时的暗牌（含胡的那张）
     * @param melds     胡牌一家的副露
     * @param dealerRun 胜者是庄家且已连胜两局
     */
    static boolean[] patterns(Vector tiles, Vector melds, boolean selfDrawn, boolean dealerRun) {
        boolean[] p = new boolean[12];
        // c holds only the concealed tiles, while all adds every meld tile; pung and kong melds
        // leave pungs true, and any run meld clears it.
        int[] c = counts(tiles);
        int[] all = counts(tiles);
        boolean pungs = true;
        for (int i = 0; i < melds.size(); i++) {
            Vector m = (Vector) melds.elementAt(i);
            for (int j = 0; j < m.size(); j++) {
                all[((Tile) m.elementAt(j)).kind]++;
            }
            if (((Tile) m.elementAt(0)).kind != ((Tile) m.elementAt(1)).kind) {
                pungs = false;
            }
        }
        // suits counts the suits that have at least one tile anywhere in the hand or its melds.
        int suits = 0;
        for (int s = 0; s < 27; s += 9) {
            for (int f = s; f < s + 9; f++) {
                if (all[f] > 0) {
                    suits++;
                    break;
                }
            }
        }
        boolean honours = false;
        for (int f = 27; f < 34; f++) {
            if (all[f] > 0) {
                honours = true;
            }
        }
        // closed requires no melds at all, so a concealed kong, which is stored as a meld, rules
        // out the closed-only types.
        boolean closed = melds.size() == 0 && tiles.size() == 14;
        boolean standard = sets(c, true);
        // 四暗刻 also needs no melds, while 碰碰胡 accepts pung melds.
        boolean allPungs = standard && pungs && triplets(c);
        p[0] = closed && orphans(c);
        p[1] = standard && all[27] >= 3 && all[28] >= 3 && all[29] >= 3 && all[30] >= 3;
        p[2] = suits == 1 && honours;
        p[3] = allPungs && melds.size() == 0;
        p[4] = closed && pairs(c);
        p[5] = standard && dragon(c, melds);
        p[6] = standard && all[31] >= 3 && all[32] >= 3 && all[33] >= 3;
        p[7] = selfDrawn;
        p[8] = suits == 1 && !honours;
        p[10] = dealerRun;
        p[11] = allPungs;
        // 小平胡 holds only when no other type applies, including 自摸 and the dealer streak; e.g. a
        // self-drawn plain hand scores 自摸 alone.
        p[9] = true;
        for (int i = 0; i < p.length; i++) {
            if (i != 9 && p[i]) {
                p[9] = false;
            }
        }
        return p;
    }
}
