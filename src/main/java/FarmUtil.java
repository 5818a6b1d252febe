/*
 * Provides a bounded random source, clipped drawing of image cells and digit strips, a reader for
 * line-based data resources, and persistence in the record stores. Settings are a 2-byte record in
 * FarmSetting; the game is record 1 of FarmDB, written by saveGame and read back by loadGame in
 * exactly the same field order, with multi-byte values big-endian through the shortToBytes,
 * intToBytes, readShort and readInt helpers. Saving copies GameState fields into its static
 * buffers and loading writes straight back into those fields. position, outerIndex and innerIndex
 * are instance cursors shared by saveGame and loadGame.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class FarmUtil {
    Random random;
    /**
     * Byte cursor into saveBuffer or the loaded record; loadGame later reuses it as an entry
     * index.
     */
    int position;
    /**
     * Loop counters kept as fields and reused by both saveGame and loadGame.
     */
    int outerIndex;
    int innerIndex;

    public FarmUtil() {
        this.random = new Random();
    }

    /**
     * nextInt() >>> 1 clears the sign bit, so the remainder is never negative and the result runs
     * from low to high inclusive. high must not be below low, and high = low - 1 makes the divisor
     * zero. Example: randomInRange(3, 5) takes a remainder modulo 3 and adds 3.
     */
    public int randomInRange(int low, int high) {
        return low + (this.random.nextInt() >>> 1) % (high - low + 1);
    }

    /**
     * Shows the width x height cell whose top-left is (srcX, srcY) in the image, placing that
     * corner at (x - offsetX, y - offsetY). The clip is left set, so the caller restores it.
     */
    void drawClippedImage(Graphics graphics, Image image, int x, int y, int srcX,
                          int srcY, int width, int height, int offsetX, int offsetY) {
        graphics.setClip(x - offsetX, y - offsetY, width, height);
        graphics.drawImage(image, x - srcX - offsetX, y - srcY - offsetY, 20);
    }


    /**
     * Draws value right to left, one digit per step, from a strip of 5 x 7 digit cells where digit
     * d starts at pixel d * 5; the n-th digit from the right is clipped at x - n * spacing. The
     * loop runs at least once, so 0 draws a single 0. Example: 305 draws 5, 0 and 3, stopping when
     * limit reaches 1000.
     */
    public void drawNumberRight(Graphics graphics, Image image, int spacing, int x,
                                int y, int value, int anchor) {
        int remaining = value;
        int digit = 0;
        int digitCount = 0;
        int limit = 1;
        do {
            ++digitCount;
            limit *= 10;
            digit = remaining;
            digit %= 10;
            remaining /= 10;
            graphics.setClip(x - digitCount * spacing, y, 5, 7);
            graphics.drawImage(image, x - digitCount * spacing - digit * 5, y, anchor);
        } while (limit <= value);

        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    /**
     * Same digit loop as drawNumberRight with the step fixed at 4 pixels, so each 5-pixel cell
     * overlaps the one to its right by one pixel.
     */
    public void drawNumberLeft(Graphics graphics, Image image, int x, int y, int value, int anchor) {
        int remaining = value;
        int digit = 0;
        int digitCount = 0;
        int limit = 1;
        do {
            ++digitCount;
            limit *= 10;
            digit = remaining;
            digit %= 10;
            remaining /= 10;
            graphics.setClip(x - digitCount * 4, y, 5, 7);
            graphics.drawImage(image, x - digitCount * 4 - digit * 5, y, anchor);
        } while (limit <= value);
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    /**
     * Restarts timing: startTick becomes now, elapsedTicks is cleared and lastTick takes the
     * caller's value.
     */
    public void resetTimer(long lastTick) {
        GameState.startTick = System.currentTimeMillis();
        GameState.elapsedTicks = 0L;
        GameState.lastTick = lastTick;
    }

    public void setClipRect(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    /**
     * Returns the lines of /dat/<name>.dat, or null when the resource is missing or its first line
     * is not a number; any exception is printed and the array as built so far is returned.
     */
    public String[] readDataLines(String name) {
        String[] lines = null;
        // Each line, the count line included, must fit in these 1024 bytes.
        byte[] buffer = new byte[1024];
        int length = 0;
        byte current = 0;
        int lineIndex = -1;

        try {
            InputStream stream = this.getClass().getResourceAsStream("/dat/" + name + ".dat");
            length = 0;
            if (stream != null) {

                // the first CRLF-terminated line holds the number of lines that follow
                while ((current = (byte) stream.read()) != -1) {

                    // CR followed by LF ends a line; CR followed by any other byte is dropped and
                    // that byte kept.
                    if (current == 13) {
                        current = (byte) stream.read();
                        if (current == 10) {
                            // Text after the last CR LF is never stored, and slots beyond the
                            // lines read stay null.
                            if (lineIndex == -1) {
                                String countText = new String(buffer, 0, length);
                                int count = Integer.parseInt(countText);
                                lines = new String[count];
                                lineIndex = 0;

                            } else {
                                // A line beyond the declared count throws here, so the array
                                // returns as filled so far.
                                lines[lineIndex] = new String(buffer, 0, length);
                                ++lineIndex;
                            }

                            length = 0;
                        } else {
                            buffer[length++] = current;
                        }
                    } else {
                        buffer[length++] = current;
                    }
                }

                stream.close();
            }
        } catch (Exception exception) {
            System.out.println("/dat/" + name + ".dat---------------ERROR:" + exception + ".errfile:" + name);
        }

        return lines;
    }

    public boolean hasSaveGame() {
        boolean exists = false;
        try {

            // Opening with create true makes an empty FarmDB when none exists, so a fresh install
            // answers false.
            RecordStore store = RecordStore.openRecordStore("FarmDB", true);
            if (store.getNumRecords() >= 1) {
                exists = true;
            }

            store.closeRecordStore();
        } catch (Exception exception) {
        }
        return exists;
    }

    public void saveSettings() {
        RecordStore store = null;
        try {

            // The settings store holds one 2-byte record, sound then save mode. Record ID 1 is the
            // first ID a new store hands out, so setRecord(1, ...) rewrites that record.
            store = RecordStore.openRecordStore("FarmSetting", true);
            // The casts keep only the low 8 bits of each setting.
            GameState.settingsBuffer[0] = (byte) GameState.soundSetting;
            GameState.settingsBuffer[1] = (byte) GameState.saveMode;
            if (store.getNumRecords() > 0) {
                store.setRecord(1, GameState.settingsBuffer, 0, 2);//设置值(记录编号,数据,偏移,数据长度)
            } else {
                store.addRecord(GameState.settingsBuffer, 0, 2);//添加值(数据,偏移,数据长度)
            }

            store.closeRecordStore();//关闭记录
        } catch (Exception exception) {
            // Failures are not reported beyond closing the store.
            closeStore(store);
        }
    }

    /**
     * Closes a store that a failed read or write left open, so that it can be opened and deleted
     * again. Errors are ignored.
     */
    void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception exception) {
        }
    }

    public boolean loadSettings() {
        RecordStore store = null;
        try {

            // getRecord(1) throws on a new, empty store, which returns false and leaves both
            // settings unchanged.
            store = RecordStore.openRecordStore("FarmSetting", true);
            byte[] record = store.getRecord(1);//得到值
            GameState.soundSetting = record[0];
            GameState.saveMode = record[1];
            store.closeRecordStore();//关闭记录
            return true;
        } catch (Exception exception) {
            closeStore(store);
            return false;
        }
    }

    public void deleteSaveGame() {
        try {

            // Fails silently when FarmDB does not exist or is still open.
            RecordStore.deleteRecordStore("FarmDB");//删除记录
        } catch (Exception exception) {
        }
    }

    public void saveGame() {
        // saveStatus stays 0 on success and becomes 2 on any failure; dirty is cleared only once
        // the record is written.
        GameState.saveStatus = 0;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("FarmDB", true);
            position = 0;
            // The layout totals 1136 bytes, the size of saveBuffer: 22 bytes of scalars, 5 tool
            // levels, 10 for animal ages, 1 page count, 360 for the field grid, 16 for the barn, 1
            // storage level, 114 for storage cells, 19 counts, 8 for the two counters, 4 flags and
            // 576 for crops. Any added field must also go into loadGame and the buffer size.
            GameState.saveBuffer[position++] = (byte) GameState.soundSetting;
            GameState.saveBuffer[position++] = (byte) GameState.saveMode;
            GameState.saveBuffer[position++] = (byte) GameState.fieldCount;
            // Int fields written with shortToBytes keep only their low 16 bits and load
            // sign-extended, so they round-trip only within -32768..32767; 40000 would load as
            // -25536.
            byte[] bytes = shortToBytes(GameState.friendship);
            for (int i = 0; i < 2; i++) {
                GameState.saveBuffer[position++] = bytes[i];
            }

            bytes = intToBytes(GameState.money);
            for (int i = 0; i < 4; i++) {
                GameState.saveBuffer[position++] = bytes[i];
            }

            GameState.saveBuffer[position++] = GameState.playerLevel;
            // Byte casts likewise round-trip only values in -128..127.
            GameState.saveBuffer[position++] = (byte) GameState.currentYear;
            GameState.saveBuffer[position++] = (byte) GameState.currentSeason;
            GameState.saveBuffer[position++] = (byte) GameState.currentDay;
            bytes = intToBytes(GameState.daylight);
            for (int i = 0; i < 4; i++) {
                GameState.saveBuffer[position++] = bytes[i];
            }

            GameState.saveBuffer[position++] = (byte) GameState.stamina;
            bytes = shortToBytes(GameState.reputation);
            for (int i = 0; i < 2; i++) {
                GameState.saveBuffer[position++] = bytes[i];
            }

            bytes = shortToBytes(GameState.skill);
            for (int i = 0; i < 2; i++) {
                GameState.saveBuffer[position++] = bytes[i];
            }

            for (outerIndex = 0; outerIndex < 5; outerIndex++) {
                GameState.saveBuffer[position++] = GameState.toolLevels[outerIndex];
            }

            for (outerIndex = 0; outerIndex < 5; outerIndex++) {
                bytes = shortToBytes(GameState.animalAges[outerIndex]);
                for (int i = 0; i < 2; i++) {
                    GameState.saveBuffer[position++] = bytes[i];
                }
            }

            GameState.saveBuffer[position++] = (byte) GameState.pageCount;

            for (int row = 0; row < 6; row++) {
                for (int column = 0; column < 30; column++) {
                    bytes = shortToBytes(GameState.fieldGrid[row][column]);
                    for (int i = 0; i < 2; i++) {
                        GameState.saveBuffer[position++] = bytes[i];
                    }
                }
            }

            for (int row = 0; row < 2; row++) {
                for (int column = 0; column < 4; column++) {
                    bytes = shortToBytes(GameState.barnGrid[row][column]);
                    for (int i = 0; i < 2; i++) {
                        GameState.saveBuffer[position++] = bytes[i];
                    }
                }
            }

            GameState.saveBuffer[position++] = GameState.storageLevel;

            for (outerIndex = 0; outerIndex < 57; outerIndex++) {
                bytes = shortToBytes(GameState.storageCells[outerIndex]);
                for (int i = 0; i < 2; i++) {
                    GameState.saveBuffer[position++] = bytes[i];
                }
            }

            for (outerIndex = 0; outerIndex < 19; outerIndex++) {
                GameState.saveBuffer[position++] = GameState.inventoryCounts[outerIndex];
            }

            bytes = intToBytes(GameState.sellCount);
            for (int i = 0; i < 4; i++) {
                GameState.saveBuffer[position++] = bytes[i];
            }

            bytes = intToBytes(GameState.buyCount);
            for (int i = 0; i < 4; i++) {
                GameState.saveBuffer[position++] = bytes[i];
            }

            for (int i = 0; i < 4; i++) {
                GameState.saveBuffer[position++] = GameState.bonusFlags[i];
            }

            for (outerIndex = 0; outerIndex < 4; outerIndex++) {
                for (innerIndex = 0; innerIndex < 48; innerIndex++) {
                    // Each crop entry takes 3 bytes: a 2-byte type, then a 1-byte stage.
                    bytes = shortToBytes(GameState.cropTypes[outerIndex][innerIndex]);
                    for (int i = 0; i < 2; i++) {
                        GameState.saveBuffer[position++] = bytes[i];
                    }

                    GameState.saveBuffer[position++] = GameState.cropStages[outerIndex][innerIndex];
                }
            }

            // The first save adds the record; later saves rewrite record 1.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, GameState.saveBuffer, 0, position);//设置值(记录编号,数据,偏移,数据长度)
            } else {
                store.addRecord(GameState.saveBuffer, 0, position);//添加值(数据,偏移,数据长度)
            }

            store.closeRecordStore();
            GameState.dirty = false;
        } catch (Exception exception) {
            GameState.saveStatus = 2;
            closeStore(store);
        }
    }

    /**
     * With headerOnly true, reads only the leading summary fields and sets saveVersion to 1;
     * otherwise restores every field after the two settings bytes and rebuilds unlockedSlots.
     * Returns false on any exception, such as a missing record or one shorter than expected, and
     * fields assigned before the failure keep their new values.
     */
    public boolean loadGame(boolean headerOnly) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("FarmDB", true);
            byte[] record = store.getRecord(1);//得到值
            if (!headerOnly) {
                // Skip the sound and save-mode bytes, so a full load keeps the current settings.
                position = 2;
                // Reads must follow saveGame's order and widths exactly; after the crop loop
                // position has reached 1136.
                GameState.fieldCount = record[position++];
                GameState.friendship = readShort(record, position);
                position += 2;
                GameState.money = readInt(record, position);
                position += 4;
                GameState.playerLevel = record[position++];
                GameState.currentYear = record[position++];
                GameState.currentSeason = record[position++];
                GameState.currentDay = record[position++];
                GameState.daylight = readInt(record, position);
                position += 4;
                GameState.stamina = record[position++];
                GameState.reputation = readShort(record, position);
                position += 2;
                GameState.skill = readShort(record, position);
                position += 2;

                for (outerIndex = 0; outerIndex < 5; outerIndex++) {
                    GameState.toolLevels[outerIndex] = record[position++];
                }

                for (outerIndex = 0; outerIndex < 5; outerIndex++) {
                    GameState.animalAges[outerIndex] = readShort(record, position);
                    position += 2;
                }

                GameState.pageCount = record[position++];

                for (int row = 0; row < 6; row++) {
                    for (int column = 0; column < 30; column++) {
                        GameState.fieldGrid[row][column] = readShort(record, position);
                        position += 2;
                    }
                }

                for (int row = 0; row < 2; row++) {
                    for (int column = 0; column < 4; column++) {
                        GameState.barnGrid[row][column] = readShort(record, position);
                        position += 2;
                    }
                }

                GameState.storageLevel = record[position++];

                for (outerIndex = 0; outerIndex < 57; outerIndex++) {
                    GameState.storageCells[outerIndex] = readShort(record, position);
                    position += 2;
                }

                for (outerIndex = 0; outerIndex < 19; outerIndex++) {
                    GameState.inventoryCounts[outerIndex] = record[position++];
                }

                GameState.sellCount = readInt(record, position);
                position += 4;
                GameState.buyCount = readInt(record, position);
                position += 4;

                for (outerIndex = 0; outerIndex < 4; outerIndex++) {
                    GameState.bonusFlags[outerIndex] = record[position++];
                }

                for (outerIndex = 0; outerIndex < 4; outerIndex++) {
                    for (innerIndex = 0; innerIndex < 48; innerIndex++) {
                        GameState.cropTypes[outerIndex][innerIndex] = readShort(record, position);
                        position += 2;
                        GameState.cropStages[outerIndex][innerIndex] = record[position++];
                    }
                }

                // collect the entries unlocked for the current level and map, padding the rest with 99
                int slot = 0;
                // position is reused as the entry index here and no longer tracks the record
                // offset. Entry i qualifies when unlockLevels[i] <= currentYear and bit currentSeason is
                // set in levelThresholds[i] / 100000000. Example: 323906205 / 100000000 = 3, which
                // sets bits 0 and 1.
                position = 0;
                while (position < 15) {
                    if (GameState.unlockLevels[position] <= GameState.currentYear && (GameState.levelThresholds[position] / 100000000 & 1 << GameState.currentSeason) != 0) {
                        GameState.unlockedSlots[slot++] = (byte) position;
                    }

                    ++position;
                }

                // Slots after the last qualifying entry, up to index 5, are filled with 99.
                while (slot < 6) {
                    GameState.unlockedSlots[slot++] = 99;
                }
            } else {
                // The header reads the same first nine bytes saveGame writes, both settings
                // included, so it overwrites the current sound and save mode.
                position = 0;
                GameState.soundSetting = record[position++];
                GameState.saveMode = record[position++];
                GameState.fieldCount = record[position++];
                GameState.friendship = readShort(record, position);
                position += 2;
                GameState.money = readInt(record, position);
                GameState.saveVersion = 1;
            }

            store.closeRecordStore();//关闭记录
            return true;
        } catch (Exception exception) {
            closeStore(store);
            return false;
        }
    }

    /**
     * Big-endian: masking each byte with 255 drops its sign extension before the shift, and the
     * short cast sign-extends the result. Example: bytes 1 and 44 give 300.
     */
    public short readShort(byte[] bytes, int offset) {
        return (short) (((bytes[0 + offset] & 255) << 8) + ((bytes[1 + offset] & 255)));
    }

    /**
     * Big-endian, as written by intToBytes; the top byte's shift restores the sign. Example: 0, 0,
     * 3, -24 give 1000.
     */
    public int readInt(byte[] bytes, int offset) {
        return ((bytes[0 + offset] & 255) << 24) + ((bytes[1 + offset] & 255) << 16) + ((bytes[2 + offset] & 255) << 8) + (bytes[3 + offset] & 255);
    }

    /**
     * High byte first, matching readShort; bits above 16 are dropped. Example: 300 gives 1 and 44.
     */
    public byte[] shortToBytes(int value) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (value >>> 8 & 255);
        bytes[1] = (byte) (value & 255);
        return bytes;
    }

    /**
     * Most significant byte first, matching readInt. Example: 1000 gives 0, 0, 3 and -24, the
     * signed form of 232.
     */
    public byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value >>> 24);
        bytes[1] = (byte) (value >>> 16 & 255);
        bytes[2] = (byte) (value >>> 8 & 255);
        bytes[3] = (byte) (value & 255);
        return bytes;
    }

}
