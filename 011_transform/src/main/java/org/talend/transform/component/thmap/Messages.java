/*
 * Holds the localized texts of the mapper component, its problem checkers, synchronizers,
 * preference page and structure and map wizards as public static String fields. When the class is
 * first used, its static block calls NLS.initializeMessages, which fills each field from the entry
 * with the same key in the bundle named by BUNDLE_NAME. Callers read a field directly or pass it
 * to NLS.bind with arguments, as the standard map problem checker does with a connection type, or
 * with a URL kind and a connection name.
 */
package org.talend.transform.component.thmap;

import org.eclipse.osgi.util.NLS;

/**
 * S1192 is suppressed for repeated string literals, and ClassVariableVisibilityCheck because the
 * message fields have to stay public, static and non-final: NLS assigns their values by reflection
 * when the class is initialized, so making them final would stop them from being filled.
 */
@SuppressWarnings({"squid:S1192","squid:ClassVariableVisibilityCheck"})
public class Messages extends NLS {

    // Base name of the properties bundle: the dotted path maps to a messages.properties file, and
    // its locale variants such as messages_fr.properties, in this package. Each key there must
    // match a field name below exactly, including case.
    private static final String BUNDLE_NAME = "org.talend.transform.component.thmap.messages"; //$NON-NLS-1$

    // The field name is the bundle key, so renaming a field without renaming its key in the
    // properties file leaves the field without its text; the two must change together, and the
    // same rule holds for every field in this class.
    public static String MapperComponent_WarningDialogTitle;

    public static String MapperComponent_WarningDialogText;

    public static String MapperComponent_HideWarningDialog;

    public static String MapperComponent_WarningDialogPref;

    public static String PLUGIN_PROJECT_DEPENDENCY_MESSAGE;

    public static String PLUGIN_PROJECT_DEPENDENCY_TITLE;

    public static String TableReader_colMap_err;

    public static String TableReader_dataTypeUnsupported_err;

    public static String TableReader_folderCreation_err;

    public static String TableReader_schema_err;

    public static String CMAP_CREATION_DIALOG_MESSAGE1;

    public static String CMAP_CREATION_DIALOG_MESSAGE3;

    public static String CMAP_CREATION_DIALOG_MESSAGE4;

    public static String ComponentPreferencePage_thMapCodePref;

    public static String ComponentMapSynchronizer_regen_info_title;

    public static String ComponentPreferencePage_thMapMapTypePref;

    public static String ComponentPreferencePage_thMapMapTypePrefNone;

    public static String ComponentPreferencePage_thMapMapTypePrefStandard;

    public static String ComponentPreferencePage_thMapMapTypePrefDSQL;

    public static String ComponentSynchronizer_componentErr_title;

    public static String ComponentSynchronizer_configureSchema_err;

    public static String ComponentSynchronizer_no_regeneration_msg;

    public static String ComponentSynchronizer_synchronize_question;

    public static String ComponentSynchronizer_sync_btn;

    public static String ComponentSynchronizer_close_btn;

    public static String ComponentSynchronizer_MapperComponent_mapDeleted_err;

    public static String ComponentSynchronizer_sync_title;

    public static String DELETE_MAP_DIALOG_TITLE;

    public static String GeneratedWizardPage_structGenDescription;

    public static String GeneratedWizardPage_structGeneratedTitle;

    public static String GeneratedWizardPage_structReuseDescription;

    public static String GeneratedWizardPage_structReusedTitle;

    public static String MapperComponent_cancel;

    public static String MapperComponent_cMapErrTitle;

    public static String MapperComponent_componentName;

    public static String MapperComponent_connectionAdded_err;

    public static String MapperComponent_connectionHasNoStruct_warn;

    public static String MapperComponent_connectionRemoved_warning;

    public static String MapperComponent_continue;

    public static String MapperComponent_deleteMapDlg_question;

    public static String TDMProjectUtils_errorTitle;

    public static String TDMProjectUtils_deletedResErr;

    public static String MapperComponent_folderDeleted_err;

    public static String MapperComponent_generatedDesc;

    public static String MapperComponent_infoTitle;

    public static String MapperComponent_mapCreation_err;

    public static String MapperComponent_mapNotFound_err;

    public static String MapperComponent_mapperView_err;

    public static String MapperComponent_schemaSync_err;

    public static String MapperComponent_noCols_msg;

    public static String MapperComponent_errDlgtitle;

    public static String MapperComponent_noColumns_err;

    public static String MapperComponent_noMainInput_err;

    public static String MapperComponent_noSchema_err;

    public static String MapperComponent_oldThMapToMultiOutput_err;

    public static String MapperComponent_overwrite_qtn;

    public static String MapperComponent_project_err;

    public static String MapperComponent_regeneration_title;

    public static String MapperComponent_regeneration_warning;

    public static String MapperComponent_singleColSchema_multipleFound_err;

    public static String MapperComponent_structDeleted_err;

    public static String MapperComponent_structRegen_err;

    public static String ThMapComponentSynchronizer_structRegen_warnMsg;

    public static String MapperComponent_structRegen_title;

    public static String MapperComponent_updateMsg_err;

    public static String MapperComponent_updateTitle_err;

    public static String MapperComponentDSQLMapProblemChecker_noStruct_msg;

    public static String MapperProblemChecker_connRemoved;

    public static String MapperProblemChecker_connsRemoved;

    // The standard map checker binds this with the connection type as {0} and reports it as an
    // error when a second-level map element of the wrapper structure maps a schema representation.
    public static String MapperProblemChecker_mapRep_requiresConnection_err;

    // Takes two arguments: {0} is "ReadURL" for input connections or "WriteURL" for output ones,
    // and {1} is the connection name. The standard map checker passes them when a connection's map
    // element has no IO node.
    public static String MapperProblemChecker_missingIoExpr_err;

    public static String MapperProblemChecker_modificationRep_warning;

    public static String MapperProblemChecker_modifiedConn_err;

    public static String MapperProblemChecker_noMainConnection_err;

    // Bound with only the connection type as {0}, and reported as a warning when wrapper
    // connections are not allowed and the root map element of a non-wrapper payload has no IO URL
    // value.
    public static String MapperProblemChecker_nonwrapper_payload_noConns_err;

    // Reported as a warning, bound with the connection type, when some map elements under the root
    // have no matching connection; while it is reported, the per-connection IO expression check is
    // skipped.
    public static String MapperProblemChecker_noOfConnections_sync_err;

    public static String MapperProblemChecker_noRepresentation_warn;

    public static String MapperProblemChecker_noStruct_err;

    public static String MapperProblemChecker_noMapElement_err;

    public static String MapperProblemChecker_thMap_multiconnection_err;

    public static String MapperProblemChecker_thMap_payload_incompatibleType_err;

    // Bound with the connection type and reported as a warning when no representation error was
    // raised, wrapper connections are not allowed, and a second-level element lacks an IO URL
    // value (or the root lacks one when it has no such elements).
    public static String MapperProblemChecker_wrapper_noConns_err;

    public static String NO_MAP_SET_MESSAGE;

    public static String StructureCreationUtils_structCreation_err;

    public static String THMAP_CREATION_DIALOG_MESSAGE1;

    public static String THMAP_CREATION_DIALOG_MESSAGE3;

    public static String THMAP_CREATION_DIALOG_MESSAGE4;

    public static String ThMapComponentSynchronizer_existingStruct_warnMsg;

    public static String ThMapComponentSynchronizer_noCols_errMsg;

    public static String ThMapComponentSynchronizer_updatedExt_warnMsg;

    public static String ThMapMultiStructCreationEndPage_description;

    public static String ThMapMultiStructCreationEndPage_pagedescription;

    public static String ThMapMultiStructCreationEndPage_title;

    public static String ThMapSingleStructCreationEndPage_desc;

    public static String ThMapSingleStructCreationEndPage_descReuse;

    public static String ThMapStructSelectionEndPage_Generate_title;

    public static String ThMapStructSelectionEndPage_Generate_description;

    public static String ThMapStructSelectionEndPage_Generate_description_text;

    public static String ThMapStructSelectionEndPage_Existing_title;

    public static String ThMapStructSelectionEndPage_Existing_description;

    public static String ThMapStructSelectionEndPage_Existing_with_connection_description_text;

    public static String ThMapStructSelectionEndPage_Existing_without_connection_description_text;

    public static String ThMapStructSelectionEndPage_UnsupportedStructureSelectionType;

    public static String ThMapStructSelectionPage_noConnection_title;

    public static String ThMapStructSelectionPage_select_lbl;

    public static String ThMapStructSelectionPage_selectStructPage_title;

    public static String ThMapStructSelectionStartPage_creationOption_lbl;

    public static String ThMapStructSelectionStartPage_description;

    public static String ThMapStructSelectionStartPage_disableSelExisting_tooltip;

    public static String ThMapStructSelectionStartPage_import_btn;

    public static String ThMapStructSelectionStartPage_wrapperStruct_desc;

    public static String ThMapStructSelectionStartPage_wrapperStruct_optioin;

    public static String THMapStructSelectWizardPage_btnUseExistingText;

    public static String THMapStructSelectWizardPage_cMapTitle_A;

    public static String THMapStructSelectWizardPage_thMapTitle_A;

    public static String THMapStructSelectWizardPage_genBtnText;

    public static String THMapStructSelectWizardPage_pageMessage;

    public static String THMapMapTypeSelectionPage_Title;

    public static String THMapMapTypeSelectionPage_Message;

    public static String THMapMapTypeSelectionPage_RememberChoice;

    public static String THMapStructWizard_selectPageTitle;

    public static String THMapStructWizard_thMapWizardTitle;

    public static String THMapWizard_cMapSelectStruct;

    public static String THMapWizard_inputPathTitle;

    public static String THMapWizard_inputTitle;

    public static String THMapWizard_instructSelectWizardPageName;

    public static String THMapWizard_instructSelectWizardPageTitle;

    public static String THMapWizard_outputPathTitle;

    public static String THMapWizard_outputTitle;

    public static String THMapWizard_outstructSelectWizardPageName;

    public static String THMapWizard_outstructSelectWizardPageTitle;

    public static String THMapWizard_structElement_err;

    public static String THMapWizard_thMapSelectStruct;

    public static String THMapMapTypeSelectionPage_ImageText;

    public static String THMAP_WIZARD_BANNER_INPUT;

    public static String THMAP_WIZARD_BANNER_OUTPUT;

    public static String THMAP_WIZARD_BANNER_MAPPING;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    // Private so the class is never instantiated; all access goes through the static fields, and
    // the first such access runs the static block that loads the bundle.
    private Messages() {
    }

}
