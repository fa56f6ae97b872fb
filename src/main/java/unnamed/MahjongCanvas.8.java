package unnamed;

import com.mobai.client.MahjongMidlet;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A canvas that draws and takes keys for every game screen in fixed 240 x 320 coordinates. States
 * change through changeState or by setting nextState.
 */
public class MahjongCanvas extends Canvas implements Runnable, Renderable
{
    static Random random = new Random();
    byte phase = 0;
    byte[] tileCounts = new byte[12];
    byte prevState = 0;
    byte currentSeat = 0;
    AiEngine aiEngine;
    final byte STATE_INIT = 0;
    final byte CMD_DISCARD = 56;
    final byte CMD_WIN = 100;
    final byte CMD_PASS = 99;
    final byte CMD_PONG = 80;
    final byte CMD_HU = 79;
    final byte CMD_SELECT = 60;
    final byte CMD_CONFIRM = 61;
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
    final byte ACTION_HU = 22;
    final byte ACTION_PASS = 17;
    public final Font smallFont = Font.getFont(0, 0, 8);
    private final Font defaultFont = smallFont;
    /**
     * Text layout is measured in the width of one CJK glyph of the small font.
     */
    int charWidth = defaultFont.stringWidth("\u5b57");
    int fontHeight = defaultFont.getHeight();
    int dialogStep = 1;
    Image[] fontImages;
    Sprite arrowSprite;
    boolean dirty = false;
    byte[] freeModeActive = new byte[12];
    byte freeScoreBonus = 0;
    byte[] dealtTiles = new byte[3];
    Sprite[] animations;
    int gameMode = 0;
    Image background2;
    Image aboutImg;
    String[] helpLines;
    String[] menuLabels;
    Sprite banner;
    private int roundScores[];
    Image[] frameImages2;
    Image[] buttonImages2;
    byte menuCursor;
    private int animFrame;
    byte nextState = 0;
    byte keyPressed;
    private MahjongMidlet midlet;
    private Table table;
    private boolean dialogVisible;
    Image[] menuFrames;
    int dealStep = 0;
    int seatOrder[] = new int[3];
    Image[] dialogFrames;
    Image[] tileImages;
    Image nextImage;
    byte confirmState = 0;
    int roundCount = 0;
    int opcode = 0;
    int overlayX = 0;
    String currentLine;
    String[] freeModeMessages;
    int dialogPage = 0;
    int shopTotal;
    int shopCounts[];
    int shopLimits[];
    int shopTimes[];
    int shopCosts[];
    int shopStocks[];
    String aboutLines[] = { "\u793A\u4F8B\u6E38\u620F\u5DE5\u4F5C\u5BA4\u51FA\u54C1", "\u5BA2\u670D\u7535\u8BDD\uFF1A", "000-00000000", "\u5BA2\u670D\u90AE\u7BB1\uFF1A", "support@", "studio.example" };
    int aboutPage = 0;
    String confirmText = "";
    int confirmAction = 0;
    byte[] saveData;

    void advanceMode()
    {
        // Mode 2 is the scripted mode, mode 0 the staged mode with per-stage totals, and mode 1
        // free mode.
        if (gameMode == 2) {
            leaveScene((byte)15);
            nextState = CMD_WIN;
            ++roundCount;
            runScriptStep();
        } else if (gameMode == 0) {
            // A seat without points ends the stage: the player losing, or another seat knocked out
            for (int i = 0; i < 4; ++i) {
                if (midlet.totalScores[currentSeat][i] > 0) {
                    continue;
                }
                else if (i == 0) {
                    dirty = false;
                    currentLine = CardData.stageMessages[currentSeat];
                    dialogStep = 0;
                    changeState(CMD_HU);
                    return;
                } else {
                    computeRank();
                    return;
                }
            }

            // dealStep counts from 0, so the eighth deal (dealStep 7) is the last before ranking.
            if (dealStep == 7) {
                computeRank();
                return;
            }
            ++dealStep;
            changeState(STATE_WIN);
        } else if (gameMode == 1) {
            for (int i = 0; i < 4; ++i) {
                if (midlet.freeScores[i] > 0) {
                    continue;
                }

                // Seat 0 reaching zero never adds the bonus; only another seat being knocked out
                // can. Each entry of dealtTiles is used as an index into the 12-entry
                // freeModeActive, so it must lie in 0..11.
                if (i != 0 && canFinish()) {
                    for (int j = 0; j < dealtTiles.length; ++j)
                        freeModeActive[dealtTiles[j]] = 1;
                    freeScoreBonus += 3;
                    dirty = true;
                }

                confirmState = 1;
                changeState((byte)81);
                return;
            }

            // Free mode ends after 16 games even when every seat still has points.
            if (midlet.numGames == 16) {
                if (canFinish()) {
                    for (int i = 0; i < dealtTiles.length; ++i)
                        freeModeActive[dealtTiles[i]] = 1;
                    freeScoreBonus += 3;
                    dirty = true;
                }
                confirmState = 1;
                changeState((byte)81);
            } else {
                changeState(STATE_WIN);
            }
        }
    }

    private void settleRound(int key) {
        int i;
        switch (key) {
        // 53 is the key code for the '5' key. Both it and 5 act as confirm.
        case 5:
        case 53:
            if (dialogVisible) {
                // The confirm key takes two presses: the first turns from the summary page to the
                // score page, and the second applies roundScores to the totals and moves on.
                if (dialogPage == 1)
                {
                    setCurrentSound(new Player("/midi/money.mp3", 1, 1));
                    for (i = 0; i < 4; ++i) {
                        if (gameMode == 1) {
                            midlet.freeScores[i] += roundScores[i];
                            if (midlet.freeScores[i] < 0)
                                midlet.freeScores[i] = 0;
                        } else {
                            midlet.totalScores[currentSeat][i] += roundScores[i];
                            if (midlet.totalScores[currentSeat][i] < 0)
                                midlet.totalScores[currentSeat][i] = 0;
                        }
                    }

                    // Scores are committed before advanceMode runs, because advanceMode ends the
                    // stage or round when any seat's total has reached zero.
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

            drawBadge(g, 93, boxY + boxH - 20, buttonImages2[4]);
            // On the 240-wide screen, boxX is 20. The middle column is centred on one third of
            // menuFrames[0], and the right column is right-aligned 20 pixels inside the box.
            int colX[] = { boxX + 20, (240 - menuFrames[0].getWidth() / 3) / 2, boxX + boxW - 20 - menuFrames[0].getWidth() / 3 };
            if (dialogPage == 0) {
                int i;
                g.setColor(0);
                for (i = 0; i < 2; ++i) {
                    // dialogFrames[0] holds two titles side by side, drawn 80 pixels apart.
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
                // seatOrder[i] + 1, so seatOrder values must stay within 0..12.
                seatRows[0] = 0;
                for (i = 0; i < 3; ++i) {
                    seatRows[i + 1] = seatOrder[i] + 1;
                }
                for (i = 0; i < 4; ++i) {
                    ImageUtil.drawRegion(g, dialogFrames[1], 0, dialogFrames[1].getHeight() / 14 * seatRows[i], dialogFrames[1].getWidth(), dialogFrames[1].getHeight() / 14, 0, colX[0] - 10, boxY + 50 + 26 * i);
                }
                for (i = 0; i < 4; ++i) {
                    // The left half of menuFrames[4] marks a gain. Zero and losses use the right
                    // half, with the absolute value drawn.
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
                        score = midlet.totalScores[currentSeat][i];
                    // This preview adds the round result and clamps at zero in the same way
                    // settleRound commits it, so the shown totals match what will be stored.
                    score += roundScores[i];
                    if (score < 0)
                        score = 0;
                    drawNumber(g, score, boxX + boxW - 20, boxY + 60 + 26 * i, menuFrames[1]);
                }

            }

            drawMoney(g);
        } else {
            // The banner holds on its last frame once animFrame passes the end.
            int frame = animFrame >= banner.actions[0].frameCount ? banner.actions[0].frameCount - 1 : animFrame;
            banner.drawFrame(g, banner.actions[0].frames[frame], 120, 210);
        }
    }

    private void handleCancelKey(int key) {
        if (gameMode == 2) {
            leaveScene((byte)17);
            nextState = CMD_WIN;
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
        // Transform 2 is Sprite.TRANS_MIRROR, so the same image is drawn flipped at the top right.
        g.drawRegion(nextImage, 0, 0, nextImage.getWidth(), nextImage.getHeight(), 2, 240 - nextImage.getWidth(), 0, 0);
        g.setColor(0);
        g.drawString("\u684C\u9762\u5DF2\u51FA\u724C", 9, 0, 0);

        // This grid holds 102 cells in 6 rows of 17. For example, cell 20 is column 3, row 1, at x
        // = 9 + 39 = 48. Discards fill the same cells in order.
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
        g.drawString(characterNames[seatOrder[0]], 10 + (52 - defaultFont.stringWidth(characterNames[seatOrder[0]])) / 2, 179 - fontHeight, 0);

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
        drawCenteredText(g, characterNames[seatOrder[1]], topY);
        topY += fontHeight + 2;
        int oppositeY = topY;

        // In the centre blocks, i3 holds the column x and x holds the row y.
        int i3;
        for (i = 0; i < 16; ++i) {
            i3 = 94 + (i % 4 * 13);
            x = topY + (i / 4 * 16);
            g.setColor(16439786);
            g.fillRect(i3, x, 13, 16);
            g.setColor(0);
            drawTileFrame(g, i3, x);
        }

        g.setColor(0);
        g.drawString(characterNames[seatOrder[2]], 178 + (52 - defaultFont.stringWidth(characterNames[seatOrder[2]])) / 2, 179 - fontHeight, 0);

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
            i3 = 94 + (i % 4 * 13);
            x = topY + (i / 4 * 16);
            g.setColor(15138773);
            g.fillRect(i3, x, 13, 16);
            g.setColor(0);
            drawTileFrame(g, i3, x);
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
        drawImageBottomRight(g, buttonImages2[7]);
    }

    /**
     * drawLine includes both end points, so each outline covers 14 x 17 pixels and neighbouring
     * 13-pixel cells share a border line.
     */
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
        case 53:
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
        // and drawGame2 only draws state 1.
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
            // A slot in state 0 restarts at a random spot (x 0..239, y 0..199) with one of the
            // first three animations, so animations needs at least 3 entries.
            if (shopCosts[i] == 0) {
                shopCosts[i] = 1;
                shopLimits[i] = randomBelow(240);
                shopTimes[i] = randomBelow(200);
                shopCounts[i] = randomBelow(3);
                shopStocks[i] = 0;
            } else if (shopCosts[i] == 1) {
                ++shopStocks[i];
                // The frame index resets once it reaches frameCount, which keeps drawGame2's frame
                // lookup in range.
                if (shopStocks[i] >= animations[shopCounts[i]].actions[0].frameCount) {
                    shopCosts[i] = 0;
                    shopStocks[i] = 0;
                }
            }
        }
        // Always 0.
        return 0;
    }

    void drawGame2(Graphics g)
    {
        g.drawImage(background2, 0, 0, 0);
        for (int i = 0; i < shopTotal; ++i) {
            if (shopCosts[i] == 1) {
                animations[shopCounts[i]].drawFrame(g, animations[shopCounts[i]].actions[0].frames[shopStocks[i]], shopLimits[i], shopTimes[i]);
            }
        }

        if (opcode == 1) {
            drawMessageBox(g, currentLine, overlayX, arrowSprite);
        } else if (opcode == 21) {
            int boxW = 230;
            // The panel grows 24 pixels per line. For example, 3 lines give boxH 122 and boxY 99.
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
        case 50:
            // Keys 1 and 50 move up, and 2 and 56 move down. The cursor wraps within 0..3.
            --menuCursor;
            if (menuCursor < 0) {
                menuCursor = 3;
            }
            break;
        case 2:
        case 56:
            ++menuCursor;
            if (menuCursor > 3) {
                menuCursor = 0;
            }
            break;
        case 5:
        case 6:
        case 53:
            // 19 is the state that the back key returns to from the sub-screens opened here.
            keyPressed = 19;
            switch (menuCursor) {
            case 0:
                if (gameMode == 2) {
                    leaveScene((byte)19);
                    nextState = CMD_WIN;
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
            // Leaving for the main menu goes through the confirm screen, with confirmAction 1.
            case 3:
                keyPressed = 19;
                nextState = 111;
                confirmText = "\u662F\u5426\u8FD4\u56DE\u4E3B\u83DC\u5355";
                confirmAction = 1;
                break;
            }
            break;
        case 7:
            if (gameMode == 2) {
                leaveScene((byte)19);
                nextState = CMD_WIN;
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
        // Four items, each with a 2-pixel gap, plus 21 pixels of margin, placed 2 pixels above the
        // bottom edge.
        int blockH = (frameImages2[0].getHeight() + 2) * menuCount + 21;
        int baseY = 320 - blockH - 2;
        int itemW = frameImages2[0].getWidth();
        int itemH = frameImages2[0].getHeight();
        int iconW = frameImages2[2].getWidth();
        int iconH = frameImages2[2].getHeight() / 4;
        int curY = baseY;
        int iconX = 2 + (itemW - iconW) / 2;

        for (int i = 0; i < menuCount; ++i) {
            if (menuCursor == i) {
                g.drawImage(frameImages2[1], 2, curY, 0);
                // The icon strips hold four equal rows, one per item. The selected item uses the
                // highlighted strip, frameImages2[3].
                ImageUtil.drawRegion(g, frameImages2[3], 0, iconH * i, iconW, iconH, 0, iconX, curY + (itemH - iconH) / 2);
            } else {
                g.drawImage(frameImages2[0], 2, curY, 0);
                ImageUtil.drawRegion(g, frameImages2[2], 0, iconH * i, iconW, iconH, 0, iconX, curY + (itemH - iconH) / 2);
            }

            curY += itemH + 2;
        }
    }

    private void handleBackKey(int key) {
        switch (key) {
        case 7:
            changeState(keyPressed);
        }
    }

    private void drawAbout(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.drawImage(background2, 0, 0, 0);
        g.drawImage(aboutImg, (240 - aboutImg.getWidth()) / 2, 5, 0);
        int boxW = 220;
        int boxH = 200;
        int boxX = (240 - boxW) / 2;
        int boxY = 40;
        drawPanel(g, boxX, boxY, boxW, boxH, -1073741825, -1);
        // Centres a block eight CJK glyphs wide, using the glyph width measured into charWidth.
        int textX = (240 - charWidth * 8) / 2;
        int textY = boxY + 25;
        for (int i = 0; i < aboutLines.length; ++i) {
            g.drawString(aboutLines[i], textX, textY, 0);
            textY += fontHeight + 2;
        }
        drawImageBottomRight(g, buttonImages2[7]);
    }

    private void handleHelpKey(int key) {
        switch (key) {
        case 6:
            ++aboutPage;
            // Pages hold 7 lines each. Paging wraps from the last page back to page 0.
            if (aboutPage > Renderable.HELP_TEXT.length / 7 - 1)
                aboutPage = 0;
            break;
        case 7:
            // The help background is dropped when leaving help.
            background2 = null;
            changeState(keyPressed);
        }
    }

    private void drawHelp(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        g.drawImage(background2, 0, 0, 0);
        // Pages 0..3 use the first title image and later pages the second.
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
            // The last page shows two hands and the others three.
            if (aboutPage == Renderable.HELP_TEXT.length / 7 - 1)
                rows = 2;
            else {
                rows = 3;
            }
            for (int i = 0; i < rows; ++i) {
                // Text lines are 24 pixels apart and hand rows 48, so hand i starts after text
                // line i * 2 of the page.
                tileW = textX + defaultFont.stringWidth(Renderable.HELP_TEXT[aboutPage * 7 + i * 2]);
                int tileY = boxY + 20 + i * 48;

                // The first five tiles go on the text line and the remaining nine on the line
                // below, starting at textX. The last tile gets 7 extra pixels of space.
                for (int j = 0; j < 14; ++j) {
                    if (j == 13) tileW += 7;
                    // Help pages 4 and later use HELP_HANDS rows from (aboutPage - 4) * 3. For
                    // example, page 5, hand 1 uses row 4.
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
                // 111 makes the exit screen's key 7 quit outright instead of returning to an
                // earlier state.
                keyPressed = 111;
                changeState((byte)44);
                return;
            case 1:
                // Only free mode packs and stores its game state when leaving.
                if (gameMode == 1) {
                    prevState = 1;
                    packGameState();
                    // A failed save is ignored, so leaving for the main menu still happens.
                    try {
                        saveRecord2("free", 1, saveData);
                    } catch (Exception ignored) {
                    }
                }
                changeState((byte)1);
                return;
            }
            return;
        case 7:
            // Cancel returns to the state that opened the confirm box.
            nextState = keyPressed;
        }
    }

    private void drawConfirm(Graphics g)
    {
        int boxW = 220;
        int boxH = 100;
        int boxX = (240 - boxW) / 2;
        // With a 100-pixel box, boxY = 110 - 30 = 80.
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
            // 111 is set when the confirm screen saved the record before reaching this screen.
            if (keyPressed == 111) {
                midlet.exit();
            } else {
                changeState(keyPressed);
            }
        }
    }
}
