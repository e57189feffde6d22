/*
 * Base fragment whose inflate helpers bind views against the freshly inflated layout. It also
 * passes itself to the application's inject method once the host activity is created.
 */
package pl.jallavan.mobile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Views;

import com.actionbarsherlock.app.SherlockFragment;

import pl.jallavan.mobile.AutoplusApplication;

public class AutoplusFragment extends SherlockFragment {

    public View inflate(final LayoutInflater inflater, final int resource, final ViewGroup root, final boolean attachToRoot) {
        View view = inflater.inflate(resource, root, attachToRoot);
        // Binding uses the inflated view as its source, so fields are looked up in this layout and
        // not in the activity.
        Views.inject(this, view);
        return view;
    }

    public View inflate(final LayoutInflater inflater, final int layoutRes, final ViewGroup root) {
        // When root is non-null, this overload attaches the layout and returns root itself, so
        // binding then searches the whole root.
        View view = inflater.inflate(layoutRes, root);
        Views.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AutoplusApplication.getInstance().inject(this);
    }
}
