/*
 * Binds the rows of a service record cursor to list items. Each row is turned into a ServiceRecord
 * subtype, and only the views that subtype uses are filled in. All record types share one inflated
 * layout, whose child views are cached in a ViewHolder set as the row's tag in newView and read
 * back in bindView. The type column also splits rows into four view types, so a recycled row is
 * reused only for a row of the same type. Photo and document records load their image file through
 * the injected ImageManager and open ServiceRecordFullPhoto with the file path when tapped.
 */
package pl.jallavan.mobile.ui.car;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.ViewUtils;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.model.ImageTag;
import com.novoda.imageloader.core.model.ImageTagFactory;

import javax.inject.Inject;

import pl.jallavan.mobile.AutoplusApplication;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.core.model.ServiceRecord;
import pl.jallavan.mobile.core.model.ServiceRecordDocument;
import pl.jallavan.mobile.core.model.ServiceRecordMileage;
import pl.jallavan.mobile.core.model.ServiceRecordNote;
import pl.jallavan.mobile.core.model.ServiceRecordPhoto;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;
import pl.jallavan.mobile.util.ServiceRecordPhotoManager;
import pl.jallavan.mobile.util.TimeUtils;
import pl.jallavan.mobile.widget.ResizableImageView;

/**
 * Displays {@link ServiceRecord} list
 *
 */
public class ServiceRecordAdapter extends CursorAdapter {

	/**
	 * Filled in by the application's injector in the constructor; bindView uses it to load images.
	 */
	@Inject
	ImageManager imageManager;
	
    LayoutInflater inflater;
    
    /**
     * Builds image tags that show the camera placeholder drawable until the file is loaded.
     */
    ImageTagFactory imageTagFactory;
    
    public ServiceRecordAdapter(Context context, Cursor cursor) {
      // Passing false turns off the adapter's automatic requery when the cursor's content changes.
      super(context, cursor, false);
      AutoplusApplication.getInstance().inject(this);
      inflater = LayoutInflater.from(context);
      imageTagFactory = ImageTagFactory.newInstance(context, R.drawable.camera_placeholder);
    }
    
    @Override
    public int getViewTypeCount() {
      // Must match the number of distinct values getItemViewType can return, which is 0 to 3.
      return 4;
    }

    @Override
    public int getItemViewType(int position) {
      // getItem moves the adapter's cursor to the given position and returns it, so the type
      // column is read from that row.
      Cursor cursor = (Cursor) getItem(position);
      return this.getItemViewType(cursor);
    }

    private int getItemViewType(Cursor cursor) {
      // Any type value other than the four known ones, including null, falls through to 0, the
      // note type.
      int type = 0;
      String descriptor = cursor.getString(cursor.getColumnIndex("type"));
      if ("note".equals(descriptor)) {
        type = 0;
      } else
        if ("mileage".equals(descriptor)) {
          type = 1;
        } else
          if ("document".equals(descriptor)) {
            type = 2;
          } else if ("photo".equals(descriptor)) {
        	  type = 3;
          }

      return type;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      // One layout serves every record type; bindView shows or hides its child views per type.
      View v = inflater.inflate(R.layout.service_record_item, parent, false);
      
      ViewHolder holder = new ViewHolder();
      holder.note = (TextView) v.findViewById(R.id.tv_note);
      holder.mileage = (TextView) v.findViewById(R.id.tv_mileage);
      holder.photo = (ResizableImageView) v.findViewById(R.id.iv_image);  
      holder.createdAt = (TextView) v.findViewById(R.id.tv_created_at);
      v.setTag(holder);

      return v;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
      ViewHolder holder = (ViewHolder) view.getTag();
      // populate builds a record from the current row, and the instanceof chain below picks which
      // views to fill from its subtype.
      final ServiceRecord serviceRecord = UserDataContentDescriptor.ServiceRecord.populate(cursor);

      if (serviceRecord instanceof ServiceRecordNote) {
        ServiceRecordNote entry = (ServiceRecordNote) serviceRecord;
        ViewUtils.setGone(holder.note, false);
        holder.note.setText(entry.getNote());
      } else
        if (serviceRecord instanceof ServiceRecordMileage) {
          ViewUtils.setGone(holder.mileage, false);
          ServiceRecordMileage entry = (ServiceRecordMileage) serviceRecord;
          holder.mileage.setText(entry.getMileage());
          
        } else
        	if (serviceRecord instanceof ServiceRecordPhoto) {
        	  ServiceRecordPhoto entry = (ServiceRecordPhoto) serviceRecord;
        	  // Visibility is changed only when the image view is not already visible.
        	  if (holder.photo.getVisibility() != View.VISIBLE) {
        		  ViewUtils.setGone(holder.photo, false);  
        	  }
        	  
        	  final String photoPath = ServiceRecordPhotoManager.getAbsolutePath(entry.getPhoto());
        	  // A new tag is built and a load started only when the view has no tag yet or its
        	  // tag's URL differs from photoPath. The tag is set before load because the loader
        	  // reads the ImageTag stored on the view.
        	  if (holder.photo.getTag() == null || !photoPath.equals(((ImageTag)holder.photo.getTag()).getUrl())) {
            	  final ImageTag tag = imageTagFactory.build("file://" + photoPath, context  );
            	  holder.photo.setTag(tag);
        		  imageManager.getLoader().load(holder.photo);
        	  }
        	  
              holder.photo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ServiceRecordFullPhoto.class);
					intent.putExtra("PhotoPath", photoPath);
					context.startActivity(intent);					
				}
				});
              
	          // The note is shown with its text, or hidden when it is null or empty, so a recycled
	          // photo row does not keep an earlier record's caption.
	          if (!TextUtils.isEmpty(entry.getNote())) {
	              ViewUtils.setGone(holder.note, false);
	              holder.note.setText(entry.getNote());
	          } else {
	        	  ViewUtils.setGone(holder.note, true);
	          }              
        	  
          } else
        	  if (serviceRecord instanceof ServiceRecordDocument) {
        		  ServiceRecordDocument entry = (ServiceRecordDocument) serviceRecord;
            	  // Document records go through the same image view, loading, tap and caption
            	  // steps as photos, taking their image path from getPhoto.
            	  if (holder.photo.getVisibility() != View.VISIBLE) {
            		  ViewUtils.setGone(holder.photo, false);  
            	  }      		  
        		  
            	  final String photoPath = ServiceRecordPhotoManager.getAbsolutePath(entry.getPhoto());
            	  if (holder.photo.getTag() == null || !photoPath.equals(((ImageTag)holder.photo.getTag()).getUrl())) {
                	  final ImageTag tag = imageTagFactory.build("file://" + photoPath, context  );
                	  holder.photo.setTag(tag);
            		  imageManager.getLoader().load(holder.photo);
            	  }

            	  holder.photo.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					Intent intent = new Intent(context, ServiceRecordFullPhoto.class);
    					intent.putExtra("PhotoPath", photoPath);
    					context.startActivity(intent);
    					
    				}
    				});            	  
            	  
    	          if (!TextUtils.isEmpty(entry.getNote())) {
    	              ViewUtils.setGone(holder.note, false);
    	              holder.note.setText(entry.getNote());
    	          } else {
    	        	  ViewUtils.setGone(holder.note, true);
    	          }        	  
        	  }

      // Every record, whatever its type, gets its creation time shown as a relative time built by
      // TimeUtils.
      holder.createdAt.setText(TimeUtils.getRelativeTime(context.getResources(), serviceRecord.getCreatedAt()));
    }

    /**
     * Caches the four child views found in newView so bindView does not repeat the findViewById
     * lookups.
     */
    private static class ViewHolder {
        TextView note;
        TextView mileage;
        ResizableImageView photo;
        TextView createdAt;
      }  
}
