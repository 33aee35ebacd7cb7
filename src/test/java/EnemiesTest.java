/*
 * Plays one encounter end to end through Play's helpers. The first target, type 10, reaches state
 * 14 with the player 100 px off, closes in and lands a 10 hp hit. It then dies under repeated
 * FIRE, leaves targets and pays pickups into the player's xp.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class EnemiesTest {

    @Test
    public void anEnemySeesChasesAndHitsThePlayerThenDiesOfItsHitsAndPaysItsPickups() throws Exception {
        Play.play();
        EnemyInfo player = Game.player;
        GameEngine stage = GameEngine.getInstance();
        assertEquals(4, stage.targets.length);
        Enemy enemy = stage.targets[0];
        assertEquals(10, enemy.enemyType);
        player.x = enemy.x + 100;
        Play.frames(2);
        assertEquals(14, enemy.state);
        // Each bounded loop waits on the game's own timing and ends in an assertion instead of
        // hanging.
        for(int i = 0; i < 100 && player.hp == player.maxHp; i++) {
            Play.frame();
        }
        assertEquals(player.maxHp - 10, player.hp);
        assertTrue(ImageUtil.abs(player.x - enemy.x) <= 36);

        player.facingLeft = enemy.x < player.x;
        int hp = enemy.hp;
        for(int i = 0; i < 20 && enemy.hp == hp; i++) {
            Play.key(Play.FIRE);
        }
        assertEquals(2, enemy.state);
        // A hit deals its attack power plus up to a tenth more.
        assertTrue(hp - enemy.hp >= player.attackPower[1] && hp - enemy.hp <= player.attackPower[1] * 11 / 10);
        for(int i = 0; i < 200 && !enemy.dying; i++) {
            Play.key(Play.FIRE);
        }
        assertEquals(17, enemy.state);
        for(int i = 0; i < 60 && stage.targets[0] == enemy; i++) {
            Play.frame();
        }
        assertEquals(3, stage.targets.length);
        // Four or five pickups fly out and home in on the player
        for(int i = 0; i < 100 && player.xp < EnemyInfo.bonusValue / 6 * 4; i++) {
            Play.frame();
        }
        assertTrue(player.xp >= EnemyInfo.bonusValue / 6 * 4);
    }
}
