/*
 * Runs the play screen of a rhythm game: arrows rise from the bottom toward a row of fixed target
 * arrows, and taps on four on-screen pads score them. The surface callbacks size the background,
 * place the targets and pads, work out the arrow speed from the song's beats per minute, and start
 * MainThread. That thread calls update, renderPad and render in that order each frame. Callers
 * outside add arrows through createNewArrow and set the clock through updateDisplayTimer. Touch
 * input runs on the UI thread while the loop runs on MainThread, and both touch the same arrow
 * list and score fields.
 */
package blink.games.fingerdance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainGamePanel extends SurfaceView implements SurfaceHolder.Callback {
    private MainThread thread;
    /**
     * These fields are static, so every instance of the panel shares them; the constructor
     * replaces the paints each time it runs.
     */
    private static Random randomGenerator = new Random();
    private static Bitmap background = null;
    /**
     * Holds the image drawn above the combo count and is set to combo on the first hit; renderPad
     * reads it only once comboCount reaches 2, and by then a hit has always set it.
     */
    private static ArrowBit word_splash_combo = null;
    private static ArrowBit word_splash = null;
    private static Paint font = null; 
    private static Paint comboOutline = null; 
    private static Paint text = null; 
    /**
     * Maps each ArrowBit to its decoded bitmap once, so drawing code looks images up by enum
     * instead of decoding resources every frame.
     */
    private Map<ArrowBit, Bitmap> bmMap = new HashMap<ArrowBit, Bitmap>();
    private ArrowImg leftArrow;
    private ArrowImg downArrow;
    private ArrowImg upArrow;
    private ArrowImg rightArrow;
    private ArrowImg leftArrowPad;
    private ArrowImg downArrowPad;
    private ArrowImg upArrowPad;
    private ArrowImg rightArrowPad;
    /**
     * Copy-on-write, so update, render and eventDown can loop over a snapshot while removing
     * arrows without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ArrowImg> arrow_list = new CopyOnWriteArrayList<ArrowImg>();
    private int score = 0;
    private long milliseconds = 0;
    private int highScore;
    /**
     * Counts arrows spawned, while correct_arrows counts arrows hit; getPercent divides the second
     * by the first.
     */
    private int score_arrows = 0;
    private int correct_arrows = 0;
    private ArrowSpeed speed;
    /**
     * Arrow speed in pixels per frame step, set in surfaceCreated and applied to each new arrow in
     * createNewArrow.
     */
    private double velocity = 0;
    private int comboCount = 0;
    private int canvasWidth = 0;
    private int canvasHeight = 0;
    private Difficulty level;
    private Song song;


    /**
     * The high score to show comes in as s. The constructor builds the loop thread but does not
     * start it; surfaceCreated starts it once the surface exists.
     */
    public MainGamePanel(Context context, Difficulty l, int s, Song song) {
        super(context);
        this.level = l;
        this.highScore = s;
        this.song = song;
        speed = new ArrowSpeed();
        getHolder().addCallback(this);
        thread = new MainThread(getHolder(), this, context);
        font = new Paint(); 
        font.setTextSize(18); 
        font.setTypeface(Typeface.DEFAULT_BOLD);
        font.setColor(Color.WHITE); 
        comboOutline = new Paint(); 
        comboOutline.setTextSize(60); 
        comboOutline.setTypeface(Typeface.DEFAULT_BOLD);
        comboOutline.setColor(Color.BLACK); 
        text = new Paint(); 
        text.setTextSize(55); 
        text.setTypeface(Typeface.DEFAULT);
        text.setColor(Color.rgb(255, 228, 0)); 
        // Decodes the bitmap for every ArrowBit up front; surfaceCreated and the draw methods rely
        // on every key being present in bmMap.
        for (ArrowBit bit: ArrowBit.values()) {
        	bmMap.put(bit, Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), bit.resId)));
        }
        setFocusable(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Targets sit at y = arrowHeight - 10 = 90, and the same 100 is taken off the travel
        // distance below.
        int arrowHeight = 100;
        canvasWidth = this.getWidth();
        canvasHeight = this.getHeight();
        // nextInt(4) returns 0 to 3, so exactly one of the four backgrounds is picked and scaled
        // to the full view size.
        int randomNum =  randomGenerator.nextInt(4);
        if(randomNum == 0)
            background = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), (R.drawable.blue_disco_dancer) ), canvasWidth, canvasHeight, true);
        else if(randomNum == 1)
            background = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), (R.drawable.dance_background) ), canvasWidth, canvasHeight, true);
        else if(randomNum == 2)
           background = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), (R.drawable.dance_background2) ), canvasWidth, canvasHeight, true);  
        else if(randomNum == 3)
           background = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), (R.drawable.disco_dancer)), canvasWidth, canvasHeight, true);  
        
        // Target arrows start with their B images; flashArrows and eventUp swap images on these
        // same objects later.
        leftArrow = new ArrowImg(ArrowBit.lArrowB, Arrow.left.x, arrowHeight-10, Arrow.left, speed, bmMap.get(ArrowBit.lArrowB).getHeight(), bmMap.get(ArrowBit.lArrowB).getWidth());
        downArrow = new ArrowImg(ArrowBit.dArrowB, Arrow.down.x, arrowHeight-10, Arrow.down, speed,bmMap.get(ArrowBit.dArrowB).getHeight(), bmMap.get(ArrowBit.dArrowB).getWidth());
        upArrow = new ArrowImg(ArrowBit.uArrowB, Arrow.up.x, arrowHeight-10, Arrow.up, speed,bmMap.get(ArrowBit.uArrowB).getHeight(), bmMap.get(ArrowBit.uArrowB).getWidth());
        rightArrow = new ArrowImg(ArrowBit.rArrowB, Arrow.right.x, arrowHeight-10, Arrow.right, speed,bmMap.get(ArrowBit.rArrowB).getHeight(), bmMap.get(ArrowBit.rArrowB).getWidth());
        //pad
        leftArrowPad = new ArrowImg(ArrowBit.lArrowP,63, (canvasHeight/4)*3 + 5, Arrow.left, speed,bmMap.get(ArrowBit.lArrowP).getHeight(), bmMap.get(ArrowBit.lArrowP).getWidth());
        // Pads are placed from the canvas size, so their hit areas depend on the view size known
        // here and not in the constructor.
        downArrowPad = new ArrowImg(ArrowBit.dArrowP,canvasWidth/2, canvasHeight - 50, Arrow.down, speed, bmMap.get(ArrowBit.dArrowP).getHeight(), bmMap.get(ArrowBit.dArrowP).getWidth());
        upArrowPad = new ArrowImg(ArrowBit.uArrowP,canvasWidth/2, canvasHeight/2 + 55, Arrow.up, speed,bmMap.get(ArrowBit.uArrowP).getHeight(), bmMap.get(ArrowBit.uArrowP).getWidth());
        rightArrowPad = new ArrowImg(ArrowBit.rArrowP, canvasWidth - 63, (canvasHeight/4)*3 + 5, Arrow.right, speed, bmMap.get(ArrowBit.rArrowP).getHeight(), bmMap.get(ArrowBit.rArrowP).getWidth());
        // Pixels a spawned arrow travels: from the bottom edge up to the target row, less half an
        // arrow's height.
        double distance = canvasHeight - (bmMap.get(ArrowBit.lArrow).getHeight()/2 + arrowHeight);
        // Milliseconds per beat, scaled by the level. For example, at 120 bpm with a multiplier of
        // 1 this is 60000 / 120 = 500.
        long time = (long) (60000.0/song.getBpm()/level.timeMultiplier);
        // With a canvas height of 800 and an 80-pixel arrow, distance is 800 - (40 + 100) = 660,
        // so velocity is 660 / 500 * 10 = 13.2 divided by velocityDivisor. Since distance is a
        // double, the division is not integer division.
        velocity = distance/time*10/level.velocityDivisor;

        // we can safely start the game loop
        if (!thread.isAlive()) {
        	// The flag has to be set before start, because run loops only while running is true.
        	thread.setRunning(true);
        	thread.start();	
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Blocks until the loop thread ends, calling join again after each interrupt; the loop
        // ends only once end() has cleared the running flag.
        boolean retry = true;
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press judges arrows and lights pads, and a release clears the highlights; other
        // actions are consumed and ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            eventDown((int) event.getX(), (int) event.getY());
        }
        if(event.getAction() == MotionEvent.ACTION_UP){
            eventUp();
        }
        return true;
    }
    
    public void renderPad(Canvas canvas){
        if (canvas != null) {
            canvas.drawBitmap(background,0,0, null);
            //time
            int s = (int)milliseconds / 1000;
            // Splits the elapsed time into minutes and seconds and pads seconds to two digits, so
            // 125000 ms shows as 2:05.
            int mins = s / 60;
            s = s % 60;
            String sec = ""+s;
            if(sec.length() == 1)
               sec = "0" + sec;
            // The text is laid out in two rows 25 pixels apart: time and level on the left, and
            // high score and score 150 pixels from the right edge.
            int heightText = 20;
            canvas.drawText(mins+":"+sec, 15, heightText, font);
            canvas.drawText(level.descr, 15, heightText + 25, font);
            canvas.drawText("High score: " + highScore, canvasWidth-150, heightText, font);
            canvas.drawText("Score: " + score, canvasWidth-150, heightText + 25, font);
            canvas.drawBitmap(bmMap.get(leftArrowPad.getBitmapId()), leftArrowPad.getX() - (leftArrowPad.getWidth()/2), leftArrowPad.getY() - (leftArrowPad.getHeight()/2), null);
            canvas.drawBitmap(bmMap.get(downArrowPad.getBitmapId()), downArrowPad.getX() - (downArrowPad.getWidth()/2), downArrowPad.getY() - (downArrowPad.getHeight()/2), null);
            canvas.drawBitmap(bmMap.get(upArrowPad.getBitmapId()), upArrowPad.getX() - (upArrowPad.getWidth()/2), upArrowPad.getY() - (upArrowPad.getHeight()/2), null);
            canvas.drawBitmap(bmMap.get(rightArrowPad.getBitmapId()), rightArrowPad.getX() - (rightArrowPad.getWidth()/2), rightArrowPad.getY() - (rightArrowPad.getHeight()/2), null);
            // The combo banner appears only from the second hit in a row onward.
            if(comboCount >= 2){
                canvas.drawBitmap(bmMap.get(word_splash_combo), canvasWidth/2 - (bmMap.get(word_splash_combo).getWidth()/2), (canvasHeight/2)-bmMap.get(word_splash_combo).getHeight()-40, null);
                if(word_splash_combo == ArrowBit.combo){
                	int x = canvasWidth/2;
                    // Draws the count twice at the same spot, first in the larger black paint and
                    // then in the smaller yellow one, so the black shows as an outline around the
                    // yellow.
                    canvas.drawText(comboCount+"", x+(bmMap.get(word_splash_combo).getWidth()/2) + 5, (canvasHeight/2)-bmMap.get(word_splash_combo).getHeight()+13, comboOutline);
                	canvas.drawText(comboCount+"", x+(bmMap.get(word_splash_combo).getWidth()/2)+5, (canvasHeight/2)-bmMap.get(word_splash_combo).getHeight()+13, text);
                }
            }
            // After the first touch release word_splash is never null again, since eventUp sets it
            // to blank.
            if(word_splash != null){
            	canvas.drawBitmap(bmMap.get(word_splash), canvasWidth/2 - (bmMap.get(word_splash).getWidth()/2), (canvasHeight/2)-bmMap.get(word_splash).getHeight()/3, null);
            }
        }
    }
    
    
    public void render(Canvas canvas) {
            // Every sprite is drawn so that its stored x and y mark the centre of the bitmap.
            canvas.drawBitmap(bmMap.get(leftArrow.getBitmapId()), leftArrow.getX() - (leftArrow.getWidth()/2), leftArrow.getY() - (leftArrow.getHeight()/2), null);
            canvas.drawBitmap(bmMap.get(downArrow.getBitmapId()), downArrow.getX() - (downArrow.getWidth()/2), downArrow.getY() - (downArrow.getHeight()/2), null);
            canvas.drawBitmap(bmMap.get(upArrow.getBitmapId()), upArrow.getX() - (upArrow.getWidth()/2), upArrow.getY() - (upArrow.getHeight()/2), null);
            canvas.drawBitmap(bmMap.get(rightArrow.getBitmapId()), rightArrow.getX() - (rightArrow.getWidth()/2), rightArrow.getY() - (rightArrow.getHeight()/2), null);
            //arrows
            for (ArrowImg arrow : arrow_list) {
                    // Draws rising arrows after the targets, so arrows that overlap a target show
                    // on top of it.
                    if (arrow != null) {
                        canvas.drawBitmap(bmMap.get(arrow.getBitmapId()), arrow.getX() - (arrow.getWidth()/2), arrow.getY() - (arrow.getHeight()/2), null);
                    }
            }
    }
    
    
    /**
     * Toggles each target between its plain and B image; calling it once per beat makes the
     * targets blink in time.
     */
    public void flashArrows(){
    	if(leftArrow != null){
    		if(leftArrow.getBitmapId().equals(ArrowBit.lArrow))
                    leftArrow.setBitmapId(ArrowBit.lArrowB);
        	else
                leftArrow.setBitmapId(ArrowBit.lArrow);
    	}
    	if(rightArrow != null){
    		if(rightArrow.getBitmapId().equals(ArrowBit.rArrow))
                    rightArrow.setBitmapId(ArrowBit.rArrowB);
        	else
                rightArrow.setBitmapId(ArrowBit.rArrow);
    	}
    	if(upArrow != null){
    		if(upArrow.getBitmapId().equals(ArrowBit.uArrow))
                  upArrow.setBitmapId(ArrowBit.uArrowB);
        	else
        		upArrow.setBitmapId(ArrowBit.uArrow);
    	}
    	if(downArrow != null){
    		if(downArrow.getBitmapId().equals(ArrowBit.dArrow))
                  downArrow.setBitmapId(ArrowBit.dArrowB);
        	else
        		downArrow.setBitmapId(ArrowBit.dArrow);
    	}
    }
    
    
    /**
     * Only stores the time; renderPad formats it on the next frame.
     */
    public void updateDisplayTimer(long milliseconds) {
          this.milliseconds = milliseconds;
    }
    
    /**
     * Clears the loop flag, which lets the loop finish its current pass and lets
     * surfaceDestroyed's join return.
     */
    public void end(){
    	thread.setRunning(false);
    }
    
    /**
     * Called once per frame and again for each skipped frame when the loop is behind, so arrows
     * keep moving in time even when drawing is slow.
     */
    public void update() {
        //Move and check if need to delete
        for (ArrowImg arrow : arrow_list) {
                if (arrow != null) {
                    // An arrow at or above the top edge was never hit, so it is dropped and the
                    // combo is broken.
                    if (arrow.getY() <= 0) {
                        arrow_list.remove(arrow);
                        comboCount = 0;
                    }
                    // The arrow still moves this pass even after being removed, since the loop
                    // walks a snapshot of the list.
                    arrow.update();
                }
        }
    }
    
    
    //MOVE LEFT, UP, DOWN, AND RIGHT only
    public void createNewArrow(){
            // Picks one of four lanes at random, creates the arrow at the bottom edge in that
            // lane's column and counts it toward the total.
            int randomNum =  randomGenerator.nextInt(4);
            ArrowImg arrow = null;
            if(randomNum == 0){
                arrow = new ArrowImg(ArrowBit.lArrow, Arrow.left.x, this.getHeight(), Arrow.left, speed,bmMap.get(ArrowBit.lArrow).getHeight(), bmMap.get(ArrowBit.lArrow).getWidth());
                // A y direction of -1 makes the arrow rise toward the targets.
                arrow.getSpeed().setyDirection(-1);
                arrow_list.add(arrow);
                score_arrows++;
            }else if(randomNum == 1){
                arrow = new ArrowImg(ArrowBit.dArrow, Arrow.down.x, this.getHeight(), Arrow.down, speed,bmMap.get(ArrowBit.dArrow).getHeight(), bmMap.get(ArrowBit.dArrow).getWidth());
                arrow.getSpeed().setyDirection(-1);
                arrow_list.add(arrow);
                score_arrows++;
            }else if(randomNum == 2){
                arrow = new ArrowImg(ArrowBit.uArrow, Arrow.up.x, this.getHeight(), Arrow.up, speed,bmMap.get(ArrowBit.uArrow).getHeight(), bmMap.get(ArrowBit.uArrow).getWidth());
                arrow.getSpeed().setyDirection(-1);
                arrow_list.add(arrow);
                score_arrows++;
            }else if(randomNum == 3){
                arrow = new ArrowImg(ArrowBit.rArrow, Arrow.right.x, this.getHeight(), Arrow.right, speed,bmMap.get(ArrowBit.rArrow).getHeight(), bmMap.get(ArrowBit.rArrow).getWidth());
                arrow.getSpeed().setyDirection(-1);
                arrow_list.add(arrow);
                score_arrows++;
            }
            // Every branch above sets arrow, since nextInt(4) can only return 0 to 3.
            arrow.getSpeed().setXv((float)velocity);
            arrow.getSpeed().setYv((float)velocity);
                
    }
     
    public int getScore(){
            return score;
    }

    /**
     * The value is a fraction from 0 to 1 of spawned arrows that were hit; for example, 15 hits
     * out of 20 arrows gives 0.75.
     */
    public double getPercent(){
        return (double)correct_arrows/score_arrows;
    }
    
    public int getNumArrows(){
        return score_arrows;
    }
    
    
    /**
     * Runs on finger release: pads go back to their idle images, targets to their plain images,
     * and the rating image to blank.
     */
    public void eventUp(){
            if(upArrowPad != null && downArrowPad != null && leftArrowPad != null && rightArrowPad != null){
              upArrowPad.setBitmapId(ArrowBit.uArrowP);
              downArrowPad.setBitmapId(ArrowBit.dArrowP);
              leftArrowPad.setBitmapId(ArrowBit.lArrowP);
              rightArrowPad.setBitmapId(ArrowBit.rArrowP);
              word_splash = ArrowBit.blank;
              leftArrow.setBitmapId(ArrowBit.lArrow);
              upArrow.setBitmapId(ArrowBit.uArrow);
              downArrow.setBitmapId(ArrowBit.dArrow);
              rightArrow.setBitmapId(ArrowBit.rArrow);
            }
    }
    
    /**
     * Lights any pad under the touch, then judges the first arrow in the list whose lane pad is
     * touched. The method returns after that arrow whatever the result, so one tap scores at most
     * one arrow.
     */
    public void eventDown(int x, int y){
        if(upArrowPad != null && downArrowPad != null && leftArrowPad != null && rightArrowPad != null){
      
            // Each pad is tested on its own, so one press can light more than one pad if their hit
            // areas overlap.
            upArrowPad.handleActionDown(x, y);
            if(upArrowPad.isTouched())
                  upArrowPad.setBitmapId(ArrowBit.uArrowPF);
           
            downArrowPad.handleActionDown(x, y);
            if(downArrowPad.isTouched())
                  downArrowPad.setBitmapId(ArrowBit.dArrowPF);
          
            leftArrowPad.handleActionDown(x, y);
            if(leftArrowPad.isTouched())
                  leftArrowPad.setBitmapId(ArrowBit.lArrowPF);
         
            rightArrowPad.handleActionDown(x, y);
            if(rightArrowPad.isTouched())
                  rightArrowPad.setBitmapId(ArrowBit.rArrowPF);
           
            //-----------------------Now check arrows
            for (ArrowImg movingArrow : arrow_list) {
                  // Lane data for this arrow: the target to measure against, the pad that must be
                  // touched, and the lit image shown on a hit.
                  ArrowImg refArrow = null;
                  ArrowImg padArrow = null;
                  ArrowBit drawable = null;
                  boolean check = true;
                if(movingArrow.getArrow() == Arrow.left){
                    refArrow = leftArrow;
                    padArrow = leftArrowPad;
                    drawable = ArrowBit.lArrowF;
                }else if(movingArrow.getArrow() == Arrow.down){
                    refArrow = downArrow;
                    padArrow = downArrowPad;
                    drawable = ArrowBit.dArrowF;
                }else if(movingArrow.getArrow() == Arrow.up){
                    refArrow = upArrow;
                    padArrow = upArrowPad;
                    drawable = ArrowBit.uArrowF;
                }else if(movingArrow.getArrow() == Arrow.right){
                    refArrow = rightArrow;
                    padArrow = rightArrowPad;
                    drawable = ArrowBit.rArrowF;
                }else if(movingArrow.getArrow() == Arrow.blank){
                    // Blank arrows have no lane, so they are never judged.
                    check = false;
                }
                if(check){
                    // The pad has to be tested again here because handleActionDown is called with
                    // the same x and y for every arrow.
                    padArrow.handleActionDown(x, y);
                    if(padArrow.isTouched()){
                        // Perfect needs a tighter window than great. With a sensitivity of 60 and
                        // a perfect sensitivity of 20, a vertical gap under 40 and a horizontal
                        // gap under 25 scores perfect, while gaps under 60 on both axes score
                        // great.
                        if( Math.abs(movingArrow.getY() - refArrow.getY()) < (level.sensitivity-level.perfectSensitivity)
                        	&& Math.abs(movingArrow.getX() - refArrow.getX()) < (level.sensitivity-35)){
                              refArrow.setBitmapId(drawable);
                              word_splash = ArrowBit.perfect;
                              score+=13;
                              comboCount++;
                              // Every tenth hit in a row adds 5 and shows the bonus image, so a
                              // tenth straight perfect scores 18.
                              if(comboCount%10 == 0){
                                  word_splash = ArrowBit.bonus;
                                  score+=5;
                              }
                              word_splash_combo = ArrowBit.combo;
                              correct_arrows++;
                              padArrow.setTouched(false);
                              // Removing the arrow stops it scoring twice and stops update from
                              // counting it as a miss at the top edge.
                              arrow_list.remove(movingArrow);
                              return;
                        }else if(Math.abs(movingArrow.getY() - refArrow.getY()) < level.sensitivity && Math.abs(movingArrow.getX() - refArrow.getX()) < level.sensitivity){
                              refArrow.setBitmapId(drawable);
                              word_splash = ArrowBit.great;
                              word_splash_combo = ArrowBit.combo;
                              score+=10;
                              correct_arrows++;
                              comboCount++;
                              if(comboCount%10 == 0){
                                  word_splash = ArrowBit.bonus;
                                  score+=5;
                              }
                              padArrow.setTouched(false);
                              arrow_list.remove(movingArrow);
                              return;
                        }else{
                            // A touched pad with its arrow outside both windows ends the check
                            // without a penalty, and later arrows in the same lane are not looked
                            // at.
                            return;
                        }
                    }
                }
        	}
        }
  }

    
}
