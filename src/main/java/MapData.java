/*
 * Holds one record read from a map stream: a leading kind byte makes readMap fill a tile grid with
 * per-cell flags, a list of placed objects, an attribute grid or tile groups, while readSprites
 * fills a monster list. Fields are shared between record types, so tiles holds the grid for kind 0
 * and the groups for kind 3, and count is the object count after readMap kind 1 but the monster
 * count after readSprites. Each drawObjects call culls every object against the camera view, draws
 * it in screen space and steps its animation one tick.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MapData {
    
    public byte[][] attrs;
    public Tile[] objects;
    public byte[][] layerFlags;
    
    
    public Monster[] sprites;
    private short[] groupIds;
    public short count;
    public short[][] tiles;
    public byte kind;
    public Image[] images;
    public short rows;
    public short cols;
    private short groupCount;

    /**
     * Reads the fields for the record type named by the first byte; any other kind value reads
     * nothing more. Values are big-endian, as DataInputStream reads them.
     */
    public final void readMap(DataInputStream stream) throws IOException {
        kind = stream.readByte();
        switch(kind) {
        case 0:
            rows = stream.readShort();
            cols = stream.readShort();
            // Two header shorts are read only to skip past them.
            stream.readShort();
            stream.readShort();
            tiles = new short[rows][cols];
            layerFlags = new byte[rows][cols];
            for(int i = 0; i < rows; i++) {
                for(int j = 0; j < cols; j++) {
                    // Stored indices are one-based, so a stored 0 becomes -1 and a stored 5
                    // becomes tile 4.
                    tiles[i][j] = (short)(stream.readShort() - 1);
                    layerFlags[i][j] = stream.readByte();
                }
            }

            break;

        case 1:
            count = stream.readShort();
            objects = new Tile[count];
            for(int k = 0; k < count; k++) {
                // A leading 0 marks a plain object; any other value marks an animated one, which
                // carries an extra phase short after its id.
                if(stream.readShort() == 0) {
                    objects[k] = new Tile(false);
                    Tile tile1 = objects[k];
                    tile1.id = stream.readShort();
                    tile1.flags = stream.readShort();
                    tile1.x = stream.readShort();
                    // y is read as the vertical position; drawObjects subtracts cameraY from it.
                    tile1.y = stream.readShort();
                } else {
                    objects[k] = new Tile(true);
                    Tile tile1 = objects[k];
                    tile1.id = stream.readShort();
                    tile1.phase = stream.readShort();
                    tile1.flags = stream.readShort();
                    tile1.x = stream.readShort();
                    tile1.y = stream.readShort();
                }
            }

            break;

        case 2:
            rows = stream.readShort();
            cols = stream.readShort();
            stream.readShort();
            stream.readShort();
            stream.readShort();
            stream.readShort();
            attrs = new byte[rows][cols];
            for(int i = 0; i < rows; i++) {
                for(int j = 0; j < cols; j++) {
                    // The one-based value is shifted down and then cut to a byte, so stored values
                    // 1 to 128 map to 0 through 127.
                    attrs[i][j] = (byte)(stream.readShort() - 1);
                }
            }

            break;

        case 3:
            groupCount = stream.readShort();
            groupIds = new short[groupCount];
            tiles = new short[groupCount][];
            for(int i = 0; i < groupCount; i++) {
                groupIds[i] = stream.readShort();
                // A flag per group is read and dropped.
                stream.readBoolean();
                // The stored count is multiplied by 4, so a count of 3 reads 12 shorts into the
                // group.
                int j = stream.readShort() << 2;
                tiles[i] = new short[j];
                for(int k = 0; k < j; k++) {
                    tiles[i][k] = stream.readShort();
                }
            }
            break;
        }
    }

    public final void readSprites(DataInputStream stream) throws IOException {
        kind = stream.readByte();
        count = stream.readShort();
        // Replaces the array and count on each call; the layout matches objects, with startAction
        // in the place of phase.
        sprites = new Monster[count];
        for(int i = 0; i < count; i++) {
            if(stream.readShort() == 0) {
                sprites[i] = new Monster(false);
                sprites[i].kind = stream.readShort();
                sprites[i].flipState = stream.readShort();
                sprites[i].x = stream.readShort();
                sprites[i].y = stream.readShort();
                // spawnY keeps the loaded y as the starting height.
                sprites[i].spawnY = sprites[i].y;
            } else {
                sprites[i] = new Monster(true);
                sprites[i].kind = stream.readShort();
                sprites[i].startAction = stream.readShort();
                sprites[i].flipState = stream.readShort();
                sprites[i].x = stream.readShort();
                sprites[i].y = stream.readShort();
                sprites[i].spawnY = sprites[i].y;
            }
        }
    }

    /**
     * Relies on count matching objects.length, as readMap kind 1 leaves it.
     */
    public final void drawObjects(Graphics graphics) {
        for(int i = 0; i < count; i++) {
            // For an object at y 100 with height 30, both boxes span y 70 to 100 before the test
            // against the camera view.
            Tile gameObj = objects[i];
            // For animated objects, a width of 40 tests a box starting at x-20 that is 80 wide.
            // Plain objects use x and width directly. Both boxes reach height units upward from
            // y.
            gameObj.active = gameObj.animated ? ImageUtil.rectsIntersect(GameEngine.cameraX, GameEngine.cameraY, GameEngine.viewWidth, GameEngine.viewHeight, 
                                        (gameObj.x - (gameObj.width >> 1)), 
                                        (gameObj.y - gameObj.height), (gameObj.width << 1), gameObj.height) : ImageUtil.rectsIntersect(GameEngine.cameraX, GameEngine.cameraY, GameEngine.viewWidth, GameEngine.viewHeight, gameObj.x, 
                                        (gameObj.y - gameObj.height), gameObj.width, gameObj.height);
            // Visibility only gates drawing; the timing below still advances for objects off
            // screen, so their animation stays in step.
            if(gameObj.animated) {
                if(gameObj.animSet != 0) {
                    if(gameObj.active && gameObj.enabled) {
                        // Subtracting the camera turns world into screen coordinates: x 300 with
                        // cameraX 240 draws at 60.
                        CartoonData.drawGroup(graphics, gameObj.cartoon.frameImages, gameObj.cartoon, gameObj.group, 
                        gameObj.x - GameEngine.cameraX, gameObj.y - GameEngine.cameraY, gameObj.mirrorX, gameObj.mirrorY);
                    }
                    gameObj.frameTick++;
                    gameObj.elapsed++;
                    // This uses the same hold rule as SpriteAnimator: the cell moves after its
                    // cellFlags value plus one calls and wraps to 0 at frameCount cells.
                    if(gameObj.frameTick > gameObj.cartoon.cellFlags[gameObj.sequence][gameObj.frameIndex]) {
                        gameObj.frameIndex++;
                        if(gameObj.frameIndex >= gameObj.frameCount) {
                            gameObj.frameIndex = 0;
                            gameObj.elapsed = 0;
                        }
                        // group holds the frame to draw next, looked up from the sequence and the
                        // new cell index.
                        gameObj.group = gameObj.groupAt(gameObj.sequence, gameObj.frameIndex);
                        gameObj.frameTick = 0;
                    }
                    
                } else {
                    // A zero animSet means no animation was set, so the object is only logged
                    // and is not drawn or advanced.
                    System.out.println("异常信息GameObj[402]-->可能没有设置动作 ");
                }
            } else if(gameObj.enabled && gameObj.active) {
                // The bottom left anchor matches the box that extends upward from y.
                ImageUtil.drawImageTransformed(graphics, gameObj.image, gameObj.x - GameEngine.cameraX, gameObj.y - GameEngine.cameraY, Graphics.BOTTOM | Graphics.LEFT, 
                GameEngine.transforms[gameObj.flags]);
            }
        }
    }
}
