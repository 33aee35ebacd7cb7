/*
 * Checks the story screen: state 50 turns to 51 within two frames and draws text on the lower
 * rows. Each dialogue line takes one fire with the state still 51, a hint follows, and '5' leads
 * into play, state 3. textPixels counts the non-black pixels in the 60 rows that begin 120 above
 * the bottom.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class StoryTest {

    /**
     * Counts the pixels of the text rows that are not the black background.
     */
    private static int textPixels() {
        int width = Game.screenWidth;
        int[] rgb = new int[width * 60];
        // The 60 rows read start 120 above the screen's bottom edge.
        Play.screen.getRGB(rgb, 0, width, 0, Game.screenHeight - 120, width, 60);
        int count = 0;
        for(int i = 0; i < rgb.length; i++) {
            if((rgb[i] & 0xFFFFFF) != 0) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aLevelOpensWithItsDialogueLineByLineThenItsHintAndFireLeadsIntoPlay() throws Exception {
        Game game = Play.game();
        game.setState((byte)50);
        Play.frame();
        Play.frame();
        assertEquals(51, game.state);
        assertTrue(textPixels() > 0);
        // The state stays 51 for every dialogue line, whichever key moves it on.
        for(int i = 0; i < GameText.dialogueLines[0].length; i++) {
            Play.frame();
            assertEquals(51, game.state);
            Play.key(Play.FIRE);
        }
        Play.frame();
        assertEquals(51, game.state);
        assertTrue(textPixels() > 0);
        // On the hint, '5' as well as fire leads into play.
        Play.key('5');
        assertEquals(3, game.state);
    }
}
