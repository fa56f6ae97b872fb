package unnamed;

import com.mobai.client.MahjongMidlet;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws the mahjong table and drives the game from its own thread. The constructor
 * starts that thread.
 */
public class MahjongCanvas
        extends Canvas
        implements Runnable, Renderable {

    /**
     * One Random is shared by every instance because the field is static.
     */
    static Random random = new Random();
    byte phase = 0;
    byte[] tileCounts = new byte[12];
    byte prevState = 0;
    byte currentSeat = 0;
    byte level = 1;
    byte level2 = 1;
    AiEngine aiEngine;
    //常量定义
    final byte STATE_INIT = 0;
    final byte CMD_DEAL = 55;
    final byte CMD_DISCARD = 56;
    final byte CMD_WIN = 100;
    final byte CMD_PASS = 99;
    final byte CMD_CHOW = 97;
    final byte CMD_PONG = 80;
    final byte CMD_KONG = 81;
    final byte CMD_HU = 79;
    final byte CMD_SKIP = 57;
    final byte CMD_SELECT = 60;
    final byte CMD_CONFIRM = 61;
    final byte CMD_CANCEL = 62;
    final byte CMD_MENU = 63;
    final byte CMD_HELP = 64;
    final byte CMD_SHOW = 71;
    final byte CMD_RESULT = 73;
    final byte STATE_FIRST = 1;
    final byte ACTION_DISCARD = 31;
    final byte ACTION_CHOW = 32;
    final byte LEVEL_BASIC = 2;
    final byte LEVEL_MEDIUM = 4;
    final byte LEVEL_HARD = 5;
    final byte LEVEL_EXPERT = 6;
    final byte STATE_WIN = 8;
    final byte FLAG_FINAL = 11;
    final byte HAND_MIN = 0x10;
    final byte SCORE_BASE = 12;
    final byte SCORE_HALF = 13;
    final byte ACTION_PONG = 14;
    final byte ACTION_KONG = 15;
    final byte ACTION_HU = 22;
    final byte ACTION_PASS = 17;
    final byte MAX_PLAYERS = 19;
    final byte MIN_BET = 29;
    final byte DIGIT_LIMIT = 111;
    final byte PAGE_SIZE = 44;
    /**
     * 文字大小
     */
    public final Font smallFont
            = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    final Font largeFont
            = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN,
            Font.SIZE_LARGE);
    /**
     * Java runs field initializers in textual order, so smallFont must stay declared above this
     * line. If it moved below, defaultFont would be null and the next line would throw.
     */
    private final Font defaultFont = smallFont;
    /**
     * Width of one full-width character in the small font. Text layout elsewhere can count
     * characters against this width.
     */
    int charWidth = defaultFont.stringWidth("字");
    int fontHeight = defaultFont.getHeight();
    int dialogStep = 1;
    /**
     * 三个座位的坐标
     */
    int[][] seatPositions;

    /**
     * 角色名字
     */
    private String[] characterNames = {
            "薛宝钗",
            "林黛玉",
            "史湘云",
            "秦可卿",
            "惜春",
            "巧姐",
            "元春",
            "迎春",
            "妙玉",
            "李纨",
            "王熙凤",
            "探春 ",
            "刘姥姥"
    };

    /**
     * 牌型名字
     */
    String[] handTypeNames = {
            "十三幺",
            "大四喜",
            "混一色",
            "四暗刻",
            "七小对",
            "一条龙",
            "大三元",
            "自摸",
            "清一色",
            "小平胡",
            "坐庄连胜3局",
            "碰碰胡"
    };

    /**
     * 角色参数
     */
    int[][] characterStats = {
            {5, 4, 4},
            {4, 4, 3},
            {4, 3, 4},
            {5, 3, 4},
            {3, 5, 4},
            {3, 4, 3},
            {5, 4, 4},
            {4, 4, 3},
            {3, 5, 3},
            {3, 4, 3},
            {3, 5, 4},
            {4, 3, 3}
    };

    /**
     * 角色描述
     */
    String[] characterDescriptions = {
            "稳重端庄,性格豁达",
            "柔弱内敛,敏感抑郁",
            "不拘小节,热情活泼",
            "性格风流,行事温柔",
            "孤僻平淡,悟透空明",
            "天真活泼,小孩性情",
            "隐忍端庄,安静温柔",
            "温柔端庄,温文尔雅",
            "博学聪颖,孤傲清高",
            "清心寡欲,自甘寂寞",
            "热情奔放,心思缜密",
            "聪明乖巧,精明强干"
    };

    public byte[] flags = new byte[9];

    Sprite jianAnimation;
    int cursorX2 = 0;
    int cursorY2 = 0;

    public Player boardView;
    int menuState = 0;
    Sprite buttonSprite;
    Image[] frameImages;
    Image[] fontImages;
    Image[] buttonImages;
    Image backgroundImage;
    /**
     * currentMode is static, so it is shared by all canvases and survives a new canvas being
     * created.
     */
    public static byte currentMode = 0;

    Sprite[] menuSprites;
    boolean soundOn;
    Image bgImage;
    Image[] gameImages;
    Sprite board;
    Image background;
    Sprite arrowSprite;
    Image arrowImage;
    Sprite roleSprite;
    Image[] images;
    Image[] handImages;
    Image checkImage;
    boolean busy = false;
    Image modeImg;
    byte[] freeModeActive = new byte[12];
    byte pickIndex = 0;
    byte[] dealtTiles = new byte[3];
    byte[] flowerCounts = new byte[3];
    int[][] mapPosA;
    int[][] dealMatrix;
    Image[] gameImages2;

    Image[] selectorImages;
    Sprite[] birdSprites;

    Sprite dealSprite;
    boolean dirty = false;
    Sprite[] animations;
    int gameMode = 0;
    Image[] numberImages;
    Image tableImage;
    Image[] tileImages;
    Image dealerImage;
    Image windImage;
    String kongPrompt = "\u6760\u724c\u8bf7\u63093";
    Image promptImage;
    Image cursorImage;
    String[] helpLines;
    String[] infoLines;
    int infoLineCount;
    String message;
    Sprite effectSprite;
    private int[] statValues;
    Image[] menuImages;
    Image[] blueFrameImages;
    Image[] bsFrameImages;
    Image[] frameFontImages;
    Image[] sayFrameImages;
    Image[] bigFrameImages;
    int[] shadePixels;
    byte selectedRole;
    public boolean paused;
    public int points;
    public boolean gameOver;
    public boolean roundOver;
    private int initStep;
    int frameCount = 0;
    int lastKey;
    public boolean autoPlay;
    byte selectedScene = 0;
    byte selectedItem = 0;
    byte windRound;
    byte dealer;
    byte turnSeat;
    private MahjongMidlet midlet;
    private GameLogic gameLogic;
    private int activeSeat;
    private Vector discardList;
    private Hand currentHand;
    private boolean waitingInput;
    Hand[] hands = new Hand[4];
    int handIndex;
    public int round;
    private boolean drawn;
    /**
     * Five option switches, of which only the last starts on.
     */
    private boolean[] optionFlags = {false, false, false, false, true};
    private int optionIndex;
    private int optionX;
    private int optionY;
    int tick = 0;
    private Hand[][] handGroups;
    private int groupIndex;
    private int groupCount;
    private Vector pendingItems;
    private boolean hasPending;
    private boolean pendingShown;
    private Overlay overlay;
    int[] rankValues;
    Image[] faceImages;
    Image[] portraitImages;
    Image[] badgeImages;
    Image[] digitImages;
    public Player[] players;
    Player[] opponents;
    int[] playerMoney;
    int scrollX = 0;
    int scrollY = 0;
    /**
     * resultValues and bonusValues hold one entry per seat.
     */
    int[] resultValues = new int[3];
    Sprite[] resultSprites;
    int[] bonusValues = new int[3];
    String resultText;
    int resultTimer;
    Thread thread;
    Sprite cursorSprite;
    int animIndex = 0;
    Sprite[] effectSprites;
    int effectIndex = 0;
    boolean effectPlaying = false;
    Image[] sceneImages;
    Image[] sceneThumbImages;
    Image[] propImages;
    Image[] propIconImages;
    Image lockImage;
    Image leftImage;
    Image rightImage;
    Image[] titleImages;
    Image shopImage;
    Image coinImage;
    Image[] buttonFrameImages;
    Image[] tabImages;
    Image selectImage;
    Image hintImage;
    int[][] handOrigins = new int[4][2];
    int[][] meldOrigins = new int[4][2];
    int[][] discardOrigins = new int[4][2];
    int[][] flowerOrigins = new int[4][2];
    long lastTime;
    boolean timerRunning = false;
    int timerCount = 0;
    int selectedTile = -1;
    boolean canChow = false;
    boolean canPong = false;
    String tipText = null;
    int tipX = 0;
    int tipY = 0;
    int tipTimer = 0;
    boolean quitRequested = false;
    int scrollOffset = 0;
    int slideX = -20;
    int slideY = -20;
    int slideStep = 0;
    /**
     * 自由模式说明
     */
    String[] freeModeIntro = {"\u6b22\u8fce\u6765\u5230\u81ea\u7531\u6a21\u5f0f",
            "\u5728\u8fd9\u91cc\u4f60\u53ef\u4ee5\u968f\u610f\u9009\u62e9",
            "\u5df2\u7ecf\u89e3\u9501\u7684\u4eba\u7269\u548c\u573a\u666f",
            "\u8fdb\u884c\u9ebb\u5c06\u6e38\u620f\uff0c\u4f46\u9700\u8981",
            "\u6ce8\u610f\u7684\u662f\uff0c\u6bcf\u4e2a\u4eba\u7269\u7684",
            "\u8bf4\u660e\u4e2d\u90fd\u5e26\u6709\u4e00\u4e2a\u724c\u5f0f",
            "\uff0c\u8fd9\u4e2a\u5c31\u662f\u8981\u6c42\u4f60\u5728\u81ea",
            "\u7531\u6a21\u5f0f\u72b6\u6001\u4e0b\uff0c\u548c\u60a8\u9009",
            "\u62e9\u7684\u4eba\u7269\u5bf9\u6218\u65f6\uff0c\u9664\u4e86",
            "\u56db\u5708\u5185\u6700\u540e\u83b7\u5f97\u8db3\u591f\u591a",
            "\u7684\u91d1\u94b1\u5916\uff0c\u8fd8\u5fc5\u987b\u5728\u724c",
            "\u5c40\u4e2d\u80e1\u5404\u4eba\u7269\u6240\u8981\u6c42\u7684",
            "\u724c\u9762\u6837\u5f0f\uff0c\u5982\u4e2d\u9014\u8d62\u5149",
            "\u5bf9\u624b\u7684\u94b1\u4f46\u672a\u5b8c\u6210\u724c\u5f0f",
            "\u4e0d\u7b97\u8d62\uff0c\u5b8c\u6210\u4e86\u724c\u5f0f\u4f46",
            "\u91d1\u94b1\u5728\u6700\u540e\u8ba1\u7b97\u5f0f\u4e0d\u662f",
            "\u6700\u591a\u4e5f\u4e0d\u7b97\u8d62\u3002\u5de6\u53f3\u952e",
            "\u9009\u62e9\u4eba\u7269\uff0c\u573a\u666f\uff0c#\u952e",
            "\u4f7f\u7528\u9053\u5177\uff0c*\u952e\u67e5\u770b\u83b7", "\u80dc\u8981\u6c42\u3002"};
    /**
     * freeModeIntro holds 20 lines, shown introPageSize lines at a time from introLine.
     */
    int introLine = 0;
    int introPageSize = 7;
    byte roleIndex = 0;
    byte sceneIndex = 0;
    byte[] unlockedRoles = new byte[12];
    int unlockCount = 0;
    byte propIndex = 0;
    int propCount = 0;
    byte[] propCounts;
    int shopIndex = 0;
    boolean shopOpen = false;
    int shopX = 0;
    int shopY = 0;
    int shopOffset = 0;
    int shopTotal = 0;
    int shopPage = 0;
    byte sceneType = 0;
    byte filterMode = 0;
    int recordCount;
    int roundCount = 0;
    int textX = 0;
    int textY = 0;
    String currentLine;
    int recordTotal;
    String[][] recordTable;
    String[] freeModeMessages;
    boolean hasSwapProp = false;
    byte selectedProp = -1;
    int charOffset = 0;
    String[] itemColumns = {"\u79cd\u7c7b", "\u540d\u79f0", "\u73b0\u6709\u6570\u91cf"};
    String[] itemTabs = {"\u9053\u5177", "\u7279\u6b8a\u724c"};
    boolean itemListOpen = false;
    int itemPageSize = 9;
    int itemCursor = -1;
    int itemTop = 0;
    int itemSelection = 0;
    int itemAmount = 1;
    Image itemImage;
    Overlay itemOverlay;
    /**
     * Three x, y pairs, the same count as seatPositions.
     */
    int[][] rolePositions = {{20, 75}, {105, 55}, {210, 75}};
    int maxVisible = 8;
    String[] confirmLines = new String[2];
    public boolean soundEnabled = true;
    String[] shopColumns = {"\u540d\u79f0", "\u4ef7\u683c", "\u6570\u91cf"};
    int shopCursor = 0;
    int shopTop = 0;
    int shopPageSize = 7;
    int shopItemCount = 0;
    boolean buying = false;
    int[] prices = new int[4];
    int priceIndex = 0;
    int totalPrice;
    int[] itemIds;
    int[] itemPrices;
    int[] itemAmounts;
    int[] itemTypes;
    int[] itemStock;
    String[] aboutLines = {"\u793a\u4f8b\u5de5\u4f5c\u5ba4\u51fa\u54c1", "\u5ba2\u670d\u7535\u8bdd\uff1a",
            "010-55501234", "\u5ba2\u670d\u90ae\u7bb1\uff1a", "support@", "studio.example"};
    int aboutScroll = 0;
    final int aboutPageLines = 3;
    String[] moreGamesLines = {"\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053", "wap.games.example"};
    String[] visitConfirmLines = {"\u60a8\u786e\u5b9a\u8981\u8bbf\u95ee\u6e38\u620f\u9891\u9053",
            "\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f"};
    String inputText = "";
    int inputIndex = 0;
    /**
     * inputText length limit.
     */
    final byte maxInput = 10;
    /**
     * Holds two dice values.
     */
    int[] diceValues = new int[2];
    int diceX;
    int diceY;
    /**
     * Five x, y points each for the left and right fans, paired by index with the matching entry
     * on the other side.
     */
    int[][] leftFanPositions = {{0, 265}, {6, 245}, {24, 229}, {40, 215}, {54, 203}};
    int[][] rightFanPositions = {{223, 261}, {206, 242}, {192, 226}, {180, 212}, {170, 201}};
    int fanIndex = 0;
    int fanCount;
    boolean fanOpen;
    boolean winShown = false;
    int winnerSeat = -1;
    int winType = 0;
    Hand winningHand;
    boolean drawGame = false;
    int kongCount = 0;
    Sprite winSprite;
    int winFrame = 0;
    int winScore;
    int[] baseScores;
    int[] fanScores;
    int[] bonusScores;
    int[] totalScores;
    int[] moneyChanges;
    int settleStep = 0;
    byte[] recordData;
    final String otherRecordName = "other";
    final String freeRecordName = "free";
    String storeName = "mahjong";

    public MahjongCanvas(MahjongMidlet midlet) {
        // Full screen mode is switched on before any resources load. Sizes read from the canvas
        // then cover the whole display.
        setFullScreenMode(true);
        this.midlet = midlet;
        initResources();
        // Any failure here only prints a message. Construction then goes on with whichever of
        // these fields were already set.
        try {
            // There are three groups, one per seat. Each row's length is left unset until it is
            // filled.
            handGroups = new Hand[3][];
            pendingItems = new Vector<>();
            overlay = new Overlay();
        } catch (Exception e1) {
            System.out.print("MJTable Exception");
        }
        try {
            // 读取保存的设置
            loadRecord("other", 1);
            if (recordData != null) {
                phase = recordData[0];
                level2 = recordData[1];
                level = recordData[2];
            }
        } catch (Exception e1) {}
        initStep = 0;
        // Enter state 55, which is the same value as CMD_DEAL. initStep is cleared first so the
        // new state starts from step zero.
        changeState((byte) 55);
        // The game thread starts last, after resources, the saved settings and the initial state
        // are all in place. run() therefore never sees a half-built canvas.
        thread = new Thread(this);
        thread.start();
    }

    void initResources() {
        blueFrameImages = new Image[2];
        for (int i = 0; i < blueFrameImages.length; i++) {
            // Image names are a prefix plus an index, giving blueframe0 and blueframe1. The same
            // pattern is used for the three loops below.
            blueFrameImages[i] = loadImage(new StringBuffer().append("blueframe").append(i).toString());
        }
        bsFrameImages = new Image[2];
        for (int i = 0; i < bsFrameImages.length; i++) {
            bsFrameImages[i] = loadImage(new StringBuffer().append("bsframe").append(i).toString());
        }
        frameFontImages = new Image[8];
        for (int i = 0; i < frameFontImages.length; i++) {
            frameFontImages[i] = loadImage(new StringBuffer().append("framefont").append(i).toString());
        }
        sayFrameImages = new Image[3];
        for (int i = 0; i < sayFrameImages.length; i++) {
            sayFrameImages[i] = loadImage(new StringBuffer().append("sayFrame").append(i).toString());
        }
        // Clears the nine flags each time this runs, not only when the array is first created.
        for (int i = 0; i < flags.length; i++) {
            flags[i] = 0;
        }
        bigFrameImages = new Image[2];
        for (int i = 0; i < 2; i++) {
            // These names start at 1, giving bigframe1 and bigframe2. The other frame sets start
            // at 0.
            bigFrameImages[i] = loadImage(new StringBuffer().append("bigframe").append(i + 1).toString());
        }
        seatPositions = new int[3][2];
        seatPositions[0][0] = 20;
        seatPositions[0][1] = 260;
        seatPositions[1][0] = 95;
        seatPositions[1][1] = 245;
        seatPositions[2][0] = 210;
        // Seat coordinates are x, y pairs: seat 0 at (20, 260), seat 1 at (95, 245), seat 2 at
        // (210, 260).
        seatPositions[2][1] = 260;
        // 半透明遮罩用的像素 (0xDFFFFFFF)
        shadePixels = new int[48000];
        // The mask is filled once at construction, and every later draw reuses the same 48000
        // pixels.
        for (int i = 0; i < shadePixels.length; i++) {
            shadePixels[i] = -536870913;
        }
    }

    /**
     * Replaces the record table and resets the paging and filter state. The argument must not be
     * null, or the length read below throws.
     */
    void resetRecords(String[][] recordTable) {
        // Old references are dropped and System.gc is requested before the new table is stored.
        // This lets the previous table be reclaimed before both are held at once.
        this.recordTable = (String[][]) null;
        currentLine = null;
        freeModeMessages = null;
        System.gc();
        sceneType = 0;
        filterMode = 0;
        hasSwapProp = false;
        quitRequested = false;
        charOffset = 0;
        this.recordTable = recordTable;
        // recordCount always equals the new table's row count. roundCount and recordTotal restart
        // from zero.
        recordCount = this.recordTable.length;
        roundCount = 0;
        recordTotal = 0;
    }

}
