/*
 * Lets the user choose between camera and album and reports the choice to the calling screen.
 */
package com.beltevik.mobile.lmkh.utils.imges;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.beltevik.mobile.lmkh.R;

/**
 * Bottom dialog: camera, album or cancel. On camera/album it answers RESULT_OK with the int extra
 * "select" = the id of the button (R.id.camera or R.id.album); GetPhotoBaseAct takes it from there.
 */
public class PhotoSelectDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_select_dialog);
		findViewById(R.id.camera).setOnClickListener(this);
		findViewById(R.id.album).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	/**
	 * Cancel sets no result, so the caller gets RESULT_CANCELED and GetPhotoBaseAct does nothing.
	 * The other buttons return their own view id.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.cancel) {
			setResult(RESULT_OK, new Intent().putExtra("select", v.getId()));
		}
		finish();
	}
}
