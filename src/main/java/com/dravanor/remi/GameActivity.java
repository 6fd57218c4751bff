/*
 * Runs one card match between the human and the computer, keeping nearly all match state in static
 * fields that the view, the table logic and the static helpers here read and change. onCreate
 * reads the animation speed and target points from shared preferences and the play type and level
 * from the launching intent, sizes movement to the screen, and shows a GameView. Touch events move
 * the human's cards. Each autoplay call advances the computer's turn by one step, and
 * moveautoplayobject slides a card at most movepixels per axis per call. The turn passes through
 * phase 0, 1 and 2 and back, switching yourmove and autoplay, while moveStack records moves for
 * undo.
 */
package com.dravanor.remi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.Toast;

import java.util.Stack;

public class GameActivity extends Activity {

    private static final String TAG = "GameActivity";
    /**
     * onCreate replaces this with 5, 10 or 20 for slow, medium or fast; any other stored speed
     * keeps the value already held, which is 3 on a first launch.
     */
    static int animation_factor = 3; // animation speed factor from user profile
    static String profile_animation_speed = "slow"; // animation speed slow, medium or fast from user profile
    /**
     * Screen width over 800 pixels, so a 1600 pixel wide screen gives 2.0.
     */
    static float speedfactor = 1.0f;
    static String play_type;
    static String profile_level;
    static String profile_points;
    public static int fullscreenH;
    static int current_play_level;

    static GameView gameview;
    static boolean yourmove;
    static boolean onmove = true;
    public static int player;
    static int firsttoplay;
    public static int gamestate;
    static boolean savinggame;
    static boolean gamerun = true;
    public static boolean matchfinished;
    public static boolean shuffling;
    /**
     * Turn stage. Phase 0 draws a card, and placing that card sets phase 1, where melds and
     * lay-offs happen; phase 2 is the state in which the turn is handed to the other side.
     */
    static int phase;
    public static int yourturns;
    public static int gameplayed;
    static long startTime;
    static long gameTime;
    public static int autoplay = -1;
    // 1 = computer is playing
    public static int buttonleft;
    public static int buttonright;
    public static int buttontop;
    public static int buttondown;
    public static int buttonup;
    /**
     * Y values are in view coordinates: onTouchEvent subtracts the offset between the full screen
     * height and the background height.
     */
    static int Xnew, Xold, Ynew, Yold, Xdown, Ydown, Xup, Yup;
    static int density;
    static float xdpi;
    static float ydpi;
    static int cardsinmove;
    /**
     * -1 means no card is held or moving; otherwise it is the card number that is being dragged or
     * animated.
     */
    static int activeobject = -1;
    /**
     * Per-step distance in pixels for computer card animation, set in onCreate as speedfactor
     * times animation_factor and truncated to an int.
     */
    static int movepixels = 1;
    static int screenW;
    static int screenH;
    static int fieldw;

    /**
     * Counts calls to reuse_stock; the stock is refilled for counts 1 and 2 only.
     */
    static int stock_number;
    static boolean allow_layoff_human = false;
    static boolean allow_layoff_computer = false;
    static boolean phase1end = false;
    static boolean automelding = false;
    static boolean endcardmelding;
    /**
     * Undo history; moves that share a movenumber were made as one action and are undone together.
     */
    public static Stack<AMove> moveStack = new Stack<AMove>();
    Saved saved_row;
    Context context;
    String location = "L";
    boolean move_ok = false;
    static boolean restartenabled = true;
    static boolean saveenabled = true;
    static boolean undoenabled = true;

    static boolean tap;
    static int game_score_human;
    static int game_score_computer;
    static int hand_score_human;
    static int hand_score_computer;
    static StatsDataSource statsdatasource;
    static Statistics stats_row;
    String play_level;
    int removedi;
    int removedj;
    int game_points;
    boolean computermove;

    /**
     * -1 in removedi and removedj means no source position has been recorded yet for a returned
     * card.
     */
    public GameActivity() {
        removedi = -1;
        removedj = -1;
        game_points = 0;
        computermove = false;
    }

    /**
     * Called when the game is started.
     * @param savedInstanceState The data it most recently supplied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The level extra maps "M" to 2 and "H" to 3; any other value leaves level 1.
        Intent intent = getIntent();

        //retrieve user profile
        SharedPreferences sharedPref = getBaseContext().getSharedPreferences(getString(R.string.preference_file), Context.MODE_PRIVATE);
        String defaultValue = getResources().getString(R.string.profile_animation_speed_default);
        profile_animation_speed = sharedPref.getString(getString(R.string.profile_animation_speed), defaultValue);
        // Independent checks, so exactly one can match; an unknown speed string changes nothing.
        if (profile_animation_speed.equals("slow"))
        {
            animation_factor = 5;
        }
        if (profile_animation_speed.equals("medium"))
        {
            animation_factor = 10;
        }
        if (profile_animation_speed.equals("fast"))
        {
            animation_factor = 20;
        }
        play_type = intent.getStringExtra("PLAY_MESSAGE");
        play_level = intent.getStringExtra("LEVEL_MESSAGE");
        current_play_level = 1;
        startTime = 0;
        if (play_level.equals("M")) { current_play_level = 2; }
        if (play_level.equals("H")) { current_play_level = 3; }
        super.onCreate(savedInstanceState);
        game_score_human = 0;
        game_score_computer = 0;
        hand_score_human = 0;
        hand_score_computer = 0;
        saveenabled = true;

        // initialize user profile
        defaultValue = getResources().getString(R.string.profile_points_default);
        profile_points = sharedPref.getString(getString(R.string.profile_points), defaultValue);
        // Any other stored value leaves game_points at the constructor value 0, and then
        // nextHand's match-end test is met by any totals.
        if (profile_points.equals("100")) { game_points = 100; }
        if (profile_points.equals("300")) { game_points = 300; }
        if (profile_points.equals("500")) { game_points = 500; }

        gameview = new GameView(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenH = dm.heightPixels;
        screenW = dm.widthPixels;
        fullscreenH = dm.heightPixels;
        density = dm.densityDpi;
        xdpi = dm.xdpi;
        ydpi = dm.ydpi;
        // A tenth of the width, so 1080 pixels gives 108.
        fieldw = screenW/10;
        speedfactor = screenW/800f;
        // Example: medium speed (10) on a 1080 pixel screen gives 1.35 times 10, which is 13.5,
        // truncated to 13 pixels per step.
        movepixels = (int)(speedfactor*animation_factor);
        stock_number = 0;
        yourturns = 0;
        gameplayed = 0;
        onmove = true;
        gamestate = 1;
        matchfinished = false;
        gamerun = true;
        setContentView(gameview);
    }

    /* ******************************************* *
     * Methods to handle the game status switches *
     * ******************************************* */

    public static void CalculateHandScore() {
        int victory = 0;
        profile_level = RemiMainActivity.profile_level;
        String profile_name = RemiMainActivity.user_name;
        hand_score_human = gameview.tableau.calculate_score(0);
        // A hand in which cardsinmove reached exactly 12 scores double for both sides, e.g. 15
        // becomes 30.
        if (cardsinmove == 12) { hand_score_human *=2; }
        hand_score_computer = gameview.tableau.calculate_score(1);
        if (cardsinmove == 12) { hand_score_computer *=2; }
        // Victory is recorded only when the human scored and the computer scored zero.
        if (hand_score_human > 0 && hand_score_computer == 0) { victory = 1; }
        statsdatasource = new StatsDataSource(RemiApp.getAppContext());
        statsdatasource.open();
        stats_row = statsdatasource.createStatistics(profile_name, profile_level, victory, 1);
        statsdatasource.close();
    }

    /**
     * Hit-tests the touch against the tableau using the current phase, returning a card number or
     * a negative value for no card.
     */
    public static int findactiveobject(int acx, int acy) {
        return gameview.tableau.findobject(acx, acy, gameview.cards, phase);
    }

    /**
     * Moves hand scores into the match totals and clears them, so a second call without a new
     * CalculateHandScore adds nothing.
     */
    public void nextHand() {
        Log.i(TAG, ": nextHand  ");
        gameview.playSoundEffect(SoundEffectConstants.CLICK);
        game_score_human += hand_score_human;
        game_score_computer += hand_score_computer;
        hand_score_human = 0;
        hand_score_computer = 0;
        // Example with game_points 100: a total of 95 plus a hand of 10 gives 105, so the match
        // ends; otherwise the game view is shown again.
        if ((game_score_human >= game_points) | (game_score_computer >= game_points)) {
            exitGame();
        }
        else {
            setContentView(gameview);
        }
    }

    /**
     * Reports the match result to the caller as the activity result code and through
     * RemiMainActivity.last_score, then closes the activity.
     */
    public void exitGame() {
        Log.i(TAG, ": exitgame  ");
        gameview.playSoundEffect(SoundEffectConstants.CLICK);
        gamerun = false;
        int last_score = 0;
        // The difference is reported only when a total is strictly above 100: totals of 150 and 60
        // give 90, totals of 90 and 40 give 0.
        if ((game_score_human > 100) | (game_score_computer > 100)) { last_score = game_score_human-game_score_computer; }
        RemiMainActivity.last_score = last_score;
        setResult(last_score, new Intent());
        finish();
    }

    /**
     * Writes five records, with the value carried in action_value: L holds the play level, SH and
     * SC the two totals, P the first player and SN the stock reuse count.
     */
    public void savegamemoves() {
        SavedDataSource data_source = new SavedDataSource(RemiApp.getAppContext());
        data_source.open();
        profile_level = RemiMainActivity.profile_level;
        int action_number = 0;
        int action_extra = 0;
        // location is the key of each record; the field keeps the last key written, "SN".
        location = "L";
        int action_value = current_play_level;
        // Each record is written in its own open and close of the data source.
        saved_row = data_source.createSaved(location, action_extra, action_number, action_value);
        data_source.close();
        data_source.open();
        location = "SH";
        action_number = 0;
        action_extra = 0;
        action_value = game_score_human;
        saved_row = data_source.createSaved(location, action_extra, action_number, action_value);
        data_source.close();
        data_source.open();
        location = "SC";
        action_number = 0;
        action_extra = 0;
        action_value = game_score_computer;
        saved_row = data_source.createSaved(location, action_extra, action_number, action_value);
        data_source.close();
        data_source.open();
        location = "P";
        action_number = 0;
        action_extra = 0;
        action_value = firsttoplay;
        saved_row = data_source.createSaved(location, action_extra, action_number, action_value);
        data_source.close();
        data_source.open();
        location = "SN";
        action_number = 0;
        action_extra = 0;
        action_value = stock_number;
        saved_row = data_source.createSaved(location, action_extra, action_number, action_value);
        data_source.close();
    }

    /**
     * Saves the match and returns to the menu; this is reachable from onTouchEvent only in phase 0
     * on the human's turn.
     */
    public void saveGame() {
        gamerun = false;
        gameview.playSoundEffect(SoundEffectConstants.CLICK);
        context = this;
        savinggame = true;
        // Both counters on the main activity are zeroed when a match is saved.
        RemiMainActivity.games_played = 0;
        RemiMainActivity.games_won = 0;
        // clearing old game save
        SavedDataSource data_source = new SavedDataSource(RemiApp.getAppContext());
        data_source.open();
        // Old saved rows are cleared first, so only this match remains stored.
        data_source.clearSaved();
        data_source.close();
        savegamemoves();
        // The tableau and the cards write their own records after the activity's five records.
        gameview.tableau.savegame();
        gameview.cards.savegame();

        gamerun = false;
        savinggame = false;
        // return to the menu screen
        setResult(0, new Intent());
        // Result code 0 distinguishes a save from exitGame, which returns the score difference.
        finish();
    }

    /**
     * Asks the tableau for a computer card for the given purpose (0 for the draw and 3 for the
     * discard in autoplay), marks it active, puts the sprite at its current position and lifts it
     * off its place. Returns -1 when there is no card to move, and then nothing changes.
     */
    public static int findautoplayobject(int number) {
        int autoplayobject = gameview.tableau.findautoplayobject(number);
        if (autoplayobject > -1) {
            gameview.cards.setactivecard(autoplayobject);
            activeobject = autoplayobject;
            int[] c = gameview.tableau.findcardposition(activeobject);
            Xnew = c[0];
            Ynew = c[1];
            gameview.cards.newcoords(Xnew, Ynew);
            // get and remove the card from where it lies
            gameview.tableau.removeactivecard(activeobject, gameview.cards);
        }
        return autoplayobject;
    }

    /**
     * Performs one animation step towards the target chosen by location: 0 the computer's cards, 1
     * the tableau, 3 the waste. Any other value leaves the target at 0,0. The unclamped start is
     * the stored Xnew and Ynew, not the tableau position.
     */
    public static void moveautoplayobject(int autoplayobject, int location, int[] icoords) {
        int nlocation;
        int olocation;
        int[] target = new int[] {0, 0};
        int[] c = gameview.tableau.findcardposition(activeobject);
        c[0] = Xnew;
        c[1] = Ynew;
        switch(location) { // target location of the card
            case 0: // go to computer cards
                target = gameview.tableau.findcomputerposition();
                break;
            case 1: // go to the tableau
                target = gameview.tableau.findtableauposition();
                break;
            case 3: // go to waste
                target = gameview.tableau.findwasteposition();
                break;
            default:
                break;
        }
        nlocation = target[0];
        olocation = target[1];
        // step the card towards the target
        if (nlocation > c[0]) {
            c[0] += movepixels;
            if (c[0] > nlocation) { c[0] = nlocation; } 
        }
        if (nlocation < c[0]) {
             c[0] -= movepixels;
            if (c[0] < nlocation) { c[0] = nlocation; } 
        }
        if (olocation > c[1]) {
            c[1] += movepixels;
            if (c[1] > olocation) { c[1] = olocation; } 
        }
        if (olocation < c[1]) {
            c[1] -= movepixels;
            if (c[1] < olocation) { c[1] = olocation; } 
        }
        Xnew = c[0];
        Ynew = c[1];
        gameview.cards.newcoords(Xnew, Ynew);
        // Placement is tried only once both axes have arrived at the target.
        if (nlocation == c[0] && olocation == c[1]) {
            // A spot of -1 only marks the meld card as ended, and the card stays active; any other
            // spot places the card.
            int spot = gameview.tableau.freespot(Xnew, Ynew, gameview.cards, activeobject, phase, phase1end, true);
            if (spot == -1) {endcardmelding = true;}
            if (spot > -1) {
                if (phase == 0) { phase = 1; phase1end = false; }
                gameview.cards.resetactivecard(activeobject);
                int mspot = spot;
                // A non-negative first coordinate means lay-off data was passed, so the spot is
                // dropped and moveactivecard uses icoords instead.
                if (icoords[0] > -1) {mspot = -1;}
                gameview.tableau.moveactivecard(activeobject, mspot, icoords, gameview.cards);
                cardsinmove++;
                endcardmelding = true;
                activeobject = -1;
                // Clearing the lay-off marker makes the next autoplay call look for a new lay-off.
                gameview.tableau.checklayoffcomp[0] = -1;
                // computer discarded, the turn goes back to the player
                if (phase == 2 && !yourmove) { yourmove = true; phase = 0; autoplay = -1; 
                    if (gameview.tableau.count_cards(5) < 10) { allow_layoff_computer = true; }
                    if (gameview.tableau.count_cards(6) == 0) {reuse_stock(gameview.cards);}
                }
            }
        }
    }

    /**
     * The counter is raised before the test, so the first and second calls refill the stock and
     * the third and later calls go to stock_end_of_game.
     */
    public static void reuse_stock(Cards cards) {
        stock_number++;
        if (stock_number < 3) {
            gameview.tableau.reuse_stock(cards);
        } else {
            stock_end_of_game();
        }
    }

    public static void stock_end_of_game() {
    }

    /**
     * Makes autoplay stop starting meld lists and choose a discard for the computer.
     */
    public static void endphase1() {
        phase1end = true;
    }

    /* ******************************************* *
     * Methods to handle the moves history         *
     * ******************************************* */

    static public void initstack() {
        while (!moveStack.empty()) {
            moveStack.pop();
        }
    }

    /**
     * Undoes the latest action and counts it in yourturns. A hand-to-tableau move is reversed
     * through the tableau, and following tableau-to-tableau entries with the same movenumber are
     * popped, at most 10. A deck move is reversed once, or twice when the next entry shares its
     * movenumber. A waste-to-tableau move is reversed, and a tableau-to-tableau entry pops up to
     * 10 entries sharing its movenumber without a tableau call.
     */
    static public void undo() {
        if (!moveStack.empty()) {
            yourturns++;
            AMove amove = moveStack.pop();
            if (amove.source.equals("H") && amove.target.equals("T")) {
                int oldmovenumber = amove.movenumber;
                gameview.tableau.undo_handtotableau(gameview.cards, amove);
                activeobject = -1;
                // When the stack is now empty, amove stays the popped hand move, so the
                // tableau-to-tableau check below fails.
                if (!moveStack.empty()) { amove = moveStack.peek(); }
                if (amove.source.equals("T") && amove.target.equals("T")) {
                    // The loop ends as soon as a peeked entry has another movenumber, because
                    // amove then no longer matches oldmovenumber.
                    for (int h=1; h < 11 && oldmovenumber == amove.movenumber; h++) {
                        if (!moveStack.empty()) {
                            amove = moveStack.peek();
                            if (oldmovenumber == amove.movenumber) { amove = moveStack.pop(); }
                        }
                    }
                }
                // A deck or waste move only peeked at is an earlier one: it stays done, and on the stack.
                if (!moveStack.empty() && amove == moveStack.peek() && !amove.source.equals("T")) { return; }
            }
            // amove can still be an entry reached by the hand branch, so it may be handled again
            // here.
            if (amove.source.equals("D")) {
                int oldmovenumber = amove.movenumber;
                gameview.tableau.undo_decktowaste(gameview.cards);
                activeobject = -1;
                // Two deck moves with the same movenumber are undone together as one action.
                if (!moveStack.empty() && oldmovenumber == moveStack.peek().movenumber) {
                    amove = moveStack.pop();
                    gameview.tableau.undo_decktowaste(gameview.cards);
                    activeobject = -1;
                }
                
            } else {
                if (amove.source.equals("W") && amove.target.equals("T")) {
                    gameview.tableau.undo_wastetotableau(gameview.cards, amove);
                    activeobject = -1;
                }
                if (amove.source.equals("T") && amove.target.equals("T")) {
                    activeobject = -1;
                    int oldmovenumber = amove.movenumber;
                    for (int h=1; h < 11 && oldmovenumber == amove.movenumber; h++) {
                        if (!moveStack.empty()) {
                            amove = moveStack.peek();
                            if (oldmovenumber == amove.movenumber) { amove = moveStack.pop(); activeobject = -1; }
                        }
                    }
                }
            }
        }
    }

    /**
     * Performs one step of the computer's turn and leaves state for the next call. In phase 1 it
     * lays meld cards, then lay-offs, then starts the discard. In phase 0 it draws. The computer's
     * cards are compacted at the end of every call.
     */
    static public void autoplay() {
        // All -1 means no lay-off target, so a card moved as a meld gets its spot from freespot.
        int[] mspot = {-1, -1, -1, -1};
        undoenabled = false;
        // At the start of a turn the 11-entry meld list is cleared.
        if (phase == 0) {
            for (int i=0; i < 11 ; i++) {
                gameview.tableau.checkmeldcomp[i] = -1;
            }            
        }
        // Refills the stock when it is empty before anything is drawn.
        if (gameview.tableau.count_cards(6) == 0) {reuse_stock(gameview.cards);}
        int playerevaluation = 0;
        // On level 1 the evaluation stays 0, which the hold-back checks below ignore.
        if (current_play_level > 1) { playerevaluation = gameview.tableau.playerevaluation(); }
        if (autoplay == 1 && phase == 1) {
            gameview.tableau.evaluate_sets(1);
            // A new meld list is computed only when no list is being laid.
            if (!automelding) { gameview.tableau.checkmeldcomp = gameview.tableau.computermeld(); }
            int cindex = -1;
            // cindex ends as the highest filled index, so a list is laid from its end and index 0
            // is its last card.
            for (int i=0 ; i < 11 ; i++) {
                if (gameview.tableau.checkmeldcomp[i] > -1) { cindex = i; }
            }
            // On levels 2 and 3, the computer holds back a new meld list unless checkmeldcomp[9] is
            // set, until the playerevaluation result reaches 3 (level 2) or 4 (level 3). A list
            // already begun is laid whole.
            if (playerevaluation < 3 && current_play_level > 1 && !automelding) { if (gameview.tableau.checkmeldcomp[9] == -1) {cindex = -1;} }
            if (playerevaluation < 4 && current_play_level > 2 && !automelding) { if (gameview.tableau.checkmeldcomp[9] == -1) {cindex = -1;} }
            // Once phase 1 has ended, the discard is chosen and on its way: no meld list starts.
            // Nor does a card go to the table, to meld or lay off, while freespot would find no spot.
            boolean roomontable = gameview.tableau.possibleontableau(25, gameview.cards, -1);
            if (phase1end || !roomontable) { cindex = -1; }
            if (cindex > -1) {
                // the first card of a list starts a new meld, even where it fits the last one
                if (!automelding) { gameview.tableau.newmeld = true; }
                automelding = true;
                endcardmelding = false;
                activeobject = gameview.tableau.checkmeldcomp[cindex];
                gameview.cards.setactivecard(activeobject);
                // get and remove the card from where it lies
                gameview.tableau.removeactivecard(activeobject, gameview.cards);
                moveautoplayobject(activeobject, 1, mspot);
                // The list entry is cleared only when the card has arrived; otherwise the next
                // call continues moving the same card.
                if (endcardmelding) {
                    gameview.tableau.checkmeldcomp[cindex] = -1;
                    // Laying index 0 finishes the list.
                    if (cindex == 0) {automelding = false;}                        
                }
                phase1end = false;
                allow_layoff_computer = true;
            }
            else {
                // A lay-off is searched for only when none is pending.
                if (gameview.tableau.checklayoffcomp[0] == -1) {
                    if (allow_layoff_computer && roomontable) { gameview.tableau.checklayoffcomp = gameview.tableau.checklayoffcomp(gameview.cards, activeobject, phase, phase1end); }
                }
                if (gameview.tableau.checklayoffcomp[0] > -1) {
                    activeobject = gameview.tableau.checklayoffcomp[2];
                    gameview.cards.setactivecard(activeobject);
                    // get and remove the card from where it lies
                    gameview.tableau.removeactivecard(activeobject, gameview.cards);
                    // The lay-off array is passed as icoords, so the card goes to the lay-off
                    // position instead of a free spot.
                    moveautoplayobject(activeobject, 1, gameview.tableau.checklayoffcomp);
                }
                else {
                    // With no meld and no lay-off left, phase 1 ends and a discard is chosen
                    // below.
                    automelding = false;
                    phase1end = true;
                }
            }
            // A discard is picked only when no card is moving; a card already in flight keeps
            // moving towards the waste.
            if (activeobject == -1) { if (phase1end) {activeobject = findautoplayobject(3);} }
            if (activeobject > -1 && phase1end) { moveautoplayobject(activeobject, 3, mspot); }
        }
        // When a discard hands the turn back, autoplay is -1, so this draw block is skipped in the
        // same call.
        if (autoplay == 1 && phase == 0) {
	        if (activeobject == -1) { activeobject = findautoplayobject(0); }
            if (activeobject > -1) { moveautoplayobject(activeobject, 0, mspot); }
        }
        gameview.tableau.compactcomputercards();
    }

    /**
     * Spots outside 1..199 always count as in a meld. Inside that range, the nearest occupied
     * tableau slot before the spot is paired with each of the 10 player drop cards. The result is
     * true when checkmelding rejects any such pair, or when no card lies before the spot.
     */
    public boolean inplayersmeld(int spot) {
        boolean isinmeld = true;
        // Only the first two entries are filled; the rest stay -1.
        int[] checkcombi = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        int firstcard = spot;
        if (spot > 0 && spot < 200) {
            // find the nearest occupied tableau slot before the spot
            for (int i=spot; i > 1; i--) { if (gameview.tableau.tableaucards[i-1] != -1) {firstcard = i-1; i=0;} }
            isinmeld = gameview.tableau.tableaucards[firstcard] == -1;
            // Any rejected pair with one of the 10 player drop cards makes the spot count as in a
            // meld.
            for (int i=0; i < 10; i++) {
                checkcombi[0] = gameview.tableau.tableaucards[firstcard];
                checkcombi[1] = gameview.tableau.playerdropcards[i];
                if (!gameview.tableau.checkmelding(checkcombi)) { isinmeld = true; }
	    }
        }
        // Below 10 cards for count_cards(4) every spot counts as in a meld; onTouchEvent uses the
        // same threshold to allow human lay-offs.
        if (gameview.tableau.count_cards(4) < 10) { isinmeld = true; }
        return isinmeld;
    }

    /**
     * Handles one touch at a time. Down presses buttons and picks up a card, move drags it, and up
     * places it, puts it back or hands the turn to the computer once the player has discarded.
     */
    @Override
    public synchronized boolean onTouchEvent(final MotionEvent event) {
        int[] layoff = {-1, -1, -1};
        int mspot = -1;
        // Converts screen Y into view Y; for example a 1920 pixel screen with an 1800 pixel
        // background gives an offset of 120.
        int offsetY = fullscreenH - gameview.bgrH;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Xold = Xnew;
                Yold = Ynew;
                Xnew = (int)event.getX();
                Ynew = (int)event.getY() - offsetY;
                Xdown = Xnew;
                Ydown = Ynew;
                // Buttons are checked before the autoplay test, so undo, restart and cancel also
                // respond during the computer's turn; save needs phase 0 on the human's turn.
                if (gameview.toSaveRect.contains(Xnew, Ynew)) {
                    if (saveenabled && autoplay != 1 && phase == 0) { saveGame(); }
                }
                if (gameview.toUndoRect.contains(Xnew, Ynew)) {
                    if (undoenabled) { undo();}
                }
                if (gameview.toRestartRect.contains(Xnew, Ynew)) {
                    if (restartenabled) { nextHand(); }
                }
                if (gameview.toCancelRect.contains(Xnew, Ynew)) { exitGame(); }
                // During the computer's turn the touch point is discarded and no card is picked
                // up.
                if (autoplay == 1) { Xnew = Xold; Ynew = Yold; break; }
                else {
                    if (gameview.tableau.count_cards(0) < 52) {Toast.makeText(this, "CARDS ARE MISSING", Toast.LENGTH_SHORT).show();}
                    // 1326 is the sum of the card numbers 0 to 51
                    if (gameview.tableau.sum_of_cards() != 1326) {Toast.makeText(this, "ERROR IN CARD DECK"+ gameview.tableau.sum_of_cards() +"."+ gameview.tableau.count_cards(0), Toast.LENGTH_SHORT).show();}
                    // A card can be picked up only on the human's turn and before the turn is
                    // handed over.
                    if (yourmove && phase != 2) {
                        activeobject = findactiveobject(Xnew, Ynew);
                        if (activeobject > -1) {
                            gameview.cards.setactivecard(activeobject);
                            gameview.cards.newcoords(Xnew, Ynew);
                            activeobject = gameview.cards.getactivecard();
                            // remove the cards from the hand
                            gameview.tableau.removeactivecard(activeobject, gameview.cards);
                        }
                    }
                }
                // Requests a redraw after any press.
                GameSetup.renderScreen = true;
                break;
	        case MotionEvent.ACTION_UP: 
                // Drops are ignored during the computer's turn, but the handover check below still
                // runs.
                if (autoplay != 1) {
	                Xnew = (int)event.getX();
		        Ynew = (int)event.getY() - offsetY;
                    Xup = Xnew;
                    Yup = Ynew;
                    gameview.playSoundEffect(SoundEffectConstants.CLICK);

                    // A tap puts the card on its default spot without lay-offs; a drag needs a
                    // free spot that passes inplayersmeld, or a lay-off from addspot.
                    tap = gameview.tableau.itistap(Xdown, Ydown, Xup, Yup);
                    if (tap) {
                        mspot = gameview.tableau.defaultspot(Xnew, Ynew, gameview.cards, activeobject);
                        layoff[0] = -1;
                        layoff[1] = -1;
                    }
                    else {
                        mspot = gameview.tableau.freespot(Xnew, Ynew, gameview.cards, activeobject, phase, phase1end, false);
                        // A spot rejected by inplayersmeld is dropped, so only a lay-off can still
                        // place the card.
                        if (!inplayersmeld(mspot)) { mspot = -1; }
                        layoff[0] = -1;
                        layoff[1] = -1;
                        if (gameview.tableau.count_cards(4) < 10) { allow_layoff_human = true; }
                        if (allow_layoff_human) {
                            layoff = gameview.tableau.addspot(Xnew, Ynew, gameview.cards, activeobject, phase, phase1end, mspot);
                        }
                    }
                    // A card dropped inside the hand is only rearranged and released.
                    if (activeobject > -1 && gameview.tableau.moveinhand(Xnew, Ynew, activeobject)) {
                        gameview.cards.resetactivecard(activeobject);
                        activeobject = -1;
                    }
                    if (activeobject > -1) {
                        // The non-short-circuit | has no effect here because both sides are plain
                        // comparisons.
                        if ((mspot > -1) | (layoff[0] > -1)) {
                            activeobject = gameview.cards.getactivecard();
                            gameview.cards.resetactivecard(activeobject);
                            move_ok = gameview.tableau.moveactivecard(activeobject, mspot, layoff, gameview.cards);
                            cardsinmove++;
                            if (move_ok) {
                                gameview.tableau.compacttableaucards();
                                yourturns++;
                                activeobject = -1;
		            }
                            else {
                                // A rejected move is reversed through the move history.
                                undo();
                            }
                        }
                        else {
                            // With no spot and no lay-off the card returns to where it was
                            // removed, as recorded by the tableau.
                            activeobject = gameview.cards.getactivecard();
                            removedi = gameview.tableau.getremovedi();
                            removedj = gameview.tableau.getremovedj();
                            gameview.cards.resetactivecard(activeobject);
                            gameview.tableau.returnactivecard(activeobject, removedi, removedj);
                            activeobject = -1;
                        }
                        // After any placement attempt the tableau opens its last card and closes
                        // gaps in the player's hand.
                        gameview.tableau.openlastcard(gameview.cards);
                        gameview.tableau.compactplayercards();
                    }
                }
                // Refills the stock if the player's discard left it empty, and allows human
                // lay-offs below the count_cards(4) threshold.
                if (phase == 2 && yourmove) { // player discarded, the computer plays next
                    yourmove = false;
                    phase = 0; autoplay = 1;
                    gameview.tableau.resetlastfromwaste();
                    undoenabled = false;
                    if (gameview.tableau.count_cards(4) < 10) { allow_layoff_human = true; }
                    if (gameview.tableau.count_cards(6) == 0) {reuse_stock(gameview.cards);}
                }
                break;
            case MotionEvent.ACTION_MOVE: 
                // Only a held card follows the finger, and only on the human's turn.
                if (activeobject > -1 && autoplay != 1) {
                    Xold = Xnew;
                    Yold = Ynew;
                    Xnew = (int)event.getX();
                    Ynew = (int)event.getY() - offsetY;
                    if (activeobject > -1 && autoplay != 1) { gameview.cards.newcoords(Xnew, Ynew); }
                }
               break;
            }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
