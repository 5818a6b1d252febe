/*
 * Exercises the exit confirm (state 23) twice. From the title, key 2 backs out; from the overlay
 * menu, key 1 exits. The test then checks that the MIDlet dropped its canvas, that the canvas loop
 * stopped, and that the emulator no longer holds a context for the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so this class has its own JVM. */
public class ExitTest {
    @Test
    public void exitConfirmFromTheTitleAndFromTheOverlayMenu() {
        Phone.title();
        // up from entry 1 wraps to the sixth entry, exit; key 2 in the confirm goes back
        Phone.press(Phone.UP);
        // The title cursor is kept in saveVersion; 5 is the sixth entry.
        assertEquals(5, GameState.saveVersion);
        Phone.press(Phone.SELECT);
        Phone.waitState(23);
        Phone.digit(2);
        Phone.waitState(20);
        Phone.newGame();
        // The reference is kept because midlet.canvas becomes null after exit.
        FarmCanvas canvas = Phone.canvas;
        Phone.press(Phone.STAR);
        assertTrue(GameState.hasEvent);
        Phone.digit(6);
        Phone.waitState(23);
        Phone.digit(1);
        Phone.waitFor("the MIDlet to drop its canvas", () -> Phone.midlet.canvas == null);
        assertFalse(canvas.running);
        // destroyApp notified the emulator, which has dropped the MIDlet
        assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
    }
}
