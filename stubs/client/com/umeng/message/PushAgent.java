// Stand-in for the Umeng push SDK (not available): keeps enabled/registered state (registration id kept in the app's preferences) and aliases, and hands each message delivered to it to the app's message handler on the main thread.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;
import com.umeng.message.proguard.aD;

import java.util.HashSet;
import java.util.UUID;

import org.json.JSONException;

public class PushAgent {
	private static PushAgent instance;

	private final Context context;
	private final SharedPreferences prefs;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final HashSet<String> aliases = new HashSet<String>();
	private volatile boolean enabled;
	private volatile UmengMessageHandler messageHandler;

	private PushAgent(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
	}

	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new PushAgent(app);
		}
		return instance;
	}

	// launch statistics are not kept
	public void onAppStart() {
	}

	/** Turns push on; registration runs off the calling thread, like the SDK's, then the callback gets the id. */
	public void enable(final IUmengRegisterCallback callback) {
		enabled = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String id;
				synchronized (PushAgent.this) {
					id = getRegistrationId();
					if (id.length() == 0) {
						// The id is made up locally and kept in preferences, unlike the Umeng SDK,
						// whose registration id comes from its servers.
						id = UUID.randomUUID().toString().replace("-", "");
						prefs.edit().putString("registration_id", id).commit();
					}
				}
				callback.onRegistered(id);
			}
		}).start();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isRegistered() {
		return getRegistrationId().length() > 0;
	}

	public String getRegistrationId() {
		return prefs.getString("registration_id", "");
	}

	public synchronized boolean addAlias(String alias, String aliasType) {
		aliases.add(aliasType + "\n" + alias);
		return true;
	}

	public synchronized boolean removeAlias(String alias, String aliasType) throws aD.e, JSONException {
		return aliases.remove(aliasType + "\n" + alias);
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	/** The push channel's entry: while push is enabled, the message goes to the registered handler on the main thread. */
	public boolean deliver(final UMessage msg) {
		final UmengMessageHandler h = messageHandler;
		if (!enabled || h == null) {
			return false;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			h.dealWithCustomMessage(context, msg);
		} else {
			main.post(new Runnable() {
				@Override
				public void run() {
					h.dealWithCustomMessage(context, msg);
				}
			});
		}
		return true;
	}
}
