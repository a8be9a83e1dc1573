/*
 * Key strings, all sharing one common prefix, that identify the images used for tree elements,
 * edit actions, build actions, expanding and collapsing, and the root record. The class holds only
 * these constant keys and no images.
 */
package org.talend.transform.unflattener.editor;

public class UnflattenerEditorImages {
    /**
     * Element icon keys: a normal and a grey variant, plus array and group-by elements.
     */
    public static final String ELEM_KEY = "org.talend.transform.unflattener.editor.images.elem"; 
    public static final String ELEM_KEY_GREY = "org.talend.transform.unflattener.editor.images.elemGrey";
    public static final String ARRAY_ELEM_KEY = "org.talend.transform.unflattener.editor.images.arrayElem";
    public static final String GROUP_BY_ELEM_KEY = "org.talend.transform.unflattener.editor.images.groupByElem";
    
    /**
     * Undo and redo each have a separate key for their disabled state, followed by keys for copy,
     * paste and cut.
     */
    public static final String UNDO_KEY = "org.talend.transform.unflattener.editor.images.undo";
    public static final String UNDO_DISABLED_KEY = "org.talend.transform.unflattener.editor.images.undo.disabled";
    public static final String REDO_KEY = "org.talend.transform.unflattener.editor.images.redo";
    public static final String REDO_DISABLED_KEY = "org.talend.transform.unflattener.editor.images.redo.disabled";
    public static final String COPY = "org.talend.transform.unflattener.editor.images.copy";
    public static final String PASTE = "org.talend.transform.unflattener.editor.images.paste";
    public static final String CUT = "org.talend.transform.unflattener.editor.images.cut";
    
    /**
     * Keys for the actions that build an output schema, structure, query and map.
     */
    public static final String BUILD_OUTPUT_SCHEMA_KEY = "org.talend.transform.unflattener.editor.images.buildOutputSchema";
    public static final String BUILD_OUTPUT_STRUCTURE_KEY = "org.talend.transform.unflattener.editor.images.buildOutputStructure";
    public static final String BUILD_OUTPUT_QUERY_KEY = "org.talend.transform.unflattener.editor.images.buildOutputQuery";
    public static final String BUILD_OUTPUT_MAP_KEY = "org.talend.transform.unflattener.editor.images.buildOutputMap";
    
    /**
     * Keys for the collapse-all and expand-all tree actions.
     */
    public static final String COLLAPSE_ALL_KEY = "org.talend.transform.unflattener.editor.images.collapseAll";
    public static final String EXPAND_ALL_KEY = "org.talend.transform.unflattener.editor.images.expandAll";
    
    /**
     * Key for the image of the action that adds a root record.
     */
    public static final String ADD_ROOT_RECORD = "org.talend.transform.unflattener.editor.images.rootRecord";
}
