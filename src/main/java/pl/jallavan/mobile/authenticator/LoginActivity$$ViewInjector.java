/*
 * Binds the login layout's views to a LoginActivity: for each of five view ids it looks the view
 * up in the source through the given finder and casts it into the matching field of the target.
 * Each cast expects the layout to declare that id with the same widget type.
 */
package pl.jallavan.mobile.authenticator;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Views;

import pl.jallavan.mobile.R;

public class LoginActivity$$ViewInjector {
    public static void inject(Views.Finder finder, final pl.jallavan.mobile.authenticator.LoginActivity target, Object source) {
        View view;
        view = finder.findById(source, R.id.b_login);
        target.loginButton = (android.widget.Button) view;
        view = finder.findById(source, R.id.et_email);
        target.emailText = (AutoCompleteTextView) view;
        view = finder.findById(source, R.id.et_password);
        target.passwordText = (EditText) view;
        view = finder.findById(source, R.id.tv_sign_up);
        target.signUpText = (TextView) view;
        view = finder.findById(source, R.id.tv_forget_password);
        target.forgetPasswordText = (TextView) view;
    }

}
