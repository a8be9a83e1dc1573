/*
 * Holds shared string constants for the transform components: the path separator, parameter key
 * names, repository folder names, component names and a temporary-file name.
 */
package org.talend.transform.components;

public class ComponentConstants {

    public static final String SEPARATOR = "/";
    public static final String MAP_PATH = "HMAP_PATH";
    public static final String MAP_VAR_PATH = "HMAP_VAR_PATH";
    public static final String HMAP_VAR_USED_MAPS = "HMAP_VAR_USED_MAPS";
    public static final String MAPS = "Maps";
    public static final String STRUCTURES = "Structures";
    public static final String DATABASES = "Databases";
    public static final String THMAP = "tHMap";
    /**
     * The //$NON-NLS-1$ markers tell Eclipse's string externalization check that these literals
     * are not meant to be translated.
     */
    public static final String THMAP_OUT = "tHMapOut"; //$NON-NLS-1$
    public static final String THMAP_IN = "tHMapIn"; //$NON-NLS-1$
    public static final String CMAP = "cMap"; //$NON-NLS-1$
    public static final String TEMPFILE = "tdmtemp"; //$NON-NLS-1$
    public static final String PROJECTS = "PROJECTS"; //$NON-NLS-1$

}
