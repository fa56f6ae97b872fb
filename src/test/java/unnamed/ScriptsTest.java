/*
 * These tests drive the running game through GameHarness (keys, waits, polling) and check what the
 * scripted screens draw. Screen extends the emulator's display graphics and records every string
 * and image while canvas.paint renders into a 240x320 off-screen image. Tests can then compare the
 * exact text of a page, search it for a line, or map drawn images back to tile faces. The
 * scenarios are help paging, the free-mode introduction, the first-start tutorial through to the
 * saved story mode, the last story stage, the champion screen, and in-round tips, remarks and
 * claim speech. Painting happens on the test thread while the game loop keeps running, so state is
 * re-checked after painting wherever it can change.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

class ScriptsTest extends GameHarness {

    /** Paints the current screen like paint() and keeps the text and images it drew. */
    static class Screen extends J2SEDisplayGraphics {
        /**
         * Strings are appended without separators. Comparing the result with join() therefore
         * requires the page to draw exactly those lines, in that order, and no other text.
         */
        final StringBuffer text = new StringBuffer();
        /**
         * Every image passed to drawImage or drawRegion is kept in draw order, duplicates
         * included.
         */
        final List<Image> images = new ArrayList<Image>();

        Screen(Graphics2D g, J2SEMutableImage image) {
            super(g, image);
        }

        public void drawString(String s, int x, int y, int anchor) {
            text.append(s);
            // Recording first and then delegating keeps the real drawing, so paint behaves as it
            // would on screen.
            super.drawString(s, x, y, anchor);
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            images.add(img);
            super.drawImage(img, x, y, anchor);
        }

        public void drawRegion(Image src, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
            // The whole source image is recorded, not the region, so a tile drawn from part of an
            // image is matched by that image.
            images.add(src);
            super.drawRegion(src, sx, sy, w, h, transform, x, y, anchor);
        }

        boolean shows(String s) {
            // The search runs over the joined text, so a match can span two drawn strings.
            return text.toString().indexOf(s) >= 0;
        }
    }

    static Screen screen() {
        J2SEMutableImage image = new J2SEMutableImage(240, 320);
        Graphics2D g = (Graphics2D) image.getImage().getGraphics();
        // paint receives a clip that covers the whole 240x320 surface.
        g.setClip(0, 0, 240, 320);
        Screen screen = new Screen(g, image);
        // Painting is synchronous on the test thread. The game loop may change state during it.
        canvas.paint(screen);
        return screen;
    }

    static String join(String[] lines, int from, int to) {
        StringBuffer sb = new StringBuffer();
        for (int i = from; i < to && i < lines.length; i++) {
            sb.append(lines[i]);
        }
        return sb.toString();
    }

    @Test
    void helpPagesThroughAllPagesAndDrawsTheExampleHands() {
        toMainMenu();
        toMenuEntry(3);
        key(5);
        waitFor(12);
        // Seven lines per page, with integer division.
        int pages = Renderable.HELP_TEXT.length / 7;
        for (int page = 0; page < pages; page++) {
            assertEquals(page, canvas.aboutPage);
            Screen s = screen();
            assertEquals(join(Renderable.HELP_TEXT, page * 7, page * 7 + 7), s.text.toString(), "page " + page);
            // pages 4 and later: three example hands each, in HELP_HANDS order
            List<Integer> expected = new ArrayList<Integer>();
            // Pages from 4 on show three hands each, starting at HELP_HANDS[(page-4)*3]. Page 5,
            // for example, shows hands 3-5. The loop stops early when HELP_HANDS runs out.
            for (int hand = 0; page >= 4 && hand < 3 && (page - 4) * 3 + hand < Renderable.HELP_HANDS.length; hand++) {
                for (int face : Renderable.HELP_HANDS[(page - 4) * 3 + hand]) {
                    expected.add(face);
                }
            }
            List<Integer> drawn = new ArrayList<Integer>();
            List<Image> tiles = Arrays.asList(canvas.tileImages);
            for (Image img : s.images) {
                // Each drawn image that is one of canvas.tileImages becomes its index, the face
                // number. Other images are ignored.
                if (tiles.contains(img)) {
                    drawn.add(tiles.indexOf(img));
                }
            }
            assertEquals(expected, drawn, "tiles of page " + page);
            key(6);
        }
        // Key 6 on the last page wraps back to page 0.
        assertEquals(0, canvas.aboutPage);
        paint();
        key(7);
        waitFor(1);
    }

    @Test
    void freeModeIntroductionPagesSevenLinesAndWraps() {
        toMainMenu();
        toMenuEntry(1);
        key(5);
        waitFor(99);
        paint();
        key(5);
        waitFor(97);
        String[] intro = canvas.freeModeIntro;
        assertEquals(20, intro.length);
        for (int first = 0; first < intro.length; first += 7) {
            assertEquals(first, canvas.freeIntroLine);
            assertEquals(join(intro, first, first + 7), screen().text.toString());
            key(6);
        }
        assertEquals(0, canvas.freeIntroLine);
        key(7);
        waitFor(99);
        paint();
    }

    @Test
    void firstStartRunsTheMapDialogueAndTheDemoRoundIntoStoryMode() {
        toMainMenu();
        toMenuEntry(0);
        key(5);
        waitFor(2, 20);
        assertEquals(2, canvas.gameMode);
        String[][] map = new AnimSet().mapScript;
        // Each of the three map rows runs as opcode 1 with roundCount row+1, and column 3 holds
        // the displayed line.
        for (int row = 0; row < 3; row++) {
            assertEquals(1, canvas.opcode);
            assertEquals(row + 1, canvas.roundCount);
            assertTrue(screen().shows(map[row][3]), map[row][3]);
            key(5);
        }
        assertEquals(10, canvas.opcode);
        paint();
        // yes to the tutorial: the demo round
        key(6);
        waitFor(100, 20);
        String[][] demo = new AnimSet().demoScript;
        assertEquals(1, canvas.roundCount);
        assertTrue(screen().shows(demo[0][3]));
        key(5);
        key(5);
        // row 2 deals a new game, row 3 shows the deal
        waitFor(4);
        paint();
        waitFor(100, 15);
        assertEquals(11, canvas.sceneType);
        assertEquals(6, canvas.roundCount);
        keys(5, 5, 5);
        assertEquals(2, canvas.opcode);
        assertEquals(8, canvas.filterMode);
        assertTrue(screen().shows("按右软键进入商店"));

        // shop lesson: the script gives 200, and only 偷天换日 may be bought
        key(7);
        assertEquals(5, canvas.sceneType);
        assertEquals(5, canvas.filterMode);
        // The balance is read at stageIndex, slot 0. It rises by the script's 200, and the
        // purchase brings it back to 5000.
        assertEquals(5200, midlet.totalScores[canvas.stageIndex][0]);
        paint();
        // The count is read first, so the test holds whatever earlier tests or saved data left.
        int owned = CardTables.counts[0];
        keys(5, 6);
        assertEquals(5000, midlet.totalScores[canvas.stageIndex][0]);
        assertEquals(owned + 1, CardTables.counts[0]);
        paint();
        key(5);
        assertEquals(11, canvas.sceneType);
        assertEquals(0, canvas.filterMode);
        assertEquals(14, canvas.roundCount);
        assertTrue(screen().shows(demo[13][3]));

        // item lesson: '#' opens the items, use 偷天换日 on hand tile 1, turning it into face 2
        key(5);
        assertEquals(7, canvas.filterMode);
        key(35);
        assertEquals(9, canvas.sceneType);
        assertEquals(9, canvas.filterMode);
        paint();
        keys(5, 5);
        waitFor(60);
        keys(4, 4, 5);
        paint();
        keys(4, 5);
        waitFor(100);
        // Using the item turns hand tile 1 into kind 2, uses up the bought copy and sets flags[0].
        assertEquals(2, ((Tile) midlet.server.table.hand.elementAt(1)).kind);
        assertEquals(owned, CardTables.counts[0]);
        assertEquals(1, canvas.flags[0]);
        assertEquals(11, canvas.filterMode);
        assertEquals(19, canvas.roundCount);
        paint();
        // the row after the item's animation
        for (int i = 0; i < 100 && canvas.roundCount == 19; i++) {
            sleep(50);
        }
        assertEquals(20, canvas.roundCount);

        // play the round to its end, then the settlement
        playOn(150);
        waitFor(15);
        paint();
        // At most two presses, and only while the settlement is still the next state.
        for (int i = 0; i < 2 && canvas.nextState == 15; i++) {
            key(5);
        }
        waitFor(100, 10);
        assertEquals(24, canvas.roundCount);
        assertEquals(1, canvas.opcode);
        assertTrue(screen().shows(demo[23][3]));

        // closing text: back to the map, then story mode
        key(5);
        waitFor(100, 20);
        assertEquals(22, canvas.opcode);
        assertEquals(22, canvas.sceneType);
        assertEquals(27, canvas.roundCount);
        paint();
        key(5);
        waitFor(2);
        assertEquals(0, canvas.gameMode);
        assertEquals(1, canvas.tutorialDone);
        assertEquals(2, canvas.storyLevel);
        paint();

        // saved: a restart reads story mode back
        start(false);
        // start(false) restarts the game, and the saved tutorial flag and story level are read
        // back.
        assertEquals(1, canvas.tutorialDone);
        assertEquals(2, canvas.storyLevel);
    }

    @Test
    void lastStoryStageRunsItsScriptAndSeatsLiuLaolao() {
        toStoryMap();
        // six stages won: the story would have saved storyLevel 7
        canvas.storyLevel = 7;
        key(5);
        assertTrue(canvas.busy);
        assertEquals(1, canvas.opcode);
        assertEquals(1, canvas.roundCount);
        assertTrue(screen().shows("刘姥姥：老身也来凑个热闹"));
        key(5);
        assertEquals(21, canvas.opcode);
        // "最后一局" is shown as its image
        Screen s = screen();
        // The phrase is not drawn as text; dialogFrames[0] is drawn in its place.
        assertFalse(s.shows("最后一局"));
        assertTrue(s.images.contains(canvas.dialogFrames[0]));
        key(5);
        waitFor(8, 20);
        assertFalse(canvas.busy);
        // Role 12 must sit in one of the three opponent slots.
        assertTrue(canvas.opponentRoles[0] == 12 || canvas.opponentRoles[1] == 12 || canvas.opponentRoles[2] == 12,
                Arrays.toString(canvas.opponentRoles));
        paint();
    }

    @Test
    void championScreenRunsItsEffectsAndTextThenReturnsToTheMenu() {
        toStoryMap();
        // Reaching it by play takes a won final stage. The game enters it with changeState(29);
        // pausing first (as an incoming call would) keeps the game loop off the scenes it frees.
        canvas.hideNotify();
        waitFor(5);
        canvas.changeState((byte) 29);
        waitFor(29);
        assertEquals(1, canvas.opcode);
        assertEquals(1, canvas.roundCount);
        String[][] win = new AnimSet().winScript;
        assertTrue(screen().shows(win[0][3]));
        // the falling effects: slots open and run through their frames
        boolean falling = false;
        boolean animating = false;
        // The test polls up to 3 seconds for both effects. Slot 0 is skipped: a cost of 1 marks a
        // falling effect, and a stock above 0 marks a frame advancing.
        for (int i = 0; i < 60 && !(falling && animating); i++) {
            for (int slot = 1; slot < canvas.shopTotal; slot++) {
                falling |= canvas.shopCosts[slot] == 1;
                animating |= canvas.shopStocks[slot] > 0;
            }
            sleep(50);
        }
        assertTrue(falling, "no effect falling");
        assertTrue(animating, "effects do not animate");
        paint();
        key(5);
        // The second row is drawn with the speaker's name prefixed.
        assertTrue(screen().shows("刘姥姥：" + win[1][3]));
        key(5);
        assertEquals(21, canvas.opcode);
        assertTrue(screen().shows(win[2][1]));
        key(5);
        waitFor(1, 15);
        paint();
    }

    @Test
    void roundShowsScrollingTipsSeatRemarksAndClaimSpeech() {
        toStoryMap();
        key(5);
        waitFor(8, 20);
        paint();
        // no special card
        key(7);
        waitFor(4);
        waitFor(11, 15);
        List<String> tips = Arrays.asList(CardData.scrollTips);
        List<String> remarks = Arrays.asList(CardData.earlyRemarks);
        String tip = null;
        String remark = null;
        // The test polls up to 20 seconds. The tip and the remark are captured independently, each
        // once.
        for (int i = 0; i < 400 && (tip == null || remark == null); i++) {
            String t = canvas.chatText;
            if (tip == null && canvas.chatShowing && t != null) {
                assertTrue(tips.contains(t), t);
                Screen s = screen();
                // only if the tip was still scrolling while painting
                if (canvas.chatShowing && t.equals(canvas.chatText)) {
                    assertTrue(s.shows(t));
                    tip = t;
                }
            }
            String r = canvas.lastActionText;
            int seat = canvas.lastSeat;
            // A seat's choiceCount of 5 is the state in which its remark is shown.
            if (remark == null && r != null && canvas.choiceCounts[seat] == 5) {
                assertTrue(remarks.contains(r), r);
                Screen s = screen();
                // only if the remark was still up while painting
                if (canvas.choiceCounts[seat] == 5) {
                    assertTrue(s.shows(r));
                    remark = r;
                }
            }
            sleep(50);
        }
        assertNotNull(tip, "no scrolling tip");
        assertNotNull(remark, "no seat remark");

        // let the remark finish, then the seat across (engine seat 2) pongs
        for (int i = 0; i < 60 && (canvas.choiceCounts[0] + canvas.choiceCounts[1] + canvas.choiceCounts[2]) != 0; i++) {
            sleep(50);
        }
        canvas.setClaimState(3, 2); // the engine's call for a pong by seat 2
        // The expected speech is row 1 of the speeches for the role in opponent slot 0.
        String first = CardData.speeches[canvas.opponentRoles[0]][1];
        boolean spoken = false;
        for (int i = 0; i < 20 && !spoken; i++) {
            spoken = screen().shows(first);
            sleep(50);
        }
        assertTrue(spoken, first);
        // After the speech, slot 1 is at 2 and slot 0 at 1.
        assertEquals(2, canvas.choiceCounts[1]);
        assertEquals(1, canvas.choiceCounts[0]);
    }
}
