package unnamed;

import com.mobai.client.MahjongMidlet;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas holding the item drawer and the per-item selection screens. Each key handler ends the
 * same way: in game mode 2 it calls leaveScene with its own state and sets nextState to 100;
 * otherwise it calls changeState(11).
 */
public class MahjongCanvas
extends Canvas
implements Runnable,
Renderable {
    static Random random = new Random();
    byte phase = 0;
    byte prevState = 0;
    byte level = 1;
    final byte STATE_INIT = 0;
    final byte CMD_DISCARD = 56;
    final byte CMD_WIN = 100;
    final byte CMD_HU = 79;
    final byte CMD_SELECT = 60;
    final byte CMD_CONFIRM = 61;
    final byte CMD_HELP = 64;
    final byte CMD_SHOW = 71;
    final byte CMD_RESULT = 73;
    final byte ONE = 1;
    final byte ACTION_DISCARD = 31;
    final byte ACTION_HU = 22;
    public final Font smallFont = Font.getFont(0, 0, 8);
    final Font largeFont = Font.getFont(0, 0, 16);
    int fontHeight = this.defaultFont.getHeight();
    int dialogStep = 1;
    int[][] seatPositions;
    /**
     * One entry per item row (0..8). A value of 1 means that item was already used, and the item
     * list refuses it again. The same index is used into CardTables.counts.
     */
    public byte[] flags = new byte[9];
    Sprite jianAnimation;
    int cursorX2 = 0;
    int cursorY2 = 0;
    int gameMode = 0;
    Image[] iconImages;
    Image arrowIcon;
    Image background2;
    Image[] buttonImages2;
    private int animFrame;
    byte nextState = 0;
    byte dealerSeat;
    private MahjongMidlet midlet;
    private CardHistory table;
    private int cursorStep;
    int[] frameBuffer;
    Image[] backCroupierImages;
    Sprite effect;
    int effectTimer = 0;
    boolean effectActive = false;
    Image[] tileImages;
    int roundCount = 0;
    boolean hasSwapProp = false;
    /**
     * Equal to the item count of 9, so the whole list fits and scrollOffset stays 0. Lower values
     * turn on scrolling and the arrow hints.
     */
    int maxVisibleRows = 9;
    int pixelX = 0;
    int colOffset = 0;
    int columnCount = 1;
    Image cursorImage;
    TileList shopMenu;
    /**
     * Cursor spots for seats 1..3, indexed by columnCount - 1.
     */
    int[][] dialogPositions = new int[][]{{20, 75}, {105, 55}, {210, 75}};
    String[] messageLines = new String[2];
    public boolean showButtons = true;
    int cursorRow = 0;
    int scrollOffset = 0;
    int[] handOrigin = new int[2];

    /**
     * Key 1/50 moves up, 2/56 moves down, 5/6/53 confirms and 7 backs out; 50, 56 and 53 are the
     * codes of the '2', '8' and '5' number keys. dialogStep 1 is list browsing and dialogStep 0 is
     * the confirm prompt.
     */
    private void handleItemKey(int keyCode) {
        switch (keyCode) {
            case 1:
            case 50:
                if (this.dialogStep == 1) {
                    this.cursorRow--;
                    if (this.cursorRow < 0) {
                        this.cursorRow = 8;
                        // Wrapping from the top lands on row 8, so the window is scrolled to its
                        // last page. With 9 visible rows this gives 0.
                        this.scrollOffset = 9 - this.maxVisibleRows;
                        break;
                    }
                    // Keeps the cursor inside the visible window after moving up.
                    if (this.scrollOffset > this.cursorRow) {
                        this.scrollOffset--;
                    }
                }
                break;
            case 2:
            case 56:
                if (this.dialogStep == 1) {
                    this.cursorRow++;
                    if (this.cursorRow > 8) {
                        this.cursorRow = 0;
                        this.scrollOffset = 0;
                        break;
                    }
                    // The window spans scrollOffset to scrollOffset + maxVisibleRows - 1. Moving
                    // past its bottom slides it down by one.
                    if (this.cursorRow > this.maxVisibleRows - 1 + this.scrollOffset) {
                        this.scrollOffset++;
                    }
                }
                break;
            case 5:
            case 6:
            case 53:
                if (this.dialogStep == 1) {
                    // Row 2 is always refused from this list. The checks run in this order: row 2,
                    // then already used this round, then none left. Each one shows a two-line
                    // message and moves on to state 73.
                    if (this.cursorRow == 2) {
                        this.showButtons = false;
                        this.messageLines[0] = "\u8be5\u9053\u5177\u53ea\u80fd\u5728\u5f00\u5c40\u65f6";
                        this.messageLines[1] = "\u4f7f\u7528";
                        if (this.gameMode == 2) {
                            this.dealerSeat = 100;
                        } else {
                            this.dealerSeat = 57;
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
                            this.dealerSeat = 100;
                        } else {
                            this.dealerSeat = 57;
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
                            this.dealerSeat = 100;
                        } else {
                            this.dealerSeat = 57;
                        }
                        this.repaintScreen();
                        this.nextState = 73;
                        break;
                    }
                    // All checks passed, so the confirm prompt (dialogStep 0) opens for the
                    // highlighted row.
                    this.dialogStep--;
                    break;
                }
                // Rows 0, 1, 3, 4 and 5 open their own selection screens (states 60..64), where
                // the item is consumed. Rows 6..8 are consumed here at once.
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
                            this.cursorX2++;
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
                            this.cursorY2++;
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
                        // Unlike rows 6 and 7, in mode 2 this row also calls leaveScene(57) before
                        // nextState is set.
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
            // Backing out of the prompt returns to the list. Backing out of the list leaves,
            // except in mode 2 while hasSwapProp is set, where a message is shown instead.
            case 7:
                if (this.dialogStep == 0) {
                    this.dialogStep++;
                    break;
                }
                if (this.gameMode == 2) {
                    if (this.hasSwapProp) {
                        this.showButtons = false;
                        this.messageLines[0] = "\u8bf7\u4f7f\u7528\u9053\u5177\u201c\u5077\u5929\u6362\u65e5\u201d";
                        this.dealerSeat = 100;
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

    /**
     * Draws the item list on a fixed 240x320 screen. Each row is 25 px tall, starting at y 29.
     */
    private void drawItemDrawer(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(this.background2, 0, 0, 0);
        int rowHeight = 25;
        graphics.setColor(0);
        for (int tab = 0; tab < 3; tab++) {
            // Three tab slices, each a third of the icon width, centred in 80 px columns. For
            // example, an icon 180 wide gives 60 px slices at x 10, 90 and 170.
            ImageUtil.drawRegion(graphics, this.iconImages[0], this.iconImages[0].getWidth() / 3 * tab, 0, this.iconImages[0].getWidth() / 3, this.iconImages[0].getHeight(), 0, (80 - this.iconImages[0].getWidth() / 3) / 2 + 80 * tab, 5);
        }
        // Last row drawn is the smaller of 9 and scrollOffset + maxVisibleRows.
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
            // iconImages[3] is a vertical strip of nine row labels, each height / 9 tall, picked
            // by row.
            ImageUtil.drawRegion(graphics, this.iconImages[3], 0, this.iconImages[3].getHeight() / 9 * row, this.iconImages[3].getWidth(), this.iconImages[3].getHeight() / 9, 0, (240 - this.iconImages[3].getWidth()) / 2, y);
            this.drawNumber(graphics, CardTables.counts[row], 210, y + 8, this.iconImages[2]);
        }
        graphics.setColor(0);
        // Each item has two description lines, at labels 16 + 2 * row and the one after it. Row 0
        // uses 16 and 17, and row 8 uses 32 and 33.
        this.drawCenteredText(graphics, CardTables.labels[16 + this.cursorRow * 2], top + rowHeight * this.maxVisibleRows);
        this.drawCenteredText(graphics, CardTables.labels[16 + this.cursorRow * 2 + 1], top + rowHeight * this.maxVisibleRows + this.fontHeight + 2);
        // Arrow hints appear only when the list is shorter than the nine items.
        if (this.maxVisibleRows < 9) {
            ImageUtil.drawTransformed(graphics, this.arrowIcon, 120 - this.arrowIcon.getWidth() - 10, 320 - this.arrowIcon.getHeight() - 2, 1);
            graphics.drawImage(this.arrowIcon, 130, 320 - this.arrowIcon.getHeight() - 2, 0);
        }
        if (this.dialogStep == 0) {
            int width = 200;
            int height = 60;
            // Centres the panel plus a 45 px margin vertically: (320 - 105) / 2 = 107.
            int panelY = (320 - (height + 45)) / 2;
            this.drawPanel(graphics, (240 - width) / 2, panelY, width, height, -268435457, 0);
            this.drawCenteredText(graphics, "\u662f\u5426\u4f7f\u7528\u9053\u5177", panelY + (height - this.fontHeight) / 2);
        } else if (this.showButtons) {
            this.drawImageBottomLeft(graphics, this.buttonImages2[4]);
            this.drawImageBottomRight(graphics, this.buttonImages2[5]);
        }
    }

    // Exchanges the contents of two tiles.
    void swapTiles(Tile tile, Tile tile2) {
        // Swaps field by field, so both Tile objects keep their identity, and any list holding
        // either one sees the new contents. Handlers pass a fresh Tile as the first argument to
        // overwrite a hand tile, and that fresh object is then dropped.
        int id = tile.id;
        int suit = tile.suit;
        int rank = tile.rank;
        int state = tile.state;
        int kind = tile.kind;
        tile.id = tile2.id;
        tile.suit = tile2.suit;
        tile.rank = tile2.rank;
        tile.state = tile2.state;
        tile.kind = tile2.kind;
        tile2.id = id;
        tile2.suit = suit;
        tile2.rank = rank;
        tile2.state = state;
        tile2.kind = kind;
    }

    /**
     * Two-step item screen. dialogStep 1 picks one of the 34 tile kinds, and dialogStep 0 picks
     * the hand tile to replace with it.
     */
    private void handleAnimKey(int keyCode) {
        switch (keyCode) {
            case 1:
            case 50:
                if (this.dialogStep == 1) {
                    // The kind grid has 12 per row. Vertical moves jump 12 and are ignored when
                    // they would leave 0..33; for example, 25 + 12 = 37 is refused.
                    int target = this.colOffset - 12;
                    if (target < 0) {
                        return;
                    }
                    this.colOffset = target;
                }
                break;
            case 2:
            case 56:
                if (this.dialogStep == 1) {
                    int target = this.colOffset + 12;
                    if (target > 33) {
                        return;
                    }
                    this.colOffset = target;
                }
                break;
            case 3:
            case 52:
                if (this.dialogStep == 1) {
                    this.colOffset--;
                    if (this.colOffset < 0) {
                        this.colOffset = 33;
                    }
                    break;
                }
                // At dialogStep 0 the cursor wraps over the hand positions instead of the 34
                // kinds.
                this.colOffset--;
                if (this.colOffset < 0) {
                    this.colOffset = this.table.hand.size() - 1;
                }
                break;
            case 4:
            case 54:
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
            case 53:
                // The item is consumed only at this final confirm. In mode 2, roundCount and
                // runScriptStep are advanced before leaving.
                if (this.dialogStep == 0) {
                    Tile tile = (Tile) this.table.hand.elementAt(this.colOffset);
                    // Builds the replacement from the chosen kind as kind * 4 + 1. For example,
                    // kind 10 gives 41.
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
                // Remembers the chosen kind in pixelX and restarts the cursor at the first hand
                // tile.
                this.pixelX = this.colOffset;
                this.colOffset = 0;
                this.dialogStep--;
                break;
            case 7:
                // Back out from the kind grid leaves without consuming. From the hand step it
                // returns to the grid with both selections reset.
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

    /**
     * Draws the game, then the frameBuffer overlay with alpha, then the 34-kind grid and the
     * cursors.
     */
    private void drawAnim(Graphics graphics) {
        this.drawGame(graphics);
        graphics.drawRGB(this.frameBuffer, 0, 240, 0, 0, 240, 320, true);
        int perRow = 12;
        // Centres 12 columns of 15 px: (240 - 180) / 2 = 30.
        int left = (240 - 15 * perRow) / 2;
        int top = 140;
        for (int kind = 0; kind < 34; kind++) {
            // Kind k sits at x 30 + 15 * (k % 12), y 140 + 30 * (k / 12). For example, kind 25 is
            // at (45, 200).
            graphics.drawImage(this.tileImages[kind], left + 15 * (kind % perRow), top + kind / perRow * 30, 0);
        }
        // During the hand step the grid keeps a marker on the chosen kind.
        if (this.dialogStep < 1) {
            this.jianAnimation.drawFrame(graphics, this.jianAnimation.actions[0].frames[this.animFrame % this.jianAnimation.actions[0].frameCount], left + 2 + 15 * (this.pixelX % perRow), top + this.pixelX / perRow * 30 - 6);
        }
        if (this.dialogStep == 0) {
            // Hand tiles are laid out leftwards from handOrigin, and the last tile is pushed 7 px
            // right. With 14 tiles, tile 0 is at handOrigin[0] - 180 and tile 13 is at
            // handOrigin[0] + 22 before the +2 cursor offset.
            int lastIndex = this.table.hand.size() - 2;
            int x = this.handOrigin[0] - 15 * lastIndex;
            if (this.colOffset == lastIndex + 1) {
                x += 7;
            }
            int y = this.handOrigin[1];
            this.jianAnimation.drawFrame(graphics, this.jianAnimation.actions[0].frames[this.animFrame % this.jianAnimation.actions[0].frameCount], x + 2 + 15 * this.colOffset, y - 6);
        } else {
            this.jianAnimation.drawFrame(graphics, this.jianAnimation.actions[0].frames[this.animFrame % this.jianAnimation.actions[0].frameCount], left + 2 + 15 * (this.colOffset % perRow), top + this.colOffset / perRow * 30 - 6);
        }
    }

    /**
     * One-step item: confirm replaces the selected hand tile with a tile built from
     * randomBelow(34) * 4 + 1.
     */
    private void handleYhjmKey(int keyCode) {
        switch (keyCode) {
            case 3:
            case 52:
                this.colOffset--;
                if (this.colOffset < 0) {
                    this.colOffset = this.table.hand.size() - 1;
                }
                break;
            case 4:
            case 54:
                this.colOffset++;
                if (this.colOffset > this.table.hand.size() - 1) {
                    this.colOffset = 0;
                }
                break;
            case 5:
            case 6:
            case 53:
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

    private void drawYhjm(Graphics graphics) {
        this.drawGame(graphics);
        int lastIndex = this.table.hand.size() - 2;
        int x = this.handOrigin[0] - 15 * lastIndex;
        int y = this.handOrigin[1];
        if (this.colOffset == lastIndex + 1) {
            x += 7;
        }
        this.jianAnimation.drawFrame(graphics, this.jianAnimation.actions[0].frames[this.animFrame % this.jianAnimation.actions[0].frameCount], x + 2 + 15 * this.colOffset, y - 6);
    }

    /**
     * flags[3] doubles as the screen state here. While it is 0 the player picks seat 1..3; the
     * first confirm sets it, uses up one count and reveals that seat's tiles.
     */
    private void handleHypjKey(int keyCode) {
        switch (keyCode) {
            case 3:
            case 52:
                if (this.flags[3] == 0) {
                    this.columnCount--;
                    if (this.columnCount < 1) {
                        this.columnCount = 3;
                    }
                }
                break;
            case 4:
            case 54:
                if (this.flags[3] == 0) {
                    this.columnCount++;
                    if (this.columnCount > 3) {
                        this.columnCount = 1;
                    }
                }
                break;
            case 5:
            case 6:
            case 53:
                // Nothing is consumed until this confirm, so backing out before it costs no item.
                if (this.flags[3] == 0) {
                    this.flags[3] = 1;
                    CardTables.counts[3]--;
                    break;
                }
                // A confirm after the reveal plays the effect and leaves.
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
            // After a reveal, backing out still plays the effect. Before a reveal it just leaves.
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

    /**
     * Shows the chosen seat's tiles face up once flags[3] is 1; until then only the seat cursor is
     * drawn.
     */
    private void drawHypj(Graphics graphics) {
        this.drawGame(graphics);
        TileList[] cards = this.midlet.tableGetCards();
        int size = cards[this.columnCount].size();
        // Centres the row at 15 px per tile. For example, 13 tiles give (240 - 195) / 2 = 22.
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

    /**
     * Three-step item screen. dialogStep 2 picks seat 1..3, dialogStep 1 picks one's own hand
     * tile, and dialogStep 0 picks one of that seat's tiles. Key 7 steps back one stage, and
     * leaves from stage 2.
     */
    private void handleTableKey(int keyCode) {
        switch (keyCode) {
            case 3:
            case 52:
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
            case 54:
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
            case 53:
                // pixelX holds the own-hand index chosen at dialogStep 1.
                if (this.dialogStep == 0) {
                    Tile tile = (Tile) this.table.hand.elementAt(this.pixelX);
                    // Because swapTiles exchanges contents, the object in shopMenu receives the
                    // hand tile's values as well.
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
                // Loads the chosen seat's tiles as the list picked from at dialogStep 0.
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

    /**
     * The seat's tiles are drawn with backCroupierImages[0], one image width apart and centred at
     * y 160.
     */
    private void drawTable(Graphics graphics) {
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
                this.jianAnimation.drawFrame(graphics, this.jianAnimation.actions[0].frames[this.animFrame % this.jianAnimation.actions[0].frameCount], x + 15 * this.colOffset, y - 6);
            }
            if (this.dialogStep == 0) {
                // At the last step two cursors show, one on the seat tile under selection and one
                // on the hand tile remembered in pixelX.
                this.jianAnimation.drawFrame(graphics, this.jianAnimation.actions[0].frames[this.animFrame % this.jianAnimation.actions[0].frameCount], x + this.backCroupierImages[0].getWidth() * this.colOffset, y - 6);
                int lastIndex = this.table.hand.size() - 2;
                int handX = this.handOrigin[0] - 15 * lastIndex;
                if (this.pixelX == lastIndex + 1) {
                    handX += 7;
                }
                int handY = this.handOrigin[1];
                this.jianAnimation.drawFrame(graphics, this.jianAnimation.actions[0].frames[this.animFrame % this.jianAnimation.actions[0].frameCount], handX + 15 * this.pixelX, handY - 6);
            }
        }
    }

    /**
     * One-step item: picks seat 1..3 and, on confirm, exchanges hands and melds with it.
     */
    private void handleSwapHandKey(int keyCode) {
        switch (keyCode) {
            case 3:
            case 52:
                this.columnCount--;
                if (this.columnCount < 1) {
                    this.columnCount = 3;
                }
                break;
            case 4:
            case 54:
                this.columnCount++;
                if (this.columnCount > 3) {
                    this.columnCount = 1;
                }
                break;
            case 5:
            case 6:
            case 53:
                {
                    // Exchange hands with the chosen seat, keeping the drawn tile.
                    Tile drawn = (Tile) this.table.hand.lastElement();
                    // The drawn tile, the last element, is taken off first so it is not swapped
                    // away; it is re-added after the other seat's tiles.
                    this.table.hand.removeElementAt(this.table.hand.size() - 1);
                    TileList ownHand = new TileList();
                    for (int index = 0; index < this.table.hand.size(); index++) {
                        ownHand.addElement(this.table.hand.elementAt(index));
                    }
                    // table.hand must be copied into ownHand before this clear, because it is
                    // refilled from the other seat next.
                    this.table.hand.removeAllElements();
                    for (int index = 0; index < this.midlet.server.hands[this.columnCount].size(); index++) {
                        this.table.hand.addElement(this.midlet.server.hands[this.columnCount].elementAt(index));
                    }
                    this.table.hand.addElement(drawn);
                    // The other seat's hand is cleared only after its tiles were copied into
                    // table.hand.
                    this.midlet.server.hands[this.columnCount].removeAllElements();
                    for (int index = 0; index < ownHand.size(); index++) {
                        this.midlet.server.hands[this.columnCount].addElement(ownHand.elementAt(index));
                    }
                    Object cleared = null;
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
            // Backing out consumes nothing, though cursorStep is still set to 4.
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
}
