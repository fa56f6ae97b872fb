package unnamed;

import com.mobai.client.MahjongMidlet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Scene controller and game loop. nextState holds the scene now on screen. changeState() unloads
 * that scene before loading the next, so the two scenes' images are never held at once.
 */
public class MahjongCanvas extends Canvas implements Runnable, Renderable
{
  static Random random = new Random();
  byte subPhase = 0;
  byte phase = 0;
  byte selectedLevel = 0;
  byte challengeLevel = 1;
  byte unlockedLevel = 1;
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
  int dialogStep = 1;
  public byte[] flags = new byte[9];
  public Player boardView;
  int menuState = 0;
  Sprite buttonSprite;
  Image[] frameImages;
  Image[] fontImages;
  Image[] buttonImages;
  Image backgroundImage;
  Sprite[] menuSprites;
  boolean soundOn;
  Image bgImage;
  Image[] gameImages;
  Sprite board;
  Image background;
  Image arrowImage;
  Sprite roleSprite;
  Image[] roleImages;
  Image[] moldImages;
  Image checkImage;
  boolean dirty = false;
  Image modeImg;
  byte roundCount = 0;
  byte[] dealtTiles = new byte[3];
  byte[] flowerCounts = new byte[3];
  int[][] mapPosA;
  int[][] dealMatrix;
  Image[] gameImages2;
  Image[] selectorImages;
  Sprite[] birdSprites;
  Sprite dealSprite;
  boolean busy = false;
  Sprite[] animations;
  int gameMode = 0;
  Image[] iconImages;
  Image iconImage;
  Image[] charImages;
  Image arrowLRImg;
  Image arrowIcon;
  Image background2;
  Image aboutImg;
  String[] helpLines;
  String[] menuLabels;
  int helpPage;
  String statusText;
  Sprite banner;
  Image[] frameImages2;
  private int animFrame;
  int pendingTimer = 0;
  public boolean claimPending;
  byte nextState = 0;
  private MahjongMidlet midlet;
  private int handSize;
  private Vector eventQueue;
  private boolean[] actionFlags = { false, false, false, false, true };
  int dealerCount = 0;
  private boolean slotsReady;
  int[] frameBuffer;
  Image[] menuFrames;
  int[] extraScores;
  int tileCount = 0;
  int dealStep = 0;
  int[] seatOrder = new int[3];
  int[] choiceCounts = new int[3];
  Image[] dialogFrames;
  Image[] tileImages;
  Image nextImage;
  long frameStart;
  boolean animating = false;
  boolean quitRequested = false;
  int freeCounter = 0;
  int modeTimer = 0;
  byte lastDiscard = 0;
  byte cursor = 0;
  byte[] selectedFlags = new byte[12];
  int menuIndex = 0;
  int actorY = 0;
  String currentLine;
  int pixelX = 0;
  int colOffset = 0;
  int columnCount = 1;
  Image cursorImage;
  public boolean showButtons = true;
  int cursorRow = 0;
  int cursorTab = 0;
  int scrollOffset = 0;
  int dialogPage = 0;
  int aboutPage = 0;
  int chatTotal;
  boolean chatVisible;
  Sprite chatSprite;
  int[] chatX;
  int[] chatY;
  int[] chatW;
  int[] chatH;
  int[] chatRows;

  /**
   * Loads the images, sprites and music for a scene. changeState() sets nextState only after this
   * returns, so inside this method nextState still names the scene being left. Unknown scene ids
   * load nothing.
   */
  void enterScene(byte scene)
  {
    switch (scene) {
    case 0:
      if (this.boardView != null) {
        this.boardView.close();
        this.boardView = null;
      }
      this.menuState = 2;

      if (this.boardView != null) {
        this.boardView.close();
        this.boardView = null;
      }
      // menuState 2 tells run() to try starting this tune only on its next frame and then stop
      // retrying. Music with menuState 1 is restarted on every frame in which its state is not
      // 400.
      this.boardView = new Player("/midi/yidong.mid", 1, 0);

      this.animFrame = 0;

      this.buttonSprite = loadAction("lz01logo", new String[] { "bg", "logo3", "logo2", "logo5" });

      break;
    case 1:
      releaseImages();
      // Assets load only when menuSprites is null. leaveScene(1) clears it, so a normal return
      // reloads them, while re-entering without leaving keeps the loaded set. Scene 31 always
      // reloads.
      if (this.menuSprites == null) {
        if (this.boardView != null) {
          this.boardView.close();
          this.boardView = null;
        }
        this.menuState = 1;
        this.boardView = new Player("/midi/menu.mid", -1, 0);

        this.menuSprites = new Sprite[2];
        this.menuSprites[0] = loadAction("logo", new String[] { "logo" });
        this.menuSprites[1] = loadAction("start_12jc", new String[] { "start_12jc" });
        this.background2 = loadImage("musicImg0");
        this.backgroundImage = loadImage("menuMain");
        this.buttonImages = new Image[2];
        this.buttonImages[0] = loadImage("menuBack");
        this.buttonImages[1] = loadImage("menuPoint");

        this.dialogStep = 0;
        this.animFrame = 0;

        // The unlocked level is read from the record store here because the scene draws from it.
        readRecordStore();
      }

      break;
    case 2:
      releaseImages();
      if (this.boardView != null) {
        this.boardView.close();
        this.boardView = null;
      }
      this.menuState = 1;
      this.boardView = new Player("/midi/playing.mid", -1, 0);
      if (this.soundOn)
        this.boardView.play();
      this.background = loadImage("mapPack");
      this.gameImages2 = new Image[2];
      for (int i = 0; i < this.gameImages2.length; i++) {
        this.gameImages2[i] = loadImage(new StringBuffer().append("lock").append(i).toString());
      }

      this.birdSprites = new Sprite[2];
      this.birdSprites[0] = loadAction("niao1", new String[] { "niao1" });
      this.birdSprites[1] = loadAction("niao2", new String[] { "niao2" });
      // The vertical position is randomized on every visit to the map.
      this.actorY = randomWithOffset(50, 270);

      this.background2 = loadImage("cloud");

      // Seven map points, indexed like the seven smallMap images and the level cap of 7 below.
      this.mapPosA = new int[7][2];
      this.mapPosA[6][0] = 30;
      this.mapPosA[6][1] = 270;
      this.mapPosA[5][0] = 85;
      this.mapPosA[5][1] = 235;
      this.mapPosA[4][0] = 165;
      this.mapPosA[4][1] = 265;
      this.mapPosA[3][0] = 185;
      this.mapPosA[3][1] = 190;
      this.mapPosA[2][0] = 210;
      this.mapPosA[2][1] = 140;
      this.mapPosA[1][0] = 10;
      this.mapPosA[1][1] = 180;
      this.mapPosA[0][0] = 130;
      this.mapPosA[0][1] = 115;
      this.dealMatrix = new int[7][2];
      this.dealMatrix[6][0] = 10;
      this.dealMatrix[6][1] = 220;
      this.dealMatrix[5][0] = 90;
      this.dealMatrix[5][1] = 190;
      this.dealMatrix[4][0] = 60;
      this.dealMatrix[4][1] = 225;
      this.dealMatrix[3][0] = 60;
      this.dealMatrix[3][1] = 150;
      this.dealMatrix[2][0] = 100;
      this.dealMatrix[2][1] = 80;
      this.dealMatrix[1][0] = 20;
      this.dealMatrix[1][1] = 115;
      this.dealMatrix[0][0] = 90;
      this.dealMatrix[0][1] = 60;
      if (this.gameMode == 2) {
        this.dialogFrames = new Image[3];
        this.dialogFrames[0] = loadImage("strJC");
        this.dialogFrames[1] = loadImage("openKey");
        this.dialogFrames[2] = loadImage("houseName");

        // nextState is still the previous scene here, so the map dialogue is skipped when coming
        // from the demo (100) or after a quit request.
        if ((this.nextState != 100) && (!this.quitRequested)) {
          startDialog(new AnimSet().mapScript);
        }
      } else {
        this.dialogFrames = new Image[5];
        this.dialogFrames[0] = loadImage("lastPai");
        this.dialogFrames[1] = loadImage("openFree");
        this.dialogFrames[2] = loadImage("rolename");
        this.dialogFrames[3] = loadImage("openKey");
        this.dialogFrames[4] = loadImage("houseName");
      }

      this.selectorImages = new Image[7];
      for (int i = 0; i < this.selectorImages.length; i++) {
        this.selectorImages[i] = loadImage(new StringBuffer().append("smallMap").append(i).toString());
      }
      if (this.gameMode == 0) {
        // The record store is read before unlockedLevel is used below, so the selection reflects
        // saved progress.
        readRecordStore();
        this.busy = false;
        if (this.unlockedLevel == 2) {
          this.extraScores = new int[12];
          this.tileCount = 12;
          // Fills extraScores with the identity sequence 0..11.
          for (int i = 0; i < 12; i++) this.extraScores[i] = i;
        }
        // unlockedLevel counts from 1 and selectedLevel from 0. For example, unlocked 3 selects
        // index 2.
        this.selectedLevel = ((byte)(this.unlockedLevel - 1));
      } else if (this.gameMode == 1) {
        this.selectedLevel = 0;
        // The challenge level is capped at the number of map points (7).
        if (this.challengeLevel > 7) {
          this.challengeLevel = 7;
        }

      }

      break;
    case 4:
      this.dealSprite = loadAction("fapai", new String[] { "fapai" });
      this.animFrame = 0;

      break;
    case 6:
      this.background2 = loadImage("helpBack");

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
    case 17:
      this.nextImage = loadImage("taoflow");
      break;
    case 12:
      // The tiles are cut only once. leaveScene(12) does not clear tileImages, so later visits
      // reuse them.
      if (this.tileImages == null) {
        this.tileImages = new Image[34];

        // Cut the tile strip into 15x20 tiles
        Image image = loadImage("down");
        for (int i = 0; i < this.tileImages.length; i++) {
          this.tileImages[i] = Image.createImage(15, 20);
          // Tile i is copied from x = 15*i of the strip, so 34 tiles need a strip at least 510 px
          // wide. Anchor 20 is Graphics.TOP | LEFT.
          this.tileImages[i].getGraphics().drawImage(image, -15 * i, 0, 20);
        }
        image = null;
      }
      this.fontImages = new Image[2];
      for (int i = 0; i < this.fontImages.length; i++) {
        this.fontImages[i] = loadImage(new StringBuffer().append("helpTitle").append(i).toString());
      }
      this.background2 = loadImage("helpBack");
      this.aboutPage = 0;
      break;
    case 13:
      this.background2 = loadImage("helpBack");
      this.aboutImg = loadImage("imgAbout");
      break;
    case 14:
      this.background2 = loadImage("helpBack");
      this.bgImage = loadImage("imgSet");
      break;
    case 19:
      this.frameImages2 = new Image[4];
      for (int i = 0; i < this.frameImages2.length; i++) {
        this.frameImages2[i] = loadImage(new StringBuffer().append("frame").append(i + 1).toString());
      }
      break;
    // releaseImages() runs before the win screen loads its own assets.
    case 29:
      releaseImages();
      this.background2 = loadImage("winBack");

      initSlots();
      this.animations = new Sprite[3];
      for (int i = 0; i < this.animations.length; i++) {
        // Loads the effects texiao7, texiao8 and texiao9.
        this.animations[i] = loadAction(new StringBuffer().append("texiao").append(i + 7).toString(), new String[] { new StringBuffer().append("texiao").append(i + 7).toString() });
      }
      startDialog(new AnimSet().winScript);
      // The first script step runs immediately instead of waiting for the next frame.
      runScriptStep();
      break;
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
      this.helpPage = 0;
      // eventQueue must hold Hashtables with an Integer "score" and a String "name". It is cleared
      // below, so it must be refilled before this scene is entered again.
      String[] str1 = new String[this.eventQueue.size()];
      String[] str2 = new String[this.eventQueue.size()];
      for (int i = 0; i < str1.length; i++)
      {
        Hashtable hashtable = (Hashtable)this.eventQueue.elementAt(i);
        int j = ((Integer)hashtable.get("score")).intValue();
        // helpPage collects the grand total. For example, scores 2, 3 and 1 give 6.
        this.helpPage += j;
        str1[i] = ((String)hashtable.get("name"));
        str2[i] = new StringBuffer().append(j).append("番").toString();
      }
      this.eventQueue = null;
      this.statusText = (new StringBuffer().append("总计").append(this.helpPage).append("番").toString());
      this.helpLines = str1;
      this.menuLabels = str2;
      str1 = null;
      str2 = null;

      this.dialogPage = 0;
      // Only for challenge mode before round 12, with a pending claim and flags[8] not 1. Any
      // dealt tile whose id appears in CardMatcher.matchedIds is marked in flowerCounts.
      if ((this.gameMode == 1) && (this.roundCount < 12) && (this.claimPending) && (this.flags[8] != 1)) {
        for (int i = 0; i < this.dealtTiles.length; i++)
          for (int j = 0; j < CardMatcher.matchedIds.size(); j++) {
            // matchedIds must hold decimal strings. Anything else throws NumberFormatException.
            int k = Integer.parseInt((String)CardMatcher.matchedIds.elementAt(j));
            if (this.dealtTiles[i] == k) {
              this.flowerCounts[i] = 1;
            }
          }
      }
      break;
    case 100:
      if (this.boardView != null) {
        this.boardView.close();
        this.boardView = null;
      }

      this.menuState = 2;
      // The demo always uses the fixed seats 11, 2 and 3.
      this.seatOrder[0] = 11;
      this.seatOrder[1] = 2;
      this.seatOrder[2] = 3;

      // Sprites load and reset() runs only the first time. slotsReady keeps them across later
      // games.
      if (!this.slotsReady) {
        loadSprites();
        reset();
        this.slotsReady = true;
      }

      startDialog(new AnimSet().demoScript);

      break;
    case 44:
      this.background2 = loadImage("urlImg");
      break;
    case 97:
      this.modeTimer = 0;
      this.background2 = loadImage("helpBack");

      this.modeImg = loadImage("imgMoshi");
      break;
    case 99:
      if (this.boardView != null) {
        this.boardView.close();
        this.boardView = null;
      }
      this.menuState = 1;
      this.boardView = new Player("/midi/playing.mid", -1, 0);
      if (this.soundOn) {
        this.boardView.play();
      }
      this.background2 = loadImage("helpBack");
      this.arrowImage = loadImage("freeStr");

      this.dialogStep = 0;
      this.freeCounter = 0;
      this.showButtons = true;

      break;
    case 60:
      // Full-screen translucent black overlay
      this.frameBuffer = new int[1600 * 3 * 16];
      for (int i = 0; i < this.frameBuffer.length; i++) {
        // 1342177280 is 0x50000000: black with alpha 0x50.
        this.frameBuffer[i] = 1342177280;
      }
      this.dialogStep = 1;
      this.pixelX = 0;
      this.colOffset = 0;
      break;
    case 61:
      this.colOffset = 0;
      break;
    case 57:
      this.background2 = loadImage("helpBack");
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
    case 71:
      this.background2 = loadImage("helpBack");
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
    case 63:
      this.cursorImage = loadImage("point");
      this.frameBuffer = new int[1600 * 3 * 16];
      for (int i = 0; i < this.frameBuffer.length; i++) {
        this.frameBuffer[i] = 1342177280;
      }
      this.columnCount = 1;
      // Unlike scene 60, this one starts at step 2.
      this.dialogStep = 2;
      this.pixelX = 0;
      this.colOffset = 0;
      break;
    case 62:
      this.frameBuffer = new int[1600 * 3 * 16];
      for (int i = 0; i < this.frameBuffer.length; i++) {
        this.frameBuffer[i] = 1342177280;
      }
      this.cursorImage = loadImage("point");
      this.columnCount = 1;
      break;
    case 55:
      this.animFrame = 0;
      this.frameImages = new Image[6];
      for (int i = 0; i < this.frameImages.length; i++) {
        this.frameImages[i] = loadImage(new StringBuffer().append("yidong").append(i).toString());
      }
      break;
    case 31:
      this.menuState = 1;
      if (this.boardView != null) {
        this.boardView.close();
        this.boardView = null;
      }
      this.boardView = new Player("/midi/menu.mid", -1, 0);
      this.background2 = loadImage("musicImg0");
      this.menuSprites = new Sprite[2];
      this.menuSprites[0] = loadAction("logo", new String[] { "logo" });
      this.menuSprites[1] = loadAction("start_12jc", new String[] { "start_12jc" });
      // The second load of the same image replaces the one two lines up.
      this.background2 = loadImage("musicImg0");
      this.backgroundImage = loadImage("menuMain");
      this.buttonImages = new Image[2];
      this.buttonImages[0] = loadImage("menuBack");
      this.buttonImages[1] = loadImage("menuPoint");
      this.dialogStep = 0;
      this.animFrame = 0;
      readRecordStore();
      break;
    case 32:
      this.background2 = loadImage("musicImg0");
      this.arrowImage = loadImage("restart");

      this.menuIndex = 0;
      this.dialogStep = 0;
      this.showButtons = true;
      break;
    case 56:
      this.animating = true;
      this.board = loadAction("logo", new String[] { "logo" });
      this.gameImages = new Image[2];
      for (int i = 0; i < this.gameImages.length; i++) {
        this.gameImages[i] = loadImage(new StringBuffer().append("load").append(i + 1).toString());
      }
      this.animFrame = 0;

      break;
    case 80:
      releaseImages();
      this.roleImages = new Image[11];
      for (int i = 0; i < this.roleImages.length; i++) {
        this.roleImages[i] = loadImage(new StringBuffer().append("csRole").append(i).toString());
      }
      this.moldImages = new Image[2];
      for (int i = 0; i < this.moldImages.length; i++) {
        this.moldImages[i] = loadImage(new StringBuffer().append("mold").append(i).toString());
      }
      this.dialogFrames = new Image[1];
      this.dialogFrames[0] = loadImage("chooseQD");
      this.background2 = loadImage("helpBack");

      this.arrowLRImg = loadImage("arrowLR");
      this.lastDiscard = 0;
      this.cursor = 0;

      this.midlet.numGames = 0;
      this.midlet.numDeals = 0;
      // Math.abs can return Integer.MIN_VALUE, but that value is divisible by 4, so the dealer is
      // always in 1..4.
      this.midlet.dealer = (Math.abs(random.nextInt()) % 4 + 1);

      for (int i = 0; i < 4; i++) {
        // Each of the four seats starts free mode with 5000.
        this.midlet.freeScores[i] = 5000;
      }
      // The role preview starts on the first role, matching cursor = 0.
      this.roleSprite = loadAction(CardData.actionNames[this.cursor], CardData.actionFrames[this.cursor]);
      for (int i = 0; i < this.selectedFlags.length; i++) {
        this.selectedFlags[i] = 0;
      }
      for (int i = 0; i < 3; i++)
        this.dealtTiles[i] = (this.flowerCounts[i] = 0);
      this.dialogStep = 0;
      this.dirty = false;

      this.showButtons = true;
      break;
    case 81:
      this.checkImage = loadImage("passImg");
      this.dialogFrames = new Image[2];
      this.dialogFrames[0] = loadImage("winItem");
      this.dialogFrames[1] = loadImage("csRole10");
      break;
    case 79:
      this.dialogFrames = new Image[3];
      this.dialogFrames[0] = loadImage("paiEnd");
      this.dialogFrames[1] = loadImage("rolename");
      this.dialogFrames[2] = loadImage("mathLose");
      break;
    case 64:
      this.cursorImage = loadImage("point");
      this.columnCount = 1;
      break;
    case 11:
      if (!this.slotsReady) {
        loadSprites();
        reset();
        this.slotsReady = true;
      }

      for (int i = 0; i < 3; i++) {
        this.choiceCounts[i] = 0;
      }break;
    case 8:
      if (this.boardView != null) {
        this.boardView.close();
        this.boardView = null;
      }
      this.menuState = 2;
      if (this.gameMode == 0) {
        // A new deal is set up only when dealStep is 0. Otherwise the running deal and dealer are
        // kept.
        if (this.dealStep == 0) {
          this.midlet.numDeals = 0;
          this.midlet.dealer = (Math.abs(random.nextInt()) % 4 + 1);

          arrangeHand();
        }
      }
      else if (this.gameMode == 1) {
        for (int i = 0; i < 3; i++) {
          // In challenge mode the seats are taken from the tiles dealt for this match.
          this.seatOrder[i] = this.dealtTiles[i];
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
   * Order matters. The old scene is released and collected before the new one loads, which keeps
   * peak memory to one scene. After a quit request the old scene is not released.
   */
  void changeState(byte paramByte)
  {
    if (!this.quitRequested) {
      leaveScene(this.nextState);

      System.gc();
    }
    enterScene(paramByte);

    this.nextState = paramByte;
  }

  /**
   * Drops only the references that enterScene loaded for that scene. Scene ids not listed here
   * release nothing.
   */
  void leaveScene(byte paramByte)
  {
    switch (paramByte) {
    case 0:
      this.buttonSprite = null;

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
      this.background2 = null;
      this.backgroundImage = null;
      this.buttonImages = null;
      break;
    case 2:
      this.dialogFrames = null;

      this.currentLine = null;
      this.selectorImages = null;

      this.mapPosA = ((int[][])null);
      this.dealMatrix = ((int[][])null);
      this.background = null;
      this.background2 = null;
      this.birdSprites = null;
      this.gameImages2 = null;
      break;
    case 12:
      this.fontImages = null;

      this.background2 = null;

      break;
    case 4:
      this.dealSprite = null;
      break;
    case 6:
      this.background2 = null;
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
      this.background2 = null;
      this.aboutImg = null;

      break;
    case 14:
      this.background2 = null;
      this.bgImage = null;
      break;
    case 19:
      this.frameImages2 = null;
      break;
    case 29:
      this.background2 = null;
      this.animations = null;
      break;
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
      this.background2 = null;
      break;
    case 97:
      this.background2 = null;
      this.modeImg = null;
      break;
    case 99:
      this.background2 = null;
      this.arrowImage = null;
      break;
    case 55:
      this.frameImages = null;
      break;
    case 57:
      this.iconImages = null;
      this.background2 = null;
      this.arrowIcon = null;
      break;
    case 71:
      this.background2 = null;
      this.iconImages = null;
      this.arrowIcon = null;
      break;
    case 32:
      this.background2 = null;
      this.arrowImage = null;

      break;
    case 80:
      this.roleImages = null;
      this.moldImages = null;
      this.background2 = null;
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
   * Loads /img/<name>.png. On failure it logs the error and returns null, and callers store that
   * null as is.
   */
  public static Image loadImage(String name)
  {
    Image localImage = null;
    try {
      localImage = Image.createImage(new StringBuffer().append("/img/").append(name).append(".png").toString());
    } catch (Exception localException2) {
      localException2.printStackTrace();
      System.out.println(new StringBuffer().append("loadImage error name =  ").append(name).append("  /n").append(localException2.toString()).toString());
    }

    return localImage;
  }

  /**
   * Loads /action/<name>.a with the given frame names.
   */
  Sprite loadAction(String paramString, String[] paramArrayOfString)
  {
    return Sprite.load(new StringBuffer().append("/action/").append(paramString).append(".a").toString(), paramArrayOfString);
  }

  /**
   * The frame loop runs forever. Any exception is logged with the current scene, and the loop
   * carries on with the next frame.
   */
  public void run()
  {
    long l1 = 100L;
    while (true) {
      try {
        this.frameStart = System.currentTimeMillis();
        // animFrame stays frozen while in scene 5.
        if (this.nextState != 5) {
          this.animFrame += 1;
        }
        if (this.soundOn) {
          if ((this.boardView != null) && (this.menuState != 0))
          {
            // Music is restarted while its state is not 400, except in scene 5.
            if ((this.nextState != 5) && (this.boardView.player.getState() != 400))
            {
              this.boardView.play();
            }
            // menuState 2 is a one-shot request. After one attempt it drops to 0 and the player is
            // no longer polled.
            if (this.menuState == 2)
              this.menuState = 0;
          }
        }
        if (this.chatVisible) {
          this.pendingTimer = 0;
          this.dealerCount = 0;
          // A pending chat entry is delivered once as a key press, with both timers cleared first.
          dispatchKey(this.chatTotal);
          this.chatVisible = false;
        }
        updateState();
        repaintScreen();
        // Keep a steady frame period
        this.frameStart = (System.currentTimeMillis() - this.frameStart);
        // The target is 100 ms per frame. Frames that overrun do not sleep at all.
        if (this.frameStart < l1)
          Thread.sleep(l1 - this.frameStart);
      } catch (Exception localException) {
        System.out.println("run Exception");
        System.out.println(new StringBuffer().append("当前状态：").append(this.nextState).toString());
        localException.printStackTrace();
      }
    }
  }

  void repaintScreen()
  {
    // serviceRepaints() blocks until paint has run, so the next update never overlaps drawing.
    repaint();
    serviceRepaints();
  }

  private void resetKeys()
  {
    // Clears every flag except the last, which starts true and is never reset here.
    for (int i = 0; i < this.actionFlags.length - 1; i++)
      this.actionFlags[i] = false;
    this.handSize = 0;
  }
}
