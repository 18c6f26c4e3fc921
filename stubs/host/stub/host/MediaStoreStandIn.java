/*
 * Part of the app's host stand-in: the device's media store (MediaStore, authority "media"), which
 * Robolectric lacks. It answers what the app's picture paths need: the framework's scan of a file
 * (a camera intent's file:// output, before the intent leaves the app) gets a content Uri for that
 * file back, and a query of such a Uri (a gallery's pick) has the file's path as its DATA column.
 */
package stub.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

public class MediaStoreStandIn extends ContentProvider {

	/** Registers the media store, as a device has it. */
	public static void register() {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	/** The content Uri of a file: its path under the media store's authority. */
	public static Uri uriOf(String path) {
		return new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(path).build();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, uriOf(arg));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
		cursor.addRow(new Object[] { uri.getPath() });
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
