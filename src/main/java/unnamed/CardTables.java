/*
 * Static tables for sixteen cards: a per-card counter array, names with descriptions, and a
 * per-card integer value.
 */
package unnamed;

public class CardTables {
    /**
     * Sixteen zeros, one slot per card name, the same length as values.
     */
    static int[] counts = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    // 16 card names, then for each card its description followed by an empty entry
    static String[] labels = {"偷天换日","移花接木","随心所欲","火眼金睛","顺手牵羊","幻境迷魂",
            "财大气粗","一毛不拔","雀神现世","七小对","大四喜","大三元",
            "四暗刻","清一色","十三幺","一条龙","将一张牌换为指定牌","","将一张牌换为随机牌","","随机获得一种特殊牌","",
            "想看谁的牌就看谁的牌","","指定对手换指定一张牌","","和指定对手换整套牌","","本局获胜后金钱加倍","","本局失败后扣金钱减半",
            "","当前局立即获胜","","得到类似七小对的牌型","","得到类似大四喜的牌型","","得到类似大三元的牌型","",
            "得到类似四暗刻的牌型","","得到类似清一色的牌型","","得到类似十三幺的牌型","","得到类似一条龙的牌型",""};
    /**
     * Sixteen entries, one per card name in labels.
     */
    static int[] values = {200,50,200,100,150,250,500,500,1000,200,300,400,500,600,700,800};
}
