import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of every animated object on screen: menu cursors and cartoon frames (Label), effects and
 * props (Actor), pick-ups (Sprite), the hero (PlayerUnit) and the monsters, bosses and NPCs.
 *
 * <p>The animations come from a layout file ({@code *.l330}, a resource read with
 * DataInputStream). The image is not held here: the caller draws the current frame with the
 * SpriteSheet of the same name, as {@code sheet.drawFrame(g, x, y, getFrame(), getFlip())}.
 *
 * <p>Layout file, in this order (all big-endian, as DataOutputStream writes them):
 * <pre>
 * byte  animationCount
 * animationCount x {
 *     byte  frameCount
 *     frameCount x {
 *         short sheetFrame   // frame index in the SpriteSheet (.g330 table)
 *         byte  delay        // ticks the frame stays; 0 and 1 both mean one tick
 *         byte  flip         // transform handed to the SpriteSheet: 0 none, 2 mirrored
 *     }
 * }
 * byte  boxCount
 * boxCount x { short x, short y, short width, short height }  // relative to the foot point
 * </pre>
 * Box 0 is the body (its size is the object's size and the camera follows its centre), box 1 the
 * feet that blockers stop; further boxes are hit boxes named by index in the tables.
 *
 * <p>The position is the foot point: posX is the horizontal centre, posY the bottom, posZ the
 * height above the ground.
 */
public class Actor2 {

    /** Sheet frame index of each frame, per animation. */
    short[][] frameIds;
    /** Delay in ticks of each frame, per animation. */
    byte[][] frameDelays;
    /** Transform of each frame, per animation. */
    byte[][] frameFlips;
    /** Boxes {x, y, width, height} relative to the foot point. */
    short[][] boxes;

    /** Current animation (the "action" the object plays). */
    int action;
    /** Current frame within the current animation. */
    int frame;
    /** Ticks spent on the current frame. */
    int frameTime;
    /** Transform combined with each frame's own flip. */
    int transform;

    int posX;
    int posY;
    int posZ;
    int speedX;
    int speedY;
    int speedZ;
    /** Step length of one move in the scripts and AI; a skill or effect template's own speed. */
    short speed;
    int range;
    int width;
    int height;

    /** Set from the sprite definition (its duration); monsters start their behaviour with it. */
    int kind;
    /** Keypad way the object heads: 2 up, 4 left, 6 right, 8 down. */
    int direction;
    int facing;
    /** Ticks left of a scripted move. */
    int moveTime;
    /** General countdown of the scripts and the behaviours. */
    int timer;
    /** Countdown of the number shown after a hit: while 6..1 the renderer draws damage above. */
    int damageNumberTicks;
    /** Last damage taken, the number shown above the object. */
    int damage;
    int cursor;

    boolean visible;
    boolean enabled;
    boolean active;
    /** Cleared by a hit, set again by a retreat from a blocker; a flag of its own, not the spawn flag {@link #active}. */
    boolean activated;

    public Actor2() {
    }

    /**
     * Reads the layout file at the given resource path (for example "/am0.l330") and starts its
     * animation 0. The size becomes the size of box 0.
     */
    public void load(String path) {
        InputStream in = getClass().getResourceAsStream(path);
        try {
            DataInputStream data = new DataInputStream(in);
            // readByte is signed, so the animation, frame and box counts must stay at or below
            // 127; a larger count reads as negative and the array cannot be made.
            int animationCount = data.readByte();
            frameIds = new short[animationCount][];
            frameDelays = new byte[animationCount][];
            frameFlips = new byte[animationCount][];
            for (int a = 0; a < animationCount; a++) {
                int frameCount = data.readByte();
                frameIds[a] = new short[frameCount];
                frameDelays[a] = new byte[frameCount];
                frameFlips[a] = new byte[frameCount];
                for (int f = 0; f < frameCount; f++) {
                    frameIds[a][f] = data.readShort();
                    // Also signed: a delay above 127 reads as negative, which animate treats like
                    // 0, a single tick.
                    frameDelays[a][f] = data.readByte();
                    frameFlips[a][f] = data.readByte();
                }
            }
            int boxCount = data.readByte();
            boxes = new short[boxCount][4];
            for (int b = 0; b < boxCount; b++) {
                for (int k = 0; k < 4; k++) {
                    boxes[b][k] = data.readShort();
                }
            }
            data.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A layout with no boxes leaves width and height as they were before the load.
        if (boxes.length > 0) {
            width = boxes[0][2];
            height = boxes[0][3];
        }
        // Runs after the tables are in place, so frame 0 of animation 0 is valid at once; a caller
        // that wants another animation sets it after load.
        setAction(0);
    }

    /**
     * Takes over a loaded template: its layout (shared, not copied), size, speed, kind and
     * animation state. Position, motion and flags are not copied.
     */
    public void copyBase(Actor2 src) {
        // These are the template's own arrays, so every copy of one template reads the same
        // layout, and a change to one table shows in all of them.
        frameIds = src.frameIds;
        frameDelays = src.frameDelays;
        frameFlips = src.frameFlips;
        boxes = src.boxes;
        action = src.action;
        frame = src.frame;
        frameTime = src.frameTime;
        transform = src.transform;
        width = src.width;
        height = src.height;
        speed = src.speed;
        kind = src.kind;
    }

    // === Animation ===

    /** Starts the given animation at its first frame. */
    public void setAction(int action) {
        this.action = action;
        frame = 0;
        frameTime = 0;
    }

    /**
     * Heads the given keypad way and plays the given action (an animation index; the hero's come
     * in groups 10 apart: down, up, side). The action only restarts when it changes, so calling
     * this every tick keeps it animating.
     */
    public void setAction(short direction, int action) {
        this.direction = direction;
        if (this.action != action) {
            setAction(action);
        }
    }

    public int getAction() {
        return action;
    }

    /** Jumps to the given frame of the current animation. */
    public void setFrame(int frame) {
        // No bounds check: frame must be below getFrameCount(), or getFrame and animate index past
        // the table.
        this.frame = frame;
        frameTime = 0;
    }

    public int getFrameCount() {
        return frameIds[action].length;
    }

    /** Sets a skill or effect template's speed (getSpeed), which its spawns move by. */
    public void setMoveSpeed(int speed) {
        // The cast keeps the low 16 bits: 40000 becomes -25536, so speeds must fit in
        // -32768..32767.
        this.speed = (short) speed;
    }

    /**
     * One tick of the animation: after the frame's delay the next frame shows, and the last frame
     * is followed by the first.
     */
    public void animate() {
        // frameTime is already 1 on the first tick, so delays 0 and 1 both advance at once; with
        // delay 3 the frame stays for three calls (frameTime 1, 2, 3).
        if (++frameTime >= frameDelays[action][frame]) {
            frameTime = 0;
            // Every animation loops; nothing here stops on the last frame.
            frame = frame < frameIds[action].length - 1 ? frame + 1 : 0;
        }
    }

    /** One tick of motion and animation. */
    public void update() {
        // Motion first, then animation; a retreat right after still undoes exactly this tick's
        // move while the speeds are unchanged.
        advance();
        animate();
    }

    /** The sheet frame to draw now. */
    public int getFrame() {
        return frameIds[action][frame];
    }

    /** The transform to draw the current frame with. */
    public int getFlip() {
        // XOR, so the object's transform toggles the frame's own: a frame stored mirrored (2)
        // drawn with transform 2 comes out unmirrored (0).
        return frameFlips[action][frame] ^ transform;
    }

    public void setTransform(int transform) {
        this.transform = transform;
    }

    // === Position and size ===

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public void setPosition(int x, int y, int z) {
        posX = x;
        posY = y;
        posZ = z;
    }

    /**
     * Places the object at the foot point (x, y) facing the given way (a cut-scene step), standing:
     * the motion that it had stops; the step's own command sets any new one.
     */
    public void init(int x, int y, int facing) {
        posX = x;
        posY = y;
        this.facing = facing;
        // Only the X and Y motion stop; speedZ is kept, so a drop already under way goes on.
        resetSpeed();
    }

    /** Places the hero of a cut-scene cast: the facing and the x of its spawn record. */
    public void spawn(short facing, short x) {
        this.facing = facing;
        posX = x;
    }

    public void setPosX(int x) {
        posX = x;
    }

    public void setPosY(int y) {
        posY = y;
    }

    public void setPosZ(int z) {
        posZ = z;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public int getPosZ() {
        return posZ;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Left edge of the given box when the foot point is at x. */
    public int getEdgeX(int x, int box) {
        return x + boxes[box][0];
    }

    /** Top edge of the given box when the foot point is at y. */
    public int getEdgeY(int y, int box) {
        return y + boxes[box][1];
    }

    public int getSpanWidth(int box) {
        return boxes[box][2];
    }

    public int getSpanHeight(int box) {
        return boxes[box][3];
    }

    /** Centre x of the given box at the current position. */
    public int getBoundX(int box) {
        // Width halved, rounding down: box {-8, -24, 16, 24} at posX 100 gives 100 - 8 + 8 = 100,
        // the foot point's x.
        return posX + boxes[box][0] + (boxes[box][2] >> 1);
    }

    /** Centre y of the given box at the current position. */
    public int getBoundY(int box) {
        // The same box at posY 200 gives 200 - 24 + 12 = 188, halfway up the body.
        return posY + boxes[box][1] + (boxes[box][3] >> 1);
    }

    // === Motion ===

    public void setSpeedX(int speed) {
        speedX = speed;
    }

    public void setSpeedY(int speed) {
        speedY = speed;
    }

    public void setSpeedZ(int speed) {
        speedZ = speed;
    }

    public int getSpeedX() {
        return speedX;
    }

    public int getSpeedY() {
        return speedY;
    }

    /** speedZ is kept. */
    public void resetSpeed() {
        speedX = 0;
        speedY = 0;
    }

    public short getSpeed() {
        return speed;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public int getRange() {
        return range;
    }

    public void moveUp(int speed) {
        speedX = 0;
        speedY = -speed;
    }

    public void moveDown(int speed) {
        speedX = 0;
        speedY = speed;
    }

    public void moveLeft(int speed) {
        speedX = -speed;
        speedY = 0;
    }

    public void moveRight(int speed) {
        speedX = speed;
        speedY = 0;
    }

    /** Moves the foot point by (dx, dy). */
    public void move(int dx, int dy) {
        posX += dx;
        posY += dy;
    }

    /** One tick of motion. Z moves opposite to speedZ, so a positive speedZ lowers posZ. */
    public void advance() {
        posX += speedX;
        posY += speedY;
        posZ -= speedZ;
    }

    /** Undoes the X and Y part of the last advance. */
    public void retreat() {
        // Uses the current speeds, so it undoes the last advance exactly only while speedX and
        // speedY are unchanged since then; a blocker check must retreat before it changes the
        // direction.
        posX -= speedX;
        posY -= speedY;
    }

    /** One tick of a drop: posZ falls by speedZ. */
    public void fall() {
        posZ -= speedZ;
    }

    /** True once a move upward has reached y. */
    public boolean moveUpTo(int y) {
        // Compares with <= so a step that overshoots still ends the move: from 102 by 4 the object
        // lands on 98, which counts as reaching 100.
        return posY <= y;
    }

    /** True once a move downward has reached y. */
    public boolean moveDownTo(int y) {
        return posY >= y;
    }

    public boolean moveLeftTo(int x) {
        return posX <= x;
    }

    public boolean moveRightTo(int x) {
        return posX >= x;
    }

    /** Sets the way a scripted move goes (keypad code) and how many ticks it lasts. */
    public void setMotion(byte direction, short ticks) {
        this.direction = direction;
        moveTime = ticks;
    }

    public int getMoveTime() {
        return moveTime;
    }

    public void setMoveTime(int ticks) {
        moveTime = ticks;
    }

    // === Collision ===

    /**
     * True when the given box of this object, with its foot point at (x, y), overlaps the
     * rectangle (rx, ry, rw, rh). Every caller passes mode 1: a plain rectangle test.
     */
    public boolean hitsRect(int x, int y, int rx, int ry, int rw, int rh, int box, int mode) {
        int left = getEdgeX(x, box);
        int top = getEdgeY(y, box);
        // Strict < on all four sides: boxes that only share an edge do not overlap, e.g. a box
        // over x 0..10 and a rectangle starting at x 10. mode is not read.
        return left < rx + rw && rx < left + getSpanWidth(box)
                && top < ry + rh && ry < top + getSpanHeight(box);
    }

    /**
     * True when box otherBox of other, with its foot point at (ox, oy), overlaps box box of this
     * object with its foot point at (x, y). Every caller passes mode 1.
     */
    public boolean collidesWith(Actor2 other, int ox, int oy, int otherBox, int x, int y, int box, int mode) {
        // The other object's box becomes a plain rectangle at the foot point passed for it, then
        // this object's box is tested against it; both foot points are arguments, so either may be
        // a trial position rather than the current one.
        return hitsRect(x, y, other.getEdgeX(ox, otherBox), other.getEdgeY(oy, otherBox),
                other.getSpanWidth(otherBox), other.getSpanHeight(otherBox), box, mode);
    }

    // === Flags and state ===

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public int getTimer() {
        return timer;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * Shows or hides the hit number above the object (the renderer hides it once damageNumberTicks
     * has run out). The number is drawn only while damageNumberTicks counts down, so nothing more is
     * kept; the object itself stays drawn while {@link #visible} is set.
     */
    public void setVisible(boolean numberVisible) {
    }

    /** Whether the object is down; only the objects that can die override this. */
    public boolean isDead() {
        return false;
    }
}
