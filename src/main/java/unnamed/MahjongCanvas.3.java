package unnamed;

import com.mobai.client.MahjongMidlet;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MahjongCanvas extends Canvas implements Runnable, Renderable {

    private MahjongMidlet midlet;

    static Random random = new Random();

    byte phase = 0;
    byte prevState = 0;

    byte level = 1;
    byte level2 = 1;

    AiEngine aiEngine;

    final byte STATE_INIT = 0;

    final byte CMD_DEAL = 55;
    final byte CMD_DISCARD = 56;
    final byte CMD_WIN = 100;
    final byte CMD_PASS = 99;
    final byte CMD_PONG = 80;
    final byte CMD_HU = 79;
    final byte CMD_SELECT = 60;
    final byte CMD_CONFIRM = 61;

    final byte CODE_1 = 1;

    public final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    private final Font defaultFont = smallFont;
    int fontHeight = defaultFont.getHeight();
    int dialogStep = 1;

    public byte[] flags = new byte[9];

    Sprite buttonSprite;
    Image[] frameImages;
    Image[] buttonImages;
    Image backgroundImage;
    public static byte currentMode = 0; // selected main menu entry
    Sprite[] menuSprites;
    boolean soundOn;
    Image[] gameImages;
    Sprite board;
    Image arrowImage;
    Image modeImg;
    int gameMode = 0;
    Image background2;
    Image[] buttonImages2;
    private int animFrame;
    int animFrame2;
    public boolean claimPending;

    byte nextState = 0;
    byte drawIndex = 0;
    byte keyPressed;
    private boolean dialogVisible;
    private boolean[] actionFlags = {false, false, false, false, true};
    private int cursorIndex;
    private int cursorStep;
    private int gungCount;
    int dealerCount = 0;
    int[] extraScores;
    int tileCount = 0;
    int[] seatOrder = new int[3];
    Sprite[] effectAnimations;
    int[] choiceCounts = new int[3];
    String lastActionText;
    int lastSeat;
    Sprite effect;
    int dealCount = 0;
    boolean effectActive = false;
    boolean animating = false;
    int animFrame3 = 0;
    boolean rollingFirst = false;
    boolean chatShowing = false;
    String chatText = null;
    int chatX2 = 0; // x position of the scrolling chat text
    int rollTick = 0;
    int pageOffset = 0;
    boolean quitRequested = false;
    int figureY = -20;
    int figureVelocity = -20;
    int freeCounter = 0;
    int modeTimer = 0;
    int pageSize = 7;
    byte confirmState = 0;
    int actorX = 0;
    int actorY = 0;
    int cloudDriftX = 0;
    int cloudDriftY = 0;
    byte filterMode = 0;
    int roundCount = 0;
    boolean hasSwapProp = false;
    int[] flags2 = new int[4];
    String confirmText = "";
    int confirmAction = 0;
    boolean gameOver2 = false;
    byte[] saveData;

    private void updateState() {
        switch (nextState) {
        
        case 0:
            if (animFrame >= buttonSprite.sequences[0].frameCount) {
                changeState((byte) 31);
            }
            break;
        case 2:
            actorX += 2;
            cloudDriftX++;
            cloudDriftY++;
            animFrame2++;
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
            if (animFrame < 57) {
                if (animFrame % 14 == 4) 
                    flags2[3]++;
                else if (animFrame % 14 == 8)
                    flags2[0]++;
                else if (animFrame % 14 == 10)
                    flags2[1]++;
                else if (animFrame % 14 == 12)
                    flags2[2]++;
                break;
            }
            if (gameMode == 1) {
                confirmState = 2;
                changeState((byte) 81);
            } else if (gameMode == 2) {
                roundCount++;
                runScriptStep();
                nextState = CMD_WIN;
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
        case 15:
            if (!dialogVisible) {
                if (animFrame > 30)
                    advanceMode();
            } else {
                updateMoney();
            }
            break;
        case 31:
            if (figureVelocity == 0) {
                changeState((byte) 1);
            }
            break;
        case CMD_DISCARD:
            if (animating && this.aiEngine == null) {
                this.aiEngine = new AiEngine(midlet, drawIndex);
            }
            if (!animating && animFrame > 5) {
                this.aiEngine = null;
                // release images
                board = null;
                gameImages = null;
                if (gameMode == 2) {
                    runScriptStep();
                    }
                if (quitRequested) {
                    nextState = CMD_WIN;
                    quitRequested = false;
                    }
                else {
                    nextState = drawIndex;
                }
            }
            break;
        case CMD_WIN:
            if (filterMode == 11) {
                updateTips();
            }
            break;
        default:
            break;
        }
    }

    void updateTips() {
        if (animFrame % 80 == 0 && !chatShowing && !gameOver2) {
            chatShowing = true;
            chatX2 = 240; // scrolls from right to left
            chatText = CardData.scrollTips[randomBelow(CardData.scrollTips.length)];
        }
        if (chatShowing) {
            if (chatX2 <= -defaultFont.stringWidth(chatText)) { // text has left the screen
                chatShowing = false;
                chatText = null;
            } else
                chatX2 -= 3;
        }
        dealerCount++;
        if (dealerCount > 150 && cursorStep == 0 && animFrame % 100 == 0 && !gameOver2) {
            int i = Math.abs(random.nextInt()) % 3;
            lastSeat = i;
            choiceCounts[i] = 5;
            cursorStep = 6;
            lastActionText = CardData.lateRemarks[randomBelow(CardData.lateRemarks.length)];
        }
        if (dealerCount <= 150 && animFrame % 100 == 0 && cursorStep == 0 && !gameOver2) {
            int i = Math.abs(random.nextInt()) % 3;
            lastSeat = i;
            choiceCounts[i] = 5;
            cursorStep = 5;
            lastActionText = CardData.earlyRemarks[randomBelow(CardData.earlyRemarks.length)];
        }
        if (animFrame % 20 == 0 && cursorStep == 0) {
            rollingFirst = true;
            pageOffset = randomBelow(3);
            rollTick = 0;
        }
        if (effectActive) {
            dealCount++;
            if (dealCount >= effect.sequences[0].frameCount) {
                dealCount = 0;
                effectActive = false;
                effect = null;
                if (hasSwapProp) {
                    hasSwapProp = false;
                    roundCount++;
                    runScriptStep();
                }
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
        if (rollingFirst) {
            rollTick += 1;
            if (rollTick == effectAnimations[pageOffset].sequences[0].frameCount)
                rollingFirst = false;
        }
        if (cursorStep > 0) {
            if (rollingFirst) {
                rollingFirst = false;
                animFrame3 = 0;
            }
            animFrame3++;
            gungCount++;

            if (cursorStep < 5) {
                if (gungCount > 45) { 
                    gungCount = 0;
                    cursorStep = 0;
                    animFrame3 = 0;
                    for (int i = 0; i < 3; i++) {
                        choiceCounts[i] = 0;
                    }
                    if (gameOver2) {
                        changeState((byte) 15);
                        }
                }
            } else {
                if (gungCount > 20 || gameOver2) {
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

    void arrangeHand() {
        if (level2 == 2) {
            for (int i = 0; i < tileCount; i++) {
            int swap = randomBelow(tileCount);
            int tmp = extraScores[i];
            extraScores[i] = extraScores[swap];
            extraScores[swap] = tmp;
            }
            if (extraScores[tileCount - 3] == 9) {
            int i = 0;
            int tmp = extraScores[tileCount - 3];
            extraScores[tileCount - 3] = extraScores[tileCount - 2];
            extraScores[tileCount - 2] = tmp;
            } else if (extraScores[tileCount - 1] == 9) {
            int i = 0;
            int tmp = extraScores[tileCount - 1];
            extraScores[tileCount - 1] = extraScores[tileCount - 2];
            extraScores[tileCount - 2] = tmp;
            }
            for (int i = 0; i < 3; i++) {
            seatOrder[i] = extraScores[tileCount - (i + 1)];
            }
        } else if (level2 == 7) {
            seatOrder[0] = extraScores[0];
            seatOrder[1] = 12;
            seatOrder[2] = extraScores[1];
            if (seatOrder[0] == 9) {
                int i = 0;
                int tmp = seatOrder[0];
                seatOrder[0] = seatOrder[1];
                seatOrder[1] = tmp;
            } else if (seatOrder[2] == 9) {
                int i = 0;
                int tmp = seatOrder[2];
                seatOrder[2] = seatOrder[1];
                seatOrder[1] = tmp;
            }
        } else {
            for (int i = 0; i < tileCount - 1; i++) { // the last entry is left in place
            int swap = randomBelow(tileCount - 1);
            int tmp = extraScores[i];
            extraScores[i] = extraScores[swap];
            extraScores[swap] = tmp;
            }
            if (extraScores[tileCount - 3] == 9) {
            int i = 0;
            int tmp = extraScores[tileCount - 3];
            extraScores[tileCount - 3] = extraScores[tileCount - 2];
            extraScores[tileCount - 2] = tmp;
            } else if (extraScores[tileCount - 1] == 9) {
            int i = 0;
            int tmp = extraScores[tileCount - 1];
            extraScores[tileCount - 1] = extraScores[tileCount - 2];
            extraScores[tileCount - 2] = tmp;
            }
            for (int i = 0; i < 3; i++) {
            seatOrder[i] = extraScores[tileCount - (i + 1)];
            }
        }
    }

    void drawCenteredText(Graphics g, String s, int y) {
        g.drawString(s, (240 - defaultFont.stringWidth(s)) / 2, y, Graphics.LEFT | Graphics.TOP);
    }
    
    void drawImageBottomLeft(Graphics g, Image img) {
        g.drawImage(img, 2, 320 - img.getHeight() - 2, Graphics.LEFT | Graphics.TOP);
    }

    void drawImageBottomRight(Graphics g, Image img) {
        g.drawImage(img, 240 - img.getWidth() - 2, 320 - img.getHeight() - 2, Graphics.LEFT | Graphics.TOP);
    }

    void drawTable(Graphics g) {
        g.setColor(0x5CD8ED);
        g.fillRect(0, 0, 240, 320);
        board.drawFrame(g, board.sequences[0].frames[animFrame % board.sequences[0].frameCount], 110, 170);
        g.drawImage(gameImages[0], 120 - gameImages[0].getWidth() + 10, 240, Graphics.LEFT | Graphics.TOP);
        for (int i = 0; i < animFrame % 7; i++) {
            g.drawImage(gameImages[1], 130 + gameImages[1].getWidth() * i, 250, Graphics.LEFT | Graphics.TOP);
        }
    }

    void drawIntro(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        // hold the last frame once the animation has finished
        int i = animFrame < buttonSprite.sequences[0].frameCount ? animFrame : buttonSprite.sequences[0].frameCount - 1;
        buttonSprite.drawFrame(g, buttonSprite.sequences[0].frames[i], 32, 56);
    }

    private void handleSoundKey(int key) {
        if (animFrame < 15) {
            return;
        }
        switch (key) {
        case '\u0006':
            soundOn = true;
            changeState((byte) 0);
            break;
        case '\u0007':
            soundOn = false;
            changeState((byte) 0);
            break;
        }
    }

    private void drawTitle(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(frameImages[0], (240 - frameImages[0].getWidth()) / 2, 10, Graphics.LEFT | Graphics.TOP);
        g.drawImage(frameImages[1], (240 - frameImages[1].getWidth()) / 2, 170, Graphics.LEFT | Graphics.TOP);
        if (animFrame >= 15) {
            drawImageBottomLeft(g, frameImages[3]);
            drawImageBottomRight(g, frameImages[4]);
            int width = frameImages[2].getWidth();
            int y = 295 - frameImages[2].getHeight();
            int x = 0;
            for (int k = 0; k <= 240 / width; k++) {
                g.drawImage(frameImages[2], x, y, Graphics.LEFT | Graphics.TOP);
                x += width;
            }
            g.drawImage(frameImages[5], (240 - frameImages[5].getWidth()) / 2, y - 25, Graphics.LEFT | Graphics.TOP);
        }
    }

    void drawAttract(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(background2, 0, 0, Graphics.LEFT | Graphics.TOP);
            // fall, then bounce with decreasing amplitude
            if (figureY <= 150) {
                figureY += 10;
            } else {
                figureY += figureVelocity;
                figureVelocity = -figureVelocity;
                if (figureVelocity < 0) {
                    figureVelocity += 2;
                }
            }
        int a1 = menuSprites[1].sequences[2].frameCount;
        menuSprites[1].drawFrame(g, menuSprites[1].sequences[2].frames[a1 - 1], 120, 120);
        menuSprites[0].drawFrame(g, menuSprites[0].sequences[0].frames[animFrame % menuSprites[0].sequences[0].frameCount], 110, figureY);
    }

    private void handleMainMenuKey(int key) {
        switch (key) {
        case 3:
        case 52: // '4'
            currentMode--;
            if (currentMode < 0) {
                currentMode = 6;
            }
            break;
        case 4:
        case 54: // '6'
            currentMode++;
            if (currentMode > 6) {
                currentMode = 0;
            }
            break;
        case 5:
        case 6:
        case 53: // '5'
            keyPressed = 1;
            switch (currentMode) {
            case 0:
                if (phase == 0) {
                    gameMode = 2;
                    drawIndex = 2;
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
                nextState = 111;
                confirmText = "\u662f\u5426\u7ed3\u675f\u6e38\u620f";
                confirmAction = 0;
                break;
            default:
            }
            break;
        }
    }

    void drawMainMenu(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(background2, 0, 0, Graphics.LEFT | Graphics.TOP);
        menuSprites[1].drawFrame(g, menuSprites[1].sequences[0].frames[animFrame / 15 % menuSprites[1].sequences[0].frameCount], 120, 120);
        menuSprites[0].drawFrame(g, menuSprites[0].sequences[0].frames[animFrame % menuSprites[0].sequences[0].frameCount], 110, 180);

        int x = (240 - buttonImages[0].getWidth()) / 2;
        int y = 320 - buttonImages[0].getHeight() - 10;

        g.drawImage(buttonImages[0], x, y, Graphics.LEFT | Graphics.TOP);
        // the menu strip holds 7 entries stacked vertically
        ImageUtil.drawFrameCell(g, backgroundImage,
                currentMode, backgroundImage.getWidth(),
                backgroundImage.getHeight() / 7, 0, (240 - backgroundImage.getWidth()) / 2 - 4, y + 15);

        int bob = animFrame % 4 == 0 ? 0 : 2;
        g.drawImage(buttonImages[1], x - 20 - bob, y + 17, Graphics.LEFT | Graphics.TOP);
        ImageUtil.drawImageAligned(g, buttonImages[1], x + buttonImages[0].getWidth() + bob, y + 17,
                2);
    }

    private void handleSubMenuKey(int key) {
        switch (dialogStep) {
        case 0:
            switch (key) {
            case '\001':
            case '8':
                freeCounter--;
                if (freeCounter < 0) {
                    freeCounter = 1;
                }
                return;
            case '\002':
            case '2':
                freeCounter++;
                if (freeCounter > 1) {
                    freeCounter = 0;
                }
                return;
            case '\005':
            case '\006':
            case '5':
                if (freeCounter == 0) {
                    changeState((byte) 97);
                } else {
                    try {
                        readRecordStore();
                        loadRecord("free", 1);
                        if (saveData != null) {
                            unpackSaveBuffer();
                        }
                    } catch (Exception e) {
                    }
                    if (prevState == 1) {
                        dialogStep = 1;
                    } else {
                        drawIndex = CMD_PONG;
                        changeState(CMD_DISCARD);
                    }
                }
                return;
            case '\007':
                changeState((byte) 1);
                return;
            }
            return;
        case 1:
            switch (key) {
            case '\005':
            case '\006':
            case '5':
                drawIndex = 8;
                changeState(CMD_DISCARD);
                return;
            case '\007':
                dialogStep = 2;
                return;
            }
            return;
        case 2:
            switch (key) {
            case '\005':
            case '\006':
            case '5':
                prevState = 0;
                drawIndex = CMD_PONG;
                changeState(CMD_DISCARD);
                break;
            case '\007':
                dialogStep = 0;
                break;
            }
        }
    }

    void drawContinueDialog(Graphics g) {
        g.drawImage(background2, 0, 0, Graphics.LEFT | Graphics.TOP);
        int top = 115;
        for (int row = 0; row < 2; row++) {
            if (row == freeCounter) {
                drawFramedPanel(g, 40, top - 10 + 60 * freeCounter, 160, 50,
                        0x104D7E);
            }
            ImageUtil.drawSubImage(g, arrowImage,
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
            drawImageBottomLeft(g, buttonImages2[4]);
            drawImageBottomRight(g, buttonImages2[7]);
        }
    }

    private void handleScrollKey(int key) {
        switch (key) {
        case '\u0006':
            // next page, back to the first one after the end
            if (modeTimer + pageSize >= tutorialLines.length) {
                modeTimer = 0;
            } else {
                modeTimer += pageSize;
            }
            break;
        case '\u0007':
            changeState((byte) 99);
            break;
        }
    }

    void drawScrollList(Graphics g) {
        g.drawImage(background2, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(modeImg, (240 - modeImg.getWidth()) / 2, 5,
                Graphics.LEFT | Graphics.TOP);
        int w = 230;
        int y = 40;
        drawPanel(g, (240 - w) / 2, y, w, 210, 0xbfffffff, 1);
        int end = modeTimer + pageSize > tutorialLines.length ? tutorialLines.length
                : modeTimer + pageSize;
        for (int idx = modeTimer; idx < end; idx++) {
            drawCenteredText(g, tutorialLines[idx], y + 25 + 24 * (idx - modeTimer));
        }
    }

}
