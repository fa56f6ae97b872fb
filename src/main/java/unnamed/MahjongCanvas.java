/*
 * Runs the whole mahjong game on one full-screen 240x320 canvas. A thread started by the
 * constructor runs run() every 100 ms: it applies the key stored by keyPressed through
 * dispatchSceneKey, advances timers in updateState and repaints through paint. All three switch on
 * nextState, the code of the scene now shown. changeState calls leaveScene on the old code to drop
 * its images and enterScene on the new one to load them, while overlays such as 73 and 111 set
 * nextState directly and keep what lies beneath. gameMode picks story (0), free (1) or the
 * scripted tutorial (2), whose rows runScriptStep executes; progress is kept in three record
 * stores.
 */
package unnamed;

import com.mobai.client.MahjongMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MahjongCanvas
        extends Canvas
        implements Runnable, Renderable, TableListener {

    /**
     * Shared by randomBelow, randomWithOffset and the dealer draws in enterScene. It is static, so
     * every canvas instance draws from the same sequence.
     */
    static Random random = new Random();
    /**
     * 0 until script command 26 finishes the tutorial and sets it to 1. While it is 0, the first
     * main-menu entry starts the tutorial instead of the story menu. It is byte 0 of the "other"
     * record written by packSaveBuffer.
     */
    byte tutorialDone = 0;
    /**
     * One byte per playable character 0..11; a nonzero entry lets that character be picked on the
     * free-mode role screen. Story wins set entries to 1 in handleGameKey, and saveRecordStore and
     * readRecordStore keep the array in the main store.
     */
    byte[] roleUnlocked = new byte[12];
    /**
     * Becomes 1 when the player leaves a free game through the return-to-menu confirmation, which
     * packs and saves the "free" record. handleSubMenuKey reads it back through unpackSaveBuffer
     * to decide whether to offer continuing that game.
     */
    byte freeGameSaved = 0;
    /**
     * Index of the current stage, 0..6. It selects the row of midlet.totalScores shown and changed
     * during story play, the table background paijuBG<n> loaded by loadSprites, the selector image
     * on the map and the stage texts taken from CardData.
     */
    byte stageIndex = 0;
    /**
     * Highest storyLevel reached so far. In free mode it bounds the stages the map cursor can
     * visit, and enterScene(2) caps it at 7 because the map has seven slots and seven selector
     * images.
     */
    byte highestStoryLevel = 1;
    /**
     * Story progress counting from 1. The tutorial's end sets it to 2, each stage win raises it by
     * 1, and a value above 7 means the story is complete. stageIndex is derived from it as
     * storyLevel - 1.
     */
    byte storyLevel = 1;
    /**
     * Created by updateState on the first loading frame, with midlet and loadTargetScene, and
     * dropped once loading has finished.
     */
    AiEngine sceneLoader;
    //常量定义
    final byte STATE_INIT = 0;
    final byte CMD_DEAL = 55;
    /**
     * Code of the loading scene: changeState(SCENE_LOADING) shows a progress animation, and
     * updateState moves on to loadTargetScene when loading ends.
     */
    final byte SCENE_LOADING = 56;
    /**
     * Code 100, the scripted tutorial scene drawn by paintByScene. Several handlers return to it
     * by setting nextState without changeState, so its resources stay loaded.
     */
    final byte SCENE_TUTORIAL = 100;
    final byte CMD_PASS = 99;
    final byte CMD_CHOW = 97;
    final byte SCENE_ROLE_SELECT = 80;
    final byte CMD_KONG = 81;
    /**
     * Code 79, the end-of-match screen drawn by paintMessage and keyed by handleGameKey.
     */
    final byte SCENE_MATCH_END = 79;
    final byte CMD_SKIP = 57;
    final byte CMD_SELECT = 60;
    final byte CMD_CONFIRM = 61;
    final byte CMD_CANCEL = 62;
    final byte CMD_MENU = 63;
    final byte CMD_HELP = 64;
    final byte CMD_SHOW = 71;
    /**
     * Code 73, the two-line message overlay. The caller stores the scene to go back to in
     * messageReturnScene before switching to it.
     */
    final byte SCENE_MESSAGE = 73;
    final byte STATE_FIRST = 1;
    final byte ACTION_DISCARD = 31;
    final byte ACTION_CHOW = 32;
    final byte LEVEL_BASIC = 2;
    final byte LEVEL_MEDIUM = 4;
    final byte LEVEL_HARD = 5;
    final byte LEVEL_EXPERT = 6;
    /**
     * Code 8, the prompt asking whether to use a special tile before a deal. advanceMode returns
     * here between deals of a stage.
     */
    final byte SCENE_SPECIAL_CARD_PROMPT = 8;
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
     * Every text measurement in this class (charWidth, fontHeight, centring, message box sizes)
     * uses this font. paint sets it on the Graphics each frame, so what is measured matches what
     * is drawn.
     */
    private final Font defaultFont = smallFont;
    /**
     * Width of one CJK character. drawMessageBox multiplies it by the characters per line to size
     * speech bubbles, and drawAbout uses it to centre an eight-character line.
     */
    int charWidth = defaultFont.stringWidth("字");
    /**
     * Line height used to space text rows; most rows are fontHeight + 2 or fontHeight + 4 apart.
     */
    int fontHeight = defaultFont.getHeight();
    /**
     * Sub-step of the scene now shown. Each scene's key handler and painter switch on it first, so
     * its meaning differs per scene. enterScene sets the starting value for the scenes that use
     * it.
     */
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

    /**
     * Per-round use marks for the nine items, indexed like CardTables.counts 0..8. An item screen
     * sets its entry to 1 when the item is used, and handleItemMenuKey refuses an item whose mark
     * is already 1. flags[3] also switches scene 62 from choosing a seat to showing that seat's
     * hand, and flags[8] ends the round with a scripted win once its effect has played.
     */
    public byte[] flags = new byte[9];

    /**
     * Arrow sprite marking the tile or cell under a cursor; its frame cycles with animFrame.
     */
    Sprite jianAnimation;
    /**
     * Counts uses of item 6; handleItemMenuKey raises it together with flags[6].
     */
    int winDoublerUses = 0;
    /**
     * Counts uses of item 7; handleItemMenuKey raises it together with flags[7].
     */
    int lossHalverUses = 0;

    /**
     * The single music or effect player. Scenes close the old player before creating a new one,
     * setCurrentSound stops the old one before switching, and run() polls it according to
     * musicMode.
     */
    public SoundPlayer currentSound;
    /**
     * Set by each scene together with currentSound. The logo, the tutorial and the special-tile
     * prompt use the one-shot value 2; the menus, the map and free mode use 1.
     */
    int musicMode = 0;
    /**
     * Logo animation of scene 0. updateState leaves the scene once animFrame reaches its frame
     * count, and drawIntro holds the last frame meanwhile.
     */
    Sprite introSprite;
    Image[] soundPromptImages;
    Image[] fontImages;
    Image[] buttonImages;
    Image backgroundImage;
    /**
     * Main-menu cursor 0..6. enterScene(1) does not reset it, so the menu reopens on the entry
     * last chosen; being static, it is shared by every instance.
     */
    public static byte currentMode = 0;

    /**
     * menuSprites[0] falls and bounces at figureY in scene 31 and loops in scene 1; menuSprites[1]
     * is the title animation.
     */
    Sprite[] menuSprites;
    /**
     * Chosen on the sound question (scene 55) and toggled in the options. run() plays music only
     * while it is true, and playCurrentSound, setCurrentSound and hideNotify check it too.
     */
    boolean soundOn;
    Image bgImage;
    Image[] loadingImages;
    Sprite loadingSprite;
    Image mapBackground;
    Sprite arrowSprite;
    Image arrowImage;
    Sprite roleSprite;
    Image[] images;
    Image[] statIconImages;
    Image checkImage;
    /**
     * True while the level-7 pre-match script runs on the map. handleMapKey sets it and loads
     * AnimSet.script, paintMap draws the script overlay meanwhile, and script command 27 clears it
     * before loading the match.
     */
    boolean busy = false;
    Image modeImg;
    /**
     * One byte per character. advanceMode sets the three picked characters to 1 after a free match
     * that canFinish accepts. While freeClearedCount is below 12 such a character cannot be picked
     * again, and paintSelectScreen shows its stat stars only when the entry is 1.
     */
    byte[] freeModeCleared = new byte[12];
    byte pickIndex = 0;
    /**
     * Characters picked in free mode, filled in order by handleSelectKey. enterScene(8) copies
     * them into opponentRoles. They also index the 12-entry freeModeCleared and rows of the name
     * strips, so each must lie in 0..11.
     */
    byte[] pickedRoles = new byte[3];
    /**
     * One entry per picked character, set to 1 once a hand that character requires was completed.
     * paintFreeGoals draws a check for each 1, and canFinish needs all three.
     */
    byte[] goalMet = new byte[3];
    /**
     * Top-left corners of the seven map stage markers, filled by enterScene(2). Stage s uses slot
     * 6 - s, so stage 0 is slot 6.
     */
    int[][] mapSlotPositions;
    /**
     * Where the selector image of each stage is drawn, indexed the same way as mapSlotPositions.
     */
    int[][] mapSelectorPositions;
    Image[] mapSlotImages;

    Image[] selectorImages;
    /**
     * Two map birds: the first stays at a fixed spot, the second crosses the screen at actorX,
     * actorY.
     */
    Sprite[] birdSprites;

    /**
     * Deal animation loaded by enterScene(4); drawDealAnimation steps it every second frame.
     */
    Sprite dealSprite;
    /**
     * Outcome of the last match: true for a stage win (computeRank) or a completed free-mode goal
     * (advanceMode). paintMessage, handleFreeGoalsKey and handleGameKey pick the win or loss texts
     * by it.
     */
    boolean dirty = false;
    /**
     * Three celebration animations for the champion ending; shopCounts picks one per particle.
     */
    Sprite[] animations;
    /**
     * 0 story, 1 free mode, 2 tutorial. The main menu sets it from currentMode and tutorialDone,
     * and script command 26 switches the finished tutorial to story. Many handlers branch on it,
     * for example to choose freeScores or totalScores.
     */
    int gameMode = 0;
    Image[] numberImages;
    Image tableImage;
    Image[] tileImages;
    Image dealerImage;
    Image windImage;
    String kongPrompt = "\u6760\u724c\u8bf7\u63093";
    Image promptImage;
    Image cursorImage;
    /**
     * Hand names of the settlement list, despite the field's name. enterScene(15) fills it from
     * eventQueue and drawDialog shows it next to menuLabels.
     */
    String[] helpLines;
    String[] infoLines;
    int infoLineCount;
    String message;
    Sprite effectSprite;
    private int[] statValues;
    /**
     * menuImages[0] is the table background for stageIndex and menuImages[1] the table edge at the
     * bottom; both come from loadSprites.
     */
    Image[] menuImages;
    /**
     * Corner and edge pieces tiled by drawPanel.
     */
    Image[] blueFrameImages;
    /**
     * Corner and edge pieces tiled by drawBadge.
     */
    Image[] boxImages;
    /**
     * Soft-key and button labels. drawPanel uses entries 2b and 2b+1 for button style b, and
     * scenes draw entries 4, 5, 6 and 7 in the bottom corners.
     */
    Image[] buttonLabelImages;
    /**
     * Corner, edge and tail pieces of the speech frames drawn by drawFrame and drawMessageBox.
     */
    Image[] panelImages;
    /**
     * Corner and edge of the highlight frame drawn by drawFramedPanel.
     */
    Image[] bigFrameImages;
    /**
     * A buffer of 48000 = 240 x 200 pixels of one translucent colour, filled in initResources.
     * drawPixelBox and paintSelectScreen read it with a scan length of 240, so a box filled from
     * it can be at most 240 wide and 200 tall.
     */
    int[] panelColors;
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
    /**
     * The owning MIDlet; scores, deal counters, the table server and the table actions are reached
     * through it.
     */
    private MahjongMidlet midlet;
    private GameTable gameLogic;
    private int activeSeat;
    private Vector discardList;
    private Tile currentHand;
    private boolean waitingInput;
    Tile[] hands = new Tile[4];
    int handIndex;
    public int round;
    private boolean drawn;
    private boolean[] optionFlags = {false, false, false, false, true};
    private int optionIndex;
    private int optionX;
    private int optionY;
    int tick = 0;
    /**
     * Up to three chow choices from setEatOptions; a null entry is no choice. Elements 1 and 2 are
     * the hand tiles that moveEatSelection marks, and drawCardGrid draws element 0 after them.
     */
    private Tile[][] eatGroups;
    private int groupIndex;
    private int groupCount;
    /**
     * Kong candidates offered by setGungCards. With one candidate the kong happens at once; with
     * more, inputMode 3 lets moveCursorInHand choose one.
     */
    private Vector gungTiles;
    private boolean hasPending;
    private boolean pendingShown;
    /**
     * Kong tiles already offered this round. setGungCards opens the claim menu only for a tile
     * missing from this list, and startRound clears it.
     */
    private TileList seenGungTiles;
    int[] rankValues;
    Image[] faceImages;
    Image[] portraitImages;
    Image[] badgeImages;
    Image[] digitImages;
    public SoundPlayer[] players;
    SoundPlayer[] opponents;
    int[] playerMoney;
    int scrollX = 0;
    int scrollY = 0;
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
    /**
     * Background scene chosen by script command 12. paintByScene draws the table (11), the deal
     * (31), the shop (5), the item menu (9) or the map (22) for it, and otherwise the bare table
     * with the opponents.
     */
    byte sceneType = 0;
    /**
     * Key filter of the scripted scene, set by script commands 2 and 13 and read by
     * handleScriptKey. Value 5 also restricts the shop to item 0, and value 11 also runs
     * updateTips in the tutorial.
     */
    byte filterMode = 0;
    /**
     * Number of rows of the loaded script table.
     */
    int recordCount;
    /**
     * Row of the script table that runScriptStep executes next. Commands that finish a row advance
     * it, and key handlers advance it to skip a row.
     */
    int roundCount = 0;
    int textX = 0;
    int textY = 0;
    /**
     * Text shown in the dialogue box: a page produced by typeText, or a win, loss or stage text in
     * story mode.
     */
    String currentLine;
    /**
     * Speaker id from column 2 of a command-1 row: 0 or less means no portrait, 1 the generic npc
     * sprite, and n above 1 the character sprite CardData.actionNames[n - 1].
     */
    int recordTotal;
    /**
     * Script rows as string arrays. Column 0 holds the command number, and the meaning of the
     * other columns depends on that command.
     */
    String[][] recordTable;
    /**
     * Wrapped message lines, not only for free mode. wrapText fills it with pieces of at most 10
     * characters and handleGameKey with unlock notices; paintOverlay, paintByScene, paintMap,
     * paintMessage and drawChampionEnding size their panels by its length.
     */
    String[] freeModeMessages;
    /**
     * Set by script command 9. While set, the tutorial item menu refuses to close, and when the
     * next item effect ends updateTips clears it and runs the next script row.
     */
    boolean hasSwapProp = false;
    byte selectedProp = -1;
    /**
     * Offset into the text of the current command-1 or command-11 row already shown. typeText
     * moves it forward one page at a time, and runScriptStep resets it to 0 once the whole text
     * was shown.
     */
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
    TileList itemOverlay;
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
    int aboutScroll = 0;
    final int aboutPageLines = 3;
    String[] moreGamesLines = {"\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053", "wap.games.example"};
    String[] visitConfirmLines = {"\u60a8\u786e\u5b9a\u8981\u8bbf\u95ee\u6e38\u620f\u9891\u9053",
            "\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f"};
    String inputText = "";
    int inputIndex = 0;
    final byte maxInput = 10;
    int[] diceValues = new int[2];
    int diceX;
    int diceY;
    int[][] leftFanPositions = {{0, 265}, {6, 245}, {24, 229}, {40, 215}, {54, 203}};
    int[][] rightFanPositions = {{223, 261}, {206, 242}, {192, 226}, {180, 212}, {170, 201}};
    int fanIndex = 0;
    int fanCount;
    boolean fanOpen;
    boolean winShown = false;
    int winnerSeat = -1;
    int winType = 0;
    Tile winningHand;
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
    /**
     * Byte buffer shared by the record helpers: loadRecord stores what it read here, and
     * packSaveBuffer or packGameState build the bytes that saveRecord then writes.
     */
    byte[] saveData;
    /**
     * Record store names: "other" holds the three progress bytes, "free" the packed free game, and
     * recordStoreName the scores, items and unlocks written by saveRecordStore.
     */
    final String otherRecordName = "other";
    final String freeRecordName = "free";
    String recordStoreName = "mahjong";
    byte subPhase = 0;
    final byte STATE_LOGO = 0;
    final byte STATE_DEMO = 100;
    final byte STATE_FREE_MODE = 99;
    final byte STATE_ROLE_SELECT = 80;
    final byte STATE_GAME_OVER = 79;
    final byte STATE_CONFIRM = 61;
    final byte STATE_PROMPT = 73;
    final byte STATE_MENU = 1;
    final byte STATE_MENU_RETURN = 31;
    final byte STATE_MAP = 2;
    /**
     * How many characters have cleared free mode; advanceMode adds 3 per cleared match. Below 12
     * it blocks re-picking cleared characters and lets enterScene(15) record newly met goals.
     */
    byte freeClearedCount = 0;
    Image[] iconImages;
    Image iconImage;
    Image[] charImages;
    Image arrowLRImg;
    Image arrowIcon;
    Image screenBackground;
    Image aboutImg;
    /**
     * Per-hand score texts built by enterScene(15), parallel to helpLines.
     */
    String[] menuLabels;
    /**
     * Sum of the hand scores in the settlement list, shown in statusText.
     */
    int fanTotal;
    String statusText;
    /**
     * Banner played in scene 15 when no settlement table is shown; drawDialog holds its last
     * frame.
     */
    Sprite banner;
    /**
     * Four strips for the in-game menu: the normal and selected item frames, then the normal and
     * selected icon strips with four rows each.
     */
    Image[] gameMenuImages;
    /**
     * Frames elapsed in the current scene. run() increments it each frame except while paused
     * (scene 5); scenes reset it to restart animations, and many timers test it modulo a period.
     */
    private int animFrame;
    int pendingTimer = 0;
    /**
     * Set when the player wins, by hu or by the item 8 effect. enterScene(15) needs it before
     * recording free-mode goals, and resetRoundFlags clears it.
     */
    public boolean claimPending;
    /**
     * The scene shown now, despite its name. paint, dispatchSceneKey and updateState all switch on
     * it; changeState sets it after enterScene, and overlays assign it directly.
     */
    byte nextState = 0;
    /**
     * 0 normal play, 1 claim menu, 2 chow choice, 3 kong choice. The table callbacks and
     * handleClaimAction set it, and handleKey and drawGameTable read it.
     */
    private int inputMode;
    /**
     * Hand list of the last round as Hashtables with "name" and "score" entries; enterScene(15)
     * turns it into helpLines and menuLabels and then drops it.
     */
    private Vector eventQueue;
    /**
     * Claim options in the order handleClaimAction and drawSeatRing use: 0 hu, 1 kong, 2 pong, 3
     * chow, 4 pass. resetKeys and startRound clear only entries 0..3.
     */
    private boolean[] actionFlags = { false, false, false, false, true };
    /**
     * updateTips calls since the last key press. run() clears it on every key, and once it passes
     * 150 the idle remarks switch from the early to the late set.
     */
    int idleTicks = 0;
    /**
     * True once loadSprites and reset have run for the current table. releaseImages clears it, so
     * the next game loads the table graphics again.
     */
    private boolean slotsReady;
    /**
     * Screen-sized overlay of 1600*3*16 = 76800 = 240 x 320 pixels filled with translucent black.
     * Scenes 60, 62 and 63 draw it over the table with a scan length of 240.
     */
    int[] frameBuffer;
    /**
     * Settlement graphics: strip 0 holds the three column headings, strip 1 the digits of the new
     * totals, strips 3 and 2 the digits of gains and losses, and strip 4 two halves for positive
     * and negative rows.
     */
    Image[] menuFrames;
    /**
     * Characters still to meet in story mode, with opponentPoolSize live entries. arrangeHand
     * fills the seats from the end, and each stage win drops two entries.
     */
    int[] opponentPool;
    int opponentPoolSize = 0;
    /**
     * Deals played in the current stage. advanceMode ends the stage when it is 7 after a deal, so
     * a stage has eight deals; enterScene(8) rearranges the opponents only while it is 0.
     */
    int dealStep = 0;
    /**
     * Character index of each opponent: left, top and right. loadSprites, drawPlayerInfo,
     * drawDialog and drawScoreBoard index by it, and saveRecordStore keeps it.
     */
    int[] opponentRoles = new int[3];
    /**
     * Animation offset per opponent: the sequence drawn is the opponent's base (6 for the first, 0
     * for the others) plus this value. The speech and idle remark code set it, and resetTyping
     * clears it.
     */
    int[] choiceCounts = new int[3];
    Image[] dialogFrames;
    /**
     * Side ornament of the discard board, drawn once and again mirrored.
     */
    Image nextImage;
    long frameStart;
    /**
     * True from enterScene(56) until loading has finished; updateState waits for it to clear
     * before leaving the loading scene.
     */
    boolean animating = false;
    /**
     * Cursor on the free-mode menu: 0 intro and 1 play, wrapping.
     */
    int freeCounter = 0;
    /**
     * First line of the free-mode intro page shown by drawScrollList.
     */
    int freeIntroLine = 0;
    /**
     * Number of characters picked so far on the role screen, 0..3.
     */
    byte pickCount = 0;
    /**
     * Character under the cursor on the role screen, 0..11.
     */
    byte cursor = 0;
    /**
     * 1 for each character already picked in this selection, so handleSelectKey refuses
     * duplicates.
     */
    byte[] selectedFlags = new byte[12];
    /**
     * Story menu cursor: 0 new story, 1 continue.
     */
    int menuIndex = 0;
    /**
     * y position of the moving map bird, re-randomised each time it wraps.
     */
    int actorY = 0;
    /**
     * Value kept between the sub-steps of an item screen: the chosen tile kind on scene 60, or the
     * chosen hand index on scene 63.
     */
    int pixelX = 0;
    /**
     * Cursor of the item screens: a tile kind 0..33 on the kind grid, a hand index, or an index
     * into an opponent's tiles.
     */
    int colOffset = 0;
    /**
     * Opponent seat 1..3 chosen on the item screens; dialogPositions[columnCount - 1] places its
     * pointer.
     */
    int columnCount = 1;
    /**
     * Controls whether soft-key labels are drawn. Message overlays clear it, and handleMessageKey
     * sets it again.
     */
    public boolean showButtons = true;
    /**
     * Selected row of the current list: shop, item menu or special tiles.
     */
    int cursorRow = 0;
    /**
     * Shop tab: 0 items, 1 special tiles.
     */
    int cursorTab = 0;
    /**
     * Settlement page: 0 hand list, 1 money table.
     */
    int dialogPage = 0;
    /**
     * Help page index; Renderable.HELP_TEXT holds seven lines per page.
     */
    int aboutPage = 0;
    /**
     * Last key from keyPressed, as an absolute value; keyPending marks that run() still has to
     * dispatch it.
     */
    int pendingKey;
    boolean keyPending;
    /**
     * Coin-shower particles of the settlement screen, sized chatMax by initMoney: chatX and chatY
     * hold the position, chatW the fall speed, chatH the state (0 free, 1 spawned, 2 falling, 3
     * retiring) and chatRows a frame counter.
     */
    Sprite chatSprite;
    int[] chatX;
    int[] chatY;
    int[] chatW;
    int[] chatH;
    int[] chatRows;
    final byte CODE_1 = 1;
    /**
     * Frames since the current script line began; drawMessageBox uses it to animate the speaker,
     * and updateState also advances it on the map.
     */
    int speakerFrame;
    /**
     * Scene the loading scene hands over to, also given to the scene loader.
     */
    byte loadTargetScene = 0;
    /**
     * Scene to return to from the options, help, about, shop and exit screens; callers set it
     * before changeState.
     */
    byte backScene;
    /**
     * In scene 15, true when setupRound reported a round with a settlement table to show. False
     * shows the banner instead, which ends by itself after 30 frames.
     */
    private boolean dialogVisible;
    /**
     * Cursor shared by the claim menu (0..3), the chow choice (0..2, or -1 before the first move)
     * and the kong choice (an index into gungTiles).
     */
    private int cursorIndex;
    /**
     * Which speeches drawPlayerInfo shows: 0 none, 1 round won, 2 claim made, 4 item used, 5 early
     * and 6 late idle remarks. updateTips returns it to 0 when the speech ends.
     */
    private int cursorStep;
    /**
     * Ticks into the current speech. drawPlayerInfo gives each opponent 15 ticks in turn, and
     * updateTips ends the speech after 45 ticks, or 20 for idle remarks.
     */
    private int gungCount;
    Sprite[] effectAnimations;
    /**
     * Idle remark and the opponent saying it, drawn while cursorStep is 5 or 6.
     */
    String lastActionText;
    int lastSeat;
    /**
     * Item or claim effect animation played over the table while effectActive is set; effectFrame
     * counts its frames.
     */
    Sprite effect;
    int effectFrame = 0;
    boolean effectActive = false;
    /**
     * Frame counter of the opponents' speech animations.
     */
    int opponentFrame = 0;
    /**
     * While set, the opponent at pageOffset plays its idle sequence once, with rollTick as the
     * frame counter.
     */
    boolean rollingFirst = false;
    /**
     * Scrolling tip band at the top of the table: chatShowing turns it on and chatText holds the
     * text.
     */
    boolean chatShowing = false;
    String chatText = null;
    int scrollTipX = 0; // x position of the scrolling chat text
    int rollTick = 0;
    int pageOffset = 0;
    /**
     * Vertical position and bounce speed of the falling logo in scene 31; updateState moves on
     * once the speed reaches 0.
     */
    int figureY = -20;
    int figureVelocity = -20;
    /**
     * Lines per page of the free-mode intro.
     */
    int freeIntroPageSize = 7;
    /**
     * What scene 81 is for: 0 viewing goals during a free game, 1 after the free match ended, 2
     * before the first deal of a free match.
     */
    byte confirmState = 0;
    /**
     * x position of the moving map bird, wrapped back to 0 after 270.
     */
    int actorX = 0;
    /**
     * Offset of the cloud layer on the map, reset to a small random value once it leaves the
     * screen.
     */
    int cloudDriftX = 0;
    int cloudDriftY = 0;
    /**
     * Four-tile batches dealt to each seat so far in the deal animation; index 0 is the player,
     * 1..3 the opponents.
     */
    int[] dealtBatches = new int[4];
    /**
     * Question shown by the confirm overlay (scene 111); confirmAction chooses what yes does: 0
     * leads to the exit screen, 1 to the main menu.
     */
    String confirmText = "";
    int confirmAction = 0;
    /**
     * True from a scored setupRound until resetRoundFlags. The win animation plays meanwhile, and
     * handleKey ignores keys.
     */
    boolean roundWon = false;
    /**
     * Scene that handleMessageKey restores when the message is dismissed.
     */
    byte messageReturnScene;
    /**
     * Characters unlocked by the last story win; choiceTotal counts the filled entries of
     * choiceAnswers.
     */
    int choiceTotal = 0;
    byte[] choiceAnswers;
    /**
     * Character of the opponent with the highest stage score, recorded on a stage win;
     * paintMessage draws name row scoreDelta + 1.
     */
    int scoreDelta = 0;
    /**
     * True while the map lists newly unlocked characters after a story win; handleMapKey pages
     * through the notices.
     */
    boolean choiceMode = false;
    /**
     * Two lines of the message overlay, scene 73.
     */
    String[] messageLines = new String[2];
    /**
     * Speaker sprite of script dialogue, chosen in runScriptStep from recordTotal.
     */
    Sprite actionSprite;
    /**
     * Row of the seven-row stage strip that paintOverlay draws for script command 22.
     */
    int branchIndex = 0;
    /**
     * Command number of the script row last run; the painters and handleMapKey read it to decide
     * what to show.
     */
    int opcode = 0;
    /**
     * Placement code passed to drawMessageBox: 0 a full-width box, -1 a box beside the speaker
     * sprite, 1..3 a bubble for an opponent.
     */
    int overlayX = 0;
    /**
     * Scene a script command entered without leaving the previous one; the next command 12 calls
     * leaveScene on it and resets it to -1.
     */
    byte pendingEffect = -1;
    final byte ONE = 1;
    /**
     * Table of the current round, bound by startRound. Its hand, melds, discards and history are
     * read while drawing and playing.
     */
    private GameTable table;
    /**
     * Two images for the top opponent: a face-down tile and a meld piece.
     */
    Image[] backCroupierImages;
    int effectTimer = 0;
    int maxVisibleRows = 9;
    /**
     * Tiles of the opponent chosen on scene 63, taken from midlet.tableGetCards() when the seat is
     * confirmed.
     */
    TileList shopMenu;
    /**
     * Pointer position for opponent seats 1..3 on the item screens.
     */
    int[][] dialogPositions = new int[][]{{20, 75}, {105, 55}, {210, 75}};
    /**
     * Position of the rightmost tile of the player's hand, not counting a drawn tile. Tiles to its
     * left are 15 pixels apart, and a drawn tile sits 22 pixels to its right.
     */
    int[] handOrigin = new int[2];
    /**
     * Six images of the left opponent: 0..4 show hand sizes, taken as 4 - i, and 5 is a meld.
     */
    Image[] cardFrames;
    /**
     * Six images of the right opponent, used like cardFrames.
     */
    Image[] rightCroupierImages;
    /**
     * Left soft-key images of the game table.
     */
    Image[] arrowButtons;
    /**
     * Right soft-key images; entry 0 also serves as a centre label in the special-tile menu.
     */
    Image[] cornerImagesRight;
    /**
     * Visible rows in the special-tile list; with 8 rows all eight entries fit.
     */
    int shopSlots = 8;
    /**
     * Visible rows in the shop list; tab 0 has 9 items, so it scrolls.
     */
    int shopPageRows = 7;
    /**
     * Five positions for the left opponent's hand images.
     */
    int[][] handPositions = { { 0, 265 }, { 6, 245 }, { 24, 229 }, { 40, 215 }, { 54, 203 } };
    /**
     * Five positions for the right opponent's hand images.
     */
    int[][] meldPositions = { { 223, 261 }, { 206, 242 }, { 192, 226 }, { 180, 212 }, { 170, 201 } };
    /**
     * Score change per seat of the last round, from setupRound; settleRound adds it to the scores.
     */
    private int roundScores[];
    /**
     * In-game menu cursor, 0..3.
     */
    byte menuCursor;
    /**
     * Particle arrays of the champion ending, despite their names: shopCosts holds the state,
     * shopLimits the x, shopTimes the y, shopCounts the animation and shopStocks the frame.
     */
    int shopCounts[];
    int shopLimits[];
    int shopTimes[];
    int shopCosts[];
    int shopStocks[];
    String aboutLines[] = { "\u793A\u4F8B\u6E38\u620F\u5DE5\u4F5C\u5BA4\u51FA\u54C1", "\u5BA2\u670D\u7535\u8BDD\uFF1A", "000-00000000", "\u5BA2\u670D\u90AE\u7BB1\uFF1A", "support@", "studio.example" };
    byte state = 0;
    byte nextState1 = 0;
    /**
     * Prompt drawn under the top opponent while canGung is set.
     */
    String prompt = "\u6760\u724c\u8bf7\u63093";
    /**
     * Set by setupRound; handleKey only plays the selected tile while it is false.
     */
    public boolean canDiscard;
    /**
     * Scene shown before pausing; handleMenuCommand restores it.
     */
    byte pausedScene;
    /**
     * Tile of the player's hand marked as selected; selectLastTile sets it to the drawn tile and
     * moveSelection moves it.
     */
    private Tile selectedTile;
    /**
     * Set by selectLastTile when the player has to discard, cleared once the tile is played.
     * handleKey only handles the hand keys while it is set.
     */
    private boolean hasHu;
    /**
     * Tile offered to the player for a claim, per seat. drawGameTable shows each at handAnchors,
     * and a claim action clears the entry.
     */
    Tile[] claimedTiles = new Tile[4];
    /**
     * Index into claimedTiles of the last offer: seat - 1, from setHandCard.
     */
    int candidateIndex;
    /**
     * Seat reference from setupRound or setClaimState, stored as value - 1; drawPlayerInfo uses it
     * to choose which opponent reacts differently.
     */
    public int discardCount;
    /**
     * Index of the only chow group when eatOptions is 1.
     */
    private int eatCursor;
    /**
     * True while a kong of an already-offered tile is possible. KEY_NUM3 then opens the claim
     * menu, and the prompt is drawn.
     */
    private boolean canGung;
    /**
     * Face-up tile images, one per kind, cut from the "up" strip.
     */
    Image[] tileFaceImages;
    /**
     * Claim menu pieces: the ring, disabled labels, enabled labels and a two-half selection mark.
     */
    Image[] actionImages;
    /**
     * Frame drawn behind a claimed tile.
     */
    Image cardDownImage;
    /**
     * Strip of 34 small tile faces side by side, drawn over cardBackImage and cardDownImage.
     */
    Image cardFaceStrip;
    /**
     * Digit strip of the table scores.
     */
    Image freeScoreDigits;
    /**
     * Score frame drawn at the four table edges.
     */
    Image frameImage;
    /**
     * Dealer marker, placed at dealerAnchors[dealer - 1].
     */
    Image backImage;
    /**
     * Start of each seat's meld row; index 0 also starts the player's melds.
     */
    int[][] handLayout = new int[4][2];
    /**
     * Where each seat's claimed tile is drawn.
     */
    int[][] handAnchors = new int[4][2];
    /**
     * Dealer marker position per seat.
     */
    int[][] dealerAnchors = new int[4][2];
    String[] exitLabels = {"\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053", "wap.gamechannel.example"};
    String[] exitLines = {"\u60a8\u786e\u5b9a\u8981\u8bbf\u95ee\u6e38\u620f\u9891\u9053",
          "\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f"};
    /**
     * Origin of the kong candidate row and its arrow.
     */
    int cursorX;
    int cursorY;
    /**
     * Frame of the win animation; it advances every second frame until the last frame, which
     * stays.
     */
    int winAnimFrame = 0;
    /**
     * Tile drawn in the centre of the claim ring; chatOpen and chatCount track new kong offers.
     */
    Tile chatBox;
    boolean chatOpen = false;
    /**
     * Four action sounds: setClaimState plays entry state, and setupRound entry 0.
     */
    SoundPlayer[] actionSounds;
    Image cardBackImage;
    /**
     * Last seat with a positive score in setupRound.
     */
    int chatSelected = -1;
    /**
     * Characters per line for drawMessageBox, measureLines and wrapLines; drawMessageBox sets it
     * to 12 for mode 0 and to 8 otherwise.
     */
    int chatScroll = 0;
    int chatCount = 0;
    final byte CODE_60 = 60;
    final byte CODE_61 = 61;
    final byte CODE_64 = 64;
    final byte CODE_14 = 14;
    final byte CODE_15 = 15;
    final byte CODE_22 = 22;
    final byte CODE_17 = 17;
    public int pendingAction;
    /**
     * Number of non-null chow groups from setEatOptions.
     */
    private int eatOptions;
    public SoundPlayer[] cardSounds;
    /**
     * Size of the coin particle arrays.
     */
    int chatMax;
    /**
     * Last state given to setClaimState.
     */
    int claimState = 0;

    /**
     * The canvas starts on the sound question (scene 55) and reads the saved progress before the
     * loop thread begins.
     */
    public MahjongCanvas(MahjongMidlet midlet) {
        // All layout assumes the full 240 x 320 screen, so the soft-key area is claimed too.
        setFullScreenMode(true);
        this.midlet = midlet;
        // Loads the frame images every panel uses and fills panelColors; nothing else loads until
        // a scene is entered.
        initResources();
        try {
            // Room for three chow choices; setEatOptions and setGungCards replace these later.
            eatGroups = new Tile[3][];
            gungTiles = new Vector();
            seenGungTiles = new TileList();
        } catch (Exception e) {
            System.out.print("MJTable Exception");
        }
        try {
            // 读取保存的设置
            loadRecord("other", 1);
            // The "other" record holds the three bytes of packSaveBuffer: tutorialDone,
            // storyLevel, highestStoryLevel. Without it saveData stays null and the defaults 0, 1
            // and 1 remain; a shorter record throws, and the exception is ignored.
            if (saveData != null) {
                tutorialDone = saveData[0];
                storyLevel = saveData[1];
                highestStoryLevel = saveData[2];
            }
        } catch (Exception e) {}
        initStep = 0;
        // Scene 55: the sound question.
        changeState((byte) 55);
        // The loop thread starts last, after the first scene and the saved values are in place.
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Loads the images that stay loaded for the whole run (panel, badge, label and speech frames)
     * and fills the shared translucent buffer; leaveScene never releases these.
     */
    void initResources() {
        blueFrameImages = new Image[2];
        for (int i = 0; i < blueFrameImages.length; i++) {
            blueFrameImages[i] = loadImage(new StringBuffer().append("blueframe").append(i).toString());
        }
        boxImages = new Image[2];
        for (int i = 0; i < boxImages.length; i++) {
            boxImages[i] = loadImage(new StringBuffer().append("bsframe").append(i).toString());
        }
        buttonLabelImages = new Image[8];
        for (int i = 0; i < buttonLabelImages.length; i++) {
            buttonLabelImages[i] = loadImage(new StringBuffer().append("framefont").append(i).toString());
        }
        panelImages = new Image[3];
        for (int i = 0; i < panelImages.length; i++) {
            panelImages[i] = loadImage(new StringBuffer().append("sayFrame").append(i).toString());
        }
        // All item marks start unused.
        for (int i = 0; i < flags.length; i++) {
            flags[i] = 0;
        }
        bigFrameImages = new Image[2];
        for (int i = 0; i < 2; i++) {
            bigFrameImages[i] = loadImage(new StringBuffer().append("bigframe").append(i + 1).toString());
        }
        // Anchor of the three opponent sprites: left, top and right of the table.
        seatPositions = new int[3][2];
        seatPositions[0][0] = 20;
        seatPositions[0][1] = 260;
        seatPositions[1][0] = 95;
        seatPositions[1][1] = 245;
        seatPositions[2][0] = 210;
        seatPositions[2][1] = 260;
        // 半透明遮罩用的像素 (0xDFFFFFFF)
        panelColors = new int[48000];
        for (int i = 0; i < panelColors.length; i++) {
            panelColors[i] = -536870913;
        }
    }

    /**
     * Installs a new script table and rewinds it to row 0, clearing the background scene, the key
     * filter, the item wait and the quit flag. The parameter shadows the field; the old table is
     * dropped and collected before the new one is stored.
     */
    void resetRecords(String[][] recordTable) {
        this.recordTable = null;
        currentLine = null;
        freeModeMessages = null;
        System.gc();
        sceneType = 0;
        filterMode = 0;
        hasSwapProp = false;
        quitRequested = false;
        charOffset = 0;
        this.recordTable = recordTable;
        // recordCount is the row count of the new table.
        recordCount = this.recordTable.length;
        roundCount = 0;
        recordTotal = 0;
    }


  /**
   * Loads what a scene needs and sets its starting values; changeState calls it after leaveScene
   * on the old scene. Scenes not listed load nothing, and some cases also change the music, reset
   * progress or start a script.
   */
  void enterScene(byte scene)
  {
    switch (scene) {
    // Logo: requests the intro tune once and loads the logo animation.
    case 0:
      if (this.currentSound != null) {
        this.currentSound.close();
        this.currentSound = null;
      }
      this.musicMode = 2;

      if (this.currentSound != null) {
        this.currentSound.close();
        this.currentSound = null;
      }
      // musicMode 2 tells run() to try starting this tune only on its next frame and then stop
      // retrying. Music with musicMode 1 is restarted on every frame in which its state is not
      // STARTED.
      this.currentSound = new SoundPlayer("/midi/yidong.mid", 1, 0);

      this.animFrame = 0;

      this.introSprite = loadAction("lz01logo", new String[] { "bg", "logo3", "logo2", "logo5" });

      break;
    // Main menu: table graphics are dropped, and the rest loads only while menuSprites is null,
    // which leaveScene(1) guarantees after a visit. After scene 31, which loads the same set,
    // nothing is reloaded. readRecordStore refreshes saved progress.
    case 1:
      releaseImages();
      if (this.menuSprites == null) {
        if (this.currentSound != null) {
          this.currentSound.close();
          this.currentSound = null;
        }
        this.musicMode = 1;
        this.currentSound = new SoundPlayer("/midi/menu.mid", -1, 0);

        this.menuSprites = new Sprite[2];
        this.menuSprites[0] = loadAction("logo", new String[] { "logo" });
        this.menuSprites[1] = loadAction("start_12jc", new String[] { "start_12jc" });
        this.screenBackground = loadImage("musicImg0");
        this.backgroundImage = loadImage("menuMain");
        this.buttonImages = new Image[2];
        this.buttonImages[0] = loadImage("menuBack");
        this.buttonImages[1] = loadImage("menuPoint");

        this.dialogStep = 0;
        this.animFrame = 0;

        readRecordStore();
      }

      break;
    // Stage map: table graphics are dropped, the map music starts, and the markers, birds and
    // clouds load.
    case 2:
      releaseImages();
      if (this.currentSound != null) {
        this.currentSound.close();
        this.currentSound = null;
      }
      this.musicMode = 1;
      this.currentSound = new SoundPlayer("/midi/playing.mid", -1, 0);
      if (this.soundOn)
        this.currentSound.play();
      this.mapBackground = loadImage("mapPack");
      this.mapSlotImages = new Image[2];
      for (int i = 0; i < this.mapSlotImages.length; i++) {
        this.mapSlotImages[i] = loadImage(new StringBuffer().append("lock").append(i).toString());
      }

      this.birdSprites = new Sprite[2];
      this.birdSprites[0] = loadAction("niao1", new String[] { "niao1" });
      this.birdSprites[1] = loadAction("niao2", new String[] { "niao2" });
      // randomWithOffset shifts by 51, which Java reduces to 51 & 31 = 19, so the value is
      // (nextInt >>> 19) % 270, in 0..269.
      this.actorY = randomWithOffset(50, 270);

      this.screenBackground = loadImage("cloud");

      // Slot 6 holds stage 0 and slot 0 stage 6; paintMap maps stage s to slot 6 - s.
      this.mapSlotPositions = new int[7][2];
      this.mapSlotPositions[6][0] = 30;
      this.mapSlotPositions[6][1] = 270;
      this.mapSlotPositions[5][0] = 85;
      this.mapSlotPositions[5][1] = 235;
      this.mapSlotPositions[4][0] = 165;
      this.mapSlotPositions[4][1] = 265;
      this.mapSlotPositions[3][0] = 185;
      this.mapSlotPositions[3][1] = 190;
      this.mapSlotPositions[2][0] = 210;
      this.mapSlotPositions[2][1] = 140;
      this.mapSlotPositions[1][0] = 10;
      this.mapSlotPositions[1][1] = 180;
      this.mapSlotPositions[0][0] = 130;
      this.mapSlotPositions[0][1] = 115;
      this.mapSelectorPositions = new int[7][2];
      this.mapSelectorPositions[6][0] = 10;
      this.mapSelectorPositions[6][1] = 220;
      this.mapSelectorPositions[5][0] = 90;
      this.mapSelectorPositions[5][1] = 190;
      this.mapSelectorPositions[4][0] = 60;
      this.mapSelectorPositions[4][1] = 225;
      this.mapSelectorPositions[3][0] = 60;
      this.mapSelectorPositions[3][1] = 150;
      this.mapSelectorPositions[2][0] = 100;
      this.mapSelectorPositions[2][1] = 80;
      this.mapSelectorPositions[1][0] = 20;
      this.mapSelectorPositions[1][1] = 115;
      this.mapSelectorPositions[0][0] = 90;
      this.mapSelectorPositions[0][1] = 60;
      // The tutorial uses its own prompt images and starts the map script, except when it comes
      // back from the tutorial scene or while quitRequested is set; then the running script
      // continues.
      if (this.gameMode == 2) {
        this.dialogFrames = new Image[3];
        this.dialogFrames[0] = loadImage("strJC");
        this.dialogFrames[1] = loadImage("openKey");
        this.dialogFrames[2] = loadImage("houseName");

        if ((this.nextState != 100) && (!this.quitRequested)) {
          resetRecords(new AnimSet().mapScript);
        }
      } else {
        // Story and free mode share these frames for the unlock and stage notices.
        this.dialogFrames = new Image[5];
        this.dialogFrames[0] = loadImage("lastPai");
        this.dialogFrames[1] = loadImage("openFree");
        this.dialogFrames[2] = loadImage("rolename");
        this.dialogFrames[3] = loadImage("openKey");
        this.dialogFrames[4] = loadImage("houseName");
      }

      // One selector image per stage 0..6.
      this.selectorImages = new Image[7];
      for (int i = 0; i < this.selectorImages.length; i++) {
        this.selectorImages[i] = loadImage(new StringBuffer().append("smallMap").append(i).toString());
      }
      if (this.gameMode == 0) {
        // The record store is read before storyLevel is used below, so the selection reflects
        // saved progress.
        readRecordStore();
        this.busy = false;
        if (this.storyLevel == 2) {
          this.opponentPool = new int[12];
          this.opponentPoolSize = 12;
          // Fills opponentPool with the identity sequence 0..11.
          for (int i = 0; i < 12; i++) this.opponentPool[i] = i;
        }
        // storyLevel counts from 1 and stageIndex from 0. For example, unlocked 3 selects
        // index 2.
        this.stageIndex = ((byte)(this.storyLevel - 1));
      } else if (this.gameMode == 1) {
        // Free mode starts on the first stage.
        this.stageIndex = 0;
        if (this.highestStoryLevel > 7) {
          this.highestStoryLevel = 7;
        }

      }

      break;
    // Deal animation; updateState times the batches from animFrame 0.
    case 4:
      this.dealSprite = loadAction("fapai", new String[] { "fapai" });
      this.animFrame = 0;

      break;
    // Shop: it opens on tab 0, row 0, at the list step (dialogStep 1).
    case 6:
      this.screenBackground = loadImage("helpBack");

      this.iconImage = loadImage("itemImg");

      this.arrowLRImg = loadImage("arrowLR");
      this.arrowIcon = loadImage("arrow");
      this.charImages = new Image[6];
      for (int i = 0; i < this.charImages.length; i++) {
        this.charImages[i] = loadImage(new StringBuffer().append("shopImg").append(i).toString());
      }
      this.dialogFrames = new Image[2];
      for (int i = 0; i < this.dialogFrames.length; i++) {
        this.dialogFrames[i] = loadImage(new StringBuffer().append("shopYS").append(i).toString());
      }

      this.showButtons = true;
      this.cursorRow = 0;
      this.cursorTab = 0;
      this.dialogStep = 1;
      this.scrollOffset = 0;

      break;
    case 16:
      this.dialogFrames = new Image[2];
      this.dialogFrames[0] = loadImage("titYB");
      this.dialogFrames[1] = loadImage("mold0");
      break;
    // Ornament of the discard board, scene 17.
    case 17:
      this.nextImage = loadImage("taoflow");
      break;
    // Help needs tile images for its example hands; they are cut from the "down" strip only if
    // loadSprites has not made them already.
    case 12:
      if (this.tileImages == null) {
        this.tileImages = new Image[34];

        // Cut the tile strip into 15x20 tiles
        Image image = loadImage("down");
        // Each 15 x 20 image draws the strip shifted left by 15 * i, so tile 3 copies strip pixels
        // 45..59.
        for (int i = 0; i < this.tileImages.length; i++) {
          this.tileImages[i] = Image.createImage(15, 20);
          // Anchor 20 is Graphics.TOP | Graphics.LEFT, 16 + 4.
          this.tileImages[i].getGraphics().drawImage(image, -15 * i, 0, 20);
        }
        image = null;
      }
      // Two title images: drawHelp uses 0 for pages 0..3 and 1 for later pages.
      this.fontImages = new Image[2];
      for (int i = 0; i < this.fontImages.length; i++) {
        this.fontImages[i] = loadImage(new StringBuffer().append("helpTitle").append(i).toString());
      }
      this.screenBackground = loadImage("helpBack");
      this.aboutPage = 0;
      break;
    case 13:
      this.screenBackground = loadImage("helpBack");
      this.aboutImg = loadImage("imgAbout");
      break;
    case 14:
      this.screenBackground = loadImage("helpBack");
      this.bgImage = loadImage("imgSet");
      break;
    // In-game menu frames.
    case 19:
      this.gameMenuImages = new Image[4];
      for (int i = 0; i < this.gameMenuImages.length; i++) {
        this.gameMenuImages[i] = loadImage(new StringBuffer().append("frame").append(i + 1).toString());
      }
      break;
    // Champion ending: table graphics go, the particle slots reset, and the win script runs its
    // first row at once.
    case 29:
      releaseImages();
      this.screenBackground = loadImage("winBack");

      initSlots();
      this.animations = new Sprite[3];
      for (int i = 0; i < this.animations.length; i++) {
        this.animations[i] = loadAction(new StringBuffer().append("texiao").append(i + 7).toString(), new String[] { new StringBuffer().append("texiao").append(i + 7).toString() });
      }
      resetRecords(new AnimSet().winScript);
      runScriptStep();
      break;
    // Settlement: starts the coin shower and turns the round's hand list into display lines.
    case 15:
      this.showButtons = false;
      initMoney();
      this.menuFrames = new Image[5];
      for (int i = 0; i < this.menuFrames.length; i++) {
        this.menuFrames[i] = loadImage(new StringBuffer().append("totle").append(i).toString());
      }
      this.dialogFrames = new Image[2];
      this.dialogFrames[0] = loadImage("taiShow");
      this.dialogFrames[1] = loadImage("rolename");

      this.banner = loadAction("liujv", new String[] { "liujv" });
      this.animFrame = 0;
      this.fanTotal = 0;
      // One name and one score text per hand entry; eventQueue must have been set by setupRound
      // before this scene.
      String[] names = new String[this.eventQueue.size()];
      String[] scoreTexts = new String[this.eventQueue.size()];
      for (int i = 0; i < names.length; i++)
      {
        Hashtable hashtable = (Hashtable)this.eventQueue.elementAt(i);
        int j = ((Integer)hashtable.get("score")).intValue();
        // fanTotal collects the grand total. For example, scores 2, 3 and 1 give 6.
        this.fanTotal += j;
        names[i] = ((String)hashtable.get("name"));
        scoreTexts[i] = new StringBuffer().append(j).append("番").toString();
      }
      // The queue is consumed here and dropped.
      this.eventQueue = null;
      this.statusText = (new StringBuffer().append("总计").append(this.fanTotal).append("番").toString());
      this.helpLines = names;
      this.menuLabels = scoreTexts;
      names = null;
      scoreTexts = null;

      // The settlement opens on the hand list page.
      this.dialogPage = 0;
      // Only for challenge mode before round 12, with a pending claim and flags[8] not 1. Any
      // dealt tile whose id appears in CardMatcher.matchedIds is marked in goalMet.
      if ((this.gameMode == 1) && (this.freeClearedCount < 12) && (this.claimPending) && (this.flags[8] != 1)) {
        for (int i = 0; i < this.pickedRoles.length; i++)
          for (int j = 0; j < CardMatcher.matchedIds.size(); j++) {
            if (this.pickedRoles[i] == Integer.parseInt((String) CardMatcher.matchedIds.elementAt(j))) {
              this.goalMet[i] = 1;
            }
          }
      }
      break;
    // Tutorial: the fixed opponents 11, 2 and 3 are set before loadSprites, which loads their
    // sprites from opponentRoles; the demo script then starts at row 0.
    case 100:
      if (this.currentSound != null) {
        this.currentSound.close();
        this.currentSound = null;
      }

      this.musicMode = 2;
      this.opponentRoles[0] = 11;
      this.opponentRoles[1] = 2;
      this.opponentRoles[2] = 3;

      // Sprites load and reset() runs only while slotsReady is clear. releaseImages clears it, so
      // a later game loads them again.
      if (!this.slotsReady) {
        loadSprites();
        reset();
        this.slotsReady = true;
      }

      resetRecords(new AnimSet().demoScript);

      break;
    // Exit screen background.
    case 44:
      this.screenBackground = loadImage("urlImg");
      break;
    // Free-mode intro text, starting on page 0.
    case 97:
      this.freeIntroLine = 0;
      this.screenBackground = loadImage("helpBack");

      this.modeImg = loadImage("imgMoshi");
      break;
    // Free-mode menu with the map music; the cursor starts on the intro entry.
    case 99:
      if (this.currentSound != null) {
        this.currentSound.close();
        this.currentSound = null;
      }
      this.musicMode = 1;
      this.currentSound = new SoundPlayer("/midi/playing.mid", -1, 0);
      if (this.soundOn) {
        this.currentSound.play();
      }
      this.screenBackground = loadImage("helpBack");
      this.arrowImage = loadImage("freeStr");

      this.dialogStep = 0;
      this.freeCounter = 0;
      this.showButtons = true;

      break;
    case 60:
      // Full-screen translucent black overlay
      this.frameBuffer = new int[1600 * 3 * 16];
      for (int i = 0; i < this.frameBuffer.length; i++) {
        this.frameBuffer[i] = 1342177280;
      }
      this.dialogStep = 1;
      this.pixelX = 0;
      this.colOffset = 0;
      break;
    // Random tile item: the hand cursor starts at index 0 and nothing is loaded.
    case 61:
      this.colOffset = 0;
      break;
    // Item menu: four images, the list step, the first row.
    case 57:
      this.screenBackground = loadImage("helpBack");
      this.arrowIcon = loadImage("arrow");
      this.iconImages = new Image[4];

      this.iconImages[0] = loadImage("userItem0");
      this.iconImages[1] = loadImage("userItem1");
      this.iconImages[2] = loadImage("shopImg4");
      this.iconImages[3] = loadImage("shopImg2");

      this.dialogStep = 1;
      this.cursorRow = 0;
      this.scrollOffset = 0;
      break;
    // Special-tile menu: the item menu images plus the special tile names, list step, first row.
    case 71:
      this.screenBackground = loadImage("helpBack");
      this.arrowIcon = loadImage("arrow");
      this.iconImages = new Image[5];
      this.iconImages[0] = loadImage("userItem0");
      this.iconImages[1] = loadImage("userItem1");
      this.iconImages[2] = loadImage("shopImg4");
      this.iconImages[3] = loadImage("shopImg2");
      this.iconImages[4] = loadImage("shopImg5");
      this.dialogStep = 1;
      this.cursorRow = 0;
      this.scrollOffset = 0;
      this.showButtons = true;
      break;
    // Swap-with-opponent item: starts at the seat step (dialogStep 2) on seat 1.
    case 63:
      this.cursorImage = loadImage("point");
      this.frameBuffer = new int[1600 * 3 * 16];
      for (int i = 0; i < this.frameBuffer.length; i++) {
        this.frameBuffer[i] = 1342177280;
      }
      this.columnCount = 1;
      this.dialogStep = 2;
      this.pixelX = 0;
      this.colOffset = 0;
      break;
    // Peek item: the overlay and the pointer, with seat 1 chosen.
    case 62:
      this.frameBuffer = new int[1600 * 3 * 16];
      for (int i = 0; i < this.frameBuffer.length; i++) {
        this.frameBuffer[i] = 1342177280;
      }
      this.cursorImage = loadImage("point");
      this.columnCount = 1;
      break;
    // Sound question: six prompt images; animFrame starting at 0 delays the choice for 15 frames.
    case 55:
      this.animFrame = 0;
      this.soundPromptImages = new Image[6];
      for (int i = 0; i < this.soundPromptImages.length; i++) {
        this.soundPromptImages[i] = loadImage(new StringBuffer().append("yidong").append(i).toString());
      }
      break;
    // Attract screen: loads the same menu graphics and music as scene 1, so enterScene(1)
    // afterwards finds menuSprites set and keeps them.
    case 31:
      this.musicMode = 1;
      if (this.currentSound != null) {
        this.currentSound.close();
        this.currentSound = null;
      }
      this.currentSound = new SoundPlayer("/midi/menu.mid", -1, 0);
      this.screenBackground = loadImage("musicImg0");
      this.menuSprites = new Sprite[2];
      this.menuSprites[0] = loadAction("logo", new String[] { "logo" });
      this.menuSprites[1] = loadAction("start_12jc", new String[] { "start_12jc" });
      this.screenBackground = loadImage("musicImg0");
      this.backgroundImage = loadImage("menuMain");
      this.buttonImages = new Image[2];
      this.buttonImages[0] = loadImage("menuBack");
      this.buttonImages[1] = loadImage("menuPoint");
      this.dialogStep = 0;
      this.animFrame = 0;
      readRecordStore();
      break;
    // Story menu, cursor on the first entry.
    case 32:
      this.screenBackground = loadImage("musicImg0");
      this.arrowImage = loadImage("restart");

      this.menuIndex = 0;
      this.dialogStep = 0;
      this.showButtons = true;
      break;
    // Loading screen; animating stays set until loading has finished.
    case 56:
      this.animating = true;
      this.loadingSprite = loadAction("logo", new String[] { "logo" });
      this.loadingImages = new Image[2];
      for (int i = 0; i < this.loadingImages.length; i++) {
        this.loadingImages[i] = loadImage(new StringBuffer().append("load").append(i + 1).toString());
      }
      this.animFrame = 0;

      break;
    // Role select for a new free match: table graphics go, every seat starts with 5000, the game
    // counters restart, a dealer is drawn, and earlier picks and goals are cleared.
    case 80:
      releaseImages();
      this.images = new Image[11];
      for (int i = 0; i < this.images.length; i++) {
        this.images[i] = loadImage(new StringBuffer().append("csRole").append(i).toString());
      }
      this.statIconImages = new Image[2];
      for (int i = 0; i < this.statIconImages.length; i++) {
        this.statIconImages[i] = loadImage(new StringBuffer().append("mold").append(i).toString());
      }
      this.dialogFrames = new Image[1];
      this.dialogFrames[0] = loadImage("chooseQD");
      this.screenBackground = loadImage("helpBack");

      this.arrowLRImg = loadImage("arrowLR");
      this.pickCount = 0;
      this.cursor = 0;

      this.midlet.numGames = 0;
      this.midlet.numDeals = 0;
      // abs(nextInt) % 4 + 1 gives 1..4, the range dealerAnchors[dealer - 1] needs.
      this.midlet.dealer = (Math.abs(random.nextInt()) % 4 + 1);

      for (int i = 0; i < 4; i++) {
        this.midlet.freeScores[i] = 5000;
      }
      // Sprite of character 0, where the cursor starts.
      this.roleSprite = loadAction(CardData.actionNames[this.cursor], CardData.actionFrames[this.cursor]);
      for (int i = 0; i < this.selectedFlags.length; i++) {
        this.selectedFlags[i] = 0;
      }
      for (int i = 0; i < 3; i++)
        this.pickedRoles[i] = (this.goalMet[i] = 0);
      this.dialogStep = 0;
      this.dirty = false;

      this.showButtons = true;
      break;
    // Free goals screen images.
    case 81:
      this.checkImage = loadImage("passImg");
      this.dialogFrames = new Image[2];
      this.dialogFrames[0] = loadImage("winItem");
      this.dialogFrames[1] = loadImage("csRole10");
      break;
    // End-of-match images.
    case 79:
      this.dialogFrames = new Image[3];
      this.dialogFrames[0] = loadImage("paiEnd");
      this.dialogFrames[1] = loadImage("rolename");
      this.dialogFrames[2] = loadImage("mathLose");
      break;
    // Hand exchange pointer, seat 1.
    case 64:
      this.cursorImage = loadImage("point");
      this.columnCount = 1;
      break;
    // Game table: graphics load once per game, and the opponents start on their base animation.
    case 11:
      if (!this.slotsReady) {
        loadSprites();
        reset();
        this.slotsReady = true;
      }

      for (int i = 0; i < 3; i++) {
        this.choiceCounts[i] = 0;
      }break;
    // Special-tile prompt before each deal. In story mode the first deal of a stage draws a dealer
    // and arranges the opponents; free mode seats the picked characters. loadSprites runs after
    // that because it loads the opponents' sprites from opponentRoles.
    case 8:
      if (this.currentSound != null) {
        this.currentSound.close();
        this.currentSound = null;
      }
      this.musicMode = 2;
      if (this.gameMode == 0) {
        if (this.dealStep == 0) {
          this.midlet.numDeals = 0;
          this.midlet.dealer = (Math.abs(random.nextInt()) % 4 + 1);

          arrangeHand();
        }
      }
      else if (this.gameMode == 1) {
        for (int i = 0; i < 3; i++) {
          this.opponentRoles[i] = this.pickedRoles[i];
        }
      }
      if (!this.slotsReady) {
        loadSprites();
        reset();
        this.slotsReady = true;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Switches scenes: releases the current scene's resources, collects garbage, loads the new scene
   * and only then records it in nextState, so the painters see the new code once its images exist.
   * While quitRequested is set the release is skipped.
   */
  void changeState(byte scene)
  {
    if (!this.quitRequested) {
      leaveScene(this.nextState);

      System.gc();
    }
    enterScene(scene);

    this.nextState = scene;
  }

  /**
   * Drops the references enterScene loaded for a scene so the images can be collected. Scenes not
   * listed keep everything; the table graphics are released separately by releaseImages.
   */
  void leaveScene(byte scene)
  {
    switch (scene) {
    case 0:
      this.introSprite = null;

      break;
    case 63:
      this.frameBuffer = null;
      this.cursorImage = null;
      break;
    case 62:
      this.frameBuffer = null;
      this.cursorImage = null;
      break;
    case 64:
      this.cursorImage = null;
      break;
    case 60:
      this.frameBuffer = null;
      break;
    case 1:
      this.menuSprites = null;
      this.screenBackground = null;
      this.backgroundImage = null;
      this.buttonImages = null;
      break;
    case 2:
      this.dialogFrames = null;

      this.currentLine = null;
      this.selectorImages = null;

      this.mapSlotPositions = null;
      this.mapSelectorPositions = null;
      this.mapBackground = null;
      this.screenBackground = null;
      this.birdSprites = null;
      this.mapSlotImages = null;
      break;
    case 12:
      this.fontImages = null;

      this.screenBackground = null;

      break;
    case 4:
      this.dealSprite = null;
      break;
    case 6:
      this.screenBackground = null;
      this.iconImage = null;
      this.arrowLRImg = null;
      this.arrowIcon = null;

      this.charImages = null;
      this.dialogFrames = null;
      break;
    case 16:
      this.dialogFrames = null;

      break;
    case 17:
      this.nextImage = null;
      break;
    case 13:
      this.screenBackground = null;
      this.aboutImg = null;

      break;
    case 14:
      this.screenBackground = null;
      this.bgImage = null;
      break;
    case 19:
      this.gameMenuImages = null;
      break;
    case 29:
      this.screenBackground = null;
      this.animations = null;
      break;
    // The settlement also drops the coin particles.
    case 15:
      this.menuFrames = null;
      this.dialogFrames = null;
      this.banner = null;

      this.chatX = null;

      this.chatY = null;
      this.chatW = null;

      this.chatH = null;
      this.chatRows = null;
      this.chatSprite = null;

      break;
    case 44:
      this.screenBackground = null;
      break;
    case 97:
      this.screenBackground = null;
      this.modeImg = null;
      break;
    case 99:
      this.screenBackground = null;
      this.arrowImage = null;
      break;
    case 55:
      this.soundPromptImages = null;
      break;
    case 57:
      this.iconImages = null;
      this.screenBackground = null;
      this.arrowIcon = null;
      break;
    case 71:
      this.screenBackground = null;
      this.iconImages = null;
      this.arrowIcon = null;
      break;
    case 32:
      this.screenBackground = null;
      this.arrowImage = null;

      break;
    case 80:
      this.images = null;
      this.statIconImages = null;
      this.screenBackground = null;
      this.dialogFrames = null;
      this.arrowLRImg = null;
      this.roleSprite = null;
      break;
    case 81:
      this.checkImage = null;
      this.dialogFrames = null;
      break;
    case 79:
      this.dialogFrames = null;
      break;
    default:
      break;
    }
  }

  /**
   * Loads /img/<name>.png. On failure it logs and returns null, and the null only shows up when
   * the image is drawn.
   */
  public static Image loadImage(String name)
  {
    Image image = null;
    try {
      image = Image.createImage(new StringBuffer().append("/img/").append(name).append(".png").toString());
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(new StringBuffer().append("loadImage error name =  ").append(name).append("  /n").append(e.toString()).toString());
    }

    return image;
  }

  /**
   * Loads the animation file /action/<name>.a with the given frame image names.
   */
  Sprite loadAction(String name, String[] frameNames)
  {
    return Sprite.load(new StringBuffer().append("/action/").append(name).append(".a").toString(), frameNames);
  }

  /**
   * Game loop of the thread started by the constructor. Each pass dispatches a stored key,
   * advances scene timers, repaints and waits out the rest of the 100 ms period; an exception ends
   * only that pass, and the loop never returns.
   */
  public void run()
  {
    long framePeriod = 100L;
    while (true) {
      try {
        this.frameStart = System.currentTimeMillis();
        // Animations freeze while paused.
        if (this.nextState != 5) {
          this.animFrame += 1;
        }
        if (this.soundOn) {
          if ((this.currentSound != null) && (this.musicMode != 0))
          {
            // Music is restarted while its state is not STARTED, except in scene 5.
            if ((this.nextState != 5) && (this.currentSound.player.getState() != Player.STARTED))
            {
              this.currentSound.play();
            }
            // musicMode 2 is a one-shot request. After one attempt it drops to 0 and the player is
            // no longer polled.
            if (this.musicMode == 2)
              this.musicMode = 0;
          }
        }
        // A key is applied before updateState, so a scene change it makes is in place for this
        // frame's update and paint. Any key resets the idle counters.
        if (this.keyPending) {
          this.pendingTimer = 0;
          this.idleTicks = 0;
          dispatchSceneKey(this.pendingKey);
          this.keyPending = false;
        }
        updateState();
        repaintScreen();
        // Keep a steady frame period
        this.frameStart = (System.currentTimeMillis() - this.frameStart);
        // Example: a pass that took 30 ms sleeps 70 ms; one that took 120 ms does not sleep at
        // all.
        if (this.frameStart < framePeriod)
          Thread.sleep(framePeriod - this.frameStart);
      } catch (Exception e) {
        System.out.println("run Exception");
        System.out.println(new StringBuffer().append("当前状态：").append(this.nextState).toString());
        e.printStackTrace();
      }
    }
  }

  /**
   * Repaints and waits until paint has run. Handlers call it before switching nextState to the
   * message overlay, so the scene underneath is drawn once more with showButtons cleared;
   * drawMessage paints no background of its own.
   */
  void repaintScreen()
  {
    repaint();
    serviceRepaints();
  }

  /**
   * Closes the claim menu: options 0..3 are cleared, pass (4) stays, and input returns to normal
   * play.
   */
  private void resetKeys()
  {
    for (int i = 0; i < this.actionFlags.length - 1; i++)
      this.actionFlags[i] = false;
    this.inputMode = 0;
  }

    /**
     * Per-frame logic of the scenes that change without keys: the logo, the map, the deal
     * animation, the table, the champion ending, the settlement, the attract bounce and loading.
     */
    private void updateState() {
        switch (nextState) {
        
        case 0:
            // The logo ends when animFrame reaches its frame count.
            if (animFrame >= introSprite.sequences[0].frameCount) {
                changeState((byte) 31);
            }
            break;
        case 2:
            // The bird moves 2 pixels per frame; the clouds drift diagonally by 1.
            actorX += 2;
            cloudDriftX++;
            cloudDriftY++;
            speakerFrame++;
            if (actorX > 270) {
                actorX = 0; // wrap around to the left edge
                actorY = randomWithOffset(50, 270);
            }
            if (cloudDriftX > 240 || cloudDriftY > 320) {
                cloudDriftX = randomWithOffset(0, 50);
                cloudDriftY = randomWithOffset(0, 30);
            }
            break;
        case 4:
            // Within each 14-frame cycle the seats get a batch at offsets 4, 8, 10 and 12: right,
            // player, left, top. Cycles start at 0, 14, 28 and 42, and the next would deal at 60,
            // past 56, so each seat gets exactly four batches.
            if (animFrame < 57) {
                if (animFrame % 14 == 4) 
                    dealtBatches[3]++;
                else if (animFrame % 14 == 8)
                    dealtBatches[0]++;
                else if (animFrame % 14 == 10)
                    dealtBatches[1]++;
                else if (animFrame % 14 == 12)
                    dealtBatches[2]++;
                break;
            }
            // Free mode next shows the goals before the first deal (confirmState 2); the tutorial
            // runs its next row and returns to scene 100 directly; story goes to the table. The
            // last two also call midlet.server.reset() after switching.
            if (gameMode == 1) {
                confirmState = 2;
                changeState((byte) 81);
            } else if (gameMode == 2) {
                roundCount++;
                runScriptStep();
                // nextState is set directly, so scene 4's deal sprite stays loaded until script
                // command 12 releases pendingEffect.
                nextState = SCENE_TUTORIAL;
                midlet.server.reset();
            } else {
                changeState((byte) 11);
                midlet.server.reset();
            }
            break;
        case 11:
            updateTips();
            break;
        case 29:
            updateSlots();
            break;
        // Without a settlement table the banner shows for 30 frames and the match then moves on;
        // otherwise the coins fall until a key settles the round.
        case 15:
            if (!dialogVisible) {
                if (animFrame > 30)
                    advanceMode();
            } else {
                updateMoney();
            }
            break;
        case 31:
            // Waits for drawAttract's bounce to stop.
            if (figureVelocity == 0) {
                changeState((byte) 1);
            }
            break;
        case SCENE_LOADING:
            // The loader is created once per loading screen, on the first frame.
            if (animating && this.sceneLoader == null) {
                this.sceneLoader = new AiEngine(midlet, loadTargetScene);
            }
            // Loading ends once animating is cleared and more than five frames were shown. A
            // script-driven load (quitRequested) returns to the tutorial scene instead of
            // loadTargetScene.
            if (!animating && animFrame > 5) {
                this.sceneLoader = null;
                // release images
                loadingSprite = null;
                loadingImages = null;
                if (gameMode == 2) {
                    runScriptStep();
                    }
                if (quitRequested) {
                    nextState = SCENE_TUTORIAL;
                    quitRequested = false;
                    }
                else {
                    nextState = loadTargetScene;
                }
            }
            break;
        // In the tutorial, tips, speeches and effects run only while the key filter is 11, the
        // table play mode.
        case SCENE_TUTORIAL:
            if (filterMode == 11) {
                updateTips();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Timers of the table scene: the scrolling tip, the opponents' remarks and idle animations,
     * item effects and the speech sequence that ends a won round.
     */
    void updateTips() {
        // Every 80 frames a new tip starts at x 240, unless one is running or the round is won.
        if (animFrame % 80 == 0 && !chatShowing && !roundWon) {
            chatShowing = true;
            scrollTipX = 240; // scrolls from right to left
            chatText = CardData.scrollTips[randomBelow(CardData.scrollTips.length)];
        }
        if (chatShowing) {
            // The tip scrolls 3 pixels per frame until its right end has left the screen; a
            // 60-pixel text takes 100 frames.
            if (scrollTipX <= -defaultFont.stringWidth(chatText)) { // text has left the screen
                chatShowing = false;
                chatText = null;
            } else
                scrollTipX -= 3;
        }
        // With the 100 ms frame period, 150 ticks are about fifteen seconds without a key.
        idleTicks++;
        // Every 100 frames without a speech, a random opponent makes a remark from the set that
        // matches the idle time. At most one of the two checks fires, because the first sets
        // cursorStep.
        if (idleTicks > 150 && cursorStep == 0 && animFrame % 100 == 0 && !roundWon) {
            int i = Math.abs(random.nextInt()) % 3;
            lastSeat = i;
            choiceCounts[i] = 5;
            cursorStep = 6;
            lastActionText = CardData.lateRemarks[randomBelow(CardData.lateRemarks.length)];
        }
        if (idleTicks <= 150 && animFrame % 100 == 0 && cursorStep == 0 && !roundWon) {
            int i = Math.abs(random.nextInt()) % 3;
            lastSeat = i;
            choiceCounts[i] = 5;
            cursorStep = 5;
            lastActionText = CardData.earlyRemarks[randomBelow(CardData.earlyRemarks.length)];
        }
        // Every 20 frames without a speech, a random opponent plays its idle sequence once.
        if (animFrame % 20 == 0 && cursorStep == 0) {
            rollingFirst = true;
            pageOffset = randomBelow(3);
            rollTick = 0;
        }
        // The item or claim effect counts its frames. When it ends, the effect is dropped, a
        // tutorial waiting on an item moves on, and item 8 ends the round.
        if (effectActive) {
            effectFrame++;
            if (effectFrame >= effect.sequences[0].frameCount) {
                effectFrame = 0;
                effectActive = false;
                effect = null;
                if (hasSwapProp) {
                    hasSwapProp = false;
                    roundCount++;
                    runScriptStep();
                }
                // Item 8 ends the round as a win for the player: +15 for seat 0 and -5 for each
                // other seat, with one hand entry worth 5. claimPending is set first so the
                // settlement can record goals.
                if (flags[8] == 1) {
                    int[] scores = new int[4]; // scores for all 4 seats
                    for (int i = 0; i < 4; i++) {
                        if (i == 0) {
                            scores[i] = 15;
                        } else {
                            scores[i] = -5;
                        }
                        }
                    TileList tiles = new TileList();
                    tiles.addElement(CardMatcher.createEntry("\u96c0\u795e\u964d\u4e16", 5));
                    claimPending = true;
                    midlet.serverHuMJGame(1, false, tiles, scores);
                    }
                }
            }
        // The idle sequence stops after one pass of its frames.
        if (rollingFirst) {
            rollTick += 1;
            if (rollTick == effectAnimations[pageOffset].sequences[0].frameCount)
                rollingFirst = false;
        }
        // A running speech takes over from an idle animation and counts ticks.
        if (cursorStep > 0) {
            if (rollingFirst) {
                rollingFirst = false;
                opponentFrame = 0;
            }
            opponentFrame++;
            gungCount++;

            // Round speeches (cursorStep 1..4) last 45 ticks, 15 per opponent; if the round was
            // won, the settlement opens afterwards.
            if (cursorStep < 5) {
                if (gungCount > 45) { 
                    gungCount = 0;
                    cursorStep = 0;
                    opponentFrame = 0;
                    for (int i = 0; i < 3; i++) {
                        choiceCounts[i] = 0;
                    }
                    if (roundWon) {
                        changeState((byte) 15);
                        }
                }
            } else {
                // Idle remarks last 20 ticks and end at once when the round is won.
                if (gungCount > 20 || roundWon) {
                    gungCount = 0;
                    cursorStep = 0;
                    for (int i = 0; i < 3; i++) {
                        choiceCounts[i] = 0;
                    }
                }
            }
        }
    }

    // moves the cursor to the next enabled slot, wrapping around
    private void advanceSeat(int step) {
        // Only flags 0..3 are tested, so at least one claim option must be on; the code that opens
        // the claim menu sets one first.
        do {
            cursorIndex += step;
            if (cursorIndex >= 4) {
                cursorIndex = 0;
            }
            if (cursorIndex < 0) {
                cursorIndex = 3;
                }
            } while (!actionFlags[cursorIndex]);
    }

    /**
     * Picks the three story opponents for a stage from opponentPool: opponentRoles[i] is pool
     * entry size - 1 - i. Character 9 is always moved to the middle seat, opponentRoles[1], when
     * it would sit at either side.
     */
    void arrangeHand() {
        // Level 2 shuffles the whole pool of 12 by swapping each entry with a randomly chosen one.
        if (storyLevel == 2) {
            for (int i = 0; i < opponentPoolSize; i++) {
            int swap = randomBelow(opponentPoolSize);
            int tmp = opponentPool[i];
            opponentPool[i] = opponentPool[swap];
            opponentPool[swap] = tmp;
            }
            // Entry size - 3 becomes opponentRoles[2] and entry size - 1 opponentRoles[0]; a 9 in
            // either is swapped into size - 2.
            if (opponentPool[opponentPoolSize - 3] == 9) {
            int tmp = opponentPool[opponentPoolSize - 3];
            opponentPool[opponentPoolSize - 3] = opponentPool[opponentPoolSize - 2];
            opponentPool[opponentPoolSize - 2] = tmp;
            } else if (opponentPool[opponentPoolSize - 1] == 9) {
            int tmp = opponentPool[opponentPoolSize - 1];
            opponentPool[opponentPoolSize - 1] = opponentPool[opponentPoolSize - 2];
            opponentPool[opponentPoolSize - 2] = tmp;
            }
            for (int i = 0; i < 3; i++) {
            opponentRoles[i] = opponentPool[opponentPoolSize - (i + 1)];
            }
        } else if (storyLevel == 7) {
            opponentRoles[0] = opponentPool[0];
            opponentRoles[1] = 12;
            opponentRoles[2] = opponentPool[1];
            if (opponentRoles[0] == 9) {
                int tmp = opponentRoles[0];
                opponentRoles[0] = opponentRoles[1];
                opponentRoles[1] = tmp;
            } else if (opponentRoles[2] == 9) {
                int tmp = opponentRoles[2];
                opponentRoles[2] = opponentRoles[1];
                opponentRoles[1] = tmp;
            }
        } else {
            for (int i = 0; i < opponentPoolSize - 1; i++) { // the last entry is left in place
            // Keeping the last entry fixed keeps the opponent that the previous stage win carried
            // over as opponentRoles[0], unless it is character 9.
            int swap = randomBelow(opponentPoolSize - 1);
            int tmp = opponentPool[i];
            opponentPool[i] = opponentPool[swap];
            opponentPool[swap] = tmp;
            }
            if (opponentPool[opponentPoolSize - 3] == 9) {
            int tmp = opponentPool[opponentPoolSize - 3];
            opponentPool[opponentPoolSize - 3] = opponentPool[opponentPoolSize - 2];
            opponentPool[opponentPoolSize - 2] = tmp;
            } else if (opponentPool[opponentPoolSize - 1] == 9) {
            int tmp = opponentPool[opponentPoolSize - 1];
            opponentPool[opponentPoolSize - 1] = opponentPool[opponentPoolSize - 2];
            opponentPool[opponentPoolSize - 2] = tmp;
            }
            for (int i = 0; i < 3; i++) {
            opponentRoles[i] = opponentPool[opponentPoolSize - (i + 1)];
            }
        }
    }

    /**
     * Centres s on the 240-pixel width using the default font, in the caller's colour.
     */
    void drawCenteredText(Graphics g, String s, int y) {
        g.drawString(s, (240 - defaultFont.stringWidth(s)) / 2, y, Graphics.LEFT | Graphics.TOP);
    }
    
    /**
     * Soft-key corner, 2 pixels from the left and bottom edges.
     */
    void drawImageBottomLeft(Graphics g, Image img) {
        g.drawImage(img, 2, 320 - img.getHeight() - 2, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Soft-key corner, 2 pixels from the right and bottom edges.
     */
    void drawImageBottomRight(Graphics g, Image img) {
        g.drawImage(img, 240 - img.getWidth() - 2, 320 - img.getHeight() - 2, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Light blue screen with the logo animation and a dotted bar whose length cycles through 0..6
     * dots with animFrame.
     */
    void drawLoading(Graphics g) {
        g.setColor(0x5CD8ED);
        g.fillRect(0, 0, 240, 320);
        loadingSprite.drawFrame(g, loadingSprite.sequences[0].frames[animFrame % loadingSprite.sequences[0].frameCount], 110, 170);
        g.drawImage(loadingImages[0], 120 - loadingImages[0].getWidth() + 10, 240, Graphics.LEFT | Graphics.TOP);
        for (int i = 0; i < animFrame % 7; i++) {
            g.drawImage(loadingImages[1], 130 + loadingImages[1].getWidth() * i, 250, Graphics.LEFT | Graphics.TOP);
        }
    }

    void drawIntro(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        // hold the last frame once the animation has finished
        int i = animFrame < introSprite.sequences[0].frameCount ? animFrame : introSprite.sequences[0].frameCount - 1;
        introSprite.drawFrame(g, introSprite.sequences[0].frames[i], 32, 56);
    }

    /**
     * Sound question: key 6 turns sound on and key 7 off, and both then show the logo. Keys are
     * ignored for the first 15 frames, while drawTitle hides the labels.
     */
    private void handleSoundKey(int key) {
        if (animFrame < 15) {
            return;
        }
        switch (key) {
        case 6:
            soundOn = true;
            changeState((byte) 0);
            break;
        case 7:
            soundOn = false;
            changeState((byte) 0);
            break;
        }
    }

    /**
     * Sound question screen; the labels and the tiled strip appear from frame 15.
     */
    private void drawTitle(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(soundPromptImages[0], (240 - soundPromptImages[0].getWidth()) / 2, 10, Graphics.LEFT | Graphics.TOP);
        g.drawImage(soundPromptImages[1], (240 - soundPromptImages[1].getWidth()) / 2, 170, Graphics.LEFT | Graphics.TOP);
        if (animFrame >= 15) {
            drawImageBottomLeft(g, soundPromptImages[3]);
            drawImageBottomRight(g, soundPromptImages[4]);
            int width = soundPromptImages[2].getWidth();
            int y = 295 - soundPromptImages[2].getHeight();
            int x = 0;
            // 240 / width + 1 copies cover the width even when it does not divide evenly.
            for (int k = 0; k <= 240 / width; k++) {
                g.drawImage(soundPromptImages[2], x, y, Graphics.LEFT | Graphics.TOP);
                x += width;
            }
            g.drawImage(soundPromptImages[5], (240 - soundPromptImages[5].getWidth()) / 2, y - 25, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Attract screen; the logo's fall and bounce are advanced here, once per painted frame.
     */
    void drawAttract(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(screenBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
            // fall, then bounce with decreasing amplitude
            if (figureY <= 150) {
                figureY += 10;
            } else {
                // Trace from figureY -20: it falls 10 per frame to 160, then moves by the speed
                // and flips it. Each time the speed turns negative it grows by 2, so the jumps
                // shrink 20, 18, 16 ... 2 until the speed is 0.
                figureY += figureVelocity;
                figureVelocity = -figureVelocity;
                if (figureVelocity < 0) {
                    figureVelocity += 2;
                }
            }
        // The title holds the last frame of sequence 2.
        menuSprites[1].drawFrame(g, menuSprites[1].sequences[2].frames[menuSprites[1].sequences[2].frameCount - 1], 120, 120);
        menuSprites[0].drawFrame(g, menuSprites[0].sequences[0].frames[animFrame % menuSprites[0].sequences[0].frameCount], 110, figureY);
    }

    /**
     * Main menu with seven wrapping entries: 0 the story, or first the tutorial; 1 free mode; 2
     * options; 3 help; 4 about; 5 the exit screen; 6 the quit confirmation. backScene 1 brings the
     * sub-screens back here.
     */
    private void handleMainMenuKey(int key) {
        switch (key) {
        case 3:
        case Canvas.KEY_NUM4:
            currentMode--;
            if (currentMode < 0) {
                currentMode = 6;
            }
            break;
        case 4:
        case Canvas.KEY_NUM6:
            currentMode++;
            if (currentMode > 6) {
                currentMode = 0;
            }
            break;
        case 5:
        case 6:
        case Canvas.KEY_NUM5:
            backScene = 1;
            switch (currentMode) {
            case 0:
                // Before the tutorial is done, entry 0 loads the map in tutorial mode.
                if (tutorialDone == 0) {
                    gameMode = 2;
                    loadTargetScene = 2;
                    changeState((byte) 56);
                } else {
                    gameMode = 0;
                    changeState((byte) 32);
                }
                break;
            case 1:
                gameMode = 1;
                changeState((byte) 99);
                break;
            case 2:
                changeState((byte) 14);
                break;
            case 3:
                changeState((byte) 12);
                break;
            case 4:
                changeState((byte) 13);
                break;
            case 5:
                changeState((byte) 44);
                break;
            case 6:
                // The confirmation is an overlay: nextState is set without changeState, so the
                // menu's images stay for handleConfirmKey's return.
                nextState = 111;
                confirmText = "\u662f\u5426\u7ed3\u675f\u6e38\u620f";
                confirmAction = 0;
                break;
            default:
            }
            break;
        }
    }

    /**
     * Menu with the title animation, the looping logo and the current entry cut from a seven-row
     * strip between two pointers.
     */
    void drawMainMenu(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(screenBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
        menuSprites[1].drawFrame(g, menuSprites[1].sequences[0].frames[animFrame / 15 % menuSprites[1].sequences[0].frameCount], 120, 120);
        menuSprites[0].drawFrame(g, menuSprites[0].sequences[0].frames[animFrame % menuSprites[0].sequences[0].frameCount], 110, 180);

        int x = (240 - buttonImages[0].getWidth()) / 2;
        int y = 320 - buttonImages[0].getHeight() - 10;

        g.drawImage(buttonImages[0], x, y, Graphics.LEFT | Graphics.TOP);
        // the menu strip holds 7 entries stacked vertically
        ImageUtil.drawFrameCell(g, backgroundImage,
                currentMode, backgroundImage.getWidth(),
                backgroundImage.getHeight() / 7, 0, (240 - backgroundImage.getWidth()) / 2 - 4, y + 15);

        // The pointers move 2 pixels outward on three of every four frames.
        int bob = animFrame % 4 == 0 ? 0 : 2;
        g.drawImage(buttonImages[1], x - 20 - bob, y + 17, Graphics.LEFT | Graphics.TOP);
        ImageUtil.drawAnchored(g, buttonImages[1], x + buttonImages[0].getWidth() + bob, y + 17,
                2);
    }

    /**
     * Free-mode menu. Step 0 chooses between the intro and play; playing reads the saved free game
     * and, if one was saved, step 1 asks whether to continue it. Declining leads to step 2, which
     * warns before starting over.
     */
    private void handleSubMenuKey(int key) {
        switch (dialogStep) {
        case 0:
            switch (key) {
            case 1:
            case Canvas.KEY_NUM8:
                // Keys 1 and KEY_NUM8 move back, 2 and KEY_NUM2 forward; with two entries both
                // wrap.
                freeCounter--;
                if (freeCounter < 0) {
                    freeCounter = 1;
                }
                return;
            case 2:
            case Canvas.KEY_NUM2:
                freeCounter++;
                if (freeCounter > 1) {
                    freeCounter = 0;
                }
                return;
            case 5:
            case 6:
            case Canvas.KEY_NUM5:
                if (freeCounter == 0) {
                    changeState((byte) 97);
                } else {
                    // readRecordStore runs first and the "free" record second, so the item counts
                    // and other fields stored in the free record override those of the main store.
                    try {
                        readRecordStore();
                        loadRecord("free", 1);
                        if (saveData != null) {
                            // A missing record leaves saveData null and freeGameSaved as it was.
                            unpackSaveBuffer();
                        }
                    } catch (Exception e) {
                    }
                    if (freeGameSaved == 1) {
                        dialogStep = 1;
                    } else {
                        loadTargetScene = SCENE_ROLE_SELECT;
                        changeState(SCENE_LOADING);
                    }
                }
                return;
            case 7:
                changeState((byte) 1);
                return;
            }
            return;
        case 1:
            switch (key) {
            case 5:
            case 6:
            case Canvas.KEY_NUM5:
                // Continuing goes straight to the special-tile prompt, whose enterScene seats the
                // restored picks.
                loadTargetScene = 8;
                changeState(SCENE_LOADING);
                return;
            case 7:
                dialogStep = 2;
                return;
            }
            return;
        case 2:
            switch (key) {
            case 5:
            case 6:
            case Canvas.KEY_NUM5:
                freeGameSaved = 0;
                loadTargetScene = SCENE_ROLE_SELECT;
                changeState(SCENE_LOADING);
                break;
            case 7:
                dialogStep = 0;
                break;
            }
        }
    }

    /**
     * Free-mode menu: the two entries cut from a two-row strip with the highlight under
     * freeCounter, and the step 1 or step 2 question on top.
     */
    void drawContinueDialog(Graphics g) {
        g.drawImage(screenBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
        int top = 115;
        for (int row = 0; row < 2; row++) {
            if (row == freeCounter) {
                drawFramedPanel(g, 40, top - 10 + 60 * freeCounter, 160, 50,
                        0x104D7E);
            }
            ImageUtil.drawRegion(g, arrowImage,
                    0, arrowImage.getHeight() / 2 * row, arrowImage.getWidth(),
                    arrowImage.getHeight() / 2, 0, (240 - arrowImage.getWidth()) / 2,
                    top + 60 * row);
        }
        if (dialogStep == 1) {
            int h = 150;
            int boxY = (320 - (h + 45)) / 2;
            drawPanel(g, 30, boxY, 180, h, 0xEFFFFFFF, 0);
            drawCenteredText(g, "\u662f\u5426\u7ee7\u7eed\u6e38\u620f", boxY + (h - fontHeight) / 2);
        } else if (dialogStep == 2) {
            int h = 150;
            int boxY = (320 - (h + 45)) / 2;
            int w = 220;
            drawPanel(g, (240 - w) / 2, boxY, w, h, 0xEFFFFFFF,
                    0);
            int textY = boxY + (h - (fontHeight + 24)) / 2;
            drawCenteredText(g, "\u60a8\u4ee5\u524d\u7684\u8bb0\u5f55\u5c06\u88ab\u6e05\u7a7a",
                                    textY);
            drawCenteredText(g, "\u662f\u5426\u7ee7\u7eed", textY + 24);
        } else {
            drawImageBottomLeft(g, buttonLabelImages[4]);
            drawImageBottomRight(g, buttonLabelImages[7]);
        }
    }

    private void handleScrollKey(int key) {
        switch (key) {
        case 6:
            // next page, back to the first one after the end
            if (freeIntroLine + freeIntroPageSize >= freeModeIntro.length) {
                freeIntroLine = 0;
            } else {
                freeIntroLine += freeIntroPageSize;
            }
            break;
        case 7:
            changeState((byte) 99);
            break;
        }
    }

    void drawScrollList(Graphics g) {
        g.drawImage(screenBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(modeImg, (240 - modeImg.getWidth()) / 2, 5,
                Graphics.LEFT | Graphics.TOP);
        int w = 230;
        int y = 40;
        drawPanel(g, (240 - w) / 2, y, w, 210, 0xbfffffff, 1);
        int end = freeIntroLine + freeIntroPageSize > freeModeIntro.length ? freeModeIntro.length
                : freeIntroLine + freeIntroPageSize;
        for (int idx = freeIntroLine; idx < end; idx++) {
            drawCenteredText(g, freeModeIntro[idx], y + 25 + 24 * (idx - freeIntroLine));
        }
    }


/*
 * The character picker, the two-entry story menu and the end-of-round screens.
 * dialogStep selects which overlay or sub-step is active, and each key handler switches on it
 * first. Layout assumes a fixed 240x320 screen.
 */
   /**
    * Step 0 browses the 12 characters and collects up to three distinct picks into pickedRoles,
    * with pickCount as the pick count. Step 1 confirms the picks and step 2 dismisses a message.
    */
   void handleSelectKey(int key) {
      switch(this.dialogStep) {
      case 0:
         switch(key) {
         case 3:
         case Canvas.KEY_NUM4:
            --this.cursor;
            if (this.cursor < 0) {
               this.cursor = 11;
            }

            this.roleSprite = this.loadAction(CardData.actionNames[this.cursor], CardData.actionFrames[this.cursor]);
            break;
         case 4:
         case Canvas.KEY_NUM6:
            ++this.cursor;
            if (this.cursor > 11) {
               this.cursor = 0;
            }

            this.roleSprite = this.loadAction(CardData.actionNames[this.cursor], CardData.actionFrames[this.cursor]);
            break;
         case 5:
         case 6:
         case Canvas.KEY_NUM5:
            if (this.roleUnlocked[this.cursor] != 0) {
               if (this.freeModeCleared[this.cursor] == 1 && this.freeClearedCount < 12) {
                  this.showButtons = false;
                  this.messageLines[0] = "自由模式未完成";
                  this.messageLines[1] = "请选择其他角色";
                  this.messageReturnScene = 80;
                  this.repaintScreen();
                  this.nextState = 73;
                  return;
               }

               if (this.selectedFlags[this.cursor] == 0) {
                  ++this.pickCount;
                  this.selectedFlags[this.cursor] = 1;
                  this.pickedRoles[this.pickCount - 1] = this.cursor;
                  if (this.pickCount == 3) {
                     this.dialogStep = 1;
                  }
                  break;
               } else {
                  this.showButtons = false;
                  this.messageLines[0] = "您已选择该人物";
                  this.messageLines[1] = "请继续选择其他人物";
                  this.messageReturnScene = 80;
                  this.repaintScreen();
                  this.nextState = 73;
                  return;
               }
            }

            this.showButtons = false;
            this.messageLines[0] = "您还没有解锁人物";
            this.messageLines[1] = "不能进行自由模式";
            this.messageReturnScene = 80;
            this.repaintScreen();
            this.nextState = 73;
            return;
         case 7:
            this.changeState((byte)99);
         default:
            break;
         }
         break;
      case 1:
         switch(key) {
         case 6:
            if (this.pickedRoles[0] == 9) {
               byte swap = this.pickedRoles[0];
               this.pickedRoles[0] = this.pickedRoles[1];
               this.pickedRoles[1] = swap;
            } else if (this.pickedRoles[2] == 9) {
               byte swap = this.pickedRoles[2];
               this.pickedRoles[2] = this.pickedRoles[1];
               this.pickedRoles[1] = swap;
            }

            this.loadTargetScene = 2;
            this.changeState((byte)56);
            return;
         case 7:
            this.dialogStep = 0;

            // The flag is cleared using the stored pick before the slot is zeroed; reversing the
            // two lines would always clear flag 0. pickCount ends at 0.
            for(int idx = 0; idx < 3; ++idx) {
               this.pickCount = 0;
               this.selectedFlags[this.pickedRoles[idx]] = 0;
               this.pickedRoles[idx] = 0;
            }
         default:
            return;
         }
      case 2:
         switch(key) {
         case 5:
         case 6:
         case Canvas.KEY_NUM5:
            this.showButtons = false;
            this.cursorRow = 0;
            this.nextState = 22;
            break;
         case 7:
            this.dialogStep = 0;
         default:
            break;
         }
      default:
      }
   }

   void paintSelectScreen(Graphics graphics) {
      graphics.drawImage(this.screenBackground, 0, 0, 0);
      int screenW = 240;
      int boxX = (240 - screenW) / 2;
      int boxH = 200;
      int boxY = 85;
      graphics.drawImage(this.images[0], (240 - this.images[0].getWidth()) / 2, 7, 0);
      graphics.drawImage(this.arrowLRImg, 240 - this.arrowLRImg.getWidth() - 2, 7, 0);
      ImageUtil.drawAnchored(graphics, this.arrowLRImg, 2, 7, 2);
      int width = this.images[1].getWidth();
      int height = this.images[1].getHeight();
      graphics.drawRGB(this.panelColors, 0, 240, boxX + 3, boxY + 3, screenW - 6, boxH - 6, true);
      graphics.drawImage(this.images[2], boxX + screenW - this.images[2].getWidth() - 3, boxY + 3, 0);
      int pixW = 35;
      int pixH = height - 10;
      int[] pixels = new int[pixW * pixH];

      int p;
      for(p = 0; p < pixels.length; ++p) {
         pixels[p] = -8396611;
      }

      this.drawPixelBox(graphics, pixels, pixW, boxX + width - 2, boxY + 10, pixW, pixH);
      graphics.drawImage(this.images[1], boxX + 3, boxY + 3, 0);
      this.drawPanel(graphics, boxX, boxY, screenW, boxH, -1, -1);
      graphics.setClip(boxX + 5, 0, boxX + width - 3, boxY + height);
      graphics.clipRect(boxX + 5, 0, boxX + width - 3, boxY + height);
      this.roleSprite.drawFrame(graphics, this.roleSprite.sequences[0].frames[0], boxX + 40, boxY + height + 40);
      graphics.setClip(0, 0, 240, 320);
      ImageUtil.drawRegion(graphics, this.images[3], this.images[3].getWidth() / 12 * this.cursor, 0, this.images[3].getWidth() / 12, this.images[3].getHeight(), 0, boxX + width + 7, boxY + 30);

      for(p = 0; p < 3; ++p) {
         ImageUtil.drawRegion(graphics, this.images[8], 0, this.images[8].getHeight() / 5 * p, this.images[8].getWidth(), this.images[8].getHeight() / 5, 0, boxX + screenW - 95, boxY + 10 + 37 * p);
      }

      ImageUtil.drawRegion(graphics, this.images[8], 0, this.images[8].getHeight() / 5 * 3, this.images[8].getWidth(), this.images[8].getHeight() / 5, 0, boxX + 10, boxY + height + 15);
      ImageUtil.drawRegion(graphics, this.images[8], 0, this.images[8].getHeight() / 5 * 4, this.images[8].getWidth(), this.images[8].getHeight() / 5, 0, (240 - this.images[8].getWidth()) / 2, boxY + boxH - 50);
      ImageUtil.drawRegion(graphics, this.images[10], 0, this.images[10].getHeight() / 13 * this.cursor, this.images[10].getWidth(), this.images[10].getHeight() / 13, 0, (240 - this.images[10].getWidth()) / 2, boxY + boxH - 30);
      if (this.roleUnlocked[this.cursor] == 0) {
         graphics.drawImage(this.images[6], boxX + screenW - this.images[6].getWidth() - 15, boxY + 80, 0);
      } else if (this.freeModeCleared[this.cursor] == 1) {
         for(p = 0; p < this.characterStats[this.cursor][0]; ++p) {
            graphics.drawImage(this.statIconImages[0], boxX + screenW - 87 + this.statIconImages[0].getWidth() * p, boxY + 10 + this.fontHeight + 2, 0);
         }

         for(p = 0; p < this.characterStats[this.cursor][1]; ++p) {
            graphics.drawImage(this.statIconImages[1], boxX + screenW - 87 + this.statIconImages[1].getWidth() * p, boxY + 47 + this.fontHeight + 2, 0);
         }

         for(p = 0; p < this.characterStats[this.cursor][2]; ++p) {
            graphics.drawImage(this.statIconImages[1], boxX + screenW - 87 + this.statIconImages[1].getWidth() * p, boxY + 82 + this.fontHeight + 2, 0);
         }

         ImageUtil.drawRegion(graphics, this.images[9], 0, this.images[9].getHeight() / 12 * this.cursor, this.images[9].getWidth(), this.images[9].getHeight() / 12, 0, boxX + this.images[8].getWidth() + 15, boxY + height + 13);
      }

      int labelX = 130;
      graphics.drawImage(this.images[7], labelX, boxY - 35, 0);
      int slotX = labelX + this.images[7].getWidth();

      int slot;
      for(slot = 0; slot < 3; ++slot) {
         int frameX = slotX + 2 + this.images[4].getWidth() * slot;
         graphics.drawImage(this.images[4], frameX, boxY - 35, 0);
      }

      for(slot = 0; slot < this.pickCount; ++slot) {
         ImageUtil.drawRegion(graphics, this.images[5], this.images[5].getWidth() / 12 * this.pickedRoles[slot], 0, this.images[5].getWidth() / 12, this.images[5].getHeight(), 0, slotX + 5 + this.images[4].getWidth() * slot, boxY - 32);
      }

      int boxHeight;
      int boxTop;
      if (this.dialogStep == 1) {
         boxHeight = 120;
         boxTop = (320 - (boxHeight + 45)) / 2;
         this.drawPanel(graphics, 10, boxTop, 220, boxHeight, -268435457, 0);
         graphics.drawImage(this.dialogFrames[0], (240 - this.dialogFrames[0].getWidth()) / 2, boxTop + (boxHeight - this.dialogFrames[0].getHeight()) / 2, 0);
      } else {
         if (this.dialogStep == 2) {
            int boxWidth = 220;
            boxHeight = 90;
            boxTop = (320 - boxHeight) / 2;
            this.drawPanel(graphics, (240 - boxWidth) / 2, boxTop, boxWidth, boxHeight, -268435457, -1);
            int lineY = boxTop + (boxHeight - (this.fontHeight + 24)) / 2;

            for(int row = 0; row < 2; ++row) {
               this.drawCenteredText(graphics, "您还没有解锁人物", lineY);
               this.drawCenteredText(graphics, "不能进行自由模式", lineY + 24);
            }
         }

         if (this.showButtons) {
            this.drawImageBottomLeft(graphics, this.buttonLabelImages[4]);
            this.drawImageBottomRight(graphics, this.buttonLabelImages[7]);
         }
      }

   }

   /**
    * Two-entry menu whose index wraps between 0 and 1. Entry 0 asks for confirmation before wiping
    * records. Entry 1 continues the story unless storyLevel is past 7, which shows the completed
    * message instead.
    */
   private void handleStoryMenuKey(int key) {
      switch(this.dialogStep) {
      case 0:
         switch(key) {
         case 1:
         case Canvas.KEY_NUM8:
            --this.menuIndex;
            if (this.menuIndex < 0) {
               this.menuIndex = 1;
            }
            return;
         case 2:
         case Canvas.KEY_NUM2:
            ++this.menuIndex;
            if (this.menuIndex > 1) {
               this.menuIndex = 0;
            }
            return;
         case 5:
         case 6:
         case Canvas.KEY_NUM5:
            if (this.menuIndex == 0) {
               this.dialogStep = 1;
            } else {
               if (this.storyLevel > 7) {
                  this.dialogStep = 2;
                  return;
               }

               this.loadTargetScene = 2;
               this.changeState((byte)56);
            }

            return;
         case 7:
            this.changeState((byte)1);
            return;
         default:
            return;
         }
      case 1:
         switch(key) {
         case 6:
            // Fresh start with storyLevel 1 and gameMode 2. A failed save is only logged, and the game
            // still starts.
            this.resetGame();
            this.storyLevel = 1;
            this.tutorialDone = 0;
            this.gameMode = 2;

            try {
               this.packSaveBuffer();
               this.saveRecord("other", 1, this.saveData);
               this.saveRecordStore();
            } catch (Exception e) {
               System.out.println("replay err");
            }

            this.loadTargetScene = 2;
            this.changeState((byte)56);
            return;
         case 7:
            this.dialogStep = 0;
            return;
         default:
            return;
         }
      case 2:
         switch(key) {
         case 5:
         case 6:
         case Canvas.KEY_NUM5:
            this.dialogStep = 0;
            return;
         default:
            return;
         }
      default:
      }
   }

   void paintStoryMenu(Graphics graphics) {
      graphics.drawImage(this.screenBackground, 0, 0, 0);
      int top = 115;

      int row;
      for(row = 0; row < 2; ++row) {
         if (row == this.menuIndex) {
            this.drawFramedPanel(graphics, 40, top - 10 + 60 * this.menuIndex, 160, 50, 1068414);
         }

         ImageUtil.drawRegion(graphics, this.arrowImage, 0, this.arrowImage.getHeight() / 2 * row, this.arrowImage.getWidth(), this.arrowImage.getHeight() / 2, 0, (240 - this.arrowImage.getWidth()) / 2, top + 60 * row);
      }

      int boxW;
      int boxY;
      if (this.dialogStep == 1) {
         boxW = 220;
         row = 150;
         boxY = (320 - (row + 45)) / 2;
         this.drawPanel(graphics, (240 - boxW) / 2, boxY, boxW, row, -268435457, 0);
         int textY = boxY + (row - (this.fontHeight + 24)) / 2;
         this.drawCenteredText(graphics, "您以前的记录将被清空", textY);
         this.drawCenteredText(graphics, "是否继续", textY + 24);
      } else if (this.dialogStep == 2) {
         row = 150;
         boxY = (320 - row) / 2;
         this.drawPanel(graphics, 10, boxY, 220, row, -268435457, -1);
         this.drawCenteredText(graphics, "剧情模式已完成", boxY + (row - this.fontHeight) / 2);
      } else {
         this.drawImageBottomLeft(graphics, this.buttonLabelImages[4]);
         this.drawImageBottomRight(graphics, this.buttonLabelImages[7]);
      }

   }

   /**
    * Only keys 5 and KEY_NUM5 act. confirmState 1 picks the story text from dirty and resets itself
    * to 0 before leaving. confirmState 2 also starts the server connection after the state change.
    */
   void handleFreeGoalsKey(int key) {
      switch(key) {
      case 5:
      case Canvas.KEY_NUM5:
         if (this.confirmState == 0) {
            this.changeState((byte)11);
         } else {
            if (this.confirmState == 1) {
               if (this.dirty) {
                  this.wrapText(CardData.winStory);
               } else {
                  this.wrapText(CardData.loseStory);
               }

               this.confirmState = 0;
               this.changeState((byte)79);
               return;
            }

            if (this.confirmState == 2) {
               this.changeState((byte)11);
               this.midlet.server.connect();
            }
         }
      default:
      }
   }

   void paintFreeGoals(Graphics graphics) {
      this.drawGameTable(graphics);
      int boxH = 180;
      int boxY = (320 - boxH) / 2;
      this.drawPanel(graphics, 30, boxY, 180, boxH, -268435457, -1);
      this.drawBadge(graphics, 93, boxY + boxH - 20, this.buttonLabelImages[4]);
      graphics.drawImage(this.dialogFrames[0], (240 - this.dialogFrames[0].getWidth()) / 2, boxY + 20, 0);

      int row;
      for(row = 0; row < 3; ++row) {
         ImageUtil.drawRegion(graphics, this.dialogFrames[1], 0, this.dialogFrames[1].getHeight() / 13 * this.pickedRoles[row], this.dialogFrames[1].getWidth(), this.dialogFrames[1].getHeight() / 13, 0, (240 - this.dialogFrames[1].getWidth()) / 2, boxY + 50 + row * 24);
      }

      ImageUtil.drawRegion(graphics, this.dialogFrames[1], 0, this.dialogFrames[1].getHeight() / 13 * 12, this.dialogFrames[1].getWidth(), this.dialogFrames[1].getHeight() / 13, 0, (240 - this.dialogFrames[1].getWidth()) / 2, boxY + 50 + 72);

      for(row = 0; row < 3; ++row) {
         // A check mark is drawn only where goalMet holds 1.
         if (this.goalMet[row] == 1) {
            graphics.drawImage(this.checkImage, 110, boxY + 50 + row * 24, 0);
         }
      }

   }

   /**
    * Copies initScores into totalScores (4 columns per row) and clears CardTables.counts. opponentPool is
    * rebuilt as the identity list 0..11 with opponentPoolSize 12.
    */
   void resetGame() {
      int idx;
      for(idx = 0; idx < this.midlet.initScores.length; ++idx) {
         for(int col = 0; col < 4; ++col) {
            this.midlet.totalScores[idx][col] = this.midlet.initScores[idx][col];
         }
      }

      for(idx = 0; idx < CardTables.counts.length; ++idx) {
         CardTables.counts[idx] = 0;
      }

      this.opponentPoolSize = 12;
      this.opponentPool = new int[this.opponentPoolSize];

      for(idx = 0; idx < 12; ++idx) {
         this.opponentPool[idx] = idx;
      }

      this.dealStep = 0;
   }

   void handleGameKey(int key) {
      // Free mode: both keys save the "free" record with freeGameSaved 0. Save errors are ignored.
      if (this.gameMode == 1) {
         switch(key) {
         case 6:
            this.changeState((byte)80);
            this.freeGameSaved = 0;
            this.packGameState();

            try {
               this.saveRecord("free", 1, this.saveData);
            } catch (Exception e) {
            }

            return;
         case 7:
            this.changeState((byte)1);
            this.freeGameSaved = 0;
            this.packGameState();

            try {
               this.saveRecord("free", 1, this.saveData);
            } catch (Exception e) {
            }

            return;
         }
      } else if (this.gameMode == 0) {
         if (this.dirty) {
            if (this.dialogStep < 1) {
               switch(key) {
               case 5:
               case Canvas.KEY_NUM5:
                  ++this.dialogStep;
                  int best;
                  int bestSeat;
                  int idx;
                  // At level 7 the first two entries of opponentPool are unlocked.
                  if (this.storyLevel == 7) {
                     this.choiceTotal = 0;
                     this.choiceAnswers = new byte[2];

                     for(idx = 0; idx < this.choiceAnswers.length; ++idx) {
                        if (this.roleUnlocked[this.opponentPool[idx]] == 0) {
                           this.roleUnlocked[this.opponentPool[idx]] = 1;
                           ++this.choiceTotal;
                           this.choiceAnswers[this.choiceTotal - 1] = (byte)this.opponentPool[idx];
                        }
                     }

                     this.opponentPoolSize -= 2;
                     ++this.storyLevel;
                     this.dealStep = 0;
                  } else {
                     best = this.midlet.totalScores[this.stageIndex][1];
                     bestSeat = 1;

                     for(idx = 2; idx < 4; ++idx) {
                        if (this.midlet.totalScores[this.stageIndex][idx] > best) {
                           best = this.midlet.totalScores[this.stageIndex][idx];
                           bestSeat = idx;
                        }
                     }

                     // Worked example: opponentPoolSize 12 and bestSeat 3 read opponentPool[9].
                     this.scoreDelta = this.opponentPool[this.opponentPoolSize - bestSeat];
                     this.choiceTotal = 0;
                     this.choiceAnswers = new byte[3];

                     for(idx = 0; idx < 3; ++idx) {
                        if (this.roleUnlocked[this.opponentPool[this.opponentPoolSize - (idx + 1)]] == 0) {
                           this.roleUnlocked[this.opponentPool[this.opponentPoolSize - (idx + 1)]] = 1;
                           ++this.choiceTotal;
                           this.choiceAnswers[this.choiceTotal - 1] = (byte)this.opponentPool[this.opponentPoolSize - (idx + 1)];
                        }
                     }

                     // Keeps the entry at the best column and drops the other two. Example: with
                     // opponentPoolSize 12 and bestSeat 2, index 10 is copied to 9, then opponentPoolSize
                     // becomes 10.
                     this.opponentPool[this.opponentPoolSize - 3] = this.opponentPool[this.opponentPoolSize - bestSeat];
                     this.opponentPoolSize -= 2;
                     ++this.storyLevel;
                     // highestStoryLevel keeps the highest storyLevel reached.
                     if (this.storyLevel > this.highestStoryLevel) {
                        this.highestStoryLevel = this.storyLevel;
                     }

                     this.dealStep = 0;
                  }

                  return;
               default:
                  return;
               }
            } else {
               String[] names;
               switch(key) {
               case 5:
               case Canvas.KEY_NUM5:
                  this.choiceMode = true;
                  if (this.choiceTotal > 0) {
                     names = new String[this.choiceTotal];

                     for(int j = 0; j < this.choiceTotal; ++j) {
                        names[j] = new StringBuffer().append(this.characterNames[this.choiceAnswers[j]]).append("自由模式已开启").toString();
                     }

                     this.freeModeMessages = names;
                     this.dialogStep = 0;
                  } else {
                     if (this.storyLevel > 7) {
                        this.choiceMode = false;
                        this.changeState((byte)29);
                        return;
                     }

                     this.dialogStep = 1;
                     this.wrapText(new StringBuffer().append(this.storyLevel - 1).append("已解锁").toString());
                  }

                  this.saveRecordStore();
                  this.loadTargetScene = 2;
                  this.changeState((byte)56);
               default:
                  return;
               }
            }
         } else if (this.dialogStep < 1) {
            switch(key) {
            case 5:
            case Canvas.KEY_NUM5:
               ++this.dialogStep;
               // On a loss, the first press shows the game-over text. The second press resets,
               // sets storyLevel to 2, saves and returns to state 1.
               this.wrapText("游戏结束，请重新挑战");
            default:
               return;
            }
         } else {
            switch(key) {
            case 5:
            case Canvas.KEY_NUM5:
               this.resetGame();
               this.storyLevel = 2;
               this.saveRecordStore();
               this.changeState((byte)1);
            default:
            }
         }
      }
   }

   void paintMessage(Graphics graphics) {
      this.drawGameTable(graphics);
      int panelW = 220;
      int row;
      int boxY;
      int textX;
      if (this.gameMode == 1) {
         boxY = 60;
         this.drawPanel(graphics, (240 - panelW) / 2, boxY, panelW, 180, -268435457, 1);
         graphics.setColor(0);

         for(row = 0; row < this.freeModeMessages.length; ++row) {
            this.drawCenteredText(graphics, this.freeModeMessages[row], boxY + 25 + row * 24);
         }
      } else if (this.gameMode == 0) {
         if (this.dialogStep == 0) {
            this.drawMessageBox(graphics, this.currentLine, 0, null);
         } else if (this.dialogStep == 1) {
            boxY = 110;
            this.drawPanel(graphics, (240 - panelW) / 2, boxY, panelW, 70, -268435457, -1);
            graphics.setColor(0);
            if (this.dirty) {
               textX = (240 - this.dialogFrames[0].getWidth()) / 2;
               if (this.storyLevel > 7) {
                  this.drawCenteredText(graphics, "您获得了麻将大赛冠军", boxY + 25);
               } else {
                  graphics.drawImage(this.dialogFrames[0], textX, boxY + 25, 0);
                  ImageUtil.drawRegion(graphics, this.dialogFrames[1], 0, this.dialogFrames[1].getHeight() / 14 * (this.scoreDelta + 1), this.dialogFrames[1].getWidth(), this.dialogFrames[1].getHeight() / 14, 0, textX + 36, boxY + 25);
               }
            } else {
               textX = (240 - this.dialogFrames[2].getWidth()) / 2;
               graphics.drawImage(this.dialogFrames[2], textX, boxY + 25, 0);
            }
         }
      }

   }

/*
 * The map screen, the scripted story scenes and the sound option. All layout assumes a
 * fixed 240x320 screen.
 */
    private void handleMapKey(final int keyCode) {
        if (this.choiceMode) {
            switch (keyCode) {
                case 5:
                case Canvas.KEY_NUM5: {
                    if (this.storyLevel > 7) {
                        this.choiceMode = false;
                        this.changeState((byte)29);
                        break;
                    }
                    ++this.dialogStep;
                    // The first select shows the unlock message for storyLevel - 1. The next select
                    // closes it.
                    if (this.dialogStep == 1) {
                        this.wrapText(new StringBuffer().append(this.storyLevel - 1).append("已解锁").toString());
                    }
                    if (this.dialogStep > 1) {
                        this.choiceMode = false;
                        break;
                    }
                    break;
                }
            }
            return;
        }
        switch (keyCode) {
            case 3:
            case Canvas.KEY_NUM4: {
                // Left moves the stage back and wraps to the last stage, highestStoryLevel - 1.
                // It only does this in mode 1.
                if (this.gameMode == 1) {
                    --this.stageIndex;
                    if (this.stageIndex < 0) {
                        this.stageIndex = (byte)(this.highestStoryLevel - 1);
                        break;
                    }
                    break;
                }
                break;
            }
            case 4:
            case Canvas.KEY_NUM6: {
                // Right moves the stage forward and wraps to 0 after highestStoryLevel - 1. It
                // only does this in mode 1.
                if (this.gameMode == 1) {
                    ++this.stageIndex;
                    if (this.stageIndex > this.highestStoryLevel - 1) {
                        this.stageIndex = 0;
                        break;
                    }
                    break;
                }
                break;
            }
            case 6: {
                if (this.gameMode == 2) {
                    if (this.opcode == 10) {
                        this.stageIndex = 0;
                        this.recordTable = null;
                        System.gc();
                        this.loadTargetScene = 100;
                        this.changeState((byte)56);
                    }
                    else {
                        this.runScriptStep();
                    }
                    return;
                }
            }
            case 5:
            case Canvas.KEY_NUM5: {
                if (this.gameMode == 2) {
                    if (this.opcode != 10) {
                        this.runScriptStep();
                        break;
                    }
                    break;
                }
                else {
                    if (this.gameMode == 0) {
                        if (this.storyLevel == 7 && !this.busy) {
                            this.busy = true;
                            this.resetRecords(new AnimSet().script);
                        }
                        if (this.busy) {
                            this.runScriptStep();
                        }
                        else if (this.storyLevel > 0) {
                            this.loadTargetScene = 8;
                            this.changeState((byte)56);
                        }
                        break;
                    }
                    if (this.highestStoryLevel > 0) {
                        this.loadTargetScene = 8;
                        this.changeState((byte)56);
                        break;
                    }
                    break;
                }
            }
            case 7: {
                if (this.gameMode != 2) {
                    this.changeState((byte)1);
                }
                else if (this.opcode == 10) {
                    ++this.roundCount;
                    this.runScriptStep();
                }
            }
        }
    }
    
    private void paintMap(final Graphics g) {
        g.drawImage(this.mapBackground, 0, 0, 0);
        // Seat s maps to map slot mapTotal - 1 - s, so seats count from the end of mapSlotPositions. For
        // example, with 7 slots and currentTotal 3, slots 0..3 use the right half of the strip and
        // slots 4..6 use the left half. Seat 0 is slot 6.
        final int mapTotal = this.mapSlotPositions.length;
        int currentTotal = this.storyLevel;
        if (this.gameMode == 1) {
            currentTotal = this.highestStoryLevel;
        }
        for (int i = 0; i < mapTotal - currentTotal; ++i) {
            g.drawImage(this.mapSlotImages[0], this.mapSlotPositions[i][0], this.mapSlotPositions[i][1], 0);
            ImageUtil.drawRegion(g, this.mapSlotImages[1], this.mapSlotImages[1].getWidth() / 2, 0, this.mapSlotImages[1].getWidth() / 2, this.mapSlotImages[1].getHeight(), 0, this.mapSlotPositions[i][0] + 4, this.mapSlotPositions[i][1]);
        }
        for (int i = mapTotal - currentTotal; i < mapTotal; ++i) {
            if (mapTotal - 1 - i != this.stageIndex) {
                g.drawImage(this.mapSlotImages[0], this.mapSlotPositions[i][0], this.mapSlotPositions[i][1], 0);
                ImageUtil.drawRegion(g, this.mapSlotImages[1], 0, 0, this.mapSlotImages[1].getWidth() / 2, this.mapSlotImages[1].getHeight(), 0, this.mapSlotPositions[i][0] + 4, this.mapSlotPositions[i][1]);
            }
        }
        this.birdSprites[0].drawFrame(g, this.birdSprites[0].sequences[0].frames[this.animFrame % this.birdSprites[0].sequences[0].frameCount], 225, 165);
        this.birdSprites[1].drawFrame(g, this.birdSprites[1].sequences[0].frames[this.animFrame % this.birdSprites[1].sequences[0].frameCount], this.actorX, this.actorY);
        g.drawImage(this.screenBackground, this.cloudDriftX, this.cloudDriftY, 0);
        if (this.gameMode == 2) {
            this.paintOverlay(g);
        }
        else if (this.gameMode == 0 && this.busy) {
            this.paintOverlay(g);
        }
        else if (currentTotal > 0 && currentTotal <= 7 && !this.choiceMode) {
            g.drawImage(this.selectorImages[this.stageIndex], this.mapSelectorPositions[mapTotal - 1 - this.stageIndex][0] + 10, this.mapSelectorPositions[mapTotal - 1 - this.stageIndex][1], 0);
        }
        if (this.choiceMode) {
            final int w = 220;
            final int h = 50 + this.freeModeMessages.length * 25;
            final int y = (320 - h) / 2;
            this.drawPanel(g, (240 - w) / 2, y, w, h, -268435457, -1);
            if (this.dialogStep <= 0) {
                final int x = (240 - this.dialogFrames[2].getWidth() - this.dialogFrames[1].getWidth()) / 2;
                for (int i = 0; i < this.choiceTotal; ++i) {
                    ImageUtil.drawRegion(g, this.dialogFrames[2], 0, this.dialogFrames[2].getHeight() / 14 * (this.choiceAnswers[i] + 1), this.dialogFrames[2].getWidth(), this.dialogFrames[2].getHeight() / 14, 0, x, y + 25 + 25 * i);
                    g.drawImage(this.dialogFrames[1], x + this.dialogFrames[2].getWidth(), y + 25 + 25 * i, 0);
                }
            }
            else {
                int x = (240 - this.dialogFrames[4].getWidth() - this.dialogFrames[3].getWidth()) / 2;
                if (currentTotal != 5) {
                    x -= 15;
                }
                if (currentTotal <= 7) {
                    ImageUtil.drawRegion(g, this.dialogFrames[4], 0, this.dialogFrames[4].getHeight() / 7 * (currentTotal - 1), this.dialogFrames[4].getWidth(), this.dialogFrames[4].getHeight() / 7, 0, x, y + 25);
                    g.drawImage(this.dialogFrames[3], x + this.dialogFrames[4].getWidth(), y + 25, 0);
                }
            }
        }
        if (this.gameMode != 2 && !this.busy && !this.choiceMode) {
            this.drawImageBottomLeft(g, this.buttonLabelImages[4]);
            this.drawImageBottomRight(g, this.buttonLabelImages[7]);
        }
    }
    
    void paintOverlay(final Graphics g) {
        g.setColor(0);
        if (this.opcode == 1 && this.nextState == 2) {
            this.drawMessageBox(g, this.currentLine, this.overlayX, this.actionSprite);
        }
        else if (this.opcode == 10 && this.nextState == 2) {
            final int h = 100;
            final int y = (320 - h) / 2 - 30;
            final int w = 220;
            this.drawPanel(g, (240 - w) / 2, y, w, h, -268435457, 0);
            g.drawImage(this.dialogFrames[0], (240 - this.dialogFrames[0].getWidth()) / 2, y + (h - this.dialogFrames[0].getHeight()) / 2, 0);
        }
        else if (this.opcode == 21 && this.nextState == 2) {
            final int h = 80 + (this.freeModeMessages.length - 1) * 24;
            final int w = 220;
            final int y = (320 - h) / 2;
            this.drawPanel(g, (240 - w) / 2, y, w, h, -268435457, -1);
            g.setColor(0);
            for (int i = 0; i < this.freeModeMessages.length; ++i) {
                if (this.freeModeMessages[i].equals("最后一局")) {
                    g.drawImage(this.dialogFrames[0], (240 - this.dialogFrames[0].getWidth()) / 2, y + (h - this.dialogFrames[0].getHeight()) / 2, 0);
                }
                else {
                    this.drawCenteredText(g, this.freeModeMessages[i], y + 25 + i * 24);
                }
            }
        }
        else if (this.opcode == 22) {
            final int w = 220;
            final int h = 60;
            final int y = (320 - h) / 2;
            this.drawPanel(g, (240 - w) / 2, y, w, h, -268435457, -1);
            final int x = (240 - this.dialogFrames[2].getWidth() - this.dialogFrames[1].getWidth()) / 2 - 10;
            final int labelY = y + (h - this.dialogFrames[2].getHeight() / 7) / 2;
            ImageUtil.drawRegion(g, this.dialogFrames[2], 0, this.dialogFrames[2].getHeight() / 7 * this.branchIndex, this.dialogFrames[2].getWidth(), this.dialogFrames[2].getHeight() / 7, 0, x, labelY);
            g.drawImage(this.dialogFrames[1], x + this.dialogFrames[2].getWidth(), labelY, 0);
        }
    }
    
    // Runs the script command in the current row; several commands go straight on to the next row.
    void runScriptStep() {
        this.opcode = Integer.parseInt(this.recordTable[this.roundCount][0]);
        switch (this.opcode) {
            case 1: {
                this.speakerFrame = 0;
                this.recordTotal = Integer.parseInt(this.recordTable[this.roundCount][2]);
                if (this.charOffset == 0) {
                    if (this.recordTotal <= 0) {
                        this.actionSprite = null;
                    }
                    else if (this.recordTotal == 1) {
                        this.actionSprite = this.loadAction("npc", new String[] { "npc" });
                    }
                    else {
                        this.actionSprite = this.loadAction(CardData.actionNames[this.recordTotal - 1], CardData.actionFrames[this.recordTotal - 1]);
                    }
                }
                if (this.actionSprite == null) {
                    this.overlayX = 0;
                }
                else {
                    this.overlayX = -1;
                }
                this.typeText(this.recordTable[this.roundCount][1], this.recordTable[this.roundCount][3], this.overlayX);
                if (this.charOffset >= this.recordTable[this.roundCount][3].length()) {
                    this.charOffset = 0;
                    ++this.roundCount;
                }
                this.resetTyping();
                break;
            }
            case 2: {
                this.typeText("", this.recordTable[this.roundCount][1], 0);
                this.wrapText(this.recordTable[this.roundCount][2]);
                // The row is not advanced here. Column 3 sets filterMode, and handleScriptKey then
                // decides which key moves on.
                this.filterMode = (byte)Integer.parseInt(this.recordTable[this.roundCount][3]);
                System.out.println(new StringBuffer().append("keyState=").append(this.filterMode).toString());
                break;
            }
            case 9: {
                this.hasSwapProp = true;
                ++this.roundCount;
                this.runScriptStep();
                break;
            }
            case 11: {
                this.speakerFrame = 0;
                this.overlayX = Integer.parseInt(this.recordTable[this.roundCount][2]);
                this.typeText(this.recordTable[this.roundCount][1], this.recordTable[this.roundCount][3], this.overlayX);
                if (this.charOffset >= this.recordTable[this.roundCount][3].length()) {
                    this.charOffset = 0;
                    ++this.roundCount;
                    break;
                }
                break;
            }
            case 12: {
                this.sceneType = Byte.parseByte(this.recordTable[this.roundCount][1]);
                this.animFrame = 0;
                // Scene 31 clears dealtBatches and enters state 4 without advancing the row. Scenes 5, 9
                // and 22 advance and go straight on.
                if (this.sceneType == 31) {
                    for (int i = 0; i < this.dealtBatches.length; ++i) {
                        this.dealtBatches[i] = 0;
                    }
                    this.changeState((byte)4);
                    this.pendingEffect = 4;
                    break;
                }
                if (this.sceneType == 5) {
                    this.enterScene((byte)6);
                    this.pendingEffect = 6;
                    ++this.roundCount;
                    this.runScriptStep();
                    break;
                }
                if (this.sceneType == 9) {
                    this.enterScene((byte)57);
                    this.pendingEffect = 57;
                    ++this.roundCount;
                    this.runScriptStep();
                    break;
                }
                if (this.sceneType == 22) {
                    this.quitRequested = true;
                    this.loadTargetScene = 2;
                    this.changeState((byte)56);
                    ++this.roundCount;
                    this.runScriptStep();
                    this.charOffset = 0;
                    break;
                }
                if (this.pendingEffect > 0) {
                    this.leaveScene(this.pendingEffect);
                    this.pendingEffect = -1;
                }
                ++this.roundCount;
                this.runScriptStep();
                break;
            }
            case 13: {
                this.filterMode = Byte.parseByte(this.recordTable[this.roundCount][1]);
                if (this.filterMode == 5) {
                    this.midlet.totalScores[this.stageIndex][0] += 200;
                }
                if (this.filterMode == 0) {
                    ++this.roundCount;
                    this.runScriptStep();
                    this.charOffset = 0;
                    break;
                }
                break;
            }
            case 15: {
                this.midlet.numDeals = 0;
                this.midlet.dealer = 1;
                this.midlet.newGame();
                ++this.roundCount;
                this.runScriptStep();
                break;
            }
            case 16: {
                for (int i = 1; i < this.recordTable[this.roundCount].length; ++i) {
                    CardTables.counts[Integer.parseInt(this.recordTable[this.roundCount][i])]++;
                }
                ++this.roundCount;
                this.runScriptStep();
                break;
            }
            case 21: {
                // Commands 21 and 22 advance the row but stop. The next select key sets
                // showButtons again and runs the following row.
                this.showButtons = false;
                this.wrapText(this.recordTable[this.roundCount][1]);
                ++this.roundCount;
                break;
            }
            case 22: {
                this.showButtons = false;
                this.branchIndex = Integer.parseInt(this.recordTable[this.roundCount][1]);
                ++this.roundCount;
                break;
            }
            case 26: {
                this.gameMode = 0;
                this.resetGame();
                this.storyLevel = 2;
                this.tutorialDone = 1;
                this.stageIndex = (byte)(this.storyLevel - 1);
                try {
                    this.packSaveBuffer();
                    this.saveRecord("other", 1, this.saveData);
                    this.saveRecordStore();
                }
                catch (Exception e) {
                    System.out.println("saveRecord( recordOther, 1, datas ) err");
                }
                this.actionSprite = null;
                this.recordTable = null;
                System.gc();
                this.changeState((byte)2);
                break;
            }
            case 27: {
                this.busy = false;
                this.recordTable = null;
                System.gc();
                this.loadTargetScene = 8;
                this.changeState((byte)56);
                break;
            }
            case 29: {
                this.recordTable = null;
                System.gc();
                this.changeState((byte)1);
            }
        }
    }
    
    void resetTyping() {
        this.opponentFrame = 0;
        this.gungCount = 0;
        this.cursorStep = 0;
        this.chatShowing = false;
        for (int i = 0; i < 3; ++i) {
            this.choiceCounts[i] = 0;
        }
        this.chatText = null;
    }
    
    // Takes the next page of text, prefixed with the speaker's name; charOffset marks how far the text has been shown.
    void typeText(final String s, final String text, final int position) {
        this.currentLine = null;
        if (text == null) {
            return;
        }
        String string = s;
        int charsPerLine = 8;
        if (position == 0) {
            charsPerLine = 12;
        }
        if (!string.equals("") && string != null) {
            string = new StringBuffer().append(string).append("：").toString();
        }
        if (text.length() - this.charOffset + string.length() > charsPerLine * 2) {
            this.currentLine = new String(new StringBuffer().append(string).append(text.substring(this.charOffset, this.charOffset + charsPerLine * 2 - string.length())).toString());
            this.charOffset += charsPerLine * 2 - string.length();
        }
        else {
            this.currentLine = new String(new StringBuffer().append(string).append(text.substring(this.charOffset, text.length())).toString());
            this.charOffset = text.length();
        }
    }
    
    // Splits the text into lines of at most 10 characters.
    void wrapText(final String s) {
        final int length = s.length();
        int totalLines = length / 10;
        if (length % 10 > 0) {
            ++totalLines;
        }
        this.freeModeMessages = new String[totalLines];
        for (int i = 0; i < totalLines; ++i) {
            this.freeModeMessages[i] = s.substring(i * 10, (length > i * 10 + 10) ? (i * 10 + 10) : length);
        }
    }
    
    void handleScriptKey(final int keyCode) {
        // filterMode, set by script commands 2 and 13, chooses which keys move the script on.
        // Modes 7 and 8 advance only on KEY_POUND and key 7 respectively.
        if (this.filterMode == 11) {
            this.handleKey(keyCode);
        }
        else if (this.filterMode == 5) {
            this.handleShopKey(keyCode);
        }
        else if (this.filterMode == 7) {
            switch (keyCode) {
                case Canvas.KEY_POUND: {
                    ++this.roundCount;
                    this.runScriptStep();
                    break;
                }
            }
        }
        else if (this.filterMode == 8) {
            switch (keyCode) {
                case 7: {
                    ++this.roundCount;
                    this.runScriptStep();
                    break;
                }
            }
        }
        else if (this.filterMode == 9) {
            this.handleItemMenuKey(keyCode);
        }
        else {
            // Any other mode advances on the select keys and re-enables showButtons.
            switch (keyCode) {
                case 5:
                case Canvas.KEY_NUM5: {
                    this.showButtons = true;
                    this.runScriptStep();
                    break;
                }
            }
        }
    }
    
    void paintByScene(final Graphics g) {
        if (this.sceneType == 11) {
            this.drawGame(g);
        }
        else if (this.sceneType == 31) {
            this.drawDealAnimation(g);
        }
        else if (this.sceneType == 5) {
            this.drawShopScreen(g);
        }
        else if (this.sceneType == 9) {
            this.drawItemMenu(g);
        }
        else if (this.sceneType == 22) {
            this.paintMap(g);
        }
        else {
            g.setClip(0, 0, 240, 320);
            g.drawImage(this.menuImages[0], 0, 0, 0);
            this.effectAnimations[0].drawFrame(g, this.effectAnimations[0].sequences[6].frames[0], this.seatPositions[0][0], this.seatPositions[0][1]);
            this.effectAnimations[1].drawFrame(g, this.effectAnimations[1].sequences[0].frames[0], this.seatPositions[1][0], this.seatPositions[1][1]);
            this.effectAnimations[2].drawFrame(g, this.effectAnimations[2].sequences[0].frames[0], this.seatPositions[2][0], this.seatPositions[2][1]);
            g.drawImage(this.menuImages[1], 0, 320 - this.menuImages[1].getHeight(), 0);
        }
        int height = 50;
        final int width = 220;
        if (this.opcode == 1) {
            g.setColor(0);
            this.drawMessageBox(g, this.currentLine, this.overlayX, this.actionSprite);
        }
        else if (this.opcode == 2) {
            if (this.recordTable[this.roundCount][1] != null) {
                g.setColor(0);
                this.drawMessageBox(g, this.currentLine, this.overlayX, this.actionSprite);
            }
            height = 50 + this.freeModeMessages.length * 24;
            final int y = (320 - height) / 2;
            this.drawPanel(g, (240 - width) / 2, y, width, height, -268435457, -1);
            g.setColor(0);
            for (int i = 0; i < this.freeModeMessages.length; ++i) {
                this.drawCenteredText(g, this.freeModeMessages[i], y + 25 + i * 24);
            }
        }
        else if (this.opcode == 11) {
            g.setColor(0);
            this.drawMessageBox(g, this.currentLine, this.overlayX, null);
        }
        else if (this.opcode == 21) {
            final int y = 110 - this.freeModeMessages.length / 2 * 20;
            height = 50 + this.freeModeMessages.length * 24;
            this.drawPanel(g, (240 - width) / 2, y, width, height, -268435457, -1);
            g.setColor(0);
            for (int i = 0; i < this.freeModeMessages.length; ++i) {
                this.drawCenteredText(g, this.freeModeMessages[i], y + 25 + i * 24);
            }
        }
    }
    
    private void handleOptionsKey(final int key) {
        switch (key) {
            case 3:
            case 4:
            case 5:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6: {
                // The left, right and select keys all toggle sound. Sound is replayed right away
                // only when backScene is 1.
                this.soundOn = !this.soundOn;
                if (this.backScene == 1) {
                    this.playCurrentSound();
                }
                break;
            }
            case 7: {
                // backScene holds the state to return to, so this key goes back there.
                this.changeState(this.backScene);
                break;
            }
        }
    }
    
    private void paintOptions(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.screenBackground, 0, 0, 0);
        graphics.drawImage(this.bgImage, (240 - this.bgImage.getWidth()) / 2, 5, 0);
        final int h = 150;
        final int y = (320 - h) / 2;
        this.drawPanel(graphics, 30, y, 180, h, -1073741825, -1);
        final int labelY = y + (h - this.fontHeight) / 2;
        graphics.setColor(0);
        if (this.soundOn) {
            this.drawCenteredText(graphics, "声音 开", labelY);
        }
        else {
            this.drawCenteredText(graphics, "声音 关", labelY);
        }
        this.drawImageBottomRight(graphics, this.buttonLabelImages[7]);
    }

/*
 * The item drawer and the per-item selection screens. Each key handler ends the
 * same way: in game mode 2 it calls leaveScene with its own state and sets nextState to 100;
 * otherwise it calls changeState(11).
 */
    /**
     * Keys 1 and KEY_NUM2 move up, 2 and KEY_NUM8 move down, 5, 6 and KEY_NUM5 confirm and 7 backs
     * out. dialogStep 1 is list browsing and dialogStep 0 is
     * the confirm prompt.
     */
    private void handleItemMenuKey(int keyCode) {
        switch (keyCode) {
            case 1:
            case Canvas.KEY_NUM2:
                if (this.dialogStep == 1) {
                    this.cursorRow--;
                    if (this.cursorRow < 0) {
                        this.cursorRow = 8;
                        this.scrollOffset = 9 - this.maxVisibleRows;
                        break;
                    }
                    if (this.scrollOffset > this.cursorRow) {
                        this.scrollOffset--;
                    }
                }
                break;
            case 2:
            case Canvas.KEY_NUM8:
                if (this.dialogStep == 1) {
                    this.cursorRow++;
                    if (this.cursorRow > 8) {
                        this.cursorRow = 0;
                        this.scrollOffset = 0;
                        break;
                    }
                    if (this.cursorRow > this.maxVisibleRows - 1 + this.scrollOffset) {
                        this.scrollOffset++;
                    }
                }
                break;
            case 5:
            case 6:
            case Canvas.KEY_NUM5:
                if (this.dialogStep == 1) {
                    if (this.cursorRow == 2) {
                        this.showButtons = false;
                        this.messageLines[0] = "\u8be5\u9053\u5177\u53ea\u80fd\u5728\u5f00\u5c40\u65f6";
                        this.messageLines[1] = "\u4f7f\u7528";
                        if (this.gameMode == 2) {
                            this.messageReturnScene = 100;
                        } else {
                            this.messageReturnScene = 57;
                        }
                        this.repaintScreen();
                        this.nextState = 73;
                        break;
                    }
                    if (this.flags[this.cursorRow] == 1) {
                        this.showButtons = false;
                        this.messageLines[0] = "\u6bcf\u5c40\u4e2d\u540c\u4e00\u4e2a\u9053\u5177\u53ea\u80fd";
                        this.messageLines[1] = "\u4f7f\u7528\u4e00\u6b21";
                        if (this.gameMode == 2) {
                            this.messageReturnScene = 100;
                        } else {
                            this.messageReturnScene = 57;
                        }
                        this.repaintScreen();
                        this.nextState = 73;
                        break;
                    }
                    if (CardTables.counts[this.cursorRow] <= 0) {
                        this.showButtons = false;
                        this.messageLines[0] = "\u8be5\u9053\u5177\u5df2\u7528\u5b8c";
                        this.messageLines[1] = "\u8bf7\u53bb\u5546\u5e97\u8d2d\u4e70";
                        if (this.gameMode == 2) {
                            this.messageReturnScene = 100;
                        } else {
                            this.messageReturnScene = 57;
                        }
                        this.repaintScreen();
                        this.nextState = 73;
                        break;
                    }
                    this.dialogStep--;
                    break;
                }
                if (this.dialogStep == 0) {
                    switch (this.cursorRow) {
                        case 0:
                            this.changeState((byte) 60);
                            break;
                        case 1:
                            this.changeState((byte) 61);
                            break;
                        case 3:
                            this.changeState((byte) 62);
                            break;
                        case 4:
                            this.changeState((byte) 63);
                            break;
                        case 5:
                            this.changeState((byte) 64);
                            break;
                        case 6:
                            this.flags[6] = 1;
                            this.winDoublerUses++;
                            CardTables.counts[6]--;
                            this.effectTimer = 0;
                            this.effect = this.loadAction("dj_cdqc", new String[]{"dj_cdqc"});
                            this.effectActive = true;
                            if (this.gameMode == 2) {
                                this.nextState = 100;
                                break;
                            }
                            this.changeState((byte) 11);
                            break;
                        case 7:
                            this.flags[7] = 1;
                            this.lossHalverUses++;
                            CardTables.counts[7]--;
                            this.effectTimer = 0;
                            this.effect = this.loadAction("dj_ymbb01", new String[]{"dj_ymbb"});
                            this.effectActive = true;
                            if (this.gameMode == 2) {
                                this.nextState = 100;
                                break;
                            }
                            this.changeState((byte) 11);
                            break;
                        case 8:
                            this.flags[8] = 1;
                            CardTables.counts[8]--;
                            this.effectTimer = 0;
                            this.effect = this.loadAction("dj_zqxs", new String[]{"bj_zqxs"});
                            this.effectActive = true;
                            if (this.gameMode == 2) {
                                this.leaveScene((byte) 57);
                                this.nextState = 100;
                                break;
                            }
                            this.changeState((byte) 11);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 7:
                if (this.dialogStep == 0) {
                    this.dialogStep++;
                    break;
                }
                if (this.gameMode == 2) {
                    if (this.hasSwapProp) {
                        this.showButtons = false;
                        this.messageLines[0] = "\u8bf7\u4f7f\u7528\u9053\u5177\u201c\u5077\u5929\u6362\u65e5\u201d";
                        this.messageReturnScene = 100;
                        this.repaintScreen();
                        this.nextState = 73;
                        break;
                    }
                    this.leaveScene((byte) 57);
                    this.nextState = 100;
                    break;
                }
                this.changeState((byte) 11);
                break;
            default:
                break;
        }
    }

    private void drawItemMenu(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.screenBackground, 0, 0, 0);
        int rowHeight = 25;
        graphics.setColor(0);
        for (int tab = 0; tab < 3; tab++) {
            ImageUtil.drawRegion(graphics, this.iconImages[0], this.iconImages[0].getWidth() / 3 * tab, 0, this.iconImages[0].getWidth() / 3, this.iconImages[0].getHeight(), 0, (80 - this.iconImages[0].getWidth() / 3) / 2 + 80 * tab, 5);
        }
        int end = 9;
        if (this.scrollOffset + this.maxVisibleRows < end) {
            end = this.scrollOffset + this.maxVisibleRows;
        }
        int top = 29;
        for (int row = this.scrollOffset; row < end; row++) {
            int y = top + rowHeight * (row - this.scrollOffset);
            if (this.cursorRow == row) {
                graphics.setColor(0xFFF000);
                graphics.fillRect(0, y - 2, 240, this.fontHeight + 4);
            }
            ImageUtil.drawRegion(graphics, this.iconImages[1], 0, 0, this.iconImages[1].getWidth() / 2, this.iconImages[1].getHeight(), 0, 20, y);
            ImageUtil.drawRegion(graphics, this.iconImages[3], 0, this.iconImages[3].getHeight() / 9 * row, this.iconImages[3].getWidth(), this.iconImages[3].getHeight() / 9, 0, (240 - this.iconImages[3].getWidth()) / 2, y);
            this.drawNumber(graphics, CardTables.counts[row], 210, y + 8, this.iconImages[2]);
        }
        graphics.setColor(0);
        this.drawCenteredText(graphics, CardTables.labels[16 + this.cursorRow * 2], top + rowHeight * this.maxVisibleRows);
        this.drawCenteredText(graphics, CardTables.labels[16 + this.cursorRow * 2 + 1], top + rowHeight * this.maxVisibleRows + this.fontHeight + 2);
        if (this.maxVisibleRows < 9) {
            ImageUtil.drawAnchored(graphics, this.arrowIcon, 120 - this.arrowIcon.getWidth() - 10, 320 - this.arrowIcon.getHeight() - 2, 1);
            graphics.drawImage(this.arrowIcon, 130, 320 - this.arrowIcon.getHeight() - 2, 0);
        }
        if (this.dialogStep == 0) {
            int width = 200;
            int height = 60;
            int panelY = (320 - (height + 45)) / 2;
            this.drawPanel(graphics, (240 - width) / 2, panelY, width, height, -268435457, 0);
            this.drawCenteredText(graphics, "\u662f\u5426\u4f7f\u7528\u9053\u5177", panelY + (height - this.fontHeight) / 2);
        } else if (this.showButtons) {
            this.drawImageBottomLeft(graphics, this.buttonLabelImages[4]);
            this.drawImageBottomRight(graphics, this.buttonLabelImages[5]);
        }
    }

    // Exchanges the contents of two tiles.
    void swapTiles(Tile tile, Tile other) {
        int id = tile.id;
        int suit = tile.suit;
        int rank = tile.rank;
        int state = tile.state;
        int kind = tile.kind;
        tile.id = other.id;
        tile.suit = other.suit;
        tile.rank = other.rank;
        tile.state = other.state;
        tile.kind = other.kind;
        other.id = id;
        other.suit = suit;
        other.rank = rank;
        other.state = state;
        other.kind = kind;
    }

    private void handleHandKey(int keyCode) {
        switch (keyCode) {
            case 1:
            case Canvas.KEY_NUM2:
                if (this.dialogStep == 1) {
                    int target = this.colOffset - 12;
                    if (target < 0) {
                        return;
                    }
                    this.colOffset = target;
                }
                break;
            case 2:
            case Canvas.KEY_NUM8:
                if (this.dialogStep == 1) {
                    int target = this.colOffset + 12;
                    if (target > 33) {
                        return;
                    }
                    this.colOffset = target;
                }
                break;
            case 3:
            case Canvas.KEY_NUM4:
                if (this.dialogStep == 1) {
                    this.colOffset--;
                    if (this.colOffset < 0) {
                        this.colOffset = 33;
                    }
                    break;
                }
                this.colOffset--;
                if (this.colOffset < 0) {
                    this.colOffset = this.table.hand.size() - 1;
                }
                break;
            case 4:
            case Canvas.KEY_NUM6:
                if (this.dialogStep == 1) {
                    this.colOffset++;
                    if (this.colOffset > 33) {
                        this.colOffset = 0;
                    }
                    break;
                }
                this.colOffset++;
                if (this.colOffset > this.table.hand.size() - 1) {
                    this.colOffset = 0;
                }
                break;
            case 5:
            case 6:
            case Canvas.KEY_NUM5:
                if (this.dialogStep == 0) {
                    Tile tile = (Tile) this.table.hand.elementAt(this.colOffset);
                    this.swapTiles(new Tile(this.pixelX * 4 + 1), tile);
                    this.flags[0] = 1;
                    CardTables.counts[0]--;
                    this.cursorStep = 4;
                    this.effectTimer = 0;
                    this.effect = this.loadAction("dj_tthr", new String[]{"dj_tthr"});
                    this.effectActive = true;
                    if (this.gameMode == 2) {
                        this.roundCount++;
                        this.runScriptStep();
                        this.leaveScene((byte) 60);
                        this.nextState = 100;
                        break;
                    }
                    this.changeState((byte) 11);
                    break;
                }
                this.pixelX = this.colOffset;
                this.colOffset = 0;
                this.dialogStep--;
                break;
            case 7:
                if (this.dialogStep == 1) {
                    if (this.gameMode == 2) {
                        this.leaveScene((byte) 60);
                        this.nextState = 100;
                        break;
                    }
                    this.changeState((byte) 11);
                    break;
                }
                this.colOffset = 0;
                this.pixelX = 0;
                this.dialogStep++;
                break;
            default:
                break;
        }
    }

    private void drawHandScreen(Graphics graphics) {
        this.drawGame(graphics);
        graphics.drawRGB(this.frameBuffer, 0, 240, 0, 0, 240, 320, true);
        int perRow = 12;
        int left = (240 - 15 * perRow) / 2;
        int top = 140;
        for (int kind = 0; kind < 34; kind++) {
            graphics.drawImage(this.tileImages[kind], left + 15 * (kind % perRow), top + kind / perRow * 30, 0);
        }
        if (this.dialogStep < 1) {
            this.jianAnimation.drawFrame(graphics, this.jianAnimation.sequences[0].frames[this.animFrame % this.jianAnimation.sequences[0].frameCount], left + 2 + 15 * (this.pixelX % perRow), top + this.pixelX / perRow * 30 - 6);
        }
        if (this.dialogStep == 0) {
            int lastIndex = this.table.hand.size() - 2;
            int x = this.handOrigin[0] - 15 * lastIndex;
            if (this.colOffset == lastIndex + 1) {
                x += 7;
            }
            int y = this.handOrigin[1];
            this.jianAnimation.drawFrame(graphics, this.jianAnimation.sequences[0].frames[this.animFrame % this.jianAnimation.sequences[0].frameCount], x + 2 + 15 * this.colOffset, y - 6);
        } else {
            this.jianAnimation.drawFrame(graphics, this.jianAnimation.sequences[0].frames[this.animFrame % this.jianAnimation.sequences[0].frameCount], left + 2 + 15 * (this.colOffset % perRow), top + this.colOffset / perRow * 30 - 6);
        }
    }

    private void handleRandomPick(int keyCode) {
        switch (keyCode) {
            case 3:
            case Canvas.KEY_NUM4:
                this.colOffset--;
                if (this.colOffset < 0) {
                    this.colOffset = this.table.hand.size() - 1;
                }
                break;
            case 4:
            case Canvas.KEY_NUM6:
                this.colOffset++;
                if (this.colOffset > this.table.hand.size() - 1) {
                    this.colOffset = 0;
                }
                break;
            case 5:
            case 6:
            case Canvas.KEY_NUM5:
                {
                    int randomKind = this.randomBelow(34);
                    Tile tile = (Tile) this.table.hand.elementAt(this.colOffset);
                    this.swapTiles(new Tile(randomKind * 4 + 1), tile);
                    this.flags[1] = 1;
                    CardTables.counts[1]--;
                    this.cursorStep = 4;
                    this.effectTimer = 0;
                    this.effect = this.loadAction("dj_yhjm", new String[]{"dj_yhjm"});
                    this.effectActive = true;
                    if (this.gameMode == 2) {
                        this.leaveScene((byte) 61);
                        this.nextState = 100;
                        break;
                    }
                    this.changeState((byte) 11);
                    break;
                }
            case 7:
                if (this.gameMode == 2) {
                    this.leaveScene((byte) 61);
                    this.nextState = 100;
                    break;
                }
                this.changeState((byte) 11);
                break;
            default:
                break;
        }
    }

    private void drawTileSelect(Graphics graphics) {
        this.drawGame(graphics);
        int lastIndex = this.table.hand.size() - 2;
        int x = this.handOrigin[0] - 15 * lastIndex;
        int y = this.handOrigin[1];
        if (this.colOffset == lastIndex + 1) {
            x += 7;
        }
        this.jianAnimation.drawFrame(graphics, this.jianAnimation.sequences[0].frames[this.animFrame % this.jianAnimation.sequences[0].frameCount], x + 2 + 15 * this.colOffset, y - 6);
    }

    private void handleSpecialKey(int keyCode) {
        switch (keyCode) {
            case 3:
            case Canvas.KEY_NUM4:
                if (this.flags[3] == 0) {
                    this.columnCount--;
                    if (this.columnCount < 1) {
                        this.columnCount = 3;
                    }
                }
                break;
            case 4:
            case Canvas.KEY_NUM6:
                if (this.flags[3] == 0) {
                    this.columnCount++;
                    if (this.columnCount > 3) {
                        this.columnCount = 1;
                    }
                }
                break;
            case 5:
            case 6:
            case Canvas.KEY_NUM5:
                if (this.flags[3] == 0) {
                    this.flags[3] = 1;
                    CardTables.counts[3]--;
                    break;
                }
                this.cursorStep = 4;
                this.effectTimer = 0;
                this.effect = this.loadAction("dj_hyjj", new String[]{"dj_hyjj"});
                this.effectActive = true;
                if (this.gameMode == 2) {
                    this.leaveScene((byte) 62);
                    this.nextState = 100;
                    break;
                }
                this.changeState((byte) 11);
                break;
            case 7:
                if (this.flags[3] == 1) {
                    this.cursorStep = 4;
                    this.effectTimer = 0;
                    this.effect = this.loadAction("dj_hyjj", new String[]{"dj_hyjj"});
                    this.effectActive = true;
                }
                if (this.gameMode == 2) {
                    this.leaveScene((byte) 62);
                    this.nextState = 100;
                    break;
                }
                this.changeState((byte) 11);
                break;
            default:
                break;
        }
    }

    private void drawTableSelect(Graphics graphics) {
        this.drawGame(graphics);
        TileList[] cards = this.midlet.tableGetCards();
        int size = cards[this.columnCount].size();
        int left = (240 - size * 15) / 2;
        int top = 160;
        if (this.flags[3] == 1) {
            graphics.drawRGB(this.frameBuffer, 0, 240, 0, 0, 240, 320, true);
            for (int index = 0; index < size; index++) {
                graphics.drawImage(this.tileImages[((Tile) cards[this.columnCount].elementAt(index)).kind], left + 15 * index, top, 0);
            }
        } else {
            graphics.drawImage(this.cursorImage, this.dialogPositions[this.columnCount - 1][0], this.dialogPositions[this.columnCount - 1][1], 0);
        }
    }

    private void handleTableKey(int keyCode) {
        switch (keyCode) {
            case 3:
            case Canvas.KEY_NUM4:
                if (this.dialogStep == 2) {
                    this.columnCount--;
                    if (this.columnCount < 1) {
                        this.columnCount = 3;
                    }
                    break;
                }
                if (this.dialogStep == 1) {
                    this.colOffset--;
                    if (this.colOffset < 0) {
                        this.colOffset = this.table.hand.size() - 1;
                    }
                    break;
                }
                if (this.dialogStep == 0) {
                    this.colOffset--;
                    if (this.colOffset < 0) {
                        this.colOffset = this.shopMenu.size() - 1;
                    }
                }
                break;
            case 4:
            case Canvas.KEY_NUM6:
                if (this.dialogStep == 2) {
                    this.columnCount++;
                    if (this.columnCount > 3) {
                        this.columnCount = 1;
                    }
                    break;
                }
                if (this.dialogStep == 1) {
                    this.colOffset++;
                    if (this.colOffset > this.table.hand.size() - 1) {
                        this.colOffset = 0;
                    }
                    break;
                }
                if (this.dialogStep == 0) {
                    this.colOffset++;
                    if (this.colOffset > this.shopMenu.size() - 1) {
                        this.colOffset = 0;
                    }
                }
                break;
            case 5:
            case 6:
            case Canvas.KEY_NUM5:
                if (this.dialogStep == 0) {
                    Tile tile = (Tile) this.table.hand.elementAt(this.pixelX);
                    this.swapTiles((Tile) this.shopMenu.elementAt(this.colOffset), tile);
                    this.flags[4] = 1;
                    CardTables.counts[4]--;
                    this.cursorStep = 4;
                    this.effectTimer = 0;
                    this.effect = this.loadAction("dj_ssqy", new String[]{"dj_ssqy"});
                    this.effectActive = true;
                    if (this.gameMode == 2) {
                        this.leaveScene((byte) 63);
                        this.nextState = 100;
                        break;
                    }
                    this.changeState((byte) 11);
                    break;
                }
                if (this.dialogStep == 1) {
                    this.pixelX = this.colOffset;
                    this.colOffset = 0;
                    this.dialogStep--;
                    break;
                }
                if (this.dialogStep == 2) {
                    this.shopMenu = this.midlet.tableGetCards()[this.columnCount];
                    this.dialogStep--;
                }
                break;
            case 7:
                if (this.dialogStep == 2) {
                    if (this.gameMode == 2) {
                        this.leaveScene((byte) 63);
                        this.nextState = 100;
                        break;
                    }
                    this.changeState((byte) 11);
                    break;
                }
                this.dialogStep++;
                break;
            default:
                break;
        }
    }

    private void drawTableScene(Graphics graphics) {
        this.drawGame(graphics);
        if (this.dialogStep == 2) {
            graphics.drawImage(this.cursorImage, this.dialogPositions[this.columnCount - 1][0], this.dialogPositions[this.columnCount - 1][1], 0);
        } else {
            graphics.drawRGB(this.frameBuffer, 0, 240, 0, 0, 240, 320, true);
            int size = this.shopMenu.size();
            int x = (240 - size * this.backCroupierImages[0].getWidth()) / 2;
            int y = 160;
            for (int index = 0; index < size; index++) {
                graphics.drawImage(this.backCroupierImages[0], x + this.backCroupierImages[0].getWidth() * index, y, 0);
            }
            if (this.dialogStep == 1) {
                int lastIndex = this.table.hand.size() - 2;
                x = this.handOrigin[0] - 15 * lastIndex;
                if (this.colOffset == lastIndex + 1) {
                    x += 7;
                }
                y = this.handOrigin[1];
                this.jianAnimation.drawFrame(graphics, this.jianAnimation.sequences[0].frames[this.animFrame % this.jianAnimation.sequences[0].frameCount], x + 15 * this.colOffset, y - 6);
            }
            if (this.dialogStep == 0) {
                this.jianAnimation.drawFrame(graphics, this.jianAnimation.sequences[0].frames[this.animFrame % this.jianAnimation.sequences[0].frameCount], x + this.backCroupierImages[0].getWidth() * this.colOffset, y - 6);
                int lastIndex = this.table.hand.size() - 2;
                int handX = this.handOrigin[0] - 15 * lastIndex;
                if (this.pixelX == lastIndex + 1) {
                    handX += 7;
                }
                int handY = this.handOrigin[1];
                this.jianAnimation.drawFrame(graphics, this.jianAnimation.sequences[0].frames[this.animFrame % this.jianAnimation.sequences[0].frameCount], handX + 15 * this.pixelX, handY - 6);
            }
        }
    }

    private void handleHandExchangeKey(int keyCode) {
        switch (keyCode) {
            case 3:
            case Canvas.KEY_NUM4:
                this.columnCount--;
                if (this.columnCount < 1) {
                    this.columnCount = 3;
                }
                break;
            case 4:
            case Canvas.KEY_NUM6:
                this.columnCount++;
                if (this.columnCount > 3) {
                    this.columnCount = 1;
                }
                break;
            case 5:
            case 6:
            case Canvas.KEY_NUM5:
                {
                    // Exchange hands with the chosen seat, keeping the drawn tile.
                    Tile drawn = (Tile) this.table.hand.lastElement();
                    this.table.hand.removeElementAt(this.table.hand.size() - 1);
                    TileList ownHand = new TileList();
                    for (int index = 0; index < this.table.hand.size(); index++) {
                        ownHand.addElement(this.table.hand.elementAt(index));
                    }
                    this.table.hand.removeAllElements();
                    for (int index = 0; index < this.midlet.server.hands[this.columnCount].size(); index++) {
                        this.table.hand.addElement(this.midlet.server.hands[this.columnCount].elementAt(index));
                    }
                    this.table.hand.addElement(drawn);
                    this.midlet.server.hands[this.columnCount].removeAllElements();
                    for (int index = 0; index < ownHand.size(); index++) {
                        this.midlet.server.hands[this.columnCount].addElement(ownHand.elementAt(index));
                    }
                    // Exchange the melds of seat 0 and the chosen seat.
                    TileList ownMelds = new TileList();
                    for (int index = 0; index < this.table.melds[0].size(); index++) {
                        ownMelds.addElement(this.table.melds[0].elementAt(index));
                    }
                    this.table.melds[0].removeAllElements();
                    for (int index = 0; index < this.table.melds[this.columnCount].size(); index++) {
                        this.table.melds[0].addElement(this.table.melds[this.columnCount].elementAt(index));
                    }
                    this.table.melds[this.columnCount].removeAllElements();
                    for (int index = 0; index < ownMelds.size(); index++) {
                        this.table.melds[this.columnCount].addElement(ownMelds.elementAt(index));
                    }
                    this.flags[5] = 1;
                    CardTables.counts[5]--;
                    this.cursorStep = 4;
                    this.effectTimer = 0;
                    this.effect = this.loadAction("dj_hjmh", new String[]{"dj_hymh"});
                    this.effectActive = true;
                    if (this.gameMode == 2) {
                        this.leaveScene((byte) 64);
                        this.nextState = 100;
                        break;
                    }
                    this.changeState((byte) 11);
                    break;
                }
            case 7:
                this.cursorStep = 4;
                if (this.gameMode == 2) {
                    this.leaveScene((byte) 64);
                    this.nextState = 100;
                    break;
                }
                this.changeState((byte) 11);
                break;
            default:
                break;
        }
    }

    private void drawHandExchange(Graphics graphics) {
        drawGame(graphics);
        graphics.drawImage(cursorImage,
                dialogPositions[columnCount - 1][0],
                dialogPositions[columnCount - 1][1], Graphics.TOP | Graphics.LEFT);
    }

    private void handleSpecialTilesMenuKey(int key) {
        switch (key) {
        // 向上移动光标
            case 1:
            case Canvas.KEY_NUM2:
                cursorRow--;
                if (cursorRow < 0) {
                    cursorRow = 7;
                    scrollOffset = 8 - shopSlots;
                } else {
                    if (scrollOffset > cursorRow) {
                        scrollOffset--;
                    }
                }
                break;
            // 向下移动光标
            case 2:
            case Canvas.KEY_NUM8:
                cursorRow++;
                if (cursorRow > 7) {
                    cursorRow = 0;
                    scrollOffset = 0;
                } else {
                    if (cursorRow > shopSlots - 1 + scrollOffset) {
                        scrollOffset++;
                    }
                }
                break;
            // 购买按钮点击
            case 5:
            case Canvas.KEY_NUM5:
                // Record 71 so that the soft key 7 in the shop (changeState(backScene)) returns
                // to this item screen.
                backScene = 71;
                changeState((byte) 6);
                break;
            case 6:
                if (cursorRow == 0 && CardTables.counts[2] > 0) {
                    CardTables.counts[2]--;

                    midlet.isUsePai = true;
                    midlet.whichCardsUse = cursorRow;
                    midlet.newGame();

                    // dealtBatches counts dealt batches per seat for drawDealAnimation, so it must be zeroed
                    // after newGame and before entering state 4, or the deal would start half
                    // revealed.
                    for (int i = 0; i < dealtBatches.length; i++) {
                        dealtBatches[i] = 0;
                    }
                    loadTargetScene = 11;
                    changeState((byte) 4);
                } else if (cursorRow > 0 && CardTables.counts[9 + cursorRow - 1] > 0) {
                    CardTables.counts[9 + cursorRow - 1]--;

                    midlet.isUsePai = true;
                    midlet.whichCardsUse = cursorRow;
                    midlet.newGame();

                    for (int i = 0; i < dealtBatches.length; i++) {
                        dealtBatches[i] = 0;
                    }
                    loadTargetScene = 11;
                    changeState((byte) 4);
                } else {
                    // messageReturnScene holds the state to go back to once the message is dismissed.
                    // handleMessageKey copies it into nextState.
                    showButtons = false;
                    messageLines[0] = "该物品已用完";
                    messageLines[1] = "请去商店购买";
                    messageReturnScene = 71;
                    repaintScreen();
                    nextState = SCENE_MESSAGE;
                }
                break;
            // 开始游戏
            case 7:
                midlet.newGame();
                for (int i = 0; i < dealtBatches.length; i++) {
                    dealtBatches[i] = 0;
                }
                loadTargetScene = 11;
                changeState((byte) 4);
                break;
        }
    }

    // 绘制特殊牌选择界面
    private void drawSpecialTilesMenu(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(screenBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

        int y = 25;
        graphics.setColor(0x000000);

        for (int i = 0; i < 3; i++) {
            ImageUtil.drawRegion(graphics, iconImages[0], iconImages[0].getWidth() / 3 * i, 0,
                    iconImages[0].getWidth() / 3, iconImages[0].getHeight(), 0,
                   (80 - iconImages[0].getWidth() / 3) / 2 + 80 * i, 5);
        }

        int endSlot = 8;
        if (scrollOffset + shopSlots < endSlot) {
            endSlot = scrollOffset + shopSlots;
        }

        int startY = 29;
        for (int slot = scrollOffset; slot < endSlot; slot++) {
            int currentY = startY + y * (slot - scrollOffset);
            if (cursorRow == slot) {

                graphics.setColor(0xFFF000);
                graphics.fillRect(0, currentY - 2, 240, fontHeight + 4);
            }

            graphics.setColor(0x000000);
            if (slot == 0) {

                ImageUtil.drawRegion(graphics, iconImages[1], 0, 0,
                        iconImages[1].getWidth() / 2, iconImages[1].getHeight(), 0,
                        20, currentY);

                ImageUtil.drawRegion(graphics, iconImages[3], 0,
                        (iconImages[3].getHeight() / 9) * 2, iconImages[3].getWidth(),
                        iconImages[3].getHeight() / 9, 0,
                        (240 - iconImages[3].getWidth()) / 2, currentY);

                drawNumber(graphics, CardTables.counts[2], 210, currentY + 8, iconImages[2]);
            } else {

                ImageUtil.drawRegion(graphics, iconImages[1],
                        iconImages[1].getWidth() / 2, 0,
                        iconImages[1].getWidth() / 2, iconImages[1].getHeight(), 0,
                        20, currentY);

                ImageUtil.drawRegion(graphics, iconImages[4], 0,
                        (iconImages[4].getHeight() / 7) * (slot - 1),
                        iconImages[4].getWidth(),
                        iconImages[4].getHeight() / 7, 0,
                        (240 - iconImages[4].getWidth()) / 2, currentY);

                drawNumber(graphics, CardTables.counts[9 + (slot - 1)], 210, currentY + 8, iconImages[2]);
            }
        }

        int itemIndex = 0;
        if (cursorRow == 0) {

            itemIndex = 20;
        } else {

            itemIndex = 34 + (cursorRow - 1) * 2;
        }

        drawCenteredText(graphics, CardTables.labels[itemIndex], startY + y * shopSlots);
        drawCenteredText(graphics, CardTables.labels[itemIndex + 1],
                startY + y * shopSlots + fontHeight + 2);

        int centerX = (240 - cornerImagesRight[0].getWidth()) / 2;
        if (shopSlots < 8) {

            ImageUtil.drawAnchored(graphics, arrowIcon, centerX - arrowIcon.getWidth() - 2,
                    320 - arrowIcon.getHeight() - 2, 1);

            graphics.drawImage(arrowIcon, centerX + cornerImagesRight[0].getWidth() + 2,
                    320 - arrowIcon.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
        }

        if (showButtons) {

            drawImageBottomLeft(graphics, buttonLabelImages[4]);

            graphics.drawImage(cornerImagesRight[0], centerX,
                    320 - arrowButtons[0].getHeight() - 2, Graphics.TOP | Graphics.LEFT);

            drawImageBottomRight(graphics, buttonLabelImages[5]);
        }
    }

    // 消息处理
    private void handleMessageKey(int key) {
        switch (key) {
            case 5:
            case Canvas.KEY_NUM5:
                messageLines[0] = "";
                messageLines[1] = "";
                showButtons = true;
                // Return to whatever state the caller stored in messageReturnScene before showing the
                // message.
                nextState = messageReturnScene;
                break;
        }
    }

    // 绘制消息
    private void drawMessage(Graphics graphics) {
        int width = 220;
        int height = 90;
        int x = (240 - width) / 2;
        int y = (320 - height) / 2;

        drawPanel(graphics, x, y, width, height, 0xEFFFFFFF, 0xFFFFFFFF);

        y += 25;
        for (int i = 0; i < messageLines.length; i++) {
            if (messageLines[i] != null) {
                drawCenteredText(graphics, messageLines[i], y + 24 * i);
            }
        }
    }

    // 处理商店按键
    private void handleShopKey(int key) {
        int itemCount = cursorTab == 0 ? 9 : 7;

        switch (dialogStep) {
        // 购买确认对话框
            case 0:
                switch (key) {
                    case 6:
                        if (gameMode == 1) {
                            midlet.freeScores[0] -= CardTables.values[cursorTab * 9 + cursorRow];
                        } else {
                            midlet.totalScores[stageIndex][0] -= CardTables.values[cursorTab * 9 + cursorRow];
                        }
                        CardTables.counts[cursorTab * 9 + cursorRow]++;
                        dialogStep = 2;
                        return;
                    case 7:
                        dialogStep = 1;
                        showButtons = true;
                        return;
                }
                return;
            // 商品列表页
            case 1:
                switch (key) {
                    case 1:
                    case Canvas.KEY_NUM2:
                        cursorRow--;
                        if (cursorRow < 0) {
                            cursorRow = itemCount - 1;
                            scrollOffset = itemCount - shopPageRows;
                        } else {
                            if (scrollOffset > cursorRow) {
                                scrollOffset--;
                            }
                        }
                        return;
                    case 2:
                    case Canvas.KEY_NUM8:
                        cursorRow++;
                        if (cursorRow > itemCount - 1) {
                            cursorRow = 0;
                            scrollOffset = 0;
                        } else {
                            if (cursorRow > shopPageRows - 1 + scrollOffset) {
                                scrollOffset++;
                            }
                        }
                        return;
                    case 3:
                    case Canvas.KEY_NUM4:
                        cursorRow = 0;
                        scrollOffset = 0;
                        cursorTab--;
                        if (cursorTab < 0) {
                            cursorTab = 1;
                        }
                        return;
                    case 4:
                    case Canvas.KEY_NUM6:
                        cursorRow = 0;
                        scrollOffset = 0;
                        cursorTab++;
                        if (cursorTab > 1) {
                            cursorTab = 0;
                        }
                        return;
                    case 5:
                    case 6:
                    case Canvas.KEY_NUM5:
                        showButtons = false;
                        int userScore = 0;
                        if (gameMode == 1) {
                            userScore = midlet.freeScores[0];
                        } else {
                            userScore = midlet.totalScores[stageIndex][0];
                        }
                        if (gameMode != 2) {
                            if (userScore >= CardTables.values[cursorTab * 9 + cursorRow]) {
                                dialogStep = 0;
                            } else {
                                messageLines[0] = "金钱不足，不能购买";
                                messageReturnScene = 6;
                                repaintScreen();
                                nextState = SCENE_MESSAGE;
                            }
                        } else if (filterMode == 5) {
                            if (cursorTab * 9 + cursorRow == 0) {
                                dialogStep = 0;
                            } else {
                                messageLines[0] = "请购买道具“偷天换日”";
                                messageReturnScene = 100;
                                repaintScreen();
                                nextState = SCENE_MESSAGE;
                            }
                        } else if (userScore >= CardTables.values[cursorTab * 9 + cursorRow]) {
                            dialogStep = 0;
                        } else {
                            messageLines[0] = "金钱不足，不能购买";
                            messageReturnScene = 6;
                            repaintScreen();
                            nextState = SCENE_MESSAGE;
                        }
                        return;
                    case 7:
                        if (gameMode == 2) {
                            if (filterMode == 5) {
                                showButtons = false;
                                messageLines[0] = "请购买道具“偷天换日”";
                                messageReturnScene = 100;
                                repaintScreen();
                                nextState = SCENE_MESSAGE;
                            } else {
                                leaveScene((byte) 6);
                                nextState = 100;
                            }
                        } else {
                            changeState(backScene);
                        }
                        return;
                }
                return;
            // 购买成功对话框
            case 2:
                switch (key) {
                    case 5:
                    case Canvas.KEY_NUM5:
                        dialogStep = 1;
                        showButtons = true;
                        // In that scripted case, a successful purchase advances roundCount and
                        // runs the next script step.
                        if (gameMode == 2 && filterMode == 5) {
                            roundCount++;
                            runScriptStep();
                        }
                        return;
                }
                return;
        }
    }

    // 绘制商店界面
    private void drawShopScreen(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(screenBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

        int itemHeight = 30;
        graphics.setColor(0x000000);
        graphics.drawImage(charImages[0], (240 - charImages[0].getWidth()) / 2, 2,
                Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(charImages[3], 5, 5, Graphics.TOP | Graphics.LEFT);

        int userScore = 0;
        if (gameMode == 1) {
            userScore = midlet.freeScores[0];
        } else {
            userScore = midlet.totalScores[stageIndex][0];
        }
        graphics.drawString(userScore + "", 25, 5, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(arrowLRImg, 240 - arrowLRImg.getWidth(), 2,
                Graphics.TOP | Graphics.LEFT);

        int offsetX = 0;
        int offsetY = 0;
        if (cursorTab == 0) {

            offsetX = 30;
        } else {

            offsetY = 10;
        }

        int frameWidth = charImages[1].getWidth() / 3;
        int frameHeight = charImages[1].getHeight();

        for (int i = 0; i < 3; i++) {
            ImageUtil.drawRegion(graphics, charImages[1], frameWidth * i, 0,
                    frameWidth, frameHeight, 0,
                    (80 - frameWidth) / 2 + 80 * i + (i == 2 ? offsetX - 15 : offsetX) + offsetY, 30);
        }

        int iconWidth = charImages[2].getWidth();
        int iconHeight = charImages[2].getHeight() / 9;
        int itemCount = cursorTab == 0 ? 9 : 7;

        int endSlot = itemCount;
        if (scrollOffset + shopPageRows < endSlot) {
            endSlot = scrollOffset + shopPageRows;
        }

        for (int slot = scrollOffset; slot < endSlot; slot++) {
            int currentY = 54 + itemHeight * (slot - scrollOffset);
            if (cursorRow == slot) {

                graphics.setColor(0xFFF000);
                graphics.fillRect(0, 50 + itemHeight * (cursorRow - scrollOffset), 240, itemHeight);
            }

            graphics.setColor(0x000000);
            if (cursorTab == 0) {

                graphics.drawRegion(iconImage, iconImage.getWidth() / 9 * slot, 0,
                        iconImage.getWidth() / 9, iconImage.getHeight(), 0,
                        2, currentY - 4, Graphics.TOP | Graphics.LEFT);

                ImageUtil.drawRegion(graphics, charImages[2], 0, iconHeight * slot,
                        iconWidth, iconHeight, 0,
                        (240 - iconWidth) / 2 - 80 + offsetX, currentY);
            } else {

                ImageUtil.drawRegion(graphics, charImages[5], 0,
                        (charImages[5].getHeight() / 7) * slot,
                        charImages[5].getWidth(),
                        charImages[5].getHeight() / 7, 0,
                        20, currentY);
            }

            drawNumber(graphics, CardTables.values[cursorTab * 9 + slot],
                    125 + offsetX + offsetY, currentY + 10, charImages[4]);

            graphics.drawString("/个", 125 + offsetX + 2 + offsetY, currentY,
                    Graphics.TOP | Graphics.LEFT);

            drawNumber(graphics, CardTables.counts[cursorTab * 9 + slot],
                    190 + offsetX + offsetY, currentY + 10, charImages[4]);
        }

        graphics.setColor(0x000000);
        drawCenteredText(graphics,
                CardTables.labels[16 + cursorRow * 2 + cursorTab * 18],
                54 + itemHeight * shopPageRows);
        drawCenteredText(graphics,
                CardTables.labels[16 + cursorRow * 2 + cursorTab * 18 + 1],
                54 + itemHeight * shopPageRows + fontHeight + 2);

        // Arrows appear only when the tab has more items than shopPageRows. With shopPageRows=7 that is
        // only tab 0.
        if (shopPageRows < itemCount) {

            ImageUtil.drawAnchored(graphics, arrowIcon, 120 - arrowIcon.getWidth() - 10,
                    320 - arrowIcon.getHeight() - 2, 1);

            graphics.drawImage(arrowIcon, 130, 320 - arrowIcon.getHeight() - 2,
                    Graphics.TOP | Graphics.LEFT);
        }

        if (dialogStep == 0) {

            int dialogWidth = 180;
            int dialogHeight = 60;
            int dialogX = 30;
            int dialogY = (320 - dialogHeight) / 2;

            drawPanel(graphics, dialogX, dialogY, dialogWidth, dialogHeight,
                    0xEFFFFFFF, 0);

            graphics.drawImage(dialogFrames[0], (240 - dialogFrames[0].getWidth()) / 2,
                    dialogY + (dialogHeight - dialogFrames[0].getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
        } else if (dialogStep == 2) {

            int dialogWidth = 180;
            int dialogHeight = 60;
            int dialogX = 30;
            int dialogY = (320 - dialogHeight) / 2;

            drawPanel(graphics, dialogX, dialogY, dialogWidth, dialogHeight,
                    0xEFFFFFFF, 0xFFFFFFFF);

            graphics.drawImage(dialogFrames[1], (240 - dialogFrames[1].getWidth()) / 2,
                    dialogY + (dialogHeight - dialogFrames[1].getHeight()) / 2,
                    Graphics.TOP | Graphics.LEFT);
        }

        if (showButtons) {

            graphics.drawImage(buttonLabelImages[6], 2,
                    320 - buttonLabelImages[6].getHeight() - 2,
                    Graphics.TOP | Graphics.LEFT);

            graphics.drawImage(buttonLabelImages[7],
                    240 - buttonLabelImages[7].getWidth() - 2,
                    320 - buttonLabelImages[7].getHeight() - 2,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    // 处理对话框按键（是否使用特殊牌）
    private void handleUseSpecialTilesKey(int key) {
        switch (key) {
        // 使用特殊牌按钮
            case 6:
                changeState((byte) 71);
                break;
            // 不使用，直接开始游戏
            case 7:

                midlet.newGame();
                for (int i = 0; i < dealtBatches.length; i++) {
                    dealtBatches[i] = 0;
                }
                loadTargetScene = 11;
                changeState((byte) 4);
                break;
        }
    }

    // 绘制确认对话框
    private void drawConfirmDialog(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);

        // 绘制菜单背景图片
        graphics.drawImage(menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);

        // 绘制三个角色精灵
        effectAnimations[0].drawFrame(graphics, effectAnimations[0].sequences[6].frames[0],
                seatPositions[0][0], seatPositions[0][1]);

        effectAnimations[1].drawFrame(graphics, effectAnimations[1].sequences[0].frames[0],
                seatPositions[1][0], seatPositions[1][1]);

        effectAnimations[2].drawFrame(graphics, effectAnimations[2].sequences[0].frames[0],
                seatPositions[2][0], seatPositions[2][1]);

        // 绘制底部图片
        graphics.drawImage(menuImages[1], 0, 320 - menuImages[1].getHeight(),
                Graphics.TOP | Graphics.LEFT);

        // 绘制确认对话框
        int dialogWidth = 220;
        int dialogHeight = 80;
        int dialogX = (240 - dialogWidth) / 2;
        int dialogY = (320 - dialogHeight) / 2 - 20;

        drawPanel(graphics, dialogX, dialogY, dialogWidth, dialogHeight,
                0xDFFFFFFF, 0);

        drawCenteredText(graphics, "是否使用特殊牌",
                dialogY + (dialogHeight - fontHeight) / 2);
    }

    // 绘制桌面
    void drawDealAnimation(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);

        // 绘制菜单背景图片
        graphics.drawImage(menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);

        // 绘制三个角色精灵
        effectAnimations[0].drawFrame(graphics, effectAnimations[0].sequences[6].frames[0],
                seatPositions[0][0], seatPositions[0][1]);

        effectAnimations[1].drawFrame(graphics, effectAnimations[1].sequences[0].frames[0],
                seatPositions[1][0], seatPositions[1][1]);

        effectAnimations[2].drawFrame(graphics, effectAnimations[2].sequences[0].frames[0],
                seatPositions[2][0], seatPositions[2][1]);

        // 绘制底部图片
        graphics.drawImage(menuImages[1], 0, 320 - menuImages[1].getHeight(),
                Graphics.TOP | Graphics.LEFT);

        int handOffsetY = 0;

        TileList[] tileLists = midlet.tableGetCards();
        // 绘制其他三家的牌
        for (int seat = 1; seat < 4; seat++) {
            int meldCount = table.melds[seat].size();
            switch (seat) {
                case 1:
                    // The visible count is batches+1 minus exposed melds, with one less while no
                    // batch is dealt. Example: dealtBatches[1]=2 and no melds draws 3 frames;
                    // dealtBatches[1]=0 draws none. handPositions has five rows, so this must stay at or
                    // below 5.
                    int leftHandCount = dealtBatches[1] + 1 - meldCount;
                    if (dealtBatches[1] == 0) {
                        leftHandCount--;
                    }
                    for (int i = 0; i < leftHandCount; i++) {
                        graphics.drawImage(cardFrames[4 - i],
                                handPositions[i][0],
                                handPositions[i][1] - handOffsetY,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case 2:
                    // 座位2的牌背
                    int backCardCount = tileLists[2].size() - dealtBatches[2] * 4;
                    if (dealtBatches[2] == 4) {
                        backCardCount += 3;
                    }
                    int startX = (240 - backCroupierImages[0].getWidth() * 14) / 2;
                    for (int i = tileLists[2].size() - 1; i >= backCardCount; i--) {
                        graphics.drawImage(backCroupierImages[0],
                                startX + backCroupierImages[0].getWidth() * i,
                                188 - handOffsetY,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case 3:
                    int rightHandCount = dealtBatches[3] + 1 - meldCount;
                    if (dealtBatches[3] == 0) {
                        rightHandCount--;
                    }
                    for (int i = 0; i < rightHandCount; i++) {
                        graphics.drawImage(rightCroupierImages[4 - i],
                                meldPositions[i][0],
                                meldPositions[i][1] - handOffsetY,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    break;
            }
        }

        int cardCount = table.hand.size();
        if (cardCount % 3 == 2) {
            cardCount--;
        }
        int startX = handOrigin[0];
        int startY = handOrigin[1];
        int visibleCount = cardCount - dealtBatches[0] * 4;
        if (dealtBatches[0] == 4) {
            visibleCount += 3;
        }
        for (int i = cardCount - 1; i >= visibleCount; i--) {
            Tile tile = (Tile) table.hand.elementAt(i);
            if (tile != null) {
                drawCardFace(graphics, tile, startX, startY, false, true, 5);
            }
            startX -= 15;
        }

        // 绘制动画当前帧
        int centerX = 120;
        int arrowY = 240 - handOffsetY;
        dealSprite.drawFrame(graphics, dealSprite.sequences[0].frames[animFrame / 2 % dealSprite.sequences[0].frameCount],
                centerX, arrowY);
    }

    // 自由模式下玩家分数高于其他三家且各项均不为0时返回true
    boolean canFinish() {
        boolean allHaveFlowers = true;

        for (int i = 1; i < 4; i++) {
            if (midlet.freeScores[0] <= midlet.freeScores[i]) {
                return false;
            }
        }

        // goalMet is read over pickedRoles.length; both arrays are 3 long. A single zero entry
        // makes the result false.
        for (int i = 0; i < pickedRoles.length; i++) {
            if (goalMet[i] == 0) {
                allHaveFlowers = false;
                break;
            }
        }
        return allHaveFlowers;
    }

    // 计算排名并设置结果文本
    void computeRank() {
        int rankAbove = 0;

        for (int i = 1; i < 4; i++) {
            if (midlet.totalScores[stageIndex][0] > midlet.totalScores[stageIndex][i]) {
                rankAbove++;
            }
        }

        // level2为7时需超过三家，否则超过两家即可
        if (storyLevel == 7) {
            if (rankAbove >= 3) {
                dirty = true;
                currentLine = CardData.winTexts[stageIndex];
            } else {
                dirty = false;
                currentLine = CardData.loseTexts[stageIndex];
            }
        } else {
            if (rankAbove >= 2) {
                dirty = true;
                currentLine = CardData.winTexts[stageIndex];
            } else {
                dirty = false;
                currentLine = CardData.loseTexts[stageIndex];
            }
        }

        dialogStep = 0;
        changeState(SCENE_MATCH_END);
    }

    void advanceMode()
    {
        if (gameMode == 2) {
            leaveScene((byte)15);
            nextState = SCENE_TUTORIAL;
            ++roundCount;
            runScriptStep();
        } else if (gameMode == 0) {
            // A seat without points ends the stage: the player losing, or another seat knocked out
            for (int i = 0; i < 4; ++i) {
                if (midlet.totalScores[stageIndex][i] > 0) {
                    continue;
                }
                else if (i == 0) {
                    dirty = false;
                    currentLine = CardData.stageMessages[stageIndex];
                    dialogStep = 0;
                    changeState(SCENE_MATCH_END);
                    return;
                } else {
                    computeRank();
                    return;
                }
            }

            if (dealStep == 7) {
                computeRank();
                return;
            }
            ++dealStep;
            changeState(SCENE_SPECIAL_CARD_PROMPT);
        } else if (gameMode == 1) {
            for (int i = 0; i < 4; ++i) {
                if (midlet.freeScores[i] > 0) {
                    continue;
                }

                // Seat 0 reaching zero never adds the bonus; only another seat being knocked out
                // can. Each entry of pickedRoles is used as an index into the 12-entry
                // freeModeCleared, so it must lie in 0..11.
                if (i != 0 && canFinish()) {
                    for (int j = 0; j < pickedRoles.length; ++j)
                        freeModeCleared[pickedRoles[j]] = 1;
                    freeClearedCount += 3;
                    dirty = true;
                }

                confirmState = 1;
                changeState((byte)81);
                return;
            }

            if (midlet.numGames == 16) {
                if (canFinish()) {
                    for (int i = 0; i < pickedRoles.length; ++i)
                        freeModeCleared[pickedRoles[i]] = 1;
                    freeClearedCount += 3;
                    dirty = true;
                }
                confirmState = 1;
                changeState((byte)81);
            } else {
                changeState(SCENE_SPECIAL_CARD_PROMPT);
            }
        }
    }

    private void settleRound(int key) {
        int i;
        switch (key) {
        // Both 5 and KEY_NUM5 act as confirm.
        case 5:
        case Canvas.KEY_NUM5:
            if (dialogVisible) {
                if (dialogPage == 1)
                {
                    setCurrentSound(new SoundPlayer("/midi/money.mp3", 1, 1));
                    for (i = 0; i < 4; ++i) {
                        if (gameMode == 1) {
                            midlet.freeScores[i] += roundScores[i];
                            if (midlet.freeScores[i] < 0)
                                midlet.freeScores[i] = 0;
                        } else {
                            midlet.totalScores[stageIndex][i] += roundScores[i];
                            if (midlet.totalScores[stageIndex][i] < 0)
                                midlet.totalScores[stageIndex][i] = 0;
                        }
                    }

                    advanceMode();
                }
                else
                {
                    dialogPage = 1;
                }

            }

        }
    }

    private void drawDialog(Graphics g)
    {
        drawGameTable(g);
        int boxW = 200;
        int boxH = 260;
        int boxX = (240 - boxW) / 2;
        int boxY = (320 - boxH) / 2;

        if (dialogVisible) {
            drawPanel(g, boxX, boxY, boxW, boxH, -805306369, -1);

            drawBadge(g, 93, boxY + boxH - 20, buttonLabelImages[4]);
            int colX[] = { boxX + 20, (240 - menuFrames[0].getWidth() / 3) / 2, boxX + boxW - 20 - menuFrames[0].getWidth() / 3 };
            if (dialogPage == 0) {
                int i;
                g.setColor(0);
                for (i = 0; i < 2; ++i) {
                    ImageUtil.drawRegion(g, dialogFrames[0], dialogFrames[0].getWidth() / 2 * i, 0, dialogFrames[0].getWidth() / 2, dialogFrames[0].getHeight(), 0, 60 + 80 * i, boxY + 25);
                }

                g.setColor(8109031);
                g.drawLine(boxX + 20, boxY + 49, boxX + boxW - 20, boxY + 49);
                for (i = 0; i < 6; ++i) {
                    g.drawLine(boxX + 20, boxY + 56 + fontHeight + 2 + i * (fontHeight + 4), boxX + boxW - 20, boxY + 56 + fontHeight + 2 + i * (fontHeight + 4));
                }
                g.setColor(0);
                for (i = 0; i < helpLines.length; ++i) {
                    g.drawString(helpLines[i], 90 - charWidth * 2, boxY + 56 + (fontHeight + 4) * i, 0);
                    g.drawString(menuLabels[i], 145, boxY + 56 + (fontHeight + 4) * i, 0);
                }
            } else if (dialogPage == 1) {
                boxY += 30;
                int seatRows[] = new int[4];
                int i;
                g.setColor(8109031);
                for (i = 0; i < 5; ++i) {
                    g.drawLine(boxX + 10, boxY + 45 + i * 26, boxX + boxW - 10, boxY + 45 + i * 26);
                }
                for (i = 0; i < 3; ++i) {
                    ImageUtil.drawRegion(g, menuFrames[0], menuFrames[0].getWidth() / 3 * i, 0, menuFrames[0].getWidth() / 3, menuFrames[0].getHeight(), 0, colX[i], boxY + 25);
                }
                g.setColor(0);
                // Row 0 of the 14-row portrait strip is always the player. The other seats use
                // opponentRoles[i] + 1, so opponentRoles values must stay within 0..12.
                seatRows[0] = 0;
                for (i = 0; i < 3; ++i) {
                    seatRows[i + 1] = opponentRoles[i] + 1;
                }
                for (i = 0; i < 4; ++i) {
                    ImageUtil.drawRegion(g, dialogFrames[1], 0, dialogFrames[1].getHeight() / 14 * seatRows[i], dialogFrames[1].getWidth(), dialogFrames[1].getHeight() / 14, 0, colX[0] - 10, boxY + 50 + 26 * i);
                }
                for (i = 0; i < 4; ++i) {
                    if (roundScores[i] > 0) {
                        ImageUtil.drawRegion(g, menuFrames[4], 0, 0, menuFrames[4].getWidth() / 2, menuFrames[4].getHeight(), 0, colX[1] - 5, boxY + 55 + 26 * i);
                        drawNumber(g, roundScores[i], colX[1] + 35, boxY + 60 + 26 * i, menuFrames[3]);
                    } else {
                        ImageUtil.drawRegion(g, menuFrames[4], menuFrames[4].getWidth() / 2, 0, menuFrames[4].getWidth() / 2, menuFrames[4].getHeight(), 0, colX[1] - 5, boxY + 55 + 26 * i);
                        drawNumber(g, Math.abs(roundScores[i]), colX[1] + 35, boxY + 60 + 26 * i, menuFrames[2]);
                    }
                }
                for (i = 0; i < 4; ++i) {
                    int score = 0;
                    if (gameMode == 1)
                        score = midlet.freeScores[i];
                    else
                        score = midlet.totalScores[stageIndex][i];
                    score += roundScores[i];
                    if (score < 0)
                        score = 0;
                    drawNumber(g, score, boxX + boxW - 20, boxY + 60 + 26 * i, menuFrames[1]);
                }

            }

            drawMoney(g);
        } else {
            int frame = animFrame >= banner.sequences[0].frameCount ? banner.sequences[0].frameCount - 1 : animFrame;
            banner.drawFrame(g, banner.sequences[0].frames[frame], 120, 210);
        }
    }

    private void handleCancelKey(int key) {
        if (gameMode == 2) {
            leaveScene((byte)17);
            nextState = SCENE_TUTORIAL;
        } else {
            changeState((byte)11);
        }
    }

    private void drawScoreBoard(Graphics g) {
        int i;
        int y;
        int x;
        g.setClip(0, 0, 240, 320);
        g.setColor(16115672);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(nextImage, 0, 320 - nextImage.getHeight(), 0);
        g.drawRegion(nextImage, 0, 0, nextImage.getWidth(), nextImage.getHeight(), 2, 240 - nextImage.getWidth(), 0, 0);
        g.setColor(0);
        g.drawString("\u684C\u9762\u5DF2\u51FA\u724C", 9, 0, 0);

        for (i = 0; i < 102; ++i) {
            x = 9 + (i % 17 * 13);
            y = fontHeight + 3 + (i / 17 * 16);
            drawTileFrame(g, x, y);
        }

        for (i = 0; i < table.discards.size(); ++i) {
            Tile tile = (Tile)table.discards.elementAt(i);
            x = 9 + (i % 17 * 13);
            y = fontHeight + 3 + (i / 17 * 16);
            drawCardFace(g, tile, x, y, true, false, 5);
        }

        g.setColor(0);
        g.drawString(characterNames[opponentRoles[0]], 10 + (52 - defaultFont.stringWidth(characterNames[opponentRoles[0]])) / 2, 179 - fontHeight, 0);

        for (i = 0; i < 16; ++i) {
            x = 10 + (i % 4 * 13);
            y = 180 + (i / 4 * 16);
            g.setColor(13303548);
            g.fillRect(x, y, 13, 16);
            g.setColor(0);
            drawTileFrame(g, x, y);
        }

        g.setColor(0);
        int topY = 96 + fontHeight + 8;
        drawCenteredText(g, characterNames[opponentRoles[1]], topY);
        topY += fontHeight + 2;
        int oppositeY = topY;

        // In the centre blocks, cellX holds the column x and x holds the row y.
        int cellX;
        for (i = 0; i < 16; ++i) {
            cellX = 94 + (i % 4 * 13);
            x = topY + (i / 4 * 16);
            g.setColor(16439786);
            g.fillRect(cellX, x, 13, 16);
            g.setColor(0);
            drawTileFrame(g, cellX, x);
        }

        g.setColor(0);
        g.drawString(characterNames[opponentRoles[2]], 178 + (52 - defaultFont.stringWidth(characterNames[opponentRoles[2]])) / 2, 179 - fontHeight, 0);

        for (i = 0; i < 16; ++i) {
            x = 178 + (i % 4 * 13);
            y = 180 + (i / 4 * 16);
            g.setColor(16579519);
            g.fillRect(x, y, 13, 16);
            g.setColor(0);
            drawTileFrame(g, x, y);
        }

        g.setColor(0);
        topY += 74;
        drawCenteredText(g, "\u5B9D\u7389", topY);
        topY += fontHeight + 2;

        for (i = 0; i < 16; ++i) {
            cellX = 94 + (i % 4 * 13);
            x = topY + (i / 4 * 16);
            g.setColor(15138773);
            g.fillRect(cellX, x, 13, 16);
            g.setColor(0);
            drawTileFrame(g, cellX, x);
        }

        // Each seat's melds go into that seat's block of the board
        for (i = 0; i < 4; ++i) {
            for (int j = 0; j < table.melds[i].size(); ++j) {
                Vector group = (Vector)table.melds[i].elementAt(j);
                for (int k = 0; k < group.size(); ++k) {
                    Tile t = (Tile)group.elementAt(k);
                    x = 0;
                    y = 0;
                    switch (i) {
                    case 0:
                        x = 94 + k * 13;
                        y = topY + j * 16;
                        break;
                    case 1:
                        x = 10 + k * 13;
                        y = 180 + j * 16;
                        break;
                    case 2:
                        x = 94 + k * 13;
                        y = oppositeY + j * 16;
                        break;
                    case 3:
                        x = 178 + k * 13;
                        y = 180 + j * 16;
                    }

                    drawCardFace(g, t, x, y, true, false, 5);
                }
            }
        }
        drawImageBottomRight(g, buttonLabelImages[7]);
    }

    void drawTileFrame(Graphics g, int x, int y)
    {
        g.drawLine(x, y, x + 13, y);
        g.drawLine(x, y, x, y + 16);
        g.drawLine(x, y + 16, x + 13, y + 16);
        g.drawLine(x + 13, y, x + 13, y + 16);
    }

    private void handleFireKey(int key) {
        switch (key) {
        case 5:
        case Canvas.KEY_NUM5:
            runScriptStep();
        }
    }

    void initSlots()
    {
        int i;
        shopTotal = 5;
        shopLimits = new int[shopTotal];
        shopTimes = new int[shopTotal];
        shopCosts = new int[shopTotal];
        shopStocks = new int[shopTotal];
        shopCounts = new int[shopTotal];
        for (i = 0; i < shopTotal; ++i) {
            shopCosts[i] = 0;
        }

        // Only slot 0 gets a start state here, state 2. updateSlots only acts on states 0 and 1,
        // and drawChampionEnding only draws state 1.
        for (i = 0; i < 1; ++i) {
            shopCosts[i] = 2;
            shopLimits[i] = randomBelow(240);
            shopTimes[i] = randomBelow(200);
            shopStocks[i] = 0;
            shopCounts[i] = randomBelow(3);
        }
    }

    byte updateSlots()
    {
        // More slots open as the animation frame counter grows
        int open = 1 + animFrame / 2;
        if (open > shopTotal) {
            open = shopTotal;
        }
        for (int i = 0; i < open; ++i) {
            if (shopCosts[i] == 0) {
                shopCosts[i] = 1;
                shopLimits[i] = randomBelow(240);
                shopTimes[i] = randomBelow(200);
                shopCounts[i] = randomBelow(3);
                shopStocks[i] = 0;
            } else if (shopCosts[i] == 1) {
                ++shopStocks[i];
                // The frame index resets once it reaches frameCount, which keeps drawChampionEnding's frame
                // lookup in range.
                if (shopStocks[i] >= animations[shopCounts[i]].sequences[0].frameCount) {
                    shopCosts[i] = 0;
                    shopStocks[i] = 0;
                }
            }
        }
        return 0;
    }

    void drawChampionEnding(Graphics g)
    {
        g.drawImage(screenBackground, 0, 0, 0);
        for (int i = 0; i < shopTotal; ++i) {
            if (shopCosts[i] == 1) {
                animations[shopCounts[i]].drawFrame(g, animations[shopCounts[i]].sequences[0].frames[shopStocks[i]], shopLimits[i], shopTimes[i]);
            }
        }

        if (opcode == 1) {
            drawMessageBox(g, currentLine, overlayX, actionSprite);
        } else if (opcode == 21) {
            int boxW = 230;
            int boxH = 50 + freeModeMessages.length * 24;
            int boxY = (320 - boxH) / 2;
            drawPanel(g, (240 - boxW) / 2, boxY, boxW, boxH, -268435457, -1);
            for (int i = 0; i < freeModeMessages.length; ++i)
                drawCenteredText(g, freeModeMessages[i], boxY + 25 + i * 24);
        }
    }

    private void handleMenuKey(int key) {
        switch (key) {
        case 1:
        case Canvas.KEY_NUM2:
            // Keys 1 and KEY_NUM2 move up, 2 and KEY_NUM8 move down. The cursor wraps within 0..3.
            --menuCursor;
            if (menuCursor < 0) {
                menuCursor = 3;
            }
            break;
        case 2:
        case Canvas.KEY_NUM8:
            ++menuCursor;
            if (menuCursor > 3) {
                menuCursor = 0;
            }
            break;
        case 5:
        case 6:
        case Canvas.KEY_NUM5:
            backScene = 19;
            switch (menuCursor) {
            case 0:
                if (gameMode == 2) {
                    leaveScene((byte)19);
                    nextState = SCENE_TUTORIAL;
                } else {
                    changeState((byte)11);
                }
                break;
            case 1:
                changeState((byte)14);
                break;
            case 2:
                changeState((byte)12);
                break;
            case 3:
                backScene = 19;
                nextState = 111;
                confirmText = "\u662F\u5426\u8FD4\u56DE\u4E3B\u83DC\u5355";
                confirmAction = 1;
                break;
            }
            break;
        case 7:
            if (gameMode == 2) {
                leaveScene((byte)19);
                nextState = SCENE_TUTORIAL;
            } else {
                changeState((byte)11);
            }
        }
    }

    private void drawMenu(Graphics g)
    {
        drawGame(g);
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        int menuCount = 4;
        int blockH = (gameMenuImages[0].getHeight() + 2) * menuCount + 21;
        int baseY = 320 - blockH - 2;
        int itemW = gameMenuImages[0].getWidth();
        int itemH = gameMenuImages[0].getHeight();
        int iconW = gameMenuImages[2].getWidth();
        int iconH = gameMenuImages[2].getHeight() / 4;
        int curY = baseY;
        int iconX = 2 + (itemW - iconW) / 2;

        for (int i = 0; i < menuCount; ++i) {
            if (menuCursor == i) {
                g.drawImage(gameMenuImages[1], 2, curY, 0);
                // The icon strips hold four equal rows, one per item. The selected item uses the
                // highlighted strip, gameMenuImages[3].
                ImageUtil.drawRegion(g, gameMenuImages[3], 0, iconH * i, iconW, iconH, 0, iconX, curY + (itemH - iconH) / 2);
            } else {
                g.drawImage(gameMenuImages[0], 2, curY, 0);
                ImageUtil.drawRegion(g, gameMenuImages[2], 0, iconH * i, iconW, iconH, 0, iconX, curY + (itemH - iconH) / 2);
            }

            curY += itemH + 2;
        }
    }

    private void handleDialogKey(int key) {
        switch (key) {
        case 7:
            changeState(backScene);
        }
    }

    private void drawAbout(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.drawImage(screenBackground, 0, 0, 0);
        g.drawImage(aboutImg, (240 - aboutImg.getWidth()) / 2, 5, 0);
        int boxW = 220;
        int boxH = 200;
        int boxX = (240 - boxW) / 2;
        int boxY = 40;
        drawPanel(g, boxX, boxY, boxW, boxH, -1073741825, -1);
        int textX = (240 - charWidth * 8) / 2;
        int textY = boxY + 25;
        for (int i = 0; i < aboutLines.length; ++i) {
            g.drawString(aboutLines[i], textX, textY, 0);
            textY += fontHeight + 2;
        }
        drawImageBottomRight(g, buttonLabelImages[7]);
    }

    private void handleHelpKey(int key) {
        switch (key) {
        case 6:
            ++aboutPage;
            if (aboutPage > Renderable.HELP_TEXT.length / 7 - 1)
                aboutPage = 0;
            break;
        case 7:
            screenBackground = null;
            changeState(backScene);
        }
    }

    private void drawHelp(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        g.drawImage(screenBackground, 0, 0, 0);
        g.drawImage(fontImages[aboutPage <= 3 ? 0 : 1], (240 - fontImages[aboutPage <= 3 ? 0 : 1].getWidth()) / 2, 5, 0);
        int boxW = 220;
        int boxX = (240 - boxW) / 2;
        int boxY = 40;
        drawPanel(g, boxX, boxY, boxW, 210, -1073741825, 1);
        g.setColor(0);
        int textX = 40;
        for (int i = 0; i < 7; ++i) {
            g.drawString(Renderable.HELP_TEXT[aboutPage * 7 + i], textX, boxY + 20 + i * 24, 0);
        }

        // Pages after the fourth show example hands next to their text lines
        int tileW = 0;
        if (aboutPage > 3) {
            int rows;
            if (aboutPage == Renderable.HELP_TEXT.length / 7 - 1)
                rows = 2;
            else {
                rows = 3;
            }
            for (int i = 0; i < rows; ++i) {
                tileW = textX + defaultFont.stringWidth(Renderable.HELP_TEXT[aboutPage * 7 + i * 2]);
                int tileY = boxY + 20 + i * 48;

                for (int j = 0; j < 14; ++j) {
                    if (j == 13) tileW += 7;
                    g.drawImage(tileImages[Renderable.HELP_HANDS[(aboutPage - 3 - 1) * 3 + i][j]], tileW, tileY, 0);
                    tileW += 15;

                    if (j == 4) {
                        tileW = textX;
                        tileY += 22;
                    }
                }

            }

        }

    }

    private void handleConfirmKey(int key)
    {
        switch (key) {
        case 6:
            switch (confirmAction) {
            case 0:
                saveRecordStore();
                backScene = 111;
                changeState((byte)44);
                return;
            case 1:
                if (gameMode == 1) {
                    freeGameSaved = 1;
                    packGameState();
                    try {
                        saveRecord("free", 1, saveData);
                    } catch (Exception ignored) {
                    }
                }
                changeState((byte)1);
                return;
            }
            return;
        case 7:
            nextState = backScene;
        }
    }

    private void drawConfirm(Graphics g)
    {
        int boxW = 220;
        int boxH = 100;
        int boxX = (240 - boxW) / 2;
        int boxY = (320 - boxH) / 2 - 30;
        drawPanel(g, boxX, boxY, boxW, boxH, -1073741825, 0);
        g.setColor(0);
        drawCenteredText(g, confirmText, boxY + (boxH - fontHeight) / 2);
    }

    private void handleExitKey(int key) {
        switch (key) {
        case 6:
            midlet.gotoURL("http://portal.example/gamecms/go/jpgd");
            midlet.exit();
            break;
        case 7:
            if (backScene == 111) {
                midlet.exit();
            } else {
                changeState(backScene);
            }
        }
    }

   private void drawExitDialog(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.drawImage(screenBackground, (240 - screenBackground.getWidth()) / 2, (320 - screenBackground.getHeight()) / 2, 0);
      graphics.setColor(16777215);
      String[] labels;
      if(backScene == 111) {
         labels = this.exitLabels;
      }
      else {
         labels = exitLines;
      }

      int lineHeight = fontHeight + 4;
      int y = (320 - lineHeight * labels.length) / 2;

      for(int index = 0; index < labels.length; ++index) {
         drawCenteredText(graphics, labels[index], y);
         y += lineHeight;
      }

      ImageUtil.drawText(graphics, "确认", 2, 320 - fontHeight - 2, 16777215, 0);
      if(backScene == 111) {
         ImageUtil.drawText(graphics, "退出", 240 - defaultFont.stringWidth("退出") - 2, 320 - fontHeight - 2, 16777215, 0);
      }
      else {
         ImageUtil.drawText(graphics, "返回", 240 - defaultFont.stringWidth("返回") - 2, 320 - fontHeight - 2, 16777215, 0);
      }

   }

   void handleMenuCommand(int command) {
      switch(command) {
      case 7:
         pendingTimer = 0;
         // Restores the state saved in pausedScene. Music resumes only with sound on, a player
         // present and musicMode 1.
         nextState = pausedScene;
         if(soundOn && currentSound != null && musicMode == 1) {
            currentSound.resume();
         }
      default:
         break;
      }
   }

   void drawPauseScreen(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(16777215);
      drawCenteredText(graphics, "暂停", (320 - fontHeight) / 2);
      graphics.drawString("继续", 240 - defaultFont.stringWidth("继续") - 2, 320 - fontHeight - 2, 0);
   }

   private void reset() {
      initLayout();
   }

   private void initLayout() {
      showButtons = true;
      handOrigin[0] = 195;
      handOrigin[1] = 274;
      handAnchors[0][0] = 110;
      handAnchors[1][0] = 65;
      handAnchors[2][0] = 110;
      handAnchors[3][0] = 189 - this.cardFrames[0].getWidth() * 2;
      handAnchors[0][1] = handOrigin[1] - 20 - 10;
      handAnchors[1][1] = 220;
      handAnchors[2][1] = 203;
      handAnchors[3][1] = handAnchors[1][1];
      handLayout[0][0] = handOrigin[0] - 180 - 7;
      handLayout[1][0] = 54;
      handLayout[2][0] = (240 + backCroupierImages[0].getWidth() * 14) / 2 - backCroupierImages[0].getWidth();
      handLayout[3][0] = 170;
      handLayout[0][1] = handOrigin[1];
      handLayout[1][1] = 205;
      handLayout[2][1] = 190;
      handLayout[3][1] = 204;
      dealerAnchors[0][0] = (240 + this.frameImage.getWidth()) / 2;
      dealerAnchors[0][1] = 320 - this.backImage.getHeight();
      dealerAnchors[1][0] = (80 - this.backImage.getWidth()) / 2;
      dealerAnchors[1][1] = this.frameImage.getHeight();
      dealerAnchors[2][0] = (240 - this.backImage.getWidth()) / 2;
      dealerAnchors[2][1] = this.frameImage.getHeight();
      dealerAnchors[3][0] = (400 - this.backImage.getWidth()) / 2;
      dealerAnchors[3][1] = this.frameImage.getHeight();
      cursorX = 62;
      cursorY = 239;
      gungCount = 0;
   }

   private void handleKey(int key) {
      if(!roundWon) {
         // inputMode selects the input mode: 0 is normal play, 1 the claim menu, 2 the chow choice,
         // 3 the kong choice. Each action accepts both a small key code and a keypad character
         // code.
         switch(inputMode) {
         case 0:
            if(GameServer.mode == 1 && key == 6) {
               resetTyping();
               menuCursor = 0;
               changeState((byte)19);
               return;
            }

            // With a kong offer pending, KEY_NUM3 opens the claim menu with the cursor on entry 1
            // and withdraws the offer.
            if(canGung && key == Canvas.KEY_NUM3) {
               canGung = false;
               chatOpen = true;
               chatBox = null;
               inputMode = 1;
               cursorIndex = 1;
               return;
            }

            if(key == 7) {
               // In mode 2, key 7 is refused until two rounds are played. The message shows
               // instead, and nextState moves to SCENE_MESSAGE.
               if(gameMode == 2 && midlet.server.roundCount < 2) {
                  showButtons = false;
                  messageLines[0] = "请先打一轮";
                  messageReturnScene = 100;
                  repaintScreen();
                  nextState = SCENE_MESSAGE;
                  return;
               }
               backScene = 11;
               changeState((byte)6);
               return;
            }

            if(key == Canvas.KEY_POUND) {
               changeState((byte)57);
               return;
            }

            if(key == Canvas.KEY_STAR && gameMode == 1) {
               confirmState = 0;
               changeState((byte)81);
               return;
            }

            if(hasHu && table.hand != null && table.hand.size() % 3 == 2) {
               switch(key) {
               case 1:
               case 2:
               case Canvas.KEY_NUM2:
               case Canvas.KEY_NUM8:
                  changeState((byte)17);
                  return;
               case 3:
               case Canvas.KEY_NUM4:
                  moveSelection(-1);
                  return;
               case 4:
               case Canvas.KEY_NUM6:
                  moveSelection(1);
                  return;
               case 5:
               case Canvas.KEY_NUM5:
                  if(!canDiscard) {
                     hasHu = false;
                     canGung = false;
                     resetKeys();
                     midlet.tablePlayedCard(selectedTile);
                     selectedTile = null;
                  }
               default:
                  return;
               }
            }
            break;
         case 1:
            switch(key) {
            case 5:
            case 6:
            case Canvas.KEY_NUM5:
               resetKeys();
               int index = cursorIndex;
               cursorIndex = 0;
               handleClaimAction(index);
               return;
            case 3:
            case Canvas.KEY_NUM4:
               advanceSeat(-1);
               return;
            case 4:
            case Canvas.KEY_NUM6:
               advanceSeat(1);
               return;
            case 7:
               resetKeys();
               handleClaimAction(4);
               return;
            default:
               return;
            }
         case 2:
            switch(key) {
            case 1:
            case Canvas.KEY_NUM8:
               moveEatSelection(-1);
               return;
            case 2:
            case Canvas.KEY_NUM2:
               moveEatSelection(1);
               return;
            case 5:
            case Canvas.KEY_NUM5:
               effectTimer = 0;
               effect = effectSprites[0];
               effectActive = true;
               inputMode = 0;
               eatCursor = 0;
               midlet.tableDoEat(claimedTiles[candidateIndex], eatGroups[cursorIndex]);
               claimedTiles[candidateIndex] = null;
               cursorIndex = 0;
            default:
               return;
            }
         case 3:
            switch(key) {
            case 3:
            case Canvas.KEY_NUM4:
               moveCursorInHand(-1);
               return;
            case 4:
            case Canvas.KEY_NUM6:
               moveCursorInHand(1);
               return;
            case 5:
            case Canvas.KEY_NUM5:
               inputMode = 0;
               gungTiles.removeAllElements();
               midlet.tableDoGung(cursorIndex + 1);
               claimedTiles[candidateIndex] = null;
               cursorIndex = 0;
               return;
            }
         }
      }

   }

   private void drawGame(Graphics graphics) {
      drawGameTable(graphics);
   }

   void drawNumber(Graphics graphics, int value, int x, int y, Image digits) {
      String text = Integer.toString(value);
      int length = text.length();
      int digitWidth = digits.getWidth() / 10;
      int height = digits.getHeight();
      int startX = x - digitWidth * length;

      for(int i = 0; i < length; ++i) {
         ImageUtil.drawRegion(graphics, digits, Integer.parseInt(String.valueOf(text.charAt(i))) * digitWidth, 0, digitWidth, height, 0, startX + i * digitWidth, y - height / 2);
      }

   }

   private void drawGameTable(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      graphics.drawImage(menuImages[0], 0, 0, 0);
      int[] frames = new int[3];

      for(int i = 0; i < 3; ++i) {
         // Seat 0 uses animation sets from 6 upward, the other seats from 0. The mod keeps the
         // frame inside the chosen set however far opponentFrame has run.
         frames[i] = opponentFrame % effectAnimations[i].sequences[(i == 0?6:0) + choiceCounts[i]].frameCount;
      }

      if(rollingFirst) {
         frames[pageOffset] = rollTick % effectAnimations[pageOffset].sequences[(pageOffset == 0?6:0) + choiceCounts[pageOffset]].frameCount;
      }

      for(int i = 0; i < 3; ++i) {
         effectAnimations[i].drawFrame(graphics, effectAnimations[i].sequences[(i == 0?6:0) + choiceCounts[i]].frames[frames[i]], seatPositions[i][0], seatPositions[i][1]);
      }

      graphics.drawImage(this.menuImages[1], 0, 320 - this.menuImages[1].getHeight(), 0);
      graphics.drawImage(this.frameImage, 0, 0, 0);
      graphics.drawImage(this.frameImage, (240 - this.frameImage.getWidth()) / 2, 0, 0);
      graphics.drawImage(this.frameImage, 240 - this.frameImage.getWidth(), 0, 0);
      graphics.drawImage(this.frameImage, (240 - this.frameImage.getWidth()) / 2, 320 - this.frameImage.getHeight(), 0);
      if(gameMode == 1) {
         drawNumber(graphics, midlet.freeScores[0], 140, 320 - frameImage.getHeight() / 2, freeScoreDigits);
         drawNumber(graphics, midlet.freeScores[1], frameImage.getWidth() / 2 + 20, frameImage.getHeight() / 2, freeScoreDigits);
         drawNumber(graphics, midlet.freeScores[2], 140, frameImage.getHeight() / 2, freeScoreDigits);
         drawNumber(graphics, midlet.freeScores[3], 240 - frameImage.getWidth() / 2 + 20, frameImage.getHeight() / 2, freeScoreDigits);
      }
      else {
         drawNumber(graphics, midlet.totalScores[stageIndex][0], 140, 320 - frameImage.getHeight() / 2, freeScoreDigits);
         drawNumber(graphics, midlet.totalScores[stageIndex][1], frameImage.getWidth() / 2 + 20, frameImage.getHeight() / 2, freeScoreDigits);
         drawNumber(graphics, midlet.totalScores[stageIndex][2], 140, frameImage.getHeight() / 2, freeScoreDigits);
         drawNumber(graphics, midlet.totalScores[stageIndex][3], 240 - frameImage.getWidth() / 2 + 20, frameImage.getHeight() / 2, freeScoreDigits);
      }

      graphics.drawImage(backImage, dealerAnchors[midlet.dealer - 1][0], dealerAnchors[midlet.dealer - 1][1], 0);

      int y;
      int x;
      int[] pixels;
      int size;
      TileList[] allHands;
      int i;
      int emptyCount;
      int startX2;
      if(chatShowing && !roundWon)  {
         i = 240;
         y = fontHeight + 4;
         x = 40;
         pixels = new int[i * y];

         for(startX2 = 0; startX2 < pixels.length; ++startX2) {
            pixels[startX2] = 1426063360;
         }

         graphics.drawRGB(pixels, 0, i, 0, x, i, y, true);
         graphics.setColor(16777215);
         graphics.drawString(chatText, scrollTipX, x + 2, 0);
         graphics.setColor(0);
      }

      allHands = midlet.tableGetCards();
      int groupHeight = 0;

      for(int group = 1; group < 4; ++group) {
         int[] pos = handLayout[group];
         startX2 = pos[0];
         size = pos[1];
         emptyCount = table.melds[group].size();

         for(int index = 0; index < emptyCount; ++index) {
            switch(group) {
               case 1:
                  graphics.drawImage(cardFrames[5], startX2 - 20, size, 0);
                  startX2 += this.cardFrames[5].getWidth() / 2;
                  break;
               case 2:
                  for(int k = 0; k < 3; ++k) {
                     graphics.drawImage(this.backCroupierImages[1], startX2, size, 0);
                     startX2 -= this.backCroupierImages[1].getWidth();
                  }
                  break;
               case 3:
                  graphics.drawImage(this.rightCroupierImages[5], startX2 + 15, size, 0);
                  startX2 -= this.rightCroupierImages[5].getWidth() / 2;
                  break;
            }
         }

         switch(group) {
            case 1:
               for(int index = 0; index < 5 - emptyCount; ++index) {
                  graphics.drawImage(cardFrames[4 - index], handPositions[index][0], handPositions[index][1] - groupHeight, 0);
               }
               break;
            case 2:
               x = (240 - backCroupierImages[0].getWidth() * 14) / 2;

               for(int index = allHands[2].size() - 1; index >= 0; --index) {
                  graphics.drawImage(backCroupierImages[0], x + backCroupierImages[0].getWidth() * index, 188 - groupHeight, 0);
               }
               break;
            case 3:
               for(int index = 0; index < 5 - emptyCount; ++index) {
                  graphics.drawImage(rightCroupierImages[4 - index], meldPositions[index][0], meldPositions[index][1] - groupHeight, 0);
               }
               break;
         }
      }

      for(int index = 0; index < claimedTiles.length; ++index) {
         if(claimedTiles[index] != null) {
            graphics.drawImage(this.cardDownImage, handAnchors[index][0], handAnchors[index][1], 0);
            ImageUtil.drawRegion(graphics, cardFaceStrip, claimedTiles[index].kind * cardFaceStrip.getWidth() / 34, 0, cardFaceStrip.getWidth() / 34, cardFaceStrip.getHeight(), 0, handAnchors[index][0] + 2, handAnchors[index][1] + 2);
         }
      }

      x = table.hand.size();
      if(x % 3 == 2) {
         Tile last = (Tile)table.hand.lastElement();
         if(nextState != 60 && nextState != 61 && nextState != 63) {
            drawCardFace(graphics, last, handOrigin[0] + 15 + 7, handOrigin[1], false, true, 5);
         }
         else {
            graphics.drawImage(tileFaceImages[last.kind], handOrigin[0] + 15 + 7, handOrigin[1], 0);
         }
      }

      int count = x % 3 != 2?x:x - 1;
      int tileX = handOrigin[0];
      int tileY = handOrigin[1];

      Tile tile;
      for(i = count - 1; i >= 0; --i) {
         tile = (Tile)table.hand.elementAt(i);
         if(tile != null) {
            if(nextState != 60 && nextState != 61) {
               drawCardFace(graphics, tile, tileX, tileY, false, true, 5);
            }
            else {
               graphics.drawImage(tileFaceImages[tile.kind], tileX, tileY, 0);
            }
         }

         tileX -= 15;
      }

      tileX = handLayout[0][0];
      tileY = handLayout[0][1];

      for(int index = 0; index < table.melds[0].size(); ++index) {
         Vector vector = (Vector)table.melds[0].elementAt(index);
         tile = null;
         int j = 0;

         do {
            tile = (Tile)vector.elementAt(j);
            drawCardFace(graphics, tile, tileX, tileY, true, false, 5);
            if(vector.size() % 3 == 1 && j == 1) {
               drawCardFace(graphics, tile, tileX + 0, tileY - 2, true, false, 5);
            }

            tileX += 15;
         } while(++j < 3);
      }

      graphics.setClip(0, 0, 240, 320);
      if(canGung && !roundWon) {
         x = (240 - defaultFont.stringWidth(prompt)) / 2;
         y = handLayout[2][1] + 35;
         ImageUtil.drawText(graphics, prompt, x, y, 16776960, 0);
      }
      int curX = cursorX;
      int curY = cursorY;
      if(!roundWon) {
         switch(inputMode) {
         case 1:
            drawSeatRing(graphics, (240 - actionImages[0].getWidth()) / 2, (320 - actionImages[0].getHeight()) / 2);
            break;
         case 2:
            drawCardGrid(graphics, eatGroups);
            break;
         case 3:
            size = gungTiles.size();
            emptyCount = 4;
            startX2 = curX + emptyCount;
            int startY = curY - emptyCount;

            for(int index = 0; index < size; ++index) {
               drawCard(graphics, (Tile)gungTiles.elementAt(index), startX2, startY);
               startX2 += 11 + emptyCount;
            }

            jianAnimation.drawFrame(graphics, jianAnimation.sequences[0].frames[animFrame % jianAnimation.sequences[0].frameCount], cursorX + 5 + 15 * cursorIndex, curY - 10);
            break;
         }
      }

      graphics.setClip(0, 0, 240, 320);
      if(roundWon) {
         effectSprites[3].drawFrame(graphics, effectSprites[3].sequences[0].frames[winAnimFrame], 120, 230);
         if(winAnimFrame < effectSprites[3].sequences[0].frameCount - 1) {
            if(animFrame % 2 == 0) {
               ++winAnimFrame;
            }
         }

         if(winAnimFrame == effectSprites[3].sequences[0].frameCount - 1) {
            effectSprites[4].drawFrame(graphics, effectSprites[4].sequences[0].frames[animFrame % effectSprites[4].sequences[0].frameCount], 120, 230);
         }
      }

      if(effectActive) {
         // Once effectFrame passes the animation length, the last frame is held.
         effect.drawFrame(graphics, effect.sequences[0].frames[effectFrame >= effect.sequences[0].frameCount?effect.sequences[0].frameCount - 1:effectFrame], 110, 230);
      }

      if(cursorStep > 0) {
         drawPlayerInfo(graphics, cursorStep);
      }

      // The claim menu shows one bottom-right button; states 81 and SCENE_MATCH_END hide the arrow buttons.
      if(inputMode == 1){
         drawImageBottomRight(graphics, buttonLabelImages[5]);
      }
      else if(nextState != 81 && nextState != SCENE_MATCH_END) {
         if(showButtons) {
            graphics.drawImage(arrowButtons[1], 2, 320 - arrowButtons[1].getHeight(), 0);
            graphics.drawImage(arrowButtons[0], 15, 320 - arrowButtons[0].getHeight() - 2, 0);
            graphics.drawImage(cornerImagesRight[1], 240 - cornerImagesRight[1].getWidth() - 2, 320 - arrowButtons[1].getHeight(), 0);
            graphics.drawImage(cornerImagesRight[0], 240 - cornerImagesRight[1].getWidth() - 20, 320 - arrowButtons[0].getHeight() - 2, 0);
         }
      }
   }

   
   void drawPlayerInfo(Graphics graphics, int mode) {
      String[] lines = new String[3];
      switch(mode) {
      case 1:
         for(int index = 0; index < 3; ++index) {
            lines[index] = CardData.speeches[opponentRoles[index]][discardCount == index + 1?2:0];
         }

         for(int index = 0; index < 3; ++index) {
            choiceCounts[index] = discardCount - 1 == index?4:3;
         }
         break;
      case 2:
         for(int index = 0; index < 3; ++index) {
            if(discardCount - 1 == index) {
               lines[index] = null;
            }
            else {
               lines[index] = CardData.speeches[opponentRoles[index]][1];
            }
         }

         for(int index = 0; index < 3; ++index) {
            choiceCounts[index] = discardCount - 1 == index?2:1;
         }
         break;
      case 4:
         for(int index = 0; index < 3; ++index) {
            lines[index] = CardData.speeches[opponentRoles[index]][3];
         }

         for(int index = 0; index < 3; ++index) {
            choiceCounts[index] = 1;
         }
         break;
      }

      // seats speak in turn, one per 15 steps of gungCount; an empty line is skipped
      if(mode < 5) {
         if(gungCount < 15) {
            if(lines[0] != null && !lines[0].equals("")) {
               drawMessageBox(graphics, characterNames[opponentRoles[0]] + "：" + lines[0], 1, null);
            }
            else {
               gungCount += 15;
            }
         }
         else if(gungCount < 30) {
            if(lines[1] != null && !lines[1].equals("")) {
               drawMessageBox(graphics, characterNames[opponentRoles[1]] + "：" + lines[1], 2, null);
            }
            else {
               gungCount += 15;
            }
         }
         else if(gungCount < 45) {
            if(lines[2] != null && !lines[2].equals("")) {
               drawMessageBox(graphics, characterNames[opponentRoles[2]] + "：" + lines[2], 3, null);
            }
            else {
               gungCount += 15;
            }
         }
      }

      if(mode >= 5) {
         drawMessageBox(graphics, characterNames[opponentRoles[lastSeat]] + "：" + lastActionText, lastSeat + 1, null);
      }

   }

    public void paint(Graphics graphics) {
        graphics.setFont(defaultFont);
        switch (nextState) {
            case 0:
                drawIntro(graphics);
                break;
            case 1:
                drawMainMenu(graphics);
                break;
            case 2:
                paintMap(graphics);
                break;
            case 4:
                drawDealAnimation(graphics);
                break;
            case 5:
                drawPauseScreen(graphics);
                break;
            case 6:
                drawShopScreen(graphics);
                break;
            case 8:
                drawConfirmDialog(graphics);
                break;
            case 11:
                drawGame(graphics);
                break;
            case 12:
                drawHelp(graphics);
                break;
            case 13:
                drawAbout(graphics);
                break;
            case 14:
                paintOptions(graphics);
                break;
            case 15:
                drawDialog(graphics);
                break;
            case 17:
                drawScoreBoard(graphics);
                break;
            case 19:
                drawMenu(graphics);
                break;
            case 29:
                drawChampionEnding(graphics);
                break;
            case 31:
                drawAttract(graphics);
                break;
            case 32:
                paintStoryMenu(graphics);
                break;
            case 44:
                drawExitDialog(graphics);
                break;
            case 55:
                drawTitle(graphics);
                break;
            case 56:
                drawLoading(graphics);
                break;
            case 57:
                drawItemMenu(graphics);
                break;
            case 60:
                drawHandScreen(graphics);
                break;
            case 61:
                drawTileSelect(graphics);
                break;
            case 62:
                drawTableSelect(graphics);
                break;
            case 63:
                drawTableScene(graphics);
                break;
            case 64:
                drawHandExchange(graphics);
                break;
            case 71:
                drawSpecialTilesMenu(graphics);
                break;
            case 73:
                drawMessage(graphics);
                break;
            case 79:
                paintMessage(graphics);
                break;
            case 80:
                paintSelectScreen(graphics);
                break;
            case 81:
                paintFreeGoals(graphics);
                break;
            case 97:
                drawScrollList(graphics);
                break;
            case 99:
                drawContinueDialog(graphics);
                break;
            case 100:
                paintByScene(graphics);
                break;
            case 111:
                drawConfirm(graphics);
                break;
            default:
                break;
        }
    }

    public void dispatchSceneKey(int key) {
        switch (nextState) {
            case 1:
                handleMainMenuKey(key);
                break;
            case 2:
                handleMapKey(key);
                break;
            case 5:
                handleMenuCommand(key);
                break;
            case 6:
                handleShopKey(key);
                break;
            case 8:
                handleUseSpecialTilesKey(key);
                break;
            case 11:
                handleKey(key);
                break;
            case 12:
                handleHelpKey(key);
                break;
            case 13:
                handleDialogKey(key);
                break;
            case 14:
                handleOptionsKey(key);
                break;
            case 15:
                settleRound(key);
                break;
            case 17:
                handleCancelKey(key);
                break;
            case 19:
                handleMenuKey(key);
                break;
            case 29:
                handleFireKey(key);
                break;
            case 32:
                handleStoryMenuKey(key);
                break;
            case 44:
                handleExitKey(key);
                break;
            case 55:
                handleSoundKey(key);
                break;
            case 57:
                handleItemMenuKey(key);
                break;
            case 60:
                handleHandKey(key);
                break;
            case 61:
                handleRandomPick(key);
                break;
            case 62:
                handleSpecialKey(key);
                break;
            case 63:
                handleTableKey(key);
                break;
            case 64:
                handleHandExchangeKey(key);
                break;
            case 71:
                handleSpecialTilesMenuKey(key);
                break;
            case 73:
                handleMessageKey(key);
                break;
            case 79:
                handleGameKey(key);
                break;
            case 80:
                handleSelectKey(key);
                break;
            case 81:
                handleFreeGoalsKey(key);
                break;
            case 97:
                handleScrollKey(key);
                break;
            case 99:
                handleSubMenuKey(key);
                break;
            case 100:
                handleScriptKey(key);
                break;
            case 111:
                handleConfirmKey(key);
                break;
            default:
                break;
        }
    }

    // Only records the key; it is handled later on the game loop.
    protected void keyPressed(int keyCode) {
        pendingKey = Math.abs(keyCode);
        keyPending = true;
    }

    public void onCardChosen(int index, Tile tile) {}

    public void sleepSecond() {
        try {
            Thread.sleep(1000L);
        } catch (Exception e) {}
    }

    public void setupRound(int round, boolean canDiscard, Vector[] groups, Vector queue, int[] path) {
        if (round != 0) {
            this.canDiscard = canDiscard;
            discardCount = round - 1;
            dialogVisible = true;
        } else {
            dialogVisible = false;
        }
        sleepSecond();
        this.eventQueue = queue;
        this.roundScores = path;
        int allZero = 1;
        for (int k = 0; k < this.roundScores.length; k++) {
            if (this.roundScores[k] > 0) {
                allZero = 0;
                chatSelected = k;
            }
        }
        if (allZero != 0) {
            changeState((byte) 15);
        } else {
            setCurrentSound(actionSounds[0]);
            cursorStep = 1;
            roundWon = true;
        }
    }

    private void drawCard(Graphics graphics, Tile tile, int x, int y) {
        drawCardFace(graphics, tile, x, y, false, false, 5);
    }

    private void drawCardFace(Graphics graphics, Tile tile, int x, int y, boolean skipMarker, boolean useFace, int style) {
        if (tile != null && !skipMarker && tile.selected) {
            y -= 3;
        }
        if (tile != null) {
            int index = tile.kind;
            if (tile.suit != 5) {
                if (useFace) {
                    graphics.drawImage(tileFaceImages[index], x, y, 20);
                } else if (style == 5) {
                    graphics.drawImage(tileImages[index], x, y, 20);
                } else {
                    switch (style) {
                        case 1:
                            ImageUtil.drawRegion(graphics, tileFaceImages[index], 0, 0, tileFaceImages[index].getWidth(), tileFaceImages[index].getHeight(), 5, x, y);
                            break;
                        case 3:
                            ImageUtil.drawRegion(graphics, tileFaceImages[index], 0, 0, tileFaceImages[index].getWidth(), tileFaceImages[index].getHeight(), 6, x, y);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            System.out.println("imgCardBack card == null");
        }
        if (tile != null && !skipMarker && tile.selected) {
            if (inputMode == 2) {
                jianAnimation.drawFrame(graphics, jianAnimation.sequences[0].frames[animFrame % jianAnimation.sequences[0].frameCount], x + 2, y - 6);
            } else {
                graphics.drawImage(cardBackImage, x - 4, y - cardBackImage.getHeight() - 5, 0);
                // The strip holds 34 equal cells chosen by tile.kind, so index must be in 0..33.
                // Multiplying before dividing keeps the offset exact: a 340 px strip with index 5
                // starts at 5 * 340 / 34 = 50.
                ImageUtil.drawRegion(graphics, cardFaceStrip, tile.kind * cardFaceStrip.getWidth() / 34, 0, cardFaceStrip.getWidth() / 34, cardFaceStrip.getHeight(), 0, x - 1,
                        y - cardBackImage.getHeight() + 4);
            }
        }
    }

    public void setHandCard(int index, Tile tile) {
        candidateIndex = index - 1;
        claimedTiles[candidateIndex] = tile;
    }

    int randomBelow(int bound) {
        return (random.nextInt() >>> 1) % bound;
    }

    // The shift distance is 1 + offset.
    int randomWithOffset(int offset, int bound) {
        return (random.nextInt() >>> 1 + offset) % bound;
    }

    void drawPanel(Graphics graphics, int x, int y, int w, int h, int color, int button) {
        if (color != -1) {
            int[] pixels = new int[(w - 6) * (h - 6)];
            for (int p = 0; p < pixels.length; p++) {
                pixels[p] = color;
            }
            graphics.drawRGB(pixels, 0, w - 6, x + 3, y + 3, w - 6, h - 6, true);
        }
        int width = blueFrameImages[0].getWidth();
        int height = blueFrameImages[0].getHeight();
        int edgeWidth = blueFrameImages[1].getWidth();
        int edgeHeight = blueFrameImages[1].getHeight();
        for (int k = 0; k < (w - width * 2) / edgeWidth + 1; k++) {
            graphics.drawImage(blueFrameImages[1], x + width - 2 + edgeWidth * k, y + 2, 0);
        }
        for (int k = 0; k < (w - width * 2) / edgeWidth + 1; k++) {
            graphics.drawImage(blueFrameImages[1], x + width - 2 + edgeWidth * k, y + h - edgeHeight - 2, 0);
        }
        for (int k = 0; k < (h - height * 2) / edgeWidth + 1; k++) {
            ImageUtil.drawAnchored(graphics, blueFrameImages[1], x + 2, y + height + edgeWidth * k, 6);
        }
        for (int k = 0; k < (h - height * 2) / edgeWidth + 1; k++) {
            ImageUtil.drawAnchored(graphics, blueFrameImages[1], x + w - edgeHeight - 2, y + height + edgeWidth * k, 5);
        }
        graphics.drawImage(blueFrameImages[0], x, y, 0);
        ImageUtil.drawAnchored(graphics, blueFrameImages[0], x + w - width, y, 2);
        ImageUtil.drawAnchored(graphics, blueFrameImages[0], x, y + h - height, 1);
        ImageUtil.drawAnchored(graphics, blueFrameImages[0], x + w - width, y + h - height, 3);
        if (button != -1) {
            int leftX = x + 10;
            int leftY = y + h + 10;
            int rightX = x + w - 10 - 53;
            int rightY = y + h + 10;
            drawBadge(graphics, leftX, leftY, buttonLabelImages[button * 2]);
            drawBadge(graphics, rightX, rightY, buttonLabelImages[button * 2 + 1]);
        }
    }

    // Draws a fixed 53x33 framed button with the image centred in it.
    void drawBadge(Graphics graphics, int x, int y, Image image) {
        int[] pixels = new int[1269];
        for (int p = 0; p < pixels.length; p++) {
            pixels[p] = -268435457;
        }
        int panelWidth = 53;
        int panelHeight = 33;
        int width = boxImages[0].getWidth();
        int height = boxImages[0].getHeight();
        int edgeWidth = boxImages[1].getWidth();
        int edgeHeight = boxImages[1].getHeight();
        graphics.drawRGB(pixels, 0, panelWidth - 6, x + 3, y + 3, panelWidth - 6, panelHeight - 6, true);
        for (int k = 0; k < (panelWidth - width * 2) / edgeWidth + 1; k++) {
            graphics.drawImage(boxImages[1], x + width + edgeWidth * k, y, 0);
        }
        for (int k = 0; k < (panelWidth - width * 2) / edgeWidth + 1; k++) {
            graphics.drawImage(boxImages[1], x + width + edgeWidth * k, y + panelHeight - edgeHeight, 0);
        }
        for (int k = 0; k < (panelHeight - height * 2) / edgeWidth + 1; k++) {
            ImageUtil.drawAnchored(graphics, boxImages[1], x, y + height + edgeWidth * k, 6);
        }
        for (int k = 0; k < (panelHeight - height * 2) / edgeWidth + 1; k++) {
            ImageUtil.drawAnchored(graphics, boxImages[1], x + panelWidth - edgeHeight, y + height + edgeWidth * k, 5);
        }
        graphics.drawImage(boxImages[0], x, y, 0);
        ImageUtil.drawAnchored(graphics, boxImages[0], x + panelWidth - width, y, 2);
        ImageUtil.drawAnchored(graphics, boxImages[0], x, y + panelHeight - height, 1);
        ImageUtil.drawAnchored(graphics, boxImages[0], x + panelWidth - width, y + panelHeight - height, 3);
        graphics.drawImage(image, x + (panelWidth - image.getWidth()) / 2, y + (panelHeight - image.getHeight()) / 2, 0);
    }

    void drawFramedPanel(Graphics graphics, int x, int y, int w, int h, int color) {
        drawTiledBox(graphics, bigFrameImages[0], bigFrameImages[1], x, y, w, h, color);
    }

    void drawTiledBox(Graphics graphics, Image corner, Image edge, int x, int y, int w, int h, int color) {
        int width = corner.getWidth();
        int height = corner.getHeight();
        if (edge != null) {
            if (color != -1) {
                graphics.setColor(color);
                graphics.fillRect(x, y, w, h);
            }
            int edgeWidth = edge.getWidth();
            int edgeHeight = edge.getHeight();
            for (int k = 0; k < (w - width * 2) / edgeWidth; k++) {
                graphics.drawImage(edge, x + width + edgeWidth * k, y, 0);
            }
            for (int k = 0; k < (w - width * 2) / edgeWidth; k++) {
                graphics.drawImage(edge, x + width + edgeWidth * k, y + h - edgeHeight + 1, 0);
            }
            for (int k = 0; k < (h - height * 2) / edgeWidth; k++) {
                ImageUtil.drawAnchored(graphics, edge, x - 1, y + height + edgeWidth * k, 5);
            }
            for (int k = 0; k < (h - height * 2) / edgeWidth; k++) {
                ImageUtil.drawAnchored(graphics, edge, x + w - edgeHeight, y + height + edgeWidth * k, 5);
            }
        } else {
            graphics.setColor(color);
            graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
        }
        graphics.drawImage(corner, x, y, 0);
        ImageUtil.drawAnchored(graphics, corner, x + w - width, y, 2);
        ImageUtil.drawAnchored(graphics, corner, x, y + h - height, 1);
        ImageUtil.drawAnchored(graphics, corner, x + w - width, y + h - height, 3);
    }

    void drawCardGrid(Graphics graphics, Tile[][] grid) {
        int cellW = 100;
        int cellH = 100;
        int left = (240 - cellW) / 2;
        int top = 100;
        drawFramedPanel(graphics, left, top, cellW, cellH, 1068414);
        int nameX = 90;
        for (int r = 0; r < grid.length; r++) {
            if (grid[r] != null) {
                if (r == cursorIndex) {
                    graphics.setColor(15331830);
                    graphics.fillRect(left + 5, top + 14, cellW - 10, 22);
                }
                for (int c = 0; c < 2; c++) {
                    graphics.drawImage(tileImages[grid[r][c + 1].kind], nameX + 15 * c, top + 15, 0);
                }
                graphics.drawImage(tileImages[grid[r][0].kind], nameX + 45, top + 15, 0);
            }
            top += 22;
        }
    }

    void drawMessageBox(Graphics graphics, String text, int mode, Sprite sprite) {
        graphics.setColor(0);
        int boxX = 0;
        int boxY = 0;
        if (mode == 0) {
            chatScroll = 12;
        } else {
            chatScroll = 8;
        }
        int[] info = measureLines(text);
        int boxW;
        int boxH;
        if (mode <= 0) {
            boxW = 185;
            boxH = 2 * (fontHeight + 2) + 10;
        } else {
            boxH = info[0] * (fontHeight + 2) + 10;
            boxW = info[0] > 1 ? chatScroll * charWidth + 20 : info[1] * charWidth + 20;
        }
        String[] lines = wrapLines(text, info[0]);
        switch (mode) {
            case -1:
            case 0:
                boxY = 320 - boxH + 1;
                drawPixelBox(graphics, panelColors, 240, 0, boxY, 240, boxH);
                if (sprite != null) {
                    boxX = 65;
                    int frames = sprite.sequences[11].frameCount;
                    // The sequence loops while speakerFrame is at most (frames - 1) * 3 and then
                    // holds frame 0. With 4 frames, values 0..9 cycle and anything above 9 shows
                    // frame 0.
                    int frame = speakerFrame > (frames - 1) * 3 ? 0 : speakerFrame % frames;
                    sprite.drawFrame(graphics, sprite.sequences[11].frames[frame], 35, 400);
                    break;
                }
                boxX = 0;
                boxW = 240;
                break;
            case 1:
                boxX = 15;
                boxY = 40;
                drawPixelBox(graphics, panelColors, 240, boxX, boxY, boxW, boxH);
                ImageUtil.drawAnchored(graphics, panelImages[2], boxX + 20, boxY + boxH - 3, 2);
                break;
            case 2:
                boxX = (240 - boxW) / 2;
                boxY = 25;
                drawPixelBox(graphics, panelColors, 240, boxX, boxY, boxW, boxH);
                ImageUtil.drawAnchored(graphics, panelImages[2], (240 - panelImages[2].getWidth()) / 2, boxY + boxH - 3, 2);
                break;
            case 3:
                boxX = 230;
                boxY = 35;
                drawPixelBox(graphics, panelColors, 240, boxX - boxW, boxY, boxW, boxH);
                graphics.drawImage(panelImages[2], boxX - panelImages[2].getWidth() - 20, boxY + boxH - 3, 0);
                break;
            default:
                break;
        }
        if (mode != 3) {
            for (int j = 0; j < lines.length; j++) {
                graphics.drawString(lines[j], boxX + 8, boxY + 5 + (fontHeight + 2) * j, 0);
            }
        } else {
            for (int j = 0; j < lines.length; j++) {
                graphics.drawString(lines[j], boxX - boxW + 10, boxY + 5 + (fontHeight + 2) * j, 0);
            }
        }
    }

    void drawPixelBox(Graphics graphics, int[] pixels, int bufWidth, int x, int y, int w, int h) {
        graphics.drawRGB(pixels, 0, bufWidth, x + 2, y + 2, w - 4, h - 4, true);
        drawFrame(graphics, x, y, w, h);
    }

    void drawFrame(Graphics graphics, int x, int y, int w, int h) {
        int width = panelImages[0].getWidth();
        int height = panelImages[0].getHeight();
        int edgeWidth = panelImages[1].getWidth();
        int edgeHeight = panelImages[1].getHeight();
        for (int k = 0; k < (w - width * 2) / edgeWidth + 1; k++) {
            graphics.drawImage(panelImages[1], x + width + edgeWidth * k, y, 0);
        }
        for (int k = 0; k < (w - width * 2) / edgeWidth + 1; k++) {
            graphics.drawImage(panelImages[1], x + width + edgeWidth * k, y + h - edgeHeight + 1, 0);
        }
        for (int k = 0; k < (h - height * 2) / edgeWidth + 1; k++) {
            ImageUtil.drawAnchored(graphics, panelImages[1], x - 1, y + height + edgeWidth * k, 5);
        }
        for (int k = 0; k < (h - height * 2) / edgeWidth + 1; k++) {
            ImageUtil.drawAnchored(graphics, panelImages[1], x + w - edgeHeight, y + height + edgeWidth * k, 5);
        }
        graphics.drawImage(panelImages[0], x, y, 0);
        ImageUtil.drawAnchored(graphics, panelImages[0], x + w - width, y, 2);
        ImageUtil.drawAnchored(graphics, panelImages[0], x, y + h - height, 1);
        ImageUtil.drawAnchored(graphics, panelImages[0], x + w - width, y + h - height, 3);
    }

    void drawSeatRing(Graphics graphics, int x, int y) {
        int width = actionImages[0].getWidth();
        int height = actionImages[0].getHeight();
        int cellWidth = actionImages[1].getWidth() / 4;
        int cellHeight = actionImages[1].getHeight();
        int markWidth = actionImages[3].getWidth() / 2;
        int markHeight = actionImages[3].getHeight();
        graphics.drawImage(actionImages[0], x, y, 0);
        int[][] positions = {{(240 - cellWidth) / 2, y + (markHeight - cellHeight) / 2},
                {(240 - cellWidth) / 2, y + height - (markHeight + cellHeight) / 2},
                {x + width - (markWidth + cellWidth) / 2, (320 - cellHeight) / 2}, {x + (markWidth - cellWidth) / 2, (320 - cellHeight) / 2}};
        int[][] markPositions = {{(240 - markWidth) / 2, y}, {(240 - markWidth) / 2, y + height - markHeight},
                {x + width - markWidth, (320 - markHeight) / 2}, {x, (320 - markHeight) / 2}};
        for (int s = 0; s < 4; s++) {
            if (actionFlags[s]) {
                if (s == cursorIndex) {
                    ImageUtil.drawRegion(graphics, actionImages[3], markWidth, 0, markWidth, markHeight, 0, markPositions[s][0], markPositions[s][1]);
                } else {
                    ImageUtil.drawRegion(graphics, actionImages[3], 0, 0, markWidth, markHeight, 0, markPositions[s][0], markPositions[s][1]);
                }
                ImageUtil.drawRegion(graphics, actionImages[2], cellWidth * s, 0, cellWidth, cellHeight, 0, positions[s][0], positions[s][1]);
            } else {
                ImageUtil.drawRegion(graphics, actionImages[1], cellWidth * s, 0, cellWidth, cellHeight, 0, positions[s][0], positions[s][1]);
            }
        }
        int cardX = (240 - cardBackImage.getWidth()) / 2;
        int cardY = (320 - cardBackImage.getHeight()) / 2;
        if (actionFlags[0]) {
            if (GameServer.mode == 1) {
                chatBox = (Tile) table.history.elementAt(table.history.size() - 1);
            } else {
                chatBox = claimedTiles[candidateIndex];
            }
        } else if (!chatOpen) {
            if (claimedTiles[candidateIndex] != null) {
                chatBox = claimedTiles[candidateIndex];
            } else {
                chatBox = (Tile) table.history.elementAt(table.history.size() - 1);
            }
        } else if (chatCount > 1) {
            chatBox = null;
        }
        if (chatBox != null) {
            graphics.drawImage(cardBackImage, cardX, cardY, 20);
            ImageUtil.drawRegion(graphics, cardFaceStrip, chatBox.kind * cardFaceStrip.getWidth() / 34, 0, cardFaceStrip.getWidth() / 34, cardFaceStrip.getHeight(), 0, cardX + 3, cardY + 9);
        }
    }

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
        int delta = 30 + animFrame / 2;
        if (delta > chatMax) {
            delta = chatMax;
        }
        for (int i = 0; i < delta; i++) {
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
            if (chatH[row] != 1 && chatH[row] != 2) {
                continue;
            }
            chatSprite.drawFrame(g, chatSprite.sequences[0].frames[chatRows[row] % chatSprite.sequences[0].frameCount],
                    chatX[row], chatY[row]);

        }
    }

    /**
     * 按每行字数计算行数，返回 {行数, 总字数}
     */
    int[] measureLines(String s) {
        int length = s.length();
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
            int cutLength = (remaining - 1) / chatScroll < 1 ? remaining : chatScroll;
            lines[i] = new String(s.substring(index, index + cutLength));
            index += cutLength;
            remaining -= chatScroll;
        }
        return lines;
    }

    private void moveCursorInHand(int direction) {
        cursorIndex += direction;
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
        int newIndex = cards.indexOf(selectedTile) + direction;
        selectTileAt(cards, newIndex, numCards);
    }

    public void selectTileAt(TileList cards, int index, int wrapLimit) {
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
        System.out.println("mjGung card=" + midlet.server.currentCard);
        gungTiles = newCards;
        canGung = true;
        // canGung stays true only if every offered tile is already in seenGungTiles. Each new tile is
        // recorded and shown in the chat box.
        for (int i = 0; i < newCards.size(); i++) {
            Tile newCard = (Tile) newCards.elementAt(i);
            if (CardMatcher.findTile(seenGungTiles, newCard.suit, newCard.id) == null) {
                canGung = false;
                System.out.println("mjGung card=" + newCard.id + " card.img=" + newCard.kind);
                chatBox = newCard;
                chatOpen = true;
                chatCount++;
                seenGungTiles.addElement(newCard);
            }
        }
        System.out.println("mjGung gungCards=" + seenGungTiles.size());
        actionFlags[1] = true;
        if (!canGung) {
            inputMode = 1;
            cursorIndex = 1;
        }
    }


    /**
     * 选中手牌的最后一张牌
     */
    public void selectLastTile() {
        hasHu = true;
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
        idleTicks = 0;
        table = game;
        inputMode = 0;
        hasHu = false;
        for (int i = 0; i < claimedTiles.length; i++) {
            claimedTiles[i] = null;
        }
        for (int i = 0; i < 4; i++) {
            actionFlags[i] = false;
        }
        seenGungTiles.removeAllElements();
    }

    /**
     * 在可吃的牌组之间移动选择，跳过空组
     */
    private void moveEatSelection(int direction) {
        if (cursorIndex != -1) {
            eatGroups[cursorIndex][1].selected = false;
            eatGroups[cursorIndex][2].selected = false;
        }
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
        gungCount = 0;
        chatOpen = false;
        chatCount = 0;
        switch (action) {
            case 0:
                System.out.println("\u80e1\u724c");
                midlet.tableDoHu();
                claimPending = true;
                break;
            case 1:
                effectTimer = 0;
                effect = effectSprites[2];
                effectActive = true;
                System.out.println("\u6760\u724c");
                // With exactly one gung candidate, the gung is done at once. Otherwise inputMode 3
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
                inputMode = 3;
                moveCursorInHand(0);
                break;
            case 2:
                effectTimer = 0;
                effect = effectSprites[1];
                effectActive = true;
                midlet.tableDoPong(claimedTiles[candidateIndex]);
                claimedTiles[candidateIndex] = null;
                break;
            case 3:
                // With a single eat option, eatCursor already holds that group's index, set by
                // setEatOptions. Otherwise inputMode 2 opens the choice, and the cursor starting at
                // -1 lands on the first non-null group.
                if (eatOptions == 1) {
                    effectTimer = 0;
                    effect = effectSprites[0];
                    effectActive = true;
                    midlet.tableDoEat(claimedTiles[candidateIndex], eatGroups[eatCursor]);
                    claimedTiles[candidateIndex] = null;
                    break;
                }
                inputMode = 2;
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
        inputMode = 1;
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
        eatOptions = 0;
        for (int i = 0; i < 3; i++) {
            if (action[i] == null) continue;

            eatCursor = i;
            eatOptions++;
        }
        eatGroups = action;
        actionFlags[3] = true;
        inputMode = 1;
        if (!actionFlags[0] && !actionFlags[2]) {
            cursorIndex = 3;
        }
    }

    /**
     * State 0 resets animFrame, which restarts the growth of the coin shower in updateMoney. A
     * positive state indexes actionSounds, which has 4 entries, so it must be at most 3. States
     * above 3 leave cursorStep unchanged.
     */
    public void setClaimState(int who, int state) {
        this.claimState = state;
        if (this.claimState == 0) {
            animFrame = 0;
        }
        if (state == 0) {
            cursorStep = 1;
        } else if (state == 1 || state == 2 || state == 3) {
            cursorStep = 2;
        }
        if (state > 0) {
            setCurrentSound(actionSounds[state]);
        }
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
        cardFaceStrip = loadImage("cards");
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
        // The background depends on stageIndex, so the stage must be set before loading.
        menuImages[0] = loadImage(new StringBuffer().append("paijuBG").append(stageIndex).toString());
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
        effectAnimations = new Sprite[3];
        for (int i = 0; i < 3; i++) {
            // Indexed through opponentRoles, so opponentRoles must already hold valid indices, for example
            // from readRecordStore.
            effectAnimations[i] = loadAction(CardData.actionNames[opponentRoles[i]], CardData.actionFrames[opponentRoles[i]]);
        }
        effectSprites = new Sprite[5];
        effectSprites[0] = loadAction("texiao4", new String[]{"texiao4"});
        effectSprites[1] = loadAction("texiao7", new String[]{"texiao7"});
        effectSprites[2] = loadAction("texiao3", new String[]{"texiao3"});
        effectSprites[3] = loadAction("hupai", new String[]{"hupai"});
        effectSprites[4] = loadAction("texiao10", new String[]{"texiao10"});
        jianAnimation = loadAction("jiant", new String[]{"jiant"});
    }

    private void releaseImages() {
        slotsReady = false;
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
        cardFaceStrip = null;
        System.gc();
    }

    void loadRecord(String recordName, int recordId) {
        System.out.println("loadRecord record=" + recordId);
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordName, true);
            if (store.getNumRecords() < recordId) {
                saveData = null;
                store.closeRecordStore();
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


    void saveRecord(String recordName, int id, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordName, true);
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
        saveData[offset++] = tutorialDone;
        saveData[offset++] = storyLevel;
        saveData[offset++] = highestStoryLevel;
    }

    void unpackSaveBuffer() {
        int offset = 0;
        freeGameSaved = saveData[offset++];
        for (int i = 0; i < 4; i++) {
            midlet.freeScores[i] = (saveData[offset++] << 8 & 0xff00 | saveData[offset++] & 0xff);
        }
        for (int i = 0; i < CardTables.counts.length; i++) {
            CardTables.counts[i] = saveData[offset++];
        }
        for (int i = 0; i < 12; i++) {
            freeModeCleared[i] = saveData[offset++];
        }
        for (int i = 0; i < 3; i++) {
            pickedRoles[i] = saveData[offset++];
        }
        for (int i = 0; i < 3; i++) {
            goalMet[i] = saveData[offset++];
        }
        freeClearedCount = saveData[offset++];
        midlet.numGames = saveData[offset++];
        midlet.numDeals = saveData[offset++];
        midlet.dealer = saveData[offset++];
        stageIndex = saveData[offset++];
    }

    /**
     * The byte layout must match unpackSaveBuffer field for field. The layout is freeGameSaved, four
     * 2-byte scores, one byte per CardTables count, 12 saved counts, 3 seat bytes, 3 seat flags,
     * then freeClearedCount, numGames, numDeals, dealer and stageIndex. That is 32 bytes plus one per
     * count, and it has to fit in the 100-byte buffer.
     */
    void packGameState() {
        int offset = 0;
        saveData = new byte[100];
        saveData[offset++] = freeGameSaved;
        for (int i = 0; i < 4; i++) {
            saveData[offset++] = (byte) (midlet.freeScores[i] >> 8 & 0xff);
            saveData[offset++] = (byte) (midlet.freeScores[i] & 0xff);
        }
        for (int i = 0; i < CardTables.counts.length; i++) {
            saveData[offset++] = (byte) (CardTables.counts[i] & 0xff);
        }
        for (int i = 0; i < 12; i++) {
            saveData[offset++] = freeModeCleared[i];
        }
        for (int i = 0; i < 3; i++) {
            saveData[offset++] = pickedRoles[i];
        }
        for (int i = 0; i < 3; i++) {
            saveData[offset++] = goalMet[i];
        }
        saveData[offset++] = freeClearedCount;
        saveData[offset++] = (byte) midlet.numGames;
        saveData[offset++] = (byte) midlet.numDeals;
        saveData[offset++] = (byte) midlet.dealer;
        saveData[offset++] = stageIndex;
    }

    void readRecordStore() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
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
            for (i = 0; i < roleUnlocked.length; i++) {
                roleUnlocked[i] = dis.readByte();
            }
            opponentPoolSize = dis.readInt();
            // opponentPool is only replaced when opponentPoolSize is positive. With a count of 0, the
            // previous array stays.
            if (opponentPoolSize > 0) {
                opponentPool = new int[opponentPoolSize];
                for (i = 0; i < opponentPoolSize; i++) {
                    opponentPool[i] = dis.readInt();
                }
            }
            midlet.numDeals = dis.readInt();
            midlet.dealer = dis.readInt();
            dealStep = dis.readInt();
            storyLevel = dis.readByte();
            highestStoryLevel = dis.readByte();
            for (i = 0; i < 3; i++) {
                opponentRoles[i] = dis.readInt();
            }
            dis.close();
            bais.close();
            rs.closeRecordStore();
        } catch (Exception exception) {
            System.out.println("readRecord Exception");
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException closeException) {
                }
            }
        }
    }

    public void saveRecordStore() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            int i, j;
            for (i = 0; i < 4; i++) {
                for (j = 0; j < 4; j++) {
                    dos.writeInt(midlet.totalScores[j][i]);
                }
            }
            for (i = 0; i < CardTables.counts.length; i++) {
                dos.writeInt(CardTables.counts[i]);
            }
            for (i = 0; i < roleUnlocked.length; i++) {
                dos.writeByte(roleUnlocked[i]);
            }
            dos.writeInt(opponentPoolSize);
            if (opponentPoolSize > 0) {
                for (i = 0; i < opponentPoolSize; i++) {
                    dos.writeInt(opponentPool[i]);
                }
            }
            dos.writeInt(midlet.numDeals);
            dos.writeInt(midlet.dealer);
            dos.writeInt(dealStep);
            dos.writeByte(storyLevel);
            dos.writeByte(highestStoryLevel);
            for (i = 0; i < 3; i++) {
                dos.writeInt(opponentRoles[i]);
            }
            byte[] record = baos.toByteArray();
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
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException closeException) {
                }
            }
        }
    }

    public void playCurrentSound() {
        if (currentSound == null) {
            return;
        }
        if (soundOn) {
            currentSound.play();
        } else {
            currentSound.stop();

        }
    }

    /**
     * 设置当前 播放 声音句柄
     *
     * @param sound player
     */
    public void setCurrentSound(SoundPlayer sound) {
        if (sound == null) {
            return;
        }
        if (currentSound != null) {
            currentSound.stop();
            currentSound = null;
        }
        currentSound = sound;
        if (soundOn) {
            currentSound.play();
        }
    }

    public void resetRoundFlags() {
        canGung = false;
        gameOver = false;
        canDiscard = false;
        claimPending = false;
        pendingAction = 0;
        autoPlay = false;
        // The finished hand's win animation ends here, so the next hand takes keys again.
        roundWon = false;
        winAnimFrame = 0;
    }

    /**
     * 切到后台时进入暂停状态，并停止声音播放。
     */
    public void hideNotify() {
        // State 5 is the paused state. The previous state is saved only on the first hide, so a
        // repeated hideNotify does not overwrite pausedScene with 5.
        if (nextState != 5) {
            pausedScene = nextState;
            nextState = 5;
        }
        if (soundOn) {
            if (currentSound != null) {
                currentSound.stop();
            }
        }
    }

    public void showNotify() {}
}
