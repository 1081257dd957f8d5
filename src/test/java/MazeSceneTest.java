/*
 * Finds a path through the shipped /data0.txt by a breadth-first search over its 22 x 22 grid of
 * characters, where '0' is open ground, from tile (20, 20) to the exit at column 0, row 1. It then
 * walks the first maze one step per key along that path. A second maze runs out of time, and a
 * third ends after a rival is placed near the exit.
 */
import static org.junit.Assert.*;

import java.io.InputStream;

import org.junit.Test;

public class MazeSceneTest extends Phone {
    // walks the first maze along a path found in the shipped /data0.txt, then lets the second one time out
    @Test
    public void mazeIsWalkedToItsExitAndLostWhenTheTimeRunsOut() throws Exception {
        int n = 22;
        byte[] map = new byte[n * n];
        InputStream in = getClass().getResourceAsStream("/data0.txt");
        assertEquals(n * n, in.read(map));
        assertEquals(-1, in.read());
        int[] from = new int[n * n];
        java.util.Arrays.fill(from, -1);
        // from[] keeps each tile's predecessor, or -1 if unseen; the start points to itself so it
        // counts as seen.
        int start = 20 * n + 20, target = 1 * n + 0;
        from[start] = start;
        int[] queue = new int[n * n];
        queue[0] = start;
        for (int head = 0, tail = 1; head < tail; head++) {
            int at = queue[head];
            int[] next = { at - n, at + 1, at + n, at - 1 };
            for (int step : next) {
                // Tile i is row i / 22 and column i % 22; the column check stops a step of ±1 from
                // wrapping to the other end of a row.
                if (step >= 0 && step < n * n && Math.abs(step % n - at % n) <= 1 && map[step] == '0' && from[step] < 0) {
                    from[step] = at;
                    queue[tail++] = step;
                }
            }
        }
        assertTrue("a path from the start to the exit", from[target] >= 0);

        // Reset does not touch dayPhase, so it is set here.
        GameCanvas.dayPhase = 0;
        MazeScene maze = (MazeScene) Phone.open(12);
        Phone.press(Phone.FIRE);
        for (int i = 0; i < 300 && maze.phase == 1; i++) {
            int at = maze.tileY[0] * n + maze.tileX[0];
            int step = target;
            // Following predecessors back from the exit to the tile whose predecessor is the dog's
            // tile gives the dog's next step.
            while (from[step] != at) {
                step = from[step];
            }
            Phone.press(step == at - n ? Phone.UP : step == at + n ? Phone.DOWN : step == at + 1 ? Phone.RIGHT : Phone.LEFT);
            Phone.frames(1);
        }
        assertEquals(2, maze.phase);
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertTrue(Phone.onList());
        assertEquals(1, GameCanvas.stats[1]);
        assertEquals(1, GameCanvas.stats[2]);
        assertEquals(1, GameCanvas.cooldowns[15]);

        maze = (MazeScene) Phone.open(12);
        Phone.press(Phone.FIRE);
        for (int second = 0; second < 60; second++) {
            // Sixty one-second steps with no key run the time out (phase 3), and the loss takes
            // stats[1] and stats[2] back to 0.
            Phone.second(2);
        }
        assertEquals(3, maze.phase);
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertTrue(Phone.onList());
        assertEquals(0, GameCanvas.stats[1]);
        assertEquals(0, GameCanvas.stats[2]);

        GameCanvas.age = 1; // the rival walks the maze too, and reaches the exit in the left edge first
        maze = (MazeScene) Phone.open(12);
        Phone.press(Phone.FIRE);
        maze.tileX[1] = 1;
        maze.tileY[1] = 1;
        maze.direction[1] = 3;
        Phone.frames(1);
        assertEquals(2, maze.phase);
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertTrue(Phone.onList());
    }
}
