/*
 * Checks that the language choice is written to record 2 of the "checkteq" store as its index in
 * text. It also checks that the choice changes the game's strings. A first-run choice survives a
 * restart because the emulator keeps the store in memory. A later choice made from the screen-30
 * menu applies at once.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LanguageTest {
    static String savedLanguage() throws Exception {
        // Passing false opens only an existing store, so the read fails if the game never saved
        // one.
        RecordStore store = RecordStore.openRecordStore("checkteq", false);
        String language = new String(store.getRecord(2));
        store.closeRecordStore();
        return language;
    }

    @Test
    public void frenchChosenAtFirstRunIsSavedAndLoadedOnTheNextStart() throws Exception {
        // On a first run the language menu is shown; one DOWN moves from English to the second
        // entry.
        Phone phone = Phone.start().press(Phone.DOWN);
        assertEquals("Fran\u00e7ais", phone.selectedText());
        phone.press(Phone.SELECT);
        assertEquals("Activer le son ?", phone.string(19));
        // The second entry is saved as index "3", the same value later found in languageIndex.
        assertEquals("3", savedLanguage());

        phone = phone.restart();
        assertEquals(3, phone.get("CheckersGame", "languageIndex"));
        assertEquals("Jouer", phone.string(0));
        phone.quit();
    }

    @Test
    public void germanChosenInSettingsSwitchesTheMenus() throws Exception {
        // Two DOWNs and SELECT open screen 30; two more DOWNs and SELECT open the language menu,
        // screen 26.
        Phone phone = Phone.mainMenu().press(Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals(26, phone.screen());
        // The third entry is saved as "5" and returns to the main menu in German.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        assertEquals(20, phone.screen());
        assertEquals("Spielen", phone.selectedText());
        assertEquals("5", savedLanguage());
        phone.quit();
    }
}
