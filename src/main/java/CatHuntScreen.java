/*
 * Runs a timed catch-the-cat minigame in which cats appear in nine slots tied to the number keys 1
 * to 9, and the player catches them by pressing the matching key. The constructor loads sprites
 * and starts an 80-tick countdown. keyPressed moves stateData[0] from the ready phase (0) to play
 * (1), and through the result screens of phase 2. During play, paint calls updateState before
 * drawing. updateState lowers the countdown, scores the selected slot, ages and spawns cats, and
 * decides success or failure when time runs out. Much of the shared state sits in GameCanvas
 * statics such as actionTimer, level, random, choice, counts and stats.
 */
import javax.microedition.lcdui.Image;

public class CatHuntScreen {
    private GameCanvas game = null;
    private int centerX;
    private int baseY;
    private int screenWidth;
    private int screenHeight;
    /**
     * Vertical offset added to most draw positions; like the other geometry fields, it is a
     * one-time copy taken in the constructor, so later changes on the canvas are not seen here.
     */
    private int offsetY;
    /**
     * Copied from GameCanvas.bobOffset at construction and subtracted in fractions (/2, /3, /4)
     * from draw positions.
     */
    private int shakeOffset;
    /**
     * Copied from canvas.scrollX and used only as the x position of slot 4's cat.
     */
    private int slotSpacing;
    /**
     * Total catches this round; compared with the level target when time runs out, and shown in
     * the bottom-right digits.
     */
    private int hitCount;
    /**
     * Slot picked by the last number key, 1 to 9, or 0 for none; index 0 of the slot arrays is
     * never activated, so 0 never scores.
     */
    private int selectedSlot;
    /**
     * Consecutive catches: raised on each hit and reset to 0 when a key picks an empty slot;
     * printed in the hit popup.
     */
    private int catchCount;
    /**
     * 0 while waiting or playing, 1 after reaching the target, 2 after falling short.
     */
    private int resultState;
    /**
     * Updates left before the next spawn attempt, refilled from the level band.
     */
    private int spawnTimer;
    /**
     * Index 0 is the phase (0 ready, 1 playing, 2 result), index 2 picks the result message, and
     * index 3 counts extra confirm presses on some failure messages.
     */
    private int[] stateData = new int[4];
    /**
     * Indexed by slot 1..9; 1 while a cat is showing there.
     */
    private int[] slotActive = new int[10];
    /**
     * Set to 1 on a catch so the next paint draws the popup once and then empties the slot.
     */
    private int[] slotFlag = new int[10];
    /**
     * Updates a cat has been showing; once it passes 5 the cat leaves.
     */
    private int[] slotTimer = new int[10];
    /**
     * images[3] is a digit strip with each glyph 24 pixels tall, so digit d starts at source y
     * d*24.
     */
    public Image[] images = new Image[15];

    /**
     * Copies screen geometry from the canvas, starts the countdown, loads sprites and sets the
     * first spawn delay from the level.
     */
    public CatHuntScreen(GameCanvas canvas) {
        this.game = canvas;
        this.screenWidth = canvas.screenWidth;
        this.screenHeight = canvas.screenHeight;
        this.centerX = canvas.centerX;
        this.baseY = canvas.centerY;
        this.offsetY = canvas.scrollY;
        this.shakeOffset = GameCanvas.bobOffset;
        this.slotSpacing = canvas.scrollX;
        // actionTimer[0] is the countdown that updateState lowers, and timeLimit sets the width of
        // the time bar's frame, so both start at 80.
        GameCanvas.actionTimer[0] = 80;
        GameCanvas.timeLimit = 80;

        try {
            // Each createImage(mixData, offset, length) cuts one image out of the buffer that
            // loadResource filled, so it has to run after that load and before
            // releaseResourceData; an exception stops loading at that point and leaves the
            // remaining entries null.
            this.images[10] = Image.createImage("/money_0.png");
            this.images[11] = Image.createImage("/money_1.png");
            canvas.loadResource("/MixImage_4.dat");
            this.images[0] = Image.createImage(canvas.mixData, 0, 566);
            this.images[5] = Image.createImage(canvas.mixData, 566, 262);
            this.images[6] = Image.createImage(canvas.mixData, 828, 275);
            this.images[7] = Image.createImage(canvas.mixData, 1103, 301);
            this.images[8] = Image.createImage(canvas.mixData, 1404, 174);
            this.images[9] = Image.createImage(canvas.mixData, 1578, 185);
            this.images[12] = Image.createImage(canvas.mixData, 1763, 181);
            this.images[1] = Image.createImage(canvas.mixData, 1944, 536);
            this.images[2] = Image.createImage(canvas.mixData, 2480, 453);
            canvas.releaseResourceData();
            // images[3] comes from a second packed file, and images[13] and images[14] from a
            // third.
            canvas.loadResource("/MixImage_3.dat");
            this.images[3] = Image.createImage(canvas.mixData, 1964, 453);
            canvas.releaseResourceData();
            canvas.loadResource("/MixImage_8.dat");
            this.images[13] = Image.createImage(canvas.mixData, 1932, 211);
            this.images[14] = Image.createImage(canvas.mixData, 2143, 100);
            canvas.releaseResourceData();
        } catch (Exception e) {
        }

        // Spawn delay in updates by level: under 20 gives 20, under 40 gives 15, under 60 gives
        // 10, anything higher gives 5; updateState refills it from the same table.
        if (GameCanvas.level < 20) {
            this.spawnTimer = 20;
        } else if (GameCanvas.level < 40) {
            this.spawnTimer = 15;
        } else if (GameCanvas.level < 60) {
            this.spawnTimer = 10;
        } else {
            this.spawnTimer = 5;
        }
    }

    /**
     * Draws the current phase; in the play phase it first runs updateState, so game logic advances
     * once per paint call. The bottom HUD and the intro or icon overlay follow for every phase.
     */
    public void paint() {
        // Ready phase: a framed prompt with the catch target for the level band, plus a cat
        // picture beside a two-digit number.
        if (this.stateData[0] == 0) {
            this.game.drawWoodFrame(GameCanvas.graphics, this.centerX - 60, this.baseY - 80 + this.offsetY, 120, 120);
            GameCanvas.graphics.setColor(0, 0, 0);
            // Anchor 17 is Graphics.HCENTER|TOP, so these strings are centred on centerX.
            BitmapFont.instance.drawAlignedString("< 待命 >", this.centerX, this.baseY - 30 + this.offsetY, 17);
            if (GameCanvas.level < 20) {
                BitmapFont.instance.drawAlignedString("抓住20只小猫", this.centerX, this.baseY - 30 + 16 + this.offsetY, 17);
            } else if (GameCanvas.level < 40) {
                BitmapFont.instance.drawAlignedString("抓住30只小猫", this.centerX, this.baseY - 30 + 16 + this.offsetY, 17);
            } else if (GameCanvas.level < 60) {
                BitmapFont.instance.drawAlignedString("抓住40只小猫", this.centerX, this.baseY - 30 + 16 + this.offsetY, 17);
            } else if (GameCanvas.level < 80) {
                BitmapFont.instance.drawAlignedString("抓住50只小猫", this.centerX, this.baseY - 30 + 16 + this.offsetY, 17);
            } else {
                BitmapFont.instance.drawAlignedString("抓住60只小猫", this.centerX, this.baseY - 30 + 16 + this.offsetY, 17);
            }

            BitmapFont.instance.drawAlignedString("- 确认 -", this.centerX, this.baseY - 30 + 48 + this.offsetY, 17);
            this.game.drawClipped(this.images[0], this.centerX - 21 - 20, 70 + this.offsetY / 2 - this.shakeOffset / 2, 42, 42, 0, 0);
            // Source y 48, 72, 96, 120 or 144 picks digit 2 to 6 from the strip; the 0 glyph drawn
            // 15 pixels to its right completes 20 to 60, which matches the target in updateState.
            if (GameCanvas.level < 20) {
                this.game.drawClipped(this.images[3], this.centerX - 15 + 20, 80 + this.offsetY / 2 - this.shakeOffset / 2, 14, 24, 0, 48);
            } else if (GameCanvas.level < 40) {
                this.game.drawClipped(this.images[3], this.centerX - 15 + 20, 80 + this.offsetY / 2 - this.shakeOffset / 2, 14, 24, 0, 72);
            } else if (GameCanvas.level < 60) {
                this.game.drawClipped(this.images[3], this.centerX - 15 + 20, 80 + this.offsetY / 2 - this.shakeOffset / 2, 14, 24, 0, 96);
            } else if (GameCanvas.level < 80) {
                this.game.drawClipped(this.images[3], this.centerX - 15 + 20, 80 + this.offsetY / 2 - this.shakeOffset / 2, 14, 24, 0, 120);
            } else {
                this.game.drawClipped(this.images[3], this.centerX - 15 + 20, 80 + this.offsetY / 2 - this.shakeOffset / 2, 14, 24, 0, 144);
            }

            this.game.drawClipped(this.images[3], this.centerX + 20, 80 + this.offsetY / 2 - this.shakeOffset / 2, 14, 24, 0, 0);
        } else if (this.stateData[0] == 1) {
            // updateState runs before drawing, so a hit it flags in this frame is drawn and
            // cleared by the loop below.
            this.updateState();

            // Each active slot has a fixed screen spot; some are drawn mirrored, and some get an
            // overlay image on top at the same anchor 20, which is Graphics.TOP|LEFT.
            for (int slot = 1; slot < 10; ++slot) {
                if (this.slotActive[slot] == 1) {
                    switch (slot) {
                        case 1:
                            // The sprite frame is chosen by comparing slotTimer with 5: source
                            // offset 50 for one frame, 0 for the other.
                            if (this.slotTimer[slot] > 5) {
                                this.game.drawMirrored(GameCanvas.graphics, this.images[0], this.centerX - 63, 45 + this.offsetY - this.shakeOffset / 3, 42, 50, 50, 0);
                            } else {
                                this.game.drawMirrored(GameCanvas.graphics, this.images[0], this.centerX - 63, 45 + this.offsetY - this.shakeOffset / 3, 42, 50, 0, 0);
                            }
                            GameCanvas.graphics.drawImage(this.images[12], this.centerX - 63, 45 - this.shakeOffset / 3 + this.offsetY, 20);
                            break;
                        case 2:
                            if (this.slotTimer[slot] > 5) {
                                this.game.drawClipped(this.images[0], this.centerX + 4, 45 + this.offsetY - this.shakeOffset / 3, 42, 50, 0, 50);
                            } else {
                                this.game.drawClipped(this.images[0], this.centerX + 4, 45 + this.offsetY - this.shakeOffset / 3, 42, 50, 0, 0);
                            }
                            GameCanvas.graphics.drawImage(this.images[6], this.centerX + 4, 45 + this.offsetY - this.shakeOffset / 3, 20);
                            break;
                        case 3:
                            if (this.slotTimer[slot] > 5) {
                                this.game.drawClipped(this.images[0], this.centerX + 85, 39 + this.offsetY - this.shakeOffset / 3, 42, 50, 0, 50);
                            } else {
                                this.game.drawClipped(this.images[0], this.centerX + 85, 39 + this.offsetY - this.shakeOffset / 3, 42, 50, 0, 0);
                            }
                            break;
                        case 4:
                            // Slot 4 takes its x from slotSpacing instead of from centerX.
                            if (this.slotTimer[slot] > 5) {
                                this.game.drawMirrored(GameCanvas.graphics, this.images[0], this.slotSpacing - 10, 100 + this.offsetY - this.shakeOffset / 3, 42, 50, 50, 0);
                            } else {
                                this.game.drawMirrored(GameCanvas.graphics, this.images[0], this.slotSpacing - 10, 100 + this.offsetY - this.shakeOffset / 3, 42, 50, 0, 0);
                            }
                            break;
                        case 5:
                            if (this.slotTimer[slot] > 5) {
                                this.game.drawMirrored(GameCanvas.graphics, this.images[0], this.centerX - 32, 115 + this.offsetY - this.shakeOffset / 3, 42, 50, 50, 0);
                            } else {
                                this.game.drawMirrored(GameCanvas.graphics, this.images[0], this.centerX - 32, 115 + this.offsetY - this.shakeOffset / 3, 42, 50, 0, 0);
                            }
                            GameCanvas.graphics.drawImage(this.images[9], this.centerX - 32, 115 + this.offsetY - this.shakeOffset / 3, 20);
                            break;
                        case 6:
                            if (this.slotTimer[slot] > 5) {
                                this.game.drawClipped(this.images[0], this.centerX + 37, 115 + this.offsetY - this.shakeOffset / 3, 42, 50, 0, 50);
                            } else {
                                this.game.drawClipped(this.images[0], this.centerX + 37, 115 + this.offsetY - this.shakeOffset / 3, 42, 50, 0, 0);
                            }
                            GameCanvas.graphics.drawImage(this.images[5], this.centerX + 37, 115 + this.offsetY - this.shakeOffset / 3, 20);
                            break;
                        case 7:
                            if (this.slotTimer[slot] > 5) {
                                this.game.drawMirrored(GameCanvas.graphics, this.images[0], this.centerX - 95, 183 + this.offsetY - this.shakeOffset / 3, 42, 50, 50, 0);
                            } else {
                                this.game.drawMirrored(GameCanvas.graphics, this.images[0], this.centerX - 95, 183 + this.offsetY - this.shakeOffset / 3, 42, 50, 0, 0);
                            }
                            GameCanvas.graphics.drawImage(this.images[7], this.centerX - 95, 183 + this.offsetY - this.shakeOffset / 3, 20);
                            break;
                        case 8:
                            if (this.slotTimer[slot] > 5) {
                                this.game.drawClipped(this.images[0], this.centerX - 22, 177 + this.offsetY - this.shakeOffset / 3, 42, 50, 0, 50);
                            } else {
                                this.game.drawClipped(this.images[0], this.centerX - 22, 177 + this.offsetY - this.shakeOffset / 3, 42, 50, 0, 0);
                            }
                            GameCanvas.graphics.drawImage(this.images[8], this.centerX - 22, 177 + this.offsetY - this.shakeOffset / 3, 20);
                            break;
                        case 9:
                            if (this.slotTimer[slot] > 5) {
                                this.game.drawClipped(this.images[0], this.centerX + 85, 174 + this.offsetY - this.shakeOffset / 3, 42, 50, 0, 50);
                            } else {
                                this.game.drawClipped(this.images[0], this.centerX + 85, 174 + this.offsetY - this.shakeOffset / 3, 42, 50, 0, 0);
                            }
                            break;
                        default:
                            break;
                    }

                    // A caught cat gets a single popup frame (burst, bubble and streak count), and
                    // then its slot is emptied.
                    if (this.slotFlag[slot] == 1) {
                        // per-slot offset of the hit popup
                        int popupDx;
                        int popupDy;
                        switch (slot) {
                            case 1:
                                popupDx = 4;
                                popupDy = -16;
                                break;
                            case 2:
                                popupDx = 10;
                                popupDy = -20;
                                break;
                            case 3:
                                popupDx = 30;
                                popupDy = -30;
                                break;
                            case 4:
                                popupDx = -36;
                                popupDy = -32;
                                break;
                            case 5:
                                popupDx = 0;
                                popupDy = -14;
                                break;
                            case 6:
                                popupDx = 0;
                                popupDy = -20;
                                break;
                            case 7:
                                popupDx = -10;
                                popupDy = -10;
                                break;
                            case 8:
                                popupDx = 0;
                                popupDy = -10;
                                break;
                            case 9:
                                popupDx = 34;
                                popupDy = -26;
                                break;
                            // Not reached for slots 1 to 9, but Java's definite-assignment rule
                            // needs both variables set on every path.
                            default:
                                popupDy = 0;
                                popupDx = 0;
                                break;
                        }

                        // The popup base follows a 3x3 grid: column (slot-1)%3 steps 50 pixels and
                        // row (slot-1)/3 steps 60 pixels. Slot 5 is column 1, row 1, so x =
                        // centerX - 50 + 50 + 0 = centerX and y = baseY - 70 + 60 - 14, plus the
                        // scroll and shake terms.
                        GameCanvas.graphics.drawImage(this.images[1], this.centerX - 50 + 50 * ((slot - 1) % 3) + popupDx, this.baseY - 70 + 60 * ((slot - 1) / 3) + popupDy + this.offsetY / 2 + this.shakeOffset / 4, 17);
                        GameCanvas.graphics.drawImage(this.images[2], this.centerX - 30 + 50 * ((slot - 1) % 3) + popupDx, this.baseY - 86 + 60 * ((slot - 1) / 3) + popupDy + this.offsetY / 2 + this.shakeOffset / 4, 17);
                        // The streak is printed right-aligned with 14-pixel steps, its rightmost
                        // digit at centerX - 70 plus the grid offset; a streak of 12 draws 1 at
                        // -84 (source y 24) and 2 at -70 (source y 48).
                        if (this.catchCount < 10) {
                            this.game.drawClipped(this.images[3], this.centerX - 70 + 50 * ((slot - 1) % 3) + popupDx, this.baseY - 86 + 60 * ((slot - 1) / 3) + popupDy + this.offsetY / 2 + this.shakeOffset / 4, 14, 24, 0, this.catchCount * 24);
                        } else if (this.catchCount < 100) {
                            this.game.drawClipped(this.images[3], this.centerX - 84 + 50 * ((slot - 1) % 3) + popupDx, this.baseY - 86 + 60 * ((slot - 1) / 3) + popupDy + this.offsetY / 2 + this.shakeOffset / 4, 14, 24, 0, this.catchCount / 10 * 24);
                            this.game.drawClipped(this.images[3], this.centerX - 70 + 50 * ((slot - 1) % 3) + popupDx, this.baseY - 86 + 60 * ((slot - 1) / 3) + popupDy + this.offsetY / 2 + this.shakeOffset / 4, 14, 24, 0, this.catchCount % 10 * 24);
                        } else {
                            this.game.drawClipped(this.images[3], this.centerX - 98 + 50 * ((slot - 1) % 3) + popupDx, this.baseY - 86 + 60 * ((slot - 1) / 3) + popupDy + this.offsetY / 2 + this.shakeOffset / 4, 14, 24, 0, this.catchCount / 100 * 24);
                            this.game.drawClipped(this.images[3], this.centerX - 84 + 50 * ((slot - 1) % 3) + popupDx, this.baseY - 86 + 60 * ((slot - 1) / 3) + popupDy + this.offsetY / 2 + this.shakeOffset / 4, 14, 24, 0, this.catchCount % 100 / 10 * 24);
                            this.game.drawClipped(this.images[3], this.centerX - 70 + 50 * ((slot - 1) % 3) + popupDx, this.baseY - 86 + 60 * ((slot - 1) / 3) + popupDy + this.offsetY / 2 + this.shakeOffset / 4, 14, 24, 0, this.catchCount % 10 * 24);
                        }

                        // Clearing slotActive and selectedSlot stops the next updateState from
                        // counting the same catch again, since its hit test reads
                        // slotActive[selectedSlot].
                        this.slotFlag[slot] = 0;
                        this.slotTimer[slot] = 0;
                        this.slotActive[slot] = 0;
                        this.selectedSlot = 0;
                    }
                }
            }
        } else if (this.stateData[0] == 2) {
            if (this.resultState == 1) {
                if (GameCanvas.choice == 1) {
                    this.game.drawWoodFrame(GameCanvas.graphics, this.centerX - 60, this.baseY - 40 + this.offsetY, 120, 80);
                    GameCanvas.graphics.setColor(0, 0, 0);
                    BitmapFont.instance.drawAlignedString("游戏成功", this.centerX, this.baseY - 30 + this.offsetY, 17);
                    BitmapFont.instance.drawAlignedString("命中 : " + Integer.toString(this.hitCount), this.centerX, this.baseY - 30 + 30 + this.offsetY, 17);
                } else {
                    GameCanvas.graphics.drawImage(this.images[10], this.centerX, this.baseY - 60 + this.offsetY, 17);
                    this.game.drawBorderPanel(GameCanvas.graphics, 0, this.screenHeight - 84, this.screenWidth, 84);
                    // On success stateData[2] is 1..6, so the message ids are 15..20.
                    this.game.drawColoredText(14, 14 + this.stateData[2], this.centerX - 70, this.screenHeight - 64, 20, 16);
                }
            } else if (this.resultState == 2) {
                if (GameCanvas.choice == 1) {
                    // counts[1] has already been raised by this failure, so the third failure and
                    // the later ones show their own message instead of the plain summary.
                    if (GameCanvas.counts[1] == 3) {
                        this.game.drawWoodFrame(GameCanvas.graphics, this.centerX - 60, this.baseY - 60 + this.offsetY, 120, 90);
                        this.game.drawColoredText(6, 25, this.centerX, this.baseY - 50 + this.offsetY, 17, 16);
                    } else if (GameCanvas.counts[1] > 3) {
                        this.game.drawWoodFrame(GameCanvas.graphics, this.centerX - 60, this.baseY - 60 + this.offsetY, 120, 90);
                        this.game.drawColoredText(6, 26, this.centerX, this.baseY - 50 + this.offsetY, 17, 16);
                    } else if (GameCanvas.counts[1] < 3) {
                        this.game.drawWoodFrame(GameCanvas.graphics, this.centerX - 60, this.baseY - 40 + this.offsetY, 120, 80);
                        GameCanvas.graphics.setColor(0, 0, 0);
                        BitmapFont.instance.drawAlignedString("游戏失败", this.centerX, this.baseY - 30 + this.offsetY, 17);
                        BitmapFont.instance.drawAlignedString("命中 : " + Integer.toString(this.hitCount), this.centerX, this.baseY - 30 + 30 + this.offsetY, 17);
                    }
                } else {
                    GameCanvas.graphics.drawImage(this.images[11], this.centerX, this.baseY - 60 + this.offsetY, 17);
                    this.game.drawBorderPanel(GameCanvas.graphics, 0, this.screenHeight - 84, this.screenWidth, 84);
                    // Failure message id: values 1-4 give 21-24 and values 8-11 give 32-35. Values
                    // 5, 6 and 7 step through 25-26, 27-28 and 29-31 as keyPressed advances
                    // stateData[3], so ids 21 to 35 are all covered.
                    if (this.stateData[2] < 5) {
                        this.game.drawColoredText(14, 20 + this.stateData[2], this.centerX - 70, this.screenHeight - 64, 20, 16);
                    } else if (this.stateData[2] == 5) {
                        this.game.drawColoredText(14, 25 + this.stateData[3], this.centerX - 70, this.screenHeight - 64, 20, 16);
                    } else if (this.stateData[2] == 6) {
                        this.game.drawColoredText(14, 27 + this.stateData[3], this.centerX - 70, this.screenHeight - 64, 20, 16);
                    } else if (this.stateData[2] == 7) {
                        this.game.drawColoredText(14, 29 + this.stateData[3], this.centerX - 70, this.screenHeight - 64, 20, 16);
                    } else if (this.stateData[2] > 7) {
                        this.game.drawColoredText(14, 24 + this.stateData[2], this.centerX - 70, this.screenHeight - 64, 20, 16);
                    }
                }
            }
        }

        // Bottom HUD, drawn only while no result is set: four nested panels, each inset one more
        // pixel and 2 pixels narrower, then the time bar and the hit counter.
        if (this.resultState == 0) {
            this.game.drawBorderPanel(GameCanvas.graphics, 0, 266 - this.shakeOffset + this.offsetY, this.screenWidth, this.screenHeight - 266 + this.shakeOffset - this.offsetY, 85);
            this.game.drawBorderPanel(GameCanvas.graphics, 1, 267 - this.shakeOffset + this.offsetY, this.screenWidth - 2, this.screenHeight - 266 + this.shakeOffset - 2 - this.offsetY, 7171507);
            this.game.drawBorderPanel(GameCanvas.graphics, 2, 268 - this.shakeOffset + this.offsetY, this.screenWidth - 4, this.screenHeight - 266 + this.shakeOffset - 4 - this.offsetY, 14408703);
            this.game.drawBorderPanel(GameCanvas.graphics, 3, 269 - this.shakeOffset + this.offsetY, this.screenWidth - 6, this.screenHeight - 266 + this.shakeOffset - 6 - this.offsetY, 7171507);
            GameCanvas.graphics.drawImage(this.images[13], 6, 269 - this.shakeOffset + 7 + this.offsetY, 20);
            // The bar frame is timeLimit + 3 pixels wide and starts just right of the images[13]
            // icon.
            this.game.drawBorderPanel(GameCanvas.graphics, this.images[13].getWidth() + 9, 269 - this.shakeOffset + 7 + this.offsetY, GameCanvas.timeLimit + 3, 10, 85);
            this.game.drawBorderPanel(GameCanvas.graphics, this.images[13].getWidth() + 9, 269 - this.shakeOffset + 8 + this.offsetY, GameCanvas.timeLimit + 3, 9, 4802901);

            // time bar length, rounded from the remaining time
            int scaledTime = GameCanvas.actionTimer[0] * 100 / 60 * 62;
            int barLength;
            // Integer steps at 80 ticks: 8000/60 = 133, times 62 = 8246; its tens digit 4 is not
            // above 5, so the bar is 82. At 40 ticks: 4000/60 = 66, times 62 = 4092; its tens
            // digit 9 rounds up to 41. A tens digit of exactly 5 rounds down.
            if (scaledTime / 10 % 10 > 5) {
                barLength = scaledTime / 100 + 1;
            } else {
                barLength = scaledTime / 100;
            }

            // The bar is barLength copies of images[14], each placed one pixel further right.
            for (int x = 0; x < barLength; ++x) {
                GameCanvas.graphics.drawImage(this.images[14], this.images[13].getWidth() + 9 + x, 269 - this.shakeOffset + 7 + this.offsetY, 20);
            }

            // Total hits, right-aligned at centerX + 70 with 15-pixel steps; 47 draws 4 (source y
            // 96) at centerX + 55 and 7 (source y 168) at centerX + 70.
            if (this.hitCount < 10) {
                this.game.drawClipped(this.images[3], this.centerX + 70, this.screenHeight - 28, 14, 24, 0, this.hitCount * 24);
            } else if (this.hitCount < 100) {
                this.game.drawClipped(this.images[3], this.centerX + 70 - 15, this.screenHeight - 28, 14, 24, 0, this.hitCount / 10 * 24);
                this.game.drawClipped(this.images[3], this.centerX + 70, this.screenHeight - 28, 14, 24, 0, this.hitCount % 10 * 24);
            } else {
                this.game.drawClipped(this.images[3], this.centerX + 70 - 30, this.screenHeight - 28, 14, 24, 0, this.hitCount / 100 * 24);
                this.game.drawClipped(this.images[3], this.centerX + 70 - 15, this.screenHeight - 28, 14, 24, 0, this.hitCount % 100 / 10 * 24);
                this.game.drawClipped(this.images[3], this.centerX + 70, this.screenHeight - 28, 14, 24, 0, this.hitCount % 10 * 24);
            }
        }

        // An active intro scene takes priority over the action icon shown when energy is 1.
        if (GameCanvas.introState == 1) {
            this.game.playIntroScene();
        } else if (GameCanvas.energy == 1) {
            this.game.drawActionIcon(6);
        }
    }

    /**
     * Advances one play step: ticks the countdown, scores the selected slot, ages and spawns cats,
     * and at zero time settles the result and switches to phase 2.
     */
    private void updateState() {
        // The countdown drops by one only when animTicks[0] is exactly one ahead of
        // lastAnimTicks[0], and the two are then re-synced; keyPressed syncs them at the start of
        // play, so counting begins there.
        if ((int) (GameCanvas.animTicks[0] - GameCanvas.lastAnimTicks[0]) == 1) {
            GameCanvas.lastAnimTicks[0] = GameCanvas.animTicks[0];
            GameCanvas.actionTimer[0]--;
        }

        if (GameCanvas.actionTimer[0] > 0) {
            // slotActive[0] is never set, so a selectedSlot of 0 takes neither branch. A hit keeps
            // selectedSlot set until paint draws the popup and clears it.
            if (this.slotActive[this.selectedSlot] == 1) {
                GameCanvas.soundPlayer.playTrack(7, GameCanvas.soundIndex);
                ++this.hitCount;
                ++this.catchCount;
                this.slotFlag[this.selectedSlot] = 1;
                this.slotTimer[this.selectedSlot] = 0;
            } else if (this.selectedSlot != 0) {
                this.catchCount = 0;
                this.slotFlag[this.selectedSlot] = 0;
                this.selectedSlot = 0;
            }

            // Each showing cat ages one step per update, and hits also reset its timer to 0; it
            // disappears on the sixth update after that, when the timer reaches 6.
            for (int slot = 1; slot < 10; ++slot) {
                if (this.slotActive[slot] == 1 && ++this.slotTimer[slot] > 5) {
                    this.slotTimer[slot] = 0;
                    this.slotActive[slot] = 0;
                }
            }

            if (--this.spawnTimer <= 0) {
                // Math.abs of nextInt() % 9 is 0..8, so slot is 1..9. If that slot already shows a
                // cat, nothing spawns this time, but the delay is still refilled.
                int slot = Math.abs(GameCanvas.random.nextInt() % 9) + 1;
                if (this.slotActive[slot] == 0) {
                    GameCanvas.soundPlayer.playTrack(24, GameCanvas.soundIndex);
                    this.slotActive[slot] = 1;
                }

                if (GameCanvas.level < 20) {
                    this.spawnTimer = 20;
                } else if (GameCanvas.level < 40) {
                    this.spawnTimer = 15;
                } else if (GameCanvas.level < 60) {
                    this.spawnTimer = 10;
                } else {
                    this.spawnTimer = 5;
                }
            }
        } else {
            // Targets by level band are 20, 30, 40, 50 and 60, matching the ready screen; spawn
            // delays use only four bands, so every level from 60 up spawns every 5 updates.
            int target;
            if (GameCanvas.level < 20) {
                target = 20;
            } else if (GameCanvas.level < 40) {
                target = 30;
            } else if (GameCanvas.level < 60) {
                target = 40;
            } else if (GameCanvas.level < 80) {
                target = 50;
            } else {
                target = 60;
            }

            // Success rolls message 1..6; failure rolls 1..11 and adds one to counts[1], the
            // failure tally that the result screen and the penalties read.
            if (this.hitCount >= target) {
                this.stateData[2] = Math.abs(GameCanvas.random.nextInt() % 6) + 1;
                GameCanvas.soundPlayer.playTrack(14, GameCanvas.soundIndex);
                this.resultState = 1;
            } else {
                this.stateData[2] = Math.abs(GameCanvas.random.nextInt() % 11) + 1;
                GameCanvas.soundPlayer.playTrack(15, GameCanvas.soundIndex);
                this.resultState = 2;
                GameCanvas.counts[1]++;
            }

            // choice 1 makes the result phase show the summary box first.
            GameCanvas.choice = 1;
            this.stateData[0] = 2;
        }
    }

    /**
     * Number keys pick a slot, and codes 131 and 148 drive the phase changes, applying the round's
     * rewards or penalties when leaving.
     */
    public void keyPressed(int keyCode) {
        switch (keyCode) {
            // Codes 49 to 57 are the '1' to '9' key codes, so keyCode - 48 gives slot 1 to 9;
            // these keys are ignored once time is out.
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                if (GameCanvas.actionTimer[0] > 0) {
                    this.selectedSlot = keyCode - 48;
                }
                break;
            case 131:
            case 148:
                // A pending chargeState[0] of 1 swallows this press and is cleared first.
                if (GameCanvas.chargeState[0] == 1) {
                    GameCanvas.chargeState[0] = 0;
                } else if (this.stateData[0] == 0) {
                    // Starting play shows one cat at once and syncs the tick counters, so the
                    // countdown starts from this press.
                    this.stateData[0] = 1;
                    int slot = Math.abs(GameCanvas.random.nextInt() % 9) + 1;
                    if (this.slotActive[slot] == 0) {
                        GameCanvas.soundPlayer.playTrack(24, GameCanvas.soundIndex);
                        this.slotActive[slot] = 1;
                    }

                    GameCanvas.lastAnimTicks[0] = GameCanvas.animTicks[0];
                } else if (this.stateData[0] == 2) {
                    if (this.resultState == 1) {
                        // The first press on a result only hides the summary (choice 0); the next
                        // press settles the round and exits.
                        if (GameCanvas.choice == 1) {
                            GameCanvas.choice = 0;
                        } else {
                            // Success pays 100 coins and raises stats 1, 3 and 9 before leaving
                            // through handleExitAction(2, keyCode).
                            GameCanvas.difficulty = 1;
                            GameCanvas.stats[1]++;
                            GameCanvas.stats[3]++;
                            GameCanvas.stats[9] += 10;
                            GameCanvas.coins += 100L;
                            this.game.handleExitAction(2, keyCode);
                        }
                    } else if (this.resultState == 2) {
                        if (GameCanvas.choice == 1) {
                            GameCanvas.choice = 0;
                        } else if (this.stateData[2] != 5 && this.stateData[2] != 6) {
                            if (this.stateData[2] == 7) {
                                if (++this.stateData[3] > 2) {
                                    // From the third failure on, leaving lowers stats[1] by 10.
                                    if (GameCanvas.counts[1] > 2) {
                                        GameCanvas.stats[1] -= 10;
                                    }

                                    GameCanvas.difficulty = 1;
                                    this.game.handleExitAction(2, keyCode);
                                }
                            } else {
                                if (GameCanvas.counts[1] > 2) {
                                    GameCanvas.stats[1] -= 10;
                                }

                                GameCanvas.difficulty = 1;
                                this.game.handleExitAction(2, keyCode);
                            }
                        } else if (++this.stateData[3] > 1) {
                            // For messages 5 and 6, leaving after the third failure also lowers
                            // stats[4] by 20.
                            if (GameCanvas.counts[1] > 2) {
                                GameCanvas.stats[4] -= 20;
                                GameCanvas.stats[1] -= 10;
                            }

                            GameCanvas.difficulty = 1;
                            this.game.handleExitAction(2, keyCode);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
