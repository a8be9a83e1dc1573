/*
 * Holds the string keys under which TreeMapperActivator registers the plugin's toolbar, undo/redo,
 * search, up/down and mapping-renderer images in its ImageRegistry, and which callers pass to
 * TreeMapperActivator.getImage or getImageDescriptor. Every key is the plugin ID followed by an
 * ".images." suffix. A key whose image file is not found in the bundle is never put in the
 * registry, so a lookup for it returns null.
 */
package org.talend.transform.treemapper;

public class TreeMapperImages {

    // Toolbar
    public static final String SYNC_KEY = TreeMapperActivator.PLUGIN_ID + ".images.sync"; //$NON-NLS-1$
    public static final String EXPAND_ALL_KEY = TreeMapperActivator.PLUGIN_ID + ".images.expandAll"; //$NON-NLS-1$
    public static final String COLLAPSE_ALL_KEY = TreeMapperActivator.PLUGIN_ID + ".images.collapseAll"; //$NON-NLS-1$

    // Undo/Redo selection
    public static final String FORWARD_KEY = TreeMapperActivator.PLUGIN_ID + ".images.forward"; //$NON-NLS-1$
    /**
     * Each _DIS key names the disabled-state image of the key just above it; the activator maps
     * this one to forwarddis.png.
     */
    public static final String FORWARD_KEY_DIS = TreeMapperActivator.PLUGIN_ID + ".images.forwarddisabled"; //$NON-NLS-1$
    public static final String BACKWARD_KEY = TreeMapperActivator.PLUGIN_ID + ".images.backward"; //$NON-NLS-1$
    public static final String BACKWARD_KEY_DIS = TreeMapperActivator.PLUGIN_ID + ".images.backwarddisabled"; //$NON-NLS-1$

    // Search/Clear float toolbar
    public static final String SEARCH_KEY = TreeMapperActivator.PLUGIN_ID + ".images.search"; //$NON-NLS-1$
    /**
     * The enabled and disabled search icons come from different files, search_src.gif and
     * searchdis.png.
     */
    public static final String SEARCH_KEY_DIS = TreeMapperActivator.PLUGIN_ID + ".images.searchdisabled"; //$NON-NLS-1$
    public static final String CLEAR_KEY = TreeMapperActivator.PLUGIN_ID + ".images.clear"; //$NON-NLS-1$
    public static final String CLEAR_KEY_DIS = TreeMapperActivator.PLUGIN_ID + ".images.cleardisabled"; //$NON-NLS-1$

    // Up/Down float toolbar
    public static final String UP_KEY = TreeMapperActivator.PLUGIN_ID + ".images.up"; //$NON-NLS-1$
    public static final String UP_KEY_DIS = TreeMapperActivator.PLUGIN_ID + ".images.updisabled"; //$NON-NLS-1$
    public static final String DOWN_KEY = TreeMapperActivator.PLUGIN_ID + ".images.down"; //$NON-NLS-1$
    public static final String DOWN_KEY_DIS = TreeMapperActivator.PLUGIN_ID + ".images.downdisabled"; //$NON-NLS-1$

    // Mapping Renderer actions
    public static final String SHOW_ALL_MAPPING_KEY = TreeMapperActivator.PLUGIN_ID + ".images.mapping.show.all"; //$NON-NLS-1$
    public static final String SHOW_SELECTED_MAPPING_KEY =
        TreeMapperActivator.PLUGIN_ID + ".images.mapping.show.selected"; //$NON-NLS-1$
    /**
     * The activator registers this key with show_no_mapping.png.
     */
    public static final String SHOW_NO_MAPPING_KEY = TreeMapperActivator.PLUGIN_ID + ".images.mapping.show.nothing"; //$NON-NLS-1$

}
