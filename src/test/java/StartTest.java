/*
 * Boots the game and follows it from the logo (state 0) through state 10 to the title (state 20),
 * where up and down move the title cursor, which the test reads from saveVersion.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoThenSplashThenTitleOnAKey() {
        Phone.start();
        assertEquals(0, GameState.gold);
        Phone.waitState(10);
        Phone.press(Phone.SELECT);
        Phone.waitState(20);
        // keys move the title cursor; continue (entry 2) is skipped while there is no save
        Phone.press(Phone.DOWN);
        Phone.waitFor("cursor on help", () -> GameState.saveVersion == 2);
        Phone.press(Phone.UP);
        Phone.waitFor("cursor on new game", () -> GameState.saveVersion == 0);
    }
}
