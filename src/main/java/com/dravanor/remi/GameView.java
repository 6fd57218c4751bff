/*
 * Renders a card table on a SurfaceView and sets up each deal. The constructor picks background
 * and button bitmaps by display width and heap size. onSizeChanged sizes the card cells, and
 * resizeRect then lays out the buttons, the score sheet and the card rectangles, passing the card
 * size to tableau and cards. onDraw paints every layer in a fixed order. surfaceCreated resets the
 * static GameActivity state, deals a new game or restores a saved one from the database, and only
 * then starts the GameThread it built with this view and its holder.
 */
package com.dravanor.remi;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Draws on its own surface; the SurfaceHolder callbacks registered in the constructor create and
 * stop the drawing thread.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "GameView";
    /**
     * Static and read by other code through the class; setup fills them from display metrics, and
     * onSizeChanged overwrites them with the view's real size.
     */
    static int screenW, screenH;
    GameThread thread;

    /**
     * Stay 0 until onSizeChanged runs, so the rectangles made by the constructor's resizeRect call
     * are rebuilt there with the real view size.
     */
    int bgrW, bgrH;
    int board_size = 2;
    /**
     * Downscale factor of 1, 2 or 4 from calculateInSampleSize; it divides the source rectangles
     * for card art and buttons.
     */
    int inSampleSize = 1;
    int fieldw, fieldh;
    /**
     * Scratch card index shared by the draw loops; -1 marks an empty slot.
     */
    int activecard = -1;

    Tableau tableau = new Tableau();
    Cards cards;

    int orientation = 0, density = 0;
    float xdpi = 0, ydpi = 0;
    /**
     * framesCount counts frames since framesTimer; once more than 1000 ms have passed, onDraw
     * copies it into framesCountAvg and starts again.
     */
    int framesCount = 0, framesCountAvg = 0;
    long framesTimer = 0;
    long localgameTime = 0;
    long timeDelta, timeNow, timePrev = 0, timePrevFrame = 0;
    RectF rectF;

    /**
     * Source rectangles span 0 to 511 or 0 to 499 at first; resizeRect resets the button ones to
     * match the bitmap set that was loaded.
     */
    Rect fromRect1, toRect1, fromCancelRect = new Rect(0, 0, 511, 511), fromUndoRect = new Rect(0, 0, 511, 511), fromRestartRect = new Rect(0, 0, 511, 511), fromSaveRect = new Rect(0, 0, 511, 511),
            fromRectPaper = new Rect(0, 0, 499, 299), fromSavePaper = new Rect(0, 0, 499, 299), fromCardRect;

    /**
     * One destination Rect for each card index 0 to 53, allocated once in the constructor.
     */
    Rect toCardRect[] = new Rect[54];
    static Rect toCancelRect, toRestartRect, toUndoRect, toSaveRect, toPaperRect;

    long now;
    static Paint textPaint = new Paint();
    Paint fpsPaint = new Paint(), waterPaint = new Paint();
    int Yoffset;

    Rect bounds;
    boolean ballFingerMove;
    Bitmap bitmap, bgr, cardcancel, cardsave, cardsavedisabled, cardrestart, cardrestartdisabled, cardundo, cardundodisabled, savinggame;

    /**
     * Order matters: setup fills screenW and screenH before calculateInSampleSize reads them, and
     * cards must exist before resizeRect calls cards.setcarddimensions.
     */
    public GameView(Context context) {
        super(context);
        for (int i = 0; i < 54; i++) {
            toCardRect[i] = new Rect();
        }
        fromCardRect = new Rect();
        setup();
        inSampleSize = calculateInSampleSize(screenW, screenH);

        cards = new Cards(inSampleSize);


        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        // The three width and heap tests are exclusive and cover every case, so each button bitmap
        // is decoded exactly once: wide screens with heap above 64 get the plain resources, wide
        // screens with heap 64 or less get the ones ending in 4, and narrower screens get the 4
        // buttons.
        if (RemiMainActivity.outMetrics.widthPixels > 1280 && RemiMainActivity.heapsize > 64) {

            bgr = BitmapFactory.decodeResource(getResources(), R.drawable.ozadje);

            cardcancel = BitmapFactory.decodeResource(getResources(), R.drawable.cancel);
            cardsave = BitmapFactory.decodeResource(getResources(), R.drawable.save);
            cardsavedisabled = BitmapFactory.decodeResource(getResources(), R.drawable.savedisabled);

            cardrestart = BitmapFactory.decodeResource(getResources(), R.drawable.next);
            cardrestartdisabled = BitmapFactory.decodeResource(getResources(), R.drawable.nextdisabled);

            cardundo = BitmapFactory.decodeResource(getResources(), R.drawable.back);
            cardundodisabled = BitmapFactory.decodeResource(getResources(), R.drawable.backdisabled);

        }
        if (RemiMainActivity.outMetrics.widthPixels > 1280 && RemiMainActivity.heapsize <= 64) {

            bgr = BitmapFactory.decodeResource(getResources(), R.drawable.ozadje4);

            cardcancel = BitmapFactory.decodeResource(getResources(), R.drawable.cancel4);
            cardsave = BitmapFactory.decodeResource(getResources(), R.drawable.save4);
            cardsavedisabled = BitmapFactory.decodeResource(getResources(), R.drawable.savedisabled4);

            cardrestart = BitmapFactory.decodeResource(getResources(), R.drawable.next4);
            cardrestartdisabled = BitmapFactory.decodeResource(getResources(), R.drawable.nextdisabled4);

            cardundo = BitmapFactory.decodeResource(getResources(), R.drawable.back4);
            cardundodisabled = BitmapFactory.decodeResource(getResources(), R.drawable.backdisabled4);

        }
        if (RemiMainActivity.outMetrics.widthPixels <= 1280) {
            // On screens 1280 wide or narrower only the background depends on heap size; the
            // button art is the same either way.
            if (RemiMainActivity.heapsize <= 64) {

                bgr = BitmapFactory.decodeResource(getResources(), R.drawable.ozadjesmall);

            } else {

                bgr = BitmapFactory.decodeResource(getResources(), R.drawable.ozadje4);
            }

            cardcancel = BitmapFactory.decodeResource(getResources(), R.drawable.cancel4);

            cardsave = BitmapFactory.decodeResource(getResources(), R.drawable.save4);
            cardsavedisabled = BitmapFactory.decodeResource(getResources(), R.drawable.savedisabled4);

            cardrestart = BitmapFactory.decodeResource(getResources(), R.drawable.next4);
            cardrestartdisabled = BitmapFactory.decodeResource(getResources(), R.drawable.nextdisabled4);

            cardundo = BitmapFactory.decodeResource(getResources(), R.drawable.back4);
            cardundodisabled = BitmapFactory.decodeResource(getResources(), R.drawable.backdisabled4);

        }
        // The saving banner depends on heap size alone; resizeRect shrinks fromSavePaper under the
        // same test.
        if (RemiMainActivity.heapsize <= 64) {

            savinggame = BitmapFactory.decodeResource(getResources(), R.drawable.savinggame2);
		} else {
            savinggame = BitmapFactory.decodeResource(getResources(), R.drawable.savinggame);
		}

		resizeRect(inSampleSize);

        // Registering the callback is what makes surfaceCreated and surfaceDestroyed run; without
        // it the thread is never started.
        getHolder().addCallback(this);
        setFocusable(true);


    }

    /**
     * Doubles the factor while both 800/s >= reqHeight and 1280/s >= reqWidth hold, and stops at
     * 4. Example: 640x400 goes 1 to 2 to 4; 1280x800 passes once and stops at 2, since 400 < 800;
     * 1920x1080 fails at once and stays 1. Requests over 2560 wide and 1600 high skip the loop and
     * return 1.
     */
    public static int calculateInSampleSize(int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        Log.i(TAG, ": inSampleSize reqWidth :" + reqWidth + "," + reqHeight);
        if (1600 >= reqHeight || 2560 >= reqWidth) {
            while ((800 / inSampleSize) >= reqHeight
                    && (1280 / inSampleSize) >= reqWidth
                    && inSampleSize < 4) {
                inSampleSize *= 2;
            }
        }
        Log.i(TAG, ": inSampleSize :" + inSampleSize);
        return inSampleSize;
    }

    /**
     * Uses display metrics as the first screen size, before the view is laid out, and resets
     * stock_number to 1.
     */
    public void setup() {
        screenW = RemiMainActivity.outMetrics.widthPixels;
        screenH = RemiMainActivity.outMetrics.heightPixels;
        GameActivity.stock_number = 1;
    }

    /**
     * Derives every layout rectangle from bgrW, bgrH, screenH and fieldw, so those must be set
     * first; onSizeChanged sets them right before calling this.
     */
    public void resizeRect(int sampleSize) {


        int cardheight = screenH / 3;


        // Touch bands are written into GameActivity: a column from 9/10 of the width to the right
        // edge, and bands starting at half and three quarters of the height.
        GameActivity.buttonleft = bgrW * 9 / 10;
        GameActivity.buttonright = bgrW;
        GameActivity.buttontop = screenH * 2 / 4;
        GameActivity.buttonup = screenH * 3 / 4;
        GameActivity.buttondown = screenH;


        // Buttons are squares no larger than a tenth of the width or a quarter of the height.
        // Example at 1920x1080: min(192, 270) = 192, so Cancel spans x 1727 to 1919 and y 0 to
        // 191, and Save starts at y 269 and ends at 461.
        int tmpbuttonW = bgrW / 10, tmpbuttonH = bgrH / 4;
        if (tmpbuttonW > tmpbuttonH) tmpbuttonW = tmpbuttonH;

        int dx = 0;



        toCancelRect = new Rect(bgrW - tmpbuttonW - 1, 0, bgrW - 1, tmpbuttonW - 1);
        toSaveRect = new Rect(bgrW - tmpbuttonW - 1, bgrH * 1 / 4 - 1, bgrW - 1, bgrH * 1 / 4 - 1 + tmpbuttonW);
        toRestartRect = new Rect(bgrW - tmpbuttonW - 1, bgrH * 2 / 4 - 1, bgrW - 1, bgrH * 2 / 4 - 1 + tmpbuttonW);
        toUndoRect = new Rect(bgrW - tmpbuttonW - 1, bgrH * 3 / 4 - 1, bgrW - 1, bgrH * 3 / 4 - 1 + tmpbuttonW);



        // The checks run in order and later ones override earlier ones; on narrow screens with
        // heap 64 or less the last test wins and the source becomes 0..48.
        fromRect1 = new Rect(0, 0, bgrW, bgrH);
        if (RemiMainActivity.outMetrics.widthPixels > 1280 && RemiMainActivity.heapsize <= 64)
            fromRect1.set(0, 0, 639, 399);
        if (RemiMainActivity.outMetrics.widthPixels <= 1280)
            fromRect1.set(0, 0, 639, 399);
        if (RemiMainActivity.heapsize <= 64 && RemiMainActivity.outMetrics.widthPixels <= 1280)
            fromRect1.set(0, 0, 48, 48);
        toRect1 = new Rect(0, 0, bgrW, bgrH);
        // Score sheet sits just left of the button column in the top quarter, bgrH / 9 * 5 wide.
        // At 1080 high that is 120 * 5 = 600, giving x 1127 to 1727 and y 0 to 270.
        toPaperRect = new Rect(bgrW - tmpbuttonW - 1 - bgrH / 9 * 5, 0, bgrW - tmpbuttonW - 1, bgrH / 4);


        // Defaults to 512 / sampleSize - 1, e.g. 255 for factor 2; both cases that load the
        // bitmaps ending in 4 override it with 127.
        fromCancelRect.set(0, 0, 512 / sampleSize - 1, 512 / sampleSize - 1);
        fromUndoRect.set(0, 0, 512 / sampleSize - 1, 512 / sampleSize - 1);
        fromRestartRect.set(0, 0, 512 / sampleSize - 1, 512 / sampleSize - 1);
        fromSaveRect.set(0, 0, 512 / sampleSize - 1, 512 / sampleSize - 1);
        if (RemiMainActivity.outMetrics.widthPixels > 1280 && RemiMainActivity.heapsize <= 64) {
            fromCancelRect.set(0, 0, 128 - 1, 128 - 1);
            fromUndoRect.set(0, 0, 128 - 1, 128 - 1);
            fromRestartRect.set(0, 0, 128 - 1, 128 - 1);
            fromSaveRect.set(0, 0, 128 - 1, 128 - 1);
        }
        if (RemiMainActivity.outMetrics.widthPixels <= 1280) {
            fromCancelRect.set(0, 0, 128 - 1, 128 - 1);
            fromUndoRect.set(0, 0, 128 - 1, 128 - 1);
            fromRestartRect.set(0, 0, 128 - 1, 128 - 1);
            fromSaveRect.set(0, 0, 128 - 1, 128 - 1);
        }
        if (RemiMainActivity.heapsize <= 64) {
            fromSavePaper.set(0, 0, 249, 149);
        }
        fpsPaint.setTextSize(screenH / 16);
        waterPaint.setColor(Color.BLUE);
        fpsPaint.setTypeface(Typeface.DEFAULT_BOLD);
        fpsPaint.setTextSize(screenH / 16);

        tmpbuttonW = bgrW / 10;
        tmpbuttonH = bgrH / 4;
        int cardwidth = fieldw;
        // cardwidth and dx are the card width left after the ratio correction in onSizeChanged.
        dx = fieldw;
        // Yoffset is a twentieth of the view height; tableau layout and the dragged card's
        // rectangle both use it.
        Yoffset = bgrH / 20;

        // Cells are fieldw wide but screenH / 3 high, not the ratio-corrected fieldh.
        tableau.setTableau(dx, cardwidth, cardheight, bgrW, bgrH, Yoffset);
        tableau.setHand(dx, cardwidth, cardheight, bgrW, bgrH, Yoffset);

        cards.setcarddimensions(cardwidth, cardheight);

        // Card art source is 256x400 divided by the factor, e.g. 0..127 by 0..199 for factor 2;
        // wide screens with heap 64 or less are forced to that same size.
        fromCardRect.set(0, 0, 256 / inSampleSize - 1, 400 / inSampleSize - 1);
        if (RemiMainActivity.outMetrics.widthPixels > 1280 && RemiMainActivity.heapsize <= 64)
            fromCardRect.set(0, 0, 128 - 1, 200 - 1);

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        screenW = w;
        screenH = h;
        fieldw = screenW / 8;
        fieldh = screenH / 3;
        Log.i(TAG, " set fieldw,fieldh : " + fieldw + "," + fieldh + "." + w + "." + h);
        // keep the card field at a 100:140 width to height ratio
        int ratio = fieldh * 100 / fieldw;
        // Example: 1920x1080 gives fieldw 240 and fieldh 360, ratio 150, so fieldh becomes 336.
        // 2400x600 gives 300 and 200, ratio 66, so fieldw becomes 200 * 100 / 140 = 142.
        if (ratio > 140) {
            fieldh = fieldw * 140 / 100;
        }
        if (ratio < 140) {
            fieldw = fieldh * 100 / 140;
        }
        Log.i(TAG, " reset fieldw,fieldh,ratio : " + fieldw + "," + fieldh + "," + ratio);

        this.density = GameActivity.density;
        xdpi = GameActivity.xdpi;
        ydpi = GameActivity.ydpi;

        // Set before resizeRect because it reads these to place the buttons and the sheet.
        bgrW = w;
        bgrH = h;


        resizeRect(inSampleSize);
        fpsPaint.setTextSize(screenH / 16);

    }

    /**
     * Walks 26 tableau slots; only slot 0 shows the empty-card image when vacant, and other empty
     * slots draw nothing.
     */
    public void drawgrid(Canvas canvas, Paint fpsPaint) {
        for (int forloop = 0; forloop < 26; forloop++) {
            activecard = tableau.gettableaucard(forloop);

            if (activecard == -1 && forloop == 0) {
                canvas.drawBitmap(cards.getCardEmpty(), fromCardRect, tableau.getTableau(forloop), null);
            }
            if (activecard > -1) {
                canvas.drawBitmap(cards.getCardbmp(activecard), fromCardRect, tableau.getTableau(forloop), null);
            }
        }
    }

    public void drawhand(Canvas canvas, Paint fpsPaint) {

        // Eleven hand slots, drawn low to high, so where rectangles overlap the higher index lands
        // on top.
        for (int forloop = 0; forloop < 11; forloop++) {
            activecard = tableau.getplayerhand(forloop);
            if (activecard == -1 && forloop == 0) {
                canvas.drawBitmap(cards.getCardEmpty(), fromCardRect, tableau.getHand(forloop), null);
            }

            if (activecard > -1) {
                canvas.drawBitmap(cards.getCardbmp(activecard), fromCardRect, tableau.getHand(forloop), null);
            }

        }
    }

    public void drawcomputerhand(Canvas canvas, Paint fpsPaint) {
        // Runs from 10 down to 0, so slot 0 is drawn last and sits on top of any overlap.
        for (int forloop = 10; forloop > -1; forloop--) {
            activecard = tableau.getcomputerhand(forloop);
            if (activecard == -1 && forloop == 0) {
                canvas.drawBitmap(cards.getCardEmpty(), fromCardRect, tableau.getcomputerHand(forloop), null);
            }
            if (activecard > -1) {
                canvas.drawBitmap(cards.getCardbmp(activecard), fromCardRect, tableau.getcomputerHand(forloop), null);

            }
        }
    }

    public void drawactivecards(final Canvas canvas, Paint fpsPaint) {


        // The local shadows the field; the card held in Cards is drawn at a rectangle built from
        // Yoffset, and onDraw calls this after the hands so it stays on top.
        int activecard = cards.activecard;

        if (activecard > -1) {
            canvas.drawBitmap(cards.getCardbmp(activecard), fromCardRect, cards.toCardRect(Yoffset), null);
        }

    }

    public void drawdeck(Canvas canvas, Paint fpsPaint) {


        // Shows the card back while deckcards[0] holds a card, and the empty image once it is -1.
        if (tableau.deckcards[0] == -1) {
            canvas.drawBitmap(cards.getCardEmpty(), fromCardRect, tableau.getDeck(), null);
        } else {
            canvas.drawBitmap(cards.getCardBackbmp(), fromCardRect, tableau.getDeck(), null);
        }


    }

    public void drawwaste(Canvas canvas, Paint fpsPaint) {


        // Three waste slots drawn from 2 down to 0, so slot 0 ends on top; only slot 0 shows the
        // placeholder when empty.
        for (int forloop = 2; forloop > -1; forloop--) {
            activecard = tableau.wastecards[forloop];
            if (activecard > -1) {
                canvas.drawBitmap(cards.getCardbmp(activecard), fromCardRect, tableau.getWaste(forloop), null);
            } else if (forloop == 0) {
                canvas.drawBitmap(cards.getCardEmpty(), fromCardRect, tableau.getWaste(forloop), null);
            }


        }
    }

    /**
     * Builds a new 500x300 sheet on each call by decoding, scaling and copying the sheet resource,
     * then draws names and scores. Left values are right-aligned to x = 340 using measured width,
     * so text 200 px wide starts at x = 140; the AI column starts at x = 380.
     */
    public Bitmap drawTextToBitmap(Context mycontext, String username, String hand, String comphand, String game, String compgame) {

        bitmap = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.sheet), 500, 300, true);

        Bitmap.Config bitmapConfig =
                bitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are immutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);


        Canvas canvas = new Canvas(bitmap);
        Typeface gamefont = Typeface.createFromAsset(mycontext.getAssets(), "fonts/Clockopia.ttf");
        textPaint.setTypeface(gamefont);
        textPaint.setARGB(255, 0, 0, 0);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(64);

        bounds = new Rect();
        textPaint.getTextBounds(username, 0, username.length(), bounds);
        canvas.drawText(username, 340 - bounds.width(), 80, textPaint);
        canvas.drawText("AI", 380, 80, textPaint);

        bounds = new Rect();
        textPaint.getTextBounds(hand, 0, hand.length(), bounds);
        canvas.drawText(hand, 340 - bounds.width(), 180, textPaint);
        canvas.drawText(comphand, 380, 180, textPaint);


        // getTextBounds overwrites bounds, so reusing the Rect from the hand row is enough.
        textPaint.getTextBounds(game, 0, game.length(), bounds);
        canvas.drawText(game, 340 - bounds.width(), 260, textPaint);
        canvas.drawText(compgame, 380, 260, textPaint);

        // Labels share the baselines 180 and 260 with the score rows.
        canvas.drawText(getResources().getString(R.string.hand_score), 20, 180, textPaint);
        canvas.drawText(getResources().getString(R.string.game_score), 20, 260, textPaint);

        return bitmap;


    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bgr, fromRect1, toRect1, null);

        drawgrid(canvas, fpsPaint);

        drawdeck(canvas, fpsPaint);

        drawwaste(canvas, fpsPaint);


        drawhand(canvas, fpsPaint);


        // Non-short-circuit OR on booleans gives the same result as ||; the computer's hand is
        // shown only once either hand score is positive.
        if (GameActivity.hand_score_human > 0 | GameActivity.hand_score_computer > 0) drawcomputerhand(canvas, fpsPaint);


        drawactivecards(canvas, fpsPaint);


        if (GameActivity.hand_score_human > 0)
            Log.i(TAG, "GameActivity.hand_score" + GameActivity.hand_score_human + "." + canvas.getWidth() + ":" + canvas.getHeight());

        if (GameActivity.hand_score_human > 0 | GameActivity.hand_score_computer > 0) {
            Context appContext = RemiApp.getAppContext();
            SharedPreferences sharedPreferences = appContext.getSharedPreferences(appContext.getResources().getString(R.string.preference_file), Context.MODE_PRIVATE);
            String defaultUsername = appContext.getResources().getString(R.string.profile_username_default);
            // Runs every frame while a score is positive. Totals add the hand score to the stored
            // game score, e.g. 120 + 35 shows 155; fromRectPaper maps the whole sheet into
            // toPaperRect.
            canvas.drawBitmap(drawTextToBitmap(appContext, sharedPreferences
                    .getString(appContext.getResources().getString(R.string.profile_username), defaultUsername), String.valueOf(GameActivity.hand_score_human), String.valueOf(GameActivity.hand_score_computer), String.valueOf(GameActivity.game_score_human + GameActivity.hand_score_human), String.valueOf(GameActivity.game_score_computer + GameActivity.hand_score_computer)), fromRectPaper, toPaperRect, null);
        }

        if (GameActivity.savinggame) {
            canvas.drawBitmap(savinggame, fromSavePaper, toPaperRect, null);
        }


        now = System.currentTimeMillis();
        canvas.drawBitmap(cardcancel, fromCancelRect, toCancelRect, null);

        // Each button draws its enabled or disabled bitmap from the GameActivity flags, both into
        // the same rectangle.
        if (GameActivity.restartenabled) {
            canvas.drawBitmap(cardrestart, fromRestartRect, toRestartRect, null);
        } else {
            canvas.drawBitmap(cardrestartdisabled, fromRestartRect, toRestartRect, null);
        }
        if (GameActivity.saveenabled) {
            canvas.drawBitmap(cardsave, fromSaveRect, toSaveRect, null);
        } else {
            canvas.drawBitmap(cardsavedisabled, fromSaveRect, toSaveRect, null);
        }
        if (GameActivity.undoenabled) {
            canvas.drawBitmap(cardundo, fromUndoRect, toUndoRect, null);
        } else {
            canvas.drawBitmap(cardundodisabled, fromUndoRect, toUndoRect, null);
        }

        fpsPaint.setTypeface(Typeface.DEFAULT_BOLD);
        fpsPaint.setTextSize(screenH / 12);

        // Elapsed time is updated only once startTime is nonzero; surfaceCreated sets it back to
        // 0.
        if (GameActivity.startTime != 0) localgameTime = System.currentTimeMillis() - GameActivity.startTime;

        fpsPaint.setTextSize(screenH / 12);

        framesCount++;
        // Uses now, read earlier in this frame, so the one-second window is measured from frame
        // start.
        if (now - framesTimer > 1000) {
            framesTimer = now;
            framesCountAvg = framesCount;
            framesCount = 0;
        }

    }

    /**
     * Runs five queries on gamesaved, one per location key: L to current_play_level, SH to
     * game_score_human, SC to game_score_computer, P to firsttoplay and SN to stock_number. Rows
     * come in ascending _id, so if a key repeats, the last row wins; a missing key leaves the
     * static value as it was.
     */
    public void getsavedmoves() {
        MySQLiteHelper gameDatabaseHelper = new MySQLiteHelper(RemiApp.getAppContext());
        SQLiteDatabase db = gameDatabaseHelper.getWritableDatabase();
        String[] columns = {"_id",
                "location",
                "line",
                "position",
                "card"};

        Cursor cursor =
                db.query("gamesaved", columns,
                        "location='L'", null, null, null, "_ID ASC");
        Log.i(TAG, " getsavedmoves() :");
        cursor.moveToFirst();
        // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body is
        // skipped.
        while (!cursor.isAfterLast()) {
            Saved gamesaved = SavedDataSource.cursorToSaved(cursor);
            Log.i(TAG, " in cursor() :" + gamesaved.location + gamesaved.card
            );

            if (gamesaved.location.equals("L")) {
                GameActivity.current_play_level = gamesaved.card;

            }
            cursor.moveToNext();
        }
        cursor.close();

        cursor =
                db.query("gamesaved", columns,
                        "location='SH'", null, null, null, "_ID ASC");
        Log.i(TAG, " getsavedmoves() :");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Saved gamesaved = SavedDataSource.cursorToSaved(cursor);
            Log.i(TAG, " in cursor() :" + gamesaved.location + gamesaved.card
            );

            if (gamesaved.location.equals("SH")) {
                GameActivity.game_score_human = gamesaved.card;

            }
            cursor.moveToNext();
        }
        cursor.close();

        cursor =
                db.query("gamesaved", columns,
                        "location='SC'", null, null, null, "_ID ASC");
        Log.i(TAG, " getsavedmoves() :");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Saved gamesaved = SavedDataSource.cursorToSaved(cursor);
            Log.i(TAG, " in cursor() :" + gamesaved.location + gamesaved.card
            );

            if (gamesaved.location.equals("SC")) {
                GameActivity.game_score_computer = gamesaved.card;

            }
            cursor.moveToNext();
        }
        cursor.close();

        cursor =
                db.query("gamesaved", columns,
                        "location='P'", null, null, null, "_ID ASC");
        Log.i(TAG, " getsavedmoves() :");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Saved gamesaved = SavedDataSource.cursorToSaved(cursor);
            Log.i(TAG, " in cursor() :" + gamesaved.location + gamesaved.card
            );

            if (gamesaved.location.equals("P")) {
                GameActivity.firsttoplay = gamesaved.card;

            }
            cursor.moveToNext();
        }
        cursor.close();

        cursor =
                db.query("gamesaved", columns,
                        "location='SN'", null, null, null, "_ID ASC");
        Log.i(TAG, " getsavedmoves() :");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Saved gamesaved = SavedDataSource.cursorToSaved(cursor);
            Log.i(TAG, " in cursor() :" + gamesaved.location + gamesaved.card
            );

            if (gamesaved.location.equals("SN")) {
                GameActivity.stock_number = gamesaved.card;

            }
            cursor.moveToNext();
        }
        cursor.close();

        // Closed only after all five cursors are closed, since each query uses this one handle.
        db.close();

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        thread = new GameThread(getHolder(), this);
        thread.setRunning(true);


        GameSetup.sound_shuffle();
        GameActivity.player = 0;
        GameActivity.yourturns = 0;
        GameActivity.startTime = 0;
        RemiMainActivity.last_score = 0;
        RemiMainActivity.games_played = 0;
        RemiMainActivity.games_won = 0;
        GameActivity.phase = 0;
        // A game left during the computer's move keeps its card in activeobject; a new deal drops it.
        GameActivity.activeobject = -1;
        GameActivity.allow_layoff_human = false;
        GameActivity.allow_layoff_computer = false;

        cards.cardsinit();
        GameActivity.initstack();
        if (!RemiMainActivity.saved_game) {
            // firsttoplay alternates: 0 gives the human the move and stores 1, so the next deal
            // starts with the computer, and 1 does the reverse.
            if (GameActivity.firsttoplay == 0) {
                GameActivity.autoplay = -1;
                GameActivity.yourmove = true;
                GameActivity.firsttoplay = 1;
            } else {
                GameActivity.autoplay = 1;
                GameActivity.yourmove = false;
                GameActivity.firsttoplay = 0;
            }
            // A fresh deal fills deck, tableau and hands, shuffles, then deals through cards;
            // stock_number goes back to 1.
            tableau.initdeckcards();
            tableau.inittableaucards();

            tableau.inithands();
            tableau.shuffle();
            tableau.deal(cards);
            GameActivity.stock_number = 1;
        } else {
            // Clearing the flag first makes the next surface creation deal fresh. A restore always
            // gives the human the move, loads tableau rows, then scalar values, then card faces,
            // and finally deletes the saved rows so a save is used once.
            RemiMainActivity.saved_game = false;
            GameActivity.autoplay = -1;
            GameActivity.yourmove = true;
            tableau.initdeckcards();
            tableau.cleardeckcards();
            tableau.inittableaucards();

            tableau.inithands();
            tableau.getsavedgame();
            getsavedmoves();
            cards.cardfacesinit();
            cards.getsavedgame();
            SavedDataSource savedsource = new SavedDataSource(RemiApp.getAppContext());
            savedsource.open();
            savedsource.clearSaved();
            savedsource.close();

        }

        // Restart and undo start disabled on every deal; the save flag is left as it was.
        GameActivity.gamerun = true;
        GameActivity.restartenabled = false;
        GameActivity.undoenabled = false;

        thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only clears the running flag; surfaceCreated builds a new thread each time, so a stopped
        // thread is never restarted.
        thread.setRunning(false);
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }


}
