/*
 * Drives the town's agency through the emulated phone. agency() enters the shop, tab() moves along
 * the tab row to a given state and steps into that tab, and ToolShopTest.buy confirms one purchase
 * whose effect on GameState is then asserted. Each test writes money, reputation and counts
 * straight into GameState before opening a tab, so the prices and limits checked follow from those
 * values. Every test leaves through the shop and the town, so the next test starts from the home
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AgencyTest {
    /** Town option 2; the first tab (91, fields) opens with the cursor on the tab row. */
    static void agency() {
        ToolShopTest.town();
        Phone.digit(2);
        Phone.waitState(91);
    }

    /** From the tab row, right to the tab, then down into it. */
    static void tab(int state) {
        // GameState.gold holds the screen state, and each tab has its own state, so pressing right
        // stops on the wanted tab; mode 1 afterwards shows the cursor has left the tab row for the
        // tab's list.
        Phone.pressUntil(Phone.RIGHT, "tab " + state, () -> GameState.gold == state);
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.canvas.screenPanel.mode);
    }

    @Test
    public void buysAFieldMoreStorageAndAStockPack() {
        agency();
        GameState.fieldCount = 1;
        GameState.storageLevel = 0;
        GameState.money = 200000;
        GameState.reputation = 10;
        GameState.skill = 100;
        tab(91);
        ToolShopTest.buy(92);
        assertEquals(2, GameState.fieldCount);
        // At reputation 10 the second field costs 50000 (200000 down to 150000).
        assertEquals(150000, GameState.money);
        Phone.waitState(91);
        // reputation is 30 now, still no discount
        Phone.press(Phone.UP);
        tab(100);
        ToolShopTest.buy(101);
        assertEquals(1, GameState.storageLevel);
        // Storage level 1 costs 40000: 150000 down to 110000.
        assertEquals(110000, GameState.money);
        Phone.waitState(100);
        Phone.press(Phone.UP);
        tab(109);
        ToolShopTest.buy(110);
        assertEquals(200, GameState.skill);
        // The stock pack costs 4000 (110000 down to 106000) and raises skill by 100.
        assertEquals(106000, GameState.money);
        Phone.waitState(109);
        ToolShopTest.leaveShop();
        // Leaving the shop keeps image 0 and releases image 2.
        assertNotNull(Phone.canvas.shopImages[0]);
        assertNull(Phone.canvas.shopImages[2]);
        ToolShopTest.leaveTown();
        // the storage shows 4 + 5 rows per level
        Phone.digit(3);
        Phone.waitState(50);
        // At storage level 1 that gives 9 rows.
        assertEquals(9, GameState.selectionRow);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(40);
    }

    @Test
    public void fieldsStopAtFourAndSellBackAtNinetyPercent() {
        agency();
        GameState.fieldCount = 4;
        GameState.money = 1000000;
        GameState.reputation = 200;
        tab(91);
        ToolShopTest.buy(93);
        // At four fields the purchase is refused and nothing is charged.
        assertEquals(4, GameState.fieldCount);
        assertEquals(1000000, GameState.money);
        Phone.waitState(91);
        // the fourth field: 300000, 10 percent off, then 90 percent of that
        Phone.press(Phone.RIGHT);
        ToolShopTest.buy(97);
        assertEquals(3, GameState.fieldCount);
        // 300000 less 10 percent is 270000, and 90 percent of that is 243000, so money rises from
        // 1000000 to 1243000.
        assertEquals(1243000, GameState.money);
        Phone.waitState(91);
        // With a single field left, selling is refused: count and money stay.
        GameState.fieldCount = 1;
        ToolShopTest.buy(98);
        assertEquals(1, GameState.fieldCount);
        assertEquals(1243000, GameState.money);
        Phone.waitState(91);
        ToolShopTest.leaveShop();
        ToolShopTest.leaveTown();
    }

    @Test
    public void storageStopsAtItsTopLevel() {
        agency();
        GameState.storageLevel = 3;
        GameState.money = 1000000;
        tab(100);
        ToolShopTest.buy(102);
        // Level 3 admits no further upgrade, and no money is taken.
        assertEquals(3, GameState.storageLevel);
        assertEquals(1000000, GameState.money);
        Phone.waitState(100);
        ToolShopTest.leaveShop();
        ToolShopTest.leaveTown();
    }
}
