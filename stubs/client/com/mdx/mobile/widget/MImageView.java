// Stand-in for the com.mdx.mobile framework (not available): ImageView that loads an image URL in the background (universal-image-loader when initialised).
package com.mdx.mobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mdx.mobile.log.MLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MImageView extends ImageView {
	private String url;

	public MImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Display style; the app only uses 0, the plain image, which is how this view always draws. */
	public void setType(int t) {
	}

	public void setObj(final String imageUrl) {
		if (imageUrl == null || imageUrl.length() == 0) return;
		url = imageUrl;
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(imageUrl, this);
			return;
		}
		final Handler h = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(imageUrl).openConnection();
					c.setConnectTimeout(15000);
					c.setReadTimeout(15000);
					InputStream in = c.getInputStream();
					final Bitmap bm = BitmapFactory.decodeStream(in);
					in.close();
					if (bm != null) h.post(new Runnable() {
						@Override
						public void run() {
							if (imageUrl.equals(url)) setImageBitmap(bm);
						}
					});
				} catch (Exception e) {
					MLog.p(e);
				}
			}
		}.start();
	}
}
