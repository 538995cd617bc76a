// Stand-in for the Umeng push SDK (not available): the app's handler for pushed custom messages (PushAgent.setMessageHandler).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
	public void dealWithCustomMessage(Context context, UMessage msg) {
	}
}
