/*
 * Tests the title's new-game entry with and without a save. Without a save, entry 1 starts the
 * tutorial at once, and '*' skips to the day start. With a save, entry 1 first asks whether to
 * overwrite (27) and then asks about the tutorial (29). plainDayStartThenHome() waits through the
 * day start and closes the price chart, and the test checks that the new game resets money to
 * 1200.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NewGameTest {
    static boolean priceChart() {
        return GameState.gold == 49 && GameState.selectedItem == 17;
    }

    /**
     * Waits for the start-of-day screen of a plain game, then closes the day's price chart. 47
     * confirms itself after a second; a starved test thread may first see the price chart, which
     * only the confirm of a plain game's day start opens.
     */
    static void plainDayStartThenHome() {
        Phone.waitFor("the day start 47", () -> GameState.gold == 47 || priceChart());
        // lastChoice is -1 at a plain day start, whereas the tutorial's first page has 0.
        assertEquals(-1, GameState.lastChoice);
        Phone.waitFor("the day's price chart", NewGameTest::priceChart);
        Phone.press(Phone.SELECT);
        // Two confirms are needed before the home menu shows.
        Phone.press(Phone.SELECT);
        Phone.waitState(40);
    }

    @Test
    public void newGameOverASaveWithoutTheTutorial() {
        Phone.title();
        assertNull(Phone.record("FarmDB"));
        // no save: entry 1 starts the tutorial at once, and '*' on its first page leaves it
        Phone.digit(1);
        Phone.waitFor("the tutorial's first page", () -> GameState.gold == 49 && GameState.lastChoice == 0);
        Phone.press(Phone.STAR);
        plainDayStartThenHome();
        // hungerLevels is null once the tutorial is skipped.
        assertNull("the tutorial board is dropped", GameState.hungerLevels);
        assertNotNull("the day-start confirm saves", Phone.record("FarmDB"));
        // back to the title: the overlay's "to title" gives 21, the about text returns to 20
        Phone.press(Phone.STAR);
        Phone.digit(5);
        Phone.waitState(21);
        Phone.digit(5);
        Phone.waitState(33);
        Phone.press(Phone.SELECT);
        Phone.waitState(20);
        // the old game's money, which the new game must reset
        GameState.money = 1;
        // with a save, entry 1 asks first; key 2 there backs out to the title
        Phone.digit(1);
        Phone.waitState(27);
        Phone.digit(2);
        Phone.waitState(20);
        Phone.digit(1);
        Phone.waitState(27);
        Phone.digit(1);
        Phone.waitState(29);
        // key 2: no tutorial
        Phone.digit(2);
        plainDayStartThenHome();
        // The 1 written above is gone, so the new game replaced the old state.
        assertEquals(1200, GameState.money);
    }
}
