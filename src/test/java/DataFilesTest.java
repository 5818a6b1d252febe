/*
 * Reads every data file through FarmUtil.readDataLines and checks each against the FILES table. A
 * file must exist, hold at least the listed number of lines and a whole multiple of the step, and
 * have only printable ASCII on every line. The numbered files 100 to 111 are checked in a loop
 * with one shared rule.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Every text file the game reads, through FarmUtil.readDataLines: present, every line the code
 * indexes filled, and paged files in whole pages of three, or the screens that draw them throw or
 * never reach their question page.
 */
public class DataFilesTest {
    /** name, least line count, 3 when the count must be a multiple of three. */
    static final Object[][] FILES = {
            {"m", 45, 1}, {"m0", 66, 1}, {"m1", 48, 1}, {"t1", 61, 1}, {"t2", 21, 1}, {"t3", 52, 1},
            {"e0", 0, 1}, {"e1", 0, 1}, {"e2", 0, 1}, {"e3", 0, 1}, {"e4", 0, 1},
            {"0", 3, 3}, {"3", 3, 3}, {"4", 3, 3}, {"6", 3, 3}, {"9", 3, 3}, {"10", 3, 3}, {"20", 3, 3},
            {"1", 24, 1}, {"2", 18, 1}, {"5", 15, 1}, {"7", 21, 1}, {"8", 21, 1}, {"15", 24, 1},
            {"16", 33, 1}, {"19", 30, 1}, {"21", 27, 1}, {"22", 30, 1}, {"23", 27, 1}, {"24", 18, 1},
            {"25", 3, 1}, {"90", 18, 3}, {"94", 15, 1}, {"417", 3, 3}, {"418", 6, 3}, {"50", 3, 3},
            {"51", 17, 1}, {"52", 17, 1}, {"53", 26, 1}, {"54", 20, 1}, {"55", 23, 1}, {"56", 20, 1},
            {"57", 47, 1}, {"58", 32, 1}, {"59", 41, 1}, {"112", 8, 1},
    };

    /**
     * Any failure message names the file. With step 1 the modulo test always passes, so only the
     * count and characters matter.
     */
    static void check(String name, int least, int step) {
        String[] lines = new FarmUtil().readDataLines(name);
        assertNotNull(name, lines);
        assertTrue(name + " has " + lines.length, lines.length >= least);
        assertEquals(name + " pages", 0, lines.length % step);
        for (String line : lines) {
            assertNotNull(name + " has a missing line", line);
            for (char c : line.toCharArray()) {
                // 32 to 126 is the printable ASCII range, so a tab, a control character or
                // anything outside ASCII fails.
                assertTrue(name + ": '" + line + "'", c >= 32 && c <= 126);
            }
        }
    }

    @Test
    public void everyFileTheGameReadsIsWhole() {
        for (Object[] file : FILES) {
            check((String) file[0], (Integer) file[1], (Integer) file[2]);
        }
        // Files 100 to 111 each need eight lines and have no page rule.
        for (int page = 100; page <= 111; page++) {
            check("" + page, 8, 1);
        }
    }
}
