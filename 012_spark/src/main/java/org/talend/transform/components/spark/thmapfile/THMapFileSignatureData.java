/*
 * Holds the settings of a map-file step: the map path, signature, separator, start marker, size
 * bounds, test file path and per-element output folders. Values derived from the map are not
 * stored. These are the representation names, structures, structure node and deleted flag. Each
 * call to one of them resolves the map path again through TDMUtils.getMapNode. Most setters report
 * the change to registered PropertyChangeListeners under fixed property names such as "SIGNATURE"
 * or MAP. The element-to-folder list is built at construction from user overrides and rebuilt
 * without them whenever setMap runs.
 */
package org.talend.transform.components.spark.thmapfile;

import com.valtano.base.BaseTypeNode;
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
import org.talend.transform.components.spark.utils.RepRuntimeUtils;
import org.talend.transform.components.spark.utils.TDMUtils;
import org.talend.transform.dataflow.common.THMapFileParms;

public class THMapFileSignatureData implements ISignatureData, IMapData {

    /**
     * Property name used for map change events. It is public so listeners can compare an event's
     * name against it.
     */
    public static final String MAP = "MAP"; //$NON-NLS-1$

    private String signature;

    private boolean isSeparator;

    private String separator;

    private String startsWith;

    private String minSize;

    private String maxSize;

    private String map;

    private String testFilePath;

    private PropertyChangeSupport propertyChangeSupport;

    /**
     * Never null: createOutputElement2Folders always returns a list, which is empty when the map
     * has no output sub-elements.
     */
    private List<Element2Folder> elems2Folder;

    private THMapFileSignatureData(final String map, final String signature, final boolean isSeparator,
            final String separator, final String startsWith, final String minSize, final String maxSize,
            final Map<String, String> userDefinedElems2Folder, final String testFilePath) {
        this.map = map;
        this.signature = signature;
        this.isSeparator = isSeparator;
        this.separator = separator;
        this.startsWith = startsWith;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.elems2Folder = createOutputElement2Folders(userDefinedElems2Folder);
        this.testFilePath = testFilePath;
        // The change support is created last. The constructor fires no events, so listeners added
        // later see only subsequent changes.
        propertyChangeSupport = new PropertyChangeSupport(this);
    }

    public THMapFileSignatureData(final String mapPath, final THMapFileParms params) {
        // isSeparator is derived, not read from the parameters. It is true exactly when startsWith
        // is null or empty. For example, a startsWith of "HDR" gives false and an empty string
        // gives true.
        this(mapPath, params.getSignature(), params.getStartsWith() == null || params.getStartsWith().length() <= 0,
                params.getSeparator(), params.getStartsWith(), params.getMinSize(), params.getMaxSize(),
                params.getElementPath2Folder(), params.getTestFilePath());
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.components.spark.thconvertfile.ISignatureData#reset()
     */
    @Override
    public void reset() {
        // Clears the five text settings by direct assignment, so no events fire. isSeparator, the
        // map, the test file path and the element list are left as they were.
        signature = ""; //$NON-NLS-1$
        separator = ""; //$NON-NLS-1$
        startsWith = ""; //$NON-NLS-1$
        minSize = ""; //$NON-NLS-1$
        maxSize = ""; //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.components.spark.thconvertfile.ISignatureData#getSignature()
     */
    @Override
    public String getSignature() {
        return signature;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.components.spark.thconvertfile.ISignatureData#setSignature(java.lang.String)
     */
    @Override
    public void setSignature(final String signature) {
        String oldValue = this.signature;
        this.signature = signature;
        // PropertyChangeSupport skips the event when the old and new values are equal and
        // non-null.
        propertyChangeSupport.firePropertyChange("SIGNATURE", oldValue, signature); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.components.spark.thconvertfile.ISignatureData#setTestSignatureFilePath(java.lang
     * .String)
     */
    @Override
    public void setTestSignatureFilePath(final String testFilePath) {
        String oldValue = this.testFilePath;
        this.testFilePath = testFilePath;
        propertyChangeSupport.firePropertyChange("TEST_FILE_PATH", oldValue, testFilePath); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.components.spark.thconvertfile.ISignatureData#isSeparator()
     */
    @Override
    public boolean isSeparator() {
        return isSeparator;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.components.spark.thconvertfile.ISignatureData#setSeparator(boolean)
     */
    @Override
    public void setSeparator(final boolean isSeparator) {
        // Unlike the string setters, this flag change fires no event.
        this.isSeparator = isSeparator;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.components.spark.thconvertfile.ISignatureData#getSeparator()
     */
    @Override
    public String getSeparator() {
        return separator;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.components.spark.thconvertfile.ISignatureData#setSeparator(java.lang.String)
     */
    @Override
    public void setSeparator(final String separator) {
        String oldValue = this.separator;
        this.separator = separator;
        propertyChangeSupport.firePropertyChange("SEPARATOR", oldValue, separator); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.components.spark.thconvertfile.ISignatureData#getStartsWith()
     */
    @Override
    public String getStartsWith() {
        return startsWith;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.components.spark.thconvertfile.ISignatureData#setStartsWith(java.lang.String)
     */
    @Override
    public void setStartsWith(final String startsWith) {
        String oldValue = this.startsWith;
        this.startsWith = startsWith;
        propertyChangeSupport.firePropertyChange("START_WITH", oldValue, startsWith); //$NON-NLS-1$
    }

    @Override
    public String getMap() {
        return map;
    }

    @Override
    public MapNode getMapNode() {
        return TDMUtils.getMapNode(map);
    }

    @Override
    public boolean isMainObjectDeleted() {
        if (getMap() != null && getMap().length() > 0) {
            // Resolves the map's workspace file from the project path that TDMUtils derives from
            // it. A null or empty map path reports false without touching the workspace.
            final IFile ifile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(TDMUtils.getMapProjectPath(getMap())));
            return TDMUtils.isDeleted(ifile);
        }
        return false;
    }

    public void setMap(final String map) {
        String oldValue = this.map;
        this.map = map;
        // Changing the map discards any user-defined folders: the list is rebuilt with an empty
        // override map, so every element gets its own name as folder. The rebuild happens before
        // the event, so listeners already see the new list.
        this.elems2Folder = createOutputElement2Folders(Collections.EMPTY_MAP);
        propertyChangeSupport.firePropertyChange(MAP, oldValue, map);
    }

    @Override
    public String getInputRep() {
        // Returns the name of the map's input representation type. It returns "" when there is no
        // map path, no map node or no input runtime.
        if (this.map != null) {
            final MapNode mapNode = getMapNode();
            if (mapNode != null && mapNode.getInputRepRuntime() != null) {
                return mapNode.getInputRepRuntime().getRepType().getName();
            }
        }
        return ""; //$NON-NLS-1$
    }

    @Override
    public void setInputRep(final String inputRep) {
        // Representations come from the map, so this setter always throws instead of storing a
        // value.
        throw new IllegalArgumentException("setOutputRep not enable on tHMapFileSignatureData"); //$NON-NLS-1$
    }

    @Override
    public String getOutputRep() {
        if (this.map != null) {
            final MapNode mapNode = getMapNode();
            if (mapNode != null && mapNode.getOutputRepRuntime() != null) {
                return mapNode.getOutputRepRuntime().getRepType().getName();
            }
        }
        return ""; //$NON-NLS-1$
    }

    @Override
    public void setOutputRep(final String outputRep) {
        throw new IllegalArgumentException("setOutputRep not enable on tHMapFileSignatureData"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.components.spark.thconvertfile.ISignatureData#getMinSize()
     */
    @Override
    public String getMinSize() {
        return minSize;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.components.spark.thconvertfile.ISignatureData#setMinSize(java.lang.String)
     */
    @Override
    public void setMinSize(final String minSize) {
        String oldValue = this.minSize;
        this.minSize = minSize;
        propertyChangeSupport.firePropertyChange("MIN_SIZE", oldValue, minSize); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.components.spark.thconvertfile.ISignatureData#getMaxSize()
     */
    @Override
    public String getMaxSize() {
        return maxSize;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.components.spark.thconvertfile.ISignatureData#setMaxSize(java.lang.String)
     */
    @Override
    public void setMaxSize(final String maxSize) {
        String oldValue = this.maxSize;
        this.maxSize = maxSize;
        propertyChangeSupport.firePropertyChange("MAX_SIZE", oldValue, maxSize); //$NON-NLS-1$
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public String getStructure() {
        // For this step, the structure means the map's input structure path.
        return getInputStructure();
    }

    @Override
    public StructNode getStructureNode() {
        // Returns the input StructNode itself rather than its path, or null when the map path or
        // map node is missing.
        if (this.map != null) {
            final MapNode mapNode = getMapNode();
            if (mapNode != null) {
                return mapNode.getInputStruct();
            }
        }
        return null;
    }

    /**
     * Takes the workspace full path of the input structure's file in portable '/' form and passes
     * it through BaseTypeNode.removeExtensionStatic. Any missing link in the chain (map, node,
     * struct, resource) gives "".
     */
    public String getInputStructure() {
        if (this.map != null) {
            final MapNode mapNode = getMapNode();
            if (mapNode != null) {
                final StructNode struct = mapNode.getInputStruct();
                if (struct != null) {
                    final IFile structResource = struct.getResource();
                    if (structResource != null) {
                        final String path = structResource.getFullPath().toPortableString();
                        return BaseTypeNode.removeExtensionStatic(path);
                    }
                }
            }
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Same chain as getInputStructure, but for the map's output structure.
     */
    public String getOutputStructure() {
        if (this.map != null) {
            final MapNode mapNode = getMapNode();
            if (mapNode != null) {
                final StructNode struct = mapNode.getOutputStruct();
                if (struct != null) {
                    final IFile structResource = struct.getResource();
                    if (structResource != null) {
                        final String path = structResource.getFullPath().toPortableString();
                        return BaseTypeNode.removeExtensionStatic(path);
                    }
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
        // True when the map's output element has at least one sub-element runtime, because the
        // list holds one entry per sub-element.
        if (getOutputElement2Folders().size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public List<Element2Folder> getOutputElement2Folders() {
        return elems2Folder;
    }

    /**
     * Adds one pair per entry from RepRuntimeUtils.getSubRepRuntimes on the output map element.
     * The folder comes from the override keyed by the element's path to the root, or else from the
     * element's name. Example: with overrides {"/r/a" -> "outA"} and elements at "/r/a" (named a)
     * and "/r/b" (named b), the list holds ("/r/a", "outA") and ("/r/b", "b").
     */
    private List<Element2Folder> createOutputElement2Folders(final Map<String, String> userDefinedElem2Folder) {
        List<Element2Folder> list = new ArrayList<>();
        final MapNode mapNode = TDMUtils.getMapNode(this.map);
        // Without a map node or output element the list stays empty, so isMultipleOutputs reports
        // false.
        if (mapNode != null && mapNode.getOutputMapElem() != null) {
            final Map<RuntimeElemNode, RepRuntime> map = RepRuntimeUtils.getSubRepRuntimes(mapNode.getOutputMapElem());
            for (Map.Entry<RuntimeElemNode, RepRuntime> entry : map.entrySet()) {
                // Override keys that match no element's path are simply never looked up, so they
                // are dropped.
                String folder = userDefinedElem2Folder.get(entry.getKey().getPathToRoot());
                if(folder == null) {
                    folder = entry.getKey().getName();
                }
                list.add(new Element2Folder(entry.getKey().getPathToRoot(), folder));
            }
            return list;
        } else {
            return list;
        }
    }

}
