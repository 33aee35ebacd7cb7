/*
 * Holds one tile's position, size, image, mirror and enable flags, and its animation counters.
 * groupAt reads one entry of the attached cartoon's cellFrames table, selected by sequence and
 * then frame index.
 */
import javax.microedition.lcdui.Image;

public final class Tile {
    public Image image;
    public boolean animated;
    public short flags;
    public int y;
    public int frameIndex;
    public int frameTick;
    public int height;
    public boolean mirrorY;
    public int animSet;
    public short id;
    public short phase;
    public int elapsed;
    public int group;
    public boolean active = true;
    public int width;
    public int frameCount;
    public int sequence;
    public boolean mirrorX;
    public CartoonData cartoon;
    public boolean enabled = true;
    public int x;

    public Tile(boolean animated) { this.animated = animated; }

    /**
     * cartoon must be set first; cellFrames is indexed by sequence, then frame.
     */
    int groupAt(int sequence, int index) { return cartoon.cellFrames[sequence][index]; }

}
