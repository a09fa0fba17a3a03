import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends Canvas implements Runnable
{
    private static GameMIDlet midlet;
    private static boolean active = true;
    private boolean active2 = true;
	private static boolean startupFlag = true;
    private boolean pause = false;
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
    private int offsetX;
    private int offsetY;
    private static final int[] barRange = new int[] {
        40, 240
    };
    private static final int[] thresholds = new int[] {
        0, 200
    };
    private static final int[] bounds = new int[] {
        -50, 200
    };
    public static int goldCount;
    private int[] confirmBox = new int[4];
    private int boxCellSize;
    private int menuTick;
    private short menuState;
    private short menuSelection;
    private short[] menuItems;
    private int menuTop;
    private int protectTime;
    private byte slotSelection;
    private byte optionValue;
    private int animFrame;
    private int animLimit;
    private String[] hintTexts;
    private int doorIndex;
    private int endLine;
    private int scrollOffset;
    private String infoText;
    private String[] labels;
    private Image[] iconImages;
    private static final int[] colors = new int[] {
        0x00F7D694, 0x005A0000
    };
    private Animation[] actors;
    private SpriteSheet[] cartoonImages;
    private Image[] cartoonFrames;
    private String[] textLines;
    private int dialogX;
    private int cameraIndex;
    private int cameraFlag;
    private int ammoCount;
    private int[] colorFrom;
    private int[] colorTo;
    private int[] colorStep;
    private Level level;
    private PlayerUnit bossSprite;
    public static PlayerUnit player;
    private Monster[] baseSprites;
    private Monster[] activeEnemies;
    private Projectile[] actorList;
    private Projectile[] beingInstances;
    private Trap[] baseSlots;
    private Trap[] enemyInstances;
    private Prop[] baseTiles;
    private Prop[] emptyLinks;
    private Effect[] effects;
    private SpriteSheet[] images2;
    private Animation actorCursor;
    public static SpriteDef[] spriteDefs;
    private LevelObject[] objects;
    private int countType1;
    private int boxCount;
    private int countType3;
    private int countType4;
    private int sceneLoadIndex;
    public static String[][] archiveEntries;
    public static boolean[] archiveExists;
 
    private void drawMenu(Graphics graphics)
    {
        images2[86].drawFrame(graphics, centerX, centerY, 5, 0);
        images2[86].drawFrame(graphics, centerX, centerY, 6, 0);
        switch(menuState)
        {
        case 0: // '\0'
            // iconImages[1 + menuItems[i] - 1] is simply iconImages[menuItems[i]]. Rows are
            // protectTime apart, starting at menuTop.
            for(int i = 0; i < menuItems.length; i++)
                drawClippedImage(graphics, iconImages[1 + menuItems[i] - 1], centerX - (iconImages[1 + menuItems[i] - 1].getWidth() >> 1), menuTop + i * protectTime, 0, 0, 80, 20);

            // cursor blinks by shifting two pixels every other tick
            if(menuTick % 4 < 2)
            {
                // Anchor 17 is HCENTER | TOP. In the other phase the left arrow sits 2 pixels
                // further left and the right one 114 instead of 110 from it, so both arrows move 2
                // pixels outward.
                graphics.drawImage(iconImages[0], centerX - 55, menuTop + menuSelection * protectTime, 17);
                drawImageRegion(graphics, iconImages[0], 2, centerX - 55 + 110, menuTop + menuSelection * protectTime, 17);
            } else
            {
                graphics.drawImage(iconImages[0], centerX - 55 - 2, menuTop + menuSelection * protectTime, 17);
                drawImageRegion(graphics, iconImages[0], 2, centerX - 55 - 2 + 114, menuTop + menuSelection * protectTime, 17);
            }
            drawImageAtBottomLeft(graphics, iconImages, (byte)11);
            break;

        case 1: // '\001'
            break;

        case 2: // '\002'
            images2[86].drawFrame(graphics, centerX, centerY, 8, 0);
            images2[86].drawFrame(graphics, centerX, centerY, 9 + slotSelection, 0);
            if(menuTick % 4 < 2)
            {
                // Save slots are 56 pixels apart starting at centerY - 65, and each slot's text
                // sits 25 pixels lower.
                graphics.drawImage(iconImages[0], centerX - 61, (centerY - 65) + slotSelection * 56, 17);
                drawImageRegion(graphics, iconImages[0], 2, centerX - 61 + 120, (centerY - 65) + slotSelection * 56, 17);
            } else
            {
                graphics.drawImage(iconImages[0], centerX - 61 - 2, (centerY - 65) + slotSelection * 56, 17);
                drawImageRegion(graphics, iconImages[0], 2, (centerX - 61 - 2) + 124, (centerY - 65) + slotSelection * 56, 17);
            }
            // The loop length comes from progressLabels, but archiveExists and archiveEntries are
            // indexed with it, so both must be at least as long. An entry is drawn as e0.e1.e2
            // e3:e4. A slot with no entry shows the fixed string instead.
            for(int i = 0; i < StringTables.progressLabels.length; i++)
                if(archiveExists[i])
                    TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], new StringBuffer().append(archiveEntries[i][0]).append(".").append(archiveEntries[i][1]).append(".").append(archiveEntries[i][2]).append(" ").append(archiveEntries[i][3]).append(":").append(archiveEntries[i][4]).toString(), centerX, (centerY - 65 + 25) + i * 56, 17);
                else
                    TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], "\uFF08\u65E0\u5B58\u6863\uFF09", centerX, (centerY - 65 + 25) + i * 56, 17);

            drawImageAtBottomLeft(graphics, iconImages, (byte)11);
            drawImageAtBottomRight(graphics, iconImages, (byte)12);
            break;

        case 3: // '\003'
            images2[86].drawFrame(graphics, centerX, centerY, 12, 0);
            images2[86].drawFrame(graphics, centerX, centerY, 13, 0);
            graphics.drawImage(iconImages[3], centerX, centerY - 85, 3);
            images2[86].drawFrame(graphics, centerX, centerY, 14 + optionValue, 0);
            drawImageAtBottomLeft(graphics, iconImages, (byte)11);
            drawImageAtBottomRight(graphics, iconImages, (byte)12);
            break;

        case 4: // '\004'
            images2[86].drawFrame(graphics, centerX, centerY, 12, 0);
            graphics.drawImage(iconImages[4], centerX, centerY - 85, 3);
            images2[86].drawFrame(graphics, centerX, centerY, 16, 0);
            images2[86].drawFrame(graphics, centerX, centerY, actorCursor.getFrame(), actorCursor.getTransform());
            images2[0].drawFrame(graphics, centerX + 40, centerY + 20, bossSprite.getFrame(), bossSprite.getTransform());
            // The help text is clipped to a 140 by 24 strip and shifted by animLimit, then the
            // full-screen clip is restored. (24 - line height) >> 1 centres it vertically, so a
            // 16-pixel line gives 4.
            graphics.setClip(centerX - 70, (centerY + 50) - 2, 140, 24);
            TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], StringTables.controlHelpTexts[animFrame], centerX - 70 + animLimit, centerY + 50 + (24 - TextRenderer.getLineHeight() >> 1), 20);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], new StringBuffer().append("").append(animFrame).toString(), centerX, centerY + 76 + (20 - TextRenderer.getLineHeight() >> 1), 17);
            drawImageAtBottomRight(graphics, iconImages, (byte)12);
            break;

        case 5: // '\005'
            images2[86].drawFrame(graphics, centerX, centerY, 12, 0);
            graphics.drawImage(iconImages[5], centerX, centerY - 85, 3);
            // centerX - -80 - 8 places the bar at centerX + 72, just right of the text clip, which
            // ends at centerX + 70. endLine is passed as max, doorIndex as value and scrollOffset
            // as the thumb length.
            drawScrollBar(graphics, colors[0], colors[1], centerX - -80 - 8, centerY - 64, 6, 152, endLine, doorIndex, scrollOffset);
            graphics.setClip(centerX - 80, centerY - 64, 150, 152);
            // Only lines doorIndex to endLine - 1 are drawn, so hintTexts must hold at least
            // endLine entries.
            for(int i = doorIndex; i < endLine; i++)
                TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], hintTexts[i], centerX - 80, centerY - 64 + (i - doorIndex) * TextRenderer.getLineHeight(), 20);

            graphics.setClip(0, 0, screenWidth, screenHeight);
            drawImageAtBottomRight(graphics, iconImages, (byte)12);
            break;

        case 6: // '\006'
            images2[86].drawFrame(graphics, centerX, centerY, 12, 0);
            graphics.drawImage(iconImages[6], centerX, centerY - 85, 3);
            graphics.setClip(centerX - 80, centerY - 64, 150, 152);
            TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], infoText, centerX - 80, centerY - 64, 20);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            drawImageAtBottomLeft(graphics, iconImages, (byte)11);
            drawImageAtBottomRight(graphics, iconImages, (byte)12);
            break;

        case 7: // '\007'
            break;

        // Draws the same slot list and cursor as case 2.
        case 8: // '\b'
            images2[86].drawFrame(graphics, centerX, centerY, 8, 0);
            images2[86].drawFrame(graphics, centerX, centerY, 9 + slotSelection, 0);
            if(menuTick % 4 < 2)
            {
                graphics.drawImage(iconImages[0], centerX - 61, (centerY - 65) + slotSelection * 56, 17);
                drawImageRegion(graphics, iconImages[0], 2, centerX - 61 + 120, (centerY - 65) + slotSelection * 56, 17);
            } else
            {
                graphics.drawImage(iconImages[0], centerX - 61 - 2, (centerY - 65) + slotSelection * 56, 17);
                drawImageRegion(graphics, iconImages[0], 2, (centerX - 61 - 2) + 124, (centerY - 65) + slotSelection * 56, 17);
            }
            for(int i = 0; i < StringTables.progressLabels.length; i++)
                if(archiveExists[i])
                    TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], new StringBuffer().append(archiveEntries[i][0]).append(".").append(archiveEntries[i][1]).append(".").append(archiveEntries[i][2]).append(" ").append(archiveEntries[i][3]).append(":").append(archiveEntries[i][4]).toString(), centerX, (centerY - 65 + 25) + i * 56, 17);
                else
                    TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], "\uFF08\u65E0\u5B58\u6863\uFF09", centerX, (centerY - 65 + 25) + i * 56, 17);

            drawImageAtBottomLeft(graphics, iconImages, (byte)11);
            drawImageAtBottomRight(graphics, iconImages, (byte)12);
            break;

        case 9: // '\t'
            for(int i = 0; i < labels.length; i++)
                TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], labels[i], centerX, centerY - 64 + i * TextRenderer.getLineHeight(), 17);

            drawImageAtBottomLeft(graphics, iconImages, (byte)11);
            drawImageAtBottomRight(graphics, iconImages, (byte)12);
            break;

        case 10: // '\n'
        case 11: // '\013'
            // confirmBox holds x, y, rows and columns, counted in cells of boxCellSize. The two
            // answers sit at the box's bottom-left and bottom-right, inset 5 pixels. They are
            // measured with TextRenderer.font, so the alignment holds only while that font is the
            // one set on graphics.
            graphics.drawImage(iconImages[13], centerX, centerY, 3);
            Graphics graphics1 = graphics;
            Game game1 = this;
            graphics1.setColor(0xffffff);
            graphics1.drawString("\u662F", game1.confirmBox[0] + 5, (game1.confirmBox[1] + game1.confirmBox[2] * game1.boxCellSize) - TextRenderer.font.getHeight() - 5, 20);
            graphics1.drawString("\u5426", (game1.confirmBox[0] + game1.confirmBox[3] * game1.boxCellSize) - TextRenderer.font.stringWidth("\u5426") - 5, (game1.confirmBox[1] + game1.confirmBox[2] * game1.boxCellSize) - TextRenderer.font.getHeight() - 5, 20);
            break;
        }
	}
	
	private static void drawScrollBar(Graphics graphics, int bgColor, int fillColor, int x, int y, int extra, int height, int max, int value, int limit)
	{
        graphics.setColor(bgColor);
        graphics.fillRect(x, y, 6, height);
        graphics.setColor(fillColor);
        // The thumb's offset and length scale value and limit by height / max, with limit capped
        // at max. For height 152, max 30, value 10 and limit 8, the thumb starts 51 pixels down
        // and is 38 long. A max of zero throws ArithmeticException. The track is always 6 pixels
        // wide, and extra is not read.
        graphics.fillRect(x + 1, y + (value * height) / max + 1, 4, ((limit > max ? max : limit) * height) / max - 2);
    }

    private static void drawLeftArrow(Graphics graphics, int colorA, int colorB, int unusedX, int y, int unusedY)
    {
        graphics.setColor(colorA);
        // The x range is fixed at 100 to 105 whatever unusedX holds. Two triangles let the upper
        // and lower halves take different colours.
        graphics.fillTriangle(100, y, 105, y - 5, 105, y);
        graphics.setColor(colorB);
        graphics.fillTriangle(100, y, 105, y, 105, y + 5);
    }
	
	private static void drawRightArrow(Graphics graphics, int colorA, int colorB, int unusedX, int y, int unusedY)
    {
        graphics.setColor(colorA);
        // The x range is fixed at 145 to 150 whatever unusedX holds.
        graphics.fillTriangle(150, y, 145, y, 145, y - 5);
        graphics.setColor(colorB);
        graphics.fillTriangle(150, y, 145, y + 5, 145, y);
    }
	
	// Creates the entity instances for every object placed in the level, loading templates on demand.
	 private void spawnLevelObjects()
    {
        // These arrays are sized from the per-category counts, which must match the objects placed
        // in the level.
        activeEnemies = new Monster[countType1];
        beingInstances = new Projectile[boxCount];
        enemyInstances = new Trap[countType3];
        // The level is told the trap count before any trap is created.
        level.trapCount = countType3;
        emptyLinks = new Prop[countType4];
        for(int i = 0; i < objects.length; i++)
        {
            // endTime is reused as the instance's slot in its category array. It must be below
            // that category's count and distinct within the category, or a later object replaces
            // an earlier one.
            switch(spriteDefs[objects[i].kind].category)
            {
            case 0: // '\0'
                // The byte cast keeps only the low 8 bits of startTime as a signed value, so 200
                // arrives as -56.
                player.spawn((short)(byte)objects[i].startTime, objects[i].x);
                player.setY(objects[i].y);
                player.setSize(objects[i].width, objects[i].height);
                player.active = objects[i].active;
                break;

            case 1: // '\001'
                // A template is loaded once per kind and shared. Every instance copies from it,
                // then takes its own size, timing, position and active flag.
                if(baseSprites[objects[i].kind] == null)
                    loadSpriteType1(objects[i].kind);
                (activeEnemies[objects[i].endTime] = new Monster()).copyFrom(baseSprites[objects[i].kind]);
                activeEnemies[objects[i].endTime].setSize(objects[i].width, objects[i].height);
                // Only monsters also receive their size as origin.
                activeEnemies[objects[i].endTime].setOrigin(objects[i].width, objects[i].height);
                activeEnemies[objects[i].endTime].setStartTime(objects[i].startTime);
                activeEnemies[objects[i].endTime].setX(objects[i].x);
                activeEnemies[objects[i].endTime].setY(objects[i].y);
                activeEnemies[objects[i].endTime].active = objects[i].active;
                break;

            case 2: // '\002'
                if(actorList[objects[i].kind] == null)
                    loadSpriteType2(objects[i].kind);
                (beingInstances[objects[i].endTime] = new Projectile()).copyFrom(actorList[objects[i].kind]);
                beingInstances[objects[i].endTime].setSize(objects[i].width, objects[i].height);
                beingInstances[objects[i].endTime].setStartTime(objects[i].startTime);
                beingInstances[objects[i].endTime].setX(objects[i].x);
                beingInstances[objects[i].endTime].setY(objects[i].y);
                beingInstances[objects[i].endTime].active = objects[i].active;
                break;

            case 3: // '\003'
                if(baseSlots[objects[i].kind] == null)
                    loadSpriteType3(objects[i].kind);
                (enemyInstances[objects[i].endTime] = new Trap()).copyFrom(baseSlots[objects[i].kind]);
                enemyInstances[objects[i].endTime].setSize(objects[i].width, objects[i].height);
                enemyInstances[objects[i].endTime].setStartTime(objects[i].startTime);
                enemyInstances[objects[i].endTime].setX(objects[i].x);
                enemyInstances[objects[i].endTime].setY(objects[i].y);
                enemyInstances[objects[i].endTime].active = objects[i].active;
                break;

            case 4: // '\004'
                if(baseTiles[objects[i].kind] == null)
                {
                    short spriteId = objects[i].kind;
                    Game game1 = this;
                    // Only kinds 77 to 88 and 89 to 94 build their template here. The cost field
                    // picks the resource number, offset by 50 for the am files and by 67 for the
                    // ef files. It also indexes the shared sprite sheet, which is created only if
                    // an earlier kind has not already loaded it.
                    if(spriteId >= 77 && spriteId <= 88)
                    {
                        game1.baseTiles[spriteId] = new Prop(spriteDefs[spriteId]);
                        game1.baseTiles[spriteId].load(new StringBuffer().append("/am").append(spriteDefs[spriteId].cost - 50).append(".l330").toString());
                        game1.loadHeadSprite(spriteDefs[spriteId].power);
                        if(game1.images2[spriteDefs[spriteId].cost] == null)
                            game1.images2[spriteDefs[spriteId].cost] = new SpriteSheet(new StringBuffer().append("/am").append(spriteDefs[spriteId].cost - 50).append(".g330").toString(), new StringBuffer().append("/am").append(spriteDefs[spriteId].cost - 50).append(".png").toString());
                    }
					if(spriteId >= 89 && spriteId <= 94)
                    {
                        game1.baseTiles[spriteId] = new Prop(spriteDefs[spriteId]);
                        System.out.println(new StringBuffer().append("ef         ").append(spriteDefs[spriteId].cost).toString());
                        game1.baseTiles[spriteId].load(new StringBuffer().append("/ef").append(spriteDefs[spriteId].cost - 67).append(".l330").toString());
                        game1.loadHeadSprite(spriteDefs[spriteId].power);
                        if(game1.images2[spriteDefs[spriteId].cost] == null)
                            game1.images2[spriteDefs[spriteId].cost] = new SpriteSheet(new StringBuffer().append("/ef").append(spriteDefs[spriteId].cost - 67).append(".g330").toString(), new StringBuffer().append("/ef").append(spriteDefs[spriteId].cost - 67).append(".png").toString());
                    }
                }
                emptyLinks[objects[i].endTime] = new Prop();
                emptyLinks[objects[i].endTime].copyFrom(baseTiles[objects[i].kind]);
                emptyLinks[objects[i].endTime].setSize(objects[i].width, objects[i].height);
                emptyLinks[objects[i].endTime].setStartTime(objects[i].startTime);
                emptyLinks[objects[i].endTime].setX(objects[i].x);
                emptyLinks[objects[i].endTime].setY(objects[i].y);
                emptyLinks[objects[i].endTime].active = objects[i].active;
                break;

            default:
                break;
            }
        }
        // The stage starts only after every placed object has its instance.
        runStage(sceneLoadIndex);
    }
	
	 private void loadCartoon(int index)
    {
        // Five slots are allocated on first use, so index must be 0 to 4. Each slot's layout and
        // sheet load once and stay until releaseCartoon.
        if(actors == null)
        {
            actors = new Animation[5];
            cartoonImages = new SpriteSheet[5];
        }
        if(actors[index] == null)
        {
            actors[index] = new Animation();
            actors[index].setText(new StringBuffer().append("/cartoon").append(index).append(".l330").toString());
        }
        if(cartoonImages[index] == null)
            cartoonImages[index] = new SpriteSheet(new StringBuffer().append("/cartoon").append(index).append(".g330").toString(), new StringBuffer().append("/cartoon").append(index).append(".png").toString());
    }

    private void loadCartoonImages()
    {
        cartoonFrames = new Image[4];
        // An IOException stops at the failing frame. Earlier frames stay loaded and the rest
        // remain null.
        try
        {
            cartoonFrames[0] = Image.createImage("/cartoonImg0.png");
            cartoonFrames[1] = Image.createImage("/cartoonImg1.png");
            cartoonFrames[2] = Image.createImage("/cartoonImg2.png");
            cartoonFrames[3] = Image.createImage("/cartoonImg3.png");
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
    }
	
	 private void releaseCartoon()
    {
        // Every cartoon reference is dropped, arrays included, before a collection is requested.
        // loadCartoon recreates them on demand.
        Game game = this;
        if(actors != null)
        {
            for(int i = 0; i < game.actors.length; i++)
                if(game.actors[i] != null)
                    game.actors[i] = null;

            game.actors = null;
        }
        if(game.cartoonImages != null)
        {
            for(int i = 0; i < game.cartoonImages.length; i++)
                if(game.cartoonImages[i] != null)
                    game.cartoonImages[i] = null;

            game.cartoonImages = null;
        }
        Game game1 = this;
        if(cartoonFrames != null)
        {
            for(int i = 0; i < game1.cartoonFrames.length; i++)
                if(game1.cartoonFrames[i] != null)
                    game1.cartoonFrames[i] = null;

            game1.cartoonFrames = null;
        }
        System.gc();
    }
	
	// Prepares wrapped text that scrolls upward while fading between the two colours.
	 private void initScrollText(String text, int fromRgb, int toRgb, int extra1, int extra2, int extra3)
    {
        dialogX = 0;
        // Lines wrap at 160 pixels. The three extra parameters are not read.
        textLines = TextRenderer.wrapText(text, null, 160);
        ammoCount = 1;
        // Precedence makes this (80 + font height) >> 1, half the 80-pixel band plus half a line,
        // so a 16-pixel font gives 48. It is both the number of steps in a full colour fade and
        // the divisor below, so it must stay above zero.
        cameraIndex = 80 + TextRenderer.getFontHeight() >> 1;
        // This is the total scroll distance: the band height plus the height of every wrapped
        // line. The last line has then scrolled fully through before advanceScrollText reports
        // completion.
        cameraFlag = 80 + TextRenderer.getFontHeight() * TextRenderer.getLineCount();
        colorFrom = new int[3];
        colorFrom[0] = fromRgb >> 16 & 0xff;
        colorFrom[1] = fromRgb >> 8 & 0xff;
        colorFrom[2] = fromRgb & 0xff;
        colorTo = new int[3];
        colorTo[0] = toRgb >> 16 & 0xff;
        colorTo[1] = toRgb >> 8 & 0xff;
        colorTo[2] = toRgb & 0xff;
        colorStep = new int[3];
        // Integer division truncates, so the fade can stop short of toRgb. Red going from 0 to 255
        // over 48 steps moves 5 per step and peaks at 240. A component that differs by less than
        // cameraIndex gets a zero step and never changes.
        colorStep[0] = (colorTo[0] - colorFrom[0]) / cameraIndex;
        colorStep[1] = (colorTo[1] - colorFrom[1]) / cameraIndex;
        colorStep[2] = (colorTo[2] - colorFrom[2]) / cameraIndex;
    }
	
	private boolean advanceScrollText()
    {
        // The text advances ammoCount pixels per call, and initScrollText sets that to 1.
        dialogX += ammoCount;
        if(dialogX >= cameraFlag)
            return true;
        return false;
    }
	
	private void drawScrollText(Graphics graphics, int x, int baseY, int unused, int scroll)
    {
        int unusedB = 0;
        int unusedC = 0;
        int unusedD = 0;
        for(int line = 0; line < textLines.length; line++)
        {
            int lineY;
            // A line is drawn only while its top lies between half a line above baseY and the
            // bottom of the 80-pixel band. Growing scroll moves lines upward, so each line enters
            // at the bottom and leaves at the top.
            if((lineY = (baseY + 80) - scroll + line * TextRenderer.getLineHeight()) <= baseY - (TextRenderer.getLineHeight() >> 1) || lineY >= baseY + 80)
                continue;
            
			// colour phase rises then falls as the line crosses the visible band
			int delta;
            int phase;
            // delta is how far this line has risen into the band. Lines still below the band are
            // skipped above, so delta is positive here. The phase climbs with delta up to
            // cameraIndex and then falls back, so the colour brightens and then dims.
            if((delta = scroll - line * TextRenderer.getLineHeight()) < cameraIndex)
                phase = delta % cameraIndex;
            else
                phase = cameraIndex - delta % cameraIndex;
            // A line at peak phase that has reached the top of the band is drawn in fromRgb
            // instead of the peak colour.
            if((phase == cameraIndex || phase == cameraIndex - 1) && lineY < baseY + TextRenderer.getLineHeight())
                phase = 0;
            graphics.setColor(colorFrom[0] + colorStep[0] * phase, colorFrom[1] + colorStep[1] * phase, colorFrom[2] + colorStep[2] * phase);
            graphics.drawString(textLines[line], x, lineY, 20);
        }
    }
	
}
