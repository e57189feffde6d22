/*
 * Settings screen that shows the customer's profile fields, preferred department and preferred
 * language as preferences. On creation it injects its dependencies, then loadPreferenceFragment
 * either fetches the customer, copies four fields into the injected preferences and shows
 * ProfilePreferenceFragment with that customer, or, when not authenticated, shows the fragment
 * with no customer. While resumed, the fragment listens for preference changes and is the host's
 * dialog listener; an edited name, phone or email is put into the customer and sent through
 * editCustomer, and rolled back on cancel or failure. An email edit also re-creates the device
 * account under the new name. A language choice rebuilds the fragment and sets languageChanged,
 * which onPause turns into RESULT_OK.
 */
package pl.jallavan.mobile.ui.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AccountsException;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.inject.Inject;

import pl.jallavan.core.Customer;
import pl.jallavan.core.Department;
import pl.jallavan.core.service.CarBrandService;
import pl.jallavan.core.service.CustomerService;
import pl.jallavan.core.service.DepartmentService;
import pl.jallavan.mobile.AutoplusApplication;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.auth.ClientActivityTask;
import pl.jallavan.mobile.authenticator.AccountUtils;
import pl.jallavan.mobile.authenticator.LoginActivity;
import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.mobile.persistence.DepartmentResource;
import pl.jallavan.mobile.ui.DialogFragmentActivity;
import pl.jallavan.mobile.ui.DialogResultListener;
import pl.jallavan.mobile.ui.LightProgressDialog;
import pl.jallavan.mobile.ui.car.DepartmentDialog;
import pl.jallavan.mobile.ui.car.DepartmentDialogFragment;
import pl.jallavan.mobile.util.Ln;
import pl.jallavan.mobile.util.PreferenceUtils;
import pl.jallavan.mobile.util.SafeAsyncTask;
import pl.jallavan.mobile.util.ToastUtils;

/**
 * The injected fields are protected and the nested fragment is static, so the fragment reaches
 * them only through its host reference; the generated adapter also injects the
 * DialogFragmentActivity members.
 */
public class SettingsActivity extends DialogFragmentActivity {

    /**
     * getCustomer loads the record when the screen opens; editCustomer sends each profile edit
     * from the fragment.
     */
    @Inject
    protected CustomerService customerService;

    /**
     * getIsAuthenticated picks both whether the customer is fetched and which preference XML the
     * fragment loads.
     */
    @Inject
    protected CustomerResourceStore customerResourceStore;

    @Inject
    protected DepartmentService departmentService;

    /**
     * Only handed to DepartmentDialog when it is first created.
     */
    @Inject
    protected CarBrandService carBrandService;

    /**
     * Holds the preferred department: load() gives the dialog's current choice and the summary,
     * store() saves a dialog result.
     */
    @Inject
    protected DepartmentResource departmentResource;

    /**
     * Receives the four customer fields after a successful fetch in loadPreferenceFragment.
     */
    @Inject
    protected SharedPreferences sharedPreferences;

    /**
     * Read for the language dialog's current choice and the summary, written when the language
     * dialog returns a choice.
     */
    @Inject
    protected LanguagePreferences languagePreferences;

    /**
     * Set true only in refreshFragment, after a language dialog result, and read by the fragment's
     * onPause.
     */
    private boolean languageChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs first: a preference fragment restored in super.onCreate, and
        // loadPreferenceFragment, read customerResourceStore and the services.
        AutoplusApplication.getInstance().inject(this);
        super.onCreate(savedInstanceState);
        // Home as up makes the home item arrive in onOptionsItemSelected as android.R.id.home,
        // which closes the screen.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.page_settings);

        // In the authenticated case this only starts a task, so the fragment appears later, after
        // the customer has loaded.
        loadPreferenceFragment();
        this.languageChanged = false;
    }

    /**
     * Called from onCreate and again from refreshFragment. Both branches replace
     * android.R.id.content under the tag "preference_fragment", which refreshFragment uses to find
     * and remove the current fragment.
     */
    private void loadPreferenceFragment() {
        if (customerResourceStore.getIsAuthenticated()) {
            // get customer data
            new ClientActivityTask<Customer>(this) {
                @Override
                protected Customer run(Account account) throws IOException {
                    return customerService.getCustomer();
                }

                @Override
                protected void onSuccess(Customer customer) throws Exception {
                    // The four fields are written before the fragment exists, so its listener is
                    // not yet registered and these writes start no editCustomer call.
                    PreferenceUtils.save(sharedPreferences.edit().putString("pref_user_first_name", customer.getFirstName()));
                    PreferenceUtils.save(sharedPreferences.edit().putString("pref_user_last_name", customer.getLastName()));
                    PreferenceUtils.save(sharedPreferences.edit().putString("pref_user_email", customer.getEmail()));
                    PreferenceUtils.save(sharedPreferences.edit().putString("pref_user_phone_number", customer.getPhoneNumber()));

                    ProfilePreferenceFragment profilePreferenceFragment = new ProfilePreferenceFragment();
                    Bundle args = new Bundle();
                    // The fragment reads this customer in onCreate and changes it in place before
                    // each edit it sends.
                    args.putSerializable("customer", customer);
                    profilePreferenceFragment.setArguments(args);
                    getFragmentManager().beginTransaction().replace(android.R.id.content, profilePreferenceFragment, "preference_fragment").commit();
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    // The screen is closed, so it never shows a profile without a loaded customer.
                    ToastUtils.show(SettingsActivity.this, R.string.error_customer_load);
                    finish();
                }
            }.execute();
        }
        else {
            // An empty Bundle is still set, so getArguments() in the fragment is non-null and its
            // customer field becomes null.
            ProfilePreferenceFragment profilePreferenceFragment = new ProfilePreferenceFragment();
            Bundle args = new Bundle();
            profilePreferenceFragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(android.R.id.content, profilePreferenceFragment, "preference_fragment").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the home item is handled here; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                TrackerTask.trackClickEvent("SettingsScreen", "HomeButtton");
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle arguments) {
        // Dialogs created with the host as their activity report here; a result is passed on only
        // while a fragment is resumed and registered, otherwise it is dropped.
        if (listener != null) listener.onDialogResult(requestCode, resultCode, arguments);
    }

    /**
     * Set by the fragment in onResume and cleared in onPause, so it is non-null only while the
     * fragment is resumed.
     */
    protected DialogResultListener listener = null;

    public DialogResultListener getListener() {
        return listener;
    }

    public void setListener(DialogResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, so returning to the screen logs another screen view.
        TrackerTask.trackScreen("SettingsScreen");
    }

    /**
     * A public static class, so that the fragment manager can create it again; it reads the
     * activity's injected fields and calls loadPreferenceFragment through its host activity.
     */
    public static class ProfilePreferenceFragment extends PreferenceFragment implements
            SharedPreferences.OnSharedPreferenceChangeListener, DialogResultListener {
        /**
         * The latest profile-edit task; each edit replaces it, and the cancel listeners cancel
         * whichever task it holds when the dialog is cancelled.
         */
        ClientActivityTask<Customer> customerTask;
        /**
         * Taken from the arguments; each edit changes one field in place, so editCustomer receives
         * the whole record with the new value.
         */
        Customer customer;

        private DepartmentDialog departmentDialog;
        private LanguageDialog languageDialog;
        /**
         * Progress dialog of the current edit, reassigned on each edit and dismissed by that
         * edit's handlers.
         */
        AlertDialog dialog;
        private SettingsActivity host;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Assumes the fragment is attached to a SettingsActivity; the injected services are
            // read through this reference.
            host = (SettingsActivity) getActivity();
            Ln.d("Arguments: " + getArguments());
            Bundle args = getArguments();

            if (args.getSerializable("customer") == null) {
            }

            customer = (Customer) args.getSerializable("customer");

            // The email and phone listeners below are guarded by null checks, as either XML may
            // lack them; the department and language preferences are not guarded, so both XML
            // files must define them.
            if (!host.customerResourceStore.getIsAuthenticated()) {
                addPreferencesFromResource(R.xml.preference_profile);
            }
            else {
                addPreferencesFromResource(R.xml.preference_profile_authenticated);
            }

            if (findPreference("pref_user_email") != null) {
                findPreference("pref_user_email").setOnPreferenceChangeListener(
                        new Preference.OnPreferenceChangeListener() {
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                boolean result = Patterns.EMAIL_ADDRESS.matcher((String) newValue).matches();
                                if (!result) {
                                    ToastUtils.show(getActivity(), R.string.email_is_not_valid);
                                }
                                return result;
                            }
                        });
            }

            if (findPreference("pref_user_phone_number") != null) {
                findPreference("pref_user_phone_number").setOnPreferenceChangeListener(
                        new Preference.OnPreferenceChangeListener() {
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                boolean result;
                                String v = (String) newValue;
                                // An empty string is accepted, so the number can be cleared.
                                if(v.length() == 0) {
                                    result = true;
                                }
                                else {
                                    // The whole string must match: one or more digits or plus
                                    // signs, then one or more digits, hyphens or commas, so at
                                    // least two characters. "+48123" and "12-34" pass; "5", "-123"
                                    // and "12 34" fail.
                                    result = Pattern.matches("^[0-9\\+]{1,}[0-9\\-,]+$", v);
                                    if (!result) {
                                        ToastUtils.show(getActivity(), R.string.phone_number_is_not_valid);
                                    }
                                }
                                return result;
                            }
                        });
            }

            // The dialog is built once and reused; request code 10 is the one onDialogResult
            // handles as a department choice, and it opens with the stored department.
            findPreference("pref_preferred_department").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    TrackerTask.trackClickEvent("SettingsScreen", "SettingsPreferredDepartment");
                    if (departmentDialog == null) {
                        departmentDialog = new DepartmentDialog(host, 10, host.carBrandService, host.departmentService);
                    }
                    departmentDialog.show(null, host.departmentResource.load());
                    return true;
                }
            });

            // Request code 11 matches the language case in onDialogResult; the dialog opens with
            // the saved language.
            findPreference("pref_preferred_language").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    TrackerTask.trackClickEvent("SettingsScreen", "SettingsPreferredLanguage");
                    if(languageDialog == null) {
                        languageDialog = new LanguageDialog(host, 11);
                    }
                    languageDialog.show(host.languagePreferences.getSelectedLanguage());
                    return true;
                }
            });

            // Summaries are filled once here; afterwards only the affected preference is updated,
            // after a successful edit or a dialog result.
            updatePrefsSummary();
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // super runs first so a nested PreferenceScreen has opened its dialog before
            // initializeActionBar reads it; returning false lets default handling stand.
            super.onPreferenceTreeClick(preferenceScreen, preference);
            if (preference instanceof PreferenceScreen) {
                initializeActionBar((PreferenceScreen) preference);
                TrackerTask.trackClickEvent("SettingsScreen", "SettingsEditProfile");
            }
            return false;
        }

        /**
         * Makes the home-up button of a nested preference screen's dialog close that dialog. The
         * listener goes on the LinearLayout two levels up when the home view sits in a FrameLayout
         * inside one, on that FrameLayout when the grandparent is another type, and on the home
         * view itself when its parent is not a FrameLayout.
         */
        public void initializeActionBar(PreferenceScreen preferenceScreen) {
            final Dialog dialog = preferenceScreen.getDialog();

            // Nothing happens when the screen has not opened a dialog.
            if (dialog != null) {
                dialog.getActionBar().setDisplayHomeAsUpEnabled(true);

                View homeBtn = dialog.findViewById(android.R.id.home);
                if (homeBtn != null) {
                    View.OnClickListener dismissDialogClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TrackerTask.trackClickEvent("SettingsScreen", "HomeButtton");
                            dialog.dismiss();
                        }
                    };

                    ViewParent homeBtnContainer = homeBtn.getParent();
                    if (homeBtnContainer instanceof FrameLayout) {
                        ViewGroup containerParent = (ViewGroup) homeBtnContainer.getParent();
                        if (containerParent instanceof LinearLayout) {
                            ((LinearLayout) containerParent).setOnClickListener(dismissDialogClickListener);
                        }
                        else {
                            ((FrameLayout) homeBtnContainer).setOnClickListener(dismissDialogClickListener);
                        }
                    }
                    else {
                        homeBtn.setOnClickListener(dismissDialogClickListener);
                    }
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Both registrations last only while resumed; restore checks isResumed so it does not
            // register while paused, as onResume registers again.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            host.setListener(this);
        }

        @Override
        public void onPause() {
            // Unregistering before super.onPause means no edit is sent for changes made while
            // paused.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            host.setListener(null);

            // languageChanged becomes true only after a language change, so callers learn that the
            // UI language was changed.
            if(host.languageChanged) host.setResult(Activity.RESULT_OK);
            super.onPause();
        }

        /**
         * Handles four profile keys the same way; any other key is ignored. The old value is kept,
         * the new one is set on the customer, and a cancellable progress dialog covers
         * editCustomer; on cancel or failure the preference and the customer field get the old
         * value back, and on success the summary shows the new one. For example, first name "Anna"
         * changed to "Ann": origValue is "Anna"; if the task fails, "Anna" is written back through
         * restore and set on the customer again.
         */
        @SuppressWarnings("unchecked")
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {

            if (key.equals("pref_user_first_name")) {
                final String origValue = customer.getFirstName();
                // A missing key gives "" rather than null.
                customer.setFirstName(sharedPreferences.getString(key, ""));

                dialog = LightProgressDialog.create(host, R.string.customer_update);
                dialog.setCancelable(true);
                // Cancelling the dialog cancels the running task with interruption and rolls the
                // change back, as on failure.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (customerTask != null) {
                            customerTask.cancel(true);
                            restore(sharedPreferences, key, origValue);
                            customer.setFirstName(origValue);
                        }
                    }
                });
                dialog.show();

                customerTask = new ClientActivityTask<Customer>(getActivity()) {

                    @Override
                    protected Customer run(Account account) throws IOException {
                        // The returned Customer is not stored; the fragment keeps its locally
                        // edited copy.
                        return host.customerService.editCustomer(customer);
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        dialog.dismiss();
                        restore(sharedPreferences, key, origValue);
                        customer.setFirstName(origValue);
                        ToastUtils.show(getActivity(), e, R.string.error_customer_update);
                    }

                    public void onSuccess(Customer customer) {
                        dialog.dismiss();
                        // The summary is read from the preferences, which already hold the new
                        // value.
                        updatePrefSummary(sharedPreferences, key);
                    }
                };
                customerTask.execute();
            }
            else if (key.equals("pref_user_last_name")) {
                final String origValue = customer.getLastName();
                // Same steps as the first-name case, applied to the last name.
                customer.setLastName(sharedPreferences.getString(key, ""));

                dialog = LightProgressDialog.create(host, R.string.customer_update);
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (customerTask != null) {
                            customerTask.cancel(true);
                            restore(sharedPreferences, key, origValue);
                            customer.setLastName(origValue);
                        }
                    }
                });
                dialog.show();

                customerTask = new ClientActivityTask<Customer>(getActivity()) {

                    @Override
                    protected Customer run(Account account) throws IOException {
                        return host.customerService.editCustomer(customer);
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        dialog.dismiss();
                        restore(sharedPreferences, key, origValue);
                        customer.setLastName(origValue);
                        ToastUtils.show(getActivity(), e, R.string.error_customer_update);
                    }

                    public void onSuccess(Customer customer) {
                        dialog.dismiss();
                        updatePrefSummary(sharedPreferences, key);
                    }
                };
                customerTask.execute();
            }
            else if (key.equals("pref_user_phone_number")) {
                final String origValue = customer.getPhoneNumber();
                // Same steps as the first-name case, applied to the phone number after it passed
                // the pattern check.
                customer.setPhoneNumber(sharedPreferences.getString(key, ""));

                dialog = LightProgressDialog.create(host, R.string.customer_update);
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (customerTask != null) {
                            customerTask.cancel(true);
                            restore(sharedPreferences, key, origValue);
                            customer.setPhoneNumber(origValue);
                        }
                    }
                });
                dialog.show();

                customerTask = new ClientActivityTask<Customer>(getActivity()) {

                    @Override
                    protected Customer run(Account account) throws IOException {
                        return host.customerService.editCustomer(customer);
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        dialog.dismiss();
                        restore(sharedPreferences, key, origValue);
                        customer.setPhoneNumber(origValue);
                        ToastUtils.show(getActivity(), e, R.string.error_customer_update);
                    }

                    public void onSuccess(Customer customer) {
                        dialog.dismiss();
                        updatePrefSummary(sharedPreferences, key);
                    }
                };
                customerTask.execute();
            }
            else if (key.equals("pref_user_email")) {
                final String origValue = customer.getEmail();
                // Same steps as the other fields; success also moves the device account to the new
                // email.
                customer.setEmail(sharedPreferences.getString(key, ""));

                dialog = LightProgressDialog.create(host, R.string.customer_update);
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (customerTask != null) {
                            customerTask.cancel(true);
                            restore(sharedPreferences, key, origValue);
                            customer.setEmail(origValue);
                        }
                    }
                });
                dialog.show();

                customerTask = new ClientActivityTask<Customer>(getActivity()) {

                    @Override
                    protected Customer run(Account account) throws IOException {
                        return host.customerService.editCustomer(customer);
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        dialog.dismiss();
                        restore(sharedPreferences, key, origValue);
                        customer.setEmail(origValue);
                        ToastUtils.show(getActivity(), e, R.string.error_customer_update);
                    }

                    @Override
                    public void onSuccess(final Customer customer) throws IOException, AccountsException {
                        dialog.dismiss();

                        // call reads the current account's auth token from its user data and the
                        // value stored as its password (kept as refreshToken), then asks
                        // AccountManager to remove the account.
                        new SafeAsyncTask<Void>() {
                            @Override
                            public Void call() throws Exception {
                                AccountManager manager = AccountManager.get(getActivity());
                                Account account = AccountUtils.getAccount(manager, getActivity());
                                final String authToken = manager.getUserData(account, AccountManager.KEY_AUTHTOKEN);
                                final String refreshToken = manager.getPassword(account);

                                // Runs after removal; when removal reports true, an account of the
                                // same type named by the new email is added with the same password
                                // and auth token, and sync is set up for it. When it reports
                                // false, no account is added; exceptions are only logged.
                                AccountManagerCallback<Boolean> callback = new AccountManagerCallback<Boolean>() {
                                    @Override
                                    public void run(AccountManagerFuture<Boolean> future) {
                                        try {
                                            // Once the old account is removed, re-create it under the new email
                                            if (future.getResult()) {
                                                Account account = new Account(customer.getEmail(), "pl.jallavan.polMotAuto");
                                                Bundle bundle = new Bundle();
                                                bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                                                bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "pl.jallavan.polMotAuto");
                                                bundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);

                                                // The auth token is passed both in the user-data
                                                // bundle and by setUserData, so the new account's
                                                // user data holds it under KEY_AUTHTOKEN.
                                                manager.addAccountExplicitly(account, refreshToken, bundle);
                                                manager.setUserData(account, AccountManager.KEY_AUTHTOKEN, authToken);
                                                LoginActivity.configureSyncFor(account);
                                            }
                                        } catch (OperationCanceledException e) {
                                            Ln.e(e, "removeUserohh snap");
                                        } catch (AuthenticatorException e) {
                                            Ln.e(e, "removeUser ohh wtf?");
                                        } catch (IOException e) {
                                            Ln.e(e, "removeUser ohh FTW!");
                                        } catch (Exception e) {
                                            Ln.e(e, "removeUser BURN !!!!");
                                        }
                                    }
                                };
                                // With a null handler, AccountManager calls the callback on the
                                // main thread; call returns at once, so onSuccess can run before
                                // the account is re-created.
                                manager.removeAccount(account, callback, null);
                                return null;
                            }

                            @Override
                            protected void onException(Exception e) throws RuntimeException {
                                dialog.dismiss();
                                Ln.d(e,"Exception changing user email");
                            }

                            @Override
                            protected void onSuccess(Void aVoid) throws Exception {
                                dialog.dismiss();
                                // The email summary is set once the removal request has been
                                // issued.
                                updatePrefSummary(sharedPreferences, key);
                            }
                        }.execute();
                    }
                };
                customerTask.execute();
            }
        }

        /**
         * Puts back the value an edit had replaced. The change listener is off meanwhile, so that
         * the old value is not sent as a new edit.
         */
        private void restore(SharedPreferences sharedPreferences, String key, String value) {
            // Writing the old value would otherwise fire onSharedPreferenceChanged and send it as
            // a new edit.
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            PreferenceUtils.save(sharedPreferences.edit().putString(key, value));
            if (isResumed()) sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }

        /**
         * Fills every summary from the fragment's preferences; each helper skips a preference
         * missing from the loaded XML.
         */
        protected void updatePrefsSummary() {
            updatePrefSummary(getPreferenceManager().getSharedPreferences(), "pref_user_first_name");
            updatePrefSummary(getPreferenceManager().getSharedPreferences(), "pref_user_last_name");
            updatePrefSummary(getPreferenceManager().getSharedPreferences(), "pref_user_email");
            updatePrefSummary(getPreferenceManager().getSharedPreferences(), "pref_user_phone_number");

            updateDepartmentSummary();
            updateLanguageSummary();
        }

        protected void updatePrefSummary(SharedPreferences sharedPreferences, String key) {
            // A key absent from the loaded XML is skipped; a key with no stored value shows "".
            Preference pref = findPreference(key);
            if (pref != null) {
                pref.setSummary(sharedPreferences.getString(key, ""));
            }
        }

        protected void updateDepartmentSummary() {
            Preference pref = findPreference("pref_preferred_department");
            // load() is called once for the null check and again for the name.
            if (pref != null && host.departmentResource.load() != null) {
                pref.setSummary(host.departmentResource.load().getName());
            }
        }

        protected void updateLanguageSummary() {
            Preference pref = findPreference("pref_preferred_language");
            if (pref != null && host.languagePreferences.getSelectedLanguage() != null) {
                // getResourceName gives a string resource id, so the summary follows the current
                // UI language.
                pref.setSummary(getString(host.languagePreferences.getSelectedLanguage().getResourceName()));
            }
        }

        @Override
        public void onDialogResult(int requestCode, int resultCode, Bundle arguments) {
            // A cancelled or failed dialog changes nothing.
            if (Activity.RESULT_OK == resultCode) {
                switch (requestCode) {
                    case 10:

                        Department selectedDepartment = DepartmentDialogFragment.getSelected(arguments);
                        Ln.d(selectedDepartment);
                        // A null selection stores an empty Department instead of leaving the old
                        // one, which clears the stored choice.
                        if(selectedDepartment == null) {
                            host.departmentResource.store(new Department());
                        } else {
                            host.departmentResource.store(selectedDepartment);
                        }
                        updateDepartmentSummary();
                        break;
                    case 11:

                        LanguagePreferences.Language selectedLanguage = LanguageDialogFragment.getSelected(arguments);
                        Ln.d(selectedLanguage);
                        // The configuration is updated only for a real selection, but the summary
                        // and the rebuild below run in both cases.
                        if(selectedLanguage != null) {
                            host.languagePreferences.saveLanguage(selectedLanguage);
                            host.languagePreferences.updateLanguageConfiguration(getActivity());
                        }
                        updateLanguageSummary();
                        refreshFragment();
                        break;
                    default:
                        break;

                }
            }
        }

        /**
         * Rebuilds the screen so its texts come from the updated language configuration: the title
         * is set again, the tagged fragment is removed, loadPreferenceFragment adds a new one and,
         * when authenticated, fetches the customer again. It then marks languageChanged so onPause
         * sets RESULT_OK.
         */
        private void refreshFragment() {
            host.getSupportActionBar().setTitle(R.string.page_settings);
            Fragment frg = getFragmentManager().findFragmentByTag("preference_fragment");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(frg);
            ft.commit();
            host.loadPreferenceFragment();
            host.languageChanged = true;
        }
    }

}
