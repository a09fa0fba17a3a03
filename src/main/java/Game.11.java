import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class Game extends Canvas implements Runnable
{
    private static GameMIDlet midlet;

    private static boolean active = true;
    
    private boolean active2 = true;
    
    private static boolean soundOn = true;
    
    private boolean needsRedraw = false;

    private static int scrollY;

    /** Canvas width in pixels. */
    public static int screenWidth;

    /** Canvas height in pixels. */
    public static int screenHeight;
    
    private static int centerX;
    private static int centerY;

    private Image backBuffer;    
    
    private Graphics bufferGraphics;
    
    private static int score = 0;
    
    private static int battleCount = 0;
    
    private static int battleStep2 = 0;

    private int offsetX;

    private boolean dirty = false;

    private final static int[] barRange = { 40, 240 };

    private final static int[] thresholds = { 0, 200 };

    private final static int[] centerZone = { 80, 200 };

    private final static int[] bounds = { -50, 200 };


    private int blinkTimer;
    
    private final static short[] itemIds =
    { 7, 8, 3, 4, 5, 9 };
    
    private final static int[] colors =
    { 16242324, 5898240 };

    public static int bonusValue = 0;

    private int pageCount;

    private int animIndex = 0;

    private int[] colorTo;

    private int[] colorStep;
    
    private int mapCols;

    private int mapCursorY;

    private PlayerUnit bossSprite;
    
    public static PlayerUnit player;

    private Trap[] enemyInstances;
    
    private Tile[] bulletTemplates;
    
    /** SpriteSheet instances for rendering. */
    private SpriteSheet[] images2;
    
    public static Image[] images;
    
    private Label actorCursor;
    
    private Label cursor2;
    
    private static int frameCounter;

    private static int animFrame3;
    
    public static ItemDef[] spriteDefs;
    
    public static ItemData[] itemDefs;
    
    public static CardData[] dialogs;

    private static AnimeData[]  animes;

    private int exitIndex;

    private int phase;

    private boolean dialogDone;

    private LevelRenderer collider;
    
    private static boolean cameraFollow = true;

    private final static int[][] buttonPos =
    {
	    { 3, 3 }, { 3, 26 }, { 51, 26 }, { 51, 49 }
    };

    private SlotPool board;

    /** Cursor position index. */
    private int cursorIndex;

    private int effectTimer;

    private int pendingCount;
    
    private int animFrame2;

    private int curHp;
    
    private boolean menuLocked = false;

    private int turnNumber;

    private boolean dialogOpen;

    private int craftMode;

    private short costBase;

    private short[] dialogCoords;

    /**
     * 0 while a reward step runs, 1 while that step's message waits to be dismissed.
     */
    private int actionState2;
    
    /** 当前动作状态机 */
    private int actionSubState;

    private boolean busy;
    
    /** 选中unit */
    public static int lastSelection;

    private short[] buyItems;
    
    private int listX;
    
    private int buyMode;

    private byte buyIndex;
    
	private byte itemMode;
	
	private int itemSlot;
	
    private short[] buildIds;

    private int buildIndex;

    private byte buildState;
   
    private static final int[][] childOffsets;

    private boolean actionLock = false;

    private Player mediaPlayer = null;
 
    
    private static void drawStatComparison(final Graphics g)
    {
		// Each value is drawn with images[4] when it equals its base, images[7] when below and
		// images[8] when above. The font therefore shows which way buffs moved the stat. The left
		// column is at centerX - 40 and the right at centerX + 44.
		if (player.getBuff(0) == player.getBaseStat(0))
		    drawNumberWithFont(g, images[4], centerX - 40, centerY + 40, 0, player.getBuff(0));
		else if (player.getBuff(0) < player.getBaseStat(0))
		    drawNumberWithFont(g, images[7], centerX - 40, centerY + 40, 0, player.getBuff(0));
		else if (player.getBuff(0) > player.getBaseStat(0))
		    drawNumberWithFont(g, images[8], centerX - 40, centerY + 40, 0, player.getBuff(0));
	
		if (player.getBuff(1) == player.getBaseStat(1))
		    drawNumberWithFont(g, images[4], centerX + 44, centerY + 40, 0, player.getBuff(1));
		else if (player.getBuff(1) < player.getBaseStat(1))
		    drawNumberWithFont(g, images[7], centerX + 44, centerY + 40, 0, player.getBuff(1));
		else if (player.getBuff(1) > player.getBaseStat(1))
		    drawNumberWithFont(g, images[8], centerX + 44, centerY + 40, 0, player.getBuff(1));
	
		if (player.getBuff(2) == player.getBaseStat(2))
		    drawNumberWithFont(g, images[4], centerX - 40, centerY + 56, 0, player.getBuff(2));
		else if (player.getBuff(2) < player.getBaseStat(2))
		    drawNumberWithFont(g, images[7], centerX - 40, centerY + 56, 0, player.getBuff(2));
		else if (player.getBuff(2) > player.getBaseStat(2))
		    drawNumberWithFont(g, images[8], centerX - 40, centerY + 56, 0, player.getBuff(2));
	
		if (player.getBuff(3) == player.getBaseStat(3))
		    drawNumberWithFont(g, images[4], centerX + 44, centerY + 56, 0, player.getBuff(3));
		else if (player.getBuff(3) < player.getBaseStat(3))
		    drawNumberWithFont(g, images[7], centerX + 44, centerY + 56, 0, player.getBuff(3));
		else if (player.getBuff(3) > player.getBaseStat(3))
		    drawNumberWithFont(g, images[8], centerX + 44, centerY + 56, 0, player.getBuff(3));
	
		if (player.getDmgMaxBuff() == player.getDmgMax())
		    drawNumberWithFont(g, images[4], centerX - 16, centerY + 73, 0, player.getDmgMaxBuff());
		else if (player.getDmgMaxBuff() < player.getDmgMax())
		    drawNumberWithFont(g, images[7], centerX - 16, centerY + 73, 0, player.getDmgMaxBuff());
		else if (player.getDmgMaxBuff() > player.getDmgMax())
		    drawNumberWithFont(g, images[8], centerX - 16, centerY + 73, 0, player.getDmgMaxBuff());
	
		if (player.getDmgMinBuff() == player.getDmgMin())
		    drawNumberWithFont(g, images[4], centerX - 16, centerY + 91, 0, player.getDmgMinBuff());
		else if (player.getDmgMinBuff() < player.getDmgMin())
		    drawNumberWithFont(g, images[7], centerX - 16, centerY + 91, 0, player.getDmgMinBuff());
		else if (player.getDmgMinBuff() > player.getDmgMin())
		    drawNumberWithFont(g, images[8], centerX - 16, centerY + 91, 0, player.getDmgMinBuff());
	
		if (player.getAccuracyBuff() == player.getAccuracy())
		    drawNumberWithFont(g, images[4], centerX + 44, centerY + 73, 0, player.getAccuracyBuff());
		else if (player.getAccuracyBuff() < player.getAccuracy())
		    drawNumberWithFont(g, images[7], centerX + 44, centerY + 73, 0, player.getAccuracyBuff());
		else if (player.getAccuracyBuff() > player.getAccuracy())
		    drawNumberWithFont(g, images[8], centerX + 44, centerY + 73, 0, player.getAccuracyBuff());
	
		if (player.getDodgeBuff() == player.getDodge())
		    drawNumberWithFont(g, images[4], centerX + 64, centerY + 91, 0, player.getDodgeBuff());
		else if (player.getDodgeBuff() < player.getDodge())
		    drawNumberWithFont(g, images[7], centerX + 64, centerY + 91, 0, player.getDodgeBuff());
		else if (player.getDodgeBuff() > player.getDodge())
		    drawNumberWithFont(g, images[8], centerX + 64, centerY + 91, 0, player.getDodgeBuff());
    }

	/**
	 * 侧边栏
	 */
    private void drawSidebar(final Graphics g)
    {
		// The item grid and its description are drawn only while the list has entries; the bar and
		// the cursor are always drawn.
		if (pendingCount > 0)
		{
			drawItemGrid(g, images, 20, centerX - 72, centerY - 91, 22, 22, 16, 16);
		}
		
		drawProgressBar(g, colors[0], colors[1], centerX + 64, centerY - 91 - 2, 6, 88, curHp, animFrame2, effectTimer);
		
		images2[87].drawFrame(g, cursor2.getX(), cursor2.getY(), cursor2.getWidth(), 0);
		
		if (pendingCount > 0)
		{
	        drawDescription(g, 16773014, centerX - 72, centerY + 16 - 4, 144, 80);
		}
    }
    
	
	private void drawUnitIcons(final Graphics g, final int x, final int y)
	{
		// 绘制精灵
		images2[0].drawFrame(g, x + 35, y + 58, bossSprite.getFrame(), 0);
		// The boss animation advances only on frames where this panel is drawn.
		bossSprite.update();
	
		// 绘制制玩家状态框架
		images2[87].drawFrame(g, x, y, 10, 0);
	
		// 绘制装备图标
		Bounds tmp;
		if ((tmp=player.getEquipmentSlot(0)).enabled)
		{
		    // Icons sit 10 cells of 16 pixels to a row. top % 10 picks the column and top / 10 the
		    // row, and each is shifted left by 4 to get pixels, so top 23 reads from x 48, y 32.
		    drawClippedImage(g, images[20], buttonPos[0][0] + x, buttonPos[0][1]
			    + y, (tmp=player.getEquipmentSlot(0)).top % 10 << 4, (tmp=player.getEquipmentSlot(0)).top / 10
			    << 4, 16, 16);
		}
	
		if ((tmp=player.getEquipmentSlot(1)).enabled)
		{
		    drawClippedImage(g, images[20], buttonPos[1][0] + x, buttonPos[1][1]
			    + y, (tmp=player.getEquipmentSlot(1)).top % 10 << 4, (tmp=player.getEquipmentSlot(1)).top / 10
			    << 4, 16, 16);
		}
	
		if ((tmp=player.getEquipmentSlot(2)).enabled)
		{
		    drawClippedImage(g, images[20], buttonPos[2][0] + x, buttonPos[2][1]
			    + y, (tmp=player.getEquipmentSlot(2)).top % 10 << 4, (tmp=player.getEquipmentSlot(2)).top / 10
			    << 4, 16, 16);
		}
	
		if ((tmp=player.getEquipmentSlot(3)).enabled)
		{
		    drawClippedImage(g, images[20], buttonPos[3][0] + x, buttonPos[3][1]
			    + y, (tmp=player.getEquipmentSlot(3)).top % 10 << 4, (tmp=player.getEquipmentSlot(3)).top / 10
			    << 4, 16, 16);
		}
	
    }
     
    
    

    /**
     * 检查敌军单位
     */
    private void checkUnitSelection()
    {
		// Every pass clears lastSelection and actionLock. They are then set from the last enemy,
		// in array order, that lies in the camera and collides with the player. -1 means no enemy
		// qualified.
		turnNumber++;
		lastSelection = -1;
		actionLock = false;
	
		for (int i = 0; i < enemyInstances.length; i++)
		{
		    // Each entry must be an Actor2, or the cast throws ClassCastException. Only half the
		    // width is passed to the camera test.
		    if (((Actor2) enemyInstances[i]).alive
			    && collider
				    .overlapsCamera(
					    enemyInstances[i].getPosX(),
					    enemyInstances[i].getPosY(),
					    enemyInstances[i].getWidth() >> 1,
					    enemyInstances[i].getHeight()))
		    {
	
			enemyInstances[i].enabled = true;
	
			if (player.checkCollision(enemyInstances[i],
				enemyInstances[i].getPosX(),
				enemyInstances[i].getPosY(), 0,
				player.getPosX(), player.getPosY(), 0,
				1))
			{
			    lastSelection = i;
			    actionLock = true;
			    // The delay follows trailer: 0 gives 3, 1 gives 5, 2 gives 1, and any other value
			    // gives 11.
			    bulletTemplates[1]
				    .setDelay(spriteDefs[enemyInstances[i].facing]
					    .trailer == 0 ? 3
					    : (spriteDefs[enemyInstances[i].facing].trailer == 1 ? 5
						    : (spriteDefs[enemyInstances[i].facing].trailer == 2 ? 1
							    : 11)));
	
			    if (!menuLocked
				    && (isFired(32)
					    || isFired(262144) || isMenuButtonPressed()))
			    {
	
				// The first anime matching this sprite, mode 0 and the current bonusValue opens
				// menu 7 and returns at once. Later enemies are then neither checked nor updated
				// this frame.
				for (int j = 0; j < animes.length; j++)
				{
				    if (animes[j].spriteId == enemyInstances[i].facing
					    && animes[j].mode == 0
					    && bonusValue == animes[j].requiredBonus)
				    {
						exitIndex = j;
						enterMenu((byte) 7, (byte) 2);
						return;
				    }
				}
	
				costBase = enemyInstances[i].facing;
				dialogOpen = true;
				cameraFollow = false;
				dialogCoords = player.findBestPartner(costBase);
	
				// Only case 0 clears dialogOpen again. Cases 1 and 2 open the start or end dialog
				// of the card at dialogCoords[1] and record which one in craftMode.
				switch (dialogCoords[0])
				{
				case 0:
				    dialogOpen = false;
				    startPathPreview(costBase);
				    break;
				case 1:
				    openDialog(dialogs[dialogCoords[1]].startDialog, costBase, (short) 0, (short) 0);
				    craftMode = 1;
				    break;
				case 2:
				    openDialog(dialogs[dialogCoords[1]].endDialog, costBase, (short) 0, (short) 0);
				    craftMode = 2;
				    break;
				}
			    }
			}
	
			// Only enemies inside the camera are updated; the others are disabled and skipped.
			enemyInstances[i].update();
		    }
		    else
			enemyInstances[i].enabled = false;
		}
    }
    
    private void resetActionState()
    {
		actionSubState = 0;
		actionState2 = 0;
    }
    
    /**
     * Reward state machine, advanced one call at a time. actionSubState walks through exp, gold,
     * three item slots, then the finishing step. A step with nothing to grant only bumps
     * actionSubState and returns, so each empty step costs one call.
     */
    private void applyReward(final boolean inBattle, final short dialogId, final short partyRow)
    {
		switch (actionState2)
		{
		    case 0:
		        switch (actionSubState)
		        {
		            case 0:
		                if (dialogs[dialogId].exp != 0)
		                {
		                    showMessage(false, -1, "得到" + dialogs[dialogId].exp + "经验值！");
		                    player.addExp(dialogs[dialogId].exp);
		                    // levelUp runs at most once per grant.
		                    if (player.getExp() >= player.getNextExp())
		                    {
		                        player.levelUp();
		                    }
		                    actionState2 = 1;
		                    return;
		                }
		                actionSubState++;
		                return;
		
		            case 1:
		                if (dialogs[dialogId].gold != 0)
		                {
						    showMessage(false, -1, "得到" + dialogs[dialogId].gold + "金币！");
						    player.addFunds(dialogs[dialogId].gold);
		                    actionState2 = 1;
		                    return;
		                }
		                actionSubState++;
		                return;
		
		            case 2:
		                if (dialogs[dialogId].itemId1 != -1)
		                {
		                    showMessage(false, -1, "得到" + itemDefs[dialogs[dialogId].itemId1].name + "*" + dialogs[dialogId].itemCount1);
		                    // Items are added one at a time with count 1, so a count of 0 adds
		                    // nothing while the message still shows.
		                    for (int i = 0; i < dialogs[dialogId].itemCount1; i++)
		                    {
		                    	player.addToInventory(dialogs[dialogId].itemId1, (short) 1, (short) -1);
		                    }
		                    actionState2 = 1;
		                    return;
		                }
		                actionSubState++;
		                return;
		
		            case 3:
		                if (dialogs[dialogId].itemId2 != -1)
		                {
		                    showMessage(false, -1, "得到" + itemDefs[dialogs[dialogId].itemId2].name + "*" + dialogs[dialogId].itemCount2);
		                    for (int i = 0; i < dialogs[dialogId].itemCount2; i++)
		                    {
		                    	player.addToInventory(dialogs[dialogId].itemId2, (short) 1, (short) -1);
		                    }
		                    actionState2 = 1;
		                    return;
		                }
		                actionSubState++;
		                return;
		
		            case 4:
		                if (dialogs[dialogId].itemId3 != -1)
		                {
		                    showMessage(false, -1, "得到" + itemDefs[dialogs[dialogId].itemId3].name + "*" + dialogs[dialogId].itemCount3);
		                    for (int i = 0; i < dialogs[dialogId].itemCount3; i++)
		                    {
		                    	player.addToInventory(dialogs[dialogId].itemId3, (short) 1, (short) -1);
		                    }
		                    actionState2 = 1;
		                    return;
		                }
		                actionSubState++;
		                return;
		
		            case 5:
		                if (dialogs[dialogId].kind == 1)
		                {
						    player.reduceInventoryItem(dialogs[dialogId].itemId, dialogs[dialogId].itemCount);
		                }
		
		                // Only a positive bonus replaces bonusValue; zero or negative keeps the
		                // previous value.
		                if (dialogs[dialogId].bonus > 0)
		                {
		                    bonusValue = dialogs[dialogId].bonus;
		                }
		
		                player.clearPartyRow(partyRow);
		                
		                refreshMenu();
		
		                if (inBattle)
		                {
		                    craftMode = 0;
		                }
		                else
		                {
		                    dialogDone = false;
		                    phase = 2;
		                }
		                // actionSubState stays at 5 here, so resetActionState must run before
		                // another reward; otherwise the next call repeats this finishing step.
		                return;
		        }
		        return;
	
		    case 1:
		        // A dismissal anywhere on the full screen moves on to the next reward step.
		        if (checkMessageInput(-1, 0, 0, screenWidth, screenHeight))
		        {
		            actionSubState++;
		            actionState2 = 0;
		        }
		        return;
		}
    }
    
    private void drawActionState(final Graphics g)
    {
		// A message is drawn only while a reward step waits for dismissal.
		switch (actionState2)
		{
		    case 0:
		        break;
		    case 1:
		        drawMessage(g);
		        break;
		}
    }
    
    private void startPathPreview(final short costBase)
    {
		busy = true;
		cameraFollow = false;
		buyMode = 0;
		buyIndex = 0;
		buyItems = spriteDefs[costBase].activeSlots;
		// Centers a list of 30-pixel entries inside an animFrame3-wide span starting at
		// frameCounter. Subtraction binds before the shift, so a span of 240 with 4 entries gives
		// frameCounter + 60. A list wider than the span starts left of frameCounter.
		listX = frameCounter + (animFrame3 - buyItems.length * 30 >> 1);
		actorCursor.setPosition(screenWidth >> 1, screenHeight >> 1);
    }
    
    private void runPathStep(final byte mode)
    {
	    switch (buyItems[mode])
	    {
	        case 1:
	        	itemMode = (byte) 0;
	        	itemSlot = 0;

	        	buildCategoryList(spriteDefs[costBase].trailer, 4, 6);

	            // board.slots[cursorIndex] is read only when the list has entries, because an
	            // empty list has no slot to point at.
	            if (pendingCount > 0)
	            {
	            	setCursorPos(board.slots[cursorIndex].top, board.slots[cursorIndex].right, board.slots[cursorIndex].bottom);
	            }
	            // The cursor sits 3 pixels up and left of the grid origin, which drawSidebar draws
	            // at centerX - 72, centerY - 91.
	            cursor2.setPosition(centerX - 72 - 3, centerY - 91 - 3);
	            cursor2.setStyle(1);
	            break;
	        case 2:
	        	itemMode = (byte) 0;
	        	itemSlot = 0;

	        	buildItemList(true, -1, 4, 6);

	            if (pendingCount > 0)
	            {
	            	setCursorPos(board.slots[cursorIndex].top, board.slots[cursorIndex].right, board.slots[cursorIndex].bottom);
	            }
	            cursor2.setPosition(centerX - 72 - 3, centerY - 91 - 3);
	            cursor2.setStyle(1);
	            break;
	        case 3:
	        	itemMode = (byte) 0;
	        	itemSlot = 0;

	        	buildCategoryList((short) 3, 4,6);
	            if (pendingCount > 0)
	            {
	            	setCursorPos(board.slots[cursorIndex].top, board.slots[cursorIndex].right, board.slots[cursorIndex].bottom);
	            }
	            cursor2.setPosition(centerX - 72 - 3, centerY - 91 - 3);
	            cursor2.setStyle(1);
	            break;
	        case 4:
	            short category = costBase;
	            buildState = 0;
	            buildIndex = 0;
	            int count = 0;
	            for (int i = 0; i < dialogs.length; i++)
	            {
	                if (dialogs[i].category == category)
	                {
	                    count++;
	                }
	            }
	            buildIds = new short[count];
	            int idx = 0;
	            // idx resumes the scan just past the previous match, so entries are stored once
	            // each, in ascending dialog order.
	            for (int i = 0; i < buildIds.length; i++)
	            {
	                for (int j = idx; j < dialogs.length; j++)
	                {
	                    if (!(dialogs[j].hidden) && (dialogs[j].category == category))
	                    {
	                        buildIds[i] = (short) j;
	                        idx = j + 1;
	                        break;
	                    }
	                }
	            }
	
	            // buildIds[0] is read at once, so the category must yield at least one entry or
	            // this index is out of range.
	            setScrollText(dialogs[buildIds[buildIndex]].cardName + "(" + dialogs[buildIds[buildIndex]].level + "级)");
	            cursor2.setPosition(centerX + childOffsets[buildIndex][0], centerY
	                + childOffsets[buildIndex][1]);
	            cursor2.setStyle(1);
	            break;
	        case 5:
	            // names must be nonempty, since with length 0 the upper bound becomes -1.
	            openDialog(spriteDefs[costBase].names[TrigMath.randomInRange(0, spriteDefs[costBase].names.length - 1)], costBase,
	                    (short) 0, (short) 0);
	            break;
	    }
	    // buyMode records the chosen action code even when it matches no case.
	    buyMode = buyItems[mode];
    }
}
