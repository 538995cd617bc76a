// Stand-in for the AMap map view (SDK not available): a plain View that holds one AMap, keeps its camera across state saves and pans it by touch.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private final AMap map = new AMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			map.restoreCamera(savedInstanceState);
		}
	}

	public AMap getMap() {
		return map;
	}

	// nothing is rendered, so there is nothing to pause or resume
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
		map.saveCamera(outState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		map.touch(event);
		return true;
	}
}
