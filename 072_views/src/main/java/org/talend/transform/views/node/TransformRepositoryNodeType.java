/*
 * Resolves the transform-related repository object types by name once, at class load, and exposes
 * them as shared static fields. getTransformSubTypes and the map checks read those fields, so
 * every caller sees the same instances, and the map tests compare by reference. MAP_TYPES collects
 * the two map kinds for callers that need them as a list.
 */
package org.talend.transform.views.node;

import java.util.ArrayList;
import java.util.List;

import org.talend.core.model.repository.ERepositoryObjectType;

public class TransformRepositoryNodeType {

    public static ERepositoryObjectType HIERARCHICAL_MAPPER = null;

    public static ERepositoryObjectType MAPS = null;

    public static ERepositoryObjectType DSQL_MAPS = null;

    public static ERepositoryObjectType STRUCTURES = null;

    public static ERepositoryObjectType NAMESPACES = null;

    public static ERepositoryObjectType SAMPLE_DATA = null;

    public static ERepositoryObjectType REPORTS = null;

    public static ERepositoryObjectType DATABASES = null;

    public static ERepositoryObjectType STANDARD_REFERENCE = null;

    static {
        // This block must run before the MAP_TYPES block below, because Java runs static
        // initializers in textual order; if the order were reversed, MAP_TYPES would be filled
        // while MAPS and DSQL_MAPS are still null.
        HIERARCHICAL_MAPPER = ERepositoryObjectType.valueOf(ERepositoryObjectType.class, "HIERARCHICAL_MAPPER"); //$NON-NLS-1$
        MAPS = ERepositoryObjectType.valueOf(ERepositoryObjectType.class, "MAPS"); //$NON-NLS-1$
        DSQL_MAPS = ERepositoryObjectType.valueOf(ERepositoryObjectType.class, "DSQL_MAPS"); //$NON-NLS-1$
        STRUCTURES = ERepositoryObjectType.valueOf(ERepositoryObjectType.class, "STRUCTURES"); //$NON-NLS-1$
        NAMESPACES = ERepositoryObjectType.valueOf(ERepositoryObjectType.class, "NAMESPACES"); //$NON-NLS-1$
        SAMPLE_DATA = ERepositoryObjectType.valueOf(ERepositoryObjectType.class, "SAMPLE_DATA"); //$NON-NLS-1$
        REPORTS = ERepositoryObjectType.valueOf(ERepositoryObjectType.class, "REPORTS"); //$NON-NLS-1$
        DATABASES = ERepositoryObjectType.valueOf(ERepositoryObjectType.class, "DATABASES"); //$NON-NLS-1$
        STANDARD_REFERENCE = ERepositoryObjectType.valueOf(ERepositoryObjectType.class, "STANDARD_REFERENCE"); //$NON-NLS-1$

    }

    /**
     * Builds a fresh array on each call holding seven of the nine types; HIERARCHICAL_MAPPER and
     * STANDARD_REFERENCE are left out.
     */
    public static ERepositoryObjectType[] getTransformSubTypes() {
        return new ERepositoryObjectType[] { MAPS, DSQL_MAPS, STRUCTURES, NAMESPACES, SAMPLE_DATA, REPORTS, DATABASES };
    }

    public static boolean isMap(ERepositoryObjectType type) {
        if (type == MAPS) {
            return true;
        }
        return false;
    }

    public static boolean isDsqlMap(ERepositoryObjectType type) {
        if (type == DSQL_MAPS) {
            return true;
        }
        return false;
    }

    /**
     * True when type is the same instance as MAPS or DSQL_MAPS, the same two values held in
     * MAP_TYPES.
     */
    public static boolean isOneOfMapType(ERepositoryObjectType type) {
        if (isMap(type) || isDsqlMap(type)) {
            return true;
        }
        return false;
    }

    public static List<ERepositoryObjectType> MAP_TYPES = new ArrayList<ERepositoryObjectType>();

    static {
    	MAP_TYPES.add(MAPS);
    	MAP_TYPES.add(DSQL_MAPS);
    }

}
