/*
 * Runs a timed balancing minigame: after the start key is pressed, a marker drifts at random away
 * from a fixed target point while direction keys push it back. Drifting too far ends the round in
 * failure, and outlasting the countdown ends it in success. render both draws each frame and
 * advances the game, reading the countdown and tick arrays it shares statically with GameCanvas.
 * keyPressed moves the marker, opens or closes the quit prompt, and starts or confirms the round,
 * while keyReleased clears the held-key flag. Confirming a result applies stat changes to
 * GameCanvas.stats and hands control back through handleExitAction.
 */
import javax.microedition.lcdui.Image;

public class MinigamePanel {
    private GameCanvas game = null;
    private int centerX;      //中心X
    private int centerY;      //中心Y
    
    private int baseY;        //基准Y
    
    /**
     * Round state: 0 before the start and during play, 1 after the countdown runs out (success),
     * and 2 after fail().
     */
    private byte state;       //状态
    /**
     * Selects where render draws the arrow images[3] around the target: 0 above, 1 right, 2 below,
     * 3 left. It is set by the last direction key.
     */
    private byte direction;   //方向
    
    /**
     * Set to 1 by a direction key and cleared by keyReleased or by the next render, which skips
     * the random drift for that frame.
     */
    private byte moving;      //移动
    /**
     * While this is 1, render draws only the prompt, so drift, failure checks and the countdown
     * are all suspended.
     */
    private byte quitDialogOpen;     //退出对话开启
    
    /**
     * Marker position without baseY added. It starts on the target point (centerX, centerY + 52).
     */
    private int itemX;        //物品
    private int itemY;
    
    /**
     * Increased by 4 on each countdown tick while the round is in play.
     */
    private int score; //得分
    
    /**
     * Holds 1, 2 or 3 and picks both the success message and which stats rise when the result is
     * confirmed.
     */
    private int rewardType;//奖励类型
    
    /**
     * Index 0 becomes 1 once the start key is pressed, index 1 flips between 0 and 1 on each
     * countdown tick, and index 3 is the indicator phase read by drawIndicator.
     */
    private int[] stateFlags;
    
    /**
     * Slices of the two mix resources. Index 0 is a sheet of 30x30 frames, 1 a sheet of 24x28
     * frames, 3 the arrow, 4 the marker and 6 a strip of 13-pixel digit rows.
     */
    public Image[] images;
    /**
     * Counts frames up to 1000 and then wraps to 0. Drift only happens on frames where it is a
     * multiple of 5.
     */
    int frameCount;
    
    public MinigamePanel(final GameCanvas g) {
        // nextInt can be negative, so the remainder lies in -2..2. abs gives 0..2 and the +1
        // shifts it to 1..3.
        this.rewardType = Math.abs(GameCanvas.random.nextInt() % 3) + 1;
        this.stateFlags = new int[5];
        this.images = new Image[10];
        this.frameCount = 0;
        this.game = g;
        this.centerX = this.game.centerX;
        this.centerY = this.game.centerY;
        // Read once here, so every draw uses the scroll offset taken at construction.
        this.baseY = this.game.scrollY;
        // The -16 + 16 cancels out, so the marker starts exactly on the target point that every
        // bound in render is measured from.
        this.itemX = this.centerX - 16 + 16;
        this.itemY = this.centerY + 36 + 16;
        // Countdown length in ticks. render applies the same level test when it shows the 20- or
        // 30-second goal on the start screen.
        if (GameCanvas.level < 20) {
            GameCanvas.actionTimer[0] = 20;
        }
        else {
            GameCanvas.actionTimer[0] = 30;
        }
        GameCanvas.choice = this.direction = 0;
        try {
            // Each createImage call decodes the given number of bytes starting at an offset in
            // mixData, so all slices are taken between loadResource and releaseResourceData.
            g.loadResource("/MixImage_21.dat");
            this.images[0] = Image.createImage(g.mixData, 0, 865);
            this.images[1] = Image.createImage(g.mixData, 865, 544);
            this.images[2] = Image.createImage(g.mixData, 1409, 344);
            this.images[3] = Image.createImage(g.mixData, 1753, 143);
            this.images[4] = Image.createImage(g.mixData, 1896, 158);
            g.releaseResourceData();
            g.loadResource("/MixImage_3.dat");
            this.images[5] = Image.createImage(g.mixData, 172, 172);
            this.images[6] = Image.createImage(g.mixData, 7272, 282);
            g.releaseResourceData();
        }
        catch (Exception ex) {}
    }
    
    public void render() {
        ++this.frameCount;
        if (this.frameCount > 1000) {
            this.frameCount = 0;
        }
        // The countdown is drawn as one or two digits, with digit d read from row d*13 of
        // images[6]. For example, 23 draws its tens from y 26 at centerX-9 and its ones from y 39
        // at centerX, while 7 draws only row 91 at centerX.
        if (GameCanvas.actionTimer[0] / 10 > 0) {
            game.drawClipped(this.images[6], this.centerX - 9, 60 + this.baseY, 9, 13, 0, GameCanvas.actionTimer[0] / 10 * 13);
            game.drawClipped(this.images[6], this.centerX, 60 + this.baseY, 9, 13, 0, GameCanvas.actionTimer[0] % 10 * 13);
        }
        else {
            game.drawClipped(this.images[6], this.centerX, 60 + this.baseY, 9, 13, 0, GameCanvas.actionTimer[0] % 10 * 13);
        }
        // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so each image is centred horizontally on
        // x.
        switch (this.direction) {
            case 0: {
                GameCanvas.graphics.drawImage(this.images[3], this.centerX, this.centerY + 32 + this.baseY, 17);
                break;
            }
            case 1: {
                GameCanvas.graphics.drawImage(this.images[3], this.centerX + 22, this.centerY + 54 + this.baseY, 17);
                break;
            }
            case 2: {
                GameCanvas.graphics.drawImage(this.images[3], this.centerX, this.centerY + 76 + this.baseY, 17);
                break;
            }
            case 3: {
                GameCanvas.graphics.drawImage(this.images[3], this.centerX - 22, this.centerY + 54 + this.baseY, 17);
                break;
            }
        }
        // While the prompt is open the else branch does not run, so nothing moves or counts down.
        if (this.quitDialogOpen == 1) {
            game.drawWoodFrame(GameCanvas.graphics, this.centerX - 70, this.centerY - 70 + this.baseY, 140, 90);
            GameCanvas.graphics.setColor(0, 0, 0);
            BitmapFont.instance.drawAlignedString("要终止吗？", this.centerX, this.centerY - 45 + this.baseY, 17);
            BitmapFont.instance.drawAlignedString("1.是   2.否", this.centerX, this.centerY - 45 + 20 + this.baseY, 17);
        }
        else {
            // The start screen stays up until the start key sets stateFlags[0] to 1.
            if (this.stateFlags[0] == 0) {
                game.drawClipped(this.images[0], this.centerX - 15, this.centerY + this.baseY, 30, 30, 0, 0);
                
                game.drawClipped(this.images[1], this.centerX - 12, this.centerY - 24 + this.baseY, 24, 28, 0, 0);
                
                game.drawWoodFrame(GameCanvas.graphics, this.centerX - 60, this.centerY - 40 + this.baseY, 120, 80);
                GameCanvas.graphics.setColor(0, 0, 0);
                BitmapFont.instance.drawAlignedString("开始游戏", this.centerX, this.centerY - 30 + this.baseY, 17);
                if (GameCanvas.level < 20) {
                    BitmapFont.instance.drawAlignedString("坚持20秒", this.centerX, this.centerY - 30 + 16 + this.baseY, 17);
                }
                else {
                    BitmapFont.instance.drawAlignedString("坚持30秒", this.centerX, this.centerY - 30 + 16 + this.baseY, 17);
                }
            }
            if (this.state == 0 && this.stateFlags[0] == 1) {
                // Drift is skipped on the frame right after a key press. The else branch then
                // clears the flag so drift resumes on the following frame.
                if (this.moving == 0) {
                    // Drift pushes the marker away from the target in whichever quadrant it sits,
                    // by 0 or 1 pixel per axis on every fifth frame, with each axis clamped to
                    // within 12 of the target. A marker exactly on the target counts as up-left
                    // and drifts that way.
                    if (this.itemX <= this.centerX - 16 + 16) {
                        if (this.itemY <= this.centerY + 36 + 16) {
                            // On each axis, a value past the 12-pixel limit snaps back to it;
                            // otherwise, on every fifth frame, it moves by abs(nextInt % 2), which
                            // is 0 or 1.
                            if (this.itemX < this.centerX - 16 + 16 - 12) {
                                this.itemX = this.centerX - 16 + 16 - 12;
                            }
                            else if (this.frameCount % 5 == 0) {
                                this.itemX -= Math.abs(GameCanvas.random.nextInt() % 2);
                            }
                            if (this.itemY < this.centerY + 36 + 16 - 12) {
                                this.itemY = this.centerY + 36 + 16 - 12;
                            }
                            else if (this.frameCount % 5 == 0) {
                                this.itemY -= Math.abs(GameCanvas.random.nextInt() % 2);
                            }
                        }
                        else {
                            if (this.itemX < this.centerX - 16 + 16 - 12) {
                                this.itemX = this.centerX - 16 + 16 - 12;
                            }
                            else if (this.frameCount % 5 == 0) {
                                this.itemX -= Math.abs(GameCanvas.random.nextInt() % 2);
                            }
                            if (this.itemY > this.centerY + 36 + 16 + 12) {
                                this.itemY = this.centerY + 36 + 16 + 12;
                            }
                            else if (this.frameCount % 5 == 0) {
                                this.itemY += Math.abs(GameCanvas.random.nextInt() % 2);
                            }
                        }
                    }
                    else if (this.itemY <= this.centerY + 36 + 16) {
                        if (this.itemX > this.centerX - 16 + 16 + 12) {
                            this.itemX = this.centerX - 16 + 16 + 12;
                        }
                        else if (this.frameCount % 5 == 0) {
                            this.itemX += Math.abs(GameCanvas.random.nextInt() % 2);
                        }
                        if (this.itemY < this.centerY + 36 + 16 - 12) {
                            this.itemY = this.centerY + 36 + 16 - 12;
                        }
                        else if (this.frameCount % 5 == 0) {
                            this.itemY -= Math.abs(GameCanvas.random.nextInt() % 2);
                        }
                    }
                    else {
                        if (this.itemX > this.centerX - 16 + 16 + 12) {
                            this.itemX = this.centerX - 16 + 16 + 12;
                        }
                        else if (this.frameCount % 5 == 0) {
                            this.itemX += Math.abs(GameCanvas.random.nextInt() % 2);
                        }
                        if (this.itemY > this.centerY + 36 + 16 + 12) {
                            this.itemY = this.centerY + 36 + 16 + 12;
                        }
                        else if (this.frameCount % 5 == 0) {
                            this.itemY += Math.abs(GameCanvas.random.nextInt() % 2);
                        }
                    }
                }
                else {
                    this.moving = 0;
                }
                // The safe zone keeps each axis within 10 of the target: itemX + 5 > target - 6
                // holds only for itemX >= target - 10. Inside that square, a corner where both
                // offsets reach 7 in the same diagonal also fails. For example, an offset of
                // (-7,-8) fails and (-7,-6) survives.
                if (this.itemX + 5 > this.centerX - 16 + 16 - 6 && this.itemX - 5 < this.centerX - 16 + 16 + 6) {
                    if (this.itemY + 5 > this.centerY + 36 + 16 - 6 && this.itemY - 5 < this.centerY + 36 + 16 + 6) {
                        if (this.itemX <= this.centerX - 16 + 16 - 7 && this.itemY <= this.centerY + 36 + 16 - 7) {
                            this.fail();
                        }
                        else if (this.itemX >= this.centerX - 16 + 16 + 7 && this.itemY <= this.centerY + 36 + 16 - 7) {
                            this.fail();
                        }
                        else if (this.itemX <= this.centerX - 16 + 16 - 7 && this.itemY >= this.centerY + 36 + 16 + 7) {
                            this.fail();
                        }
                        else if (this.itemX >= this.centerX - 16 + 16 + 7 && this.itemY >= this.centerY + 36 + 16 + 7) {
                            this.fail();
                        }
                    }
                    else {
                        this.fail();
                    }
                }
                else {
                    this.fail();
                }
                // A horizontal offset beyond 2 takes priority over a vertical one when choosing
                // the indicator. Within 2 on both axes, the neutral frames are drawn and the phase
                // is reset.
                if (this.itemX < this.centerX - 16 + 16 - 2) {
                    this.drawIndicator(2, 1, 1, 0);
                }
                else if (this.itemX > this.centerX - 16 + 16 + 2) {
                    this.drawIndicator(1, 2, 0, 1);
                }
                else if (this.itemY < this.centerY + 36 + 16 - 2) {
                    this.drawIndicator(3, 4, 0, 2);
                }
                else if (this.itemY > this.centerY + 36 + 16 + 2) {
                    this.drawIndicator(4, 3, 0, 3);
                }
                else {
                    game.drawClipped(this.images[0], this.centerX - 15, this.centerY + this.baseY, 30, 30, 0, 0);
                    
                    game.drawClipped(this.images[1], this.centerX - 12, this.centerY - 24 + this.baseY, 24, 28, 0, 0);
                    
                    this.stateFlags[3] = 0;
                }
                // The marker is drawn after the indicator frames so it appears on top of them.
                GameCanvas.graphics.drawImage(this.images[4], this.itemX, this.itemY + this.baseY, 17);
                // A tick counts only when animTicks is exactly one ahead of lastAnimTicks.
                // lastAnimTicks is then moved up to match, so the next tick needs another step.
                if ((int)(GameCanvas.animTicks[0] - GameCanvas.lastAnimTicks[0]) == 1) {
                    GameCanvas.lastAnimTicks[0] = GameCanvas.animTicks[0];
                    GameCanvas.actionTimer[0]--;
                    // state may already be 2 here if fail() ran earlier in this frame, and then no
                    // score is added.
                    if (this.state == 0) {
                        this.score += 4;
                    }
                    if (this.stateFlags[1] == 0) {
                        this.stateFlags[1] = 1;
                    }
                    else {
                        this.stateFlags[1] = 0;
                    }
                }
                // The state != 2 test stops a failure in the same frame from being turned into a
                // success. Clamping the timer to 0 keeps the digit display at 0.
                if (GameCanvas.actionTimer[0] <= 0 && this.state != 2) {
                    GameCanvas.actionTimer[0] = 0;
                    this.state = 1;
                    GameCanvas.soundPlayer.playTrack(14, GameCanvas.soundIndex);
                    this.stateFlags[3] = Math.abs(GameCanvas.random.nextInt() % 4) + 1;
                    GameCanvas.choice = 1;
                }
            }
            else if (this.state == 1) {
                // The result screens persist until the start key confirms them in keyPressed.
                game.drawClipped(this.images[0], this.centerX - 15, this.centerY + this.baseY, 30, 30, 0, 0);
                
                game.drawWoodFrame(GameCanvas.graphics, this.centerX - 60, this.centerY - 60 + this.baseY, 120, 100);
                GameCanvas.graphics.setColor(0, 0, 0);
                if (this.rewardType == 1) {
                    BitmapFont.instance.drawAlignedString("< 游戏成功 >", this.centerX, this.centerY - 50 + this.baseY, 17);
                    BitmapFont.instance.drawAlignedString("敏捷度提高", this.centerX, this.centerY - 50 + 16 + this.baseY, 17);
                    BitmapFont.instance.drawAlignedString("了。.", this.centerX, this.centerY - 50 + 32 + this.baseY, 17);
                }
                else if (this.rewardType == 2) {
                    BitmapFont.instance.drawAlignedString("< 游戏成功 >", this.centerX, this.centerY - 50 + this.baseY, 17);
                    BitmapFont.instance.drawAlignedString("体力提高了。", this.centerX, this.centerY - 50 + 16 + this.baseY, 17);
                }
                else if (this.rewardType == 3) {
                    BitmapFont.instance.drawAlignedString("< 游戏成功 >", this.centerX, this.centerY - 50 + this.baseY, 17);
                    BitmapFont.instance.drawAlignedString("体力，敏捷提高", this.centerX, this.centerY - 50 + 16 + this.baseY, 17);
                    BitmapFont.instance.drawAlignedString("了。", this.centerX, this.centerY - 50 + 32 + this.baseY, 17);
                }
            }
            else if (this.state == 2) {
                game.drawClipped(this.images[0], this.centerX - 15, this.centerY + this.baseY, 30, 30, 0, 0);
                
                game.drawWoodFrame(GameCanvas.graphics, this.centerX - 60, this.centerY - 60 + this.baseY, 120, 100);
                GameCanvas.graphics.setColor(0, 0, 0);
                BitmapFont.instance.drawAlignedString("< 游戏失败 >", this.centerX, this.centerY - 50 + this.baseY, 17);
                BitmapFont.instance.drawAlignedString("体力，好感度", this.centerX, this.centerY - 50 + 16 + this.baseY, 17);
                BitmapFont.instance.drawAlignedString("下降了。", this.centerX, this.centerY - 50 + 32 + this.baseY, 17);
            }
        }
    }
    
    //失败处理
    private void fail() {
        // Setting state to 2 ends the play branch from the next frame on, and the timer check in
        // render then cannot switch the round to success.
        this.state = 2;
        GameCanvas.soundPlayer.playTrack(15, GameCanvas.soundIndex);
        // Stores a random phase of 1..4. If drawIndicator runs later in the same frame, a phase
        // above 1 skips the 30x30 frame and lowers the 24x28 frame by that many pixels before the
        // phase is clamped to 1.
        this.stateFlags[3] = Math.abs(GameCanvas.random.nextInt() % 4) + 1;
    }
    
    //绘制指示效果
    private void drawIndicator(final int index0, final int index1, final int srcX, final int srcY) {
        if (this.stateFlags[3] == 0) {
            game.drawClipped(this.images[0], this.centerX - 15, this.centerY + this.baseY, 30, 30, 0, 30 * index0);
        }
        else if (this.stateFlags[3] == 1) {
            game.drawClipped(this.images[0], this.centerX - 15, this.centerY + this.baseY, 30, 30, 0, 30 * index1);
        }
        game.drawClipped(this.images[1], this.centerX - 12, this.centerY - 24 + this.stateFlags[3] + this.baseY, 24, 28, 28 * srcX, 28 * srcY);
        if (++this.stateFlags[3] > 1) {
            this.stateFlags[3] = 1;
        }
    }
    
    /**
     * Codes 49..56 are the MIDP KEY_NUM1..KEY_NUM8 digit keys. Each case also accepts one or two
     * further codes.
     */
    public void keyPressed(final int keyCode) {
        switch (keyCode) {
            case 8: {
                // The prompt cannot be toggled once the round has a result.
                if (this.state == 1 || this.state == 2) {
                    return;
                }
                // Opening the prompt zeroes lastAnimTicks. Closing it resyncs lastAnimTicks to
                // animTicks, so the paused time is not counted as a tick.
                if (this.quitDialogOpen == 0) {
                    this.quitDialogOpen = 1;
                    GameCanvas.lastAnimTicks[0] = 0L;
                    break;
                }
                this.quitDialogOpen = 0;
                GameCanvas.lastAnimTicks[0] = GameCanvas.animTicks[0];
                break;
            }
            case 49: {
                // Key 1 answers yes to the prompt and leaves the minigame through exit code 12.
                if (this.quitDialogOpen == 1) {
                    game.handleExitAction(12, keyCode);
                    break;
                }
                break;
            }
            case 50:
            case 141: {
                // Key 2 doubles as the prompt's no answer. Only when the prompt is closed does it
                // move the marker up.
                if (this.quitDialogOpen == 1) {
                    this.quitDialogOpen = 0;
                    GameCanvas.lastAnimTicks[0] = GameCanvas.animTicks[0];
                    break;
                }
                if (this.state == 0 && this.stateFlags[0] == 1) {
                    this.stateFlags[3] = 0;
                    this.direction = 0;
                    // Each press moves the marker 2 pixels, enough to outpace the 0-or-1-pixel
                    // drift. Setting moving makes the next frame skip drift.
                    this.itemY -= 2;
                    this.moving = 1;
                    // Vibrates only when confirmFlag is 0.
                    if (GameCanvas.confirmFlag == 0) {
                        game.vibrate(200);
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 52:
            case 142: {
                // The other direction keys check the prompt themselves because they have no prompt
                // answer of their own.
                if (this.state == 0 && this.stateFlags[0] == 1 && this.quitDialogOpen == 0) {
                    this.stateFlags[3] = 0;
                    this.direction = 3;
                    this.itemX -= 2;
                    this.moving = 1;
                    if (GameCanvas.confirmFlag == 0) {
                        game.vibrate(200);
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 53:
            case 131:
            case 148: {
                // The first press starts the round and sets the tick baseline to now, so the
                // countdown starts counting from this press.
                if (this.stateFlags[0] == 0) {
                    GameCanvas.soundPlayer.playTrack(29, GameCanvas.soundIndex);
                    GameCanvas.lastAnimTicks[0] = GameCanvas.animTicks[0];
                    this.stateFlags[0] = 1;
                    break;
                }
                // During play this key does nothing. It only confirms a success or failure screen.
                if (this.stateFlags[0] == 1) {
                    if (this.state == 1) {
                        // stats[4] loses 10 when any of stats[9], stats[10] or stats[11] equals
                        // 100.
                        if (GameCanvas.stats[10] != 100 && GameCanvas.stats[11] != 100) {
                            if (GameCanvas.stats[9] == 100) {
                                GameCanvas.stats[4] -= 10;
                            }
                        }
                        else {
                            GameCanvas.stats[4] -= 10;
                        }
                        // The reward is granted only while cooldowns[14] is below 2. Starting from
                        // 0, the first two confirmations take this branch and the third takes the
                        // else branch, which raises stats[11] and lowers stats[4] instead.
                        if (GameCanvas.cooldowns[14] < 2) {
                            ++GameCanvas.cooldowns[14];
                            GameCanvas.stats[10] += 20;
                            GameCanvas.stats[8] -= 5;
                            // rewardType 1 raises stats[3], 2 raises stats[1] and 3 raises both,
                            // matching the three success messages render shows.
                            if (this.rewardType == 1) {
                                ++GameCanvas.stats[3];
                            }
                            else if (this.rewardType == 2) {
                                ++GameCanvas.stats[1];
                            }
                            else if (this.rewardType == 3) {
                                ++GameCanvas.stats[3];
                                ++GameCanvas.stats[1];
                            }
                        }
                        else {
                            GameCanvas.stats[10] += 20;
                            GameCanvas.stats[8] -= 5;
                            GameCanvas.stats[11] += 5;
                            --GameCanvas.stats[4];
                        }
                        // stats[9] rises by 10 on every confirmation, success or failure.
                        GameCanvas.stats[9] += 10;
                        game.handleExitAction(12, keyCode);
                        break;
                    }
                    if (this.state == 2) {
                        if (GameCanvas.stats[10] != 100 && GameCanvas.stats[11] != 100) {
                            if (GameCanvas.stats[9] == 100) {
                                GameCanvas.stats[4] -= 10;
                            }
                        }
                        else {
                            GameCanvas.stats[4] -= 10;
                        }
                        // The failure penalty to stats[1] and stats[7] uses the same two-use limit
                        // on cooldowns[14] as the success reward.
                        if (GameCanvas.cooldowns[14] < 2) {
                            ++GameCanvas.cooldowns[14];
                            GameCanvas.stats[10] += 20;
                            GameCanvas.stats[8] -= 5;
                            --GameCanvas.stats[1];
                            --GameCanvas.stats[7];
                        }
                        else {
                            GameCanvas.stats[10] += 20;
                            GameCanvas.stats[8] -= 5;
                            GameCanvas.stats[11] += 5;
                            --GameCanvas.stats[4];
                        }
                        // An extra penalty applies when counts[0] is above 2.
                        if (GameCanvas.counts[0] > 2) {
                            GameCanvas.stats[1] -= 10;
                            GameCanvas.stats[4] -= 20;
                        }
                        GameCanvas.stats[9] += 10;
                        game.handleExitAction(12, keyCode);
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 54:
            case 145: {
                if (this.state == 0 && this.stateFlags[0] == 1 && this.quitDialogOpen == 0) {
                    this.stateFlags[3] = 0;
                    this.direction = 1;
                    // Moves the marker right by 2, mirroring the up key's handling.
                    this.itemX += 2;
                    this.moving = 1;
                    if (GameCanvas.confirmFlag == 0) {
                        game.vibrate(200);
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 56:
            case 146: {
                if (this.state == 0 && this.stateFlags[0] == 1 && this.quitDialogOpen == 0) {
                    this.stateFlags[3] = 0;
                    this.direction = 2;
                    // Moves the marker down by 2, mirroring the up key's handling.
                    this.itemY += 2;
                    this.moving = 1;
                    if (GameCanvas.confirmFlag == 0) {
                        game.vibrate(200);
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
        }
    }
    
    /**
     * Any key release clears moving, whichever key it was, so drift resumes on the next frame.
     */
    public void keyReleased(final int keyCode) {
        if (this.moving != 0) {
            this.moving = 0;
        }
    }
}
