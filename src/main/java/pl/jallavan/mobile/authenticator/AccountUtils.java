/*
 * Finds the app's account in the Android AccountManager. It either returns the first account found
 * or, when given an Activity, prompts the user to add one until one exists. Every checked lookup
 * first confirms, once per process, that the account type is served by an authenticator whose
 * package name equals the type. If not, it raises AuthenticatorConflictException, and with an
 * activity a dialog reports it and closes the activity. Account lists are also filtered to those
 * whose password this app may read.
 */
package pl.jallavan.mobile.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AccountsException;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ui.LightAlertDialog;
import pl.jallavan.mobile.util.Ln;

public class AccountUtils {

    /**
     * Signals that the type's authenticator is not in the expected package, or that accounts exist
     * but none has a readable password. Because it is an IOException, it must be caught before the
     * general IOException handlers below.
     */
    public static class AuthenticatorConflictException extends IOException {
        private static final long serialVersionUID = 3993018412814585042L;
    }

    /**
     * Cached result of hasAuthenticator. Once set, the authenticator list is not queried again for
     * the life of the process.
     */
    private static boolean AUTHENTICATOR_CHECKED = false;
    private static boolean HAS_AUTHENTICATOR = false;

    public static boolean hasAuthenticator(final AccountManager am) {
        if (!AUTHENTICATOR_CHECKED) {
            final AuthenticatorDescription[] types = am.getAuthenticatorTypes();
            if (types != null && types.length > 0) {
                for (final AuthenticatorDescription type : types) {
                    if (type != null) {
                        // The first description with the matching type decides the result. The
                        // loop stops there even when its package differs, leaving
                        // HAS_AUTHENTICATOR false.
                        if ("pl.jallavan.polMotAuto".equals(type.type)) {
                            HAS_AUTHENTICATOR = "pl.jallavan.polMotAuto".equals(type.packageName);
                            break;
                        }
                    }
                }
            }
            AUTHENTICATOR_CHECKED = true;
        }
        return HAS_AUTHENTICATOR;
    }

    /**
     * Returns the first account of the type without authenticator or password checks, or null when
     * there is none.
     */
    public static Account getAccount(Context context) {
        Account account = null;
        final Account[] accounts = AccountManager.get(context).getAccountsByType("pl.jallavan.polMotAuto");
        if (accounts.length > 0) {
            account = accounts[0];
        }
        return account;
    }

    private static Account[] getAccounts(final AccountManager am) throws OperationCanceledException, AuthenticatorException,
            IOException {
        // No required features and no callback are given. getResult blocks until the list is
        // ready, so this must not run on the main thread.
        final AccountManagerFuture<Account[]> future =
                am.getAccountsByTypeAndFeatures("pl.jallavan.polMotAuto", null, null, null);
        final Account[] accounts = future.getResult();
        if (accounts != null && accounts.length > 0) {
            return getPasswordAccessibleAccounts(am, accounts);
        } else {
            return new Account[0];
        }
    }

    private static Account[] getPasswordAccessibleAccounts(final AccountManager am, final Account[] accounts)
            throws AuthenticatorConflictException {
        final List<Account> found = new ArrayList<Account>(accounts.length);
        boolean conflict = false;
        for (final Account account : accounts) {
            try {
                am.getPassword(account);
                found.add(account);
            } catch (final SecurityException ex) {
                // Password of this account is not readable by this app
                conflict = true;
                Ln.e(ex);
            }
        }
        // Example: of three accounts where one throws SecurityException, two are returned. If all
        // three throw, the conflict exception is raised instead of returning an empty array. Empty
        // input returns an empty array.
        if (found.isEmpty() && conflict) {
            throw new AuthenticatorConflictException();
        }
        return found.toArray(new Account[found.size()]);
    }

    public static Account getAccount(final AccountManager am, final Activity activity) throws IOException, AccountsException {
        Ln.d("Getting account");

        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null");
        }
        if (activity.isFinishing()) {
            throw new OperationCanceledException();
        }

        Account[] accounts;
        try {
            if (!AccountUtils.hasAuthenticator(am)) {
                throw new AuthenticatorConflictException();
            }
            // Each pass either ends with a readable account or starts the add-account flow and
            // looks again.
            while (true) {
                accounts = getAccounts(am);
                if (accounts.length == 0) {
                    Ln.d("No AutoPlus accounts for activity=" + activity);

                    // Passing the activity lets AccountManager start the login screen itself. A
                    // cancelled login makes getResult throw OperationCanceledException, which
                    // leaves the loop.
                    final AccountManagerFuture<Bundle> future =
                            am.addAccount("pl.jallavan.polMotAuto", null, null, null, activity, null, null);
                    // Wait for the activity to return
                    final Bundle result = future.getResult();

                    Ln.d("Added account " + result.getString(AccountManager.KEY_ACCOUNT_NAME));
                } else {
                    break;
                }
            }
        } catch (OperationCanceledException e) {
            /*
             * User canceled account setup or activity is finishing
             */
            Ln.d("Excepting retrieving account", e);
            // OperationCanceledException extends AccountsException, so its handler must come
            // first. The activity is finished before rethrowing.
            activity.finish();
            throw e;
        } catch (AccountsException e) {
            Ln.d("Excepting retrieving account", e);
            throw e;
        } catch (AuthenticatorConflictException ex) {
            // Posted to the UI thread because this method blocks and may be running on another
            // thread, while dialogs must be shown on the UI thread.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showConflictMessage(activity);
                }
            });
            throw ex;
        } catch (IOException e) {
            Ln.d("Excepting retrieving account", e);
            throw e;
        }

        Ln.d("Returning account " + accounts[0].name);

        return accounts[0];
    }

    /**
     * Unlike the activity variant, this never prompts to add an account: an empty list becomes a
     * NoAccountException.
     */
    public static Account getAccount(final AccountManager am, final Context context) throws IOException, AccountsException {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        final Account[] accounts;
        try {
            if (!hasAuthenticator(am)) {
                throw new AuthenticatorConflictException();
            }
            accounts = getAccounts(am);
            if (accounts.length == 0) {
                throw new NoAccountException("None accounts");
            }
        } catch (OperationCanceledException e) {
            Ln.d(e);
            throw e;
        } catch (AccountsException e) {
            // The no-account case is rethrown without a log entry; other account errors are logged
            // first.
            if (!(e instanceof NoAccountException)) {
                Ln.d(e);
            }
            throw e;
        } catch (AuthenticatorConflictException ex) {
            throw ex;
        } catch (IOException e) {
            Ln.d(e);
            throw e;
        }

        return accounts[0];
    }

    /**
     * Both cancelling the dialog and pressing OK finish the activity.
     */
    public static void showConflictMessage(final Activity activity) {
        final AlertDialog dialog = LightAlertDialog.create(activity);
        dialog.setTitle(activity.getString(R.string.authenticator_conflict_title));
        dialog.setMessage(activity.getString(R.string.authenticator_conflict_message));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
        dialog.show();
    }
}
