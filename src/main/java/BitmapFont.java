/*
 * Draws text with a bitmap font read from a resource, plotting each set pixel through the Graphics
 * object held in graphics, which must be assigned before any drawing. init fills chars, whose
 * position for each character is its glyph index, and glyphData, which holds 12 row masks per
 * glyph. Characters below 0x7f advance 6 pixels and all others 12. The aligned methods measure the
 * text, shift x and y by the anchor, then call drawString or drawChars. Until init runs, chars is
 * empty, so every character draws as a filled block.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class BitmapFont {
    
    final int narrowWidth = 6;
    final int wideWidth = 12;
    final int glyphHeight = 12;
    int[] glyphData;
    Graphics graphics;
    String chars;
    public static BitmapFont instance;
    public BitmapFont() {
        chars = "";
    }

    // Font file: 32-bit glyph count, then one 16-bit char per glyph, then 12 rows of 16 bits per glyph
    public void init(String fontName) throws IOException {
        InputStream in = getClass().getResourceAsStream("/" + fontName + ".mcd");
        // The glyph count is a big-endian 32-bit value; for example, the bytes 0, 0, 1, 0 give 256
        // glyphs.
        final int glyphCount = in.read() << 24 | in.read() << 16 | in.read() << 8 | in.read();
        int j = 0;
        int n = 0;
        for (int y = 0; y < glyphCount; y++) {
            n = in.read();
            j = in.read();
            // Each character is two big-endian bytes, and its order of arrival is its glyph index;
            // with duplicates, indexOf finds only the first.
            chars += "" + (char) (n << 8 | j);
        }
        // Each glyph's 12 rows follow in character order, so glyph i's rows start at index i*12.
        glyphData = new int[glyphCount * 12];
        for (int y = 0; y < glyphData.length; y++) {
            n = in.read();
            j = in.read();
            glyphData[y] = n << 8 | j;
        }
        in.close();
    }

    public void drawAlignedString(String str, int x, int y, int anchor) {
        // Anchors are sums of Graphics constants. VCENTER raises y by half the height (6) and
        // BOTTOM by the full height (12). For example, "AB" (width 12) drawn HCENTER at x=100
        // starts at x=94. Any other anchor draws with x and y as the top-left corner.
        switch (anchor) {
            case 17: // HCENTER | TOP
                x -= stringWidth(str) >> 1;
                drawString(str, x, y);
                break;
            case 24: // RIGHT | TOP
                x -= stringWidth(str);
                drawString(str, x, y);
                break;
            case 20: // LEFT | TOP
                drawString(str, x, y);
                break;
            case 3: // HCENTER | VCENTER
                x -= stringWidth(str) >> 1;
                drawString(str, x, y - 6);
                break;
            case 40: // RIGHT | BOTTOM
                x -= stringWidth(str);
                drawString(str, x, y - 12);
                break;
            case 36: // LEFT | BOTTOM
                drawString(str, x, y - 12);
                break;
            case 10: // RIGHT | VCENTER
                x -= stringWidth(str);
                drawString(str, x, y - 6);
                break;
            case 6: // LEFT | VCENTER
                drawString(str, x, y - 6);
                break;
            case 33: // HCENTER | BOTTOM
                x -= stringWidth(str) >> 1;
                drawString(str, x, y - 12);
                break;
            default:
                drawString(str, x, y);
        }
    }

    public int charWidth(char ch) {
        // 0x7f itself counts as wide, so for example 'A' gives 6 and 'é' gives 12.
        return ch < 0x7f ? 6 : 12;
    }

    public int getHeight() {
        return 12;
    }

    public int stringWidth(String str) {
        int w = 0;
        // An empty string returns 0 before the loop.
        if (str.equals("")) {
            return 0;
        }
        char[] chars = str.toCharArray();
        for (int y = 0; y < chars.length; y++) {
            w += chars[y] < 0x7f ? 6 : 12;
        }
        return w;
    }

    public int charsWidth(char[] chars) {
        int w = 0;
        // Unlike stringWidth, a null array measures as 0 instead of being dereferenced.
        if (chars == null) {
            return 0;
        }
        for (int y = 0; y < chars.length; y++) {
            w += chars[y] < 0x7f ? 6 : 12;
        }
        return w;
    }

    public void drawString(String str, int xx, int yy) {
        int xo = 0;
        char[] chars = str.toCharArray();
        // One buffer serves every character. For an unknown character it may still hold the
        // previous glyph, but that case ignores the bits.
        int[] bitmap = new int[12];
        for (int z = 0; z < chars.length; z++) {
            boolean isDefault = true;
            int offset = this.chars.indexOf(chars[z]);
            if (offset != -1) {
                System.arraycopy(this.glyphData, offset * 12, bitmap, 0, 12);
                isDefault = false;
            }
            // each glyph row is a 12-bit mask, leftmost pixel in bit 11; unknown chars are drawn as a filled block
            for (int y = 0; y < 144; y++) {
                // y/12 is the row and y%12 the column; for example, y=13 tests row 1 against bit
                // 10. The cell is always 12 wide, so a narrow character's bits in columns 6 to 11
                // fall under the next character.
                int d = bitmap[y / 12] & 1 << 11 - y % 12;
                if (isDefault) {
                    // A line whose endpoints are equal plots a single pixel in the current color.
                    graphics.drawLine(xx + xo + y % 12, yy + y / 12, xx + xo + y % 12, yy + y / 12);
                } else if (d != 0) {
                    graphics.drawLine(xx + xo + y % 12, yy + y / 12, xx + xo + y % 12, yy + y / 12);
                }
            }
            // The advance follows the same rule as charWidth.
            xo += chars[z] < 0x7f ? 6 : 12;
        }
    }

    public void drawAlignedChars(char[] str, int start, int end, int x, int y, int anchor) {
        // Copies the characters from start up to but not including end.
        char[] part = new char[end - start];
        System.arraycopy(str, start, part, 0, end - start);
        String text = String.valueOf(part);
        // Leading and trailing whitespace is trimmed before measuring, so alignment uses the
        // visible width. drawAlignedString does not trim.
        text = text.trim();
        char[] chars = text.toCharArray();
        switch (anchor) {
            case 17: // HCENTER | TOP
                x -= charsWidth(chars) >> 1;
                drawChars(chars, x, y);
                break;
            case 24: // RIGHT | TOP
                x -= charsWidth(chars);
                drawChars(chars, x, y);
                break;
            case 20: // LEFT | TOP
                drawChars(chars, x, y);
                break;
            case 3: // HCENTER | VCENTER
                x -= charsWidth(chars) >> 1;
                drawChars(chars, x, y - 6);
                break;
            case 40: // RIGHT | BOTTOM
                x -= charsWidth(chars);
                drawChars(chars, x, y - 12);
                break;
            case 36: // LEFT | BOTTOM
                drawChars(chars, x, y - 12);
                break;
            case 10: // RIGHT | VCENTER
                x -= charsWidth(chars);
                drawChars(chars, x, y - 6);
                break;
            case 6: // LEFT | VCENTER
                drawChars(chars, x, y - 6);
                break;
            case 33: // HCENTER | BOTTOM
                x -= charsWidth(chars) >> 1;
                drawChars(chars, x, y - 12);
                break;
            default:
                drawChars(chars, x, y);
        }
    }

    public void drawChars(char[] indices, int xx, int yy) {
        int xo = 0;
        for (int z = 0; z < indices.length; z++) {
            int c;
            c = indices[z];
            // a NUL char ends the text
            if (c == 0) {
                return;
            }
            boolean isDefault = true;
            int offset = this.chars.indexOf(indices[z]);
            // A fresh zeroed buffer is made for each character, unlike drawString's shared one.
            final int[] subset = new int[12];
            if (offset != -1) {
                System.arraycopy(this.glyphData, offset * 12, subset, 0, 12);
                isDefault = false;
            }
            for (int y = 0; y < 144; y++) {
                int d = subset[y / 12] & 1 << 11 - y % 12;
                if (isDefault) {
                    graphics.drawLine(xx + xo + y % 12, yy + y / 12, xx + xo + y % 12, yy + y / 12);
                } else if (d != 0) {
                    graphics.drawLine(xx + xo + y % 12, yy + y / 12, xx + xo + y % 12, yy + y / 12);
                }
            }
            xo += indices[z] < 0x7f ? 6 : 12;
        }
    }
}
