/*
 * Lets the user propose a service appointment for one car by collecting a date, a time and
 * optional notes, then sending them as a type 2 Message with SendMessageTask. The date and time
 * pickers write into appointmentDate and appointmentTime, which updateView shows and sendMessage
 * formats. Both values survive recreation through the saved-instance bundle along with the car id.
 * updateEnablement ties the action-bar send item to sendMessageEnabled and runs after each pick,
 * on resume and when the menu is built. bodyText and the two text views must already be bound when
 * onCreate uses them.
 */
package pl.jallavan.mobile.ui.message;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.inject.Inject;

import pl.jallavan.core.Message;
import pl.jallavan.core.service.MessageService;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.ui.DialogFragmentActivity;
import pl.jallavan.mobile.ui.LightAlertDialog;
import pl.jallavan.mobile.util.ToastUtils;
import pl.jallavan.mobile.util.ViewUtils;

public class ServiceAdvisorAppointmentActivity extends DialogFragmentActivity {

	@Inject
	protected MessageService messageService;

	protected TextView dateText, timeText;

	protected EditText bodyText;

	protected MenuItem sendItem;

	/**
	 * Local car id, taken from saved state or the launching intent; a value of zero or below
	 * closes the screen.
	 */
	protected int carId;

	protected SimpleDateFormat dateFormat, timeFormat;

	/**
	 * Date and time are kept as separate Calendars. Only the date part of the first and the hour
	 * and minute of the second are shown or sent, each through its own format.
	 */
	protected Calendar appointmentDate, appointmentTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointment_form);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.make_appointment);

		Intent intent = getIntent();
		// Saved state is checked first so a restored screen keeps its car, and the intent is read
		// only when that gives nothing positive. For example, a saved 5 skips the intent, while a
		// saved -1 falls back to the extra.
		if (savedInstanceState != null)
			carId = savedInstanceState.getInt("pl.jallavan.polMotAuto.extra.LOCAL_CAR_ID", -1);

		if (carId <= 0)
			carId = intent.getIntExtra("pl.jallavan.polMotAuto.extra.LOCAL_CAR_ID", -1);
		if (carId <= 0)
			finish();



		dateFormat = new SimpleDateFormat(getString(R.string.date_format));
		timeFormat = new SimpleDateFormat(getString(R.string.time_format));

		findViewById(R.id.rl_date).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Calendar newAppointmentDate;
						// The picker works on a clone, so dismissing it leaves the stored date
						// untouched; the field is replaced only in onDateSet.
						if (appointmentDate != null)
							newAppointmentDate = (Calendar) appointmentDate.clone();
						else {
							// default to the next working day
							newAppointmentDate = Calendar.getInstance();
							newAppointmentDate.add(Calendar.DATE, 1);

							// For example, on a Friday tomorrow is Saturday, so two more days give
							// Monday. On a Saturday tomorrow is Sunday, so one more day gives
							// Monday.
							if (newAppointmentDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
								newAppointmentDate.add(Calendar.DATE, 1);
							} else if (newAppointmentDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
								newAppointmentDate.add(Calendar.DATE, 2);
							}
						}
						final Calendar calendar = newAppointmentDate;

						int year = calendar.get(Calendar.YEAR);
						int month = calendar.get(Calendar.MONTH);
						int day = calendar.get(Calendar.DAY_OF_MONTH);

						// Calendar months and the picker's months are both zero-based, so the
						// month passes through unchanged.
						new DatePickerDialog(ServiceAdvisorAppointmentActivity.this,
								new DatePickerDialog.OnDateSetListener() {

									@Override
									public void onDateSet(DatePicker view,
											int year, int monthOfYear,
											int dayOfMonth) {
										calendar.set(Calendar.YEAR, year);
										calendar.set(Calendar.MONTH,
												monthOfYear);
										calendar.set(Calendar.DAY_OF_MONTH,
												dayOfMonth);
										appointmentDate = calendar;
										// Enablement is refreshed here because a chosen date alone
										// is enough to allow sending.
										updateEnablement();
										updateView();
									}
								}, year, month, day).show();
					}
				});

		findViewById(R.id.rl_time).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Calendar newAppointmentTime;

						if (appointmentTime != null)
							newAppointmentTime = (Calendar) appointmentTime.clone();
						else {
							// Without an earlier choice, the picker opens at 07:00 on the current
							// day in 24-hour mode.
							newAppointmentTime = Calendar.getInstance();
							newAppointmentTime.set(Calendar.HOUR_OF_DAY, 7);
							newAppointmentTime.set(Calendar.MINUTE, 0);
						}

						final Calendar calendar = newAppointmentTime;
						int hour = calendar.get(Calendar.HOUR_OF_DAY);
						int minute = calendar.get(Calendar.MINUTE);

						new TimePickerDialog(ServiceAdvisorAppointmentActivity.this, new TimePickerDialog.OnTimeSetListener(){

							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
								calendar.set(Calendar.MINUTE, minute);
								appointmentTime = calendar;
								// A time alone does not allow sending, but this call keeps the
								// menu item in step with sendMessageEnabled.
								updateEnablement();
								updateView();
							}
						}, hour, minute, true).show();
					}
				});

		bodyText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning true consumes the Done action; false leaves the event to the editor's
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE
						&& sendMessageEnabled()) {
					sendMessage();
					return true;
				} else
					return false;
			}
		});

		// Date and time come back from the saved state; without one both fields start with their
		// placeholder strings.
		if (savedInstanceState != null) {
			appointmentDate = (Calendar) savedInstanceState.getSerializable("appointmentDate");
			appointmentTime = (Calendar) savedInstanceState.getSerializable("appointmentTime");
		}
		updateView();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes the send item on each return to the screen; the null check inside covers a
		// menu that is not built yet.
		updateEnablement();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The car id and both Calendars are saved so onCreate can restore them. A null Calendar is
		// saved as null and comes back as the placeholder text.
		outState.putInt("pl.jallavan.polMotAuto.extra.LOCAL_CAR_ID", carId);
		outState.putSerializable("appointmentDate", appointmentDate);
		outState.putSerializable("appointmentTime", appointmentTime);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.send_message, menu);
		// The item is kept so that later picks can enable or disable it.
		sendItem = menu.findItem(R.id.m_send_message);
		updateEnablement();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			TrackerTask.trackClickEvent("ServiceAdvisorAppointmentScreen", "HomeButtton");
			finish();
			return true;
		case R.id.m_send_message:
			TrackerTask.trackClickEvent("ServiceAdvisorAppointmentScreen", "ServiceAdvisorAppointmentSend");
			sendMessage();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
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
		// Sending is allowed once a date is chosen or the notes field has text; a time by itself
		// is not enough.
		return appointmentDate != null || !TextUtils.isEmpty(bodyText.getText());
	}

	/**
	 * Build the appointment request from the form and send it
	 */
	protected void sendMessage() {
		Message message = new Message();
		message.setCarId(carId);
		// Type 2 has no type-specific texts in SendMessageTask, so progress and failure show the
		// generic strings.
		message.setType(2);
		message.setTitle("Umówienie na wizytę");

		// The body has one line for the date and one for the time, each falling back to a fixed
		// placeholder word when unset. The notes follow only when the field is not empty.
		String body = "Sugerowany termin wizyty serwisowej:\n";

		if (appointmentDate != null) {
			body += "\tData: " + dateFormat.format(appointmentDate.getTime()) + "\n";
		} else {
			body += "\tData: brak\n";
		}

		if (appointmentTime != null) {
			body += "\tGodzina: " + timeFormat.format(appointmentTime.getTime()) + "\n";
		} else {
			body += "\tGodzina: brak\n";
		}

		if (!TextUtils.isEmpty(bodyText.getText())) {
			body += "Uwagi: \n";
			body += bodyText.getText().toString();
		}

		message.setBody(body);

		// The keyboard is hidden before the progress dialog appears.
		ViewUtils.hideKeyboard(this);

		new SendMessageTask(messageService, this, message) {

			@Override
			protected void onSuccess(final Message message) throws Exception {
				super.onSuccess(message);

				// On success a toast confirms the send and a non-cancelable info dialog opens; the
				// activity finishes only when OK is pressed.
				ToastUtils.show(ServiceAdvisorAppointmentActivity.this, R.string.sent);

				AlertDialog dialog = LightAlertDialog
						.create(ServiceAdvisorAppointmentActivity.this);
				dialog.setTitle(ServiceAdvisorAppointmentActivity.this
						.getResources().getString(R.string.title_info));
				dialog.setMessage(ServiceAdvisorAppointmentActivity.this
						.getResources()
						.getString(R.string.appointment_sent_info));
				dialog.setCancelable(false);
				dialog.setButton(AlertDialog.BUTTON_POSITIVE,
						getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ServiceAdvisorAppointmentActivity.this.finish();
							}
						});
				dialog.show();

			}

		}.send();

	}

	/**
	 * Show the chosen date and time or their placeholders
	 */
	protected void updateView() {
		// Each field shows its formatted value, or a prompt string while nothing is chosen.
		if (appointmentDate != null)
			dateText.setText(dateFormat.format(appointmentDate.getTime()));
		else
			dateText.setText(R.string.type_date);

		if (appointmentTime != null)
			timeText.setText(timeFormat.format(appointmentTime.getTime()));
		else
			timeText.setText(R.string.type_time);
	}


	@Override
	protected void onStart() {
		super.onStart();
		// The screen is recorded on every start, including returns from other screens.
		TrackerTask.trackScreen("ServiceAdvisorAppointmentScreen");
	}

}
