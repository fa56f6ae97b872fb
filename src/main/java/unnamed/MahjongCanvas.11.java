package unnamed;

import com.mobai.client.MahjongMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 麻将主 Canvas，同时承担多张界面的绘制、动画、音效和存档。
 */
public class MahjongCanvas extends Canvas implements Runnable, TableListener {
    static Random random = new Random();
    byte phase = 0;
    byte[] tileCounts = new byte[12];
    byte prevState = 0;
    byte currentSeat = 0;
    byte level = 1;
    byte level2 = 1;
    final byte CMD_DEAL = 55;
    final byte CMD_DISCARD = 56;
    final byte CMD_WIN = 100;
    final byte CMD_PONG = 80;
    final byte CMD_HU = 79;
    final byte CODE_60 = 60;
    final byte CODE_61 = 61;
    final byte CODE_64 = 64;
    final byte CMD_SHOW = 71;
    final byte LEVEL_BASIC = 2;
    final byte CODE_14 = 14;
    final byte CODE_15 = 15;
    final byte CODE_22 = 22;
    final byte CODE_17 = 17;
    public final Font smallFont = Font.getFont(0, 0, 8);
    final Font largeFont = Font.getFont(0, 0, 16);
    int charWidth = textFont.stringWidth("\u5b57");
    int[][] seatPositions;
    Animation jianAnimation;
    public SoundPlayer boardView;
    Image backgroundImage;
    boolean soundOn;
    byte[] savedCounts = new byte[12];
    byte savedFlag = 0;
    byte[] savedSeatData = new byte[3];
    byte[] savedSeatFlags = new byte[3];
    public boolean canDiscard;
    public int pendingAction;
    public boolean claimPending;
    public boolean autoPlay;
    private int animFrame;
    public boolean gameOver;
    byte nextState = 0;
    byte lastAction;
    private MahjongMidlet midlet;
    private GameTable table;
    /**
     * Input mode: 1 while action buttons are offered, 2 while choosing an eat group, 3 while
     * choosing a gung tile. startRound sets it to 0.
     */
    private int handSize;
    private Tile selectedTile;
    private boolean hasHu;
    Tile[] claimedTiles = new Tile[4];
    int candidateIndex;
    public int discardCount;
    /**
     * Indexed like handleClaimAction's actions. Only pass starts as available.
     */
    private boolean[] actionFlags = {false, false, false, false, true};
    private int cursorIndex;
    private int claimMode;
    private int actionStep;
    int dealerCount = 0;
    private Tile[][] eatGroups;
    private int eatOptions;
    private int eatCursor;
    private Vector gungTiles;
    private boolean canGung;
    private boolean imagesLoaded;
    private TileList gungTiles2;
    Image[] cardFrames;
    Image[] rightCroupierImages;
    Image[] backCroupierImages;
    public SoundPlayer[] cardSounds;
    SoundPlayer[] actionSounds;
    int[] extraScores;
    int tileCount = 0;
    int dealStep = 0;
    int[] seatOrder = new int[3];
    Animation[] effectAnimations;
    Animation effect;
    Animation[] effectSprites;
    int effectTimer = 0;
    boolean effectActive = false;
    Image[] tileImages;
    Image[] tileFaceImages;
    Image[] actionImages;
    Image cardBackImage;
    Image cardDownImage;
    Image cardImages;
    Image[] menuImages;
    Image freeScoreDigits;
    Image frameImage;
    Image[] arrowButtons;
    Image[] cornerImagesRight;
    Image backImage;
    int chatScroll = 0;
    Tile chatBox;
    boolean chatOpen = false;
    int chatCount = 0;
    Animation chatSprite;
    int chatMax;

    // 金币飘飘动画数据
    int[] chatX;
    int[] chatY;
    int[] chatW;
    int[] chatH;
    int[] chatRows;
    int claimState = 0;
    byte[] saveData;
    String recordStoreName = "mahjong";

    /**
     * 初始化金币飘飘动画数据并载入图片
     */
    void initMoney() {
        System.out.println("initMoney----");
        chatMax = 50;
        chatX = new int[chatMax];
        chatY = new int[chatMax];
        chatW = new int[chatMax];
        chatH = new int[chatMax];
        chatRows = new int[chatMax];
        chatSprite = loadAction("sl_tq", new String[]{"sl_tq"});
        for (int i = 0; i < chatMax; i++) {
            chatH[i] = 0;
        }
        // The first 30 slots start mid-fall and are scattered over the 240x320 area, so the shower
        // looks already in progress on the first frame.
        for (int i = 0; i < 30; i++) {
            chatH[i] = 2;
            chatX[i] = randomBelow(240);
            chatY[i] = randomBelow(320);
            chatW[i] = 5;
            chatRows[i] = randomBelow(4);
        }
    }

    /**
     * 更新金币动画数据
     *
     * @return 始终为 0
     */
    byte updateMoney() {
        // Only the first delta slots are advanced, and more join as animFrame grows. At animFrame
        // 20, 40 slots move. From animFrame 40 on, all 50 move. The slots beyond delta keep their
        // state.
        int delta = 30 + animFrame / 2;
        if (delta > chatMax) {
            delta = chatMax;
        }
        for (int i = 0; i < delta; i++) {
            // Slot states: 0 idle, 1 just spawned above the top edge, 2 falling, 3 fell past the
            // bottom (y > 320) and returns to idle on the next tick. chatRows counts the frames
            // used to pick the sprite image.
            if (chatH[i] == 0) {
                chatH[i] = 1;
                chatX[i] = randomBelow(240);
                chatY[i] = -20;
                chatRows[i] = 0;
            } else if (chatH[i] == 1) {
                chatRows[i]++;
                chatY[i] += chatW[i];
                chatH[i] = 2;
            } else if (chatH[i] == 2) {
                chatRows[i]++;
                chatY[i] += chatW[i];
                if (chatY[i] > 320) {
                    chatRows[i] = 0;
                    chatH[i] = 3;
                }
            } else if (chatH[i] == 3) {
                chatH[i] = 0;
            }

        }

        return 0;
    }

    /**
     * 绘制金币飘飘图片
     *
     * @param g
     */
    void drawMoney(Graphics g) {
        for (int row = 0; row < chatMax; row++) {
            // Only the spawned and falling states are drawn.
            if (chatH[row] != 1 && chatH[row] != 2) {
                continue;
            }
            // The frame counter is taken modulo frameCount, so the sprite animation loops.
            chatSprite.drawFrame(g, chatSprite.actions[0].frames[chatRows[row] % chatSprite.actions[0].frameCount],
                    chatX[row], chatY[row]);

        }
    }

    /**
     * 按每行字数计算行数，返回 {行数, 总字数}
     */
    int[] measureLines(String s) {
        int length = s.length();
        // chatScroll is the number of characters per line and must be positive. For 25 characters
        // at 10 per line, (24 / 10) + 1 = 3 lines. An empty string still counts as 1 line.
        int lineCount = (length - 1) / chatScroll + 1;
        int[] result = new int[2];
        result[0] = lineCount;
        result[1] = length;
        return result;
    }

    String[] wrapLines(String s, int lineCount) {
        String lines[] = new String[lineCount];
        int index = 0;
        int remaining = s.length();
        for (int i = 0; i < lineCount; i++) {
            // Each full line takes chatScroll characters, and the last line takes whatever
            // remains. For 25 characters at width 10 this gives 10, 10 and 5. A line past the end
            // of the text comes out empty.
            int cutLength = (remaining - 1) / chatScroll < 1 ? remaining : chatScroll;
            lines[i] = new String(s.substring(index, index + cutLength));
            index += cutLength;
            remaining -= chatScroll;
        }
        return lines;
    }

    private void moveCursorInHand(int direction) {
        cursorIndex += direction;
        // The cursor wraps at both ends. A direction of 0 only clamps it into range, and an empty
        // list leaves it at 0.
        if (cursorIndex >= gungTiles.size()) {
            cursorIndex = 0;
        }
        if (cursorIndex < 0) {
            cursorIndex = gungTiles.size() - 1;
        }
    }

    private void moveSelection(int direction) {
        TileList cards = table.hand;
        int numCards = cards.size();
        // If selectedTile is not in the hand, indexOf gives -1 and the selection moves to index 0
        // (with direction 1).
        int newIndex = cards.indexOf(selectedTile) + direction;
        selectTileAt(cards, newIndex, numCards);
    }

    public void selectTileAt(TileList cards, int index, int wrapLimit) {
        // Wrapping handles only one step past either end. The selected tile must be non-null on
        // entry.
        if (index >= wrapLimit) {
            index = 0;
        }
        if (index < 0) {
            index = wrapLimit - 1;
        }
        selectedTile.selected = false;
        selectedTile = (Tile) cards.elementAt(index);
        selectedTile.selected = true;
    }

    public void setGungCards(Vector newCards) {
        GameServer server;
        System.out.println("mjGung card=" + (server = midlet.server).currentCard);
        gungTiles = newCards;
        canGung = true;
        // canGung stays true only if every offered tile is already in gungTiles2. Each new tile is
        // recorded and shown in the chat box.
        for (int i = 0; i < newCards.size(); i++) {
            Tile newCard = (Tile) newCards.elementAt(i);
            if (CardMatcher.findTile(gungTiles2, newCard.type, newCard.cardId) == null) {
                canGung = false;
                System.out.println("mjGung card=" + newCard.cardId + " card.img=" + newCard.img);
                chatBox = newCard;
                chatOpen = true;
                chatCount++;
                gungTiles2.addElement(newCard);
            }
        }
        System.out.println("mjGung gungCards=" + gungTiles2.size());
        actionFlags[1] = true;
        // When a new tile appears, the action menu opens with the cursor on gung (index 1).
        if (!canGung) {
            handSize = 1;
            cursorIndex = 1;
        }
    }


    /**
     * 选中手牌的最后一张牌
     */
    public void selectLastTile() {
        hasHu = true;
        // The previous tile is deselected so that only one tile is selected at a time.
        if (selectedTile != null) {
            selectedTile.selected = false;
        }
        selectedTile = (Tile) table.hand.lastElement();
        selectedTile.selected = true;
    }

    /**
     * 开始新一局：绑定牌桌并清除本局的选中、杠牌和操作按钮状态。
     *
     * @param game 牌桌
     */
    public void startRound(GameTable game) {
        dealerCount = 0;
        table = game;
        handSize = 0;
        hasHu = false;
        for (int i = 0; i < claimedTiles.length; i++) {
            claimedTiles[i] = null;
        }
        // Only flags 0 to 3 are cleared. Pass (index 4) stays available in every round.
        for (int i = 0; i < 4; i++) {
            actionFlags[i] = false;
        }
        gungTiles2.removeAllElements();
    }

    /**
     * 在可吃的牌组之间移动选择，跳过空组
     */
    private void moveEatSelection(int direction) {
        // A cursorIndex of -1 means no group is highlighted yet.
        if (cursorIndex != -1) {
            eatGroups[cursorIndex][1].selected = false;
            eatGroups[cursorIndex][2].selected = false;
        }
        // This loop skips null groups with wrap-around over indices 0 to 2. At least one group
        // must be non-null, or it never ends.
        do {
            cursorIndex += direction;
            if (cursorIndex > 2) {
                cursorIndex = 0;
            }
            if (cursorIndex < 0) {
                cursorIndex = 2;
            }
        } while (eatGroups[cursorIndex] == null);
        eatGroups[cursorIndex][1].selected = true;
        eatGroups[cursorIndex][2].selected = true;
    }

    private void handleClaimAction(int action) {
        actionStep = 0;
        chatOpen = false;
        chatCount = 0;
        // Action indices match actionFlags: 0 hu, 1 gung, 2 pong, 3 eat, 4 pass.
        switch (action) {
            case 0:
                System.out.println("\u80e1\u724c");
                midlet.tableDoHu();
                gameOver = true;
                break;
            case 1:
                effectTimer = 0;
                effect = effectSprites[2];
                effectActive = true;
                System.out.println("\u6760\u724c");
                // With exactly one gung candidate, the gung is done at once. Otherwise handSize 3
                // lets the player choose, and direction 0 just pulls the cursor back into range.
                if (gungTiles.size() == 1) {
                    gungTiles.removeAllElements();
                    midlet.tableDoGung(1);
                    if (selectedTile != null) {
                        selectedTile.selected = false;
                        selectedTile = null;
                    }
                    claimedTiles[candidateIndex] = null;
                    break;
                }
                handSize = 3;
                moveCursorInHand(0);
                break;
            case 2:
                effectTimer = 0;
                effect = effectSprites[1];
                effectActive = true;
                midlet.tableDoPong(claimedTiles[candidateIndex]);
                // The claimed tile is cleared after use so it is not offered again.
                claimedTiles[candidateIndex] = null;
                break;
            case 3:
                // With a single eat option, eatCursor already holds that group's index, set by
                // setEatOptions. Otherwise handSize 2 opens the choice, and the cursor starting at
                // -1 lands on the first non-null group.
                if (eatOptions == 1) {
                    effectTimer = 0;
                    effect = effectSprites[0];
                    effectActive = true;
                    midlet.tableDoEat(claimedTiles[candidateIndex], eatGroups[eatCursor]);
                    claimedTiles[candidateIndex] = null;
                    break;
                }
                handSize = 2;
                cursorIndex = -1;
                moveEatSelection(1);
                break;
            case 4:
                midlet.tableNoAction();
                break;
            default:
                break;
        }
    }

    /**
     * 标记可执行的操作；若胡未被标记，光标移到该操作。
     *
     * @param index ：int
     */
    public void setActionFlag(int index) {
        boolean hasInit = actionFlags[0];
        actionFlags[index] = true;
        handSize = 1;
        if (!hasInit) {
            cursorIndex = index;
        }
    }

    /**
     * 记录可吃的牌组，并标记吃操作。
     *
     * @param action ：Tile[][]
     */
    public void setEatOptions(Tile[][] action) {
        // Null entries mark unavailable groups. eatCursor ends on the last non-null index, which
        // is the only one when eatOptions is 1.
        eatOptions = 0;
        for (int i = 0; i < 3; i++) {
            if (action[i] == null) continue;

            eatCursor = i;
            eatOptions++;
        }
        eatGroups = action;
        actionFlags[3] = true;
        handSize = 1;
        // The cursor moves to eat only if neither hu nor pong is already offered.
        if (!actionFlags[0] && !actionFlags[2]) {
            cursorIndex = 3;
        }
    }

    /**
     * State 0 resets animFrame, which restarts the growth of the coin shower in updateMoney. A
     * positive state indexes actionSounds, which has 4 entries, so it must be at most 3. States
     * above 3 leave claimMode unchanged.
     */
    public void setClaimState(int who, int state) {
        this.claimState = state;
        if (this.claimState == 0) {
            animFrame = 0;
        }
        if (state == 0) {
            claimMode = 1;
        } else if (state == 1 || state == 2 || state == 3) {
            claimMode = 2;
        }
        if (state > 0) {
            setCurrentSound(actionSounds[state]);
        }
        // who is stored one lower; for example, who 1 gives 0.
        discardCount = who - 1;
    }

    void loadSprites() {
        cardSounds = new SoundPlayer[34];
        for (int i = 0; i < cardSounds.length; i++) {
            cardSounds[i] = new SoundPlayer(new StringBuffer().append("/midi/card").append(i).append(".mp3").toString(), 1, 1);
        }
        actionSounds = new SoundPlayer[4];
        for (int i = 0; i < actionSounds.length; i++) {
            actionSounds[i] = new SoundPlayer(new StringBuffer().append("/midi/action").append(i).append(".mp3").toString(), 1, 1);
        }
        backgroundImage = null;
        tileImages = new Image[34];
        tileFaceImages = new Image[34];
        Image downImage = loadImage("down");
        Image upImage = loadImage("up");
        cardBackImage = loadImage("cardUP");
        cardDownImage = loadImage("cardDown");
        cardImages = loadImage("cards");
        // The croupier frames load only when null, so they survive repeated calls until
        // releaseImages clears them.
        if (cardFrames == null) {
            cardFrames = new Image[6];
            for (int i = 0; i < 6; i++) {
                cardFrames[i] = loadImage(new StringBuffer().append("leftcro").append(i + 1).toString());
            }
        }
        if (rightCroupierImages == null) {
            rightCroupierImages = new Image[6];
            for (int i = 0; i < 6; i++) {
                rightCroupierImages[i] = loadImage(new StringBuffer().append("rightcro").append(i + 1).toString());
            }
        }
        if (backCroupierImages == null) {
            backCroupierImages = new Image[2];
            for (int i = 0; i < 2; i++) {
                backCroupierImages[i] = loadImage(new StringBuffer().append("backcro").append(i).toString());
            }
        }
        // Each strip is cut into 34 equal slices. A 680-pixel-wide strip gives 20-pixel tiles. Any
        // remainder from the integer division is dropped at the right edge.
        for (int i = 0; i < 34; i++) {
            tileImages[i] = Image.createImage(downImage, downImage.getWidth() / 34 * i, 0, downImage.getWidth() / 34, downImage.getHeight(), 0);
        }
        for (int i = 0; i < 34; i++) {
            tileFaceImages[i] = Image.createImage(upImage, upImage.getWidth() / 34 * i, 0, upImage.getWidth() / 34, upImage.getHeight(), 0);
        }
        actionImages = new Image[4];
        for (int i = 0; i < actionImages.length; i++) {
            actionImages[i] = loadImage(new StringBuffer().append("button").append(i).toString());
        }
        freeScoreDigits = loadImage("num");
        menuImages = new Image[2];
        // The background depends on currentSeat, so the seat must be set before loading.
        menuImages[0] = loadImage(new StringBuffer().append("paijuBG").append(currentSeat).toString());
        menuImages[1] = loadImage("table");
        frameImage = loadImage("frame");
        arrowButtons = new Image[2];
        for (int i = 0; i < 2; i++) {
            arrowButtons[i] = loadImage(new StringBuffer().append("menuSign").append(i).toString());
        }
        cornerImagesRight = new Image[2];
        for (int i = 0; i < 2; i++) {
            cornerImagesRight[i] = loadImage(new StringBuffer().append("shopSign").append(i).toString());
        }
        backImage = loadImage("zhuang");
        Object images6 = null;
        Object images7 = null;
        effectAnimations = new Animation[3];
        for (int i = 0; i < 3; i++) {
            // Indexed through seatOrder, so seatOrder must already hold valid indices, for example
            // from readRecordStore.
            effectAnimations[i] = loadAction(CardData.names[seatOrder[i]], CardData.imageNames[seatOrder[i]]);
        }
        // handleClaimAction relies on this order: 0 for eat, 1 for pong, 2 for gung.
        effectSprites = new Animation[5];
        effectSprites[0] = loadAction("texiao4", new String[]{"texiao4"});
        effectSprites[1] = loadAction("texiao7", new String[]{"texiao7"});
        effectSprites[2] = loadAction("texiao3", new String[]{"texiao3"});
        effectSprites[3] = loadAction("hupai", new String[]{"hupai"});
        effectSprites[4] = loadAction("texiao10", new String[]{"texiao10"});
        jianAnimation = loadAction("jiant", new String[]{"jiant"});
    }

    /**
     * This drops the references so the collector can reclaim them. loadSprites must run again
     * before anything is drawn.
     */
    private void releaseImages() {
        imagesLoaded = false;
        cardSounds = null;
        actionSounds = null;
        cardFrames = null;
        rightCroupierImages = null;
        backCroupierImages = null;
        tileImages = null;
        tileFaceImages = null;
        actionImages = null;
        freeScoreDigits = null;
        menuImages = null;
        frameImage = null;
        arrowButtons = null;
        cornerImagesRight = null;
        backImage = null;
        effectAnimations = null;
        effectSprites = null;
        cardBackImage = null;
        cardDownImage = null;
        cardImages = null;
        System.gc();
    }

    void loadRecord(String recordName, int recordId) {
        System.out.println("loadRecord record=" + recordId);
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordName, true);
            // Record ids start at 1. A missing record leaves saveData null.
            if (store.getNumRecords() < recordId) {
                saveData = null;
                return;
            }
            byte[] bytes = store.getRecord(recordId);
            store.closeRecordStore();
            store = null;
            saveData = bytes;
        } catch (RecordStoreException exception) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException closeException) {
                }
                store = null;
            }
        }
    }


    void saveRecord2(String recordName, int id, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordName, true);
            // An id beyond the current count is appended, and the new record takes the store's
            // next id.
            if (rs.getNumRecords() < id) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(id, data, 0, data.length);
            }
            rs.closeRecordStore();
            rs = null;
        } catch (RecordStoreException exception) {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException closeException) {
                }
                rs = null;
            }
        }
    }

    void packSaveBuffer() {
        saveData = new byte[3];
        int offset = 0;
        saveData[offset++] = phase;
        saveData[offset++] = level2;
        saveData[offset++] = level;
    }

    void unpackSaveBuffer() {
        int offset = 0;
        prevState = saveData[offset++];
        for (int i = 0; i < 4; i++) {
            // Each score is stored as two bytes, high byte first, and rebuilt as an unsigned
            // 16-bit value. For example, bytes 0x01 and 0x2C give 256 + 44 = 300. Any bits above
            // 16 are lost on the way through.
            midlet.freeScores[i] = (saveData[offset++] << 8 & 0xff00 | saveData[offset++] & 0xff);
        }
        for (int i = 0; i < CardTables.counts.length; i++) {
            CardTables.counts[i] = saveData[offset++];
        }
        for (int i = 0; i < 12; i++) {
            savedCounts[i] = saveData[offset++];
        }
        for (int i = 0; i < 3; i++) {
            savedSeatData[i] = saveData[offset++];
        }
        for (int i = 0; i < 3; i++) {
            savedSeatFlags[i] = saveData[offset++];
        }
        savedFlag = saveData[offset++];
        midlet.numGames = saveData[offset++];
        midlet.numDeals = saveData[offset++];
        midlet.dealer = saveData[offset++];
        currentSeat = saveData[offset++];
    }

    /**
     * The byte layout must match unpackSaveBuffer field for field. The layout is prevState, four
     * 2-byte scores, one byte per CardTables count, 12 saved counts, 3 seat bytes, 3 seat flags,
     * then savedFlag, numGames, numDeals, dealer and currentSeat. That is 32 bytes plus one per
     * count, and it has to fit in the 100-byte buffer.
     */
    void packGameState() {
        int offset = 0;
        saveData = new byte[100];
        saveData[offset++] = prevState;
        for (int i = 0; i < 4; i++) {
            saveData[offset++] = (byte) (midlet.freeScores[i] >> 8 & 0xff);
            saveData[offset++] = (byte) (midlet.freeScores[i] & 0xff);
        }
        for (int i = 0; i < CardTables.counts.length; i++) {
            // Only the low 8 bits of each count are kept. unpackSaveBuffer reads them back as
            // signed bytes, so values above 127 come back negative.
            saveData[offset++] = (byte) (CardTables.counts[i] & 0xff);
        }
        for (int i = 0; i < 12; i++) {
            saveData[offset++] = savedCounts[i];
        }
        for (int i = 0; i < 3; i++) {
            saveData[offset++] = savedSeatData[i];
        }
        for (int i = 0; i < 3; i++) {
            saveData[offset++] = savedSeatFlags[i];
        }
        saveData[offset++] = savedFlag;
        saveData[offset++] = (byte) midlet.numGames;
        saveData[offset++] = (byte) midlet.numDeals;
        saveData[offset++] = (byte) midlet.dealer;
        saveData[offset++] = currentSeat;
    }

    /**
     * The read order must mirror saveRecordStore exactly, because the record has no field markers.
     * If the store is empty, every field keeps its current value.
     */
    void readRecordStore() {
        try {
            RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
            if (rs.getNumRecords() == 0) {
                return;
            }
            byte[] record = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(bais);
            int i, j;
            for (i = 0; i < 4; i++) {
                for (j = 0; j < 4; j++) {
                    midlet.totalScores[j][i] = dis.readInt();
                }
            }
            for (i = 0; i < CardTables.counts.length; i++) {
                CardTables.counts[i] = dis.readInt();
            }
            for (i = 0; i < tileCounts.length; i++) {
                tileCounts[i] = dis.readByte();
            }
            tileCount = dis.readInt();
            // extraScores is only replaced when tileCount is positive. With a count of 0, the
            // previous array stays.
            if (tileCount > 0) {
                extraScores = new int[tileCount];
                for (i = 0; i < tileCount; i++) {
                    extraScores[i] = dis.readInt();
                }
            }
            midlet.numDeals = dis.readInt();
            midlet.dealer = dis.readInt();
            dealStep = dis.readInt();
            level2 = dis.readByte();
            level = dis.readByte();
            for (i = 0; i < 3; i++) {
                seatOrder[i] = dis.readInt();
            }
            dis.close();
            bais.close();
            rs.closeRecordStore();
        } catch (Exception exception) {
            System.out.println("readRecord Exception");
        }
    }

    public void saveRecordStore() {
        try {
            RecordStore rs = RecordStore.openRecordStore(recordStoreName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            int i, j;
            // Scores are written column by column (totalScores[j][i]). readRecordStore uses the
            // same nesting, so the two stay symmetric.
            for (i = 0; i < 4; i++) {
                for (j = 0; j < 4; j++) {
                    dos.writeInt(midlet.totalScores[j][i]);
                }
            }
            for (i = 0; i < CardTables.counts.length; i++) {
                dos.writeInt(CardTables.counts[i]);
            }
            for (i = 0; i < tileCounts.length; i++) {
                dos.writeByte(tileCounts[i]);
            }
            // The count is written before the scores so that the reader knows how many ints
            // follow.
            dos.writeInt(tileCount);
            if (tileCount > 0) {
                for (i = 0; i < tileCount; i++) {
                    dos.writeInt(extraScores[i]);
                }
            }
            dos.writeInt(midlet.numDeals);
            dos.writeInt(midlet.dealer);
            dos.writeInt(dealStep);
            dos.writeByte(level2);
            dos.writeByte(level);
            for (i = 0; i < 3; i++) {
                dos.writeInt(seatOrder[i]);
            }
            byte[] record = baos.toByteArray();
            // All state lives in record 1. The first save creates it, and later saves overwrite
            // it.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(record, 0, record.length);
            } else {
                rs.setRecord(1, record, 0, record.length);
            }
            dos.close();
            baos.close();
            rs.closeRecordStore();
        } catch (Exception exception) {
            System.out.println("save Exception");
            exception.printStackTrace();
        }
    }

    public void playCurrentSound() {
        if (boardView == null) {
            return;
        }
        // This applies the current soundOn setting to the current player.
        if (soundOn) {
            boardView.play();
        } else {
            boardView.stop();

        }
    }

    /**
     * 设置当前 播放 声音句柄
     *
     * @param sound player
     */
    public void setCurrentSound(SoundPlayer sound) {
        // A null sound is ignored and the current player keeps going. Otherwise the old player is
        // stopped first, so only one plays at a time.
        if (sound == null) {
            return;
        }
        if (boardView != null) {
            boardView.stop();
            boardView = null;
        }
        boardView = sound;
        if (soundOn) {
            boardView.play();
        }
    }

    public void resetRoundFlags() {
        canGung = false;
        gameOver = false;
        canDiscard = false;
        claimPending = false;
        pendingAction = 0;
        autoPlay = false;
    }

    /**
     * 切到后台时进入暂停状态，并停止声音播放。
     */
    public void hideNotify() {
        // State 5 is the paused state. The previous state is saved only on the first hide, so a
        // repeated hideNotify does not overwrite lastAction with 5.
        if (nextState != 5) {
            lastAction = nextState;
            nextState = 5;
        }
        if (soundOn) {
            if (boardView != null) {
                boardView.stop();
            }
        }
    }

    public void showNotify() {}
}
