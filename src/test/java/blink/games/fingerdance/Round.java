package blink.games.fingerdance;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/**
 * Test side: a round as GameActivity runs it, with the system's calls (surface created and
 * destroyed, touches) made here, and the screen from ShadowScreen.
 */
class Round {
    final ActivityController<GameActivity> controller;
    final GameActivity activity;
    final MainGamePanel panel;
    final ShadowScreen screen;
    final Song song;
    final Difficulty level;
    private int steps;

    Round(Song song, Difficulty level) {
        this(new Intent().putExtra(GameActivity.SONG, song.name()).putExtra(GameActivity.LEVEL, level.name()));
    }

    Round(Intent intent) {
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        activity = controller.get();
        panel = (MainGamePanel) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        screen = (ShadowScreen) Shadow.extract(panel);
        song = Song.valueOf(intent.getStringExtra(GameActivity.SONG));
        level = Difficulty.valueOf(intent.getStringExtra(GameActivity.LEVEL));
    }

    void surfaceCreated() {
        for (SurfaceHolder.Callback callback : screen.getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(panel.getHolder());
        }
    }

    void surfaceDestroyed() {
        for (SurfaceHolder.Callback callback : screen.getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(panel.getHolder());
        }
    }

    /** Stops the loop and waits for it, so that the test moves the arrows itself. */
    void stopLoop() {
        panel.end();
        surfaceDestroyed();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void playToTheEnd() {
        idle(song.length);
    }

    long beat() {
        return (long) (60000.0/song.getBpm()/level.timeMultiplier);
    }

    void spawn() {
        panel.createNewArrow();
        steps = 0;
    }

    /**
     * Updates until the newest arrow's centre is dy px below its reference arrow (y 90), at the
     * speed of the level: from the bottom to 132 px (half an arrow and 100) below the top in ten
     * beats' worth of updates, times velocityDivisor.
     */
    void riseTo(double dy) {
        double speed = (panel.getHeight() - 132)/(double) beat()*10/level.velocityDivisor;
        while (panel.getHeight() - steps*speed > 90 + dy) {
            panel.update();
            steps++;
        }
    }

    int[][] pads() {
        int w = panel.getWidth();
        int h = panel.getHeight();
        return new int[][] {{63, h/4*3 + 5}, {w/2, h - 50}, {w/2, h/2 + 55}, {w - 63, h/4*3 + 5}};
    }

    void touch(int action, int[] at) {
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0], at[1], 0));
    }

    /** Taps pad after pad, as a player finding the lane, until one scores; that pad stays held. */
    int tapPads() {
        int before = panel.getScore();
        for (int[] pad : pads()) {
            touch(MotionEvent.ACTION_DOWN, pad);
            if (panel.getScore() != before) {
                return panel.getScore() - before;
            }
            touch(MotionEvent.ACTION_UP, pad);
        }
        return 0;
    }

    void hit() {
        spawn();
        riseTo(0);
        tapPads();
        release();
    }

    void release() {
        touch(MotionEvent.ACTION_UP, pads()[0]);
    }

    /** One frame drawn as the loop draws it. */
    Bitmap frame() {
        Canvas canvas = panel.getHolder().lockCanvas();
        panel.renderPad(canvas);
        panel.render(canvas);
        return screen.screen;
    }

    List<String> texts() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888));
        panel.renderPad(canvas);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** The colour a bitmap shows at its centre. */
    int colour(ArrowBit bit) {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), bit.resId);
        return bitmap.getPixel(bitmap.getWidth()/2, bitmap.getHeight()/2);
    }

    int word() {
        return frame().getPixel(panel.getWidth()/2, panel.getHeight()/2);
    }

    int comboWord() {
        return frame().getPixel(panel.getWidth()/2, panel.getHeight()/2 - 60);
    }
}
