import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends Canvas implements Runnable {

    private static GameMIDlet midlet;
    private static boolean active = true;
    private boolean active2 = true;
    private static boolean soundOn = true;
    private boolean needsRedraw = false;
    private boolean paused = false;

    private static int scrollX2;
    private static int scrollY;

    public static int screenWidth;
    public static int screenHeight;
    private static int centerX;
    private static int centerY;
    private Image backBuffer;
    private Graphics bufferGraphics;
    private boolean loaded;

    private byte state;
    private static boolean firstFrame = true;
    private boolean dirty = false;

    private static final int[] barRange = new int[]{40, 240};
    private static final int[] thresholds = new int[]{0, 200};
    private static final int[] bounds = new int[]{-50, 200};
    private byte bonusChance;
    public static int goldCount;
    public static int frameCount;
    private static final short[] comboLevels = new short[]{1, 2, 3, 4, 5, 10, 6};
    private int frameTime;
    public static PlayerUnit player;
    private Monster[] baseSprites;
    /**
     * Every slot must be non-null, because the loop reads each entry's active flag without
     * checking.
     */
    private Monster[] activeEnemies;
    private LevelRenderer collider;
    private int tickCounter;

    // Runs the behaviour state machine of every active enemy that is currently in view.
    private void updateSprites2() {
        // This is bumped once per call, before the loop, so every enemy sees the same value within
        // a tick. Its parity drives the phase-3 jitter.
        tickCounter++;

        for (int i = 0; i < activeEnemies.length; i++) {
            // An enemy that is inactive or fails this test skips the whole state machine. Its
            // health countdown and counter therefore stay frozen until it is back in view.
            if (activeEnemies[i].active && collider.isVisible(activeEnemies[i].posX(), activeEnemies[i].posY(), activeEnemies[i].width() >> 1, activeEnemies[i].height())) {
                activeEnemies[i].moved = true;
                // Only kind 1 with stage 0 or 1 and sub 0 has behaviour. Any other combination is
                // still marked as moved but is otherwise left untouched this tick.
                switch (activeEnemies[i].kind) {
                    case 1: {
                        switch (activeEnemies[i].stage) {
                            case 0: {
                                switch (activeEnemies[i].sub) {
                                    case 0: {
                                        switch (activeEnemies[i].phase) {
                                            case 0: {
                                                int horizontalDistance = this.horizontalDistance(activeEnemies[i]);
                                                int verticalDistance = this.verticalDistance(activeEnemies[i]);
                                                // An expired countdown turns the unit. The enabled
                                                // flag below can trigger a second performUnitTurn in
                                                // the same tick.
                                                if (activeEnemies[i].health() <= 0) {
                                                    this.performUnitTurn(activeEnemies, i, (byte) 0, (byte) 1, (byte) 4, (byte) 5);
                                                }
                                                if (activeEnemies[i].isEnabled()) {
                                                    activeEnemies[i].setEnabled(false);
                                                    // Facing is set before performUnitTurn so that call
                                                    // sees the new value. A non-negative roll gives 0 or
                                                    // 1.
                                                    activeEnemies[i].facing = ((byte) (TrigMath.nextPositive() % 2));
                                                    this.performUnitTurn(activeEnemies, i, (byte) 0, (byte) 1, (byte) 4, (byte) 5);
                                                }
                                                // This is an inclusive box test: with rangeX 60 and
                                                // rangeY 40, horizontal distances from -60 to 60
                                                // together with vertical distances from -40 to 40
                                                // switch the enemy to phase 1. The new phase takes
                                                // effect on the next tick.
                                                if (horizontalDistance >= -activeEnemies[i].rangeX && verticalDistance >= -activeEnemies[i].rangeY && horizontalDistance <= activeEnemies[i].rangeX && verticalDistance <= activeEnemies[i].rangeY) {
                                                    activeEnemies[i].phase = 1;
                                                }
                                                break;
                                            }
                                            case 1: {
                                                int horizontalDistance2 = this.horizontalDistance(activeEnemies[i]);
                                                int verticalDistance2 = this.verticalDistance(activeEnemies[i]);
                                                // These are half sizes for the alignment tests and
                                                // summed half sizes for the contact tests. For a
                                                // 24x32 player and a 16x20 enemy: n is 12, n2 is 16,
                                                // n3 is 12 + 8 = 20 and n4 is 16 + 10 = 26.
                                                int n = player.width() >> 1;
                                                int n2 = player.height() >> 1;
                                                int n3 = (player.width() >> 1) + (activeEnemies[i].width() >> 1);
                                                int n4 = (player.height() >> 1) + (activeEnemies[i].height() >> 1);
                                                // The enabled flag acts as a reset request: phase 0
                                                // clears it and turns the unit on the next tick.
                                                // Breaking here also skips the action check below,
                                                // while the countdown, collision and update still
                                                // run.
                                                if (activeEnemies[i].isEnabled()) {
                                                    activeEnemies[i].phase = 0;
                                                    break;
                                                }
                                                // Health doubles as a cooldown here. It is
                                                // decremented once per tick after the phase switch,
                                                // and a new move is picked only when it has run out.
                                                if (activeEnemies[i].health() <= 0) {
                                                    // Power is a chance out of ten: the roll passes when
                                                    // nextPositive() % 10 is below it. Power 3 passes 3
                                                    // times in 10, power 0 never passes, and power 10 or
                                                    // more always passes.
                                                    final short power = activeEnemies[i].power;
                                                    // The four quadrants are split by the signs of the
                                                    // two distances, with zero counting as non-positive
                                                    // horizontally and non-negative vertically. Inside
                                                    // each quadrant the larger absolute distance picks
                                                    // the dominant axis, and a tie on the diagonal
                                                    // always goes to the vertical-dominant branch. A
                                                    // strike is chosen when the boxes are apart on the
                                                    // dominant axis; prepare and a power roll are chosen
                                                    // when they touch.
                                                    if (horizontalDistance2 <= 0) {
                                                        if (verticalDistance2 >= 0) {
                                                            // Facings 7 and 1 go with a non-positive horizontal
                                                            // distance and 9 and 3 with a positive one. Facings
                                                            // 7 and 9 go with a non-negative vertical distance.
                                                            activeEnemies[i].facing = 7;
                                                            if (verticalDistance2 >= -horizontalDistance2) {
                                                                // With those sizes, distances of -10 and 40 are
                                                                // vertical-dominant, 10 is within n (12), and 40 >=
                                                                // n4 (26) selects strikeNear. With a vertical
                                                                // distance of 20 instead, 20 < 26 selects prepare
                                                                // and the power roll.
                                                                if (-horizontalDistance2 <= n) {
                                                                    if (verticalDistance2 >= n4) {
                                                                        // Each strike is paired with a fixed first
                                                                        // startAction argument: strikeNear with 8, strikeMid
                                                                        // with 4, strikeSide with 6 and strikeFar with 2.
                                                                        // The second argument is 1 after a strike when the
                                                                        // vertical distance is non-negative and 5 when it is
                                                                        // negative.
                                                                        activeEnemies[i].strikeNear(activeEnemies[i].attackPower());
                                                                        activeEnemies[i].startAction((short) 8, (byte) 1);
                                                                    } else {
                                                                        activeEnemies[i].prepare();
                                                                        if (TrigMath.nextPositive() % 10 < power) {
                                                                            activeEnemies[i].startAction((short) 8, (byte) 2);
                                                                        } else {
                                                                            activeEnemies[i].startAction((short) 8, (byte) 0);
                                                                        }
                                                                        // Charge is reset before health is reloaded from
                                                                        // charge(), and that reload sets the wait before the
                                                                        // next decision.
                                                                        activeEnemies[i].setCharge(0);
                                                                        activeEnemies[i].setHealth(activeEnemies[i].charge());
                                                                    }
                                                                } else {
                                                                    activeEnemies[i].strikeMid(activeEnemies[i].attackPower());
                                                                    activeEnemies[i].startAction((short) 4, (byte) 1);
                                                                }
                                                            } else if (verticalDistance2 <= n2) {
                                                                if (-horizontalDistance2 >= n3) {
                                                                    activeEnemies[i].strikeMid(activeEnemies[i].attackPower());
                                                                    activeEnemies[i].startAction((short) 4, (byte) 1);
                                                                } else {
                                                                    activeEnemies[i].prepare();
                                                                    if (TrigMath.nextPositive() % 10 < power) {
                                                                        activeEnemies[i].startAction((short) 4, (byte) 2);
                                                                    } else {
                                                                        activeEnemies[i].startAction((short) 4, (byte) 0);
                                                                    }
                                                                    activeEnemies[i].setCharge(0);
                                                                    activeEnemies[i].setHealth(activeEnemies[i].charge());
                                                                }
                                                            } else {
                                                                activeEnemies[i].strikeNear(activeEnemies[i].attackPower());
                                                                activeEnemies[i].startAction((short) 8, (byte) 1);
                                                            }
                                                        } else {
                                                            // With a negative vertical distance, the prepare
                                                            // variants are 6 on a passed roll and 4 otherwise,
                                                            // mirroring 2 and 0 for a non-negative distance.
                                                            activeEnemies[i].facing = 1;
                                                            // The comparison is strict, so a diagonal tie falls
                                                            // to the vertical-dominant else branch, as in the
                                                            // other quadrants.
                                                            if (-verticalDistance2 < -horizontalDistance2) {
                                                                if (-verticalDistance2 <= n2) {
                                                                    if (-horizontalDistance2 >= n3) {
                                                                        activeEnemies[i].strikeMid(activeEnemies[i].attackPower());
                                                                        activeEnemies[i].startAction((short) 4, (byte) 5);
                                                                    } else {
                                                                        activeEnemies[i].prepare();
                                                                        if (TrigMath.nextPositive() % 10 < power) {
                                                                            activeEnemies[i].startAction((short) 4, (byte) 6);
                                                                        } else {
                                                                            activeEnemies[i].startAction((short) 4, (byte) 4);
                                                                        }
                                                                        activeEnemies[i].setCharge(0);
                                                                        activeEnemies[i].setHealth(activeEnemies[i].charge());
                                                                    }
                                                                } else {
                                                                    activeEnemies[i].strikeFar(activeEnemies[i].attackPower());
                                                                    activeEnemies[i].startAction((short) 2, (byte) 5);
                                                                }
                                                            } else if (-horizontalDistance2 > n2) {
                                                                activeEnemies[i].strikeMid(activeEnemies[i].attackPower());
                                                                activeEnemies[i].startAction((short) 4, (byte) 5);
                                                            } else if (-verticalDistance2 < n4) {
                                                                activeEnemies[i].prepare();
                                                                if (TrigMath.nextPositive() % 10 < power) {
                                                                    activeEnemies[i].startAction((short) 2, (byte) 6);
                                                                } else {
                                                                    activeEnemies[i].startAction((short) 2, (byte) 4);
                                                                }
                                                                activeEnemies[i].setCharge(0);
                                                                activeEnemies[i].setHealth(activeEnemies[i].charge());
                                                            } else {
                                                                activeEnemies[i].strikeFar(activeEnemies[i].attackPower());
                                                                activeEnemies[i].startAction((short) 2, (byte) 5);
                                                            }
                                                        }
                                                    } else if (verticalDistance2 >= 0) {
                                                        activeEnemies[i].facing = 9;
                                                        if (verticalDistance2 >= horizontalDistance2) {
                                                            if (horizontalDistance2 <= n) {
                                                                if (verticalDistance2 >= n4) {
                                                                    activeEnemies[i].strikeNear(activeEnemies[i].attackPower());
                                                                    activeEnemies[i].startAction((short) 8, (byte) 1);
                                                                } else {
                                                                    activeEnemies[i].prepare();
                                                                    if (TrigMath.nextPositive() % 10 < power) {
                                                                        activeEnemies[i].startAction((short) 8, (byte) 2);
                                                                    } else {
                                                                        activeEnemies[i].startAction((short) 8, (byte) 0);
                                                                    }
                                                                    activeEnemies[i].setCharge(0);
                                                                    activeEnemies[i].setHealth(activeEnemies[i].charge());
                                                                }
                                                            } else {
                                                                activeEnemies[i].strikeSide(activeEnemies[i].attackPower());
                                                                activeEnemies[i].startAction((short) 6, (byte) 1);
                                                            }
                                                        } else if (verticalDistance2 <= n2) {
                                                            if (horizontalDistance2 >= n3) {
                                                                activeEnemies[i].strikeSide(activeEnemies[i].attackPower());
                                                                activeEnemies[i].startAction((short) 6, (byte) 1);
                                                            } else {
                                                                activeEnemies[i].prepare();
                                                                if (TrigMath.nextPositive() % 10 < power) {
                                                                    activeEnemies[i].startAction((short) 6, (byte) 2);
                                                                } else {
                                                                    activeEnemies[i].startAction((short) 6, (byte) 0);
                                                                }
                                                                activeEnemies[i].setCharge(0);
                                                                activeEnemies[i].setHealth(activeEnemies[i].charge());
                                                            }
                                                        } else {
                                                            activeEnemies[i].strikeNear(activeEnemies[i].attackPower());
                                                            activeEnemies[i].startAction((short) 8, (byte) 1);
                                                        }
                                                    } else {
                                                        activeEnemies[i].facing = 3;
                                                        if (-verticalDistance2 >= horizontalDistance2) {
                                                            if (horizontalDistance2 > n) {
                                                                activeEnemies[i].strikeSide(activeEnemies[i].attackPower());
                                                                activeEnemies[i].startAction((short) 6, (byte) 5);
                                                            } else if (-verticalDistance2 < n4) {
                                                                activeEnemies[i].prepare();
                                                                if (TrigMath.nextPositive() % 10 < power) {
                                                                    activeEnemies[i].startAction((short) 2, (byte) 6);
                                                                } else {
                                                                    activeEnemies[i].startAction((short) 2, (byte) 4);
                                                                }
                                                                activeEnemies[i].setCharge(0);
                                                                activeEnemies[i].setHealth(activeEnemies[i].charge());
                                                            } else {
                                                                activeEnemies[i].strikeFar(activeEnemies[i].attackPower());
                                                                activeEnemies[i].startAction((short) 2, (byte) 5);
                                                            }
                                                        } else if (-verticalDistance2 <= n2) {
                                                            if (horizontalDistance2 >= n3) {
                                                                activeEnemies[i].strikeSide(activeEnemies[i].attackPower());
                                                                activeEnemies[i].startAction((short) 6, (byte) 5);
                                                            } else {
                                                                activeEnemies[i].prepare();
                                                                if (TrigMath.nextPositive() % 10 < power) {
                                                                    activeEnemies[i].startAction((short) 6, (byte) 6);
                                                                } else {
                                                                    activeEnemies[i].startAction((short) 6, (byte) 4);
                                                                }
                                                                activeEnemies[i].setCharge(0);
                                                                activeEnemies[i].setHealth(activeEnemies[i].charge());
                                                            }
                                                        } else {
                                                            activeEnemies[i].strikeFar(activeEnemies[i].attackPower());
                                                            activeEnemies[i].startAction((short) 2, (byte) 5);
                                                        }
                                                    }
                                                }
                                                // This is checked on every phase-1 tick that reaches
                                                // it, not only when a move was just chosen, so
                                                // attackWithPlayerUnit repeats for as long as action
                                                // stays 2 or 6. Those two values match the variants
                                                // picked when the power roll passes.
                                                switch (activeEnemies[i].action) {
                                                    case 2: {
                                                        this.attackWithPlayerUnit(i, (byte) 0);
                                                        break;
                                                    }
                                                    case 6: {
                                                        this.attackWithPlayerUnit(i, (byte) 1);
                                                        break;
                                                    }
                                                }
                                                break;
                                            }
                                            case 3: {
                                                // The enemy moves one pixel diagonally one way or
                                                // the other by tickCounter parity, so two
                                                // consecutive ticks cancel out. Every enemy in this
                                                // phase jitters in step, because they all share the
                                                // same counter.
                                                if (this.tickCounter % 2 == 0) {
                                                    activeEnemies[i].moveTo(activeEnemies[i].posX() - 1, activeEnemies[i].posY() - 1);
                                                } else {
                                                    activeEnemies[i].moveTo(activeEnemies[i].posX() + 1, activeEnemies[i].posY() + 1);
                                                }
                                                // The test is strictly below zero, unlike the <= 0
                                                // tests in phases 0 and 1. Health 4 is decremented
                                                // to 3 at the end of this same tick, so phase 1
                                                // makes its next decision on the fourth tick after
                                                // this one.
                                                if (activeEnemies[i].health() < 0) {
                                                    activeEnemies[i].phase = 1;
                                                    activeEnemies[i].setHealth(4);
                                                    break;
                                                }
                                                break;
                                            }
                                            case 4: {
                                                // Visible enemies in phases 4 and 5 are reported as
                                                // not moved. Phase 5 sets moved again when it ends.
                                                activeEnemies[i].moved = false;
                                                final Monster monster = activeEnemies[i];
                                                --monster.counter;
                                                // The counter falls by one per tick, so this snap
                                                // back to x, y fires only if phase 4 began with
                                                // counter above 90.
                                                if (activeEnemies[i].counter == 90) {
                                                    activeEnemies[i].moveTo(activeEnemies[i].x, activeEnemies[i].y);
                                                }
                                                // The bullet spawns at x, y after the position has
                                                // been snapped there. A counter of 4 makes phase 5
                                                // last four ticks: it reads 3, 2 and 1, then 0 ends
                                                // the phase.
                                                if (activeEnemies[i].counter <= 0) {
                                                    activeEnemies[i].counter = 4;
                                                    activeEnemies[i].phase = 5;
                                                    activeEnemies[i].moveTo(activeEnemies[i].x, activeEnemies[i].y);
                                                    this.spawnBullet((byte) 0, (byte) 0, activeEnemies[i].x, activeEnemies[i].y, 0, 0, 0, 0, (byte) 0, 0, 0);
                                                    break;
                                                }
                                                break;
                                            }
                                            case 5: {
                                                activeEnemies[i].moved = false;
                                                final Monster monster2 = activeEnemies[i];
                                                --monster2.counter;
                                                if (activeEnemies[i].counter <= 0) {
                                                    activeEnemies[i].moved = true;
                                                    // This restores the animation timing from the
                                                    // template in baseSprites, so baseSprites must have
                                                    // an entry for every spriteType in use.
                                                    activeEnemies[i].duration = baseSprites[activeEnemies[i].spriteType].duration;
                                                    activeEnemies[i].animIndex = 0;
                                                    activeEnemies[i].phase = 0;
                                                    break;
                                                }
                                                break;
                                            }
                                        }
                                        // This runs after the phase switch in every phase, so a
                                        // health value just set from charge() or to 4 is already
                                        // one lower when the next tick starts. This is the only
                                        // place health counts down for these enemies.
                                        activeEnemies[i].setHealth(activeEnemies[i].health() - 1);
                                        // && binds tighter than ||, so collision is resolved
                                        // whenever lifeTimer is not 1. When lifeTimer is 1, it is
                                        // resolved only if action is 1 or 5 and zone is from 3 to
                                        // 6 inclusive.
                                        if (activeEnemies[i].lifeTimer != 1 || (activeEnemies[i].action == 1 || activeEnemies[i].action == 5) && activeEnemies[i].zone >= 3 && activeEnemies[i].zone <= 6) {
                                            collider.resolveCollision(activeEnemies[i], 0, 1);
                                        }
                                        // update() runs last, after the countdown and collision,
                                        // in every phase of this kind.
                                        activeEnemies[i].update();
                                        break;
                                    }
                                }
                                break;
                            }
                            case 1: {
                                switch (activeEnemies[i].sub) {
                                    case 0: {
                                        switch (activeEnemies[i].phase) {
                                            case 0: {
                                                int horizontalDistance3 = this.horizontalDistance(activeEnemies[i]);
                                                int verticalDistance3 = this.verticalDistance(activeEnemies[i]);
                                                // Stage 1 idles differently: an expired countdown or
                                                // the enabled flag picks one of five random moves
                                                // instead of turning.
                                                if (activeEnemies[i].health() <= 0 || activeEnemies[i].isEnabled()) {
                                                    activeEnemies[i].setEnabled(false);
                                                    // Two separate rolls are made, one to pick the move
                                                    // (0 to 4) and one for the wait. The wait is 10 to
                                                    // 109 ticks; for example, a roll of 57 gives 67.
                                                    final int nextPositive = TrigMath.nextPositive() % 5;
                                                    activeEnemies[i].setHealth(TrigMath.nextPositive() % 100 + 10);
                                                    switch (nextPositive) {
                                                        case 0: {
                                                            // Only poses 2, 4, 6 and 8 play an animation here.
                                                            // Any other pose gets only prepare.
                                                            switch (activeEnemies[i].pose) {
                                                                case 2: {
                                                                    activeEnemies[i].playAction((short) 2, 3);
                                                                    break;
                                                                }
                                                                case 4: {
                                                                    activeEnemies[i].playAction((short) 4, 6);
                                                                    break;
                                                                }
                                                                case 6: {
                                                                    activeEnemies[i].playAction((short) 6, 6);
                                                                    break;
                                                                }
                                                                case 8: {
                                                                    activeEnemies[i].playAction((short) 8, 0);
                                                                    break;
                                                                }
                                                            }
                                                            activeEnemies[i].prepare();
                                                            break;
                                                        }
                                                        case 1: {
                                                            activeEnemies[i].strikeNear(activeEnemies[i].attackPower());
                                                            activeEnemies[i].playAction((short) 8, 1);
                                                            break;
                                                        }
                                                        case 2: {
                                                            activeEnemies[i].strikeFar(activeEnemies[i].attackPower());
                                                            activeEnemies[i].playAction((short) 2, 4);
                                                            break;
                                                        }
                                                        case 3: {
                                                            activeEnemies[i].strikeSide(activeEnemies[i].attackPower());
                                                            activeEnemies[i].playAction((short) 6, 7);
                                                            break;
                                                        }
                                                        case 4: {
                                                            activeEnemies[i].strikeMid(activeEnemies[i].attackPower());
                                                            activeEnemies[i].playAction((short) 4, 7);
                                                            break;
                                                        }
                                                    }
                                                    // Charge is reset for every move, but unlike phase
                                                    // 1, health keeps the random wait set above.
                                                    activeEnemies[i].setCharge(0);
                                                }
                                                if (horizontalDistance3 >= -activeEnemies[i].rangeX && verticalDistance3 >= -activeEnemies[i].rangeY && horizontalDistance3 <= activeEnemies[i].rangeX && verticalDistance3 <= activeEnemies[i].rangeY) {
                                                    activeEnemies[i].phase = 1;
                                                }
                                                break;
                                            }
                                            case 1: {
                                                int horizontalDistance4 = this.horizontalDistance(activeEnemies[i]);
                                                int verticalDistance4 = this.verticalDistance(activeEnemies[i]);
                                                // This uses the same contact geometry and quadrant
                                                // rules as stage 0 phase 1, but facing is never
                                                // changed and playAction uses its own variants.
                                                // Strikes get 1 after strikeNear, 7 after strikeMid
                                                // or strikeSide, and 4 after strikeFar. After
                                                // prepare, a passed or failed roll gives 2 or 0 with
                                                // first argument 8, 8 or 6 with 4 or 6, and 5 or 3
                                                // with 2.
                                                int n5 = player.width() >> 1;
                                                int n6 = player.height() >> 1;
                                                int n7 = (player.width() >> 1) + (activeEnemies[i].width() >> 1);
                                                int n8 = (player.height() >> 1) + (activeEnemies[i].height() >> 1);
                                                // As in stage 0, the enabled flag sends the enemy
                                                // back to phase 0, where the flag is cleared and a
                                                // random move is chosen.
                                                if (activeEnemies[i].isEnabled()) {
                                                    activeEnemies[i].phase = 0;
                                                    break;
                                                }
                                                if (activeEnemies[i].health() <= 0) {
                                                    final short power2 = activeEnemies[i].power;
                                                    if (horizontalDistance4 <= 0) {
                                                        if (verticalDistance4 >= 0) {
                                                            if (verticalDistance4 >= -horizontalDistance4) {
                                                                if (-horizontalDistance4 <= n5) {
                                                                    if (verticalDistance4 >= n8) {
                                                                        activeEnemies[i].strikeNear(activeEnemies[i].attackPower());
                                                                        activeEnemies[i].playAction((short) 8, 1);
                                                                    } else {
                                                                        activeEnemies[i].prepare();
                                                                        if (TrigMath.nextPositive() % 10 < power2) {
                                                                            activeEnemies[i].playAction((short) 8, 2);
                                                                        } else {
                                                                            activeEnemies[i].playAction((short) 8, 0);
                                                                        }
                                                                        activeEnemies[i].setCharge(0);
                                                                        activeEnemies[i].setHealth(activeEnemies[i].charge());
                                                                    }
                                                                } else {
                                                                    activeEnemies[i].strikeMid(activeEnemies[i].attackPower());
                                                                    activeEnemies[i].playAction((short) 4, 7);
                                                                }
                                                            } else if (verticalDistance4 <= n6) {
                                                                if (-horizontalDistance4 >= n7) {
                                                                    activeEnemies[i].strikeMid(activeEnemies[i].attackPower());
                                                                    activeEnemies[i].playAction((short) 4, 7);
                                                                } else {
                                                                    activeEnemies[i].prepare();
                                                                    if (TrigMath.nextPositive() % 10 < power2) {
                                                                        activeEnemies[i].playAction((short) 4, 8);
                                                                    } else {
                                                                        activeEnemies[i].playAction((short) 4, 6);
                                                                    }
                                                                    activeEnemies[i].setCharge(0);
                                                                    activeEnemies[i].setHealth(activeEnemies[i].charge());
                                                                }
                                                            } else {
                                                                activeEnemies[i].strikeNear(activeEnemies[i].attackPower());
                                                                activeEnemies[i].playAction((short) 8, 1);
                                                            }
                                                        } else if (-verticalDistance4 < -horizontalDistance4) {
                                                            if (-verticalDistance4 <= n6) {
                                                                if (-horizontalDistance4 >= n7) {
                                                                    activeEnemies[i].strikeMid(activeEnemies[i].attackPower());
                                                                    activeEnemies[i].playAction((short) 4, 7);
                                                                } else {
                                                                    activeEnemies[i].prepare();
                                                                    if (TrigMath.nextPositive() % 10 < power2) {
                                                                        activeEnemies[i].playAction((short) 4, 8);
                                                                    } else {
                                                                        activeEnemies[i].playAction((short) 4, 6);
                                                                    }
                                                                    activeEnemies[i].setCharge(0);
                                                                    activeEnemies[i].setHealth(activeEnemies[i].charge());
                                                                }
                                                            } else {
                                                                activeEnemies[i].strikeFar(activeEnemies[i].attackPower());
                                                                activeEnemies[i].playAction((short) 2, 4);
                                                            }
                                                        } else if (-horizontalDistance4 > n6) {
                                                            activeEnemies[i].strikeMid(activeEnemies[i].attackPower());
                                                            activeEnemies[i].playAction((short) 4, 7);
                                                        } else if (-verticalDistance4 < n8) {
                                                            activeEnemies[i].prepare();
                                                            if (TrigMath.nextPositive() % 10 < power2) {
                                                                activeEnemies[i].playAction((short) 2, 5);
                                                            } else {
                                                                activeEnemies[i].playAction((short) 2, 3);
                                                            }
                                                            activeEnemies[i].setCharge(0);
                                                            activeEnemies[i].setHealth(activeEnemies[i].charge());
                                                        } else {
                                                            activeEnemies[i].strikeFar(activeEnemies[i].attackPower());
                                                            activeEnemies[i].playAction((short) 2, 4);
                                                        }
                                                    } else if (verticalDistance4 >= 0) {
                                                        if (verticalDistance4 >= horizontalDistance4) {
                                                            if (horizontalDistance4 <= n5) {
                                                                if (verticalDistance4 >= n8) {
                                                                    activeEnemies[i].strikeNear(activeEnemies[i].attackPower());
                                                                    activeEnemies[i].playAction((short) 8, 1);
                                                                } else {
                                                                    activeEnemies[i].prepare();
                                                                    if (TrigMath.nextPositive() % 10 < power2) {
                                                                        activeEnemies[i].playAction((short) 8, 2);
                                                                    } else {
                                                                        activeEnemies[i].playAction((short) 8, 0);
                                                                    }
                                                                    activeEnemies[i].setCharge(0);
                                                                    activeEnemies[i].setHealth(activeEnemies[i].charge());
                                                                }
                                                            } else {
                                                                activeEnemies[i].strikeSide(activeEnemies[i].attackPower());
                                                                activeEnemies[i].playAction((short) 6, 7);
                                                            }
                                                        } else if (verticalDistance4 <= n6) {
                                                            if (horizontalDistance4 >= n7) {
                                                                activeEnemies[i].strikeSide(activeEnemies[i].attackPower());
                                                                activeEnemies[i].playAction((short) 6, 7);
                                                            } else {
                                                                activeEnemies[i].prepare();
                                                                if (TrigMath.nextPositive() % 10 < power2) {
                                                                    activeEnemies[i].playAction((short) 6, 8);
                                                                } else {
                                                                    activeEnemies[i].playAction((short) 6, 6);
                                                                }
                                                                activeEnemies[i].setCharge(0);
                                                                activeEnemies[i].setHealth(activeEnemies[i].charge());
                                                            }
                                                        } else {
                                                            activeEnemies[i].strikeNear(activeEnemies[i].attackPower());
                                                            activeEnemies[i].playAction((short) 8, 1);
                                                        }
                                                    } else if (-verticalDistance4 >= horizontalDistance4) {
                                                        if (horizontalDistance4 > n5) {
                                                            activeEnemies[i].strikeSide(activeEnemies[i].attackPower());
                                                            activeEnemies[i].playAction((short) 6, 7);
                                                        } else if (-verticalDistance4 < n8) {
                                                            activeEnemies[i].prepare();
                                                            if (TrigMath.nextPositive() % 10 < power2) {
                                                                activeEnemies[i].playAction((short) 2, 5);
                                                            } else {
                                                                activeEnemies[i].playAction((short) 2, 3);
                                                            }
                                                            activeEnemies[i].setCharge(0);
                                                            activeEnemies[i].setHealth(activeEnemies[i].charge());
                                                        } else {
                                                            activeEnemies[i].strikeFar(activeEnemies[i].attackPower());
                                                            activeEnemies[i].playAction((short) 2, 4);
                                                        }
                                                    } else if (-verticalDistance4 <= n6) {
                                                        if (horizontalDistance4 >= n7) {
                                                            activeEnemies[i].strikeSide(activeEnemies[i].attackPower());
                                                            activeEnemies[i].playAction((short) 6, 7);
                                                        } else {
                                                            activeEnemies[i].prepare();
                                                            if (TrigMath.nextPositive() % 10 < power2) {
                                                                activeEnemies[i].playAction((short) 6, 8);
                                                            } else {
                                                                activeEnemies[i].playAction((short) 6, 6);
                                                            }
                                                            activeEnemies[i].setCharge(0);
                                                            activeEnemies[i].setHealth(activeEnemies[i].charge());
                                                        }
                                                    } else {
                                                        activeEnemies[i].strikeFar(activeEnemies[i].attackPower());
                                                        activeEnemies[i].playAction((short) 2, 4);
                                                    }
                                                }
                                                // This runs on every phase-1 tick that gets here.
                                                // The values 2, 5 and 8 match the variants chosen
                                                // when the power roll passes, and they map to attack
                                                // variants 0, 1 and 2.
                                                switch (activeEnemies[i].action) {
                                                    case 2: {
                                                        this.attackWithPlayerUnit(i, (byte) 0);
                                                        break;
                                                    }
                                                    case 5: {
                                                        this.attackWithPlayerUnit(i, (byte) 1);
                                                        break;
                                                    }
                                                    case 8: {
                                                        this.attackWithPlayerUnit(i, (byte) 2);
                                                        break;
                                                    }
                                                }
                                                break;
                                            }
                                            case 3: {
                                                if (this.tickCounter % 2 == 0) {
                                                    activeEnemies[i].moveTo(activeEnemies[i].posX() - 1, activeEnemies[i].posY() - 1);
                                                } else {
                                                    activeEnemies[i].moveTo(activeEnemies[i].posX() + 1, activeEnemies[i].posY() + 1);
                                                }
                                                if (activeEnemies[i].health() < 0) {
                                                    activeEnemies[i].phase = 1;
                                                    activeEnemies[i].setHealth(4);
                                                    break;
                                                }
                                                break;
                                            }
                                            case 4: {
                                                activeEnemies[i].moved = false;
                                                final Monster monster3 = activeEnemies[i];
                                                --monster3.counter;
                                                // Unlike stage 0, there is no snap at counter 90;
                                                // the position is snapped only when the countdown
                                                // ends.
                                                if (activeEnemies[i].counter <= 0) {
                                                    activeEnemies[i].counter = 4;
                                                    activeEnemies[i].phase = 5;
                                                    activeEnemies[i].moveTo(activeEnemies[i].x, activeEnemies[i].y);
                                                    this.spawnBullet((byte) 0, (byte) 0, activeEnemies[i].x, activeEnemies[i].y, 0, 0, 0, 0, (byte) 0, 0, 0);
                                                    break;
                                                }
                                                break;
                                            }
                                            case 5: {
                                                activeEnemies[i].moved = false;
                                                final Monster monster4 = activeEnemies[i];
                                                --monster4.counter;
                                                if (activeEnemies[i].counter <= 0) {
                                                    activeEnemies[i].moved = true;
                                                    activeEnemies[i].duration = baseSprites[activeEnemies[i].spriteType].duration;
                                                    activeEnemies[i].animIndex = 0;
                                                    activeEnemies[i].phase = 0;
                                                    break;
                                                }
                                                break;
                                            }
                                        }
                                        activeEnemies[i].setHealth(activeEnemies[i].health() - 1);
                                        // Stage 1 always resolves collision, with no lifeTimer
                                        // exception.
                                        collider.resolveCollision(activeEnemies[i], 0, 1);
                                        activeEnemies[i].update();
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
            } else {
                // Enemies out of view are flagged as not moved on every tick they stay out of
                // view.
                activeEnemies[i].moved = false;
            }
        }
    }

}
