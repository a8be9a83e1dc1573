/*
 * Serves the mapper preferences from two stores: the mapper plugin's own store holds the
 * selection-synchro flag, and the general editor preferences supply the description, completion,
 * Java-call, execution-status-size and map-line settings. The constructor registers a listener on
 * the general store. When the map-lines value changes, that listener pushes the new option into
 * the tree mapper's renderer and redraws; when the Java-call setting changes, it refreshes the
 * editor. dispose removes the listener. The general preferences are resolved again on each call
 * rather than cached.
 */
package org.talend.transform.dsql.mapper.preferences;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.EditorPrefs;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.talend.transform.dsql.mapper.DsqlMapperActivator;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.treemapper.renderer.MappingRenderer;

public class DsqlMapperPreferencesImpl implements DsqlMapperPreferences {

    /**
     * Kept so that dispose can unregister the same instance that the constructor added.
     */
    private IPropertyChangeListener preferenceListener;

    public DsqlMapperPreferencesImpl(final DsqlMapperServices editor) {
        preferenceListener = new IPropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // Rereads the option through getMappingRendererOption, so the renderer gets the
                // same integer-to-option mapping used when the control is created. The mapping,
                // toolbars and renderer state are then redrawn or refreshed in turn.
                if (event.getProperty().equals("com.valtano.transform.mapLines")) { //$NON-NLS-1$
                    // Notify Option changes to the mapping renderer
                    MappingRenderer.Option option = getMappingRendererOption();
                    editor.getTreeMapper().getMappingRenderer().setOption(option);
                    editor.getTreeMapper().redrawMapping();
                    editor.getTreeMapper().refreshToolbars();
                } else if (event.getProperty().equals("com.valtano.transform.dsql.map.enableDsqlMapJavaCall")) { //$NON-NLS-1$
                    // Warn changes to the Dsql Map Editor
                    editor.refresh(true);
                }
            }
        };
        // Registered at construction, so the listener receives changes to every general preference
        // until dispose; only two keys are acted on.
        getGeneralPreferenceStore().addPropertyChangeListener(preferenceListener);
    }

    @Override
    public boolean getSelectionSynchroPreference() {
        // Reads the mapper plugin's store, whose default of false is registered by
        // DsqlMapperPreferencesInitializer.
        return getDsqlMapperPreferenceStore().getBoolean(SELECTION_SYNCHRO_KEY);
    }

    @Override
    public void setSelectionSynchroPreference(boolean value) {
        // Writes to the same plugin store that the getter reads, so the next get returns this
        // value.
        getDsqlMapperPreferenceStore().setValue(SELECTION_SYNCHRO_KEY, value);
    }

    @Override
    public boolean isDsqlMapShowDescription() {
        return getGeneralPreferences().isDsqlMapShowDescription();
    }

    @Override
    public boolean isDsqlMapCompletionProposalsAutoActivationEnabled() {
        return getGeneralPreferences().isDsqlMapCompletionProposalsAutoActivationEnabled();
    }

    public boolean isDsqlMapCompletionProposalsCaseSensitive() {
        return getGeneralPreferences().isDsqlMapCompletionProposalsCaseSensitive();
    }

    public boolean isDsqlMapJavaCallAllowed() {
        return getGeneralPreferences().isAllowDsqlMapJavaCall();
    }

    @Override
    public MappingRenderer.Option getMappingRendererOption() {
        int mapLines = getGeneralPreferenceStore().getInt("com.valtano.transform.mapLines"); //$NON-NLS-1$
        // Translates the stored integer: 0 gives NO_MAPPING, 1 gives ONLY_SELECTED_MAPPING, 2
        // gives ALL_MAPPINGS, and any other value returns null.
        switch (mapLines) {
        case 0:
            return MappingRenderer.Option.NO_MAPPING;

        case 1:
            return MappingRenderer.Option.ONLY_SELECTED_MAPPING;

        case 2:
            return MappingRenderer.Option.ALL_MAPPINGS;

        default:
            return null;
        }
    }

    public int getMaxExecutionStatusSize() {
        return getGeneralPreferences().getMaxExecutionStatusSize();
    }

    public void dispose() {
        // Must be called to detach the listener added in the constructor.
        getGeneralPreferenceStore().removePropertyChangeListener(preferenceListener);
    }

    private static EditorPrefs getGeneralPreferences() {
        // Resolved on every call, so each getter sees whatever editor preferences are current.
        return Editor.getOrCreateEditor().getEditorPrefs();
    }

    private static IPreferenceStore getGeneralPreferenceStore() {
        return getGeneralPreferences().getPreferenceStore();
    }

    private static IPreferenceStore getDsqlMapperPreferenceStore() {
        // The mapper plugin's own store, separate from the general editor store.
        return DsqlMapperActivator.getDefault().getPreferenceStore();
    }

}
