/*
 * Walks the player through grabbing, pushing and releasing the pillar with Play's key helpers,
 * checking that the camera centres on the player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class LevelTest {

    @Test
    public void thePlayerGrabsPushesAndLetsGoOfThePillarAndTheCameraFollows() throws Exception {
        Play.play();
        EnemyInfo player = Game.player;
        Monster pillar = GameEngine.getInstance().layers[2].sprites[0];
        assertEquals(0, pillar.kind);
        assertEquals(264, player.y);
        player.x = pillar.x - 50;
        Play.frame();
        assertEquals(player.x - (GameEngine.viewWidth >> 1), GameEngine.cameraX);

        Play.key(Play.UP);
        assertEquals(7, player.state);
        // The grab snaps the player to 45 px left of the pillar; four frames of RIGHT move both by
        // 20 px, 5 a frame.
        assertEquals(pillar.x - 45, player.x);
        int x = pillar.x;
        Play.hold(Play.RIGHT, 4);
        assertEquals(x + 20, pillar.x);
        assertEquals(pillar.x - 45, player.x);
        assertEquals(3, pillar.currentAnim);
        assertEquals(player.pushedAction, player.currentAnim);
        Play.frame();
        // After one frame without input the pillar returns to animation 0.
        assertEquals(0, pillar.currentAnim);
        Play.key(Play.UP);
        assertEquals(0, player.state);
        assertTrue(player.y == 264);
    }
}
