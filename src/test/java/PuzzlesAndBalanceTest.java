/*
 * Plays the activities at list places 7 to 11 through the Phone base, each first to a win and then
 * to a loss. Several tests swap GameCanvas.random for one whose nextInt gives a set sequence, so
 * the cards, stones or sums are known ahead and fixed keys can play them. Private state is read by
 * reflection, and the values checked after each result start from the zeros the base sets before
 * each test.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

// memory cards, stones, balance walk, nose balance, arithmetic quiz: each played from the list to its result
public class PuzzlesAndBalanceTest extends Phone {
    // nextInt() gives 0, 1, 2, ...: the cards lie in pairs, 1 1 2 2 / 3 3 4 4
    static Random counting() {
        return new Random() {
            int n;

            public int nextInt() {
                return n++;
            }
        };
    }

    @Test
    public void memoryCardsAreWonPairByPairAndLostOnTheFifthMistakeWithItsFailScreen() throws Exception {
        GameCanvas.random = counting();
        Object cards = Phone.open(7);
        Phone.press(Phone.FIRE);
        Phone.frames(10);
        // With the counting layout, this fixed sequence of sixteen presses turns every pair.
        Phone.press('5', '6', '5', '6', '5', '6', '5', '6', '8', '5', '6', '5', '6', '5', '6', '5');
        Phone.frames(1);
        assertEquals(1, ((Byte) Phone.field(cards, "outcome")).intValue());
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertTrue(Phone.onList());
        assertEquals(1, GameCanvas.stats[2]);
        assertEquals(-10, GameCanvas.stats[11]);
        assertEquals(1, GameCanvas.cooldowns[6]);

        GameCanvas.random = counting();
        GameCanvas.choice = 0;
        cards = Phone.open(7);
        Phone.press(Phone.FIRE);
        Phone.frames(10);
        // Five times: a mismatch, seven frames, then '4' twice; outcome 2 follows the fifth
        // mismatch.
        for (int mistake = 0; mistake < 5; mistake++) {
            Phone.press('5', '6', '6', '5'); // cards 1 and 3 do not match
            Phone.frames(7);
            Phone.press('4', '4');
        }
        Phone.frames(1);
        assertEquals(2, ((Byte) Phone.field(cards, "outcome")).intValue());
        Phone.press(Phone.FIRE); // leaves the 游戏失败 (game failed) screen for the comment
        assertFalse(Phone.onList());
        Phone.press(Phone.FIRE);
        assertTrue(Phone.onList());
        assertEquals(0, GameCanvas.stats[2]);
    }

    @Test
    public void stonesAreWonByJumpingToEachNextStoneWhereColumnZeroLeadsToColumnOneAndLostStandingStill() throws Exception {
        GameCanvas.random = new Random() {
            public int nextInt() {
                return 0; // the next stone goes to column 0 whenever it may
            }
        };
        GameCanvas.gift = 1; // win: 敏捷 (agility) up
        Object stones = Phone.open(8);
        Phone.press(Phone.FIRE);
        int[][] rows = (int[][]) Phone.field(stones, "stones");
        int[] position = (int[]) Phone.field(stones, "stage");
        // On each frame where scrollFrames is 7, the dog steps towards the column that holds a 1
        // in rows[1], the next row.
        for (int i = 0; i < 200 && position[0] == 1; i++) {
            int dog = ((Integer) Phone.field(stones, "playerColumn")).intValue();
            if (((Byte) Phone.field(stones, "scrollFrames")).intValue() == 7) {
                int next = rows[1][0] == 1 ? 0 : rows[1][1] == 1 ? 1 : 2;
                if (next < dog) {
                    Phone.press(Phone.LEFT);
                } else if (next > dog) {
                    Phone.press(Phone.RIGHT);
                }
            }
            Phone.frames(1);
        }
        assertEquals(1, ((Byte) Phone.field(stones, "resultType")).intValue());
        Phone.frames(14);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.onList());
        assertEquals(1, GameCanvas.stats[3]);

        // From 50, the fall takes 5 off stats[4].
        GameCanvas.stats[4] = 50;
        stones = Phone.open(8);
        Phone.press(Phone.FIRE);
        Phone.frames(20); // standing still through a shift: the dog falls
        assertEquals(2, ((Byte) Phone.field(stones, "resultType")).intValue());
        Phone.frames(14);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.onList());
        assertEquals(45, GameCanvas.stats[4]);
    }

    @Test
    public void balanceWalkIsWonByLeaningAgainstTheDriftAndLostByStandingStill() throws Exception {
        MiniGameView walk = (MiniGameView) Phone.open(9);
        Phone.press(Phone.FIRE);
        for (int second = 0; second < 30; second++) {
            GameCanvas.animTicks[0]++;
            for (int frame = 0; frame < 5; frame++) {
                // Leans left when moveX is past 48 and right otherwise, one press per frame, five
                // frames a second for thirty seconds.
                Phone.press(walk.moveX > 48 ? Phone.LEFT : Phone.RIGHT);
                Phone.frames(1);
            }
        }
        Phone.frames(1);
        assertEquals(MiniGameView.SUCCESS_PHASE, walk.phase);
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertTrue(Phone.onList());
        assertEquals(1, GameCanvas.stats[1]);
        assertEquals(1, GameCanvas.stats[3]);
        assertEquals(1, GameCanvas.cooldowns[9]);

        walk = (MiniGameView) Phone.open(9);
        Phone.press(Phone.FIRE);
        // Thirty frames with no key end in a fall.
        Phone.frames(30);
        assertEquals(MiniGameView.FALL_PHASE, walk.phase);
        assertEquals(1, GameCanvas.counts[0]);
        Phone.press(Phone.FIRE, Phone.FIRE); // the first fall: the tutorial's first page, then its second
        assertEquals(1, walk.flags[4]);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.onList());
        // Reset puts fontSize back to 0, so this first-fall tutorial shows in every run; it ends
        // with fontSize at 1.
        assertEquals("the first time is over", 1, Phone.canvas.fontSize);
        assertEquals(0, GameCanvas.stats[1]);
        assertEquals(0, GameCanvas.stats[3]);
    }

    @Test
    public void noseBalanceIsWonByHoldingTheKeysAndFailsAtTheSameDistanceOnEachSide() throws Exception {
        Object nose = Phone.open(10);
        Phone.press(Phone.FIRE);
        for (int second = 0; second < 20; second++) {
            GameCanvas.animTicks[0]++;
            for (int frame = 0; frame < 10; frame++) {
                // hold presses without releasing, and this activity does receive releases, so the
                // keys stay held; switching sides each frame keeps the item up for twenty seconds.
                Phone.hold(frame % 2 == 0 ? Phone.RIGHT : Phone.LEFT);
                Phone.frames(1);
            }
        }
        Phone.frames(1);
        assertEquals(1, ((Byte) Phone.field(nose, "state")).intValue());
        Phone.press(Phone.FIRE);
        assertTrue(Phone.onList());
        assertEquals(20, GameCanvas.stats[10]);
        assertEquals(1, GameCanvas.cooldowns[14]);

        nose = Phone.open(10);
        Phone.press(Phone.FIRE, Phone.RIGHT_SOFT);
        for (int press = 0; press < 6; press++) {
            Phone.hold(Phone.LEFT); // the quit dialog is open: the item stays
        }
        // '2' closes the quit dialog and goes back to the game.
        Phone.press('2');
        Phone.frames(1);
        for (int press = 0; press < 5; press++) {
            Phone.hold(Phone.LEFT);
        }
        Phone.frames(1);
        // Five LEFT holds stay at state 0 and a sixth fails, so each hold moves the item 2 px: 10
        // px holds, 12 px does not.
        assertEquals("10 px to the left holds, as 10 px to the right does", 0, ((Byte) Phone.field(nose, "state")).intValue());
        Phone.hold(Phone.LEFT);
        Phone.frames(1);
        assertEquals(2, ((Byte) Phone.field(nose, "state")).intValue());
        Phone.press(Phone.FIRE);
        assertTrue(Phone.onList());
        // stats[10] reaches 40, 20 from each round.
        assertEquals(40, GameCanvas.stats[10]);
        assertEquals(-1, GameCanvas.stats[7]);
    }

    @Test
    public void arithmeticQuizIsWonByRightAnswersAndLostByWrongOnes() throws Exception {
        GameCanvas.random = new Random() {
            public int nextInt() {
                return 0; // every problem is 1 + 1 + 1
            }
        };
        playQuiz('3');
        assertEquals(1, GameCanvas.stats[2]);
        assertEquals(-10, GameCanvas.stats[11]);
        playQuiz('4');
        assertEquals(0, GameCanvas.stats[2]);
        // The right answers raise stats[2] to 1 and the wrong ones take it back to 0; cooldowns[6]
        // rises once per round, so it is 2 after both.
        assertEquals(2, GameCanvas.cooldowns[6]);
    }

    private void playQuiz(int answer) throws Exception {
        Object quiz = Phone.open(11);
        Phone.press(Phone.FIRE);
        // Answers every frame until resultState leaves 0, with 200 frames as the bound; 1 is a win
        // and 2 a loss.
        for (int i = 0; i < 200 && ((Byte) Phone.field(quiz, "resultState")).intValue() == 0; i++) {
            Phone.press(answer);
            Phone.frames(1);
        }
        assertEquals(answer == '3' ? 1 : 2, ((Byte) Phone.field(quiz, "resultState")).intValue());
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertTrue(Phone.onList());
    }
}
