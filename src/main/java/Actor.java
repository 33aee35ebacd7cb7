/*
 * Holds the position, boxes and animation state shared by every moving thing on the stage, and
 * steps its cartoon. setAnim picks a sequence, and each drawSprite draws the current group and
 * then calls advanceAnim, so animation runs at the paint rate and update code reads animEnded on
 * the next frame. getBounds and collides take their boxes from the current frame. moveX tests 12
 * px map cells through GameEngine.isTileBlocked.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Base of the player, the enemies, the props and the missiles. x is the centre and y the bottom
 * edge in map pixels. The running sequence of cartoon advances by the same hold rule as
 * SpriteAnimator, and its current frame gives the boxes: variant 0 attack, variant 1 body.
 */
public class Actor {
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * Kept at width >> 1 by the subclasses, since every box and edge here is built from it.
     */
    public int halfWidth;
    // Distance of the feet above y, subtracted before y is turned into a tile row
    public int originY;
    public int spawnY;
    public int state;
    public int moveState;
    // Movement of this tick in x
    public int dx;
    public int velX;
    public int velY;
    public boolean facingLeft;
    public boolean facingUp;
    public boolean flipVertical;
    public int screenX;
    public int screenY;
    public int tileRow;
    public int tileLeft;
    public int tileRight;
    public CartoonData cartoon;
    // Frame group drawn now
    public int group;
    /**
     * Stays -1 until the first setAnim, and advanceAnim, getBounds and boxCount index the cartoon
     * tables with it, so cartoon must be set and setAnim called before the actor is drawn or
     * tested.
     */
    public int currentAnim = -1;
    // True for one update after the running sequence wraps, as SpriteAnimator.finished
    public boolean animEnded;
    public int idleAnim;
    public int runAnim;
    public int attackAnim;
    public int prepAnim;
    public int hurtAnim;
    public int fallAnim;
    public int dashAnim;
    public int strikeAnim;
    public int pushedAction;
    public int pushingAction;
    public int enemyType;
    public int hp;
    public int maxHp;
    public int ageTicks;
    public boolean active = true;
    public boolean visible = true;
    public boolean onScreen;
    public boolean dying;
    // Set once the actor has left play; it is not updated any more
    public boolean removed;
    // A dead missile is not updated any more
    public boolean dead;
    // A frozen flyer holds its patrol
    public boolean frozen;
    // While set, paint leaves the animation of a missile where it is
    public boolean drawn;
    public boolean blockedAhead;
    public Enemy shield;
    // Place in the running sequence and draws spent on that frame
    private int frameIndex;
    private int frameTick;

    /**
     * Without force, asking for the running sequence keeps its current frame.
     */
    public final void setAnim(int seq, boolean force) {
        // Callers that ask for the same sequence every frame with force false keep the loop going
        // instead of restarting it at frame 0, as EnemyInfo.control does for run and idle.
        if(force || seq != currentAnim) {
            currentAnim = seq;
            frameIndex = 0;
            frameTick = 0;
            animEnded = false;
            group = cartoon.cellFrames[seq][0];
        }
    }

    /**
     * Draws group at screenX, screenY while visible, then advances the animation.
     */
    public final void drawSprite(Graphics g) {
        // advanceAnim runs even while hidden, so a hidden actor keeps its timing and still raises
        // animEnded.
        if(visible) {
            CartoonData.drawGroup(g, cartoon.frameImages, cartoon, group, screenX, screenY, facingLeft, flipVertical);
        }
        advanceAnim();
    }

    /**
     * Advances the running sequence by one draw. A frame is held for its cellFlags value plus one
     * draws; wrapping to frame 0 raises animEnded until the next advance.
     */
    public final void advanceAnim() {
        frameTick++;
        // Cleared on each draw, so animEnded is true from the wrapping draw until the next one,
        // which spans the following update.
        animEnded = false;
        // Example: with a cellFlags value of 2 the tick reaches 1 and 2 and returns, and on the
        // third draw it passes 2, so the frame shows for three draws.
        if(frameTick <= cartoon.cellFlags[currentAnim][frameIndex]) {
            return;
        }
        frameTick = 0;
        if(++frameIndex >= cartoon.cellFrames[currentAnim].length) {
            frameIndex = 0;
            animEnded = true;
        }
        group = cartoon.cellFrames[currentAnim][frameIndex];
    }

    /**
     * Draws again, over this actor, each prop of the engine's layer n that overlaps it, so that the
     * actor passes behind the props.
     */
    public final void drawLayer(Graphics g, int n) {
        Monster[] props = GameEngine.getInstance().layers[n].sprites;
        for(int i = 0; props != null && i < props.length; i++) {
            Monster p = props[i];
            // Both boxes are built from the bottom-centre anchor: left edge x - halfWidth, top y -
            // height.
            if(ImageUtil.rectsIntersect(p.x - p.halfWidth, p.y - p.height, p.width, p.height, x - halfWidth, y - height, width, height)) {
                CartoonData.drawGroup(g, p.cartoon.frameImages, p.cartoon, p.group, p.screenX, p.screenY, p.facingLeft, p.flipVertical);
            }
        }
    }

    /**
     * Moves dx in x unless the leading edge would enter a wall cell of the row just above the feet;
     * blockedAhead tells which happened.
     */
    public final void moveX(int dx) {
        // The leading edge is the leftmost pixel or the rightmost, x + halfWidth - 1. Example:
        // halfWidth 12, x 100 and dx 6 give edge 117, column 9.
        int edge = x + dx + (dx < 0 ? -halfWidth : halfWidth - 1);
        // A blocked move is dropped whole, not shortened to reach the wall.
        blockedAhead = GameEngine.isTileBlocked((y - originY - 1) / 12, edge / 12, 0);
        if(!blockedAhead) {
            x += dx;
        }
    }

    public final void push(int n) {
        moveX(n);
    }

    /**
     * Steps toward (tx, ty) by vx and vy, stopping on the point; a negative speed moves away.
     */
    public final void moveTowards(int tx, int ty, int vx, int vy) {
        x = stepTowards(x, tx, vx);
        y = stepTowards(y, ty, vy);
    }

    private static int stepTowards(int from, int to, int speed) {
        // A negative speed never passes this test, since the distance is at least zero, so the
        // value moves away from to and never snaps to it.
        if(ImageUtil.abs(to - from) <= speed) {
            return to;
        }
        return from < to ? from + speed : from - speed;
    }

    /**
     * Box index of the variant in the current frame, placed at x, y and mirrored by facingLeft, as
     * {x, y, width, height}.
     */
    public final short[] getBounds(int variant, int index) {
        // Each frame holds columns cells, one per variant, and cellSizes counts the boxes of each
        // cell; summing the cells before this one finds its first box, and index picks within it.
        // Example: columns 2, frameIndex 1, variant 1 give cell 3.
        int cell = frameIndex * cartoon.columns + variant;
        int p = index;
        for(int i = 0; i < cell; i++) {
            p += cartoon.cellSizes[currentAnim][i];
        }
        short[] quads = cartoon.packedQuads[currentAnim];
        // Four shorts per box: x offset, y offset, width, height.
        p <<= 2;
        // Mirroring keeps the box the same distance from x on the other side: x 100, offset 10,
        // width 20 span 110 to 130 facing right and 70 to 90 facing left.
        return new short[] {(short)(facingLeft ? x - quads[p] - quads[p + 2] : x + quads[p]), (short)(y + quads[p + 1]), quads[p + 2], quads[p + 3]};
    }

    /**
     * True when a box of variant mine overlaps a box of the other's variant theirs.
     */
    public final boolean collides(int mine, int theirs, Actor other) {
        // Every pair of boxes is tried until one overlaps, and each getBounds call builds a new
        // array.
        for(int i = boxCount(mine) - 1; i >= 0; i--) {
            for(int j = other.boxCount(theirs) - 1; j >= 0; j--) {
                if(ImageUtil.rectsIntersect(getBounds(mine, i), other.getBounds(theirs, j))) {
                    return true;
                }
            }
        }
        return false;
    }

    private int boxCount(int variant) {
        return cartoon.cellSizes[currentAnim][frameIndex * cartoon.columns + variant];
    }

    /**
     * Starts the animation of the state just set: 2 hurt, 3 attack, 5 patrol (idle while it waits
     * to turn), 14 chase, 17 dying, and idle for the others.
     */
    public final void onStateChanged() {
        switch(state) {
            case 2: setAnim(hurtAnim, true); break;
            case 3: setAnim(attackAnim, true); break;
            case 5: setAnim(moveState == 1 ? idleAnim : runAnim, true); break;
            case 14: setAnim(runAnim, true); break;
            case 17: setAnim(fallAnim, true); break;
            default: setAnim(idleAnim, true); break;
        }
    }
}
