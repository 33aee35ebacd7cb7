/*
 * Exercises GameEngine and Game through Play's frame and key helpers; interactive objects are
 * picked by index in layers[2].sprites of the stage that play() loads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class EngineTest {

    @Test
    public void groundWallsAndTheMapsOutsideBlockAndTheCameraStaysOnTheMapAndShakes() throws Exception {
        Play.play();
        // isTileBlocked takes a row and then a column. Row 22, which starts at the player's y of
        // 264, blocks, while row 21 is open; row -1 and column 80 lie outside the map.
        assertTrue(GameEngine.isTileBlocked(22, 10, 0));
        assertFalse(GameEngine.isTileBlocked(21, 10, 0));
        assertTrue(GameEngine.isTileBlocked(15, 50, 0));
        assertTrue(GameEngine.isTileBlocked(-1, 10, 0));
        assertTrue(GameEngine.isTileBlocked(10, 80, 0));
        Play.frame();
        // The camera is clamped to the map: x is 0 at the left end, and y sits at the bottom, 27
        // rows of 12 px less the view height.
        assertEquals(0, GameEngine.cameraX);
        assertEquals(27 * 12 - GameEngine.viewHeight, GameEngine.cameraY);
        Game.player.x = 930;
        Game.player.y = 168;
        Play.frame();
        // At x 930 the player is near the right end, so x is pinned to 80 columns of 12 px less
        // the view width.
        assertEquals(80 * 12 - GameEngine.viewWidth, GameEngine.cameraX);
        int y = GameEngine.cameraY;
        GameEngine.triggerEffect(2, 3);
        Play.frame();
        assertEquals(y + 2, GameEngine.cameraY);
        Play.frame();
        assertEquals(y - 2, GameEngine.cameraY);
        Play.frames(2);
        assertEquals(y, GameEngine.cameraY);
    }

    @Test
    public void theSwitchTurnsTheCameraToItsDoorWhichOpensInViewAndThenTheCameraComesBack() throws Exception {
        Play.play();
        Monster door = GameEngine.getInstance().layers[2].sprites[4];
        Game.player.x = GameEngine.getInstance().layers[2].sprites[1].x;
        Play.frame();
        assertEquals(1, door.currentAnim);
        // Focus on the door centres it with Game.screenWidth, while following the player centres
        // with viewWidth.
        assertEquals(door.x - (Game.screenWidth >> 1), GameEngine.cameraX);
        Play.frame();
        assertEquals(door.triggerAction, door.currentAnim);
        // The camera holds 200 frames; a triggered switch does not react again
        Play.frames(199);
        assertEquals(Game.player.x - (GameEngine.viewWidth >> 1), GameEngine.cameraX);
        assertEquals(0, GameEngine.focusTime);
    }

    @Test
    public void theRopeHoldsAFallingPlayerUntilItsHoldTimeRunsOutOrTheJumpKey() throws Exception {
        Play.play();
        EnemyInfo player = Game.player;
        Monster rope = GameEngine.getInstance().layers[2].sprites[2];
        player.x = rope.x;
        // The player stays in state 0 through four frames of the jump and catches the rope, state
        // 18, within ten more, hanging 42 px below the rope's y.
        Play.key(Play.UP);
        for(int i = 0; i < 4; i++) {
            assertEquals(0, player.state);
            Play.frame();
        }
        for(int i = 0; i < 10 && player.state == 0; i++) {
            Play.frame();
        }
        assertEquals(18, player.state);
        assertEquals(rope.y + 42, player.y);
        // The hold runs 28 more frames; the player then drops and catches the rope again within
        // five frames.
        Play.frames(28);
        assertEquals(18, player.state);
        Play.frame();
        assertEquals(0, player.state);
        for(int i = 0; i < 5 && player.state == 0; i++) {
            Play.frame();
        }
        assertEquals(18, player.state);
        Play.key('2');
        assertEquals(0, player.state);
        assertTrue(player.velY < 0);
    }

    @Test
    public void theDrumAnswersFireAgainOnceItsActionHasPlayed() throws Exception {
        Play.play();
        Monster drum = GameEngine.getInstance().layers[2].sprites[3];
        Game.player.x = drum.x;
        Game.player.y = drum.y;
        // FIRE starts the drum's action as attackCount 1, which falls back to 0 once the action
        // has played.
        Play.key(Play.FIRE);
        assertEquals(1, drum.attackCount);
        for(int i = 0; i < 10 && drum.attackCount != 0; i++) {
            Play.frame();
        }
        assertEquals(0, drum.attackCount);
    }

    @Test
    public void aPressCountsForItsFrameAHoldUntilReleasedAndRefreshForgetsBoth() throws Exception {
        Game game = Play.play();
        game.keyPressed(Play.RIGHT);
        assertTrue(Game.isKeyPressed(Game.KEY_RIGHT));
        Play.frame();
        assertFalse(Game.isKeyPressed(Game.KEY_RIGHT));
        assertEquals(Game.KEY_RIGHT, Game.keys & Game.MOVE_RIGHT);
        game.keyReleased(Play.RIGHT);
        assertEquals(0, Game.keys);
        // refresh() drops a key that is still held, so neither keys nor isKeyPressed report it
        // afterwards.
        game.keyPressed('6');
        Game.refresh();
        assertEquals(0, Game.keys);
        assertFalse(Game.isKeyPressed(Game.MOVE_RIGHT));
        game.keyPressed(Play.LEFT_SOFT);
        assertTrue(Game.isKeyPressed(Game.KEY_LEFT_SOFT));
        assertFalse(Game.isFirePressed());
    }
}
