// Stand-in for the com.mdx.mobile framework (not available): base dialog; subclasses build their view in create(); background loads delivered to disposeMessage.
package com.mdx.mobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mdx.mobile.activity.MActivity;
import com.mdx.mobile.log.MLog;
import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;

public abstract class MDialog extends Dialog {

	public MDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public abstract void create();

	public void disposeMessage(Son son) throws Exception {
	}

	public void dataLoad() {
		dataLoad(null);
	}

	public void dataLoad(int[] types) {
	}

	public void toLogin() {
	}

	public void loadData(final Updateone[] ups) {
		final Handler h = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				for (Updateone up : ups) {
					Son s;
					try {
						s = up.getSon();
					} catch (RuntimeException e) {
						MLog.p(e);
						s = new Son(97, e.toString(), null);
					}
					final Son son = s;
					h.post(new Runnable() {
						@Override
						public void run() {
							if (son == null) return;
							if (son.getError() != 0) {
								MActivity.showError(getContext(), son);
								return;
							}
							try {
								disposeMessage(son);
							} catch (Exception e) {
								MLog.p(e);
							}
						}
					});
				}
			}
		}.start();
	}
}
