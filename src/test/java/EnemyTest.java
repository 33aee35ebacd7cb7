/*
 * Drives single Enemy objects outside the stage loop. spawn() builds one from a six-short row of
 * type, row and column bounds and side, centres the camera on it and paints it once. tick() then
 * repeats update, paint and renderExtras as a frame would, and the tests read state and animation
 * fields directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class EnemyTest {
    /**
     * One 240 by 320 off-screen target for all drawing; spawn's camera offsets of 120 and 160
     * centre the enemy in it.
     */
    private static final Graphics G = Image.createImage(240, 320).getGraphics();

    /**
     * An enemy spawned from the row, with the cartoon of type 10 where its type has none, seen
     * once by the camera so that it updates. The player stands far off on the ground.
     */
    private static Enemy spawn(int type, int minRow, int minCol, int maxRow, int maxCol, int side) throws Exception {
        Play.play();
        Game.player.x = 60;
        Game.player.y = 264;
        Enemy enemy = new Enemy();
        enemy.cartoon = CartoonData.loadCartoon("/enemyAllRes/10.ani");
        enemy.init(new short[] {(short)type, (short)minRow, (short)minCol, (short)maxRow, (short)maxCol, (short)side});
        GameEngine.cameraX = enemy.x - 120;
        GameEngine.cameraY = enemy.y - 160;
        enemy.paint(G);
        return enemy;
    }

    private static void tick(Enemy enemy, int count) {
        for(int i = 0; i < count; i++) {
            enemy.update();
            enemy.paint(G);
            enemy.renderExtras(G);
        }
    }

    @Test
    public void flyersPatrolAcrossOrAlongTheirBoundsTurnBackAndHoldWhileFrozen() throws Exception {
        // Type 6 moves 4 a tick between x 696 and 888; it waits one tick, then turns and moves
        Enemy flyer = spawn(6, 9, 58, 9, 74, 0);
        tick(flyer, 3);
        // Columns 58 and 74 at 12 px a tile are the bounds 696 and 888; after three ticks only one
        // 4 px step has been taken.
        assertEquals(700, flyer.x);
        assertFalse(flyer.facingLeft);
        for(int i = 0; i < 100 && flyer.x <= 888; i++) {
            tick(flyer, 1);
        }
        // moveState 1 is the hold past a bound; the loop waits for 0, by which time the facing has
        // flipped.
        assertEquals(1, flyer.moveState);
        for(int i = 0; i < 40 && flyer.moveState != 0; i++) {
            tick(flyer, 1);
        }
        assertTrue(flyer.facingLeft);
        assertTrue(flyer.x <= 888);
        int x = flyer.x;
        tick(flyer, 1);
        assertEquals(x - 4, flyer.x);
        flyer.frozen = true;
        tick(flyer, 1);
        assertEquals(x - 4, flyer.x);

        // Equal x bounds: it patrols up and down between y 60 and 108
        Enemy column = spawn(6, 5, 60, 9, 60, 0);
        // Column 60 makes both x bounds 720, and rows 5 and 9 make the y range 60 to 108, so four
        // ticks bring it to 68.
        tick(column, 4);
        assertEquals(720, column.x);
        assertEquals(68, column.y);
    }

    @Test
    public void theDiverDivesTowardThePlayerStrikesAndLeavesPlay() throws Exception {
        Enemy diver = spawn(7, 6, 66, 6, 66, 0);
        Game.player.x = 700;
        Game.player.y = 168;
        int hp = Game.player.hp;
        // With the player below and to the left, the diver takes dashAnim 3; spawned on row 20,
        // below the player, it takes 2.
        tick(diver, 2);
        assertEquals(19, diver.state);
        assertEquals(3, diver.dashAnim);
        tick(diver, 1);
        assertEquals(782, diver.x);
        assertEquals(82, diver.y);
        // The strike takes 10 hp once, and the diver then ends up dying, hidden and removed.
        for(int i = 0; i < 30 && !diver.removed; i++) {
            tick(diver, 1);
        }
        assertTrue(diver.removed);
        assertTrue(diver.dying);
        assertFalse(diver.visible);
        assertEquals(hp - 10, Game.player.hp);

        Enemy up = spawn(7, 20, 66, 20, 66, 0);
        Game.player.x = 760;
        Game.player.y = 168;
        tick(up, 2);
        assertEquals(2, up.dashAnim);
    }

    @Test
    public void halfHpSendsType5IntoItsLastAttackAndSwitchesType11sAnimationsOnce() throws Exception {
        Enemy charger = spawn(5, 22, 18, 22, 40, 0);
        // At 51 of 100 it keeps state 5; 50, exactly half, sends it into state 19 on its dash
        // animation.
        charger.maxHp = 100;
        charger.hp = 51;
        tick(charger, 1);
        assertEquals(5, charger.state);
        charger.hp = 50;
        tick(charger, 1);
        assertEquals(19, charger.state);
        assertEquals(charger.dashAnim, charger.currentAnim);
        for(int i = 0; i < 20 && !charger.removed; i++) {
            tick(charger, 1);
        }
        assertTrue(charger.removed);

        // Type 11 rewrites idleAnim, runAnim and hurtAnim at half hp just once: a runAnim set
        // afterwards survives the next tick.
        Enemy changer = spawn(11, 22, 18, 22, 40, 0);
        changer.maxHp = 100;
        changer.hp = 50;
        assertEquals(1, changer.idleAnim);
        tick(changer, 1);
        assertEquals(0, changer.idleAnim);
        assertEquals(2, changer.runAnim);
        assertEquals(7, changer.hurtAnim);
        changer.runAnim = 4;
        tick(changer, 1);
        assertEquals(4, changer.runAnim);
    }

    @Test
    public void type1DashesAndFiresItsProjectileAtThePlayer() throws Exception {
        // Level 2's group holds type 1, and its first spawn row is the shooter
        Play.play();
        GameEngine.getInstance().load(2);
        Enemy shooter = GameEngine.getInstance().targets[0];
        assertEquals(1, shooter.enemyType);
        GameEngine.cameraX = shooter.x - 120;
        // The player stands in its second band, 60 to 130 px off, where it dashes and fires
        Game.player.x = shooter.x - 100;
        int hp = Game.player.hp;
        // Leaving 15 px ahead of a shooter 100 px away, the projectile has 85 px to cover at 10 a
        // tick, nine ticks, within the 12 allowed.
        tick(shooter, 3);
        assertEquals(19, shooter.state);
        for(int i = 0; i < 20 && shooter.currentAnim != shooter.strikeAnim; i++) {
            tick(shooter, 1);
        }
        assertEquals(shooter.strikeAnim, shooter.currentAnim);
        // The projectile leaves 15 px ahead and flies 10 a tick
        for(int i = 0; i < 12 && Game.player.hp == hp; i++) {
            tick(shooter, 1);
        }
        assertEquals(hp - 10, Game.player.hp);
    }

    @Test
    public void aHitHurtsLongerWhenRepeatedAndDeathPlaysItsEffectBeforeTheEnemyLeaves() throws Exception {
        Enemy enemy = spawn(10, 22, 18, 22, 40, 0);
        enemy.hp = 1000;
        enemy.onKnockback(Game.player, null);
        assertEquals(2, enemy.state);
        assertEquals(enemy.hurtAnim, enemy.currentAnim);
        // The hurt shows for five ticks, prepAnim appears on the sixth, and state 5 returns four
        // ticks after that.
        tick(enemy, 5);
        assertEquals(enemy.hurtAnim, enemy.currentAnim);
        tick(enemy, 1);
        assertEquals(enemy.prepAnim, enemy.currentAnim);
        tick(enemy, 4);
        assertEquals(5, enemy.state);
        // Hits while hurt lengthen it by 2 each, up to 8 ticks
        enemy.onKnockback(Game.player, null);
        enemy.onKnockback(Game.player, null);
        enemy.onKnockback(Game.player, null);
        // The first hit starts a 5-tick hurt and the next two add 2 each, making 9, capped at 8:
        // hurtAnim through eight ticks, prepAnim on the ninth.
        tick(enemy, 8);
        assertEquals(enemy.hurtAnim, enemy.currentAnim);
        tick(enemy, 1);
        assertEquals(enemy.prepAnim, enemy.currentAnim);

        // At hp 1 the hit kills at once, giving state 17 and dying; the enemy stays visible five
        // ticks, hides on the sixth and is removed later.
        enemy.hp = 1;
        enemy.onKnockback(Game.player, null);
        assertEquals(17, enemy.state);
        assertTrue(enemy.dying);
        tick(enemy, 5);
        assertTrue(enemy.visible);
        tick(enemy, 1);
        assertFalse(enemy.visible);
        assertFalse(enemy.removed);
        for(int i = 0; i < 20 && !enemy.removed; i++) {
            tick(enemy, 1);
        }
        assertTrue(enemy.removed);
    }

    @Test
    public void knockbackDamageFollowsTheAttackOrTheMissileAndPushesAway() throws Exception {
        Enemy enemy = spawn(10, 22, 18, 22, 40, 0);
        EnemyInfo player = Game.player;
        player.x = enemy.x - 50;
        // The damage sources traced below are: melee uses attackPower[attackIndex], ranged that
        // times 3 / 2, rageMode 1 attackPower[4], and a missile in state 100 or 101 attackPower[2]
        // or [3].
        int[] power = player.attackPower;
        int x = enemy.x;
        int kills = EnemyInfo.killCount;
        assertDamage(enemy, power[player.attackIndex], player, null);
        // The attacker 50 px to the left pushes the enemy 6 px right and turns it to face the
        // attacker; the hit also adds one to killCount and sets the player's mode to 2.
        assertEquals(x + 6, enemy.x);
        assertTrue(enemy.facingLeft);
        assertEquals(kills + 1, EnemyInfo.killCount);
        assertEquals(2, player.mode);
        player.isRanged = true;
        assertDamage(enemy, power[player.attackIndex] * 3 / 2, player, null);
        EnemyInfo.rageMode = 1;
        assertDamage(enemy, power[4], player, null);
        Missile blast = new Missile(enemy.cartoon);
        blast.state = 100;
        assertDamage(enemy, power[2], null, blast);
        blast.state = 101;
        assertDamage(enemy, power[3], null, blast);
    }

    /**
     * Starts again from hp 1000 each time and allows the random tenth extra: for damage 30, a loss
     * of 30 to 33 passes.
     */
    private static void assertDamage(Enemy enemy, int damage, EnemyInfo attacker, Missile missile) {
        enemy.hp = 1000;
        enemy.onKnockback(attacker, missile);
        assertTrue(1000 - enemy.hp >= damage && 1000 - enemy.hp <= damage + damage / 10);
    }
}
