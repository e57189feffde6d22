/*
 * Edits one service record of a car (a note, a mileage reading, or a document or photo with a
 * note) and writes it to the user-data content provider. onCreate restores the record from saved
 * state or the launching intent, hides the sections that the record's type does not use, and wires
 * every edit to updateSaveMenu, which enables Save only when that type's input is valid. The photo
 * row starts the camera on a file whose path lives in capturedPhotoPath, and onActivityResult
 * rescales that file in place and previews it. Save copies the inputs into the record, inserts or
 * updates it, asks for a sync and finishes.
 */
package pl.jallavan.mobile.ui.car;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.InjectView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.github.kevinsawicki.wishlist.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.auth.ClientActivityTask;
import pl.jallavan.mobile.authenticator.AccountUtils;
import pl.jallavan.mobile.core.Intents;
import pl.jallavan.mobile.core.model.ServiceRecord;
import pl.jallavan.mobile.core.model.ServiceRecordDocument;
import pl.jallavan.mobile.core.model.ServiceRecordMileage;
import pl.jallavan.mobile.core.model.ServiceRecordNote;
import pl.jallavan.mobile.core.model.ServiceRecordPhoto;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;
import pl.jallavan.mobile.ui.DialogFragmentActivity;
import pl.jallavan.mobile.ui.TextWatcherAdapter;
import pl.jallavan.mobile.util.Ln;
import pl.jallavan.mobile.util.SafeAsyncTask;
import pl.jallavan.mobile.util.ServiceRecordPhotoManager;
import pl.jallavan.mobile.util.ToastUtils;
import pl.jallavan.mobile.widget.ResizableImageView;

public class EditServiceRecordActivity extends DialogFragmentActivity {

	@InjectView(R.id.et_note)
	protected EditText noteText;
	@InjectView(R.id.et_mileage)
	protected EditText mileageText;
	@InjectView(R.id.iv_photo)
	protected ResizableImageView photoView;

	/**
	 * Record being edited; its concrete subtype decides which sections are shown, what validation
	 * applies and what Save writes.
	 */
	ServiceRecord serviceRecord;

	/**
	 * Absolute path of the file the camera writes into; it stays null until the first capture is
	 * started.
	 */
	protected String capturedPhotoPath = null;

	/**
	 * A null record leaves the extra unset, and onCreate then finishes because it finds no record.
	 */
	public static Intent createIntent(ServiceRecord serviceRecord) {
		Intents.Builder builder = new Intents.Builder("service_record.edit.VIEW");

		if (serviceRecord != null) {
			builder.serviceRecord(serviceRecord);
		}

		return builder.toIntent();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_record_edit);

		Intent intent = getIntent();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.page_service_record);

		// A record and photo path saved across recreation, such as after a trip to the camera app,
		// take precedence over the intent extra.
		if (savedInstanceState != null) {
			serviceRecord = (ServiceRecord) savedInstanceState.getSerializable("pl.jallavan.polMotAuto.extra.SERVICE_RECORD");
			capturedPhotoPath = savedInstanceState.getString("captured_photo_path");
		}

		if (serviceRecord == null) {
			serviceRecord = (ServiceRecord) intent.getSerializableExtra("pl.jallavan.polMotAuto.extra.SERVICE_RECORD");
		}

		if (serviceRecord == null || serviceRecord.getLocalCarId() == null) {
			finish();
		}

		// Notes keep only the note section, mileage records keep only the mileage section, and
		// documents and photos keep the note and photo sections.
		if (serviceRecord instanceof ServiceRecordNote) {
			ViewUtils.setGone(findViewById(R.id.rl_mileage), true);
			ViewUtils.setGone(findViewById(R.id.ll_photo), true);
		} else if (serviceRecord instanceof ServiceRecordMileage) {
			ViewUtils.setGone(findViewById(R.id.rl_note), true);
			ViewUtils.setGone(findViewById(R.id.ll_photo), true);
		} else if (serviceRecord instanceof ServiceRecordDocument || serviceRecord instanceof ServiceRecordPhoto) {
			ViewUtils.setGone(findViewById(R.id.rl_mileage), true);
		}

		findViewById(R.id.rl_note).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noteText.requestFocus();
				pl.jallavan.mobile.util.ViewUtils.showKeyboard(EditServiceRecordActivity.this, noteText);
			}
		});

		noteText.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(final Editable s) {
				updateSaveMenu();
			}
		});

		findViewById(R.id.rl_mileage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mileageText.requestFocus();
				pl.jallavan.mobile.util.ViewUtils.showKeyboard(EditServiceRecordActivity.this, mileageText);
			}
		});

		mileageText.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(final Editable s) {
				updateSaveMenu();
			}
		});

		findViewById(R.id.ll_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// request code 9: take photo
				dispatchTakePictureIntent(9);
			}
		});

		// saveItem is still null here because the menu is not inflated yet, so this call does
		// nothing; onCreateOptionsMenu runs the check again.
		updateSaveMenu();
		updateView(true);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("pl.jallavan.polMotAuto.extra.SERVICE_RECORD", serviceRecord);
		outState.putString("captured_photo_path", capturedPhotoPath);
	}

	/**
	 * Only notes and mileage records are prefilled; document and photo records start with an empty
	 * note and the placeholder image.
	 */
	private void updateView(boolean init) {

		if (init) {
			if (serviceRecord instanceof ServiceRecordNote) {
				noteText.setText(((ServiceRecordNote) serviceRecord).getNote());
			} else if (serviceRecord instanceof ServiceRecordMileage) {
				mileageText.setText(((ServiceRecordMileage) serviceRecord).getMileage());
			}
		}
	}

	/**
	 * Save menu entry, assigned in onCreateOptionsMenu; until then updateSaveMenu skips its work.
	 */
	private MenuItem saveItem;

	private void updateSaveMenu() {
		if (saveItem != null) {
			boolean enabled = false;

			// Rules: a note needs non-empty text; a mileage needs text that parses as a long, so
			// "120000" enables Save and "12a" or "" does not; a document or photo needs the
			// captured file to exist on disk.
			if (serviceRecord instanceof ServiceRecordNote) {
				enabled = !TextUtils.isEmpty(noteText.getText());
			} else if (serviceRecord instanceof ServiceRecordMileage) {
				enabled = !TextUtils.isEmpty(mileageText.getText());

				try {
					@SuppressWarnings("unused")
					Long mileage = Long.parseLong(mileageText.getText().toString());
				} catch (NumberFormatException e) {
					enabled = false;
				}

			} else if (serviceRecord instanceof ServiceRecordDocument || serviceRecord instanceof ServiceRecordPhoto) {
				if (capturedPhotoPath != null) {
					File photo = new File(capturedPhotoPath);

					if (photo.exists()) {
						enabled = true;
					}
				}
			}

			saveItem.setEnabled(enabled);
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(final Menu options) {
		getSupportMenuInflater().inflate(R.menu.service_record_edit, options);
		saveItem = options.findItem(R.id.m_apply);

		updateSaveMenu();
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			TrackerTask.trackClickEvent("ServiceRecordEditScreen", "HomeButtton");
			finish();
			return true;

		// On Save the inputs are copied into the record first, so the content values built below
		// reflect the edit.
		case R.id.m_apply:
			TrackerTask.trackClickEvent("ServiceRecordEditScreen", "ServiceRecordEditSave");

			if (serviceRecord instanceof ServiceRecordNote) {
				((ServiceRecordNote) serviceRecord).setNote(noteText.getText().toString());
			} else if (serviceRecord instanceof ServiceRecordMileage) {
				// Parsing and printing the number again stores it in plain form, for example "007"
				// is saved as "7".
				Long mileage = Long.parseLong(mileageText.getText().toString());
				((ServiceRecordMileage) serviceRecord).setMileage(Long.toString(mileage));
			} else if (serviceRecord instanceof ServiceRecordDocument) {
				((ServiceRecordDocument) serviceRecord).setNote(noteText.getText().toString());
				String filename;
				try {
					// If copying the captured image fails, a toast is shown and true is returned
					// without finishing, so the user stays on the screen and can retry.
					filename = ServiceRecordPhotoManager.saveImageFile(capturedPhotoPath);
					((ServiceRecordDocument) serviceRecord).setPhoto(filename);
				} catch (IOException | RuntimeException e) {
					ToastUtils.show(this, R.string.error_during_saving_image);
					return true;
				}
			} else if (serviceRecord instanceof ServiceRecordPhoto) {
				((ServiceRecordPhoto) serviceRecord).setNote(noteText.getText().toString());
				String filename;
				try {
					filename = ServiceRecordPhotoManager.saveImageFile(capturedPhotoPath);
					((ServiceRecordPhoto) serviceRecord).setPhoto(filename);
				} catch (IOException | RuntimeException e) {
					ToastUtils.show(this, R.string.error_during_saving_image);
					return true;
				}
			}

			ContentValues values = UserDataContentDescriptor.ServiceRecord.toContentValues(serviceRecord);

			// A positive local ID means the row already exists: for local ID 5 the update goes to
			// the car's record URI followed by "/5". A null or non-positive ID inserts a new row
			// under the car's URI.
			if (serviceRecord.getLocalId() != null && serviceRecord.getLocalId() > 0) {
				Uri uri = Uri.parse(UserDataContentDescriptor.ServiceRecord.buildUri(serviceRecord.getLocalCarId()) + "/" + serviceRecord.getLocalId());
				getContentResolver().update(uri, values, null, null);
			} else {
				getContentResolver().insert(UserDataContentDescriptor.ServiceRecord.buildUri(serviceRecord.getLocalCarId()), values);
			}

			final Account account = AccountUtils.getAccount(this);

			// An expedited, forced sync is requested only when no sync of the user-data authority
			// is active or pending for the account.
			if (!ContentResolver.isSyncActive(account, "pl.jallavan.polMotAuto.userData") && !ContentResolver.isSyncPending(account, "pl.jallavan.polMotAuto.userData")) {
				new ClientActivityTask<Void>(this) {
					@Override
					protected Void run(final Account account) throws IOException {
						final Bundle bundle = new Bundle();
						bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
						bundle.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);
						ContentResolver.requestSync(account, "pl.jallavan.polMotAuto.userData", bundle);
						return null;
					}
				}.execute();
			}
			finish();

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		// When the screen closes, everything in the external cache directory, including the
		// temporary camera files, is deleted on a background task.
		new SafeAsyncTask<Void>() {
			public Void call() throws Exception {

				File dir = getExternalCacheDir();
				String[] children = dir.list();

				for (int i = 0; i < children.length; i++) {
					deleteDir(new File(dir, children[i]));
				}

				return null;
			}

			// Deletes depth-first so that each directory is empty before its own delete; the first
			// child that fails stops the walk and returns false.
			public boolean deleteDir(File dir) {
				if (dir.isDirectory()) {
					String[] children = dir.list();
					for (int i = 0; i < children.length; i++) {
						boolean success = deleteDir(new File(dir, children[i]));
						if (!success) {
							return false;
						}
					}
				}

				// The directory is now empty so delete it
				return dir.delete();
			}
		}.execute();

		super.onDestroy();
	}

	private void dispatchTakePictureIntent(int actionCode) {
		File photoF = null;

		try {

			// The old path is reused only while its file does not exist yet; once a capture has
			// produced a file, a new temp file is created so that file is not overwritten.
			if (capturedPhotoPath != null) {
				photoF = new File(capturedPhotoPath);

				if (photoF.exists()) {
					photoF = null;
				}
			}

			if (photoF == null) {
				photoF = ServiceRecordPhotoManager.createTempImageFile(getExternalCacheDir());
			}

			// The path is stored before the camera starts, because onActivityResult reads the
			// image from this path and not from the result intent.
			capturedPhotoPath = photoF.getAbsolutePath();

			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoF));
			startActivityForResult(takePictureIntent, actionCode);

		} catch (IOException e) {
			Ln.e(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The preview is reset first, so a cancelled or failed capture leaves the placeholder
		// shown.
		setPhotoDefault();

		Bitmap bitmap;
		Bitmap scaled;

		switch (requestCode) {
		case 9:

			if (resultCode == RESULT_OK) {
				bitmap = BitmapFactory.decodeFile(capturedPhotoPath);
				scaled = null;

				// Documents are scaled with a bound of 1024 and photos with 640; for any other
				// record type scaled stays null and no file is written.
				if (serviceRecord instanceof ServiceRecordDocument) {
					scaled = ServiceRecordPhotoManager.scaleDown(bitmap, 1024.0F);
				} else if (serviceRecord instanceof ServiceRecordPhoto) {
					scaled = ServiceRecordPhotoManager.scaleDown(bitmap, 640.0F);
				}

				if (scaled != null) {
					File picture_file = new File(capturedPhotoPath);

					try {
						FileOutputStream fos = new FileOutputStream(picture_file);
						// The scaled bitmap is written as a JPEG at quality 100 over the captured
						// file, so the file that Save later copies is the scaled one.
						scaled.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
						bitmap.recycle();
						scaled.recycle();

						setPhoto();
					} catch (Exception e) {
						setPhotoDefault();
					}
				}
			}

			break;
		}

		// Runs for every result, since a capture may have just created the file that enables Save
		// for documents and photos.
		updateSaveMenu();
	}

	private void setPhotoDefault() {
		photoView.setImageResource(R.drawable.camera_placeholder);
	}

	private void setPhoto() {
		// Decodes the rewritten file from disk, so the preview shows exactly what will be saved.
		Bitmap bitmap = BitmapFactory.decodeFile(capturedPhotoPath);
		photoView.setImageBitmap(bitmap);
	}

	@Override
	protected void onStart() {
		super.onStart();
		TrackerTask.trackScreen("ServiceRecordEditScreen");
	}
}
