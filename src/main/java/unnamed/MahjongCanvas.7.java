package unnamed;

import com.mobai.client.MahjongMidlet;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// MIDP游戏画布
public class MahjongCanvas extends Canvas implements Runnable, Renderable {
    static Random random = new Random();
    byte phase = 0;

    byte[] tileCounts = new byte[12];

    byte prevState = 0;

    byte currentSeat = 0;

    private MahjongMidlet midlet;

    final byte STATE_INIT = 0;

    final byte CMD_DISCARD = 56;
    final byte CMD_WIN = 100;
    final byte CMD_HU = 79;
    final byte CMD_RESULT = 73;
    final byte CODE_1 = 1;
    final byte ACTION_DISCARD = 31;
    final byte ACTION_CHOW = 32;

    final byte LEVEL_BASIC = 2;
    final byte LEVEL_MEDIUM = 4;
    final byte LEVEL_HARD = 5;
    final byte LEVEL_EXPERT = 6;
    final byte ACTION_HU = 22;

    private CardHistory table;
    byte level2 = 1;


    public final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int fontHeight = defaultFont.getHeight();
    public boolean showButtons = true;

    int batchCount = 0;
    int dialogStep = 1;

    int[][] seatPositions;

    boolean dirty = false;

    byte[] dealtTiles = new byte[3];
    byte[] flowerCounts = new byte[3];

    Sprite dealSprite;
    int gameMode = 0;

    Image[] iconImages;
    Image iconImage;
    Image[] charImages;
    Image arrowLRImg;
    Image arrowIcon;

    Image background2;
    Image[] buttonImages2;
    private int animFrame;
    byte nextState = 0;
    byte drawIndex = 0;

    Image[] cardFrames;
    Image[] rightCroupierImages;
    Image[] backCroupierImages;

    Sprite[] effectAnimations;


    Image[] dialogFrames;


    Image[] menuImages;

    Image[] arrowButtons;

    Image[] cursorImages;

    String currentLine;

    int columnCount = 1;


    byte filterMode = 0;


    byte keyPressed;


    Image cursorImage;

    byte dealerSeat;

    int[][] dialogPositions = { { 20, 75 }, { 105, 55 }, { 210, 75 } };

    int shopSlots = 8;

    // 消息数据
    String[] messageLines = new String[2];

    int cursorRow = 0;

    int cursorTab = 0;

    int pageSize2 = 7;

    int scrollOffset = 0;

    int[] flags2 = new int[4];

    int[] handOrigin = new int[2];
    int[][] handPositions = { { 0, 265 }, { 6, 245 }, { 24, 229 }, { 40, 215 }, { 54, 203 } };
    int[][] meldPositions = { { 223, 261 }, { 206, 242 }, { 192, 226 }, { 180, 212 }, { 170, 201 } };

    private void drawDialog2(Graphics graphics) {
        drawGame(graphics);
        // columnCount must be 1..3 to index dialogPositions, so 0 would throw.
        graphics.drawImage(cursorImage,
                dialogPositions[columnCount - 1][0],
                dialogPositions[columnCount - 1][1], Graphics.TOP | Graphics.LEFT);
    }

    private void handleMainKey(int key) {
        switch (key) {
        // 向上移动光标
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                cursorRow--;
                if (cursorRow < 0) {
                    cursorRow = 7;
                    // Wrapping to the last row scrolls so the final page is shown. With
                    // shopSlots=8 the offset is 0.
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
                    // Scroll one row once the cursor passes the last visible slot.
                    if (cursorRow > shopSlots - 1 + scrollOffset) {
                        scrollOffset++;
                    }
                }
                break;
            // 购买按钮点击
            case 5:
            case Canvas.KEY_NUM5:
                // Record 71 so that the soft key 7 in the shop (changeState(keyPressed)) returns
                // to this item screen.
                keyPressed = 71;
                changeState((byte) 6);
                break;
            case 6:
                // An item is only consumed when its count is positive. Otherwise the out-of-stock
                // message is shown and no game starts.
                if (cursorRow == 0 && CardTables.counts[2] > 0) {
                    CardTables.counts[2]--;

                    midlet.isUsePai = true;
                    midlet.whichCardsUse = cursorRow;
                    midlet.newGame();

                    // flags2 counts dealt batches per seat for drawTable2, so it must be zeroed
                    // after newGame and before entering state 4, or the deal would start half
                    // revealed.
                    for (int i = 0; i < flags2.length; i++) {
                        flags2[i] = 0;
                    }
                    drawIndex = 11;
                    changeState((byte) 4);
                } else if (cursorRow > 0 && CardTables.counts[9 + cursorRow - 1] > 0) {
                    CardTables.counts[9 + cursorRow - 1]--;

                    midlet.isUsePai = true;
                    midlet.whichCardsUse = cursorRow;
                    midlet.newGame();

                    for (int i = 0; i < flags2.length; i++) {
                        flags2[i] = 0;
                    }
                    drawIndex = 11;
                    changeState((byte) 4);
                } else {
                    // dealerSeat holds the state to go back to once the message is dismissed.
                    // handleMessageKey copies it into nextState.
                    showButtons = false;
                    messageLines[0] = "该物品已用完";
                    messageLines[1] = "请去商店购买";
                    dealerSeat = 71;
                    repaintScreen();
                    nextState = CMD_RESULT;
                }
                break;
            // 开始游戏
            case 7:
                midlet.newGame();
                for (int i = 0; i < flags2.length; i++) {
                    flags2[i] = 0;
                }
                drawIndex = 11;
                changeState((byte) 4);
                break;
        }
    }

    // 绘制特殊牌选择界面
    private void drawShop(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(background2, 0, 0, Graphics.TOP | Graphics.LEFT);

        int y = 25;
        graphics.setColor(0x000000);

        for (int i = 0; i < 3; i++) {
            // The header strip is split into three frames, each centred in an 80 px column.
            ImageUtil.drawRegion(graphics, iconImages[0], iconImages[0].getWidth() / 3 * i, 0,
                    iconImages[0].getWidth() / 3, iconImages[0].getHeight(), 0,
                   (80 - iconImages[0].getWidth() / 3) / 2 + 80 * i, 5);
        }

        // Draw at most shopSlots rows, never past slot 7.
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

                // iconImages[3] holds nine rows; row 2 labels the slot-0 item.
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

                // iconImages[4] holds seven rows; slot s uses row s-1.
                ImageUtil.drawRegion(graphics, iconImages[4], 0,
                        (iconImages[4].getHeight() / 7) * (slot - 1),
                        iconImages[4].getWidth(),
                        iconImages[4].getHeight() / 7, 0,
                        (240 - iconImages[4].getWidth()) / 2, currentY);

                drawNumber(graphics, CardTables.counts[9 + (slot - 1)], 210, currentY + 8, iconImages[2]);
            }
        }

        // Row 0 uses labels 20 and 21. Row r uses the pair at 34+2(r-1); for example, row 3 uses
        // labels 38 and 39.
        int itemIndex = 0;
        if (cursorRow == 0) {

            itemIndex = 20;
        } else {

            itemIndex = 34 + (cursorRow - 1) * 2;
        }

        drawCenteredText(graphics, CardTables.labels[itemIndex], startY + y * shopSlots);
        drawCenteredText(graphics, CardTables.labels[itemIndex + 1],
                startY + y * shopSlots + fontHeight + 2);

        int centerX = (240 - cursorImages[0].getWidth()) / 2;
        // Arrows appear only when the eight rows cannot all fit.
        if (shopSlots < 8) {

            ImageUtil.drawTransformed(graphics, arrowIcon, centerX - arrowIcon.getWidth() - 2,
                    320 - arrowIcon.getHeight() - 2, 1);

            graphics.drawImage(arrowIcon, centerX + cursorImages[0].getWidth() + 2,
                    320 - arrowIcon.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
        }

        if (showButtons) {

            drawImageBottomLeft(graphics, buttonImages2[4]);

            graphics.drawImage(cursorImages[0], centerX,
                    320 - arrowButtons[0].getHeight() - 2, Graphics.TOP | Graphics.LEFT);

            drawImageBottomRight(graphics, buttonImages2[5]);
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
                // Return to whatever state the caller stored in dealerSeat before showing the
                // message.
                nextState = dealerSeat;
                break;
        }
    }

    // 绘制消息
    private void drawMessage(Graphics graphics) {
        int width = 220;
        int height = 90;
        int x = (240 - width) / 2;
        int y = (320 - height) / 2;

        // With a width of 220 and a height of 90, the panel sits at x=10, y=115.
        drawPanel(graphics, x, y, width, height, 0xEFFFFFFF, 0xFFFFFFFF);

        // Text starts 25 px below the panel top with 24 px line spacing. Null lines are skipped.
        y += 25;
        for (int i = 0; i < messageLines.length; i++) {
            if (messageLines[i] != null) {
                drawCenteredText(graphics, messageLines[i], y + 24 * i);
            }
        }
    }

    // 处理商店按键
    private void handleGameKey2(int key) {
        // Tab 0 lists 9 items and tab 1 lists 7. An item's index is cursorTab*9+cursorRow, so tab
        // 1 covers indices 9..15.
        int itemCount = cursorTab == 0 ? 9 : 7;

        switch (dialogStep) {
        // 购买确认对话框
            case 0:
                switch (key) {
                    case 6:
                        if (gameMode == 1) {
                            // The balance was checked before dialogStep became 0. Here the price
                            // is deducted and the owned count raised by one. Free mode (gameMode
                            // 1) uses freeScores[0]; other modes use the current seat's total.
                            midlet.freeScores[0] -= CardTables.values[cursorTab * 9 + cursorRow];
                        } else {
                            midlet.totalScores[currentSeat][0] -= CardTables.values[cursorTab * 9 + cursorRow];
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
                    case Canvas.UP:
                    case Canvas.KEY_NUM2:
                        cursorRow--;
                        if (cursorRow < 0) {
                            cursorRow = itemCount - 1;
                            // Wrapping to the bottom shows the last full page. Tab 0 gives 9-7=2;
                            // tab 1 gives 0.
                            scrollOffset = itemCount - pageSize2;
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
                            if (cursorRow > pageSize2 - 1 + scrollOffset) {
                                scrollOffset++;
                            }
                        }
                        return;
                    case 3:
                    case Canvas.KEY_NUM4:
                        // Tabs differ in length, so cursor and scroll restart at the top on every
                        // tab switch.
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
                            userScore = midlet.totalScores[currentSeat][0];
                        }
                        if (gameMode != 2) {
                            if (userScore >= CardTables.values[cursorTab * 9 + cursorRow]) {
                                dialogStep = 0;
                            } else {
                                messageLines[0] = "金钱不足，不能购买";
                                // After the message is dismissed, control returns to state 6, the
                                // shop.
                                dealerSeat = 6;
                                repaintScreen();
                                nextState = CMD_RESULT;
                            }
                        } else if (filterMode == 5) {
                            if (cursorTab * 9 + cursorRow == 0) {
                                dialogStep = 0;
                            } else {
                                messageLines[0] = "请购买道具“偷天换日”";
                                dealerSeat = 100;
                                repaintScreen();
                                nextState = CMD_RESULT;
                            }
                        } else if (userScore >= CardTables.values[cursorTab * 9 + cursorRow]) {
                            dialogStep = 0;
                        } else {
                            messageLines[0] = "金钱不足，不能购买";
                            dealerSeat = 6;
                            repaintScreen();
                            nextState = CMD_RESULT;
                        }
                        return;
                    case 7:
                        // In gameMode 2 with filterMode 5 the shop cannot be left until the
                        // required item is bought.
                        if (gameMode == 2) {
                            if (filterMode == 5) {
                                showButtons = false;
                                messageLines[0] = "请购买道具“偷天换日”";
                                dealerSeat = 100;
                                repaintScreen();
                                nextState = CMD_RESULT;
                            } else {
                                leaveScene((byte) 6);
                                nextState = 100;
                            }
                        } else {
                            changeState(keyPressed);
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
                        // In that scripted case, a successful purchase advances batchCount and
                        // runs the next script step.
                        if (gameMode == 2 && filterMode == 5) {
                            batchCount++;
                            runScriptStep();
                        }
                        return;
                }
                return;
        }
    }

    // 绘制商店界面
    private void drawScoreboard(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(background2, 0, 0, Graphics.TOP | Graphics.LEFT);

        int itemHeight = 30;
        graphics.setColor(0x000000);
        graphics.drawImage(charImages[0], (240 - charImages[0].getWidth()) / 2, 2,
                Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(charImages[3], 5, 5, Graphics.TOP | Graphics.LEFT);

        int userScore = 0;
        if (gameMode == 1) {
            userScore = midlet.freeScores[0];
        } else {
            userScore = midlet.totalScores[currentSeat][0];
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
            // The third header image is pulled 15 px further left than the other two.
            ImageUtil.drawRegion(graphics, charImages[1], frameWidth * i, 0,
                    frameWidth, frameHeight, 0,
                    (80 - frameWidth) / 2 + 80 * i + (i == 2 ? offsetX - 15 : offsetX) + offsetY, 30);
        }

        int iconWidth = charImages[2].getWidth();
        int iconHeight = charImages[2].getHeight() / 9;
        int itemCount = cursorTab == 0 ? 9 : 7;

        int endSlot = itemCount;
        if (scrollOffset + pageSize2 < endSlot) {
            endSlot = scrollOffset + pageSize2;
        }

        for (int slot = scrollOffset; slot < endSlot; slot++) {
            // Rows are 30 px apart from y=54. The highlight bar starts 4 px higher so it frames
            // the row.
            int currentY = 54 + itemHeight * (slot - scrollOffset);
            if (cursorRow == slot) {

                graphics.setColor(0xFFF000);
                graphics.fillRect(0, 50 + itemHeight * (cursorRow - scrollOffset), 240, itemHeight);
            }

            graphics.setColor(0x000000);
            if (cursorTab == 0) {

                // iconImage is a strip of nine equal columns, one per tab-0 slot.
                graphics.drawRegion(iconImage, iconImage.getWidth() / 9 * slot, 0,
                        iconImage.getWidth() / 9, iconImage.getHeight(), 0,
                        2, currentY - 4, Graphics.TOP | Graphics.LEFT);

                // charImages[2] is a strip of nine equal rows, indexed by slot.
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
        // The description pair index is 16+2*row+18*tab. For example, tab 1 row 2 uses labels 38
        // and 39.
        drawCenteredText(graphics,
                CardTables.labels[16 + cursorRow * 2 + cursorTab * 18],
                54 + itemHeight * pageSize2);
        drawCenteredText(graphics,
                CardTables.labels[16 + cursorRow * 2 + cursorTab * 18 + 1],
                54 + itemHeight * pageSize2 + fontHeight + 2);

        // Arrows appear only when the tab has more items than pageSize2. With pageSize2=7 that is
        // only tab 0.
        if (pageSize2 < itemCount) {

            ImageUtil.drawTransformed(graphics, arrowIcon, 120 - arrowIcon.getWidth() - 10,
                    320 - arrowIcon.getHeight() - 2, 1);

            graphics.drawImage(arrowIcon, 130, 320 - arrowIcon.getHeight() - 2,
                    Graphics.TOP | Graphics.LEFT);
        }

        // dialogStep 0 is the purchase confirmation and 2 is the success notice. Each has its own
        // frame image.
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

            graphics.drawImage(buttonImages2[6], 2,
                    320 - buttonImages2[6].getHeight() - 2,
                    Graphics.TOP | Graphics.LEFT);

            graphics.drawImage(buttonImages2[7],
                    240 - buttonImages2[7].getWidth() - 2,
                    320 - buttonImages2[7].getHeight() - 2,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    // 处理对话框按键（是否使用特殊牌）
    private void handleDialogKey2(int key) {
        switch (key) {
        // 使用特殊牌按钮
            case 6:
                // State 71 is the special item selection screen.
                changeState((byte) 71);
                break;
            // 不使用，直接开始游戏
            case 7:

                midlet.newGame();
                for (int i = 0; i < flags2.length; i++) {
                    flags2[i] = 0;
                }
                drawIndex = 11;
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
        effectAnimations[0].draw(graphics, effectAnimations[0].animations[6].frames[0],
                seatPositions[0][0], seatPositions[0][1]);

        effectAnimations[1].draw(graphics, effectAnimations[1].animations[0].frames[0],
                seatPositions[1][0], seatPositions[1][1]);

        effectAnimations[2].draw(graphics, effectAnimations[2].animations[0].frames[0],
                seatPositions[2][0], seatPositions[2][1]);

        // 绘制底部图片
        graphics.drawImage(menuImages[1], 0, 320 - menuImages[1].getHeight(),
                Graphics.TOP | Graphics.LEFT);

        // 绘制确认对话框
        int dialogWidth = 220;
        int dialogHeight = 80;
        int dialogX = (240 - dialogWidth) / 2;
        // The panel is raised 20 px above centre, giving y=100.
        int dialogY = (320 - dialogHeight) / 2 - 20;

        drawPanel(graphics, dialogX, dialogY, dialogWidth, dialogHeight,
                0xDFFFFFFF, 0);

        drawCenteredText(graphics, "是否使用特殊牌",
                dialogY + (dialogHeight - fontHeight) / 2);
    }

    // 绘制桌面
    void drawTable2(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);

        // 绘制菜单背景图片
        graphics.drawImage(menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);

        // 绘制三个角色精灵
        effectAnimations[0].draw(graphics, effectAnimations[0].animations[6].frames[0],
                seatPositions[0][0], seatPositions[0][1]);

        effectAnimations[1].draw(graphics, effectAnimations[1].animations[0].frames[0],
                seatPositions[1][0], seatPositions[1][1]);

        effectAnimations[2].draw(graphics, effectAnimations[2].animations[0].frames[0],
                seatPositions[2][0], seatPositions[2][1]);

        // 绘制底部图片
        graphics.drawImage(menuImages[1], 0, 320 - menuImages[1].getHeight(),
                Graphics.TOP | Graphics.LEFT);

        int handOffsetY = 0;

        TileList[] tileLists = midlet.tableGetCards();
        // 绘制其他三家的牌
        for (int seat = 1; seat < 4; seat++) {
            int meldCount = table.seatMelds[seat].size();
            switch (seat) {
                case 1:
                    // The visible count is batches+1 minus exposed melds, with one less while no
                    // batch is dealt. Example: flags2[1]=2 and no melds draws 3 frames;
                    // flags2[1]=0 draws none. handPositions has five rows, so this must stay at or
                    // below 5.
                    int leftHandCount = flags2[1] + 1 - meldCount;
                    if (flags2[1] == 0) {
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
                    int backCardCount = tileLists[2].size() - flags2[2] * 4;
                    if (flags2[2] == 4) {
                        backCardCount += 3;
                    }
                    // The row is centred as if 14 backs wide, and back i keeps a fixed column.
                    int startX = (240 - backCroupierImages[0].getWidth() * 14) / 2;
                    for (int i = tileLists[2].size() - 1; i >= backCardCount; i--) {
                        graphics.drawImage(backCroupierImages[0],
                                startX + backCroupierImages[0].getWidth() * i,
                                188 - handOffsetY,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case 3:
                    int rightHandCount = flags2[3] + 1 - meldCount;
                    if (flags2[3] == 0) {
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

        int cardCount = table.playerTiles.size();
        // A count of the form 3n+2 (for example 14) holds one extra tile, which is dropped so only
        // 3n+1 are laid out.
        if (cardCount % 3 == 2) {
            cardCount--;
        }
        int startX = handOrigin[0];
        int startY = handOrigin[1];
        // The player's hand is revealed with the same batch arithmetic as seat 2, working down
        // from the highest index.
        int visibleCount = cardCount - flags2[0] * 4;
        if (flags2[0] == 4) {
            visibleCount += 3;
        }
        for (int i = cardCount - 1; i >= visibleCount; i--) {
            Tile tile = (Tile) table.playerTiles.elementAt(i);
            if (tile != null) {
                drawCardFace(graphics, tile, startX, startY, false, true, 5);
            }
            // Tiles go right to left from handOrigin, 15 px apart.
            startX -= 15;
        }

        // 绘制动画当前帧
        int centerX = 120;
        int arrowY = 240 - handOffsetY;
        // Each animation frame is held for two ticks and wraps at frameCount.
        dealSprite.draw(graphics, dealSprite.animations[0].frames[animFrame / 2 % dealSprite.animations[0].frameCount],
                centerX, arrowY);
    }

    // 自由模式下玩家分数高于其他三家且各项均不为0时返回true
    boolean canFinish() {
        boolean allHaveFlowers = true;

        for (int i = 1; i < 4; i++) {
            // The player must beat every other seat strictly, so a tie returns false.
            if (midlet.freeScores[0] <= midlet.freeScores[i]) {
                return false;
            }
        }

        // flowerCounts is read over dealtTiles.length; both arrays are 3 long. A single zero entry
        // makes the result false.
        for (int i = 0; i < dealtTiles.length; i++) {
            if (flowerCounts[i] == 0) {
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
            // Only opponents with strictly lower totals count, so ties do not improve the rank.
            if (midlet.totalScores[currentSeat][0] > midlet.totalScores[currentSeat][i]) {
                rankAbove++;
            }
        }

        // level2为7时需超过三家，否则超过两家即可
        if (level2 == 7) {
            if (rankAbove >= 3) {
                // dirty records whether the rank target was met, and it selects the seat's win or
                // lose text.
                dirty = true;
                currentLine = CardData.winTexts[currentSeat];
            } else {
                dirty = false;
                currentLine = CardData.loseTexts[currentSeat];
            }
        } else {
            if (rankAbove >= 2) {
                dirty = true;
                currentLine = CardData.winTexts[currentSeat];
            } else {
                dirty = false;
                currentLine = CardData.loseTexts[currentSeat];
            }
        }

        // Reset the dialog step before switching to the result state.
        dialogStep = 0;
        changeState((byte) CMD_HU);
    }
}
