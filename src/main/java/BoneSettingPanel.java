/*
 * Runs a timed block-catching minigame on a MIDP canvas. Blocks spawn at random in one of three
 * lanes and move one step per frame along fixed paths. The player scores by pressing the matching
 * number key while the head block is in its last frames. render() is called once per frame: it
 * draws the screen, and in the playing state it also advances the game, using state[0] (0 rules
 * panel, 1 playing, 2 result). handleKey() records input and moves between those states; the two
 * share pressedLane, phase, phaseTimer and inputLock. Reaching requiredSuccesses ends the round
 * with a stat change, which is applied only when the player confirms on the result screen.
 */
import javax.microedition.lcdui.Image;

public class BoneSettingPanel
{
    /**
     * Supplies screen metrics, the shared packed-image buffer mixData and the drawing helpers; set
     * once by the constructor.
     */
    private GameCanvas canvas = null;

    private int screenHeight;
    private int centerX;
    private int centerY;
    /**
     * Snapshot of canvas.scrollY taken in the constructor and used for dialogs and the HUD, while
     * the sprite draws read this.canvas.scrollY at draw time, so the two can differ if the canvas
     * scrolls later.
     */
    private int scrollY;
    /**
     * 1 while the quit dialog is shown. Key 8 toggles it and key 50 clears it, and while it is 1
     * the game logic in state 1 does not run.
     */
    private byte confirmExit;
    /**
     * Only element 0 is read or written: 0 shows the rules panel, 1 runs the game, 2 shows the
     * result.
     */
    private int[] state = new int[5];
    /**
     * 0 is the idle or pressing pose and 1 the catch pose. advanceBlocks sets 2 whenever a block
     * reaches frame 8; lane keys are ignored during 2, and render returns it to 0 after four
     * frames.
     */
    private byte phase;
    /**
     * 0 while playing, set to 1 on reaching requiredSuccesses; any nonzero value blocks key 8 and
     * selects the result text and reward path, with 2 taking the four-way stat-change path in both
     * render and handleKey.
     */
    private byte resultType = 0;
    /**
     * 0 means no lane key is held; 1..3 come from keyCode - 48 for keys 49..51 and use the same
     * 1-based numbering as targetLane.
     */
    private int pressedLane = 0;
    /**
     * Set to 1 by a lane key press and cleared at the end of render in states 1 and 2, so
     * handleKey accepts at most one key per rendered frame and the catch check sees each press
     * once.
     */
    private byte inputLock = 0;
    private byte blink = 0;

    /**
     * Six rows of ten values: rows 2*lane and 2*lane+1 hold the x and y of a lane's block for
     * frames 0..9. Example: lane 1 at frame 7 is drawn at (centerX-16, centerY-18+20) =
     * (centerX-16, centerY+2).
     */
    private int blockPath[][];
    /**
     * 0-based lane of the block last caught; picks row hitLane*12 of images[4] in the catch pose.
     */
    private int hitLane;
    /**
     * 1-based lane of the most recent block to reach frame 6; a catch needs pressedLane to equal
     * it.
     */
    private int targetLane;
    /**
     * Counts rendered frames since the last press or phase change; every phase change resets it to
     * 0.
     */
    private int phaseTimer;

    /**
     * Parallel queues holding up to ten blocks, oldest at index 0; only indices below blockCount
     * are live, and blockActive 1 means the block is drawn.
     */
    private int[] blockLane = new int[10];
    private int[] blockActive = new int[10];
    private int[] blockFrame = new int[10];
    private int blockCount;
    private long lastSecondTime = System.currentTimeMillis();
    /**
     * Starts at 0, so the first playing frame passes the 800 ms spawn check at once.
     */
    private long lastSpawnTime;

    private int tickCount = 0;
    /**
     * Chosen on winning: bonesReward itself when it is below 4, else bonesReward % 4. It picks
     * both the text on the result screen and the stat changed in handleKey.
     */
    private int rewardStat = 0;

    private int successCount = 0;          // 当前成功次数
    private int requiredSuccesses;         // 达成条件所需的成功次数（10 或 20）

    /**
     * Sixteen sprite sheets cut from packed .dat buffers. Slots 10, 11 and 15 stay null unless the
     * matching flags pick a variant, and render draws them only under those same flags.
     */
    public Image[] images = new Image[16];

    /**
     * Copies the canvas geometry, builds the lane paths around the screen centre, cuts the sprites
     * out of packed resources and picks the win target.
     */
    public BoneSettingPanel(GameCanvas canvas)
    {
        this.canvas = canvas;

        this.screenHeight = this.canvas.screenHeight;

        this.centerX = this.canvas.centerX;
        this.centerY = this.canvas.centerY;
        this.scrollY = this.canvas.scrollY;

        // Every y row holds the same arc, 20 pixels below centre, rising from centerY+90 to
        // centerY-7 at frame 5 and dropping to centerY+34. Only x differs: lane 0 moves right from
        // centerX-70, lane 1 right from centerX-44 and lane 2 left from centerX+38, so all end
        // near centerX.
        this.blockPath = new int[][] { { this.centerX - 70, this.centerX - 63, this.centerX - 56, this.centerX - 52, this.centerX - 48, this.centerX - 44, this.centerX - 36, this.centerX - 26, this.centerX - 16, this.centerX - 6 }, { this.centerY + 70 + 20, this.centerY + 30 + 20, this.centerY - 4 + 20, this.centerY - 16 + 20, this.centerY - 25 + 20, this.centerY - 27 + 20, this.centerY - 24 + 20, this.centerY - 18 + 20, this.centerY - 2 + 20, this.centerY + 14 + 20 }, { this.centerX - 44, this.centerX - 40, this.centerX - 36, this.centerX - 30, this.centerX - 26, this.centerX - 24, this.centerX - 21, this.centerX - 16, this.centerX - 12, this.centerX - 10 }, { this.centerY + 70 + 20, this.centerY + 30 + 20, this.centerY - 4 + 20, this.centerY - 16 + 20, this.centerY - 25 + 20, this.centerY - 27 + 20, this.centerY - 24 + 20, this.centerY - 18 + 20, this.centerY - 2 + 20, this.centerY + 14 + 20 }, { this.centerX + 38, this.centerX + 32, this.centerX + 26, this.centerX + 20, this.centerX + 14, this.centerX + 8, this.centerX + 2, this.centerX - 4, this.centerX - 10, this.centerX - 16 }, { this.centerY + 70 + 20, this.centerY + 30 + 20, this.centerY - 4 + 20, this.centerY - 16 + 20, this.centerY - 25 + 20, this.centerY - 27 + 20, this.centerY - 24 + 20, this.centerY - 18 + 20, this.centerY - 2 + 20, this.centerY + 14 + 20 } };

        // Each loadResource fills canvas.mixData with one packed file, and the images from that
        // file are cut by offset and length before releaseResourceData runs. If any step throws,
        // the catch below swallows it, so later slots stay null and construction still completes.
        try
        {
            this.canvas.loadResource("/MixImage_58.dat");
            this.images[0] = Image.createImage(this.canvas.mixData, 0, 132);
            this.images[1] = Image.createImage(this.canvas.mixData, 132, 283);
            this.images[2] = Image.createImage(this.canvas.mixData, 3608, 175);
            this.canvas.releaseResourceData();
            this.canvas.loadResource("/MixImage_66.dat");
            this.images[3] = Image.createImage(this.canvas.mixData, 0, 671);
            this.images[4] = Image.createImage(this.canvas.mixData, 671, 452);
            this.images[5] = Image.createImage(this.canvas.mixData, 1123, 1043);

            this.images[6] = Image.createImage(this.canvas.mixData, 2166, 1022);
            this.images[7] = Image.createImage(this.canvas.mixData, 3188, 2574);
            this.images[8] = Image.createImage(this.canvas.mixData, 5762, 2530);
            this.images[9] = Image.createImage(this.canvas.mixData, 10236, 147);
            // flags[11] values 1..5 each pick a different region for images[10]; any other value
            // leaves the slot null.
            if (GameCanvas.flags[11] != 0)
            {
                if (GameCanvas.flags[11] == 1)
                {
                    this.images[10] = Image.createImage(this.canvas.mixData, 8292, 385);
                } else if (GameCanvas.flags[11] == 2)
                {
                    this.images[10] = Image.createImage(this.canvas.mixData, 8677, 384);
                } else if (GameCanvas.flags[11] == 3)
                {
                    this.images[10] = Image.createImage(this.canvas.mixData, 9061, 386);
                } else if (GameCanvas.flags[11] == 4)
                {
                    this.images[10] = Image.createImage(this.canvas.mixData, 9447, 398);
                } else if (GameCanvas.flags[11] == 5) {
                    this.images[10] = Image.createImage(this.canvas.mixData, 9845, 391);
                }
            }
            // flags[10] values 1..3 pick images[11] the same way.
            if (GameCanvas.flags[10] != 0)
            {
                if (GameCanvas.flags[10] == 1)
                {
                    this.images[11] = Image.createImage(this.canvas.mixData, 10383, 313);
                }
                else if (GameCanvas.flags[10] == 2)
                {
                    this.images[11] = Image.createImage(this.canvas.mixData, 10696, 356);
                }
                else if (GameCanvas.flags[10] == 3)
                {
                    this.images[11] = Image.createImage(this.canvas.mixData, 11052, 326);
                }
            }

            this.images[12] = Image.createImage(this.canvas.mixData, 11378, 762);

            this.images[14] = Image.createImage(this.canvas.mixData, 12140, 1021);

            this.canvas.releaseResourceData();

            this.canvas.loadResource("/MixImage_20.dat");
            this.images[13] = Image.createImage(this.canvas.mixData, 6562, 155);
            this.canvas.releaseResourceData();

            // images[15] is loaded only when flags[5] is nonzero, matching render, which draws row
            // (flags[5]-1)*22 of it.
            if (GameCanvas.flags[5] != 0)
            {
                this.canvas.loadResource("/MixImage_3.dat");
                this.images[15] = Image.createImage(this.canvas.mixData, 2417, 714);
                this.canvas.releaseResourceData();
            }
        }
        catch (Exception ignored)
        {
        }
        // The target is 10 when stats[1]+stats[3] is below 100, and 20 otherwise. render's rules
        // text runs the same test, so the number shown matches the target as long as those stats
        // are unchanged.
        if (GameCanvas.stats[1] + GameCanvas.stats[3] < 100)
        {
            this.requiredSuccesses = 10;// 成功次数达到10次
        }
        else
        {
            this.requiredSuccesses = 20;// 成功次数达到20次
        }
    }

    /**
     * Moves every queued block one frame along its path and draws it, then raises the targetLane
     * and phase events. render calls it once per frame in state 1 while the dialog is closed, so
     * blocks advance one path step per rendered frame.
     */
    private void advanceBlocks()
    {
        for (int index = 0; index < this.blockCount; index++)
        {
            // A block already shown at frame 9 is dropped from the queue head; index-- together
            // with the loop's index++ rereads the same slot, which now holds the next block.
            if (this.blockFrame[index] == 9)
            {
                this.removeFirstBlock();
                index--;
                continue;
            }
            else
            {
                this.blockFrame[index]++;
            }
            // The source x is lane*22 in images[3], so each lane has its own 22x22 block picture.
            if (this.blockActive[index] == 1)
            {
                this.canvas.drawClipped(this.images[3], this.blockPath[this.blockLane[index] * 2][this.blockFrame[index]], this.blockPath[this.blockLane[index] * 2 + 1][this.blockFrame[index]], 22, 22, this.blockLane[index] * 22, 0);
            }// 绘制层叠的块

            // Frame 6 sets the 1-based target one frame before the catch window (frames 7 and 8)
            // opens; a later block reaching frame 6 overwrites it.
            if (this.blockFrame[index] == 6)
            {
                this.targetLane = this.blockLane[index] + 1;
            }
            else
            {
                // Frame 8 forces phase 2 and restarts phaseTimer. handleKey then ignores lane keys
                // until render returns phase to 0.
                if (this.blockFrame[index] == 8)
                {
                    this.phase = 2;
                    this.phaseTimer = 0;
                }
            }
        }
    }// 渲染并推进积木

    /**
     * Drops the oldest block by shifting all three arrays left one slot, and does nothing when
     * blockCount is 0. Example: lanes [2,0,1] with count 3 become [0,1,1] with count 2; the old
     * last slot's frame and active flag are zeroed, and its lane is left as it was.
     */
    private void removeFirstBlock()
    {
        if (this.blockCount > 0)
        {
            for (int index = 0; index < this.blockCount - 1; index++)
            {
                this.blockLane[index] = this.blockLane[index + 1];
                this.blockFrame[index] = this.blockFrame[index + 1];
                this.blockActive[index] = this.blockActive[index + 1];
            }
            this.blockFrame[this.blockCount - 1] = 0;// 最后一个块的帧为0
            this.blockActive[this.blockCount - 1] = 0;
            this.blockCount--;
        }
    }// 删除一个积木

    /**
     * Draws one frame and, in state 1, also steps the game, so the call rate sets both block speed
     * and every frame-counted timer.
     */
    public void render()
    {
        if (this.state[0] == 0)
        {
            // stats[6] below 30 picks the right-hand source column (x 40, 50 or 51) of the
            // character sheets, otherwise column 0; states 1 and 2 repeat this test.
            if (GameCanvas.stats[6] < 30)
            {
                // Anchor 17 is Graphics.HCENTER|TOP, so centerX marks the image's horizontal
                // middle.
                GameCanvas.graphics.drawImage(this.images[13], this.centerX, this.centerY + 30 + 10 + 18, 17);
                // animTicks[0] % 2 switches between two 34-pixel rows for a two-frame loop; the
                // images[11] and images[10] layers follow the same tick with 24- and 15-pixel
                // rows.
                this.canvas.drawClipped(this.images[5], this.centerX - 20, this.centerY + 10 + 10 + 18 + this.canvas.scrollY, 40, 34, 40, (int)(this.canvas.animTicks[0] % 2L) * 34);
                if (GameCanvas.flags[10] != 0)
                {
                    this.canvas.drawClipped(this.images[11], this.centerX - 20 + 3, this.centerY + 10 + 10 + 18 + 6 + this.canvas.scrollY, 36, 24, 0, (int)(this.canvas.animTicks[0] % 2L) * 24);
                }
                if (GameCanvas.flags[11] != 0)
                {
                    this.canvas.drawClipped(this.images[10], this.centerX - 20, this.centerY + 10 + 10 + 18 + 20 + this.canvas.scrollY, 40, 15, 0, (int)(this.canvas.animTicks[0] % 2L) * 15);
                }
                if (GameCanvas.flags[5] != 0)
                {
                    this.canvas.drawClipped(this.images[15], this.centerX - 20 + 6, this.centerY + 10 + 10 + 18, 22, 22, 0, (GameCanvas.flags[5] - 1) * 22);
                }
                this.canvas.drawClipped(this.images[6], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 50, 42, 50, 0);
            }
            else
            {
                GameCanvas.graphics.drawImage(this.images[13], this.centerX, this.centerY + 30 + 10 + 18, 17);
                this.canvas.drawClipped(this.images[5], this.centerX - 20, this.centerY + 10 + 10 + 18 + this.canvas.scrollY, 40, 34, 0, (int)(this.canvas.animTicks[0] % 2L) * 34);
                if (GameCanvas.flags[10] != 0)
                {
                    this.canvas.drawClipped(this.images[11], this.centerX - 20 + 3, this.centerY + 10 + 10 + 18 + 6 + this.canvas.scrollY, 36, 24, 0, (int)(this.canvas.animTicks[0] % 2L) * 24);
                }
                if (GameCanvas.flags[11] != 0) {
                    this.canvas.drawClipped(this.images[10], this.centerX - 20, this.centerY + 10 + 10 + 18 + 20 + this.canvas.scrollY, 40, 15, 0, (int)(this.canvas.animTicks[0] % 2L) * 15);
                }
                if (GameCanvas.flags[5] != 0)
                {
                    this.canvas.drawClipped(this.images[15], this.centerX - 20 + 6, this.centerY + 10 + 10 + 18, 22, 22, 0, (GameCanvas.flags[5] - 1) * 22);
                }
                this.canvas.drawClipped(this.images[6], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 50, 42, 0, 0);
            }
            // The quit dialog replaces the rules panel and uses a 70-pixel frame instead of the
            // 80-pixel one.
            if (this.confirmExit == 1)
            {
                this.canvas.drawWoodFrame(GameCanvas.graphics, this.centerX - 60, this.centerY - 60 + this.scrollY, 120, 70);
                GameCanvas.graphics.setColor(0, 0, 0);

                BitmapFont.instance.drawAlignedString("要终止吗？", this.centerX, this.centerY - 45 + this.scrollY, 17);
                BitmapFont.instance.drawAlignedString("1.是   2.否", this.centerX, this.centerY - 45 + 20 + this.scrollY, 17);
            }
            else
            {
                this.canvas.drawWoodFrame(GameCanvas.graphics, this.centerX - 60, this.centerY - 60 + this.scrollY, 120, 80);
                GameCanvas.graphics.setColor(0, 0, 0);


                BitmapFont.instance.drawAlignedString("<接骨头>", this.centerX, this.centerY - 50 + this.scrollY, 17);
                // Same threshold as the constructor's requiredSuccesses test, so the count shown
                // (10 or 20) matches the real target.
                if (GameCanvas.stats[1] + GameCanvas.stats[3] < 100)
                {

                    BitmapFont.instance.drawAlignedString("要成功10次", this.centerX, this.centerY - 50 + 16 + this.scrollY, 17);
                }
                else
                {
                    if (GameCanvas.stats[1] + GameCanvas.stats[3] >= 100)
                    {
                        BitmapFont.instance.drawAlignedString("要成功20次", this.centerX, this.centerY - 50 + 16 + this.scrollY, 17);
                    }
                }
                BitmapFont.instance.drawAlignedString("- 确认 -", this.centerX, this.centerY - 50 + 48 + this.scrollY, 17);
            }
        }
        else if (this.state[0] == 1)
        {
            if (this.blink == 0)
            {
                this.blink = 1;
            }
            else
            {
                this.blink = 0;
            }

            // The background and body layers are drawn first, then the arm pose picked by
            // pressedLane and phase.
            GameCanvas.graphics.drawImage(this.images[13], this.centerX, this.centerY + 30 + 10 + 18, 17);
            if (GameCanvas.stats[6] < 30)
            {
                this.canvas.drawClipped(this.images[5], this.centerX - 20, this.centerY + 10 + 10 + 18 + this.canvas.scrollY, 40, 34, 40, (int)(this.canvas.animTicks[0] % 2L) * 34);
                if (GameCanvas.flags[10] != 0)
                {
                    this.canvas.drawClipped(this.images[11], this.centerX - 20 + 3, this.centerY + 10 + 10 + 18 + 6 + this.canvas.scrollY, 36, 24, 0, (int)(this.canvas.animTicks[0] % 2L) * 24);
                }
                if (GameCanvas.flags[11] != 0) {
                    this.canvas.drawClipped(this.images[10], this.centerX - 20, this.centerY + 10 + 10 + 18 + 20 + this.canvas.scrollY, 40, 15, 0, (int)(this.canvas.animTicks[0] % 2L) * 15);
                }
                if (GameCanvas.flags[5] != 0)
                {
                    this.canvas.drawClipped(this.images[15], this.centerX - 20 + 6, this.centerY + 10 + 10 + 18, 22, 22, 0, (GameCanvas.flags[5] - 1) * 22);
                }
                // Keys 1, 2 and 3 use source y 0, 42 and 84 of images[8] (pressing) or images[7]
                // (catch), pressedLane 0 shows the idle sheet images[6], and phase 2 always shows
                // images[14].
                switch (this.pressedLane)
                {
                    case 0:
                        if (this.phase == 2)
                        {
                            this.canvas.drawClipped(this.images[14], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 51, 38, 51, 0);
                        }
                        else
                        {
                            this.canvas.drawClipped(this.images[6], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 50, 42, 50, 0);
                        }
                        break;
                    case 1:
                        if (this.phase == 0)
                        {
                            this.canvas.drawClipped(this.images[8], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 50, 42, 50, 0);
                        }
                        else
                        {
                            if (this.phase == 1)
                            {
                                this.canvas.drawClipped(this.images[7], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 50, 42, 50, 0);
                                // In the catch pose images[4] overlays the caught block: row
                                // hitLane*12, shifted right by 5, 12 or 16 pixels for keys 1, 2
                                // and 3.
                                this.canvas.drawClipped(this.images[4], this.centerX - 27 + 5, this.centerY + 10 + 28 + this.canvas.scrollY, 23, 12, 0, this.hitLane * 12);
                            }
                            else
                            {
                                if (this.phase == 2)
                                {
                                    this.canvas.drawClipped(this.images[14], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 51, 38, 51, 0);
                                }
                            }
                        }
                        break;
                    case 2:
                        if (this.phase == 0)
                        {
                            this.canvas.drawClipped(this.images[8], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 50, 42, 50, 42);
                        }
                        else
                        {
                            if (this.phase == 1)
                            {
                                this.canvas.drawClipped(this.images[7], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 50, 42, 50, 42);
                                this.canvas.drawClipped(this.images[4], this.centerX - 27 + 12, this.centerY + 10 + 28 + this.canvas.scrollY, 23, 12, 0, this.hitLane * 12);
                            }
                            else
                            {
                                if (this.phase == 2)
                                {
                                    this.canvas.drawClipped(this.images[14], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 51, 38, 51, 0);
                                }
                            }
                        }
                        break;
                    case 3:
                        if (this.phase == 0)
                        {
                            this.canvas.drawClipped(this.images[8], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 50, 42, 50, 84);
                        }
                        else
                        {
                            if (this.phase == 1)
                            {
                                this.canvas.drawClipped(this.images[7], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 50, 42, 50, 84);
                                this.canvas.drawClipped(this.images[4], this.centerX - 27 + 16, this.centerY + 10 + 28 + this.canvas.scrollY, 23, 12, 0, this.hitLane * 12);
                            }
                            else
                            {
                                if (this.phase == 2)
                                {
                                    this.canvas.drawClipped(this.images[14], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 51, 38, 51, 0);
                                }
                            }
                        }
                }
            }
            else
            {
                // Same pose selection as above, but from source column 0, used when stats[6] is 30
                // or more.
                this.canvas.drawClipped(this.images[5], this.centerX - 20, this.centerY + 10 + 10 + 18 + this.canvas.scrollY, 40, 34, 0, (int)(this.canvas.animTicks[0] % 2L) * 34);
                if (GameCanvas.flags[10] != 0)
                {
                    this.canvas.drawClipped(this.images[11], this.centerX - 20 + 3, this.centerY + 10 + 10 + 18 + 6 + this.canvas.scrollY, 36, 24, 0, (int)(this.canvas.animTicks[0] % 2L) * 24);
                }
                if (GameCanvas.flags[11] != 0) {
                    this.canvas.drawClipped(this.images[10], this.centerX - 20, this.centerY + 10 + 10 + 18 + 20 + this.canvas.scrollY, 40, 15, 0, (int)(this.canvas.animTicks[0] % 2L) * 15);
                }
                if (GameCanvas.flags[5] != 0)
                {
                    this.canvas.drawClipped(this.images[15], this.centerX - 20 + 6, this.centerY + 10 + 10 + 18, 22, 22, 0, (GameCanvas.flags[5] - 1) * 22);
                }
                switch (this.pressedLane)
                {
                    case 0:
                        if (this.phase == 2)
                        {
                            this.canvas.drawClipped(this.images[14], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 51, 38, 0, 0);
                        }
                        else
                        {
                            this.canvas.drawClipped(this.images[6], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 50, 42, 0, 0);
                        }
                        break;
                    case 1:
                        if (this.phase == 0)
                        {
                            this.canvas.drawClipped(this.images[8], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 50, 42, 0, 0);
                        }
                        else
                        {
                            if (this.phase == 1)
                            {
                                this.canvas.drawClipped(this.images[7], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 50, 42, 0, 0);
                                this.canvas.drawClipped(this.images[4], this.centerX - 27 + 5, this.centerY + 10 + 28 + this.canvas.scrollY, 23, 12, 0, this.hitLane * 12);
                            }
                            else
                            {
                                if (this.phase == 2)
                                {
                                    this.canvas.drawClipped(this.images[14], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 51, 38, 0, 0);
                                }
                            }
                        }
                        break;
                    case 2:
                        if (this.phase == 0)
                        {
                            this.canvas.drawClipped(this.images[8], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 50, 42, 0, 42);
                        }
                        else
                        {
                            if (this.phase == 1)
                            {
                                this.canvas.drawClipped(this.images[7], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 50, 42, 0, 42);
                                this.canvas.drawClipped(this.images[4], this.centerX - 27 + 12, this.centerY + 10 + 28 + this.canvas.scrollY, 23, 12, 0, this.hitLane * 12);
                            }
                            else
                            {
                                if (this.phase == 2)
                                {
                                    this.canvas.drawClipped(this.images[14], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 51, 38, 0, 0);
                                }
                            }
                        }
                        break;
                    case 3:
                        if (this.phase == 0)
                        {
                            this.canvas.drawClipped(this.images[8], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 50, 42, 0, 84);
                        }
                        else
                        {
                            if (this.phase == 1)
                            {
                                this.canvas.drawClipped(this.images[7], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 50, 42, 0, 84);
                                this.canvas.drawClipped(this.images[4], this.centerX - 27 + 16, this.centerY + 10 + 28 + this.canvas.scrollY, 23, 12, 0, this.hitLane * 12);
                            }
                            else if (this.phase == 2)
                            {
                                this.canvas.drawClipped(this.images[14], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 51, 38, 0, 0);
                            }

                        }
                        break;
                }
            }
            // While the dialog is open all game logic below is skipped, so blocks freeze and no
            // spawn or catch happens until it closes.
            if (this.confirmExit == 1)
            {
                this.canvas.drawWoodFrame(GameCanvas.graphics, this.centerX - 60, this.centerY - 60 + this.scrollY, 120, 70);
                GameCanvas.graphics.setColor(0, 0, 0);

                BitmapFont.instance.drawAlignedString("要终止吗？", this.centerX, this.centerY - 45 + this.scrollY, 17);
                BitmapFont.instance.drawAlignedString("1.是   2.否", this.centerX, this.centerY - 45 + 20 + this.scrollY, 17);
            }
            else
            {
                // Blocks are drawn after the poses, so they appear on top of the character; the
                // frame values checked below are the ones just advanced.
                this.advanceBlocks();
                // Trace: advanceBlocks sets phase 2 with timer 0, and this render raises the timer
                // to 1; the next three renders raise it to 2, 3 and 4, and at 4 the phase resets.
                // Phase 2 therefore spans four rendered frames.
                if (this.phase == 2)
                {
                    this.phaseTimer++;
                    if (this.phaseTimer > 3)// 后摇阶段，需要3帧时间
                    {
                        this.pressedLane = 0;
                        this.phaseTimer = 0;
                        this.phase = 0;// 回到第一阶段
                    }
                }
                else if (this.pressedLane != 0)
                {
                    // After a press the pose is held for four frames and reset on the fifth
                    // render, when the timer reaches 5. A catch restarts the count because it also
                    // sets phaseTimer to 0.
                    this.phaseTimer++;
                    if (this.phaseTimer > 4)// 间隔时间大于4
                    {
                        this.pressedLane = 0;
                        this.phaseTimer = 0;
                        this.phase = 0;// 到第一阶段
                    }
                }
                // 比对数值
                if (this.targetLane == this.pressedLane && blockFrame[0] >= 7 && blockFrame[0] <= 8 && inputLock == 1)// 被截击
                {
                    successCount++;  // 成功次数+1
                    this.phase = 1;
                    this.hitLane = this.blockLane[0];
                    removeFirstBlock();
                    this.phaseTimer = 0;
                    GameCanvas.soundPlayer.playTrack(37, GameCanvas.soundIndex);
                }
                // 判定结束
                if (successCount == requiredSuccesses)
                {
                    this.state[0] = 2;// 结束
                    resultType = 1;// 成功标
                    GameCanvas.soundPlayer.playTrack(14, GameCanvas.soundIndex);
                    resultType = 1;
                    if (GameCanvas.bonesReward < 4)
                    {
                        rewardStat = GameCanvas.bonesReward;// 提高属性
                    }
                    else
                    {
                        rewardStat = GameCanvas.bonesReward % 4;
                    }
                }
                if (this.lastSecondTime + 1000L < System.currentTimeMillis())
                {
                    this.lastSecondTime = System.currentTimeMillis();
                    if (this.tickCount == 60)
                    {
                    }
                }
                // 每800毫秒有一半几率生成一个新积木
                if (this.lastSpawnTime + 800L < System.currentTimeMillis())
                {
                    this.lastSpawnTime = System.currentTimeMillis();
                    if (Math.abs(GameCanvas.random.nextInt() % 2) == 0)
                    {
                        this.blockLane[this.blockCount] = Math.abs(GameCanvas.random.nextInt() % 3);
                        this.blockActive[this.blockCount] = 1;
                        this.blockCount++;
                    }
                }
            }
            // Clearing here, after the catch check, lets the next key through and makes each press
            // count for a single check.
            if (this.inputLock == 1)
            {
                this.inputLock = 0;
            }
        }
        else if (this.state[0] == 2)
        {
            // Result screen: it repeats the scene in the idle pose and names the stat the reward
            // changes; nothing is applied until a confirm key.
            GameCanvas.graphics.drawImage(this.images[13], this.centerX, this.centerY + 30 + 10 + 18, 17);
            if (GameCanvas.stats[6] < 30)
            {
                GameCanvas.graphics.drawImage(this.images[13], this.centerX, this.centerY + 30 + 10 + 18, 17);
                this.canvas.drawClipped(this.images[5], this.centerX - 20, this.centerY + 10 + 10 + 18 + this.canvas.scrollY, 40, 34, 40, (int)(this.canvas.animTicks[0] % 2L) * 34);
                if (GameCanvas.flags[10] != 0)
                {
                    this.canvas.drawClipped(this.images[11], this.centerX - 20 + 3, this.centerY + 10 + 10 + 18 + 6 + this.canvas.scrollY, 36, 24, 0, (int)(this.canvas.animTicks[0] % 2L) * 24);
                }
                if (GameCanvas.flags[11] != 0)
                {
                    this.canvas.drawClipped(this.images[10], this.centerX - 20, this.centerY + 10 + 10 + 18 + 20 + this.canvas.scrollY, 40, 15, 0, (int)(this.canvas.animTicks[0] % 2L) * 15);
                }
                if (GameCanvas.flags[5] != 0)
                {
                    this.canvas.drawClipped(this.images[15], this.centerX - 20 + 6, this.centerY + 10 + 10 + 18, 22, 22, 0, (GameCanvas.flags[5] - 1) * 22);
                }
                this.canvas.drawClipped(this.images[6], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 50, 42, 50, 0);
            }
            else
            {
                GameCanvas.graphics.drawImage(this.images[13], this.centerX, this.centerY + 30 + 10 + 18, 17);
                this.canvas.drawClipped(this.images[5], this.centerX - 20, this.centerY + 10 + 10 + 18 + this.canvas.scrollY, 40, 34, 0, (int)(this.canvas.animTicks[0] % 2L) * 34);
                if (GameCanvas.flags[10] != 0)
                {
                    this.canvas.drawClipped(this.images[11], this.centerX - 20 + 3, this.centerY + 10 + 10 + 18 + 6 + this.canvas.scrollY, 36, 24, 0, (int)(this.canvas.animTicks[0] % 2L) * 24);
                }
                if (GameCanvas.flags[11] != 0)
                {
                    this.canvas.drawClipped(this.images[10], this.centerX - 20, this.centerY + 10 + 10 + 18 + 20 + this.canvas.scrollY, 40, 15, 0, (int)(this.canvas.animTicks[0] % 2L) * 15);
                }
                if (GameCanvas.flags[5] != 0)
                {
                    this.canvas.drawClipped(this.images[15], this.centerX - 20 + 6, this.centerY + 10 + 10 + 18, 22, 22, 0, (GameCanvas.flags[5] - 1) * 22);
                }
                this.canvas.drawClipped(this.images[6], this.centerX - 27, this.centerY + 10 + this.canvas.scrollY, 50, 42, 0, 0);
            }
            this.canvas.drawWoodFrame(GameCanvas.graphics, this.centerX - 60, this.centerY - 60 + this.scrollY, 120, 80);
            GameCanvas.graphics.setColor(0, 0, 0);


            // For bonesReward below 4 the text names a stat that goes up. From 4 on it names one
            // of four stats, saying up for rewardStat 0 and 3 and down for 1 and 2, which matches
            // the +5 and -5 applied in handleKey.
            if (resultType == 1)
            {
                if (GameCanvas.bonesReward < 4)
                {
                    BitmapFont.instance.drawAlignedString(this.rewardStat == 0 ? "敏捷" : this.rewardStat == 1 ? "体力" : "忠诚度", this.centerX, this.centerY - 40 + this.scrollY, 17);
                    BitmapFont.instance.drawAlignedString("提高了", this.centerX, this.centerY - 15 + this.scrollY, 17);
                }
                else
                {
                    BitmapFont.instance.drawAlignedString(this.rewardStat == 0 ? "压力值" : this.rewardStat == 1 ? "健康值" : this.rewardStat == 2 ? "清洁度" : "饥饿感", this.centerX, this.centerY - 40 + this.scrollY, 17);
                    BitmapFont.instance.drawAlignedString(this.rewardStat == 0 || this.rewardStat == 3 ? "提高了" : "减少了", this.centerX, this.centerY - 15 + this.scrollY, 17);
                }
            }
            else if (resultType == 2)
            {
                BitmapFont.instance.drawAlignedString(this.rewardStat == 0 ? "压力值" : this.rewardStat == 1 ? "健康值" : this.rewardStat == 2 ? "清洁度" : "饥饿感", this.centerX, this.centerY - 40 + this.scrollY, 17);
                BitmapFont.instance.drawAlignedString(this.rewardStat == 0 || this.rewardStat == 3 ? "提高了" : "减少了", this.centerX, this.centerY - 15 + this.scrollY, 17);
            }
            if (this.inputLock == 1)
            {
                this.inputLock = 0;
            }
        }
        // HUD, drawn in every state: a top-left panel plus three key icons from rows 0, 26 and 52
        // of images[12]. The icons are centred on centerX-60, centerX and centerX+60; each is 35
        // wide, hence the -17.
        GameCanvas.graphics.drawImage(this.images[2], 2, 2 + this.scrollY, 20);
        GameCanvas.graphics.drawImage(this.images[9], 7, 6 + this.scrollY, 20);
        this.canvas.drawClipped(this.images[12], this.centerX - 60 - 17, this.screenHeight - 30, 35, 26, 0, 0);
        this.canvas.drawClipped(this.images[12], this.centerX - 17, this.screenHeight - 30, 35, 26, 0, 26);
        this.canvas.drawClipped(this.images[12], this.centerX + 60 - 17, this.screenHeight - 30, 35, 26, 0, 52);
        // Two-digit counter built from 5-pixel glyphs in images[0]. Example: for successCount 13,
        // the ones digit 3 takes source x 15 and is drawn at x 40, and the tens digit 1 takes
        // source x 5 and is drawn at x 34.
        this.canvas.drawClipped(this.images[0], 40, 7 + this.scrollY, 5, 7, this.successCount % 10 * 5, 0);
        this.canvas.drawClipped(this.images[0], 34, 7 + this.scrollY, 5, 7, this.successCount / 10 * 5, 0);
    }

    /**
     * 49 to 51 and 53 are the MIDP number-key codes for 1 to 3 and 5; every key is dropped while
     * inputLock is set.
     */
    public void handleKey(int keyCode)
    {
        if (this.inputLock != 0)
        {
            return;
        }
        switch (keyCode)
        {
            // Key 8 toggles the quit dialog in any state, but not once a result is set, so the
            // reward screen can only be left through a confirm key.
            case 8:
                if (this.resultType == 1 || this.resultType == 2)
                {
                    return;
                }
                if (this.confirmExit == 0)
                {
                    this.confirmExit = 1;
                }
                else
                {
                    this.confirmExit = 0;
                }
                break;
            case 53:
            case 131:
            case 148:
                // Confirm keys do nothing while the dialog is open or during play; they start the
                // game from the rules panel, or apply the reward and exit from the result screen.
                if (this.confirmExit == 1)
                {
                    return;
                }
                if (this.state[0] == 0)
                {
                    this.state[0] = 1;
                }
                else if (this.state[0] == 2)
                {
                    if (resultType == 1)
                    {// 比赛顺利完成
                        // Growth reward: rewardStat 0 raises stats[3], 1 raises stats[1] and any
                        // other value raises stats[5], each by 1 and only while below 200, so the
                        // stat stops at 200.
                        if (GameCanvas.bonesReward < 4)
                        {
                            if (GameCanvas.stats[this.rewardStat == 0 ? 3 : this.rewardStat == 1 ? 1 : 5] < 200)
                            {
                                GameCanvas.stats[this.rewardStat == 0 ? 3 : (this.rewardStat == 1 ? 1 : 5)]++;
                            }
                        }
                        else
                        {
                            // From bonesReward 4 on, stats[11] and stats[10] rise by 5 with no
                            // cap, while stats[4] and stats[6] fall by 5 but are clamped at 0 (for
                            // example 3 becomes 0, 8 becomes 3).
                            switch (this.rewardStat)
                            {
                                case 0:
                                    GameCanvas.stats[11] += 5;
                                    break;
                                case 1:
                                    GameCanvas.stats[4] = GameCanvas.stats[4] <= 5 ? 0 : GameCanvas.stats[4] - 5;
                                    break;
                                case 2:
                                    GameCanvas.stats[6] = GameCanvas.stats[6] <= 5 ? 0 : GameCanvas.stats[6] - 5;
                                    break;
                                case 3:
                                    GameCanvas.stats[10] += 5;
                            }
                        }
                    }
                    else
                    {
                        // resultType 2 applies the same four-way change without the growth branch.
                        if (resultType == 2)
                        {
                            switch (this.rewardStat)
                            {
                                case 0:
                                    GameCanvas.stats[11] += 5;
                                    break;
                                case 1:
                                    GameCanvas.stats[4] = GameCanvas.stats[4] <= 5 ? 0 : GameCanvas.stats[4] - 5;
                                    break;
                                case 2:
                                    GameCanvas.stats[6] = GameCanvas.stats[6] <= 5 ? 0 : GameCanvas.stats[6] - 5;
                                    break;
                                case 3:
                                    GameCanvas.stats[10] += 5;
                            }
                        }
                    }
                    // The reward is applied before handleExitAction(16, keyCode) runs, so the
                    // canvas already sees the changed stats.
                    GameCanvas.soundPlayer.playTrack(29, GameCanvas.soundIndex);
                    this.canvas.handleExitAction(16, keyCode);
                }
                break;
            case 49:
            case 50:
            case 51:
                // With the dialog open, key 49 exits through the same call as the result screen
                // but applies no reward, and key 50 closes the dialog.
                if (this.confirmExit == 1 && keyCode == 49)
                {
                    GameCanvas.soundPlayer.playTrack(29, GameCanvas.soundIndex);
                    this.canvas.handleExitAction(16, keyCode);
                }
                else if (this.confirmExit == 1 && keyCode == 50)
                {
                    this.confirmExit = 0;
                }
                else
                {
                    // Lane keys are ignored during phase 2 and outside state 1. A press resets
                    // phaseTimer and phase, which ends any catch pose, and sets inputLock so
                    // render checks it once.
                    if (this.phase != 2)
                    {
                        if (this.state[0] == 1)
                        {// 第二阶段，玩家输入按键
                            // Key 49 gives lane 1 and key 51 gives lane 3, the same 1-based
                            // numbering as targetLane.
                            this.pressedLane = keyCode - 48;
                            this.phaseTimer = 0;
                            this.phase = 0;// 到第一阶段
                            this.inputLock = 1;
                        }
                    }
                }
        }
    }
}
