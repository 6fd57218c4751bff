/*
 * Shows the stored results as a leaderboard grid on a green background. onCreate opens a
 * ResultsDataSource, reads header and player/points strings from getAllResults, and binds them
 * through an ArrayAdapter; showLeaderBoard repeats that read to rebuild the grid. The exit button
 * closes the data source and finishes with a canceled result, and onDestroy closes it as well, so
 * the source is closed however the screen is left.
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

public class ScoreBoardActivity extends Activity {

	private static final String TAG = "ScoreBoardActivity";
	
	private ResultsDataSource datasource;
	
	String movesmessage;
	String timemessage;
	String linestring;
	String play_type;
	EditText et;


	GridView gridView;
	static ArrayAdapter<String> adapter;
	
    String [] leaderboard={" "," "," "," "," "," "," "," "," "," "," "," "," "," "," "," "," "," ",
            " "," "," "," "," "," "," "," "," "};
	String nline = "\n";
	ArrayList<String> results = new ArrayList<String>();
	String datax = "";
	int resultwrite = 1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		movesmessage = intent.getStringExtra("MOVES_MESSAGE");
		// Either extra is null when the launching intent did not supply it.
		play_type = intent.getStringExtra("PLAY_MESSAGE");
		
		setContentView(R.layout.scoreboardactivity);
		
		// Size the exit button to a quarter of the screen width
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        Log.i(TAG, ": width,height : "+ width + height);
 
        Button btnBack= findViewById(R.id.button_exit);
        // Integer division: a 1080 px wide screen gives a 270 px button.
        width = width/4;
        btnBack.setWidth(width);
                
        // The database stays open until exitProgram or onDestroy closes it.
        datasource = new ResultsDataSource(this);
    	datasource.open();
		// This local list shadows the results field, so the field stays empty.
		List<String> results = datasource.getAllResults();

		float txt_size;
		// Float division, so no truncation occurs: for example, 1280 px / 20 / 2.0 = 32.0 sp.
		txt_size = RemiMainActivity.outMetrics.heightPixels/20.0F/RemiMainActivity.outMetrics.scaledDensity;
	
        TextView titleresult = findViewById(R.id.titleResult);
        titleresult.setTextSize(txt_size);
        titleresult.setText(R.string.leaderboard_title);

        TextView textView = findViewById(R.id.textViewResult);
        textView.setTextSize(txt_size);

        findViewById(R.id.backgroundscore).setBackgroundColor(Color.parseColor("#008000"));
        
		gridView = findViewById(R.id.gridview);
	    // The adapter is static and replaced on each refresh, so it always refers to the most
	    // recently built list.
	    adapter = new ArrayAdapter<String>(this,R.layout.mk_list_item, results);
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
		
		datasource.close();

        Intent intent = new Intent();
        // The empty intent only satisfies setResult; callers see only RESULT_CANCELED.
        setResult(RESULT_CANCELED, intent);
		
        finish();
	}


    public void enterLeaderBoard() {
    	et = findViewById(R.id.edit_message);
        String name = et.getText().toString();
      	// The name is read only to check that it is not empty; an empty field leaves everything
      	// unchanged.
      	if (!name.matches("")) {
      	// Clears the shared last score before the grid is redrawn.
      	RemiMainActivity.last_score=0;
      	showLeaderBoard();
        } 
    }

    public void showLeaderBoard(){

    	// A fresh query is needed because ArrayAdapter holds the list it was given and does not
    	// re-query the database.
    	List<String> resultdata  = datasource.getAllResults();
	    adapter = new ArrayAdapter<String>(this,R.layout.mk_list_item, resultdata);
		gridView.setAdapter(adapter);

	}

}
