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
        GameState.maxLevel = 0;
        for (short[] trend : GameState.barnGrid) {
            Arrays.fill(trend, (short) -1);
        }
    }

    /** Home entry 5 "save", shown while autosave is off; 45 confirms itself on its timer. */
    static void save() {
        GameState.musicSetting = 1;
        Phone.digit(5);
        Phone.waitState(45);
        assertEquals(0, GameState.saveStatus);
        Phone.waitState(40);
        GameState.musicSetting = 0;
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
        GameState.harvestCount = 4321;
        GameState.mapIndex = 2;
        GameState.mapCount = 7;
        GameState.cropTypes[0][5] = 806;
        GameState.cropStages[0][5] = 2;
        GameState.animalAges[2] = 403;
        save();
        GameState.harvestCount = 1;
        GameState.mapIndex = 0;
        GameState.mapCount = 0;
        GameState.cropTypes[0][5] = 0;
        GameState.cropStages[0][5] = 0;
        GameState.animalAges[2] = 0;
        load();
        assertEquals(4321, GameState.harvestCount);
        assertEquals(2, GameState.mapIndex);
        assertEquals(7, GameState.mapCount);
        assertEquals(806, GameState.cropTypes[0][5]);
        assertEquals(2, GameState.cropStages[0][5]);
        assertEquals(403, GameState.animalAges[2]);
    }

    @Test
    public void dayStartSavesTheNewDay() {
        GameState.musicSetting = 0;
        GameState.harvestCount = 2500;
        GameState.mapIndex = 0;
        GameState.mapCount = 3;
        DayTest.endDay();
        DayTest.closeEvent();
        GameState.harvestCount = 7;
        GameState.mapCount = 20;
        load();
        assertEquals(2500, GameState.harvestCount);
        assertEquals(4, GameState.mapCount);
    }

    @Test
    public void loadingUnlocksTheCropsOfTheSavedSeasonAndYear() {
        GameState.mapIndex = 1;
        GameState.mapCount = 3;
        GameState.maxLevel = 1;
        save();
        Arrays.fill(GameState.unlockedSlots, (byte) 99);
        load();
        // season 1 crops; 9 and 12 need year 3
        assertArrayEquals(new byte[] {1, 3, 4, 5, 99, 99}, GameState.unlockedSlots);
    }
}
