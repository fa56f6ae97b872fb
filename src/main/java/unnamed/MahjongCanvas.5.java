package unnamed;

import com.mobai.client.MahjongMidlet;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the map screen, the scripted story scenes and the sound option. All layout assumes a
 * fixed 240x320 screen.
 */
public class MahjongCanvas extends Canvas implements Runnable, Renderable {
    static Random random = new Random();
    byte phase = 0;
    byte prevState = 0;
    byte currentSeat = 0;
    byte level = 1;
    byte level2 = 1;
    final byte STATE_INIT = 0;
    final byte CMD_DEAL = 55;
    final byte CMD_WIN = 100;
    final byte CMD_PONG = 80;
    final byte CMD_HU = 79;
    final byte CMD_SELECT = 60;
    final byte CMD_HELP = 64;
    final byte ACTION_DISCARD = 31;
    final byte LEVEL_HARD = 5;
    final byte SCORE_HALF = 13;
    final byte ACTION_HU = 22;
    public final Font smallFont = Font.getFont(0, 0, 8);
    int fontHeight = textFont.getHeight();
    int dialogStep = 1;
    int[][] seatPositions;
    boolean soundOn;
    Image bgImage;
    Image background;
    Sprite actionSprite;
    int[][] mapPosA;
    int[][] dealMatrix;
    Image[] gameImages2;
    Image[] selectorImages;
    Sprite[] birdSprites;
    boolean busy = false;
    int gameMode = 0;
    Image background2;
    Image[] buttonImages2;
    private int animFrame;
    int animFrame2;
    byte nextState = 0;
    byte drawIndex = 0;
    byte keyPressed;
    private MahjongMidlet midlet;
    private int effectAnimsLeft;
    private int animFrame3;
    Sprite[] effectAnimations;
    int[] choiceCounts = new int[3];
    Image[] dialogFrames;
    Image[] menuImages;
    int cursorStep = 0;
    boolean chatShowing = false;
    String chatText = null;
    boolean quitRequested = false;
    int choiceTotal = 0;
    byte[] choiceAnswers;
    boolean choiceMode = false;
    int actorX = 0;
    int actorY = 0;
    int cloudDriftX = 0;
    int cloudDriftY = 0;
    int branchIndex = 0;
    byte sceneType = 0;
    byte filterMode = 0;
    int roundCount = 0;
    int opcode = 0;
    int overlayX = 0;
    String currentLine;
    int recordTotal;
    String[][] recordTable;
    String[] freeModeMessages;
    boolean hasSwapProp = false;
    /**
     * Holds the scene entered by a script command so it can be left later. -1 means none; only
     * positive values are acted on.
     */
    byte pendingEffect = -1;
    /**
     * Index into the current script text of the next character to show. 0 means the next line
     * starts fresh and reloads its portrait.
     */
    int charOffset = 0;
    public boolean waitForInput = true;
    int[] flags2 = new int[4];
    byte[] saveData;
    
    private void handleKey2(final int keyCode) {
        // While the unlock message is up, only the select keys are handled. All other keys are
        // swallowed.
        if (this.choiceMode) {
            switch (keyCode) {
                case 5:
                case 53: {
                    // Past the seventh map slot there is nothing left to unlock, so select closes
                    // the message and goes to state 29.
                    if (this.level2 > 7) {
                        this.choiceMode = false;
                        this.changeState((byte)29);
                        break;
                    }
                    ++this.dialogStep;
                    // The first select shows the unlock message for level2 - 1. The next select
                    // closes it.
                    if (this.dialogStep == 1) {
                        this.wrapText(String.valueOf(String.valueOf(new StringBuffer().append(Integer.toString(this.level2 - 1)).append("已解锁"))));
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
            case 52: {
                // Left moves the seat back and wraps to the last seat, level - 1. It only does
                // this in mode 1.
                if (this.gameMode == 1) {
                    --this.currentSeat;
                    if (this.currentSeat < 0) {
                        this.currentSeat = (byte)(this.level - 1);
                        break;
                    }
                    break;
                }
                break;
            }
            case 4:
            case 54: {
                // Right moves the seat forward and wraps to 0 after level - 1. It only does this
                // in mode 1.
                if (this.gameMode == 1) {
                    ++this.currentSeat;
                    if (this.currentSeat > this.level - 1) {
                        this.currentSeat = 0;
                        break;
                    }
                    break;
                }
                break;
            }
            case 6: {
                // In mode 2, key 6 either leaves the script at a command 10 row or advances it. In
                // other modes it falls through and acts as the select key.
                if (this.gameMode == 2) {
                    if (this.opcode == 10) {
                        this.currentSeat = 0;
                        this.recordTable = (String[][])null;
                        System.gc();
                        this.drawIndex = 100;
                        this.changeState((byte)56);
                    }
                    else {
                        this.runScriptStep();
                    }
                    return;
                }
            }
            case 5:
            case 53: {
                if (this.gameMode == 2) {
                    if (this.opcode != 10) {
                        this.runScriptStep();
                        break;
                    }
                    break;
                }
                else {
                    if (this.gameMode == 0) {
                        // Reaching slot 7 in mode 0 starts the AnimSet script once. Until it ends,
                        // busy sends select presses to the script instead of opening state 56.
                        if (this.level2 == 7 && !this.busy) {
                            this.busy = true;
                            this.startScript(new AnimSet().script);
                        }
                        if (this.busy) {
                            this.runScriptStep();
                        }
                        else if (this.level2 > 0) {
                            this.drawIndex = 8;
                            this.changeState((byte)56);
                        }
                        break;
                    }
                    if (this.level > 0) {
                        this.drawIndex = 8;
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
    
    private void paintScene(final Graphics g) {
        g.drawImage(this.background, 0, 0, 0);
        // Seat s maps to map slot mapTotal - 1 - s, so seats count from the end of mapPosA. For
        // example, with 7 slots and currentTotal 3, slots 0..3 use the right half of the strip and
        // slots 4..6 use the left half. Seat 0 is slot 6.
        final int mapTotal = this.mapPosA.length;
        int currentTotal = this.level2;
        if (this.gameMode == 1) {
            currentTotal = this.level;
        }
        for (int i = 0; i < mapTotal - currentTotal; ++i) {
            g.drawImage(this.gameImages2[0], this.mapPosA[i][0], this.mapPosA[i][1], 0);
            ImageUtil.drawRegion(g, this.gameImages2[1], this.gameImages2[1].getWidth() / 2, 0, this.gameImages2[1].getWidth() / 2, this.gameImages2[1].getHeight(), 0, this.mapPosA[i][0] + 4, this.mapPosA[i][1]);
        }
        for (int i = mapTotal - currentTotal; i < mapTotal; ++i) {
            // The selected seat's slot is left out here because the selector image is drawn over
            // it below.
            if (mapTotal - 1 - i != this.currentSeat) {
                g.drawImage(this.gameImages2[0], this.mapPosA[i][0], this.mapPosA[i][1], 0);
                ImageUtil.drawRegion(g, this.gameImages2[1], 0, 0, this.gameImages2[1].getWidth() / 2, this.gameImages2[1].getHeight(), 0, this.mapPosA[i][0] + 4, this.mapPosA[i][1]);
            }
        }
        this.birdSprites[0].draw(g, this.birdSprites[0].animations[0].frames[this.animFrame % this.birdSprites[0].animations[0].frameCount], 225, 165);
        this.birdSprites[1].draw(g, this.birdSprites[1].animations[0].frames[this.animFrame % this.birdSprites[1].animations[0].frameCount], this.actorX, this.actorY);
        g.drawImage(this.background2, this.cloudDriftX, this.cloudDriftY, 0);
        if (this.gameMode == 2) {
            this.paintOverlay(g);
        }
        else if (this.gameMode == 0 && this.busy) {
            this.paintOverlay(g);
        }
        else if (currentTotal > 0 && currentTotal <= 7 && !this.choiceMode) {
            g.drawImage(this.selectorImages[this.currentSeat], this.dealMatrix[mapTotal - 1 - this.currentSeat][0] + 10, this.dealMatrix[mapTotal - 1 - this.currentSeat][1], 0);
        }
        if (this.choiceMode) {
            final int w = 220;
            // The panel grows by 25 px per wrapped line and is centred on the screen.
            final int h = 50 + this.freeModeMessages.length * 25;
            final int y = (320 - h) / 2;
            this.drawPanel(g, (240 - w) / 2, y, w, h, -268435457, -1);
            if (this.dialogStep <= 0) {
                final int x = (240 - this.dialogFrames[2].getWidth() - this.dialogFrames[1].getWidth()) / 2;
                for (int i = 0; i < this.choiceTotal; ++i) {
                    // dialogFrames[2] is cut into 14 equal rows here. An answer value a picks row
                    // a + 1.
                    ImageUtil.drawRegion(g, this.dialogFrames[2], 0, this.dialogFrames[2].getHeight() / 14 * (this.choiceAnswers[i] + 1), this.dialogFrames[2].getWidth(), this.dialogFrames[2].getHeight() / 14, 0, x, y + 25 + 25 * i);
                    g.drawImage(this.dialogFrames[1], x + this.dialogFrames[2].getWidth(), y + 25 + 25 * i, 0);
                }
            }
            else {
                int x = (240 - this.dialogFrames[4].getWidth() - this.dialogFrames[3].getWidth()) / 2;
                // Every count except 5 is shifted 15 px left.
                if (currentTotal != 5) {
                    x -= 15;
                }
                // dialogFrames[4] has 7 rows, picked by currentTotal - 1. Larger counts would fall
                // outside the image, so nothing is drawn for them.
                if (currentTotal <= 7) {
                    ImageUtil.drawRegion(g, this.dialogFrames[4], 0, this.dialogFrames[4].getHeight() / 7 * (currentTotal - 1), this.dialogFrames[4].getWidth(), this.dialogFrames[4].getHeight() / 7, 0, x, y + 25);
                    g.drawImage(this.dialogFrames[3], x + this.dialogFrames[4].getWidth(), y + 25, 0);
                }
            }
        }
        if (this.gameMode != 2 && !this.busy && !this.choiceMode) {
            this.drawImageBottomLeft(g, this.buttonImages2[4]);
            this.drawImageBottomRight(g, this.buttonImages2[7]);
        }
    }
    
    void paintOverlay(final Graphics g) {
        g.setColor(0);
        // Overlays are drawn only once nextState is 2, except the command 22 panel, which is drawn
        // regardless.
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
                // A line equal to this literal is shown as the dialogFrames[0] image instead of as
                // text.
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
            final int y2 = y + (h - this.dialogFrames[2].getHeight() / 7) / 2;
            // Here dialogFrames[2] is cut into 7 rows, and branchIndex picks the row.
            ImageUtil.drawRegion(g, this.dialogFrames[2], 0, this.dialogFrames[2].getHeight() / 7 * this.branchIndex, this.dialogFrames[2].getWidth(), this.dialogFrames[2].getHeight() / 7, 0, x, y2);
            g.drawImage(this.dialogFrames[1], x + this.dialogFrames[2].getWidth(), y2, 0);
        }
    }
    
    // Runs the script command in the current row; several commands go straight on to the next row.
    void runScriptStep() {
        // Column 0 of each row is the command number. The other columns depend on the command.
        this.opcode = Integer.parseInt(this.recordTable[this.roundCount][0]);
        switch (this.opcode) {
            case 1: {
                this.animFrame2 = 0;
                this.recordTotal = Integer.parseInt(this.recordTable[this.roundCount][2]);
                // The portrait is loaded only on the first page of a line. Later pages keep the
                // sprite already loaded.
                if (this.charOffset == 0) {
                    if (this.recordTotal <= 0) {
                        this.actionSprite = null;
                    }
                    else if (this.recordTotal == 1) {
                        this.actionSprite = this.loadAction("npc", new String[] { "npc" });
                    }
                    else {
                        // A portrait value n above 1 uses entry n - 1 of the CardData tables.
                        this.actionSprite = this.loadAction(CardData.labels[this.recordTotal - 1], CardData.values[this.recordTotal - 1]);
                    }
                }
                // overlayX 0 gives the wider 12-character lines. -1 leaves room for the portrait
                // and gives 8-character lines.
                if (this.actionSprite == null) {
                    this.overlayX = 0;
                }
                else {
                    this.overlayX = -1;
                }
                this.typeText(this.recordTable[this.roundCount][1], this.recordTable[this.roundCount][3], this.overlayX);
                // The row advances only once the whole text has been paged out. Until then the
                // same row is re-run for the next page.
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
                // The row is not advanced here. Column 3 sets filterMode, and dispatchKey then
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
                this.animFrame2 = 0;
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
                // Scene 31 clears flags2 and enters state 4 without advancing the row. Scenes 5, 9
                // and 22 advance and go straight on.
                if (this.sceneType == 31) {
                    for (int i = 0; i < this.flags2.length; ++i) {
                        this.flags2[i] = 0;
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
                    this.drawIndex = 2;
                    this.changeState((byte)56);
                    ++this.roundCount;
                    this.runScriptStep();
                    this.charOffset = 0;
                    break;
                }
                // Any other scene value first leaves the scene remembered from an earlier command.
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
                // Filter 5 credits 200 to the current seat's first score column. Filter 0 needs no
                // input and continues at once.
                if (this.filterMode == 5) {
                    this.midlet.totalScores[this.currentSeat][0] += 200;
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
                // Every column after the first is an index into CardTables.counts. A repeated
                // index is counted once per column.
                for (int i = 1; i < this.recordTable[this.roundCount].length; ++i) {
                    CardTables.counts[Integer.parseInt(this.recordTable[this.roundCount][i])]++;
                }
                ++this.roundCount;
                this.runScriptStep();
                break;
            }
            case 21: {
                // Commands 21 and 22 advance the row but stop. The next select key sets
                // waitForInput again and runs the following row.
                this.waitForInput = false;
                this.wrapText(this.recordTable[this.roundCount][1]);
                ++this.roundCount;
                break;
            }
            case 22: {
                this.waitForInput = false;
                this.branchIndex = Integer.parseInt(this.recordTable[this.roundCount][1]);
                ++this.roundCount;
                break;
            }
            case 26: {
                this.gameMode = 0;
                this.resetGame();
                this.level2 = 2;
                this.phase = 1;
                // After this command the map restarts with two slots, and the second one is
                // selected.
                this.currentSeat = (byte)(this.level2 - 1);
                try {
                    this.packSaveBuffer();
                    this.saveRecord2("other", 1, this.saveData);
                    this.saveRecordStore();
                }
                catch (Exception e) {
                    System.out.println("saveRecord( recordOther, 1, datas ) err");
                }
                this.actionSprite = null;
                this.recordTable = (String[][])null;
                System.gc();
                this.changeState((byte)2);
                break;
            }
            case 27: {
                this.busy = false;
                this.recordTable = (String[][])null;
                System.gc();
                this.drawIndex = 8;
                this.changeState((byte)56);
                break;
            }
            case 29: {
                this.recordTable = (String[][])null;
                System.gc();
                this.changeState((byte)1);
            }
        }
    }
    
    void resetTyping() {
        this.animFrame3 = 0;
        this.effectAnimsLeft = 0;
        this.cursorStep = 0;
        this.chatShowing = false;
        for (int i = 0; i < 3; ++i) {
            this.choiceCounts[i] = 0;
        }
        this.chatText = null;
    }
    
    // Takes the next page of text, prefixed with the speaker's name; charOffset marks how far the text has been shown.
    void typeText(final String s, final String text, final int position) {
        // currentLine stays null and charOffset stays unchanged when there is no text.
        this.currentLine = null;
        if (text == null) {
            return;
        }
        String string = s;
        // A page holds two lines, including the speaker prefix. For example, at position 0 with
        // the speaker prefix "A：", 2 characters of the 24 go to the prefix and 22 text characters
        // are taken.
        int charsPerLine = 8;
        if (position == 0) {
            charsPerLine = 12;
        }
        // The speaker must not be null. An empty speaker means no name prefix.
        if (!string.equals("") && string != null) {
            string = new StringBuffer().append(string).append("：").toString();
        }
        // For example, 30 characters with no speaker at position 0 give a 24-character page, with
        // charOffset 24, and then a 6-character page, with charOffset 30.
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
        // For example, 23 characters give 3 lines of 10, 10 and 3. An empty string gives an empty
        // array.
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
    
    void dispatchKey(final int keyCode) {
        // filterMode, set by script commands 2 and 13, chooses which keys move the script on.
        // Modes 7 and 8 advance only on key 35 and key 7 respectively.
        if (this.filterMode == 11) {
            this.handleKey(keyCode);
        }
        else if (this.filterMode == 5) {
            this.handleGameKey2(keyCode);
        }
        else if (this.filterMode == 7) {
            switch (keyCode) {
                case 35: {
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
            // Any other mode advances on the select keys and re-enables waitForInput.
            switch (keyCode) {
                case 5:
                case 53: {
                    this.waitForInput = true;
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
            this.drawTable2(g);
        }
        else if (this.sceneType == 5) {
            this.drawScoreboard(g);
        }
        else if (this.sceneType == 9) {
            this.drawItemMenu(g);
        }
        else if (this.sceneType == 22) {
            this.paintScene(g);
        }
        else {
            g.setClip(0, 0, 240, 320);
            g.drawImage(this.menuImages[0], 0, 0, 0);
            this.effectAnimations[0].draw(g, this.effectAnimations[0].animations[6].frames[0], this.seatPositions[0][0], this.seatPositions[0][1]);
            this.effectAnimations[1].draw(g, this.effectAnimations[1].animations[0].frames[0], this.seatPositions[1][0], this.seatPositions[1][1]);
            this.effectAnimations[2].draw(g, this.effectAnimations[2].animations[0].frames[0], this.seatPositions[2][0], this.seatPositions[2][1]);
            g.drawImage(this.menuImages[1], 0, 320 - this.menuImages[1].getHeight(), 0);
        }
        int height = 50;
        final int width = 220;
        if (this.opcode == 1) {
            g.setColor(0);
            this.drawMessageBox(g, this.currentLine, this.overlayX, this.actionSprite);
        }
        else if (this.opcode == 2) {
            // Command 2 can show a speaker box under its wrapped text when column 1 is present.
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
            // The top edge moves up 20 px per two lines, using integer division. For example, 3
            // lines give y 90 and a height of 122.
            final int y = 110 - this.freeModeMessages.length / 2 * 20;
            height = 50 + this.freeModeMessages.length * 24;
            this.drawPanel(g, (240 - width) / 2, y, width, height, -268435457, -1);
            g.setColor(0);
            for (int i = 0; i < this.freeModeMessages.length; ++i) {
                this.drawCenteredText(g, this.freeModeMessages[i], y + 25 + i * 24);
            }
        }
    }
    
    private void handleSoundKey2(final int n) {
        switch (n) {
            case 3:
            case 4:
            case 5:
            case 52:
            case 53:
            case 54: {
                // The left, right and select keys all toggle sound. Sound is replayed right away
                // only when keyPressed is 1.
                this.soundOn = !this.soundOn;
                if (this.keyPressed == 1) {
                    this.playCurrentSound();
                }
                break;
            }
            case 7: {
                // keyPressed holds the state to return to, so this key goes back there.
                this.changeState(this.keyPressed);
                break;
            }
        }
    }
    
    private void paintOptions(final Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.background2, 0, 0, 0);
        graphics.drawImage(this.bgImage, (240 - this.bgImage.getWidth()) / 2, 5, 0);
        final int h = 150;
        final int y = (320 - h) / 2;
        this.drawPanel(graphics, 30, y, 180, h, -1073741825, -1);
        // The label is centred vertically in the 150 px panel.
        final int y2 = y + (h - this.fontHeight) / 2;
        graphics.setColor(0);
        if (this.soundOn) {
            this.drawCenteredText(graphics, "声音 开", y2);
        }
        else {
            this.drawCenteredText(graphics, "声音 关", y2);
        }
        this.drawImageBottomRight(graphics, this.buttonImages2[7]);
    }
}
