/**
 * A positioned actor with its own per-axis speeds. Its width and height are cached from frame 0 of
 * the loaded image.
 */
public final class Sprite
extends Actor2 {
    short typeId;
    short subId;
    byte facing;
    byte flags;
    int level;
    private int speedX;
    private int speedY;
    private int speedZ;
    int posX;
    int posY;
    int posZ;
    private int range;
    int width;
    int height;
    private boolean active;
    int tick;

    public final void loadImage(String imagePath) {
        super.loadImageData(imagePath);
        // The size is cached once here. Image changes made through Actor2 directly do not update
        // it.
        this.width = super.getFrameWidth(0);
        this.height = super.getFrameHeight(0);
    }

    /**
     * Copies the image data and identity fields, then recomputes the size from the copied frames.
     * Position, speeds, range, subId and active are not copied.
     */
    public final void copyFrom(Sprite other) {
        super.copyActor(other);
        this.level = other.level;
        this.typeId = other.typeId;
        this.facing = other.facing;
        this.flags = other.flags;
        this.width = super.getFrameWidth(0);
        this.height = super.getFrameHeight(0);
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean flag) {
        this.active = flag;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setPosition(int x, int y, int z) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final void setPosY(int posY) {
        this.posY = posY;
    }

    public final int getPosY() {
        return this.posY;
    }

    public final int getPosZ() {
        return this.posZ;
    }

    public final void move(int dx, int dy) {
        this.posX += dx;
        this.posY += dy;
    }

    /**
     * Z moves opposite to speedZ, so a positive speedZ lowers posZ.
     */
    public final void advance() {
        this.posX += this.speedX;
        this.posZ -= this.speedZ;
        this.posY += this.speedY;
    }

    /**
     * This reverses only the X and Y parts of advance. posZ keeps the change that advance made.
     */
    public final void retreat() {
        this.posX -= this.speedX;
        this.posY -= this.speedY;
    }

    public final void setRange(int range) {
        this.range = range;
    }

    public final int getRange() {
        return this.range;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setSpeedX(int speed) {
        this.speedX = speed;
    }

    public final int getSpeedX() {
        return this.speedX;
    }

    public final void setSpeedY(int speed) {
        this.speedY = speed;
    }

    public final int getSpeedY() {
        return this.speedY;
    }

    public final void setSpeedZ(int speed) {
        this.speedZ = speed;
    }

    /**
     * speedZ is kept.
     */
    public final void resetSpeed() {
        this.speedY = 0;
        this.speedX = 0;
    }

    public final void setUpward(int speed) {
        this.speedX = 0;
        this.speedY = speed;
    }

    /**
     * The sign is flipped here, so callers pass a positive magnitude. For example, 3 sets speedY
     * to -3.
     */
    public final void setDownward(int speed) {
        this.speedX = 0;
        this.speedY = - speed;
    }

    public final void setForward(int speed) {
        this.speedX = speed;
        this.speedY = 0;
    }

    /**
     * A positive argument gives a negative speedX. For example, 4 sets speedX to -4.
     */
    public final void setBackward(int speed) {
        this.speedX = - speed;
        this.speedY = 0;
    }
}
