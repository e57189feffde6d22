/*
 * Sends one Message through MessageService while a progress dialog is shown, and reports failure
 * with a toast. Callers create the task, may override onSuccess, and call send(). send() sets the
 * dialog text from the message type and then calls execute(). run() makes the sendCustomerMessage
 * call, and onException maps the same type to a failure text.
 */
package pl.jallavan.mobile.ui.message;

import android.app.Activity;

import java.io.IOException;

import pl.jallavan.core.Message;
import pl.jallavan.core.service.MessageService;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ui.DialogFragmentActivity;
import pl.jallavan.mobile.ui.ProgressDialogTask;
import pl.jallavan.mobile.util.Ln;
import pl.jallavan.mobile.util.ToastUtils;

/**
 * Message sending task.
 */
public class SendMessageTask extends ProgressDialogTask<Message> {

  private final Activity activity;

  private MessageService messageService;

  private final Message message;

  /**
   * Create send message task
   */
  public SendMessageTask(MessageService messageService,
      DialogFragmentActivity activity, Message message) {
    super(activity);

    this.activity = activity;
    this.messageService = messageService;
    this.message = message;
  }

  @Override
  protected Message run() throws IOException {
    return messageService.sendCustomerMessage(message);
  }

  /**
   * Execute task, sends message
   *
   * @return this task
   */
  public SendMessageTask send() {
    int resId = R.string.sending;

    // Type 1 selects the message wording and type 3 the feedback wording. Any other type, such as
    // 2 from the appointment form, keeps the generic text.
    switch (message.getType()) {
      case 1:
        resId = R.string.sending_message;
        break;
      case 3:
        resId = R.string.sending_feedback;
        break;
      default:
        break;
    }

    showIndeterminate(resId);

    execute();
    return this;
  }

  @Override
  protected void onException(Exception e) throws RuntimeException {
    super.onException(e);

    int resId = R.string.sending_failed;
    switch (message.getType()) {
      case 1:
        resId = R.string.sending_message_failed;
        break;
      case 3:
        resId = R.string.sending_feedback_failed;
        break;
      default:
        break;
    }

    // Both the exception and the chosen text go to the toast helper, and the error is also logged.
    ToastUtils.show(activity, e, resId);
    Ln.e(e);
  }

}
