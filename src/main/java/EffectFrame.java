import java.io.DataInputStream;
import java.io.IOException;

/**
 * One step of a cutscene script /scene_NN.ini. The file is an int count followed by the steps.
 * Every step has the same layout, whatever its type; the fields a type does not use are stored
 * all the same (as 0 or an empty string). In this order:
 * <pre>
 * short type
 * short effectKind                                              type 0 screen effect
 * short duration                                                type 1 wait
 * short cameraMode, cameraTarget, panX, panY, panSpeed           type 2 camera
 * short actorCount                                              type 3 parallel moves
 * short objectIndex, moveKind, posX, posY, facing                type 4 move (and the steps of a
 * boolean visible                                                type 3 block)
 * short action, motionKind, motionValue, targetX, targetY, bulletType
 * UTF text, short speakerIndex, portraitSide, portraitAction               type 5 dialog
 * short rewardKind, rewardIndex                                  type 6 quest
 * short menuKind, menuId, UTF messageText                        type 7 menu or message
 * short sceneChange, bonusValue, exitIndex, level, startAction, startDirection type 8 scene change
 * short eventId                                                 type 9 event
 * </pre>
 * Scene change 2 also reads targetX, targetY as the player's start position.
 */
public final class EffectFrame {

    /** Step type 0..9, see above. */
    short type;
    /** 0/1 fade, 2/3 bars in/out, 4/5 set/clear the game-over flag. */
    short effectKind;
    /** Frames to wait. */
    short duration;
    /** 0 follow cameraTarget, 1 pan to panX, panY at panSpeed, 2 stop following, 3 shake. */
    short cameraMode;
    short cameraTarget;
    short panX;
    short panY;
    short panSpeed;
    /** Number of objects whose move segments follow this step. */
    short actorCount;
    /** Index into the cutscene's role objects. */
    short objectIndex;
    /** 0 place, 1 action and motion, 2 motion until targetX/targetY, 3 fire, 4 end of segment. */
    short moveKind;
    short posX;
    short posY;
    short facing;
    boolean visible;
    short action;
    /** Direction of the motion (2, 4, 6, 8). */
    short motionKind;
    /** Value given with motionKind to setMotion. */
    short motionValue;
    /**
     * Shared: the target of a moveKind 2 move, and the player's start position for scene change 2.
     */
    short targetX;
    short targetY;
    short bulletType;
    String text;
    /** Index into the role objects of the speaker. */
    short speakerIndex;
    /** Side of the portrait: 0 left, 1 right. */
    short portraitSide;
    /** Animation of the portrait. */
    short portraitAction;
    /** 0 accept the quest rewardIndex, 1 give its rewards. */
    short rewardKind;
    short rewardIndex;
    /** 0 tutorial menu menuId, 1 show messageText. */
    short menuKind;
    short menuId;
    String messageText;
    /** 0 back to play, 1 next cutscene exitIndex, 2 go to map level, 3 ending text. */
    short sceneChange;
    short bonusValue;
    short exitIndex;
    short level;
    short startAction;
    short startDirection;
    short eventId;

    /**
     * Every field is read for every type, so apart from the three UTF strings each step has the
     * same size, and a step carries the fields of all the other types too. One field read out of
     * order shifts every later step of the script.
     */
    public EffectFrame( DataInputStream stream )
            throws IOException {

        type = stream.readShort();
        effectKind = stream.readShort();
        // In frames; a signed short, so at most 32767.
        duration = stream.readShort();
        cameraMode = stream.readShort();
        cameraTarget = stream.readShort();
        panX = stream.readShort();
        panY = stream.readShort();
        panSpeed = stream.readShort();
        actorCount = stream.readShort();
        objectIndex = stream.readShort();
        moveKind = stream.readShort();
        posX = stream.readShort();
        posY = stream.readShort();
        facing = stream.readShort();
        // One byte between the shorts; any nonzero value reads as true.
        visible = stream.readBoolean();
        action = stream.readShort();
        motionKind = stream.readShort();
        motionValue = stream.readShort();
        targetX = stream.readShort();
        targetY = stream.readShort();
        bulletType = stream.readShort();
        // readUTF reads a two-byte length first, so an unused text still takes two bytes in every
        // step.
        text = stream.readUTF();
        speakerIndex = stream.readShort();
        portraitSide = stream.readShort();
        portraitAction = stream.readShort();
        rewardKind = stream.readShort();
        rewardIndex = stream.readShort();
        menuKind = stream.readShort();
        menuId = stream.readShort();
        messageText = stream.readUTF();
        sceneChange = stream.readShort();
        bonusValue = stream.readShort();
        exitIndex = stream.readShort();
        level = stream.readShort();
        startAction = stream.readShort();
        startDirection = stream.readShort();
        eventId = stream.readShort();
    }
}
