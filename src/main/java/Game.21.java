import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class Game extends Canvas implements Runnable {
	private static GameMIDlet midlet;
	private static boolean active = true;
	private boolean active2 = true;
	private static boolean soundOn = true;
	private boolean needsRedraw = false;

	private static int scrollX2;
	public static int screenWidth;
	public static int screenHeight;
	private static int centerX;
	private static long frameDelayMs = 60;
	private boolean loaded;
	private static boolean firstFrame = true;
	private boolean dirty = false;
	private static final int[] thresholds = { 0, 200 };
	private static byte mapPhase = Config.initialPhase;
	private byte direction;
	private Image[] iconImages;
	private String[] labels;
	private Image[] backgroundImages;
	private short menuAction;
	private static final int[] colors = { 0x00F7D694, 0x005A0000 };

	private Level level;
	public static PlayerUnit player;
	private Tile[] bullets2;
	private SpriteSheet[] images2;
	public static Image[] images;
	private static int animFrame3;
	private int exitIndex;
	private int countType0;
	private int countType1;

	private static final int[] healthBarBounds;
	private static final int[] manaBarBounds;
	private static final int[] expBarBounds;
	private static final int[] goldBarBounds;
	private static final int[][] hitOffsets;
	private static final int[] slotIcons;

	private int cutsceneTicks;
	private String messageText;
	private int gaugeValue;
	private int gaugeMax;
	private int gaugeWidth;

	private int[] messageTimers = new int[5];
	private String[] messageLines2 = new String[5];
	private static final int[] logPosition;

	private Player bgmPlayer = null;
	private VolumeControl volumeControl;
	private static byte musicVolume;
	private boolean autoStart = true;

	private void updateSprites3() {
		int i;

		// Entries before level.firstBullet are never updated here.
		for (i = level.firstBullet; i < bullets2.length; i++) {
			switch (bullets2[i].state) {
			case 0:
				switch (bullets2[i].subState) {
				case 1:
					// A one-shot animation stops repeating when it reaches its last frame, but it
					// still advances on this tick.
					if (bullets2[i].frame == bullets2[i].frameCount() - 1) {
						bullets2[i].subState = 0;
						bullets2[i].repeating = false;
					}

					bullets2[i].advance();
					break;
				}
				break;
			case 1:
				switch (bullets2[i].subState) {
				case 1:
					// Timed loop: the animation runs until its timer counts down to zero.
					bullets2[i].timer--;

					if (bullets2[i].timer <= 0) {
						bullets2[i].subState = 0;
						bullets2[i].repeating = false;
					} else {
						bullets2[i].advance();
					}

					break;
				}
				break;
			}
		}
	}

	private static void drawTextBottomLeft(Graphics g, int outlineColor, int color,
			String s) {
		TextRenderer.drawOutlinedText(g, outlineColor, color, s, 2, screenHeight
				- TextRenderer.getFontHeight() - 2, 20);
	}

	private static void drawTextBottomRight(Graphics g, int outlineColor, int color,
			String s) {
		// The text width is estimated as one CJK cell per character. Text with narrower glyphs
		// will therefore sit left of the right edge.
		TextRenderer.drawOutlinedText(g, outlineColor, color, s, screenWidth
				- s.length() * TextRenderer.cjkCharWidth - 2, screenHeight
				- TextRenderer.getFontHeight() - 2, 20);
	}

	private void drawProgressBar(Graphics g) {
		int i;

		fillScreen(g, 0x00370000);

		for (i = 0; i < labels.length; i++) {
			TextRenderer.drawOutlinedText(g, colors[1], colors[0], labels[i],
					centerX, 20 + i * TextRenderer.getLineHeight(), 17);
		}

		int x = (screenWidth - iconImages[0].getWidth()) >> 1;
		int y = screenHeight - iconImages[0].getHeight() - 20;
		int width = iconImages[0].getWidth();
		int height = iconImages[0].getHeight();

		// the second image is revealed from the bottom up, (direction * 4) percent of its height
		g.drawImage(iconImages[0], x, y, 20);
		// Example: height 40 and direction 10 give 40 percent, so the clip is 16 rows high and
		// starts 24 rows below y.
		g.setClip(x, y + (height - height * (direction << 2) / 100), width,
				height * (direction << 2) / 100);
		g.drawImage(iconImages[1], x, y, 20);
		g.setClip(0, 0, screenWidth, screenHeight);

		TextRenderer.drawOutlinedText(g, colors[1], colors[0], (direction << 2)
				+ "%", centerX, screenHeight - 20, 17);
	}

	private void drawBackground(Graphics g) {
		g.drawImage(backgroundImages[0], 0, 0, 20);
	}

	public static void drawImageRegion(Graphics g, Image img,
			int transform, int x_dest, int y_dest, int anchor) {
		// An exception from drawRegion, such as one raised by an invalid transform, is swallowed
		// and nothing is drawn.
		try {
			g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform,
					x_dest, y_dest, anchor);
		} catch (Exception ex) {
		}
	}

	private static void drawClippedImage(Graphics g, Image img, int x, int y,
			int x2, int y2, int w, int h) {
		// Draws the w by h window at (x2, y2) of img at (x, y). The clip is always reset to the
		// full screen afterwards, so any clip set by the caller is lost.
		g.setClip(x, y, w, h);
		g.drawImage(img, x - x2, y - y2, 20);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	private void drawStatusBars(Graphics g, int x, int y) {
		images2[87].draw(g, x, y, 1, 0);
		drawBar(g, 0x00CD0808, x + healthBarBounds[0], y + healthBarBounds[1],
				healthBarBounds[2], healthBarBounds[3], player.getMaxHp(),
				player.getHp());
		drawBar(g, 0x00329DE1, x + manaBarBounds[0], y + manaBarBounds[1],
				manaBarBounds[2], manaBarBounds[3], player.getMaxMp(),
				player.getMp());
		drawBar(g, 0x0055D90F, x + expBarBounds[0], y + expBarBounds[1],
				expBarBounds[2], expBarBounds[3], player.getNextExp(),
				player.getExp());
		drawNumberWithFont(g, images[4], x + goldBarBounds[0], y
				+ goldBarBounds[1], 0, player.getLevel());
	}

	private static void drawBar(Graphics g, int color, int x, int y, int w,
			int h, int maxValue, int currentValue) {
		// Fixed-point with 8 fractional bits, so a value below the maximum does not truncate to
		// zero before scaling. Example: current 30, max 120, w 40 gives 7680 / 120 = 64, 64 * 40 =
		// 2560, 2560 >> 8 = 10 pixels. maxValue must be nonzero or this throws
		// ArithmeticException.
		int barWidth = (currentValue << 8) / maxValue * w >> 8;
		g.setColor(color);
		g.fillRect(x, y, barWidth, h);
	}

	private void drawSlots(Graphics g, int x, int y) {
		int animFrame, i, progress;

		images2[87].draw(g, x, y, 3, 0);
		i = animFrame = progress = 0;

		for (; i < hitOffsets.length; i++) {
			if (player.getEquipSlot(i) != -1) {
				if (i < 4) {
					drawClippedImage(g, images[21], x + hitOffsets[i][0], y
							+ hitOffsets[i][1], player.getEquipSlot(i) << 4, 0, 16, 16);

					if ((animFrame = player.getCooldownRemaining(player
							.getEquipSlot(i))) != 0) {
						// Pixels of cooldown already elapsed, out of 16. Example: remaining 5 of
						// total 20 gives 16 * (100 - 25) / 100 = 12, so the overlay covers only
						// the bottom 4 rows. The total is only read while the remaining time is
						// nonzero, so it must be nonzero then.
						progress = 16 * (100 - (animFrame * 100 / player
								.getCooldownTotal(player.getEquipSlot(i)))) / 100;
						// Row 16 of the sheet holds the overlay image; the drawn height shrinks
						// from 16 to 0 as the cooldown runs out.
						drawClippedImage(g, images[21], x + hitOffsets[i][0], y
								+ hitOffsets[i][1] + progress,
								player.getEquipSlot(i) << 4, 16 + progress, 16,
								16 - progress);
					}
				} else {
					// This sheet is a grid of 10 icons per row, each 16 by 16. Example: id 23
					// reads from column 3, row 2, that is x 48, y 32.
					drawClippedImage(g, images[20], x + hitOffsets[i][0], y
							+ hitOffsets[i][1], player.getEquipSlot(i)
							% 10 << 4, player.getEquipSlot(i) / 10 << 4, 16, 16);
				}
			}

			images2[87].draw(g, x + hitOffsets[i][0] + 16, y + hitOffsets[i][1]
					+ 16, 4, 0);
			drawClippedImage(g, images[4], x + hitOffsets[i][0] + 12, y
					+ hitOffsets[i][1] + 12, slotIcons[i] * 7, 0, 7, 7);
		}
	}

	private void showMessage(String message, int value, int maxWidth,
			int currentTime) {
		cutsceneTicks = 10;
		messageText = message;
		gaugeValue = value;
		gaugeMax = maxWidth;
		gaugeWidth = currentTime;
	}

	private void addMessage(String message) {
		int i;

		for (i = 0; i < messageTimers.length; i++) {
			if (messageTimers[i] == 0) {
				messageLines2[i] = message;

				// The first free slot starts just below the log, at 50. If the previous line is
				// still within one line height of that start, the new line is queued one line
				// height below it so the two never overlap. When all five slots are busy, the
				// message is dropped.
				if (i - 1 < 0
						|| messageTimers[i - 1] <= 50
								- TextRenderer.getLineHeight()) {
					messageTimers[i] = 50;
				} else {
					messageTimers[i] = messageTimers[i - 1]
							+ TextRenderer.getLineHeight();
				}

				return;
			}
		}
	}

	private void drawMessages(Graphics g) {
		int i;

		for (i = 0; i < messageTimers.length; i++) {
			if (messageTimers[i] > 0) {
				messageTimers[i] -= 2;

				// A line is drawn only after its timer falls below 50, at y = 50 + timer, so each
				// line scrolls up 2 pixels per frame and disappears when its timer reaches 0.
				if (messageTimers[i] < 50) {
					TextRenderer.drawOutlinedText(g, logPosition[0],
							logPosition[1], messageLines2[i], 5, 50
									+ messageTimers[i], 20);
				}
			}
		}
	}

	public static void drawNumber(Graphics g, int x, int y, int color, int type,
			int value) {
		// Negative values show a single 0.
		if (value < 0) {
			drawDigit(g, x, y, type, 0);
			return;
		}

		// Digits are laid out centred on x, using a 14 pixel glyph and a 1 pixel gap. Only the six
		// lowest digits are ever shown.
		if (value < 10) {
			drawDigit(g, x, y, type, value);
		} else if (value < 100) {
			drawDigit(g, x - 7 - 1, y, type, value / 10);
			drawDigit(g, x + 7 + 1, y, type, value % 10);
		} else if (value < 1000) {
			drawDigit(g, x - 14 - 1, y, type, value / 100);
			// drawDigit reduces its argument modulo 10, so value / 10 yields the tens digit. The
			// same holds for every quotient passed below.
			drawDigit(g, x, y, type, value / 10);
			drawDigit(g, x + 14 + 1, y, type, value % 10);
		} else if (value < 10000) {
			drawDigit(g, x - 14 - 1 - 7 - 1, y, type, value / 1000);
			drawDigit(g, x - 7 - 1, y, type, value / 100);
			drawDigit(g, x + 7 + 1, y, type, value / 10);
			drawDigit(g, x + 14 + 1 + 7 + 1, y, type, value % 10);
		} else if (value < 100000) {
			drawDigit(g, x - 14 - 1 - 14 - 1, y, type, value / 10000);
			drawDigit(g, x - 14 - 1, y, type, value / 1000);
			drawDigit(g, x, y, type, value / 100);
			drawDigit(g, x + 14 + 1, y, type, value / 10);
			drawDigit(g, x + 14 + 1 + 14 + 1, y, type, value % 10);
		} else {
			drawDigit(g, x - 28 - 1 - 7 - 1, y, type, value / 100000);
			drawDigit(g, x - 14 - 1 - 7 - 1, y, type, value / 10000);
			drawDigit(g, x - 7 - 1, y, type, value / 1000);
			drawDigit(g, x + 7 + 1, y, type, value / 100);
			drawDigit(g, x + 14 + 1 + 7 + 1, y, type, value / 10);
			drawDigit(g, x + 28 + 1 + 7 + 1, y, type, value % 10);
		}
	}

	private static void drawDigit(Graphics g, int x, int y, int color,
			int digit) {
		// Each glyph strip holds the digits 0 to 9, each 14 by 18. A color of 0 selects images[0];
		// any other value selects images[1].
		digit %= 10;

		if (color == 0) {
			drawClippedImage(g, images[0], x, y, digit * 14, 0, 14, 18);
		} else {
			drawClippedImage(g, images[1], x, y, digit * 14, 0, 14, 18);
		}
	}

	private static void drawNumberWithFont(Graphics g, Image img, int x, int y,
			int type, int value) {
		// type picks the glyph drawer and its spacing. Any type other than 0, 1 or 2 draws
		// nothing.
		switch (type) {
		case 0:
			if (value < 0) {
				drawSmallDigit(g, img, x, y, 0);
			} else if (value < 10) {
				drawSmallDigit(g, img, x, y, value);
			} else if (value < 100) {
				drawSmallDigit(g, img, x - 2 - 1, y, value / 10);
				drawSmallDigit(g, img, x + 2 + 1, y, value % 10);
			} else if (value < 1000) {
				drawSmallDigit(g, img, x - 4 - 1, y, value / 100);
				drawSmallDigit(g, img, x, y, value / 10);
				drawSmallDigit(g, img, x + 4 + 1, y, value % 10);
			} else if (value < 10000) {
				drawSmallDigit(g, img, x - 4 - 1 - 2 - 1, y, value / 1000);
				drawSmallDigit(g, img, x - 2 - 1, y, value / 100);
				drawSmallDigit(g, img, x + 2 + 1, y, value / 10);
				drawSmallDigit(g, img, x + 4 + 1 + 2 + 1, y, value % 10);
			} else if (value < 100000) {
				drawSmallDigit(g, img, x - 4 - 1 - 4 - 1, y, value / 10000);
				drawSmallDigit(g, img, x - 4 - 1, y, value / 1000);
				drawSmallDigit(g, img, x, y, value / 100);
				drawSmallDigit(g, img, x + 4 + 1, y, value / 10);
				drawSmallDigit(g, img, x + 4 + 1 + 4 + 1, y, value % 10);
			} else {
				drawSmallDigit(g, img, x - 8 - 1 - 2 - 1, y, value / 100000);
				drawSmallDigit(g, img, x - 4 - 1 - 2 - 1, y, value / 10000);
				drawSmallDigit(g, img, x - 2 - 1, y, value / 1000);
				drawSmallDigit(g, img, x + 2 + 1, y, value / 100);
				drawSmallDigit(g, img, x + 4 + 1 + 2 + 1, y, value / 10);
				drawSmallDigit(g, img, x + 8 + 1 + 2 + 1, y, value % 10);
			}

			break;
		case 1:
			if (value < 0) {
				drawMediumDigit(g, img, x, y, 0);
			} else if (value < 10) {
				drawMediumDigit(g, img, x, y, value);
			} else if (value < 100) {
				drawMediumDigit(g, img, x - 3 - 1, y, value / 10);
				drawMediumDigit(g, img, x + 3 + 1, y, value % 10);
			} else if (value < 1000) {
				drawMediumDigit(g, img, x - 7 - 1, y, value / 100);
				drawMediumDigit(g, img, x, y, value / 10);
				drawMediumDigit(g, img, x + 7 + 1, y, value % 10);
			} else if (value < 10000) {
				drawMediumDigit(g, img, x - 7 - 1 - 3 - 1, y, value / 1000);
				drawMediumDigit(g, img, x - 3 - 1, y, value / 100);
				drawMediumDigit(g, img, x + 3 + 1, y, value / 10);
				drawMediumDigit(g, img, x + 7 + 1 + 3 + 1, y, value % 10);
			} else if (value < 100000) {
				drawMediumDigit(g, img, x - 7 - 1 - 7 - 1, y, value / 10000);
				drawMediumDigit(g, img, x - 7 - 1, y, value / 1000);
				drawMediumDigit(g, img, x, y, value / 100);
				drawMediumDigit(g, img, x + 7 + 1, y, value / 10);
				drawMediumDigit(g, img, x + 7 + 1 + 7 + 1, y, value % 10);
			} else {
				drawMediumDigit(g, img, x - 14 - 1 - 3 - 1, y, value / 100000);
				drawMediumDigit(g, img, x - 7 - 1 - 3 - 1, y, value / 10000);
				drawMediumDigit(g, img, x - 3 - 1, y, value / 1000);
				drawMediumDigit(g, img, x + 3 + 1, y, value / 100);
				drawMediumDigit(g, img, x + 7 + 1 + 3 + 1, y, value / 10);
				drawMediumDigit(g, img, x + 14 + 1 + 3 + 1, y, value % 10);
			}

			break;
		case 2:
			if (value < 0) {
				drawLargeDigit(g, img, x, y, 0);
			} else if (value < 10) {
				drawLargeDigit(g, img, x, y, value);
			} else if (value < 100) {
				drawLargeDigit(g, img, x - 10 - 1, y, value / 10);
				drawLargeDigit(g, img, x + 10 + 1, y, value % 10);
			} else if (value < 1000) {
				drawLargeDigit(g, img, x - 20 - 1, y, value / 100);
				drawLargeDigit(g, img, x, y, value / 10);
				drawLargeDigit(g, img, x + 20 + 1, y, value % 10);
			} else if (value < 10000) {
				drawLargeDigit(g, img, x - 20 - 1 - 10 - 1, y, value / 1000);
				drawLargeDigit(g, img, x - 10 - 1, y, value / 100);
				drawLargeDigit(g, img, x + 10 + 1, y, value / 10);
				drawLargeDigit(g, img, x + 20 + 1 + 10 + 1, y, value % 10);
			} else if (value < 100000) {
				drawLargeDigit(g, img, x - 20 - 1 - 20 - 1, y, value / 10000);
				drawLargeDigit(g, img, x - 20 - 1, y, value / 1000);
				drawLargeDigit(g, img, x, y, value / 100);
				drawLargeDigit(g, img, x + 20 + 1, y, value / 10);
				drawLargeDigit(g, img, x + 20 + 1 + 20 + 1, y, value % 10);
			} else {
				drawLargeDigit(g, img, x - 40 - 1 - 10 - 1, y, value / 100000);
				drawLargeDigit(g, img, x - 20 - 1 - 10 - 1, y, value / 10000);
				drawLargeDigit(g, img, x - 10 - 1, y, value / 1000);
				drawLargeDigit(g, img, x + 10 + 1, y, value / 100);
				drawLargeDigit(g, img, x + 20 + 1 + 10 + 1, y, value / 10);
				drawLargeDigit(g, img, x + 40 + 1 + 10 + 1, y, value % 10);
			}

			break;
		}
	}

	private static void drawSmallDigit(Graphics g, Image img, int x, int y,
			int digit) {
		drawClippedImage(g, img, x, y, (digit %= 10) * 7, 0, 7, 7);
	}

	private static void drawMediumDigit(Graphics g, Image img, int x, int y,
			int digit) {
		drawClippedImage(g, img, x, y, (digit %= 10) * 7, 0, 7, 7);
	}

	private static void drawLargeDigit(Graphics g, Image img, int x, int y,
			int digit) {
		drawClippedImage(g, img, x, y, (digit %= 10) * 24, 0, 24, 31);
	}

	private static void drawImageAtBottomLeft(Graphics g, Image[] images,
			byte index) {
		g.drawImage(images[index], 0, screenHeight - images[index].getHeight(),
				20);
	}

	private static void drawImageAtBottomRight(Graphics g, Image[] images,
			byte index) {
		g.drawImage(images[index], screenWidth - images[index].getWidth(),
				screenHeight - images[index].getHeight(), 20);
	}

	public final void release() {
		// Music is stopped before the loop flag is cleared.
		stopMusic();
		active = false;
		System.gc();
	}

	private static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	private void pauseMusic() {
		try {
			if (bgmPlayer != null) {
				// stop keeps the player so it can be resumed. stopMusic also closes it and drops
				// the reference.
				bgmPlayer.stop();
			}
		} catch (MediaException e) {
		}
	}

	private void stopMusic() {
		try {
			if (bgmPlayer != null) {
				bgmPlayer.stop();
				bgmPlayer.close();
				bgmPlayer = null;
			}

			if (volumeControl != null) {
				volumeControl = null;
			}

			System.gc();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	private void startMusic(String resourcePath, String contentType) {
		try {
			bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream(
					resourcePath), contentType);

			bgmPlayer.stop();
			bgmPlayer.realize();
			bgmPlayer.prefetch();
			// A loop count of -1 repeats the track indefinitely.
			bgmPlayer.setLoopCount(-1);

			volumeControl = (VolumeControl) bgmPlayer
					.getControl("VolumeControl");

			// Any failure in the steps above is ignored. A player that was created but only partly
			// set up is still started below when autoStart is set.
			volumeControl.setLevel(musicVolume);
		} catch (Exception e) {
		}

		if (bgmPlayer != null && autoStart) {
			try {
				bgmPlayer.start();
			} catch (Exception e) {
			}
		}
	}

	private void stopAllMusic() {
		pauseMusic();
		stopMusic();
	}

	private void playTrack(byte trackId) {
		// Music is always stopped first, so any mapPhase without a track listed here plays
		// silence.
		stopAllMusic();

		switch (trackId) {
		case 0:
			switch (mapPhase) {
			case 0:
				startMusic("/menu.mid", "audio/midi");
				break;
			}

			break;
		case 1:
			switch (mapPhase) {
			case 0:
				startMusic("/game.mid", "audio/midi");
				break;
			}

			break;
		}
	}

	protected final void hideNotify() {
		needsRedraw = true;
		active2 = false;
		// Keys held while the canvas is hidden would otherwise remain pressed after it returns.
		clearKeys();
		pauseMusic();
	}

	protected final void showNotify() {
		// Acts only after a hideNotify, so a redraw is requested just once per return.
		if (!active2) {
			active2 = true;
			needsRedraw = true;
		}
	}
}
