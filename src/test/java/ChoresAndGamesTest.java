/*
 * Plays the chore and game activities at list places 0 to 6 through the Phone base: keys go into
 * the canvas, frames are painted by hand, and the seconds counter is stepped directly. Before each
 * test the base zeroes the dog's values, the coins and several ints, and seeds a fixed Random, so
 * each number asserted after a result is that result's own change. Each test wins first and then
 * loses, and the loss is checked against what the win left behind. Private fields are read by
 * reflection.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

// bath, arrows, bones, kitten catching, throw, race, shake: each played from the list to its result
public class ChoresAndGamesTest extends Phone {
    @Test
    public void bathIsWonByScrubbingAndLostWhenTheTimeRunsOut() throws Exception {
        Object bath = Phone.open(0);
        Phone.press(Phone.FIRE);
        int[] state = (int[]) Phone.field(bath, "state");
        // Scrubs with keys 1 to 3 every frame until state[3] leaves 1, with 300 frames as the
        // bound.
        for (int i = 0; i < 300 && state[3] == 1; i++) {
            Phone.press('1', '2', '3'); // dropped by the canvas while a scrub plays (busy)
            Phone.frames(1);
        }
        assertEquals(1, ((Byte) Phone.field(bath, "phase")).intValue());
        Phone.press(Phone.FIRE);
        assertTrue(Phone.onList());
        // Starting from zero after reset, the win leaves stats[0] at 1 and stats[6] at 100.
        assertEquals(1, GameCanvas.stats[0]);
        assertEquals(100, GameCanvas.stats[6]);
        assertEquals(-1, GameCanvas.day);

        bath = Phone.open(0);
        Phone.press(Phone.FIRE);
        // Fifteen one-second steps of two frames each, with no scrubbing, run the time out.
        for (int i = 0; i < 15; i++) {
            Phone.second(2);
        }
        assertEquals(2, ((Byte) Phone.field(bath, "phase")).intValue());
        Phone.press(Phone.RIGHT_SOFT); // back on the result applies it too
        assertTrue(Phone.onList());
        // The loss takes stats[0] back from 1 to 0 and stats[6] from 100 down to 95.
        assertEquals(0, GameCanvas.stats[0]);
        assertEquals(95, GameCanvas.stats[6]);
        // clockMinutes is not reset between tests, so it is measured from the value saved at
        // reset; the two rounds together move it by 40.
        assertEquals(40, GameCanvas.clockMinutes[0] - Phone.clockMinutesAtStart);
    }

    @Test
    public void arrowsAreWonByMatchingTheArrowInTheZoneAndLostByEarlyPresses() throws Exception {
        ArcheryScreen arrows = (ArcheryScreen) Phone.open(1);
        Phone.press(Phone.FIRE);
        // Maps the arrow type held in arrowQueue[0] to its key; type 0 has no key.
        int[] keyOfType = { 0, Phone.LEFT, Phone.UP, Phone.DOWN, Phone.RIGHT };
        boolean first = true;
        for (int i = 0; i < 2000 && arrows.states[0] == 1; i++) {
            if (arrows.queueSize == 0) {
                arrows.timestamps[1] = 0; // the next arrow now, not after the wall clock's 0.7 s
            }
            Phone.frames(1);
            // Presses only when the front arrow's arrowQueue[1] value is 11, the point this test
            // treats as inside the zone.
            if (arrows.queueSize > 0 && arrows.arrowQueue[1][0] == 11) {
                int key = keyOfType[arrows.arrowQueue[0][0]];
                Phone.press(key);
                if (first) { // the first arrow counts once: a second press finds the zone empty
                    first = false;
                    Phone.press(key);
                    assertEquals(1, arrows.hits[0]);
                    assertEquals(11, arrows.power);
                }
            }
        }
        assertEquals(1, arrows.result);
        // Thirty-two arrows were hit; from zero, the win adds 1 to stats[0] and 20 to stats[10],
        // and sets cooldowns[5] to 1.
        assertEquals(32, arrows.hits[0]);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.onList());
        assertEquals(1, GameCanvas.stats[0]);
        assertEquals(20, GameCanvas.stats[10]);
        assertEquals(1, GameCanvas.cooldowns[5]);

        arrows = (ArcheryScreen) Phone.open(1);
        Phone.press(Phone.FIRE);
        // Eleven LEFT presses straight after the start, before any arrow reaches the zone, lose on
        // the next frame.
        for (int press = 0; press < 11; press++) {
            Phone.press(Phone.LEFT);
        }
        Phone.frames(1);
        assertEquals(2, arrows.result);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.onList());
        // The loss takes stats[0] back to 0 and moves stats[1] to -1 and stats[9] to 20.
        assertEquals(0, GameCanvas.stats[0]);
        assertEquals(-1, GameCanvas.stats[1]);
        assertEquals(20, GameCanvas.stats[9]);
    }

    @Test
    public void bonesAreWonByTenCatchesAndRaiseAgilityAsTheScreenSays() throws Exception {
        GameCanvas.random = new Random() {
            int n;

            public int nextInt() {
                return 2 * n++; // a block at every spawn, in lanes 0, 2, 1, ...
            }
        };
        Object bones = Phone.open(2);
        Phone.press(Phone.FIRE);
        int[] state = (int[]) Phone.field(bones, "state");
        int[] blockFrame = (int[]) Phone.field(bones, "blockFrame");
        int[] blockLane = (int[]) Phone.field(bones, "blockLane");
        // The loop is bounded by 30 s of wall time and sleeps 20 ms after each frame.
        long end = System.currentTimeMillis() + 30000;
        while (state[0] == 1 && System.currentTimeMillis() < end) {
            // Presses the key for the front block's lane, '1' + lane, only while its frame is 6 or
            // 7: lane 2 gives '3'.
            if (((Integer) Phone.field(bones, "blockCount")).intValue() > 0 && (blockFrame[0] == 6 || blockFrame[0] == 7)) {
                Phone.press('1' + blockLane[0]);
            }
            Phone.frames(1);
            Thread.sleep(20);
        }
        // In this activity, state 2 is the win.
        assertEquals(2, state[0]);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.onList());
        assertEquals("敏捷 (agility) goes up", 1, GameCanvas.stats[3]);
        assertEquals(0, GameCanvas.stats[4]);
    }

    @Test
    public void kittenCatchingIsWonWithTwentyCatchesAndLostWithout() throws Exception {
        GameCanvas.random = new Random() {
            public int nextInt() {
                return 0; // every kitten in slot 1
            }
        };
        Object kittens = Phone.open(3);
        Phone.press(Phone.FIRE);
        // Eighty seconds, each made of one tick of animTicks and five frames with '1' pressed, so
        // every kitten in slot 1 is caught.
        for (int second = 0; second < 80; second++) {
            GameCanvas.animTicks[0]++;
            for (int frame = 0; frame < 5; frame++) {
                Phone.press('1');
                Phone.frames(1);
            }
        }
        assertEquals(1, ((Integer) Phone.field(kittens, "resultState")).intValue());
        // Two result pages, one FIRE each.
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertTrue(Phone.onList());
        assertEquals(100, GameCanvas.coins);
        assertEquals(1, GameCanvas.stats[1]);
        assertEquals(1, GameCanvas.stats[3]);

        kittens = Phone.open(3);
        Phone.press(Phone.FIRE);
        // The same eighty seconds with no key catch nothing.
        for (int second = 0; second < 80; second++) {
            Phone.second(1);
        }
        assertEquals(2, ((Integer) Phone.field(kittens, "resultState")).intValue());
        assertEquals(1, GameCanvas.counts[1]);
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertTrue(Phone.onList());
        // coins is reset only per test, so 100 is still the win's amount: the loss adds nothing,
        // and stats[1] keeps its 1.
        assertEquals(100, GameCanvas.coins);
        assertEquals(1, GameCanvas.stats[1]);
    }

    @Test
    public void throwIsCaughtOnATimedScheduleAndMissedWithNoSwing() throws Exception {
        catchTheThrow(1);
        assertEquals(1, GameCanvas.stats[1]);
        assertEquals(5, GameCanvas.stats[5]);
        assertEquals(-5, GameCanvas.stats[6]);
        assertEquals(1, GameCanvas.cooldowns[9]);

        GameOverlay game = (GameOverlay) Phone.open(4);
        // Three FIREs with no frame between them end the throw in phase 2, a miss.
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        Phone.frames(1);
        assertEquals(2, game.phase);
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertTrue(Phone.onList());
        // The miss takes stats[1] and stats[5] back from 1 and 5 to 0.
        assertEquals(0, GameCanvas.stats[1]);
        assertEquals(0, GameCanvas.stats[5]);

        catchTheThrow(2); // the win that lowers 魅力 (charm) and 好感度 (affection), once
        assertEquals(-1, GameCanvas.stats[0]);
        assertEquals(-1, GameCanvas.stats[7]);
    }

    // angle, power and throw on the schedule that the dog catches, then the two result pages
    private void catchTheThrow(int endingType) throws Exception {
        GameOverlay game = (GameOverlay) Phone.open(4);
        // Set before the first key, so the catch ends with this ending type.
        game.endingType = endingType;
        Phone.press(Phone.FIRE);
        Phone.frames(1);
        Phone.press(Phone.FIRE);
        // The gaps between the three FIREs, 1 frame and then 7, and the 30 frames after the last,
        // are the timing on which the dog catches; phase 1 is the catch.
        Phone.frames(7);
        Phone.press(Phone.FIRE);
        Phone.frames(30);
        assertEquals(1, game.phase);
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertTrue(Phone.onList());
    }

    @Test
    public void raceIsWonByAFitDogThatJumpsTheHurdlesAndLostStandingStill() throws Exception {
        // stats[1] at 100 gives the fit dog that this win needs.
        GameCanvas.stats[1] = 100;
        SceneView race = (SceneView) Phone.open(5);
        Phone.press(Phone.FIRE, Phone.FIRE);
        int spacing = 140;
        for (int i = 0; i < 400 && race.counters[0] == 1; i++) {
            Phone.press(Phone.FIRE);
            if (race.phase == 0) {
                for (int hurdle = 0; hurdle < 11; hurdle++) {
                    // Hurdle h stands at x 150 + 140h, and the dog at scrollX + 20 +
                    // lanePositions[0]. A jump goes in when the gap is 32 to 46, so for hurdle 0
                    // that is when scrollX + lanePositions[0] is 84 to 98.
                    int distance = 150 + hurdle * spacing - race.scrollX - (20 + race.lanePositions[0]);
                    if (race.obstacleAlive[hurdle] != 0 && distance >= 32 && distance <= 46) {
                        Phone.press('1');
                    }
                }
            }
            Phone.frames(1);
        }
        assertEquals(1, race.place);
        Phone.press(Phone.FIRE); // dropped while the result comes in (busy)
        assertEquals(0, race.counters[4]);
        Phone.frames(8);
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertTrue(Phone.onList());
        // First place pays 15000 coins, adds 50 to stats[10] and takes 5 from stats[6].
        assertEquals(15000, GameCanvas.coins);
        assertEquals(50, GameCanvas.stats[10]);
        assertEquals(-5, GameCanvas.stats[6]);

        race = (SceneView) Phone.open(5);
        Phone.press(Phone.FIRE, Phone.FIRE);
        // Two hundred frames with no key leave the dog in fourth place.
        Phone.frames(200);
        assertEquals(4, race.place);
        Phone.frames(8);
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertTrue(Phone.onList());
        // The coins stay at 15000, but stats[10] rises by 50 again, to 100.
        assertEquals(15000, GameCanvas.coins);
        assertEquals(100, GameCanvas.stats[10]);
    }

    @Test
    public void shakeIsWonByJumpingAtTheBallAndLostIdleAndLowersWhatTheScreenSaysGoesDown() throws Exception {
        GameCanvas.shakeReward = 5; // the 健康值 减少了 (health went down) result
        // From 50, the health result takes 5 off stats[4].
        GameCanvas.stats[4] = 50;
        Object shake = Phone.open(6);
        Phone.press(Phone.FIRE);
        Phone.frames(4);
        // Five jumps, one FIRE every 10 frames, after 4 frames of lead-in.
        for (int jump = 0; jump < 5; jump++) {
            Phone.press(Phone.FIRE);
            Phone.frames(10);
        }
        assertEquals(1, ((Byte) Phone.field(shake, "resultType")).intValue());
        Phone.press(Phone.FIRE);
        assertTrue(Phone.onList());
        assertEquals(45, GameCanvas.stats[4]);

        GameCanvas.shakeReward = 6; // the 清洁度 减少了 (cleanliness went down) result
        // From 3, the cleanliness loss ends at 0, so the drop does not go below zero.
        GameCanvas.stats[6] = 3;
        shake = Phone.open(6);
        Phone.press(Phone.FIRE);
        Phone.frames(800); // no jump: every try is lost
        assertEquals(2, ((Byte) Phone.field(shake, "resultType")).intValue());
        Phone.press(Phone.FIRE);
        assertTrue(Phone.onList());
        assertEquals(0, GameCanvas.stats[6]);
    }
}
