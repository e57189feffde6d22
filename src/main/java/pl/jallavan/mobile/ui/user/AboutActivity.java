/*
 * Screen that shows a bundled HTML page in a web view, with an up button in the action bar that
 * closes the activity.
 */
package pl.jallavan.mobile.ui.user;

import android.os.Bundle;
import android.webkit.WebView;

import butterknife.InjectView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ui.AutoplusActivity;
import pl.jallavan.mobile.util.AssetsUtils;

public class AboutActivity extends AutoplusActivity {

	@InjectView(R.id.wv_content)
	WebView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.page_about);
		contentView.loadUrl(new AssetsUtils(this).getHtmlAsset("about.html"));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up is handled by finishing the activity rather than starting a parent activity, so
			// the user returns to whatever lies beneath it in the back stack.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
