// Stand-in for the com.mdx.mobile framework (not available): base screen; create() from onCreate, handler registry, background loads delivered to disposeMessage.
package com.mdx.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.mdx.mobile.Frame;
import com.mdx.mobile.InitConfig;
import com.mdx.mobile.dialogs.MDialog;
import com.mdx.mobile.dialogs.MsgDialog;
import com.mdx.mobile.log.MLog;
import com.mdx.mobile.manage.MHandler;
import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class MActivity extends Activity {
	public MHandler handler = new MHandler(this);
	protected boolean LoadShow = true;
	private String id;
	MActivityGroup host;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Frame.CONTEXT == null) Frame.init(getApplicationContext());
		setId(getClass().getSimpleName());
		create(savedInstanceState);
	}

	protected abstract void create(Bundle savedInstanceState);

	public void setId(String id) {
		this.id = register(this.id, id, handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resume();
	}

	protected void resume() {
	}

	@Override
	protected void onDestroy() {
		id = register(id, null, handler);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && host != null && host.onkeyDown(keyCode, event)) return true;
		return super.onKeyDown(keyCode, event);
	}

	public void loadData(Updateone[] ups) {
		load(this, handler, ups, LoadShow);
	}

	public void dataLoad() {
		dataLoad(null);
	}

	public void dataLoad(int[] types) {
	}

	public void dataLoadByDelay(final int[] types) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isDestroyed()) dataLoad(types);
			}
		}, 300);
	}

	public void disposeMessage(Son son) throws Exception {
	}

	public void disposeMsg(int what, Object obj) {
	}

	/** Moves h from the list of id old to that of id, returns id. */
	static String register(String old, String id, MHandler h) {
		if (old != null) {
			List<MHandler> l = Frame.HANDLES.get(old);
			if (l != null) l.remove(h);
		}
		if (id != null) {
			List<MHandler> l = Frame.HANDLES.get(id);
			if (l == null) {
				l = new CopyOnWriteArrayList<MHandler>();
				Frame.HANDLES.put(id, l);
			}
			l.add(h);
		}
		return id;
	}

	/** Runs each getSon() on a worker thread, hands each Son to owner.disposeMessage on the UI thread (errors go to the MsgDialog). */
	static void load(final Activity owner, final Handler h, final Updateone[] ups, boolean show) {
		final Context ctx = root(owner);
		final Dialog pd = show && ups.length > 0 ? ProgressDialog.show(ctx, null, "加载中...", true, false) : null;
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < ups.length; i++) {
					Son s;
					try {
						s = ups[i].getSon();
					} catch (RuntimeException e) {
						MLog.p(e);
						s = new Son(97, e.toString(), null);
					}
					final Son son = s;
					final boolean last = i == ups.length - 1;
					h.post(new Runnable() {
						@Override
						public void run() {
							if (last && pd != null && pd.isShowing()) pd.dismiss();
							if (son == null || owner.isDestroyed()) return;
							if (son.getError() != 0) {
								showError(ctx, son);
								return;
							}
							try {
								if (owner instanceof MActivity) ((MActivity) owner).disposeMessage(son);
								else ((MActivityGroup) owner).disposeMessage(son);
							} catch (Exception e) {
								MLog.p(e);
							}
						}
					});
				}
			}
		}.start();
	}

	/** The outermost group hosting a (a itself when not hosted). */
	static Activity root(Activity a) {
		MActivityGroup h = a instanceof MActivity ? ((MActivity) a).host : ((MActivityGroup) a).host;
		return h == null ? a : root(h);
	}

	/** Shows son's error through the MsgDialog class named by initconfig key msgdialog. */
	public static void showError(Context ctx, Son son) {
		try {
			MsgDialog d = (MsgDialog) Class.forName(Frame.INITCONFIG.get("msgdialog"))
					.getConstructor(Context.class).newInstance(ctx);
			if (d instanceof MDialog) ((MDialog) d).create();
			InitConfig.ErrMsg em = new InitConfig.ErrMsg();
			em.type = 0;
			em.msg = son.msg;
			em.errorCode = son.error;
			d.setMsg(em);
			((Dialog) d).show();
		} catch (Exception e) {
			MLog.p(e);
		}
	}
}
