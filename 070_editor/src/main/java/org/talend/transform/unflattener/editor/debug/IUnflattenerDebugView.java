package org.talend.transform.unflattener.editor.debug;

import org.talend.transform.unflattener.editor.IUnflattenerEditor;
import org.talend.transform.unflattener.editor.UnflattenerEditor;

/**
 * An interface for the unflattener editor debug view.
 */
public interface IUnflattenerDebugView extends IUnflattenerEditor {

    /**
     * Initializes the model.
     */
    public void initModel();

    /**
     * Builds the output schema for the current output model
     */
    public void buildOutputSchema();

    /**
     * Returns true if there is an output schema, false otherwise.
     * 
     * @return true if there is an output schema, false otherwise
     */
    public boolean hasOutputSchema();

    /**
     * Builds the output structure for the current output schema
     */
    public void buildOutputStructure();

    /**
     * Builds the map for the current input structure and output structure
     */
    public void buildMap();

    /**
     * Returns the editor.
     * 
     * @return the editor
     */
    public UnflattenerEditor getEditor();

    /**
     * Clears everything
     */
    public void clearAll();

}
