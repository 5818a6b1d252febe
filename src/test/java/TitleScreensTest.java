/*
 * Opens the title's help, options and about entries and checks what each shows and how each is
 * left. One MIDlet serves every test, and all of them start and end on the title, so a test that
 * stops elsewhere makes the next one fail at once in onTheTitle. Help and about text is compared
 * with the first text line of the game's own .dat resources. Options are compared with the
 * FarmSetting record store and with a fresh canvas that reads it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The title's help, options and about screens. Each test starts and ends on the title 20. */
public class TitleScreensTest {
    @BeforeClass
    public static void start() {
        Phone.title();
    }

    /** Fails at once, not at a timeout, after an earlier test has left the title. */
    @Before
    public void onTheTitle() {
        assertEquals("state", 20, GameState.gold);
    }

    /** The first text line of /dat/n.dat (its first line is the count). */
    static String firstLine(int n) throws IOException {
        // A missing resource gives null, and InputStreamReader then throws NullPointerException
        // instead of the test failing on text.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(TitleScreensTest.class.getResourceAsStream("/dat/" + n + ".dat")))) {
            in.readLine();
            return in.readLine();
        }
    }

    static void helpPage(int page) throws IOException {
        assertEquals(31, GameState.gold);
        // hitCount holds the page; help page p shows /dat/(100 + p).dat, so page 0 is 100.dat and
        // page 11 is 111.dat.
        assertEquals(page, GameState.hitCount);
        assertEquals(firstLine(100 + page), Phone.canvas.lines[0]);
    }

    @Test
    public void helpPagesWithTheArrowsClampedAtBothEnds() throws IOException {
        Phone.digit(3);
        Phone.waitState(31);
        helpPage(0);
        // LEFT on page 0, and later RIGHT on page 11, keep the page where it is.
        Phone.press(Phone.LEFT);
        helpPage(0);
        for (int page = 1; page <= 11; page++) {
            Phone.press(Phone.RIGHT);
            helpPage(page);
        }
        Phone.press(Phone.RIGHT);
        helpPage(11);
        Phone.press(Phone.LEFT);
        helpPage(10);
        Phone.press(Phone.SELECT);
        Phone.waitState(20);
    }

    /** Options: row 0 sound, row 1 autosave (saveMode 0 means on); left/right flip a row. */
    @Test
    public void optionsAreStoredAndReadOnTheNextStart() {
        int sound = GameState.soundSetting, mode = GameState.saveMode;
        Phone.digit(4);
        Phone.waitState(32);
        // RIGHT flips sound on row 0, DOWN moves to row 1, and LEFT flips autosave.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SELECT);
        Phone.waitState(20);
        // Each setting is stored as one byte, flipped from its value before, as in 1 - 0 = 1.
        byte[] stored = {(byte) (1 - sound), (byte) (1 - mode)};
        assertArrayEquals(stored, Phone.record("FarmSetting"));
        // the next start: a canvas reads the settings as it is built (no second game thread)
        GameState.soundSetting = sound;
        GameState.saveMode = mode;
        new FarmCanvas(Phone.midlet);
        assertEquals(1 - sound, GameState.soundSetting);
        assertEquals(1 - mode, GameState.saveMode);
    }

    @Test
    public void leavingOptionsWithBackStoresNothing() {
        // Both back keys are tried on one run of the MIDlet: 35, the character code of '#', and
        // CLEAR.
        for (int back : new int[] {35, Phone.CLEAR}) {
            int sound = GameState.soundSetting;
            // The record is read before options are entered, so it can be compared unchanged
            // afterwards.
            byte[] stored = Phone.record("FarmSetting");
            Phone.digit(4);
            Phone.waitState(32);
            Phone.press(Phone.RIGHT);
            Phone.press(back);
            Phone.waitState(20);
            assertEquals(sound, GameState.soundSetting);
            assertArrayEquals(stored, Phone.record("FarmSetting"));
        }
    }

    @Test
    public void aboutTextLeavesOnSelectOneAndTheSoftKeys() throws IOException {
        // 49 is the character code of '1'.
        for (int key : new int[] {Phone.SELECT, 49, Phone.SOFT_LEFT, Phone.SOFT_RIGHT}) {
            Phone.digit(5);
            Phone.waitState(33);
            assertEquals(firstLine(112), Phone.canvas.lines[0]);
            Phone.press(Phone.DOWN); // other keys keep the text
            assertEquals(33, GameState.gold);
            Phone.press(key);
            Phone.waitState(20);
        }
    }

    @Test
    public void continueWithoutASaveShowsTheNoSaveNotice() {
        Phone.digit(2);
        // State 28 is the notice; select brings back the title.
        Phone.waitState(28);
        Phone.press(Phone.SELECT);
        Phone.waitState(20);
    }
}
