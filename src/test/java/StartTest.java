/*
 * Checks both kinds of start. A first run, with an empty store, opens the language menu. A restart
 * after a language is saved asks about audio, then goes through the logo and title to the main
 * menu. States and screens are read from the game's static fields.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstRunShowsTheLanguageMenu() throws Exception {
        Phone phone = Phone.start();
        // State 5 with screen 26 is the language menu, with English first.
        assertEquals(5, phone.state());
        assertEquals(26, phone.screen());
        assertEquals("English", phone.selectedText());
        phone.quit();
    }

    @Test
    public void laterStartAsksForAudioThenShowsLogoTitleAndMainMenu() throws Exception {
        // SELECT saves English. Because restart keeps the store, the language menu is skipped and
        // state 0 asks about audio.
        Phone phone = Phone.start().press(Phone.SELECT).restart();
        assertEquals(0, phone.state());
        assertEquals("Enable audio?", phone.string(19));

        // SOFT_RIGHT declines audio. State 7 lasts until the game reaches state 1 on its own.
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(7, phone.state());
        phone.waitUntil(() -> phone.state() == 1);
        assertEquals("Press any key", phone.string(22));

        // Any key, here '7', leaves the title for the main menu in state 2.
        phone.press('7');
        assertEquals(2, phone.state());
        assertEquals(20, phone.screen());
        assertEquals("Play!", phone.selectedText());
        phone.quit();
    }
}
