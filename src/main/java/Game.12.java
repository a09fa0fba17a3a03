import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Game canvas; as a Runnable it can drive its own loop on a separate thread.
 */
public final class Game extends Canvas implements Runnable {

	private static GameMIDlet midlet;
	private static boolean cameraFollow = true;
	private boolean active2 = true;
	private boolean paused = false;

	public static int screenWidth;
	public static int screenHeight;

    private static int centerX;
	private static int centerY;

	private Image backBuffer;
	private boolean embeddedMode;
	private byte stage;
	private boolean areaEnabled = false;
	private static final int[]	  thresholds	= {
		0,
		200
	};
    private static byte phase2 = 2;
    public static int frameCount;
    private static byte mode   =  1;
    private int blinkTimer;
    private short[] buttonStates;
    private int doorIndex;
    private String[] labels2;
    private int animIndex = 0;

    private Actor2[] headSprites;
    private int counter;

    private Level level;

    public static PlayerUnit player;
    private Label cursor2;
    private static int frameCounter;
    private static int animFrame3;
    public static ItemData[] itemDefs;
    public static CardData[] dialogs;
	private static boolean active = true;
    private SlotPool board;
    private int cursorIndex;
    private int pendingCount;
    private int animFrame2;
    private String[] hints;
    private short costBase;
    private boolean busy;
    private short[] buyItems;
    private int listX;
    private int buyMode;
	private int frame;
    private byte listCursor;
    private byte actionState;
	private int mode2;
    private int facing;
    private short[] buildIds;
    private int buildIndex;
    private byte buildState;
    private static final int[][] childOffsets;

    // 按当前菜单状态处理按键输入
    private void updateState() {
        // Advances on every call, whatever the menu state, so per-frame timing never stalls inside
        // a menu.
        frame++;
		switch(buyMode) {
			case 6:
				// State 6 closes the menu: active and busy are reset together so normal play
				// resumes on the next frame.
				active = true;

				busy = false;
				break;
			case 0:

				if(isFired(8192) || isFired(32768) || isFired(256)) {
					// Wraps at both ends: with 3 items, moving down from index 2 returns to 0.
					listCursor = (byte) (listCursor < buyItems.length - 1 ? listCursor + 1 : 0);
				}

				if(isFired(4096) || isFired(16384) || isFired(4)) {
					listCursor = (byte) (listCursor > 0 ? listCursor - 1 : buyItems.length - 1);
				}

				if(areaEnabled) {
					for(int i=0; i<=buttonStates.length; i++) {
						if(isInArea(centerX - 40, listX + i * 30, 80, 20)) {
							listCursor = (byte) i;
							runPathStep(listCursor);
							break;
						}
					}
				}

				if(isFired(262144) || isFired(32) || isFired(65536) || isSoftLeftPressed()) {
					runPathStep(listCursor);
				}

				if(isFired(131072) || isSoftRightPressed()) {
					buyMode = 6;
				}

				break;

			case 1:
					cursor2.refresh();

					switch (actionState) {
						case 0:

							if(pendingCount > 0) {
								handleCursorInput(cursor2, centerX - 72 - 3, centerY - 91 - 3, 22, 22);
							}

							// The pendingCount guard keeps an empty list from being confirmed, so
							// mode2 always names a real slot.
							if(pendingCount > 0 && (isFired(262144) || isFired(32) || isFired(65536) || isSoftLeftPressed())) {

								// The chosen slot is snapshotted into mode2, so later steps act on
								// it even if cursorIndex changes.
								mode2 = cursorIndex;

								facing = 0;

								actionState = 1;

							}

							if(isFired(131072) || isSoftRightPressed()) {
								buyMode = 0;
							}

							break;
						case 1:

							if(isFired(32768) || isFired(64) || isFired(8192) || isFired(256)) {
								// facing only toggles between 0 (confirm) and 1 (back) in this
								// two-option prompt.
								facing = (byte) (facing < 1 ? facing + 1 : 0);
							}

							if(isFired(16384) || isFired(16) || isFired(4096) || isFired(4)) {
								facing = (byte) (facing > 0 ? facing - 1 : 1);
							}

							if(isFired(262144) || isFired(32) || isFired(65536) || isSoftLeftPressed()) {

								switch (facing) {

									case 0:

										// Only result 0 assigns the item and only 1 shows the
										// failure message; any other result leaves the state
										// unchanged.
										switch (player.tryPay(board.slots[mode2].top)) {

											case 0:

												assignItem(itemDefs[board.slots[mode2].top].maxHp, board.slots[mode2].top);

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

				cursor2.refresh();
				switch (actionState) {

					case 0:

						if(pendingCount > 0) {
							handleCursorInput(cursor2, centerX - 72 - 3, centerY - 91 - 3, 22, 22);
						}

						if(pendingCount > 0 && (isFired(262144) || isFired(32) || isFired(65536) || isSoftLeftPressed())) {

							mode2 = cursorIndex;

							facing = 0;

							actionState = 1;

						}

						if(isFired(131072) || isSoftRightPressed()) {
							buyMode = 0;
						}

						break;
					case 1:

						if(isFired(32768) || isFired(64) || isFired(8192) || isFired(256)) {
							facing = (byte) (facing < 1 ? facing + 1 : 0);
						}

						if(isFired(16384) || isFired(16) || isFired(4096) || isFired(4)) {
							facing = (byte) (facing > 0 ? facing - 1 : 1);
						}

						if(isFired(262144) || isFired(32) || isFired(65536) || isSoftLeftPressed()) {

							switch (facing) {

								case 0:
									player.useItem(board.slots[mode2].left);

									// These are saved and restored around the rebuild, so the list
									// keeps its frame and selected index after an item is used.
									int i = animFrame2;
									int k = cursorIndex;
									buildEntityList(true, -1, 4, 6);
									animFrame2 = i;
									cursorIndex = k;
									if(pendingCount > 0) {
										drawCursor(cursor2, centerX - 72 - 3, centerY - 91 - 3, 22, 22);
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

				cursor2.refresh();
				switch (actionState) {

					case 0:

						if(pendingCount > 0) {
							handleCursorInput(cursor2, centerX - 72 - 3, centerY - 91 - 3, 22, 22);
						}

						if(pendingCount > 0 && (isFired(262144) || isFired(32) || isFired(65536) || isSoftLeftPressed())) {

							mode2 = cursorIndex;

							facing = 0;

							actionState = 1;

						}

						if(isFired(131072) || isSoftRightPressed()) {
							buyMode = 0;
						}

						break;

					case 1:

						if(isFired(262144) || isFired(32) || isFired(65536) || isSoftLeftPressed()) {

							// The same stat table entries, row 0 columns 0 and 1, feed both the
							// check and the deduction, so exactly what was checked is removed.
							switch (player.hasItemAtLeast(itemDefs[board.slots[mode2].top].getStatTableValue(0, 0), itemDefs[board.slots[mode2].top].getStatTableValue(0, 1))) {

								case 0:

									player.reduceInventoryItem(itemDefs[board.slots[mode2].top].getStatTableValue(0, 0), itemDefs[board.slots[mode2].top].getStatTableValue(0, 1));

									// The new item is added only after the cost has been deducted.
									player.addToInventory(board.slots[mode2].top, (short)1, (short)-1);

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

				cursor2.refresh();

				switch(buildState) {
					case 0:
						// === 按键切换选择 ===
						if(isFired(8192) || isFired(32768) || isFired(256)) {
							// 若非末尾则+1，否则回到0
							buildIndex = (byte)(buildIndex < buildIds.length - 1 ? buildIndex + 1 : 0);
							// 更新光标位置
							cursor2.setPosition(centerX + childOffsets[buildIndex][0],
								centerY + childOffsets[buildIndex][1]);
							// 设置滚动提示文本（名称+所需等级）
							setScrollText(dialogs[buildIds[buildIndex]].name + "(" + dialogs[buildIds[buildIndex]].requiredLevel + "级)");
						}
						if(isFired(4096) || isFired(16384) || isFired(4)) {
							// 若>0则减1，否则到末尾
							buildIndex = (byte)(buildIndex > 0 ? buildIndex - 1 : buildIds.length - 1);
							// buildIndex also indexes childOffsets, so childOffsets needs at least
							// as many rows as buildIds.
							cursor2.setPosition(centerX + childOffsets[buildIndex][0],
								centerY + childOffsets[buildIndex][1]);
							setScrollText(dialogs[buildIds[buildIndex]].name + "(" + dialogs[buildIds[buildIndex]].requiredLevel + "级)");
						}

						// 每帧更新滚动文本位置
						updateScroll(158);

						// === 确认键 ===
						if(isFired(262144) || isFired(32) || isFired(65536) || isSoftLeftPressed()) {
							// 检查玩家等级是否满足
							if(player.getLevel() < dialogs[buildIds[buildIndex]].requiredLevel) {
								// The level requirement is checked before party space, so a
								// low-level player never reaches applyCost.
								showMessage(true, 0,null);
							}
							else {
								// 检查队伍空间
								switch(player.checkPartySpace(dialogs[buildIds[buildIndex]].id)) {
									case 1:
										applyCost(dialogs[buildIds[buildIndex]].action, costBase, (short)0, (short)0);
										// Only result 1 pays the cost and moves on to the dialog;
										// unlisted results do nothing.
										buildState = 1;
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
							buyMode = 0; // 返回主菜单
							break;
						}
						break;

					case 1:
						// The effect is applied only once updateDialog reports true, after the
						// cost has already been applied.
						if(updateDialog()) {
							showMessage(true, 7,null);

							// 根据建筑类型执行不同效果
							switch(dialogs[buildIds[buildIndex]].kind) {
								case 2:
									player.addPartyMember(false, dialogs[buildIds[buildIndex]].id, (short)0);
									break;

								case 1:
									short count = player.countItem(dialogs[buildIds[buildIndex]].amount);
									// Count is capped at limit: with count 7 and limit 5 the call
									// is (true, id, 5); with count 3 it is (false, id, 3).
									if(count >= dialogs[buildIds[buildIndex]].limit)
									{
										player.addPartyMember(true, dialogs[buildIds[buildIndex]].id, dialogs[buildIds[buildIndex]].limit);
									}
									else
									{
										player.addPartyMember(false, dialogs[buildIds[buildIndex]].id, count);
									}
									break;

								case 0:
									player.addPartyMember(true, dialogs[buildIds[buildIndex]].id, (short)0);
									break;
							}
							clearSelection();
							active = true;
							busy = false;
						}
						break;

				}
				break;

			case 5:

				if(updateDialog()) {
					active = true;
					busy = false;
				}
				break;
		}
    }

}
