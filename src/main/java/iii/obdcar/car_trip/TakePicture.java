package iii.obdcar.car_trip;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * The trip photo picker. "PhotoType" 99 picks an image from the album, 66 takes one with the
 * camera into a file under CarDataPlus/. Returns RESULT_OK with "BitMapUri", a URI the
 * ContentResolver opens; RESULT_CANCELED when nothing was picked.
 */
public class TakePicture extends Activity {
	private static final int ALBUM = 99, CAMERA = 66;
	private Uri cameraUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int type = getIntent().getIntExtra("PhotoType", ALBUM);
		if (type == CAMERA) {
			File photo = new File(Environment.getExternalStorageDirectory(), "CarDataPlus/photo_" + System.currentTimeMillis() + ".jpg");
			photo.getParentFile().mkdirs();
			cameraUri = Uri.fromFile(photo);
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri), CAMERA);
		} else {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), ALBUM);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri = requestCode == CAMERA ? cameraUri : data == null ? null : data.getData();
		if (resultCode == RESULT_OK && uri != null) {
			setResult(RESULT_OK, new Intent().putExtra("BitMapUri", uri.toString()));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
