/*
 * Binds the six EditText fields of a RegistrationActivity by finding each layout id through the
 * given Views.Finder on source and casting the result. The casts assume every found view is an
 * EditText, and the fields are filled in the fixed order the form lists them.
 */
package pl.jallavan.mobile.authenticator;

import android.view.View;
import android.widget.EditText;

import butterknife.Views;

import pl.jallavan.mobile.R;

public class RegistrationActivity$$ViewInjector {
  public static void inject(Views.Finder finder, final pl.jallavan.mobile.authenticator.RegistrationActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.et_first_name);
    target.firstNameText = (EditText) view;
    view = finder.findById(source, R.id.et_last_name);
    target.lastNameText = (EditText) view;
    view = finder.findById(source, R.id.et_email);
    target.emailText = (EditText) view;
    view = finder.findById(source, R.id.et_password);
    target.passwordText = (EditText) view;
    view = finder.findById(source, R.id.et_password_repeat);
    target.passwordRepeatText = (EditText) view;
    view = finder.findById(source, R.id.et_phone_number);
    target.phoneNumberText = (EditText) view;
  }
}
