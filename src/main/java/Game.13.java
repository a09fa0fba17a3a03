import javax.microedition.lcdui.Canvas;

public final class Game extends Canvas implements Runnable {
    private static GameMIDlet midlet;
    private boolean needsRedraw = false;
    private static int scrollX2;
    public static int screenWidth;
    public static int screenHeight;
    private static int spawnCount;
    private static int battleStep2 = 0;
    private boolean dirty = false;
    private static final int[] thresholds = {0, 200};
    private String[] hintTexts;
    private int colCount;
    private Level level;
    public static PlayerUnit player;
    private Projectile[] actorList;
    private Projectile[] beingInstances;
    private Actor[] effects;
    private static AnimeData[] animes;
    private int exitIndex;
    private Rect player2;
    private int frame2;

    // Per-frame behaviour of the boss enemies (types 31 to 34), driven by each one's phase.
    private void updateSprites() {
        // frame2 advances once per call, not once per boss, so every boss in phase 100 jitters in
        // step. After wrapping negative, frame2 % 2 yields 0 or -1, so the == 0 parity tests still
        // alternate.
        frame2++;
        for (int idx = 0; idx < beingInstances.length; idx++) {
            Projectile pj;
            switch ((pj = beingInstances[idx]).typeIndex) {
                case 31: {
                    Projectile pj1;
                    Projectile pj2;
                    Projectile pj3;
                    // The pjN and actN locals are plain aliases of beingInstances[idx], so every
                    // write through them changes that same entry. Once hp falls to a third of the
                    // template entry actorList[typeIndex].hp or below, range is set to twice the
                    // template speed. For example, a template hp of 90 triggers this at 30. It is
                    // reapplied on every frame while hp stays that low, and actorList must
                    // therefore hold an entry at each boss typeIndex up to 34.
                    if ((pj1 = beingInstances[idx]).hp <= (pj3 = actorList[(pj2 = beingInstances[idx]).typeIndex]).hp / 3) {
                        Projectile pj4;
                        beingInstances[idx].setRange(actorList[(pj4 = beingInstances[idx]).typeIndex].getSpeed() << 1);
                    }
                    Projectile pj4;
                    switch ((pj4 = beingInstances[idx]).phase) {
                        case 0: {
                            int distA = horizontalDistance(beingInstances[idx]);
                            int distB = verticalDistance(beingInstances[idx]);
                            // The boss waits in phase 0 only while the player is more than 200
                            // away on both axes. Coming within 200 on either axis starts the
                            // pattern.
                            if (TrigMath.abs(distA) > 200 && TrigMath.abs(distB) > 200) break;
                            Projectile pj5 = beingInstances[idx];
                            // zone selects one row of tierTableA and step walks through it,
                            // starting at 0. The row is fixed until phase 0 runs again.
                            int rowPick = TrigMath.randomInRange(0, tierTableA.length - 1);
                            Projectile pj6 = pj5; pj5.zone = rowPick;
                            Projectile pj7 = beingInstances[idx];
                            int i2 = 0;
                            Projectile pj8 = pj7; pj7.step = i2;
                            beingInstances[idx].setStepCount(beingInstances[idx].getSpeed());
                            Projectile pj9 = beingInstances[idx];
                            int i3 = 1;
                            Projectile pj10 = pj9; pj9.phase = (byte)i3;
                            break;
                        }
                        case 1:
                            // Leaves phase 1 only when rollChance(150) succeeds, so the wait
                            // before moving varies.
                            if (beingInstances[idx].rollChance(150)) {
                                Projectile pj5;
                                Projectile pj6;
                                // The target x is level.baseValue / 6 times the current row entry.
                                // The division comes first, so with baseValue 600 each unit of the
                                // table is 100. chase is used when the target minus x is zero or
                                // more, flee otherwise.
                                if (level.baseValue / 6 * tierTableA[(pj5 = beingInstances[idx]).zone][(pj6 = beingInstances[idx]).step] - beingInstances[idx].getX() >= 0) beingInstances[idx].chase(beingInstances[idx].getSpeed());
                                else beingInstances[idx].flee(beingInstances[idx].getSpeed());
                                Projectile pj7 = beingInstances[idx];
                                int i2 = 2;
                                Projectile pj8 = pj7; pj7.phase = (byte)i2;
                            }
                            break;
                        case 2: {
                            Projectile pj5;
                            Projectile pj6;
                            // With cooldown above zero the arrival test is isInRange, otherwise
                            // isInReach. Both are measured against the same target x as phase 1.
                            if (beingInstances[idx].getCooldown() > 0) {
                                if (beingInstances[idx].isInRange(level.baseValue / 6 * tierTableA[(pj5 = beingInstances[idx]).zone][(pj6 = beingInstances[idx]).step])) {
                                    beingInstances[idx].setState(1);
                                    Projectile pj7 = beingInstances[idx];
                                    int i2 = 3;
                                    Projectile pj8 = pj7; pj7.phase = (byte)i2;
                                }
                            } else if (beingInstances[idx].isInReach(level.baseValue / 6 * tierTableA[(pj5 = beingInstances[idx]).zone][(pj6 = beingInstances[idx]).step])) {
                                beingInstances[idx].setState(1);
                                Projectile pj7 = beingInstances[idx];
                                int i2 = 3;
                                Projectile pj8 = pj7; pj7.phase = (byte)i2;
                            }
                            break;
                        }
                        case 3: {
                            Projectile pj5;
                            // Acts only on the last index of the current path. Until then phase 3
                            // just waits.
                            if (((Actor2)(pj5 = beingInstances[idx])).pathIndex == beingInstances[idx].getPathLength() - 1) {
                                spawnMonster((byte) 0, (byte) 0, beingInstances[idx].getX(), beingInstances[idx].getY(), 0, 0, 10, 0, 0, 0, (byte) 0, 50, 0);
                                beingInstances[idx].setState(0);
                                Projectile pj6 = beingInstances[idx];
                                Projectile pj7;
                                // step moves to the next entry of the row. Reaching the row length
                                // means every entry has been used. The else branch runs only while
                                // step is still inside the row, so phases 1 to 3 never index past
                                // it.
                                int i2 = (pj7 = beingInstances[idx]).step + 1;
                                Projectile pj8 = pj6; pj6.step = i2;
                                Projectile pj9;
                                Projectile pj10;
                                if ((pj9 = beingInstances[idx]).step == tierTableA[(pj10 = beingInstances[idx]).zone].length) {
                                    // Positions are shifted left by 8 into fixed point, 256 units
                                    // per pixel. The velocity is speed times the direction step
                                    // returned for each axis.
                                    int[] steps = TrigMath.stepDirection(beingInstances[idx].getX() << 8, beingInstances[idx].getY() << 8, player.getX() << 8, player.getY() << 8);
                                    Actor2 act = beingInstances[idx];
                                    int i3 = beingInstances[idx].getSpeed() * steps[0];
                                    Projectile pj11 = (Projectile)act;
                                    act.velX = i3;
                                    Actor2 act1 = beingInstances[idx];
                                    int i4 = beingInstances[idx].getSpeed() * steps[1];
                                    Projectile pj12 = (Projectile)act1;
                                    act1.velY = i4;
                                    Projectile pj13;
                                    if ((pj13 = beingInstances[idx]).velX != 0) {
                                        Actor2 act2 = beingInstances[idx];
                                        Projectile pj14;
                                        // timer is the number of frames needed to cover the
                                        // horizontal gap at velX per frame, in fixed point. For
                                        // example, a 40 px gap is 10240, and velX 512 gives 20
                                        // frames. The velX test above means this never divides by
                                        // zero; with velX 0 the boss returns to phase 0 instead.
                                        int turnRate = TrigMath.abs(((player.getX() << 8) - (beingInstances[idx].getX() << 8)) / (pj14 = beingInstances[idx]).velX);
                                        Projectile pj15 = (Projectile)act2; act2.timer = turnRate;
                                        Projectile pj16 = beingInstances[idx];
                                        int i5 = 4;
                                        Projectile pj17 = pj16; pj16.phase = (byte)i5;
                                    } else {
                                        Projectile pj14 = beingInstances[idx];
                                        int i5 = 0;
                                        Projectile pj15 = pj14; pj14.phase = (byte)i5;
                                    }
                                } else {
                                    Projectile pj11;
                                    Projectile pj12;
                                    if (level.baseValue / 6 * tierTableA[(pj11 = beingInstances[idx]).zone][(pj12 = beingInstances[idx]).step] - beingInstances[idx].getX() >= 0) beingInstances[idx].chase(beingInstances[idx].getSpeed());
                                    else beingInstances[idx].flee(beingInstances[idx].getSpeed());
                                    Projectile pj13 = beingInstances[idx];
                                    int i3 = 2;
                                    Projectile pj14 = pj13; pj13.phase = (byte)i3;
                                }
                            }
                            break;
                        }
                        case 4: {
                            Actor2 act = beingInstances[idx];
                            Projectile pj5;
                            // Moves along the dash for timer frames. At expiry it sets state 2 and
                            // a counter of 500 / speed frames, for example 100 at speed 5.
                            // getSpeed() must not be 0.
                            int i2 = (pj5 = beingInstances[idx]).timer - 1;
                            Projectile pj6 = (Projectile)act; act.timer = i2;
                            beingInstances[idx].tick();
                            Projectile pj7;
                            if ((pj7 = beingInstances[idx]).timer <= 0) {
                                beingInstances[idx].clearTarget();
                                beingInstances[idx].setState(2);
                                beingInstances[idx].setCounter(500 / beingInstances[idx].getSpeed());
                                Projectile pj8 = beingInstances[idx];
                                int i3 = 5;
                                Projectile pj9 = pj8; pj8.phase = (byte)i3;
                            }
                            break;
                        }
                        case 5:
                            // Counts down the frames set in phase 4, then starts state 3 and waits
                            // in phase 6.
                            beingInstances[idx].setCounter(beingInstances[idx].getCounter() - 1);
                            if (beingInstances[idx].getCounter() <= 0) {
                                beingInstances[idx].setState(3);
                                Projectile pj5 = beingInstances[idx];
                                int i2 = 6;
                                Projectile pj6 = pj5; pj5.phase = (byte)i2;
                            }
                            break;
                        case 6: {
                            Projectile pj5;
                            if (((Actor2)(pj5 = beingInstances[idx])).pathIndex == beingInstances[idx].getPathLength() - 1) {
                                // Four spawns at the boss's position, each with its own second
                                // byte 1 to 4. Between them they carry 10 and -10 in the sixth and
                                // seventh arguments, so both signs of both slots are covered.
                                spawnMonster((byte) 1, (byte) 1, beingInstances[idx].getX(), beingInstances[idx].getY(), 0, 0, -10, 0, 0, 0, (byte) 0, 50, 0);
                                spawnMonster((byte) 1, (byte) 2, beingInstances[idx].getX(), beingInstances[idx].getY(), 0, 10, 0, 0, 0, 0, (byte) 0, 50, 0);
                                spawnMonster((byte) 1, (byte) 3, beingInstances[idx].getX(), beingInstances[idx].getY(), 0, 0, 10, 0, 0, 0, (byte) 0, 50, 0);
                                spawnMonster((byte) 1, (byte) 4, beingInstances[idx].getX(), beingInstances[idx].getY(), 0, -10, 0, 0, 0, 0, (byte) 0, 50, 0);
                                beingInstances[idx].setState(0);
                                Projectile pj6 = beingInstances[idx];
                                int i2 = 0;
                                Projectile pj7 = pj6; pj6.phase = (byte)i2;
                            }
                            break;
                        }
                        case 100: {
                            // Alternates a -1,-1 and a +1,+1 move each frame. Over two frames the
                            // boss returns to where it started.
                            if (frame2 % 2 == 0) beingInstances[idx].moveTo(beingInstances[idx].getX() - 1, beingInstances[idx].getY() - 1); else beingInstances[idx].moveTo(beingInstances[idx].getX() + 1, beingInstances[idx].getY() + 1);
                            Projectile pj5 = beingInstances[idx];
                            Projectile pj6;
                            // The jitter lasts blinkCount + 1 frames, because it ends only below
                            // zero; a start of 9 gives 10 frames. Phase, state and timer then come
                            // from nextPhase, resetPhase and resetTimer.
                            int i2 = (pj6 = beingInstances[idx]).blinkCount - 1; Projectile pj7 = pj5; pj5.blinkCount = i2;
                            Projectile pj8;
                            if ((pj8 = beingInstances[idx]).blinkCount < 0) {
                                Projectile pj9 = beingInstances[idx];
                                Projectile pj10;
                                byte next = (pj10 = beingInstances[idx]).nextPhase; Projectile pj11 = pj9; pj9.phase = next;
                                Projectile pj12;
                                beingInstances[idx].setState((int) (pj12 = beingInstances[idx]).resetPhase);
                                Projectile pj13;
                                beingInstances[idx].setTimer((pj13 = beingInstances[idx]).resetTimer);
                            }
                            break;
                        }
                        case 101: {
                            Projectile pj5 = beingInstances[idx];
                            Projectile pj6;
                            // cooldown counts down. From zero or below, activateExit runs on every
                            // frame, because nothing here moves the boss out of phase 101.
                            int i2 = (pj6 = beingInstances[idx]).cooldown - 1; Projectile pj7 = pj5; pj5.cooldown = i2;
                            Projectile pj8;
                            Projectile pj9;
                            if ((pj8 = beingInstances[idx]).cooldown <= 0) activateExit((pj9 = beingInstances[idx]).typeIndex);
                            break;
                        }
                    }
                    break;
                }
                case 32: {
                    Projectile pj1;
                    Projectile pj2;
                    Projectile pj3;
                    if ((pj1 = beingInstances[idx]).hp <= (pj3 = actorList[(pj2 = beingInstances[idx]).typeIndex]).hp / 3) {
                        Projectile pj4;
                        beingInstances[idx].setRange(actorList[(pj4 = beingInstances[idx]).typeIndex].getSpeed() << 1);
                    }
                    Projectile pj4;
                    switch ((pj4 = beingInstances[idx]).phase) {
                        case 0: {
                            int distA;
                            // There is no distance wait here. The sign of the horizontal offset
                            // picks the side the boss heads for, along with the matching action.
                            if ((distA = horizontalDistance(beingInstances[idx])) >= 0) {
                                beingInstances[idx].setAction((short) 6, (byte) 1);
                                // The target x passed here is not shifted by 8, while the other
                                // three coordinates are.
                                int[] steps = TrigMath.stepDirection(beingInstances[idx].getX() << 8, beingInstances[idx].getY() << 8, level.baseValue + (beingInstances[idx].getDistance() << 1), player.getY() << 8);
                                Actor2 act = beingInstances[idx];
                                int i2 = beingInstances[idx].getSpeed() * steps[0];
                                Projectile pj5 = (Projectile)act; act.velX = i2;
                                Actor2 act1 = beingInstances[idx];
                                int i3 = beingInstances[idx].getSpeed() * steps[1];
                                Projectile pj6 = (Projectile)act1; act1.velY = i3;
                                Actor2 act2 = beingInstances[idx];
                                Projectile pj7;
                                // << binds more loosely than +, so the whole sum baseValue +
                                // distance is shifted. velX is the divisor here, so stepDirection
                                // must have given a non-zero x step. Like line 112, the result is
                                // the number of frames to reach the target x.
                                int turnRate = TrigMath.abs(((level.baseValue + beingInstances[idx].getDistance() << 8) - (beingInstances[idx].getX() << 8)) / (pj7 = beingInstances[idx]).velX);
                                Projectile pj8 = (Projectile)act2; act2.timer = turnRate;
                            } else {
                                beingInstances[idx].setAction((short) 4, (byte) 1);
                                // The mirror of the branch above, aiming at -getDistance() on the
                                // other side.
                                int[] steps = TrigMath.stepDirection(beingInstances[idx].getX() << 8, beingInstances[idx].getY() << 8, -beingInstances[idx].getDistance(), player.getY() << 8);
                                Actor2 act = beingInstances[idx];
                                int i2 = beingInstances[idx].getSpeed() * steps[0];
                                Projectile pj5 = (Projectile)act; act.velX = i2;
                                Actor2 act1 = beingInstances[idx];
                                int i3 = beingInstances[idx].getSpeed() * steps[1];
                                Projectile pj6 = (Projectile)act1; act1.velY = i3;
                                Actor2 act2 = beingInstances[idx];
                                Projectile pj7;
                                int turnRate = TrigMath.abs(((-beingInstances[idx].getDistance() << 8) - (beingInstances[idx].getX() << 8)) / (pj7 = beingInstances[idx]).velX);
                                Projectile pj8 = (Projectile)act2; act2.timer = turnRate;
                            }
                            Projectile pj5 = beingInstances[idx];
                            // zone picks one of three attacks for phase 1. It is 0 to 2 inclusive,
                            // and cases 0 to 2 below cover every value.
                            int randomRow = TrigMath.randomInRange(0, 2);
                            Projectile pj6 = pj5; pj5.zone = randomRow;
                            Projectile pj7 = beingInstances[idx];
                            int i2 = 1;
                            Projectile pj8 = pj7; pj7.phase = (byte)i2;
                            break;
                        }
                        case 1: {
                            Actor2 act = beingInstances[idx];
                            Projectile pj5;
                            int i2 = (pj5 = beingInstances[idx]).timer - 1;
                            Projectile pj6 = (Projectile)act; act.timer = i2;
                            beingInstances[idx].tick();
                            int distA = horizontalDistance(beingInstances[idx]);
                            int distB = verticalDistance(beingInstances[idx]);
                            Projectile pj7;
                            // Each attack opens once the player is close enough for it. Zone 0
                            // needs a horizontal gap of 70 or less. Zone 1 also needs a vertical
                            // gap of 30 or less. Zone 2 needs the gap within half the screen
                            // width.
                            switch ((pj7 = beingInstances[idx]).zone) {
                                case 0:
                                    if (TrigMath.abs(distA) <= 70) {
                                        beingInstances[idx].setState(2);
                                        Projectile pj8 = beingInstances[idx];
                                        boolean flag = true;
                                        Projectile pj9 = pj8; pj8.done = flag;
                                        Projectile pj10 = beingInstances[idx];
                                        int i3 = 2;
                                        Projectile pj11 = pj10; pj10.phase = (byte)i3;
                                    }
                                    break;
                                case 1:
                                    if (TrigMath.abs(distA) <= 70 && TrigMath.abs(distB) <= 30) {
                                        beingInstances[idx].setState(3);
                                        Projectile pj8 = beingInstances[idx];
                                        boolean flag = true;
                                        Projectile pj9 = pj8; pj8.done = flag;
                                        Projectile pj10 = beingInstances[idx];
                                        int i3 = 3;
                                        Projectile pj11 = pj10; pj10.phase = (byte)i3;
                                    }
                                    break;
                                case 2:
                                    if (TrigMath.abs(distA) <= screenWidth >> 1) {
                                        beingInstances[idx].setState(4);
                                        Projectile pj8 = beingInstances[idx];
                                        boolean flag = true;
                                        Projectile pj9 = pj8; pj8.done = flag;
                                        Projectile pj10 = beingInstances[idx];
                                        int i3 = 4;
                                        Projectile pj11 = pj10; pj10.phase = (byte)i3;
                                    }
                                    break;
                            }
                            Projectile pj8;
                            // This runs after the zone switch. On a frame where an attack triggers
                            // and the timer also expires, phase ends at 0 while the state set
                            // above stays.
                            if ((pj8 = beingInstances[idx]).timer <= 0) {
                                beingInstances[idx].stopAt(player.getY());
                                Projectile pj9 = beingInstances[idx];
                                int i3 = 0;
                                Projectile pj10 = pj9; pj9.phase = (byte)i3;
                            }
                            break;
                        }
                        case 2: {
                            Actor2 act = beingInstances[idx];
                            Projectile pj5;
                            int i2 = (pj5 = beingInstances[idx]).timer - 1;
                            Projectile pj6 = (Projectile)act; act.timer = i2;
                            beingInstances[idx].tick();
                            Projectile pj7;
                            // Phase 2 keeps moving and counting down while the attack plays, and
                            // returns to phase 0 only when the timer expires. Reaching the end of
                            // the path only resets state and done.
                            if ((pj7 = beingInstances[idx]).timer <= 0) {
                                beingInstances[idx].stopAt(player.getY());
                                Projectile pj8 = beingInstances[idx];
                                int i3 = 0;
                                Projectile pj9 = pj8; pj8.phase = (byte)i3;
                            }
                            Projectile pj8;
                            if ((pj8 = beingInstances[idx]).mode == 2) {
                                attackWithStructure(idx, (byte) 0, (byte) 0, 0);
                                attackWithStructure(idx, (byte) 1, (byte) 0, 0);
                                Projectile pj9;
                                if (((Actor2)(pj9 = beingInstances[idx])).pathIndex == beingInstances[idx].getPathLength() - 1) {
                                    beingInstances[idx].setState(1);
                                    Projectile pj10 = beingInstances[idx];
                                    boolean flag = false;
                                    Projectile pj11 = pj10; pj10.done = flag;
                                }
                            }
                            break;
                        }
                        case 3: {
                            Projectile pj5;
                            if ((pj5 = beingInstances[idx]).mode == 3) {
                                attackWithStructure(idx, (byte) 2, (byte) 0, 1);
                                attackWithStructure(idx, (byte) 3, (byte) 0, 1);
                                Projectile pj6;
                                if (((Actor2)(pj6 = beingInstances[idx])).pathIndex == beingInstances[idx].getPathLength() - 1) {
                                    beingInstances[idx].setState(1);
                                    Projectile pj7 = beingInstances[idx];
                                    boolean flag = false;
                                    Projectile pj8 = pj7; pj7.done = flag;
                                }
                            }
                            Projectile pj6;
                            // The timer and tick advance only while mode is 1. A boss held in mode
                            // 3 does not move here.
                            if ((pj6 = beingInstances[idx]).mode == 1) {
                                Actor2 act = beingInstances[idx];
                                Projectile pj7;
                                int i2 = (pj7 = beingInstances[idx]).timer - 1;
                                Projectile pj8 = (Projectile)act; act.timer = i2;
                                beingInstances[idx].tick();
                                Projectile pj9;
                                if ((pj9 = beingInstances[idx]).timer <= 0) {
                                    beingInstances[idx].stopAt(player.getY());
                                    Projectile pj10 = beingInstances[idx];
                                    int i3 = 0;
                                    Projectile pj11 = pj10; pj10.phase = (byte)i3;
                                }
                            }
                            break;
                        }
                        case 4: {
                            Projectile pj5;
                            if ((pj5 = beingInstances[idx]).mode == 4) {
                                Projectile pj6;
                                if (((Actor2)(pj6 = beingInstances[idx])).pathIndex == beingInstances[idx].getPathLength() - 1) {
                                    beingInstances[idx].setState(1);
                                    Projectile pj7 = beingInstances[idx];
                                    boolean flag = false;
                                    Projectile pj8 = pj7; pj7.done = flag;
                                } else if (frame2 % 2 == 0) {
                                    Projectile pj7;
                                    // With side 4, the spawns start past the right edge, offset
                                    // from player2.col + screenWidth by 0 to screenHeight, and get
                                    // a negative x value. Otherwise they start left of x = 0, with
                                    // a positive value. The y offset from player2.row is 30 to
                                    // screenHeight in both cases.
                                    if ((pj7 = beingInstances[idx]).side == 4) {
                                        Rect rectA;
                                        Rect rectB;
                                        spawnMonster((byte) 2, (byte) 0, (rectA = this.player2).col + screenWidth + TrigMath.randomInRange(0, screenHeight), (rectB = this.player2).row + TrigMath.randomInRange(30, screenHeight), screenHeight, -effects[2].getSize(), 0, effects[2].getSize(), 0, 0, (byte) 0, 0, 0);
                                    } else {
                                        Rect rectA;
                                        spawnMonster((byte) 2, (byte) 0, -TrigMath.randomInRange(0, screenHeight), (rectA = this.player2).row + TrigMath.randomInRange(30, screenHeight), screenHeight, effects[2].getSize(), 0, effects[2].getSize(), 0, 0, (byte) 0, 0, 0);
                                    }
                                }
                            }
                            Projectile pj6;
                            if ((pj6 = beingInstances[idx]).mode == 1) {
                                Actor2 act = beingInstances[idx];
                                Projectile pj7;
                                int i2 = (pj7 = beingInstances[idx]).timer - 1;
                                Projectile pj8 = (Projectile)act; act.timer = i2;
                                beingInstances[idx].tick();
                                Projectile pj9;
                                if ((pj9 = beingInstances[idx]).timer <= 0) {
                                    beingInstances[idx].stopAt(player.getY());
                                    Projectile pj10 = beingInstances[idx];
                                    int i3 = 0;
                                    Projectile pj11 = pj10; pj10.phase = (byte)i3;
                                }
                            }
                            break;
                        }
                        case 100: {
                            if (frame2 % 2 == 0) beingInstances[idx].moveTo(beingInstances[idx].getX() - 1, beingInstances[idx].getY() - 1); else beingInstances[idx].moveTo(beingInstances[idx].getX() + 1, beingInstances[idx].getY() + 1);
                            Projectile pj5 = beingInstances[idx];
                            Projectile pj6;
                            int i2 = (pj6 = beingInstances[idx]).blinkCount - 1; Projectile pj7 = pj5; pj5.blinkCount = i2;
                            Projectile pj8;
                            if ((pj8 = beingInstances[idx]).blinkCount < 0) {
                                Projectile pj9 = beingInstances[idx];
                                Projectile pj10;
                                byte next = (pj10 = beingInstances[idx]).nextPhase; Projectile pj11 = pj9; pj9.phase = next;
                                Projectile pj12;
                                beingInstances[idx].setState((int) (pj12 = beingInstances[idx]).resetPhase);
                                Projectile pj13;
                                beingInstances[idx].setTimer((pj13 = beingInstances[idx]).resetTimer);
                            }
                            break;
                        }
                        case 101: {
                            Projectile pj5 = beingInstances[idx];
                            Projectile pj6;
                            int i2 = (pj6 = beingInstances[idx]).cooldown - 1; Projectile pj7 = pj5; pj5.cooldown = i2;
                            Projectile pj8;
                            Projectile pj9;
                            if ((pj8 = beingInstances[idx]).cooldown <= 0) activateExit((pj9 = beingInstances[idx]).typeIndex);
                            break;
                        }
                    }
                    break;
                }
                case 33: {
                    Projectile pj1;
                    Projectile pj2;
                    Projectile pj3;
                    if ((pj1 = beingInstances[idx]).hp <= (pj3 = actorList[(pj2 = beingInstances[idx]).typeIndex]).hp / 3) {
                        Projectile pj4;
                        beingInstances[idx].setRange(actorList[(pj4 = beingInstances[idx]).typeIndex].getSpeed() << 1);
                    }
                    Projectile pj4;
                    switch ((pj4 = beingInstances[idx]).phase) {
                        case 0: {
                            int distA = horizontalDistance(beingInstances[idx]);
                            int distB = verticalDistance(beingInstances[idx]);
                            // Same 200 wait as type 31, but type 33 uses tierTableB and also sets
                            // state 0 before leaving phase 0.
                            if (TrigMath.abs(distA) > 200 && TrigMath.abs(distB) > 200) break;
                            Projectile pj5 = beingInstances[idx];
                            int rowPick = TrigMath.randomInRange(0, tierTableB.length - 1);
                            Projectile pj6 = pj5; pj5.zone = rowPick;
                            beingInstances[idx].setState(0);
                            Projectile pj7 = beingInstances[idx];
                            int i2 = 0;
                            Projectile pj8 = pj7; pj7.step = i2;
                            beingInstances[idx].setStepCount(beingInstances[idx].getSpeed());
                            Projectile pj9 = beingInstances[idx];
                            int i3 = 1;
                            Projectile pj10 = pj9; pj9.phase = (byte)i3;
                            break;
                        }
                        case 1:
                            // Leaves phase 1 only when rollChance(60) succeeds, in place of type
                            // 31's 150.
                            if (beingInstances[idx].rollChance(60)) {
                                Projectile pj5;
                                Projectile pj6;
                                // The target x is level.baseValue / 4 times the row entry, where
                                // type 31 divides by 6. Baseline 400 makes each unit 100.
                                if (level.baseValue / 4 * tierTableB[(pj5 = beingInstances[idx]).zone][(pj6 = beingInstances[idx]).step] - beingInstances[idx].getX() >= 0) beingInstances[idx].chase(beingInstances[idx].getSpeed());
                                else beingInstances[idx].flee(beingInstances[idx].getSpeed());
                                Projectile pj7 = beingInstances[idx];
                                int i2 = 2;
                                Projectile pj8 = pj7; pj7.phase = (byte)i2;
                            }
                            break;
                        case 2: {
                            Projectile pj5;
                            Projectile pj6;
                            if (beingInstances[idx].getCooldown() > 0) {
                                if (beingInstances[idx].isInRange(level.baseValue / 4 * tierTableB[(pj5 = beingInstances[idx]).zone][(pj6 = beingInstances[idx]).step])) {
                                    beingInstances[idx].setState(1);
                                    Projectile pj7 = beingInstances[idx];
                                    int i2 = 3;
                                    Projectile pj8 = pj7; pj7.phase = (byte)i2;
                                }
                            } else if (beingInstances[idx].isInReach(level.baseValue / 4 * tierTableB[(pj5 = beingInstances[idx]).zone][(pj6 = beingInstances[idx]).step])) {
                                beingInstances[idx].setState(1);
                                Projectile pj7 = beingInstances[idx];
                                int i2 = 3;
                                Projectile pj8 = pj7; pj7.phase = (byte)i2;
                            }
                            break;
                        }
                        case 3: {
                            Projectile pj5;
                            if (((Actor2)(pj5 = beingInstances[idx])).pathIndex == beingInstances[idx].getPathLength() - 1) {
                                // A fan of three spawns. They share a seventh argument of
                                // effects[3] size, and their sixth arguments are minus size, 0 and
                                // plus size.
                                spawnMonster((byte) 3, (byte) 5, beingInstances[idx].getX(), beingInstances[idx].getY(), 0, -effects[3].getSize(), effects[3].getSize(), 0, 0, 0, (byte) 0, 50, 0);
                                spawnMonster((byte) 3, (byte) 5, beingInstances[idx].getX(), beingInstances[idx].getY(), 0, 0, effects[3].getSize(), 0, 0, 0, (byte) 0, 50, 0);
                                spawnMonster((byte) 3, (byte) 5, beingInstances[idx].getX(), beingInstances[idx].getY(), 0, effects[3].getSize(), effects[3].getSize(), 0, 0, 0, (byte) 0, 50, 0);
                                beingInstances[idx].setState(0);
                                Projectile pj6 = beingInstances[idx];
                                Projectile pj7;
                                int i2 = (pj7 = beingInstances[idx]).step + 1;
                                Projectile pj8 = pj6; pj6.step = i2;
                                Projectile pj9;
                                Projectile pj10;
                                if ((pj9 = beingInstances[idx]).step == tierTableB[(pj10 = beingInstances[idx]).zone].length) {
                                    int[] steps = TrigMath.stepDirection(beingInstances[idx].getX() << 8, beingInstances[idx].getY() << 8, player.getX() << 8, player.getY() << 8);
                                    Actor2 act = beingInstances[idx];
                                    int i3 = beingInstances[idx].getSpeed() * steps[0];
                                    Projectile pj11 = (Projectile)act;
                                    act.velX = i3;
                                    Actor2 act1 = beingInstances[idx];
                                    int i4 = beingInstances[idx].getSpeed() * steps[1];
                                    Projectile pj12 = (Projectile)act1;
                                    act1.velY = i4;
                                    Projectile pj13;
                                    if ((pj13 = beingInstances[idx]).velX != 0) {
                                        Actor2 act2 = beingInstances[idx];
                                        Projectile pj14;
                                        int turnRate = TrigMath.abs(((player.getX() << 8) - (beingInstances[idx].getX() << 8)) / (pj14 = beingInstances[idx]).velX);
                                        Projectile pj15 = (Projectile)act2; act2.timer = turnRate;
                                        Projectile pj16 = beingInstances[idx];
                                        int i5 = 4;
                                        Projectile pj17 = pj16; pj16.phase = (byte)i5;
                                    } else {
                                        Projectile pj14 = beingInstances[idx];
                                        int i5 = 0;
                                        Projectile pj15 = pj14; pj14.phase = (byte)i5;
                                    }
                                } else {
                                    Projectile pj11;
                                    Projectile pj12;
                                    if (level.baseValue / 4 * tierTableB[(pj11 = beingInstances[idx]).zone][(pj12 = beingInstances[idx]).step] - beingInstances[idx].getX() >= 0) beingInstances[idx].chase(beingInstances[idx].getSpeed());
                                    else beingInstances[idx].flee(beingInstances[idx].getSpeed());
                                    Projectile pj13 = beingInstances[idx];
                                    int i3 = 2;
                                    Projectile pj14 = pj13; pj13.phase = (byte)i3;
                                }
                            }
                            break;
                        }
                        case 4: {
                            Actor2 act = beingInstances[idx];
                            Projectile pj5;
                            int i2 = (pj5 = beingInstances[idx]).timer - 1;
                            Projectile pj6 = (Projectile)act; act.timer = i2;
                            beingInstances[idx].tick();
                            Projectile pj7;
                            // The same dash end as type 31, except done is set to true and the
                            // boss moves on to phase 5.
                            if ((pj7 = beingInstances[idx]).timer <= 0) {
                                beingInstances[idx].clearTarget();
                                Projectile pj8 = beingInstances[idx];
                                boolean flag = true;
                                Projectile pj9 = pj8; pj8.done = flag;
                                beingInstances[idx].setState(2);
                                Projectile pj10 = beingInstances[idx];
                                int i3 = 5;
                                Projectile pj11 = pj10; pj10.phase = (byte)i3;
                            }
                            break;
                        }
                        case 5: {
                            Projectile pj5;
                            if (((Actor2)(pj5 = beingInstances[idx])).pathIndex == beingInstances[idx].getPathLength() - 1) {
                                beingInstances[idx].setState(3);
                                // From here step stops being a row index and becomes a shot count,
                                // random from speed to twice speed. The counter is 100 / speed
                                // frames.
                                beingInstances[idx].setCounter(100 / beingInstances[idx].getSpeed());
                                Projectile pj6 = beingInstances[idx];
                                int randomStep = TrigMath.randomInRange(beingInstances[idx].getSpeed(), beingInstances[idx].getSpeed() << 1);
                                Projectile pj7 = pj6; pj6.step = randomStep;
                                Projectile pj8 = beingInstances[idx];
                                int i2 = 6;
                                Projectile pj9 = pj8; pj8.phase = (byte)i2;
                            }
                            break;
                        }
                        case 6:
                            beingInstances[idx].setCounter(beingInstances[idx].getCounter() - 1);
                            if (beingInstances[idx].getCounter() <= 0) {
                                Projectile pj5 = beingInstances[idx];
                                Projectile pj6;
                                // step is decremented before the test, so a count of n gives n - 1
                                // shots. For example, 5 fires at 4, 3, 2 and 1, then moves to
                                // phase 8.
                                int i2 = (pj6 = beingInstances[idx]).step - 1; Projectile pj7 = pj5; pj5.step = i2;
                                Projectile pj8;
                                if ((pj8 = beingInstances[idx]).step > 0) {
                                    spawnMonster((byte) 4, (byte) 6, beingInstances[idx].getX(), beingInstances[idx].getY(), screenHeight, 0, 0, effects[3].getSize(), 0, 0, (byte) 0, 0, 0);
                                    int[] steps = TrigMath.stepDirection(beingInstances[idx].getX() << 8, beingInstances[idx].getY() << 8, player.getX() << 8, player.getY() << 8);
                                    Actor2 act = beingInstances[idx];
                                    int i3 = beingInstances[idx].getSpeed() * steps[0];
                                    Projectile pj9 = (Projectile)act;
                                    act.velX = i3;
                                    Actor2 act1 = beingInstances[idx];
                                    int i4 = beingInstances[idx].getSpeed() * steps[1];
                                    Projectile pj10 = (Projectile)act1;
                                    act1.velY = i4;
                                    Projectile pj11;
                                    // With velX 0 the phase stays 6. The counter is already zero
                                    // or below, so the next frame decrements step and fires again
                                    // at once.
                                    if ((pj11 = beingInstances[idx]).velX != 0) {
                                        Actor2 act2 = beingInstances[idx];
                                        Projectile pj12;
                                        int turnRate = TrigMath.abs(((player.getX() << 8) - (beingInstances[idx].getX() << 8)) / (pj12 = beingInstances[idx]).velX);
                                        Projectile pj13 = (Projectile)act2; act2.timer = turnRate;
                                        Projectile pj14 = beingInstances[idx];
                                        int i5 = 7;
                                        Projectile pj15 = pj14; pj14.phase = (byte)i5;
                                    }
                                } else {
                                    beingInstances[idx].setState(4);
                                    Projectile pj9 = beingInstances[idx];
                                    int i3 = 8;
                                    Projectile pj10 = pj9; pj9.phase = (byte)i3;
                                }
                            }
                            break;
                        case 7: {
                            Actor2 act = beingInstances[idx];
                            Projectile pj5;
                            int i2 = (pj5 = beingInstances[idx]).timer - 1;
                            Projectile pj6 = (Projectile)act; act.timer = i2;
                            beingInstances[idx].tick();
                            Projectile pj7;
                            if ((pj7 = beingInstances[idx]).timer <= 0) {
                                beingInstances[idx].clearTarget();
                                // After each aimed move, waits 100 / speed frames in phase 6
                                // before the next shot.
                                beingInstances[idx].setCounter(100 / beingInstances[idx].getSpeed());
                                Projectile pj8 = beingInstances[idx];
                                int i3 = 6;
                                Projectile pj9 = pj8; pj8.phase = (byte)i3;
                            }
                            break;
                        }
                        case 8: {
                            Projectile pj5;
                            if (((Actor2)(pj5 = beingInstances[idx])).pathIndex == beingInstances[idx].getPathLength() - 1) {
                                beingInstances[idx].setState(0);
                                Projectile pj6 = beingInstances[idx];
                                boolean flag = false;
                                Projectile pj7 = pj6; pj6.done = flag;
                                Projectile pj8 = beingInstances[idx];
                                int i2 = 0;
                                Projectile pj9 = pj8; pj8.phase = (byte)i2;
                            }
                            break;
                        }
                        case 100: {
                            if (frame2 % 2 == 0) beingInstances[idx].moveTo(beingInstances[idx].getX() - 1, beingInstances[idx].getY() - 1); else beingInstances[idx].moveTo(beingInstances[idx].getX() + 1, beingInstances[idx].getY() + 1);
                            Projectile pj5 = beingInstances[idx];
                            Projectile pj6;
                            int i2 = (pj6 = beingInstances[idx]).blinkCount - 1; Projectile pj7 = pj5; pj5.blinkCount = i2;
                            Projectile pj8;
                            if ((pj8 = beingInstances[idx]).blinkCount < 0) {
                                Projectile pj9 = beingInstances[idx];
                                Projectile pj10;
                                byte next = (pj10 = beingInstances[idx]).nextPhase; Projectile pj11 = pj9; pj9.phase = next;
                                Projectile pj12;
                                beingInstances[idx].setState((int) (pj12 = beingInstances[idx]).resetPhase);
                                Projectile pj13;
                                beingInstances[idx].setTimer((pj13 = beingInstances[idx]).resetTimer);
                            }
                            break;
                        }
                        case 101: {
                            Projectile pj5 = beingInstances[idx];
                            Projectile pj6;
                            int i2 = (pj6 = beingInstances[idx]).cooldown - 1; Projectile pj7 = pj5; pj5.cooldown = i2;
                            Projectile pj8;
                            Projectile pj9;
                            if ((pj8 = beingInstances[idx]).cooldown <= 0) activateExit((pj9 = beingInstances[idx]).typeIndex);
                            break;
                        }
                    }
                    break;
                }
                case 34: {
                    Projectile pj1;
                    Projectile pj2;
                    Projectile pj3;
                    if ((pj1 = beingInstances[idx]).hp <= (pj3 = actorList[(pj2 = beingInstances[idx]).typeIndex]).hp / 3) {
                        Projectile pj4;
                        beingInstances[idx].setRange(actorList[(pj4 = beingInstances[idx]).typeIndex].getSpeed() << 1);
                    }
                    Projectile pj4;
                    switch ((pj4 = beingInstances[idx]).phase) {
                        case 0: {
                            int distA = horizontalDistance(beingInstances[idx]);
                            int distB = verticalDistance(beingInstances[idx]);
                            if (TrigMath.abs(distA) > 200 && TrigMath.abs(distB) > 200) break;
                            beingInstances[idx].setState(1);
                            Projectile pj5 = beingInstances[idx];
                            int i2 = 1;
                            Projectile pj6 = pj5; pj5.phase = (byte)i2;
                            break;
                        }
                        case 1: {
                            Projectile pj5;
                            Projectile pj6;
                            // The mode checks below are separate ifs, not else-ifs, so each one is
                            // tested on every frame of phase 1.
                            if ((pj5 = beingInstances[idx]).mode == 1 && ((Actor2)(pj6 = beingInstances[idx])).pathIndex == beingInstances[idx].getPathLength() - 1) {
                                beingInstances[idx].setCounter(500);
                                beingInstances[idx].setState(2);
                            }
                            Projectile pj7;
                            if ((pj7 = beingInstances[idx]).mode == 2) {
                                beingInstances[idx].setCounter(beingInstances[idx].getCounter() - 1);
                                // The counter is decremented before this test. Starting from 500,
                                // spawns fall at 450, 400, 350, 300 and 250, five in all. Each
                                // lands at a random point between player2.col and col + right, and
                                // between row and row + bottom.
                                if (beingInstances[idx].getCounter() >= 250 && beingInstances[idx].getCounter() % 50 == 0) {
                                    Rect rectA;
                                    Rect rectB;
                                    Rect rectC;
                                    Rect rectD;
                                    Rect rectE;
                                    Rect rectF;
                                    spawnMonster((byte) 6, (byte) 2,
                                        TrigMath.randomInRange((rectA = this.player2).col, (rectB = this.player2).col + (rectC = this.player2).right),
                                        TrigMath.randomInRange((rectD = this.player2).row, (rectE = this.player2).row + (rectF = this.player2).bottom),
                                        0, 0, 0, 0, 0, 0, (byte) 0, 125, 0);
                                }
                                // The remaining 250 frames pass without spawns before state 3.
                                if (beingInstances[idx].getCounter() <= 0) beingInstances[idx].setState(3);
                            }
                            Projectile pj8;
                            Projectile pj9;
                            if ((pj8 = beingInstances[idx]).mode == 3 && ((Actor2)(pj9 = beingInstances[idx])).pathIndex == beingInstances[idx].getPathLength() - 1) {
                                int distA;
                                if ((distA = horizontalDistance(beingInstances[idx])) >= 0) beingInstances[idx].chase(beingInstances[idx].getSpeed());
                                else beingInstances[idx].flee(beingInstances[idx].getSpeed());
                                Projectile pj10 = beingInstances[idx];
                                // step holds the number of extra runs of phase 3, set to speed
                                // here.
                                int i2 = beingInstances[idx].getSpeed();
                                Projectile pj11 = pj10; pj10.step = i2;
                                beingInstances[idx].setState(0);
                                Projectile pj12 = beingInstances[idx];
                                int i3 = 2;
                                Projectile pj13 = pj12; pj12.phase = (byte)i3;
                            }
                            break;
                        }
                        case 2:
                            // This test uses >= 0, where types 31 and 33 use > 0, so a cooldown of
                            // exactly 0 still selects isInRange. The target is the player's x.
                            if (beingInstances[idx].getCooldown() >= 0) {
                                if (beingInstances[idx].isInRange(player.getX())) {
                                    beingInstances[idx].clearTarget();
                                    beingInstances[idx].setState(5);
                                    Projectile pj5 = beingInstances[idx];
                                    int i2 = 3;
                                    Projectile pj6 = pj5; pj5.phase = (byte)i2;
                                }
                            } else if (beingInstances[idx].isInReach(player.getX())) {
                                beingInstances[idx].clearTarget();
                                beingInstances[idx].setState(5);
                                Projectile pj5 = beingInstances[idx];
                                int i2 = 3;
                                Projectile pj6 = pj5; pj5.phase = (byte)i2;
                            }
                            break;
                        case 3: {
                            Projectile pj5;
                            Projectile pj6;
                            Projectile pj7;
                            if (((Actor2)(pj5 = beingInstances[idx])).pathIndex >= 4 && ((Actor2)(pj6 = beingInstances[idx])).pathIndex <= 14 && ((Actor2)(pj7 = beingInstances[idx])).pathIndex % 2 == 0) {
                                // The thirteenth spawn argument is the vertical gap in whole units
                                // of effects[7] size, minus 2. For example, a gap of -100 with
                                // size 10 gives 8. effects[7].getSize() must not be 0.
                                int i2 = TrigMath.abs(verticalDistance(beingInstances[idx]) / effects[7].getSize()) - 2;
                                Projectile pj8;
                                spawnMonster((byte) 7, (byte) 0, beingInstances[idx].getX() - 15 + ((Actor2)(pj8 = beingInstances[idx])).pathIndex / 4 * 6, beingInstances[idx].getY(), 0, 0, effects[7].getSize(), 0, 0, 0, (byte) 0, i2, 0);
                            }
                            Projectile pj8;
                            if (((Actor2)(pj8 = beingInstances[idx])).pathIndex == beingInstances[idx].getPathLength() - 1) {
                                Projectile pj9 = beingInstances[idx];
                                Projectile pj10;
                                // The sweep repeats until step goes below zero, speed + 1 times in
                                // all. At speed 3, step runs 2, 1, 0, -1. Afterwards step is
                                // reused as a shot count of 6, with a 50 frame counter.
                                int i2 = (pj10 = beingInstances[idx]).step - 1; Projectile pj11 = pj9; pj9.step = i2;
                                Projectile pj12;
                                if ((pj12 = beingInstances[idx]).step < 0) {
                                    beingInstances[idx].clearTarget();
                                    beingInstances[idx].setState(0);
                                    Projectile pj13 = beingInstances[idx];
                                    int i3 = 6;
                                    Projectile pj14 = pj13; pj13.step = i3;
                                    beingInstances[idx].setCounter(50);
                                    Projectile pj15 = beingInstances[idx];
                                    int i4 = 4;
                                    Projectile pj16 = pj15; pj15.phase = (byte)i4;
                                } else {
                                    int distA;
                                    if ((distA = horizontalDistance(beingInstances[idx])) >= 0) beingInstances[idx].chase(beingInstances[idx].getSpeed());
                                    else beingInstances[idx].flee(beingInstances[idx].getSpeed());
                                    beingInstances[idx].setState(0);
                                    Projectile pj13 = beingInstances[idx];
                                    int i3 = 2;
                                    Projectile pj14 = pj13; pj13.phase = (byte)i3;
                                }
                            }
                            break;
                        }
                        case 4:
                            beingInstances[idx].setCounter(beingInstances[idx].getCounter() - 1);
                            if (beingInstances[idx].getCounter() <= 0) {
                                Projectile pj5 = beingInstances[idx];
                                Projectile pj6;
                                // step is decremented before the test. From 6, shots come at 5, 4,
                                // 3, 2 and 1, five in all and 50 frames apart, then the boss
                                // returns to phase 0.
                                int i2 = (pj6 = beingInstances[idx]).step - 1; Projectile pj7 = pj5; pj5.step = i2;
                                Projectile pj8;
                                if ((pj8 = beingInstances[idx]).step <= 0) {
                                    beingInstances[idx].setState(0);
                                    Projectile pj9 = beingInstances[idx];
                                    int i3 = 0;
                                    Projectile pj10 = pj9; pj9.phase = (byte)i3;
                                } else {
                                    beingInstances[idx].setState(4);
                                    Projectile pj9 = beingInstances[idx];
                                    int i3 = 5;
                                    Projectile pj10 = pj9; pj9.phase = (byte)i3;
                                }
                            }
                            break;
                        case 5: {
                            Projectile pj5;
                            if (((Actor2)(pj5 = beingInstances[idx])).pathIndex == beingInstances[idx].getPathLength() - 1) {
                                int[] steps = TrigMath.stepDirection(beingInstances[idx].getX() << 8, beingInstances[idx].getY() << 8, player.getX() << 8, player.getY() << 8);
                                // The direction steps are in 8-bit fixed point. Multiplying by
                                // effects[8] size and shifting right by 8 gives whole units; for
                                // example, step 181 with size 6 gives 4.
                                spawnMonster((byte) 8, (byte) 0, beingInstances[idx].getX(), beingInstances[idx].getY(), 0, steps[0] * effects[8].getSize() >> 8, steps[1] * effects[8].getSize() >> 8, 0, 0, 0, (byte) 0, 100, 0);
                                beingInstances[idx].setState(0);
                                beingInstances[idx].setCounter(50);
                                Projectile pj6 = beingInstances[idx];
                                int i2 = 4;
                                Projectile pj7 = pj6; pj6.phase = (byte)i2;
                            }
                            break;
                        }
                        case 6: {
                            Projectile pj5;
                            // Phases 6 to 9 chain by state, 7 then 8 then 10, then back to 0.
                            // Phase 8 holds for 200 frames with done cleared, and phase 9 sets
                            // done back to true.
                            if (((Actor2)(pj5 = beingInstances[idx])).pathIndex == beingInstances[idx].getPathLength() - 1) {
                                beingInstances[idx].setState(7);
                                Projectile pj6 = beingInstances[idx];
                                int i2 = 7;
                                Projectile pj7 = pj6; pj6.phase = (byte)i2;
                            }
                            break;
                        }
                        case 7: {
                            Projectile pj5;
                            if (((Actor2)(pj5 = beingInstances[idx])).pathIndex == beingInstances[idx].getPathLength() - 1) {
                                Projectile pj6 = beingInstances[idx];
                                boolean flag = false;
                                Projectile pj7 = pj6; pj6.done = flag;
                                beingInstances[idx].setCounter(200);
                                beingInstances[idx].setState(8);
                                Projectile pj8 = beingInstances[idx];
                                int i2 = 8;
                                Projectile pj9 = pj8; pj8.phase = (byte)i2;
                            }
                            break;
                        }
                        case 8:
                            beingInstances[idx].setCounter(beingInstances[idx].getCounter() - 1);
                            if (beingInstances[idx].getCounter() <= 0) {
                                Projectile pj5 = beingInstances[idx];
                                boolean flag = true;
                                Projectile pj6 = pj5; pj5.done = flag;
                                beingInstances[idx].setState(10);
                                Projectile pj7 = beingInstances[idx];
                                int i2 = 9;
                                Projectile pj8 = pj7; pj7.phase = (byte)i2;
                            }
                            break;
                        case 9: {
                            Projectile pj5;
                            if (((Actor2)(pj5 = beingInstances[idx])).pathIndex == beingInstances[idx].getPathLength() - 1) {
                                beingInstances[idx].setState(0);
                                Projectile pj6 = beingInstances[idx];
                                int i2 = 0;
                                Projectile pj7 = pj6; pj6.phase = (byte)i2;
                            }
                            break;
                        }
                        case 100: {
                            if (frame2 % 2 == 0) beingInstances[idx].moveTo(beingInstances[idx].getX() - 1, beingInstances[idx].getY() - 1); else beingInstances[idx].moveTo(beingInstances[idx].getX() + 1, beingInstances[idx].getY() + 1);
                            Projectile pj5 = beingInstances[idx];
                            Projectile pj6;
                            int i2 = (pj6 = beingInstances[idx]).blinkCount - 1; Projectile pj7 = pj5; pj5.blinkCount = i2;
                            Projectile pj8;
                            if ((pj8 = beingInstances[idx]).blinkCount < 0) {
                                Projectile pj9 = beingInstances[idx];
                                Projectile pj10;
                                byte next = (pj10 = beingInstances[idx]).nextPhase; Projectile pj11 = pj9; pj9.phase = next;
                                Projectile pj12;
                                beingInstances[idx].setState((int) (pj12 = beingInstances[idx]).resetPhase);
                                Projectile pj13;
                                beingInstances[idx].setTimer((pj13 = beingInstances[idx]).resetTimer);
                            }
                            break;
                        }
                        case 101: {
                            Projectile pj5 = beingInstances[idx];
                            Projectile pj6;
                            int i2 = (pj6 = beingInstances[idx]).cooldown - 1; Projectile pj7 = pj5; pj5.cooldown = i2;
                            Projectile pj8;
                            Projectile pj9;
                            if ((pj8 = beingInstances[idx]).cooldown <= 0) activateExit((pj9 = beingInstances[idx]).typeIndex);
                            break;
                        }
                    }
                    break;
                }
            }
            // Runs for every entry, boss or not, after its behaviour above. A state or velocity
            // set this frame therefore takes effect here.
            beingInstances[idx].advance();
        }
    }

    // Horizontal offset from the given actor to the player.
    private static int horizontalDistance(Actor2 act) {
        // Each side is getAttackRoll at its x plus half of getAttackBonus(0). The result is
        // positive when the player's value is larger. >> 1 rounds toward negative infinity for
        // negative values.
        return player.getAttackRoll(player.getX(), 0) + (player.getAttackBonus(0) >> 1) - (act.getAttackRoll(act.getX(), 0) + (act.getAttackBonus(0) >> 1));
    }

    // Vertical offset from the given actor to the player.
    private static int verticalDistance(Actor2 act) {
        // The same form on the vertical axis, using getDefenseRoll at y and half of
        // getDefenseBonus(0).
        return player.getDefenseRoll(player.getY(), 0) + (player.getDefenseBonus(0) >> 1) - (act.getDefenseRoll(act.getY(), 0) + (act.getDefenseBonus(0) >> 1));
    }

    private void activateExit(int exitId) {
        // Uses the first entry of kind 2 whose target equals exitId, records its index and opens
        // menu (7, 2). With no match, nothing changes.
        for (int i2 = 0; i2 < animes.length; i2++) {
            AnimeData anime;
            AnimeData anime1;
            if ((anime = animes[i2]).kind == 2 && exitId == (anime1 = animes[i2]).target) {
                exitIndex = i2;
                enterMenu((byte) 7, (byte) 2);
                return;
            }
        }
    }
}
