package org.talend.transform.runtime.dsql.interpreter;

import org.talend.maplang.el.interpreter.api.RenriBexContext;

public class MavroMqlInterpreterContextFactory {

    /*
     * Create a context without an expression language context
     */
    public static MavroMqlInterpreterContext create() {
        return MavroMqlInterpreterContextFactory.create(null);
    }

    /**
     * Hands the context straight to the constructor; null is allowed, since create() relies on it.
     */
    public static MavroMqlInterpreterContext create(final RenriBexContext renriBexContext) {
        return new MavroMqlInterpreterContext(renriBexContext);
    }

}
