/*
 * Tests tools, seeds and harvests on field page 0 through the number keys. start() goes home, then
 * to the fields list, then to the field page, once for the class, and keeps field 0's cell array
 * for direct reads and writes. Before each test, stamina, daylight and season are reset and
 * storage and tool levels are cleared, so a result depends only on what the test sets. useOn()
 * picks a slot by digit, moves to a cell and uses the slot once. Cell values seen here: 304 stone,
 * 204 weed, 0 empty, 702 ripe.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Field page 0 (state 60) of a plain game in season 0: tools, seeds and harvests on cells 0 to 4. */
public class FieldTest {
    static short[] cells;

    @BeforeClass
    public static void start() {
        Phone.plainGame();
        Phone.digit(1);
        Phone.waitState(41);
        Phone.digit(1);
        Phone.waitState(60);
        cells = GameState.cropTypes[0];
    }

    @Before
    public void inTheField() {
        Phone.waitState(60);
        GameState.stamina = 100;
        GameState.daylight = 80000;
        GameState.currentSeason = 0;
        Arrays.fill(GameState.storageCells, (short) 0);
        Arrays.fill(GameState.toolLevels, (byte) 0);
    }

    /** Picks the tool or seed slot with its number key and uses it once on the cell. */
    static void useOn(int key, int cell) {
        Phone.digit(key);
        Phone.moveTo(cell);
        Phone.use();
    }

    @Test
    public void eachToolWorksItsCells() {
        cells[0] = 304;
        cells[1] = 204;
        cells[2] = 0;
        cells[3] = 702; // a ripe crop 2, which does not regrow
        GameState.animalAges[0] = 402; // crop 2 seed, four plantings
        useOn(2, 0);
        // A level-0 tool takes the stone from 304 to 303 per use, so SELECT repeats until the cell
        // is 0.
        assertEquals(303, cells[0]);
        Phone.pressUntil(Phone.SELECT, "the stone to break", () -> cells[0] == 0);
        Phone.waitState(60);
        useOn(3, 1);
        assertEquals(203, cells[1]);
        Phone.pressUntil(Phone.SELECT, "the weed to go", () -> cells[1] == 0);
        Phone.waitState(60);
        useOn(1, 2);
        // Key 1 turns an empty cell into 4.
        assertEquals(4, cells[2]);
        useOn(6, 2);
        // Planting writes the seed value into the cell, sets stage 1, and lowers the slot from 402
        // to 302 as one planting is used.
        assertEquals(402, cells[2]);
        assertEquals(1, GameState.cropStages[0][2]);
        assertEquals(302, GameState.animalAges[0]);
        useOn(4, 2);
        // Key 4 on 402 gives 802, the watered seedling that DayTest grows.
        assertEquals(802, cells[2]);
        useOn(5, 3);
        assertEquals(502, GameState.storageCells[0]);
        // Harvesting the non-regrowing 702 stores 502 and leaves the cell at 4.
        assertEquals(4, cells[3]);
    }

    @Test
    public void betterToolsBreakStonesAndWeedsFaster() {
        GameState.toolLevels[1] = 1;
        cells[0] = 304;
        useOn(2, 0);
        // At tool level 1 the stone needs two uses; at level 2 it needs one.
        assertEquals(302, cells[0]);
        Phone.use();
        assertEquals(0, cells[0]);
        GameState.toolLevels[1] = 2;
        cells[0] = 304;
        Phone.use();
        assertEquals(0, cells[0]);
        GameState.toolLevels[2] = 1;
        cells[1] = 204;
        useOn(3, 1);
        // A level-1 tool clears a weed in one use.
        assertEquals(0, cells[1]);
    }

    @Test
    public void fullStorageShowsNoticeAndLeavesTheCrop() {
        Arrays.fill(GameState.storageCells, 0, 12, (short) 500); // the 12 cells of storage level 0
        cells[3] = 702;
        Phone.digit(5);
        Phone.moveTo(3);
        Phone.press(Phone.SELECT);
        // 63 is the full-storage notice, and the crop stays in the cell.
        Phone.waitState(63);
        assertEquals(702, cells[3]);
        Phone.press(Phone.SELECT);
        Phone.waitState(60);
    }

    @Test
    public void seedOutOfSeasonShowsNoticeAndIsKept() {
        cells[2] = 4;
        GameState.animalAges[1] = 403; // crop 3 grows in season 1 only
        Phone.digit(7);
        Phone.moveTo(2);
        Phone.press(Phone.SELECT);
        // 68 is the out-of-season notice; neither the cell nor the seed slot changes.
        Phone.waitState(68);
        assertEquals(4, cells[2]);
        assertEquals(403, GameState.animalAges[1]);
        Phone.press(Phone.SELECT);
        Phone.waitState(60);
    }

    @Test
    public void regrowingCropStaysAfterHarvest() {
        cells[4] = 701; // crop 1 regrows
        useOn(5, 4);
        assertEquals(501, GameState.storageCells[0]);
        // 701 stores 501 and drops back to 601 instead of being cleared.
        assertEquals(601, cells[4]);
    }
}
