import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Game extends Canvas implements Runnable {

	private static GameMIDlet midlet;

	private boolean needsRedraw = false;
	public static int screenHeight;
	private static int centerX, centerY;
	private Graphics bufferGraphics;

	private static final int thresholds[] = new int[] { 0, 200 };

	private static short bonusB;
	private int lineCount;
	public static PlayerUnit player;
	private Actor[] effects;
	private Actor[] bullets;
	private Actor[] actors2;
	/**
	 * Fixed pool of units. A slot with group 0 is free and is reused by spawnUnit. Group 1 is
	 * live, group 2 plays out its animation, and group 3 is the orbit state of kind 3.
	 */
	private Actor[] activeUnits;
	private static int menuRightX;

	public static PlayerAnim[] animations;

	/**
	 * Applies one bullet hit to the player, only while the player is ready, in action 0 or 1, and
	 * the bullet shows the given frame. Damage is random between the effect's height and width
	 * fields. A surviving player gets action 4 and status 4; at 0 HP or below the battle ends
	 * instead.
	 */
	private void checkHit(boolean flag, byte hitType, int bulletIdx, int effectIdx, int frame, int rectIdx) {
		if (player.ready
				&& (player.getAction() == 0 || player.getAction() == 1)
				&& bullets[bulletIdx].frame == frame) {
			Entity bullet = bullets[bulletIdx];
			if (bullet.circleHit(player, player.getPixelX(), player.getPixelY(), 0,
					bullets[bulletIdx].getPixelX(), bullets[bulletIdx].getPixelY(), effects[effectIdx].sprite[rectIdx], 1)) {
				player.hitFlash = 8;
				player.damage = TrigMath.randomInRange(effects[effectIdx].height, effects[effectIdx].width);
				player.setHp(player.getHp() - player.damage);
				if (player.getHp() > 0) {
					player.setAction(4);
					playHitFeedback((byte) 6, (byte) 16, (byte) 26);
					player.setStatus((byte) 4);
					return;
				}
				finishBattle();
			}
		}
	}

	/**
	 * Fills the highest-indexed free slot from template actors2[kind]; if every slot is in use,
	 * nothing is spawned. Units always start at depth 0, and only dir 2 gives facing 2.
	 */
	private void spawnUnit(int kind, byte mode, int x, int y, int z, int damage, int duration, int extra,
			int behaviour, int behaviourArg, byte dir, int lifetime, int angle) {
		for (int i = activeUnits.length - 1; i >= 0; i--) {
			// a group of 0 marks a free slot
			if (activeUnits[i].group == 0) {
				// A new Actor is created so the slot starts from the template, not from its
				// previous occupant.
				activeUnits[i] = new Actor();
				activeUnits[i].copyFrom(actors2[kind]);
				activeUnits[i].kind = kind;
				activeUnits[i].setState((int) mode);
				activeUnits[i].group = (byte) 1;
				activeUnits[i].ready = true;
				activeUnits[i].setPosition(x, y, 0);
				activeUnits[i].setAnim(0);
				if (dir == 2) {
					activeUnits[i].setFacing(2);
				} else {
					activeUnits[i].setFacing(0);
				}
				activeUnits[i].setDamage(damage);
				activeUnits[i].setDuration(duration);
				activeUnits[i].setCooldown(0);
				activeUnits[i].setBehaviour(behaviour, behaviourArg);
				activeUnits[i].timer = lifetime;
				activeUnits[i].angle = angle;
				return;
			}
		}
	}

	/**
	 * Runs one tick for every pool slot. Kinds 0 and 4 test hits every tick; the others test only
	 * on their template's hitFrame. Unlisted kinds, and group values a kind does not handle, are
	 * skipped without advancing the animation.
	 */
	private void updateUnits() {
		for (int i = activeUnits.length - 1; i >= 0; i--) {
			switch (activeUnits[i].kind) {
			case 0:
				switch (activeUnits[i].group) {
				case 1:
					activeUnits[i].tick();
					activeUnits[i].timer--;
					// Timer expiry frees the slot, but the hit checks below still run and the
					// animation still advances on this last tick.
					if (activeUnits[i].timer <= 0) {
						activeUnits[i].group = (byte) 0;
						activeUnits[i].ready = false;
					}
					checkUnitHit(true, (byte) 4, i, activeUnits[i].kind, actors2[activeUnits[i].kind].sprite[0],
							animations[activeUnits[i].kind].frameW(player.getAnimIndex(activeUnits[i].kind)));
					checkUnitHitExtra(true, (byte) 4, i, activeUnits[i].kind, actors2[activeUnits[i].kind].sprite[0],
							animations[activeUnits[i].kind].frameW(player.getAnimIndex(activeUnits[i].kind)));
					checkUnitHitArea(true, (byte) 4, i, actors2[activeUnits[i].kind].sprite[0]);
					break;
				case 2:
					if (activeUnits[i].frame == activeUnits[i].frameCount() - 1) {
						activeUnits[i].group = (byte) 0;
						activeUnits[i].ready = false;
					}
					break;
				default:
					continue;
				}
				activeUnits[i].advance();
				break;
			// Every branch of this inner switch ends in continue; without it control would fall
			// through into case 3. The same holds for kinds 5, 10/11 and 12.
			case 1:
				switch (activeUnits[i].group) {
				case 1:
					activeUnits[i].tick();
					activeUnits[i].timer--;
					if (activeUnits[i].timer <= 0) {
						activeUnits[i].group = (byte) 0;
						activeUnits[i].ready = false;
					}
					if (activeUnits[i].frame == actors2[activeUnits[i].kind].hitFrame) {
						checkUnitHit(true, (byte) 8, i, activeUnits[i].kind, actors2[activeUnits[i].kind].sprite[0],
								animations[activeUnits[i].kind].frameW(player.getAnimIndex(activeUnits[i].kind)));
						checkUnitHitExtra(true, (byte) 8, i, activeUnits[i].kind, actors2[activeUnits[i].kind].sprite[0],
								animations[activeUnits[i].kind].frameW(player.getAnimIndex(activeUnits[i].kind)));
						checkUnitHitArea(true, (byte) 8, i, actors2[activeUnits[i].kind].sprite[0]);
					}
					activeUnits[i].advance();
					continue;
				case 2:
					if (activeUnits[i].frame == activeUnits[i].frameCount() - 1) {
						activeUnits[i].group = (byte) 0;
						activeUnits[i].ready = false;
					}
					activeUnits[i].advance();
					continue;
				default:
					continue;
				}
			case 3:
				switch (activeUnits[i].group) {
				case 1:
					// Kind 3 waits in group 1 until the player reaches phase 5, then switches to
					// orbiting in group 3.
					if (player.getPhase() == 5) {
						activeUnits[i].group = (byte) 3;
					}
					activeUnits[i].advance();
					continue;
				case 2:
					if (activeUnits[i].frame == activeUnits[i].frameCount() - 1) {
						activeUnits[i].group = (byte) 0;
						activeUnits[i].ready = false;
					}
					break;
				case 3:
					activeUnits[i].tick();
					activeUnits[i].timer--;
					// Here the timer frees the slot only at exactly 0, and the unit is neither
					// hit-checked nor advanced on that tick.
					if (activeUnits[i].timer == 0) {
						activeUnits[i].group = (byte) 0;
						activeUnits[i].ready = false;
						continue;
					}
					if (activeUnits[i].frame == actors2[activeUnits[i].kind].hitFrame) {
						checkUnitHit(true, (byte) 4, i, activeUnits[i].kind, actors2[activeUnits[i].kind].sprite[0],
								animations[activeUnits[i].kind].frameW(player.getAnimIndex(activeUnits[i].kind)));
						checkUnitHitExtra(true, (byte) 4, i, activeUnits[i].kind, actors2[activeUnits[i].kind].sprite[0],
								animations[activeUnits[i].kind].frameW(player.getAnimIndex(activeUnits[i].kind)));
						checkUnitHitArea(true, (byte) 4, i, actors2[activeUnits[i].kind].sprite[0]);
					}
					// circle around the origin, radius 20, in steps of 5
					activeUnits[i].angle = activeUnits[i].angle + 5;
					// The shift by 8 takes TrigMath values as scaled by 256: cos = 256 gives 256 *
					// 20 >> 8 = 20 pixels from the origin.
					activeUnits[i].moveTo(activeUnits[i].originX + (TrigMath.cos(activeUnits[i].angle) * 20 >> 8),
							activeUnits[i].originY + (TrigMath.sin(activeUnits[i].angle) * 20 >> 8));
					break;
				default:
					continue;
				}
				activeUnits[i].advance();
				break;
			case 4:
				switch (activeUnits[i].group) {
				case 1:
					activeUnits[i].tick();
					activeUnits[i].timer--;
					if (activeUnits[i].timer <= 0) {
						activeUnits[i].group = (byte) 0;
						activeUnits[i].ready = false;
					}
					// Kinds 4 and 5 pass false with type 0 and skip checkUnitHitArea.
					checkUnitHit(false, (byte) 0, i, activeUnits[i].kind, actors2[activeUnits[i].kind].sprite[0],
							animations[activeUnits[i].kind].frameW(player.getAnimIndex(activeUnits[i].kind)));
					checkUnitHitExtra(false, (byte) 0, i, activeUnits[i].kind, actors2[activeUnits[i].kind].sprite[0],
							animations[activeUnits[i].kind].frameW(player.getAnimIndex(activeUnits[i].kind)));
					break;
				case 2:
					if (activeUnits[i].frame == activeUnits[i].frameCount() - 1) {
						activeUnits[i].group = (byte) 0;
						activeUnits[i].ready = false;
					}
					break;
				default:
					continue;
				}
				activeUnits[i].advance();
				break;
			// Kinds 5 and 12 have no timer; they live until their animation reaches its last
			// frame.
			case 5:
				switch (activeUnits[i].group) {
				case 1:
					if (activeUnits[i].frame == activeUnits[i].frameCount() - 1) {
						activeUnits[i].group = (byte) 0;
						activeUnits[i].ready = false;
					}
					if (activeUnits[i].frame == actors2[activeUnits[i].kind].hitFrame) {
						checkUnitHit(false, (byte) 0, i, activeUnits[i].kind, actors2[activeUnits[i].kind].sprite[0],
								animations[activeUnits[i].kind].frameW(player.getAnimIndex(activeUnits[i].kind)));
						checkUnitHitExtra(false, (byte) 0, i, activeUnits[i].kind, actors2[activeUnits[i].kind].sprite[0],
								animations[activeUnits[i].kind].frameW(player.getAnimIndex(activeUnits[i].kind)));
					}
					activeUnits[i].advance();
					continue;
				default:
					continue;
				}
			case 10:
			case 11:
				switch (activeUnits[i].group) {
				case 1:
					activeUnits[i].tick();
					activeUnits[i].timer--;
					if (activeUnits[i].timer <= 0) {
						activeUnits[i].group = (byte) 0;
						activeUnits[i].ready = false;
					}
					if (activeUnits[i].frame == actors2[activeUnits[i].kind].hitFrame) {
						// Only directions 0, 1 and 2 apply the effect; any other value applies
						// nothing on the hit frame.
						switch (activeUnits[i].direction) {
						case 0:
							System.out.println("\u4e0b");
							applyUnitEffect(i, activeUnits[i].kind, 0,
									animations[activeUnits[i].kind].frameH(player.getAnimIndex(activeUnits[i].kind)));
							applyUnitEffectExtra(i, activeUnits[i].kind, 0,
									animations[activeUnits[i].kind].frameH(player.getAnimIndex(activeUnits[i].kind)));
							break;
						case 1:
							System.out.println("\u4e0a");
							applyUnitEffect(i, activeUnits[i].kind, 1,
									animations[activeUnits[i].kind].frameH(player.getAnimIndex(activeUnits[i].kind)));
							applyUnitEffectExtra(i, activeUnits[i].kind, 1,
									animations[activeUnits[i].kind].frameH(player.getAnimIndex(activeUnits[i].kind)));
							break;
						case 2:
							System.out.println("\u5de6\u53f3");
							applyUnitEffect(i, activeUnits[i].kind, 2,
									animations[activeUnits[i].kind].frameH(player.getAnimIndex(activeUnits[i].kind)));
							applyUnitEffectExtra(i, activeUnits[i].kind, 2,
									animations[activeUnits[i].kind].frameH(player.getAnimIndex(activeUnits[i].kind)));
							break;
						default:
							break;
						}
					}
					activeUnits[i].advance();
					continue;
				default:
					continue;
				}
			case 12:
				switch (activeUnits[i].group) {
				case 1:
					if (activeUnits[i].frame == activeUnits[i].frameCount() - 1) {
						activeUnits[i].group = (byte) 0;
						activeUnits[i].ready = false;
					}
					if (activeUnits[i].frame == actors2[activeUnits[i].kind].hitFrame) {
						// Unlike kinds 10 and 11, the direction argument here is the template's
						// sprite[0] value.
						applyUnitEffect(i, activeUnits[i].kind, actors2[activeUnits[i].kind].sprite[0],
								animations[activeUnits[i].kind].frameH(player.getAnimIndex(activeUnits[i].kind)));
						applyUnitEffectExtra(i, activeUnits[i].kind, actors2[activeUnits[i].kind].sprite[0],
								animations[activeUnits[i].kind].frameH(player.getAnimIndex(activeUnits[i].kind)));
					}
					activeUnits[i].advance();
					continue;
				default:
					continue;
				}
			default:
				break;
			}
		}
	}

}
