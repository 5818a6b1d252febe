/*
 * Drives the game from JUnit. start() boots the MIDlet with no window and keeps it and its canvas
 * in static fields that every other helper reads. press() hands key codes to the canvas in step
 * with the game thread's frames. The other helpers build on press and on waitFor, which polls a
 * condition every 10 ms and, after its deadline, fails with the where() snapshot. Tests read the
 * screen state from GameState.gold, so start() must run before any other call, and every test in
 * the JVM shares the MIDlet, its canvas and GameState.
 */
import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts bigFarm in MicroEmulator with no window, the way the host starts it, and presses the
 * phone's keys on its canvas with the codes the host sends.
 */
class Phone {
    /**
     * The negative codes are the ones a full-screen canvas gets for the arrow, select, soft and
     * clear keys; STAR is the character code of '*'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8, STAR = 42;
    static bigFarm midlet;
    static FarmCanvas canvas;

    /** Starts the MIDlet once for the JVM; each test class runs in a JVM of its own. */
    static void start() {
        Headless.main(new String[] {"--appclassloader", "system", "bigFarm"});
        // midlet and canvas stay null until MIDletBridge reports a MIDlet, so they are read only
        // after this wait.
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null);
        midlet = (bigFarm) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
    }

    /** Starts the MIDlet and passes the logo and the splash to the title menu. */
    static void title() {
        start();
        waitState(10);
        press(SELECT);
        waitState(20);
    }

    /**
     * From the title with no save: a new game, whose tutorial '*' leaves for a plain first day;
     * the day's price chart is closed, which lands in the home menu.
     */
    static void plainGame() {
        title();
        newGame();
    }

    /** From the title with no save, as in plainGame: a plain new game in the home menu. */
    static void newGame() {
        digit(1);
        // State 49 with tutorial phase 0 is the tutorial's first page; '*' skips the tutorial.
        waitFor("the tutorial", () -> GameState.gold == 49 && GameState.lastChoice == 0);
        press(STAR);
        // selectedItem 17 in state 49 is read as the day's price chart.
        waitFor("the first day's price chart", () -> GameState.gold == 49 && GameState.selectedItem == 17);
        press(SELECT);
        press(SELECT);
        waitState(40);
    }

    /**
     * Presses a key between two frames, as a person's key press lands, and waits until the frame
     * that took it has ended. A frame ends by dropping the pending key, so a key set during one is
     * lost.
     */
    static void press(int key) {
        // a frame that debugMode has asked for may start at any moment; let it pass first
        long settle = System.currentTimeMillis() + 2000;
        // The loop ends when debugMode is off or after two seconds, so a debugMode left on adds at
        // most two seconds to each press.
        while (GameState.debugMode && System.currentTimeMillis() < settle) {
            Thread.yield();
        }
        waitFor("the frame to end", () -> !drawing());
        // keyPressed runs on the test thread; sending it only when no drawFrame is running keeps
        // the key from landing inside a frame, where it would be dropped.
        canvas.keyPressed(key);
        // weather back at -1 with no frame running is taken as a frame having consumed the key.
        waitFor("key " + key + " to be taken", () -> GameState.weather == -1 && !drawing());
    }

    static boolean drawing() {
        // Samples the game thread's stack once: true while drawFrame is anywhere on it at that
        // moment.
        for (StackTraceElement call : midlet.gameThread.getStackTrace()) {
            if (call.getMethodName().equals("drawFrame")) {
                return true;
            }
        }
        return false;
    }

    /** Presses the key until the condition holds, within the same bound as waitFor. */
    static void pressUntil(int key, String what, BooleanSupplier condition) {
        // The condition is checked before the first press, so a condition that already holds
        // presses nothing; each press can wait up to 20 s on its own, so the loop can run past
        // this deadline before it fails.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out pressing " + key + " for " + what + " (" + where() + ")");
            }
            press(key);
        }
    }

    /** Moves the field cursor (cell row * 8 + column) onto the cell with the arrow keys. */
    static void moveTo(int cell) {
        // Rows first, the direction chosen once: from cursor 13 (row 1) to cell 30 (row 3), DOWN
        // is pressed until the row is 3, then RIGHT or LEFT until animFrame is 30.
        pressUntil(GameState.animFrame / 8 < cell / 8 ? DOWN : UP, "row of " + cell, () -> GameState.animFrame / 8 == cell / 8);
        pressUntil(GameState.animFrame < cell ? RIGHT : LEFT, "cell " + cell, () -> GameState.animFrame == cell);
    }

    /** Uses the selected tool on the cell under the cursor and waits for the field again. */
    static void use() {
        press(SELECT);
        waitState(60);
    }

    /** Presses the number key n, 0 to 9. */
    static void digit(int n) {
        // 48 is the character code of '0', so digit(3) sends 51, the code of '3'.
        press(48 + n);
    }

    /** The first record of the record store, or null when the store has no record. */
    static byte[] record(String store) {
        try {
            // With true, a missing store is created empty, so it reads as null and not as an
            // error; 1 is the first record id RMS gives.
            RecordStore records = RecordStore.openRecordStore(store, true);
            try {
                return records.getNumRecords() > 0 ? records.getRecord(1) : null;
            } finally {
                records.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            // A store failure becomes a test failure that names the store.
            throw new AssertionError(store, e);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // The default bound is 20 s.
        waitFor(what, 20000, condition);
    }

    /** Waits up to the given milliseconds, for screens that run longer, such as an ending. */
    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what + " (" + where() + ")");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception rather than a test
                // failure.
                throw new RuntimeException(e);
            }
        }
    }

    static String where() {
        // Added to every timeout message, so a failure shows where the game stopped.
        return "state " + GameState.gold + ", tutorial " + GameState.lastChoice + ", page " + GameState.selectionRow + ", cursor " + GameState.animFrame + ", tool " + GameState.flashTimer;
    }

    /** Waits for the screen state. */
    static void waitState(int state) {
        waitFor("state " + state, () -> GameState.gold == state);
    }
}
