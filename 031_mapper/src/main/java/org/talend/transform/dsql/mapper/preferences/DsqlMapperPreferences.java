package org.talend.transform.dsql.mapper.preferences;

import org.talend.transform.dsql.map.services.preferences.DsqlMapServicesPreferences;
import org.talend.transform.treemapper.renderer.MappingRenderer;

/**
 * Preference keys and accessors for the DSQL mapper editor, on top of the shared map service
 * preferences. Fields declared in an interface are implicitly public, static and final, so these
 * keys and defaults act as constants. The show-all and show-selected strings are the documented
 * values for the mapping renderer option key.
 */
public interface DsqlMapperPreferences extends DsqlMapServicesPreferences {

    /** Set true to synchronize tree node selections between the left and right trees */
    public static String SELECTION_SYNCHRO_KEY = "org.talend.transform.dsql.map.editor.preferences.selection.synchro"; //$NON-NLS-1$

    /** Selection synchro default value */
    public static boolean SELECTION_SYNCHRO_DEFAULT_VALUE = false;

    /** Option to display or not mapping lines */
    public static String MAPPING_RENDERER_OPTION_KEY = "org.talend.transform.dsql.map.editor.preferences.mapping.renderer.option"; //$NON-NLS-1$

    /** Possible value for {@link #MAPPING_RENDERER_OPTION_KEY} */
    public static String MAPPING_RENDERER_OPTION_SHOW_ALL = "mapping.renderer.option.show.all"; //$NON-NLS-1$

    /** Possible value for {@link #MAPPING_RENDERER_OPTION_KEY} */
    public static String MAPPING_RENDERER_OPTION_SHOW_SELECTED = "mapping.renderer.option.show.selected"; //$NON-NLS-1$

    /**
     * Get selection synchro value
     *
     * @return <code>true</code> if synchro is enabled
     */
    public boolean getSelectionSynchroPreference();

    /**
     * Set selection synchro value
     *
     * @param value true to enable selection synchro
     */
    public void setSelectionSynchroPreference(boolean value);

    /**
     * Returns <code>true</code> if tooltip might be displayed.
     *
     * @return <code>true</code> if tooltip might be displayed.
     */
    public boolean isDsqlMapShowDescription();

    /**
     * Returns <code>true</code> if completion proposals auto activation is enabled in expression fields.
     *
     * @return <code>true</code> if completion proposals auto activation is enabled in expression fields.
     */
    public boolean isDsqlMapCompletionProposalsAutoActivationEnabled();

    /**
     * Returns the selected mapping renderer option
     *
     * @return the selected MappingRenderer.Option.
     */
    public MappingRenderer.Option getMappingRendererOption();

}
