/*
 * Runs a timed mental-arithmetic round. The constructor copies layout values from the GameCanvas
 * and cuts sprites out of packed resource files. render draws the current stage each frame and
 * also advances the countdown, the feedback and the end-of-round verdict, while onKey feeds digits
 * and confirm presses into the same state. The stage array, the input buffer, score and attempts
 * are shared between render and onKey, so render has to keep being called for the countdown and
 * the feedback to finish. After ten problems, pass or fail is decided from score and
 * GameCanvas.stats[2], and confirming the result applies stat changes and leaves through
 * handleExitAction.
 */
import javax.microedition.lcdui.Image;

public class PuzzleScreen {
	private GameCanvas game = null;
	/**
	 * Layout values are copied once in the constructor; offsetY shifts the panels and bobOffset/2
	 * lifts the character sprites. variant is 1 or 2: it picks the success message and decides
	 * whether confirming a result also lowers stats[1] and stats[3].
	 */
	private int baseX,baseY,screenWidth,screenHeight,offsetY,bobOffset,variant;
	
	/**
	 * resultState is 0 while playing, 1 after a pass and 2 after a fail. exitPromptState 1 shows
	 * the quit prompt. busy is 1 while a feedback sprite plays, and onKey ignores every key then.
	 */
	private byte resultState,exitPromptState,busy;

	/**
	 * score counts correct answers and attempts counts answered or timed-out problems; render
	 * stops setting problems once attempts reaches 10.
	 */
	private int score, attempts;

	/**
	 * Digits typed for the current answer; onKey clears it instead of appending a third digit, and
	 * generateProblem empties it.
	 */
	private StringBuffer input = new StringBuffer();
 
	/**
	 * stage[0] is the screen: 0 intro, 1 playing, 2 result. stage[1] is 0 while waiting for an
	 * answer, 1 after a right one and 2 after a wrong or timed-out one. stage[2] counts feedback
	 * frames and stage[3] counts digits typed for the current problem.
	 */
	private int[] stage = new int[4];
 	/**
 	 * Three single digits from 1 to 9 for the problem a op b op c.
 	 */
 	private int[] operands = new int[3];
	/**
	 * operators[0] is 1 for plus or 2 for times; operators[1] is 1 for plus or 3 for minus,
	 * matching how checkAnswer evaluates them.
	 */
	private int[] operators = new int[2]; 
	/**
	 * Sprites indexed by slot; slots 9 and 10 are loaded only when flags[10] or flags[11] is
	 * non-zero, and render draws them only under the same tests.
	 */
	public Image[] images = new Image[13];
	
	public PuzzleScreen(GameCanvas game) {
		this.game = game; 
		
		screenWidth = game.screenWidth;
		screenHeight = game.screenHeight;
		baseX = game.centerX;
		baseY = game.centerY;
		offsetY = game.scrollY;
		
		bobOffset = GameCanvas.bobOffset;

		// Once cooldowns[6] is above 3, nextInt() % 3 gives -2..2 and Math.abs maps it to 0..2;
		// only 0 picks variant 1, so variant 2 comes about two times in three. At 3 or below,
		// variant is always 1.
		if (GameCanvas.cooldowns[6] > 3) {
			if (Math.abs(GameCanvas.random.nextInt() % 3) < 1) {
				variant = 1;
			} else
				variant = 2;
		} else
			variant = 1;

		try {

			// Each createImage call decodes a slice of game.mixData by offset and length, so it
			// has to sit between loadResource and the matching releaseResourceData.
			game.loadResource("/MixImage_3.dat");
			images[0] = Image.createImage(game.mixData, 172, 172);
			images[1] = Image.createImage(game.mixData, 1964, 453);
			images[2] = Image.createImage(game.mixData, 7272, 282);
			images[4] = Image.createImage(game.mixData, 344, 1620);
			images[7] = Image.createImage(game.mixData, 7047, 225);
			images[12] = Image.createImage(game.mixData, 2417, 714);		
			game.releaseResourceData();
			game.loadResource("/MixImage_20.dat");
			images[11] = Image.createImage(game.mixData, 6562, 155);
			game.releaseResourceData();
			game.loadResource("/MixImage_14.dat");
			images[5] = Image.createImage(game.mixData, 0, 1778);
			images[6] = Image.createImage(game.mixData, 1778, 1589);
			
			// The slice for slot 8 is chosen by flags[0], one of five for values 0 to 4.
			if (GameCanvas.flags[0] == 0) {
				images[8] = Image.createImage(game.mixData, 6243, 197);
			} else if (GameCanvas.flags[0] == 1) {
				images[8] = Image.createImage(game.mixData, 6806, 197);
			} else if (GameCanvas.flags[0] == 2) {
				images[8] = Image.createImage(game.mixData, 7369, 197);
			} else if (GameCanvas.flags[0] == 3) {
				images[8] = Image.createImage(game.mixData, 7932, 197);
			} else if (GameCanvas.flags[0] == 4) {
				images[8] = Image.createImage(game.mixData, 8495, 197);
			}
			game.releaseResourceData();

			// The file is loaded only when a slot-9 sprite is wanted; flags[10] values 1 to 3 pick
			// one of three slices.
			if (GameCanvas.flags[10] != 0) {
				game.loadResource("/MixImage_26.dat");
				if (GameCanvas.flags[10] == 1) {
					images[9] = Image.createImage(game.mixData, 0, 328);
				} else if (GameCanvas.flags[10] == 2) {
					images[9] = Image.createImage(game.mixData, 328, 382);
				} else if (GameCanvas.flags[10] == 3) {
					images[9] = Image.createImage(game.mixData, 710, 336);
				}
				game.releaseResourceData();
			}

			// Same pattern for slot 10, with flags[11] values 1 to 5 picking the slice.
			if (GameCanvas.flags[11] != 0) {
				game.loadResource("/MixImage_41.dat");
				if (GameCanvas.flags[11] == 1) {
					images[10] = Image.createImage(game.mixData, 0, 544);
				} else if (GameCanvas.flags[11] == 2) {
					images[10] = Image.createImage(game.mixData, 544, 544);
				} else if (GameCanvas.flags[11] == 3) {
					images[10] = Image.createImage(game.mixData, 1088, 545);
				} else if (GameCanvas.flags[11] == 4) {
					images[10] = Image.createImage(game.mixData, 1633,
							559);
				} else if (GameCanvas.flags[11] == 5) {
					images[10] = Image.createImage(game.mixData, 2192,
							561);
				}
				game.releaseResourceData();
			}
		} catch (Exception e) {

		}
	}

	// Builds a new "a op b op c" problem and restarts the answer timer.
	private void generateProblem() {
		// Clearing the typed digits keeps the previous answer from showing on the new problem.
		input.delete(0, input.length());
		// The countdown restarts at 10; render steps it down and counts a timeout when it reaches
		// 0.
		GameCanvas.actionTimer[0] = 10;

		// Math.abs of nextInt() % 9 is 0..8, so each operand is 1..9.
		operands[0] = Math.abs(GameCanvas.random.nextInt() % 9) + 1;
		operands[1] = Math.abs(GameCanvas.random.nextInt() % 9) + 1;
		operands[2] = Math.abs(GameCanvas.random.nextInt() % 9) + 1;

		// c is re-rolled until it is at most a+b and at most a*b, so a+b-c and a*b-c are never
		// negative. For a=1, b=1 only c=1 passes; the loop ends because c=1 meets both bounds for
		// any a and b.
		while (operands[0] + operands[1] < operands[2]
				|| operands[0] * operands[1] < operands[2]) {
			operands[2] = Math.abs(GameCanvas.random.nextInt() % 9) + 1;
		}

		// The first operator is 1 or 2. The second is drawn from 1..3 and re-rolled away from 2,
		// leaving 1 or 3. The largest answer is 9*9+9=90, so answers take one or two digits.
		operators[0] = Math.abs(GameCanvas.random.nextInt() % 2) + 1;
		operators[1] = Math.abs(GameCanvas.random.nextInt() % 3) + 1;

		while (operators[1] == 2) {
			operators[1] = Math.abs(GameCanvas.random.nextInt() % 3) + 1;
		}
		// Sets the tick baseline so the first decrement comes one animation tick from now.
		GameCanvas.lastAnimTicks[0] = GameCanvas.animTicks[0];
	}

	/**
	 * Draws one frame and also drives the game logic: the countdown, feedback timing, the switch
	 * from playing to the result after ten problems, and the pass or fail sound. Feedback length
	 * is counted in calls to this method.
	 */
	public void render() { 
		// The last argument is digit*24. For score 10 it passes 24 for the tens digit, drawn 15 px
		// left, and 0 for the units digit.
		if (score < 10) {
			game.drawClipped(images[1], baseX + 78, 56
					+ offsetY, 14, 24, 0, score * 24);
		} else {
			game.drawClipped(images[1], baseX + 78 - 15, 56
					+ offsetY, 14, 24, 0, score / 10 * 24); 
			game.drawClipped(images[1], baseX + 78, 56
					+ offsetY, 14, 24, 0, score % 10 * 24);

		}

		// Intro screen: later calls draw over earlier ones to build the character, then the start
		// panel is drawn unless the quit prompt is open.
		if (stage[0] == 0) {
			game.graphics.drawImage(images[11], baseX, baseY + 96
					- bobOffset / 2, 17);
			game.drawClipped(images[8], baseX + 16, baseY + 76
					- bobOffset / 2, 8, 16, 0, 16 * (int) (GameCanvas.animTicks[0] % 2));
			// The x offset is 42 when stats[6] is below 30 and 0 otherwise; the same test adds the
			// images[5] overlay further down.
			game.drawClipped(images[6], baseX - 21, baseY + 60
					- bobOffset / 2, 42, 52, (GameCanvas.stats[6] < 30 ? 42 : 0), 0);
			if (GameCanvas.flags[10] != 0) {
				game.drawClipped(images[9], baseX - 21 + 5, baseY
						+ 60 + 16 - bobOffset / 2, 36, 24, 0, 0);
			}
			if (GameCanvas.flags[11] != 0) {
				game.drawClipped(images[10], baseX - 21, baseY + 60
						+ 32 - bobOffset / 2, 42, 20, 0, 0);
			}
			if (GameCanvas.flags[5] != 0) {
				// flags[5] selects a 22 px step of images[12]: value 1 gives offset 0 and value 3
				// gives 44.
				game.drawClipped(images[12], baseX - 26 + 14, baseY - 20
						+ 60 + 33 - bobOffset / 2, 22, 22, 0,
						(GameCanvas.flags[5] - 1) * 22);
			}
			game.drawClipped(images[5], baseX - 26, baseY - 20
					+ 60 - bobOffset / 2, 52, 42, 0, 0); 
			if(GameCanvas.stats[6] < 30) {
				// 270 * 14 / 10 evaluates to 378 in integer math.
				game.drawClipped(images[5], baseX - 26, baseY - 20
						+ 60 - bobOffset / 2, 52, 42, 0, 270 * 14/10);
			}
			if (exitPromptState == 0) {
				game.drawWoodFrame(game.graphics, baseX - 60, baseY - 60
						+ offsetY, 120, 80);
				game.graphics.setColor(0, 0, 0); 
				BitmapFont.instance.drawAlignedString("开始游戏",
						baseX, baseY - 50 + offsetY, 17);
				// Message 31, 32 or 33 follows the same stats[2] bands (below 20, below 80, the
				// rest) that set the pass score after the round.
				if (GameCanvas.stats[2] < 20) {
					game.drawColoredText(6, 31,
							baseX, baseY - 50 + 16 + offsetY, 17, 16);
				} else if (GameCanvas.stats[2] < 80) {
					game.drawColoredText(6, 32,
							baseX, baseY - 50 + 16 + offsetY, 17, 16);
				} else
					game.drawColoredText(6, 33,
							baseX, baseY - 50 + 16 + offsetY, 17, 16);

				BitmapFont.instance.drawAlignedString("- 确认 -",
						baseX, baseY - 50 + 48 + offsetY, 17);
			}

		} else if (stage[0] == 1) {
			game.graphics.drawImage(images[11], baseX, baseY + 96
					- bobOffset / 2, 17);
			game.drawClipped(images[8], baseX + 16, baseY + 76
					- bobOffset / 2, 8, 16, 0, 16 * (int) (GameCanvas.animTicks[0] % 2));
			// stage[1] selects the images[5] frame at offset 0, 84 or 168 for waiting, right and
			// wrong.
			if (stage[1] == 0) {
				game.drawClipped(images[6], baseX - 21, baseY + 60
						- bobOffset / 2, 42, 52, (GameCanvas.stats[6] < 30 ? 42 : 0), 0);
				if (GameCanvas.flags[10] != 0) {
					game.drawClipped(images[9], baseX - 21 + 5, baseY
							+ 60  + 16 - bobOffset / 2, 36, 24, 0, 0);
				}
				if (GameCanvas.flags[11] != 0) {
					game.drawClipped(images[10], baseX - 21, baseY + 60
							+ 32 - bobOffset / 2, 42, 20, 0, 0);
				}
				if (GameCanvas.flags[5] != 0) {
					game.drawClipped(images[12], baseX - 26 + 14, baseY - 20
							+ 60 + 33 - bobOffset / 2, 22, 22, 0,
							(GameCanvas.flags[5] - 1) * 22);
				}
				game.drawClipped(images[5], baseX - 26, baseY - 20
						+ 60 - bobOffset / 2, 52, 42, 0, 0);

			} else if (stage[1] == 1) {
				game.drawClipped(images[6], baseX - 21, baseY + 60
						- bobOffset / 2, 42, 52, (GameCanvas.stats[6] < 30 ? 42 : 0), 0);
				if (GameCanvas.flags[10] != 0) {
					game.drawClipped(images[9], baseX - 21 + 5, baseY
							+ 60  + 16 - bobOffset / 2, 36, 24, 0, 0);
				}
				if (GameCanvas.flags[11] != 0) {
					game.drawClipped(images[10], baseX - 21, baseY + 60
							+ 32 - bobOffset / 2, 42, 20, 0, 0);
				}
				if (GameCanvas.flags[5] != 0) {
					game.drawClipped(images[12], baseX - 26 + 14, baseY - 20
							+ 60 + 33 - bobOffset / 2, 22, 22, 0,
							(GameCanvas.flags[5] - 1) * 22);
				}
				game.drawClipped(images[5], baseX - 26, baseY - 20
						+ 60 - bobOffset / 2, 52, 42, 0, 42 * 2);
			} else if (stage[1] == 2) {
				game.drawClipped(images[6], baseX - 21, baseY + 60
						- bobOffset / 2, 42, 52, (GameCanvas.stats[6] < 30 ? 42 : 0), 0);
				if (GameCanvas.flags[10] != 0) {
					game.drawClipped(images[9], baseX - 21 + 5, baseY
							+ 60  + 16 - bobOffset / 2, 36, 24, 0, 0);
				}
				if (GameCanvas.flags[11] != 0) {
					game.drawClipped(images[10], baseX - 21, baseY + 60
							+ 32 - bobOffset / 2, 42, 20, 0, 0);
				}
				if (GameCanvas.flags[5] != 0) {
					game.drawClipped(images[12], baseX - 26 + 14, baseY - 20
							+ 60 + 33 - bobOffset / 2, 22, 22, 0,
							(GameCanvas.flags[5] - 1) * 22);
				}
				game.drawClipped(images[5], baseX - 26, baseY - 20
						+ 60 - bobOffset / 2, 52, 42, 0, 42 * 4);
			}
			if(GameCanvas.stats[6] < 30) {
				game.drawClipped(images[5], baseX - 26, baseY - 20
						+ 60 - bobOffset / 2, 52, 42, 0, 270 * 14/10);
			}
			// While the quit prompt is open nothing below runs, so the countdown and the feedback
			// pause.
			if (exitPromptState == 0) {
				// ten problems per round
				if (attempts < 10) {
					// The equation is laid out 20 px apart from baseX-80: a, the first operator,
					// b, the second operator and c, followed by the glyph at offset 32 and the
					// typed answer.
					game.drawClipped(images[1], baseX - 80, screenHeight - 30, 14,
							24, 0, operands[0] * 24);
					game.graphics.setColor(0, 0, 0);
					if (operators[0] == 1) {
						game.drawClipped(images[7], baseX - 80 + 20,
								screenHeight - 26, 16, 16, 0, 0);
					} else if (operators[0] == 2) {
						game.drawClipped(images[7], baseX - 80 + 20,
								screenHeight - 26, 16, 16, 0, 16); 
					}
					game.drawClipped(images[1], baseX - 80 + 40,
							screenHeight - 30, 14, 24, 0, operands[1] * 24);
					game.graphics.setColor(0, 0, 0);
					// Operator 3 uses glyph offset 40 and is drawn 6 px lower than the other
					// operators.
					if (operators[1] == 1) {
						game.drawClipped(images[7], baseX - 80 + 60,
								screenHeight - 26, 16, 16, 0, 0);
					} else if (operators[1] == 3) {
						game.drawClipped(images[7], baseX - 80 + 60,
								screenHeight - 20, 16, 16, 0, 40);
					}
					game.drawClipped(images[1], baseX - 80 + 80,
							screenHeight - 30, 14, 24, 0, operands[2] * 24);
					game.drawClipped(images[7], baseX - 70 + 90 + 8,
							screenHeight - 26, 16, 16, 0, 32);
					// A non-empty buffer is parsed and drawn as one or two digits, and an empty
					// one shows a cursor bar on even ticks. For input "27", 27/10*24 gives offset
					// 48 and 27%10*24 gives offset 168.
					try {
						if (!input.toString().equals("")
								&& Integer.parseInt(input.toString()) >= 0) {
							if (Integer.parseInt(input.toString()) > 9) {
								game.drawClipped(images[1], baseX - 70
										+ 114 + 8, screenHeight - 30, 14, 24, 0,
										Integer.parseInt(input.toString())
												/ 10 * 24);
							}
							game.drawClipped(images[1], baseX - 70 + 114
									+ 14 + 8, screenHeight - 30, 14, 24, 0,
									Integer.parseInt(input.toString()) % 10
											* 24);
						} else { 
							if (input.toString().length() != 0) {
								input.delete(0, input.length());
							}
							game.graphics.setColor(109, 73, 85);
							if (GameCanvas.animTicks[0] % 2 == 0L)
								game.graphics.fillRect(
										baseX - 70 + 114 + 8, screenHeight - 6, 30,
										3);
						}

					} catch (NumberFormatException e) {
						// A buffer that cannot be parsed is cleared rather than shown.
						input.delete(0, input.length());
					}
					// busy blocks keys while the feedback sprite shows. Once stage[2] passes 8,
					// which takes nine frames, the sub-states reset, a new problem is made and
					// keys are accepted again.
					if (stage[1] == 1) {
						busy = 1;
						game.drawClipped(images[4], baseX - 35, baseY - 20
								- bobOffset / 2, 70, 42, 0, 0);
						stage[2]++;
						if (stage[2] > 8) {
							stage[1] = stage[2] = stage[3] = 0;
							generateProblem();
							busy = 0; 
						}
					} else if (stage[1] == 2) {
						busy = 1;
						game.drawClipped(images[4], baseX - 35, baseY - 20
								- bobOffset / 2, 70, 42, 0, 42);
						stage[2]++;
						if (stage[2] > 8) {
							stage[1] = stage[2] = stage[3] = 0;
							generateProblem();
							busy = 0; 
						}
					} else {
						// Only the last digit of actionTimer[0] is drawn, so the starting 10 shows
						// as 0.
						game.drawClipped(images[2], baseX + 60 + 9, screenHeight
								- 60, 9, 13, 0,
								GameCanvas.actionTimer[0] % 10 * 13);
						// Decrements once when animTicks is exactly one past the baseline, then
						// moves the baseline up to it.
						if ((int) (GameCanvas.animTicks[0] - GameCanvas.lastAnimTicks[0]) == 1) {
							GameCanvas.lastAnimTicks[0] = GameCanvas.animTicks[0];
							GameCanvas.actionTimer[0]--;
						}
						// A timeout counts like a wrong answer: the same sound, the wrong-answer
						// feedback and one more attempt, with no score.
						if (GameCanvas.actionTimer[0] <= 0) {
							game.soundPlayer.playTrack(33, game.soundIndex);
							stage[1] = 2;
							attempts++;
							
						}
					}

				} else {
					// Pass needs 5 correct when stats[2] is below 20, 8 when it is below 80 and
					// all 10 otherwise; with stats[2] at 50 and a score of 7, the round fails. The
					// tenth answer lands here without its feedback, because checkAnswer raises
					// attempts to 10 before the next frame.
					if (GameCanvas.stats[2] < 20) {
						if (score >= 5) {
							game.soundPlayer.playTrack(14, game.soundIndex);
							resultState = (byte) 1;
						} else {
							game.soundPlayer.playTrack(15, game.soundIndex);
							resultState = (byte) 2;
						}
					} else if (GameCanvas.stats[2] < 80) {
						if (score >= 8) {
							game.soundPlayer.playTrack(14, game.soundIndex);
							resultState = (byte) 1;
						} else {
							game.soundPlayer.playTrack(15, game.soundIndex);
							resultState = (byte) 2;
						}
					} else {
						if (score >= 10) {
							game.soundPlayer.playTrack(14, game.soundIndex);
							resultState = (byte) 1;
						} else {
							game.soundPlayer.playTrack(15, game.soundIndex);
							resultState = (byte) 2;
						}
					}
					// choice 1 makes the result screen show its verdict panel; onKey sets it to 0
					// to show the second panel.
					GameCanvas.choice = 1;

					stage[0] = 2;
				}

			}

		} else if (stage[0] == 2) {
			// Result screen: pass and fail differ in the images[5] frame (84 or 168) and in their
			// text panels.
			game.graphics.drawImage(images[11], baseX, baseY + 96
					- bobOffset / 2, 17);
			if (resultState == 1) {
				game.drawClipped(images[8], baseX + 16, baseY + 76
						- bobOffset / 2, 8, 16, 0, 16 * (int) (GameCanvas.animTicks[0] % 2));
				game.drawClipped(images[6], baseX - 21, baseY + 60
						- bobOffset / 2, 42, 52, (GameCanvas.stats[6] < 30 ? 42 : 0), 0);
				if (GameCanvas.flags[10] != 0) {
					game.drawClipped(images[9], baseX - 21 + 5, baseY
							+ 60  + 16 - bobOffset / 2, 36, 24, 0, 0);
				}
				if (GameCanvas.flags[11] != 0) {
					game.drawClipped(images[10], baseX - 21, baseY + 60
							+ 32 - bobOffset / 2, 42, 20, 0, 0);
				}
				if (GameCanvas.flags[5] != 0) {
					game.drawClipped(images[12], baseX - 26 + 14, baseY - 20
							+ 60 + 33 - bobOffset / 2, 22, 22, 0,
							(GameCanvas.flags[5] - 1) * 22);
				}
				game.drawClipped(images[5], baseX - 26, baseY - 20
						+ 60 - bobOffset / 2, 52, 42, 0, 42 * 2);
				if(GameCanvas.stats[6] < 30) {
					game.drawClipped(images[5], baseX - 26, baseY - 20
							+ 60 - bobOffset / 2, 52, 42, 0, 270 * 14/10);
				}
				if (GameCanvas.choice == 1) {

					game.drawWoodFrame(game.graphics, baseX - 60, baseY - 80
							- 4 + offsetY, 120, 90);

					// variant 2 shows colored message 24 in place of the plain success text.
					if (variant == 2) {
						game.drawColoredText(6, 24,
								baseX, baseY - 70 - 4 + offsetY, 17, 16);

					} else if (variant == 1) {
						game.graphics.setColor(0, 0, 0);
						BitmapFont.instance.drawAlignedString("< 游戏成功 >",
								baseX, baseY - 70 - 4 + offsetY, 17);
						BitmapFont.instance.drawAlignedString("智力提高了。",
								baseX, baseY - 70 - 4 + 16 + offsetY, 17);
					} 
				} else {
					// Second panel, shown after the first confirm: message 15 after a pass.
					game.drawBorderPanel(game.graphics, 0,
							screenHeight - 84, screenWidth, 84);
					game.drawColoredText(8, 15,
							baseX - 70, screenHeight - 64, 20, 16);
				}
			} else if (resultState == 2) {
				game.drawClipped(images[8], baseX + 16, baseY + 76
						- bobOffset / 2, 8, 16, 0, 16 * (int) (GameCanvas.animTicks[0] % 2));
				game.drawClipped(images[6], baseX - 21, baseY + 60
						- bobOffset / 2, 42, 52, (GameCanvas.stats[6] < 30 ? 42 : 0), 0);
				if (GameCanvas.flags[10] != 0) {
					game.drawClipped(images[9], baseX - 21 + 5, baseY
							+ 60  + 16 - bobOffset / 2, 36, 24, 0, 0);
				}
				if (GameCanvas.flags[11] != 0) {
					game.drawClipped(images[10], baseX - 21, baseY + 60
							+ 32 - bobOffset / 2, 42, 20, 0, 0);
				}
				if (GameCanvas.flags[5] != 0) {
					game.drawClipped(images[12], baseX - 26 + 14, baseY - 20
							+ 60 + 33 - bobOffset / 2, 22, 22, 0,
							(GameCanvas.flags[5] - 1) * 22);
				}
				game.drawClipped(images[5], baseX - 26, baseY - 20
						+ 60 - bobOffset / 2, 52, 42, 0, 42 * 4);
				if(GameCanvas.stats[6] < 30) {
					game.drawClipped(images[5], baseX - 26, baseY - 20
							+ 60 - bobOffset / 2, 52, 42, 0, 270 * 14/10);
				}
				if (GameCanvas.choice == 1) {

					game.drawWoodFrame(game.graphics, baseX - 60, baseY - 40
							+ offsetY, 120, 40);
					game.graphics.setColor(0, 0, 0);
					BitmapFont.instance.drawAlignedString("游戏失败",
							baseX, baseY - 25 + offsetY, 17);
				} else {
					// Second panel after a fail uses message 16.
					game.drawBorderPanel(game.graphics, 0,
							screenHeight - 84, screenWidth, 84);
					game.drawColoredText(8, 16,
							baseX - 70, screenHeight - 64, 20, 16);
				}
			}

		}

		// The quit prompt is drawn last so it covers any stage; onKey reads keys 1 and 2 as its
		// answer.
		if (exitPromptState == 1) {
			game.drawWoodFrame(game.graphics, baseX - 70, baseY - 70
					+ offsetY, 140, 90);
			game.graphics.setColor(0, 0, 0);
			BitmapFont.instance.drawAlignedString("要终止吗？",
					baseX, baseY - 45 + offsetY, 17);
			BitmapFont.instance.drawAlignedString("1.是   2.否", baseX,
					baseY - 45 + 20 + offsetY, 17);
		}
	}
 
	/**
	 * Key codes 48 to 57 are the characters '0' to '9', so keyCode - 48 is the digit.
	 */
	public void onKey(int keyCode) { 
		if (busy == 1)
			return;   
		switch (keyCode) { 
		case 8:
			// The quit prompt cannot be toggled once a result is decided.
			if (resultState == 1 || resultState == 2)
				return;
			if (exitPromptState == 0) {
				exitPromptState = 1;
				GameCanvas.lastAnimTicks[0] = 0L; 
			} else {
				// On close, the baseline is set to the current tick; the countdown steps only when
				// the gap is exactly one, so this lets it resume one tick later.
				exitPromptState = 0;
				GameCanvas.lastAnimTicks[0] = GameCanvas.animTicks[0];
			}
			break;
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
			if (exitPromptState == 1) {
				// In the prompt, 1 leaves through handleExitAction and 2 closes it; other digits
				// do nothing.
				if (keyCode == 49) {
					game.handleExitAction(10, keyCode);
				}
				else if (keyCode == 50) {
					exitPromptState = 0;
					GameCanvas.lastAnimTicks[0] = GameCanvas.animTicks[0];
				}
			} else {
				if (stage[0] == 1) {
					// With two digits already typed, the key clears the buffer and adds nothing.
					if (input.toString().length() > 1) {
						input.delete(0, input.length());
					} else {
						input.append(keyCode - 48);
						stage[3]++;
						// check once as many digits as the answer has are typed
						if (operators[0] == 1) {
							if (operators[1] == 1) {
								if (operands[0] + operands[1] + operands[2] > 9) {
									if (stage[3] == 2) {
										checkAnswer(0);
										 
									}
								} else {
									if (stage[3] == 1) {
										checkAnswer(0);
									}
								}
							} else if (operators[1] == 3) {
								if (operands[0] + operands[1] - operands[2] > 9) {
									if (stage[3] == 2) {
										checkAnswer(1);
									}
								} else {
									if (stage[3] == 1) {
										checkAnswer(1);
									}
								}
							}
						} else if (operators[0] == 2) {
							if (operators[1] == 1) {
								if (operands[0] * operands[1] + operands[2] > 9) {
									if (stage[3] == 2) {
										checkAnswer(2);
									}
								} else {
									if (stage[3] == 1) {
										checkAnswer(2);
									}
								}
							} else if (operators[1] == 3) {
								if (operands[0] * operands[1] - operands[2] > 9) {
									if (stage[3] == 2) {
										checkAnswer(3);
									}
								} else {
									if (stage[3] == 1) {
										checkAnswer(3);
									}
								}
							}
						}
					}
				}    
			}
			break; 
		// Keys 131 and 148 start the round from the intro or step through the result screen; they
		// do nothing while playing or while the quit prompt is open.
		case 131:
		case 148:
			if (exitPromptState == 1)
				return;

			if (stage[0] == 0) {
				generateProblem();
				stage[0] = 1;

			} else if (stage[0] == 2) {
				if (resultState == 1) {

					// The first press hides the verdict panel; the second applies the stat changes
					// and leaves via handleExitAction.
					if (GameCanvas.choice == 1) {
						GameCanvas.choice = 0;

					} else {

						// Pass and fail share these changes, except that a pass raises stats[2]
						// and lowers stats[11] while a fail lowers stats[2]. stats[2] is also what
						// render reads to choose the pass score.
						GameCanvas.cooldowns[6]++;
						GameCanvas.stats[10] += 20;
						GameCanvas.stats[8] -= 5;
						GameCanvas.stats[2]++;
						GameCanvas.stats[9] += 10;
						GameCanvas.stats[11] -= 10;

						// variant 2 costs one point each from stats[1] and stats[3], on a pass and
						// on a fail alike.
						if (variant == 2) {
							GameCanvas.stats[1]--;
							GameCanvas.stats[3]--;
						}
						game.handleExitAction(10, keyCode);
					}
				} else if (resultState == 2) {
					if (GameCanvas.choice == 1) {
						GameCanvas.choice = 0;
					} else {

						GameCanvas.cooldowns[6]++;
						GameCanvas.stats[10] += 20;
						GameCanvas.stats[8] -= 5;
						GameCanvas.stats[2]--;
						GameCanvas.stats[9] += 10;
						if (variant == 2) {
							GameCanvas.stats[1]--;
							GameCanvas.stats[3]--;
						}
						game.handleExitAction(10, keyCode);

					}

				}

			}

			break;
		}
	}

	/**
	 * Evaluates the problem in the form chosen by onKey (0 a+b+c, 1 a+b-c, 2 a*b+c, 3 a*b-c) and
	 * compares it with the parsed digits. A right answer adds to score; either way stage[1]
	 * switches render into feedback.
	 */
	private void checkAnswer(int mode) {
		boolean isCorrect = false;
		switch (mode) {
		case 0:
			isCorrect = operands[0] + operands[1] + operands[2] == Integer
					.parseInt(input.toString()) ? true : false;
			break;
		case 1:
			isCorrect = operands[0] + operands[1] - operands[2] == Integer
					.parseInt(input.toString()) ? true : false;
			break;
		case 2:
			isCorrect = operands[0] * operands[1] + operands[2] == Integer
					.parseInt(input.toString()) ? true : false;
			break;
		case 3:
			isCorrect = operands[0] * operands[1] - operands[2] == Integer
					.parseInt(input.toString()) ? true : false;
			break;
		}
		if (isCorrect) {

			score++;
			game.soundPlayer.playTrack(32, game.soundIndex);
			stage[1] = 1;
		} else {
			game.soundPlayer.playTrack(33, game.soundIndex);
			stage[1] = 2;

		}
		// Counted for both outcomes, so ten answers or timeouts end the round.
		attempts++;
	}
}
