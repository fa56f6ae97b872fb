package unnamed;

import com.mobai.client.MahjongMidlet;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the character picker, the two-entry story menu and the end-of-round screens.
 * dialogStep selects which overlay or sub-step is active, and each key handler switches on it
 * first. Layout assumes a fixed 240x320 screen.
 */
public class MahjongCanvas extends Canvas implements Runnable, Renderable {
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
   final byte CMD_PASS = 99;
   final byte CMD_CONFIRM = 61;
   final byte ACTION_PASS = 17;
   public final Font smallFont = Font.getFont(0, 0, 8);
   int fontHeight = textFont.getHeight();
   int dialogStep = 1;
   int[][] characterStats = {{5, 4, 4}, {4, 4, 3}, {4, 3, 4}, {5, 3, 4}, {3, 5, 4}, {3, 4, 3}, {5, 4, 4}, {4, 4, 3}, {3, 5, 3},
           {3, 4, 3}, {3, 5, 4}, {4, 3, 3}};
   Image arrowImage;
   Sprite roleSprite;
   Image[] images;
   Image[] handImages;
   Image checkImage;
   boolean dirty = false;
   byte[] freeModeActive = new byte[12];
   byte unlocked = 0;
   byte[] dealtTiles = new byte[3];
   byte[] handTiles = new byte[3];
   int gameMode = 0;
   Image arrowLRImg;
   Image background2;
   Image[] buttonImages2;
   int[] panelColors;
   byte nextState = 0;
   byte drawIndex = 0;
   byte messageCode;
   private MahjongMidlet midlet;
   int[] extraScores;
   int tileCount = 0;
   int dealStep = 0;
   Image[] dialogFrames;
   byte lastDiscard = 0;
   byte cursor = 0;
   byte[] selectedFlags = new byte[12];
   int menuIndex = 0;
   byte confirmState = 0;
   int choiceTotal = 0;
   byte[] choiceAnswers;
   int scoreDelta = 0;
   boolean choiceMode = false;
   String currentLine;
   String[] freeModeMessages;
   String[] messageLines = new String[2];
   public boolean showButtons = true;
   int cursorRow = 0;
   byte[] saveData;

   /**
    * Step 0 browses the 12 characters and collects up to three distinct picks into dealtTiles,
    * with lastDiscard as the pick count. Step 1 confirms the picks and step 2 dismisses a message.
    * 52, 53 and 54 are the MIDP KEY_NUM4, KEY_NUM5 and KEY_NUM6 codes.
    */
   void handleSelectKey(int key) {
      switch(this.dialogStep) {
      case 0:
         switch(key) {
         case 3:
         case 52:
            // Cursor wraps, so moving left from 0 lands on 11.
            --this.cursor;
            if (this.cursor < 0) {
               this.cursor = 11;
            }

            // The portrait sprite is reloaded on every move so it always matches the cursor.
            this.roleSprite = this.loadAction(GameData.spriteNames[this.cursor], GameData.spriteActions[this.cursor]);
            break;
         case 4:
         case 54:
            ++this.cursor;
            if (this.cursor > 11) {
               this.cursor = 0;
            }

            this.roleSprite = this.loadAction(GameData.spriteNames[this.cursor], GameData.spriteActions[this.cursor]);
            break;
         case 5:
         case 6:
         case 53:
            // A zero count means the character is locked, which falls through to the "not
            // unlocked" message below.
            if (this.tileCounts[this.cursor] != 0) {
               if (this.freeModeActive[this.cursor] == 1 && this.unlocked < 12) {
                  this.showButtons = false;
                  this.messageLines[0] = "自由模式未完成";
                  this.messageLines[1] = "请选择其他角色";
                  // Each rejection returns early so nothing is recorded. It hides the buttons and
                  // leaves nextState for the message flow to pick up.
                  this.messageCode = 80;
                  this.repaintScreen();
                  this.nextState = 73;
                  return;
               }

               // selectedFlags blocks picking the same character twice. The count is raised before
               // indexing, so the first pick lands in slot 0 and the third pick moves on to
               // confirmation.
               if (this.selectedFlags[this.cursor] == 0) {
                  ++this.lastDiscard;
                  this.selectedFlags[this.cursor] = 1;
                  this.dealtTiles[this.lastDiscard - 1] = this.cursor;
                  if (this.lastDiscard == 3) {
                     this.dialogStep = 1;
                  }
                  break;
               } else {
                  this.showButtons = false;
                  this.messageLines[0] = "您已选择该人物";
                  this.messageLines[1] = "请继续选择其他人物";
                  this.messageCode = 80;
                  this.repaintScreen();
                  this.nextState = 73;
                  return;
               }
            }

            this.showButtons = false;
            this.messageLines[0] = "您还没有解锁人物";
            this.messageLines[1] = "不能进行自由模式";
            this.messageCode = 80;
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
            int swapSlot;
            // Character 9 is moved into the middle slot if it sits first or last. If it is already
            // in the middle or absent, the order stays as picked.
            if (this.dealtTiles[0] == 9) {
               swapSlot = 0;
               byte swap = this.dealtTiles[0];
               this.dealtTiles[0] = this.dealtTiles[1];
               this.dealtTiles[1] = swap;
            } else if (this.dealtTiles[2] == 9) {
               swapSlot = 0;
               byte swap = this.dealtTiles[2];
               this.dealtTiles[2] = this.dealtTiles[1];
               this.dealtTiles[1] = swap;
            }

            this.drawIndex = 2;
            this.changeState((byte)56);
            return;
         case 7:
            this.dialogStep = 0;

            // The flag is cleared using the stored pick before the slot is zeroed; reversing the
            // two lines would always clear flag 0. lastDiscard ends at 0.
            for(int idx = 0; idx < 3; ++idx) {
               this.lastDiscard = 0;
               this.selectedFlags[this.dealtTiles[idx]] = 0;
               this.dealtTiles[idx] = 0;
            }
         default:
            return;
         }
      case 2:
         switch(key) {
         case 5:
         case 6:
         case 53:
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
      graphics.drawImage(this.background2, 0, 0, 0);
      // screenW equals the screen width, so boxX is 0 and the panel spans the full width.
      int screenW = 240;
      int boxX = (240 - screenW) / 2;
      int boxH = 200;
      int boxY = 85;
      graphics.drawImage(this.images[0], (240 - this.images[0].getWidth()) / 2, 7, 0);
      graphics.drawImage(this.arrowLRImg, 240 - this.arrowLRImg.getWidth() - 2, 7, 0);
      ImageUtil.drawBorderImage(graphics, this.arrowLRImg, 2, 7, 2);
      int width = this.images[1].getWidth();
      int height = this.images[1].getHeight();
      graphics.drawRGB(this.panelColors, 0, 240, boxX + 3, boxY + 3, screenW - 6, boxH - 6, true);
      graphics.drawImage(this.images[2], boxX + screenW - this.images[2].getWidth() - 3, boxY + 3, 0);
      int pixW = 35;
      int pixH = height - 10;
      // Solid single-colour buffer of pixW*pixH pixels for the box behind the stat column.
      int[] pixels = new int[pixW * pixH];

      int p;
      for(p = 0; p < pixels.length; ++p) {
         pixels[p] = -8396611;
      }

      this.drawPixelBox(graphics, pixels, pixW, boxX + width - 2, boxY + 10, pixW, pixH);
      graphics.drawImage(this.images[1], boxX + 3, boxY + 3, 0);
      this.drawPanel(graphics, boxX, boxY, screenW, boxH, -1, -1);
      // Clip keeps the portrait sprite inside its frame, then the full 240x320 clip is restored
      // for the rest.
      graphics.setClip(boxX + 5, 0, boxX + width - 3, boxY + height);
      graphics.clipRect(boxX + 5, 0, boxX + width - 3, boxY + height);
      this.roleSprite.drawFrame(graphics, this.roleSprite.actions[0].frames[0], boxX + 40, boxY + height + 40, 0);
      graphics.setClip(0, 0, 240, 320);
      // images[3] and images[5] are strips of 12 equal columns, and images[8] has 5 rows. The
      // column or row index selects the character or label.
      ImageUtil.drawRegion(graphics, this.images[3], this.images[3].getWidth() / 12 * this.cursor, 0, this.images[3].getWidth() / 12, this.images[3].getHeight(), 0, boxX + width + 7, boxY + 30);

      for(p = 0; p < 3; ++p) {
         ImageUtil.drawRegion(graphics, this.images[8], 0, this.images[8].getHeight() / 5 * p, this.images[8].getWidth(), this.images[8].getHeight() / 5, 0, boxX + screenW - 95, boxY + 10 + 37 * p);
      }

      ImageUtil.drawRegion(graphics, this.images[8], 0, this.images[8].getHeight() / 5 * 3, this.images[8].getWidth(), this.images[8].getHeight() / 5, 0, boxX + 10, boxY + height + 15);
      ImageUtil.drawRegion(graphics, this.images[8], 0, this.images[8].getHeight() / 5 * 4, this.images[8].getWidth(), this.images[8].getHeight() / 5, 0, (240 - this.images[8].getWidth()) / 2, boxY + boxH - 50);
      ImageUtil.drawRegion(graphics, this.images[10], 0, this.images[10].getHeight() / 13 * this.cursor, this.images[10].getWidth(), this.images[10].getHeight() / 13, 0, (240 - this.images[10].getWidth()) / 2, boxY + boxH - 30);
      // Locked characters get images[6]. Unlocked free-mode characters get three icon rows, one
      // icon per point in characterStats (3 to 5 each).
      if (this.tileCounts[this.cursor] == 0) {
         graphics.drawImage(this.images[6], boxX + screenW - this.images[6].getWidth() - 15, boxY + 80, 0);
      } else if (this.freeModeActive[this.cursor] == 1) {
         for(p = 0; p < this.characterStats[this.cursor][0]; ++p) {
            graphics.drawImage(this.handImages[0], boxX + screenW - 87 + this.handImages[0].getWidth() * p, boxY + 10 + this.fontHeight + 2, 0);
         }

         for(p = 0; p < this.characterStats[this.cursor][1]; ++p) {
            graphics.drawImage(this.handImages[1], boxX + screenW - 87 + this.handImages[1].getWidth() * p, boxY + 47 + this.fontHeight + 2, 0);
         }

         for(p = 0; p < this.characterStats[this.cursor][2]; ++p) {
            graphics.drawImage(this.handImages[1], boxX + screenW - 87 + this.handImages[1].getWidth() * p, boxY + 82 + this.fontHeight + 2, 0);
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

      // Only slots already picked get a portrait; the rest show the empty frame.
      for(slot = 0; slot < this.lastDiscard; ++slot) {
         ImageUtil.drawRegion(graphics, this.images[5], this.images[5].getWidth() / 12 * this.dealtTiles[slot], 0, this.images[5].getWidth() / 12, this.images[5].getHeight(), 0, slotX + 5 + this.images[4].getWidth() * slot, boxY - 32);
      }

      int boxHeight;
      int boxTop;
      if (this.dialogStep == 1) {
         boxHeight = 120;
         // Box plus a 45px margin is centred vertically: (320 - 165) / 2 = 77.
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

         // Soft-key buttons are hidden while the confirmation panel of step 1 is up.
         if (this.showButtons) {
            this.drawImageBottomLeft(graphics, this.buttonImages2[4]);
            this.drawImageBottomRight(graphics, this.buttonImages2[7]);
         }
      }

   }

   /**
    * Two-entry menu whose index wraps between 0 and 1. Entry 0 asks for confirmation before wiping
    * records. Entry 1 continues the story unless level2 is past 7, which shows the completed
    * message instead.
    */
   private void handleMenuKey2(int key) {
      switch(this.dialogStep) {
      case 0:
         switch(key) {
         case 1:
         case 56:
            --this.menuIndex;
            if (this.menuIndex < 0) {
               this.menuIndex = 1;
            }
            return;
         case 2:
         case 50:
            ++this.menuIndex;
            if (this.menuIndex > 1) {
               this.menuIndex = 0;
            }
            return;
         case 5:
         case 6:
         case 53:
            if (this.menuIndex == 0) {
               this.dialogStep = 1;
            } else {
               if (this.level2 > 7) {
                  this.dialogStep = 2;
                  return;
               }

               this.drawIndex = 2;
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
            // Fresh start with level2 1 and gameMode 2. A failed save is only logged, and the game
            // still starts.
            this.resetGame();
            this.level2 = 1;
            this.phase = 0;
            this.gameMode = 2;

            try {
               this.packSaveBuffer();
               this.saveRecord2("other", 1, this.saveData);
               this.saveRecordStore();
            } catch (Exception e) {
               System.out.println("replay err");
            }

            this.drawIndex = 2;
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
         case 53:
            this.dialogStep = 0;
            return;
         default:
            return;
         }
      default:
      }
   }

   void paintMainMenu(Graphics graphics) {
      graphics.drawImage(this.background2, 0, 0, 0);
      int top = 115;

      int row;
      for(row = 0; row < 2; ++row) {
         if (row == this.menuIndex) {
            // Highlight is drawn before the label so the label sits on top. Rows are 60px apart.
            this.drawFramedPanel(graphics, 40, top - 10 + 60 * this.menuIndex, 160, 50, 1068414);
         }

         ImageUtil.drawRegion(graphics, this.arrowImage, 0, this.arrowImage.getHeight() / 2 * row, this.arrowImage.getWidth(), this.arrowImage.getHeight() / 2, 0, (240 - this.arrowImage.getWidth()) / 2, top + 60 * row);
      }

      int boxW;
      int boxY;
      if (this.dialogStep == 1) {
         boxW = 220;
         row = 150;
         // row is reused as the box height: (320 - 195) / 2 = 62.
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
         this.drawImageBottomLeft(graphics, this.buttonImages2[4]);
         this.drawImageBottomRight(graphics, this.buttonImages2[7]);
      }

   }

   /**
    * Only keys 5 and 53 act. confirmState 1 picks the story text from dirty and resets itself to 0
    * before leaving. confirmState 2 also starts the server connection after the state change.
    */
   void handleConfirmKey2(int key) {
      switch(key) {
      case 5:
      case 53:
         if (this.confirmState == 0) {
            this.changeState((byte)11);
         } else {
            if (this.confirmState == 1) {
               if (this.dirty) {
                  this.wrapText(GameData.winStory);
               } else {
                  this.wrapText(GameData.loseStory);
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

   void paintResult(Graphics graphics) {
      this.drawGameTable(graphics);
      int boxH = 180;
      int boxY = (320 - boxH) / 2;
      this.drawPanel(graphics, 30, boxY, 180, boxH, -268435457, -1);
      this.drawBadge(graphics, 93, boxY + boxH - 20, this.buttonImages2[4]);
      graphics.drawImage(this.dialogFrames[0], (240 - this.dialogFrames[0].getWidth()) / 2, boxY + 20, 0);

      int row;
      for(row = 0; row < 3; ++row) {
         // Rows of dialogFrames[1] are the picked characters. Row 12 is a fixed fourth line placed
         // one 24px step below them (50 + 3 * 24).
         ImageUtil.drawRegion(graphics, this.dialogFrames[1], 0, this.dialogFrames[1].getHeight() / 13 * this.dealtTiles[row], this.dialogFrames[1].getWidth(), this.dialogFrames[1].getHeight() / 13, 0, (240 - this.dialogFrames[1].getWidth()) / 2, boxY + 50 + row * 24);
      }

      ImageUtil.drawRegion(graphics, this.dialogFrames[1], 0, this.dialogFrames[1].getHeight() / 13 * 12, this.dialogFrames[1].getWidth(), this.dialogFrames[1].getHeight() / 13, 0, (240 - this.dialogFrames[1].getWidth()) / 2, boxY + 50 + 72);

      for(row = 0; row < 3; ++row) {
         // A check mark is drawn only where handTiles holds 1.
         if (this.handTiles[row] == 1) {
            graphics.drawImage(this.checkImage, 110, boxY + 50 + row * 24, 0);
         }
      }

   }

   /**
    * Copies initScores into totalScores (4 columns per row) and clears GameStats. extraScores is
    * rebuilt as the identity list 0..11 with tileCount 12.
    */
   void resetGame() {
      int idx;
      for(idx = 0; idx < this.midlet.initScores.length; ++idx) {
         for(int col = 0; col < 4; ++col) {
            this.midlet.totalScores[idx][col] = this.midlet.initScores[idx][col];
         }
      }

      for(idx = 0; idx < GameStats.counts.length; ++idx) {
         GameStats.counts[idx] = 0;
      }

      this.tileCount = 12;
      this.extraScores = new int[this.tileCount];

      for(idx = 0; idx < 12; ++idx) {
         this.extraScores[idx] = idx;
      }

      this.dealStep = 0;
   }

   void handleGameKey(int key) {
      // Free mode: both keys save the "free" record with prevState 0. Save errors are ignored.
      if (this.gameMode == 1) {
         switch(key) {
         case 6:
            this.changeState((byte)80);
            this.prevState = 0;
            this.packGameState();

            try {
               this.saveRecord2("free", 1, this.saveData);
            } catch (Exception e) {
            }

            return;
         case 7:
            this.changeState((byte)1);
            this.prevState = 0;
            this.packGameState();

            try {
               this.saveRecord2("free", 1, this.saveData);
            } catch (Exception e) {
            }

            return;
         }
      } else if (this.gameMode == 0) {
         // dirty is the same flag that selects winStory. Its first press applies unlocks and
         // advances the level, and the second press shows the result.
         if (this.dirty) {
            if (this.dialogStep < 1) {
               switch(key) {
               case 5:
               case 53:
                  ++this.dialogStep;
                  int best;
                  int bestSeat;
                  int idx;
                  // At level 7 the first two entries of extraScores are unlocked.
                  if (this.level2 == 7) {
                     this.choiceTotal = 0;
                     this.choiceAnswers = new byte[2];

                     for(idx = 0; idx < this.choiceAnswers.length; ++idx) {
                        if (this.tileCounts[this.extraScores[idx]] == 0) {
                           this.tileCounts[this.extraScores[idx]] = 1;
                           ++this.choiceTotal;
                           this.choiceAnswers[this.choiceTotal - 1] = (byte)this.extraScores[idx];
                        }
                     }

                     this.tileCount -= 2;
                     ++this.level2;
                     this.dealStep = 0;
                  } else {
                     // Best score among columns 1..3 of the current seat. Ties keep the lower
                     // column, and column 1 is the default.
                     best = this.midlet.totalScores[this.currentSeat][1];
                     bestSeat = 1;

                     for(idx = 2; idx < 4; ++idx) {
                        if (this.midlet.totalScores[this.currentSeat][idx] > best) {
                           best = this.midlet.totalScores[this.currentSeat][idx];
                           bestSeat = idx;
                        }
                     }

                     // Worked example: tileCount 12 and bestSeat 3 read extraScores[9].
                     this.scoreDelta = this.extraScores[this.tileCount - bestSeat];
                     this.choiceTotal = 0;
                     this.choiceAnswers = new byte[3];

                     // The last three entries are unlocked if not already. choiceTotal counts new
                     // unlocks only, so trailing slots of choiceAnswers may stay unused.
                     for(idx = 0; idx < 3; ++idx) {
                        if (this.tileCounts[this.extraScores[this.tileCount - (idx + 1)]] == 0) {
                           this.tileCounts[this.extraScores[this.tileCount - (idx + 1)]] = 1;
                           ++this.choiceTotal;
                           this.choiceAnswers[this.choiceTotal - 1] = (byte)this.extraScores[this.tileCount - (idx + 1)];
                        }
                     }

                     // Keeps the entry at the best column and drops the other two. Example: with
                     // tileCount 12 and bestSeat 2, index 10 is copied to 9, then tileCount
                     // becomes 10.
                     this.extraScores[this.tileCount - 3] = this.extraScores[this.tileCount - bestSeat];
                     this.tileCount -= 2;
                     ++this.level2;
                     // level keeps the highest level2 reached.
                     if (this.level2 > this.level) {
                        this.level = this.level2;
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
               case 53:
                  this.choiceMode = true;
                  if (this.choiceTotal > 0) {
                     names = new String[this.choiceTotal];

                     for(int j = 0; j < this.choiceTotal; ++j) {
                        // Builds one line per newly unlocked character for paintMessage.
                        names[j] = new StringBuffer().append(this.characterNames[this.choiceAnswers[j]]).append("自由模式已开启").toString();
                     }

                     this.freeModeMessages = names;
                     this.dialogStep = 0;
                  } else {
                     // Past level 7 the code leaves before saving.
                     if (this.level2 > 7) {
                        this.choiceMode = false;
                        this.changeState((byte)29);
                        return;
                     }

                     this.dialogStep = 1;
                     this.wrapText(new StringBuffer().append(this.level2 - 1).append("已解锁").toString());
                  }

                  this.saveRecordStore();
                  this.drawIndex = 2;
                  this.changeState((byte)56);
               default:
                  return;
               }
            }
         } else if (this.dialogStep < 1) {
            switch(key) {
            case 5:
            case 53:
               ++this.dialogStep;
               // On a loss, the first press shows the game-over text. The second press resets,
               // sets level2 to 2, saves and returns to state 1.
               this.wrapText("游戏结束，请重新挑战");
            default:
               return;
            }
         } else {
            switch(key) {
            case 5:
            case 53:
               this.resetGame();
               this.level2 = 2;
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

         // freeModeMessages must be set before free mode reaches this screen; lines are 24px
         // apart.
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
               if (this.level2 > 7) {
                  this.drawCenteredText(graphics, "您获得了麻将大赛冠军", boxY + 25);
               } else {
                  graphics.drawImage(this.dialogFrames[0], textX, boxY + 25, 0);
                  // Here dialogFrames[1] is cut into 14 rows and indexed at scoreDelta + 1, so
                  // scoreDelta 0..11 uses rows 1..12.
                  ImageUtil.drawRegion(graphics, this.dialogFrames[1], 0, this.dialogFrames[1].getHeight() / 14 * (this.scoreDelta + 1), this.dialogFrames[1].getWidth(), this.dialogFrames[1].getHeight() / 14, 0, textX + 36, boxY + 25);
               }
            } else {
               textX = (240 - this.dialogFrames[2].getWidth()) / 2;
               graphics.drawImage(this.dialogFrames[2], textX, boxY + 25, 0);
            }
         }
      }

   }
}
