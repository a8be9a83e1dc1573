// Stand-in for the host studio's RepositoryContentManager (org.talend.core.model.repository): the plug-ins'
// repository content handlers, read from the "org.talend.core.repository.repository_content" extensions
// (element RepositoryContent, attribute class) when the platform runs, or added to getHandlers().
package org.talend.core.model.repository;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.repository.model.RepositoryNode;

public final class RepositoryContentManager {

    public static final String CONTENT_EXTENSION_POINT = "org.talend.core.repository.repository_content"; //$NON-NLS-1$

    private static List<IRepositoryContentHandler> handlers;

    private RepositoryContentManager() {
    }

    public static synchronized List<IRepositoryContentHandler> getHandlers() {
        if (handlers == null) {
            handlers = new CopyOnWriteArrayList<>();
            IExtensionRegistry registry = RegistryFactory.getRegistry();
            if (registry != null) {
                for (IConfigurationElement element : registry.getConfigurationElementsFor(CONTENT_EXTENSION_POINT)) {
                    try {
                        handlers.add((IRepositoryContentHandler) element.createExecutableExtension("class")); //$NON-NLS-1$
                    } catch (CoreException e) {
                        // a handler that cannot be made is left out
                    }
                }
            }
        }
        return handlers;
    }

    /** The id of the property behind a repository element (node, view object, item or property), or null. */
    public static String getPropertyId(Object element) {
        Object object = element instanceof RepositoryNode ? ((RepositoryNode) element).getObject() : element;
        Property property = null;
        if (object instanceof IRepositoryViewObject) {
            property = ((IRepositoryViewObject) object).getProperty();
        } else if (object instanceof Item) {
            property = ((Item) object).getProperty();
        } else if (object instanceof Property) {
            property = (Property) object;
        }
        return property == null ? null : property.getId();
    }
}
