// Stand-in for the host studio's RelationshipItemBuilder (org.talend.core.model.relationship): the index of the
// relations between repository items, updated when an item is saved through the plug-ins' relation handlers (the
// itemHandler elements of the extension point org.talend.core.relationship).
package org.talend.core.model.relationship;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.talend.core.model.properties.Item;

public final class RelationshipItemBuilder {

    private static final RelationshipItemBuilder INSTANCE = new RelationshipItemBuilder();

    private final Map<Relation, Set<Relation>> relations = new ConcurrentHashMap<>();

    private final Set<IItemRelationshipHandler> handlers = ConcurrentHashMap.newKeySet();

    private RelationshipItemBuilder() {
        IExtensionRegistry registry = RegistryFactory.getRegistry();
        if (registry != null) {
            for (IConfigurationElement element : registry.getConfigurationElementsFor("org.talend.core.relationship")) { //$NON-NLS-1$
                try {
                    if ("itemHandler".equals(element.getName())) { //$NON-NLS-1$
                        addHandler((IItemRelationshipHandler) element.createExecutableExtension("class")); //$NON-NLS-1$
                    }
                } catch (CoreException e) {
                    // a handler that cannot be made is left out
                }
            }
        }
    }

    public static RelationshipItemBuilder getInstance() {
        return INSTANCE;
    }

    public void addHandler(IItemRelationshipHandler handler) {
        handlers.add(handler);
    }

    public void addOrUpdateItem(Item item) {
        for (IItemRelationshipHandler handler : handlers) {
            if (handler.valid(item)) {
                Map<Relation, Set<Relation>> found = handler.find(item);
                if (found != null) {
                    relations.putAll(found);
                }
            }
        }
    }

    public Map<Relation, Set<Relation>> getRelations() {
        return relations;
    }
}
