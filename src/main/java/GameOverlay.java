/*
 * Runs a timing-based throwing mini-game drawn over GameCanvas, and reports the outcome through
 * the canvas's stats. The constructor copies the screen geometry, picks a hit window from stats[3]
 * and a result-text variant, and decodes sprites from packed resource files. paint() both draws
 * and advances the game by one frame: a moving sprite sweeps back and forth while the stage in
 * stateValues[3] goes from idle (0) to aim (1, stepCounter swings) to power (2, dropCounter
 * swings) to flight and result (3). keyPressed() steps through those stages, toggles an exit
 * dialog that freezes paint's updates, and on the result screens applies stat changes before
 * calling handleExitAction. Both methods share stateValues, the two counters, phase and the
 * canvas's menuMode, which paint sets to 1 when a result appears and keyPressed clears.
 */
import javax.microedition.lcdui.Image;

// Mini-game overlay for GameCanvas
public class GameOverlay {

	/**
	 * Set once by the constructor; paint and keyPressed reach graphics, random numbers, sound, the
	 * stats, flags and cooldowns arrays and the exit path through it.
	 */
	GameCanvas game = null; // Reference to parent GameCanvas instance

	/**
	 * Only keyPressed changes it: key 8 toggles it outside the result screens, key 49 confirms the
	 * exit and key 50 cancels it.
	 */
	byte state; // Overlay state: 0=normal, 1=exit confirmation dialog

	/**
	 * Screen geometry is copied from the canvas once, at construction; later changes on the canvas
	 * do not reach these fields.
	 */
	int centerX;
	int centerY;
	int screenWidth;
	int screenHeight;

	// Vertical offset added to dialog positions
	int offsetY;

	// First oscillating counter (0..10), sets the vertical speed of the throw
	int stepCounter;
	// Second oscillating counter (0..10), sets the horizontal speed of the throw
	int dropCounter;

	// Projectile position
	int targetX;
	/**
	 * Recomputed on each flight frame from the two counters: X grows by dropCounter pixels per
	 * step from the left screen edge, and Y rises and then falls symmetrically around step 12.
	 */
	int targetY;

	// Base position
	int baseX;
	/**
	 * The moving sprite's X is baseX + 2 * stateValues[5], so it ranges over baseX..baseX+82.
	 * baseY also fixes the hit band, which lies strictly between baseY-40 and baseY-20.
	 */
	int baseY;

	// Throw result: 0=in flight, 1=hit, 2=miss
	int phase;
	// Small vertical correction applied along the arc
	int arcOffset;

	// Internal state values array:
	// [0] stepCounter direction, [1] dropCounter direction, [2] movement direction,
	// [3] stage, [4] flight step, [5] horizontal position, [6] result animation step,
	// [7] random dialogue index
	int[] stateValues = new int[8];

	// Valid throw hit-detection X offset range
	int[] hitRange = new int[2];

	// Overlay sprites
	Image[] images = new Image[19];

	// Result text variant (1 or 2), chosen at random once cooldowns[9] > 3
	int endingType;

	/**
	 * Copies the geometry, derives hitRange and endingType, then loads the sprites. Any exception
	 * while loading is swallowed, so loading stops at the failing image and every slot after it
	 * stays null.
	 */
	public GameOverlay(GameCanvas canvas) {
		// Load overlay graphics resources from package
		this.game = canvas;

		this.screenWidth = canvas.screenWidth;
		this.screenHeight = canvas.screenHeight;
		this.centerX = canvas.centerX;
		this.centerY = canvas.centerY;
		// offsetY is a snapshot of canvas.scrollY taken here; every dialog drawn by paint uses
		// this value even if the canvas scrolls later.
		this.offsetY = canvas.scrollY;

		// Base position of the moving sprite
		this.baseX = centerX - 40;
		// Example: with centerX 120 and centerY 160, the figure stands at (80, 260) and the hit
		// band in paint covers Y 221..239.
		this.baseY = centerY +100;

		// Set valid hit distance range based on stats[3]
		if (canvas.stats[3] < 20) {
			// hitRange holds offsets from the moving sprite's left X. A throw hits when targetX
			// lies strictly between spriteX + hitRange[0] and spriteX + hitRange[1], so a higher
			// stats[3] widens the window from 14 pixels (6..19) to 74 pixels (-14..59).
			this.hitRange[0] = 5;
			this.hitRange[1] = 20;
		} else if (canvas.stats[3] < 40) {
			this.hitRange[0] = 0;
			this.hitRange[1] = 30;
		} else    if (canvas.stats[3] < 60) {
			this.hitRange[0] = -5;
			this.hitRange[1] = 40;
		} else if (canvas.stats[3] < 80) {
			this.hitRange[0] = -10;
			this.hitRange[1] = 50;
		} else {
			this.hitRange[0] = -15;
			this.hitRange[1] = 60;
		}
		// Variant 2 can only be chosen when cooldowns[9] exceeds 3 at construction; otherwise
		// variant 1, the three-line result text, is used.
		if (canvas.cooldowns[9] > 3) {
			// nextInt() % 3 lies in -2..2 and its absolute value in 0..2. Only a multiple of three
			// gives 0, so variant 1 is picked about one time in three.
			if (Math.abs(canvas.random.nextInt() % 3) < 1) {
				this.endingType = 1;
			} else {
				this.endingType = 2;
			}
		} else {
			this.endingType = 1;
		}

		// Each block loads one packed file into canvas.mixData and decodes images from (offset,
		// length) byte ranges with the MIDP Image.createImage(byte[], int, int). All images of a
		// file are decoded between its loadResource and releaseResourceData calls, while mixData
		// holds that file's bytes.
		try {
			// Base background
			this.images[0] = Image.createImage("/game_bg.png");
			canvas.loadResource("/MixImage_2.dat");
			this.images[1] = Image.createImage(canvas.mixData, 506, 172);
			canvas.releaseResourceData();
			canvas.loadResource("/MixImage_12.dat");
			this.images[2] = Image.createImage(canvas.mixData, 4936, 312);  // Aiming gauge
			this.images[3] = Image.createImage(canvas.mixData, 5248, 162);
			this.images[9] = Image.createImage(canvas.mixData, 1842, 575);  // Hit animation frames
			this.images[10] = Image.createImage(canvas.mixData, 2417, 165);
			this.images[11] = Image.createImage(canvas.mixData, 2582, 123); // Projectile
			canvas.releaseResourceData();
			canvas.loadResource("/MixImage_3.dat");
			this.images[4] = Image.createImage(canvas.mixData, 7554, 246);  // Power bar frame
			this.images[5] = Image.createImage(canvas.mixData, 7800, 210);  // Power bar fill
			canvas.releaseResourceData();
			canvas.loadResource("/MixImage_15.dat");
			this.images[6] = Image.createImage(canvas.mixData, 2035, 188);  // Idle body
			this.images[7] = Image.createImage(canvas.mixData, 2223, 365);  // Idle head frames
			this.images[8] = Image.createImage(canvas.mixData, 393, 407);   // Moving sprite frames
			canvas.releaseResourceData();

			// Extra overlay sprites selected by flags[10]
			if (canvas.flags[10] != 0) {
				canvas.loadResource("/MixImage_29.dat");
				if (canvas.flags[10] == 1) {
					this.images[12] = Image.createImage(canvas.mixData, 0, 272);
				} else if (canvas.flags[10] == 2) {
					this.images[12] = Image.createImage(canvas.mixData, 272, 326);
				} else if (canvas.flags[10] == 3) {
					this.images[12] = Image.createImage(canvas.mixData, 598, 310);
				}
				canvas.releaseResourceData();
				canvas.loadResource("/MixImage_35.dat");
				if (canvas.flags[10] == 1) {
					this.images[13] = Image.createImage(canvas.mixData, 0, 138);
					this.images[14] = Image.createImage(canvas.mixData, 416, 155);
				} else if (canvas.flags[10] == 2) {
					this.images[13] = Image.createImage(canvas.mixData, 138, 151);
					this.images[14] = Image.createImage(canvas.mixData, 571, 190);
				} else if (canvas.flags[10] == 3) {
					this.images[13] = Image.createImage(canvas.mixData, 289, 127);
					this.images[14] = Image.createImage(canvas.mixData, 761, 185);
				}
				canvas.releaseResourceData();
				canvas.loadResource("/MixImage_32.dat");
				if (canvas.flags[10] == 1) {
					this.images[15] = Image.createImage(canvas.mixData, 0, 241);
				} else if (canvas.flags[10] == 2) {
					this.images[15] = Image.createImage(canvas.mixData, 241, 249);
				} else if (canvas.flags[10] == 3) {
					this.images[15] = Image.createImage(canvas.mixData, 490, 246);
				}
				canvas.releaseResourceData();
			}

			// Extra overlay sprites selected by flags[11]
			if (canvas.flags[11] != 0) {
				canvas.loadResource("/MixImage_44.dat");
				if (canvas.flags[11] == 1) {
					this.images[16] = Image.createImage(canvas.mixData, 0, 182);
				} else if (canvas.flags[11] == 2) {
					this.images[16] = Image.createImage(canvas.mixData, 182, 182);
				} else if (canvas.flags[11] == 3) {
					this.images[16] = Image.createImage(canvas.mixData, 364, 182);
				} else if (canvas.flags[11] == 4) {
					this.images[16] = Image.createImage(canvas.mixData, 546, 208);
				} else if (canvas.flags[11] == 5) {
					this.images[16] = Image.createImage(canvas.mixData, 754, 209);
				}
				canvas.releaseResourceData();
				canvas.loadResource("/MixImage_49.dat");
				if (canvas.flags[11] == 1) {
					this.images[17] = Image.createImage(canvas.mixData, 0, 116);
				} else if (canvas.flags[11] == 2) {
					this.images[17] = Image.createImage(canvas.mixData, 116, 115);
				} else if (canvas.flags[11] == 3) {
					this.images[17] = Image.createImage(canvas.mixData, 231, 115);
				} else if (canvas.flags[11] == 4) {
					this.images[17] = Image.createImage(canvas.mixData, 346, 116);
				} else if (canvas.flags[11] == 5) {
					this.images[17] = Image.createImage(canvas.mixData, 462, 115);
				}
				canvas.releaseResourceData();
				canvas.loadResource("/MixImage_47.dat");
				if (canvas.flags[11] == 1) {
					this.images[18] = Image.createImage(canvas.mixData, 0, 147);
				} else if (canvas.flags[11] == 2) {
					this.images[18] = Image.createImage(canvas.mixData, 147, 147);
				} else if (canvas.flags[11] == 3) {
					this.images[18] = Image.createImage(canvas.mixData, 294, 147);
				} else if (canvas.flags[11] == 4) {
					this.images[18] = Image.createImage(canvas.mixData, 441, 158);
				} else if (canvas.flags[11] == 5) {
					this.images[18] = Image.createImage(canvas.mixData, 599, 158);
				}
				canvas.releaseResourceData();
			}
		}
		catch (Exception e) {}
	}

	// Render the overlay
	public void paint() {
		// Drawing and game logic run together: each call moves the sweep, the active counter and
		// the flight by one step, so the game's speed follows the rate at which the canvas calls
		// paint. Stage 0 draws the figure standing at baseX, with no sweep.
		if (this.stateValues[3] == 0) {
			// Stage 0: idle figure
			this.game.graphics.drawImage(this.images[6], this.baseX, this.baseY, 20);
			if (this.game.flags[10] != 0) {
				// Anchor 20 is Graphics.TOP | Graphics.LEFT, so each overlay layer is placed by a
				// fixed pixel offset from the figure's top-left corner.
				this.game.graphics.drawImage(this.images[13], this.baseX + 3, this.baseY + 1, 20);
			}
			// Animated head frame
			this.game.drawClipped(this.images[7], this.baseX, this.baseY - 17, 20, 18, 0, ((int)GameCanvas.animTicks[0] % 2 + 2) * 18);
			if (this.game.flags[10] != 0) {
				// The head frame index animTicks[0] % 2 + 2 alternates between rows 2 and 3. That
				// gives a source offset of 36 or 54 for the 18-pixel head and 10 or 15 for the
				// 5-pixel overlay.
				this.game.drawClipped(this.images[14], this.baseX + 2, this.baseY - 17 + 15, 16, 5, 0, ((int)GameCanvas.animTicks[0] % 2 + 2) * 5);
			}

			if (this.game.flags[11] != 0) {
				this.game.graphics.drawImage(this.images[17], this.baseX + 4, this.baseY + 9, 20);
			}

			// Draw start game prompt if state is 0
			if (this.state == 0) {
				// Drawn only while state is 0, so the exit dialog replaces the start prompt
				// instead of overlapping it.
				this.game.drawWoodFrame(this.game.graphics, this.centerX - 60, this.centerY - 20 + this.offsetY, 120, 40);

				// Draw "Start Game" text
				this.game.graphics.setColor(0, 0, 0);
				// Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the text is centred
				// horizontally on centerX.
				BitmapFont.instance.drawAlignedString("\u5f00\u59cb\u6e38\u620f", this.centerX, this.centerY - 5 + this.offsetY, 17);
			}
		}

		// While the exit dialog is shown, the whole else-branch is skipped. Nothing moves, no
		// counter changes, and no flight step or collision test runs until state returns to 0.
		if (this.state == 1) {
			// State 1: confirm exit dialog
			this.game.drawWoodFrame(this.game.graphics, this.centerX - 70, this.centerY - 70 + this.offsetY, 140, 90);

			// Draw "Exit?" prompt text
			this.game.graphics.setColor(0, 0, 0);
			BitmapFont.instance.drawAlignedString("\u8981\u7ec8\u6b62\u5417\uff1f", this.centerX, this.centerY - 45 + this.offsetY, 17);
			BitmapFont.instance.drawAlignedString("1.\u662f   2.\u5426", this.centerX, this.centerY - 45 + 20 + this.offsetY, 17);

		} else {
			// Normal play state
			if (this.stateValues[3] > 0 && this.stateValues[3] < 3) {
				// Draw the moving sprite
				if (this.stateValues[2] == 0) {
					// stateValues[5] % 2 switches the 24-pixel frame row on every step of the
					// sweep, which gives a two-frame walk.
					this.game.drawClipped(this.images[8], this.baseX + this.stateValues[5] * 2, this.baseY - 12, 32, 24, 0, this.stateValues[5] % 2 * 24);

					if (this.game.flags[10] != 0) {
						this.game.drawClipped(this.images[15], this.baseX + this.stateValues[5] * 2 + 6, this.baseY - 12 + 5, 18, 15, 0, this.stateValues[5] % 2 * 15);
					}

					if (this.game.flags[11] != 0) {
						this.game.drawClipped(this.images[18], this.baseX + this.stateValues[5] * 2 + 4, this.baseY - 12 + 20, 22, 4, 0, this.stateValues[5] % 2 * 4);
					}
				} else {
					// The mirrored call takes the frame offset as its second-to-last argument,
					// where drawClipped takes it last. In this direction the overlay X offsets
					// also shift by two pixels (8 and 6 instead of 6 and 4).
					this.game.drawMirrored(this.game.graphics, this.images[8], this.baseX + this.stateValues[5] * 2, this.baseY - 12, 32, 24, this.stateValues[5] % 2 * 24, 0);

					if (this.game.flags[10] != 0) {
						this.game.drawMirrored(this.game.graphics, this.images[15], this.baseX + this.stateValues[5] * 2 + 8, this.baseY - 12 + 5, 18, 15, this.stateValues[5] % 2 * 15, 0);
					}

					if (this.game.flags[11] != 0) {
						this.game.drawMirrored(this.game.graphics, this.images[18], this.baseX + this.stateValues[5] * 2 + 6, this.baseY - 12 + 20, 22, 4, this.stateValues[5] % 2 * 4, 0);
					}
				}

				// Red bracket above the sprite, its width set by stats[3]
				this.game.graphics.setColor(255, 0, 0);
				// Bracket widths of 20, 30, 40, 50 and 60 pixels use the same stats[3] bands as
				// hitRange in the constructor. The bar is 3 pixels high, with a 2x2 tick at each
				// end.
				if (this.game.stats[3] < 20) {
					this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 + 5, this.baseY - 12 - 10, 20, 3);
					this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 + 5, this.baseY - 12 - 12, 2, 2);
					this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 + 5 + 18, this.baseY - 12 - 12, 2, 2);
				} else if (this.game.stats[3] < 40) {
					this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2, this.baseY - 12 - 10, 30, 3);
					this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2, this.baseY - 12 - 12, 2, 2);
					this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 + 28, this.baseY - 12 - 12, 2, 2);
				} else if (this.game.stats[3] < 60) {
					this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 - 5, this.baseY - 12 - 10, 40, 3);
					this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 - 5, this.baseY - 12 - 12, 2, 2);
					this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 - 5 + 38, this.baseY - 12 - 12, 2, 2);
				} else if (this.game.stats[3] < 80) {
					this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 - 10, this.baseY - 12 - 10, 50, 3);
					this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 - 10, this.baseY - 12 - 12, 2, 2);
					this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 - 10 + 48, this.baseY - 12 - 12, 2, 2);
				} else {
					this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 - 15, this.baseY - 12 - 10, 60, 3);
					this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 - 15, this.baseY - 12 - 12, 2, 2);
					this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 - 15 + 58, this.baseY - 12 - 12, 2, 2);
				}

				// Move the sprite left/right across its range
				if (this.stateValues[2] == 0) {
					// Move right
					if (this.stateValues[5] > 40) {
						// The bound is tested before the increment, so the position goes from 40
						// to 41 on one frame and is clamped back to 40 with the direction flipped
						// on the next. At the left end, 0 is held and the direction flips without
						// a step.
						this.stateValues[5] = 40;
						this.stateValues[2] = 1;
					} else {
						this.stateValues[5]++;
					}
				} else {
					// Move left
					if (this.stateValues[5] <= 0) {
						this.stateValues[5] = 0;
						this.stateValues[2] = 0;
					} else {
						this.stateValues[5]--;
					}
				}

				// Only the current stage's counter moves: stage 1 sweeps stepCounter and stage 2
				// sweeps dropCounter. Advancing the stage with the confirm key freezes the
				// previous counter at its last value.
				if (this.stateValues[3] == 1) {
					// Stage 1: oscillate the first counter
					if (this.stateValues[0] == 0) {
						// Like the sweep, the counter overshoots by one and is clamped in the same
						// frame. It stays within 0..10 and shows each end value on two frames in a
						// row, for example 9, 10, 10, 9.
						this.stepCounter++;
						if (this.stepCounter > 10) {
							this.stepCounter = 10;
							this.stateValues[0] = 1;
						}
					} else {
						this.stepCounter--;
						if (this.stepCounter < 0) {
							this.stepCounter = 0;
							this.stateValues[0] = 0;
						}
					}
				} else if (this.stateValues[3] == 2) {
					// Stage 2: power bar
					this.game.graphics.drawImage(this.images[4], this.centerX + 95, this.screenHeight - this.images[4].getHeight() - 5, 20);

					// In stage 3, stepCounter sets the arc height through the factor 11 -
					// stepCounter, and dropCounter sets the horizontal speed in pixels per flight
					// step.
					if (this.stateValues[1] == 0) {
						this.dropCounter++;
						if (this.dropCounter > 10) {
							this.dropCounter = 10;
							this.stateValues[1] = 1;
						}
					} else {
						this.dropCounter--;
						if (this.dropCounter < 0) {
							this.dropCounter = 0;
							this.stateValues[1] = 0;
						}
					}

					// Fill the bar up to dropCounter
					for (int i = 0; i <= this.dropCounter; i++) {
						// The slices stack upward: slice i sits 8 * (10 - i) pixels below the bar
						// top + 3, so i = 0 is the bottom slice and a dropCounter of 10 fills all
						// 11 slices. For example, dropCounter 2 draws the slices at +80, +72 and
						// +64.
						this.game.drawClipped(this.images[5], this.centerX + 98, this.screenHeight - this.images[4].getHeight() - 2 + 8 * (10 - i), 12, 8, 0, 8 * (10 - i));
					}
				}

				// The gauge is drawn in both stage 1 and stage 2, so the locked aim stays visible
				// while the power is being chosen.
				if (this.stateValues[3] > 0) {
					// Draw the aiming gauge
					this.game.graphics.drawImage(this.images[2], 5, this.screenHeight - this.images[2].getHeight() - 5, 20);

					// Gauge needle for stepCounter
					this.game.graphics.setColor(255, 0, 0);
					if (this.stepCounter == 1) {
						// The needle pivots at (8, gaugeTop + 44), and its tip follows a curve
						// across the gauge for stepCounter 1 to 10. At 0 no needle is drawn.
						this.game.graphics.drawLine(8, this.screenHeight - this.images[2].getHeight() - 5 + 44, 11, this.screenHeight - this.images[2].getHeight() - 5);
					} else if (this.stepCounter == 2) {
						this.game.graphics.drawLine(8, this.screenHeight - this.images[2].getHeight() - 5 + 44, 17, this.screenHeight - this.images[2].getHeight() - 5 + 2);
					} else if (this.stepCounter == 3) {
						this.game.graphics.drawLine(8, this.screenHeight - this.images[2].getHeight() - 5 + 44, 24, this.screenHeight - this.images[2].getHeight() - 5 + 3);
					} else if (this.stepCounter == 4) {
						this.game.graphics.drawLine(8, this.screenHeight - this.images[2].getHeight() - 5 + 44, 29, this.screenHeight - this.images[2].getHeight() - 5 + 6);
					} else if (this.stepCounter == 5) {
						this.game.graphics.drawLine(8, this.screenHeight - this.images[2].getHeight() - 5 + 44, 34, this.screenHeight - this.images[2].getHeight() - 5 + 9);
					} else if (this.stepCounter == 6) {
						this.game.graphics.drawLine(8, this.screenHeight - this.images[2].getHeight() - 5 + 44, 38, this.screenHeight - this.images[2].getHeight() - 5 + 12);
					} else if (this.stepCounter == 7) {
						this.game.graphics.drawLine(8, this.screenHeight - this.images[2].getHeight() - 5 + 44, 43, this.screenHeight - this.images[2].getHeight() - 5 + 16);
					} else if (this.stepCounter == 8) {
						this.game.graphics.drawLine(8, this.screenHeight - this.images[2].getHeight() - 5 + 44, 44, this.screenHeight - this.images[2].getHeight() - 5 + 21);
					} else if (this.stepCounter == 9) {
						this.game.graphics.drawLine(8, this.screenHeight - this.images[2].getHeight() - 5 + 44, 47, this.screenHeight - this.images[2].getHeight() - 5 + 26);
					} else if (this.stepCounter == 10) {
						this.game.graphics.drawLine(8, this.screenHeight - this.images[2].getHeight() - 5 + 44, 49, this.screenHeight - this.images[2].getHeight() - 5 + 32);
					} else if (this.stepCounter == 11) {
						this.game.graphics.drawLine(8, this.screenHeight - this.images[2].getHeight() - 5 + 44, 51, this.screenHeight - this.images[2].getHeight() - 5 + 39);
					}
				}
			} else if (this.stateValues[3] == 3) {
				// Phase 0 is the flight; phases 1 and 2 hold the hit and miss result screens. Once
				// phase leaves 0, no further flight step or collision test runs.
				if (this.phase == 0) {
					// Either case goes straight to the miss result on the first stage-3 frame:
					// menuMode 1 brings up the loss dialog and sound track 15 plays, without any
					// projectile being drawn.
					if (this.stepCounter == 0 || this.stepCounter == 12 || this.dropCounter == 0) {
						// A zero counter means the throw fails at once
						this.stateValues[7] = Math.abs(this.game.random.nextInt() % 4) + 1;
						this.game.menuMode = 1;
						this.game.soundPlayer.playTrack(15, this.game.soundIndex);
						this.phase = 2;
					} else {
						// Projectile flight
						if (++this.stateValues[4] > 12) {
							// arcOffset mirrors the ascending table: 9 at steps 13 and 14, falling
							// to 0 at steps 23 and 24. Past 24 it keeps 0, since no branch sets it
							// again.
							if (this.stateValues[4] == 13) {
								this.arcOffset = 9;
							} else if (this.stateValues[4] == 14) {
								this.arcOffset = 9;
							} else if (this.stateValues[4] == 15) {
								this.arcOffset = 8;
							} else if (this.stateValues[4] == 16) {
								this.arcOffset = 7;
							} else if (this.stateValues[4] == 17) {
								this.arcOffset = 6;
							} else if (this.stateValues[4] == 18) {
								this.arcOffset = 5;
							} else if (this.stateValues[4] == 19) {
								this.arcOffset = 4;
							} else if (this.stateValues[4] == 20) {
								this.arcOffset = 3;
							} else if (this.stateValues[4] == 21) {
								this.arcOffset = 2;
							} else if (this.stateValues[4] == 22) {
								this.arcOffset = 1;
							} else if (this.stateValues[4] == 23) {
								this.arcOffset = 0;
							} else if (this.stateValues[4] == 24) {
								this.arcOffset = 0;
							}

							// Descending half of the arc
							this.targetX = this.dropCounter * this.stateValues[4];
							// For t > 12, t - 2 * (t - 12) equals 24 - t, which mirrors the
							// ascent. Step 13 gives the same height as step 11, and step 24
							// returns to height 0 at Y = screenHeight - 40. Past 24 the factor
							// turns negative and the projectile sinks below that line.
							int tmpY = (11 - this.stepCounter) * (this.stateValues[4] - (this.stateValues[4] - 12) * 2);
							this.targetY = this.screenHeight - 40 - tmpY * 2 + this.arcOffset;
						} else if (this.stateValues[4] == 12) {
							this.targetX = this.dropCounter * this.stateValues[4];
							int tmpY = (11 - this.stepCounter) * 11;
							// Peak of the arc. Example with stepCounter 5 and screenHeight 320:
							// tmpY = 6 * 11 = 66 and targetY = 320 - 40 - 132 + 8 = 156.
							this.targetY = this.screenHeight - 40 - tmpY * 2 + 8;
						} else {
							// Ascending half of the arc
							this.targetX = this.dropCounter * this.stateValues[4];
							// Each step lifts the projectile by 2 * (11 - stepCounter) pixels.
							// Example with stepCounter 5, dropCounter 4, t 6 and a 320-pixel
							// screen: X = 24, tmpY = 36, Y = 280 - 72 + 5 = 213.
							int tmpY = (11 - this.stepCounter) * this.stateValues[4];
							if (this.stateValues[4] == 0) {
								this.arcOffset = 0;
							} else if (this.stateValues[4] == 1) {
								this.arcOffset = 0;
							} else if (this.stateValues[4] == 2) {
								this.arcOffset = 1;
							} else if (this.stateValues[4] == 3) {
								this.arcOffset = 2;
							} else if (this.stateValues[4] == 4) {
								this.arcOffset = 3;
							} else if (this.stateValues[4] == 5) {
								this.arcOffset = 4;
							} else if (this.stateValues[4] == 6) {
								this.arcOffset = 5;
							} else if (this.stateValues[4] == 7) {
								this.arcOffset = 6;
							} else if (this.stateValues[4] == 8) {
								this.arcOffset = 7;
							} else if (this.stateValues[4] == 9) {
								this.arcOffset = 8;
							} else if (this.stateValues[4] == 10) {
								this.arcOffset = 9;
							} else if (this.stateValues[4] == 11) {
								this.arcOffset = 9;
							}
							// arcOffset pushes the arc down by up to 9 pixels near the peak (0 at
							// steps 1 and 2, 9 at steps 10 to 14), which flattens the top of the
							// curve.
							this.targetY = this.screenHeight - 40 - tmpY * 2 + this.arcOffset;
						}

						// Draw the projectile
						this.game.graphics.drawImage(this.images[11], this.targetX, this.targetY, 17);
					}

					// Red bracket above the sprite, its width set by stats[3]
					this.game.graphics.setColor(255, 0, 0);
					// Same bracket and sprite drawing as in stages 1 and 2, so the sprite keeps
					// sweeping during the flight and the hit test below uses its newly moved
					// position.
					if (this.game.stats[3] < 20) {
						this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 + 5, this.baseY - 12 - 10, 20, 3);
						this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 + 5, this.baseY - 12 - 12, 2, 2);
						this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 + 5 + 18, this.baseY - 12 - 12, 2, 2);
					} else if (this.game.stats[3] < 40) {
						this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2, this.baseY - 12 - 10, 30, 3);
						this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2, this.baseY - 12 - 12, 2, 2);
						this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 + 28, this.baseY - 12 - 12, 2, 2);
					} else if (this.game.stats[3] < 60) {
						this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 - 5, this.baseY - 12 - 10, 40, 3);
						this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 - 5, this.baseY - 12 - 12, 2, 2);
						this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 - 5 + 38, this.baseY - 12 - 12, 2, 2);
					} else if (this.game.stats[3] < 80) {
						this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 - 10, this.baseY - 12 - 10, 50, 3);
						this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 - 10, this.baseY - 12 - 12, 2, 2);
						this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 - 10 + 48, this.baseY - 12 - 12, 2, 2);
					} else {
						this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 - 15, this.baseY - 12 - 10, 60, 3);
						this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 - 15, this.baseY - 12 - 12, 2, 2);
						this.game.graphics.fillRect(this.baseX + this.stateValues[5] * 2 - 15 + 58, this.baseY - 12 - 12, 2, 2);
					}

					// Draw the moving sprite
					if (this.stateValues[2] == 0) {
						this.game.drawClipped(this.images[8], this.baseX + this.stateValues[5] * 2, this.baseY - 12, 32, 24, 0, this.stateValues[5] % 2 * 24);

						if (this.game.flags[10] != 0) {
							this.game.drawClipped(this.images[15], this.baseX + this.stateValues[5] * 2 + 6, this.baseY - 12 + 5, 18, 15, 0, this.stateValues[5] % 2 * 15);
						}

						if (this.game.flags[11] != 0) {
							this.game.drawClipped(this.images[18], this.baseX + this.stateValues[5] * 2 + 4, this.baseY - 12 + 20, 22, 4, 0, this.stateValues[5] % 2 * 4);
						}
					} else {
						this.game.drawMirrored(this.game.graphics, this.images[8], this.baseX + this.stateValues[5] * 2, this.baseY - 12, 32, 24, this.stateValues[5] % 2 * 24, 0);

						if (this.game.flags[10] != 0) {
							this.game.drawMirrored(this.game.graphics, this.images[15], this.baseX + this.stateValues[5] * 2 + 8, this.baseY - 12 + 5, 18, 15, this.stateValues[5] % 2 * 15, 0);
						}

						if (this.game.flags[11] != 0) {
							this.game.drawMirrored(this.game.graphics, this.images[18], this.baseX + this.stateValues[5] * 2 + 6, this.baseY - 12 + 20, 22, 4, this.stateValues[5] % 2 * 4, 0);
						}
					}

					// Move the sprite left/right across its range
					if (this.stateValues[2] == 0) {
						// Move right
						if (this.stateValues[5] > 40) {
							this.stateValues[5] = 40;
							this.stateValues[2] = 1;
						} else {
							this.stateValues[5]++;
						}
					} else {
						// Move left
						if (this.stateValues[5] <= 0) {
							this.stateValues[5] = 0;
							this.stateValues[2] = 0;
						} else {
							this.stateValues[5]--;
						}
					}

					// Check hit/miss collision
					if (this.stateValues[2] == 0) {
						// A hit needs the descending half (t > 12), a Y strictly inside the band,
						// and an X strictly inside the hitRange window around the sprite's left
						// edge. Example: with stats[3] 30 and position 10, a hit needs baseX + 20
						// < targetX < baseX + 50.
						if (this.stateValues[4] > 12 && this.baseY - 40 < this.targetY && this.targetY < this.baseY - 20) {
							// Check whether targetX lies within valid hit range
							if (this.baseX + this.stateValues[5] * 2 + this.hitRange[0] < this.targetX && this.targetX < this.baseX + this.stateValues[5] * 2 + this.hitRange[1]) {
								// Hit
								this.game.menuMode = 1;
								this.stateValues[7] = Math.abs(this.game.random.nextInt() % 4) + 1;
								this.phase = 1;
								// Facing after a hit depends on where the projectile arrived.
								// Right of the sprite's right edge (X + 32) sets direction 0 and
								// the result pose is unmirrored; otherwise the mirrored pose is
								// used.
								if (this.targetX > this.baseX + this.stateValues[5] * 2 + 32) {
									this.stateValues[2] = 0;
								} else {
									this.stateValues[2] = 1;
								}
							} else if (this.stateValues[4] > 24) {
								// Missed
								this.game.menuMode = 1;
								// A projectile that is inside the band but outside the X window
								// counts as a miss only once t passes 24.
								this.stateValues[7] = Math.abs(this.game.random.nextInt() % 4) + 1;
								this.game.soundPlayer.playTrack(15, this.game.soundIndex);
								this.phase = 2;
							}
						}
					} else {
						// Same test as the right-moving branch above, for the left-moving
						// direction.
						if (this.stateValues[4] > 12 && this.baseY - 40 < this.targetY && this.targetY < this.baseY - 20) {
							// Check whether targetX lies within valid hit range
							if (this.baseX + this.stateValues[5] * 2 + this.hitRange[0] < this.targetX && this.targetX < this.baseX + this.stateValues[5] * 2 + this.hitRange[1]) {
								// Hit
								this.game.menuMode = 1;
								this.stateValues[7] = Math.abs(this.game.random.nextInt() % 4) + 1;
								this.phase = 1;
								if (this.targetX > this.baseX + this.stateValues[5] * 2 + 32) {
									this.stateValues[2] = 0;
								} else {
									this.stateValues[2] = 1;
								}
							} else if (this.stateValues[4] > 24) {
								// Missed
								this.game.menuMode = 1;
								this.stateValues[7] = Math.abs(this.game.random.nextInt() % 4) + 1;
								this.game.soundPlayer.playTrack(15, this.game.soundIndex);
								this.phase = 2;
							}
						}
					}
					// Ends the round as a miss once the projectile is below the bottom edge,
					// whether or not it passed through the hit band.
					if (this.targetY > this.screenHeight) {
						// Fell below the bottom of the screen (miss)
						this.game.menuMode = 1;
						this.stateValues[7] = Math.abs(this.game.random.nextInt() % 4) + 1;
						this.game.soundPlayer.playTrack(15, this.game.soundIndex);
						this.phase = 2;
					}
				} else if (this.phase == 1) {
					// Post-hit animations
					if (this.stateValues[6] == 0) {
						if (this.stateValues[2] == 0) {
							this.game.drawClipped(this.images[9], this.baseX + this.stateValues[5] * 2 + 10, this.baseY - 40, 50, 40, 0, 0);

							if (this.game.flags[10] != 0) {
								this.game.drawClipped(this.images[12], this.baseX + this.stateValues[5] * 2 + 10 + 10, this.baseY - 40 + 14, 25, 21, 0, 0);
							}

							if (this.game.flags[11] != 0) {
								this.game.drawClipped(this.images[16], this.baseX + this.stateValues[5] * 2 + 10, this.baseY - 40 + 11, 45, 29, 0, 0);
							}

							// images[10] is drawn only on this first result frame.
							this.game.graphics.drawImage(this.images[10], this.baseX + this.stateValues[5] * 2, this.baseY, 20);
						} else {
							// The mirrored frames are drawn 25 pixels further left than the
							// unmirrored ones.
							this.game.drawMirrored(this.game.graphics, this.images[9], this.baseX + this.stateValues[5] * 2 + 10 - 25, this.baseY - 40, 50, 40, 0, 0);

							if (this.game.flags[10] != 0) {
								this.game.drawMirrored(this.game.graphics, this.images[12], this.baseX + this.stateValues[5] * 2 + 10 - 25 + 15, this.baseY - 40 + 14, 25, 21, 0, 0);
							}

							if (this.game.flags[11] != 0) {
								this.game.drawMirrored(this.game.graphics, this.images[16], this.baseX + this.stateValues[5] * 2 + 10 - 25 + 26, this.baseY - 40 + 11, 24, 29, 0, 0);
							}

							this.game.drawMirrored(this.game.graphics, this.images[10], this.baseX + this.stateValues[5] * 2 + 13, this.baseY, 26, 16, 0, 0);
						}
					} else if (this.stateValues[6] == 1) {
						if (this.stateValues[2] == 0) {
							this.game.drawClipped(this.images[9], this.baseX + this.stateValues[5] * 2 + 18, this.baseY - 30, 50, 40, 0, 40);

							if (this.game.flags[10] != 0) {
								this.game.drawClipped(this.images[12], this.baseX + this.stateValues[5] * 2 + 18 + 10, this.baseY - 30 + 14, 25, 21, 0, 21);
							}

							if (this.game.flags[11] != 0) {
								this.game.drawClipped(this.images[16], this.baseX + this.stateValues[5] * 2 + 18, this.baseY - 30 + 11, 45, 29, 0, 29);
							}
						} else {
							this.game.drawMirrored(this.game.graphics, this.images[9], this.baseX + this.stateValues[5] * 2 + 18 - 25, this.baseY - 30, 50, 40, 40, 0);

							if (this.game.flags[10] != 0) {
								this.game.drawMirrored(this.game.graphics, this.images[12], this.baseX + this.stateValues[5] * 2 + 18 - 25 + 15, this.baseY - 30 + 14, 25, 21, 21, 0);
							}

							if (this.game.flags[11] != 0) {
								this.game.drawMirrored(this.game.graphics, this.images[16], this.baseX + this.stateValues[5] * 2 + 18 - 25 + 26, this.baseY - 30 + 11, 24, 29, 29, 0);
							}
						}
					} else if (this.stateValues[6] > 1) {
						// menuMode stays 1 until the first confirm key clears it in keyPressed.
						// Until then the result dialog is shown; after that, the bottom dialogue
						// panel chosen by stateValues[7] is shown.
						if (this.game.menuMode == 1) {
							// Final pose holding the projectile
							if (this.stateValues[2] == 0) {
								this.game.graphics.drawImage(this.images[11], this.baseX + this.stateValues[5] * 2 + 30 + 32 - 4, this.baseY - 3, 20);

								this.game.drawClipped(this.images[8], this.baseX + this.stateValues[5] * 2 + 30, this.baseY - 12, 32, 24, 0, 0);

								if (this.game.flags[10] != 0) {
									this.game.drawClipped(this.images[15], this.baseX + this.stateValues[5] * 2 + 30 + 6, this.baseY - 12 + 5, 18, 15, 0, 0);
								}

								if (this.game.flags[11] != 0) {
									this.game.drawClipped(this.images[18], this.baseX + this.stateValues[5] * 2 + 30 + 4, this.baseY - 12 + 20, 22, 4, 0, 0);
								}
							} else {
								// Mirrored pose
								this.game.drawMirrored(this.game.graphics, this.images[11], this.baseX + this.stateValues[5] * 2 + 30 - 36, this.baseY - 3, 13, 4, 0, 0);

								this.game.drawMirrored(this.game.graphics, this.images[8], this.baseX + this.stateValues[5] * 2 + 30 - 28, this.baseY - 12, 32, 24, 0, 0);

								if (this.game.flags[10] != 0) {
									this.game.drawMirrored(this.game.graphics, this.images[15], this.baseX - 28 + this.stateValues[5] * 2 + 30 + 8, this.baseY - 12 + 5, 18, 15, 0, 0);
								}

								if (this.game.flags[11] != 0) {
									this.game.drawMirrored(this.game.graphics, this.images[18], this.baseX - 28 + this.stateValues[5] * 2 + 30 + 6, this.baseY - 12 + 20, 22, 4, 0, 0);
								}
							}

							// Draw result dialog
							this.game.drawWoodFrame(this.game.graphics, this.centerX - 60, this.centerY - 60 + this.offsetY, 120, 100);

							this.game.graphics.setColor(0, 0, 0);
							// The count read here is the one before this round, because keyPressed
							// increments cooldowns[9] only after the result is dismissed. At 6 or
							// more, one drawColoredText line replaces both variants.
							if (this.game.cooldowns[9] < 6) {
								// Result text for the chosen variant
								if (this.endingType == 2) {
									BitmapFont.instance.drawAlignedString("< \u6e38\u620f\u6210\u529f >", this.centerX, this.centerY - 50 + this.offsetY, 17);
									BitmapFont.instance.drawAlignedString("\u4f53\u529b\uff0c\u5fe0\u8bda\u5ea6", this.centerX, this.centerY - 50 + 16 + this.offsetY, 17);
									BitmapFont.instance.drawAlignedString("\u63d0\u9ad8\uff0c\u9b45\u529b\uff0c", this.centerX, this.centerY - 50 + 32 + this.offsetY, 17);
									BitmapFont.instance.drawAlignedString("\u597d\u611f\u5ea6\u51cf\u5c11\u3002", this.centerX, this.centerY - 50 + 48 + this.offsetY, 17);
								} else if (this.endingType == 1) {
									BitmapFont.instance.drawAlignedString("< \u6e38\u620f\u6210\u529f >", this.centerX, this.centerY - 50 + this.offsetY, 17);
									BitmapFont.instance.drawAlignedString("\u4f53\u529b\uff0c\u5fe0\u8bda\u5ea6", this.centerX, this.centerY - 50 + 16 + this.offsetY, 17);
									BitmapFont.instance.drawAlignedString("\u63d0\u9ad8\u3002", this.centerX, this.centerY - 50 + 32 + this.offsetY, 17);
								}
							} else {
								// Once cooldowns[9] reaches 6, show text from table 6
								this.game.drawColoredText(6, 29, this.centerX, this.centerY - 50 + this.offsetY, 17, 16);
							}
						} else {
							// Draw dialogue text box
							this.game.drawBorderPanel(this.game.graphics, 0, this.screenHeight - 84, this.screenWidth, 84);

							// Draw main game dialogue
							if (this.stateValues[7] == 1) {
								// Hit dialogue uses drawColoredText(24, 31..34) and miss dialogue
								// uses 35..38, picked by the 1..4 value of stateValues[7].
								this.game.drawColoredText(24, 31, this.centerX - 70, this.screenHeight - 64, 20, 16);
							} else if (this.stateValues[7] == 2) {
								this.game.drawColoredText(24, 32, this.centerX - 70, this.screenHeight - 64, 20, 16);
							} else if (this.stateValues[7] == 3) {
								this.game.drawColoredText(24, 33, this.centerX - 70, this.screenHeight - 64, 20, 16);
							} else if (this.stateValues[7] == 4) {
								this.game.drawColoredText(24, 34, this.centerX - 70, this.screenHeight - 64, 20, 16);
							}
						}
					}

					// Incremented after each result frame is drawn, so sound track 14 plays once,
					// as the counter reaches 2, just before the final pose appears; the counter
					// keeps growing after that.
					if (++this.stateValues[6] > 1) {
						if (this.stateValues[6] == 2) {
							this.game.soundPlayer.playTrack(14, this.game.soundIndex);
						}
					}
				} else if (this.phase == 2) {
					// Loss screen: the figure stands at the sprite's current sweep position with
					// head row 1 (offset 18), not the animated rows used in stage 0.
					if (this.game.menuMode == 1) {
						// Game over (loss) state
						this.game.graphics.drawImage(this.images[6], this.baseX + this.stateValues[5] * 2, this.baseY, 20);

						if (this.game.flags[10] != 0) {
							this.game.graphics.drawImage(this.images[13], this.baseX + this.stateValues[5] * 2 + 3, this.baseY + 1, 20);
						}

						this.game.drawClipped(this.images[7], this.baseX + this.stateValues[5] * 2, this.baseY - 17, 20, 18, 0, 18);

						if (this.game.flags[10] != 0) {
							this.game.drawClipped(this.images[14], this.baseX + this.stateValues[5] * 2 + 2, this.baseY - 17 + 15, 16, 5, 0, 5);
						}

						if (this.game.flags[11] != 0) {
							this.game.graphics.drawImage(this.images[17], this.baseX + this.stateValues[5] * 2 + 4, this.baseY + 9, 20);
						}

						// Draw loss dialog
						this.game.drawWoodFrame(this.game.graphics, this.centerX - 60, this.centerY - 20 + this.offsetY, 120, 40);

						// Draw "Game Over" text
						this.game.graphics.setColor(0, 0, 0);
						BitmapFont.instance.drawAlignedString("\u6e38\u620f\u5931\u8d25", this.centerX, this.centerY - 5 + this.offsetY, 17);
					} else {
						// Draw dialogue text box
						this.game.drawBorderPanel(this.game.graphics, 0, this.screenHeight - 84, this.screenWidth, 84);

						// Draw main game dialogue
						if (this.stateValues[7] == 1) {
							this.game.drawColoredText(24, 35, this.centerX - 70, this.screenHeight - 64, 20, 16);
						} else if (this.stateValues[7] == 2) {
							this.game.drawColoredText(24, 36, this.centerX - 70, this.screenHeight - 64, 20, 16);
						} else if (this.stateValues[7] == 3) {
							this.game.drawColoredText(24, 37, this.centerX - 70, this.screenHeight - 64, 20, 16);
						} else if (this.stateValues[7] == 4) {
							this.game.drawColoredText(24, 38, this.centerX - 70, this.screenHeight - 64, 20, 16);
						}
					}
				}
			}
		}
	}

	/**
	 * Key codes 49, 50 and 53 are the MIDP Canvas codes for digit keys 1, 2 and 5. The confirm
	 * keys advance stateValues[3] one stage per press. On the result screens two presses are
	 * needed: the first clears menuMode, and the second applies the stat changes and exits.
	 */
	public void keyPressed(int key) {
		switch (key) {

			case 8: {
				// Toggle the exit confirmation, except on the result screens
				if (this.phase == 1 || this.phase == 2) {
					break;
				}
				if (this.state == 0) {
					this.state = 1;
				} else {
					this.state = 0;
				}
				break;
			}
			case 49: {
				if (this.state == 1) {
					// Confirming leaves through handleExitAction with mode 6 and no stat changes.
					// Outside the dialog this key does nothing.
					this.game.soundPlayer.playTrack(29, this.game.soundIndex);
					this.game.handleExitAction(6, key);
				}
				break;
			}
			case 50: {
				if (this.state == 1) {
					this.state = 0;
				}
				break;
			}
			case 53:case 131:case 148: {
				// Confirm keys are ignored while the exit dialog is open, so the stage can't
				// advance behind it.
				if (this.state == 1) {
					break;
				}

				if (this.stateValues[3] == 0) {
					this.game.soundPlayer.playTrack(29, this.game.soundIndex);
					// Stage 0 to 1 starts the aim; 1 to 2 freezes stepCounter; 2 to 3 freezes
					// dropCounter and launches on the next paint. In stage 3 during the flight
					// (phase 0), presses do nothing.
					this.stateValues[3] = 1;
				} else if (this.stateValues[3] == 1) {
					this.game.soundPlayer.playTrack(29, this.game.soundIndex);
					this.stateValues[3] = 2;
				} else if (this.stateValues[3] == 2) {
					this.game.soundPlayer.playTrack(29, this.game.soundIndex);
					this.stateValues[3] = 3;
				} else if (this.stateValues[3] == 3) {
					// Result screen input handling
					if (this.phase == 1) {
						if (this.game.menuMode == 1) {
							this.game.menuMode = 0;
						} else {
							this.game.soundPlayer.playTrack(29, this.game.soundIndex);

							// Penalty on stats[4] when stat 10, 11 or 9 is at 100
							if (this.game.stats[10] != 100) {
								if (this.game.stats[11] != 100) {
									if (this.game.stats[9] == 100) {
										this.game.stats[4] -= 10;
									}
								} else {
									this.game.stats[4] -= 10;
								}
							} else {
								this.game.stats[4] -= 10;
							}

							// The first six results (cooldowns[9] 0..5) also count the round and
							// change stats[1] and stats[5]. After that only the else branch
							// applies, which is the same for hits and misses.
							if (this.game.cooldowns[9] < 6) {
								this.game.cooldowns[9]++;
								this.game.stats[10] += 20;
								this.game.stats[8] -= 5;
								// A hit raises stats[1] by 2 when flags[8] is 1 and by 1
								// otherwise; the miss branch lowers stats[1] by 1 instead.
								if (this.game.flags[8] == 1) {
									this.game.stats[1] += 2;
								} else {
									this.game.stats[1]++;
								}
								this.game.stats[5] += 5;

								// Variant 2, chosen in the constructor, also costs one point each
								// of stats[0] and stats[7].
								if (this.endingType == 2) {
									this.game.stats[0]--;
									this.game.stats[7]--;
								}
							} else {
								this.game.stats[10] += 20;
								this.game.stats[8] -= 5;
								this.game.stats[11] += 5;
								this.game.stats[4]--;
							}

							// Applied after either branch. No range limits are applied to any stat
							// in this method.
							this.game.stats[6] -= 5;
							this.game.stats[9] += 10;

							// Hands control back with the same arguments as the exit confirmation,
							// but only after all of the stats have changed.
							this.game.handleExitAction(6, key);
						}
					} else if (this.phase == 2) {
						if (this.game.menuMode == 1) {
							this.game.menuMode = 0;
						} else {
							this.game.soundPlayer.playTrack(29, this.game.soundIndex);

							// Penalty on stats[4] when stat 10, 11 or 9 is at 100
							if (this.game.stats[10] != 100) {
								if (this.game.stats[11] != 100) {
									if (this.game.stats[9] == 100) {
										this.game.stats[4] -= 10;
									}
								} else {
									this.game.stats[4] -= 10;
								}
							} else {
								this.game.stats[4] -= 10;
							}

							if (this.game.cooldowns[9] < 6) {
								this.game.cooldowns[9]++;
								this.game.stats[10] += 20;
								this.game.stats[8] -= 5;
								// Miss branch: the same structure as the hit branch, except that
								// stats[1] falls by 1 and stats[5] falls by 5.
								this.game.stats[1]--;
								this.game.stats[5] -= 5;

								if (this.endingType == 2) {
									this.game.stats[0]--;
									this.game.stats[7]--;
								}
							} else {
								this.game.stats[10] += 20;
								this.game.stats[8] -= 5;
								this.game.stats[11] += 5;
								this.game.stats[4]--;
							}

							this.game.stats[6] -= 5;
							this.game.stats[9] += 10;

							this.game.handleExitAction(6, key);
						}
					}
					break;
				}
				break;
			}
		}
	}
}
