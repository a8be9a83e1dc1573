/*
 * Ties the map-file component node to its map and its configuration wizard. open edits an existing
 * map in the editor and falls back to the wizard otherwise, while getProblems reports a missing,
 * deleted or unconfigured map. loadConfiguration reads the MAP, PARAMS and OUTPUT element
 * parameters into a new THMapFileWizard. saveConfiguration writes the wizard's configuration back
 * into MAP, PARAMS and SHOW_STORAGE_LEVEL, so it only has an effect after a load has created the
 * wizard. getAndValidate parses a PARAMS string and refreshes its Avro schemas, skip lines and
 * element folders from the map currently named by MAP.
 */
package org.talend.transform.components.spark.thmapfile;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.rep.RepRuntimeUtils;
import com.valtano.transform.rep.avro.AvroRepSchemaUtils;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.rep.RepRuntime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.TDMExternalNode;
import org.talend.transform.components.spark.TDMExternalNodeProvider;
import org.talend.transform.components.spark.TDMExternalNodeTypes;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.thmapfile.wizards.THMapFileWizard;
import org.talend.transform.components.spark.utils.TDMUtils;
import org.talend.transform.dataflow.common.THMapFileParms;

public class THMapFileComponent extends TDMExternalNode<THMapFileConfiguration, THMapFileParms> {

    public THMapFileComponent(TDMExternalNodeProvider externalNode) {
        super(externalNode);
    }

    @Override
    public boolean isConfigurable() {
        return true;
    }

    @Override
    public int open() {
        // A non-empty MAP value that resolves to a map node opens that map in the editor and
        // returns SWT.OK without the wizard; every other case goes to configure().
        IElementParameter mapParam = getExternalNode().getElementParameter(THMapFileConfiguration.MAP);
        String mapPath = (String) mapParam.getValue();
        if (mapPath != null && mapPath.length() > 0) {
            MapNode mapNode = TDMUtils.getMapNode(mapPath);
            if (mapNode != null) {
                Editor editor = Editor.getOrCreateEditor();
                try {
                    // this command will associate the function view to the existing perspective (don't worry about view
                    // doubling)
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                            .showView("com.valtano.transform.funcView");
                } catch (PartInitException e) {
                    // A failure to show the function view is reported, but the map is still opened
                    // in the editor.
                    editor.showError(Messages.THMapFileComponent_mapperFnView_err, e);
                }
                editor.setCurrentMainNode(mapNode);
                return SWT.OK;
            }
        }
        return configure();
    }

    @Override
    public List<Problem> getProblems() {
        List<Problem> problems = new ArrayList<>();
        MapNode mapNode = TDMUtils.getMapNode(getMapPath());
        boolean isDeleted = false;
        // The deleted check runs only for a non-empty map path, since it needs a workspace file
        // built from that path.
        if (getMapPath() != null && getMapPath().length() > 0) {
            IFile ifile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(TDMUtils.getMapProjectPath(getMapPath())));
            isDeleted = TDMUtils.isDeleted(ifile);
        }
        // Deletion takes precedence over every other message; otherwise an empty or blank path
        // reads as not configured, and any other path is named in the not-found message.
        if (mapNode == null || isDeleted) {
            Problem problem = new Problem();
            if (isDeleted) {
                problem.setDescription(Messages.THMapInput_mapDeleted);
            } else {
                if (getMapPath() == null || getMapPath().trim().length() == 0) {
                    problem.setDescription(Messages.THMapFileDialog_notConfigured);
                } else {
                    problem.setDescription(NLS.bind(Messages.THMapFileComponent_mapNotFound_problem, getMapPath()));
                }
            }
            problem.setStatus(Problem.ProblemStatus.ERROR);
            problems.add(problem);
        } else if (!isComponentConfigured()) {
            Problem problem = new Problem();
            problem.setDescription(Messages.THMapFileDialog_notConfigured);
            problem.setStatus(Problem.ProblemStatus.ERROR);
            problems.add(problem);
        }
        // Callers get null, not an empty list, when there are no problems.
        return problems.size() == 0 ? null : problems;
    }

    private boolean isComponentConfigured() {
        IElementParameter paramsParam = getExternalNode().getElementParameter("PARAMS");
        // Only null or zero-length counts as unconfigured here, so a whitespace-only PARAMS value
        // passes this check.
        if (paramsParam.getValue() == null || ((String) paramsParam.getValue()).length() <= 0) {
            return false;
        }
        return true;
    }

    private String getMapPath() {
        IElementParameter mapParam = getExternalNode().getElementParameter(THMapFileConfiguration.MAP);
        return (String) mapParam.getValue();
    }

    @Override
    protected boolean loadConfiguration() {
        TDMExternalNodeProvider externalNode = getExternalNode();
        IElementParameter externalTransformParameter = externalNode.getElementParameter(THMapFileConfiguration.MAP);
        IElementParameter externalConfigureParameter = externalNode.getElementParameter("PARAMS");
        IElementParameter outputPathParameter = externalNode.getElementParameter("OUTPUT");

        // A null or blank PARAMS value starts from empty parameters instead of being parsed.
        boolean isExternalParamEmpty = externalConfigureParameter.getValue() == null
                || ((String) externalConfigureParameter.getValue()).trim().isEmpty();
        configParams = isExternalParamEmpty
                ? new THMapFileParms()
                : THMapFileParms.fromString((String) externalConfigureParameter.getValue());

        String mapPath = (String) externalTransformParameter.getValue();
        String outputPath = (String) outputPathParameter.getValue();

        // A new wizard is created on every load, replacing any earlier one along with its
        // configuration.
        configWizard = new THMapFileWizard(configParams, mapPath, outputPath);

        configWizard.setDefaultPageImageDescriptor(getExternalNode().getComponent().getIcon32());
        return true;
    }

    @Override
    protected void saveConfiguration() {
        TDMExternalNodeProvider externalNode = getExternalNode();
        IConfiguration c = getConfiguration();
        // Without a loaded wizard there is no configuration, and nothing is written.
        if (c == null) {
            return;
        }
        THMapFileConfiguration config = (THMapFileConfiguration) c;
        IElementParameter externalTransformParameter = externalNode.getElementParameter(THMapFileConfiguration.MAP);
        externalTransformParameter.setValue(config.getMap());
        // Parameters are rebuilt from the wizard's configuration rather than from what was loaded,
        // then each output element's path is mapped to its folder name.
        configParams = new THMapFileParms();
        updateParams(configParams, config);
        for (OutputNodeFolder output : config.getOutputElement2Folders()) {
            configParams.getElementPath2Folder().put(output.getNodePath(), output.getFolderName());
        }
        IElementParameter externalConfigureParameter = externalNode.getElementParameter("PARAMS");
        externalConfigureParameter.setValue(configParams.toString());
        IElementParameter externalShowStoreParameter = externalNode.getElementParameter("SHOW_STORAGE_LEVEL");
        // The storage level option is shown only for more than one output folder: two folders give
        // true, while one or none give false.
        externalShowStoreParameter.setValue(config.getOutputElement2Folders().size() > 1);
    }

    private IConfiguration getConfiguration() {
        if (configWizard != null) {
            return configWizard.getConfiguration();
        }
        return null;
    }

    @Override
    protected int getSkiplines() {
        // Skip lines come from the map named by MAP at the time of the call.
        return RepRuntimeUtils.getSkipLines(TDMUtils.getMapNode(getMapPath()));
    }

    @Override
    public THMapFileParms getAndValidate(String paramsStr) {
        // Blank input yields empty parameters without looking at the map.
        return (paramsStr == null || paramsStr.trim().isEmpty())
                ? new THMapFileParms()
                : updateParams(paramsStr);
    }

    private THMapFileParms updateParams(String paramsStr) {
        THMapFileParms params = THMapFileParms.fromString(paramsStr);
        MapNode configuredMapNode = TDMUtils.getMapNode(getMapPath());
        // When MAP does not resolve, the parsed parameters are returned unchanged.
        if (configuredMapNode == null) {
            return params;
        }
        updateInputParams(params, configuredMapNode);
        // Input values come from the configured map, while output values come from the node
        // RepRuntimeUtils.getFinalMapNode returns for it.
        MapNode finalMapNode = RepRuntimeUtils.getFinalMapNode(configuredMapNode);
        updateOutputParams(params, finalMapNode);
        return params;
    }

    private void updateInputParams(THMapFileParms params, MapNode mapNode) {
        try {
            Schema inputAvroSchema = AvroRepSchemaUtils.getInputSchema(mapNode);
            params.setInputAvroSchema(inputAvroSchema == null ? "" : inputAvroSchema.toString());
        } catch (IOException e) {
            String errorMessage = String.format(Messages.THMapFileComponent_invalidInAvroSchema_warn, e.getMessage());
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.THMapFileComponent_avro_warnTitle, errorMessage);
        }
        try {
            params.setSkiplines(getSkiplines());
        } catch (Exception e) {
            String errorMessage = String.format(Messages.THMapFileComponent_inputRows_warn, e.getMessage());
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.THMapFileComponent_avro_warnTitle, errorMessage);
        }
    }

    private void updateOutputParams(THMapFileParms params, MapNode mapNode) {
        MapElemNode outputMapElem = mapNode.getOutputMapElem();
        Map<RuntimeElemNode, RepRuntime> mapSubRep = RepRuntimeUtils.getSubRepRuntimes(outputMapElem);
        try {
            // A single output schema is set only when the output has no sub representations;
            // element schemas are set in either case.
            if (mapSubRep.isEmpty()) {
                Schema outputAvroSchema = AvroRepSchemaUtils.getOutputSchema(mapNode);
                params.setOutputAvroSchema(outputAvroSchema == null ? "" : outputAvroSchema.toString());
            }
            params.setElementPath2AvroSchema(AvroRepSchemaUtils.getSubSchemas(outputMapElem));
            // The folder map is rebuilt from the map's current sub representations: a stored
            // folder is kept for a path that still exists, stored paths that are gone are dropped,
            // and new paths default to the element name. With stored {"/a": "x", "/old": "y"} and
            // elements /a and /b named a and b, the result is {"/a": "x", "/b": "b"}.
            HashMap<String, String> mapPathToFolder = new HashMap<>();
            for (Map.Entry<RuntimeElemNode, RepRuntime> entry : mapSubRep.entrySet()) {
                RuntimeElemNode elem = entry.getKey();
                String path = elem.getPathToRoot();
                String folder = params.getElementPath2Folder().get(path);
                mapPathToFolder.put(path,
                        folder == null ? elem.getName() : params.getElementPath2Folder().get(path));
            }
            params.setElementPath2Folder(mapPathToFolder);
        } catch (IOException e) {
            String errorMessage = String.format(Messages.THMapFileComponent_invalidOutAvroSchema_warn, e.getMessage());
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.THMapFileComponent_avro_warnTitle, errorMessage);
        }
    }

    @Override
    public List<IElementParameter> getUnmodifiableParameters() {
        // Only the MAP parameter is reported as unmodifiable.
        List<IElementParameter> result = new ArrayList<>();
        IElementParameter mapParam = getExternalNode().getElementParameter(THMapFileConfiguration.MAP);
        result.add(mapParam);
        return result;
    }

    @Override
    public TDMExternalNodeTypes getComponentIdentifier() {
        return TDMExternalNodeTypes.MAP;
    }
}
