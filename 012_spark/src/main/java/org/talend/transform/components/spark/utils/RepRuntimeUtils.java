/*
 * Finds and prepares representation runtimes for a map's input, its output, or its nested
 * URL-writing elements, and reads how many leading rows a delimited input skips. Each runtime
 * returned has had setUpRows called on the element it belongs to, so callers receive it prepared
 * for that element. Sub-runtimes are gathered by a recursive walk into an insertion-ordered map.
 */
package org.talend.transform.components.spark.utils;

import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.RuntimeElemNodeImpl;
import com.valtano.transform.runtime.rep.DelimitedRepRuntimeImpl;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.StructNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class RepRuntimeUtils {

	private RepRuntimeUtils() {
	}

	/**
	 * Returns null when the map has no effective input runtime, and calls setUpRows only on a
	 * non-null one.
	 */
	public static RepRuntime getInputRepRuntime(MapNode mapNode) {
		RepRuntime repRuntime = mapNode.getEffectiveInputRepRuntime();
		if (repRuntime == null) {
			return null;
		}
		repRuntime.setUpRows(mapNode.getInputMapElem());
		return repRuntime;
	}

	public static RepRuntime getOutputRepRuntime(MapNode mapNode) {
		RepRuntime repRuntime = mapNode.getEffectiveOutputRepRuntime();
		if (repRuntime == null) {
			return null;
		}
		repRuntime.setUpRows(mapNode.getOutputMapElem());
		return repRuntime;
	}

	public static RepRuntime getSubRepRuntime(RuntimeElemNodeImpl elemNode) {
		RepRuntime repRuntime = elemNode.getEffectiveIoRep(0, true);
		repRuntime.setUpRows(elemNode);
		return repRuntime;
	}

	/**
	 * LinkedHashMap keeps the walk's depth-first order, which callers such as folder-list building
	 * pass through.
	 */
	public static Map<RuntimeElemNode, RepRuntime> getSubRepRuntimes(RuntimeElemNodeImpl elemNode) {
		Map<RuntimeElemNode, RepRuntime> repRuntimes = new LinkedHashMap<RuntimeElemNode, RepRuntime>();

		addSubRepRuntimes(elemNode, repRuntimes);

		return repRuntimes;
	}

	// Collects, depth first, every element whose expressions write to a URL
	private static void addSubRepRuntimes(RuntimeElemNodeImpl elemNode, Map<RuntimeElemNode, RepRuntime> repRuntimes) {
		// An element with several WriteURL expressions is looked up once per match, and the last
		// result replaces the earlier one under the same key. Its first position in the order is
		// kept.
		for (String exprText : elemNode.getExprTexts()) {
			if (exprText != null && exprText.startsWith("WriteURL")) {
				RepRuntime repRuntime = getSubRepRuntime(elemNode);
				repRuntimes.put(elemNode, repRuntime);
			}
		}

		// Only RuntimeElemNodeImpl children are descended into; other child types are skipped.
		for (Object child : elemNode.getChildren()) {
			if (child instanceof RuntimeElemNodeImpl) {
				addSubRepRuntimes((RuntimeElemNodeImpl) child, repRuntimes);
			}
		}

	}

	/**
	 * Non-delimited runtimes, and null, give 0 because instanceof fails. A delimited runtime
	 * returns its own skip count, for example 1 for a single header row.
	 */
	private static int getSkipLines(RepRuntime rep) {
		return rep instanceof DelimitedRepRuntimeImpl ? ((DelimitedRepRuntimeImpl) rep).getNumRowsSkip() : 0;
	}

	public static int getSkipLines(MapNode mNode) {
		return getSkipLines(mNode.getEffectiveInputRepRuntime());
	}

	public static int getSkipLines(StructNode sNode) {
		return getSkipLines(sNode.getEffectiveRepRuntime());
	}

}
