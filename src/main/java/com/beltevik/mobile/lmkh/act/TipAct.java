/*
 * Shows two tip views in turn: the first is visible at start, nextView swaps to the second, and
 * next opens FrameAg. Both views receive this activity through regist. The back key uses the same
 * double-press exit as FrameAg, but with its own static flag.
 */
package com.beltevik.mobile.lmkh.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.mdx.mobile.activity.MActivity;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.widget.LoadingViewFirst;
import com.beltevik.mobile.lmkh.widget.LoadingViewSecond;

import java.util.Timer;
import java.util.TimerTask;

public class TipAct extends MActivity {

	private LoadingViewFirst lv_first;
	private LoadingViewSecond lv_second;

	@Override
	protected void create(Bundle savedInstanceState) {
		setId("LoadingAct");
		setContentView(R.layout.tip_layout);
		lv_first = (LoadingViewFirst) findViewById(R.id.lv_first);
		lv_second = (LoadingViewSecond) findViewById(R.id.lv_second);
		// Gives each view a reference to this activity so it can call nextView or next.
		lv_first.regist(this);
		lv_second.regist(this);
		lv_first.setVisibility(View.VISIBLE);
		lv_second.setVisibility(View.GONE);
	}

	public void nextView() {
		lv_first.setVisibility(View.GONE);
		lv_second.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts FrameAg without finishing this activity.
	 */
	public void next() {
		Intent intent = new Intent(this, FrameAg.class);
		startActivity(intent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * A second back press within 2000 ms sends the app to the background without setting FrameAg's
	 * loading-view flag.
	 */
	public void close() {
		if (ExitHelp.getExit() == false) {
			ExitHelp.setExit(true); // 准备退出
			final Timer exitTimer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					ExitHelp.setExit(false); // 取消退出
					exitTimer.cancel();
				}
			};
			Toast.makeText(this, "再按一次退出界面", Toast.LENGTH_SHORT).show();
			exitTimer.schedule(task, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			F.onBackground(this);
		}
	}

	/**
	 * A separate class from FrameAg.ExitHelp, so a pending exit here does not count as a first
	 * press on FrameAg.
	 */
	public static class ExitHelp {
		public static Boolean isExit = false; // 定义一个变量，来标识是否退出

		public static void setExit(boolean b) {
			isExit = b;
		}

		public static boolean getExit() {
			return isExit;
		}
	}

}
