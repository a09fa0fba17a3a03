import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Game canvas that owns the level objects. Each kind of object is loaded once as a template,
 * indexed by def id, and every placed instance is a copyFrom of that template. Sprite sheets live
 * in images2 and are shared by sheet id.
 */
public final class Game
extends Canvas
implements Runnable {
	private static GameMIDlet instance;
	private static boolean active = true;
	private boolean needsRedraw = false;
	private boolean paused = false;
	private static int frameCounter;
	private static int frameTimer;
	public static int screenWidth;
	public static int screenHeight;
	private static int centerX;
	private static int centerY;

	private Image backBuffer;

	private boolean loaded;

	private static int score = 0;
	private static int touchKeys = 0;
	private static boolean firstFrame = true;
	private int blinkTimer;

	// Touch button positions (x, y)
	private static final int[] barRange = {40, 160};
	private static final int[] eastZone = {40, 240};
	private static final int[] thresholds = {0, 200};
	private static final int[] centerZone = {80, 200};

	private int animFrame;
	private int animLimit;
	private int doorIndex;
	private int endLine;
	private int scrollOffset;
	private int loadSprites;
	private int cameraIndex;
	private int cameraFlag = 0;
	private int ammoCount;
	private int checkTouchButtons;
	private int slotIndex;
	private int stateTimer;
	private int stateValue;
	private int statePhase;

	private Level level;
	public static PlayerUnit player;
	private Monster[] monsterTemplates;
	private Monster[] activeEnemies;
	private Projectile[] projectileTemplates;
	private Projectile[] beingInstances;
	private Trap[] trapTemplates;
	private Trap[] enemyInstances;
	private Tile[] emptyLinks;
	private Tile[] bulletTemplates;
	private Tile[] bullets2;
	private Actor[] bullets;
	private Actor[] actors2;
	private Actor[] activeUnits;
	private ItemSprite itemTemplate;
	private ItemSprite[] items;
	private SpriteSheet[] images2;
	private MenuCursor menuCursor;
	private static int listAreaY;
	private static int listAreaHeight;
	public static ItemDef[] spriteDefs;
	public static ItemData[] itemDefs;
	private Tile doorTemplate;
	private Tile[] doorSlots;
	private Camera camera;
	private LevelRenderer collider;
	private static boolean hudVisible = true;
	private boolean menuOpen = false;
	private int menuCounter;
	private byte menuType;
	private short[] menuEntries;
	private int listTop;
	private int rowHeight;
	private int blinkTick;
	private SlotPool board;
	private int cursorIndex;
	private int rows;
	private int columns;
	private int pageSize;
	private int itemCount;
	private int topRow;
	private int rowCount;

	private void loadEffects() {
		// Runs only once, and images2 must already exist (initSpriteSheets). Slots 4, 5 and 6 stay
		// null. Each sheet id is 67 plus the slot index.
		if(bulletTemplates == null) {
			bulletTemplates = new Tile[8];
			bulletTemplates[0] = new Tile();
			bulletTemplates[0].load("/ef0.l330");
			bulletTemplates[0].drawLayer = 0;
			bulletTemplates[0].effectId = (short) 0;
			bulletTemplates[0].sheetId = (short) 67;
			bulletTemplates[0].state = (byte) 0;
			bulletTemplates[0].setFrame(0);
			images2[67] = new SpriteSheet("/ef0.g330", "/ef0.png");
			bulletTemplates[1] = new Tile();
			bulletTemplates[1].load("/ef1.l330");
			bulletTemplates[1].drawLayer = 0;
			bulletTemplates[1].effectId = (short) 1;
			bulletTemplates[1].sheetId = (short) 68;
			bulletTemplates[1].state = (byte) 0;
			bulletTemplates[1].setFrame(0);
			images2[68] = new SpriteSheet("/ef1.g330", "/ef1.png");
			bulletTemplates[2] = new Tile();
			bulletTemplates[2].load("/ef2.l330");
			bulletTemplates[2].drawLayer = 0;
			bulletTemplates[2].effectId = (short) 2;
			bulletTemplates[2].sheetId = (short) 69;
			bulletTemplates[2].state = (byte) 0;
			bulletTemplates[2].setFrame(0);
			images2[69] = new SpriteSheet("/ef2.g330", "/ef2.png");
			bulletTemplates[3] = new Tile();
			bulletTemplates[3].load("/ef3.l330");
			bulletTemplates[3].drawLayer = 1;
			bulletTemplates[3].effectId = (short) 3;
			bulletTemplates[3].sheetId = (short) 70;
			bulletTemplates[3].state = (byte) 0;
			bulletTemplates[3].setFrame(0);
			images2[70] = new SpriteSheet("/ef3.g330", "/ef3.png");
			bulletTemplates[7] = new Tile();
			bulletTemplates[7].load("/ef7.l330");
			bulletTemplates[7].drawLayer = 1;
			bulletTemplates[7].effectId = (short) 7;
			bulletTemplates[7].sheetId = (short) 74;
			bulletTemplates[7].state = (byte) 0;
			bulletTemplates[7].setFrame(0);
			images2[74] = new SpriteSheet("/ef7.g330", "/ef7.png");
		}
	}

	private void loadItems() {
		if(this.itemTemplate == null) {
			this.itemTemplate = new ItemSprite();
			this.itemTemplate.load("/Items.l330");
			this.itemTemplate.itemId = (short) -1;
			this.itemTemplate.sheetId = 84;
			this.itemTemplate.state = (byte) 0;
			this.itemTemplate.drawLayer = 0;
			images2[84] = new SpriteSheet("/Items.g330", "/Items.png");
		}
		// The template is kept across calls, but the ten item slots are rebuilt hidden on every
		// call.
		items = new ItemSprite[10];
		for(int i = 0; i < items.length; i++) {
			items[i] = new ItemSprite();
			items[i].visible = false;
		}
	}

	private void createDoors() {
		if(this.doorTemplate == null) {
			this.doorTemplate = new Tile();
			this.doorTemplate.load("/door.l330");
			this.doorTemplate.sheetId = (short) 85;
			this.doorTemplate.state = (byte) 0;
			this.doorTemplate.setFrame(0);
			images2[85] = new SpriteSheet("/door.g330", "/door.png");
		}
		doorSlots = new Tile[level.doors.length];
		for(int i = 0; i < level.doors.length; i++) {
			doorSlots[i] = new Tile();
			doorSlots[i].copyFrom(this.doorTemplate);
			// Door side is picked from its type, then the door is placed 40 pixels outside that edge
			if(level.doors[i][5] >= 0 && level.doors[i][5] <= 3 || level.doors[i][5] >= 16 && level.doors[i][5] <= 17) {
				doorSlots[i].setPosition(level.doors[i][0] + (level.doors[i][2] >> 1), level.doors[i][1] - 40, 0);
				doorSlots[i].setAnimation(2);
			} else if(level.doors[i][5] >= 4 && level.doors[i][5] <= 7 || level.doors[i][5] >= 18 && level.doors[i][5] <= 19) {
				doorSlots[i].setPosition(level.doors[i][0] + level.doors[i][2] + 40, level.doors[i][1] + (level.doors[i][3] >> 1), 0);
				doorSlots[i].setAnimation(3);
			} else if(level.doors[i][5] >= 8 && level.doors[i][5] <= 11 || level.doors[i][5] >= 20 && level.doors[i][5] <= 21) {
				doorSlots[i].setPosition(level.doors[i][0] + (level.doors[i][2] >> 1), level.doors[i][1] + level.doors[i][3] + 40, 0);
				doorSlots[i].setAnimation(0);
			} else if(level.doors[i][5] >= 12 && level.doors[i][5] <= 15 || level.doors[i][5] >= 22 && level.doors[i][5] <= 23) {
				doorSlots[i].setPosition(level.doors[i][0] - 40, level.doors[i][1] + (level.doors[i][3] >> 1), 0);
				doorSlots[i].setAnimation(1);
			}
		}
	}

	private void createEffectSlots() {
		// The first trapCount slots are overwritten one per trap by initTrapEffects. The extra 40
		// stay as hidden free slots.
		bullets2 = new Tile[level.trapCount + 40];
		for(int i = 0; i < bullets2.length; i++) {
			bullets2[i] = new Tile();
			bullets2[i].visible = false;
		}
	}

	private void initSpriteSheets() {
		if(images2 == null) {
			images2 = new SpriteSheet[88];
		}
	}

	private void spawnObjects() {
		// Arrays are sized from the level's per-type counts. If the objects list holds more of a
		// type than its count, indexing overflows; if it holds fewer, the remaining entries stay
		// null. The template arrays must be allocated again after releaseSprites before this runs.
		activeEnemies = new Monster[level.monsterCount];
		beingInstances = new Projectile[level.projectileCount];
		enemyInstances = new Trap[level.trapCount];
		// An empty array, so the renderer is given no gates.
		emptyLinks = new Tile[0];
		int monsterIndex = 0;
		int projectileIndex = 0;
		int trapIndex = 0;
		for(int i = 0; i < level.objectCount; i++) {
			if(spriteDefs[level.objects[i][0]].type == 1) {
				if(monsterTemplates[level.objects[i][0]] == null) {
					loadMonster(level.objects[i][0]);
				}
				activeEnemies[monsterIndex] = new Monster();
				activeEnemies[monsterIndex].copyFrom(monsterTemplates[level.objects[i][0]]);
				activeEnemies[monsterIndex].setPosition(level.objects[i][1], level.objects[i][2]);
				// Home is read back after setPosition, so it matches the placed position.
				activeEnemies[monsterIndex].setHome(activeEnemies[monsterIndex].getX(), activeEnemies[monsterIndex].getY());
				monsterIndex++;
			} else if(spriteDefs[level.objects[i][0]].type == 2) {
				if(projectileTemplates[level.objects[i][0]] == null) {
					loadProjectile(level.objects[i][0]);
				}
				beingInstances[projectileIndex] = new Projectile();
				beingInstances[projectileIndex].copyFrom(projectileTemplates[level.objects[i][0]]);
				beingInstances[projectileIndex].setPosition(level.objects[i][1], level.objects[i][2]);
				beingInstances[projectileIndex].visible = true;
				projectileIndex++;
			} else if(spriteDefs[level.objects[i][0]].type == 3) {
				if(trapTemplates[level.objects[i][0]] == null) {
					loadTrap(level.objects[i][0]);
				}
				enemyInstances[trapIndex] = new Trap();
				enemyInstances[trapIndex].copyFrom(trapTemplates[level.objects[i][0]]);
				enemyInstances[trapIndex].setPosition(level.objects[i][1], level.objects[i][2]);
				trapIndex++;
			}
		}
	}

	private void initTrapEffects() {
		for(int i = 0; i < enemyInstances.length; i++) {
			// Needs loadEffects and createEffectSlots to have run first, since it copies
			// bulletTemplates[1] into the slots made there. Trap states 1..6 map to animations
			// 12..17.
			bullets2[i] = new Tile();
			bullets2[i].copyFrom(bulletTemplates[1]);
			switch(player.getTrapState(enemyInstances[i].switchId)) {
				case 0:
					bullets2[i].visible = false;
					break;
				case 1:
					bullets2[i].visible = true;
					bullets2[i].setAnimation(12);
					break;
				case 2:
					bullets2[i].visible = true;
					bullets2[i].setAnimation(13);
					break;
				case 3:
					bullets2[i].visible = true;
					bullets2[i].setAnimation(14);
					break;
				case 4:
					bullets2[i].visible = true;
					bullets2[i].setAnimation(15);
					break;
				case 5:
					bullets2[i].visible = true;
					bullets2[i].setAnimation(16);
					break;
				case 6:
					bullets2[i].visible = true;
					bullets2[i].setAnimation(17);
					break;
				// Any other state leaves visibility as copied from the template.
				default:
					break;
			}
		}
	}

	private void loadMonster(short id) {
		monsterTemplates[id] = new Monster(spriteDefs[id]);
		monsterTemplates[id].load("/spr" + spriteDefs[id].spriteId + ".l330");
		// Every monster gets four animations with fixed lengths 2, 3, 4 and 4, whatever the sprite
		// file holds.
		monsterTemplates[id].animCount = 4;
		monsterTemplates[id].animLengths = new byte[4];
		monsterTemplates[id].animLengths[0] = 2;
		monsterTemplates[id].animLengths[1] = 3;
		monsterTemplates[id].animLengths[2] = 4;
		monsterTemplates[id].animLengths[3] = 4;
		loadResource((int) spriteDefs[id].resourceId);
		// Defs that share a spriteId share one sheet, so it is created only if missing.
		if(images2[spriteDefs[id].spriteId] == null) {
			images2[spriteDefs[id].spriteId] = new SpriteSheet("/spr" + spriteDefs[id].spriteId + ".g330",
					"/spr" + spriteDefs[id].spriteId + ".png");
		}
	}

	private void loadProjectile(short id) {
		projectileTemplates[id] = new Projectile(spriteDefs[id]);
		projectileTemplates[id].load("/spr" + spriteDefs[id].spriteId + ".l330");
		projectileTemplates[id].defId = id;
		loadResource((int) spriteDefs[id].resourceId);
		if(images2[spriteDefs[id].spriteId] == null) {
			images2[spriteDefs[id].spriteId] = new SpriteSheet("/spr" + spriteDefs[id].spriteId + ".g330",
					"/spr" + spriteDefs[id].spriteId + ".png");
		}
		// Some projectile kinds need further projectiles loaded with them
		switch(projectileTemplates[id].defId) {
			case 31:
				projectileTemplates[id].setKind(0);
				loadProjectile((byte) 0);
				loadProjectile((byte) 1);
				return;
			case 32:
				projectileTemplates[id].setKind(1);
				loadProjectile((byte) 2);
				// pattern and patternSteps both have four entries and are indexed together.
				projectileTemplates[id].pattern = new byte[]{5, 13, 2, 10};
				projectileTemplates[id].patternSteps = new byte[][]{{2}, {2}, {3}, {3}};
				return;
			case 33:
				projectileTemplates[id].setKind(2);
				loadProjectile((byte) 3);
				loadProjectile((byte) 4);
				loadProjectile((byte) 5);
				return;
			case 34:
				projectileTemplates[id].setKind(3);
				projectileTemplates[id].altBehavior = true;
				loadProjectile((byte) 6);
				loadProjectile((byte) 7);
				loadProjectile((byte) 8);
				break;
			default:
				break;
		}
	}

	private void loadTrap(short id) {
		System.out.println(" " + id + " " + spriteDefs[id].spriteId);
		trapTemplates[id] = new Trap(spriteDefs[id]);
		System.out.println("0");
		trapTemplates[id].load("/spr" + spriteDefs[id].spriteId + ".l330");
		System.out.println("1");
		loadResource((int) spriteDefs[id].resourceId);
		if(images2[spriteDefs[id].spriteId] == null) {
			images2[spriteDefs[id].spriteId] = new SpriteSheet("/spr" + spriteDefs[id].spriteId + ".g330",
					"/spr" + spriteDefs[id].spriteId + ".png");
		}
	}

	private void releaseSprites() {
		// Entries are cleared before the arrays are dropped, so any other holder of the array sees
		// nulls.
		if(monsterTemplates != null) {
			for(int i = 0; i < monsterTemplates.length; i++) {
				monsterTemplates[i] = null;
			}
			monsterTemplates = null;
		}
		if(activeEnemies != null) {
			for(int i = 0; i < activeEnemies.length; i++) {
				activeEnemies[i] = null;
			}
			activeEnemies = null;
		}
		if(projectileTemplates != null) {
			for(int i = 0; i < projectileTemplates.length; i++) {
				projectileTemplates[i] = null;
			}
			projectileTemplates = null;
		}
		if(beingInstances != null) {
			for(int i = 0; i < beingInstances.length; i++) {
				beingInstances[i] = null;
			}
			beingInstances = null;
		}
		if(trapTemplates != null) {
			for(int i = 0; i < trapTemplates.length; i++) {
				trapTemplates[i] = null;
			}
			trapTemplates = null;
		}
		if(enemyInstances != null) {
			for(int i = 0; i < enemyInstances.length; i++) {
				enemyInstances[i] = null;
			}
			enemyInstances = null;
		}
	}

	private void createCamera() {
		camera = new Camera(0, 0, screenWidth, screenHeight);
	}

	private void releaseCamera() {
		if(camera != null) {
			camera = null;
		}
	}

	private void refreshRenderer() {
		// The renderer is built once and only rebound, so this must be called again after new
		// arrays are created by spawnObjects, loadItems, createDoors or createEffectSlots.
		if(this.collider == null) {
			this.collider = new LevelRenderer(this);
		}

		this.collider.setLevel(level);
		this.collider.setPlayer(player);
		this.collider.setMonsters(activeEnemies);
		this.collider.setProjectiles(beingInstances);
		this.collider.setTraps(enemyInstances);
		this.collider.setGates(emptyLinks);
		this.collider.setEffects(activeUnits);
		this.collider.setPotions(actors2);
		this.collider.setChests(bullets);
		this.collider.setOverlays(bulletTemplates);
		this.collider.setPlatforms(bullets2);
		this.collider.setItems(items);
		this.collider.setDecorations(doorSlots);
		this.collider.setSpriteSheets(images2);
		this.collider.setCamera(camera);
		// Called last, after every reference above is set.
		this.collider.initDrawOrder();
	}

	// Maps the on-screen touch buttons to key bits
	private void updateTouchKeys() {
		// Each hit assigns rather than ORs, so only one key bit survives. Later checks win, and
		// the back button overrides all. When nothing is touched, touchKeys keeps its previous
		// value.
		if(isTouched(barRange[0], barRange[1], 30, 30)) {
			touchKeys = 4096;
		}
		if(isTouched(eastZone[0], eastZone[1], 30, 30)) {
			touchKeys = 8192;
		}
		if(isTouched(thresholds[0], thresholds[1], 30, 30)) {
			touchKeys = 16384;
		}
		if(isTouched(centerZone[0], centerZone[1], 30, 30)) {
			touchKeys = 32768;
		}
		if(isBackTouched()) {
			touchKeys = 262144;
		}
	}

	private void openMenu(short[] entries, byte type) {
		menuOpen = true;
		hudVisible = false;
		this.menuEntries = entries;
		this.menuType = type;
		blinkTick = 0;
		// Integer division, so any remainder is spread as a margin. An empty entries array divides
		// by zero here. Example: height 210 with 4 entries gives rowHeight (210 - 10) / 4 = 50,
		// leaving 210 - 200 = 10, so listTop = listAreaY + 5.
		rowHeight = (listAreaHeight - 10) / this.menuEntries.length;
		// Center the entries vertically inside the list area
		listTop = listAreaY + (listAreaHeight - this.menuEntries.length * rowHeight >> 1);
		menuCounter = 0;
		menuCursor.setPosition(centerX, centerY);
	}

	private void buildInventoryList(boolean showAll, int category, int rows, int columns) {
		clearList();
		// The pool is sized to every slot, and entries are packed in order. Each entry keeps the
		// player slot index i, not the packed position.
		board = new SlotPool(player.getSlotCount());
		cursorIndex = 0;
		this.rows = rows;
		this.columns = columns;
		pageSize = this.rows * this.columns;
		topRow = 0;
		itemCount = 0;
		int count = 0;
		for(int i = 0; i < player.getSlotCount(); i++) {
			if(player.getSlot(i).used) {
				short itemId = player.getSlot(i).itemId;
				if(showAll) {
					board.set(count, (short) i, player.getSlot(i).itemId, player.getSlot(i).count, player.getSlot(i).slot);
					count++;
				} else if(itemDefs[itemId].category == category) {
					board.set(count, (short) i, player.getSlot(i).itemId, player.getSlot(i).count,
							player.getSlot(i).slot);
					count++;
				}
			}
		}
		itemCount = count;
		// An empty list still reports one row.
		if(itemCount == 0) {
			rowCount = 1;
			return;
		}
		// Rounds up. Example: 13 items over 6 columns gives 3 rows, and 12 items gives 2.
		if(itemCount % this.columns == 0) {
			rowCount = itemCount / this.columns;
			return;
		}
		rowCount = itemCount / this.columns + 1;
	}

	private void buildItemList(short category, int offsetX, int offsetY) {
		clearList();
		board = new SlotPool(itemDefs.length);
		cursorIndex = 0;
		// A fixed 4 by 6 grid, a page of 24.
		rows = 4;
		columns = 6;
		pageSize = rows * columns;
		topRow = 0;
		itemCount = 0;
		int count = 0;
		switch(category) {
			case 0:
				for(int i = 0; i < itemDefs.length; i++) {
					if(itemDefs[i].category == 0) {
						// Catalogue entries carry a count of 1 and slot -1 because they are not
						// tied to a player slot.
						board.set(count, (short) i, itemDefs[i].iconId, (short) 1, (short) -1);
						count++;
					}
				}
				break;
			case 1:
				for(int i = 0; i < itemDefs.length; i++) {
					if(itemDefs[i].category == 1) {
						board.set(count, (short) i, itemDefs[i].iconId, (short) 1, (short) -1);
						count++;
					}
				}
				break;
			case 2:
				for(int i = 0; i < itemDefs.length; i++) {
					// List category 2 gathers item categories 2, 3 and 4.
					if(itemDefs[i].category == 2 || itemDefs[i].category == 3 || itemDefs[i].category == 4) {
						board.set(count, (short) i, itemDefs[i].iconId, (short) 1, (short) -1);
						count++;
					}
				}
				break;
			case 3:
				for(int i = 0; i < itemDefs.length; i++) {
					// Only category 5 items whose first value is not -1 are listed.
					if(itemDefs[i].category == 5 && itemDefs[i].valueAt(0, 0) != -1) {
						board.set(count, (short) i, itemDefs[i].iconId, (short) 1, (short) -1);
						count++;
					}
				}
				break;
			// An unknown category leaves the list empty with one row.
			default:
				break;
		}
		itemCount = count;
		if(itemCount == 0) {
			rowCount = 1;
			return;
		}
		if(itemCount % columns == 0) {
			rowCount = itemCount / columns;
			return;
		}
		rowCount = itemCount / columns + 1;
	}
}
