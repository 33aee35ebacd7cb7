/*
 * Plays the started game through its keys. It runs right, turns with '4', and is stopped by the
 * left wall. It then jumps with '2' and up, a third jump being refused, and lands back at 264.
 * Finally it takes a hit that starts the hurt animation, attacks with '5' and casts with '1' onto
 * an enemy.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class PlayerTest {

    @Test
    public void theKeysMoveJumpTwiceAttackAndCastAsTheHintsSay() throws Exception {
        Play.play();
        EnemyInfo player = Game.player;
        int x = player.x;
        Play.hold(Play.RIGHT, 3);
        // Six a frame: three frames right add 18, and two of '4' take 12 and turn the player left.
        assertEquals(x + 18, player.x);
        assertFalse(player.facingLeft);
        assertEquals(player.runAnim, player.currentAnim);
        Play.hold('4', 2);
        assertEquals(x + 6, player.x);
        assertTrue(player.facingLeft);
        // The wall of the map's left border stops the player
        Play.hold(Play.LEFT, 10);
        // The left border stops the player at 36, however long left is held.
        assertEquals(36, player.x);
        assertTrue(player.blockedAhead);

        Play.key('2');
        Play.frames(3);
        int y = player.y;
        Play.key(Play.UP);
        Play.frames(3);
        // Two jumps in a row lift the player more than 40 within three frames.
        assertTrue(player.y < y - 40);
        // A third jump is refused: the rise keeps slowing down
        y = player.y;
        Play.key('2');
        assertTrue(y - player.y < 10);
        Play.frames(30);
        // Thirty frames bring the player back to the ground at 264.
        assertEquals(264, player.y);

        // A hit takes hp and plays the hurt animation, during which no other hit counts
        Enemy enemy = GameEngine.getInstance().targets[0];
        int hp = player.hp;
        player.hitBy(enemy);
        assertEquals(hp - 10, player.hp);
        assertEquals(player.hurtAnim, player.currentAnim);
        // During the hurt animation a missile hit takes no hp.
        player.onMissileHit(null);
        assertEquals(hp - 10, player.hp);
        Play.frames(20);

        Play.key('5');
        assertTrue(player.currentAnim == player.attackAnim || player.currentAnim == player.attackAnim + 1);
        Play.frames(10);
        player.x = enemy.x;
        Play.frames(2);
        hp = enemy.hp;
        Play.key('1');
        Play.frames(6);
        // The cast lands on the enemy the player stands on for at least attackPower[2].
        assertTrue(hp - enemy.hp >= player.attackPower[2]);
    }
}
