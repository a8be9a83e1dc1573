// Stand-in for the host's file-type handler extension point: the handlers registered under com.valtano.base.transformFileHandler, studio handlers first
package com.valtano.base.file;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

public class TransformFileHandlerExtensionManager {

    public static final String EXTENSION_POINT_ID = "com.valtano.base.transformFileHandler";

    private static TransformFileHandlerExtensionManager _instance;

    private final List<TransformFileHandler> _handlers = new ArrayList<>();

    public static synchronized TransformFileHandlerExtensionManager getInstance() {
        if (_instance == null) {
            _instance = new TransformFileHandlerExtensionManager();
            _instance.readRegistry();
        }
        return _instance;
    }

    private void readRegistry() {
        IExtensionRegistry registry = RegistryFactory.getRegistry();
        if (registry == null) {
            return;
        }
        for (IConfigurationElement element : registry.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
            try {
                addHandler((TransformFileHandler) element.createExecutableExtension("class"));
            } catch (CoreException e) {
                // a handler that cannot be created is left out
            }
        }
    }

    public void addHandler(TransformFileHandler handler) {
        if (handler instanceof ExtendedCustomFileHandler) {
            _handlers.add(0, handler);
        } else {
            _handlers.add(handler);
        }
    }

    public boolean isExternal(IFile file) {
        return getExternalHandler(file) != null;
    }

    public TransformFileHandler getExternalHandler(IFile file) {
        for (TransformFileHandler handler : _handlers) {
            if (handler.isExternal(file)) {
                return handler;
            }
        }
        return null;
    }
}
