/*
 * Shows one service record image full screen in a zoomable subsampling image view, loaded from the
 * path in the PhotoPath extra. The Up button finishes the activity, and both the screen view and
 * that click are reported to analytics.
 */
package pl.jallavan.mobile.ui.car;

import android.os.Bundle;

import butterknife.InjectView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.ui.AutoplusActivity;

public class ServiceRecordFullPhoto extends AutoplusActivity {

	@InjectView(R.id.siv_photo)
	SubsamplingScaleImageView sivPhoto;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.activity_service_record_full_photo);
      
      ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(R.string.page_photo);
      
      Bundle extras = getIntent().getExtras();
      // Without a PhotoPath extra, no image is set and the view stays empty.
      if (extras.containsKey("PhotoPath")) {
        sivPhoto.setImage(ImageSource.uri(extras.getString("PhotoPath")));
      }
    }    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
      case android.R.id.home:
        TrackerTask.trackClickEvent("ServicePhotoScreen", "HomeButtton"); 
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
      }
    }    
    
    @Override
    protected void onStart() {
      super.onStart();
      TrackerTask.trackScreen("ServicePhotoScreen");
    }
	
}
