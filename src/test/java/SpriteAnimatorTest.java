/*
 * Checks SpriteAnimator's frame timing on the death effect. draw paints at 50,50, either the
 * running sequence or one asked for with drawAt. It then tells which frame showed from the colour
 * of the pixel 5 above the point, or -1 for none. The test shows each frame for its flags plus one
 * draws, with finished raised at the wrap. Asking for the sequence again clears finished, and
 * setData restarts sequence 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class SpriteAnimatorTest {
    // The death effect: three frames of these colours, each held 1
    private static final int[] COLOURS = {0xE0E0E0, 0xA0A0A0, 0x606060};
    private static final Image IMAGE = Image.createImage(100, 100);

    /**
     * Draws the animator and returns which frame showed.
     */
    private static int draw(SpriteAnimator animator, int sequence) {
        Graphics g = IMAGE.getGraphics();
        if(sequence < 0) {
            animator.draw(g, 50, 50, false);
        } else {
            animator.drawAt(g, sequence, 50, 50, false);
        }
        int[] rgb = new int[1];
        // The one pixel read lies at 50,45, inside every frame of the effect.
        IMAGE.getRGB(rgb, 0, 1, 50, 45, 1, 1);
        for(int i = 0; i < COLOURS.length; i++) {
            if((rgb[0] & 0xFFFFFF) == COLOURS[i]) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void eachFrameShowsItsFlagsPlusOneDrawsAndTheWrapRaisesFinishedOnce() {
        CartoonData death = CartoonData.loadCartoon("/effect/death.ani");
        SpriteAnimator animator = new SpriteAnimator(death);
        animator.setSequence(0, true);
        // Each frame is held 1, so it shows for two draws before the next.
        int[] frames = {0, 0, 1, 1, 2, 2};
        for(int i = 0; i < frames.length; i++) {
            assertFalse(animator.finished);
            assertEquals(frames[i], draw(animator, -1));
        }
        assertTrue(animator.finished);
        // Right after the wrap, asking for sequence 0 shows its first frame and clears finished.
        assertEquals(0, draw(animator, 0));
        assertFalse(animator.finished);
        // Asking for the running sequence keeps its frame; setData starts sequence 0 again
        assertEquals(0, draw(animator, 0));
        assertEquals(1, draw(animator, 0));
        animator.setData(death, 0);
        assertEquals(0, draw(animator, -1));
    }
}
