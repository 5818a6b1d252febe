/*
 * Tests the overlay menu that '*' opens; GameState.hasEvent is true while it is open. Entry 1
 * resumes, 2 asks to load (34), 3 opens help (31), 4 flips sound, 5 goes to the title and 6 asks
 * to exit (23). Each test starts in the town or at home through ToolShopTest and returns to a
 * normal screen. storedSound() reads the first byte of record 1 in FarmSetting to confirm the
 * setting was written.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class OverlayTest {
    /** '*' opens the overlay menu over the current screen. */
    static void overlay() {
        Phone.press(Phone.STAR);
        assertTrue(GameState.hasEvent);
    }

    static int storedSound() throws Exception {
        RecordStore store = RecordStore.openRecordStore("FarmSetting", false);
        try {
            return store.getRecord(1)[0];
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void resumeAndHelpReturnToTheTown() {
        ToolShopTest.town();
        overlay();
        Phone.digit(1);
        assertFalse(GameState.hasEvent);
        assertEquals(70, GameState.gold);
        overlay();
        Phone.digit(3);
        Phone.waitState(31);
        Phone.press(Phone.RIGHT);
        // Right turns help one page on, counted in hitCount.
        assertEquals(1, GameState.hitCount);
        Phone.press(Phone.SELECT);
        Phone.waitState(70);
        assertFalse(GameState.hasEvent);
        ToolShopTest.leaveTown();
    }

    @Test
    public void helpDuringADaysMessageGivesTheMessageBack() {
        ToolShopTest.home();
        // Reuses DayTest's reset of year, reputation and price trends so that event 7 fires.
        new DayTest().firstYear();
        DayTest.event7(5000);
        overlay();
        Phone.digit(3);
        Phone.waitState(31);
        Phone.press(Phone.SELECT);
        Phone.waitState(49);
        // Help returns to the event on its question page, and yes still leads to page 15.
        assertEquals(9, GameState.animFrame);
        Phone.digit(1);
        assertEquals(15, GameState.animFrame);
        DayTest.closeEvent();
    }

    @Test
    public void exitConfirmSavesAndGoesBackAndLoadRestoresTheSave() {
        ToolShopTest.town();
        GameState.money = 4321;
        overlay();
        Phone.digit(6);
        Phone.waitState(23);
        Phone.digit(2);
        // Key 2 goes back to the town, but opening the confirm has already saved the 4321.
        Phone.waitState(70);
        GameState.money = 5;
        overlay();
        Phone.digit(2);
        Phone.waitState(34);
        Phone.digit(1);
        Phone.waitState(40);
        assertFalse(GameState.hasEvent);
        // Loading brings back the 4321 saved by the exit confirm, not the 5 set afterwards.
        assertEquals(4321, GameState.money);
    }

    @Test
    public void soundEntryFlipsTheSettingAndStoresIt() throws Exception {
        ToolShopTest.home();
        int sound = GameState.soundSetting;
        overlay();
        Phone.digit(4);
        assertEquals(1 - sound, GameState.soundSetting);
        assertEquals(1 - sound, storedSound());
        assertTrue(GameState.hasEvent);
        Phone.digit(4);
        assertEquals(sound, GameState.soundSetting);
        assertEquals(sound, storedSound());
        Phone.digit(1);
        assertFalse(GameState.hasEvent);
    }

    @Test
    public void leftAndRightFlipTheSoundOnlyOnItsEntry() {
        ToolShopTest.home();
        int sound = GameState.soundSetting;
        overlay();
        // overlayCursor 2 is help, where left does nothing; the next entry down is sound, where
        // left and right each flip it.
        Phone.pressUntil(Phone.DOWN, "the help entry", () -> GameState.overlayCursor == 2);
        Phone.press(Phone.LEFT);
        assertEquals(sound, GameState.soundSetting);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT);
        assertEquals(1 - sound, GameState.soundSetting);
        Phone.press(Phone.RIGHT);
        assertEquals(sound, GameState.soundSetting);
        Phone.digit(1);
        assertFalse(GameState.hasEvent);
    }

    @Test
    public void backToTitleSavesFirstAndContinueLoadsIt() {
        ToolShopTest.home();
        GameState.money = 2468;
        overlay();
        Phone.digit(5);
        Phone.waitState(21);
        assertTrue(Phone.canvas.saveExists);
        GameState.money = 0;
        // title entry 2 (continue) asks, and key 1 loads
        Phone.digit(2);
        // Continue asks first (22) and loads only on key 1.
        Phone.waitState(22);
        Phone.digit(1);
        Phone.waitState(40);
        assertEquals(2468, GameState.money);
    }
}
