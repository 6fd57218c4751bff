package com.dravanor.remi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.Random;

/**
 * Game and render loop. It runs game logic and draws one frame about every 32 ms until stopped.
 */
class GameThread extends Thread {

    private static final String TAG = "GameThread";

    /** The SurfaceHolder. */
    private SurfaceHolder surfaceHolder;

    /** The GameView. */
    private GameView gameView;

    /** Keep track of time to maintain steady framerate. */
    long timeNow;
    long timePrev = 0;
    long timeDelta;
    long timePrevFrame = 0;
    boolean end_of_turn;
    int wait_interval_default = 2000;
    GameActivity MyActivity;

    /** To control the game running and shutdown. */
    volatile boolean run = false;

    /**
     * Constructor.
     *
     * @param gameView the view to draw to
     */
    public GameThread(SurfaceHolder surfaceHolder, GameView gameView) {
        this.surfaceHolder = surfaceHolder;
        this.gameView = gameView;
    }

    public void setRunning(boolean running) {
        run = running;
    }


    /**
     * The game loop.
     */
    @SuppressLint("WrongCall")
    @Override
    public void run() {
        Context context = RemiApp.getAppContext();

        SharedPreferences sharedPref = context.getSharedPreferences                        (context.getString(R.string.preference_file), Context.MODE_PRIVATE);
        String profile_animation_speed_default = context.getResources().getString(R.string.profile_animation_speed_default);
        String profile_animation_speed = sharedPref.getString(context.getResources().getString(R.string.profile_animation_speed), profile_animation_speed_default);

        boolean game_finished = false;


        end_of_turn = false;
        // Reset on every run so that an unrecognised speed value falls back to 2000 ms. For
        // example, "medium" gives 1000 and "fast" gives 500.
        wait_interval_default = 2000;

        if (profile_animation_speed.equals("slow")) {
            wait_interval_default = 2000;
        }

        if (profile_animation_speed.equals("medium")) {
            wait_interval_default = 1000;
        }

        if (profile_animation_speed.equals("fast")) {
            wait_interval_default = 500;
        }

        // Initial wait
        try { Thread.sleep(2000); }
        catch (InterruptedException e) { /*error, do nothing*/ }

        // Stops either through setRunning(false) or when gamerun is cleared, which happens once
        // the game finishes.
        while (run && GameActivity.gamerun) {

            // Pause while the cards are being shuffled
            if(GameActivity.shuffling) {
                // The flag is cleared before sleeping, so each shuffle causes a single 2 s pause.
                GameActivity.shuffling =false;

                try { Thread.sleep(2000);  }
                catch (InterruptedException e) { /*error*/ }
            }

            // Steady frame rate - maintain steady frame rate by sleeping for loop throughput
            // 0.032 seconds = 32ms = about 30 frames a second

            timeNow = System.currentTimeMillis();                   // in milliseconds since epoch
            timeDelta = timeNow-timePrevFrame;                      // find the time difference since last frame

            // timePrevFrame starts at 0, so the first frame never sleeps. A 20 ms delta sleeps 12
            // ms. A delta of 32 ms or more does not sleep.
            if(timeDelta < 32){                                     // Sleep for the rest of the 32 ms frame
                try {Thread.sleep(32-timeDelta);}
                catch(InterruptedException ie){}
            }

            timePrevFrame = System.currentTimeMillis();             // save frame start time

            // Draw buffer to the screen
            Canvas c = null;
            try {
                // lockCanvas can return null when the surface is not ready. Game logic still runs,
                // but drawing and posting are skipped.
                c = surfaceHolder.lockCanvas(null);
                synchronized (surfaceHolder) {
                    // Saving is allowed only outside autoplay and in phase 0
                    if (GameActivity.autoplay != 1 && GameActivity.phase == 0) {
                        GameActivity.saveenabled = true;
                    } else {
                        GameActivity.saveenabled = false;
                    }

                    // evaluate completion of game here so that we can detect wins
                    game_finished = GameFinished();

                    if (game_finished) {
                        // Get current time - startTime gives time game is running
                        GameActivity.gameTime = System.currentTimeMillis() - GameActivity.startTime;
                        RemiMainActivity.last_score = GameActivity.yourturns;
                        // Clearing gamerun ends the loop after this frame, so scoring runs only
                        // once per finished game.
                        GameActivity.gamerun = false; // no run loop
                        scoring();
                        GameActivity.restartenabled = true;
                    } else { // continue game
                        if (GameActivity.autoplay == 1) {
                            doautoplay();
                        }
                    }

                    if (c != null) {
                        if (surfaceHolder != null) {
                            gameView.onDraw(c);
                        }
                    }
                }
            }
            finally {
                // Done in finally so the canvas is posted even if logic or drawing throws.
                // Otherwise the surface would stay locked.
                if (c != null) {
                    surfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }

    }  // end run

    public SurfaceHolder getSurfaceHolder(){
        return surfaceHolder;
    }

    public boolean checkfinished(int value){
        return false;
    }

    public boolean GameFinished(){
        boolean b = false ;
        // Finished is checked only when activeobject is -1. A missing view or tableau also counts
        // as finished, which stops the loop.
        if (GameActivity.activeobject == -1){
            b =  (gameView != null && gameView.tableau != null && gameView.tableau.iscompleted())
                    || (gameView == null|| gameView.tableau == null);
        }
        return b;
    }


    /**
     * maxnumber must be positive, or Random.nextInt throws. The result lies in 0..maxnumber-1.
     */
    public int randomnumber(int maxnumber){
        Random rand = new Random(); // instance of random class
        return rand.nextInt(maxnumber);
    }

    public void doautoplay() {
        GameActivity.autoplay();
    }
    
    public void scoring() {
        // Calculate hand score
        GameActivity.CalculateHandScore();
        Log.i(TAG, "Hand Score: ..." + GameActivity.hand_score_human + "." + GameActivity.hand_score_computer);
    }

} // End Thread Class
