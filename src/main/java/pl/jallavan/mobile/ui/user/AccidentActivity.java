/*
 * Screen that shows a bundled accident guide in a web view and lets the user call the emergency
 * number 112 by tapping a help text. Each screen start, each up-button press and each call tap is
 * reported to the analytics tracker before its action runs.
 */
package pl.jallavan.mobile.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.InjectView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.ui.AutoplusActivity;
import pl.jallavan.mobile.util.AssetsUtils;

public class AccidentActivity extends AutoplusActivity {
	@InjectView(R.id.wv_content)
	WebView contentView;

	@InjectView(R.id.tv_help)
	TextView tvHelp;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_accident);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.page_accident);
		contentView.loadUrl(new AssetsUtils(this)
				.getHtmlAsset("accident.html"));
		tvHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrackerTask.trackClickEvent("AccidentScreen", "Accident112");
				// ACTION_CALL places the call at once without showing the dialer first, which
				// needs the call-phone permission granted to the app.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:112"));
				startActivity(callIntent);
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			TrackerTask.trackClickEvent("AccidentScreen", "HomeButtton");
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reported in onStart, so the screen is counted again each time it comes back into view.
		TrackerTask.trackScreen("AccidentScreen");
	}
}
