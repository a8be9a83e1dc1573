package org.talend.transform.dsql.map.editor.preferences;

import org.talend.transform.dsql.map.services.preferences.DsqlMapServicesPreferences;
import org.talend.transform.treemapper.renderer.MappingRenderer;

/**
 * Prefences da la DSQL Map Editor.<br/>
 */
public interface DsqlMapEditorPreferences extends DsqlMapServicesPreferences {

    /** Key de préférence permettant de synchroniser l'arbre et les mappings lors des sélections. */
    String SELECTION_SYNCHRO_KEY = "org.talend.transform.dsql.map.editor.preferences.selection.synchro"; //$NON-NLS-1$

    /** Valeur de préférence par défaut pour la synchro lors des sélections. */
    boolean SELECTION_SYNCHRO_DEFAULT_VALUE = false;

    /**
     * Key for the mapping renderer option; the two constants below are its value strings.
     */
    String MAPPING_RENDERER_OPTION_KEY = "org.talend.transform.dsql.map.editor.preferences.mapping.renderer.option"; //$NON-NLS-1$

    String MAPPING_RENDERER_OPTION_SHOW_ALL = "mapping.renderer.option.show.all"; //$NON-NLS-1$

    String MAPPING_RENDERER_OPTION_SHOW_SELECTED = "mapping.renderer.option.show.selected"; //$NON-NLS-1$

    /**
     * Obtient la préférence sur la synchronisation lors des sélections à afficher à l'utilisateur.
     * @return La préférence pour synchroniser l'arbre et les mappings lors des sélections
     */
    boolean getSelectionSynchroPreference();

    /**
     * Modifie la préférence sur la synchronisation lors des sélections.
     * @param value Synchronise l'arbre et les mappings lors des sélections
     */
    void setSelectionSynchroPreference(boolean value);

    /**
     * Détermine si la description des fonctions SQL à afficher pour l'autocomplétion.
     * @return TRUE si la description des fonctions SQL doit être afficher parmi les propositions.
     */
    boolean isDsqlMapShowDescription();

    /**
     * Détermine si l'affichage des propositions de l'autocomplétion doit être activable automatiquement.
     * @return TRUE si l'autocomplétion doit être activable automatiquement.
     */
    boolean isDsqlMapCompletionProposalsAutoActivationEnabled();

    /**
     * Obtient la préférence pour rattacher des liens au mapping afin de visualiser les connexions entre deux
     * arborescences.
     * @return L'option de ratachement entre la map et les mappings
     */
    MappingRenderer.Option getMappingRendererOption();

}
