/*
 * Holds the settings of an input component that reads data through a map: the map path, a fallback
 * default map path, a structure, an input representation, an output path and per-element output
 * folders. Most getters look up the live component map from SparkComponentMapProvider by the
 * current map path and prefer its values, using locally stored fields only when no map resolves.
 * The element-to-folder list is built at construction from the parameters' connection map, and
 * setMap rebuilds it with no user-defined folders. The output representation cannot be set; it
 * comes from the map or is null.
 */
package org.talend.transform.components.spark.thmapinput;

import com.valtano.base.BaseNode;
import com.valtano.transform.struct.StructNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.maps.ComponentMap;
import org.talend.transform.components.spark.SparkComponentMapProvider;
import org.talend.transform.components.spark.common.model.AbstractConfiguration;
import org.talend.transform.components.spark.common.model.IMapOutputConfiguration;
import org.talend.transform.components.spark.common.model.IStructureConfiguration;
import org.talend.transform.components.spark.maps.SparkComponentMap;
import org.talend.transform.components.spark.thmapfile.OutputNodeFolder;
import org.talend.transform.components.spark.utils.SparkComponentMapUtils;
import org.talend.transform.components.spark.utils.TDMUtils;
import org.talend.transform.components.utils.TDMProjectUtils;
import org.talend.transform.dataflow.common.THMapInputParms;
import org.talend.transform.schema.SchemaExternalConstants.Representation;
import org.talend.transform.views.utils.TransformResourceUtil;

public class THMapInputConfiguration extends AbstractConfiguration implements IMapOutputConfiguration, IStructureConfiguration {

    public static final String MAP = "MAP";

    private String map;
    private String structure;
    private List<OutputNodeFolder> outputNodeFolders;
    /**
     * Read only when no component map resolves for the current path; otherwise the map's IN
     * representation is returned instead.
     */
    private Representation inputRepresentation;
    private String defaultMapPath;
    /**
     * Stored as given; the wizard in this document passes null.
     */
    private String outputPath;

    public THMapInputConfiguration(
            String mapPath, THMapInputParms params, String defaultMapPath,
            String outputPath) {
        super(params);

        this.map = mapPath;
        this.defaultMapPath = defaultMapPath;
        // Must run after map is assigned, because createOutputElement2Folders resolves the
        // component map through getMap(); with map still null only the user-defined entries would
        // be listed.
        outputNodeFolders =
                createOutputElement2Folders(params.getConnectionId2ElementPath());
        this.outputPath = outputPath;
    }

    /**
     * @return the defaultMapPath
     */
    public String getDefaultMapPath() {
        return defaultMapPath;
    }

    @Override
    public String getMap() {
        return map;
    }

    @Override
    public SparkComponentMap<?> getComponentMap() {
        // A null result means no map is registered yet for the path, and the callers in this
        // document check for it.
        return (SparkComponentMap<?>) SparkComponentMapProvider.getInstance().getComponentMap(getMap());
    }

    /**
     * @return the outputPath
     */
    @Override
    public String getOutputPath() {
        return outputPath;
    }

    /**
     * 
     * @return true if main configuration object has been deleted
     */
    @Override
    public boolean isMainObjectDeleted() {
        // fall back to the default map path when no map is set
        String mapPath = defaultMapPath;
        if (getMap() != null && getMap().length() > 0) {
            mapPath = getMap();
        }
        // The chosen path is turned into a workspace project path before the deleted check; for
        // example, an empty map string checks defaultMapPath instead.
        IFile ifile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(TDMUtils.getMapProjectPath(mapPath)));
        return TDMProjectUtils.isDeleted(ifile);

    }

    @Override
    public void setMap(String aMap) {
        this.map = aMap;
        // Changing the map drops every user-defined folder: the list is rebuilt from the new map's
        // computed defaults, or is left empty if the new path resolves to no map.
        outputNodeFolders = createOutputElement2Folders(Collections.EMPTY_MAP);
    }

    /**
     * @return the input representation
     */
    @Override
    public Representation getInputRepresentation() {
        ComponentMap<?> componentMap =
                SparkComponentMapProvider.getInstance().getComponentMap(getMap());
        // While a map resolves, a value given to setInputRepresentation is ignored by this getter.
        return componentMap != null ? componentMap.getCorrespondingRepresentation(ConnectionType.IN) : inputRepresentation;
    }

    /**
     * @param inputRep
     *            the input representation to set
     */
    @Override
    public void setInputRepresentation(Representation inputRep) {
        this.inputRepresentation = inputRep;
    }

    @Override
    public Representation getOutputRepresentation() {
        ComponentMap<?> componentMap =
                SparkComponentMapProvider.getInstance().getComponentMap(getMap());
        return componentMap != null ? componentMap.getCorrespondingRepresentation(ConnectionType.OUT) : null;
    }

    @Override
    public void setOutputRepresentation(Representation outputRep) {
        // Always throws, since the output representation is only ever derived from the map.
        throw new IllegalArgumentException("setOutputRep not enable on tHMapFileInputSignatureData");
    }

    /**
     * @param aStructure
     *            the structure to set
     */
    @Override
    public void setStructure(String aStructure) {
        this.structure = aStructure;
    }

    /**
     * @return the structure
     */
    @Override
    public String getStructure() {
        SparkComponentMap<?> componentMap = getComponentMap();
        if (componentMap != null) {
            // Side effect: the map's input struct name overwrites the stored field, so a value
            // passed to setStructure is replaced on the next call while a map resolves.
            structure = componentMap.getInputStruct().getName();
        }
        if (structure != null) {
            return structure;
        }
        // Never returns null; an empty string means no structure is known.
        return "";
    }

    /**
     * @return the structure node
     */
    @Override
    public StructNode getStructureNode() {
        // Prefers the map's input struct, then resolves the stored structure path through
        // TransformResourceUtil, and returns null if neither gives a node.
        if (this.map != null) {
            ComponentMap<?> componentMap =
                    SparkComponentMapProvider.getInstance().getComponentMap(getMap());
            if (componentMap != null) {
                return componentMap.getInputStruct();
            }
        }
        if (this.structure != null) {
            return TransformResourceUtil.getStructureNode(this.structure);
        }
        return null;
    }

    public String getInputStructure() {
        if (this.map != null) {
            ComponentMap<?> componentMap =
                    SparkComponentMapProvider.getInstance()
                            .getComponentMap(getMap());
            if (componentMap != null) {
                StructNode struct = componentMap.getInputStruct();
                IFile structResource = struct.getResource();
                if (structResource != null) {
                    // Gives the structure file's path made relative by TDMUtils; the empty string
                    // covers both no map and a structure with no resource.
                    return TDMUtils.getRelativePath(structResource);
                }
            }
        }
        return "";
    }

    @Override
    public boolean isMultipleOutputs() {
        return false;
    }

    @Override
    public List<OutputNodeFolder> getOutputElement2Folders() {
        return outputNodeFolders;
    }

    /**
     * With a map, only the element paths returned by SparkComponentMapUtils are listed, and a
     * user-defined folder for a path wins over the computed one; for example, user {a:x} with
     * computed {a:d1, b:d2} gives a→x and b→d2. Without a map, each user entry is copied as is.
     */
    private List<OutputNodeFolder> createOutputElement2Folders(Map<String, String> userDefinedElem2Folder) {
        SparkComponentMap<?> componentMap = getComponentMap();
        List<OutputNodeFolder> list = new ArrayList<OutputNodeFolder>();
        if (componentMap != null) {
            Map<String, String> mapPathToOutputFolder =
                    SparkComponentMapUtils.getMapElemPathsToOutputFolders(getComponentMap(), userDefinedElem2Folder);
            for (Entry<String, String> entry : mapPathToOutputFolder.entrySet()) {
                String folder = userDefinedElem2Folder.get(entry.getKey()); // is there user defined folder ?
                if (folder == null) {
                    // no, use default value computed by transform
                    folder = entry.getValue();
                }
                list.add(new OutputNodeFolder(entry.getKey(), folder));
            }

            return list;
        } else {
            for (Entry<String, String> entry : userDefinedElem2Folder.entrySet()) {
                list.add(new OutputNodeFolder(entry.getKey(), entry.getValue()));
            }

            return list;
        }

    }

    @Override
    public String getComponentName() {
        return "tHMapInput";
    }

    @Override
    public BaseNode getMainInputNode() {
        // The structure node serves as the main input node, so the null cases of getStructureNode
        // apply here too.
        return getStructureNode();
    }
}
