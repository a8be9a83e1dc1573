package org.talend.transform.dsql.map.editor;

import java.util.Map;

import org.talend.maplang.el.interpreter.api.RenriBexContext;
import org.talend.maplang.el.interpreter.api.RenriBexFunction;
import org.talend.maplang.el.interpreter.impl.ExprInterpreterImpl;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.transform.dsql.function.TransformFunctionProvider;
import org.talend.transform.dsql.map.editor.utils.InternalMqlInterpreterContext;

public class DSLContextProvider {

    /**
     * Names are lowercased here, and removal matches map keys exactly, so each entry must equal
     * the key as stored.
     */
    private static final String[] FILTERED_FUNCTIONS = {"evalPath".toLowerCase()};

    public static RenriBexContext getDselContext() {
        RenriBexContext dselCtx = new RenriBexContext();
        // add DSEL standard functions
        ExprInterpreterImpl.initContext(dselCtx);
        // Filtering runs before the DSQL functions are added, so a DSQL function with a filtered
        // name is kept.
        filterFunctions(dselCtx);

        // add DSQL standard functions
        dselCtx.getFunctions().putAll(TransformFunctionProvider.get());

        return dselCtx;
    }

    private static void filterFunctions(RenriBexContext dselCtx) {
        Map<String, RenriBexFunction> functions = dselCtx.getFunctions();
        for (String filteredFuncName : FILTERED_FUNCTIONS) {
            functions.remove(filteredFuncName);
        }
    }

    public static MqlInterpreterContext getDsqlContext() {
        // Builds a new DSEL context on every call; the other overload reuses the given one.
        return new InternalMqlInterpreterContext(getDselContext());
    }

    public static MqlInterpreterContext getDsqlContext(RenriBexContext dselContext) {
        return new InternalMqlInterpreterContext(dselContext);
    }
}
