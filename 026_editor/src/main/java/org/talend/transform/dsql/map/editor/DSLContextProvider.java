/*
 * Builds the expression-language contexts the map editor uses. It makes a DSEL context with the
 * standard functions, drops the filtered names, then adds the DSQL functions. It wraps that
 * context, or one the caller supplies, in a DSQL interpreter context. Each call creates new
 * objects, so callers never share a function map.
 */
package org.talend.transform.dsql.map.editor;

import java.util.Map;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.interpreter.impl.ExprInterpreterImpl;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.transform.dsql.function.TransformFunctionProvider;
import org.talend.transform.dsql.map.editor.utils.InternalMqlInterpreterContext;

public class DSLContextProvider {

    /**
     * The name is lowercased here, so removal matches only a map key spelled exactly that way.
     */
    private static final String[] FILTERED_FUNCTIONS = {"evalPath".toLowerCase()};

    public static ExprLangContext getDselContext() {
        ExprLangContext dselCtx = new ExprLangContext();
        // add DSEL standard functions
        ExprInterpreterImpl.initContext(dselCtx);
        // Filtering runs before the DSQL functions are added, so a DSQL function with a filtered
        // name would still be kept.
        filterFunctions(dselCtx);

        // add DSQL standard functions
        dselCtx.getFunctions().putAll(TransformFunctionProvider.get());

        return dselCtx;
    }

    private static void filterFunctions(ExprLangContext dselCtx) {
        Map<String, ExprLangFunction> functions = dselCtx.getFunctions();
        for (String filteredFuncName : FILTERED_FUNCTIONS) {
            functions.remove(filteredFuncName);
        }
    }

    public static MqlInterpreterContext getDsqlContext() {
        return new InternalMqlInterpreterContext(getDselContext());
    }

    public static MqlInterpreterContext getDsqlContext(ExprLangContext dselContext) {
        return new InternalMqlInterpreterContext(dselContext);
    }
}
