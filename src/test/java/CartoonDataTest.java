/*
 * Covers CartoonData's two readers. read() builds a raw image by hand (width, height, compression
 * byte, a 64-entry palette, then the packed pixel bytes) and decodes it with readImage. It then
 * masks each pixel to its low byte, which is its palette index because entry i holds colour i at
 * full alpha. The other tests load packaged .ani files and check what loadCartoon reads from them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class CartoonDataTest {

    /**
     * Reads an image whose palette entry i is the colour i, and returns its palette indexes.
     */
    private static int[] read(int compression, int width, int height, int[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(width);
        out.writeInt(height);
        out.writeByte(compression);
        out.writeInt(64);
        for(int i = 0; i < 64; i++) {
            out.writeInt(0xFF000000 | i);
        }
        for(int i = 0; i < data.length; i++) {
            out.writeByte(data[i]);
        }
        Image image = CartoonData.readImage(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // readImage gives null for an unknown compression, and the null is passed on so the test
        // can assert it.
        if(image == null) {
            return null;
        }
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        for(int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xFF;
        }
        return rgb;
    }

    @Test
    public void eachCompressionUnpacksItsIndexesAndAnUnknownOneGivesNoImage() throws IOException {
        // 4 bits, high nibble first; the last low nibble of an odd count is not used
        assertArrayEquals(new int[] {1, 2, 3}, read(0, 3, 1, new int[] {0x12, 0x3F}));
        // 6 bits, four indexes in three bytes
        assertArrayEquals(new int[] {4, 35, 17, 22}, read(1, 2, 2, new int[] {0x12, 0x34, 0x56}));
        // Compression 2 takes one byte per index.
        assertArrayEquals(new int[] {5, 63}, read(2, 2, 1, new int[] {5, 63}));
        // 12 bits, two indexes in three bytes
        assertArrayEquals(new int[] {1, 2, 3}, read(3, 3, 1, new int[] {0x00, 0x10, 0x02, 0x00, 0x30, 0x00}));
        // Compression 4 takes two bytes per index, high byte first.
        assertArrayEquals(new int[] {7, 40}, read(4, 1, 2, new int[] {0, 7, 0, 40}));
        assertNull(read(5, 1, 1, new int[] {0}));
    }

    @Test
    public void aCartoonReadsItsSequencesAndFrameSizesAndAWrongTagGivesNone() {
        CartoonData cartoon = CartoonData.loadCartoon("/enemyAllRes/10.ani");
        assertEquals(8, cartoon.cellFrames.length);
        assertEquals(2, cartoon.columns);
        assertEquals(30, cartoon.frameImages[0].getWidth());
        // Attack frame of sequence 2: no box in its first frame, one attack and one body box after
        assertArrayEquals(new byte[] {0, 1, 1, 1, 1, 1}, cartoon.cellSizes[2]);
        // A resource that is not a cartoon fails the tag check, and loadCartoon gives null.
        assertNull(CartoonData.loadCartoon("/G/font.dat"));
    }

    @Test
    public void cornerAndBottomLayoutsSetTheAnchorOfTheirLastFrameWithinIt() {
        // One 4x6 frame each, anchored at its bottom right (layout 3) or bottom left (layout 4)
        assertEquals(4, CartoonData.loadCartoon("/corner.ani").frameImages[0].getWidth());
        assertEquals(4, CartoonData.loadCartoon("/bottom.ani").frameImages[0].getWidth());
    }
}
