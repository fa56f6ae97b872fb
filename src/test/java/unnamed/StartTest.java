/*
 * Starts the game, answers the sound question, checks that sound is on, then waits through later
 * states and paints.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends GameHarness {
    @Test
    void soundQuestionLogoAndTitleLeadToTheMainMenu() {
        start(true);
        answerSoundQuestion();
        assertTrue(canvas.soundOn);
        waitFor(0);
        waitFor(31);
        waitFor(1, 30);
        paint();
    }
}
