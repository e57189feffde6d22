/*
 * Lets the user create or edit a Reminder's name, date and time, reminder type and repetition,
 * then writes it to the reminder content provider. onCreate takes the reminder from saved state,
 * then from the intent, else makes a new one, and copies its values into pending fields. Each
 * row's click handler opens a dialog whose listener updates those fields and calls updateView.
 * Save is enabled only when the name is non-empty and the other three choices are set; saving
 * copies the fields into the reminder and then updates its row by id or inserts a new one.
 */
package pl.jallavan.mobile.ui.reminders;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.InjectView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.core.Intents;
import pl.jallavan.mobile.core.model.Reminder;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;
import pl.jallavan.mobile.ui.AutoplusFragmentActivity;
import pl.jallavan.mobile.ui.TextWatcherAdapter;
import pl.jallavan.mobile.util.ViewUtils;

/**
 * Edit reminder activity
 * 
 */
public class EditReminderActivity extends AutoplusFragmentActivity {

    @InjectView(R.id.et_name) EditText nameText;
    @InjectView(R.id.tv_when) TextView whenText;
    @InjectView(R.id.tv_reminder) TextView reminderText;
    @InjectView(R.id.tv_recurrent) TextView recurrentText;

    /**
     * Reminder being edited; the fields below hold pending choices and are copied into it on save
     * and when the instance state is saved, so they outlive a recreation.
     */
    private Reminder reminder;
    /**
     * Working copy of the date and time; dialog edits land here and reach the reminder only on
     * save or on state saving.
     */
    private Calendar when;
    private Reminder.ReminderType reminderType;
    private Reminder.RepetitionType repetitionType;
    /**
     * Loaded from the reminder only when a repetition type is set; while it is null, the
     * repetition picker opens with interval 1.
     */
    private Integer repetitionInterval;

    /**
     * Stays null until onCreateOptionsMenu runs, which can be after the first updateView in
     * onCreate.
     */
    private MenuItem saveItem;

    /**
     * A null reminder skips the builder's reminder step, the path used to start a new Reminder.
     */
    public static Intent createIntent(Reminder reminder) {
        Intents.Builder builder = new Intents.Builder("reminder.edit.VIEW");
        if (null != reminder) {
            builder.reminder(reminder);
        }
        return builder.toIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_edit);

        Intent intent = getIntent();

        // Saved state comes before the intent, so choices stored by onSaveInstanceState survive a
        // recreation; the intent extra and then a blank Reminder are the fallbacks.
        if (savedInstanceState != null) {
            reminder = (Reminder) savedInstanceState.getSerializable("pl.jallavan.polMotAuto.extra.REMINDER");
        }

        if (reminder == null) {
            reminder = (Reminder) intent.getSerializableExtra("pl.jallavan.polMotAuto.extra.REMINDER");
        }
        if (null == reminder) {
            reminder = new Reminder();
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.page_reminders);
        actionBar.setLogo(R.drawable.ic_tab_reminders_normal);

        // Cloned so that picker edits to when never change the reminder's own Calendar before
        // save.
        if (null != reminder.getWhen()) {
            when = (Calendar) reminder.getWhen().clone();
        }

        if (null != reminder.getRepetitionType()) {
            repetitionType = reminder.getRepetitionType();
            repetitionInterval = reminder.getRepetitionInterval();
        }

        if (null != reminder.getReminderType()) {
            reminderType = reminder.getReminderType();
        }

        // Only the name is pushed into a widget here; the other values are shown by the updateView
        // call at the end of onCreate.
        if (null != reminder.getName()) {
            nameText.setText(reminder.getName());
        }

        // Tapping anywhere on the name row focuses the field and opens the keyboard.
        findViewById(R.id.rl_name).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                nameText.requestFocus();
                ViewUtils.showKeyboard(EditReminderActivity.this, nameText);
            }
        });

        // Recomputes Save's enabled state on every edit, so clearing the name disables it.
        nameText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateSaveMenu();
            }
        });

        // The dialog edits a fresh copy of when, or of the current time if none is chosen, so
        // Cancel leaves when unchanged; because each opening makes a new copy, a Calendar
        // committed earlier is not altered later.
        findViewById(R.id.rl_when).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ViewUtils.hideKeyboard(EditReminderActivity.this);

                LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = factory.inflate(R.layout.datetime_dialog, null);

                AlertDialog dialog = new AlertDialog.Builder(EditReminderActivity.this).setTitle(R.string.reminder_when).setView(dialogView)
                        .setNegativeButton(R.string.cancel, null).create();

                final Calendar calendar;
                if (null != when) {
                    calendar = (Calendar) when.clone();
                } else {
                    calendar = Calendar.getInstance();
                }

                DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.dp_date);
                // The pickers write straight into the copy as they change; its seconds and
                // milliseconds keep their copied values.
                datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                        new DatePicker.OnDateChangedListener() {
                            @Override
                            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            }
                        });

                TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.tp_time);
                timePicker.setIs24HourView(true);
                timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                    }
                });

                // OK commits the edit by making the copy the new when and refreshing the labels
                // and Save.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        when = calendar;
                        updateView();
                    }
                });
                dialog.show();
            }
        });

        // An unset repetition opens the picker at ONE_TIME_EVENT with interval 1; the listener
        // stores both the type and the interval it returns.
        findViewById(R.id.rl_recurrent).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ViewUtils.hideKeyboard(EditReminderActivity.this);
                Reminder.RepetitionType repetitionTypeToPass;
                if (null != repetitionType) {
                    repetitionTypeToPass = repetitionType;
                } else {
                    repetitionTypeToPass = Reminder.RepetitionType.ONE_TIME_EVENT;
                }
                Integer repetitionIntervalToPass;
                if (null != repetitionInterval) {
                    repetitionIntervalToPass = repetitionInterval;
                } else {
                    repetitionIntervalToPass = 1;
                }
                RepetitionPickerDialog dialog = new RepetitionPickerDialog(EditReminderActivity.this,
                        new RepetitionPickerDialog.OnRepetitionSetListener() {
                            @Override
                            public void onRepetitionSet(Reminder.RepetitionType type, int interval) {
                                repetitionType = type;
                                repetitionInterval = interval;
                                updateView();
                            }
                        }, repetitionTypeToPass, repetitionIntervalToPass);
                dialog.show();
            }
        });

        // An unset reminder type opens the picker at NONE.
        findViewById(R.id.rl_reminder).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ViewUtils.hideKeyboard(EditReminderActivity.this);
                Reminder.ReminderType reminderTypeToPass;
                if (null != reminderType) {
                    reminderTypeToPass = reminderType;
                } else {
                    reminderTypeToPass = Reminder.ReminderType.NONE;
                }
                ReminderPickerDialog dialog = new ReminderPickerDialog(EditReminderActivity.this, new ReminderPickerDialog.OnReminderSetListener() {
                    @Override
                    public void onReminderSet(Reminder.ReminderType type) {
                        reminderType = type;
                        updateView();
                    }
                }, reminderTypeToPass);
                dialog.show();
            }
        });

        // Fills the three labels and sets Save's state from the loaded values.
        updateView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the pending choices into reminder so onCreate can restore them from the saved
        // Serializable; the name is not copied here.
        reminder.setWhen(when);
        reminder.setReminderType(reminderType);
        reminder.setRepetitionType(repetitionType);
        reminder.setRepetitionInterval(repetitionInterval);
        outState.putSerializable("pl.jallavan.polMotAuto.extra.REMINDER", reminder);
    }

    /**
     * Does nothing before the menu exists; onCreateOptionsMenu calls it again once saveItem is
     * found. Save needs a non-empty name, a date, a repetition type and a reminder type; the
     * interval is not checked.
     */
    private void updateSaveMenu() {
        if (saveItem != null) {
            saveItem.setEnabled(!TextUtils.isEmpty(nameText.getText()) && when != null && repetitionType != null && reminderType != null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu options) {
        getSupportMenuInflater().inflate(R.menu.reminder_edit, options);
        // Keeps a reference to the Save item so later changes can enable or disable it.
        saveItem = options.findItem(R.id.m_apply);
        updateSaveMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Up finishes without writing anything, so pending changes are discarded.
            case android.R.id.home:
                TrackerTask.trackClickEvent("RemindersEditScreen", "HomeButtton");
                finish();
                break;
            case R.id.m_apply:
                TrackerTask.trackClickEvent("RemindersEditScreen", "RemindersEditSave");
                // The fields are copied first so that toContentValues sees the final values.
                reminder.setName(nameText.getText().toString());
                reminder.setWhen(when);
                reminder.setReminderType(reminderType);
                reminder.setRepetitionType(repetitionType);
                reminder.setRepetitionInterval(repetitionInterval);
                ContentValues values = UserDataContentDescriptor.Reminder.toContentValues(reminder);
                // A positive local id means the row already exists, so id 5 updates CONTENT_URI/5;
                // a null, zero or negative id inserts a new row.
                if (null != reminder.getLocalId() && reminder.getLocalId() > 0) {
                    Uri uri = Uri.parse(UserDataContentDescriptor.Reminder.CONTENT_URI + "/" + reminder.getLocalId());
                    getContentResolver().update(uri, values, null, null);
                } else {
                    getContentResolver().insert(UserDataContentDescriptor.Reminder.CONTENT_URI, values);
                }
                finish();
                break;
            // Other items go to the superclass, and its answer is returned.
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Refreshes Save and the three labels; each label falls back to its choose_ prompt when its
     * value is unset or the Reminder helper returns null for it.
     */
    protected void updateView() {
        updateSaveMenu();
        if (null != when) {
            // The date pattern comes from the datetime_format string resource.
            SimpleDateFormat alarmFormat = new SimpleDateFormat(getString(R.string.datetime_format));
            whenText.setText(alarmFormat.format(when.getTime()));
        } else {
            whenText.setText(R.string.choose_date);
        }
        if (null != repetitionType && Reminder.getRepetitionString(getResources(), repetitionType, repetitionInterval) != null) {
            recurrentText.setText(Reminder.getRepetitionString(getResources(), repetitionType, repetitionInterval));
        } else {
            recurrentText.setText(R.string.choose_repetition);
        }
        if (null != reminderType && Reminder.getReminderString(getResources(), reminderType) != null) {
            reminderText.setText(Reminder.getReminderString(getResources(), reminderType));
        } else {
            reminderText.setText(R.string.choose_reminder);
        }
    }

    @Override
    protected void onStart() {
        // Reports the screen to TrackerTask each time the activity becomes visible, not only when
        // it is first created.
        super.onStart();
        TrackerTask.trackScreen("RemindersEditScreen");
    }

}
