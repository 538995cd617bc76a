/*
 * Plays R.raw.alarm on a loop from creation until destruction, and onDestroy stops and releases
 * the player. The service is started, not bound, since onBind returns null. If MediaPlayer.create
 * returns null, the service stays silent.
 */
package com.selmeria.studys;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.beltevik.mobile.lmkh.R;

/**
 * Rings R.raw.alarm in a loop while a note alarm is shown; Alarm stops it.
 */
public class MyService extends Service {
	MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = MediaPlayer.create(this, R.raw.alarm);
		if (player != null) {
			player.setLooping(true);
			player.start();
		}
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.stop();
			player.release();
		}
		super.onDestroy();
	}
}
