/*
 * Satisfies the MQL interpreter's IO configuration contract without supplying any IO. setup
 * accepts the context and does nothing, and every getter throws UnsupportedOperationException: the
 * datum config, reader, writer, schema cache and schema config. Callers must therefore never ask
 * this class for these objects.
 */
package org.talend.transform.dsql.map.services.internal;

import org.talend.maplang.mql.datum.DatumConfig;
import org.talend.maplang.mql.datum.MqlReader;
import org.talend.maplang.mql.datum.MqlWriter;
import org.talend.maplang.mql.interpreter.MqlIOConfig;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.schema.SchemaCache;
import org.talend.maplang.mql.schema.SchemaConfig;

public class InternalMqlIOConfig implements MqlIOConfig {

    /**
     * Leaves the context untouched because this class holds no state to prepare.
     */
    @Override
    public void setup(MqlInterpreterContext context) {

    }

    @Override
    public DatumConfig getDatumConfig() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MqlReader getMqlReader() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MqlWriter getMqlWriter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public SchemaCache<?> getSchemaCache() {
        throw new UnsupportedOperationException();
    }

    @Override
    public SchemaConfig<?> getSchemaConfig() {
        throw new UnsupportedOperationException();
    }

}
