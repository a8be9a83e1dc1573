package org.talend.transform.map.dsqlgen;

import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.expr.ExprUtils;
import com.valtano.transform.map.MapElemNode;

import java.util.HashSet;
import java.util.Set;

import org.talend.transform.map.dselgen.DSELGenerator;

public class DSQLGeneratorNameResolver {

    /**
     * A set of unique name used as GROUP AS names
     */
    private final Set<String> _groupAsNames = new HashSet<>();

    /**
     * A set of unique name used as loop var names
     */
    private final Set<String> _loopVarNames = new HashSet<>();

    public DSQLGeneratorNameResolver() {
    }

    public String uniqueGroupAsName(String hint) {
        return "g_" + uniqueName(_groupAsNames, hint);
    }

    /**
     * The hint is normalized first, then suffixed on collision: three hints "item" give "item",
     * "item_1", "item_2". Group-as and loop variable names use separate sets, so the same base may
     * appear in both.
     */
    private String uniqueName(Set<String> names, String hint) {
        // Normalize name
        hint = DSELGenerator.toDSELName(hint);

        String s = hint;
        int i = 0;
        while (names.contains(s)) {
            s = hint + "_" + ++i;
        }
        names.add(s);

        return s;
    }

    /**
     * Compute a recordGroupBy alias for the given loopExpr. BEWARE : the alias name must be unique in the whole query.
     * 
     * @param loopExpr
     * @return
     */
    public String genGroupAsName(ExprNode loopExpr) {
        String hint = ExprUtils.getDistinctDirectChildElem(loopExpr);
        // Null when the loop has no distinct direct child element; no name is reserved then.
        return hint == null ? hint : uniqueGroupAsName(hint);
    }

    public String genLoopVarName(ExprNode loopExpr) {
        MapElemNode inputMapElem = ExprUtils.getLoopingMapElem(loopExpr);
        // Falls back to the expression's own name when no looping input element is found.
        String hint = inputMapElem == null ? loopExpr.getName() : inputMapElem.getLocalName();
        return "$" + uniqueName(_loopVarNames, hint);
    }
}
