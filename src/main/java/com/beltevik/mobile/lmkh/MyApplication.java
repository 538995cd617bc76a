/*
 * Sets up process-wide services once when the app starts, before any screen runs.
 */
package com.beltevik.mobile.lmkh;

import android.app.Application;
import android.content.Context;

import com.mdx.mobile.Frame;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.beltevik.mobile.lmkh.utils.UMMessageFilter;

public class MyApplication extends Application {
	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first because other code, such as WebService's login check, reads
		// MyApplication.context.
		context = getApplicationContext();
		Frame.init(this);
		// The host comes from the framework's init config, so it is read only after Frame.init. A
		// missing or empty value keeps F.HOST's default.
		String host = Frame.INITCONFIG.get("host");
		if (host != null && host.length() > 0) {
			F.HOST = host;
		}
		// Initialises the shared image loader instance once; the image adapters and
		// AsyncImageLoader use it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 推送消息交给 UMMessageFilter 处理
		PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(Context ctx, UMessage msg) {
				new UMMessageFilter().MsgJump(msg, ctx);
			}
		});
	}
}
