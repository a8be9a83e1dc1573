/*
 * Matches the Record structures found under a map's output element with the outgoing connections
 * of a node, then checks and rebuilds them. needUpdate builds the connection-to-structure map that
 * update reads, so needUpdate must be called first. Matching is by name: a structure name loses
 * its "Record" suffix, and a connection name loses a "copyOf" prefix and, in some cases, a numeric
 * copy suffix. Checking and rebuilding each matched pair is left to UpdateStructureTool. When the
 * wrapper has to change, structures are generated for unmatched connections, unmatched structures
 * are deleted, and a new output structure is built before the map is saved.
 */
package org.talend.transform.components.spark.utils;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.expr.ExprParseException;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.StructFactory;
import com.valtano.transform.struct.StructNode;
import com.valtano.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.talend.core.model.process.IConnection;
import org.talend.core.model.process.INode;
import org.talend.designer.bigdata.avro.AvroRecordStructGenerator;
import org.talend.transform.components.spark.codegen.THMapUtil;

/**
 * Keeps the Record structures under a map's output in step with the outgoing connections of a
 * node, and rebuilds the output wrapper when they no longer match one to one.
 */
public class UpdateStructuresTool {

    private static final String COPY_OF = "copyOf";

    private static final String OUTPUT_WRAPPER = "outputWrapper";

    private static final String RECORD = "Record";

    private static final String COPY_SUFFIX_REGEX = ".*(_[0-9]+)";

    /**
     * Matches names that end in an underscore followed by digits; group 1 is that suffix, e.g.
     * "_2" in "out_2".
     */
    private static final Pattern COPY_SUFFIX_PATTERN = Pattern.compile(COPY_SUFFIX_REGEX);

    private Editor editor;

    private IProject project;

    private List<? extends IConnection> diConnections;

    private List<StructNode> structures; // here the struct here are the Record structures.

    private Map<IConnection, StructNode> diConnection2StructNodeMap; // Record structures matched to their connections

    private MapNode map; // mapNode being updated

    private INode node; // node whose outgoing connections are used

    public UpdateStructuresTool(Editor editor, IProject project, MapNode map, INode elem) {

        this.project = project;

        this.editor = editor;

        this.map = map;

        this.structures = extractStructures(map.getOutputMapElem());

        this.diConnections = new THMapUtil(elem).getOutgoingConnections();

        this.node = elem;

        // Sets the current project before any structure is looked up or created for this map.
        editor.getAppEditorApi().setCurrentProject(project);
    }

    /**
     * Searches recursively. A child that has a structure element, a name ending in "Record" and an
     * unbounded maximum occurrence (-1) is looked up by "/" + project name + "/" + its inherited
     * file's project-relative path. Such a child with no inherited file is skipped. Any other
     * child that has a structure element is searched in turn, and children without one are
     * ignored.
     */
    private List<StructNode> extractStructures(MapElemNode outputMapElem) {
        List<StructNode> result = new ArrayList<StructNode>();

        for (Object obj : outputMapElem.getChildren()) {
            MapElemNode mapElemNode = (MapElemNode) obj;
            if (mapElemNode.isStructElemExists()) {
                if (mapElemNode.getName().endsWith(RECORD) && mapElemNode.getOccurMaxTimes() == -1) {
                    IFile inheritFromFile = mapElemNode.getInheritsFromFile();
                    if (inheritFromFile == null) {
                        continue;
                    } else {
                        String structPath = inheritFromFile.getProjectRelativePath().toString();
                        String structfullPath = "/" + project.getName() + "/" + structPath;
                        StructNode structure = editor.getEditorApi().getRuntime().findStructFullPath(structfullPath);
                        result.add(structure);
                    }
                } else {
                    result.addAll(extractStructures(mapElemNode));
                }
            }
        }

        return result;
    }

    public boolean needUpdate() {

        // The map is rebuilt on every call, so results reflect the current structures and
        // connections.
        linkConnections2Structures();

        if (diConnections.size() != structures.size()) {
            return true;
        }

        // Fewer entries than connections means at least one connection found no structure. When
        // two structures resolve to the same connection, the later one replaces the earlier, so
        // the map holds at most one entry per connection.
        if (diConnection2StructNodeMap.size() != diConnections.size()) {
            return true;
        }

        for (Map.Entry<IConnection, StructNode> entry : diConnection2StructNodeMap.entrySet()) {
            IConnection diConnection = entry.getKey();
            StructNode structNode = entry.getValue();
            UpdateStructureTool updateStructureTool = new UpdateStructureTool(editor, project, structNode, diConnection);
            if (updateStructureTool.needUpdate()) {
                return true;
            }
        }
        return false;
    }

    private void linkConnections2Structures() {
        diConnection2StructNodeMap = new HashMap<IConnection, StructNode>();

        HashMap<String, IConnection> name2DiConnectionMap = new HashMap<String, IConnection>();
        // When two connections normalize to the same name, the later one wins.
        for (IConnection iConnection : diConnections) {
            name2DiConnectionMap.put(extractConnectionName(iConnection.getName()), iConnection);
        }

        for (StructNode node : structures) {
            String connName = extractConnectionNameFromStruct(node.getName());
            IConnection conn = name2DiConnectionMap.get(connName);
            if (conn != null) {
                diConnection2StructNodeMap.put(conn, node);
            }
        }
    }

    /**
     * Example: "copyOfout_1" becomes "out_1". If there is no "out_1Record" structure, the suffix
     * "_1" is dropped, giving "out". If that structure exists, "out_1" is kept. Names without the
     * prefix are returned unchanged.
     */
    private String extractConnectionName(String name) {
        if (name.startsWith(COPY_OF)) {
            name = name.substring(COPY_OF.length(), name.length());
            StructNode structure = this.getStructure(name);
            if (structure == null) {
                Matcher matcher = COPY_SUFFIX_PATTERN.matcher(name);
                boolean findSuffix = matcher.matches();
                if (findSuffix) {
                    String group = matcher.group(1);
                    name = name.substring(0, name.length() - group.length());
                }
            }
        }
        return name;
    }

    private StructNode getStructure(String name) {
        for (StructNode node : structures) {
            String connName = extractConnectionNameFromStruct(node.getName());
            if (connName.equals(name)) {
                return node;
            }
        }
        return null;
    }

    private String extractConnectionNameFromStruct(String name) {
        // Drops the last six characters, the length of "Record", e.g. "outRecord" becomes "out".
        return name.substring(0, name.length() - RECORD.length());
    }

    /**
     * Update structures of map node from the metadata of the outgoing connections
     */
    public void update() {

        // The wrapper is rebuilt when the counts differ or when some connection has no matched
        // structure. Otherwise, only the matched structures are refreshed.
        boolean updateWrapperStructure = diConnections.size() != structures.size()
                || diConnection2StructNodeMap.size() != diConnections.size();

        // Keyed by each connection's real name, not the normalized one, because these names are
        // used to build the wrapper.
        Map<String, StructNode> name2StructNodeMap = new HashMap<String, StructNode>();

        List<StructNode> structures2Remove = new ArrayList<StructNode>();
        if (updateWrapperStructure) {
            for (IConnection connection : diConnections) {
                if (diConnection2StructNodeMap.get(connection) == null) {
                    // New Record structures are created only for connections that have no matched
                    // structure.
                    StructNode structNode = createStructure(connection);
                    name2StructNodeMap.put(connection.getName(), structNode);
                }
            }
            // remove structures that no longer match a connection
            Collection<StructNode> matchedStructNodes = diConnection2StructNodeMap.values();
            for (StructNode structNode : this.structures) {
                if (!matchedStructNodes.contains(structNode)) {
                    // Unmatched structures are deleted through the UI before the wrapper is
                    // rebuilt without them.
                    removeStructNode(structNode);
                    structures2Remove.add(structNode);
                }
            }
        }
        boolean closeMapEditor = false;
        // Each matched pair is refreshed only if it differs; any refresh causes the map editor to
        // be closed.
        for (Map.Entry<IConnection, StructNode> entry : diConnection2StructNodeMap.entrySet()) {
            IConnection diConnection = entry.getKey();
            StructNode structNode = entry.getValue();

            name2StructNodeMap.put(diConnection.getName(), structNode);

            UpdateStructureTool updateStructureTool = new UpdateStructureTool(editor, project, structNode, diConnection);
            if (updateStructureTool.needUpdate()) {
                updateStructureTool.update();
                closeMapEditor = true;
            }
        }

        if (closeMapEditor) {
            // The editor is closed before the output structure is replaced and the map is saved.
            editor.closeMainNode(map, true);
        }

        if (updateWrapperStructure) {
            String wrapperStructPath = map.getOutputStruct().getResource().getProjectRelativePath().toString();
            // Removes the leading "Structures/" folder from the current output structure's path.
            String wrapperRelativePath = StringUtils.right(wrapperStructPath, wrapperStructPath.length()
                    - ("Structures".length() + 1));
            RuntimeEngineInternal runtimeEngine = editor.getRuntimeEngine();
            // With more than one connection, the new wrapper is named outputWrapper and placed in
            // the current output's folder. Each direct child of the output element then gets its
            // expression at index 5 set again, and a parse failure there is rethrown unchecked.
            if (diConnections.size() > 1) {
                wrapperRelativePath = new File(wrapperRelativePath).getParentFile().getPath() + File.separator + OUTPUT_WRAPPER;
                StructNode superStructure = StructFactory.createStructCollectionsAndWrap(runtimeEngine, wrapperRelativePath,
                        name2StructNodeMap);
                map.setOutputStruct(superStructure);
                // write expression again
                String writeURLText = "WriteURL([repName=\"AVRO\"],{URL})";
                MapElemNode outputMapElem = map.getOutputMapElem();
                for (Object structMapElementNodeObj : outputMapElem.getChildren()) {
                    MapElemNode structMapElementNode = (MapElemNode) structMapElementNodeObj;

                    try {
                        structMapElementNode.setExprText(5, writeURLText);
                    } catch (ExprParseException e) {
                        throw new RuntimeException(e);
                    }

                }
            } else if (!diConnections.isEmpty()) {
                wrapperRelativePath = new File(wrapperRelativePath).getParentFile().getPath() + File.separator
                        + diConnections.get(0).getName();
                StructNode superStructure = StructFactory.createStructCollection(runtimeEngine, wrapperRelativePath,
                        (StructNode) name2StructNodeMap.values().toArray()[0]);
                map.setOutputStruct(superStructure);
            }
            map.doSave(0);
        }
    }

    private void removeStructNode(StructNode structNode) {
        structNode.uiDelete();
    }

    /**
     * Builds the map's relative path without the "Maps/" prefix and the ".xml" suffix, e.g.
     * "Maps/job/m.xml" becomes "job/m". It then creates a Record structure from an Avro schema
     * generated from the connection's name and columns.
     */
    private StructNode createStructure(IConnection connection) {
        AvroRecordStructGenerator recordStructGen = StudioUtils.getRecordStructGenerator(this.node);

        String path = map.getResource().getProjectRelativePath().toString();
        String relativePath = StringUtils.right(path, path.length() - ("Maps".length() + 1));
        relativePath = relativePath.substring(0, relativePath.length() - ".xml".length());

        return StructUtils.createRecordStruct(this.editor.getEditorApi(), project, relativePath, connection,
                recordStructGen.getAvroSchema(connection.getName(), connection.getMetadataTable().getListColumns()).toString());

    }
}
