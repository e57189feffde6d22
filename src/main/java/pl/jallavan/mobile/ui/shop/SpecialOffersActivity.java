/*
 * Hosts a single SpecialOfferListFragment in a content frame, with the action bar title set to
 * special offers. The department is looked up in the saved state first and then in the intent, and
 * is passed to the fragment through its arguments. The home button closes the activity, and every
 * start reports a special-offers screen view to TrackerTask.
 */
package pl.jallavan.mobile.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import pl.jallavan.core.Department;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.ui.AutoplusFragmentActivity;

public class SpecialOffersActivity extends AutoplusFragmentActivity {

    /**
     * Null when neither source supplies a department; the fragment then lists offers from every
     * department.
     */
    Department department;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // long overload so the Sherlock implementation is used
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.page_special_offers);


        // On recreation the restored value wins over the intent, so the department stays the same
        // across rotation.
        if (savedInstanceState != null) {
            department = (Department) savedInstanceState.get("pl.jallavan.polMotAuto.extra.DEPARTMENT");

        }

        if(department == null) {
            final Intent intent = getIntent();
            final Bundle intentExtras = intent.getExtras();
            if (intentExtras != null) {
                if (intentExtras.containsKey("pl.jallavan.polMotAuto.extra.DEPARTMENT")) {
                    department = (Department) intentExtras.get("pl.jallavan.polMotAuto.extra.DEPARTMENT");

                }
            }
        }

        // The fragment is added only on a first creation; after recreation the fragment manager
        // restores the existing fragment, and adding another would stack a second list in the same
        // frame.
        if (savedInstanceState == null) {
            final Bundle args = new Bundle();
            args.putSerializable("pl.jallavan.polMotAuto.extra.DEPARTMENT", department);
            SpecialOfferListFragment specialOfferListFragment = new SpecialOfferListFragment();
            specialOfferListFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, specialOfferListFragment)
                    .commit();

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null department is saved, so a restore that finds no key falls back to the
        // intent again.
        if (department != null) {
            outState.putSerializable("pl.jallavan.polMotAuto.extra.DEPARTMENT", department);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean handled;
        switch (item.getItemId()) {
            // Home tracks the click and finishes; other items are handled by the superclass.
            case android.R.id.home:
                TrackerTask.trackClickEvent("SpecialOffersScreen", "HomeButtton");
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every onStart, including returning to the activity from a browser opened by
        // an offer click, so each return counts as a screen view.
        TrackerTask.trackScreen("SpecialOffersScreen");
    }
}
