/*
 * Runs the player each frame. update picks behaviour by state: in state 0 control reads the keys
 * and fall applies gravity, the holding states leave movement to GameEngine, and the rope state
 * counts down holdTime. Attacks and hurts set busy, which hands the controls back only when
 * animEnded shows the sequence has wrapped. While an attack plays, hitTargets tests its attack box
 * against the stage's targets every frame. The two Missile objects are reused: cast starts one
 * only when it is not already flying, and update and paint drive both.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The player. In state 0 it walks, jumps, attacks and casts missiles 100 and 101 under Game's
 * keys; GameEngine hands it the props it touches: state 7 holds a pillar, 18 hangs on a rope and
 * 11 holds a pole. Sequences of /player.ani: 0 idle, 1 run, 2 and 3 the two attacks, 4 hurt, 5
 * jump, 6 hold, 7 hang, 8 pushing, 9 pushed.
 */
public final class EnemyInfo extends Actor {
    private static final int HOLD_ANIM = 6;
    private static final int HANG_ANIM = 7;
    private static final int SPEED = 6;
    private static final int JUMP_SPEED = 22;
    private static final int GRAVITY = 3;
    // Falls at most 11 px a frame, less than a tile, so no ground is passed over
    private static final int MAX_FALL = 11;
    private static final int HIT_DAMAGE = 10;
    // Frames after a hit in which no other hit counts
    private static final int HURT_TICKS = 15;

    // Hits that the player has landed
    public static int killCount;
    public static int rageMode;
    // Experience of a kill; each of its pickups pays a sixth
    public static int bonusValue = 60;
    // 0 and 1 the two attacks, 2 missile 100, 3 missile 101, 4 in rage
    public int[] attackPower = {20, 30, 40, 30, 50};
    public int attackIndex;
    public boolean isRanged;
    public int holdTime;
    public boolean pinned;
    public int power = 100;
    public int charge;
    public int boostPower = 100;
    public int boost;
    public int xp;
    public int mode;
    // Jumps since the player last stood, two at most
    private int jumps;
    // An attack or hurt animation plays and takes the controls
    private boolean busy;
    private int hurtTicks;
    private Missile blast;
    private Missile wave;

    public EnemyInfo() {
        cartoon = CartoonData.loadCartoon("/player.ani");
        idleAnim = 0;
        runAnim = 1;
        attackAnim = 2;
        hurtAnim = 4;
        fallAnim = 5;
        pushingAction = 8;
        pushedAction = 9;
        width = 24;
        halfWidth = width >> 1;
        height = 60;
        maxHp = 100;
        hp = maxHp;
        CartoonData skill = CartoonData.loadCartoon("/effect/skill.ani");
        blast = new Missile(skill);
        wave = new Missile(skill);
        setAnim(idleAnim, true);
    }

    /**
     * Starts the animation of the state just set.
     */
    public final void applyState() {
        busy = false;
        switch(state) {
            case 7: case 11: setAnim(HOLD_ANIM, true); break;
            case 18: setAnim(HANG_ANIM, true); break;
            default: setAnim(idleAnim, true); break;
        }
    }

    /**
     * Lets go of a rope or a prop: back to state 0, falling from where the player is, with both
     * jumps to use.
     */
    public final void release() {
        pinned = false;
        holdTime = 0;
        velY = 0;
        jumps = 0;
        state = 0;
        applyState();
    }

    public final void update() {
        // Counts down in every state, so the grace after a hit runs out even while the player
        // hangs or holds.
        if(hurtTicks > 0) {
            hurtTicks--;
        }
        switch(state) {
            case 7: case 11:
                // GameEngine moves the player with the prop it holds.
                break;
            case 18:
                // Hangs for holdTime frames; 2 jumps off the rope.
                if(Game.isUpPressed()) {
                    // release runs first because it zeroes jumps and velY; jump then sets the
                    // rising speed and counts one jump. Movement resumes in the next update, since
                    // this branch does not call fall.
                    release();
                    jump();
                } else if(--holdTime <= 0) {
                    release();
                }
                break;
            default:
                control();
                fall();
                break;
        }
        if(blast.active) {
            blast.update();
        }
        if(wave.active) {
            wave.update();
        }
    }

    private void control() {
        if(busy) {
            // No hits land while the hurt sequence plays.
            if(currentAnim != hurtAnim) {
                hitTargets();
            }
            if(!animEnded) {
                return;
            }
            busy = false;
        }
        if(Game.isFirePressed()) {
            // Alternates between 0 and 1, so fire plays sequences 2 and 3 in turn, and attackIndex
            // selects attackPower 0 or 1 for the hit.
            attackIndex = 1 - attackIndex;
            play(attackAnim + attackIndex);
            return;
        }
        // Digit keys 1 and 3; the returns allow one action per frame and skip movement while one
        // starts.
        if(Game.isKeyPressed(1 << 1)) {
            cast(blast, 100);
            return;
        }
        if(Game.isKeyPressed(1 << 3)) {
            cast(wave, 101);
            return;
        }
        // jumps below 2 gives one jump from the ground and one in the air.
        if(Game.isUpPressed() && jumps < 2) {
            jump();
        }
        dx = 0;
        if((Game.keys & Game.MOVE_LEFT) != 0) {
            dx = -SPEED;
        } else if((Game.keys & Game.MOVE_RIGHT) != 0) {
            dx = SPEED;
        }
        if(dx != 0) {
            facingLeft = dx < 0;
            moveX(dx);
        }
        setAnim(velY != 0 ? fallAnim : dx != 0 ? runAnim : idleAnim, false);
    }

    private void jump() {
        // Example: the same frame's fall turns -22 into -19, and the climb of 19, 16, 13, 10, 7, 4
        // and 1 px raises the player 70 px before it comes down.
        velY = -JUMP_SPEED;
        jumps++;
        setAnim(fallAnim, true);
    }

    /**
     * Lands on the first solid cell under either edge of the feet.
     */
    private void fall() {
        velY = ImageUtil.min(velY + GRAVITY, MAX_FALL);
        int row = (y + velY) / 12;
        // Only a falling player is tested, at both foot corners, so standing half over a ledge
        // still holds. The row is the one the feet would reach, and landing snaps y to its top: y
        // 118 with velY 11 gives row 10, so y becomes 120.
        if(velY > 0 && (GameEngine.isTileBlocked(row, (x - halfWidth) / 12, 0) || GameEngine.isTileBlocked(row, (x + halfWidth - 1) / 12, 0))) {
            y = row * 12;
            velY = 0;
            jumps = 0;
        } else {
            y += velY;
            // Walking off a ledge uses up the jump from the ground
            if(jumps == 0) {
                jumps = 1;
            }
        }
    }

    private void play(int anim) {
        setAnim(anim, true);
        busy = true;
    }

    private void cast(Missile missile, int kind) {
        if(!missile.active) {
            missile.spawn(x, y, facingLeft, (short)kind);
            // A cast plays the second attack sequence, so it also sets busy and runs hitTargets,
            // while attackIndex keeps its value.
            play(attackAnim + 1);
        }
    }

    /**
     * The attack box hits each target that can be hit; onKnockback reads attackPower[attackIndex].
     */
    private void hitTargets() {
        Enemy[] targets = Game.stage.targets;
        for(int i = 0; i < targets.length; i++) {
            if(targets[i].isHittable() && collides(0, 1, targets[i])) {
                targets[i].onKnockback(this, null);
            }
        }
    }

    public final void hitBy(Enemy enemy) {
        takeHit();
    }

    public final void onMissileHit(Missile missile) {
        takeHit();
    }

    private void takeHit() {
        if(hurtTicks > 0) {
            return;
        }
        // Example: 100 hp lasts ten hits, and hp never goes below zero.
        hp = hp > HIT_DAMAGE ? hp - HIT_DAMAGE : 0;
        hurtTicks = HURT_TICKS;
        // Outside state 0 a hit still costs hp and starts the grace, but the holding or hanging
        // animation stays.
        if(state == 0) {
            play(hurtAnim);
        }
    }

    public final void addCharge(int amount) {
        // Capped at power, as boost is capped at boostPower.
        charge = ImageUtil.min(charge + amount, power);
    }

    public final void addBoost(int amount) {
        boost = ImageUtil.min(boost + amount, boostPower);
    }

    public final void addXp(int amount) {
        xp += amount;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void paint(Graphics g) {
        screenX = x - GameEngine.cameraX;
        // drawSprite draws at screenX and screenY, so they are set first; the missiles are painted
        // after, on top of the player.
        screenY = y - GameEngine.cameraY;
        drawSprite(g);
        blast.paint(g);
        wave.paint(g);
    }
}
