/*
 * Runs a key-timing game as a three-screen state machine, with the screen chosen by state[0]. The
 * constructor decodes every sprite from packed resource files and sets the goal and try budget
 * from stats[1] + stats[3]. paint both draws the current screen and advances play by one tick, so
 * the game runs only as fast as paint is called. onKey starts play, triggers presses and toggles a
 * quit prompt. On the result screen, onKey writes the reward into GameCanvas.stats and then hands
 * control back through handleExitAction.
 */
import javax.microedition.lcdui.Image;

public class MixDialog {
    private GameCanvas game = null;
    /**
     * originX/originY is the point most drawing hangs from, and offsetY is added to most y
     * positions; hudX/hudY hold the screen size and only place the counter at the bottom right.
     */
    private int originX, originY, hudX, hudY, offsetY;
    private boolean shaking;
    /**
     * 0 while play is undecided, 1 once state[4] reaches values[0], 2 once remainingTries runs
     * out; any non-zero value disables the quit toggle in onKey.
     */
    private byte resultType = 0;
    /**
     * 1 while the quit question is shown; paint then skips the play tick, so the game is paused.
     */
    private byte quitPrompt = 0;
    /**
     * Decremented each time a hit window (values[2] == 10) finishes its four ticks; reaching 0
     * ends the game with resultType 2.
     */
    private int remainingTries;
    /**
     * Index 0..3 that picks both the stat named on the result screen and the stat changed in
     * onKey.
     */
    private int attrType = 0;
    /**
     * [0] screen, [1] shake tick, [2] frame index 1..6 into sprites, [3] frame direction (0
     * rising, 1 falling), [4] counter shown in the HUD and compared with values[0].
     */
    private int[] state = new int[5];
    /**
     * [0] target count, [2] press phase (0 idle, 1 after a press, 10 in a hit window), [3] ticks
     * spent in that phase, cleared at 4; [1] is written while frames step.
     */
    private int[] values = new int[4];
    public Image[] sprites = new Image[16];

    /**
     * After this, state and values are null too, so neither paint nor onKey may be called again.
     */
    public void release() {
        for (int i = 0; i < 16; i++) {
            this.sprites[i] = null;
        }
        this.sprites = null;
        this.state = null;
        this.values = null;
    }

    public MixDialog(GameCanvas game) {
        this.game = game;
        this.hudX = game.screenWidth;
        this.hudY = game.screenHeight;
        this.originX = game.centerX;
        this.originY = game.centerY;
        this.offsetY = game.scrollY;
        try {
            game.loadResource("/MixImage_57.dat");
            // Slices of one file lie end to end: 0+2776 = 2776, 2776+593 = 3369, and so on up to
            // 5970+309. Each image must be created before releaseResourceData runs for that file.
            this.sprites[0] = Image.createImage(game.mixData, 0, 2776);
            this.sprites[7] = Image.createImage(game.mixData, 5674, 155);
            this.sprites[8] = Image.createImage(game.mixData, 5829, 141);
            this.sprites[10] = Image.createImage(game.mixData, 5970, 309);
            // dualBackground only chooses which file supplies frames 1..6; every other slot comes
            // from the same sources either way.
            if (!GameCanvas.dualBackground) {
                this.sprites[1] = Image.createImage(game.mixData, 2776, 593);
                this.sprites[2] = Image.createImage(game.mixData, 3369, 549);
                this.sprites[3] = Image.createImage(game.mixData, 3918, 316);
                this.sprites[4] = Image.createImage(game.mixData, 4234, 322);
                this.sprites[5] = Image.createImage(game.mixData, 4556, 531);
                this.sprites[6] = Image.createImage(game.mixData, 5087, 587);
            }
            game.releaseResourceData();
            if (GameCanvas.dualBackground) {
                game.loadResource("/MixImage_67.dat");
                this.sprites[1] = Image.createImage(game.mixData, 0, 695);
                this.sprites[2] = Image.createImage(game.mixData, 695, 604);
                this.sprites[3] = Image.createImage(game.mixData, 1299, 395);
                this.sprites[4] = Image.createImage(game.mixData, 1694, 384);
                this.sprites[5] = Image.createImage(game.mixData, 2078, 590);
                this.sprites[6] = Image.createImage(game.mixData, 2668, 684);
                game.releaseResourceData();
            }
            game.loadResource("/MixImage_3.dat");
            this.sprites[9] = Image.createImage(game.mixData, 344, 1620);
            game.releaseResourceData();
            // flags[10] values 1..3 choose one slice. Any other non-zero value opens the file but
            // leaves sprites[13] null; flags[11] (1..5) works the same way for sprites[14].
            if (GameCanvas.flags[10] != 0) {
                game.loadResource("/MixImage_63.dat");
                if (GameCanvas.flags[10] == 1) {
                    this.sprites[13] = Image.createImage(game.mixData, 0, 363);
                } else if (GameCanvas.flags[10] == 2) {
                    this.sprites[13] = Image.createImage(game.mixData, 363, 403);
                } else if (GameCanvas.flags[10] == 3) {
                    this.sprites[13] = Image.createImage(game.mixData, 766, 361);
                }
                game.releaseResourceData();
            }
            if (GameCanvas.flags[11] != 0) {
                game.loadResource("/MixImage_62.dat");
                if (GameCanvas.flags[11] == 1) {
                    this.sprites[14] = Image.createImage(game.mixData, 0, 418);
                } else if (GameCanvas.flags[11] == 2) {
                    this.sprites[14] = Image.createImage(game.mixData, 418, 417);
                } else if (GameCanvas.flags[11] == 3) {
                    this.sprites[14] = Image.createImage(game.mixData, 835, 419);
                } else if (GameCanvas.flags[11] == 4) {
                    this.sprites[14] = Image.createImage(game.mixData, 1254, 436);
                } else if (GameCanvas.flags[11] == 5) {
                    this.sprites[14] = Image.createImage(game.mixData, 1690, 425);
                }
                game.releaseResourceData();
            }
            if (GameCanvas.flags[5] != 0) {
                game.loadResource("/MixImage_3.dat");
                this.sprites[15] = Image.createImage(game.mixData, 2417, 714);
                game.releaseResourceData();
            }
            // If any load throws, the catch below stops loading and leaves later slots null. The
            // game setup after the try still runs.
            this.sprites[11] = Image.createImage("/hit.png");
            this.sprites[12] = Image.createImage("/num.png");
        } catch (Exception ex) {
        }
        // Frames live in sprites[1..6], so play starts at frame 1 rather than 0, which is the body
        // sheet.
        this.state[2] = 1;
        // For example, stats[1] = 60 and stats[3] = 45 give 105, so the goal is 7 within 60 tries;
        // a sum of 99 gives 5 within 100.
        if (GameCanvas.stats[1] + GameCanvas.stats[3] >= 100) {
            this.values[0] = 7;
            this.remainingTries = 60;
        } else {
            this.values[0] = 5;
            this.remainingTries = 100;
        }
    }

    public void paint() {
        // state[0]: 0 = target screen, 1 = playing, 2 = result screen
        if (this.state[0] == 0) {
            GameCanvas.graphics.drawImage(this.sprites[7], this.originX, (this.originY + 138) - 65, 17);
            if (GameCanvas.stats[6] < 30) {
                // The two calls differ only in the trailing arguments: 56 when stats[6] < 30,
                // otherwise 0. The same test repeats for every body draw below.
                this.game.drawClipped(this.sprites[0], this.originX - 28, this.originY + 20 + this.offsetY, 56, 69, 56, 69);
            } else {
                this.game.drawClipped(this.sprites[0], this.originX - 28, this.originY + 20 + this.offsetY, 56, 69, 0, 69);
            }
            if (GameCanvas.flags[10] != 0) {
                this.game.drawClipped(this.sprites[13], this.originX - 28 + 10, this.originY + 20 + 29 + this.offsetY, 38, 29, 0, 29);
            }
            if (GameCanvas.flags[11] != 0) {
                this.game.drawClipped(this.sprites[14], this.originX - 28 + 9, this.originY + 20 + 37 + this.offsetY, 45, 31, 0, 31);
            }
            if (GameCanvas.flags[5] != 0) {
                // The last argument steps by 22 per flags[5] value: flags[5] = 2 gives 22 + 4 =
                // 26.
                this.game.drawClipped(this.sprites[15], this.originX - 28 + 14, this.originY + 20 + 39 + this.offsetY, 22, 18, 0, ((GameCanvas.flags[5] - 1) * 22) + 4);
            }
            if (this.quitPrompt == 1) {
                // The prompt uses a 70-high frame in place of the 80-high goal box.
                this.game.drawWoodFrame(GameCanvas.graphics, this.originX - 60, (this.originY - 60) + this.offsetY, 120, 70);
                GameCanvas.graphics.setColor(0, 0, 0);
                BitmapFont.instance.drawAlignedString("要终止吗？", this.originX, (this.originY - 45) + this.offsetY, 1 | 16);
                BitmapFont.instance.drawAlignedString("1.是   2.否", this.originX, ((this.originY - 45) + 20) + this.offsetY, 1 | 16);
            } else {
                this.game.drawWoodFrame(GameCanvas.graphics, this.originX - 60, (this.originY - 60) + this.offsetY, 120, 80);
                GameCanvas.graphics.setColor(0, 0, 0);
                BitmapFont.instance.drawAlignedString("目标数", this.originX, (this.originY - 45) + this.offsetY, 1 | 16);
                BitmapFont.instance.drawAlignedString(new StringBuffer().append(this.values[0]).append(" 个").toString(), this.originX, (this.originY - 20) + this.offsetY, 1 | 16);
                BitmapFont.instance.drawAlignedString("- 确认 -", this.originX, this.originY + this.offsetY, 1 | 16);
            }
        } else if (this.state[0] == 1) {
            if (this.resultType == 0) {
                // With the prompt open during play, only the resting scene is drawn and no
                // counters advance.
                if (this.quitPrompt == 1) {
                    GameCanvas.graphics.drawImage(this.sprites[7], this.originX, (this.originY + 138) - 65, 17);
                    if (GameCanvas.stats[6] < 30) {
                        this.game.drawClipped(this.sprites[0], this.originX - 28, this.originY + 20 + this.offsetY, 56, 69, 56, 69);
                    } else {
                        this.game.drawClipped(this.sprites[0], this.originX - 28, this.originY + 20 + this.offsetY, 56, 69, 0, 69);
                    }
                    if (GameCanvas.flags[10] != 0) {
                        this.game.drawClipped(this.sprites[13], this.originX - 28 + 10, this.originY + 20 + 29 + this.offsetY, 38, 29, 0, 29);
                    }
                    if (GameCanvas.flags[11] != 0) {
                        this.game.drawClipped(this.sprites[14], this.originX - 28 + 9, this.originY + 20 + 37 + this.offsetY, 45, 31, 0, 31);
                    }
                    if (GameCanvas.flags[5] != 0) {
                        this.game.drawClipped(this.sprites[15], this.originX - 28 + 14, this.originY + 20 + 39 + this.offsetY, 22, 18, 0, ((GameCanvas.flags[5] - 1) * 22) + 4);
                    }
                    this.game.drawWoodFrame(GameCanvas.graphics, this.originX - 60, (this.originY - 60) + this.offsetY, 120, 70);
                    GameCanvas.graphics.setColor(0, 0, 0);
                    BitmapFont.instance.drawAlignedString("要终止吗？", this.originX, (this.originY - 45) + this.offsetY, 1 | 16);
                    BitmapFont.instance.drawAlignedString("1.是   2.否", this.originX, ((this.originY - 45) + 20) + this.offsetY, 1 | 16);
                } else {
                    // A shake lasts three paints: state[1] goes 1, then 2, then reaching 3 clears
                    // the flag and resets it to 0.
                    if (this.shaking) {
                        this.state[1] = this.state[1] + 1;
                        if (this.state[1] == 3) {
                            this.shaking = false;
                            this.state[1] = 0;
                        }
                    }
                    if (this.state[3] == 1) {
                        GameCanvas.graphics.drawImage(this.sprites[this.state[2]], this.originX, this.originY + 25 + this.offsetY, this.state[2] < 4 ? 1 | 32 : 1 | 16);
                    }
                    if (this.shaking) {
                        // While shaking, sprites[8] replaces sprites[7]. The body uses base y
                        // originY instead of originY + 20, rises 2 px per shake tick, and uses
                        // trailing row 0 instead of 69.
                        GameCanvas.graphics.drawImage(this.sprites[8], this.originX, this.originY + this.sprites[0].getHeight() - 65, 17);
                        if (GameCanvas.stats[6] < 30) {
                            this.game.drawClipped(this.sprites[0], this.originX - 28, (this.originY - (this.state[1] * 2)) + this.offsetY, 56, 69, 56, 0);
                        } else {
                            this.game.drawClipped(this.sprites[0], this.originX - 28, (this.originY - (this.state[1] * 2)) + this.offsetY, 56, 69, 0, 0);
                        }
                        if (GameCanvas.flags[10] != 0) {
                            this.game.drawClipped(this.sprites[13], this.originX - 28 + 10, ((this.originY - (this.state[1] * 2)) + 29) + this.offsetY, 38, 29, 0, 0);
                        }
                        if (GameCanvas.flags[11] != 0) {
                            this.game.drawClipped(this.sprites[14], this.originX - 28 + 9, ((this.originY - (this.state[1] * 2)) + 37) + this.offsetY, 45, 31, 0, 0);
                        }
                        if (GameCanvas.flags[5] != 0) {
                            this.game.drawClipped(this.sprites[15], this.originX - 28 + 14, ((this.originY - (this.state[1] * 2)) + 39) + this.offsetY, 22, 18, 0, ((GameCanvas.flags[5] - 1) * 22) + 4);
                        }
                    } else {
                        GameCanvas.graphics.drawImage(this.sprites[7], this.originX, this.originY + this.sprites[0].getHeight() - 65, 17);
                        if (GameCanvas.stats[6] < 30) {
                            this.game.drawClipped(this.sprites[0], this.originX - 28, this.originY + 20 + this.offsetY, 56, 69, 56, 69);
                        } else {
                            this.game.drawClipped(this.sprites[0], this.originX - 28, this.originY + 20 + this.offsetY, 56, 69, 0, 69);
                        }
                        if (GameCanvas.flags[10] != 0) {
                            this.game.drawClipped(this.sprites[13], this.originX - 28 + 10, this.originY + 20 + 29 + this.offsetY, 38, 29, 0, 29);
                        }
                        if (GameCanvas.flags[11] != 0) {
                            this.game.drawClipped(this.sprites[14], this.originX - 28 + 9, this.originY + 20 + 37 + this.offsetY, 45, 31, 0, 31);
                        }
                        if (GameCanvas.flags[5] != 0) {
                            this.game.drawClipped(this.sprites[15], this.originX - 28 + 14, this.originY + 20 + 39 + this.offsetY, 22, 18, 0, ((GameCanvas.flags[5] - 1) * 22) + 4);
                        }
                    }
                    if (this.state[3] == 0) {
                        GameCanvas.graphics.drawImage(this.sprites[this.state[2]], this.originX, this.originY + 20 + this.offsetY, this.state[2] < 4 ? 1 | 32 : 1 | 16);
                    }
                    // A hit window opens on shake tick 2 at frames 1 or 3 while rising, or on tick
                    // 0 at frame 5 rising or frame 6 falling. values[2] is not tested, and tick 0
                    // also holds at rest, so the second group can fire with no press.
                    if ((this.state[1] == 2 && ((this.state[2] == 1 || this.state[2] == 3) && this.state[3] == 0)) || (this.state[1] == 0 && ((this.state[2] == 5 && this.state[3] == 0) || (this.state[2] == 6 && this.state[3] == 1)))) {
                        this.values[2] = 10;
                        if (this.values[2] != 0) {
                            this.game.drawClipped(this.sprites[9], this.originX + 20, (this.originY - 50) + this.offsetY, 70, 44, 0, 44);
                            // Vertical offset per frame: 1 → 0, 3 → 32, 5 → 82, 6 → 94. For frame
                            // 3 that gives y = originY - 34 + 32 = originY - 2.
                            GameCanvas.graphics.drawImage(this.sprites[10], this.originX, (this.originY - 34) + (this.state[2] == 1 ? 0 : this.state[2] == 2 ? 12 : this.state[2] == 3 ? 32 : this.state[2] == 4 ? 48 + 10 : this.state[2] == 5 ? 48 + 34 : this.state[2] == 6 ? 48 + 46 : 0), 17);
                        }
                    } else if (this.values[2] < 10 && this.values[2] != 0 && this.state[2] > 3 && !this.shaking) {
                        this.game.drawClipped(this.sprites[9], this.originX + 20, (this.originY - 50) + this.offsetY, 70, 44, 0, 0);
                        if (this.values[3] == 2) {
                            this.state[4] = this.state[4] + 1;
                        }
                    }
                    // Frames freeze while a hit window is open; otherwise they ping-pong 1→6→1,
                    // flipping direction on reaching 6 and again on reaching 1.
                    if (this.values[2] < 10) {
                        if (this.state[3] == 0) {
                            this.state[2] = this.state[2] + 1;
                            if (this.state[2] == 6) {
                                this.state[3] = 1;
                            }
                            if (this.shaking) {
                                this.values[1] = 1;
                            }
                        } else if (this.state[3] == 1) {
                            this.state[2] = this.state[2] - 1;
                            if (this.state[2] == 1) {
                                this.state[3] = 0;
                            }
                            if (!this.shaking) {
                                this.values[1] = 2;
                            }
                        }
                    }
                    // Each phase lasts four paints, then values[2] and values[3] clear. A finished
                    // hit window also zeroes the counter, restarts at frame 1 rising and spends
                    // one try.
                    if (this.values[2] != 0) {
                        this.values[3] = this.values[3] + 1;
                        if (this.values[3] == 4) {
                            if (this.values[2] == 10) {
                                this.state[4] = 0;
                                this.state[2] = 1;
                                this.state[3] = 0;
                                this.remainingTries--;
                                // Running out of tries shows the consolation result; for example,
                                // shakeReward 6 gives attrType 6 % 4 = 2.
                                if (this.remainingTries == 0) {
                                    GameCanvas.soundPlayer.playTrack(15, GameCanvas.soundIndex);
                                    this.resultType = 2;
                                    this.state[0] = 2;
                                    this.attrType = GameCanvas.shakeReward % 4;
                                }
                            }
                            this.values[2] = 0;
                            this.values[3] = 0;
                        }
                    }
                    // Checked every play tick, so the counter equal to the goal ends play with
                    // resultType 1 on that same paint.
                    if (this.state[4] == this.values[0]) {
                        GameCanvas.soundPlayer.playTrack(14, GameCanvas.soundIndex);
                        this.state[0] = 2;
                        this.resultType = 1;
                        if (GameCanvas.shakeReward < 4) {
                            this.attrType = GameCanvas.shakeReward;
                        } else {
                            this.attrType = GameCanvas.shakeReward % 4;
                        }
                    }
                }
            }
        } else if (this.state[0] == 2) {
            this.game.drawWoodFrame(GameCanvas.graphics, this.originX - 60, (this.originY - 60) + this.offsetY, 120, 80);
            GameCanvas.graphics.setColor(0, 0, 0);
            if (this.resultType == 1) {
                // For shakeReward below 4, attrType 3 falls through to the third label, matching
                // the else branch that raises stats[5] in onKey.
                if (GameCanvas.shakeReward < 4) {
                    BitmapFont.instance.drawAlignedString(this.attrType == 0 ? "敏捷" : this.attrType == 1 ? "体力" : "忠诚度", this.originX, (this.originY - 40) + this.offsetY, 1 | 16);
                    BitmapFont.instance.drawAlignedString("提高了", this.originX, (this.originY - 15) + this.offsetY, 1 | 16);
                } else {
                    BitmapFont.instance.drawAlignedString(this.attrType == 0 ? "压力值" : this.attrType == 1 ? "健康值" : this.attrType == 2 ? "清洁度" : "饥饿感", this.originX, (this.originY - 40) + this.offsetY, 1 | 16);
                    // The second line uses one word for attrType 0 or 3 and another for 1 or 2.
                    // This matches the +5 and -5 changes onKey makes for those indices.
                    BitmapFont.instance.drawAlignedString((this.attrType == 0 || this.attrType == 3) ? "提高了" : "减少了", this.originX, (this.originY - 15) + this.offsetY, 1 | 16);
                }
            } else if (this.resultType == 2) {
                BitmapFont.instance.drawAlignedString(this.attrType == 0 ? "压力值" : this.attrType == 1 ? "健康值" : this.attrType == 2 ? "清洁度" : "饥饿感", this.originX, (this.originY - 40) + this.offsetY, 1 | 16);
                BitmapFont.instance.drawAlignedString((this.attrType == 0 || this.attrType == 3) ? "提高了" : "减少了", this.originX, (this.originY - 15) + this.offsetY, 1 | 16);
            }
        }
        // The HUD is drawn on every screen. The digit comes from num.png at x = state[4] * 12 in a
        // 12x17 cell, so a counter of 3 reads column 36.
        GameCanvas.graphics.drawImage(this.sprites[11], this.hudX - 15, this.hudY - 45, 20 | 4);
        this.game.drawClipped(this.sprites[12], this.hudX - 26, this.hudY - 25, 12, 17, this.state[4] * 12, 0);
    }

    public void onKey(int i) {
        switch (i) {
            // Key 8 toggles the prompt unless a result is showing, then falls through to default
            // and returns.
            case 8:
                if (this.resultType == 1 || this.resultType == 2) {
                } else if (this.quitPrompt == 0) {
                    this.quitPrompt = 1;
                } else {
                    this.quitPrompt = 0;
                }
            default:
                return;
            // 49 and 50 are the MIDP key codes for '1' and '2', the prompt's two choices; both do
            // nothing unless the prompt is open.
            case 49:
                if (this.quitPrompt == 1) {
                    this.game.handleExitAction(14, i);
                    return;
                }
                return;
            case 50:
                if (this.quitPrompt == 1) {
                    this.quitPrompt = 0;
                    return;
                }
                return;
            // 53 is the MIDP code for '5'. All three codes act as confirm, and all are ignored
            // while the prompt is open.
            case 53:
            case 131:
            case 148:
                if (this.quitPrompt == 1) {
                    return;
                }
                if (this.state[0] == 0) {
                    this.state[0] = 1;
                    return;
                } else if (this.state[0] == 1) {
                    // A press is taken only when no shake is running and no hit window is open.
                    // Setting values[2] = 1 starts the four-tick phase that paint counts.
                    if (!this.shaking && this.state[1] == 0 && this.values[2] < 10) {
                        this.shaking = true;
                        this.values[2] = 1;
                        GameCanvas.soundPlayer.playTrack(38, GameCanvas.soundIndex);
                        return;
                    }
                    return;
                } else if (this.state[0] == 2) {
                    if (this.resultType == 1) {
                        if (GameCanvas.shakeReward < 4) {
                            // attrType 0, 1 and any other value map to stats[3], stats[1] and
                            // stats[5], raised by 1 up to 200: 199 becomes 200, and 200 stays.
                            if (GameCanvas.stats[this.attrType == 0 ? 3 : this.attrType == 1 ? 1 : 5] < 200) {
                                GameCanvas.stats[this.attrType == 0 ? 3 : this.attrType == 1 ? 1 : 5]++;
                            }
                        } else {
                            // attrType 1 or 2 lowers stats[4] or stats[6] by 5, floored at 0: 7
                            // becomes 2, and 4 becomes 0.
                            if (this.attrType == 1 || this.attrType == 2) {
                                GameCanvas.stats[this.attrType == 1 ? 4 : 6] = GameCanvas.stats[this.attrType == 1 ? 4 : 6] <= 5 ? 0 : GameCanvas.stats[this.attrType == 1 ? 4 : 6] - 5;
                            } else if (GameCanvas.stats[this.attrType == 0 ? 11 : this.attrType == 1 ? 4 : this.attrType == 2 ? 6 : 10] <= 95) {
                                GameCanvas.stats[this.attrType == 0 ? 11 : this.attrType == 1 ? 4 : this.attrType == 2 ? 6 : 10] += 5;
                            }
                        }
                    } else if (this.resultType == 2) {
                        // A failed game applies the same ±5 rules as a success with shakeReward 4
                        // or more.
                        if (this.attrType == 1 || this.attrType == 2) {
                            GameCanvas.stats[this.attrType == 1 ? 4 : 6] = GameCanvas.stats[this.attrType == 1 ? 4 : 6] <= 5 ? 0 : GameCanvas.stats[this.attrType == 1 ? 4 : 6] - 5;
                        } else if (GameCanvas.stats[this.attrType == 0 ? 11 : this.attrType == 1 ? 4 : this.attrType == 2 ? 6 : 10] <= 95) {
                            GameCanvas.stats[this.attrType == 0 ? 11 : this.attrType == 1 ? 4 : this.attrType == 2 ? 6 : 10] += 5;
                        }
                    }
                    // Runs after the stat change, so the reward is written before control leaves.
                    this.game.handleExitAction(14, i);
                    return;
                } else {
                    return;
                }
        }
    }
}
