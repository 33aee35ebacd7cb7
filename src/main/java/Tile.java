import javax.microedition.lcdui.Image;

public final class Tile {
    public Image image;
    public boolean solid;
    public short frame;
    public int mapData;
    public int width;
    public int height;
    public int score;
    public boolean blocked;
    public int jumpTimer;
    public short state;
    public short phase;
    public int speed;
    public int depth;
    public boolean active = true;
    public int timer;
    public int damage;
    public int health;
    public boolean paused;
    public CartoonData level;
    public boolean enabled = true;
    public int screenX;

    public Tile(boolean solid) { this.solid = solid; }

    /**
     * level must be set first; cellFrames is indexed by row, then column.
     */
    int tileAt(int row, int col) { return level.cellFrames[row][col]; }

}
