/*
 * Runs the app's main screen: a tab bar whose radio buttons switch between five child activities,
 * a reminder badge, and a loading view that can cover the content. The badge count and a
 * show-loading flag live in the "pushmsgnum" preferences. getPushMsgConfig reads both, close sets
 * the flag on a confirmed exit, and onResume then shows the loading view until message 2 or
 * showFrameAg hides it and clears the flag. Umeng push is enabled in create, and a push alias is
 * added both at start and when registration succeeds. Message -3 sends message 2 after two
 * seconds.
 */
package com.beltevik.mobile.lmkh.act;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mdx.mobile.Frame;
import com.mdx.mobile.activity.MActivityGroup;
import com.mdx.mobile.widget.AMLayout;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.aD;
import com.beltevik.mobile.lmkh.F;
import com.beltevik.mobile.lmkh.R;
import com.beltevik.mobile.lmkh.act.family.FamilyAct;
import com.beltevik.mobile.lmkh.act.memo.MemoAct;
import com.beltevik.mobile.lmkh.act.myself.MyselfAct;
import com.beltevik.mobile.lmkh.act.remaind.RemaindListAg;
import com.beltevik.mobile.lmkh.act.watch.WatchListAg;
import com.beltevik.mobile.lmkh.dialog.ErrorDialogForRegister;
import com.beltevik.mobile.lmkh.service.LocationService;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

@SuppressLint("NewApi")
public class FrameAg extends MActivityGroup {
	private RadioGroup mToolBar;
	private AMLayout layout;

	/**
	 * Sum of the three reminder counters from getPushMsgConfig; 0 hides the badge.
	 */
	private int remind_num = 0;
	private TextView tv_remind_num;
	private ImageView loading_view;
	private RelativeLayout re_content;
	/**
	 * Refreshed only inside getPushMsgConfig and read by _showLoadingView, so it is as fresh as
	 * the last badge refresh.
	 */
	private boolean isShowLoadingView;
	/**
	 * One-shot timer whose task cancels the timer itself, so newTimer must build a new pair before
	 * each schedule.
	 */
	private Timer timer;
	private TimerTask timerTask;

	private PushAgent mPushAgent;

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.frame);
		setId("FrameAg");
		mToolBar = (RadioGroup) findViewById(R.id.toolbar);
		layout = ((AMLayout) findViewById(R.id.content));

		loading_view = (ImageView) findViewById(R.id.loading_view);
		re_content = (RelativeLayout) findViewById(R.id.re_content);

		// mRegisterCallback is a field initializer, so it is already set when create passes it to
		// enable.
		mPushAgent = PushAgent.getInstance(FrameAg.this);
		mPushAgent.onAppStart();
		mPushAgent.enable(mRegisterCallback);

		tv_remind_num = (TextView) findViewById(R.id.tv_remind_num);
		// Besides returning the badge count, this call also loads isShowLoadingView.
		remind_num = getPushMsgConfig();

		if (remind_num != 0) {
			tv_remind_num.setText(String.valueOf(remind_num));
		} else {
			tv_remind_num.setVisibility(View.INVISIBLE);
		}

		// The alias is the family number joined directly to the device id, e.g. "F01" + "abc"
		// gives "F01abc"; the same string is removed again on message -1.
		new AddAliasTask(F.getUserInfo(FrameAg.this).getFamily_no()
				+ F.getDeviceId(FrameAg.this)).execute();

		// Each radio button id is paired with a child intent, and the toolbar listener passes the
		// checked id to setCurrent, so the button ids and these ids must match.
		setContentLayout(layout);
		// 家庭
		Intent intent = new Intent(FrameAg.this, FamilyAct.class).addFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		addChild(R.id.family, "family", intent);
		// 手表管理
		intent = new Intent(FrameAg.this, WatchListAg.class).addFlags(
				Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		addChild(R.id.watch, "watch", intent);

		intent = new Intent(FrameAg.this, RemaindListAg.class).addFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		addChild(R.id.remaind, "remaind", intent);
		intent = new Intent(FrameAg.this, MemoAct.class).addFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		addChild(R.id.memo, "memo", intent);

		intent = new Intent(FrameAg.this, MyselfAct.class).addFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		addChild(R.id.myself, "myself", intent);
		mToolBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setCurrent(checkedId);

			}
		});

		Intent serviceIntent = new Intent(this, LocationService.class);
		startService(serviceIntent);

		// Only prepares the timer; message -3 is what schedules it.
		newTimer();

	}

	@Override
	protected void onSaveInstanceState(Bundle mSavedInstanceState) {
		// Any exception from the superclass while saving state is discarded, so saving never
		// aborts the lifecycle call.
		try {
			super.onSaveInstanceState(mSavedInstanceState);
		} catch (Exception e) {
		}
	}

	/**
	 * Reached only through mUnregisterCallback, which posts it to the main thread.
	 */
	private void updateStatus() {
		String info = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s",
				mPushAgent.isEnabled(), mPushAgent.isRegistered(),
				mPushAgent.getRegistrationId());
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void disposeMsg(int what, Object obj) {
		if (what == 3) {
			remind_num = getPushMsgConfig();
			if (remind_num != 0) {
				tv_remind_num.setVisibility(View.VISIBLE);
				tv_remind_num.setText(String.valueOf(remind_num));
			} else {
				tv_remind_num.setVisibility(View.INVISIBLE);
			}
		}
		if (what == -1) {

			try {
				mPushAgent.removeAlias(F.getUserInfo(FrameAg.this)
						.getFamily_no() + F.getDeviceId(FrameAg.this), "LMKH");
			} catch (aD.e e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Same steps as showFrameAg.
		if (what == 2) {
			loading_view.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.out_to_left));
			re_content.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.in_from_right));
			re_content.setVisibility(View.VISIBLE);
			loading_view.setVisibility(View.GONE);
			SharedPreferences pushmsgnum = getSharedPreferences("pushmsgnum",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor push_edit = pushmsgnum.edit();
			push_edit.putBoolean("isShowLoadingView", false);
			push_edit.commit();

		}
		// A fresh Timer is needed because the previous task cancelled its timer, and a cancelled
		// java.util.Timer throws IllegalStateException on schedule.
		if (what == -3) {
			newTimer();
			timer.schedule(timerTask, 2000);
		}
	}

	@Override
	protected void onResume() {
		Log.e("OnResum", "FrameAgAct onResum");
		NotificationManager nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted once the screen is back in front.
		nm.cancelAll();
		remind_num = getPushMsgConfig();
		if (remind_num != 0) {
			tv_remind_num.setVisibility(View.VISIBLE);
			tv_remind_num.setText(String.valueOf(remind_num));
		} else {
			tv_remind_num.setVisibility(View.INVISIBLE);
		}

		
			// Must run after getPushMsgConfig above, which reloads the flag it checks.
			_showLoadingView();
		
		super.onResume();
	}

	/**
	 * Removes the alias before adding it, so a repeat run re-adds the same alias. The result is
	 * false on any exception and is ignored by onPostExecute.
	 */
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias;

		public AddAliasTask(String alias) {
			this.alias = alias;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				mPushAgent.removeAlias(this.alias, "LMKH");

				boolean result = mPushAgent.addAlias(this.alias, "LMKH");
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}

	}

	/**
	 * Adds the three counters; for example sys 2, add 0 and memo 1 give a badge of 3.
	 */
	public int getPushMsgConfig() {
		int result = 0;
		SharedPreferences pushmsgnum = getSharedPreferences("pushmsgnum",
				Context.MODE_PRIVATE);
		isShowLoadingView = pushmsgnum.getBoolean("isShowLoadingView", false);
		result = pushmsgnum.getInt("sys_remind_num", 0)
				+ pushmsgnum.getInt("add_remind_num", 0)
				+ pushmsgnum.getInt("memo_remind_num", 0);
		return result;
	}

	// 按键处理函数，重写onkeyDown
	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; any other key returns false.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			result = true;
		}
		return result;
	}

	/**
	 * Double-press exit: the first press sets the static flag and shows a hint, and a timer clears
	 * the flag after 2000 ms. A second press inside that window saves the loading flag and sends
	 * the app to the background.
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
			// Saved before backgrounding so the next onResume covers the content with the loading
			// view.
			saveShowLoadingView();
			F.onBackground(this);
		}
	}

	private void saveShowLoadingView() {
		SharedPreferences pushmsgnum = getSharedPreferences("pushmsgnum",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor push_edit = pushmsgnum.edit();
		push_edit.putBoolean("isShowLoadingView", true);
		push_edit.commit();

	}
	
	/**
	 * Also selects the family tab, so the content revealed afterwards always starts there.
	 */
	private void _showLoadingView(){
		if (isShowLoadingView) {
			mToolBar.check(R.id.family);
			re_content.setVisibility(View.GONE);
			loading_view.setVisibility(View.VISIBLE);
			
		}
	}

	/**
	 * Static, so the flag is shared by every FrameAg instance; the reset runs on the timer's
	 * thread, not the main thread.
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

	protected ErrorDialogForRegister dialog;
	public Handler handler = new Handler();
	/**
	 * Posts to the handler because the AsyncTask must be started on the main thread, and the
	 * handler was created by the activity on that thread.
	 */
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(final String registrationId) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					new AddAliasTask(F.getUserInfo(FrameAg.this).getFamily_no()
							+ F.getDeviceId(FrameAg.this)).execute();
				}
			});
		}
	};
	public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {
		@Override
		public void onUnregistered(String registrationId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateStatus();
				}
			});
		}
	};

	/**
	 * Called from outside to end the loading view; it uses the same steps as message 2.
	 */
	public void showFrameAg() {
		loading_view.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.out_to_left));
		re_content.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.in_from_right));
		re_content.setVisibility(View.VISIBLE);
		loading_view.setVisibility(View.GONE);
		SharedPreferences pushmsgnum = getSharedPreferences("pushmsgnum",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor push_edit = pushmsgnum.edit();
		push_edit.putBoolean("isShowLoadingView", false);
		push_edit.commit();
	}

	/**
	 * The task runs on the timer thread. It sends message 2 to the first handle registered under
	 * "FrameAg", the id that create passes to setId, and then cancels its own timer.
	 */
	private void newTimer() {

		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Frame.HANDLES.get("FrameAg").get(0).sent(2,
						"");
				timer.cancel();
			}
		};
	}
}
