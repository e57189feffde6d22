package pl.jallavan.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.Arrays;
import java.util.concurrent.FutureTask;

import pl.jallavan.mobile.authenticator.AccountAuthenticatorService;

/**
 * The host's account manager (registered in robolectric.properties). Robolectric's keeps accounts
 * and cached tokens but never asks an app's authenticator; as on Android, a token missing from
 * the cache is asked of the authenticator behind the app's service, and what it returns is cached.
 */
@Implements(AccountManager.class)
public class ShadowAccountHost extends ShadowAccountManager {

    @Implementation
    @Override
    protected String blockingGetAuthToken(Account account, String type, boolean notify) {
        askAuthenticator(account, type);
        return super.blockingGetAuthToken(account, type, notify);
    }

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String type, Bundle options, boolean notify,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        askAuthenticator(account, type);
        return super.getAuthToken(account, type, options, notify, callback, handler);
    }

    private void askAuthenticator(Account account, String type) {
        if (peekAuthToken(account, type) != null || !Arrays.asList(getAccounts()).contains(account))
            return;
        Reply reply = new Reply();
        try {
            authenticator().getAuthToken(reply, account, type, new Bundle());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (reply.result != null && reply.result.getString(AccountManager.KEY_AUTHTOKEN) != null)
            setAuthToken(account, type, reply.result.getString(AccountManager.KEY_AUTHTOKEN));
    }

    /**
     * The authenticator as the account manager reaches it: through the binder the app's service
     * returns. The service is created on the main thread, and the caller holds the account manager's
     * permission, as on Android.
     */
    public static IAccountAuthenticator authenticator() throws Exception {
        FutureTask<IAccountAuthenticator> bind = new FutureTask<IAccountAuthenticator>(() -> {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
            return IAccountAuthenticator.Stub.asInterface(Robolectric.setupService(AccountAuthenticatorService.class)
                    .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        });
        if (Looper.myLooper() == Looper.getMainLooper())
            bind.run();
        else
            new Handler(Looper.getMainLooper()).post(bind);
        return bind.get();
    }

    /** The authenticator's answers as the account manager receives them: the last result. */
    public static class Reply extends IAccountAuthenticatorResponse.Stub {
        public volatile Bundle result;

        @Override
        public void onResult(Bundle value) {
            result = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
        }
    }
}
