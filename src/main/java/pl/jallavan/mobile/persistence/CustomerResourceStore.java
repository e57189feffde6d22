/*
 * Keeps the customer's profile fields and an authenticated flag in SharedPreferences. Changing the
 * flag also notifies EventReceiver by broadcast.
 */
package pl.jallavan.mobile.persistence;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import pl.jallavan.core.Customer;
import pl.jallavan.mobile.ui.notification.receiver.EventReceiver;

/**
 * CustomerResourceStore.
 * <p/>
 * Provides access to customer data.
 */
public class CustomerResourceStore {

    private final SharedPreferences prefs;

    public CustomerResourceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void store(Customer customer) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("customer.id", customer.getId());
        editor.putString("customer.first_name", customer.getFirstName());
        editor.putString("customer.last_name", customer.getLastName());
        editor.putString("customer.email", customer.getEmail());
        editor.putString("customer.phone_number", customer.getPhoneNumber());

        // commit writes all five keys in one batch before returning.
        editor.commit();
    }

    public boolean getIsAuthenticated() {
        // Reads false until setIsAuthenticated has stored a value.
        return prefs.getBoolean("customer.is_authenticated", false);
    }
    
    public void setIsAuthenticated(boolean isAuthenticated, Context context) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("customer.is_authenticated", isAuthenticated);

        // The flag is committed before the broadcast, so any receiver that reads these preferences
        // sees the new value.
        editor.commit();

        Intent intent = new Intent(context, EventReceiver.class);
        // The explicit intent is delivered only to EventReceiver. Its "log" extra carries 1 for
        // authenticated and 0 otherwise.
        if (isAuthenticated) {
            intent.putExtra("log", 1);
        } else {
            intent.putExtra("log", 0);
        }
        context.sendBroadcast(intent);
    }

   
}
