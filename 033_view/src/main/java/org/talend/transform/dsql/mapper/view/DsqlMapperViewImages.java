/*
 * Holds the string keys under which DsqlMapperViewActivator registers the toolbar icons; callers
 * pass them to getImage or getImageDescriptor. Undo and redo each have a separate key for their
 * disabled-state icon.
 */
package org.talend.transform.dsql.mapper.view;

public class DsqlMapperViewImages {
    
    public static final String CLEAR_KEY = "org.talend.transform.dsql.mapper.view.images.clear";
    public static final String IMPORT_KEY = "org.talend.transform.dsql.mapper.view.images.import";
    public static final String EXPORT_KEY = "org.talend.transform.dsql.mapper.view.images.export";
    public static final String UNDO_KEY = "org.talend.transform.dsql.mapper.view.images.undo";
    public static final String UNDO_DISABLED_KEY = "org.talend.transform.dsql.mapper.view.images.undo.disabled";
    public static final String REDO_KEY = "org.talend.transform.dsql.mapper.view.images.redo";
    public static final String REDO_DISABLED_KEY = "org.talend.transform.dsql.mapper.view.images.redo.disabled";

}
