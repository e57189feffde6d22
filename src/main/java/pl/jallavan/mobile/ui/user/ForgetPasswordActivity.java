/*
 * Asks the server to reset a password by e-mail. The send button works only while the trimmed
 * field holds text, and a click runs the request in a progress dialog task. On success it shows a
 * toast and returns to sign-in, and on failure it shows a toast and stays. Back and Up also lead
 * to sign-in, through backToLogin.
 */
package pl.jallavan.mobile.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;

import javax.inject.Inject;

import pl.jallavan.core.service.CustomerService;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.authenticator.LoginActivity;
import pl.jallavan.mobile.ui.AutoplusActivity;
import pl.jallavan.mobile.ui.ProgressDialogTask;
import pl.jallavan.mobile.ui.TextWatcherAdapter;
import pl.jallavan.mobile.util.ToastUtils;

/**
 * Asks the server to reset the password of the account with the given e-mail, then returns to
 * sign-in.
 */
public class ForgetPasswordActivity extends AutoplusActivity {

    @Inject
    protected CustomerService customerService;

    private EditText emailText;

    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.page_forget_password);
        setContentView(R.layout.forget_password);
        emailText = (EditText) findViewById(R.id.et_email);
        sendButton = (Button) findViewById(R.id.b_send);
        // The button starts disabled because the watcher fires only on later edits, and without
        // this an untouched empty field would allow a send.
        sendButton.setEnabled(false);
        emailText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trimming keeps whitespace-only input such as two spaces from enabling the
                // button, and the click handler trims the same way before it sends.
                sendButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(emailText.getText().toString().trim());
            }
        });
    }

    private void send(final String email) {
        new ProgressDialogTask<Void>(this) {
            @Override
            protected Void run() throws IOException {
                return customerService.resetCustomerPassword(email);
            }

            @Override
            protected void onSuccess(Void result) throws Exception {
                super.onSuccess(result);
                ToastUtils.show(ForgetPasswordActivity.this, R.string.password_reset_sent);
                backToLogin();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtils.show(ForgetPasswordActivity.this, e, R.string.password_reset_failed);
            }

            @Override
            public void execute() {
                // The indeterminate dialog is shown before super.execute starts the task, so it is
                // already up while the request runs.
                showIndeterminate(R.string.sending);
                super.execute();
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        backToLogin();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backToLogin();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void backToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // With CLEAR_TOP, when a LoginActivity already exists in the task, the activities above it
        // are closed instead of a new sign-in screen being stacked on this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        // The left-to-right slide makes the switch look like a step back.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
