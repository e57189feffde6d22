/*
 * Shows a help page after an Aztec scan timed out and offers a rescan. onCreate loads the
 * timeout.html asset into a WebView and hides the progress bar once the page finishes. The rescan
 * button reopens DecoderActivity and finishes this activity, and the action bar's home button acts
 * as back. Screen and click events are tracked along the way.
 */
package pl.jallavan.mobile.ui.car.aztec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import butterknife.InjectView;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.ui.AutoplusActivity;
import pl.jallavan.mobile.util.AssetsUtils;

/**
 * TimeoutActivity which is an informative part when decoding aztec takes too long.
 */

public class TimeoutActivity extends AutoplusActivity {
    @InjectView(R.id.ta_rescan_button)
    protected Button rescanButton;
    @InjectView(R.id.ta_progress_bar)
    protected ProgressBar progressBar;
    @InjectView(R.id.ta_web_view)
    protected WebView webView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeout_activity);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle(R.string.timeout);

        rescanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackerTask.trackClickEvent("TimeoutScreen", "TimeoutRescan");
                final Intent intent = new Intent(TimeoutActivity.this, DecoderActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing DecoderActivity
                // in the task instead of stacking another one, and finishing here keeps this
                // screen off the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                TimeoutActivity.this.startActivity(intent);
                TimeoutActivity.this.finish();
            }
        });

        // Hide the progress bar once the page has loaded
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

        });
        // AssetsUtils supplies the URL of the bundled page that the WebView loads.
        webView.loadUrl(new AssetsUtils(this).getHtmlAsset("timeout.html"));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back like the back key; every other item goes to the superclass, whose answer
        // is returned.
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                TrackerTask.trackClickEvent("TimeoutScreen", "HomeButtton");
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();

        TrackerTask.trackScreen("TimeoutScreen");
    }
}
