/*
 * Shows a confirmation text passed in the "text" extra and, on a tap or back press, returns to the
 * main screen and closes itself.
 */
package net.melronex.himenu.ui.scenes.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ui.util.BaseActivity;

import net.melronex.himenu.R;
import net.melronex.himenu.ui.scenes.MainActivity;

public class OrderConfirmationActivity extends BaseActivity {
	public void onClick(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		// Clearing the top removes activities above an existing main screen in the task, so the
		// order screens are not returned to.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		finish();
	}

	@Override
	public void onBackPressed() {
		onClick(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_confirmation);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("text")) {
			((TextView) findViewById(R.id.text)).setText(
					intent.getStringExtra("text"));
		} else {
			// Without a text there is nothing to confirm, so the screen leaves at once.
			onClick(null);
		}
	}
}
