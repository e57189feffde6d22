/*
 * Base for single-choice dialogs. show packs the title, message and request code, together with
 * the choice list and the preselected index, into an arguments bundle. It then displays the given
 * dialog fragment under a fixed tag.
 */
package pl.jallavan.mobile.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

public class SingleChoiceDialogFragment extends DialogFragmentHelper implements DialogInterface.OnClickListener {

    protected static void show(
            FragmentActivity activity,
            int requestCode,
            String title,
            String message,
            ArrayList<?> choices,
            int currentlySelected,
            DialogFragmentHelper dialogFragment) {
        Bundle args = createArguments(title, message, requestCode);
        args.putSerializable("choices", choices);
        // Subclasses read "choices" and "selectedChoice" back in onCreateDialog; callers pass -1
        // when nothing is preselected.
        args.putInt("selectedChoice", currentlySelected);
        DialogFragmentHelper.show(activity, dialogFragment, args, "single_choice_dialog");
    }
}
