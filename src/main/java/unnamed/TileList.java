package unnamed;

import java.util.Vector;

/**
 * 一组牌（手牌、牌墙），也用来装胡牌的番种条目。
 */
public class TileList extends Vector {
}
