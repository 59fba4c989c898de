package blink.games.fingerdance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

/**
 * One round: the panel fills the screen and a beat drives it until the song's length has passed,
 * then the result shows and a better score becomes the high score of that song and level.
 * Leaving the screen ends the round.
 */
public class GameActivity extends Activity {
    public static final String SONG = "song";
    public static final String LEVEL = "level";

    private MainGamePanel panel;
    private Song song;
    private SharedPreferences prefs;
    private String highScoreKey;
    private int highScore;
    private long beat;
    private long start;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable beatTask = new Runnable() {
        @Override
        public void run() {
            long played = SystemClock.uptimeMillis() - start;
            if (played >= song.length) {
                endRound();
                return;
            }
            panel.createNewArrow();
            panel.flashArrows();
            panel.updateDisplayTimer(played);
            handler.postDelayed(this, beat);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        song = Song.valueOf(getIntent().getStringExtra(SONG));
        Difficulty level = Difficulty.valueOf(getIntent().getStringExtra(LEVEL));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        highScoreKey = "highScore_" + song.name() + "_" + level.name();
        highScore = prefs.getInt(highScoreKey, 0);
        panel = new MainGamePanel(this, level, highScore, song);
        setContentView(panel);
        // The same beat surfaceCreated works the arrows' velocity out from.
        beat = (long) (60000.0/song.getBpm()/level.timeMultiplier);
        start = SystemClock.uptimeMillis();
        handler.postDelayed(beatTask, beat);
    }

    private void endRound() {
        panel.end();
        int score = panel.getScore();
        if (score > highScore) {
            prefs.edit().putInt(highScoreKey, score).commit();
        }
        String result = getString(R.string.result_message, score, Math.round(panel.getPercent() * 100), panel.getNumArrows());
        new AlertDialog.Builder(this)
            .setTitle(R.string.result)
            .setMessage(result)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .show();
    }

    /**
     * Back or Home ends the round: the loop stops, so surfaceDestroyed's join returns, and nothing
     * is stored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(beatTask);
        panel.end();
        finish();
    }
}
