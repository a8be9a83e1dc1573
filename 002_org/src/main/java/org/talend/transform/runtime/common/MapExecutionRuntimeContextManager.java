/*
 * Binds one MapExecutionRuntimeContext to the current thread. get returns null until set is
 * called; without remove, a pooled thread keeps the last context set on it.
 */
package org.talend.transform.runtime.common;

public class MapExecutionRuntimeContextManager {


	final private static ThreadLocal<MapExecutionRuntimeContext> THREAD_LOCAL =
			new ThreadLocal<MapExecutionRuntimeContext>();

	public static void set(MapExecutionRuntimeContext rc) {
		THREAD_LOCAL.set(rc);
	}

	public static MapExecutionRuntimeContext get() {
		return THREAD_LOCAL.get();
	}

	public static void remove() {
		THREAD_LOCAL.remove();
	}

}
