/*
 * Checks the hero's hit, damage and exp rules and the map's collision against exact numbers by
 * fixing every random roll. fixRolls replaces TrigMath's static random with a Random whose nextInt
 * always returns the shared roll field, so each test sets roll before a call and the expected
 * result follows from it. hero() gives every rules test a freshly reset hero. The collision test
 * builds a small Level by hand and calls move, keepPlayerInBounds, then the resolve step, checking
 * where the hero ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules play rests on: PlayerUnit's hit, damage and exp rules for a new game's hero (damage
 * 20, hitRating 10, crit 5), and LevelRenderer's collision of the hero with the map.
 */
public class PlayRulesTest {
    /** The value every roll of TrigMath draws: randomInRange(min, max) gives min + roll % span. */
    private static int roll;

    /**
     * Runs once for the class, so the fixed Random stays in place for every test here and each
     * test must set roll before the call it checks.
     */
    @BeforeClass
    public static void fixRolls() throws Exception {
        // The field is static, hence set(null, ...); setAccessible lets the reflective write reach
        // it whatever its access.
        Field f = TrigMath.class.getDeclaredField("random");
        f.setAccessible(true);
        f.set(null, new Random() {
            public int nextInt() {
                return roll;
            }
        });
    }

    private static PlayerUnit hero() {
        PlayerUnit p = new PlayerUnit();
        // The expected numbers in the rules tests all assume the stats this reset gives.
        p.resetForNewGame();
        return p;
    }

    @Test
    public void hitLandsOnARollUnderTheHerosShareInPercent() {
        PlayerUnit p = hero();
        // 82 is the last roll that still hits at level 1 and 83 the first that misses, so the pair
        // pins the threshold exactly.
        roll = 82;
        assertTrue("10 of 10 + level 1's 2", p.rollHit(false, 1));
        roll = 83;
        assertFalse(p.rollHit(false, 1));
        roll = 7;
        assertFalse("10 of 10 + level 40's 122", p.rollHit(false, 40));
        roll = 27;
        assertTrue("magic: 10 of 10 + 25", p.rollHit(true, 1));
        roll = 28;
        assertFalse(p.rollHit(true, 1));
    }

    @Test
    public void damageIsTheRollLessTheTargetsValueScaledAtLeastOneAndDoubledOnACrit() {
        PlayerUnit p = hero();
        roll = 50;
        assertEquals("20 - level 1's 14", 6, p.rollDamage(false, 1, 100));
        assertEquals("ratio 50", 3, p.rollDamage(false, 1, 50));
        // 20 less 108 is negative, so the result is raised to the floor of 1.
        assertEquals("20 - level 40's 108", 1, p.rollDamage(false, 40, 100));
        assertEquals("magic: 20 - 120", 1, p.rollDamage(true, 1, 100));
        roll = 5;
        assertEquals("crit", 12, p.rollDamage(false, 1, 100));
    }

    @Test
    public void expFollowsTheLevelGapAndLevelUpRestartsIt() {
        PlayerUnit p = hero();
        // The gains accumulate on one hero: 10, then +16 to 26, +18 to 44, then +500 to 544.
        p.addExpGain(false, 1, 1);
        assertEquals("same level: all of 10", 10, p.getExp());
        p.addExpGain(false, 5, 1);
        assertEquals("4 above: 14 + 20%", 26, p.getExp());
        p.addExpGain(false, 6, 1);
        assertEquals("5 above: 15 + 20%", 44, p.getExp());
        p.addExpGain(true, 0, 1);
        assertEquals("boss", 544, p.getExp());
        // HP is dropped first so the HP check after levelUp shows that a level-up refills it.
        p.setHp(1);
        p.levelUp();
        assertEquals(2, p.getLevel());
        assertEquals(0, p.getExp());
        assertEquals(45, p.getNextExp());
        assertEquals(p.getMaxHp(), p.getHp());
        assertEquals(4, p.getStatPoints());
        assertEquals(1, p.getSkillPoints());
        p.setLevel(6);
        p.addExpGain(false, 1, 1);
        assertEquals("5 below: nothing", 0, p.getExp());
        p.setLevel(40);
        p.levelUp();
        assertEquals("levels stop at 40", 40, p.getLevel());
    }

    @Test
    public void theHeroStopsOutsideABlockerAndInsideTheMap() {
        Level level = new Level();
        level.width = 480;
        level.height = 480;
        level.blockers = new int[][] {{200, 280, 32, 16}};
        level.triggers = new int[0][];
        PlayerUnit p = new PlayerUnit();
        p.loadLayout("/spr0.l330");
        p.setSpeed((short) 15);
        LevelRenderer map = new LevelRenderer(null);
        map.setLevel(level);
        map.setPlayer(p);

        // At x 180 with speed 15 the hero's feet are carried into the blocker at x 200; the
        // resolve step must push them back to end at 199.
        p.setPosition(180, 295);
        p.moveRight(p.getSpeed());
        map.keepPlayerInBounds(0);
        map.resolveMoveRight((byte) 0, (byte) 1);
        assertEquals("feet stop a pixel left of the blocker", 199, p.getEdgeX(p.getPosX(), 1) + p.getSpanWidth(1));
        assertFalse(p.hitsRect(p.getPosX(), p.getPosY(), 200, 280, 32, 16, 1, 1));

        // Moving left 15 from x 5 would leave the map, so keepPlayerInBounds holds posX at 12.
        p.setPosition(5, 300);
        p.moveLeft(p.getSpeed());
        map.keepPlayerInBounds(0);
        map.resolveMoveLeft((byte) 0, (byte) 1);
        assertEquals("half the hero's width from the edge", 12, p.getPosX());
    }
}
