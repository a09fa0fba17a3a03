import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

	private static GameMIDlet midlet;

	private static boolean active = true;

	private boolean active2 = true;

	private static boolean soundOn = true;

	private boolean needsRedraw = false;

	private boolean paused = false;

	public static int screenWidth;

	public static int screenHeight;

	private static int centerX;

	private static int centerY;

	private Image backBuffer;

	private boolean loaded;

	private byte facing;

	private static boolean firstFrame = true;

	private int offsetX;

	private boolean dirty = false;

	private boolean areaEnabled = false;

	private static final int[] thresholds = { 0, 200 };

	private byte cardState;

	private byte phase;

	private int visibleRows;

	private short cursorRow2;

	private short[] entityInfo;

	private int animFrame;

	public static int bonusValue = 0;

	private SpriteSheet[] effects2;

	private int itemCount;

	public static PlayerUnit player;

	private Projectile[] beingInstances;

	private Tile[] bulletTemplates;

	private Actor[] effects;

	private Label cursor2;

	private static int frameCounter;

	private static int animFrame3;

	public static ItemDef[] spriteDefs;

	public static ItemData[] itemDefs;

	public static CardData[] dialogs;

	private boolean saved;

	private byte dialogState2;

	private static boolean cameraFollow = true;

	private boolean menuActive = false;

	private int lastState;

	private byte cursorRow;

	private short[] menuEntries;

	private int listTop;

	private int rowHeight;

	private int menuTicks;

	private byte subState;

	private short ammo;

	private short[] minLevels = new short[4];

	private byte cachedOwner;

	private byte subMode;

	private byte choice;

	private int savedIndex;

	private byte confirmPos;

	private static final int[][] buttonPos = { { 3, 3 }, { 3, 26 },
			{ 51, 26 }, { 51, 49 } };

	private byte battleSub;

	private int detailIndex;

	private byte battleStep;

	private byte campSub;

	private byte flagC;

	private int mapPage;

	private int mapCol;

	private int mapCount;

	private int mapSel;

	private byte dialogSub;

	private int pickedIndex;

	private byte questSub;

	private byte taskPage;

	private byte cursorCol;

	private String[] rowTexts;

	private int menuSelect;

	private static final int[][] labelOffsets = { { -76, -72 }, { -76, -12 },
			{ -76, 14 }, { -76, 40 }, { -76, 66 } };

	private SlotPool board;

	private int cursorIndex;

	private int columns;

	private int columnOffset;

	private int pendingCount;

	private int animFrame2;

	private String[] hints;

	private int listFirst;

	private int listEnd;

	private int linesPerView;

	private static final int[][] cursorOffsets = { { -29, -63 }, { -29, -39 },
			{ -5, -27 }, { -29, -15 }, { -29, 9 }, { -53, 21 }, { -29, 33 } };

	// Handles key and pointer input for the menu screens; lastState selects the screen.
	private void update() {
		menuTicks++;
		// The label lets the nested sub-state switches leave the whole screen handler at once with
		// break l1.
		l1: switch (lastState) {
		case 0:
			if (isHeld(8192) || isHeld(32768) || isHeld(256)) {
				// Both cursor moves wrap around, so going down from the last entry selects the
				// first.
				cursorRow = (byte) (cursorRow < menuEntries.length - 1 ? cursorRow + 1 : 0);
			}
			if (isHeld(4096) || isHeld(16384) || isHeld(4)) {
				cursorRow = (byte) (cursorRow > 0 ? cursorRow - 1 : menuEntries.length - 1);
			}
			// self is declared inside case 0 and reassigned by each later case, because all cases
			// of a switch share one scope.
			GameCanvas self = this;
			if (areaEnabled) {
				for (int i = 0; i <= menuEntries.length; i++) {
					// Each row is an 80 by 20 touch area centred horizontally and spaced rowHeight
					// apart. The first row hit becomes the selection and is entered at once.
					if (isInArea(centerX - 40, listTop + i * rowHeight, 80, 20)) {
						cursorRow = (byte) i;
						enterState(cursorRow);
						break;
					}
				}
			}
			if (isHeld(262144) || isHeld(32) || isHeld(65536)
					|| isSoftLeftPressed()) {
				enterState(cursorRow);
			}
			if (isHeld(131072) || isSoftRightPressed()) {
				// Back from the main menu goes to state 8, which closes the menu.
				lastState = 8;
			}
			break l1;
		case 1:
			// stat point allocation
			self = this;
			cursor2.refresh();
			switch (self.subState) {
			case 0:
				if (isHeld(8192) || isHeld(256)) {
					self.cachedOwner = (byte) (self.cachedOwner < 3 ? self.cachedOwner + 1:0);
					self.setScrollText(GameText.attributeDescriptions[self.cachedOwner]);
					// Attribute rows are 18 pixels apart. For example, row 2 puts the cursor at
					// centerY - 10.
					self.cursor2.setPosition(centerX-47, centerY-46+18 * self.cachedOwner);

				}
				if (isHeld(4096) || isHeld(4)) {
					self.cachedOwner = (byte) (self.cachedOwner > 0? self.cachedOwner-1:3);
					self.setScrollText(GameText.attributeDescriptions[self.cachedOwner]);
					self.cursor2.setPosition(centerX-47, centerY-46+18* self.cachedOwner);
				}
				// A stat rises only while unspent points remain, so ammo never goes below zero
				// here.
				if (self.ammo > 0 && (isHeld(32768) || isHeld(64))) {
					switch (self.cachedOwner) {
					case 0:
						player.setAttack((short) (player.getAttack() + 1));
						break;
					case 1:
						player.setDefense((short) (player.getDefense() + 1));
						break;
					case 2:
						player.setMagic((short) (player.getMagic() + 1));
						break;
					case 3:
						player.setSpeed((short) (player.getSpeed() + 1));
						break;
					}
					self.ammo--;
					player.recalcStats();
				}
				// A point can only be refunded while ammo is below the pool recorded in
				// player.getTickCounter(), that is, only points spent in this visit. Each stat
				// also cannot drop below its minLevels floor.
				if (self.ammo < player.getTickCounter()
						&& (isHeld(16384) || isHeld(16))) {
					switch (self.cachedOwner) {
					case 0:
						if (player.getAttack() > self.minLevels[0]) {
							player.setAttack((short) (player.getAttack() - 1));
							self.ammo++;
							player.recalcStats();
						}
						break;
					case 1:
						if (player.getDefense() > self.minLevels[1]) {
							player.setDefense((short) (player.getDefense() - 1));
							self.ammo++;
							player.recalcStats();
						}
						break;
					case 2:
						if (player.getMagic() > self.minLevels[2]) {
							player.setMagic((short) (player.getMagic() - 1));
							self.ammo++;
							player.recalcStats();
						}
						break;
					case 3:
						if (player.getSpeed() > self.minLevels[3]) {
							player.setSpeed((short) (player.getSpeed() - 1));
							self.ammo++;
							player.recalcStats();
						}
						break;
					}
				}
				if (isHeld(262144) || isHeld(65536) || isHeld(32)
						|| self.isSoftLeftPressed()) {
					self.subState = 1;
				}
				// Cancel puts all four stats back to their minLevels values. ammo is never written
				// to the player here, so the stored point pool is left as it was.
				if (isHeld(131072) || self.isSoftRightPressed()) {
					player.setAttack(self.minLevels[0]);
					player.setDefense(self.minLevels[1]);
					player.setMagic(self.minLevels[2]);
					player.setSpeed(self.minLevels[3]);
					player.recalcStats();
					self.lastState = 0;
				}
				break;
			case 1:
				if (isHeld(262144) || isHeld(65536) || isHeld(32)
						|| self.isSoftLeftPressed()) {
					// The spent points are committed only on this second confirmation, by storing
					// the remaining ammo as the player's pool.
					player.setTickCounter(self.ammo);
					self.lastState = 0;
				}
				if (isHeld(131072) || self.isSoftRightPressed()) {
					self.subState = 0;
				}
				break;
			default:
				break;
			}
			// The description text scrolls every frame, whichever sub-state is active.
			self.updateScroll(160);
			return;
		case 2:
			self = this;
			cursor2.refresh();
			switch (self.subMode) {
			case 0:
				if (isHeld(32768) || isHeld(64)) {
					// Categories run from 1 to 4, and 0 is not used.
					self.choice = (byte) (self.choice < 4 ? self.choice + 1
							: 1);
					self.showOption(self.choice);
				}
				if (isHeld(16384) || isHeld(16)) {
					self.choice = (byte) (self.choice > 1 ? self.choice - 1
							: 4);
					self.showOption(self.choice);
				}
				// The list can only be entered when it has at least one entry.
				if (self.pendingCount > 0
						&& (isHeld(262144) || isHeld(8192) || isHeld(256)
								|| isHeld(32) || isHeld(65536) || self
								.isSoftLeftPressed())) {
					self.subMode = 1;
					self.animFrame2 = 0;
					self.savedIndex = 0;
					self.cursorIndex = 0;
					self.showItemDetails(self.cursorIndex);
					self.applySelection((short) self.choice);
					// The grid origin is the list corner minus a 3-pixel inset for the cursor
					// frame.
					self.cursor2.setPosition(centerX - 73 - 3, centerY - 69 - 3);
					self.cursor2.setState(1);
				}
				if (isHeld(131072) || self.isSoftRightPressed()) {
					self.lastState = 0;
				}
				return;
			case 1:
				// Up from the first three cells, while the view is unscrolled, returns to the
				// category choice instead of moving the cursor.
				if (self.animFrame2 == 0 && self.cursorIndex < 3
						&& (isHeld(4096) || isHeld(4))) {
					self.subMode = 0;
					self.cursorIndex = 0;
					self.showOption(self.choice);
					break l1;
				}
				if (self.pendingCount > 0) {
					Actor2 cursorActor=self.cursor2;
					short choiceValue=(short)self.choice;
					int baseX=centerX - 73 - 3;
					int baseY=centerY - 69 - 3;
					int cellWidth= 22;
					int cellHeight= 22;
					int unusedY=baseY;
					int unusedX=baseX;
					short selected=choiceValue;
					GameCanvas other=self;
					if(isHeld(32768)||isHeld(64)){
						// The cell grid scrolls by whole rows. animFrame2 is the first visible
						// row, and columnOffset is the cell count at which the view must move
						// down. A cell's screen row is its grid row minus animFrame2. For example,
						// with 3 columns, cursorIndex 7 and animFrame2 1, the cursor lands one
						// column and one row from the base corner.
						other.cursorIndex=other.cursorIndex<other.pendingCount-1?other.cursorIndex+1:other.pendingCount-1;
						if(other.cursorIndex>=other.animFrame2*other.columns+other.columnOffset)
							other.animFrame2++;
						cursorActor.setPosition(unusedX + other.cursorIndex % other.columns * cellWidth
								, unusedY+ (other.cursorIndex/other.columns- other.animFrame2)
								* cellHeight);
						other.applySelection(selected);
						if(other.pendingCount > 0)
							other.showItemDetails(other.cursorIndex);
					}
					if(isHeld(16384)||isHeld(16)){
						other.cursorIndex =other.cursorIndex>0? other.cursorIndex-1:0;
						if(other.cursorIndex< other.animFrame2 * other.columns)
							other.animFrame2--;
						cursorActor.setPosition(unusedX + other.cursorIndex % other.columns
								* cellWidth, unusedY+ ( other.cursorIndex / other.columns-other.animFrame2)
								* cellHeight);
						other.applySelection(selected);
						if(other.pendingCount> 0)
							other.showItemDetails(other.cursorIndex);
					}
					if(isHeld(8192)||isHeld(256)){
						// Down moves a full row but clamps to the last cell, so a short final row
						// still gets a valid index.
						other.cursorIndex=other.cursorIndex<other.pendingCount-1?other.cursorIndex+other.columns:other.pendingCount-1;
						if(other.cursorIndex>= other.pendingCount- 1)
							other.cursorIndex=other.pendingCount-1;
						if(other.cursorIndex>= other.animFrame2* other.columns+other.columnOffset)
							other.animFrame2++;
						cursorActor.setPosition(unusedX + other.cursorIndex % other.columns
								* cellWidth, unusedY+ (other.cursorIndex/other.columns - other.animFrame2)
								* cellHeight);
						other.applySelection(selected);
						if(other.pendingCount>0)
							other.showItemDetails(other.cursorIndex);
					}
					if(isHeld(4096)||isHeld(4)){
						// Up moves a full row. Both the index and the scroll row are clamped at
						// zero.
						other.cursorIndex=other.cursorIndex>= 0? other.cursorIndex-other.columns:0;
						if(other.cursorIndex<=0)
							other.cursorIndex=0;
						if(other.cursorIndex<other.animFrame2 * other.columns){
							other.animFrame2--;
							if(other.animFrame2<=0)
								other.animFrame2=0;
						}
						cursorActor.setPosition(unusedX + other.cursorIndex % other.columns
								* cellWidth, unusedY+ (other.cursorIndex/other.columns - other.animFrame2)
								* cellHeight);
						other.applySelection(selected);
						if(other.pendingCount>0)
							other.showItemDetails(other.cursorIndex);
					}
				}
				self.updateScroll(158);
				if(self.pendingCount>0&&(isHeld(262144)||isHeld(32)
						||isHeld(65536)||self.isSoftLeftPressed())){
					self.subMode = 2;
					self.confirmPos = 0;
					// The picked cell is kept in savedIndex so the confirm step still acts on it.
					self.savedIndex = self.cursorIndex;
				}
				if(isHeld(131072)||self.isSoftRightPressed()){
					self.subMode = 0;
					self.savedIndex=0;
				}break;
			case 2:
				if(isHeld(32768)||isHeld(64)||isHeld(8192)||isHeld(256)){
					// The confirmation has two positions, 0 and 1, and wraps in both directions.
					self.confirmPos=(byte) (self.confirmPos<1?self.confirmPos+1:0);
				}
				if(isHeld(16384)||isHeld(16)||isHeld(4096)||isHeld(4)){
					self.confirmPos=(byte) (self.confirmPos>0? self.confirmPos-1:1);
				}
				if(!isHeld(262144)&&!isHeld(32)&&!isHeld(65536)&&!self.isSoftLeftPressed())
					break;
				switch (self.confirmPos) {
				case 0:
					PlayerUnit unit = player;
					SlotPool board = self.board;
					int index = self.savedIndex;
					Bounds bounds = board.slots[index];
					short top = bounds.top;
					SlotPool board1 = self.board;
					int index1 = self.savedIndex;
					Bounds bounds1 = board1.slots[index1];
					short left = bounds1.left;
					SlotPool board2 = self.board;
					int index2 = self.savedIndex;
					Bounds bounds2 = board2.slots[index2];
					short right = bounds2.right;
					SlotPool board3 = self.board;
					int index3 = self.savedIndex;
					Bounds bounds3;
					// The four bounds of the chosen slot are passed to equip. A result of 0
					// rebuilds the list, and 1 shows message 0.
					switch (unit.equip(top, left, right, (bounds3 = board3.slots[index3]).bottom)) {
					case 0:
						// The category in choice maps to the list mode passed to buildEntityList:
						// 1 to 2, 2 to 3, 3 to 1, and 4 stays 4.
						int slotMode=0;
						switch (self.choice) {
						case 1:
							slotMode=2;
							break;
						case 2:
							slotMode=3;
							break;
						case 3:
							slotMode=1;
							break;
						case 4:
							slotMode=4;
							break;
						default:
							
						}
						// buildEntityList is followed by restoring animFrame2 and cursorIndex, so
						// the cursor stays on the same cell after a successful equip instead of
						// jumping back to the start.
						int savedAnimFrame=self.animFrame2;
						int savedCursorIndex=self.cursorIndex;
						self.buildEntityList(false,slotMode,3,3);
						self.animFrame2=savedAnimFrame;
						self.cursorIndex=savedCursorIndex;
						// When the rebuilt list is empty there is no cell to point at, so the hint
						// text is cleared instead.
						if(self.pendingCount>0){
							self.drawCursor(self.cursor2, centerX- 73 - 3, centerY - 69 - 3, 22, 22);
							self.showItemDetails(self.cursorIndex);
							self.applySelection((short) self.choice);
						}else{
							self.hints=null;
						}
						break;
					case 1:
						self.showMessage(true, 0, null);
						break;
					}
					self.subMode=1;
					break;
				case 1:
					self.subMode=1;
					break;
				case 2:
					self.subMode=1;
					return;
				}
				break;
			}
			return;
		case 3:
			self = this;
			cursor2.refresh();
			switch(self.battleSub){
			case 0:
				if(self.pendingCount>0){
					self.handleCursorInput(self.cursor2, centerX - 72 - 3, centerY - 91 - 3, 22,22 );
				}
				// Soft-left is not among the confirm keys on this list, unlike most other screens.
				if(self.pendingCount>0&&(isHeld(262144)||isHeld(32)||isHeld(65536))){
					self.detailIndex=self.cursorIndex;
					SlotPool board = self.board;
					int detailIndex=self.detailIndex;
					ItemData[] items=itemDefs;
					Bounds bounds;
					ItemData item;
					
					// An item with maxHp 0 gets the three-option menu (battleSub 2). Any other
					// item gets the two-option menu (battleSub 1).
					if ((item = items[(bounds = board.slots[detailIndex]).top]).maxHp == 0) {
						self.battleSub=2;
					}else{
						self.battleSub=1;
					}
					self.battleStep=0;
				}
				if(isHeld(131072)||self.isSoftRightPressed()){
					self.lastState=0;
				}break;
			case 1:
				if(isHeld(32768)||isHeld(64)||isHeld(8192)||isHeld(256)){
					self.battleStep=(byte) (self.battleStep<1?self.battleStep+1:0);
				}
				if(isHeld(16384)||isHeld(16)||isHeld(4096)||isHeld(4)){
					self.battleStep=(byte) (self.battleStep>0?self.battleStep-1:1);
				}
				if(!isHeld(262144)&&!isHeld(32)&&!isHeld(65536)&&!self.isSoftLeftPressed())
					break;
				switch (self.battleStep) {
				case 0:
					PlayerUnit unit = player;
					SlotPool board = self.board;
					int detailIndex = self.detailIndex;
					Bounds bounds;
					// The item is removed by the slot's left field. The list is then rebuilt with
					// the cursor and scroll kept, as on the equip screen.
					unit.removeInventoryItem((bounds = board.slots[detailIndex]).left);
					int savedAnimFrame=self.animFrame2;
					int savedCursorIndex=self.cursorIndex;
					self.buildEntityList(true, -1, 4, 6);
					self.animFrame2=savedAnimFrame;
					self.cursorIndex=savedCursorIndex;
					if(self.pendingCount>0)
						self.drawCursor(self.cursor2, centerX - 72 - 3, centerY - 91 - 3, 22, 22);
					else
						self.hints=null;
					self.battleSub=0;
					break l1;
				case 1:
					self.battleSub=0;
				}break;
			case 2:
				if (isHeld(4096) || isHeld(4)) {
					self.battleStep=(byte) (self.battleStep>0?self.battleStep-1:2);
				}
				if(isHeld(8192)||isHeld(256)){
					self.battleStep=(byte) (self.battleStep<2?self.battleStep+1:0);
				}
				if(!isHeld(65536)&&!isHeld(32)&&!isHeld(262144))
					break;
				switch (self.battleStep) {
				case 0:
					self.campSub=0;
					self.battleSub=3;
					break l1;
				case 1:
					PlayerUnit unit = player;
					SlotPool board = self.board;
					int detailIndex = self.detailIndex;
					Bounds bounds;
					unit.removeInventoryItem((bounds = board.slots[detailIndex]).left);
					int savedAnimFrame=self.animFrame2;
					int savedCursorIndex=self.cursorIndex;
					self.buildEntityList(true, -1, 4, 6);
					self.animFrame2=savedAnimFrame;
					self.cursorIndex=savedCursorIndex;
					if(self.pendingCount>0)
						self.drawCursor(self.cursor2, centerX - 72 - 3, centerY - 91 - 3, 22, 22);
					else
						self.hints=null;
					self.battleSub=0;
					break l1;
				case 2:
					self.battleSub=0;
					
				}break;
			case 3:
				if(isHeld(4096)||isHeld(4)){
					self.campSub=(byte) (self.campSub>0?self.campSub-1:1);
				}
				if (isHeld(8192) || isHeld(256)) {
					self.campSub=(byte) (self.campSub<1?self.campSub+1:0);
				}
				if (isHeld(65536) || isHeld(32) || isHeld(262144)) {
					PlayerUnit unit=player;
					byte campSub=self.campSub;
					SlotPool board=self.board;
					int detailIndex=self.detailIndex;
					Bounds bounds;
					// Assigns the chosen item's top value to slot campSub (0 or 1) of group 1.
					unit.assignSlot(1, campSub,(bounds = board.slots[detailIndex]).top);
					self.battleSub=0;
				}
				// Back from the slot choice returns to the three-option menu, not to the list.
				if(isHeld(131072)||self.isSoftRightPressed()){
					self.battleSub=2;
				}break;
			}
			return;
		case 4:
			self=this;
			cursor2.refresh();
			switch(self.flagC){
			case 0:
				if(isHeld(32768)||isHeld(64)||isHeld(16384)||isHeld(16)){
					// mapPage only toggles between 0 and 1.
					self.mapPage=self.mapPage<1?self.mapPage+1:0;
				}
				if(isHeld(262144)||isHeld(32)||isHeld(8192)||isHeld(256)){
					self.mapCol=0;
					// Skills are indexed seven per page. For example, page 1, column 3 is skill
					// 10. cursorOffsets has exactly seven rows, one per column.
					self.showCardInfo(self.mapPage*7+self.mapCol);
					self.cursor2.setPosition(centerX+cursorOffsets[self.mapCol][0]-3,centerY+cursorOffsets[self.mapCol][1]-3);
					self.flagC=1;
				}
				if(isHeld(131072)||self.isSoftRightPressed()){
					self.lastState=0;
				}break;
			case 1:
				// Pressing up on the first skill goes back to page selection.
				if(self.mapCol==0&&(isHeld(4096)||isHeld(4))){
					self.flagC=0;
					break l1;
				}
				if (isHeld(4096) || isHeld(4)) {
					self.mapCol=self.mapCol>0?self.mapCol-1:0;
					self.cursor2.setPosition(centerX+cursorOffsets[self.mapCol][0]-3,centerY+cursorOffsets[self.mapCol][1]-3);
					self.showCardInfo(self.mapPage*7+self.mapCol);
				}
				if (isHeld(8192) || isHeld(256)) {
					self.mapCol=self.mapCol<6?self.mapCol+1:6;
					self.cursor2.setPosition(centerX+cursorOffsets[self.mapCol][0]-3,centerY+cursorOffsets[self.mapCol][1]-3);
					self.showCardInfo(self.mapPage*7+self.mapCol);
				}
				self.updateScroll(165);
				if(isHeld(65536)||isHeld(32)||isHeld(262144)||self.isSoftLeftPressed()){
					self.mapCount=0;
					self.flagC=2;
				}
				if(isHeld(131072)||self.isSoftRightPressed()){
					self.flagC=0;
				}
				break;
			case 2:
				if (isHeld(4096) || isHeld(4)) {
					self.mapCount=self.mapCount>0?self.mapCount-1:2;
				}
				if (isHeld(8192) || isHeld(256)) {
					self.mapCount=self.mapCount<2?self.mapCount+1:0;
				}
				if(!isHeld(65536)&&!isHeld(32)&&!isHeld(262144)&&!self.isSoftLeftPressed())
					break;
				switch (self.mapCount) {
				case 0:
					// Each trainSkill result code shows its own message. Any code outside 0 to 4
					// shows nothing.
					switch (player.trainSkill(self.mapCol + self.mapPage * 7)) {
					case 0:
						self.showMessage(true, 11, null);
						break;
					case 1:
						self.showMessage(true, 12, null);
						break;
					case 2:
						self.showMessage(true, 13, null);
						break;
					case 3:
						self.showMessage(true, 14, null);
						break;
					case 4:
						self.showMessage(true, 24, null);
						break;
					}
					self.flagC=1;
					return;
				case 1:
					self.mapSel=0;
					self.flagC=4;
					return;
				case 2:
					self.flagC=1;
				}break;
			case 3:
				break l1;
			case 4:
				if (isHeld(4096) || isHeld(4)) {
					self.mapSel=self.mapSel>0?self.mapSel-1:3;
				}
				if (isHeld(8192) || isHeld(256)) {
					self.mapSel=self.mapSel<3?self.mapSel+1:0;
				}
				if(isHeld(65536)||isHeld(32)||isHeld(262144)||self.isSoftLeftPressed()){
					// Group 0, slot mapSel (0 to 3), receives the current skill index.
					switch(player.assignSlot(0, self.mapSel, (short) (self.mapCol+self.mapPage*7))){
					case 0:
						self.showMessage(true, 10, null);
						break;
					case 1:
						self.showMessage(true, 18, null);
						break;
					}
					self.flagC=1;
				}
					if (isHeld(131072) || self.isSoftRightPressed()) {
						self.flagC=2;
					}break;
			}
			return;
		case 5:
			self=this;
			cursor2.refresh();
			switch(self.dialogSub){
				case 0:
					if(self.pendingCount>0){
						self.handleCursorInput(self.cursor2, centerX - 72 - 3, centerY - 91 - 3, 22,22 );
					}
					if (self.pendingCount > 0 && (isHeld(262144) || isHeld(32) || isHeld(65536)||self.isSoftLeftPressed())) {
						SlotPool board=self.board;
						int cursorIndex=self.cursorIndex;
						Bounds bounds;
						// Only slots marked enabled can be picked. Pressing confirm on any other
						// slot does nothing.
						if((bounds=board.slots[cursorIndex]).enabled){
							self.pickedIndex=self.cursorIndex;
							self.questSub=0;
							self.dialogSub=1;
						}
					}
					if(isHeld(131072)||self.isSoftRightPressed()){
						self.lastState=0;
						return;
					}break;
				case 1:
					if(isHeld(32768)||isHeld(64)||isHeld(8192)||isHeld(256)){
						self.questSub=(byte) (self.questSub<1?self.questSub+1:0);
					}
					if(isHeld(16384)||isHeld(16)||isHeld(4096)||isHeld(4)){
						self.questSub=(byte) (self.questSub>0?self.questSub-1:1);
					}
					if(!isHeld(262144)&&!isHeld(32)&&!isHeld(65536)&&!self.isSoftLeftPressed())
						break;
					switch(self.questSub){
						case 0:
							self.taskPage=0;
							// The cursor sits at the buttonPos entry for the current page, shifted
							// right by 9 and up by 75, with the same 3-pixel inset used for every
							// cursor.
							self.cursor2.setPosition(centerX+buttonPos[self.taskPage][0]+9-3, centerY+buttonPos[self.taskPage][1]-75-3);
							self.dialogSub=2;
							break l1;
						case 1:
							self.dialogSub=0;
							break l1;
					}break;
				case 2:
					if(isHeld(32768)||isHeld(64)||isHeld(8192)||isHeld(256)){
						self.taskPage=(byte) (self.taskPage<3?self.taskPage+1:0);
						self.cursor2.setPosition(centerX+buttonPos[self.taskPage][0]+9-3, centerY+buttonPos[self.taskPage][1]-75-3);
					}
					if (isHeld(16384) || isHeld(16) || isHeld(4096) || isHeld(4)) {
						self.taskPage=(byte) (self.taskPage>0?self.taskPage-1:3);
						self.cursor2.setPosition(centerX+buttonPos[self.taskPage][0]+9-3,centerY+buttonPos[self.taskPage][1]-75-3);
					}
					if (isHeld(262144) || isHeld(32) || isHeld(65536)|| self.isSoftLeftPressed()) {
						// taskPage (0 to 3) is passed through unchanged as the target slot.
						int slot=0;
						switch (self.taskPage) {
						case 0:
							slot=0;
							break;
						case 1:
							slot=1;
							break;
						case 2:
							slot=2;
							break;
						case 3:
							slot=3;
							break;
						}
						PlayerUnit unit=player;
						SlotPool board=self.board;
						int pickedIndex=self.pickedIndex;
						Bounds bounds;
						short top=(bounds=board.slots[pickedIndex]).top;
						SlotPool board1=self.board;
						int pickedIndex1=self.pickedIndex;
						Bounds bounds1;
						switch(unit.equipToSlot(slot, top, (bounds1=board1.slots[pickedIndex1]).left)){
						case 0:
							self.showMessage(true, 15, null);
							break;
						case 1:
							self.showMessage(true, 16, null);
							break;
						case 2:
							self.showMessage(true, 17, null);
							break;
						case 3:
							self.showMessage(true, 25, null);
							break;
						}
						// The list is rebuilt after every attempt and again on back, and the
						// cursor is reset to the first cell.
						self.buildEntityList(false, 5,4,3);
						self.cursor2.setPosition(centerX-72-3,centerY-91-3);
						self.dialogSub=0;
					}
					if(isHeld(131072)||self.isSoftRightPressed()){
						self.buildEntityList(false, 5,4,3);
						self.cursor2.setPosition(centerX-72-3,centerY-91-3);
						self.dialogSub=0;
					}break;
			}
			return;
		case 6:
			// quest list
			self=this;
			cursor2.refresh();
			switch(self.cursorCol){
				case 0:
					if(isHeld(8192)||isHeld(256)){
						// labelOffsets has five rows, so this stays in bounds only while
						// getPartySlots() returns at most five entries.
						self.menuSelect=(byte) (self.menuSelect<player.getPartySlots().length-1?self.menuSelect+1:0);
						self.cursor2.setPosition(centerX+labelOffsets[self.menuSelect][0],centerY+labelOffsets[self.menuSelect][1]);
					}
					if (isHeld(4096) || isHeld(4)) {
						self.menuSelect=(byte) (self.menuSelect>0?self.menuSelect-1:player.getPartySlots().length-1);
						self.cursor2.setPosition(centerX+labelOffsets[self.menuSelect][0],centerY+labelOffsets[self.menuSelect][1]);
					}
					// A party cell holding -1 in column 0 marks an empty quest slot, which cannot
					// be opened.
					if( ( isHeld(65536)|| isHeld(32)|| isHeld(262144)|| self.isSoftLeftPressed() )&& player.getPartyCell( self.menuSelect, 0)!= -1){
						int index=self.menuSelect;
						GameCanvas other=self;
						if(player.getPartyCell(index, 0)!=-1){
							CardData card;
							// Column 1 of a party cell indexes dialogs, and column 2 holds the
							// progress count. Type 1 shows progress against targetCount, and type
							// 2 shows progress against killTarget.
							switch((card=dialogs[player.getPartyCell(index,1) ]).type){
								case 0:
									CardData title;
									CardData giverIndexCard;
									ItemDef giver;
									CardData receiverIndexCard;
									ItemDef receiver;
									CardData descriptionCard;
									// The fields are joined with "@" and then wrapped to a width
									// of 150.
									other.rowTexts=TextUtil.wrapText(new StringBuffer()
									.append("任务名称：").append((title=dialogs[player.getPartyCell(index, 1)]).title ).append("@")
									.append("任务接收：").append((giver=spriteDefs[(giverIndexCard=dialogs[player.getPartyCell(index, 1)]).giverIndex ]).title ).append("@")
									.append("任务交付：").append((receiver=spriteDefs[(receiverIndexCard=dialogs[player.getPartyCell(index, 1)]).receiverIndex]).title ).append("@")
									.append("任务描述：").append((descriptionCard=dialogs[player.getPartyCell(index, 1)]).description ).toString(), null, 150);
									break;
								case 1:
									CardData title2;
									CardData giverIndexCard2;
									ItemDef giver2;
									CardData receiverIndexCard2;
									ItemDef receiver2;
									CardData descriptionCard2;
									CardData countCard;
									other.rowTexts=TextUtil.wrapText(new StringBuffer()
									.append("任务名称：").append((title2=dialogs[player.getPartyCell(index, 1)]).title ).append("@")
									.append("任务接收：").append((giver2=spriteDefs[(giverIndexCard2=dialogs[player.getPartyCell(index, 1)]).giverIndex ]).title ).append("@")
									.append("任务交付：").append((receiver2=spriteDefs[(receiverIndexCard2=dialogs[player.getPartyCell(index, 1)]).receiverIndex]).title ).append("@")
									.append("任务描述：").append((descriptionCard2=dialogs[player.getPartyCell(index, 1)]).description ).append("@")
									.append("收集：").append(player.getPartyCell(index, 2)).append("/").append((countCard=dialogs[player.getPartyCell(index, 1)]).targetCount).toString()
									, null, 150);
									break;
								case 2:
									CardData title3;
									CardData giverIndexCard3;
									ItemDef giver3;
									CardData receiverIndexCard3;
									ItemDef receiver3;
									CardData descriptionCard3;
									CardData killCard;
									other.rowTexts=TextUtil.wrapText(new StringBuffer()
									.append("任务名称：").append((title3=dialogs[player.getPartyCell(index, 1)]).title ).append("@")
									.append("任务接收：").append((giver3=spriteDefs[(giverIndexCard3=dialogs[player.getPartyCell(index, 1)]).giverIndex ]).title ).append("@")
									.append("任务交付：").append((receiver3=spriteDefs[(receiverIndexCard3=dialogs[player.getPartyCell(index, 1)]).receiverIndex]).title ).append("@")
									.append("任务描述：").append((descriptionCard3=dialogs[player.getPartyCell(index, 1)]).description ).append("@")
									.append("击杀：").append(player.getPartyCell(index, 2)).append("/").append((killCard=dialogs[player.getPartyCell(index, 1)]).killTarget).toString()
									, null, 150);
									break;
							}
						}else{
							other.rowTexts=null;
						}
						other.listFirst=0;
						other.listEnd=other.rowTexts.length;
						// The number of whole lines that fit in 152 pixels. For example, a line
						// height of 16 gives 9.
						other.linesPerView=152/TextUtil.getLineHeight();
						self.cursorCol=1;
					}
					if(isHeld(131072)||self.isSoftRightPressed()){
						self.lastState=0;
						return;
					}break;
				case 1:
					if(isHeld(8192)||isHeld(32768)||isHeld(256)||isHeld(64)){
						// Scrolling down wraps back to the top once the last full view is reached.
						// For example, 12 lines with 9 per view allow listFirst values 0 to 3.
						self.listFirst=(byte) (self.listFirst<self.listEnd-self.linesPerView?self.listFirst+1:0);
					}
					if (isHeld(4096) || isHeld(16384) || isHeld(4) || isHeld(16)) {
						if(self.listEnd-self.linesPerView<0){
							self.animFrame=0;
						}else{
							// Scrolling up from the top wraps to the last full view.
							self.listFirst=(byte) (self.listFirst>0?self.listFirst-1:self.listEnd-self.linesPerView);
						}
					}
					if(isHeld(131072)||self.isSoftRightPressed()){
						self.cursorCol=0;
					}break;
			}return;
			case 8:
					// Closing the menu continues to dialog state 2 when saved is set. Otherwise it
					// turns camera follow back on.
					if(saved){
						dialogState2=2;
					}else{
						cameraFollow=true;
					}
					menuActive=false;
		}
	}
}
