import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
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

    // Screen
    public static int screenWidth;
    public static int screenHeight;
    private static int centerX;
    private static int centerY;

    private Image backBuffer;

    private boolean loaded;
    private byte facing;

    // Input system
    private static int heldKeys = 0;
    private static int pressedKeys = 0;
    private static int releasedKeys = 0;
    private static int heldMask = 0;
    private static int firedKeys = 0;
    private static int releasedMask = 0;
    private static boolean firstFrame = true;
    private int offsetX;
    private int offsetY;
    private boolean dirty = false;
    private boolean keyDownHeld = false;
    private boolean keyLeftHeld = false;
    private boolean keyRightHeld = false;
    private boolean areaEnabled = false;
    private boolean buttonOneEnabled = false;
    private boolean buttonTwoEnabled = false;

    // Layout constants
    private static final int[] thresholds = {0, 200};
    private static final int[] centerZone = {80, 200};
    private static final int[] bounds = {-50, 200};
    private static byte pendingPhase = 2;

    private byte bonusChance;

    // Logo images
    private Image[] frameImages;

    private static byte mapPhase = Settings.defaultMusic;
    private Image[] buttonImages;

    private byte loadingStep;
    private Image[] iconImages;
    private String[] labels;
    private Image[] backgroundImages;
    private int animTick;
    private short menuAction;
    private short cursorRow;
    private boolean listMode;
    private short[] buttonStates;
    private int comboTimer;
    private int bonusCounter;
    private byte mapSelection;
    private byte toggleValue;
    private int animFrame;
    private int animLimit;
    private boolean scrollReverse;
    private String[] hintTexts;
    private int doorIndex;
    private int endLine;
    private int scrollOffset;
    private String exitPrompt;
    private String[] labels2;
    private Image[] iconImages2;
    private PlayerUnit bossSprite;
    private SpriteSheet[] images2;
    private Label actorCursor;
    private static int menuLeftX;
    private static int frameCounter;
    private static int menuRightX;
    private static int animFrame3;
    public static Sprite[] spriteDefs;
    private static boolean cameraFollow = true;
    public static String[][] archiveEntries;
    public static boolean[] archiveExists;

    // =====================================================================
    //  Input handling
    // =====================================================================
    protected final void keyPressed(int keyCode) {
        // While firstFrame is false, every key event wipes all pending key state and is dropped,
        // so no key is recorded until firstFrame is true again.
        if (!firstFrame) {
            clearKeys();
            return;
        }

        int mask = keyToMask(keyCode);
        pressedKeys = (pressedKeys | mask);
        heldKeys = (heldKeys | mask);
    }



    protected final void keyReleased(int keyCode) {
        if (!firstFrame) {
            clearKeys();
            return;
        }

        int mask = keyToMask(keyCode);
        releasedKeys = (releasedKeys | mask);
        heldKeys = (heldKeys & (~mask));
    }

    //当前帧按键状态查询
    private static final boolean isFired(int mask) {
        if ((firedKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    private static final boolean isReleased(int mask) {
        if ((releasedMask & mask) != 0) {
            return true;
        }
        return false;
    }

    private static final boolean isHeld(int mask) {
        if ((heldMask & mask) != 0) {
            return true;
        }
        return false;
    }

    private static final void clearKeys() {
        heldKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;
    }

    // Maps a key code to its bit in the key masks
    private static final int keyToMask(int keyCode) {
        switch (keyCode) {
            case KEY_NUM0:
                return 1;
            case KEY_NUM1:
                return 2;
            case KEY_NUM2:
                return 4;
            case KEY_NUM3:
                return 8;
            case KEY_NUM4:
                return 16;
            case KEY_NUM5:
                return 32;
            case KEY_NUM6:
                return 64;
            case KEY_NUM7:
                return 128;
            case KEY_NUM8:
                return 256;
            case KEY_NUM9:
                return 512;
            case KEY_STAR:
                return 2048;
            case KEY_POUND:
                return 1024;
            case -1:
                return 4096;
            case -2:
                return 8192;
            case -3:
                return 16384;
            case -4:
                return 32768;
            case -5:
                return 262144;
            case -6:
                return 65536;
            case -7:
                return 131072;
            default:
                return 0;
        }
    }

    protected final void pointerPressed(int pointerX, int pointerY) {
        // A press marks touch as down and held. Dragging sets dirty until the next press or
        // release.
        keyDownHeld = true;
        keyRightHeld = true;
        dirty = false;
        offsetX = pointerX;
        offsetY = pointerY;

    }

    protected final void pointerReleased(int pointerX, int pointerY) {
        keyLeftHeld = true;
        // A release sets keyLeftHeld, which only clearPointer resets, and ends the hold.
        keyRightHeld = false;
        dirty = false;
        offsetX = pointerX;
        offsetY = pointerY;
    }

    protected final void pointerDragged(int pointerX, int pointerY) {
        dirty = true;
        offsetX = pointerX;
        offsetY = pointerY;
    }

    private void clearPointer() {
        keyDownHeld = false;
        keyLeftHeld = false;
        dirty = false;
    }

    private boolean isSoftLeftPressed() {
        // This is a 40x20 box in the bottom-left corner. isSoftRightPressed uses the same box in
        // the bottom-right corner.
        if (isInArea(0, (0 + screenHeight) - 20, 40, 20)) {
            return true;
        }
        return false;
    }

    private boolean isSoftRightPressed() {
        if (isInArea((0 + screenWidth) - 40, (0 + screenHeight) - 20, 40, 20)) {
            return true;
        }
        return false;
    }

    private boolean isScreenTouched() {
        if (isInArea(0, 0, screenWidth, screenHeight)) {
            return true;
        }
        return false;
    }

    /**
     * The edges are exclusive and nothing matches unless areaEnabled is set. For the 40x20
     * soft-left box, a touch at x=0 or x=40 misses.
     */
    private boolean isInArea(int areaX, int areaY, int areaW, int areaH) {
        if (areaEnabled) if (offsetX > areaX && offsetX < areaX + areaW && offsetY > areaY && offsetY < areaY + areaH)
            return true;
        return false;
    }

    /**
     * Only the top-left corner is used. The box is always 30x30, whatever areaW and areaH are.
     */
    private boolean isInButtonOne(int areaX, int areaY, int areaW, int areaH) {
        if (buttonOneEnabled) if (offsetX > areaX && offsetX < areaX + 30 && offsetY > areaY && offsetY < areaY + 30)
            return true;
        return false;
    }

    private boolean isInButtonTwo(int areaX, int areaY, int areaW, int areaH) {
        if (buttonTwoEnabled) if (offsetX > areaX && offsetX < areaX + 30 && offsetY > areaY && offsetY < areaY + 30)
            return true;
        return false;
    }

    private boolean isMenuButtonPressed() {
        // The button sits 50 px left of the right edge at y=200. With screenWidth 240 it covers x
        // 190..220 and y 200..230.
        if (isInArea((0 + screenWidth) + bounds[0], 0 + centerZone[1], 30, 30)) {
            return true;
        }
        return false;
    }


    /**
     * An IOException stops the loop, and the images after the failed one stay null.
     */
    private void loadLogoImages() {
        frameImages = new Image[3];
        int index = 0;
        try {
            while (index < frameImages.length) {
                frameImages[index] = Image.createImage("/logo" + index + ".png");
                index++;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clearing every slot and the array lets the images be collected. gc runs even when nothing
     * was loaded.
     */
    private void releaseLogoImages() {
        if (frameImages != null) {
            int index = 0;
            while (index < frameImages.length) {
                if (frameImages[index] != null) {
                    frameImages[index] = null;
                }
                index++;
            }
            frameImages = null;
        }
        System.gc();
    }


    private void releaseHudImages() {
        if (buttonImages != null) {
            int index = 0;
            while (index < buttonImages.length) {
                if (buttonImages[index] != null) {
                    buttonImages[index] = null;
                }
                index++;
            }
            buttonImages = null;
        }
        System.gc();
    }

    private void loadLevelImages() {
        iconImages = new Image[2];
        int index = 0;
        try {
            while (index < iconImages.length) {
                iconImages[index] = Image.createImage("/l" + index + ".png");
                index++;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void enterMenu(byte phase, byte bonusChance) {
        // loadingStep goes back to 0 so loading starts again from the first step.
        loadingStep = 0;
        // A random tip is wrapped to the screen width less 20 px. The parameter hides the field,
        // so this.bonusChance is used to store it.
        labels = TextRenderer.wrapText(StringTables.tipTexts[TrigMath.randomInRange(0, StringTables.tipTexts.length - 1)], null, (screenWidth - 20));
        pendingPhase = phase;
        this.bonusChance = bonusChance;

    }

    private void saveSlot(byte slot) {
        String str = "存储中。。。。。。" + slot;
        // The slot is marked as used before the data is written out.
        archiveExists[slot] = true;
        TimeZone zone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(zone);
        // Each archiveEntries row needs at least five slots, for year, month, day, hour and
        // minute.
        archiveEntries[slot][0] = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar.MONTH starts at 0, so one is added to store 1..12.
        archiveEntries[slot][1] = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        archiveEntries[slot][2] = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        archiveEntries[slot][3] = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        archiveEntries[slot][4] = String.valueOf(calendar.get(Calendar.MINUTE));
        str = "存储成功：" + slot;
        GameStorage.saveDataNum();
        GameStorage.saveGameData(slot);
    }

    private void loadTitleImage() {
        backgroundImages = new Image[1];
        try {
            backgroundImages[0] = Image.createImage("/t0.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void releaseTitleImage() {
        if (backgroundImages != null) {
            int index = 0;
            while (index < backgroundImages.length) {
                if (backgroundImages[index] != null) {
                    backgroundImages[index] = null;
                }
                index++;
            }
            backgroundImages = null;
        }
        System.gc();
    }

    private void loadMenuImages() {
        // The images load once and stay until iconImages2 is set back to null.
        if (iconImages2 == null) {
            iconImages2 = new Image[14];
            try {
                iconImages2[0] = Image.createImage("/menuMark.png");
                iconImages2[1] = Image.createImage("/menuFont0.png");
                iconImages2[2] = Image.createImage("/menuFont1.png");
                iconImages2[3] = Image.createImage("/menuFont2.png");
                iconImages2[4] = Image.createImage("/menuFont3.png");
                iconImages2[5] = Image.createImage("/menuFont4.png");
                iconImages2[6] = Image.createImage("/menuFont5.png");
                iconImages2[7] = iconImages2[2];
                iconImages2[8] = Image.createImage("/menuFont6.png");
                iconImages2[9] = Image.createImage("/menuFont7.png");
                // menuFont8 is never loaded. Slot 7 reuses the slot 2 image instead of loading its
                // own.
                iconImages2[10] = Image.createImage("/menuFont9.png");
                // end.png loads before the two soft-key images. If it fails, slots 11 and 12 stay
                // null. Because the array is already non-null, a failed load is never retried.
                iconImages2[13] = Image.createImage("/end.png");
                iconImages2[11] = Image.createImage("/uiSoft0.png");
                iconImages2[12] = Image.createImage("/uiSoft1.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void initMenuLayout() {
        if (actorCursor == null) {
            actorCursor = new Label();
            actorCursor.setText("/menu0.l330");
        }
        if (images2[86] == null) {
            images2[86] = new SpriteSheet("/menu0.g330", "/menu0.png");
        }
        if (bossSprite == null) {
            bossSprite = new PlayerUnit(spriteDefs[0]);
            bossSprite.setName("/spr0.l330");
            // images2[0] is created together with bossSprite, so it is filled only on the first
            // call.
            images2[0] = new SpriteSheet("/spr0.g330", "/spr0.png");
        }
        actorCursor.setPosition(centerX, centerY);
        // The menu panel bounds come from frame 5 of sheet 86, placed at the cursor's position,
        // which is the screen centre.
        menuLeftX = 0 + images2[86].frameLeft(5, actorCursor.getX());
        frameCounter = 0 + images2[86].frameTop(5, actorCursor.getY());
        menuRightX = images2[86].frameWidth(5, actorCursor.getX());
        animFrame3 = images2[86].frameHeight(5, actorCursor.getY());
    }

    private void setMenuItems(short[] items, boolean listMode) {
        animTick = 0;
        menuAction = 0;
        cursorRow = 0;
        buttonStates = items;
        this.listMode = listMode;
        if (this.listMode) {
            // Only list mode changes cameraFollow here; a false listMode leaves it as it was.
            cameraFollow = false;
        }
        // This is the row pitch, the usable menu height shared across the items. With animFrame3
        // 100 and 3 items it is 30 px per row, and the first row starts 5 px below frameCounter.
        // An empty items array throws ArithmeticException here.
        bonusCounter = (animFrame3 - 10) / buttonStates.length;
        comboTimer = frameCounter + 5;
        System.out.println("menuFontY:" + comboTimer);
    }

    private void updateMenu() {


        int stringWidth;
        animTick++;
        switch(menuAction) {
            case 0:
                if (isFired(8192) || isFired(256))  {
                    cursorRow = ((byte) (cursorRow < buttonStates.length - 1 ? cursorRow + 1 : 0));
                }
                if (isFired(4096) || isFired(4))  {
                    cursorRow = ((byte) (cursorRow > 0 ? cursorRow - 1 : buttonStates.length - 1));
                }
                if (isFired(262144)|| isFired(32) || isFired(65536) || isSoftLeftPressed())  {
                    applyMenuAction(cursorRow);
                }
                // The first touched row is taken and the rest of the frame is skipped. This stops
                // a second action firing in the same update.
                if (areaEnabled) for (int i = 0; i < buttonStates.length; i++) {
                    if (isInArea(centerX - 40, comboTimer + i * bonusCounter, 80, 20)) {
                        cursorRow = ((short)i);
                        applyMenuAction(cursorRow);
                        return;
                    }
                }
                break;
            case 1:
                // State 1 is never left here, so enterMenu runs again on every update while in it.
                enterMenu(((byte) 5), ((byte) 100));

                break;
            case 2:
                if (isFired(8192) || isFired(256))  {
                    mapSelection = ((byte) (mapSelection < StringTables.progressLabels.length - 1 ? mapSelection + 1 : 0));
                }
                if (isFired(4096) || isFired(4))  {
                    mapSelection = ((byte) (mapSelection > 0 ? mapSelection - 1 : StringTables.progressLabels.length - 1));
                }
                if (isFired(262144) || isFired(65536) || isFired(32) || isSoftLeftPressed())  {
                    // A slot is loaded only if its archive exists. Touching an empty slot selects
                    // it but does nothing else.
                    if (archiveExists[((int) mapSelection)]) {
                        enterMenu(((byte) 7), ((byte) 1));
                    }
                }
                if (areaEnabled) {
                    for (int slot = 0; slot < StringTables.progressLabels.length; slot++) {
                        // Slot rows are 54 px tall and start 66 px above centre, 88 px wide.
                        if (isInArea(centerX - 44, centerY - 66 + slot * 54, 88, 54)) {
                            mapSelection = ((byte) slot);
                            if (archiveExists[((int) mapSelection)]) {
                                enterMenu(((byte) 7), ((byte) 1));
                            }
                            break;
                        }
                    }
                }
                if (isFired(131072) || isSoftRightPressed())  {
                    menuAction = 0;
                }
                break;
            case 3:
                if (isFired(8192) || isFired(32768) || isFired(4) || isFired(16) || isFired(4096) || isFired(16384) || isFired(64) || isFired(256) || isInArea(centerX - 8, centerY - 32, 80, 32))  {
                    // This flips between 0 and 1. It fires on every update while a direction is
                    // fired or the last touch lies inside the box.
                    toggleValue = ((byte) (toggleValue <= 0 ? 1 : 0));
                }
                if (isFired(262144) || isFired(65536) || isFired(32) || isSoftLeftPressed())  {
                    // The chosen value takes effect and the track restarts before going back to
                    // the main list.
                    mapPhase = ((byte) toggleValue);
                    playTrack(((byte) 1));

                    menuAction = 0;
                }
                if (isFired(131072) || isSoftRightPressed())  {
                    menuAction = 0;
                }
                break;
            case 4:
                if (isFired(32768) || isFired(64) || isInArea(centerX, centerY + 72, 40, 32))  {
                    // Pages wrap at both ends. The cast keeps animFrame a valid index into
                    // controlHelpTexts.
                    animFrame = ((byte) (animFrame < StringTables.controlHelpTexts.length - 1 ? animFrame + 1 : 0));
                    applyOptionChange();
                }
                if (isFired(16384) || isFired(16) || isInArea(centerX - 48, centerY + 72, 40, 32))  {
                    animFrame = ((byte) (animFrame > 0 ? animFrame - 1 : StringTables.controlHelpTexts.length - 1));
                    applyOptionChange();
                }
                // Help text 140 px or wider scrolls back and forth. With stringWidth 200,
                // animLimit runs down to -61 and back up to 1, then repeats. Shorter text stays at
                // 0.
                if ((stringWidth = TextRenderer.font.stringWidth(StringTables.controlHelpTexts[animFrame])) >= 140) {
                    if (scrollReverse) {
                        if (animLimit >= (140 - stringWidth)) {
                            animLimit--;
                        } else {
                            scrollReverse = false;
                        }
                    } else if (animLimit <= 0) {
                        animLimit++;
                    } else {
                        scrollReverse = true;
                    }
                } else {
                    animLimit = 0;
                }
                actorCursor.update();
                bossSprite.update();
                if (isFired(131072) || isSoftRightPressed())  {
                    menuAction = 0;
                }
                break;
            case 5:
                if (isFired(8192) || isFired(256) || isInArea(centerX - 88, centerY + 4, 176, 100))  {
                    // doorIndex is the first credit line shown and wraps between 0 and endLine -
                    // scrollOffset.
                    doorIndex = ((byte) (doorIndex < endLine - scrollOffset ? doorIndex + 1 : 0));
                }
                if (isFired(4096) || isFired(4) || isInArea(centerX - 88, centerY - 104, 176, 100))  {
                    // If all credit lines fit on one page, endLine - scrollOffset is negative and
                    // doorIndex is held at 0 in both directions.
                    if (endLine - scrollOffset < 0) {
                        doorIndex = 0;
                    } else {
                        doorIndex = ((byte) (doorIndex > 0 ? doorIndex - 1 : endLine - scrollOffset));
                    }
                }
                if (isFired(131072) || isSoftRightPressed())  {
                    menuAction = 0;
                }
                break;
            case 6:
                if (isFired(65536) || isSoftLeftPressed())  {
                    menuAction = 11;
                }
                if (isFired(131072) || isSoftRightPressed())  {
                    menuAction = 0;
                }
                break;
            case 7:
                // State 7 only restores these flags and stays in state 7.
                listMode = false;
                cameraFollow = true;
                break;
            case 8:
                if (isFired(8192) || isFired(256))  {
                    mapSelection = ((byte) (mapSelection < StringTables.progressLabels.length - 1 ? mapSelection + 1 : 0));
                }
                if (isFired(4096) || isFired(4))  {
                    mapSelection = ((byte) (mapSelection > 0 ? mapSelection - 1 : StringTables.progressLabels.length - 1));
                }
                if (isFired(262144) || isFired(65536) || isFired(32) || isSoftLeftPressed())  {
                    saveSlot(mapSelection);
                }
                if (areaEnabled) {
                    for (int i3 = 0; i3 < StringTables.progressLabels.length; i3++) {
                        if (isInArea(centerX - 44, centerY - 66 + i3 * 54, 88, 54)) {
                            mapSelection = ((byte) i3);
                            saveSlot(mapSelection);
                            break;
                        }
                    }
                }
                if (isFired(131072) || isSoftRightPressed())  {
                    menuAction = 0;
                }
                break;
            case 9:
                if (isFired(65536) || isSoftLeftPressed())  {
                    listMode = false;
                    cameraFollow = true;
                    // Leaving asks for phase 2 through enterMenu.
                    enterMenu(((byte) 2), ((byte) 100));
                }
                if (isFired(131072) || isSoftRightPressed())  {
                    menuAction = 0;
                }
                break;
            case 10:
                if (isFired(65536) || isSoftLeftPressed())  {
                    active = false;
                    GameMIDlet.openSite();
                }
                if (isFired(131072) || isSoftRightPressed())  {
                    menuAction = 0;
                }
                break;
            case 11:
                // Both confirm paths set active to false before opening the site.
                if (isFired(65536) || isSoftLeftPressed())  {
                    active = false;
                    GameMIDlet.openSite();
                }
                if (isFired(131072) || isSoftRightPressed())  {
                    // Declining the site shuts the MIDlet down instead of going back to the menu.
                    midlet.shutdown();
                }
                break;
        }
    }

    private void applyMenuAction(int action) {
        switch (buttonStates[action]) {
            case 2:
                mapSelection = 0;
                break;
            case 3:
                // Any nonzero mapPhase shows as 1, so the toggle always starts at 0 or 1.
                if (mapPhase == 0) {
                    toggleValue = 0;
                } else {
                    toggleValue = 1;
                }
                break;
            case 4:
                animFrame = 0;
                animLimit = 0;
                scrollReverse = true;
                // Help page n uses cursor animation n + 1. applyOptionChange keeps the same rule.
                actorCursor.setAnimation(1 + animFrame);
                bossSprite.setAction(11);
                break;
            case 5:
                doorIndex = 0;
                hintTexts = StringTables.credits;
                endLine = StringTables.credits.length;
                // This is how many text lines fit in 152 px. With lineHeight 16 that is 9, so 20
                // credit lines give doorIndex 0..11.
                scrollOffset = 152 / TextRenderer.lineHeight();
                break;
            case 6:
                exitPrompt = "确定退出游戏?";
                break;
            case 9:
                // The text wraps 20 px narrower than the menu panel.
                labels2 = TextRenderer.wrapText("是否确定返回主菜单？@未保存的进度将会丢失！", null, (menuRightX - 20));
                break;
        }
        // Item codes double as state numbers. The per-state setup above must run before updateMenu
        // sees the new state.
        menuAction = buttonStates[action];
    }

    private void applyOptionChange() {
        animLimit = 0;
        scrollReverse = true;
        actorCursor.setAnimation((1 + animFrame));
        // Each help page poses the sprite differently, and pages 6 and 7 share the idle pose. Any
        // other value keeps the previous pose.
        switch(animFrame) {
            case 0:
                bossSprite.setAction(11);
                bossSprite.setDirection(0);
                break;
            case 1:
                bossSprite.setAction(1);
                bossSprite.setDirection(0);
                break;
            case 2:
                bossSprite.setAction(21);
                bossSprite.setDirection(2);
                break;
            case 3:
                bossSprite.setAction(21);
                bossSprite.setDirection(0);
                break;
            case 4:
                bossSprite.setAction(2);
                bossSprite.setDirection(0);
                break;
            case 5:
                bossSprite.setAction(8);
                bossSprite.setDirection(0);
                break;
            case 6:
            case 7:
                bossSprite.setAction(0);
                bossSprite.setDirection(0);
                break;
        }
    }

}
