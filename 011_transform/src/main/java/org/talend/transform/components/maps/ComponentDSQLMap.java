/*
 * Adapts one DSQL map file to the ComponentMap interface so a transform component can query and
 * synchronize it. The map model is loaded from the file on first use, cached, and dropped by
 * clearDsqlMap so that the next access reloads it. Most queries start from the root input or
 * output map element. They then treat that element's children that carry a representation as an
 * index-addressed list of connections, matched to a component connection by its position.
 * Resynchronization is handed to ComponentDSQLMapSynchronizer with this object as the map to
 * update.
 */
package org.talend.transform.components.maps;

import com.valtano.transform.EditorApi;
import com.valtano.transform.struct.RepTypeNode;
import com.valtano.transform.struct.StructNode;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.types.JavaTypesManager;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.transform.components.ConnectionSyncStatus;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.IComponentProblemChecker;
import org.talend.transform.components.IConnectionContext;
import org.talend.transform.components.utils.ComponentDSQLMapUtils;
import org.talend.transform.components.utils.ComponentUtils;
import org.talend.transform.components.utils.MultiConnectionStructCreator;
import org.talend.transform.components.utils.TDMProjectUtils;
import org.talend.transform.dsql.common.CommonDsqlMapUtils;
import org.talend.transform.dsql.config.DSQLConfigUtils;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemRepresentation;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.io.config.FlatRepConfig;
import org.talend.transform.io.config.RepConfigBase;
import org.talend.transform.io.config.RepConfigUtils;
import org.talend.transform.org.json.JSONObject;
import org.talend.transform.schema.SchemaExternalConstants;

public class ComponentDSQLMap implements ComponentMap<DSQLMap> {
    /**
     * Never null after construction, because the constructor rejects a null file; every editor and
     * loading call uses it.
     */
    private final IFile _dsqlMapFile;

    /**
     * Cached model, null until the first getMap call and again after clearDsqlMap; read only
     * through getMap so the lazy load always happens first.
     */
    private DSQLMap dsqlMap;


    /**
     * Fails fast with a RuntimeException on a null file rather than deferring the failure to the
     * first load.
     */
    public ComponentDSQLMap(IFile dsqlMapFile) {
        if (dsqlMapFile == null) {
            throw new RuntimeException("No DSQL Map file is specified"); //$NON-NLS-1$
        }

        _dsqlMapFile = dsqlMapFile;
    }

    @Override
    public IFile getFile() {
        return _dsqlMapFile;
    }

    @Override
    public synchronized DSQLMap getMap() {
        if (dsqlMap == null) {
            dsqlMap = CommonDsqlMapUtils.load(_dsqlMapFile);
        }
        return dsqlMap;
    }

    /**
     * Forces the next getMap call to reload from the file, so a later query sees the current file
     * contents instead of the stale cached model.
     */
    public synchronized void clearDsqlMap() {
        dsqlMap = null;
    }

    private DSQLMapElem getInputMapElem() {
        return getMap().getInputMapElem();
    }

    private DSQLMapElem getOutputMapElem() {
        return getMap().getOutputMapElem();
    }

    @Override
    public StructNode getInputStruct() {
        return ComponentDSQLMapUtils.getCorrespondingStruct(getMap(), ConnectionType.IN);
    }

    @Override
    public StructNode getOutputStruct() {
        return ComponentDSQLMapUtils.getCorrespondingStruct(getMap(), ConnectionType.OUT);
    }

    @Override
    public StructNode getCorrespondingStruct(ConnectionType type) {
        return ComponentDSQLMapUtils.getCorrespondingStruct(getMap(), type);
    }

    @Override
    public String getCorrespondingRep(ConnectionType type) {
        DSQLMapElem dsqlMapElem = getCorrespondingMapElem(type);
        if (dsqlMapElem == null) {
            return null;
        }

        return DSQLMapModelUtils.getRepresentationName(dsqlMapElem);
    }

    @Override
    public SchemaExternalConstants.Representation getCorrespondingRepresentation(ConnectionType type) {
        DSQLMapElem dsqlMapElem = getCorrespondingMapElem(type);
        if (dsqlMapElem == null) {
            return null;
        }

        // The element may have no representation at all, so the null check is needed before
        // reading the rep.
        return (dsqlMapElem.getRepresentation() == null) ? null : dsqlMapElem.getRepresentation().getRep();
    }

    @Override
    public String getCorrespondingRep(ConnectionType type, int connectionIndex) {
        DSQLMapElem dsqlMapElem = getCorrespondingMapElem(type, connectionIndex);
        if (dsqlMapElem == null) {
            return null;
        }

        return DSQLMapModelUtils.getRepresentationName(dsqlMapElem);
    }

    @Override
    public SchemaExternalConstants.Representation getCorrespondingRepresentation(ConnectionType type, int connectionIndex) {
        DSQLMapElem dsqlMapElem = getCorrespondingMapElem(type, connectionIndex);
        if (dsqlMapElem == null) {
            return null;
        }

        return (dsqlMapElem.getRepresentation() == null) ? null : dsqlMapElem.getRepresentation().getRep();
    }

    /**
     * Counts the root's children that carry a representation; the boolean passed to
     * getChildrenWithRep is true only for IN, so inputs and outputs are searched the same way the
     * other lookups search them.
     */
    @Override
    public int getChildrenWithRepSize(ConnectionType type) {
        DSQLMapElem rootDsqlMapElem = getCorrespondingMapElem(type);
        if (rootDsqlMapElem == null) {
            return 0;
        }

        List<DSQLMapElem> dsqlMapElems = DSQLConfigUtils.getChildrenWithRep(rootDsqlMapElem, 0, ConnectionType.IN.equals(type));
        return (dsqlMapElems != null) ? dsqlMapElems.size() : 0;
    }

    /**
     * Picks the connection element by position in the root's represented children. For example,
     * with three such children, index 2 returns the last one, while index 3 or a missing root
     * returns null.
     */
    public DSQLMapElem getCorrespondingMapElem(ConnectionType type, int connectionIndex) {
        DSQLMapElem rootDsqlMapElem = getCorrespondingMapElem(type);
        if (rootDsqlMapElem == null) {
            return null;
        }

        List<DSQLMapElem> dsqlMapElems = DSQLConfigUtils.getChildrenWithRep(rootDsqlMapElem, 0, ConnectionType.IN.equals(type));
        if (dsqlMapElems != null && dsqlMapElems.size() > connectionIndex) {
            return dsqlMapElems.get(connectionIndex);
        }

        return null;
    }

    /**
     * Any type other than IN, including null, selects the output element.
     */
    protected DSQLMapElem getCorrespondingMapElem(ConnectionType type) {
        return (ConnectionType.IN.equals(type)) ? getInputMapElem() : getOutputMapElem();
    }

    /**
     * One DSQL map covers both directions, so the same instance is returned for either type.
     */
    @Override
    public ComponentMap<DSQLMap> getCorrespondingMap(ConnectionType type) {
        return this;
    }

    @Override
    public boolean isOutputUsingBinaryStream() {
        return isOutputUsingBinaryStream(getOutputMapElem());
    }

    /**
     * True only when the root element itself has no effective representation but has at least one
     * represented child. A root with its own representation counts as a single connection even if
     * some of its children also carry a representation.
     */
    @Override
    public boolean supportMultipleConnections(ConnectionType type) {
        DSQLMapElem rootDsqlMapElem = getCorrespondingMapElem(type);
        if (rootDsqlMapElem == null) {
            return false;
        }

        boolean hasRootRepConfig = (rootDsqlMapElem.getEffectiveRepresentation() != null);

        List<DSQLMapElem> dsqlMapElems = DSQLConfigUtils.getChildrenWithRep(rootDsqlMapElem, 0, ConnectionType.IN.equals(type));
        if (!hasRootRepConfig && dsqlMapElems.size() > 0) {
            return true;
        }

        return false;
    }

    @Override
    public void openEditor() {
        if (_dsqlMapFile == null) {
            return;
        }

        DsqlMapEditorUtils.openDsqlMap(_dsqlMapFile);
    }

    @Override
    public void closeEditor(boolean saveBeforeClosing) {
        TDMProjectUtils.closeEditor(_dsqlMapFile, saveBeforeClosing);
    }


    /**
     * Uses the record structure creator obtained from the shared editor API, then follows the same
     * path as the overload below.
     */
    @Override
    public EnumSet<ConnectionSyncStatus> resynchronize (String componentName,
            IConnectionContext connectionContext,
            INode node,
            IComponentProblemChecker<DSQLMap> problemChecker,
            RepTypeNode defaultRep,
            IProject project,
            String elementParameter) {
        return resynchronize (componentName, connectionContext, node, problemChecker, defaultRep, project, elementParameter,
                MultiConnectionStructCreator.getRecordStructCreator(EditorApi.getEditorApi()));
    }

    @Override
    public EnumSet<ConnectionSyncStatus> resynchronize(String componentName,
            IConnectionContext connectionContext,
            INode node,
            IComponentProblemChecker<DSQLMap> problemChecker,
            RepTypeNode defaultRep,
            IProject project,
            String elementParameter,
            MultiConnectionStructCreator.IRecordStructCreator recordStructCreator) {
        // Synchronizes inputs first, then outputs, against this map through a new synchronizer
        // built from the caller's context.
        ComponentMapSynchronizer<DSQLMap> componentSynchronizer =
                new ComponentDSQLMapSynchronizer(componentName, connectionContext, node, problemChecker, defaultRep, project, elementParameter);
        return componentSynchronizer.synchronizeConnectionsToMap(this, new ConnectionType[] {ConnectionType.IN, ConnectionType.OUT}, recordStructCreator);
    }

    @Override
    public String findInputConnectionRecordPath(List<? extends IConnection> transformNodeConnections,
            IConnection transformNodeConnection) {
        return findConnectionPath(transformNodeConnections, transformNodeConnection, getInputMapElem(), true);
    }

    @Override
    public String findOutputConnectionRecordPath(List<? extends IConnection> transformNodeConnections,
            IConnection transformNodeConnection) {
        return findConnectionPath(transformNodeConnections, transformNodeConnection, getOutputMapElem(), false);
    }

    /**
     * Three outcomes. If there are no represented children or the connection is not in the list,
     * the path to the root's parent is returned. If the index is past the end, null is returned.
     * Otherwise the child's path relative to the root is returned; for example, with two children,
     * index 1 yields the second child's path.
     */
    private static String findConnectionPath(List<? extends IConnection> transformNodeConnections,
            IConnection transformNodeConnection, DSQLMapElem rootDsqlMapElem, boolean input) {
        if (rootDsqlMapElem == null) {
            return null;
        }

        List<DSQLMapElem> dsqlMapElems = DSQLConfigUtils.getChildrenWithRep(rootDsqlMapElem, 0, input);

        int connectionIndex = ComponentUtils.getConnectionIndex(transformNodeConnections, transformNodeConnection);
        if (dsqlMapElems.size() == 0 || connectionIndex < 0) {
            return DSQLMapModelUtils.getTdmPathToParent(rootDsqlMapElem);
        }

        if (connectionIndex >= dsqlMapElems.size()) {
            return null;
        }

        DSQLMapElem connectionDsqlMapElem = dsqlMapElems.get(connectionIndex);

        return DSQLMapModelUtils.getTdmPathToParent(connectionDsqlMapElem, rootDsqlMapElem);
    }

    @Override
    public boolean isSingleSchemaTypeInputConnection(String[] schemaReps) {
        return isSingleSchemaTypeConnection(ConnectionType.IN, schemaReps);
    }

    @Override
    public boolean isSingleSchemaTypeOutputConnection(String[] schemaReps) {
        return isSingleSchemaTypeConnection(ConnectionType.OUT, schemaReps);
    }

    /**
     * A map that takes multiple connections is never a single-schema connection; otherwise the
     * root's representation name decides.
     */
    @Override
    public boolean isSingleSchemaTypeConnection(ConnectionType type, String[] schemaReps) {
        boolean supportsMultiConnections = supportMultipleConnections(type);
        if (supportsMultiConnections) {
            return false;
        }

        String correspondingRep = getCorrespondingRep(type);
        return findIgnoreCase(schemaReps, correspondingRep);
    }

    /**
     * Case-insensitive membership test; a null valueToFind matches nothing, because
     * equalsIgnoreCase returns false for null.
     */
    private static boolean findIgnoreCase(String[] values, String valueToFind) {
        for (String value: values) {
            if (value.equalsIgnoreCase(valueToFind)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches the connection's position against two lists: all children of the root, and only the
     * represented children. The result is true only when both lists hold the same object at that
     * position and that object's representation name is in schemaReps, or when the represented
     * entry is null. An empty represented list or an out-of-range index gives false.
     */
    @Override
    public boolean isSchemaConnection(ConnectionType type, List<? extends IConnection> transformConnections,
            IConnection transformConnection, String[] schemaReps) {
        DSQLMapElem correspondingMapElem = getCorrespondingMapElem(type);
        if (correspondingMapElem == null) {
            return false;
        }

        List<DSQLMapElem> dsqlMapConnectionNodes = DSQLMapModelUtils.getChildren(correspondingMapElem);
        List<DSQLMapElem> dsqlMapElems = DSQLConfigUtils.getChildrenWithRep(correspondingMapElem, 0, ConnectionType.IN.equals(type));
        if (dsqlMapElems.size() <= 0) {
            return false;
        }

        int connectionIndex = ComponentUtils.getConnectionIndex(transformConnections, transformConnection);
        if (connectionIndex < 0 || connectionIndex >= dsqlMapElems.size()) {
            return false;
        }

        // The identity check below compares this node with the represented node, so a connection
        // counts only when its plain child position and its represented position point to the same
        // element.
        DSQLMapElem connectionNode = dsqlMapConnectionNodes.get(connectionIndex);
        DSQLMapElem connectionIoNode = dsqlMapElems.get(connectionIndex);
        if (connectionIoNode == null) {
            return true;
        }

        return (connectionNode == connectionIoNode) ? findIgnoreCase(schemaReps, DSQLMapModelUtils.getRepresentationName(connectionIoNode)) : false;
    }

    /**
     * Decided by the map's input side alone, through supportMultipleConnections.
     */
    @Override
    public boolean requiresMultipleSources(INode node) {
        return supportMultipleConnections(ConnectionType.IN);
    }

    @Override
    public boolean requiresMultipleResults(INode node) {
        return supportMultipleConnections(ConnectionType.OUT);
    }

    /**
     * When the output root has no represented children, the caller's schemaType is returned
     * unchanged. Otherwise the represented child at the connection's index is used, falling back
     * to the root when the index is negative or too large, and the type is worked out from that
     * element.
     */
    @Override
    public String getDataTypeForOutputConnection(List<? extends IConnection> transformConnections, IConnection transformConnection,
            String schemaType) {
        DSQLMapElem rootDsqlMapElem = getOutputMapElem();
        if (rootDsqlMapElem == null) {
            return null;
        }

        List<DSQLMapElem> dsqlMapElems = DSQLConfigUtils.getChildrenWithRep(rootDsqlMapElem, 0, false);

        DSQLMapElem correspondingDsqlMapElem = rootDsqlMapElem;
        if (dsqlMapElems.size() > 0) {
            int connectionIndex = ComponentUtils.getConnectionIndex(transformConnections, transformConnection);
            if (connectionIndex < 0 || connectionIndex >= dsqlMapElems.size()) {
                correspondingDsqlMapElem = rootDsqlMapElem;
            } else {
                correspondingDsqlMapElem = dsqlMapElems.get(connectionIndex);
            }

            return getOutputDataType(correspondingDsqlMapElem, transformConnection, schemaType);
        }

        return schemaType;
    }

    /**
     * Checks run in this order: no representation gives the first column's type; a representation
     * name equal to schemaType, ignoring case, keeps schemaType; a binary output gives byte array;
     * an Object first column becomes String; otherwise the first column's type. The connection's
     * metadata must therefore have at least one column on every path except the schemaType match.
     */
    private static String getOutputDataType(DSQLMapElem dsqlMapElem, IConnection transformConnection, String schemaType) {
        List<IMetadataColumn> columns = transformConnection.getMetadataTable().getListColumns();

        DSQLMapElemRepresentation representation = dsqlMapElem.getRepresentation();
        if (representation == null) {
            // No representation: keep the type of the first column
            return columns.get(0).getTalendType();
        }

        String outputRepName = representation.getRep().toString();
        if (schemaType.equalsIgnoreCase(outputRepName)) {
            return schemaType;
        }

        if (isOutputUsingBinaryStream(dsqlMapElem)) {
            return JavaTypesManager.BYTE_ARRAY.getId();
        }
        if (JavaTypesManager.OBJECT.getId().equals(columns.get(0).getTalendType())) {
            return JavaTypesManager.STRING.getId();
        }
        return columns.get(0).getTalendType();
    }

    /**
     * COBOL and AVRO always count as binary. FLAT counts as binary only when its JSON
     * configuration builds a FlatRepConfig with binary physical encoding set. Any other
     * representation, or none, is not binary.
     */
    private static boolean isOutputUsingBinaryStream(DSQLMapElem dsqlMapElem) {
        DSQLMapElemRepresentation dsqlMapElemRep = dsqlMapElem.getRepresentation();
        if (dsqlMapElemRep == null) {
            return false;
        }
        switch (dsqlMapElemRep.getRep()) {
        case COBOL:
        case AVRO:
            return true;
        case FLAT:
            // The representation stores its configuration as a JSON string, which RepConfigUtils
            // turns into a typed config object.
            JSONObject jo = new JSONObject(dsqlMapElemRep.getRepConfig());
            RepConfigBase repConfigBase = RepConfigUtils.createRepConfig(jo);
            if (repConfigBase instanceof FlatRepConfig) {
                return ((FlatRepConfig) repConfigBase).getBinaryPhysicalEncoding();
            }
            return false;
        default:
            break;

        }
        return false;
    }

    /**
     * Index-based variant for inputs. Unlike findConnectionPath, it returns null, not the root
     * path, when there are no represented children or the index is out of range.
     */
    @Override
    public String findInputConnectionRecordPath(int index) {
        DSQLMapElem rootDsqlMapElem = getInputMapElem();
        if (rootDsqlMapElem == null) {
            return null;
        }

        List<DSQLMapElem> dsqlMapElems = DSQLConfigUtils.getChildrenWithRep(rootDsqlMapElem, 0, true);
        if (dsqlMapElems.size() == 0 || dsqlMapElems.size() <= index) {
            return null;
        }

        DSQLMapElem connectionDsqlMapElem = dsqlMapElems.get(index);
        return DSQLMapModelUtils.getTdmPathToParent(connectionDsqlMapElem, rootDsqlMapElem);
    }
}
