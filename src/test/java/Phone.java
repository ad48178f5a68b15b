import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** The game as the phone runs it: MicroEmulator's headless host starts Main, and keys go in as key codes. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final MIDlet midlet;
    final ClassLoader loader;

    private Phone() throws Exception {
        midlet = MIDletBridge.getCurrentMIDlet();
        loader = midlet.getClass().getClassLoader();
    }

    /** A first run: a new emulator with an empty record store in memory. */
    static Phone start() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "Main"});
        return new Phone();
    }

    /** The next start of the game on the same phone: the record store is kept. */
    Phone restart() throws Exception {
        quit();
        Method instance = Common.class.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        ((Common) instance.invoke(null)).initMIDlet(true);
        return new Phone();
    }

    void quit() throws Exception {
        set("MainCanvas", "quit", Boolean.TRUE);
        thread().join(5000);
    }

    Thread thread() throws Exception {
        return (Thread) get(get("Main", "mc"), "thread");
    }

    Object game() throws Exception {
        return get(get("Main", "mc"), "game");
    }

    String selectedText() throws Exception {
        Object menu = get(game(), "mainMenu");
        return (String) menu.getClass().getMethod("getSelectedText").invoke(menu);
    }

    /** Sends a key as the phone does and waits until the game loop has handled it. */
    Phone press(int... keys) throws Exception {
        Object canvas = get("Main", "mc");
        for (int key : keys) {
            canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, key);
            while (((Integer) get(canvas, "pressedKey")) == key) {
                Thread.sleep(5);
            }
        }
        return this;
    }

    Object get(String className, String name) throws Exception {
        return field(loader.loadClass(className), name).get(null);
    }

    void set(String className, String name, Object value) throws Exception {
        field(loader.loadClass(className), name).set(null, value);
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
