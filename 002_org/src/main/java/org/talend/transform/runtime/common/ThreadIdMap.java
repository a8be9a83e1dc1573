/*
 * String-keyed HashMap in which a repeat put of a key stores under key, "_" and the calling
 * thread's id, and get prefers that thread's entry over the shared one.
 */
package org.talend.transform.runtime.common;

import java.util.HashMap;

public class ThreadIdMap<T> extends HashMap<String, T>{
	/**
	 * version id
	 */
	private static final long serialVersionUID=1L;

	@Override
	public synchronized T get(Object key) {
		T value = super.get(getUniqueKey(key));
		if (value == null) {
			value = super.get(key);
		}
		return value;
	}

	/**
	 * Example: thread 7 puts "a" while "a" exists, so the value lands under "a_7" and the shared
	 * "a" is kept.
	 */
	@Override
	public synchronized T put(String key, T value) {
		T existingValue = super.get(key);
		return super.put((existingValue == null ? key : getUniqueKey(key)), value);
	}

	private String getUniqueKey(Object id) {
		return id + "_" + Long.toString(Thread.currentThread().getId()) ;
	}
}
