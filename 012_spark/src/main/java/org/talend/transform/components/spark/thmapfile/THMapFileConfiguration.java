/*
 * Describes a map-file component's settings, most of which are computed on each call from the map
 * its path resolves to rather than stored. The input and output representation names, structures
 * and representations all follow from the resolved MapNode or its component map, and their setters
 * throw because the map alone decides them. Apart from the map path and output path, the only
 * stored state is the list of output element folders. That list is built from the map's output sub
 * representations merged with user-chosen folder names, and setMap rebuilds it with defaults.
 */
package org.talend.transform.components.spark.thmapfile;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.rep.RepRuntimeUtils;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.StructNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.maps.ComponentMap;
import org.talend.transform.components.spark.SparkComponentMapProvider;
import org.talend.transform.components.spark.maps.SparkComponentMap;
import org.talend.transform.components.spark.common.model.AbstractConfiguration;
import org.talend.transform.components.spark.common.model.IMapOutputConfiguration;
import org.talend.transform.components.spark.utils.TDMUtils;
import org.talend.transform.dataflow.common.THMapFileParms;
import org.talend.transform.schema.SchemaExternalConstants.Representation;

public class THMapFileConfiguration extends AbstractConfiguration implements IMapOutputConfiguration {

    /**
     * Name of the element parameter that holds the map path; the component also reads and writes
     * this parameter.
     */
    public static final String MAP = "MAP"; //$NON-NLS-1$

    private String map;

    /**
     * Holds one entry per output sub representation of the current map; the list is empty when the
     * map does not resolve or has none.
     */
    private List<OutputNodeFolder> outputNodeFolders;

    private String outputPath;

    public THMapFileConfiguration(String mapPath, THMapFileParms params, String outputPath) {
        super(params);
        this.map = mapPath;
        // this.map must be set first because createOutputElement2Folders resolves the map from
        // that field.
        this.outputNodeFolders = createOutputElement2Folders(params.getElementPath2Folder());
        this.outputPath = outputPath;
    }

    @Override
    public String getMap() {
        return map;
    }

    public MapNode getMapNode() {
        return TDMUtils.getMapNode(map);
    }

    @Override
    public String getOutputPath() {
        return outputPath;
    }

    @Override
    public boolean isMainObjectDeleted() {
        // A null or empty map path is never reported as deleted.
        if (getMap() != null && getMap().length() > 0) {
            IFile ifile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(TDMUtils.getMapProjectPath(getMap())));
            return TDMUtils.isDeleted(ifile);
        }
        return false;
    }

    @Override
    public void setMap(String map) {
        this.map = map;
        // Changing the map drops every user-chosen folder, so each entry falls back to its element
        // name.
        this.outputNodeFolders = createOutputElement2Folders(Collections.EMPTY_MAP);
    }

    public String getInputRep() {
        // Gives the name of the map's input representation type, or "" when the map path is null,
        // does not resolve, or has no input representation runtime.
        if (map != null) {
            MapNode mapNode = getMapNode();
            if (mapNode != null && mapNode.getInputRepRuntime() != null) {
                return mapNode.getInputRepRuntime().getRepType().getName();
            }
        }
        return "";
    }

    public void setInputRep(String inputRep) {
        // The input representation comes from the map, so it cannot be set here, and every call
        // throws.
        throw new IllegalArgumentException("setOutputRep not enable on tHMapFileSignatureData");
    }

    @Override
    public SparkComponentMap<?> getComponentMap() {
        // The component map is looked up by the map path on every call.
        return SparkComponentMapProvider.getInstance().getComponentMap(getMap());
    }

    /**
     * Both representations come from the map; null when no map resolves.
     */
    @Override
    public Representation getInputRepresentation() {
        ComponentMap<?> componentMap = getComponentMap();
        return componentMap != null ? componentMap.getCorrespondingRepresentation(ConnectionType.IN) : null;
    }

    @Override
    public void setInputRepresentation(Representation representation) {
        throw new IllegalArgumentException("setInputRepresentation not enable on tHMapFileSignatureData");
    }

    @Override
    public Representation getOutputRepresentation() {
        ComponentMap<?> componentMap = getComponentMap();
        return componentMap != null ? componentMap.getCorrespondingRepresentation(ConnectionType.OUT) : null;
    }

    @Override
    public void setOutputRepresentation(Representation representation) {
        throw new IllegalArgumentException("setOutputRepresentation not enable on tHMapFileSignatureData");
    }

    public String getOutputRep() {
        if (map != null) {
            MapNode mapNode = getMapNode();
            if (mapNode != null && mapNode.getOutputRepRuntime() != null) {
                return mapNode.getOutputRepRuntime().getRepType().getName();
            }
        }
        return "";
    }

    public void setOutputRep(String outputRep) {
        throw new IllegalArgumentException("setOutputRep not enable on tHMapFileSignatureData");
    }

    @Override
    public String getStructure() {
        // The structure of this component is the map's input structure path.
        return getInputStructure();
    }

    @Override
    public StructNode getStructureNode() {
        // Null when the map path is null or does not resolve; otherwise it is the input struct
        // held by the map node, which may itself be null.
        if (map != null) {
            MapNode mapNode = getMapNode();
            if (mapNode != null) {
                return mapNode.getInputStruct();
            }
        }
        return null;
    }

    public String getInputStructure() {
        if (map != null) {
            MapNode mapNode = getMapNode();
            if (mapNode != null) {
                StructNode struct = mapNode.getInputStruct();
                if (struct != null) {
                    IFile structResource = struct.getResource();
                    if (structResource != null) {
                        // The path is the resource's full workspace path in portable form, passed
                        // through removeExtensionStatic; if any step along the way is missing, the
                        // result is "".
                        String path = structResource.getFullPath().toPortableString();
                        return BaseTypeNode.removeExtensionStatic(path);
                    }
                }
            }
        }
        return "";
    }

    public String getOutputStructure() {
        if (map != null) {
            MapNode mapNode = getMapNode();
            if (mapNode != null) {
                StructNode struct = mapNode.getOutputStruct();
                // Unlike the input side, a null output struct is folded into a null resource here,
                // with the same "" result.
                IFile structResource = struct != null ? struct.getResource() : null;
                if (structResource != null) {
                    String path = structResource.getFullPath().toPortableString();
                    return BaseTypeNode.removeExtensionStatic(path);
                }
            }
        }
        return "";
    }

    @Override
    public boolean isMultipleOutputs() {
        // Any folder entry makes this true, so one output sub representation is enough, while the
        // component shows the storage level option only for more than one.
        if (getOutputElement2Folders().size() > 0) {
            // set to true only if outputs files to be split
            return true;
        }
        return false;
    }

    @Override
    public List<OutputNodeFolder> getOutputElement2Folders() {
        return outputNodeFolders;
    }

    private List<OutputNodeFolder> createOutputElement2Folders(Map<String, String> userDefinedElem2Folder) {
        List<OutputNodeFolder> list = new ArrayList<>();
        MapNode mapNode = TDMUtils.getMapNode(this.map);
        if (mapNode != null) {
            if (mapNode.getOutputMapElem() != null) {
                // This local map of sub representations hides the map path field inside this
                // block.
                Map<RuntimeElemNode, RepRuntime> map = RepRuntimeUtils.getSubRepRuntimes(mapNode.getOutputMapElem());
                for (Map.Entry<RuntimeElemNode, RepRuntime> entry : map.entrySet()) {
                    // A user folder is looked up by the element's path to the root and defaults to
                    // the element name. For an element named items at /root/items with
                    // {"/root/items": "out"}, the folder is out; with an empty map it is items.
                    String folder = userDefinedElem2Folder.get(entry.getKey().getPathToRoot());
                    if (folder == null) {
                        folder = entry.getKey().getName();
                    }
                    list.add(new OutputNodeFolder(entry.getKey().getPathToRoot(), folder));
                }
            }
        }
        return list;
    }

    @Override
    public String getComponentName() {
        return "tHMapFile";
    }

    @Override
    public BaseNode getMainInputNode() {
        // For a tHMapFile the main input is the map.
        return getMapNode();
    }

}
