/*
 * Lets the user pick how a reminder repeats: a type spinner chooses one-time, daily, weekly,
 * monthly or yearly, and an interval spinner chooses how many units lie between repeats. The two
 * spinner listeners keep repetitionType and repetitionInterval current and refresh a unit label
 * and a summary built by Reminder.getRepetitionString; changing the type resets the interval to 1.
 * Only the Done button passes the chosen type and interval to the listener given at construction,
 * and Cancel just closes the dialog.
 */
package pl.jallavan.mobile.ui.reminders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.ViewUtils;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.core.model.Reminder;

public class RepetitionPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

        /**
         * The callback used to indicate the user is done picking the repetition.
         */
        public interface OnRepetitionSetListener {

            /**
             * @param repetitionType Repetition Type
             * @param repetitionInterval Repetition Interval
             */
            void onRepetitionSet(Reminder.RepetitionType repetitionType,
                                    int repetitionInterval);
        }

        private final TextView unitText;

        private final TextView summaryText;

        private final Spinner repetitionIntervalSpinner;

        private final Spinner repetitionTypeSpinner;

        /**
         * May be null, in which case Done closes the dialog without reporting anything.
         */
        private OnRepetitionSetListener callBack;

        private Reminder.RepetitionType repetitionType;

        /**
         * The interval spinner shows this value at position value minus one, so an interval of 3
         * is position 2.
         */
        private int repetitionInterval;

        /**
         * Spinner position of the type last seen, compared with each new selection to tell a real
         * change of type from a repeated callback.
         */
        private int selectedType;

        /**
         * @param context The context the dialog is to run in.
         * @param callBack How the parent is notified that the repetition is set.
         */
        public RepetitionPickerDialog(Context context, OnRepetitionSetListener callBack){
            this(context, 0, callBack);
        }

        /**
         * @param context The context the dialog is to run in.
         * @param callBack How the parent is notified that the repetition is set.
         */
        public RepetitionPickerDialog(
                Context context,
                OnRepetitionSetListener callBack, Reminder.RepetitionType repetitionType, int repetitionInterval){
            this(context, 0, callBack, repetitionType, repetitionInterval);
        }

        /**
         * @param context The context the dialog is to run in.
         * @param theme the theme to apply to this dialog
         * @param callBack How the parent is notified that the repetition is set.
         */
        public RepetitionPickerDialog(
                Context context,
                int theme,
                OnRepetitionSetListener callBack) {

            // With no type given the dialog starts as a one-time event with interval 0.
            this(context, theme, callBack, Reminder.RepetitionType.ONE_TIME_EVENT, 0);
        }

        /**
         * @param context The context the dialog is to run in.
         * @param theme the theme to apply to this dialog
         * @param callBack How the parent is notified that the repetition is set.
         */
        public RepetitionPickerDialog(
                Context context,
                int theme,
                OnRepetitionSetListener callBack,
                Reminder.RepetitionType repetitionType,
                int repetitionInterval) {
            super(context, theme);

            this.callBack = callBack;
            // getContext returns the context wrapped with the dialog theme, so the buttons and
            // inflated views take that theme.
            Context themeContext = getContext();
            setButton(AlertDialog.BUTTON_POSITIVE, themeContext.getText(R.string.repetition_done), this);
            setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel), this);

            this.repetitionType = repetitionType;
            this.repetitionInterval = repetitionInterval;
            // Starting from the initial type's position means the spinner's first selection
            // callback sees no change and keeps the caller's interval instead of resetting it to
            // 1.
            this.selectedType = repetitionType.toInt();

            LayoutInflater inflater =
                (LayoutInflater)themeContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(
                        R.layout.repetition_dialog,
                        null);
            setView(view);


            unitText = (TextView) view.findViewById(R.id.tv_unit);
            summaryText = (TextView) view.findViewById(R.id.tv_summary);
            repetitionTypeSpinner = (Spinner) view.findViewById(R.id.s_repetition_type);

            ArrayAdapter<CharSequence> repetitionTypeAdapter = ArrayAdapter
                    .createFromResource(themeContext, R.array.repetition_array,
                        android.R.layout.simple_spinner_dropdown_item);
            repetitionTypeSpinner.setAdapter(repetitionTypeAdapter);
            repetitionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(
                        AdapterView<?> parentView,
                        View selectedItemView,
                        int position,
                        long id) {

                    // A one-time event hides the interval and summary rows and any repeating type
                    // shows them; positions outside 0 to 4 leave visibility unchanged.
                    switch(position) {
                        case 0:
                            ViewUtils.setGone(view.findViewById(R.id.tr_interval), true);
                            ViewUtils.setGone(view.findViewById(R.id.tr_summary), true);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                             ViewUtils.setGone(view.findViewById(R.id.tr_interval), false);
                             ViewUtils.setGone(view.findViewById(R.id.tr_summary), false);
                             break;
                        default: break;
                    }


                    // Example: from WEEKLY with interval 3, choosing position 3 sets MONTHLY and
                    // interval 1 and moves the interval spinner to position 0, while reselecting
                    // position 2 leaves interval 3.
                    if (RepetitionPickerDialog.this.selectedType != position) {
                        // not the same as previous selected type, reset
                        RepetitionPickerDialog.this.repetitionInterval = 1;
                        switch(position) {
                            case 0:
                                RepetitionPickerDialog.this.repetitionType = Reminder.RepetitionType.ONE_TIME_EVENT;
                                break;
                            case 1:
                                RepetitionPickerDialog.this.repetitionType = Reminder.RepetitionType.DAILY;
                                break;
                            case 2:
                                RepetitionPickerDialog.this.repetitionType = Reminder.RepetitionType.WEEKLY;
                                break;
                            case 3:
                                RepetitionPickerDialog.this.repetitionType = Reminder.RepetitionType.MONTHLY;
                                break;
                            case 4:
                                RepetitionPickerDialog.this.repetitionType = Reminder.RepetitionType.YEARLY;
                                break;
                            default:
                                break;
                            }
                        // repetitionIntervalSpinner is assigned only further down the constructor,
                        // so this reset branch must not run before then; the matching selectedType
                        // keeps the initial selection out of it.
                        RepetitionPickerDialog.this.repetitionIntervalSpinner.setSelection(RepetitionPickerDialog.this.repetitionInterval -1);
                    }

                    // Recorded after the comparison so the next callback compares against this
                    // choice.
                    RepetitionPickerDialog.this.selectedType = position;

                    updateSummaryText();
                    updateUnitText();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    // do nothing
                }
            });

            // Relies on toInt giving the same position that the switch above maps back to this
            // type.
            repetitionTypeSpinner.setSelection(repetitionType.toInt());


            repetitionIntervalSpinner = (Spinner) view.findViewById(R.id.np_repetition_interval);

            // Make adapter (String only)

            ArrayAdapter<CharSequence> adapter = ArrayAdapter
                    .createFromResource(themeContext, R.array.repetition_iterval_array, R.layout.spinner_dropdown_item);

            repetitionIntervalSpinner.setAdapter(adapter);
            repetitionIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(
                        AdapterView<?> parentView,
                        View selectedItemView,
                        int position,
                        long id) {

                    // Positions are zero-based and intervals one-based, so position 4 gives an
                    // interval of 5.
                    RepetitionPickerDialog.this.repetitionInterval = position + 1;
                    updateSummaryText();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    // do nothing
                }
            });
            // Shows the starting interval; an interval of 3 selects position 2.
            repetitionIntervalSpinner.setSelection(repetitionInterval - 1);
            // Both labels are filled here so they are correct even before any selection callback
            // runs.
            updateSummaryText();
            updateUnitText();
        }



        /**
         * Both buttons route here, but only the positive one reports a choice, so Cancel discards
         * whatever was changed in the spinners.
         */
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                tryNotifyRepetitionSet();
            }
        }

        private void tryNotifyRepetitionSet() {
            if (callBack != null) {
                // Focus is cleared on both spinners before their current values are handed to the
                // listener.
                repetitionTypeSpinner.clearFocus();
                repetitionIntervalSpinner.clearFocus();
                callBack.onRepetitionSet(repetitionType, repetitionInterval);
            }
        }

        private void updateUnitText() {
            // Only the four repeating types set a unit; for a one-time event the label keeps
            // whatever text it had.
            switch(repetitionType) {
                case DAILY:
                    unitText.setText(R.string.unit_days);
                    break;
                case WEEKLY:
                    unitText.setText(R.string.unit_weeks);
                    break;
                case MONTHLY:
                    unitText.setText(R.string.unit_months);
                    break;
                case YEARLY:
                    unitText.setText(R.string.unit_years);
                    break;
                default: break;
            }
        }

        private void updateSummaryText() {
            // The summary comes entirely from Reminder.getRepetitionString for the current type
            // and interval, so it is redone whenever either spinner changes.
            summaryText.setText(Reminder.getRepetitionString(this.getContext().getResources(), repetitionType, repetitionInterval));
        }
    }
