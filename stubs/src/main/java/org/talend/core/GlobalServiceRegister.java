// Stand-in for the host studio's GlobalServiceRegister (org.talend.core): the registry of the studio's services.
// A service is found among those registered here, then among the plug-ins' "org.talend.core.runtime.service"
// extensions (element Service, attributes serviceId = the interface's simple name and class), then through
// java.util.ServiceLoader.
package org.talend.core;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

public class GlobalServiceRegister {

    public static final String SERVICE_EXTENSION_POINT = "org.talend.core.runtime.service"; //$NON-NLS-1$

    private static final GlobalServiceRegister INSTANCE = new GlobalServiceRegister();

    private final Map<Class<?>, IService> services = new ConcurrentHashMap<>();

    public static GlobalServiceRegister getDefault() {
        return INSTANCE;
    }

    public void registerService(Class<? extends IService> klass, IService service) {
        services.put(klass, service);
    }

    public boolean isServiceRegistered(Class<?> klass) {
        return getService(klass) != null;
    }

    /**
     * A class found in none of the three places gives null in this stub, unlike the studio's
     * register, whose getService throws a RuntimeException; isServiceRegistered is the way to get
     * false instead of an exception.
     */
    public IService getService(Class<?> klass) {
        IService service = services.get(klass);
        if (service == null) {
            service = findService(klass);
            if (service != null) {
                services.put(klass, service);
            }
        }
        return service;
    }

    private static IService findService(Class<?> klass) {
        IExtensionRegistry registry = RegistryFactory.getRegistry();
        if (registry != null) {
            for (IConfigurationElement element : registry.getConfigurationElementsFor(SERVICE_EXTENSION_POINT)) {
                if (klass.getSimpleName().equals(element.getAttribute("serviceId"))) { //$NON-NLS-1$
                    try {
                        Object service = element.createExecutableExtension("class"); //$NON-NLS-1$
                        if (klass.isInstance(service)) {
                            return (IService) service;
                        }
                    } catch (CoreException e) {
                        return null;
                    }
                }
            }
        }
        if (IService.class.isAssignableFrom(klass)) {
            for (Object service : ServiceLoader.load(klass)) {
                return (IService) service;
            }
        }
        return null;
    }
}
