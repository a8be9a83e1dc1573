/*
 * Holds localized UI texts as public static String fields that Eclipse NLS fills from a properties
 * bundle while the class initializes. The static initializer passes the bundle name and this class
 * to NLS.initializeMessages. That call reads the bundle and assigns each field whose name equals a
 * key. Other code then reads the fields directly, such as Messages.THMapFileDialog_map, with no
 * lookup call. Because the field names are the keys, the declarations and the properties entries
 * must be edited together. The values are loaded once and shared by every reader in the class
 * loader.
 */
package org.talend.transform.components.spark;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * NLS turns this dotted name into a resource path by replacing dots with slashes and appending
     * .properties, and it loads the file through this class's class loader, so messages.properties
     * must sit in this package. Locale variants are tried from most to least specific: for locale
     * fr_FR the order is messages_fr_FR.properties, then messages_fr.properties, then
     * messages.properties. A key found in a more specific file wins. The trailing marker stops
     * Eclipse string-externalization tooling from flagging this literal.
     */
    private static final String BUNDLE_NAME = "org.talend.transform.components.spark.messages"; //$NON-NLS-1$

    /**
     * A field is assigned before any outside code can read it, because the static initializer
     * finishes during class initialization. Class initialization also makes these assignments
     * visible to every thread that later touches the class, so reads need no extra
     * synchronization.
     */
    public static String AbstractConfigWizard_wizardTitle;

    /**
     * NLS sets fields by reflection and handles only fields that are public, static and not final.
     * Adding a text therefore means declaring another field of exactly this form, plus a matching
     * bundle key.
     */
    public static String AbstractSignatureWizard_title;

    /**
     * Suffixes such as _10 or _13 are keys as they stand. Lookup is an exact, case-sensitive match
     * of field name to bundle key, so renaming a field without renaming its properties entry
     * leaves the field holding NLS's placeholder text instead of the message.
     */
    public static String CobolSignatureTableDialog_10;

    public static String CobolSignatureTableDialog_11;

    public static String CobolSignatureTableDialog_13;

    public static String CobolSignatureTableDialog_14;

    public static String CobolSignatureTableDialog_15;

    public static String CobolSignatureTableDialog_16;

    public static String CobolSignatureTableDialog_17;

    public static String CobolSignatureTableDialog_description;

    public static String CobolSignatureTableDialog_noSelectionErr;

    /**
     * Grouping by name prefix only helps readers, because NLS ignores declaration order. Fields
     * can be moved or regrouped freely as long as their names stay unchanged.
     */
    public static String THConvertFileComponent_avro_warnTitle;

    public static String THConvertFileComponent_fixedName;

    public static String THConvertFileComponent_invalidAvroSchema_warn;

    public static String THConvertFileComponent_mapperFnView_err;

    public static String THConvertFileComponent_struct_problem;

    /**
     * When the bundle has no entry for a field's name, NLS does not leave the field null. It
     * stores a placeholder string that mentions the name and logs it, so an absent key shows up as
     * odd text in the UI rather than as an exception.
     */
    public static String THConvertFileDialog_minSize_superior_to_maxSize;

    public static String THConvertFileDialog_field_type_integer_not_valid;

    public static String THConvertFileDialog_separatorFieldMissing;

    public static String THConvertFileDialog_signatureFieldMissing;

    public static String THConvertFileDialog_fieldMissing;

    public static String THConvertFileDialog_outputRepMissing;

    public static String THConvertFileDialog_inputRepMissing;

    public static String THConvertFileDialog_structureMissing;

    /**
     * The _first and plain variants are separate keys, and neither falls back to the other. Each
     * needs its own entry, at least in the base messages.properties, because a locale file that
     * lacks a key falls back to the base file for that key only.
     */
    public static String THConvertFileDialog_structureDoesNotExists_first;

    public static String THConvertFileDialog_structureDoesNotExists;

    public static String THConvertFileDialog_mapDoesNotExists_first;

    public static String THConvertFileDialog_mapDoesNotExists;

    public static String THConvertFileDialog_mapInputDoesNotExists;

    public static String THConvertFileDialog_mapOutputDoesNotExists;

    public static String THConvertFileDialog_startWithFieldMissing;

    public static String THConvertFileDialog_minSize;

    public static String THConvertFileDialog_maxSize;

    public static String THConvertFileDialog_footerSize;

    public static String THConvertFileDialog_componentNotConfigured;

    public static String THConvertFileDialog_outputRepTooltip;

    public static String THConvertFileDialog_inputRepTooltip;

    public static String THConvertFileDialog_fixedsize;

    public static String THConvertFileDialog_separatorRadio;

    public static String THConvertFileDialog_startWithRadio;

    public static String THConvertFileDialog_start_endRadio;

    public static String THConvertFileDialog_separator;

    public static String THConvertFileDialog_startWith;

    /**
     * This field sits among the THConvertFileDialog names but is looked up by its own spelling,
     * mixed case included. Its position in the class has no effect on which entry it gets.
     */
    public static String TDM_BD_GUI_is_regex;

    public static String THConvertFileDialog_endWith;

    public static String THConvertFileDialog_inputRep;

    public static String THConvertFileDialog_outputRep;

    public static String THConvertFileDialog_configure_signature;

    public static String THConvertFileDialog_signature;

    public static String THConvertFileDialog_structure;

    public static String THConvertFileDialog_structureDeleted;

    public static String THConvertFileDialog_title;

    public static String THConvertFileDialog_description;

    /**
     * The THMapFile, THMapInput and THMapRecord fields share the leading THMap but are unrelated
     * keys. NLS matches whole names only, never prefixes.
     */
    public static String THMapFileComponent_avro_warnTitle;

    public static String THMapFileComponent_inputRows_warn;

    public static String THMapFileComponent_invalidInAvroSchema_warn;

    public static String THMapFileComponent_invalidOutAvroSchema_warn;

    public static String THMapFileComponent_mapNotFound_problem;

    public static String THMapFileComponent_mapperFnView_err;

    public static String THMapFileConfiguration_notEnabled_err;

    public static String THMapFileComponent_fixedName;
    public static String THMapFileComponent_mergeFileUnderOutputError;

    public static String THMapFileDialog_description;

    public static String THMapFileDialog_mapMissing;

    public static String THMapFileDialog_notConfigured;

    public static String THMapFileDialog_map;

    public static String THMapFileDialog_mapOutputNotDefined;

    public static String THMapFileDialog_mapOutputRepNotSupported;

    public static String THMapFileDialog_mapInputNotDefined;

    public static String THMapFileDialog_mapInputRepNotSupported;

    public static String THMapFileSelectRepTypePage_invalidMapOutputRep;

    public static String THMapFileSelectRepTypePage_mapWriteUrl_err;

    /**
     * Assigning to one of these fields at run time replaces the text for every later reader in the
     * class loader. The bundle is not read again, so NLS cannot restore the original value.
     */
    public static String THMapInput_mapDeleted;

    public static String THMapInputDialog_mapOutputRepNotSupported;

    public static String THMapInput_creation_dialog_title;

    public static String THMapInput_creation_dialog_message;

    public static String THMapInput_creation_dialog_message2;

    public static String THMapInputDialog_description;

    public static String TDMExternalNode_noCols_err;

    public static String TDMExternalNode_spark_errTitle;

    public static String TDMExternalNode_structRegen_err;

    public static String TDMExternalNode_structRegen_msg;

    public static String TDMExternalNode_configMsg;

    public static String TDMExternalNode_regenerationMsg;

    public static String TDMExternalNodeDSQLMapProblemChecker_noStruct_msg;

    public static String THMapInputComponent_componentName;

    public static String THMapInputComponent_errTitle;

    public static String THMapInputComponent_fixedName;

    public static String THMapInputComponent_mapCreation_err;

    public static String THMapInputComponent_mapperFnView_err;

    public static String THMapInputConfiguration_notEnabled_err;

    /**
     * Which locale's text a field holds is fixed when the class initializes, using the default
     * locale at that moment. Changing the locale afterwards does not reload these values.
     */
    public static String TDM_BD_COMMON_STRUCT_DELETED_TITLE;

    public static String TDM_BD_COMMON_STRUCT_DELETED_MESSAGE;

    public static String TDM_BD_COMMON_STRUCT_UPDATE_TITLE;

    public static String TDM_BD_COMMON_STRUCT_IN_UPDATE_MESSAGE;

    public static String TDM_BD_COMMON_STRUCT_OUT_UPDATE_MESSAGE;

    public static String TDM_BD_COMMON_STRUCT_GENERATE_CONFIRMATION_TITLE;

    public static String TDM_BD_COMMON_STRUCT_GENERATE_CONFIRMATION_MESSAGE;

    public static String TDM_BD_COMMON_NOT_FOUND;

    public static String TDM_BD_COMMON_IN_TRASH;

    public static String TDM_BD_COMMON_MAP_SHOW_ERROR;

    /**
     * The all-capitals names here are matched character for character like every other field. The
     * properties keys must repeat the same capitals and underscores.
     */
    public static String TDM_BD_CONFIGURATION_MAP_LOCKED_DIALOG_TITLE;

    public static String TDM_BD_CONFIGURATION_MAP_LOCKED_MSG;

    public static String TDM_BD_CONFIGURATION_MAP_LOCKED_IN_EDITOR_MSG;

    public static String TDM_BD_CONFIGURATION_MAP_LOCKED_CLOSE;

    public static String THMAP_RECORD_GENERATE_STRUCT_ERROR_TITLE;

    public static String THMAP_RECORD_GENERATE_STRUCT_IN_CONNECTION_ERROR_MESSAGE;

    public static String THMAP_RECORD_GENERATE_STRUCT_OUT_CONNECTION_ERROR_MESSAGE;

    /**
     * Bundle entries whose key matches no field in this class are not kept anywhere. Text added to
     * the properties file alone therefore cannot be read through this class.
     */
    public static String TDMController_errorMsg;

    public static String TDMController_errorTitle;

    public static String TDMExternalNodeFactory_invalidComponent_err;

    public static String TDMExternalNodeProblemChecker_connAdded_err;

    public static String TDMExternalNodeProblemChecker_connModified_err;

    public static String TDMExternalNodeProblemChecker_connRemoved_err;

    public static String TDMExternalNodeProblemChecker_dieOnError_warning;

    public static String TDMExternalNodeProblemChecker_noOfConnections_sync_err;

    public static String TDMExternalNodeProblemChecker_noConnection_err;

    public static String TDMExternalNodeProblemChecker_noConnections_err;

    public static String TDMExternalNodeProblemChecker_noStructErr;

    public static String TDMExternalNodeProblemChecker_payloadModified_err;

    public static String TDMExternalNodeProblemChecker_schemaSync_err;

    public static String TDMExternalNodeProblemChecker_singleConnectionOnly_err;

    public static String TDMExternalNodeProvider_update_msg_warn;

    public static String TDMExternalNodeProvider_update_title;

    public static String THMAP_RECORD_GENERATE_STRUCT_IN_SCHEMA_ERROR_MESSAGE;

    public static String THMAP_RECORD_GENERATE_STRUCT_OUT_SCHEMA_ERROR_MESSAGE;

    public static String TDM_SPARK_COMPONENT_IN_SCHEMA_UPDATE;

    public static String TDM_SPARK_COMPONENT_IN_SCHEMA_ADDED;

    public static String TDM_SPARK_COMPONENT_IN_SCHEMA_REMOVED;

    public static String TDM_SPARK_COMPONENT_OUT_SCHEMA_UPDATE;

    public static String TDM_SPARK_COMPONENT_OUT_SCHEMA_ADDED;

    public static String TDM_SPARK_COMPONENT_OUT_SCHEMA_REMOVED;

    public static String THMapInputComponent_msg;

    public static String THMapInputComponent_title;

    public static String THMapInputDialog_structureMissing;

    /**
     * If the bundle file itself cannot be found, NLS does not throw. Each field then receives its
     * placeholder text, so the UI still opens but shows key names instead of messages.
     */
    public static String THMapRecordComponent_componentName;

    public static String THMapRecordComponent_errTitle;

    public static String THMapRecordComponent_fixedName;

    public static String THMapRecordComponent_mapCreation_err;

    public static String THMapRecordComponent_multiIncomingConn_err;

    public static String THMapRecordComponent_multiPayloadConn_err;

    public static String THMapRecordComponent_multipleColsForPayload_err;

    public static String THMapRecordComponent_noCols_err;

    public static String THMapRecordComponent_problemsList;

    public static String THMapRecordComponent_structRegen_err;

    public static String THMapRecordComponentSynchronizer_updateMsg_err;

    public static String THMapRecordComponentSynchronizer_updateTitle_err;

    public static String THMapRecordWizard_wizardTitle;

    public static String ThMapRecordGenerateEndPage_desc;

    public static String ThMapRecordGenerateEndPage_msg;

    public static String ThMapRecordGenerateEndPage_title;

    /**
     * Long names cost nothing at lookup, but the properties key must reproduce the whole name,
     * including the ThMap capitalization that differs from the THMap fields above.
     */
    public static String ThMapRecordSingleStructCreationEndPage_nonwrappedStruct_desc;

    public static String ThMapRecordSingleStructCreationEndPage_nonwrappedStruct_gen;

    public static String ThMapRecordSingleStructCreationEndPage_nonwrappedStruct_pageTitle;

    public static String ThMapRecordSingleStructCreationEndPage_nonwrappedStruct_reuse;

    public static String ThMapRecordStructCreationEndPage_desc;

    public static String ThMapRecordStructCreationEndPage_msg;

    public static String ThMapRecordStructCreationEndPage_title;

    public static String ThMapRecordStructCreationEndPage_wrapperView_title;

    public static String ThMapRecordStructSelectionEndPage_existingStruct_Desc;

    public static String ThMapRecordStructSelectionEndPage_existingStruct_Msg;

    public static String ThMapRecordStructSelectionEndPage_existingStruct_title;

    public static String ThMapRecordStructSelectionEndPage_genDesc;

    public static String ThMapRecordStructSelectionEndPage_genMsg;

    public static String ThMapRecordStructSelectionEndPage_genTitle;

    public static String ThMapRecordStructSelectionEndPage_unsupportedSel;

    public static String ThMapRecordStructSelectionPage_desc;

    public static String ThMapRecordStructSelectionPage_select_lbl;

    public static String ThMapRecordWizardSelectionPage_btnGenerate_txt;

    public static String ThMapRecordWizardSelectionPage_createOption_lbl;

    public static String ThMapRecordWizardSelectionPage_description;

    public static String ThMapRecordWizardSelectionPage_disableSelExisting_tooltip;

    public static String ThMapRecordWizardSelectionPage_err;

    public static String ThMapRecordWizardSelectionPage_multiTypeConnections_lbl;

    public static String ThMapRecordWizardSelectionPage_selectExistingOption;

    public static String ThMapRecordWizardSelectionPage_title;

    public static String ThMapRecordWizardSelectionPage_wrapMsg;

    public static String ThMapRecordWizardSelectionPage_wrapOptionDisabled_tooltip;

    public static String ThMapRecordWizardSelectionPage_wrapPayloadStruct_lbl;

    public static String ThMapRecordWizardSelectionPage_wrapperStruct_rfu_lbl;

    public static String ThMapRecordWizardSelectionPage_wrapperStruct_rfu_msg;

    public static String ThMapRecordWizardSelectionPage_wrapSingleInput_lbl;

    /**
     * Lower-case names such as this one are ordinary keys. NLS applies no naming convention, only
     * exact equality between field name and key.
     */
    public static String test_record_split;

    public static String test_signature_file_label;

    /**
     * These three fields are declared without blank lines between them. Spacing has no effect on
     * loading.
     */
    public static String SampleColumnLinkHandler_freqCol;
    public static String SampleColumnLinkHandler_valCol;
    public static String SampleColumnLinkHandler_valFreqTitle;

    public static String SelectRepTypePage_invalidInputRep;

    public static String SelectRepTypePage_invalidMapInputRep;

    public static String SelectRepTypePage_struct_title;

    public static String SelectRepTypePage_map_title;

    public static String SelectRepTypePage_select;

    public static String SelectRepTypePage_selectMap;

    public static String SelectRepTypePage_selectStructure;

    /**
     * SelectRepTypePageMap_name and SelectRepTypePage_map_title differ in where the underscore
     * falls. They are two keys, and each must be spelled exactly in the bundle.
     */
    public static String SelectRepTypePageMap_name;

    public static String SelectRepTypePageMapInput_name;

    public static String SelectTestFileComposite_err_noFile;

    public static String SelectTestFileComposite_errTitle;

    public static String SelectTestFileComposite_extFileMenu;

    public static String SelectTestFileComposite_fileBtn;

    public static String SelectTestFileComposite_fileDne_err;

    public static String SelectTestFileComposite_fileLbl;

    public static String SelectTestFileComposite_fileSize_warn;

    public static String SelectTestFileComposite_footerMsg;

    public static String SelectTestFileComposite_footerSizeLbl;

    public static String SelectTestFileComposite_importFileMenu;

    public static String SelectTestFileComposite_selectExtFile_lbl;

    public static String SelectTestFileComposite_selectWorkspaceFile_lbl;

    public static String SelectTestFileComposite_selResMenu;

    public static String SelectTestFileComposite_sizeLbl;

    public static String SelectTestFileComposite_warning_noFooter;

    public static String SelectTestFileComposite_FooterSizeInvalid;

    public static String ConfigureSignaturePage_invalidSig;

    public static String ConfigureSignaturePage_name;

    public static String ConnectionType_incomingDisplayStr;

    public static String ConnectionType_outgoingDisplayStr;

    public static String Field2OperationField_unknownFormat_err;

    public static String FieldsBuilderRunner_beginTask;

    public static String FieldsBuilderRunner_cancelledTask;

    public static String FieldsBuilderRunner_FieldsTask;

    public static String FieldsBuilderRunner_frequenciesErr;

    public static String FieldsBuilderRunner_frequenciesTask;

    public static String FieldsColumnLabelProvider_multipleVal_lbl;

    public static String FieldsColumnLabelProvider_noVal_lbl;

    public static String FieldsColumnLabelProvider_oneVal_lbl;

    public static String FieldsColumns_colLen;

    public static String FieldsColumns_colName;

    public static String FieldsColumns_colOffset;

    public static String FieldsColumns_colOp;

    public static String FieldsColumns_colSample;

    public static String FieldsColumns_colSel;

    public static String FieldsColumns_colType;

    public static String FieldsColumns_colVal;

    public static String FieldsInputComposite_err_noRec;

    public static String FieldsInputComposite_errTitle;

    public static String FieldsInputComposite_inBtn;

    public static String FieldsInputComposite_inErrMsg;

    /**
     * This Records-prefixed field sits among the FieldsInputComposite fields, but only its own
     * name decides which entry it receives.
     */
    public static String RecordsInputComposite_inLbl;

    public static String FieldsInputComposite_inMsg;

    public static String FieldsInputComposite_invalidRec;

    public static String FieldsInputComposite_recDlgTitle;

    public static String FieldsJsonComposite_inLbl;

    public static String FieldsJsonComposite_noSig;

    public static String FieldStatisticsRunner_bigFileStatus;

    public static String FieldsOutputComposite_bytesLbl;

    public static String FieldsOutputComposite_cacheCreationErr;

    public static String FieldsOutputComposite_err;

    public static String FieldsOutputComposite_maxRecLenLbl;

    public static String FieldsOutputComposite_minRecLenLbl;

    /**
     * Each button label and its tooltip are separate keys. Translating one does not supply the
     * other.
     */
    public static String FieldsOutputComposite_nextBtn;

    public static String FieldsOutputComposite_nextBtn_tooltip;

    public static String FieldsOutputComposite_offsetLbl;

    public static String FieldsOutputComposite_prevBtn;

    public static String FieldsOutputComposite_prevBtn_tooltip;

    public static String FieldsOutputComposite_processingStatus_info;

    public static String FieldsOutputComposite_recLbl;

    public static String FieldsOutputComposite_recLenLbl;

    public static String FieldsOutputComposite_saveBtn;

    public static String FieldsOutputComposite_sigIterErr;

    public static String FieldsOutputComposite_success;

    public static String FieldStatisticsRunner_testFileErr;

    public static String FieldsOutputComposite_title;

    public static String FieldsSignaturePageLoadingHandler_fieldsGeneration_err;

    public static String FieldsSignaturePageLoadingHandler_invalidSig;

    public static String FieldsSignaturePageLoadingHandler_noRec;

    public static String FieldsSignaturePageLoadingHandler_statisticsRun_err;

    public static String FieldsSignatureParamsPage_description;

    public static String FieldsSignatureUtil_decErr;

    public static String FieldsSignatureUtil_emptyErr;

    public static String FieldsSignatureUtil_expErr;

    public static String FieldsSignatureUtil_intErr;

    public static String FieldsSignatureUtil_rangeErr;

    public static String FieldsSizeComposite_err_max;

    public static String FieldsSizeComposite_err_min;

    public static String FieldsSizeComposite_inLbl;

    public static String FieldsSizeComposite_maxBLbl;

    public static String FieldsSizeComposite_maxLbl;

    public static String FieldsSizeComposite_maxLessThanMin_err;

    public static String FieldsSizeComposite_maxMsg;

    public static String FieldsSizeComposite_minBLbl;

    public static String FieldsSizeComposite_minLbl;

    public static String FieldsSizeComposite_sizeErr;

    public static String FieldsSizeComposite_maxBlkSizebl;

    public static String FieldsSizeComposite_maxBlkSizeErr;

    public static String FieldsTabFolder_errTitle;

    public static String FieldsTabFolder_fieldsTab;

    public static String FieldsTabFolder_jsonTab;

    public static String FieldsTableComposite_errNoSelection;

    public static String FieldsTableComposite_fieldsInProcess_status;

    public static String FieldsTableComposite_invalidStruct;

    public static String FieldsTableComposite_invalidTestFile;

    public static String FieldsTableComposite_link_tooltip;

    public static String FieldsTableComposite_readingFileStatus;

    public static String FieldsTableComposite_rebuildStatus;

    public static String FieldsTableComposite_showBtn;

    public static String FieldStatisticsRunner_cancelStatus;

    public static String FieldStatisticsRunner_exceptionRecSize;

    public static String FieldStatisticsRunner_exceptionWithNomsg;

    /**
     * The doubled prefix is part of the key as it stands, so the bundle entry must repeat it. It
     * is a different key from FieldStatisticsRunner_exceptionRecSize declared above.
     */
    public static String FieldStatisticsRunner_FieldStatisticsRunner_exceptionRecSize1;

    public static String FieldStatisticsRunner_fileLen_err;

    public static String FieldStatisticsRunner_normalFileStatus;

    public static String FieldStatisticsRunner_subTask;

    public static String StartEndSignatureComposite_emptyStartWith_err;

    public static String StartWithPage_name;

    public static String StructSelectionPage_description;

    public static String StructSelectionPage_inType;

    public static String StructSelectionPage_outType;

    public static String StructSelectionPage_title;

    public static String StructureInputComposite_errInvalidStruct;

    public static String StructureInputComposite_errNoRec;

    public static String StructureInputComposite_inRep;

    public static String StructureInputComposite_outRep;

    public static String StructureInputComposite_recLbl;

    public static String StructureInputComposite_resDlgTitle;

    public static String StructureInputComposite_selLbl;

    public static String StructUtils_magRegen_title;

    public static String StructUtils_mapEditorOpen_msg;

    /**
     * This name differs from TDM_BD_COMMON_STRUCT_GENERATE_CONFIRMATION_MESSAGE by its prefix and
     * its MSG ending. It is loaded independently and can hold different text.
     */
    public static String StructUtils_TDM_BD_COMMON_STRUCT_GENERATE_CONFIRMATION_MSG;

    public static String SepStartWithPage_name;

    public static String MapInputComposite_err_noMap;

    public static String MapInputComposite_invalidMap;

    public static String MapInputComposite_selectMapBtn;

    public static String MapInputComposite_selectMapDlgTitle;

    public static String MapInputComposite_selectMapLbl;

    public static String MultiConfigurationPage_titleFields;

    public static String MultiConfigurationPage_titlePrefix;

    public static String MultiConfigurationPage_titleSep;

    public static String MultiConfigurationPage_titleStartEnd;

    public static String MultiConfigurationPage_titleStartWith;

    /**
     * The MultipleOutputPage and MultipleOutputsPage prefixes differ by one letter. Lookup treats
     * them as unrelated names.
     */
    public static String MultipleOutputPage_folderCol;

    public static String MultipleOutputPage_nodeIdCol;

    public static String MultipleOutputPage_outputPathCol;

    public static String MultipleOutputsPage_name;

    public static String MultipleOutputsPage_description;

    public static String MultipleOutputsPage_emptySubfolderName;

    public static String MultipleOutputsPage_duplicatedSubfolderName;

    public static String MultiSignatureConfigurationGroup_fieldsBtn;

    public static String SeparatorPage_name;

    public static String SeparatorSignatureComposite_noSeparator_err;

    public static String SignatureAdvParamsPage_description;

    public static String SignatureAdvParamsPage_errTitle;

    public static String SignatureAdvParamsPage_pageName;

    public static String SignatureAdvParamsPage_title;

    public static String SignatureInputPage_errTitle;

    public static String SignatureInputPage_pageName;

    public static String SignatureInputPage_title;

    public static String SignatureTestPage_description;

    public static String SignatureTestPage_errTitle;

    public static String SignatureTestPage_pageName;

    public static String SignatureTestPage_title;

    public static String SignatureTestRunComposite_fileDne_warn;

    public static String SignatureTestRunComposite_noFile_warn;

    public static String SignatureTestRunComposite_runBtn;

    public static String SignatureTestRunComposite_runErr;

    public static String SignatureTestRunComposite_runCompressedWarn;

    public static String SignatureTestRunComposite_runCompressedWarnTitle;

    public static String SignatureTypeParamsPage_errTitle;

    public static String SignatureTypeParamsPage_pageName;

    public static String SignatureTypeParamsPage_recordDesc;

    public static String SignatureTypeParamsPage_sampleDataDesc;

    public static String SignatureTypeParamsPage_title;

    public static String SparkMapTypeSelectionPage_description;

    public static String SparkMapTypeSelectionPage_dontAskAgain;

    public static String SparkMapTypeSelectionPage_title;

    /**
     * Fields without a class-like prefix are handled the same way. The bundle key is just the bare
     * field name.
     */
    public static String maxEngineIdlePeriodLabel;

    public static String maxEngineIdlePeriod_notValid;

    public static String maxEngineIdlePeriodLabelTooltip;

    public static String maxNumberOfFieldInSignature;

    public static String OperationField2Field_unknownOp_err;

    public static String UpdateStructureTool_columns_err;

    public static String UpdateStructureTool_dataTypes_err;

    public static String UpdateStructureTool_folderCreation_err;

    /**
     * The numbers are part of each key. Reordering or renumbering these fields changes which
     * bundle entry each one gets.
     */
    public static String WizardBannerInput2;

    public static String WizardBannerConfig2;

    public static String WizardBannerInput3;

    public static String WizardBannerConfig3;

    public static String WizardBannerOutput3;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor keeps instances from being created. All access goes through the
     * static fields, and the class object itself is what NLS receives as the target for
     * assignment.
     */
    private Messages() {
    }
}
