/*
 * Loads and runs the stage of one level. load reads the map, fetches the images and cartoons that
 * the map names, starts the first step of enemies and stands the player on the ground. Each frame,
 * update lets the player use props, runs the player and the enemies, drops removed enemies, brings
 * in the next step and moves the camera; paint then draws everything shifted by the camera. Map
 * cells are 12 px square. The static camera, focus and shake fields are shared with the actors,
 * and isTileBlocked reads the single instance, so a level must be loaded first.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The stage of a level: its map layers, props and enemies, and the camera. layers[0] holds the
 * tile grid and, read into the same object, the attribute grid; layers[1] the objects; layers[2]
 * the props.
 */
public final class GameEngine {
    private static GameEngine instance;
    public static int cameraX;
    public static int cameraY;
    public static int viewWidth;
    public static int viewHeight;
    // Sprite transform for each flag value 0 to 7, the same table as CartoonData.drawGroup uses
    public static final int[] transforms = {0, 2, 1, 3, 5, 4, 7, 6};
    // While focusTime counts down the camera holds on the focus point, focusOffset from its left
    public static int focusTime;
    public static int focusOffset;
    private static int focusX;
    private static int focusY;
    private static int shakeSize;
    private static int shakeTime;
    // Where the player starts in every map
    private static final int START_X = 60;

    public MapData[] layers;
    public Enemy[] targets;
    public Enemy hero;
    private int level;
    // Step of the level whose enemies are in play
    private int step;
    // The pillar that the player holds in state 7
    private Monster held;

    public static GameEngine getInstance() {
        if(instance == null) {
            instance = new GameEngine();
        }
        return instance;
    }

    /**
     * Reads "/map/<level>.map": the tile grid and the attribute grid into layers[0], the objects
     * into layers[1] and the props into layers[2]. Images come from "/map/<level>.pkg", cartoons
     * of animated objects from "/map/a<id>.ani" and of props from "/prop/<kind>.ani". Then the
     * enemies of the level's first step are made and the player stands on the ground under its
     * start.
     */
    public final void load(int level) {
        layers = new MapData[] {new MapData(), new MapData(), new MapData()};
        // The leading slash makes an absolute resource path inside the application jar.
        DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/map/" + level + ".map"));
        try {
            // Two reads into the same layer, in file order: the tile grid first, then the
            // attribute grid.
            layers[0].readMap(in);
            layers[0].readMap(in);
            layers[1].readMap(in);
            layers[2].readSprites(in);
            in.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
        String pkg = "/map/" + level + ".pkg";
        int count = 0;
        for(int i = 0; i < layers[0].rows; i++) {
            for(int j = 0; j < layers[0].cols; j++) {
                // The image count is the highest tile index plus one: a highest index of 5 loads
                // t0.png to t5.png, and negative cells, which paint skips, add nothing.
                count = Math.max(count, layers[0].tiles[i][j] + 1);
            }
        }
        layers[0].images = ImageUtil.loadImages(pkg, names("t", count));
        count = 0;
        for(int i = 0; i < layers[1].count; i++) {
            count = Math.max(count, layers[1].objects[i].id + 1);
        }
        Image[] images = ImageUtil.loadImages(pkg, names("o", count));
        for(int i = 0; i < layers[1].count; i++) {
            Tile t = layers[1].objects[i];
            if(t.animated) {
                // An animated object plays sequence phase of its cartoon
                t.cartoon = CartoonData.loadCartoon("/map/a" + t.id + ".ani");
                t.sequence = t.phase;
                t.frameCount = t.cartoon.cellFrames[t.sequence].length;
                t.group = t.groupAt(t.sequence, 0);
                t.animSet = 1;
                t.width = t.cartoon.frameImages[0].getWidth();
                t.height = t.cartoon.frameImages[0].getHeight();
            } else {
                // A still object takes the image of its id from the level's pkg.
                t.image = images[t.id];
                t.width = t.image.getWidth();
                t.height = t.image.getHeight();
            }
        }
        Monster[] props = layers[2].sprites;
        for(int i = 0; i < props.length; i++) {
            props[i].setCartoon(CartoonData.loadCartoon("/prop/" + props[i].kind + ".ani"));
        }

        // Both run before nextStep, which reads Enemy.spawnSteps.
        Enemy.loadResources(level);
        Enemy.loadSteps(level);
        this.level = level;
        // -1 so that nextStep starts at step 0.
        step = -1;
        nextStep();
        Game.playing = hero != null;
        held = null;
        focusTime = 0;
        shakeTime = 0;

        // Whatever it held in the last map, the player starts standing at its start
        EnemyInfo player = Game.player;
        player.release();
        player.x = START_X;
        player.y = 0;
        // Walks down one cell at a time until the cell at the start is solid. START_X gives column
        // 5, and if row 8 is the first solid one y ends at 96, the top of that row; cells past the
        // bottom count as solid, so the loop always ends.
        while(!isTileBlocked(player.y / 12, player.x / 12, 0)) {
            player.y += 12;
        }
        moveCamera();
    }

    /**
     * Puts the enemies of the level's next step into play; after the last step targets stay empty.
     */
    private void nextStep() {
        // stepLengths holds the number of steps of each level; each row of a step becomes one
        // enemy.
        if(step + 1 < GameText.stepLengths[level]) {
            short[][] rows = Enemy.spawnSteps[++step];
            targets = new Enemy[rows.length];
            for(int i = 0; i < rows.length; i++) {
                targets[i] = new Enemy();
                targets[i].init(rows[i]);
            }
        }
    }

    private static String[] names(String prefix, int count) {
        String[] names = new String[count];
        for(int i = 0; i < count; i++) {
            names[i] = prefix + i + ".png";
        }
        return names;
    }

    /**
     * True where the attribute grid of the layer holds a value, which is ground or wall. Cells
     * outside the map count as solid.
     */
    public static boolean isTileBlocked(int row, int col, int layer) {
        byte[][] attrs = instance.layers[layer].attrs;
        // Any out-of-range cell counts as solid; the column bound is taken from the first row.
        if(row < 0 || col < 0 || row >= attrs.length || col >= attrs[0].length) {
            return true;
        }
        return attrs[row][col] >= 0;
    }

    public static void focusOn(int x, int y) {
        focusX = x;
        focusY = y;
    }

    /**
     * Shakes the camera by size pixels, up and down, for the given number of frames.
     */
    public static void triggerEffect(int size, int frames) {
        shakeSize = size;
        shakeTime = frames;
    }

    /**
     * One frame of play: the player uses the props it touches, then the player, the enemies and
     * the camera move. Enemies whose death has played out leave targets.
     */
    public final void update() {
        EnemyInfo player = Game.player;
        Monster[] props = layers[2].sprites;
        for(int i = 0; i < props.length; i++) {
            Monster m = props[i];
            // A prop counts as active only while its box overlaps the view.
            m.active = ImageUtil.rectsIntersect(cameraX, cameraY, viewWidth, viewHeight, m.x - m.halfWidth, m.y - m.height, m.width, m.height);
            // attackCount blocks a prop's fire reaction until the action it started has played
            if(m.attackCount != 0 && m.animEnded) {
                m.attackCount = 0;
            }
        }
        if(player.state == 7) {
            // Left or right pushes the pillar, no direction lets it rest, and 2 lets go of it
            if((Game.keys & Game.MOVE_LEFT) != 0) {
                held.pushedBy(player, true);
            } else if((Game.keys & Game.MOVE_RIGHT) != 0) {
                held.pushedBy(player, false);
            } else {
                held.endPush();
            }
            if(Game.isUpPressed()) {
                held.endPush();
                player.release();
                // Clearing the keys keeps the same press of 2 from making the released player jump
                // in player.update below.
                Game.refresh();
            }
        } else if(!player.pinned && player.velY >= 0) {
            // Props react while the player stands or falls on them, not while it jumps past
            for(int i = 0; i < props.length; i++) {
                Monster m = props[i];
                if(m.playerSide && !m.triggered && ImageUtil.rectsIntersect(m.x - m.halfWidth, m.y - m.height, m.width, m.height, player.x - player.halfWidth, player.y - player.height, player.width, player.height) && m.touchedBy(player)) {
                    // held is kept for state 7, and the break lets only one prop take the player
                    // each frame.
                    held = m;
                    // The key that the prop used does not act again on the player
                    Game.refresh();
                    break;
                }
            }
        }
        // A switch whose door was out of view turned the camera to it; it opens once in view
        if(Monster.current != null && Monster.current.active) {
            Monster.current.setAnim(Monster.current.triggerAction, true);
            Monster.current = null;
        }

        player.update();
        int alive = 0;
        for(int i = 0; i < targets.length; i++) {
            targets[i].update();
            if(!targets[i].removed) {
                // Compacts in place, keeping order; a shorter array is made only when something
                // was removed.
                targets[alive++] = targets[i];
            }
        }
        if(alive < targets.length) {
            Enemy[] left = new Enemy[alive];
            System.arraycopy(targets, 0, left, 0, alive);
            targets = left;
        }
        // Once every enemy of a step has left play the next step's enemies enter
        if(targets.length == 0) {
            // After the last step nextStep leaves targets empty, which Game takes as the end of
            // the level.
            nextStep();
        }
        moveCamera();
    }

    private void moveCamera() {
        if(focusTime > 0) {
            focusTime--;
            // focusOffset sets how far from the left edge the focus point sits; vertically it is
            // centred.
            cameraX = focusX - focusOffset;
            cameraY = focusY - (viewHeight >> 1);
        } else {
            cameraX = Game.player.x - (viewWidth >> 1);
            // Without a focus the player sits in the middle across and two thirds down. Example:
            // viewWidth 240 and player x 60 give -60, clamped below to 0.
            cameraY = Game.player.y - viewHeight * 2 / 3;
        }
        // Example: a 100-column map and a 240 px view give a right limit of 960.
        int right = layers[0].cols * 12 - viewWidth;
        int bottom = layers[0].rows * 12 - viewHeight;
        cameraX = cameraX < 0 ? 0 : ImageUtil.min(cameraX, right);
        cameraY = cameraY < 0 ? 0 : ImageUtil.min(cameraY, bottom);
        if(shakeTime > 0) {
            shakeTime--;
            // Added after clamping, so the shake can show up to shakeSize beyond the map edge.
            // Example: shakeTime 4 gives offsets -size, +size, -size, +size over four frames.
            cameraY += (shakeTime & 1) == 0 ? shakeSize : -shakeSize;
        }
    }

    /**
     * Draws the tiles in view, the objects, the props, the enemies with their extras and the
     * player.
     */
    public final void paint(Graphics g) {
        g.setColor(0x203040);
        g.fillRect(0, 0, viewWidth, viewHeight);
        MapData map = layers[0];
        // Only rows and columns in view are drawn: cameraY 30 with viewHeight 320 draws rows 2 to
        // 29.
        int lastRow = ImageUtil.min(map.rows - 1, (cameraY + viewHeight) / 12);
        int lastCol = ImageUtil.min(map.cols - 1, (cameraX + viewWidth) / 12);
        for(int i = cameraY < 0 ? 0 : cameraY / 12; i <= lastRow; i++) {
            for(int j = cameraX / 12; j <= lastCol; j++) {
                if(map.tiles[i][j] >= 0) {
                    ImageUtil.drawImageTransformed(g, map.images[map.tiles[i][j]], j * 12 - cameraX, i * 12 - cameraY, Graphics.TOP | Graphics.LEFT, transforms[map.layerFlags[i][j]]);
                }
            }
        }
        layers[1].drawObjects(g);
        Monster[] props = layers[2].sprites;
        for(int i = 0; i < props.length; i++) {
            // Props are placed on screen here every frame, since drawSprite draws at screenX and
            // screenY.
            props[i].screenX = props[i].x - cameraX;
            props[i].screenY = props[i].y - cameraY;
            props[i].drawSprite(g);
        }
        for(int i = 0; i < targets.length; i++) {
            // The order sets the layering: tiles, objects, props, enemies, and the player on top.
            targets[i].paint(g);
            targets[i].renderExtras(g);
        }
        Game.player.paint(g);
    }
}
