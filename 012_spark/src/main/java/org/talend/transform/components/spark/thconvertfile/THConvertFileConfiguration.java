/*
 * Holds the wizard's editable state: a structure path plus input and output representation names,
 * first taken from THConvertFileParms. The names are stored as the params hold them, and
 * Representation objects are resolved from them on demand against the structure node. That node is
 * looked up again from the path on every call, so setStructure changes how the stored names map.
 * THConvertFileComponent reads the path and rep names back from this object when saving.
 */
package org.talend.transform.components.spark.thconvertfile;

import com.valtano.base.BaseNode;
import com.valtano.transform.struct.StructNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.talend.transform.components.spark.common.model.AbstractConfiguration;
import org.talend.transform.components.spark.common.model.IStructureConfiguration;
import org.talend.transform.components.spark.utils.RepresentationUtils;
import org.talend.transform.components.spark.utils.TDMUtils;
import org.talend.transform.dataflow.common.THConvertFileParms;
import org.talend.transform.schema.SchemaExternalConstants.Representation;

public class THConvertFileConfiguration extends AbstractConfiguration implements IStructureConfiguration {
    /**
     * Structure path, resolved through TDMUtils each time a node is needed.
     */
    private String structure;

    /**
     * Representation names in the form the params store, not Representation objects.
     */
    private String inputRep;
    private String outputRep;

    public THConvertFileConfiguration(THConvertFileParms params, String structure) {
        super(params);
        this.structure = structure;
        inputRep = params.getInputRep();
        outputRep = params.getOutputRep();
    }

    public String getInputRep() {
        return inputRep;
    }

    public String getOutputRep() {
        return outputRep;
    }
    
    /**
     * The representations are kept by the name of the structure's rep, as the parameters hold
     * them.
     */
    @Override
    public Representation getInputRepresentation() {
        // Resolves the stored name against the current structure node at call time.
        return RepresentationUtils.getRepresentation(getStructureNode(), inputRep);
    }

    @Override
    public void setInputRepresentation(Representation representation) {
        // Converts the chosen Representation back into the structure's rep runtime name before
        // storing it.
        this.inputRep = RepresentationUtils.getRepRuntimeName(getStructureNode(), representation);
    }

    @Override
    public Representation getOutputRepresentation() {
        return RepresentationUtils.getRepresentation(getStructureNode(), outputRep);
    }

    @Override
    public void setOutputRepresentation(Representation representation) {
        this.outputRep = RepresentationUtils.getRepRuntimeName(getStructureNode(), representation);
    }

    @Override
    public String getStructure() {
        return structure;
    }
    
    @Override
    public StructNode getStructureNode() {
        return TDMUtils.getStructureNode(structure);
    }
    
    public void setInputRep(String inputRep) {
        this.inputRep = inputRep;
        
    }
    
    public void setOutputRep(String outputRep) {
        this.outputRep = outputRep;
    }
    
    
    @Override
    public void setStructure(String structure) {
        this.structure = structure;
    }
    
    @Override
    public boolean isMainObjectDeleted(){
        // A null or empty path is reported as not deleted; otherwise the path is mapped to a
        // workspace file and checked.
        if (this.getStructure() != null && this.getStructure().length() > 0){
        IFile ifile= ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(TDMUtils.getStructureProjectPath(this.getStructure())));
            return TDMUtils.isDeleted(ifile);
        } else {
            return false;
        }
    }
    
    @Override
    public boolean isMultipleOutputs() {
        // The component has a single output.
        return false;
    }
    
    @Override
    public String getComponentName() {
        return "tHConvertFile";
    }

    @Override
    public BaseNode getMainInputNode() {
        // The structure node serves as the main input and is whatever TDMUtils resolves from the
        // current path.
        return getStructureNode();
    }
}
