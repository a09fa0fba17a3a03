import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends Canvas implements Runnable {

    private static GameMIDlet midlet;
    private static boolean active = true;
    private boolean active2 = true;
    private static boolean firstFrame = true;
    private boolean needsRedraw = false;
    private boolean paused = false;

    public static int screenWidth;
    public static int screenHeight;
    private static int centerX;
    private static int centerY;
    private Image backBuffer;

    private Graphics bufferGraphics;

    private boolean loaded;

    private byte state;

    private static boolean soundOn = true;
    private boolean dirty = false;

    private static final int[] barRange = {40, 240};
    private static final int[] thresholds = {0, 200};

    private static byte phase2 = 2;
    private byte pageIndex2;

    public static int goldCount;
    public static int playTime;
    public static int bronzeCount;
    public static int frameCount;

    private static short stepCount;

    private static byte mode = 1;

    private byte menuIndex2;

    private Image[] frameImages;
    private int[] buttonBounds = new int[4];
    private int checkTouchButton;
    private Image[] buttonImages;

    private byte promptState;
    private int blinkTimer;

    private boolean bossActive;

    private int counter;

    private String tipText;

    private static final int[] colors = {16242324, 5898240};

    public static int bonusValue = 0;

    private Label[] actors;
    private SpriteSheet[] cartoonImages;
    private Image[] cartoonFrames;

    private byte dialogState2;

    private int animIndex = 0;

    private int dialogX;

    private int checkTouchButtons;

    private int menuIndex;

    private String message;

    private boolean dialogOpen2;

    private int barHeight;

    public static PlayerUnit player;

    private Actor[] effects;

    private SpriteSheet[] images2;

    public static Image[] images;

    private Label actorCursor;
    private Label cursor2;

    private static int menuLeftX;
    private static int frameCounter;
    private static int menuRightX;
    private static int animFrame3;

    public static ItemData[] itemDefs;
    public static CardData[] dialogs;
    private static AnimeData[] animes;

    private int exitIndex;

    private boolean energyDraining = false;
    private boolean sceneDirty = false;

    private short fadeDirection;

    private boolean exitRequested;

    private boolean dialogDone;

    private boolean saved;

    private byte bannerState;

    private boolean showTransition;

    private short eventKind;

    private byte eventPhase;

    private boolean moveDone;

    private LevelRenderer collider;

    private boolean menuActive = false;

    private Camera camera;

    private boolean resetPending;

    private byte routeStep;

    private int animTimer;

    public static int cursorX;

    public static int cursorY;

    private static final int[] iconXOffsets = {-55, -57};

    private SlotPool board;

    private int cursorIndex;

    private int pendingCount;

    private boolean menuLocked = false;

    boolean dialogOpen;

    private int craftMode;

    private boolean busy;

    private short[] buyItems;

    private int listX;

    private int buyMode;

    private int frame;

    private byte listCursor;

    private byte actionState;

    private int itemSlot;

    private int itemCount2;

    private short[] buildIds;

    private int buildIndex;

    private byte buildState;

    private static final int[][] childOffsets;

    private int bonusAmount;

    private int hintTimer;

    private boolean holding;

    private Image savedImage;

    private static final int[] gaugeOffsets;
    private static final int[] textOffsets;

    private int bonusBarTicks2;

    private String messageText;

    private int gaugeValue;
    private int gaugeMax;
    private int gaugeWidth;

    private static final int[] textColors;

    protected final void paint(Graphics graphics) {
        // When firstFrame is false this whole branch is skipped, and only the loaded block below
        // can draw anything in this call.
        if (firstFrame) {
            // This prompt is drawn straight onto the screen Graphics and bypasses the back buffer,
            // so the buffer keeps its last frame.
            if (needsRedraw) {
                fillScreen(graphics, 0x740C0B);
                TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], "按任意键继续！", centerX, 0 + screenHeight - 40, 17);
            } else {
                // Every other phase draws into the off-screen buffer, which is copied to the
                // screen in one call at the end. A phase value with no case leaves the previous
                // buffer contents, and that frame is still copied.
                Graphics gfx2 = this.bufferGraphics;
                gfx2.setFont(TextRenderer.font);
                switch (phase2) {
                    case 0:
                        fillScreen(gfx2, 0xFFFFFF);
                        // mode picks one of three centred images on white; any other value leaves
                        // a plain white screen.
                        switch (mode) {
                            case 0:
                                gfx2.drawImage(frameImages[0], 0 + centerX, 0 + centerY, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 1:
                                gfx2.drawImage(frameImages[1], 0 + centerX, 0 + centerY, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 2:
                                gfx2.drawImage(frameImages[2], 0 + centerX, 0 + centerY, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        paintTiled(gfx2, buttonImages[0], buttonBounds[0], buttonBounds[1], buttonBounds[2], buttonBounds[3]);
                        // Subtraction binds tighter than the shift, so x is (screenWidth -
                        // textWidth) / 2. A 240-pixel screen with an 84-pixel string gives 78.
                        TextRenderer.drawOutlinedText(gfx2, colors[1], colors[0], "是否开启音乐？", screenWidth - TextRenderer.font.stringWidth("是否开启音乐？") >> 1, (screenHeight >> 3) * 7, 36);
                        TextRenderer.drawOutlinedText(gfx2, colors[1], colors[0], "是", buttonBounds[0] + 5, buttonBounds[1] + buttonBounds[2] * checkTouchButton - TextRenderer.font.getHeight() - 5, 20);
                        TextRenderer.drawOutlinedText(gfx2, colors[1], colors[0], "否", buttonBounds[0] + buttonBounds[3] * checkTouchButton - TextRenderer.font.stringWidth("否") - 5, buttonBounds[1] + buttonBounds[2] * checkTouchButton - TextRenderer.font.getHeight() - 5, 20);
                        break;
                    case 2:
                        // Phases 2, 5, 7 and 9 all show only the progress bar.
                        drawProgressBar(gfx2);
                        break;
                    case 3:
                        drawBackground(gfx2);
                        switch (promptState) {
                            case 1:
                                // The prompt shows for two counts out of every four. While
                                // blinkTimer is negative, Java's remainder is negative too, so the
                                // prompt stays lit.
                                if (blinkTimer % 4 < 2) {
                                    TextRenderer.drawOutlinedText(gfx2, colors[1], colors[0], "按任意键继续", screenWidth - TextRenderer.font.stringWidth("按任意键继续") >> 1, 0 + screenHeight - 5, 36);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        drawBackground(gfx2);
                        paintState(gfx2);
                        break;
                    case 5:
                        drawProgressBar(gfx2);
                        break;
                    case 6:
                        fillScreen(gfx2, 0x730808);
                        switch (dialogState2) {
                            case 0:
                                images2[86].drawFrame(gfx2, actorCursor.getX(), actorCursor.getY(), actorCursor.getFrame(), actorCursor.getFlags());
                                break;
                            case 10:
                                images2[86].drawFrame(gfx2, actorCursor.getX(), actorCursor.getY(), 30, 0);
                                gfx2.setColor(0);
                                // This is a black 210 x 146 panel centred on actorCursor. State 20
                                // uses the same rectangle as its clip.
                                gfx2.fillRect(actorCursor.getX() - 105, actorCursor.getY() - 73, 210, 146);
                                if (animIndex > 10) {
                                    cartoonImages[0].drawFrame(gfx2, actors[0].getX(), actors[0].getY(), actors[0].getFrame(), actors[0].getFlags());
                                }
                                drawScrollingText(gfx2, centerX - 80, centerY + 70, 80, dialogX);
                                break;
                            case 15:
                                images2[86].drawFrame(gfx2, actorCursor.getX(), actorCursor.getY(), 30, 0);
                                gfx2.drawImage(cartoonFrames[0], actorCursor.getX(), actorCursor.getY(), Graphics.HCENTER | Graphics.VCENTER);
                                drawScrollingText(gfx2, centerX - 80, centerY + 70, 80, dialogX);
                                break;
                            case 20:
                                images2[86].drawFrame(gfx2, actorCursor.getX(), actorCursor.getY(), 30, 0);
                                cartoonImages[1].drawFrame(gfx2, actors[1].getX(), actors[1].getY(), actors[1].getFrame(), actors[1].getFlags());
                                if (animIndex > 10) {
                                    // Actor 2 is clipped to the panel, and the full-screen clip is
                                    // restored right after. gfx2 is reused on every frame, so a
                                    // clip left in place would cut off all later drawing.
                                    gfx2.setClip(actorCursor.getX() - 105, actorCursor.getY() - 73, 210, 146);
                                    cartoonImages[2].drawFrame(gfx2, actors[2].getX(), actors[2].getY(), actors[2].getFrame(), actors[2].getFlags());
                                    gfx2.setClip(0, 0, screenWidth, screenHeight);
                                }
                                drawScrollingText(gfx2, centerX - 80, centerY + 70, 80, dialogX);
                                break;
                            case 30:
                                images2[86].drawFrame(gfx2, actorCursor.getX(), actorCursor.getY(), 30, 0);
                                gfx2.drawImage(cartoonFrames[1], actorCursor.getX(), actorCursor.getY(), Graphics.HCENTER | Graphics.VCENTER);
                                drawScrollingText(gfx2, centerX - 80, centerY + 70, 80, dialogX);
                                break;
                            case 40:
                                images2[86].drawFrame(gfx2, actorCursor.getX(), actorCursor.getY(), 30, 0);
                                gfx2.drawImage(cartoonFrames[2], actorCursor.getX(), actorCursor.getY(), Graphics.HCENTER | Graphics.VCENTER);
                                drawScrollingText(gfx2, centerX - 80, centerY + 70, 80, dialogX);
                                break;
                            case 50:
                                images2[86].drawFrame(gfx2, actorCursor.getX(), actorCursor.getY(), 30, 0);
                                gfx2.drawImage(cartoonFrames[3], actorCursor.getX(), actorCursor.getY(), Graphics.HCENTER | Graphics.VCENTER);
                                drawScrollingText(gfx2, centerX - 80, centerY + 70, 80, dialogX);
                                break;
                            case 60:
                                images2[86].drawFrame(gfx2, actorCursor.getX(), actorCursor.getY(), 30, 0);
                                gfx2.drawImage(cartoonFrames[3], actorCursor.getX(), actorCursor.getY(), Graphics.HCENTER | Graphics.VCENTER);
                                // Each step of animIndex adds 6 to the top byte of the stripe
                                // colour, so animIndex 10 gives 0x3C000000. Past 42 the product
                                // overflows the int and the top byte wraps to a small value, so
                                // the fade must end by then.
                                fillStripes(gfx2, 0, 0, screenWidth, screenHeight, 0x06000000 * animIndex);
                                break;
                            case 70:
                                fillScreen(gfx2, 0);
                                drawScrollingText(gfx2, centerX - 80, centerY - 40, 80, dialogX);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 7:
                        drawProgressBar(gfx2);
                        break;
                    case 8:
                        gfx2.setColor(0);
                        gfx2.fillRect(0, 0, getWidth(), getHeight());
                        collider.render(gfx2);
                        if (resetPending) {
                            switch (routeStep) {
                                case 1:
                                    images2[87].drawFrame(gfx2, centerX, centerY, 5, 0);
                                    gfx2.setColor(0x2B0500);
                                    gfx2.fillRect(0 + menuLeftX + 4, 0 + frameCounter + 4, menuRightX - 8, animFrame3 - 8);
                                    // The fill and the clip are both inset 4 pixels on each side
                                    // of the menu frame, so nodes cannot spill over its border.
                                    gfx2.setClip(0 + menuLeftX + 4, 0 + frameCounter + 4, menuRightX - 8, animFrame3 - 8);
                                    Camera map = camera;
                                    for (int i = 0; i < map.nodeX.length; i++) {
                                        int nodeX = map.nodeX[i];
                                        int nodeY = map.nodeY[i];
                                        // only nodes overlapping the visible area are drawn
                                        if (nodeX + (map.nodeSize >> 1) > map.viewBounds[0] && nodeX - (map.nodeSize >> 1) < map.viewBounds[1]
                                                && nodeY + (map.nodeSize >> 1) > map.viewBounds[2]
                                                && nodeY - (map.nodeSize >> 1) < map.viewBounds[3]) {
                                            // The icon is drawn with a top-left anchor after
                                            // subtracting half its size, which centres it on the
                                            // node. The name sits at the node and the label one
                                            // line below it.
                                            gfx2.drawImage(map.nodeIcons[map.nodeIconIds[i]],
                                                    map.nodeX[i] - (map.nodeIcons[map.nodeIconIds[i]].getWidth() >> 1),
                                                    map.nodeY[i] - (map.nodeIcons[map.nodeIconIds[i]].getHeight() >> 1), 20);
                                            TextRenderer.drawOutlinedText(gfx2, 0, 0xFFFFFF, map.nodeNames[i], map.nodeX[i], map.nodeY[i], 17);
                                            TextRenderer.drawOutlinedText(gfx2, 0, 0xFFFFFF, map.nodeLabels[i], map.nodeX[i], map.nodeY[i] + TextRenderer.getLineHeight(), 17);
                                        }
                                    }
                                    // The map cursor blinks: two frames on, two off.
                                    if (animTimer % 4 < 2) {
                                        images2[0].drawFrame(gfx2, cursorX, cursorY, 144, 0);
                                    }
                                    // The full clip is restored before the soft-key image, which
                                    // lies outside the map window.
                                    gfx2.setClip(0, 0, screenWidth, screenHeight);
                                    drawImageAtBottomRight(gfx2, images, (byte) 15);
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (menuActive) {
                            paintScreen(gfx2);
                        }
                        if (bossActive) {
                            paintState(gfx2);
                        }
                        if (busy) {
                            switch (buyMode) {
                                case 0:
                                    images2[86].drawFrame(gfx2, centerX, centerY, 5, 0);
                                    images2[86].drawFrame(gfx2, centerX, centerY, 6, 0);
                                    for (int i5 = 0; i5 < buyItems.length; i5++) {
                                        // buyItems holds 1-based ids, so id 1 uses images[33].
                                        // Rows are 30 pixels apart starting at listX, and each
                                        // shows an 80 x 24 region.
                                        drawClippedImage(gfx2, images[33 + buyItems[i5] - 1], centerX - (images[33 + buyItems[i5] - 1].getWidth() >> 1), listX + (i5 * 30), 0, 0, 80, 24);
                                    }
                                    // The two offset pairs move the pointer pieces apart and back.
                                    // With -55 and +110 the right piece lands at +55; with -57 and
                                    // +114 it lands at +57. Both ends therefore bounce outward by
                                    // 2 pixels, symmetrically.
                                    if (frame % 4 < 2) {
                                        gfx2.drawImage(images[25], centerX + iconXOffsets[0], listX + (listCursor * 30), 17);
                                        drawImageRegion(gfx2, images[25], 2, centerX + iconXOffsets[0] + 110, listX + (listCursor * 30), 17);
                                    } else {
                                        gfx2.drawImage(images[25], centerX + iconXOffsets[1], listX + (listCursor * 30), 17);
                                        drawImageRegion(gfx2, images[25], 2, centerX + iconXOffsets[1] + 114, listX + (listCursor * 30), 17);
                                    }
                                    drawImageAtBottomLeft(gfx2, images, (byte) 14);
                                    drawImageAtBottomRight(gfx2, images, (byte) 15);
                                    break;
                                case 1:
                                    images2[87].drawFrame(gfx2, centerX, centerY, 5, 0);
                                    images2[87].drawFrame(gfx2, centerX, centerY, 24, 0);
                                    images2[87].drawFrame(gfx2, centerX, centerY, 25, 0);
                                    images2[87].drawFrame(gfx2, centerX, centerY, 26, 0);
                                    drawSidebar(gfx2);
                                    images2[87].drawFrame(gfx2, centerX, centerY, 66, 0);
                                    drawNumberWithFont(gfx2, images[4], (centerX - 48), centerY, 0, player.getFunds());
                                    // board.slots[cursorIndex] is only read while pendingCount is
                                    // positive, so cursorIndex must name a valid slot whenever
                                    // pendingCount > 0.
                                    if (pendingCount > 0) {
                                        drawNumberWithFont(gfx2, images[4], (centerX - 48) + 88, centerY, 0, itemDefs[board.slots[cursorIndex].top].maxMp);
                                    }
                                    switch (actionState) {
                                        case 0:
                                            drawImageAtBottomLeft(gfx2, images, (byte) 18);
                                            drawImageAtBottomRight(gfx2, images, (byte) 15);
                                            break;
                                        case 1:
                                            images2[87].drawFrame(gfx2, cursor2.getX() + 10, cursor2.getY() + 10, 48, 0);
                                            // Base frame 48 is drawn first, then the frame
                                            // itemCount2 + 1 past it, so itemCount2 0 uses frame
                                            // 49.
                                            images2[87].drawFrame(gfx2, cursor2.getX() + 10, cursor2.getY() + 10, 48 + itemCount2 + 1, 0);
                                            drawImageAtBottomLeft(gfx2, images, (byte) 14);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    images2[87].drawFrame(gfx2, centerX, centerY, 5, 0);
                                    images2[87].drawFrame(gfx2, centerX, centerY, 24, 0);
                                    images2[87].drawFrame(gfx2, centerX, centerY, 25, 0);
                                    images2[87].drawFrame(gfx2, centerX, centerY, 26, 0);
                                    drawSidebar(gfx2);
                                    images2[87].drawFrame(gfx2, centerX, centerY, 66, 0);
                                    drawNumberWithFont(gfx2, images[4], (centerX - 48), centerY, 0, player.getFunds());
                                    if (pendingCount > 0) {
                                        // This mode shows a quarter of maxMp, so 100 becomes 25,
                                        // where buyMode 1 shows the full value.
                                        drawNumberWithFont(gfx2, images[4], (centerX - 48) + 88, centerY, 0, itemDefs[board.slots[cursorIndex].top].maxMp >> 2);
                                    }
                                    switch (actionState) {
                                        case 0:
                                            drawImageAtBottomLeft(gfx2, images, (byte) 18);
                                            drawImageAtBottomRight(gfx2, images, (byte) 15);
                                            break;
                                        case 1:
                                            // This mirrors buyMode 1 with base frame 51, so
                                            // itemCount2 0 uses frame 52.
                                            images2[87].drawFrame(gfx2, cursor2.getX() + 10, cursor2.getY() + 10, 51, 0);
                                            images2[87].drawFrame(gfx2, cursor2.getX() + 10, cursor2.getY() + 10, 51 + itemCount2 + 1, 0);
                                            drawImageAtBottomLeft(gfx2, images, (byte) 14);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                    images2[87].drawFrame(gfx2, centerX, centerY, 5, 0);
                                    images2[87].drawFrame(gfx2, centerX, centerY, 24, 0);
                                    images2[87].drawFrame(gfx2, centerX, centerY, 25, 0);
                                    images2[87].drawFrame(gfx2, centerX, centerY, 26, 0);
                                    drawSidebar(gfx2);
                                    switch (actionState) {
                                        case 0:
                                            drawImageAtBottomLeft(gfx2, images, (byte) 14);
                                            drawImageAtBottomRight(gfx2, images, (byte) 15);
                                            break;
                                        case 1:
                                            images2[87].drawFrame(gfx2, centerX, centerY, 57, 0);
                                            // % binds tighter than <<, so a value v picks the 16 x
                                            // 16 cell at column v % 10 and row v / 10 of
                                            // images[20]. For example, 23 gives x 48 and y 32. The
                                            // same layout is used for the id icon two lines below.
                                            drawClippedImage(gfx2, images[20], centerX - 57, centerY - 19, itemDefs[board.slots[itemSlot].top].getStatTableValue(0, 0) % 10 << 4, itemDefs[board.slots[itemSlot].top].getStatTableValue(0, 0) / 10 << 4, 16, 16);
                                            drawNumberWithFont(gfx2, images[4], centerX - 8, centerY - 12, 0, itemDefs[board.slots[itemSlot].top].getStatTableValue(0, 1));
                                            drawClippedImage(gfx2, images[20], centerX + 41, centerY - 19, itemDefs[board.slots[itemSlot].top].id % 10 << 4, itemDefs[board.slots[itemSlot].top].id / 10 << 4, 16, 16);
                                            drawImageAtBottomLeft(gfx2, images, (byte) 14);
                                            drawImageAtBottomRight(gfx2, images, (byte) 15);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 4:
                                    switch (buildState) {
                                        case 0:
                                            images2[87].drawFrame(gfx2, centerX, centerY, 5, 0);
                                            images2[87].drawFrame(gfx2, centerX, centerY, 67, 0);
                                            images2[87].drawFrame(gfx2, cursor2.getX(), cursor2.getY(), cursor2.getFrame(), 0);
                                            for (int i6 = 0; i6 < buildIds.length; i6++) {
                                                // Each entry is clipped to 100 pixels by one line so
                                                // long text cannot overflow. childOffsets needs at
                                                // least as many rows as buildIds has entries. The
                                                // selected entry scrolls, while the others show name
                                                // and level.
                                                gfx2.setClip(centerX + childOffsets[i6][0], centerY + childOffsets[i6][1], 100, TextRenderer.getLineHeight());
                                                if (i6 != buildIndex) {
                                                    TextRenderer.drawOutlinedText(gfx2, colors[1], colors[0], dialogs[buildIds[i6]].name + "(" + dialogs[buildIds[i6]].level + "级)", centerX + childOffsets[i6][0] + 30, centerY + childOffsets[i6][1], 20);
                                                } else {
                                                    drawScrollText(gfx2, colors[1], colors[0], centerX + childOffsets[i6][0] + 30, centerY + childOffsets[i6][1], 100, TextRenderer.getLineHeight());
                                                }
                                                // The clip is reset after every row, because the
                                                // next row sets its own and the soft keys below need
                                                // the full screen.
                                                gfx2.setClip(0, 0, screenWidth, screenHeight);
                                            }
                                            drawImageAtBottomLeft(gfx2, images, (byte) 14);
                                            drawImageAtBottomRight(gfx2, images, (byte) 15);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (dialogOpen) {
                            switch (craftMode) {
                                case 3:
                                    drawActionState(gfx2);
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (dialogOpen2) {
                            paintDialog(gfx2);
                        }
                        if (menuLocked) {
                            drawMessage(gfx2);
                        }
                        // The HUD and soft-key images appear only when none of these overlay flags
                        // is set. A new overlay flag has to be added to this test, or the HUD is
                        // drawn under and around it.
                        if (!menuActive && !bossActive && !busy && !dialogOpen2 && !menuLocked && !resetPending) {
                            drawStatusBars(gfx2, 0, 0);
                            drawSlots(gfx2, centerX, screenHeight);
                            if (bonusBarTicks2 > 0) {
                                // This counter is decremented inside paint, so the banner lasts a
                                // number of repaints, not game ticks. It only counts down while
                                // the full HUD is shown, so any open overlay freezes it.
                                bonusBarTicks2--;
                                images2[87].drawFrame(gfx2, screenWidth, 0, 2, 0);
                                TextRenderer.drawOutlinedText(gfx2, textColors[0], textColors[1], messageText, screenWidth - 39, 0 + 3, 17);
                                drawBar(gfx2, 0xCD0808, screenWidth + gaugeOffsets[0], 0 + gaugeOffsets[1], gaugeOffsets[2], gaugeOffsets[3], gaugeWidth, gaugeMax);
                                drawNumberWithFont(gfx2, images[4], screenWidth + textOffsets[0], 0 + textOffsets[1], 0, gaugeValue);
                            }
                            drawMessages(gfx2);
                            if (holding) {
                                // The extra icon appears only once hintTimer reaches 18; the other
                                // icon and the number show for the whole hold.
                                if (hintTimer >= 18) {
                                    gfx2.drawImage(images[12], 0 + screenWidth - 55, 70, 3);
                                }
                                gfx2.drawImage(images[13], 0 + screenWidth - 80, 65, 3);
                                drawNumberWithFont(gfx2, images[10], 0 + screenWidth - 55, 50, 2, bonusAmount);
                            }
                            drawImageAtBottomLeft(gfx2, images, (byte) 16);
                            drawImageAtBottomRight(gfx2, images, (byte) 17);
                        }
                        break;
                    case 9:
                        drawProgressBar(gfx2);
                        break;
                    case 10:
                        collider.render(gfx2);
                        if (energyDraining) {
                            gfx2.setColor(0);
                            // Black bars barHeight tall cover the top and bottom. The three lines
                            // in two colours, 1 to 3 pixels inside each bar's inner edge, form a
                            // bevel. A barHeight below 3 pushes those lines off the screen.
                            gfx2.fillRect(0, 0, screenWidth, barHeight);
                            gfx2.fillRect(0, screenHeight - barHeight, screenWidth, barHeight);
                            gfx2.setColor(0x28221D);
                            gfx2.drawLine(0, barHeight - 3, screenWidth, barHeight - 3);
                            gfx2.drawLine(0, barHeight - 1, screenWidth, barHeight - 1);
                            gfx2.drawLine(0, screenHeight - barHeight + 3, screenWidth, screenHeight - barHeight + 3);
                            gfx2.drawLine(0, screenHeight - barHeight + 1, screenWidth, screenHeight - barHeight + 1);
                            gfx2.setColor(0x3B3028);
                            gfx2.drawLine(0, barHeight - 2, screenWidth, barHeight - 2);
                            gfx2.drawLine(0, screenHeight - barHeight + 2, screenWidth, screenHeight - barHeight + 2);
                        }
                        if (sceneDirty) {
                            switch (fadeDirection) {
                                case 0:
                                    if (checkTouchButtons == 0) {
                                        fillScreen(gfx2, 0);
                                    }
                                    // fadeDirection 0 expects checkTouchButtons to run from a
                                    // negative value up to zero. Negating it gives a shrinking top
                                    // byte, so -20 gives 0x78000000. At exactly zero the screen is
                                    // first filled solid black.
                                    fillStripes(gfx2, 0, 0, screenWidth, screenHeight, 0x06000000 * -checkTouchButtons);
                                    break;
                                case 1:
                                    fillStripes(gfx2, 0, 0, screenWidth, screenHeight, 0x06000000 * checkTouchButtons);
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (showTransition) {
                            fillScreen(gfx2, 0);
                            switch (eventKind) {
                                case 0:
                                    switch (eventPhase) {
                                        case 0:
                                            cartoonImages[3].drawFrame(gfx2, centerX, centerY, actors[3].getFrame(), 0);
                                            cartoonImages[4].drawFrame(gfx2, centerX, centerY, actors[4].getFrame(), 0);
                                            break;
                                        case 1:
                                            cartoonImages[3].drawFrame(gfx2, centerX, centerY, actors[3].getFrame(), 0);
                                            cartoonImages[4].drawFrame(gfx2, centerX, centerY, actors[4].getFrame(), 0);
                                            break;
                                        case 2:
                                            cartoonImages[3].drawFrame(gfx2, centerX, centerY, actors[3].getFrame(), 0);
                                            cartoonImages[4].drawFrame(gfx2, centerX, centerY, actors[4].getFrame(), 0);
                                            // This fade keeps the low 24 bits at 0xFFFFFF and puts
                                            // 6 * checkTouchButtons in the top byte, so 10 gives
                                            // 0x3CFFFFFF. Values above 42 wrap the same way.
                                            fillStripes(gfx2, 0, 0, screenWidth, screenHeight, ((6 * checkTouchButtons) << 24) + 0xFFFFFF);
                                            break;
                                        case 3:
                                            fillScreen(gfx2, 0xFFFFFF);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (exitRequested) {
                            paintDialog(gfx2);
                        }
                        if (saved) {
                            // The message scrolls horizontally by menuIndex inside a 30-pixel
                            // strip starting at y 10, and the clip is restored straight after.
                            gfx2.setClip(0, 10, screenWidth, 30);
                            gfx2.setColor(textColors[1]);
                            gfx2.drawString(message, 0 + menuIndex, 10, 20);
                            gfx2.setClip(0, 0, screenWidth, screenHeight);
                            switch (bannerState) {
                                case 0:
                                    drawImageAtBottomRight(gfx2, images, (byte) 17);
                                    break;
                                case 3:
                                    drawMessage(gfx2);
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (dialogDone) {
                            drawActionState(gfx2);
                        }
                        // The menu overlay is drawn after the dialogs and banners so it covers
                        // them. Only the message drawn next sits above it.
                        if (menuActive) {
                            paintScreen(gfx2);
                        }
                        if (moveDone || menuLocked) {
                            drawMessage(gfx2);
                        }
                        break;
                    case 11:
                        fillScreen(gfx2, 0);
                        drawScrollingText(gfx2, centerX - 80, centerY - 40, 80, dialogX);
                        break;
                    case 100:
                        fillScreen(gfx2, 0);
                        TextRenderer.drawOutlinedText(gfx2, 0xEEDD66, 0xAA7722, "地图编号：", 10, 10, 20);
                        // Appending to an empty string turns the int into its decimal text.
                        TextRenderer.drawOutlinedText(gfx2, 0xFFFFFF, 0x000000, new StringBuffer().append("").append(goldCount).toString(), 125, 10, 17);
                        TextRenderer.drawOutlinedText(gfx2, 0xEEDD66, 0xAA7722, "游戏时间轴：", 10, 30, 20);
                        TextRenderer.drawOutlinedText(gfx2, 0xFFFFFF, 0x000000, new StringBuffer().append("").append(playTime).toString(), 125, 30, 17);
                        TextRenderer.drawOutlinedText(gfx2, 0xEEDD66, 0xAA7722, "主角X：", 10, 50, 20);
                        TextRenderer.drawOutlinedText(gfx2, 0xFFFFFF, 0x000000, new StringBuffer().append("").append(bronzeCount).toString(), 125, 50, 17);
                        TextRenderer.drawOutlinedText(gfx2, 0xEEDD66, 0xAA7722, "主角Y：", 10, 70, 20);
                        TextRenderer.drawOutlinedText(gfx2, 0xFFFFFF, 0x000000, new StringBuffer().append("").append(frameCount).toString(), 125, 70, 17);
                        // pageIndex2 from 1 to 4 puts the arrow pair beside row 1 to 4, at y 20 to
                        // 80 in 20-pixel steps. Only page 1 leaves out the right soft-key label.
                        switch (pageIndex2) {
                            case 1:
                                drawLeftArrow(gfx2, 0xFFFFFF, 0x999999, 100, 20, 5);
                                drawRightArrow(gfx2, 0xFFFFFF, 0x999999, 150, 20, 5);
                                drawTextBottomLeft(gfx2, 0xEEDD66, 0xAA7722, StringTables.startButtonLabels[0]);
                                break;
                            case 2:
                                drawLeftArrow(gfx2, 0xFFFFFF, 0x999999, 100, 40, 5);
                                drawRightArrow(gfx2, 0xFFFFFF, 0x999999, 150, 40, 5);
                                drawTextBottomLeft(gfx2, 0xEEDD66, 0xAA7722, StringTables.startButtonLabels[0]);
                                drawTextBottomRight(gfx2, 0xEEDD66, 0xAA7722, StringTables.startButtonLabels[1]);
                                break;
                            case 3:
                                drawLeftArrow(gfx2, 0xFFFFFF, 0x999999, 100, 60, 5);
                                drawRightArrow(gfx2, 0xFFFFFF, 0x999999, 150, 60, 5);
                                drawTextBottomLeft(gfx2, 0xEEDD66, 0xAA7722, StringTables.startButtonLabels[0]);
                                drawTextBottomRight(gfx2, 0xEEDD66, 0xAA7722, StringTables.startButtonLabels[1]);
                                break;
                            case 4:
                                drawLeftArrow(gfx2, 0xFFFFFF, 0x999999, 100, 80, 5);
                                drawRightArrow(gfx2, 0xFFFFFF, 0x999999, 150, 80, 5);
                                drawTextBottomLeft(gfx2, 0xEEDD66, 0xAA7722, StringTables.startButtonLabels[0]);
                                drawTextBottomRight(gfx2, 0xEEDD66, 0xAA7722, StringTables.startButtonLabels[1]);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // The whole buffer is copied to the screen in one call, so half-drawn frames never
                // appear.
                graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        // This block runs after the buffered frame, whatever firstFrame holds, and draws straight
        // onto the screen Graphics, so the zoom appears on top of what was just copied. Each paint
        // call moves state on by at most one step, so the sequence needs repeated repaints to
        // finish.
        if (loaded) {
            switch (state) {
                case 0:
                    // When updateZoom returns true the state moves on, but the final zoom frame is
                    // still drawn in this same call.
                    if (updateZoom()) {
                        state = 2;
                    }
                    drawZoomedImage(graphics);
                    break;
                case 1:
                    if (updateZoom()) {
                        state = 5;
                    }
                    drawZoomedImage(graphics);
                    break;
                case 2:
                    // look for an active entry matching the current value and map
                    for (int i = 0; i < animes.length; i++) {
                        if (animes[i].status == 1 && bonusValue == animes[i].requiredValue && collider.mapId == animes[i].mapId) {
                            exitIndex = i;

                            state = 4;
                            // Returning here ends paint at once; nothing follows this block
                            // anyway.
                            return;
                        }
                    }

                    state = 3;
                    break;
                case 3:
                    // Clearing loaded and setting firstFrame hands drawing back to the buffered
                    // path above on the next paint.
                    loaded = false;
                    paused = false;
                    firstFrame = true;

                    enterMenu((byte) 9, (byte) 100);
                    break;
                case 4:
                    loaded = false;
                    paused = false;
                    firstFrame = true;

                    enterMenu((byte) 7, (byte) 2);
                    break;
                case 5:
                    // Dropping the reference lets the image be collected before the final reset in
                    // state 6.
                    if (savedImage != null) savedImage = null;

                    state = 6;
                    break;
                case 6:
                    loaded = false;
                    paused = false;
                    firstFrame = true;
                    break;
                default:
                    break;
            }
        }
    }
}
