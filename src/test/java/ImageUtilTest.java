/*
 * Tests ImageUtil's digit drawing, package image loading, fixed-point square root, random ranges
 * and hasElapsed timers. drawn() paints a number on a white 200 by 20 strip and scans row 8 for
 * the first and last non-white pixels, which bound the drawn span.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class ImageUtilTest {

    /**
     * Draws the number with the 8 px digit cells of the damage strip at x 100, gap 2, and returns
     * the left and right edges of what was drawn; left is 200 when nothing was.
     */
    private static int[] drawn(int value, int anchor) throws Exception {
        Play.game();
        Image image = Image.createImage(200, 20);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 200, 20);
        ImageUtil.drawNumber(g, Game.damageImage, value, 100, 4, 2, false, anchor);
        int[] rgb = new int[200];
        image.getRGB(rgb, 0, 200, 0, 8, 200, 1);
        int left = 200;
        int right = -1;
        for(int i = 0; i < 200; i++) {
            if((rgb[i] & 0xFFFFFF) != 0xFFFFFF) {
                left = Math.min(left, i);
                right = i;
            }
        }
        return new int[] {left, right};
    }

    @Test
    public void numbersAreLaidOutByTheirAnchor() throws Exception {
        // The host draws a right-anchored region up to x itself
        assertEquals(87, drawn(123, Graphics.TOP | Graphics.HCENTER)[0]);
        assertEquals(114, drawn(123, Graphics.TOP | Graphics.HCENTER)[1]);
        assertEquals(100, drawn(123, Graphics.TOP | Graphics.LEFT)[0]);
        assertEquals(127, drawn(123, Graphics.TOP | Graphics.LEFT)[1]);
        assertEquals(73, drawn(123, Graphics.TOP | Graphics.RIGHT)[0]);
        assertEquals(100, drawn(123, Graphics.TOP | Graphics.RIGHT)[1]);
        // Zero draws one digit, over 999999 the last six, a negative value or another anchor none
        assertEquals(93, drawn(0, Graphics.TOP | Graphics.RIGHT)[0]);
        assertEquals(43, drawn(1234567, Graphics.TOP | Graphics.RIGHT)[0]);
        assertEquals(200, drawn(-5, Graphics.TOP | Graphics.RIGHT)[0]);
        assertEquals(200, drawn(123, Graphics.BASELINE | Graphics.LEFT)[0]);
    }

    @Test
    public void aPackageGivesTheNamedImagesInTheAskedOrderOrNothing() throws Exception {
        Play.game();
        // Images come back in the order of the names asked for: o0.png is 24 px wide and t1.png
        // 12.
        Image[] images = ImageUtil.loadImages("/map/0.pkg", new String[] {"o0.png", "t1.png"});
        assertEquals(24, images[0].getWidth());
        assertEquals(12, images[1].getWidth());
        assertNull(ImageUtil.loadImages("/map/0.pkg", new String[] {"t0.png", "none.png"}));
        assertNull(ImageUtil.loadImages("/G/font.dat", new String[] {"t0.png"}));
    }

    @Test
    public void fixedPointSquareRootsAndRandomRanges() {
        // Values are fixed point with 12 fraction bits, 4096 being 1.0: the root of 2.0 is 1.41421
        // * 4096, about 5793, and zero and negatives give 0.
        assertEquals(2 << 12, ImageUtil.sqrt(4 << 12));
        assertEquals(3 << 12, ImageUtil.sqrt(9 << 12));
        assertTrue(ImageUtil.abs(ImageUtil.sqrt(2 << 12) - 5793) <= 1);
        assertEquals(0, ImageUtil.sqrt(0));
        assertEquals(0, ImageUtil.sqrt(-4096));
        boolean low = false;
        boolean high = false;
        // Over 300 draws both 3 and 5 turn up, so randomRange includes both ends.
        for(int i = 0; i < 300; i++) {
            int r = ImageUtil.randomRange(3, 5);
            assertTrue(r >= 3 && r <= 5);
            low |= r == 3;
            high |= r == 5;
        }
        assertTrue(low && high);
        assertEquals(7, ImageUtil.randomRange(7, 7));
        // randomBelow(0) gives 0 on the empty range.
        assertEquals(0, ImageUtil.randomBelow(0));
    }

    @Test
    public void eachTimerRunsOnItsOwn() throws Exception {
        // Slot 0 is read before the 40 ms sleep and slot 1 only after it, so only slot 0 has seen
        // 20 ms go by.
        assertFalse(ImageUtil.hasElapsed(20, 0));
        Thread.sleep(40);
        assertFalse(ImageUtil.hasElapsed(20, 1));
        assertTrue(ImageUtil.hasElapsed(20, 0));
    }
}
