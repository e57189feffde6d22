package pl.jallavan.mobile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store, the host's part: for an app targeting under 30, Android turns the
 * capture intent's file output into a media store item by a scan, and the camera app writes the
 * item, that is the file.
 */
public class MediaStoreHost extends ContentProvider {

    /** Registers it under the media store's authority. */
    public static void register() {
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    private final List<File> files = new ArrayList<File>();

    @Override
    public Bundle call(String method, String path, Bundle extras) {
        files.add(new File(path));
        Bundle scanned = new Bundle();
        scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + (files.size() - 1)));
        return scanned;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(files.get(Integer.parseInt(uri.getLastPathSegment())),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
