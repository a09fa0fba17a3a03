import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

/**
 * Game screen canvas. The code here reads the data tables from resources and builds the actor
 * pools. Sprite sheets are cached in images2, indexed by each actor's state, so images2 must exist
 * before any init method runs.
 */
public final class Game extends Canvas implements Runnable {
    private static GameMIDlet midlet;
    private static boolean active = true;
    private boolean active2 = true;
    private static boolean soundOn = true;
    private boolean needsRedraw = false;
    public static int screenHeight;
    private static int stage;
    private boolean loaded;
    private int offsetX;
    private boolean dirty = false;
    private static final int[] thresholds = { 0, 200 };
    private int cameraX;
    private int blinkTimer;
    private int animTick;
    private int comboTimer;
    private int bonusCounter;
    private PlayerUnit bossSprite;
    public static PlayerUnit player;
    private Actor[] effects;
    private Actor[] bullets;
    private Actor[] actors2;
    private Actor[] activeUnits;
    private SpriteSheet[] images2;
    private static int menuRightX;
    private static int animFrame3;
    public static ItemDef[] spriteDefs;
    public static ItemData[] itemDefs;
    public static CardData[] dialogs;
    public static AnimationData[] animations;
    private static AnimeData[] animes;
    private SpawnData[] objects;
    private int countType0;
    private int countType1;
    private int boxCount;
    private int countType3;
    private int countType4;
    private EffectFrame[] scenes;
    private int sceneLoadIndex;
    private boolean energyDraining = false;
    private boolean sceneDirty = false;
    public static boolean gameOver = false;
    private boolean hasTarget;
    private boolean exitRequested;

    /**
     * Reads the item table: an int count, then that many ItemData records read back to back from
     * one stream. On an IOException the trace is printed and itemDefs keeps whatever was read up
     * to that point.
     */
    private static void loadTools(String filePath) {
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
    private static void loadDialogs(String filePath) {
        try {
            DataInputStream is = new DataInputStream(filePath.getClass().getResourceAsStream(filePath));


            dialogs = new CardData[is.readInt()];
            for (int i = 0; i < dialogs.length; i++) {
                dialogs[i] = new CardData(is);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same layout: an int count, then AnimationData records.
     */
    private static void loadEffects(String filePath) {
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
            
            animes = new AnimeData[is.readInt()];
            new StringBuffer().append("剧情脚本总数:").append(animes.length).toString();
            for (int i = 0; i < animes.length; i++) {
                new StringBuffer().append("剧情脚本:").append(i).toString();
                animes[i] = new AnimeData(is);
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
            countType0 = 0;
            countType1 = 0;
            boxCount = 0;
            countType3 = 0;
            countType4 = 0;
            // count the spawn entries per category of their definition
            for (int i = 0; i < objects.length; i++) {
                objects[i] = new SpawnData(is);
                
                SpawnData sd = objects[i];
				ItemDef def = spriteDefs[sd.kind];
                // A category outside 0 to 4 is stored in objects but counted nowhere.
                switch (def.category) {
                case 0:
                    countType0++;
                    break;
                case 1:
                    countType1++;
                    break;
                case 2:
                    boxCount++;
                    break;
                case 3:
                    countType3++;
                    break;
                case 4:
                    countType4++;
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
        energyDraining = false;
        sceneDirty = false;
        gameOver = false;
        hasTarget = false;
        exitRequested = false;
    }


    /**
     * Drops the boss and player references. Of the cached sheets, only images2[0] is cleared.
     */
    private void releaseWorld() {

        if (bossSprite != null) {
            bossSprite = null;
        }

        if (player != null) {
            player = null;
        }

        if (images2 != null && images2[0] != null) {
            images2[0] = null;
        }
    }

    /**
     * Builds the fixed actor set once. Later calls do nothing while actors2 is non-null. Each
     * configured slot n gets state 50 + n, and its sheet is stored at images2[state], so images2
     * needs at least 63 entries. Slots 6, 7, 8 and 13 are created but left unconfigured.
     */
    private void initActors() {
        if (actors2 == null) {
            actors2 = new Actor[14];
            for (int i = 0; i < actors2.length; i++) {
                actors2[i] = new Actor();
            }

            actors2[0].setLabel("/am0.l330");
            actors2[0].direction = 0;
            actors2[0].state = 50;
            actors2[0].group = 0;
            actors2[0].setFrameDelay(10);
            actors2[0].depth = 4;
            actors2[0].setColors((byte) 1, (byte) 1, (byte) 1, (byte) 1);
            images2[actors2[0].state] = new SpriteSheet("/am0.g330", "/am0.png");

            actors2[1].setLabel("/am1.l330");
            actors2[1].direction = 1;
            actors2[1].state = 51;
            actors2[1].group = 0;
            actors2[1].setFrameDelay(10);
            actors2[1].depth = 1;
            actors2[1].setColors((byte) 0, (byte) 0, (byte) 0, (byte) 0);
            images2[actors2[1].state] = new SpriteSheet("/am1.g330", "/am1.png");

            actors2[2].setLabel("/am2.l330");
            actors2[2].direction = 2;
            actors2[2].state = 52;
            actors2[2].group = 0;
            actors2[2].setFrameDelay(0);
            images2[actors2[2].state] = new SpriteSheet("/am2.g330", "/am2.png");

            actors2[3].setLabel("/am0.l330");
            actors2[3].direction = 3;
            actors2[3].state = 53;
            actors2[3].group = 0;
            actors2[3].setFrameDelay(2);
            actors2[3].depth = 4;
            actors2[3].setColors((byte) 0, (byte) 0, (byte) 0, (byte) 0);
            // images2[50] was just filled for slot 0 from the same am0 files, so slot 3 shares
            // that sheet instead of loading it again.
            if (images2[50] != null) {
                images2[actors2[3].state] = images2[50];
            } else {
                images2[actors2[3].state] = new SpriteSheet("/am0.g330", "/am0.png");
            }

            actors2[4].setLabel("/am16.l330");
            actors2[4].direction = 4;
            actors2[4].state = 54;
            actors2[4].group = 0;
            actors2[4].setFrameDelay(2);
            actors2[4].depth = 4;
            actors2[4].setColors((byte) 0, (byte) 0, (byte) 0, (byte) 0);
            images2[actors2[4].state] = new SpriteSheet("/am16.g330", "/am16.png");

            actors2[5].setLabel("/am5.l330");
            actors2[5].direction = 5;
            actors2[5].state = 55;
            actors2[5].group = 0;
            actors2[5].setFrameDelay(0);
            actors2[5].depth = 3;
            actors2[5].setColors((byte) 0, (byte) 0, (byte) 0, (byte) 0);
            images2[actors2[5].state] = new SpriteSheet("/am5.g330", "/am5.png");

            actors2[9].setLabel("/am9.l330");
            actors2[9].direction = 9;
            actors2[9].state = 59;
            actors2[9].group = 0;
            actors2[9].setFrameDelay(0);
            images2[actors2[9].state] = new SpriteSheet("/am9.g330", "/am9.png");

            actors2[10].setLabel("/am10.l330");
            actors2[10].direction = 10;
            actors2[10].state = 60;
            actors2[10].group = 0;
            actors2[10].setFrameDelay(10);
            images2[actors2[10].state] = new SpriteSheet("/am10.g330", "/am10.png");
            actors2[10].depth = 2;
            actors2[10].setColors((byte) 0, (byte) 0, (byte) 1, (byte) 1);

            actors2[11].setLabel("/am11.l330");
            actors2[11].direction = 11;
            actors2[11].state = 61;
            actors2[11].group = 0;
            actors2[11].setFrameDelay(6);
            images2[actors2[11].state] = new SpriteSheet("/am11.g330", "/am11.png");
            actors2[11].depth = 2;
            actors2[11].setColors((byte) 1, (byte) 2, (byte) 3, (byte) 3);

            actors2[12].setLabel("/am12.l330");
            actors2[12].direction = 12;
            actors2[12].state = 62;
            actors2[12].group = 0;
            actors2[12].setFrameDelay(0);
            images2[actors2[12].state] = new SpriteSheet("/am12.g330", "/am12.png");
            actors2[12].depth = 2;
            actors2[12].setColors((byte) 0, (byte) 0, (byte) 0, (byte) 0);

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
     * n uses state 75 + n, so images2 needs at least 84 entries.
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
                effects[0].setLabel("/em0.l330");
                effects[0].direction = 0;
                effects[0].state = 75;
                effects[0].setFrameDelay(5);
                effects[0].depth = 2;
                effects[0].setColors((byte) 0, (byte) 0, (byte) 0, (byte) 0);
                effects[0].setSize(24, 30);
                // The sheet is loaded only if no earlier call cached it. releaseActors keeps
                // images2, so a rebuilt effect reuses its sheet.
                if (images2[effects[0].state] == null) {
                    images2[effects[0].state] = new SpriteSheet("/em0.g330", "/em0.png");
                }

                break;
            }
            case 1:
            {
                effects[1].setLabel("/em0.l330");
                effects[1].direction = 1;
                effects[1].state = 76;
                effects[1].setFrameDelay(5);
                effects[1].depth = 2;
                effects[1].setColors((byte) 1, (byte) 1, (byte) 1, (byte) 1);
                effects[1].setSize(32, 40);
                if (images2[effects[1].state] == null) {
                    // Effect 1 uses the same em0 files as effect 0 and shares its sheet when
                    // effect 0 was built first.
                    if (images2[75] != null) {
                        images2[effects[1].state] = images2[75];
                    } else {
                        images2[effects[1].state] = new SpriteSheet("/em0.g330", "/em0.png");
                    }
                }

                break;
            }
            case 2:
            {
                effects[2].setLabel("/em1.l330");
                effects[2].direction = 2;
                effects[2].state = 77;
                effects[2].setFrameDelay(10);
                effects[2].depth = 2;
                effects[2].setColors((byte) 0, (byte) 0, (byte) 0, (byte) 0);
                effects[2].setSize(32, 40);
                if (images2[effects[2].state] == null) {
                    images2[effects[2].state] = new SpriteSheet("/em1.g330", "/em1.png");
                }

                break;
            }
            case 3:
            {
                effects[3].setLabel("/am0.l330");
                effects[3].direction = 3;
                effects[3].state = 78;
                effects[3].setFrameDelay(5);
                effects[3].depth = 2;
                effects[3].setColors((byte) 2, (byte) 2, (byte) 2, (byte) 2);
                effects[3].setSize(30, 60);
                if (images2[effects[3].state] == null) {
                    // Shares the am0 sheet that initActors caches at images2[50]. The sheet is
                    // loaded here only if initActors has not run.
                    if (images2[50] != null) {
                        images2[effects[3].state] = images2[50];
                    } else {
                        images2[effects[3].state] = new SpriteSheet("/am0.g330", "/am0.png");
                    }
                }

                break;
            }
            case 4:
            {
                effects[4].setLabel("/am0.l330");
                effects[4].direction = 4;
                effects[4].state = 79;
                effects[4].setFrameDelay(5);
                effects[4].depth = 2;
                effects[4].setColors((byte) 3, (byte) 3, (byte) 3, (byte) 3);
                effects[4].setSize(0, 0);
                if (images2[effects[4].state] == null) {
                    if (images2[50] != null) {
                        images2[effects[4].state] = images2[50];
                    } else {
                        images2[effects[4].state] = new SpriteSheet("/am0.g330", "/am0.png");
                    }
                }

                break;
            }
            case 5:
            {
                effects[5].setLabel("/am14.l330");
                effects[5].direction = 5;
                effects[5].state = 80;
                effects[5].setFrameDelay(0);
                effects[5].depth = 2;
                effects[5].setColors((byte) 0, (byte) 0, (byte) 0, (byte) 0);
                effects[5].setSize(64, 80);
                if (images2[effects[5].state] == null) {
                    // Shares the am14 sheet at images2[64] if something has cached it there.
                    if (images2[64] != null) {
                        images2[effects[5].state] = images2[64];
                    } else {
                        images2[effects[5].state] = new SpriteSheet("/am14.g330", "/am14.png");
                    }
                }

                break;
            }
            case 6:
            {
                effects[6].setLabel("/em2.l330");
                effects[6].direction = 6;
                effects[6].state = 81;
                effects[6].setFrameDelay(1);
                effects[6].depth = 2;
                effects[6].setColors((byte) 2, (byte) 2, (byte) 2, (byte) 2);
                effects[6].setSize(56, 70);
                if (images2[effects[6].state] == null) {
                    images2[effects[6].state] = new SpriteSheet("/em2.g330", "/em2.png");
                }

                break;
            }
            case 7:
            {
                effects[7].setLabel("/em2.l330");
                effects[7].direction = 7;
                effects[7].state = 82;
                effects[7].setFrameDelay(10);
                effects[7].depth = 2;
                effects[7].setColors((byte) 1, (byte) 1, (byte) 1, (byte) 1);
                effects[7].setSize(96, 120);
                if (images2[effects[7].state] == null) {
                    // Effect 7 shares the em2 sheet of effect 6 when effect 6 was built first.
                    if (images2[81] != null) {
                        images2[effects[7].state] = images2[81];
                    } else {
                        images2[effects[7].state] = new SpriteSheet("/em2.g330", "/em2.png");
                    }
                }

                break;
            }
            case 8:
            {
                effects[8].setLabel("/em3.l330");
                effects[8].direction = 8;
                effects[8].state = 83;
                effects[8].setFrameDelay(3);
                effects[8].depth = 2;
                effects[8].setColors((byte) 0, (byte) 0, (byte) 0, (byte) 0);
                effects[8].setSize(26, 35);
                if (images2[effects[8].state] == null) {
                    images2[effects[8].state] = new SpriteSheet("/em3.g330", "/em3.png");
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
     * but the sheets cached in images2 survive and are reused.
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
}
