/*
 * Static helpers for the result screen and for tile lookup, plus the list of hand-type ids matched
 * by the player's last win, which GameServer fills.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 番种条目和牌的查找。
 */
public class CardMatcher {
    /** 玩家本局胡牌满足的牌型序号（十进制字符串，对应 handTypeNames） */
    public static Vector matchedIds = new Vector();

    /** 结算界面的一行：name 番种名，score 番数 */
    public static Object createEntry(String name, int score) {
        // A Hashtable keyed by "name" and "score", with the score boxed as an Integer.
        Hashtable entry = new Hashtable();
        entry.put("name", name);
        entry.put("score", new Integer(score));
        return entry;
    }

    /** 列表中第一张花色和 id 都相同的牌，没有则为 null */
    public static Tile findTile(TileList list, int suit, int id) {
        for (int i = 0; i < list.size(); i++) {
            Tile t = (Tile) list.elementAt(i);
            if (t.suit == suit && t.id == id) {
                return t;
            }
        }
        return null;
    }
}
