package blink.games.fingerdance;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Game loop for MainGamePanel. Each pass updates and draws one frame on the locked canvas, then
 * either sleeps off the rest of the frame period or runs extra updates to catch up.
 */
public class MainThread extends Thread {
	private final static String TAG = MainThread.class.getSimpleName();

    private volatile boolean running;

    private SurfaceHolder surfaceHolder;
    private MainGamePanel gamePanel;

    /*
     * Stuff for handling events/inputs
     */
    private ArrayBlockingQueue<InputObject> inputQueue;
    private Object inputQueueMutex;
    /**
     * Inputs fed once 30 are waiting are dropped.
     */
    private int INPUT_QUEUE_SIZE = 30;

    public MainThread(SurfaceHolder surfaceHolder, MainGamePanel gamePanel, Context context) {
    	this.inputQueue = new ArrayBlockingQueue<InputObject>(INPUT_QUEUE_SIZE);
    	this.inputQueueMutex = new Object();
    	this.surfaceHolder = surfaceHolder;
        this.gamePanel = gamePanel;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Preferences are stored as strings; the fallbacks 50 and 5 apply when a key is absent. If
        // only the second parse fails, the parsed fps is kept and skips stay at 5.
        String fpsStr = sp.getString("fpsPref", "50");
        String frameSkipsStr = sp.getString("frameSkipsPref", "5");
        maxFps = 50;
        max_frame_skips = 5;
        try {
        	maxFps = Integer.parseInt(fpsStr);
        	max_frame_skips = Integer.parseInt(frameSkipsStr);
        } catch (NumberFormatException e){
        	//Do nothing just use defaults
        }
        // Integer division: 50 fps gives 20 ms and 60 gives 16. A stored 0 makes this throw
        // ArithmeticException; above 1000 the period is 0 and the loop never sleeps.
        frame_period = 1000 / maxFps;
    }
    
    /*
     * Stuff for the game loop
     */
	private int maxFps;
	private int max_frame_skips;
	private int frame_period;

    public void setRunning(boolean running) {
        this.running = running;
    }

    
    @Override
    public void run() {
        Canvas canvas;
        Log.d(TAG, "Starting game loop");

        long beginTime;        // the time when the cycle begun
        long timeDiff;        // the time it took for the cycle to execute
        int sleepTime;        // ms to sleep (<0 if we're behind)
        int framesSkipped;    // number of frames being skipped 

        while (running) {
            canvas = null;
            // try locking the canvas for exclusive pixel editing on the surface
            try {
                canvas = this.surfaceHolder.lockCanvas();
                // The lock on surfaceHolder is held through update, drawing and the sleep.
                synchronized (surfaceHolder) {
                    beginTime = System.currentTimeMillis();
                    framesSkipped = 0;    // resetting the frames skipped

                    //Update the screen states
                    this.gamePanel.update();
                    //Redraw pad
                    this.gamePanel.renderPad(canvas);
                    //Redraw sprites
                    this.gamePanel.render(canvas);

                    // calculate how long did the cycle take
                    timeDiff = System.currentTimeMillis() - beginTime;
                    // calculate sleep time
                    sleepTime = (int)(frame_period - timeDiff);

                    if (sleepTime > 0) {
                        // if sleepTime > 0 we're OK
                        try {
                            // send the thread to sleep for a short period
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {}
                    }

                    // Catch-up example at 20 ms: a 65 ms frame gives sleepTime -45, then -25, -5
                    // and +15, so three updates run without drawing, capped at max_frame_skips.
                    while (sleepTime < 0 && framesSkipped < max_frame_skips) {
                        // we need to catch up
                        this.gamePanel.update(); // update without rendering
                        sleepTime += frame_period;    // add frame period to check if in next frame
                        framesSkipped++;
                    }
                }
            } finally {
                // in case of an exception the surface is not left in 
                // an inconsistent state
                if (canvas != null) {
                	// In finally, so the canvas is posted and released even if update or drawing
                	// throws.
                	surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }    // end finally
        }
    }

    public void feedInput(InputObject input) {
    	// Nothing takes from the queue yet, so offer drops the input once the queue is full
    	// rather than blocking the caller.
    	synchronized (inputQueueMutex) {
    		inputQueue.offer(input);
    	}
    }
}
