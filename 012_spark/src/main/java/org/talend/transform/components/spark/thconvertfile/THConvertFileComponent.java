/*
 * Backs the file-conversion component node by keeping two element parameters in step:
 * "TDM_STRUCTURE" holds a structure path, and "PARAMS" holds a THConvertFileParms serialized as a
 * string. open shows an existing structure in the editor, or falls back to configure.
 * loadConfiguration builds the wizard from the stored parameters, and saveConfiguration writes the
 * wizard's result back into both. getAndValidate re-parses the stored parameters and refreshes the
 * derived values (Avro schemas, skip lines) from the structure. getProblems reports a deleted,
 * unresolved or unconfigured structure, and every structure lookup reads the path through
 * getMapPath.
 */
package org.talend.transform.components.spark.thconvertfile;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.rep.RepRuntimeUtils;
import com.valtano.transform.rep.avro.AvroRepSchemaUtils;
import com.valtano.transform.struct.StructNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.Problem;
import org.talend.core.utils.TalendQuoteUtils;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.TDMExternalNode;
import org.talend.transform.components.spark.TDMExternalNodeProvider;
import org.talend.transform.components.spark.TDMExternalNodeTypes;
import org.talend.transform.components.spark.thconvertfile.wizards.THConvertFileWizard;
import org.talend.transform.components.spark.utils.TDMUtils;
import org.talend.transform.dataflow.common.THConvertFileParms;

/**
 * Talend Spark Integration tHConvertFile component.
 */
public class THConvertFileComponent extends TDMExternalNode<THConvertFileConfiguration, THConvertFileParms> {
    public THConvertFileComponent(TDMExternalNodeProvider externalNode) {
        super(externalNode);
    }
    
    @Override
    public boolean isConfigurable() {
        return true;
    }

    /**
     * Opens the structure in the editor if it can be found, otherwise opens the configuration wizard.
     */
    @Override
    public int open() {
        IElementParameter structureParam = getExternalNode().getElementParameter("TDM_STRUCTURE");
        String structurePath = (String) structureParam.getValue();
        // A null or empty path skips the editor entirely and goes straight to configure below.
        if (structurePath != null && structurePath.length() > 0) {
            StructNode structureNode = TDMUtils.getStructureNode(structurePath);
            if (structureNode != null) {
                Editor editor = Editor.getOrCreateEditor();

                // bring in the func view and show the structure
                try {
                    // A failure to show the view is only reported; the structure is still made the
                    // editor's main node and OK is returned.
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.valtano.transform.funcView");
                } catch (PartInitException e) {
                    editor.showError(Messages.THConvertFileComponent_mapperFnView_err, e);
                }
                editor.setCurrentMainNode(structureNode);
                return SWT.OK;
            }
        }
        
        // Reached when no path is stored or TDMUtils cannot resolve it, so the user is sent to the
        // configuration wizard instead.
        return configure();
    }
    
    @Override
    protected boolean loadConfiguration() {
        TDMExternalNodeProvider externalNode = getExternalNode();
        IElementParameter externalTransformParameter = externalNode
                .getElementParameter("TDM_STRUCTURE");
        IElementParameter externalConfigureParameter = externalNode
                .getElementParameter("PARAMS");
        
        // A null or whitespace-only PARAMS value yields default params rather than being handed to
        // fromString.
        boolean isEmptyExternalParameter = externalConfigureParameter.getValue() == null
                || ((String) externalConfigureParameter.getValue()).trim().isEmpty();

        configParams = isEmptyExternalParameter ? new THConvertFileParms(): THConvertFileParms.fromString((String) externalConfigureParameter.getValue());
        // The wizard receives the current structure path as a string alongside the parsed params.
        configWizard = new THConvertFileWizard(configParams, externalTransformParameter.getValue().toString());
        configWizard.setDefaultPageImageDescriptor(this.getExternalNode().getComponent().getIcon32());
        return true;
    }
    
    
    @Override
    protected void saveConfiguration() {
        TDMExternalNodeProvider externalNode = getExternalNode();
        THConvertFileConfiguration config = configWizard.getConfiguration();
        // Update exposed parameters
        IElementParameter externalTransformParameter = externalNode
                .getElementParameter("TDM_STRUCTURE");
        // The structure path is stored separately from PARAMS, which is the form getMapPath and
        // findStructure read it in.
        externalTransformParameter.setValue(config.getStructure());
        // Get configuration as string, for storing on external node
        configParams = new THConvertFileParms();
        updateParams(configParams, config);
        // Set input and output representations
        configParams.setInputRep(config.getInputRep());
        configParams.setOutputRep(config.getOutputRep());
        IElementParameter externalConfigureParameter = externalNode
                .getElementParameter("PARAMS");
        // This string is what loadConfiguration and getAndValidate later parse back with
        // fromString.
        externalConfigureParameter.setValue(configParams.toString());
    }
    
    @Override
    protected int getSkiplines() {
        StructNode structure = findStructure();
        // Returns 0 when the stored path does not resolve to a structure.
        return structure == null ? 0 : RepRuntimeUtils.getSkipLines(structure);
    }
    
    
    
    @Override
    public THConvertFileParms getAndValidate(String paramsStr) {
        THConvertFileParms params = new THConvertFileParms();
        // A null or empty string returns default params with no derived values filled in.
        if (paramsStr != null && paramsStr.length() > 0) {
            // Loads params enriched with wizard values
            params = THConvertFileParms.fromString(paramsStr);
            // Updates derived values (like skipline, etc), from a source other than the wizard.
            updateDerivedParamValue(params);
        }
        
        return params;
    }
    
    /**
     * Updates the derived parameters (Avro schemas, skiplines) based on the structure's rep config.
     * 
     * @param params
     */
    private void updateDerivedParamValue(THConvertFileParms params) {
        // Quotes are stripped from the stored path first, so getMapPath and getSkiplines below see
        // the unquoted path.
        fixStructPathParam();
        // Stays empty if the schema lookup fails; the warning is shown and the empty string is
        // still set on whichever reps are Avro. Both sides get the same schema, built from the one
        // structure, e.g. with only the input rep Avro, only setInputAvroSchema is called.
        String avroSchema = "";
        if (isAvroRep(params.getInputRep()) || isAvroRep(params.getOutputRep())) {
            try {
                avroSchema = getAvroSchema(getMapPath());
            } catch (IOException e) {
                String errorMessage = String.format(Messages.THConvertFileComponent_invalidAvroSchema_warn, e.getMessage()); 
                MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.THConvertFileComponent_avro_warnTitle, errorMessage);
            }
            
            if (isAvroRep(params.getInputRep())) {
                params.setInputAvroSchema(avroSchema);
            }
            
            if (isAvroRep(params.getOutputRep())) {
                params.setOutputAvroSchema(avroSchema);
            }
        }
        // Skiplines

        params.setSkiplines(getSkiplines());
    }
    
    /**
     * Throws IOException when the path does not resolve, which updateDerivedParamValue turns into
     * a warning dialog; the schema is built from the structure's effective rep runtime.
     */
    private String getAvroSchema(String structure) throws IOException {
        StructNode s = TDMUtils.getStructureNode(structure);
        if (s == null) {
            throw new IOException(NLS.bind(Messages.THConvertFileComponent_struct_problem, structure));
        }
        Schema avroSchema = AvroRepSchemaUtils.getSchema(s, s.getEffectiveRepRuntime());
        return avroSchema.toString();
    }
    
    private void fixStructPathParam() {
        // Writes the path back with quotes removed by TalendQuoteUtils.removeQuotes; a null or
        // empty path is left untouched.
        if (getMapPath() != null && getMapPath().length() > 0) {
            String structPath = getMapPath();
            structPath = TalendQuoteUtils.removeQuotes(structPath);
            getExternalNode().getElementParameter("TDM_STRUCTURE").setValue(structPath);
        }
    }

    @Override
    public List<Problem> getProblems() {
        // The path is normalized before lookup, so a quote-wrapped value does not count as
        // unresolved.
        fixStructPathParam();
        List<Problem> problems = new ArrayList<Problem>();
        StructNode structure = findStructure();
        boolean isDeleted = false;
        if(getMapPath() != null && getMapPath().length() > 0) {
            // The structure path is mapped to a workspace project path so that TDMUtils.isDeleted
            // can check the file.
            IFile ifile= ResourcesPlugin.getWorkspace().getRoot().getFile(new Path((TDMUtils.getStructureProjectPath(getMapPath()))));
            isDeleted = TDMUtils.isDeleted(ifile);
        }
        if (structure == null || isDeleted) {
            Problem problem = new Problem();
            // Deletion takes precedence; otherwise a non-blank unresolved path reports that path,
            // and a blank one reports an unconfigured component.
            if (isDeleted){
                problem.setDescription(Messages.THConvertFileDialog_structureDeleted);
            } else {
                if (getMapPath() != null && getMapPath().trim().length() != 0) {
                    problem.setDescription(NLS.bind(Messages.THConvertFileComponent_struct_problem, getMapPath()));
                } else {
                    problem.setDescription(Messages.THConvertFileDialog_componentNotConfigured);
                }
            }

            problem.setStatus(Problem.ProblemStatus.ERROR);
            problems.add(problem);
        } else {
            // The structure resolves, but an empty PARAMS value means the wizard was never saved.
            if (!isComponentConfigured()) { 
                Problem problem = new Problem();
                problem.setDescription(Messages.THConvertFileDialog_componentNotConfigured);
                problem.setStatus(Problem.ProblemStatus.ERROR);
                problems.add(problem);
            }
        }
        
        // Returns null instead of an empty list when nothing is wrong.
        return problems.size() == 0 ? null : problems;
    }
    
    private boolean isComponentConfigured() {
        IElementParameter paramsParam = getExternalNode().getElementParameter("PARAMS");

        // Only null or empty counts as unconfigured; unlike loadConfiguration, a whitespace-only
        // value passes here.
        if (paramsParam.getValue() != null && ((String) paramsParam.getValue()).length() > 0) {
            return true;
        }
        return false;
    }
    
    
    private String getMapPath() {
        IElementParameter structPathParam = getExternalNode().getElementParameter("TDM_STRUCTURE");
        return (String) structPathParam.getValue();
    }
    
    private StructNode findStructure() {
        return TDMUtils.getStructureNode(getMapPath());
    }

    
    @Override
    public List<IElementParameter> getUnmodifiableParameters() {
        List<IElementParameter> result = new ArrayList<IElementParameter>();
        // Only the structure parameter is reported as unmodifiable.
        IElementParameter structureParam = getExternalNode().getElementParameter("TDM_STRUCTURE");
        result.add(structureParam);
        return result;
    }

    @Override
    public TDMExternalNodeTypes getComponentIdentifier() {
        return TDMExternalNodeTypes.STRUCTURE;
    }
}
