package pl.jallavan.mobile.ui;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import butterknife.Views;
import pl.jallavan.mobile.AutoplusApplication;

/**
 * Base fragment activity that injects dependencies and annotated views whenever a layout is set.
 */
public abstract class AutoplusFragmentActivity extends SherlockFragmentActivity {
    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
        AutoplusApplication.getInstance().inject(this);
        Views.inject(this);
    }
}
