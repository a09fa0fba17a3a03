import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class Game extends Canvas implements Runnable {

    private static GameMIDlet midlet;
    private static boolean isRunning = true;
    private boolean isRunning2 = true;
    private static boolean gameActive = true;
    private boolean isResetting = false;
    private boolean isPaused = false;
    private static int lastDigitY;
    private static int animateCounter;
    public static int screenWidth;
    public static int screenHeight;
    private static int centerX;
    private static int centerY;
    private Image backBuffer;
    private boolean isLoaded;
    private byte state;
    private byte facing;
    private int cursorPos;
    private static int logoTimer = 0;
    private static int logoAnimStep = 0;
    private int softkeyBarY;
    private int softkeyBarHeight;

    // On-screen direction pad buttons (x, y)
    private static final int[] UP_BUTTON_POS = {40, 160};
    private static final int[] DOWN_BUTTON_POS = {40, 240};
    private static final int[] LEFT_BUTTON_POS = {0, 200};
    private static final int[] RIGHT_BUTTON_POS = {80, 200};
    /**
     * The 30-pixel area at x -50 ends at -20, left of the screen edge.
     */
    private static final int[] OFFSCREEN_BUTTON_POS = {-50, 200};

    private static byte timerValue = 2;
    public static int frameTime;
    private int[] menuItems = new int[4];
    private String[] messageText;
    private short currentMessage;
    private boolean menuActive;
    private static final short[] POPULATE_INVENTORY = {7, 8, 3, 4, 5, 9};
    private int animateGuage;
    private Label[] labels;
    private SpriteSheet[] cartoonImages;
    private int[] barColors = {7538696, 16242324};
    private String currentMessageText;
    private boolean showDialog2;
    public static PlayerUnit player;
    private Trap[] activeSprite;
    private Tile[] baseSprites;
    private Pickup[] pickups;
    private SkillEffect[] npcs;
    private int currentSpriteBowActive;
    private SkillEffect[] actors;
    private byte comboStep;
    private Label cursor;
    private static int currentElementIndex;
    public static ItemDef[] spriteDefs;
    public static AnimationData[] animations;
    public static boolean gameOver = false;
    private Rect player2;
    private LevelRenderer collider;
    private boolean menuReturn = true;
    private static boolean showHierarchy = true;
    private boolean showDialog = false;
    private Camera camera;
    private boolean resetPending;
    private byte routeStep;
    private int animTimer;
    public static int cursorX;
    public static int cursorY;
    private short[] slots = {1, 2, 3, 4, 5, 6};
    private static boolean isIntro2;
    private byte gameTime;
    private boolean actionLock = false;
    private boolean menuPush;
    private boolean menuPush2;
    private int collisionDamage;
    private int laslotTime;
    private boolean orbActive;
    private int stateTimer;
    private int stateFrame;
    private int nextState;

    // Offsets of the touch buttons relative to the screen anchor, indexed by button
    private static final int[][] BUTTON_OFFSETS;

    /**
     * This method runs one game tick. It handles the item buttons and cooldowns first, then the
     * behaviour for the player's current element. After that it either starts a map transition and
     * returns early, or runs the collider, timer and player updates.
     */
    private void tick() {
        gameTime++;

        // While the orb is active its timer counts down once per tick. collisionDamage is cleared
        // on every tick the orb is inactive.
        if (orbActive) {
            laslotTime--;
            if (laslotTime <= 0) {
                orbActive = false;
            }
        } else {
            collisionDamage = 0;
        }

        // Buttons 4 and 5 are placed from the bottom centre of the screen. Result 1 shows message
        // 20 and result 2 shows message 19; any other result shows nothing.
        if (isKeyPressed(2048) || isTappedIn(centerX + BUTTON_OFFSETS[4][0], screenHeight + BUTTON_OFFSETS[4][1], 16, 16)) {
            switch (player.tryAutoEquip(4)) {
                case 1:
                    showMessage(true, 20, null);
                    break;
                case 2:
                    showMessage(true, 19, null);
                    break;
                default:
                    break;
            }
        }

        if (isKeyPressed(1024) || isTappedIn(centerX + BUTTON_OFFSETS[5][0], screenHeight + BUTTON_OFFSETS[5][1], 16, 16)) {
            switch (player.tryAutoEquip(5)) {
                case 1:
                    showMessage(true, 20, null);
                    break;
                case 2:
                    showMessage(true, 19, null);
                    break;
                default:
                    break;
            }
        }

        player.tickCooldowns();

        if (player.isFlagSet(0)) {
            // The test is exact equality, so the actor switches to action 1 only on the tick the
            // remaining cooldown equals a quarter of hitWidth (a hitWidth of 40 gives 10). The
            // actor is disabled and the flag cleared when the cooldown reaches 0.
            if (player.getCooldownRemaining(2) == animations[2].hitWidth >> 2) {
                actors[2].setAction(1);
            } else if (player.getCooldownRemaining(2) == 0) {
                player.setFlag(0, false);
                actors[2].enabled = false;
            }
        }

        // Flag 1 and skill 9 follow the same rule as flag 0 and skill 2 above.
        if (player.isFlagSet(1)) {
            if (player.getCooldownRemaining(9) == animations[9].hitWidth >> 2) {
                actors[9].setAction(1);
            } else if (player.getCooldownRemaining(9) == 0) {
                player.setFlag(1, false);
                actors[9].enabled = false;
            }
        }

        switch (player.getElement()) {
            case 0:
                // Movement through keys or the on-screen pad
                if (isKeyDown(8192) || isKeyDown(256)
                        || isPressedIn(DOWN_BUTTON_POS[0], DOWN_BUTTON_POS[1], 30, 30)) {
                    player.clearSelection();
                    player.move((short) 8, 0);
                }
                if (isKeyDown(4096) || isKeyDown(4)
                        || isPressedIn(UP_BUTTON_POS[0], UP_BUTTON_POS[1], 30, 30)) {
                    player.clearSelection();
                    player.move((short) 2, 10);
                }
                if (isKeyDown(32768) || isKeyDown(64)
                        || isPressedIn(RIGHT_BUTTON_POS[0], RIGHT_BUTTON_POS[1], 30, 30)) {
                    player.clearSelection();
                    player.move((short) 6, 20);
                }
                if (isKeyDown(16384) || isKeyDown(16)
                        || isPressedIn(LEFT_BUTTON_POS[0], LEFT_BUTTON_POS[1], 30, 30)) {
                    player.clearSelection();
                    player.move((short) 4, 20);
                }

                // Action ids come in triples 10 apart (0/10/20, 2/12/22 and so on), and every call
                // here passes all three.
                handleDirectionKeys((byte) 1, (byte) 11, (byte) 21);

                // actionLock blocks starting a combo. Each new combo restarts comboStep at 0.
                if (!actionLock && (isKeyPressed(262144) || isKeyPressed(32) || isMenuButtonHeld())) {
                    sendWorldEvent((byte) 2, (byte) 12, (byte) 22);
                    comboStep = 0;
                    player.setElement((byte) 1);
                }

                // Skill slots
                if ((isKeyPressed(2) || isTappedIn(centerX + BUTTON_OFFSETS[0][0], screenHeight + BUTTON_OFFSETS[0][1], 16, 16))
                        && player.getSkillInSlot(0) != -1) {
                    currentSpriteBowActive = player.getSkillInSlot(0);
                    castSkill(currentSpriteBowActive);
                }
                if ((isKeyPressed(8) || isTappedIn(centerX + BUTTON_OFFSETS[1][0], screenHeight + BUTTON_OFFSETS[1][1], 16, 16))
                        && player.getSkillInSlot(1) != -1) {
                    currentSpriteBowActive = player.getSkillInSlot(1);
                    castSkill(currentSpriteBowActive);
                }
                if ((isKeyPressed(128) || isTappedIn(centerX + BUTTON_OFFSETS[2][0], screenHeight + BUTTON_OFFSETS[2][1], 16, 16))
                        && player.getSkillInSlot(2) != -1) {
                    currentSpriteBowActive = player.getSkillInSlot(2);
                    castSkill(currentSpriteBowActive);
                }
                if ((isKeyPressed(512) || isTappedIn(centerX + BUTTON_OFFSETS[3][0], screenHeight + BUTTON_OFFSETS[3][1], 16, 16))
                        && player.getSkillInSlot(3) != -1) {
                    currentSpriteBowActive = player.getSkillInSlot(3);
                    castSkill(currentSpriteBowActive);
                }

                // Every camera point is snapped straight to its target, then the dialogs are
                // closed and the cursor is centred.
                if (isKeyPressed(1)) {
                    sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
                    Camera cam = camera;
                    for (int i = 0; i < cam.targetX.length; i++) {
                        cam.curX[i] = cam.targetX[i];
                        cam.curY[i] = cam.targetY[i];
                    }
                    resetPending = true;
                    showDialog = false;
                    menuActive = false;
                    showDialog2 = false;
                    showHierarchy = false;
                    cursorX = centerX;
                    cursorY = centerY;
                    cursor.setPosition(centerX, centerY);
                    animTimer = 0;
                    routeStep = 1;
                }

                if (isKeyPressed(131072) || isSoftRightPressed()) {
                    sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
                    startTextReveal(slots, (byte) 0);
                }

                // The test is inverted: the inventory opens only on key 65536 or the left soft
                // key.
                if (!isKeyPressed(65536) && !isSoftLeftPressed()) {
                    break;
                }
                sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
                setMenuItems(POPULATE_INVENTORY, true);
                break;

            case 1:
                // Queue the next hit of the combo while the current one plays
                if (isKeyPressed(262144) || isKeyPressed(32) || isMenuButtonHeld()) {
                    if (player.action == 2 || player.action == 12 || player.action == 22) {
                        menuPush = true;
                    }
                    if (player.action == 3 || player.action == 13 || player.action == 23) {
                        menuPush2 = true;
                    }
                }

                // On a hit's last frame comboStep advances. The queued next hit then starts, or
                // else the player goes back to actions 0/10/20 and element 0.
                if ((player.action == 2 || player.action == 12 || player.action == 22)
                        && ((Entity) player).pathIndex == player.pathLength() - 1) {
                    comboStep++;
                    if (menuPush) {
                        menuPush = false;
                        sendWorldEvent((byte) 3, (byte) 13, (byte) 23);
                    } else {
                        sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
                        player.setElement((byte) 0);
                    }
                }

                if ((player.action == 3 || player.action == 13 || player.action == 23)
                        && ((Entity) player).pathIndex == player.pathLength() - 1) {
                    comboStep++;
                    if (menuPush2) {
                        menuPush2 = false;
                        sendWorldEvent((byte) 4, (byte) 14, (byte) 24);
                    } else {
                        sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
                        player.setElement((byte) 0);
                    }
                }

                if (player.action == 4 || player.action == 14 || player.action == 24) {
                    // Frame 7 of the third hit turns on player2 at offset 6,6. Nothing in this
                    // method turns it off again.
                    if (((Entity) player).pathIndex == 7) {
                        player2.visible = true;
                        player2.offsetX = 6;
                        player2.enabled = true;
                        player2.offsetY = 6;
                    }
                    if (((Entity) player).pathIndex == player.pathLength() - 1) {
                        sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
                        player.setElement((byte) 0);
                    }
                }

                // comboStep may already have been advanced above in this same tick, so getDataAt
                // reads the new step. Damage is 100, and the step wraps to 0 once it reaches
                // getHitCount() - 1.
                if (((Entity) player).pathIndex == player.getDataAt(comboStep)) {
                    updateEnemies(player.getTiles(), comboStep, 100);
                    updateTanks(player.getTiles(), comboStep, 100);
                    if (comboStep >= player.getHitCount() - 1) {
                        comboStep = 0;
                    }
                }
                break;

            case 2:
                // Health falls by one each tick until it is at most 1, and then the player moves
                // to element 3.
                player.setHealth(player.getHealth() - 1);
                if (player.getHealth() <= 1) {
                    menuReturn = true;
                    isIntro2 = false;
                    player.setElement((byte) 3);
                }
                break;

            case 3:
                // Skill being cast
                switch (currentSpriteBowActive) {
                    case 0: {
                        if (((Entity) player).pathIndex == player.pathLength() - 1) {
                            sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
                            player.setElement((byte) 0);
                        }
                        // Frame 8 releases the shot. The direction picks a velocity of 10 along
                        // the facing axis, negative for 2 and 4.
                        if (((Entity) player).pathIndex == 8) {
                            int field2 = player.getX();
                            int value2 = player.getY();
                            switch (player.direction) {
                                case 2:
                                    spawnMonster(currentSpriteBowActive, (byte) 1, field2, value2, 0, 0, -10, 0, 0, 0, (byte) 0, 20, 0);
                                    break;
                                case 4:
                                    spawnMonster(currentSpriteBowActive, (byte) 2, field2, value2, 0, -10, 0, 0, 0, 0, (byte) 2, 20, 0);
                                    break;
                                case 6:
                                    spawnMonster(currentSpriteBowActive, (byte) 2, field2, value2, 0, 10, 0, 0, 0, 0, (byte) 0, 20, 0);
                                    break;
                                case 8:
                                    spawnMonster(currentSpriteBowActive, (byte) 0, field2, value2, 0, 0, 10, 0, 0, 0, (byte) 0, 20, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        if (((Entity) player).pathIndex == player.pathLength() - 1) {
                            sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
                            player.setElement((byte) 0);
                        }
                        if (((Entity) player).pathIndex == 8) {
                            int field2 = player.getX();
                            int value2 = player.getY();
                            // Eight projectiles spread in a circle, 45 degrees apart
                            int scalar = -90;
                            for (int i = 0; i < 8; i++) {
                                // The shift binds looser than the multiplication, so the cos or
                                // sin value is multiplied by the size before the product is
                                // divided by 256. A factor of 128 with a size of 10 gives 5.
                                spawnMonster(currentSpriteBowActive, (byte) i, field2, value2, 0,
                                        MathUtil.cos(scalar) * actors[currentSpriteBowActive].getSize() >> 8,
                                        MathUtil.sin(scalar) * actors[currentSpriteBowActive].getSize() >> 8, 0,
                                        0, 0, (byte) 0, 20, 0);
                                scalar += 45;
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (((Entity) player).pathIndex == 9) {
                            player.setFlag(0, true);
                            actors[2].setAction(0);
                            actors[2].enabled = true;
                            sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
                            player.setElement((byte) 0);
                        }
                        break;
                    }
                    case 3: {
                        // Magic counts down here. At 20, 15, 10 and 5 one object is placed 20
                        // pixels above, right, below or left of the player, with the player
                        // position and angles 270, 0, 90 and 180. The cast ends at 0. Because the
                        // tests are exact, any mark above the starting magic never fires.
                        player.setMagic(player.getMagic() - 1);
                        if (((Entity) player).pathIndex == player.pathLength() - 1) {
                            player.setPathLength(8);
                        }
                        if (player.getMagic() == 0) {
                            sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
                            player.setElement((byte) 0);
                        }
                        if (player.getMagic() == 20) {
                            int field2 = player.getX();
                            int value2 = player.getY();
                            spawnMonster(currentSpriteBowActive, (byte) 0, field2, value2 - 20, 0, 0, 0, 0, field2, value2, (byte) 0, 200, 270);
                        }
                        if (player.getMagic() == 15) {
                            int field2 = player.getX();
                            int value2 = player.getY();
                            spawnMonster(currentSpriteBowActive, (byte) 0, field2 + 20, value2, 0, 0, 0, 0, field2, value2, (byte) 0, 200, 0);
                        }
                        if (player.getMagic() == 10) {
                            int field2 = player.getX();
                            int value2 = player.getY();
                            spawnMonster(currentSpriteBowActive, (byte) 0, field2, value2 + 20, 0, 0, 0, 0, field2, value2, (byte) 0, 200, 90);
                        }
                        if (player.getMagic() == 5) {
                            int field2 = player.getX();
                            int value2 = player.getY();
                            spawnMonster(currentSpriteBowActive, (byte) 0, field2 - 20, value2, 0, 0, 0, 0, field2, value2, (byte) 0, 200, 180);
                        }
                        break;
                    }
                    case 4: {
                        if (((Entity) player).pathIndex == player.pathLength() - 1) {
                            sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
                            player.setElement((byte) 0);
                        }
                        if (((Entity) player).pathIndex == 8) {
                            int field2 = player.getX();
                            int value2 = player.getY();
                            switch (player.direction) {
                                case 2:
                                    spawnMonster(currentSpriteBowActive, (byte) 0, field2, value2, 0, 0, -10, 0, 0, 0, (byte) 0, 20, 0);
                                    break;
                                case 4:
                                    spawnMonster(currentSpriteBowActive, (byte) 0, field2, value2, 0, -10, 0, 0, 0, 0, (byte) 2, 20, 0);
                                    break;
                                case 6:
                                    spawnMonster(currentSpriteBowActive, (byte) 0, field2, value2, 0, 10, 0, 0, 0, 0, (byte) 0, 20, 0);
                                    break;
                                case 8:
                                    spawnMonster(currentSpriteBowActive, (byte) 0, field2, value2, 0, 0, 10, 0, 0, 0, (byte) 0, 20, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 5: {
                        if (((Entity) player).pathIndex == player.pathLength() - 1) {
                            sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
                            player.setElement((byte) 0);
                        }
                        if (((Entity) player).pathIndex == 8) {
                            int field2 = player.getX();
                            int value2 = player.getY();
                            switch (player.direction) {
                                case 2:
                                    spawnMonster(currentSpriteBowActive, (byte) 0, field2, value2 - 20, 0, 0, 0, 0, 0, 0, (byte) 0, 0, 0);
                                    break;
                                case 4:
                                    spawnMonster(currentSpriteBowActive, (byte) 0, field2 - 40, value2 - 1, 0, 0, 0, 0, 0, 0, (byte) 2, 0, 0);
                                    break;
                                case 6:
                                    spawnMonster(currentSpriteBowActive, (byte) 0, field2 + 40, value2 - 1, 0, 0, 0, 0, 0, 0, (byte) 0, 0, 0);
                                    break;
                                case 8:
                                    spawnMonster(currentSpriteBowActive, (byte) 0, field2, value2 + 20, 0, 0, 0, 0, 0, 0, (byte) 0, 0, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 7: {
                        player.setMagic(player.getMagic() - 1);
                        // This skill hits once, on the frame given by getDataAt(3), with damage
                        // taken from its animation at the player's count for the skill.
                        if (((Entity) player).pathIndex == player.getDataAt(3)) {
                            updateEnemies(player.getTiles(), (byte) 3,
                                    animations[currentSpriteBowActive].frameX(player.getCount(currentSpriteBowActive)));
                            updateTanks(player.getTiles(), (byte) 3,
                                    animations[currentSpriteBowActive].frameX(player.getCount(currentSpriteBowActive)));
                        }
                        if (((Entity) player).pathIndex == player.pathLength() - 1) {
                            sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
                            player.setElement((byte) 0);
                        }
                        break;
                    }
                    case 8:
                        // Magic drops before the tests, so starting from 20 the hits fall at 16,
                        // 12, 8 and 4. At 0 the cooldown is set from spriteDefs[0], and the break
                        // leaves before any hit.
                        player.setMagic(player.getMagic() - 1);
                        if (player.getMagic() == 0) {
                            player.setCooldown((int) spriteDefs[0].timer);
                            sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
                            player.setElement((byte) 0);
                            break;
                        }
                        // Hit every fourth tick while channelling
                        if (player.getMagic() % 4 == 0) {
                            updateEnemies(player.getTiles(), (byte) 4,
                                    animations[currentSpriteBowActive].frameX(player.getCount(currentSpriteBowActive)));
                            updateTanks(player.getTiles(), (byte) 4,
                                    animations[currentSpriteBowActive].frameX(player.getCount(currentSpriteBowActive)));
                        }
                        handleDirectionKeys((byte) 30, (byte) 30, (byte) 30);
                        break;
                    case 9: {
                        if (((Entity) player).pathIndex == 9) {
                            player.setFlag(1, true);
                            actors[9].setAction(0);
                            actors[9].enabled = true;
                            sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
                            player.setElement((byte) 0);
                        }
                        break;
                    }
                    case 10:
                    case 11: {
                        // The release comes on the last frame, in the same tick the player returns
                        // to element 0. Speed comes from the actor's size, and the spawn point is
                        // 10 pixels off vertically or 20 sideways.
                        if (((Entity) player).pathIndex == player.pathLength() - 1) {
                            sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
                            player.setElement((byte) 0);
                            int field2 = player.getX();
                            int value2 = player.getY();
                            switch (player.direction) {
                                case 2:
                                    spawnMonster(currentSpriteBowActive, (byte) 1, field2, value2 - 10, 0, 0,
                                            -actors[currentSpriteBowActive].getSize(), 0, 0, 0, (byte) 0, 10, 0);
                                    break;
                                case 4:
                                    spawnMonster(currentSpriteBowActive, (byte) 2, field2 - 20, value2, 0,
                                            -actors[currentSpriteBowActive].getSize(), 0, 0, 0, 0, (byte) 2, 10, 0);
                                    break;
                                case 6:
                                    spawnMonster(currentSpriteBowActive, (byte) 2, field2 + 20, value2, 0,
                                            actors[currentSpriteBowActive].getSize(), 0, 0, 0, 0, (byte) 0, 10, 0);
                                    break;
                                case 8:
                                    spawnMonster(currentSpriteBowActive, (byte) 0, field2, value2 + 10, 0, 0,
                                            actors[currentSpriteBowActive].getSize(), 0, 0, 0, (byte) 0, 10, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 12: {
                        player.setMagic(player.getMagic() - 1);
                        if (((Entity) player).pathIndex == player.pathLength() - 1) {
                            player.setPathLength(8);
                        }
                        if (player.getMagic() == 0) {
                            sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
                            player.setElement((byte) 0);
                        }
                        // A single object appears 10 pixels below the player when magic reaches 8.
                        if (player.getMagic() == 8) {
                            int field2 = player.getX();
                            int value2 = player.getY();
                            spawnMonster(currentSpriteBowActive, (byte) 0, field2, value2 + 10, 0, 0, 0, 0, 0, 0, (byte) 0, 0, 0);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;

            case 4:
                // Shake in place
                if (gameTime % 2 == 0) {
                    player.setPosition(player.getX() - 1, player.getY() - 1);
                } else {
                    player.setPosition(player.getX() + 1, player.getY() + 1);
                }
                if (player.getTimer() < 0) {
                    player.setElement((byte) 0);
                    // When the shake ends, the cooldown is set from spriteDefs[0].timer.
                    player.setCooldown((int) spriteDefs[0].timer);
                    sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
                }
                break;

            case 5:
                if (player.getTimer() < 0) {
                    player.setElement((byte) 0);
                    sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
                    gameOver = false;
                }
                break;

            case 7:
                if (((Entity) player).pathIndex == player.pathLength() - 1) {
                    // Each arrival at the last frame shortens the path by 4, so repeated passes
                    // keep shortening it.
                    player.setPathLength(player.pathLength() - 4);
                }
                if (player.getTimer() == 0) {
                    showMessage(true, 21, null);
                }
                // The whole screen is passed as the area for the input check.
                if (player.getTimer() < 0 && checkMessageInput(-1, 0, 0, screenWidth, screenHeight)) {
                    enterMenu((byte) 2, (byte) 100);
                }
                break;

            default:
                break;
        }

        // The level reports a transition to another map
        if (collider.triggered) {
            isLoaded = true;
            isPaused = true;
            gameActive = false;
            setState(0);

            if (collider.triggerType <= 15) {
                // Division binds tighter than the shift, so types 0-15 give (type / 4) * 2 and
                // types 16-23 give ((type - 16) / 2) * 2, always 0, 2, 4 or 6. Type 9 gives 4 and
                // type 21 gives 4. Types above 23 leave facing as it was.
                facing = (byte) (collider.triggerType / 4 << 1);
            } else if (collider.triggerType > 15 && collider.triggerType <= 23) {
                facing = (byte) ((collider.triggerType - 16) / 2 << 1);
            }

            switch (facing) {
                case 0:
                    // Facings 0 and 4 take their count from the height and 2 and 6 from the width:
                    // one per 16 pixels plus 8, so a height of 320 gives 28.
                    cursorPos = screenHeight / 16 + 8;
                    break;
                case 2:
                    cursorPos = screenWidth / 16 + 8;
                    break;
                case 4:
                    cursorPos = screenHeight / 16 + 8;
                    break;
                case 6:
                    cursorPos = screenWidth / 16 + 8;
                    break;
                default:
                    break;
            }

            // Returning here skips the collider update, the timer decrement and the player update
            // for this tick.
            state = 0;
            return;
        }

        collider.update(player, (byte) 0, (byte) 2);
        // The timer drops after the element switch, so a check for a negative timer fires one tick
        // after the tick that saw 0. In element 7 the message at 0 and the tap check below 0
        // therefore come on successive ticks.
        player.setTimer(player.getTimer() - 1);

        // updatePlayer runs only while isIntro2 is false, and element 2 clears it.
        if (!isIntro2) {
            player.updatePlayer();
        }
    }

    /**
     * Resets the frame count. State 0 waits 1 tick and state 1 waits 6; any other state keeps the
     * previous stateTimer.
     */
    private void setState(int state_) {
        stateFrame = 0;
        this.nextState = state_;

        switch (this.nextState) {
            case 0:
                stateTimer = 1;
                break;
            case 1:
                stateTimer = 6;
                break;
            default:
                break;
        }
    }
}
