/*
 * Each test spawns arrows, moves them with Round.riseTo, which calls update a step at a time, taps
 * the pads with touch events and then reads the score. The feedback is read as the colour one
 * frame shows at the word's or the combo word's place, compared with the centre colour of the
 * matching bitmap.
 */
package blink.games.fingerdance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules of a tap, on the panel of a round with its loop stopped, so that each update is the
 * test's: Easy has a great window of 60 px and a perfect one of 30.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class)
public class MainGamePanelTest {
    private Round round;

    @Before
    public void startRound() {
        // The beat task stays posted on the main looper but nothing idles it, so the only arrows
        // are those the test spawns.
        round = new Round(Song.warmUp, Difficulty.easy);
        round.surfaceCreated();
        round.stopLoop();
    }

    @Test
    public void aTapScoresGreatOrPerfectInItsWindowAndNothingOutside() {
        round.spawn();
        // 150 px below the reference is outside the 60 px window, so no pad scores.
        round.riseTo(150);
        assertEquals(0, round.tapPads());
        // 45 px is inside 60 but outside 30, so the hit is great, worth 10.
        round.riseTo(45);
        assertEquals(10, round.tapPads());
        assertEquals(round.colour(ArrowBit.great), round.word());
        round.spawn();
        // A new arrow rising from the bottom; at 0 px it is inside 30, so perfect, worth 13.
        round.riseTo(0);
        assertEquals(13, round.tapPads());
        assertEquals(round.colour(ArrowBit.perfect), round.word());
    }

    @Test
    public void theTenthHitInARowAddsABonusAndATapOutsideKeepsTheCombo() {
        for (int i = 0; i < 9; i++) {
            round.hit();
        }
        // Nine perfect hits give 9*13 = 117, with no bonus yet.
        assertEquals(9*13, round.panel.getScore());
        round.spawn();
        // The miss at 150 px scores nothing, yet the next hit still counts as the tenth in a row.
        round.riseTo(150);
        assertEquals(0, round.tapPads());
        round.riseTo(0);
        // The tenth perfect hit gives 13 plus a bonus of 5, and the word shows bonus.
        assertEquals(13 + 5, round.tapPads());
        assertEquals(round.colour(ArrowBit.bonus), round.word());
    }

    @Test
    public void anArrowThatReachesTheTopUnhitIsDroppedAndTheComboResets() {
        for (int i = 0; i < 9; i++) {
            round.hit();
        }
        // After nine hits the combo word shows 60 px above the screen's centre.
        assertEquals(round.colour(ArrowBit.combo), round.comboWord());
        round.spawn();
        // At -100 the centre is at y -10, past the top without a hit, so the arrow is dropped and
        // the combo word goes.
        round.riseTo(-100);
        assertNotEquals(round.colour(ArrowBit.combo), round.comboWord());
        round.hit();
        // The combo restarts, so the tenth hit overall adds no bonus: 10*13 = 130.
        assertEquals(10*13, round.panel.getScore());
    }

    @Test
    public void theHeldPadShowsPressedAndReleasePutsPadsArrowsAndWordBack() {
        round.spawn();
        round.riseTo(0);
        assertEquals(13, round.tapPads());
        // Every lane's bitmap of a state shares its centre colour, so lArrowPF counts the pressed
        // pad whichever lane scored.
        assertEquals(1, count(round.pads(), ArrowBit.lArrowPF));
        assertEquals(1, count(references(), ArrowBit.lArrowF));
        // The release is sent at the first pad only, yet all four pads and reference arrows are
        // expected back to idle.
        round.release();
        assertEquals(4, count(round.pads(), ArrowBit.lArrowP));
        assertEquals(4, count(references(), ArrowBit.lArrow));
        assertNotEquals(round.colour(ArrowBit.perfect), round.word());
    }

    @Test
    public void inputsFedPastTheQueueSizeDoNotBlockTheCaller() throws InterruptedException {
        // The loop is built but never started, so nothing takes inputs off its queue while 31 are
        // fed.
        final MainThread loop = new MainThread(round.panel.getHolder(), round.panel, round.activity);
        Thread feeder = new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < 31; i++) {
                    loop.feedInput(new InputObject());
                }
            }
        };
        // A daemon thread with a timed join turns a blocked feedInput into a failed assertion
        // instead of a hung test.
        feeder.setDaemon(true);
        feeder.start();
        feeder.join(5000);
        assertFalse(feeder.isAlive());
    }

    private int[][] references() {
        // Each lane's reference arrow is sampled at its centre column, at y 90.
        return new int[][] {{Arrow.left.x, 90}, {Arrow.down.x, 90}, {Arrow.up.x, 90}, {Arrow.right.x, 90}};
    }

    /** How many of the points show the colour of bit: every lane's bitmap of a state has one. */
    private int count(int[][] points, ArrowBit bit) {
        // frame draws pads and arrows in the loop's order, so the points show what a player would
        // see.
        Bitmap frame = round.frame();
        int n = 0;
        for (int[] p : points) {
            if (frame.getPixel(p[0], p[1]) == round.colour(bit)) {
                n++;
            }
        }
        return n;
    }
}
