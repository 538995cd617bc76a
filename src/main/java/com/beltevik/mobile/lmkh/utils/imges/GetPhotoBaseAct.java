/*
 * Drives the pick-then-crop flow inside onActivityResult, keyed by request code. REQUEST_CODE sets
 * up the output paths and starts the camera or the gallery; CAMERA and ALBUM start the crop; CROP
 * makes sure the crop file exists. The crop file's Uri string is kept in sheariamgepath and also
 * copied to F.sheariamgepath. keepImage backs each stage by filling a target file from whatever
 * the returning screen delivered.
 */
package com.beltevik.mobile.lmkh.utils.imges;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.mdx.mobile.activity.MActivity;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture picking for a screen: start PhotoSelectDialog with REQUEST_CODE; this then opens the
 * camera or the album, crops the picture (aspect from setAsp) into sheariamgepath and delivers
 * request code 8, which the subclass handles with getImageToView.
 */
public abstract class GetPhotoBaseAct extends MActivity {
	public static final int REQUEST_CODE = 5;
	private static final int CAMERA = 6;
	private static final int ALBUM = 7;
	protected static final int CROP = 8;
	protected String sheariamgepath;
	/**
	 * Crop aspect, 1:1 until setAsp is called. It is read when the crop starts, so set it before
	 * the flow begins.
	 */
	private int aspectX = 1, aspectY = 1;
	/**
	 * Camera output file; set when the camera is chosen and read again when the camera's result
	 * returns.
	 */
	private File cameraFile;

	public void setAsp(int aspectX, int aspectY) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
	}

	public abstract void getImageToView(Intent data);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CROP is checked before the result code because it returns either way. On success the
		// crop file is filled from the returned data if the crop screen did not write it. The
		// fallback in crop also lands here.
		if (requestCode == CROP) {
			if (resultCode == RESULT_OK && sheariamgepath != null) {
				keepImage(data, new File(Uri.parse(sheariamgepath).getPath()));
			}
			return;
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		// The select extra comes from PhotoSelectDialog and holds the id of the pressed button.
		if (requestCode == REQUEST_CODE && data != null) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "未检测到SD卡", Toast.LENGTH_SHORT).show();
				return;
			}
			// Files go to an lmkh folder on external storage. One timestamp names both files, e.g.
			// camera_<time>.jpg and shear_<time>.jpg.
			File dir = new File(Environment.getExternalStorageDirectory(), "lmkh");
			dir.mkdirs();
			long time = System.currentTimeMillis();
			// Stored as a file Uri string; the CROP branch turns it back into a path with
			// Uri.parse(...).getPath().
			sheariamgepath = Uri.fromFile(new File(dir, "shear_" + time + ".jpg")).toString();
			F.sheariamgepath = sheariamgepath;
			// Any choice other than R.id.camera opens the gallery.
			if (data.getIntExtra("select", 0) == R.id.camera) {
				cameraFile = new File(dir, "camera_" + time + ".jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera is asked to write the full picture into cameraFile. keepImage covers
				// cameras that return only a Uri or a thumbnail Bitmap instead.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				startActivityForResult(intent, CAMERA);
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, ALBUM);
			}
		} else if (requestCode == CAMERA && cameraFile != null && keepImage(data, cameraFile)) {
			// Cropping starts only when cameraFile ends up non-empty.
			crop(Uri.fromFile(cameraFile));
		} else if (requestCode == ALBUM && data != null && data.getData() != null) {
			crop(data.getData());
		}
	}

	/**
	 * Opens the system crop screen on the source picture with the current aspect. The result is
	 * written as a JPEG to the sheariamgepath Uri rather than returned as a bitmap in the result.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(sheariamgepath));
		// When no crop screen exists, the fallback calls onActivityResult directly with CROP and
		// the source Uri, so keepImage copies the uncropped picture into the crop file.
		try {
			startActivityForResult(intent, CROP);
		} catch (ActivityNotFoundException e) {
			// no crop screen on this device: take the picture as it is
			onActivityResult(CROP, RESULT_OK, new Intent().setData(uri));
		}
	}

	/**
	 * Makes sure file holds the picture: kept if already written there, else taken from the
	 * returned Uri or from the returned Bitmap extra "data".
	 */
	private boolean keepImage(Intent data, File file) {
		// A file that already has bytes is taken as is, e.g. one the camera or crop screen wrote
		// through EXTRA_OUTPUT.
		if (file.length() > 0) {
			return true;
		}
		if (data == null) {
			return false;
		}
		// A returned Uri is copied byte for byte unless it points at the target file itself, where
		// opening the output would truncate the source. Otherwise a Bitmap in the data extra is
		// saved as JPEG at quality 90.
		try {
			if (data.getData() != null && !file.equals(new File(data.getData().getPath()))) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
				in.close();
				out.close();
			} else if (data.getParcelableExtra("data") instanceof Bitmap) {
				OutputStream out = new FileOutputStream(file);
				((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Copy errors are only printed; the answer is whether the file now has bytes.
		return file.length() > 0;
	}
}
