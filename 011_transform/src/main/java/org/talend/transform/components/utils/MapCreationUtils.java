/*
 * Builds a transformation map for a component node from its connections. The map type in the
 * configuration picks a map creator. Input and output structures are then taken from the
 * configuration or built from the node's incoming and outgoing connections. When a structure wraps
 * connection records, each record gets a ReadURL or WriteURL expression, and both structures are
 * saved before any existing map file at the container path is deleted and the creator builds the
 * new map. createMap is a separate builder through the editor API, and it reuses the same
 * expression logic.
 */
package org.talend.transform.components.utils;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.transform.EditorApi;
import com.valtano.transform.expr.ExprParseException;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.core.utils.TalendQuoteUtils;
import org.talend.transform.component.thmap.MapCreationComponentConfiguration;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.maps.ComponentMap;
import org.talend.transform.components.maps.ComponentMapCreator;
import org.talend.transform.components.maps.DSQLMapCreator;
import org.talend.transform.components.maps.StandardMapCreator;
import org.talend.transform.views.utils.TransformResourceUtil;

public class MapCreationUtils {

    /**
     * Representation name put in a child's expression when the inherited structure has no default
     * representation and no representation named like the parent's default.
     */
    private static final String DEFAULT_FOR_MISSINGREP = "XML";

    public static ComponentMap<?> createMapAndStructures(INode originalNode, MapCreationComponentConfiguration config,
            String mapContainerPath, EditorApi api, IProject iProject, BaseTypeNode inputRep, BaseTypeNode outputRep)
            throws Exception {
        return createMapAndStructures(originalNode, config, mapContainerPath, api, iProject, inputRep, outputRep, null);
    }

    /**
     * Returns null for every map type except DSQL_MAP and STANDARD_MAP, so callers must handle a
     * missing map.
     */
    public static ComponentMap<?> createMapAndStructures(INode originalNode, MapCreationComponentConfiguration config,
            String mapContainerPath, EditorApi api, IProject iProject, BaseTypeNode inputRep, BaseTypeNode outputRep,
            MultiConnectionStructCreator.IRecordStructCreator recordStructCreator) throws Exception {
        // Other map types get no map
        ComponentMapCreator mapCreator = null;
        boolean loopOnPayloadNodes = false;
        switch (config.getMapType()) {
        case DSQL_MAP:
            mapCreator = new DSQLMapCreator();
            // Only DSQL maps ask the multi-connection structure builder to loop on payload nodes;
            // standard maps keep false.
            loopOnPayloadNodes = true;
            break;
        case STANDARD_MAP:
            mapCreator = new StandardMapCreator();
            break;
        default:
            return null;
        }
        return createMapAndStructures(originalNode, config, mapContainerPath, api, iProject, inputRep, outputRep,
                recordStructCreator, mapCreator, loopOnPayloadNodes);
    }

    public static ComponentMap<?> createMapAndStructures(INode originalNode, MapCreationComponentConfiguration config,
            String mapContainerPath, EditorApi api, IProject iProject, BaseTypeNode inputRep, BaseTypeNode outputRep,
            MultiConnectionStructCreator.IRecordStructCreator recordStructCreator, ComponentMapCreator mapCreator,
            boolean loopOnPayloadNodes) throws Exception {
        List<? extends IConnection> iConnections = ComponentUtils.getIncomingConnections(originalNode);
        StructNode iStructure = null;
        boolean inputStructGenerated = false;
        // With no incoming connections the configuration supplies the structure and it is never
        // marked as generated, so no I/O expressions are written to it.
        if (iConnections.size() == 0) {
            // If we have no input, all input nodes must be missing
            iStructure = config.getNoConnectionInStructure();
        } else {
            // Two or more connections mark the structure as generated even when wrapping is off; a
            // single connection counts only when wrapping is requested.
            inputStructGenerated = config.isWrapSingleStructure(ConnectionType.IN) || iConnections.size() > 1;
            iStructure = getOrCreateStructuresForMap(config, inputRep, mapContainerPath, iProject, api, ConnectionType.IN,
                    recordStructCreator, loopOnPayloadNodes);
        }

        List<? extends IConnection> oConnections = ComponentUtils.getOutgoingConnections(originalNode);
        StructNode oStructure = null;
        boolean outputStructGenerated = false;
        if (oConnections.size() == 0) {
            // If we have no output, all output nodes must be missing
            oStructure = config.getNoConnectionOutStructure();
        } else {
            outputStructGenerated = config.isWrapSingleStructure(ConnectionType.OUT) || oConnections.size() > 1;
            oStructure = getOrCreateStructuresForMap(config, outputRep, mapContainerPath, iProject, api, ConnectionType.OUT,
                    recordStructCreator, loopOnPayloadNodes);
        }

        ElemNode inputRootElem = iStructure.getRootElem();
        if (inputStructGenerated) {
            setIoExpressions(inputRootElem, true, inputRep != null ? inputRep.getName() : null);
        }

        // Expressions are set before the root is marked modified and saved, so the saved structure
        // already holds them.
        inputRootElem.modified(0);
        iStructure.uiSave();

        ElemNode outputRootElem = oStructure.getRootElem();
        if (outputStructGenerated) {
            setIoExpressions(outputRootElem, false, outputRep != null ? outputRep.getName() : null);
        }

        outputRootElem.modified(0);
        oStructure.uiSave();

        // Any existing map file at this path is removed before the creator writes the new map.
        TransformResourceUtil.deletePhysicalMapStudioFile(mapContainerPath);
        // For a generated structure the requested representation is looked up by name; otherwise
        // getRepNode receives null and falls back to the structure's default representation.
        return mapCreator.createMap(iProject, mapContainerPath, iStructure,
                getRepNode(inputStructGenerated ? inputRep : null, iStructure), inputStructGenerated, oStructure,
                getRepNode(outputStructGenerated ? outputRep : null, oStructure), outputStructGenerated);

    }

    /**
     * Returns the structure's representation with the same name as repType, or the structure's
     * default when repType is null or no representation has that name.
     */
    public static RepNode getRepNode(BaseTypeNode repType, StructNode structNode) {
        if (repType != null) {
            RepNode repNode = structNode.getRepByName(repType.getName());
            if (repNode != null) {
                return repNode;
            }
        }
        return structNode.getDefaultRep();
    }

    private static StructNode getOrCreateStructuresForMap(MapCreationComponentConfiguration config, BaseTypeNode defaultRep,
            String mapContainerPath, IProject iProject, EditorApi api, ConnectionType connectionType,
            MultiConnectionStructCreator.IRecordStructCreator recordStructCreator, boolean loopOnPayloadNodes)
            throws Exception {
        Map<IConnection, StructNode> payloadConnectionStructs = config.getConnectionStructures(connectionType);
        // Returns null when the configuration holds no connection structures for this direction.
        if (payloadConnectionStructs.size() == 0) {
            return null;
        }

        List<IConnection> connections = new LinkedList<>(config.getConnectionStructures(connectionType).keySet());

        // Without wrapping, one structure is built under the container path plus the first
        // connection's name, e.g. "maps/m1" and connection "row1" give "maps/m1/row1". With
        // wrapping, all connections go to the multi-connection builder with a fresh empty map.
        return !config.isWrapSingleStructure(connectionType)
                ? SingleConnectionStructCreator.createStructure(api, config, connectionType,
                        mapContainerPath + "/" + config.getConnection(connectionType, 0).getName(), iProject, defaultRep)
                : MultiConnectionStructCreator.createStructure(api, iProject, mapContainerPath, connections,
                        new HashMap<>(), payloadConnectionStructs, defaultRep, connectionType, recordStructCreator,
                        loopOnPayloadNodes);

    }

    public static MapNode createMap(EditorApi api, IProject iProject, String mapPath, StructNode iStructure, RepNode iRep,
            boolean inputRecStructGenerated, StructNode oStructure, RepNode oRep, boolean outputRecStructGenerated) {
        // The absolute path still carries the extension, which is stripped before the map is
        // created.
        MapNode map = api
                .createMap(BaseTypeNode.removeExtensionStatic(formatPathToAbsolute(api, iProject, mapPath)));
        map.addStructToMap(iStructure, true);
        map.addStructToMap(oStructure, false);

        // With a generated structure the map itself uses the structure's default representation,
        // and the passed representation's name goes only into the child I/O expressions.
        RepNode inputRep = !inputRecStructGenerated ? iRep : iStructure.getDefaultRep();
        map.setInputRep(inputRep);

        RepNode outputRep = !outputRecStructGenerated ? oRep : oStructure.getDefaultRep();
        map.setOutputRep(outputRep);
        if (inputRecStructGenerated) {
            setIoExpressions(map.getInputMapElem(), true, iRep != null ? iRep.getName() : null);
        }

        if (outputRecStructGenerated) {
            setIoExpressions(map.getOutputMapElem(), false, oRep != null ? oRep.getName() : null);
        }

        map.modified(0);
        map.uiSave();
        return map;
    }

    /**
     * Only direct children of the root that still resolve in their structure get an expression.
     * The same filter then picks the first valid grandchild inside setIoExpression.
     */
    public static void setIoExpressions(RuntimeElemNode rootElemNode, boolean in, String defaultRepName) {
        Predicate<RuntimeElemNode> missingStructElemFilter = connectionElem -> isElemNodeValid(connectionElem);
        rootElemNode.getReadOnlyChildren().stream().filter(missingStructElemFilter)
                .forEach(connectionElem -> setIoExpression(connectionElem, in, defaultRepName, missingStructElemFilter));
    }
    
    /**
     * Walks the element's path one segment at a time, e.g. "/a/b/c" gives "/a", "/a/b", "/a/b/c",
     * and expands each matching node in the structure's own root so that children which appear
     * only after expansion can be found. The walk stops at the first missing segment. The element
     * is valid only if its visible path resolves afterwards.
     */
    public static boolean isElemNodeValid(RuntimeElemNode elemNode) {
        // Load the corresponding nodes in the StructNode
        final RuntimeElemNode rootElem = elemNode.getRootElem();
        final StructNode correspondingStructNode = rootElem.getStructNode();
        final RuntimeElemNode rootReference = correspondingStructNode.getRootElem();

        String pathToRoot = "";
        final StringTokenizer pathTokenizer = new StringTokenizer(elemNode.getPathToRoot(), "/");
        while (pathTokenizer.hasMoreTokens()) {
            final String nextPath = pathTokenizer.nextToken();
            pathToRoot += "/" + nextPath;
            final BaseNode nextChild = rootReference.findChildByPath(pathToRoot);
            if (nextChild == null) {
                break;
            }
            nextChild.uiExpand(null, 0);
        }

        if (rootReference.findChildByPath(elemNode.getVisiblePath()) != null) {
            return true;
        }
        return false;
    }

    private static void setIoExpression(RuntimeElemNode connectionElem, boolean in, String defaultRepName,
            Predicate<RuntimeElemNode> missingStructElemFilter) {

        // Make sure that the URL child is present, expanding it will make it
        // exist if it doesn't already
        RuntimeElemNode connElem = connectionElem;

        // Starts from the parent's representation name and keeps the expression on the connection
        // element unless a child case below changes either one.
        String childIoRep = defaultRepName;
        connElem.uiExpand(null, 0);

        Optional<RuntimeElemNode> firstChild = connectionElem.getReadOnlyChildren().stream().filter(missingStructElemFilter)
                .findFirst();

        // Only a child that inherits from another structure can move the expression or change the
        // representation name.
        RuntimeElemNode childElem = firstChild != null ? firstChild.orElse(null) : null;
        if (childElem != null) {
            StructNode inheritsFrom = childElem.getInheritsFrom();
            if (inheritsFrom != null) {
                // A child with its own runtime representation supplies the name. The expression
                // moves to the child when that name differs from the parent's, ignoring case, or
                // when the connection has no record child.
                if (childElem.getRepRuntime() != null) {
                    childIoRep = childElem.getRepRuntime().getName();
                    // If the rep for the child is not the same as parent, or
                    // the connection has no record child, use the child
                    if ((childIoRep != null && !childIoRep.equalsIgnoreCase(defaultRepName))
                            || !StructureCreationUtils.hasRecordChild(connElem)) {
                        connElem = childElem;
                    }
                } else {
                    // If no rep on this, it should inherit from parent
                    RepNode structRep = inheritsFrom.getDefaultRep();
                    boolean hasSchemaRepName = inheritsFrom.getRepByName(defaultRepName) != null;

                    // If the schema rep name does not exist in the target XSD,
                    // use the default for missing reps

                    String defaultRepIfNull = hasSchemaRepName ? defaultRepName : DEFAULT_FOR_MISSINGREP;

                    // With no own representation, the child uses the inherited structure's default
                    // representation name. Only when that default is missing does it fall back to
                    // the parent's name, or to "XML" when the inherited structure has no
                    // representation by the parent's name.
                    childIoRep = structRep != null ? structRep.getName() : defaultRepIfNull;

                    // The expression stays on the connection only when the inherited structure has
                    // a representation named like the parent's default and its default
                    // representation has exactly that name, compared with case. E.g. parent "JSON"
                    // and inherited default "JSON" stay; inherited default "XML" moves the
                    // expression to the child.
                    connElem = (hasSchemaRepName && structRep != null && structRep.getName().equals(defaultRepName))
                            ? connectionElem : childElem;
                }
            }
        }

        // E.g. input with representation "JSON" yields ReadURL([repName="JSON"],{URL}).
        String ioExpr = (in ? "ReadURL" : "WriteURL") + "([repName=\"" + childIoRep + "\"],{URL})";
        try {
            connElem.setExprText(5, ioExpr);
        } catch (ExprParseException e) {
            // The parse failure is rethrown unchecked, so it aborts the whole stream in
            // setIoExpressions.
            throw new RuntimeException(e);
        }

    }

    /**
     * Quotes are removed only when the path contains a double quote, and the extension is added
     * before the project check.
     */
    public static String formatPathToAbsolute(EditorApi editorApi, IProject iProject, String mapPath) {
        if (mapPath != null && mapPath.contains("\"")) {
            mapPath = TalendQuoteUtils.removeQuotes(mapPath);
        }

        mapPath = BaseTypeNode.addExtension(mapPath);
        // A path already under "/<project>" is returned as is. Otherwise it is prefixed with the
        // project and the repository folder of runtime type 190, e.g. project "P" and "maps/m"
        // give "/P/<folder>/maps/m" plus the extension.
        if (mapPath.startsWith("/" + iProject.getName())) {
            return mapPath;
        }
        return "/" + iProject.getName() + "/"
                + editorApi.getRuntime().getType(190).getRepositoryType() + "/" + mapPath;
    }

}
