/*
 * Signs a user in with an email address and password, then creates, replaces or refreshes the
 * device account and reports to the account authenticator. onCreate reads the intent extras that
 * decide between a new account and an existing one, and wires every login trigger to handleLogin.
 * handleLogin's background task gets an OAuth token, loads the customer and updates
 * AccountManager. onSuccess, onException or a removal callback then calls onAuthenticationResult,
 * which picks finishConfirmCredentials or finishLogin. A switched account finishes only once a
 * sync status observer sees the user data sync idle, so onResume and onPause attach and detach
 * that observer.
 */
package pl.jallavan.mobile.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Views;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import pl.jallavan.core.Customer;
import pl.jallavan.core.Token;
import pl.jallavan.core.service.CustomerService;
import pl.jallavan.core.service.OAuthService;
import pl.jallavan.mobile.AutoplusApplication;
import pl.jallavan.mobile.DefaultClient;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.auth.AuthUtils;
import pl.jallavan.mobile.auth.ClientActivityTask;
import pl.jallavan.mobile.persistence.CustomerResource;
import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.mobile.ui.LightProgressDialog;
import pl.jallavan.mobile.ui.TextWatcherAdapter;
import pl.jallavan.mobile.ui.user.ForgetPasswordActivity;
import pl.jallavan.mobile.util.Ln;
import pl.jallavan.mobile.util.SafeAsyncTask;
import pl.jallavan.mobile.util.ToastUtils;
import pl.jallavan.mobile.util.ViewUtils;

/**
 * Allows the customer to authenticate using an E-Mail address and password.
 */
public class LoginActivity extends SherlockAccountAuthenticatorActivity {

    AutoCompleteTextView emailText;
    EditText passwordText;
    TextView forgetPasswordText;
    TextView signUpText;
    protected Button loginButton;
    private AccountManager accountManager;
    private String authTokenType;
    /**
     * True when the intent carried no username; the task then adds a fresh account instead of
     * confirming or replacing one.
     */
    protected boolean requestNewAccount = false;
    private String username;
    /**
     * Username from the intent, kept unchanged so a typed name that differs from it can be
     * recognised as a switch to another customer.
     */
    private String origUsername;
    private String password;
    @Inject
    protected CustomerResource customerResource;
    private SafeAsyncTask authenticationTask;
    private TextWatcher watcher = validationTextWatcher();
    /**
     * Set by the background task; finishConfirmCredentials and finishLogin read its refresh and
     * access tokens, so they must only run after a token was obtained.
     */
    private Token userToken;

    private Boolean confirmCredentials = false;

    /**
     * Created only in the account switch path; syncObserverHandle is non-null only while that
     * observer is registered.
     */
    private SyncStatusObserver syncStatusObserver;
    private Object syncObserverHandle;

    /**
     * Makes the feed and user data authorities syncable and automatic for the account, schedules
     * periodic syncs every 8 * 60 * 60 = 28800 seconds (eight hours), then requests an immediate
     * sync of each.
     */
    public static void configureSyncFor(Account account) {
        Ln.d("Configuring account sync");
        String auth = "pl.jallavan.polMotAuto.feed";
        configureSyncForAuthority(account, auth, 8 * 60 * 60);
        configureSyncForAuthority(account, "pl.jallavan.polMotAuto.userData", 8 * 60 * 60);
        syncNow(account, auth);
        syncNow(account, "pl.jallavan.polMotAuto.userData");
    }

    private static void configureSyncForAuthority(Account account, String auth, long frequency) {
        ContentResolver.setIsSyncable(account, auth, 1);
        ContentResolver.setSyncAutomatically(account, auth, true);
        ContentResolver.addPeriodicSync(account, auth, new Bundle(), frequency);
    }

    /**
     * Expedited, manual and force flags request a one-off sync that is run right away, even when
     * automatic sync is turned off.
     */
    private static void syncNow(Account account, String auth) {
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);
        ContentResolver.requestSync(account, auth, settingsBundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.page_login);
        accountManager = AccountManager.get(this);

        final Intent intent = getIntent();
        // A missing username extra means the screen was opened to add a new account.
        username = intent.getStringExtra("username");
        origUsername = username;
        authTokenType = intent.getStringExtra("authtokenType");
        requestNewAccount = (username == null);
        confirmCredentials = intent.getBooleanExtra("confirmCredentials", false);

        setContentView(R.layout.login);
        // Views.inject fills the five view fields through LoginActivity$$ViewInjector, so it must
        // precede every use of emailText, passwordText and the buttons below.
        Views.inject(this);

        // Suggests the names of the device's com.google accounts as email addresses; the list is
        // empty when there are none.
        emailText.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, customerEmailAccounts()));
        if (!TextUtils.isEmpty(username)) {
            emailText.setText(username);
        }

        emailText.addTextChangedListener(watcher);
        passwordText.addTextChangedListener(watcher);
        passwordText.setTypeface(Typeface.DEFAULT);

        // When the enter key is pressed, login can be performed.
        passwordText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only ACTION_DOWN is acted on, so one press of enter starts a single login rather
                // than one for the down and one for the up event.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            // Enter is left unhandled while either field is empty, matching the
                            // disabled login button.
                            if (loginEnabled()) {
                                handleLogin();
                                handled = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return handled;
            }
        });

        // When the keyboard's "done" button is pressed, login can be
        // performed.
        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        if (loginEnabled()) {
                            handleLogin();
                            handled = true;
                        }
                        break;
                    default:
                        break;
                }
                return handled;
            }
        });
        // Tapping anywhere in the surrounding row focuses its field and opens the keyboard.
        findViewById(R.id.rl_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailText.requestFocus();
                ViewUtils.showKeyboard(LoginActivity.this, emailText);
            }
        });
        findViewById(R.id.rl_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordText.requestFocus();
                ViewUtils.showKeyboard(LoginActivity.this, passwordText);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TrackerTask.trackClickEvent("LoginScreen", "LoginButton");
                handleLogin();
            }
        });

        signUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerTask.trackClickEvent("LoginScreen", "LoginSignUp");
                Intent intent1 = new Intent(LoginActivity.this, RegistrationActivity.class);
                intent1.putExtra("authtokenType", authTokenType);
                // Passes the authenticator response on so the registration screen can answer it;
                // this activity then finishes without setting a result itself.
                intent1.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, mAccountAuthenticatorResponse);
                startActivity(intent1);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerTask.trackClickEvent("LoginScreen", "LoginForgetPassword");
                Intent intent1 = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent1);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // Field injection runs last, so customerResource is still null while the listeners above
        // are set up; only AccountLoader reads it.
        AutoplusApplication.getInstance().inject(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the activity, and the item is still handed to the superclass
            // afterwards.
            case android.R.id.home:
                TrackerTask.trackClickEvent("LoginScreen", "HomeButtton");
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private List<String> customerEmailAccounts() {
        Account[] accounts = accountManager.getAccountsByType("com.google");
        List<String> emailAddresses = new ArrayList<String>(accounts.length);
        for (Account account : accounts) {
            emailAddresses.add(account.name);
        }
        return emailAddresses;
    }

    /**
     * One watcher is shared by both fields, so any edit to either re-evaluates whether login is
     * enabled.
     */
    private TextWatcher validationTextWatcher() {
        return new TextWatcherAdapter() {
            public void afterTextChanged(Editable editable) {
                updateUIWithValidation();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the button and reattaches the sync observer, if one exists, that onPause
        // detached.
        updateUIWithValidation();
        addStatusChangeListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        removeStatusChangeListener();
    }

    /**
     * Clearing the handle makes a second call, such as the one made before re-registering in
     * handleLogin, do nothing.
     */
    private void removeStatusChangeListener() {
        if (syncObserverHandle != null) {
            ContentResolver.removeStatusChangeListener(syncObserverHandle);
            syncObserverHandle = null;
        }
    }

    private void addStatusChangeListener() {
        // Nothing is registered until the switch path has created syncStatusObserver; both active
        // and pending sync changes are observed.
        if (syncStatusObserver != null) {
            /*
             * Create a handle to the status listener
             * for
             * use in removeStatusChangeListener.
             */
            syncObserverHandle =
                    ContentResolver.addStatusChangeListener(
                            ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE
                                    | ContentResolver.SYNC_OBSERVER_TYPE_PENDING,
                            syncStatusObserver);
        }
    }

    private void updateUIWithValidation() {
        loginButton.setEnabled(loginEnabled());
    }

    /**
     * Each field needs at least one character; the contents are not otherwise checked.
     */
    private boolean loginEnabled() {
        return populated(emailText) && populated(passwordText);
    }

    private boolean populated(EditText editText) {
        return !TextUtils.isEmpty(editText.getText());
    }

    /**
     * Checks the E-Mail address and password.
     */
    public void handleLogin() {
        // Copied into fields because the background task and the later result handlers read
        // username and password after this method returns.
        username = emailText.getText().toString();
        password = passwordText.getText().toString();
        final AlertDialog dialog = LightProgressDialog.create(this, R.string.login_activity_authenticating);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (authenticationTask != null) {
                    // Cancelling the dialog cancels the task with interruption allowed.
                    authenticationTask.cancel(true);
                }
            }
        });
        dialog.show();

        authenticationTask = new SafeAsyncTask<Customer>() {
            public Customer call() throws Exception {
                DefaultClient client = new DefaultClient();
                client.setCredentials("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
                OAuthService oAuthService = new OAuthService(client);
                // Exchanges the typed credentials for a token; the access token authorises the
                // customer request, and the refresh token becomes the account password.
                final Token token = oAuthService.generateToken(username, password);
                userToken = token;
                Ln.d("expires_in: " + token.getExpiresIn());
                Ln.d("token_type: " + token.getTokenType());
                Ln.d("scope: " + token.getScope());
                client.setOAuth2Token(token.getAccessToken());
                CustomerService customerService = new CustomerService(client);
                Customer customer = customerService.getCustomer();
                Ln.d("Email: " + customer.getEmail());
                // The account is named after the email the server returns for the customer, which
                // can differ from what was typed.
                final Account account = new Account(customer.getEmail(), "pl.jallavan.polMotAuto");
                if (requestNewAccount) {
                    // The result names the account as created, not as typed.
                    username = account.name;
                    Bundle userData = new Bundle();
                    userData.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                    userData.putString(AccountManager.KEY_ACCOUNT_TYPE, "pl.jallavan.polMotAuto");
                    userData.putString(AccountManager.KEY_AUTHTOKEN, token.getAccessToken());
                    // Stores the refresh token as the password and the access token in user data,
                    // sets up both syncs, then writes the access token again with setUserData.
                    accountManager.addAccountExplicitly(account, token.getRefreshToken(), userData);
                    LoginActivity.configureSyncFor(account);
                    accountManager.setUserData(account, AccountManager.KEY_AUTHTOKEN, token.getAccessToken());
                } else {
                    // The typed name differs from the intent's: the old account is removed first,
                    // and the new one is only added in the removal callback, so completion of the
                    // login moves there.
                    if (!username.equals(origUsername)) {
                        final Account oldAccount = AccountUtils.getAccount(accountManager, LoginActivity.this);
                        Ln.v("Login", "change customer");
                        AccountManagerCallback<Boolean> callback = new AccountManagerCallback<Boolean>() {
                            @Override
                            public void run(AccountManagerFuture<Boolean> future) {
                                try {
                                    // The new account is only set up if the removal reports
                                    // success.
                                    if (future.getResult()) {
                                        // From here on the dialog can no longer be cancelled, so
                                        // the switch cannot be interrupted halfway.
                                        dialog.setCancelable(false);
                                        Ln.v("Login", "create new");
                                        Bundle userData = new Bundle();
                                        userData.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                                        userData.putString(AccountManager.KEY_ACCOUNT_TYPE, "pl.jallavan.polMotAuto");
                                        userData.putString(AccountManager.KEY_AUTHTOKEN, token.getAccessToken());
                                        accountManager.addAccountExplicitly(account, token.getRefreshToken(), userData);
                                        // Finish the login once the user data sync is neither running nor pending.
                                        syncStatusObserver = new SyncStatusObserver() {
                                            @Override
                                            public void onStatusChanged(int i) {
                                                Account syncAccount = AccountUtils.getAccount(LoginActivity.this);
                                                // Both checks must be false, so a sync that is
                                                // running or still queued keeps the dialog open
                                                // until a later status change.
                                                if (!ContentResolver.isSyncActive(syncAccount, "pl.jallavan.polMotAuto.userData")
                                                        && !ContentResolver.isSyncPending(syncAccount, "pl.jallavan.polMotAuto.userData")) {
                                                    // Status changes are delivered off the UI thread, so
                                                    // dismissing the dialog and finishing are posted to
                                                    // it.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dialog.dismiss();
                                                            onAuthenticationResult(true);
                                                        }
                                                    });
                                                }
                                            }
                                        };
                                        // Drops any earlier registration and registers the new
                                        // observer before the syncs are requested, so the end of
                                        // the first user data sync is seen.
                                        removeStatusChangeListener();
                                        addStatusChangeListener();
                                        LoginActivity.configureSyncFor(account);
                                        accountManager.setUserData(account, AccountManager.KEY_AUTHTOKEN, token.getAccessToken());
                                    }
                                } catch (Exception e) {
                                    dialog.dismiss();
                                    Ln.d("Exception requesting authenticated customer", e);
                                    if (AuthUtils.isUnauthorized(e)) {
                                        onAuthenticationResult(false);
                                    } else {
                                        ToastUtils.show(LoginActivity.this, e, R.string.connection_failed);
                                    }
                                    Ln.d("removeCustomer", "ohh snap");
                                    e.printStackTrace();
                                }
                            }
                        };
                        accountManager.removeAccount(oldAccount, callback, null);
                    } else {
                        // Same account as in the intent: refreshes the stored password and user
                        // data in place, without setting up sync again.
                        accountManager.setPassword(account, token.getRefreshToken());
                        accountManager.setUserData(account, AccountManager.KEY_ACCOUNT_NAME, account.name);
                        accountManager.setUserData(account, AccountManager.KEY_ACCOUNT_TYPE, "pl.jallavan.polMotAuto");
                        accountManager.setUserData(account, AccountManager.KEY_AUTHTOKEN, token.getAccessToken());

                    }
                }
                // Runs on every path, including the switch path, where the new account is only
                // added later by the removal callback.
                CustomerResourceStore store = new CustomerResourceStore(PreferenceManager.getDefaultSharedPreferences(LoginActivity.this));
                store.setIsAuthenticated(true, LoginActivity.this);
                return customer;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                dialog.dismiss();
                Ln.d("Exception requesting authenticated customer");
                Ln.d(e);
                // Unauthorised and invalid grant errors both count as wrong credentials; any other
                // error shows a connection failure toast and keeps the screen open.
                if (AuthUtils.isUnauthorized(e) || AuthUtils.isInvalidGrant(e)) {
                    onAuthenticationResult(false);
                } else {
                    ToastUtils.show(LoginActivity.this, e, R.string.connection_failed);
                }
            }

            @Override
            public void onSuccess(Customer customer) {
                if (!requestNewAccount && !username.equals(origUsername)) return;
                dialog.dismiss();
                onAuthenticationResult(true);
            }
        };
        authenticationTask.execute();
    }

    /**
     * Called when the authentication process completes.
     *
     * @param result whether the authentication succeeded.
     */
    public void onAuthenticationResult(boolean result) {
        if (result) {
            // A success with an existing account and an unchanged name only confirms credentials;
            // a new or switched account finishes the login.
            if (!requestNewAccount && username.equals(origUsername)) {
                finishConfirmCredentials(true);
            } else {
                finishLogin(username, password);
            }
        } else {
            // The message names the login as wrong for a new account, but only the password for an
            // existing one.
            if (requestNewAccount) {
                ToastUtils.show(this, R.string.invalid_login_or_password);
            } else {
                ToastUtils.show(this, R.string.invalid_password);
            }
        }
    }

    protected void finishConfirmCredentials(boolean result) {
        // Rebuilds the account from username, which equals origUsername on this path, and stores
        // the newest refresh token as its password.
        final Account account = new Account(username, "pl.jallavan.polMotAuto");
        accountManager.setPassword(account, userToken.getRefreshToken());

        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);
        // The result goes both to the authenticator response and to the calling activity.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void finishLogin(String username, String password) {
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, username);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "pl.jallavan.polMotAuto");
        // The access token is returned only when the requested token type equals the account type;
        // otherwise only the name and type are returned.
        if ("pl.jallavan.polMotAuto".equals(authTokenType)) {
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, userToken.getAccessToken());
        }
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Loads the customer through customerResource and stores it, so it relies on the injection at
     * the end of onCreate having run.
     */
    protected class AccountLoader extends ClientActivityTask<Customer> {
        protected Customer run(Account account) throws IOException {
            return customerResource.requestAndStore();
        }

        protected AccountLoader() {
            super(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records the screen view each time the activity becomes visible.
        TrackerTask.trackScreen("LoginScreen");
    }
}
