package pl.jallavan.mobile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockListFragment;

import butterknife.Views;
import pl.jallavan.mobile.AutoplusApplication;

/**
 * List fragment base that binds annotated views when inflating through {@link #inflate} and
 * injects dependencies once the activity exists.
 */
public class AutoplusListFragment extends SherlockListFragment {

    public View inflate(final LayoutInflater inflater, final int resource, final ViewGroup root, final boolean attachToRoot) {
        View view = inflater.inflate(resource, root, attachToRoot);
        Views.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AutoplusApplication.getInstance().inject(this);
    }
}
