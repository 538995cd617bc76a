// Stand-in for the com.mdx.mobile framework (not available): base screen hosting child screens in an AMLayout (children made and driven through
// android.app.Instrumentation, as LocalActivityManager does through ActivityThread, which Robolectric cannot run); otherwise as MActivity.
package com.mdx.mobile.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mdx.mobile.Frame;
import com.mdx.mobile.manage.MHandler;
import com.mdx.mobile.manage.Updateone;
import com.mdx.mobile.server.Son;
import com.mdx.mobile.widget.AMLayout;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public abstract class MActivityGroup extends ActivityGroup {
	public MHandler handler = new MHandler(this);
	protected boolean LoadShow = true;
	private String id;
	private AMLayout layout;
	private final HashMap<Integer, String> names = new HashMap<Integer, String>();
	private final HashMap<Integer, Intent> intents = new HashMap<Integer, Intent>();
	private final HashMap<Integer, Activity> children = new HashMap<Integer, Activity>();
	private final Instrumentation inst = new Instrumentation();
	private Activity current;
	private int currentId;
	private boolean started, resumed;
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
		this.id = MActivity.register(this.id, id, handler);
	}

	@Override
	protected void onStart() {
		super.onStart();
		started = true;
		for (Activity a : children.values()) {
			inst.callActivityOnStart(a);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		for (Activity a : children.values()) {
			inst.callActivityOnRestart(a);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (current != null) inst.callActivityOnResume(current);
	}

	@Override
	protected void onPause() {
		if (current != null) inst.callActivityOnPause(current);
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
		for (Activity a : children.values()) {
			inst.callActivityOnStop(a);
		}
		started = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		for (Activity a : children.values()) {
			inst.callActivityOnDestroy(a);
		}
		id = MActivity.register(id, null, handler);
		super.onDestroy();
	}

	public void setContentLayout(AMLayout layout) {
		this.layout = layout;
	}

	/** Adds a child screen under id; the first one added is shown. */
	public void addChild(int id, String name, Intent intent) {
		names.put(id, name);
		intents.put(id, intent);
		if (names.size() == 1) setCurrent(id);
	}

	/** Shows the child added under id, creating it on first use; the one shown before is paused. */
	public void setCurrent(int id) {
		String name = names.get(id);
		if (name == null) return;
		Activity a = children.get(id);
		if (a != current && current != null && resumed) inst.callActivityOnPause(current);
		if (a == null) {
			Intent intent = intents.get(id);
			try {
				ActivityInfo ai = getPackageManager().getActivityInfo(intent.getComponent(), 0);
				a = inst.newActivity(Class.forName(ai.name), getBaseContext(), null, getApplication(), intent, ai,
						ai.loadLabel(getPackageManager()), this, name, null);
				if (ai.getThemeResource() != 0) a.setTheme(ai.getThemeResource());
				if (a instanceof MActivity) ((MActivity) a).host = this;
				else if (a instanceof MActivityGroup) ((MActivityGroup) a).host = this;
			} catch (Exception e) {
				throw new IllegalStateException(name, e);
			}
			children.put(id, a);
			inst.callActivityOnCreate(a, null);
			if (started) inst.callActivityOnStart(a);
		}
		View v = a.getWindow().getDecorView();
		if (v.getParent() != layout) {
			layout.removeAllViews();
			layout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (a != current && resumed) inst.callActivityOnResume(a);
		current = a;
		currentId = id;
	}

	/** A group hosted by another group has no main thread of its own: its host starts the screen. */
	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
		if (host != null) host.startActivityFromChild(this, intent, requestCode, options);
		else super.startActivityFromChild(child, intent, requestCode, options);
	}

	/**
	 * Overridden because ActivityGroup gives its LocalActivityManager's current activity here, and
	 * the children of this group are never registered there; this gives the child last shown by
	 * setCurrent, or null before any child is added.
	 */
	@Override
	public Activity getCurrentActivity() {
		return current;
	}

	public int getCurrentId() {
		return currentId;
	}

	/** Key hook; the default hands the key on to the enclosing group. */
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return host != null && host.onkeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (onkeyDown(keyCode, event)) return true;
		return super.onKeyDown(keyCode, event);
	}

	public void loadData(Updateone[] ups) {
		MActivity.load(this, handler, ups, LoadShow);
	}

	public void dataLoad() {
		dataLoad(null);
	}

	public void dataLoad(int[] types) {
	}

	public void disposeMessage(Son son) throws Exception {
	}

	public void disposeMsg(int what, Object obj) {
	}
}
