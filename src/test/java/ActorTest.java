/*
 * Checks Monster's animation stepping and box collision with the cartoon of enemy type 10. actor()
 * gives every actor that cartoon, y 100 and sequence 0 looping, so two actors differ only in x and
 * facing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class ActorTest {

    private static Monster actor(int x) {
        Monster actor = new Monster(false);
        actor.cartoon = CartoonData.loadCartoon("/enemyAllRes/10.ani");
        actor.x = x;
        actor.y = 100;
        actor.setAnim(0, true);
        return actor;
    }

    @Test
    public void eachFrameHoldsItsFlagsPlusOneDrawsAndTheWrapEndsTheSequenceOnce() {
        // Sequence 0 shows groups 0 and 1, each held 3
        Monster actor = actor(0);
        // Three advances stay on group 0 and the fourth reaches group 1, so a hold of 3 lasts four
        // ticks.
        actor.advanceAnim();
        actor.advanceAnim();
        actor.advanceAnim();
        assertEquals(0, actor.group);
        actor.advanceAnim();
        assertEquals(1, actor.group);
        actor.setAnim(0, false);
        assertEquals(1, actor.group);
        for(int i = 0; i < 3; i++) {
            actor.advanceAnim();
            assertFalse(actor.animEnded);
        }
        // The wrap to group 0 sets animEnded for that one advance only.
        actor.advanceAnim();
        assertEquals(0, actor.group);
        assertTrue(actor.animEnded);
        actor.advanceAnim();
        assertFalse(actor.animEnded);
        actor.setAnim(1, false);
        assertEquals(1, actor.currentAnim);
    }

    @Test
    public void theAttackBoxHitsABodyInFrontAndIsMirroredWithTheFacing() {
        // The second frame of the attack (sequence 2) has its box 11 to 35 px ahead
        Monster attacker = actor(100);
        attacker.setAnim(2, true);
        attacker.advanceAnim();
        attacker.advanceAnim();
        Monster target = actor(140);
        assertTrue(attacker.collides(0, 1, target));
        assertFalse(target.collides(0, 1, attacker));
        // Facing right the box starts at 100 + 11 = 111; facing left it is mirrored to 100 - 11 -
        // 24 = 65, a 24 px box that misses the target at 140 but hits it once it is moved to 60.
        assertEquals(111, attacker.getBounds(0, 0)[0]);
        attacker.facingLeft = true;
        assertEquals(100 - 11 - 24, attacker.getBounds(0, 0)[0]);
        assertFalse(attacker.collides(0, 1, target));
        target.x = 60;
        assertTrue(attacker.collides(0, 1, target));
    }
}
