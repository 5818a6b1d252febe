/*
 * Sells from storage and checks the money, skill and cells left. Each storage cell is a short
 * worth grade * 100 + crop, so 501 is grade 5 of crop 1. goods is the game's own storageCells
 * array, so the game sees the writes made to it. Set-up fixes today's prices in fieldGrid and
 * empties storage, and after each test the right soft key leads back to the home menu.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Storage (home entry 3, state 50) in season 0, whose unlocked crops are 0, 1, 2 and 8, with
 * today's prices fixed in set-up and no price trend running.
 */
public class StorageTest {
    static short[] goods;

    @BeforeClass
    public static void start() {
        Phone.plainGame();
        // This is the array object storageCells refers to after the game has started, not a copy.
        goods = GameState.storageCells;
    }

    @Before
    public void pricesOfTheDay() {
        Phone.waitState(40);
        // Crops 0, 1, 2 and 8, with 99 in the unused slots, as in season 0.
        GameState.unlockedSlots = new byte[] {0, 1, 2, 8, 99, 99};
        for (short[] trend : GameState.barnGrid) {
            Arrays.fill(trend, (short) -1);
        }
        // fieldGrid[crop][day] is read as the crop's base price for the day; only crops 0 to 2 get
        // one.
        GameState.fieldGrid[0][GameState.currentDay] = 1000; // crop 0
        GameState.fieldGrid[1][GameState.currentDay] = 500; // crop 1
        GameState.fieldGrid[2][GameState.currentDay] = 300; // crop 2
        Arrays.fill(goods, (short) 0);
        GameState.money = 0;
        GameState.skill = 100; // no sale bonus below 2000
    }

    @After
    public void home() {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(40);
    }

    /** Enters storage and sells with the key, waiting out the sale animation 51-53. */
    static void sell(int key) {
        // Storage is entered only from the home menu, so a second sell in one test sells on the
        // open storage screen.
        if (GameState.gold == 40) {
            Phone.digit(3);
            Phone.waitState(50);
        }
        Phone.press(key);
        // Being back in state 50 means the sale animation (states 51 to 53) is over.
        Phone.waitState(50);
    }

    @Test
    public void sellsTheCursorCellThenEverything() {
        goods[0] = 500; // grade 5 crop 0, under the cursor
        goods[1] = 501; // grade 5 crop 1, in the cursor's column
        sell(Phone.SELECT);
        // 1000 is crop 0's price for grade 5 with no bonus; dialogLength is 1 with one cell left
        // and 0 once storage is empty.
        assertEquals(1000, GameState.money);
        assertEquals(0, goods[0]);
        assertEquals(501, goods[1]);
        assertEquals(1, GameState.dialogLength);
        sell(48); // key 0
        assertEquals(1500, GameState.money);
        assertEquals(0, goods[1]);
        assertEquals(0, GameState.dialogLength);
    }

    @Test
    public void salePriceFollowsGradeAndExpAndSkipsCropsOutOfSeason() {
        GameState.skill = 5000; // two full 2000s: +20 %
        goods[0] = 500; // grade 5: 1000 + 200
        goods[1] = 201; // grade 2: 99 % of 500 = 495, + 99
        goods[2] = 102; // grade 1: 98 % of 300 = 294, + 58, and skill -20
        goods[3] = 503; // crop 3 is not sold in season 0
        sell(48);
        // The sum is 2146; fractions are dropped, as in 58 for 20 % of 294.
        assertEquals(1200 + 594 + 352, GameState.money);
        assertEquals(5000 + 2 + 2 - 20, GameState.skill);
        // The out-of-season cell stays, so one cell is left.
        assertEquals(503, goods[3]);
        assertEquals(1, GameState.dialogLength);
    }

    @Test
    public void item15SellsAtAFixedBase() {
        goods[0] = 515;
        sell(Phone.SELECT);
        // 1200 with skill 100, so no bonus: item 15's fixed base, not crop 0's price of 1000.
        assertEquals(1200, GameState.money);
    }

    @Test
    public void sellAllSellsItem15AndNotOutOfSeasonCrops() {
        goods[0] = 503; // cursor on crop 3, out of season
        goods[1] = 515;
        sell(48);
        // Only the 515 sells; 503 stays although it is under the cursor.
        assertEquals(1200, GameState.money);
        assertEquals(503, goods[0]);
    }
}
