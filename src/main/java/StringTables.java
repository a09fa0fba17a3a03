/**
 * Fixed text tables of the game. "@" inside a string is a line break for TextRenderer.wrapText.
 */
public final class StringTables {

    /** Intro story pages, one per step of the opening cutscene. */
    public static final String[] storyTexts = {
        "Intro, page 1:@the land is at peace.",
        "Intro, page 2:@a dark force rises.",
        "Intro, page 3:@the villages fall one by one.",
        "Intro, page 4:@a young hero takes up the sword.",
        "Intro, page 5:@he sets out from his village.",
        "Intro, page 6:@the journey begins.",
        "Intro, last page."
    };

    /** Soft-key captions: [0] left (confirm), [1] right (back). */
    public static final String[] startButtonLabels = {
        "OK",
        "Back"
    };

    /** Tips shown on the loading screen, one picked at random. */
    public static final String[] tipTexts = {
        "Tip: talk to the townspeople to take on quests.",
        "Tip: items set on the quick slots restore HP and MP.",
        "Tip: each new level gives points for your skills."
    };

    /** Captions of the three save slots. */
    public static final String[] progressLabels = {
        "Save 1",
        "Save 2",
        "Save 3"
    };

    /** Help pages of the controls screen, one line each. */
    public static final String[] controlHelpTexts = {
        "Controls, page 1",
        "Controls, page 2",
        "Controls, page 3",
        "Controls, page 4",
        "Controls, page 5",
        "Controls, page 6",
        "Controls, page 7",
        "Controls, page 8"
    };

    /** Lines of the credits screen. */
    public static final String[] credits = {
        "Credits",
        "",
        "Design",
        "Story",
        "Programming",
        "Graphics",
        "Animation",
        "Maps",
        "Music and sound",
        "Testing",
        "Production",
        "",
        "Special thanks",
        "Our families and friends",
        "",
        "Thank you for playing"
    };

    /** Item details: [0] before the level, [1] before the count, [2] before the description. */
    public static final String[] itemInfoLabels = {
        "Level: ",
        " x",
        "Info: "
    };

    /**
     * Item stat bonuses: [0] before the minimum damage, [1] before the maximum damage, then the
     * labels of accuracy, attack, defence, magic and speed, and [7] before the add-on item.
     */
    public static final String[] statLabels = {
        "Damage: ",
        " - ",
        "Accuracy: ",
        "Attack: ",
        "Defence: ",
        "Magic: ",
        "Speed: ",
        " Add-on: "
    };

    /** Joins a name, its description and its level: name [0] description [1] level [2]. */
    public static final String[] dialogFragments = {
        ": ",
        " (level ",
        ")"
    };

    /** Descriptions of the four base stats on the stat-point screen. */
    public static final String[] attributeDescriptions = {
        "Attack: one point raises your attack.",
        "Defence: one point raises your defence.",
        "Magic: one point raises your magic.",
        "Speed: one point raises your speed."
    };

    /** Tutorial lines of the two cutscene menus: [0] equipment, [1] skills. */
    public static final String[] equipHelpTexts = {
        "Tutorial: put an item in each of the four equipment slots.",
        "Tutorial: put a skill in each of the four skill slots."
    };

    /** Messages shown by kind. */
    public static final String[] messageTexts = {
        "Level too low.",                                    // 0
        "Bought.",                                           // 1
        "Not enough gold.",                                  // 2
        "Not enough materials.",                             // 3
        "",                                                  // 4 (unused)
        "Item made.",                                        // 5
        "Quest log is full.",                                // 6
        "Quest accepted.",                                   // 7
        "You already have this quest.",                      // 8
        "",                                                  // 9 (unused)
        "Learn this skill first.",                           // 10
        "Level too low for this skill.",                     // 11
        "No skill points left.",                             // 12
        "Train the required skill first.",                   // 13
        "This skill is at its highest rank.",                // 14
        "Add-on fitted.",                                    // 15
        "Nothing is equipped in this slot.",                 // 16
        "This slot already has an add-on.",                  // 17
        "This skill cannot be set on a key.",                // 18
        "Nothing is set on this quick slot.",                // 19
        "Used the last one.",                                // 20
        "You have fallen.@Press a key.",                     // 21
        "Fill all four equipment slots first.",              // 22
        "Fill all four skill slots first.",                  // 23
        "This skill is locked.",                             // 24
        "Level too low for this add-on."                     // 25
    };

    /** Lines of the "spend a skill point?" prompt. */
    public static final String[] skillPromptTexts = {
        "Spend one skill point",
        "on this skill?"
    };
}
