/*
 * Tests the home menu in one plain game shared by the whole class; each test starts back at home
 * with autosave on. It covers entering a field page and what that costs, the refusal notices 42
 * (too little stamina) and 43 (too little daylight), the town's higher daylight threshold, the
 * stats screen 44 and price list 48, and how turning autosave off shifts entries. It also covers
 * the cursor wrap, which the game keeps in fadeLevel.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The home menu (40): the fields list, its refusals, the town's own limits, stats and prices. */
public class HomeTest {
    @BeforeClass
    public static void start() {
        Phone.plainGame();
    }

    @Before
    public void atHome() {
        Phone.waitState(40);
        GameState.saveMode = 0;
    }

    /** Confirms a refusal notice (42 or 43) back to the home menu. */
    static void refused(int notice) {
        Phone.waitState(notice);
        Phone.press(Phone.SELECT);
        Phone.waitState(40);
    }

    @Test
    public void fieldsListLeadsToAFieldPageForStockAndTime() {
        // the least that is let in: 10 stock and 10000 daylight
        GameState.stamina = 10;
        GameState.daylight = 10000;
        Phone.digit(1);
        Phone.waitState(41);
        Phone.digit(2); // the list's last entry is back
        Phone.waitState(40);
        Phone.digit(1);
        Phone.waitState(41);
        Phone.digit(1);
        // read at once: the field takes 500 daylight a tick only from 500 ms on
        assertEquals(5000, GameState.daylight);
        assertEquals(60, GameState.gold);
        // Entering a field costs 5 stamina and 5000 daylight: 10 to 5 and 10000 to 5000.
        assertEquals(5, GameState.stamina);
        assertEquals(0, GameState.scrollX);
        // back home through the field menu (#), whose first entry here is the home menu
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(67);
        Phone.digit(1);
        Phone.waitState(40);
    }

    @Test
    public void fieldPageIsRefusedWithoutStockOrTime() {
        GameState.stamina = 9;
        GameState.daylight = 80000;
        Phone.digit(1);
        Phone.waitState(41);
        Phone.digit(1);
        // Stamina 9 gives notice 42; daylight 9999 gives notice 43.
        refused(42);
        GameState.stamina = 10;
        GameState.daylight = 9999;
        Phone.digit(1);
        Phone.waitState(41);
        Phone.digit(1);
        refused(43);
        // A refusal charges nothing.
        assertEquals(10, GameState.stamina);
        assertEquals(9999, GameState.daylight);
    }

    @Test
    public void townNeedsTenStockAndThirtyThousandPlayTime() {
        GameState.stamina = 100;
        GameState.daylight = 29999;
        Phone.digit(2);
        refused(43);
        GameState.stamina = 9;
        GameState.daylight = 80000;
        Phone.digit(2);
        refused(42);
        GameState.stamina = 10;
        GameState.daylight = 30000;
        Phone.digit(2);
        Phone.waitState(70);
        assertEquals(5, GameState.stamina);
        // The town costs 5 stamina and 15000 daylight: 10 to 5 and 30000 to 15000.
        assertEquals(15000, GameState.daylight);
        Phone.digit(4); // home
        Phone.waitState(40);
    }

    @Test
    public void statsAndPriceListCloseWithSelect() {
        GameState.currentDay = 5; // the price list also compares with the day before
        Phone.digit(4);
        Phone.waitState(44);
        Phone.press(Phone.SELECT);
        Phone.waitState(40);
        Phone.digit(6);
        Phone.waitState(48);
        Phone.press(Phone.SELECT);
        Phone.waitState(40);
        // without autosave the menu gains "save" at 5, and the price list moves to 7
        GameState.saveMode = 1;
        Phone.digit(7);
        Phone.waitState(48);
        Phone.press(Phone.SELECT);
        Phone.waitState(40);
    }

    @Test
    public void menuCursorWrapsOverSixEntriesOrSevenWithoutAutosave() {
        Phone.digit(1);
        Phone.waitState(41);
        Phone.digit(2); // back resets the cursor to the first entry
        Phone.waitState(40);
        Phone.press(Phone.UP);
        // Up from entry 0 wraps to 5 with six entries, and down wraps back to 0.
        assertEquals(5, GameState.fadeLevel);
        Phone.press(Phone.DOWN);
        assertEquals(0, GameState.fadeLevel);
        GameState.saveMode = 1;
        Phone.press(Phone.LEFT);
        // Left also moves up, and with seven entries it wraps to 6, which opens the price list.
        assertEquals(6, GameState.fadeLevel);
        Phone.press(Phone.SELECT);
        Phone.waitState(48);
        Phone.press(Phone.SELECT);
        Phone.waitState(40);
    }
}
