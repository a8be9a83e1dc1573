/*
 * Derives Avro schemas for a map's input side, its output side, or its sub-elements. Each lookup
 * first obtains a representation runtime through RepRuntimeUtils and proceeds only when it is an
 * Avro runtime, asking that runtime for the schema of the matching element. Non-Avro cases yield
 * null or are skipped.
 */
package org.talend.transform.components.spark.utils;

import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.RuntimeElemNodeImpl;
import com.valtano.transform.runtime.rep.AvroRepRuntimeImpl;
import com.valtano.transform.runtime.rep.RepRuntime;

import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;

public class AvroSchemaUtils {

	private AvroSchemaUtils() {
	}

	/**
	 * Returns null when the output runtime is absent or not Avro.
	 */
	public static Schema getOutputSchema(MapNode mapNode) {
		RepRuntime rep = RepRuntimeUtils.getOutputRepRuntime(mapNode);
		if (rep == null || !(rep instanceof AvroRepRuntimeImpl)) {
			return null;
		}
		return getSchema(mapNode.getOutputMapElem(), (AvroRepRuntimeImpl) rep);
	}

	public static Schema getInputSchema(MapNode mapNode) {
		RepRuntime rep = RepRuntimeUtils.getInputRepRuntime(mapNode);
		if (rep == null || !(rep instanceof AvroRepRuntimeImpl)) {
			return null;
		}
		return getSchema(mapNode.getInputMapElem(), (AvroRepRuntimeImpl) rep);
	}

	/**
	 * Maps each URL-writing sub-element's path-to-root to its schema as JSON text from
	 * Schema.toString; elements with non-Avro runtimes are left out, so the result may be empty.
	 */
	public static Map<String, String> getSubSchemas(RuntimeElemNodeImpl elemNode) {
		Map<String, String> result = new HashMap<>();
		Map<RuntimeElemNode, RepRuntime> repRuntimes = RepRuntimeUtils.getSubRepRuntimes(elemNode);
		for (Map.Entry<RuntimeElemNode, RepRuntime> entry : repRuntimes.entrySet()) {
			if (entry.getValue() instanceof AvroRepRuntimeImpl) {
				Schema schema = getSchema(entry.getKey(), (AvroRepRuntimeImpl) entry.getValue());
				result.put(entry.getKey().getPathToRoot(), schema.toString());
			}
		}
		return result;
	}

	public static Schema getSchema(RuntimeElemNode elemNode, AvroRepRuntimeImpl rep) {
		return rep.getSchema(elemNode);
	}

}
