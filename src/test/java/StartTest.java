import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstRunShowsTheLanguageMenu() throws Exception {
        Phone phone = Phone.start();
        assertEquals(5, phone.get("CheckersGame", "state"));
        assertEquals(26, phone.get("CheckersGame", "screenId"));
        assertEquals("English", phone.selectedText());
        phone.quit();
    }
}
