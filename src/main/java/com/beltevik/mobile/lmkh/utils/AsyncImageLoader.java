/*
 * Wraps the shared ImageLoader to fetch a bitmap by URL and pass it to a callback.
 */
package com.beltevik.mobile.lmkh.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 异步下载图片, 内存缓存 (setCache2File(true) 时也缓存到文件), 在 UI 线程回调
 */
public class AsyncImageLoader {
	private boolean cache2File;

	/**
	 * The context is not used.
	 */
	public AsyncImageLoader(Context context) {
	}

	public void setCache2File(boolean cache2File) {
		this.cache2File = cache2File;
	}

	/**
	 * Options are built on each call, so setCache2File affects only later downloads. The callback
	 * fires only on a successful load; failures and cancellations call nothing, because the other
	 * listener methods keep their empty defaults.
	 */
	public void downloadImage(String url, final ImageCallback callback) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(cache2File).build();
		ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				callback.onImageLoaded(loadedImage, imageUri);
			}
		});
	}

	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}
}
