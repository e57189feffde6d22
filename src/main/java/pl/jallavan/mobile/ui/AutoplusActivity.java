/*
 * Base activity for the action-bar screens. Setting a layout also passes the activity to the
 * application's inject method and binds its views, and the home icon returns to the home screen.
 */
package pl.jallavan.mobile.ui;

import android.content.Intent;

import butterknife.Views;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import pl.jallavan.mobile.AutoplusApplication;
import pl.jallavan.mobile.ui.user.HomeActivity;

public abstract class AutoplusActivity extends SherlockActivity {
    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
        AutoplusApplication.getInstance().inject(this);
        // View binding searches the layout just set, so it has to follow super.setContentView.
        Views.inject(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, HomeActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a home activity already in the back stack and
                // closes the screens above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
