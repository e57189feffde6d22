/*
 * Shows a car's service records as four swipeable pages under a tab indicator and lets the user
 * add a new record. The car comes from saved state or the launching intent. It is handed to
 * ServiceRecordPagerAdapter to build the pages and written back in onSaveInstanceState so it
 * survives recreation. Page changes and onStart report analytics screen names through
 * trackScreenName, whose positions match the pager's page order. The create menu item opens a type
 * picker dialog, and the chosen type becomes a new record for this car that is passed to
 * EditServiceRecordActivity.
 */
package pl.jallavan.mobile.ui.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import butterknife.InjectView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.TabPageIndicator;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.core.model.Car;
import pl.jallavan.mobile.core.model.ServiceRecord;
import pl.jallavan.mobile.core.model.ServiceRecordDocument;
import pl.jallavan.mobile.core.model.ServiceRecordMileage;
import pl.jallavan.mobile.core.model.ServiceRecordNote;
import pl.jallavan.mobile.core.model.ServiceRecordPhoto;
import pl.jallavan.mobile.ui.AutoplusFragmentActivity;

/**
 * Activity to display {@link ServiceRecord} of given {@link Car}
 */
public class ServiceRecordActivity extends AutoplusFragmentActivity{

	@InjectView(R.id.tpi_header) 
	TabPageIndicator indicator;
	
    @InjectView(R.id.vp_pages) 
    ViewPager pager;

    /**
     * Car whose records are shown; it is read in onCreate and written back under the same key in
     * onSaveInstanceState.
     */
    private Car car;

	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	// Saved state is checked before the intent so a recreated activity keeps the car it was
    	// saved with; on a first launch the bundle is null and the intent extra is used.
    	if (savedInstanceState != null) {
    		car = (Car) savedInstanceState.getSerializable("pl.jallavan.polMotAuto.extra.CAR");
        }
    	
    	if (car == null) {
    		car = (Car) getIntent().getSerializableExtra("pl.jallavan.polMotAuto.extra.CAR");    		
    	}
    	
    	// When neither source holds a car, finish is called; finish only marks the activity to
    	// close and does not return from onCreate.
    	if (car == null) {
    		finish();
    	}
    	
        setContentView(R.layout.carousel_view);
    	
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    	actionBar.setTitle(R.string.page_service_record);

        // The indicator is bound after the adapter is set so it can read the four page titles from
        // it.
        pager.setAdapter(new ServiceRecordPagerAdapter(getResources(), getSupportFragmentManager(), car));
        indicator.setViewPager(pager);

        // Only page selection is reported to analytics; the scroll callbacks are left empty.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				trackScreenName(position);				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	outState.putSerializable("pl.jallavan.polMotAuto.extra.CAR", car);    	
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      getSupportMenuInflater().inflate(R.menu.service_records, menu);
      return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	TrackerTask.trackClickEvent("ServiceRecordHistoryScreen", "HomeButtton"); 
        	finish();
        	return true;
        // Dialog indices follow the items array: 0 note, 1 mileage, 2 document, 3 photo, so
        // reordering the array has to be matched in the click handler below.
        case R.id.m_create:
        	TrackerTask.trackClickEvent("ServiceRecordHistoryScreen", "ServiceRecordAdd"); 
    		final CharSequence[] items = {getString(R.string.note), getString(R.string.mileage), getString(R.string.document), 
    				getString(R.string.photo)}; 
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(R.string.select_service_record_type);
    		builder.setItems(items, new DialogInterface.OnClickListener() {
    		  @Override
    		  public void onClick(DialogInterface dialog, int item) {
    			  ServiceRecord  serviceRecord;
    			  if (item == 0) {
    				  TrackerTask.trackClickEvent("ServiceRecordHistoryScreen", "ServiceRecordAddNote");
    				  serviceRecord = new ServiceRecordNote();
    			  } else if (item == 1) {
    				  TrackerTask.trackClickEvent("ServiceRecordHistoryScreen", "ServiceRecordAddMileage");
    				  serviceRecord = new ServiceRecordMileage();
    			  } else if (item == 2) {
    				  TrackerTask.trackClickEvent("ServiceRecordHistoryScreen", "ServiceRecordAddDoc");    				  
    				  serviceRecord = new ServiceRecordDocument();
    			  } else if (item == 3) {
    				  TrackerTask.trackClickEvent("ServiceRecordHistoryScreen", "ServiceRecordAddPhoto");
    				  serviceRecord = new ServiceRecordPhoto();
    			  } else {
    				  return;
    			  }  
    			  // Each new record gets the car's local id before editing, tying it to this car;
    			  // a result from this launch comes back with request code 8.
    			  serviceRecord.setLocalCarId(car.getLocalId());
                  startActivityForResult(EditServiceRecordActivity.createIntent(serviceRecord), 8);
    		  }
    		});
    		AlertDialog alert = builder.create();
    		alert.show();
    		// The type picker is reported as its own screen right after it is shown.
    		TrackerTask.trackScreen("ServiceRecordAddScreen");
        	break;	
      default:
        return super.onOptionsItemSelected(item);
      }
      return true;
    }  
    
    @Override
    protected void onStart() {
      super.onStart();
      TrackerTask.trackScreen("ServiceRecordHistoryScreen");
      // Reports the history screen name and then the name for the page currently shown.
      trackScreenName(pager.getCurrentItem());
    }    
    
    /**
     * Maps pager positions 0 to 3 to the history, car, mileage and documents screen names; any
     * other position sends nothing.
     */
    private void trackScreenName(int position) {
		switch (position) {
		case 0:
			TrackerTask.trackScreen("ServiceRecordHistoryScreen");
			break;
		case 1:
			TrackerTask.trackScreen("ServiceRecordCarScreen");
			break;
		case 2:
			TrackerTask.trackScreen("ServiceRecordMileageScreen");
			break;
		case 3:
			TrackerTask.trackScreen("ServiceRecordDocsScreen");
			break;
		}    	
    }    
    
}
