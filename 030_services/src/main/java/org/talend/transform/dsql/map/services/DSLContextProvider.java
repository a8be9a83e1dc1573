/*
 * Builds expression-language contexts for DSQL maps. Each call creates a new ExprLangContext and
 * lets the MapLang interpreter fill it with its functions. It then drops the filtered names and
 * overlays the transform functions. The DSQL query contexts wrap such a context in an internal
 * interpreter context, either one built here or one the caller supplies.
 */
package org.talend.transform.dsql.map.services;

import java.util.Map;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;
import org.talend.maplang.el.interpreter.impl.ExprInterpreterImpl;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.transform.dsql.function.TransformFunctionProvider;
import org.talend.transform.dsql.map.services.internal.InternalMqlInterpreterContext;

public class DSLContextProvider {
    /**
     * Lowercased so that remove() matches the map keys exactly; EXCLUDED_FUNCTIONS refers to this
     * same array instance.
     */
    private static final String [] FILTERED_FUNCTIONS = new String [] { "evalPath".toLowerCase() };

    /**
     * The functions the functions view leaves out of its catalogue.
     */
    public static final String [] EXCLUDED_FUNCTIONS = FILTERED_FUNCTIONS;

    /**
     * The context of getDselContext() without the functions named (lowercased, as the function map's keys are).
     */
    public static ExprLangContext getDselContext (String... excludedFunctions) {
        ExprLangContext dselCtx = getDselContext();
        for (String excludedFunction : excludedFunctions) {
            // Names not present in the map are ignored. This removal runs after the transform
            // functions were added, so a transform function with an excluded name is dropped too.
            dselCtx.getFunctions().remove(excludedFunction);
        }
        return dselCtx;
    }

    public static ExprLangContext getDselContext () {
        ExprLangContext dselCtx = new ExprLangContext();
        // Must run before filterFunctions, because it fills the function map that filtering edits.
        ExprInterpreterImpl.initContext(dselCtx);

        // Filtering runs before putAll, so a transform function named like a filtered one is kept.
        filterFunctions (dselCtx);

        // Transform functions replace any MapLang function of the same name
        dselCtx.getFunctions().putAll(TransformFunctionProvider.get());

        return dselCtx;
    }

    private static void filterFunctions(ExprLangContext dselCtx) {
        Map<String, ExprLangFunction> functions = dselCtx.getFunctions();
        for (String filteredFuncName : FILTERED_FUNCTIONS) {
            functions.remove (filteredFuncName);
        }
    }
    
    public static MqlInterpreterContext getDsqlContext () {
        return new InternalMqlInterpreterContext (getDselContext());
    }

    /**
     * The given context is used as is, for example one returned by
     * getDselContext(excludedFunctions).
     */
    public static MqlInterpreterContext getDsqlContext (ExprLangContext dselContext) {
        return new InternalMqlInterpreterContext (dselContext);
    }
}
