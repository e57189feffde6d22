/*
 * Shows the details of one car passed in the launching intent: price, photo, model, optional
 * mileage and status rows, and actions that open the car's link and call the seller. onCreate
 * reads the car from the extra, fills the view fields that OtomotoCarPreviewActivity$$ViewInjector
 * assigns, and shows or hides each optional row with its divider depending on which values are
 * present. Click handlers and onStart send analytics events through TrackerTask, and the up button
 * closes the screen.
 */
package pl.jallavan.mobile.ui.shop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.Tracker;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;

import javax.inject.Inject;

import pl.jallavan.core.OtomotoCar;
import pl.jallavan.mobile.AutoplusApplication;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.ui.AutoplusActivity;
import pl.jallavan.mobile.util.OtomotoUtils;

public class OtomotoCarPreviewActivity extends AutoplusActivity {

    protected TextView model;
    protected TextView mileage;
    protected TextView price;
    protected TextView status;
    @Inject ImageManager imageManager;
    ImageTagFactory imageTagFactory;
    protected ImageView image;
    private Tracker tracker;
    protected LinearLayout moreDetails;
    protected LinearLayout callSeller;
    protected LinearLayout callSellerParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before any findViewById call or view-field lookup on this
        // layout.
        setContentView(R.layout.shop_otomoto_car_preview);

        tracker = ((AutoplusApplication) getApplication()).getTracker();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.preview);

        // The key matches the one the list fragment uses. The result is null when the extra is
        // missing, and then the detail views are left as the layout defines them.
        final OtomotoCar otomotoCar = (OtomotoCar) getIntent().getSerializableExtra("pl.jallavan.polMotAuto.extra.OTOMOTO_CAR");

        if(otomotoCar != null) {
            price.setText(OtomotoUtils.adjustPrice(otomotoCar.getPrice(), otomotoCar.getPriceCurrency()));

            // Unlike the list adapter's factory, this one sets no target width or height.
            imageTagFactory = ImageTagFactory.newInstance(this, R.drawable.spinner);

            // Without a photo link no load starts, and the image view keeps whatever the layout
            // gives it.
            if(otomotoCar.getPhotoLink() != null) {
                final ImageTag tag = imageTagFactory.build(otomotoCar.getPhotoLink(), this);
                image.setTag(tag);
                imageManager.getLoader().load(image);
            }

            model.setText(otomotoCar.getCarBrandName() + " " + otomotoCar.getModelName() + " " + otomotoCar.getModelNameExtension());
            // The mileage row and its divider are always shown or hidden together, so no stray
            // divider is left behind.
            if(otomotoCar.getOdometer() != null) {
                findViewById(R.id.rl_mot_to).setVisibility(View.VISIBLE);
                findViewById(R.id.divider_mileage).setVisibility(View.VISIBLE);

                mileage.setText(otomotoCar.getOdometer() + " km");
            }
            else {
                findViewById(R.id.rl_mot_to).setVisibility(View.GONE);
                findViewById(R.id.divider_mileage).setVisibility(View.GONE);
            }

            // The same exact-string rule as the list applies here: only "new" and "used" show the
            // status row and its divider.
            if("new".equals(otomotoCar.getVehicleStatus())) {
                findViewById(R.id.rl_status).setVisibility(View.VISIBLE);
                findViewById(R.id.divider_status).setVisibility(View.VISIBLE);
                status.setText(getResources().getString(R.string.new_car));
            }
            else if("used".equals(otomotoCar.getVehicleStatus())) {
                findViewById(R.id.rl_status).setVisibility(View.VISIBLE);
                findViewById(R.id.divider_status).setVisibility(View.VISIBLE);
                status.setText(getResources().getString(R.string.used));
            }
            else {
                findViewById(R.id.rl_status).setVisibility(View.GONE);
                findViewById(R.id.divider_status).setVisibility(View.GONE);
            }
        }

        moreDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                TrackerTask.trackClickEvent("OtomotoPreviewScreen", "OtomotoPreviewShowDetails");
				// Without a car there is no link to open.
				if(otomotoCar == null)
					return;
				// ACTION_VIEW hands the short link to whichever installed app handles that URI.
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(otomotoCar.getShortLink()));
				startActivity(intent);
			}
		});

        // Without a car or its phone number the whole call block is hidden, and callSeller never
        // gets a listener.
        if(otomotoCar == null || otomotoCar.getPhoneNumber() == null) {
            callSellerParent.setVisibility(View.GONE);
        }
        else {
            callSeller.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackerTask.trackClickEvent("OtomotoPreviewScreen", "OtomotoPreviewCallSeller");
                    // ACTION_CALL places the call directly instead of opening the dialer, which on
                    // Android requires the CALL_PHONE permission.
                    final Intent intent = new Intent(Intent.ACTION_CALL);
                    // A phone number of 123456789 becomes the URI tel:123456789.
                    intent.setData(Uri.parse("tel:" + otomotoCar.getPhoneNumber()));
                    startActivity(intent);
                }
            });
        }
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        // Pressing the up button finishes this activity, which returns to whatever screen started
        // it.
        case android.R.id.home:
        	TrackerTask.trackClickEvent("OtomotoPreviewScreen", "HomeButtton");
		 	finish();
		 	return true;
		default:
		 	return super.onOptionsItemSelected(item);
		}
	}

	@Override
    protected void onStart() {
        super.onStart();
        
        // The screen view is recorded each time the activity starts, including when it returns
        // from the background, not only when it is first created.
        TrackerTask.trackScreen("OtomotoPreviewScreen");
    }

}
