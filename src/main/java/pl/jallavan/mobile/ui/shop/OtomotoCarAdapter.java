/*
 * Binds the rows of a car cursor to list item views. newView inflates the item layout once per
 * recycled row and caches its children in a ViewHolder stored as the view's tag. bindView turns
 * the cursor's current row into an OtomotoCar and fills the title, mileage, price, photo and
 * status, hiding the parts whose data is absent. The constructor pulls the injected ImageManager
 * from the application and prepares a 300x300 image tag factory, which bindView uses to start a
 * photo load only when a row's link differs from the one already tagged on the reused ImageView.
 */
package pl.jallavan.mobile.ui.shop;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;

import javax.inject.Inject;

import pl.jallavan.core.OtomotoCar;
import pl.jallavan.mobile.AutoplusApplication;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.persistence.provider.OtomotoCarContentDescriptor;
import pl.jallavan.mobile.util.OtomotoUtils;

public class OtomotoCarAdapter extends CursorAdapter {
	
	@Inject
	ImageManager imageManager;
	
	LayoutInflater inflater;
	
	ImageTagFactory imageTagFactory;

	public OtomotoCarAdapter(Context context, Cursor c) {
		super(context, c);
		// Injection must happen here because imageManager has no other setter, and bindView calls
		// it for every row that has a photo.
		AutoplusApplication.getInstance().inject(this);
		
		inflater = LayoutInflater.from(context);
		
		// The spinner drawable is the placeholder the factory attaches to each tag, shown while a
		// photo is still loading.
		imageTagFactory = ImageTagFactory.newInstance(context, R.drawable.spinner);
		imageTagFactory.setWidth(300);
	    imageTagFactory.setHeight(300);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = inflater.inflate(R.layout.shop_car_item, parent, false);
		
		ViewHolder holder = new ViewHolder();
        holder.title = (TextView) v.findViewById(R.id.tv_title);
        holder.llMileage = (LinearLayout) v.findViewById(R.id.ll_mileage);
        holder.mileage = (TextView) v.findViewById(R.id.tv_mileage);
        holder.price = (TextView) v.findViewById(R.id.tv_price);
        holder.image = (ImageView) v.findViewById(R.id.iv_image);
        holder.llStatus = (LinearLayout) v.findViewById(R.id.ll_status);
        holder.status = (TextView) v.findViewById(R.id.tv_status);

        // Keeping the holder as the tag lets bindView reach the children of a recycled row without
        // calling findViewById again.
        v.setTag(holder);
		
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder) view.getTag();

        // CursorAdapter moves the cursor to the row being bound before calling bindView, so
        // populate reads exactly that row.
        final OtomotoCar otomotoCar = OtomotoCarContentDescriptor.OtomotoCar.populate(cursor);

        holder.title.setText(otomotoCar.getCarBrandName() + " " + otomotoCar.getModelName() + " " + otomotoCar.getModelNameExtension());
        // The whole mileage block is hidden rather than left empty when the odometer is null; an
        // odometer of 120000 shows as "120000 km".
        if(otomotoCar.getOdometer() != null) {
            holder.llMileage.setVisibility(View.VISIBLE);

            holder.mileage.setText(otomotoCar.getOdometer() + " km");
        }
        else {
            holder.llMileage.setVisibility(View.GONE);
        }

        holder.price.setText(OtomotoUtils.adjustPrice(otomotoCar.getPrice(), otomotoCar.getPriceCurrency()));

        if(otomotoCar.getPhotoLink() != null) {
            holder.image.setVisibility(View.VISIBLE);


            // A recycled ImageView keeps the ImageTag of the row it last showed. The load is
            // skipped when that tag already holds this URL and restarted when the view is new or
            // held another car's photo.
            if (holder.image.getTag() == null || !otomotoCar.getPhotoLink().equals(((ImageTag) holder.image.getTag()).getUrl())) {
                final ImageTag tag = imageTagFactory.build(otomotoCar.getPhotoLink(), context);
                holder.image.setTag(tag);
                imageManager.getLoader().load(holder.image);
            }
        }
        else {
            // INVISIBLE keeps the image's space, so rows without a photo keep the same layout as
            // rows with one.
            holder.image.setVisibility(View.INVISIBLE);
        }
               // Only the exact strings "new" and "used" show a status. Any other value, including
               // null, hides the block, and calling equals on the literal means a null status
               // throws nothing.
               if("new".equals(otomotoCar.getVehicleStatus())) {
            holder.llStatus.setVisibility(View.VISIBLE);
            holder.status.setText(context.getResources().getString(R.string.new_car));
        }
        else if("used".equals(otomotoCar.getVehicleStatus())) {
            holder.llStatus.setVisibility(View.VISIBLE);
            holder.status.setText(context.getResources().getString(R.string.used));
        }
        else {
            holder.llStatus.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Holds the child views found once per inflated row, so later binds of that row can reuse
	 * them.
	 */
	private static class ViewHolder {
		public TextView title;
		public LinearLayout llMileage;
		public TextView mileage;
		public TextView price;
        protected ImageView image;
        public LinearLayout llStatus;
        public TextView status;
	}

}
