/*
 * Drives the main menu and the screens it opens: highscores, Reset Game, two text screens and
 * Exit. Each test starts from a fresh main menu and, apart from Exit, stops the game thread
 * afterwards. Screens are recognised by the static screenId and by the selected menu text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    private Phone phone;

    @Before
    public void start() throws Exception {
        phone = Phone.mainMenu();
    }

    @After
    public void quit() throws Exception {
        phone.quit();
    }

    @Test
    public void selectionMovesOpensAndGoesBack() throws Exception {
        phone.press(Phone.DOWN);
        assertEquals("Highscores", phone.selectedText());
        // The digit key and UP together leave the selection where DOWN put it.
        phone.press('8', Phone.UP);
        assertEquals("Highscores", phone.selectedText());
        phone.press(Phone.DOWN, Phone.SELECT);
        assertEquals(30, phone.screen());
        assertEquals("Reset Game", phone.selectedText());
        // SOFT_RIGHT goes back to screen 20 with the selection reset to Play!.
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(20, phone.screen());
        assertEquals("Play!", phone.selectedText());
    }

    @Test
    public void highscoresMarkTheCurrentLevelAndScroll() throws Exception {
        // Setting the level first decides which highscore row gets the marker.
        phone.set("CheckersGame", "level", 5);
        phone.press(Phone.DOWN, Phone.SELECT);
        assertEquals(19, phone.screen());
        String[] lines = ((String) Phone.get(phone.game(), "highscores")).trim().split("\n");
        assertEquals(13, lines.length);
        assertEquals("Oscar", lines[7]);
        assertEquals("<- you", lines[8]);

        Object list = Phone.get(phone.game(), "mainMenu");
        Object skills = Phone.get(phone.game(), "sideMenu");
        // One DOWN scrolls both the list and the side menu of skills.
        phone.press(Phone.DOWN);
        assertTrue((Integer) Phone.get(list, "scrollOffset") > 0);
        assertTrue((Integer) Phone.get(skills, "scrollOffset") > 0);
    }

    @Test
    public void resetGameSetsTheSavedLevelBackToOne() throws Exception {
        // writeRecord stores the level as text in record 0, and readRecordInt later reads it back
        // as an int.
        phone.callStatic("CheckersGame", "writeRecord", "6", 0);
        phone.set("CheckersGame", "level", 6);
        // Two DOWNs and SELECT open screen 30, whose first item, Reset Game, is selected; SELECT
        // then opens confirmation screen 18.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT);
        assertEquals(18, phone.screen());
        phone.press(Phone.SELECT);
        assertEquals(30, phone.screen());
        assertEquals(1, phone.get("CheckersGame", "level"));
        assertEquals(1, phone.callStatic("CheckersGame", "readRecordInt", 0));
    }

    @Test
    public void helpAndAboutShowTheirTexts() throws Exception {
        // The fourth main-menu entry opens screen 22, whose text is string 23.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals(22, phone.screen());
        assertEquals(phone.string(23), phone.selectedText());

        phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals(23, phone.screen());
        // The About text must carry the version, with the "[Ver]" placeholder replaced.
        assertTrue(phone.selectedText().contains("Version 1.0.29"));
        assertFalse(phone.selectedText().contains("[Ver]"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        // The sixth entry opens the Exit confirmation on screen 28.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals(28, phone.screen());
        phone.press(Phone.SELECT);
        // The game thread must end within five seconds. After that, the emulator has no context
        // left for the MIDlet.
        phone.thread().join(5000);
        assertFalse(phone.thread().isAlive());
        assertEquals(null, org.microemu.MIDletBridge.getMIDletContext(phone.midlet));
    }
}
