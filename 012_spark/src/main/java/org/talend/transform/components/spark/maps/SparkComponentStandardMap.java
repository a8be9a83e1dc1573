/*
 * Adapts a standard map tree to the Spark map interface. Each query finds the map's input or
 * output root element through StandardMapUtils. It then reads skip lines, the CSV header, Avro
 * schemas or sub-representation runtimes through RepRuntimeUtils and AvroRepSchemaUtils. The
 * schema check and resynchronization add Spark-specific cases and otherwise defer to
 * ComponentStandardMap.
 */
package org.talend.transform.components.spark.maps;

import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.rep.RepRuntimeUtils;
import com.valtano.transform.rep.avro.AvroRepSchemaUtils;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.RepTypeNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.eclipse.core.resources.IProject;
import org.talend.core.model.process.INode;
import org.talend.transform.components.ConnectionSyncStatus;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.IComponentProblemChecker;
import org.talend.transform.components.IConnectionContext;
import org.talend.transform.components.maps.ComponentStandardMap;
import org.talend.transform.components.spark.TDMExternalNode;
import org.talend.transform.components.spark.thmaprecord.THMapRecordComponent;
import org.talend.transform.components.spark.thmaprecord.THMapRecordComponentSynchronizer;
import org.talend.transform.components.utils.MultiConnectionStructCreator;
import org.talend.transform.components.utils.StandardMapUtils;

public class SparkComponentStandardMap extends ComponentStandardMap implements SparkComponentMap<MapNode> {

    public SparkComponentStandardMap(MapNode mapNode) {
        super(mapNode);
    }

    @Override
    public int getInputSkipLines() {
        return RepRuntimeUtils.getSkipLines(getMap());
    }

    @Override
    public String getCSVOutputHeader() {
        MapNode mapNode = getMap();
        // Output that is not CSV yields null instead of a header.
        if (RepRuntimeUtils.isCSVOutput(mapNode)) {
            return RepRuntimeUtils.getCSVOutputHeader(mapNode);
        }
        return null;
    }

    @Override
    public String getRootSchema(ConnectionType type) throws IOException {
        MapNode mapNode = getMap();
        Schema schema;
        // Any type other than IN, null included, reads the output schema; a missing schema becomes
        // an empty string, not null.
        if (ConnectionType.IN.equals(type)) {
            schema = AvroRepSchemaUtils.getInputSchema(mapNode);
        } else {
            schema = AvroRepSchemaUtils.getOutputSchema(mapNode);
        }
        return schema == null ? "" : schema.toString();
    }

    @Override
    public Map<String, String> getAvroMapElemsToSchemaString(ConnectionType type) throws IOException {
        MapNode mapNode = getMap();
        MapElemNode rootMapElem = StandardMapUtils.getCorrespondingMapElem(type, mapNode);
        // Returns an empty map, not null, when the type has no root element.
        if (rootMapElem == null) {
            return Collections.emptyMap();
        }
        return AvroRepSchemaUtils.getSubSchemas(rootMapElem);
    }

    @Override
    public List<String> getMapElemPaths(ConnectionType type, String... reps) {
        MapNode mapNode = getMap();
        MapElemNode rootMapElem = StandardMapUtils.getCorrespondingMapElem(type, mapNode);
        List<String> mapElemPaths = new LinkedList<>();
        if (rootMapElem == null) {
            return mapElemPaths;
        }
        Map<RuntimeElemNode, RepRuntime> mapSubRep = RepRuntimeUtils.getSubRepRuntimes(rootMapElem);
        // Null or empty reps mean no filter. Otherwise an entry is kept when its rep name equals
        // one of reps, ignoring case: reps {"avro"} keeps an entry whose rep is AVRO and drops one
        // whose rep is CSV.
        List<String> requiredReps = reps == null ? new ArrayList<>() : Arrays.asList(reps);
        for (Map.Entry<RuntimeElemNode, RepRuntime> entry : mapSubRep.entrySet()) {
            RuntimeElemNode elem = entry.getKey();
            RepRuntime value = entry.getValue();
            // Entries without a runtime add no path.
            if (value == null) {
                continue;
            }
            String rep = value.getName();
            if (!requiredReps.isEmpty() && !requiredReps.stream().anyMatch(in -> in.equalsIgnoreCase(rep))) {
                continue;
            }
            // Paths follow the iteration order of the map returned by getSubRepRuntimes.
            String path = elem.getPathToRoot();
            mapElemPaths.add(path);
        }
        return mapElemPaths;
    }

    @Override
    public boolean isSingleSchemaTypeConnection(ConnectionType type, String[] schemaReps) {
        MapNode mapNode = getMap();
        MapElemNode rootMapElem = StandardMapUtils.getCorrespondingMapElem(type, mapNode);
        // A type with no root element is never reported as having a single schema type.
        if (rootMapElem == null) {
            return false;
        }

        if (StandardMapUtils.isGeneratedPayloadNode(rootMapElem, schemaReps)) {
            return true;
        }

        // A root whose effective rep is not Avro counts as having a single schema type.
        if (!TDMExternalNode.isAvroRep(rootMapElem.getEffectiveRep().getRepType().getName())) {
            return true;
        }

        // We still need to check for a single root element such as '(0..*) row{...}' and '(0..n) tuple{...}'
        return super.isSingleSchemaTypeConnection(type, schemaReps);
    }

    @Override
    public EnumSet<ConnectionSyncStatus> resynchronize(String componentName, IConnectionContext connectionContext, INode node,
            IComponentProblemChecker<MapNode> problemChecker, RepTypeNode defaultRep, IProject project,
            String elementParameter, MultiConnectionStructCreator.IRecordStructCreator recordStructCreator) {
        // tHMapRecord synchronizes both input and output connections with its own synchronizer;
        // every other component uses the inherited resynchronization.
        if (THMapRecordComponent.COMPONENT_NAME.equals(componentName)) {
            THMapRecordComponentSynchronizer componentSynchronizer = new THMapRecordComponentSynchronizer(componentName,
                    connectionContext, node, problemChecker, defaultRep, project, elementParameter);
            return componentSynchronizer.synchronizeConnectionsToMap(this, new ConnectionType[] { ConnectionType.IN,
                    ConnectionType.OUT }, recordStructCreator);
        }
        return super.resynchronize(componentName, connectionContext, node, problemChecker, defaultRep, project, elementParameter,
                recordStructCreator);
    }

    @Override
    public boolean isShowStorageLevel() {
        MapNode mapNode = getMap();
        MapElemNode outputElementNode = StandardMapUtils.getCorrespondingMapElem(ConnectionType.OUT, mapNode);
        // No output element means no selector; two output sub-rep runtimes give true, one gives
        // false.
        if (outputElementNode == null) {
            return false;
        }
        // Store level should only be displayed when there are more than one rep
        if (RepRuntimeUtils.getSubRepRuntimes(outputElementNode).size() > 1) {
            return true;
        }
        return false;
    }
}
