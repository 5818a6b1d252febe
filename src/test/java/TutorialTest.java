/*
 * Plays the whole tutorial from a new game. Each practice phase, held in GameState.lastChoice, is
 * reached by confirming pages, done with a tool on cells of field 0, and checked by its success
 * page. A cell holds a code in hundreds, so find(3) looks for a 3xx stone and find(7) for a ripe
 * 7xx crop. The same eight tilled cells are then planted and watered three times. The run ends on
 * a plain first day with 1200 money.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TutorialTest {
    /** Confirms dialog pages until the tutorial phase changes to the one given. */
    static void pageTo(int phase) {
        // Select is pressed page by page until lastChoice equals the phase; the last call, with
        // -1, waits for the tutorial to close.
        Phone.pressUntil(Phone.SELECT, "tutorial phase " + phase, () -> GameState.lastChoice == phase);
    }

    static int find(int hundreds) {
        // Scans the 48 cells in order and returns the first match, or fails naming the code.
        for (int cell = 0; cell < 48; cell++) {
            if (GameState.cropTypes[0][cell] / 100 == hundreds) {
                return cell;
            }
        }
        throw new AssertionError("no " + hundreds + "xx cell on the tutorial farm");
    }

    @Test
    public void newGameRunsTheTutorialToTheFirstDay() {
        Phone.title();
        Phone.digit(1);
        Phone.waitFor("the tutorial's first page", () -> GameState.gold == 49 && GameState.lastChoice == 0);
        pageTo(1);
        Phone.waitState(60);
        // practice 2: break one stone (3xx) with tool 2 and cut one weed (2xx) with tool 3
        pageTo(2);
        int stone = find(3);
        Phone.digit(2);
        Phone.moveTo(stone);
        // Select is repeated until the cell is 0, so a stone or weed that needs several hits is
        // covered.
        Phone.pressUntil(Phone.SELECT, "the stone to break", () -> GameState.cropTypes[0][stone] == 0);
        Phone.waitState(60);
        int weed = find(2);
        Phone.digit(3);
        Phone.moveTo(weed);
        Phone.pressUntil(Phone.SELECT, "the weed to go", () -> GameState.cropTypes[0][weed] == 0);
        // Each success page shows the phase one below its practice (1 after practice 2), and
        // selectionRow 12 marks it here; after the harvest it is 9.
        Phone.waitFor("the success page", () -> GameState.lastChoice == 1 && GameState.selectionRow == 12);
        pageTo(3);
        // practice 4: till eight empty cells with tool 1
        pageTo(4);
        List<Integer> cells = new ArrayList<>();
        // Takes the first eight empty cells in cell order and keeps them in one list, so planting
        // and watering reuse the tilled cells.
        for (int cell = 0; cells.size() < 8; cell++) {
            if (GameState.cropTypes[0][cell] == 0) {
                cells.add(cell);
            }
        }
        Phone.digit(1);
        for (int cell : cells) {
            Phone.moveTo(cell);
            Phone.use();
        }
        Phone.waitFor("the success page", () -> GameState.lastChoice == 3 && GameState.selectionRow == 12);
        pageTo(5);
        // practice 6: plant both seed bags (four plantings each) on the tilled cells
        pageTo(6);
        for (int n = 0; n < 8; n++) {
            if (n % 4 == 0) {
                // Tools 6 and 7 are the two seed bags: cells 0 to 3 get bag 6 and cells 4 to 7 get
                // bag 7.
                Phone.digit(6 + n / 4);
            }
            Phone.moveTo(cells.get(n));
            Phone.use();
        }
        Phone.waitFor("the success page", () -> GameState.lastChoice == 5 && GameState.selectionRow == 12);
        // practices 8, 10 and 12: water the eight plantings three times with tool 4
        for (int phase = 7; phase <= 11; phase += 2) {
            pageTo(phase);
            pageTo(phase + 1);
            Phone.digit(4);
            for (int cell : cells) {
                Phone.moveTo(cell);
                Phone.use();
            }
            // phase changes between loop passes, so the lambda needs this effectively final copy.
            int watered = phase;
            Phone.waitFor("the success page", () -> GameState.lastChoice == watered);
        }
        // practice 14: harvest the five ripe cells with tool 5 into storage
        pageTo(13);
        pageTo(14);
        Phone.digit(5);
        for (int n = 0; n < 5; n++) {
            // find runs again for each harvest and returns the first 7xx cell still left.
            Phone.moveTo(find(7));
            Phone.use();
        }
        Phone.waitFor("the success page", () -> GameState.lastChoice == 13 && GameState.selectionRow == 9);
        pageTo(15);
        Phone.waitState(50);
        // dialogLength 5 matches the five harvested cells in storage.
        assertEquals(5, GameState.dialogLength);
        // practice 16: sell everything in storage with key 0
        pageTo(16);
        int money = GameState.money;
        // Key 0 sells everything, as in StorageTest.
        Phone.digit(0);
        Phone.waitFor("the storage to empty", () -> GameState.lastChoice == 15);
        assertTrue(GameState.money > money);
        pageTo(17);
        Phone.waitState(49);
        pageTo(-1);
        // the tutorial ends on a fresh game at the start of its first day
        Phone.waitFor("the first day", () -> GameState.gold == 49 && GameState.selectedItem == 17);
        // The fresh game starts with 1200 money on day 0, whatever the sale earned.
        assertEquals(1200, GameState.money);
        assertEquals(0, GameState.currentDay);
    }
}
