/*
 * Collects a title from a fixed list and a free-text body for one car and sends them as a type 1
 * Message through SendMessageTask. A text watcher keeps the send item in step with
 * sendMessageEnabled, which needs a non-empty body, and the editor's Done action sends under the
 * same condition. On success the activity returns RESULT_OK to its caller, finishes and shows a
 * toast whose text comes from getSuccessMessageResource. Subclasses can override that method and
 * prepareMessage. Only the car id is saved across recreation.
 */
package pl.jallavan.mobile.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import javax.inject.Inject;

import pl.jallavan.core.Message;
import pl.jallavan.core.service.MessageService;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.ui.DialogFragmentActivity;
import pl.jallavan.mobile.ui.TextWatcherAdapter;
import pl.jallavan.mobile.util.ToastUtils;

/**
 * Activity for sending messages to service advisor
 */
public class ServiceAdvisorMessageActivity extends DialogFragmentActivity {

  @Inject
  protected MessageService messageService;

  protected EditText bodyText;

  protected MenuItem sendItem;

  /**
   * Read from saved state first and then from the intent; a value of zero or below closes the
   * screen.
   */
  private int carId;
  protected Spinner titleSpinner;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    if (savedInstanceState != null)
      carId = savedInstanceState.getInt("pl.jallavan.polMotAuto.extra.LOCAL_CAR_ID", -1);

    if (carId <= 0)
      carId = intent.getIntExtra("pl.jallavan.polMotAuto.extra.LOCAL_CAR_ID", -1);
    if (carId <= 0)
      finish();

    setContentView(R.layout.message_form);
    TextWatcher watcher = new TextWatcherAdapter() {

      public void afterTextChanged(Editable editable) {
        updateEnablement();
      }
    };
    // Every edit re-checks whether sending is allowed, so clearing the body disables the send item
    // again.
    bodyText.addTextChangedListener(watcher);
    bodyText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done sends only when the body is non-empty and then consumes the action; otherwise the
        // editor's default handling runs.
        if (actionId == EditorInfo.IME_ACTION_DONE && sendMessageEnabled()) {
          sendMessage();
          return true;
        } else
          return false;
      }
    });

    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle(R.string.send_message);

    // Titles come from a string array resource, and the spinner's selected entry becomes the
    // message title.
    CharSequence [] strings = getResources().getTextArray(R.array.service_advisor_message_titles);
    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
            android.R.layout.simple_spinner_item, strings) {

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // The platform spinner item layout is a single TextView, so the cast holds; the closed
        // spinner's text is right-aligned.
        View v = super.getView(position, convertView, parent);
        ((TextView) v).setGravity(Gravity.RIGHT);
        return (v);
      }

      @Override
      public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are right-aligned and vertically centered.
        View v = super.getDropDownView(position, convertView, parent);
        ((TextView) v).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        return (v);
      }
    };
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    titleSpinner.setAdapter(adapter);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Runs on every resume; before the menu exists, sendItem is null and the call does nothing.
    updateEnablement();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getSupportMenuInflater().inflate(R.menu.send_message, menu);
    sendItem = menu.findItem(R.id.m_send_message);
    updateEnablement();
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        TrackerTask.trackClickEvent("ServiceAdvisorMessageScreen", "HomeButtton");
        finish();
        return true;
      case R.id.m_send_message:
        TrackerTask.trackClickEvent("ServiceAdvisorMessageScreen", "ServiceAdvisorMessageSend");
        sendMessage();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Only the car id is saved, and onCreate reads it back before looking at the intent extra.
    outState.putInt("pl.jallavan.polMotAuto.extra.LOCAL_CAR_ID", carId);
  }

  /**
   * Update enablement of view elements based on user input
   */
  protected void updateEnablement() {
    if (sendItem != null)
      sendItem.setEnabled(sendMessageEnabled());
  }

  /**
   * @return true if sending message is enabled based on current input
   */
  protected boolean sendMessageEnabled() {
    return !TextUtils.isEmpty(bodyText.getText());
  }

  /**
   * Prepare message to send
   *
   * @return message
   */
  protected Message prepareMessage() {
    Message message = new Message();
    message.setCarId(carId);
    // Type 1 makes SendMessageTask show its message-specific progress and failure texts.
    message.setType(1);
    // getSelectedItem is null when the title array is empty, so this relies on at least one title.
    message.setTitle(titleSpinner.getSelectedItem().toString());
    message.setBody(bodyText.getText().toString());
    return message;
  }

  /**
   * @return resource id of message displayed on success of sending message
   */
  protected int getSuccessMessageResource() {
    // Subclasses can return a different text resource for the success toast.
    return R.string.message_has_been_sent;
  }

  /**
   * Prepare and send message based on form input
   */
  protected void sendMessage() {
    Message message = prepareMessage();

    new SendMessageTask(messageService, this, message) {

      @Override
      protected void onSuccess(final Message message) throws Exception {
        super.onSuccess(message);

        Intent intent = new Intent();

        // The caller receives RESULT_OK with an empty intent. finish only schedules the close, so
        // the toast after it still appears.
        ServiceAdvisorMessageActivity.this.setResult(Activity.RESULT_OK, intent);
        ServiceAdvisorMessageActivity.this.finish();

        ToastUtils.show(ServiceAdvisorMessageActivity.this, getSuccessMessageResource());
      }

    }.send();
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Recorded on each start, so returning to the screen counts again.
    TrackerTask.trackScreen("ServiceAdvisorMessageScreen");
  }

}
