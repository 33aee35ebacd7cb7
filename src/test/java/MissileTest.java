/*
 * Tests Missile behaviour for each spawn state against the game that Play.play() has started. Each
 * test spawns a missile from a loaded cartoon and steps it until it deactivates or a count runs
 * out. It then checks position, facing, width, and the hp or stats of the player and the enemy it
 * touched. spawn moves the shared Game.player to a fixed point first, so whether a missile makes
 * contact depends only on where it starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class MissileTest {
    /**
     * An off-screen graphics of screen size, so paint can run and advance animations without a
     * display; all tests share it.
     */
    private static final Graphics G = Image.createImage(240, 320).getGraphics();

    /**
     * A missile of the cartoon started in the state; the player stands at x 400 on the ground.
     */
    private static Missile spawn(String cartoon, int x, int y, boolean facingLeft, int state) {
        // At 400,264 a missile spawned at 380,240 touches the player on its first update, while
        // one spawned from 100 or 30 does not.
        Game.player.x = 400;
        Game.player.y = 264;
        Missile missile = new Missile(CartoonData.loadCartoon(cartoon));
        missile.spawn(x, y, facingLeft, (short)state);
        return missile;
    }

    private static int update(Missile missile, int count) {
        int updates = 0;
        // Stops as soon as the missile deactivates, so the result is the number of updates it
        // lived. Each update is followed by a paint because drawing is what advances the animation
        // the blast and wave wait on.
        while(updates < count && missile.active) {
            missile.update();
            missile.paint(G);
            updates++;
        }
        return updates;
    }

    @Test
    public void enemyMissilesMoveByTheirStateStopAtAWallHitThePlayerAndExpire() throws Exception {
        Play.play();
        // State 0 flies 10 a tick and ends on the 12th update, at a wall, or on the player
        Missile missile = spawn("/missile.ani", 100, 200, false, 0);
        // Twelve updates at 10 a tick from 100 end at 100 + 12 * 10 = 220.
        assertEquals(12, update(missile, 20));
        assertEquals(220, missile.x);
        missile = spawn("/missile.ani", 30, 200, true, 0);
        // Spawned at 30 facing left, it meets the map's left border wall on its first update.
        assertEquals(1, update(missile, 20));
        assertTrue(missile.blockedAhead);
        int hp = Game.player.hp;
        missile = spawn("/missile.ani", 380, 240, false, 0);
        assertEquals(1, update(missile, 20));
        assertEquals(hp - 10, Game.player.hp);
        // State 1 flies 20 a tick through the player and walls, for 22 updates
        missile = spawn("/missile.ani", 380, 240, false, 1);
        update(missile, 1);
        assertTrue(missile.active);
        // One update was already taken above, so it is added to the count of the rest.
        assertEquals(22, 1 + update(missile, 40));
        missile = spawn("/missile.ani", 100, 100, false, 2);
        // State 2 moves by its own velocity: two updates of 3,-4 from 100,100 give 106,92.
        missile.velX = 3;
        missile.velY = -4;
        update(missile, 2);
        assertEquals(106, missile.x);
        assertEquals(92, missile.y);
        missile = spawn("/missile.ani", 100, 100, false, 3);
        update(missile, 2);
        assertEquals(140, missile.y);
    }

    @Test
    public void pickupsFlyOutThenHomeInAndPayOnceTheirTakenAnimationHasPlayed() throws Exception {
        Play.play();
        int[] states = {10, 11, 12};
        for(int i = 0; i < states.length; i++) {
            Missile pickup = spawn("/effect/pickup.ani", 500, 200, false, states[i]);
            // With a set velocity of -6,-6, one update puts it at 506,194, the opposite way. It
            // then heads toward the player at 400.
            pickup.velX = -6;
            pickup.velY = -6;
            update(pickup, 1);
            assertEquals(506, pickup.x);
            assertEquals(194, pickup.y);
            update(pickup, 100);
            assertFalse(pickup.active);
            // Each finished pickup rests on animation state - 7, which is 3, 4 and 5 for states 10
            // to 12.
            assertEquals(states[i] - 7, pickup.currentAnim);
        }
        EnemyInfo player = Game.player;
        assertEquals(player.power * 6 / 100, player.charge);
        assertEquals(player.boostPower * 6 / 100, player.boost);
        assertEquals(EnemyInfo.bonusValue / 6, player.xp);
    }

    @Test
    public void theBlastHitsReadyTargetsAndEndsAfterItsAnimationPlaysFiveTimes() throws Exception {
        Play.play();
        Missile blast = spawn("/effect/skill.ani", 0, 0, false, 100);
        Enemy enemy = Game.stage.targets[0];
        enemy.onScreen = true;
        // onScreen with ageTicks 4 makes the target one the blast may hit; the hit sets ageTicks
        // back to 0.
        enemy.ageTicks = 4;
        blast.x = enemy.x;
        blast.y = enemy.y;
        int hp = enemy.hp;
        // Each play of the blast's sequence is four draws; the update after each sees animEnded
        assertEquals(21, update(blast, 40));
        assertTrue(blast.finished);
        assertTrue(hp - enemy.hp >= Game.player.attackPower[2]);
        assertEquals(0, enemy.ageTicks);
    }

    @Test
    public void theWaveRunsOutTurnsRunsBackTurnsAndRunsOutAgain() throws Exception {
        Play.play();
        Missile wave = spawn("/effect/skill.ani", 500, 100, false, 101);
        assertEquals(100, wave.width);
        update(wave, 10);
        // Ten updates from 500 reach 620, 12 a tick, and by then the wave has turned to face left.
        assertEquals(620, wave.x);
        assertTrue(wave.facingLeft);
        update(wave, 21);
        // Twenty-one more updates at 12 bring it back 252 and turn it right again.
        assertEquals(620 - 252, wave.x);
        assertFalse(wave.facingLeft);
        // Its last run out also lasts 21 updates before it deactivates.
        assertEquals(21, update(wave, 40));
    }
}
