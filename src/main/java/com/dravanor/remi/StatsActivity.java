/*
 * Shows per-player game statistics in a grid on a green background. onCreate opens a
 * StatsDataSource, reads the formatted rows from getAllStatistics with the play type taken from
 * the launching intent, and binds them through an ArrayAdapter; showLeaderBoard rebuilds the grid
 * with a fresh read. The exit button closes the data source and finishes with a canceled result,
 * and onDestroy closes it as well.
 */
package com.dravanor.remi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StatsActivity extends Activity {

	private static final String TAG = "StatsActivity";
	
	private StatsDataSource datasource;
		
	EditText et;

	GridView gridView;
	static ArrayAdapter<String> adapter;
	
    String [] leaderboard={" "," "," "," "," "," "," "," "," "," "," "," "," "," "," "," "," "," ",
            " "," "," "," "," "," "," "," "," "};
	String nline = "\n";
	ArrayList<String> statistics = new ArrayList<String>();
	String datax = "";
	int resultwrite = 1;

	String movesmessage;
	String timemessage;
	String linestring;
	String play_type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		movesmessage = intent.getStringExtra("MOVES_MESSAGE");
		// This value is forwarded unchanged to every getAllStatistics call and is null when the
		// extra is absent.
		play_type = intent.getStringExtra("PLAY_MESSAGE");
		
        setContentView(R.layout.statsactivity);
		 
		// Size the exit button to a quarter of the screen width
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        Log.i(TAG, ": width,height : "+ width + height);
 
        Button btnBack= findViewById(R.id.button_exit);
        width = width/4;
        // A quarter of the screen width: 1080 px gives 270 px.
        btnBack.setWidth(width);
                
        // Opened here and closed in exitProgram or onDestroy.
        datasource = new StatsDataSource(this);
        
    	datasource.open();
		// Four header strings come first, then four strings per player-and-level group: name,
		// level label, summed wins and summed games played.
		List<String> statistics = datasource.getAllStatistics(play_type);

		float txt_size;
		// Float division keeps the fraction: 1280 px / 20 / 2.0 = 32.0 sp.
		txt_size = RemiMainActivity.outMetrics.heightPixels/20.0F/RemiMainActivity.outMetrics.scaledDensity;
	
        TextView titleresult = findViewById(R.id.titleResult);
        titleresult.setTextSize(txt_size);
		
        TextView textView = findViewById(R.id.textViewResult);
        textView.setTextSize(txt_size);
        
        findViewById(R.id.backgroundscore).setBackgroundColor(Color.parseColor("#008000"));
       
        gridView = findViewById(R.id.gridview);     
	   
	    // The grid lays out the flat list in rows, so its layout is expected to use four columns
	    // to match the groups of four.
	    adapter = new ArrayAdapter<String>(this,R.layout.mk_list_item, statistics);
		gridView.setAdapter(adapter);

	}

	@Override
	protected void onDestroy() {
		// also when the screen is left with the back key
		datasource.close();
		super.onDestroy();
	}

	public void buttonAction(View view) {

		exitProgram();
	}


	public void exitProgram() {

		// Closing here and again in onDestroy covers both the button and the back-key exit.
		datasource.close();

		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);

		finish();
	}

    
    public void showLeaderBoard(){

    	// A fresh query is needed because the adapter does not re-read the database; a new adapter
    	// replaces the static one.
    	List<String> resultdata  = datasource.getAllStatistics(play_type);
	    adapter = new ArrayAdapter<String>(this,R.layout.mk_list_item, resultdata);
		gridView.setAdapter(adapter);

	}

}
