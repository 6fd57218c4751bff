/*
 * Shows a help screen: one text view is sized from the main activity's shared display metrics and
 * filled with an HTML-formatted string resource, and nextAction closes the screen with a canceled
 * result.
 */
package com.dravanor.remi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

/**
 * HelpActivity class: display help text
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		int txt_size;
		// Dividing by scaledDensity gives the size in sp units. For example, 1920 px / 20 = 96,
		// and 96 / 3.0 = 32 sp. The int cast truncates, and RemiMainActivity.outMetrics must
		// already hold the display metrics.
		txt_size = (int) (RemiMainActivity.outMetrics.heightPixels
				/ 20 / RemiMainActivity.outMetrics.scaledDensity);       

        TextView textView = findViewById(R.id.HelpView);
        
        textView.setTextSize(txt_size);

		
		textView.setText(Html.fromHtml(getString(R.string.navodila)));

	}

	public void nextAction(View view) {

        Intent intent = new Intent();
        // The empty intent only satisfies setResult; the caller learns only that the screen was
        // canceled.
        setResult(RESULT_CANCELED, intent);
        finish();		
	}


}
