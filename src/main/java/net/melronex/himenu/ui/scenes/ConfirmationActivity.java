/*
 * Shows the string from the launching intent's "text" extra, and closes when that extra is missing
 * or when onClick fires.
 */
package net.melronex.himenu.ui.scenes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ui.util.BaseActivity;

import net.melronex.himenu.R;

public class ConfirmationActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_confirmation);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// With no intent or no text extra, the screen closes at once.
		if(intent == null || !intent.hasExtra("text"))
			finish();
		else {
			((TextView) findViewById(R.id.text)).setText(intent.getStringExtra("text"));
		}
		
	}
	
	public void onClick(View view) {
		finish();
	}
	
}
