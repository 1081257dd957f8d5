/*
 * Runs a timed maze mini-game on a square grid of 22, 33 or 44 tiles, one of ten layouts picked in
 * turn from GameCanvas.dayPhase. The constructor loads the grid from a text resource, loads the
 * sprites and sets the start and target tiles. render is called once per frame. While phase is 1
 * it first steps the player, and when GameCanvas.age is 1 a computer-driven second walker, by one
 * tile through moveActors. It then draws an 11x11 window of the grid, the sprites, an optional
 * mini map, the timer bar and the result panels, and counts the timer down. onKeyPressed only sets
 * the player's heading, toggles the mini map and quit prompt, and on the final confirm applies
 * stat changes and calls handleExitAction. Every method shares the map, the two-slot position
 * arrays, the window origin scrollCol/scrollRow and phase, which is 0 before start, 1 while
 * moving, 2 when the target is reached and 3 on timeout.
 */
import javax.microedition.lcdui.Image;

public class MazeScene {

    /**
     * Source of the screen metrics, the shared resource buffer mixData and resourceStream, and the
     * drawing helpers used below.
     */
    GameCanvas game;

    /**
     * Copied from the canvas centre once in the constructor; dialog frames and the mini map are
     * placed relative to this point.
     */
    int panelX;
    int panelY;
    int screenWidth;
    int screenHeight;
    /**
     * Vertical offsets added to nearly every y coordinate; the grid uses only half of viewOffset,
     * while the status bar uses all of it.
     */
    int scrollY;
    int viewOffset;
    /**
     * Set once in the constructor to 1 or 2; value 2 picks the longer success text and, on the
     * final confirm, an extra decrement of stats[0] and stats[7].
     */
    int endingType;
    int moved;
    /**
     * Stays 0 until the first confirm key, becomes 1 while the timer runs, and is set to 2 by the
     * trigger checks or to 3 when the timer runs out.
     */
    byte phase;
    /**
     * 0 while no walker has reached the target, 1 if the player got there first and 2 if the
     * second walker did; once it is non-zero both trigger checks return 2.
     */
    byte itemState;
    /**
     * 1 while the quit confirmation box is shown; steering keys and the mini-map key are ignored
     * then, and the countdown is paused through lastAnimTicks.
     */
    byte quitPrompt;

    /**
     * Tile coordinates of the top-left cell of the 11x11 window; they stay between 0 and n-11,
     * that is 11, 22 or 33 for grids of 22, 33 or 44.
     */
    int scrollCol;
    int scrollRow;

    /**
     * Index 0 is the started flag, 2 the two-frame animation toggle, 3 the randomly chosen result
     * message, 4 the layout number 0-9, and 5 the mini-map toggle.
     */
    int[] state = new int[6];
    /**
     * Sized for the largest layout; smaller layouts fill only the top-left n×n cells, and a cell
     * value of 1 is a wall.
     */
    byte[][] map = new byte[44][44];

    /**
     * Slot 0 is the player and slot 1 the second walker, which is set up only when age is 1. Pixel
     * positions satisfy pos = origin + (tile - window origin) * 16, with origin 32 for x and 44
     * for y; for example tile 20 with scrollCol 11 gives 32 + 9*16 = 176.
     */
    int[] posX = new int[2];
    int[] posY = new int[2];
    int[] tileX = new int[2];
    int[] tileY = new int[2];

    /**
     * Headings are 0 up, 1 right, 2 down, 3 left. Only slot 0 of targetCol/targetRow is ever set
     * or read, and both walkers aim at that single target.
     */
    byte[] direction = new byte[2];
    byte[] targetCol = new byte[2];
    byte[] targetRow = new byte[2];

    /**
     * Slot 0 is the wall tile, 1-3 the player's up, side and down strips, 9-11 the same for the
     * second walker, 6 the target marker, 4 and 5 the timer icon and bar unit, 12-14 optional
     * overlays, and 7 and 8 portraits.
     */
    Image[] images = new Image[16];

    /**
     * All screen metrics are copied here once, so later changes on the canvas are not seen by this
     * scene.
     */
    public MazeScene(GameCanvas gameCanvas) {
        this.game = gameCanvas;
        this.screenWidth = gameCanvas.screenWidth;
        this.screenHeight = gameCanvas.screenHeight;
        this.panelX = gameCanvas.centerX;
        this.panelY = gameCanvas.centerY;
        this.scrollY = gameCanvas.scrollY;
        this.viewOffset = GameCanvas.bobOffset;

        // Wrapping at 9 makes the ten layouts cycle; loadMap then increments dayPhase, so the next
        // scene built gets the next layout.
        if(GameCanvas.dayPhase > 9) {
            GameCanvas.dayPhase = 0;
        }

        this.state[4] = GameCanvas.dayPhase;
        // With more than three plays recorded in cooldowns[15], Math.abs(nextInt() % 3) gives 0, 1
        // or 2, so endingType is 1 a third of the time and 2 otherwise; below that it is always 1.
        if(GameCanvas.cooldowns[15] > 3) {
            if(Math.abs(GameCanvas.random.nextInt() % 3) < 1) {
                this.endingType = 1;
            } else {
                this.endingType = 2;
            }
        } else {
            this.endingType = 1;
        }

        // Layouts 0-2 use a 22 grid with 60 timer ticks, 3-5 a 33 grid with 90, and 6-9 a 44 grid
        // with 120. timeLimit also sets the width of the timer bar's backdrop.
        if(this.state[4] < 3) {
            GameCanvas.actionTimer[0] = 60;
            GameCanvas.timeLimit = 60;
            this.loadMap(22);
        } else if(this.state[4] < 6) {
            GameCanvas.actionTimer[0] = 90;
            GameCanvas.timeLimit = 90;
            this.loadMap(33);
        } else {
            GameCanvas.actionTimer[0] = 120;
            GameCanvas.timeLimit = 120;
            this.loadMap(44);
        }

        // Each createImage call decodes one (offset, length) slice of mixData, and the slices run
        // back to back: 0+135 = 135 and 135+257 = 392 start the next two. The buffer is released
        // once all ten sprites are built.
        try {
            gameCanvas.loadResource("/MixImage_8.dat");
            this.images[0] = Image.createImage(gameCanvas.mixData, 0, 135);
            this.images[1] = Image.createImage(gameCanvas.mixData, 135, 257);
            this.images[2] = Image.createImage(gameCanvas.mixData, 392, 236);
            this.images[3] = Image.createImage(gameCanvas.mixData, 628, 259);
            this.images[9] = Image.createImage(gameCanvas.mixData, 887, 257);
            this.images[10] = Image.createImage(gameCanvas.mixData, 1144, 236);
            this.images[11] = Image.createImage(gameCanvas.mixData, 1380, 259);
            this.images[6] = Image.createImage(gameCanvas.mixData, 1639, 293);
            this.images[4] = Image.createImage(gameCanvas.mixData, 1932, 211);
            this.images[5] = Image.createImage(gameCanvas.mixData, 2143, 100);
            gameCanvas.releaseResourceData();

            // flags[10] values 1, 2 and 3 each select three slices of a second resource; 0 skips
            // the load, and render checks flags[10] before it draws slots 12-14.
            if(GameCanvas.flags[10] != 0) {
                gameCanvas.loadResource("/MixImage_34.dat");
                if(GameCanvas.flags[10] == 1) {
                    this.images[12] = Image.createImage(gameCanvas.mixData, 0, 162);
                    this.images[13] = Image.createImage(gameCanvas.mixData, 495, 166);
                    this.images[14] = Image.createImage(gameCanvas.mixData, 985, 162);
                } else if(GameCanvas.flags[10] == 2) {
                    this.images[12] = Image.createImage(gameCanvas.mixData, 162, 168);
                    this.images[13] = Image.createImage(gameCanvas.mixData, 661, 166);
                    this.images[14] = Image.createImage(gameCanvas.mixData, 1147, 168);
                } else if(GameCanvas.flags[10] == 3) {
                    this.images[12] = Image.createImage(gameCanvas.mixData, 330, 165);
                    this.images[13] = Image.createImage(gameCanvas.mixData, 827, 158);
                    this.images[14] = Image.createImage(gameCanvas.mixData, 1315, 166);
                }
                gameCanvas.releaseResourceData();
            }

            // Portraits are loaded only when age is 1. Slot 8 depends on avatarVariant 0-2, and
            // any other value leaves it null.
            if(GameCanvas.age == 1) {
                this.images[7] = Image.createImage("/avatar_0.png");
                if(GameCanvas.avatarVariant == 0) {
                    this.images[8] = Image.createImage("/avatar_7.png");
                } else if(GameCanvas.avatarVariant == 1) {
                    this.images[8] = Image.createImage("/avatar_2.png");
                } else if(GameCanvas.avatarVariant == 2) {
                    this.images[8] = Image.createImage("/avatar_4.png");
                }
                System.gc();
            }

            // Any failure while loading is swallowed, and the scene goes on with whatever slots
            // were already filled.
            this.images[15] = Image.createImage("/m_bg_0.png");
        } catch(Exception e) {
        }

        // Each case passes the start pixel, the window origin, the target tile, the start tile and
        // both starting headings. Case 3 starts at tile (1,1) with window (0,0), which gives pixel
        // 32+16 = 48 and 44+16 = 60, matching the first two arguments.
        switch(this.state[4]) {
            case 0:
                this.setPositions(176, 188, 11, 11, 0, 1, 20, 20, 3, 3);
                break;
            case 1:
                this.setPositions(176, 188, 11, 11, 0, 1, 20, 20, 3, 0);
                break;
            case 2:
                this.setPositions(176, 188, 11, 11, 0, 1, 20, 20, 3, 3);
                break;
            case 3:
                this.setPositions(48, 60, 0, 0, 32, 31, 1, 1, 1, 2);
                break;
            case 4:
                this.setPositions(176, 188, 22, 22, 0, 1, 31, 31, 3, 0);
                break;
            case 5:
                this.setPositions(48, 188, 0, 22, 32, 1, 1, 31, 0, 1);
                break;
            case 6:
                this.setPositions(48, 188, 0, 33, 43, 1, 1, 42, 0, 1);
                break;
            case 7:
                this.setPositions(48, 188, 0, 33, 43, 1, 1, 42, 1, 1);
                break;
            case 8:
                this.setPositions(176, 60, 33, 0, 0, 42, 42, 1, 3, 2);
                break;
            case 9:
                this.setPositions(48, 188, 0, 33, 43, 1, 1, 42, 1, 0);
        }
    }

    /**
     * Reads "/data<layout>.txt" in full and fills an n×n block row by row, taking cell (i, j) from
     * character i*n + j. For n = 22, row 1 column 3 comes from character 25. So the first n*n
     * characters must be single digits with no line breaks, and a non-digit makes parseByte throw,
     * which stops the filling and leaves the remaining cells at 0.
     */
    private void loadMap(int n) {
        StringBuffer stringBuffer = new StringBuffer();

        try {
            this.game.resourceStream = this.getClass().getResourceAsStream(new StringBuffer().append("/data").append(this.state[4]).append(".txt").toString());
            // available() is taken as the whole resource size, and a single read call is relied on
            // to fill the buffer.
            this.game.mixData = new byte[this.game.resourceStream.available()];
            this.game.resourceStream.read(this.game.mixData, 0, this.game.mixData.length);
            this.game.resourceStream.close();
            stringBuffer.append(new String(this.game.mixData));

            for(int i = 0; i < n; ++i) {
                for(int j = 0; j < n; ++j) {
                    this.map[i][j] = Byte.parseByte(stringBuffer.toString().substring(j + i * n, j + i * n + 1));
                }
            }

        } catch(Exception e) {
        } finally {
            try {
                if(this.game.resourceStream != null) {
                    this.game.resourceStream.close();
                    this.game.resourceStream = null;
                }
            } catch(Exception e) {
            }
        }

        // Runs whether or not the parse succeeded, so dayPhase still moves on to the next layout
        // after a failed load.
        this.game.mixData = null;
        System.gc();
        ++GameCanvas.dayPhase;
    }

    /**
     * Sets slot 0 in full. Slot 1 copies the player's start pixel and start tile and gets its own
     * heading, but only when age is 1, so otherwise slot 1 stays at zero.
     */
    private void setPositions(int posX, int posY, int scrollCol, int scrollRow, int targetCol, int targetRow, int tileX, int tileY, int direction, int rivalDirection) {
        this.posX[0] = posX;
        this.posY[0] = posY;
        this.scrollCol = scrollCol;
        this.scrollRow = scrollRow;
        this.targetCol[0] = (byte)targetCol;
        this.targetRow[0] = (byte)targetRow;
        this.tileX[0] = tileX;
        this.tileY[0] = tileY;
        this.direction[0] = (byte)direction;
        if(GameCanvas.age == 1) {
            this.posX[1] = posX;
            this.posY[1] = posY;
            this.tileX[1] = tileX;
            this.tileY[1] = tileY;
            this.direction[1] = (byte)rivalDirection;
        }

    }

    /**
     * Returns the phase to use after the player's step: 1 to keep moving, 2 to end. Reaching the
     * target sets choice to 1, so the framed summary shows before the dialog panel.
     */
    private byte checkTrigger() {
        byte b = 1;
        // When age is 0 itemState is not consulted, and the message index is 1-4. For any other
        // age the player's arrival records itemState 1 with message index 1-2.
        if(GameCanvas.age == 0) {
            if((this.tileX[0] == this.targetCol[0]) && (this.tileY[0] == this.targetRow[0])) {
                this.state[3] = Math.abs(GameCanvas.random.nextInt() % 4) + 1;
                GameCanvas.soundPlayer.playTrack(14, GameCanvas.soundIndex);
                b = 2;
                GameCanvas.choice = 1;
            }
        } else if(this.itemState == 0) {
            if((this.tileX[0] == this.targetCol[0]) && (this.tileY[0] == this.targetRow[0])) {
                this.state[3] = Math.abs(GameCanvas.random.nextInt() % 2) + 1;
                GameCanvas.soundPlayer.playTrack(14, GameCanvas.soundIndex);
                this.itemState = 1;
                GameCanvas.choice = 1;
                b = 2;
            }
        } else {
            // Once either walker has reached the target, every later call ends the round, even
            // when the player is not on the target.
            b = 2;
        }

        return b;
    }

    /**
     * Same check for the second walker against the shared target: it plays track 15 instead of 14
     * and records itemState 2, so render shows that walker's portrait and messages.
     */
    private byte checkSecondTrigger() {
        byte b = 1;
        if(this.itemState == 0) {
            if((this.tileX[1] == this.targetCol[0]) && (this.tileY[1] == this.targetRow[0])) {
                this.state[3] = Math.abs(GameCanvas.random.nextInt() % 2) + 1;
                GameCanvas.soundPlayer.playTrack(15, GameCanvas.soundIndex);
                b = 2;
                GameCanvas.choice = 1;
                this.itemState = 2;
            }
        } else {
            b = 2;
        }

        return b;
    }

    /**
     * Advances the player one tile in direction[0] and, when age is 1, the second walker one tile
     * in direction[1]. It is called once per render while phase is 1, so movement runs at frame
     * rate and keys only change headings.
     */
    private void moveActors() {
        switch(this.direction[0]) {
        case 0:
            // The step needs a non-wall cell, a non-negative target row and a started game. The
            // wall test is evaluated before the bounds test.
            if((this.map[this.tileY[0] - 1][this.tileX[0]] != 1) && (this.tileY[0] - 1 >= 0) && (this.state[0] != 0)) {
                this.moved = 1;
                if(this.state[4] < 3) {
                    // Inside this band the window scrolls and the player stays on screen row 5.
                    // For example, tileY 16 with scrollRow 11 becomes 15 and 10. The second
                    // walker's pixel y moves the opposite way by 16 so that it stays drawn on its
                    // own tile.
                    if(this.tileY[0] <= 16 && this.tileY[0] > 5) {
                        --this.tileY[0];
                        // The clamp keeps the window inside the grid. At the edge only the tile
                        // index changes here.
                        if(--this.scrollRow < 0) {
                            this.scrollRow = 0;
                        } else {
                            this.posY[1] += 16;
                        }
                    } else {
                        // Outside the band the window is at a grid edge, so the sprite itself
                        // moves 16 pixels.
                        --this.tileY[0];
                        this.posY[0] -= 16;
                    }
                } else if(this.state[4] < 6) {
                    if(this.tileY[0] <= 27 && this.tileY[0] > 5) {
                        --this.tileY[0];
                        if(--this.scrollRow < 0) {
                            this.scrollRow = 0;
                        } else {
                            this.posY[1] += 16;
                        }
                    } else {
                        --this.tileY[0];
                        this.posY[0] -= 16;
                    }
                } else if(this.tileY[0] <= 38 && this.tileY[0] > 5) {
                    --this.tileY[0];
                    if(--this.scrollRow < 0) {
                        this.scrollRow = 0;
                    } else {
                        this.posY[1] += 16;
                    }
                } else {
                    --this.tileY[0];
                    this.posY[0] -= 16;
                }

                // Recomputed after each accepted step; a value of 2 stops render from calling this
                // method again.
                this.phase = this.checkTrigger();
            } else {
                this.moved = 0;
            }
            break;
        case 1:
            if(this.state[4] < 3) {
                // 21, 32 and 43 are the last valid column indices for grids of 22, 33 and 44. The
                // band 5 <= tileX < 16 scrolls the window so that screen column tileX - scrollCol
                // stays 5; for example tileX 5 with scrollCol 0 becomes 6 and 1.
                if(this.map[this.tileY[0]][this.tileX[0] + 1] != 1 && this.tileX[0] + 1 <= 21 && this.state[0] != 0) {
                    this.moved = 1;
                    if(this.tileX[0] < 16 && this.tileX[0] >= 5) {
                        ++this.tileX[0];
                        if(++this.scrollCol > 11) {
                            this.scrollCol = 11;
                        } else {
                            this.posX[1] -= 16;
                        }
                    } else {
                        ++this.tileX[0];
                        this.posX[0] += 16;
                    }

                    this.phase = this.checkTrigger();
                } else {
                    this.moved = 0;
                }
            } else if(this.state[4] < 6) {
                // Same right step for 33-wide grids. The scroll band ends at 27 and the window at
                // 22.
                if(this.map[this.tileY[0]][this.tileX[0] + 1] != 1 && this.tileX[0] + 1 <= 32 && this.state[0] != 0) {
                    if(this.tileX[0] < 27 && this.tileX[0] >= 5) {
                        ++this.tileX[0];
                        if(++this.scrollCol > 22) {
                            this.scrollCol = 22;
                        } else {
                            this.posX[1] -= 16;
                        }
                    } else {
                        ++this.tileX[0];
                        this.posX[0] += 16;
                    }

                    this.phase = this.checkTrigger();
                } else {
                    this.moved = 0;
                }
            } else if(this.map[this.tileY[0]][this.tileX[0] + 1] != 1 && this.tileX[0] + 1 <= 43 && this.state[0] != 0) {
                if(this.tileX[0] < 38 && this.tileX[0] >= 5) {
                    ++this.tileX[0];
                    if(++this.scrollCol > 33) {
                        this.scrollCol = 33;
                    } else {
                        this.posX[1] -= 16;
                    }
                } else {
                    ++this.tileX[0];
                    this.posX[0] += 16;
                }

                this.phase = this.checkTrigger();
            } else {
                this.moved = 0;
            }
            break;
        case 2:
            if(this.state[4] < 3) {
                // Down mirrors the right step on rows. Bands and limits are 16/11 for 22 rows,
                // 27/22 for 33 and 38/33 for 44.
                if((this.map[this.tileY[0] + 1][this.tileX[0]] != 1) && (this.tileY[0] + 1 <= 21) && (this.state[0] != 0)) {
                    if((this.tileY[0] < 16) && (this.tileY[0] >= 5)) {
                        ++this.tileY[0];
                        if(++this.scrollRow > 11) {
                            this.scrollRow = 11;
                        } else {
                            this.posY[1] -= 16;
                        }
                    } else {
                        ++this.tileY[0];
                        this.posY[0] += 16;
                    }

                    this.phase = this.checkTrigger();
                } else {
                    this.moved = 0;
                }
            } else if(this.state[4] < 6) {
                if((this.map[this.tileY[0] + 1][this.tileX[0]] != 1) && (this.tileY[0] + 1 <= 32) && (this.state[0] != 0)) {
                    if((this.tileY[0] < 27) && (this.tileY[0] >= 5)) {
                        ++this.tileY[0];
                        if(++this.scrollRow > 22) {
                            this.scrollRow = 22;
                        } else {
                            this.posY[1] -= 16;
                        }
                    } else {
                        ++this.tileY[0];
                        this.posY[0] += 16;
                    }

                    this.phase = this.checkTrigger();
                } else {
                    this.moved = 0;
                }
            } else if(this.map[this.tileY[0] + 1][this.tileX[0]] != 1 && this.tileY[0] + 1 <= 43 && this.state[0] != 0) {
                if(this.tileY[0] < 38 && this.tileY[0] >= 5) {
                    ++this.tileY[0];
                    if(++this.scrollRow > 33) {
                        this.scrollRow = 33;
                    } else {
                        this.posY[1] -= 16;
                    }
                } else {
                    ++this.tileY[0];
                    this.posY[0] += 16;
                }

                this.phase = this.checkTrigger();
            } else {
                this.moved = 0;
            }
            break;
        case 3:
            // Left mirrors the up step. The band is 5 < tileX <= 16, 27 or 38, and scrolling stops
            // when scrollCol would drop below 0.
            if((this.map[this.tileY[0]][this.tileX[0] - 1] != 1) && (this.tileX[0] - 1 >= 0) && (this.state[0] != 0)) {
                this.moved = 1;
                if(this.state[4] < 3) {
                    if(this.tileX[0] <= 16 && this.tileX[0] > 5) {
                        --this.tileX[0];
                        if(--this.scrollCol < 0) {
                            this.scrollCol = 0;
                        } else {
                            this.posX[1] += 16;
                        }
                    } else {
                        --this.tileX[0];
                        this.posX[0] -= 16;
                    }
                } else if(this.state[4] < 6) {
                    if((this.tileX[0] <= 27) && (this.tileX[0] > 5)) {
                        --this.tileX[0];
                        if(--this.scrollCol < 0) {
                            this.scrollCol = 0;
                        } else {
                            this.posX[1] += 16;
                        }
                    } else {
                        --this.tileX[0];
                        this.posX[0] -= 16;
                    }
                } else if(this.tileX[0] <= 38 && this.tileX[0] > 5) {
                    --this.tileX[0];
                    if(--this.scrollCol < 0) {
                        this.scrollCol = 0;
                    } else {
                        this.posX[1] += 16;
                    }
                } else {
                    --this.tileX[0];
                    this.posX[0] -= 16;
                }

                this.phase = this.checkTrigger();
            } else {
                this.moved = 0;
            }
        }

        // The second walker first steps blindly along its heading, because that heading was chosen
        // after its last step to point at an open cell. It then picks the next heading from the
        // cells around its new tile.
        if(GameCanvas.age == 1) {
            switch(this.direction[1]) {
            case 0:
                // Returning here skips the trigger check for this frame; the return leaves
                // moveActors entirely, since this walker is handled last.
                if(this.tileY[1] - 1 < 0) {
                    return;
                }

                --this.tileY[1];
                this.posY[1] -= 16;
                // With a wall ahead it turns right if that cell is open, otherwise left, and
                // reverses to down only when both sides are walls.
                if(this.map[this.tileY[1] - 1][this.tileX[1]] == 1) {
                    if(this.map[this.tileY[1]][this.tileX[1] + 1] == 0) {
                        this.direction[1] = 1;
                    } else if(this.map[this.tileY[1]][this.tileX[1] - 1] == 0) {
                        this.direction[1] = 3;
                    } else if((this.map[this.tileY[1]][this.tileX[1] + 1] == 1) && (this.map[this.tileY[1]][this.tileX[1] - 1] == 1)) {
                        this.direction[1] = 2;
                    }
                } else if(this.map[this.tileY[1]][this.tileX[1]] == 0) {
                    if((this.map[this.tileY[1]][this.tileX[1] + 1] == 0) && (this.map[this.tileY[1]][this.tileX[1] - 1] == 1)) {
                        if(Math.abs(GameCanvas.random.nextInt() % 3) == 0) {
                            this.direction[1] = 1;
                        } else {
                            this.direction[1] = 0;
                        }
                    } else if((this.map[this.tileY[1]][this.tileX[1] - 1] == 0) && (this.map[this.tileY[1]][this.tileX[1] + 1] == 1)) {
                        if(Math.abs(GameCanvas.random.nextInt() % 3) == 0) {
                            this.direction[1] = 3;
                        } else {
                            this.direction[1] = 0;
                        }
                    } else if((this.map[this.tileY[1]][this.tileX[1] - 1] == 0) && (this.map[this.tileY[1]][this.tileX[1] + 1] == 0)) {
                        if(Math.abs(GameCanvas.random.nextInt() % 2) == 0) {
                            this.direction[1] = 1;
                        } else {
                            this.direction[1] = 3;
                        }
                    } else {
                        this.direction[1] = 0;
                    }
                }

                // phase becomes 2 if this walker has just reached the target or either walker
                // reached it earlier; otherwise it stays 1.
                this.phase = this.checkSecondTrigger();
                break;
            case 1: {
                // limit is the last valid index for the grid size, as in the player's steps.
                int limit;
                if(this.state[4] < 3) {
                    limit = 21;
                } else if(this.state[4] < 6) {
                    limit = 32;
                } else {
                    limit = 43;
                }

                // Running into the right edge still runs the trigger check before leaving.
                if(this.tileX[1] + 1 > limit) {
                    this.phase = this.checkSecondTrigger();
                    return;
                }

                ++this.tileX[1];
                this.posX[1] += 16;
                // The edge counts as a wall ahead. Here up is tried before down, and it reverses
                // to left when both are walls.
                if(this.tileX[1] + 1 > limit || this.map[this.tileY[1]][this.tileX[1] + 1] == 1) {
                    if(this.map[this.tileY[1] - 1][this.tileX[1]] == 0) {
                        this.direction[1] = 0;
                    } else if(this.map[this.tileY[1] + 1][this.tileX[1]] == 0) {
                        this.direction[1] = 2;
                    } else if((this.map[this.tileY[1] - 1][this.tileX[1]] == 1) && (this.map[this.tileY[1] + 1][this.tileX[1]] == 1)) {
                        this.direction[1] = 3;
                    }
                } else if(this.map[this.tileY[1]][this.tileX[1]] == 0) {
                    if((this.map[this.tileY[1] - 1][this.tileX[1]] == 0) && (this.map[this.tileY[1] + 1][this.tileX[1]] == 1)) {
                        if(Math.abs(GameCanvas.random.nextInt() % 3) == 0) {
                            this.direction[1] = 0;
                        } else {
                            this.direction[1] = 1;
                        }
                    } else if((this.map[this.tileY[1] + 1][this.tileX[1]] == 0) && (this.map[this.tileY[1] - 1][this.tileX[1]] == 1)) {
                        if(Math.abs(GameCanvas.random.nextInt() % 3) == 0) {
                            this.direction[1] = 2;
                        } else {
                            this.direction[1] = 1;
                        }
                    } else if((this.map[this.tileY[1] + 1][this.tileX[1]] == 0) && (this.map[this.tileY[1] - 1][this.tileX[1]] == 0)) {
                        if(Math.abs(GameCanvas.random.nextInt() % 2) == 0) {
                            this.direction[1] = 0;
                        } else {
                            this.direction[1] = 2;
                        }
                    } else {
                        this.direction[1] = 1;
                    }
                }

                this.phase = this.checkSecondTrigger();
                break;
            }
            case 2: {
                int limit;
                if(this.state[4] < 3) {
                    limit = 21;
                } else if(this.state[4] < 6) {
                    limit = 32;
                } else {
                    limit = 43;
                }

                // Unlike right and left, hitting the bottom edge leaves without a trigger check.
                if(this.tileY[1] + 1 > limit) {
                    return;
                }

                ++this.tileY[1];
                this.posY[1] += 16;
                // The bottom edge is not checked again after the step, only a wall below, so it
                // relies on the grid's border cells being walls.
                if(this.map[this.tileY[1] + 1][this.tileX[1]] == 1) {
                    if(this.map[this.tileY[1]][this.tileX[1] + 1] == 0) {
                        this.direction[1] = 1;
                    } else if(this.map[this.tileY[1]][this.tileX[1] - 1] == 0) {
                        this.direction[1] = 3;
                    } else if((this.map[this.tileY[1]][this.tileX[1] + 1] == 1) && (this.map[this.tileY[1]][this.tileX[1] - 1] == 1)) {
                        this.direction[1] = 0;
                    }
                } else if(this.map[this.tileY[1]][this.tileX[1]] == 0) {
                    if((this.map[this.tileY[1]][this.tileX[1] + 1] == 0) && (this.map[this.tileY[1]][this.tileX[1] - 1] == 1)) {
                        if(Math.abs(GameCanvas.random.nextInt() % 3) == 0) {
                            this.direction[1] = 1;
                        } else {
                            this.direction[1] = 2;
                        }
                    } else if((this.map[this.tileY[1]][this.tileX[1] - 1] == 0) && (this.map[this.tileY[1]][this.tileX[1] + 1] == 1)) {
                        if(Math.abs(GameCanvas.random.nextInt() % 3) == 0) {
                            this.direction[1] = 3;
                        } else {
                            this.direction[1] = 2;
                        }
                    } else if((this.map[this.tileY[1]][this.tileX[1] - 1] == 0) && (this.map[this.tileY[1]][this.tileX[1] + 1] == 0)) {
                        if(Math.abs(GameCanvas.random.nextInt() % 2) == 0) {
                            this.direction[1] = 1;
                        } else {
                            this.direction[1] = 3;
                        }
                    } else {
                        this.direction[1] = 2;
                    }
                }

                this.phase = this.checkSecondTrigger();
                break;
            }
            case 3:
                // Hitting the left edge runs the trigger check before leaving, as on the right
                // edge.
                if(this.tileX[1] - 1 < 0) {
                    this.phase = this.checkSecondTrigger();
                    return;
                }

                --this.tileX[1];
                this.posX[1] -= 16;
                // A wall or the left edge ahead makes it try up, then down, and reverse to right
                // when both are walls.
                if(this.tileX[1] - 1 < 0 || this.map[this.tileY[1]][this.tileX[1] - 1] == 1) {
                    if(this.map[this.tileY[1] - 1][this.tileX[1]] == 0) {
                        this.direction[1] = 0;
                    } else if(this.map[this.tileY[1] + 1][this.tileX[1]] == 0) {
                        this.direction[1] = 2;
                    } else if((this.map[this.tileY[1] - 1][this.tileX[1]] == 1) && (this.map[this.tileY[1] + 1][this.tileX[1]] == 1)) {
                        this.direction[1] = 1;
                    }
                } else if(this.map[this.tileY[1]][this.tileX[1]] == 0) {
                    if((this.map[this.tileY[1] - 1][this.tileX[1]] == 0) && (this.map[this.tileY[1] + 1][this.tileX[1]] == 1)) {
                        if(Math.abs(GameCanvas.random.nextInt() % 3) == 0) {
                            this.direction[1] = 0;
                        } else {
                            this.direction[1] = 3;
                        }
                    } else if((this.map[this.tileY[1] + 1][this.tileX[1]] == 0) && (this.map[this.tileY[1] - 1][this.tileX[1]] == 1)) {
                        if(Math.abs(GameCanvas.random.nextInt() % 3) == 0) {
                            this.direction[1] = 2;
                        } else {
                            this.direction[1] = 3;
                        }
                    } else if((this.map[this.tileY[1] + 1][this.tileX[1]] == 0) && (this.map[this.tileY[1] - 1][this.tileX[1]] == 0)) {
                        if(Math.abs(GameCanvas.random.nextInt() % 2) == 0) {
                            this.direction[1] = 0;
                        } else {
                            this.direction[1] = 2;
                        }
                    } else {
                        this.direction[1] = 3;
                    }
                }

                this.phase = this.checkSecondTrigger();
            }
        }
    }

    /**
     * Draws one frame and also drives the game: movement, the frame toggle, the countdown and the
     * timeout all happen here, so the scene advances only as often as render is called.
     */
    public void render() {
        if(this.phase == 1 /* navigating */) {
            this.moveActors();
        }

        // The target marker is drawn only when the window sits at the origin its layout places the
        // target in. targetCol % 11 then equals the target's screen column; for layout 5, target
        // column 32 with window 22 gives 32 % 11 = 10 = 32 - 22. animTicks % 2 * 2 makes it shift
        // by 0 or 2 pixels.
        switch(this.state[4]) {
        case 0:
        case 1:
        case 2:
        case 4:
            if(this.scrollCol == 0 && this.scrollRow == 0) {
                this.game.drawMirrored(GameCanvas.graphics, this.images[6], 32 + this.targetCol[0] % 11 * 16 + this.game.scrollX + (int)GameCanvas.animTicks[0] % 2 * 2, 44 + this.targetRow[0] % 11 * 16 + this.scrollY - this.viewOffset / 2, 18, 18, 18, 0);
            }
            break;
        case 5:
            if(this.scrollCol == 22 && this.scrollRow == 0) {
                this.game.drawClipped(this.images[6], 32 + this.targetCol[0] % 11 * 16 - (int)GameCanvas.animTicks[0] % 2 * 2 + this.game.scrollX, 44 + this.targetRow[0] % 11 * 16 + this.scrollY - this.viewOffset / 2, 18, 18, 0, 18);
            }
            break;
        case 6:
        case 7:
        case 9:
            if(this.scrollCol == 33 && this.scrollRow == 0) {
                this.game.drawClipped(this.images[6], 32 + this.targetCol[0] % 11 * 16 - (int)GameCanvas.animTicks[0] % 2 * 2 + this.game.scrollX, 44 + this.targetRow[0] % 11 * 16 + this.scrollY - this.viewOffset / 2, 18, 18, 0, 18);
            }
            break;
        case 3:
            if(this.scrollCol == 22 && this.scrollRow == 22) {
                this.game.drawClipped(this.images[6], 32 + this.targetCol[0] % 11 * 16 - (int)GameCanvas.animTicks[0] % 2 * 2 + this.game.scrollX, 44 + this.targetRow[0] % 11 * 16 + this.scrollY - this.viewOffset / 2, 18, 18, 0, 18);
            }
            break;
        case 8:
            if(this.scrollCol == 0 && this.scrollRow == 33) {
                this.game.drawMirrored(GameCanvas.graphics, this.images[6], 32 + this.targetCol[0] % 11 * 16 + (int)GameCanvas.animTicks[0] % 2 * 2 + this.game.scrollX, 44 + this.targetRow[0] % 11 * 16 + this.scrollY - this.viewOffset / 2, 18, 18, 18, 0);
            }
        }

        // Only walls are drawn. Tile (col,row) of the window lands at x = 32 + col*16 and y = 44 +
        // row*16, offset by scrollX and by scrollY minus half of viewOffset, so the window spans
        // 176 pixels each way.
        for(int col = 0; col < 11; ++col) {
            for(int row = 0; row < 11; ++row) {
                if(this.map[row + this.scrollRow][col + this.scrollCol] == 1) {
                    GameCanvas.graphics.drawImage(this.images[0], 0 + col * 16 + 32 + this.game.scrollX, 0 + row * 16 + 44 + this.scrollY - this.viewOffset / 2, 20);
                }
            }
            GameCanvas.graphics.setColor(0xFF, 0, 0);
        }

        // state[2] picks the frame. Vertical strips are 24 high and drawn 4 pixels above the
        // 16-pixel tile, and side strips are 24 wide and drawn 4 pixels to the left. The two
        // frames differ only in the last argument pair, (0,0) or (0,24).
        switch(this.direction[0]) {
        case 0:
            if(this.state[2] == 0) {
                this.game.drawClipped(this.images[1], this.posX[0] + this.game.scrollX, this.posY[0] - 4 + this.scrollY - this.viewOffset / 2, 14, 24, 0, 0);
                if(GameCanvas.flags[10] != 0) {
                    this.game.drawClipped(this.images[12], this.posX[0] + 2 + this.game.scrollX, this.posY[0] - 4 + 10 + this.scrollY - this.viewOffset / 2, 10, 11, 0, 0);
                }
            } else {
                this.game.drawClipped(this.images[1], this.posX[0] + this.game.scrollX, this.posY[0] - 4 + this.scrollY - this.viewOffset / 2, 14, 24, 0, 24);
                if(GameCanvas.flags[10] != 0) {
                    this.game.drawClipped(this.images[12], this.posX[0] + 2 + this.game.scrollX, this.posY[0] - 4 + 10 + this.scrollY - this.viewOffset / 2, 10, 11, 0, 11);
                }
            }
            break;
        case 1:
            if(this.state[2] == 0) {
                this.game.drawClipped(this.images[2], this.posX[0] - 4 + this.game.scrollX, this.posY[0] + this.scrollY - this.viewOffset / 2, 24, 14, 0, 0);
                if(GameCanvas.flags[10] != 0) {
                    this.game.drawClipped(this.images[13], this.posX[0] - 4 + 3 + this.game.scrollX, this.posY[0] + 2 + this.scrollY - this.viewOffset / 2, 11, 10, 0, 0);
                }
            } else {
                this.game.drawClipped(this.images[2], this.posX[0] - 4 + this.game.scrollX, this.posY[0] + this.scrollY - this.viewOffset / 2, 24, 14, 0, 14);
                if(GameCanvas.flags[10] != 0) {
                    this.game.drawClipped(this.images[13], this.posX[0] - 4 + 3 + this.game.scrollX, this.posY[0] + 2 + this.scrollY - this.viewOffset / 2, 11, 10, 0, 10);
                }
            }
            break;
        case 2:
            if(this.state[2] == 0) {
                this.game.drawClipped(this.images[3], this.posX[0] + this.game.scrollX, this.posY[0] - 4 + this.scrollY - this.viewOffset / 2, 14, 24, 0, 0);
                if(GameCanvas.flags[10] != 0) {
                    this.game.drawClipped(this.images[14], this.posX[0] + 2 + this.game.scrollX, this.posY[0] - 4 + 3 + this.scrollY - this.viewOffset / 2, 10, 11, 0, 0);
                }
            } else {
                this.game.drawClipped(this.images[3], this.posX[0] + this.game.scrollX, this.posY[0] - 4 + this.scrollY - this.viewOffset / 2, 14, 24, 0, 24);
                if(GameCanvas.flags[10] != 0) {
                    this.game.drawClipped(this.images[14], this.posX[0] + 2 + this.game.scrollX, this.posY[0] - 4 + 3 + this.scrollY - this.viewOffset / 2, 10, 11, 0, 11);
                }
            }
            break;
        case 3:
            if(this.state[2] == 0) {
                // Heading left reuses the side strip through drawMirrored, with the frame selector
                // pair swapped to (0,0) and (14,0). The overlay is offset 11 pixels instead of 3
                // because it is mirrored.
                this.game.drawMirrored(GameCanvas.graphics, this.images[2], this.posX[0] - 4 + this.game.scrollX, this.posY[0] + this.scrollY - this.viewOffset / 2, 24, 14, 0, 0);
                if(GameCanvas.flags[10] != 0) {
                    this.game.drawMirrored(GameCanvas.graphics, this.images[13], this.posX[0] - 4 + 11 + this.game.scrollX, this.posY[0] + 2 + this.scrollY - this.viewOffset / 2, 11, 10, 0, 0);
                }
            } else {
                this.game.drawMirrored(GameCanvas.graphics, this.images[2], this.posX[0] - 4 + this.game.scrollX, this.posY[0] + this.scrollY - this.viewOffset / 2, 24, 14, 14, 0);
                if(GameCanvas.flags[10] != 0) {
                    this.game.drawMirrored(GameCanvas.graphics, this.images[13], this.posX[0] - 4 + 11 + this.game.scrollX, this.posY[0] + 2 + this.scrollY - this.viewOffset / 2, 11, 10, 10, 0);
                }
            }
        }

        // The second walker is drawn only when its pixel position lies on the window: x from 32 to
        // 192 is columns 0 to 10, since 32 + 10*16 = 192, and likewise y from 44 to 204.
        if(GameCanvas.age == 1 && (this.posX[1] > 31 && this.posX[1] < 193 && this.posY[1] > 43 && this.posY[1] < 205)) {
            switch(this.direction[1]) {
            case 0:
                if(this.state[2] == 0) {
                    this.game.drawClipped(this.images[9], this.posX[1] + this.game.scrollX, this.posY[1] - 4 + this.scrollY - this.viewOffset / 2, 14, 24, 0, 0);
                } else {
                    this.game.drawClipped(this.images[9], this.posX[1] + this.game.scrollX, this.posY[1] - 4 + this.scrollY - this.viewOffset / 2, 14, 24, 0, 24);
                }
                break;
            case 1:
                if(this.state[2] == 0) {
                    this.game.drawClipped(this.images[10], this.posX[1] - 4 + this.game.scrollX, this.posY[1] + this.scrollY - this.viewOffset / 2, 24, 14, 0, 0);
                } else {
                    this.game.drawClipped(this.images[10], this.posX[1] - 4 + this.game.scrollX, this.posY[1] + this.scrollY - this.viewOffset / 2, 24, 14, 0, 14);
                }
                break;
            case 2:
                if(this.state[2] == 0) {
                    this.game.drawClipped(this.images[11], this.posX[1] + this.game.scrollX, this.posY[1] - 4 + this.scrollY - this.viewOffset / 2, 14, 24, 0, 0);
                } else {
                    this.game.drawClipped(this.images[11], this.posX[1] + this.game.scrollX, this.posY[1] - 4 + this.scrollY - this.viewOffset / 2, 14, 24, 0, 24);
                }
                break;
            case 3:
                if(this.state[2] == 0) {
                    this.game.drawMirrored(GameCanvas.graphics, this.images[10], this.posX[1] - 4 + this.game.scrollX, this.posY[1] + this.scrollY - this.viewOffset / 2, 24, 14, 0, 0);
                } else {
                    this.game.drawMirrored(GameCanvas.graphics, this.images[10], this.posX[1] - 4 + this.game.scrollX, this.posY[1] + this.scrollY - this.viewOffset / 2, 24, 14, 14, 0);
                }
            }
        }

        // Flips once per render, so both walkers alternate between their two frames on every
        // frame.
        if(this.state[2] == 0) {
            this.state[2] = 1;
        } else {
            this.state[2] = 0;
        }

        // The mini map is drawn at 2 pixels per tile inside a 3-pixel border. Panel sides are
        // 22*2+6 = 50, 33*2+6 = 72 and 44*2+6 = 94, shifted left by 22 or 44 for the larger grids.
        // Red marks the player, blue the second walker and green the target; walls are not drawn.
        if(this.state[5] == 1) {
            if(this.state[4] < 3) {
                GameCanvas.graphics.setColor(0xB6, 0x92, 0x55);
                GameCanvas.graphics.fillRect(this.panelX + 38 + 30, 4 + this.scrollY, 50, 50);
                GameCanvas.graphics.setColor(0x6D, 0x49, 8);
                GameCanvas.graphics.fillRect(this.panelX + 38 + 30, 4 + this.scrollY, 3, 50);
                GameCanvas.graphics.fillRect(this.panelX + 41 + 30 + 44, 4 + this.scrollY, 3, 50);
                GameCanvas.graphics.fillRect(this.panelX + 38 + 30, 4 + this.scrollY, 47, 3);
                GameCanvas.graphics.fillRect(this.panelX + 38 + 30, 51 + this.scrollY, 50, 3);
                GameCanvas.graphics.setColor(0xFF, 0, 0);
                GameCanvas.graphics.fillRect(this.panelX + 41 + 30 + this.tileX[0] * 2, 7 + this.tileY[0] * 2 + this.scrollY, 2, 2);
                if(GameCanvas.age == 1) {
                    GameCanvas.graphics.setColor(0, 0, 255);
                    GameCanvas.graphics.fillRect(this.panelX + 41 + 30 + this.tileX[1] * 2, 7 + this.tileY[1] * 2 + this.scrollY, 2, 2);
                }
                GameCanvas.graphics.setColor(0, 0xFF, 0);
                GameCanvas.graphics.fillRect(this.panelX + 41 + 30 + this.targetCol[0] * 2, 7 + this.targetRow[0] * 2 + this.scrollY, 2, 2);
            } else if(this.state[4] < 6) {
                GameCanvas.graphics.setColor(0xB6, 0x92, 0x55);
                GameCanvas.graphics.fillRect(this.panelX + 38 + 30 - 22, 4 + this.scrollY, 72, 72);
                GameCanvas.graphics.setColor(0x6D, 0x49, 8);
                GameCanvas.graphics.fillRect(this.panelX + 38 + 30 - 22, 4 + this.scrollY, 3, 72);
                GameCanvas.graphics.fillRect(this.panelX + 41 + 30 - 22 + 44 + 22, 4 + this.scrollY, 3, 72);
                GameCanvas.graphics.fillRect(this.panelX + 38 + 30 - 22, 4 + this.scrollY, 69, 3);
                GameCanvas.graphics.fillRect(this.panelX + 38 + 30 - 22, 73 + this.scrollY, 72, 3);
                GameCanvas.graphics.setColor(0xFF, 0, 0);
                GameCanvas.graphics.fillRect(this.panelX + 41 + 30 - 22 + this.tileX[0] * 2, 7 + this.tileY[0] * 2 + this.scrollY, 2, 2);
                if(GameCanvas.age == 1) {
                    GameCanvas.graphics.setColor(0, 0, 255);
                    GameCanvas.graphics.fillRect(this.panelX + 41 + 30 - 22 + this.tileX[1] * 2, 7 + this.tileY[1] * 2 + this.scrollY, 2, 2);
                }
                GameCanvas.graphics.setColor(0, 0xFF, 0);
                GameCanvas.graphics.fillRect(this.panelX + 41 + 30 - 22 + this.targetCol[0] * 2, 7 + this.targetRow[0] * 2 + this.scrollY, 2, 2);
            } else {
                GameCanvas.graphics.setColor(0xB6, 0x92, 0x55);
                GameCanvas.graphics.fillRect(this.panelX + 38 + 30 - 44, 4 + this.scrollY, 94, 94);
                GameCanvas.graphics.setColor(0x6D, 0x49, 8);
                GameCanvas.graphics.fillRect(this.panelX + 38 + 30 - 44, 4 + this.scrollY, 3, 94);
                GameCanvas.graphics.fillRect(this.panelX + 41 + 30 - 44 + 44 + 44, 4 + this.scrollY, 3, 94);
                GameCanvas.graphics.fillRect(this.panelX + 38 + 30 - 44, 4 + this.scrollY, 91, 3);
                GameCanvas.graphics.fillRect(this.panelX + 38 + 30 - 44, 95 + this.scrollY, 94, 3);
                GameCanvas.graphics.setColor(0xFF, 0, 0);
                GameCanvas.graphics.fillRect(this.panelX + 41 + 30 - 44 + this.tileX[0] * 2, 7 + this.tileY[0] * 2 + this.scrollY, 2, 2);
                if(GameCanvas.age == 1) {
                    GameCanvas.graphics.setColor(0, 0, 255);
                    GameCanvas.graphics.fillRect(this.panelX + 41 + 30 - 44 + this.tileX[1] * 2, 7 + this.tileY[1] * 2 + this.scrollY, 2, 2);
                }
                GameCanvas.graphics.setColor(0, 0xFF, 0);
                GameCanvas.graphics.fillRect(this.panelX + 41 + 30 - 44 + this.targetCol[0] * 2, 7 + this.targetRow[0] * 2 + this.scrollY, 2, 2);
            }
        }

        // The status strip at the bottom is four nested rectangles, each inset one pixel, starting
        // 266 pixels down and moved by viewOffset and scrollY.
        GameCanvas.graphics.setColor(0, 0, 85);
        GameCanvas.graphics.fillRect(0, 266 - this.viewOffset + this.scrollY, this.screenWidth, this.screenHeight - 266 + this.viewOffset - this.scrollY);
        GameCanvas.graphics.setColor(109, 109, 179);
        GameCanvas.graphics.fillRect(1, 267 - this.viewOffset + this.scrollY, this.screenWidth - 2, this.screenHeight - 266 + this.viewOffset - 2 - this.scrollY);
        GameCanvas.graphics.setColor(219, 219, 255);
        GameCanvas.graphics.fillRect(2, 268 - this.viewOffset + this.scrollY, this.screenWidth - 4, this.screenHeight - 266 + this.viewOffset - 4 - this.scrollY);
        GameCanvas.graphics.setColor(109, 109, 179);
        GameCanvas.graphics.fillRect(3, 269 - this.viewOffset + this.scrollY, this.screenWidth - 6, this.screenHeight - 266 + this.viewOffset - 6 - this.scrollY);
        GameCanvas.graphics.drawImage(this.images[4], 6, 269 - this.viewOffset + 7 + this.scrollY, 20);
        GameCanvas.graphics.setColor(0, 0, 85);
        // The backdrop is timeLimit + 3 wide, so its width depends on the layout's time.
        GameCanvas.graphics.fillRect(9 + this.images[4].getWidth(), 269 - this.viewOffset + 7 + this.scrollY, GameCanvas.timeLimit + 3, 10);
        GameCanvas.graphics.setColor(73, 73, 85);
        GameCanvas.graphics.fillRect(9 + this.images[4].getWidth(), 269 - this.viewOffset + 8 + this.scrollY, GameCanvas.timeLimit + 3, 9);

        // The count of bar units is actionTimer*100/60*62 in integer steps, divided by 100 and
        // rounded up when the tens digit exceeds 5. 60 ticks left gives 6200 and so 62 units, 30
        // gives 31 units, 90 gives 93, and 1 gives 62, whose tens digit 6 rounds up to 1.
        int barWidth = GameCanvas.actionTimer[0] * 100 / 60 * 62;
        int barTicks;
        if(barWidth / 10 % 10 > 5) {
            barTicks = barWidth / 100 + 1;
        } else {
            barTicks = barWidth / 100;
        }

        // Each unit image is drawn one pixel to the right of the previous one, so the bar is
        // barTicks pixels wide, plus whatever width the unit image has.
        for(int i = 0; i < barTicks; ++i) {
            GameCanvas.graphics.drawImage(this.images[5], 9 + this.images[4].getWidth() + i, 269 - this.viewOffset + 7 + this.scrollY, 20);
        }

        GameCanvas.graphics.setColor(0xFF, 0xFF, 0xFF);
        // A fixed label sits just above the status strip at the left edge. The mini map it goes
        // with is toggled by key 42.
        BitmapFont.instance.drawAlignedString("*:\u5c0f\u5730\u56fe", 1, 252 - this.viewOffset + this.scrollY, 20);

        // Both result phases show two screens in turn: while choice is 1 a framed summary in the
        // middle, and after the first confirm sets choice to 0, a dialog panel at the bottom.
        if(this.phase == 2) {
            if(GameCanvas.choice == 1) {
                // When age is 1 the summary text depends only on which walker arrived first.
                // Otherwise it shows the success lines for endingType plus the elapsed time, or a
                // single text entry once cooldowns[15] is 3 or more.
                if(GameCanvas.age == 1) {
                    this.game.drawWoodFrame(GameCanvas.graphics, this.panelX - 60, this.panelY - 80 + this.scrollY, 120, 90);
                    if(this.itemState == 1) {
                        this.game.drawColoredText(6, 27, this.panelX, this.panelY - 70 + this.scrollY, 17, 16);
                    } else if(this.itemState == 2) {
                        this.game.drawColoredText(6, 28, this.panelX, this.panelY - 70 + this.scrollY, 17, 16);
                    }
                } else {
                    this.game.drawWoodFrame(GameCanvas.graphics, this.panelX - 60, this.panelY - 80 + this.scrollY, 120, 110);
                    if(GameCanvas.cooldowns[15] < 3) {
                        GameCanvas.graphics.setColor(0x00, 0x00, 0x00);
                        if(this.endingType == 2) {
                            BitmapFont.instance.drawAlignedString("< \u6e38\u620f\u6210\u529f >", this.panelX, this.panelY - 70 + this.scrollY, 17);
                            BitmapFont.instance.drawAlignedString("\u667a\u529b\uff0c\u4f53\u529b\u63d0\u9ad8", this.panelX, this.panelY - 70 + 16 + this.scrollY, 17);
                            BitmapFont.instance.drawAlignedString("\uff0c\u9b45\u529b\uff0c\u597d\u611f\u5ea6", this.panelX, this.panelY - 70 + 32 + this.scrollY, 17);
                            BitmapFont.instance.drawAlignedString("\u51cf\u5c11\u4e86\u3002", this.panelX, this.panelY - 70 + 48 + this.scrollY, 17);
                        } else if(this.endingType == 1) {
                            BitmapFont.instance.drawAlignedString("< \u6e38\u620f\u6210\u529f >", this.panelX, this.panelY - 70 + this.scrollY, 17);
                            BitmapFont.instance.drawAlignedString("\u667a\u529b\u548c\u4f53\u529b\u63d0", this.panelX, this.panelY - 70 + 16 + this.scrollY, 17);
                            BitmapFont.instance.drawAlignedString("\u9ad8\u4e86\u3002", this.panelX, this.panelY - 70 + 32 + this.scrollY, 17);
                        }

                        // Elapsed seconds are the layout's full time minus the ticks left. For
                        // example, a 90-tick layout finished with 35 left shows 55.
                        if(this.state[4] < 3) {
                            BitmapFont.instance.drawAlignedString(new StringBuffer().append("\u5230\u8fbe\u65f6\u95f4: ").append(Integer.toString(60 - GameCanvas.actionTimer[0])).append(" \u79d2").toString(), this.panelX, this.panelY - 70 + 80 + this.scrollY, 17);
                        } else if(this.state[4] < 6) {
                            BitmapFont.instance.drawAlignedString(new StringBuffer().append("\u5230\u8fbe\u65f6\u95f4: ").append(Integer.toString(90 - GameCanvas.actionTimer[0])).append(" \u79d2").toString(), this.panelX, this.panelY - 70 + 80 + this.scrollY, 17);
                        } else {
                            BitmapFont.instance.drawAlignedString(new StringBuffer().append("\u5230\u8fbe\u65f6\u95f4: ").append(Integer.toString(120 - GameCanvas.actionTimer[0])).append(" \u79d2").toString(), this.panelX, this.panelY - 70 + 80 + this.scrollY, 17);
                        }
                    } else {
                        this.game.drawColoredText(6, 29, this.panelX, this.panelY - 70 + this.scrollY, 17, 16);
                    }
                }
            } else {
                // The bottom panel's message comes from state[3], chosen at random when the round
                // ended. When age is 1 it also depends on the winner and on avatarVariant, and it
                // shows portrait 7 at the left for the player or portrait 8 at the right for the
                // second walker.
                this.game.drawBorderPanel(GameCanvas.graphics, 0, this.screenHeight - 84, this.screenWidth, 84);
                if(GameCanvas.age == 1) {
                    if(this.itemState == 1) {
                        if(this.state[3] == 1) {
                            GameCanvas.graphics.drawImage(this.images[7], 0, this.screenHeight - 84 - this.images[7].getHeight(), 20);
                            this.game.drawColoredText(24, 63, this.panelX - 70, this.screenHeight - 64, 20, 16);
                        } else if(this.state[3] == 2) {
                            GameCanvas.graphics.drawImage(this.images[7], 0, this.screenHeight - 84 - this.images[7].getHeight(), 20);
                            this.game.drawColoredText(24, 64, this.panelX - 70, this.screenHeight - 64, 20, 16);
                        }
                    } else if(this.itemState == 2) {
                        if(GameCanvas.avatarVariant == 0) {
                            if(this.state[3] == 1) {
                                GameCanvas.graphics.drawImage(this.images[8], this.screenWidth, this.screenHeight - 84 - this.images[8].getHeight(), 24);
                                this.game.drawColoredText(24, 65, this.panelX - 70, this.screenHeight - 64, 20, 16);
                            } else if(this.state[3] == 2) {
                                GameCanvas.graphics.drawImage(this.images[8], this.screenWidth, this.screenHeight - 84 - this.images[8].getHeight(), 24);
                                this.game.drawColoredText(24, 66, this.panelX - 70, this.screenHeight - 64, 20, 16);
                            }
                        } else if(GameCanvas.avatarVariant == 1) {
                            if(this.state[3] == 1) {
                                GameCanvas.graphics.drawImage(this.images[8], this.screenWidth, this.screenHeight - 84 - this.images[8].getHeight(), 24);
                                this.game.drawColoredText(4, 29, this.panelX - 70, this.screenHeight - 64, 20, 16);
                            } else if(this.state[3] == 2) {
                                GameCanvas.graphics.drawImage(this.images[8], this.screenWidth, this.screenHeight - 84 - this.images[8].getHeight(), 24);
                                this.game.drawColoredText(4, 30, this.panelX - 70, this.screenHeight - 64, 20, 16);
                            }
                        } else if(GameCanvas.avatarVariant == 2) {
                            if(this.state[3] == 1) {
                                GameCanvas.graphics.drawImage(this.images[8], this.screenWidth, this.screenHeight - 84 - this.images[8].getHeight(), 24);
                                this.game.drawColoredText(4, 31, this.panelX - 70, this.screenHeight - 64, 20, 16);
                            } else if(this.state[3] == 2) {
                                GameCanvas.graphics.drawImage(this.images[8], this.screenWidth, this.screenHeight - 84 - this.images[8].getHeight(), 24);
                                this.game.drawColoredText(4, 32, this.panelX - 70, this.screenHeight - 64, 20, 16);
                            }
                        }
                    }
                } else if(this.state[3] == 1) {
                    // When age is not 1 there is no portrait: message indexes 1-4 map to text
                    // entries 24 to 27 of group 24.
                    this.game.drawColoredText(24, 24, this.panelX - 70, this.screenHeight - 64, 20, 16);
                } else if(this.state[3] == 2) {
                    this.game.drawColoredText(24, 25, this.panelX - 70, this.screenHeight - 64, 20, 16);
                } else if(this.state[3] == 3) {
                    this.game.drawColoredText(24, 26, this.panelX - 70, this.screenHeight - 64, 20, 16);
                } else if(this.state[3] == 4) {
                    this.game.drawColoredText(24, 27, this.panelX - 70, this.screenHeight - 64, 20, 16);
                }
            }
        } else if(this.phase == 3) {
            // On timeout the summary is a fixed line of text. The following panel shows one of
            // three entries picked by state[3], which was set to 1-3 when time ran out.
            if(GameCanvas.choice == 1) {
                this.game.drawWoodFrame(GameCanvas.graphics, this.panelX - 60, this.panelY - 40 + this.scrollY, 120, 40);
                GameCanvas.graphics.setColor(0, 0, 0);
                BitmapFont.instance.drawAlignedString("\u6e38\u620f\u5931\u8d25", this.panelX, this.panelY - 25 + this.scrollY, 17);
            } else {
                this.game.drawBorderPanel(GameCanvas.graphics, 0, this.screenHeight - 84, this.screenWidth, 84);
                if(this.state[3] == 1) {
                    this.game.drawColoredText(24, 28, this.panelX - 70, this.screenHeight - 64, 20, 16);
                } else if(this.state[3] == 2) {
                    this.game.drawColoredText(24, 29, this.panelX - 70, this.screenHeight - 64, 20, 16);
                } else if(this.state[3] == 3) {
                    this.game.drawColoredText(24, 30, this.panelX - 70, this.screenHeight - 64, 20, 16);
                }
            }
        } else if(this.phase == 1) {
            // The timer loses one tick only when animTicks is exactly one ahead of lastAnimTicks,
            // and lastAnimTicks then catches up. While the quit prompt has set lastAnimTicks to 0
            // the difference is large, so the countdown pauses.
            if((int)(GameCanvas.animTicks[0] - GameCanvas.lastAnimTicks[0]) == 1) {
                GameCanvas.lastAnimTicks[0] = GameCanvas.animTicks[0];
                --GameCanvas.actionTimer[0];
            }

            // Running out of time ends the round with a random message index 1-3 and phase 3. The
            // summary shows first because choice is set to 1.
            if(GameCanvas.actionTimer[0] <= 0) {
                GameCanvas.choice = 1;
                this.state[3] = Math.abs(GameCanvas.random.nextInt() % 3) + 1;
                GameCanvas.soundPlayer.playTrack(15, GameCanvas.soundIndex);
                this.phase = 3;
            }
        } else if(this.state[0] == 0 && this.quitPrompt == 0) {
            // Before the first confirm, phase is 0 and this start prompt is shown unless the quit
            // box covers the screen.
            this.game.drawWoodFrame(GameCanvas.graphics, this.panelX - 60, this.panelY - 40 + this.scrollY, 120, 40);
            GameCanvas.graphics.setColor(0, 0, 0);
            BitmapFont.instance.drawAlignedString("\u5f00\u59cb\u6e38\u620f", this.panelX, this.panelY - 25 + this.scrollY, 17);
        }

        // The quit box is drawn last, so it sits on top of every other panel.
        if(this.quitPrompt == 1) {
            this.game.drawWoodFrame(GameCanvas.graphics, this.panelX - 70, this.panelY - 70 + this.scrollY, 140, 90);
            GameCanvas.graphics.setColor(0, 0, 0);
            BitmapFont.instance.drawAlignedString("\u8981\u7ec8\u6b62\u5417\uff1f", this.panelX, this.panelY - 45 + this.scrollY, 17);
            BitmapFont.instance.drawAlignedString("1.\u662f   2.\u5426", this.panelX, this.panelY - 45 + 20 + this.scrollY, 17);
        }
    }

    /**
     * Keys only set headings, flags and phase; the actual movement happens in the next render
     * call. Each steering key accepts two codes.
     */
    public void onKeyPressed(int keyCode) {
        switch(keyCode) {
        // The quit prompt cannot be opened during a result. Opening it sets lastAnimTicks to 0 to
        // pause the countdown, and closing it resyncs lastAnimTicks so the countdown resumes
        // without a jump.
        case 8:
            if(this.phase == 2 || this.phase == 3) {
                return;
            }

            if(this.quitPrompt == 0) {
                this.quitPrompt = 1;
                GameCanvas.lastAnimTicks[0] = 0L;
            } else {
                this.quitPrompt = 0;
                GameCanvas.lastAnimTicks[0] = GameCanvas.animTicks[0];
            }
            break;
        // Toggles the mini map drawn by render, except while the quit box is open.
        case 42:
            if(this.quitPrompt == 1) {
                return;
            }

            if(this.state[5] == 0) {
                this.state[5] = 1;
            } else {
                this.state[5] = 0;
            }
            break;
        // Only acts while the quit box is open: it plays a sound and leaves through
        // handleExitAction with no stat changes.
        case 49:
            if(this.quitPrompt == 1) {
                GameCanvas.soundPlayer.playTrack(29, GameCanvas.soundIndex);
                this.game.handleExitAction(4, keyCode);
            }
            break;
        case 50: /* UP */
        case 141:
            // Code 50 doubles as the "no" answer in the quit box, and 141 does not. Outside the
            // box, both codes steer up.
            if(this.quitPrompt == 1 && keyCode == 50) {
                this.quitPrompt = 0;
                GameCanvas.lastAnimTicks[0] = GameCanvas.animTicks[0];
                break;
            }

            if(this.phase != 1 /* navigating */ || this.quitPrompt != 0) {
                break;
            }

            // The heading is changed only toward a cell the player can enter right now, so a
            // blocked press keeps the current heading.
            if((this.map[this.tileY[0] - 1][this.tileX[0]] != 1) && (this.tileY[0] - 1 >= 0) && (this.state[0] != 0)) {
                this.direction[0] = 0;
                break;
            }
            return;
        case 52: /* LEFT */
        case 142:
            if(this.phase != 1 /* navigating */) {
                break;
            }

            // While the quit box is open the press is ignored. Otherwise the same entry test as
            // the left step in moveActors decides whether the heading changes.
            if(this.quitPrompt == 0) {
                if(this.map[this.tileY[0]][this.tileX[0] - 1] != 1 && this.tileX[0] - 1 >= 0 && this.state[0] != 0) {
                    this.direction[0] = 3;
                } else {
                    return;
                }
            }
            break;
        // The first press starts the game and syncs lastAnimTicks so the first countdown tick is
        // not skipped. In the result phases the first press switches from the summary to the
        // panel, and the second applies the outcome and exits; in phase 1 it does nothing.
        case 53: /* FIRE */
        case 131:
        case 148:
            if(this.state[0] == 0) {
                this.state[0] = 1;
                GameCanvas.lastAnimTicks[0] = GameCanvas.animTicks[0];
                this.phase = 1;
            } else if(this.state[0] == 1) {
                if(this.phase == 2) {
                    if(GameCanvas.choice == 1) {
                        GameCanvas.choice = 0;
                    } else {
                        GameCanvas.soundPlayer.playTrack(29, GameCanvas.soundIndex);
                        // At most one of these three tests subtracts 10 from stats[4], checked in
                        // the order stats[10], stats[11], stats[9] against exactly 100.
                        if(GameCanvas.stats[10] == 100) {
                            GameCanvas.stats[4] -= 10;
                        } else if(GameCanvas.stats[11] == 100) {
                            GameCanvas.stats[4] -= 10;
                        } else if(GameCanvas.stats[9] == 100) {
                            GameCanvas.stats[4] -= 10;
                        }

                        // When age is not 1, the first three wins raise cooldowns[15]. For
                        // example, with cooldowns[15] at 1 it becomes 2, stats[10] gains 20,
                        // stats[8] loses 5, stats[1] gains 1 (or 2 when flags[8] is 1) and
                        // stats[2] gains 1. After that a different set of changes applies.
                        if(GameCanvas.age != 1) {
                            if(GameCanvas.cooldowns[15] < 3) {
                                ++GameCanvas.cooldowns[15];
                                GameCanvas.stats[10] += 20;
                                GameCanvas.stats[8] -= 5;
                                if(GameCanvas.flags[8] == 1) {
                                    GameCanvas.stats[1] += 2;
                                } else {
                                    ++GameCanvas.stats[1];
                                }
                                ++GameCanvas.stats[2];
                                if(this.endingType == 2) {
                                    --GameCanvas.stats[0];
                                    --GameCanvas.stats[7];
                                }
                            } else {
                                GameCanvas.stats[10] += 20;
                                GameCanvas.stats[8] -= 5;
                                GameCanvas.stats[11] += 5;
                                --GameCanvas.stats[4];
                            }
                        } else {
                            // When age is 1 this branch adds 50 coins whichever walker arrived
                            // first, and sets age to 2, so a later scene will not load the second
                            // walker.
                            GameCanvas.coins += 50L;
                            GameCanvas.age = 2;
                        }

                        // Applied on every confirmed success before the exit action, whichever
                        // branch ran above.
                        GameCanvas.stats[6] -= 5;
                        GameCanvas.stats[9] += 10;
                        this.game.handleExitAction(4, keyCode);
                    }
                } else if(this.phase == 3) {
                    // Timeout mirrors the success path, but here the branch test is age == 0 and
                    // stats[1] and stats[2] go down instead of up. Any age other than 0 loses 50
                    // coins and has age set to 2.
                    if(GameCanvas.choice == 1) {
                        GameCanvas.choice = 0;
                    } else {
                        GameCanvas.soundPlayer.playTrack(29, GameCanvas.soundIndex);
                        if(GameCanvas.age == 0) {
                            if(GameCanvas.stats[10] == 100) {
                                GameCanvas.stats[4] -= 10;
                            } else if(GameCanvas.stats[11] == 100) {
                                GameCanvas.stats[4] -= 10;
                            } else if(GameCanvas.stats[9] == 100) {
                                GameCanvas.stats[4] -= 10;
                            }

                            if(GameCanvas.cooldowns[15] < 3) {
                                ++GameCanvas.cooldowns[15];
                                GameCanvas.stats[10] += 20;
                                GameCanvas.stats[8] -= 5;
                                --GameCanvas.stats[1];
                                --GameCanvas.stats[2];
                                if(this.endingType == 2) {
                                    --GameCanvas.stats[0];
                                    --GameCanvas.stats[7];
                                }
                            } else {
                                GameCanvas.stats[10] += 20;
                                GameCanvas.stats[8] -= 5;
                                GameCanvas.stats[11] += 5;
                                --GameCanvas.stats[4];
                            }
                        } else {
                            GameCanvas.coins -= 50L;
                            GameCanvas.age = 2;
                        }

                        GameCanvas.stats[6] -= 5;
                        GameCanvas.stats[9] += 10;
                        this.game.handleExitAction(4, keyCode);
                    }
                }
            }
            break;
        // The right limits 21, 32 and 43 match the step in moveActors, so a heading that is
        // accepted here can move on the next frame.
        case 54: /* RIGHT */
        case 145:
            if(this.phase != 1 /* navigating */) {
                break;
            }

            if(this.quitPrompt == 0) {
                if(this.state[4] < 3) {
                    if((this.map[this.tileY[0]][this.tileX[0] + 1] != 1) && (this.tileX[0] + 1 <= 21) && (this.state[0] != 0)) {
                        this.direction[0] = 1;
                    } else {
                        return;
                    }
                } else if(this.state[4] < 6) {
                    if((this.map[this.tileY[0]][this.tileX[0] + 1] != 1) && (this.tileX[0] + 1 <= 32) && (this.state[0] != 0)) {
                        this.direction[0] = 1;
                    } else {
                        return;
                    }
                } else if((this.map[this.tileY[0]][this.tileX[0] + 1] != 1) && (this.tileX[0] + 1 <= 43) && (this.state[0] != 0)) {
                    this.direction[0] = 1;
                } else {
                    return;
                }
            }
            break;
        // Down uses the same per-size row limits as the down step in moveActors.
        case 56: /* DOWN */
        case 146:
            if(this.phase != 1 /* navigating */) {
                break;
            }

            if(this.quitPrompt == 0) {
                if(this.state[4] < 3) {
                    if((this.map[this.tileY[0] + 1][this.tileX[0]] != 1) && (this.tileY[0] + 1 <= 21) && (this.state[0] != 0)) {
                        this.direction[0] = 2;
                    } else {
                        return;
                    }
                } else if(this.state[4] < 6) {
                    if((this.map[this.tileY[0] + 1][this.tileX[0]] != 1) && (this.tileY[0] + 1 <= 32) && (this.state[0] != 0)) {
                        this.direction[0] = 2;
                    } else {
                        return;
                    }
                } else if((this.map[this.tileY[0] + 1][this.tileX[0]] != 1) && (this.tileY[0] + 1 <= 43) && (this.state[0] != 0)) {
                    this.direction[0] = 2;
                } else {
                    return;
                }
            }
        }

    }
}
