/*
 * Checks the town's music. With sound off, entering the town leaves the current track unchanged
 * and the town player stopped; with sound on, the track becomes 9 and its player starts.
 * townPlayerState() reads SoundPlayer's private player9 field by reflection and asks the JSR-135
 * Player for its state. The a_ and b_ prefixes fix the order under NAME_ASCENDING.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The silent case runs first, while no test has started the town track yet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicTest {
    static int townPlayerState() throws Exception {
        Field field = SoundPlayer.class.getDeclaredField("player9");
        field.setAccessible(true);
        return ((Player) field.get(Phone.canvas.soundPlayer)).getState();
    }

    @Test
    public void a_withSoundOffTheTownStartsNoTrack() throws Exception {
        ToolShopTest.home();
        GameState.soundSetting = 0;
        int track = Phone.canvas.soundPlayer.currentTrack;
        ToolShopTest.town();
        assertEquals(track, Phone.canvas.soundPlayer.currentTrack);
        assertNotEquals(Player.STARTED, townPlayerState());
        ToolShopTest.leaveTown();
        // Sound is turned back on so later tests hear the town track.
        GameState.soundSetting = 1;
    }

    @Test
    public void b_enteringTheTownStartsTrack9() throws Exception {
        ToolShopTest.town();
        assertEquals(9, Phone.canvas.soundPlayer.currentTrack);
        assertEquals(Player.STARTED, townPlayerState());
        ToolShopTest.leaveTown();
    }
}
