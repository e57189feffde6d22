/*
 * Binds TimeoutActivity's rescan button, progress bar and web view by looking up their layout IDs
 * in the source through the finder and casting each found view.
 */
package pl.jallavan.mobile.ui.car.aztec;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Views;

import pl.jallavan.mobile.R;

public class TimeoutActivity$$ViewInjector {
    public static void inject(Views.Finder finder, TimeoutActivity target, Object source) {
        View view;
        view = finder.findById(source, R.id.ta_rescan_button);
        target.rescanButton = (Button) view;
        view = finder.findById(source, R.id.ta_progress_bar);
        target.progressBar = (ProgressBar) view;
        view = finder.findById(source, R.id.ta_web_view);
        target.webView = (WebView) view;
    }

}
