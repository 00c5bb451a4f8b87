import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game's MIDlet in MicroEmulator with no window, the way the phone runs it, and presses
 * its keys through the emulator. The game's classes live in the emulator's class loader, so their
 * fields are reached by reflection.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final MIDlet midlet;
    final Displayable canvas;

    private Phone(MIDlet midlet, Displayable canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    /** Starts the MIDlet from the compiled classes and waits for its canvas. */
    static Phone start() throws Exception {
        Headless.main(new String[] {"--appclasspath", "target/classes", "KTMobileMain"});
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && midlet.getClass().getName().equals("KTMobileMain")) {
                Displayable current = Display.getDisplay(midlet).getCurrent();
                if (current != null && current.getClass().getName().equals("GameCanvas")) {
                    return new Phone(midlet, current);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the MIDlet did not show its canvas");
    }

    /** Starts the game and waits for the title menu. */
    static Phone atTitle() throws Exception {
        Phone phone = start();
        phone.waitFor("screenState", 29);
        return phone;
    }

    /** Starts a new game from the title menu, skipping the opening text, and waits for play. */
    static Phone inPlay() throws Exception {
        Phone phone = atTitle();
        phone.tap(SELECT);
        phone.tap(DOWN);
        phone.waitFor("screenState", 0);
        return phone;
    }

    /** Loads a map the way a door or the store's map choice does, with the player at (x, y). */
    void loadMap(int map, int x, int y) throws Exception {
        serially(() -> {
            call(canvas, "loadMap", map, x, y);
            set(canvas, "scrollX", call(get(canvas, "map"), "getOffsetX"));
            set(canvas, "scrollY", call(get(canvas, "map"), "getOffsetY"));
        });
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs the action between two frames, on the emulator's event thread that also paints. */
    void serially(Action action) throws Exception {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Exception[] failure = new Exception[1];
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                action.run();
            } catch (Exception | Error e) {
                failure[0] = new Exception(e);
            } finally {
                done.countDown();
            }
        });
        if (!done.await(10, java.util.concurrent.TimeUnit.SECONDS)) {
            throw new AssertionError("the event thread did not run the action");
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    Object[] monsters() throws Exception {
        return (Object[]) get(canvas, "monsters");
    }

    /** Ends the game's loop so that the next test has the emulator to itself. */
    void stop() throws Exception {
        set(canvas, "stopped", true);
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses a key and does not wait, for a key that may end the MIDlet. */
    void press(int key) {
        display().keyPressed(key);
    }

    /** Presses and lets go of a key within one frame, once the game takes keys again. */
    void tap(int key) throws Exception {
        hold(key, 60);
    }

    /** Holds a key down for the given time. */
    void hold(int key, long millis) throws Exception {
        holdUntil(key, () -> {
            Thread.sleep(millis);
            return true;
        });
    }

    /** Holds a key until the condition holds, then waits for a frame to have taken the key. */
    void holdUntil(int key, Check check) throws Exception {
        waitUntil(() -> ((Number) get(canvas, "inputLockFrames")).longValue() == 0);
        display().keyPressed(key);
        try {
            waitUntil(check);
        } finally {
            display().keyReleased(key);
        }
        serially(() -> { });
        // A frame has taken the key once none is down, pending or seen by the last frame.
        until(() -> get(canvas, "keysDown").equals(0) && get(canvas, "pendingKeys").equals(0)
                && get(canvas, "lastKeys").equals(0));
    }

    int screen() throws Exception {
        return (Integer) get(canvas, "screenState");
    }

    /** Waits until the field has the value and the frame that set it has been drawn. */
    void waitFor(String field, Object value) throws Exception {
        until(() -> value.equals(get(canvas, field)));
    }

    /** Waits until the check holds and the frame that made it hold has been drawn. */
    void until(Check check) throws Exception {
        waitUntil(check);
        serially(() -> { });
    }

    /** Whether the phone's speaker plays the game's music. */
    boolean musicPlaying() throws Exception {
        return (Boolean) get(get(canvas, "sound"), "playing");
    }

    Object player() throws Exception {
        return get(canvas, "player");
    }

    int playerStat(String name) throws Exception {
        return stat(player(), name);
    }

    void setPlayerStat(String name, int value) throws Exception {
        serially(() -> set(stats(player()), name, value));
    }

    /** The player's or a monster's Stats. */
    static Object stats(Object actor) throws Exception {
        return call(actor, "getStats");
    }

    static int stat(Object actor, String name) throws Exception {
        return (Integer) get(stats(actor), name);
    }

    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    interface Check {
        boolean holds() throws Exception;
    }

    static void waitUntil(Check check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }
}
