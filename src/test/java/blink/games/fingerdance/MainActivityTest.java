/*
 * The tests drive the launcher with Robolectric: play() picks spinner rows and returns the intent
 * the menu started, and Round sets up a GameActivity from it. Beats fire only when a test advances
 * the main looper with idle, while the loop thread, until it is stopped, draws into ShadowScreen's
 * bitmap. risingArrowTop polls that bitmap for an idle arrow's colour to see arrows appear and
 * rise.
 */
package blink.games.fingerdance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app from its launcher: the menu, a round with its loop drawing on a screen, its result and
 * high score, leaving early, and the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class)
public class MainActivityTest {

    /**
     * Rows are chosen by index, so they follow the order of Song.values() and Difficulty.values();
     * the shadow only records the started intent and launches nothing.
     */
    private Intent play(int song, int level) {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        ((Spinner) menu.findViewById(R.id.song)).setSelection(song);
        ((Spinner) menu.findViewById(R.id.level)).setSelection(level);
        menu.findViewById(R.id.play).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void playStartsARoundOnThePicksAndSettingsOpensTheSettings() {
        // Index 2 is fastFeet and index 1 is medium, in the enums' order.
        Intent intent = play(2, 1);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        Round round = new Round(intent);
        assertEquals(Song.values()[2], round.song);
        // The loop is stopped as soon as the surface exists, so renderPad's text is read without
        // the loop drawing at the same time.
        round.surfaceCreated();
        round.stopLoop();
        assertTrue(round.texts().contains(Difficulty.values()[1].descr));

        // A new menu, because the first one's started intent has already been taken from its
        // shadow.
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /** The README's start command runs this: the menu's Play, then a whole round to its result. */
    @Test
    public void aRoundSpawnsArrowsOnTheBeatThatTheLoopRaisesAndEndsWithTheResult() throws InterruptedException {
        // Index 0 of each is Warm Up at Easy.
        Round round = new Round(play(0, 0));
        round.surfaceCreated();
        // For Warm Up at Easy the beat is 60000/100/1 = 600 ms, so idling 600 ms runs beatTask
        // once and spawns the first arrow.
        long beat = round.beat();
        Round.idle(beat);
        // The first call takes any arrow; the second needs a top strictly above it, so it passes
        // only once the loop thread has moved the arrow up.
        int first = risingArrowTop(round, -1);
        assertTrue("no arrow drawn", first > 0);
        assertTrue("the arrow does not rise", risingArrowTop(round, first) < first);

        round.playToTheEnd();
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        // beatTask spawns at 600, 1200, ... 59400 ms, which is 60000/600 - 1 = 99 arrows; at 60000
        // ms it ends the round instead. Nothing is tapped, so score and hits are 0.
        assertEquals("Score: 0\nHits: 0%\nArrows: " + (round.song.length/beat - 1), shadowOf(result).getMessage().toString());
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the finish posted by the OK button's click.
        Round.idle(0);
        assertTrue(round.activity.isFinishing());
        // endRound already called panel.end, so the loop has stopped and surfaceDestroyed does not
        // wait on it.
        round.surfaceDestroyed();
    }

    /**
     * Waits, up to 3 s, for a frame of the loop's whose rising arrow (an idle arrow below the
     * reference row) has its top above below; returns that top, or -1.
     */
    private int risingArrowTop(Round round, int below) throws InterruptedException {
        // Every lane's idle bitmap shares this centre colour, so one colour finds an arrow in any
        // lane.
        int idle = round.colour(ArrowBit.lArrow);
        for (int wait = 0; wait < 300; wait++) {
            Thread.sleep(10);
            synchronized (round.panel.getHolder()) {
                Bitmap screen = round.screen.screen;
                // screen stays null until the first lockCanvas, so frames before that are skipped.
                // Rows are scanned downwards, so the first match is the highest one.
                for (int y = 130; screen != null && y < screen.getHeight(); y++) {
                    for (Arrow lane : new Arrow[] {Arrow.left, Arrow.down, Arrow.up, Arrow.right}) {
                        // Only each lane's centre column is sampled, at the x the lane's arrows
                        // are drawn around.
                        if (screen.getPixel(lane.x, y) == idle && (below < 0 || y < below)) {
                            return y;
                        }
                    }
                }
            }
        }
        return -1;
    }

    @Test
    public void aBetterScoreIsKeptForItsSongAndLevelAndTheNextRoundDrawsIt() {
        // One perfect hit on Easy is worth 13. The beat task is still posted on the main looper,
        // so playToTheEnd reaches endRound, which stores 13 under Warm Up at Easy.
        Round first = new Round(Song.warmUp, Difficulty.easy);
        first.surfaceCreated();
        first.stopLoop();
        first.hit();
        first.playToTheEnd();
        // Each later round scores 0, which is not above 13, so the stored score stays; two rounds
        // show it survives more than one.
        for (int round = 0; round < 2; round++) {
            Round next = new Round(Song.warmUp, Difficulty.easy);
            next.surfaceCreated();
            next.stopLoop();
            assertTrue(next.texts().contains("High score: 13"));
            next.playToTheEnd();
        }
        // Hard has its own key, so it reads the default 0.
        Round other = new Round(Song.warmUp, Difficulty.hard);
        other.surfaceCreated();
        other.stopLoop();
        assertTrue(other.texts().contains("High score: 0"));
    }

    @Test
    public void leavingARoundEarlyEndsItsLoopAndShowsNoResult() throws InterruptedException {
        final Round round = new Round(Song.warmUp, Difficulty.easy);
        round.surfaceCreated();
        // pause() runs onPause, which removes the beat task, ends the panel and finishes the
        // activity.
        round.controller.pause();
        assertTrue(round.activity.isFinishing());
        Thread destroyed = new Thread() {
            @Override
            public void run() {
                round.surfaceDestroyed();
            }
        };
        // A daemon thread with a timed join turns a surfaceDestroyed that never returns into a
        // failed assertion after 5 s instead of a hung test.
        destroyed.setDaemon(true);
        destroyed.start();
        destroyed.join(5000);
        assertFalse("surfaceDestroyed still waits for the loop", destroyed.isAlive());
        // The beat task was removed, so a whole song's length passes with no endRound and no
        // dialog.
        round.playToTheEnd();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theSettingsScreenStoresFrameRateAndFrameSkipsAsStrings() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // Row 0 is the frame rate and row 1 the frame skips; the expected values are the third and
        // first items' stored strings.
        choose(settings, 0, 2);
        choose(settings, 1, 0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals("60", prefs.getString("fpsPref", null));
        assertEquals("0", prefs.getString("frameSkipsPref", null));
    }

    /**
     * Clicking a row opens its dialog; idling lets it show before the item is clicked, and idling
     * again lets the pick be saved.
     */
    private void choose(SettingsActivity settings, int row, int item) {
        shadowOf(settings.getListView()).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
