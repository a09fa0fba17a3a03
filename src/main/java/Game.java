import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import java.util.Calendar;
import java.util.TimeZone;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Full-screen game canvas that drives itself: the constructor starts a thread with this object as
 * its Runnable. Many fields are static, so their values are shared by every instance and outlive
 * any single one.
 */
public final class Game
extends Canvas
implements Runnable {
    /**
     * Set on every construction, so it always refers to the MIDlet passed to the most recently
     * built Game.
     */
    private static GameMIDlet midlet;
    private static boolean active;
    private boolean canvasShown;
    private static boolean renderEnabled;
    private boolean awaitingResume;
    private boolean paused;
    private static int screenOriginX;
    private static int screenOriginY;
    public static int screenWidth;
    public static int screenHeight;
    private static int centerX;
    private static int centerY;
    private Image backBuffer;
    private Graphics bufferGraphics;
    private static long frameDelayMs;
    private boolean transitionActive;
    private byte state;
    private byte facing;
    private int cursorPos;
    private static int keysDown;
    private static int pendingPressedKeys;
    private static int pendingReleasedKeys;
    private static int heldKeys;
    private static int pressedKeys;
    private static int releasedKeys;
    private static boolean inputEnabled;
    private int touchX;
    private int touchY;
    private boolean touchDragged;
    private boolean pendingTouchPress;
    private boolean pendingTouchRelease;
    private boolean touchDown;
    private boolean touchPressed;
    private boolean touchReleased;
    private boolean touchHeld;
    private static final int[] upButtonPos;
    private static final int[] downButtonPos;
    private static final int[] leftButtonPos;
    private static final int[] rightButtonPos;
    private static final int[] menuButtonPos;
    private static byte phase2;
    private byte bonusChance;
    private byte debugPage;
    public static int debugLevel;
    public static int debugStoryProgress;
    public static int startX;
    public static int startY;
    private static short startAction;
    private static short startDirection;
    private static byte mode;
    private byte splashTimer;
    private Image[] logoImages;
    private static byte musicSetting;
    private int[] confirmBox;
    private int boxCellSize;
    private Image[] confirmBoxImages;
    private byte loadingStep;
    private Image[] loadingBarImages;
    private String[] tipLines;
    private Image[] backgroundImages;
    private byte promptState;
    private int blinkTimer;
    private int animTick;
    private short menuAction;
    private short cursorRow;
    private boolean gameMenuOpen;
    private short[] menuItems;
    private static final short[] titleMenuItems;
    private static final short[] gameMenuItems;
    private int menuFontY;
    private int menuRowHeight;
    private byte selectedSlot;
    private byte toggleValue;
    private int helpPage;
    private int helpTextScroll;
    private boolean scrollReverse;
    private String[] creditLines;
    private int creditsTopLine;
    private int endLine;
    private int creditsVisibleLines;
    private String exitPrompt;
    private String[] returnPromptLines;
    private Image[] menuImages;
    private static final int[] colors;
    public static int storyProgress;
    private Label[] actors;
    private SpriteSheet[] cartoonImages;
    private byte mode2;
    private int endingTicks;
    private Image[] cartoonFrames;
    private byte cutscenePhase;
    private int[] bannerColors;
    private int cutsceneTimer;
    private String[] textLines;
    private int stepTimer;
    private int fadeSteps;
    private int scrollLength;
    private int scrollSpeed;
    private int[] colorFrom;
    private int[] colorTo;
    private int[] colorStep;
    private int fadeLevel;
    private int messageX;
    private String message;
    private Actor2[] headSprites;
    private SpriteSheet[] headSheets;
    private boolean dialogBoxOpen;
    private byte dialogState;
    private int dialogPage;
    private int dialogMaxPage;
    private short speakerId;
    private short faceSlot;
    private short faceSide;
    private int dialogTop;
    private int dialogHeight;
    private int dialogRows;
    private int dialogCols;
    private int dialogTextWidth;
    private String[] lines;
    private int lineCount;
    private int[] rowBuffer;
    private int barHeight;
    private static final int[] tileCounts;
    private Level level;
    public static int currentLevel;
    private PlayerUnit playerTemplate;
    public static PlayerUnit player;
    private Monster[] monsterTemplates;
    private Monster[] activeEnemies;
    private Projectile[] bossTemplates;
    private Projectile[] bosses;
    private Trap[] npcTemplates;
    private Trap[] npcs;
    private Actor[] placedActorTemplates;
    private Actor[] placedActors;
    private Actor[] bulletTemplates;
    private Actor[] effectSlots;
    private Actor[] effects;
    private Actor[] bullets;
    private int activeSkill;
    private Actor[] skillTemplates;
    private Actor[] activeUnits;
    private Sprite pickupTemplate;
    private Sprite[] pickups;
    private SpriteSheet[] spriteSheets;
    private byte comboStep;
    public static Image[] images;
    private Label actorCursor;
    private Label subMenuCursor;
    private static int menuLeftX;
    private static int menuTop;
    private static int menuWidth;
    private static int menuHeight;
    public static ItemDef[] spriteDefs;
    public static ItemData[] itemDefs;
    public static CardData[] quests;
    public static AnimationData[] animations;
    private static AnimeData[] storyTriggers;
    private int cutsceneIndex;
    private SpawnData[] objects;
    private int playerSpawnCount;
    private int monsterCount;
    private int bossCount;
    private int npcCount;
    private int placedActorCount;
    private EffectFrame[] scenes;
    private int sceneLoadIndex;
    private int phase;
    private boolean letterboxShown;
    private boolean fadeActive;
    public static boolean backgroundHidden;
    private short fadeDirection;
    private boolean hasTarget;
    private Actor2 targetObject;
    private Actor2[] trackedObjects;
    private int[][] trackRanges;
    private boolean scriptDialogOpen;
    private boolean scriptRewardActive;
    private boolean tutorialActive;
    private short tutorialKind;
    private byte tutorialState;
    private boolean showTransition;
    private short eventKind;
    private byte eventPhase;
    private boolean scriptMessageShown;
    private Actor doorSprite;
    private Actor[] doors;
    private Rect cameraRect;
    private LevelRenderer collider;
    private boolean introPlaying;
    private static boolean cameraFollow;
    private boolean menuActive;
    private int playFrame;
    private Camera camera;
    private boolean mapOpen;
    private byte routeStep;
    private int animTimer;
    public static int cursorX;
    public static int cursorY;
    private int menuScreen;
    private byte menuCursor;
    private short[] menuEntries;
    private static final int[] iconXOffsets;
    private int listTop;
    private int rowHeight;
    private short[] mainMenuEntries;
    private short[] equipTutorialEntries;
    private short[] skillTutorialEntries;
    private int blinkTick;
    private byte subState;
    private short statPoints;
    private short[] minLevels;
    private byte selectedStat;
    private byte subMode;
    private byte choice;
    private int savedIndex;
    private byte confirmPos;
    private static final int[][] buttonPos;
    private byte itemScreenState;
    private int detailIndex;
    private byte itemOptionCursor;
    private byte itemSlotChoice;
    private byte skillScreenState;
    private int skillPage;
    private int skillOnPage;
    private int skillOptionCursor;
    private int skillSlotChoice;
    private byte addOnScreenState;
    private int addOnIndex;
    private byte addOnOptionCursor;
    private byte addOnTargetSlot;
    private byte questScreenState;
    private String[] rowTexts;
    private int menuSelect;
    private static final int[][] labelOffsets;
    private String[] slotNames;
    private boolean routeDone;
    private static int hitPower;
    public static boolean hudVisible;
    public static boolean musicEnabled;
    private SlotPool itemList;
    private int cursorIndex;
    private int visibleRows;
    private int columns;
    private int visibleCells;
    private int itemListCount;
    private int firstVisibleRow;
    private int rowCount;
    private String[] hints;
    private int hintScrollOffset;
    private boolean scrollRight;
    private int scrollX;
    private String scrollText;
    private int listFirst;
    private int listEnd;
    private int linesPerView;
    private boolean menuLocked;
    private byte messageKind;
    private byte messageStep;
    private int messageH;
    private int messageW;
    private String[] messageLines;
    private static final int[][] cursorOffsets;
    private int turnNumber;
    private boolean dialogOpen;
    private int npcDialogState;
    private short npcId;
    private short[] questMatch;
    private int rewardState;
    private int rewardStep;
    private boolean busy;
    public static int lastSelection;
    private short[] npcOptions;
    private int npcOptionsTop;
    private int npcScreen;
    private int frame;
    private byte listCursor;
    private byte actionState;
    private int itemSlot;
    private int confirmChoice;
    private short[] npcQuestIds;
    private int npcQuestIndex;
    private byte npcQuestState;
    private static final int[][] childOffsets;
    private int[][] pathSteps;
    private int[][] pathSteps2;
    private int bossTick;
    private int tickCounter;
    private static boolean introDone;
    private byte frameNumber;
    private boolean actionLock;
    private boolean secondHitQueued;
    private boolean thirdHitQueued;
    private int hitCount;
    private int hitCountTimer;
    private boolean hitCountShown;
    private int zoomStep;
    private int frameTick;
    private int zoomState;
    private Image zoomImage;
    private static final int[] healthBarBounds;
    private static final int[] manaBarBounds;
    private static final int[] expBarBounds;
    private static final int[] levelNumberOffset;
    private static final int[] panelOffsets;
    private static final int[] gaugeOffsets;
    private static final int[][] hitOffsets;
    private static final int[] slotIcons;
    private int targetBannerTicks;
    private String targetName;
    private int targetLevel;
    private int targetHp;
    private int targetMaxHp;
    private int[] messageTimers;
    private String[] logLines;
    private static final int[] bannerTextColors;
    private static final int[] logColors;
    public static String[][] archiveEntries;
    public static boolean[] archiveExists;
    private Player bgmPlayer;
    private VolumeControl volumeControl;
    private static byte musicVolume;
    private boolean autoStart;
    private int chainLength;
    private int npcTargetIdx;
    private int rowIndex;
    /**
     * Unlock flags of the paid content: the upward exit of stage 8 (LevelRenderer) and the skills
     * from rank 21 (PlayerUnit.trainSkill). No purchase exists here, so nothing sets them.
     */
    public static boolean exitUnlocked;
    public static boolean extraUnlocked;

    /**
     * The order here matters. Full-screen mode comes first, then the screen size is read, then the
     * layout and back buffer are sized from it, and the thread starts only once everything is
     * assigned.
     */
    public Game(GameMIDlet gameMIDlet) {
        this.canvasShown = true;
        this.awaitingResume = false;
        this.paused = false;
        this.touchDragged = false;
        this.pendingTouchPress = false;
        this.pendingTouchRelease = false;
        this.touchDown = false;
        this.touchPressed = false;
        this.touchReleased = false;
        this.touchHeld = false;
        // The constructor sets this flag to true while most other flags start false.
        this.introPlaying = true;
        this.menuActive = false;
        this.letterboxShown = false;
        this.fadeActive = false;
        this.autoStart = true;
        this.confirmBox = new int[4];
        this.minLevels = new short[4];
        // messageTimers and logLines both have five entries, one timer per line slot. Keep
        // their lengths equal.
        this.messageTimers = new int[5];
        this.logLines = new String[5];
        this.bgmPlayer = null;
        this.bannerColors = new int[]{7538696, 16242324};
        this.cutsceneTimer = 0;
        // mainMenuEntries, equipTutorialEntries and skillTutorialEntries hold the same values but are three separate arrays, so
        // writing to one leaves the others unchanged.
        this.mainMenuEntries = new short[]{1, 2, 3, 4, 5, 6};
        this.equipTutorialEntries = new short[]{1, 2, 3, 4, 5, 6};
        this.skillTutorialEntries = new short[]{1, 2, 3, 4, 5, 6};
        this.slotNames = new String[5];
        this.hintScrollOffset = 0;
        this.menuLocked = false;
        // The rows have different lengths (11, 12, 10 and 13), so iterate each row by its own
        // length.
        this.pathSteps = new int[][]{{1, 2, 3, 4, 5, 4, 3, 2, 3, 4, 5}, {1, 1, 2, 3, 4, 5, 4, 3, 2, 3, 4, 5},
                {2, 3, 2, 3, 4, 5, 2, 3, 4, 5}, {1, 3, 1, 2, 3, 4, 5, 4, 3, 2, 3, 4, 5}};
        // Each row has the same length as the matching row of pathSteps, and both tables have four
        // rows. A row added or lengthened in one must be matched in the other.
        this.pathSteps2 = new int[][]{{1, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3}, {1, 1, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3},
                {2, 3, 2, 3, 2, 3, 2, 3, 2, 3}, {1, 3, 1, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3}};
        this.actionLock = false;
        midlet = gameMIDlet;
        // In MIDP, getWidth and getHeight report the area usable by the canvas, which grows in
        // full-screen mode. The switch must happen before the size is read below, or the layout
        // would be computed for the smaller area.
        this.setFullScreenMode(true);
        screenOriginX = 0;
        screenOriginY = 0;
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        // With both scroll offsets at zero this is just half the screen. For example, a 240x320
        // screen gives a centre of (120, 160).
        centerX = screenOriginX + (screenWidth >> 1);
        centerY = screenOriginY + (screenHeight >> 1);
        this.loadLogoImages();
        this.confirmBoxImages = new Image[1];
        try {
            this.confirmBoxImages[0] = Image.createImage("/uiCorner1.png");
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        // The corner image holds a 3x3 grid of tiles; the screen is split into whole tiles, centred
        this.boxCellSize = this.confirmBoxImages[0].getHeight() / 3;
        // Index 2 holds the number of whole tile rows and index 3 the number of tile columns.
        // Integer division drops any partial tile.
        this.confirmBox[2] = screenHeight / this.boxCellSize;
        this.confirmBox[3] = screenWidth / this.boxCellSize;
        // Shift binds more loosely than subtraction, so the leftover pixels are halved to give
        // equal margins. For example, a 244-pixel width with 8-pixel tiles gives 30 columns, 4
        // leftover pixels and a left margin of 2. Index 1 is the top margin, computed the same
        // way.
        this.confirmBox[0] = screenWidth - this.confirmBox[3] * this.boxCellSize >> 1;
        this.confirmBox[1] = screenHeight - this.confirmBox[2] * this.boxCellSize >> 1;
        this.loadProgressBarImages();
        // The off-screen buffer matches the screen size read above. Drawing goes to
        // bufferGraphics, and the buffer's image is then what gets shown.
        this.backBuffer = Image.createImage(screenWidth, screenHeight);
        this.bufferGraphics = this.backBuffer.getGraphics();
        // Called before the thread starts, so the first pass of run already sees the state this
        // call sets.
        this.enterMenu((byte) 2, (byte) 100);
        // Started last so that run never sees a half-built object. Everything assigned before
        // Thread.start is visible to the new thread.
        new Thread(this).start();
    }

    static {
        // Runs once, when the class is loaded, before any constructor. Static fields not
        // reassigned in the constructor keep their values from an earlier Game instead of being
        // reset here.
        active = true;
        renderEnabled = true;
        // A frame delay in milliseconds. At 60 ms per frame, one second is about 16 frames.
        frameDelayMs = 60L;
        keysDown = 0;
        pendingPressedKeys = 0;
        pendingReleasedKeys = 0;
        heldKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;
        inputEnabled = true;
        upButtonPos = new int[]{40, 160};
        downButtonPos = new int[]{40, 240};
        leftButtonPos = new int[]{0, 200};
        rightButtonPos = new int[]{80, 200};
        menuButtonPos = new int[]{-50, 200};
        phase2 = 2;
        mode = 1;
        musicSetting = 0;
        titleMenuItems = new short[]{1, 2, 3, 4, 5, 10, 6};
        gameMenuItems = new short[]{7, 8, 3, 4, 5, 9};
        colors = new int[]{16242324, 5898240};
        storyProgress = 0;
        tileCounts = new int[]{41, 31, 0, 0, 34, 13, 32, 35, 32, 31, 7};
        currentLevel = 0;
        backgroundHidden = false;
        cameraFollow = true;
        iconXOffsets = new int[]{-55, -57};
        buttonPos = new int[][]{{3, 3}, {3, 26}, {51, 26}, {51, 49}};
        labelOffsets = new int[][]{{-76, -72}, {-76, -12}, {-76, 14}, {-76, 40}, {-76, 66}};
        hitPower = 1;
        hudVisible = true;
        musicEnabled = true;
        cursorOffsets = new int[][]{{-29, -63}, {-29, -39}, {-5, -27}, {-29, -15}, {-29, 9}, {-53, 21}, {-29, 33}};
        lastSelection = -1;
        childOffsets = new int[][]{{-76, -64}, {-76, -38}, {-76, -12}, {-76, 14}, {-76, 40}, {-76, 66}};
        introDone = false;
        // Each of these bar entries has four values, while levelNumberOffset has only two. Code that
        // reads them must not assume a common length.
        healthBarBounds = new int[]{73, 6, 44, 4};
        manaBarBounds = new int[]{73, 21, 44, 4};
        expBarBounds = new int[]{53, 37, 65, 4};
        levelNumberOffset = new int[]{38, 36};
        panelOffsets = new int[]{-75, 26, 52, 4};
        gaugeOffsets = new int[]{-13, 24};
        // Six offsets, stepping 26 pixels to the right each time at the same height. slotIcons
        // also has six entries, one for each offset.
        hitOffsets = new int[][]{{-73, -26}, {-47, -26}, {-21, -26}, {5, -26}, {31, -26}, {57, -26}};
        slotIcons = new int[]{1, 3, 7, 9, 10, 11};
        bannerTextColors = new int[]{0, 15468289};
        logColors = new int[]{0, 16774251};
        // Three rows of five strings. archiveExists has one flag per row, so both must keep the
        // same first dimension.
        archiveEntries = new String[3][5];
        archiveExists = new boolean[3];
        // VolumeControl levels run from 0 to 100, so the starting volume is the maximum.
        musicVolume = 100;
    }

	/**
	 * Main loop: each iteration latches input, runs one tick of the phase in phase2, repaints
	 * synchronously and then sleeps out the frame. It stops once active is false; while canvasShown is
	 * false it only sleeps.
	 */
	public final void run() {
		while (active) {
			long frameStartMs = System.currentTimeMillis();
			if (canvasShown) {
				// On inputEnabled the counters are snapshotted and two of them zeroed, and the
				// held-key flags become the enabled flags. Otherwise keys and pointer are cleared
				// before the phase runs.
				if (inputEnabled) {
					pressedKeys = pendingPressedKeys;
					releasedKeys = pendingReleasedKeys;
					heldKeys = keysDown;
					pendingPressedKeys = 0;
					pendingReleasedKeys = 0;
					Game game = this;
					touchPressed = game.pendingTouchPress;
					game.touchReleased = game.pendingTouchRelease;
					game.touchHeld = game.touchDown;
					game.clearPointer();
				} else {
					clearKeys();
					clearPointer();
				}
				// While awaitingResume is set, play waits for any key or touch. Music then resumes by
				// phase: track 0 for 3, 4 and 6, track 1 for 8 and 10, none otherwise.
				if (awaitingResume) {
					Game game = this;
					if (isFired(-1) || game.isScreenTouched()) {
						game.awaitingResume = false;
						game.canvasShown = true;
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
							game.splashTimer++;
							switch (mode) {
								case 0:
									if (isFired(-1) || game.splashTimer >= 50 || game.isScreenTouched()) {
										game.splashTimer = 0;
										mode = 1;
									}
									break;
								case 1:
									if (isFired(-1) || game.splashTimer >= 50 || game.isScreenTouched()) {
										game.splashTimer = 0;
										mode = 2;
									}
									break;
								case 2:
									if (isFired(-1) || game.splashTimer >= 50 || game.isScreenTouched()) {
										game.splashTimer = 0;
										phase2 = 1;
									}
									break;
							}
							break;
						}
						case 1: {
							// If both soft keys fire in one frame, enterMenu is called twice and
							// musicSetting ends as 1.
							if (isFired(65536) || game.isSoftLeftPressed() || game.isSoftLeftPressed()) {
								musicSetting = 0;
								game.enterMenu((byte) 2, (byte) 100);
							}
							if (isFired(131072) || game.isSoftRightPressed() || game.isSoftRightPressed()) {
								musicSetting = 1;
								game.enterMenu((byte) 2, (byte) 100);
							}
							break;
						}
						case 2: {
							// Loading is spread over frames, one step per frame with a repaint in
							// between. Only the listed steps do work, so the gaps are idle frames.
							// Step 25 ends the phase, so loadStep must start below 1.
							game.loadingStep++;
							switch (game.loadingStep) {
								case 1:
									game.stopAllMusic();
									GameStorage.loadDataNum();
									game.releaseLogoImages();
									game.releaseCornerImages();
									game.releaseTitleImage();
									releaseHudImages2();
									game.releaseLevel();
									game.releaseWorld();
									break;
								case 2:
									game.initSpriteSheets();
									break;
								case 3:
									game.loadDataTables();
									break;
								case 8:
									game.loadTitleImage();
									break;
								case 10:
									game.initMenuLayout();
									break;
								case 18: {
									// direction 1 makes phase 3 skip the cursor animation and wait
									// for input at once. For y, a screenHeight of 320 gives 40 * 7
									// = 280, seven eighths down.
									game.blinkTimer = 0;
									game.promptState = 1;
									game.actorCursor.setPosition(centerX, (screenHeight >> 3) * 7);
									game.actorCursor.setAction(0);
									break;
								}
								case 20:
									game.loadMenuImages();
									break;
								case 22:
									game.setMenuItems(titleMenuItems, false);
									break;
								case 25:
									game.playTrack((byte) 0);
									phase2 = 3;
									break;
							}
							break;
						}
						case 3: {
							game.blinkTimer++;
							switch (game.promptState) {
								case 0: {
									// Direction 0 plays the cursor animation. The frame is checked
									// before advance, so advance still runs on the frame that
									// switches to direction 1.
									if (game.actorCursor.frame == game.actorCursor.getFrameCount() - 1) {
										game.promptState = 1;
									}
									game.actorCursor.animate();
									break;
								}
								case 1:
									if (isFired(-1) || game.isScreenTouched()) {
										phase2 = 4;
									}
									break;
							}
							break;
						}
						case 4:
							game.updateMenu();
							break;
						case 5: {
							game.loadingStep++;
							switch (game.loadingStep) {
								case 1:
									game.stopAllMusic();
									game.releaseLogoImages();
									game.releaseCornerImages();
									game.releaseTitleImage();
									releaseHudImages2();
									game.releaseLevel();
									game.releaseWorld();
									game.releaseCartoon();
									break;
								case 2:
									game.initSpriteSheets();
									break;
								case 3:
									game.loadDataTables();
									break;
								case 10:
									game.loadMenuImages();
									game.initMenuLayout();
									break;
								case 15:
									game.loadCartoon(0);
									game.loadCartoon(1);
									game.loadCartoon(2);
									game.loadCartoonImages();
									break;
								case 18: {
									game.cutsceneTimer = 0;
									game.cutscenePhase = 0;
									// The shift binds looser than the division, so this is
									// (screenHeight / 5) << 1; 320 gives 128, two fifths down.
									game.actorCursor.setPosition(centerX, screenHeight / 5 << 1);
									game.actorCursor.setAction(9);
									break;
								}
								case 25:
									game.playTrack((byte) 0);
									phase2 = 6;
									break;
							}
							break;
						}
						case 6: {
							game.cutsceneTimer++;
							// Cutscene steps go up by 10. Each shows one storyTexts entry and
							// moves on when the fade ends or any key or touch arrives.
							switch (game.cutscenePhase) {
								case 0: {
									game.actorCursor.animate();
									if (game.actorCursor.frame == game.actorCursor.getFrameCount() - 1) {
										game.actors[0].setPosition(centerX, screenHeight / 5 << 1);
										game.actors[0].setAction(0);
										game.actors[0].setFrame(0);
										game.initScrollText(StringTables.storyTexts[0], game.bannerColors[0],
												game.bannerColors[1], 160, 80, 1);
										game.cutsceneTimer = 0;
										game.cutscenePhase = 10;
									}
									break;
								}
								case 10:
									// Actor 0 starts animating 10 frames after its text appears.
									if (game.cutsceneTimer >= 10) {
										game.actors[0].animate();
										if (game.actors[0].frame == game.actors[0].getFrameCount() - 1) {
											game.actors[0].setFrame(game.actors[0].getFrameCount() - 2);
										}
									}
									if (game.advanceScrollText() || isFired(-1) || game.isScreenTouched()) {
										game.initScrollText(StringTables.storyTexts[1], game.bannerColors[0],
												game.bannerColors[1], 160, 80, 1);
										game.cutsceneTimer = 0;
										game.cutscenePhase = 15;
									}
									break;
								case 15:
									if (game.advanceScrollText() || isFired(-1) || game.isScreenTouched()) {
										game.actors[1].setPosition(centerX, screenHeight / 5 << 1);
										game.actors[1].setAction(0);
										game.actors[1].setFrame(0);
										game.initScrollText(StringTables.storyTexts[2], game.bannerColors[0],
												game.bannerColors[1], 160, 80, 1);
										game.cutsceneTimer = 0;
										game.cutscenePhase = 20;
									}
									break;
								case 20:
									game.actors[1].animate();
									if (game.cutsceneTimer == 10) {
										game.actors[2].setPosition(centerX, screenHeight / 5 << 1);
										game.actors[2].setAction(0);
										game.actors[2].setFrame(0);
									}
									if (game.cutsceneTimer > 10) {
										game.actors[2].animate();
										if (game.actors[2].frame == game.actors[2].getFrameCount() - 1) {
											game.actors[2].setFrame(game.actors[2].getFrameCount() - 2);
										}
									}
									if (game.advanceScrollText() || isFired(-1) || game.isScreenTouched()) {
										game.initScrollText(StringTables.storyTexts[3], game.bannerColors[0],
												game.bannerColors[1], 160, 80, 1);
										game.cutsceneTimer = 0;
										game.cutscenePhase = 30;
									}
									break;
								case 30:
									if (game.advanceScrollText() || isFired(-1) || game.isScreenTouched()) {
										game.initScrollText(StringTables.storyTexts[4], game.bannerColors[0],
												game.bannerColors[1], 160, 80, 1);
										game.cutsceneTimer = 0;
										game.cutscenePhase = 40;
									}
									break;
								case 40:
									if (game.advanceScrollText() || isFired(-1) || game.isScreenTouched()) {
										game.initScrollText(StringTables.storyTexts[5], game.bannerColors[0],
												game.bannerColors[1], 160, 80, 1);
										game.cutsceneTimer = 0;
										game.cutscenePhase = 50;
									}
									break;
								case 50:
									if (game.advanceScrollText() || isFired(-1) || game.isScreenTouched()) {
										game.cutsceneTimer = 0;
										game.cutscenePhase = 60;
									}
									break;
								case 60:
									// This step ignores input and waits 40 frames (about 2.4 s)
									// before the last text, which uses 0 and 16777215 instead of
									// bannerColors.
									if (game.cutsceneTimer >= 40) {
										game.initScrollText(StringTables.storyTexts[6], 0, 16777215, 160, 80, 1);
										game.cutsceneTimer = 0;
										game.cutscenePhase = 70;
									}
									break;
								case 70:
									if (game.advanceScrollText() || isFired(-1) || game.isScreenTouched()) {
										game.cutsceneTimer = 0;
										game.cutscenePhase = 80;
									}
									break;
								case 80:
									// Phase 7 reads cutsceneIndex as the storyTriggers index when bonusChance
									// is 2.
									game.cutsceneIndex = 0;
									game.enterMenu((byte) 7, (byte) 2);
									break;
							}
							break;
						}
						case 7: {
							game.loadingStep++;
							switch (game.loadingStep) {
								case 1:
									game.stopAllMusic();
									game.releaseTitleImage();
									game.releaseCornerImages();
									releaseHudImages2();
									game.releaseCartoon();
									game.releaseBattle();
									break;
								case 2:
									game.initSpriteSheets();
									break;
								case 3: {
									game.mapOpen = false;
									game.menuActive = false;
									game.gameMenuOpen = false;
									game.busy = false;
									game.dialogOpen = false;
									game.dialogBoxOpen = false;
									game.routeDone = false;
									game.menuLocked = false;
									cameraFollow = true;
									game.loadDataTables();
									break;
								}
								case 4: {
									// The player is created only when none exists; later loads
									// keep it, and only the branches below adjust it.
									if (player == null) {
										(player = new PlayerUnit()).copyFrom(game.playerTemplate);
										player.setHeroState((byte) 0);
										player.resetImageIndex((short) 0);
										player.visible = false;
										player.setCastCounter(spriteDefs[0].duration);
										player.setAction((short) 2, 10);
										((Actor2) player).enabled = true;
										player.setPosition(90, 140);
										player.resetForNewGame();
										byte[] bytes = { 3, 2, 7, 3, 4 };
										byte[][] tiles = { { 2, 3, 12, 4, 5 }, { 6, 7, 13, 8, 5 }, { 9, 10, 14, 11, 5 },
												{ 9, 10, 14, 11, 5 } };
										player.setHitFrames(bytes);
										player.setAttackBoxes(tiles);
									}
									// bonusChance picks how the level starts. 3 and 4 place the
									// player at startX, startY as set on the value pages
									// of phase 100. 1 restores save slot selectedSlot. 2 uses the
									// storyTriggers entry at cutsceneIndex.
									if (game.bonusChance == 4) {
										player.setPosition(startX, startY);
									}
									if (game.bonusChance == 1) {
										GameStorage.loadGameData(game.selectedSlot);
										player.setLevel(player.getLevel());
										player.recalcStats();
										// A new player starts hidden and no story script runs here to show it.
										player.visible = true;
									}
									if (game.bonusChance == 3) {
										player.setPosition(startX, startY);
										player.setAction(startDirection, (int) startAction);
									}
									if (game.bonusChance == 2) {
										// currentLevel comes from the storyTriggers entry. cutsceneIndex 2
										// also needs cartoons 3 and 4, 3 rebuilds the player for a
										// hard game with four items and fixed counts, and 4 resets
										// it for a new game.
										currentLevel = storyTriggers[game.cutsceneIndex].levelId;
										System.out
												.println(new StringBuffer().append("动画剧情地图").append(currentLevel).toString());
										game.loadRole(game.cutsceneIndex);
										game.loadScene(game.cutsceneIndex);
										if (game.cutsceneIndex == 2) {
											game.loadCartoon(3);
											game.loadCartoon(4);
										}
										if (game.cutsceneIndex == 3) {
											player.resetForHardGame();
											player.addToInventory((short) 22, (short) 1, (short) -1);
											player.addToInventory((short) 44, (short) 1, (short) -1);
											player.addToInventory((short) 67, (short) 1, (short) -1);
											player.addToInventory((short) 90, (short) 1, (short) -1);
											short[] stats = { 0, 0, 5, 0, 0, 5, 0, 0, 0, 5, 5, 0, 0, 0 };
											player.setCounts(stats);
											player.recalcStats();
										}
										if (game.cutsceneIndex == 4) {
											player.resetForNewGame();
										}
									}
									// Whichever branch ran, the heroState is reset to 0 before the
									// level loads.
									player.setHeroState((byte) 0);
									break;
								}
								case 5:
									game.loadLevel(true, currentLevel);
									game.createDoors();
									break;
								case 8:
									game.createCamera();
									break;
								case 10:
									game.loadEffects();
									game.initActors();
									break;
								case 12:
									// When bonusChance is 2, objects are loaded instead of
									// sprites, and step 16 skips refreshHud.
									if (game.bonusChance == 2) {
										game.spawnSceneCast();
										break;
									}
									game.spawnObjects();
									break;
								case 14:
									game.createEffectSlots();
									break;
								case 16:
									game.loadItems();
									game.initEffectActors();
									game.initActorsD();
									lastSelection = -1;
									if (game.bonusChance != 2) {
										game.initQuestMarkers();
									}
									break;
								case 20: {
									game.loadMenuImages();
									game.loadHudImages();
									game.loadMenu();
									// The camera and its entry tables are built only once; later
									// passes through this step only call loadMap.
									if (game.camera == null) {
										game.camera = new Camera(menuLeftX, menuTop, menuWidth, menuHeight);
										game.camera.reset();
										Camera camera = game.camera;
										int pass = 1;
										int count = 0;
										// count the occupied cells of the grid
										switch (pass) {
											case 1:
												for (int row = 0; row < camera.grid.length; row++) {
													for (int col = 0; col < camera.grid[0].length; col++) {
														if (camera.grid[row][col] > 0) {
															count++;
														}
													}
												}
												break;
										}
										camera.ids = new int[count];
										camera.nodeX = new int[count];
										camera.nodeY = new int[count];
										camera.widths = new int[count];
										camera.mapIds = new int[count];
										camera.kinds = new int[count];
										camera.labelNames = new String[count];
										camera.nameList = new String[count];
										int pass2 = 1;
										int index = 0;
										// classify each occupied cell by its tile value
										switch (pass2) {
											case 1:
												for (int row2 = 0; row2 < camera.grid.length; row2++) {
													for (int col2 = 0; col2 < camera.grid[0].length; col2++) {
														if (camera.grid[row2][col2] == 4 || camera.grid[row2][col2] == 10) {
															camera.kinds[index] = 0;
															camera.mapIds[index] = camera.grid[row2][col2];
															camera.labelNames[index] = camera.labels[row2][col2];
															camera.nameList[index] = camera.names[row2][col2];
															index++;
														} else if (camera.grid[row2][col2] == 16 || camera.grid[row2][col2] == 17
																|| camera.grid[row2][col2] == 25 || camera.grid[row2][col2] == 35
																|| camera.grid[row2][col2] == 36 || camera.grid[row2][col2] == 66
																|| camera.grid[row2][col2] == 51) {
															camera.kinds[index] = 1;
															camera.mapIds[index] = camera.grid[row2][col2];
															camera.labelNames[index] = camera.labels[row2][col2];
															camera.nameList[index] = camera.names[row2][col2];
															index++;
														} else if (camera.grid[row2][col2] >= 12 && camera.grid[row2][col2] <= 15
																|| camera.grid[row2][col2] >= 29 && camera.grid[row2][col2] <= 34) {
															camera.kinds[index] = 3;
															camera.mapIds[index] = camera.grid[row2][col2];
															camera.labelNames[index] = camera.labels[row2][col2];
															camera.nameList[index] = camera.names[row2][col2];
															index++;
														} else if (camera.grid[row2][col2] >= 41 && camera.grid[row2][col2] <= 45) {
															camera.kinds[index] = 4;
															camera.mapIds[index] = camera.grid[row2][col2];
															camera.labelNames[index] = camera.labels[row2][col2];
															camera.nameList[index] = camera.names[row2][col2];
															index++;
														} else if (camera.grid[row2][col2] >= 5 && camera.grid[row2][col2] <= 7) {
															camera.kinds[index] = 5;
															camera.mapIds[index] = camera.grid[row2][col2];
															camera.labelNames[index] = camera.labels[row2][col2];
															camera.nameList[index] = camera.names[row2][col2];
															index++;
														} else if (camera.grid[row2][col2] >= 18 && camera.grid[row2][col2] <= 21
																|| camera.grid[row2][col2] >= 52 && camera.grid[row2][col2] <= 57) {
															camera.kinds[index] = 6;
															camera.mapIds[index] = camera.grid[row2][col2];
															camera.labelNames[index] = camera.labels[row2][col2];
															camera.nameList[index] = camera.names[row2][col2];
															index++;
														} else if (camera.grid[row2][col2] >= 58 && camera.grid[row2][col2] <= 60
																|| camera.grid[row2][col2] >= 62 && camera.grid[row2][col2] <= 64
																|| camera.grid[row2][col2] == 67) {
															camera.kinds[index] = 7;
															camera.mapIds[index] = camera.grid[row2][col2];
															camera.labelNames[index] = camera.labels[row2][col2];
															camera.nameList[index] = camera.names[row2][col2];
															index++;
														} else if (camera.grid[row2][col2] == 100) {
															camera.kinds[index] = 8;
															camera.mapIds[index] = camera.grid[row2][col2];
															camera.labelNames[index] = camera.labels[row2][col2];
															camera.nameList[index] = camera.names[row2][col2];
															index++;
														} else if (camera.grid[row2][col2] == 101) {
															camera.kinds[index] = 9;
															camera.mapIds[index] = camera.grid[row2][col2];
															camera.labelNames[index] = camera.labels[row2][col2];
															camera.nameList[index] = camera.names[row2][col2];
															index++;
														} else if (camera.grid[row2][col2] == 102) {
															camera.kinds[index] = 10;
															camera.mapIds[index] = camera.grid[row2][col2];
															camera.labelNames[index] = camera.labels[row2][col2];
															camera.nameList[index] = camera.names[row2][col2];
															index++;
														} else if (camera.grid[row2][col2] == 103) {
															camera.kinds[index] = 11;
															camera.mapIds[index] = camera.grid[row2][col2];
															camera.labelNames[index] = camera.labels[row2][col2];
															camera.nameList[index] = camera.names[row2][col2];
															index++;
														} else if (camera.grid[row2][col2] != 0) {
															camera.kinds[index] = 2;
															camera.mapIds[index] = camera.grid[row2][col2];
															camera.labelNames[index] = camera.labels[row2][col2];
															camera.nameList[index] = camera.names[row2][col2];
															index++;
														}
													}
												}
												break;
										}
										camera.edgeNodes = new int[4];
										int pass3 = 1;
										// find the first occupied cell on each edge: top, bottom, left, right
										switch (pass3) {
											case 1: {
												int idx8 = 0;
												while (idx8 < camera.grid[0].length) {
													if (camera.grid[0][idx8] <= 0) {
														idx8++;
														continue;
													}
													for (int idx9 = 0; idx9 < camera.mapIds.length; idx9++) {
														if (camera.mapIds[idx9] == camera.grid[0][idx8]) {
															camera.edgeNodes[0] = idx9;
														}
													}
													break;
												}
												int idx9 = 0;
												while (idx9 < camera.grid[0].length) {
													if (camera.grid[camera.grid.length - 1][idx9] <= 0) {
														idx9++;
														continue;
													}
													for (int idx10 = 0; idx10 < camera.mapIds.length; idx10++) {
														if (camera.mapIds[idx10] == camera.grid[camera.grid.length - 1][idx9]) {
															camera.edgeNodes[1] = idx10;
														}
													}
													break;
												}
												int idx10 = 0;
												while (idx10 < camera.grid.length) {
													if (camera.grid[idx10][0] <= 0) {
														idx10++;
														continue;
													}
													for (int idx11 = 0; idx11 < camera.mapIds.length; idx11++) {
														if (camera.mapIds[idx11] == camera.grid[idx10][0]) {
															camera.edgeNodes[2] = idx11;
														}
													}
													break;
												}
												int idx11 = 0;
												while (idx11 < camera.grid.length) {
													if (camera.grid[idx11][camera.grid[0].length - 1] <= 0) {
														idx11++;
														continue;
													}
													for (int idx12 = 0; idx12 < camera.mapIds.length; idx12++) {
														if (camera.mapIds[idx12] == camera.grid[idx11][camera.grid[0].length - 1]) {
															camera.edgeNodes[3] = idx12;
														}
													}
													break;
												}
												break;
											}
										}
										System.out.println(new StringBuffer().append(" ").append(camera.edgeNodes[0]).append(" ")
												.append(camera.edgeNodes[1]).append(" ").append(camera.edgeNodes[2]).append(" ")
												.append(camera.edgeNodes[3]).toString());
									}
									game.camera.loadMap(1, currentLevel);
									break;
								}
								case 22:
									game.refreshRenderer();
									if (game.bonusChance == 2) {
										// A followPlayer storyTriggers entry centres the camera on the player;
										// otherwise it centres on the entry's startX, startY.
										if (storyTriggers[game.cutsceneIndex].followPlayer) {
											game.collider.centerCameraOnPlayer((byte) 0);
											break;
										}
										game.collider.centerCameraOn(storyTriggers[game.cutsceneIndex].startX,
												storyTriggers[game.cutsceneIndex].startY);
										break;
									}
									game.collider.centerCameraOnPlayer((byte) 0);
									break;
								case 25:
									// The trigger fields are cleared before play starts; phase 9
									// reads exitTargetMap and exitDirection.
									game.collider.triggered = false;
									game.collider.exitTargetMap = -1;
									game.collider.exitDirection = -1;
									if (game.bonusChance == 2) {
										game.fadeLevel = 0;
										phase2 = 10;
									} else {
										player.setHeroState((byte) 0);
										player.setCastCounter(spriteDefs[0].duration);
										player.setAction((short) 8, 0);
										game.playFrame = 0;
										phase2 = 8;
									}
									game.menuLocked = false;
									// Keys pressed during loading are dropped so they do not act
									// on the first play frame.
									clearKeys();
									game.playTrack((byte) 1);
									break;
							}
							break;
						}
						case 8: {
							game.playFrame++;
							// While cameraFollow is set, the world updates in this order each
							// frame; once it is cleared, none of these run and input goes to the
							// overlays instead.
							if (cameraFollow) {
								game.tick();
								if (game.introPlaying) {
									game.updateEnemyBehaviour();
									game.updateBossBehaviour();
								}
								game.checkUnitSelection();
								game.updateUnits();
								game.updateEnemyShots();
								game.updateEffects();
								game.updatePickups();
							} else {
								game.updateTouchKeys();
								// Overlays are exclusive and checked in this priority: menuActive,
								// routeDone, busy, dialogOpen, mapOpen. None runs while
								// menuLocked is set, which leaves input to the pause menu below.
								if (game.menuActive && !game.menuLocked) {
									game.update();
								} else if (game.gameMenuOpen && !game.menuLocked) {
									game.updateMenu();
								} else if (game.busy && !game.menuLocked) {
									game.updateState();
								} else if (game.dialogOpen && !game.menuLocked) {
									// npcDialogState 1 and 2 wait on updateDialog. Mode 1 then falls
									// back to 0, which closes the dialog and starts the path
									// preview. Mode 2 resets the action state and moves to 3,
									// where applyReward runs every frame while npcDialogState stays 3.
									switch (game.npcDialogState) {
										case 0:
											game.dialogOpen = false;
											game.openServiceMenu(game.npcId);
											break;
										case 1:
											if (game.updateDialog()) {
												game.npcDialogState = 0;
											}
											break;
										case 2:
											if (game.updateDialog()) {
												game.resetActionState();
												game.npcDialogState = 3;
											}
											break;
										case 3:
											game.applyReward(true, game.questMatch[1], game.questMatch[2]);
											break;
									}
								} else if (game.mapOpen && !game.menuLocked) {
									game.animTimer++;
									switch (game.routeStep) {
										// Free camera: each direction has two key codes and pans 5
										// units per held frame, about 83 per second at the default
										// 60 ms frame. The fire key or the right soft key returns
										// to follow mode.
										case 1:
											if (isHeld(4096) || isHeld(4)) {
												game.camera.panUp(5);
											}
											if (isHeld(8192) || isHeld(256)) {
												game.camera.panDown(5);
											}
											if (isHeld(16384) || isHeld(16)) {
												game.camera.panLeft(5);
											}
											if (isHeld(32768) || isHeld(64)) {
												game.camera.panRight(5);
											}
											if (isFired(131072) || isFired(1) || game.isSoftRightPressed()) {
												game.mapOpen = false;
												cameraFollow = true;
											}
											break;
									}
								}
							}
							if (game.menuLocked) {
								game.advanceMessage();
							}
							break;
						}
						case 9: {
							game.loadingStep++;
							switch (game.loadingStep) {
								case 1: {
									game.stopAllMusic();
									// currentLevel is taken from the trigger before releaseBattle
									// runs, and the trigger fields stay set until step 25 needs
									// exitDirection.
									currentLevel = game.collider.exitTargetMap;
									new StringBuffer().append("切换地图编号：").append(currentLevel).toString();
									game.releaseBattle();
									break;
								}
								case 3:
									game.loadDataTables();
									break;
								case 5:
									game.loadLevel(true, currentLevel);
									break;
								case 8:
									game.createCamera();
									break;
								case 10: {
									// The player's cursor is reset to 0 on each map switch.
									player.cursor = 0;
									break;
								}
								case 15:
									game.spawnObjects();
									game.createEffectSlots();
									break;
								case 18:
									game.loadItems();
									game.initEffectActors();
									game.initActorsD();
									game.createDoors();
									lastSelection = -1;
									game.initQuestMarkers();
									break;
								case 20:
									game.refreshRenderer();
									game.loadHudImages();
									game.loadMenu();
									game.camera.loadMap(1, currentLevel);
									break;
								case 25:
									// spawnAt reads exitDirection, so the trigger fields may only be
									// cleared after it; clearing them first would pass -1.
									game.collider.alignPlayer(game.collider.exitDirection);
									game.collider.centerCameraOnPlayer((byte) 0);
									setPlayerAction((byte) 0, (byte) 10, (byte) 20);
									game.collider.triggered = false;
									game.collider.exitTargetMap = -1;
									game.collider.exitDirection = -1;
									game.transitionActive = true;
									// With paused set, later iterations skip the phase dispatch
									// until it is cleared; repaint still runs.
									game.paused = true;
									renderEnabled = true;
									game.facing++;
									game.state = 1;
									game.npcOptionsTop = 0;
									game.setZoomState(1);
									game.playFrame = 0;
									phase2 = 8;
									game.playTrack((byte) 1);
									break;
							}
							break;
						}
						case 10:
							game.updateScene();
							break;
						case 11: {
							game.endingTicks++;
							// Waits for the fade to finish, then returns through enterMenu(2,
							// 100).
							if (game.advanceScrollText()) {
								game.enterMenu((byte) 2, (byte) 100);
							}
							break;
						}
						case 100: {
							switch (game.debugPage) {
								case 0:
									GameStorage.loadDebugData((byte) 0);
									game.debugPage = 1;
									break;
								case 1:
									// Pages 1 to 4 edit debugLevel, debugStoryProgress, startX and
									// startY. One key code repeats every frame while held, the
									// other steps once per press, and decrements stop at 0.
									if ((isHeld(16384) || isFired(16)) && debugLevel > 0) {
										debugLevel--;
									}
									if ((isHeld(32768) || isFired(64)) && debugLevel >= 0) {
										debugLevel++;
									}
									if (isFired(65536) || isFired(262144) || isFired(32) || game.isSoftLeftPressed()) {
										game.debugPage = 5;
									}
									if (isFired(8192) || isFired(256)) {
										game.debugPage = 2;
									}
									break;
								case 2:
									if ((isHeld(16384) || isFired(16)) && debugStoryProgress > 0) {
										debugStoryProgress--;
									}
									if ((isHeld(32768) || isFired(64)) && debugStoryProgress >= 0) {
										debugStoryProgress++;
									}
									if (isFired(65536) || isFired(262144) || isFired(32) || game.isSoftLeftPressed()) {
										game.debugPage = 5;
									}
									if (isFired(8192) || isFired(256)) {
										game.debugPage = 3;
									}
									if (isFired(4096) || isFired(4) || isFired(131072) || game.isSoftRightPressed()) {
										game.debugPage = 1;
									}
									break;
								case 3:
									if ((isHeld(16384) || isFired(16)) && startX > 0) {
										startX--;
									}
									if ((isHeld(32768) || isFired(64)) && startX >= 0) {
										startX++;
									}
									if (isFired(65536) || isFired(262144) || isFired(32) || game.isSoftLeftPressed()) {
										game.debugPage = 5;
									}
									if (isFired(8192) || isFired(256)) {
										game.debugPage = 4;
									}
									if (isFired(4096) || isFired(4) || isFired(131072) || game.isSoftRightPressed()) {
										game.debugPage = 2;
									}
									break;
								case 4:
									if ((isHeld(16384) || isFired(16)) && startY > 0) {
										startY--;
									}
									if ((isHeld(32768) || isFired(64)) && startY >= 0) {
										startY++;
									}
									if (isFired(65536) || isFired(262144) || isFired(32) || game.isSoftLeftPressed()) {
										game.debugPage = 5;
									}
									if (isFired(4096) || isFired(4) || isFired(131072) || game.isSoftRightPressed()) {
										game.debugPage = 3;
									}
									break;
								case 5:
									GameStorage.saveDebugData((byte) 0);
									// debugLevel becomes the level and debugStoryProgress the bonus value.
									// With all four values at 0, the other enterMenu call is
									// taken.
									currentLevel = debugLevel;
									storyProgress = debugStoryProgress;
									if (debugLevel == 0 && debugStoryProgress == 0 && startX == 0 && startY == 0) {
										game.enterMenu((byte) 5, (byte) 100);
									} else {
										game.enterMenu((byte) 7, (byte) 4);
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
			long frameEndMs = System.currentTimeMillis();
			try {
				// Pads each frame to frameDelayMs, measured from the top of the iteration. With 60
				// ms and 25 ms of work it sleeps 35 ms. A frame that overran still sleeps 10 ms so
				// other threads get to run.
				if (frameEndMs - frameStartMs < frameDelayMs) {
					Thread.sleep(frameDelayMs - (frameEndMs - frameStartMs));
				} else {
					Thread.sleep(10L);
				}
			} catch (InterruptedException ex) {
				// An interrupt is only logged; the loop keeps running until active is false.
				ex.printStackTrace();
			}
		}
	}

    protected final void paint(Graphics graphics) {
        // When renderEnabled is false this whole branch is skipped, and only the transitionActive block below
        // can draw anything in this call.
        if (renderEnabled) {
            // This prompt is drawn straight onto the screen Graphics and bypasses the back buffer,
            // so the buffer keeps its last frame.
            if (awaitingResume) {
                fillScreen(graphics, 0x740C0B);
                TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], "按任意键继续！", centerX, 0 + screenHeight - 40, 17);
            } else {
                // Every other phase draws into the off-screen buffer, which is copied to the
                // screen in one call at the end. A phase value with no case leaves the previous
                // buffer contents, and that frame is still copied.
                Graphics bufferGfx = this.bufferGraphics;
                bufferGfx.setFont(TextRenderer.font);
                switch (phase2) {
                    case 0:
                        fillScreen(bufferGfx, 0xFFFFFF);
                        // mode picks one of three centred images on white; any other value leaves
                        // a plain white screen.
                        switch (mode) {
                            case 0:
                                bufferGfx.drawImage(logoImages[0], 0 + centerX, 0 + centerY, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 1:
                                bufferGfx.drawImage(logoImages[1], 0 + centerX, 0 + centerY, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 2:
                                bufferGfx.drawImage(logoImages[2], 0 + centerX, 0 + centerY, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        paintTiled(bufferGfx, confirmBoxImages[0], confirmBox[0], confirmBox[1], confirmBox[2], confirmBox[3]);
                        // Subtraction binds tighter than the shift, so x is (screenWidth -
                        // textWidth) / 2. A 240-pixel screen with an 84-pixel string gives 78.
                        TextRenderer.drawOutlinedText(bufferGfx, colors[1], colors[0], "是否开启音乐？", screenWidth - TextRenderer.font.stringWidth("是否开启音乐？") >> 1, (screenHeight >> 3) * 7, 36);
                        TextRenderer.drawOutlinedText(bufferGfx, colors[1], colors[0], "是", confirmBox[0] + 5, confirmBox[1] + confirmBox[2] * boxCellSize - TextRenderer.font.getHeight() - 5, 20);
                        TextRenderer.drawOutlinedText(bufferGfx, colors[1], colors[0], "否", confirmBox[0] + confirmBox[3] * boxCellSize - TextRenderer.font.stringWidth("否") - 5, confirmBox[1] + confirmBox[2] * boxCellSize - TextRenderer.font.getHeight() - 5, 20);
                        break;
                    case 2:
                        // Phases 2, 5, 7 and 9 all show only the progress bar.
                        drawProgressBar(bufferGfx);
                        break;
                    case 3:
                        drawBackground(bufferGfx);
                        switch (promptState) {
                            case 1:
                                // The prompt shows for two counts out of every four. While
                                // blinkTimer is negative, Java's remainder is negative too, so the
                                // prompt stays lit.
                                if (blinkTimer % 4 < 2) {
                                    TextRenderer.drawOutlinedText(bufferGfx, colors[1], colors[0], "按任意键继续", screenWidth - TextRenderer.font.stringWidth("按任意键继续") >> 1, 0 + screenHeight - 5, 36);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        drawBackground(bufferGfx);
                        drawMenu(bufferGfx);
                        break;
                    case 5:
                        drawProgressBar(bufferGfx);
                        break;
                    case 6:
                        fillScreen(bufferGfx, 0x730808);
                        switch (cutscenePhase) {
                            case 0:
                                spriteSheets[86].drawFrame(bufferGfx, actorCursor.getPosX(), actorCursor.getPosY(), actorCursor.getFrame(), actorCursor.getFlip());
                                break;
                            case 10:
                                spriteSheets[86].drawFrame(bufferGfx, actorCursor.getPosX(), actorCursor.getPosY(), 30, 0);
                                bufferGfx.setColor(0);
                                // This is a black 210 x 146 panel centred on actorCursor. State 20
                                // uses the same rectangle as its clip.
                                bufferGfx.fillRect(actorCursor.getPosX() - 105, actorCursor.getPosY() - 73, 210, 146);
                                if (cutsceneTimer > 10) {
                                    cartoonImages[0].drawFrame(bufferGfx, actors[0].getPosX(), actors[0].getPosY(), actors[0].getFrame(), actors[0].getFlip());
                                }
                                drawScrollText(bufferGfx, centerX - 80, centerY + 70, 80, stepTimer);
                                break;
                            case 15:
                                spriteSheets[86].drawFrame(bufferGfx, actorCursor.getPosX(), actorCursor.getPosY(), 30, 0);
                                bufferGfx.drawImage(cartoonFrames[0], actorCursor.getPosX(), actorCursor.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
                                drawScrollText(bufferGfx, centerX - 80, centerY + 70, 80, stepTimer);
                                break;
                            case 20:
                                spriteSheets[86].drawFrame(bufferGfx, actorCursor.getPosX(), actorCursor.getPosY(), 30, 0);
                                cartoonImages[1].drawFrame(bufferGfx, actors[1].getPosX(), actors[1].getPosY(), actors[1].getFrame(), actors[1].getFlip());
                                if (cutsceneTimer > 10) {
                                    // Actor 2 is clipped to the panel, and the full-screen clip is
                                    // restored right after. bufferGfx is reused on every frame, so a
                                    // clip left in place would cut off all later drawing.
                                    bufferGfx.setClip(actorCursor.getPosX() - 105, actorCursor.getPosY() - 73, 210, 146);
                                    cartoonImages[2].drawFrame(bufferGfx, actors[2].getPosX(), actors[2].getPosY(), actors[2].getFrame(), actors[2].getFlip());
                                    bufferGfx.setClip(0, 0, screenWidth, screenHeight);
                                }
                                drawScrollText(bufferGfx, centerX - 80, centerY + 70, 80, stepTimer);
                                break;
                            case 30:
                                spriteSheets[86].drawFrame(bufferGfx, actorCursor.getPosX(), actorCursor.getPosY(), 30, 0);
                                bufferGfx.drawImage(cartoonFrames[1], actorCursor.getPosX(), actorCursor.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
                                drawScrollText(bufferGfx, centerX - 80, centerY + 70, 80, stepTimer);
                                break;
                            case 40:
                                spriteSheets[86].drawFrame(bufferGfx, actorCursor.getPosX(), actorCursor.getPosY(), 30, 0);
                                bufferGfx.drawImage(cartoonFrames[2], actorCursor.getPosX(), actorCursor.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
                                drawScrollText(bufferGfx, centerX - 80, centerY + 70, 80, stepTimer);
                                break;
                            case 50:
                                spriteSheets[86].drawFrame(bufferGfx, actorCursor.getPosX(), actorCursor.getPosY(), 30, 0);
                                bufferGfx.drawImage(cartoonFrames[3], actorCursor.getPosX(), actorCursor.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
                                drawScrollText(bufferGfx, centerX - 80, centerY + 70, 80, stepTimer);
                                break;
                            case 60:
                                spriteSheets[86].drawFrame(bufferGfx, actorCursor.getPosX(), actorCursor.getPosY(), 30, 0);
                                bufferGfx.drawImage(cartoonFrames[3], actorCursor.getPosX(), actorCursor.getPosY(), Graphics.HCENTER | Graphics.VCENTER);
                                // Each step of cutsceneTimer adds 6 to the top byte of the stripe
                                // colour, so cutsceneTimer 10 gives 0x3C000000. Past 42 the product
                                // overflows the int and the top byte wraps to a small value, so
                                // the fade must end by then.
                                fillTranslucentRect(bufferGfx, 0, 0, screenWidth, screenHeight, 0x06000000 * cutsceneTimer);
                                break;
                            case 70:
                                fillScreen(bufferGfx, 0);
                                drawScrollText(bufferGfx, centerX - 80, centerY - 40, 80, stepTimer);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 7:
                        drawProgressBar(bufferGfx);
                        break;
                    case 8:
                        bufferGfx.setColor(0);
                        bufferGfx.fillRect(0, 0, getWidth(), getHeight());
                        collider.render(bufferGfx);
                        if (mapOpen) {
                            switch (routeStep) {
                                case 1:
                                    spriteSheets[87].drawFrame(bufferGfx, centerX, centerY, 5, 0);
                                    bufferGfx.setColor(0x2B0500);
                                    bufferGfx.fillRect(0 + menuLeftX + 4, 0 + menuTop + 4, menuWidth - 8, menuHeight - 8);
                                    // The fill and the clip are both inset 4 pixels on each side
                                    // of the menu frame, so nodes cannot spill over its border.
                                    bufferGfx.setClip(0 + menuLeftX + 4, 0 + menuTop + 4, menuWidth - 8, menuHeight - 8);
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
                                            bufferGfx.drawImage(map.nodeIcons[map.kinds[i]],
                                                    map.nodeX[i] - (map.nodeIcons[map.kinds[i]].getWidth() >> 1),
                                                    map.nodeY[i] - (map.nodeIcons[map.kinds[i]].getHeight() >> 1), 20);
                                            TextRenderer.drawOutlinedText(bufferGfx, 0, 0xFFFFFF, map.nameList[i], map.nodeX[i], map.nodeY[i], 17);
                                            TextRenderer.drawOutlinedText(bufferGfx, 0, 0xFFFFFF, map.labelNames[i], map.nodeX[i], map.nodeY[i] + TextRenderer.getLineHeight(), 17);
                                        }
                                    }
                                    // The map cursor blinks: two frames on, two off.
                                    if (animTimer % 4 < 2) {
                                        spriteSheets[0].drawFrame(bufferGfx, cursorX, cursorY, 144, 0);
                                    }
                                    // The full clip is restored before the soft-key image, which
                                    // lies outside the map window.
                                    bufferGfx.setClip(0, 0, screenWidth, screenHeight);
                                    drawImageAtBottomRight(bufferGfx, images, (byte) 15);
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (menuActive) {
                            paintScreen(bufferGfx);
                        }
                        if (gameMenuOpen) {
                            drawMenu(bufferGfx);
                        }
                        if (busy) {
                            switch (npcScreen) {
                                case 0:
                                    spriteSheets[86].drawFrame(bufferGfx, centerX, centerY, 5, 0);
                                    spriteSheets[86].drawFrame(bufferGfx, centerX, centerY, 6, 0);
                                    for (int i5 = 0; i5 < npcOptions.length; i5++) {
                                        // npcOptions holds 1-based ids, so id 1 uses images[33].
                                        // Rows are 30 pixels apart starting at npcOptionsTop, and each
                                        // shows an 80 x 24 region.
                                        drawClippedImage(bufferGfx, images[33 + npcOptions[i5] - 1], centerX - (images[33 + npcOptions[i5] - 1].getWidth() >> 1), npcOptionsTop + (i5 * 30), 0, 0, 80, 24);
                                    }
                                    // The two offset pairs move the pointer pieces apart and back.
                                    // With -55 and +110 the right piece lands at +55; with -57 and
                                    // +114 it lands at +57. Both ends therefore bounce outward by
                                    // 2 pixels, symmetrically.
                                    if (frame % 4 < 2) {
                                        bufferGfx.drawImage(images[25], centerX + iconXOffsets[0], npcOptionsTop + (listCursor * 30), 17);
                                        drawImageRegion(bufferGfx, images[25], 2, centerX + iconXOffsets[0] + 110, npcOptionsTop + (listCursor * 30), 17);
                                    } else {
                                        bufferGfx.drawImage(images[25], centerX + iconXOffsets[1], npcOptionsTop + (listCursor * 30), 17);
                                        drawImageRegion(bufferGfx, images[25], 2, centerX + iconXOffsets[1] + 114, npcOptionsTop + (listCursor * 30), 17);
                                    }
                                    drawImageAtBottomLeft(bufferGfx, images, (byte) 14);
                                    drawImageAtBottomRight(bufferGfx, images, (byte) 15);
                                    break;
                                case 1:
                                    spriteSheets[87].drawFrame(bufferGfx, centerX, centerY, 5, 0);
                                    spriteSheets[87].drawFrame(bufferGfx, centerX, centerY, 24, 0);
                                    spriteSheets[87].drawFrame(bufferGfx, centerX, centerY, 25, 0);
                                    spriteSheets[87].drawFrame(bufferGfx, centerX, centerY, 26, 0);
                                    drawSidebar(bufferGfx);
                                    spriteSheets[87].drawFrame(bufferGfx, centerX, centerY, 66, 0);
                                    drawNumberWithFont(bufferGfx, images[4], (centerX - 48), centerY, 0, player.getFunds());
                                    // itemList.slots[cursorIndex] is only read while itemListCount is
                                    // positive, so cursorIndex must name a valid slot whenever
                                    // itemListCount > 0.
                                    if (itemListCount > 0) {
                                        drawNumberWithFont(bufferGfx, images[4], (centerX - 48) + 88, centerY, 0, itemDefs[itemList.slots[cursorIndex].itemId].buyPrice);
                                    }
                                    switch (actionState) {
                                        case 0:
                                            drawImageAtBottomLeft(bufferGfx, images, (byte) 18);
                                            drawImageAtBottomRight(bufferGfx, images, (byte) 15);
                                            break;
                                        case 1:
                                            spriteSheets[87].drawFrame(bufferGfx, subMenuCursor.getPosX() + 10, subMenuCursor.getPosY() + 10, 48, 0);
                                            // Base frame 48 is drawn first, then the frame
                                            // confirmChoice + 1 past it, so confirmChoice 0 uses frame
                                            // 49.
                                            spriteSheets[87].drawFrame(bufferGfx, subMenuCursor.getPosX() + 10, subMenuCursor.getPosY() + 10, 48 + confirmChoice + 1, 0);
                                            drawImageAtBottomLeft(bufferGfx, images, (byte) 14);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    spriteSheets[87].drawFrame(bufferGfx, centerX, centerY, 5, 0);
                                    spriteSheets[87].drawFrame(bufferGfx, centerX, centerY, 24, 0);
                                    spriteSheets[87].drawFrame(bufferGfx, centerX, centerY, 25, 0);
                                    spriteSheets[87].drawFrame(bufferGfx, centerX, centerY, 26, 0);
                                    drawSidebar(bufferGfx);
                                    spriteSheets[87].drawFrame(bufferGfx, centerX, centerY, 66, 0);
                                    drawNumberWithFont(bufferGfx, images[4], (centerX - 48), centerY, 0, player.getFunds());
                                    if (itemListCount > 0) {
                                        // This mode shows a quarter of buyPrice, so 100 becomes 25,
                                        // where npcScreen 1 shows the full value.
                                        drawNumberWithFont(bufferGfx, images[4], (centerX - 48) + 88, centerY, 0, itemDefs[itemList.slots[cursorIndex].itemId].buyPrice >> 2);
                                    }
                                    switch (actionState) {
                                        case 0:
                                            drawImageAtBottomLeft(bufferGfx, images, (byte) 18);
                                            drawImageAtBottomRight(bufferGfx, images, (byte) 15);
                                            break;
                                        case 1:
                                            // This mirrors npcScreen 1 with base frame 51, so
                                            // confirmChoice 0 uses frame 52.
                                            spriteSheets[87].drawFrame(bufferGfx, subMenuCursor.getPosX() + 10, subMenuCursor.getPosY() + 10, 51, 0);
                                            spriteSheets[87].drawFrame(bufferGfx, subMenuCursor.getPosX() + 10, subMenuCursor.getPosY() + 10, 51 + confirmChoice + 1, 0);
                                            drawImageAtBottomLeft(bufferGfx, images, (byte) 14);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 3:
                                    spriteSheets[87].drawFrame(bufferGfx, centerX, centerY, 5, 0);
                                    spriteSheets[87].drawFrame(bufferGfx, centerX, centerY, 24, 0);
                                    spriteSheets[87].drawFrame(bufferGfx, centerX, centerY, 25, 0);
                                    spriteSheets[87].drawFrame(bufferGfx, centerX, centerY, 26, 0);
                                    drawSidebar(bufferGfx);
                                    switch (actionState) {
                                        case 0:
                                            drawImageAtBottomLeft(bufferGfx, images, (byte) 14);
                                            drawImageAtBottomRight(bufferGfx, images, (byte) 15);
                                            break;
                                        case 1:
                                            spriteSheets[87].drawFrame(bufferGfx, centerX, centerY, 57, 0);
                                            // % binds tighter than <<, so a value v picks the 16 x
                                            // 16 cell at column v % 10 and row v / 10 of
                                            // images[20]. For example, 23 gives x 48 and y 32. The
                                            // same layout is used for the id icon two lines below.
                                            drawClippedImage(bufferGfx, images[20], centerX - 57, centerY - 19, itemDefs[itemList.slots[itemSlot].itemId].getRecipeValue(0, 0) % 10 << 4, itemDefs[itemList.slots[itemSlot].itemId].getRecipeValue(0, 0) / 10 << 4, 16, 16);
                                            drawNumberWithFont(bufferGfx, images[4], centerX - 8, centerY - 12, 0, itemDefs[itemList.slots[itemSlot].itemId].getRecipeValue(0, 1));
                                            drawClippedImage(bufferGfx, images[20], centerX + 41, centerY - 19, itemDefs[itemList.slots[itemSlot].itemId].id % 10 << 4, itemDefs[itemList.slots[itemSlot].itemId].id / 10 << 4, 16, 16);
                                            drawImageAtBottomLeft(bufferGfx, images, (byte) 14);
                                            drawImageAtBottomRight(bufferGfx, images, (byte) 15);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 4:
                                    switch (npcQuestState) {
                                        case 0:
                                            spriteSheets[87].drawFrame(bufferGfx, centerX, centerY, 5, 0);
                                            spriteSheets[87].drawFrame(bufferGfx, centerX, centerY, 67, 0);
                                            spriteSheets[87].drawFrame(bufferGfx, subMenuCursor.getPosX(), subMenuCursor.getPosY(), subMenuCursor.getFrame(), 0);
                                            for (int i6 = 0; i6 < npcQuestIds.length; i6++) {
                                                // Each entry is clipped to 100 pixels by one line so
                                                // long text cannot overflow. childOffsets needs at
                                                // least as many rows as npcQuestIds has entries. The
                                                // selected entry scrolls, while the others show name
                                                // and level.
                                                bufferGfx.setClip(centerX + childOffsets[i6][0], centerY + childOffsets[i6][1], 100, TextRenderer.getLineHeight());
                                                if (i6 != npcQuestIndex) {
                                                    TextRenderer.drawOutlinedText(bufferGfx, colors[1], colors[0], quests[npcQuestIds[i6]].name + "(" + quests[npcQuestIds[i6]].requiredLevel + "级)", centerX + childOffsets[i6][0] + 30, centerY + childOffsets[i6][1], 20);
                                                } else {
                                                    drawScrollText(bufferGfx, colors[1], colors[0], centerX + childOffsets[i6][0] + 30, centerY + childOffsets[i6][1], 100, TextRenderer.getLineHeight());
                                                }
                                                // The clip is reset after every row, because the
                                                // next row sets its own and the soft keys below need
                                                // the full screen.
                                                bufferGfx.setClip(0, 0, screenWidth, screenHeight);
                                            }
                                            drawImageAtBottomLeft(bufferGfx, images, (byte) 14);
                                            drawImageAtBottomRight(bufferGfx, images, (byte) 15);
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
                            switch (npcDialogState) {
                                case 3:
                                    drawActionState(bufferGfx);
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (dialogBoxOpen) {
                            paintDialog(bufferGfx);
                        }
                        if (menuLocked) {
                            drawMessage(bufferGfx);
                        }
                        // The HUD and soft-key images appear only when none of these overlay flags
                        // is set. A new overlay flag has to be added to this test, or the HUD is
                        // drawn under and around it.
                        if (!menuActive && !gameMenuOpen && !busy && !dialogBoxOpen && !menuLocked && !mapOpen) {
                            drawStatusBars(bufferGfx, 0, 0);
                            drawSlots(bufferGfx, centerX, screenHeight);
                            if (targetBannerTicks > 0) {
                                // This counter is decremented inside paint, so the banner lasts a
                                // number of repaints, not game ticks. It only counts down while
                                // the full HUD is shown, so any open overlay freezes it.
                                targetBannerTicks--;
                                spriteSheets[87].drawFrame(bufferGfx, screenWidth, 0, 2, 0);
                                TextRenderer.drawOutlinedText(bufferGfx, bannerTextColors[0], bannerTextColors[1], targetName, screenWidth - 39, 0 + 3, 17);
                                drawBar(bufferGfx, 0xCD0808, screenWidth + panelOffsets[0], 0 + panelOffsets[1], panelOffsets[2], panelOffsets[3], targetMaxHp, targetHp);
                                drawNumberWithFont(bufferGfx, images[4], screenWidth + gaugeOffsets[0], 0 + gaugeOffsets[1], 0, targetLevel);
                            }
                            drawMessages(bufferGfx);
                            if (hitCountShown) {
                                // The extra icon appears only once hitCountTimer reaches 18; the other
                                // icon and the number show for the whole hold.
                                if (hitCountTimer >= 18) {
                                    bufferGfx.drawImage(images[12], 0 + screenWidth - 55, 70, 3);
                                }
                                bufferGfx.drawImage(images[13], 0 + screenWidth - 80, 65, 3);
                                drawNumberWithFont(bufferGfx, images[10], 0 + screenWidth - 55, 50, 2, hitCount);
                            }
                            drawImageAtBottomLeft(bufferGfx, images, (byte) 16);
                            drawImageAtBottomRight(bufferGfx, images, (byte) 17);
                        }
                        break;
                    case 9:
                        drawProgressBar(bufferGfx);
                        break;
                    case 10:
                        collider.render(bufferGfx);
                        if (letterboxShown) {
                            bufferGfx.setColor(0);
                            // Black bars barHeight tall cover the top and bottom. The three lines
                            // in two colours, 1 to 3 pixels inside each bar's inner edge, form a
                            // bevel. A barHeight below 3 pushes those lines off the screen.
                            bufferGfx.fillRect(0, 0, screenWidth, barHeight);
                            bufferGfx.fillRect(0, screenHeight - barHeight, screenWidth, barHeight);
                            bufferGfx.setColor(0x28221D);
                            bufferGfx.drawLine(0, barHeight - 3, screenWidth, barHeight - 3);
                            bufferGfx.drawLine(0, barHeight - 1, screenWidth, barHeight - 1);
                            bufferGfx.drawLine(0, screenHeight - barHeight + 3, screenWidth, screenHeight - barHeight + 3);
                            bufferGfx.drawLine(0, screenHeight - barHeight + 1, screenWidth, screenHeight - barHeight + 1);
                            bufferGfx.setColor(0x3B3028);
                            bufferGfx.drawLine(0, barHeight - 2, screenWidth, barHeight - 2);
                            bufferGfx.drawLine(0, screenHeight - barHeight + 2, screenWidth, screenHeight - barHeight + 2);
                        }
                        if (fadeActive) {
                            switch (fadeDirection) {
                                case 0:
                                    if (fadeLevel == 0) {
                                        fillScreen(bufferGfx, 0);
                                    }
                                    // fadeDirection 0 expects fadeLevel to run from a
                                    // negative value up to zero. Negating it gives a shrinking top
                                    // byte, so -20 gives 0x78000000. At exactly zero the screen is
                                    // first filled solid black.
                                    fillTranslucentRect(bufferGfx, 0, 0, screenWidth, screenHeight, 0x06000000 * -fadeLevel);
                                    break;
                                case 1:
                                    fillTranslucentRect(bufferGfx, 0, 0, screenWidth, screenHeight, 0x06000000 * fadeLevel);
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (showTransition) {
                            fillScreen(bufferGfx, 0);
                            switch (eventKind) {
                                case 0:
                                    switch (eventPhase) {
                                        case 0:
                                            cartoonImages[3].drawFrame(bufferGfx, centerX, centerY, actors[3].getFrame(), 0);
                                            cartoonImages[4].drawFrame(bufferGfx, centerX, centerY, actors[4].getFrame(), 0);
                                            break;
                                        case 1:
                                            cartoonImages[3].drawFrame(bufferGfx, centerX, centerY, actors[3].getFrame(), 0);
                                            cartoonImages[4].drawFrame(bufferGfx, centerX, centerY, actors[4].getFrame(), 0);
                                            break;
                                        case 2:
                                            cartoonImages[3].drawFrame(bufferGfx, centerX, centerY, actors[3].getFrame(), 0);
                                            cartoonImages[4].drawFrame(bufferGfx, centerX, centerY, actors[4].getFrame(), 0);
                                            // This fade keeps the low 24 bits at 0xFFFFFF and puts
                                            // 6 * fadeLevel in the top byte, so 10 gives
                                            // 0x3CFFFFFF. Values above 42 wrap the same way.
                                            fillTranslucentRect(bufferGfx, 0, 0, screenWidth, screenHeight, ((6 * fadeLevel) << 24) + 0xFFFFFF);
                                            break;
                                        case 3:
                                            fillScreen(bufferGfx, 0xFFFFFF);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (scriptDialogOpen) {
                            paintDialog(bufferGfx);
                        }
                        if (tutorialActive) {
                            // The message scrolls horizontally by messageX inside a 30-pixel
                            // strip starting at y 10, and the clip is restored straight after.
                            bufferGfx.setClip(0, 10, screenWidth, 30);
                            bufferGfx.setColor(bannerTextColors[1]);
                            bufferGfx.drawString(message, 0 + messageX, 10, 20);
                            bufferGfx.setClip(0, 0, screenWidth, screenHeight);
                            switch (tutorialState) {
                                case 0:
                                    drawImageAtBottomRight(bufferGfx, images, (byte) 17);
                                    break;
                                case 3:
                                    drawMessage(bufferGfx);
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (scriptRewardActive) {
                            drawActionState(bufferGfx);
                        }
                        // The menu overlay is drawn after the dialogs and banners so it covers
                        // them. Only the message drawn next sits above it.
                        if (menuActive) {
                            paintScreen(bufferGfx);
                        }
                        if (scriptMessageShown || menuLocked) {
                            drawMessage(bufferGfx);
                        }
                        break;
                    case 11:
                        fillScreen(bufferGfx, 0);
                        drawScrollText(bufferGfx, centerX - 80, centerY - 40, 80, stepTimer);
                        break;
                    case 100:
                        fillScreen(bufferGfx, 0);
                        TextRenderer.drawOutlinedText(bufferGfx, 0xEEDD66, 0xAA7722, "地图编号：", 10, 10, 20);
                        // Appending to an empty string turns the int into its decimal text.
                        TextRenderer.drawOutlinedText(bufferGfx, 0xFFFFFF, 0x000000, new StringBuffer().append("").append(debugLevel).toString(), 125, 10, 17);
                        TextRenderer.drawOutlinedText(bufferGfx, 0xEEDD66, 0xAA7722, "游戏时间轴：", 10, 30, 20);
                        TextRenderer.drawOutlinedText(bufferGfx, 0xFFFFFF, 0x000000, new StringBuffer().append("").append(debugStoryProgress).toString(), 125, 30, 17);
                        TextRenderer.drawOutlinedText(bufferGfx, 0xEEDD66, 0xAA7722, "主角X：", 10, 50, 20);
                        TextRenderer.drawOutlinedText(bufferGfx, 0xFFFFFF, 0x000000, new StringBuffer().append("").append(startX).toString(), 125, 50, 17);
                        TextRenderer.drawOutlinedText(bufferGfx, 0xEEDD66, 0xAA7722, "主角Y：", 10, 70, 20);
                        TextRenderer.drawOutlinedText(bufferGfx, 0xFFFFFF, 0x000000, new StringBuffer().append("").append(startY).toString(), 125, 70, 17);
                        // debugPage from 1 to 4 puts the arrow pair beside row 1 to 4, at y 20 to
                        // 80 in 20-pixel steps. Only page 1 leaves out the right soft-key label.
                        switch (debugPage) {
                            case 1:
                                drawLeftArrow(bufferGfx, 0xFFFFFF, 0x999999, 100, 20, 5);
                                drawRightArrow(bufferGfx, 0xFFFFFF, 0x999999, 150, 20, 5);
                                drawTextBottomLeft(bufferGfx, 0xEEDD66, 0xAA7722, StringTables.startButtonLabels[0]);
                                break;
                            case 2:
                                drawLeftArrow(bufferGfx, 0xFFFFFF, 0x999999, 100, 40, 5);
                                drawRightArrow(bufferGfx, 0xFFFFFF, 0x999999, 150, 40, 5);
                                drawTextBottomLeft(bufferGfx, 0xEEDD66, 0xAA7722, StringTables.startButtonLabels[0]);
                                drawTextBottomRight(bufferGfx, 0xEEDD66, 0xAA7722, StringTables.startButtonLabels[1]);
                                break;
                            case 3:
                                drawLeftArrow(bufferGfx, 0xFFFFFF, 0x999999, 100, 60, 5);
                                drawRightArrow(bufferGfx, 0xFFFFFF, 0x999999, 150, 60, 5);
                                drawTextBottomLeft(bufferGfx, 0xEEDD66, 0xAA7722, StringTables.startButtonLabels[0]);
                                drawTextBottomRight(bufferGfx, 0xEEDD66, 0xAA7722, StringTables.startButtonLabels[1]);
                                break;
                            case 4:
                                drawLeftArrow(bufferGfx, 0xFFFFFF, 0x999999, 100, 80, 5);
                                drawRightArrow(bufferGfx, 0xFFFFFF, 0x999999, 150, 80, 5);
                                drawTextBottomLeft(bufferGfx, 0xEEDD66, 0xAA7722, StringTables.startButtonLabels[0]);
                                drawTextBottomRight(bufferGfx, 0xEEDD66, 0xAA7722, StringTables.startButtonLabels[1]);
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
        // This block runs after the buffered frame, whatever renderEnabled holds, and draws straight
        // onto the screen Graphics, so the zoom appears on top of what was just copied. Each paint
        // call moves state on by at most one step, so the sequence needs repeated repaints to
        // finish.
        if (transitionActive) {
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
                    for (int i = 0; i < storyTriggers.length; i++) {
                        if (storyTriggers[i].kind == 1 && storyProgress == storyTriggers[i].requiredBonus && currentLevel == storyTriggers[i].target) {
                            cutsceneIndex = i;

                            state = 4;
                            // Returning here ends paint at once; nothing follows this block
                            // anyway.
                            return;
                        }
                    }

                    state = 3;
                    break;
                case 3:
                    // Clearing transitionActive and setting renderEnabled hands drawing back to the buffered
                    // path above on the next paint.
                    transitionActive = false;
                    paused = false;
                    renderEnabled = true;

                    enterMenu((byte) 9, (byte) 100);
                    break;
                case 4:
                    transitionActive = false;
                    paused = false;
                    renderEnabled = true;

                    enterMenu((byte) 7, (byte) 2);
                    break;
                case 5:
                    // Dropping the reference lets the image be collected before the final reset in
                    // state 6.
                    if (zoomImage != null) zoomImage = null;

                    state = 6;
                    break;
                case 6:
                    transitionActive = false;
                    paused = false;
                    renderEnabled = true;
                    break;
                default:
                    break;
            }
        }
    }

    // =====================================================================
    //  Input handling
    // =====================================================================
    protected final void keyPressed(int keyCode) {
        // While inputEnabled is false, every key event wipes all pending key state and is dropped,
        // so no key is recorded until inputEnabled is true again.
        if (!inputEnabled) {
            clearKeys();
            return;
        }

        int mask = keyToMask(keyCode);
        pendingPressedKeys = (pendingPressedKeys | mask);
        keysDown = (keysDown | mask);
    }



    protected final void keyReleased(int keyCode) {
        if (!inputEnabled) {
            clearKeys();
            return;
        }

        int mask = keyToMask(keyCode);
        pendingReleasedKeys = (pendingReleasedKeys | mask);
        keysDown = (keysDown & (~mask));
    }

    //当前帧按键状态查询
    private static final boolean isFired(int mask) {
        if ((pressedKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    private static final boolean isReleased(int mask) {
        if ((releasedKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    private static final boolean isHeld(int mask) {
        if ((heldKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    private static final void clearKeys() {
        keysDown = 0;
        pendingPressedKeys = 0;
        pendingReleasedKeys = 0;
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
        // A press marks touch as down and held. Dragging sets touchDragged until the next press or
        // release.
        pendingTouchPress = true;
        touchDown = true;
        touchDragged = false;
        touchX = pointerX;
        touchY = pointerY;

    }

    protected final void pointerReleased(int pointerX, int pointerY) {
        pendingTouchRelease = true;
        // A release sets pendingTouchRelease, which only clearPointer resets, and ends the hold.
        touchDown = false;
        touchDragged = false;
        touchX = pointerX;
        touchY = pointerY;
    }

    protected final void pointerDragged(int pointerX, int pointerY) {
        touchDragged = true;
        touchX = pointerX;
        touchY = pointerY;
    }

    private void clearPointer() {
        pendingTouchPress = false;
        pendingTouchRelease = false;
        touchDragged = false;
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
     * The edges are exclusive and nothing matches unless touchPressed is set. For the 40x20
     * soft-left box, a touch at x=0 or x=40 misses.
     */
    private boolean isInArea(int areaX, int areaY, int areaW, int areaH) {
        if (touchPressed) if (touchX > areaX && touchX < areaX + areaW && touchY > areaY && touchY < areaY + areaH)
            return true;
        return false;
    }

    /**
     * Only the top-left corner is used. The box is always 30x30, whatever areaW and areaH are.
     */
    private boolean isInButtonOne(int areaX, int areaY, int areaW, int areaH) {
        if (touchReleased) if (touchX > areaX && touchX < areaX + 30 && touchY > areaY && touchY < areaY + 30)
            return true;
        return false;
    }

    private boolean isInButtonTwo(int areaX, int areaY, int areaW, int areaH) {
        if (touchHeld) if (touchX > areaX && touchX < areaX + 30 && touchY > areaY && touchY < areaY + 30)
            return true;
        return false;
    }

    private boolean isMenuButtonPressed() {
        // The button sits 50 px left of the right edge at y=200. With screenWidth 240 it covers x
        // 190..220 and y 200..230.
        if (isInArea((0 + screenWidth) + menuButtonPos[0], 0 + rightButtonPos[1], 30, 30)) {
            return true;
        }
        return false;
    }


    /**
     * An IOException stops the loop, and the images after the failed one stay null.
     */
    private void loadLogoImages() {
        logoImages = new Image[3];
        int index = 0;
        try {
            while (index < logoImages.length) {
                logoImages[index] = Image.createImage("/logo" + index + ".png");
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
        if (logoImages != null) {
            int index = 0;
            while (index < logoImages.length) {
                if (logoImages[index] != null) {
                    logoImages[index] = null;
                }
                index++;
            }
            logoImages = null;
        }
        System.gc();
    }


    private void releaseCornerImages() {
        if (confirmBoxImages != null) {
            int index = 0;
            while (index < confirmBoxImages.length) {
                if (confirmBoxImages[index] != null) {
                    confirmBoxImages[index] = null;
                }
                index++;
            }
            confirmBoxImages = null;
        }
        System.gc();
    }

    private void loadProgressBarImages() {
        loadingBarImages = new Image[2];
        int index = 0;
        try {
            while (index < loadingBarImages.length) {
                loadingBarImages[index] = Image.createImage("/l" + index + ".png");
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
        tipLines = TextRenderer.wrapText(StringTables.tipTexts[TrigMath.randomInRange(0, StringTables.tipTexts.length - 1)], null, (screenWidth - 20));
        phase2 = phase;
        this.bonusChance = bonusChance;

    }

    private void saveSlot(byte slot) {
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
        // The images load once and stay until menuImages is set back to null.
        if (menuImages == null) {
            menuImages = new Image[14];
            try {
                menuImages[0] = Image.createImage("/menuMark.png");
                menuImages[1] = Image.createImage("/menuFont0.png");
                menuImages[2] = Image.createImage("/menuFont1.png");
                menuImages[3] = Image.createImage("/menuFont2.png");
                menuImages[4] = Image.createImage("/menuFont3.png");
                menuImages[5] = Image.createImage("/menuFont4.png");
                menuImages[6] = Image.createImage("/menuFont5.png");
                menuImages[7] = menuImages[2];
                menuImages[8] = Image.createImage("/menuFont6.png");
                menuImages[9] = Image.createImage("/menuFont7.png");
                // menuFont8 is never loaded. Slot 7 reuses the slot 2 image instead of loading its
                // own.
                menuImages[10] = Image.createImage("/menuFont9.png");
                // end.png loads before the two soft-key images. If it fails, slots 11 and 12 stay
                // null. Because the array is already non-null, a failed load is never retried.
                menuImages[13] = Image.createImage("/end.png");
                menuImages[11] = Image.createImage("/uiSoft0.png");
                menuImages[12] = Image.createImage("/uiSoft1.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void initMenuLayout() {
        if (actorCursor == null) {
            actorCursor = new Label();
            actorCursor.loadLayout("/menu0.l330");
        }
        if (spriteSheets[86] == null) {
            spriteSheets[86] = new SpriteSheet("/menu0.g330", "/menu0.png");
        }
        if (playerTemplate == null) {
            playerTemplate = new PlayerUnit(spriteDefs[0]);
            playerTemplate.loadLayout("/spr0.l330");
            // spriteSheets[0] is created together with playerTemplate, so it is filled only on the first
            // call.
            spriteSheets[0] = new SpriteSheet("/spr0.g330", "/spr0.png");
        }
        actorCursor.setPosition(centerX, centerY);
        // The menu panel bounds come from frame 5 of sheet 86, placed at the cursor's position,
        // which is the screen centre.
        menuLeftX = 0 + spriteSheets[86].getFrameLeft(5, actorCursor.getPosX());
        menuTop = 0 + spriteSheets[86].getFrameTop(5, actorCursor.getPosY());
        menuWidth = spriteSheets[86].getFrameWidth(5, actorCursor.getPosX());
        menuHeight = spriteSheets[86].getFrameHeight(5, actorCursor.getPosY());
    }

    private void setMenuItems(short[] items, boolean listMode) {
        animTick = 0;
        menuAction = 0;
        cursorRow = 0;
        menuItems = items;
        this.gameMenuOpen = listMode;
        if (this.gameMenuOpen) {
            // Only list mode changes cameraFollow here; a false listMode leaves it as it was.
            cameraFollow = false;
        }
        // This is the row pitch, the usable menu height shared across the items. With menuHeight
        // 100 and 3 items it is 30 px per row, and the first row starts 5 px below menuTop.
        // An empty items array throws ArithmeticException here.
        menuRowHeight = (menuHeight - 10) / menuItems.length;
        menuFontY = menuTop + 5;
        System.out.println("menuFontY:" + menuFontY);
    }

    private void updateMenu() {


        int stringWidth;
        animTick++;
        switch(menuAction) {
            case 0:
                if (isFired(8192) || isFired(256))  {
                    cursorRow = ((byte) (cursorRow < menuItems.length - 1 ? cursorRow + 1 : 0));
                }
                if (isFired(4096) || isFired(4))  {
                    cursorRow = ((byte) (cursorRow > 0 ? cursorRow - 1 : menuItems.length - 1));
                }
                if (isFired(262144)|| isFired(32) || isFired(65536) || isSoftLeftPressed())  {
                    applyMenuAction(cursorRow);
                }
                // The first touched row is taken and the rest of the frame is skipped. This stops
                // a second action firing in the same update.
                if (touchPressed) for (int i = 0; i < menuItems.length; i++) {
                    if (isInArea(centerX - 40, menuFontY + i * menuRowHeight, 80, 20)) {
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
                    selectedSlot = ((byte) (selectedSlot < StringTables.progressLabels.length - 1 ? selectedSlot + 1 : 0));
                }
                if (isFired(4096) || isFired(4))  {
                    selectedSlot = ((byte) (selectedSlot > 0 ? selectedSlot - 1 : StringTables.progressLabels.length - 1));
                }
                if (isFired(262144) || isFired(65536) || isFired(32) || isSoftLeftPressed())  {
                    // A slot is loaded only if its archive exists. Touching an empty slot selects
                    // it but does nothing else.
                    if (archiveExists[((int) selectedSlot)]) {
                        enterMenu(((byte) 7), ((byte) 1));
                    }
                }
                if (touchPressed) {
                    for (int slot = 0; slot < StringTables.progressLabels.length; slot++) {
                        // Slot rows are 54 px tall and start 66 px above centre, 88 px wide.
                        if (isInArea(centerX - 44, centerY - 66 + slot * 54, 88, 54)) {
                            selectedSlot = ((byte) slot);
                            if (archiveExists[((int) selectedSlot)]) {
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
                    musicSetting = toggleValue;
                    playTrack(((byte) 1));

                    menuAction = 0;
                }
                if (isFired(131072) || isSoftRightPressed())  {
                    menuAction = 0;
                }
                break;
            case 4:
                if (isFired(32768) || isFired(64) || isInArea(centerX, centerY + 72, 40, 32))  {
                    // Pages wrap at both ends. The cast keeps helpPage a valid index into
                    // controlHelpTexts.
                    helpPage = ((byte) (helpPage < StringTables.controlHelpTexts.length - 1 ? helpPage + 1 : 0));
                    applyHelpPage();
                }
                if (isFired(16384) || isFired(16) || isInArea(centerX - 48, centerY + 72, 40, 32))  {
                    helpPage = ((byte) (helpPage > 0 ? helpPage - 1 : StringTables.controlHelpTexts.length - 1));
                    applyHelpPage();
                }
                // Help text 140 px or wider scrolls back and forth. With stringWidth 200,
                // helpTextScroll runs down to -61 and back up to 1, then repeats. Shorter text stays at
                // 0.
                if ((stringWidth = TextRenderer.font.stringWidth(StringTables.controlHelpTexts[helpPage])) >= 140) {
                    if (scrollReverse) {
                        if (helpTextScroll >= (140 - stringWidth)) {
                            helpTextScroll--;
                        } else {
                            scrollReverse = false;
                        }
                    } else if (helpTextScroll <= 0) {
                        helpTextScroll++;
                    } else {
                        scrollReverse = true;
                    }
                } else {
                    helpTextScroll = 0;
                }
                actorCursor.update();
                playerTemplate.update();
                if (isFired(131072) || isSoftRightPressed())  {
                    menuAction = 0;
                }
                break;
            case 5:
                if (isFired(8192) || isFired(256) || isInArea(centerX - 88, centerY + 4, 176, 100))  {
                    // creditsTopLine is the first credit line shown and wraps between 0 and endLine -
                    // creditsVisibleLines.
                    creditsTopLine = ((byte) (creditsTopLine < endLine - creditsVisibleLines ? creditsTopLine + 1 : 0));
                }
                if (isFired(4096) || isFired(4) || isInArea(centerX - 88, centerY - 104, 176, 100))  {
                    // If all credit lines fit on one page, endLine - creditsVisibleLines is negative and
                    // creditsTopLine is held at 0 in both directions.
                    if (endLine - creditsVisibleLines < 0) {
                        creditsTopLine = 0;
                    } else {
                        creditsTopLine = ((byte) (creditsTopLine > 0 ? creditsTopLine - 1 : endLine - creditsVisibleLines));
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
                gameMenuOpen = false;
                cameraFollow = true;
                break;
            case 8:
                if (isFired(8192) || isFired(256))  {
                    selectedSlot = ((byte) (selectedSlot < StringTables.progressLabels.length - 1 ? selectedSlot + 1 : 0));
                }
                if (isFired(4096) || isFired(4))  {
                    selectedSlot = ((byte) (selectedSlot > 0 ? selectedSlot - 1 : StringTables.progressLabels.length - 1));
                }
                if (isFired(262144) || isFired(65536) || isFired(32) || isSoftLeftPressed())  {
                    saveSlot(selectedSlot);
                }
                if (touchPressed) {
                    for (int i3 = 0; i3 < StringTables.progressLabels.length; i3++) {
                        if (isInArea(centerX - 44, centerY - 66 + i3 * 54, 88, 54)) {
                            selectedSlot = ((byte) i3);
                            saveSlot(selectedSlot);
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
                    gameMenuOpen = false;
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

    private void applyMenuAction(int row) {
        switch (menuItems[row]) {
            case 2:
                selectedSlot = 0;
                break;
            case 3:
                // Any nonzero musicSetting shows as 1, so the toggle always starts at 0 or 1.
                if (musicSetting == 0) {
                    toggleValue = 0;
                } else {
                    toggleValue = 1;
                }
                break;
            case 4:
                helpPage = 0;
                helpTextScroll = 0;
                scrollReverse = true;
                // Help page n uses cursor animation n + 1. applyHelpPage keeps the same rule.
                actorCursor.setAction(1 + helpPage);
                playerTemplate.setAction(11);
                break;
            case 5:
                creditsTopLine = 0;
                creditLines = StringTables.credits;
                endLine = StringTables.credits.length;
                // This is how many text lines fit in 152 px. With lineHeight 16 that is 9, so 20
                // credit lines give creditsTopLine 0..11.
                creditsVisibleLines = 152 / TextRenderer.getLineHeight();
                break;
            case 6:
                exitPrompt = "确定退出游戏?";
                break;
            case 9:
                // The text wraps 20 px narrower than the menu panel.
                returnPromptLines = TextRenderer.wrapText("是否确定返回主菜单？@未保存的进度将会丢失！", null, (menuWidth - 20));
                break;
        }
        // Item codes double as state numbers. The per-state setup above must run before updateMenu
        // sees the new state.
        menuAction = menuItems[row];
    }

    private void applyHelpPage() {
        helpTextScroll = 0;
        scrollReverse = true;
        actorCursor.setAction((1 + helpPage));
        // Each help page poses the sprite differently, and pages 6 and 7 share the idle pose. Any
        // other value keeps the previous pose.
        switch(helpPage) {
            case 0:
                playerTemplate.setAction(11);
                playerTemplate.setDirection(0);
                break;
            case 1:
                playerTemplate.setAction(1);
                playerTemplate.setDirection(0);
                break;
            case 2:
                playerTemplate.setAction(21);
                playerTemplate.setDirection(2);
                break;
            case 3:
                playerTemplate.setAction(21);
                playerTemplate.setDirection(0);
                break;
            case 4:
                playerTemplate.setAction(2);
                playerTemplate.setDirection(0);
                break;
            case 5:
                playerTemplate.setAction(8);
                playerTemplate.setDirection(0);
                break;
            case 6:
            case 7:
                playerTemplate.setAction(0);
                playerTemplate.setDirection(0);
                break;
        }
    }
 
    private void drawMenu(Graphics graphics)
    {
        spriteSheets[86].drawFrame(graphics, centerX, centerY, 5, 0);
        spriteSheets[86].drawFrame(graphics, centerX, centerY, 6, 0);
        switch(menuAction)
        {
        case 0: // '\0'
            // menuImages[1 + menuItems[i] - 1] is simply menuImages[menuItems[i]]. Rows are
            // protectTime apart, starting at menuTop.
            for(int i = 0; i < menuItems.length; i++)
                drawClippedImage(graphics, menuImages[1 + menuItems[i] - 1], centerX - (menuImages[1 + menuItems[i] - 1].getWidth() >> 1), menuFontY + i * menuRowHeight, 0, 0, 80, 20);

            // cursor blinks by shifting two pixels every other tick
            if(blinkTimer % 4 < 2)
            {
                // Anchor 17 is HCENTER | TOP. In the other phase the left arrow sits 2 pixels
                // further left and the right one 114 instead of 110 from it, so both arrows move 2
                // pixels outward.
                graphics.drawImage(menuImages[0], centerX - 55, menuFontY + cursorRow * menuRowHeight, 17);
                drawImageRegion(graphics, menuImages[0], 2, centerX - 55 + 110, menuFontY + cursorRow * menuRowHeight, 17);
            } else
            {
                graphics.drawImage(menuImages[0], centerX - 55 - 2, menuFontY + cursorRow * menuRowHeight, 17);
                drawImageRegion(graphics, menuImages[0], 2, centerX - 55 - 2 + 114, menuFontY + cursorRow * menuRowHeight, 17);
            }
            drawImageAtBottomLeft(graphics, menuImages, (byte)11);
            break;

        case 1: // '\001'
            break;

        case 2: // '\002'
            spriteSheets[86].drawFrame(graphics, centerX, centerY, 8, 0);
            spriteSheets[86].drawFrame(graphics, centerX, centerY, 9 + selectedSlot, 0);
            if(blinkTimer % 4 < 2)
            {
                // Save slots are 56 pixels apart starting at centerY - 65, and each slot's text
                // sits 25 pixels lower.
                graphics.drawImage(menuImages[0], centerX - 61, (centerY - 65) + selectedSlot * 56, 17);
                drawImageRegion(graphics, menuImages[0], 2, centerX - 61 + 120, (centerY - 65) + selectedSlot * 56, 17);
            } else
            {
                graphics.drawImage(menuImages[0], centerX - 61 - 2, (centerY - 65) + selectedSlot * 56, 17);
                drawImageRegion(graphics, menuImages[0], 2, (centerX - 61 - 2) + 124, (centerY - 65) + selectedSlot * 56, 17);
            }
            // The loop length comes from progressLabels, but archiveExists and archiveEntries are
            // indexed with it, so both must be at least as long. An entry is drawn as e0.e1.e2
            // e3:e4. A slot with no entry shows the fixed string instead.
            for(int i = 0; i < StringTables.progressLabels.length; i++)
                if(archiveExists[i])
                    TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], new StringBuffer().append(archiveEntries[i][0]).append(".").append(archiveEntries[i][1]).append(".").append(archiveEntries[i][2]).append(" ").append(archiveEntries[i][3]).append(":").append(archiveEntries[i][4]).toString(), centerX, (centerY - 65 + 25) + i * 56, 17);
                else
                    TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], "\uFF08\u65E0\u5B58\u6863\uFF09", centerX, (centerY - 65 + 25) + i * 56, 17);

            drawImageAtBottomLeft(graphics, menuImages, (byte)11);
            drawImageAtBottomRight(graphics, menuImages, (byte)12);
            break;

        case 3: // '\003'
            spriteSheets[86].drawFrame(graphics, centerX, centerY, 12, 0);
            spriteSheets[86].drawFrame(graphics, centerX, centerY, 13, 0);
            graphics.drawImage(menuImages[3], centerX, centerY - 85, 3);
            spriteSheets[86].drawFrame(graphics, centerX, centerY, 14 + toggleValue, 0);
            drawImageAtBottomLeft(graphics, menuImages, (byte)11);
            drawImageAtBottomRight(graphics, menuImages, (byte)12);
            break;

        case 4: // '\004'
            spriteSheets[86].drawFrame(graphics, centerX, centerY, 12, 0);
            graphics.drawImage(menuImages[4], centerX, centerY - 85, 3);
            spriteSheets[86].drawFrame(graphics, centerX, centerY, 16, 0);
            spriteSheets[86].drawFrame(graphics, centerX, centerY, actorCursor.getFrame(), actorCursor.getFlip());
            spriteSheets[0].drawFrame(graphics, centerX + 40, centerY + 20, playerTemplate.getFrame(), playerTemplate.getFlip());
            // The help text is clipped to a 140 by 24 strip and shifted by helpTextScroll, then the
            // full-screen clip is restored. (24 - line height) >> 1 centres it vertically, so a
            // 16-pixel line gives 4.
            graphics.setClip(centerX - 70, (centerY + 50) - 2, 140, 24);
            TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], StringTables.controlHelpTexts[helpPage], centerX - 70 + helpTextScroll, centerY + 50 + (24 - TextRenderer.getLineHeight() >> 1), 20);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], new StringBuffer().append("").append(helpPage).toString(), centerX, centerY + 76 + (20 - TextRenderer.getLineHeight() >> 1), 17);
            drawImageAtBottomRight(graphics, menuImages, (byte)12);
            break;

        case 5: // '\005'
            spriteSheets[86].drawFrame(graphics, centerX, centerY, 12, 0);
            graphics.drawImage(menuImages[5], centerX, centerY - 85, 3);
            // centerX - -80 - 8 places the bar at centerX + 72, just right of the text clip, which
            // ends at centerX + 70. endLine is passed as max, creditsTopLine as value and creditsVisibleLines
            // as the thumb length.
            drawScrollBar(graphics, colors[0], colors[1], centerX - -80 - 8, centerY - 64, 6, 152, endLine, creditsTopLine, creditsVisibleLines);
            graphics.setClip(centerX - 80, centerY - 64, 150, 152);
            // Only lines creditsTopLine to endLine - 1 are drawn, so creditLines must hold at least
            // endLine entries.
            for(int i = creditsTopLine; i < endLine; i++)
                TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], creditLines[i], centerX - 80, centerY - 64 + (i - creditsTopLine) * TextRenderer.getLineHeight(), 20);

            graphics.setClip(0, 0, screenWidth, screenHeight);
            drawImageAtBottomRight(graphics, menuImages, (byte)12);
            break;

        case 6: // '\006'
            spriteSheets[86].drawFrame(graphics, centerX, centerY, 12, 0);
            graphics.drawImage(menuImages[6], centerX, centerY - 85, 3);
            graphics.setClip(centerX - 80, centerY - 64, 150, 152);
            TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], exitPrompt, centerX - 80, centerY - 64, 20);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            drawImageAtBottomLeft(graphics, menuImages, (byte)11);
            drawImageAtBottomRight(graphics, menuImages, (byte)12);
            break;

        case 7: // '\007'
            break;

        // Draws the same slot list and cursor as case 2.
        case 8: // '\b'
            spriteSheets[86].drawFrame(graphics, centerX, centerY, 8, 0);
            spriteSheets[86].drawFrame(graphics, centerX, centerY, 9 + selectedSlot, 0);
            if(blinkTimer % 4 < 2)
            {
                graphics.drawImage(menuImages[0], centerX - 61, (centerY - 65) + selectedSlot * 56, 17);
                drawImageRegion(graphics, menuImages[0], 2, centerX - 61 + 120, (centerY - 65) + selectedSlot * 56, 17);
            } else
            {
                graphics.drawImage(menuImages[0], centerX - 61 - 2, (centerY - 65) + selectedSlot * 56, 17);
                drawImageRegion(graphics, menuImages[0], 2, (centerX - 61 - 2) + 124, (centerY - 65) + selectedSlot * 56, 17);
            }
            for(int i = 0; i < StringTables.progressLabels.length; i++)
                if(archiveExists[i])
                    TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], new StringBuffer().append(archiveEntries[i][0]).append(".").append(archiveEntries[i][1]).append(".").append(archiveEntries[i][2]).append(" ").append(archiveEntries[i][3]).append(":").append(archiveEntries[i][4]).toString(), centerX, (centerY - 65 + 25) + i * 56, 17);
                else
                    TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], "\uFF08\u65E0\u5B58\u6863\uFF09", centerX, (centerY - 65 + 25) + i * 56, 17);

            drawImageAtBottomLeft(graphics, menuImages, (byte)11);
            drawImageAtBottomRight(graphics, menuImages, (byte)12);
            break;

        case 9: // '\t'
            for(int i = 0; i < returnPromptLines.length; i++)
                TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], returnPromptLines[i], centerX, centerY - 64 + i * TextRenderer.getLineHeight(), 17);

            drawImageAtBottomLeft(graphics, menuImages, (byte)11);
            drawImageAtBottomRight(graphics, menuImages, (byte)12);
            break;

        case 10: // '\n'
        case 11: // '\013'
            // confirmBox holds x, y, rows and columns, counted in cells of boxCellSize. The two
            // answers sit at the box's bottom-left and bottom-right, inset 5 pixels. They are
            // measured with TextRenderer.font, so the alignment holds only while that font is the
            // one set on graphics.
            graphics.drawImage(menuImages[13], centerX, centerY, 3);
            Game game = this;
            graphics.setColor(0xffffff);
            graphics.drawString("\u662F", game.confirmBox[0] + 5, (game.confirmBox[1] + game.confirmBox[2] * game.boxCellSize) - TextRenderer.font.getHeight() - 5, 20);
            graphics.drawString("\u5426", (game.confirmBox[0] + game.confirmBox[3] * game.boxCellSize) - TextRenderer.font.stringWidth("\u5426") - 5, (game.confirmBox[1] + game.confirmBox[2] * game.boxCellSize) - TextRenderer.font.getHeight() - 5, 20);
            break;
        }
	}
	
	private static void drawScrollBar(Graphics graphics, int bgColor, int fillColor, int x, int y, int unusedWidth, int height, int max, int value, int limit)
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

    private static void drawLeftArrow(Graphics graphics, int colorA, int colorB, int unusedX, int y, int unusedSize)
    {
        graphics.setColor(colorA);
        // The x range is fixed at 100 to 105 whatever unusedX holds. Two triangles let the upper
        // and lower halves take different colours.
        graphics.fillTriangle(100, y, 105, y - 5, 105, y);
        graphics.setColor(colorB);
        graphics.fillTriangle(100, y, 105, y, 105, y + 5);
    }
	
	private static void drawRightArrow(Graphics graphics, int colorA, int colorB, int unusedX, int y, int unusedSize)
    {
        graphics.setColor(colorA);
        // The x range is fixed at 145 to 150 whatever unusedX holds.
        graphics.fillTriangle(150, y, 145, y, 145, y - 5);
        graphics.setColor(colorB);
        graphics.fillTriangle(150, y, 145, y + 5, 145, y);
    }
	
	// Creates the entity instances for every object placed in the level, loading templates on demand.
	 private void spawnSceneCast()
    {
        // These arrays are sized from the per-category counts, which must match the objects placed
        // in the level.
        activeEnemies = new Monster[monsterCount];
        bosses = new Projectile[bossCount];
        npcs = new Trap[npcCount];
        // The level is told the trap count before any trap is created.
        level.npcCount = npcCount;
        placedActors = new Actor[placedActorCount];
        for(int i = 0; i < objects.length; i++)
        {
            // slotIndex is reused as the instance's slot in its category array. It must be below
            // that category's count and distinct within the category, or a later object replaces
            // an earlier one.
            switch(spriteDefs[objects[i].kind].category)
            {
            case 0: // '\0'
                // The byte cast keeps only the low 8 bits of facing as a signed value, so 200
                // arrives as -56.
                player.spawn((short)(byte)objects[i].facing, objects[i].x);
                player.setPosY(objects[i].y);
                player.setSize(objects[i].width, objects[i].height);
                player.active = objects[i].active;
                break;

            case 1: // '\001'
                // A template is loaded once per kind and shared. Every instance copies from it,
                // then takes its own size, timing, position and active flag.
                if(monsterTemplates[objects[i].kind] == null)
                    loadMonster(objects[i].kind);
                (activeEnemies[objects[i].slotIndex] = new Monster()).copyFrom(monsterTemplates[objects[i].kind]);
                activeEnemies[objects[i].slotIndex].setSize(objects[i].width, objects[i].height);
                // Only monsters also receive their size as origin.
                activeEnemies[objects[i].slotIndex].setWakeRange(objects[i].width, objects[i].height);
                activeEnemies[objects[i].slotIndex].setFacing(objects[i].facing);
                activeEnemies[objects[i].slotIndex].setPosX(objects[i].x);
                activeEnemies[objects[i].slotIndex].setPosY(objects[i].y);
                activeEnemies[objects[i].slotIndex].setHome(objects[i].x, objects[i].y);
                activeEnemies[objects[i].slotIndex].active = objects[i].active;
                break;

            case 2: // '\002'
                if(bossTemplates[objects[i].kind] == null)
                    loadBoss(objects[i].kind);
                (bosses[objects[i].slotIndex] = new Projectile()).copyFrom(bossTemplates[objects[i].kind]);
                bosses[objects[i].slotIndex].setSize(objects[i].width, objects[i].height);
                bosses[objects[i].slotIndex].setFacing(objects[i].facing);
                bosses[objects[i].slotIndex].setPosX(objects[i].x);
                bosses[objects[i].slotIndex].setPosY(objects[i].y);
                bosses[objects[i].slotIndex].active = objects[i].active;
                break;

            case 3: // '\003'
                if(npcTemplates[objects[i].kind] == null)
                    loadNpc(objects[i].kind);
                (npcs[objects[i].slotIndex] = new Trap()).copyFrom(npcTemplates[objects[i].kind]);
                npcs[objects[i].slotIndex].setSize(objects[i].width, objects[i].height);
                npcs[objects[i].slotIndex].setFacing(objects[i].facing);
                npcs[objects[i].slotIndex].setPosX(objects[i].x);
                npcs[objects[i].slotIndex].setPosY(objects[i].y);
                npcs[objects[i].slotIndex].active = objects[i].active;
                break;

            case 4: // '\004'
                if(placedActorTemplates[objects[i].kind] == null)
                {
                    short spriteId = objects[i].kind;
                    Game game = this;
                    // Only kinds 77 to 88 and 89 to 94 build their template here. The cost field
                    // picks the resource number, offset by 50 for the am files and by 67 for the
                    // ef files. It also indexes the shared sprite sheet, which is created only if
                    // an earlier kind has not already loaded it.
                    if(spriteId >= 77 && spriteId <= 88)
                    {
                        game.placedActorTemplates[spriteId] = new Actor(spriteDefs[spriteId]);
                        game.placedActorTemplates[spriteId].load(new StringBuffer().append("/am").append(spriteDefs[spriteId].imageIndex - 50).append(".l330").toString());
                        game.loadHeadSprite(spriteDefs[spriteId].headIndex);
                        if(game.spriteSheets[spriteDefs[spriteId].imageIndex] == null)
                            game.spriteSheets[spriteDefs[spriteId].imageIndex] = new SpriteSheet(new StringBuffer().append("/am").append(spriteDefs[spriteId].imageIndex - 50).append(".g330").toString(), new StringBuffer().append("/am").append(spriteDefs[spriteId].imageIndex - 50).append(".png").toString());
                    }
					if(spriteId >= 89 && spriteId <= 94)
                    {
                        game.placedActorTemplates[spriteId] = new Actor(spriteDefs[spriteId]);
                        System.out.println(new StringBuffer().append("ef         ").append(spriteDefs[spriteId].imageIndex).toString());
                        game.placedActorTemplates[spriteId].load(new StringBuffer().append("/ef").append(spriteDefs[spriteId].imageIndex - 67).append(".l330").toString());
                        game.loadHeadSprite(spriteDefs[spriteId].headIndex);
                        if(game.spriteSheets[spriteDefs[spriteId].imageIndex] == null)
                            game.spriteSheets[spriteDefs[spriteId].imageIndex] = new SpriteSheet(new StringBuffer().append("/ef").append(spriteDefs[spriteId].imageIndex - 67).append(".g330").toString(), new StringBuffer().append("/ef").append(spriteDefs[spriteId].imageIndex - 67).append(".png").toString());
                    }
                }
                placedActors[objects[i].slotIndex] = new Actor();
                placedActors[objects[i].slotIndex].copyFrom(placedActorTemplates[objects[i].kind]);
                placedActors[objects[i].slotIndex].setSize(objects[i].width, objects[i].height);
                placedActors[objects[i].slotIndex].setFacing(objects[i].facing);
                placedActors[objects[i].slotIndex].setPosX(objects[i].x);
                placedActors[objects[i].slotIndex].setPosY(objects[i].y);
                placedActors[objects[i].slotIndex].active = objects[i].active;
                break;

            default:
                break;
            }
        }
        // The stage starts only after every placed object has its instance.
        startSceneStep(sceneLoadIndex);
    }
	
	 private void loadCartoon(int index)
    {
        // Five slots are allocated on first use, so index must be 0 to 4. Each slot's layout and
        // sheet load once and stay until releaseCartoon.
        if(actors == null)
        {
            actors = new Label[5];
            cartoonImages = new SpriteSheet[5];
        }
        if(actors[index] == null)
        {
            actors[index] = new Label();
            actors[index].loadLayout(new StringBuffer().append("/cartoon").append(index).append(".l330").toString());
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
        if(cartoonFrames != null)
        {
            for(int i = 0; i < game.cartoonFrames.length; i++)
                if(game.cartoonFrames[i] != null)
                    game.cartoonFrames[i] = null;

            game.cartoonFrames = null;
        }
        System.gc();
    }
	
	// Prepares wrapped text that scrolls upward while fading between the two colours.
	 private void initScrollText(String text, int fromRgb, int toRgb, int wrapWidth, int bandHeight, int speed)
    {
        stepTimer = 0;
        // Lines wrap at 160 pixels. The three extra parameters are not read.
        textLines = TextRenderer.wrapText(text, null, 160);
        scrollSpeed = 1;
        // Precedence makes this (80 + font height) >> 1, half the 80-pixel band plus half a line,
        // so a 16-pixel font gives 48. It is both the number of steps in a full colour fade and
        // the divisor below, so it must stay above zero.
        fadeSteps = 80 + TextRenderer.getFontHeight() >> 1;
        // This is the total scroll distance: the band height plus the height of every wrapped
        // line. The last line has then scrolled fully through before advanceScrollText reports
        // completion.
        scrollLength = 80 + TextRenderer.getFontHeight() * TextRenderer.getLineCount();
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
        // fadeSteps gets a zero step and never changes.
        colorStep[0] = (colorTo[0] - colorFrom[0]) / fadeSteps;
        colorStep[1] = (colorTo[1] - colorFrom[1]) / fadeSteps;
        colorStep[2] = (colorTo[2] - colorFrom[2]) / fadeSteps;
    }
	
	private boolean advanceScrollText()
    {
        // The text advances scrollSpeed pixels per call, and initScrollText sets that to 1.
        stepTimer += scrollSpeed;
        if(stepTimer >= scrollLength)
            return true;
        return false;
    }
	
	private void drawScrollText(Graphics graphics, int x, int baseY, int unused, int scroll)
    {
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
            // fadeSteps and then falls back, so the colour brightens and then dims.
            if((delta = scroll - line * TextRenderer.getLineHeight()) < fadeSteps)
                phase = delta % fadeSteps;
            else
                phase = fadeSteps - delta % fadeSteps;
            // A line at peak phase that has reached the top of the band is drawn in fromRgb
            // instead of the peak colour.
            if((phase == fadeSteps || phase == fadeSteps - 1) && lineY < baseY + TextRenderer.getLineHeight())
                phase = 0;
            graphics.setColor(colorFrom[0] + colorStep[0] * phase, colorFrom[1] + colorStep[1] * phase, colorFrom[2] + colorStep[2] * phase);
            graphics.drawString(textLines[line], x, lineY, 20);
        }
    }


	// ==========================================================================
	// 每帧更新脚本步骤
	// ==========================================================================
	private void updateScene() {
		stepTimer++;

		switch (phase) {
			case 0: {
				EffectFrame step;
				switch ((step = scenes[sceneLoadIndex]).type) {
					case 0:
						switch (step.effectKind) {
							case 0:
								// stepTimer was reset by startSceneStep when this fade started, so this
								// waits 40 frames. renderEnabled is cleared here after startSceneStep set it.
								if (stepTimer >= 40) {
									fadeActive = false;
									renderEnabled = false;
									phase = 2;
								}
								break;
							case 1:
								if (stepTimer >= 40) {
									fadeActive = false;
									renderEnabled = false;
									phase = 2;
								}
								break;
							case 2:
								// Grows 5 per frame, so 0 to 40 takes 8 frames. The clamp keeps
								// the bar at exactly 40.
								barHeight += 5;
								if (barHeight >= 40) {
									barHeight = 40;
									phase = 2;
								}
								break;
							case 3:
								// Shrinks 5 per frame, so 40 to 0 takes 8 frames. The clamp stops
								// it going negative.
								barHeight -= 5;
								if (barHeight <= 0) {
									barHeight = 0;
									letterboxShown = false;
									phase = 2;
								}
								break;
							case 4:
								phase = 2;
								break;
							case 5:
								phase = 2;
								break;
						}
						break;

					// 等待指定帧数
					case 1:
						if (stepTimer >= step.duration) {
							phase = 2;
						}
						break;

					case 2:
						switch (step.cameraMode) {
							case 0:
								phase = 2;
								break;
							case 1:
								if (collider.stepCameraToward(step.panX, step.panY, step.panSpeed)) {
									phase = 2;
								}
								break;
							case 2:
								phase = 2;
								break;
							case 3:
								// Waits for the countdown that startSceneStep set to 10 for this camera
								// mode.
								if (cameraRect.shakeTicks <= 0) {
									phase = 2;
								}
								break;
						}
						break;

					// 单个对象移动
					case 4:
						// moveKind 0, 1 and 3 end when the object's move time counts down to zero.
						// moveKind 2 ends when the object reaches the step's target coordinate.
						Actor2 target = resolveTarget(objects[step.objectIndex]);
						switch (step.moveKind) {
							case 0:
								target.setMoveTime(target.getMoveTime() - 1);
								if (target.getMoveTime() <= 0) {
									phase = 2;
								}
								break;
							case 1:
								target.setMoveTime(target.getMoveTime() - 1);
								if (target.getMoveTime() <= 0) {
									phase = 2;
								}
								break;
							case 2:
								// Directions 2 and 8 stop on targetY, and 4 and 6 stop on targetX.
								switch (target.direction) {
									case 2:
										if (target.moveUpTo(step.targetY)) {
											phase = 2;
										}
										break;
									case 4:
										if (target.moveLeftTo(step.targetX)) {
											phase = 2;
										}
										break;
									case 6:
										if (target.moveRightTo(step.targetX)) {
											phase = 2;
										}
										break;
									case 8:
										if (target.moveDownTo(step.targetY)) {
											phase = 2;
										}
										break;
								}
								break;
							case 3:
								target.setMoveTime(target.getMoveTime() - 1);
								if (target.getMoveTime() <= 0) {
									phase = 2;
								}
								break;
						}
						break;

					case 5:
						if (updateDialog()) {
							scriptDialogOpen = false;
							phase = 2;
						}
						break;

					case 6:
						switch (step.rewardKind) {
							case 0:
								if (checkMessageInput(-1, 0, 0, screenWidth, screenHeight)) {
									scriptMessageShown = false;
									phase = 2;
								}
								break;
							case 1:
								applyReward(false, step.rewardIndex, (short) 0);
								break;
						}
						break;

					case 7:
						switch (step.menuKind) {
							case 0:
								// 滚动文字移出左边后从屏幕中间重新开始
								messageX -= 2;
								if (messageX <= -TextRenderer.font.stringWidth(message)) {
									messageX = screenWidth >> 1;
								}
								switch (tutorialKind) {
									case 0:
										// State 0 waits for the key or soft key, 1 runs the
										// selection each frame, 2 checks the result, and 3 waits
										// for the shown message to be dismissed. State 2 is
										// entered outside this method.
										switch (tutorialState) {
											case 0: {
												if (isFired(131072) || isSoftRightPressed()) {
													openMenu(equipTutorialEntries, (byte) 1);
													tutorialState = 1;
												}
												break;
											}

											case 1: {
												updateTouchKeys();
												update();
												break;
											}

											case 2: {
												// Passing moves the script on at once. Otherwise a
												// message is shown and state 3 waits for it to be
												// dismissed.
												if (!menuLocked && player.allSlotsFilled()) {
													tutorialActive = false;
													phase = 2;
												} else {
													showMessage(false, 22, null);
													tutorialState = 3;
												}
												break;
											}

											case 3:
												if (checkMessageInput(1, 0, 0, screenWidth, screenHeight)) {
													tutorialActive = false;
													phase = 2;
												}
												break;
										}
										break;

									case 1:
										switch (tutorialState) {
											case 0: {
												if (isFired(131072) || isSoftRightPressed()) {
													openMenu(skillTutorialEntries, (byte) 3);
													tutorialState = 1;
												}
												break;
											}
											case 1: {
												updateTouchKeys();
												update();
												break;
											}
											case 2: {
												if (!menuLocked && player.allSkillSlotsFilled()) {
													tutorialActive = false;
													phase = 2;
												} else {
													showMessage(true, 23, null);
													tutorialState = 3;
												}
												break;
											}

											case 3:
												if (checkMessageInput(1, 0, 0, screenWidth, screenHeight)) {
													tutorialActive = false;
													phase = 2;
													// After the message on menu 1 is dismissed, the
													// player is given this fixed equipment set before
													// the script continues.
													short[] fullEquip = {2, 5, 9, 10, -1, -1};
													player.setQuickSlots(fullEquip);
												}
												break;
										}
										break;
								}

								if (menuLocked) {
									advanceMessage();
								}
								break;
							case 1:
								if (checkMessageInput(-1, 0, 0, screenWidth, screenHeight)) {
									scriptMessageShown = false;
									phase = 2;
								}
								break;
						}
						break;

					case 9:
						switch (eventKind) {
							case 0:
								switch (eventPhase) {
									case 0:
										actors[3].update();
										actors[4].update();
										// The casts require actors[3] and actors[4] to be Actor2
										// instances. Both animate until actor 3 reaches its
										// next-to-last frame.
										if (((Actor2) actors[3]).frame == actors[3].getFrameCount() - 2) {
											eventPhase = 1;
										}
										break;

									case 1:
										actors[3].update();
										actors[4].update();
										// Actor 3 loops between its last two frames until actor 4
										// reaches its last frame. Then stepTimer restarts for the
										// hold.
										if (((Actor2) actors[3]).frame == actors[3].getFrameCount() - 1) {
											actors[3].setFrame(actors[3].getFrameCount() - 2);
										}
										if (((Actor2) actors[4]).frame == actors[4].getFrameCount() - 1) {
											stepTimer = 0;
											eventPhase = 2;
										}
										break;

									case 2:
										actors[3].update();
										actors[4].update();
										if (((Actor2) actors[3]).frame == actors[3].getFrameCount() - 1) {
											actors[3].setFrame(actors[3].getFrameCount() - 2);
										}
										if (((Actor2) actors[4]).frame == actors[4].getFrameCount() - 1) {
											actors[4].setFrame(actors[4].getFrameCount() - 2);
										}
										// Both actors loop on their last two frames for 40 frames.
										// Then 10 more frames pass, so the step ends 50 frames
										// after actor 4 finished.
										if (stepTimer >= 40) {
											stepTimer = 0;
											eventPhase = 3;
										}
										break;

									case 3:
										if (stepTimer >= 10) {
											showTransition = false;
											phase = 2;
										}
										break;
								}
								break;
						}
						break;
				}
				break;
			}
			// 多个对象同时按各自的步骤移动
			case 1: {
				for (int i = 0; i < trackedObjects.length; ++i) {
					EffectFrame step = scenes[trackRanges[i][0]];
					switch (step.moveKind) {
						case 0:
							trackedObjects[i].setMoveTime(trackedObjects[i].getMoveTime() - 1);
							// An object moves on only while it is short of its end index. A
							// finished object stays on its moveKind 4 step, which no case here
							// acts on.
							if (trackedObjects[i].getMoveTime() <= 0 && trackRanges[i][0] < trackRanges[i][1]) {
								trackRanges[i][0]++;
								startMoveStep(trackedObjects[i], scenes[trackRanges[i][0]]);
							}
							break;
						case 1:
							trackedObjects[i].setMoveTime(trackedObjects[i].getMoveTime() - 1);
							if (trackedObjects[i].getMoveTime() <= 0 && trackRanges[i][0] < trackRanges[i][1]) {
								trackRanges[i][0]++;
								startMoveStep(trackedObjects[i], scenes[trackRanges[i][0]]);
							}
							break;
						case 2:
							switch (trackedObjects[i].direction) {
								case 2:
									if (trackedObjects[i].moveUpTo(step.targetY) && trackRanges[i][0] < trackRanges[i][1]) {
										trackRanges[i][0]++;
										startMoveStep(trackedObjects[i], scenes[trackRanges[i][0]]);
									}
									break;
								case 4:
									if (trackedObjects[i].moveLeftTo(step.targetX) && trackRanges[i][0] < trackRanges[i][1]) {
										trackRanges[i][0]++;
										startMoveStep(trackedObjects[i], scenes[trackRanges[i][0]]);
									}
									break;
								case 6:
									if (trackedObjects[i].moveRightTo(step.targetX) && trackRanges[i][0] < trackRanges[i][1]) {
										trackRanges[i][0]++;
										startMoveStep(trackedObjects[i], scenes[trackRanges[i][0]]);
									}
									break;
								case 8:
									if (trackedObjects[i].moveDownTo(step.targetY) && trackRanges[i][0] < trackRanges[i][1]) {
										trackRanges[i][0]++;
										startMoveStep(trackedObjects[i], scenes[trackRanges[i][0]]);
									}
									break;
							}
							break;
						case 3:
							trackedObjects[i].setMoveTime(trackedObjects[i].getMoveTime() - 1);
							if (trackedObjects[i].getMoveTime() <= 0 && trackRanges[i][0] < trackRanges[i][1]) {
								trackRanges[i][0]++;
								startMoveStep(trackedObjects[i], scenes[trackRanges[i][0]]);
							}

							break;
					}
				}
				// Phase stays 1 while any object is short of its end step. Once all have reached
				// it, phase becomes 2 and the script advances.
				for (int i = 0; i < trackRanges.length; i++) {
					if (trackRanges[i][0] != trackRanges[i][1]) {
						phase = 1;
						break;
					}
					phase = 2;
				}
				break;
			}
			case 2: {
				// Every index reached here must be a step in scenes, because nothing checks for
				// the end of the array.
				sceneLoadIndex++;
				startSceneStep(sceneLoadIndex);
			}
		}
		// The camera follows the object chosen by a camera mode 0 step, every frame, until a mode
		// 1 or 2 step turns this off.
		if (hasTarget) {
			collider.centerCameraOnActor(targetObject, (byte) 0, (byte) 2);
		}

		// Entities tick every frame whatever the phase, so they keep moving while a step waits.
		player.update();

		for (int i = 0; i < activeEnemies.length; i++)
			activeEnemies[i].update();

		for (int i = 0; i < npcs.length; i++)
			npcs[i].update();

		for (int i = 0; i < bosses.length; i++)
			bosses[i].update();

		for (int i = 0; i < placedActors.length; i++)
			placedActors[i].update();

		updateEffects();
	}

	// 设置滚动文字，从给定宽度的一半处开始
	private void setScrollText(String message, int width) {
		this.message = message;
		this.messageX = width >> 1;
	}

	// 启动指定的脚本步骤
	private void startSceneStep(int sceneIndex) {
		// Starts step sceneIndex and sets the phase updateScene runs next. Most types use phase 0,
		// and type 3 uses phase 1.
		EffectFrame step;
		switch ((step = scenes[sceneIndex]).type) {
			case 0: {
				stepTimer = 0;
				fadeDirection = step.effectKind;

				switch (fadeDirection) {
					case 0:
						fadeActive = true;
						break;
					case 1:
						fadeActive = true;
						break;
					case 2:
						barHeight = 0;
						letterboxShown = true;
						break;
					case 3:
						letterboxShown = true;
						break;
					case 4:
						backgroundHidden = true;
						break;
					case 5:
						backgroundHidden = false;
						break;
				}
				phase = 0;
				break;
			}
			case 1:
				stepTimer = 0;
				phase = 0;
				break;
			case 2:
				switch (step.cameraMode) {
					case 0:
						hasTarget = true;
						targetObject = resolveTarget(objects[step.cameraTarget]);
						break;
					case 1:
						hasTarget = false;
						break;
					case 2:
						hasTarget = false;
						break;
					case 3:
						cameraRect.shaking = true;
						cameraRect.shakeTicks = 10;
						break;
				}
				phase = 0;
				break;
			case 3: {
				// 收集随后的各段移动步骤，每段以 moveKind == 4 结束
				trackedObjects = new Actor2[step.actorCount];
				trackRanges = new int[step.actorCount][2];
				int index = 0;
				// Requires actorCount of at least 1, and the step after this one must be the first
				// object's first move step.
				trackedObjects[index] = resolveTarget(
						objects[scenes[sceneIndex + 1].objectIndex]);
				trackRanges[index][0] = sceneIndex + 1;

				// Each object gets the range from its first move step to the moveKind 4 step that
				// closes it. Example: sceneIndex 10 and actorCount 2, with moves at 11, 12 and 14
				// and moveKind 4 at 13 and 15. This gives ranges [11,13] and [14,15],
				// sceneLoadIndex becomes 15, and the next step run is 16.
				for (int k = sceneIndex + 1; k < scenes.length; k++) {
					if (scenes[k].moveKind == 4) {
						trackRanges[index][1] = k;
						// When the last object's segment closes, sceneLoadIndex jumps to that step
						// so phase 2 resumes right after all segments.
						if (index >= trackedObjects.length - 1) {
							sceneLoadIndex = k;
							break;
						}
						index++;
						trackedObjects[index] = resolveTarget(
								objects[scenes[k + 1].objectIndex]);
						trackRanges[index][0] = k + 1;
					}
				}
				// Every object starts its first move step in the same frame.
				for (int k = 0; k < trackedObjects.length; k++) {
					startMoveStep(trackedObjects[k], scenes[trackRanges[k][0]]);
				}
				phase = 1;
				break;
			}
			case 4:
				startMoveStep(resolveTarget(objects[step.objectIndex]), step);
				phase = 0;
				break;
			case 5:
				openDialog(step.text, objects[step.speakerIndex].kind, step.portraitSide, step.portraitAction);
				// Cleared by updateScene once updateDialog reports the dialog finished.
				scriptDialogOpen = true;
				phase = 0;
				break;
			case 6:
				switch (step.rewardKind) {
					case 0:
						showMessage(false, 7, null);
						CardData quest = quests[step.rewardIndex];
						switch (quest.kind) {
							case 0:
								player.addQuest(true, quest.id, (short) 0);
								break;
							case 1:
								// When the player holds enough of requiredItem, requiredCount is
								// passed with true. Otherwise the count held is passed with false.
								short count = player.countItem(quest.itemId);
								if (count >= quest.requiredCount) {
									player.addQuest(true, quest.id, quest.requiredCount);
								} else {
									player.addQuest(false, quest.id, count);
								}
								break;
							case 2:
								player.addQuest(false, quest.id, (short) 0);
								break;
						}
						scriptMessageShown = true;
						break;
					case 1:
						resetActionState();
						break;
				}
				scriptRewardActive = true;
				phase = 0;
				break;
			case 7:
				switch (step.menuKind) {
					case 0:
						tutorialActive = true;
						tutorialKind = step.menuId;
						switch (tutorialKind) {
							case 0:
								setScrollText(StringTables.equipHelpTexts[tutorialKind], screenWidth);
								tutorialState = 0;
								break;
							case 1:
								setScrollText(StringTables.equipHelpTexts[tutorialKind], screenWidth);
								tutorialState = 0;
								break;
						}
						phase = 0;
						break;
					case 1:
						showMessage(false, -1, step.messageText);
						scriptMessageShown = true;
						phase = 0;
						break;
				}
				break;
			case 8:
				switch (step.sceneChange) {
					case 0:
						resetSceneState();
						storyProgress = step.bonusValue;
						clearKeys();
						cameraFollow = true;
						phase2 = 8;
						break;
					case 1:
						storyProgress = step.bonusValue;
						cutsceneIndex = step.exitIndex;
						enterMenu((byte) 7, (byte) 2);
						break;
					case 2:
						currentLevel = step.level;
						startX = step.targetX;
						startY = step.targetY;
						startDirection = step.startDirection;
						startAction = step.startAction;
						storyProgress = step.bonusValue;
						enterMenu((byte) 7, (byte) 3);
						break;
					case 3:
						endingTicks = 0;
						mode2 = 0;

						initScrollText(
								"\u65e0\u6570\u90aa\u6c14\u7b3c\u7f69\u5b89\u9091\u4e0a\u7a7a\uff0c@\u9ed1\u96fe\u4e2d\u9690\u73b0\u56db\u5c0a\u9752\u94dc\u5927\u9f0e\uff0c@\u4e5d\u9ece\u65cf\u5230\u5e95\u6709\u4f55\u9634\u8c0b\uff0c@\u96c6\u9f50\u56db\u5723\u4e4b\u529b\u5230\u5e95\u6709\u4f55\u79d8\u5bc6\u5b58\u5728\uff0c@\u656c\u8bf7\u671f\u5f85\u8f69\u8f95\u4e4b\u7eb9\u7b2c\u4e8c\u90e8\uff0c@\u8c1c\u5e95\u5373\u5c06\u63ed\u5f00\u2026\u2026!",
								0,
								16777215,
								160,
								80,
								1);
						phase2 = 11;

						break;
				}
				break;
			case 9:
				switch (eventKind = step.eventId) {
					case 0:
						showTransition = true;
						eventPhase = 0;
						break;
				}
				phase = 0;
				break;
		}
		// Set after every step starts. Fade steps 0 and 1 clear it again when their 40 frames end.
		renderEnabled = true;
	}

    /**
     * Type 0 places the actor and then sets visibility and action. Type 1 changes action and
     * motion, type 2 changes motion only. Type 3 sets action 10 and then fires from 2 pixels below
     * the actor. Other types do nothing.
     */
    private void startMoveStep(Actor2 actor, EffectFrame step) {
        switch (step.moveKind) {
            case 1: {
                actor.setAction(step.action);
                applyCommand(actor, step.motionValue, step.motionKind);
                return;
            }
            case 2: {
                applyCommand(actor, step.motionValue, step.motionKind);
                return;
            }
            case 3: {
                actor.setAction(10);
                playEffect(
                        (byte) 1,
                        (byte) step.bulletType,
                        actor.getPosX(),
                        actor.getPosY() + 2,
                        40, 0, 0, 0,
                        (byte) 0, 0, 0);
                return;
            }
            case 0: {
                actor.init(step.posX, step.posY, step.facing);
                applyCommand(actor, step.motionValue, step.motionKind);
                actor.visible = step.visible;
                actor.enabled = step.visible;
                actor.setAction(step.action);
                return;
            }
        }
    }

    /**
     * Sets the motion first and then takes one step at the actor's speed. Any direction other than
     * 2, 4, 6 or 8 leaves the actor where it is.
     */
    private static void applyCommand(Actor2 actor, short ticks, short direction) {
        actor.setMotion((byte) direction, ticks);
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
        switch (spriteDefs[spawn.kind].category) {
            case 0:
                target = player;
                break;
            case 1:
                target = activeEnemies[spawn.slotIndex];
                break;
            case 2:
                target = bosses[spawn.slotIndex];
                break;
            case 3:
                target = npcs[spawn.slotIndex];
                break;
            case 4:
                target = placedActors[spawn.slotIndex];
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
        if (index != -1 && headSheets[index] == null) {
            headSheets[index] = new SpriteSheet("/head" + index + ".g330", "/head" + index + ".png");
        }
    }

    /**
     * Opens the dialog box below the screen and sizes it to the text. faceSlot -1 means no
     * portrait; any other value needs headSprites and headSheets at that index already filled by
     * loadHeadSprite.
     */
    private void openDialog(String text, short speaker, short side, short faceAction) {
        dialogBoxOpen = true;
        dialogState = 0;
        dialogPage = 0;
        speakerId = speaker;
        faceSlot = spriteDefs[speakerId].headIndex;
        faceSide = side;
        // dialogTop holds the box's top edge; it starts at screenHeight so the box begins fully off
        // the bottom.
        dialogTop = screenHeight;
        dialogCols = (screenWidth / 12);
        // Box height in 12-pixel tile rows, enough for three text lines plus one row. With a
        // 16-pixel font: (20 * 3) / 12 = 5, plus 1 gives 6 rows, so dialogHeight is 72 pixels.
        dialogRows = (1 + ((TextRenderer.getFontHeight() + 4) * 3) / 12);
        dialogHeight = dialogRows * 12;
        if (faceSlot != -1) {
            // Wrap width leaves 12 pixels of margin per side, and with a portrait another 90 for
            // the face. On a 240-wide screen that is 126 pixels with a face and 216 without.
            dialogTextWidth = screenWidth - 24 - 90;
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
            headSprites[faceSlot].setAction(faceAction);
        } else {
            dialogTextWidth = screenWidth - 24;
        }
        lines = TextRenderer.wrapText(text, null, dialogTextWidth);
        lineCount = (short) TextRenderer.getLineCount();
        // Pages hold three lines, so maxPage is the last page index: 6 lines give 1 and 7 lines
        // give 2. No lines gives -1, which closes the dialog on the first press.
        if (lineCount % 3 == 0) {
            dialogMaxPage = lineCount / 3 - 1;
        } else {
            dialogMaxPage = lineCount / 3;
        }
    }

    // states: 0 slide box in, 1 slide face in, 2 slide face out, 3 show text, 4 slide box out
    private boolean updateDialog() {
        switch (dialogState) {
            case 0:
                // Rises 30 pixels per frame and is clamped to screenHeight - dialogHeight. With a
                // 72-pixel box this takes three frames.
                dialogTop -= 30;
                if (dialogTop <= screenHeight - dialogHeight) {
                    dialogTop = screenHeight - dialogHeight;
                    if (faceSlot == -1) {
                        dialogState = 3;
                    } else {
                        dialogState = 1;
                    }
                }
                break;
            case 1:
                headSprites[faceSlot].advance();
                switch (faceSide) {
                    case 0:
                        // Snap to exactly half the width inside the edge, so an overshoot from the
                        // 30-pixel step never shows.
                        if (headSprites[faceSlot].getPosX() >= 0 + (headSprites[faceSlot].getWidth() >> 1)) {
                            headSprites[faceSlot].setPosition(0 + (headSprites[faceSlot].getWidth() >> 1), 0 + screenHeight);
                            dialogState = 3;
                        }
                        break;
                    case 1:
                        if (headSprites[faceSlot].getPosX() <= 0 + screenWidth - (headSprites[faceSlot].getWidth() >> 1)) {
                            headSprites[faceSlot].setPosition(0 + screenWidth - (headSprites[faceSlot].getWidth() >> 1), 0 + screenHeight);
                            dialogState = 3;
                        }
                        break;
                }
                break;
            case 2:
                headSprites[faceSlot].advance();
                switch (faceSide) {
                    case 0:
                        if (headSprites[faceSlot].getPosX() <= 0 - (headSprites[faceSlot].getWidth() >> 1)) {
                            headSprites[faceSlot].setPosition(0 - (headSprites[faceSlot].getWidth() >> 1), 0 + screenHeight);
                            dialogState = 4;
                        }
                        break;
                    case 1:
                        if (headSprites[faceSlot].getPosX() >= 0 + screenWidth + (headSprites[faceSlot].getWidth() >> 1)) {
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
                    if (dialogPage < dialogMaxPage) {
                        dialogPage += 1;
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
                dialogTop += 30;
                if (dialogTop >= screenHeight) {
                    dialogTop = screenHeight;
                    dialogBoxOpen = false;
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
                paintBackground(graphics, 0, dialogTop);
                return;
            case 1:
                paintBackground(graphics, 0, dialogTop);
                if (faceSlot != -1) {
                    headSheets[faceSlot].drawFrame(
                            graphics,
                            headSprites[faceSlot].getPosX(),
                            headSprites[faceSlot].getPosY(),
                            headSprites[faceSlot].getAction(),
                            headSprites[faceSlot].getFrame());
                    return;
                }
                break;
            case 2:
                paintBackground(graphics, 0, dialogTop);
                if (faceSlot != -1) {
                    headSheets[faceSlot].drawFrame(
                            graphics,
                            headSprites[faceSlot].getPosX(),
                            headSprites[faceSlot].getPosY(),
                            headSprites[faceSlot].getAction(),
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
                                spriteDefs[speakerId].title,
                                0 + screenWidth
                                - (TextRenderer.font.stringWidth(spriteDefs[speakerId].title) + 24),
                                dialogTop - (TextRenderer.getFontHeight() + 10));
                        break;
                    case 1:
                        paintLabel(
                                graphics,
                                spriteDefs[speakerId].title,
                                10,
                                dialogTop - (TextRenderer.getFontHeight() + 10));
                        break;
                }
                // The box is painted after the label, so it covers whatever part of the label
                // reaches below the box top.
                paintBackground(graphics, 0, dialogTop);
                graphics.setColor(colors[1]);
                if (faceSlot != -1) {
                    switch (faceSide) {
                        case 0:
                            // Text starts at x 102 to clear the 90-pixel portrait area plus the
                            // 12-pixel margin. Anchor 20 is TOP|LEFT.
                            for (int line = 0; line < 3; line++) {
                                if (line + dialogPage * 3 < lines.length) {
                                    graphics.drawString(
                                            lines[line + dialogPage * 3],
                                            102,
                                            0 + dialogTop + 4 + line * (4 + TextRenderer.getFontHeight()),
                                            20);
                                }
                            }
                            break;
                        case 1:
                            for (int line = 0; line < 3; line++) {
                                if (line + dialogPage * 3 < lines.length) {
                                    graphics.drawString(
                                            lines[line + dialogPage * 3],
                                            12,
                                            0 + dialogTop + 4 + line * (4 + TextRenderer.getFontHeight()),
                                            20);
                                }
                            }
                            break;
                    }
                } else {
                    for (int line = 0; line < 3; line++) {
                        if (line + dialogPage * 3 < lines.length) {
                            graphics.drawString(
                                    lines[line + dialogPage * 3],
                                    0 + ((screenWidth - dialogTextWidth) >> 1),
                                    0 + dialogTop + 4 + line * (4 + TextRenderer.getFontHeight()),
                                    20);
                        }
                    }
                }
                // The portrait is drawn last so it overlaps the box.
                if (faceSlot != -1) {
                    headSheets[faceSlot].drawFrame(
                            graphics,
                            headSprites[faceSlot].getPosX(),
                            headSprites[faceSlot].getPosY(),
                            headSprites[faceSlot].getAction(),
                            headSprites[faceSlot].getFrame());
                    return;
                }
                break;
            case 4:
                paintBackground(graphics, 0, dialogTop);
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
        paintTiled(graphics, images[23], left, top, dialogRows, dialogCols);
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

    private void fillTranslucentRect(Graphics graphics, int x, int y, int width, int height, int color) {
        // One buffer of five rows is reused for every strip. It is allocated per call and dropped
        // at the end.
        rowBuffer = new int[width * 5];
        for (int index = rowBuffer.length - 1; index >= 0; index--) {
            rowBuffer[index] = color;
        }
        graphics.setClip(x, y, width, height);
        // Strips start inside the area only: the host's drawRGB does not clip to the image, so a
        // strip starting past the bottom edge would fail there.
        for (int row = 0; row * 5 < height; row++) {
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
        if (game.skillTemplates != null) {
            for (int i = 0; i < game.skillTemplates.length; i++) {
                game.skillTemplates[i] = null;
            }
            game.skillTemplates = null;
        }
        if (game.activeUnits != null) {
            for (int i = 0; i < game.activeUnits.length; i++) {
                game.activeUnits[i] = null;
            }
            game.activeUnits = null;
        }
        releaseActors();
        if (game.bulletTemplates != null) {
            for (int i = 0; i < game.bulletTemplates.length; i++) {
                game.bulletTemplates[i] = null;
            }
            game.bulletTemplates = null;
        }
        if (game.effectSlots != null) {
            for (int i = 0; i < game.effectSlots.length; i++) {
                game.effectSlots[i] = null;
            }
            game.effectSlots = null;
        }
        if (game.pickupTemplate != null) {
            game.pickupTemplate = null;
        }
        if (game.pickups != null) {
            for (int i = 0; i < game.pickups.length; i++) {
                game.pickups[i] = null;
            }
            game.pickups = null;
        }
        if (game.doorSprite != null) {
            game.doorSprite = null;
        }
        if (game.doors != null) {
            for (int i = 0; i < game.doors.length; i++) {
                game.doors[i] = null;
            }
            game.doors = null;
        }
        if (game.spriteSheets != null) {
            for (int i = 0; i < game.spriteSheets.length; i++) {
                if (game.spriteSheets[i] != null) {
                    game.spriteSheets[i] = null;
                }
            }
            game.spriteSheets = null;
        }
        releaseCamera();
        if (game.collider != null) {
            game.collider = null;
        }
    }

    /**
     * Lighter than releaseLevel. spriteSheets[0] and every sheet from index 50 up, such as the menu
     * sheets at 86 and 87, are kept for reuse.
     */
    private void releaseBattle() {
        closeMap();
        releaseSprites();
        releaseActors();
        if (this.spriteSheets != null) {
            for (int i = 1; i < 50; i++) {
                if (spriteSheets[i] != null) {
                    spriteSheets[i] = null;
                }
            }
        }
        releaseCamera();
    }

    /**
     * File names are built from the level number. loadTiles must run after loadMap, because the
     * tile set index used for the tileCounts lookup comes from the loaded map.
     */
    private void loadLevel(boolean flag, int levelNumber) {
        level = new Level();
        level.loadMap("/ARPG_" + levelNumber + "_map.dat");
        level.loadMoves("/ARPG_" + levelNumber + "_mov.dat", 25);
        level.loadRects("/ARPG_" + levelNumber + "_rect.dat", "/ARPG_" + levelNumber + "_door.dat");
        level.loadEnemies("/ARPG_" + levelNumber + "_enemy.dat");
        level.loadTiles("/", tileCounts[level.getTileSetIndex()]);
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
                // These slots reuse menuImages entries, so menuImages must be loaded before this
                // call.
                images[14] = menuImages[11];
                images[15] = menuImages[12];
                images[16] = Image.createImage("/uiSoft2.png");
                images[17] = Image.createImage("/uiSoft3.png");
                images[18] = Image.createImage("/uiSoft4.png");
                images[19] = Image.createImage("/uiSoft5.png");
                images[20] = Image.createImage("/uiIconItem.png");
                images[21] = Image.createImage("/uiIconMagic.png");
                images[22] = Image.createImage("/uiCorner0.png");
                images[23] = Image.createImage("/uiCorner1.png");
                images[24] = Image.createImage("/uiCorner2.png");
                images[25] = menuImages[0];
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
     * spriteSheets must have at least 88 slots. The menu bounds come from frame 5 of the menu0 sheet
     * placed at the screen centre.
     */
    private void loadMenu() {
        actorCursor = new Label();
        subMenuCursor = new Label();
        actorCursor.loadLayout("/menu0.l330");
        subMenuCursor.loadLayout("/menu1.l330");
        actorCursor.setPosition(centerX, centerY);
        actorCursor.setAction(0);
        spriteSheets[86] = new SpriteSheet("/menu0.g330", "/menu0.png");
        spriteSheets[87] = new SpriteSheet("/menu1.g330", "/menu1.png");
        menuLeftX = 0 + spriteSheets[86].getFrameLeft(5, actorCursor.getPosX());
        menuTop = 0 + spriteSheets[86].getFrameTop(5, actorCursor.getPosY());
        menuWidth = spriteSheets[86].getFrameWidth(5, actorCursor.getPosX());
        menuHeight = spriteSheets[86].getFrameHeight(5, actorCursor.getPosY());
    }

    /**
     * Sprite definitions are read once: an int count followed by that many records. The per-sprite
     * arrays are rebuilt on every call, sized to that count.
     */
    private void loadDataTables() {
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
        headSheets = new SpriteSheet[16];

        // The player unit and its sheet in spriteSheets[0] are built only once. Definition 0 is the
        // player's.
        if (playerTemplate == null) {
            playerTemplate = new PlayerUnit(spriteDefs[0]);
            playerTemplate.loadLayout("/spr0.l330");
            spriteSheets[0] = new SpriteSheet("/spr0.g330", "/spr0.png");
        }

        if (headSprites[0] == null) {
            loadHeadSprite(spriteDefs[0].headIndex);
        }
        monsterTemplates = new Monster[spriteDefs.length];
        bossTemplates = new Projectile[spriteDefs.length];
        npcTemplates = new Trap[spriteDefs.length];
        placedActorTemplates = new Actor[spriteDefs.length];

        if (itemDefs == null) {
            loadItemDefs("/XY_Item.dat");
        }
        if (quests == null) {
            loadQuests("/XY_Mission.dat");
        }
        if (animations == null) {
            loadSkills("/XY_Magic.dat");
        }
        if (storyTriggers == null) {
            loadScripts("/XY_Anime.dat");
        }
    }

    /**
     * Reads the item table: an int count, then that many ItemData records read back to back from
     * one stream. On an IOException the trace is printed and itemDefs keeps whatever was read up
     * to that point.
     */
    private static void loadItemDefs(String filePath) {
        try {
            // filePath.getClass() is String.class, so the path must be absolute ("/...") to
            // resolve from the resource root.
            DataInputStream is = new DataInputStream(filePath.getClass().getResourceAsStream(filePath));


            itemDefs = new ItemData[is.readInt()];
            new StringBuffer().append("道具数量:").append(itemDefs.length).toString();
            for (int i = 0; i < itemDefs.length; i++) {
                new StringBuffer().append("读取道具:").append(i).toString();
                itemDefs[i] = new ItemData(is);
            }
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same layout as the item table: an int count, then CardData records. Only IOException is
     * caught here.
     */
    private static void loadQuests(String filePath) {
        try {
            DataInputStream is = new DataInputStream(filePath.getClass().getResourceAsStream(filePath));


            quests = new CardData[is.readInt()];
            for (int i = 0; i < quests.length; i++) {
                quests[i] = new CardData(is);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same layout: an int count, then AnimationData records.
     */
    private static void loadSkills(String filePath) {
        try {
            DataInputStream is = new DataInputStream(filePath.getClass().getResourceAsStream(filePath));

            animations = new AnimationData[is.readInt()];
            for (int i = 0; i < animations.length; i++) {
                animations[i] = new AnimationData(is);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same layout: an int count, then AnimeData records.
     */
    private static void loadScripts(String filePath) {
        try {
            DataInputStream is = new DataInputStream(filePath.getClass().getResourceAsStream(filePath));
            
            storyTriggers = new AnimeData[is.readInt()];
            new StringBuffer().append("剧情脚本总数:").append(storyTriggers.length).toString();
            for (int i = 0; i < storyTriggers.length; i++) {
                new StringBuffer().append("剧情脚本:").append(i).toString();
                storyTriggers[i] = new AnimeData(is);
            }
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the spawn list for one role file and counts its entries by category. spriteDefs must
     * already be loaded, and every sd.kind must index into it. Examples: index 3 reads
     * "/role_03.ini" and index 12 reads "/role_12.ini".
     */
    private void loadRole(int index) {
        StringBuffer filePath = new StringBuffer("/role_0");
        try {
            // two-digit indices replace the padding zero
            if (index >= 10) {
				filePath.delete(filePath.length() - 1, filePath.length()) ;
			}
			
			filePath.append(index) ;
			filePath.append(".ini") ;
			
            DataInputStream is = new DataInputStream(getClass().getResourceAsStream(filePath.toString()));
            

            // The counters are reset before reading, so they reflect only this file.
            objects = new SpawnData[is.readInt()];
            playerSpawnCount = 0;
            monsterCount = 0;
            bossCount = 0;
            npcCount = 0;
            placedActorCount = 0;
            // count the spawn entries per category of their definition
            for (int i = 0; i < objects.length; i++) {
                objects[i] = new SpawnData(is);
                
                SpawnData sd = objects[i];
				ItemDef def = spriteDefs[sd.kind];
                // A category outside 0 to 4 is stored in objects but counted nowhere.
                switch (def.category) {
                case 0:
                    playerSpawnCount++;
                    break;
                case 1:
                    monsterCount++;
                    break;
                case 2:
                    bossCount++;
                    break;
                case 3:
                    npcCount++;
                    break;
                case 4:
                    placedActorCount++;
                    break;
                }
            }
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the frame list for one scene, using the same file naming as loadRole. Example: index 7
     * reads "/scene_07.ini".
     */
    /**
     * Clears the cutscene flags as loadScene does, and rebuilds the NPC markers that the cutscene
     * load skipped.
     */
    private void resetSceneState() {
        sceneLoadIndex = 0;
        letterboxShown = false;
        fadeActive = false;
        backgroundHidden = false;
        hasTarget = false;
        scriptDialogOpen = false;
        initQuestMarkers();
    }

    private void loadScene(int index) {
        StringBuffer tempName = new StringBuffer("/scene_0");

        try {
			// two-digit indices replace the padding zero
			if (index >= 10) {
				tempName.delete(tempName.length() - 1, tempName.length()) ;
			}

			tempName.append(index) ;
			tempName.append(".ini") ;
			
            DataInputStream is = new DataInputStream(getClass().getResourceAsStream(tempName.toString()));
            

            scenes = new EffectFrame[is.readInt()];

            for (int i = 0; i < scenes.length; i++) {
                scenes[i] = new EffectFrame(is);
            }
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // These resets sit outside the try, so they happen even when reading the scene failed.
        sceneLoadIndex = 0;
        letterboxShown = false;
        fadeActive = false;
        backgroundHidden = false;
        hasTarget = false;
        scriptDialogOpen = false;
    }


    /**
     * Drops the boss and player references. Of the cached sheets, only spriteSheets[0] is cleared.
     */
    private void releaseWorld() {

        if (playerTemplate != null) {
            playerTemplate = null;
        }

        if (player != null) {
            player = null;
        }

        if (spriteSheets != null && spriteSheets[0] != null) {
            spriteSheets[0] = null;
        }
    }

    /**
     * Builds the fixed actor set once. Later calls do nothing while skillTemplates is non-null. Each
     * configured slot n gets state 50 + n, and its sheet is stored at spriteSheets[state], so spriteSheets
     * needs at least 63 entries. Slots 6, 7, 8 and 13 are created but left unconfigured.
     */
    private void initActors() {
        if (skillTemplates == null) {
            skillTemplates = new Actor[14];
            for (int i = 0; i < skillTemplates.length; i++) {
                skillTemplates[i] = new Actor();
            }

            skillTemplates[0].loadLayout("/am0.l330");
            skillTemplates[0].direction = 0;
            skillTemplates[0].state = 50;
            skillTemplates[0].slotState = 0;
            skillTemplates[0].setMoveSpeed(10);
            skillTemplates[0].hitFrame = 4;
            skillTemplates[0].setHitBoxes((byte) 1, (byte) 1, (byte) 1, (byte) 1);
            spriteSheets[skillTemplates[0].state] = new SpriteSheet("/am0.g330", "/am0.png");

            skillTemplates[1].loadLayout("/am1.l330");
            skillTemplates[1].direction = 1;
            skillTemplates[1].state = 51;
            skillTemplates[1].slotState = 0;
            skillTemplates[1].setMoveSpeed(10);
            skillTemplates[1].hitFrame = 1;
            skillTemplates[1].setHitBoxes((byte) 0, (byte) 0, (byte) 0, (byte) 0);
            spriteSheets[skillTemplates[1].state] = new SpriteSheet("/am1.g330", "/am1.png");

            skillTemplates[2].loadLayout("/am2.l330");
            skillTemplates[2].direction = 2;
            skillTemplates[2].state = 52;
            skillTemplates[2].slotState = 0;
            skillTemplates[2].setMoveSpeed(0);
            spriteSheets[skillTemplates[2].state] = new SpriteSheet("/am2.g330", "/am2.png");

            skillTemplates[3].loadLayout("/am0.l330");
            skillTemplates[3].direction = 3;
            skillTemplates[3].state = 53;
            skillTemplates[3].slotState = 0;
            skillTemplates[3].setMoveSpeed(2);
            skillTemplates[3].hitFrame = 4;
            skillTemplates[3].setHitBoxes((byte) 0, (byte) 0, (byte) 0, (byte) 0);
            // spriteSheets[50] was just filled for slot 0 from the same am0 files, so slot 3 shares
            // that sheet instead of loading it again.
            if (spriteSheets[50] != null) {
                spriteSheets[skillTemplates[3].state] = spriteSheets[50];
            } else {
                spriteSheets[skillTemplates[3].state] = new SpriteSheet("/am0.g330", "/am0.png");
            }

            skillTemplates[4].loadLayout("/am16.l330");
            skillTemplates[4].direction = 4;
            skillTemplates[4].state = 54;
            skillTemplates[4].slotState = 0;
            skillTemplates[4].setMoveSpeed(2);
            skillTemplates[4].hitFrame = 4;
            skillTemplates[4].setHitBoxes((byte) 0, (byte) 0, (byte) 0, (byte) 0);
            spriteSheets[skillTemplates[4].state] = new SpriteSheet("/am16.g330", "/am16.png");

            skillTemplates[5].loadLayout("/am5.l330");
            skillTemplates[5].direction = 5;
            skillTemplates[5].state = 55;
            skillTemplates[5].slotState = 0;
            skillTemplates[5].setMoveSpeed(0);
            skillTemplates[5].hitFrame = 3;
            skillTemplates[5].setHitBoxes((byte) 0, (byte) 0, (byte) 0, (byte) 0);
            spriteSheets[skillTemplates[5].state] = new SpriteSheet("/am5.g330", "/am5.png");

            skillTemplates[9].loadLayout("/am9.l330");
            skillTemplates[9].direction = 9;
            skillTemplates[9].state = 59;
            skillTemplates[9].slotState = 0;
            skillTemplates[9].setMoveSpeed(0);
            spriteSheets[skillTemplates[9].state] = new SpriteSheet("/am9.g330", "/am9.png");

            skillTemplates[10].loadLayout("/am10.l330");
            skillTemplates[10].direction = 10;
            skillTemplates[10].state = 60;
            skillTemplates[10].slotState = 0;
            skillTemplates[10].setMoveSpeed(10);
            spriteSheets[skillTemplates[10].state] = new SpriteSheet("/am10.g330", "/am10.png");
            skillTemplates[10].hitFrame = 2;
            skillTemplates[10].setHitBoxes((byte) 0, (byte) 0, (byte) 1, (byte) 1);

            skillTemplates[11].loadLayout("/am11.l330");
            skillTemplates[11].direction = 11;
            skillTemplates[11].state = 61;
            skillTemplates[11].slotState = 0;
            skillTemplates[11].setMoveSpeed(6);
            spriteSheets[skillTemplates[11].state] = new SpriteSheet("/am11.g330", "/am11.png");
            skillTemplates[11].hitFrame = 2;
            skillTemplates[11].setHitBoxes((byte) 1, (byte) 2, (byte) 3, (byte) 3);

            skillTemplates[12].loadLayout("/am12.l330");
            skillTemplates[12].direction = 12;
            skillTemplates[12].state = 62;
            skillTemplates[12].slotState = 0;
            skillTemplates[12].setMoveSpeed(0);
            spriteSheets[skillTemplates[12].state] = new SpriteSheet("/am12.g330", "/am12.png");
            skillTemplates[12].hitFrame = 2;
            skillTemplates[12].setHitBoxes((byte) 0, (byte) 0, (byte) 0, (byte) 0);

        }
    }

    /**
     * Replaces the pool with 20 fresh, inactive actors on every call. Earlier actors are
     * discarded.
     */
    private void initActorsD() {
        activeUnits = new Actor[20];

        for (int i = 0; i < activeUnits.length; i++) {
            activeUnits[i] = new Actor();
            activeUnits[i].active = false;
        }
    }

    /**
     * Lazily builds one effect actor. id must be 0 to 8, otherwise indexing effects throws. Effect
     * n uses state 75 + n, so spriteSheets needs at least 84 entries.
     */
    private void initEmitter(byte id) {

        if (effects == null) {
            effects = new Actor[9];
        }

        // An effect that already exists is returned untouched, so later calls never reconfigure
        // it.
        if (effects[id] == null) {
            effects[id] = new Actor();

            switch (id) {
            case 0:
            {
                effects[0].loadLayout("/em0.l330");
                effects[0].direction = 0;
                effects[0].state = 75;
                effects[0].setMoveSpeed(5);
                effects[0].hitFrame = 2;
                effects[0].setHitBoxes((byte) 0, (byte) 0, (byte) 0, (byte) 0);
                effects[0].setSize(24, 30);
                // The sheet is loaded only if no earlier call cached it. releaseActors keeps
                // spriteSheets, so a rebuilt effect reuses its sheet.
                if (spriteSheets[effects[0].state] == null) {
                    spriteSheets[effects[0].state] = new SpriteSheet("/em0.g330", "/em0.png");
                }

                break;
            }
            case 1:
            {
                effects[1].loadLayout("/em0.l330");
                effects[1].direction = 1;
                effects[1].state = 76;
                effects[1].setMoveSpeed(5);
                effects[1].hitFrame = 2;
                effects[1].setHitBoxes((byte) 1, (byte) 1, (byte) 1, (byte) 1);
                effects[1].setSize(32, 40);
                if (spriteSheets[effects[1].state] == null) {
                    // Effect 1 uses the same em0 files as effect 0 and shares its sheet when
                    // effect 0 was built first.
                    if (spriteSheets[75] != null) {
                        spriteSheets[effects[1].state] = spriteSheets[75];
                    } else {
                        spriteSheets[effects[1].state] = new SpriteSheet("/em0.g330", "/em0.png");
                    }
                }

                break;
            }
            case 2:
            {
                effects[2].loadLayout("/em1.l330");
                effects[2].direction = 2;
                effects[2].state = 77;
                effects[2].setMoveSpeed(10);
                effects[2].hitFrame = 2;
                effects[2].setHitBoxes((byte) 0, (byte) 0, (byte) 0, (byte) 0);
                effects[2].setSize(32, 40);
                if (spriteSheets[effects[2].state] == null) {
                    spriteSheets[effects[2].state] = new SpriteSheet("/em1.g330", "/em1.png");
                }

                break;
            }
            case 3:
            {
                effects[3].loadLayout("/am0.l330");
                effects[3].direction = 3;
                effects[3].state = 78;
                effects[3].setMoveSpeed(5);
                effects[3].hitFrame = 2;
                effects[3].setHitBoxes((byte) 2, (byte) 2, (byte) 2, (byte) 2);
                effects[3].setSize(30, 60);
                if (spriteSheets[effects[3].state] == null) {
                    // Shares the am0 sheet that initActors caches at spriteSheets[50]. The sheet is
                    // loaded here only if initActors has not run.
                    if (spriteSheets[50] != null) {
                        spriteSheets[effects[3].state] = spriteSheets[50];
                    } else {
                        spriteSheets[effects[3].state] = new SpriteSheet("/am0.g330", "/am0.png");
                    }
                }

                break;
            }
            case 4:
            {
                effects[4].loadLayout("/am0.l330");
                effects[4].direction = 4;
                effects[4].state = 79;
                effects[4].setMoveSpeed(5);
                effects[4].hitFrame = 2;
                effects[4].setHitBoxes((byte) 3, (byte) 3, (byte) 3, (byte) 3);
                effects[4].setSize(0, 0);
                if (spriteSheets[effects[4].state] == null) {
                    if (spriteSheets[50] != null) {
                        spriteSheets[effects[4].state] = spriteSheets[50];
                    } else {
                        spriteSheets[effects[4].state] = new SpriteSheet("/am0.g330", "/am0.png");
                    }
                }

                break;
            }
            case 5:
            {
                effects[5].loadLayout("/am14.l330");
                effects[5].direction = 5;
                effects[5].state = 80;
                effects[5].setMoveSpeed(0);
                effects[5].hitFrame = 2;
                effects[5].setHitBoxes((byte) 0, (byte) 0, (byte) 0, (byte) 0);
                effects[5].setSize(64, 80);
                if (spriteSheets[effects[5].state] == null) {
                    // Shares the am14 sheet at spriteSheets[64] if something has cached it there.
                    if (spriteSheets[64] != null) {
                        spriteSheets[effects[5].state] = spriteSheets[64];
                    } else {
                        spriteSheets[effects[5].state] = new SpriteSheet("/am14.g330", "/am14.png");
                    }
                }

                break;
            }
            case 6:
            {
                effects[6].loadLayout("/em2.l330");
                effects[6].direction = 6;
                effects[6].state = 81;
                effects[6].setMoveSpeed(1);
                effects[6].hitFrame = 2;
                effects[6].setHitBoxes((byte) 2, (byte) 2, (byte) 2, (byte) 2);
                effects[6].setSize(56, 70);
                if (spriteSheets[effects[6].state] == null) {
                    spriteSheets[effects[6].state] = new SpriteSheet("/em2.g330", "/em2.png");
                }

                break;
            }
            case 7:
            {
                effects[7].loadLayout("/em2.l330");
                effects[7].direction = 7;
                effects[7].state = 82;
                effects[7].setMoveSpeed(10);
                effects[7].hitFrame = 2;
                effects[7].setHitBoxes((byte) 1, (byte) 1, (byte) 1, (byte) 1);
                effects[7].setSize(96, 120);
                if (spriteSheets[effects[7].state] == null) {
                    // Effect 7 shares the em2 sheet of effect 6 when effect 6 was built first.
                    if (spriteSheets[81] != null) {
                        spriteSheets[effects[7].state] = spriteSheets[81];
                    } else {
                        spriteSheets[effects[7].state] = new SpriteSheet("/em2.g330", "/em2.png");
                    }
                }

                break;
            }
            case 8:
            {
                effects[8].loadLayout("/em3.l330");
                effects[8].direction = 8;
                effects[8].state = 83;
                effects[8].setMoveSpeed(3);
                effects[8].hitFrame = 2;
                effects[8].setHitBoxes((byte) 0, (byte) 0, (byte) 0, (byte) 0);
                effects[8].setSize(26, 35);
                if (spriteSheets[effects[8].state] == null) {
                    spriteSheets[effects[8].state] = new SpriteSheet("/em3.g330", "/em3.png");
                }

                break;
            }
            }
        }

    }

    /**
     * Replaces the bullet pool with 20 fresh, inactive actors on every call.
     */
    private void initEffectActors() {
        bullets = new Actor[20];
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Actor();
            bullets[i].active = false;
        }
    }

    /**
     * Drops the effect and bullet actors. The next initEmitter call rebuilds effects from scratch,
     * but the sheets cached in spriteSheets survive and are reused.
     */
    private void releaseActors() {
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                effects[i] = null;
            }
            effects = null;
        }

        if (bullets != null) {
            for (int i = 0; i < bullets.length; i++) {
                bullets[i] = null;
            }
            bullets = null;
        }
    }

	private void loadEffects() {
		// Runs only once, and spriteSheets must already exist (initSpriteSheets). Slots 4, 5 and 6 stay
		// null. Each sheet id is 67 plus the slot index.
		if(bulletTemplates == null) {
			bulletTemplates = new Actor[8];
			bulletTemplates[0] = new Actor();
			bulletTemplates[0].load("/ef0.l330");
			bulletTemplates[0].hitFrame = 0;
			bulletTemplates[0].direction = (short) 0;
			bulletTemplates[0].state = (short) 67;
			bulletTemplates[0].slotState = (byte) 0;
			bulletTemplates[0].setFrame(0);
			spriteSheets[67] = new SpriteSheet("/ef0.g330", "/ef0.png");
			bulletTemplates[1] = new Actor();
			bulletTemplates[1].load("/ef1.l330");
			bulletTemplates[1].hitFrame = 0;
			bulletTemplates[1].direction = (short) 1;
			bulletTemplates[1].state = (short) 68;
			bulletTemplates[1].slotState = (byte) 0;
			bulletTemplates[1].setFrame(0);
			spriteSheets[68] = new SpriteSheet("/ef1.g330", "/ef1.png");
			bulletTemplates[2] = new Actor();
			bulletTemplates[2].load("/ef2.l330");
			bulletTemplates[2].hitFrame = 0;
			bulletTemplates[2].direction = (short) 2;
			bulletTemplates[2].state = (short) 69;
			bulletTemplates[2].slotState = (byte) 0;
			bulletTemplates[2].setFrame(0);
			spriteSheets[69] = new SpriteSheet("/ef2.g330", "/ef2.png");
			bulletTemplates[3] = new Actor();
			bulletTemplates[3].load("/ef3.l330");
			bulletTemplates[3].hitFrame = 1;
			bulletTemplates[3].direction = (short) 3;
			bulletTemplates[3].state = (short) 70;
			bulletTemplates[3].slotState = (byte) 0;
			bulletTemplates[3].setFrame(0);
			spriteSheets[70] = new SpriteSheet("/ef3.g330", "/ef3.png");
			bulletTemplates[7] = new Actor();
			bulletTemplates[7].load("/ef7.l330");
			bulletTemplates[7].hitFrame = 1;
			bulletTemplates[7].direction = (short) 7;
			bulletTemplates[7].state = (short) 74;
			bulletTemplates[7].slotState = (byte) 0;
			bulletTemplates[7].setFrame(0);
			spriteSheets[74] = new SpriteSheet("/ef7.g330", "/ef7.png");
		}
	}

	private void loadItems() {
		if(this.pickupTemplate == null) {
			this.pickupTemplate = new Sprite();
			this.pickupTemplate.load("/Items.l330");
			this.pickupTemplate.subId = (short) -1;
			this.pickupTemplate.state = 84;
			this.pickupTemplate.state = (byte) 0;
			this.pickupTemplate.depth = 0;
			spriteSheets[84] = new SpriteSheet("/Items.g330", "/Items.png");
		}
		// The template is kept across calls, but the ten item slots are rebuilt hidden on every
		// call.
		pickups = new Sprite[10];
		for(int i = 0; i < pickups.length; i++) {
			pickups[i] = new Sprite();
			pickups[i].visible = false;
		}
	}

	private void createDoors() {
		if(this.doorSprite == null) {
			this.doorSprite = new Actor();
			this.doorSprite.load("/door.l330");
			this.doorSprite.state = (short) 85;
			this.doorSprite.slotState = (byte) 0;
			this.doorSprite.setFrame(0);
			spriteSheets[85] = new SpriteSheet("/door.g330", "/door.png");
		}
		doors = new Actor[level.triggers.length];
		for(int i = 0; i < level.triggers.length; i++) {
			doors[i] = new Actor();
			doors[i].copyFrom(this.doorSprite);
			// Door side is picked from its type, then the door is placed 40 pixels outside that edge
			if(level.triggers[i][5] >= 0 && level.triggers[i][5] <= 3 || level.triggers[i][5] >= 16 && level.triggers[i][5] <= 17) {
				doors[i].setPosition(level.triggers[i][0] + (level.triggers[i][2] >> 1), level.triggers[i][1] - 40, 0);
				doors[i].setAction(2);
			} else if(level.triggers[i][5] >= 4 && level.triggers[i][5] <= 7 || level.triggers[i][5] >= 18 && level.triggers[i][5] <= 19) {
				doors[i].setPosition(level.triggers[i][0] + level.triggers[i][2] + 40, level.triggers[i][1] + (level.triggers[i][3] >> 1), 0);
				doors[i].setAction(3);
			} else if(level.triggers[i][5] >= 8 && level.triggers[i][5] <= 11 || level.triggers[i][5] >= 20 && level.triggers[i][5] <= 21) {
				doors[i].setPosition(level.triggers[i][0] + (level.triggers[i][2] >> 1), level.triggers[i][1] + level.triggers[i][3] + 40, 0);
				doors[i].setAction(0);
			} else if(level.triggers[i][5] >= 12 && level.triggers[i][5] <= 15 || level.triggers[i][5] >= 22 && level.triggers[i][5] <= 23) {
				doors[i].setPosition(level.triggers[i][0] - 40, level.triggers[i][1] + (level.triggers[i][3] >> 1), 0);
				doors[i].setAction(1);
			}
		}
	}

	private void createEffectSlots() {
		// The first npcCount slots are overwritten one per trap by initQuestMarkers. The extra 40
		// stay as hidden free slots.
		effectSlots = new Actor[level.npcCount + 40];
		for(int i = 0; i < effectSlots.length; i++) {
			effectSlots[i] = new Actor();
			effectSlots[i].visible = false;
		}
	}

	private void initSpriteSheets() {
		if(spriteSheets == null) {
			spriteSheets = new SpriteSheet[88];
		}
	}

	private void spawnObjects() {
		// Arrays are sized from the level's per-type counts. If the objects list holds more of a
		// type than its count, indexing overflows; if it holds fewer, the remaining entries stay
		// null. The template arrays must be allocated again after releaseSprites before this runs.
		activeEnemies = new Monster[level.monsterCount];
		bosses = new Projectile[level.bossCount];
		npcs = new Trap[level.npcCount];
		// An empty array, so the renderer is given no gates.
		placedActors = new Actor[0];
		int monsterIndex = 0;
		int bossIndex = 0;
		int npcIndex = 0;
		for(int i = 0; i < level.objectCount; i++) {
			if(spriteDefs[level.objects[i][0]].category == 1) {
				if(monsterTemplates[level.objects[i][0]] == null) {
					loadMonster(level.objects[i][0]);
				}
				activeEnemies[monsterIndex] = new Monster();
				activeEnemies[monsterIndex].copyFrom(monsterTemplates[level.objects[i][0]]);
				activeEnemies[monsterIndex].setPosition(level.objects[i][1], level.objects[i][2]);
				// Home is read back after setPosition, so it matches the placed position.
				activeEnemies[monsterIndex].setHome(activeEnemies[monsterIndex].getPosX(), activeEnemies[monsterIndex].getPosY());
				monsterIndex++;
			} else if(spriteDefs[level.objects[i][0]].category == 2) {
				if(bossTemplates[level.objects[i][0]] == null) {
					loadBoss(level.objects[i][0]);
				}
				bosses[bossIndex] = new Projectile();
				bosses[bossIndex].copyFrom(bossTemplates[level.objects[i][0]]);
				bosses[bossIndex].setPosition(level.objects[i][1], level.objects[i][2]);
				bosses[bossIndex].visible = true;
				bossIndex++;
			} else if(spriteDefs[level.objects[i][0]].category == 3) {
				if(npcTemplates[level.objects[i][0]] == null) {
					loadNpc(level.objects[i][0]);
				}
				npcs[npcIndex] = new Trap();
				npcs[npcIndex].copyFrom(npcTemplates[level.objects[i][0]]);
				npcs[npcIndex].setPosition(level.objects[i][1], level.objects[i][2]);
				npcIndex++;
			}
		}
	}

	private void initQuestMarkers() {
		for(int i = 0; i < npcs.length; i++) {
			// Needs loadEffects and createEffectSlots to have run first, since it copies
			// bulletTemplates[1] into the slots made there. Trap states 1..6 map to animations
			// 12..17.
			effectSlots[i] = new Actor();
			effectSlots[i].copyFrom(bulletTemplates[1]);
			switch(player.getQuestMarker(npcs[i].defIndex)) {
				case 0:
					effectSlots[i].visible = false;
					break;
				case 1:
					effectSlots[i].visible = true;
					effectSlots[i].setAction(12);
					break;
				case 2:
					effectSlots[i].visible = true;
					effectSlots[i].setAction(13);
					break;
				case 3:
					effectSlots[i].visible = true;
					effectSlots[i].setAction(14);
					break;
				case 4:
					effectSlots[i].visible = true;
					effectSlots[i].setAction(15);
					break;
				case 5:
					effectSlots[i].visible = true;
					effectSlots[i].setAction(16);
					break;
				case 6:
					effectSlots[i].visible = true;
					effectSlots[i].setAction(17);
					break;
				// Any other state leaves visibility as copied from the template.
				default:
					break;
			}
		}
	}

	private void loadMonster(short id) {
		monsterTemplates[id] = new Monster(spriteDefs[id]);
		monsterTemplates[id].load("/spr" + spriteDefs[id].imageIndex + ".l330");
		// Every monster gets four animations with fixed lengths 2, 3, 4 and 4, whatever the sprite
		// file holds.
		monsterTemplates[id].attackFrame = 4;
		monsterTemplates[id].attackTable = new byte[4];
		monsterTemplates[id].attackTable[0] = 2;
		monsterTemplates[id].attackTable[1] = 3;
		monsterTemplates[id].attackTable[2] = 4;
		monsterTemplates[id].attackTable[3] = 4;
		loadHeadSprite((int) spriteDefs[id].headIndex);
		// Defs that share a imageIndex share one sheet, so it is created only if missing.
		if(spriteSheets[spriteDefs[id].imageIndex] == null) {
			spriteSheets[spriteDefs[id].imageIndex] = new SpriteSheet("/spr" + spriteDefs[id].imageIndex + ".g330",
					"/spr" + spriteDefs[id].imageIndex + ".png");
		}
	}

	private void loadBoss(short id) {
		bossTemplates[id] = new Projectile(spriteDefs[id]);
		bossTemplates[id].load("/spr" + spriteDefs[id].imageIndex + ".l330");
		bossTemplates[id].typeIndex = id;
		loadHeadSprite((int) spriteDefs[id].headIndex);
		if(spriteSheets[spriteDefs[id].imageIndex] == null) {
			spriteSheets[spriteDefs[id].imageIndex] = new SpriteSheet("/spr" + spriteDefs[id].imageIndex + ".g330",
					"/spr" + spriteDefs[id].imageIndex + ".png");
		}
		// Some projectile kinds need further projectiles loaded with them
		switch(bossTemplates[id].typeIndex) {
			case 31:
				bossTemplates[id].setKind(0);
				initEmitter((byte) 0);
				initEmitter((byte) 1);
				return;
			case 32:
				bossTemplates[id].setKind(1);
				initEmitter((byte) 2);
				// pattern and patternSteps both have four entries and are indexed together.
				bossTemplates[id].attackFrames = new byte[]{5, 13, 2, 10};
				bossTemplates[id].attackBoxes = new byte[][]{{2}, {2}, {3}, {3}};
				return;
			case 33:
				bossTemplates[id].setKind(2);
				initEmitter((byte) 3);
				initEmitter((byte) 4);
				initEmitter((byte) 5);
				return;
			case 34:
				bossTemplates[id].setKind(3);
				bossTemplates[id].invulnerable = true;
				initEmitter((byte) 6);
				initEmitter((byte) 7);
				initEmitter((byte) 8);
				break;
			default:
				break;
		}
	}

	private void loadNpc(short id) {
		System.out.println(" " + id + " " + spriteDefs[id].imageIndex);
		npcTemplates[id] = new Trap(spriteDefs[id]);
		System.out.println("0");
		npcTemplates[id].load("/spr" + spriteDefs[id].imageIndex + ".l330");
		System.out.println("1");
		loadHeadSprite((int) spriteDefs[id].headIndex);
		if(spriteSheets[spriteDefs[id].imageIndex] == null) {
			spriteSheets[spriteDefs[id].imageIndex] = new SpriteSheet("/spr" + spriteDefs[id].imageIndex + ".g330",
					"/spr" + spriteDefs[id].imageIndex + ".png");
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
		if(bossTemplates != null) {
			for(int i = 0; i < bossTemplates.length; i++) {
				bossTemplates[i] = null;
			}
			bossTemplates = null;
		}
		if(bosses != null) {
			for(int i = 0; i < bosses.length; i++) {
				bosses[i] = null;
			}
			bosses = null;
		}
		if(npcTemplates != null) {
			for(int i = 0; i < npcTemplates.length; i++) {
				npcTemplates[i] = null;
			}
			npcTemplates = null;
		}
		if(npcs != null) {
			for(int i = 0; i < npcs.length; i++) {
				npcs[i] = null;
			}
			npcs = null;
		}
	}

	private void createCamera() {
		cameraRect = new Rect(0, 0, screenWidth, screenHeight);
	}

	private void releaseCamera() {
		if(cameraRect != null) {
			cameraRect = null;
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
		this.collider.setBosses(bosses);
		this.collider.setNpcs(npcs);
		this.collider.setGates(placedActors);
		this.collider.setEffects(activeUnits);
		this.collider.setSkillAnimations(skillTemplates);
		this.collider.setBullets(bullets);
		this.collider.setOverlays(bulletTemplates);
		this.collider.setEffectSlots(effectSlots);
		this.collider.setPickups(pickups);
		this.collider.setDoors(doors);
		this.collider.setSpriteSheets(spriteSheets);
		this.collider.setCamera(cameraRect);
		// Called last, after every reference above is set.
		this.collider.initDrawOrder();
	}

	// Maps the on-screen touch buttons to key bits
	private void updateTouchKeys() {
		// Each hit assigns rather than ORs, so only one key bit survives. Later checks win, and
		// the back button overrides all. When nothing is touched, touchKeys keeps its previous
		// value.
		if(isInButtonOne(upButtonPos[0], upButtonPos[1], 30, 30)) {
			heldKeys = 4096;
		}
		if(isInButtonOne(downButtonPos[0], downButtonPos[1], 30, 30)) {
			heldKeys = 8192;
		}
		if(isInButtonOne(leftButtonPos[0], leftButtonPos[1], 30, 30)) {
			heldKeys = 16384;
		}
		if(isInButtonOne(rightButtonPos[0], rightButtonPos[1], 30, 30)) {
			heldKeys = 32768;
		}
		if(isMenuButtonPressed()) {
			heldKeys = 262144;
		}
	}

	private void openMenu(short[] entries, byte selectedEntry) {
		menuActive = true;
		cameraFollow = false;
		this.menuEntries = entries;
		this.menuCursor = selectedEntry;
		blinkTick = 0;
		// Integer division, so any remainder is spread as a margin. An empty entries array divides
		// by zero here. Example: height 210 with 4 entries gives rowHeight (210 - 10) / 4 = 50,
		// leaving 210 - 200 = 10, so listTop = menuTop + 5 (the list area's top).
		rowHeight = (menuHeight - 10) / this.menuEntries.length;
		// Center the entries vertically inside the list area
		listTop = menuTop + (menuHeight - this.menuEntries.length * rowHeight >> 1);
		menuScreen = 0;
		actorCursor.setPosition(centerX, centerY);
	}

	private void buildInventoryList(boolean showAll, int category, int visibleRows, int columns) {
		clearItemList();
		// The pool is sized to every slot, and entries are packed in order. Each entry keeps the
		// player slot index i, not the packed position.
		itemList = new SlotPool(player.getInventoryCount());
		cursorIndex = 0;
		this.visibleRows = visibleRows;
		this.columns = columns;
		visibleCells = this.visibleRows * this.columns;
		firstVisibleRow = 0;
		itemListCount = 0;
		int count = 0;
		for(int i = 0; i < player.getInventoryCount(); i++) {
			if(player.getInventorySlot(i).enabled) {
				short itemId = player.getInventorySlot(i).itemId;
				if(showAll) {
					itemList.setSlot(count, (short) i, player.getInventorySlot(i).itemId, player.getInventorySlot(i).count, player.getInventorySlot(i).addOnId);
					count++;
				} else if(itemDefs[itemId].type == category) {
					itemList.setSlot(count, (short) i, player.getInventorySlot(i).itemId, player.getInventorySlot(i).count,
							player.getInventorySlot(i).addOnId);
					count++;
				}
			}
		}
		itemListCount = count;
		// An empty list still reports one row.
		if(itemListCount == 0) {
			rowCount = 1;
			return;
		}
		// Rounds up. Example: 13 items over 6 columns gives 3 rows, and 12 items gives 2.
		if(itemListCount % this.columns == 0) {
			rowCount = itemListCount / this.columns;
			return;
		}
		rowCount = itemListCount / this.columns + 1;
	}

	private void buildItemList(short category, int unusedRows, int unusedColumns) {
		clearItemList();
		itemList = new SlotPool(itemDefs.length);
		cursorIndex = 0;
		// A fixed 4 by 6 grid, a page of 24.
		visibleRows = 4;
		columns = 6;
		visibleCells = visibleRows * columns;
		firstVisibleRow = 0;
		itemListCount = 0;
		int count = 0;
		switch(category) {
			case 0:
				for(int i = 0; i < itemDefs.length; i++) {
					if(itemDefs[i].type == 0) {
						// Catalogue entries carry a count of 1 and slot -1 because they are not
						// tied to a player slot.
						itemList.setSlot(count, (short) i, itemDefs[i].id, (short) 1, (short) -1);
						count++;
					}
				}
				break;
			case 1:
				for(int i = 0; i < itemDefs.length; i++) {
					if(itemDefs[i].type == 1) {
						itemList.setSlot(count, (short) i, itemDefs[i].id, (short) 1, (short) -1);
						count++;
					}
				}
				break;
			case 2:
				for(int i = 0; i < itemDefs.length; i++) {
					// List category 2 gathers item categories 2, 3 and 4.
					if(itemDefs[i].type == 2 || itemDefs[i].type == 3 || itemDefs[i].type == 4) {
						itemList.setSlot(count, (short) i, itemDefs[i].id, (short) 1, (short) -1);
						count++;
					}
				}
				break;
			case 3:
				for(int i = 0; i < itemDefs.length; i++) {
					// Only category 5 items whose first value is not -1 are listed.
					if(itemDefs[i].type == 5 && itemDefs[i].getRecipeValue(0, 0) != -1) {
						itemList.setSlot(count, (short) i, itemDefs[i].id, (short) 1, (short) -1);
						count++;
					}
				}
				break;
			// An unknown category leaves the list empty with one row.
			default:
				break;
		}
		itemListCount = count;
		if(itemListCount == 0) {
			rowCount = 1;
			return;
		}
		if(itemListCount % columns == 0) {
			rowCount = itemListCount / columns;
			return;
		}
		rowCount = itemListCount / columns + 1;
	}

    /**
     * Pulls the cursor back onto the last item when it points one past the end. If that moves it
     * above the first visible row (firstVisibleRow), the view scrolls up a row.
     */
    private void clampCursor(Label cursorLabel, int offsetX, int offsetY, int cellWidth, int cellHeight) {
        if (this.cursorIndex == itemListCount) {
            this.cursorIndex--;
            if (this.cursorIndex < firstVisibleRow * columns) {
                firstVisibleRow--;
            }
            // Cell size is 22 pixels. With columns 4, cursorIndex 9 and firstVisibleRow 1, this is
            // column 1 on screen row 1, so the offsets are (22, 22).
            cursorLabel.setPosition(offsetX + this.cursorIndex % columns * 22, offsetY + (this.cursorIndex / columns - firstVisibleRow) * 22);
        }
        // With no items the slot lookup is skipped, so an empty list shows no new description.
        if (itemListCount > 0) {
            this.showItemDescription((int)this.itemList.slots[this.cursorIndex].itemId,
                                   (int)this.itemList.slots[this.cursorIndex].count,
                                   this.itemList.slots[this.cursorIndex].addOnId);
        }
    }

    /**
     * Rebuilds the wrapped text for one item and restarts its scroll one line below the box top.
     * The branch follows type. Types 0 and 6 show count, level and description. Types 1 to 4 drop
     * the count and add each non-zero stat, plus the linked item when addOnIndex is not -1. Type
     * 5 shows count and stats with no linked item. Any other value leaves hints null, so nothing
     * is drawn.
     */
    private void showItemDescription(int itemIndex, int count, short addOnIndex) {
        hints = null;
        hintScrollOffset = TextRenderer.lineSpacing;
        switch ((int) itemDefs[itemIndex].type) {
            case 0:
            case 6:
                hints = TextRenderer.wrapText(itemDefs[itemIndex].name + StringTables.itemInfoLabels[1] + count + "@"
                        + StringTables.itemInfoLabels[0] + itemDefs[itemIndex].level + "@"
                        + StringTables.itemInfoLabels[2] + itemDefs[itemIndex].description + "@", null, 144);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                String description = itemDefs[itemIndex].name + "@" + StringTables.itemInfoLabels[0] + itemDefs[itemIndex].level + "@" + StringTables.itemInfoLabels[2] + itemDefs[itemIndex].description + "@";
                if (itemDefs[itemIndex].maxDamageBonus != 0) {
                    description += StringTables.statLabels[0] + itemDefs[itemIndex].minDamageBonus + StringTables.statLabels[1] + itemDefs[itemIndex].maxDamageBonus + "@";
                }
                if (itemDefs[itemIndex].accuracyBonus != 0) {
                    description += StringTables.statLabels[2] + itemDefs[itemIndex].accuracyBonus + "@";
                }
                if (itemDefs[itemIndex].attackBonus != 0) {
                    description += StringTables.statLabels[3] + itemDefs[itemIndex].attackBonus + "@";
                }
                if (itemDefs[itemIndex].defenseBonus != 0) {
                    description += StringTables.statLabels[4] + itemDefs[itemIndex].defenseBonus + "@";
                }
                if (itemDefs[itemIndex].magicBonus != 0) {
                    description += StringTables.statLabels[5] + itemDefs[itemIndex].magicBonus + "@";
                }
                if (itemDefs[itemIndex].speedBonus != 0) {
                    description += StringTables.statLabels[6] + itemDefs[itemIndex].speedBonus;
                }
                if (addOnIndex != -1) {
                    description += StringTables.statLabels[7] + itemDefs[addOnIndex].name;
                }
                hints = TextRenderer.wrapText(description, null, 144);
                break;
            case 5:
                String details = itemDefs[itemIndex].name + StringTables.itemInfoLabels[1] + count + "@"
                        + StringTables.itemInfoLabels[0] + itemDefs[itemIndex].level + "@"
                        + StringTables.itemInfoLabels[2] + itemDefs[itemIndex].description + "@";
                if (itemDefs[itemIndex].maxDamageBonus != 0) {
                    details += StringTables.statLabels[0] + itemDefs[itemIndex].minDamageBonus + StringTables.statLabels[1] + itemDefs[itemIndex].maxDamageBonus + "@";
                }
                if (itemDefs[itemIndex].accuracyBonus != 0) {
                    details += StringTables.statLabels[2] + itemDefs[itemIndex].accuracyBonus + "@";
                }
                if (itemDefs[itemIndex].attackBonus != 0) {
                    details += StringTables.statLabels[3] + itemDefs[itemIndex].attackBonus + "@";
                }
                if (itemDefs[itemIndex].defenseBonus != 0) {
                    details += StringTables.statLabels[4] + itemDefs[itemIndex].defenseBonus + "@";
                }
                if (itemDefs[itemIndex].magicBonus != 0) {
                    details += StringTables.statLabels[5] + itemDefs[itemIndex].magicBonus + "@";
                }
                if (itemDefs[itemIndex].speedBonus != 0) {
                    details += StringTables.statLabels[6] + itemDefs[itemIndex].speedBonus;
                }
                hints = TextRenderer.wrapText(details, null, 144);
                break;
        }
    }

    /**
     * Scrolls the text up 2 pixels per call inside a 144x80 clip, the same width the text was
     * wrapped to.
     */
    private void drawDescription(Graphics graphics, int color, int x, int y, int width, int height) {
        graphics.setColor(color);
        graphics.setClip(x, y, 144, 80);
        hintScrollOffset -= 2;
        if (hints != null) {
            // Wraps once every line has left the top. With lineSpacing 12 and 3 lines, the reset
            // happens at -60, and the offset restarts at 12.
            if (hintScrollOffset <= -(hints.length + 2) * TextRenderer.lineSpacing) {
                hintScrollOffset = TextRenderer.lineSpacing;
            }
            for (int i = 0; i < hints.length; i++) {
                // Anchor 20 is TOP|LEFT. The (i + 2) term starts the first line two line heights
                // below y plus the scroll offset.
                graphics.drawString(hints[i], x, y + hintScrollOffset + (i + 2) * TextRenderer.lineSpacing, 20);
            }
        }
        // The clip is restored to the full screen so later drawing is not cut to the text box.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    // Moves the grid cursor: next item, previous item, one row down, one row up.
    private void handleCursorInput(Label cursorLabel, int offsetX, int offsetY, int cellWidth, int cellHeight) {
        if (isFired(32768) || isFired(64)) {
            // Clamped to the last item. With an empty list itemListCount - 1 is -1, so the index
            // ends at -1 and the description is cleared.
            cursorIndex = cursorIndex < itemListCount - 1 ? cursorIndex + 1 : itemListCount - 1;
            // Scrolls down one row once the cursor reaches the first index past the visible
            // window.
            if (cursorIndex >= firstVisibleRow * columns + visibleCells) {
                firstVisibleRow++;
            }
            if (itemListCount > 0) {
                this.showItemDescription((int)this.itemList.slots[this.cursorIndex].itemId,
                                       (int)this.itemList.slots[this.cursorIndex].count,
                                       this.itemList.slots[this.cursorIndex].addOnId);
            } else {
                hints = null;
            }
            cursorLabel.setPosition(offsetX + cursorIndex % columns * 22, offsetY + (cursorIndex / columns - firstVisibleRow) * 22);
        }
        if (isFired(16384) || isFired(16)) {
            cursorIndex = cursorIndex > 0 ? cursorIndex - 1 : 0;
            if (cursorIndex < firstVisibleRow * columns) {
                firstVisibleRow--;
            }
            if (itemListCount > 0) {
                this.showItemDescription((int)this.itemList.slots[this.cursorIndex].itemId,
                                       (int)this.itemList.slots[this.cursorIndex].count,
                                       this.itemList.slots[this.cursorIndex].addOnId);
            } else {
                hints = null;
            }
            cursorLabel.setPosition(offsetX + cursorIndex % columns * 22, offsetY + (cursorIndex / columns - firstVisibleRow) * 22);
        }
        if (isFired(8192) || isFired(256)) {
            // Moves one whole row down and clamps to the last item, so a short final row catches
            // the cursor.
            cursorIndex = cursorIndex < itemListCount - 1 ? cursorIndex + columns : itemListCount - 1;
            if (cursorIndex >= itemListCount - 1) {
                cursorIndex = itemListCount - 1;
            }
            if (cursorIndex >= firstVisibleRow * columns + visibleCells) {
                firstVisibleRow++;
            }
            if (itemListCount > 0) {
                this.showItemDescription((int)this.itemList.slots[this.cursorIndex].itemId,
                                       (int)this.itemList.slots[this.cursorIndex].count,
                                       this.itemList.slots[this.cursorIndex].addOnId);
            } else {
                hints = null;
            }
            cursorLabel.setPosition(offsetX + cursorIndex % columns * 22, offsetY + (cursorIndex / columns - firstVisibleRow) * 22);
        }
        if (isFired(4096) || isFired(4)) {
            // Moves one row up and clamps at 0. The row scroll below also never goes under 0.
            cursorIndex = cursorIndex >= 0 ? cursorIndex - columns : 0;
            if (cursorIndex <= 0) {
                cursorIndex = 0;
            }
            if (cursorIndex < firstVisibleRow * columns) {
                firstVisibleRow--;
                if (firstVisibleRow <= 0) {
                    firstVisibleRow = 0;
                }
            }
            if (itemListCount > 0) {
                this.showItemDescription((int)this.itemList.slots[this.cursorIndex].itemId,
                                       (int)this.itemList.slots[this.cursorIndex].count,
                                       this.itemList.slots[this.cursorIndex].addOnId);
            } else {
                hints = null;
            }
            cursorLabel.setPosition(offsetX + cursorIndex % columns * 22, offsetY + (cursorIndex / columns - firstVisibleRow) * 22);
        }
    }

    private void showItemDetails(int slotIndex) {
        ItemData info = itemDefs[this.itemList.slots[slotIndex].itemId];
        // A bottom of -1 means no linked item. Otherwise its name is appended after statLabels[7].
        if (this.itemList.slots[slotIndex].addOnId == -1) {
            setScrollText(info.name + StringTables.dialogFragments[0] +
                    info.description + StringTables.dialogFragments[1] +
                    info.level + StringTables.dialogFragments[2]);
        } else {
            setScrollText(info.name + StringTables.dialogFragments[0] +
                    info.description + StringTables.dialogFragments[1] +
                    info.level + StringTables.dialogFragments[2] +
                    StringTables.statLabels[7] +
                    itemDefs[this.itemList.slots[slotIndex].addOnId].name);
        }
    }

    private void drawItemGrid(Graphics graphics, Image[] images, int iconImageIndex, int originX, int originY, int cellWidth, int cellHeight, int iconWidth, int iconHeight) {
        int yOffset = 0;
        // Slots at or after the index returned by findFreeSlot are not drawn, nor are disabled
        // slots.
        int numItems = this.itemList.findFreeSlot();
        // Draws visibleRows rows starting at the top visible row firstVisibleRow.
        for (int row = this.firstVisibleRow; row < this.firstVisibleRow + this.visibleRows; row++) {
            for (int col = 0; col < this.columns; col++) {
                if (row * this.columns + col < numItems
                        && this.itemList.slots[row * this.columns + col].enabled) {
                    Image img = images[20];
                    int dx = originX + (row * this.columns + col) % this.columns * 22;
                    // Uses the visible row count yOffset, not row, so the first visible row lands
                    // at originY.
                    int dy = originY + (yOffset * this.columns + col) / this.columns * 22;
                    // The icon sheet holds 10 icons of 16x16 per row. Icon 23 reads from (48, 32).
                    int srcX = this.itemList.slots[row * this.columns + col].itemId % 10 << 4;
                    int srcY = this.itemList.slots[row * this.columns + col].itemId / 10 << 4;
                    drawClippedImage(graphics, img, dx, dy, srcX, srcY, 16, 16);
                }
            }
            yOffset++;
        }
    }

    private void clearItemList() {
        if (this.itemList != null) {
            if (this.itemList.slots != null) {
                // Each slot is dropped before the array and the board, leaving no references
                // behind. A null board or slot array is skipped.
                for (int i = 0; i < this.itemList.slots.length; i++) {
                    if (this.itemList.slots[i] != null) {
                        this.itemList.slots[i] = null;
                    }
                }
                this.itemList.slots = null;
            }
            this.itemList = null;
        }
    }

    private void enterState(int entryIndex) {
        // menuEntries maps a menu position to a screen id. An id other than 1 to 6 changes nothing
        // but is still stored in menuScreen.
        switch (this.menuEntries[entryIndex]) {
            case 1:
                this.subState = 0;
                this.selectedStat = 0;
                // Records the current values when the screen opens so later changes can be
                // measured against them.
                this.statPoints = player.getStatPoints();
                this.minLevels[0] = player.getAttack();
                this.minLevels[1] = player.getDefense();
                this.minLevels[2] = player.getMagic();
                this.minLevels[3] = player.getSpeed();
                setScrollText(StringTables.attributeDescriptions[this.selectedStat]);
                this.subMenuCursor.setAction(0);
                this.subMenuCursor.setPosition(centerX - 47, centerY - 46);
                break;
            case 2:
                this.subMode = 0;
                this.choice = 1;
                this.savedIndex = 0;
                this.confirmPos = 0;
                buildInventoryList(false, 2, 3, 3);
                this.playerTemplate.setAction(0);
                break;
            case 3:
                this.itemScreenState = 0;
                this.detailIndex = 0;
                this.itemOptionCursor = 0;
                buildInventoryList(true, -1, 4, 6);
                // The description reads itemList, itemListCount and cursorIndex as they stand after
                // buildInventoryList.
                if (this.itemListCount > 0) {
                    this.showItemDescription((int)this.itemList.slots[this.cursorIndex].itemId,
                                           (int)this.itemList.slots[this.cursorIndex].count,
                                           this.itemList.slots[this.cursorIndex].addOnId);
                }
                this.subMenuCursor.setPosition(centerX - 72 - 3, centerY - 91 - 3);
                this.subMenuCursor.setAction(1);
                break;
            case 4:
                this.skillScreenState = 0;
                this.skillPage = 0;
                this.skillOnPage = 0;
                this.skillOptionCursor = 0;
                this.subMenuCursor.setAction(1);
                break;
            case 5:
                this.addOnScreenState = 0;
                this.addOnIndex = 0;
                this.addOnOptionCursor = 0;
                this.addOnTargetSlot = 0;
                buildInventoryList(false, 5, 4, 3);
                if (this.itemListCount > 0) {
                    this.showItemDescription((int)this.itemList.slots[this.cursorIndex].itemId,
                                           (int)this.itemList.slots[this.cursorIndex].count,
                                           this.itemList.slots[this.cursorIndex].addOnId);
                }
                this.subMenuCursor.setPosition(centerX - 72 - 3, centerY - 91 - 3);
                this.subMenuCursor.setAction(1);
                break;
            case 6:
                this.questScreenState = 0;
                this.menuSelect = 0;
                // slotNames and labelOffsets both hold 5 entries, so the party must not have more
                // than 5 slots. A -1 in column 0 marks an empty slot. Column 1 indexes quests.
                for (int slotIdx = 0; slotIdx < player.getQuestLog().length; slotIdx++) {
                    if (player.getQuestCell(slotIdx, 0) != -1) {
                        this.slotNames[slotIdx] = quests[player.getQuestCell(slotIdx, 1)].name;
                    } else {
                        this.slotNames[slotIdx] = null;
                    }
                }
                // menuSelect was just set to 0, so the cursor starts at the first label, offset
                // (-76, -72) from the centre.
                this.subMenuCursor.setPosition(centerX + labelOffsets[this.menuSelect][0], centerY + labelOffsets[this.menuSelect][1]);
                this.subMenuCursor.setAction(1);
                break;
        }
        this.menuScreen = this.menuEntries[entryIndex];
    }
 
    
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
		if (itemListCount > 0)
		{
			drawItemGrid(g, images, 20, centerX - 72, centerY - 91, 22, 22, 16, 16);
		}
		
		drawScrollBar(g, colors[0], colors[1], centerX + 64, centerY - 91 - 2, 6, 88, rowCount, firstVisibleRow, visibleRows);
		
		spriteSheets[87].drawFrame(g, subMenuCursor.getPosX(), subMenuCursor.getPosY(), subMenuCursor.getFrame(), 0);
		
		if (itemListCount > 0)
		{
	        drawDescription(g, 16773014, centerX - 72, centerY + 16 - 4, 144, 80);
		}
    }
    
	
	private void drawUnitIcons(final Graphics g, final int x, final int y)
	{
		// 绘制精灵
		spriteSheets[0].drawFrame(g, x + 35, y + 58, playerTemplate.getFrame(), 0);
		// The boss animation advances only on frames where this panel is drawn.
		playerTemplate.update();
	
		// 绘制制玩家状态框架
		spriteSheets[87].drawFrame(g, x, y, 10, 0);
	
		// 绘制装备图标
		if (player.getEquipmentSlot(0).enabled)
		{
		    // Icons sit 10 cells of 16 pixels to a row. itemId % 10 picks the column and itemId / 10 the
		    // row, and each is shifted left by 4 to get pixels, so itemId 23 reads from x 48, y 32.
		    drawClippedImage(g, images[20], buttonPos[0][0] + x, buttonPos[0][1]
			    + y, player.getEquipmentSlot(0).itemId % 10 << 4, player.getEquipmentSlot(0).itemId / 10
			    << 4, 16, 16);
		}
	
		if (player.getEquipmentSlot(1).enabled)
		{
		    drawClippedImage(g, images[20], buttonPos[1][0] + x, buttonPos[1][1]
			    + y, player.getEquipmentSlot(1).itemId % 10 << 4, player.getEquipmentSlot(1).itemId / 10
			    << 4, 16, 16);
		}
	
		if (player.getEquipmentSlot(2).enabled)
		{
		    drawClippedImage(g, images[20], buttonPos[2][0] + x, buttonPos[2][1]
			    + y, player.getEquipmentSlot(2).itemId % 10 << 4, player.getEquipmentSlot(2).itemId / 10
			    << 4, 16, 16);
		}
	
		if (player.getEquipmentSlot(3).enabled)
		{
		    drawClippedImage(g, images[20], buttonPos[3][0] + x, buttonPos[3][1]
			    + y, player.getEquipmentSlot(3).itemId % 10 << 4, player.getEquipmentSlot(3).itemId / 10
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
	
		for (int i = 0; i < npcs.length; i++)
		{
		    // Each entry must be an Actor2, or the cast throws ClassCastException. Only half the
		    // width is passed to the camera test.
		    if (((Actor2) npcs[i]).active
			    && collider
				    .isInView(
					    npcs[i].getPosX(),
					    npcs[i].getPosY(),
					    npcs[i].getWidth() >> 1,
					    npcs[i].getHeight()))
		    {
	
			npcs[i].enabled = true;
	
			if (player.collidesWith(npcs[i],
				npcs[i].getPosX(),
				npcs[i].getPosY(), 0,
				player.getPosX(), player.getPosY(), 0,
				1))
			{
			    lastSelection = i;
			    actionLock = true;
			    // The delay follows shopCategory: 0 gives 3, 1 gives 5, 2 gives 1, and any other value
			    // gives 11.
			    bulletTemplates[1]
				    .setMoveSpeed(spriteDefs[npcs[i].defIndex]
					    .shopCategory == 0 ? 3
					    : (spriteDefs[npcs[i].defIndex].shopCategory == 1 ? 5
						    : (spriteDefs[npcs[i].defIndex].shopCategory == 2 ? 1
							    : 11)));
	
			    if (!menuLocked
				    && (isFired(32)
					    || isFired(262144) || isMenuButtonPressed()))
			    {
	
				// The first anime matching this sprite, mode 0 and the current storyProgress opens
				// menu 7 and returns at once. Later enemies are then neither checked nor updated
				// this frame.
				for (int j = 0; j < storyTriggers.length; j++)
				{
				    if (storyTriggers[j].target == npcs[i].defIndex
					    && storyTriggers[j].kind == 0
					    && storyProgress == storyTriggers[j].requiredBonus)
				    {
						cutsceneIndex = j;
						enterMenu((byte) 7, (byte) 2);
						return;
				    }
				}
	
				npcId = npcs[i].defIndex;
				dialogOpen = true;
				cameraFollow = false;
				questMatch = player.findQuestDialog(npcId);
	
				// Only case 0 clears dialogOpen again. Cases 1 and 2 open the start or end dialog
				// of the card at questMatch[1] and record which one in npcDialogState.
				switch (questMatch[0])
				{
				case 0:
				    dialogOpen = false;
				    openServiceMenu(npcId);
				    break;
				case 1:
				    openDialog(quests[questMatch[1]].startDialog, npcId, (short) 0, (short) 0);
				    npcDialogState = 1;
				    break;
				case 2:
				    openDialog(quests[questMatch[1]].endDialog, npcId, (short) 0, (short) 0);
				    npcDialogState = 2;
				    break;
				}
			    }
			}
	
			// Only enemies inside the camera are updated; the others are disabled and skipped.
			npcs[i].update();
		    }
		    else
			npcs[i].enabled = false;
		}
    }
    
    private void resetActionState()
    {
		rewardStep = 0;
		rewardState = 0;
    }
    
    /**
     * Reward state machine, advanced one call at a time. rewardStep walks through exp, gold,
     * three item slots, then the finishing step. A step with nothing to grant only bumps
     * rewardStep and returns, so each empty step costs one call.
     */
    private void applyReward(final boolean inBattle, final short questId, final short partyRow)
    {
		switch (rewardState)
		{
		    case 0:
		        switch (rewardStep)
		        {
		            case 0:
		                if (quests[questId].exp != 0)
		                {
		                    showMessage(false, -1, "得到" + quests[questId].exp + "经验值！");
		                    player.addExp(quests[questId].exp);
		                    // levelUp runs at most once per grant.
		                    if (player.getExp() >= player.getNextExp())
		                    {
		                        player.levelUp();
		                    }
		                    rewardState = 1;
		                    return;
		                }
		                rewardStep++;
		                return;
		
		            case 1:
		                if (quests[questId].gold != 0)
		                {
						    showMessage(false, -1, "得到" + quests[questId].gold + "金币！");
						    player.addFunds(quests[questId].gold);
		                    rewardState = 1;
		                    return;
		                }
		                rewardStep++;
		                return;
		
		            case 2:
		                if (quests[questId].itemId1 != -1)
		                {
		                    showMessage(false, -1, "得到" + itemDefs[quests[questId].itemId1].name + "*" + quests[questId].itemCount1);
		                    // Items are added one at a time with count 1, so a count of 0 adds
		                    // nothing while the message still shows.
		                    for (int i = 0; i < quests[questId].itemCount1; i++)
		                    {
		                    	player.addToInventory(quests[questId].itemId1, (short) 1, (short) -1);
		                    }
		                    rewardState = 1;
		                    return;
		                }
		                rewardStep++;
		                return;
		
		            case 3:
		                if (quests[questId].itemId2 != -1)
		                {
		                    showMessage(false, -1, "得到" + itemDefs[quests[questId].itemId2].name + "*" + quests[questId].itemCount2);
		                    for (int i = 0; i < quests[questId].itemCount2; i++)
		                    {
		                    	player.addToInventory(quests[questId].itemId2, (short) 1, (short) -1);
		                    }
		                    rewardState = 1;
		                    return;
		                }
		                rewardStep++;
		                return;
		
		            case 4:
		                if (quests[questId].itemId3 != -1)
		                {
		                    showMessage(false, -1, "得到" + itemDefs[quests[questId].itemId3].name + "*" + quests[questId].itemCount3);
		                    for (int i = 0; i < quests[questId].itemCount3; i++)
		                    {
		                    	player.addToInventory(quests[questId].itemId3, (short) 1, (short) -1);
		                    }
		                    rewardState = 1;
		                    return;
		                }
		                rewardStep++;
		                return;
		
		            case 5:
		                if (quests[questId].kind == 1)
		                {
						    player.reduceInventoryItem(quests[questId].itemId, quests[questId].requiredCount);
		                }
		
		                // Only a positive bonus replaces storyProgress; zero or negative keeps the
		                // previous value.
		                if (quests[questId].reward > 0)
		                {
		                    storyProgress = quests[questId].reward;
		                }
		
		                player.clearQuestRow(partyRow);
		                
		                initQuestMarkers();
		
		                if (inBattle)
		                {
		                    npcDialogState = 0;
		                }
		                else
		                {
		                    scriptRewardActive = false;
		                    phase = 2;
		                }
		                // rewardStep stays at 5 here, so resetActionState must run before
		                // another reward; otherwise the next call repeats this finishing step.
		                return;
		        }
		        return;
	
		    case 1:
		        // A dismissal anywhere on the full screen moves on to the next reward step.
		        if (checkMessageInput(-1, 0, 0, screenWidth, screenHeight))
		        {
		            rewardStep++;
		            rewardState = 0;
		        }
		        return;
		}
    }
    
    private void drawActionState(final Graphics g)
    {
		// A message is drawn only while a reward step waits for dismissal.
		switch (rewardState)
		{
		    case 0:
		        break;
		    case 1:
		        drawMessage(g);
		        break;
		}
    }
    
    private void openServiceMenu(final short npcId)
    {
		busy = true;
		cameraFollow = false;
		npcScreen = 0;
		listCursor = 0;
		npcOptions = spriteDefs[npcId].menuOptions;
		// Centers a list of 30-pixel entries inside an menuHeight-wide span starting at
		// menuTop. Subtraction binds before the shift, so a span of 240 with 4 entries gives
		// menuTop + 60. A list wider than the span starts left of menuTop.
		npcOptionsTop = menuTop + (menuHeight - npcOptions.length * 30 >> 1);
		actorCursor.setPosition(screenWidth >> 1, screenHeight >> 1);
    }
    
    private void selectService(final byte serviceIndex)
    {
	    switch (npcOptions[serviceIndex])
	    {
	        case 1:
	        	actionState = (byte) 0;
	        	itemSlot = 0;

	        	buildItemList(spriteDefs[npcId].shopCategory, 4, 6);

	            // itemList.slots[cursorIndex] is read only when the list has entries, because an
	            // empty list has no slot to point at.
	            if (itemListCount > 0)
	            {
	            	showItemDescription(itemList.slots[cursorIndex].itemId, itemList.slots[cursorIndex].count, itemList.slots[cursorIndex].addOnId);
	            }
	            // The cursor sits 3 pixels up and left of the grid origin, which drawSidebar draws
	            // at centerX - 72, centerY - 91.
	            subMenuCursor.setPosition(centerX - 72 - 3, centerY - 91 - 3);
	            subMenuCursor.setAction(1);
	            break;
	        case 2:
	        	actionState = (byte) 0;
	        	itemSlot = 0;

	        	buildInventoryList(true, -1, 4, 6);

	            if (itemListCount > 0)
	            {
	            	showItemDescription(itemList.slots[cursorIndex].itemId, itemList.slots[cursorIndex].count, itemList.slots[cursorIndex].addOnId);
	            }
	            subMenuCursor.setPosition(centerX - 72 - 3, centerY - 91 - 3);
	            subMenuCursor.setAction(1);
	            break;
	        case 3:
	        	actionState = (byte) 0;
	        	itemSlot = 0;

	        	buildItemList((short) 3, 4,6);
	            if (itemListCount > 0)
	            {
	            	showItemDescription(itemList.slots[cursorIndex].itemId, itemList.slots[cursorIndex].count, itemList.slots[cursorIndex].addOnId);
	            }
	            subMenuCursor.setPosition(centerX - 72 - 3, centerY - 91 - 3);
	            subMenuCursor.setAction(1);
	            break;
	        case 4:
	            short giverId = npcId;
	            npcQuestState = 0;
	            npcQuestIndex = 0;
	            int count = 0;
	            for (int i = 0; i < quests.length; i++)
	            {
	                if (!(quests[i].hidden) && quests[i].giverIndex == giverId)
	                {
	                    count++;
	                }
	            }
	            npcQuestIds = new short[count];
	            int idx = 0;
	            // idx resumes the scan just past the previous match, so entries are stored once
	            // each, in ascending dialog order.
	            for (int i = 0; i < npcQuestIds.length; i++)
	            {
	                for (int j = idx; j < quests.length; j++)
	                {
	                    if (!(quests[j].hidden) && (quests[j].giverIndex == giverId))
	                    {
	                        npcQuestIds[i] = (short) j;
	                        idx = j + 1;
	                        break;
	                    }
	                }
	            }
	
	            // npcQuestIds[0] is read at once, so the category must yield at least one entry or
	            // this index is out of range.
	            setScrollText(quests[npcQuestIds[npcQuestIndex]].name + "(" + quests[npcQuestIds[npcQuestIndex]].requiredLevel + "级)");
	            subMenuCursor.setPosition(centerX + childOffsets[npcQuestIndex][0], centerY
	                + childOffsets[npcQuestIndex][1]);
	            subMenuCursor.setAction(1);
	            break;
	        case 5:
	            // names must be nonempty, since with length 0 the upper bound becomes -1.
	            openDialog(spriteDefs[npcId].dialogLines[TrigMath.randomInRange(0, spriteDefs[npcId].dialogLines.length - 1)], npcId,
	                    (short) 0, (short) 0);
	            break;
	    }
	    // npcScreen records the chosen action code even when it matches no case.
	    npcScreen = npcOptions[serviceIndex];
    }

    // 按当前菜单状态处理按键输入
    private void updateState() {
        // Advances on every call, whatever the menu state, so per-frame timing never stalls inside
        // a menu.
        frame++;
		switch(npcScreen) {
			case 6:
				// State 6 closes the menu: active and busy are reset together so normal play
				// resumes on the next frame.
				cameraFollow = true;

				busy = false;
				break;
			case 0:

				if(isFired(8192) || isFired(32768) || isFired(256)) {
					// Wraps at both ends: with 3 items, moving down from index 2 returns to 0.
					listCursor = (byte) (listCursor < npcOptions.length - 1 ? listCursor + 1 : 0);
				}

				if(isFired(4096) || isFired(16384) || isFired(4)) {
					listCursor = (byte) (listCursor > 0 ? listCursor - 1 : npcOptions.length - 1);
				}

				if(touchPressed) {
					for(int i=0; i<npcOptions.length; i++) {
						if(isInArea(centerX - 40, npcOptionsTop + i * 30, 80, 20)) {
							listCursor = (byte) i;
							selectService(listCursor);
							break;
						}
					}
				}

				if(isFired(262144) || isFired(32) || isFired(65536) || isSoftLeftPressed()) {
					selectService(listCursor);
				}

				if(isFired(131072) || isSoftRightPressed()) {
					npcScreen = 6;
				}

				break;

			case 1:
					subMenuCursor.animate();

					switch (actionState) {
						case 0:

							if(itemListCount > 0) {
								handleCursorInput(subMenuCursor, centerX - 72 - 3, centerY - 91 - 3, 22, 22);
							}

							// The itemListCount guard keeps an empty list from being confirmed, so
							// mode2 always names a real slot.
							if(itemListCount > 0 && (isFired(262144) || isFired(32) || isFired(65536) || isSoftLeftPressed())) {

								// The chosen slot is snapshotted into mode2, so later steps act on
								// it even if cursorIndex changes.
								itemSlot = cursorIndex;

								confirmChoice = 0;

								actionState = 1;

							}

							if(isFired(131072) || isSoftRightPressed()) {
								npcScreen = 0;
							}

							break;
						case 1:

							if(isFired(32768) || isFired(64) || isFired(8192) || isFired(256)) {
								// facing only toggles between 0 (confirm) and 1 (back) in this
								// two-option prompt.
								confirmChoice = (byte) (confirmChoice < 1 ? confirmChoice + 1 : 0);
							}

							if(isFired(16384) || isFired(16) || isFired(4096) || isFired(4)) {
								confirmChoice = (byte) (confirmChoice > 0 ? confirmChoice - 1 : 1);
							}

							if(isFired(262144) || isFired(32) || isFired(65536) || isSoftLeftPressed()) {

								switch (confirmChoice) {

									case 0:

										// Only result 0 assigns the item and only 1 shows the
										// failure message; any other result leaves the state
										// unchanged.
										switch (player.tryPay(itemList.slots[itemSlot].itemId)) {

											case 0:

												assignItem(itemDefs[itemList.slots[itemSlot].itemId].type, itemList.slots[itemSlot].itemId);

												showMessage(true,1, null);

												break;

											case 1:
												showMessage(true, 2, null);
												break;

										}

										break;

									case 1:

										actionState = 0;

										break;

								}


							}

							break;

					}

				break;
			
			case 2:

				subMenuCursor.animate();
				switch (actionState) {

					case 0:

						if(itemListCount > 0) {
							handleCursorInput(subMenuCursor, centerX - 72 - 3, centerY - 91 - 3, 22, 22);
						}

						if(itemListCount > 0 && (isFired(262144) || isFired(32) || isFired(65536) || isSoftLeftPressed())) {

							itemSlot = cursorIndex;

							confirmChoice = 0;

							actionState = 1;

						}

						if(isFired(131072) || isSoftRightPressed()) {
							npcScreen = 0;
						}

						break;
					case 1:

						if(isFired(32768) || isFired(64) || isFired(8192) || isFired(256)) {
							confirmChoice = (byte) (confirmChoice < 1 ? confirmChoice + 1 : 0);
						}

						if(isFired(16384) || isFired(16) || isFired(4096) || isFired(4)) {
							confirmChoice = (byte) (confirmChoice > 0 ? confirmChoice - 1 : 1);
						}

						if(isFired(262144) || isFired(32) || isFired(65536) || isSoftLeftPressed()) {

							switch (confirmChoice) {

								case 0:
									player.sellItem(itemList.slots[itemSlot].index);

									// These are saved and restored around the rebuild, so the list
									// keeps its frame and selected index after an item is used.
									int i = firstVisibleRow;
									int k = cursorIndex;
									buildInventoryList(true, -1, 4, 6);
									firstVisibleRow = i;
									cursorIndex = k;
									if(itemListCount > 0) {
										clampCursor(subMenuCursor, centerX - 72 - 3, centerY - 91 - 3, 22, 22);
									}
									else {
										// With nothing left to pick, the hint text is dropped
										// instead of pointing at an empty list.
										hints = null;
									}
									actionState = 0;

									break;

								case 1:

									actionState = 0;

									break;

							}


						}

						break;

				}

				break;

			case 3:

				subMenuCursor.animate();
				switch (actionState) {

					case 0:

						if(itemListCount > 0) {
							handleCursorInput(subMenuCursor, centerX - 72 - 3, centerY - 91 - 3, 22, 22);
						}

						if(itemListCount > 0 && (isFired(262144) || isFired(32) || isFired(65536) || isSoftLeftPressed())) {

							itemSlot = cursorIndex;

							confirmChoice = 0;

							actionState = 1;

						}

						if(isFired(131072) || isSoftRightPressed()) {
							npcScreen = 0;
						}

						break;

					case 1:

						if(isFired(262144) || isFired(32) || isFired(65536) || isSoftLeftPressed()) {

							// The same stat table entries, row 0 columns 0 and 1, feed both the
							// check and the deduction, so exactly what was checked is removed.
							switch (player.hasItemAtLeast(itemDefs[itemList.slots[itemSlot].itemId].getRecipeValue(0, 0), itemDefs[itemList.slots[itemSlot].itemId].getRecipeValue(0, 1))) {

								case 0:

									player.reduceInventoryItem(itemDefs[itemList.slots[itemSlot].itemId].getRecipeValue(0, 0), itemDefs[itemList.slots[itemSlot].itemId].getRecipeValue(0, 1));

									// The new item is added only after the cost has been deducted.
									player.addToInventory(itemList.slots[itemSlot].itemId, (short)1, (short)-1);

									showMessage(true, 5,null);

									break;

								case 1:

									showMessage(true, 3,null);

									break;

							}

						}

						if(isFired(131072) || isSoftRightPressed()) {
							actionState = 0;
						}

						break;
				}

				break;

			case 4:

				subMenuCursor.animate();

				switch(npcQuestState) {
					case 0:
						// === 按键切换选择 ===
						if(isFired(8192) || isFired(32768) || isFired(256)) {
							// 若非末尾则+1，否则回到0
							npcQuestIndex = (byte)(npcQuestIndex < npcQuestIds.length - 1 ? npcQuestIndex + 1 : 0);
							// 更新光标位置
							subMenuCursor.setPosition(centerX + childOffsets[npcQuestIndex][0],
								centerY + childOffsets[npcQuestIndex][1]);
							// 设置滚动提示文本（名称+所需等级）
							setScrollText(quests[npcQuestIds[npcQuestIndex]].name + "(" + quests[npcQuestIds[npcQuestIndex]].requiredLevel + "级)");
						}
						if(isFired(4096) || isFired(16384) || isFired(4)) {
							// 若>0则减1，否则到末尾
							npcQuestIndex = (byte)(npcQuestIndex > 0 ? npcQuestIndex - 1 : npcQuestIds.length - 1);
							// npcQuestIndex also indexes childOffsets, so childOffsets needs at least
							// as many rows as npcQuestIds.
							subMenuCursor.setPosition(centerX + childOffsets[npcQuestIndex][0],
								centerY + childOffsets[npcQuestIndex][1]);
							setScrollText(quests[npcQuestIds[npcQuestIndex]].name + "(" + quests[npcQuestIds[npcQuestIndex]].requiredLevel + "级)");
						}

						// 每帧更新滚动文本位置
						updateScroll(158);

						// === 确认键 ===
						if(isFired(262144) || isFired(32) || isFired(65536) || isSoftLeftPressed()) {
							// 检查玩家等级是否满足
							if(player.getLevel() < quests[npcQuestIds[npcQuestIndex]].requiredLevel) {
								// The level requirement is checked before party space, so a
								// low-level player never reaches applyCost.
								showMessage(true, 0,null);
							}
							else {
								// 检查队伍空间
								switch(player.checkQuestSpace(quests[npcQuestIds[npcQuestIndex]].id)) {
									case 1:
										openDialog(quests[npcQuestIds[npcQuestIndex]].startDialog, npcId, (short)0, (short)0);
										// Only result 1 pays the cost and moves on to the dialog;
										// unlisted results do nothing.
										npcQuestState = 1;
										break;
									case 2:
										showMessage(true, 8,null);
										break;
									case 3:
										showMessage(true, 6,null);
										break;
								}
							}
						}

						// === 取消键 ===
						if(isFired(131072) || isSoftRightPressed()) {
							npcScreen = 0; // 返回主菜单
							break;
						}
						break;

					case 1:
						// The effect is applied only once updateDialog reports true, after the
						// cost has already been applied.
						if(updateDialog()) {
							showMessage(true, 7,null);

							// 根据建筑类型执行不同效果
							switch(quests[npcQuestIds[npcQuestIndex]].kind) {
								case 2:
									player.addQuest(false, quests[npcQuestIds[npcQuestIndex]].id, (short)0);
									break;

								case 1:
									short count = player.countItem(quests[npcQuestIds[npcQuestIndex]].itemId);
									// Count is capped at limit: with count 7 and limit 5 the call
									// is (true, id, 5); with count 3 it is (false, id, 3).
									if(count >= quests[npcQuestIds[npcQuestIndex]].requiredCount)
									{
										player.addQuest(true, quests[npcQuestIds[npcQuestIndex]].id, quests[npcQuestIds[npcQuestIndex]].requiredCount);
									}
									else
									{
										player.addQuest(false, quests[npcQuestIds[npcQuestIndex]].id, count);
									}
									break;

								case 0:
									player.addQuest(true, quests[npcQuestIds[npcQuestIndex]].id, (short)0);
									break;
							}
							initQuestMarkers();
							cameraFollow = true;
							busy = false;
						}
						break;

				}
				break;

			case 5:

				if(updateDialog()) {
					cameraFollow = true;
					busy = false;
				}
				break;
		}
    }

    // Per-frame behaviour of the boss enemies (types 31 to 34), driven by each one's phase.
    private void updateBossBehaviour() {
        // bossTick advances once per call, not once per boss, so every boss in phase 100 jitters in
        // step. After wrapping negative, bossTick % 2 yields 0 or -1, so the == 0 parity tests still
        // alternate.
        bossTick++;
        for (int idx = 0; idx < bosses.length; idx++) {
            Projectile pj;
            switch ((pj = bosses[idx]).typeIndex) {
                case 31: {
                    Projectile pj1;
                    Projectile pj2;
                    Projectile pj3;
                    // The pjN and actN locals are plain aliases of bosses[idx], so every
                    // write through them changes that same entry. Once hp falls to a third of the
                    // template entry bossTemplates[typeIndex].hp or below, range is set to twice the
                    // template speed. For example, a template hp of 90 triggers this at 30. It is
                    // reapplied on every frame while hp stays that low, and bossTemplates must
                    // therefore hold an entry at each boss typeIndex up to 34.
                    if ((pj1 = bosses[idx]).hp <= (pj3 = bossTemplates[(pj2 = bosses[idx]).typeIndex]).hp / 3) {
                        Projectile pj4;
                        bosses[idx].setRange(bossTemplates[(pj4 = bosses[idx]).typeIndex].getSpeed() << 1);
                    }
                    Projectile pj4;
                    switch ((pj4 = bosses[idx]).phase) {
                        case 0: {
                            int horizontalDistance = horizontalDistance(bosses[idx]);
                            int verticalDistance = verticalDistance(bosses[idx]);
                            // The boss waits in phase 0 only while the player is more than 200
                            // away on both axes. Coming within 200 on either axis starts the
                            // pattern.
                            if (TrigMath.abs(horizontalDistance) > 200 && TrigMath.abs(verticalDistance) > 200) break;
                            Projectile pj5 = bosses[idx];
                            // zone selects one row of pathSteps and step walks through it,
                            // starting at 0. The row is fixed until phase 0 runs again.
                            int rowPick = TrigMath.randomInRange(0, pathSteps.length - 1);
                            Projectile pj6 = pj5; pj5.zone = rowPick;
                            Projectile pj7 = bosses[idx];
                            int i2 = 0;
                            Projectile pj8 = pj7; pj7.step = i2;
                            bosses[idx].setStepCount(bosses[idx].getSpeed());
                            Projectile pj9 = bosses[idx];
                            int i3 = 1;
                            Projectile pj10 = pj9; pj9.phase = (byte)i3;
                            break;
                        }
                        case 1:
                            // Leaves phase 1 only when rollChance(150) succeeds, so the wait
                            // before moving varies.
                            if (bosses[idx].rollChance(150)) {
                                Projectile pj5;
                                Projectile pj6;
                                // The target x is level.baseValue / 6 times the current row entry.
                                // The division comes first, so with baseValue 600 each unit of the
                                // table is 100. walkRight is used when the target minus x is zero or
                                // more, walkLeft otherwise.
                                if (level.width / 6 * pathSteps[(pj5 = bosses[idx]).zone][(pj6 = bosses[idx]).step] - bosses[idx].getPosX() >= 0) bosses[idx].walkRight(bosses[idx].getSpeed());
                                else bosses[idx].walkLeft(bosses[idx].getSpeed());
                                Projectile pj7 = bosses[idx];
                                int i2 = 2;
                                Projectile pj8 = pj7; pj7.phase = (byte)i2;
                            }
                            break;
                        case 2: {
                            Projectile pj5;
                            Projectile pj6;
                            // With cooldown above zero the arrival test is isInRange, otherwise
                            // isInReach. Both are measured against the same target x as phase 1.
                            if (bosses[idx].getVelX() > 0) {
                                if (bosses[idx].moveRightTo(level.width / 6 * pathSteps[(pj5 = bosses[idx]).zone][(pj6 = bosses[idx]).step])) {
                                    bosses[idx].setAction(1);
                                    Projectile pj7 = bosses[idx];
                                    int i2 = 3;
                                    Projectile pj8 = pj7; pj7.phase = (byte)i2;
                                }
                            } else if (bosses[idx].moveLeftTo(level.width / 6 * pathSteps[(pj5 = bosses[idx]).zone][(pj6 = bosses[idx]).step])) {
                                bosses[idx].setAction(1);
                                Projectile pj7 = bosses[idx];
                                int i2 = 3;
                                Projectile pj8 = pj7; pj7.phase = (byte)i2;
                            }
                            break;
                        }
                        case 3: {
                            Projectile pj5;
                            // Acts only on the last index of the current path. Until then phase 3
                            // just waits.
                            if (((Actor2)(pj5 = bosses[idx])).frame == bosses[idx].getFrameCount() - 1) {
                                spawnEnemyShot((byte) 0, (byte) 0, bosses[idx].getPosX(), bosses[idx].getPosY(), 0, 0, 10, 0, 0, 0, (byte) 0, 50, 0);
                                bosses[idx].setAction(0);
                                Projectile pj6 = bosses[idx];
                                Projectile pj7;
                                // step moves to the next entry of the row. Reaching the row length
                                // means every entry has been used. The else branch runs only while
                                // step is still inside the row, so phases 1 to 3 never index past
                                // it.
                                int i2 = (pj7 = bosses[idx]).step + 1;
                                Projectile pj8 = pj6; pj6.step = i2;
                                Projectile pj9;
                                Projectile pj10;
                                if ((pj9 = bosses[idx]).step == pathSteps[(pj10 = bosses[idx]).zone].length) {
                                    // Positions are shifted left by 8 into fixed point, 256 units
                                    // per pixel. The velocity is speed times the direction step
                                    // returned for each axis.
                                    int[] steps = TrigMath.stepDirection(bosses[idx].getPosX() << 8, bosses[idx].getPosY() << 8, player.getPosX() << 8, player.getPosY() << 8);
                                    Projectile act = bosses[idx];
                                    int i3 = bosses[idx].getSpeed() * steps[0];
                                    Projectile pj11 = (Projectile)act;
                                    act.velX = i3;
                                    Projectile act1 = bosses[idx];
                                    int i4 = bosses[idx].getSpeed() * steps[1];
                                    Projectile pj12 = (Projectile)act1;
                                    act1.velY = i4;
                                    Projectile pj13;
                                    if ((pj13 = bosses[idx]).velX != 0) {
                                        Projectile act2 = bosses[idx];
                                        Projectile pj14;
                                        // timer is the number of frames needed to cover the
                                        // horizontal gap at velX per frame, in fixed point. For
                                        // example, a 40 px gap is 10240, and velX 512 gives 20
                                        // frames. The velX test above means this never divides by
                                        // zero; with velX 0 the boss returns to phase 0 instead.
                                        int framesToTarget = TrigMath.abs(((player.getPosX() << 8) - (bosses[idx].getPosX() << 8)) / (pj14 = bosses[idx]).velX);
                                        Projectile pj15 = (Projectile)act2; act2.timer = framesToTarget;
                                        Projectile pj16 = bosses[idx];
                                        int i5 = 4;
                                        Projectile pj17 = pj16; pj16.phase = (byte)i5;
                                    } else {
                                        Projectile pj14 = bosses[idx];
                                        int i5 = 0;
                                        Projectile pj15 = pj14; pj14.phase = (byte)i5;
                                    }
                                } else {
                                    Projectile pj11;
                                    Projectile pj12;
                                    if (level.width / 6 * pathSteps[(pj11 = bosses[idx]).zone][(pj12 = bosses[idx]).step] - bosses[idx].getPosX() >= 0) bosses[idx].walkRight(bosses[idx].getSpeed());
                                    else bosses[idx].walkLeft(bosses[idx].getSpeed());
                                    Projectile pj13 = bosses[idx];
                                    int i3 = 2;
                                    Projectile pj14 = pj13; pj13.phase = (byte)i3;
                                }
                            }
                            break;
                        }
                        case 4: {
                            Projectile act = bosses[idx];
                            Projectile pj5;
                            // Moves along the dash for timer frames. At expiry it sets state 2 and
                            // a counter of 500 / speed frames, for example 100 at speed 5.
                            // getSpeed() must not be 0.
                            int i2 = (pj5 = bosses[idx]).timer - 1;
                            Projectile pj6 = (Projectile)act; act.timer = i2;
                            bosses[idx].tick();
                            Projectile pj7;
                            if ((pj7 = bosses[idx]).timer <= 0) {
                                bosses[idx].stopMoving();
                                bosses[idx].setAction(2);
                                bosses[idx].setCounter(500 / bosses[idx].getSpeed());
                                Projectile pj8 = bosses[idx];
                                int i3 = 5;
                                Projectile pj9 = pj8; pj8.phase = (byte)i3;
                            }
                            break;
                        }
                        case 5:
                            // Counts down the frames set in phase 4, then starts state 3 and waits
                            // in phase 6.
                            bosses[idx].setCounter(bosses[idx].getCounter() - 1);
                            if (bosses[idx].getCounter() <= 0) {
                                bosses[idx].setAction(3);
                                Projectile pj5 = bosses[idx];
                                int i2 = 6;
                                Projectile pj6 = pj5; pj5.phase = (byte)i2;
                            }
                            break;
                        case 6: {
                            Projectile pj5;
                            if (((Actor2)(pj5 = bosses[idx])).frame == bosses[idx].getFrameCount() - 1) {
                                // Four spawns at the boss's position, each with its own second
                                // byte 1 to 4. Between them they carry 10 and -10 in the sixth and
                                // seventh arguments, so both signs of both slots are covered.
                                spawnEnemyShot((byte) 1, (byte) 1, bosses[idx].getPosX(), bosses[idx].getPosY(), 0, 0, -10, 0, 0, 0, (byte) 0, 50, 0);
                                spawnEnemyShot((byte) 1, (byte) 2, bosses[idx].getPosX(), bosses[idx].getPosY(), 0, 10, 0, 0, 0, 0, (byte) 0, 50, 0);
                                spawnEnemyShot((byte) 1, (byte) 3, bosses[idx].getPosX(), bosses[idx].getPosY(), 0, 0, 10, 0, 0, 0, (byte) 0, 50, 0);
                                spawnEnemyShot((byte) 1, (byte) 4, bosses[idx].getPosX(), bosses[idx].getPosY(), 0, -10, 0, 0, 0, 0, (byte) 0, 50, 0);
                                bosses[idx].setAction(0);
                                Projectile pj6 = bosses[idx];
                                int i2 = 0;
                                Projectile pj7 = pj6; pj6.phase = (byte)i2;
                            }
                            break;
                        }
                        case 100: {
                            // Alternates a -1,-1 and a +1,+1 move each frame. Over two frames the
                            // boss returns to where it started.
                            if (bossTick % 2 == 0) bosses[idx].setPosition(bosses[idx].getPosX() - 1, bosses[idx].getPosY() - 1); else bosses[idx].setPosition(bosses[idx].getPosX() + 1, bosses[idx].getPosY() + 1);
                            Projectile pj5 = bosses[idx];
                            Projectile pj6;
                            // The jitter lasts blinkCount + 1 frames, because it ends only below
                            // zero; a start of 9 gives 10 frames. Phase, state and timer then come
                            // from nextPhase, resetAction and resetTimer.
                            int i2 = (pj6 = bosses[idx]).blinkCount - 1; Projectile pj7 = pj5; pj5.blinkCount = i2;
                            Projectile pj8;
                            if ((pj8 = bosses[idx]).blinkCount < 0) {
                                Projectile pj9 = bosses[idx];
                                Projectile pj10;
                                byte next = (pj10 = bosses[idx]).nextPhase; Projectile pj11 = pj9; pj9.phase = next;
                                Projectile pj12;
                                bosses[idx].setAction((int) (pj12 = bosses[idx]).resetAction);
                                Projectile pj13;
                                bosses[idx].setTimer((pj13 = bosses[idx]).resetTimer);
                            }
                            break;
                        }
                        case 101: {
                            Projectile pj5 = bosses[idx];
                            Projectile pj6;
                            // cooldown counts down. From zero or below, activateExit runs on every
                            // frame, because nothing here moves the boss out of phase 101.
                            int i2 = (pj6 = bosses[idx]).deathTimer - 1; Projectile pj7 = pj5; pj5.deathTimer = i2;
                            Projectile pj8;
                            Projectile pj9;
                            if ((pj8 = bosses[idx]).deathTimer <= 0) activateExit((pj9 = bosses[idx]).typeIndex);
                            break;
                        }
                    }
                    break;
                }
                case 32: {
                    Projectile pj1;
                    Projectile pj2;
                    Projectile pj3;
                    if ((pj1 = bosses[idx]).hp <= (pj3 = bossTemplates[(pj2 = bosses[idx]).typeIndex]).hp / 3) {
                        Projectile pj4;
                        bosses[idx].setRange(bossTemplates[(pj4 = bosses[idx]).typeIndex].getSpeed() << 1);
                    }
                    Projectile pj4;
                    switch ((pj4 = bosses[idx]).phase) {
                        case 0: {
                            int horizontalDistance;
                            // There is no distance wait here. The sign of the horizontal offset
                            // picks the side the boss heads for, along with the matching action.
                            if ((horizontalDistance = horizontalDistance(bosses[idx])) >= 0) {
                                bosses[idx].setAction((short) 6, (byte) 1);
                                int[] steps = TrigMath.stepDirection(bosses[idx].getPosX() << 8, bosses[idx].getPosY() << 8, level.width + bosses[idx].getDistance() << 8, player.getPosY() << 8);
                                Projectile act = bosses[idx];
                                int i2 = bosses[idx].getSpeed() * steps[0];
                                Projectile pj5 = (Projectile)act; act.velX = i2;
                                Projectile act1 = bosses[idx];
                                int i3 = bosses[idx].getSpeed() * steps[1];
                                Projectile pj6 = (Projectile)act1; act1.velY = i3;
                                Projectile act2 = bosses[idx];
                                Projectile pj7;
                                // << binds more loosely than +, so the whole sum baseValue +
                                // distance is shifted. velX is the divisor here, so stepDirection
                                // must have given a non-zero x step. Like line 112, the result is
                                // the number of frames to reach the target x.
                                int framesToTarget = TrigMath.abs(((level.width + bosses[idx].getDistance() << 8) - (bosses[idx].getPosX() << 8)) / (pj7 = bosses[idx]).velX);
                                Projectile pj8 = (Projectile)act2; act2.timer = framesToTarget;
                            } else {
                                bosses[idx].setAction((short) 4, (byte) 1);
                                // The mirror of the branch above, aiming at -getDistance() on the
                                // other side.
                                int[] steps = TrigMath.stepDirection(bosses[idx].getPosX() << 8, bosses[idx].getPosY() << 8, -bosses[idx].getDistance() << 8, player.getPosY() << 8);
                                Projectile act = bosses[idx];
                                int i2 = bosses[idx].getSpeed() * steps[0];
                                Projectile pj5 = (Projectile)act; act.velX = i2;
                                Projectile act1 = bosses[idx];
                                int i3 = bosses[idx].getSpeed() * steps[1];
                                Projectile pj6 = (Projectile)act1; act1.velY = i3;
                                Projectile act2 = bosses[idx];
                                Projectile pj7;
                                int framesToTarget = TrigMath.abs(((-bosses[idx].getDistance() << 8) - (bosses[idx].getPosX() << 8)) / (pj7 = bosses[idx]).velX);
                                Projectile pj8 = (Projectile)act2; act2.timer = framesToTarget;
                            }
                            Projectile pj5 = bosses[idx];
                            // zone picks one of three attacks for phase 1. It is 0 to 2 inclusive,
                            // and cases 0 to 2 below cover every value.
                            int attackChoice = TrigMath.randomInRange(0, 2);
                            Projectile pj6 = pj5; pj5.zone = attackChoice;
                            Projectile pj7 = bosses[idx];
                            int i2 = 1;
                            Projectile pj8 = pj7; pj7.phase = (byte)i2;
                            break;
                        }
                        case 1: {
                            Projectile act = bosses[idx];
                            Projectile pj5;
                            int i2 = (pj5 = bosses[idx]).timer - 1;
                            Projectile pj6 = (Projectile)act; act.timer = i2;
                            bosses[idx].tick();
                            int horizontalDistance = horizontalDistance(bosses[idx]);
                            int verticalDistance = verticalDistance(bosses[idx]);
                            Projectile pj7;
                            // Each attack opens once the player is close enough for it. Zone 0
                            // needs a horizontal gap of 70 or less. Zone 1 also needs a vertical
                            // gap of 30 or less. Zone 2 needs the gap within half the screen
                            // width.
                            switch ((pj7 = bosses[idx]).zone) {
                                case 0:
                                    if (TrigMath.abs(horizontalDistance) <= 70) {
                                        bosses[idx].setAction(2);
                                        Projectile pj8 = bosses[idx];
                                        boolean flag = true;
                                        Projectile pj9 = pj8; pj8.invulnerable = flag;
                                        Projectile pj10 = bosses[idx];
                                        int i3 = 2;
                                        Projectile pj11 = pj10; pj10.phase = (byte)i3;
                                    }
                                    break;
                                case 1:
                                    if (TrigMath.abs(horizontalDistance) <= 70 && TrigMath.abs(verticalDistance) <= 30) {
                                        bosses[idx].setAction(3);
                                        Projectile pj8 = bosses[idx];
                                        boolean flag = true;
                                        Projectile pj9 = pj8; pj8.invulnerable = flag;
                                        Projectile pj10 = bosses[idx];
                                        int i3 = 3;
                                        Projectile pj11 = pj10; pj10.phase = (byte)i3;
                                    }
                                    break;
                                case 2:
                                    if (TrigMath.abs(horizontalDistance) <= screenWidth >> 1) {
                                        bosses[idx].setAction(4);
                                        Projectile pj8 = bosses[idx];
                                        boolean flag = true;
                                        Projectile pj9 = pj8; pj8.invulnerable = flag;
                                        Projectile pj10 = bosses[idx];
                                        int i3 = 4;
                                        Projectile pj11 = pj10; pj10.phase = (byte)i3;
                                    }
                                    break;
                            }
                            Projectile pj8;
                            // This runs after the zone switch. On a frame where an attack triggers
                            // and the timer also expires, phase ends at 0 while the state set
                            // above stays.
                            if ((pj8 = bosses[idx]).timer <= 0) {
                                bosses[idx].stopMoving();
                                Projectile pj9 = bosses[idx];
                                int i3 = 0;
                                Projectile pj10 = pj9; pj9.phase = (byte)i3;
                            }
                            break;
                        }
                        case 2: {
                            Projectile act = bosses[idx];
                            Projectile pj5;
                            int i2 = (pj5 = bosses[idx]).timer - 1;
                            Projectile pj6 = (Projectile)act; act.timer = i2;
                            bosses[idx].tick();
                            Projectile pj7;
                            // Phase 2 keeps moving and counting down while the attack plays, and
                            // returns to phase 0 only when the timer expires. Reaching the end of
                            // the path only resets state and invulnerable.
                            if ((pj7 = bosses[idx]).timer <= 0) {
                                bosses[idx].stopMoving();
                                Projectile pj8 = bosses[idx];
                                int i3 = 0;
                                Projectile pj9 = pj8; pj8.phase = (byte)i3;
                            }
                            Projectile pj8;
                            if ((pj8 = bosses[idx]).action == 2) {
                                attackWithBoss(idx, (byte) 0, (byte) 0, 0);
                                attackWithBoss(idx, (byte) 1, (byte) 0, 0);
                                Projectile pj9;
                                if (((Actor2)(pj9 = bosses[idx])).frame == bosses[idx].getFrameCount() - 1) {
                                    bosses[idx].setAction(1);
                                    Projectile pj10 = bosses[idx];
                                    boolean flag = false;
                                    Projectile pj11 = pj10; pj10.invulnerable = flag;
                                }
                            }
                            break;
                        }
                        case 3: {
                            Projectile pj5;
                            if ((pj5 = bosses[idx]).action == 3) {
                                attackWithBoss(idx, (byte) 2, (byte) 0, 1);
                                attackWithBoss(idx, (byte) 3, (byte) 0, 1);
                                Projectile pj6;
                                if (((Actor2)(pj6 = bosses[idx])).frame == bosses[idx].getFrameCount() - 1) {
                                    bosses[idx].setAction(1);
                                    Projectile pj7 = bosses[idx];
                                    boolean flag = false;
                                    Projectile pj8 = pj7; pj7.invulnerable = flag;
                                }
                            }
                            Projectile pj6;
                            // The timer and tick advance only while mode is 1. A boss held in mode
                            // 3 does not move here.
                            if ((pj6 = bosses[idx]).action == 1) {
                                Projectile act = bosses[idx];
                                Projectile pj7;
                                int i2 = (pj7 = bosses[idx]).timer - 1;
                                Projectile pj8 = (Projectile)act; act.timer = i2;
                                bosses[idx].tick();
                                Projectile pj9;
                                if ((pj9 = bosses[idx]).timer <= 0) {
                                    bosses[idx].stopMoving();
                                    Projectile pj10 = bosses[idx];
                                    int i3 = 0;
                                    Projectile pj11 = pj10; pj10.phase = (byte)i3;
                                }
                            }
                            break;
                        }
                        case 4: {
                            Projectile pj5;
                            if ((pj5 = bosses[idx]).action == 4) {
                                Projectile pj6;
                                if (((Actor2)(pj6 = bosses[idx])).frame == bosses[idx].getFrameCount() - 1) {
                                    bosses[idx].setAction(1);
                                    Projectile pj7 = bosses[idx];
                                    boolean flag = false;
                                    Projectile pj8 = pj7; pj7.invulnerable = flag;
                                } else if (bossTick % 2 == 0) {
                                    Projectile pj7;
                                    // With side 4, the spawns start past the right edge, offset
                                    // from cameraRect.x + screenWidth by 0 to screenHeight, and get
                                    // a negative x value. Otherwise they start left of x = 0, with
                                    // a positive value. The y offset from cameraRect.y is 30 to
                                    // screenHeight in both cases.
                                    if ((pj7 = bosses[idx]).direction == 4) {
                                        Rect rectA;
                                        Rect rectB;
                                        spawnEnemyShot((byte) 2, (byte) 0, (rectA = this.cameraRect).x + screenWidth + TrigMath.randomInRange(0, screenHeight), (rectB = this.cameraRect).y + TrigMath.randomInRange(30, screenHeight), screenHeight, -effects[2].getSpeed(), 0, effects[2].getSpeed(), 0, 0, (byte) 0, 0, 0);
                                    } else {
                                        Rect rectA;
                                        spawnEnemyShot((byte) 2, (byte) 0, -TrigMath.randomInRange(0, screenHeight), (rectA = this.cameraRect).y + TrigMath.randomInRange(30, screenHeight), screenHeight, effects[2].getSpeed(), 0, effects[2].getSpeed(), 0, 0, (byte) 0, 0, 0);
                                    }
                                }
                            }
                            Projectile pj6;
                            if ((pj6 = bosses[idx]).action == 1) {
                                Projectile act = bosses[idx];
                                Projectile pj7;
                                int i2 = (pj7 = bosses[idx]).timer - 1;
                                Projectile pj8 = (Projectile)act; act.timer = i2;
                                bosses[idx].tick();
                                Projectile pj9;
                                if ((pj9 = bosses[idx]).timer <= 0) {
                                    bosses[idx].stopMoving();
                                    Projectile pj10 = bosses[idx];
                                    int i3 = 0;
                                    Projectile pj11 = pj10; pj10.phase = (byte)i3;
                                }
                            }
                            break;
                        }
                        case 100: {
                            if (bossTick % 2 == 0) bosses[idx].setPosition(bosses[idx].getPosX() - 1, bosses[idx].getPosY() - 1); else bosses[idx].setPosition(bosses[idx].getPosX() + 1, bosses[idx].getPosY() + 1);
                            Projectile pj5 = bosses[idx];
                            Projectile pj6;
                            int i2 = (pj6 = bosses[idx]).blinkCount - 1; Projectile pj7 = pj5; pj5.blinkCount = i2;
                            Projectile pj8;
                            if ((pj8 = bosses[idx]).blinkCount < 0) {
                                Projectile pj9 = bosses[idx];
                                Projectile pj10;
                                byte next = (pj10 = bosses[idx]).nextPhase; Projectile pj11 = pj9; pj9.phase = next;
                                Projectile pj12;
                                bosses[idx].setAction((int) (pj12 = bosses[idx]).resetAction);
                                Projectile pj13;
                                bosses[idx].setTimer((pj13 = bosses[idx]).resetTimer);
                            }
                            break;
                        }
                        case 101: {
                            Projectile pj5 = bosses[idx];
                            Projectile pj6;
                            int i2 = (pj6 = bosses[idx]).deathTimer - 1; Projectile pj7 = pj5; pj5.deathTimer = i2;
                            Projectile pj8;
                            Projectile pj9;
                            if ((pj8 = bosses[idx]).deathTimer <= 0) activateExit((pj9 = bosses[idx]).typeIndex);
                            break;
                        }
                    }
                    break;
                }
                case 33: {
                    Projectile pj1;
                    Projectile pj2;
                    Projectile pj3;
                    if ((pj1 = bosses[idx]).hp <= (pj3 = bossTemplates[(pj2 = bosses[idx]).typeIndex]).hp / 3) {
                        Projectile pj4;
                        bosses[idx].setRange(bossTemplates[(pj4 = bosses[idx]).typeIndex].getSpeed() << 1);
                    }
                    Projectile pj4;
                    switch ((pj4 = bosses[idx]).phase) {
                        case 0: {
                            int horizontalDistance = horizontalDistance(bosses[idx]);
                            int verticalDistance = verticalDistance(bosses[idx]);
                            // Same 200 wait as type 31, but type 33 uses pathSteps2 and also sets
                            // state 0 before leaving phase 0.
                            if (TrigMath.abs(horizontalDistance) > 200 && TrigMath.abs(verticalDistance) > 200) break;
                            Projectile pj5 = bosses[idx];
                            int rowPick = TrigMath.randomInRange(0, pathSteps2.length - 1);
                            Projectile pj6 = pj5; pj5.zone = rowPick;
                            bosses[idx].setAction(0);
                            Projectile pj7 = bosses[idx];
                            int i2 = 0;
                            Projectile pj8 = pj7; pj7.step = i2;
                            bosses[idx].setStepCount(bosses[idx].getSpeed());
                            Projectile pj9 = bosses[idx];
                            int i3 = 1;
                            Projectile pj10 = pj9; pj9.phase = (byte)i3;
                            break;
                        }
                        case 1:
                            // Leaves phase 1 only when rollChance(60) succeeds, in place of type
                            // 31's 150.
                            if (bosses[idx].rollChance(60)) {
                                Projectile pj5;
                                Projectile pj6;
                                // The target x is level.baseValue / 4 times the row entry, where
                                // type 31 divides by 6. Baseline 400 makes each unit 100.
                                if (level.width / 4 * pathSteps2[(pj5 = bosses[idx]).zone][(pj6 = bosses[idx]).step] - bosses[idx].getPosX() >= 0) bosses[idx].walkRight(bosses[idx].getSpeed());
                                else bosses[idx].walkLeft(bosses[idx].getSpeed());
                                Projectile pj7 = bosses[idx];
                                int i2 = 2;
                                Projectile pj8 = pj7; pj7.phase = (byte)i2;
                            }
                            break;
                        case 2: {
                            Projectile pj5;
                            Projectile pj6;
                            if (bosses[idx].getVelX() > 0) {
                                if (bosses[idx].moveRightTo(level.width / 4 * pathSteps2[(pj5 = bosses[idx]).zone][(pj6 = bosses[idx]).step])) {
                                    bosses[idx].setAction(1);
                                    Projectile pj7 = bosses[idx];
                                    int i2 = 3;
                                    Projectile pj8 = pj7; pj7.phase = (byte)i2;
                                }
                            } else if (bosses[idx].moveLeftTo(level.width / 4 * pathSteps2[(pj5 = bosses[idx]).zone][(pj6 = bosses[idx]).step])) {
                                bosses[idx].setAction(1);
                                Projectile pj7 = bosses[idx];
                                int i2 = 3;
                                Projectile pj8 = pj7; pj7.phase = (byte)i2;
                            }
                            break;
                        }
                        case 3: {
                            Projectile pj5;
                            if (((Actor2)(pj5 = bosses[idx])).frame == bosses[idx].getFrameCount() - 1) {
                                // A fan of three spawns. They share a seventh argument of
                                // effects[3] size, and their sixth arguments are minus size, 0 and
                                // plus size.
                                spawnEnemyShot((byte) 3, (byte) 5, bosses[idx].getPosX(), bosses[idx].getPosY(), 0, -effects[3].getSpeed(), effects[3].getSpeed(), 0, 0, 0, (byte) 0, 50, 0);
                                spawnEnemyShot((byte) 3, (byte) 5, bosses[idx].getPosX(), bosses[idx].getPosY(), 0, 0, effects[3].getSpeed(), 0, 0, 0, (byte) 0, 50, 0);
                                spawnEnemyShot((byte) 3, (byte) 5, bosses[idx].getPosX(), bosses[idx].getPosY(), 0, effects[3].getSpeed(), effects[3].getSpeed(), 0, 0, 0, (byte) 0, 50, 0);
                                bosses[idx].setAction(0);
                                Projectile pj6 = bosses[idx];
                                Projectile pj7;
                                int i2 = (pj7 = bosses[idx]).step + 1;
                                Projectile pj8 = pj6; pj6.step = i2;
                                Projectile pj9;
                                Projectile pj10;
                                if ((pj9 = bosses[idx]).step == pathSteps2[(pj10 = bosses[idx]).zone].length) {
                                    int[] steps = TrigMath.stepDirection(bosses[idx].getPosX() << 8, bosses[idx].getPosY() << 8, player.getPosX() << 8, player.getPosY() << 8);
                                    Projectile act = bosses[idx];
                                    int i3 = bosses[idx].getSpeed() * steps[0];
                                    Projectile pj11 = (Projectile)act;
                                    act.velX = i3;
                                    Projectile act1 = bosses[idx];
                                    int i4 = bosses[idx].getSpeed() * steps[1];
                                    Projectile pj12 = (Projectile)act1;
                                    act1.velY = i4;
                                    Projectile pj13;
                                    if ((pj13 = bosses[idx]).velX != 0) {
                                        Projectile act2 = bosses[idx];
                                        Projectile pj14;
                                        int framesToTarget = TrigMath.abs(((player.getPosX() << 8) - (bosses[idx].getPosX() << 8)) / (pj14 = bosses[idx]).velX);
                                        Projectile pj15 = (Projectile)act2; act2.timer = framesToTarget;
                                        Projectile pj16 = bosses[idx];
                                        int i5 = 4;
                                        Projectile pj17 = pj16; pj16.phase = (byte)i5;
                                    } else {
                                        Projectile pj14 = bosses[idx];
                                        int i5 = 0;
                                        Projectile pj15 = pj14; pj14.phase = (byte)i5;
                                    }
                                } else {
                                    Projectile pj11;
                                    Projectile pj12;
                                    if (level.width / 4 * pathSteps2[(pj11 = bosses[idx]).zone][(pj12 = bosses[idx]).step] - bosses[idx].getPosX() >= 0) bosses[idx].walkRight(bosses[idx].getSpeed());
                                    else bosses[idx].walkLeft(bosses[idx].getSpeed());
                                    Projectile pj13 = bosses[idx];
                                    int i3 = 2;
                                    Projectile pj14 = pj13; pj13.phase = (byte)i3;
                                }
                            }
                            break;
                        }
                        case 4: {
                            Projectile act = bosses[idx];
                            Projectile pj5;
                            int i2 = (pj5 = bosses[idx]).timer - 1;
                            Projectile pj6 = (Projectile)act; act.timer = i2;
                            bosses[idx].tick();
                            Projectile pj7;
                            // The same dash end as type 31, except done is set to true and the
                            // boss moves on to phase 5.
                            if ((pj7 = bosses[idx]).timer <= 0) {
                                bosses[idx].stopMoving();
                                Projectile pj8 = bosses[idx];
                                boolean flag = true;
                                Projectile pj9 = pj8; pj8.invulnerable = flag;
                                bosses[idx].setAction(2);
                                Projectile pj10 = bosses[idx];
                                int i3 = 5;
                                Projectile pj11 = pj10; pj10.phase = (byte)i3;
                            }
                            break;
                        }
                        case 5: {
                            Projectile pj5;
                            if (((Actor2)(pj5 = bosses[idx])).frame == bosses[idx].getFrameCount() - 1) {
                                bosses[idx].setAction(3);
                                // From here step stops being a row index and becomes a shot count,
                                // random from speed to twice speed. The counter is 100 / speed
                                // frames.
                                bosses[idx].setCounter(100 / bosses[idx].getSpeed());
                                Projectile pj6 = bosses[idx];
                                int randomStep = TrigMath.randomInRange(bosses[idx].getSpeed(), bosses[idx].getSpeed() << 1);
                                Projectile pj7 = pj6; pj6.step = randomStep;
                                Projectile pj8 = bosses[idx];
                                int i2 = 6;
                                Projectile pj9 = pj8; pj8.phase = (byte)i2;
                            }
                            break;
                        }
                        case 6:
                            bosses[idx].setCounter(bosses[idx].getCounter() - 1);
                            if (bosses[idx].getCounter() <= 0) {
                                Projectile pj5 = bosses[idx];
                                Projectile pj6;
                                // step is decremented before the test, so a count of n gives n - 1
                                // shots. For example, 5 fires at 4, 3, 2 and 1, then moves to
                                // phase 8.
                                int i2 = (pj6 = bosses[idx]).step - 1; Projectile pj7 = pj5; pj5.step = i2;
                                Projectile pj8;
                                if ((pj8 = bosses[idx]).step > 0) {
                                    spawnEnemyShot((byte) 4, (byte) 6, bosses[idx].getPosX(), bosses[idx].getPosY(), screenHeight, 0, 0, effects[3].getSpeed(), 0, 0, (byte) 0, 0, 0);
                                    int[] steps = TrigMath.stepDirection(bosses[idx].getPosX() << 8, bosses[idx].getPosY() << 8, player.getPosX() << 8, player.getPosY() << 8);
                                    Projectile act = bosses[idx];
                                    int i3 = bosses[idx].getSpeed() * steps[0];
                                    Projectile pj9 = (Projectile)act;
                                    act.velX = i3;
                                    Projectile act1 = bosses[idx];
                                    int i4 = bosses[idx].getSpeed() * steps[1];
                                    Projectile pj10 = (Projectile)act1;
                                    act1.velY = i4;
                                    Projectile pj11;
                                    // With velX 0 the phase stays 6. The counter is already zero
                                    // or below, so the next frame decrements step and fires again
                                    // at once.
                                    if ((pj11 = bosses[idx]).velX != 0) {
                                        Projectile act2 = bosses[idx];
                                        Projectile pj12;
                                        int framesToTarget = TrigMath.abs(((player.getPosX() << 8) - (bosses[idx].getPosX() << 8)) / (pj12 = bosses[idx]).velX);
                                        Projectile pj13 = (Projectile)act2; act2.timer = framesToTarget;
                                        Projectile pj14 = bosses[idx];
                                        int i5 = 7;
                                        Projectile pj15 = pj14; pj14.phase = (byte)i5;
                                    }
                                } else {
                                    bosses[idx].setAction(4);
                                    Projectile pj9 = bosses[idx];
                                    int i3 = 8;
                                    Projectile pj10 = pj9; pj9.phase = (byte)i3;
                                }
                            }
                            break;
                        case 7: {
                            Projectile act = bosses[idx];
                            Projectile pj5;
                            int i2 = (pj5 = bosses[idx]).timer - 1;
                            Projectile pj6 = (Projectile)act; act.timer = i2;
                            bosses[idx].tick();
                            Projectile pj7;
                            if ((pj7 = bosses[idx]).timer <= 0) {
                                bosses[idx].stopMoving();
                                // After each aimed move, waits 100 / speed frames in phase 6
                                // before the next shot.
                                bosses[idx].setCounter(100 / bosses[idx].getSpeed());
                                Projectile pj8 = bosses[idx];
                                int i3 = 6;
                                Projectile pj9 = pj8; pj8.phase = (byte)i3;
                            }
                            break;
                        }
                        case 8: {
                            Projectile pj5;
                            if (((Actor2)(pj5 = bosses[idx])).frame == bosses[idx].getFrameCount() - 1) {
                                bosses[idx].setAction(0);
                                Projectile pj6 = bosses[idx];
                                boolean flag = false;
                                Projectile pj7 = pj6; pj6.invulnerable = flag;
                                Projectile pj8 = bosses[idx];
                                int i2 = 0;
                                Projectile pj9 = pj8; pj8.phase = (byte)i2;
                            }
                            break;
                        }
                        case 100: {
                            if (bossTick % 2 == 0) bosses[idx].setPosition(bosses[idx].getPosX() - 1, bosses[idx].getPosY() - 1); else bosses[idx].setPosition(bosses[idx].getPosX() + 1, bosses[idx].getPosY() + 1);
                            Projectile pj5 = bosses[idx];
                            Projectile pj6;
                            int i2 = (pj6 = bosses[idx]).blinkCount - 1; Projectile pj7 = pj5; pj5.blinkCount = i2;
                            Projectile pj8;
                            if ((pj8 = bosses[idx]).blinkCount < 0) {
                                Projectile pj9 = bosses[idx];
                                Projectile pj10;
                                byte next = (pj10 = bosses[idx]).nextPhase; Projectile pj11 = pj9; pj9.phase = next;
                                Projectile pj12;
                                bosses[idx].setAction((int) (pj12 = bosses[idx]).resetAction);
                                Projectile pj13;
                                bosses[idx].setTimer((pj13 = bosses[idx]).resetTimer);
                            }
                            break;
                        }
                        case 101: {
                            Projectile pj5 = bosses[idx];
                            Projectile pj6;
                            int i2 = (pj6 = bosses[idx]).deathTimer - 1; Projectile pj7 = pj5; pj5.deathTimer = i2;
                            Projectile pj8;
                            Projectile pj9;
                            if ((pj8 = bosses[idx]).deathTimer <= 0) activateExit((pj9 = bosses[idx]).typeIndex);
                            break;
                        }
                    }
                    break;
                }
                case 34: {
                    Projectile pj1;
                    Projectile pj2;
                    Projectile pj3;
                    if ((pj1 = bosses[idx]).hp <= (pj3 = bossTemplates[(pj2 = bosses[idx]).typeIndex]).hp / 3) {
                        Projectile pj4;
                        bosses[idx].setRange(bossTemplates[(pj4 = bosses[idx]).typeIndex].getSpeed() << 1);
                    }
                    Projectile pj4;
                    switch ((pj4 = bosses[idx]).phase) {
                        case 0: {
                            int horizontalDistance = horizontalDistance(bosses[idx]);
                            int verticalDistance = verticalDistance(bosses[idx]);
                            if (TrigMath.abs(horizontalDistance) > 200 && TrigMath.abs(verticalDistance) > 200) break;
                            bosses[idx].setAction(1);
                            Projectile pj5 = bosses[idx];
                            int i2 = 1;
                            Projectile pj6 = pj5; pj5.phase = (byte)i2;
                            break;
                        }
                        case 1: {
                            Projectile pj5;
                            Projectile pj6;
                            // The mode checks below are separate ifs, not else-ifs, so each one is
                            // tested on every frame of phase 1.
                            if ((pj5 = bosses[idx]).action == 1 && ((Actor2)(pj6 = bosses[idx])).frame == bosses[idx].getFrameCount() - 1) {
                                bosses[idx].setCounter(500);
                                bosses[idx].setAction(2);
                            }
                            Projectile pj7;
                            if ((pj7 = bosses[idx]).action == 2) {
                                bosses[idx].setCounter(bosses[idx].getCounter() - 1);
                                // The counter is decremented before this test. Starting from 500,
                                // spawns fall at 450, 400, 350, 300 and 250, five in all. Each
                                // lands at a random point between cameraRect.x and x + right, and
                                // between y and y + bottom.
                                if (bosses[idx].getCounter() >= 250 && bosses[idx].getCounter() % 50 == 0) {
                                    Rect rectA;
                                    Rect rectB;
                                    Rect rectC;
                                    Rect rectD;
                                    Rect rectE;
                                    Rect rectF;
                                    spawnEnemyShot((byte) 6, (byte) 2,
                                        TrigMath.randomInRange((rectA = this.cameraRect).x, (rectB = this.cameraRect).x + (rectC = this.cameraRect).right),
                                        TrigMath.randomInRange((rectD = this.cameraRect).y, (rectE = this.cameraRect).y + (rectF = this.cameraRect).bottom),
                                        0, 0, 0, 0, 0, 0, (byte) 0, 125, 0);
                                }
                                // The remaining 250 frames pass without spawns before state 3.
                                if (bosses[idx].getCounter() <= 0) bosses[idx].setAction(3);
                            }
                            Projectile pj8;
                            Projectile pj9;
                            if ((pj8 = bosses[idx]).action == 3 && ((Actor2)(pj9 = bosses[idx])).frame == bosses[idx].getFrameCount() - 1) {
                                int horizontalDistance;
                                if ((horizontalDistance = horizontalDistance(bosses[idx])) >= 0) bosses[idx].walkRight(bosses[idx].getSpeed());
                                else bosses[idx].walkLeft(bosses[idx].getSpeed());
                                Projectile pj10 = bosses[idx];
                                // step holds the number of extra runs of phase 3, set to speed
                                // here.
                                int i2 = bosses[idx].getSpeed();
                                Projectile pj11 = pj10; pj10.step = i2;
                                bosses[idx].setAction(0);
                                Projectile pj12 = bosses[idx];
                                int i3 = 2;
                                Projectile pj13 = pj12; pj12.phase = (byte)i3;
                            }
                            break;
                        }
                        case 2:
                            // This test uses >= 0, where types 31 and 33 use > 0, so a cooldown of
                            // exactly 0 still selects isInRange. The target is the player's x.
                            if (bosses[idx].getVelX() >= 0) {
                                if (bosses[idx].moveRightTo(player.getPosX())) {
                                    bosses[idx].stopMoving();
                                    bosses[idx].setAction(5);
                                    Projectile pj5 = bosses[idx];
                                    int i2 = 3;
                                    Projectile pj6 = pj5; pj5.phase = (byte)i2;
                                }
                            } else if (bosses[idx].moveLeftTo(player.getPosX())) {
                                bosses[idx].stopMoving();
                                bosses[idx].setAction(5);
                                Projectile pj5 = bosses[idx];
                                int i2 = 3;
                                Projectile pj6 = pj5; pj5.phase = (byte)i2;
                            }
                            break;
                        case 3: {
                            Projectile pj5;
                            Projectile pj6;
                            Projectile pj7;
                            if (((Actor2)(pj5 = bosses[idx])).frame >= 4 && ((Actor2)(pj6 = bosses[idx])).frame <= 14 && ((Actor2)(pj7 = bosses[idx])).frame % 2 == 0) {
                                // The thirteenth spawn argument is the vertical gap in whole units
                                // of effects[7] size, minus 2. For example, a gap of -100 with
                                // size 10 gives 8. effects[7].getSize() must not be 0.
                                int i2 = TrigMath.abs(verticalDistance(bosses[idx]) / effects[7].getSpeed()) - 2;
                                Projectile pj8;
                                spawnEnemyShot((byte) 7, (byte) 0, bosses[idx].getPosX() - 15 + ((Actor2)(pj8 = bosses[idx])).frame / 4 * 6, bosses[idx].getPosY(), 0, 0, effects[7].getSpeed(), 0, 0, 0, (byte) 0, i2, 0);
                            }
                            Projectile pj8;
                            if (((Actor2)(pj8 = bosses[idx])).frame == bosses[idx].getFrameCount() - 1) {
                                Projectile pj9 = bosses[idx];
                                Projectile pj10;
                                // The sweep repeats until step goes below zero, speed + 1 times in
                                // all. At speed 3, step runs 2, 1, 0, -1. Afterwards step is
                                // reused as a shot count of 6, with a 50 frame counter.
                                int i2 = (pj10 = bosses[idx]).step - 1; Projectile pj11 = pj9; pj9.step = i2;
                                Projectile pj12;
                                if ((pj12 = bosses[idx]).step < 0) {
                                    bosses[idx].stopMoving();
                                    bosses[idx].setAction(0);
                                    Projectile pj13 = bosses[idx];
                                    int i3 = 6;
                                    Projectile pj14 = pj13; pj13.step = i3;
                                    bosses[idx].setCounter(50);
                                    Projectile pj15 = bosses[idx];
                                    int i4 = 4;
                                    Projectile pj16 = pj15; pj15.phase = (byte)i4;
                                } else {
                                    int horizontalDistance;
                                    if ((horizontalDistance = horizontalDistance(bosses[idx])) >= 0) bosses[idx].walkRight(bosses[idx].getSpeed());
                                    else bosses[idx].walkLeft(bosses[idx].getSpeed());
                                    bosses[idx].setAction(0);
                                    Projectile pj13 = bosses[idx];
                                    int i3 = 2;
                                    Projectile pj14 = pj13; pj13.phase = (byte)i3;
                                }
                            }
                            break;
                        }
                        case 4:
                            bosses[idx].setCounter(bosses[idx].getCounter() - 1);
                            if (bosses[idx].getCounter() <= 0) {
                                Projectile pj5 = bosses[idx];
                                Projectile pj6;
                                // step is decremented before the test. From 6, shots come at 5, 4,
                                // 3, 2 and 1, five in all and 50 frames apart, then the boss
                                // returns to phase 0.
                                int i2 = (pj6 = bosses[idx]).step - 1; Projectile pj7 = pj5; pj5.step = i2;
                                Projectile pj8;
                                if ((pj8 = bosses[idx]).step <= 0) {
                                    bosses[idx].setAction(0);
                                    Projectile pj9 = bosses[idx];
                                    int i3 = 0;
                                    Projectile pj10 = pj9; pj9.phase = (byte)i3;
                                } else {
                                    bosses[idx].setAction(4);
                                    Projectile pj9 = bosses[idx];
                                    int i3 = 5;
                                    Projectile pj10 = pj9; pj9.phase = (byte)i3;
                                }
                            }
                            break;
                        case 5: {
                            Projectile pj5;
                            if (((Actor2)(pj5 = bosses[idx])).frame == bosses[idx].getFrameCount() - 1) {
                                int[] steps = TrigMath.stepDirection(bosses[idx].getPosX() << 8, bosses[idx].getPosY() << 8, player.getPosX() << 8, player.getPosY() << 8);
                                // The direction steps are in 8-bit fixed point. Multiplying by
                                // effects[8] size and shifting right by 8 gives whole units; for
                                // example, step 181 with size 6 gives 4.
                                spawnEnemyShot((byte) 8, (byte) 0, bosses[idx].getPosX(), bosses[idx].getPosY(), 0, steps[0] * effects[8].getSpeed() >> 8, steps[1] * effects[8].getSpeed() >> 8, 0, 0, 0, (byte) 0, 100, 0);
                                bosses[idx].setAction(0);
                                bosses[idx].setCounter(50);
                                Projectile pj6 = bosses[idx];
                                int i2 = 4;
                                Projectile pj7 = pj6; pj6.phase = (byte)i2;
                            }
                            break;
                        }
                        case 6: {
                            Projectile pj5;
                            // Phases 6 to 9 chain by state, 7 then 8 then 10, then back to 0.
                            // Phase 8 holds for 200 frames with done cleared, and phase 9 sets
                            // done back to true.
                            if (((Actor2)(pj5 = bosses[idx])).frame == bosses[idx].getFrameCount() - 1) {
                                bosses[idx].setAction(7);
                                Projectile pj6 = bosses[idx];
                                int i2 = 7;
                                Projectile pj7 = pj6; pj6.phase = (byte)i2;
                            }
                            break;
                        }
                        case 7: {
                            Projectile pj5;
                            if (((Actor2)(pj5 = bosses[idx])).frame == bosses[idx].getFrameCount() - 1) {
                                Projectile pj6 = bosses[idx];
                                boolean flag = false;
                                Projectile pj7 = pj6; pj6.invulnerable = flag;
                                bosses[idx].setCounter(200);
                                bosses[idx].setAction(8);
                                Projectile pj8 = bosses[idx];
                                int i2 = 8;
                                Projectile pj9 = pj8; pj8.phase = (byte)i2;
                            }
                            break;
                        }
                        case 8:
                            bosses[idx].setCounter(bosses[idx].getCounter() - 1);
                            if (bosses[idx].getCounter() <= 0) {
                                Projectile pj5 = bosses[idx];
                                boolean flag = true;
                                Projectile pj6 = pj5; pj5.invulnerable = flag;
                                bosses[idx].setAction(10);
                                Projectile pj7 = bosses[idx];
                                int i2 = 9;
                                Projectile pj8 = pj7; pj7.phase = (byte)i2;
                            }
                            break;
                        case 9: {
                            Projectile pj5;
                            if (((Actor2)(pj5 = bosses[idx])).frame == bosses[idx].getFrameCount() - 1) {
                                bosses[idx].setAction(0);
                                Projectile pj6 = bosses[idx];
                                int i2 = 0;
                                Projectile pj7 = pj6; pj6.phase = (byte)i2;
                            }
                            break;
                        }
                        case 100: {
                            if (bossTick % 2 == 0) bosses[idx].setPosition(bosses[idx].getPosX() - 1, bosses[idx].getPosY() - 1); else bosses[idx].setPosition(bosses[idx].getPosX() + 1, bosses[idx].getPosY() + 1);
                            Projectile pj5 = bosses[idx];
                            Projectile pj6;
                            int i2 = (pj6 = bosses[idx]).blinkCount - 1; Projectile pj7 = pj5; pj5.blinkCount = i2;
                            Projectile pj8;
                            if ((pj8 = bosses[idx]).blinkCount < 0) {
                                Projectile pj9 = bosses[idx];
                                Projectile pj10;
                                byte next = (pj10 = bosses[idx]).nextPhase; Projectile pj11 = pj9; pj9.phase = next;
                                Projectile pj12;
                                bosses[idx].setAction((int) (pj12 = bosses[idx]).resetAction);
                                Projectile pj13;
                                bosses[idx].setTimer((pj13 = bosses[idx]).resetTimer);
                            }
                            break;
                        }
                        case 101: {
                            Projectile pj5 = bosses[idx];
                            Projectile pj6;
                            int i2 = (pj6 = bosses[idx]).deathTimer - 1; Projectile pj7 = pj5; pj5.deathTimer = i2;
                            Projectile pj8;
                            Projectile pj9;
                            if ((pj8 = bosses[idx]).deathTimer <= 0) activateExit((pj9 = bosses[idx]).typeIndex);
                            break;
                        }
                    }
                    break;
                }
            }
            // Runs for every entry, boss or not, after its behaviour above. A state or velocity
            // set this frame therefore takes effect here.
            bosses[idx].animate();
        }
    }

    // Horizontal offset from the given actor to the player.
    private static int horizontalDistance(Actor2 act) {
        // Each side is getAttackRoll at its x plus half of getSpanWidth(0). The result is
        // positive when the player's value is larger. >> 1 rounds toward negative infinity for
        // negative values.
        return player.getEdgeX(player.getPosX(), 0) + (player.getSpanWidth(0) >> 1) - (act.getEdgeX(act.getPosX(), 0) + (act.getSpanWidth(0) >> 1));
    }

    // Vertical offset from the given actor to the player.
    private static int verticalDistance(Actor2 act) {
        // The same form on the vertical axis, using getDefenseRoll at y and half of
        // getSpanHeight(0).
        return player.getEdgeY(player.getPosY(), 0) + (player.getSpanHeight(0) >> 1) - (act.getEdgeY(act.getPosY(), 0) + (act.getSpanHeight(0) >> 1));
    }

    private void activateExit(int exitId) {
        // Uses the first entry of kind 2 whose target equals exitId, records its index and opens
        // menu (7, 2). With no match, nothing changes.
        for (int i2 = 0; i2 < storyTriggers.length; i2++) {
            if (storyTriggers[i2].kind == 2 && exitId == storyTriggers[i2].target) {
                cutsceneIndex = i2;
                enterMenu((byte) 7, (byte) 2);
                return;
            }
        }
    }

    // Runs the behaviour state machine of every active enemy that is currently in view.
    private void updateEnemyBehaviour() {
        // This is bumped once per call, before the loop, so every enemy sees the same value within
        // a tick. Its parity drives the phase-3 jitter.
        tickCounter++;

        for (int i = 0; i < activeEnemies.length; i++) {
            // An enemy that is inactive or fails this test skips the whole state machine. Its
            // health countdown and counter therefore stay frozen until it is back in view.
            if (activeEnemies[i].active && collider.isInView(activeEnemies[i].getPosX(), activeEnemies[i].getPosY(), activeEnemies[i].getWidth() >> 1, activeEnemies[i].getHeight())) {
                activeEnemies[i].moved = true;
                // Only kind 1 with stage 0 or 1 and sub 0 has behaviour. Any other combination is
                // still marked as moved but is otherwise left untouched this tick.
                switch (activeEnemies[i].kind) {
                    case 1: {
                        switch (activeEnemies[i].stage) {
                            case 0: {
                                switch (activeEnemies[i].sub) {
                                    case 0: {
                                        switch (activeEnemies[i].phase) {
                                            case 0: {
                                                int horizontalDistance = this.horizontalDistance(activeEnemies[i]);
                                                int verticalDistance = this.verticalDistance(activeEnemies[i]);
                                                // An expired countdown turns the unit. The enabled
                                                // flag below can trigger a second performUnitTurn in
                                                // the same tick.
                                                if (activeEnemies[i].getTimer() <= 0) {
                                                    this.performUnitTurn(activeEnemies, i, (byte) 0, (byte) 1, (byte) 4, (byte) 5);
                                                }
                                                if (activeEnemies[i].isAlerted()) {
                                                    activeEnemies[i].setAlerted(false);
                                                    // Facing is set before performUnitTurn so that call
                                                    // sees the new value. A non-negative roll gives 0 or
                                                    // 1.
                                                    activeEnemies[i].facing = ((byte) (TrigMath.nextPositive() % 2));
                                                    this.performUnitTurn(activeEnemies, i, (byte) 0, (byte) 1, (byte) 4, (byte) 5);
                                                }
                                                // This is an inclusive box test: with rangeX 60 and
                                                // rangeY 40, horizontal distances from -60 to 60
                                                // together with vertical distances from -40 to 40
                                                // switch the enemy to phase 1. The new phase takes
                                                // effect on the next tick.
                                                if (horizontalDistance >= -activeEnemies[i].rangeX && verticalDistance >= -activeEnemies[i].rangeY && horizontalDistance <= activeEnemies[i].rangeX && verticalDistance <= activeEnemies[i].rangeY) {
                                                    activeEnemies[i].phase = 1;
                                                }
                                                break;
                                            }
                                            case 1: {
                                                int horizontalDistance2 = this.horizontalDistance(activeEnemies[i]);
                                                int verticalDistance2 = this.verticalDistance(activeEnemies[i]);
                                                // These are half sizes for the alignment tests and
                                                // summed half sizes for the contact tests. For a
                                                // 24x32 player and a 16x20 enemy: n is 12, n2 is 16,
                                                // n3 is 12 + 8 = 20 and n4 is 16 + 10 = 26.
                                                int n = player.getWidth() >> 1;
                                                int n2 = player.getHeight() >> 1;
                                                int n3 = (player.getWidth() >> 1) + (activeEnemies[i].getWidth() >> 1);
                                                int n4 = (player.getHeight() >> 1) + (activeEnemies[i].getHeight() >> 1);
                                                // The enabled flag acts as a reset request: phase 0
                                                // clears it and turns the unit on the next tick.
                                                // Breaking here also skips the action check below,
                                                // while the countdown, collision and update still
                                                // run.
                                                if (activeEnemies[i].isAlerted()) {
                                                    activeEnemies[i].phase = 0;
                                                    break;
                                                }
                                                // Health doubles as a cooldown here. It is
                                                // decremented once per tick after the phase switch,
                                                // and a new move is picked only when it has run out.
                                                if (activeEnemies[i].getTimer() <= 0) {
                                                    // Power is a chance out of ten: the roll passes when
                                                    // nextPositive() % 10 is below it. Power 3 passes 3
                                                    // times in 10, power 0 never passes, and power 10 or
                                                    // more always passes.
                                                    final short power = activeEnemies[i].attackRate;
                                                    // The four quadrants are split by the signs of the
                                                    // two distances, with zero counting as non-positive
                                                    // horizontally and non-negative vertically. Inside
                                                    // each quadrant the larger absolute distance picks
                                                    // the dominant axis, and a tie on the diagonal
                                                    // always goes to the vertical-dominant branch. A
                                                    // strike is chosen when the boxes are apart on the
                                                    // dominant axis; prepare and a power roll are chosen
                                                    // when they touch.
                                                    if (horizontalDistance2 <= 0) {
                                                        if (verticalDistance2 >= 0) {
                                                            // Facings 7 and 1 go with a non-positive horizontal
                                                            // distance and 9 and 3 with a positive one. Facings
                                                            // 7 and 9 go with a non-negative vertical distance.
                                                            activeEnemies[i].facing = 7;
                                                            if (verticalDistance2 >= -horizontalDistance2) {
                                                                // With those sizes, distances of -10 and 40 are
                                                                // vertical-dominant, 10 is within n (12), and 40 >=
                                                                // n4 (26) selects strikeNear. With a vertical
                                                                // distance of 20 instead, 20 < 26 selects prepare
                                                                // and the power roll.
                                                                if (-horizontalDistance2 <= n) {
                                                                    if (verticalDistance2 >= n4) {
                                                                        // Each strike is paired with a fixed first
                                                                        // startAction argument: strikeNear with 8, strikeMid
                                                                        // with 4, strikeSide with 6 and strikeFar with 2.
                                                                        // The second argument is 1 after a strike when the
                                                                        // vertical distance is non-negative and 5 when it is
                                                                        // negative.
                                                                        activeEnemies[i].moveDown(activeEnemies[i].getSpeed());
                                                                        activeEnemies[i].setAction((short) 8, (byte) 1);
                                                                    } else {
                                                                        activeEnemies[i].resetSpeed();
                                                                        if (TrigMath.nextPositive() % 10 < power) {
                                                                            activeEnemies[i].setAction((short) 8, (byte) 2);
                                                                        } else {
                                                                            activeEnemies[i].setAction((short) 8, (byte) 0);
                                                                        }
                                                                        // Charge is reset before health is reloaded from
                                                                        // getAnimationTicks(), and that reload sets the wait before the
                                                                        // next decision.
                                                                        activeEnemies[i].restartAnimationAt(0);
                                                                        activeEnemies[i].setTimer(activeEnemies[i].getAnimationTicks());
                                                                    }
                                                                } else {
                                                                    activeEnemies[i].moveLeft(activeEnemies[i].getSpeed());
                                                                    activeEnemies[i].setAction((short) 4, (byte) 1);
                                                                }
                                                            } else if (verticalDistance2 <= n2) {
                                                                if (-horizontalDistance2 >= n3) {
                                                                    activeEnemies[i].moveLeft(activeEnemies[i].getSpeed());
                                                                    activeEnemies[i].setAction((short) 4, (byte) 1);
                                                                } else {
                                                                    activeEnemies[i].resetSpeed();
                                                                    if (TrigMath.nextPositive() % 10 < power) {
                                                                        activeEnemies[i].setAction((short) 4, (byte) 2);
                                                                    } else {
                                                                        activeEnemies[i].setAction((short) 4, (byte) 0);
                                                                    }
                                                                    activeEnemies[i].restartAnimationAt(0);
                                                                    activeEnemies[i].setTimer(activeEnemies[i].getAnimationTicks());
                                                                }
                                                            } else {
                                                                activeEnemies[i].moveDown(activeEnemies[i].getSpeed());
                                                                activeEnemies[i].setAction((short) 8, (byte) 1);
                                                            }
                                                        } else {
                                                            // With a negative vertical distance, the prepare
                                                            // variants are 6 on a passed roll and 4 otherwise,
                                                            // mirroring 2 and 0 for a non-negative distance.
                                                            activeEnemies[i].facing = 1;
                                                            // The comparison is strict, so a diagonal tie falls
                                                            // to the vertical-dominant else branch, as in the
                                                            // other quadrants.
                                                            if (-verticalDistance2 < -horizontalDistance2) {
                                                                if (-verticalDistance2 <= n2) {
                                                                    if (-horizontalDistance2 >= n3) {
                                                                        activeEnemies[i].moveLeft(activeEnemies[i].getSpeed());
                                                                        activeEnemies[i].setAction((short) 4, (byte) 5);
                                                                    } else {
                                                                        activeEnemies[i].resetSpeed();
                                                                        if (TrigMath.nextPositive() % 10 < power) {
                                                                            activeEnemies[i].setAction((short) 4, (byte) 6);
                                                                        } else {
                                                                            activeEnemies[i].setAction((short) 4, (byte) 4);
                                                                        }
                                                                        activeEnemies[i].restartAnimationAt(0);
                                                                        activeEnemies[i].setTimer(activeEnemies[i].getAnimationTicks());
                                                                    }
                                                                } else {
                                                                    activeEnemies[i].moveUp(activeEnemies[i].getSpeed());
                                                                    activeEnemies[i].setAction((short) 2, (byte) 5);
                                                                }
                                                            } else if (-horizontalDistance2 > n) {
                                                                activeEnemies[i].moveLeft(activeEnemies[i].getSpeed());
                                                                activeEnemies[i].setAction((short) 4, (byte) 5);
                                                            } else if (-verticalDistance2 < n4) {
                                                                activeEnemies[i].resetSpeed();
                                                                if (TrigMath.nextPositive() % 10 < power) {
                                                                    activeEnemies[i].setAction((short) 2, (byte) 6);
                                                                } else {
                                                                    activeEnemies[i].setAction((short) 2, (byte) 4);
                                                                }
                                                                activeEnemies[i].restartAnimationAt(0);
                                                                activeEnemies[i].setTimer(activeEnemies[i].getAnimationTicks());
                                                            } else {
                                                                activeEnemies[i].moveUp(activeEnemies[i].getSpeed());
                                                                activeEnemies[i].setAction((short) 2, (byte) 5);
                                                            }
                                                        }
                                                    } else if (verticalDistance2 >= 0) {
                                                        activeEnemies[i].facing = 9;
                                                        if (verticalDistance2 >= horizontalDistance2) {
                                                            if (horizontalDistance2 <= n) {
                                                                if (verticalDistance2 >= n4) {
                                                                    activeEnemies[i].moveDown(activeEnemies[i].getSpeed());
                                                                    activeEnemies[i].setAction((short) 8, (byte) 1);
                                                                } else {
                                                                    activeEnemies[i].resetSpeed();
                                                                    if (TrigMath.nextPositive() % 10 < power) {
                                                                        activeEnemies[i].setAction((short) 8, (byte) 2);
                                                                    } else {
                                                                        activeEnemies[i].setAction((short) 8, (byte) 0);
                                                                    }
                                                                    activeEnemies[i].restartAnimationAt(0);
                                                                    activeEnemies[i].setTimer(activeEnemies[i].getAnimationTicks());
                                                                }
                                                            } else {
                                                                activeEnemies[i].moveRight(activeEnemies[i].getSpeed());
                                                                activeEnemies[i].setAction((short) 6, (byte) 1);
                                                            }
                                                        } else if (verticalDistance2 <= n2) {
                                                            if (horizontalDistance2 >= n3) {
                                                                activeEnemies[i].moveRight(activeEnemies[i].getSpeed());
                                                                activeEnemies[i].setAction((short) 6, (byte) 1);
                                                            } else {
                                                                activeEnemies[i].resetSpeed();
                                                                if (TrigMath.nextPositive() % 10 < power) {
                                                                    activeEnemies[i].setAction((short) 6, (byte) 2);
                                                                } else {
                                                                    activeEnemies[i].setAction((short) 6, (byte) 0);
                                                                }
                                                                activeEnemies[i].restartAnimationAt(0);
                                                                activeEnemies[i].setTimer(activeEnemies[i].getAnimationTicks());
                                                            }
                                                        } else {
                                                            activeEnemies[i].moveDown(activeEnemies[i].getSpeed());
                                                            activeEnemies[i].setAction((short) 8, (byte) 1);
                                                        }
                                                    } else {
                                                        activeEnemies[i].facing = 3;
                                                        if (-verticalDistance2 >= horizontalDistance2) {
                                                            if (horizontalDistance2 > n) {
                                                                activeEnemies[i].moveRight(activeEnemies[i].getSpeed());
                                                                activeEnemies[i].setAction((short) 6, (byte) 5);
                                                            } else if (-verticalDistance2 < n4) {
                                                                activeEnemies[i].resetSpeed();
                                                                if (TrigMath.nextPositive() % 10 < power) {
                                                                    activeEnemies[i].setAction((short) 2, (byte) 6);
                                                                } else {
                                                                    activeEnemies[i].setAction((short) 2, (byte) 4);
                                                                }
                                                                activeEnemies[i].restartAnimationAt(0);
                                                                activeEnemies[i].setTimer(activeEnemies[i].getAnimationTicks());
                                                            } else {
                                                                activeEnemies[i].moveUp(activeEnemies[i].getSpeed());
                                                                activeEnemies[i].setAction((short) 2, (byte) 5);
                                                            }
                                                        } else if (-verticalDistance2 <= n2) {
                                                            if (horizontalDistance2 >= n3) {
                                                                activeEnemies[i].moveRight(activeEnemies[i].getSpeed());
                                                                activeEnemies[i].setAction((short) 6, (byte) 5);
                                                            } else {
                                                                activeEnemies[i].resetSpeed();
                                                                if (TrigMath.nextPositive() % 10 < power) {
                                                                    activeEnemies[i].setAction((short) 6, (byte) 6);
                                                                } else {
                                                                    activeEnemies[i].setAction((short) 6, (byte) 4);
                                                                }
                                                                activeEnemies[i].restartAnimationAt(0);
                                                                activeEnemies[i].setTimer(activeEnemies[i].getAnimationTicks());
                                                            }
                                                        } else {
                                                            activeEnemies[i].moveUp(activeEnemies[i].getSpeed());
                                                            activeEnemies[i].setAction((short) 2, (byte) 5);
                                                        }
                                                    }
                                                }
                                                // This is checked on every phase-1 tick that reaches
                                                // it, not only when a move was just chosen, so
                                                // attackWithEnemy repeats for as long as action
                                                // stays 2 or 6. Those two values match the variants
                                                // picked when the power roll passes.
                                                switch (activeEnemies[i].action) {
                                                    case 2: {
                                                        this.attackWithEnemy(i, (byte) 0);
                                                        break;
                                                    }
                                                    case 6: {
                                                        this.attackWithEnemy(i, (byte) 1);
                                                        break;
                                                    }
                                                }
                                                break;
                                            }
                                            case 3: {
                                                // The enemy moves one pixel diagonally one way or
                                                // the other by tickCounter parity, so two
                                                // consecutive ticks cancel out. Every enemy in this
                                                // phase jitters in step, because they all share the
                                                // same counter.
                                                if (this.tickCounter % 2 == 0) {
                                                    activeEnemies[i].setPosition(activeEnemies[i].getPosX() - 1, activeEnemies[i].getPosY() - 1);
                                                } else {
                                                    activeEnemies[i].setPosition(activeEnemies[i].getPosX() + 1, activeEnemies[i].getPosY() + 1);
                                                }
                                                // The test is strictly below zero, unlike the <= 0
                                                // tests in phases 0 and 1. Health 4 is decremented
                                                // to 3 at the end of this same tick, so phase 1
                                                // makes its next decision on the fourth tick after
                                                // this one.
                                                if (activeEnemies[i].getTimer() < 0) {
                                                    activeEnemies[i].phase = 1;
                                                    activeEnemies[i].setTimer(4);
                                                    break;
                                                }
                                                break;
                                            }
                                            case 4: {
                                                // Visible enemies in phases 4 and 5 are reported as
                                                // not moved. Phase 5 sets moved again when it ends.
                                                activeEnemies[i].moved = false;
                                                final Monster monster = activeEnemies[i];
                                                --monster.counter;
                                                // The counter falls by one per tick, so this snap
                                                // back to x, y fires only if phase 4 began with
                                                // counter above 90.
                                                if (activeEnemies[i].counter == 90) {
                                                    activeEnemies[i].setPosition(activeEnemies[i].homeX, activeEnemies[i].homeY);
                                                }
                                                // The bullet spawns at x, y after the position has
                                                // been snapped there. A counter of 4 makes phase 5
                                                // last four ticks: it reads 3, 2 and 1, then 0 ends
                                                // the phase.
                                                if (activeEnemies[i].counter <= 0) {
                                                    activeEnemies[i].counter = 4;
                                                    activeEnemies[i].phase = 5;
                                                    activeEnemies[i].setPosition(activeEnemies[i].homeX, activeEnemies[i].homeY);
                                                    this.playEffect((byte) 0, (byte) 0, activeEnemies[i].homeX, activeEnemies[i].homeY, 0, 0, 0, 0, (byte) 0, 0, 0);
                                                    break;
                                                }
                                                break;
                                            }
                                            case 5: {
                                                activeEnemies[i].moved = false;
                                                final Monster monster2 = activeEnemies[i];
                                                --monster2.counter;
                                                if (activeEnemies[i].counter <= 0) {
                                                    activeEnemies[i].moved = true;
                                                    // This restores the animation timing from the
                                                    // template in monsterTemplates, so monsterTemplates must have
                                                    // an entry for every spriteType in use.
                                                    activeEnemies[i].hp = monsterTemplates[activeEnemies[i].spriteType].hp;
                                                    activeEnemies[i].animIndex = 0;
                                                    activeEnemies[i].phase = 0;
                                                    break;
                                                }
                                                break;
                                            }
                                        }
                                        // This runs after the phase switch in every phase, so a
                                        // health value just set from getAnimationTicks() or to 4 is already
                                        // one lower when the next tick starts. This is the only
                                        // place health counts down for these enemies.
                                        activeEnemies[i].setTimer(activeEnemies[i].getTimer() - 1);
                                        // && binds tighter than ||, so collision is resolved
                                        // whenever lifeTimer is not 1. When lifeTimer is 1, it is
                                        // resolved only if action is 1 or 5 and zone is from 3 to
                                        // 6 inclusive.
                                        if (activeEnemies[i].lifeTimer != 1 || (activeEnemies[i].action == 1 || activeEnemies[i].action == 5) && activeEnemies[i].zone >= 3 && activeEnemies[i].zone <= 6) {
                                            collider.moveActorWithCollision(activeEnemies[i], 0, 1);
                                        }
                                        // update() runs last, after the countdown and collision,
                                        // in every phase of this kind.
                                        activeEnemies[i].update();
                                        break;
                                    }
                                }
                                break;
                            }
                            case 1: {
                                switch (activeEnemies[i].sub) {
                                    case 0: {
                                        switch (activeEnemies[i].phase) {
                                            case 0: {
                                                int horizontalDistance3 = this.horizontalDistance(activeEnemies[i]);
                                                int verticalDistance3 = this.verticalDistance(activeEnemies[i]);
                                                // Stage 1 idles differently: an expired countdown or
                                                // the enabled flag picks one of five random moves
                                                // instead of turning.
                                                if (activeEnemies[i].getTimer() <= 0 || activeEnemies[i].isAlerted()) {
                                                    activeEnemies[i].setAlerted(false);
                                                    // Two separate rolls are made, one to pick the move
                                                    // (0 to 4) and one for the wait. The wait is 10 to
                                                    // 109 ticks; for example, a roll of 57 gives 67.
                                                    final int moveChoice = TrigMath.nextPositive() % 5;
                                                    activeEnemies[i].setTimer(TrigMath.nextPositive() % 100 + 10);
                                                    switch (moveChoice) {
                                                        case 0: {
                                                            // Only poses 2, 4, 6 and 8 play an animation here.
                                                            // Any other pose gets only prepare.
                                                            switch (activeEnemies[i].direction) {
                                                                case 2: {
                                                                    activeEnemies[i].setAction((short) 2, 3);
                                                                    break;
                                                                }
                                                                case 4: {
                                                                    activeEnemies[i].setAction((short) 4, 6);
                                                                    break;
                                                                }
                                                                case 6: {
                                                                    activeEnemies[i].setAction((short) 6, 6);
                                                                    break;
                                                                }
                                                                case 8: {
                                                                    activeEnemies[i].setAction((short) 8, 0);
                                                                    break;
                                                                }
                                                            }
                                                            activeEnemies[i].resetSpeed();
                                                            break;
                                                        }
                                                        case 1: {
                                                            activeEnemies[i].moveDown(activeEnemies[i].getSpeed());
                                                            activeEnemies[i].setAction((short) 8, 1);
                                                            break;
                                                        }
                                                        case 2: {
                                                            activeEnemies[i].moveUp(activeEnemies[i].getSpeed());
                                                            activeEnemies[i].setAction((short) 2, 4);
                                                            break;
                                                        }
                                                        case 3: {
                                                            activeEnemies[i].moveRight(activeEnemies[i].getSpeed());
                                                            activeEnemies[i].setAction((short) 6, 7);
                                                            break;
                                                        }
                                                        case 4: {
                                                            activeEnemies[i].moveLeft(activeEnemies[i].getSpeed());
                                                            activeEnemies[i].setAction((short) 4, 7);
                                                            break;
                                                        }
                                                    }
                                                    // Charge is reset for every move, but unlike phase
                                                    // 1, health keeps the random wait set above.
                                                    activeEnemies[i].restartAnimationAt(0);
                                                }
                                                if (horizontalDistance3 >= -activeEnemies[i].rangeX && verticalDistance3 >= -activeEnemies[i].rangeY && horizontalDistance3 <= activeEnemies[i].rangeX && verticalDistance3 <= activeEnemies[i].rangeY) {
                                                    activeEnemies[i].phase = 1;
                                                }
                                                break;
                                            }
                                            case 1: {
                                                int horizontalDistance4 = this.horizontalDistance(activeEnemies[i]);
                                                int verticalDistance4 = this.verticalDistance(activeEnemies[i]);
                                                // This uses the same contact geometry and quadrant
                                                // rules as stage 0 phase 1, but facing is never
                                                // changed and playAction uses its own variants.
                                                // Strikes get 1 after strikeNear, 7 after strikeMid
                                                // or strikeSide, and 4 after strikeFar. After
                                                // prepare, a passed or failed roll gives 2 or 0 with
                                                // first argument 8, 8 or 6 with 4 or 6, and 5 or 3
                                                // with 2.
                                                int n5 = player.getWidth() >> 1;
                                                int n6 = player.getHeight() >> 1;
                                                int n7 = (player.getWidth() >> 1) + (activeEnemies[i].getWidth() >> 1);
                                                int n8 = (player.getHeight() >> 1) + (activeEnemies[i].getHeight() >> 1);
                                                // As in stage 0, the enabled flag sends the enemy
                                                // back to phase 0, where the flag is cleared and a
                                                // random move is chosen.
                                                if (activeEnemies[i].isAlerted()) {
                                                    activeEnemies[i].phase = 0;
                                                    break;
                                                }
                                                if (activeEnemies[i].getTimer() <= 0) {
                                                    final short power2 = activeEnemies[i].attackRate;
                                                    if (horizontalDistance4 <= 0) {
                                                        if (verticalDistance4 >= 0) {
                                                            if (verticalDistance4 >= -horizontalDistance4) {
                                                                if (-horizontalDistance4 <= n5) {
                                                                    if (verticalDistance4 >= n8) {
                                                                        activeEnemies[i].moveDown(activeEnemies[i].getSpeed());
                                                                        activeEnemies[i].setAction((short) 8, 1);
                                                                    } else {
                                                                        activeEnemies[i].resetSpeed();
                                                                        if (TrigMath.nextPositive() % 10 < power2) {
                                                                            activeEnemies[i].setAction((short) 8, 2);
                                                                        } else {
                                                                            activeEnemies[i].setAction((short) 8, 0);
                                                                        }
                                                                        activeEnemies[i].restartAnimationAt(0);
                                                                        activeEnemies[i].setTimer(activeEnemies[i].getAnimationTicks());
                                                                    }
                                                                } else {
                                                                    activeEnemies[i].moveLeft(activeEnemies[i].getSpeed());
                                                                    activeEnemies[i].setAction((short) 4, 7);
                                                                }
                                                            } else if (verticalDistance4 <= n6) {
                                                                if (-horizontalDistance4 >= n7) {
                                                                    activeEnemies[i].moveLeft(activeEnemies[i].getSpeed());
                                                                    activeEnemies[i].setAction((short) 4, 7);
                                                                } else {
                                                                    activeEnemies[i].resetSpeed();
                                                                    if (TrigMath.nextPositive() % 10 < power2) {
                                                                        activeEnemies[i].setAction((short) 4, 8);
                                                                    } else {
                                                                        activeEnemies[i].setAction((short) 4, 6);
                                                                    }
                                                                    activeEnemies[i].restartAnimationAt(0);
                                                                    activeEnemies[i].setTimer(activeEnemies[i].getAnimationTicks());
                                                                }
                                                            } else {
                                                                activeEnemies[i].moveDown(activeEnemies[i].getSpeed());
                                                                activeEnemies[i].setAction((short) 8, 1);
                                                            }
                                                        } else if (-verticalDistance4 < -horizontalDistance4) {
                                                            if (-verticalDistance4 <= n6) {
                                                                if (-horizontalDistance4 >= n7) {
                                                                    activeEnemies[i].moveLeft(activeEnemies[i].getSpeed());
                                                                    activeEnemies[i].setAction((short) 4, 7);
                                                                } else {
                                                                    activeEnemies[i].resetSpeed();
                                                                    if (TrigMath.nextPositive() % 10 < power2) {
                                                                        activeEnemies[i].setAction((short) 4, 8);
                                                                    } else {
                                                                        activeEnemies[i].setAction((short) 4, 6);
                                                                    }
                                                                    activeEnemies[i].restartAnimationAt(0);
                                                                    activeEnemies[i].setTimer(activeEnemies[i].getAnimationTicks());
                                                                }
                                                            } else {
                                                                activeEnemies[i].moveUp(activeEnemies[i].getSpeed());
                                                                activeEnemies[i].setAction((short) 2, 4);
                                                            }
                                                        } else if (-horizontalDistance4 > n5) {
                                                            activeEnemies[i].moveLeft(activeEnemies[i].getSpeed());
                                                            activeEnemies[i].setAction((short) 4, 7);
                                                        } else if (-verticalDistance4 < n8) {
                                                            activeEnemies[i].resetSpeed();
                                                            if (TrigMath.nextPositive() % 10 < power2) {
                                                                activeEnemies[i].setAction((short) 2, 5);
                                                            } else {
                                                                activeEnemies[i].setAction((short) 2, 3);
                                                            }
                                                            activeEnemies[i].restartAnimationAt(0);
                                                            activeEnemies[i].setTimer(activeEnemies[i].getAnimationTicks());
                                                        } else {
                                                            activeEnemies[i].moveUp(activeEnemies[i].getSpeed());
                                                            activeEnemies[i].setAction((short) 2, 4);
                                                        }
                                                    } else if (verticalDistance4 >= 0) {
                                                        if (verticalDistance4 >= horizontalDistance4) {
                                                            if (horizontalDistance4 <= n5) {
                                                                if (verticalDistance4 >= n8) {
                                                                    activeEnemies[i].moveDown(activeEnemies[i].getSpeed());
                                                                    activeEnemies[i].setAction((short) 8, 1);
                                                                } else {
                                                                    activeEnemies[i].resetSpeed();
                                                                    if (TrigMath.nextPositive() % 10 < power2) {
                                                                        activeEnemies[i].setAction((short) 8, 2);
                                                                    } else {
                                                                        activeEnemies[i].setAction((short) 8, 0);
                                                                    }
                                                                    activeEnemies[i].restartAnimationAt(0);
                                                                    activeEnemies[i].setTimer(activeEnemies[i].getAnimationTicks());
                                                                }
                                                            } else {
                                                                activeEnemies[i].moveRight(activeEnemies[i].getSpeed());
                                                                activeEnemies[i].setAction((short) 6, 7);
                                                            }
                                                        } else if (verticalDistance4 <= n6) {
                                                            if (horizontalDistance4 >= n7) {
                                                                activeEnemies[i].moveRight(activeEnemies[i].getSpeed());
                                                                activeEnemies[i].setAction((short) 6, 7);
                                                            } else {
                                                                activeEnemies[i].resetSpeed();
                                                                if (TrigMath.nextPositive() % 10 < power2) {
                                                                    activeEnemies[i].setAction((short) 6, 8);
                                                                } else {
                                                                    activeEnemies[i].setAction((short) 6, 6);
                                                                }
                                                                activeEnemies[i].restartAnimationAt(0);
                                                                activeEnemies[i].setTimer(activeEnemies[i].getAnimationTicks());
                                                            }
                                                        } else {
                                                            activeEnemies[i].moveDown(activeEnemies[i].getSpeed());
                                                            activeEnemies[i].setAction((short) 8, 1);
                                                        }
                                                    } else if (-verticalDistance4 >= horizontalDistance4) {
                                                        if (horizontalDistance4 > n5) {
                                                            activeEnemies[i].moveRight(activeEnemies[i].getSpeed());
                                                            activeEnemies[i].setAction((short) 6, 7);
                                                        } else if (-verticalDistance4 < n8) {
                                                            activeEnemies[i].resetSpeed();
                                                            if (TrigMath.nextPositive() % 10 < power2) {
                                                                activeEnemies[i].setAction((short) 2, 5);
                                                            } else {
                                                                activeEnemies[i].setAction((short) 2, 3);
                                                            }
                                                            activeEnemies[i].restartAnimationAt(0);
                                                            activeEnemies[i].setTimer(activeEnemies[i].getAnimationTicks());
                                                        } else {
                                                            activeEnemies[i].moveUp(activeEnemies[i].getSpeed());
                                                            activeEnemies[i].setAction((short) 2, 4);
                                                        }
                                                    } else if (-verticalDistance4 <= n6) {
                                                        if (horizontalDistance4 >= n7) {
                                                            activeEnemies[i].moveRight(activeEnemies[i].getSpeed());
                                                            activeEnemies[i].setAction((short) 6, 7);
                                                        } else {
                                                            activeEnemies[i].resetSpeed();
                                                            if (TrigMath.nextPositive() % 10 < power2) {
                                                                activeEnemies[i].setAction((short) 6, 8);
                                                            } else {
                                                                activeEnemies[i].setAction((short) 6, 6);
                                                            }
                                                            activeEnemies[i].restartAnimationAt(0);
                                                            activeEnemies[i].setTimer(activeEnemies[i].getAnimationTicks());
                                                        }
                                                    } else {
                                                        activeEnemies[i].moveUp(activeEnemies[i].getSpeed());
                                                        activeEnemies[i].setAction((short) 2, 4);
                                                    }
                                                }
                                                // This runs on every phase-1 tick that gets here.
                                                // The values 2, 5 and 8 match the variants chosen
                                                // when the power roll passes, and they map to attack
                                                // variants 0, 1 and 2.
                                                switch (activeEnemies[i].action) {
                                                    case 2: {
                                                        this.attackWithEnemy(i, (byte) 0);
                                                        break;
                                                    }
                                                    case 5: {
                                                        this.attackWithEnemy(i, (byte) 1);
                                                        break;
                                                    }
                                                    case 8: {
                                                        this.attackWithEnemy(i, (byte) 2);
                                                        break;
                                                    }
                                                }
                                                break;
                                            }
                                            case 3: {
                                                if (this.tickCounter % 2 == 0) {
                                                    activeEnemies[i].setPosition(activeEnemies[i].getPosX() - 1, activeEnemies[i].getPosY() - 1);
                                                } else {
                                                    activeEnemies[i].setPosition(activeEnemies[i].getPosX() + 1, activeEnemies[i].getPosY() + 1);
                                                }
                                                if (activeEnemies[i].getTimer() < 0) {
                                                    activeEnemies[i].phase = 1;
                                                    activeEnemies[i].setTimer(4);
                                                    break;
                                                }
                                                break;
                                            }
                                            case 4: {
                                                activeEnemies[i].moved = false;
                                                final Monster monster3 = activeEnemies[i];
                                                --monster3.counter;
                                                // Unlike stage 0, there is no snap at counter 90;
                                                // the position is snapped only when the countdown
                                                // ends.
                                                if (activeEnemies[i].counter <= 0) {
                                                    activeEnemies[i].counter = 4;
                                                    activeEnemies[i].phase = 5;
                                                    activeEnemies[i].setPosition(activeEnemies[i].homeX, activeEnemies[i].homeY);
                                                    this.playEffect((byte) 0, (byte) 0, activeEnemies[i].homeX, activeEnemies[i].homeY, 0, 0, 0, 0, (byte) 0, 0, 0);
                                                    break;
                                                }
                                                break;
                                            }
                                            case 5: {
                                                activeEnemies[i].moved = false;
                                                final Monster monster4 = activeEnemies[i];
                                                --monster4.counter;
                                                if (activeEnemies[i].counter <= 0) {
                                                    activeEnemies[i].moved = true;
                                                    activeEnemies[i].hp = monsterTemplates[activeEnemies[i].spriteType].hp;
                                                    activeEnemies[i].animIndex = 0;
                                                    activeEnemies[i].phase = 0;
                                                    break;
                                                }
                                                break;
                                            }
                                        }
                                        activeEnemies[i].setTimer(activeEnemies[i].getTimer() - 1);
                                        // Stage 1 always resolves collision, with no lifeTimer
                                        // exception.
                                        collider.moveActorWithCollision(activeEnemies[i], 0, 1);
                                        activeEnemies[i].update();
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
            } else {
                // Enemies out of view are flagged as not moved on every tick they stay out of
                // view.
                activeEnemies[i].moved = false;
            }
        }
    }

    /**
     * Picks one of five actions at random. Each action offers two facings chosen by a coin flip,
     * and every path ends by resetting the phase to 0.
     */
    private static void performUnitTurn(Monster enemies[], int enemyIndex, byte allySectionHealth1, byte bRowLen1,  byte bLen1, byte numLarge1) {
        // decide on an action to perform
        int choice = TrigMath.nextPositive() % 5;
        int facingChoice = TrigMath.nextPositive() % 2;

        // execute action
        enemies[enemyIndex].setTimer(TrigMath.nextPositive() % 100 + 10);
        switch (choice) {
            case 0: // turn in place, depending on the current state
                switch (enemies[enemyIndex].direction) {
	                case 2:
	                    if (facingChoice == 0) 
	                    	enemies[enemyIndex].facing = 3;
	                    else 
	                    	enemies[enemyIndex].facing = 1;
	                    enemies[enemyIndex].setAction((short)2, (byte)4);
	                    break;
	                case 4:
	                    if (facingChoice == 0) 
	                    	enemies[enemyIndex].facing = 1;
	                    else 
	                    	enemies[enemyIndex].facing = 7;
	                    enemies[enemyIndex].setAction((short)4, (byte)0);
	                    break;
	                case 6:
	                    if (facingChoice == 0) 
	                    	enemies[enemyIndex].facing = 3;
	                    else 
	                    	enemies[enemyIndex].facing = 9;
	                    enemies[enemyIndex].setAction((short)6, (byte)4);
	                    break;
	                case 8:
	                    if (facingChoice == 0) 
	                    	enemies[enemyIndex].facing = 9;
	                    else 
	                    	enemies[enemyIndex].facing = 7;
	                    enemies[enemyIndex].setAction((short)8, (byte)0);
	                    break;
	                // A state other than 2, 4, 6 or 8 leaves facing unchanged, but updateState
	                // below still runs.
	                default:
	                    break;
                }
                enemies[enemyIndex].resetSpeed();
                break;
            case 1:
                if (facingChoice == 0) 
                	enemies[enemyIndex].facing = 9; 
                else 
                    enemies[enemyIndex].facing = 7;
                enemies[enemyIndex].moveDown(enemies[enemyIndex].getSpeed());
                enemies[enemyIndex].setAction((short)8, (byte)1);
                break;
            case 2:
                if (facingChoice == 0) 
                	enemies[enemyIndex].facing = 3;
                else 
                	enemies[enemyIndex].facing = 1;
                enemies[enemyIndex].moveUp(enemies[enemyIndex].getSpeed());
                enemies[enemyIndex].setAction((short)2, (byte)5);
                break;
            case 3:
                if (facingChoice == 0) 
                	enemies[enemyIndex].facing = 3;
                else 
                	enemies[enemyIndex].facing = 9;
                enemies[enemyIndex].moveRight(enemies[enemyIndex].getSpeed());
                enemies[enemyIndex].setAction((short)6, (byte)5);
                break;
            case 4:
                if (facingChoice == 0) 
                	enemies[enemyIndex].facing = 1;
                else 
                	enemies[enemyIndex].facing = 7;
                enemies[enemyIndex].moveLeft(enemies[enemyIndex].getSpeed());
                enemies[enemyIndex].setAction((short)4, (byte)1);
                break;
            default:
                break;
        }
        enemies[enemyIndex].setPhase(0);
    }

	
    private void attackWithEnemy(int enemyIndex, byte attackVariant ) {
        // Attacks only on the frame matching attackFrame, and only while the player's heroState is 0 or
        // 1. Setting it to 4 after a hit or 7 on death makes later calls skip until it is set back
        // to 0 or 1.
        if (this.activeEnemies[enemyIndex].frame == this.activeEnemies[enemyIndex].attackFrame && ((player.getHeroState() == 0) || (player.getHeroState() == 1))) {
            // In range?
            if (this.activeEnemies[enemyIndex].collidesWith(player, player.getPosX(), player.getPosY(), 0, this.activeEnemies[enemyIndex].getPosX(), this.activeEnemies[enemyIndex].getPosY(), this.activeEnemies[enemyIndex].attackTable[attackVariant], 1)) {
                player.damageNumberTicks = 8;
                // Hit or miss roll
                if ((TrigMath.randomInRange(0, 100)) < (this.activeEnemies[enemyIndex].attackRate * 100 / (this.activeEnemies[enemyIndex].attackRate + player.getEvadeRating()))) {
                    // crit roll, taken before the damage roll
                    int critRoll = TrigMath.randomInRange(0, 100);
                    player.damage = (TrigMath.randomInRange(this.activeEnemies[enemyIndex].dmgLow, this.activeEnemies[enemyIndex].dmgHigh) - player.getAccuracy());
                    // The crit doubles after this clamp, so a crit always deals at least 2. For
                    // example, a roll of 5 against accuracy 7 gives -2, which becomes 1, then 2 on
                    // a crit.
                    if (player.damage <= 0) { // at least one point of damage
                        player.damage = 1;
                    }
                    if (critRoll <= this.activeEnemies[enemyIndex].critRate) { 
                        player.damage <<= 1; // crit!
                    }
                    // apply damage
                    player.setHp(player.getHp() - player.damage);
                   
                    // A surviving player gets heroState 4 with a timer of 4 and event (6, 16, 26).
                    // Hp at or below zero ends the battle instead.
                    if (player.getHp() > 0) {
                    	player.setTimer(4);
                        player.setHeroState((byte) 4);
                       setPlayerAction((byte)6,(byte)16,(byte)26);
                 
                          } else {
                        // Player Dies
                       killPlayer();
                    }
                } else {
                    // A miss still leaves actionCode at 8 and sets the player's in-party flag.
                    player.setInParty(true);
                }
            }
        } 
         
    }


	private void attackWithBoss(int bossIndex, byte attackVariant, byte type, int damageRange) {
		if ((bosses[bossIndex].frame == bosses[bossIndex].attackFrames[attackVariant]) && ((player.getHeroState() == 0) || (player.getHeroState() == 1))) {
			// Reach comes from attackBoxes[attackVariant][0] here, where the monster attack uses
			// attackTable[attackVariant].
			if (bosses[bossIndex].collidesWith(player, player.getPosX(), player.getPosY(), 0, bosses[bossIndex].getPosX(), bosses[bossIndex].getPosY(), bosses[bossIndex].attackBoxes[attackVariant][0], 1)) {
				player.damageNumberTicks = 8;
				// Hit or miss roll
				if ((TrigMath.randomInRange(0, 100)) < (bosses[bossIndex].attackRate * 100 / (bosses[bossIndex].attackRate + player.getEvadeRating()))) {
					// crit roll, taken before the damage roll
					int critRoll = TrigMath.randomInRange(0, 100);
					// Starting at zero means an damageRange other than 0 or 1 skips both rolls and
					// still ends at one point after the clamp below, or two on a crit.
					player.damage = 0;   // Start it off at zero
					switch (damageRange) {
						case 0:
							player.damage = TrigMath.randomInRange(bosses[bossIndex].minDmg, bosses[bossIndex].maxDmg) - player.getAccuracy();
							break;
						case 1:
							player.damage = TrigMath.randomInRange(bosses[bossIndex].minDmg2, bosses[bossIndex].maxDmg2) - player.getAccuracy();
							break;
						default:
							break;
					}
					if (player.damage <= 0) { // at least one point of damage
						player.damage = 1;
					}
					if (critRoll <= bosses[bossIndex].critRate) {
						player.damage <<= 1;
					}

					// apply damage  
					player.setHp(player.getHp() - player.damage);	
					if (player.getHp() > 0) {
						player.setTimer(4);
						player.setHeroState((byte)4);
						setPlayerAction((byte) 6, (byte) 16, (byte) 26); 
					} else {
						killPlayer();
					}
				} else {
					player.setInParty(true);
				}
			}
		}
	}
 
    
	/**
	 * Death path: heroState 7, event (7, 17, 27) and a timer of 20, matching the shape of the hit
	 * path.
	 */
	private static void killPlayer(){  
		player.setHeroState((byte) 7); 
		setPlayerAction((byte)7,(byte)17,(byte)27);
		player.setTimer(20);
	}
    
    private void addComboHit(){
    	hitCount++; 
    	hitCountShown = true;
    	hitCountTimer = 20;
    }

    /**
     * This method runs one game tick. It handles the item buttons and cooldowns first, then the
     * behaviour for the player's current heroState. After that it either starts a map transition and
     * returns early, or runs the collider, timer and player updates.
     */
    private void tick() {
        messageKind++;

        // While the orb is active its timer counts down once per tick. collisionDamage is cleared
        // on every tick the orb is inactive.
        if (hitCountShown) {
            hitCountTimer--;
            if (hitCountTimer <= 0) {
                hitCountShown = false;
            }
        } else {
            hitCount = 0;
        }

        // Buttons 4 and 5 are placed from the bottom centre of the screen. Result 1 shows message
        // 20 and result 2 shows message 19; any other result shows nothing.
        if (isFired(2048) || isInArea(centerX + hitOffsets[4][0], screenHeight + hitOffsets[4][1], 16, 16)) {
            switch (player.useQuickItem(4)) {
                case 1:
                    showMessage(true, 20, null);
                    break;
                case 2:
                    showMessage(true, 19, null);
                    break;
                default:
                    break;
            }
        }

        if (isFired(1024) || isInArea(centerX + hitOffsets[5][0], screenHeight + hitOffsets[5][1], 16, 16)) {
            switch (player.useQuickItem(5)) {
                case 1:
                    showMessage(true, 20, null);
                    break;
                case 2:
                    showMessage(true, 19, null);
                    break;
                default:
                    break;
            }
        }

        player.tickCooldowns();

        if (player.isFlagSet(0)) {
            // The test is exact equality, so the actor switches to action 1 only on the tick the
            // remaining cooldown equals a quarter of cooldown (a cooldown of 40 gives 10). The
            // actor is disabled and the flag cleared when the cooldown reaches 0.
            if (player.getCooldownRemaining(2) == animations[2].cooldown >> 2) {
                skillTemplates[2].setAction(1);
            } else if (player.getCooldownRemaining(2) == 0) {
                player.setFlag(0, false);
                skillTemplates[2].enabled = false;
            }
        }

        // Flag 1 and skill 9 follow the same rule as flag 0 and skill 2 above.
        if (player.isFlagSet(1)) {
            if (player.getCooldownRemaining(9) == animations[9].cooldown >> 2) {
                skillTemplates[9].setAction(1);
            } else if (player.getCooldownRemaining(9) == 0) {
                player.setFlag(1, false);
                skillTemplates[9].enabled = false;
            }
        }

        switch (player.getHeroState()) {
            case 0:
                // Movement through keys or the on-screen pad
                if (isReleased(8192) || isReleased(256)
                        || isInButtonTwo(downButtonPos[0], downButtonPos[1], 30, 30)) {
                    player.resetSpeed();
                    player.setAction((short) 8, 0);
                }
                if (isReleased(4096) || isReleased(4)
                        || isInButtonTwo(upButtonPos[0], upButtonPos[1], 30, 30)) {
                    player.resetSpeed();
                    player.setAction((short) 2, 10);
                }
                if (isReleased(32768) || isReleased(64)
                        || isInButtonTwo(rightButtonPos[0], rightButtonPos[1], 30, 30)) {
                    player.resetSpeed();
                    player.setAction((short) 6, 20);
                }
                if (isReleased(16384) || isReleased(16)
                        || isInButtonTwo(leftButtonPos[0], leftButtonPos[1], 30, 30)) {
                    player.resetSpeed();
                    player.setAction((short) 4, 20);
                }

                // Action ids come in triples 10 apart (0/10/20, 2/12/22 and so on), and every call
                // here passes all three.
                handleDirectionKeys((byte) 1, (byte) 11, (byte) 21);

                // actionLock blocks starting a combo. Each new combo restarts comboStep at 0.
                if (!actionLock && (isFired(262144) || isFired(32) || isMenuButtonPressed())) {
                    setPlayerAction((byte) 2, (byte) 12, (byte) 22);
                    comboStep = 0;
                    player.setHeroState((byte) 1);
                }

                // Skill slots
                if ((isFired(2) || isInArea(centerX + hitOffsets[0][0], screenHeight + hitOffsets[0][1], 16, 16))
                        && player.getQuickSlot(0) != -1) {
                    activeSkill = player.getQuickSlot(0);
                    castSkill(activeSkill);
                }
                if ((isFired(8) || isInArea(centerX + hitOffsets[1][0], screenHeight + hitOffsets[1][1], 16, 16))
                        && player.getQuickSlot(1) != -1) {
                    activeSkill = player.getQuickSlot(1);
                    castSkill(activeSkill);
                }
                if ((isFired(128) || isInArea(centerX + hitOffsets[2][0], screenHeight + hitOffsets[2][1], 16, 16))
                        && player.getQuickSlot(2) != -1) {
                    activeSkill = player.getQuickSlot(2);
                    castSkill(activeSkill);
                }
                if ((isFired(512) || isInArea(centerX + hitOffsets[3][0], screenHeight + hitOffsets[3][1], 16, 16))
                        && player.getQuickSlot(3) != -1) {
                    activeSkill = player.getQuickSlot(3);
                    castSkill(activeSkill);
                }

                // Every camera point is snapped straight to its target, then the dialogs are
                // closed and the cursor is centred.
                if (isFired(1)) {
                    setPlayerAction((byte) 0, (byte) 10, (byte) 20);
                    Camera cam = camera;
                    for (int i = 0; i < cam.targetX.length; i++) {
                        cam.nodeX[i] = cam.targetX[i];
                        cam.nodeY[i] = cam.targetY[i];
                    }
                    mapOpen = true;
                    menuActive = false;
                    gameMenuOpen = false;
                    dialogBoxOpen = false;
                    cameraFollow = false;
                    cursorX = centerX;
                    cursorY = centerY;
                    actorCursor.setPosition(centerX, centerY);
                    animTimer = 0;
                    routeStep = 1;
                }

                if (isFired(131072) || isSoftRightPressed()) {
                    setPlayerAction((byte) 0, (byte) 10, (byte) 20);
                    openMenu(mainMenuEntries, (byte) 0);
                }

                // The test is inverted: the inventory opens only on key 65536 or the left soft
                // key.
                if (!isFired(65536) && !isSoftLeftPressed()) {
                    break;
                }
                setPlayerAction((byte) 0, (byte) 10, (byte) 20);
                setMenuItems(gameMenuItems, true);
                break;

            case 1:
                // Queue the next hit of the combo while the current one plays
                if (isFired(262144) || isFired(32) || isMenuButtonPressed()) {
                    if (player.action == 2 || player.action == 12 || player.action == 22) {
                        secondHitQueued = true;
                    }
                    if (player.action == 3 || player.action == 13 || player.action == 23) {
                        thirdHitQueued = true;
                    }
                }

                // On a hit's last frame comboStep advances. The queued next hit then starts, or
                // else the player goes back to actions 0/10/20 and heroState 0.
                if ((player.action == 2 || player.action == 12 || player.action == 22)
                        && ((Actor2) player).frame == player.getFrameCount() - 1) {
                    comboStep++;
                    if (secondHitQueued) {
                        secondHitQueued = false;
                        setPlayerAction((byte) 3, (byte) 13, (byte) 23);
                    } else {
                        setPlayerAction((byte) 0, (byte) 10, (byte) 20);
                        player.setHeroState((byte) 0);
                    }
                }

                if ((player.action == 3 || player.action == 13 || player.action == 23)
                        && ((Actor2) player).frame == player.getFrameCount() - 1) {
                    comboStep++;
                    if (thirdHitQueued) {
                        thirdHitQueued = false;
                        setPlayerAction((byte) 4, (byte) 14, (byte) 24);
                    } else {
                        setPlayerAction((byte) 0, (byte) 10, (byte) 20);
                        player.setHeroState((byte) 0);
                    }
                }

                if (player.action == 4 || player.action == 14 || player.action == 24) {
                    // Frame 7 of the third hit turns on cameraRect at offset 6,6. Nothing in this
                    // method turns it off again.
                    if (((Actor2) player).frame == 7) {
                        cameraRect.shaking = true;
                        cameraRect.shakeTicks = 6;
                        cameraRect.flashing = true;
                        cameraRect.flashTicks = 6;
                    }
                    if (((Actor2) player).frame == player.getFrameCount() - 1) {
                        setPlayerAction((byte) 0, (byte) 10, (byte) 20);
                        player.setHeroState((byte) 0);
                    }
                }

                // comboStep may already have been advanced above in this same tick, so getHitFrame
                // reads the new step. Damage is 100, and the step wraps to 0 once it reaches
                // getHitCount() - 1.
                if (((Actor2) player).frame == player.getHitFrame(comboStep)) {
                    playerHitsMonsters(player.getAttackBoxes(), comboStep, 100);
                    playerHitsBosses(player.getAttackBoxes(), comboStep, 100);
                    if (comboStep >= player.getHitCount() - 1) {
                        comboStep = 0;
                    }
                }
                break;

            case 2:
                // Health falls by one each tick until it is at most 1, and then the player moves
                // to heroState 3.
                player.setHp(player.getHp() - 1);
                if (player.getHp() <= 1) {
                    introPlaying = true;
                    introDone = false;
                    player.setHeroState((byte) 3);
                }
                break;

            case 3:
                // Skill being cast
                switch (activeSkill) {
                    case 0: {
                        if (((Actor2) player).frame == player.getFrameCount() - 1) {
                            setPlayerAction((byte) 0, (byte) 10, (byte) 20);
                            player.setHeroState((byte) 0);
                        }
                        // Frame 8 releases the shot. The direction picks a velocity of 10 along
                        // the facing axis, negative for 2 and 4.
                        if (((Actor2) player).frame == 8) {
                            int playerX = player.getPosX();
                            int playerY = player.getPosY();
                            switch (player.direction) {
                                case 2:
                                    spawnUnit(activeSkill, (byte) 1, playerX, playerY, 0, 0, -10, 0, 0, 0, (byte) 0, 20, 0);
                                    break;
                                case 4:
                                    spawnUnit(activeSkill, (byte) 2, playerX, playerY, 0, -10, 0, 0, 0, 0, (byte) 2, 20, 0);
                                    break;
                                case 6:
                                    spawnUnit(activeSkill, (byte) 2, playerX, playerY, 0, 10, 0, 0, 0, 0, (byte) 0, 20, 0);
                                    break;
                                case 8:
                                    spawnUnit(activeSkill, (byte) 0, playerX, playerY, 0, 0, 10, 0, 0, 0, (byte) 0, 20, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        if (((Actor2) player).frame == player.getFrameCount() - 1) {
                            setPlayerAction((byte) 0, (byte) 10, (byte) 20);
                            player.setHeroState((byte) 0);
                        }
                        if (((Actor2) player).frame == 8) {
                            int playerX = player.getPosX();
                            int playerY = player.getPosY();
                            // Eight projectiles spread in a circle, 45 degrees apart
                            int angle = -90;
                            for (int i = 0; i < 8; i++) {
                                // The shift binds looser than the multiplication, so the cos or
                                // sin value is multiplied by the size before the product is
                                // divided by 256. A factor of 128 with a size of 10 gives 5.
                                spawnUnit(activeSkill, (byte) i, playerX, playerY, 0,
                                        TrigMath.cosine(angle) * skillTemplates[activeSkill].getSpeed() >> 8,
                                        TrigMath.sine(angle) * skillTemplates[activeSkill].getSpeed() >> 8, 0,
                                        0, 0, (byte) 0, 20, 0);
                                angle += 45;
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (((Actor2) player).frame == 9) {
                            player.setFlag(0, true);
                            skillTemplates[2].setAction(0);
                            skillTemplates[2].enabled = true;
                            setPlayerAction((byte) 0, (byte) 10, (byte) 20);
                            player.setHeroState((byte) 0);
                        }
                        break;
                    }
                    case 3: {
                        // The cast counter (castCounter) counts down here. At 20, 15, 10 and 5
                        // one object is placed 20 pixels above, right, below or left of the
                        // player, with the player position and angles 270, 0, 90 and 180. The
                        // cast ends at 0. Because the tests are exact, any mark above the
                        // starting count never fires.
                        player.setCastCounter(player.getCastCounter() - 1);
                        if (((Actor2) player).frame == player.getFrameCount() - 1) {
                            player.setFrame(8);
                        }
                        if (player.getCastCounter() == 0) {
                            setPlayerAction((byte) 0, (byte) 10, (byte) 20);
                            player.setHeroState((byte) 0);
                        }
                        if (player.getCastCounter() == 20) {
                            int playerX = player.getPosX();
                            int playerY = player.getPosY();
                            spawnUnit(activeSkill, (byte) 0, playerX, playerY - 20, 0, 0, 0, 0, playerX, playerY, (byte) 0, 200, 270);
                        }
                        if (player.getCastCounter() == 15) {
                            int playerX = player.getPosX();
                            int playerY = player.getPosY();
                            spawnUnit(activeSkill, (byte) 0, playerX + 20, playerY, 0, 0, 0, 0, playerX, playerY, (byte) 0, 200, 0);
                        }
                        if (player.getCastCounter() == 10) {
                            int playerX = player.getPosX();
                            int playerY = player.getPosY();
                            spawnUnit(activeSkill, (byte) 0, playerX, playerY + 20, 0, 0, 0, 0, playerX, playerY, (byte) 0, 200, 90);
                        }
                        if (player.getCastCounter() == 5) {
                            int playerX = player.getPosX();
                            int playerY = player.getPosY();
                            spawnUnit(activeSkill, (byte) 0, playerX - 20, playerY, 0, 0, 0, 0, playerX, playerY, (byte) 0, 200, 180);
                        }
                        break;
                    }
                    case 4: {
                        if (((Actor2) player).frame == player.getFrameCount() - 1) {
                            setPlayerAction((byte) 0, (byte) 10, (byte) 20);
                            player.setHeroState((byte) 0);
                        }
                        if (((Actor2) player).frame == 8) {
                            int playerX = player.getPosX();
                            int playerY = player.getPosY();
                            switch (player.direction) {
                                case 2:
                                    spawnUnit(activeSkill, (byte) 0, playerX, playerY, 0, 0, -10, 0, 0, 0, (byte) 0, 20, 0);
                                    break;
                                case 4:
                                    spawnUnit(activeSkill, (byte) 0, playerX, playerY, 0, -10, 0, 0, 0, 0, (byte) 2, 20, 0);
                                    break;
                                case 6:
                                    spawnUnit(activeSkill, (byte) 0, playerX, playerY, 0, 10, 0, 0, 0, 0, (byte) 0, 20, 0);
                                    break;
                                case 8:
                                    spawnUnit(activeSkill, (byte) 0, playerX, playerY, 0, 0, 10, 0, 0, 0, (byte) 0, 20, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 5: {
                        if (((Actor2) player).frame == player.getFrameCount() - 1) {
                            setPlayerAction((byte) 0, (byte) 10, (byte) 20);
                            player.setHeroState((byte) 0);
                        }
                        if (((Actor2) player).frame == 8) {
                            int playerX = player.getPosX();
                            int playerY = player.getPosY();
                            switch (player.direction) {
                                case 2:
                                    spawnUnit(activeSkill, (byte) 0, playerX, playerY - 20, 0, 0, 0, 0, 0, 0, (byte) 0, 0, 0);
                                    break;
                                case 4:
                                    spawnUnit(activeSkill, (byte) 0, playerX - 40, playerY - 1, 0, 0, 0, 0, 0, 0, (byte) 2, 0, 0);
                                    break;
                                case 6:
                                    spawnUnit(activeSkill, (byte) 0, playerX + 40, playerY - 1, 0, 0, 0, 0, 0, 0, (byte) 0, 0, 0);
                                    break;
                                case 8:
                                    spawnUnit(activeSkill, (byte) 0, playerX, playerY + 20, 0, 0, 0, 0, 0, 0, (byte) 0, 0, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 7: {
                        player.setCastCounter(player.getCastCounter() - 1);
                        // This skill hits once, on the frame given by getHitFrame(3), with damage
                        // taken from its animation at the player's count for the skill.
                        if (((Actor2) player).frame == player.getHitFrame(3)) {
                            playerHitsMonsters(player.getAttackBoxes(), (byte) 3,
                                    animations[activeSkill].frameX(player.getCount(activeSkill)));
                            playerHitsBosses(player.getAttackBoxes(), (byte) 3,
                                    animations[activeSkill].frameX(player.getCount(activeSkill)));
                        }
                        if (((Actor2) player).frame == player.getFrameCount() - 1) {
                            setPlayerAction((byte) 0, (byte) 10, (byte) 20);
                            player.setHeroState((byte) 0);
                        }
                        break;
                    }
                    case 8:
                        // Magic drops before the tests, so starting from 20 the hits fall at 16,
                        // 12, 8 and 4. At 0 the cooldown is set from spriteDefs[0], and the break
                        // leaves before any hit.
                        player.setCastCounter(player.getCastCounter() - 1);
                        if (player.getCastCounter() == 0) {
                            player.setCastCounter(spriteDefs[0].cooldown);
                            setPlayerAction((byte) 0, (byte) 10, (byte) 20);
                            player.setHeroState((byte) 0);
                            break;
                        }
                        // Hit every fourth tick while channelling
                        if (player.getCastCounter() % 4 == 0) {
                            playerHitsMonsters(player.getAttackBoxes(), (byte) 4,
                                    animations[activeSkill].frameX(player.getCount(activeSkill)));
                            playerHitsBosses(player.getAttackBoxes(), (byte) 4,
                                    animations[activeSkill].frameX(player.getCount(activeSkill)));
                        }
                        handleDirectionKeys((byte) 30, (byte) 30, (byte) 30);
                        break;
                    case 9: {
                        if (((Actor2) player).frame == 9) {
                            player.setFlag(1, true);
                            skillTemplates[9].setAction(0);
                            skillTemplates[9].enabled = true;
                            setPlayerAction((byte) 0, (byte) 10, (byte) 20);
                            player.setHeroState((byte) 0);
                        }
                        break;
                    }
                    case 10:
                    case 11: {
                        // The release comes on the last frame, in the same tick the player returns
                        // to heroState 0. Speed comes from the actor's size, and the spawn point is
                        // 10 pixels off vertically or 20 sideways.
                        if (((Actor2) player).frame == player.getFrameCount() - 1) {
                            setPlayerAction((byte) 0, (byte) 10, (byte) 20);
                            player.setHeroState((byte) 0);
                            int playerX = player.getPosX();
                            int playerY = player.getPosY();
                            switch (player.direction) {
                                case 2:
                                    spawnUnit(activeSkill, (byte) 1, playerX, playerY - 10, 0, 0,
                                            -skillTemplates[activeSkill].getSpeed(), 0, 0, 0, (byte) 0, 10, 0);
                                    break;
                                case 4:
                                    spawnUnit(activeSkill, (byte) 2, playerX - 20, playerY, 0,
                                            -skillTemplates[activeSkill].getSpeed(), 0, 0, 0, 0, (byte) 2, 10, 0);
                                    break;
                                case 6:
                                    spawnUnit(activeSkill, (byte) 2, playerX + 20, playerY, 0,
                                            skillTemplates[activeSkill].getSpeed(), 0, 0, 0, 0, (byte) 0, 10, 0);
                                    break;
                                case 8:
                                    spawnUnit(activeSkill, (byte) 0, playerX, playerY + 10, 0, 0,
                                            skillTemplates[activeSkill].getSpeed(), 0, 0, 0, (byte) 0, 10, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 12: {
                        player.setCastCounter(player.getCastCounter() - 1);
                        if (((Actor2) player).frame == player.getFrameCount() - 1) {
                            player.setFrame(8);
                        }
                        if (player.getCastCounter() == 0) {
                            setPlayerAction((byte) 0, (byte) 10, (byte) 20);
                            player.setHeroState((byte) 0);
                        }
                        // A single object appears 10 pixels below the player when magic reaches 8.
                        if (player.getCastCounter() == 8) {
                            int playerX = player.getPosX();
                            int playerY = player.getPosY();
                            spawnUnit(activeSkill, (byte) 0, playerX, playerY + 10, 0, 0, 0, 0, 0, 0, (byte) 0, 0, 0);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;

            case 4:
                // Shake in place
                if (messageKind % 2 == 0) {
                    player.setPosition(player.getPosX() - 1, player.getPosY() - 1);
                } else {
                    player.setPosition(player.getPosX() + 1, player.getPosY() + 1);
                }
                if (player.getTimer() < 0) {
                    player.setHeroState((byte) 0);
                    // When the shake ends, the cooldown is set from spriteDefs[0].timer.
                    player.setCastCounter(spriteDefs[0].cooldown);
                    setPlayerAction((byte) 0, (byte) 10, (byte) 20);
                }
                break;

            case 5:
                if (player.getTimer() < 0) {
                    player.setHeroState((byte) 0);
                    setPlayerAction((byte) 0, (byte) 10, (byte) 20);
                    backgroundHidden = false;
                }
                break;

            case 7:
                if (((Actor2) player).frame == player.getFrameCount() - 1) {
                    // Each arrival at the last frame shortens the path by 4, so repeated passes
                    // keep shortening it.
                    player.setFrame(player.getFrameCount() - 4);
                }
                if (player.getTimer() == 0) {
                    showMessage(true, 21, null);
                }
                // The whole screen is passed as the area for the input check.
                if (player.getTimer() < 0 && checkMessageInput(-1, 0, 0, screenWidth, screenHeight)) {
                    enterMenu((byte) 2, (byte) 100);
                }
                break;

            default:
                break;
        }

        // The level reports a transition to another map
        if (collider.triggered) {
            transitionActive = true;
            paused = true;
            renderEnabled = false;
            setZoomState(0);

            if (collider.exitDirection <= 15) {
                // Division binds tighter than the shift, so types 0-15 give (type / 4) * 2 and
                // types 16-23 give ((type - 16) / 2) * 2, always 0, 2, 4 or 6. Type 9 gives 4 and
                // type 21 gives 4. Types above 23 leave facing as it was.
                facing = (byte) (collider.exitDirection / 4 << 1);
            } else if (collider.exitDirection > 15 && collider.exitDirection <= 23) {
                facing = (byte) ((collider.exitDirection - 16) / 2 << 1);
            }

            switch (facing) {
                case 0:
                    // Facings 0 and 4 take their count from the height and 2 and 6 from the width:
                    // one per 16 pixels plus 8, so a height of 320 gives 28.
                    cursorPos = screenHeight / 16 + 8;
                    break;
                case 2:
                    cursorPos = screenWidth / 16 + 8;
                    break;
                case 4:
                    cursorPos = screenHeight / 16 + 8;
                    break;
                case 6:
                    cursorPos = screenWidth / 16 + 8;
                    break;
                default:
                    break;
            }

            // Returning here skips the collider update, the timer decrement and the player update
            // for this tick.
            state = 0;
            return;
        }

        collider.centerCameraOnActor(player, (byte) 0, (byte) 2);
        // The timer drops after the heroState switch, so a check for a negative timer fires one tick
        // after the tick that saw 0. In heroState 7 the message at 0 and the tap check below 0
        // therefore come on successive ticks.
        player.setTimer(player.getTimer() - 1);

        // updatePlayer runs only while isIntro2 is false, and heroState 2 clears it.
        if (!introDone) {
            player.animate();
        }
    }

    /**
     * Resets the frame count. State 0 waits 1 tick and state 1 waits 6; any other state keeps the
     * previous zoomStep.
     */
    private void setZoomState(int newState) {
        frameTick = 0;
        this.zoomState = newState;

        switch (this.zoomState) {
            case 0:
                zoomStep = 1;
                break;
            case 1:
                zoomStep = 6;
                break;
            default:
                break;
        }
    }

        /**
         * 推进缩放动画一帧：状态 0 逐步缩小取样（像素化），状态 1 逐步还原。
         *
         * @return true 若缩放动画已播放完毕
         */
      private boolean updateZoom()
      {
          frameTick++;

          switch (zoomState)
          {
              case 0:
                  if (zoomStep < 6)
                  {
                      // Steps change only on even counter values, so each pixelation level is
                      // shown for two calls.
                      if (frameTick % 2 == 0)
                      {
                          zoomStep++;
                          // Scales down and back up to pixelate. At zoomStep 3 a 240-pixel width
                          // becomes 30 and then 240 again, so each kept pixel covers an 8-pixel
                          // run.
                          zoomImage = scaleImage(backBuffer, screenWidth >> zoomStep, screenHeight >> zoomStep);
                          zoomImage = scaleImage(zoomImage, screenWidth, screenHeight);
                      }
                  }
                  else
                  {
                      // Returns true on the call after zoomStep reaches 6. zoomStep and zoomState
                      // are left unchanged, so every later call also returns true.
                      return true;
                  }
                  break;

              case 1:
                  // Stops at zoomStep 1, so the last frame shown is the half-resolution image, not
                  // backBuffer itself.
                  if (zoomStep > 1)
                  {
                      if (frameTick % 2 == 0)
                      {
                          zoomStep--;
                          zoomImage = scaleImage(backBuffer, screenWidth >> zoomStep, screenHeight >> zoomStep);
                          zoomImage = scaleImage(zoomImage, screenWidth, screenHeight);
                      }
                  }
                  else
                  {
                      return true;
                  }
                  break;
          }
          // A zoomState other than 0 or 1 always returns false.
          return false;
      }

      /**
       * 绘制当前缩放动画帧。
       */
    private void drawZoomedImage(Graphics graphics)
    {
        // Nothing is drawn while zoomImage is null.
        if (zoomImage != null)
        {
            graphics.drawImage(zoomImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }
         
    /**
     * Nearest-neighbour resize of sourceImage into a new image; sourceImage itself is only read.
     * Row and column indices are held in shorts.
     */
    private static Image scaleImage(Image sourceImage, int targetWidth, int targetHeight) 
    {
        int sourceWidth = sourceImage.getWidth();
        int sourceHeight = sourceImage.getHeight();
        int pixelData[] = new int[sourceWidth * sourceHeight];

        sourceImage.getRGB(pixelData, 0, sourceImage.getWidth(), 0, 0,
                sourceImage.getWidth(), sourceImage.getHeight());

        Image.createImage(sourceWidth, sourceHeight);
        
        int targetX = 0;
        int targetY = 0;
        int scaledPixelData[] = new int[targetWidth * targetHeight];
        
        int pixelX = 0;
        int pixelY = 0;
        short rowMapping[] = new short[targetHeight];
        short columnMapping[] = new short[targetWidth];
        
        int cumulativeX = 0;
        int cumulativeY = 0;
        int resizeX = 0;
        int resizeY = 0;
        
        // Nearest-neighbour mapping built with two accumulators over max(source, target) steps.
        // The source index advances when the summed source size passes the maximum, and the target
        // index does the same with the target size. The test is strict, so neither advances on the
        // first pass.
        int maxIterations = sourceHeight > targetHeight ? sourceHeight : targetHeight;
        
        // 目标行 -> 源行
        for (int h = 0; h <= maxIterations; h++) 
        {
            // The write happens before targetY is incremented. So the last of the maxIterations +
            // 1 passes writes index targetHeight - 1, and the final targetY, one past the end, is
            // never used. For example, 240 rows to 3 gives {79, 159, 239}, and equal sizes give
            // rowMapping[t] = t.
            rowMapping[targetY] = (short) pixelY;
            cumulativeY += sourceHeight;
            resizeY += targetHeight;
            if (cumulativeY > maxIterations) 
            {
                cumulativeY -= maxIterations;
                pixelY++;
            }
            if (resizeY > maxIterations) 
            {
                resizeY -= maxIterations;
                targetY++;
            }
        }
        
        maxIterations = sourceWidth > targetWidth ? sourceWidth : targetWidth;
        
        // 目标列 -> 源列
        for (int h = 0; h <= maxIterations; h++) 
        {
            columnMapping[targetX] = (short) pixelX;
            cumulativeX += sourceWidth;
            resizeX += targetWidth;
            if (cumulativeX > maxIterations) 
            {
                cumulativeX -= maxIterations;
                pixelX++;
            }
            if (resizeX > maxIterations) 
            {
                resizeX -= maxIterations;
                targetX++;
            }
        }
        
        int sourceOffset = 0;
        int targetOffset = 0;
        int previousRowY = -1;
        for (int h = 0; h < targetHeight; h++) 
        {
            // previousRowY starts at -1 and mapped rows are never negative. The first target row
            // is therefore always filled from the source, and the copy never reads before index 0.
            if (previousRowY == rowMapping[h]) 
            {
                // 与上一行取自同一源行，直接复制
                System.arraycopy(scaledPixelData, targetOffset - targetWidth, scaledPixelData,
                        targetOffset, targetWidth);
            } 
            else 
            {
                int outputOffset = 0;
                for (int w = 0; w < targetWidth; w++) 
                {
                    scaledPixelData[targetOffset + outputOffset] = pixelData[sourceOffset + columnMapping[w]];
                    outputOffset++;
                }
                // sourceOffset moves by the gap to the new mapped row plus one, because
                // previousRowY starts at -1. So each target row reads the row one past the
                // previously mapped row rather than rowMapping[h]. For 240 rows scaled to 3,
                // rowMapping is {79, 159, 239} but rows 0, 80 and 160 are read. Columns use
                // columnMapping directly, so they take 79, 159 and 239.
                sourceOffset += (rowMapping[h] - previousRowY) * sourceWidth;
            }
            previousRowY = rowMapping[h];
            targetOffset += targetWidth;
        }
        
        // processAlpha is true, so the alpha read by getRGB is kept in the result.
        return Image.createRGBImage(scaledPixelData, targetWidth, targetHeight, true);
    }

    /**
     * Sets the player's cooldown for the current facing: 2 takes upValue, 4 and 6 take sideValue,
     * and 8 takes downValue. Other facings do nothing.
     */
    private static void setPlayerAction(byte downValue, byte upValue, byte sideValue) 
    {
        switch (player.direction)
        {
            case 2:
                player.setAction((short)2, upValue);
                break;
            
            case 4:
                player.setAction((short)4, sideValue);
                break;
            
            case 6:
                player.setAction((short)6, sideValue);
                break;
            
            case 8:
                player.setAction((short)8, downValue);
                break;

            default:
                break;
        }
    }
    
    /**
     * Runs hit tests on enabled units against the player's attack. A hit unit goes to killBoss
     * when hp <= 0 and to hurtBoss otherwise; a miss calls setActivated(true). Units of subType 34
     * and kind 4 also turn one bullet toward themselves.
     */
    private void playerHitsBosses(byte[][] attackTable, byte attackIndex, int heroPower) 
    {
        int i = 0;
        
        for (i = 0; i < bosses.length; i++)
        {
            if (bosses[i].enabled)
            {
                
                // Tanks use attackTable[0] whatever the player's facing. Grounded units and kind
                // 100 are never hit.
                if (!bosses[i].invulnerable 
                    && bosses[i].phase != 100
                    && player.collidesWith(bosses[i], bosses[i].getPosX(), bosses[i].getPosY(), 2, player.getPosX(), player.getPosY(), attackTable[0][attackIndex], 1))
                {
                    bosses[i].damageNumberTicks = 8;
                    
                    if (player.rollHit(true, bosses[i].tier)) 
                    {
                        damageBoss(i, heroPower);
                        if (bosses[i].hp <= 0)
                        {
                            killBoss(i);
                        } 
                        else 
                        {
                            hurtBoss(i);
                        }
                    } 
                    else 
                    {
                        bosses[i].setActivated(true);
                    }
                }
                
                // 反弹命中的子弹，射向该单位
                if (bosses[i].typeIndex == 34
                    && bosses[i].phase == 4)
                {
                    int bulletIdx = 0;
                    for (bulletIdx = 0; bulletIdx < bullets.length; bulletIdx++) 
                    {
                        // At most one bullet is turned per unit per call, because of the break
                        // below.
                        if (bullets[bulletIdx].direction == 8 
                            && bullets[bulletIdx].slotState == 1 
                            && player.collidesWith(bullets[bulletIdx],
                                bullets[bulletIdx].getPosX(), bullets[bulletIdx].getPosY(), 0,
                                player.getPosX(),
                                player.getPosY(), 
                                attackTable[0][attackIndex],
                                1)) 
                        {
                            // slotState 3 no longer matches the slotState 1 test, so a turned bullet is
                            // not picked up again on later calls.
                            bullets[bulletIdx].slotState = (byte) 3;
                            playEffect((byte) 2,
                                    (byte) TrigMath.randomInRange(0, 1),
                                    bullets[bulletIdx].getPosX(),
                                    bullets[bulletIdx].getPosY(),
                                    0, 0, 0, 0, (byte) 0, 0, 0);

                            // Positions are shifted left by 8 so the direction is worked out in
                            // 8-bit fixed point.
                            int[] dir = TrigMath.stepDirection(
                                    bullets[bulletIdx].getPosX() << 8,
                                    bullets[bulletIdx].getPosY() << 8,
                                    bosses[i].getPosX() << 8,
                                    bosses[i].getPosY() << 8);

                            // Java applies the multiply before the shift, so the speed scale is
                            // multiplied in before the 8 fractional bits are dropped.
                            bullets[bulletIdx].setSpeedX(bullets[bulletIdx].getSpeed() * dir[0] >> 8);
                            bullets[bulletIdx].setSpeedY(bullets[bulletIdx].getSpeed() * dir[1] >> 8);
                            break;
                        }
                    }
                }
            }
        }
    }
      
    /**
     * Hit tests for enabled enemies in modes 0 and 1, using the attackTable row chosen by the
     * player's facing.
     */
    private void playerHitsMonsters(byte[][] attackTable, byte attackIndex, int heroPower) 
    {
            int enemyIndex = 0;
              for(enemyIndex = 0; enemyIndex < activeEnemies.length; ++enemyIndex) {
                  if(activeEnemies[enemyIndex].enabled) {
                      // Only modes 0 and 1 take hits. Every path inside ends in continue, which
                      // applies to the for loop, so case 0 never falls through into case 1.
                      switch(activeEnemies[enemyIndex].stage) {
                          case 0: {
                              // The facing picks the attackTable row: 2 uses row 1, 4 uses row 3,
                              // 6 uses row 2 and 8 uses row 0. Any other facing gives no hit this
                              // frame.
                              switch(player.direction) {
                                  case 2: {
                                      // Kinds 4 and 5 are never hit. killEnemy sets kind 4, so an
                                      // enemy killed earlier cannot be hit again.
                                      if((activeEnemies[enemyIndex].phase != 4) && (activeEnemies[enemyIndex].phase != 5) && (player.collidesWith(activeEnemies[enemyIndex], activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY(), 0, player.getPosX(), player.getPosY(), attackTable[1][attackIndex], 1))) {
                                          // damageNumberTicks is set before the hit roll, so a miss
                                          // that reaches alertEnemy also sets it to 8.
                                          activeEnemies[enemyIndex].damageNumberTicks = 8;
                                          if(player.rollHit(false, activeEnemies[enemyIndex].level)) {
                                              damageEnemy(enemyIndex, heroPower);
                                              if(activeEnemies[enemyIndex].hp <= 0) {
                                                  killEnemy(enemyIndex);
                                                  // Skipping the rest stops a dead enemy from getting
                                                  // a hit animation or completeStep.
                                                  continue;
                                              }
                                              // An enemy level with the player on x counts as the
                                              // right-hand side, because the test is >=.
                                              if(activeEnemies[enemyIndex].getPosX() >= player.getPosX()) {
                                                  activeEnemies[enemyIndex].facing = (short)7;
                                                  activeEnemies[enemyIndex].setAction(((short)8), ((byte)3));
                                              }
                                              else {
                                                  activeEnemies[enemyIndex].facing = (short)9;
                                                  activeEnemies[enemyIndex].setAction(((short)8), ((byte)3));
                                              }
                                              hurtEnemy(enemyIndex);
                                              continue;
                                          }
                                          alertEnemy(enemyIndex);
                                      }
                                      continue;
                                  }
                              
                                  case 4: {
                                      if((activeEnemies[enemyIndex].phase != 4) && (activeEnemies[enemyIndex].phase != 5) && (player.collidesWith(activeEnemies[enemyIndex], activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY(), 0, player.getPosX(), player.getPosY(), attackTable[3][attackIndex], 1))) {
                                          activeEnemies[enemyIndex].damageNumberTicks = 8;
                                          if(player.rollHit(false, activeEnemies[enemyIndex].level)) {
                                              damageEnemy(enemyIndex, heroPower);
                                              if(activeEnemies[enemyIndex].hp <= 0) {
                                                  killEnemy(enemyIndex);
                                                  continue;
                                              }
                                              if(activeEnemies[enemyIndex].getPosY() >= player.getPosY()) {
                                                  activeEnemies[enemyIndex].facing = (short)3;
                                                  activeEnemies[enemyIndex].setAction(((short)6), ((byte)7));
                                              }
                                              else {
                                                  activeEnemies[enemyIndex].facing = (short)9;
                                                  activeEnemies[enemyIndex].setAction(((short)6), ((byte)3));
                                              }
                                              hurtEnemy(enemyIndex);
                                              continue;
                                          }
                                          alertEnemy(enemyIndex);
                                      }
                                      continue;
                                  }

                                  case 6: {
                                      if((activeEnemies[enemyIndex].phase != 4) && (activeEnemies[enemyIndex].phase != 5) && (player.collidesWith(activeEnemies[enemyIndex], activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY(), 0, player.getPosX(), player.getPosY(), attackTable[2][attackIndex], 1))) {
                                          activeEnemies[enemyIndex].damageNumberTicks = 8;
                                          if(player.rollHit(false, activeEnemies[enemyIndex].level)) {
                                              damageEnemy(enemyIndex, heroPower);
                                              if(activeEnemies[enemyIndex].hp <= 0) {
                                                  killEnemy(enemyIndex);
                                                  continue;
                                              }
                                              if(activeEnemies[enemyIndex].getPosY() >= player.getPosY()) {
                                                  activeEnemies[enemyIndex].facing = (short)1;
                                                  activeEnemies[enemyIndex].setAction(((short)4), ((byte)7));
                                              }
                                              else {
                                                  activeEnemies[enemyIndex].facing = (short)7;
                                                  activeEnemies[enemyIndex].setAction(((short)4), ((byte)3));
                                              }
                                              hurtEnemy(enemyIndex);
                                              continue;
                                          }
                                          alertEnemy(enemyIndex);
                                      }
                                      continue;
                                  }

                                  case 8: {
                                      if((activeEnemies[enemyIndex].phase != 4) && (activeEnemies[enemyIndex].phase != 5) && (player.collidesWith(activeEnemies[enemyIndex], activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY(), 0, player.getPosX(), player.getPosY(), attackTable[0][attackIndex], 1))) {
                                          activeEnemies[enemyIndex].damageNumberTicks = 8;
                                          if(player.rollHit(false, activeEnemies[enemyIndex].level)) {
                                              damageEnemy(enemyIndex, heroPower);
                                              if(activeEnemies[enemyIndex].hp <= 0) {
                                                  killEnemy(enemyIndex);
                                                  continue;
                                              }
                                              if(activeEnemies[enemyIndex].getPosX() >= player.getPosX()) {
                                                  activeEnemies[enemyIndex].facing = (short)1;
                                                  activeEnemies[enemyIndex].setAction(((short)2), ((byte)7));
                                              }
                                              else {
                                                  activeEnemies[enemyIndex].facing = (short)3;
                                                  activeEnemies[enemyIndex].setAction(((short)2), ((byte)7));
                                              }
                                              hurtEnemy(enemyIndex);
                                              continue;
                                          }
                                          alertEnemy(enemyIndex);
                                      }
                                      continue;
                                  }

                                  default:
                                      continue;
                              }
                          }
                      
                          // In mode 1 only the animation is set; frame is left as it was.
                          case 1: {
                              switch(player.direction) {
                                  case 2: {
                                      if((activeEnemies[enemyIndex].phase != 4) && (activeEnemies[enemyIndex].phase != 5) && (player.collidesWith(activeEnemies[enemyIndex], activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY(), 0, player.getPosX(), player.getPosY(), attackTable[1][attackIndex], 1))) {
                                          activeEnemies[enemyIndex].damageNumberTicks = 8;
                                          if(player.rollHit(false, activeEnemies[enemyIndex].level)) {
                                              damageEnemy(enemyIndex, heroPower);
                                              if(activeEnemies[enemyIndex].hp <= 0) {
                                                  killEnemy(enemyIndex);
                                                  continue;
                                              }
                                              activeEnemies[enemyIndex].setAction(((short)8), 0);
                                              hurtEnemy(enemyIndex);
                                              continue;
                                          }
                                          alertEnemy(enemyIndex);
                                      }
                                      continue;
                                  }

                                  case 4: {
                                      if((activeEnemies[enemyIndex].phase != 4) && (activeEnemies[enemyIndex].phase != 5) && (player.collidesWith(activeEnemies[enemyIndex], activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY(), 0, player.getPosX(), player.getPosY(), attackTable[3][attackIndex], 1))) {
                                          activeEnemies[enemyIndex].damageNumberTicks = 8;
                                          if(player.rollHit(false, activeEnemies[enemyIndex].level)) {
                                              damageEnemy(enemyIndex, heroPower);
                                              if(activeEnemies[enemyIndex].hp <= 0) {
                                                  killEnemy(enemyIndex);
                                                  continue;
                                              }
                                              activeEnemies[enemyIndex].setAction(((short)6), 6);
                                              hurtEnemy(enemyIndex);
                                              continue;
                                          }
                                          alertEnemy(enemyIndex);
                                      }
                                      continue;
                                  }

                                  case 6: {
                                      if((activeEnemies[enemyIndex].phase != 4) && (activeEnemies[enemyIndex].phase != 5) && (player.collidesWith(activeEnemies[enemyIndex], activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY(), 0, player.getPosX(), player.getPosY(), attackTable[2][attackIndex], 1))) {
                                          activeEnemies[enemyIndex].damageNumberTicks = 8;
                                          if(player.rollHit(false, activeEnemies[enemyIndex].level)) {
                                              damageEnemy(enemyIndex, heroPower);
                                              if(activeEnemies[enemyIndex].hp <= 0) {
                                                  killEnemy(enemyIndex);
                                                  continue;
                                              }
                                              activeEnemies[enemyIndex].setAction(((short)4), 6);
                                              hurtEnemy(enemyIndex);
                                              continue;
                                          }
                                          alertEnemy(enemyIndex);
                                      }
                                      continue;
                                  }

                                  case 8: {
                                      if((activeEnemies[enemyIndex].phase != 4) && (activeEnemies[enemyIndex].phase != 5) && (player.collidesWith(activeEnemies[enemyIndex], activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY(), 0, player.getPosX(), player.getPosY(), attackTable[0][attackIndex], 1))) {
                                          activeEnemies[enemyIndex].damageNumberTicks = 8;
                                          if(player.rollHit(false, activeEnemies[enemyIndex].level)) {
                                              damageEnemy(enemyIndex, heroPower);
                                              if(activeEnemies[enemyIndex].hp <= 0) {
                                                  killEnemy(enemyIndex);
                                                  continue;
                                              }
                                              activeEnemies[enemyIndex].setAction(((short)2), 3);
                                              hurtEnemy(enemyIndex);
                                              continue;
                                          }
                                          alertEnemy(enemyIndex);
                                      }
                                      continue;
                                  }

                                  default:
                                      continue;
                              }
                          }

                          default:
                              break;
                      }
                  }
              }
    }
      
      /**
       * Applies one hit. hp drops by the rolled damage, the pause timer resets, and a hit effect
       * spawns at the enemy.
       */
      private void damageEnemy(int enemyIndex, int power) {
        activeEnemies[enemyIndex].setActivated(false);
        activeEnemies[enemyIndex].damage = player.rollDamage(false, activeEnemies[enemyIndex].level, power);
        // hp may go below zero; callers treat any hp <= 0 as a kill.
        activeEnemies[enemyIndex].hp = activeEnemies[enemyIndex].hp - activeEnemies[enemyIndex].damage;
        addComboHit();
        // Centres the effect on the enemy's middle. With an enemy 40 high and a template 16 high,
        // y is posY - 20 + 8 = posY - 12.
        playEffect(((byte)2), ((byte)TrigMath.randomInRange(0, 1)), activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY() - (activeEnemies[enemyIndex].getHeight() >> 1) + (bulletTemplates[2].getHeight() >> 1), 0, 0, 0, 0, ((byte)0), 0, 0);

    }

      private void damageBoss(int bossIndex, int power) {
            bosses[bossIndex].setActivated(false);
              bosses[bossIndex].damage = player.rollDamage(true, bosses[bossIndex].tier, power);
              bosses[bossIndex].hp = bosses[bossIndex].hp - bosses[bossIndex].damage;
              this.addComboHit();
              // Unlike damageEnemy, the unit's own height is not subtracted, so the effect sits
              // half a template below posY.
              this.playEffect(((byte)2), ((byte)TrigMath.randomInRange(0, 1)), bosses[bossIndex].getPosX(), bosses[bossIndex].getPosY() + (bulletTemplates[2].getHeight() >> 1), 0, 0, 0, 0, ((byte)0), 0, 0);
       }

        
        /**
         * Marks the enemy dead for 100 ticks. Then it grants experience, may level up the player,
         * updates quest counts and rolls drops.
         */
        private void killEnemy(int enemyIndex) {
            activeEnemies[enemyIndex].resetSpeed();
            // Kind 4 removes the enemy from the hit tests in playerHitsMonsters.
            activeEnemies[enemyIndex].phase = (byte) 4;
            activeEnemies[enemyIndex].counter = 100;
            playEffect(((byte)0), ((byte)0), activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY(), 0, 0, 0, 0, ((byte)0), 0, 0);
            // Experience uses the static hitPower, which starts at 1, not the power the hit was
            // made with.
            player.addExpGain(false, activeEnemies[enemyIndex].level, hitPower);

            // This is an if and not a loop, so one kill raises at most one level even if exp
            // passes several thresholds.
            if(player.getExp() >= player.getNextExp()) {
                player.levelUp();
                // Facing 2 takes 18, facings 4 and 6 take 28, and facing 8 takes 8.
                setPlayerAction(((byte)8), ((byte)18), ((byte)28));
                player.setTimer(15);
                backgroundHidden = true;
                player.setHeroState((byte) 5);
            }

            // 更新以该类敌人为目标的任务计数
            for(int questIndex = 0; questIndex < player.getQuestLog().length; questIndex++) {
                // Column 0 equal to 0 marks a counting slot, and column 1 indexes quests. Column 0
                // is set to 1 on completion, so the kill count stops there.
                if(player.getQuestCell(questIndex, 0) == 0 && quests[player.getQuestCell(questIndex, 1)].targetType == activeEnemies[enemyIndex].spriteType) {
                    player.setQuestCell(questIndex, 2, (short)(player.getQuestCell(questIndex, 2) + 1));
                    // Completion fires on exact equality. Several quests can complete on one kill,
                    // each calling completeQuest.
                    if(player.getQuestCell(questIndex, 2) == quests[player.getQuestCell(questIndex, 1)].requiredCount) {
                        if(quests[player.getQuestCell(questIndex, 1)].reward > 0) {
                            // With a zero reward, storyProgress keeps whatever value it already held.
                            storyProgress = quests[player.getQuestCell(questIndex, 1)].reward;
                        }

                        player.setQuestCell(questIndex, 0, (short)1);
                        initQuestMarkers();
                    }
                }
            }

            // Sized 9, so an enemy may have at most 9 dropItems, or the flag writes go past the
            // end.
            boolean[] dropFlags = new boolean[9];
            int dropIndex = 0;
            for(int i=0;i<activeEnemies[enemyIndex].dropItems.length;i++) {

                // dropProbabilities are per mille, compared against a roll from 0 to 1000. For
                // example, a value of 250 passes about one roll in four.
                if(TrigMath.randomInRange(0, 1000) < activeEnemies[enemyIndex].dropProbabilities[i]) {
                    dropFlags[i] = true;
                    continue;
                }

                dropFlags[i] = false;
            }

            // Only the first flagged item drops. A lower index wins, so a later item drops only
            // when every earlier roll failed.
            for(int i=0;i<dropFlags.length;i++) {
                if(dropFlags[i]) {
                    dropIndex=i;
                    dropItem(((short)0), activeEnemies[enemyIndex].dropItems[dropIndex], activeEnemies[enemyIndex].getPosX() + TrigMath.randomInRange(-20, 20), activeEnemies[enemyIndex].getPosY() + TrigMath.randomInRange(-20, 20), 200);
                    break;
                }
            }
            // Apart from the table drop, dropItem spawns when playFrame % 10 is 4 to 9. That is
            // six of ten values for a non-negative playFrame.
            if(playFrame % 10 >= 4 && activeEnemies[enemyIndex].damage != 0) {
                  dropItem(((short)1), (short) activeEnemies[enemyIndex].damage, activeEnemies[enemyIndex].getPosX(), activeEnemies[enemyIndex].getPosY() + 20, 200);
            }
        }

    /**
     * Handles a being whose hp reached zero: marks it, spawns the death bullet, grants experience,
     * advances party kill counts, drops at most one item and may show a damage number.
     */
    private void killBoss(int index) {
        bosses[index].resetSpeed();
        Projectile projectile = this.bosses[index];
        // Kind 101 differs from 100, the kind the hit loops skip; kind and state are set before
        // the effects below run.
        byte byte0 = 101;
        projectile.phase = byte0;

        int i = 10;
        this.bosses[index].deathTimer = i;

        playEffect((byte) 0, (byte) 0, this.bosses[index].getPosX(),
                this.bosses[index].getPosY(), 0, 0, 0, 0, (byte) 0, 0, 0);

        this.player.addExpGain(true, this.bosses[index].tier, hitPower);

        // Checked once per kill, so a single kill grants at most one levelUp even if the
        // experience passes more than one threshold.
        if (this.player.getExp() >= this.player.getNextExp()) {
            this.player.levelUp();

            setPlayerAction((byte) 8, (byte) 18, (byte) 28);
            this.player.setTimer(15);
            this.backgroundHidden = true;
            this.player.setHeroState((byte) 5);
        }

        // Party cell 0 == 0 marks a slot still counting kills, cell 1 indexes quests for its
        // target kind, and cell 2 holds the running count.
        for (i = 0; i < this.player.getQuestLog().length; i++) {
            if (this.player.getQuestCell(i, 0) == 0) {
                CardData card = quests[this.player.getQuestCell(i, 1)];

                if (card.targetType == this.bosses[index].typeIndex) {
                    player.setQuestCell(i, 2, (short) (player.getQuestCell(i, 2) + 1));

                    // Equality, not >=, closes the slot: the count rises by one per kill and cell
                    // 0 flips to 1 as soon as it reaches maxCount, so it stops counting after
                    // that.
                    if (this.player.getQuestCell(i, 2) == quests[this.player.getQuestCell(i, 1)].requiredCount) {
                        this.player.setQuestCell(i, 0, (short) 1);
                    }
                }
            }
        }
        Projectile enemy = bosses[index];
        // Sized for at most nine drop slots, so enemy.dropItems.length above 9 throws
        // ArrayIndexOutOfBoundsException; slots past dropItems.length stay false and are never read
        // from dropItems below.
        boolean[] dropFlags = new boolean[9];
        for (int slot = 0; slot < enemy.dropItems.length; ++slot) {
            // Each drop slot rolls on its own against chances[slot] on a 0 to 1000 scale, so
            // several slots can succeed in one kill even though only one item is spawned.
            if (TrigMath.randomInRange(0, 1000) < enemy.chances[slot]) {
                dropFlags[slot] = true;
            } else {
                dropFlags[slot] = false;
            }
        }

        // only the first item that rolled successfully is dropped
        for (i = 0; i < dropFlags.length; i++) {
            if (dropFlags[i]) {
                // The dropped item lands within 20 pixels of the being on each axis.
                dropItem((short) 0, this.bosses[index].dropItems[i],
                        this.bosses[index].getPosX() + TrigMath.randomInRange(-20, 20),
                        this.bosses[index].getPosY() + TrigMath.randomInRange(-20, 20),
                        200);
                break;
            }
        }

        // The damage number shows only when playFrame % 10 is 4 through 9, six of every ten
        // values; for example, 17 gives 7 and shows it, while 13 gives 3 and skips it.
        if (this.playFrame % 10 >= 4) {
            if (this.bosses[index].damage != 0) {
                dropItem((short) 1, (short) this.bosses[index].damage,
                        this.bosses[index].getPosX(),
                        this.bosses[index].getPosY() + 20,
                        200);
            }
        }
    }

    /**
     * Puts a hit enemy that survived into state 3 with frame 4, then updates status from its
     * current hp against the base hp of its template in monsterTemplates.
     */
    private void hurtEnemy(int index) {
        this.activeEnemies[index].resetSpeed();
        this.activeEnemies[index].phase = 3;
        this.activeEnemies[index].setTimer(4);

        showTargetInfo(this.activeEnemies[index].name, this.activeEnemies[index].level,
                this.activeEnemies[index].hp, this.monsterTemplates[this.activeEnemies[index].spriteType].hp);
    }

    private void alertEnemy(int index) {
        this.activeEnemies[index].setAlerted(true);
    }

    private void handleDirectionKeys(byte downAction, byte upAction, byte sideAction) {
        // The four directions are tested in separate ifs, so several can fire in one frame; the
        // last match in the order up, right, down, left decides heldKeys. Each direction
        // accepts either of two key masks or a 30x30 touch zone.
        if (isHeld(8192) || isHeld(256) || isInButtonOne(downButtonPos[0], downButtonPos[1], 30, 30)) {
            heldKeys = 8192;
            this.player.moveDown(this.player.getSpeed());
            this.player.setAction((short) 8, downAction);
            this.collider.keepPlayerInBounds(0);
            this.collider.resolveMoveDown((byte) 0, (byte) 1);
        }

        if (isHeld(4096) || isHeld(4) || isInButtonOne(upButtonPos[0], upButtonPos[1], 30, 30)) {
            heldKeys = 4096;
            this.player.moveUp(this.player.getSpeed());
            this.player.setAction((short) 2, upAction);
            this.collider.keepPlayerInBounds(0);
            this.collider.resolveMoveUp((byte) 0, (byte) 1);
        }

        if (isHeld(32768) || isHeld(64) || isInButtonOne(rightButtonPos[0], rightButtonPos[1], 30, 30)) {
            heldKeys = 32768;
            this.player.moveRight(this.player.getSpeed());
            this.player.setAction((short) 6, sideAction);
            this.collider.keepPlayerInBounds(0);
            this.collider.resolveMoveRight((byte) 0, (byte) 1);
        }

        if (isHeld(16384) || isHeld(16) || isInButtonOne(leftButtonPos[0], leftButtonPos[1], 30, 30)) {
            heldKeys = 16384;
            this.player.moveLeft(this.player.getSpeed());
            // Down and left both take sideAction.
            this.player.setAction((short) 4, sideAction);
            this.collider.keepPlayerInBounds(0);
            this.collider.resolveMoveLeft((byte) 0, (byte) 1);
        }
    }

    private void castSkill(int skillIndex) {
        // Both the MP check and the cooldown check must pass; MP is spent and the cooldown set
        // before the effect runs, so index 6 uses both with no further effect.
        if (this.player.hasMp(animations[skillIndex].mpCost) &&
                this.player.getCooldownRemaining(skillIndex) <= 0) {
            this.player.spendMp(animations[skillIndex].mpCost);
            this.player.setCooldown((short) skillIndex, animations[skillIndex].cooldown);

            switch (skillIndex) {
                case 0:
                    startSkillCast(false, (byte) 8, (byte) 18, (byte) 28, 0, 0);
                    break;
                case 1:
                    startSkillCast(false, (byte) 8, (byte) 18, (byte) 28, 0, 0);
                    break;
                case 2:
                    startSkillCast(false, (byte) 8, (byte) 18, (byte) 28, 0, 0);
                    break;
                case 3:
                    startSkillCast(false, (byte) 9, (byte) 19, (byte) 29, 25, 0);
                    break;
                case 4:
                    startSkillCast(false, (byte) 8, (byte) 18, (byte) 28, 0, 0);
                    break;
                case 5:
                    startSkillCast(false, (byte) 8, (byte) 18, (byte) 28, 0, 0);
                    break;
                case 6:
                    break;
                case 7:
                    startSkillCast(false, (byte) 5, (byte) 15, (byte) 25, 5, 0);
                    break;
                case 8:
                    this.player.setCastCounter(spriteDefs[0].duration);
                    startSkillCast(false, (byte) 30, (byte) 30, (byte) 30, 100, 0);
                    break;
                case 9:
                    startSkillCast(false, (byte) 8, (byte) 18, (byte) 28, 0, 0);
                    break;
                case 10:
                    startSkillCast(false, (byte) 5, (byte) 15, (byte) 25, 0, 0);
                    break;
                case 11:
                    startSkillCast(false, (byte) 5, (byte) 15, (byte) 25, 0, 0);
                    break;
                case 12:
                    startSkillCast(false, (byte) 9, (byte) 19, (byte) 29, 18, 0);
                    break;
            }
        }
    }

    private void startSkillCast(boolean paramBoolean, byte downAction, byte upAction, byte sideAction, int castTicks, int paramInt2) {
        // The body state picks which damage byte applies: 8 takes the first, 2 the second, 4 and 6
        // the third, and any other state takes no damage.
        switch (this.player.direction) {
            case 2:
                this.player.setAction((int) upAction);
                break;
            case 4:
                this.player.setAction((int) sideAction);
                break;
            case 6:
                this.player.setAction((int) sideAction);
                break;
            case 8:
                this.player.setAction((int) downAction);
                break;
            default:
                break;
        }


        this.player.spendMp(0);

        this.player.setCastCounter(castTicks);

        this.player.setHeroState((byte) 3);
    }

    private void playEffect(byte effectType, byte direction, int x, int y, int z, int param6, int param7, int param8, byte bodyState, int param10, int param11) {
        // Slots below level.startIndex are never used for new bullets; the first slot with active
        // == 0 gets a fresh Tile copied from the template, and if no slot is free nothing spawns.
        for (int i = this.level.npcCount; i < this.effectSlots.length; i++) {
            if (this.effectSlots[i].slotState == 0) {
                this.effectSlots[i] = new Actor();
                this.effectSlots[i].copyFrom(this.bulletTemplates[effectType]);
                this.effectSlots[i].kind = (byte) this.bulletTemplates[effectType].kind;
                this.effectSlots[i].flagsA = this.bulletTemplates[effectType].flagsA;
                this.effectSlots[i].flagsB = this.bulletTemplates[effectType].flagsB;
                this.effectSlots[i].setDirection((int) direction);
                this.effectSlots[i].slotState = 1;
                this.effectSlots[i].enabled = true;
                this.effectSlots[i].setPosition(x, y, z);
                this.effectSlots[i].setSpeedX(0);
                this.effectSlots[i].setSpeedY(0);
                this.effectSlots[i].setRange(0);
                this.effectSlots[i].moveRight(0);
                this.effectSlots[i].moveLeft(0);
                this.effectSlots[i].state = 0;
                break;
            }
        }
    }

    private void turretScan(boolean endOnHit, byte endAction, int unitIndex, int unitKind, int hitBoxIndex, int power) {
        for (int i = 0; i < this.activeEnemies.length; i++) {
            // Disabled enemies and those in state 4 or 5 are never hit.
            if ((this.activeEnemies[i].enabled) && (this.activeEnemies[i].phase != 4)
                    && (this.activeEnemies[i].phase != 5)) {
                if (this.activeUnits[unitIndex].collidesWith(this.activeEnemies[i], this.activeEnemies[i].getPosX(),
                        this.activeEnemies[i].getPosY(), 0, this.activeUnits[unitIndex].getPosX(), this.activeUnits[unitIndex].getPosY(),
                        this.skillTemplates[unitKind].hitBoxes[hitBoxIndex], 1)) {
                    this.activeEnemies[i].damageNumberTicks = 8;
                    // The target is disabled right after the hit, so the same pass cannot hit it a
                    // second time.
                    this.activeEnemies[i].setAlerted(false);

                    this.activeEnemies[i].damage = this.player.rollSkillDamage(power);
                    this.activeEnemies[i].hp -= this.activeEnemies[i].damage;
                    addComboHit();
                    // Centres the hit marker vertically on the target; for example, a target 40
                    // high with a marker 10 high gives y - 20 + 5 = y - 15.
                    playEffect((byte) 2, (byte) TrigMath.randomInRange(0, 1), this.activeEnemies[i].getPosX(), this.activeEnemies[i].getPosY() - (this.activeEnemies[i].getHeight() >> 1) + (this.bulletTemplates[2].getHeight() >> 1), 0, 0, 0, 0, (byte) 0, 0, 0);
                    if (this.activeEnemies[i].hp <= 0) {
                        killEnemy(i);
                    } else {
                        this.activeEnemies[i].setAction((short) 2, 3);
                        hurtEnemy(i);
                    }
                    // The turret's status effect is applied once for every target hit in this
                    // pass, not once per scan.
                    if (endOnHit) {
                        this.activeUnits[unitIndex].slotState = 2;
                        this.activeUnits[unitIndex].setAction((int) endAction);
                    }
                }
            }
        }
    }

    private void turretHitsEnemies(boolean endOnHit, byte endAction, int unitIndex, int unitKind, int hitBoxIndex, int power) {
        for (int i = 0; i < this.bosses.length; i++) {
            if ((this.bosses[i].enabled) && (!this.bosses[i].invulnerable)
                    && (this.bosses[i].phase != 100)) {
                if (this.activeUnits[unitIndex].collidesWith(this.bosses[i], this.bosses[i].getPosX(),
                        this.bosses[i].getPosY(), 2, this.activeUnits[unitIndex].getPosX(), this.activeUnits[unitIndex].getPosY(),
                        this.skillTemplates[unitKind].hitBoxes[hitBoxIndex], 1)) {
                    this.bosses[i].damageNumberTicks = 8;
                    this.bosses[i].setAlerted(false);

                    this.bosses[i].damage = this.player.rollSkillDamage(power);
                    this.bosses[i].hp -= this.bosses[i].damage;
                    addComboHit();
                    playEffect((byte) 2, (byte) TrigMath.randomInRange(0, 1), this.bosses[i].getPosX(), this.bosses[i].getPosY() - (this.bosses[i].getHeight() >> 1) + (this.bulletTemplates[2].getHeight() >> 1), 0, 0, 0, 0, (byte) 0, 0, 0);
                    if (this.bosses[i].hp <= 0) {
                        killBoss(i);
                    } else {
                        hurtBoss(i);
                    }
                    if (endOnHit) {
                        this.activeUnits[unitIndex].slotState = 2;
                        this.activeUnits[unitIndex].setAction((int) endAction);
                    }
                }
            }
        }
    }

    private void hurtBoss(int index) {
        // Kind and dir are saved before kind is overwritten with 100, so they can be restored
        // later; while kind is 100 the being is skipped by hitBosses and turretHitsEnemies.
        this.bosses[index].nextPhase = (byte) this.bosses[index].phase;
        this.bosses[index].resetAction = ((byte) this.bosses[index].action);

        // Only type ids 31 to 34 change speed here; any other type keeps its current speed.
        switch (this.bosses[index].typeIndex) {
            case 31:
                this.bosses[index].setAction(4);
                break;
            case 32:
                this.bosses[index].setAction(6);
                break;
            case 33:
                this.bosses[index].setAction(5);
                break;
            case 34:
                this.bosses[index].setAction(9);
                break;
        }

        this.bosses[index].resetTimer = ((Actor2) this.bosses[index]).timer;
        this.bosses[index].phase = 100;
        this.bosses[index].blinkCount = 2;
        showTargetInfo(this.bosses[index].name, this.bosses[index].tier, this.bosses[index].hp, this.bossTemplates[this.bosses[index].typeIndex].hp);
    }

    private void checkUnitHitArea(boolean paramBoolean, byte endAction, int unitIndex, int hitBox) {
        for (int i = 0; i < this.level.blockers.length; i++) {
            // Each spawnPoints entry must hold at least four ints, and every rectangle that
            // overlaps applies the status effect again.
            if ((this.activeUnits[unitIndex].hitsRect(this.activeUnits[unitIndex].getPosX(), this.activeUnits[unitIndex].getPosY(), this.level.blockers[i][0], this.level.blockers[i][1], this.level.blockers[i][2], this.level.blockers[i][3], hitBox, 1))) {
                this.activeUnits[unitIndex].slotState = 2;
                this.activeUnits[unitIndex].setAction((int) endAction);
            }
        }
    }

    private void hitMonsters(int unitIndex, int unitKind, int hitBoxIndex, int power) {
        for (int i1 = 0; i1 < this.activeEnemies.length; i1++) {
            if (this.activeEnemies[i1].enabled && this.activeEnemies[i1].phase != 4 && this.activeEnemies[i1].phase != 5
                    && this.activeUnits[unitIndex].collidesWith(this.activeEnemies[i1], this.activeEnemies[i1].getPosX(), this.activeEnemies[i1].getPosY(),
                    0, this.activeUnits[unitIndex].getPosX(), this.activeUnits[unitIndex].getPosY(), this.skillTemplates[unitKind].hitBoxes[hitBoxIndex], 1)) {
                this.activeEnemies[i1].damageNumberTicks = 8;
                damageEnemy(i1, power);
                if (this.activeEnemies[i1].hp <= 0) {
                    killEnemy(i1);
                } else {
                    this.activeEnemies[i1].setAction((short) 2, 3);
                    hurtEnemy(i1);
                }
            }
        }
    }

    private void hitBosses(int unitIndex, int unitKind, int hitBoxIndex, int power) {
        for (int i1 = 0; i1 < this.bosses.length; i1++) {
            if (this.bosses[i1].enabled && !this.bosses[i1].invulnerable && this.bosses[i1].phase != 100
                    && this.activeUnits[unitIndex].collidesWith(this.bosses[i1], this.bosses[i1].getPosX(), this.bosses[i1].getPosY(),
                    2, this.activeUnits[unitIndex].getPosX(), this.activeUnits[unitIndex].getPosY(), this.skillTemplates[unitKind].hitBoxes[hitBoxIndex], 1)) {
                this.bosses[i1].damageNumberTicks = 8;
                damageBoss(i1, power);
                if (this.bosses[i1].hp <= 0) {
                    killBoss(i1);
                } else {
                    hurtBoss(i1);
                }
            }
        }
    }

    private void dropItem(short dropKind, short itemOrAmount, int x, int y, int paramInt3) {
        // Scans from the last slot down, the opposite order to playEffect; returns after filling
        // one free slot, and spawns nothing if all are in use.
        for (int i = this.pickups.length - 1; i >= 0; i--) {
            if (this.pickups[i].flags == 0) {
                this.pickups[i] = new Sprite();
                this.pickups[i].copyFrom(this.pickupTemplate);
                this.pickups[i].subId = itemOrAmount;

                switch (dropKind) {
                    case 0:
                        // Only type values 0 to 6 set typeId and advance the sprite; any other
                        // value keeps the template's typeId and frame.
                        switch (itemDefs[itemOrAmount].type) {
                            case 5:
                            case 6:
                            case 0:
                                this.pickups[i].typeId = itemDefs[itemOrAmount].type;
                                this.pickups[i].setLevel(2);
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                this.pickups[i].typeId = itemDefs[itemOrAmount].type;
                                this.pickups[i].setLevel(0);
                                break;
                        }
                        break;
                    case 1:
                        this.pickups[i].typeId = 7;
                        this.pickups[i].setLevel(1);
                        break;
                }

                this.pickups[i].flags = 1;
                this.pickups[i].enabled = true;
                this.pickups[i].setPosition(x, y, 0);
                this.pickups[i].setAction(0);
                this.pickups[i].tick = 200;

                return;
            }
        }
    }

    /**
     * Pickups use flags as a state: 0 idle, 1 on the ground, 2 just collected (the message is
     * shown on the next pass, then the slot returns to 0).
     */
    private void updatePickups() {
        for (int i = pickups.length - 1; i >= 0; i--) {
            switch (pickups[i].flags) {
                case 0: {
                    pickups[i].active = false;
                    break;
                }
                case 1: {
                    // Visibility follows camera overlap every frame, but the blink below overrides
                    // it once tick drops to 50 or less.
                    if (collider.isInView(pickups[i].posX, pickups[i].posY, pickups[i].width >> 1, pickups[i].height)) {
                        pickups[i].active = true;
                    } else {
                        pickups[i].active = false;
                    }
                    pickups[i].animate();
                    Sprite sprite = pickups[i];
                    --sprite.tick;
                    // An expired pickup goes straight to idle, so no pickup message is shown for
                    // it.
                    if (pickups[i].tick <= 0) {
                        pickups[i].flags = 0;
                        break;
                    }
                    // Blink during the last frames before the pickup disappears
                    if (pickups[i].tick <= 50) {
                        if (pickups[i].tick % 2 == 0) {
                            pickups[i].active = true;
                        } else {
                            pickups[i].active = false;
                        }
                    }
                    // Collision is tested even on blink frames when the pickup is hidden, so it
                    // can still be collected then.
                    if (!pickups[i].collidesWith(player, player.getPosX(), player.getPosY(), 1, pickups[i].posX, pickups[i].posY, 0, 1)) break;
                    // Type 7 is currency: subId is the amount added to funds, and it skips the
                    // inventory, party counters and auto-equip.
                    if (pickups[i].typeId == 7) {
                        pickups[i].active = false;
                        pickups[i].flags = 2;
                        pickups[i].tick = 10;
                        player.addFunds(pickups[i].subId);
                        break;
                    }
                    pickups[i].active = false;
                    pickups[i].flags = 2;
                    pickups[i].tick = 10;
                    player.addToInventory(pickups[i].subId, (short)1, (short)-1);
                    // For each party slot, cell 0 is a done flag (0 means open), cell 1 indexes
                    // quests and cell 2 counts matching pickups. Once the count equals
                    // requiredCount, the slot is marked done and later pickups no longer count for
                    // it.
                    for (int j = 0; j < player.getQuestLog().length; ++j) {
                        if (player.getQuestCell(j, 0) != 0 || quests[player.getQuestCell(j, 1)].itemId != pickups[i].subId) continue;
                        player.setQuestCell(j, 2, (short)(player.getQuestCell(j, 2) + 1));
                        if (player.getQuestCell(j, 2) != quests[player.getQuestCell(j, 1)].requiredCount) continue;
                        // A reward of zero or less leaves any earlier storyProgress in place.
                        if (quests[player.getQuestCell(j, 1)].reward > 0) {
                            storyProgress = quests[player.getQuestCell(j, 1)].reward;
                        }
                        player.setQuestCell(j, 0, (short)1);
                        this.initQuestMarkers();
                    }
                    Game.assignItem(pickups[i].typeId, pickups[i].subId);
                    break;
                }
                case 2: {
                    // For type 7, subId is printed as the amount. For other types it must be a
                    // valid itemDefs index.
                    String msg = pickups[i].typeId == 7 ? "\u62fe\u53d6\uff1a" + pickups[i].subId + "\u91d1\u5e01" : "\u62fe\u53d6\uff1a" + itemDefs[pickups[i].subId].name;
                    this.addMessage(msg);
                    pickups[i].flags = 0;
                    break;
                }
            }
        }
    }

    /**
     * Only type 0 items are auto-equipped. Each one goes into the first assignSlot position when
     * equip slot 4 is empty and it has attack, and into the second when slot 5 is empty and it has
     * defense, so one item can fill both.
     */
    private static void assignItem(short typeId, short id) {
        if (typeId == 0) {
            if (player.getQuickSlot(4) == -1 && itemDefs[id].hpRestore > 0) {
                player.assignSlot(1, 0, id);
            }
            if (player.getQuickSlot(5) == -1 && itemDefs[id].mpRestore > 0) {
                player.assignSlot(1, 1, id);
            }
        }
    }

    /**
     * Takes the highest-index free slot (slotState 0). It builds a fresh Actor from the
     * effects[variant] template, so no state carries over from the slot's last use. lifetime becomes
     * the countdown held in countdown. When every slot is busy, the spawn is dropped.
     */
    private void spawnEnemyShot(byte variant, byte action, int posX, int posY, int posZ, int vx, int vy, int vz, int extra1, int extra2, byte side, int lifetime, int homeTile) {
        for (int i = bullets.length - 1; i >= 0; i--) {
            if (bullets[i].slotState != 0) continue;
            bullets[i] = new Actor();
            bullets[i].copyFrom(effects[variant]);
            bullets[i].kind = variant;
            bullets[i].setAction(action);
            bullets[i].slotState = 1;
            bullets[i].active = true;
            bullets[i].setPosX(0);
            bullets[i].setPosZ(0);
            bullets[i].setPosition(posX, posY, posZ);
            bullets[i].setSpeedX(vx);
            bullets[i].setSpeedY(vy);
            bullets[i].setSpeedZ(vz);
            bullets[i].setOffset(0, 0);
            bullets[i].countdown = lifetime;
            bullets[i].hitPoints = 0;
            return;
        }
    }

    /**
     * kind picks the behaviour and slotState is the state within it. Group 0 marks a free pool slot.
     * For most kinds, countdown counts down the remaining ticks.
     */
    private void updateEnemyShots() {
        for (int i = bullets.length - 1; i >= 0; i--) {
            switch (bullets[i].kind) {
                // Kinds 0, 1, 3 and 8 (slotState 1) move, test hits every tick and free the slot when
                // the countdown ends.
                case 0: {
                    switch (bullets[i].slotState) {
                        case 1: {
                            bullets[i].animate();
                            bullets[i].advance();
                            this.checkHit(false, (byte)0, i, 0, effects[0].hitFrame, effects[0].hitBoxes[0]);
                            Actor actor = bullets[i];
                            --actor.countdown;
                            if (bullets[i].countdown <= 0) {
                                bullets[i].active = false;
                                bullets[i].slotState = 0;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    switch (bullets[i].slotState) {
                        case 1: {
                            bullets[i].animate();
                            bullets[i].advance();
                            this.checkHit(false, (byte)0, i, 1, effects[1].hitFrame, effects[1].hitBoxes[0]);
                            Actor actor = bullets[i];
                            --actor.countdown;
                            if (bullets[i].countdown <= 0) {
                                bullets[i].active = false;
                                bullets[i].slotState = 0;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    switch (bullets[i].slotState) {
                        case 1: {
                            // The shot drops until it reaches the ground, then switches to phase 1
                            // and deals hits until its animation's last frame.
                            if (bullets[i].getPosZ() > 0) {
                                bullets[i].fall();
                                bullets[i].animate();
                            } else {
                                bullets[i].setAction(1);
                                bullets[i].slotState = 2;
                            }
                            bullets[i].animate();
                            break;
                        }
                        case 2: {
                            this.checkHit(false, (byte)0, i, 2, effects[2].hitFrame, effects[2].hitBoxes[0]);
                            if (bullets[i].frame == bullets[i].getFrameCount() - 1) {
                                bullets[i].slotState = 0;
                                bullets[i].active = false;
                            }
                            bullets[i].animate();
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    switch (bullets[i].slotState) {
                        case 1: {
                            bullets[i].animate();
                            bullets[i].advance();
                            this.checkHit(false, (byte)0, i, 3, effects[3].hitFrame, effects[3].hitBoxes[0]);
                            Actor actor = bullets[i];
                            --actor.countdown;
                            if (bullets[i].countdown <= 0) {
                                bullets[i].active = false;
                                bullets[i].slotState = 0;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 4: {
                    switch (bullets[i].slotState) {
                        case 1: {
                            if (bullets[i].getPosZ() > 0) {
                                bullets[i].fall();
                                bullets[i].animate();
                                break;
                            }
                            // On landing, this leaves a kind 5 actor that lasts 200 ticks at the
                            // same x/y. It spawns before this slot is freed, so it cannot reuse
                            // slot i. If it lands at a lower index, it updates in this same pass.
                            this.spawnEnemyShot((byte)5, (byte)0, bullets[i].getPosX(), bullets[i].getPosY(), 0, 0, 0, 0, 0, 0, (byte)0, 200, 0);
                            bullets[i].slotState = 0;
                            bullets[i].active = false;
                            break;
                        }
                    }
                    break;
                }
                // Kind 5 does not move. It tests hits in place until its countdown ends.
                case 5: {
                    switch (bullets[i].slotState) {
                        case 1: {
                            bullets[i].animate();
                            Actor actor = bullets[i];
                            --actor.countdown;
                            this.checkHit(false, (byte)0, i, 5, effects[5].hitFrame, effects[5].hitBoxes[0]);
                            if (bullets[i].countdown <= 0) {
                                bullets[i].slotState = 0;
                                bullets[i].active = false;
                                bullets[i].active = false;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 6: {
                    switch (bullets[i].slotState) {
                        // Kind 6 runs slotState 1 (intro animation), then 3 (homing), then 4 (250-tick
                        // wait), then 2 (closing animation), then 0.
                        case 3: {
                            bullets[i].animate();
                            Actor actor = bullets[i];
                            --actor.countdown;
                            this.checkHit(false, (byte)0, i, 6, effects[6].hitFrame, effects[6].hitBoxes[0]);
                            // Re-aim at the player every 10 ticks
                            if (bullets[i].countdown % 10 == 0) {
                                TrigMath.randomInRange(0, 50);
                                TrigMath.randomInRange(0, 50);
                                int[] stepDir = TrigMath.stepDirection(bullets[i].getPosX() << 8, bullets[i].getPosY() << 8, player.getPosX() << 8, player.getPosY() << 8);
                                bullets[i].speedX = bullets[i].getSpeed() * stepDir[0];
                                bullets[i].speedY = bullets[i].getSpeed() * stepDir[1];
                            }
                            if (bullets[i].countdown <= 0) {
                                bullets[i].resetSpeed();
                                bullets[i].countdown = 250;
                                bullets[i].slotState = 4;
                            }
                            bullets[i].animate();
                            break;
                        }
                        case 4: {
                            bullets[i].animate();
                            Actor actor = bullets[i];
                            --actor.countdown;
                            if (bullets[i].countdown <= 0) {
                                bullets[i].setAction(4);
                                bullets[i].slotState = 2;
                            }
                            break;
                        }
                        case 1: {
                            bullets[i].animate();
                            if (bullets[i].frame == bullets[i].getFrameCount() - 1) {
                                bullets[i].setAction(3);
                                bullets[i].slotState = 3;
                            }
                            break;
                        }
                        case 2: {
                            bullets[i].animate();
                            if (bullets[i].frame == bullets[i].getFrameCount() - 1) {
                                bullets[i].slotState = 0;
                                bullets[i].active = false;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 7: {
                    switch (bullets[i].slotState) {
                        // Kind 7 travels for its countdown without dealing hits. Only in slotState 2,
                        // after switching to phase 1, does it hit until its animation ends.
                        case 1: {
                            bullets[i].animate();
                            bullets[i].advance();
                            Actor actor = bullets[i];
                            --actor.countdown;
                            if (bullets[i].countdown <= 0) {
                                bullets[i].resetSpeed();
                                bullets[i].setAction(1);
                                bullets[i].slotState = 2;
                            }
                            break;
                        }
                        case 2: {
                            bullets[i].animate();
                            this.checkHit(false, (byte)0, i, 7, effects[7].hitFrame, effects[7].hitBoxes[0]);
                            if (bullets[i].frame == bullets[i].getFrameCount() - 1) {
                                bullets[i].slotState = 0;
                                bullets[i].active = false;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 8: {
                    switch (bullets[i].slotState) {
                        case 1: {
                            bullets[i].animate();
                            bullets[i].advance();
                            this.checkHit(false, (byte)0, i, 8, effects[8].hitFrame, effects[8].hitBoxes[0]);
                            Actor actor = bullets[i];
                            --actor.countdown;
                            if (bullets[i].countdown <= 0) {
                                bullets[i].active = false;
                                bullets[i].slotState = 0;
                            }
                            break;
                        }
                        // In slotState 3, kind 8 only strikes targets of type 34 in state 4. The first
                        // one hit frees this slot, spawns a type 2 effect with a random subtype of
                        // 0 or 1, and moves the target to state 6.
                        case 3: {
                            bullets[i].animate();
                            bullets[i].advance();
                            for (int j = 0; j < bosses.length; ++j) {
                                if (!bosses[j].active || bosses[j].typeIndex != 34 || bosses[j].phase != 4 || !bosses[j].collidesWith(bullets[i], bullets[i].getPosX(), bullets[i].getPosY(), 0, bosses[j].getPosX(), bosses[j].getPosY(), 0, 1)) continue;
                                bullets[i].slotState = 0;
                                bullets[i].active = false;
                                this.playEffect((byte)2, (byte)TrigMath.randomInRange(0, 1), bullets[i].getPosX(), bullets[i].getPosY(), 0, 0, 0, 0, (byte)0, 0, 0);
                                bosses[j].phase = 6;
                                bosses[j].setAction(6);
                                break;
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

	/**
	 * Applies one bullet hit to the player, only while the player is visible, in action 0 or 1,
	 * and the bullet shows the given frame. Damage is random between the effect's height and width
	 * fields. A surviving player gets action 4 and status 4; at 0 HP or below the battle ends
	 * instead.
	 */
	private void checkHit(boolean flag, byte hitType, int bulletIdx, int effectIdx, int frame, int rectIdx) {
		if (player.visible
				&& (player.getAction() == 0 || player.getAction() == 1)
				&& bullets[bulletIdx].frame == frame) {
			Actor2 bullet = bullets[bulletIdx];
			if (bullet.collidesWith(player, player.getPosX(), player.getPosY(), 0,
					bullets[bulletIdx].getPosX(), bullets[bulletIdx].getPosY(), effects[effectIdx].hitBoxes[rectIdx], 1)) {
				player.damageNumberTicks = 8;
				player.damage = TrigMath.randomInRange(effects[effectIdx].height, effects[effectIdx].width);
				player.setHp(player.getHp() - player.damage);
				if (player.getHp() > 0) {
					player.setAction(4);
					setPlayerAction((byte) 6, (byte) 16, (byte) 26);
					player.resetImageIndex((byte) 4);
					return;
				}
				killPlayer();
			}
		}
	}

	/**
	 * Fills the highest-indexed free slot from template skillTemplates[kind]; if every slot is in use,
	 * nothing is spawned. Units always start at depth 0, and only dir 2 gives facing 2.
	 */
	private void spawnUnit(int kind, byte mode, int x, int y, int z, int vx, int vy, int extra,
			int originX, int originY, byte dir, int lifetime, int angle) {
		for (int i = activeUnits.length - 1; i >= 0; i--) {
			// a slotState of 0 marks a free slot
			if (activeUnits[i].slotState == 0) {
				// A new Actor is created so the slot starts from the template, not from its
				// previous occupant.
				activeUnits[i] = new Actor();
				activeUnits[i].copyFrom(skillTemplates[kind]);
				activeUnits[i].kind = kind;
				activeUnits[i].setAction((int) mode);
				activeUnits[i].slotState = (byte) 1;
				activeUnits[i].visible = true;
				activeUnits[i].setPosition(x, y, 0);
				activeUnits[i].setFrame(0);
				if (dir == 2) {
					activeUnits[i].setFacing(2);
				} else {
					activeUnits[i].setFacing(0);
				}
				activeUnits[i].setSpeedX(vx);
				activeUnits[i].setSpeedY(vy);
				activeUnits[i].setSpeedZ(0);
				activeUnits[i].originX = originX;
				activeUnits[i].originY = originY;
				activeUnits[i].timer = lifetime;
				activeUnits[i].angle = angle;
				return;
			}
		}
	}

	/**
	 * Runs one tick for every pool slot. Kinds 0 and 4 test hits every tick; the others test only
	 * on their template's hitFrame. Unlisted kinds, and slotState values a kind does not handle, are
	 * skipped without advancing the animation.
	 */
	private void updateUnits() {
		for (int i = activeUnits.length - 1; i >= 0; i--) {
			switch (activeUnits[i].kind) {
			case 0:
				switch (activeUnits[i].slotState) {
				case 1:
					activeUnits[i].advance();
					activeUnits[i].timer--;
					// Timer expiry frees the slot, but the hit checks below still run and the
					// animation still advances on this last tick.
					if (activeUnits[i].timer <= 0) {
						activeUnits[i].slotState = (byte) 0;
						activeUnits[i].visible = false;
					}
					turretScan(true, (byte) 4, i, activeUnits[i].kind, skillTemplates[activeUnits[i].kind].hitBoxes[0],
							animations[activeUnits[i].kind].frameW(player.getCount(activeUnits[i].kind)));
					turretHitsEnemies(true, (byte) 4, i, activeUnits[i].kind, skillTemplates[activeUnits[i].kind].hitBoxes[0],
							animations[activeUnits[i].kind].frameW(player.getCount(activeUnits[i].kind)));
					checkUnitHitArea(true, (byte) 4, i, skillTemplates[activeUnits[i].kind].hitBoxes[0]);
					break;
				case 2:
					if (activeUnits[i].frame == activeUnits[i].getFrameCount() - 1) {
						activeUnits[i].slotState = (byte) 0;
						activeUnits[i].visible = false;
					}
					break;
				default:
					continue;
				}
				activeUnits[i].animate();
				break;
			// Every branch of this inner switch ends in continue; without it control would fall
			// through into case 3. The same holds for kinds 5, 10/11 and 12.
			case 1:
				switch (activeUnits[i].slotState) {
				case 1:
					activeUnits[i].advance();
					activeUnits[i].timer--;
					if (activeUnits[i].timer <= 0) {
						activeUnits[i].slotState = (byte) 0;
						activeUnits[i].visible = false;
					}
					if (activeUnits[i].frame == skillTemplates[activeUnits[i].kind].hitFrame) {
						turretScan(true, (byte) 8, i, activeUnits[i].kind, skillTemplates[activeUnits[i].kind].hitBoxes[0],
								animations[activeUnits[i].kind].frameW(player.getCount(activeUnits[i].kind)));
						turretHitsEnemies(true, (byte) 8, i, activeUnits[i].kind, skillTemplates[activeUnits[i].kind].hitBoxes[0],
								animations[activeUnits[i].kind].frameW(player.getCount(activeUnits[i].kind)));
						checkUnitHitArea(true, (byte) 8, i, skillTemplates[activeUnits[i].kind].hitBoxes[0]);
					}
					activeUnits[i].animate();
					continue;
				case 2:
					if (activeUnits[i].frame == activeUnits[i].getFrameCount() - 1) {
						activeUnits[i].slotState = (byte) 0;
						activeUnits[i].visible = false;
					}
					activeUnits[i].animate();
					continue;
				default:
					continue;
				}
			case 3:
				switch (activeUnits[i].slotState) {
				case 1:
					// Kind 3 waits in slotState 1 until the cast counter reaches 5 (the last unit
					// placed), then switches to orbiting in slotState 3.
					if (player.getCastCounter() == 5) {
						activeUnits[i].slotState = (byte) 3;
					}
					activeUnits[i].animate();
					continue;
				case 2:
					if (activeUnits[i].frame == activeUnits[i].getFrameCount() - 1) {
						activeUnits[i].slotState = (byte) 0;
						activeUnits[i].visible = false;
					}
					break;
				case 3:
					activeUnits[i].advance();
					activeUnits[i].timer--;
					// Here the timer frees the slot only at exactly 0, and the unit is neither
					// hit-checked nor advanced on that tick.
					if (activeUnits[i].timer == 0) {
						activeUnits[i].slotState = (byte) 0;
						activeUnits[i].visible = false;
						continue;
					}
					if (activeUnits[i].frame == skillTemplates[activeUnits[i].kind].hitFrame) {
						turretScan(true, (byte) 4, i, activeUnits[i].kind, skillTemplates[activeUnits[i].kind].hitBoxes[0],
								animations[activeUnits[i].kind].frameW(player.getCount(activeUnits[i].kind)));
						turretHitsEnemies(true, (byte) 4, i, activeUnits[i].kind, skillTemplates[activeUnits[i].kind].hitBoxes[0],
								animations[activeUnits[i].kind].frameW(player.getCount(activeUnits[i].kind)));
						checkUnitHitArea(true, (byte) 4, i, skillTemplates[activeUnits[i].kind].hitBoxes[0]);
					}
					// circle around the origin, radius 20, in steps of 5
					activeUnits[i].angle = activeUnits[i].angle + 5;
					// The shift by 8 takes TrigMath values as scaled by 256: cos = 256 gives 256 *
					// 20 >> 8 = 20 pixels from the origin.
					activeUnits[i].setPosition(activeUnits[i].originX + (TrigMath.cosine(activeUnits[i].angle) * 20 >> 8),
							activeUnits[i].originY + (TrigMath.sine(activeUnits[i].angle) * 20 >> 8));
					break;
				default:
					continue;
				}
				activeUnits[i].animate();
				break;
			case 4:
				switch (activeUnits[i].slotState) {
				case 1:
					activeUnits[i].advance();
					activeUnits[i].timer--;
					if (activeUnits[i].timer <= 0) {
						activeUnits[i].slotState = (byte) 0;
						activeUnits[i].visible = false;
					}
					// Kinds 4 and 5 pass false with type 0 and skip checkUnitHitArea.
					turretScan(false, (byte) 0, i, activeUnits[i].kind, skillTemplates[activeUnits[i].kind].hitBoxes[0],
							animations[activeUnits[i].kind].frameW(player.getCount(activeUnits[i].kind)));
					turretHitsEnemies(false, (byte) 0, i, activeUnits[i].kind, skillTemplates[activeUnits[i].kind].hitBoxes[0],
							animations[activeUnits[i].kind].frameW(player.getCount(activeUnits[i].kind)));
					break;
				case 2:
					if (activeUnits[i].frame == activeUnits[i].getFrameCount() - 1) {
						activeUnits[i].slotState = (byte) 0;
						activeUnits[i].visible = false;
					}
					break;
				default:
					continue;
				}
				activeUnits[i].animate();
				break;
			// Kinds 5 and 12 have no timer; they live until their animation reaches its last
			// frame.
			case 5:
				switch (activeUnits[i].slotState) {
				case 1:
					if (activeUnits[i].frame == activeUnits[i].getFrameCount() - 1) {
						activeUnits[i].slotState = (byte) 0;
						activeUnits[i].visible = false;
					}
					if (activeUnits[i].frame == skillTemplates[activeUnits[i].kind].hitFrame) {
						turretScan(false, (byte) 0, i, activeUnits[i].kind, skillTemplates[activeUnits[i].kind].hitBoxes[0],
								animations[activeUnits[i].kind].frameW(player.getCount(activeUnits[i].kind)));
						turretHitsEnemies(false, (byte) 0, i, activeUnits[i].kind, skillTemplates[activeUnits[i].kind].hitBoxes[0],
								animations[activeUnits[i].kind].frameW(player.getCount(activeUnits[i].kind)));
					}
					activeUnits[i].animate();
					continue;
				default:
					continue;
				}
			case 10:
			case 11:
				switch (activeUnits[i].slotState) {
				case 1:
					activeUnits[i].advance();
					activeUnits[i].timer--;
					if (activeUnits[i].timer <= 0) {
						activeUnits[i].slotState = (byte) 0;
						activeUnits[i].visible = false;
					}
					if (activeUnits[i].frame == skillTemplates[activeUnits[i].kind].hitFrame) {
						// Only the ways 0, 1 and 2 (down, up, side: the spawn's mode, its
						// animation) apply the effect; any other value applies nothing.
						switch (activeUnits[i].getAction()) {
						case 0:
							System.out.println("\u4e0b");
							hitMonsters(i, activeUnits[i].kind, 0,
									animations[activeUnits[i].kind].frameH(player.getCount(activeUnits[i].kind)));
							hitBosses(i, activeUnits[i].kind, 0,
									animations[activeUnits[i].kind].frameH(player.getCount(activeUnits[i].kind)));
							break;
						case 1:
							System.out.println("\u4e0a");
							hitMonsters(i, activeUnits[i].kind, 1,
									animations[activeUnits[i].kind].frameH(player.getCount(activeUnits[i].kind)));
							hitBosses(i, activeUnits[i].kind, 1,
									animations[activeUnits[i].kind].frameH(player.getCount(activeUnits[i].kind)));
							break;
						case 2:
							System.out.println("\u5de6\u53f3");
							hitMonsters(i, activeUnits[i].kind, 2,
									animations[activeUnits[i].kind].frameH(player.getCount(activeUnits[i].kind)));
							hitBosses(i, activeUnits[i].kind, 2,
									animations[activeUnits[i].kind].frameH(player.getCount(activeUnits[i].kind)));
							break;
						default:
							break;
						}
					}
					activeUnits[i].animate();
					continue;
				default:
					continue;
				}
			case 12:
				switch (activeUnits[i].slotState) {
				case 1:
					if (activeUnits[i].frame == activeUnits[i].getFrameCount() - 1) {
						activeUnits[i].slotState = (byte) 0;
						activeUnits[i].visible = false;
					}
					if (activeUnits[i].frame == skillTemplates[activeUnits[i].kind].hitFrame) {
						// Unlike kinds 10 and 11, the direction argument here is the template's
						// sprite[0] value.
						hitMonsters(i, activeUnits[i].kind, skillTemplates[activeUnits[i].kind].hitBoxes[0],
								animations[activeUnits[i].kind].frameH(player.getCount(activeUnits[i].kind)));
						hitBosses(i, activeUnits[i].kind, skillTemplates[activeUnits[i].kind].hitBoxes[0],
								animations[activeUnits[i].kind].frameH(player.getCount(activeUnits[i].kind)));
					}
					activeUnits[i].animate();
					continue;
				default:
					continue;
				}
			default:
				break;
			}
		}
	}

	private void updateEffects() {
		int i;

		// Entries before level.npcCount are never updated here.
		for (i = level.npcCount; i < effectSlots.length; i++) {
			switch (effectSlots[i].state) {
			case 0:
				switch (effectSlots[i].subState) {
				case 1:
					// A one-shot animation stops repeating when it reaches its last frame, but it
					// still advances on this tick.
					if (effectSlots[i].frame == effectSlots[i].getFrameCount() - 1) {
						effectSlots[i].subState = 0;
						effectSlots[i].repeating = false;
					}

					effectSlots[i].animate();
					break;
				}
				break;
			case 1:
				switch (effectSlots[i].subState) {
				case 1:
					// Timed loop: the animation runs until its timer counts down to zero.
					effectSlots[i].timer--;

					if (effectSlots[i].timer <= 0) {
						effectSlots[i].subState = 0;
						effectSlots[i].repeating = false;
					} else {
						effectSlots[i].animate();
					}

					break;
				}
				break;
			}
		}
	}

	private static void drawTextBottomLeft(Graphics g, int outlineColor, int color,
			String s) {
		TextRenderer.drawOutlinedText(g, outlineColor, color, s, 2, screenHeight
				- TextRenderer.getFontHeight() - 2, 20);
	}

	private static void drawTextBottomRight(Graphics g, int outlineColor, int color,
			String s) {
		// The text width is estimated as one CJK cell per character. Text with narrower glyphs
		// will therefore sit left of the right edge.
		TextRenderer.drawOutlinedText(g, outlineColor, color, s, screenWidth
				- s.length() * TextRenderer.cjkCharWidth - 2, screenHeight
				- TextRenderer.getFontHeight() - 2, 20);
	}

	private void drawProgressBar(Graphics g) {
		int i;

		fillScreen(g, 0x00370000);

		for (i = 0; i < tipLines.length; i++) {
			TextRenderer.drawOutlinedText(g, colors[1], colors[0], tipLines[i],
					centerX, 20 + i * TextRenderer.getLineHeight(), 17);
		}

		int x = (screenWidth - loadingBarImages[0].getWidth()) >> 1;
		int y = screenHeight - loadingBarImages[0].getHeight() - 20;
		int width = loadingBarImages[0].getWidth();
		int height = loadingBarImages[0].getHeight();

		// the second image is revealed from the bottom up, (loadingStep * 4) percent of its height
		g.drawImage(loadingBarImages[0], x, y, 20);
		// Example: height 40 and loadingStep 10 give 40 percent, so the clip is 16 rows high and
		// starts 24 rows below y.
		g.setClip(x, y + (height - height * (loadingStep << 2) / 100), width,
				height * (loadingStep << 2) / 100);
		g.drawImage(loadingBarImages[1], x, y, 20);
		g.setClip(0, 0, screenWidth, screenHeight);

		TextRenderer.drawOutlinedText(g, colors[1], colors[0], (loadingStep << 2)
				+ "%", centerX, screenHeight - 20, 17);
	}

	private void drawBackground(Graphics g) {
		g.drawImage(backgroundImages[0], 0, 0, 20);
	}

	public static void drawImageRegion(Graphics g, Image img,
			int transform, int x_dest, int y_dest, int anchor) {
		// An exception from drawRegion, such as one raised by an invalid transform, is swallowed
		// and nothing is drawn.
		try {
			g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform,
					x_dest, y_dest, anchor);
		} catch (Exception ex) {
		}
	}

	private static void drawClippedImage(Graphics g, Image img, int x, int y,
			int srcX, int srcY, int w, int h) {
		// Draws the w by h window at (srcX, srcY) of img at (x, y). The clip is always reset to the
		// full screen afterwards, so any clip set by the caller is lost.
		g.setClip(x, y, w, h);
		g.drawImage(img, x - srcX, y - srcY, 20);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	private void drawStatusBars(Graphics g, int x, int y) {
		spriteSheets[87].drawFrame(g, x, y, 1, 0);
		drawBar(g, 0x00CD0808, x + healthBarBounds[0], y + healthBarBounds[1],
				healthBarBounds[2], healthBarBounds[3], player.getMaxHp(),
				player.getHp());
		drawBar(g, 0x00329DE1, x + manaBarBounds[0], y + manaBarBounds[1],
				manaBarBounds[2], manaBarBounds[3], player.getMaxMp(),
				player.getMp());
		drawBar(g, 0x0055D90F, x + expBarBounds[0], y + expBarBounds[1],
				expBarBounds[2], expBarBounds[3], player.getNextExp(),
				player.getExp());
		drawNumberWithFont(g, images[4], x + levelNumberOffset[0], y
				+ levelNumberOffset[1], 0, player.getLevel());
	}

	private static void drawBar(Graphics g, int color, int x, int y, int w,
			int h, int maxValue, int currentValue) {
		// Fixed-point with 8 fractional bits, so a value below the maximum does not truncate to
		// zero before scaling. Example: current 30, max 120, w 40 gives 7680 / 120 = 64, 64 * 40 =
		// 2560, 2560 >> 8 = 10 pixels. maxValue must be nonzero or this throws
		// ArithmeticException.
		int barWidth = (currentValue << 8) / maxValue * w >> 8;
		g.setColor(color);
		g.fillRect(x, y, barWidth, h);
	}

	private void drawSlots(Graphics g, int x, int y) {
		int cooldownLeft, i, progress;

		spriteSheets[87].drawFrame(g, x, y, 3, 0);
		i = cooldownLeft = progress = 0;

		for (; i < hitOffsets.length; i++) {
			if (player.getQuickSlot(i) != -1) {
				if (i < 4) {
					drawClippedImage(g, images[21], x + hitOffsets[i][0], y
							+ hitOffsets[i][1], player.getQuickSlot(i) << 4, 0, 16, 16);

					if ((cooldownLeft = player.getCooldownRemaining(player
							.getQuickSlot(i))) != 0) {
						// Pixels of cooldown already elapsed, out of 16. Example: remaining 5 of
						// total 20 gives 16 * (100 - 25) / 100 = 12, so the overlay covers only
						// the bottom 4 rows. The total is only read while the remaining time is
						// nonzero, so it must be nonzero then.
						progress = 16 * (100 - (cooldownLeft * 100 / player
								.getCooldownTotal(player.getQuickSlot(i)))) / 100;
						// Row 16 of the sheet holds the overlay image; the drawn height shrinks
						// from 16 to 0 as the cooldown runs out.
						drawClippedImage(g, images[21], x + hitOffsets[i][0], y
								+ hitOffsets[i][1] + progress,
								player.getQuickSlot(i) << 4, 16 + progress, 16,
								16 - progress);
					}
				} else {
					// This sheet is a grid of 10 icons per row, each 16 by 16. Example: id 23
					// reads from column 3, row 2, that is x 48, y 32.
					drawClippedImage(g, images[20], x + hitOffsets[i][0], y
							+ hitOffsets[i][1], player.getQuickSlot(i)
							% 10 << 4, player.getQuickSlot(i) / 10 << 4, 16, 16);
				}
			}

			spriteSheets[87].drawFrame(g, x + hitOffsets[i][0] + 16, y + hitOffsets[i][1]
					+ 16, 4, 0);
			drawClippedImage(g, images[4], x + hitOffsets[i][0] + 12, y
					+ hitOffsets[i][1] + 12, slotIcons[i] * 7, 0, 7, 7);
		}
	}

	private void showTargetInfo(String enemyName, int enemyLevel, int enemyHp,
			int enemyMaxHp) {
		targetBannerTicks = 10;
		targetName = enemyName;
		targetLevel = enemyLevel;
		targetHp = enemyHp;
		targetMaxHp = enemyMaxHp;
	}

	private void addMessage(String message) {
		int i;

		for (i = 0; i < messageTimers.length; i++) {
			if (messageTimers[i] == 0) {
				logLines[i] = message;

				// The first free slot starts just below the log, at 50. If the previous line is
				// still within one line height of that start, the new line is queued one line
				// height below it so the two never overlap. When all five slots are busy, the
				// message is dropped.
				if (i - 1 < 0
						|| messageTimers[i - 1] <= 50
								- TextRenderer.getLineHeight()) {
					messageTimers[i] = 50;
				} else {
					messageTimers[i] = messageTimers[i - 1]
							+ TextRenderer.getLineHeight();
				}

				return;
			}
		}
	}

	private void drawMessages(Graphics g) {
		int i;

		for (i = 0; i < messageTimers.length; i++) {
			if (messageTimers[i] > 0) {
				messageTimers[i] -= 2;

				// A line is drawn only after its timer falls below 50, at y = 50 + timer, so each
				// line scrolls up 2 pixels per frame and disappears when its timer reaches 0.
				if (messageTimers[i] < 50) {
					TextRenderer.drawOutlinedText(g, logColors[0],
							logColors[1], logLines[i], 5, 50
									+ messageTimers[i], 20);
				}
			}
		}
	}

	public static void drawNumber(Graphics g, int x, int y, int color, int type,
			int value) {
		// Negative values show a single 0.
		if (value < 0) {
			drawDigit(g, x, y, type, 0);
			return;
		}

		// Digits are laid out centred on x, using a 14 pixel glyph and a 1 pixel gap. Only the six
		// lowest digits are ever shown.
		if (value < 10) {
			drawDigit(g, x, y, type, value);
		} else if (value < 100) {
			drawDigit(g, x - 7 - 1, y, type, value / 10);
			drawDigit(g, x + 7 + 1, y, type, value % 10);
		} else if (value < 1000) {
			drawDigit(g, x - 14 - 1, y, type, value / 100);
			// drawDigit reduces its argument modulo 10, so value / 10 yields the tens digit. The
			// same holds for every quotient passed below.
			drawDigit(g, x, y, type, value / 10);
			drawDigit(g, x + 14 + 1, y, type, value % 10);
		} else if (value < 10000) {
			drawDigit(g, x - 14 - 1 - 7 - 1, y, type, value / 1000);
			drawDigit(g, x - 7 - 1, y, type, value / 100);
			drawDigit(g, x + 7 + 1, y, type, value / 10);
			drawDigit(g, x + 14 + 1 + 7 + 1, y, type, value % 10);
		} else if (value < 100000) {
			drawDigit(g, x - 14 - 1 - 14 - 1, y, type, value / 10000);
			drawDigit(g, x - 14 - 1, y, type, value / 1000);
			drawDigit(g, x, y, type, value / 100);
			drawDigit(g, x + 14 + 1, y, type, value / 10);
			drawDigit(g, x + 14 + 1 + 14 + 1, y, type, value % 10);
		} else {
			drawDigit(g, x - 28 - 1 - 7 - 1, y, type, value / 100000);
			drawDigit(g, x - 14 - 1 - 7 - 1, y, type, value / 10000);
			drawDigit(g, x - 7 - 1, y, type, value / 1000);
			drawDigit(g, x + 7 + 1, y, type, value / 100);
			drawDigit(g, x + 14 + 1 + 7 + 1, y, type, value / 10);
			drawDigit(g, x + 28 + 1 + 7 + 1, y, type, value % 10);
		}
	}

	private static void drawDigit(Graphics g, int x, int y, int color,
			int digit) {
		// Each glyph strip holds the digits 0 to 9, each 14 by 18. A color of 0 selects images[0];
		// any other value selects images[1].
		digit %= 10;

		if (color == 0) {
			drawClippedImage(g, images[0], x, y, digit * 14, 0, 14, 18);
		} else {
			drawClippedImage(g, images[1], x, y, digit * 14, 0, 14, 18);
		}
	}

	private static void drawNumberWithFont(Graphics g, Image img, int x, int y,
			int type, int value) {
		// type picks the glyph drawer and its spacing. Any type other than 0, 1 or 2 draws
		// nothing.
		switch (type) {
		case 0:
			if (value < 0) {
				drawSmallDigit(g, img, x, y, 0);
			} else if (value < 10) {
				drawSmallDigit(g, img, x, y, value);
			} else if (value < 100) {
				drawSmallDigit(g, img, x - 2 - 1, y, value / 10);
				drawSmallDigit(g, img, x + 2 + 1, y, value % 10);
			} else if (value < 1000) {
				drawSmallDigit(g, img, x - 4 - 1, y, value / 100);
				drawSmallDigit(g, img, x, y, value / 10);
				drawSmallDigit(g, img, x + 4 + 1, y, value % 10);
			} else if (value < 10000) {
				drawSmallDigit(g, img, x - 4 - 1 - 2 - 1, y, value / 1000);
				drawSmallDigit(g, img, x - 2 - 1, y, value / 100);
				drawSmallDigit(g, img, x + 2 + 1, y, value / 10);
				drawSmallDigit(g, img, x + 4 + 1 + 2 + 1, y, value % 10);
			} else if (value < 100000) {
				drawSmallDigit(g, img, x - 4 - 1 - 4 - 1, y, value / 10000);
				drawSmallDigit(g, img, x - 4 - 1, y, value / 1000);
				drawSmallDigit(g, img, x, y, value / 100);
				drawSmallDigit(g, img, x + 4 + 1, y, value / 10);
				drawSmallDigit(g, img, x + 4 + 1 + 4 + 1, y, value % 10);
			} else {
				drawSmallDigit(g, img, x - 8 - 1 - 2 - 1, y, value / 100000);
				drawSmallDigit(g, img, x - 4 - 1 - 2 - 1, y, value / 10000);
				drawSmallDigit(g, img, x - 2 - 1, y, value / 1000);
				drawSmallDigit(g, img, x + 2 + 1, y, value / 100);
				drawSmallDigit(g, img, x + 4 + 1 + 2 + 1, y, value / 10);
				drawSmallDigit(g, img, x + 8 + 1 + 2 + 1, y, value % 10);
			}

			break;
		case 1:
			if (value < 0) {
				drawMediumDigit(g, img, x, y, 0);
			} else if (value < 10) {
				drawMediumDigit(g, img, x, y, value);
			} else if (value < 100) {
				drawMediumDigit(g, img, x - 3 - 1, y, value / 10);
				drawMediumDigit(g, img, x + 3 + 1, y, value % 10);
			} else if (value < 1000) {
				drawMediumDigit(g, img, x - 7 - 1, y, value / 100);
				drawMediumDigit(g, img, x, y, value / 10);
				drawMediumDigit(g, img, x + 7 + 1, y, value % 10);
			} else if (value < 10000) {
				drawMediumDigit(g, img, x - 7 - 1 - 3 - 1, y, value / 1000);
				drawMediumDigit(g, img, x - 3 - 1, y, value / 100);
				drawMediumDigit(g, img, x + 3 + 1, y, value / 10);
				drawMediumDigit(g, img, x + 7 + 1 + 3 + 1, y, value % 10);
			} else if (value < 100000) {
				drawMediumDigit(g, img, x - 7 - 1 - 7 - 1, y, value / 10000);
				drawMediumDigit(g, img, x - 7 - 1, y, value / 1000);
				drawMediumDigit(g, img, x, y, value / 100);
				drawMediumDigit(g, img, x + 7 + 1, y, value / 10);
				drawMediumDigit(g, img, x + 7 + 1 + 7 + 1, y, value % 10);
			} else {
				drawMediumDigit(g, img, x - 14 - 1 - 3 - 1, y, value / 100000);
				drawMediumDigit(g, img, x - 7 - 1 - 3 - 1, y, value / 10000);
				drawMediumDigit(g, img, x - 3 - 1, y, value / 1000);
				drawMediumDigit(g, img, x + 3 + 1, y, value / 100);
				drawMediumDigit(g, img, x + 7 + 1 + 3 + 1, y, value / 10);
				drawMediumDigit(g, img, x + 14 + 1 + 3 + 1, y, value % 10);
			}

			break;
		case 2:
			if (value < 0) {
				drawLargeDigit(g, img, x, y, 0);
			} else if (value < 10) {
				drawLargeDigit(g, img, x, y, value);
			} else if (value < 100) {
				drawLargeDigit(g, img, x - 10 - 1, y, value / 10);
				drawLargeDigit(g, img, x + 10 + 1, y, value % 10);
			} else if (value < 1000) {
				drawLargeDigit(g, img, x - 20 - 1, y, value / 100);
				drawLargeDigit(g, img, x, y, value / 10);
				drawLargeDigit(g, img, x + 20 + 1, y, value % 10);
			} else if (value < 10000) {
				drawLargeDigit(g, img, x - 20 - 1 - 10 - 1, y, value / 1000);
				drawLargeDigit(g, img, x - 10 - 1, y, value / 100);
				drawLargeDigit(g, img, x + 10 + 1, y, value / 10);
				drawLargeDigit(g, img, x + 20 + 1 + 10 + 1, y, value % 10);
			} else if (value < 100000) {
				drawLargeDigit(g, img, x - 20 - 1 - 20 - 1, y, value / 10000);
				drawLargeDigit(g, img, x - 20 - 1, y, value / 1000);
				drawLargeDigit(g, img, x, y, value / 100);
				drawLargeDigit(g, img, x + 20 + 1, y, value / 10);
				drawLargeDigit(g, img, x + 20 + 1 + 20 + 1, y, value % 10);
			} else {
				drawLargeDigit(g, img, x - 40 - 1 - 10 - 1, y, value / 100000);
				drawLargeDigit(g, img, x - 20 - 1 - 10 - 1, y, value / 10000);
				drawLargeDigit(g, img, x - 10 - 1, y, value / 1000);
				drawLargeDigit(g, img, x + 10 + 1, y, value / 100);
				drawLargeDigit(g, img, x + 20 + 1 + 10 + 1, y, value / 10);
				drawLargeDigit(g, img, x + 40 + 1 + 10 + 1, y, value % 10);
			}

			break;
		}
	}

	private static void drawSmallDigit(Graphics g, Image img, int x, int y,
			int digit) {
		drawClippedImage(g, img, x, y, (digit %= 10) * 7, 0, 7, 7);
	}

	private static void drawMediumDigit(Graphics g, Image img, int x, int y,
			int digit) {
		drawClippedImage(g, img, x, y, (digit %= 10) * 7, 0, 7, 7);
	}

	private static void drawLargeDigit(Graphics g, Image img, int x, int y,
			int digit) {
		drawClippedImage(g, img, x, y, (digit %= 10) * 24, 0, 24, 31);
	}

	private static void drawImageAtBottomLeft(Graphics g, Image[] images,
			byte index) {
		g.drawImage(images[index], 0, screenHeight - images[index].getHeight(),
				20);
	}

	private static void drawImageAtBottomRight(Graphics g, Image[] images,
			byte index) {
		g.drawImage(images[index], screenWidth - images[index].getWidth(),
				screenHeight - images[index].getHeight(), 20);
	}

	public final void release() {
		// Music is stopped before the loop flag is cleared.
		stopMusic();
		active = false;
		System.gc();
	}

	private static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	private void pauseMusic() {
		try {
			if (bgmPlayer != null) {
				// stop keeps the player so it can be resumed. stopMusic also closes it and drops
				// the reference.
				bgmPlayer.stop();
			}
		} catch (MediaException e) {
		}
	}

	private void stopMusic() {
		try {
			if (bgmPlayer != null) {
				bgmPlayer.stop();
				bgmPlayer.close();
				bgmPlayer = null;
			}

			if (volumeControl != null) {
				volumeControl = null;
			}

			System.gc();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	private void startMusic(String resourcePath, String contentType) {
		try {
			bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream(
					resourcePath), contentType);

			bgmPlayer.stop();
			bgmPlayer.realize();
			bgmPlayer.prefetch();
			// A loop count of -1 repeats the track indefinitely.
			bgmPlayer.setLoopCount(-1);

			volumeControl = (VolumeControl) bgmPlayer
					.getControl("VolumeControl");

			// Any failure in the steps above is ignored. A player that was created but only partly
			// set up is still started below when autoStart is set.
			volumeControl.setLevel(musicVolume);
		} catch (Exception e) {
		}

		if (bgmPlayer != null && autoStart) {
			try {
				bgmPlayer.start();
			} catch (Exception e) {
			}
		}
	}

	private void stopAllMusic() {
		pauseMusic();
		stopMusic();
	}

	private void playTrack(byte trackId) {
		// Music is always stopped first, so any musicSetting without a track listed here plays
		// silence.
		stopAllMusic();

		switch (trackId) {
		case 0:
			switch (musicSetting) {
			case 0:
				startMusic("/menu.mid", "audio/midi");
				break;
			}

			break;
		case 1:
			switch (musicSetting) {
			case 0:
				startMusic("/game.mid", "audio/midi");
				break;
			}

			break;
		}
	}

	protected final void hideNotify() {
		awaitingResume = true;
		canvasShown = false;
		// Keys held while the canvas is hidden would otherwise remain pressed after it returns.
		clearKeys();
		pauseMusic();
	}

	protected final void showNotify() {
		// Acts only after a hideNotify, so a redraw is requested just once per return.
		if (!canvasShown) {
			canvasShown = true;
			awaitingResume = true;
		}
	}

	// Handles key and pointer input for the menu screens; menuScreen selects the screen.
	private void update() {
		blinkTick++;
		// The label lets the nested sub-state switches leave the whole screen handler at once with
		// break l1.
		l1: switch (menuScreen) {
		case 0:
			if (isFired(8192) || isFired(32768) || isFired(256)) {
				// Both cursor moves wrap around, so going down from the last entry selects the
				// first.
				menuCursor = (byte) (menuCursor < menuEntries.length - 1 ? menuCursor + 1 : 0);
			}
			if (isFired(4096) || isFired(16384) || isFired(4)) {
				menuCursor = (byte) (menuCursor > 0 ? menuCursor - 1 : menuEntries.length - 1);
			}
			// self is declared inside case 0 and reassigned by each later case, because all cases
			// of a switch share one scope.
			Game self = this;
			if (touchPressed) {
				for (int i = 0; i < menuEntries.length; i++) {
					// Each row is an 80 by 20 touch area centred horizontally and spaced rowHeight
					// apart. The first row hit becomes the selection and is entered at once.
					if (isInArea(centerX - 40, listTop + i * rowHeight, 80, 20)) {
						menuCursor = (byte) i;
						enterState(menuCursor);
						break;
					}
				}
			}
			if (isFired(262144) || isFired(32) || isFired(65536)
					|| isSoftLeftPressed()) {
				enterState(menuCursor);
			}
			if (isFired(131072) || isSoftRightPressed()) {
				// Back from the main menu goes to state 8, which closes the menu.
				menuScreen = 8;
			}
			break l1;
		case 1:
			// stat point allocation
			self = this;
			subMenuCursor.animate();
			switch (self.subState) {
			case 0:
				if (isFired(8192) || isFired(256)) {
					self.selectedStat = (byte) (self.selectedStat < 3 ? self.selectedStat + 1:0);
					self.setScrollText(StringTables.attributeDescriptions[self.selectedStat]);
					// Attribute rows are 18 pixels apart. For example, row 2 puts the cursor at
					// centerY - 10.
					self.subMenuCursor.setPosition(centerX-47, centerY-46+18 * self.selectedStat);

				}
				if (isFired(4096) || isFired(4)) {
					self.selectedStat = (byte) (self.selectedStat > 0? self.selectedStat-1:3);
					self.setScrollText(StringTables.attributeDescriptions[self.selectedStat]);
					self.subMenuCursor.setPosition(centerX-47, centerY-46+18* self.selectedStat);
				}
				// A stat rises only while unspent points remain, so statPoints never goes below zero
				// here.
				if (self.statPoints > 0 && (isFired(32768) || isFired(64))) {
					switch (self.selectedStat) {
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
					self.statPoints--;
					player.recalcStats();
				}
				// A point can only be refunded while statPoints is below the pool recorded in
				// player.getStatPoints(), that is, only points spent in this visit. Each stat
				// also cannot drop below its minLevels floor.
				if (self.statPoints < player.getStatPoints()
						&& (isFired(16384) || isFired(16))) {
					switch (self.selectedStat) {
					case 0:
						if (player.getAttack() > self.minLevels[0]) {
							player.setAttack((short) (player.getAttack() - 1));
							self.statPoints++;
							player.recalcStats();
						}
						break;
					case 1:
						if (player.getDefense() > self.minLevels[1]) {
							player.setDefense((short) (player.getDefense() - 1));
							self.statPoints++;
							player.recalcStats();
						}
						break;
					case 2:
						if (player.getMagic() > self.minLevels[2]) {
							player.setMagic((short) (player.getMagic() - 1));
							self.statPoints++;
							player.recalcStats();
						}
						break;
					case 3:
						if (player.getSpeed() > self.minLevels[3]) {
							player.setSpeed((short) (player.getSpeed() - 1));
							self.statPoints++;
							player.recalcStats();
						}
						break;
					}
				}
				if (isFired(262144) || isFired(65536) || isFired(32)
						|| self.isSoftLeftPressed()) {
					self.subState = 1;
				}
				// Cancel puts all four stats back to their minLevels values. statPoints is never written
				// to the player here, so the stored point pool is left as it was.
				if (isFired(131072) || self.isSoftRightPressed()) {
					player.setAttack(self.minLevels[0]);
					player.setDefense(self.minLevels[1]);
					player.setMagic(self.minLevels[2]);
					player.setSpeed(self.minLevels[3]);
					player.recalcStats();
					self.menuScreen = 0;
				}
				break;
			case 1:
				if (isFired(262144) || isFired(65536) || isFired(32)
						|| self.isSoftLeftPressed()) {
					// The spent points are committed only on this second confirmation, by storing
					// the remaining statPoints as the player's pool.
					player.setStatPoints(self.statPoints);
					self.menuScreen = 0;
				}
				if (isFired(131072) || self.isSoftRightPressed()) {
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
			subMenuCursor.animate();
			switch (self.subMode) {
			case 0:
				if (isFired(32768) || isFired(64)) {
					// Categories run from 1 to 4, and 0 is not used.
					self.choice = (byte) (self.choice < 4 ? self.choice + 1
							: 1);
					self.showOption(self.choice);
				}
				if (isFired(16384) || isFired(16)) {
					self.choice = (byte) (self.choice > 1 ? self.choice - 1
							: 4);
					self.showOption(self.choice);
				}
				// The list can only be entered when it has at least one entry.
				if (self.itemListCount > 0
						&& (isFired(262144) || isFired(8192) || isFired(256)
								|| isFired(32) || isFired(65536) || self
								.isSoftLeftPressed())) {
					self.subMode = 1;
					self.firstVisibleRow = 0;
					self.savedIndex = 0;
					self.cursorIndex = 0;
					self.showItemDetails(self.cursorIndex);
					self.applySelection((short) self.choice);
					// The grid origin is the list corner minus a 3-pixel inset for the cursor
					// frame.
					self.subMenuCursor.setPosition(centerX - 73 - 3, centerY - 69 - 3);
					self.subMenuCursor.setAction(1);
				}
				if (isFired(131072) || self.isSoftRightPressed()) {
					self.menuScreen = 0;
				}
				return;
			case 1:
				// Up from the first three cells, while the view is unscrolled, returns to the
				// category choice instead of moving the cursor.
				if (self.firstVisibleRow == 0 && self.cursorIndex < 3
						&& (isFired(4096) || isFired(4))) {
					self.subMode = 0;
					self.cursorIndex = 0;
					self.showOption(self.choice);
					break l1;
				}
				if (self.itemListCount > 0) {
					Actor2 cursorActor=self.subMenuCursor;
					short choiceValue=(short)self.choice;
					int baseX=centerX - 73 - 3;
					int baseY=centerY - 69 - 3;
					int cellWidth= 22;
					int cellHeight= 22;
					Game other=self;
					if(isFired(32768)||isFired(64)){
						// The cell grid scrolls by whole rows. firstVisibleRow is the first visible
						// row, and visibleCells is the cell count at which the view must move
						// down. A cell's screen row is its grid row minus firstVisibleRow. For example,
						// with 3 columns, cursorIndex 7 and firstVisibleRow 1, the cursor lands one
						// column and one row from the base corner.
						other.cursorIndex=other.cursorIndex<other.itemListCount-1?other.cursorIndex+1:other.itemListCount-1;
						if(other.cursorIndex>=other.firstVisibleRow*other.columns+other.visibleCells)
							other.firstVisibleRow++;
						cursorActor.setPosition(baseX + other.cursorIndex % other.columns * cellWidth
								, baseY+ (other.cursorIndex/other.columns- other.firstVisibleRow)
								* cellHeight);
						other.applySelection(choiceValue);
						if(other.itemListCount > 0)
							other.showItemDetails(other.cursorIndex);
					}
					if(isFired(16384)||isFired(16)){
						other.cursorIndex =other.cursorIndex>0? other.cursorIndex-1:0;
						if(other.cursorIndex< other.firstVisibleRow * other.columns)
							other.firstVisibleRow--;
						cursorActor.setPosition(baseX + other.cursorIndex % other.columns
								* cellWidth, baseY+ ( other.cursorIndex / other.columns-other.firstVisibleRow)
								* cellHeight);
						other.applySelection(choiceValue);
						if(other.itemListCount> 0)
							other.showItemDetails(other.cursorIndex);
					}
					if(isFired(8192)||isFired(256)){
						// Down moves a full row but clamps to the last cell, so a short final row
						// still gets a valid index.
						other.cursorIndex=other.cursorIndex<other.itemListCount-1?other.cursorIndex+other.columns:other.itemListCount-1;
						if(other.cursorIndex>= other.itemListCount- 1)
							other.cursorIndex=other.itemListCount-1;
						if(other.cursorIndex>= other.firstVisibleRow* other.columns+other.visibleCells)
							other.firstVisibleRow++;
						cursorActor.setPosition(baseX + other.cursorIndex % other.columns
								* cellWidth, baseY+ (other.cursorIndex/other.columns - other.firstVisibleRow)
								* cellHeight);
						other.applySelection(choiceValue);
						if(other.itemListCount>0)
							other.showItemDetails(other.cursorIndex);
					}
					if(isFired(4096)||isFired(4)){
						// Up moves a full row. Both the index and the scroll row are clamped at
						// zero.
						other.cursorIndex=other.cursorIndex>= 0? other.cursorIndex-other.columns:0;
						if(other.cursorIndex<=0)
							other.cursorIndex=0;
						if(other.cursorIndex<other.firstVisibleRow * other.columns){
							other.firstVisibleRow--;
							if(other.firstVisibleRow<=0)
								other.firstVisibleRow=0;
						}
						cursorActor.setPosition(baseX + other.cursorIndex % other.columns
								* cellWidth, baseY+ (other.cursorIndex/other.columns - other.firstVisibleRow)
								* cellHeight);
						other.applySelection(choiceValue);
						if(other.itemListCount>0)
							other.showItemDetails(other.cursorIndex);
					}
				}
				self.updateScroll(158);
				if(self.itemListCount>0&&(isFired(262144)||isFired(32)
						||isFired(65536)||self.isSoftLeftPressed())){
					self.subMode = 2;
					self.confirmPos = 0;
					// The picked cell is kept in savedIndex so the confirm step still acts on it.
					self.savedIndex = self.cursorIndex;
				}
				if(isFired(131072)||self.isSoftRightPressed()){
					self.subMode = 0;
					self.savedIndex=0;
				}break;
			case 2:
				if(isFired(32768)||isFired(64)||isFired(8192)||isFired(256)){
					// The confirmation has two positions, 0 and 1, and wraps in both directions.
					self.confirmPos=(byte) (self.confirmPos<1?self.confirmPos+1:0);
				}
				if(isFired(16384)||isFired(16)||isFired(4096)||isFired(4)){
					self.confirmPos=(byte) (self.confirmPos>0? self.confirmPos-1:1);
				}
				if(!isFired(262144)&&!isFired(32)&&!isFired(65536)&&!self.isSoftLeftPressed())
					break;
				switch (self.confirmPos) {
				case 0:
					PlayerUnit unit = player;
					SlotPool board = self.itemList;
					int index = self.savedIndex;
					Bounds bounds = board.slots[index];
					short itemId = bounds.itemId;
					SlotPool board1 = self.itemList;
					int index1 = self.savedIndex;
					Bounds bounds1 = board1.slots[index1];
					short slotIndex = bounds1.index;
					SlotPool board2 = self.itemList;
					int index2 = self.savedIndex;
					Bounds bounds2 = board2.slots[index2];
					short count = bounds2.count;
					SlotPool board3 = self.itemList;
					int index3 = self.savedIndex;
					// The four values of the chosen slot are passed to equip. A result of 0
					// rebuilds the list, and 1 shows message 0.
					switch (unit.equip(itemId, slotIndex, count, board3.slots[index3].addOnId)) {
					case 0:
						// The category in choice maps to the list mode passed to buildInventoryList:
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
						// buildInventoryList is followed by restoring firstVisibleRow and cursorIndex, so
						// the cursor stays on the same cell after a successful equip instead of
						// jumping back to the start.
						int savedScrollRow=self.firstVisibleRow;
						int savedCursorIndex=self.cursorIndex;
						self.buildInventoryList(false,slotMode,3,3);
						self.firstVisibleRow=savedScrollRow;
						self.cursorIndex=savedCursorIndex;
						// When the rebuilt list is empty there is no cell to point at, so the hint
						// text is cleared instead.
						if(self.itemListCount>0){
							self.clampCursor(self.subMenuCursor, centerX- 73 - 3, centerY - 69 - 3, 22, 22);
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
			subMenuCursor.animate();
			switch(self.itemScreenState){
			case 0:
				if(self.itemListCount>0){
					self.handleCursorInput(self.subMenuCursor, centerX - 72 - 3, centerY - 91 - 3, 22,22 );
				}
				// Soft-left is not among the confirm keys on this list, unlike most other screens.
				if(self.itemListCount>0&&(isFired(262144)||isFired(32)||isFired(65536))){
					self.detailIndex=self.cursorIndex;
					SlotPool board = self.itemList;
					int detailIndex=self.detailIndex;
					ItemData[] items=itemDefs;
					
					// An item with type 0 gets the three-option menu (itemScreenState 2). Any other
					// item gets the two-option menu (itemScreenState 1).
					if (items[board.slots[detailIndex].itemId].type == 0) {
						self.itemScreenState=2;
					}else{
						self.itemScreenState=1;
					}
					self.itemOptionCursor=0;
				}
				if(isFired(131072)||self.isSoftRightPressed()){
					self.menuScreen=0;
				}break;
			case 1:
				if(isFired(32768)||isFired(64)||isFired(8192)||isFired(256)){
					self.itemOptionCursor=(byte) (self.itemOptionCursor<1?self.itemOptionCursor+1:0);
				}
				if(isFired(16384)||isFired(16)||isFired(4096)||isFired(4)){
					self.itemOptionCursor=(byte) (self.itemOptionCursor>0?self.itemOptionCursor-1:1);
				}
				if(!isFired(262144)&&!isFired(32)&&!isFired(65536)&&!self.isSoftLeftPressed())
					break;
				switch (self.itemOptionCursor) {
				case 0:
					PlayerUnit unit = player;
					SlotPool board = self.itemList;
					int detailIndex = self.detailIndex;
					// The item is removed by the slot's left field. The list is then rebuilt with
					// the cursor and scroll kept, as on the equip screen.
					unit.removeInventoryItem(board.slots[detailIndex].index);
					int savedScrollRow=self.firstVisibleRow;
					int savedCursorIndex=self.cursorIndex;
					self.buildInventoryList(true, -1, 4, 6);
					self.firstVisibleRow=savedScrollRow;
					self.cursorIndex=savedCursorIndex;
					if(self.itemListCount>0)
						self.clampCursor(self.subMenuCursor, centerX - 72 - 3, centerY - 91 - 3, 22, 22);
					else
						self.hints=null;
					self.itemScreenState=0;
					break l1;
				case 1:
					self.itemScreenState=0;
				}break;
			case 2:
				if (isFired(4096) || isFired(4)) {
					self.itemOptionCursor=(byte) (self.itemOptionCursor>0?self.itemOptionCursor-1:2);
				}
				if(isFired(8192)||isFired(256)){
					self.itemOptionCursor=(byte) (self.itemOptionCursor<2?self.itemOptionCursor+1:0);
				}
				if(!isFired(65536)&&!isFired(32)&&!isFired(262144))
					break;
				switch (self.itemOptionCursor) {
				case 0:
					self.itemSlotChoice=0;
					self.itemScreenState=3;
					break l1;
				case 1:
					PlayerUnit unit = player;
					SlotPool board = self.itemList;
					int detailIndex = self.detailIndex;
					unit.removeInventoryItem(board.slots[detailIndex].index);
					int savedScrollRow=self.firstVisibleRow;
					int savedCursorIndex=self.cursorIndex;
					self.buildInventoryList(true, -1, 4, 6);
					self.firstVisibleRow=savedScrollRow;
					self.cursorIndex=savedCursorIndex;
					if(self.itemListCount>0)
						self.clampCursor(self.subMenuCursor, centerX - 72 - 3, centerY - 91 - 3, 22, 22);
					else
						self.hints=null;
					self.itemScreenState=0;
					break l1;
				case 2:
					self.itemScreenState=0;
					
				}break;
			case 3:
				if(isFired(4096)||isFired(4)){
					self.itemSlotChoice=(byte) (self.itemSlotChoice>0?self.itemSlotChoice-1:1);
				}
				if (isFired(8192) || isFired(256)) {
					self.itemSlotChoice=(byte) (self.itemSlotChoice<1?self.itemSlotChoice+1:0);
				}
				if (isFired(65536) || isFired(32) || isFired(262144)) {
					PlayerUnit unit=player;
					byte slotChoice=self.itemSlotChoice;
					SlotPool board=self.itemList;
					int detailIndex=self.detailIndex;
					// Assigns the chosen item's itemId value to slot slotChoice (0 or 1) of group 1.
					unit.assignSlot(1, slotChoice,board.slots[detailIndex].itemId);
					self.itemScreenState=0;
				}
				// Back from the slot choice returns to the three-option menu, not to the list.
				if(isFired(131072)||self.isSoftRightPressed()){
					self.itemScreenState=2;
				}break;
			}
			return;
		case 4:
			self=this;
			subMenuCursor.animate();
			switch(self.skillScreenState){
			case 0:
				if(isFired(32768)||isFired(64)||isFired(16384)||isFired(16)){
					// skillPage only toggles between 0 and 1.
					self.skillPage=self.skillPage<1?self.skillPage+1:0;
				}
				if(isFired(262144)||isFired(32)||isFired(8192)||isFired(256)){
					self.skillOnPage=0;
					// Skills are indexed seven per page. For example, page 1, column 3 is skill
					// 10. cursorOffsets has exactly seven rows, one per column.
					self.showSkillInfo(self.skillPage*7+self.skillOnPage);
					self.subMenuCursor.setPosition(centerX+cursorOffsets[self.skillOnPage][0]-3,centerY+cursorOffsets[self.skillOnPage][1]-3);
					self.skillScreenState=1;
				}
				if(isFired(131072)||self.isSoftRightPressed()){
					self.menuScreen=0;
				}break;
			case 1:
				// Pressing up on the first skill goes back to page selection.
				if(self.skillOnPage==0&&(isFired(4096)||isFired(4))){
					self.skillScreenState=0;
					break l1;
				}
				if (isFired(4096) || isFired(4)) {
					self.skillOnPage=self.skillOnPage>0?self.skillOnPage-1:0;
					self.subMenuCursor.setPosition(centerX+cursorOffsets[self.skillOnPage][0]-3,centerY+cursorOffsets[self.skillOnPage][1]-3);
					self.showSkillInfo(self.skillPage*7+self.skillOnPage);
				}
				if (isFired(8192) || isFired(256)) {
					self.skillOnPage=self.skillOnPage<6?self.skillOnPage+1:6;
					self.subMenuCursor.setPosition(centerX+cursorOffsets[self.skillOnPage][0]-3,centerY+cursorOffsets[self.skillOnPage][1]-3);
					self.showSkillInfo(self.skillPage*7+self.skillOnPage);
				}
				self.updateScroll(165);
				if(isFired(65536)||isFired(32)||isFired(262144)||self.isSoftLeftPressed()){
					self.skillOptionCursor=0;
					self.skillScreenState=2;
				}
				if(isFired(131072)||self.isSoftRightPressed()){
					self.skillScreenState=0;
				}
				break;
			case 2:
				if (isFired(4096) || isFired(4)) {
					self.skillOptionCursor=self.skillOptionCursor>0?self.skillOptionCursor-1:2;
				}
				if (isFired(8192) || isFired(256)) {
					self.skillOptionCursor=self.skillOptionCursor<2?self.skillOptionCursor+1:0;
				}
				if(!isFired(65536)&&!isFired(32)&&!isFired(262144)&&!self.isSoftLeftPressed())
					break;
				switch (self.skillOptionCursor) {
				case 0:
					// Each trainSkill result code shows its own message. Any code outside 0 to 4
					// shows nothing.
					switch (player.trainSkill(self.skillOnPage + self.skillPage * 7)) {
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
					self.skillScreenState=1;
					return;
				case 1:
					self.skillSlotChoice=0;
					self.skillScreenState=4;
					return;
				case 2:
					self.skillScreenState=1;
				}break;
			case 3:
				break l1;
			case 4:
				if (isFired(4096) || isFired(4)) {
					self.skillSlotChoice=self.skillSlotChoice>0?self.skillSlotChoice-1:3;
				}
				if (isFired(8192) || isFired(256)) {
					self.skillSlotChoice=self.skillSlotChoice<3?self.skillSlotChoice+1:0;
				}
				if(isFired(65536)||isFired(32)||isFired(262144)||self.isSoftLeftPressed()){
					// Group 0, slot skillSlotChoice (0 to 3), receives the current skill index.
					switch(player.assignSlot(0, self.skillSlotChoice, (short) (self.skillOnPage+self.skillPage*7))){
					case 0:
						self.showMessage(true, 10, null);
						break;
					case 1:
						self.showMessage(true, 18, null);
						break;
					}
					self.skillScreenState=1;
				}
					if (isFired(131072) || self.isSoftRightPressed()) {
						self.skillScreenState=2;
					}break;
			}
			return;
		case 5:
			self=this;
			subMenuCursor.animate();
			switch(self.addOnScreenState){
				case 0:
					if(self.itemListCount>0){
						self.handleCursorInput(self.subMenuCursor, centerX - 72 - 3, centerY - 91 - 3, 22,22 );
					}
					if (self.itemListCount > 0 && (isFired(262144) || isFired(32) || isFired(65536)||self.isSoftLeftPressed())) {
						SlotPool board=self.itemList;
						int cursorIndex=self.cursorIndex;
						// Only slots marked enabled can be picked. Pressing confirm on any other
						// slot does nothing.
						if(board.slots[cursorIndex].enabled){
							self.addOnIndex=self.cursorIndex;
							self.addOnOptionCursor=0;
							self.addOnScreenState=1;
						}
					}
					if(isFired(131072)||self.isSoftRightPressed()){
						self.menuScreen=0;
						return;
					}break;
				case 1:
					if(isFired(32768)||isFired(64)||isFired(8192)||isFired(256)){
						self.addOnOptionCursor=(byte) (self.addOnOptionCursor<1?self.addOnOptionCursor+1:0);
					}
					if(isFired(16384)||isFired(16)||isFired(4096)||isFired(4)){
						self.addOnOptionCursor=(byte) (self.addOnOptionCursor>0?self.addOnOptionCursor-1:1);
					}
					if(!isFired(262144)&&!isFired(32)&&!isFired(65536)&&!self.isSoftLeftPressed())
						break;
					switch(self.addOnOptionCursor){
						case 0:
							self.addOnTargetSlot=0;
							// The cursor sits at the buttonPos entry for the current page, shifted
							// right by 9 and up by 75, with the same 3-pixel inset used for every
							// cursor.
							self.subMenuCursor.setPosition(centerX+buttonPos[self.addOnTargetSlot][0]+9-3, centerY+buttonPos[self.addOnTargetSlot][1]-75-3);
							self.addOnScreenState=2;
							break l1;
						case 1:
							self.addOnScreenState=0;
							break l1;
					}break;
				case 2:
					if(isFired(32768)||isFired(64)||isFired(8192)||isFired(256)){
						self.addOnTargetSlot=(byte) (self.addOnTargetSlot<3?self.addOnTargetSlot+1:0);
						self.subMenuCursor.setPosition(centerX+buttonPos[self.addOnTargetSlot][0]+9-3, centerY+buttonPos[self.addOnTargetSlot][1]-75-3);
					}
					if (isFired(16384) || isFired(16) || isFired(4096) || isFired(4)) {
						self.addOnTargetSlot=(byte) (self.addOnTargetSlot>0?self.addOnTargetSlot-1:3);
						self.subMenuCursor.setPosition(centerX+buttonPos[self.addOnTargetSlot][0]+9-3,centerY+buttonPos[self.addOnTargetSlot][1]-75-3);
					}
					if (isFired(262144) || isFired(32) || isFired(65536)|| self.isSoftLeftPressed()) {
						// addOnTargetSlot (0 to 3) is passed through unchanged as the target slot.
						int slot=0;
						switch (self.addOnTargetSlot) {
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
						SlotPool board=self.itemList;
						int listIndex=self.addOnIndex;
						short itemId=board.slots[listIndex].itemId;
						SlotPool board1=self.itemList;
						int pickedIndex1=self.addOnIndex;
						switch(unit.equipToSlot(slot, itemId, board1.slots[pickedIndex1].index)){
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
						self.buildInventoryList(false, 5,4,3);
						self.subMenuCursor.setPosition(centerX-72-3,centerY-91-3);
						self.addOnScreenState=0;
					}
					if(isFired(131072)||self.isSoftRightPressed()){
						self.buildInventoryList(false, 5,4,3);
						self.subMenuCursor.setPosition(centerX-72-3,centerY-91-3);
						self.addOnScreenState=0;
					}break;
			}
			return;
		case 6:
			// quest list
			self=this;
			subMenuCursor.animate();
			switch(self.questScreenState){
				case 0:
					if(isFired(8192)||isFired(256)){
						// labelOffsets has five rows, so this stays in bounds only while
						// getQuestLog() returns at most five entries.
						self.menuSelect=(byte) (self.menuSelect<player.getQuestLog().length-1?self.menuSelect+1:0);
						self.subMenuCursor.setPosition(centerX+labelOffsets[self.menuSelect][0],centerY+labelOffsets[self.menuSelect][1]);
					}
					if (isFired(4096) || isFired(4)) {
						self.menuSelect=(byte) (self.menuSelect>0?self.menuSelect-1:player.getQuestLog().length-1);
						self.subMenuCursor.setPosition(centerX+labelOffsets[self.menuSelect][0],centerY+labelOffsets[self.menuSelect][1]);
					}
					// A party cell holding -1 in column 0 marks an empty quest slot, which cannot
					// be opened.
					if( ( isFired(65536)|| isFired(32)|| isFired(262144)|| self.isSoftLeftPressed() )&& player.getQuestCell( self.menuSelect, 0)!= -1){
						int index=self.menuSelect;
						Game other=self;
						if(player.getQuestCell(index, 0)!=-1){
							// Column 1 of a party cell indexes quests, and column 2 holds the
							// progress count. Type 1 shows progress against targetCount, and type
							// 2 shows progress against killTarget.
							switch(quests[player.getQuestCell(index,1) ].kind){
								case 0:
									// The fields are joined with "@" and then wrapped to a width
									// of 150.
									other.rowTexts=TextRenderer.wrapText(new StringBuffer()
									.append("任务名称：").append(quests[player.getQuestCell(index, 1)].name ).append("@")
									.append("任务接收：").append(spriteDefs[quests[player.getQuestCell(index, 1)].giverIndex ].title ).append("@")
									.append("任务交付：").append(spriteDefs[quests[player.getQuestCell(index, 1)].receiverIndex].title ).append("@")
									.append("任务描述：").append(quests[player.getQuestCell(index, 1)].description ).toString(), null, 150);
									break;
								case 1:
									other.rowTexts=TextRenderer.wrapText(new StringBuffer()
									.append("任务名称：").append(quests[player.getQuestCell(index, 1)].name ).append("@")
									.append("任务接收：").append(spriteDefs[quests[player.getQuestCell(index, 1)].giverIndex ].title ).append("@")
									.append("任务交付：").append(spriteDefs[quests[player.getQuestCell(index, 1)].receiverIndex].title ).append("@")
									.append("任务描述：").append(quests[player.getQuestCell(index, 1)].description ).append("@")
									.append("收集：").append(player.getQuestCell(index, 2)).append("/").append(quests[player.getQuestCell(index, 1)].requiredCount).toString()
									, null, 150);
									break;
								case 2:
									other.rowTexts=TextRenderer.wrapText(new StringBuffer()
									.append("任务名称：").append(quests[player.getQuestCell(index, 1)].name ).append("@")
									.append("任务接收：").append(spriteDefs[quests[player.getQuestCell(index, 1)].giverIndex ].title ).append("@")
									.append("任务交付：").append(spriteDefs[quests[player.getQuestCell(index, 1)].receiverIndex].title ).append("@")
									.append("任务描述：").append(quests[player.getQuestCell(index, 1)].description ).append("@")
									.append("击杀：").append(player.getQuestCell(index, 2)).append("/").append(quests[player.getQuestCell(index, 1)].requiredCount).toString()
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
						other.linesPerView=152/TextRenderer.getLineHeight();
						self.questScreenState=1;
					}
					if(isFired(131072)||self.isSoftRightPressed()){
						self.menuScreen=0;
						return;
					}break;
				case 1:
					if(isFired(8192)||isFired(32768)||isFired(256)||isFired(64)){
						// Scrolling down wraps back to the top once the last full view is reached.
						// For example, 12 lines with 9 per view allow listFirst values 0 to 3.
						self.listFirst=(byte) (self.listFirst<self.listEnd-self.linesPerView?self.listFirst+1:0);
					}
					if (isFired(4096) || isFired(16384) || isFired(4) || isFired(16)) {
						if(self.listEnd-self.linesPerView<0){
							self.helpPage=0;
						}else{
							// Scrolling up from the top wraps to the last full view.
							self.listFirst=(byte) (self.listFirst>0?self.listFirst-1:self.listEnd-self.linesPerView);
						}
					}
					if(isFired(131072)||self.isSoftRightPressed()){
						self.questScreenState=0;
					}break;
			}return;
			case 8:
					// Closing the menu continues to dialog state 2 when saved is set. Otherwise it
					// turns camera follow back on.
					if(tutorialActive){
						tutorialState=2;
					}else{
						cameraFollow=true;
					}
					menuActive=false;
		}
	}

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
        if ((textWidth = TextRenderer.font.stringWidth(this.scrollText)) >= width) {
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
        TextRenderer.drawOutlinedText(graphics, textColor, outlineColor, this.scrollText, x + this.scrollX, y, 20);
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
        if (this.itemListCount > 0) {
            player.recalcStatsWithSwap((short)slot, this.itemList.slots[this.cursorIndex].itemId, this.itemList.slots[this.cursorIndex].addOnId);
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
        this.buildInventoryList(false, listType, 3, 3);
        // A disabled slot clears the hints, so no stale description stays on screen.
        if (player.getEquipmentSlot(slot).enabled) {
            this.showItemDescription(player.getEquipmentSlot(slot).itemId, player.getEquipmentSlot(slot).count, player.getEquipmentSlot(slot).addOnId);
            return;
        }
        this.hints = null;
    }

    public final void showMessage(boolean locked, int kind, String text) {
        this.menuLocked = locked;
        // Only a null text stores kind; a literal text leaves messageKind at its earlier value.
        if (text == null) {
            this.messageKind = (byte)kind;
            this.messageLines = TextRenderer.wrapText(StringTables.messageTexts[this.messageKind], null, 120);
            // Width is counted in 12-pixel tiles, so 14 gives a 168-pixel box around text wrapped
            // at 120.
            this.messageW = 14;
            // Height is counted in 12-pixel tiles and uses integer division. Example: a 16-pixel
            // font and 3 lines give 3 + 20 * 3 / 12 = 8 tiles, 96 pixels. The line count is read
            // after wrapText has run.
            this.messageH = 3 + (TextRenderer.getFontHeight() + 4) * TextRenderer.getLineCount() / 12;
        } else {
            this.messageLines = TextRenderer.wrapText(text, null, 120);
            this.messageW = 14;
            this.messageH = 3 + (TextRenderer.getFontHeight() + 4) * TextRenderer.getLineCount() / 12;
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
                if (Game.isFired(-1) || this.isScreenTouched()) {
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
                if (Game.isFired(key) || this.isInArea(x, y, width, height)) {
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
                Game.paintTiled(graphics, images[22], 0 + (screenWidth - this.messageW * 12 >> 1), 0 + (screenHeight - this.messageH * 12 >> 1), this.messageH, this.messageW);
                graphics.setColor(16773014);
                for (int i = 0; i < this.messageLines.length; ++i) {
                    // Lines start 12 pixels below the box top and are spaced font height plus 4.
                    // They are centred on centerX (TOP | HCENTER).
                    graphics.drawString(this.messageLines[i], centerX, 12 + (screenHeight - this.messageH * 12 >> 1) + i * (TextRenderer.getFontHeight() + 4), 17);
                }
            }
        }
    }

    private void showSkillInfo(int skillIndex) {
        // The text is rebuilt from the card fields, and scrolling restarts from the left edge.
        this.setScrollText(animations[skillIndex].name + StringTables.dialogFragments[0] + animations[skillIndex].description + StringTables.dialogFragments[1] + animations[skillIndex].hitY + StringTables.dialogFragments[2]);
    }

    // Draws the current menu screen and the overlay of its sub-state.
    private void paintScreen(Graphics graphics) {
        // Each top-level state draws its background frames first and then the overlay of its own
        // sub-state. The labelled breaks and the returns both end painting.
        l1: switch (this.menuScreen) {
            case 0: {
                this.spriteSheets[86].drawFrame(graphics, centerX, centerY, 5, 0);
                this.spriteSheets[86].drawFrame(graphics, centerX, centerY, 6, 0);
                for (int i = 0; i < this.menuEntries.length; ++i) {
                    // Entry values start at 1; value 1 maps to image 26.
                    drawClippedImage(graphics, images[26 + this.menuEntries[i] - 1], centerX - 40, this.listTop + i * this.rowHeight, 0, 0, 80, 24);
                }
                // The selected row is drawn a second time from the right 80-pixel half of its
                // strip, over the plain version.
                drawClippedImage(graphics, images[26 + this.menuEntries[this.menuCursor] - 1], centerX - 40, this.listTop + this.menuCursor * this.rowHeight, 80, 0, 80, 24);
                // The arrows swap position every 2 ticks. The left one sits at -55 or -57 and its
                // partner at +55 or +57, so the pair pulses outward symmetrically.
                if (this.blinkTick % 4 < 2) {
                    graphics.drawImage(images[25], centerX + iconXOffsets[0], this.listTop + this.menuCursor * this.rowHeight, 17);
                    drawImageRegion(graphics, images[25], 2, centerX + iconXOffsets[0] + 110, this.listTop + this.menuCursor * this.rowHeight, 17);
                } else {
                    graphics.drawImage(images[25], centerX + iconXOffsets[1], this.listTop + this.menuCursor * this.rowHeight, 17);
                    drawImageRegion(graphics, images[25], 2, centerX + iconXOffsets[1] + 114, this.listTop + this.menuCursor * this.rowHeight, 17);
                }
                drawImageAtBottomLeft(graphics, images, (byte)14);
                drawImageAtBottomRight(graphics, images, (byte)15);
                return;
            }
            case 1: {
                this.spriteSheets[87].drawFrame(graphics, centerX, centerY, 5, 0);
                this.spriteSheets[87].drawFrame(graphics, centerX, centerY, 6, 0);
                this.drawStatusBars(graphics, centerX - 60, centerY - 96);
                for (int i = 0; i < 4; ++i) {
                    // The four base stats are stacked 18 pixels apart.
                    drawNumberWithFont(graphics, images[4], centerX - 36, centerY - 40 + i * 18, 0, player.getBaseStat(i));
                }
                this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX(), this.subMenuCursor.getPosY(), this.subMenuCursor.getFrame(), 0);
                drawNumberWithFont(graphics, images[4], centerX - 36 + 100, centerY - 40, 0, player.getDmgMax());
                drawNumberWithFont(graphics, images[4], centerX - 36 + 100, centerY - 40 + 18, 0, player.getHitRating());
                drawNumberWithFont(graphics, images[4], centerX - 36 + 100, centerY - 40 + 36, 0, player.getAccuracy());
                drawNumberWithFont(graphics, images[4], centerX - 36 + 100, centerY - 40 + 54, 0, player.getDodge());
                drawNumberWithFont(graphics, images[4], centerX - 36 + 60, centerY - 40 + 76, 0, this.statPoints);
                drawNumberWithFont(graphics, images[4], centerX - 36 + 20, centerY - 40 + 96, 0, player.getDmgMin());
                drawNumberWithFont(graphics, images[4], centerX - 36 + 90, centerY - 40 + 96, 0, player.getEvadeRating());
                this.drawScrollText(graphics, colors[1], colors[0], centerX - 80, centerY + 72, 160, 18);
                switch (this.subState) {
                    case 0: {
                        drawImageAtBottomLeft(graphics, images, (byte)14);
                        drawImageAtBottomRight(graphics, images, (byte)15);
                        break l1;
                    }
                    case 1: {
                        this.spriteSheets[86].drawFrame(graphics, centerX, centerY, 26, 0);
                        graphics.setColor(16773014);
                        for (int i = 0; i < StringTables.skillPromptTexts.length; ++i) {
                            graphics.drawString(StringTables.skillPromptTexts[i], centerX, centerY - 40 + i * TextRenderer.getLineHeight(), 17);
                        }
                        graphics.drawImage(images[14], centerX - 70, centerY + 50, 36);
                        graphics.drawImage(images[15], centerX + 70, centerY + 50, 40);
                        break;
                    }
                }
                return;
            }
            case 2: {
                this.spriteSheets[87].drawFrame(graphics, centerX, centerY, 5, 0);
                this.spriteSheets[87].drawFrame(graphics, centerX, centerY, 9, 0);
                // choice starts at 1, so choice 1 shows frame 11.
                this.spriteSheets[87].drawFrame(graphics, centerX, centerY, 11 + (this.choice - 1), 0);
                this.drawUnitIcons(graphics, centerX + 9, centerY - 75);
                this.drawItemGrid(graphics, images, 20, centerX - 73, centerY - 69, 22, 22, 16, 16);
                drawScrollBar(graphics, colors[0], colors[1], centerX - 5, centerY - 72, 6, 66, this.rowCount, this.firstVisibleRow, this.visibleRows);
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
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX(), this.subMenuCursor.getPosY(), this.subMenuCursor.getFrame(), 0);
                        if (this.itemListCount > 0) {
                            this.drawScrollText(graphics, colors[1], colors[0], centerX - 78, centerY - 2, 158, 18);
                        }
                        drawImageAtBottomLeft(graphics, images, (byte)18);
                        drawImageAtBottomRight(graphics, images, (byte)15);
                        break l1;
                    }
                    case 2: {
                        this.drawStatComparison(graphics);
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX(), this.subMenuCursor.getPosY(), this.subMenuCursor.getFrame(), 0);
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX() + 10, this.subMenuCursor.getPosY() + 10, 21, 0);
                        // Dialogs follow one pattern: a base frame, then base + index + 1 to
                        // highlight the chosen option. The same holds for 27, 58, 62, 33, 37 and
                        // 44 below.
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX() + 10, this.subMenuCursor.getPosY() + 10, 21 + this.confirmPos + 1, 0);
                        drawImageAtBottomLeft(graphics, images, (byte)14);
                        break;
                    }
                }
                return;
            }
            case 3: {
                this.spriteSheets[87].drawFrame(graphics, centerX, centerY, 5, 0);
                this.spriteSheets[87].drawFrame(graphics, centerX, centerY, 24, 0);
                this.spriteSheets[87].drawFrame(graphics, centerX, centerY, 25, 0);
                this.spriteSheets[87].drawFrame(graphics, centerX, centerY, 26, 0);
                this.drawSidebar(graphics);
                this.spriteSheets[87].drawFrame(graphics, centerX, centerY, 65, 0);
                drawNumberWithFont(graphics, images[4], centerX - 48, centerY, 0, player.getFunds());
                switch (this.itemScreenState) {
                    case 0: {
                        drawImageAtBottomLeft(graphics, images, (byte)18);
                        drawImageAtBottomRight(graphics, images, (byte)15);
                        break l1;
                    }
                    case 1: {
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX() + 10, this.subMenuCursor.getPosY() + 10, 27, 0);
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX() + 10, this.subMenuCursor.getPosY() + 10, 27 + this.itemOptionCursor + 1, 0);
                        drawImageAtBottomLeft(graphics, images, (byte)14);
                        break l1;
                    }
                    case 2: {
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX() + 10, this.subMenuCursor.getPosY() + 10, 58, 0);
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX() + 10, this.subMenuCursor.getPosY() + 10, 58 + this.itemOptionCursor + 1, 0);
                        drawImageAtBottomLeft(graphics, images, (byte)14);
                        break l1;
                    }
                    case 3: {
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX() + 10, this.subMenuCursor.getPosY() + 10, 62, 0);
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX() + 10, this.subMenuCursor.getPosY() + 10, 62 + this.itemSlotChoice + 1, 0);
                        drawImageAtBottomLeft(graphics, images, (byte)14);
                        drawImageAtBottomRight(graphics, images, (byte)15);
                        break;
                    }
                }
                return;
            }
            case 4: {
                this.spriteSheets[87].drawFrame(graphics, centerX, centerY, 5, 0);
                this.spriteSheets[87].drawFrame(graphics, centerX, centerY, 30, 0);
                this.spriteSheets[87].drawFrame(graphics, centerX, centerY, 31 + this.skillPage, 0);
                for (int i = 0; i < 7; ++i) {
                    // Pages hold 7 entries each, one per position in cursorPos2.
                    if (player.getCount(this.skillPage * 7 + i) > 0) {
                        // Each entry owns a 16-pixel column in the icon sheet; the top row is used
                        // when the count is above zero, the row at y 16 otherwise. Example: page
                        // 1, slot 2 is entry 9, at x 144.
                        drawClippedImage(graphics, images[21], centerX + cursorOffsets[i][0], centerY + cursorOffsets[i][1], (this.skillPage * 7 << 4) + (i << 4), 0, 16, 16);
                    } else {
                        drawClippedImage(graphics, images[21], centerX + cursorOffsets[i][0], centerY + cursorOffsets[i][1], (this.skillPage * 7 << 4) + (i << 4), 16, 16, 16);
                    }
                    drawNumberWithFont(graphics, images[9], centerX + cursorOffsets[i][0] + 10, centerY + cursorOffsets[i][1] + 10, 1, player.getCount(this.skillPage * 7 + i));
                }
                drawNumberWithFont(graphics, images[4], centerX + 64, centerY + 40, 0, player.getSkillPoints());
                switch (this.skillScreenState) {
                    case 0: {
                        drawImageAtBottomLeft(graphics, images, (byte)18);
                        drawImageAtBottomRight(graphics, images, (byte)15);
                        break l1;
                    }
                    case 1: {
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX(), this.subMenuCursor.getPosY(), this.subMenuCursor.getFrame(), 0);
                        this.drawScrollText(graphics, colors[1], colors[0], centerX - 83, centerY + 69, 165, 18);
                        drawImageAtBottomLeft(graphics, images, (byte)18);
                        drawImageAtBottomRight(graphics, images, (byte)15);
                        break l1;
                    }
                    case 2: {
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX(), this.subMenuCursor.getPosY(), this.subMenuCursor.getFrame(), 0);
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX() + 10, this.subMenuCursor.getPosY() + 10, 33, 0);
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX() + 10, this.subMenuCursor.getPosY() + 10, 33 + this.skillOptionCursor + 1, 0);
                        break l1;
                    }
                    case 4: {
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX(), this.subMenuCursor.getPosY(), this.subMenuCursor.getFrame(), 0);
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX() + 10, this.subMenuCursor.getPosY() + 10, 37, 0);
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX() + 10, this.subMenuCursor.getPosY() + 10, 37 + this.skillSlotChoice + 1, 0);
                        break;
                    }
                }
                return;
            }
            case 5: {
                this.spriteSheets[87].drawFrame(graphics, centerX, centerY, 5, 0);
                this.spriteSheets[87].drawFrame(graphics, centerX, centerY, 24, 0);
                this.spriteSheets[87].drawFrame(graphics, centerX, centerY, 42, 0);
                this.spriteSheets[87].drawFrame(graphics, centerX, centerY, 43, 0);
                this.drawUnitIcons(graphics, centerX + 9, centerY - 75);
                this.drawItemGrid(graphics, images, 20, centerX - 72, centerY - 91, 22, 22, 16, 16);
                drawScrollBar(graphics, colors[0], colors[1], centerX - 5, centerY - 94, 6, 88, this.rowCount, this.firstVisibleRow, this.visibleRows);
                if (this.itemListCount > 0) {
                    this.drawDescription(graphics, 16773014, centerX - 72, centerY + 16 - 4, 144, 80);
                }
                switch (this.addOnScreenState) {
                    case 0: {
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX(), this.subMenuCursor.getPosY(), this.subMenuCursor.getFrame(), 0);
                        drawImageAtBottomLeft(graphics, images, (byte)18);
                        drawImageAtBottomRight(graphics, images, (byte)15);
                        break l1;
                    }
                    case 1: {
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX(), this.subMenuCursor.getPosY(), this.subMenuCursor.getFrame(), 0);
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX() + 10, this.subMenuCursor.getPosY() + 10, 44, 0);
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX() + 10, this.subMenuCursor.getPosY() + 10, 44 + this.addOnOptionCursor + 1, 0);
                        drawImageAtBottomLeft(graphics, images, (byte)14);
                        break l1;
                    }
                    case 2: {
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX(), this.subMenuCursor.getPosY(), this.subMenuCursor.getFrame(), 0);
                        drawImageAtBottomLeft(graphics, images, (byte)14);
                        drawImageAtBottomRight(graphics, images, (byte)15);
                        break;
                    }
                }
                return;
            }
            case 6: {
                this.spriteSheets[87].drawFrame(graphics, centerX, centerY, 5, 0);
                switch (this.questScreenState) {
                    case 0: {
                        this.spriteSheets[87].drawFrame(graphics, centerX, centerY, 47, 0);
                        this.spriteSheets[87].drawFrame(graphics, this.subMenuCursor.getPosX(), this.subMenuCursor.getPosY(), this.subMenuCursor.getFrame(), 0);
                        graphics.setColor(colors[1]);
                        // slotNames and labelOffsets both have 5 rows. Empty slots are skipped
                        // rather than drawn blank.
                        for (int i = 0; i < this.slotNames.length; ++i) {
                            if (this.slotNames[i] == null) continue;
                            TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], this.slotNames[i], centerX + labelOffsets[i][0] + 30, centerY + labelOffsets[i][1], 20);
                        }
                        drawImageAtBottomLeft(graphics, images, (byte)19);
                        break;
                    }
                    case 1: {
                        // The list is clipped to a 150 by 154 box, and only rows listFirst up to
                        // listEnd - 1 are drawn.
                        graphics.setClip(centerX - 80, centerY - 64, 150, 154);
                        for (int i = this.listFirst; i < this.listEnd; ++i) {
                            TextRenderer.drawOutlinedText(graphics, colors[1], colors[0], this.rowTexts[i], centerX - 80, centerY - 64 + (i - this.listFirst) * TextRenderer.getLineHeight(), 20);
                        }
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        // centerX - -80 - 8 puts the bar at centerX + 72, just right of the list
                        // box.
                        drawScrollBar(graphics, colors[0], colors[1], centerX - -80 - 8, centerY - 64, 6, 152, this.listEnd, this.listFirst, this.linesPerView);
                        break;
                    }
                }
                drawImageAtBottomRight(graphics, images, (byte)15);
                break;
            }
        }
    }
}
