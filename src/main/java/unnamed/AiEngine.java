package unnamed;

import com.mobai.client.MahjongMidlet;

/**
 * Loads the target scene of the loading screen (scene 56) on its own thread. The canvas shows the
 * loading screen until animating is cleared, then switches to the target scene.
 */
public class AiEngine implements Runnable {
    private MahjongMidlet midlet;
    private byte target;

    public AiEngine(MahjongMidlet midlet, byte target) {
        this.midlet = midlet;
        this.target = target;
        new Thread(this).start();
    }

    public void run() {
        midlet.canvas.enterScene(target);
        midlet.canvas.animating = false;
    }
}
