package org.talend.transform.components.spark.thconvertfile;

import com.valtano.base.BaseNode;
import com.valtano.transform.struct.StructNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.talend.transform.components.spark.common.model.AbstractConfiguration;
import org.talend.transform.components.spark.common.model.IStructureConfiguration;
import org.talend.transform.components.spark.utils.TDMUtils;
import org.talend.transform.dataflow.common.THConvertFileParms;

/**
 * Holds the structure path and the input and output reps edited by the wizard. The reps start from
 * the given parameters.
 */
public class THConvertFileConfiguration extends AbstractConfiguration implements IStructureConfiguration {
    private String structure;

    private String inputRep;
    private String outputRep;

    public THConvertFileConfiguration(THConvertFileParms params, String structure) {
        super(params);
        this.structure = structure;
        inputRep = params.getInputRep();
        outputRep = params.getOutputRep();
    }

    @Override
    public String getInputRep() {
        return inputRep;
    }

    @Override
    public String getOutputRep() {
        return outputRep;
    }
    
    @Override
    public String getStructure() {
        return structure;
    }
    
    @Override
    public StructNode getStructureNode() {
        // Resolved from the stored path on every call, not cached.
        return TDMUtils.getStructureNode(structure);
    }
    
    @Override
    public void setInputRep(String inputRep) {
        this.inputRep = inputRep;
        
    }
    
    @Override
    public void setOutputRep(String outputRep) {
        this.outputRep = outputRep;
    }
    
    
    @Override
    public void setStructure(String structure) {
        this.structure = structure;
    }
    
    @Override
    public boolean isMainObjectDeleted(){
        // A null or empty structure path is never reported as deleted.
        if (this.getStructure() != null && this.getStructure().length() > 0){
        IFile ifile= ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(TDMUtils.getStructureProjectPath(this.getStructure())));
            return TDMUtils.isDeleted(ifile);
        } else {
            return false;
        }
    }
    
    @Override
    public boolean isMultipleOutputs() {
        // Always reports a single output.
        return false;
    }
    
    @Override
    public String getComponentName() {
        return "tHConvertFile";
    }

    @Override
    public BaseNode getMainInputNode() {
        // The structure itself serves as the main input node.
        return getStructureNode();
    }
}
