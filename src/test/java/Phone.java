import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

import teldetec.microedition.lcdui.MIDhack;

// The tests' base: starts BringDog once in a headless MicroEmulator in this JVM and plays it as a player would:
// phone key codes into the canvas, frames painted into a 240 x 320 image, the clock stepped a second at a time.
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameCanvas canvas;
    static Image screen;
    static int clockMinutesAtStart;

    static synchronized GameCanvas start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "BringDog" });
            // Waits up to 10 s for the canvas to show.
            for (int i = 0; i < 100 && (MIDhack.m == null || !((BringDog) MIDhack.m).canvas.isShown()); i++) {
                Thread.sleep(100);
            }
            canvas = ((BringDog) MIDhack.m).canvas;
            for (int i = 0; i < 100 && field(canvas, "clock") == null; i++) {
                Thread.sleep(100);
            }
            Thread clock = (Thread) field(canvas, "clock");
            // hideNotify clears clock and join waits for run() to leave its loop. No background
            // thread paints while a test does.
            canvas.hideNotify(); // the test paints the frames and steps the clock itself
            clock.join();
            screen = Image.createImage(240, 320);
        }
        return canvas;
    }

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    @Before
    public void resetValues() throws Exception {
        reset();
    }

    // the dog's values as at the start, and a random that the test may replace
    static void reset() throws Exception {
        if (!onList()) { // a failed test left its activity open
            canvas.handleExitAction(((Integer) field(canvas, "activityId")).intValue(), 0);
        }
        int[][] values = { GameCanvas.stats, GameCanvas.flags, GameCanvas.cooldowns, GameCanvas.counts };
        for (int[] value : values) {
            java.util.Arrays.fill(value, 0);
        }
        GameCanvas.level = GameCanvas.choice = GameCanvas.day = GameCanvas.busy = 0;
        GameCanvas.shakeReward = GameCanvas.bonesReward = GameCanvas.gift = GameCanvas.difficulty = GameCanvas.age = 0;
        GameCanvas.coins = 0;
        // The baseline for tests that measure the clock.
        clockMinutesAtStart = GameCanvas.clockMinutes[0];
        // A fixed seed, so each test sees the same draws.
        GameCanvas.random = new java.util.Random(7);
        canvas.fontSize = 0;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.paint(screen.getGraphics());
        }
    }

    static void press(int... keys) {
        for (int key : keys) {
            // Raw phone codes, as a device sends them. translateKey maps them.
            canvas.keyPressed(key);
            canvas.keyReleased(key);
        }
    }

    // a key held down: pressed and not released
    static void hold(int key) {
        canvas.keyPressed(key);
    }

    // one second passes, with frames painted in it
    static void second(int framesInIt) {
        // With clock null, paint never steps animTicks, so the tests step it here.
        GameCanvas.animTicks[0]++;
        frames(framesInIt);
    }

    // opens the activity at this place in the list (0 = the top) and paints its first frame
    static Object open(int place) throws Exception {
        // At most 13 presses, one full turn of the wrapping list, reach any place from any
        // selection.
        for (int i = 0; i < 13 && ((Integer) field(canvas, "selected")).intValue() != place; i++) {
            press(DOWN);
        }
        press(FIRE);
        frames(1);
        return field(canvas, "activity");
    }

    // the list shows again: no activity is open
    static boolean onList() throws Exception {
        return field(canvas, "activity") == null && ((Integer) field(canvas, "activityId")).intValue() == 0;
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared in the object's own class.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
