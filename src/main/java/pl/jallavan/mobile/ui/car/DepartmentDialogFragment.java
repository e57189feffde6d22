/*
 * Shows the departments from the fragment arguments as a radio list inside the light dialog built
 * by createDialog, with Cancel and Clear buttons. Button presses and row taps both arrive in
 * onClick, where which is either a button constant or a row position. A result is written into the
 * arguments before onResult hands them to the host activity, which reads the pick back with
 * getSelected.
 */
package pl.jallavan.mobile.ui.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;

import java.util.ArrayList;

import pl.jallavan.core.Department;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ui.DialogFragmentActivity;
import pl.jallavan.mobile.ui.SingleChoiceDialogFragment;
import pl.jallavan.mobile.util.AvatarLoader;

/**
 * Department picker. Cancel returns nothing, Clear returns RESULT_OK without a "selected" entry,
 * and tapping a row returns RESULT_OK with that department.
 */
public class DepartmentDialogFragment extends SingleChoiceDialogFragment {

    /**
     * Null after Clear, since "selected" is only put when a row is tapped.
     */
    public static Department getSelected(Bundle arguments) {
        return (Department) arguments.getSerializable("selected");
    }

    public static void show(DialogFragmentActivity activity, int requestCode, String title, String message,
                            ArrayList<Department> choices, int selectedChoice) {
        show(activity, requestCode, title, message, choices, selectedChoice, new DepartmentDialogFragment());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final AlertDialog dialog = createDialog();
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), this);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.clear), this);

        final LayoutInflater inflater = activity.getLayoutInflater();
        // The list is inflated without a parent because setView attaches it to the dialog.
        final ListView view = (ListView) inflater.inflate(R.layout.dialog_list_view, null);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Row positions are 0 or more, while the dialog button constants are negative, so
                // onClick can tell a row from Cancel and Clear.
                onClick(dialog, position);
            }
        });

        final ArrayList<Department> choices = getChoices();
        // A negative index selects nothing: no row is scrolled to, and no radio button matches
        // because positions start at 0.
        final int selected = getArguments().getInt("selectedChoice");
        view.setAdapter(new DepartmentListAdapter(inflater, choices.toArray(new Department[choices.size()]),
                selected, new AvatarLoader(activity)));
        if (selected >= 0)
            view.setSelection(selected);
        dialog.setView(view);
        return dialog;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Department> getChoices() {
        return (ArrayList<Department>) getArguments().getSerializable("choices");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // Cancel dismisses without a result. Dismissing is not cancelling, so onCancel does not
        // report RESULT_CANCELED either.
        if (which == BUTTON_NEGATIVE)
            return;
        if (which != BUTTON_NEUTRAL)
            getArguments().putSerializable("selected", getChoices().get(which));
        onResult(Activity.RESULT_OK);
    }

    private static class DepartmentListAdapter extends SingleTypeAdapter<Department> {
        private final int selected;
        private final AvatarLoader loader;

        public DepartmentListAdapter(LayoutInflater inflater, Department[] departments, int selected,
                                     AvatarLoader loader) {
            super(inflater, R.layout.department_item);
            this.selected = selected;
            this.loader = loader;
            setItems(departments);
        }

        @Override
        public long getItemId(int position) {
            // List ids are the departments' own ids rather than their positions.
            return getItem(position).getId();
        }

        @Override
        protected int[] getChildViewIds() {
            // The order of these ids gives the indices 0, 1 and 2 used in update.
            return new int[]{R.id.tv_name, R.id.iv_avatar, R.id.rb_selected};
        }

        @Override
        protected void update(int position, Department item) {
            setText(0, item.getName());
            loader.bind(imageView(1), item);
            // Only the row whose position equals the initial choice shows as checked; a tap closes
            // the dialog rather than moving the check.
            setChecked(2, selected == position);
        }
    }
}
