import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScrollableMenuTest {
    private static Phone phone;

    @BeforeClass
    public static void start() throws Exception {
        phone = Phone.mainMenu();
    }

    @AfterClass
    public static void quit() throws Exception {
        phone.quit();
    }

    private static void assertRefused(Object menu, String method, Object... args) throws Exception {
        try {
            Phone.call(menu, method, args);
            fail(method + " was not refused");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }

    @Test
    public void sizeBeforeAMenuModeAndItemsOutOfRangeAreRefused() throws Exception {
        Object fresh = phone.loader.loadClass("ScrollableMenu").getConstructors()[0]
                .newInstance(176, 110, 1, 2, "title", false, 1, 8);
        assertRefused(fresh, "setMenuSize", 176, 110);

        Object menu = Phone.get(phone.game(), "mainMenu");
        assertRefused(menu, "replaceItem", "Audio on", 6);
        assertRefused(menu, "replaceItem", "Audio on", -1);
    }

    @Test
    public void wrapTextBreaksLinesAndLongWords() throws Exception {
        Object menu = Phone.get(phone.game(), "mainMenu");
        Object font = Phone.get(menu, "font");
        String[] lines = wrap("Good luck\nto you", 1000, font);
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].trim();
        }
        assertArrayEquals(new String[] {"Good luck", "to you"}, lines);

        String word = "Awesomeawesomeawesome";
        lines = wrap(word, 40, font);
        assertTrue(lines.length > 1);
        assertEquals(word, String.join("", lines));
        for (String line : lines) {
            assertTrue((Integer) Phone.call(font, "stringWidth", line) < 40);
        }
    }

    private static String[] wrap(String text, int width, Object font) throws Exception {
        return (String[]) phone.callStatic("ScrollableMenu", "wrapText", text, width, 1, font, null);
    }
}
