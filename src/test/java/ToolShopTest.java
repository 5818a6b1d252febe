/*
 * Buys from the tool shop in town and checks money, animal slots, tool levels and the shop list.
 * home() brings the shared game back to the home menu from wherever an earlier test stopped, and
 * town() goes from there to the town (state 70). enterShop opens the shop (state 81) and switches
 * its panel to mode 1 with DOWN. The shop list is read from GameState.fieldTimers, with
 * selectionRow entries, and its cursor from animFrame; setSlots writes animalAges, where a bought
 * seed packet fills the first 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class ToolShopTest {
    /** The home menu of a plain first day; the MIDlet starts on the first call in the JVM. */
    static void home() {
        // midlet is null only before the first start in the JVM, so the game starts once however
        // many tests call this.
        if (Phone.midlet == null) {
            Phone.plainGame();
        }
        // after a test that failed on the way: close the overlay, leave a shop and the town
        if (GameState.hasEvent) {
            Phone.digit(1);
        }
        int state = GameState.gold;
        // State 79 is left with one select; states 71 to 119 and 301 to 309 are treated as town or
        // shop screens and left with the right soft key until the town shows.
        if (state == 79) {
            Phone.press(Phone.SELECT);
        } else if (state > 70 && state < 120 || state > 300 && state < 310) {
            Phone.pressUntil(Phone.SOFT_RIGHT, "the town", () -> GameState.gold == 70);
        }
        if (GameState.gold == 70) {
            leaveTown();
        }
        // Fails after 20 s if none of these steps reached the home menu.
        Phone.waitState(40);
    }

    /** Home entry 2, with the stamina and time a trip costs set up as a save would hold them. */
    static void town() {
        home();
        GameState.daylight = 80000;
        GameState.stamina = 100;
        Phone.digit(2);
        Phone.waitState(70);
    }

    /** Town option 4 back to the home menu. */
    static void leaveTown() {
        Phone.digit(4);
        Phone.waitState(40);
    }

    static int indexOf(int code) {
        // Searches only the first selectionRow entries and gives -1 when the shop no longer lists
        // the code.
        for (int n = 0; n < GameState.selectionRow; n++) {
            if (GameState.fieldTimers[n] == code) {
                return n;
            }
        }
        return -1;
    }

    /** Moves a shop's list cursor onto the entry with the code. */
    static void pick(int code) {
        int n = indexOf(code);
        assertTrue(code + " is on the list", n >= 0);
        // The direction is chosen once: from cursor 2 to index 5, RIGHT is pressed until animFrame
        // is 5.
        Phone.pressUntil(GameState.animFrame < n ? Phone.RIGHT : Phone.LEFT, "entry " + code, () -> GameState.animFrame == n);
    }

    /** Select on the cursor entry; returns with the result screen showing. */
    static void buy(int resultState) {
        // press returns after the frame that took select, so the result state can be asserted at
        // once, with no wait.
        Phone.press(Phone.SELECT);
        assertEquals(resultState, GameState.gold);
    }

    static void setSlots(int... codes) {
        for (int n = 0; n < 5; n++) {
            // Needs at least five codes; with fewer, codes[n] throws
            // ArrayIndexOutOfBoundsException.
            GameState.animalAges[n] = (short) codes[n];
        }
    }

    static void enterShop() {
        Phone.digit(1);
        Phone.waitState(81);
        // The tests buy from the list shown in panel mode 1.
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.canvas.screenPanel.mode);
    }

    static void leaveShop() {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(70);
    }

    @Test
    public void buysASeedPacketAndAnUpgradeThenGoesBackToTown() {
        town();
        setSlots(402, 401, 0, 0, 0);
        GameState.money = 20000;
        GameState.reputation = 10;
        GameState.toolLevels[1] = 0;
        enterShop();
        // shopImages[2] is loaded while the shop is open; after leaving, only entry 0 of 0 to 4 is
        // still loaded.
        assertNotNull(Phone.canvas.shopImages[2]);
        // crop 0's price digit is 3: 300, with no discount below 200 reputation
        pick(900);
        buy(87);
        assertEquals(1, Phone.canvas.screenPanel.result);
        // Slot 2, the first 0, now holds 400, and 20000 - 300 = 19700.
        assertEquals(400, GameState.animalAges[2]);
        assertEquals(19700, GameState.money);
        Phone.waitState(81);
        pick(101);
        buy(87);
        assertEquals(1, Phone.canvas.screenPanel.result);
        // Upgrade 101 costs 10000 (19700 - 9700) and leaves the list once bought.
        assertEquals(1, GameState.toolLevels[1]);
        assertEquals(9700, GameState.money);
        assertEquals(-1, indexOf(101));
        Phone.waitState(81);
        // the next level costs 30000
        pick(102);
        buy(87);
        // result 2: 9700 is short of 30000, so the level and the money stay as they were.
        assertEquals(2, Phone.canvas.screenPanel.result);
        assertEquals(1, GameState.toolLevels[1]);
        assertEquals(9700, GameState.money);
        Phone.waitState(81);
        leaveShop();
        assertNotNull(Phone.canvas.shopImages[0]);
        for (int n = 2; n < 5; n++) {
            assertNull(Phone.canvas.shopImages[n]);
        }
        leaveTown();
    }

    @Test
    public void theTownStripShowsTheSelectedOptionsLabel() {
        town();
        List<String> drawn = new ArrayList<>();
        // Wraps the text renderer so that every string drawn is recorded while still being drawn.
        Phone.canvas.textDrawer = new BitmapTextRenderer() {
            @Override
            public void drawText(Graphics graphics, String text, int x, int y, int anchor) {
                drawn.add(text);
                super.drawText(graphics, text, x, y, anchor);
            }
        };
        Phone.press(Phone.RIGHT);
        // labels[24] is expected among the drawn strings once RIGHT has moved the town cursor.
        assertTrue(drawn.contains(Phone.canvas.labels[24]));
        leaveTown();
    }

    @Test
    public void everyFull200OfReputationTakesTenPercentOff() {
        town();
        setSlots(402, 401, 0, 0, 0);
        GameState.money = 1000;
        GameState.reputation = 399;
        enterShop();
        pick(900);
        // Reputation 399 holds one full 200: 10 % off 300 gives 270, shown in the subtitle
        // followed by panel label 2.
        assertEquals("270" + Phone.canvas.screenPanel.labels[2], Phone.canvas.subtitle);
        buy(87);
        // 1000 - 270 = 730.
        assertEquals(730, GameState.money);
        Phone.waitState(81);
        leaveShop();
        leaveTown();
    }

    @Test
    public void anUpgradeAtItsTopLevelLeavesTheList() {
        town();
        GameState.money = 30000;
        GameState.reputation = 10;
        GameState.toolLevels[2] = 0;
        enterShop();
        pick(201);
        buy(87);
        assertEquals(1, GameState.toolLevels[2]);
        // 201 costs the whole 30000; afterwards neither 201 nor 202 is listed, and the cursor goes
        // back to entry 0.
        assertEquals(0, GameState.money);
        assertEquals(-1, indexOf(201));
        assertEquals(-1, indexOf(202));
        assertEquals(0, GameState.animFrame);
        Phone.waitState(81);
        leaveShop();
        leaveTown();
    }

    @Test
    public void theListScrollsWhenTheCursorPassesTheNinthEntry() {
        town();
        int maxLevel = GameState.currentYear;
        // Year 3 and an inventory count of 2 lengthen the list past nine entries; both are put
        // back before leaving.
        GameState.currentYear = 3;
        GameState.inventoryCounts[0] = 2;
        GameState.toolLevels[2] = 0;
        enterShop();
        assertTrue(GameState.selectionRow > 9);
        pick(GameState.fieldTimers[9]);
        // selectionCol becomes 1 once the cursor passes index 8, and goes back to 0 at the first
        // entry.
        assertEquals(1, GameState.selectionCol);
        pick(GameState.fieldTimers[0]);
        assertEquals(0, GameState.selectionCol);
        GameState.currentYear = maxLevel;
        GameState.inventoryCounts[0] = 0;
        leaveShop();
        leaveTown();
    }

    @Test
    public void noFreeSlotTakesNoMoney() {
        town();
        setSlots(402, 401, 400, 400, 400);
        GameState.money = 1000;
        enterShop();
        pick(900);
        // All five slots are taken, so select stays in state 81 and no money is taken.
        buy(81);
        assertEquals(1000, GameState.money);
        leaveShop();
        leaveTown();
    }
}
