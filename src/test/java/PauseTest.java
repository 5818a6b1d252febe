/*
 * Checks that leaving the canvas for another screen and coming back parks the field screen (state
 * 60) in state 400 until a key, while the home menu (state 40) stays as it is. away() makes each
 * switch and waits for each screen to become current, and the tests reach the home menu through
 * ToolShopTest.home().
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {
    /**
     * Shows another screen and then the canvas again, as the host does around a call. The host
     * switches on its event thread, and the canvas is current only once its showNotify has run.
     */
    static void away() {
        Display display = Phone.midlet.display;
        Form form = new Form("away");
        display.setCurrent(form);
        Phone.waitFor("the form", () -> display.getCurrent() == form);
        display.setCurrent(Phone.canvas);
        Phone.waitFor("the canvas again", () -> display.getCurrent() == Phone.canvas);
    }

    @Test
    public void theFieldParksInTheBannerUntilAKey() {
        ToolShopTest.home();
        // The daylight and stamina are set as ToolShopTest.town sets them for a trip.
        GameState.daylight = 80000;
        GameState.stamina = 100;
        Phone.digit(1);
        Phone.waitState(41);
        Phone.digit(1);
        Phone.waitState(60);
        away();
        // State 400 keeps returnState, the state that the next key brings back.
        Phone.waitState(400);
        assertEquals(60, GameState.returnState);
        Phone.press(Phone.SELECT);
        Phone.waitState(60);
        // the field menu's home entry is the one after the other fields
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(67);
        Phone.digit(GameState.fieldCount);
        Phone.waitState(40);
    }

    @Test
    public void theHomeMenuIsNotParked() {
        ToolShopTest.home();
        away();
        // No banner here: the state is still 40 once the canvas is current again.
        assertEquals(40, GameState.gold);
    }
}
