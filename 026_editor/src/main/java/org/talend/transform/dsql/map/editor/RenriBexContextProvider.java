package org.talend.transform.dsql.map.editor;

import java.util.Map;

import org.talend.maplang.el.interpreter.api.RenriBexContext;
import org.talend.maplang.el.interpreter.api.RenriBexFunction;
import org.talend.maplang.el.interpreter.impl.ExprInterpreterImpl;
import org.talend.transform.dsql.function.TransformFunctionProvider;

public class RenriBexContextProvider {

    /**
     * Lowercased, since Map.remove only matches keys with the exact same case.
     */
    private static final String[] FILTERED_FUNCTIONS = {
            "evalPath".toLowerCase()
    };

    public static RenriBexContext get() {

        RenriBexContext dselCtx = new RenriBexContext();
        ExprInterpreterImpl.initContext(dselCtx);
        // Filtering runs before the transform functions are added, so a provider function with a
        // filtered name is kept.
        filterFunctions(dselCtx);
        dselCtx.getFunctions().putAll(TransformFunctionProvider.get());

        return dselCtx;
    }

    private static void filterFunctions(RenriBexContext dselCtx) {
        Map<String, RenriBexFunction> functions = dselCtx.getFunctions();
        for (String filteredFuncName : FILTERED_FUNCTIONS) {
            functions.remove(filteredFuncName);
        }
    }
}
