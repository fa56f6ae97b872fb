/*
 * MIDlet entry point that owns the canvas, the rule engine, the money tables and the dealer
 * counters. startApp builds the engine and the canvas once and then shows the canvas. Each table
 * action from the canvas is passed unchanged to GameServer, which also reads and updates the
 * dealer, the game counters and the special-tile choice kept here.
 */
package com.mobai.client;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameServer;
import unnamed.MahjongCanvas;
import unnamed.Tile;
import unnamed.TileList;

/**
 * 麻将 MIDlet：持有画布、规则引擎和比分，牌桌操作都转给 GameServer。
 */
public class MahjongMidlet extends MIDlet {
    public MahjongCanvas canvas;
    public GameServer server;
    /** 自由模式已打的局数 */
    public int numGames;
    /** 庄家连胜的局数 */
    public int numDeals;
    /** 庄家座位 1..4 */
    public int dealer = 1;
    /**
     * Money of the four seats in free mode; each seat starts at 5000.
     */
    public int[] freeScores = new int[4];
    /** 故事模式每关一行，每行四家的金钱 */
    public int[][] totalScores = new int[7][4];
    /**
     * Filled with 5000 for all seven stages and four seats, the same as totalScores.
     */
    public int[][] initScores = new int[7][4];
    /** 下一局是否发特殊牌 */
    public boolean isUsePai;
    /** 特殊牌：0 随心所欲，1..7 七小对 大四喜 大三元 四暗刻 清一色 十三幺 一条龙 */
    public int whichCardsUse;

    public MahjongMidlet() {
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 4; j++) {
                initScores[i][j] = 5000;
                totalScores[i][j] = 5000;
            }
        }
        for (int i = 0; i < 4; i++) {
            freeScores[i] = 5000;
        }
    }

    protected void startApp() {
        // The engine is built before the canvas, and only the first time; after a pause startApp
        // just shows the existing canvas again. GameServer's newGame() reads midlet.canvas, so it
        // must not run before this point.
        if (canvas == null) {
            server = new GameServer(this);
            canvas = new MahjongCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void exit() {
        notifyDestroyed();
    }

    public void gotoURL(String url) {
        // If the platform cannot open the URL, the exception is swallowed and nothing is shown.
        try {
            platformRequest(url);
        } catch (ConnectionNotFoundException e) {
        }
    }

    public void newGame() {
        server.newGame();
    }

    public void serverHuMJGame(int seat, boolean lock, TileList fans, int[] money) {
        server.serverHuMJGame(seat, lock, fans, money);
    }

    public TileList[] tableGetCards() {
        // Returns the engine's own array, so hands[0] is the live player hand, not a copy.
        return server.hands;
    }

    public void tablePlayedCard(Tile tile) {
        server.tablePlayedCard(tile);
    }

    public void tableDoEat(Tile claimed, Tile[] row) {
        server.tableDoEat(claimed, row);
    }

    public void tableDoGung(int n) {
        server.tableDoGung(n);
    }

    public void tableDoPong(Tile tile) {
        server.tableDoPong(tile);
    }

    public void tableDoHu() {
        server.tableDoHu();
    }

    public void tableNoAction() {
        server.tableNoAction();
    }
}
