/*
 * Runs a timed bathing minigame. The constructor cuts sprites out of packed resource data. paint
 * both draws and advances the game each frame, and handleKey reacts to input. state[3] steps from
 * a confirm dialog (0) to play (1) to a result (2). During play the player presses 1, 2 or 3 to
 * match the lane the target is in, and each match counts a hit and starts a short scrub animation.
 * Reaching the level's hit target sets phase 1, the countdown running out sets phase 2, and
 * leaving the screen applies that phase to the static GameCanvas fields that both methods read and
 * write.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//洗澡画面
public class GameScreen {
	/**
	 * Owning canvas; supplies screen metrics, the Graphics object, resource loading and the
	 * drawing helpers used below.
	 */
	private GameCanvas game = null;
    
    /**
     * Metrics are copied once in the constructor, so later changes on the canvas are not seen
     * here; frameIndex cycles 0..7 for the sparkle effect.
     */
    private int centerX, baseY, screenWidth, screenHeight, scrollOffset, frameIndex;	
    
    /**
     * Lane 0..2; drawing adds lane*60, so the target sits 60 px left of centre, at centre or 60 px
     * right, and the key pressed must match it.
     */
    private int lane;
    
    /**
     * hits counts correct presses; phase stays 0 until resolved, becomes 1 after enough hits or 2
     * on timeout, and handleKey applies it on exit.
     */
    private byte hits, phase;
    
    /**
     * Only indexes 3..5 are used: 3 is the stage, 4 toggles 0/1 every frame for scrub frames, 5
     * counts frames of the timeout result.
     */
    private int[] state = new int[6];	// 主要系统数组
    
    /**
     * counters[0] counts idle frames before a lane re-roll, counters[1] is 1 while a scrub
     * animation runs, counters[2] counts that animation's frames.
     */
    private int[] counters = new int[3];
    
    public Image[] images = new Image[16];
    
    /**
     * Frame counter that restarts at 0 after passing 1000; lane changes only happen on frames
     * where tick%3 is 0.
     */
    int tick = 0;
   
    public GameScreen(GameCanvas gc){
        game = gc;        
        screenWidth=game.screenWidth;
        screenHeight=game.screenHeight;
        centerX = game.centerX;
        baseY = game.centerY;
        scrollOffset = game.scrollY;
        
        try {
        	// 场景
        	game.loadResource("/MixImage_14.dat");        	
    	    // Each loadResource fills game.mixData, slices are taken by byte offset and length,
    	    // and releaseResourceData must follow before the next file is loaded.
    	    images[0] = Image.createImage(game.mixData, 0, 1778);//妈妈上半
    	    images[1] = Image.createImage(game.mixData, 1778, 1589);//妈妈下半
    	    images[2] = Image.createImage(game.mixData, 4613, 1630);//自己
    	    // flags[0] picks one of five tub/soap pairs, each 563 bytes further into the same data
    	    // (6440, 7003, 7566, ...); any other value leaves images[3] and images[4] unset.
    	    if(GameCanvas.flags[0] == 0){//自己身下
            	images[3] = Image.createImage(game.mixData, 6440, 213);//水盆
            	images[4] = Image.createImage(game.mixData, 6653, 153);//肥皂	
    	    }else if(GameCanvas.flags[0] == 1){
    	    	images[3] = Image.createImage(game.mixData, 7003, 213);//水盆
            	images[4] = Image.createImage(game.mixData, 7216, 153);//肥皂
    	    }else if(GameCanvas.flags[0] == 2){
     	    	images[3] = Image.createImage(game.mixData, 7566, 213);//水盆
             	images[4] = Image.createImage(game.mixData, 7779, 153);//肥皂
     	    }else if(GameCanvas.flags[0] == 3){
      	    	images[3] = Image.createImage(game.mixData, 8129, 213);//水盆
              	images[4] = Image.createImage(game.mixData, 8342, 153);//肥皂      	    	
     	    }else if(GameCanvas.flags[0] == 4){
       	    	images[3] = Image.createImage(game.mixData, 8692, 213);//水盆
               	images[4] = Image.createImage(game.mixData, 8905, 153);//肥皂      	    	
      	    }
            game.releaseResourceData();

            game.loadResource("/MixImage_52.dat");
            images[5] = Image.createImage(game.mixData, 320, 399);//肥皂手
            images[6] = Image.createImage(game.mixData, 719, 731);//肥皂泡
            images[7] = Image.createImage(game.mixData, 1639, 361);//手
            images[8] = Image.createImage(game.mixData, 2000, 430);//水
            images[9] = Image.createImage(game.mixData, 1450, 189);//气泡
            images[12] = Image.createImage(game.mixData, 155, 165);//光
            images[13] = Image.createImage(game.mixData, 0, 155);//手
            game.releaseResourceData();

            game.loadResource("/MixImage_3.dat"); //食物体力剩余
			images[10] = Image.createImage(game.mixData, 7554, 246);//背景
			images[11] = Image.createImage(game.mixData, 7272, 282);//气泡
			game.releaseResourceData();
            
            images[14] = Image.createImage("/hit.png");
            images[15] = Image.createImage("/num.png");
        } catch (Exception e) {}
        
        System.gc();       
    }   
    
     
    public void paint() {
    	//气泡
    	if((GameCanvas.actionTimer[0]/10)>0){
    		game.drawClipped(images[11],centerX-9, 44 + scrollOffset, 9, 13, 0, (GameCanvas.actionTimer[0]/10)*13);
    	}
    	game.drawClipped(images[11],centerX, 44 + scrollOffset, 9, 13, 0,  (GameCanvas.actionTimer[0]%10)*13);    	
    	//手
        game.graphics.drawImage(images[13],centerX-60+lane*60, baseY+46, Graphics.TOP|Graphics.HCENTER);
        
        // In stages 0 and 1 the mother is drawn in the current lane; counters[1] chooses the idle
        // pose or the scrubbing pose with hand and water.
        if(this.state[3]<2){
        	if(this.counters[1] == 0){
		        // 妈妈
		        game.graphics.drawImage(images[4],centerX-42+lane*60, baseY+36+2*(int)(GameCanvas.animTicks[0]%2), Graphics.TOP|Graphics.LEFT);//肥皂
		        game.drawClipped(images[1], centerX-81+lane*60, baseY+10, 42, 52, 0, 52);//裤子
		        // When stats[6] is below 30 an extra sprite frame is overlaid on the one just
		        // drawn.
		        if (GameCanvas.stats[6]<30)
		        	game.drawClipped(images[1], centerX-81+lane*60, baseY+10, 42, 52, 42, 52);
		        game.drawClipped(images[0], centerX-89+lane*60, baseY+8, 52, 42, 0, 42*(int)(GameCanvas.animTicks[0]%2));
		        if (GameCanvas.stats[6]<30)
		        		game.drawClipped(images[0], centerX-89+lane*60, baseY+8, 52, 42, 0, 378);
	        }
	        else{
	        	game.graphics.drawImage(images[7],centerX-60+lane*60, baseY+34, Graphics.TOP|Graphics.HCENTER);//手
	        	game.graphics.drawImage(images[4],centerX-42+lane*60, baseY+36+2*(int)(GameCanvas.animTicks[0]%2), Graphics.TOP|Graphics.LEFT);//肥皂
	        	 
		        game.drawClipped(images[1], centerX-81+lane*60, baseY+10, 42, 52, 0, 52);//裤子
		        if (GameCanvas.stats[6]<30)
		        	game.drawClipped(images[1], centerX-81+lane*60, baseY+10, 42, 52, 42, 52);
		        game.drawClipped(images[0], centerX-89+lane*60, baseY+8, 52, 42, 0, 126-2*(int)(GameCanvas.animTicks[0]%2));
		        if (GameCanvas.stats[6]<30)
		        	game.drawClipped(images[0], centerX-89+lane*60, baseY+8, 52, 42, 0, 378-2*(int)(GameCanvas.animTicks[0]%2));
		        game.graphics.drawImage(images[8],centerX-60+lane*60, baseY+40, Graphics.TOP|Graphics.HCENTER);//水
	        }
        }
        if(this.state[3] == 0)	 {
        	this.game.drawWoodFrame(game.graphics, centerX-60, baseY - 50+scrollOffset, 120, 100);
        	//确认
        	game.graphics.setColor(0, 0, 0);
            BitmapFont.instance.drawAlignedString("洗澡", centerX, baseY - 40+scrollOffset, Graphics.TOP | Graphics.HCENTER);
            // Dialog text index depends on level band: below 20 uses 19, below 40 uses 20,
            // otherwise 21.
            if(GameCanvas.level<20)
        		this.game.drawColoredText(5, 19, centerX, baseY - 24+scrollOffset, Graphics.TOP | Graphics.HCENTER, 16);
        	else if(GameCanvas.level<40) 
        		this.game.drawColoredText(5, 20, centerX, baseY - 24+scrollOffset, Graphics.TOP | Graphics.HCENTER, 16);
        	else 
        		this.game.drawColoredText(5, 21, centerX, baseY - 24+scrollOffset, Graphics.TOP | Graphics.HCENTER, 16);
        	BitmapFont.instance.drawAlignedString("- 确认 -", centerX, baseY - 40+64+scrollOffset, Graphics.TOP | Graphics.HCENTER);
        }else if(this.state[3] == 1)	 {
        	//开始
        	this.game.graphics.drawImage(images[14], screenWidth-15, screenHeight-45, 24);
        	// hits*12 selects the digit column in the 12-px-wide number strip.
        	this.game.drawClipped(images[15], screenWidth-26, screenHeight-25, 12, 17, hits*12, 0);
        	// While idle, after four frames (counter passes 3) busy is cleared and, on one tick in
        	// three, a new lane is rolled; Math.abs of nextInt()%3 always gives 0..2.
        	if(this.counters[1] == 0){
	        	this.counters[0]++;
	        	if (this.counters[0] > 3){
	        		if(tick%3 == 0)
	        			lane = Math.abs(this.game.random.nextInt()%3);	        	    
	        		GameCanvas.busy = 0;
	        		counters[0] = 0;
	        	}
        	}else{
        		// Scrub frames use state[4]'s 0/1 toggle for bubble row and hand offset; after six
        		// frames the counters reset, busy clears and the lane may re-roll.
        		this.game.drawClipped(images[6], centerX-86+lane*60, baseY+4, 52, 40, 0, 40*state[4]);
        		this.game.graphics.drawImage(images[5],centerX-56+(state[4]*6)+lane*60, baseY+6*state[4], Graphics.TOP|Graphics.HCENTER);
        		this.counters[2]++;
        		if (this.counters[2] > 5){
            		if(tick%3 == 0)
            			lane = Math.abs(this.game.random.nextInt()%3);	
            		counters[0] = counters[2] = 0;
            		counters[1] = 0;
            		GameCanvas.busy = 0;
        		}
        		
        	}
	        // The countdown drops by one only when animTicks[0] is exactly one ahead of the stored
	        // value, which then catches up.
	        if((int)(GameCanvas.animTicks[0]-GameCanvas.lastAnimTicks[0])==1){
		        GameCanvas.lastAnimTicks[0] = GameCanvas.animTicks[0];
		        GameCanvas.actionTimer[0]--;
	        }
        	
        	// Timeout is checked before hits, so reaching zero gives phase 2 (track 25) even if
        	// the hit target was also met.
        	if(GameCanvas.actionTimer[0]  <= 0){
        		GameCanvas.busy = 0;
        		state[3] = 2;
        		state[5] = 0;
        		GameCanvas.soundPlayer.playTrack(25, GameCanvas.soundIndex);
        		phase = 2;
        	}else{
	        	// Hit target by level band: 5 below level 20, 6 below 40, else 8; success sets
	        	// phase 1 and plays track 14.
	        	if(GameCanvas.level<20){
		        	if(hits>=5){
		        		GameCanvas.busy = 0;
		        		state[3] = 2;
		        		state[5] = 0;
		        		GameCanvas.soundPlayer.playTrack(14, GameCanvas.soundIndex);
		        		phase = 1;
		        	}
	        	}else if(GameCanvas.level<40){
	        		if(hits>=6){
	        			GameCanvas.busy = 0;
		        		state[3] = 2;
		        		state[5] = 0;
		        		GameCanvas.soundPlayer.playTrack(14, GameCanvas.soundIndex);
		        		phase = 1;
		        		
		        	}
	        	}else{
	        		if(hits>=8){
	        			GameCanvas.busy = 0;
	        			state[3] = 2;
	        			state[5] = 0;
	        			GameCanvas.soundPlayer.playTrack(14, GameCanvas.soundIndex);
	        			phase = 1;
		        	}
	        	}
        	}
        	// Key hints: each 12-px clip sits 12, 24 and 36 px right of the strip's origin,
        	// showing glyphs 1, 2 and 3 under the three lanes; the reset clip assumes a 240x320
        	// screen.
        	this.game.graphics.setClip(54,234,12,18);
        	this.game.graphics.drawImage(images[15], 42, 234, 0);
        	this.game.graphics.setClip(111,234,12,18);
        	this.game.graphics.drawImage(images[15], 87, 234, 0);
        	this.game.graphics.setClip(174,234,12,18);
        	this.game.graphics.drawImage(images[15], 138, 234, 0);
        	this.game.graphics.setClip(0,0,240,320);
        	
        }else if(this.state[3] == 2)	 {
        	//洗完
        	if(phase == 1){
        		// Success result: tub animates between two 18-px rows, figure drawn centred rather
        		// than in a lane.
        		this.game.drawClipped(images[3], centerX+13, baseY+28, 12, 18, 0, 18* (int)(GameCanvas.animTicks[0]%2));//水盆
        		this.game.drawClipped(images[1], centerX-21, baseY+10, 42, 52, 0, 0);//裤子
        		this.game.drawClipped(images[0], centerX-28, baseY-10, 52, 42, 0, 84);
        		if (GameCanvas.stats[6] == 100) {
        			// With stats[6] at 100, frameIndex 0..7 shows each of four sparkle positions
        			// for two frames before wrapping.
        			if (frameIndex < 2)
        				this.game.graphics.drawImage(images[12], centerX-34, baseY-4, 20);
        			else if (frameIndex < 4)
        				this.game.graphics.drawImage(images[12], centerX+10, baseY+10, 20);
        			else if (frameIndex < 6)
        				this.game.graphics.drawImage(images[12], centerX-28, baseY+30, 20);
        			else if (frameIndex < 8)
        				this.game.graphics.drawImage(images[12], centerX+16, baseY+34, 20);
        			if (++frameIndex > 7) frameIndex = 0;
        		}
        		
        		this.game.drawWoodFrame(game.graphics, centerX-100, baseY + 40+scrollOffset, 200, 60);
        		this.game.drawColoredText(5,22, centerX-62, baseY + 54+scrollOffset, Graphics.TOP | Graphics.LEFT, 16);

        	}else if(phase == 2){
        		
        		// state[5] climbs to 10 and stays there, so track 15 plays exactly once, on the
        		// fifth frame of this result.
        		this.state[5]++;
        		if(this.state[5]>10){
        			this.state[5] = 10;
        		}else if(this.state[5] == 5){
        			GameCanvas.soundPlayer.playTrack(15, GameCanvas.soundIndex);
        		}
        		
        		// stats[6] below 30 picks the second 52-px column of images[2]; animTicks parity
        		// picks the 64-px row.
        		if (GameCanvas.stats[6]<30)
        			game.drawClipped(images[2], centerX-26, baseY-8, 52, 64, 52, 64*(int)(GameCanvas.animTicks[0]%2));
        		else
        			game.drawClipped(images[2], centerX-26, baseY-8, 52, 64, 0, 64*(int)(GameCanvas.animTicks[0]%2));
	        	
        		this.game.drawWoodFrame(game.graphics, centerX -100, baseY + 40+scrollOffset, 200, 60);
        		this.game.drawColoredText(5,23, centerX-62, baseY + 64+scrollOffset, Graphics.TOP | Graphics.LEFT, 16);

        	}
        }
        
        //日历显示
        if(state[3] < 2){
        	// Calendar: for i = 0..day a bubble row is drawn at offset 8*(10-i), so i = 10 uses
        	// offset 0 and i = 0 offset 80.
        	this.game.graphics.drawImage(images[10], centerX-106, screenHeight-images[10].getHeight()-15, Graphics.TOP|Graphics.LEFT);
	       	for(int i = 0; i<= GameCanvas.day; i++){
	       		game.drawClipped(images[9], centerX-103, screenHeight-images[10].getHeight() - 12+8*(10-i), 12, 8, 0, 8*(10-i));
	        }
        }
       
        // Toggle drives the two-frame scrub animation on the next paint.
        if(++state[4]>1){state[4] = 0;}
        tick++;
        if(tick>1000){
        	tick = 0;
        }
        
    }
	public void handleKey(int keyCode) {
		switch(keyCode){
		case Canvas.KEY_NUM1:
			if(state[3] == 1){
				// keyCode - KEY_NUM1 maps keys 1, 2, 3 to lanes 0, 1, 2; a wrong key clears
				// counters[1], cutting any running scrub short without a hit.
				if (this.lane == keyCode - Canvas.KEY_NUM1) {
					this.hits++;
					GameCanvas.busy = 1;
					GameCanvas.soundPlayer.playTrack(20, GameCanvas.soundIndex);
					this.counters[1] = 1;
				} else {
					this.counters[1] = 0;
				}
			}
			break;
		case Canvas.KEY_NUM2:
			if(state[3] == 1){
				if (this.lane == keyCode - Canvas.KEY_NUM1) {
					this.hits++;
					GameCanvas.busy = 1;
					GameCanvas.soundPlayer.playTrack(20, GameCanvas.soundIndex);
					this.counters[1] = 1;
				} else {
					this.counters[1] = 0;
				}
			}
			
			break;
		case Canvas.KEY_NUM3:
			if(state[3] == 1){
				if (this.lane == keyCode - Canvas.KEY_NUM1) {
					this.hits++;
					GameCanvas.busy = 1;
					GameCanvas.soundPlayer.playTrack(20, GameCanvas.soundIndex);
					this.counters[1] = 1;
				} else {
					this.counters[1] = 0;
				}
			}
			break;
		// Key 8 applies the result only once phase is set, then always exits through
		// handleExitAction(13, ...); leaving unresolved changes no stats.
		case 8:
			if (this.phase != 0) {
				if (this.phase == 1) {
					// Success adds 1 to stats[0] and sets stats[6] to 100; timeout subtracts 1 and
					// takes 5 from stats[6]; both add 20 minutes, clear busyFlag and decrement
					// day.
					GameCanvas.stats[0]++;
					GameCanvas.stats[6] = 100;
				} else if (this.phase == 2) {
					GameCanvas.stats[0]--;
					GameCanvas.stats[6] -= 5;
				}
				GameCanvas.clockMinutes[0] += 20;
				GameCanvas.busyFlag = 0;
				GameCanvas.day--;
			}
			this.game.handleExitAction(13, keyCode);
			break;
		case 131:
		case 148:
			// Confirm starts play with 15 seconds below level 40 or 20 otherwise; syncing
			// lastAnimTicks to currentSeconds makes the first decrement one tick later.
			if(state[3] == 0)	 {	
				state[3] = 1;
				if(GameCanvas.level<40)
					GameCanvas.actionTimer[0] = 15;
				else
					GameCanvas.actionTimer[0] = 20;
				
				GameCanvas.lastAnimTicks[0] = game.currentSeconds();
			}else if(state[3] == 2)	 {
				//个人卫生+
				
				if (this.phase == 1) {
					// Same result handling as key 8; in stage 1 the confirm keys do nothing.
					GameCanvas.stats[0]++;
					GameCanvas.stats[6] = 100;
				} else if (this.phase == 2) {
					GameCanvas.stats[0]--;
					GameCanvas.stats[6] -= 5;
				}
				GameCanvas.clockMinutes[0] += 20;
				GameCanvas.busyFlag = 0;
				GameCanvas.day--;
				this.game.handleExitAction(13, keyCode);
				
			}
			break;
		}
	}
    
    
}
