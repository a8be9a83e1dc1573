package org.talend.transform.components.utils;

import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import java.util.Arrays;
import java.util.List;

import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.metadata.types.JavaTypesManager;
import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.process.EParameterFieldType;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.INode;
import org.talend.transform.component.thmap.MapperComponent;
import org.talend.transform.components.ConnectionType;

/**
 * Helpers for components set up in older ways and for connections between tHMap components.
 */
public class ComponentCompatibilityUtils {

    /**
     * Components may have a metadataListOut managed by the component themselves
     * instead of using a structure stored in their REPOSITORY_SCHEMA_TYPE. This
     * did not use the ComponentUtils.synchronizeMetadata process so it's not
     * listed among the outgoing connection like the other native component.
     * 
     * If this case is detected, the metadataTable must be cleaned so it can be
     * correctly configured.
     * 
     */
    public static boolean synchronizeOldMetadataListToConnections(INode elem, List<IMetadataTable> metadataListOut) {
        // A null or empty list has nothing to clean, so nothing changes and false is returned.
        if (metadataListOut == null || metadataListOut.isEmpty()) {
            return false;
        }
        List<? extends IConnection> mainOutConnections = ComponentUtils.getAllOutgoingConnections(elem);
        if (!mainOutConnections.isEmpty()) {
            // Connections exist, nothing to do here.
            return false;
        }

        // The caller's own list is cleared in place and set back on the node. True reports that
        // the node's metadata changed.
        metadataListOut.clear();
        elem.setMetadataList(metadataListOut);
        return true;
    }

    /**
     * True only when the node is the connection source, directly or through the source's external
     * node, and the target is a MapperComponent, directly or through its external node.
     */
    public static boolean isThMapConnected(INode actualNode, IConnection connection) {
        INode source = connection.getSource();
        INode target = connection.getTarget();
        if (!(actualNode.equals(source) || actualNode.equals(source.getExternalNode()))) {
            return false;
        }
        if (!(target instanceof MapperComponent || target.getExternalNode() instanceof MapperComponent)) {
            return false;
        }
        return true;
    }

    public static boolean updateThMapToThMapConnection(INode actualNode) {
        boolean hasUpdates = false;
        for (IConnection connection : ComponentUtils.getOutgoingConnections(actualNode)) {
            // The non-short-circuit | makes every outgoing connection get updated, even after one
            // has already reported a change.
            hasUpdates = hasUpdates | updateThMapToThMapConnection(actualNode, connection);
        }
        return hasUpdates;
    }

    public static boolean updateThMapToThMapConnection(INode actualNode, IConnection connection) {
        if (!isThMapConnected(actualNode, connection)) {
            return false;
        }
        INode source = connection.getSource();
        String connectionName = connection.getName();
        IElementParameter elementParameter = source.getElementParameter(connectionName);
        // The schema parameter and its child are added only when missing. An existing parameter is
        // left untouched, yet true is still returned for any tHMap connection.
        if (elementParameter == null) {
            elementParameter = ComponentUtils.addOrSetElementParameter(source, connectionName, connection.getConnectorName(),
                    EComponentCategory.BASIC, EParameterFieldType.SCHEMA_TYPE, connection.getMetadataTable(), false);
            ComponentUtils.addChildElementParameter(source, connectionName, EParameterFieldType.SCHEMA_TYPE.getName(), "FLOW",
                    "SCHEMA_TYPE", EComponentCategory.BASIC, EParameterFieldType.TECHNICAL, "BUILT_IN", false);
        }
        return true;
    }

    /**
     * The order matters. An old wrapped connection counts as single schema before the
     * multi-connection check can return false.
     */
    public static boolean isSingleSchemaTypeConnection(ConnectionType type, MapNode mapNode, String[] schemaReps) {
        MapElemNode rootMapElemNode = StandardMapUtils.getCorrespondingMapElem(type, mapNode);
        if (rootMapElemNode == null) {
            // The UI has not yet fully built the connection, the user may perform another
            // action before the
            // structures are refreshed.
            return true;
        }
        // An old wrapped single-schema connection is always treated as single schema, whatever the
        // other checks would return.
        if (isOldWrappedSingleSchemaConnection(type, mapNode)) {
            return true;
        }
        if (StandardMapUtils.supportsMultiConnections(rootMapElemNode)) {
            return false;
        }
        return StandardMapUtils.isSchemaTypeMapping(type, mapNode, schemaReps);
    }

    /**
     * Detects an old-style wrapped single schema connection: the root map element
     * has a single visible child, its structure is the InputWrapper/OutputWrapper
     * structure, the map has a rep on that side, and the connection element has
     * no IO map node.
     */
    public static boolean isOldWrappedSingleSchemaConnection(ConnectionType type, MapNode mapNode) {
        MapElemNode rootMapElemNode = StandardMapUtils.getCorrespondingMapElem(type, mapNode);
        if (rootMapElemNode == null) {
            return false;
        }
        List<?> children = rootMapElemNode.getVisibleChildren();
        if (children.size() != 1) {
            return false;
        }
        if (!isOldWrapperStructure(type, rootMapElemNode)) {
            return false;
        }
        // The rep is looked up on the same side as the connection type.
        boolean rootHasRep = ConnectionType.IN.equals(type) ? mapNode.getInputRepRuntime() != null
                : mapNode.getOutputRepRuntime() != null;
        if (!rootHasRep) {
            return false;
        }
        // Only the first connection, index 0, is examined.
        MapElemNode connectionMapElemNode = StandardMapUtils.getConnectionMapElemNode(rootMapElemNode, 0);
        MapElemNode connectionIoMapNode = StandardMapUtils.getConnectionIoMapNode(rootMapElemNode, 0);
        if (connectionMapElemNode != null && connectionIoMapNode == null) {
            return true;
        }
        return false;
    }

    private static boolean isOldWrapperStructure(ConnectionType type, MapElemNode rootMapElemNode) {
        StructNode structNode = rootMapElemNode.getStructNode();
        // A null structure or any other name gives false. IN is compared with "InputWrapper" and
        // every other type with "OutputWrapper".
        if (structNode != null && structNode.getName().equals(ConnectionType.IN.equals(type) ? "InputWrapper" : "OutputWrapper")) {
            return true;
        }
        return false;
    }

    /**
     * With no corresponding map the result is false. A missing rep runtime counts as a payload.
     * Otherwise it is a payload unless the rep type name appears in nonPayloadReps, so a rep type
     * "A" with nonPayloadReps {"A"} gives false.
     */
    public static boolean isPayloadTypeMapping(ConnectionType type, MapNode mapNode, String[] nonPayloadReps) {
        // Get root map elem name and try to detect if a payload has been defined in the
        // root of the remote map structure
        MapNode refMap = StandardMapUtils.getCorrespondingMapNode(type, mapNode);
        if (refMap != null) {
            RepRuntime repRuntime = ConnectionType.IN.equals(type) ? refMap.getInputRepRuntime() : refMap.getOutputRepRuntime();
            return repRuntime == null ? true : !Arrays.asList(nonPayloadReps).contains(repRuntime.getRepType().getName());
        }
        return false;
    }

    static boolean isSingleWrapperSourceOnly(MapNode mapNode, INode node) {
        List<? extends IConnection> mainConnections = ComponentUtils.getIncomingConnections(node);
        // The check only applies to exactly one incoming connection. Zero or several give false.
        if (mainConnections.size() != 1) {
            return false;
        }
        MapElemNode mapElemNode = StandardMapUtils.getCorrespondingMapElem(ConnectionType.IN, mapNode);
        RepNode defaultRep = mapNode.getInputStruct().getDefaultRep();
        // False only when the first connection has an IO map node and the default rep is either
        // absent or has a row element path.
        if (StandardMapUtils.getConnectionIoMapNode(mapElemNode, 0) != null
                && (defaultRep == null || defaultRep.getRowElemPath() != null)) {
            // One connection, no wrapper, with a proper rep -> nothing to do here
            return false;
        }
        // No wrapper or a default rep with no payload -> something is needed
        return true;
    }

    static boolean isSingleWrapperResultOnly(MapNode mapNode, INode node) {
        List<? extends IConnection> mainConnections = ComponentUtils.getOutgoingConnections(node);
        // True only for exactly one outgoing connection whose first entry has no IO map node.
        if (mainConnections.size() != 1) {
            return false;
        }
        MapElemNode mapElemNode = StandardMapUtils.getCorrespondingMapElem(ConnectionType.OUT, mapNode);
        if (StandardMapUtils.getConnectionIoMapNode(mapElemNode, 0) == null) {
            // One connection, no wrapper -> nothing to do here
            return true;
        }
        return false;
    }

    public static String getOutputDataType(INode node, IConnection connection) {
        // The checks run in fixed order: more than one column, then AS_MAP, AS_BYTEARRAY,
        // AS_STRING, AS_OBJECT and AS_DOCUMENT. The first match wins, and the first column's type
        // is used only when none match.
        List<IMetadataColumn> columns = connection.getMetadataTable().getListColumns();
        // If multiple columns, there is no way we can write these data as a single
        // talend type, so use embedded map
        if (columns.size() > 1) {
            return "MAP";
        }
        // Check if component is configured as map
        boolean isWriteAsMap = ComponentUtils.getElementParameterBooleanValue(node, "AS_MAP", true);
        if (isWriteAsMap) {
            return "MAP";
        }
        // Check if component is configured as byte[]
        boolean isWriteAsByteArr = ComponentUtils.getElementParameterBooleanValue(node, "AS_BYTEARRAY", false);
        if (isWriteAsByteArr) {
            return JavaTypesManager.BYTE_ARRAY.getId();
        }
        // Check if component is configured as String
        boolean isWriteAsString = ComponentUtils.getElementParameterBooleanValue(node, "AS_STRING", false);
        if (isWriteAsString) {
            return JavaTypesManager.STRING.getId();
        }
        // Check if component is configured as Object
        boolean isWriteAsObject = ComponentUtils.getElementParameterBooleanValue(node, "AS_OBJECT", false);
        if (isWriteAsObject) {
            return JavaTypesManager.OBJECT.getId();
        }
        // Check if component is configured as Document
        boolean isWriteAsDoc = ComponentUtils.getElementParameterBooleanValue(node, "AS_DOCUMENT", false);
        if (isWriteAsDoc) {
            return "id_Document";
        }
        return columns.get(0).getTalendType();
    }

}
