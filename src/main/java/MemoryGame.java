/*
 * Runs a card-matching minigame drawn onto a shared GameCanvas. The constructor slices sprites out
 * of packed resource data, sets a countdown from the level and a row count from stats[2] and
 * screen height. After that, paint and handleKey take turns: paint draws the scene and also
 * advances the per-frame timers, while handleKey moves a cursor, flips cards and closes the round.
 * stageState[0] goes from 0 (face-down intro) to 1 (play) to 2 (result), and the board is shuffled
 * only when the select key leaves stage 0. State is split between this object and GameCanvas
 * statics (actionTimer, choice, lastAnimTicks, stats), and both methods read and write them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance holds one round; nothing in this class resets its fields, so the round state lives
 * as long as the object.
 */
public class MemoryGame {
    //instance
    private GameCanvas game = null;
    private int centerX;
    private int centerY;
    /**
     * Stays 0 during play; paint and handleKey branch on it only in stage 2, and the quit-dialog
     * toggle is ignored once it is 1 or 2.
     */
    private byte outcome;//0: none, 1: win, 2: lose
    /**
     * Each row holds four cards, so 2, 3 or 4 rows mean 8, 12 or 16 cards and 4, 6 or 8 pairs; the
     * win test compares matchedPairs with rowCount * 2.
     */
    private byte rowCount;//2 or 3 or 4 rows of cards
    /**
     * 1 while the quit prompt is shown; paint then skips the branch that runs the countdown, and
     * most keys only close the prompt or do nothing.
     */
    private byte dialogOpen;
    private int cursorCol;//0-3 columns
    /**
     * Wraps within 0..rowCount-1 in handleKey rather than the full 0-3.
     */
    private int cursorRow;//0-3 rows
    /**
     * Counted only on a successful pair; reaching rowCount * 2 ends the round as a win.
     */
    private int matchedPairs;
    /**
     * Cards turned in the current attempt: 0, 1, or 2 after a mismatch until paint's flip-back
     * timer clears it; a match sets it straight back to 0.
     */
    private int flippedCount;
    /**
     * Recomputed in paint from actionTimer on each frame outside the quit dialog and reused
     * unchanged while the dialog is open, so the bar holds its last length.
     */
    private int progressIcons;
    /**
     * Copied once from the canvas and added to most y coordinates in paint.
     */
    private int scrollY;
    
    // stage: 0=start, 1=playing, 2=result
    private int[] stageState = new int[3]; // [0]=stage, [1]=reveal delay, [2]=flip-back timer
    
    private int width;
    private int height;
    /**
     * Copied from GameCanvas.bobOffset; paint subtracts it, or half of it, from the y positions of
     * the figure and the bottom panel.
     */
    private int baseOffset;
    /**
     * 10 on screens taller than 290 pixels, else 0; paint lifts every grid row and the cursor by
     * this many pixels.
     */
    private int gridTopPadding;
    /**
     * 1 or 2; variant 2 shows a longer success text and, on either outcome, also lowers stats[1]
     * and stats[3] when the result is confirmed.
     */
    private int resultVariant;
    /**
     * Lowered on each mismatch; reaching 0 ends the round as a loss. paint prints it in the bottom
     * panel.
     */
    private int remainingMistakes = 5;
    
    /**
     * Board indices (row * 4 + col) of the first and second card in the current attempt.
     */
    private int[] flippedIndices = new int[2];
    
    //resources
    public Image[] images = new Image[20];
    
    //card data
    private int[] cardValues = new int[16];
    /**
     * 1 where a card is face up, either matched or part of a pending attempt. cardValues holds
     * pair ids starting at 1 that paint uses directly as image slots; for a 0 entry here it draws
     * the image in slot 9 instead.
     */
    private int[] cardRevealed = new int[16];
    
    /**
     * Clears every image slot and then drops all arrays. Afterwards paint and handleKey would
     * dereference null, so this belongs after the last use of the object.
     */
    public void releaseImages() {
        for(int i = 0; i < 20; i++) {
            images[i] = null;
        }
        images = null;
        stageState = null;
        flippedIndices = null;
        cardValues = null;
        cardRevealed = null;
    }

    /**
     * Layout values are copied from the canvas once, so later changes to those canvas fields are
     * not seen here.
     */
    public MemoryGame(GameCanvas canvas) {
        game = canvas;
        width = canvas.screenWidth;
        height = canvas.screenHeight;
        centerX = canvas.centerX;
        centerY = canvas.centerY;
        scrollY = canvas.scrollY;
        baseOffset = GameCanvas.bobOffset;
        if(height > 290) {
            gridTopPadding = 10;
        }
        // Once cooldowns[6] (raised on every confirmed result) is above 3, Math.abs(nextInt() % 3)
        // is 0, 1 or 2, so variant 1 is chosen only when it is 0; below that threshold it is
        // always variant 1.
        if(GameCanvas.cooldowns[6] > 3) {
            if(Math.abs(GameCanvas.random.nextInt() % 3) < 1) {
                resultVariant = 1;
            } else {
                resultVariant = 2;
            }
        } else {
            resultVariant = 1;
        }
        // Each bundle is loaded into canvas.mixData, sliced with Image.createImage(data, offset,
        // length) and released before the next load. An exception skips the remaining slices and
        // is ignored, leaving those slots null.
        try {
            canvas.loadResource("/MixImage_20.dat");
            images[18] = Image.createImage(canvas.mixData, 6562, 155);
            canvas.releaseResourceData();

            canvas.loadResource("/MixImage_13.dat");
            // Slots 1 to 8 hold the card faces indexed by cardValues, slot 9 the face-down back
            // and slot 10 the cursor, as paint uses them.
            images[1] = Image.createImage(canvas.mixData, 0, 253);
            images[2] = Image.createImage(canvas.mixData, 253, 449);
            images[3] = Image.createImage(canvas.mixData, 702, 440);
            images[4] = Image.createImage(canvas.mixData, 1142, 266);
            images[5] = Image.createImage(canvas.mixData, 1408, 477);
            images[6] = Image.createImage(canvas.mixData, 1885, 303);
            images[7] = Image.createImage(canvas.mixData, 2367, 266);
            images[8] = Image.createImage(canvas.mixData, 2633, 274);
            images[9] = Image.createImage(canvas.mixData, 2188, 179);
            images[10] = Image.createImage(canvas.mixData, 3998, 272);
            canvas.releaseResourceData();
            
            canvas.loadResource("/MixImage_8.dat");
            // In paint, slot 11 sits at the left of the time bar and slot 12 is repeated one pixel
            // apart to form its fill.
            images[11] = Image.createImage(canvas.mixData, 1932, 211);
            images[12] = Image.createImage(canvas.mixData, 2143, 100);
            canvas.releaseResourceData();

            canvas.loadResource("/MixImage_14.dat");
            images[13] = Image.createImage(canvas.mixData, 0, 1778);
            images[14] = Image.createImage(canvas.mixData, 1778, 1589);
            // flags[0] from 0 to 4 picks one of five equal-length slices for slot 15; any other
            // value leaves the slot unset.
            if(GameCanvas.flags[0] == 0) {
                images[15] = Image.createImage(canvas.mixData, 6243, 197);
            } else if(GameCanvas.flags[0] == 1) {
                images[15] = Image.createImage(canvas.mixData, 6806, 197);
            } else if(GameCanvas.flags[0] == 2) {
                images[15] = Image.createImage(canvas.mixData, 7369, 197);
            } else if(GameCanvas.flags[0] == 3) {
                images[15] = Image.createImage(canvas.mixData, 7932, 197);
            } else if(GameCanvas.flags[0] == 4) {
                images[15] = Image.createImage(canvas.mixData, 8495, 197);
            }
            canvas.releaseResourceData();

            // The optional overlays in slots 16, 17 and 19 are loaded only for non-zero flags, and
            // paint draws them under the same flag tests.
            if(GameCanvas.flags[10] != 0) {
                canvas.loadResource("/MixImage_26.dat");
                if(GameCanvas.flags[10] == 1) {
                    images[16] = Image.createImage(canvas.mixData, 0, 328);
                } else if(GameCanvas.flags[10] == 2) {
                    images[16] = Image.createImage(canvas.mixData, 328, 382);
                } else if(GameCanvas.flags[10] == 3) {
                    images[16] = Image.createImage(canvas.mixData, 710, 336);
                }
                canvas.releaseResourceData();
            }
            if(GameCanvas.flags[11] != 0) {
                canvas.loadResource("/MixImage_41.dat");
                if(GameCanvas.flags[11] == 1) {
                    images[17] = Image.createImage(canvas.mixData, 0, 544);
                } else if(GameCanvas.flags[11] == 2) {
                    images[17] = Image.createImage(canvas.mixData, 544, 544);
                } else if(GameCanvas.flags[11] == 3) {
                    images[17] = Image.createImage(canvas.mixData, 1088, 545);
                } else if(GameCanvas.flags[11] == 4) {
                    images[17] = Image.createImage(canvas.mixData, 1633, 559);
                } else if(GameCanvas.flags[11] == 5) {
                    images[17] = Image.createImage(canvas.mixData, 2192, 561);
                }
                canvas.releaseResourceData();
            }
            if(GameCanvas.flags[5] != 0) {
                canvas.loadResource("/MixImage_3.dat");
                images[19] = Image.createImage(canvas.mixData, 2417, 714);
                canvas.releaseResourceData();
            }
        } catch (Exception ex) { }
        
        // Set time limit based on level
        if(GameCanvas.level < 40) {
            // actionTimer[0] is the countdown that paint lowers, and timeLimit keeps the start
            // value for the bar frame width and the elapsed-time text; level 65, for example, sets
            // both to 40.
            GameCanvas.actionTimer[0] = 50;
            GameCanvas.timeLimit = 50;
        } else if(GameCanvas.level < 80) {
            GameCanvas.actionTimer[0] = 40;
            GameCanvas.timeLimit = 40;
        } else {
            GameCanvas.actionTimer[0] = 30;
            GameCanvas.timeLimit = 30;
        }
        
        // A height of exactly 290 takes the else branch. For example, stats[2] = 25 on a 320-pixel
        // screen gives 3 rows. These thresholds must match setupBoard so the shuffled card count
        // equals rowCount * 4.
        if(height < 290) {
            if(GameCanvas.stats[2] < 10) {
                rowCount = 2;
            } else {
                rowCount = 3;
            }
        } else {
            if(GameCanvas.stats[2] < 10) {
                rowCount = 2;
            } else if(GameCanvas.stats[2] < 30) {
                rowCount = 3;
            } else {
                rowCount = 4;
            }
        }
    }

    /**
     * Repeats the constructor's height and stats[2] thresholds to shuffle 8, 12 or 16 cards, which
     * fills exactly rowCount rows of four.
     */
    private void setupBoard() {
        // Initialize card values based on difficulty
        if(height < 290) {
            if(GameCanvas.stats[2] < 10) {
                shuffleCards(8);
            } else {
                shuffleCards(12);
            }
        } else {
            if(GameCanvas.stats[2] < 10) {
                shuffleCards(8);
            } else {
                if(GameCanvas.stats[2] < 30) {
                    shuffleCards(12);
                } else {
                    shuffleCards(16);
                }
            }
        }
    }

    /**
     * Places values 1,1,2,2,3,3,... into random empty slots of cardValues[0..size-1]. For size 8,
     * the result is a permutation of 1,1,2,2,3,3,4,4. A slot counts as empty only when it holds 0,
     * so those slots must be 0 on entry.
     */
    private void shuffleCards(int size) {
        int cardIndex = 0;
        int pairCount = 0;
        int cardValue = 1;
        for(int i = 0; i < size; i++) {
            // Math.abs of the remainder keeps the index in 0..size-1. The loop redraws until it
            // hits an empty slot, so the last placements may take many draws.
            int randomPos = Math.abs(game.random.nextInt() % size);
            while(cardValues[randomPos] != 0) {
                randomPos = Math.abs(game.random.nextInt() % size);
            }
            cardValues[randomPos] = cardValue;
            pairCount++;
            // pairCount reaches 2 after every second placement, so each value is written exactly
            // twice before cardValue moves on.
            if(pairCount > 1) {
                pairCount = 0;
                cardValue++;
            }
        }
    }

    /**
     * Called once per frame. Besides drawing, it advances the reveal delay, the flip-back timer
     * and the countdown, and can end the round on timeout, so frame rate sets game speed.
     */
    public void paint() {
        GameCanvas.graphics.drawImage(images[18], centerX, 96 + centerY - baseOffset / 2, Graphics.TOP | Graphics.HCENTER);
        // The frame is picked by animTicks parity: source offset 0 on even ticks, 16 on odd.
        game.drawClipped(images[15], 16 + centerX, 76 + centerY - baseOffset / 2, 8, 16, 0, 16 * (int)(GameCanvas.animTicks[0] % 2));
        // stats[6] below 30 selects the second 42-pixel-wide frame; images[13] gets a matching
        // overlay under the same test below.
        game.drawClipped(images[14], -21 + centerX, 60 + centerY - baseOffset / 2, 42, 52, GameCanvas.stats[6] < 30 ? 42 : 0, 0);
        if(GameCanvas.flags[10] != 0) {
            game.drawClipped(images[16], -21 + centerX + 5, 60 + centerY + 16 - baseOffset / 2, 36, 24, 0, 0);
        }
        if(GameCanvas.flags[11] != 0) {
            game.drawClipped(images[17], -21 + centerX, 60 + 32 + centerY - baseOffset / 2, 42, 20, 0, 0);
        }
        if(GameCanvas.flags[5] != 0) {
            // flags[5] picks the frame: value 1 reads from offset 0, value 2 from 22, and so on.
            game.drawClipped(images[19], -26 + centerX + 14, -20 + 60 + 33 + centerY - baseOffset / 2, 22, 22, 0, (GameCanvas.flags[5] - 1) * 22);
        }
        game.drawClipped(images[13], -26 + centerX, -20 + 60 + centerY - baseOffset / 2, 52, 42, 0, 0);
        if(GameCanvas.stats[6] < 30) {
            game.drawClipped(images[13], -26 + centerX, -20 + 60 + centerY - baseOffset / 2, 52, 42, 0, 378);
        }
        GameCanvas.graphics.setColor(0, 0, 85);
        // Four nested rectangles, each inset one more pixel with alternating colours, form the
        // bottom panel starting at y = 266 - baseOffset + scrollY.
        GameCanvas.graphics.fillRect(0, (266 - baseOffset) + scrollY, width, (height - 266 + baseOffset) - scrollY);
        GameCanvas.graphics.setColor(109, 109, 179);
        GameCanvas.graphics.fillRect(1, (267 - baseOffset) + scrollY, width - 2, (height - 266 + baseOffset - 2) - scrollY);
        GameCanvas.graphics.setColor(219, 219, 255);
        GameCanvas.graphics.fillRect(2, (268 - baseOffset) + scrollY, width - 4, (height - 266 + baseOffset - 4) - scrollY);
        GameCanvas.graphics.setColor(109, 109, 179);
        GameCanvas.graphics.fillRect(3, (269 - baseOffset) + scrollY, width - 6, (height - 266 + baseOffset - 6) - scrollY);
        GameCanvas.graphics.drawImage(images[11], 6, ((269 - baseOffset) + 7) + scrollY, Graphics.TOP | Graphics.LEFT);
        GameCanvas.graphics.setColor(0, 0, 85);
        // The bar frame is 3 + timeLimit pixels wide, so with a 50-second limit it spans 53
        // pixels.
        GameCanvas.graphics.fillRect(9 + images[11].getWidth(), (269 - baseOffset) + 7 + scrollY, 3 + GameCanvas.timeLimit, 10);
        GameCanvas.graphics.setColor(73, 73, 85);
        GameCanvas.graphics.fillRect(9 + images[11].getWidth(), (269 - baseOffset) + 8 + scrollY, 3 + GameCanvas.timeLimit, 9);
        GameCanvas.graphics.setColor(255, 255, 255);
        // Drawn at a fixed height - 20, without scrollY, unlike the rest of the panel.
        BitmapFont.instance.drawAlignedString("剩余部分: " + remainingMistakes, width - 6, height - 20, Graphics.TOP | Graphics.RIGHT);
        // While the quit prompt is open, the bar uses the last computed progressIcons and no
        // board, timers or countdown run.
        if(dialogOpen == 1) {
            for(int k = 0; k < progressIcons; k++) {
                GameCanvas.graphics.drawImage(images[12], 9 + images[11].getWidth() + k, ((269 - baseOffset) + 7) + scrollY, Graphics.TOP | Graphics.LEFT);
            }
            game.drawWoodFrame(GameCanvas.graphics, centerX - 70, (centerY - 70) + scrollY, 140, 90);
            GameCanvas.graphics.setColor(0, 0, 0);
            BitmapFont.instance.drawAlignedString("要终止吗？", centerX, (centerY - 45) + scrollY, Graphics.TOP | Graphics.HCENTER);
            BitmapFont.instance.drawAlignedString("1.是   2.否", centerX, (centerY - 45) + 20 + scrollY, Graphics.TOP | Graphics.HCENTER);
        } else {
            // Scales the remaining time to a pixel count with rounding on the tens digit. For 50
            // seconds: 5000 / 60 = 83, 62 * 83 = 5146, tens digit 4, giving 51. For 40 seconds:
            // 66, then 4092, tens digit 9, giving 41.
            int timeLeft = 100 * GameCanvas.actionTimer[0] / 60;
            progressIcons = 62 * timeLeft;
            if ((progressIcons / 10 % 10) > 5) {
                progressIcons = (progressIcons / 100) + 1;
            } else {
                progressIcons /= 100;
            }
            for(int k = 0; k < progressIcons; k++) {
                GameCanvas.graphics.drawImage(images[12], 9 + images[11].getWidth() + k, ((269 - baseOffset) + 7) + scrollY, Graphics.TOP | Graphics.LEFT);
            }
            // Stage 0 shows only card backs and the start prompt; cardValues has not been shuffled
            // yet.
            if(stageState[0] == 0) {
                // Show face-down cards before game starts
                for(int row = 0; row < rowCount; row++) {
                    for(int col = 0; col < 4; col++) {
                        GameCanvas.graphics.drawImage(images[9], (centerX - 94) + (col * 50), ((centerY - 108) - gridTopPadding) + (row * 60) + scrollY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                game.drawWoodFrame(GameCanvas.graphics, centerX - 60, (centerY - 20) + scrollY, 120, 40);
                GameCanvas.graphics.setColor(0, 0, 0);
                BitmapFont.instance.drawAlignedString("开始游戏", centerX, (centerY - 5) + scrollY, Graphics.TOP | Graphics.HCENTER);
            } else if(stageState[0] == 1) {
                // Counts paint calls since the select key. Values 1 to 9 show every face; from 10
                // on, normal play begins.
                if(++stageState[1] < 10) {
                    // Show cards briefly at start without countdown
                    for(int row = 0; row < rowCount; row++) {
                        for(int col = 0; col < 4; col++) {
                            GameCanvas.graphics.drawImage(images[cardValues[(row * 4) + col]], (centerX - 94) + (col * 50), ((centerY - 108) - gridTopPadding) + (row * 60) + scrollY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    // On the last reveal frame, lastAnimTicks is synced to the current tick so the
                    // countdown's difference check starts from 0 here.
                    if(stageState[1] == 9) {
                        GameCanvas.soundPlayer.playTrack(31, GameCanvas.soundIndex);
                        GameCanvas.lastAnimTicks[0] = GameCanvas.animTicks[0];
                    }
                } else {
                    // Regular game paint
                    for(int row = 0; row < rowCount; row++) {
                        for(int col = 0; col < 4; col++) {
                            // Board index is row * 4 + col; for example, row 2, column 1 is index
                            // 9.
                            if(cardRevealed[(row * 4) + col] == 0) {
                                GameCanvas.graphics.drawImage(images[9], (centerX - 94) + (col * 50), ((centerY - 108) - gridTopPadding) + (row * 60) + scrollY, Graphics.TOP | Graphics.LEFT);
                            } else {
                                GameCanvas.graphics.drawImage(images[cardValues[(row * 4) + col]], (centerX - 94) + (col * 50), ((centerY - 108) - gridTopPadding) + (row * 60) + scrollY, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                    // The cursor is drawn 4 pixels right of and 10 pixels below the card's
                    // top-left corner.
                    GameCanvas.graphics.drawImage(images[10], (centerX - 90) + (cursorCol * 50), (((centerY - 108) - gridTopPadding) + 10) + (cursorRow * 60) + scrollY, Graphics.TOP | Graphics.LEFT);
                    // After a mismatch, the pair stays visible for six paint calls; then both are
                    // hidden and a new attempt may start.
                    if(flippedCount == 2) {
                        if(++stageState[2] > 5) {
                            cardRevealed[flippedIndices[0]] = 0;
                            cardRevealed[flippedIndices[1]] = 0;
                            stageState[2] = 0;
                            flippedCount = 0;
                        }
                    }
                    // Decrements only when exactly one tick has passed since the last sync. That
                    // is why opening the quit prompt sets lastAnimTicks to 0 and closing it
                    // resyncs: any wider gap is never counted.
                    if((int)(GameCanvas.animTicks[0] - GameCanvas.lastAnimTicks[0]) == 1) {
                        GameCanvas.lastAnimTicks[0] = GameCanvas.animTicks[0];
                        GameCanvas.actionTimer[0]--;
                    }
                    // Running out of time ends the round as a loss and shows the result frame
                    // (choice 1).
                    if(GameCanvas.actionTimer[0] <= 0) {
                        GameCanvas.choice = 1;
                        stageState[0] = 2;
                        GameCanvas.soundPlayer.playTrack(15, GameCanvas.soundIndex);
                        outcome = 2;
                    }
                }
            } else if(stageState[0] == 2) {
                // The result stage keeps drawing the board as it was when the round ended.
                for(int row = 0; row < rowCount; row++) {
                    for(int col = 0; col < 4; col++) {
                        if(cardRevealed[(row * 4) + col] == 0) {
                            GameCanvas.graphics.drawImage(images[9], (centerX - 94) + (col * 50), ((centerY - 108) - gridTopPadding) + (row * 60) + scrollY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            GameCanvas.graphics.drawImage(images[cardValues[(row * 4) + col]], (centerX - 94) + (col * 50), ((centerY - 108) - gridTopPadding) + (row * 60) + scrollY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                // choice 1 shows the first result frame; after the first confirm press sets choice
                // to 0, a bottom panel is drawn instead.
                if(outcome == 1) {
                    if(GameCanvas.choice == 1) {
                        game.drawWoodFrame(GameCanvas.graphics, centerX - 60, (centerY - 60) - 4 + scrollY, 120, 100);
                        GameCanvas.graphics.setColor(0, 0, 0);
                        if(resultVariant == 2) {
                            BitmapFont.instance.drawAlignedString("< \u6e38\u620f\u6210\u529f >", centerX, (centerY - 50) - 4 + scrollY, Graphics.TOP | Graphics.HCENTER);
                            BitmapFont.instance.drawAlignedString("智力提高，体力", centerX, (centerY - 50) - 4 + 16 + scrollY, Graphics.TOP | Graphics.HCENTER);
                            BitmapFont.instance.drawAlignedString("，敏捷减少。", centerX, (centerY - 50) - 4 + 32 + scrollY, Graphics.TOP | Graphics.HCENTER);
                        } else if(resultVariant == 1) {
                            BitmapFont.instance.drawAlignedString("< 游戏成功 >", centerX, (centerY - 50) - 4 + scrollY, Graphics.TOP | Graphics.HCENTER);
                            BitmapFont.instance.drawAlignedString("智力提高。", centerX, (centerY - 50) - 4 + 16 + scrollY, Graphics.TOP | Graphics.HCENTER);
                        }
                        // Elapsed time is the level's start limit minus the remaining count; at
                        // level 50 with 12 left it prints 28. The level thresholds mirror the
                        // constructor's.
                        if(GameCanvas.level < 40) {
                            StringBuffer sb = new StringBuffer();
                            sb.append("游戏时间: ");
                            sb.append(Integer.toString(50 - GameCanvas.actionTimer[0]));
                            sb.append("秒");
                            BitmapFont.instance.drawAlignedString(sb.toString(), centerX, (centerY - 50) - 4 + 64 + scrollY, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            if(GameCanvas.level < 80) {
                                StringBuffer sb = new StringBuffer();
                                sb.append("游戏时间: ");
                                sb.append(Integer.toString(40 - GameCanvas.actionTimer[0]));
                                sb.append("秒");
                                BitmapFont.instance.drawAlignedString(sb.toString(), centerX, (centerY - 50) - 4 + 64 + scrollY, Graphics.TOP | Graphics.HCENTER);
                            } else {
                                StringBuffer sb = new StringBuffer();
                                sb.append("游戏时间: ");
                                sb.append(Integer.toString(30 - GameCanvas.actionTimer[0]));
                                sb.append("秒");
                                BitmapFont.instance.drawAlignedString(sb.toString(), centerX, (centerY - 50) - 4 + 64 + scrollY, Graphics.TOP | Graphics.HCENTER);
                            }
                        }
                    } else {
                        game.drawBorderPanel(GameCanvas.graphics, 0, height - 84, width, 84);
                        game.drawColoredText(8, 12, centerX - 70, height - 64, 20, 16);
                    }
                } else if(outcome == 2) {
                    if(GameCanvas.choice == 1) {
                        game.drawWoodFrame(GameCanvas.graphics, centerX - 60, (centerY - 20) + scrollY, 120, 40);
                        GameCanvas.graphics.setColor(0, 0, 0);
                        BitmapFont.instance.drawAlignedString("游戏失败", centerX, (centerY - 5) + scrollY, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        game.drawBorderPanel(GameCanvas.graphics, 0, height - 84, width, 84);
                        game.drawColoredText(8, 13, centerX - 70, height - 64, 20, 16);
                    }
                }
            }
        }
    }

    /**
     * Each case pairs a Canvas digit constant with other numeric codes that act the same.
     */
    public void handleKey(int keyState) {
        switch(keyState) {
            // Toggles the quit prompt only while no outcome is set. Opening zeroes lastAnimTicks;
            // closing resyncs it so the countdown resumes from the current tick.
            case 8:
                if(outcome != 1 && outcome != 2) {
                    if(dialogOpen == 0) {
                        dialogOpen = 1;
                        GameCanvas.lastAnimTicks[0] = 0L;
                    } else {
                        dialogOpen = 0;
                        GameCanvas.lastAnimTicks[0] = GameCanvas.animTicks[0];
                    }
                    return;
                }
                return;
            // With the prompt open, this key closes it, matching the prompt's second option;
            // otherwise the cursor moves up, wrapping to the last row.
            case Canvas.KEY_NUM2:
            case 141:
                if(dialogOpen == 1) {
                    dialogOpen = 0;
                    GameCanvas.lastAnimTicks[0] = GameCanvas.animTicks[0];
                    return;
                }
                cursorRow--;
                if(cursorRow < 0) {
                    cursorRow = rowCount - 1;
                }
                // A pending mismatched pair is hidden at once; flippedCount stays 2, so paint's
                // flip-back timer still runs and clears it.
                if(flippedCount == 2) {
                    cardRevealed[flippedIndices[0]] = 0;
                    cardRevealed[flippedIndices[1]] = 0;
                }
                break;
            case Canvas.KEY_NUM4:
            case 142:
                if(dialogOpen == 1) {
                } else {
                    // Columns always wrap within 0-3, since every row has four cards.
                    cursorCol--;
                    if(cursorCol < 0) {
                        cursorCol = 3;
                    }
                    if(flippedCount == 2) {
                        cardRevealed[flippedIndices[0]] = 0;
                        cardRevealed[flippedIndices[1]] = 0;
                    }
                }
                break;
            case Canvas.KEY_NUM5:
            case 131:
            case 148:
                if(dialogOpen == 1) {
                } else if(stageState[0] == 0) {
                    setupBoard();
                    stageState[0] = 1;
                    GameCanvas.soundPlayer.playTrack(31, GameCanvas.soundIndex);
                } else if(stageState[0] == 1) {
                    // Face-up cards, whether matched or part of a pending pair, are ignored. While
                    // flippedCount is 2 neither branch below runs, so a third card waits until the
                    // flip-back clears.
                    if(cardRevealed[cursorCol + (cursorRow * 4)] == 0) {
                        if(flippedCount == 0) {
                            flippedIndices[0] = cursorCol + (cursorRow * 4);
                            cardRevealed[flippedIndices[0]] = 1;
                            flippedCount++;
                        } else if(flippedCount == 1) {
                            flippedIndices[1] = cursorCol + (cursorRow * 4);
                            cardRevealed[flippedIndices[1]] = 1;
                            flippedCount++;
                            // A match leaves both cards face up for good and allows a new attempt
                            // at once.
                            if(cardValues[flippedIndices[0]] == cardValues[flippedIndices[1]]) {
                                GameCanvas.soundPlayer.playTrack(32, GameCanvas.soundIndex);
                                cardRevealed[flippedIndices[0]] = 1;
                                cardRevealed[flippedIndices[1]] = 1;
                                stageState[2] = 0;
                                matchedPairs++;
                                flippedCount = 0;
                                if(matchedPairs == rowCount * 2) {
                                    GameCanvas.soundPlayer.playTrack(14, GameCanvas.soundIndex);
                                    GameCanvas.choice = 1;
                                    outcome = 1;
                                    stageState[0] = 2;
                                }
                            } else {
                                // A mismatch keeps flippedCount at 2 so paint hides the pair after
                                // its delay.
                                remainingMistakes--;
                                GameCanvas.soundPlayer.playTrack(33, GameCanvas.soundIndex);
                                flippedCount = 2;
                            }
                            // Only a mismatch lowers the count, so this can end the round only
                            // right after one; a win never reaches it with 0.
                            if(remainingMistakes == 0) {
                                outcome = 2;
                                stageState[0] = 2;
                                GameCanvas.choice = 1;
                            }
                        }
                    }
                } else if(stageState[0] == 2) {
                    // Confirming a result takes two presses: the first turns choice from 1 to 0,
                    // and the second applies the stat changes and leaves through
                    // handleExitAction(9, ...).
                    if(outcome == 1) {
                        if(GameCanvas.choice == 1) {
                            GameCanvas.choice = 0;
                        } else {
                            GameCanvas.cooldowns[6]++;
                            GameCanvas.stats[10] += 20;
                            GameCanvas.stats[8] -= 5;
                            // A win raises stats[2] and a loss lowers it; since stats[2] sets the
                            // row count, the next round's board size follows the result.
                            GameCanvas.stats[2]++;
                            GameCanvas.stats[9] += 10;
                            GameCanvas.stats[11] -= 10;
                            if(resultVariant == 2) {
                                GameCanvas.stats[1]--;
                                GameCanvas.stats[3]--;
                            }
                            game.handleExitAction(9, keyState);
                            return;
                        }
                    } else if(outcome == 2) {
                        if(GameCanvas.choice == 1) {
                            GameCanvas.choice = 0;
                        } else {
                            GameCanvas.cooldowns[6]++;
                            GameCanvas.stats[10] += 20;
                            GameCanvas.stats[8] -= 5;
                            GameCanvas.stats[2]--;
                            GameCanvas.stats[9] += 10;
                            if(resultVariant == 2) {
                                GameCanvas.stats[1]--;
                                GameCanvas.stats[3]--;
                            }
                            game.handleExitAction(9, keyState);
                            return;
                        }
                    }
                }
                break;
            case Canvas.KEY_NUM6:
            case 145:
                if(dialogOpen == 1) {
                } else {
                    cursorCol++;
                    if(cursorCol > 3) {
                        cursorCol = 0;
                    }
                    if(flippedCount == 2) {
                        cardRevealed[flippedIndices[0]] = 0;
                        cardRevealed[flippedIndices[1]] = 0;
                    }
                }
                break;
            // In the prompt this is the first option: it leaves through handleExitAction without
            // any stat changes.
            case Canvas.KEY_NUM1:
                if(dialogOpen == 1) {
                    game.handleExitAction(9, keyState);
                }
                break;
            case Canvas.KEY_NUM8:
            case 146:
                if(dialogOpen == 1) {
                } else {
                    // Moves the cursor down, wrapping to row 0 past the last row of the board.
                    cursorRow++;
                    if(cursorRow > rowCount - 1) {
                        cursorRow = 0;
                    }
                    if(flippedCount == 2) {
                        cardRevealed[flippedIndices[0]] = 0;
                        cardRevealed[flippedIndices[1]] = 0;
                    }
                }
                break;
        }
    }
}
