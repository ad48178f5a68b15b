import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** The game as the phone runs it: MicroEmulator's headless host starts Main, and keys go in as key codes. */
final class Phone {
    /**
     * Negative codes are the emulator's arrow, select and soft keys; digits go in as their
     * characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int SIDE_A = 0, SIDE_B = 1, KING_A = 2, KING_B = 3, EMPTY = -1;

    final MIDlet midlet;
    final ClassLoader loader;

    private Phone() throws Exception {
        midlet = MIDletBridge.getCurrentMIDlet();
        loader = midlet.getClass().getClassLoader();
    }

    /** A first run: a new emulator with an empty record store in memory. */
    static Phone start() throws Exception {
        // "--rms memory" keeps records only in this JVM, so each start is a first run unless
        // restart reuses the store.
        Headless.main(new String[] {"--rms", "memory", "Main"});
        return new Phone();
    }

    /** A first run taken in English, audio off, through the logo to the main menu. */
    static Phone mainMenu() throws Exception {
        return mainMenu(false);
    }

    /** A first run taken in English, audio on or off, through the logo to the main menu. */
    static Phone mainMenu(boolean audio) throws Exception {
        // English is first in the language menu; the second key answers the audio question.
        Phone phone = start().press(SELECT, audio ? SELECT : SOFT_RIGHT);
        // Logo and title must end before a key reaches the main menu.
        phone.waitUntil(() -> phone.state() == 1);
        return phone.press(SELECT);
    }

    /** From the main menu into a game, 1 or 2 players, up to the first move. */
    Phone play(boolean twoPlayers) throws Exception {
        press(SELECT);
        if (twoPlayers) {
            return press(DOWN, SELECT, SELECT);
        }
        return press(SELECT, SELECT, SELECT);
    }

    /** The next start of the game on the same phone: the record store is kept. */
    Phone restart() throws Exception {
        // The old loop thread must end before the MIDlet is created again in the same emulator.
        quit();
        // getInstance is not public, so it is called through reflection.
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
        return (Thread) get(canvas(), "thread");
    }

    Object canvas() throws Exception {
        return get("Main", "mc");
    }

    Object game() throws Exception {
        return get(canvas(), "game");
    }

    int state() throws Exception {
        return (Integer) get("CheckersGame", "state");
    }

    int screen() throws Exception {
        return (Integer) get("CheckersGame", "screenId");
    }

    String string(int index) throws Exception {
        return ((String[]) get("CheckersGame", "strings"))[index];
    }

    String selectedText() throws Exception {
        return (String) call(get(game(), "mainMenu"), "getSelectedText");
    }

    String dialogText() throws Exception {
        return ((String[]) get("CheckersGame", "messageBuffer"))[0];
    }

    int[] board() throws Exception {
        return (int[]) get(game(), "board");
    }

    /** Clears the board and puts pieces on it: index, piece, index, piece... */
    Phone position(int... pieces) throws Exception {
        int[] board = board();
        for (int i = 0; i < 35; i++) {
            // Indexes 8, 17 and 26 hold -2 and take no piece; every other square is cleared.
            board[i] = (i == 8 || i == 17 || i == 26) ? -2 : EMPTY;
        }
        // Pieces go in as index and piece pairs, so an odd count throws on the last index.
        for (int i = 0; i < pieces.length; i += 2) {
            board[pieces[i]] = pieces[i + 1];
        }
        return this;
    }

    /** Moves the board cursor with the arrow keys onto a square of the board, given by its index. */
    Phone cursorTo(int index) throws Exception {
        // The board is numbered over dark squares only, skipping the three gap indexes, which
        // gives 35 indexes for 32 squares.
        int square = 0;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if (col % 2 != row % 2) {
                    // Rows 0 and 1 take 0 to 7, row 2 starts at 9 because 8 is skipped, and row 7
                    // ends at 34.
                    if (square == 8 || square == 17 || square == 26) {
                        square++;
                    }
                    if (square++ == index) {
                        Object game = game();
                        // Squares are 19 pixels wide, from x 12 and y 34; a cursorX of 69 is
                        // column 3.
                        int size = 152 / 8;
                        int dx = col - ((Integer) get(game, "cursorX") - 12) / size;
                        int dy = row - ((Integer) get(game, "cursorY") - 34) / size;
                        for (; dx != 0; dx -= Integer.signum(dx)) {
                            press(dx > 0 ? RIGHT : LEFT);
                        }
                        for (; dy != 0; dy -= Integer.signum(dy)) {
                            press(dy > 0 ? DOWN : UP);
                        }
                        return this;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no square " + index);
    }

    /** Picks the piece on one square and puts it on the next ones. */
    Phone move(int... squares) throws Exception {
        for (int square : squares) {
            // The first square picks up the piece and each further one is a step or jump, so a
            // multi-jump lists all landing squares.
            cursorTo(square).press(SELECT);
        }
        return this;
    }

    /** Waits until the computer has made its move and no piece is moving or being taken. */
    Phone settle() throws Exception {
        Object game = game();
        waitUntil(() -> {
            if ((Boolean) get(game, "continuesJump")) {
                return false;
            }
            for (Object cell : (Object[]) get(game, "cells")) {
                // A cell still on its way to targetX, or flagged, means a move or a capture is
                // still running.
                if (cell != null && (!get(cell, "x").equals(get(cell, "targetX")) || (Boolean) get(cell, "flagged"))) {
                    return false;
                }
            }
            return true;
        });
        // A short margin lets the loop run a few frames after the last animation ends.
        Thread.sleep(150);
        return this;
    }

    /** Sends keys as the phone does and waits until the game loop has handled each. */
    Phone press(int... keys) throws Exception {
        Object canvas = canvas();
        for (int key : keys) {
            canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, key);
            // The loop clears pressedKey once it has read the key, so this waits for it to be
            // taken.
            while (((Integer) get(canvas, "pressedKey")) == key) {
                Thread.sleep(5);
            }
            long frame = (Long) get("CheckersGame", "blinkCounter");
            // One more frame makes sure the key's effect is done; a dead thread ends the wait
            // after an exit.
            while ((Long) get("CheckersGame", "blinkCounter") == frame && thread().isAlive()) {
                Thread.sleep(5);
            }
        }
        return this;
    }

    /** Waits, at most ten seconds, until the condition holds. */
    Phone waitUntil(Callable<Boolean> condition) throws Exception {
        // A thousand 10 ms sleeps give about ten seconds; on timeout it returns without failing,
        // and the next assertion fails.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        return this;
    }

    Object get(String className, String name) throws Exception {
        return field(loader.loadClass(className), name).get(null);
    }

    void set(String className, String name, Object value) throws Exception {
        field(loader.loadClass(className), name).set(null, value);
    }

    Object callStatic(String className, String name, Object... args) throws Exception {
        return method(loader.loadClass(className), name, args).invoke(null, args);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        return method(target.getClass(), name, args).invoke(target, args);
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    /**
     * Only fields declared on the class itself are found, not those of a superclass.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Method method(Class<?> type, String name, Object[] args) throws Exception {
        // Methods are matched by name and argument count only, so the first overload with that
        // count is used.
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
