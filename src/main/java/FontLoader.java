/*
 * Loads a bitmap font resource into two parallel static arrays, a table of 32-bit character codes
 * and one glyph bitmap per code, and looks glyphs up by code. load must run before getBitmap,
 * which reads both arrays without checks. All reads go through readShort and readUnsignedByte,
 * which turn a failed read into zeros instead of an exception.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FontLoader {
    public static int size;
    private static byte[][] bitmaps;
    private static int[] codes;
    /**
     * Finds the code by checking both ends, halving the range while it spans more than 10 entries,
     * then scanning what is left; this needs codes sorted ascending. An unknown code falls back to
     * the entry whose code is 0x25A0.
     */
    public static final byte[] getBitmap(int code) {
        int low = 0;
        int high = codes.length - 1;
        int index = -1;
        boolean found = false;
        if(code == codes[0]) {
            index = 0;
        } else if(code == codes[high]) {
            index = high;
        } else {
            while(high - low > 10) {
                // Addition binds before the shift, so this is (low + high) / 2.
                int mid = low + high >> 1;
                if(code == codes[mid]) {
                    index = mid;
                    found = true;
                    break;
                }
                if(code < codes[mid]) {
                    high = mid;
                    continue;
                }
                if(code > codes[mid]) {
                    low = mid;
                }
            }
            if(!found) {
                for(int i = low; i < high; i++) {
                    if(code == codes[i]) {
                        index = i;
                        break;
                    }
                }
            }
        }
        if(index == -1) {
            for(int j = 0; j < codes.length; j++) {
                if(codes[j] == 0x25A0) {
                    index = j;
                    break;
                }
            }
        }
        return bitmaps[index];
    }

    public static final void load(String resourcePath) {
        try {
            InputStream stream = new Object().getClass().getResourceAsStream(resourcePath);
            DataInputStream dis = new DataInputStream(stream);
            size = readShort(dis);
            size = 16;
            
            int count = readShort(dis);
            codes = new int[count];
            // Bytes per glyph row, rounded up; with size 16 this is 2, and each bitmap below is (2
            // * 2) << 3 = 32 bytes.
            int width = size / 8 + (size % 8 == 0 ? 0 : 1);
            bitmaps = new byte[count][];
            for(int i = 0; i < count; i++) {
                // Each code joins two big-endian shorts, so high 0x0001 and low 0x0002 give
                // 0x00010002.
                codes[i] = readShort(dis) << 16 | readShort(dis);
                bitmaps[i] = new byte[(width * width) << 3];
                for(int j = 0; j < width * width << 3; j++) {
                    bitmaps[i][j] = (byte)readUnsignedByte(dis);
                }

            }
            dis.close();
            stream.close();
        } catch(Exception ex) {
            // a missing or broken font resource is ignored
        }
    }

    private static int readShort(DataInputStream dis) {
        return readUnsignedByte(dis) << 8 | readUnsignedByte(dis);
    }

    /**
     * Masks the signed byte into 0 to 255.
     */
    private static int readUnsignedByte(DataInputStream dis) {
        try {
            return dis.readByte() & 255;
        } catch(IOException ioex) {
            ioex.printStackTrace();
        }
        return 0;
    }
}
