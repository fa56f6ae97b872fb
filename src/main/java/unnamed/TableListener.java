package unnamed;

import java.util.Vector;

/**
 * The calls the rules engine makes on the table screen while a hand is played. The canvas
 * implements it, and the engine reaches the canvas only through it.
 */
public interface TableListener {
    void startRound(GameTable game);

    void setupRound(int round, boolean canDiscard, Vector[] groups, Vector queue, int[] path);

    void setHandCard(int index, Tile tile);

    void setGungCards(Vector newCards);

    void selectLastTile();

    void setActionFlag(int index);

    void setEatOptions(Tile[][] action);

    void setClaimState(int who, int state);

    void resetRoundFlags();

    void sleepSecond();

    void setCurrentSound(SoundPlayer sound);
}
