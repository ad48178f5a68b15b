/*
 * Tests ScrollableMenu on its own by building menus through its single public constructor and
 * calling its methods by reflection. It covers refused arguments, text wrapping, circular wrapping
 * and scroll-bar layout. One main menu is shared by the whole class, since the tests only read its
 * font and its items.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;

import javax.microedition.lcdui.Image;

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

    /**
     * Reflection wraps anything thrown in an InvocationTargetException, so the cause is checked
     * for IllegalArgumentException.
     */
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
        // A menu with no menu mode set must refuse setMenuSize.
        Object fresh = menu(110, 2, "title", false);
        assertRefused(fresh, "setMenuSize", 176, 110);

        Object menu = Phone.get(phone.game(), "mainMenu");
        // The main menu has six items, so index 6 and index -1 are both out of range.
        assertRefused(menu, "replaceItem", "Audio on", 6);
        assertRefused(menu, "replaceItem", "Audio on", -1);
    }

    @Test
    public void wrapTextBreaksLinesAndLongWords() throws Exception {
        Object menu = Phone.get(phone.game(), "mainMenu");
        Object font = Phone.get(menu, "font");
        // At a width of 1000 only the newline breaks the text; lines are trimmed because they may
        // keep spaces.
        String[] lines = wrap("Good luck\nto you", 1000, font);
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].trim();
        }
        assertArrayEquals(new String[] {"Good luck", "to you"}, lines);

        String word = "Awesomeawesomeawesome";
        // A word wider than 40 pixels is cut into pieces, each under 40, that join back into the
        // word.
        lines = wrap(word, 40, font);
        assertTrue(lines.length > 1);
        assertEquals(word, String.join("", lines));
        for (String line : lines) {
            assertTrue((Integer) Phone.call(font, "stringWidth", line) < 40);
        }
    }

    @Test
    public void aCircularMenuThatFitsWrapsAtBothEnds() throws Exception {
        Object menu = menu(110, 2, "title", false);
        // In a circular menu, key 15 moves from the first item to the last, and key 17 from the
        // last back to the first.
        Phone.set(menu, "circular", true);
        Phone.call(menu, "setOptions", new String[] {"One", "Two", "Three"}, 1);
        Phone.call(menu, "handleKey", 15);
        assertEquals("Three", Phone.call(menu, "getSelectedText"));
        Phone.call(menu, "handleKey", 17);
        assertEquals("One", Phone.call(menu, "getSelectedText"));
    }

    @Test
    public void aBottomScrollBarLaysOutUnderAnEmptyHeader() throws Exception {
        // Six items in a 40-pixel menu with no header overflow, so the bar on side 3 is shown.
        Object menu = menu(40, 3, null, true);
        Phone.call(menu, "setOptions", new String[] {"One", "Two", "Three", "Four", "Five", "Six"}, 1);
        assertEquals(true, Phone.get(menu, "scrollBarVisible"));
    }

    @Test
    public void aForcedScrollBarPaintsOverContentThatJustFits() throws Exception {
        Object menu = menu(110, 2, null, false);
        Phone.set(menu, "forceScroll", true);
        // 110 divided by the line height gives just enough rows to fill the menu. The bar is
        // painted only because forceScroll is set, and its thumb stays at 0.
        String[] rows = new String[110 / (Integer) Phone.get(menu, "lineHeight")];
        java.util.Arrays.fill(rows, "Row");
        Phone.call(menu, "setOptions", rows, 1);
        Phone.call(menu, "paint", Image.createImage(176, 220).getGraphics(), 0, 0);
        assertEquals(0, Phone.get(menu, "thumbOffset"));
    }

    private static Object menu(int height, int scrollBarSide, String header, boolean showHeader) throws Exception {
        // getConstructors()[0] relies on ScrollableMenu having one public constructor.
        return phone.loader.loadClass("ScrollableMenu").getConstructors()[0]
                .newInstance(176, height, 1, scrollBarSide, header, showHeader, 1, 8);
    }

    private static String[] wrap(String text, int width, Object font) throws Exception {
        return (String[]) phone.callStatic("ScrollableMenu", "wrapText", text, width, 1, font, null);
    }
}
