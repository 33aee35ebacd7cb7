/*
 * Tests how Monster props react to the player on a started game. prop builds a prop of a given
 * kind at 300,264 on the ground with a loaded cartoon. touch presses one key inside a refreshed
 * frame and calls touchedBy. The tests read back the player's state, position and pin, the prop's
 * phase and animation, and the camera focus. They also check pushedBy and endPush for moving a
 * prop, and the per-index timers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class MonsterTest {

    private static Monster prop(int kind, String cartoon) {
        Monster prop = new Monster(true);
        prop.kind = (short)kind;
        prop.x = 300;
        prop.y = 264;
        prop.setCartoon(CartoonData.loadCartoon(cartoon));
        return prop;
    }

    /**
     * touchedBy with the key pressed in this frame.
     */
    private static boolean touch(Monster prop, int keyCode) {
        // The refresh before pressing makes the key count as new in this frame. The one after
        // clears it, so the next touch starts with no key down.
        Game.refresh();
        Game.instance.keyPressed(keyCode);
        boolean used = prop.touchedBy(Game.player);
        Game.refresh();
        return used;
    }

    @Test
    public void eachKindReactsToThePlayerAsItsRuleSays() throws Exception {
        Play.play();
        EnemyInfo player = Game.player;
        Monster pillar = prop(0, "/prop/0.ani");
        // Kind 0 ignores fire and leaves the player in state 0, and up does nothing while
        // playerSide is false.
        assertFalse(touch(pillar, Play.FIRE));
        assertEquals(0, player.state);
        pillar.playerSide = false;
        assertFalse(touch(pillar, Play.UP));
        pillar.playerSide = true;
        player.facingLeft = true;
        assertTrue(touch(pillar, Play.UP));
        assertEquals(7, player.state);
        // Facing left, up sets state 7 and places the player at 345, 45 to the right of the pillar
        // at 300.
        assertEquals(345, player.x);

        Monster rope = prop(1, "/prop/1.ani");
        assertFalse(touch(rope, 0));
        // Kind 1 needs no key: it pins the player in state 18 with holdTime 30, 42 below the
        // prop's 264.
        assertEquals(18, player.state);
        assertTrue(player.pinned);
        assertEquals(30, player.holdTime);
        assertEquals(264 + 42, player.y);
        // Touching kind 3 with the same cartoon puts the player back in state 0 and lifts the pin.
        assertFalse(touch(prop(3, "/prop/1.ani"), 0));
        assertEquals(0, player.state);
        assertFalse(player.pinned);

        // A pole: in phase 0 up holds it 35 px off; later the player hangs 55 below its grip box
        Monster pole = prop(2, "/prop/2.ani");
        player.facingLeft = false;
        assertTrue(touch(pole, '2'));
        // Facing right, '2' grips the pole with the player at 265, 35 left of it.
        assertEquals(265, player.x);
        pole.phase = 1;
        assertFalse(touch(pole, 0));
        assertEquals(11, player.state);
        assertEquals(273, player.x);
        // 264 - 110 is the top of the grip box, and the player hangs 55 below it at 209.
        assertEquals(264 - 110 + 55, player.y);
        // Frees the player from the pole so it does not affect the props that follow.
        player.release();

        Monster lever = prop(9, "/prop/1.ani");
        // Kind 9 refuses up in phase 0; in phase 1 up works and moves it on to phase 2.
        assertFalse(touch(lever, Play.UP));
        lever.phase = 1;
        assertTrue(touch(lever, Play.UP));
        assertEquals(2, lever.phase);

        Monster drum = prop(102, "/prop/102.ani");
        // Kind 102 takes '5' once, switching to animation 1, and refuses the same key after that.
        assertTrue(touch(drum, '5'));
        assertEquals(1, drum.currentAnim);
        assertFalse(touch(drum, '5'));
    }

    @Test
    public void aSwitchOpensItsDoorInViewOrTurnsTheCameraToIt() throws Exception {
        Play.play();
        // Layer 2 of the loaded map holds the props: index 1 is the switch, kind 100, and index 4
        // is its door, kind 101.
        Monster[] props = GameEngine.getInstance().layers[2].sprites;
        Monster toggle = props[1];
        Monster door = props[4];
        assertEquals(100, toggle.kind);
        assertEquals(101, door.kind);
        door.active = true;
        // With the door active, the touch plays both props' triggerAction and leaves the switch
        // untriggered.
        assertFalse(touch(toggle, 0));
        assertEquals(door.triggerAction, door.currentAnim);
        assertEquals(toggle.triggerAction, toggle.currentAnim);
        assertFalse(toggle.triggered);

        // With the door inactive on animation 1 and the player in state 7, the touch resets the
        // player to state 0 and marks the switch triggered. It also turns the camera to the door
        // for 200 ticks, offset by half the screen width.
        door.active = false;
        door.setAnim(1, true);
        Game.player.state = 7;
        touch(toggle, 0);
        assertEquals(0, Game.player.state);
        assertTrue(toggle.triggered);
        assertSame(door, Monster.current);
        assertEquals(1, door.currentAnim);
        assertEquals(200, GameEngine.focusTime);
        assertEquals(Game.screenWidth >> 1, GameEngine.focusOffset);
        // With lastTargetId set to 5, the next touch leaves Monster.current null.
        toggle.lastTargetId = 5;
        touch(toggle, 0);
        assertNull(Monster.current);
    }

    @Test
    public void pushedByMovesThePushedOneAndPlacesTheOtherBesideIt() throws Exception {
        Play.play();
        EnemyInfo player = Game.player;
        Monster pillar = prop(0, "/prop/0.ani");
        // Facing the pillar on its left: right pushes it, left pulls it
        player.facingLeft = false;
        // Pushing from its left moves the pillar 5 to 305 and places the player 45 left of it at
        // 260. The pillar plays 3 and the player plays pushedAction.
        pillar.pushedBy(player, false);
        assertEquals(305, pillar.x);
        assertEquals(260, player.x);
        assertEquals(3, pillar.currentAnim);
        assertEquals(player.pushedAction, player.currentAnim);
        player.x = 250;
        // Pulling from 250 steps the player back 5 to 245 and places the pillar 45 right of it at
        // 290, on animation 2.
        pillar.pushedBy(player, true);
        assertEquals(245, player.x);
        assertEquals(290, pillar.x);
        assertEquals(2, pillar.currentAnim);
        assertEquals(player.pushingAction, player.currentAnim);
        // Facing it from its right
        player.facingLeft = true;
        // From the pillar's right, true moves it 5 left to 285 with the player at 330. false steps
        // the player to 335 with the pillar at 290, and both get velX 5.
        pillar.pushedBy(player, true);
        assertEquals(285, pillar.x);
        assertEquals(330, player.x);
        pillar.pushedBy(player, false);
        assertEquals(335, player.x);
        assertEquals(290, pillar.x);
        assertEquals(5, player.velX);
        assertEquals(5, pillar.velX);
        // endPush returns the pillar to the animation it held before the push. From 0 it returns
        // to 0; from 1 it plays 4 during the push and then returns to 1.
        pillar.endPush();
        assertEquals(0, pillar.currentAnim);
        pillar.setAnim(1, true);
        pillar.pushedBy(player, true);
        assertEquals(4, pillar.currentAnim);
        pillar.endPush();
        assertEquals(1, pillar.currentAnim);
    }

    @Test
    public void timersCountApartAndRestartOncePastTheLimit() {
        Monster prop = new Monster(true);
        // Each index counts on its own. Index 0 is false for three calls, true on the fourth once
        // past 3, then starts again, while the calls on index 1 stay false.
        assertFalse(prop.timerElapsed(3, 0));
        assertFalse(prop.timerElapsed(3, 0));
        assertFalse(prop.timerElapsed(3, 1));
        assertFalse(prop.timerElapsed(3, 0));
        assertTrue(prop.timerElapsed(3, 0));
        assertFalse(prop.timerElapsed(3, 0));
        assertFalse(prop.timerElapsed(3, 1));
    }
}
