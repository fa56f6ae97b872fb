package unnamed;

/**
 * 一张麻将牌。id = 牌面*4 + 1..4，kind 为牌面 0..33：0-8 万，9-17 条，18-26 筒，27-30 东南西北，
 * 31-33 中发白。
 */
public class Tile {
    public int id;
    public int suit;
    public int rank;
    public int state;
    public int kind;
    public boolean selected;

    public Tile(int id) {
        this.id = id;
        kind = (id - 1) / 4;
        suit = kind / 9;
        rank = kind % 9 + 1;
    }
}
