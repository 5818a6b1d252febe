/*
 * Tests the item shop, town option 3. It shows closed notice 79 except on day index 5, and when
 * open it offers a buy tab (301) and a sell tab (302). Tests fill the five stock slots with
 * ToolShopTest.setSlots, set money and reputation, pick an item and confirm. They then check the
 * stock slot and the money, and leave so that the next test starts home.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ItemShopTest {
    /** Town option 3 on a market day (day 6 of the season), inside the buy tab. */
    static void openShop() {
        ToolShopTest.town();
        GameState.currentDay = 5;
        Phone.digit(3);
        Phone.waitState(301);
        Phone.press(Phone.DOWN);
    }

    @Test
    public void closedOnMostDaysAndOpenOnTheSixthToBuy() {
        ToolShopTest.town();
        GameState.currentDay = 0;
        Phone.digit(3);
        Phone.waitState(79);
        Phone.press(Phone.SELECT);
        Phone.waitState(70);
        GameState.currentDay = 5;
        Phone.digit(3);
        Phone.waitState(301);
        // Opening the shop loads image 2, and leaving releases it again.
        assertNotNull(Phone.canvas.shopImages[2]);
        Phone.press(Phone.DOWN);
        ToolShopTest.setSlots(402, 401, 0, 0, 0);
        GameState.money = 5000;
        // At reputation 10 no discount applies.
        GameState.reputation = 10;
        // item 0's price field is 20: 20 * 1000 / 20 = 1000
        ToolShopTest.pick(500);
        ToolShopTest.buy(304);
        // The item goes into the first empty slot, index 2, as 500.
        assertEquals(500, GameState.animalAges[2]);
        assertEquals(4000, GameState.money);
        Phone.waitState(301);
        ToolShopTest.leaveShop();
        assertNotNull(Phone.canvas.shopImages[0]);
        assertNull(Phone.canvas.shopImages[2]);
        ToolShopTest.leaveTown();
    }

    @Test
    public void sellsAnItemBackAtNinetyPercentOfTheDiscountedPrice() {
        openShop();
        ToolShopTest.setSlots(402, 401, 500, 0, 0);
        GameState.money = 0;
        GameState.reputation = 200;
        // up to the tab row, right to the sell tab, down into it, key 8 picks slot 3
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        Phone.waitState(302);
        Phone.press(Phone.DOWN);
        Phone.digit(8);
        assertEquals(7, GameState.flashTimer);
        ToolShopTest.buy(306);
        // At reputation 200 the 1000 price is cut 10 percent to 900, and 90 percent of that is
        // 810.
        assertEquals(810, GameState.money);
        assertEquals(0, GameState.animalAges[2]);
        Phone.waitState(302);
        ToolShopTest.leaveShop();
        ToolShopTest.leaveTown();
    }

    @Test
    public void tooLittleMoneyBuysNothing() {
        openShop();
        ToolShopTest.setSlots(402, 401, 0, 0, 0);
        // 999 is one short of the 1000 price.
        GameState.money = 999;
        GameState.reputation = 10;
        ToolShopTest.pick(500);
        ToolShopTest.buy(305);
        assertEquals(0, GameState.animalAges[2]);
        assertEquals(999, GameState.money);
        Phone.waitState(301);
        ToolShopTest.leaveShop();
        ToolShopTest.leaveTown();
    }
}
