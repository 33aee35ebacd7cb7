/*
 * Feeds MapData hand-built streams. stream() writes a kind byte, then each value as a
 * high-byte-first short, or, below -200, as one byte of the value plus 300, so one-byte fields can
 * sit among shorts. readMap fills a different set of fields for each kind, and readSprites reads
 * sprite records.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class MapDataTest {

    /**
     * A stream of the byte kind followed by the shorts; a value below -200 is written as a byte of
     * its value plus 300.
     */
    private static DataInputStream stream(int kind, int[] values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(kind);
        for(int i = 0; i < values.length; i++) {
            if(values[i] < -200) {
                bytes.write(values[i] + 300);
            } else {
                bytes.write(values[i] >> 8);
                bytes.write(values[i]);
            }
        }
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void eachKindFillsItsOwnFieldsAndKeepsTheOthers() throws IOException {
        MapData map = new MapData();
        // Tiles: rows, cols, two skipped shorts, then per cell an id shifted down by one and a flag
        map.readMap(stream(0, new int[] {1, 2, 9, 9, 0, -299, 5, -298}));
        assertEquals(1, map.rows);
        assertArrayEquals(new short[] {-1, 4}, map.tiles[0]);
        assertArrayEquals(new byte[] {1, 2}, map.layerFlags[0]);
        // Attributes: four skipped shorts; 0 becomes -1 and 129 wraps to -128
        map.readMap(stream(2, new int[] {1, 2, 9, 9, 9, 9, 0, 129}));
        assertArrayEquals(new byte[] {-1, -128}, map.attrs[0]);
        // The tiles from the first read survive the attribute read.
        assertArrayEquals(new short[] {-1, 4}, map.tiles[0]);
        // Objects: a leading 0 gives four shorts, anything else an animated object with a phase too
        map.readMap(stream(1, new int[] {2, 0, 3, 1, 40, 50, 7, 4, 6, 2, 60, 70}));
        assertFalse(map.objects[0].animated);
        assertEquals(3, map.objects[0].id);
        assertEquals(50, map.objects[0].y);
        assertTrue(map.objects[1].animated);
        assertEquals(6, map.objects[1].phase);
        assertEquals(60, map.objects[1].x);
        // Groups, each an id, a flag byte and a count of four-short records, replace the grid
        map.readMap(stream(3, new int[] {2, 10, -299, 1, 1, 2, 3, 4, 11, -300, 0}));
        assertArrayEquals(new short[] {1, 2, 3, 4}, map.tiles[0]);
        assertEquals(0, map.tiles[1].length);
        assertEquals(2, map.objects.length);
    }

    @Test
    public void spritesReadBothLayoutsAndStartAtTheirHeight() throws IOException {
        MapData map = new MapData();
        // Count 2: a plain sprite 0, 5, 1, 100, 200, then one led by 1 that is player-side and
        // carries one more value before its x and y.
        map.readSprites(stream(0, new int[] {2, 0, 5, 1, 100, 200, 1, 102, 3, 2, 300, 400}));
        Monster plain = map.sprites[0];
        assertFalse(plain.playerSide);
        assertEquals(5, plain.kind);
        assertEquals(1, plain.flipState);
        assertEquals(200, plain.spawnY);
        Monster side = map.sprites[1];
        assertTrue(side.playerSide);
        assertEquals(102, side.kind);
        assertEquals(3, side.startAction);
        assertEquals(300, side.x);
        assertEquals(400, side.spawnY);
    }
}
