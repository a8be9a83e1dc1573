/*
 * Interpreter context bound to Avro Schema as its schema type, passing an optional
 * expression-language context to the base class; the no-argument constructor passes null. Both
 * configuration factory methods throw UnsupportedOperationException, so any base-class path that
 * calls either of them fails.
 */
package org.talend.transform.dsql.map.editor.utils;

import org.apache.avro.Schema;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.mql.interpreter.datum.DatumConfig;
import org.talend.maplang.mql.interpreter.impl.BaseMqlInterpreterContext;
import org.talend.maplang.mql.interpreter.schema.SchemaConfig;

/**
 * Internal extension of {@link BaseMqlInterpreterContext} for Avro {@link Schema}.
 * 
 */
public class InternalMqlInterpreterContext extends BaseMqlInterpreterContext<Schema> {

    public InternalMqlInterpreterContext() {
        this(null);
    }

    public InternalMqlInterpreterContext(ExprLangContext exprLangContext) {
        super(exprLangContext);
    }

    @Override
    protected DatumConfig createDatumConfig() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected SchemaConfig<Schema> createSchemaConfig() {
        throw new UnsupportedOperationException();
    }

}
