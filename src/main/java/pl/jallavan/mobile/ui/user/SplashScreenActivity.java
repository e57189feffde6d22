/*
 * Shows the splash layout and runs a task with the user's account that first loads the stored
 * dealer, then requests it again and stores it. When the customer is authenticated, the task also
 * asks for an expedited manual sync of the user-data and feed authorities. Its onFinally starts
 * HomeActivity with FLAG_ACTIVITY_CLEAR_TOP. After execute returns, onCreate applies the saved
 * language preference to this activity's resources on the calling thread.
 */
package pl.jallavan.mobile.ui.user;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

import javax.inject.Inject;

import pl.jallavan.core.Dealer;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.auth.ClientActivityTask;
import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.mobile.persistence.DealerResource;
import pl.jallavan.mobile.ui.AutoplusActivity;
import pl.jallavan.mobile.util.Ln;

public class SplashScreenActivity extends AutoplusActivity {

    @Inject
    protected DealerResource dealerResource;

    @Inject
    CustomerResourceStore customerResourceStore;

    @Inject
    protected LanguagePreferences languagePreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        new ClientActivityTask<Void>(this) {

            @Override
            protected Void run(Account account) throws IOException {
                // The stored dealer is loaded and logged before requestAndStore replaces it; an
                // IOException from either call leaves run early and skips the sync requests.
                Dealer d = dealerResource.load();
                Ln.d("Dealer id: " + d.getId());
                d = dealerResource.requestAndStore();
                Ln.d("Dealer id: " + d.getId());

                if (customerResourceStore.getIsAuthenticated()) {
                    Bundle bundle = new Bundle();
                    // The expedited and manual extras ask the sync framework to run both syncs now
                    // rather than when it would schedule them.
                    bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                    bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                    ContentResolver.requestSync(account, "pl.jallavan.polMotAuto.userData", bundle);
                    ContentResolver.requestSync(account, "pl.jallavan.polMotAuto.feed", bundle);
                }

                return null;
            }

            @Override
            protected void onFinally() {
                Intent intent = new Intent();

                intent.setClass(SplashScreenActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	// clear activities above the home screen

                SplashScreenActivity.this.startActivity(intent);
            }
        }.execute();

        // Applies the saved locale, if any, to the default Locale and to this activity's
        // resources; this call is skipped when no language is saved.
        languagePreferences.updateLanguageConfiguration(this);

    }
}
