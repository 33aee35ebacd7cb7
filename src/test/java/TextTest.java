/*
 * Tests text drawing. drawn paints text at 50,30 on white and returns the leftmost column and
 * topmost row of any non-white pixel, or 100 and 60 when nothing is drawn. It is used to check how
 * anchors shift text by its advances and line height. A second test loads glyphs.dat to check
 * FontLoader's lookup, and a third checks drawTextStyled's position and colour.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class TextTest {

    /**
     * Draws the text on white and returns the left and top edges of what was drawn.
     */
    private static int[] drawn(String text, int anchor) {
        Image image = Image.createImage(100, 60);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 100, 60);
        // Font size 12, anchored at 50,30.
        TextRenderer.drawText(g, 12, text, 50, 30, anchor);
        int[] rgb = new int[100 * 60];
        image.getRGB(rgb, 0, 100, 0, 0, 100, 60);
        int left = 100;
        int top = 60;
        for(int i = 0; i < rgb.length; i++) {
            if((rgb[i] & 0xFFFFFF) != 0xFFFFFF) {
                left = Math.min(left, i % 100);
                top = Math.min(top, i / 100);
            }
        }
        return new int[] {left, top};
    }

    @Test
    public void anchorsMoveTheTextByItsAdvancesAndTheLineHeight() {
        // The shipped font holds one 16 px glyph; "Ab" advances 6 + 6 and a line is 12 + 4 high
        assertEquals(50, drawn("Ab", Graphics.TOP | Graphics.LEFT)[0]);
        // HCENTER shifts the text left by half of 12, to 44; RIGHT shifts it by all 12, to 38.
        assertEquals(44, drawn("Ab", Graphics.TOP | Graphics.HCENTER)[0]);
        assertEquals(38, drawn("Ab", Graphics.TOP | Graphics.RIGHT)[0]);
        // Two glyphs right-anchored at 50 start at 26, 12 each.
        assertEquals(26, drawn("\u4E2D\u6587", Graphics.TOP | Graphics.RIGHT)[0]);
        // '$' adds no advance, so the text ends where "Ab" does.
        assertEquals(38, drawn("A$b", Graphics.TOP | Graphics.RIGHT)[0]);
        // VCENTER raises it by half the 16 px line, to 22; BOTTOM raises it by the whole line, to
        // 14.
        assertEquals(22, drawn("Ab", Graphics.VCENTER | Graphics.LEFT)[1]);
        assertEquals(14, drawn("Ab", Graphics.BOTTOM | Graphics.LEFT)[1]);
        assertEquals(100, drawn("", Graphics.TOP | Graphics.LEFT)[0]);
    }

    @Test
    public void glyphsAreFoundAtBothEndsByHalvingAndByScanningAndOthersFallBack() {
        // 30 codes from 0x41 in steps of 2, then 0x25A0; each bitmap starts with its place + 1
        FontLoader.load("/glyphs.dat");
        // 0x41 and 0x25A0 are the first and last entries, 1 and 31. 0x41 + 30 is the 16th, + 6 the
        // 4th and + 52 the 27th.
        assertEquals(1, FontLoader.getBitmap(0x41)[0]);
        assertEquals(31, FontLoader.getBitmap(0x25A0)[0]);
        assertEquals(16, FontLoader.getBitmap(0x41 + 30)[0]);
        assertEquals(4, FontLoader.getBitmap(0x41 + 6)[0]);
        assertEquals(27, FontLoader.getBitmap(0x41 + 52)[0]);
        // 0x42 falls between the steps and 0x4E2D is not in the table, so both get the last entry,
        // 31.
        assertEquals(31, FontLoader.getBitmap(0x42)[0]);
        assertEquals(31, FontLoader.getBitmap(0x4E2D)[0]);
    }

    @Test
    public void styledTextTakesItsPositionAnchorAndColours() {
        Image image = Image.createImage(100, 60);
        Graphics g = image.getGraphics();
        // The red glyph colour is what the loop below looks for; no red pixel may fall outside the
        // glyph's square.
        ImageUtil.drawTextStyled(g, 0, "A", 20, 30, 0xFF0000, 0x0000FF, Graphics.TOP | Graphics.LEFT);
        int[] rgb = new int[100 * 60];
        image.getRGB(rgb, 0, 100, 0, 0, 100, 60);
        int filled = 0;
        for(int i = 0; i < rgb.length; i++) {
            if((rgb[i] & 0xFFFFFF) == 0xFF0000) {
                // A glyph is 16 px square from the position
                assertTrue(i % 100 >= 20 && i % 100 < 36 && i / 100 >= 30 && i / 100 < 46);
                filled++;
            }
        }
        assertTrue(filled > 0);
    }
}
