/*
 * Holds static game flags shared across classes and plays short sound effects. Each sound method
 * re-reads the sound setting from shared preferences and compares it with sound_on. When sound is
 * on, it releases any current MediaPlayer through stopPlaying, creates a new one for a raw
 * resource and starts it. The single mp reference and the mediaplayer_init flag ensure at most one
 * effect player is held at a time.
 */
package com.dravanor.remi;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;

public class GameSetup {

    private static final String TAG = "GameSetup";

    static int active_object = -2;

    static int object_selected = -1;

    /**
     * Overwritten by each sound method with the value just read from preferences.
     */
    static String profile_soundon; // if sound is turned on in the profile
    static boolean renderScreen = true;

    /**
     * The stored profile setting must equal this string exactly, so any other value, such as
     * "off", silences all effects.
     */
    static String sound_on = "on";
    static boolean showPut = true;
    static String profile_introon = "on";

    public static MediaPlayer mp;
    /**
     * Set right after a player is created and cleared in stopPlaying, so the player is released
     * only once.
     */
    static boolean mediaplayer_init = false;


    /**
     * Because the setting is read on every call, a changed setting applies to the next sound
     * without a restart.
     */
    public static void applause() {
        Context context = RemiApp.getAppContext();
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.preference_file), Context.MODE_PRIVATE);
        String profile_soundon_default = context.getResources().getString(R.string.profile_soundon_default);
        profile_soundon = sharedPref.getString(context.getResources().getString(R.string.profile_soundon), profile_soundon_default);

        if (profile_soundon.equals(sound_on)) {
            // Releasing first matters because the assignment below drops the only reference to the
            // old player, which would otherwise keep its resources.
            stopPlaying();
            mp = MediaPlayer.create(RemiApp.getAppContext(), R.raw.applause);
            mediaplayer_init = true;
            mp.start();
        }
    }

    /**
     * Stops the current effect only while the setting is on; when it is off, the player is left as
     * it is.
     */
    public static void sound_off() {
        Context context = RemiApp.getAppContext();
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.preference_file), Context.MODE_PRIVATE);
        String profile_soundon_default = context.getResources().getString(R.string.profile_soundon_default);
        profile_soundon = sharedPref.getString(context.getResources().getString(R.string.profile_soundon), profile_soundon_default);
        if (profile_soundon.equals(sound_on)) {
            stopPlaying();
        }
    }

    /**
     * Reset and then release free the player. Nulling the reference and clearing the flag make a
     * second call a no-op.
     */
    private static void stopPlaying() {
        if (mp != null && mediaplayer_init) {
            mp.reset();
            mp.release();
            mp = null;
            mediaplayer_init = false;
        }
    }

    /**
     * Same preference test as the sound methods, but it only reports the result and logs the
     * stored value joined to the default.
     */
    public static boolean soundon() {
        Context context = RemiApp.getAppContext();
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.preference_file),
                Context.MODE_PRIVATE);

        String profile_soundon_default = context.getResources().getString(R.string.profile_soundon_default);

        profile_soundon = sharedPref.getString(context.getResources().getString(R.string.profile_soundon),
                profile_soundon_default);

        Log.i(TAG, ": profile_soundon  : " + profile_soundon + profile_soundon_default);

        return profile_soundon.equals(sound_on);
    }

    /**
     * Same create-and-start pattern as applause, using the card shuffling sound.
     */
    public static void sound_shuffle() {
        Context context = RemiApp.getAppContext();
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.preference_file), Context.MODE_PRIVATE);
        String profile_soundon_default = context.getResources().getString(R.string.profile_soundon_default);
        profile_soundon = sharedPref.getString(context.getResources().getString(R.string.profile_soundon), profile_soundon_default);
        if (profile_soundon.equals(sound_on)) {
            stopPlaying();
            mp = MediaPlayer.create(RemiApp.getAppContext(), R.raw.shufflingcards);
            mediaplayer_init = true;
            mp.start();
        }
    }

    /**
     * Same pattern again, using the open sound.
     */
    public static void sound_open() {
        Context context = RemiApp.getAppContext();
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.preference_file), Context.MODE_PRIVATE);
        String profile_soundon_default = context.getResources().getString(R.string.profile_soundon_default);
        profile_soundon = sharedPref.getString(context.getResources().getString(R.string.profile_soundon), profile_soundon_default);
        if (profile_soundon.equals(sound_on)) {
            stopPlaying();
            mp = MediaPlayer.create(RemiApp.getAppContext(), R.raw.open);
            mediaplayer_init = true;
            mp.start();
        }
    }

}
