/*
 * Loads a family member's profile off the UI thread and paints it onto a banner layout.
 * doInBackground asks User.getUserInfoByFamilyNo for the profile and returns the map.
 * onPostExecute then runs on the main thread: it starts image downloads for the background and the
 * portrait, sets the age button's text and background from the birthday and gender, and finally
 * passes the same map to the optional callback. The banner view must contain children with the ids
 * bg_gr_banner, portrait and age, because every update looks them up inside it.
 */
package com.beltevik.mobile.lmkh.act.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.service.User;
import com.beltevik.mobile.lmkh.utils.AsyncImageLoader;
import com.beltevik.mobile.lmkh.utils.DateValidate;

import java.util.HashMap;

/**
 * @Description:首页radio背景修改异步任务
 */
public class AnsycTaskBunnerInit extends AsyncTask<Integer, String, HashMap<String, String>> {

	private String phone;
	private LinearLayout bunner;
	private callBack callback;
	private Long family_no;
	private Long family_no_from;
	private Context context;

	public AnsycTaskBunnerInit(String phone, Long family_no, Long family_no_from, Context context, LinearLayout bunner, callBack callback) {
		this.phone = phone;
		this.bunner = bunner;
		this.callback = callback;
		this.family_no = family_no;
		this.family_no_from = family_no_from;
		this.context = context;
	}

	@Override
	protected HashMap<String, String> doInBackground(Integer... params) {
		User user = new User(context);
		HashMap<String, String> result;
		// family_no_from takes precedence, so family_no is used only when family_no_from is null.
		if (family_no_from == null) {
			result = user.getUserInfoByFamilyNo(family_no, phone);
		} else {
			result = user.getUserInfoByFamilyNo(family_no_from, phone);
		}

		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		super.onPostExecute(result);
		// Downloads finish later through the ImageCallback, which sets the bitmap on the ImageView
		// found inside bunner, so the images can appear after the text fields have been filled.
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context);
		if (null != result) {
			if (DateValidate.isNotEmpty(result.get("background_image"))) {

				asyncImageLoader.downloadImage(result.get("background_image"),
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void onImageLoaded(Bitmap bitmap,
													  String imageUrl) {
								((ImageView) bunner.findViewById(R.id.bg_gr_banner)).setImageBitmap(bitmap);
							}

						});
			}

			if (DateValidate.isNotEmpty(result.get("portrait"))) {
				asyncImageLoader.downloadImage(result.get("portrait"),
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void onImageLoaded(Bitmap bitmap,
													  String imageUrl) {
								((ImageView) bunner.findViewById(R.id.portrait)).setImageBitmap(bitmap);
							}

						});
			}
			((Button) bunner.findViewById(R.id.age)).setText(result.get("birthday") == null ? context.getResources().getString(R.string.age_de) : result.get("birthday"));
			// A gender of "1" selects the male background and "2" selects the other one. Any other
			// number leaves the age button's background as it was.
			if (DateValidate.isNotEmpty(result.get("gender"))) {
				int int_gender = Integer.valueOf(result.get("gender"));
				Button age_but = ((Button) bunner.findViewById(R.id.age));
				switch (int_gender) {
					case 1:
						age_but.setBackgroundResource(R.drawable.bg_gr_gender_male);
						break;
					case 2:
						age_but.setBackgroundResource(R.drawable.bg_gr_gender);
						break;
				}
			}
		}
		// The callback runs even when result is null, so UpdateView must accept a null map.
		if (null != callback) {
			callback.UpdateView(result);
		}

	}


	/**
	 * Receives the profile map on the main thread after the banner views have been updated.
	 */
	public interface callBack {
		public void UpdateView(HashMap<String, String> result);
	}

}
