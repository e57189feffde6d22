/*
 * Robolectric tests of the settings screen against the replacement server that AppRule starts.
 * They drive the UI as a user would: build SettingsActivity, wait until its preference fragment
 * (tag "preference_fragment") is resumed, tap list rows found by their visible text, type into an
 * EditTextPreference dialog and press OK. Work posted to the main thread is run by idling the main
 * looper. Anything that finishes later is polled with Await.until. Results are checked in the
 * default shared preferences, in toasts, in the account manager and, through customerOnServer, in
 * the server's own record.
 */
package pl.jallavan.mobile.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.jallavan.core.Customer;
import pl.jallavan.core.service.CustomerService;
import pl.jallavan.mobile.AppRule;
import pl.jallavan.mobile.Await;
import pl.jallavan.mobile.DefaultClient;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ShadowSyncManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * AppRule's setup also resets ShadowSyncManager's pending syncs and listeners and registers
     * the app's account authenticator, so no sync request or listener carries over from another
     * test.
     */
    @Rule
    public final AppRule server = new AppRule();

    private final AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());

    @Test
    public void theProfileIsFilledFromTheServerAndAnEditIsSent() throws Exception {
        // signIn registers Jan Nowak with phone 600100200 and stores the server's record in the
        // preferences, which is where the screen's summaries come from.
        Account account = server.signIn("jan@example.com", "secret1");
        PreferenceFragment settings = open();
        assertEquals("Nowak", settings.findPreference("pref_user_last_name").getSummary());
        edit(settings, "pref_user_first_name", "Janek");
        // Polled because the summary is checked only after Await has idled the main looper, for up
        // to 20 seconds.
        Await.until(() -> "Janek".equals(settings.findPreference("pref_user_first_name").getSummary()));
        assertEquals("Janek", customerOnServer(account).getFirstName());
    }

    @Test
    public void theDepartmentAndTheLanguageArePickedAndHomeIsRebuiltInIt() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity before = home.get();
        click(listIn(before.findViewById(R.id.fl_menu)), "Settings");
        // The home menu opens settings for a result; request code 11 is what later lets home react
        // to the settings activity's result.
        ShadowActivity.IntentForResult started = shadowOf(before).getNextStartedActivityForResult();
        assertEquals(11, started.requestCode);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup();
        SettingsActivity activity = controller.get();
        PreferenceFragment settings = fragment(activity);

        click(settings.getListView(), "Preferred department");
        click(dialogList(activity), "Salon Krakow");
        Await.until(() -> "Salon Krakow".equals(settings.findPreference("pref_preferred_department").getSummary()));

        click(settings.getListView(), "Language");
        click(dialogList(activity), "Polski");
        // Picking a language replaces the fragment, so the wait is for a resumed fragment that is
        // a different instance from settings.
        Await.until(() -> fragment(activity) != settings && fragment(activity).isResumed());
        assertEquals("Polski", fragment(activity).findPreference("pref_preferred_language").getSummary());
        assertEquals("Preferowany oddział", fragment(activity).findPreference("pref_preferred_department").getTitle());

        activity.onBackPressed();
        // The two controllers are not linked, so the settings result is handed to the home
        // activity by hand before the looper runs the reaction.
        shadowOf(before).receiveResult(started.intent, shadowOf(activity).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // A new instance behind the same controller shows that home was rebuilt, and the Polish
        // "Ustawienia" row shows it was rebuilt in the chosen language.
        assertNotSame(before, home.get());
        click(listIn(home.get().findViewById(R.id.fl_menu)), "Ustawienia");
    }

    @Test
    public void anInvalidEmailOrPhoneNumberIsRefusedWithTheScreensMessage() throws Exception {
        Account account = server.signIn("jan@example.com", "secret1");
        PreferenceFragment settings = open();
        edit(settings, "pref_user_email", "jan-at-example");
        // Checked at once with no wait, so the refusal toast is shown on the main thread during
        // the OK click.
        assertEquals(settings.getString(R.string.email_is_not_valid), ShadowToast.getTextOfLatestToast());
        edit(settings, "pref_user_phone_number", "5");
        assertEquals(settings.getString(R.string.phone_number_is_not_valid), ShadowToast.getTextOfLatestToast());
        assertEquals("jan@example.com", prefs().getString("pref_user_email", null));
        assertEquals("600100200", prefs().getString("pref_user_phone_number", null));
        assertEquals("jan@example.com", customerOnServer(account).getEmail());
    }

    @Test
    public void aFailedUpdatePutsTheOldValueBack() throws Exception {
        Account account = server.signIn("jan@example.com", "secret1");
        PreferenceFragment settings = open();
        // A blank first name makes the update fail, as the error toast asserted next shows; the
        // preference then returns to "Jan".
        edit(settings, "pref_user_first_name", " ");
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(settings.getString(R.string.error_customer_update), ShadowToast.getTextOfLatestToast());
        Await.until(() -> "Jan".equals(prefs().getString("pref_user_first_name", null)));
        assertEquals("Jan", customerOnServer(account).getFirstName());
        // Putting a cancelled edit's old value back sends no edit of its own.
        edit(settings, "pref_user_last_name", "Kowalski");
        // The count is taken before cancelling; the same count after idling shows that the cancel
        // opened no further dialog, and "Kowalski", never confirmed, is not stored.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("Nowak", prefs().getString("pref_user_last_name", null));
    }

    @Test
    public void theSettingsScreenOutlivesARotation() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // recreate destroys and rebuilds the activity as a rotation would, so the fragment is
        // looked up again through the new activity.
        controller.recreate();
        SettingsActivity activity = controller.get();
        Await.until(() -> fragment(activity) != null && fragment(activity).isResumed());
        click(fragment(activity).getListView(), "Preferred department");
        click(dialogList(activity), "Salon Krakow");
        Await.until(() -> "Salon Krakow".equals(fragment(activity).findPreference("pref_preferred_department").getSummary()));
    }

    @Test
    public void anEmailChangeRenamesTheAccountKeepingItsTokens() throws Exception {
        Account account = server.signIn("jan@example.com", "secret1");
        // The tokens are read before the edit so the renamed account can be checked to hold the
        // same refresh token (password) and access token (user data).
        String access = accounts.getUserData(account, AccountManager.KEY_AUTHTOKEN);
        String refresh = accounts.getPassword(account);
        edit(open(), "pref_user_email", "janek@example.com");
        Account renamed = new Account("janek@example.com", "pl.jallavan.polMotAuto");
        // Exactly one account of the type must remain, the renamed one, so the old account is gone
        // rather than kept beside it.
        Await.until(() -> Arrays.asList(accounts.getAccountsByType(renamed.type)).equals(Arrays.asList(renamed)));
        assertEquals(refresh, accounts.getPassword(renamed));
        assertEquals(access, accounts.getUserData(renamed, AccountManager.KEY_AUTHTOKEN));
        assertEquals(1, ContentResolver.getIsSyncable(renamed, "pl.jallavan.polMotAuto.userData"));
        // The renamed account must be syncable for the user data authority, with a sync requested
        // that has not run yet.
        assertTrue(ShadowSyncManager.isRequested("pl.jallavan.polMotAuto.userData"));
        assertEquals("janek@example.com", customerOnServer(renamed).getEmail());
    }

    private static SharedPreferences prefs() {
        // The default shared preferences, where signIn's CustomerResourceStore keeps the customer
        // and the preferences keep their values.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private PreferenceFragment open() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The fragment may be added after setup returns, so its lookup is polled until it exists
        // and is resumed.
        Await.until(() -> fragment(activity) != null && fragment(activity).isResumed());
        return fragment(activity);
    }

    private static PreferenceFragment fragment(Activity activity) {
        // Found through the platform fragment manager; the single-choice dialog is found through
        // the support one instead.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("preference_fragment");
    }

    /** Opens "edit profile", then the field, types the value and presses OK. */
    private static void edit(PreferenceFragment settings, String key, String value) {
        // The profile is a nested PreferenceScreen, so its fields are rows in that screen's own
        // dialog list, tapped there by title.
        PreferenceScreen profile = (PreferenceScreen) settings.findPreference("pref_edit_profile");
        click(settings.getListView(), "Edit profile");
        EditTextPreference field = (EditTextPreference) settings.findPreference(key);
        click((ListView) profile.getDialog().findViewById(android.R.id.list), field.getTitle().toString());
        field.getEditText().setText(value);
        ((AlertDialog) field.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK click posted to the main thread; anything that finishes later is left
        // to the caller to await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the single-choice dialog the activity shows. */
    private static ListView dialogList(SettingsActivity activity) throws Exception {
        // The dialog fragment is shown asynchronously, so its tag is polled before it is cast and
        // used.
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("single_choice_dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("single_choice_dialog");
        return listIn(dialog.getDialog().getWindow().getDecorView());
    }

    /** Taps the row of the list that shows the text. */
    private static void click(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter rather than taken from the list's children,
            // so rows not laid out on screen are still found.
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // No row showing exactly this text fails the test, naming the text.
        fail("no row " + text);
    }

    /**
     * True when the view, or any TextView inside it at any depth, shows exactly this text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView)
            return text.equals(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /**
     * Depth-first search returning the first ListView met, or null when the tree has none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null)
                    return list;
            }
        return null;
    }

    private Customer customerOnServer(Account account) throws Exception {
        DefaultClient client = new DefaultClient();
        // A new client carrying only the account's stored access token, so the customer is read as
        // the server holds it, not from the app's preferences.
        client.setOAuth2Token(accounts.getUserData(account, AccountManager.KEY_AUTHTOKEN));
        return new CustomerService(client).getCustomer();
    }
}
