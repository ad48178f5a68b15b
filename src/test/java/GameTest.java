/*
 * Plays real games through the headless emulator and reads the game's fields back by reflection.
 * It covers a one-player move and the computer's reply, turn changes for two players, and the
 * pause menu. It also covers an interruption, a draw between lone kings, and drawing a level sheet
 * through a translated Graphics. Each test leaves a running game thread, so the @After method
 * stops it through Phone.quit.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class GameTest {
    private Phone phone;

    @After
    public void quit() throws Exception {
        phone.quit();
    }

    @Test
    public void onePlayerMoveIsAnsweredByTheComputer() throws Exception {
        phone = Phone.mainMenu().play(false);
        assertEquals(3, phone.state());
        // board() hands back the game's live array, so a copy is needed to compare the board
        // before and after the computer moves.
        int[] before = phone.board().clone();
        assertEquals(12, count(before, Phone.SIDE_A));
        assertEquals(12, count(before, Phone.SIDE_B));

        // Side B is the human in one-player mode; its man on 22 steps to 18, and the board changes
        // before the computer answers.
        phone.move(22, 18);
        assertEquals(Phone.SIDE_B, phone.board()[18]);
        assertEquals(Phone.EMPTY, phone.board()[22]);

        // Any square that side A left is taken as the start of the reply, and any square it newly
        // filled as the end.
        int[] after = phone.settle().board();
        int from = -1, to = -1;
        for (int i = 0; i < 35; i++) {
            if (before[i] == Phone.SIDE_A && after[i] == Phone.EMPTY) {
                from = i;
            }
            if (before[i] == Phone.EMPTY && after[i] == Phone.SIDE_A) {
                to = i;
            }
        }
        assertEquals(12, count(after, Phone.SIDE_A));
        // The 35 slots hold 32 squares plus padding at 8, 17 and 26, so a diagonal step forward
        // for side A raises the index by 4 or 5. For example, 9 goes to 13 or 14.
        assertTrue("a man of the computer steps forward: " + from + " -> " + to,
                from >= 0 && (to - from == 4 || to - from == 5));
    }

    @Test
    public void twoPlayersTakeTurns() throws Exception {
        phone = Phone.mainMenu().play(true);
        Object game = phone.game();
        assertEquals(Phone.SIDE_B, Phone.get(game, "currentSide"));

        // waitUntil gives up after ten seconds without failing, so here it also lets the turn
        // change and its dialog appear.
        phone.move(22, 18).waitUntil(() -> (Boolean) phone.get("CheckersGame", "gameOver"));
        assertEquals(Phone.SIDE_A, Phone.get(game, "currentSide"));
        // After side B moves, string 60 is shown to the second player.
        assertEquals(phone.string(60), phone.dialogText());

        // SELECT closes the turn dialog before side A steps from 9 to 13.
        phone.press(Phone.SELECT).move(9, 13).waitUntil(() -> (Boolean) phone.get("CheckersGame", "gameOver"));
        assertEquals(Phone.SIDE_B, Phone.get(game, "currentSide"));
        assertEquals("Player 1, your move", phone.dialogText());
    }

    @Test
    public void pauseMenuContinuesRestartsAndLeaves() throws Exception {
        phone = Phone.mainMenu().play(false);
        // settle lets the computer's reply finish before SOFT_LEFT opens the pause menu, which is
        // screen 40.
        phone.move(22, 18).settle().press(Phone.SOFT_LEFT);
        assertEquals(40, phone.screen());
        assertEquals("Continue", phone.selectedText());
        phone.press(Phone.SELECT);
        assertEquals(false, phone.get("CheckersGame", "gameOver"));

        phone.press(Phone.SOFT_LEFT, Phone.DOWN);
        assertEquals("Restart", phone.selectedText());
        phone.press(Phone.SELECT);
        // Restart puts a fresh board back, so the man that had moved from 22 is on 22 again.
        assertEquals(Phone.SIDE_B, phone.board()[22]);
        assertEquals(12, count(phone.board(), Phone.SIDE_A));
        assertEquals(12, count(phone.board(), Phone.SIDE_B));

        // The first SELECT is handled by the restarted game. SOFT_LEFT then reopens the pause
        // menu, and three DOWNs reach its fourth item.
        phone.press(Phone.SELECT, Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals("Main menu", phone.selectedText());
        phone.press(Phone.SELECT);
        // State 2 with screen 20 is the main menu.
        assertEquals(2, phone.state());
        assertEquals(20, phone.screen());
    }

    @Test
    public void interruptionShowsThePauseTextAndAKeyResumes() throws Exception {
        phone = Phone.mainMenu(true).play(false);
        Object clip = phone.get("CheckersGame", "music");
        assertEquals(true, Phone.get(clip, "playing"));

        // hideNotify followed by pauseApp is what the emulator sends when the phone interrupts the
        // MIDlet. The pause text appears in creditsLines once the game loop has handled it.
        Phone.call(phone.canvas(), "hideNotify");
        org.microemu.MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        phone.waitUntil(() -> phone.get("CheckersGame", "creditsLines") != null);
        assertEquals(false, Phone.get(clip, "playing"));
        assertArrayEquals(new String[] {"Paused: press any key"}, (String[]) phone.get("CheckersGame", "creditsLines"));

        // Any key resumes, here the digit '0', and the music restarts.
        phone.press('0');
        assertEquals(false, phone.get("CheckersGame", "paused"));
        assertEquals(false, phone.get("CheckersGame", "gameOver"));
        assertEquals(true, Phone.get(phone.get("CheckersGame", "music"), "playing"));
    }

    @Test
    public void kingsOnlyEndInADraw() throws Exception {
        phone = Phone.mainMenu().play(false);
        // Only a side-A king on 0 and a side-B king on 30 remain; after B's king moves, the
        // computer offers a draw on screen 41.
        phone.position(0, Phone.KING_A, 30, Phone.KING_B).move(30, 25);
        phone.waitUntil(() -> phone.screen() == 41);
        assertEquals("Tim offers a draw", phone.dialogText());
        assertEquals(true, phone.get("CheckersGame", "gameOver"));

        // SOFT_LEFT on the offer leads to a fresh board with all twelve side-B men.
        phone.press(Phone.SOFT_LEFT);
        assertEquals(12, count(phone.board(), Phone.SIDE_B));
    }

    @Test
    public void theLevelPanelSheetsDrawThroughATranslatedGraphics() throws Exception {
        phone = Phone.mainMenu();
        Object sheet = Phone.get(phone.game(), "levelSheet");
        Image screen = Image.createImage(176, 220);
        Graphics g = screen.getGraphics();
        // The translation shifts all drawing 100 pixels left. Screen pixel (105,15) matches sheet
        // pixel (5,5) only if draw honours it.
        g.translate(-100, 0);
        Phone.call(sheet, "draw", g, 0, 0, 29, 10, 0, 200, 10, 20);
        int[] drawn = new int[1], source = new int[1];
        screen.getRGB(drawn, 0, 1, 105, 15, 1, 1);
        ((Image) Phone.get(sheet, "image")).getRGB(source, 0, 1, 5, 5, 1, 1);
        assertEquals(source[0], drawn[0]);
    }

    /**
     * Counts squares holding exactly the given piece code. Kings have codes of their own, so they
     * are not counted as men.
     */
    static int count(int[] board, int piece) {
        int n = 0;
        for (int square : board) {
            n += square == piece ? 1 : 0;
        }
        return n;
    }
}
