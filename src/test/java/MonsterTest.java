import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MonsterTest {

    /**
     * The boss AI times a dash as |dx << 8| / velX ticks, so tick() must cover dx exactly in that
     * many ticks, keeping the fraction of a pixel in both directions.
     */
    @Test
    public void bossDashCoversItsDistanceInTheTimedTicks() {
        // Positions are in 1/256 pixel: 10 px is 2560, and 2560 / 640 gives 4 ticks. velY -320
        // over 4 ticks is -1280, 5 px up, so 50 becomes 45.
        Projectile boss = new Projectile();
        boss.setPosition(100, 50);
        boss.velX = 5 * 128;
        boss.velY = -5 * 64;
        int ticks = Math.abs((110 << 8) - (100 << 8)) / boss.velX;
        for (int i = 0; i < ticks; ++i) {
            boss.tick();
        }
        assertEquals(4, ticks);
        assertEquals(110, boss.getPosX());
        assertEquals(45, boss.getPosY());
    }

    /**
     * Tier 1 (boss 32) is the only one with a second attack range; every tier takes hp and the
     * first range from the boss tables.
     */
    @Test
    public void bossTierSetsHpAndDamageRanges() {
        Projectile boss = new Projectile();
        boss.setKind(1);
        assertEquals(4000, boss.hp);
        assertEquals(30, boss.minDmg);
        assertEquals(400, boss.maxDmg);
        assertEquals(100, boss.minDmg2);
        assertEquals(150, boss.maxDmg2);
        boss.setKind(3);
        assertEquals(10000, boss.hp);
        assertEquals(0, boss.minDmg2);
        assertEquals(0, boss.maxDmg2);
    }
}
