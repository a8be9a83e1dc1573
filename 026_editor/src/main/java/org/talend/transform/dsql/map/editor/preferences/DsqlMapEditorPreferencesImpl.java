package org.talend.transform.dsql.map.editor.preferences;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.EditorPrefs;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.treemapper.renderer.MappingRenderer;

/**
 * Implémentation des préférences de l'ESQL Map Editor.<br/>
 */
public class DsqlMapEditorPreferencesImpl implements DsqlMapEditorPreferences {

    private IPropertyChangeListener preferenceListener;

    /**
     * Default constructor.
     * @param editor Esql Editor
     */
    public DsqlMapEditorPreferencesImpl(DsqlMapEditorApi editor) {
        // Listens on the general store, which owns the options this editor must react to while
        // open.
        preferenceListener = new IPropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent event) {
                // The renderer option is set before redrawing so the redraw uses it; toolbars are
                // refreshed so they show the new option.
                if (event.getProperty().equals("com.valtano.transform.mapLines")) { //$NON-NLS-1$
                    MappingRenderer.Option option = getMappingRendererOption();
                    editor.getTreeMapper().getMappingRenderer().setOption(option);
                    editor.getTreeMapper().redrawMapping();
                    editor.getTreeMapper().refreshToolbars();
                } else if (event.getProperty().equals("com.valtano.transform.dsql.map.enableDsqlMapJavaCall")) { //$NON-NLS-1$
                    // Permission for Java calls changes how the map is evaluated, so the whole
                    // editor is refreshed.
                    editor.refresh(true);
                }
            }

        };

        // Registered on a global store; dispose must be called to remove the listener, or the
        // store keeps a reference to this editor.
        getGeneralPreferenceStore().addPropertyChangeListener(preferenceListener);
    }

    /** {@inheritDoc} */
    public boolean getSelectionSynchroPreference() {
        // Selection synchro is the only value kept in this plugin's store; its default is set by
        // the preferences initializer.
        return getDsqlMapPreferenceStore().getBoolean(SELECTION_SYNCHRO_KEY);
    }

    /** {@inheritDoc} */
    public void setSelectionSynchroPreference(boolean value) {
        getDsqlMapPreferenceStore().setValue(SELECTION_SYNCHRO_KEY, value);
    }

    /** {@inheritDoc} */
    public boolean isDsqlMapShowDescription() {
        return getGeneralPreferences().isDsqlMapShowDescription();
    }

    /** {@inheritDoc} */
    public boolean isDsqlMapCompletionProposalsAutoActivationEnabled() {
        return getGeneralPreferences().isDsqlMapCompletionProposalsAutoActivationEnabled();
    }

    /**
     * Détermine si les propositions de l'autocomplétion sont sensibles à la casse.
     * @return TRUE si les propositions sont sensibles à la casse
     */
    public boolean isDsqlMapCompletionProposalsCaseSensitive() {
        return getGeneralPreferences().isDsqlMapCompletionProposalsCaseSensitive();
    }

    /**
     * Détermine si les appels Java sont autorisés dans la DSQL Map.
     * @return TRUE si les appels Java sont autorisés
     */
    public boolean isDsqlMapJavaCallAllowed() {
        return getGeneralPreferences().isAllowDsqlMapJavaCall();
    }

    /** {@inheritDoc} */
    public MappingRenderer.Option getMappingRendererOption() {
        // An unset key reads as 0 from the store and so maps to NO_MAPPING.
        int mapLines = getGeneralPreferenceStore().getInt("com.valtano.transform.mapLines"); //$NON-NLS-1$
        switch (mapLines) {
        case 0:
            return MappingRenderer.Option.NO_MAPPING;
        case 1:
            return MappingRenderer.Option.ONLY_SELECTED_MAPPING;
        case 2:
            return MappingRenderer.Option.ALL_MAPPINGS;
        }
        // Any value outside 0 to 2 gives null, so callers must handle a null option.
        return null;
    }

    /**
     * Obtient la taille maximum d'une expression SQL à afficher dans le status.
     * @return La taille maximum d'une expression SQL à afficher dans le status
     */
    public int getMaxExecutionStatusSize() {
        return getGeneralPreferences().getMaxExecutionStatusSize();
    }

    /**
     * Gère la suppression des listeners de préférence enregistrés.
     */
    public void dispose() {
        getGeneralPreferenceStore().removePropertyChangeListener(preferenceListener);
    }

    /**
     * Gets general editor preferences.
     * @return General editor preferences
     */
    private static EditorPrefs getGeneralPreferences() {
        // Looked up on every call, never cached, so each read sees the current editor preferences.
        return Editor.getOrCreateEditor().getEditorPrefs();
    }

    /**
     * Gets general editor preference store. <br/>
     * Général préférence : Transform Designer
     * @return General editor preference store
     */
    private static IPreferenceStore getGeneralPreferenceStore() {
        return getGeneralPreferences().getPreferenceStore();
    }

    /**
     * Gets preference store depuis le plugin ESQL Map Editor.
     * @return ESQL Map Editor preference store
     */
    private static IPreferenceStore getDsqlMapPreferenceStore() {
        return DsqlMapEditorActivator.getDefault().getPreferenceStore();
    }

}
