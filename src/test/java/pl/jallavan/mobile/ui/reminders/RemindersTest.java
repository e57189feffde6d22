/*
 * Tests the reminders list and the reminder editor. Each stored reminder is linked to an event in
 * the device calendar, whose rows the test reads back through DeviceCalendar. save writes a
 * reminder through the user data provider in the same form the editor uses. stored reads it back
 * with the descriptor's projection and populate, and event reads the linked calendar event.
 * pickWhen, pickRepetition and pickNotice drive the editor's dialogs, idling the looper around
 * spinner changes so the selections take effect before confirming.
 */
package pl.jallavan.mobile.ui.reminders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import pl.jallavan.mobile.Await;
import pl.jallavan.mobile.DeviceCalendar;
import pl.jallavan.mobile.OptionsMenu;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.core.model.Reminder;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private static final Uri REMINDERS = UserDataContentDescriptor.Reminder.CONTENT_URI;

    private DeviceCalendar calendar;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // DeviceCalendar.install runs before each test, and the returned handle is used to read
        // calendar event and alert rows.
        calendar = DeviceCalendar.install();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void theListShowsRemindersByDateTapEditsLongPressDeletesWithTheEventAndTheMenuMakesANewOne()
            throws Exception {
        // The March reminder is saved before the January one, yet the list shows Opony first,
        // which shows that it sorts by date and not by insertion.
        save("Przeglad", Calendar.MARCH);
        long first = save("Opony", Calendar.JANUARY);
        RemindersActivity activity = Robolectric.buildActivity(RemindersActivity.class).setup().get();
        final ListView list = activity.listView;
        Await.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("Opony", title(list, 0));
        assertEquals("Przeglad", title(list, 1));

        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        // Editing starts for result with request code 2, and creating uses request code 1.
        assertEquals(2, edit.requestCode);
        assertEquals("Opony", ((Reminder) edit.intent.getSerializableExtra("pl.jallavan.polMotAuto.extra.REMINDER")).getName());

        OptionsMenu.click(activity, R.id.m_create);
        IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, create.requestCode);
        // The create intent is resolved through the package manager, so it must reach
        // EditReminderActivity however it is addressed.
        assertEquals(EditReminderActivity.class.getName(),
                activity.getPackageManager().resolveActivity(create.intent, 0).activityInfo.name);

        // The event id is read before the delete, because the reminder row holding it will be gone
        // afterwards.
        long event = stored(first).getEventID();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getItemIdAtPosition(0));
        // Item 1 of the long-press dialog deletes the reminder, and its calendar event must be
        // gone as well.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Await.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("Przeglad", title(list, 0));
        assertNull(event(event));
    }

    @Test
    public void theEditorSavesANewReminderWithItsEventRepetitionAndNotice() {
        EditReminderActivity editor = Robolectric
                .buildActivity(EditReminderActivity.class, EditReminderActivity.createIntent(null)).setup().get();
        Menu menu = OptionsMenu.of(editor);
        pickWhen(editor); // 20 May 2030 9:30
        pickRepetition(editor, 2, 1); // every 2 weeks
        pickNotice(editor, 3); // 5 minutes before
        // Apply stays disabled after time, repetition and notice are chosen, and only a name
        // enables it.
        assertFalse(menu.findItem(R.id.m_apply).isEnabled());
        editor.nameText.setText("Wymiana oleju");
        assertTrue(menu.findItem(R.id.m_apply).isEnabled());

        OptionsMenu.click(editor, R.id.m_apply);
        assertTrue(editor.isFinishing());
        // Only one reminder exists in this test, so the first row of the whole table is the saved
        // one.
        Reminder saved = stored(REMINDERS);
        ContentValues event = event(saved.getEventID());
        assertEquals("Wymiana oleju", event.getAsString("title"));
        Calendar when = Calendar.getInstance();
        when.set(2030, Calendar.MAY, 20, 9, 30, 0);
        // Calendar.set leaves the current milliseconds in place, so both sides are cut to whole
        // minutes. For example, 9:30:00.417 and 9:30:00.000 both give the same minute count.
        assertEquals(when.getTimeInMillis() / 60000, event.getAsLong("dtstart") / 60000);
        // Repetition type position 2 with interval position 1 gives weekly every 2 weeks, and
        // notice position 3 gives an alert 5 minutes before.
        assertEquals("FREQ=WEEKLY;INTERVAL=2", event.getAsString("rrule"));
        assertEquals(1, (int) event.getAsInteger("hasAlarm"));
        ContentValues alert = calendar.row(CalendarContract.Reminders.CONTENT_URI);
        assertEquals(saved.getEventID(), alert.getAsLong("event_id"));
        assertEquals(5, (int) alert.getAsInteger("minutes"));
    }

    @Test
    public void theEditorKeepsItsPendingChoicesThroughARotation() {
        ActivityController<EditReminderActivity> controller = Robolectric
                .buildActivity(EditReminderActivity.class, EditReminderActivity.createIntent(null)).setup();
        EditReminderActivity editor = controller.get();
        pickWhen(editor);
        pickRepetition(editor, 2, 1);
        pickNotice(editor, 3);
        String[] chosen = { editor.whenText.getText().toString(), editor.recurrentText.getText().toString(),
                editor.reminderText.getText().toString() };
        // After recreate, the three summary texts must match what was chosen before.
        editor = controller.recreate().get();
        assertArrayEquals(chosen, new String[] { editor.whenText.getText().toString(),
                editor.recurrentText.getText().toString(), editor.reminderText.getText().toString() });
    }

    @Test
    public void editingKeepsTheEventAndAOneTimeReminderWithoutNoticeGetsAnEndAndNoAlert() {
        long id = save("Opony", Calendar.APRIL);
        Reminder reminder = stored(id);
        // save stores a daily reminder with interval 1, written to the event as
        // FREQ=DAILY;INTERVAL=1.
        assertEquals("FREQ=DAILY;INTERVAL=1", event(reminder.getEventID()).getAsString("rrule"));
        EditReminderActivity editor = Robolectric
                .buildActivity(EditReminderActivity.class, EditReminderActivity.createIntent(reminder)).setup().get();
        assertEquals("Opony", editor.nameText.getText().toString());
        // Type position 0 with the interval left alone (-1) makes the reminder one-time, and
        // notice position 0 means no alert.
        pickRepetition(editor, 0, -1); // once
        pickNotice(editor, 0); // no notice
        editor.nameText.setText("Opony zimowe");
        OptionsMenu.click(editor, R.id.m_apply);

        // Editing reuses the same calendar event and does not create a new one.
        assertEquals(reminder.getEventID(), stored(id).getEventID());
        ContentValues event = event(reminder.getEventID());
        assertEquals("Opony zimowe", event.getAsString("title"));
        assertNull(event.getAsString("rrule"));
        // A one-time event has no rrule and ends one hour (3600000 ms) after it starts. With
        // hasAlarm 0, no alert row exists.
        assertEquals(event.getAsLong("dtstart") + 3600000, (long) event.getAsLong("dtend"));
        assertEquals(0, (int) event.getAsInteger("hasAlarm"));
        assertNull(calendar.row(CalendarContract.Reminders.CONTENT_URI));
    }

    @Test
    public void deletingAReminderTwiceLeavesItDeleted() {
        Uri uri = ContentUris.withAppendedId(REMINDERS, save("Opony", Calendar.APRIL));
        // Both delete calls are expected to report one row, and the table is empty afterwards.
        for (int i = 0; i < 2; i++)
            assertEquals(1, resolver.delete(uri, null, null));
        Cursor cursor = resolver.query(REMINDERS, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    /** Stores a daily reminder with an hour's notice as the editor does; its local id. */
    private long save(String name, int month) {
        Reminder reminder = new Reminder();
        reminder.setName(name);
        Calendar when = Calendar.getInstance();
        // The reminder falls on the 1st of the given month in 2030, at 9:00.
        when.set(2030, month, 1, 9, 0, 0);
        reminder.setWhen(when);
        reminder.setRepetitionType(Reminder.RepetitionType.DAILY);
        reminder.setRepetitionInterval(1);
        reminder.setReminderType(Reminder.ReminderType.ONE_HOUR);
        // parseId reads the new local id from the URI that insert returns.
        return ContentUris.parseId(resolver.insert(REMINDERS, UserDataContentDescriptor.Reminder.toContentValues(reminder)));
    }

    private Reminder stored(long id) {
        return stored(ContentUris.withAppendedId(REMINDERS, id));
    }

    private Reminder stored(Uri uri) {
        Cursor cursor = resolver.query(uri, UserDataContentDescriptor.Reminder.projection, null, null, null);
        // The cursor is assumed to hold the row, and populate reads its first row.
        cursor.moveToFirst();
        Reminder reminder = UserDataContentDescriptor.Reminder.populate(cursor);
        cursor.close();
        return reminder;
    }

    private ContentValues event(long id) {
        return calendar.row(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id));
    }

    private static String title(ListView list, int position) {
        // A null convertView builds a fresh row, with the list as its parent.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    private static void pickWhen(EditReminderActivity editor) {
        editor.findViewById(R.id.rl_when).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.dp_date)).updateDate(2030, Calendar.MAY, 20);
        ((TimePicker) dialog.findViewById(R.id.tp_time)).setHour(9);
        ((TimePicker) dialog.findViewById(R.id.tp_time)).setMinute(30);
        // The date and time pickers in the dialog are set to 20 May 2030, 9:30 before the dialog
        // is confirmed.
        confirm(dialog);
    }

    /** Picks the repetition type (spinner position) and, unless negative, the interval position. */
    private static void pickRepetition(EditReminderActivity editor, int type, int interval) {
        editor.findViewById(R.id.rl_recurrent).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        select(dialog, R.id.s_repetition_type, type);
        if (interval >= 0)
            select(dialog, R.id.np_repetition_interval, interval);
        confirm(dialog);
    }

    private static void pickNotice(EditReminderActivity editor, int position) {
        editor.findViewById(R.id.rl_reminder).performClick();
        confirm(select(ShadowAlertDialog.getLatestAlertDialog(), R.id.s_reminder_type, position));
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the positive click lets the dialog's listener update the editor's summary
        // texts.
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog select(AlertDialog dialog, int spinner, int position) {
        // Idling before the selection lets the dialog finish showing. Idling after it lets the
        // spinner's selection callback run before the dialog is confirmed.
        ShadowLooper.idleMainLooper();
        ((Spinner) dialog.findViewById(spinner)).setSelection(position);
        ShadowLooper.idleMainLooper();
        return dialog;
    }
}
