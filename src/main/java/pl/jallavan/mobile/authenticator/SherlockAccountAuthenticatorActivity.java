package pl.jallavan.mobile.authenticator;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * An ActionBarSherlock activity for the account authenticator: it takes the response from its
 * intent and, when it finishes, hands it the result set by {@link #setAccountAuthenticatorResult}
 * or reports that the user cancelled.
 */
public class SherlockAccountAuthenticatorActivity extends SherlockActivity {

    protected AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;

    private Bundle mResultBundle = null;

    /**
     * The result handed to the authenticator response when this activity finishes.
     */
    public final void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle = result;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mAccountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (mAccountAuthenticatorResponse != null)
            mAccountAuthenticatorResponse.onRequestContinued();
    }

    @Override
    public void finish() {
        if (mAccountAuthenticatorResponse != null) {
            if (mResultBundle != null)
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            else
                mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            mAccountAuthenticatorResponse = null;
        }
        super.finish();
    }
}
