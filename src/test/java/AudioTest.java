/*
 * Checks that music follows the audio question, the pause menu and the screen-30 menu. The test
 * starts with audio on, so the menu clip plays. Entering a one-player game swaps it for a game
 * clip. Switching audio off in the pause menu stops that clip and clears the static music field.
 * Switching it back on in the screen-30 menu starts a new playing clip.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AudioTest {
    @Test
    public void audioFollowsTheQuestionThePauseMenuAndSettings() throws Exception {
        Phone phone = Phone.mainMenu(true);
        Object menuMusic = phone.get("CheckersGame", "music");
        assertEquals(true, Phone.get(menuMusic, "playing"));

        phone.play(false);
        Object gameMusic = phone.get("CheckersGame", "music");
        assertEquals(false, Phone.get(menuMusic, "playing"));
        assertEquals(true, Phone.get(gameMusic, "playing"));

        // SOFT_LEFT opens the pause menu, and two DOWNs pass Continue and Restart to reach the
        // audio item.
        phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN);
        assertEquals("Audio on", phone.selectedText());
        phone.press(Phone.SELECT);
        assertEquals("Audio off", phone.selectedText());
        assertEquals(false, Phone.get(gameMusic, "playing"));
        // Audio off does more than stop the clip: the static music field is left null.
        assertNull(phone.get("CheckersGame", "music"));

        // DOWN and SELECT leave through Main menu, landing on Play! on screen 20. Two DOWNs and
        // SELECT then open the third main-menu entry, screen 30, whose second item is the audio
        // toggle.
        phone.press(Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.DOWN);
        assertEquals(30, phone.screen());
        assertEquals("Audio off", phone.selectedText());
        phone.press(Phone.SELECT);
        assertEquals("Audio on", phone.selectedText());
        assertEquals(true, Phone.get(phone.get("CheckersGame", "music"), "playing"));
        phone.quit();
    }
}
