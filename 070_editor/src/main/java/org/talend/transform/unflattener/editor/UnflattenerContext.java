/*
 * Mutable state that the wizard and its pages share: the structure the user selected, the
 * structure actually loaded into the unflattener, the output name, the unflattener itself, and the
 * current error message. Comparing the selected and the loaded structure by identity tells whether
 * the loaded schema still matches the selection. A non-null error message is what marks the
 * context as failed.
 */
package org.talend.transform.unflattener.editor;

import com.valtano.transform.struct.StructNode;

import org.apache.avro.Schema;
import org.talend.transform.unflattener.model.UnflatteningModel;

public class UnflattenerContext {

    /**
     * Set when the user leaves the input page; it can differ from inputStructure until the editor
     * page loads it.
     */
    private StructNode selectedStructure;

    /**
     * Null until a schema loads without error, and reset to null when loading fails.
     */
    private StructNode inputStructure;

    private String outputStructName;

    private EditorUnflattenerImpl unflattener;

    private String errorMessage;

    public void setUnflattener(EditorUnflattenerImpl unflattener) {
        this.unflattener = unflattener;
    }

    public EditorUnflattenerImpl getUnflattener() {
        return unflattener;
    }

    public StructNode getSelectedStructure() {
        return selectedStructure;
    }

    public void setSelectedStructure(StructNode selectedStructure) {
        this.selectedStructure = selectedStructure;
    }

    public StructNode getInputStructure() {
        return inputStructure;
    }

    public void setInputStructure(StructNode inputStructure) {
        this.inputStructure = inputStructure;
    }

    public boolean hasValidStructure() {
        // Identity comparison, so it is also true when both structures are null.
        if (selectedStructure == inputStructure) {
            return true;
        }
        return false;
    }

    public String getOutputStructureName() {
        return outputStructName;
    }

    public void setOutputStructureName(String name) {
        this.outputStructName = name;
    }

    public Schema getOutputSchema() {
        // Null until an unflattener has been set.
        return unflattener == null ? null : unflattener.getOutputSchema();
    }

    public UnflatteningModel getOutputModel() {
        return unflattener == null ? null : unflattener.getOutputModel();
    } 

    public boolean hasError() {
        if (errorMessage != null) {
            return true;
        }
        return false;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void clearError() {
        this.errorMessage = null;
    }

}
