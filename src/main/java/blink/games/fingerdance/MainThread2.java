package blink.games.fingerdance;

/**
 * Update-only loop with a fixed 50 fps (20 ms period) and at most 5 catch-up updates per pass;
 * nothing is drawn.
 */
public class MainThread2 extends Thread {
    /**
     * Starts false, so setRunning(true) must come before start or run returns at once.
     */
    private volatile boolean running;

    public void setRunning(boolean running) {
        this.running = running;
    }

    private MainGamePanel gamePanel;

    public MainThread2(MainGamePanel gamePanel) {
        this.gamePanel = gamePanel;
    }

    private static final int MAX_FPS = 50;
    private static final int MAX_FRAME_SKIPS = 5;
    private static final int FRAME_PERIOD = 1000 / MAX_FPS; // the frame period

    @Override
    public void run() {
        long beginTime;        // the time when the cycle begun
        long timeDiff;        // the time it took for the cycle to execute
        int sleepTime;        // ms to sleep (<0 if we're behind)
        int framesSkipped;    // number of frames being skipped 

        while (running) {
            beginTime = System.currentTimeMillis();
            framesSkipped = 0;    // resetting the frames skipped

            //Update the game state
            this.gamePanel.update();

            // calculate how long did the cycle take
            timeDiff = System.currentTimeMillis() - beginTime;
            // calculate sleep time
            sleepTime = (int)(FRAME_PERIOD - timeDiff);

            if (sleepTime > 0) {
                // if sleepTime > 0 we're OK
                try {
                    // send the thread to sleep for a short period
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {}
            }

            // A late pass runs extra updates until the lag is used up or five have run, e.g. 50 ms
            // of work gives -30, -10, +10: two extra updates.
            while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
                // we need to catch up
                this.gamePanel.update(); // update without rendering
                sleepTime += FRAME_PERIOD;    // add frame period to check if in next frame
                framesSkipped++;
            }
        }
    }
}
