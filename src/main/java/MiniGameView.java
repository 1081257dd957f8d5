/*
 * Runs a timed balancing mini-game: while a figure crosses the screen, the player keeps a balance
 * value near its centre, then sees the result and has stat changes applied. The constructor picks
 * a difficulty and decodes every image from resource packs, choosing variants by game.flags[10]
 * and game.flags[11]. paint() both advances the game and draws it, so drift, the fall test, the
 * countdown and phase changes happen once per paint call. onKeyPressed starts the round, nudges
 * the balance, toggles the quit dialog, steps through result pages and finally hands control back
 * through game.handleExitAction(5, key). State is shared with GameCanvas through actionTimer[0],
 * animTicks/lastAnimTicks, menuMode, stats, counts and cooldowns.
 */
import javax.microedition.lcdui.Image;

public class MiniGameView
{
    GameCanvas game = null;
    /**
     * Slots are indexed by use, not by load order. Slot 10 is filled only when game.fontSize is 0.
     * Slots 11, 12, 15 and 16 depend on game.flags[10]. Slots 13, 14, 17 and 18 depend on
     * game.flags[11]. An unused slot stays null, and paint reads each optional slot only under the
     * same condition that loaded it.
     */
    Image[] images = new Image[19];

    /**
     * flags[0] is 1 once the round has started. flags[1] is the two-frame animation toggle.
     * flags[2] counts paint calls since the fall. flags[3] is a random 1..4 choice of result text.
     * flags[4] counts the extra confirm presses on the fontSize-0 page.
     */
    int[] flags = new int[5];

    static final int WORK_PHASE = 0;
    static final int SUCCESS_PHASE = 1;
    static final int FALL_PHASE = 2;

    /**
     * Only paint's work branch changes this, to SUCCESS_PHASE or FALL_PHASE. Nothing sets it back
     * to WORK_PHASE, so each instance plays a single round.
     */
    byte phase; // 0：工作阶段 1：成功阶段 2：跌落阶段

    int centerX;
    int centerY;
    int width;

    int bottomY; // 应为底边的绝对y坐标，即0+height

    /**
     * Copied once from game.scrollY and added to most y coordinates, so the whole scene shifts
     * with it. The bottom panels use bottomY instead.
     */
    int offsetY;
    /**
     * Balance position, starting at 48. Without input it drifts away from 48, and it is clamped to
     * 36..60. A value of 37 or less, or 59 or more, counts as a fall.
     */
    int moveX;
    /**
     * Set by a left or right press so that the next work-phase paint skips one drift step. That
     * paint then clears it, so each press suppresses drift only once.
     */
    byte keyHeld = 0;

    /**
     * 1 or 2. Level 2 shows a longer success text and costs stats[0] and stats[7] one point each
     * while cooldowns[9] is below 6.
     */
    int difficulty;
    /**
     * 1 while the quit-confirmation dialog is shown. Play logic and the movement and confirm keys
     * are suspended while it is open.
     */
    byte menuOpen;
    /**
     * Horizontal travel of the walking sprite: 4 px per countdown tick, so a full 30-tick round
     * moves it 120 px right of centerX - 70.
     */
    int offsetX;

    public MiniGameView(GameCanvas game)
    {
        this.game = game;
        
        width = game.screenWidth;
        bottomY = game.screenHeight;
        centerX = game.centerX;
        centerY = game.centerY;
        offsetY = game.scrollY; 
        // 48 is the pivot of the drift rule in paint, so the round begins exactly balanced.
        moveX = 48;
        // The round lasts 30 countdown ticks. The same value feeds the two-digit display drawn
        // from images[4].
        game.actionTimer[0] = 30;
        // 0 keeps the result frame hidden. paint sets it to 1 when an outcome is reached.
        game.menuMode = 0;
        // After more than three plays (cooldowns[9] > 3), Math.abs(nextInt() % 3) yields 0, 1 or
        // 2. Only 0 gives difficulty 1, so level 2 is picked two times in three. Earlier plays
        // always get level 1.
        if (game.cooldowns[9] > 3)
        {
            if (Math.abs(GameCanvas.random.nextInt() % 3) < 1) {
                difficulty = 1;
            } else {
                difficulty = 2;
            }
        }
        else
        {
            difficulty = 1;
        }

        // Each pack is loaded into game.mixData, and every slice is decoded with
        // Image.createImage(data, offset, length) before releaseResourceData, so all slices of a
        // pack come from the same buffer. An exception anywhere is caught and discarded, leaving
        // that slot and every slot after it null.
        try
        {
            images[0] = Image.createImage("/game_bg.png");

            game.loadResource("/MixImage_2.dat");
            images[1] = Image.createImage(game.mixData, 506, 172);
            game.releaseResourceData();

            game.loadResource("/MixImage_3.dat");
            images[4] = Image.createImage(game.mixData, 7272, 282);
            game.releaseResourceData();

            game.loadResource("/MixImage_15.dat");
            images[5] = Image.createImage(game.mixData, 1626, 409);
            images[6] = Image.createImage(game.mixData, 0, 393);
            game.releaseResourceData();

            game.loadResource("/MixImage_12.dat");
            images[2] = Image.createImage(game.mixData, 4268, 345);
            images[3] = Image.createImage(game.mixData, 4613, 323);
            images[7] = Image.createImage(game.mixData, 3131, 351);
            images[8] = Image.createImage(game.mixData, 3482, 348);
            images[9] = Image.createImage(game.mixData, 3830, 438);
            // Slot 10 is needed only for the extra fall page that paint shows while game.fontSize
            // is 0.
            if (game.fontSize == 0)
            {
                images[10] = Image.createImage(game.mixData, 0, 1842);
            }
            game.releaseResourceData();

            // game.flags[10] values 1, 2 and 3 each take a different slice from three packs. Any
            // other non-zero value loads the packs but leaves slots 11, 12, 15 and 16 null.
            if (game.flags[10] != 0)
            {
                game.loadResource("/MixImage_33.dat");
                if (game.flags[10] == 1)
                {
                    images[11] = Image.createImage(game.mixData, 0, 242);
                }
                else if (game.flags[10] == 2)
                {
                    images[11] = Image.createImage(game.mixData, 242, 247);
                }
                else if (game.flags[10] == 3)
                {
                    images[11] = Image.createImage(game.mixData, 489, 239);
                }
                game.releaseResourceData();

                game.loadResource("/MixImage_31.dat");
                if (game.flags[10] == 1)
                {
                    images[12] = Image.createImage(game.mixData, 0, 242);
                }
                else if (game.flags[10] == 2)
                {
                    images[12] = Image.createImage(game.mixData, 242, 250);
                }
                else if (game.flags[10] == 3)
                {
                    images[12] = Image.createImage(game.mixData, 492, 247);
                }
                game.releaseResourceData();

                game.loadResource("/MixImage_36.dat");
                if (game.flags[10] == 1)
                {
                    images[15] = Image.createImage(game.mixData, 0, 168);
                    images[16] = Image.createImage(game.mixData, 514, 213);
                }
                else if (game.flags[10] == 2)
                {
                    images[15] = Image.createImage(game.mixData, 168, 173);
                    images[16] = Image.createImage(game.mixData, 727, 201);
                }
                else if (game.flags[10] == 3)
                {
                    images[15] = Image.createImage(game.mixData, 341, 173);
                    images[16] = Image.createImage(game.mixData, 928, 201);
                }                
                game.releaseResourceData();
            }

            // Same scheme for game.flags[11] with values 1 to 5 feeding slots 13, 14, 17 and 18.
            // Other values leave them null.
            if (game.flags[11] != 0)
            {
                game.loadResource("/MixImage_48.dat");
                if (game.flags[11] == 1)
                {
                    images[13] = Image.createImage(game.mixData, 0, 142);
                }
                else if (game.flags[11] == 2)
                {
                    images[13] = Image.createImage(game.mixData, 142, 142);
                }
                else if (game.flags[11] == 3)
                {
                    images[13] = Image.createImage(game.mixData, 284, 142);
                }
                else if (game.flags[11] == 4)
                {
                    images[13] = Image.createImage(game.mixData, 426, 148);
                }
                else if (game.flags[11] == 5)
                {
                    images[13] = Image.createImage(game.mixData, 574, 148);
                }                
                game.releaseResourceData();

                game.loadResource("/MixImage_46.dat");
                if (game.flags[11] == 1)
                {
                    images[14] = Image.createImage(game.mixData, 0, 174);
                }
                else if (game.flags[11] == 2)
                {
                    images[14] = Image.createImage(game.mixData, 174, 174);
                }
                else if (game.flags[11] == 3)
                {
                    images[14] = Image.createImage(game.mixData, 348, 174);
                }
                else if (game.flags[11] == 4)
                {
                    images[14] = Image.createImage(game.mixData, 522, 182);
                }
                else if (game.flags[11] == 5)
                {
                    images[14] = Image.createImage(game.mixData, 704, 182);
                }                
                game.releaseResourceData();

                game.loadResource("/MixImage_50.dat");
                if (game.flags[11] == 1)
                {
                    images[17] = Image.createImage(game.mixData, 0, 144);
                    images[18] = Image.createImage(game.mixData, 720, 157);
                }
                else if (game.flags[11] == 2)
                {
                    images[17] = Image.createImage(game.mixData, 144, 144);
                    images[18] = Image.createImage(game.mixData, 877, 157);
                }
                else if (game.flags[11] == 3)
                {
                    images[17] = Image.createImage(game.mixData, 288, 144);
                    images[18] = Image.createImage(game.mixData, 1034, 157);
                }
                else if (game.flags[11] == 4)
                {
                    images[17] = Image.createImage(game.mixData, 432, 144);
                    images[18] = Image.createImage(game.mixData, 1191, 157);
                }
                else if (game.flags[11] == 5)
                {
                    images[17] = Image.createImage(game.mixData, 576, 144);
                    images[18] = Image.createImage(game.mixData, 1348, 157);
                }             
                game.releaseResourceData();
            }
        }        
        catch(Exception ex)
        {
        }
    }
    
    public void paint()
    {
        System.out.println("moveX==" + moveX);
        
        // Before the start key is pressed, a still figure stands on the prop from images[9].
        // Anchor 20 has the bits of Graphics.TOP | Graphics.LEFT.
        if (flags[0] == 0)
        {
            game.graphics.drawImage(images[9], centerX - 42 + 34 -16, 26 + offsetY, 20);
            game.drawClipped(images[7], centerX - 42 + 34 + 23 - 11 -16, 36 + offsetY, 22, 28, 0, 0);
            if (game.flags[10] != 0)
            {
                game.drawClipped(images[15], centerX - 42 + 34 + 23 - 11 -16 + 3, 36 + offsetY + 6, 17, 18, 0, 0);
            }
            if (game.flags[11] != 0)
            {
                game.drawClipped(images[17], centerX - 42 + 34 + 23 - 11 -16 + 4, 36 + offsetY + 24, 15, 4, 0, 0);
            }

            // The start prompt is hidden while the quit dialog covers the scene. 0x1 | 0x10 has
            // the bits of Graphics.HCENTER | Graphics.TOP.
            if (menuOpen == 0)
            {
                game.drawWoodFrame(game.graphics, centerX - 60, centerY - 20 + offsetY, 120, 40);
                game.graphics.setColor(0, 0, 0);
                BitmapFont.instance.drawAlignedString("开始游戏", centerX, centerY - 5 + offsetY, 0x1 | 0x10);
            }
        }

        // While the dialog is open, the whole else branch is skipped, so there is no drift, no
        // fall test and no countdown, and the timer digits are not drawn.
        if (menuOpen == 1)
        {
            game.drawWoodFrame(game.graphics, centerX - 70, centerY - 70 + offsetY, 140, 90);
            game.graphics.setColor(0, 0, 0);
            BitmapFont.instance.drawAlignedString("要终止吗？", centerX, centerY - 45 + offsetY, 0x1 | 0x10);
            BitmapFont.instance.drawAlignedString("1.是   2.否", centerX, centerY - 45 + 20 + offsetY, 0x1 | 0x10);
        }
        else
        {
            // Play logic runs only after the start key has set flags[0] to 1.
            if (phase == WORK_PHASE && flags[0] == 1)
            {
                // 无按键时向远离中心的方向漂移
                if (keyHeld == 0)
                {
                    // Example with stats[3] below 80: from 48, unattended paints give 47, 46, …
                    // 37, and the fall test below then fires. The 36 and 60 clamps apply only if
                    // moveX has already passed them.
                    if (moveX <= 48)
                    {
                        if (moveX < 36)
                            moveX = 36;
                        else
                        {
                            // The first three branches all step by 1. Only stats[3] of 80 or more
                            // changes the result, stopping the drift entirely.
                            if (game.stats[3] < 40)
                                moveX -= 1;
                            else if (game.stats[3] < 60)
                                moveX -= 1;
                            else if (game.stats[3] < 80)
                                moveX -= 1;
                            else
                                moveX -= 0;
                        }
                    }
                    else
                    {
                        if (moveX > 60)
                            moveX = 60;
                        else
                        {
                            if (game.stats[3] < 40)
                                moveX += 1;
                            else if (game.stats[3] < 60)
                                moveX += 1;
                            else if (game.stats[3] < 80)
                                moveX += 1;
                            else
                                moveX += 0;
                        }
                    }
                }
                else
                    keyHeld = 0;

                // 失去平衡，进入跌落阶段
                if (moveX + 5 <= 42 || moveX - 5 >= 54)
                {
                    // moveX + 5 <= 42 means moveX <= 37, and moveX - 5 >= 54 means moveX >= 59.
                    // counts[0] keeps a running fall total that decides the result text and the
                    // extra penalty later.
                    game.counts[0] += 1;
                    phase = FALL_PHASE;
                    // Math.abs of a remainder by 4 gives 0..3, so flags[3] is 1..4 and picks one
                    // of four bottom-panel texts.
                    flags[3] = Math.abs(GameCanvas.random.nextInt() % 4) + 1;
                    // 1 makes the outcome paint the result frame first. The confirm key drops it
                    // to 0 to reveal the bottom panel.
                    game.menuMode = 1;
                }
                
                // A tick counts only when animTicks is exactly one ahead of the saved value.
                // Saving the new value at once keeps each tick from being counted twice.
                if ((int)(game.animTicks[0] - game.lastAnimTicks[0]) == 1)
                {
                    game.lastAnimTicks[0] = game.animTicks[0];
                    
                    game.actionTimer[0] -= 1;
                    
                    // Travel stops on the tick where a fall was just detected.
                    if(phase == WORK_PHASE)
                        offsetX += 4;
                    
                    // Alternates 0 and 1 each tick, choosing the source row of every two-frame
                    // sprite below.
                    if ((int)flags[1] == 0)
                        flags[1] = 1;
                    else
                        flags[1] = 0;                    
                }

                // 时间用完且未跌落，游戏成功
                if (game.actionTimer[0] <= 0 && phase != FALL_PHASE)
                {
                    // The clamp keeps the digit display at 0. The phase != FALL_PHASE check keeps
                    // a fall on the last tick from turning into a win.
                    game.actionTimer[0] = 0;
                    phase = SUCCESS_PHASE;
                    game.soundPlayer.playTrack(14, game.soundIndex);
                    flags[3] = Math.abs(GameCanvas.random.nextInt() % 4) + 1;
                    game.menuMode = 1;
                }
                
                // The walker's source y is flags[1] * 24, the row height of images[5]. The
                // overlays use their own heights, 14 and 3.
                game.drawClipped(images[5], centerX - 70 +offsetX, centerY - 32 + offsetY, 32, 24, 0, flags[1] * 24);                
                if (game.flags[10] != 0)
                {
                    game.drawClipped(images[11], centerX - 70 + 6 + offsetX, centerY + 6 - 32 + offsetY, 18, 14, 0, flags[1] * 14);
                }
                if (game.flags[11] != 0)
                {
                    game.drawClipped(images[13], centerX - 70 + 4 + offsetX, centerY + 21 - 32 + offsetY, 22, 3, 0, flags[1] * 3);
                }

                game.graphics.drawImage(images[9], centerX - 42 + 34 -16, 26 + offsetY, 20);                
                // The balancer's pose follows moveX: below 46 it is a horizontally mirrored lean,
                // above 50 an unmirrored lean, and 46..50 upright.
                if (moveX < 46)
                {
                    game.drawMirrored(game.graphics, images[8], centerX - 42 + 28 + 23 - 11 -16, 34 + offsetY, 26, 24, flags[1] % 2 *24, 0);
                    if (game.flags[10] != 0)
                    {
                        game.drawMirrored(game.graphics, images[16], centerX - 42 + 38 + 23 - 11 -16 - 8, 34 + offsetY + 4, 19, 16, flags[1] * 16, 0);
                    }
                    if (game.flags[11] != 0)
                    {
                        game.drawMirrored(game.graphics, images[18], centerX - 42 + 38 + 23 - 11 -16, 34 + offsetY + 11, 17, 13, flags[1] * 13, 0);            
                    }
                }
                else if (moveX > 50)
                {
                    game.drawClipped(images[8], centerX - 42 + 38 + 23 - 11 -16, 34 + offsetY, 26, 24, 0, flags[1] * 24);
                    if (game.flags[10] != 0)
                    {
                        game.drawClipped(images[16], centerX - 42 + 38 + 23 - 11 -16 +5, 34 + offsetY + 4, 19, 16, 0, flags[1] * 16);
                    }
                    if (game.flags[11] != 0)
                    {
                        game.drawClipped(images[18], centerX - 42 + 38 + 23 - 11 -16, 34 + offsetY + 11, 17, 13, 0, flags[1] * 13);            
                    }
                }                
                else
                {
                    game.drawClipped(images[7], centerX - 42 + 34 + 23 - 11 -16, 34 + offsetY, 22, 28, 0, flags[1] % 2 * 28);
                    if (game.flags[10] != 0)
                    {
                        game.drawClipped(images[15], centerX - 42 + 34 + 23 - 11 -16 + 3, 36 + offsetY + 6, 17, 18, 0, flags[1] % 2 * 18);
                    }
                    if (game.flags[11] != 0)
                    {
                        game.drawClipped(images[17], centerX - 42 + 34 + 23 - 11 -16 + 4, 36 + offsetY + 24, 15, 4, 0, flags[1] % 2 * 4);
                    }
                }
            }
            else if (phase == SUCCESS_PHASE)
            {
                // The first success screen shows the frozen walker on frame 0 inside a frame with
                // the outcome text.
                if (game.menuMode == 1)
                {
                    game.drawClipped(images[5], centerX - 70 +offsetX, centerY - 32 + offsetY, 32, 24, 0, 0);                    
                    if (game.flags[10] != 0)
                    {
                        game.drawClipped(images[11], centerX - 70 + 6 + offsetX, centerY + 6 - 32 + offsetY, 18, 14, 0, 0);
                    }
                    if (game.flags[11] != 0)
                    {
                        game.drawClipped(images[13], centerX - 70 + 4 + offsetX, centerY + 21 - 32 + offsetY, 22, 3, 0, 0);
                    }
                    game.drawWoodFrame(game.graphics, centerX - 60, centerY - 60 + offsetY, 120, 100);
                    game.graphics.setColor(0, 0, 0);

                    // During the first six plays the text depends on difficulty. Later plays show
                    // a stock text through drawColoredText(6, 29).
                    if (game.cooldowns[9] < 6)
                    {
                        if (difficulty == 2)
                        {
                            BitmapFont.instance.drawAlignedString("< 游戏成功 >", centerX, centerY - 50 + offsetY, 0x1 | 0x10);
                            BitmapFont.instance.drawAlignedString("体力和敏捷提", centerX, centerY - 50 + 16 + offsetY, 0x1 | 0x10);
                            BitmapFont.instance.drawAlignedString("高，魅力，好", centerX, centerY - 50 + 32 + offsetY, 0x1 | 0x10);
                            BitmapFont.instance.drawAlignedString("感度减少。", centerX, centerY - 50 + 48 + offsetY, 0x1 | 0x10);
                        }
                        else if (difficulty == 1)
                        {
                            BitmapFont.instance.drawAlignedString("< 游戏成功 >", centerX, centerY - 50 + offsetY, 0x1 | 0x10);
                            BitmapFont.instance.drawAlignedString("体力和敏捷提", centerX, centerY - 50 + 16 + offsetY, 0x1 | 0x10);
                            BitmapFont.instance.drawAlignedString("高了。", centerX, centerY - 50 + 32 + offsetY, 0x1 | 0x10);                            
                        }
                    }
                    else
                    {
                        game.drawColoredText(6, 29, centerX, centerY - 50 + offsetY, 0x1 | 0x10, 16);
                    }
                }
                else
                {
                    // After the first confirm, the result frame is replaced by a panel across the
                    // bottom 84 px. 0x4 | 0x10 has the bits of Graphics.LEFT | Graphics.TOP.
                    game.drawBorderPanel(game.graphics, 0, bottomY - 84, width, 84);
                    if (flags[3] == 1)
                    {
                        game.drawColoredText(24, 16, centerX - 70, bottomY - 64, 0x4 | 0x10, 16);
                    }
                    else if (flags[3] == 2)
                    {
                        game.drawColoredText(24, 17, centerX - 70, bottomY - 64, 0x4 | 0x10, 16);
                    }
                    else if (flags[3] == 3)
                    {
                        game.drawColoredText(24, 18, centerX - 70, bottomY - 64, 0x4 | 0x10, 16);
                    }
                    else if (flags[3] == 4)
                    {
                        game.drawColoredText(24, 19, centerX - 70, bottomY - 64, 0x4 | 0x10, 16);
                    }
                }
            }
            else if (phase == FALL_PHASE)
            {
                // Runs once per paint. Frames 1–9 animate the drop, and from frame 10 on the
                // figure is drawn at rest.
                flags[2] += 1;
                if (flags[2] < 10)
                {
                    if (flags[2] == 1)
                    {
                        game.soundPlayer.playTrack(10, game.soundIndex);
                    }
                    // Drops 7 px per frame, so frame 9 sits 63 px below the start. The resting
                    // position at +70 continues that line.
                    game.drawClipped(images[6], centerX - 70 +offsetX, centerY - 32 + flags[2] * 7 + offsetY, 30, 32, 0, 0);                    
                    if (game.flags[10] != 0)
                    {
                        game.drawClipped(images[12], centerX - 70 + 5 +offsetX, centerY + 13 - 32 + flags[2] * 7 + offsetY, 19, 16, 0, 0);
                    }
                    if (game.flags[11] != 0)
                    {
                        game.drawClipped(images[14], centerX - 70 +offsetX, centerY + 23 - 32 + flags[2] * 7 + offsetY, 30, 9, 0, 0);
                    }
                }
                else
                {
                    // Two further sounds fire on frames 11 and 13, after the fall sound of frame
                    // 1.
                    if (flags[2] == 11)
                    {
                        game.soundPlayer.playTrack(11, game.soundIndex);
                    }
                    else if (flags[2] == 13)
                    {
                        game.soundPlayer.playTrack(15, game.soundIndex);
                    }

                    if (game.menuMode == 1)
                    {
                        game.drawClipped(images[6], centerX - 70 + offsetX, centerY - 32 + 70 + offsetY, 30, 32, 0, 32);
                        if (game.flags[10] != 0)
                        {
                            game.drawClipped(images[12], centerX - 70 + 5 + offsetX, centerY + 13 - 32 + 70 + offsetY, 19, 18, 0, 18);
                        }
                        if (game.flags[11] != 0)
                        {
                            game.drawClipped(images[14], centerX - 70 + offsetX, centerY + 23 - 32 + 70 + offsetY, 30, 9, 0, 9);
                        }
                        
                        // counts[0] was incremented when this fall began. The third fall and any
                        // later one get their own texts, and the first two share the plain failure
                        // message.
                        if (game.counts[0] == 3)
                        {
                            game.drawWoodFrame(game.graphics, centerX - 60, centerY - 60 + offsetY, 120, 90);
                            game.drawColoredText(6, 30, centerX, centerY - 50 + offsetY, 0x1 | 0x10, 16);
                        }
                        else if (game.counts[0] > 3)
                        {                            
                            game.drawWoodFrame(game.graphics, centerX - 60, centerY - 60 + offsetY, 120, 90);
                            game.drawColoredText(6, 26, centerX, centerY - 50 + offsetY, 0x1 | 0x10, 16);
                        }
                        else if (game.counts[0] < 3)
                        {
                            game.drawWoodFrame(game.graphics, centerX - 60, centerY - 20 + offsetY, 120, 40);
                            game.graphics.setColor(0, 0, 0);
                            BitmapFont.instance.drawAlignedString("游戏失败", centerX, centerY - 5 + offsetY, 0x1 | 0x10);
                        }
                    }
                    else
                    {                        
                        // Extra pages shown while game.fontSize is 0. flags[4] advances the text
                        // id from 13 to 14 on the first confirm, and the second confirm sets
                        // fontSize to 1 and leaves.
                        if (game.fontSize == 0)
                        {
                            // Anchor 24 has the bits of Graphics.TOP | Graphics.RIGHT, so the
                            // image hugs the right edge and ends 64 px above the bottom.
                            game.graphics.drawImage(images[10], width, bottomY - 64 - images[10].getHeight(), 24);

                            game.drawBorderPanel(game.graphics, 0, bottomY - 84, width, 84);
                            game.drawColoredText(4, 13 + flags[4], centerX - 70, bottomY - 64, 0x4 | 0x10, 16);
                        }
                        else
                        {                            
                            game.drawBorderPanel(game.graphics, 0, bottomY - 84, width, 84);
                            if (flags[3] == 1)
                            {
                                game.drawColoredText(24, 20, centerX - 70, bottomY - 64, 0x4 | 0x10, 16);
                            }
                            else if (flags[3] == 2)
                            {
                                game.drawColoredText(24, 21, centerX - 70, bottomY - 64, 0x4 | 0x10, 16);
                            }
                            else if (flags[3] == 3)
                            {
                                game.drawColoredText(24, 22, centerX - 70, bottomY - 64, 0x4 | 0x10, 16);
                            }
                            else if (flags[3] == 4)
                            {
                                game.drawColoredText(24, 23, centerX - 70, bottomY - 64, 0x4 | 0x10, 16);
                            }
                        }
                    }                    
                }
            }
            // 剩余时间的两位数字
            if (game.actionTimer[0] / 10 > 0)
            {
                game.drawClipped(images[4], centerX - 9, 10 + offsetY, 9, 13, 0, game.actionTimer[0] / 10 * 13);
                game.drawClipped(images[4], centerX, 10 + offsetY, 9, 13, 0, game.actionTimer[0] % 10 * 13);
            }
            else
            {
                // Below 10 only the ones digit is drawn, at the ones position.
                game.drawClipped(images[4], centerX, 10 + offsetY, 9, 13, 0, game.actionTimer[0] % 10 * 13);
            }
        }
    }
    
    /**
     * Key codes are matched directly. 49 and 50 are the MIDP codes of the '1' and '2' keys, which
     * the quit dialog names as yes and no.
     */
    public void onKeyPressed(int key)
    {
        switch (key)
        {
        // Closing the dialog resyncs lastAnimTicks so the countdown resumes without counting the
        // ticks that passed while it was open.
        case 50:
            if (menuOpen == 1)
            {
                menuOpen = 0;
                game.lastAnimTicks[0] = game.animTicks[0];
            }
            break;

        case 49:
            if (menuOpen == 1)
            {
                game.soundPlayer.playTrack(29, game.soundIndex);
                // The same exit call with code 5 ends the game after a round is finished.
                game.handleExitAction(5, key);
            }
            break;

        case 8:
        {
            // The dialog can be toggled only in WORK_PHASE, which includes the screen before the
            // start key.
            if (phase != 0) {
                return;
            }

            if (menuOpen == 0)
            {
                menuOpen = 1;
                // Zeroing the saved tick while the dialog is open is harmless for the countdown,
                // because both ways of closing overwrite it with the current tick.
                game.lastAnimTicks[0] = 0;
            }
            else
            {
                menuOpen = 0;
                game.lastAnimTicks[0] = game.animTicks[0];
            }
            break;
        }
        case 131:
        case 53:
        case 148:
        {
            if (menuOpen == 1) {
                return;
            }

            // The first confirm starts the round and syncs lastAnimTicks so the first counted tick
            // is a full one.
            if (flags[0] == 0)
            {
                game.soundPlayer.playTrack(29, game.soundIndex);
                game.lastAnimTicks[0] = game.animTicks[0];
                flags[0] = 1;
            }
            else if (flags[0] == 1)
            {
                if (phase == SUCCESS_PHASE)
                {
                    // A confirm on the result frame only hides it, so applying stats always takes
                    // a second press.
                    if (game.menuMode == 1)
                    {
                        game.menuMode = 0;
                    }
                    else
                    {                        
                        game.soundPlayer.playTrack(29, game.soundIndex);
                        // Checked on values from before this round's changes: stats[4] loses 10
                        // when stats[10] or stats[11] is exactly 100, or failing both, when
                        // stats[9] is exactly 100.
                        if (game.stats[10] != 100 && game.stats[11] != 100)
                        {
                            if (game.stats[9] == 100)
                                game.stats[4] -= 10;
                        }
                        else
                        {
                            game.stats[4] -= 10;
                        }

                        // The first six completed rounds count up cooldowns[9] and give the full
                        // reward. From then on a fixed smaller set of changes applies.
                        if (game.cooldowns[9] < 6)
                        {
                            game.cooldowns[9] += 1;
                            game.stats[10] += 20;
                            game.stats[8] -= 5;
                            // stats[1] gains 2 instead of 1 when game.flags[8] is 1. stats[3]
                            // rising by one per win is what eventually stops the drift at 80.
                            if (game.flags[8] == 1)
                                game.stats[1] += 2;
                            else
                                game.stats[1] += 1;
                            game.stats[3] += 1;
                            if (difficulty == 2)
                            {                                
                                game.stats[0] -= 1;
                                game.stats[7] -= 1;
                            }
                        }
                        else
                        {
                            game.stats[10] += 20;
                            game.stats[8] -= 5;
                            game.stats[11] += 5;
                            game.stats[4] -= 1;
                        }
                        game.stats[6]  -= 5;
                        game.stats[9]  += 10;
                        
                        // Runs only after every stat change above has been applied.
                        game.handleExitAction(5, key);
                    }
                }
                else if (phase == FALL_PHASE)
                {
                    if (game.menuMode == 1)
                    {
                        game.menuMode = 0;
                    }
                    else
                    {                        
                        // Before any stats change, the fontSize-0 pages need two more presses:
                        // flags[4] goes 0→1, returns, then reaches 2 and continues.
                        if (game.fontSize == 0)
                        {
                            flags[4] += 1;
                            if (flags[4] < 2)
                                return;
                            game.fontSize = 1;
                        }
                        game.soundPlayer.playTrack(29, game.soundIndex);

                        if (game.stats[10] != 100 && game.stats[11] != 100)
                        {
                            if (game.stats[9] == 100)
                                game.stats[4] -= 10;
                        }
                        else
                        {
                            game.stats[4] -= 10;
                        }

                        // Same scheme as a win, except stats[1] and stats[3] each lose 1 instead
                        // of gaining.
                        if (game.cooldowns[9] < 6)
                        {
                            game.cooldowns[9] += 1;
                            game.stats[10] += 20;
                            game.stats[8] -= 5;
                            game.stats[1] -= 1;
                            game.stats[3] -= 1;
                            if (difficulty == 2)
                            {                                
                                game.stats[0] -= 1;
                                game.stats[7] -= 1;
                            }                            
                            
                        }
                        else
                        {
                            game.stats[10] += 20;
                            game.stats[8] -= 5;
                            game.stats[11] += 5;
                            game.stats[4] -= 1;
                        }                        

                        // counts[0] counts falls across rounds, so from the third fall on each
                        // failure costs a further 10 of stats[1] and 20 of stats[4].
                        if (game.counts[0] > 2)
                        {                            
                            game.stats[1] -= 10;
                            game.stats[4] -= 20;
                        }

                        game.stats[6] -= 5;
                        game.stats[9] += 10;

                        game.handleExitAction(5, key);
                    }
                }
            }
            break;
        }
        case 52:
        case 142:
        {
            if (menuOpen == 1) {
                return;
            }

            // Each press moves the balance 2 units against the drift. From 44, a right press gives
            // 46, and the skipped drift step keeps it there until the next paint.
            if (phase == WORK_PHASE && flags[0] == 1)
            {
                moveX -= 2;
                keyHeld = 1;
            }
            break;
        }
        case 54:
        case 145:
        {
            if (menuOpen == 1) {
                return;
            }

            if (phase == WORK_PHASE && flags[0] == 1)
            {
                moveX += 2;
                keyHeld = 1;
            }
            break;
        }
        default:
            break;
        }
    }
    
    /**
     * Any release clears keyHeld, whichever key it was.
     */
    public void onKeyReleased(int key)
    {
        if (keyHeld != 0)
            keyHeld = 0;
    }
}
