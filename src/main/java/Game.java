import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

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
    private static GameMIDlet instance;
    private static boolean active;
    private boolean active2;
    private static boolean soundOn;
    private boolean needsRedraw;
    private boolean paused;
    private static int scrollX2;
    private static int scrollY;
    public static int screenWidth;
    public static int screenHeight;
    private static int centerX;
    private static int centerY;
    private Image backBuffer;
    private Graphics bufferGraphics;
    private static long frameDelayMs;
    private boolean loaded;
    private byte state;
    private byte facing;
    private int cursorPos;
    private static int frameCounterA;
    private static int frameCounterB;
    private static int score;
    private static int battleCount;
    private static int battleStep2;
    private static int lastFrameC;
    private static boolean firstFrame;
    private int offsetX;
    private int offsetY;
    private boolean dirty;
    private boolean keyDownHeld;
    private boolean keyLeftHeld;
    private boolean keyRightHeld;
    private boolean areaEnabled;
    private boolean buttonOneEnabled;
    private boolean buttonTwoEnabled;
    private static final int[] eastZone;
    private static final int[] barRange;
    private static final int[] thresholds;
    private static final int[] centerZone;
    private static final int[] bounds;
    private static byte phase2;
    private byte bonusChance;
    private byte pageIndex2;
    public static int goldCount;
    public static int playTime;
    public static int bronzeCount;
    public static int frameCount;
    private static short bonusA;
    private static short bonusB;
    private static byte mode;
    private byte menuIndex2;
    private Image[] frameImages;
    private static byte mapPhase;
    private int[] buttonBounds;
    private int cameraX;
    private Image[] buttonImages;
    private byte direction;
    private Image[] iconImages;
    private String[] labels;
    private Image[] backgroundImages;
    private byte promptState;
    private int blinkTimer;
    private int animTick;
    private short menuAction;
    private short cursorRow;
    private boolean bossActive;
    private short[] buttonStates;
    private static final short[] comboLevels;
    private static final short[] itemIds;
    private int comboTimer;
    private int bonusCounter;
    private byte mapSelection;
    private byte toggleValue;
    private int animFrame;
    private int animLimit;
    private boolean scrollReverse;
    private String[] hintTexts;
    private int doorIndex;
    private int endLine;
    private int scrollOffset;
    private String exitPrompt;
    private String[] labels2;
    private Image[] iconImages2;
    private static final int[] colors;
    public static int bonusValue;
    private Label[] actors;
    private SpriteSheet[] cartoonImages;
    private byte mode2;
    private int loadSprites;
    private Image[] cartoonFrames;
    private byte cutscenePhase;
    private int[] bannerColors;
    private int animIndex;
    private String[] textLines;
    private int dialogX;
    private int cameraIndex;
    private int cameraFlag;
    private int ammoCount;
    private int[] colorFrom;
    private int[] colorTo;
    private int[] colorStep;
    private int checkTouchButtons;
    private int menuIndex;
    private String message;
    private GameObject[] headSprites;
    private SpriteSheet[] effects2;
    private boolean dialogOpen2;
    private byte dialogState;
    private int itemCount;
    private int extraCount;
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
    private int barHeight;
    private static final int[] mapLimits;
    private Level level;
    public static int currentLevel;
    private PlayerUnit player2;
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
    private Tile[] doorSlots;
    private Actor[] effects;
    private Actor[] bullets;
    private int activeSlot;
    private Actor[] actors2;
    private Actor[] activeUnits;
    private Sprite cursor;
    private Sprite[] cursors;
    private SpriteSheet[] images2;
    private byte waveStep;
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
    private int exitIndex;
    private SpawnData[] objects;
    private int countType0;
    private int countType1;
    private int boxCount;
    private int countType3;
    private int countType4;
    private EffectFrame[] scenes;
    private int sceneLoadIndex;
    private int phase;
    private boolean energyDraining;
    private boolean sceneDirty;
    public static boolean gameOver;
    private short fadeDirection;
    private boolean hasTarget;
    private GameObject targetObject;
    private GameObject[] trackedObjects;
    private int[][] trackRanges;
    private boolean exitRequested;
    private boolean dialogDone;
    private boolean saved;
    private short sceneKind;
    private byte dialogState2;
    private boolean showTransition;
    private short eventKind;
    private byte eventPhase;
    private boolean moveDone;
    private Tile doorSprite;
    private Tile[] doorSlots2;
    private Rect player2Rect;
    private Collider collider;
    private boolean introPlaying;
    private static boolean cameraFollow;
    private boolean menuActive;
    private int animFrame4;
    private Camera camera;
    private boolean resetPending;
    private byte routeStep;
    private int animTimer;
    public static int cursorX;
    public static int cursorY;
    private int lastState;
    private byte cursorPos3;
    private short[] menuEntries;
    private static final int[] iconXOffsets;
    private int listTop;
    private int rowHeight;
    private short[] slots;
    private short[] leftKeys;
    private short[] rightKeys;
    private int blinkTick;
    private byte subState;
    private short ammo;
    private short[] minLevels;
    private byte pageIndex3;
    private byte subMode;
    private byte choice;
    private int savedIndex;
    private byte confirmPos;
    private static final int[][] buttonPos;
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
    private int scrollPos;
    private byte questSub;
    private byte taskPage;
    private byte cursorCol;
    private String[] rowTexts;
    private int menuSelect;
    private static final int[][] labelOffsets;
    private String[] slotNames;
    private boolean routeDone;
    private static int hitPower;
    public static boolean hudVisible;
    public static boolean musicEnabled;
    private Board board;
    private int cursorIndex;
    private int effectTimer;
    private int columns;
    private int columnOffset;
    private int pendingCount;
    private int animFrame2;
    private int curHp;
    private String[] hints;
    private int scrollOffset2;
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
    private static final int[][] dialogCoords;
    private int turnNumber;
    private boolean dialogOpen;
    private int craftMode;
    private short costBase;
    private short[] dialogCoords2;
    private int actionState2;
    private int actionSubState;
    private boolean busy;
    public static int lastSelection;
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
    private int[][] pathSteps;
    private int[][] pathSteps2;
    private int frame2;
    private int tickCounter;
    private static boolean introDone;
    private byte frameNumber;
    private boolean actionLock;
    private boolean pendingLeft;
    private boolean pendingRight;
    private int bonusAmount;
    private int hintTimer;
    private boolean holding;
    private int stateTimer;
    private int frameTick;
    private int stateId;
    private Image savedImage;
    private static final int[] healthBarBounds;
    private static final int[] manaBarBounds;
    private static final int[] expBarBounds;
    private static final int[] goldBarBounds;
    private static final int[] panelOffsets;
    private static final int[] gaugeOffsets;
    private static final int[][] hitOffsets;
    private static final int[] slotIcons;
    private int cutsceneTicks;
    private String messageText;
    private int gaugeValue;
    private int gaugeMax;
    private int gaugeWidth;
    private int[] messageTimers;
    private String[] messageLines2;
    private static final int[] textOffsets;
    private static final int[] logPosition;
    public static String[][] archiveEntries;
    public static boolean[] archiveExists;
    private Player bgmPlayer;
    private VolumeControl volumeControl;
    private static byte musicVolume;
    private boolean autoStart;

    /**
     * The order here matters. Full-screen mode comes first, then the screen size is read, then the
     * layout and back buffer are sized from it, and the thread starts only once everything is
     * assigned.
     */
    public Game(GameMIDlet gameMIDlet) {
        this.active2 = true;
        this.needsRedraw = false;
        this.paused = false;
        this.dirty = false;
        this.keyDownHeld = false;
        this.keyLeftHeld = false;
        this.keyRightHeld = false;
        this.areaEnabled = false;
        this.buttonOneEnabled = false;
        this.buttonTwoEnabled = false;
        // The constructor sets this flag to true while most other flags start false.
        this.introPlaying = true;
        this.menuActive = false;
        this.energyDraining = false;
        this.sceneDirty = false;
        this.autoStart = true;
        this.buttonBounds = new int[4];
        this.minLevels = new short[4];
        // messageTimers and messageLines2 both have five entries, one timer per line slot. Keep
        // their lengths equal.
        this.messageTimers = new int[5];
        this.messageLines2 = new String[5];
        this.bgmPlayer = null;
        this.bannerColors = new int[]{7538696, 16242324};
        this.animIndex = 0;
        // slots, leftKeys and rightKeys hold the same values but are three separate arrays, so
        // writing to one leaves the others unchanged.
        this.slots = new short[]{1, 2, 3, 4, 5, 6};
        this.leftKeys = new short[]{1, 2, 3, 4, 5, 6};
        this.rightKeys = new short[]{1, 2, 3, 4, 5, 6};
        this.slotNames = new String[5];
        this.scrollOffset2 = 0;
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
        instance = gameMIDlet;
        // In MIDP, getWidth and getHeight report the area usable by the canvas, which grows in
        // full-screen mode. The switch must happen before the size is read below, or the layout
        // would be computed for the smaller area.
        this.setFullScreenMode(true);
        scrollX2 = 0;
        scrollY = 0;
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        // With both scroll offsets at zero this is just half the screen. For example, a 240x320
        // screen gives a centre of (120, 160).
        centerX = scrollX2 + (screenWidth >> 1);
        centerY = scrollY + (screenHeight >> 1);
        this.loadLogoImages();
        this.buttonImages = new Image[1];
        try {
            this.buttonImages[0] = Image.createImage("/uiCorner1.png");
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        // The corner image holds a 3x3 grid of tiles; the screen is split into whole tiles, centred
        this.cameraX = this.buttonImages[0].getHeight() / 3;
        // Index 2 holds the number of whole tile rows and index 3 the number of tile columns.
        // Integer division drops any partial tile.
        this.buttonBounds[2] = screenHeight / this.cameraX;
        this.buttonBounds[3] = screenWidth / this.cameraX;
        // Shift binds more loosely than subtraction, so the leftover pixels are halved to give
        // equal margins. For example, a 244-pixel width with 8-pixel tiles gives 30 columns, 4
        // leftover pixels and a left margin of 2. Index 1 is the top margin, computed the same
        // way.
        this.buttonBounds[0] = screenWidth - this.buttonBounds[3] * this.cameraX >> 1;
        this.buttonBounds[1] = screenHeight - this.buttonBounds[2] * this.cameraX >> 1;
        this.loadLevelImages();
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
        soundOn = true;
        // A frame delay in milliseconds. At 60 ms per frame, one second is about 16 frames.
        frameDelayMs = 60L;
        frameCounterA = 0;
        frameCounterB = 0;
        score = 0;
        battleCount = 0;
        battleStep2 = 0;
        lastFrameC = 0;
        firstFrame = true;
        eastZone = new int[]{40, 160};
        barRange = new int[]{40, 240};
        thresholds = new int[]{0, 200};
        centerZone = new int[]{80, 200};
        bounds = new int[]{-50, 200};
        phase2 = 2;
        mode = 1;
        mapPhase = Config.startMapPhase;
        comboLevels = new short[]{1, 2, 3, 4, 5, 10, 6};
        itemIds = new short[]{7, 8, 3, 4, 5, 9};
        colors = new int[]{16242324, 5898240};
        bonusValue = 0;
        mapLimits = new int[]{41, 31, 0, 0, 34, 13, 32, 35, 32, 31, 7};
        currentLevel = 0;
        gameOver = false;
        cameraFollow = true;
        iconXOffsets = new int[]{-55, -57};
        buttonPos = new int[][]{{3, 3}, {3, 26}, {51, 26}, {51, 49}};
        labelOffsets = new int[][]{{-76, -72}, {-76, -12}, {-76, 14}, {-76, 40}, {-76, 66}};
        hitPower = 1;
        hudVisible = true;
        musicEnabled = true;
        dialogCoords = new int[][]{{-29, -63}, {-29, -39}, {-5, -27}, {-29, -15}, {-29, 9}, {-53, 21}, {-29, 33}};
        int[] colorPair1 = {10501892, 15912489};
        int[] colorPair2 = {9253376, 15828778};
        int[] colorPair3 = {9585921, 16773014};
        lastSelection = -1;
        childOffsets = new int[][]{{-76, -64}, {-76, -38}, {-76, -12}, {-76, 14}, {-76, 40}, {-76, 66}};
        introDone = false;
        int[][] colorRamps = {{11010816, 13762590, 16384008, 16749625}, {2710957, 37119, 37119, 54015},
                {4653179, 9634047, 9634047, 13741567}, {416349, 3800840, 3800840, 16776968}};
        // Each of these bar entries has four values, while goldBarBounds has only two. Code that
        // reads them must not assume a common length.
        healthBarBounds = new int[]{73, 6, 44, 4};
        manaBarBounds = new int[]{73, 21, 44, 4};
        expBarBounds = new int[]{53, 37, 65, 4};
        goldBarBounds = new int[]{38, 36};
        panelOffsets = new int[]{-75, 26, 52, 4};
        gaugeOffsets = new int[]{-13, 24};
        // Six offsets, stepping 26 pixels to the right each time at the same height. slotIcons
        // also has six entries, one for each offset.
        hitOffsets = new int[][]{{-73, -26}, {-47, -26}, {-21, -26}, {5, -26}, {31, -26}, {57, -26}};
        slotIcons = new int[]{1, 3, 7, 9, 10, 11};
        textOffsets = new int[]{0, 15468289};
        logPosition = new int[]{0, 16774251};
        // Three rows of five strings. archiveExists has one flag per row, so both must keep the
        // same first dimension.
        archiveEntries = new String[3][5];
        archiveExists = new boolean[3];
        // VolumeControl levels run from 0 to 100, so the starting volume is the maximum.
        musicVolume = 100;
    }
}
