import javax.microedition.lcdui.Canvas;

// Update logic for pickups and pooled actors, plus the helpers that spawn actors and
// assign picked-up items.
public final class Game extends Canvas implements Runnable {
    private static GameMIDlet midlet;
    private static boolean active = true;
    private static boolean soundOn = true;
    private boolean needsRedraw = false;
    private static int centerX;
    private static int score = 0;
    private static final int[] thresholds = {0, 200};
    public static int bonusValue = 0;
    private int animIndex = 0;
    public static PlayerUnit player;
    private Projectile[] beingInstances;
    private Actor[] effects;
    private Actor[] bullets;
    private Sprite[] cursors;
    private static int frameCounter;
    private static int menuRightX;
    private static int animFrame3;
    public static ItemData[] itemDefs;
    public static CardData[] dialogs;
    private LevelRenderer collider;

    /**
     * Pickups use flags as a state: 0 idle, 1 on the ground, 2 just collected (the message is
     * shown on the next pass, then the slot returns to 0).
     */
    private void updatePickups() {
        for (int i = cursors.length - 1; i >= 0; i--) {
            switch (cursors[i].flags) {
                case 0: {
                    cursors[i].active = false;
                    break;
                }
                case 1: {
                    // Visibility follows camera overlap every frame, but the blink below overrides
                    // it once tick drops to 50 or less.
                    if (collider.overlapsCamera(cursors[i].posX, cursors[i].posY, cursors[i].width >> 1, cursors[i].height)) {
                        cursors[i].active = true;
                    } else {
                        cursors[i].active = false;
                    }
                    cursors[i].step();
                    Sprite sprite = cursors[i];
                    --sprite.tick;
                    // An expired pickup goes straight to idle, so no pickup message is shown for
                    // it.
                    if (cursors[i].tick <= 0) {
                        cursors[i].flags = 0;
                        break;
                    }
                    // Blink during the last frames before the pickup disappears
                    if (cursors[i].tick <= 50) {
                        if (cursors[i].tick % 2 == 0) {
                            cursors[i].active = true;
                        } else {
                            cursors[i].active = false;
                        }
                    }
                    // Collision is tested even on blink frames when the pickup is hidden, so it
                    // can still be collected then.
                    if (!cursors[i].collides(player, player.getPosX(), player.getPosY(), 1, cursors[i].posX, cursors[i].posY, 0, 1)) break;
                    // Type 7 is currency: subId is the amount added to funds, and it skips the
                    // inventory, party counters and auto-equip.
                    if (cursors[i].typeId == 7) {
                        cursors[i].active = false;
                        cursors[i].flags = 2;
                        cursors[i].tick = 10;
                        player.addFunds(cursors[i].subId);
                        break;
                    }
                    cursors[i].active = false;
                    cursors[i].flags = 2;
                    cursors[i].tick = 10;
                    player.addToInventory(cursors[i].subId, (short)1, (short)-1);
                    // For each party slot, cell 0 is a done flag (0 means open), cell 1 indexes
                    // dialogs and cell 2 counts matching pickups. Once the count equals
                    // requiredCount, the slot is marked done and later pickups no longer count for
                    // it.
                    for (int j = 0; j < player.getPartySlots().length; ++j) {
                        if (player.getPartyCell(j, 0) != 0 || dialogs[player.getPartyCell(j, 1)].itemId != cursors[i].subId) continue;
                        player.setPartyCell(j, 2, (short)(player.getPartyCell(j, 2) + 1));
                        if (player.getPartyCell(j, 2) != dialogs[player.getPartyCell(j, 1)].requiredCount) continue;
                        // A reward of zero or less leaves any earlier bonusValue in place.
                        if (dialogs[player.getPartyCell(j, 1)].reward > 0) {
                            bonusValue = dialogs[player.getPartyCell(j, 1)].reward;
                        }
                        player.setPartyCell(j, 0, (short)1);
                        this.refreshPartyState();
                    }
                    Game.assignItem(cursors[i].typeId, cursors[i].subId);
                    break;
                }
                case 2: {
                    // For type 7, subId is printed as the amount. For other types it must be a
                    // valid itemDefs index.
                    String msg = cursors[i].typeId == 7 ? "\u62fe\u53d6\uff1a" + cursors[i].subId + "\u91d1\u5e01" : "\u62fe\u53d6\uff1a" + itemDefs[cursors[i].subId].name;
                    this.addMessage(msg);
                    cursors[i].flags = 0;
                    break;
                }
            }
        }
    }

    /**
     * Only type 0 items are auto-equipped. Each one goes into the first assignSlot position when
     * equip slot 4 is empty and it has attack, and into the second when slot 5 is empty and it has
     * defense, so one item can fill both.
     */
    private static void assignItem(short typeId, short id) {
        if (typeId == 0) {
            if (player.getEquipSlot(4) == -1 && itemDefs[id].attack > 0) {
                player.assignSlot(1, 0, id);
            }
            if (player.getEquipSlot(5) == -1 && itemDefs[id].defense > 0) {
                player.assignSlot(1, 1, id);
            }
        }
    }

    /**
     * Takes the highest-index free slot (group 0). It builds a fresh Actor from the
     * effects[variant] template, so no state carries over from the slot's last use. radius becomes
     * the countdown held in speed. When every slot is busy, the spawn is dropped.
     */
    private void spawnMonster(byte variant, byte subType, int posX, int posY, int posZ, int vx, int vy, int vz, int extra1, int extra2, byte side, int radius, int homeTile) {
        for (int i = bullets.length - 1; i >= 0; i--) {
            if (bullets[i].group != 0) continue;
            bullets[i] = new Actor();
            bullets[i].copyFrom(effects[variant]);
            bullets[i].kind = variant;
            bullets[i].setPhase(subType);
            bullets[i].group = 1;
            bullets[i].active = true;
            bullets[i].setPosition(posX, posY, posZ);
            bullets[i].setPosX(0);
            bullets[i].setPosZ(0);
            bullets[i].setSpeedX(vx);
            bullets[i].setSpeedY(vy);
            bullets[i].setSpeedZ(vz);
            bullets[i].setOffset(0, 0);
            bullets[i].speed = radius;
            bullets[i].hitPoints = 0;
            return;
        }
    }

    /**
     * kind picks the behaviour and group is the state within it. Group 0 marks a free pool slot.
     * For most kinds, speed counts down the remaining ticks.
     */
    private void updateMonsters() {
        for (int i = bullets.length - 1; i >= 0; i--) {
            switch (bullets[i].kind) {
                // Kinds 0, 1, 3 and 8 (group 1) move, test hits every tick and free the slot when
                // the countdown ends.
                case 0: {
                    switch (bullets[i].group) {
                        case 1: {
                            bullets[i].step();
                            bullets[i].advance();
                            this.checkHit(false, (byte)0, i, 0, effects[0].depth, effects[0].colors[0]);
                            Actor actor = bullets[i];
                            --actor.speed;
                            if (bullets[i].speed <= 0) {
                                bullets[i].active = false;
                                bullets[i].group = 0;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    switch (bullets[i].group) {
                        case 1: {
                            bullets[i].step();
                            bullets[i].advance();
                            this.checkHit(false, (byte)0, i, 1, effects[1].depth, effects[1].colors[0]);
                            Actor actor = bullets[i];
                            --actor.speed;
                            if (bullets[i].speed <= 0) {
                                bullets[i].active = false;
                                bullets[i].group = 0;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    switch (bullets[i].group) {
                        case 1: {
                            // The shot drops until it reaches the ground, then switches to phase 1
                            // and deals hits until its animation's last frame.
                            if (bullets[i].getPosZ() > 0) {
                                bullets[i].fall();
                                bullets[i].step();
                            } else {
                                bullets[i].setPhase(1);
                                bullets[i].group = 2;
                            }
                            bullets[i].step();
                            break;
                        }
                        case 2: {
                            this.checkHit(false, (byte)0, i, 2, effects[2].depth, effects[2].colors[0]);
                            if (bullets[i].frame == bullets[i].getFrameCount() - 1) {
                                bullets[i].group = 0;
                                bullets[i].active = false;
                            }
                            bullets[i].step();
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    switch (bullets[i].group) {
                        case 1: {
                            bullets[i].step();
                            bullets[i].advance();
                            this.checkHit(false, (byte)0, i, 3, effects[3].depth, effects[3].colors[0]);
                            Actor actor = bullets[i];
                            --actor.speed;
                            if (bullets[i].speed <= 0) {
                                bullets[i].active = false;
                                bullets[i].group = 0;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 4: {
                    switch (bullets[i].group) {
                        case 1: {
                            if (bullets[i].getPosZ() > 0) {
                                bullets[i].fall();
                                bullets[i].step();
                                break;
                            }
                            // On landing, this leaves a kind 5 actor that lasts 200 ticks at the
                            // same x/y. It spawns before this slot is freed, so it cannot reuse
                            // slot i. If it lands at a lower index, it updates in this same pass.
                            this.spawnMonster((byte)5, (byte)0, bullets[i].getPosX(), bullets[i].getPosY(), 0, 0, 0, 0, 0, 0, (byte)0, 200, 0);
                            bullets[i].group = 0;
                            bullets[i].active = false;
                            break;
                        }
                    }
                    break;
                }
                // Kind 5 does not move. It tests hits in place until its countdown ends.
                case 5: {
                    switch (bullets[i].group) {
                        case 1: {
                            bullets[i].step();
                            Actor actor = bullets[i];
                            --actor.speed;
                            this.checkHit(false, (byte)0, i, 5, effects[5].depth, effects[5].colors[0]);
                            if (bullets[i].speed <= 0) {
                                bullets[i].group = 0;
                                bullets[i].active = false;
                                bullets[i].active = false;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 6: {
                    switch (bullets[i].group) {
                        // Kind 6 runs group 1 (intro animation), then 3 (homing), then 4 (250-tick
                        // wait), then 2 (closing animation), then 0.
                        case 3: {
                            bullets[i].step();
                            Actor actor = bullets[i];
                            --actor.speed;
                            this.checkHit(false, (byte)0, i, 6, effects[6].depth, effects[6].colors[0]);
                            // Re-aim at the player every 10 ticks
                            if (bullets[i].speed % 10 == 0) {
                                TrigMath.randomInRange(0, 50);
                                TrigMath.randomInRange(0, 50);
                                int[] stepDir = TrigMath.stepDirection(bullets[i].getPosX() << 8, bullets[i].getPosY() << 8, player.getPosX() << 8, player.getPosY() << 8);
                                bullets[i].moveX = bullets[i].getLevel() * stepDir[0];
                                bullets[i].moveY = bullets[i].getLevel() * stepDir[1];
                            }
                            if (bullets[i].speed <= 0) {
                                bullets[i].resetSpeed();
                                bullets[i].speed = 250;
                                bullets[i].group = 4;
                            }
                            bullets[i].animate();
                            break;
                        }
                        case 4: {
                            bullets[i].step();
                            Actor actor = bullets[i];
                            --actor.speed;
                            if (bullets[i].speed <= 0) {
                                bullets[i].setPhase(4);
                                bullets[i].group = 2;
                            }
                            break;
                        }
                        case 1: {
                            bullets[i].step();
                            if (bullets[i].frame == bullets[i].getFrameCount() - 1) {
                                bullets[i].setPhase(3);
                                bullets[i].group = 3;
                            }
                            break;
                        }
                        case 2: {
                            bullets[i].step();
                            if (bullets[i].frame == bullets[i].getFrameCount() - 1) {
                                bullets[i].group = 0;
                                bullets[i].active = false;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 7: {
                    switch (bullets[i].group) {
                        // Kind 7 travels for its countdown without dealing hits. Only in group 2,
                        // after switching to phase 1, does it hit until its animation ends.
                        case 1: {
                            bullets[i].step();
                            bullets[i].advance();
                            Actor actor = bullets[i];
                            --actor.speed;
                            if (bullets[i].speed <= 0) {
                                bullets[i].resetSpeed();
                                bullets[i].setPhase(1);
                                bullets[i].group = 2;
                            }
                            break;
                        }
                        case 2: {
                            bullets[i].step();
                            this.checkHit(false, (byte)0, i, 7, effects[7].depth, effects[7].colors[0]);
                            if (bullets[i].frame == bullets[i].getFrameCount() - 1) {
                                bullets[i].group = 0;
                                bullets[i].active = false;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 8: {
                    switch (bullets[i].group) {
                        case 1: {
                            bullets[i].step();
                            bullets[i].advance();
                            this.checkHit(false, (byte)0, i, 8, effects[8].depth, effects[8].colors[0]);
                            Actor actor = bullets[i];
                            --actor.speed;
                            if (bullets[i].speed <= 0) {
                                bullets[i].active = false;
                                bullets[i].group = 0;
                            }
                            break;
                        }
                        // In group 3, kind 8 only strikes targets of type 34 in state 4. The first
                        // one hit frees this slot, spawns a type 2 effect with a random subtype of
                        // 0 or 1, and moves the target to state 6.
                        case 3: {
                            bullets[i].step();
                            bullets[i].advance();
                            for (int j = 0; j < beingInstances.length; ++j) {
                                if (!beingInstances[j].active || beingInstances[j].type != 34 || beingInstances[j].state != 4 || !beingInstances[j].collides(bullets[i], bullets[i].getPosX(), bullets[i].getPosY(), 0, beingInstances[j].getPosX(), beingInstances[j].getPosY(), 0, 1)) continue;
                                bullets[i].group = 0;
                                bullets[i].active = false;
                                this.spawnActor((byte)2, (byte)TrigMath.randomInRange(0, 1), bullets[i].getPosX(), bullets[i].getPosY(), 0, 0, 0, 0, (byte)0, 0, 0);
                                beingInstances[j].state = 6;
                                beingInstances[j].setState(6);
                                break;
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

}
