/*
 * Dialog offering a single choice among actions shown with icons in a list view, plus a cancel
 * button. The choices come from the fragment arguments under the key "choices". Tapping a row
 * forwards its position to onClick as if it were a button index, so subclasses tell rows from
 * buttons by the which value.
 */
package pl.jallavan.mobile.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ui.DialogFragmentHelper;
import pl.jallavan.mobile.ui.SingleChoiceDialogFragment;

public class CallDepartmentDialogFragment extends SingleChoiceDialogFragment {
	public static void show(final FragmentActivity activity, final int request, final ArrayList<ActionListAdapter.Action> choices, final DialogFragmentHelper callback) {
		show(activity, request, null, null, choices, -1, callback);
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();

		final AlertDialog dialog = createDialog();

		// The negative button also routes to this fragment's onClick, with which set to
		// BUTTON_NEGATIVE, a negative value distinct from any row position.
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), this);

		final ListView view = (ListView) activity.getLayoutInflater().inflate(R.layout.dialog_list_view, null);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClick(dialog, position);
			}
		});

		ArrayList<pl.jallavan.mobile.ui.user.ActionListAdapter.Action> choices = getChoices();
		// The list read from the arguments is copied into an array, the form the adapter takes.
		final ActionListAdapter adapter = new ActionListAdapter(activity, choices.toArray(new ActionListAdapter.Action[choices.size()]));
		
		view.setAdapter(adapter);
		
		dialog.setView(view);

		return dialog;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<ActionListAdapter.Action> getChoices() {
		return (ArrayList<ActionListAdapter.Action>) getArguments().getSerializable("choices");
	}
}
