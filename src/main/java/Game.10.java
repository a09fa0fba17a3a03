import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends Canvas implements Runnable {
    private static GameMIDlet midlet;
    private static boolean active = true;
    private boolean active2 = true;
    private boolean needsRedraw = false;
    private boolean paused = false;
    private static int scrollX2;
    private static int scrollY;
    public static int screenWidth;
    public static int screenHeight;
    private static int centerX;
    private static int centerY;
    private Image backBuffer;
    private boolean loaded;
    private byte facing;
    private static boolean firstFrame = true;
    private int offsetY;
    private boolean dirty = false;
    private static final int[] thresholds = {0, 200};
    private int blinkTimer;
    private short cursorRow;
    private short[] buttonStates;
    public static int bonusValue = 0;
    private int menuIndex;
    private SpriteSheet[] effects2;
    private PlayerUnit bossSprite;
    public static PlayerUnit player;
    private Projectile[] beingInstances;
    private Tile[] bulletTemplates;
    private Label cursor2;
    private static int frameCounter;
    private static int animFrame3;
    public static ItemData[] itemDefs;
    public static CardData[] dialogs;
    private int lastState;
    private short[] menuEntries;
    private byte subState;
    private short ammo;
    private short[] minLevels = new short[4];
    private byte pageIndex3;
    private byte subMode;
    private byte choice;
    private int savedIndex;
    private byte confirmPos;
    private byte battleSub;
    private int detailIndex;
    private byte battleStep;
    private byte flagC;
    private int mapPage;
    private int mapCol;
    private int mapCount;
    private byte dialogSub;
    private int scrollPos;
    private byte questSub;
    private byte taskPage;
    private byte cursorCol;
    private int menuSelect;
    /**
     * One cursor offset per party slot row. After the first row they are spaced 26 pixels apart.
     */
    private static final int[][] labelOffsets = {{-76, -72}, {-76, -12}, {-76, 14}, {-76, 40}, {-76, 66}};
    private String[] slotNames = new String[5];
    private SlotPool board;
    private int cursorIndex;
    private int effectTimer;
    private int columns;
    private int columnOffset;
    private int pendingCount;
    private int animFrame2;
    private String[] hints;
    private int scrollOffset2 = 0;

    /**
     * Pulls the cursor back onto the last item when it points one past the end. If that moves it
     * above the first visible row (animFrame2), the view scrolls up a row.
     */
    private void drawCursor(Label cursorLabel, int offsetX, int offsetY, int cols, int rows) {
        if (this.cursorIndex == pendingCount) {
            this.cursorIndex--;
            if (this.cursorIndex < animFrame2 * columns) {
                animFrame2--;
            }
            // Cell size is 22 pixels. With columns 4, cursorIndex 9 and animFrame2 1, this is
            // column 1 on screen row 1, so the offsets are (22, 22).
            cursorLabel.setPosition(offsetX + this.cursorIndex % columns * 22, offsetY + (this.cursorIndex / columns - animFrame2) * 22);
        }
        // With no items the slot lookup is skipped, so an empty list shows no new description.
        if (pendingCount > 0) {
            this.showItemDescription((int)this.board.slots[this.cursorIndex].top,
                                   (int)this.board.slots[this.cursorIndex].right,
                                   this.board.slots[this.cursorIndex].bottom);
        }
    }

    /**
     * Rebuilds the wrapped text for one item and restarts its scroll one line below the box top.
     * The branch follows maxHp. Types 0 and 6 show price, level and description. Types 1 to 4 drop
     * the price and add each non-zero stat, plus the linked item when targetIndex is not -1. Type
     * 5 shows price and stats with no linked item. Any other value leaves hints null, so nothing
     * is drawn.
     */
    private void showItemDescription(int itemIndex, int price, short targetIndex) {
        hints = null;
        scrollOffset2 = TextRenderer.lineSpacing;
        switch ((int) itemDefs[itemIndex].maxHp) {
            case 0:
            case 6:
                hints = TextRenderer.wrapText(itemDefs[itemIndex].name + StringTables.itemInfoLabels[1] + price + "@"
                        + StringTables.itemInfoLabels[0] + itemDefs[itemIndex].level + "@"
                        + StringTables.itemInfoLabels[2] + itemDefs[itemIndex].description + "@", null, 144);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                String description = itemDefs[itemIndex].name + "@" + StringTables.itemInfoLabels[0] + itemDefs[itemIndex].level + "@" + StringTables.itemInfoLabels[2] + itemDefs[itemIndex].description + "@";
                if (itemDefs[itemIndex].luck != 0) {
                    description += StringTables.statLabels[0] + itemDefs[itemIndex].agility + StringTables.statLabels[1] + itemDefs[itemIndex].luck + "@";
                }
                if (itemDefs[itemIndex].price != 0) {
                    description += StringTables.statLabels[2] + itemDefs[itemIndex].price + "@";
                }
                if (itemDefs[itemIndex].weight != 0) {
                    description += StringTables.statLabels[3] + itemDefs[itemIndex].weight + "@";
                }
                if (itemDefs[itemIndex].rarity != 0) {
                    description += StringTables.statLabels[4] + itemDefs[itemIndex].rarity + "@";
                }
                if (itemDefs[itemIndex].ranking != 0) {
                    description += StringTables.statLabels[5] + itemDefs[itemIndex].ranking + "@";
                }
                if (itemDefs[itemIndex].category != 0) {
                    description += StringTables.statLabels[6] + itemDefs[itemIndex].category;
                }
                if (targetIndex != -1) {
                    description += StringTables.statLabels[7] + itemDefs[targetIndex].name;
                }
                hints = TextRenderer.wrapText(description, null, 144);
                break;
            case 5:
                String details = itemDefs[itemIndex].name + StringTables.itemInfoLabels[1] + price + "@"
                        + StringTables.itemInfoLabels[0] + itemDefs[itemIndex].level + "@"
                        + StringTables.itemInfoLabels[2] + itemDefs[itemIndex].description + "@";
                if (itemDefs[itemIndex].luck != 0) {
                    details += StringTables.statLabels[0] + itemDefs[itemIndex].agility + StringTables.statLabels[1] + itemDefs[itemIndex].luck + "@";
                }
                if (itemDefs[itemIndex].price != 0) {
                    details += StringTables.statLabels[2] + itemDefs[itemIndex].price + "@";
                }
                if (itemDefs[itemIndex].weight != 0) {
                    details += StringTables.statLabels[3] + itemDefs[itemIndex].weight + "@";
                }
                if (itemDefs[itemIndex].rarity != 0) {
                    details += StringTables.statLabels[4] + itemDefs[itemIndex].rarity + "@";
                }
                if (itemDefs[itemIndex].ranking != 0) {
                    details += StringTables.statLabels[5] + itemDefs[itemIndex].ranking + "@";
                }
                if (itemDefs[itemIndex].category != 0) {
                    details += StringTables.statLabels[6] + itemDefs[itemIndex].category;
                }
                hints = TextRenderer.wrapText(details, null, 144);
                break;
        }
    }

    /**
     * Scrolls the text up 2 pixels per call inside a 144x80 clip, the same width the text was
     * wrapped to.
     */
    private void drawDescription(Graphics graphics, int color, int x1, int y1, int x2, int y2) {
        graphics.setColor(color);
        graphics.setClip(x1, y1, 144, 80);
        scrollOffset2 -= 2;
        if (hints != null) {
            // Wraps once every line has left the top. With lineSpacing 12 and 3 lines, the reset
            // happens at -48, and the offset restarts at 12.
            if (scrollOffset2 <= -(hints.length + 1) * TextRenderer.lineSpacing) {
                scrollOffset2 = TextRenderer.lineSpacing;
            }
            for (int i = 0; i < hints.length; i++) {
                // Anchor 20 is TOP|LEFT. The (i + 2) term starts the first line two line heights
                // below y1 plus the scroll offset.
                graphics.drawString(hints[i], x1, y1 + scrollOffset2 + (i + 2) * TextRenderer.lineSpacing, 20);
            }
        }
        // The clip is restored to the full screen so later drawing is not cut to the text box.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    // Moves the grid cursor: next item, previous item, one row down, one row up.
    private void handleCursorInput(Label cursorLabel, int offsetX, int offsetY, int cols, int rows) {
        if (isFired(32768) || isFired(64)) {
            // Clamped to the last item. With an empty list pendingCount - 1 is -1, so the index
            // ends at -1 and the description is cleared.
            cursorIndex = cursorIndex < pendingCount - 1 ? cursorIndex + 1 : pendingCount - 1;
            // Scrolls down one row once the cursor reaches the first index past the visible
            // window.
            if (cursorIndex >= animFrame2 * columns + columnOffset) {
                animFrame2++;
            }
            if (pendingCount > 0) {
                this.showItemDescription((int)this.board.slots[this.cursorIndex].top,
                                       (int)this.board.slots[this.cursorIndex].right,
                                       this.board.slots[this.cursorIndex].bottom);
            } else {
                hints = null;
            }
            cursorLabel.setPosition(offsetX + cursorIndex % columns * 22, offsetY + (cursorIndex / columns - animFrame2) * 22);
        }
        if (isFired(16384) || isFired(16)) {
            cursorIndex = cursorIndex > 0 ? cursorIndex - 1 : 0;
            if (cursorIndex < animFrame2 * columns) {
                animFrame2--;
            }
            if (pendingCount > 0) {
                this.showItemDescription((int)this.board.slots[this.cursorIndex].top,
                                       (int)this.board.slots[this.cursorIndex].right,
                                       this.board.slots[this.cursorIndex].bottom);
            } else {
                hints = null;
            }
            cursorLabel.setPosition(offsetX + cursorIndex % columns * 22, offsetY + (cursorIndex / columns - animFrame2) * 22);
        }
        if (isFired(8192) || isFired(256)) {
            // Moves one whole row down and clamps to the last item, so a short final row catches
            // the cursor.
            cursorIndex = cursorIndex < pendingCount - 1 ? cursorIndex + columns : pendingCount - 1;
            if (cursorIndex >= pendingCount - 1) {
                cursorIndex = pendingCount - 1;
            }
            if (cursorIndex >= animFrame2 * columns + columnOffset) {
                animFrame2++;
            }
            if (pendingCount > 0) {
                this.showItemDescription((int)this.board.slots[this.cursorIndex].top,
                                       (int)this.board.slots[this.cursorIndex].right,
                                       this.board.slots[this.cursorIndex].bottom);
            } else {
                hints = null;
            }
            cursorLabel.setPosition(offsetX + cursorIndex % columns * 22, offsetY + (cursorIndex / columns - animFrame2) * 22);
        }
        if (isFired(4096) || isFired(4)) {
            // Moves one row up and clamps at 0. The row scroll below also never goes under 0.
            cursorIndex = cursorIndex >= 0 ? cursorIndex - columns : 0;
            if (cursorIndex <= 0) {
                cursorIndex = 0;
            }
            if (cursorIndex < animFrame2 * columns) {
                animFrame2--;
                if (animFrame2 <= 0) {
                    animFrame2 = 0;
                }
            }
            if (pendingCount > 0) {
                this.showItemDescription((int)this.board.slots[this.cursorIndex].top,
                                       (int)this.board.slots[this.cursorIndex].right,
                                       this.board.slots[this.cursorIndex].bottom);
            } else {
                hints = null;
            }
            cursorLabel.setPosition(offsetX + cursorIndex % columns * 22, offsetY + (cursorIndex / columns - animFrame2) * 22);
        }
    }

    private void showItemDetails(int slotIndex) {
        ItemData info = itemDefs[this.board.slots[slotIndex].top];
        // A bottom of -1 means no linked item. Otherwise its name is appended after statLabels[7].
        if (this.board.slots[slotIndex].bottom == -1) {
            setScrollText(info.name + StringTables.dialogFragments[0] +
                    info.description + StringTables.dialogFragments[1] +
                    info.level + StringTables.dialogFragments[2]);
        } else {
            setScrollText(info.name + StringTables.dialogFragments[0] +
                    info.description + StringTables.dialogFragments[1] +
                    info.level + StringTables.dialogFragments[2] +
                    StringTables.statLabels[7] +
                    itemDefs[this.board.slots[slotIndex].bottom].name);
        }
    }

    private void drawItemGrid(Graphics graphics, Image[] images, int tileSize, int originX, int originY, int wYBase1, int sizeH1, int strideX, int offsetXBase) {
        int yOffset = 0;
        // Slots at or after the index returned by findFreeSlot are not drawn, nor are disabled
        // slots.
        int numItems = this.board.findFreeSlot();
        // Draws effectTimer rows starting at the top visible row animFrame2.
        for (int row = this.animFrame2; row < this.animFrame2 + this.effectTimer; row++) {
            for (int col = 0; col < this.columns; col++) {
                if (row * this.columns + col < numItems
                        && this.board.slots[row * this.columns + col].enabled) {
                    Image img = images[20];
                    int dx = originX + (row * this.columns + col) % this.columns * 22;
                    // Uses the visible row count yOffset, not row, so the first visible row lands
                    // at originY.
                    int dy = originY + (yOffset * this.columns + col) / this.columns * 22;
                    // The icon sheet holds 10 icons of 16x16 per row. Icon 23 reads from (48, 32).
                    int srcX = this.board.slots[row * this.columns + col].top % 10 << 4;
                    int srcY = this.board.slots[row * this.columns + col].top / 10 << 4;
                    drawClippedImage(graphics, img, dx, dy, srcX, srcY, 16, 16);
                }
            }
            yOffset++;
        }
    }

    private void clearItemList() {
        if (this.board != null) {
            if (this.board.slots != null) {
                // Each slot is dropped before the array and the board, leaving no references
                // behind. A null board or slot array is skipped.
                for (int i = 0; i < this.board.slots.length; i++) {
                    if (this.board.slots[i] != null) {
                        this.board.slots[i] = null;
                    }
                }
                this.board.slots = null;
            }
            this.board = null;
        }
    }

    private void enterState(int targetState) {
        // menuEntries maps a menu position to a screen id. An id other than 1 to 6 changes nothing
        // but is still stored in lastState.
        switch (this.menuEntries[targetState]) {
            case 1:
                this.subState = 0;
                this.pageIndex3 = 0;
                // Records the current values when the screen opens so later changes can be
                // measured against them.
                this.ammo = player.getTickCounter();
                this.minLevels[0] = player.getAttack();
                this.minLevels[1] = player.getDefense();
                this.minLevels[2] = player.getMagic();
                this.minLevels[3] = player.getSpeed();
                setScrollText(StringTables.attributeDescriptions[this.pageIndex3]);
                this.cursor2.setAlignment(0);
                this.cursor2.setPosition(centerX - 47, centerY - 46);
                break;
            case 2:
                this.subMode = 0;
                this.choice = 1;
                this.savedIndex = 0;
                this.confirmPos = 0;
                turretScan(false, 2, 3, 3);
                this.bossSprite.setMode(0);
                break;
            case 3:
                this.battleSub = 0;
                this.detailIndex = 0;
                this.battleStep = 0;
                turretScan(true, -1, 4, 6);
                // The description reads board, pendingCount and cursorIndex as they stand after
                // turretScan.
                if (this.pendingCount > 0) {
                    this.showItemDescription((int)this.board.slots[this.cursorIndex].top,
                                           (int)this.board.slots[this.cursorIndex].right,
                                           this.board.slots[this.cursorIndex].bottom);
                }
                this.cursor2.setPosition(centerX - 72 - 3, centerY - 91 - 3);
                this.cursor2.setAlignment(1);
                break;
            case 4:
                this.flagC = 0;
                this.mapPage = 0;
                this.mapCol = 0;
                this.mapCount = 0;
                this.cursor2.setAlignment(1);
                break;
            case 5:
                this.dialogSub = 0;
                this.scrollPos = 0;
                this.questSub = 0;
                this.taskPage = 0;
                turretScan(false, 5, 4, 3);
                if (this.pendingCount > 0) {
                    this.showItemDescription((int)this.board.slots[this.cursorIndex].top,
                                           (int)this.board.slots[this.cursorIndex].right,
                                           this.board.slots[this.cursorIndex].bottom);
                }
                this.cursor2.setPosition(centerX - 72 - 3, centerY - 91 - 3);
                this.cursor2.setAlignment(1);
                break;
            case 6:
                this.cursorCol = 0;
                this.menuSelect = 0;
                // slotNames and labelOffsets both hold 5 entries, so the party must not have more
                // than 5 slots. A -1 in column 0 marks an empty slot. Column 1 indexes dialogs.
                for (int slotIdx = 0; slotIdx < player.getPartySlots().length; slotIdx++) {
                    if (player.getPartyCell(slotIdx, 0) != -1) {
                        this.slotNames[slotIdx] = dialogs[player.getPartyCell(slotIdx, 1)].name;
                    } else {
                        this.slotNames[slotIdx] = null;
                    }
                }
                // menuSelect was just set to 0, so the cursor starts at the first label, offset
                // (-76, -72) from the centre.
                this.cursor2.setPosition(centerX + labelOffsets[this.menuSelect][0], centerY + labelOffsets[this.menuSelect][1]);
                this.cursor2.setAlignment(1);
                break;
        }
        this.lastState = this.menuEntries[targetState];
    }
}
