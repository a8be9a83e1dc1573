/*
 * Validates a mapper component's input and output connections against its map node and reports the
 * findings as Problem objects. checkConnections loops over the requested connection types and
 * stores the matching map node in correspondingMap. It then runs the schema checks, the payload
 * type checks and the map and IO-expression checks, most of which read that field. The private
 * helpers therefore only make sense after checkConnections has set the field for the current type.
 * The shared ThMapConnectionContext supplies the removed connection indices and a sync flag that
 * some of these checks consult.
 */
package org.talend.transform.component.thmap;

import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.report.ReportMapNode;
import com.valtano.transform.struct.StructNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.Problem;
import org.talend.core.model.process.Problem.ProblemStatus;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.IComponentProblemChecker;
import org.talend.transform.components.utils.ComponentCompatibilityUtils;
import org.talend.transform.components.utils.ComponentUtils;
import org.talend.transform.components.utils.MapCreationUtils;

public class MapperProblemChecker implements IComponentProblemChecker {

    /**
     * Shared with the caller; it is told about removed connections per type and later asked for
     * removed indices and whether the connections are in sync.
     */
    private ThMapConnectionContext connectionContext;

    private MapperComponent component;

    /**
     * Map node for the connection type being checked. It is overwritten on each iteration of
     * checkConnections and read by most private checks, so they depend on it having been set
     * first.
     */
    private MapNode correspondingMap;

    public MapperProblemChecker(ThMapConnectionContext connectionContext, MapperComponent component) {
        super();
        this.connectionContext = connectionContext;
        this.component = component;
    }

    /**
     * Returns the problems for all given types, in the order the types are listed; a null
     * parentMap yields an empty list without touching the context. A false completeCheck becomes
     * errorsOnly in checkMap, which drops the missing-representation INFO, the non-wrapper
     * missing-URL WARNING and the wrapper missing-URL error, but keeps the structure errors.
     */
    @Override
    public List<Problem> checkConnections(ConnectionType[] connectionTypes, MapNode parentMap,
            boolean completeCheck) {
        List<Problem> problems = new ArrayList<Problem>();
        if (parentMap == null) {
            return problems;
        }
        for (ConnectionType type : connectionTypes) {
            // Set first for each type, because the calls below read the field rather than
            // receiving the node as a parameter.
            correspondingMap = ComponentUtils.getCorrespondingMapNode(type, parentMap);

            List<? extends IConnection> mainConnections = component.getTransformConnections(type);
            MapElemNode rootMapElemNode = ComponentUtils.getCorrespondingMapElem(type, correspondingMap);

            // Multiple connections are accepted when the root map element supports them or the map
            // is an old wrapped single-schema setup; this flag steers the schema, payload and
            // IO-expression checks below.
            boolean isMultiConnectionsSupported = MapCreationUtils.supportsMultiConnections(rootMapElemNode) ||
                    ComponentCompatibilityUtils.isOldWrappedSingleSchemaConnection(type, correspondingMap);

            // 1. check removed connections
            connectionContext.checkRemovedConnections(mainConnections, type);

            // 2. check connections schema
            List<Problem> initialProblems = checkConnectionsSchema(type, mainConnections, isMultiConnectionsSupported);

            // 3. check integrity between schema, expressions and available connections
            initialProblems.addAll(
                    checkMap(type, mainConnections, isMultiConnectionsSupported, !completeCheck));

            problems.addAll(initialProblems);

            initialProblems.stream()
                    .anyMatch(prob -> ProblemStatus.ERROR.equals(prob.getStatus()));
        }
        return problems;
    }

    /**
     * Skips all schema and payload checks when the type has no structure in the map. Otherwise it
     * reports each schema-less connection as INFO, at most one multi-connection error, a missing
     * main connection, and then the payload findings.
     */
    private List<Problem> checkConnectionsSchema(ConnectionType type, List<? extends IConnection> mainConnections,
            boolean isMultiConnectionsSupported) {
        List<Problem> problems = new ArrayList<Problem>();
        if (ComponentUtils.getCorrespondingStructure(type, correspondingMap) == null) {
            return problems;
        }
        // Line-style category 1 marks a main connection.
        boolean hasMainConnection = mainConnections.stream()
                .anyMatch(c -> c.getLineStyle().hasConnectionCategory(1));
        for (IConnection connection : mainConnections) {
            IMetadataTable metadataTable = connection.getMetadataTable();
            if (metadataTable == null) {
                problems.add(new Problem(component,
                        NLS.bind(Messages.MapperComponent_noSchema_err, connection.getName(), type),
                        ProblemStatus.INFO));
                continue;
            }
            // A lone connection cannot break the multi-connection rules, so it stops here once it
            // is known to have a schema.
            if (mainConnections.size() == 1) {
                break;
            }
            // Each error below ends the loop, so at most one multi-connection error is reported
            // per type: the first rule broken by a connection that has a schema.
            if (ComponentCompatibilityUtils.isThMapConnected(component, connection)) {
                problems.add(new Problem(component,
                        NLS.bind(Messages.MapperProblemChecker_thMap_multiconnection_err, type),
                        ProblemStatus.ERROR));
                break;
            }
            if (!isMultiConnectionsSupported) {
                problems.add(new Problem(component,
                        NLS.bind(Messages.MapperComponent_oldThMapToMultiOutput_err, type),
                        ProblemStatus.ERROR));
                break;
            }
        }
        // Example: two connections, neither with line-style category 1, give this error once; an
        // empty connection list never does.
        if (mainConnections.size() > 0 && !hasMainConnection) {
            problems.add(new Problem(component,
                    NLS.bind(Messages.MapperProblemChecker_noMainConnection_err, type), ProblemStatus.ERROR));
        }
        problems.addAll(checkPayloadConnections(type, mainConnections, isMultiConnectionsSupported));
        return problems;
    }

    /**
     * Checks the connections whose position maps to a payload representation. Exactly one schema
     * column is required, and for OUT connections that column's type must suit the representation.
     * Indices the context marks as removed are skipped.
     */
    private List<Problem> checkPayloadConnections(ConnectionType type, List<? extends IConnection> mainConnections,
            boolean isMultiConnectionsSupported) {
        List<Problem> problems = new ArrayList<Problem>();
        MapElemNode rootMapElemNode = ComponentUtils.getCorrespondingMapElem(type, correspondingMap);
        List<Integer> removedConnections = connectionContext.getRemovedConnectionIndices(type);
        for (int index = 0; index < mainConnections.size(); index++) {
            IConnection connection = mainConnections.get(index);
            if (removedConnections.contains(index)) {
                continue;
            }
            
            if (connection.getMetadataTable() != null
                    && ComponentUtils.isPayloadTypeConnection(type, rootMapElemNode, index, MapperComponent.THMAP_NONPAYLOADREPS)) {
                // Only single-column schemas are type-checked, and IN connections pass with any
                // single column type.
                if (connection.getMetadataTable().getListColumns().size() == 1) {
                    if (type.equals(ConnectionType.OUT)) {
                        // check metadata type/ represetation map compatibility
                        if (isMultiConnectionsSupported) {
                            // In multi-connection mode the type is checked against the
                            // connection's own IO map element; if it has none, nothing is checked.
                            MapElemNode connectionIoMapNode = MapCreationUtils.getConnectionIoMapNode(rootMapElemNode,
                                    index);
                            if (connectionIoMapNode != null) {
                                problems.addAll(checkTypeCompatibilityWrapperStructure(connection, connectionIoMapNode));
                            }
                        } else if (!isMultiConnectionsSupported) {
                            problems.addAll(checkTypeCompatibility(connection));
                        }
                    }
                } else {
                    // Any other column count, including zero, is reported with ERROR status.
                    problems.add(new Problem(component, NLS.bind(
                            Messages.MapperProblemChecker_modificationRep_warning, type, connection.getName()), ProblemStatus.ERROR));
                }
            }
            // Without multi-connection support only the first non-removed connection is examined;
            // removed ones reach the continue above and do not end the loop.
            if (!isMultiConnectionsSupported) {
                return problems;
            }
        }

        return problems;
    }
    
    /**
     * Accepts byte[] and Object columns for any representation. It accepts String only when the
     * representation does not use a binary stream, and Document only for an XML representation
     * (case-insensitive); it rejects every other column type. The switch matches the type ids
     * exactly, unlike the case-insensitive tests in checkTypeCompatibility. The message shows the
     * type without its id_ prefix, so id_Integer becomes Integer.
     */
    private List<Problem> checkTypeCompatibilityWrapperStructure(IConnection connection, MapElemNode ioMapElemNode) {
        List<Problem> problems = new ArrayList<Problem>();
        String type = connection.getMetadataTable().getListColumns().get(0).getTalendType();
        String outputRepName = ioMapElemNode.getRepRuntime().getRepType().getName();
        switch (type) {
        case "id_byte[]":
        case "id_Object":
            break;
        case "id_String":
            if (ioMapElemNode.getRepRuntime().isUseBinaryStream()) {
                problems.add(new Problem(component, NLS.bind(
                        Messages.MapperProblemChecker_thMap_payload_incompatibleType_err, connection.getName(), type.replace("id_", "")),
                        ProblemStatus.ERROR));
            }
            break;
        case "id_Document":
            if (!"XML".equalsIgnoreCase(outputRepName)) {
                problems.add(new Problem(component, NLS.bind(
                        Messages.MapperProblemChecker_thMap_payload_incompatibleType_err, connection.getName(), type.replace("id_", "")),
                        ProblemStatus.ERROR));
            }
            break;
        default:
            problems.add(new Problem(component, NLS.bind(
                    Messages.MapperProblemChecker_thMap_payload_incompatibleType_err, connection.getName(), type.replace("id_", "")),
                    ProblemStatus.ERROR));
        }
        return problems;
    }

    /**
     * Used without multi-connection support: compares the first column's type with the component's
     * selected payload option. Object always passes. AS_STRING needs String, AS_BYTEARRAY and
     * AS_INPUTSTREAM need byte[], AS_DOCUMENT needs Document, and any other selection, such as
     * AS_MAP, puts no constraint on the type.
     */
    private List<Problem> checkTypeCompatibility(IConnection connection) {
        List<Problem> problems = new ArrayList<Problem>();
        String type = connection.getMetadataTable().getListColumns().get(0).getTalendType();
        String selectedType = component.getSelectedType("AS_MAP",
                "AS_STRING", "AS_BYTEARRAY",
                "AS_INPUTSTREAM", "AS_DOCUMENT");
        // Example: AS_INPUTSTREAM with an id_String column fails the byte[] test and yields one
        // ERROR; the same column with AS_STRING passes.
        if (!type.equalsIgnoreCase("id_Object")
                && ((selectedType.equalsIgnoreCase("AS_STRING") && !type.equalsIgnoreCase("id_String"))
                        || ((selectedType.equalsIgnoreCase("AS_BYTEARRAY")
                                || selectedType.equalsIgnoreCase("AS_INPUTSTREAM"))
                                && !type.equalsIgnoreCase("id_byte[]"))
                        || (selectedType.equalsIgnoreCase("AS_DOCUMENT")
                                && !type.equalsIgnoreCase("id_Document")))) {
            problems.add(new Problem(component, NLS
                    .bind(Messages.MapperProblemChecker_thMap_payload_incompatibleType_err, connection.getName(),
                            type.replace("id_", "")),
                    ProblemStatus.ERROR));
        }

        return problems;
    }

    /**
     * Reports a missing input or output structure as ERROR for IN or OUT; other types only get the
     * IO-expression check. The missing-representation INFO is raised only on a complete check
     * without multi-connection support, and for OUT never for a ReportMapNode.
     */
    private List<Problem> checkMap(ConnectionType type, List<? extends IConnection> mainConnections,
            boolean isMultiConnectionsSupported, boolean errorsOnly) {
        List<Problem> problems = new ArrayList<Problem>();
        switch (type) {
        case IN:
            if (correspondingMap.getInputStruct() == null) {
                problems.add(new Problem(component,
                        NLS.bind(Messages.MapperProblemChecker_noStruct_err, type), ProblemStatus.ERROR));
            } else {
                if (!errorsOnly && !isMultiConnectionsSupported
                        && ComponentUtils.getCorrespondingRepRuntime(type, correspondingMap) == null) {
                    problems.add(new Problem(component,
                            NLS.bind(Messages.MapperProblemChecker_noRepresentation_warn, type),
                            ProblemStatus.INFO));
                }
            }
            break;
        case OUT:
            if (correspondingMap.getOutputStruct() == null) {
                problems.add(new Problem(component,
                        NLS.bind(Messages.MapperProblemChecker_noStruct_err, type), ProblemStatus.ERROR));
            } else {
                if (!errorsOnly && !isMultiConnectionsSupported && !(correspondingMap instanceof ReportMapNode)
                        && ComponentUtils.getCorrespondingRepRuntime(type, correspondingMap) == null) {
                    problems.add(new Problem(component,
                            NLS.bind(Messages.MapperProblemChecker_noRepresentation_warn, type),
                            ProblemStatus.INFO));
                }
            }
            break;
        default:
            break;
        }

        // legacy cMap -> nothing to check cMap internals
        if (!"cMap".equalsIgnoreCase(component.getComponent().getName())) {
            // check connections <-> io expressions
            checkIoExpressions(type, mainConnections, problems, isMultiConnectionsSupported, errorsOnly);
        }

        return problems;
    }

    /**
     * Picks one of three checks: no multi-connection support and no connections; multi-connection
     * support and no connections; or multi-connection support with connections. With no
     * multi-connection support and at least one connection, nothing is added here.
     */
    private void checkIoExpressions(ConnectionType type, List<? extends IConnection> mainConnections,
            List<Problem> problems, boolean isMultiConnectionsSupported, boolean errorsOnly) {
        if (!isMultiConnectionsSupported && mainConnections.isEmpty()) {
            checkNonwrapperIoExpression(type, problems, errorsOnly);
        } else if (isMultiConnectionsSupported) {
            if (mainConnections.isEmpty()) {
                checkWrapperStructureIoExpressions(type, problems, errorsOnly);
            } else {
                checkConnectionsWithNoIoExpr(type, problems);
            }
        }
    }

    /**
     * When ComponentUtils reports a schema-type mapping, the missing connection is an error even
     * in errors-only mode. Otherwise, on a complete check, a root element without an IO URL gives
     * a WARNING.
     */
    private void checkNonwrapperIoExpression(ConnectionType type, List<Problem> problems, boolean errorsOnly) {
        boolean isSchemaMapping = ComponentUtils.isSchemaTypeMapping(type, correspondingMap,
                MapperComponent.THMAP_NONPAYLOADREPS);
        if (isSchemaMapping) {
            problems.add(new Problem(component,
                    NLS.bind(Messages.MapperProblemChecker_mapRep_requiresConnection_err, type),
                    ProblemStatus.ERROR));
        } else if (!errorsOnly && !MapCreationUtils
                .hasIoUrlValue(ComponentUtils.getCorrespondingMapElem(type, correspondingMap), false)) {
            problems.add(new Problem(component,
                    NLS.bind(Messages.MapperProblemChecker_nonwrapper_payload_noConns_err, type),
                    ProblemStatus.WARNING));
        }
    }

    /**
     * Used with multi-connection support but no connections: each record IO element must either
     * carry an IO URL or be a schema-type mapping, and a schema-type mapping cannot work without a
     * connection.
     */
    private void checkWrapperStructureIoExpressions(ConnectionType type, List<Problem> problems,
            boolean errorsOnly) {
        MapElemNode rootMapElem = ComponentUtils.getCorrespondingMapElem(type, correspondingMap);
        List<MapElemNode> recordMapElemNodes = MapCreationUtils.extractIoMapElemNodes(rootMapElem, 0);
        // Starts as true only when there are no record elements and the root has no IO URL. The
        // loop also sets it for any record that is neither a schema mapping nor has a URL.
        boolean hasInvalidIoValues = recordMapElemNodes.isEmpty()
                && !MapCreationUtils.hasIoUrlValue(rootMapElem, false);
        boolean hasSchemaTypeNodes = false;
        for (MapElemNode recordMapElemNode : recordMapElemNodes) {
            if (ComponentUtils.isSchemaTypeMapping(recordMapElemNode, MapperComponent.THMAP_NONPAYLOADREPS)) {
                hasSchemaTypeNodes |= true;
            } else if (!MapCreationUtils.hasIoUrlValue(recordMapElemNode, false)) {
                hasInvalidIoValues = true;
            }
        }
        // A schema-type record takes precedence over missing URLs and is reported even in
        // errors-only mode.
        if (hasSchemaTypeNodes) {
            problems.add(new Problem(component,
                    NLS.bind(Messages.MapperProblemChecker_mapRep_requiresConnection_err, type),
                    ProblemStatus.ERROR));
        } else if (!errorsOnly && hasInvalidIoValues) {
            problems.add(new Problem(component,
                    NLS.bind(Messages.MapperProblemChecker_wrapper_noConns_err, type), ProblemStatus.ERROR));
        }
    }

    /**
     * Does nothing unless the context reports the connections of this type as in sync. Reads the
     * connections from the component again and, for each one that has a map element, requires an
     * IO element, naming ReadURL for IN and WriteURL for other types.
     */
    private void checkConnectionsWithNoIoExpr(ConnectionType type, List<Problem> problems) {
        if (!connectionContext.areConnectionsInSync(type)) {
            return;
        }
        List<? extends IConnection> connections = component.getTransformConnections(type);
        MapElemNode rootMapElem = ComponentUtils.getCorrespondingMapElem(type, correspondingMap);
        // Every non-IN type, not just OUT, reads the output representation here.
        boolean rootHasRep = ConnectionType.IN.equals(type) ? correspondingMap.getInputRepRuntime() != null
                : correspondingMap.getOutputRepRuntime() != null;
        for (int index = 0; index < connections.size(); index++) {
            IConnection connection = connections.get(index);
            MapElemNode connectionMapElemNode = MapCreationUtils.getConnectionMapElemNode(rootMapElem, index);
            if (connectionMapElemNode != null) {
                MapElemNode recordIoMapElemNode = MapCreationUtils.getConnectionIoMapNode(rootMapElem, index);
                // A lone connection may rely on the root representation instead. Example: one
                // connection, a root with a representation and no IO element gives no error; with
                // two connections, each one lacking an IO element gets its own ERROR.
                if (recordIoMapElemNode == null && (connections.size() > 1
                        || (connections.size() == 1 && !rootHasRep))) {
                    problems.add(new Problem(component, NLS.bind(
                            Messages.MapperProblemChecker_missingIoExpr_err,
                            ConnectionType.IN.equals(type) ? "ReadURL" : "WriteURL", connection.getName()),
                            ProblemStatus.ERROR));
                }
            }
        }
    }

    /**
     * Works only from its arguments, not from correspondingMap. A root element with no structure
     * is never a payload structure; otherwise the answer is whether the first connection position
     * (index 0) maps to a payload representation.
     */
    @Override
    public boolean isPayloadStructureSelected(MapElemNode rootMapElemNode, ConnectionType type) {
        StructNode structNode = rootMapElemNode.getStructNode();

        if (structNode == null)
            return false;

        return ComponentUtils.isPayloadTypeConnection(type, rootMapElemNode, 0, 
                MapperComponent.THMAP_NONPAYLOADREPS);
    }

}
