/*
 * Runs a stepping-stone minigame. Four rows of stones scroll toward the viewer in perspective, and
 * the dog must hop left or right onto each arriving stone; hits are counted against a level-based
 * target within 60 seconds. draw() is both renderer and game loop, advancing one frame per call
 * through three phases kept in stage[0]: intro, play and result. onKey runs between frames and
 * only sets playerColumn, moveState and delayCount; the following draw() calls turn that into a
 * landing or a fall. Confirming the result makes onKey change entries of GameCanvas.stats and call
 * canvas.handleExitAction.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MiniGameScene {

	private GameCanvas canvas = null; // GameCanvas

	private int xCenter; // 中点x位置

	private int yCenter; // 中点Y位置

	private int width; // 宽度

	private int offset; // 绘制纵向偏移

	/**
	 * Index 0-3 that selects which value the result screen names and onKey changes; derived from
	 * GameCanvas.gift.
	 */
	private int rewardStat = 0;

	/**
	 * Frames shown on the result screen, held at 20-21 once reached; confirm is ignored until it
	 * exceeds 13.
	 */
	private byte resultFrames = 0;

	private byte animFlag; // 动画帧编号

	private byte scrollFrames; // 移动帧计数

	private byte moveState; // 0 等待, 1 移动中, 2 失败

	/**
	 * Hop and landing pose code: 1 is a left hop, 2 a right hop, and a matching landing adds 2 to
	 * give pose 3 or 4. Any value above 2 is cleared at the end of the frame that drew it.
	 */
	private byte delayCount;

	/**
	 * 0 while playing, 1 success, 2 failure; any nonzero value also blocks the quit dialog.
	 */
	private byte resultType = 0;

	/**
	 * 1 while the quit dialog is shown; play is frozen and confirm is ignored meanwhile.
	 */
	private byte quitPrompt = 0;

	/**
	 * Whole seconds of play; the 60th ends the round, and it also sets the width of the HUD time
	 * bar.
	 */
	private int elapsedSeconds = 0;

	private int hits; // 已击中数

	private int targetCount;

	/**
	 * Set to 1 by the frame that draws a hop. The next frame's row-2 scan judges the landing and
	 * resets it to 0, so each hop is judged exactly once, one frame after the key.
	 */
	private int xIndex;

	/**
	 * Counts non-shift frames after a fall starts; the fourth ends the round. It also lowers the
	 * fall sprite by 8 px per count.
	 */
	private int fallCount;

	private int playerColumn; // 玩家所在列

	private int stoneColumn;

	/**
	 * Column of the stone currently in row 2, the row the dog stands on.
	 */
	private int dogRowStone = 100;

	/**
	 * Screen x of columns 0-2 for rows 0 (far) to 3 (near); side columns spread wider on nearer
	 * rows. Scrolling moves the side columns 2 px outward per frame and back 16 px on each shift.
	 */
	private int[][] tblX = null;

	/**
	 * Screen y per row, with gaps of 30, 40 and 60 px from far to near; the whole board is raised
	 * by deltaY.
	 */
	private int[] tblY = null;

	/**
	 * Only element 0 is read: 0 intro, 1 play, 2 result.
	 */
	private int[] stage = new int[5];

	/**
	 * stones[row][column] is 1 where a stone stands; the board starts with one stone per row, and
	 * shiftStones keeps one per row.
	 */
	private int[][] stones = new int[4][3];

	private long lastSecondTime = System.currentTimeMillis();

	/**
	 * 20 px upward shift of the board when GameCanvas.dualBackground is set.
	 */
	private int deltaY;
	
	/**
	 * Slots 0-11, 14 and 15 come from the first resource file, 12 and 13 from the second.
	 */
	public Image[] images = new Image[16];

	public MiniGameScene(GameCanvas cp) 
	{
		this.canvas = cp;

		this.width = cp.screenWidth;

		this.xCenter = cp.centerX;
		
		this.yCenter = cp.centerY;

		this.offset = cp.scrollY;
		
		deltaY = GameCanvas.dualBackground ? 20 : 0;

		// Example: with xCenter 120, row 3 has columns at x 50, 120 and 190.
		this.tblX = new int[][] {
				new int[] { this.xCenter - 10, this.xCenter, this.xCenter + 10 },
				new int[] { this.xCenter - 20, this.xCenter, this.xCenter + 20 },
				new int[] { this.xCenter - 40, this.xCenter, this.xCenter + 40 },
				new int[] { this.xCenter - 70, this.xCenter, this.xCenter + 70 } };

		// Example: with yCenter 160 and deltaY 0, rows 0-3 sit at y 145, 175, 215 and 275.
		this.tblY = new int[] { this.yCenter - 15 - deltaY, this.yCenter - 15 + 30 - deltaY,
				this.yCenter - 15 + 70 - deltaY, this.yCenter - 15 + 130 - deltaY };

		// Example: level 45 fails the first two tests and gets a target of 20.
		if (GameCanvas.level < 20) {

			this.targetCount = 10;

		} else if (GameCanvas.level < 40) {

			this.targetCount = 15;

		} else if (GameCanvas.level < 60) {

			this.targetCount = 20;

		} else {

			this.targetCount = 25;

		}
		
		try {
			// Each image is decoded from an offset and a length inside canvas.mixData. The buffer
			// is filled by loadResource and emptied by releaseResourceData, so each file's images
			// must be created between those two calls.
			canvas.loadResource("/MixImage_58.dat");

			this.images[0] = Image.createImage(canvas.mixData, 0, 132);
			this.images[1] = Image.createImage(canvas.mixData, 132, 283);
			this.images[2] = Image.createImage(canvas.mixData, 415, 176);
			this.images[3] = Image.createImage(canvas.mixData, 591, 188);
			this.images[4] = Image.createImage(canvas.mixData, 779, 245);
			this.images[5] = Image.createImage(canvas.mixData, 1024, 358);
			this.images[6] = Image.createImage(canvas.mixData, 1382, 1190);
			this.images[7] = Image.createImage(canvas.mixData, 2572, 437);
			this.images[8] = Image.createImage(canvas.mixData, 3009, 132);
			this.images[9] = Image.createImage(canvas.mixData, 3141, 191);
			this.images[10] = Image.createImage(canvas.mixData, 3332, 276);
			this.images[11] = Image.createImage(canvas.mixData, 3608, 175);
			this.images[14] = Image.createImage(canvas.mixData, 3783, 399);
			this.images[15] = Image.createImage(canvas.mixData, 4182, 296);

			canvas.releaseResourceData();
			
			canvas.loadResource("/MixImage_12.dat");

			this.images[12] = Image.createImage(canvas.mixData, 3131, 351);
			this.images[13] = Image.createImage(canvas.mixData, 3482, 348);
			
			canvas.releaseResourceData();
			
		} catch (Exception e) {
		}

		// Starting layout: one stone per row in columns 1, 0, 1 and 2 from far to near, with the
		// dog on the column-1 stone of row 2.
		this.stones[0][1] = 1;

		this.stones[1][0] = 1;

		this.stones[2][1] = 1;

		this.stones[3][2] = 1;

		this.playerColumn = 1;
	}

	/**
	 * Moves every row one step nearer, so row 3 drops off, then clears row 0 and places a new far
	 * stone. The new column depends on row 1's stone: a side stone is followed by the center
	 * column, and a center stone by column 0 or 2 at random. Adjacent rows therefore always differ
	 * by exactly one column, so one hop always reaches the next stone.
	 */
	private void shiftStones() {
		for (int i = 3; i > 0; i--) {

			for (int j = 0; j < 3; j++) {
				this.stones[i][j] = this.stones[(i - 1)][j];
			}
		}
		this.stones[0][1] = (this.stones[0][2] = this.stones[0][0] = 0);

		for (int i = 0; i < 3; i++) {
			if (this.stones[1][i] == 1) {
				this.stoneColumn = i;
			}
		}

		int last = this.stoneColumn == 0 ? 2 : this.stoneColumn;

		// 随机数每次都取，保证随机序列一致
		int side = Math.abs(GameCanvas.random.nextInt() % 2) == 0 ? 0 : 2;

		this.stoneColumn = (last == 1 ? side : 1);

		this.stones[0][this.stoneColumn] = 1;
	}

	/**
	 * Draws one frame and advances the game. It toggles the two-frame animation, runs the current
	 * phase, then draws the HUD for every phase. Game speed is therefore the rate at which draw()
	 * is called.
	 */
	public void draw() {
		// Animation strips hold two frames; animFlag times the frame size picks one, e.g. a source
		// x of 17 selects the second frame of images[9].
		if (this.animFlag == 0) {
			this.animFlag = 1;
		} else {
			this.animFlag = 0;
		}
		
		// Intro phase: the board is drawn still in its start layout, under either the quit dialog
		// or the target box; confirm moves the game to stage 1.
		if (this.stage[0] == 0) 
		{
			this.stones[0][1] = 1;
			this.stones[1][0] = 1;
			this.stones[2][1] = 1;
			this.stones[3][2] = 1;
			this.playerColumn = 1;

			// Each stone row j draws images[3 + j] and a two-frame strip below it; the strip's
			// size and y offset grow with j, and rows 2 and 3 share images[10].
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 3; k++) {
					if (this.stones[j][k] == 1) {

						GameCanvas.graphics.drawImage(this.images[(3 + j)], this.tblX[j][k] - 4,
								this.tblY[j], Graphics.HCENTER | Graphics.TOP);

						switch (j) {
						case 0:
							canvas.drawClipped(this.images[8], this.tblX[j][k] - 4 - 4,
									this.tblY[j] + 12, 10, 4,
									this.animFlag * 10, 0);
							break;
						case 1:
							canvas.drawClipped(this.images[9],
									this.tblX[j][k] - 4 - 8,
									this.tblY[j] + 18, 17, 9,
									this.animFlag * 17, 0);
							break;
						case 2:
							canvas.drawClipped(this.images[10], this.tblX[j][k] - 4 - 12,
									this.tblY[j] + 30, 30, 14,
									this.animFlag * 30, 0);
							break;
						case 3:
							canvas.drawClipped(this.images[10], this.tblX[j][k] - 4 - 12,
									this.tblY[j] + 40, 30, 14,
									this.animFlag * 30, 0);
							break;
						}

					}
				}
			}
			
			canvas.drawClipped(this.images[12], this.tblX[2][this.playerColumn] - 14,
					this.tblY[2] - 10, 22, 28, 0, this.animFlag % 2 * 28);
			
			if (quitPrompt == 1) { 				
				canvas.drawWoodFrame(GameCanvas.graphics,this.xCenter - 60, this.yCenter - 60 +offset, 120, 70);
				GameCanvas.graphics.setColor(0, 0, 0);
				BitmapFont.instance.drawAlignedString("要终止吗？", this.xCenter,this.yCenter - 45+offset, Graphics.HCENTER | Graphics.TOP);
				BitmapFont.instance.drawAlignedString("1.是   2.否", this.xCenter,this.yCenter - 45 + 20+offset, Graphics.HCENTER | Graphics.TOP);
			}
			else
			{
				canvas.drawWoodFrame(GameCanvas.graphics, this.xCenter - 60, this.yCenter - 60+offset, 120, 80);
				GameCanvas.graphics.setColor(0, 0, 0);
				BitmapFont.instance.drawAlignedString("目标数",this.xCenter, this.yCenter - 45+offset, Graphics.HCENTER | Graphics.TOP);
				BitmapFont.instance.drawAlignedString(this.targetCount + " 个",this.xCenter, this.yCenter - 20+offset, Graphics.HCENTER | Graphics.TOP);
				BitmapFont.instance.drawAlignedString("- 确认 -", this.xCenter,this.yCenter+offset, Graphics.HCENTER | Graphics.TOP);
			}
		}
		else if (this.stage[0] == 1) 
		{
			// While the dialog is shown, nothing else in the play phase runs: there is no
			// scrolling, no landing check and no timer tick.
			if (quitPrompt == 1) {
				canvas.drawWoodFrame(GameCanvas.graphics, this.xCenter - 60, this.yCenter - 60+offset, 120, 70);
				GameCanvas.graphics.setColor(0, 0, 0);
				BitmapFont.instance.drawAlignedString("要终止吗？",this.xCenter, this.yCenter - 45+offset, Graphics.HCENTER| Graphics.TOP);
				BitmapFont.instance.drawAlignedString("1.是   2.否",this.xCenter, this.yCenter - 45 + 20+offset, Graphics.HCENTER| Graphics.TOP);
			} else {
			
				// Scroll cycle: eight frames each move the rows 5 px down and the side columns 2
				// px apart. The ninth frame (scrollFrames 8) shifts the stones one row and undoes
				// the 40 px and 16 px, which returns the tables to their base values.
				if (this.scrollFrames > 7) 
				{
					this.scrollFrames = 0;

					shiftStones();

					for (int i = 0; i < 4; i++) {
						this.tblY[i] -= 40;
						this.tblX[i][0] += 16;
						this.tblX[i][2] -= 16;
					}

					// Reaching a shift while still in state 0 means no hop was made since the last
					// landing or the start, so the dog falls.
					if (this.moveState == 0) {

						this.moveState = 2;
						GameCanvas.soundPlayer.playTrack(36, GameCanvas.soundIndex);
					}

				} else {

					for (int i = 0; i < 4; i++) {
						this.tblY[i] += 5;
						this.tblX[i][0] -= 2;
						this.tblX[i][2] += 2;
					}

					if (this.moveState == 2) {
						this.fallCount += 1;
						if (this.fallCount > 3) {
							GameCanvas.soundPlayer.playTrack(15, GameCanvas.soundIndex);
							this.stage[0] = 2;
							this.resultType = 2;
							this.rewardStat = GameCanvas.gift % 4;
						}
					}
					this.scrollFrames++;
				}

				for (int i = 0; i < 4; i++) {
					for (int j = 0; j < 3; j++) {
						if (this.stones[i][j] == 1) {

							GameCanvas.graphics.drawImage(this.images[(3 + i)], this.tblX[i][j] - 4,
									this.tblY[i], Graphics.HCENTER | Graphics.TOP);

							// images[15] is drawn over the dog's stone during the last three
							// moving frames of each cycle, when scrollFrames is 6 to 8.
							if ((i == 2 && this.playerColumn == j) && this.scrollFrames > 5) {
								canvas.drawClipped(this.images[15],
										this.tblX[i][j] - 4 - 12,
										this.tblY[i], 27, 43, 0,
										this.animFlag * 43);
							}
							
							switch (i) {
							case 0:
								canvas.drawClipped(this.images[8], this.tblX[i][j] - 4 - 4,
										this.tblY[i] + 12, 10, 4,
										this.animFlag * 10, 0);
								break;
							case 1:
								canvas.drawClipped(this.images[9], this.tblX[i][j] - 4 - 8,
										this.tblY[i] + 18, 17, 9,
										this.animFlag * 17, 0);
								break;
							case 2:
								canvas.drawClipped(this.images[10], this.tblX[i][j] - 4 - 12,
										this.tblY[i] + 30, 30, 14,
										this.animFlag * 30, 0);
								break;
							case 3:
								canvas.drawClipped(this.images[10], this.tblX[i][j] - 4 - 12,
										this.tblY[i] + 40, 30, 14,
										this.animFlag * 30, 0);
								break;
							}

							// Row 2 holds the stone the dog should be on. When xIndex is 1, the
							// new playerColumn is compared with it: a match counts a hit and adds
							// 2 to delayCount to pick the landing pose, and a mismatch starts a
							// fall. A hop always leaves the current row-2 stone, so it can only
							// match if a shift brought the next stone into row 2 between the key
							// press and this check.
							if (i == 2) {
								this.dogRowStone = j;

								if (xIndex == 1) {

									if (this.playerColumn == this.dogRowStone) {
										this.moveState = 0;
										this.delayCount += 2;
										this.hits += 1;
									} else {
										this.moveState = 2;
										GameCanvas.soundPlayer.playTrack(36,
												GameCanvas.soundIndex);
									}
									xIndex = 0;
								}

							}

						}
					}

				}

				switch (this.moveState) {
				// Standing: the idle dog when delayCount is 0. Otherwise it draws the one-frame
				// landing pose, drawMirrored for 3 after a left hop and drawClipped for 4 after a
				// right hop.
				case 0:
					if (this.delayCount == 0) {
						canvas.drawClipped(this.images[12], this.tblX[2][this.playerColumn] - 14,
								this.tblY[2] - 10, 22, 28, 0, this.animFlag % 2 * 28);
					} else if (this.delayCount == 3) {
						canvas.drawMirrored(GameCanvas.graphics, this.images[14],
								this.tblX[2][this.playerColumn] - 14, this.tblY[2] - 10, 27,
								30, 30, 0);
					} else if (this.delayCount == 4) {
						canvas.drawClipped(this.images[14],
								this.tblX[2][this.playerColumn] - 14, this.tblY[2] - 10, 27,
								30, 0, 30);
					}
					break;
				// Hop frame placed between the old and new columns: left of center when the move
				// involves column 0, right of center when it involves column 2. Left hops use
				// drawMirrored.
				case 1:

					switch (this.delayCount) {
					case 1:
						if (this.playerColumn == 0) {
							canvas.drawMirrored(GameCanvas.graphics, this.images[14],this.xCenter - 25 - 14, this.yCenter - 14+ 40 - 15, 27, 30, 0, 0);
						} else if (this.playerColumn == 1) {
							canvas.drawMirrored(GameCanvas.graphics, this.images[14],this.xCenter + 25 - 14, this.yCenter - 14+ 40 - 15, 27, 30, 0, 0);
						}
						break;
					case 2:
						if (this.playerColumn == 1) {
							canvas.drawClipped(this.images[14],this.xCenter - 25 - 14, this.yCenter - 14+ 40 - 15, 27, 30, 0, 0);
						} else if (this.playerColumn == 2) {
							canvas.drawClipped(this.images[14],this.xCenter + 25 - 14, this.yCenter - 14+ 40 - 15, 27, 30, 0, 0);
						}
						break;
					}

					// Arms the landing check for the next frame's row-2 scan.
					this.xIndex += 1;

					break;
				case 2:
					// Fall sprite under the dog's column, 8 px lower for each fallCount step, e.g.
					// 24 px at count 3.
					switch (this.playerColumn) {
					case 0:
						canvas.drawClipped(this.images[7], this.xCenter - 35 - 14,
								this.yCenter - 15 + 68 + this.fallCount * 8, 36, 20, 0,this.animFlag % 2 * 20);
						break;
					case 1:
						canvas.drawClipped(this.images[7], this.xCenter - 14, this.yCenter
								- 15 + 64 + this.fallCount * 8, 36, 20, 0, this.animFlag % 2 * 20);
						break;
					case 2:
						canvas.drawClipped(this.images[7], this.xCenter + 35 - 14, this.yCenter
								- 15 + 64 + this.fallCount * 8, 36, 20, 0, this.animFlag % 2 * 20);
						break;
					}
				}

				// Clears landing poses 3 and 4 after their single frame, so later hops are
				// accepted again.
				if (this.delayCount > 2) {
					this.delayCount = 0;
				}

				// 奖励值
				if (this.hits >= this.targetCount) 
				{
					// Reaching the target ends the round as a success at once, without waiting for
					// the timer; e.g. gift 6 gives rewardStat 2.
					GameCanvas.soundPlayer.playTrack(14, GameCanvas.soundIndex);
					this.resultType = 1;
					this.stage[0] = 2;
					if (GameCanvas.gift < 4) {
						this.rewardStat = GameCanvas.gift;
					} else {
						this.rewardStat = GameCanvas.gift % 4;
					}
				}

				// Counts one second whenever over 1000 ms have passed since the last count. The
				// 60th second ends the round, as a success only if hits reached the target.
				if (this.lastSecondTime + 1000L < System.currentTimeMillis()) {

					this.lastSecondTime = System.currentTimeMillis();

					this.elapsedSeconds += 1;

					if (this.elapsedSeconds == 60) {

						this.stage[0] = 2;

						if (this.hits >= this.targetCount) {

							GameCanvas.soundPlayer.playTrack(14,
									GameCanvas.soundIndex);
							this.resultType = 1;
							if (GameCanvas.gift < 4) {
								this.rewardStat = GameCanvas.gift;
							} else {
								this.rewardStat = GameCanvas.gift % 4;

							}
						} else {
							GameCanvas.soundPlayer.playTrack(15,GameCanvas.soundIndex);
							this.resultType = 2;
							this.rewardStat = GameCanvas.gift % 4;
						}
					}

				}
			}
			
		} else if (this.stage[0] == 2) {
			// Result box: a success with gift below 4 names an attribute that rose. Otherwise,
			// including every failure, it names one of four values: 0 and 3 are shown as
			// increased, 1 and 2 as decreased, matching the changes onKey makes.
			canvas.drawWoodFrame(GameCanvas.graphics, this.xCenter - 60, this.yCenter - 60+offset, 120, 80);
			GameCanvas.graphics.setColor(0, 0, 0);
			if (this.resultType == 1) {
				if (GameCanvas.gift < 4) {
					BitmapFont.instance.drawAlignedString(this.rewardStat == 0 ? "体力" : this.rewardStat == 1? "敏捷" : "智力", this.xCenter,this.yCenter - 40+offset, Graphics.HCENTER | Graphics.TOP);
					BitmapFont.instance.drawAlignedString("提高了", this.xCenter,this.yCenter - 15+offset, Graphics.HCENTER | Graphics.TOP);
				} else {
					BitmapFont.instance.drawAlignedString(this.rewardStat == 0 ? "压力值" : this.rewardStat == 1? "健康值"
							: this.rewardStat == 2 ? "清洁度"
									: "饥饿感", this.xCenter,this.yCenter - 40+offset, Graphics.HCENTER | Graphics.TOP);
					BitmapFont.instance.drawAlignedString(
									this.rewardStat != 0 && this.rewardStat != 3? "减少了": "提高了", this.xCenter,this.yCenter - 15+offset, Graphics.HCENTER | Graphics.TOP);
				}

			} else if (this.resultType == 2) {
				BitmapFont.instance.drawAlignedString(this.rewardStat == 0 ? "压力值": this.rewardStat == 1 ? "健康值": this.rewardStat == 2 ? "清洁度": "饥饿感", this.xCenter,this.yCenter - 40+offset,Graphics.HCENTER | Graphics.TOP);
				BitmapFont.instance.drawAlignedString(this.rewardStat != 0 && this.rewardStat != 3? "减少了": "提高了", this.xCenter,this.yCenter - 15+offset, Graphics.HCENTER | Graphics.TOP);
			}

			// Holds the counter at 20-21, so a byte cannot overflow however long the screen stays
			// up.
			if (this.resultFrames > 20) 
			{
				this.resultFrames = 20;

			} else {
				resultFrames++;
			}

		}

		// HUD for every phase: a two-digit hit counter cut from a digit strip 5 px per digit, so
		// 13 hits takes source x 5 for tens and 15 for units. It also draws a time bar up to 100
		// px wide, e.g. 30 s gives 50 px.
		GameCanvas.graphics.drawImage(this.images[11], 2, 2+ offset, Graphics.TOP | Graphics.LEFT);
		GameCanvas.graphics.drawImage(this.images[1], this.width - 2, 2+ offset, Graphics.TOP | Graphics.RIGHT);
		GameCanvas.graphics.drawImage(this.images[2], 7, 6+ offset, Graphics.TOP | Graphics.LEFT);
		canvas.drawClipped(this.images[0], 40, 7+ offset, 5, 7, this.hits % 10 * 5, 0);// 个位 
		canvas.drawClipped(this.images[0], 34, 7+ offset, 5, 7, this.hits / 10 * 5, 0);// 十位
		GameCanvas.graphics.setColor(255, 0, 85);
		GameCanvas.graphics.fillRect(this.width - 2 - 105, 7+ offset, this.elapsedSeconds * 100 / 60, 7);

	}

	/**
	 * Handles one key press. 49-54 are the MIDP codes for number keys 1-6, and the other codes are
	 * taken as given. Movement keys only set state; draw() resolves them on later frames.
	 */
	public void onKey(int keyCode) {
		switch (keyCode) {
		case 8:
			// The quit dialog toggles only while no result exists.
			if (this.resultType != 1 && this.resultType != 2) {
				quitPrompt = (byte) (this.quitPrompt == 0 ? 1 : 0);
				break;
			}
			return;
		case 49:
		case 50:
		case 51:
			// With the dialog open, key 1 exits and key 2 closes the dialog; key 3 has no effect.
			if (quitPrompt == 1) {
				if (keyCode == 49) {
					GameCanvas.soundPlayer.playTrack(29, GameCanvas.soundIndex);
					canvas.handleExitAction(15, keyCode);
				} else if (keyCode == 50) {
					quitPrompt = 0;
				}
			}
			break;
		case 52:
		case 142:
			// A hop is accepted only while standing with no landing pose pending. It moves one
			// column, and delayCount 1 marks it as leftward.
			if (this.moveState != 2 && this.moveState == 0 && delayCount == 0) {
				if ((this.playerColumn > 0)) {
					this.playerColumn -= 1;
					this.moveState = 1;
					this.delayCount = 1;
					GameCanvas.soundPlayer.playTrack(39,GameCanvas.soundIndex);
				}
			}
			break;
		case 53:
		case 131:
		case 148:
		{
			if (quitPrompt == 1) {
				return;
			}
			// Confirm starts play from the intro. On the result screen it applies the stat change
			// and exits, but only after 14 result frames.
			if (this.stage[0] == 0) 
			{
				this.stage[0] = 1;					
			}
			else if (this.stage[0] == 2) {		
				if(resultFrames>13)
				{
					if (this.resultType == 1) {
						if (GameCanvas.gift < 4) {
							// rewardStat 0 maps to stats[1], 1 to stats[3], and 2 or 3 to
							// stats[2]. The stat rises by 1 only while below 200, so 200 is the
							// cap.
							if (GameCanvas.stats[this.rewardStat == 0 ? 1 : this.rewardStat == 1? 3: 2] < 200) {
								GameCanvas.stats[this.rewardStat == 0 ? 1: this.rewardStat == 1 ? 3 : 2] += 1;
							}
						} else {
							// Adds 5 to stats[11] or stats[10], or takes 5 from stats[4] or
							// stats[6] with a floor of 0, e.g. 3 becomes 0.
							switch (this.rewardStat) {
							case 0:
								GameCanvas.stats[11] += 5;
								break;
							case 1:
								GameCanvas.stats[4] = (GameCanvas.stats[4] <= 5 ? 0: GameCanvas.stats[4] - 5);
								break;
							case 2:
								GameCanvas.stats[6] = (GameCanvas.stats[6] <= 5 ? 0: GameCanvas.stats[6] - 5);
								break;
							case 3:
								GameCanvas.stats[10] += 5;
							}
						}
					} else if (this.resultType == 2) {
						// Failure restores the start layout, then applies the same four-way change
						// as a success with gift of 4 or more.
						this.stones[0][1] = 1;

						this.stones[1][0] = 1;

						this.stones[2][1] = 1;

						this.stones[3][2] = 1;

						this.playerColumn = 1;

						switch (this.rewardStat) {
						case 0:
							GameCanvas.stats[11] += 5;
							break;
						case 1:
							GameCanvas.stats[4] = (GameCanvas.stats[4] <= 5 ? 0: GameCanvas.stats[4] - 5);
							break;
						case 2:
							GameCanvas.stats[6] = (GameCanvas.stats[6] <= 5 ? 0: GameCanvas.stats[6] - 5);
							break;
						case 3:
							GameCanvas.stats[10] += 5;
						}
					}
					GameCanvas.soundPlayer.playTrack(29, GameCanvas.soundIndex);
					canvas.handleExitAction(15, keyCode);
				}
			}
		}
		break;
		case 54:
		case 145:
			// Mirror of the left hop; delayCount 2 marks it as rightward.
			if (this.moveState != 2 && this.moveState == 0 && delayCount == 0) {

				if (this.playerColumn < 2) {
					this.playerColumn += 1;
					this.moveState = 1;
					this.delayCount = 2;
					GameCanvas.soundPlayer.playTrack(39,GameCanvas.soundIndex);
				}
			}
			break;
		}
	}
}
