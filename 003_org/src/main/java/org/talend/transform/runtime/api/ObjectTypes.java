/*
 * Folder display names for each kind of repository object. MapPathHelper.getMap uses MAP as the
 * path segment under the project.
 */
package org.talend.transform.runtime.api;

public class ObjectTypes
{
    public static final String MAP = "Maps";
    public static final String MAP_SET = "Map Sets";
    public static final String STRUCT = "Structures";
    public static final String FUNC = "Functions";
    public static final String NAMESPACE_CONTAINER = "Namespace Containers";
    public static final String DATABASE = "Databases";
    public static final String REPORT = "Reports";
    public static final String SAMPLE_DATA = "Sample Data";

    /**
     * Holds all eight constants, but not in declaration order: STRUCT comes first and REPORT last.
     */
    public static final String[] ALL =
    { STRUCT, MAP, MAP_SET, FUNC, NAMESPACE_CONTAINER, DATABASE, SAMPLE_DATA, REPORT };
}
