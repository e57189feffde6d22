package pl.jallavan.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import pl.jallavan.server.ServerRule;

/**
 * The replacement server for an app test, and the host's part Android would do: the account
 * authenticator the manifest declares is registered with the account manager.
 */
public class AppRule extends ServerRule {

    @Override
    protected void before() throws Throwable {
        super.before();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAuthenticator(new AuthenticatorDescription(
                "pl.jallavan.polMotAuto", app.getPackageName(), R.string.app_name,
                R.drawable.avatar_icon, R.drawable.avatar_icon, 0));
    }
}
