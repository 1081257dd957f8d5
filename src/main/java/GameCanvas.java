/*
 * Shows a thirteen-row activity list and, once a row is picked, hands every frame and key to that
 * activity object until it calls handleExitAction. paint and keyPressed both switch on activityId,
 * so the id stored by open and the cast in each branch must name the same class. A thread started
 * by showNotify repaints about every 100 ms, and each paint may also step the seconds counter
 * animTicks[0] that currentSeconds returns. The constructor loads the font, the background and
 * /text.txt through loadResource's mixData buffer, then starts the list's music; the public static
 * fields hold state that any class can read or change.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// 游戏画面: the dog's values, the clock, the activity list and the open activity
public class GameCanvas extends Canvas implements Runnable {

	/**
	 * Set at the start of every paint; drawClipped, drawColoredText and drawActionIcon draw
	 * through it, so they need a paint to have run first, or a caller that sets it.
	 */
	public static Graphics graphics;

	public static int[] flags = new int[12];
	/**
	 * Twelve slots that the activities read and change; nothing in this class bounds them, and the
	 * results seen in play move them below zero as well as up.
	 */
	public static int[] stats = new int[12];
	public static int[] cooldowns = new int[16];
	public static int[] counts = new int[2];
	public static int[] delayCounters = new int[4];
	public static int[] achievements = new int[3];
	public static int[] chargeState = new int[1];
	public static int[] clockMinutes = new int[1];
	public static int[] actionTimer = new int[1];

	// animTicks[0] counts whole seconds, one at a time
	public static long[] animTicks = new long[1];
	public static long[] lastAnimTicks = new long[1];

	public static int level, day, busy, busyFlag, choice, shakeReward, bonesReward, gift, phaseFlag, bobOffset, timeLimit, age,
			avatarVariant, dayPhase, confirmFlag, difficulty, energy, introState;

	/**
	 * Second argument of every playTrack(0, ...) call in this class: in the constructor, in
	 * handleExitAction and in playIntroScene.
	 */
	public static int soundIndex = 3;

	public static long coins;

	/**
	 * Public and reassignable, so a caller can swap in a Random whose nextInt gives fixed values.
	 */
	public static Random random = new Random();

	public static MusicPlayer soundPlayer;

	public static Image background;

	public static boolean dualBackground = false;

	/**
	 * Fixed at 240 x 320 with its centre; paint clears and clips this area whatever size the
	 * canvas really has, and the list centres its labels on centerX.
	 */
	public int screenWidth = 240, screenHeight = 320, centerX = 120, centerY = 160, scrollX, scrollY, menuMode, fontSize;

	/**
	 * Bytes of the last resource read by loadResource, kept until releaseResourceData drops them
	 * once they have been copied out.
	 */
	public byte[] mixData;

	public InputStream resourceStream;

	private BringDog midlet;

	/**
	 * run loops only while this field is its own thread, so hideNotify's null ends the loop after
	 * the current sleep, and a later showNotify starts a fresh thread.
	 */
	private Thread clock;

	/**
	 * Wall-clock time in ms at which animTicks[0] is next due to step; showNotify sets it one
	 * second ahead.
	 */
	private long nextSecond;

	/**
	 * /text.txt wrapped in a newline at each end, so that every entry, the first and last
	 * included, sits between two newlines as drawColoredText's search and cut need; it stays empty
	 * if loading fails, and then every lookup draws nothing.
	 */
	private String texts = "";

	// the open activity and the id it passes to handleExitAction; 0 = the activity list
	private Object activity;

	/**
	 * Selects the branch in paint, keyPressed and keyReleased; open sets it and handleExitAction
	 * puts it back to 0.
	 */
	private int activityId;

	/**
	 * The highlighted row of the list, from 0 to names.length - 1, wrapping at both ends.
	 */
	private int selected;

	/**
	 * names[i] is the label and ids[i] the activity it opens: the top row, 洗澡, opens id 13, so a
	 * row's place in the list is not its id. Every id listed has a case in open, paint and
	 * keyPressed.
	 */
	private String[] names = { "洗澡", "对箭头", "接骨头", "抓小猫", "接球", "跨栏赛跑", "顶球", "记忆卡片", "跳石头", "走平衡木",
			"鼻子顶物", "算术", "迷宫" };

	private int[] ids = { 13, 7, 16, 2, 6, 8, 14, 9, 15, 5, 12, 10, 4 };

	/**
	 * A failing font init is ignored; if the background or the text fails to load, the rest of
	 * that try block is skipped and texts stays empty. releaseResourceData runs either way, and
	 * the music starts last, after the player has loaded its tracks.
	 */
	public GameCanvas(BringDog midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		BitmapFont.instance = new BitmapFont();
		try {
			BitmapFont.instance.init("wqy12");
		} catch (Exception e) {
		}
		try {
			background = Image.createImage("/background.png");
			loadResource("/text.txt");
			texts = new StringBuffer().append('\n').append(new String(mixData, "UTF-8")).append('\n').toString();
		} catch (Exception e) {
		}
		releaseResourceData();
		soundPlayer = new MusicPlayer(this);
		soundPlayer.loadPlayers();
		soundPlayer.playTrack(0, soundIndex);
	}

	/**
	 * Runs each time the canvas comes on screen; the first second is counted from now, so time
	 * spent hidden never reaches animTicks.
	 */
	protected void showNotify() {
		nextSecond = System.currentTimeMillis() + 1000;
		clock = new Thread(this);
		clock.start();
	}

	protected void hideNotify() {
		clock = null;
	}

	// a frame about every 100 ms
	public void run() {
		while (clock == Thread.currentThread()) {
			repaint();
			// serviceRepaints blocks until the paint is done, so frames never pile up and each 100
			// ms wait starts after the drawing.
			serviceRepaints();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	public long currentSeconds() {
		return animTicks[0];
	}

	protected void paint(Graphics g) {
		// the clock steps once a second, at most once a frame, while it runs
		if (clock != null && System.currentTimeMillis() >= nextSecond) {
			// Adding 1000 to the due time rather than to the current time lets a late clock catch
			// up: after a 3 s stall, the next three frames each add one second.
			nextSecond += 1000;
			animTicks[0]++;
		}
		graphics = g;
		BitmapFont.instance.graphics = g;
		// The whole screen is cleared to white each frame before the list or the activity draws.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, screenWidth, screenHeight);
		switch (activityId) {
		case 0:
			// Rows are 20 px tall from y = 30, with the label 4 px below each row's top: row 2
			// fills y 70 to 89 and its label starts at 74.
			for (int i = 0; i < names.length; i++) {
				if (i == selected) {
					g.setColor(0xDBDBFF);
					g.fillRect(0, 30 + i * 20, screenWidth, 20);
				}
				g.setColor(0, 0, 0);
				BitmapFont.instance.drawAlignedString(names[i], centerX, 34 + i * 20, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		case 2:
			((CatHuntScreen) activity).paint();
			break;
		case 4:
			((MazeScene) activity).render();
			break;
		case 5:
			((MiniGameView) activity).paint();
			break;
		case 6:
			((GameOverlay) activity).paint();
			break;
		case 7:
			((ArcheryScreen) activity).drawScreen();
			break;
		case 8:
			((SceneView) activity).drawScene();
			break;
		case 9:
			((MemoryGame) activity).paint();
			break;
		case 10:
			((PuzzleScreen) activity).render();
			break;
		case 12:
			((MinigamePanel) activity).render();
			break;
		case 13:
			((GameScreen) activity).paint();
			break;
		case 14:
			((MixDialog) activity).paint();
			break;
		case 15:
			((MiniGameScene) activity).draw();
			break;
		case 16:
			((BoneSettingPanel) activity).render();
			break;
		}
	}

	// digits, * and # stay as they are; 140 + the game action for the arrows and fire; soft keys 131 and 8
	private int translateKey(int keyCode) {
		// Non-negative codes, such as '0' to '9' (48 to 57), pass unchanged; the MIDP game actions
		// UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8 become 141, 142, 145, 146 and 148.
		if (keyCode >= 0) {
			return keyCode;
		} else if (keyCode == -6) {
			return 131;
		} else if (keyCode == -7) {
			return 8;
		}
		return 140 + getGameAction(keyCode);
	}

	protected void keyPressed(int keyCode) {
		// While busy is nonzero every press is dropped, on the list as well; releases are not
		// gated.
		if (busy != 0) {
			return;
		}
		int key = translateKey(keyCode);
		switch (activityId) {
		case 0:
			if (key == 141 || key == 50) {
				// Adding names.length - 1 rather than subtracting 1 keeps the value non-negative
				// before the %: from row 0 the selection moves to row 12.
				selected = (selected + names.length - 1) % names.length;
			} else if (key == 146 || key == 56) {
				selected = (selected + 1) % names.length;
			} else if (key == 148 || key == 53 || key == 131) {
				// Fire, '5' or the left soft key (131) opens the id paired with the highlighted
				// row.
				open(ids[selected]);
			}
			break;
		case 2:
			((CatHuntScreen) activity).keyPressed(key);
			break;
		case 4:
			((MazeScene) activity).onKeyPressed(key);
			break;
		case 5:
			((MiniGameView) activity).onKeyPressed(key);
			break;
		case 6:
			((GameOverlay) activity).keyPressed(key);
			break;
		case 7:
			((ArcheryScreen) activity).handleKey(key);
			break;
		case 8:
			((SceneView) activity).handleKey(key);
			break;
		case 9:
			((MemoryGame) activity).handleKey(key);
			break;
		case 10:
			((PuzzleScreen) activity).onKey(key);
			break;
		case 12:
			((MinigamePanel) activity).keyPressed(key);
			break;
		case 13:
			((GameScreen) activity).handleKey(key);
			break;
		case 14:
			((MixDialog) activity).onKey(key);
			break;
		case 15:
			((MiniGameScene) activity).onKey(key);
			break;
		case 16:
			((BoneSettingPanel) activity).handleKey(key);
			break;
		}
	}

	protected void keyReleased(int keyCode) {
		// Only activities 5 and 12 receive releases, through the same key translation as presses.
		if (activityId == 5) {
			((MiniGameView) activity).onKeyReleased(translateKey(keyCode));
		} else if (activityId == 12) {
			((MinigamePanel) activity).keyReleased(translateKey(keyCode));
		}
	}

	private void open(int id) {
		// The list music is stopped before the activity is built.
		soundPlayer.stopAll();
		switch (id) {
		case 2:
			activity = new CatHuntScreen(this);
			break;
		case 4:
			activity = new MazeScene(this);
			break;
		case 5:
			activity = new MiniGameView(this);
			break;
		case 6:
			activity = new GameOverlay(this);
			break;
		case 7:
			activity = new ArcheryScreen(this);
			break;
		case 8:
			activity = new SceneView(this);
			break;
		case 9:
			activity = new MemoryGame(this);
			break;
		case 10:
			activity = new PuzzleScreen(this);
			break;
		case 12:
			activity = new MinigamePanel(this);
			break;
		case 13:
			activity = new GameScreen(this);
			break;
		case 14:
			activity = new MixDialog(this);
			break;
		case 15:
			activity = new MiniGameScene(this);
			break;
		case 16:
			activity = new BoneSettingPanel(this);
			break;
		}
		// This is set only after the constructor returns, so if the constructor throws, the list
		// stays open.
		activityId = id;
	}

	// the activity ends: let go of it, and back to the list
	public void handleExitAction(int id, int keyCode) {
		// activityId goes back to 0 before the release, so the next frame draws the list. Ids 7, 9
		// and 14 each have their own release call, and each cast matches the class that open built
		// for that id; afterwards the list music starts again.
		activityId = 0;
		if (id == 7) {
			((ArcheryScreen) activity).dispose();
		} else if (id == 9) {
			((MemoryGame) activity).releaseImages();
		} else if (id == 14) {
			((MixDialog) activity).release();
		}
		activity = null;
		soundPlayer.playTrack(0, soundIndex);
	}

	/**
	 * Reads the whole resource in 1 KB chunks into mixData, replacing what was there, until read
	 * returns -1 or 0. A missing resource gives a null stream, so the first read throws, and the
	 * constructor's catch absorbs that.
	 */
	public void loadResource(String name) throws IOException {
		InputStream in = getClass().getResourceAsStream(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		mixData = out.toByteArray();
	}

	public void releaseResourceData() {
		mixData = null;
	}

	// the w x h part of an image that starts at srcX, srcY, drawn at x, y
	public void drawClipped(Image image, int x, int y, int w, int h, int srcX, int srcY) {
		graphics.setClip(x, y, w, h);
		// The image is shifted up and left by the source offset so that its point (srcX, srcY)
		// lands on (x, y), and the clip shows only w x h: with srcY 1 and h 1 at y 20, the image
		// is drawn at y 19 and only its row 1 shows.
		graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	// the same part as drawClipped, mirrored left-right
	public void drawMirrored(Graphics g, Image image, int x, int y, int w, int h, int srcY, int srcX) {
		g.setClip(x, y, w, h);
		// The mirrored image is placed so that source columns srcX to srcX + w - 1 fall on x + w -
		// 1 down to x: for a 3 px wide image with srcX 0 and w 3 at x 10, source column 2 lands on
		// x 10. Note that srcY comes before srcX in the parameters.
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR,
				x + w + srcX - image.getWidth(), y - srcY, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	// the dialog frame
	public void drawWoodFrame(Graphics g, int x, int y, int w, int h) {
		// Three fills, each 2 px inside the last, leave two 2 px bands around a light centre; w
		// and h must be over 8 for the centre to show.
		drawBorderPanel(g, x, y, w, h, 0x6D4900);
		drawBorderPanel(g, x + 2, y + 2, w - 4, h - 4, 0xB69255);
		drawBorderPanel(g, x + 4, y + 4, w - 8, h - 8, 0xFFEBB4);
	}

	// the bottom text panel
	public void drawBorderPanel(Graphics g, int x, int y, int w, int h) {
		// The same nesting in 1 px steps, giving two 1 px bands around the inner colour.
		drawBorderPanel(g, x, y, w, h, 85);
		drawBorderPanel(g, x + 1, y + 1, w - 2, h - 2, 7171507);
		drawBorderPanel(g, x + 2, y + 2, w - 4, h - 4, 14408703);
	}

	public void drawBorderPanel(Graphics g, int x, int y, int w, int h, int rgb) {
		// A solid rectangle in one colour; both frame helpers are built from it.
		g.setColor(rgb);
		g.fillRect(x, y, w, h);
	}

	// an entry "group,index=text" of /text.txt, a new line at each '|'
	public void drawColoredText(int group, int index, int x, int y, int anchor, int lineHeight) {
		// The key includes the '=', so looking up 1,1 never matches an entry for 1,10.
		String key = new StringBuffer().append('\n').append(group).append(',').append(index).append('=').toString();
		int start = texts.indexOf(key);
		if (start < 0) {
			return;
		}
		// start is the position of the key's own newline, so the end of the line is searched from
		// start + 1.
		String entry = texts.substring(start + key.length(), texts.indexOf('\n', start + 1));
		graphics.setColor(0, 0, 0);
		// Each '|' draws the text before it and moves y down by lineHeight: a|b at y 100 with
		// lineHeight 16 draws a at 100 and b at 116.
		for (int end = entry.indexOf('|'); end >= 0; end = entry.indexOf('|')) {
			BitmapFont.instance.drawAlignedString(entry.substring(0, end), x, y, anchor);
			entry = entry.substring(end + 1);
			y += lineHeight;
		}
		BitmapFont.instance.drawAlignedString(entry, x, y, anchor);
	}

	// the vibration at a hit
	public void vibrate(int ms) {
		// Goes through the Display of the MIDlet that built this canvas.
		Display.getDisplay(midlet).vibrate(ms);
	}

	// reached only when energy == 1, which nothing sets: the action's number in a small frame
	public void drawActionIcon(int icon) {
		// A 24 x 24 frame 4 px in from the top and right edges, with the number centred at its
		// middle, (screenWidth - 16, 16).
		drawWoodFrame(graphics, screenWidth - 28, 4, 24, 24);
		graphics.setColor(0, 0, 0);
		BitmapFont.instance.drawAlignedString(String.valueOf(icon), screenWidth - 16, 16, Graphics.HCENTER | Graphics.VCENTER);
	}

	// reached only when introState == 1, which nothing sets: the intro's music
	public void playIntroScene() {
		// The same track and index that the list plays.
		soundPlayer.playTrack(0, soundIndex);
	}
}
