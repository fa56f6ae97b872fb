package unnamed;

import com.mobai.client.MahjongMidlet;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MahjongCanvas extends Canvas implements Runnable, Renderable {
   static Random random = new Random();
   byte state = 0;
   byte nextState1 = 0;
   byte seatIndex = 0;
   final byte CMD_DEAL = 55;
   final byte CMD_DISCARD = 56;
   final byte CMD_WIN = 100;
   final byte CMD_HU = 79;
   final byte CMD_RESULT = 73;
   final byte ACTION_DISCARD = 31;
   final byte ACTION_CHOW = 32;
   final byte SCORE_HALF = 13;
   final byte ACTION_PONG = 14;
   final byte ACTION_KONG = 15;
   final byte ACTION_HU = 22;
   final byte ACTION_PASS = 17;
   public final Font smallFont = Font.getFont(0, 0, 8);
   private final Font defaultFont = smallFont;
   int fontHeight = defaultFont.getHeight();
   int[][] seatPositions;
   Sprite jianAnimation;
   public Player boardView;
   int menuState = 0;
   boolean soundOn;
   int gameMode = 0;
   String prompt = "\u6760\u724c\u8bf7\u63093";
   Image background2;
   Image[] buttonImages2;
   byte sceneState;
   public boolean canDiscard;
   private int animFrame;
   int pendingTimer = 0;
   byte nextState2 = 0;
   byte keyPressed;
   byte dealerSeat;
   byte lastAction;
   private MahjongMidlet midlet;
   private CardHistory table;
   private int handSize;
   private Tile selectedTile;
   private boolean hasHu;
   /**
    * One slot per seat; null means no claimed tile is shown.
    */
   Tile[] claimedTiles = new Tile[4];
   int candidateIndex;
   public int discardCount;
   private int cursorIndex;
   private int cursorStep;
   private int gungCount;
   private Tile[][] eatGroups;
   private int eatCursor;
   private Vector gungTiles;
   private boolean canGung;
   Image[] cardFrames;
   Image[] rightCroupierImages;
   Image[] backCroupierImages;
   int[] seatOrder = new int[3];
   Sprite[] effectAnimations;
   int[] choiceCounts = new int[3];
   String lastActionText;
   int lastSeat;
   Sprite effect;
   int dealCount = 0;
   Sprite[] effectSprites;
   int effectTimer = 0;
   boolean effectActive = false;
   Image[] tileFaceImages;
   Image[] actionImages;
   Image cardDownImage;
   Image cardFaceStrip;
   Image[] menuImages;
   Image freeScoreDigits;
   Image frameImage;
   Image[] arrowButtons;
   Image[] cornerImagesRight;
   Image backImage;
   int[][] handLayout = new int[4][2];
   int[][] handAnchors = new int[4][2];
   int[][] dealerAnchors = new int[4][2];
   int animFrame3 = 0;
   boolean rollingFirst = false;
   boolean chatShowing = false;
   String chatText = null;
   int chatX2 = 0;
   int rollTick = 0;
   int pageOffset = 0;
   byte confirmState = 0;
   String[] messageLines = new String[2];
   public boolean showButtons = true;
   String[] exitLabels = {"\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053", "wap.gamechannel.example"};
   String[] exitLines = {"\u60a8\u786e\u5b9a\u8981\u8bbf\u95ee\u6e38\u620f\u9891\u9053",
         "\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f"};
   int[] handOrigin = new int[2];
   int cursorX;
   int cursorY;
   int[][] handPositions = {{0, 265}, {6, 245}, {24, 229}, {40, 215}, {54, 203}};
   int[][] meldPositions = {{223, 261}, {206, 242}, {192, 226}, {180, 212}, {170, 201}};
   int chatIndex = 0;
   boolean gameOver2 = false;
   Tile chatBox;
   boolean chatOpen = false;

   private void drawExitDialog(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.drawImage(background2, (240 - background2.getWidth()) / 2, (320 - background2.getHeight()) / 2, 0);
      graphics.setColor(16777215);
      Object unused = null;
      String[] labels;
      if(keyPressed == 111) {
         labels = this.exitLabels;
      }
      else {
         labels = exitLines;
      }

      int lineHeight = fontHeight + 4;
      // Centres the block vertically. With fontHeight 12, two lines start at y 144.
      int y = (320 - lineHeight * labels.length) / 2;

      for(int index = 0; index < labels.length; ++index) {
         drawCenteredText(graphics, labels[index], y);
         y += lineHeight;
      }

      ImageUtil.drawText(graphics, "确认", 2, 320 - fontHeight - 2, 16777215, 0);
      if(keyPressed == 111) {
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
         // Restores the state saved in lastAction. Music resumes only with sound on, a player
         // present and menuState 1.
         nextState2 = lastAction;
         if(soundOn && boardView != null && menuState == 1) {
            boardView.resume();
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

   /**
    * Needs cardFrames, backCroupierImages, frameImage and backImage loaded before it runs.
    */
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
      // Copies the value set above, so it must stay after that assignment.
      handAnchors[3][1] = handAnchors[1][1];
      handLayout[0][0] = handOrigin[0] - 180 - 7;
      handLayout[1][0] = 54;
      // Right slot of a 14-tile row centred in 240 px. With 12 px backs: (240 + 168) / 2 - 12 =
      // 192.
      handLayout[2][0] = (240 + backCroupierImages[0].getWidth() * 14) / 2 - backCroupierImages[0].getWidth();
      handLayout[3][0] = 170;
      handLayout[0][1] = handOrigin[1];
      handLayout[1][1] = 205;
      handLayout[2][1] = 190;
      handLayout[3][1] = 204;
      dealerAnchors[0][0] = (240 + this.frameImage.getWidth()) / 2;
      dealerAnchors[0][1] = 320 - this.backImage.getHeight();
      // Seats 1 to 3 centre the marker in thirds of the width, at x 40, 120 and 200.
      dealerAnchors[1][0] = (80 - this.backImage.getWidth()) / 2;
      dealerAnchors[1][1] = this.frameImage.getHeight();
      dealerAnchors[2][0] = (240 - this.backImage.getWidth()) / 2;
      dealerAnchors[2][1] = this.frameImage.getHeight();
      dealerAnchors[3][0] = (400 - this.backImage.getWidth()) / 2;
      dealerAnchors[3][1] = this.frameImage.getHeight();
      cursorX = 62;
      cursorY = 239;
      // Restarts the seat speech sequence in drawPlayerInfo.
      gungCount = 0;
   }

   private void handleKey(int key) {
      if(!gameOver2) {
         // handSize selects the input mode: 0 is normal play, 1 the claim menu, 2 the chow choice,
         // 3 the kong choice. Each action accepts both a small key code and a keypad character
         // code.
         switch(handSize) {
         case 0:
            if(GameServer.mode == 1 && key == 6) {
               resetTyping();
               sceneState = 0;
               changeState((byte)19);
               return;
            }

            // With a kong offer pending, key 51 opens the claim menu with the cursor on entry 1
            // and withdraws the offer.
            if(canGung && key == 51) {
               canGung = false;
               chatOpen = true;
               chatBox = null;
               handSize = 1;
               cursorIndex = 1;
               return;
            }

            if(key == 7) {
               // In mode 2, key 7 is refused until two rounds are played. The message shows
               // instead, and nextState2 moves to CMD_RESULT.
               if(gameMode == 2 && midlet.server.roundCount < 2) {
                  showButtons = false;
                  messageLines[0] = "请先打一轮";
                  dealerSeat = 100;
                  repaintScreen();
                  nextState2 = CMD_RESULT;
                  return;
               }
               keyPressed = 11;
               changeState((byte)6);
               return;
            }

            if(key == 35) {
               changeState((byte)57);
               return;
            }

            if(key == 42 && gameMode == 1) {
               confirmState = 0;
               changeState((byte)81);
               return;
            }

            // Tile selection only runs when hasHu is set and the hand holds a drawn tile.
            if(hasHu && table.hand != null && table.hand.size() % 3 == 2) {
               TileList handList = table.hand;
               handList.size();
               handList.indexOf(selectedTile);
               switch(key) {
               case 1:
               case 2:
               case 50:
               case 56:
                  changeState((byte)17);
                  return;
               case 3:
               case 52:
                  moveSelection(-1);
                  return;
               case 4:
               case 54:
                  moveSelection(1);
                  return;
               case 5:
               case 53:
                  // The discard goes through only while canDiscard is false. Clearing hasHu first
                  // keeps a second press from reaching this block.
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
            case 53:
               resetKeys();
               // The cursor is zeroed before the call, so the claim runs with the saved choice and
               // the next menu starts fresh.
               int index = cursorIndex;
               cursorIndex = 0;
               handleClaimAction(index);
               return;
            case 3:
            case 52:
               advanceSeat(-1);
               return;
            case 4:
            case 54:
               advanceSeat(1);
               return;
            case 7:
               resetKeys();
               // Key 7 always sends choice 4, whatever the cursor shows.
               handleClaimAction(4);
               return;
            default:
               return;
            }
         case 2:
            switch(key) {
            case 1:
            case 56:
               moveEatCursor(-1);
               return;
            case 2:
            case 50:
               moveEatCursor(1);
               return;
            case 5:
            case 53:
               effectTimer = 0;
               effect = effectSprites[0];
               effectActive = true;
               handSize = 0;
               eatCursor = 0;
               midlet.tableDoEat(claimedTiles[candidateIndex], eatGroups[cursorIndex]);
               // A cleared slot stops drawGameTable from showing the claimed tile.
               claimedTiles[candidateIndex] = null;
               cursorIndex = 0;
            default:
               return;
            }
         case 3:
            switch(key) {
            case 3:
            case 52:
               moveCursorInHand(-1);
               return;
            case 4:
            case 54:
               moveCursorInHand(1);
               return;
            case 5:
            case 53:
               handSize = 0;
               gungTiles.removeAllElements();
               // tableDoGung takes a 1-based tile index.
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
         // The digit image holds ten equal-width glyphs for 0 to 9 in order; x is the right edge
         // of the number and y its vertical centre. For example, 305 with 8-pixel glyphs and x =
         // 140 starts at 116 and draws at 116, 124 and 132. The value must not be negative, since
         // Integer.parseInt rejects a lone "-".
         ImageUtil.drawRegion(graphics, digits, Integer.parseInt(String.valueOf(text.charAt(i))) * digitWidth, 0, digitWidth, height, 0, startX + i * digitWidth, y - height / 2);
      }

   }

   private void drawGameTable(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      graphics.drawImage(menuImages[0], 0, 0, 0);
      int[] frames = new int[3];

      for(int i = 0; i < 3; ++i) {
         // Seat 0 uses animation sets from 6 upward, the other seats from 0. The mod keeps the
         // frame inside the chosen set however far animFrame3 has run.
         frames[i] = animFrame3 % effectAnimations[i].animations[(i == 0?6:0) + choiceCounts[i]].frameCount;
      }

      if(rollingFirst) {
         // While rolling, the seat at pageOffset takes its frame from rollTick instead of the
         // shared counter.
         frames[pageOffset] = rollTick % effectAnimations[pageOffset].animations[(pageOffset == 0?6:0) + choiceCounts[pageOffset]].frameCount;
      }

      for(int i = 0; i < 3; ++i) {
         effectAnimations[i].drawFrame(graphics, effectAnimations[i].animations[(i == 0?6:0) + choiceCounts[i]].frames[frames[i]], seatPositions[i][0], seatPositions[i][1]);
      }

      graphics.drawImage(this.menuImages[1], 0, 320 - this.menuImages[1].getHeight(), 0);
      graphics.drawImage(this.frameImage, 0, 0, 0);
      graphics.drawImage(this.frameImage, (240 - this.frameImage.getWidth()) / 2, 0, 0);
      graphics.drawImage(this.frameImage, 240 - this.frameImage.getWidth(), 0, 0);
      graphics.drawImage(this.frameImage, (240 - this.frameImage.getWidth()) / 2, 320 - this.frameImage.getHeight(), 0);
      if(gameMode == 1) {
         // Score order matches dealerAnchors: 0 bottom, 1 left, 2 centre, 3 right.
         drawNumber(graphics, midlet.freeScores[0], 140, 320 - frameImage.getHeight() / 2, freeScoreDigits);
         drawNumber(graphics, midlet.freeScores[1], frameImage.getWidth() / 2 + 20, frameImage.getHeight() / 2, freeScoreDigits);
         drawNumber(graphics, midlet.freeScores[2], 140, frameImage.getHeight() / 2, freeScoreDigits);
         drawNumber(graphics, midlet.freeScores[3], 240 - frameImage.getWidth() / 2 + 20, frameImage.getHeight() / 2, freeScoreDigits);
      }
      else {
         drawNumber(graphics, midlet.totalScores[seatIndex][0], 140, 320 - frameImage.getHeight() / 2, freeScoreDigits);
         drawNumber(graphics, midlet.totalScores[seatIndex][1], frameImage.getWidth() / 2 + 20, frameImage.getHeight() / 2, freeScoreDigits);
         drawNumber(graphics, midlet.totalScores[seatIndex][2], 140, frameImage.getHeight() / 2, freeScoreDigits);
         drawNumber(graphics, midlet.totalScores[seatIndex][3], 240 - frameImage.getWidth() / 2 + 20, frameImage.getHeight() / 2, freeScoreDigits);
      }

      // midlet.dealer is 1-based, so it must be 1 to 4 to index dealerAnchors.
      graphics.drawImage(backImage, dealerAnchors[midlet.dealer - 1][0], dealerAnchors[midlet.dealer - 1][1], 0);

      int y;
      int x;
      int[] pixels;
      int size;
      TileList[] allHands;
      int i;
      int emptyCount;
      int startX2;
      if(chatShowing && !gameOver2)  {
         i = 240;
         y = fontHeight + 4;
         x = 40;
         pixels = new int[i * y];

         for(startX2 = 0; startX2 < pixels.length; ++startX2) {
            // 0x55000000 in ARGB is black at alpha 85 of 255, so drawRGB with processAlpha shades
            // the strip behind the chat text.
            pixels[startX2] = 1426063360;
         }

         graphics.drawRGB(pixels, 0, i, 0, x, i, y, true);
         graphics.setColor(16777215);
         graphics.drawString(chatText, chatX2, x + 2, 0);
         graphics.setColor(0);
      }

      allHands = midlet.tableGetCards();
      int groupHeight = 0;

      for(int group = 1; group < 4; ++group) {
         int[] pos = handLayout[group];
         startX2 = pos[0];
         size = pos[1];
         emptyCount = table.melds[group].size();

         // emptyCount is this seat's meld count. Seats 1 and 3 advance half a tile per meld; seat
         // 2 draws three backs per meld.
         for(int index = 0; index < emptyCount; ++index) {
            switch(group) {
               case 1:
                  graphics.drawImage(cardFrames[5], startX2 - 20, size, 0);
                  startX2 += this.cardFrames[5].getWidth() / 2;
                  break;
               case 2:
                  for(int i1 = 0; i1 < 3; ++i1) {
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
               // The position tables hold five slots, so a seat shows 5 minus its meld count
               // hidden tiles, and none at five or more melds.
               for(int index = 0; index < 5 - emptyCount; ++index) {
                  graphics.drawImage(cardFrames[4 - index], handPositions[index][0], handPositions[index][1] - groupHeight, 0);
               }
               break;
            case 2:
               x = (240 - backCroupierImages[0].getWidth() * 14) / 2;

               for(int index = allHands[2].size() - 1; index >= 0; --index) {
                  // Seat 2's backs start at the left edge of a centred 14-tile row.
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
            // cardFaceStrip holds 34 tile faces side by side, so type must be 0 to 33.
            ImageUtil.drawRegion(graphics, cardFaceStrip, claimedTiles[index].type * cardFaceStrip.getWidth() / 34, 0, cardFaceStrip.getWidth() / 34, cardFaceStrip.getHeight(), 0, handAnchors[index][0] + 2, handAnchors[index][1] + 2);
         }
      }

      x = table.hand.size();
      // A size of 2 mod 3 means the hand holds a drawn tile. That tile is drawn 22 px right of
      // handOrigin, apart from the rest, and is left out of count. With 14 tiles the drawn one
      // sits at x 217 and the other 13 run from 195 down to 15.
      if(x % 3 == 2) {
         Tile last = (Tile)table.hand.lastElement();
         // The drawn tile uses a plain face image in states 60, 61 and 63. The rest of the hand
         // does so only in 60 and 61.
         if(nextState2 != 60 && nextState2 != 61 && nextState2 != 63) {
            drawCardFace(graphics, last, handOrigin[0] + 15 + 7, handOrigin[1], false, true, 5);
         }
         else {
            graphics.drawImage(tileFaceImages[last.type], handOrigin[0] + 15 + 7, handOrigin[1], 0);
         }
      }

      int count = x % 3 != 2?x:x - 1;
      int x1 = handOrigin[0];
      int y1 = handOrigin[1];

      Tile tile;
      for(i = count - 1; i >= 0; --i) {
         tile = (Tile)table.hand.elementAt(i);
         if(tile != null) {
            if(nextState2 != 60 && nextState2 != 61) {
               drawCardFace(graphics, tile, x1, y1, false, true, 5);
            }
            else {
               graphics.drawImage(tileFaceImages[tile.type], x1, y1, 0);
            }
         }

         x1 -= 15;
      }

      x1 = handLayout[0][0];
      y1 = handLayout[0][1];

      for(int index = 0; index < table.melds[0].size(); ++index) {
         Vector vector = (Vector)table.melds[0].elementAt(index);
         tile = null;
         int j = 0;

         // Every meld draws exactly three tiles, 15 px apart, so each meld vector needs at least
         // three elements. A meld whose size is 1 mod 3 (four tiles) draws its second tile again 2
         // px higher, showing the fourth tile stacked.
         do {
            tile = (Tile)vector.elementAt(j);
            drawCardFace(graphics, tile, x1, y1, true, false, 5);
            if(vector.size() % 3 == 1 && j == 1) {
               drawCardFace(graphics, tile, x1 + 0, y1 - 2, true, false, 5);
            }

            x1 += 15;
         } while(++j < 3);
      }

      graphics.setClip(0, 0, 240, 320);
      if(canGung && !gameOver2) {
         x = (240 - defaultFont.stringWidth(prompt)) / 2;
         y = handLayout[2][1] + 35;
         ImageUtil.drawText(graphics, prompt, x, y, 16776960, 0);
      }
      int curX = cursorX;
      int curY = cursorY;
      if(!gameOver2) {
         switch(handSize) {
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

            // The arrow sits over tile cursorIndex, matching the 15 px spacing of the kong
            // choices.
            jianAnimation.drawFrame(graphics, jianAnimation.animations[0].frames[animFrame % jianAnimation.animations[0].frameCount], cursorX + 5 + 15 * cursorIndex, curY - 10);
            break;
         }
      }

      graphics.setClip(0, 0, 240, 320);
      if(gameOver2) {
         effectSprites[3].drawFrame(graphics, effectSprites[3].animations[0].frames[chatIndex], 120, 230);
         // The finish animation advances one frame on every even animFrame and stops at its last
         // frame. After that, effectSprites[4] loops over it. The advance happens inside painting,
         // so its speed follows the repaint rate.
         if(chatIndex < effectSprites[3].animations[0].frameCount - 1) {
            if(animFrame % 2 == 0) {
               ++chatIndex;
            }
         }

         if(chatIndex == effectSprites[3].animations[0].frameCount - 1) {
            effectSprites[4].drawFrame(graphics, effectSprites[4].animations[0].frames[animFrame % effectSprites[4].animations[0].frameCount], 120, 230);
         }
      }

      if(effectActive) {
         // Once dealCount passes the animation length, the last frame is held.
         effect.drawFrame(graphics, effect.animations[0].frames[dealCount >= effect.animations[0].frameCount?effect.animations[0].frameCount - 1:dealCount], 110, 230);
      }

      if(cursorStep > 0) {
         drawPlayerInfo(graphics, cursorStep);
      }

      // The claim menu shows one bottom-right button; states 81 and CMD_HU hide the arrow buttons.
      if(handSize == 1){
         drawImageBottomRight(graphics, buttonImages2[5]);
      }
      else if(nextState2 != 81 && nextState2 != CMD_HU) {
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
            // discardCount is 1-based: the matching seat gets speech 2 and animation set 4, the
            // others speech 0 and set 3.
            lines[index] = CardData.speeches[seatOrder[index]][discardCount == index + 1?2:0];
         }

         for(int index = 0; index < 3; ++index) {
            choiceCounts[index] = discardCount - 1 == index?4:3;
         }
         break;
      case 2:
         for(int index = 0; index < 3; ++index) {
            if(discardCount - 1 == index) {
               // A null line makes that seat's 15-step slot be skipped at once.
               lines[index] = null;
            }
            else {
               lines[index] = CardData.speeches[seatOrder[index]][1];
            }
         }

         for(int index = 0; index < 3; ++index) {
            choiceCounts[index] = discardCount - 1 == index?2:1;
         }
         break;
      case 4:
         for(int index = 0; index < 3; ++index) {
            lines[index] = CardData.speeches[seatOrder[index]][3];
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
               drawMessageBox(graphics, characterNames[seatOrder[0]] + "：" + lines[0], 1, null);
            }
            else {
               gungCount += 15;
            }
         }
         else if(gungCount < 30) {
            if(lines[1] != null && !lines[1].equals("")) {
               drawMessageBox(graphics, characterNames[seatOrder[1]] + "：" + lines[1], 2, null);
            }
            else {
               gungCount += 15;
            }
         }
         else if(gungCount < 45) {
            if(lines[2] != null && !lines[2].equals("")) {
               drawMessageBox(graphics, characterNames[seatOrder[2]] + "：" + lines[2], 3, null);
            }
            else {
               gungCount += 15;
            }
         }
      }

      if(mode >= 5) {
         // Mode 5 and above shows the last action text of lastSeat; lastSeat is 0-based, the box
         // position 1-based.
         drawMessageBox(graphics, characterNames[seatOrder[lastSeat]] + "：" + lastActionText, lastSeat + 1, null);
      }

   }
}
