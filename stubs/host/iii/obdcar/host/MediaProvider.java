/*
 * Stand-in for the phone's media provider (authority "media"), for the one call the platform makes
 * to it for this app: when an intent that carries a file:// output (the camera's EXTRA_OUTPUT)
 * leaves the app, MediaStore.scanFile asks the provider for the file's entry in the media store.
 * Each file scanned gets an entry, the same one when it is scanned again, and the entry opens the
 * file, so the camera app writes the photo through it. Robolectric has no media provider;
 * Phone.freshProcess registers this one.
 */
package iii.obdcar.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
	private final List<String> files = new ArrayList<>();

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!files.contains(arg))
			files.add(arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(
				MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), files.indexOf(arg) + 1));
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(files.get((int) ContentUris.parseId(uri) - 1)),
				ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
