/*
 * Checks that the title's continue entry restores a saved game. A seed is bought so that money and
 * a stock slot differ from a new game, the overlay's to-title entry writes the save, and the money
 * is read back from the raw FarmDB record. The in-memory values are then overwritten, and continue
 * must bring the saved ones back on the home menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueLoadsTheSaveIntoTheHomeMenu() {
        Phone.plainGame();
        // buy the tool shop's first seed: town (home entry 2), tool shop (town entry 1), list mode
        Phone.digit(2);
        Phone.waitState(70);
        Phone.digit(1);
        Phone.waitState(81);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        // A plain game starts with 1200, so any purchase takes money below it.
        Phone.waitFor("the purchase", () -> GameState.money < 1200);
        int money = GameState.money;
        short seed = GameState.animalAges[2];
        // The bought seed lands in stock slot 2 with a value of at least 400.
        assertTrue(seed >= 400);
        Phone.waitState(81);
        // the overlay's "to title" saves (autosave is on: saveMode 0)
        Phone.press(Phone.STAR);
        Phone.digit(5);
        Phone.waitState(21);
        // ByteBuffer reads big-endian, and the record holds the money as an int at byte offset 5.
        assertEquals(money, ByteBuffer.wrap(Phone.record("FarmDB")).getInt(5));
        // the about text returns to the start-up title 20; change what the save must bring back
        Phone.digit(5);
        Phone.waitState(33);
        Phone.press(Phone.SELECT);
        Phone.waitState(20);
        GameState.money = 1;
        GameState.animalAges[2] = 0;
        // with a save the cursor stops on continue (entry 2) on its way up from about
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        // The title cursor is kept in saveVersion, so 1 is the second entry.
        assertEquals(1, GameState.saveVersion);
        // 25 loads the save within the same frame and hands over to the home menu
        Phone.press(Phone.SELECT);
        Phone.waitState(40);
        assertEquals(money, GameState.money);
        assertEquals(seed, GameState.animalAges[2]);
    }
}
