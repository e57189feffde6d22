package pl.jallavan.mobile.ui.reminders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.core.model.Reminder;

/**
 * Dialog with one spinner of reminder types. It reports the choice only when the positive button
 * is pressed.
 */
public class ReminderPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

        /**
         * The callback used to indicate the user is done picking the reminder.
         */
        public interface OnReminderSetListener {

            /**
             * @param reminderType Reminder Type
             */
            void onReminderSet(Reminder.ReminderType reminderType);
        }

        /**
         * May be null. In that case confirming the dialog reports nothing.
         */
        private final OnReminderSetListener callBack;

        private final Spinner reminderTypeSpinner;

        private Reminder.ReminderType reminderType;

        /**
         * Spinner position of the current type, used as an index into reminderTypeItems.
         */
        private int selectedType;

        /**
         * @param context The context the dialog is to run in.
         * @param callBack How the parent is notified that the reminder is set.
         */
        public ReminderPickerDialog(Context context, OnReminderSetListener callBack){
            // Theme 0 leaves the choice of theme to AlertDialog, and the initial type is NONE.
            this(context, 0, callBack);
        }

        /**
         * @param context The context the dialog is to run in.
         * @param callBack How the parent is notified that the reminder is set.
         */
        public ReminderPickerDialog(Context context, OnReminderSetListener callBack,  Reminder.ReminderType reminderType){
            this(context, 0, callBack, reminderType);
        }

        /**
         * @param context The context the dialog is to run in.
         * @param theme the theme to apply to this dialog
         * @param callBack How the parent is notified that the reminder is set.
         */
        public ReminderPickerDialog(
                Context context,
                int theme,
                OnReminderSetListener callBack){

            this(context, theme, callBack, Reminder.ReminderType.NONE);
        }

        /**
         * @param context The context the dialog is to run in.
         * @param theme the theme to apply to this dialog
         * @param callBack How the parent is notified that the reminder is set.
         */
        public ReminderPickerDialog(
                Context context,
                int theme,
                OnReminderSetListener callBack,
                Reminder.ReminderType reminderType){

            super(context, theme);

            this.callBack = callBack;
            // The dialog's own context carries the applied theme, so the buttons and the inflated
            // layout use it.
            Context themeContext = getContext();
            // Both buttons route to onClick, but only the positive one notifies the listener.
            setButton(AlertDialog.BUTTON_POSITIVE, themeContext.getText(R.string.done), this);
            setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel), this);

            this.reminderType = reminderType;

            LayoutInflater inflater =
                (LayoutInflater)themeContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(
                        R.layout.reminder_dialog,
                        null);
            setView(view);



            reminderTypeSpinner = (Spinner) view.findViewById(R.id.s_reminder_type);

            // This order is the order shown in the spinner and defines the positions that
            // selectedType refers to.
            Item[] reminderTypeItems = new Item[]{
                    new Item(Reminder.ReminderType.NONE, context.getResources()),
                    new Item(Reminder.ReminderType.ZERO_MINUTES, context.getResources()),
                    new Item(Reminder.ReminderType.ONE_MINUTE, context.getResources()),
                    new Item(Reminder.ReminderType.FIVE_MINUTES, context.getResources()),
                    new Item(Reminder.ReminderType.TEN_MINUTES, context.getResources()),
                    new Item(Reminder.ReminderType.FIFTEEN_MINUTES, context.getResources()),
                    new Item(Reminder.ReminderType.TWENTY_MINUTES, context.getResources()),
                    new Item(Reminder.ReminderType.TWENTY_FIVE_MINUTES, context.getResources()),
                    new Item(Reminder.ReminderType.HALF_HOUR, context.getResources()),
                    new Item(Reminder.ReminderType.FORTY_FIVE_MINUTES, context.getResources()),
                    new Item(Reminder.ReminderType.ONE_HOUR, context.getResources()),
                    new Item(Reminder.ReminderType.TWO_HOURS, context.getResources()),
                    new Item(Reminder.ReminderType.THREE_HOURS, context.getResources()),
                    new Item(Reminder.ReminderType.TWELVE_HOURS, context.getResources()),
                    new Item(Reminder.ReminderType.TWENTY_FOUR_HOURS, context.getResources()),
                    new Item(Reminder.ReminderType.TWO_DAYS, context.getResources()),
                    new Item(Reminder.ReminderType.ONE_WEEK, context.getResources()),
            };

            // ArrayAdapter shows each Item through its toString, which is the localized reminder
            // name.
            ArrayAdapter<Item> reminderTypeAdapter = new ArrayAdapter<Item>(
                    themeContext,
                    android.R.layout.simple_spinner_dropdown_item,
                    reminderTypeItems);

            // check to see the type for use later on
            for (int i = 0; i < reminderTypeItems.length; i++) {
                // If the given type is not in the list, selectedType stays 0, which selects NONE.
                if (reminderTypeItems[i].type == reminderType) {
                    selectedType = i;
                    break;
                }
            }



            reminderTypeSpinner.setAdapter(reminderTypeAdapter);
            reminderTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
                public void onItemSelected(
                        AdapterView<?> parentView,
                        View selectedItemView,
                        int position,
                        long id) {

                    // The type is read from the selected Item rather than derived from the
                    // position, so it follows whatever the spinner holds.
                    selectedType = position;
                    Item selItem =(Item) reminderTypeSpinner.getSelectedItem();
                    ReminderPickerDialog.this.reminderType = selItem.type;
                    }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    // do nothing
                }
            });

            // Preselects the matching type. The listener above then stores it in reminderType.
            reminderTypeSpinner.setSelection(selectedType);
       }



        /**
         * The negative button only dismisses the dialog.
         */
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                tryNotifyReminderSet();
            }
        }

        private void tryNotifyReminderSet() {
            if (callBack != null) {
                reminderTypeSpinner.clearFocus();

                callBack.onReminderSet(reminderType);
            }
        }


        class Item {
            public Reminder.ReminderType type;
            public String name;

            /**
             * Resolves the display name once, at construction.
             */
            public Item(Reminder.ReminderType type, Resources res) {
                this.type = type;
                this.name = Reminder.getReminderString(res, type);
            }

            @Override
            public String toString() {
                return name;
            }
        }
    }
