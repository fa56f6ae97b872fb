package unnamed;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MahjongCanvas extends Canvas implements Runnable, Renderable {
    static Random random = new Random();
    byte phase = 0;
    byte prevState = 0;
    byte level = 1;
    final byte STATE_INIT = 0;
    final byte CMD_DEAL = 55;
    final byte CMD_DISCARD = 56;
    final byte CMD_WIN = 100;
    final byte CMD_PASS = 99;
    final byte CMD_PONG = 80;
    final byte CMD_HU = 79;
    final byte CMD_SELECT = 60;
    final byte CMD_CONFIRM = 61;
    final byte CMD_HELP = 64;
    final byte CMD_SHOW = 71;
    final byte CMD_RESULT = 73;
    final byte CODE_1 = 1;
    final byte ACTION_DISCARD = 31;
    final byte ACTION_CHOW = 32;
    final byte LEVEL_BASIC = 2;
    final byte LEVEL_MEDIUM = 4;
    final byte LEVEL_HARD = 5;
    final byte LEVEL_EXPERT = 6;
    final byte STATE_WIN = 8;
    final byte FLAG_FINAL = 11;
    final byte HAND_MIN = 16;
    final byte SCORE_BASE = 12;
    final byte SCORE_HALF = 13;
    final byte ACTION_PONG = 14;
    final byte ACTION_KONG = 15;
    final byte ACTION_HU = 22;
    /**
     * Face 0, style 0 and size 8 are the MIDP system, plain and small constants; size 16 is large.
     */
    public final Font smallFont = Font.getFont(0, 0, 8);
    final Font largeFont = Font.getFont(0, 0, 16);
    private final Font defaultFont = smallFont;
    /**
     * The width of one CJK glyph is used as the per-character width when sizing text boxes.
     */
    int charWidth = defaultFont.stringWidth("字");
    int fontHeight = defaultFont.getHeight();
    Sprite jianAnimation;
    private int[] cursorPath;
    Image[] blueFrameImages;
    Image[] boxImages;
    Image[] buttonImages2;
    Image[] panelImages;
    Image[] backgroundImages;
    int[] panelColors;
    public boolean canDiscard;
    private int animFrame;
    int animFrame2;
    byte scene = 0;
    private CardHistory table;
    private int handSize;
    private Vector eventQueue;
    Tile[] claimedTiles = new Tile[4];
    int candidateIndex;
    public int discardCount;
    private boolean dialogVisible;
    private boolean[] actionFlags = {false, false, false, false, true};
    private int cursorIndex;
    private int cursorStep;
    Player[] actionSounds;
    Image[] tileImages;
    Image[] tileFaceImages;
    Image[] actionImages;
    Image cardBackImage;
    Image cardFaceStrip;
    int chatTotal;
    boolean chatVisible;
    boolean gameOver2 = false;
    /**
     * -1 means no entry is selected.
     */
    int chatSelected = -1;
    int chatScroll = 0;
    Tile chatBox;
    boolean chatOpen = false;
    int chatCount = 0;

    /**
     * Scenes not listed draw nothing beyond setting the font.
     */
    public void paint(Graphics graphics) {
        graphics.setFont(defaultFont);
        switch (scene) {
            case 0:
                drawIntro(graphics);
                break;
            case 1:
                drawMainMenu(graphics);
                break;
            case 2:
                paintScene(graphics);
                break;
            case 4:
                drawTable2(graphics);
                break;
            case 5:
                drawPauseScreen(graphics);
                break;
            case 6:
                drawScoreboard(graphics);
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
                drawGame2(graphics);
                break;
            case 31:
                drawAttract(graphics);
                break;
            case 32:
                paintMainMenu(graphics);
                break;
            case 44:
                drawExitDialog(graphics);
                break;
            case 55:
                drawTitle(graphics);
                break;
            case 56:
                drawTable(graphics);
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
                drawDialog2(graphics);
                break;
            case 71:
                drawShop(graphics);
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
                paintResult(graphics);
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

    /**
     * Scenes not listed ignore keys; scenes 0, 4, 31 and 56 have a painter but no key handler
     * here.
     */
    public void dispatchKey2(int key) {
        switch (scene) {
            case 1:
                handleMainMenuKey(key);
                break;
            case 2:
                handleKey2(key);
                break;
            case 5:
                handleMenuCommand(key);
                break;
            case 6:
                handleGameKey2(key);
                break;
            case 8:
                handleDialogKey2(key);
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
                handleSoundKey2(key);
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
                handleMenuKey2(key);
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
                handleConfirmKey3(key);
                break;
            case 71:
                handleMainKey(key);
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
                handleConfirmKey2(key);
                break;
            case 97:
                handleScrollKey(key);
                break;
            case 99:
                handleSubMenuKey(key);
                break;
            case 100:
                dispatchKey(key);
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
        // Math.abs folds negative device key codes into positive values, so -6 and 6 are recorded
        // as the same key.
        chatTotal = Math.abs(keyCode);
        chatVisible = true;
    }

    public void onCardChosen(int index, Tile tile) {}

    public void sleepSecond() {
        try {
            // An interrupt is swallowed and just ends the wait early.
            Thread.sleep(1000L);
        } catch (Exception e) {}
    }

    public void setupRound(int round, boolean canDiscard, Vector[] groups, Vector queue, int[] path) {
        // Round 0 only hides the dialog; canDiscard and discardCount keep their old values.
        if (round != 0) {
            this.canDiscard = canDiscard;
            // round is 1-based, so round 1 gives discardCount 0.
            discardCount = round - 1;
            dialogVisible = true;
        } else {
            dialogVisible = false;
        }
        // This blocks the calling thread for one second before the queue and path are replaced.
        sleepSecond();
        this.eventQueue = queue;
        this.cursorPath = path;
        int allZero = 1;
        // chatSelected ends as the last index with a positive entry. An empty path leaves allZero
        // at 1 and changes state to 15; a null path throws.
        for (int k = 0; k < this.cursorPath.length; k++) {
            if (this.cursorPath[k] > 0) {
                allZero = 0;
                chatSelected = k;
            }
        }
        if (allZero != 0) {
            changeState((byte) 15);
        } else {
            setCurrentSound(actionSounds[0]);
            cursorStep = 1;
            gameOver2 = true;
        }
    }

    private void drawCard(Graphics graphics, Tile tile, int x, int y) {
        drawCardFace(graphics, tile, x, y, false, false, 5);
    }

    private void drawCardFace(Graphics graphics, Tile tile, int x, int y, boolean skipMarker, boolean useFace, int style) {
        // A selected tile is lifted 3 px unless skipMarker is set, which also suppresses the
        // marker below.
        if (tile != null && !skipMarker && tile.selected) {
            y -= 3;
        }
        if (tile != null) {
            int index = tile.index;
            // Type 5 tiles draw no face; a selection marker can still be drawn.
            if (tile.type != 5) {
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
            // A null tile draws nothing and only logs.
            System.out.println("imgCardBack card == null");
        }
        if (tile != null && !skipMarker && tile.selected) {
            if (handSize == 2) {
                // The frame index wraps with animFrame, so the sprite loops for as long as the
                // tile stays selected.
                jianAnimation.draw(graphics, jianAnimation.sequences[0].frames[animFrame % jianAnimation.sequences[0].length], x + 2, y - 6);
            } else {
                graphics.drawImage(cardBackImage, x - 4, y - cardBackImage.getHeight() - 5, 0);
                // The strip holds 34 equal cells chosen by tile.index, so index must be in 0..33.
                // Multiplying before dividing keeps the offset exact: a 340 px strip with index 5
                // starts at 5 * 340 / 34 = 50.
                ImageUtil.drawRegion(graphics, cardFaceStrip, tile.index * cardFaceStrip.getWidth() / 34, 0, cardFaceStrip.getWidth() / 34, cardFaceStrip.getHeight(), 0, x - 1,
                        y - cardBackImage.getHeight() + 4);
            }
        }
    }

    public void setHandCard(int index, Tile tile) {
        candidateIndex = index - 1;
        // index is 1-based and must be in 1..4, or the array access throws.
        claimedTiles[candidateIndex] = tile;
    }

    int randomBelow(int bound) {
        // The unsigned shift clears the sign bit, so the result is always in 0..bound-1. A bound
        // of 0 throws ArithmeticException.
        return (random.nextInt() >>> 1) % bound;
    }

    // The shift distance is 1 + offset.
    int randomWithOffset(int offset, int bound) {
        // The shift distance is taken modulo 32, so offset must stay within 0..30 for the result
        // to stay non-negative; offset 31 gives a shift of 0 and a possibly negative remainder.
        // Offset 7 shifts by 8, which leaves values below 2^24 before the modulo.
        return (random.nextInt() >>> 1 + offset) % bound;
    }

    void drawPanel(Graphics graphics, int x, int y, int w, int h, int color, int button) {
        if (color != -1) {
            // The fill is inset 3 px on every side, so w and h must be at least 6 for the buffer
            // size to stay valid.
            int[] pixels = new int[(w - 6) * (h - 6)];
            for (int p = 0; p < pixels.length; p++) {
                pixels[p] = color;
            }
            graphics.drawRGB(pixels, 0, w - 6, x + 3, y + 3, w - 6, h - 6, true);
        }
        int width = blueFrameImages[0].getWidth();
        int height = blueFrameImages[0].getHeight();
        int width1 = blueFrameImages[1].getWidth();
        int height1 = blueFrameImages[1].getHeight();
        // The +1 adds one tile past the rounded-down count so the run reaches the far corner.
        // Corners are drawn after the edges and cover the overdraw. Example: w 100, corner 10,
        // edge 8 gives (100 - 20) / 8 + 1 = 11 tiles.
        for (int k = 0; k < (w - width * 2) / width1 + 1; k++) {
            graphics.drawImage(blueFrameImages[1], x + width - 2 + width1 * k, y + 2, 0);
        }
        for (int k = 0; k < (w - width * 2) / width1 + 1; k++) {
            graphics.drawImage(blueFrameImages[1], x + width - 2 + width1 * k, y + h - height1 - 2, 0);
        }
        // The vertical runs also step by the edge image's width, the same step as the horizontal
        // runs.
        for (int k = 0; k < (h - height * 2) / width1 + 1; k++) {
            ImageUtil.drawAnchored(graphics, blueFrameImages[1], x + 2, y + height + width1 * k, 6);
        }
        for (int k = 0; k < (h - height * 2) / width1 + 1; k++) {
            ImageUtil.drawAnchored(graphics, blueFrameImages[1], x + w - height1 - 2, y + height + width1 * k, 5);
        }
        graphics.drawImage(blueFrameImages[0], x, y, 0);
        ImageUtil.drawAnchored(graphics, blueFrameImages[0], x + w - width, y, 2);
        ImageUtil.drawAnchored(graphics, blueFrameImages[0], x, y + h - height, 1);
        ImageUtil.drawAnchored(graphics, blueFrameImages[0], x + w - width, y + h - height, 3);
        if (button != -1) {
            int bx = x + 10;
            int by = y + h + 10;
            // The second button is right-aligned: 53 is the badge width and 10 the margin. Both
            // buttons sit 10 px below the panel.
            int bx2 = x + w - 10 - 53;
            int by2 = y + h + 10;
            // Button n uses the image pair 2n and 2n + 1 for its left and right badge.
            drawBadge(graphics, bx, by, buttonImages2[button * 2]);
            drawBadge(graphics, bx2, by2, buttonImages2[button * 2 + 1]);
        }
    }

    // Draws a fixed 53x33 framed button with the image centred in it.
    void drawBadge(Graphics graphics, int x, int y, Image image) {
        // 1269 is (53 - 6) * (33 - 6) = 47 * 27, one pixel for each point of the inner fill drawn
        // below. It must change together with panelWidth and panelHeight.
        int[] pixels = new int[1269];
        for (int p = 0; p < pixels.length; p++) {
            pixels[p] = -268435457;
        }
        int panelWidth = 53;
        int panelHeight = 33;
        int width = boxImages[0].getWidth();
        int height = boxImages[0].getHeight();
        int width1 = boxImages[1].getWidth();
        int height1 = boxImages[1].getHeight();
        graphics.drawRGB(pixels, 0, panelWidth - 6, x + 3, y + 3, panelWidth - 6, panelHeight - 6, true);
        for (int k = 0; k < (panelWidth - width * 2) / width1 + 1; k++) {
            graphics.drawImage(boxImages[1], x + width + width1 * k, y, 0);
        }
        for (int k = 0; k < (panelWidth - width * 2) / width1 + 1; k++) {
            graphics.drawImage(boxImages[1], x + width + width1 * k, y + panelHeight - height1, 0);
        }
        for (int k = 0; k < (panelHeight - height * 2) / width1 + 1; k++) {
            ImageUtil.drawAnchored(graphics, boxImages[1], x, y + height + width1 * k, 6);
        }
        for (int k = 0; k < (panelHeight - height * 2) / width1 + 1; k++) {
            ImageUtil.drawAnchored(graphics, boxImages[1], x + panelWidth - height1, y + height + width1 * k, 5);
        }
        graphics.drawImage(boxImages[0], x, y, 0);
        ImageUtil.drawAnchored(graphics, boxImages[0], x + panelWidth - width, y, 2);
        ImageUtil.drawAnchored(graphics, boxImages[0], x, y + panelHeight - height, 1);
        ImageUtil.drawAnchored(graphics, boxImages[0], x + panelWidth - width, y + panelHeight - height, 3);
        graphics.drawImage(image, x + (panelWidth - image.getWidth()) / 2, y + (panelHeight - image.getHeight()) / 2, 0);
    }

    void drawFramedPanel(Graphics graphics, int x, int y, int w, int h, int color) {
        drawTiledBox(graphics, backgroundImages[0], backgroundImages[1], x, y, w, h, color);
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
            // Unlike drawPanel and drawFrame, the count is not increased by one, so the run may
            // stop short of the far corner.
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
            // With no edge image the colour is used as given; here -1 is not treated as "no fill".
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
        // The panel is centred on a 240 px wide screen: (240 - 100) / 2 = 70.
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
                    // Columns 1 and 2 are drawn first and column 0 is drawn 45 px right, so every
                    // non-null row needs at least three tiles.
                    graphics.drawImage(tileImages[grid[r][c + 1].index], nameX + 15 * c, top + 15, 0);
                }
                graphics.drawImage(tileImages[grid[r][0].index], nameX + 45, top + 15, 0);
            }
            // top advances even for null rows, so each row keeps a fixed 22 px slot.
            top += 22;
        }
    }

    void drawMessageBox(Graphics graphics, String text, int mode, Sprite sprite) {
        graphics.setColor(0);
        int spare1 = 0;
        int spare2 = 0;
        int boxX = 0;
        int boxY = 0;
        if (mode == 0) {
            chatScroll = 12;
        } else {
            chatScroll = 8;
        }
        int[] info = wrapInfo(text);
        int boxW;
        int boxH;
        if (mode <= 0) {
            boxW = 185;
            // Modes -1 and 0 always reserve room for two lines, whatever the text length.
            boxH = 2 * (fontHeight + 2) + 10;
        } else {
            // info[0] is used as the line count. Three lines at fontHeight 12 give 3 * 14 + 10 =
            // 52 px.
            boxH = info[0] * (fontHeight + 2) + 10;
            // A box with more than one line is sized to chatScroll characters per line; a single
            // line is sized to its own length.
            boxW = info[0] > 1 ? chatScroll * charWidth + 20 : info[1] * charWidth + 20;
        }
        String[] lines = wrapLines(text, info[0]);
        switch (mode) {
            case -1:
            case 0:
                // The box is anchored to the bottom of a 320 px screen.
                boxY = 320 - boxH + 1;
                drawPixelBox(graphics, panelColors, 240, 0, boxY, 240, boxH);
                if (sprite != null) {
                    boxX = 65;
                    int frames = sprite.sequences[11].length;
                    // The sequence loops while animFrame2 is at most (frames - 1) * 3 and then
                    // holds frame 0. With 4 frames, values 0..9 cycle and anything above 9 shows
                    // frame 0.
                    int frame = animFrame2 > (frames - 1) * 3 ? 0 : animFrame2 % frames;
                    sprite.draw(graphics, sprite.sequences[11].frames[frame], 35, 400);
                    // This break skips the reset below, so the text starts at x 65 to clear the
                    // sprite.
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
                // In mode 3 boxX is the right edge of the box, so both the box and the text are
                // placed relative to boxX - boxW.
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
        // The pixel buffer is read with a row stride of bufWidth, so it must hold at least (h - 5)
        // * bufWidth + (w - 4) entries for the inset area.
        graphics.drawRGB(pixels, 0, bufWidth, x + 2, y + 2, w - 4, h - 4, true);
        drawFrame(graphics, x, y, w, h);
    }

    void drawFrame(Graphics graphics, int x, int y, int w, int h) {
        int width = panelImages[0].getWidth();
        int height = panelImages[0].getHeight();
        int width1 = panelImages[1].getWidth();
        int height1 = panelImages[1].getHeight();
        for (int k = 0; k < (w - width * 2) / width1 + 1; k++) {
            graphics.drawImage(panelImages[1], x + width + width1 * k, y, 0);
        }
        for (int k = 0; k < (w - width * 2) / width1 + 1; k++) {
            graphics.drawImage(panelImages[1], x + width + width1 * k, y + h - height1 + 1, 0);
        }
        for (int k = 0; k < (h - height * 2) / width1 + 1; k++) {
            ImageUtil.drawAnchored(graphics, panelImages[1], x - 1, y + height + width1 * k, 5);
        }
        for (int k = 0; k < (h - height * 2) / width1 + 1; k++) {
            ImageUtil.drawAnchored(graphics, panelImages[1], x + w - height1, y + height + width1 * k, 5);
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
        // Seat 0 is at the top, 1 at the bottom, 2 on the right and 3 on the left, each centred on
        // a 240 x 320 screen.
        int[][] positions = {{(240 - cellWidth) / 2, y + (markHeight - cellHeight) / 2},
                {(240 - cellWidth) / 2, y + height - (markHeight + cellHeight) / 2},
                {x + width - (markWidth + cellWidth) / 2, (320 - cellHeight) / 2}, {x + (markWidth - cellWidth) / 2, (320 - cellHeight) / 2}};
        int[][] markPositions = {{(240 - markWidth) / 2, y}, {(240 - markWidth) / 2, y + height - markHeight},
                {x + width - markWidth, (320 - markHeight) / 2}, {x, (320 - markHeight) / 2}};
        // Only the first four flags are seats; the fifth entry of actionFlags is not read here.
        for (int s = 0; s < 4; s++) {
            if (actionFlags[s]) {
                if (s == cursorIndex) {
                    // actionImages[3] has two cells: the right one marks the seat under the
                    // cursor, the left one the others.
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
                // When the history is used, table.history must not be empty, or elementAt(-1)
                // throws.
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
            ImageUtil.drawRegion(graphics, cardFaceStrip, chatBox.index * cardFaceStrip.getWidth() / 34, 0, cardFaceStrip.getWidth() / 34, cardFaceStrip.getHeight(), 0, cardX + 3, cardY + 9);
        }
    }
}
