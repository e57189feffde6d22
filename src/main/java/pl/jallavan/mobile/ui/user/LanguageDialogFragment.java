/*
 * Shows a one-tap list of languages, each row with a name, a flag and a radio button, and hands
 * the picked language back to the caller. The static show builds a fresh instance and passes it to
 * the superclass's show together with the choices and the preselected index. onCreateDialog
 * rebuilds the list from the "choices" and "selectedChoice" arguments. A row tap goes through
 * onClick, which stores the picked Language in the arguments under "selected" and reports a
 * positive result, so callers read it back with getSelected.
 */
package pl.jallavan.mobile.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;

import java.util.ArrayList;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.ui.DialogFragmentActivity;
import pl.jallavan.mobile.ui.SingleChoiceDialogFragment;

public class LanguageDialogFragment extends SingleChoiceDialogFragment {

    /**
     * Returns the Language that onClick stored under "selected", or null when the bundle holds no
     * such key.
     */
    public static LanguagePreferences.Language getSelected(final Bundle arguments) {
        return (LanguagePreferences.Language) arguments.getSerializable("selected");
    }

    /**
     * selectedChoice is the row index to mark as chosen; a negative value marks no row and leaves
     * the list at its top.
     */
    public static void show(
            DialogFragmentActivity activity,
            int requestCode,
            String title,
            String message,
            ArrayList<LanguagePreferences.Language> choices,
            int selectedChoice) {
        show(activity, requestCode, title, message, choices, selectedChoice, new LanguageDialogFragment());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final Bundle arguments = getArguments();
        final AlertDialog dialog = createDialog();
        // Cancel is routed to this fragment's onClick as BUTTON_NEGATIVE, which the switch there
        // ignores after the superclass handles it.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), this);

        LayoutInflater inflater = activity.getLayoutInflater();
        final ListView view = (ListView) inflater.inflate(R.layout.dialog_list_view, null);
        // Row taps are passed to onClick with the row position as `which`, so positions 0, 1, …
        // share one switch with the negative DialogInterface button constants.
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onClick(dialog, position);
            }
        });

        ArrayList<LanguagePreferences.Language> choices = getChoices();
        // The index is fixed at creation; the radio mark does not move when another row is tapped.
        int selected = arguments.getInt("selectedChoice");

        LanguageListAdapter adapter = new LanguageListAdapter(getActivity(), inflater, choices, selected);
        view.setAdapter(adapter);

        // Scrolls so the current choice is visible; skipped for a negative index, which
        // setSelection would not accept as a row.
        if (selected >= 0)
            view.setSelection(selected);

        dialog.setView(view);
        return dialog;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<LanguagePreferences.Language> getChoices() {
        return (ArrayList<LanguagePreferences.Language>) getArguments().getSerializable("choices");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            default:
                TrackerTask.trackClickEvent("LanguageScreen", "LanguageItem");
                // The choice goes into the arguments before onResult, so the caller can read it
                // through getSelected; with choices [EN, PL_PL], tapping row 1 stores PL_PL.
                getArguments().putSerializable("selected", getChoices().get(which));
                onResult(DialogInterface.BUTTON_POSITIVE);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackerTask.trackScreen("LanguageScreen");
    }

    /**
     * Binds each Language to a language_item row, checking the radio only on the row whose index
     * equals selected.
     */
    private static class LanguageListAdapter extends SingleTypeAdapter<LanguagePreferences.Language> {

        private Context context;
        private final int selected;

        public LanguageListAdapter(Context context, LayoutInflater inflater,
                                   ArrayList<LanguagePreferences.Language> languages, int selected) {
            super(inflater, R.layout.language_item);
            this.context = context;
            this.selected = selected;
            setItems(languages);
        }

        @Override
        protected int[] getChildViewIds() {
            // The order of these ids sets the child indices 0, 1 and 2 that update uses.
            return new int[] {
                    R.id.tv_name,
                    R.id.iv_avatar,
                    R.id.rb_selected
            };
        }

        @Override
        protected void update(int position, LanguagePreferences.Language item) {
            setText(0, context.getString(getItem(position).getResourceName()));
            imageView(1).setImageDrawable(context.getResources().getDrawable(item.getResourceAvatar()));
            setChecked(2, selected == position);
        }

    }
}
