/*
 * Binds rows from a cursor of the customer's cars into the car_item layout. newView goes through
 * inflateNewView, so a subclass can swap the layout while bindView fills the same ids.
 */
package pl.jallavan.mobile.ui.car;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.core.model.Car;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;

/**
 * Rows of the customer's cars: the car's name, else its brand and model, and the model below.
 */
public class CarAdapter extends CursorAdapter {

    protected final LayoutInflater inflater;

    public CarAdapter(Context context, Cursor cursor) {
        // With flags 0 the adapter neither requeries nor registers a content observer by itself,
        // so the caller must swap in a new cursor.
        super(context, cursor, 0);
        inflater = LayoutInflater.from(context);
    }

    /**
     * The row view; subclasses may inflate another layout with the same ids.
     */
    protected View inflateNewView(int resourceId, ViewGroup parent, boolean attachToRoot) {
        return inflater.inflate(resourceId, parent, attachToRoot);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflateNewView(R.layout.car_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Car car = UserDataContentDescriptor.Car.populate(cursor);
        // Brand B and model M give "B M"; with no brand the model alone is used.
        String model = car.getCarBrand() != null ? car.getCarBrand().getName() + " " + car.getModel() : car.getModel();
        ((TextView) view.findViewById(R.id.tv_name)).setText(TextUtils.isEmpty(car.getName()) ? model : car.getName());
        TextView modelText = (TextView) view.findViewById(R.id.tv_model);
        // tv_model is optional, so layouts without it still bind.
        if (modelText != null)
            modelText.setText(model);
    }
}
