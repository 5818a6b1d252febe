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
        Phone.pressUntil(Phone.RIGHT, "tab " + state, () -> GameState.gold == state);
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.canvas.screenPanel.mode);
    }

    @Test
    public void buysAFieldMoreStorageAndAStockPack() {
        agency();
        GameState.difficulty = 1;
        GameState.weatherType = 0;
        GameState.harvestCount = 200000;
        GameState.moneyTarget = 10;
        GameState.exp = 100;
        tab(91);
        ToolShopTest.buy(92);
        assertEquals(2, GameState.difficulty);
        assertEquals(150000, GameState.harvestCount);
        Phone.waitState(91);
        // reputation is 30 now, still no discount
        Phone.press(Phone.UP);
        tab(100);
        ToolShopTest.buy(101);
        assertEquals(1, GameState.weatherType);
        assertEquals(110000, GameState.harvestCount);
        Phone.waitState(100);
        Phone.press(Phone.UP);
        tab(109);
        ToolShopTest.buy(110);
        assertEquals(200, GameState.exp);
        assertEquals(106000, GameState.harvestCount);
        Phone.waitState(109);
        ToolShopTest.leaveShop();
        assertNotNull(Phone.canvas.shopImages[0]);
        assertNull(Phone.canvas.shopImages[2]);
        ToolShopTest.leaveTown();
        // the storage shows 4 + 5 rows per level
        Phone.digit(3);
        Phone.waitState(50);
        assertEquals(9, GameState.selectionRow);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(40);
    }

    @Test
    public void fieldsStopAtFourAndSellBackAtNinetyPercent() {
        agency();
        GameState.difficulty = 4;
        GameState.harvestCount = 1000000;
        GameState.moneyTarget = 200;
        tab(91);
        ToolShopTest.buy(93);
        assertEquals(4, GameState.difficulty);
        assertEquals(1000000, GameState.harvestCount);
        Phone.waitState(91);
        // the fourth field: 300000, 10 percent off, then 90 percent of that
        Phone.press(Phone.RIGHT);
        ToolShopTest.buy(97);
        assertEquals(3, GameState.difficulty);
        assertEquals(1243000, GameState.harvestCount);
        Phone.waitState(91);
        GameState.difficulty = 1;
        ToolShopTest.buy(98);
        assertEquals(1, GameState.difficulty);
        assertEquals(1243000, GameState.harvestCount);
        Phone.waitState(91);
        ToolShopTest.leaveShop();
        ToolShopTest.leaveTown();
    }

    @Test
    public void storageStopsAtItsTopLevel() {
        agency();
        GameState.weatherType = 3;
        GameState.harvestCount = 1000000;
        tab(100);
        ToolShopTest.buy(102);
        assertEquals(3, GameState.weatherType);
        assertEquals(1000000, GameState.harvestCount);
        Phone.waitState(100);
        ToolShopTest.leaveShop();
        ToolShopTest.leaveTown();
    }
}
