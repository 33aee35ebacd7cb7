/*
 * Tests moving from level to level in the running game. clear marks every target removed and runs
 * one frame, which ends the current step or level. readStory runs the first story frame, then
 * presses fire while the state is 51 and returns the count, requiring play state 3 at the end. The
 * tests check what carries into level 1, how its second step arrives, the story length of each
 * level, and the new game that follows level 8.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class NextLevelTest {

    /**
     * Every enemy in play leaves it, as a played-out death does, and a frame runs.
     */
    private static void clear() {
        Enemy[] targets = GameEngine.getInstance().targets;
        for(int i = 0; i < targets.length; i++) {
            // removed is what a played-out death sets; the frame that follows takes the enemies
            // out of play.
            targets[i].removed = true;
        }
        Play.frame();
    }

    /**
     * Runs the first frame of the story, then presses fire until play; returns the presses.
     */
    private static int readStory(Game game) {
        // The first frame draws the story before any key is read.
        Play.frame();
        int presses = 0;
        while(game.state == 51) {
            Play.key(Play.FIRE);
            presses++;
        }
        assertEquals(3, game.state);
        return presses;
    }

    @Test
    public void clearingLevel0OpensLevel1sStoryThenItsMapWithItsFirstStepAndTheSamePlayer() throws Exception {
        Game game = Play.play();
        EnemyInfo player = Game.player;
        player.hp = 50;
        player.xp = 7;
        player.x = 500;
        clear();
        assertEquals(51, game.state);
        // One press per dialogue line of level 1, plus one for the hint.
        assertEquals(GameText.dialogueLines[1].length + 1, readStory(game));
        assertSame(player, Game.player);
        assertEquals(50, player.hp);
        assertEquals(7, player.xp);
        // The same player object keeps its hp and xp but is placed at 60,264 on the new map. That
        // map is 40 columns wide and starts with targets of types 8 and 12.
        assertEquals(60, player.x);
        assertEquals(264, player.y);
        GameEngine stage = GameEngine.getInstance();
        assertEquals(40, stage.layers[0].cols);
        assertEquals(2, stage.targets.length);
        assertEquals(8, stage.targets[0].enemyType);
        assertEquals(12, stage.targets[1].enemyType);
    }

    @Test
    public void aSecondStepEntersOnlyOnceEveryEnemyOfTheFirstHasLeft() throws Exception {
        Game game = Play.play();
        clear();
        readStory(game);
        GameEngine stage = GameEngine.getInstance();
        Enemy[] first = stage.targets;
        first[0].removed = true;
        Play.frame();
        // Removing one enemy shrinks the array to the other; the second step, types 11 and 5,
        // enters only when both are gone, with no story between.
        assertEquals(1, stage.targets.length);
        assertSame(first[1], stage.targets[0]);
        first[1].removed = true;
        Play.frame();
        assertEquals(3, game.state);
        assertEquals(2, stage.targets.length);
        assertEquals(11, stage.targets[0].enemyType);
        assertEquals(5, stage.targets[1].enemyType);
    }

    @Test
    public void eachLevelShowsTheStoryThatTheTablesHoldAndAfterLevel8TheSoundPromptStartsANewGame() throws Exception {
        Game game = Play.play();
        EnemyInfo player = Game.player;
        // Levels 1 to 8: dialogue lines and a hint while the tables have rows; 6 to 8 play at once
        int[] presses = {6, 7, 3, 3, 4, 0, 0, 0};
        for(int level = 1; level <= 8; level++) {
            // A level may hold several steps, so clearing repeats until play gives way to the
            // story.
            while(game.state == 3) {
                clear();
            }
            assertEquals(presses[level - 1], readStory(game));
        }
        while(game.state == 3) {
            clear();
        }
        // After level 8 the game goes to the prompt, state 10. Its keys are read only after 20
        // frames, and fire then starts a new game through 50 and 51 with a new player and 4
        // targets.
        assertEquals(10, game.state);
        Play.frames(20);
        Play.key(Play.FIRE);
        assertEquals(50, game.state);
        Play.frame();
        assertEquals(51, game.state);
        assertNotSame(player, Game.player);
        assertEquals(4, GameEngine.getInstance().targets.length);
    }
}
