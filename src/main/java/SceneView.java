/*
 * Runs a side-scrolling race minigame. The constructor picks the rival speeds, the obstacle count
 * and the sprite slices. drawScene is called once per frame and both paints and advances the race,
 * while handleKey turns presses into speed, jumps, page turns and the quit prompt. counters[0]
 * holds the stage (0 text pages, 1 race, 2 results) and phase holds the runner state (0 running, 1
 * jumping, 2 tripped). Both methods read and change these and pendingSteps, which handleKey fills
 * and drawScene drains. At the end, results feed GameCanvas statics such as coins, stats and
 * phaseFlag before control leaves through handleExitAction.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SceneView {
   /**
    * Canvas that supplies the screen metrics, the drawing helpers, sound, vibration and the exit
    * hook used below.
    */
   GameCanvas game = null;
   int centerX;
   int centerY;
   int screenWidth;
   int screenHeight;
   /**
    * Vertical offset copied once from the canvas and added to every y coordinate drawn in
    * drawScene.
    */
   int scrollY;
   /**
    * Copied once from GameCanvas.bobOffset; a third of it is added to the y of the runner and the
    * obstacles.
    */
   int bobTicks;
   /**
    * Runner state: 0 running, 1 jumping (set by key 49), 2 tripped after hitting an obstacle.
    */
   byte phase;
   /**
    * Finishing place 1 to 4, fixed when the race ends; it selects the result text and the reward.
    */
   byte place;
   /**
    * 1 while the quit prompt is shown; key 8 toggles it, and drawScene freezes the race while it
    * is set.
    */
   byte menuOpen;
   /**
    * The first three entries hold rival lane numbers 1 to 3 in shuffled order. The slot decides
    * which progress row shows that lane, and the lane number itself sets that rival's speed.
    */
   byte[] laneOrder = new byte[4];
   /**
    * 1 for each obstacle still on the track; an entry is cleared to 0 when the runner hits it.
    */
   byte[] obstacleAlive = new byte[11];
   /**
    * Speed budget: each action press adds 2 and each running frame spends 1, so speed decays
    * without presses.
    */
   int pendingSteps;
   /**
    * How far the track has scrolled; it stops growing once it passes 1122.
    */
   int scrollX;
   int animFrame;
   /**
    * [0] stage, [1] text page before the race, [2] frame count in a jump or trip, [3] run
    * animation frame, [4] results page, [5] latch set when scrolling stops, [6] presses made
    * during the race.
    */
   int[] counters = new int[7];
   /**
    * [0] is the place the runner would take if it finished now, starting at 1; [1..3] latch to 1
    * once that rival has finished.
    */
   int[] laneFlags = new int[4];
   /**
    * [0] is the runner's on-screen x offset; [1..3] are rival distances, where distance/32 gives
    * progress units and 40 units means finished.
    */
   int[] lanePositions = new int[4];
   Image[] images = new Image[12];

   public SceneView(GameCanvas c) {
      this.game = c;
      this.screenWidth = this.game.screenWidth;
      this.screenHeight = this.game.screenHeight;
      this.centerX = this.game.centerX;
      this.centerY = this.game.centerY;
      this.scrollY = this.game.scrollY;
      this.bobTicks = GameCanvas.bobOffset;
      // Reset so that the six-frame busy delay on the results stage counts from zero.
      GameCanvas.delayCounters[3] = 0;

      // Fills laneOrder with 1, 2, 3 before shuffling; entry 3 stays 0 and is never read as a lane
      // here.
      for(int i = 1; i < 4; ++i) {
         this.laneOrder[i - 1] = (byte)i;
      }

      // Shuffle the order of the three rival lanes
      for(int i = 0; i < 3; ++i) {
         // Each slot swaps with a random slot 0 to 2; Math.abs folds the negative remainders of
         // nextInt() % 3 into that range.
         byte swap = this.laneOrder[i];
         byte target = (byte) Math.abs(GameCanvas.random.nextInt() % 3);
         this.laneOrder[i] = this.laneOrder[target];
         this.laneOrder[target] = swap;
      }

      // Starts at 1 so that a runner who finishes before any rival takes first place.
      this.laneFlags[0] = 1;
      // The obstacle count grows with level: 8 below 40, 9 below 80, otherwise 11. At levels below
      // 40 the draw loop visits index 8 too, but that entry stays 0 and is skipped.
      if (GameCanvas.level < 40) {
         for(int i = 0; i < 8; ++i) {
            this.obstacleAlive[i] = 1;
         }
      } else if (GameCanvas.level < 80) {
         for(int i = 0; i < 9; ++i) {
            this.obstacleAlive[i] = 1;
         }
      } else {
         for(int i = 0; i < 11; ++i) {
            this.obstacleAlive[i] = 1;
         }
      }

      // Sprites are cut from packed files at fixed byte offsets and lengths. createImage reads
      // c.mixData, so each slice must be taken after its file's loadResource and before
      // releaseResourceData. An exception ends loading at that point and leaves the later slots
      // null.
      try {
         this.images[0] = Image.createImage("/game_bg.png");
         c.loadResource("/MixImage_12.dat");
         this.images[1] = Image.createImage(c.mixData, 0, 1842);
         this.images[6] = Image.createImage(c.mixData, 2705, 220);
         this.images[7] = Image.createImage(c.mixData, 2925, 206);
         c.releaseResourceData();
         c.loadResource("/MixImage_15.dat");
         this.images[2] = Image.createImage(c.mixData, 393, 407);
         this.images[3] = Image.createImage(c.mixData, 0, 393);
         c.releaseResourceData();
         c.loadResource("/MixImage_3.dat");
         this.images[4] = Image.createImage(c.mixData, 7554, 246);
         this.images[5] = Image.createImage(c.mixData, 7800, 210);
         c.releaseResourceData();
         // flags[10] values 1 to 3 pick one of three overlay variants, for the running sprite
         // (slot 8) and the jump/trip sprite (slot 9); 0 loads neither.
         if (GameCanvas.flags[10] != 0) {
            c.loadResource("/MixImage_32.dat");
            if (GameCanvas.flags[10] == 1) {
               this.images[8] = Image.createImage(c.mixData, 0, 241);
            } else if (GameCanvas.flags[10] == 2) {
               this.images[8] = Image.createImage(c.mixData, 241, 249);
            } else if (GameCanvas.flags[10] == 3) {
               this.images[8] = Image.createImage(c.mixData, 490, 246);
            }

            c.releaseResourceData();
            c.loadResource("/MixImage_31.dat");
            if (GameCanvas.flags[10] == 1) {
               this.images[9] = Image.createImage(c.mixData, 0, 242);
            } else if (GameCanvas.flags[10] == 2) {
               this.images[9] = Image.createImage(c.mixData, 242, 250);
            } else if (GameCanvas.flags[10] == 3) {
               this.images[9] = Image.createImage(c.mixData, 492, 247);
            }

            c.releaseResourceData();
         }

         // flags[11] values 1 to 5 pick the overlays for slots 10 and 11 in the same way.
         if (GameCanvas.flags[11] != 0) {
            c.loadResource("/MixImage_47.dat");
            if (GameCanvas.flags[11] == 1) {
               this.images[10] = Image.createImage(c.mixData, 0, 147);
            } else if (GameCanvas.flags[11] == 2) {
               this.images[10] = Image.createImage(c.mixData, 147, 147);
            } else if (GameCanvas.flags[11] == 3) {
               this.images[10] = Image.createImage(c.mixData, 294, 147);
            } else if (GameCanvas.flags[11] == 4) {
               this.images[10] = Image.createImage(c.mixData, 441, 158);
            } else if (GameCanvas.flags[11] == 5) {
               this.images[10] = Image.createImage(c.mixData, 599, 158);
            }

            c.releaseResourceData();
            c.loadResource("/MixImage_46.dat");
            if (GameCanvas.flags[11] == 1) {
               this.images[11] = Image.createImage(c.mixData, 0, 174);
            } else if (GameCanvas.flags[11] == 2) {
               this.images[11] = Image.createImage(c.mixData, 174, 174);
            } else if (GameCanvas.flags[11] == 3) {
               this.images[11] = Image.createImage(c.mixData, 348, 174);
            } else if (GameCanvas.flags[11] == 4) {
               this.images[11] = Image.createImage(c.mixData, 522, 182);
            } else if (GameCanvas.flags[11] == 5) {
               this.images[11] = Image.createImage(c.mixData, 704, 182);
            }

            c.releaseResourceData();
         }
      } catch (Exception e) {
      }

   }

   /**
    * Paints one frame and also moves the rivals, runner, scroll and timers, so it must run exactly
    * once per frame; extra calls speed the race up. While the quit prompt is open, the stage
    * backdrop and the prompt are drawn and the method returns before any state changes.
    */
   public void drawScene() {
      if (this.menuOpen == 1) {
         if (this.counters[0] == 0) {
            // Anchor 20 is TOP|LEFT; the 176-wide background is tiled twice to cover the screen.
            GameCanvas.graphics.drawImage(GameCanvas.background, 0 - this.scrollX, 0 + this.scrollY, 20);
            GameCanvas.graphics.drawImage(GameCanvas.background, 176 - this.scrollX, 0 + this.scrollY, 20);
            // Anchor 24 is TOP|RIGHT, so images[1] sits flush with the right edge, above the
            // bottom 64 pixels.
            GameCanvas.graphics.drawImage(this.images[1], this.screenWidth, this.screenHeight - 64 - this.images[1].getHeight(), 24);
            if (this.counters[1] == 0) {
               this.game.drawBorderPanel(GameCanvas.graphics, 0, this.screenHeight - 84, this.screenWidth, 84);
               this.game.drawColoredText(24, 52, this.centerX - 70, this.screenHeight - 64, 20, 16);
            } else if (this.counters[1] == 1) {
               this.game.drawBorderPanel(GameCanvas.graphics, 0, this.screenHeight - 84, this.screenWidth, 84);
               this.game.drawColoredText(24, 53, this.centerX - 70, this.screenHeight - 64, 20, 16);
            }
         } else if (this.counters[0] == 1) {
            // During the race only the track tiles are repainted at the current scrollX, so
            // nothing moves behind the prompt.
            for(int i = 0; i < 8; ++i) {
               GameCanvas.graphics.drawImage(GameCanvas.background, 176 * i - this.scrollX, 0 + this.scrollY, 17);
            }
         } else if (this.counters[0] == 2) {
            GameCanvas.graphics.drawImage(GameCanvas.background, 0, 0 + this.scrollY, 20);
            GameCanvas.graphics.drawImage(GameCanvas.background, 176, 0 + this.scrollY, 20);
            GameCanvas.graphics.drawImage(this.images[1], this.screenWidth, this.screenHeight - 64 - this.images[1].getHeight(), 24);
            this.game.drawBorderPanel(GameCanvas.graphics, 0, this.screenHeight - 64, this.screenWidth, 64);
         }

         // Key 49 answers yes to this prompt and key 50 answers no (see handleKey).
         this.game.drawWoodFrame(GameCanvas.graphics, this.centerX - 60, this.centerY - 60 + this.scrollY, 120, 70);
         GameCanvas.graphics.setColor(0, 0, 0);
         BitmapFont.instance.drawAlignedString("要终止吗？", this.centerX, this.centerY - 45 + this.scrollY, 17);
         BitmapFont.instance.drawAlignedString("1.是   2.否", this.centerX, this.centerY - 45 + 20 + this.scrollY, 17);
         return;
      }

      // Normal frame for stage 0: the two text pages, chosen by counters[1] as text 52 or 53.
      if (this.counters[0] == 0) {
         GameCanvas.graphics.drawImage(GameCanvas.background, 0 - this.scrollX, 0 + this.scrollY, 17);
         GameCanvas.graphics.drawImage(GameCanvas.background, 176 - this.scrollX, 0 + this.scrollY, 17);
         GameCanvas.graphics.drawImage(this.images[1], this.screenWidth, this.screenHeight - 64 - this.images[1].getHeight(), 24);
         if (this.counters[1] == 0) {
            this.game.drawBorderPanel(GameCanvas.graphics, 0, this.screenHeight - 84, this.screenWidth, 84);
            this.game.drawColoredText(24, 52, this.centerX - 70, this.screenHeight - 64, 20, 16);
         } else if (this.counters[1] == 1) {
            this.game.drawBorderPanel(GameCanvas.graphics, 0, this.screenHeight - 84, this.screenWidth, 84);
            this.game.drawColoredText(24, 53, this.centerX - 70, this.screenHeight - 64, 20, 16);
         }
      } else if (this.counters[0] == 1) {
         // Nine 176-wide tiles span 1584 pixels, shifted by scrollX; anchor 17 is TOP|HCENTER.
         for(int i = 0; i < 9; ++i) {
            GameCanvas.graphics.drawImage(GameCanvas.background, 176 * i - this.scrollX, 0 + this.scrollY, 17);
         }

         // Progress panel 176×50 at x 32 with a brown border, a green start line at x 39 and a red
         // finish line at x 199.
         GameCanvas.graphics.setColor(182, 146, 85);
         GameCanvas.graphics.fillRect(32, 0 + this.scrollY, 176, 50);
         GameCanvas.graphics.setColor(109, 73, 8);
         GameCanvas.graphics.fillRect(32, 0 + this.scrollY, 3, 50);
         GameCanvas.graphics.fillRect(205, 0 + this.scrollY, 3, 50);
         GameCanvas.graphics.fillRect(32, 0 + this.scrollY, 173, 3);
         GameCanvas.graphics.fillRect(32, 47 + this.scrollY, 176, 3);
         GameCanvas.graphics.setColor(0, 255, 0);
         GameCanvas.graphics.fillRect(39, 3 + this.scrollY, 1, 44);
         GameCanvas.graphics.setColor(255, 0, 0);
         GameCanvas.graphics.fillRect(199, 3 + this.scrollY, 1, 44);
         GameCanvas.graphics.setColor(146, 182, 255);
         // Each rival marker's x is 35 + (distance/32)*4. At the 40-unit finish this gives 195,
         // just left of the red line at 199.
         GameCanvas.graphics.fillRect(35 + this.lanePositions[this.laneOrder[0]] / 32 * 4, 6 + this.scrollY, 4, 4);
         GameCanvas.graphics.fillRect(35 + this.lanePositions[this.laneOrder[1]] / 32 * 4, 17 + this.scrollY, 4, 4);
         GameCanvas.graphics.fillRect(35 + this.lanePositions[this.laneOrder[2]] / 32 * 4, 28 + this.scrollY, 4, 4);
         // A rival gains its lane number + 6 per frame, so 7, 8 or 9, and stops at 40 units
         // (1280). Lane 3 needs 143 frames (143*9 = 1287) and lane 1 needs 183 (183*7 = 1281).
         if (this.lanePositions[this.laneOrder[0]] / 32 < 40) {
            this.lanePositions[this.laneOrder[0]] += this.laneOrder[0] + 6;
         }

         if (this.lanePositions[this.laneOrder[1]] / 32 < 40) {
            this.lanePositions[this.laneOrder[1]] += this.laneOrder[1] + 6;
         }

         if (this.lanePositions[this.laneOrder[2]] / 32 < 40) {
            this.lanePositions[this.laneOrder[2]] += this.laneOrder[2] + 6;
         }

         // The runner's marker uses scrollX + lanePositions[0] as its total distance and
         // alternates colour with the parity of animTicks[0].
         if (GameCanvas.animTicks[0] % 2L == 0L) {
            GameCanvas.graphics.setColor(146, 0, 0);
            GameCanvas.graphics.fillRect(35 + (this.scrollX + this.lanePositions[0]) / 32 * 4, 39 + this.scrollY, 4, 4);
         } else {
            GameCanvas.graphics.setColor(255, 255, 255);
            GameCanvas.graphics.fillRect(35 + (this.scrollX + this.lanePositions[0]) / 32 * 4, 39 + this.scrollY, 4, 4);
         }

         // Running has three sections. The runner walks on screen until its offset reaches centerX
         // - 30. The track then scrolls instead, and once scrollX passes 1122 the runner walks on
         // screen again toward the finish.
         if (this.phase == 0) {
            if (this.lanePositions[0] < this.centerX - 30) {
               // counters[3] picks the 24-pixel row of the 32×24 frame strip, so the run animation
               // has two frames.
               this.game.drawClipped(this.images[2], 20 + this.lanePositions[0], this.centerY + 30 + this.scrollY + this.bobTicks / 3, 32, 24, 0, this.counters[3] * 24);
               if (GameCanvas.flags[10] != 0) {
                  this.game.drawClipped(this.images[8], 20 + this.lanePositions[0] + 6, this.centerY + 30 + this.scrollY + this.bobTicks / 3 + 5, 18, 15, 0, this.counters[3] * 15);
               }

               if (GameCanvas.flags[11] != 0) {
                  this.game.drawClipped(this.images[10], 20 + this.lanePositions[0] + 4, this.centerY + 30 + 20 + this.scrollY + this.bobTicks / 3, 22, 4, 0, this.counters[3] * 4);
               }

               // Speed from the budget: 1 gives +1, 2–4 give +2, 5–6 give +3, 7–8 give +4, 9–11
               // give +5. handleKey caps the budget at 11, so larger values never occur.
               if (this.pendingSteps > 0) {
                  if (this.pendingSteps < 2) {
                     this.lanePositions[0] += 1;
                  } else if (this.pendingSteps < 5) {
                     this.lanePositions[0] += 2;
                  } else if (this.pendingSteps < 7) {
                     this.lanePositions[0] += 3;
                  } else if (this.pendingSteps < 9) {
                     this.lanePositions[0] += 4;
                  } else if (this.pendingSteps < 12) {
                     this.lanePositions[0] += 5;
                  }
               }
            } else if (this.scrollX > 1122) {
               this.game.drawClipped(this.images[2], 20 + this.lanePositions[0], this.centerY + 30 + this.scrollY + this.bobTicks / 3, 32, 24, 0, this.counters[3] * 24);
               if (GameCanvas.flags[10] != 0) {
                  this.game.drawClipped(this.images[8], 20 + this.lanePositions[0] + 6, this.centerY + 30 + this.scrollY + this.bobTicks / 3 + 5, 18, 15, 0, this.counters[3] * 15);
               }

               if (GameCanvas.flags[11] != 0) {
                  this.game.drawClipped(this.images[10], 20 + this.lanePositions[0] + 4, this.centerY + 30 + 20 + this.scrollY + this.bobTicks / 3, 22, 4, 0, this.counters[3] * 4);
               }

               if (this.pendingSteps > 0) {
                  if (this.pendingSteps < 2) {
                     this.lanePositions[0] += 1;
                  } else if (this.pendingSteps < 5) {
                     this.lanePositions[0] += 2;
                  } else if (this.pendingSteps < 7) {
                     this.lanePositions[0] += 3;
                  } else if (this.pendingSteps < 9) {
                     this.lanePositions[0] += 4;
                  } else if (this.pendingSteps < 12) {
                     this.lanePositions[0] += 5;
                  }
               }
            } else {
               // Middle section: the runner holds its screen spot and the motion goes into scrollX
               // below.
               this.game.drawClipped(this.images[2], 20 + this.lanePositions[0], this.centerY + 30 + this.scrollY + this.bobTicks / 3, 32, 24, 0, this.counters[3] * 24);
               if (GameCanvas.flags[10] != 0) {
                  this.game.drawClipped(this.images[8], 20 + this.lanePositions[0] + 6, this.centerY + 30 + this.scrollY + this.bobTicks / 3 + 5, 18, 15, 0, this.counters[3] * 15);
               }

               if (GameCanvas.flags[11] != 0) {
                  this.game.drawClipped(this.images[10], 20 + this.lanePositions[0] + 4, this.centerY + 30 + 20 + this.scrollY + this.bobTicks / 3, 22, 4, 0, this.counters[3] * 4);
               }
            }

            // On each running frame with budget left, the step toggles the animation frame, spends
            // one step, then scrolls by the remaining budget. For example, pendingSteps 7 becomes
            // 6 and scrollX grows by 6.
            if (this.pendingSteps > 0) {
               if (this.pendingSteps != 0) {
                  if (this.counters[3] != 0) {
                     this.counters[3] = 0;
                  } else {
                     this.counters[3] = 1;
                  }
               }

               --this.pendingSteps;
               if (this.pendingSteps < 0) {
                  this.pendingSteps = 0;
               }

               // counters[5] latches to 1 on the first frame that scrollX exceeds 1122. After
               // that, scrollX no longer changes and only lanePositions[0] moves.
               if (this.counters[5] < 1) {
                  if (this.scrollX > 1122) {
                     this.counters[5] += 1;
                  } else {
                     this.scrollX += this.pendingSteps;
                  }

                  ++this.animFrame;
                  if (this.animFrame > 1) {
                     this.animFrame = 0;
                  }
               }
            }
         } else if (this.phase == 1) {
            // The jump sprite is drawn 50 pixels higher than the running one (centerY - 20 against
            // centerY + 30), using row 0 of images[3].
            this.game.drawClipped(this.images[3], 20 + this.lanePositions[0], this.centerY - 20 + this.scrollY + this.bobTicks / 3, 30, 32, 0, 0);
            if (GameCanvas.flags[10] != 0) {
               this.game.drawClipped(this.images[9], 20 + this.lanePositions[0] + 5, this.centerY - 20 + this.scrollY + this.bobTicks / 3 + 13, 19, 18, 0, 0);
            }

            if (GameCanvas.flags[11] != 0) {
               this.game.drawClipped(this.images[11], 20 + this.lanePositions[0], this.centerY - 20 + this.scrollY + this.bobTicks / 3 + 23, 30, 9, 0, 0);
            }

            // counters[2] counts 1 to 6; on the sixth frame it resets and the runner lands back in
            // phase 0.
            ++this.counters[2];
            if (this.counters[2] > 5) {
               this.counters[2] = 0;
               this.phase = 0;
            }

            // A jump keeps scrolling at the current budget without spending it, so speed is held
            // through the jump. lanePositions[0] does not change while jumping.
            if (this.pendingSteps > 0 && this.counters[5] < 1) {
               if (this.scrollX > 1122) {
                  this.counters[5] += 1;
               } else {
                  this.scrollX += this.pendingSteps;
               }
            }
         } else if (this.phase == 2) {
            // Tripped: draws images[7] plus row 32 of images[3]. After 11 frames (counters[2]
            // reaches 11) the runner returns to phase 0.
            GameCanvas.graphics.drawImage(this.images[7], 10 + this.lanePositions[0], this.centerY + 30 - 32 + this.scrollY + this.bobTicks / 3 + 50, 20);
            this.game.drawClipped(this.images[3], 10 + this.lanePositions[0], this.centerY + 30 + this.scrollY + this.bobTicks / 3, 30, 32, 0, 32);
            if (GameCanvas.flags[10] != 0) {
               this.game.drawClipped(this.images[9], 10 + this.lanePositions[0] + 5, this.centerY + 30 + this.scrollY + 13 + this.bobTicks / 3, 19, 18, 0, 18);
            }

            if (GameCanvas.flags[11] != 0) {
               this.game.drawClipped(this.images[11], 10 + this.lanePositions[0], this.centerY + 30 + this.scrollY + 23 + this.bobTicks / 3, 30, 9, 0, 9);
            }

            ++this.counters[2];
            if (this.counters[2] > 10) {
               this.counters[2] = 0;
               // Emptying the budget makes the runner restart from a standstill after a trip.
               this.pendingSteps = 0;
               this.phase = 0;
            }
         }

         GameCanvas.graphics.setColor(0, 0, 0);
         // Obstacle i is drawn at x = 150 + i*spacing - scrollX, with a spacing of 140, 120 or 100
         // depending on level.
         if (GameCanvas.level < 40) {
            for(int i = 0; i < 9; ++i) {
               if (this.obstacleAlive[i] != 0) {
                  // Only a running runner can hit; a jump passes over. A hit happens when the
                  // obstacle's left x lies strictly inside the runner's 32-pixel span starting at
                  // 20 + lanePositions[0]. Example: i = 2, scrollX = 330 puts the obstacle at 100,
                  // and a runner at offset 58 spans 78–110, so it hits.
                  if (this.phase == 0) {
                     if (i == 0) {
                        // For index 0 the added i*140 terms are zero, so this is the same test as
                        // for the other indices.
                        if (20 + this.lanePositions[0] + i * 140 < 150 + i * 140 - this.scrollX && 150 + i * 140 - this.scrollX < 20 + this.lanePositions[0] + i * 140 + 32) {
                           GameCanvas.soundPlayer.playTrack(11, GameCanvas.soundIndex);
                           // Vibration for 200 ms happens only when confirmFlag is 0; the sound
                           // plays either way.
                           if (GameCanvas.confirmFlag == 0) {
                              this.game.vibrate(200);
                           }

                           this.phase = 2;
                           this.obstacleAlive[i] = 0;
                        }
                     } else if (20 + this.lanePositions[0] < 150 + i * 140 - this.scrollX && 150 + i * 140 - this.scrollX < 20 + this.lanePositions[0] + 32) {
                        GameCanvas.soundPlayer.playTrack(11, GameCanvas.soundIndex);
                        if (GameCanvas.confirmFlag == 0) {
                           this.game.vibrate(200);
                        }

                        this.phase = 2;
                        this.obstacleAlive[i] = 0;
                     }
                  }

                  // An obstacle hit on this frame is still drawn once, because the alive check ran
                  // before it was cleared.
                  GameCanvas.graphics.drawImage(this.images[6], 150 + i * 140 - this.scrollX, this.centerY + 20 + this.scrollY + this.bobTicks / 3, 20);
               }
            }
         } else if (GameCanvas.level < 80) {
            for(int i = 0; i < 9; ++i) {
               if (this.obstacleAlive[i] != 0) {
                  if (this.phase == 0) {
                     if (i == 0) {
                        if (20 + this.lanePositions[0] + i * 120 < 150 + i * 120 - this.scrollX && 150 + i * 120 - this.scrollX < 20 + this.lanePositions[0] + i * 120 + 32) {
                           GameCanvas.soundPlayer.playTrack(11, GameCanvas.soundIndex);
                           if (GameCanvas.confirmFlag == 0) {
                              this.game.vibrate(200);
                           }

                           this.phase = 2;
                           this.obstacleAlive[i] = 0;
                        }
                     } else if (20 + this.lanePositions[0] < 150 + i * 120 - this.scrollX && 150 + i * 120 - this.scrollX < 20 + this.lanePositions[0] + 32) {
                        GameCanvas.soundPlayer.playTrack(11, GameCanvas.soundIndex);
                        if (GameCanvas.confirmFlag == 0) {
                           this.game.vibrate(200);
                        }

                        this.phase = 2;
                        this.obstacleAlive[i] = 0;
                     }
                  }

                  GameCanvas.graphics.drawImage(this.images[6], 150 + i * 120 - this.scrollX, this.centerY + 20 + this.scrollY + this.bobTicks / 3, 20);
               }
            }
         } else {
            for(int i = 0; i < 11; ++i) {
               if (this.obstacleAlive[i] != 0) {
                  if (this.phase == 0) {
                     if (i == 0) {
                        if (20 + this.lanePositions[0] + i * 100 < 150 + i * 100 - this.scrollX && 150 + i * 100 - this.scrollX < 20 + this.lanePositions[0] + i * 100 + 32) {
                           GameCanvas.soundPlayer.playTrack(11, GameCanvas.soundIndex);
                           if (GameCanvas.confirmFlag == 0) {
                              this.game.vibrate(200);
                           }

                           this.phase = 2;
                           this.obstacleAlive[i] = 0;
                        }
                     } else if (20 + this.lanePositions[0] < 150 + i * 100 - this.scrollX && 150 + i * 100 - this.scrollX < 20 + this.lanePositions[0] + 32) {
                        GameCanvas.soundPlayer.playTrack(11, GameCanvas.soundIndex);
                        if (GameCanvas.confirmFlag == 0) {
                           this.game.vibrate(200);
                        }

                        this.phase = 2;
                        this.obstacleAlive[i] = 0;
                     }
                  }

                  GameCanvas.graphics.drawImage(this.images[6], 150 + i * 100 - this.scrollX, this.centerY + 20 + this.scrollY + this.bobTicks / 3, 20);
               }
            }
         }

         // Speed gauge frame at the lower left, 5 pixels above the screen bottom.
         GameCanvas.graphics.drawImage(this.images[4], 2, this.screenHeight - this.images[4].getHeight() - 5, 20);

         // Segments 0..pendingSteps are cut at y offset 8*(10 - i), so the gauge fills from the
         // bottom up. Segment 0 is drawn even when the budget is empty.
         for(int i = 0; i <= this.pendingSteps; ++i) {
            this.game.drawClipped(this.images[5], 5, this.screenHeight - this.images[4].getHeight() - 2 + 8 * (10 - i), 12, 8, 0, 8 * (10 - i));
         }

         // Each rival that reaches 40 units raises laneFlags[0] once, thanks to its latch. The
         // runner's place is therefore 1 plus the number of rivals already finished.
         for(int lane = 1; lane < 4; ++lane) {
            if (this.lanePositions[lane] / 32 >= 40 && this.laneFlags[lane] == 0) {
               this.laneFlags[0] += 1;
               this.laneFlags[lane] = 1;
            }
         }

         // The runner finishes when its offset passes screenWidth - 32, which can only happen
         // after scrolling has stopped. Places 1–3 play track 14 and place 4 plays track 15.
         if (this.lanePositions[0] > this.screenWidth - 32) {
            this.lanePositions[0] += 4;
            this.counters[0] = 2;
            GameCanvas.busy = 1;
            this.place = (byte)this.laneFlags[0];
            if (this.place < 4) {
               GameCanvas.soundPlayer.playTrack(14, GameCanvas.soundIndex);
            } else {
               GameCanvas.soundPlayer.playTrack(15, GameCanvas.soundIndex);
            }
         } else if (this.lanePositions[1] / 32 >= 40 && this.lanePositions[2] / 32 >= 40 && this.lanePositions[3] / 32 >= 40) {
            this.counters[0] = 2;
            GameCanvas.busy = 1;
            this.place = 4;
            GameCanvas.soundPlayer.playTrack(15, GameCanvas.soundIndex);
         }
      } else if (this.counters[0] == 2) {
         // Results stage: a static backdrop and panel, with no race updates.
         GameCanvas.graphics.drawImage(GameCanvas.background, 0, 0 + this.scrollY, 17);
         GameCanvas.graphics.drawImage(GameCanvas.background, 176, 0 + this.scrollY, 17);
         GameCanvas.graphics.drawImage(this.images[1], this.screenWidth, this.screenHeight - 84 - this.images[1].getHeight(), 24);
         this.game.drawBorderPanel(GameCanvas.graphics, 0, this.screenHeight - 84, this.screenWidth, 84);
         // The text id is 54, 56, 58 or 60 by place, plus counters[4] (0 or 1), so each place has
         // two result pages.
         if (this.place == 1) {
            this.game.drawColoredText(24, 54 + this.counters[4], this.centerX - 70, this.screenHeight - 64, 20, 16);
         } else if (this.place == 2) {
            this.game.drawColoredText(24, 56 + this.counters[4], this.centerX - 70, this.screenHeight - 64, 20, 16);
         } else if (this.place == 3) {
            this.game.drawColoredText(24, 58 + this.counters[4], this.centerX - 70, this.screenHeight - 64, 20, 16);
         } else if (this.place == 4) {
            this.game.drawColoredText(24, 60 + this.counters[4], this.centerX - 70, this.screenHeight - 64, 20, 16);
         }

         // busy stays 1 for six results frames after the finish, then clears.
         if (GameCanvas.busy == 1) {
            ++GameCanvas.delayCounters[3];
            if (GameCanvas.delayCounters[3] > 5) {
               GameCanvas.busy = 0;
               GameCanvas.delayCounters[3] = 0;
            }
         }
      }

   }

   /**
    * Key codes 49, 50 and 53 are the number keys 1, 2 and 5 in MIDP terms. The meaning of each key
    * also depends on the stage and on whether the prompt is open.
    */
   public void handleKey(int key) {
      switch(key) {
      // Toggles the quit prompt, except on the results stage, where the key does nothing.
      case 8:
         if (this.counters[0] == 2) {
            return;
         }

         if (this.menuOpen == 0) {
            this.menuOpen = 1;
            return;
         }

         this.menuOpen = 0;
         return;
      // With the prompt open this confirms quitting: phaseFlag moves from 20 to 40 and control
      // leaves through handleExitAction. Otherwise it starts a jump, and only from running.
      case 49:
         if (this.menuOpen == 1) {
            if (GameCanvas.phaseFlag == 20) {
               GameCanvas.phaseFlag = 40;
            }

            GameCanvas.soundPlayer.playTrack(29, GameCanvas.soundIndex);
            this.game.handleExitAction(8, key);
            return;
         }

         if (this.phase == 0) {
            GameCanvas.soundPlayer.playTrack(13, GameCanvas.soundIndex);
            this.phase = 1;
            return;
         }
         break;
      // Closes the prompt; with no prompt open this key does nothing.
      case 50:
         if (this.menuOpen == 1) {
            this.menuOpen = 0;
            return;
         }
         break;
      // Main action keys, ignored while the prompt is open.
      case 53:
      case 131:
      case 148:
         if (this.menuOpen == 1) {
            return;
         }

         // Pages the pre-race text: the first press moves counters[1] from 0 to 1 (text 53), and
         // the second moves it to 2, which starts the race.
         if (this.counters[0] == 0) {
            ++this.counters[1];
            if (this.counters[1] > 1) {
               this.counters[0] = 1;
               return;
            }

            return;
         }

         // Adds 2 to the budget only while running, capped by stats[1] + stats[3]: under 50 the
         // cap is 7, under 70 it is 8, under 100 it is 9, otherwise 11. Example: a sum of 60 with
         // a budget of 7 gives 9, clamped to 8.
         if (this.counters[0] == 1) {
            if (this.phase == 0) {
               ++this.counters[6];
               this.pendingSteps += 2;
               if (GameCanvas.stats[1] + GameCanvas.stats[3] < 50) {
                  if (this.pendingSteps > 7) {
                     this.pendingSteps = 7;
                  }
               } else if (GameCanvas.stats[1] + GameCanvas.stats[3] < 70) {
                  if (this.pendingSteps > 8) {
                     this.pendingSteps = 8;
                  }
               } else if (GameCanvas.stats[1] + GameCanvas.stats[3] < 100) {
                  if (this.pendingSteps > 9) {
                     this.pendingSteps = 9;
                  }
               } else if (this.pendingSteps > 11) {
                  this.pendingSteps = 11;
               }
            }

            return;
         }

         // These updates run on both result presses, but each changes its value only once.
         // achievements[2] goes from 2 to 3 for places 1–3, and phaseFlag 20 becomes 30 for first
         // or second and 40 otherwise.
         if (this.counters[0] == 2) {
            if (GameCanvas.achievements[2] == 2 && this.place < 4) {
               GameCanvas.achievements[2] = 3;
            }

            if (GameCanvas.phaseFlag == 20) {
               if (this.place < 3) {
                  GameCanvas.phaseFlag = 30;
               } else {
                  GameCanvas.phaseFlag = 40;
               }
            }

            // The reward is 15000, 10000 or 5000 for places 1–3 and 0 for fourth.
            if (this.place == 1) {
               this.addReward(15000, key);
               return;
            }

            if (this.place == 2) {
               this.addReward(10000, key);
               return;
            }

            if (this.place == 3) {
               this.addReward(5000, key);
               return;
            }

            if (this.place == 4) {
               this.addReward(0, key);
               return;
            }
         }
      }

   }

   /**
    * The first call only turns to the second result page (counters[4] goes from 0 to 1). The
    * second call adds the coins, shifts the four stats (these apply even for a reward of 0) and
    * leaves the scene through handleExitAction.
    */
   private void addReward(int amount, int key) {
      ++this.counters[4];
      if (this.counters[4] > 1) {
         GameCanvas.soundPlayer.playTrack(29, GameCanvas.soundIndex);
         GameCanvas.coins += amount;
         GameCanvas.stats[6] -= 5;
         GameCanvas.stats[10] += 50;
         GameCanvas.stats[8] -= 5;
         GameCanvas.stats[9] += 10;
         this.game.handleExitAction(8, key);
      }

   }
}
