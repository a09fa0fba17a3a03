/*
 * Draws one frame of a level and moves the player against the level's exits and blocking
 * rectangles. It works on object arrays and a camera rectangle that are handed in through the
 * setters. The setters must run before initDrawOrder, which sizes the depth table from the current
 * array lengths. render then refills and sorts that table every frame, so the arrays must keep
 * those lengths until initDrawOrder runs again. The four resolveMove methods test exits first and
 * blockers second: a passable exit sets the public triggered, exitTargetMap and exitDirection
 * fields, and a locked one shows a message through the Game. The camera rectangle is shared with
 * its owner and is moved in place by the centring, stepping, clamping and shake code.
 */
import javax.microedition.lcdui.Graphics;

/**
 * GUI
 * 关卡渲染器，负责将关卡数据、玩家、怪物、投射物、陷阱等各种元素绘制到屏幕上
 * 实现Y轴深度排序、摄像机跟随，并处理出口触发与阻挡物碰撞
 */
public final class LevelRenderer {
    /**
     * 当前关卡对象，包含属性数据
     */
    private Level level;
    /**
     * 玩家
     */
    private PlayerUnit player;
    /**
     * 怪物列表
     */
    private Monster[] monsters;
    /**
     * 投射物列表
     */
    private Projectile[] bosses;
    /**
     * 陷阱/障碍物列表
     */
    private Trap[] npcs;
    /**
     * 特效列表
     */
    private Actor[] effects;
    /**
     * 物品列表（按下标取用，叠加在玩家身上绘制）
     */
    private Actor[] skillAnimations;
    /**
     * 宝箱列表
     */
    private Actor[] bullets;
    /**
     * 平台列表
     */
    private Actor[] effectSlots;
    /**
     * 动态装饰物列表
     */
    private Actor[] doors;
    /**
     * 覆盖层列表
     */
    private Actor[] overlays;
    /**
     * 栅栏门列表
     */
    private Actor[] gates;
    /**
     * 开关列表
     */
    private Sprite[] pickups;
    /**
     * 精灵表数组
     */
    private SpriteSheet[] spriteSheets;
    /**
     * 摄像机视口区域（世界坐标系中），表示当前可见范围
     */
    private Rect camera;
    /**
     * 触发的出口目标ID，-1表示无
     */
    public int exitTargetMap = -1;
    /**
     * 触发的出口方向编码，-1表示无
     */
    public byte exitDirection = (byte) -1;
    /**
     * 触发标志，true表示已进入可通过的出口
     */
    public boolean triggered = false;
    /**
     * 渲染深度排序数组，存储所有待渲染对象的 [类型, 索引, Y坐标]
     * 类型: 0=关卡物品, 1=玩家, 2=怪物, 3=投射物, 4=陷阱, 5=栅栏门, 6=特效, 7=宝箱, 8=平台, 9=开关, 10=关卡角色
     */
    private int[][] drawOrder;
    /**
     * 各类对象在排序数组中的区间边界
     * 索引: 0=怪物起点, 1=投射物起点, 2=陷阱起点, 3=栅栏门起点, 4=特效起点, 5=宝箱起点, 6=平台起点, 7=开关起点, 8=关卡角色起点, 9=总长度
     */
    private int[] sectionOffsets;
    /**
     * 引擎
     */
    private Game game;

    /**
     * 方向反转映射表，用于把玩家放到对应出口的对面
     */
    private static final byte[] DIRECTION_FLIP = new byte[]{
            (byte) 11,
            (byte) 10,
            (byte) 9,
            (byte) 8,
            (byte) 15,
            (byte) 14,
            (byte) 13,
            (byte) 12,
            (byte) 3,
            (byte) 2,
            (byte) 1,
            (byte) 0,
            (byte) 7,
            (byte) 6,
            (byte) 5,
            (byte) 4,
            (byte) 21,
            (byte) 20,
            (byte) 23,
            (byte) 22,
            (byte) 17,
            (byte) 16,
            (byte) 19,
            (byte) 18
    };

    /**
     * 帧计数器，用于隐藏世界时的闪烁效果
     */
    private int frameCounter;

    static {
        // 渐变色表（未使用）
    }

    /**
     * 引擎
     *
     * @param game 引擎实例
     */
    public LevelRenderer(Game game) {
        // The Game instance is used here only to show exit messages; every other Game access in
        // this class goes through static members.
        this.game = game;
    }

    /**
     * 设置当前关卡
     *
     * @param level 关卡数据对象
     */
    public final void setLevel(Level level) {
        // initDrawOrder and every movement and render method read this level's triggers, blockers,
        // sizes and image tables, so it must be set before any of them runs.
        this.level = level;
    }

    /**
     * 设置玩家实体
     *
     * @param player 玩家单位对象
     */
    public final void setPlayer(PlayerUnit player) {
        this.player = player;
    }

    /**
     * 设置怪物列表
     *
     * @param monsters 怪物单位数组
     */
    public final void setMonsters(Monster[] monsters) {
        this.monsters = monsters;
    }

    /**
     * 设置投射物列表
     *
     * @param bosses 投射物数组
     */
    public final void setBosses(Projectile[] bosses) {
        this.bosses = bosses;
    }

    /**
     * 设置陷阱列表
     *
     * @param npcs 陷阱实体数组
     */
    public final void setNpcs(Trap[] npcs) {
        this.npcs = npcs;
    }

    /**
     * 设置栅栏门列表
     *
     * @param gates 栅栏门数组
     */
    public final void setGates(Actor[] gates) {
        this.gates = gates;
    }

    /**
     * 设置特效列表
     *
     * @param effects 特效实体数组
     */
    public final void setEffects(Actor[] effects) {
        this.effects = effects;
    }

    /**
     * 设置宝箱列表
     *
     * @param bullets 宝箱实体数组
     */
    public final void setBullets(Actor[] bullets) {
        this.bullets = bullets;
    }

    /**
     * 设置物品列表
     *
     * @param skillAnimations 物品实体数组
     */
    public final void setSkillAnimations(Actor[] skillAnimations) {
        this.skillAnimations = skillAnimations;
    }

    /**
     * 设置平台列表
     *
     * @param effectSlots 平台实体数组
     */
    public final void setEffectSlots(Actor[] effectSlots) {
        this.effectSlots = effectSlots;
    }

    /**
     * 设置覆盖层列表
     *
     * @param overlays 覆盖层实体数组
     */
    public final void setOverlays(Actor[] overlays) {
        this.overlays = overlays;
    }

    /**
     * 设置动态装饰物列表
     *
     * @param doors 装饰物实体数组
     */
    public final void setDoors(Actor[] doors) {
        this.doors = doors;
    }

    /**
     * 设置开关列表
     *
     * @param pickups 开关实体数组
     */
    public final void setPickups(Sprite[] pickups) {
        this.pickups = pickups;
    }

    /**
     * 设置精灵表数组
     *
     * @param sheets 精灵表数组
     */
    public final void setSpriteSheets(SpriteSheet[] sheets) {
        this.spriteSheets = sheets;
    }

    /**
     * 设置摄像机视口（共享引用）
     *
     * @param camera 摄像机边界矩形
     */
    public final void setCamera(Rect camera) {
        // Only the reference is kept, and every camera method and render write this same object's
        // x and y, so the owner sees each move, clamp and shake as it happens.
        this.camera = camera;
    }

    // === Camera Control Methods ===

    /**
     * 关卡切换后把玩家放到与给定方向相反的出口旁
     * 根据出口方向将玩家放置在出口外侧，留出余量
     * @param direction 进入时的方向编码
     */
    public final void alignPlayer(byte direction) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\u8bbe\u7f6e\u4e3b\u89d2\u4f4d\u7f6e:").append(direction);
        buffer.toString();
        // Scans the level's exits for the first one whose direction code, in column 5, equals
        // DIRECTION_FLIP[direction], and places the player beside it. Columns 0 and 1 hold the
        // exit's x and y, and columns 2 and 3 its width and height. A direction outside 0..23
        // throws ArrayIndexOutOfBoundsException on the table lookup, and if no exit matches, the
        // player's position is left unchanged.
        for (int i = 0; i < level.triggers.length; i++) {
            if (level.triggers[i][5] == LevelRenderer.DIRECTION_FLIP[direction]) {
                // The groups match the code ranges the resolveMove methods test: 0-3 and 16-17 are
                // fired by resolveMoveDown, 4-7 and 18-19 by resolveMoveLeft, 8-11 and 20-21 by
                // resolveMoveUp, and 12-15 and 22-23 by resolveMoveRight. Every value
                // DIRECTION_FLIP holds lies in 0..23, so it falls in one of these groups.
                switch (level.triggers[i][5]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 16:
                    case 17:
                        // Exits with these codes sit on the matching exit's top edge: the player
                        // is centred horizontally on it and lifted above it by the move speed, so
                        // the next frame does not fire the same exit again.
                        player.setPosition(level.triggers[i][0] + (level.triggers[i][2] >> 1), level.triggers[i][1] - player.getSpeed());
                        break;
                    // Worked example for this group: an exit at x 100 and y 50, 20 wide and 40
                    // high, with a player 24 wide and speed 4, gives the position (100 + 20 + 12 +
                    // 4, 50 + 20) = (136, 70).
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 18:
                    case 19:
                        // The player is placed to the right of the exit rectangle. The gap is half
                        // the player's width plus the move speed, and the player is vertically
                        // centred on the exit.
                        player.setPosition(level.triggers[i][0] + level.triggers[i][2] + (player.getWidth() >> 1) + player.getSpeed(), level.triggers[i][1] + (level.triggers[i][3] >> 1));
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 20:
                    case 21:
                        // The player is placed below the exit's bottom edge. The offset is the
                        // player's height plus the move speed, because the player's Y is used as
                        // its bottom.
                        player.setPosition(level.triggers[i][0] + (level.triggers[i][2] >> 1), level.triggers[i][1] + level.triggers[i][3] + player.getHeight() + player.getSpeed());
                        break;
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 22:
                    case 23:
                        // The player is placed mirrored to the left of the exit, using the same
                        // half width plus move speed as the right-side case.
                        player.setPosition(level.triggers[i][0] - (player.getWidth() >> 1) - player.getSpeed(), level.triggers[i][1] + (level.triggers[i][3] >> 1));
                        break;
                }
                // Returning after the first match means a later exit with the same code is never
                // used as the arrival point.
                return;
            }
        }
    }

    /**
     * 将摄像机立即居中到世界坐标点
     * @param worldX 世界X坐标
     * @param worldY 世界Y坐标
     */
    public final void centerCameraOn(int worldX, int worldY) {
        // camera.right and camera.bottom are used as the viewport's width and height, so the point
        // ends up at the viewport's centre. For a 176 by 208 viewport, centring on (300, 400)
        // gives x 212 and y 296. Unlike centerCameraOnPlayer, nothing here clamps the result to
        // the level.
        Rect cam = this.camera;
        cam.x = worldX - (this.camera.right >> 1);
        cam = this.camera;
        cam.y = worldY - (this.camera.bottom >> 1);
    }

    /**
     * 按方向向量将摄像机中心向目标点步进
     * 当摄像机中心与目标的距离不超过一步时返回true
     * @param targetX 目标X坐标
     * @param targetY 目标Y坐标
     * @param speed 速度因子（Q8.8）
     * @return 摄像机是否已到达目标位置
     */
    public final boolean stepCameraToward(int targetX, int targetY, int speed) {
        // TrigMath.stepDirection is asked for a direction from the current viewport centre to the
        // target. Each component is then scaled by speed as an 8.8 fixed-point factor: 256 keeps
        // the component as it is and 128 halves it. The shift rounds toward negative infinity, so
        // a negative step can come out one larger than its positive mirror.
        int[] dir = TrigMath.stepDirection(this.camera.x + (this.camera.right >> 1), this.camera.y + (this.camera.bottom >> 1), targetX, targetY);
        int deltaX = (dir[0] * speed) >> 8;
        int deltaY = (dir[1] * speed) >> 8;
        Rect cam = this.camera;
        // The camera is moved before the arrival test, so the test judges the new centre. No level
        // clamping is applied to this step.
        cam.x += deltaX;
        cam = this.camera;
        cam.y += deltaY;
        // The absolute step sizes become the tolerance: arrival means the new centre lies within
        // one step of the target on both axes. For example, a step of (3, -2) toward (100, 50)
        // returns true once the centre is within x 97..103 and y 48..52. An axis whose step is 0
        // needs an exact match.
        deltaX = TrigMath.abs(deltaX);
        deltaY = TrigMath.abs(deltaY);
        if (this.camera.x + (this.camera.right >> 1) >= targetX - deltaX // x目标点 vs 摄像机+半个宽度，相差不到移动步长
                && this.camera.x + (this.camera.right >> 1) <= targetX + deltaX // x摄像机+半个宽度 vs 目标点，相差不到移动步长
                && this.camera.y + (this.camera.bottom >> 1) >= targetY - deltaY // y目标点 vs 摄像机+半个高度，相差不到移动步长
                && this.camera.y + (this.camera.bottom >> 1) <= targetY + deltaY) { // y摄像机+半个高度 vs 目标点，相差不到移动步长
            // 摄像机大致对准目标
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将摄像机中心对准玩家
     * @param unused 保留参数
     */
    public final void centerCameraOnPlayer(byte unused) {
        // Adding (target - x - half width) to x is the same as setting x to target minus half the
        // width, so the player's bound point becomes the centre in one step. shiftCamera(0, 0)
        // then only clamps the result to the level.
        Rect cam = this.camera;
        cam.x += player.getBoundX((byte) 0) - this.camera.x - (this.camera.right >> 1);
        cam = this.camera;
        cam.y += player.getBoundY((byte) 0) - this.camera.y - (this.camera.bottom >> 1);
        shiftCamera(0, 0);
    }

    /**
     * 将摄像机中心对准指定演员（平滑跟随，除以4衰减），并应用边界限制
     * @param actor 跟随目标演员
     * @param unused1 保留参数
     * @param unused2 保留参数
     */
    public final void centerCameraOnActor(Actor2 actor, byte unused1, byte unused2) {
        // Each call moves a quarter of the remaining gap, so the camera eases toward the actor.
        // With the actor's bound X at 200, camera x 0 and width 176, the gap is 112 and the step
        // is 28; on the next call the gap is 84 and the step 21. The shift rounds down, so a
        // positive gap of 1 to 3 moves nothing while a gap of -1 to -3 still moves -1.
        int deltaX = (actor.getBoundX((byte) 0) - this.camera.x - (this.camera.right >> 1)) >> 2;
        int deltaY = (actor.getBoundY((byte) 0) - this.camera.y - (this.camera.bottom >> 1)) >> 2;
        shiftCamera(deltaX, deltaY);
    }

    /**
     * 摄像机平移偏移，并限制在关卡边界内
     * @param dx X轴偏移量
     * @param dy Y轴偏移量
     */
    private void shiftCamera(int dx, int dy) {
        // The offset is applied first, and the clamp below only runs when some edge of the moved
        // viewport lies outside the level.
        this.camera.x += dx;
        this.camera.y += dy; // 摄像机视口运动偏移

        if (this.camera.x < 0 || this.camera.y < 0
                || this.camera.x + this.camera.right > level.width
                || this.camera.y + this.camera.bottom > level.height) {

            // The loops step one pixel per pass, left, top, right, bottom, in that order. When the
            // level is narrower than the viewport, the right loop runs last and leaves x negative.
            // For example, a level 160 wide and a viewport 176 wide leave x at -16, lining the
            // viewport up with the level's right edge; the same holds vertically.
            while (this.camera.x < 0) {
                ++this.camera.x;
            }

            while (this.camera.y < 0) {
                ++this.camera.y;
            }

            while (this.camera.x + this.camera.right > level.width) {
                --this.camera.x;
            }

            while (this.camera.y + this.camera.bottom > level.height) {
                --this.camera.y;
            }

        }
    }

    // === 移动与碰撞 ===

    /**
     * 演员移动后检查阻挡物并与之保持位置，若与任一阻挡物重叠则回退移动
     * @param actor 演员对象
     * @param unused1 保留参数
     * @param unused2 保留参数
     */
    public final void moveActorWithCollision(Actor2 actor, int unused1, int unused2) {
        // advance is called first, and every check below judges the moved position. The nudge
        // loops treat posX as the centre and posY as the bottom.
        actor.advance();
        // The one-pixel nudges only run when the mode 0 edge and span box has left the level on
        // some side.
        if (actor.getEdgeX(actor.getPosX(), 0) >= 0
                && actor.getEdgeY(actor.getPosY(), 0) >= 0
                && actor.getEdgeX(actor.getPosX(), 0) + actor.getSpanWidth(0) <= level.width
                && actor.getEdgeY(actor.getPosY(), 0) + actor.getSpanHeight(0) <= level.height) {
        } else {

            // Each loop moves one pixel per pass until that side is back inside. For example, posX
            // 5 with width 24 needs 7 passes to reach posX 12. The right and bottom loops run
            // last, so they decide the result when the level is smaller than the actor.
            while (actor.getPosX() - (actor.getWidth() >> 1) < 0) {
                actor.move(1, 0);
            }

            while (actor.getPosY() - actor.getHeight() < 0) {
                actor.move(0, 1);
            }

            while (actor.getPosX() + (actor.getWidth() >> 1) > level.width) {
                actor.move(-1, 0);
            }

            while (actor.getPosY() > level.height) {
                actor.move(0, -1);
            }

            // setActivated(true) is also called after a blocker hit, so the flag is raised by
            // either correction this call makes. Nothing here clears it.
            actor.setActivated(true);
        }

        // Blockers are tested with mode 1 at the moved position. The first overlap calls retreat
        // and returns, so blockers after it in the array are not checked on this call.
        int checkMode = 1;
        for (int i = 0; i < level.blockers.length; i++) {
            if (actor.hitsRect(
                    actor.getPosX(), actor.getPosY(), 
                    level.blockers[i][0], level.blockers[i][1], 
                    level.blockers[i][2], level.blockers[i][3],
                    checkMode, 1)) {
                        // 碰撞了
                actor.retreat();
                actor.resetSpeed();
                actor.setActivated(true);
                return;
            }
        }

    }

    /**
     * 推进玩家移动，并将玩家限制在关卡边界内
     * @param side 保留参数
     */
    public final void keepPlayerInBounds(int unused) {
        // Applies the same advance and one-pixel edge nudging as moveActorWithCollision, but for
        // the player only, with no blocker test and no setActivated call. For the player, blockers
        // are resolved by the resolveMove methods.
        player.advance();
        if (player.getEdgeX(player.getPosX(), 0) >= 0
                && player.getEdgeY(player.getPosY(), 0) >= 0
                && player.getEdgeX(player.getPosX(), 0) + player.getSpanWidth(0) <= level.width
                && player.getEdgeY(player.getPosY(), 0) + player.getSpanHeight(0) <= level.height) {
        } else {

            while (player.getPosX() - (player.getWidth() >> 1) < 0) {
                player.move(1, 0);
            }

            while (player.getPosY() - player.getHeight() < 0) {
                player.move(0, 1);
            }

            while (player.getPosX() + (player.getWidth() >> 1) > level.width) {
                player.move(-1, 0);
            }

            while (player.getPosY() > level.height) {
                player.move(0, -1);
            }

        }
    }

    /**
     * 玩家向上移动时检查出口（方向8-11、20-21）与阻挡物；
     * 碰到阻挡物时把玩家推到阻挡物下方，并沿阻挡物侧滑
     * @param unused1 保留参数
     * @param unused2 保留参数
     */
    public final void resolveMoveUp(int unused1, int unused2) {
        // Only exits coded 8-11 or 20-21 are tested, with the player's mode 0 box. The first exit
        // hit decides the outcome and ends the call, so blockers are not resolved on that frame.
        for (int i = 0; i < level.triggers.length; i++) {
            if ((level.triggers[i][5] >= 8 && level.triggers[i][5] <= 11 || level.triggers[i][5] >= 20 && level.triggers[i][5] <= 21)
                    && player.hitsRect(player.getPosX(), player.getPosY(), level.triggers[i][0], level.triggers[i][1], level.triggers[i][2], level.triggers[i][3], 0, 1)) {
                // While Game.currentLevel is 8 and Game.exitUnlocked is false, every exit in this
                // group only shows its message, whatever the story progress.
                if (Game.currentLevel == 8 && !Game.exitUnlocked) {
                    game.showMessage(true, -1, level.exitMessages[i]);
                    return;
                }
                // Column 6 holds the story progress an exit needs: a value of 3 lets the exit fire
                // once Game.storyProgress reaches 3. Column 4 is copied as the target map and
                // column 5 as the exit code. triggered is set here but is never cleared in this
                // class.
                if (Game.storyProgress >= level.triggers[i][6]) {
                    triggered = true;
                    exitTargetMap = level.triggers[i][4];
                    exitDirection = (byte) level.triggers[i][5];
                    return;
                }
                // exitMessages is indexed by the trigger index, so the level needs a message entry
                // for every trigger.
                game.showMessage(true, -1, level.exitMessages[i]);
                return;
            }
        }
        // savedMove keeps the sideways speed that survives the push. It stays 0 when the player
        // fits inside the blocker's span.
        int savedMove = 0;
        for (int i = 0; i < level.blockers.length; i++) {
            if (player.hitsRect(player.getPosX(), player.getPosY(), level.blockers[i][0], level.blockers[i][1], level.blockers[i][2], level.blockers[i][3], 1, 1)) {
                // This block moves the player just below the blocker's bottom edge (+1 pixel
                // clear) and picks a sideways nudge of half the move speed toward the nearer side,
                // so the player slides around corners.
                adjust: {
                    // When the player's mode 0 box is no wider than the blocker, the player's left
                    // edge picks the side. At or left of the blocker's left edge it slides left;
                    // fully inside the blocker it does not slide; otherwise it slides right. When
                    // the player is wider, the two mode 1 centres are compared, and a tie slides
                    // left.
                    if (player.getSpanWidth(0) <= level.blockers[i][2]) {
                        if (player.getEdgeX(player.getPosX(), 0) <= level.blockers[i][0]) {
                            // -player.getSpeed() >> 1 negates before shifting, so speed 5 gives -3
                            // while the right-hand nudge gives 2. For odd speeds the left slide is
                            // one pixel larger.
                            player.setSpeedX(-player.getSpeed() >> 1);
                            // The vertical speed moves the mode 1 top edge to one pixel below the
                            // blocker. A blocker at y 100 with height 20, and a top edge at 115,
                            // give 120 - 115 + 1 = 6, which leaves the top at 121.
                            player.setSpeedY(level.blockers[i][1] + level.blockers[i][3] - player.getEdgeY(player.getPosY(), 1) + 1);
                            savedMove = player.getSpeedX();
                            break adjust;
                        }
                        if (player.getEdgeX(player.getPosX(), 0) + player.getSpanWidth(0) < level.blockers[i][0] + level.blockers[i][2]) {
                            player.setSpeedX(0);
                            player.setSpeedY(level.blockers[i][1] + level.blockers[i][3] - player.getEdgeY(player.getPosY(), 1) + 1);
                            break adjust;
                        }
                    } else if (player.getEdgeX(player.getPosX(), 1) + (player.getSpanWidth(1) >> 1) <= level.blockers[i][0] + (level.blockers[i][2] >> 1)) {
                        player.setSpeedX(-player.getSpeed() >> 1);
                        player.setSpeedY(level.blockers[i][1] + level.blockers[i][3] - player.getEdgeY(player.getPosY(), 1) + 1);
                        savedMove = player.getSpeedX();
                        break adjust;
                    }
                    player.setSpeedX(player.getSpeed() >> 1);
                    player.setSpeedY(level.blockers[i][1] + level.blockers[i][3] - player.getEdgeY(player.getPosY(), 1) + 1);
                    savedMove = player.getSpeedX();
                }
                // advance applies the push and the slide as one move. The speed is then left as
                // the slide alone with no vertical part, and resolveBlockers(1) retreats if the
                // new position still overlaps any blocker, such as one lying next to the first.
                player.advance();
                player.setSpeedX(savedMove);
                player.setSpeedY(0);
                resolveBlockers(1);
                // Only the first overlapping blocker is resolved per call.
                return;
            }
        }
    }

    /**
     * 玩家向下移动时检查出口（方向0-3、16-17）与阻挡物；
     * 碰到阻挡物时把玩家推到阻挡物上方，并沿阻挡物侧滑
     * @param unused1 保留参数
     * @param unused2 保留参数
     */
    public final void resolveMoveDown(byte unused1, byte unused2) {
        // Follows resolveMoveUp for exits coded 0-3 and 16-17, with the same story-progress gate
        // in column 6 but without the level-specific lock.
        for (int i = 0; i < level.triggers.length; i++) {
            if ((level.triggers[i][5] >= 0 && level.triggers[i][5] <= 3 || level.triggers[i][5] >= 16 && level.triggers[i][5] <= 17)
                    && player.hitsRect(player.getPosX(), player.getPosY(), level.triggers[i][0], level.triggers[i][1], level.triggers[i][2], level.triggers[i][3], 0, 1)) {
                if (Game.storyProgress >= level.triggers[i][6]) {
                    triggered = true;
                    exitTargetMap = level.triggers[i][4];
                    exitDirection = (byte) level.triggers[i][5];
                    return;
                }
                game.showMessage(true, -1, level.exitMessages[i]);
                return;
            }
        }
        int savedMove = 0;
        for (int i = 0; i < level.blockers.length; i++) {
            if (player.hitsRect(player.getPosX(), player.getPosY(), level.blockers[i][0], level.blockers[i][1], level.blockers[i][2], level.blockers[i][3], 1, 1)) {
                adjust: {
                    // The side is chosen exactly as in resolveMoveUp: edge tests when the player
                    // is no wider than the blocker, and a centre comparison when it is wider.
                    if (player.getSpanWidth(0) <= level.blockers[i][2]) {
                        if (player.getEdgeX(player.getPosX(), 0) <= level.blockers[i][0]) {
                            player.setSpeedX(-player.getSpeed() >> 1);
                            // The vertical speed moves the mode 1 bottom edge to one pixel above
                            // the blocker's top. With the bottom at 104 and the blocker's top at
                            // 100, the speed is -(104 - 100 + 1) = -5, which leaves the bottom at
                            // 99.
                            player.setSpeedY(-(player.getEdgeY(player.getPosY(), 1) + player.getSpanHeight(1) - level.blockers[i][1] + 1));
                            savedMove = player.getSpeedX();
                            break adjust;
                        }
                        if (player.getEdgeX(player.getPosX(), 0) + player.getSpanWidth(0) < level.blockers[i][0] + level.blockers[i][2]) {
                            player.setSpeedX(0);
                            player.setSpeedY(-(player.getEdgeY(player.getPosY(), 1) + player.getSpanHeight(1) - level.blockers[i][1] + 1));
                            break adjust;
                        }
                    } else if (player.getEdgeX(player.getPosX(), 1) + (player.getSpanWidth(1) >> 1) <= level.blockers[i][0] + (level.blockers[i][2] >> 1)) {
                        player.setSpeedX(-player.getSpeed() >> 1);
                        player.setSpeedY(-(player.getEdgeY(player.getPosY(), 1) + player.getSpanHeight(1) - level.blockers[i][1] + 1));
                        savedMove = player.getSpeedX();
                        break adjust;
                    }
                    player.setSpeedX(player.getSpeed() >> 1);
                    player.setSpeedY(-(player.getEdgeY(player.getPosY(), 1) + player.getSpanHeight(1) - level.blockers[i][1] + 1));
                    savedMove = player.getSpeedX();
                }
                // The push and slide are applied together, and then only the sideways slide is
                // kept as the player's speed before the final overlap check.
                player.advance();
                player.setSpeedX(savedMove);
                player.setSpeedY(0);
                resolveBlockers(1);
            }
        }
    }

    /**
     * 玩家向右移动时检查出口（方向12-15、22-23）与阻挡物；
     * 碰到阻挡物时把玩家推到阻挡物左侧，并沿阻挡物滑动
     * @param unused1 保留参数
     * @param unused2 保留参数
     */
    public final void resolveMoveRight(byte unused1, byte unused2) {
        // Tests exits coded 12-15 and 22-23. Blockers are handled by resolveMoveUp's logic turned
        // on its side: the push runs along X and the slide along Y.
        for (int i = 0; i < level.triggers.length; i++) {
            if ((level.triggers[i][5] >= 12 && level.triggers[i][5] <= 15 || level.triggers[i][5] >= 22 && level.triggers[i][5] <= 23)
                    && player.hitsRect(player.getPosX(), player.getPosY(), level.triggers[i][0], level.triggers[i][1], level.triggers[i][2], level.triggers[i][3], 0, 1)) {
                if (Game.storyProgress >= level.triggers[i][6]) {
                    triggered = true;
                    exitTargetMap = level.triggers[i][4];
                    exitDirection = (byte) level.triggers[i][5];
                    return;
                }
                game.showMessage(true, -1, level.exitMessages[i]);
                return;
            }
        }
        int savedMove = 0;
        for (int i = 0; i < level.blockers.length; i++) {
            if (player.hitsRect(player.getPosX(), player.getPosY(), level.blockers[i][0], level.blockers[i][1], level.blockers[i][2], level.blockers[i][3], 1, 1)) {
                adjust: {
                    // When the player's mode 0 box is no taller than the blocker, the top edge
                    // picks the slide: at or above the blocker's top it slides up, fully inside it
                    // does not slide, otherwise it slides down. A taller player compares mode 1
                    // centres, and a tie slides up.
                    if (player.getSpanHeight(0) <= level.blockers[i][3]) {
                        if (player.getEdgeY(player.getPosY(), 0) <= level.blockers[i][1]) {
                            // The horizontal speed moves the mode 1 right edge to one pixel left
                            // of the blocker. A right edge at 58 and a blocker x of 55 give -(58 -
                            // 55 + 1) = -4, which leaves the right edge at 54.
                            player.setSpeedX(-(player.getEdgeX(player.getPosX(), 1) + player.getSpanWidth(1) - level.blockers[i][0] + 1));
                            player.setSpeedY(-player.getSpeed() >> 1);
                            savedMove = player.getSpeedY();
                            break adjust;
                        }
                        if (player.getEdgeY(player.getPosY(), 0) + player.getSpanHeight(0) < level.blockers[i][1] + level.blockers[i][3]) {
                            player.setSpeedX(-(player.getEdgeX(player.getPosX(), 1) + player.getSpanWidth(1) - level.blockers[i][0] + 1));
                            player.setSpeedY(0);
                            break adjust;
                        }
                    } else if (player.getEdgeY(player.getPosY(), 1) + (player.getSpanHeight(1) >> 1) <= level.blockers[i][1] + (level.blockers[i][3] >> 1)) {
                        player.setSpeedX(-(player.getEdgeX(player.getPosX(), 1) + player.getSpanWidth(1) - level.blockers[i][0] + 1));
                        player.setSpeedY(-player.getSpeed() >> 1);
                        savedMove = player.getSpeedY();
                        break adjust;
                    }
                    player.setSpeedX(-(player.getEdgeX(player.getPosX(), 1) + player.getSpanWidth(1) - level.blockers[i][0] + 1));
                    player.setSpeedY(player.getSpeed() >> 1);
                    savedMove = player.getSpeedY();
                }
                // After the combined move, only the vertical slide is kept as speed, and
                // resolveBlockers(1) retreats if another blocker is still overlapped.
                player.advance();
                player.setSpeedX(0);
                player.setSpeedY(savedMove);
                resolveBlockers(1);
                return;
            }
        }
    }

    /**
     * 玩家向左移动时检查出口（方向4-7、18-19）与阻挡物；
     * 碰到阻挡物时把玩家推到阻挡物右侧，并沿阻挡物滑动
     * @param unused1 保留参数
     * @param unused2 保留参数
     */
    public final void resolveMoveLeft(byte unused1, byte unused2) {
        // Tests exits coded 4-7 and 18-19, then resolves blockers the way resolveMoveRight does,
        // but pushes the player out to the blocker's right side.
        for (int i = 0; i < level.triggers.length; i++) {
            if ((level.triggers[i][5] >= 4 && level.triggers[i][5] <= 7 || level.triggers[i][5] >= 18 && level.triggers[i][5] <= 19)
                    && player.hitsRect(player.getPosX(), player.getPosY(), level.triggers[i][0], level.triggers[i][1], level.triggers[i][2], level.triggers[i][3], 0, 1)) {
                if (Game.storyProgress >= level.triggers[i][6]) {
                    triggered = true;
                    exitTargetMap = level.triggers[i][4];
                    exitDirection = (byte) level.triggers[i][5];
                    return;
                }
                game.showMessage(true, -1, level.exitMessages[i]);
                return;
            }
        }
        int savedMove = 0;
        for (int i = 0; i < level.blockers.length; i++) {
            if (player.hitsRect(player.getPosX(), player.getPosY(), level.blockers[i][0], level.blockers[i][1], level.blockers[i][2], level.blockers[i][3], 1, 1)) {
                adjust: {
                    if (player.getSpanHeight(0) <= level.blockers[i][3]) {
                        if (player.getEdgeY(player.getPosY(), 0) <= level.blockers[i][1]) {
                            // The horizontal speed moves the mode 1 left edge to one pixel right
                            // of the blocker. A blocker at x 40 and 10 wide ends at 50, so a left
                            // edge at 47 gets 50 - 47 + 1 = 4 and ends at 51.
                            player.setSpeedX(level.blockers[i][0] + level.blockers[i][2] - player.getEdgeX(player.getPosX(), 1) + 1);
                            player.setSpeedY(-player.getSpeed() >> 1);
                            savedMove = player.getSpeedY();
                            break adjust;
                        }
                        if (player.getEdgeY(player.getPosY(), 0) + player.getSpanHeight(0) < level.blockers[i][1] + level.blockers[i][3]) {
                            player.setSpeedX(level.blockers[i][0] + level.blockers[i][2] - player.getEdgeX(player.getPosX(), 1) + 1);
                            player.setSpeedY(0);
                            break adjust;
                        }
                    } else if (player.getEdgeY(player.getPosY(), 1) + (player.getSpanHeight(1) >> 1) <= level.blockers[i][1] + (level.blockers[i][3] >> 1)) {
                        player.setSpeedX(level.blockers[i][0] + level.blockers[i][2] - player.getEdgeX(player.getPosX(), 1) + 1);
                        player.setSpeedY(-player.getSpeed() >> 1);
                        savedMove = player.getSpeedY();
                        break adjust;
                    }
                    player.setSpeedX(level.blockers[i][0] + level.blockers[i][2] - player.getEdgeX(player.getPosX(), 1) + 1);
                    player.setSpeedY(player.getSpeed() >> 1);
                    savedMove = player.getSpeedY();
                }
                // As in the other directions, the push happens in a single advance, and the
                // vertical slide is kept as the speed for the next frame.
                player.advance();
                player.setSpeedX(0);
                player.setSpeedY(savedMove);
                resolveBlockers(1);
                return;
            }
        }
    }

    /**
     * 若玩家仍与任一阻挡物重叠，则回退本次移动
     * @param checkMode 碰撞检测模式
     */
    private void resolveBlockers(int checkMode) {
        // Checks the player's current position with the given mode, which is always 1 from the
        // callers in this class. On the first overlap it calls retreat, resets the speed and
        // raises the activated flag, and blockers after that one are not checked.
        for (int i = 0; i < level.blockers.length; i++) {
            if (player.hitsRect(player.getPosX(), player.getPosY(), level.blockers[i][0], level.blockers[i][1], level.blockers[i][2], level.blockers[i][3], checkMode, 1)) {
                player.retreat();
                player.resetSpeed();
                player.setActivated(true);
                return;
            }
        }
    }

    /**
     * 根据各类对象数量划分区间并分配深度排序数组
     */
    public final void initDrawOrder() {
        // Reads every array's length, so it must run after setLevel and all the array setters.
        // render writes each section by these offsets every frame, so a changed array length needs
        // a new call. skillAnimations, doors and overlays are not counted because render draws
        // them outside the sorted pass.
        this.sectionOffsets = new int[10];
        // The indices before this value hold the level's scenery placements followed by the
        // single player entry, which render writes at scenery.length.
        this.sectionOffsets[0] = level.scenery.length + 1;
        this.sectionOffsets[1] = this.sectionOffsets[0] + this.monsters.length;
        this.sectionOffsets[2] = this.sectionOffsets[1] + this.bosses.length;
        this.sectionOffsets[3] = this.sectionOffsets[2] + this.npcs.length;
        this.sectionOffsets[4] = this.sectionOffsets[3] + this.gates.length;
        this.sectionOffsets[5] = this.sectionOffsets[4] + this.effects.length;
        this.sectionOffsets[6] = this.sectionOffsets[5] + this.bullets.length;
        this.sectionOffsets[7] = this.sectionOffsets[6] + this.effectSlots.length;
        this.sectionOffsets[8] = this.sectionOffsets[7] + this.pickups.length;
        // Each offset is the start of the next section, and offset 9 is the total. For example,
        // with 3 scenery placements, 2 monsters and nothing else, the layout is 0..2 objects, 3 player,
        // 4..5 monsters, and the total is 6.
        this.sectionOffsets[9] = this.sectionOffsets[8] + level.actors.length;
        // Each row holds three ints: the type, the index within that type's array, and the sort
        // key. The rows are allocated once here and refilled by render on every frame.
        this.drawOrder = new int[this.sectionOffsets[9]][];
        for (int i = 0; i < this.drawOrder.length; i++) {
            this.drawOrder[i] = new int[3];
        }
        new StringBuffer().append("SprMap length:").append(this.drawOrder.length).toString();
    }

    /**
     * 判断以(x, y)为底部中心的区域是否与摄像机视口相交
     * @param x 中心X坐标
     * @param y 底部Y坐标
     * @param halfWidth 半宽
     * @param height 高度
     * @return 是否在视口内
     */
    public final boolean isInView(int x, int y, int halfWidth, int height) {
        // x is taken as the horizontal centre and y as the bottom. The comparisons are strict, so
        // a box that only touches the viewport edge counts as outside: with camera x 0, an object
        // at x -10 with half width 10 has its right edge at 0 and fails the first test.
        if (x + halfWidth > this.camera.x && x - halfWidth < this.camera.x + this.camera.right
                && y > this.camera.y && y - height < this.camera.y + this.camera.bottom) {
            return true;
        }
        return false;
    }

    // === Main Render Method ===

    /**
     * 绘制一帧：背景与远景，按Y坐标从小到大排序后依次绘制各对象，再绘制前景，
     * 最后处理摄像机震动与闪光效果
     * 绘制顺序：背景 → 远景 → 装饰物 → 实体（按Y排序） → 前景
     * @param graphics 图形上下文
     */
    public final void render(Graphics graphics) {
        // The counter only drives the flicker used while the background is hidden, and it is never
        // reset.
        ++this.frameCounter;

        // 绘制背景 和 远景物
        if (!Game.backgroundHidden) {
            // camera.left and camera.top are used as the screen origin and right and bottom as the
            // size, so the fill covers the whole viewport on screen.
            fillColorRect(graphics, level.getBackground(),
                    this.camera.left, this.camera.top,
                    this.camera.right, this.camera.bottom);

            // 绘制远景道具
            for (int i = 0; i < level.props.length; i++) {
                // Prop rows hold an image index, x, y and a transform in columns 0 to 3. An image
                // is drawn when its top-left corner lies in the viewport extended by imageMarginX
                // and imageMarginY to the left and above, so images that start just off-screen on
                // those sides still show.
                if (level.props[i][2] >= this.camera.y - level.imageMarginY
                        && level.props[i][2] <= this.camera.y + this.camera.bottom
                        && level.props[i][1] >= this.camera.x - level.imageMarginX
                        && level.props[i][1] <= this.camera.x + this.camera.right) {
                    // Column 3 picks the transform: 0 draws plainly, and 1, 2 and 3 pass transform
                    // codes 2, 1 and 3 to Game.drawImageRegion.
                    switch (level.props[i][3]) {
                        case 0:
                            graphics.drawImage(
                                    level.images[level.props[i][0]],
                                    level.props[i][1] - this.camera.x,
                                    level.props[i][2] - this.camera.y, 0);
                            break;

                        case 1:
                            Game.drawImageRegion(
                                    graphics,
                                    level.images[level.props[i][0]],
                                    2, level.props[i][1] - this.camera.x, level.props[i][2] - this.camera.y, 0);
                            break;

                        case 2:
                            Game.drawImageRegion(
                                    graphics,
                                    level.images[level.props[i][0]],
                                    1, level.props[i][1] - this.camera.x, level.props[i][2] - this.camera.y, 0);
                            break;

                        case 3:
                            Game.drawImageRegion(
                                    graphics,
                                    level.images[level.props[i][0]],
                                    3, level.props[i][1] - this.camera.x, level.props[i][2] - this.camera.y, 0);
                    }
                }
            }

            // Doors are drawn in array order beneath every sorted object, using the sprite sheet
            // picked by their state field. Each door animates on every frame the background is
            // shown, whether on screen or not; while the background is hidden, doors are neither
            // drawn nor animated.
            for (int i = 0; i < this.doors.length; i++) {
                this.spriteSheets[this.doors[i].state].drawFrame(
                        graphics,
                        this.doors[i].getPosX() - this.camera.x,
                        this.doors[i].getPosY() - this.camera.y,
                        this.doors[i].getFrame(),
                        this.doors[i].getFlip());
                this.doors[i].animate();
            }

        } else {
            // A counter remainder of 0 or 1 fills black and 2 or 3 fills white, so each colour
            // holds for two frames: counter 5 gives black and counter 6 gives white.
            if (this.frameCounter % 4 < 2) {
                // 隐藏世界效果: 双帧闪烁
                // 绘制黑色
                fillColorRect(graphics, 0,
                        this.camera.left, this.camera.top,
                        this.camera.right, this.camera.bottom);
            } else {
                // 绘制白色
                fillColorRect(graphics, 0xFFFFFF,
                        this.camera.left, this.camera.top,
                        this.camera.right, this.camera.bottom);
            }
        }

        // 深度排序：生成渲染顺序列表（按Y轴从小到大排列）
        int offset;
        // Scenery rows use the same four columns as props. Their key is y plus the image height,
        // which is the bottom edge, so scenery interleaves correctly with actors whose Y is their
        // feet.
        for (offset = 0; offset < level.scenery.length; offset++) {
            this.drawOrder[offset][0] = 0;   // 类型: 关卡物品
            this.drawOrder[offset][1] = offset;
            this.drawOrder[offset][2] = level.scenery[offset][2] // Y坐标
                    + level.images[level.scenery[offset][0]].getHeight(); // 加上图片高度，换算为底边
        }
        // 主角

        this.drawOrder[level.scenery.length][0] = 1;  // 类型: 主角
        // The player's single entry sits at scenery.length, which is sectionOffsets[0] - 1, and
        // the player is its only member, so the index column is 0.
        this.drawOrder[level.scenery.length][1] = 0;
        this.drawOrder[level.scenery.length][2] = player.getPosY();

        // 怪物

        offset = 0;
        // Each section loop walks its own slice of drawOrder while offset counts from 0 as the
        // index into that section's array. The slice bounds come from initDrawOrder, so the array
        // lengths must still match them.
        for (int i = this.sectionOffsets[0]; i < this.sectionOffsets[1]; i++) {
            this.drawOrder[i][0] = 2;
            this.drawOrder[i][1] = offset;
            this.drawOrder[i][2] = this.monsters[offset].getPosY();
            offset++;
        }
        // 投射物

        offset = 0;
        for (int i = this.sectionOffsets[1]; i < this.sectionOffsets[2]; i++) {
            this.drawOrder[i][0] = 3;
            this.drawOrder[i][1] = offset;
            this.drawOrder[i][2] = this.bosses[offset].getPosY();
            offset++;
        }
        // 陷阱

        offset = 0;
        for (int i = this.sectionOffsets[2]; i < this.sectionOffsets[3]; i++) {
            this.drawOrder[i][0] = 4;
            this.drawOrder[i][1] = offset;
            this.drawOrder[i][2] = this.npcs[offset].getPosY();
            offset++;
        }
        // 门

        offset = 0;
        for (int i = this.sectionOffsets[3]; i < this.sectionOffsets[4]; i++) {
            this.drawOrder[i][0] = 5;
            this.drawOrder[i][1] = offset;
            // Gates, effects, bullets and effectSlots store a top Y, so their height is added to sort
            // by their bottom edge. They are drawn at Y minus height further down.
            this.drawOrder[i][2] = this.gates[offset].getPosY() + this.gates[offset].getHeight();
            offset++;
        }
        // 特效

        offset = 0;
        for (int i = this.sectionOffsets[4]; i < this.sectionOffsets[5]; i++) {
            this.drawOrder[i][0] = 6;
            this.drawOrder[i][1] = offset;
            this.drawOrder[i][2] = this.effects[offset].getPosY() + this.effects[offset].getHeight();
            offset++;
        }
        // 宝箱

        offset = 0;
        for (int i = this.sectionOffsets[5]; i < this.sectionOffsets[6]; i++) {
            this.drawOrder[i][0] = 7;
            this.drawOrder[i][1] = offset;
            this.drawOrder[i][2] = this.bullets[offset].getPosY() + this.bullets[offset].getHeight();
            offset++;
        }
        // 平台

        offset = 0;
        for (int i = this.sectionOffsets[6]; i < this.sectionOffsets[7]; i++) {
            this.drawOrder[i][0] = 8;
            this.drawOrder[i][1] = offset;
            this.drawOrder[i][2] = this.effectSlots[offset].getPosY() + this.effectSlots[offset].getHeight();
            offset++;
        }
        // 开关

        offset = 0;
        for (int i = this.sectionOffsets[7]; i < this.sectionOffsets[8]; i++) {
            this.drawOrder[i][0] = 9;
            this.drawOrder[i][1] = offset;
            // Pickups are sorted by posY but drawn raised by posZ, so a lifted pickup keeps its
            // ground depth in the ordering.
            this.drawOrder[i][2] = this.pickups[offset].posY;
            offset++;
        }
        // 关卡角色

        offset = 0;
        for (int i = this.sectionOffsets[8]; i < this.sectionOffsets[9]; i++) {
            this.drawOrder[i][0] = 10;
            this.drawOrder[i][1] = offset;
            // Level actors sort by posY, the same point they are drawn at.
            this.drawOrder[i][2] = level.actors[offset].getPosY();
            offset++;
        }

        // The exchange sort makes n(n-1)/2 comparisons, for example 780 for 40 entries, and leaves
        // keys ascending, so lower objects are drawn later and end up on top. Equal keys can
        // change order: [2a, 2b, 1] becomes [1, 2b, 2a]. Every row is rewritten before the next
        // sort, so one frame's order has no effect on the next.
        int[] temp = null;  // 按Y坐标简单交换排序
        for (int i = 0; i < this.drawOrder.length; i++) {
            for (int j = i + 1; j < this.drawOrder.length; j++) {
                if (this.drawOrder[j][2] < this.drawOrder[i][2]) {
                    temp = this.drawOrder[j];
                    this.drawOrder[j] = this.drawOrder[i];
                    this.drawOrder[i] = temp;
                }
            }
        }

        // 按排序后的顺序渲染所有对象
        if (player.isFlagSet(0)) {
            this.spriteSheets[skillAnimations[2].state].drawFrame(
                    graphics,
                    player.getPosX() - this.camera.x,
                    player.getPosY() - this.camera.y,
                    skillAnimations[2].getFrame(),
                    skillAnimations[2].getFlip());
            this.skillAnimations[2].animate();
        }

        for (int i = 0; i < this.drawOrder.length; i++) {
            int npcIndex;
            switch (this.drawOrder[i][0]) {
                case 0: // 关卡物品
                    // Scenery uses the same culling as props and is skipped entirely while the
                    // background is hidden, although it is still sorted.
                    if (!Game.backgroundHidden
                            && level.scenery[this.drawOrder[i][1]][2] >= this.camera.y - level.imageMarginY
                            && level.scenery[this.drawOrder[i][1]][2] <= this.camera.y + this.camera.bottom
                            && level.scenery[this.drawOrder[i][1]][1] >= this.camera.x - level.imageMarginX
                            && level.scenery[this.drawOrder[i][1]][1] <= this.camera.x + this.camera.right) {
                        switch (level.scenery[this.drawOrder[i][1]][3]) {
                            case 0:
                                graphics.drawImage(
                                        level.images[level.scenery[this.drawOrder[i][1]][0]],
                                        level.scenery[this.drawOrder[i][1]][1] - this.camera.x,
                                        level.scenery[this.drawOrder[i][1]][2] - this.camera.y, 0);
                                break;

                            case 1:
                                Game.drawImageRegion(
                                        graphics,
                                        level.images[level.scenery[this.drawOrder[i][1]][0]],
                                        2, level.scenery[this.drawOrder[i][1]][1] - this.camera.x, level.scenery[this.drawOrder[i][1]][2] - this.camera.y, 0);
                                break;

                            case 2:
                                Game.drawImageRegion(
                                        graphics,
                                        level.images[level.scenery[this.drawOrder[i][1]][0]],
                                        1, level.scenery[this.drawOrder[i][1]][1] - this.camera.x, level.scenery[this.drawOrder[i][1]][2] - this.camera.y, 0);
                                break;

                            case 3:
                                Game.drawImageRegion(
                                        graphics,
                                        level.images[level.scenery[this.drawOrder[i][1]][0]],
                                        3, level.scenery[this.drawOrder[i][1]][1] - this.camera.x, level.scenery[this.drawOrder[i][1]][2] - this.camera.y, 0);
                        }
                    }
                    break;

                case 1: // 主角
                    // An invisible player skips its shadow, its overlays and its hit number on
                    // this frame.
                    if (!this.player.visible) {
                        break;
                    }
                    // The shadow is drawn first, so the sprite covers it; drawShadow centres it on
                    // the player's position, which is the feet.
                    drawShadow(graphics,
                            this.player.getPosX() - this.camera.x,
                            this.player.getPosY() - this.camera.y,
                            this.player.getWidth());
                    this.spriteSheets[this.player.getImageIndex()].drawFrame(
                            graphics,
                            this.player.getPosX() - this.camera.x,
                            this.player.getPosY() - this.camera.y,
                            this.player.getFrame(),
                            this.player.getFlip());
                    // Overlay 3 is drawn on top of the player's sprite only while the heroState is
                    // 5, and its animation only advances then.
                    if (this.player.getHeroState() == 5) { // 元素为5时叠加覆盖层动画
                        this.spriteSheets[this.overlays[3].state].drawFrame(
                                graphics,
                                this.player.getPosX() - this.camera.x,
                                this.player.getPosY() - this.camera.y,
                                this.overlays[3].getFrame(),
                                this.overlays[3].getFlip());
                        this.overlays[3].animate();
                    }
                    // skillAnimations[9] is drawn over the player and advances only while flag 1
                    // is set, so the array needs at least ten entries.
                    if (this.player.isFlagSet(1)) {
                        this.spriteSheets[this.skillAnimations[9].state].drawFrame(
                                graphics,
                                this.player.getPosX() - this.camera.x,
                                this.player.getPosY() - this.camera.y,
                                this.skillAnimations[9].getFrame(),
                                this.skillAnimations[9].getFlip());
                        this.skillAnimations[9].animate();
                    }
                    // The hit number is drawn after the sprite and overlays, so it appears above
                    // them.
                    drawHitNumber(graphics, this.player);
                    break;

                case 2: // 怪物
                    // Monsters and projectiles call drawHitNumber even when they are not visible,
                    // so their number timers keep counting down while they are hidden.
                    if (this.monsters[this.drawOrder[i][1]].visible) {
                        drawShadow(graphics,
                                this.monsters[this.drawOrder[i][1]].getPosX() - this.camera.x,
                                this.monsters[this.drawOrder[i][1]].getPosY() - this.camera.y,
                                this.monsters[this.drawOrder[i][1]].getWidth());
                        this.spriteSheets[this.monsters[this.drawOrder[i][1]].imageIndex].drawFrame(
                                graphics,
                                this.monsters[this.drawOrder[i][1]].getPosX() - this.camera.x,
                                this.monsters[this.drawOrder[i][1]].getPosY() - this.camera.y,
                                this.monsters[this.drawOrder[i][1]].getFrame(),
                                this.monsters[this.drawOrder[i][1]].getFlip());
                    }
                    drawHitNumber(graphics, this.monsters[this.drawOrder[i][1]]);
                    break;

                case 3: // 投射物
                    if (this.bosses[this.drawOrder[i][1]].visible) {
                        drawShadow(graphics,
                                this.bosses[this.drawOrder[i][1]].getPosX() - this.camera.x,
                                this.bosses[this.drawOrder[i][1]].getPosY() - this.camera.y,
                                this.bosses[this.drawOrder[i][1]].getWidth());
                        this.spriteSheets[this.bosses[this.drawOrder[i][1]].imageIndex].drawFrame(
                                graphics,
                                this.bosses[this.drawOrder[i][1]].getPosX() - this.camera.x,
                                this.bosses[this.drawOrder[i][1]].getPosY() - this.camera.y,
                                this.bosses[this.drawOrder[i][1]].getFrame(),
                                this.bosses[this.drawOrder[i][1]].getFlip());
                    }
                    drawHitNumber(graphics, this.bosses[this.drawOrder[i][1]]);
                    break;

                case 4: // 陷阱
                    if (!this.npcs[this.drawOrder[i][1]].visible) {
                        break;
                    }

                    drawShadow(graphics,
                            this.npcs[this.drawOrder[i][1]].getPosX() - this.camera.x,
                            this.npcs[this.drawOrder[i][1]].getPosY() - this.camera.y,
                            this.npcs[this.drawOrder[i][1]].getWidth());
                    this.spriteSheets[this.npcs[this.drawOrder[i][1]].imageIndex].drawFrame(
                            graphics,
                            this.npcs[this.drawOrder[i][1]].getPosX() - this.camera.x,
                            this.npcs[this.drawOrder[i][1]].getPosY() - this.camera.y,
                            this.npcs[this.drawOrder[i][1]].getFrame(),
                            this.npcs[this.drawOrder[i][1]].getFlip());

                    // The trap's index also selects the effectSlots entry, so effectSlots needs at
                    // least as many entries as npcs. That slot is drawn 50 pixels above the trap
                    // at the trap's position here, and again through its own sorted entry at its
                    // own position.
                    npcIndex = this.drawOrder[i][1];

                    if (this.effectSlots[npcIndex].visible) { // 平台可见性
                        this.spriteSheets[this.effectSlots[npcIndex].state].drawFrame(
                                graphics,
                                this.npcs[npcIndex].getPosX() - this.camera.x,
                                this.npcs[npcIndex].getPosY() - 50 - this.camera.y,
                                this.effectSlots[npcIndex].getFrame(), 0);
                        this.effectSlots[npcIndex].animate();
                    }
                    // Overlay 1 is drawn 50 pixels above the trap whose index equals
                    // Game.lastSelection; -1 means no trap.
                    if (Game.lastSelection != -1 && Game.lastSelection == this.drawOrder[i][1]) { // 当前跟随的陷阱
                        this.spriteSheets[this.overlays[1].state].drawFrame(
                                graphics,
                                this.npcs[Game.lastSelection].getPosX() - this.camera.x,
                                this.npcs[Game.lastSelection].getPosY() - 50 - this.camera.y,
                                this.overlays[1].getFrame(), 0);
                        this.overlays[1].animate();
                    }
                    break;

                case 5: // 栅栏门
                    if (!this.gates[this.drawOrder[i][1]].visible) {
                        break;
                    }

                    // Gates, effects, bullets and effectSlots pick their sprite sheet from the
                    // state field, not from an image index.
                    this.spriteSheets[this.gates[this.drawOrder[i][1]].state].drawFrame(
                            graphics,
                            this.gates[this.drawOrder[i][1]].getPosX() - this.camera.x,
                            this.gates[this.drawOrder[i][1]].getPosY() - this.gates[this.drawOrder[i][1]].getHeight() - this.camera.y,
                            this.gates[this.drawOrder[i][1]].getFrame(),
                            this.gates[this.drawOrder[i][1]].getFlip());
                    break;

                case 6: // 特效
                    if (!this.effects[this.drawOrder[i][1]].visible) {
                        break;
                    }

                    this.spriteSheets[this.effects[this.drawOrder[i][1]].state].drawFrame(
                            graphics,
                            this.effects[this.drawOrder[i][1]].getPosX() - this.camera.x,
                            this.effects[this.drawOrder[i][1]].getPosY() - this.effects[this.drawOrder[i][1]].getHeight() - this.camera.y,
                            this.effects[this.drawOrder[i][1]].getFrame(),
                            this.effects[this.drawOrder[i][1]].getFlip());
                    break;

                case 7: // 宝箱
                    if (!this.bullets[this.drawOrder[i][1]].visible) {
                        break;
                    }

                    this.spriteSheets[this.bullets[this.drawOrder[i][1]].state].drawFrame(
                            graphics,
                            this.bullets[this.drawOrder[i][1]].getPosX() - this.camera.x,
                            this.bullets[this.drawOrder[i][1]].getPosY() - this.bullets[this.drawOrder[i][1]].getHeight() - this.camera.y,
                            this.bullets[this.drawOrder[i][1]].getFrame(),
                            this.bullets[this.drawOrder[i][1]].getFlip());
                    break;

                case 8: // 平台
                    if (!this.effectSlots[this.drawOrder[i][1]].visible) {
                        break;
                    }

                    this.spriteSheets[this.effectSlots[this.drawOrder[i][1]].state].drawFrame(
                            graphics,
                            this.effectSlots[this.drawOrder[i][1]].getPosX() - this.camera.x,
                            this.effectSlots[this.drawOrder[i][1]].getPosY() - this.effectSlots[this.drawOrder[i][1]].getHeight() - this.camera.y,
                            this.effectSlots[this.drawOrder[i][1]].getFrame(),
                            this.effectSlots[this.drawOrder[i][1]].getFlip());
                    break;

                case 9: // 开关
                    if (!this.pickups[this.drawOrder[i][1]].visible) {
                        break;
                    }

                    // The same vertical offset posY - posZ used for sorting decisions is also
                    // applied here, so the pickup is drawn above its ground point by its Z height.
                    this.spriteSheets[this.pickups[this.drawOrder[i][1]].state].drawFrame(
                            graphics,
                            this.pickups[this.drawOrder[i][1]].posX - this.camera.x,
                            this.pickups[this.drawOrder[i][1]].posY - this.pickups[this.drawOrder[i][1]].posZ - this.camera.y,
                            this.pickups[this.drawOrder[i][1]].getFrame(),
                            this.pickups[this.drawOrder[i][1]].getFlip());
                    break;

                case 10: // 关卡角色
                    // Level actors are drawn from level.sheets, not from spriteSheets. They are
                    // culled by posY from the camera's top down to its bottom plus the frame
                    // height, and by posX widened by half the frame width on each side. They
                    // animate only when drawn, so off-screen actors pause.
                    if (!Game.backgroundHidden
                            && level.actors[this.drawOrder[i][1]].getPosY() >= this.camera.y
                            && level.actors[this.drawOrder[i][1]].getPosY() <= this.camera.y
                            + this.camera.bottom
                            + level.sheets[level.actors[this.drawOrder[i][1]].state].getFrameHeight(
                            level.actors[this.drawOrder[i][1]].getFrame(),
                            level.actors[this.drawOrder[i][1]].getPosY())
                            && level.actors[this.drawOrder[i][1]].getPosX() >= this.camera.x
                            - (level.
                            sheets[level.actors[this.drawOrder[i][1]].state].getFrameWidth(
                                    level.actors[this.drawOrder[i][1]].getFrame(),
                                    level.actors[this.drawOrder[i][1]].getPosX()) >> 1)
                            && level.actors[this.drawOrder[i][1]].getPosX() <= this.camera.x
                            + this.camera.right
                            + (level.sheets[level.actors[this.drawOrder[i][1]].state].getFrameWidth(
                            level.actors[this.drawOrder[i][1]].getFrame(),
                            level.actors[this.drawOrder[i][1]].getPosX()) >> 1)) {
                        level.sheets[level.actors[this.drawOrder[i][1]].state].drawFrame(
                                graphics,
                                level.actors[this.drawOrder[i][1]].getPosX() - this.camera.x,
                                level.actors[this.drawOrder[i][1]].getPosY() - this.camera.y,
                                level.actors[this.drawOrder[i][1]].getFrame(),
                                level.actors[this.drawOrder[i][1]].getFlip());
                        level.actors[this.drawOrder[i][1]].animate();
                    }
                    break;
            }
        }

        // 绘制前景
        for (int i = 0; i < level.foreground.length; i++) {
            // The foreground is drawn after the sorted pass, so it covers every object. It uses
            // the same corner-and-margin culling as props and scenery, but it is drawn even while
            // the background is hidden.
            if (level.foreground[i][2] >= this.camera.y - level.imageMarginY
                    && level.foreground[i][2] <= this.camera.y + this.camera.bottom
                    && level.foreground[i][1] >= this.camera.x - level.imageMarginX
                    && level.foreground[i][1] <= this.camera.x + this.camera.right) {
                switch (level.foreground[i][3]) {
                    case 0:
                        graphics.drawImage(
                                level.images[level.foreground[i][0]],
                                level.foreground[i][1] - this.camera.x,
                                level.foreground[i][2] - this.camera.y, 0);
                        break;

                    case 1:
                        Game.drawImageRegion(
                                graphics,
                                level.images[level.foreground[i][0]],
                                2, level.foreground[i][1] - this.camera.x, level.foreground[i][2] - this.camera.y, 0);
                        break;

                    case 2:
                        Game.drawImageRegion(

                                graphics,
                                level.images[level.foreground[i][0]],
                                1, level.foreground[i][1] - this.camera.x, level.foreground[i][2] - this.camera.y, 0);
                        break;

                    case 3:
                        Game.drawImageRegion(
                                graphics,
                                level.images[level.foreground[i][0]],
                                3, level.foreground[i][1] - this.camera.x, level.foreground[i][2] - this.camera.y, 0);
                }
            }
        }

        // 摄像机震动：每帧交替偏移±2
        if (this.camera.shaking && this.camera.shakeTicks > 0) {
            // The shake runs after everything is drawn, so each shift shows on the next frame, and
            // it bypasses shiftCamera's clamp. The count is decremented first: even moves -2 and
            // odd +2. A start of 4 gives +2, -2, +2, -2 and ends where it began; a start of 3
            // gives -2, +2, -2 and leaves a net -2.
            this.camera.shakeTicks--;
            if (this.camera.shakeTicks % 2 == 0) {
                this.camera.x -= 2;
                this.camera.y -= 2;
            } else {
                this.camera.x += 2;
                this.camera.y += 2;
            }
        }

        // 闪光：按剩余帧数叠加绘制左右两侧的图片
        if (this.camera.flashing && this.camera.flashTicks > 0) {
            // Counts 6 down to 1 draw 1, 2, 3, 3, 2 and 1 copies per side. Anchor 24, TOP|RIGHT in
            // the MIDP Graphics constants, at screenWidth puts the image's right edge on the
            // screen's right. drawImageRegion at (0, 0) with anchor 20, TOP|LEFT, places the
            // transformed copy on the left. Counts above 6 draw nothing but still count down.
            if (this.camera.flashTicks == 6 || this.camera.flashTicks == 1) {
                graphics.drawImage(Game.images[41], Game.screenWidth, 0, 24);
                Game.drawImageRegion(graphics, Game.images[41], 2,
                        0, 0, 20);
            } else if (this.camera.flashTicks == 5 || this.camera.flashTicks == 2) {
                graphics.drawImage(Game.images[41], Game.screenWidth, 0, 24);
                graphics.drawImage(Game.images[41], Game.screenWidth, 0, 24);
                Game.drawImageRegion(graphics, Game.images[41], 2,
                        0, 0, 20);
                Game.drawImageRegion(graphics, Game.images[41], 2,
                        0, 0, 20);
            } else if (this.camera.flashTicks == 4 || this.camera.flashTicks == 3) {
                graphics.drawImage(Game.images[41], Game.screenWidth, 0, 24);
                graphics.drawImage(Game.images[41], Game.screenWidth, 0, 24);
                graphics.drawImage(Game.images[41], Game.screenWidth, 0, 24);
                Game.drawImageRegion(graphics, Game.images[41], 2,
                        0, 0, 20);
                Game.drawImageRegion(graphics, Game.images[41], 2,
                        0, 0, 20);
                Game.drawImageRegion(graphics, Game.images[41], 2,
                        0, 0, 20);
            }
            // The count drops once per frame while flashing, so each step of the pattern lasts a
            // single frame.
            --this.camera.flashTicks;
        }

    }

    /**
     * 使用指定颜色填充矩形
     * @param graphics 图形上下文
     * @param color RGB颜色值
     * @param x 起始X坐标
     * @param y 起始Y坐标
     * @param width 宽度
     * @param height 高度
     */
    private static void fillColorRect(Graphics graphics, int color, int x, int y, int width, int height) {
        // The Graphics colour stays set to this value after the fill, so later drawing that relies
        // on the current colour uses it.
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    /**
     * 计时期间在演员头顶绘制逐帧上移的数字，计时结束后关闭显示
     *
     * @param gx 图形上下文
     * @param actor 演员对象
     */
    private void drawHitNumber(Graphics gx, Actor2 actor) {
        // The timer is decremented before drawing, so a timer set to 7 first draws at 6. Ticks 6
        // to 4 pass style 0 and ticks 3 to 1 pass style 1. The number rises 2 pixels per frame,
        // from 40 to 50 above posY. A dead actor counts down without drawing.
        if (actor.damageNumberTicks >= 0) {
            --actor.damageNumberTicks;
            if (actor.isDead()) {
                return;
            }
            if (actor.damageNumberTicks == 6) {
                Game.drawNumber(gx,
                        actor.getPosX() - this.camera.x,
                        actor.getPosY() - 40 - this.camera.y,
                        1, 0, actor.damage);
            } else if (actor.damageNumberTicks == 5) {
                Game.drawNumber(gx,
                        actor.getPosX() - this.camera.x,
                        actor.getPosY() - 42 - this.camera.y,
                        1, 0, actor.damage);
            } else if (actor.damageNumberTicks == 4) {
                Game.drawNumber(gx,
                        actor.getPosX() - this.camera.x,
                        actor.getPosY() - 44 - this.camera.y,
                        1, 0, actor.damage);
            } else if (actor.damageNumberTicks == 3) {
                Game.drawNumber(gx,
                        actor.getPosX() - this.camera.x,
                        actor.getPosY() - 46 - this.camera.y,
                        1, 1, actor.damage);
            } else if (actor.damageNumberTicks == 2) {
                Game.drawNumber(gx,
                        actor.getPosX() - this.camera.x,
                        actor.getPosY() - 48 - this.camera.y,
                        1, 1, actor.damage);
            } else if (actor.damageNumberTicks == 1) {
                Game.drawNumber(gx,
                        actor.getPosX() - this.camera.x,
                        actor.getPosY() - 50 - this.camera.y,
                        1, 1, actor.damage);
            }
        } else {
            // Once the timer has gone below 0 (one call after it reaches -1), each further call
            // hides the actor through setVisible(false).
            actor.setVisible(false);
        }
    }

    /**
     * 根据单位宽度选择小、中、大三种图标之一，以给定点为中心绘制
     *
     * @param graphics 图形上下文
     * @param x 中心X坐标
     * @param y 中心Y坐标
     * @param size 单位宽度
     */
    private static void drawShadow(Graphics graphics, int x, int y, int size) {
        // The width picks one of three images: below 48 uses images[38], 48 to 80 uses images[39],
        // and above 80 uses images[40], so a width of 64 uses images[39]. Anchor 3 is
        // HCENTER|VCENTER in the MIDP Graphics constants, which centres the image on the given
        // point.
        if (size < 48) {
            graphics.drawImage(
                    Game.images[38],
                    x, y, 3);
        } else if (size >= 48 && size <= 80) {
            graphics.drawImage(
                    Game.images[39],
                    x, y, 3);
        } else {
            graphics.drawImage(
                    Game.images[40],
                    x, y, 3);
        }
    }
}
