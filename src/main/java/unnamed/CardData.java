package unnamed;

/**
 * The character sprite tables and the game's text lines, written for this build
 * because the original tables are missing. Index 0..12 follows characterNames of MahjongCanvas.
 */
public class CardData {
    // 每个角色的动画名，对应 /action/roleN.a
    static String[] actionNames = {"role0","role1","role2","role3","role4","role5","role6",
            "role7","role8","role9","role10","role11","role12"};
    // 每个角色动画用到的图片名
    static String[][] actionFrames = {{"role0"},{"role1"},{"role2"},{"role3"},{"role4"},{"role5"},{"role6"},
            {"role7"},{"role8"},{"role9"},{"role10"},{"role11"},{"role12"}};
    // 牌桌上滚动的提示
    static String[] scrollTips = {"按#键可以使用道具","按右软键可以进入商店购买道具","按2或8键可以查看牌河",
            "特殊牌要在开局前使用","同一种道具每局只能使用一次","自由模式中按*键可以查看胡牌目标"};
    // 一局前段对手随口说的话
    static String[] earlyRemarks = {"今儿手气不错","这牌怎么打才好","慢慢来，不着急","看我的！"};
    // 一局后段对手随口说的话
    static String[] lateRemarks = {"快些出牌呀","就差一张了","牌都快摸完了","这局怕要流局了"};
    /**
     * What character i says: [0] another seat wins, [1] another seat claims a tile, [2] it wins,
     * [3] after the player uses an item.
     */
    static String[][] speeches = {
            {"牌局输赢莫挂心","这张倒便宜了你","承让了，各位","宝兄弟又使什么花样"},
            {"罢了，原是我命薄","偏你眼尖手快","这一局可是我的了","又拿什么来哄我"},
            {"好牌！下回该我了","哎呀，被你抢先了","哈哈，胡了胡了！","二哥哥好会耍赖"},
            {"恭喜恭喜","且由你去","多谢各位成全","这道具倒是新奇"},
            {"输赢皆是空","拿去便是","原来我也能胡","何必如此执着"},
            {"哇，好厉害","那张我也想要","我胡啦！","这是什么戏法？"},
            {"技艺精湛，当赏","好眼力","本宫也沾沾喜气","宝玉，不可胡闹"},
            {"我又输了……","罢了，由你吧","这……我胡了？","这样也行吗"},
            {"俗，太俗","也罢","缘法如此","旁门左道"},
            {"大家尽兴就好","这张给你吧","承让承让","宝兄弟别太淘气"},
            {"哟，这银子不好赚","好你个猴儿","拿钱来，一个不许少","当我看不见？"},
            {"这局算你赢","手倒是快","理家打牌我都在行","你这是作弊！"},
            {"老身眼都看花了","哎哟，牌被拿走啦","老身也胡了一把！","这是什么稀罕玩意"}
    };
    // 剧情模式每关过关时的话，按关卡 0..6
    static String[] winTexts = {"初战告捷！新的对手在前面等着你","又赢一场，园子里都在传你的名声",
            "连战连胜，姑娘们都不敢小看你了","漂亮！已经过了一半的关卡","越战越勇，冠军离你不远了",
            "再胜一场，就能进最后的决赛了","大获全胜！宝玉就是麻将大赛冠军"};
    // 剧情模式每关没过关时的话
    static String[] loseTexts = {"这场没赢，再练练手吧","差了一点，下回一定行","姑娘们牌技不俗，再来一次",
            "胜败乃常事，重新来过吧","还差一口气，别灰心","决赛就在眼前，再试一次","决赛失利，对手技高一筹"};
    // 剧情模式每关输光金钱时的话
    static String[] stageMessages = {"银子输光了，这一关重新来过","钱袋空了，下回出牌要小心",
            "输得精光，再来一次吧","银子没了，先回去歇歇","一文不剩，这关还得再打",
            "钱都输光了，再接再厉","决赛输光了银子，重新来过"};
    // 自由模式结束时的话
    static String winStory = "宝玉完成了全部目标，赢得满堂喝彩。姑娘们都说宝二爷的牌技果然名不虚传！";
    static String loseStory = "这一回没能完成目标，银子也输了不少。胜败乃兵家常事，二爷再来一局吧！";
}
