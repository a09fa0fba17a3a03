import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Canvas that runs the game from its own thread. run is a frame loop driving a state machine on
 * phase2, with multi-frame load phases (2, 5, 7, 9) leading into the phases that run play and
 * cutscenes.
 */
public final class Game extends Canvas implements Runnable {
	private static GameMIDlet midlet;
	private static boolean active = true;
	private boolean active2 = true;
	private static boolean soundOn = true;
	private boolean needsRedraw = false;
	private boolean paused = false;
	private static int touchX;
	private static int touchY;
	public static int screenWidth;
	public static int screenHeight;
	private static int centerX;
	private static int centerY;
	private Image backBuffer;
	/**
	 * Minimum frame length in milliseconds used by the pacing in run.
	 */
	private static long frameDelayMs = 60L;
	private boolean loaded;
	private byte state;
	private byte facing;
	private static int frameCounterA = 0;
	private static int frameCounterB = 0;
	private static int score = 0;
	private static int battleCount = 0;
	private static int battleStep2 = 0;
	private static int lastFrameC = 0;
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
	private static final int[] barRange = { 40, 240 };
	private static final int[] thresholds = { 0, 200 };
	private static final int[] centerZone = { 80, 200 };
	private static final int[] bounds = { -50, 200 };
	/**
	 * Phase that run dispatches on each frame.
	 */
	private static byte phase2 = 2;
	private byte bonusChance;
	private byte pageIndex2;
	public static int goldCount;
	public static int playTime;
	public static int bronzeCount;
	public static int frameCount;
	private static short bonusA;
	private static short bonusB;
	private static byte mode = 1;
	private byte menuIndex2;
	private static byte mapPhase = Settings.defaultMode;
	private int cameraX2;
	private byte loadStep;
	private byte direction;
	private int animTick;
	private int blinkTimer;
	private boolean routeDone;
	private static final short[] comboLevels = { 1, 2, 3, 4, 5, 10, 6 };
	private int comboTimer;
	private byte mapSelection;
	private int chainLength;
	private int animFrame;
	private int animLimit;
	private int doorIndex;
	private int endLine;
	private String exitPrompt;
	private static final int[] colors = { 16242324, 5898240 };
	public static int bonusValue = 0;
	private Label[] actors;
	private SpriteSheet[] cartoonImages;
	private int idleTicks;
	private byte cutscenePhase;
	private int[] bannerColors = { 7538696, 16242324 };
	private int animIndex = 0;
	private int cameraIndex;
	private int ammoCount;
	private int touchIndex;
	private boolean dialogOpen2;
	private int itemCount;
	private int npcIndex;
	private int npcTargetIdx;
	private int rowIndex;
	private int mapCols;
	private int mapCursorY;
	private int pageIndex;
	public static int currentLevel = 0;
	private PlayerUnit bossSprite;
	public static PlayerUnit player;
	private Projectile[] actorList;
	private int activeSlot;
	private Label actorCursor;
	private static int menuLeftX;
	private static int frameCounter;
	private static int menuRightX;
	private static int animFrame3;
	public static ItemDef[] spriteDefs;
	private static AnimeData[] animes;
	private int exitIndex;
	private int countType1;
	private LevelRenderer collider;
	private boolean spritesVisible = true;
	private static boolean cameraFollow = true;
	private boolean menuActive = false;
	private int animFrame4;
	private Camera camera;
	private boolean resetPending;
	private byte browseMode;
	private int routeStep;
	private boolean introPlaying;
	private boolean menuLocked = false;
	private boolean dialogOpen;
	private int craftMode;
	private short costBase;
	private short[] dialogCoords;
	private boolean busy;
	public static int lastSelection;
	private int mapTimer;

	/**
	 * Main loop: each iteration latches input, runs one tick of the phase in phase2, repaints
	 * synchronously and then sleeps out the frame. It stops once active is false; while active2 is
	 * false it only sleeps.
	 */
	public final void run() {
		long lastTime = 0;
		long prevTime = 0;
		while (active) {
			long currentTimeMillis = System.currentTimeMillis();
			if (active2) {
				// On firstFrame the counters are snapshotted and two of them zeroed, and the
				// held-key flags become the enabled flags. Otherwise keys and pointer are cleared
				// before the phase runs.
				if (firstFrame) {
					battleStep2 = frameCounterB;
					lastFrameC = score;
					battleCount = frameCounterA;
					frameCounterB = 0;
					score = 0;
					Game game = this;
					areaEnabled = game.keyDownHeld;
					game.buttonOneEnabled = game.keyLeftHeld;
					game.buttonTwoEnabled = game.keyRightHeld;
					game.clearPointer();
				} else {
					clearKeys();
					clearPointer();
				}
				// While needsRedraw is set, play waits for any key or touch. Music then resumes by
				// phase: track 0 for 3, 4 and 6, track 1 for 8 and 10, none otherwise.
				if (needsRedraw) {
					Game game = this;
					if (isFired(-1) || game.isScreenTouched()) {
						game.needsRedraw = false;
						game.active2 = true;
						if (phase2 == 3 || phase2 == 4 || phase2 == 6) {
							game.playTrack((byte) 0);
						} else if (phase2 == 8 || phase2 == 10) {
							game.playTrack((byte) 1);
						}
					}
				} else if (!paused) {
					Game game = this;
					switch (phase2) {
						// Splash sequence: mode moves 0, 1, 2 and then on to phase 1, each step
						// after 50 frames (about 3 s at 60 ms) or any key or touch. mode starts at
						// 1, so only modes 1 and 2 show unless it is set to 0 first.
						case 0: {
							Game self = game;
							game.menuIndex2++;
							switch (mode) {
								case 0:
									if (isFired(-1) || self.menuIndex2 >= 50 || self.isScreenTouched()) {
										self.menuIndex2 = 0;
										mode = 1;
									}
									break;
								case 1:
									if (isFired(-1) || self.menuIndex2 >= 50 || self.isScreenTouched()) {
										self.menuIndex2 = 0;
										mode = 2;
									}
									break;
								case 2:
									if (isFired(-1) || self.menuIndex2 >= 50 || self.isScreenTouched()) {
										self.menuIndex2 = 0;
										phase2 = 1;
									}
									break;
							}
							break;
						}
						case 1: {
							Game self = game;
							// If both soft keys fire in one frame, enterMenu is called twice and
							// mapPhase ends as 1.
							if (isFired(65536) || self.isSoftLeftPressed() || self.isSoftLeftPressed()) {
								mapPhase = 0;
								self.enterMenu((byte) 2, (byte) 100);
							}
							if (isFired(131072) || self.isSoftRightPressed() || self.isSoftRightPressed()) {
								mapPhase = 1;
								self.enterMenu((byte) 2, (byte) 100);
							}
							break;
						}
						case 2: {
							Game self = game;
							// Loading is spread over frames, one step per frame with a repaint in
							// between. Only the listed steps do work, so the gaps are idle frames.
							// Step 25 ends the phase, so loadStep must start below 1.
							game.loadStep++;
							switch (self.loadStep) {
								case 1:
									self.stopAllMusic();
									GameStorage.loadDataNum();
									self.releaseLogoImages();
									self.releaseHudImages();
									self.releaseTitleImage();
									releaseHudImages2();
									self.releaseLevel();
									self.releaseWorld();
									break;
								case 2:
									self.startScene();
									break;
								case 3:
									self.loadSpirits();
									break;
								case 8:
									self.loadTitleImage();
									break;
								case 10:
									self.initMenuLayout();
									break;
								case 18: {
									Game self2 = self;
									// direction 1 makes phase 3 skip the cursor animation and wait
									// for input at once. For y, a screenHeight of 320 gives 40 * 7
									// = 280, seven eighths down.
									self.animTick = 0;
									self2.direction = 1;
									self2.actorCursor.setPosition(centerX, (screenHeight >> 3) * 7);
									self2.actorCursor.setFrame(0);
									break;
								}
								case 20:
									self.loadMenuImages();
									break;
								case 22:
									self.setMenuItems(comboLevels, false);
									break;
								case 25:
									self.playTrack((byte) 0);
									phase2 = 3;
									break;
							}
							break;
						}
						case 3: {
							Game self = game;
							game.animTick++;
							switch (self.direction) {
								case 0: {
									Label actor;
									// Direction 0 plays the cursor animation. The frame is checked
									// before advance, so advance still runs on the frame that
									// switches to direction 1.
									if (((Actor2) (actor = self.actorCursor)).frame == self.actorCursor.getFrameCount() - 1) {
										self.direction = 1;
									}
									self.actorCursor.advance();
									break;
								}
								case 1:
									if (isFired(-1) || self.isScreenTouched()) {
										phase2 = 4;
									}
									break;
							}
							break;
						}
						case 4:
							game.updateFrame();
							break;
						case 5: {
							Game self = game;
							game.loadStep++;
							switch (self.loadStep) {
								case 1:
									self.stopAllMusic();
									self.releaseLogoImages();
									self.releaseHudImages();
									self.releaseTitleImage();
									releaseHudImages2();
									self.releaseLevel();
									self.releaseWorld();
									self.releaseImages();
									break;
								case 2:
									self.startScene();
									break;
								case 3:
									self.loadSpirits();
									break;
								case 10:
									self.loadMenuImages();
									self.initMenuLayout();
									break;
								case 15:
									self.loadCartoon(0);
									self.loadCartoon(1);
									self.loadCartoon(2);
									self.loadCartoonImages();
									break;
								case 18: {
									Game self2 = self;
									self.animIndex = 0;
									self2.cutscenePhase = 0;
									// The shift binds looser than the division, so this is
									// (screenHeight / 5) << 1; 320 gives 128, two fifths down.
									self2.actorCursor.setPosition(centerX, screenHeight / 5 << 1);
									self2.actorCursor.setFrame(9);
									break;
								}
								case 25:
									self.playTrack((byte) 0);
									phase2 = 6;
									break;
							}
							break;
						}
						case 6: {
							Game self = game;
							game.animIndex++;
							// Cutscene steps go up by 10. Each shows one storyTexts entry and
							// moves on when the fade ends or any key or touch arrives.
							switch (self.cutscenePhase) {
								case 0: {
									self.actorCursor.advance();
									Label actor;
									if (((Actor2) (actor = self.actorCursor)).frame == self.actorCursor.getFrameCount() - 1) {
										self.actors[0].setPosition(centerX, screenHeight / 5 << 1);
										self.actors[0].setFrame(0);
										self.actors[0].setFrameCount(0);
										self.startFade(StringTables.storyTexts[0], self.bannerColors[0],
												self.bannerColors[1], 160, 80, 1);
										self.animIndex = 0;
										self.cutscenePhase = 10;
									}
									break;
								}
								case 10:
									// Actor 0 starts animating 10 frames after its text appears.
									if (self.animIndex >= 10) {
										self.actors[0].advance();
										Label label;
										if (((Actor2) (label = self.actors[0])).frame == self.actors[0].getFrameCount() - 1) {
											self.actors[0].setFrameCount(self.actors[0].getFrameCount() - 2);
										}
									}
									if (self.advanceFade() || isFired(-1) || self.isScreenTouched()) {
										self.startFade(StringTables.storyTexts[1], self.bannerColors[0],
												self.bannerColors[1], 160, 80, 1);
										self.animIndex = 0;
										self.cutscenePhase = 15;
									}
									break;
								case 15:
									if (self.advanceFade() || isFired(-1) || self.isScreenTouched()) {
										self.actors[1].setPosition(centerX, screenHeight / 5 << 1);
										self.actors[1].setFrame(0);
										self.actors[1].setFrameCount(0);
										self.startFade(StringTables.storyTexts[2], self.bannerColors[0],
												self.bannerColors[1], 160, 80, 1);
										self.animIndex = 0;
										self.cutscenePhase = 20;
									}
									break;
								case 20:
									self.actors[1].advance();
									if (self.animIndex == 10) {
										self.actors[2].setPosition(centerX, screenHeight / 5 << 1);
										self.actors[2].setFrame(0);
										self.actors[2].setFrameCount(0);
									}
									if (self.animIndex > 10) {
										self.actors[2].advance();
										Label label;
										if (((Actor2) (label = self.actors[2])).frame == self.actors[2].getFrameCount() - 1) {
											self.actors[2].setFrameCount(self.actors[2].getFrameCount() - 2);
										}
									}
									if (self.advanceFade() || isFired(-1) || self.isScreenTouched()) {
										self.startFade(StringTables.storyTexts[3], self.bannerColors[0],
												self.bannerColors[1], 160, 80, 1);
										self.animIndex = 0;
										self.cutscenePhase = 30;
									}
									break;
								case 30:
									if (self.advanceFade() || isFired(-1) || self.isScreenTouched()) {
										self.startFade(StringTables.storyTexts[4], self.bannerColors[0],
												self.bannerColors[1], 160, 80, 1);
										self.animIndex = 0;
										self.cutscenePhase = 40;
									}
									break;
								case 40:
									if (self.advanceFade() || isFired(-1) || self.isScreenTouched()) {
										self.startFade(StringTables.storyTexts[5], self.bannerColors[0],
												self.bannerColors[1], 160, 80, 1);
										self.animIndex = 0;
										self.cutscenePhase = 50;
									}
									break;
								case 50:
									if (self.advanceFade() || isFired(-1) || self.isScreenTouched()) {
										self.animIndex = 0;
										self.cutscenePhase = 60;
									}
									break;
								case 60:
									// This step ignores input and waits 40 frames (about 2.4 s)
									// before the last text, which uses 0 and 16777215 instead of
									// bannerColors.
									if (self.animIndex >= 40) {
										self.startFade(StringTables.storyTexts[6], 0, 16777215, 160, 80, 1);
										self.animIndex = 0;
										self.cutscenePhase = 70;
									}
									break;
								case 70:
									if (self.advanceFade() || isFired(-1) || self.isScreenTouched()) {
										self.animIndex = 0;
										self.cutscenePhase = 80;
									}
									break;
								case 80:
									// Phase 7 reads exitIndex as the animes index when bonusChance
									// is 2.
									self.exitIndex = 0;
									self.enterMenu((byte) 7, (byte) 2);
									break;
							}
							break;
						}
						case 7: {
							Game self = game;
							game.loadStep++;
							switch (self.loadStep) {
								case 1:
									self.stopAllMusic();
									self.releaseTitleImage();
									self.releaseHudImages();
									releaseHudImages2();
									self.releaseImages();
									self.releaseBattle();
									break;
								case 2:
									self.startScene();
									break;
								case 3: {
									Game self2 = self;
									self.resetPending = false;
									self2.menuActive = false;
									self2.routeDone = false;
									self2.busy = false;
									self2.dialogOpen = false;
									self2.dialogOpen2 = false;
									self2.introPlaying = false;
									self2.menuLocked = false;
									cameraFollow = true;
									self.loadSpirits();
									break;
								}
								case 4: {
									Game self2 = self;
									// The player is created only when none exists; later loads
									// keep it, and only the branches below adjust it.
									if (player == null) {
										(player = new PlayerUnit()).copyFrom(self2.bossSprite);
										player.setElement((byte) 0);
										player.clearStatus((short) 0);
										Actor2 base = player;
										boolean flag1 = false;
										PlayerUnit unit = (PlayerUnit) base;
										base.visible = flag1;
										ItemDef item;
										player.setMagic((int) (item = spriteDefs[0]).duration);
										player.setCooldown((short) 2, 10);
										Actor2 base1 = player;
										boolean flag2 = true;
										PlayerUnit unit1 = (PlayerUnit) base1;
										base1.enabled = flag2;
										player.setPosition(90, 140);
										player.resetForNewGame();
										byte[] bytes = { 3, 2, 7, 3, 4 };
										byte[][] tiles = { { 2, 3, 12, 4, 5 }, { 6, 7, 13, 8, 5 }, { 9, 10, 14, 11, 5 },
												{ 9, 10, 14, 11, 5 } };
										player.setData(bytes);
										player.setTiles(tiles);
									}
									// bonusChance picks how the level starts. 3 and 4 place the
									// player at bronzeCount, frameCount as set on the value pages
									// of phase 100. 1 restores save slot mapSelection. 2 uses the
									// animes entry at exitIndex.
									if (self2.bonusChance == 4) {
										player.setPosition(bronzeCount, frameCount);
									}
									if (self2.bonusChance == 1) {
										byte selection;
										GameStorage.loadSlot(selection = self2.mapSelection);
										player.setLevel(player.getLevel());
										player.recalcStats();
									}
									if (self2.bonusChance == 3) {
										player.setPosition(bronzeCount, frameCount);
										player.setCooldown(bonusB, (int) bonusA);
									}
									if (self2.bonusChance == 2) {
										AnimeData anim;
										// currentLevel comes from the animes entry. exitIndex 2
										// also needs cartoons 3 and 4, 3 rebuilds the player for a
										// hard game with four items and fixed counts, and 4 resets
										// it for a new game.
										currentLevel = (anim = animes[self2.exitIndex]).levelId;
										System.out
												.println(new StringBuffer().append("动画剧情地图").append(currentLevel).toString());
										self2.loadAnimeActors(self2.exitIndex);
										self2.loadAnimeScript(self2.exitIndex);
										if (self2.exitIndex == 2) {
											self2.loadCartoon(3);
											self2.loadCartoon(4);
										}
										if (self2.exitIndex == 3) {
											player.resetForHardGame();
											player.addToInventory((short) 22, (short) 1, (short) -1);
											player.addToInventory((short) 44, (short) 1, (short) -1);
											player.addToInventory((short) 67, (short) 1, (short) -1);
											player.addToInventory((short) 90, (short) 1, (short) -1);
											short[] stats = { 0, 0, 5, 0, 0, 5, 0, 0, 0, 5, 5, 0, 0, 0 };
											player.setCounts(stats);
											player.recalcStats();
										}
										if (self2.exitIndex == 4) {
											player.resetForNewGame();
										}
									}
									// Whichever branch ran, the element is reset to 0 before the
									// level loads.
									player.setElement((byte) 0);
									break;
								}
								case 5:
									self.loadLevel(true, currentLevel);
									self.prepareLevel();
									break;
								case 8:
									self.updateBattle();
									break;
								case 10:
									self.tick();
									self.initUnits();
									break;
								case 12:
									// When bonusChance is 2, objects are loaded instead of
									// sprites, and step 16 skips refreshHud.
									if (self.bonusChance == 2) {
										self.loadObjects();
										break;
									}
									self.loadSprites();
									break;
								case 14:
									self.resetStage();
									break;
								case 16:
									self.updateStatus();
									self.resetEffects();
									self.resetActors();
									lastSelection = -1;
									if (self.bonusChance != 2) {
										self.refreshHud();
									}
									break;
								case 20: {
									self.loadMenuImages();
									self.loadHudImages();
									self.loadMenu();
									Game self2 = self;
									// The camera and its entry tables are built only once; later
									// passes through this step only call loadMap.
									if (self.camera == null) {
										self2.camera = new Camera(menuLeftX, frameCounter, menuRightX, animFrame3);
										self2.camera.reset();
										Camera camera = self2.camera;
										int layer = 1;
										Camera cam = camera;
										int pass = 1;
										Camera cam1 = camera;
										int count = 0;
										// count the occupied cells of the grid
										switch (pass) {
											case 1:
												for (int row = 0; row < cam1.grid.length; row++) {
													for (int col = 0; col < cam1.grid[0].length; col++) {
														if (cam1.grid[row][col] > 0) {
															count++;
														}
													}
												}
												break;
										}
										int size = count;
										cam.ids = new int[size];
										cam.xs = new int[size];
										cam.ys = new int[size];
										cam.widths = new int[size];
										cam.types = new int[size];
										cam.kinds = new int[size];
										cam.labelNames = new String[size];
										cam.nameList = new String[size];
										int pass2 = 1;
										Camera cam2 = cam;
										int index = 0;
										// classify each occupied cell by its tile value
										switch (pass2) {
											case 1:
												for (int row2 = 0; row2 < cam2.grid.length; row2++) {
													for (int col2 = 0; col2 < cam2.grid[0].length; col2++) {
														if (cam2.grid[row2][col2] == 4 || cam2.grid[row2][col2] == 10) {
															cam2.kinds[index] = 0;
															cam2.types[index] = cam2.grid[row2][col2];
															cam2.labelNames[index] = cam2.labels[row2][col2];
															cam2.nameList[index] = cam2.names[row2][col2];
															index++;
														} else if (cam2.grid[row2][col2] == 16 || cam2.grid[row2][col2] == 17
																|| cam2.grid[row2][col2] == 25 || cam2.grid[row2][col2] == 35
																|| cam2.grid[row2][col2] == 36 || cam2.grid[row2][col2] == 66
																|| cam2.grid[row2][col2] == 51) {
															cam2.kinds[index] = 1;
															cam2.types[index] = cam2.grid[row2][col2];
															cam2.labelNames[index] = cam2.labels[row2][col2];
															cam2.nameList[index] = cam2.names[row2][col2];
															index++;
														} else if (cam2.grid[row2][col2] >= 12 && cam2.grid[row2][col2] <= 15
																|| cam2.grid[row2][col2] >= 29 && cam2.grid[row2][col2] <= 34) {
															cam2.kinds[index] = 3;
															cam2.types[index] = cam2.grid[row2][col2];
															cam2.labelNames[index] = cam2.labels[row2][col2];
															cam2.nameList[index] = cam2.names[row2][col2];
															index++;
														} else if (cam2.grid[row2][col2] >= 41 && cam2.grid[row2][col2] <= 45) {
															cam2.kinds[index] = 4;
															cam2.types[index] = cam2.grid[row2][col2];
															cam2.labelNames[index] = cam2.labels[row2][col2];
															cam2.nameList[index] = cam2.names[row2][col2];
															index++;
														} else if (cam2.grid[row2][col2] >= 5 && cam2.grid[row2][col2] <= 7) {
															cam2.kinds[index] = 5;
															cam2.types[index] = cam2.grid[row2][col2];
															cam2.labelNames[index] = cam2.labels[row2][col2];
															cam2.nameList[index] = cam2.names[row2][col2];
															index++;
														} else if (cam2.grid[row2][col2] >= 18 && cam2.grid[row2][col2] <= 21
																|| cam2.grid[row2][col2] >= 52 && cam2.grid[row2][col2] <= 57) {
															cam2.kinds[index] = 6;
															cam2.types[index] = cam2.grid[row2][col2];
															cam2.labelNames[index] = cam2.labels[row2][col2];
															cam2.nameList[index] = cam2.names[row2][col2];
															index++;
														} else if (cam2.grid[row2][col2] >= 58 && cam2.grid[row2][col2] <= 60
																|| cam2.grid[row2][col2] >= 62 && cam2.grid[row2][col2] <= 64
																|| cam2.grid[row2][col2] == 67) {
															cam2.kinds[index] = 7;
															cam2.types[index] = cam2.grid[row2][col2];
															cam2.labelNames[index] = cam2.labels[row2][col2];
															cam2.nameList[index] = cam2.names[row2][col2];
															index++;
														} else if (cam2.grid[row2][col2] == 100) {
															cam2.kinds[index] = 8;
															cam2.types[index] = cam2.grid[row2][col2];
															cam2.labelNames[index] = cam2.labels[row2][col2];
															cam2.nameList[index] = cam2.names[row2][col2];
															index++;
														} else if (cam2.grid[row2][col2] == 101) {
															cam2.kinds[index] = 9;
															cam2.types[index] = cam2.grid[row2][col2];
															cam2.labelNames[index] = cam2.labels[row2][col2];
															cam2.nameList[index] = cam2.names[row2][col2];
															index++;
														} else if (cam2.grid[row2][col2] == 102) {
															cam2.kinds[index] = 10;
															cam2.types[index] = cam2.grid[row2][col2];
															cam2.labelNames[index] = cam2.labels[row2][col2];
															cam2.nameList[index] = cam2.names[row2][col2];
															index++;
														} else if (cam2.grid[row2][col2] == 103) {
															cam2.kinds[index] = 11;
															cam2.types[index] = cam2.grid[row2][col2];
															cam2.labelNames[index] = cam2.labels[row2][col2];
															cam2.nameList[index] = cam2.names[row2][col2];
															index++;
														} else if (cam2.grid[row2][col2] != 0) {
															cam2.kinds[index] = 2;
															cam2.types[index] = cam2.grid[row2][col2];
															cam2.labelNames[index] = cam2.labels[row2][col2];
															cam2.nameList[index] = cam2.names[row2][col2];
															index++;
														}
													}
												}
												break;
										}
										cam.indices = new int[4];
										int pass3 = 1;
										Camera cam3 = cam;
										// find the first occupied cell on each edge: top, bottom, left, right
										switch (pass3) {
											case 1: {
												int idx8 = 0;
												while (idx8 < cam3.grid[0].length) {
													if (cam3.grid[0][idx8] <= 0) {
														idx8++;
														continue;
													}
													for (int idx9 = 0; idx9 < cam3.types.length; idx9++) {
														if (cam3.types[idx9] == cam3.grid[0][idx8]) {
															cam3.indices[0] = idx9;
														}
													}
													break;
												}
												int idx9 = 0;
												while (idx9 < cam3.grid[0].length) {
													if (cam3.grid[cam3.grid.length - 1][idx9] <= 0) {
														idx9++;
														continue;
													}
													for (int idx10 = 0; idx10 < cam3.types.length; idx10++) {
														if (cam3.types[idx10] == cam3.grid[cam3.grid.length - 1][idx9]) {
															cam3.indices[1] = idx10;
														}
													}
													break;
												}
												int idx10 = 0;
												while (idx10 < cam3.grid.length) {
													if (cam3.grid[idx10][0] <= 0) {
														idx10++;
														continue;
													}
													for (int idx11 = 0; idx11 < cam3.types.length; idx11++) {
														if (cam3.types[idx11] == cam3.grid[idx10][0]) {
															cam3.indices[2] = idx11;
														}
													}
													break;
												}
												int idx11 = 0;
												while (idx11 < cam3.grid.length) {
													if (cam3.grid[idx11][cam3.grid[0].length - 1] <= 0) {
														idx11++;
														continue;
													}
													for (int idx12 = 0; idx12 < cam3.types.length; idx12++) {
														if (cam3.types[idx12] == cam3.grid[idx11][cam3.grid[0].length - 1]) {
															cam3.indices[3] = idx12;
														}
													}
													break;
												}
												break;
											}
										}
										System.out.println(new StringBuffer().append(" ").append(cam.indices[0]).append(" ")
												.append(cam.indices[1]).append(" ").append(cam.indices[2]).append(" ")
												.append(cam.indices[3]).toString());
									}
									self.camera.loadMap(1, currentLevel);
									break;
								}
								case 22:
									self.initCursor();
									if (self.bonusChance == 2) {
										AnimeData anim;
										// A looping animes entry centres the camera on the player;
										// otherwise it centres on the entry's startX, startY.
										if ((anim = animes[self.exitIndex]).looping) {
											self.collider.centerCameraOnPlayer((byte) 0);
											break;
										}
										AnimeData anim1;
										AnimeData anim2;
										self.collider.centerCameraOn((anim1 = animes[self.exitIndex]).startX,
												(anim2 = animes[self.exitIndex]).startY);
										break;
									}
									self.collider.centerCameraOnPlayer((byte) 0);
									break;
								case 25:
									// The trigger fields are cleared before play starts; phase 9
									// reads triggerId and triggerType.
									self.collider.triggered = false;
									self.collider.triggerId = -1;
									self.collider.triggerType = -1;
									if (self.bonusChance == 2) {
										self.touchIndex = 0;
										phase2 = 10;
									} else {
										player.setElement((byte) 0);
										ItemDef item;
										player.setMagic((int) (item = spriteDefs[0]).duration);
										player.setCooldown((short) 8, 0);
										self.animFrame4 = 0;
										phase2 = 8;
									}
									self.menuLocked = false;
									// Keys pressed during loading are dropped so they do not act
									// on the first play frame.
									clearKeys();
									self.playTrack((byte) 1);
									break;
							}
							break;
						}
						case 8: {
							Game self = game;
							game.animFrame4++;
							// While cameraFollow is set, the world updates in this order each
							// frame; once it is cleared, none of these run and input goes to the
							// overlays instead.
							if (cameraFollow) {
								self.scrollBoxTick();
								if (self.spritesVisible) {
									self.updateSprites2();
									self.updateSprites();
								}
								self.checkUnitSelection();
								self.updateUnits();
								self.updateMonsters();
								self.updateSprites3();
								self.updatePickups();
							} else {
								self.checkTouchButtons();
								// Overlays are exclusive and checked in this priority: menuActive,
								// routeDone, busy, dialogOpen, resetPending. None runs while
								// menuLocked is set, which leaves input to the pause menu below.
								if (self.menuActive && !self.menuLocked) {
									self.update();
								} else if (self.routeDone && !self.menuLocked) {
									self.updateFrame();
								} else if (self.busy && !self.menuLocked) {
									self.updateState();
								} else if (self.dialogOpen && !self.menuLocked) {
									Game self2 = self;
									// craftMode 1 and 2 wait on updateDialog. Mode 1 then falls
									// back to 0, which closes the dialog and starts the path
									// preview. Mode 2 resets the action state and moves to 3,
									// where applyReward runs every frame while craftMode stays 3.
									switch (self.craftMode) {
										case 0:
											self2.dialogOpen = false;
											self2.startPathPreview(self2.costBase);
											break;
										case 1:
											if (self2.updateDialog()) {
												self2.craftMode = 0;
											}
											break;
										case 2:
											if (self2.updateDialog()) {
												self2.resetActionState();
												self2.craftMode = 3;
											}
											break;
										case 3:
											self2.applyReward(true, self2.dialogCoords[1], self2.dialogCoords[2]);
											break;
									}
								} else if (self.resetPending && !self.menuLocked) {
									Game self2 = self;
									self.routeStep++;
									switch (self2.browseMode) {
										// Free camera: each direction has two key codes and pans 5
										// units per held frame, about 83 per second at the default
										// 60 ms frame. The fire key or the right soft key returns
										// to follow mode.
										case 1:
											if (isHeld(4096) || isHeld(4)) {
												self2.camera.panUp(5);
											}
											if (isHeld(8192) || isHeld(256)) {
												self2.camera.panRight(5);
											}
											if (isHeld(16384) || isHeld(16)) {
												self2.camera.panDown(5);
											}
											if (isHeld(32768) || isHeld(64)) {
												self2.camera.panLeft(5);
											}
											if (isFired(131072) || isFired(1) || self2.isSoftRightPressed()) {
												self2.resetPending = false;
												cameraFollow = true;
											}
											break;
									}
								}
							}
							if (self.menuLocked) {
								self.updatePauseMenu();
							}
							break;
						}
						case 9: {
							Game self = game;
							game.loadStep++;
							switch (self.loadStep) {
								case 1: {
									self.stopAllMusic();
									// currentLevel is taken from the trigger before releaseBattle
									// runs, and the trigger fields stay set until step 25 needs
									// triggerType.
									currentLevel = self.collider.triggerId;
									new StringBuffer().append("切换地图编号：").append(currentLevel).toString();
									self.releaseBattle();
									break;
								}
								case 3:
									self.loadSpirits();
									break;
								case 5:
									self.loadLevel(true, currentLevel);
									break;
								case 8:
									self.updateBattle();
									break;
								case 10: {
									// The player's cursor is reset to 0 on each map switch.
									Actor2 base = player;
									int value = 0;
									PlayerUnit unit = (PlayerUnit) base;
									base.cursor = value;
									break;
								}
								case 15:
									self.loadSprites();
									self.resetStage();
									break;
								case 18:
									self.updateStatus();
									self.resetEffects();
									self.resetActors();
									self.prepareLevel();
									lastSelection = -1;
									self.refreshHud();
									break;
								case 20:
									self.initCursor();
									self.loadHudImages();
									self.loadMenu();
									self.camera.loadMap(1, currentLevel);
									break;
								case 25:
									// spawnAt reads triggerType, so the trigger fields may only be
									// cleared after it; clearing them first would pass -1.
									self.collider.spawnAt(self.collider.triggerType);
									self.collider.centerCameraOnPlayer((byte) 0);
									sendWorldEvent((byte) 0, (byte) 10, (byte) 20);
									self.collider.triggered = false;
									self.collider.triggerId = -1;
									self.collider.triggerType = -1;
									self.loaded = true;
									// With paused set, later iterations skip the phase dispatch
									// until it is cleared; repaint still runs.
									self.paused = true;
									soundOn = true;
									self.facing++;
									self.state = 1;
									self.mapTimer = 0;
									self.setState(1);
									self.animFrame4 = 0;
									phase2 = 8;
									self.playTrack((byte) 1);
									break;
							}
							break;
						}
						case 10:
							game.updateCutscene();
							break;
						case 11: {
							Game self = game;
							game.idleTicks++;
							// Waits for the fade to finish, then returns through enterMenu(2,
							// 100).
							if (self.advanceFade()) {
								self.enterMenu((byte) 2, (byte) 100);
							}
							break;
						}
						case 100: {
							Game self = game;
							switch (game.pageIndex2) {
								case 0:
									GameStorage.openStore((byte) 0);
									self.pageIndex2 = 1;
									break;
								case 1:
									// Pages 1 to 4 edit goldCount, playTime, bronzeCount and
									// frameCount. One key code repeats every frame while held, the
									// other steps once per press, and decrements stop at 0.
									if ((isHeld(16384) || isFired(16)) && goldCount > 0) {
										goldCount--;
									}
									if ((isHeld(32768) || isFired(64)) && goldCount >= 0) {
										goldCount++;
									}
									if (isFired(65536) || isFired(262144) || isFired(32) || self.isSoftLeftPressed()) {
										self.pageIndex2 = 5;
									}
									if (isFired(8192) || isFired(256)) {
										self.pageIndex2 = 2;
									}
									break;
								case 2:
									if ((isHeld(16384) || isFired(16)) && playTime > 0) {
										playTime--;
									}
									if ((isHeld(32768) || isFired(64)) && playTime >= 0) {
										playTime++;
									}
									if (isFired(65536) || isFired(262144) || isFired(32) || self.isSoftLeftPressed()) {
										self.pageIndex2 = 5;
									}
									if (isFired(8192) || isFired(256)) {
										self.pageIndex2 = 3;
									}
									if (isFired(4096) || isFired(4) || isFired(131072) || self.isSoftRightPressed()) {
										self.pageIndex2 = 1;
									}
									break;
								case 3:
									if ((isHeld(16384) || isFired(16)) && bronzeCount > 0) {
										bronzeCount--;
									}
									if ((isHeld(32768) || isFired(64)) && bronzeCount >= 0) {
										bronzeCount++;
									}
									if (isFired(65536) || isFired(262144) || isFired(32) || self.isSoftLeftPressed()) {
										self.pageIndex2 = 5;
									}
									if (isFired(8192) || isFired(256)) {
										self.pageIndex2 = 4;
									}
									if (isFired(4096) || isFired(4) || isFired(131072) || self.isSoftRightPressed()) {
										self.pageIndex2 = 2;
									}
									break;
								case 4:
									if ((isHeld(16384) || isFired(16)) && frameCount > 0) {
										frameCount--;
									}
									if ((isHeld(32768) || isFired(64)) && frameCount >= 0) {
										frameCount++;
									}
									if (isFired(65536) || isFired(262144) || isFired(32) || self.isSoftLeftPressed()) {
										self.pageIndex2 = 5;
									}
									if (isFired(4096) || isFired(4) || isFired(131072) || self.isSoftRightPressed()) {
										self.pageIndex2 = 3;
									}
									break;
								case 5:
									GameStorage.closeStore((byte) 0);
									// goldCount becomes the level and playTime the bonus value.
									// With all four values at 0, the other enterMenu call is
									// taken.
									currentLevel = goldCount;
									bonusValue = playTime;
									if (goldCount == 0 && playTime == 0 && bronzeCount == 0 && frameCount == 0) {
										self.enterMenu((byte) 5, (byte) 100);
									} else {
										self.enterMenu((byte) 7, (byte) 4);
									}
									break;
							}
							break;
						}
					}
				}
				((Canvas) this).repaint();
				((Canvas) this).serviceRepaints();
			}
			// keep a steady frame rate
			long currentTimeMillis1 = System.currentTimeMillis();
			try {
				// Pads each frame to frameDelayMs, measured from the top of the iteration. With 60
				// ms and 25 ms of work it sleeps 35 ms. A frame that overran still sleeps 10 ms so
				// other threads get to run.
				if (currentTimeMillis1 - currentTimeMillis < frameDelayMs) {
					Thread.sleep(frameDelayMs - (currentTimeMillis1 - currentTimeMillis));
				} else {
					Thread.sleep(10L);
				}
			} catch (InterruptedException ex) {
				// An interrupt is only logged; the loop keeps running until active is false.
				InterruptedException interrupted = ex;
				ex.printStackTrace();
			}
		}
	}

}
