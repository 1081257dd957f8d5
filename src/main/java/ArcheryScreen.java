/*
 * Runs an arrow-timing minigame on the shared game canvas. The constructor loads every sprite and
 * picks a difficulty level. After that, each call to drawScreen draws one frame and advances the
 * game: it spawns arrows on wall-clock timers, moves each arrow one step down a four-column track
 * and checks a power value for a win or loss. handleKey changes the same state between frames: it
 * scores key presses against the oldest arrow, starts the round, opens and closes a quit dialog,
 * and on the end screen applies stat rewards before handing control back to the canvas. The mode
 * lives in states[0]: 0 is the instruction screen, 1 is play and 2 is the result screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ArcheryScreen {
    /**
     * Owning canvas that supplies graphics, resource loading, random numbers, sound, vibration and
     * the stats and flags arrays this screen reads and changes.
     */
    GameCanvas game = null;
    // UI Layout
    int baseX, baseY, bottomY, scrollY;
    /**
     * hitFrames counts how many frames the current shot effect has been shown. result is 1 for
     * success and 2 for failure. quitDialogOpen is 0 or 1. blinkState is 0 in the normal spawn
     * phase and 1 in the fast phase.
     */
    byte hitFrames, result, quitDialogOpen, blinkState;
    /**
     * Milliseconds between arrow spawns. The value 700 holds only until the first phase switch,
     * which sets 500 or 300 and later 770.
     */
    int level, frameDelay = 700;
    /**
     * Each unit is drawn 5 pixels wide in the bar. A correct hit adds 1, an early or late press
     * subtracts 1 and a wrong key subtracts 2. Reaching 0 loses the round and reaching 42 wins it.
     */
    int power = 11; // Power bar (0-42)

    // Game Objects
    int queueSize;
    int shotType; // 0=none, 1-4=shot type, 10=fail
    /**
     * Index 0 is the mode (0 instructions, 1 playing, 2 result). Index 1 is a frame counter for
     * the character animation. Index 2 is a pose step counter.
     */
    int[] states = new int[8];
    int[] hits = new int[2];
    /**
     * Row 0 holds the arrow type (1 to 4) and row 1 its step down the track. Index 0 is the oldest
     * arrow, so it is always the one furthest down.
     */
    int[][] arrowQueue = new int[2][30]; // [type, position]
    /**
     * Index 0 times the switches between normal and fast spawn phases. Index 1 times the last
     * arrow spawn.
     */
    long[] timestamps = new long[2];

    // Images
    Image[] images = new Image[21];

    /**
     * Takes its layout from the canvas and resets two canvas timers. It then cuts sprites out of
     * several resource packs and sets level to 2 when stats[0] + stats[7] is at least 100, and to
     * 1 otherwise.
     */
    public ArcheryScreen(GameCanvas game) {
        this.game = game;
        
        // Layout values taken from the canvas
        bottomY = game.screenHeight;
        baseX = game.centerX;
        baseY = game.centerY;
        scrollY = game.scrollY;
        
        game.lastAnimTicks[0] = 0;
        game.actionTimer[0] = 60;
        
        try {
            // Each image is decoded from game.mixData at a byte offset and length. All images from
            // one pack must therefore be created after its loadResource call and before
            // releaseResourceData.
            game.loadResource("/MixImage_7.dat");
            images[2] = Image.createImage(game.mixData, 0, 191);     // Target row icons
            images[1] = Image.createImage(game.mixData, 191, 293);   // Pressed target icons
            images[13] = Image.createImage(game.mixData, 484, 393);  // Hit flash
            images[4] = Image.createImage(game.mixData, 877, 576);
            images[5] = Image.createImage(game.mixData, 1453, 437);
            images[6] = Image.createImage(game.mixData, 1890, 535);
            images[9] = Image.createImage(game.mixData, 2425, 177);
            game.releaseResourceData();
            
            game.loadResource("/MixImage_8.dat");
            images[0] = Image.createImage(game.mixData, 1639, 293);  // Falling arrows
            game.releaseResourceData();
            
            game.loadResource("/MixImage_14.dat");
            images[3] = Image.createImage(game.mixData, 0, 1778);
            game.releaseResourceData();
            
            game.loadResource("/MixImage_3.dat");
            images[7] = Image.createImage(game.mixData, 0, 172);
            images[8] = Image.createImage(game.mixData, 8010, 104);  // Background tile
            images[10] = Image.createImage(game.mixData, 344, 1620);
            images[20] = Image.createImage(game.mixData, 1964, 453); // Score digits
            game.releaseResourceData();
            
            game.loadResource("/MixImage_9.dat");
            images[11] = Image.createImage(game.mixData, 779, 216);  // Top frame
            images[12] = Image.createImage(game.mixData, 995, 215);  // Bottom frame
            game.releaseResourceData();

            // Optional equipment overlays
            if (game.flags[10] != 0) {
                game.loadResource("/MixImage_30.dat");
                if (game.flags[10] == 1) {
                    images[14] = Image.createImage(game.mixData, 0, 330);
                    images[15] = Image.createImage(game.mixData, 1089, 244);
                    images[16] = Image.createImage(game.mixData, 1916, 306);
                } else if (game.flags[10] == 2) {
                    images[14] = Image.createImage(game.mixData, 330, 383);
                    images[15] = Image.createImage(game.mixData, 1333, 297);
                    images[16] = Image.createImage(game.mixData, 2222, 334);
                } else if (game.flags[10] == 3) {
                    images[14] = Image.createImage(game.mixData, 713, 376);
                    images[15] = Image.createImage(game.mixData, 1630, 286);
                    images[16] = Image.createImage(game.mixData, 2556, 358);
                }
                game.releaseResourceData();
            }
            if (game.flags[11] != 0) {
                game.loadResource("/MixImage_45.dat");
                if (game.flags[11] == 1) {
                    images[17] = Image.createImage(game.mixData, 0, 381);
                    images[18] = Image.createImage(game.mixData, 1952, 334);
                    images[19] = Image.createImage(game.mixData, 3661, 423);
                } else if (game.flags[11] == 2) {
                    images[17] = Image.createImage(game.mixData, 381, 380);
                    images[18] = Image.createImage(game.mixData, 2286, 333);
                    images[19] = Image.createImage(game.mixData, 4084, 423);
                } else if (game.flags[11] == 3) {
                    images[17] = Image.createImage(game.mixData, 761, 382);
                    images[18] = Image.createImage(game.mixData, 2619, 335);
                    images[19] = Image.createImage(game.mixData, 4507, 424);
                } else if (game.flags[11] == 4) {
                    images[17] = Image.createImage(game.mixData, 1143, 403);
                    images[18] = Image.createImage(game.mixData, 2954, 354);
                    images[19] = Image.createImage(game.mixData, 4931, 453);
                } else if (game.flags[11] == 5) {
                    images[17] = Image.createImage(game.mixData, 1546, 406);
                    images[18] = Image.createImage(game.mixData, 3308, 353);
                    images[19] = Image.createImage(game.mixData, 5384, 454);
                }
                game.releaseResourceData();
            }
        } catch (Exception e) {}

        // Set difficulty level based on stats
        if ((game.stats[0] + game.stats[7]) >= 100) {
            level = 2;
        } else {
            level = 1;
        }
    }

    /**
     * Drops every image and array reference. After this, drawScreen and handleKey would throw
     * NullPointerException, so dispose must be the last call made on this screen.
     */
    public void dispose() {
        for (int i = 0; i < 21; i++) {
            images[i] = null;
        }
        images = null;
        states = null;
        hits = null;
        arrowQueue = null;
        timestamps = null;
    }

    // Add new arrow to queue
    private void addArrow() {
        // nextInt() % 4 lies in -3..3, Math.abs maps that to 0..3, and +1 gives a type from 1 to
        // 4. For example, -7 % 4 = -3 becomes type 4.
        arrowQueue[0][queueSize] = Math.abs(game.random.nextInt() % 4) + 1; // Random arrow type 1-4
        // Avoid consecutive duplicate arrows
        if (queueSize > 0 && arrowQueue[0][queueSize - 1] == arrowQueue[0][queueSize]) {
            arrowQueue[0][queueSize] = Math.abs(game.random.nextInt() % 4) + 1;
        }
        queueSize++;
    }

    // Remove first arrow from queue
    private void removeFirstArrow() {
        // Shifts both rows down by one so the next oldest arrow becomes index 0, which the hit
        // checks in handleKey always read. Does nothing on an empty queue.
        if (queueSize > 0) {
            for (int i = 0; i < queueSize - 1; i++) {
                arrowQueue[0][i] = arrowQueue[0][i + 1];
                arrowQueue[1][i] = arrowQueue[1][i + 1];
            }
            // Zeroes the vacated last slot, so a stale type or position is not left behind the
            // live entries.
            arrowQueue[0][queueSize - 1] = 0;
            arrowQueue[1][queueSize - 1] = 0;
            queueSize--;
        }
    }

    private void drawBackground() {
        // Draw tiled background
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 10; y++) {
                game.graphics.drawImage(images[8], (game.dualBackground ? 40 : 0) + x * 2, 0 + y * 26 + scrollY, 20);
            }
        }
        
        // Draw yellow HUD bar background
        game.graphics.setColor(255, 219, 85);
        // A 130x34 bar along the bottom edge. The target row sits inside it, 28 px above the
        // bottom.
        game.graphics.fillRect((game.dualBackground ? 40 : 0), bottomY - 34, 130, 34);
        
        // Draw waiting arrow hit targets
        game.drawMirrored(game.graphics, images[2], baseX - 97, bottomY - 28, 18, 18, 18, 0);
        game.drawClipped(images[2], (baseX - 97) + 24, bottomY - 28, 18, 18, 0, 0);
        game.drawClipped(images[2], (baseX - 97) + 48, bottomY - 28, 18, 18, 0, 36);
        game.drawClipped(images[2], (baseX - 97) + 72, bottomY - 28, 18, 18, 0, 18);
    }

    // Main drawing method
    public void drawScreen() {
        // These two images[9] pieces are drawn on every frame, whatever the mode.
        game.drawClipped(images[9], baseX - 20, baseY - 30 + scrollY, 17, 20, 0, 0);
        game.drawClipped(images[9], baseX - 20 + 40, baseY - 30 + 30 + scrollY, 17, 20, 0, 20);

        // Draw score number
        if (hits[0] < 10) {
            game.drawClipped(images[20], baseX + 70, 40 + scrollY, 14, 24, 0, hits[0] * 24);
        } else if (hits[0] < 100) {
            game.drawClipped(images[20], baseX + 70 - 15, 40 + scrollY, 14, 24, 0, hits[0] / 10 * 24);
            game.drawClipped(images[20], baseX + 70, 40 + scrollY, 14, 24, 0, hits[0] % 10 * 24);
        } else {
            game.drawClipped(images[20], baseX + 70 - 30, 40 + scrollY, 14, 24, 0, hits[0] / 100 * 24);
            game.drawClipped(images[20], baseX + 70 - 15, 40 + scrollY, 14, 24, 0, hits[0] % 100 / 10 * 24);
            game.drawClipped(images[20], baseX + 70, 40 + scrollY, 14, 24, 0, hits[0] % 10 * 24);
        }

        // The background is drawn after the score digits on each frame, and everything below is
        // drawn on top of it.
        drawBackground();

        // Quit Dialog
        if (quitDialogOpen == 1) {
            // The same header and border drawing as the non-dialog path, so the frame stays in
            // place behind the dialog.
            game.graphics.drawImage(images[11], (game.dualBackground ? 40 : 0), 0 + scrollY, 20);
            game.drawMirrored(game.graphics, images[11], (game.dualBackground ? 40 : 0) + 120 + 10 - images[11].getWidth(), 0 + scrollY, 30, 19, 0, 0);
            game.graphics.drawImage(images[12], (game.dualBackground ? 40 : 0), bottomY - images[12].getHeight(), 20);
            game.drawMirrored(game.graphics, images[12], (game.dualBackground ? 40 : 0) + 120 + 10 - images[12].getWidth(), bottomY - images[12].getHeight(), 30, 19, 0, 0);
            game.graphics.setColor(109, 73, 0);
            game.graphics.fillRect((game.dualBackground ? 40 : 0), 19 + scrollY, 3, bottomY - scrollY - 38);
            game.graphics.fillRect((game.dualBackground ? 40 : 0) + 130 - 2, 19 + scrollY, 3, bottomY - scrollY - 38);
            game.graphics.fillRect((game.dualBackground ? 40 : 0) + 30, 0 + scrollY, 71, 3);
            game.graphics.fillRect((game.dualBackground ? 40 : 0) + 30, bottomY - 3, 71, 3);
            game.graphics.fillRect((game.dualBackground ? 40 : 0) + 3, bottomY - 3 - 34, 125, 3);
            
            game.graphics.setColor(182, 146, 85);
            game.graphics.fillRect((game.dualBackground ? 40 : 0) + 1, 20 + scrollY, 1, bottomY - scrollY - 38 - 2);
            game.graphics.fillRect((game.dualBackground ? 40 : 0) + 120 + 11 - 2, 20 + scrollY, 1, bottomY - scrollY - 38 - 2);
            game.graphics.fillRect((game.dualBackground ? 40 : 0) + 31, 1 + scrollY, 69, 1);
            game.graphics.fillRect((game.dualBackground ? 40 : 0) + 31, bottomY - 2, 69, 1);
            game.graphics.fillRect((game.dualBackground ? 40 : 0) + 1, bottomY - 3 - 34 + 1, 127, 1);
            
            game.drawWoodFrame(game.graphics, baseX - 70, baseY - 70 + scrollY, 140, 90);
            game.graphics.setColor(0, 0, 0);
            // The two answer lines match handleKey: key 49 leaves through handleExitAction and key
            // 50 closes the dialog.
            BitmapFont.instance.drawAlignedString("要终止吗？", baseX, baseY - 45 + scrollY, 17);
            BitmapFont.instance.drawAlignedString("1.是   2.否", baseX, baseY - 45 + 20 + scrollY, 17);
        } else {
            // Game Logic
            if (states[0] == 1) {
                // Timers for speed phases and arrow spawning
                if (timestamps[0] + 6000L < System.currentTimeMillis() && blinkState == 0) {
                    timestamps[0] = System.currentTimeMillis();
                    blinkState = 1;
                    if (level == 1) {
                        frameDelay = 500;
                    } else if (level == 2) {
                        frameDelay = 300;
                    }
                }
                if (timestamps[0] + 7700L < System.currentTimeMillis() && blinkState == 1) {
                    timestamps[0] = System.currentTimeMillis();
                    blinkState = 0;
                    if (level == 1) {
                        frameDelay = 770;
                    } else if (level == 2) {
                        frameDelay = 770;
                    }
                }
                // At most one arrow spawns per frame. frameDelay sets how far apart arrows are on
                // the track, not how fast they fall.
                if (timestamps[1] + frameDelay < System.currentTimeMillis()) {
                    timestamps[1] = System.currentTimeMillis();
                    addArrow();
                }

                // Draws all arrows and then advances each one step, so every arrow falls 26 px per
                // frame.
                drawArrows();

                // Handle Shot Effects
                if (shotType != 0) {
                    switch (shotType) {
                        case 1: // Target 1 hit
                            game.graphics.drawImage(images[13], baseX - 97 - 13, bottomY - 28 - 8, 20);
                            game.drawMirrored(game.graphics, images[1], baseX - 97, bottomY - 28, 18, 18, 18, 0);
                            // images[10] is a two-frame banner: offset 0 is drawn for a hit and
                            // offset 44 for a miss.
                            game.drawClipped(images[10], baseX + 20 + 14, baseY - 50 + 14 + scrollY, 70, 44, 0, 0);
                            break;
                        case 2: // Target 2 hit
                            game.graphics.drawImage(images[13], baseX - 97 + 24 - 13, bottomY - 28 - 8, 20);
                            game.drawClipped(images[1], baseX - 97 + 24, bottomY - 28, 18, 18, 0, 0);
                            game.drawClipped(images[10], baseX + 20 + 14, baseY - 50 + 14 + scrollY, 70, 44, 0, 0);
                            break;
                        case 3: // Target 3 hit
                            game.graphics.drawImage(images[13], baseX - 97 + 48 - 13, bottomY - 28 - 8, 20);
                            game.drawClipped(images[1], baseX - 97 + 48, bottomY - 28, 18, 18, 0, 36);
                            game.drawClipped(images[10], baseX + 20 + 14, baseY - 50 + 14 + scrollY, 70, 44, 0, 0);
                            break;
                        case 4: // Target 4 hit
                            game.graphics.drawImage(images[13], baseX - 97 + 72 - 13, bottomY - 28 - 8, 20);
                            game.drawClipped(images[1], baseX - 97 + 72, bottomY - 28, 18, 18, 0, 18);
                            game.drawClipped(images[10], baseX + 20 + 14, baseY - 50 + 14 + scrollY, 70, 44, 0, 0);
                            break;
                        case 10: // Miss
                            game.drawClipped(images[10], baseX + 20 + 14, baseY - 50 + 14 + scrollY, 70, 44, 0, 44);
                            break;
                    }
                    // hitFrames goes from 0 to 6, so an effect lasts six frames. A new key press
                    // replaces shotType but does not reset hitFrames, so the new effect shows only
                    // for the frames that remain.
                    hitFrames++;
                    if (hitFrames > 5) {
                        shotType = 0;
                        hitFrames = 0;
                    }
                }

                // Draw Character Animation based on states[1]
                if (states[1] < 20) {
                    game.drawClipped(images[4], baseX + 30 + 20, baseY + 40 + 20 + scrollY, 36, 40, 0, (states[1] % 2) * 40);
                    if (game.flags[10] != 0) game.drawClipped(images[14], baseX + 30 + 20 + 3, baseY + 40 + 20 + scrollY + 2, 31, 27, 0, (states[1] % 2) * 27);
                    if (game.flags[11] != 0) game.drawClipped(images[17], baseX + 30 + 20 + 3, baseY + 40 + 20 + scrollY + 5, 29, 35, 0, (states[1] % 2) * 35);
                    game.drawClipped(images[3], baseX + 22 + 20, baseY + 6 + 20 + states[1] % 2 + scrollY, 52, 42, 0, 336);
                } else if (states[1] < 40) {
                    // Alternating poses
                    if (states[1] % 2 == 0) {
                        game.drawClipped(images[4], baseX + 30 + 20, baseY + 40 + 20 + scrollY, 36, 40, 0, 0);
                        if (game.flags[10] != 0) game.drawClipped(images[14], baseX + 30 + 20 + 3, baseY + 40 + 20 + scrollY + 2, 31, 27, 0, 0);
                        if (game.flags[11] != 0) game.drawClipped(images[17], baseX + 30 + 20 + 3, baseY + 40 + 20 + scrollY + 5, 29, 35, 0, 0);
                        game.drawClipped(images[3], baseX + 22 + 20, baseY + 6 + 20 + states[1] % 2 + scrollY, 52, 42, 0, 84);
                    } else {
                        game.drawClipped(images[6], baseX + 32 + 20, baseY + 35 + 20 + scrollY, 32, 43, 0, 0);
                        if (game.flags[10] != 0) game.drawClipped(images[16], baseX + 32 + 20 + 1, baseY + 35 + 20 + scrollY + 2, 31, 30, 0, 0);
                        if (game.flags[11] != 0) game.drawClipped(images[19], baseX + 32 + 20, baseY + 35 + 20 + 17 + scrollY, 31, 26, 0, 0);
                        game.drawClipped(images[3], baseX + 22 + 20, baseY + 6 + 20 + states[1] % 2 + scrollY, 52, 42, 0, 84);
                    }
                } else if (states[1] < 60) {
                    // Return to initial pose
                    game.drawClipped(images[4], baseX + 30 + 20, baseY + 40 + 20 + scrollY, 36, 40, 0, (states[1] % 2) * 40);
                    if (game.flags[10] != 0) game.drawClipped(images[14], baseX + 30 + 20 + 3, baseY + 40 + 20 + scrollY + 2, 31, 27, 0, (states[1] % 2) * 27);
                    if (game.flags[11] != 0) game.drawClipped(images[17], baseX + 30 + 20 + 3, baseY + 40 + 20 + scrollY + 5, 29, 35, 0, (states[1] % 2) * 35);
                    game.drawClipped(images[3], baseX + 22 + 20, baseY + 6 + 20 + states[1] % 2 + scrollY, 52, 42, 0, 336);
                } else if (states[1] < 80) {
                    // Four-step pose cycle driven by states[2]
                    if (states[2] % 4 == 0) {
                        // states[2] % 4 picks one of four poses. The third pose is the mirror of
                        // the first. states[2] advances only during this 60 to 79 band.
                        game.drawClipped(images[5], (baseX - 25) + 20 + 48, (baseY + 4) + 20 - 16 + 48 + scrollY, 50, 40, 0, 0);
                        if (game.flags[10] != 0) game.drawClipped(images[15], (baseX - 25) + 20 + 48 + 8, (baseY + 4) + 20 - 16 + 48 + scrollY, 33, 28, 0, 0);
                        if (game.flags[11] != 0) game.drawClipped(images[18], (baseX - 25) + 20 + 48, (baseY + 4) + 20 - 16 + 48 + 4 + scrollY, 44, 36, 0, 0);
                        game.drawClipped(images[3], (baseX - 26) + 20 + 48, (baseY + 8) + 20 - 34 - 16 + 48 + scrollY, 52, 42, 0, 84 - states[1] % 2);
                    } else if (states[2] % 4 == 1) {
                        game.drawClipped(images[4], (baseX - 18) + 20 + 48, baseY + 20 + 8 - 16 + 48 + scrollY, 36, 40, 0, 0);
                        if (game.flags[10] != 0) game.drawClipped(images[14], (baseX + 20 - 18) + 48 + 3, baseY + 20 + 8 - 16 + 48 + scrollY + 2, 31, 27, 0, 0);
                        if (game.flags[11] != 0) game.drawClipped(images[17], (baseX + 20 - 18) + 48 + 3, baseY + 20 + 8 - 16 + 48 + 5 + scrollY, 29, 35, 0, (states[1] % 2) * 35);
                        game.drawClipped(images[3], (baseX - 26) + 20 + 48, baseY + 20 + 8 - 34 - 16 + 48 + scrollY, 52, 42, 0, 84 - states[1] % 2);
                    } else if (states[2] % 4 == 2) {
                        game.drawMirrored(game.graphics, images[5], (baseX - 25) + 20 + 48, baseY + 8 + 20 + 48 - 16 + scrollY, 50, 40, 0, 0);
                        if (game.flags[10] != 0) game.drawMirrored(game.graphics, images[15], (baseX + 20 - 25) + 48 + 8, (baseY + 20) + 4 - 16 + 48 + scrollY, 33, 28, 0, 0);
                        if (game.flags[11] != 0) game.drawMirrored(game.graphics, images[18], (baseX + 20 - 25) + 48 + 6, baseY + 20 + 8 + 48 - 16 + scrollY + 4, 44, 36, 0, 0);
                        game.drawClipped(images[3], (baseX + 20 - 26) + 48, (baseY + 20 + 8) - 34 - 16 + 48 + scrollY, 52, 42, 0, 84 - states[1] % 2);
                    } else if (states[2] % 4 == 3) {
                        game.drawClipped(images[4], (baseX + 20 - 18) + 48, baseY + 20 + 8 - 16 + 48 + scrollY, 36, 40, 0, 0);
                        if (game.flags[10] != 0) game.drawClipped(images[14], (baseX + 20 - 18) + 48 + 3, baseY + 20 + 8 - 16 + 48 + scrollY + 2, 31, 27, 0, 0);
                        if (game.flags[11] != 0) game.drawClipped(images[17], (baseX + 20 - 18) + 48 + 3, baseY + 20 + 8 - 16 + 48 + 5 + scrollY, 29, 35, 0, 0);
                        game.drawClipped(images[3], (baseX + 20 - 26) + 48, (baseY + 20 + 8) - 34 - 16 + 48 + scrollY, 52, 42, 0, -(states[1] % 2));
                    }
                    states[2]++;
                }
                
                // Wraps the animation counter, so the cycle repeats every 80 frames while play
                // lasts.
                states[1]++;
                if (states[1] > 79) {
                    states[1] = 0;
                }

                // Check Power (Failure Condition)
                if (power <= 0) {
                    // Power is checked once per frame, after the key presses made since the last
                    // frame. Setting states[0] to 2 stops the spawning and drawArrows steps above
                    // from running again.
                    result = 2;
                    states[0] = 2;
                    game.soundPlayer.playTrack(15, game.soundIndex); // Fail sound
                } else if (power >= 42) { // Success Condition
                    result = 1;
                    states[0] = 2;
                    game.soundPlayer.playTrack(14, game.soundIndex); // Success sound
                }
            }
            
            // Draw Top Header
            game.graphics.drawImage(images[11], (game.dualBackground ? 40 : 0), 0 + scrollY, 20);
            // The right half is the left header image mirrored and placed so its right edge ends
            // 130 px from the frame's left edge. The x offset is therefore 130 minus the image
            // width.
            game.drawMirrored(game.graphics, images[11], (game.dualBackground ? 40 : 0) + 120 + 10 - images[11].getWidth(), 0 + scrollY, 30, 19, 0, 0);
            
            // Draw Bottom Header
            game.graphics.drawImage(images[12], (game.dualBackground ? 40 : 0), bottomY - images[12].getHeight(), 20);
            game.drawMirrored(game.graphics, images[12], (game.dualBackground ? 40 : 0) + 120 + 10 - images[12].getWidth(), bottomY - images[12].getHeight(), 30, 19, 0, 0);
            
            // Draw Border Frames
            game.graphics.setColor(109, 73, 0);
            // A dark outer border and a lighter inner line outline the 130 px play frame,
            // including the separator above the 34 px bottom bar.
            game.graphics.fillRect((game.dualBackground ? 40 : 0), 19 + scrollY, 3, bottomY - scrollY - 38);
            game.graphics.fillRect((game.dualBackground ? 40 : 0) + 130 - 2, 19 + scrollY, 3, bottomY - scrollY - 38);
            game.graphics.fillRect((game.dualBackground ? 40 : 0) + 30, 0 + scrollY, 71, 3);
            game.graphics.fillRect((game.dualBackground ? 40 : 0) + 30, bottomY - 3, 71, 3);
            game.graphics.fillRect((game.dualBackground ? 40 : 0) + 3, bottomY - 3 - 34, 125, 3);
            
            game.graphics.setColor(182, 146, 85);
            game.graphics.fillRect((game.dualBackground ? 40 : 0) + 1, 20 + scrollY, 1, bottomY - scrollY - 38 - 2);
            game.graphics.fillRect((game.dualBackground ? 40 : 0) + 120 + 11 - 2, 20 + scrollY, 1, bottomY - scrollY - 38 - 2);
            game.graphics.fillRect((game.dualBackground ? 40 : 0) + 31, 1 + scrollY, 69, 1);
            game.graphics.fillRect((game.dualBackground ? 40 : 0) + 31, bottomY - 2, 69, 1);
            game.graphics.fillRect((game.dualBackground ? 40 : 0) + 1, bottomY - 3 - 34 + 1, 127, 1);
            
            // Result Screens
            if (states[0] == 0) {
                // Instruction Screen ("<对箭头>...")
                game.drawWoodFrame(game.graphics, baseX - 60, baseY - 60 + scrollY, 120, 80);
                game.graphics.setColor(0, 0, 0);
                // Anchor 17 is Graphics.HCENTER | TOP, so each line is centred on baseX. Lines are
                // spaced 16 px apart.
                BitmapFont.instance.drawAlignedString("<对箭头>", baseX, baseY - 50 + scrollY, 17);
                BitmapFont.instance.drawAlignedString("掌握节奏，", baseX, baseY - 50 + 16 + scrollY, 17);
                BitmapFont.instance.drawAlignedString("对准箭头。", baseX, baseY - 50 + 32 + scrollY, 17);
                BitmapFont.instance.drawAlignedString("- 确认 -", baseX, baseY - 50 + 48 + scrollY, 17);
                
                // Draw Idle Animation
                game.drawClipped(images[4], baseX + 20 + 30, (baseY + 20) + 40 + scrollY, 36, 40, 0, (states[1] % 2) * 40);
                // Overlays use the same states[1] % 2 parity as the body, so the overlays bob
                // together with the body.
                if (game.flags[10] != 0) game.drawClipped(images[14], baseX + 20 + 30 + 3, baseY + 20 + 40 + scrollY + 2, 31, 27, 0, (states[1] % 2) * 27);
                if (game.flags[11] != 0) game.drawClipped(images[17], baseX + 20 + 30 + 3, baseY + 20 + 40 + scrollY + 5, 29, 35, 0, (states[1] % 2) * 35);
                game.drawClipped(images[3], baseX + 20 + 22, (baseY + 20) + 6 + states[1] % 2 + scrollY, 52, 42, 0, 336);
                
                // On this screen states[1] only toggles between 0 and 1 to drive the bob. Starting
                // the round resets it to 0.
                if (states[1] == 0) states[1] = 1;
                else states[1] = 0;
            } else if (states[0] == 2) {
                if (result == 1) {
                    // Success Screen (Result)
                    game.drawWoodFrame(game.graphics, baseX - 60, baseY - 60 + scrollY, 120, 100);
                    game.graphics.setColor(0, 0, 0);
                    // The text depends on the same cooldowns[5] < 3 test that handleKey uses to
                    // choose the reward branch, so the message matches the reward given.
                    if (game.cooldowns[5] < 3) {
                        BitmapFont.instance.drawAlignedString("< 游戏成功 >", baseX, baseY - 50 + scrollY, 17);
                        BitmapFont.instance.drawAlignedString("魅力提高了。", baseX, baseY - 50 + 16 + scrollY, 17);
                    } else {
                        BitmapFont.instance.drawAlignedString("< 游戏成功 >", baseX, baseY - 50 + scrollY, 17);
                        BitmapFont.instance.drawAlignedString("魅力一天提高", baseX, baseY - 50 + 16 + scrollY, 17);
                        BitmapFont.instance.drawAlignedString("3次。", baseX, baseY - 50 + 32 + scrollY, 17);
                    }
                    // Shows the total number of correct hits for the round.
                    BitmapFont.instance.drawAlignedString("命中 : " + Integer.toString(hits[0]), baseX, baseY - 50 + 48 + scrollY, 17);
                    
                    // Play Success Animation
                    if (states[2] % 3 == 0) {
                        // The celebration cycles three poses on states[2] % 3. The third pose is
                        // the mirrored form of the first.
                        game.drawClipped(images[5], (baseX + 20 - 25) + 48, baseY + 20 + 8 - 16 + 48 + scrollY, 50, 40, 0, 0);
                        if (game.flags[10] != 0) game.drawClipped(images[15], (baseX + 20 - 25) + 48 + 8, (baseY + 20) + 4 - 16 + 48 + scrollY, 33, 28, 0, 0);
                        if (game.flags[11] != 0) game.drawClipped(images[18], (baseX + 20 - 25) + 48, baseY + 20 + 8 - 16 + 48 + 4 + scrollY, 44, 36, 0, 0);
                        game.drawClipped(images[3], (baseX + 20 - 26) + 48, (baseY + 20 + 8) - 34 - 16 + 48 + scrollY, 52, 42, 0, 84 - states[1] % 2);
                    } else if (states[2] % 3 == 1) {
                        game.drawClipped(images[4], (baseX + 20 - 18) + 48, baseY + 20 + 8 - 16 + 48 + scrollY, 36, 40, 0, 0);
                        if (game.flags[10] != 0) game.drawClipped(images[14], (baseX + 20 - 18) + 48 + 3, baseY + 20 + 8 - 16 + 48 + scrollY + 2, 31, 27, 0, 0);
                        if (game.flags[11] != 0) game.drawClipped(images[17], (baseX + 20 - 18) + 48 + 3, baseY + 20 + 8 - 16 + 48 + 5 + scrollY, 29, 35, 0, 0);
                        game.drawClipped(images[3], (baseX + 20 - 26) + 48, (baseY + 20 + 8) - 34 - 16 + 48 + scrollY, 52, 42, 0, 84 - states[1] % 2);
                    } else if (states[2] % 3 == 2) {
                        game.drawMirrored(game.graphics, images[5], (baseX + 20 - 25) + 48, baseY + 20 + 8 + 48 - 16 + scrollY, 50, 40, 0, 0);
                        if (game.flags[10] != 0) game.drawMirrored(game.graphics, images[15], (baseX + 20 - 25) + 48 + 8, (baseY + 20) + 4 - 16 + 48 + scrollY, 33, 28, 0, 0);
                        if (game.flags[11] != 0) game.drawMirrored(game.graphics, images[18], (baseX + 20 - 25) + 48 + 6, (baseY + 20) + 8 - 16 + 48 + 4 + scrollY, 44, 36, 0, 0);
                        game.drawClipped(images[3], (baseX + 20 - 26) + 48, (baseY + 20 + 8) - 34 - 16 + 48 + scrollY, 52, 42, 0, 84 - states[1] % 2);
                    } else if (states[2] % 3 == 3) {
                        game.drawClipped(images[4], (baseX + 20 - 18) + 48, baseY + 20 + 8 - 16 + 48 + scrollY, 36, 40, 0, 0);
                        if (game.flags[10] != 0) game.drawClipped(images[14], (baseX + 20 - 18) + 48 + 3, baseY + 20 + 8 - 16 + 48 + scrollY + 2, 31, 27, 0, 0);
                        if (game.flags[11] != 0) game.drawClipped(images[17], (baseX + 20 - 18) + 48 + 3, baseY + 20 + 8 - 16 + 48 + 5 + scrollY, 29, 35, 0, 0);
                        game.drawClipped(images[3], (baseX + 20 - 26) + 48, (baseY + 20 + 8) - 34 - 16 + 48 + scrollY, 52, 42, 0, -(states[1] % 2));
                    }
                    // Counts the frames shown on the result screen, carrying on from the value
                    // reached during play.
                    states[2]++;
                    if (states[2] == 1) {
                        game.soundPlayer.playTrack(14, game.soundIndex);
                    }
                    
                    if (states[1] == 0) states[1] = 1;
                    else states[1] = 0;
                } else if (result == 2) {
                    // Fail Screen
                    game.drawWoodFrame(game.graphics, baseX - 60, baseY - 20 + scrollY, 120, 40);
                    game.graphics.setColor(0, 0, 0);
                    // A single centred line inside a short 40 px frame.
                    BitmapFont.instance.drawAlignedString("游戏失败", baseX, baseY - 5 + scrollY, 17);
                    
                    // Draw Fail Animation
                    game.drawClipped(images[6], (baseX + 20 + 32), (baseY + 20) + 35 + scrollY, 32, 43, 0, (states[1] % 2) * 43);
                    // The defeat pose and its overlays alternate frames on states[1] parity, like
                    // the idle bob.
                    if (game.flags[10] != 0) game.drawClipped(images[16], (baseX + 20 + 32) + 1, (baseY + 20) + 35 + scrollY + 2, 31, 30, 0, (states[1] % 2) * 30);
                    if (game.flags[11] != 0) game.drawClipped(images[19], (baseX + 20 + 32), baseY + 20 + 35 + 17 + scrollY, 31, 26, 0, (states[1] % 2) * 26);
                    game.drawClipped(images[3], baseX + 20 + 22, (baseY + 20) + 6 + states[1] % 2 + scrollY, 52, 42, 0, 168);
                    
                    // Counts the frames shown on the fail screen, carrying on from the value
                    // reached during play.
                    states[2]++;
                    if (states[2] == 1) {
                        game.soundPlayer.playTrack(15, game.soundIndex); // Fail sound
                    }
                    
                    if (states[1] == 0) states[1] = 1;
                    else states[1] = 0;
                }
            }
        }

        // Draw Power Bar
        game.graphics.setColor(0, 0, 0);
        // Draws a black 214x20 outline, a white 212x18 inset and four colour bands of 52, 52, 52
        // and 54 px, 210 px in all. A black block then covers everything right of power * 5.
        game.graphics.fillRect(baseX - 107, 10, 214, 20);
        game.graphics.setColor(255, 255, 255);
        game.graphics.fillRect(baseX - 106, 11, 212, 18);
        game.graphics.setColor(255, 73, 0);
        game.graphics.fillRect((baseX - 105) + 0, 12, 52, 16);
        game.graphics.setColor(255, 146, 0);
        game.graphics.fillRect((baseX - 105) + 52, 12, 52, 16);
        game.graphics.setColor(255, 219, 0);
        game.graphics.fillRect((baseX - 105) + 104, 12, 52, 16);
        game.graphics.setColor(255, 255, 170);
        game.graphics.fillRect((baseX - 105) + 156, 12, 54, 16);
        game.graphics.setColor(0, 0, 0);
        // For example, power 11 leaves 55 px coloured and 155 px black, and power 42 leaves a
        // block of zero width, so the whole bar shows.
        game.graphics.fillRect((baseX - 105) + power * 5, 12, 210 - power * 5, 16);
    }

    /**
     * Steps through the queue once per play frame. It drops the arrow that has reached step 13,
     * draws each arrow still above step 13 in its type's column, and then increments its step.
     */
    private void drawArrows() {
        // Draw falling arrows
        for (int i = 0; i < queueSize; i++) {
            // Step 13 is past the hit zone. Only the oldest arrow can be that far down, so the
            // arrow at the head of the queue is the one removed.
            if (arrowQueue[1][i] == 13) {
                removeFirstArrow();
            }
            // y = bottomY - 28 - 286 + step * 26. At step 11 this is bottomY - 28, level with the
            // targets. At step 0 it is 286 px above them.
            if (arrowQueue[1][i] < 13) {
                switch (arrowQueue[0][i]) {
                    case 1:
                        game.drawMirrored(game.graphics, images[0], baseX - 97, bottomY - 28 - 286 + arrowQueue[1][i] * 26, 18, 18, 18, 0);
                        break;
                    case 2:
                        game.drawClipped(images[0], baseX - 97 + 24, bottomY - 28 - 286 + arrowQueue[1][i] * 26, 18, 18, 0, 0);
                        break;
                    case 3:
                        game.drawClipped(images[0], baseX - 97 + 48, bottomY - 28 - 286 + arrowQueue[1][i] * 26, 18, 18, 0, 36);
                        break;
                    case 4:
                        game.drawClipped(images[0], baseX - 97 + 72, bottomY - 28 - 286 + arrowQueue[1][i] * 26, 18, 18, 0, 18);
                        break;
                }
            }
            // Advances the step after drawing, so an arrow spawned this frame is first drawn at
            // step 0.
            arrowQueue[1][i]++;
        }
    }

    // Input Handling
    public void handleKey(int keyCode) {
        // Called between frames with the raw key code. Each game key has a second code (141, 142,
        // 145 or 146) that acts the same. Any key is ignored while the quit dialog is open, except
        // 8 and 50, which close it, and 49, which exits.
        switch (keyCode) {
            case 8: // Quit/Back
                // Once the result screen is showing, the dialog cannot be opened, so the round can
                // only end through the reward path under key 53.
                if (states[0] == 2) return; // Cannot quit after game over
                if (quitDialogOpen == 0) {
                    quitDialogOpen = 1;
                } else {
                    quitDialogOpen = 0;
                }
                break;
            case 49: // 1 
                if (quitDialogOpen == 1) {
                    // Leaves without touching stats, unlike the exit from the result screen.
                    game.handleExitAction(7, keyCode);
                    return;
                }
                break;
            case 50: // 2
            // Key 50 does two jobs: it closes the dialog, and in play it fires at type-2 arrows.
            case 141:
                if (quitDialogOpen == 1) {
                    quitDialogOpen = 0;
                    return;
                }
                if (states[0] == 1) {
                    // Check if arrow is in the hit zone (position 10 to 13)
                    if (arrowQueue[1][0] >= 10 && arrowQueue[1][0] <= 13) {
                        if (arrowQueue[0][0] == 2) { // Matching type
                            hits[0]++;
                            shotType = 2;
                            power++;
                            game.vibrate(100);
                            removeFirstArrow();
                        } else {
                            shotType = 10; // Wrong key
                            // A wrong key inside the zone costs 2 and leaves the arrow in place,
                            // so the arrow can still be hit before it passes step 13.
                            power -= 2;
                        }
                    } else {
                        shotType = 10; // Too early or too late
                        // A press outside the zone costs 1. No arrow is removed.
                        power--;
                    }
                }
                break;
            case 52: // 4
            case 142:
                if (quitDialogOpen == 1) {
                    // Unlike key 50, this key leaves the dialog open.
                    return;
                }
                if (states[0] == 1) {
                    if (arrowQueue[1][0] >= 10 && arrowQueue[1][0] <= 13) {
                        // Key 52 (or 142) matches type 1, the leftmost, mirrored column.
                        if (arrowQueue[0][0] == 1) { // Matching type
                            hits[0]++;
                            shotType = 1;
                            power++;
                            game.vibrate(100);
                            removeFirstArrow();
                        } else {
                            shotType = 10;
                            power -= 2;
                        }
                    } else {
                        shotType = 10;
                        power--;
                    }
                }
                break;
            case 53: // 5
            case 131:
            case 148:
                if (quitDialogOpen == 1) {
                    return;
                }
                // Starting the round resets the animation counter and starts both timers from now.
                // The first arrow spawns after 700 ms and the first fast phase starts 6000 ms
                // later.
                if (states[0] == 0) {
                    // Start Game
                    states[0] = 1;
                    states[1] = 0;
                    // Syncs the canvas animation tick marker with the current tick when play
                    // begins.
                    game.lastAnimTicks[0] = game.animTicks[0];
                    timestamps[0] = System.currentTimeMillis();
                    timestamps[1] = System.currentTimeMillis();
                    game.soundPlayer.playTrack(6, game.soundIndex);
                } else if (states[0] == 2) {
                    // Game Over / End Screen
                    if (result == 1) {
                        // Success
                        if (game.cooldowns[5] < 3) {
                            // Only the first three successes counted by cooldowns[5] change
                            // stats[10], stats[8] and stats[0]. Later successes only increment
                            // stats[11].
                            game.cooldowns[5]++;
                            game.stats[10] += 20;
                            game.stats[8] -= 5;
                            game.stats[0]++;
                        } else {
                            game.stats[11]++;
                        }
                    } else if (result == 2) {
                        // Fail Logic
                        game.stats[10] += 20;
                        game.stats[8] -= 5;
                        game.stats[0]--;
                        game.stats[1]--;
                    }
                    // Applied on every exit from the result screen, whatever the outcome, before
                    // control goes back to the canvas.
                    game.stats[9] += 10;
                    game.handleExitAction(7, keyCode);
                }
                break;
            case 54: // 6
            case 145:
                if (quitDialogOpen == 1) return;
                if (states[0] == 1) {
                    if (arrowQueue[1][0] >= 10 && arrowQueue[1][0] <= 13) {
                        // Key 54 (or 145) matches type 4, the rightmost column.
                        if (arrowQueue[0][0] == 4) { // Matching type
                            hits[0]++;
                            shotType = 4;
                            power++;
                            game.vibrate(100);
                            removeFirstArrow();
                        } else {
                            shotType = 10;
                            power -= 2;
                        }
                    } else {
                        shotType = 10;
                        power--;
                    }
                }
                break;
            case 56: // 8
            case 146:
                if (quitDialogOpen == 1) return;
                if (states[0] == 1) {
                    if (arrowQueue[1][0] >= 10 && arrowQueue[1][0] <= 13) {
                        // Key 56 (or 146) matches type 3, the third column.
                        if (arrowQueue[0][0] == 3) { // Matching type
                            hits[0]++;
                            shotType = 3;
                            power++;
                            game.vibrate(100);
                            removeFirstArrow();
                        } else {
                            shotType = 10;
                            power -= 2;
                        }
                    } else {
                        shotType = 10;
                        power--;
                    }
                }
                break;
        }
    }
}
