/*
 * Checks the checkers rules by laying out pieces with Phone.position and moving side B, the human,
 * with the cursor. It covers forward steps, jumps that continue, losing a piece for a skipped
 * capture, crowning, and how the saved level moves when a game ends. Each test starts a one-player
 * game, and the @After method stops the game thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RulesTest {
    private static final int A = Phone.SIDE_A, B = Phone.SIDE_B, EMPTY = Phone.EMPTY;
    private Phone phone;
    private Object game;

    @Before
    public void start() throws Exception {
        phone = Phone.mainMenu().play(false);
        game = phone.game();
    }

    @After
    public void quit() throws Exception {
        phone.quit();
    }

    @Test
    public void aManStepsOnlyForwardOntoAnEmptySquare() throws Exception {
        // The backward square 22 and square 13, held by side A, are both refused. The man picked
        // on 18 stays picked, so selecting 14 alone completes the forward step.
        phone.position(18, B, 13, A, 0, A).move(18, 22);
        assertEquals(B, phone.board()[18]);
        assertEquals(EMPTY, phone.board()[22]);
        phone.move(13);
        assertEquals(A, phone.board()[13]);
        assertEquals(B, phone.board()[18]);
        phone.move(14);
        assertEquals(B, phone.board()[14]);
        assertEquals(EMPTY, phone.board()[18]);
    }

    @Test
    public void aJumpTakesTheManAndTheSamePieceJumpsOn() throws Exception {
        // B jumps from 27 over 23 to 19. Message 26 and selectedIndex 19 show the same piece must
        // jump again.
        phone.position(27, B, 23, A, 15, A, 0, A).move(27, 19);
        assertEquals(EMPTY, phone.board()[23]);
        assertEquals(B, phone.board()[19]);
        assertEquals(26, phone.get("CheckersGame", "messageIndex"));
        assertEquals(19, Phone.get(game, "selectedIndex"));

        // The second jump goes from 19 over 15 to 11 and brings message 27.
        phone.settle().move(11);
        assertEquals(EMPTY, phone.board()[15]);
        assertEquals(B, phone.board()[11]);
        assertEquals(27, phone.get("CheckersGame", "messageIndex"));
    }

    @Test
    public void aSkippedCaptureCostsThePieceThatCouldCapture() throws Exception {
        // B could jump from 27 over 23 but steps from 30 to 25 instead, so the man on 27 is
        // removed and the message timer starts.
        phone.position(27, B, 30, B, 23, A, 0, A).move(30, 25);
        assertEquals(B, phone.board()[25]);
        assertEquals(EMPTY, phone.board()[27]);
        assertEquals(A, phone.board()[23]);
        assertTrue((Integer) Phone.get(game, "messageTimer") >= 0);
    }

    @Test
    public void aManOnTheFarRowIsCrownedAndTheKingMovesFar() throws Exception {
        // A man reaching square 2 on the far row becomes a king. As a king it can cross several
        // squares in one move, from 2 to 14.
        phone.position(6, B, 7, A).move(6, 2).settle();
        assertEquals(Phone.KING_B, phone.board()[2]);

        phone.move(2, 14);
        assertEquals(Phone.KING_B, phone.board()[14]);
        assertEquals(EMPTY, phone.board()[2]);
    }

    @Test
    public void theGameEndsWithNoPieceOrNoMoveAndMovesTheSavedLevel() throws Exception {
        phone.set("CheckersGame", "level", 12);
        // From level 12, B takes A's last man, giving message 50 and level 13. A second win, with
        // A blocked (message 70), leaves the level at 13.
        finish(phone.position(27, B, 23, A).move(27, 19), 50, 13);
        finish(phone.position(22, A, 27, B, 32, B, 33, B).move(33, 29), 70, 13);
        assertEquals("White cannot move!", phone.string(70));

        phone.set("CheckersGame", "level", 2);
        // From level 2, a loss (message 44) drops the level to 1, and a second loss keeps it at 1.
        finish(phone.position(27, B, 19, A).move(27, 23), 44, 1);
        finish(phone.position(27, B, 19, A).move(27, 23), 44, 1);
    }

    /** Waits for the end of the game, checks its message, and starts the next game: the level is saved. */
    private void finish(Phone phone, int message, int level) throws Exception {
        // The end dialog is screen 31. Two SELECTs close it and start the next game. The level in
        // memory and in record 0 must then agree.
        phone.waitUntil(() -> (Boolean) phone.get("CheckersGame", "gameOver"));
        assertEquals(31, phone.screen());
        assertEquals(phone.string(message), phone.dialogText());
        phone.press(Phone.SELECT, Phone.SELECT);
        assertEquals(level, phone.get("CheckersGame", "level"));
        assertEquals(level, phone.callStatic("CheckersGame", "readRecordInt", 0));
    }
}
