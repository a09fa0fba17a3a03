import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends Canvas implements Runnable {

    private static GameMIDlet midlet;
    private static boolean active = true;
    private static boolean soundOn = true;
    private boolean needsRedraw = false;
    private static int scrollX2;
    private static int scrollY;
    public static int screenWidth;
    public static int screenHeight;
    private static int centerX;
    private static int centerY;
    private Image backBuffer;
    private boolean loaded;
    private static int score = 0;
    private static int battleCount = 0;
    private static int battleStep2 = 0;
    private static boolean firstFrame = true;
    private int offsetX;
    private int offsetY;
    private static final int[] thresholds = {
        0, 200
    };
    private static byte phase2 = 2;
    public static int frameCount;
    private int cameraX;
    private int bonusCounter;
    private Image[] iconImages2;
    private static final int[] colors = {
        0xf7d694, 0x5a0000
    };
    private int dialogX;
    private int cameraFlag;
    private Actor2[] headSprites;
    private SpriteSheet[] effects2;
    private boolean dialogOpen2;
    private byte dialogState;
    private int itemCount;
    private int maxPage;
    private short speakerId;
    private short faceSlot;
    private short faceSide;
    private int mapCols;
    private int mapCursorY;
    private int pageIndex;
    private int colCount;
    private int frameTime;
    private String[] lines;
    private int lineCount;
    private int[] rowBuffer;
    private static final int[] mapLimits = {
        41, 31, 0, 0, 34, 13, 32, 35, 32, 31, 7
    };
    private Level level;
    private PlayerUnit buttonStates;
    public static PlayerUnit player;
    private Monster[] baseSprites;
    private Monster[] activeEnemies;
    private Projectile[] actorList;
    private Projectile[] beingInstances;
    private Trap[] baseSlots;
    private Trap[] enemyInstances;
    private Tile[] baseTiles;
    private Tile[] emptyLinks;
    private Tile[] bulletTemplates;
    private Tile[] bullets2;
    private Actor[] effects;
    private Actor[] actors2;
    private Actor[] activeUnits;
    private Sprite cursor;
    private Sprite[] cursors;
    private SpriteSheet[] images2;
    public static Image[] images;
    private Label actorCursor;
    private Label cursor2;
    private static int menuLeftX;
    private static int frameCounter;
    private static int menuRightX;
    private static int animFrame3;
    public static ItemDef[] spriteDefs;
    public static ItemData[] itemDefs;
    public static CardData[] dialogs;
    public static AnimationData[] animations;
    private static AnimeData[] animes;
    private Tile doorSprite;
    private Tile[] doorSlots;
    private LevelRenderer collider;

    /**
     * Type 0 places the actor and then sets visibility and action. Type 1 changes action and
     * motion, type 2 changes motion only. Type 3 sets action 10 and then fires from 2 pixels below
     * the actor. Other types do nothing.
     */
    private void renderEffect(Actor2 actor, EffectFrame effect) {
        switch (effect.type) {
            case 1: {
                actor.setAction(effect.action);
                applyCommand(actor, effect.motionValue, effect.motionKind);
                return;
            }
            case 2: {
                applyCommand(actor, effect.motionValue, effect.motionKind);
                return;
            }
            case 3: {
                actor.setAction(10);
                spawnBullet(
                        (byte) 1,
                        (byte) effect.bulletType,
                        actor.getX(),
                        actor.getY() + 2,
                        40, 0, 0, 0,
                        (byte) 0, 0, 0);
                return;
            }
            case 0: {
                actor.init(effect.posX, effect.posY, effect.facing);
                applyCommand(actor, effect.motionValue, effect.motionKind);
                actor.visible = effect.visible;
                actor.enabled = effect.visible;
                actor.setAction(effect.action);
                return;
            }
        }
    }

    /**
     * Sets the motion first and then takes one step at the actor's speed. Any direction other than
     * 2, 4, 6 or 8 leaves the actor where it is.
     */
    private static void applyCommand(Actor2 actor, short value, short extra) {
        actor.setMotion((byte) extra, value);
        // direction codes follow the keypad: 2 down, 4 left, 6 right, 8 up
        switch (actor.direction) {
            case 2:
                actor.moveDown(actor.getSpeed());
                return;
            case 4:
                actor.moveLeft(actor.getSpeed());
                return;
            case 6:
                actor.moveRight(actor.getSpeed());
                return;
            case 8:
                actor.moveUp(actor.getSpeed());
                return;
        }
    }

    /**
     * The sprite kind picks which instance array the slot indexes. An unlisted kind returns null,
     * and the slot must be within that array.
     */
    private Actor2 resolveTarget(SpawnData spawn) {
        Actor2 target = null;
        switch (spriteDefs[spawn.spriteId].kind) {
            case 0:
                target = player;
                break;
            case 1:
                target = activeEnemies[spawn.slot];
                break;
            case 2:
                target = beingInstances[spawn.slot];
                break;
            case 3:
                target = enemyInstances[spawn.slot];
                break;
            case 4:
                target = emptyLinks[spawn.slot];
                break;
        }
        return target;
    }

    /**
     * -1 means the sprite has no head. The layout and the sheet are each loaded at most once and
     * then cached by index.
     */
    private void loadHeadSprite(int index) {
        if (index != -1 && headSprites[index] == null) {
            headSprites[index] = new Actor2();
            headSprites[index].load("/head" + index + ".l330");
        }
        if (index != -1 && effects2[index] == null) {
            effects2[index] = new SpriteSheet("/head" + index + ".g330", "/head" + index + ".png");
        }
    }

    /**
     * Opens the dialog box below the screen and sizes it to the text. faceSlot -1 means no
     * portrait; any other value needs headSprites and effects2 at that index already filled by
     * loadHeadSprite.
     */
    private void openDialog(String text, short speaker, short side, short slot) {
        dialogOpen2 = true;
        dialogState = 0;
        itemCount = 0;
        speakerId = speaker;
        faceSlot = spriteDefs[speakerId].headId;
        faceSide = side;
        // mapCols holds the box's top edge; it starts at screenHeight so the box begins fully off
        // the bottom.
        mapCols = screenHeight;
        colCount = (screenWidth / 12);
        // Box height in 12-pixel tile rows, enough for three text lines plus one row. With a
        // 16-pixel font: (20 * 3) / 12 = 5, plus 1 gives 6 rows, so mapCursorY is 72 pixels.
        pageIndex = (1 + ((TextRenderer.getFontHeight() + 4) * 3) / 12);
        mapCursorY = pageIndex * 12;
        if (faceSlot != -1) {
            // Wrap width leaves 12 pixels of margin per side, and with a portrait another 90 for
            // the face. On a 240-wide screen that is 126 pixels with a face and 216 without.
            frameTime = screenWidth - 24 - 90;
            switch (faceSide) {
                case 0:
                    // The portrait starts half its width past the left edge and slides right 30
                    // pixels per move. Side 1 mirrors this from the right with transform 2.
                    headSprites[faceSlot].setPosition(0 - (headSprites[faceSlot].getWidth() >> 1), 0 + screenHeight);
                    headSprites[faceSlot].setTransform(0);
                    headSprites[faceSlot].moveRight(30);
                    break;
                case 1:
                    headSprites[faceSlot].setPosition(0 + screenWidth + (headSprites[faceSlot].getWidth() >> 1), 0 + screenHeight);
                    headSprites[faceSlot].setTransform(2);
                    headSprites[faceSlot].moveLeft(30);
                    break;
            }
            headSprites[faceSlot].setAnimation(slot);
        } else {
            frameTime = screenWidth - 24;
        }
        lines = TextRenderer.wrapText(text, null, frameTime);
        lineCount = (short) TextRenderer.getLineCount();
        // Pages hold three lines, so maxPage is the last page index: 6 lines give 1 and 7 lines
        // give 2. No lines gives -1, which closes the dialog on the first press.
        if (lineCount % 3 == 0) {
            maxPage = lineCount / 3 - 1;
        } else {
            maxPage = lineCount / 3;
        }
    }

    // states: 0 slide box in, 1 slide face in, 2 slide face out, 3 show text, 4 slide box out
    private boolean updateDialog() {
        switch (dialogState) {
            case 0:
                // Rises 30 pixels per frame and is clamped to screenHeight - mapCursorY. With a
                // 72-pixel box this takes three frames.
                mapCols -= 30;
                if (mapCols <= screenHeight - mapCursorY) {
                    mapCols = screenHeight - mapCursorY;
                    if (faceSlot == -1) {
                        dialogState = 3;
                    } else {
                        dialogState = 1;
                    }
                }
                break;
            case 1:
                headSprites[faceSlot].move();
                switch (faceSide) {
                    case 0:
                        // Snap to exactly half the width inside the edge, so an overshoot from the
                        // 30-pixel step never shows.
                        if (headSprites[faceSlot].getX() >= 0 + (headSprites[faceSlot].getWidth() >> 1)) {
                            headSprites[faceSlot].setPosition(0 + (headSprites[faceSlot].getWidth() >> 1), 0 + screenHeight);
                            dialogState = 3;
                        }
                        break;
                    case 1:
                        if (headSprites[faceSlot].getX() <= 0 + screenWidth - (headSprites[faceSlot].getWidth() >> 1)) {
                            headSprites[faceSlot].setPosition(0 + screenWidth - (headSprites[faceSlot].getWidth() >> 1), 0 + screenHeight);
                            dialogState = 3;
                        }
                        break;
                }
                break;
            case 2:
                headSprites[faceSlot].move();
                switch (faceSide) {
                    case 0:
                        if (headSprites[faceSlot].getX() <= 0 - (headSprites[faceSlot].getWidth() >> 1)) {
                            headSprites[faceSlot].setPosition(0 - (headSprites[faceSlot].getWidth() >> 1), 0 + screenHeight);
                            dialogState = 4;
                        }
                        break;
                    case 1:
                        if (headSprites[faceSlot].getX() >= 0 + screenWidth + (headSprites[faceSlot].getWidth() >> 1)) {
                            headSprites[faceSlot].setPosition(0 + screenWidth + (headSprites[faceSlot].getWidth() >> 1), 0 + screenHeight);
                            dialogState = 4;
                        }
                        break;
                }
                break;
            case 3:
                // Any of these inputs turns the page. On the last page the portrait's motion is
                // reversed, so it slides back out before the box drops.
                if (isFired(0x40000) || isFired(0x10000) || isFired(32) || isSoftLeftPressed() || isScreenTouched()) {
                    if (itemCount < maxPage) {
                        itemCount += 1;
                    } else {
                        if (faceSlot != -1) {
                            switch (faceSide) {
                                case 0:
                                    headSprites[faceSlot].moveLeft(30);
                                    break;
                                case 1:
                                    headSprites[faceSlot].moveRight(30);
                                    break;
                            }
                            dialogState = 2;
                        } else {
                            dialogState = 4;
                        }
                    }
                }
                break;
            case 4:
                mapCols += 30;
                if (mapCols >= screenHeight) {
                    mapCols = screenHeight;
                    dialogOpen2 = false;
                    return true;
                }
                break;
        }
        // The portrait keeps animating in every state, not just while text is shown.
        if (faceSlot != -1) {
            headSprites[faceSlot].animate();
        }
        return false;
    }

    private void paintDialog(Graphics graphics) {
        switch (dialogState) {
            case 0:
                paintBackground(graphics, 0, mapCols);
                return;
            case 1:
                paintBackground(graphics, 0, mapCols);
                if (faceSlot != -1) {
                    effects2[faceSlot].draw(
                            graphics,
                            headSprites[faceSlot].getX(),
                            headSprites[faceSlot].getY(),
                            headSprites[faceSlot].getAnimation(),
                            headSprites[faceSlot].getFrame());
                    return;
                }
                break;
            case 2:
                paintBackground(graphics, 0, mapCols);
                if (faceSlot != -1) {
                    effects2[faceSlot].draw(
                            graphics,
                            headSprites[faceSlot].getX(),
                            headSprites[faceSlot].getY(),
                            headSprites[faceSlot].getAnimation(),
                            headSprites[faceSlot].getFrame());
                    return;
                }
                break;
            case 3:
                // The name label goes on the side opposite the portrait: at the right when the
                // face is on the left, and at x 10 otherwise.
                switch (faceSide) {
                    case 0:
                        paintLabel(
                                graphics,
                                spriteDefs[speakerId].name,
                                0 + screenWidth
                                - (TextRenderer.font.stringWidth(spriteDefs[speakerId].name) + 24),
                                mapCols - (TextRenderer.getFontHeight() + 10));
                        break;
                    case 1:
                        paintLabel(
                                graphics,
                                spriteDefs[speakerId].name,
                                10,
                                mapCols - (TextRenderer.getFontHeight() + 10));
                        break;
                }
                // The box is painted after the label, so it covers whatever part of the label
                // reaches below the box top.
                paintBackground(graphics, 0, mapCols);
                graphics.setColor(colors[1]);
                if (faceSlot != -1) {
                    switch (faceSide) {
                        case 0:
                            // Text starts at x 102 to clear the 90-pixel portrait area plus the
                            // 12-pixel margin. Anchor 20 is TOP|LEFT.
                            for (int line = 0; line < 3; line++) {
                                if (line + itemCount * 3 < lines.length) {
                                    graphics.drawString(
                                            lines[line + itemCount * 3],
                                            102,
                                            0 + mapCols + 4 + line * (4 + TextRenderer.getFontHeight()),
                                            20);
                                }
                            }
                            break;
                        case 1:
                            for (int line = 0; line < 3; line++) {
                                if (line + itemCount * 3 < lines.length) {
                                    graphics.drawString(
                                            lines[line + itemCount * 3],
                                            12,
                                            0 + mapCols + 4 + line * (4 + TextRenderer.getFontHeight()),
                                            20);
                                }
                            }
                            break;
                    }
                } else {
                    for (int line = 0; line < 3; line++) {
                        if (line + itemCount * 3 < lines.length) {
                            graphics.drawString(
                                    lines[line + itemCount * 3],
                                    0 + ((screenWidth - frameTime) >> 1),
                                    0 + mapCols + 4 + line * (4 + TextRenderer.getFontHeight()),
                                    20);
                        }
                    }
                }
                // The portrait is drawn last so it overlaps the box.
                if (faceSlot != -1) {
                    effects2[faceSlot].draw(
                            graphics,
                            headSprites[faceSlot].getX(),
                            headSprites[faceSlot].getY(),
                            headSprites[faceSlot].getAnimation(),
                            headSprites[faceSlot].getFrame());
                    return;
                }
                break;
            case 4:
                paintBackground(graphics, 0, mapCols);
                break;
        }
    }

    /**
     * Label width is counted in 12-pixel cells: text width / 12, plus one edge cell per side. A
     * 50-pixel name gives 4 + 2 = 6 cells, 72 pixels. This assumes each tile cell of images[24] is
     * 12 pixels.
     */
    private void paintLabel(Graphics graphics, String text, int left, int top) {
        int width = (TextRenderer.font.stringWidth(text) / 12) + 2;
        paintTiled(graphics, images[24], left, top, 3, width);
        // Anchor 17 is TOP|HCENTER, centred on the tiled width rather than the text width.
        TextRenderer.drawOutlinedText(graphics, 0x2F0401, 0xFFF8A6, text, left + ((width * 12) >> 1), top + 3, 17);
    }

    private void paintBackground(Graphics graphics, int left, int top) {
        paintTiled(graphics, images[23], left, top, pageIndex, colCount);
    }

    // draws a frame from a 3x3 tile image: corners, edges and centre picked per cell
    private static void paintTiled(Graphics graphics, Image image, int left, int top, int rows, int cols) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // Each cell is clipped to one tile. The whole image is then shifted so the wanted
                // tile of the 3x3 grid falls inside the clip: shifting by (col - 1) tiles shows
                // the middle column, and by (col - 2) tiles shows the right column.
                graphics.setClip(
                        left + col * image.getWidth() / 3,
                        top + row * image.getHeight() / 3,
                        image.getWidth() / 3,
                        image.getHeight() / 3);
                // Corner tests come first, so with one row or one column the top or left choice
                // wins over the bottom or right one.
                if (row == 0 && col == 0) {
                    graphics.drawImage(image, left, top, 20);
                } else if (row == 0 && col == cols - 1) {
                    graphics.drawImage(image, left + (col - 2) * image.getWidth() / 3, top + row * image.getHeight() / 3, 20);
                } else if (row == rows - 1 && col == 0) {
                    graphics.drawImage(image, left + col * image.getWidth() / 3, top + (row - 2) * image.getHeight() / 3, 20);
                } else if (row == rows - 1 && col == cols - 1) {
                    graphics.drawImage(image, left + (col - 2) * image.getWidth() / 3, top + (row - 2) * image.getHeight() / 3, 20);
                } else if (row == 0 && col > 0 && col < cols - 1) {
                    graphics.drawImage(image, left + (col - 1) * image.getWidth() / 3, top + row * image.getHeight() / 3, 20);
                } else if (col == 0 && row > 0 && row < rows - 1) {
                    graphics.drawImage(image, left + col * image.getWidth() / 3, top + (row - 1) * image.getHeight() / 3, 20);
                } else if (row == rows - 1 && col > 0 && col < cols - 1) {
                    graphics.drawImage(image, left + (col - 1) * image.getWidth() / 3, top + (row - 2) * image.getHeight() / 3, 20);
                } else if (col == cols - 1 && row > 0 && row < rows - 1) {
                    graphics.drawImage(image, left + (col - 2) * image.getWidth() / 3, top + (row - 1) * image.getHeight() / 3, 20);
                } else {
                    graphics.drawImage(image, left + (col - 1) * image.getWidth() / 3, top + (row - 1) * image.getHeight() / 3, 20);
                }
            }
        }
        // Clip is reset to the full screen, because later drawing assumes no clip.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private void fillStripes(Graphics graphics, int x, int y, int width, int height, int color) {
        // One buffer of five rows is reused for every strip. It is allocated per call and dropped
        // at the end.
        rowBuffer = new int[width * 5];
        for (int index = rowBuffer.length - 1; index >= 0; index--) {
            rowBuffer[index] = color;
        }
        graphics.setClip(x, y, width, height);
        // height / 5 + 1 strips can run up to five rows past the area, for example 12 rows gives 3
        // strips of 15 rows. The clip trims the extra.
        for (int row = 0; row < height / 5 + 1; row++) {
            // processAlpha is true, so the top byte of color is used as alpha.
            graphics.drawRGB(rowBuffer, 0, width, x, y + row * 5, width, 5, true);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        rowBuffer = null;
    }

    /**
     * Frees everything a level holds. Array slots are nulled before the array itself, so any other
     * reference to the same array no longer keeps the objects alive.
     */
    private void releaseLevel() {
        closeMap();
        releaseSprites();
        Game game = this;
        if (game.actors2 != null) {
            for (int i = 0; i < game.actors2.length; i++) {
                game.actors2[i] = null;
            }
            game.actors2 = null;
        }
        if (game.activeUnits != null) {
            for (int i = 0; i < game.activeUnits.length; i++) {
                game.activeUnits[i] = null;
            }
            game.activeUnits = null;
        }
        releaseActors();
        Game game1 = this;
        if (game1.bulletTemplates != null) {
            for (int i = 0; i < game1.bulletTemplates.length; i++) {
                game1.bulletTemplates[i] = null;
            }
            game1.bulletTemplates = null;
        }
        if (game1.bullets2 != null) {
            for (int i = 0; i < game1.bullets2.length; i++) {
                game1.bullets2[i] = null;
            }
            game1.bullets2 = null;
        }
        Game game2 = this;
        if (game2.cursor != null) {
            game2.cursor = null;
        }
        if (game2.cursors != null) {
            for (int i = 0; i < game2.cursors.length; i++) {
                game2.cursors[i] = null;
            }
            game2.cursors = null;
        }
        Game game3 = this;
        if (game3.doorSprite != null) {
            game3.doorSprite = null;
        }
        if (game3.doorSlots != null) {
            for (int i = 0; i < game3.doorSlots.length; i++) {
                game3.doorSlots[i] = null;
            }
            game3.doorSlots = null;
        }
        Game game4 = this;
        if (game4.images2 != null) {
            for (int i = 0; i < game4.images2.length; i++) {
                if (game4.images2[i] != null) {
                    game4.images2[i] = null;
                }
            }
            game4.images2 = null;
        }
        releaseMapData();
        Game game5 = this;
        if (game5.collider != null) {
            game5.collider = null;
        }
    }

    /**
     * Lighter than releaseLevel. images2[0] and every sheet from index 50 up, such as the menu
     * sheets at 86 and 87, are kept for reuse.
     */
    private void releaseBattle() {
        closeMap();
        releaseSprites();
        releaseActors();
        if (this.images2 != null) {
            for (int i = 1; i < 50; i++) {
                if (images2[i] != null) {
                    images2[i] = null;
                }
            }
        }
        releaseMapData();
    }

    /**
     * File names are built from the level number. loadTiles must run after loadMap, because the
     * tile set index used for the mapLimits lookup comes from the loaded map.
     */
    private void loadLevel(boolean flag, int levelNumber) {
        level = new Level();
        level.loadMap("/ARPG_" + levelNumber + "_map.dat");
        level.loadMoves("/ARPG_" + levelNumber + "_mov.dat", 25);
        level.loadRects("/ARPG_" + levelNumber + "_rect.dat", "/ARPG_" + levelNumber + "_door.dat");
        level.loadEnemies("/ARPG_" + levelNumber + "_enemy.dat");
        level.loadTiles("/", mapLimits[level.getTileSetIndex()]);
    }

    private void closeMap() {
        if (level != null) {
            level.release();
            level = null;
        }
    }

    private void loadHudImages() {
        // Loaded once and shared through the static array. After an IOException the remaining
        // slots stay null and, since images is already set, no retry happens.
        if (images == null) {
            images = new Image[44];
            try {
                images[0] = Image.createImage("/uiBloodNum0.png");
                images[1] = Image.createImage("/uiBloodNum1.png");
                images[2] = Image.createImage("/uiBloodNum2.png");
                images[3] = Image.createImage("/uiBloodNum3.png");
                images[4] = Image.createImage("/uiNum0.png");
                images[5] = Image.createImage("/uiNum1.png");
                images[6] = Image.createImage("/uiNum2.png");
                images[7] = Image.createImage("/uiNum3.png");
                images[8] = Image.createImage("/uiNum4.png");
                images[9] = Image.createImage("/uiNum5.png");
                images[10] = Image.createImage("/uiNum6.png");
                images[12] = Image.createImage("/uiCombo0.png");
                images[13] = Image.createImage("/uiCombo1.png");
                // These slots reuse iconImages2 entries, so iconImages2 must be loaded before this
                // call.
                images[14] = iconImages2[11];
                images[15] = iconImages2[12];
                images[16] = Image.createImage("/uiSoft2.png");
                images[17] = Image.createImage("/uiSoft3.png");
                images[18] = Image.createImage("/uiSoft4.png");
                images[19] = Image.createImage("/uiSoft5.png");
                images[20] = Image.createImage("/uiIconItem.png");
                images[21] = Image.createImage("/uiIconMagic.png");
                images[22] = Image.createImage("/uiCorner0.png");
                images[23] = Image.createImage("/uiCorner1.png");
                images[24] = Image.createImage("/uiCorner2.png");
                images[25] = iconImages2[0];
                images[26] = Image.createImage("/subUiFont0.png");
                images[27] = Image.createImage("/subUiFont1.png");
                images[28] = Image.createImage("/subUiFont2.png");
                images[29] = Image.createImage("/subUiFont3.png");
                images[30] = Image.createImage("/subUiFont4.png");
                images[31] = Image.createImage("/talkMenuFont4.png");
                images[33] = Image.createImage("/talkMenuFont0.png");
                images[34] = Image.createImage("/talkMenuFont1.png");
                images[35] = Image.createImage("/talkMenuFont2.png");
                // Slot 36 shares the image of slot 31. Slots 11, 32, 42 and 43 are never filled
                // here.
                images[36] = images[31];
                images[37] = Image.createImage("/talkMenuFont3.png");
                images[38] = Image.createImage("/sd0.png");
                images[39] = Image.createImage("/sd1.png");
                images[40] = Image.createImage("/sd2.png");
                images[41] = Image.createImage("/flash.png");
            } catch (IOException error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Slots are nulled before the array so that other holders of the array drop the images too.
     * gc() is only a hint.
     */
    private static void releaseHudImages2() {
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                if (images[i] != null) {
                    images[i] = null;
                }
            }
            images = null;
        }
        System.gc();
    }

    /**
     * images2 must have at least 88 slots. The menu bounds come from frame 5 of the menu0 sheet
     * placed at the screen centre.
     */
    private void loadMenu() {
        actorCursor = new Label();
        cursor2 = new Label();
        actorCursor.setText("/menu0.l330");
        cursor2.setText("/menu1.l330");
        actorCursor.setPosition(centerX, centerY);
        actorCursor.setAnimation(0);
        images2[86] = new SpriteSheet("/menu0.g330", "/menu0.png");
        images2[87] = new SpriteSheet("/menu1.g330", "/menu1.png");
        menuLeftX = 0 + images2[86].getFrameLeft(5, actorCursor.getX());
        frameCounter = 0 + images2[86].getFrameTop(5, actorCursor.getY());
        menuRightX = images2[86].getFrameWidth(5, actorCursor.getX());
        animFrame3 = images2[86].getFrameHeight(5, actorCursor.getY());
    }

    /**
     * Sprite definitions are read once: an int count followed by that many records. The per-sprite
     * arrays are rebuilt on every call, sized to that count.
     */
    private void loadSpirits() {
        if (spriteDefs == null) {
            String path = "/XY_Spr.dat";
            try {
                // path.getClass() is String.class. The leading "/" makes the lookup start from the
                // root of the resources.
                Class cls = path.getClass();
                InputStream input = cls.getResourceAsStream(path);
                DataInputStream reader = new DataInputStream(input);
                spriteDefs = new ItemDef[reader.readInt()];
                new StringBuffer().append("精灵总数：").append(spriteDefs.length).toString();
                for (int i = 0; i < spriteDefs.length; i++) {
                    new StringBuffer().append("读取精灵：").append(i).toString();
                    spriteDefs[i] = new ItemDef(reader);
                }
                reader.close();
            } catch (IOException error) {
                error.printStackTrace();
            }
        }
        // Head caches are recreated on every call, so heads loaded earlier are dropped and loaded
        // again on demand.
        headSprites = new Actor2[16];
        effects2 = new SpriteSheet[16];

        // The player unit and its sheet in images2[0] are built only once. Definition 0 is the
        // player's.
        if (buttonStates == null) {
            buttonStates = new PlayerUnit(spriteDefs[0]);
            buttonStates.setName("/spr0.l330");
            images2[0] = new SpriteSheet("/spr0.g330", "/spr0.png");
        }

        if (headSprites[0] == null) {
            loadHeadSprite(spriteDefs[0].headId);
        }
        baseSprites = new Monster[spriteDefs.length];
        actorList = new Projectile[spriteDefs.length];
        baseSlots = new Trap[spriteDefs.length];
        baseTiles = new Tile[spriteDefs.length];

        if (itemDefs == null) {
            loadTools("/XY_Item.dat");
        }
        if (dialogs == null) {
            loadDialogs("/XY_Mission.dat");
        }
        if (animations == null) {
            loadEffects("/XY_Magic.dat");
        }
        if (animes == null) {
            loadScripts("/XY_Anime.dat");
        }
    }
}
