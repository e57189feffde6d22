/*
 * Stores service record photos as JPEG files in a service-record folder on external storage and
 * reads them back. Callers keep only the bare file name that saveImageFile returns.
 * getAbsolutePath, delete and getBase64 rebuild the full path from that name, so they all depend
 * on getStorageDir returning the same folder.
 */
package pl.jallavan.mobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceRecordPhotoManager {

	/*
	 * Store service record photos on external storage
	 */

	// example: service-record-yyyyMMdd_HHmmss_<random>.jpg
	public static File createTempImageFile(File dir) throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		return File
				.createTempFile("service-record-" + timeStamp + "_", /* prefix */
						".jpg", /* suffix */
						dir /* directory */);
		
	}
	
	
	/**
	 * When the path cannot be decoded, the bitmap is null and the overload below turns that into
	 * an IOException.
	 */
	public static String saveImageFile(String capturedPhotoPath) throws IOException, RuntimeException {
		// Decode bitmap from path
		Bitmap bitmap = BitmapFactory.decodeFile(capturedPhotoPath);
		
		return saveImageFile(bitmap);
	}
	
	public static String saveImageFile(Bitmap outputImage) throws IOException, RuntimeException {
		// A missing or undecodable capture, or a failed download, comes here as null.
		if (outputImage == null)
			throw new IOException("No image to save");
		
		File storagePath = new File(getStorageDir());
		storagePath.mkdirs();

		// Milliseconds in the name keep two saves within the same second from writing to one file.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
		String filename = timeStamp + ".jpg";
		File file = new File(storagePath, filename);		

		FileOutputStream out = new FileOutputStream(file);
		try {
			// The stream is closed in finally even when compression or flushing throws.
			outputImage.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
		} finally {
			out.close();
		}

		return filename;
	}
	
	protected static String getStorageDir() {
		return Environment.getExternalStorageDirectory() + "/service-record/";
	}

	public static String getAbsolutePath(String imageSrc) {
		return getStorageDir() + imageSrc;
	}

	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize) {
	    return scaleDown(realImage, maxImageSize, false);
	}
	
	public static Bitmap scaleDown(Bitmap realImage,
			float maxImageSize,
			boolean filter) {

		// The smaller ratio keeps the aspect ratio and fits both sides within maxImageSize. For
		// example, 1600x1200 with 800 gives min(0.5, 0.667) = 0.5, so the result is 800x600. A
		// smaller image is scaled up the same way.
		float ratio = Math.min(
				maxImageSize / realImage.getWidth(),
				maxImageSize / realImage.getHeight());

		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());

		return Bitmap.createScaledBitmap(realImage, width, height,
				filter);
	}
	
	public static void delete(String photoFilePath) {
		File file = new File(getAbsolutePath(photoFilePath));
		
		if (file.exists())
		{
		  file.delete();
		} 
	}

	public static String getBase64(String photoFile) {
		String photoFilePath = getAbsolutePath(photoFile);
		// Yields null when the file is missing or cannot be decoded.
		Bitmap bm = BitmapFactory.decodeFile(photoFilePath);
		
		if (bm == null) 
			return null;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object   
		byte[] byteArrayImage = baos.toByteArray();
		
		return Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
	}
}
