/*
 * A process-wide registry, created lazily on the first getInstance call, that keeps a set of
 * ChromeEventListener objects. The set itself is also created lazily, and null listeners are
 * ignored.
 */
package com.lorlaria.video;

import java.util.HashSet;

public final class ListenerRegistry implements ChromeEventListener {

	private HashSet listeners;
	private static ListenerRegistry instance;

	public static ListenerRegistry getInstance() {
		if(instance == null)
			instance = new ListenerRegistry();
		return instance;
	}

	private HashSet getListeners() {
		HashSet set = null;
		try{
			if(listeners == null){
				listeners = new HashSet();
			}
			set = listeners;
		} catch(Throwable th){/* Do nothing */}
		return set;
	}

	public final void addListener(ChromeEventListener listener){
		if(listener != null){
			try {
				HashSet set = getListeners();
				if(set != null){
					// Because this is a HashSet, adding the same listener twice keeps one entry,
					// so a single removeListener call drops it.
					set.add(listener);
				}
			} catch(Throwable th){/* Do nothing */}
		}
	}

	public final void removeListener(ChromeEventListener listener){
		if(listener != null){
			try{
				HashSet set = getListeners();
				if(set != null){
					set.remove(listener);
				}
			} catch(Throwable th){/* Do nothing */}
		}
	}
}
