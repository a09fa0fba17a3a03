/*
 * Plays through talks with the Elder on the first map in one shared session, with tests running in
 * name order because each leaves the dialog or menu where the next expects it. Key presses drive
 * the game, while reflection reads the player, quest log and markers and adjusts gold, items and
 * quest fields so that refusals and successes can be reached quickly. Helpers walk the hero, wait
 * for the service menu to open, read the current message and count items through the player's own
 * countItem. Arrays returned by get are the game's own, so writing into the quest log changes the
 * game directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * FIRE next to the Elder on the first map (checkUnitSelection) runs his story
 * script, hands in the quest it gave, and opens his service menu (updateState): buy, sell, craft,
 * accept a quest; a kill quest counts the kills. The steps build on each other, so they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcTest extends GameHarness {
    /**
     * Item ids as passed to countItem and addToInventory.
     */
    private static final int RED_POTION = 0, CAP = 4, RUBY = 6, JELLY = 7, LETTER = 8;

    @BeforeClass
    public static void startGame() throws Exception {
        start();
        assertTrue(waitFor("phase2", 3, 20000));
        press(KEY_5);
        press(FIRE);
        // Presses KEY_5 at most 80 times to get through the opening story, then requires phase 8.
        for (int i = 0; i < 80 && num("phase2") != 8; i++) {
            press(KEY_5);
        }
        assertEquals(8, num("phase2"));
    }

    @Test
    public void a_talkRunsTheStoryThenHandsInTheQuest() throws Exception {
        // Walks up until posY is at or below 250, then right until posX reaches 290, which puts
        // the Elder in range so that lastSelection becomes 0.
        walk(UP, "player.posY", 250);
        walk(RIGHT, "player.posX", 290);
        assertTrue("elder in range", waitFor("lastSelection", 0, 1000));
        press(FIRE);
        assertTrue("story script", waitFor("phase2", 10, 5000));
        // KEY_5 advances the script until the equip tutorial starts; the two SOFT_RIGHTs and KEY_0
        // then get through the tutorial back to play.
        for (int i = 0; i < 20 && !Boolean.TRUE.equals(get("tutorialActive")); i++) {
            press(KEY_5);
        }
        press(SOFT_RIGHT); // the equip tutorial: the character menu (opened, closed), then its reminder
        press(SOFT_RIGHT);
        press(KEY_0);
        assertTrue(waitFor("phase2", 8, 3000));
        assertEquals(2, num("storyProgress"));
        // Action 15 on the Elder's marker shows that the story left a quest ready to hand in.
        assertEquals("marker: quest to hand in", 15, num(read(marker(), "action")));
        // Holds LEFT until x is at most 310; from below 310 it simply holds LEFT for about a
        // second.
        walk(LEFT, "player.posX", 310);
        press(FIRE);
        pressUntilBusy();
        // Handing in pays 50 gold, 20 exp, a second red potion and the letter, and hides the
        // marker.
        assertEquals(50, num("player.funds"));
        assertEquals(20, num("player.exp"));
        assertEquals(2, count(RED_POTION));
        assertEquals(1, count(LETTER));
        assertFalse("no marker", Boolean.TRUE.equals(read(marker(), "visible")));
        int services = ((short[]) get("npcOptions")).length;
        // Options are rows of 30 pixels from npcOptionsTop, so top + services * 30 + 10 is 10
        // pixels below the last row; with four services that is top + 130.
        tap(num("centerX"), num("npcOptionsTop") + services * 30 + 10);
        assertEquals("a tap below the last service picks none", 0, num("listCursor"));
    }

    @Test
    public void b_buyPaysGoldAndIsRefusedWithoutIt() throws Exception {
        press(FIRE); // Buy
        press(FIRE); // the first item of the shop: a red potion for 20
        press(FIRE); // confirm
        // The potion costs 20: 50 becomes 30 and the potions go from 2 to 3.
        assertEquals(30, num("player.funds"));
        assertEquals(3, count(RED_POTION));
        press(FIRE);
        // Once the result has been dismissed, gold drops to 10 by reflection, below the price, so
        // the second purchase is refused and changes nothing.
        player().getClass().getMethod("setFunds", int.class).invoke(player(), new Integer(10));
        press(FIRE);
        assertEquals("Not enough gold.", message());
        assertEquals(10, num("player.funds"));
        assertEquals(3, count(RED_POTION));
        press(FIRE);
    }

    @Test
    public void c_sellGivesAQuarterOfThePrice() throws Exception {
        press(DOWN);
        press(FIRE); // back to the shop list
        press(SOFT_RIGHT);
        press(DOWN);
        press(FIRE); // Sell
        press(FIRE); // the red potions
        press(FIRE); // confirm
        // Three potions at a quarter of 20 each: 10 + 3 * 5 = 25 gold.
        assertEquals(10 + 3 * 20 / 4, num("player.funds"));
        assertEquals(0, count(RED_POTION));
    }

    @Test
    public void d_craftNeedsItsIngredients() throws Exception {
        press(SOFT_RIGHT);
        press(DOWN);
        press(FIRE); // Craft
        press(FIRE); // the ruby: 3 slime jelly
        press(FIRE);
        assertEquals("Not enough materials.", message());
        assertEquals(0, count(RUBY));
        press(FIRE);
        // Adds six jelly one at a time; crafting the ruby takes 3, leaving 3.
        for (int i = 0; i < 6; i++) {
            player().getClass().getMethod("addToInventory", short.class, short.class, short.class)
                    .invoke(player(), new Short((short) JELLY), new Short((short) 1), new Short((short) -1));
        }
        press(FIRE);
        assertEquals("Item made.", message());
        assertEquals(1, count(RUBY));
        assertEquals(3, count(JELLY));
        press(FIRE);
    }

    @Test
    public void e_questAcceptIsCheckedThenHandedIn() throws Exception {
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        press(DOWN);
        Object hunt = ((Object[]) get("quests"))[2];
        set(hunt, "hidden", Boolean.TRUE);
        press(FIRE); // Quest
        assertEquals("a hidden quest is left out", "[0, 1]", java.util.Arrays.toString((short[]) get("npcQuestIds")));
        set(hunt, "hidden", Boolean.FALSE);
        press(DOWN); // Jelly: bring 3 slime jelly
        // A live reference to the player's log, so later writes to slots 1 to 4 fill or empty it
        // in the game.
        short[][] log = (short[][]) get("player.questLog");
        Object quest = ((Object[]) get("quests"))[1];
        set(quest, "requiredLevel", new Short((short) 2));
        press(FIRE);
        assertEquals("Level too low.", message());
        press(FIRE);
        set(quest, "requiredLevel", new Short((short) 1));
        for (int i = 1; i < 5; i++) {
            // Filling slots 1 to 4 with a used entry leaves no free slot; resetting them to -1
            // frees them again.
            log[i] = new short[] {0, 2, 0};
        }
        press(FIRE);
        assertEquals("Quest log is full.", message());
        press(FIRE);
        for (int i = 1; i < 5; i++) {
            log[i] = new short[] {-1, -1, -1};
        }
        press(FIRE);
        // Presses KEY_5 while busy reads true, at most ten times, before reading the log.
        for (int i = 0; i < 10 && Boolean.TRUE.equals(get("busy")); i++) {
            press(KEY_5);
        }
        // The quest goes into slot 1 with a count of 3 already, since the player holds three
        // jelly.
        assertEquals("accepted, the jelly already held", "[1, 1, 3]", java.util.Arrays.toString(log[1]));
        assertEquals("Quest accepted.", message());
        press(FIRE);
        int funds = num("player.funds");
        press(FIRE);
        pressUntilBusy();
        // The reward is 60 gold, a cap and enough exp for level 2, and the three jelly are taken.
        assertEquals(funds + 60, num("player.funds"));
        assertEquals("the reward exp levels up", 2, num("player.level"));
        assertEquals(1, count(CAP));
        assertEquals("the jelly handed in", 0, count(JELLY));
        press(SOFT_RIGHT);
        assertTrue("play resumes", waitFor("cameraFollow", Boolean.TRUE, 1000));
        assertFalse(Boolean.TRUE.equals(get("busy")));
    }

    @Test
    public void f_killsCountForTheHuntQuest() throws Exception {
        press(FIRE);
        pressUntilBusy();
        // Three DOWNs move to the fourth service, Quest; two more reach the third quest in the
        // list.
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE); // Quest
        press(DOWN);
        press(DOWN); // Slime Hunt: defeat 3 slimes
        Object hunt = ((Object[]) get("quests"))[2];
        set(hunt, "receiverIndex", new Short((short) 99));
        press(FIRE);
        press(KEY_5);
        press(KEY_5);
        assertEquals("marker on the giver: quest under way", 16, num(read(marker(), "action")));
        set(hunt, "receiverIndex", new Short((short) 3));
        java.lang.reflect.Method kill = game.getClass().getDeclaredMethod("killEnemy", int.class);
        kill.setAccessible(true);
        for (int i = 0; i < 3; i++) {
            // Killing enemies 0, 1 and 2 directly makes slot 1 read [1, 2, 3] and turns the marker
            // back to hand-in.
            kill.invoke(game, new Integer(i));
        }
        Thread.sleep(200);
        assertEquals("[1, 2, 3]", java.util.Arrays.toString(((short[][]) get("player.questLog"))[1]));
        assertEquals("marker: quest to hand in", 15, num(read(marker(), "action")));
    }

    /** Dismisses the dialog and the reward messages until the service menu opens. */
    private static void pressUntilBusy() throws Exception {
        // At most 15 KEY_5 presses, then fails if the service menu has not opened.
        for (int i = 0; i < 15 && !Boolean.TRUE.equals(get("busy")); i++) {
            press(KEY_5);
        }
        assertTrue("service menu", Boolean.TRUE.equals(get("busy")));
    }

    /** Holds the direction key until the coordinate passes the limit. */
    private static void walk(int key, String coordinate, int limit) throws Exception {
        // The direction is fixed from the start: moving down to the limit if the coordinate starts
        // above it, up to it otherwise. The loop stops after 100 polls.
        boolean less = num(coordinate) > limit;
        key("keyPressed", key);
        for (int i = 0; i < 100 && (less ? num(coordinate) > limit : num(coordinate) < limit); i++) {
            Thread.sleep(10);
        }
        key("keyReleased", key);
        Thread.sleep(200);
    }

    /** The first line of the message shown (showMessage), empty when none is up. */
    private static String message() throws Exception {
        // messageLines is read only while menuLocked is true, which is when a message is showing.
        return Boolean.TRUE.equals(get("menuLocked")) ? ((String[]) get("messageLines"))[0] : "";
    }

    private static int num(String path) throws Exception {
        return ((Number) get(path)).intValue();
    }

    private static Object player() throws Exception {
        return get("player");
    }

    private static int count(int item) throws Exception {
        return num(player().getClass().getMethod("countItem", int.class).invoke(player(), new Integer(item)));
    }

    private static int num(Object o) {
        return ((Number) o).intValue();
    }

    /** The Elder's quest marker (initQuestMarkers). */
    private static Object marker() throws Exception {
        // Slot 0 of effectSlots holds the Elder's marker, whose action and visible fields the
        // tests read.
        return ((Object[]) get("effectSlots"))[0];
    }

    /**
     * Uses field() so that fields declared in a superclass are found too.
     */
    private static Object read(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    private static void set(Object o, String name, Object value) throws Exception {
        field(o, name).set(o, value);
    }

}
