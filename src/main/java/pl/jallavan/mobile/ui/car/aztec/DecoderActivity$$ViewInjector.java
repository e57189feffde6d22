/*
 * Binds DecoderActivity's four view fields by looking up each layout ID in the source through the
 * finder and casting the found view to the field's type; a view of another type in the layout
 * fails the cast.
 */
package pl.jallavan.mobile.ui.car.aztec;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Views;

import pl.jallavan.mobile.R;

public class DecoderActivity$$ViewInjector {
    public static void inject(Views.Finder finder, DecoderActivity target, Object source) {
        View view;
        view = finder.findById(source, R.id.preview_frame);
        target.previewLayout = (FrameLayout) view;
        view = finder.findById(source, R.id.scan_pb);
        target.progressBar = (ProgressBar) view;
        view = finder.findById(source, R.id.spinner_decoder);
        target.spinner = (ProgressBar) view;
        view = finder.findById(source, R.id.rl_preview);
        target.relativeLayout = (RelativeLayout) view;
    }

}
