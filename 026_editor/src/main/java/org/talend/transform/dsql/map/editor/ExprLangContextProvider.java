/*
 * Builds a new expression-language context with the interpreter's default functions, minus the
 * names in FILTERED_FUNCTIONS, plus the transform functions, which are added last so they can
 * still supply a filtered name.
 */
package org.talend.transform.dsql.map.editor;

import java.util.Map;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.interpreter.impl.ExprInterpreterImpl;
import org.talend.transform.dsql.function.TransformFunctionProvider;

public class ExprLangContextProvider {

    /**
     * Removal is an exact key match, so these lowercased names must match the map's keys.
     */
    private static final String[] FILTERED_FUNCTIONS = {
            "evalPath".toLowerCase()
    };

    public static ExprLangContext get() {

        ExprLangContext dselCtx = new ExprLangContext();
        ExprInterpreterImpl.initContext(dselCtx);
        // Runs after initContext fills the map; run earlier, it would have nothing to remove.
        filterFunctions(dselCtx);
        dselCtx.getFunctions().putAll(TransformFunctionProvider.get());

        return dselCtx;
    }

    private static void filterFunctions(ExprLangContext dselCtx) {
        Map<String, ExprLangFunction> functions = dselCtx.getFunctions();
        for (String filteredFuncName : FILTERED_FUNCTIONS) {
            functions.remove(filteredFuncName);
        }
    }
}
