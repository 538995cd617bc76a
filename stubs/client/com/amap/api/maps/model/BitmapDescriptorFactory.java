// Stand-in for the AMap BitmapDescriptorFactory (SDK not available): makes marker icons from bitmaps, app resources and assets (null when the image cannot be loaded).
package com.amap.api.maps.model;

import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return image == null ? null : new BitmapDescriptor(image);
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return fromBitmap(BitmapFactory.decodeResource(app().getResources(), resourceId));
	}

	public static BitmapDescriptor fromAsset(String assetName) {
		try {
			InputStream in = app().getAssets().open(assetName);
			try {
				return fromBitmap(BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static BitmapDescriptor defaultMarker() {
		// A plain red 20×30 block here, where AMap returns its standard marker pin image.
		Bitmap b = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		return new BitmapDescriptor(b);
	}

	private static Context app() {
		return ActivityThread.currentApplication();
	}
}
