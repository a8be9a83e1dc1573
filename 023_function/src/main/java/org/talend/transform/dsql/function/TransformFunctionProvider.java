package org.talend.transform.dsql.function;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.maplang.el.interpreter.api.ExprLangFunction;

public class TransformFunctionProvider {

    private static final String FN_DATABASE = "database";

    /**
     * @return A map of functions managed by this module, the key is supposed to be the function name, lower case, the value
     * is the function to be called.
     */
    public static Map<String, ExprLangFunction> get() {
        List<ExprLangFunction> functions = new ArrayList<>();
        // General stuff
        functions.add(new GetContextVariable());
        functions.add(new GetMapProperty());
        functions.add(new JavaCall());
        functions.add(new JavaNew());

        // Database related
        functions.add(new DatabaseLookup());
        functions.add(new DatabaseLookupAndUpdate());
        functions.add(new DatabaseUpdateAndLookup());

        // External map
        functions.add(new GetValueFromExternalMap());
        functions.add(new PutValueToExternalMap());

        return toMap(functions);
    }

    private static Map<String, ExprLangFunction> toMap(List<ExprLangFunction> functions) {
        Map<String, ExprLangFunction> res = new LinkedHashMap<>();
        // Keys are lower-cased so lookups can ignore case. If two functions share a name up to
        // case, the later one replaces the earlier but keeps the earlier one's position in
        // iteration order.
        functions.forEach(f -> res.put(f.getName().toLowerCase(), f));
        return res;
    }

    /**
     * Tells whether a function name designates a database function.
     *
     * @param functionName The function name to check.
     * @return <code>true</code> if function a database function, otherwise returns false
     */
    public static boolean isDatabaseFunction(String functionName) {
        // This is a case-insensitive prefix test: any name beginning with "database", e.g.
        // "DATABASEx", matches. A null name gives false instead of throwing.
        return functionName != null && functionName.toLowerCase().startsWith(FN_DATABASE);
    }
}
