// Stand-in for the host's representations: helpers on the representations of maps
package com.valtano.transform.rep;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import com.valtano.base.BaseNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.RuntimeElemNodeImpl;
import com.valtano.transform.runtime.rep.DelimitedRepRuntimeImpl;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.StructNode;

public class RepRuntimeUtils {

    private RepRuntimeUtils() {
    }

    /**
     * The last map of a chain of maps (each running on the output of the one before).
     */
    public static MapNode getFinalMapNode(MapNode map) {
        MapNode last = map;
        while (last.getNextMap() != null) {
            last = last.getNextMap();
        }
        return last;
    }

    public static int getSkipLines(MapNode map) {
        return getSkipLines(map.getEffectiveInputRepRuntime());
    }

    public static int getSkipLines(StructNode struct) {
        return getSkipLines(struct.getEffectiveRepRuntime());
    }

    private static int getSkipLines(RepRuntime rep) {
        return rep instanceof DelimitedRepRuntimeImpl ? ((DelimitedRepRuntimeImpl) rep).getNumRowsSkip() : 0;
    }

    public static boolean isCSVOutput(MapNode map) {
        RepRuntime rep = getFinalMapNode(map).getEffectiveOutputRepRuntime();
        return rep != null && rep.getRepType().getTypeNumber() == 183;
    }

    /**
     * The names of the primitives of the output's record, separated by commas.
     */
    public static String getCSVOutputHeader(MapNode map) {
        MapElemNode out = getFinalMapNode(map).getOutputMapElem();
        RepRuntime rep = getFinalMapNode(map).getEffectiveOutputRepRuntime();
        RuntimeElemNode record = rep == null || out == null || out.getStructElem() == null ? out
                : rep.calcRecord(out.getStructElem());
        StringJoiner header = new StringJoiner(",");
        if (record != null) {
            for (RuntimeElemNode child : record.getVisibleChildren()) {
                if (child.isPrimitive()) {
                    header.add(child.getName());
                }
            }
        }
        return header.toString();
    }

    /**
     * The elements (depth first) whose output expression writes with a representation of their
     * own, with that representation.
     */
    public static Map<RuntimeElemNode, RepRuntime> getSubRepRuntimes(MapElemNode elem) {
        Map<RuntimeElemNode, RepRuntime> res = new LinkedHashMap<>();
        addSubRepRuntimes(elem, res);
        return res;
    }

    private static void addSubRepRuntimes(RuntimeElemNodeImpl elem, Map<RuntimeElemNode, RepRuntime> res) {
        String io = elem.getExprText(5);
        if (io != null && io.startsWith("WriteURL")) {
            RepRuntime rep = elem.getEffectiveIoRep(0, true);
            if (rep != null) {
                rep.setUpRows(elem);
                res.put(elem, rep);
            }
        }
        for (BaseNode child : elem.getChildren()) {
            if (child instanceof RuntimeElemNodeImpl) {
                addSubRepRuntimes((RuntimeElemNodeImpl) child, res);
            }
        }
    }
}
