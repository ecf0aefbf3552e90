/*
 * Side menu that reads the login state from the ConsumerApi singleton's consumer field and shows
 * either the logged-out entries or the account entries, with the account sub-items folding open or
 * shut. refreshMenu redraws everything from that state and runs on resume, after the account
 * toggle, after logout and after some returned results. Click handlers open other screens, some of
 * them for a result keyed by the request codes below. The header shows the app name, version name
 * and version code.
 */
package net.melronex.himenu.ui.scenes;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.api.ConsumerApi;
import app.ui.util.BaseActivity;

import java.util.Locale;

import net.melronex.himenu.R;
import net.melronex.himenu.ui.scenes.login.LoginActivity;
import net.melronex.himenu.ui.scenes.login.TermsActivity;
import net.melronex.himenu.ui.scenes.menu.MenuAccountNameActivity;
import net.melronex.himenu.ui.scenes.menu.MenuAccountNumberActivity;
import net.melronex.himenu.ui.scenes.menu.MenuAccountPasswordActivity;
import net.melronex.himenu.ui.scenes.menu.MenuMyCibusActivity;
import net.melronex.himenu.ui.scenes.menu.MenuMyReservationsActivity;
import net.melronex.himenu.ui.scenes.menu.MenuNotificationsActivity;
import net.melronex.himenu.ui.scenes.menu.MenuPreferredPlacesActivity;
import net.melronex.himenu.ui.scenes.menu.MenuSearchFiltersActivity;

public class MenuActivity extends BaseActivity {
	
	/**
	 * Request codes for startActivityForResult. Only a successful GO_LOGIN or any GO_NAME result
	 * triggers a refresh in onActivityResult; GO_NUMBER and GO_PASSWORD results are covered by the
	 * onResume refresh instead.
	 */
	private static final int GO_LOGIN = 43;
	private static final int GO_NAME = 44;
	private static final int GO_NUMBER = 45;
	private static final int GO_PASSWORD = 46;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_menu);
		super.onCreate(savedInstanceState);
		setupToolbar(false);
		
		// Update version
		TextView version = (TextView) findViewById(R.id.menu_version);
		// The layout may lack the version label, so it is null-checked.
		if(version != null) {
			try {
				
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				long versionCode;
				// getLongVersionCode exists from API 28 (P); older releases read the int
				// versionCode field, which is widened to long.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
					versionCode = packageInfo.getLongVersionCode();
				else
					versionCode = packageInfo.versionCode;
				
				// For example, app name "App", versionName "2.1" and code 42 give "App v2.1 (42)".
				version.setText(String.format(Locale.getDefault(),
						"%s v%s (%d)", getString(R.string.app_name), packageInfo.versionName, versionCode));
			} catch (PackageManager.NameNotFoundException e) {
				// Looking up the app's own package is not expected to fail; if it does, the label
				// keeps its layout text.
				e.printStackTrace();
			}
		}
		
	}
	
	public void onAccoutNameClick(View view) {
		startActivityForResult(new Intent(this, MenuAccountNameActivity.class), GO_NAME);
	}
	
	public void onAccoutNumberClick(View view) {
		startActivityForResult(new Intent(this, MenuAccountNumberActivity.class), GO_NUMBER);
	}
	
	public void onAccoutPasswordClick(View view) {
		startActivityForResult(new Intent(this, MenuAccountPasswordActivity.class), GO_PASSWORD);
	}
	
	public void onAccountClick(View view) {
		// The account entry's selected state is the expand or collapse flag that refreshMenu
		// reads.
		view.setSelected(!view.isSelected());
		
		refreshMenu();
	}
	
	public void onLoginClick(View view) {
		// Opens login only while nobody is signed in; when signed in, the same button shows the
		// welcome text and a tap does nothing.
		if(ConsumerApi.getInstance().consumer == null)
			startActivityForResult(new Intent(this, LoginActivity.class), GO_LOGIN);
	}
	
	public void onLogoutClick(View view) {
		ConsumerApi consumerApi = ConsumerApi.getInstance();
		consumerApi.initialize(this);
		// Logout runs off the UI thread, after initialize on this thread; the menu is refreshed
		// once the consumer is cleared.
		new Thread(() -> {
			consumerApi.logout(this);
			runOnUiThread(this::refreshMenu);
		}).start();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A name edit refreshes whatever its result code, so the displayed name stays current.
		if((requestCode == GO_LOGIN && resultCode == RESULT_OK) || requestCode == GO_NAME) {
			
			refreshMenu();
		}
	}
	
	public void onCancelClick(View view) {
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws each time the screen comes back, so login state changed elsewhere is shown.
		refreshMenu();
	}
	
	public void refreshMenu() {
		// Returns early when the layout has no login button; the lookups below are used without
		// null checks.
		if(findViewById(R.id.menu_login) == null)
			return;
		
		if(ConsumerApi.getInstance().consumer == null) {
			
			((Button) findViewById(R.id.menu_login)).setText(R.string.login_login);
			
			findViewById(R.id.menu_account).setVisibility(View.GONE);
			// Resets the fold so that after the next login the account section starts collapsed.
			findViewById(R.id.menu_account).setSelected(false);
			findViewById(R.id.menu_account_name).setVisibility(View.GONE);
			findViewById(R.id.menu_account_number).setVisibility(View.GONE);
			findViewById(R.id.menu_account_password).setVisibility(View.GONE);
			findViewById(R.id.menu_myOrders).setVisibility(View.GONE);
			findViewById(R.id.menu_preferredPlaces).setVisibility(View.GONE);
			findViewById(R.id.menu_myCibus).setVisibility(View.GONE);
			findViewById(R.id.menu_notifications).setVisibility(View.GONE);
			findViewById(R.id.menu_logout).setVisibility(View.GONE);
			
		} else {
			
			// This flag is set by onAccountClick; reading it back keeps the fold state across
			// refreshes.
			boolean isAccountOpen = findViewById(R.id.menu_account).isSelected();
			
			// Expanded account entry is shown without background
			final View viewA = findViewById(R.id.menu_account);
			if(isAccountOpen)
				viewA.setBackground(null);
			else
				viewA.setBackgroundResource(R.drawable.bg_menu_item);
			
			((TextView) findViewById(R.id.menu_account_name_value)).setText(ConsumerApi.getInstance().consumer.name);
			((TextView) findViewById(R.id.menu_account_number_value)).setText(ConsumerApi.getInstance().consumer.number);
			
			((Button) findViewById(R.id.menu_login)).setText(getString(R.string.consumer_welcome, ConsumerApi.getInstance().consumer.name));
			
			findViewById(R.id.menu_account).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_account_name).setVisibility(isAccountOpen ? View.VISIBLE : View.GONE);
			findViewById(R.id.menu_account_number).setVisibility(isAccountOpen ? View.VISIBLE : View.GONE);
			findViewById(R.id.menu_account_password).setVisibility(isAccountOpen ? View.VISIBLE : View.GONE);
			findViewById(R.id.menu_myOrders).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_preferredPlaces).setVisibility(View.VISIBLE);
			// The My Cibus entry stays hidden in both login states, although its click handler
			// exists.
			findViewById(R.id.menu_myCibus).setVisibility(View.GONE);
			findViewById(R.id.menu_notifications).setVisibility(View.VISIBLE);
			findViewById(R.id.menu_logout).setVisibility(View.VISIBLE);
			
		}
	}
	
	public void onMenuAroundMeClick(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		// Opens the main screen with the "around_me" flag set to true.
		intent.putExtra("around_me", true);
		startActivity(intent);
	}
	
	public void onMenuMyCibusClick(View view) {
		startActivity(new Intent(this, MenuMyCibusActivity.class));
	}
	
	public void onMenuMyOrdersClick(View view) {
		startActivity(new Intent(this, MenuMyReservationsActivity.class));
	}
	
	public void onMenuNotificationsClick(View view) {
		startActivity(new Intent(this, MenuNotificationsActivity.class));
	}
	
	public void onMenuPreferredPlacesClick(View view) {
		startActivity(new Intent(this, MenuPreferredPlacesActivity.class));
	}
	
	public void onMenuSearchFiltersClick(View view) {
		startActivity(new Intent(this, MenuSearchFiltersActivity.class));
	}
	
	public void onMenuTermsClick(View view) {
		startActivity(new Intent(this, TermsActivity.class));
	}
	
}
