/*
 * Selects the one MapExecutor to run. Each get() call loads implementations through ServiceLoader
 * with this class's loader. It returns the only one found, fails if there are several, and
 * otherwise falls back to the earliest executor added through register. That registered list is
 * static and synchronized, so it is shared by every caller.
 */
package org.talend.transform.runtime.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

public class MapExecutorFactory {

    private static MapExecutorFactory _service = null;

    private final ServiceLoader<MapExecutor> _loader;

    private final static List<MapExecutor> _osgiRegistered = Collections.synchronizedList(new ArrayList<MapExecutor>());

    private MapExecutorFactory() {
        _loader = ServiceLoader.load(MapExecutor.class, MapExecutorFactory.class.getClassLoader());
    }

    public synchronized static MapExecutor get() {
        if (_service==null) {
            _service = new MapExecutorFactory();
        }
        Iterator<MapExecutor> processors = _service._loader.iterator();
        List<MapExecutor> execList = new ArrayList<>();
        while (processors.hasNext()) {
            execList.add(processors.next());
        }
        if (execList.size()==1) {
            return execList.get(0);
        } else {
            // Two or more service-loaded executors count as ambiguous, so it throws instead of
            // choosing; registered executors are then ignored.
            if (execList.size()>1) {
                throw new RuntimeException(Messages.getMessage("MapExecutorFactory_MultipleRuntimes"));
            }
            // no service-loaded runtime: fall back to the first OSGi-registered one
            if (_osgiRegistered.isEmpty()) {
                throw new RuntimeException(Messages.getMessage("MapExecutorFactory_NoRuntime"));
            }
            return _osgiRegistered.get(0);
        }
    }

    /**
     * @return the executor, found through ServiceLoader or else among the OSGi registered ones,
     *         whose need of the Eclipse-based runtime is the one given
     */
    public static MapExecutor get(boolean requiresEclipseRuntime) {
        // This overload is not synchronized; it hands the shared registered list to
        // CommonExecutorFactory.
        return new CommonExecutorFactory<MapExecutor>(MapExecutor.class, _osgiRegistered).getExecutor(requiresEclipseRuntime);
    }

    public static void register(MapExecutor executor) {
        _osgiRegistered.add(executor);
    }

    public static void unRegister(MapExecutor executor) {
        // This removes only the first equal entry, so an executor registered twice stays listed
        // once.
        _osgiRegistered.remove(executor);
    }

}
