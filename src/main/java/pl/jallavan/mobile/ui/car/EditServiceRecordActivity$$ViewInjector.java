/*
 * Assigns the note field, the mileage field and the photo view of an EditServiceRecordActivity by
 * looking up each view ID in the given source through the finder and casting it to the field's
 * type.
 */
package pl.jallavan.mobile.ui.car;

import android.view.View;
import android.widget.EditText;

import butterknife.Views;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.widget.ResizableImageView;

public class EditServiceRecordActivity$$ViewInjector
{
    public static void inject(Views.Finder finder, final pl.jallavan.mobile.ui.car.EditServiceRecordActivity target, Object source)
    {
        View view;
        view = finder.findById(source, R.id.et_note);
        target.noteText = (EditText) view;
        view = finder.findById(source, R.id.et_mileage);
        target.mileageText = (EditText) view;
        view = finder.findById(source, R.id.iv_photo);
        target.photoView = (ResizableImageView) view;
    }
}
