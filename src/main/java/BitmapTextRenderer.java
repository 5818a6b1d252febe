/*
 * Draws a string in a proportional bitmap font cut from one strip image holding three rows of
 * 11-pixel-tall glyphs. drawText first maps each character to a glyph index, an image row and a
 * vertical shift of 0 or 1 pixel, summing the glyph widths. It then uses that total to place the
 * text by anchor and draws each glyph through a clip window sized to it, resetting the clip to the
 * full screen at the end.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class BitmapTextRenderer {
    Image glyphImage;
    /**
     * Horizontal pixel start of each glyph within its image row, by glyph index; it restarts at 0
     * where a new row begins, as at glyph 33.
     */
    int[] glyphOffsets = new int[]{0, 4, 8, 13, 19, 25, 35, 42, 46, 51, 55, 61, 67, 72, 79, 83, 90, 96, 99, 105, 111, 117, 123, 129, 135, 141, 147, 151, 155, 161, 167, 173, 179, 0, 8, 14, 21, 28, 34, 40, 48, 55, 59, 64, 71, 77, 85, 91, 99, 106, 114, 121, 128, 136, 143, 151, 161, 169, 177, 184, 189, 201, 206, 0, 7, 13, 19, 25, 31, 35, 41, 47, 51, 55, 60, 64, 72, 78, 84, 90, 96, 100, 106, 110, 116, 122, 130, 136, 142, 147, 153, 157, 162, 169, 175, 183, 191, 198, 189, 196, 202};
    /**
     * Pixel width of each glyph, used as the clip width and the pen advance, and summed into
     * totalWidth.
     */
    int[] glyphWidths = new int[]{4, 4, 5, 6, 6, 10, 7, 4, 5, 4, 6, 6, 5, 7, 4, 7, 6, 3, 6, 6, 6, 6, 6, 6, 6, 6, 4, 4, 6, 6, 6, 6, 10, 8, 6, 7, 7, 6, 6, 8, 7, 4, 5, 7, 6, 8, 6, 8, 7, 8, 7, 7, 8, 7, 8, 10, 8, 8, 7, 5, 12, 5, 6, 7, 6, 6, 6, 6, 4, 6, 6, 4, 4, 5, 4, 8, 6, 6, 6, 6, 4, 6, 4, 6, 6, 8, 6, 6, 5, 6, 4, 5, 7, 6, 8, 8, 7, 5, 7, 6, 6};
    int glyphRow = 2;
    int glyphHeight = 11;
    /**
     * glyphIndex, currentChar and glyphRow are overwritten by every drawText call and only hold
     * per-call values.
     */
    int glyphIndex = 0;
    int currentChar = 32;
    int[][] glyphInfo;
    int totalWidth = 0;

    public BitmapTextRenderer() {
        try {
            this.glyphImage = Image.createImage("/imgText11.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public void drawText(Graphics graphics, String text, int x, int y, int anchor) {
        int drawX = 0;
        this.currentChar = 32;
        this.glyphIndex = 0;
        this.totalWidth = 0;
        // per character: glyph index, image row, vertical offset
        this.glyphInfo = new int[text.length()][3];

        int index;
        for(index = 0; index < text.length(); ++index) {
            this.currentChar = text.charAt(index);
            // Characters 32-63 map to glyphs 0-31 and '@' maps to 32, all on row 2. Characters
            // matching no branch are drawn as glyph 0, the blank on row 2, with no shift.
            if (this.currentChar >= 32 && this.currentChar <= 64) {
                // Example: '0' (48) gives 48 % 32 = 16, while '@' (64) gives 32 + 0 = 32.
                if (this.currentChar < 64) {
                    this.glyphInfo[index][0] = this.currentChar % 32;
                } else {
                    this.glyphInfo[index][0] = 32 + this.currentChar % 32;
                }

                this.glyphInfo[index][1] = 2;
                this.glyphInfo[index][2] = 0;
            } else if (this.currentChar >= 65 && this.currentChar <= 94) {
                // Example: 'A' (65) becomes glyph 33 and 'Z' (90) glyph 58, both on row 0.
                this.glyphInfo[index][0] = 33 + this.currentChar % 65;
                this.glyphInfo[index][1] = 0;
                this.glyphInfo[index][2] = 0;
            } else if (this.currentChar >= 97 && this.currentChar <= 126) {
                this.glyphInfo[index][0] = 63 + this.currentChar % 97;
                this.glyphInfo[index][1] = 1;
                // 'a' to 'z' (97-122) are drawn one pixel lower; 123-126 are not shifted. Example:
                // 'a' is glyph 63 on row 1.
                if (this.currentChar > 122) {
                    this.glyphInfo[index][2] = 0;
                } else {
                    this.glyphInfo[index][2] = 1;
                }
            } else if (this.currentChar == 95 || this.currentChar == 196 || this.currentChar == 214 || this.currentChar == 220 || this.currentChar == 223 || this.currentChar == 228 || this.currentChar == 246 || this.currentChar == 252) {
                // Underscore and the seven listed code points step up from glyph 93; the last
                // three move to row 2 with a one-pixel shift.
                this.glyphInfo[index][0] = 93;
                this.glyphInfo[index][1] = 1;
                this.glyphInfo[index][2] = 0;
                switch (this.currentChar) {
                    case 95:
                        break;
                    case 196:
                        this.glyphInfo[index][0] += 1;
                        break;
                    case 214:
                        this.glyphInfo[index][0] += 2;
                        break;
                    case 220:
                        this.glyphInfo[index][0] += 3;
                        break;
                    case 223:
                        this.glyphInfo[index][0] += 4;
                        break;
                    case 228:
                        this.glyphInfo[index][0] += 5;
                        this.glyphInfo[index][1] = 2;
                        this.glyphInfo[index][2] = 1;
                        break;
                    case 246:
                        this.glyphInfo[index][0] += 6;
                        this.glyphInfo[index][1] = 2;
                        this.glyphInfo[index][2] = 1;
                        break;
                    case 252:
                        this.glyphInfo[index][0] += 7;
                        this.glyphInfo[index][1] = 2;
                        this.glyphInfo[index][2] = 1;
                }
            } else {
                this.glyphInfo[index][1] = 2;
            }

            // Unmatched characters keep glyph 0 from the array's zero initialisation, so they
            // still advance glyphWidths[0] = 4 pixels.
            this.totalWidth += this.glyphWidths[this.glyphInfo[index][0]];
        }

        // 20, 24 and 17 are the MIDP anchors TOP|LEFT, TOP|RIGHT and TOP|HCENTER; any other anchor
        // leaves drawX at 0. Example: a 50-pixel string centred on x = 88 starts at 63.
        if (anchor == 20) {
            drawX = x;
        } else if (anchor == 24) {
            drawX = x - this.totalWidth;
        } else if (anchor == 17) {
            drawX = x - this.totalWidth / 2;
        }

        for(index = 0; index < this.glyphInfo.length; ++index) {
            this.glyphIndex = this.glyphInfo[index][0];
            this.glyphRow = this.glyphInfo[index][1];
            graphics.setClip(drawX, y + this.glyphInfo[index][2], this.glyphWidths[this.glyphIndex], this.glyphHeight);
            // Shifting the image left by the glyph's offset and up by row * 11 puts its cell at
            // drawX, y. Example: 'a' (offset 0, row 1, shift 1) draws the image at y - 10, clipped
            // from y + 1.
            graphics.drawImage(this.glyphImage, drawX - this.glyphOffsets[this.glyphIndex], y - this.glyphRow * this.glyphHeight + this.glyphInfo[index][2], 20);
            drawX += this.glyphWidths[this.glyphIndex];
        }

        // Restores a full-screen clip for later drawing with the same Graphics.
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }
}
