/*
 * Tests ending the day from the home menu and the event that the next morning opens. start()
 * creates one plain game for the whole class. firstYear() runs before each test: it closes an
 * event left open, returns home and resets save mode, year, reputation and the price-trend table,
 * so that only the event a test sets up can fire. endDay() presses the entry that ends the day,
 * and closeEvent() pages through whatever opened. Tests set season, day, money and other fields to
 * reach events 7, 21 and 18, then check what each answer does.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Ending the day from the home menu (autosave on: entry 5), the next day's start and its event. */
public class DayTest {
    @BeforeClass
    public static void start() {
        Phone.plainGame();
    }

    @Before
    public void firstYear() {
        // State 49 is the event screen.
        if (GameState.gold == 49) {
            closeEvent(); // left open by a failed test
        }
        Phone.waitState(40);
        GameState.saveMode = 0;
        GameState.currentYear = 0;
        GameState.reputation = 100;
        for (short[] trend : GameState.barnGrid) {
            Arrays.fill(trend, (short) -1); // no price-trend event
        }
    }

    /** Ends the day; 46 and 47 pass on their own timer, the day's event (if any) is left open. */
    static void endDay() {
        // With autosave (saveMode 0) ending the day is entry 5; without it a save entry takes 5
        // and ending moves to 6.
        Phone.digit(GameState.saveMode == 0 ? 5 : 6);
        Phone.waitFor("the next day", () -> GameState.gold == 40 || GameState.gold == 49);
    }

    /** Pages through the day's event, answering no at the price-chart question of event 18. */
    static void closeEvent() {
        Phone.pressUntil(Phone.SELECT, "the event to close",
                () -> GameState.gold == 40 || GameState.selectedItem == 18 && GameState.animFrame == GameState.selectionRow - 6);
        if (GameState.gold == 49) {
            Phone.digit(2);
        }
        Phone.waitState(40);
    }

    @Test
    public void endingTheDayAdvancesTheCalendarAndGrowsTheFields() {
        short[] cells = GameState.cropTypes[0];
        byte[] stages = GameState.cropStages[0];
        cells[0] = 802; // watered seedling
        cells[1] = 402; // dry seedling
        cells[2] = 1002; // watered grown crop
        stages[0] = stages[1] = stages[2] = 1;
        GameState.currentSeason = 0;
        GameState.currentDay = 2;
        GameState.stamina = 30;
        GameState.daylight = 1000;
        // Ends the day straight away, since firstYear set saveMode 0.
        Phone.digit(5);
        // These are already set when the key press returns, before state 47 shows.
        assertEquals(3, GameState.currentDay);
        assertEquals(80000, GameState.daylight);
        assertEquals(100, GameState.stamina);
        Phone.waitState(47);
        Phone.waitFor("the next day", () -> GameState.gold == 40 || GameState.gold == 49);
        closeEvent();
        // Overnight the watered cells drop by 300 (802 to 502, 1002 to 702), and the dry 402 stays
        // as it was.
        assertEquals(502, cells[0]);
        assertEquals(402, cells[1]);
        assertEquals(702, cells[2]);
    }

    /** Season 1 day 13 with reputation at most 400 brings event 7; pages on to its question. */
    static void event7(int money) {
        GameState.currentSeason = 1;
        // Ending day 12 moves the calendar to day 13.
        GameState.currentDay = 12;
        GameState.money = money;
        endDay();
        assertEquals(7, GameState.selectedItem);
        // Page 9 is event 7's question.
        Phone.pressUntil(Phone.SELECT, "the question page", () -> GameState.animFrame == 9);
    }

    @Test
    public void event7YesPaysForReputation() {
        event7(5000);
        int points = GameState.friendship;
        Phone.digit(1);
        assertEquals(15, GameState.animFrame);
        // Yes costs 1000 (5000 down to 4000) and raises reputation from 100 to 130; page 15
        // follows.
        assertEquals(4000, GameState.money);
        assertEquals(130, GameState.reputation);
        assertEquals(points + 100, GameState.friendship);
        closeEvent();
    }

    @Test
    public void event7NoCostsNothing() {
        event7(5000);
        Phone.digit(2);
        // No leads to page 18 and changes nothing.
        assertEquals(18, GameState.animFrame);
        assertEquals(5000, GameState.money);
        assertEquals(100, GameState.reputation);
        closeEvent();
    }

    @Test
    public void event7YesWithoutTheMoneyIsANo() {
        event7(999);
        Phone.digit(1);
        // With 999, less than the 1000 asked, yes takes the no page.
        assertEquals(18, GameState.animFrame);
        assertEquals(999, GameState.money);
        assertEquals(100, GameState.reputation);
        closeEvent();
    }

    /** Year 3 with reputation 1000 brings event 21; pages on to its question. */
    static void event21() {
        // currentYear is zero-based, so 2 is the third year.
        GameState.currentYear = 2;
        GameState.currentSeason = 2;
        GameState.currentDay = 1;
        GameState.reputation = 1000;
        GameState.money = 0;
        GameState.inventoryCounts[6] = 50;
        GameState.inventoryCounts[11] = 0;
        Arrays.fill(GameState.bonusFlags, (byte) 99);
        endDay();
        assertEquals(21, GameState.selectedItem);
        Phone.pressUntil(Phone.SELECT, "the question page", () -> GameState.animFrame == 15);
    }

    @Test
    public void event21TakesYesAndNoAndCloses() {
        event21();
        int points = GameState.friendship;
        Phone.digit(1);
        // Yes halves reputation from 1000 to 500, adds 1000 points and shows page 18; no shows
        // page 24 and keeps 1000.
        assertEquals(18, GameState.animFrame);
        assertEquals(500, GameState.reputation);
        assertEquals(points + 1000, GameState.friendship);
        Phone.press(Phone.SELECT);
        Phone.waitState(40);
        // event21 sets reputation back to 1000 before the second run.
        event21();
        Phone.digit(2);
        assertEquals(24, GameState.animFrame);
        assertEquals(1000, GameState.reputation);
        Phone.press(Phone.SELECT);
        Phone.waitState(40);
    }

    @Test
    public void lastDayOfTheYearStartsANewYear() {
        GameState.currentSeason = 3;
        GameState.currentDay = 29;
        GameState.cropTypes[0][0] = 802;
        endDay();
        assertEquals(0, GameState.currentDay);
        assertEquals(0, GameState.currentSeason);
        assertEquals(1, GameState.currentYear);
        // the new season unlocks the season-0 crops of year 2 (crop 10 from year 2 on) ...
        assertArrayEquals(new byte[] {0, 1, 2, 8, 10, 99}, GameState.unlockedSlots);
        // ... the new year lays out fresh fields, and day 0 of a later year offers the chart
        short cell = GameState.cropTypes[0][0];
        // A fresh cell is empty (0), a weed (204) or a stone (304), never the old 802.
        assertTrue("cell " + cell, cell == 0 || cell == 204 || cell == 304);
        // Event 18 is the chart, which closeEvent answers with no.
        assertEquals(18, GameState.selectedItem);
        closeEvent();
    }
}
