/*
 * Exposes localized UI strings as static fields, filled once when the class loads. The static
 * block passes the bundle name and this class to Eclipse NLS. NLS assigns each public static
 * String field the value whose key equals the field's name in the messages properties file of this
 * package. Renaming a field therefore requires renaming its key as well; otherwise NLS fills the
 * field with a missing-message placeholder. Callers read the fields directly, for example
 * Messages.RenameWizard_title, and the class is never instantiated.
 */
package org.talend.transform.views;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Base name of the properties bundle, resolved on the classpath. NLS also looks for
     * locale-suffixed variants of it for translations.
     */
    private static final String BUNDLE_NAME = "org.talend.transform.views.messages";

    /**
     * Field names mostly follow a ClassName_purpose pattern, with suffixes such as _menu, _err,
     * _lbl and _msgTitle. The properties keys must match these names exactly, including case.
     */
    public static String CopyAction_copyMenu;

    public static String CopyPastItemsHelper_fileExists_err;

    public static String CreateFileAction_createFile_menu;

    public static String CreateFolderAction_createFolder_menu;

    public static String DeleteAction_delete_menu;

    public static String UnselectAllMaps_button_label;

    public static String ExportItemAction_export_menu;

    public static String ExportItemAction_exportWizard;

    public static String DsqlMapperExtension_alreadyInitialized;

    public static String DsqlMapperExtension_notInitialized;

    public static String DsqlMapperExtension_unsupportedAccessToOperations;

    public static String DsqlMapperExtensionOperations_invalidMapElemPath;

    public static String FileWizard_operation_lbl;

    public static String FileWizardPage_description;

    public static String ImportReferenceProject_import_menu;

    public static String ImportReferenceProject_import_tooltip;

    public static String MoveResource_fileLocked_info;

    public static String MoveResource_filesLocked_info;

    public static String PasteAction_paste_menu;

    public static String PropertiesAction_properties_menu;

    public static String PropertiesAction_propertiesTitle;

    public static String RefreshItemsHelper_refreshing_task;

    public static String RefreshItemsHelper_refreshing_taskName;

    public static String RenameAction_rename_menu;

    public static String RenameWizard_title;

    public static String RenameWizardPage_description;

    public static String RenameWizardPage_lbl;

    public static String RenameWizardPage_title;

    public static String SimpleFileImportHandler_exists_err;

    /**
     * These four fields are declared without blank lines between them. Layout has no effect,
     * because NLS matches only on field names.
     */
    public static String StudioSchemaBuilder_buildStudioSchema;
    public static String StudioSchemaBuilder_invalidAvroSchema;
    public static String StudioSchemaBuilder_unsupportedDatePattern;
    public static String StudioSchemaBuilder_invalidGenericSchemaName;
    
    public static String StudioSchemaBuilder_deleteDialogTitle;
    
    public static String StudioSchemaBuilder_deleteDialogMessage;
 
    public static String StudioSchemaFlattenerProcess_createGenericSchema;
    
    public static String StudioSchemaFlattenerProcess_createGenericSchema_multioutput;
    
    /**
     * This numbered name is matched literally, so the properties file needs a key spelled
     * TalendMainNodeListener_8.
     */
    public static String TalendMainNodeListener_8;

    public static String TalendMainNodeListener_creation_err;

    public static String TalendMainNodeListener_deleted_err;

    public static String TalendMainNodeListener_item;

    public static String TalendMainNodeListener_locked_err;

    public static String TalendMainNodeListener_openDeleted_err;

    public static String TalendMainNodeListener_saveTask;

    /**
     * The THMAP_ fields break the ClassName_purpose pattern, but NLS still fills them by exact
     * field name.
     */
    public static String THMAP_WIZARD_BANNER_OUTPUT;

    public static String THMAP_WIZARD_BANNER_INPUT;

    public static String THMAP_WIZARD_BANNER_MAPPING;

    public static String THMAP_WIZARD_BANNER_MAP_TYPE_CHOICE;

    /**
     * Names and descriptions come in pairs, one pair per creatable item kind: structure, map,
     * namespace and database.
     */
    public static String TransformCreatingItem_structure_name;

    public static String TransformCreatingItem_structure_description;

    public static String TransformCreatingItem_map_name;

    public static String TransformCreatingItem_map_description;

    public static String TransformCreatingItem_namespace_name;

    public static String TransformCreatingItem_namespace_description;

    public static String TransformCreatingItem_database_name;

    public static String TransformCreatingItem_database_description;

    public static String TransformAIAssistantExtension_agent_dsqlGenerator;

    /**
     * Prompts and errors for copy, including the overwrite cases for locked, read-only and
     * recycle-bin targets.
     */
    public static String TransformCopyOperation_copy_task;

    public static String TransformCopyOperation_copyResOp_lbl;

    public static String TransformCopyOperation_error_msgTitle;

    public static String TransformCopyOperation_locked_err;

    public static String TransformCopyOperation_overwrite_prompt;

    public static String TransformCopyOperation_overwriteLocked_err;

    public static String TransformCopyOperation_overwriteRecBin_prompt;

    public static String TransformCopyOperation_readOnly_msgTitle;

    public static String TransformCopyOperation_resExists_msgTitle;

    public static String TransformDeleteHelper_delete_err;

    public static String TransformDeleteHelper_delete_taskName;

    public static String TransformDeleteHelper_deletion_msgTitle;

    public static String TransformImportHandler_importing_task;

    public static String TransformLockAction_lock_menu;

    public static String TransformPropertiesPage_SelectRep;

    public static String TransformUnLockAction_unlock_menu;

    public static String WrapperStructurePreview_wrapped_inherited_struct_desc;

    public static String WrapperStructurePreview_wrapped_sub_struct_desc;

    static {
        // Runs once at class load, before any field can be read. NLS reflects over the public
        // static String fields declared here and sets each one from the bundle.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class only serves as a holder of static strings.
     */
    private Messages() {
    }
}
