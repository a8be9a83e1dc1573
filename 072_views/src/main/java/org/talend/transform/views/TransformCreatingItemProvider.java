/*
 * Builds the "create" entries and their action handlers for four kinds of item: structures, maps,
 * namespaces and database imports. Each entry is described by one Props record. The constructor
 * turns every record into a display item and an action handler that carry the same handler id,
 * which is what links an entry to the handler that runs its wizard. Both collections are filled
 * once, in the constructor, and the getters return them directly rather than copies.
 */
package org.talend.transform.views;

import com.valtano.transform.editor.NewMapSelectWizard;
import com.valtano.transform.editor.NewNamespaceContainerWizard;
import com.valtano.transform.editor.NewStructSelectWizard;
import com.valtano.transform.importing.ImportWizardDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.repository.ui.creating.CreatingItem;
import org.talend.repository.ui.creating.CreatingItemCategory;
import org.talend.repository.ui.creating.CreatingItemDisplayBean;
import org.talend.repository.ui.creating.CreatingItemDisplayGroup;
import org.talend.repository.ui.creating.CreatingItemUtil;
import org.talend.repository.ui.creating.ICreatingItem;
import org.talend.repository.ui.creating.ICreatingItemActionHandler;
import org.talend.repository.ui.creating.ICreatingItemProvider;

/**
 * Creating items for Transform.
 */
public class TransformCreatingItemProvider implements ICreatingItemProvider {
    
    /**
     * Holds everything one entry needs: the display name and description, an image key, the
     * handler id that pairs item and handler, the wizard launcher, and a score that is passed on
     * as the item's recommendation score.
     */
    record Props(String name, String description, String iconPath, String actionHandlerId,
            Runnable action, double recommendationScore) {
        
        /**
         * Constructor for entries that give no score, which gets 0. So the namespace and database
         * entries score 0, while structure scores 1 and map scores 2.
         */
        public Props(String name, String description, String iconPath, String actionHandlerId,
                Runnable action) {
            this(name, description, iconPath, actionHandlerId, action, 0);
        }
    }
    
    /**
     * Filled only by the constructor, one element per Props record, in array order.
     */
    private Collection<ICreatingItem> creatingItems = new ArrayList<>();

    @Override
    public Collection<ICreatingItem> getCreatingItems() {
        return creatingItems;
    }
    
    private Collection<ICreatingItemActionHandler> actionHandlers = new ArrayList<>();

    @Override
    public Collection<ICreatingItemActionHandler> getActionHandlers() {
        return actionHandlers;
    }
    
    public TransformCreatingItemProvider() {

        // The array order fixes the order of both collections, so the item at position i always
        // pairs with the handler at position i, and both carry the same handler id.
        Props[] recordings = new Props[] {
                new Props(Messages.TransformCreatingItem_structure_name, Messages.TransformCreatingItem_structure_description,
                        "org.talend.transform.views.images.structure",
                        "org.talend.transform.views.ui.creating.NewStructureActionHandler", //$NON-NLS-1$
                        NewStructSelectWizard::runWizard, 1),
                new Props(Messages.TransformCreatingItem_map_name, Messages.TransformCreatingItem_map_description,
                        "org.talend.transform.views.images.map",
                        "org.talend.transform.views.ui.creating.NewMapActionHandler", //$NON-NLS-1$
                        NewMapSelectWizard::runWizard, 2),
                new Props(Messages.TransformCreatingItem_namespace_name, Messages.TransformCreatingItem_namespace_description,
                        "org.talend.transform.views.images.namespace",
                        "org.talend.transform.views.ui.creating.NewNamespaceActionHandler",
                        NewNamespaceContainerWizard::runWizard),
                new Props(Messages.TransformCreatingItem_database_name, Messages.TransformCreatingItem_database_description,
                        "org.talend.transform.views.images.database",
                        "org.talend.transform.views.ui.creating.NewDatabaseActionHandler",
                        ImportWizardDatabase::runWizard)
        };
        
        // Each record yields exactly one display item and one handler. Adding a new entry to the
        // array is enough to register both.
        Arrays.asList(recordings).forEach(record -> {
            creatingItems.add(new TransformCreatingItem(record));
            actionHandlers.add(new TransformCreatingItemActionHandler(record));
        });
    }

    /**
     * Category and display group are fixed, so every entry from this provider lands under data
     * mapping and the metadata group.
     */
    class TransformCreatingItem extends CreatingItem {

        private final static CreatingItemCategory category = CreatingItemCategory.DATA_MAPPING;
        private final static CreatingItemDisplayGroup group = CreatingItemDisplayGroup.Metadata;

        /**
         * Null is handed unchanged to the superclass for every entry.
         */
        private final static Collection<String> requiredFeatures = null;

        public TransformCreatingItem(Props props) {
            super(category, group, new TransformCreatingItemDisplayBean(props),
                    requiredFeatures, props.actionHandlerId(), props.recommendationScore());
        }
    }
    
    class TransformCreatingItemDisplayBean extends CreatingItemDisplayBean {
        
        /**
         * Null goes to the superclass in place of an icon. The icon is then set afterwards: the
         * image key is resolved through TransformViewPlugin, turned into a URL string, and stored
         * as the platform URI.
         */
        public TransformCreatingItemDisplayBean(Props props) {
            super(props.name(), props.description(), null);

            ImageDescriptor imageDescriptor =
                    TransformViewPlugin.getImageDescriptor(props.iconPath());
            String imageUrl = CreatingItemUtil.getImageUrl(imageDescriptor);
            setIconPlatformUri(imageUrl);
        }
    }
    
    /**
     * getId returns the id from the record so the framework can match this handler to its item.
     * handleAction runs the stored wizard launcher directly on the calling thread.
     */
    class TransformCreatingItemActionHandler implements ICreatingItemActionHandler {

        private final String actionHandlerId;
        private final Runnable action;
        
        public TransformCreatingItemActionHandler(Props props) {
            this.actionHandlerId = props.actionHandlerId();
            this.action = props.action();
        }
        
        @Override
        public String getId() {
            return actionHandlerId;
        }

        @Override
        public void handleAction() {
            action.run();
        }
    }
}
