package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends GameHarness {
    @Test
    void soundQuestionLogoAndTitleLeadToTheMainMenu() {
        start(true);
        waitFor(55);
        for (int i = 0; i < 40 && canvas.nextState == 55; i++) {
            key(6);
        }
        assertTrue(canvas.soundOn);
        waitFor(0);
        waitFor(31);
        waitFor(1, 30);
        paint();
    }
}
