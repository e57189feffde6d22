/*
 * Runs the sign-up screen for the account authenticator: it collects name, email, password and
 * phone, checks them locally, and asks the user to accept the terms. Only after they accept does a
 * background task create the customer, get an OAuth token, add an Android account and load the
 * customer resource. The outcome goes back to any AccountManager caller and as this activity's
 * result. State shared between the UI thread and that task lives in user, userToken and
 * registrationTask. Back and Up both return to LoginActivity.
 */
package pl.jallavan.mobile.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import butterknife.InjectView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;

import pl.jallavan.core.Customer;
import pl.jallavan.core.Token;
import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.core.client.RequestException;
import pl.jallavan.core.error.FieldErrors;
import pl.jallavan.core.error.FormError;
import pl.jallavan.core.service.CustomerService;
import pl.jallavan.core.service.OAuthService;
import pl.jallavan.mobile.DefaultClient;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.auth.AuthUtils;
import pl.jallavan.mobile.auth.ClientActivityTask;
import pl.jallavan.mobile.persistence.CustomerResource;
import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.mobile.ui.AutoplusActivity;
import pl.jallavan.mobile.ui.LightAlertDialog;
import pl.jallavan.mobile.ui.LightProgressDialog;
import pl.jallavan.mobile.ui.TextWatcherAdapter;
import pl.jallavan.mobile.util.AssetsUtils;
import pl.jallavan.mobile.util.Ln;
import pl.jallavan.mobile.util.ToastUtils;
import pl.jallavan.mobile.util.Validation;
import pl.jallavan.mobile.util.ViewUtils;

public class RegistrationActivity extends AutoplusActivity {

  protected final String TAG = "RegistrationActivity";

  @Inject protected CustomerService customerService;
  @Inject protected CustomerResource customerResource;

  /**
   * These are filled by RegistrationActivity$$ViewInjector, which looks up the same ids and casts
   * each to EditText.
   */
  @InjectView(R.id.et_first_name) protected EditText firstNameText;
  @InjectView(R.id.et_last_name) protected EditText lastNameText;
  @InjectView(R.id.et_email) protected EditText emailText;
  @InjectView(R.id.et_password) protected EditText passwordText;
  @InjectView(R.id.et_password_repeat) protected EditText passwordRepeatText;
  @InjectView(R.id.et_phone_number) protected EditText phoneNumberText;

  private AccountManager accountManager;
  private String authTokenType;
  /**
   * The customer being registered. It is kept across recreation through onSaveInstanceState, and
   * its fields are only filled from the form in handleRegistration.
   */
  private Customer user;
  /**
   * Written by the background task in run() and read later in finishRegister on the success path.
   * It is still null if that path was never reached.
   */
  private Token userToken;

  /**
   * Set only in onCreateOptionsMenu, so updateEnablement does nothing before the menu exists.
   */
  private MenuItem nextStepItem;

  private ClientActivityTask<Customer> registrationTask;

  /**
   * Non-null only when an AccountManager caller started this screen; it is passed on to
   * LoginActivity and answered in finishRegister.
   */
  private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    GCMRegistrar.setRegisteredOnServer(this, false);

    ActionBar ab = getSupportActionBar();
    ab.setDisplayHomeAsUpEnabled(true);
    ab.setTitle(R.string.registration);

    setContentView(R.layout.registration);

    accountManager = AccountManager.get(this);

    Intent intent = getIntent();
    // May be null when the extra is absent; finishRegister then leaves the auth token out of the
    // result.
    authTokenType = intent.getStringExtra("authtokenType");
    mAccountAuthenticatorResponse = intent
        .getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

    // The customer is restored from saved state first, then from the launching intent, and a new
    // empty one is made last. Only the name and email fields are prefilled; password and phone
    // always start empty.
    if (savedInstanceState != null) {
      user = (Customer) savedInstanceState.getSerializable("pl.jallavan.polMotAuto.extra.USER");
    }

    if (user == null) {
      user = (Customer) intent.getSerializableExtra("pl.jallavan.polMotAuto.extra.USER");
    }

    if (user == null) {
      user = new Customer();
    } else {
      firstNameText.setText(user.getFirstName());
      lastNameText.setText(user.getLastName());
      emailText.setText(user.getEmail());
    }

    // One watcher is shared by most fields; every text change re-evaluates whether the register
    // item is enabled.
    TextWatcher tw = new TextWatcherAdapter() {
      @Override
      public void afterTextChanged(Editable s) {
        updateEnablement();
      }
    };

    firstNameText.addTextChangedListener(tw);
    lastNameText.addTextChangedListener(tw);
    emailText.addTextChangedListener(tw);
    passwordText.addTextChangedListener(new TextWatcherAdapter() {
      @Override
      public void afterTextChanged(Editable s) {
        updateEnablement();
      }
    });
    passwordRepeatText.addTextChangedListener(tw);

    // Each surrounding row forwards taps to its field and opens the keyboard, so the whole row
    // works as a tap target.
    findViewById(R.id.rl_first_name).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        firstNameText.requestFocus();
        ViewUtils.showKeyboard(RegistrationActivity.this, firstNameText);
      }
    });

    findViewById(R.id.rl_last_name).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        lastNameText.requestFocus();
        ViewUtils.showKeyboard(RegistrationActivity.this, lastNameText);
      }
    });

    findViewById(R.id.rl_email).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        emailText.requestFocus();
        ViewUtils.showKeyboard(RegistrationActivity.this, emailText);
      }
    });

    findViewById(R.id.rl_password).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        passwordText.requestFocus();
        ViewUtils.showKeyboard(RegistrationActivity.this, passwordText);
      }
    });

    findViewById(R.id.rl_password_repeat).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        passwordRepeatText.requestFocus();
        ViewUtils.showKeyboard(RegistrationActivity.this, passwordRepeatText);
      }
    });

    findViewById(R.id.rl_phone_number).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        phoneNumberText.requestFocus();
        ViewUtils.showKeyboard(RegistrationActivity.this, phoneNumberText);
      }
    });

    // Sets the initial state. It has no effect if the menu has not been created yet, and onResume
    // repeats it.
    updateEnablement();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Only the Customer object is saved, and it holds form values only from the last registration
    // attempt or from the incoming extras.
    outState.putSerializable("pl.jallavan.polMotAuto.extra.USER", user);
  }

  @Override
  protected void onResume() {
    super.onResume();
    updateEnablement();
  }

  private void updateEnablement() {
    if (nextStepItem != null) {
      // The phone number is not required to enable the item; it is checked only when the item is
      // pressed.
      nextStepItem.setEnabled(!TextUtils.isEmpty(firstNameText.getText()) && !TextUtils.isEmpty(lastNameText.getText())
          && !TextUtils.isEmpty(emailText.getText()) && !TextUtils.isEmpty(passwordText.getText())
          && !TextUtils.isEmpty(passwordRepeatText.getText()));
    }
  }

  @Override
  public void onBackPressed() {
    // The system back key does the same as the Up button: it goes to LoginActivity rather than
    // just finishing.
    backAction();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean returnVal = true;

    switch (item.getItemId()) {
      case android.R.id.home:
        TrackerTask.trackClickEvent("RegistrationScreen", "HomeButtton");
        backAction();
        break;
      case R.id.m_register:
        TrackerTask.trackClickEvent("RegistrationScreen", "RegistrationSend");

        boolean validateFields = true;
        // The password needs at least five characters; for example "abcd" has length 4 and is
        // rejected. The match check runs only when the length passes, so at most one password
        // error is shown at a time.
        if (passwordText.getText().toString().length() <= 4) {
          passwordText.setError(getString(R.string.password_too_short));
          ToastUtils.show(this, R.string.password_too_short);
          validateFields = false;
        } else if (!passwordText.getText().toString().equals(passwordRepeatText.getText().toString())) {
          passwordRepeatText.setError(getString(R.string.password_do_not_match));
          ToastUtils.show(this, R.string.password_do_not_match);
          validateFields = false;
        }

        // Email and phone are checked independently of the password, so several field errors can
        // appear from a single press.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailText.getText().toString()).matches()) {
          emailText.setError(getString(R.string.email_is_not_valid));
          ToastUtils.show(this, R.string.email_is_not_valid);
          validateFields = false;
        }

        // Unlike the other checks, nothing is shown here when it fails.
        if (!Validation.isPhoneNumber(getResources(), phoneNumberText, false)) {
          validateFields = false;
        }

        // The agreement dialog appears only when every check passed; registration itself starts
        // only from its positive button.
        if (validateFields) {
          DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              // A cancel or a back-press dismissal goes through neither branch, so nothing happens
              // and the form stays as it is.
              switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                  TrackerTask.trackClickEvent("RegistrationScreen", "RegistrationDecline");
                  dialog.dismiss();
                  ToastUtils.show(RegistrationActivity.this, R.string.agreement_accept_required);
                  break;

                case DialogInterface.BUTTON_POSITIVE:
                  TrackerTask.trackClickEvent("RegistrationScreen", "RegistrationAccept");
                  dialog.dismiss();
                  handleRegistration();
                  break;
              }
            }
          };
          createAgreementDialog(dialogClickListener).show();
        }
        break;
      default:
        returnVal = super.onOptionsItemSelected(item);
        break;
    }

    return returnVal;
  }

  /**
   * Builds a cancelable dialog showing the bundled agreement HTML in a WebView, with the given
   * listener on both buttons.
   */
  private AlertDialog createAgreementDialog(DialogInterface.OnClickListener dialogClickListener) {
    AlertDialog agreementDialog = LightAlertDialog.create(this);
    agreementDialog.setTitle(R.string.conditions);
    agreementDialog.setCancelable(true);

    LayoutInflater privacyConditionsInflater = (LayoutInflater) this
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View privacyConditions = privacyConditionsInflater.inflate(R.layout.webview, null);

    agreementDialog.setView(privacyConditions);

    WebView wvPrivacyConditions = (WebView) privacyConditions.findViewById(R.id.wv_content);
    // AssetsUtils builds the URL for the named HTML asset, which the WebView loads.
    wvPrivacyConditions.loadUrl(new AssetsUtils(this).getHtmlAsset("agreement.html"));

    agreementDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), dialogClickListener);
    agreementDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.accept), dialogClickListener);

    return agreementDialog;
  }

  private void backAction() {
    Intent loginIntent = new Intent(this, LoginActivity.class);
    loginIntent.putExtra("authtokenType", authTokenType);
    loginIntent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, mAccountAuthenticatorResponse);
    // CLEAR_TOP reuses an existing LoginActivity below this one instead of stacking a new one. The
    // token type and authenticator response are handed back so that login can still answer the
    // original caller.
    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(loginIntent);
    finish();
    // This must come right after finish() to replace the default exit animation with the
    // slide-back one.
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }

  private void handleRegistration() {
    // The form is copied into the shared customer on the UI thread before the task starts; the
    // password is kept separately and never stored on the Customer.
    user.setFirstName(firstNameText.getText().toString());
    user.setLastName(lastNameText.getText().toString());
    user.setEmail(emailText.getText().toString());
    user.setPhoneNumber(phoneNumberText.getText().toString());
    final String password = passwordText.getText().toString();

    final AlertDialog dialog = LightProgressDialog.create(this, R.string.register_activity_authenticating);
    dialog.setCancelable(true);
    // Cancelling the progress dialog cancels the task. The null check covers a cancel that happens
    // before registrationTask is assigned.
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (registrationTask != null) {
          registrationTask.cancel(true);
        }
      }
    });
    dialog.show();

    // run() executes off the UI thread, and onSuccess or onException runs afterwards with the
    // progress dialog still open.
    registrationTask = new ClientActivityTask<Customer>(this) {

      @Override
      protected Customer run(Account account) throws IOException {
        // This step creates the customer on the server. Everything after it assumes that creation
        // worked, and any IOException here ends in onException.
        Customer customer = customerService.createCustomer(user, password);

        AutoplusClient client = new DefaultClient();
        client.setCredentials("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        OAuthService oauthService = new OAuthService(client);

        // The token is requested with the email the server returned, not the one typed, plus the
        // same password.
        Token token = oauthService.generateToken(customer.getEmail(), password);
        userToken = token;
        Ln.d("%s %s", TAG, "expires_in: " + token.getExpiresIn());
        Ln.d("%s %s", TAG, "token_type: " + token.getTokenType());
        Ln.d("%s %s", TAG, "scope: " + token.getScope());

        // A second CustomerService is built on the now token-bearing client, so that getCustomer
        // returns the signed-in customer.
        client.setOAuth2Token(token.getAccessToken());
        CustomerService authCustomerService = new CustomerService(client);
        Customer loggedInCustomer = authCustomerService.getCustomer();
        Ln.d("%s %s", TAG, "Email: " + loggedInCustomer.getEmail());

        // The account is named after the server's email. The refresh token is stored as the
        // account password, and the access token is stored as user data.
        Account newAccount = new Account(loggedInCustomer.getEmail(), "pl.jallavan.polMotAuto");
        Bundle newAccountData = new Bundle();
        newAccountData.putString(AccountManager.KEY_ACCOUNT_NAME, newAccount.name);
        newAccountData.putString(AccountManager.KEY_ACCOUNT_TYPE, "pl.jallavan.polMotAuto");
        newAccountData.putString(AccountManager.KEY_AUTHTOKEN, token.getAccessToken());

        accountManager.addAccountExplicitly(newAccount, token.getRefreshToken(), newAccountData);
        LoginActivity.configureSyncFor(newAccount);
        accountManager.setUserData(newAccount, AccountManager.KEY_AUTHTOKEN, token.getAccessToken());
        LoginActivity.configureSyncFor(newAccount);

        // A failure while loading the customer resource is only logged, so registration still
        // counts as successful.
        try {
          new AccountLoader(RegistrationActivity.this).call();
        } catch (Exception e) {
          Ln.d(e, "%s %s", TAG, "Exception loading user");
        }

        CustomerResourceStore customerResourceStore = new CustomerResourceStore(
            PreferenceManager.getDefaultSharedPreferences(RegistrationActivity.this));
        // Marks the app as authenticated in the default shared preferences before the result is
        // returned.
        customerResourceStore.setIsAuthenticated(true, RegistrationActivity.this);

        return loggedInCustomer;
      }

      @Override
      protected void onException(Exception e) throws RuntimeException {
        dialog.dismiss();

        Ln.d(e, "%s %s", TAG, "Exception registering user");

        // An unauthorized error is reported as a failed login, through
        // onAuthenticationResult(false).
        if (AuthUtils.isUnauthorized(e)) {

          onAuthenticationResult(false);

        } else if (e instanceof RequestException) {
          // Server validation errors are mapped onto matching fields by key; for example, errors
          // ["taken", "invalid"] under "email" become "taken\ninvalid" on emailText. Unknown keys,
          // including any phone key, are ignored.
          if (((RequestException) e).getError() instanceof FormError) {
            FormError error = (FormError) ((RequestException) e).getError();
            for (Map.Entry<String, FieldErrors> fieldErrors : error.getChildren().entrySet()) {
              if (fieldErrors.getKey().equals("email")) {
                if (fieldErrors.getValue() != null)
                  emailText.setError(TextUtils.join("\n", fieldErrors.getValue().getErrors()));
              } else if (fieldErrors.getKey().equals("first_name")) {
                if (fieldErrors.getValue() != null)
                  firstNameText.setError(TextUtils.join("\n", fieldErrors.getValue().getErrors()));
              } else if (fieldErrors.getKey().equals("last_name")) {
                if (fieldErrors.getValue() != null)
                  lastNameText.setError(TextUtils.join("\n", fieldErrors.getValue().getErrors()));
              } else if (fieldErrors.getKey().equals("password")) {
                if (fieldErrors.getValue() != null)
                  passwordText.setError(TextUtils.join("\n", fieldErrors.getValue().getErrors()));
              }
            }
          }
        } else {
          // Any other failure shows a connection-failed toast that includes the exception.
          ToastUtils.show(RegistrationActivity.this, e, R.string.connection_failed);
        }
      }

      @Override
      public void onSuccess(Customer user) {
        dialog.dismiss();
        // Replaces the typed email with the server's, because onAuthenticationResult reads it from
        // user as the account name.
        RegistrationActivity.this.user.setEmail(user.getEmail());
        onAuthenticationResult(true);
      }
    };

    registrationTask.execute();
  }

  /**
   * Called from both task outcomes. Only true finishes the activity; false leaves the form open.
   */
  public void onAuthenticationResult(boolean result) {

    if (result) {
      // The account name is the server's email, under which run() created the account.
      finishRegister(user.getEmail(), passwordText.getText().toString());
    } else {
      ToastUtils.show(this, R.string.invalid_login_or_password);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu optionMenu) {
    getSupportMenuInflater().inflate(R.menu.registration, optionMenu);

    // Kept so that updateEnablement can toggle this item as the fields change.
    nextStepItem = optionMenu.findItem(R.id.m_register);

    return true;
  }

  /**
   * Returns the account name and type, plus the access token when requested, to both the
   * AccountManager response and the activity result. It relies on userToken having been set by
   * run().
   */
  protected void finishRegister(String accountName, String accountPassword) {
    final Intent intent = new Intent();
    intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
    intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "pl.jallavan.polMotAuto");

    // The token is added only when the caller asked for this account type's token type.
    if ("pl.jallavan.polMotAuto".equals(authTokenType)) {
      intent.putExtra(AccountManager.KEY_AUTHTOKEN, userToken.getAccessToken());
    }

    // Delivers the result to the AccountManager caller, if there is one, before this activity's own
    // result is set.
    if (mAccountAuthenticatorResponse != null)
      mAccountAuthenticatorResponse.onResult(intent.getExtras());

    // Sends RESULT_OK with the same extras to whatever started this activity, then closes it.
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Account loader.
   */
  protected class AccountLoader extends ClientActivityTask<Customer> {

    protected AccountLoader(final Activity activity) {
      super(activity);
    }

    @Override
    protected Customer run(final android.accounts.Account account) throws IOException {
      // Fetches the current customer resource and stores it locally, returning the loaded
      // Customer.
      return customerResource.requestAndStore();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Reports a screen view each time the activity becomes visible, including returns from the
    // background.
    TrackerTask.trackScreen("RegistrationScreen");
  }

}
