/*
 * Android test cases that call user, web-service, encoding, validation, image download and upload
 * helpers with fixed inputs and log what comes back. Under JUnit 3 naming, only test() is picked
 * up automatically; the remaining methods run only when invoked directly.
 */
package com.beltevik.mobile.test;

import android.graphics.Bitmap;
import android.os.Environment;
import android.test.AndroidTestCase;
import android.util.Log;

import com.beltevik.mobile.api.Secret;
import com.beltevik.mobile.api.WebService;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.service.User;
import com.beltevik.mobile.lmkh.utils.AnsycTaskUpLoad;
import com.beltevik.mobile.lmkh.utils.AsyncImageLoader;
import com.beltevik.mobile.lmkh.utils.DateValidate;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class TestWebService extends AndroidTestCase {
	public void test() throws Exception {
		User user = new User(getContext());
		user.register("测试", "13800000000", "111111", "111111", "1");

		WebService webservice = new WebService();
		LinkedHashMap<String, String> parments = new LinkedHashMap<String, String>();
		parments.put("name1", "demo");
		parments.put("name2", "hhhh");
		webservice.requestService("get_article_agree", null);
	}

	public void TestEncode() throws Exception {

		Secret s = new Secret();
		String username = "seller";
		String password = "123456";
		// Encodes the bytes of username followed by password with a key string and logs the
		// encoded result.
		String sec = s.encode("YOUR_KEY", (username + password).getBytes());

		Log.i("sec", sec);
	}

	public void TextRegister() throws Exception {
		User user = new User(getContext());
		user.register("测试", "13800000000", "111111", "111111", "1");
	}

	public void TextLogin() throws Exception {
		User userLogin = new User(getContext());
		String username = "user001";
		String password = "PASSWORD";
		userLogin.login(username, password, "32132132");
	}

	public void TextGetUserInfo() throws Exception {
		User userBServie = new User(getContext());
		userBServie.getUserInfo().get("nickname");
	}

	public void TextGetUsrtInfo() throws Exception {
		User user = new User(getContext());
		user.getUserInfoByFamilyNo(100016l, 18761166542l);
	}

	public void TextEmpty() throws Exception {
		// Checks whether a whitespace-only string counts as not empty and logs which branch was
		// taken.
		if (DateValidate.isNotEmpty("  ")) {
			Log.i("aa", "不为空");
		} else {
			Log.i("aa", "空的");
		}
	}

	public void TextImageDown() throws Exception {
		AsyncImageLoader aImage = new AsyncImageLoader(getContext());
		aImage.setCache2File(true);
		String url = "http://f.hiphotos.baidu.com/image/w%3D400/sign=f04304ccf0deb48ffb69a0dec01e3aef/94cad1c8a786c9177287cc94ca3d70cf3ac75792.jpg";
		// The callback logs the image URL once the download finishes.
		aImage.downloadImage(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				Log.i("1", imageUrl);
			}
		});
	}

	public void TextImageUpload() {
		String Url = "http://" + F.HOST + "/mobile/android.php?app=android&act=uploadImage";
		HashMap<String, String> parments = new HashMap<String, String>();
		parments.put("filename", "IMage");
		// The upload path is the device data directory followed by a file name.
		parments.put("file_path", Environment.getDataDirectory().getPath()
				+ "/site_poi_end_s.png");
		AnsycTaskUpLoad ansycTaskUpLoad = new AnsycTaskUpLoad(Url, parments,
				new AnsycTaskUpLoad.Result() {
					@Override
					public void onProgressUpdate(Integer... progresss) {
						Log.e("upload", progresss.toString());
					}

					@Override
					public void onPostExecute(HashMap<String, String> reMap) {
						Log.e("upload", reMap.get("ok"));
					}

					@Override
					public void Exception() {
						Log.e("upload", "异常了");
					}
				});
		// Starts the upload task with a one-element Integer array whose element is null.
		ansycTaskUpLoad.execute(new Integer[1]);
	}
}
