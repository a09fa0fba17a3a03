import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws the menu screens. The current screen is picked by lastState and
 * refined by each screen's sub-state.
 */
public final class GameCanvas
extends Canvas
implements Runnable {
    private static GameMIDlet midlet;
    private static boolean active = true;
    private boolean active2 = true;
    private static boolean soundOn = true;
    private boolean needsRedraw = false;
    private boolean paused = false;
    private Image backBuffer;
    public static int screenWidth;
    public static int screenHeight;
    private static int centerX;
    private static int centerY;
    private boolean loaded;
    private static int score = 0;
    private static boolean firstFrame = true;
    private boolean dirty = false;
    private static final int[] thresholds = new int[]{0, 200};
    private static byte state = 2;
    private String[] labels;
    private int blinkTimer;
    private int animLimit;
    private int scrollOffset;
    private Image[] iconImages;
    /**
     * colors[1] is used as the text colour and colors[0] as its outline in every outlined draw
     * below.
     */
    private static final int[] colors = new int[]{16242324, 5898240};
    private int loadSprites;
    private int[] colorTo;
    private int refreshTick;
    public static Player player;
    private SpriteSet[] images2;
    public static Image[] images;
    private Cursor actorCursor;
    private Cursor cursor2;
    private static int frameCounter;
    public static CardData[] animations;
    private int lastState;
    private byte cursorPos3;
    private short[] menuEntries;
    /**
     * The two horizontal arrow positions the menu cursor alternates between.
     */
    private static final int[] iconXOffsets = new int[]{-55, -57};
    private int listTop;
    private int rowHeight;
    private int blinkTick;
    private byte subState;
    private short ammo;
    private byte subMode;
    private byte choice;
    private byte confirmPos;
    private byte battleSub;
    private byte battleStep;
    private byte campSub;
    private byte flagC;
    private int mapPage;
    private int mapCount;
    private int mapSel;
    private byte dialogSub;
    private byte questSub;
    private byte cursorCol;
    private String[] rowTexts;
    /**
     * Label positions for the five save slots, relative to the screen centre.
     */
    private static final int[][] labelOffsets = new int[][]{{-76, -72}, {-76, -12}, {-76, 14}, {-76, 40}, {-76, 66}};
    private String[] slotNames = new String[5];
    private Board board;
    private int cursorIndex;
    private int effectTimer;
    private int pendingCount;
    private int animFrame2;
    private int curHp;
    private String[] hints;
    private boolean scrollRight;
    private int scrollX;
    private String scrollText;
    private int listFirst;
    private int listEnd;
    private int linesPerView;
    private boolean menuLocked = false;
    private byte messageKind;
    private byte messageStep;
    private int messageH;
    private int messageW;
    private String[] messageLines;
    /**
     * Icon positions for the 7 entries of one page, relative to the screen centre.
     */
    private static final int[][] cursorPos2 = new int[][]{{-29, -63}, {-29, -39}, {-5, -27}, {-29, -15}, {-29, 9}, {-53, 21}, {-29, 33}};

    /**
     * Scrolling starts at the left edge and moving left.
     */
    private void setScrollText(String text) {
        this.scrollText = text;
        this.scrollX = 0;
        this.scrollRight = true;
    }

    // Moves text wider than the given width back and forth, 3 pixels per call.
    private void updateScroll(int width) {
        int textWidth;
        // The test is >=, so text exactly as wide as the box still rocks by 3 pixels between -3
        // and 3.
        if ((textWidth = TextUtil.font.stringWidth(this.scrollText)) >= width) {
            if (this.scrollRight) {
                // Reversal is checked before moving, so the text overshoots by one step at each
                // end. Example: width 160 and text 190 give a limit of -30; scrollX runs 0, -3 …
                // -30, -33, flips, then climbs back to 3 before flipping again.
                if (this.scrollX < width - textWidth) {
                    this.scrollRight = false;
                    return;
                }
                this.scrollX -= 3;
                return;
            }
            if (this.scrollX > 0) {
                this.scrollRight = true;
                return;
            }
            this.scrollX += 3;
            return;
        }
        // Text that fits is pinned at its left edge, even if an earlier, longer text left an
        // offset.
        this.scrollX = 0;
    }

    /**
     * Draws the current scroll text inside a clipped box, offset by scrollX.
     */
    private void drawScrollText(Graphics graphics, int textColor, int outlineColor, int x, int y, int width, int height) {
        // The clip keeps the moving text inside its box.
        graphics.setClip(x, y, width, height);
        // Anchor 20 is TOP | LEFT; the scroll offset shifts the text left of x.
        TextUtil.drawOutlinedText(graphics, textColor, outlineColor, this.scrollText, x + this.scrollX, y, 20);
        // The clip is reset to the whole screen, not to whatever clip was set before.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Maps the option (1 to 4) to an equipment slot as 0, 2, 1, 3; any other value falls back to
     * slot 0. This must stay in step with showOption.
     */
    private void applySelection(short option) {
        int slot = 0;
        switch (option) {
            case 1: {
                slot = 0;
                break;
            }
            case 2: {
                slot = 2;
                break;
            }
            case 3: {
                slot = 1;
                break;
            }
            case 4: {
                slot = 3;
            }
        }
        // Stats are recalculated only while there is a pending item, using the top and bottom of
        // the slot under the cursor.
        if (this.pendingCount > 0) {
            player.recalcStatsWithSwap((short)slot, this.board.slots[this.cursorIndex].top, this.board.slots[this.cursorIndex].bottom);
        }
    }

    /**
     * Uses the same option-to-slot mapping as applySelection and adds the list type. Any other
     * option gives list type 0 and slot 0.
     */
    private void showOption(int option) {
        int listType = 0;
        int slot = 0;
        switch (option) {
            case 1: {
                listType = 2;
                slot = 0;
                break;
            }
            case 2: {
                listType = 3;
                slot = 2;
                break;
            }
            case 3: {
                listType = 1;
                slot = 1;
                break;
            }
            case 4: {
                listType = 4;
                slot = 3;
            }
        }
        this.buildEntityList(false, listType, 3, 3);
        // A disabled slot clears the hints, so no stale description stays on screen.
        if (player.getEquipmentSlot(slot).enabled) {
            this.showItemDescription(player.getEquipmentSlot(slot).top, player.getEquipmentSlot(slot).right, player.getEquipmentSlot(slot).bottom);
            return;
        }
        this.hints = null;
    }

    public final void showMessage(boolean locked, int kind, String text) {
        this.menuLocked = locked;
        // Only a null text stores kind; a literal text leaves messageKind at its earlier value.
        if (text == null) {
            this.messageKind = (byte)kind;
            this.messageLines = TextUtil.wrapText(Texts.messageTexts[this.messageKind], null, 120);
            // Width is counted in 12-pixel tiles, so 14 gives a 168-pixel box around text wrapped
            // at 120.
            this.messageW = 14;
            // Height is counted in 12-pixel tiles and uses integer division. Example: a 16-pixel
            // font and 3 lines give 3 + 20 * 3 / 12 = 8 tiles, 96 pixels. The line count is read
            // after wrapText has run.
            this.messageH = 3 + (TextUtil.getFontHeight() + 4) * TextUtil.getLineCount() / 12;
        } else {
            this.messageLines = TextUtil.wrapText(text, null, 120);
            this.messageW = 14;
            this.messageH = 3 + (TextUtil.getFontHeight() + 4) * TextUtil.getLineCount() / 12;
        }
        // Starting at step 0 means the first update only arms the box. Input that arrives on that
        // same call can never dismiss it, and nothing is drawn until step 1.
        this.messageStep = 0;
        this.actorCursor.setPosition(centerX, centerY);
    }

    private void advanceMessage() {
        switch (this.messageStep) {
            case 0: {
                this.messageStep = 1;
                return;
            }
            case 1: {
                // Fire or a touch in step 1 is the only way to clear menuLocked here. With no
                // input the message stays up.
                if (GameCanvas.isFired(-1) || this.isScreenTouched()) {
                    this.menuLocked = false;
                    return;
                }
            }
        }
    }

    /**
     * Like advanceMessage, but it only reports a dismiss and leaves menuLocked alone. It returns
     * true only in step 1, when the key fires or a touch lands inside the given area.
     */
    private boolean checkMessageInput(int key, int x, int y, int width, int height) {
        switch (this.messageStep) {
            case 0: {
                this.messageStep = 1;
                return false;
            }
            case 1: {
                if (GameCanvas.isFired(key) || this.isInArea(x, y, width, height)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Draws the message box and its wrapped lines; nothing is drawn while messageStep is 0.
     */
    private void drawMessage(Graphics graphics) {
        switch (this.messageStep) {
            case 1: {
                // The box is centred on screen. Example: a 240-wide screen and 14 * 12 = 168
                // pixels put the left edge at 36. The height in tiles is passed before the width.
                GameCanvas.paintTiled(graphics, images[22], 0 + (screenWidth - this.messageW * 12 >> 1), 0 + (screenHeight - this.messageH * 12 >> 1), this.messageH, this.messageW);
                graphics.setColor(16773014);
                for (int i = 0; i < this.messageLines.length; ++i) {
                    // Lines start 12 pixels below the box top and are spaced font height plus 4.
                    // They are centred on centerX (TOP | HCENTER).
                    graphics.drawString(this.messageLines[i], centerX, 12 + (screenHeight - this.messageH * 12 >> 1) + i * (TextUtil.getFontHeight() + 4), 17);
                }
            }
        }
    }

    private void showCardInfo(int index) {
        // The text is rebuilt from the card fields, and scrolling restarts from the left edge.
        this.setScrollText(animations[index].name + Texts.dialogFragments[0] + animations[index].imageName + Texts.dialogFragments[1] + animations[index].hitY + Texts.dialogFragments[2]);
    }

    // Draws the current menu screen and the overlay of its sub-state.
    private void paintScreen(Graphics graphics) {
        // Each top-level state draws its background frames first and then the overlay of its own
        // sub-state. The labelled breaks and the returns both end painting.
        l1: switch (this.lastState) {
            case 0: {
                this.images2[86].drawFrame(graphics, centerX, centerY, 5, 0);
                this.images2[86].drawFrame(graphics, centerX, centerY, 6, 0);
                for (int i = 0; i < this.menuEntries.length; ++i) {
                    // Entry values start at 1; value 1 maps to image 26.
                    drawClippedImage(graphics, images[26 + this.menuEntries[i] - 1], centerX - 40, this.listTop + i * this.rowHeight, 0, 0, 80, 24);
                }
                // The selected row is drawn a second time from the right 80-pixel half of its
                // strip, over the plain version.
                drawClippedImage(graphics, images[26 + this.menuEntries[this.cursorPos3] - 1], centerX - 40, this.listTop + this.cursorPos3 * this.rowHeight, 80, 0, 80, 24);
                // The arrows swap position every 2 ticks. The left one sits at -55 or -57 and its
                // partner at +55 or +57, so the pair pulses outward symmetrically.
                if (this.blinkTick % 4 < 2) {
                    graphics.drawImage(images[25], centerX + iconXOffsets[0], this.listTop + this.cursorPos3 * this.rowHeight, 17);
                    drawImageRegion(graphics, images[25], 2, centerX + iconXOffsets[0] + 110, this.listTop + this.cursorPos3 * this.rowHeight, 17);
                } else {
                    graphics.drawImage(images[25], centerX + iconXOffsets[1], this.listTop + this.cursorPos3 * this.rowHeight, 17);
                    drawImageRegion(graphics, images[25], 2, centerX + iconXOffsets[1] + 114, this.listTop + this.cursorPos3 * this.rowHeight, 17);
                }
                drawImageAtBottomLeft(graphics, images, (byte)14);
                drawImageAtBottomRight(graphics, images, (byte)15);
                return;
            }
            case 1: {
                this.images2[87].drawFrame(graphics, centerX, centerY, 5, 0);
                this.images2[87].drawFrame(graphics, centerX, centerY, 6, 0);
                this.drawStatusBars(graphics, centerX - 60, centerY - 96);
                for (int i = 0; i < 4; ++i) {
                    // The four base stats are stacked 18 pixels apart.
                    drawNumberWithFont(graphics, images[4], centerX - 36, centerY - 40 + i * 18, 0, player.getBaseStat(i));
                }
                this.images2[87].drawFrame(graphics, this.cursor2.getX(), this.cursor2.getY(), this.cursor2.getFrame(), 0);
                drawNumberWithFont(graphics, images[4], centerX - 36 + 100, centerY - 40, 0, player.getDmgMax());
                drawNumberWithFont(graphics, images[4], centerX - 36 + 100, centerY - 40 + 18, 0, player.getEvasion());
                drawNumberWithFont(graphics, images[4], centerX - 36 + 100, centerY - 40 + 36, 0, player.getAccuracy());
                drawNumberWithFont(graphics, images[4], centerX - 36 + 100, centerY - 40 + 54, 0, player.getDodge());
                drawNumberWithFont(graphics, images[4], centerX - 36 + 60, centerY - 40 + 76, 0, this.ammo);
                drawNumberWithFont(graphics, images[4], centerX - 36 + 20, centerY - 40 + 96, 0, player.getDmgMin());
                drawNumberWithFont(graphics, images[4], centerX - 36 + 90, centerY - 40 + 96, 0, player.getGold());
                this.drawScrollText(graphics, colors[1], colors[0], centerX - 80, centerY + 72, 160, 18);
                switch (this.subState) {
                    case 0: {
                        drawImageAtBottomLeft(graphics, images, (byte)14);
                        drawImageAtBottomRight(graphics, images, (byte)15);
                        break l1;
                    }
                    case 1: {
                        this.images2[86].drawFrame(graphics, centerX, centerY, 26, 0);
                        graphics.setColor(16773014);
                        for (int i = 0; i < Texts.skillPromptTexts.length; ++i) {
                            graphics.drawString(Texts.skillPromptTexts[i], centerX, centerY - 40 + i * TextUtil.getLineHeight(), 17);
                        }
                        graphics.drawImage(images[14], centerX - 70, centerY + 50, 36);
                        graphics.drawImage(images[15], centerX + 70, centerY + 50, 40);
                        break;
                    }
                }
                return;
            }
            case 2: {
                this.images2[87].drawFrame(graphics, centerX, centerY, 5, 0);
                this.images2[87].drawFrame(graphics, centerX, centerY, 9, 0);
                // choice starts at 1, so choice 1 shows frame 11.
                this.images2[87].drawFrame(graphics, centerX, centerY, 11 + (this.choice - 1), 0);
                this.drawUnitIcons(graphics, centerX + 9, centerY - 75);
                this.drawItemGrid(graphics, images, 20, centerX - 73, centerY - 69, 22, 22, 16, 16);
                drawProgressBar(graphics, colors[0], colors[1], centerX - 5, centerY - 72, 6, 66, this.curHp, this.animFrame2, this.effectTimer);
                switch (this.subMode) {
                    case 0: {
                        drawNumberWithFont(graphics, images[4], centerX - 40, centerY + 40, 0, player.getBaseStat(0));
                        drawNumberWithFont(graphics, images[4], centerX + 44, centerY + 40, 0, player.getBaseStat(1));
                        drawNumberWithFont(graphics, images[4], centerX - 40, centerY + 56, 0, player.getBaseStat(2));
                        drawNumberWithFont(graphics, images[4], centerX + 44, centerY + 56, 0, player.getBaseStat(3));
                        drawNumberWithFont(graphics, images[4], centerX - 16, centerY + 73, 0, player.getDmgMax());
                        drawNumberWithFont(graphics, images[4], centerX - 16, centerY + 91, 0, player.getDmgMin());
                        drawNumberWithFont(graphics, images[4], centerX + 44, centerY + 73, 0, player.getAccuracy());
                        drawNumberWithFont(graphics, images[4], centerX + 64, centerY + 91, 0, player.getDodge());
                        drawImageAtBottomLeft(graphics, images, (byte)14);
                        drawImageAtBottomRight(graphics, images, (byte)15);
                        break l1;
                    }
                    case 1: {
                        this.drawStatComparison(graphics);
                        this.images2[87].drawFrame(graphics, this.cursor2.getX(), this.cursor2.getY(), this.cursor2.getFrame(), 0);
                        if (this.pendingCount > 0) {
                            this.drawScrollText(graphics, colors[1], colors[0], centerX - 78, centerY - 2, 158, 18);
                        }
                        drawImageAtBottomLeft(graphics, images, (byte)18);
                        drawImageAtBottomRight(graphics, images, (byte)15);
                        break l1;
                    }
                    case 2: {
                        this.drawStatComparison(graphics);
                        this.images2[87].drawFrame(graphics, this.cursor2.getX(), this.cursor2.getY(), this.cursor2.getFrame(), 0);
                        this.images2[87].drawFrame(graphics, this.cursor2.getX() + 10, this.cursor2.getY() + 10, 21, 0);
                        // Dialogs follow one pattern: a base frame, then base + index + 1 to
                        // highlight the chosen option. The same holds for 27, 58, 62, 33, 37 and
                        // 44 below.
                        this.images2[87].drawFrame(graphics, this.cursor2.getX() + 10, this.cursor2.getY() + 10, 21 + this.confirmPos + 1, 0);
                        drawImageAtBottomLeft(graphics, images, (byte)14);
                        break;
                    }
                }
                return;
            }
            case 3: {
                this.images2[87].drawFrame(graphics, centerX, centerY, 5, 0);
                this.images2[87].drawFrame(graphics, centerX, centerY, 24, 0);
                this.images2[87].drawFrame(graphics, centerX, centerY, 25, 0);
                this.images2[87].drawFrame(graphics, centerX, centerY, 26, 0);
                this.drawSidebar(graphics);
                this.images2[87].drawFrame(graphics, centerX, centerY, 65, 0);
                drawNumberWithFont(graphics, images[4], centerX - 48, centerY, 0, player.getFunds());
                switch (this.battleSub) {
                    case 0: {
                        drawImageAtBottomLeft(graphics, images, (byte)18);
                        drawImageAtBottomRight(graphics, images, (byte)15);
                        break l1;
                    }
                    case 1: {
                        this.images2[87].drawFrame(graphics, this.cursor2.getX() + 10, this.cursor2.getY() + 10, 27, 0);
                        this.images2[87].drawFrame(graphics, this.cursor2.getX() + 10, this.cursor2.getY() + 10, 27 + this.battleStep + 1, 0);
                        drawImageAtBottomLeft(graphics, images, (byte)14);
                        break l1;
                    }
                    case 2: {
                        this.images2[87].drawFrame(graphics, this.cursor2.getX() + 10, this.cursor2.getY() + 10, 58, 0);
                        this.images2[87].drawFrame(graphics, this.cursor2.getX() + 10, this.cursor2.getY() + 10, 58 + this.battleStep + 1, 0);
                        drawImageAtBottomLeft(graphics, images, (byte)14);
                        break l1;
                    }
                    case 3: {
                        this.images2[87].drawFrame(graphics, this.cursor2.getX() + 10, this.cursor2.getY() + 10, 62, 0);
                        this.images2[87].drawFrame(graphics, this.cursor2.getX() + 10, this.cursor2.getY() + 10, 62 + this.campSub + 1, 0);
                        drawImageAtBottomLeft(graphics, images, (byte)14);
                        drawImageAtBottomRight(graphics, images, (byte)15);
                        break;
                    }
                }
                return;
            }
            case 4: {
                this.images2[87].drawFrame(graphics, centerX, centerY, 5, 0);
                this.images2[87].drawFrame(graphics, centerX, centerY, 30, 0);
                this.images2[87].drawFrame(graphics, centerX, centerY, 31 + this.mapPage, 0);
                for (int i = 0; i < 7; ++i) {
                    // Pages hold 7 entries each, one per position in cursorPos2.
                    if (player.getCount(this.mapPage * 7 + i) > 0) {
                        // Each entry owns a 16-pixel column in the icon sheet; the top row is used
                        // when the count is above zero, the row at y 16 otherwise. Example: page
                        // 1, slot 2 is entry 9, at x 144.
                        drawClippedImage(graphics, images[21], centerX + cursorPos2[i][0], centerY + cursorPos2[i][1], (this.mapPage * 7 << 4) + (i << 4), 0, 16, 16);
                    } else {
                        drawClippedImage(graphics, images[21], centerX + cursorPos2[i][0], centerY + cursorPos2[i][1], (this.mapPage * 7 << 4) + (i << 4), 16, 16, 16);
                    }
                    drawNumberWithFont(graphics, images[9], centerX + cursorPos2[i][0] + 10, centerY + cursorPos2[i][1] + 10, 1, player.getCount(this.mapPage * 7 + i));
                }
                drawNumberWithFont(graphics, images[4], centerX + 64, centerY + 40, 0, player.getActionPoints());
                switch (this.flagC) {
                    case 0: {
                        drawImageAtBottomLeft(graphics, images, (byte)18);
                        drawImageAtBottomRight(graphics, images, (byte)15);
                        break l1;
                    }
                    case 1: {
                        this.images2[87].drawFrame(graphics, this.cursor2.getX(), this.cursor2.getY(), this.cursor2.getFrame(), 0);
                        this.drawScrollText(graphics, colors[1], colors[0], centerX - 83, centerY + 69, 165, 18);
                        drawImageAtBottomLeft(graphics, images, (byte)18);
                        drawImageAtBottomRight(graphics, images, (byte)15);
                        break l1;
                    }
                    case 2: {
                        this.images2[87].drawFrame(graphics, this.cursor2.getX(), this.cursor2.getY(), this.cursor2.getFrame(), 0);
                        this.images2[87].drawFrame(graphics, this.cursor2.getX() + 10, this.cursor2.getY() + 10, 33, 0);
                        this.images2[87].drawFrame(graphics, this.cursor2.getX() + 10, this.cursor2.getY() + 10, 33 + this.mapCount + 1, 0);
                        break l1;
                    }
                    case 4: {
                        this.images2[87].drawFrame(graphics, this.cursor2.getX(), this.cursor2.getY(), this.cursor2.getFrame(), 0);
                        this.images2[87].drawFrame(graphics, this.cursor2.getX() + 10, this.cursor2.getY() + 10, 37, 0);
                        this.images2[87].drawFrame(graphics, this.cursor2.getX() + 10, this.cursor2.getY() + 10, 37 + this.mapSel + 1, 0);
                        break;
                    }
                }
                return;
            }
            case 5: {
                this.images2[87].drawFrame(graphics, centerX, centerY, 5, 0);
                this.images2[87].drawFrame(graphics, centerX, centerY, 24, 0);
                this.images2[87].drawFrame(graphics, centerX, centerY, 42, 0);
                this.images2[87].drawFrame(graphics, centerX, centerY, 43, 0);
                this.drawUnitIcons(graphics, centerX + 9, centerY - 75);
                this.drawItemGrid(graphics, images, 20, centerX - 72, centerY - 91, 22, 22, 16, 16);
                drawProgressBar(graphics, colors[0], colors[1], centerX - 5, centerY - 94, 6, 88, this.curHp, this.animFrame2, this.effectTimer);
                if (this.pendingCount > 0) {
                    this.drawDescription(graphics, 16773014, centerX - 72, centerY + 16 - 4, 144, 80);
                }
                switch (this.dialogSub) {
                    case 0: {
                        this.images2[87].drawFrame(graphics, this.cursor2.getX(), this.cursor2.getY(), this.cursor2.getFrame(), 0);
                        drawImageAtBottomLeft(graphics, images, (byte)18);
                        drawImageAtBottomRight(graphics, images, (byte)15);
                        break l1;
                    }
                    case 1: {
                        this.images2[87].drawFrame(graphics, this.cursor2.getX(), this.cursor2.getY(), this.cursor2.getFrame(), 0);
                        this.images2[87].drawFrame(graphics, this.cursor2.getX() + 10, this.cursor2.getY() + 10, 44, 0);
                        this.images2[87].drawFrame(graphics, this.cursor2.getX() + 10, this.cursor2.getY() + 10, 44 + this.questSub + 1, 0);
                        drawImageAtBottomLeft(graphics, images, (byte)14);
                        break l1;
                    }
                    case 2: {
                        this.images2[87].drawFrame(graphics, this.cursor2.getX(), this.cursor2.getY(), this.cursor2.getFrame(), 0);
                        drawImageAtBottomLeft(graphics, images, (byte)14);
                        drawImageAtBottomRight(graphics, images, (byte)15);
                        break;
                    }
                }
                return;
            }
            case 6: {
                this.images2[87].drawFrame(graphics, centerX, centerY, 5, 0);
                switch (this.cursorCol) {
                    case 0: {
                        this.images2[87].drawFrame(graphics, centerX, centerY, 47, 0);
                        this.images2[87].drawFrame(graphics, this.cursor2.getX(), this.cursor2.getY(), this.cursor2.getFrame(), 0);
                        graphics.setColor(colors[1]);
                        // slotNames and labelOffsets both have 5 rows. Empty slots are skipped
                        // rather than drawn blank.
                        for (int i = 0; i < this.slotNames.length; ++i) {
                            if (this.slotNames[i] == null) continue;
                            TextUtil.drawOutlinedText(graphics, colors[1], colors[0], this.slotNames[i], centerX + labelOffsets[i][0] + 30, centerY + labelOffsets[i][1], 20);
                        }
                        drawImageAtBottomLeft(graphics, images, (byte)19);
                        break;
                    }
                    case 1: {
                        // The list is clipped to a 150 by 154 box, and only rows listFirst up to
                        // listEnd - 1 are drawn.
                        graphics.setClip(centerX - 80, centerY - 64, 150, 154);
                        for (int i = this.listFirst; i < this.listEnd; ++i) {
                            TextUtil.drawOutlinedText(graphics, colors[1], colors[0], this.rowTexts[i], centerX - 80, centerY - 64 + (i - this.listFirst) * TextUtil.getLineHeight(), 20);
                        }
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        // centerX - -80 - 8 puts the bar at centerX + 72, just right of the list
                        // box.
                        drawProgressBar(graphics, colors[0], colors[1], centerX - -80 - 8, centerY - 64, 6, 152, this.listEnd, this.listFirst, this.linesPerView);
                        break;
                    }
                }
                drawImageAtBottomRight(graphics, images, (byte)15);
                break;
            }
        }
    }
}
