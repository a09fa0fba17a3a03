import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class Game extends Canvas implements Runnable {

	// ============================================================================
	// 静态/实例域
	// ============================================================================
	private static GameMIDlet midlet;
	private static boolean active = true;
	private boolean active2 = true;
	private static boolean soundOn = true;
	private boolean needsRedraw = false;
	private boolean paused = false;
	private static int scrollX2;
	private static int scrollY;
	public static int screenWidth, screenHeight;
	private static int centerX;
	private static int centerY;
	private Image backBuffer;
	private static long frameDelayMs = 60;
	private boolean loaded;
	private byte facing;
	private static int battleCount = 0;
	private static int battleStep2 = 0;
	private static boolean firstFrame = true;
	private int offsetX;
	private int offsetY;
	private boolean dirty = false;
	// ============================================================================
	// 静态游戏数据
	// ============================================================================
	private static final int[]   thresholds = {0, 200};
	private static final int[]   centerZone = {80, 200};
	private static final int[]   bounds      = {-50, 200};
	private static byte phase2 = 2;
	public static int goldCount, bronzeCount, frameCount;
	private static short bonusA, bonusB;
	// ============================================================================
	// 资源实例
	// ============================================================================
	private Image[] frameImages;
	private int cameraX;
	private Image[] iconImages;
	private int blinkTimer;
	private int animTick;
	private int comboTimer;
	private int bonusCounter;
	private int animFrame;
	private String[] labels2;
	public static int bonusValue = 0;
	// ============================================================================
	// 精灵系统
	// ============================================================================
	private Label[] actors;
	private byte mode2;
	private int loadSprites;
	private int animIndex = 0;
	private int stepTimer;  // 当前脚本步骤已经过的帧数
	private int menuIndex;  // 滚动文字当前 X
	private String message;	  // 滚动文字
	private int itemCount;
	private int extraCounter;
	private int mapCursorY;
	private int barHeight;
	// ============================================================================
	// 游戏实体数组
	// ============================================================================
	public static int currentLevel = 0;
	public static PlayerUnit player;
	private Monster[] activeEnemies;
	private Projectile[] beingInstances;
	private Trap[] enemyInstances;
	private Tile[] emptyLinks;
	private Actor[] effects;
	// ============================================================================
	// 脚本系统
	// ============================================================================
	private static int animFrame3;
	public static CardData[] dialogs;
	private int exitIndex;
	private SpawnData[] objects;
	private EffectFrame[] scenes;
	private int sceneLoadIndex; // 当前脚本步骤索引
	private int phase; // 0=执行当前步骤, 1=多对象同时移动, 2=进入下一步骤
	private boolean energyDraining = false;
	private boolean sceneDirty = false;
	public static boolean gameOver = false;
	private short fadeDirection;
	private boolean hasTarget;
	private Actor2 targetObject;
	private Actor2[] trackedObjects;
	private int[][] trackRanges; // 每个对象的 [当前步骤, 结束步骤]
	private boolean exitRequested;
	private boolean dialogDone;
	private boolean saved;
	private short sceneKind;
	private byte dialogState2;
	private boolean showTransition;
	private short eventKind;
	private byte eventPhase;
	private boolean moveDone;
	private Rect player2;
	private Camera collider;
	private static boolean stageReload = true;
	private short[] leftKeys = {1, 2, 3, 4, 5, 6};
	private short[] rightKeys = {1, 2, 3, 4, 5, 6};
	private boolean menuLocked = false;


	// ==========================================================================
	// 每帧更新脚本步骤
	// ==========================================================================
	private void updateFrame() {
		stepTimer++;

		switch (phase) {
			case 0: {
				EffectFrame step;
				switch ((step = scenes[sceneLoadIndex]).type) {
					case 0:
						switch (step.effectKind) {
							case 0:
								// stepTimer was reset by runStage when this fade started, so this
								// waits 40 frames. soundOn is cleared here after runStage set it.
								if (stepTimer >= 40) {
									sceneDirty = false;
									soundOn = false;
									phase = 2;
								}
								break;
							case 1:
								if (stepTimer >= 40) {
									sceneDirty = false;
									soundOn = false;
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
									energyDraining = false;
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
								if (collider.panTo(step.panX, step.panY, step.panSpeed)) {
									phase = 2;
								}
								break;
							case 2:
								phase = 2;
								break;
							case 3:
								// Waits for the countdown that runStage set to 10 for this camera
								// mode.
								if (player2.countdown <= 0) {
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
							exitRequested = false;
							phase = 2;
						}
						break;

					case 6:
						switch (step.rewardKind) {
							case 0:
								if (checkMessageInput(-1, 0, 0, screenWidth, screenHeight)) {
									moveDone = false;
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
								menuIndex -= 2;
								if (menuIndex <= -TextRenderer.font.stringWidth(message)) {
									menuIndex = screenWidth >> 1;
								}
								switch (sceneKind) {
									case 0:
										// State 0 waits for the key or soft key, 1 runs the
										// selection each frame, 2 checks the result, and 3 waits
										// for the shown message to be dismissed. State 2 is
										// entered outside this method.
										switch (dialogState2) {
											case 0: {
												if (isFired(131072) || isSoftRightPressed()) {
													startTextReveal(leftKeys, (byte) 1);
													dialogState2 = 1;
												}
												break;
											}

											case 1: {
												checkTouchButtons();
												update();
												break;
											}

											case 2: {
												// Passing moves the script on at once. Otherwise a
												// message is shown and state 3 waits for it to be
												// dismissed.
												if (!menuLocked && player.allSlotsFilled()) {
													saved = false;
													phase = 2;
												} else {
													showMessage(false, 22, null);
													dialogState2 = 3;
												}
												break;
											}

											case 3:
												if (checkMessageInput(1, 0, 0, screenWidth, screenHeight)) {
													saved = false;
													phase = 2;
												}
												break;
										}
										break;

									case 1:
										switch (dialogState2) {
											case 0: {
												if (isFired(131072) || isSoftRightPressed()) {
													startTextReveal(rightKeys, (byte) 3);
													dialogState2 = 1;
												}
												break;
											}
											case 1: {
												checkTouchButtons();
												update();
												break;
											}
											case 2: {
												if (!menuLocked && player.hasFullEquipSet()) {
													saved = false;
													phase = 2;
												} else {
													showMessage(true, 23, null);
													dialogState2 = 3;
												}
												break;
											}

											case 3:
												if (checkMessageInput(1, 0, 0, screenWidth, screenHeight)) {
													saved = false;
													phase = 2;
													// After the message on menu 1 is dismissed, the
													// player is given this fixed equipment set before
													// the script continues.
													short[] fullEquip = {2, 5, 9, 10, -1, -1};
													player.setEquipped(fullEquip);
												}
												break;
										}
										break;
								}

								if (menuLocked) {
									clearMenuState();
								}
								break;
							case 1:
								if (checkMessageInput(-1, 0, 0, screenWidth, screenHeight)) {
									moveDone = false;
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
										actors[3].tick();
										actors[4].tick();
										// The casts require actors[3] and actors[4] to be Actor2
										// instances. Both animate until actor 3 reaches its
										// next-to-last frame.
										if (((Actor2) actors[3]).frame == actors[3].getFrameCount() - 2) {
											eventPhase = 1;
										}
										break;

									case 1:
										actors[3].tick();
										actors[4].tick();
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
								renderEffect(trackedObjects[i], scenes[trackRanges[i][0]]);
							}
							break;
						case 1:
							trackedObjects[i].setMoveTime(trackedObjects[i].getMoveTime() - 1);
							if (trackedObjects[i].getMoveTime() <= 0 && trackRanges[i][0] < trackRanges[i][1]) {
								trackRanges[i][0]++;
								renderEffect(trackedObjects[i], scenes[trackRanges[i][0]]);
							}
							break;
						case 2:
							switch (trackedObjects[i].direction) {
								case 2:
									if (trackedObjects[i].moveUpTo(step.targetY) && trackRanges[i][0] < trackRanges[i][1]) {
										trackRanges[i][0]++;
										renderEffect(trackedObjects[i], scenes[trackRanges[i][0]]);
									}
									break;
								case 4:
									if (trackedObjects[i].moveLeftTo(step.targetX) && trackRanges[i][0] < trackRanges[i][1]) {
										trackRanges[i][0]++;
										renderEffect(trackedObjects[i], scenes[trackRanges[i][0]]);
									}
									break;
								case 6:
									if (trackedObjects[i].moveRightTo(step.targetX) && trackRanges[i][0] < trackRanges[i][1]) {
										trackRanges[i][0]++;
										renderEffect(trackedObjects[i], scenes[trackRanges[i][0]]);
									}
									break;
								case 8:
									if (trackedObjects[i].moveDownTo(step.targetY) && trackRanges[i][0] < trackRanges[i][1]) {
										trackRanges[i][0]++;
										renderEffect(trackedObjects[i], scenes[trackRanges[i][0]]);
									}
									break;
							}
							break;
						case 3:
							trackedObjects[i].setMoveTime(trackedObjects[i].getMoveTime() - 1);
							if (trackedObjects[i].getMoveTime() <= 0 && trackRanges[i][0] < trackRanges[i][1]) {
								trackRanges[i][0]++;
								renderEffect(trackedObjects[i], scenes[trackRanges[i][0]]);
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
				runStage(sceneLoadIndex);
			}
		}
		// The camera follows the object chosen by a camera mode 0 step, every frame, until a mode
		// 1 or 2 step turns this off.
		if (hasTarget) {
			collider.centerCameraOnActor(targetObject, (byte) 0, (byte) 2);
		}

		// Entities tick every frame whatever the phase, so they keep moving while a step waits.
		player.tick();

		for (int i = 0; i < activeEnemies.length; i++)
			activeEnemies[i].tick();

		for (int i = 0; i < enemyInstances.length; i++)
			enemyInstances[i].tick();

		for (int i = 0; i < beingInstances.length; i++)
			beingInstances[i].tick();

		for (int i = 0; i < emptyLinks.length; i++)
			emptyLinks[i].tick();

		updateSprites3();
	}

	// 设置滚动文字，从给定宽度的一半处开始
	private void setScrollText(String message, int x) {
		this.message = message;
		this.menuIndex = x >> 1;
	}

	// 启动指定的脚本步骤
	private void runStage(int sceneIndex) {
		// Starts step sceneIndex and sets the phase updateFrame runs next. Most types use phase 0,
		// and type 3 uses phase 1.
		EffectFrame step;
		switch ((step = scenes[sceneIndex]).type) {
			case 0: {
				stepTimer = 0;
				fadeDirection = step.effectKind;

				switch (fadeDirection) {
					case 0:
						sceneDirty = true;
						break;
					case 1:
						sceneDirty = true;
						break;
					case 2:
						barHeight = 0;
						energyDraining = true;
						break;
					case 3:
						energyDraining = true;
						break;
					case 4:
						gameOver = true;
						break;
					case 5:
						gameOver = false;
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
						player2.running = true;
						player2.countdown = 10;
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
					renderEffect(trackedObjects[k], scenes[trackRanges[k][0]]);
				}
				phase = 1;
				break;
			}
			case 4:
				renderEffect(resolveTarget(objects[step.objectIndex]), step);
				phase = 0;
				break;
			case 5:
				startFade(step.text, objects[step.speakerIndex].actorId, step.textStart, step.textEnd);
				// Cleared by updateFrame once updateDialog reports the dialog finished.
				exitRequested = true;
				phase = 0;
				break;
			case 6:
				switch (step.rewardKind) {
					case 0:
						showMessage(false, 7, null);
						CardData dialog = dialogs[step.rewardIndex];
						switch (dialog.kind) {
							case 0:
								player.receiveItem(true, dialog.itemId, (short) 0);
								break;
							case 1:
								// When the player holds enough of requiredItem, requiredCount is
								// passed with true. Otherwise the count held is passed with false.
								short count = player.countItem(dialog.requiredItem);
								if (count >= dialog.requiredCount) {
									player.receiveItem(true, dialog.itemId, dialog.requiredCount);
								} else {
									player.receiveItem(false, dialog.itemId, count);
								}
								break;
							case 2:
								player.receiveItem(false, dialog.itemId, (short) 0);
								break;
						}
						moveDone = true;
						break;
					case 1:
						resetActionState();
						break;
				}
				dialogDone = true;
				phase = 0;
				break;
			case 7:
				switch (step.menuKind) {
					case 0:
						saved = true;
						sceneKind = step.menuId;
						switch (sceneKind) {
							case 0:
								setScrollText(StringTables.equipHelpTexts[sceneKind], screenWidth);
								dialogState2 = 0;
								break;
							case 1:
								setScrollText(StringTables.equipHelpTexts[sceneKind], screenWidth);
								dialogState2 = 0;
								break;
						}
						phase = 0;
						break;
					case 1:
						showMessage(false, -1, step.messageText);
						moveDone = true;
						phase = 0;
						break;
				}
				break;
			case 8:
				switch (step.sceneChange) {
					case 0:
						resetSceneState();
						bonusValue = step.bonusValue;
						clearKeys();
						stageReload = true;
						phase2 = 8;
						break;
					case 1:
						bonusValue = step.bonusValue;
						exitIndex = step.exitIndex;
						enterMenu((byte) 7, (byte) 2);
						break;
					case 2:
						currentLevel = step.level;
						bronzeCount = step.targetX;
						frameCount = step.targetY;
						bonusB = step.bonusB;
						bonusA = step.bonusA;
						bonusValue = step.bonusValue;
						enterMenu((byte) 7, (byte) 3);
						break;
					case 3:
						loadSprites = 0;
						mode2 = 0;

						startStoryText(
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
		soundOn = true;
	}

}
