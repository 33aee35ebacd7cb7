/*
 * Walks through the game's screens with real keys. The splash leads to the locked prompt, state
 * 10, where the right soft key turns the music off and fire keeps it on; either starts a game
 * through 50 and the story 51 into play, 3. In play the right soft key opens 52 and closes it
 * again, and right then left soft reaches 53. A pause and restart of the midlet keeps 53, and left
 * soft there leads to 4, after which the midlet has no context.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(Emulated.class)
public class ScreensTest {

    @Test
    public void splashPromptPlayExitConfirmPauseAndQuit() throws Exception {
        Game game = Play.game();
        // The splash waits on real time, so frames are spaced by sleeps, up to 500 tries.
        for(int i = 0; i < 500 && game.state == 0; i++) {
            Play.frame();
            Thread.sleep(20);
        }
        assertEquals(10, game.state);
        assertTrue(game.stateLocked);
        // The prompt reads keys after 20 frames: the right soft key turns the music off
        Play.frames(20);
        Play.key(Play.RIGHT_SOFT);
        assertTrue(SoundPlayer.paused);
        assertEquals(50, game.state);
        // Back to the prompt to check that fire starts the game with the music on.
        game.setState((byte)10);
        Play.key(Play.FIRE);
        assertFalse(SoundPlayer.paused);
        assertEquals(50, game.state);
        Play.frame();
        while(game.state == 51) {
            Play.key(Play.FIRE);
        }
        assertEquals(3, game.state);

        Play.key(Play.RIGHT_SOFT);
        assertEquals(52, game.state);
        Play.key(Play.RIGHT_SOFT);
        assertEquals(3, game.state);
        Play.key(Play.RIGHT_SOFT);
        Play.key(Play.LEFT_SOFT);
        assertEquals(53, game.state);

        GameMidlet.midlet.pauseApp();
        GameMidlet.midlet.startApp();
        Thread.sleep(300);
        // startApp restarts the game's thread, so it is paused again before frames are driven by
        // hand.
        game.pause();
        Thread.sleep(200);
        assertEquals(53, game.state);

        Play.key(Play.LEFT_SOFT);
        assertEquals(4, game.state);
        Play.frame();
        assertNull(MIDletBridge.getMIDletContext(GameMidlet.midlet));
    }
}
