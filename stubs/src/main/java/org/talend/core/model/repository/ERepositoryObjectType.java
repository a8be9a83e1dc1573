// Stand-in for the host studio's ERepositoryObjectType (org.talend.core.model.repository): the types of repository
// items, each with its label and the folder of the project that holds its items. The data-mapping types are
// declared here as a plug-in would declare them to the studio; their folders are the runtime's project
// folders (org.talend.transform.runtime.api.ObjectTypes).
package org.talend.core.model.repository;

import java.util.List;

import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.DatabaseConnectionItem;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;

public class ERepositoryObjectType extends DynaEnum<ERepositoryObjectType> {

    public static final ERepositoryObjectType FOLDER = new ERepositoryObjectType("FOLDER", "Folder", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public static final ERepositoryObjectType REFERENCED_PROJECTS = new ERepositoryObjectType("REFERENCED_PROJECTS", //$NON-NLS-1$
            "Referenced project", ""); //$NON-NLS-1$ //$NON-NLS-2$

    public static final ERepositoryObjectType PROCESS = new ERepositoryObjectType("PROCESS", "Job Designs", "process"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public static final ERepositoryObjectType JOBLET = new ERepositoryObjectType("JOBLET", "Joblets", "joblets"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public static final ERepositoryObjectType METADATA = new ERepositoryObjectType("METADATA", "Metadata", "metadata"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public static final ERepositoryObjectType METADATA_CONNECTIONS = new ERepositoryObjectType("METADATA_CONNECTIONS", //$NON-NLS-1$
            "Db Connections", "metadata/connections", METADATA); //$NON-NLS-1$ //$NON-NLS-2$

    public static final ERepositoryObjectType JDBC = new ERepositoryObjectType("JDBC", "JDBC", "metadata/jdbc", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public static final ERepositoryObjectType METADATA_TACOKIT_JDBC = new ERepositoryObjectType("METADATA_TACOKIT_JDBC", //$NON-NLS-1$
            "JDBC", "metadata/tacokit/jdbc", METADATA); //$NON-NLS-1$ //$NON-NLS-2$

    public static final ERepositoryObjectType METADATA_GENERIC_SCHEMA = new ERepositoryObjectType(
            "METADATA_GENERIC_SCHEMA", "Generic schemas", "metadata/genericSchema", METADATA); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public static final ERepositoryObjectType HIERARCHICAL_MAPPER = new ERepositoryObjectType("HIERARCHICAL_MAPPER", //$NON-NLS-1$
            "Data Mapper", ""); //$NON-NLS-1$ //$NON-NLS-2$

    public static final ERepositoryObjectType MAPS = new ERepositoryObjectType("MAPS", "Maps", "Maps", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            HIERARCHICAL_MAPPER);

    public static final ERepositoryObjectType DSQL_MAPS = new ERepositoryObjectType("DSQL_MAPS", "DSQL Maps", "Maps", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            HIERARCHICAL_MAPPER);

    public static final ERepositoryObjectType STRUCTURES = new ERepositoryObjectType("STRUCTURES", "Structures", //$NON-NLS-1$ //$NON-NLS-2$
            "Structures", HIERARCHICAL_MAPPER); //$NON-NLS-1$

    static {
        new ERepositoryObjectType("NAMESPACES", "Namespaces", "Namespace Containers", HIERARCHICAL_MAPPER); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        new ERepositoryObjectType("SAMPLE_DATA", "Sample Data", "Sample Data", HIERARCHICAL_MAPPER); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        new ERepositoryObjectType("REPORTS", "Reports", "Reports", HIERARCHICAL_MAPPER); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        new ERepositoryObjectType("DATABASES", "Databases", "Databases", HIERARCHICAL_MAPPER); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        new ERepositoryObjectType("STANDARD_REFERENCE", "Standard Reference", "StandardReference", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                HIERARCHICAL_MAPPER);
    }

    private final String label;

    private final String folder;

    private final ERepositoryObjectType[] parentTypes;

    protected ERepositoryObjectType(String type, String label, String folder, ERepositoryObjectType... parentTypes) {
        super(type);
        this.label = label;
        this.folder = folder;
        this.parentTypes = parentTypes;
    }

    public String getLabel() {
        return label;
    }

    public String getFolder() {
        return folder;
    }

    public ERepositoryObjectType[] getParentTypesArray() {
        return parentTypes.clone();
    }

    /** Whether items of this type may share a label when they are in different folders. */
    public boolean isAllowMultiName() {
        return this != PROCESS && this != JOBLET;
    }

    public static ERepositoryObjectType[] values() {
        List<ERepositoryObjectType> values = values(ERepositoryObjectType.class);
        return values.toArray(new ERepositoryObjectType[values.size()]);
    }

    public static ERepositoryObjectType valueOf(String type) {
        return valueOf(ERepositoryObjectType.class, type);
    }

    /** The type of an item: the studio's own item classes, then the plug-ins' content handlers. */
    public static ERepositoryObjectType getItemType(Item item) {
        if (item instanceof FolderItem) {
            return FOLDER;
        }
        if (item instanceof ProcessItem) {
            return PROCESS;
        }
        if (item instanceof JobletProcessItem) {
            return JOBLET;
        }
        if (item instanceof DatabaseConnectionItem) {
            return METADATA_CONNECTIONS;
        }
        if (item instanceof ConnectionItem) {
            return METADATA_GENERIC_SCHEMA;
        }
        for (IRepositoryContentHandler handler : RepositoryContentManager.getHandlers()) {
            ERepositoryObjectType type = handler.getRepositoryObjectType(item);
            if (type != null) {
                return type;
            }
        }
        return null;
    }
}
