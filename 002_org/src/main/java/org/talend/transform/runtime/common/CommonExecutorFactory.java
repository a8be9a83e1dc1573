package org.talend.transform.runtime.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * This factory provides a
 * {@link #getExecutor(boolean)} function that loads a
 * {@link CommonExecutor} implementation for the current runtime. It uses the
 * standard Java service loading mechanism and falls back to the OSGi
 * registered executors when no service is found.
 * 
 */
public class CommonExecutorFactory<T extends CommonExecutor> {

	private final ServiceLoader<T> _loader;

	private final List<T> _osgiRegistered;

	public CommonExecutorFactory(Class<T> clazz, List<T> osgiRegistered) {
		// Providers are looked up with this class's own class loader, not the thread context
		// loader.
		_loader = ServiceLoader.load(clazz, CommonExecutorFactory.class.getClassLoader());
		_osgiRegistered = osgiRegistered;
	}

	/**
	 * Executors found through ServiceLoader take precedence. The OSGi list is used only when none
	 * is found, and it must then be non-null. The first executor whose isEclipseRuntime() equals
	 * the flag is returned. If none matches, a RuntimeException is thrown.
	 */
	public T getExecutor(boolean requiresEclipseRuntime) {
		Iterator<T> processors = _loader.iterator();
		List<T> execList = new ArrayList<T>();
		while (processors.hasNext()) {
			execList.add(processors.next());
		}
		if (execList.size() == 0) {
			execList.addAll(_osgiRegistered);
		}
		for (T exec : execList) {
			/**
			 * Only return an Executor whose eclipse runtime support
			 * matches the requirement.
			 */
			if (requiresEclipseRuntime  && !exec.isEclipseRuntime()) {
				continue;
			}
			if (!requiresEclipseRuntime && exec.isEclipseRuntime()) {
				continue;
			}
			return exec;
		}
		/**
		 * Raise an exception as we know that we couldn't find an Executor for
		 * the passed in requirements. No sense in returning a null value
		 */
		throw new RuntimeException(Messages.getMessage("CommonExecutorFactory_NoRuntime")); //$NON-NLS-1$
	}
}
