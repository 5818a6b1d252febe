/*
 * Tests the tax event on the last day of the year and the endings it leads to. start() reuses the
 * running game or makes one, finishing an ending that was left running and starting a new game
 * from the title. taxDay() sets up day 28 of season 3 and ends the day so that event 12 opens.
 * page() confirms one page and checks the next, and finish() waits out the scrolling text back to
 * the title. savedRecords() counts FarmDB records, giving 0 when the store does not exist.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

public class EndingTest {
    /** The home menu of a plain game: a fresh one when the last test ended on the title. */
    static void start() {
        // midlet is null until some test has started a game in this JVM.
        if (Phone.midlet == null) {
            Phone.plainGame();
            return;
        }
        // States 120 to 122 belong to the ending; finishing it lands on the title (20), which the
        // next check turns into a new game.
        if (GameState.gold >= 120 && GameState.gold <= 122) {
            finish();
        }
        if (GameState.gold == 20) {
            Phone.newGame();
        }
        Phone.waitState(40);
    }

    /**
     * Day 28 of the last season of the year, with a tax of 5000 (fieldCount 1 on day 25, nothing
     * bought): home entry 5 ends the day, and the day-29 event 12 opens on its second page.
     */
    static void taxDay(int year, int money) {
        // currentYear is zero-based.
        GameState.currentYear = year - 1;
        GameState.currentSeason = 3;
        GameState.currentDay = 28;
        // Paying the tax clears stock slot 10, as the last test checks.
        GameState.inventoryCounts[10] = 1;
        GameState.buyCount = 0;
        GameState.money = money;
        Phone.digit(5);
        Phone.waitFor("event 12", () -> GameState.gold == 49 && GameState.selectedItem == 12);
        Phone.press(Phone.SELECT);
        assertEquals(3, GameState.animFrame);
    }

    /** Confirms the page and checks the page that follows. */
    static void page(int next) {
        Phone.press(Phone.SELECT);
        assertEquals(next, GameState.animFrame);
    }

    /** Lets the text scroll, then keys skip the pause (121) and leave the last picture (122). */
    static void finish() {
        // Uses a 60000 ms limit because the text needs time to scroll.
        Phone.waitFor("the scroll to end", 60000, () -> GameState.gold == 121 || GameState.gold == 122);
        Phone.pressUntil(Phone.SELECT, "the title", () -> GameState.gold == 20);
    }

    static int savedRecords() throws Exception {
        try {
            RecordStore store = RecordStore.openRecordStore("FarmDB", false);
            try {
                return store.getNumRecords();
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreNotFoundException e) {
            return 0;
        }
    }

    @Test
    public void payingOnTheLastDayOfYearFiveEndsTheGameAndDeletesTheSave() throws Exception {
        start();
        // rich, well known, skilled and with 8000 points: ending 3
        GameState.reputation = 700;
        GameState.skill = 7000;
        GameState.friendship = 8000;
        taxDay(5, 1005000);
        // The save still exists before the ending.
        assertEquals(1, savedRecords());
        page(6);
        // 1005000 less the 5000 tax.
        assertEquals(1000000, GameState.money);
        page(9);
        Phone.press(Phone.SELECT);
        // Paying in year 5 goes to the ending state 120; animFrame 3 selects ending 3.
        assertEquals(120, GameState.gold);
        assertEquals(3, GameState.animFrame);
        finish();
        assertFalse(Phone.canvas.saveExists);
        // The ending removes the save record and clears the canvas's flag.
        assertEquals(0, savedRecords());
    }

    @Test
    public void notPayingLeadsToEnding2() {
        start();
        // 4999 is short of the 5000 tax, so page 12 and ending 2 follow even in year 1.
        taxDay(1, 4999);
        page(6);
        assertEquals(4999, GameState.money);
        page(12);
        Phone.press(Phone.SELECT);
        assertEquals(120, GameState.gold);
        assertEquals(2, GameState.animFrame);
        finish();
    }

    @Test
    public void payingInAnEarlierYearGoesHome() {
        start();
        taxDay(1, 6000);
        page(6);
        page(9);
        Phone.press(Phone.SELECT);
        assertEquals(40, GameState.gold);
        // 6000 less 5000 leaves 1000, and year 1 goes back home.
        assertEquals(1000, GameState.money);
        assertEquals(0, GameState.inventoryCounts[10]);
    }
}
