/*
 * Single-choice dialog listing service advisors, each shown with a name, an avatar and a radio
 * button. It reads the advisor list and the pre-checked index from its arguments under "choices"
 * and "selectedChoice", and shows them through a list adapter that draws the radio button only on
 * that index. A tap on a row, or the Clear button, is routed to onClick, which stores the picked
 * advisor in the arguments under "selected" where needed and reports RESULT_OK; Cancel only hands
 * the click to the superclass. Callers read the pick back with getSelected.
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

import pl.jallavan.core.ServiceAdvisor;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ui.DialogFragmentActivity;
import pl.jallavan.mobile.ui.SingleChoiceDialogFragment;
import pl.jallavan.mobile.util.AvatarLoader;

public class ServiceAdvisorDialogFragment extends SingleChoiceDialogFragment {

    /**
     * Returns the advisor that onClick stored under "selected", or null when none was stored.
     */
    public static ServiceAdvisor getSelected(Bundle arguments) {
        return (ServiceAdvisor) arguments.getSerializable("selected");
    }

    /**
     * Hands a new instance of this fragment, with the choices and the pre-checked index, to the
     * superclass helper that shows it.
     */
    public static void show(DialogFragmentActivity activity, int requestCode, String title, String message,
                            ArrayList<ServiceAdvisor> choices, int selectedChoice) {
        show(activity, requestCode, title, message, choices, selectedChoice, new ServiceAdvisorDialogFragment());
    }

    /**
     * Avatar loader created with each dialog and shared with the list adapter so it can bind each
     * row's image.
     */
    protected AvatarLoader loader;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Bundle arguments = getArguments();

        loader = new AvatarLoader(getActivity());

        final AlertDialog dialog = createDialog();
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), this);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.clear), this);

        LayoutInflater inflater = activity.getLayoutInflater();
        ListView view = (ListView) inflater.inflate(R.layout.dialog_list_view, null);
        // Row taps are fed into onClick with the row position as which; positions are zero or
        // more, while the Android button constants are negative, so the two cases cannot collide.
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClick(dialog, position);
            }
        });

        ArrayList<ServiceAdvisor> choices = getChoices();
        int selected = arguments.getInt("selectedChoice");
        SingleTypeAdapter<ServiceAdvisor> adapter = new ServiceAdvisorListAdapter(inflater,
                choices.toArray(new ServiceAdvisor[choices.size()]), selected, loader);
        view.setAdapter(adapter);

        // A negative index means nothing is pre-checked, so the list is not scrolled.
        if (selected >= 0)
            view.setSelection(selected);

        dialog.setView(view);

        return dialog;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<ServiceAdvisor> getChoices() {
        return (ArrayList<ServiceAdvisor>) getArguments().getSerializable("choices");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        switch (which) {
            case AlertDialog.BUTTON_NEGATIVE:
                break;
            // Clear reports RESULT_OK without storing an advisor under "selected" in this branch.
            case AlertDialog.BUTTON_NEUTRAL:
                onResult(Activity.RESULT_OK);
                break;
            default:
                // which is a row position here, so it indexes the same "choices" list that the
                // adapter displays.
                getArguments().putSerializable("selected", getChoices().get(which));
                onResult(Activity.RESULT_OK);
                break;
        }
    }

    /**
     * Adapter whose rows bind the advisor's full name, avatar and a radio button; the radio button
     * is checked only on the row at the index passed in as selected.
     */
    private static class ServiceAdvisorListAdapter extends SingleTypeAdapter<ServiceAdvisor> {
        private final int selected;
        private final AvatarLoader loader;

        /**
         * Create list adapter
         *
         * @param inflater
         * @param serviceAdvisors
         * @param selected
         * @param loader
         */
        public ServiceAdvisorListAdapter(final LayoutInflater inflater, final ServiceAdvisor[] serviceAdvisors,
                                         final int selected, final AvatarLoader loader) {
            super(inflater, R.layout.service_advisor_item);

            this.selected = selected;
            this.loader = loader;

            setItems(serviceAdvisors);
        }

        @Override
        public long getItemId(final int position) {
            // Uses the advisor's own ID as the row ID instead of the position.
            return getItem(position).getId();
        }

        @Override
        protected int[] getChildViewIds() {
            // The order of these IDs sets the child indexes used in update: 0 is the name, 1 is
            // the avatar and 2 is the radio button.
            return new int[]{R.id.tv_name, R.id.iv_avatar, R.id.rb_selected};
        }

        @Override
        protected void update(final int position, final ServiceAdvisor item) {
            setText(0, item.getFullName());

            loader.bind(imageView(1), item);

            setChecked(2, selected == position);
        }
    }
}
