// Stand-in for the com.mdx.mobile framework (not available): type of Frame.HANDLES, screen id -> its registered MHandlers, and closing screens by id.
package com.mdx.mobile.manage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MHandlers extends ConcurrentHashMap<String, List<MHandler>> {
	private static final long serialVersionUID = 1L;

	/** Finishes the screens registered under id (screens hosted in a group close with their group). */
	public void close(String id) {
		List<MHandler> l = get(id);
		if (l != null) finish(l);
	}

	/** Finishes every registered screen except those under id. */
	public void closeWidthOut(String id) {
		for (Map.Entry<String, List<MHandler>> e : entrySet()) {
			if (!e.getKey().equals(id)) finish(e.getValue());
		}
	}

	private static void finish(List<MHandler> l) {
		for (MHandler h : l) {
			if (!h.owner.isChild()) h.owner.finish();
		}
	}
}
