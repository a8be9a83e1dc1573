/*
 * Wraps one MapNode so job component code can query its input and output sides, open or close it
 * in the editor, and realign its structures with the job's connections. Most queries pick a side
 * by ConnectionType and pass the wrapped node to StandardMapUtils or ComponentCompatibilityUtils.
 * The input side is read from the wrapped node itself. The output side is resolved through
 * helpers, and getCorrespondingMap wraps RepRuntimeUtils.getFinalMapNode, so output data may come
 * from a different node than the one held here. Resynchronization creates a
 * ComponentStandardMapSynchronizer for each call and hands it this wrapper together with both the
 * IN and OUT connection types.
 */
package org.talend.transform.components.maps;

import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.exporting.ExporterAvroBase;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.rep.RepRuntimeUtils;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.RepTypeNode;
import com.valtano.transform.struct.StructNode;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.types.JavaTypesManager;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.transform.component.thmap.Messages;
import org.talend.transform.components.ConnectionSyncStatus;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.IComponentProblemChecker;
import org.talend.transform.components.IConnectionContext;
import org.talend.transform.components.utils.ComponentCompatibilityUtils;
import org.talend.transform.components.utils.ComponentUtils;
import org.talend.transform.components.utils.MultiConnectionStructCreator;
import org.talend.transform.components.utils.StandardMapUtils;
import org.talend.transform.schema.SchemaExternalConstants;

public class ComponentStandardMap implements ComponentMap<MapNode> {

    /**
     * The map that every method of this wrapper reads; it is assigned only in the constructor.
     */
    private MapNode   _mapNode;

    public ComponentStandardMap(MapNode pMapNode) {
        this._mapNode = pMapNode;
    }

    @Override
    public IFile getFile() {
        return _mapNode.getResource();
    }

    @Override
    public MapNode getMap() {
        return _mapNode;
    }

    @Override
    public StructNode getInputStruct() {
        return _mapNode.getInputStruct();
    }

    @Override
    public StructNode getOutputStruct() {
        // Unlike the input side, the output structure is not read from the wrapped node directly
        // but looked up by StandardMapUtils for the OUT side.
        return StandardMapUtils.getCorrespondingStructure(ConnectionType.OUT, _mapNode);
    }

    @Override
    public StructNode getCorrespondingStruct(ConnectionType pConnectionType) {
        // Any type other than IN, including null, is treated as the output side.
        return ConnectionType.IN.equals(pConnectionType) ? getInputStruct() : getOutputStruct();
    }

    @Override
    public String getCorrespondingRep(ConnectionType pConnectionType) {
        // Returns null when no rep runtime is found for that side; otherwise it returns the name
        // of the rep's type.
        RepRuntime rep = StandardMapUtils.getCorrespondingRepRuntime(pConnectionType, getMap());
        return rep == null ? null : rep.getRepType().getName();
    }

    @Override
    public SchemaExternalConstants.Representation getCorrespondingRepresentation(ConnectionType pConnectionType) {
        RepRuntime rep = StandardMapUtils.getCorrespondingRepRuntime(pConnectionType, getMap());
        return rep == null ? null : ExporterAvroBase.getRepresentation(rep);
    }

    @Override
    public String getCorrespondingRep(ConnectionType pConnectionType, int pConnectionIndex) {
        RepRuntime rep = StandardMapUtils.getCorrespondingRepRuntime(pConnectionType, getMap(), pConnectionIndex);
        return rep == null ? null : rep.getRepType().getName();
    }

    @Override
    public SchemaExternalConstants.Representation getCorrespondingRepresentation(ConnectionType pConnectionType,
            int pConnectionIndex) {
        // The index is first checked against the number of visible children of the root map
        // element. With 3 children, index 4 returns null here, while index 3 passes the guard and
        // is left to getCorrespondingRepRuntime.
        MapElemNode rootMapElemNode = getCorrespondingMapElem(pConnectionType);
        if (rootMapElemNode == null) {
            return null;
        }
        int childrenSize = rootMapElemNode.getVisibleChildren().size();
        if (pConnectionIndex > childrenSize) {
            return null;
        }

        RepRuntime rep = StandardMapUtils.getCorrespondingRepRuntime(pConnectionType, getMap(), pConnectionIndex);
        return rep == null ? null : ExporterAvroBase.getRepresentation(rep);
    }

    @Override
    public int getChildrenWithRepSize(ConnectionType pConnectionType) {
        // Counts the visible children of the side's root element for which an IO map node
        // resolves. For example, with 3 visible children of which only two resolve, the result is
        // 2. The result is 0 when the side has no root element.
        MapElemNode rootMapElemNode = getCorrespondingMapElem(pConnectionType);
        if (rootMapElemNode == null) {
            return 0;
        }
        int childrenSize = rootMapElemNode.getVisibleChildren().size();
        int counter = 0;
        for (int i = 0; i < childrenSize; i++) {
            MapElemNode connectionIoMapNode = StandardMapUtils.getConnectionIoMapNode(rootMapElemNode, i);
            if (connectionIoMapNode != null) {
                counter++;
            }
        }
        return counter;
    }

    private MapElemNode getCorrespondingMapElem(ConnectionType pConnectionType) {
        return StandardMapUtils.getCorrespondingMapElem(pConnectionType, getMap());
    }

    @Override
    public ComponentMap<MapNode> getCorrespondingMap(ConnectionType pConnectionType) {
        // IN returns this same wrapper, while OUT builds a new wrapper around the final map node
        // on every call, so two results for OUT are never the same object. A null type throws
        // NullPointerException at the enum switch.
        switch (pConnectionType) {
        case IN:
            return this;
        case OUT:
            MapNode finalMapNode = RepRuntimeUtils.getFinalMapNode(_mapNode);
            return new ComponentStandardMap(finalMapNode);
        default:
            return null;
        }
    }

    @Override
    public boolean isOutputUsingBinaryStream() {
        // Reports false when the output side has no rep runtime.
        RepRuntime rep = StandardMapUtils.getCorrespondingRepRuntime(ConnectionType.OUT, getMap());
        if (rep != null) {
            return rep.isUseBinaryStream();
        }
        return false;
    }

    @Override
    public boolean supportMultipleConnections(ConnectionType pConnectionType) {
        return StandardMapUtils.supportsMultiConnections(getCorrespondingMapElem(pConnectionType));
    }

    @Override
    public void openEditor() {
        // Does nothing when the editor or the map is missing. The view is shown before the node is
        // made current, so if showView throws PartInitException, the node is not set and the error
        // is reported through the editor instead.
        Editor editor = Editor.getOrCreateEditor();
        if (editor != null && _mapNode != null) {
            try {
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                        .showView("com.valtano.transform.funcView");
                editor.setCurrentMainNode(_mapNode);
            } catch (PartInitException e) {
                editor.showError(NLS.bind(Messages.MapperComponent_mapperView_err, e));
            }
        }
    }

    @Override
    public void closeEditor(boolean pSaveBeforeClosing) {
        Editor editor = Editor.getOrCreateEditor();
        // Returns early when the node is not open. When saving is requested, the node is marked
        // modified and saved through uiSave first, and the same flag is then passed on to
        // closeMainNode.
        if (!editor.isOpen(_mapNode)) {
            return;
        }
        if (pSaveBeforeClosing) {
            _mapNode.modified(0);
            _mapNode.uiSave();
        }

        editor.closeMainNode(_mapNode, pSaveBeforeClosing);
    }

    @Override
    public EnumSet<ConnectionSyncStatus> resynchronize(String pComponentName, IConnectionContext pConnectionContext,
            INode pNode, IComponentProblemChecker<MapNode> pProblemChecker, RepTypeNode pDefaultRepTypeNode, IProject pProject,
            String pResyncElementParameter) {
        // This overload fetches the record structure creator from the global EditorApi and then
        // delegates to the full overload.
        MultiConnectionStructCreator.IRecordStructCreator recordStructCreator = MultiConnectionStructCreator
                .getRecordStructCreator(EditorApi.getEditorApi());
        return resynchronize(pComponentName, pConnectionContext, pNode, pProblemChecker, pDefaultRepTypeNode, pProject,
                pResyncElementParameter, recordStructCreator);
    }

    @Override
    public EnumSet<ConnectionSyncStatus> resynchronize(String pComponentName, IConnectionContext pConnectionContext,
            INode pNode, IComponentProblemChecker<MapNode> pProblemChecker, RepTypeNode pDefaultRepTypeNode, IProject pProject,
            String pResyncElementParameter, MultiConnectionStructCreator.IRecordStructCreator recordStructCreator) {
        // A new synchronizer is built for every call from the given parameters, so no synchronizer
        // state is kept between resyncs on this wrapper.
        ComponentMapSynchronizer<MapNode> componentSynchronizer = new ComponentStandardMapSynchronizer(pComponentName,
                pConnectionContext, pNode, pProblemChecker, pDefaultRepTypeNode, pProject, pResyncElementParameter);
        return componentSynchronizer.synchronizeConnectionsToMap(this,
                new ConnectionType[] {ConnectionType.IN, ConnectionType.OUT }, recordStructCreator);
    }

    @Override
    public String findInputConnectionRecordPath(List<? extends IConnection> pNodeConnections, IConnection pConnection) {
        return StandardMapUtils.findConnectionRecordPath(pNodeConnections, pConnection, ConnectionType.IN, _mapNode);
    }

    @Override
    public String findOutputConnectionRecordPath(List<? extends IConnection> pNodeConnections, IConnection pConnection) {
        return StandardMapUtils.findConnectionRecordPath(pNodeConnections, pConnection, ConnectionType.OUT, _mapNode);
    }

    @Override
    public boolean isSingleSchemaTypeInputConnection(String[] pAcceptedSchemas) {
        return ComponentCompatibilityUtils.isSingleSchemaTypeConnection(ConnectionType.IN, _mapNode, pAcceptedSchemas);
    }

    @Override
    public boolean isSingleSchemaTypeOutputConnection(String[] pAcceptedSchemas) {
        return ComponentCompatibilityUtils.isSingleSchemaTypeConnection(ConnectionType.OUT, _mapNode, pAcceptedSchemas);
    }

    @Override
    public boolean isSingleSchemaTypeConnection(ConnectionType pConnectionType, String[] pAcceptedSchemas) {
        return ComponentCompatibilityUtils.isSingleSchemaTypeConnection(pConnectionType, _mapNode, pAcceptedSchemas);
    }

    @Override
    public boolean isSchemaConnection(ConnectionType pConnectionType, List<? extends IConnection> pNodeConnections,
            IConnection pConnection, String[] pAcceptedSchemas) {
        // For multi-connection roots, the connection's index among the node's connections selects
        // its map element. No element returns true. An element whose IO-expression node is a
        // different node is a nested map rather than a schema, which returns false. Otherwise the
        // result is true when the IO node carries any of the accepted reps.
        MapElemNode rootMapElemNode = StandardMapUtils.getCorrespondingMapElem(pConnectionType, _mapNode);
        if (StandardMapUtils.supportsMultiConnections(rootMapElemNode)) {
            final int pConnectionIndex = ComponentUtils.getConnectionIndex(pNodeConnections, pConnection);
            MapElemNode connectionNode = StandardMapUtils.getConnectionMapElemNode(rootMapElemNode, pConnectionIndex);
            MapElemNode connectionIoNode = StandardMapUtils.findNodeWithIOExpr(connectionNode);
            if (connectionNode == null) {
                return true;
            }
            if (connectionNode != connectionIoNode) {
                // no schema but a map
                return false;
            } else if (Arrays.asList(pAcceptedSchemas)
                    .stream()
                    .anyMatch(pSchemaRep -> StandardMapUtils.hasExpectedIoRep(connectionIoNode, pSchemaRep))) {
                return true;
            } else {
                return false;
            }
        } else {
            // For single-connection roots, the check is made against the fixed list containing
            // only "Map", and pAcceptedSchemas is not consulted on this path.
            return StandardMapUtils.isSchemaTypeMapping(pConnectionType, _mapNode, new String[] { "Map" });
        }
    }

    /**
     * @param pCouple
     *            the couple we check for multiple source
     */
    @Override
    public boolean requiresMultipleSources(INode pCouple) {
        return StandardMapUtils.requiresMultipleSources(_mapNode, pCouple);
    }

    @Override
    public boolean requiresMultipleResults(INode pCouple) {
        return StandardMapUtils.requiresMultipleResults(_mapNode, pCouple);
    }

    @Override
    public String getDataTypeForOutputConnection(List<? extends IConnection> pOutgoingConnections,
            IConnection pOutputConnection, String pSchemaType) {
        // Only multi-connection outputs refine the type. A single-connection root, or a connection
        // element without an IO-expression node, returns pSchemaType unchanged, while a connection
        // with no map element returns null.
        MapElemNode rootMapElemNode = StandardMapUtils.getCorrespondingMapElem(ConnectionType.OUT, _mapNode);
        if (StandardMapUtils.supportsMultiConnections(rootMapElemNode)) {
            MapElemNode connectionNode = StandardMapUtils.getConnectionMapElemNode(pOutgoingConnections, pOutputConnection,
                    _mapNode, ConnectionType.OUT);
            if (connectionNode == null) {
                return null;
            }
            MapElemNode connectionIoNode = StandardMapUtils.findNodeWithIOExpr(connectionNode);
            if (connectionIoNode != null) {
                return getOutputDataType(connectionIoNode, pOutputConnection, pSchemaType);
            }
        }
        return pSchemaType;
    }

    /**
     * Checks are made in order: more than one column keeps the schema type; a rep name that
     * matches the schema type, ignoring case, keeps it; a binary-stream rep gives the byte array
     * type; otherwise the first column's type is used, with Object turned into String. For
     * example, a single Object column under a non-binary rep with a different name yields the
     * String type id. At least one column is expected once the earlier checks fall through.
     */
    private static String getOutputDataType(MapElemNode pMapNode, IConnection pTOutputRowLink, String pSchemaType) {
        List<IMetadataColumn> columns = pTOutputRowLink.getMetadataTable().getListColumns();
        if (columns.size() > 1) {
            return pSchemaType;
        }

        RepRuntime outputRepRuntime = pMapNode.getEffectiveRep();
        if (outputRepRuntime != null && pSchemaType.equalsIgnoreCase(outputRepRuntime.getRepType().getName())) {
            return pSchemaType;
        }

        if (outputRepRuntime != null && outputRepRuntime.isUseBinaryStream()) {
            return JavaTypesManager.BYTE_ARRAY.getId();
        }

        if (JavaTypesManager.OBJECT.getId().equals(columns.get(0).getTalendType())) {
            return JavaTypesManager.STRING.getId();
        } else {
            return columns.get(0).getTalendType();
        }
    }

    @Override
    public String findInputConnectionRecordPath(int pIndex) {
        // Returns the '/'-separated path from the input IO node at that index up to the root, or
        // null when no IO node exists at that index.
        MapElemNode connectionIoNode = StandardMapUtils.getConnectionIoMapNode(
                getCorrespondingMapElem(ConnectionType.IN), pIndex);

        return connectionIoNode == null ? null : connectionIoNode.getPathToRoot('/');
    }
}
