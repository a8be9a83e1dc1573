/*
 * Holds the settings for a component that reads input by signature: the signature text, separator
 * or starts-with marker, min and max sizes, a test file path and the map path it uses. Most
 * setters fire a named property change through a shared PropertyChangeSupport, so editors can
 * observe edits. Values such as input/output representation and input structure come from the map
 * when one resolves, and fall back to stored fields otherwise. The output element-to-folder list
 * is built from the map's output elements that write to a URL, and rebuilt whenever the map
 * changes.
 */
package org.talend.transform.components.spark.thmapinput;

import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.StructNode;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.talend.transform.components.spark.thconvertfile.ISignatureData;
import org.talend.transform.components.spark.thconvertfile.IStructureData;
import org.talend.transform.components.spark.thmapfile.Element2Folder;
import org.talend.transform.components.spark.thmapfile.IMapData;
import org.talend.transform.components.spark.utils.RepRuntimeUtils;
import org.talend.transform.components.spark.utils.TDMUtils;
import org.talend.transform.dataflow.common.THMapFileParms;

/**
 * Serves as signature, map and structure data at once, so one instance backs all three views of
 * the component.
 */
public class THMapInputSignatureData implements ISignatureData, IMapData, IStructureData {

    public static final String MAP = "MAP";

    private String signature;

    private boolean isSeparator;

    private String separator;

    private String startsWith;

    private String minSize;

    private String maxSize;

    private String map;

    private String structure;

    private String testFilePath;

    private PropertyChangeSupport propertyChangeSupport;

    private List<Element2Folder> elems2Folder;

    private String inputRep;

    private String defaultMapPath;

    /**
     * The map is assigned before the folder list is built because createOutputElement2Folders
     * reads this.map; swapping those steps would always take the no-map branch.
     */
    private THMapInputSignatureData(final String map, final String signature, final boolean isSeparator,
            final String separator, final String startsWith, final String minSize, final String maxSize,
            Map<String, String> userDefinedElems2Folder, final String testFilePath) {
        this.map = map;
        this.signature = signature;
        this.isSeparator = isSeparator;
        this.separator = separator;
        this.startsWith = startsWith;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.elems2Folder = createOutputElement2Folders(userDefinedElems2Folder);
        this.testFilePath = testFilePath;
        this.propertyChangeSupport = new PropertyChangeSupport(this);

    }

    public THMapInputSignatureData(final String mapPath, THMapFileParms params, String defaultMapPath) {
        // Separator mode is on exactly when starts-with is null or empty: "" or null gives true,
        // while "HDR" gives false.
        this(mapPath, params.getSignature(), ((params.getStartsWith() == null) || (params.getStartsWith().length() <= 0)),
                params.getSeparator(), params.getStartsWith(), params.getMinSize(), params.getMaxSize(),
                params.getElementPath2Folder(), params.getTestFilePath());

        this.defaultMapPath = defaultMapPath;
    }

    /**
     * Assigns the fields directly, so listeners receive no change events; map, structure, test
     * path and the separator flag keep their values.
     */
    @Override
    public void reset() {

        this.signature = ""; //$NON-NLS-1$
        this.separator = ""; //$NON-NLS-1$
        this.startsWith = ""; //$NON-NLS-1$
        this.minSize = ""; //$NON-NLS-1$
        this.maxSize = ""; //$NON-NLS-1$
    }

    @Override
    public String getSignature() {
        return this.signature;
    }

    @Override
    public void setSignature(final String signature) {
        String oldValue = this.signature;
        this.signature = signature;
        this.propertyChangeSupport.firePropertyChange("SIGNATURE", oldValue, signature);
    }

    @Override
    public void setTestSignatureFilePath(final String testFilePath) {
        String oldValue = this.testFilePath;
        this.testFilePath = testFilePath;
        this.propertyChangeSupport.firePropertyChange("TEST_FILE_PATH", oldValue, testFilePath);
    }

    @Override
    public boolean isSeparator() {
        return this.isSeparator;
    }

    /**
     * Sets the isSeparator.
     * 
     * @param isSeparator The isSeparator to set.
     */
    @Override
    public void setSeparator(final boolean isSeparator) {
        this.isSeparator = isSeparator;
    }

    @Override
    public String getSeparator() {
        return this.separator;
    }

    @Override
    public void setSeparator(final String separator) {
        String oldValue = this.separator;
        this.separator = separator;
        this.propertyChangeSupport.firePropertyChange("SEPARATOR", oldValue, separator);
    }

    @Override
    public String getStartsWith() {
        return this.startsWith;
    }

    @Override
    public void setStartsWith(final String startsWith) {
        String oldValue = this.startsWith;
        this.startsWith = startsWith;
        this.propertyChangeSupport.firePropertyChange("START_WITH", oldValue, startsWith);
    }

    @Override
    public String getMap() {
        return this.map;
    }

    @Override
    public MapNode getMapNode() {
        return TDMUtils.getMapNode(this.map);
    }

    /**
     * Checks the workspace file for the map, falling back to defaultMapPath only when map is null
     * or empty; a whitespace-only map is used as is here, unlike isSet.
     */
    @Override
    public boolean isMainObjectDeleted() {

        String mapPath = defaultMapPath;
        if (getMap() != null && getMap().length() > 0) {
            mapPath = getMap();
        }

        IFile ifile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(TDMUtils.getMapProjectPath(mapPath)));

        return TDMUtils.isDeleted(ifile);

    }

    /**
     * Rebuilding with an empty user map drops any user-chosen folder names, so with a resolvable
     * map every folder reverts to its element name. The event fires last, so listeners already see
     * the new list.
     */
    public void setMap(String map) {
        String oldValue = this.map;
        this.map = map;
        this.elems2Folder = createOutputElement2Folders(Collections.emptyMap());
        this.propertyChangeSupport.firePropertyChange(MAP, oldValue, map);
    }

    /**
     * A resolvable map overrides the stored value, so setInputRep only affects the result when no
     * map is set or it does not resolve.
     */
    @Override
    public String getInputRep() {
        if (isSet(this.map)) {
            MapNode mapNode = getMapNode();
            if (mapNode != null) {
                return mapNode.getInputRepRuntime().getRepType().getName();
            }
        }
        return this.inputRep;
    }

    @Override
    public void setInputRep(String inputRep) {
        String oldValue = this.inputRep;
        this.inputRep = inputRep;
        this.propertyChangeSupport.firePropertyChange("INPUT_REP", oldValue, inputRep);
    }

    /**
     * Returns an empty string when there is no map, it does not resolve, or it has no output
     * runtime.
     */
    @Override
    public String getOutputRep() {
        if (isSet(this.map)) {
            MapNode mapNode = getMapNode();
            if (mapNode != null && mapNode.getOutputRepRuntime() != null) {
                return mapNode.getOutputRepRuntime().getRepType().getName();
            }
        }
        return ""; //$NON-NLS-1$
    }

    @Override
    public void setOutputRep(String outputRep) {
        throw new IllegalArgumentException("setOutputRep not enable on tHMapFileInputSignatureData");
    }

    @Override
    public String getMinSize() {

        return this.minSize;
    }

    @Override
    public void setMinSize(final String minSize) {
        String oldValue = this.minSize;
        this.minSize = minSize;
        this.propertyChangeSupport.firePropertyChange("MIN_SIZE", oldValue, minSize);
    }

    @Override
    public String getMaxSize() {

        return this.maxSize;
    }

    @Override
    public void setMaxSize(final String maxSize) {
        String oldValue = this.maxSize;
        this.maxSize = maxSize;
        this.propertyChangeSupport.firePropertyChange("MAX_SIZE", oldValue, maxSize);
    }

    /**
     * @param listener
     * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        this.propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * @param listener
     * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        this.propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void setStructure(final String structure) {
        String oldValue = this.structure;
        this.structure = structure;
        this.propertyChangeSupport.firePropertyChange("STRUCTURE", oldValue, structure);
    }

    /**
     * When the map resolves, this overwrites the cached structure with the map's input structure
     * path (possibly ""), without firing an event. getStructureNode reads that cached field, so it
     * reflects the map only after this has run.
     */
    @Override
    public String getStructure() {

        if (getMapNode() != null) {
            this.structure = getInputStructure();
        }
        if (this.structure != null) {
            return this.structure;
        }
        return ""; //$NON-NLS-1$
    }

    @Override
    public StructNode getStructureNode() {

        if (this.structure != null) {
            return TDMUtils.getStructureNode(this.structure);
        }
        return null;
    }

    /**
     * Yields the workspace-relative path of the map's input structure resource, or "" when the map
     * is null, does not resolve, or the structure has no resource.
     */
    public String getInputStructure() {
        if (this.map != null) {
            MapNode mapNode = getMapNode();
            if (mapNode != null) {
                StructNode struct = mapNode.getInputStruct();
                IFile structResource = struct.getResource();
                if (structResource != null) {
                    return TDMUtils.getRelativePath(structResource);
                }
            }
        }
        return ""; //$NON-NLS-1$
    }

    @Override
    public String getTestSignatureFilePath() {
        return this.testFilePath;
    }

    @Override
    public boolean isMultipleOutputs() {
        return false;
    }

    /**
     * Returns the live list, so changes a caller makes to it are seen by this object.
     */
    @Override
    public List<Element2Folder> getOutputElement2Folders() {
        return elems2Folder;
    }

    /**
     * With a resolvable map, there is one entry per output element that writes to a URL, in
     * depth-first order, keyed by its path-to-root. The folder is the user's value for that path,
     * else the element name. For example, element "/root/a" named "a" with user map
     * {"/root/a":"out1"} gives ("/root/a","out1"), and without that key gives ("/root/a","a"). A
     * set but unresolvable map yields an empty list, dropping user entries.
     */
    private List<Element2Folder> createOutputElement2Folders(Map<String, String> userDefinedElem2Folder) {
        final List<Element2Folder> list = new ArrayList<>();

        if (isSet(this.map)) {
            MapNode mapNode = TDMUtils.getMapNode(this.map);
            if (mapNode == null) {
                return list;
            }
            // This local map shadows the field of the same name.
            Map<RuntimeElemNode, RepRuntime> map = RepRuntimeUtils.getSubRepRuntimes(mapNode.getOutputMapElem());
            for (Map.Entry<RuntimeElemNode, RepRuntime> entry : map.entrySet()) {
                String folder = userDefinedElem2Folder.get(entry.getKey().getPathToRoot());
                if (folder == null) {
                    folder = entry.getKey().getName();
                }
                list.add(new Element2Folder(entry.getKey().getPathToRoot(), folder));
            }
        } else {
            // With no map, the user's pairs are copied unchanged, in that map's iteration order.
            for (Map.Entry<String, String> entry : userDefinedElem2Folder.entrySet()) {
                list.add(new Element2Folder(entry.getKey(), entry.getValue()));
            }
        }
        return list;
    }

    /**
     * Whitespace-only counts as unset: "  " gives false, " m " gives true.
     */
    private boolean isSet(final String value) {
        if (value == null || value.trim().length() <= 0) {
            return false;
        }
        return true;
    }
}
