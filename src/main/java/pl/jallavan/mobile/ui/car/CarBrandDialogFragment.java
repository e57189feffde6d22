/*
 * Single-choice dialog that lists car brands and marks the preselected row with a radio button.
 * Row taps and the Cancel and Clear buttons all go through onClick. A row tap stores the chosen
 * brand under "selected" in the fragment arguments and reports RESULT_OK. Clear reports RESULT_OK
 * without storing a brand, and Cancel reports nothing here. Callers read the stored brand back
 * through getSelected.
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

import pl.jallavan.core.CarBrand;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ui.DialogFragmentActivity;
import pl.jallavan.mobile.ui.SingleChoiceDialogFragment;

public class CarBrandDialogFragment extends SingleChoiceDialogFragment {
    /**
     * Returns the brand stored by a row tap; the key is absent after Clear, so this gives null.
     */
    public static CarBrand getSelected(Bundle arguments) {
        return (CarBrand) arguments.getSerializable("selected");
    }

    public static void show(final DialogFragmentActivity activity, final int requestCode, final String title, final String message, final ArrayList<CarBrand> choices, final int currentlySelected) {
        // With seven arguments this resolves to the inherited SingleChoiceDialogFragment.show,
        // given a fresh fragment instance.
        CarBrandDialogFragment.show(activity, requestCode, title, message, choices, currentlySelected, new CarBrandDialogFragment());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Bundle arguments = getArguments();
        final AlertDialog dialog = createDialog();

        // Both buttons route to this fragment's onClick, which receives BUTTON_NEGATIVE or
        // BUTTON_NEUTRAL as the choice.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), this);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.clear), this);

        final LayoutInflater inflater = activity.getLayoutInflater();
        final ListView listView = (ListView) inflater.inflate(R.layout.dialog_list_view, null);
        // Row taps reuse onClick with the row position as the choice. Positions start at 0 and the
        // button constants are negative, so the switch can tell them apart.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                onClick(dialog, position);
            }
        });

        final ArrayList<CarBrand> choices = getChoices();
        // A value of -1 still reaches the adapter, where no position equals it, so no radio button
        // is checked.
        final int selected = arguments.getInt("selectedChoice");
        final CarBrandListAdapter carBrandListAdapter = new CarBrandListAdapter(inflater, choices.toArray(new CarBrand[choices.size()]), selected);

        listView.setAdapter(carBrandListAdapter);
        // Scrolls to the preselected row; this is skipped for -1.
        if (selected >= 0) {
            listView.setSelection(selected);
        }
        dialog.setView(listView);
        return dialog;
    }

    private ArrayList<CarBrand> getChoices() {
        return (ArrayList<CarBrand>) getArguments().getSerializable("choices");
    }

    @Override
    public void onClick(DialogInterface dialog, int choice) {
        super.onClick(dialog, choice);
        switch (choice) {
            case BUTTON_NEGATIVE:
                break;
            case BUTTON_NEUTRAL:
                onResult(Activity.RESULT_OK);
                break;
            default:
                // Any other value is a row position; choice 2, for example, stores the third brand
                // before reporting.
                getArguments().putSerializable("selected", getChoices().get(choice));
                onResult(Activity.RESULT_OK);
                break;
        }
    }

    /**
     * Checks only the row whose position equals selected. That value is fixed at construction, so
     * taps do not move the mark.
     */
    private static class CarBrandListAdapter extends SingleTypeAdapter<CarBrand> {
        private final int selected;

        public CarBrandListAdapter(LayoutInflater inflater, CarBrand[] items, int selected) {
            super(inflater, R.layout.car_brand_item);
            this.selected = selected;
            setItems(items);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the brands' own ids rather than their positions.
            return getItem(position).getId();
        }

        @Override
        protected int[] getChildViewIds() {
            // The order here defines the indexes used in update: 0 is the name text and 1 is the
            // radio button.
            return new int[]{R.id.tv_name, R.id.rb_selected};
        }

        @Override
        protected void update(int position, CarBrand item) {
            setText(0, item.getName());
            setChecked(1, selected == position);
        }
    }
}
