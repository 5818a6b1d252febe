/*
 * Checks that what the home menu's save entry writes, or what the start of a new day writes, comes
 * back through the overlay menu's load entry. One plain game runs for the whole class. Each test
 * starts in the home menu with currentYear 0 and every barnGrid trend at -1. atHome resets these
 * before every test because the game and GameState last across tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Saving to the record store FarmDB and loading it back through the game's own entries. */
public class SaveTest {
    @BeforeClass
    public static void start() {
        Phone.plainGame();
    }

    @Before
    public void atHome() {
        Phone.waitState(40);
        // These are the same resets StorageTest makes so that no price trend runs.
        GameState.currentYear = 0;
        for (short[] trend : GameState.barnGrid) {
            Arrays.fill(trend, (short) -1);
        }
    }

    /** Home entry 5 "save", shown while autosave is off; 45 confirms itself on its timer. */
    static void save() {
        // The home menu shows entry 5 only while autosave is off (saveMode 1); saveMode goes back
        // to 0 afterwards, so later tests autosave.
        GameState.saveMode = 1;
        Phone.digit(5);
        Phone.waitState(45);
        // The test expects saveStatus 0 while state 45 is showing.
        assertEquals(0, GameState.saveStatus);
        Phone.waitState(40);
        GameState.saveMode = 0;
    }

    /** The overlay menu ('*'), its entry 2 "load game", then 1 (yes). */
    static void load() {
        Phone.press(Phone.STAR);
        Phone.digit(2);
        Phone.waitState(34);
        Phone.digit(1);
        Phone.waitState(40);
    }

    @Test
    public void saveEntryKeepsMoneyDayFieldAndSeedForLoading() {
        GameState.money = 4321;
        GameState.currentSeason = 2;
        GameState.currentDay = 7;
        // One field cell and one animal slot show that array contents are reloaded, not only the
        // plain fields.
        GameState.cropTypes[0][5] = 806;
        GameState.cropStages[0][5] = 2;
        GameState.animalAges[2] = 403;
        save();
        // Every saved value is overwritten before loading, so each one asserted after it must come
        // from the store.
        GameState.money = 1;
        GameState.currentSeason = 0;
        GameState.currentDay = 0;
        GameState.cropTypes[0][5] = 0;
        GameState.cropStages[0][5] = 0;
        GameState.animalAges[2] = 0;
        load();
        assertEquals(4321, GameState.money);
        assertEquals(2, GameState.currentSeason);
        assertEquals(7, GameState.currentDay);
        assertEquals(806, GameState.cropTypes[0][5]);
        assertEquals(2, GameState.cropStages[0][5]);
        assertEquals(403, GameState.animalAges[2]);
    }

    @Test
    public void dayStartSavesTheNewDay() {
        GameState.saveMode = 0;
        GameState.money = 2500;
        GameState.currentSeason = 0;
        GameState.currentDay = 3;
        // With autosave on, ending day 3 and closing the event saves day 4 with money 2500; load
        // then restores those values over money 7 and day 20.
        DayTest.endDay();
        DayTest.closeEvent();
        GameState.money = 7;
        GameState.currentDay = 20;
        load();
        assertEquals(2500, GameState.money);
        assertEquals(4, GameState.currentDay);
    }

    @Test
    public void loadingUnlocksTheCropsOfTheSavedSeasonAndYear() {
        GameState.currentSeason = 1;
        GameState.currentDay = 3;
        GameState.currentYear = 1;
        save();
        // With 99 in every slot, any slot that loading leaves alone shows as 99.
        Arrays.fill(GameState.unlockedSlots, (byte) 99);
        load();
        // season 1 crops; 9 and 12 need year 3
        assertArrayEquals(new byte[] {1, 3, 4, 5, 99, 99}, GameState.unlockedSlots);
    }
}
