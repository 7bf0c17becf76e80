/*
 * Displays the help page packaged in the app's assets in a WebView, under a colored action bar
 * whose home button leads up to the parent activity.
 */
package com.cytatec.bootshellcommand;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

public class HelpActivity extends Activity {

	WebView help;
	ActionBar actionBar;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		actionBar = getActionBar();
		// setupActionBar relies on actionBar having been assigned just above.
		setupActionBar();
		help = (WebView) findViewById(R.id.helpView);
        help.loadUrl("file:///android_asset/help/Help.html");
	}
	private void setupActionBar() {
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Help");
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1F7AE1")));
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// navigateUpFromSameTask returns to the parent activity declared for this one in the
			// manifest instead of simply finishing.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
