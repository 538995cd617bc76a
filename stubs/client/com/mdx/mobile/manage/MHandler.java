// Stand-in for the com.mdx.mobile framework (not available): main-thread handler of a screen; sent(what,obj) reaches its disposeMsg.
package com.mdx.mobile.manage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mdx.mobile.activity.MActivity;
import com.mdx.mobile.activity.MActivityGroup;

public class MHandler extends Handler {
	final Activity owner;

	public MHandler(Activity owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	public void sent(int what, Object obj) {
		sendMessage(obtainMessage(what, obj));
	}

	@Override
	public void handleMessage(Message msg) {
		if (owner.isDestroyed()) return;
		if (owner instanceof MActivity) {
			((MActivity) owner).disposeMsg(msg.what, msg.obj);
		} else if (owner instanceof MActivityGroup) {
			((MActivityGroup) owner).disposeMsg(msg.what, msg.obj);
		}
	}
}
