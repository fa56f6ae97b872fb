/*
 * Holds one hand's table state: the player's concealed tiles, each of four seats' melds, the
 * discards still lying, and every drawn or discarded tile in order.
 */
package unnamed;

import java.util.Vector;

/**
 * 一局的牌桌：玩家手牌、四家的副露、出过的牌和摸打记录。
 */
public class GameTable {
    /** 玩家的暗牌；刚摸的牌在最后，其余按牌面排好 */
    public TileList hand = new TileList();
    /** 每家一个 Vector，里面每个副露是 3 或 4 张牌的 Vector */
    public Vector[] melds = new Vector[4];
    /** 桌面上的弃牌（被吃碰杠的牌已拿走） */
    public Vector discards = new Vector();
    /** 每张摸到和打出的牌，最后一张是当前的牌 */
    public Vector history = new Vector();

    /**
     * Fills every seat's meld slot with an empty Vector, so none is null before a meld is added.
     */
    public GameTable() {
        for (int i = 0; i < 4; i++) {
            melds[i] = new Vector();
        }
    }
}
