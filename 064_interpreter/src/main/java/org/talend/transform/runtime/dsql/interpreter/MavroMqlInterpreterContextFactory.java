/*
 * Static factory for MavroMqlInterpreterContext; both creation routes end in the single
 * constructor call in the one-argument overload.
 */
package org.talend.transform.runtime.dsql.interpreter;

import org.talend.maplang.el.interpreter.api.ExprLangContext;

public class MavroMqlInterpreterContextFactory {

    /*
     * Create a context without an expression language context
     */
    public static MavroMqlInterpreterContext create() {
        // Delegates with null instead of constructing directly, so context creation stays in one
        // place.
        return MavroMqlInterpreterContextFactory.create(null);
    }

    public static MavroMqlInterpreterContext create(final ExprLangContext exprLangContext) {
        return new MavroMqlInterpreterContext(exprLangContext);
    }

}
