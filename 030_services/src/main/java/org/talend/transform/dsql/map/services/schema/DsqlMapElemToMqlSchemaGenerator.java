/*
 * Converts a DSQLMapElem tree into an MqlSchema by running MqlSchemaBuilder with a
 * DsqlMapElemContentProvider built from the same factory. The builder is subclassed so that any
 * REF element it visits is swapped for the element the factory returns for its reference id before
 * normal visiting goes on. The interpreter context is optional and is handed to the builder
 * unchanged.
 */
package org.talend.transform.dsql.map.services.schema;

import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.impl.schema.MqlSchemaBuilder;
import org.talend.maplang.mql.interpreter.monitor.ProgressMonitor;
import org.talend.maplang.mql.interpreter.schema.MqlSchema;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapRef;

public class DsqlMapElemToMqlSchemaGenerator {

    /**
     * Recreated on each getMqlSchema call, so only the most recent builder is kept here.
     */
    private MqlSchemaBuilder<DSQLMapElem> mqlSchemaBuilder;

    private DsqlMapElemContentProvider contentProvider;

    private DSQLMapElemFactory factory;

    private MqlInterpreterContext context;

    public DsqlMapElemToMqlSchemaGenerator(DSQLMapElemFactory factory) {
        // The builder then receives a null interpreter context.
        this(factory, null);
    }

    public DsqlMapElemToMqlSchemaGenerator(DSQLMapElemFactory factory, MqlInterpreterContext context) {
        this.factory = factory;
        this.context = context;
        this.contentProvider = new DsqlMapElemContentProvider(factory);
    }

    public MqlSchema getMqlSchema(final DSQLMapElem base) {
        this.mqlSchemaBuilder = new MqlSchemaBuilder<DSQLMapElem>(this.context, this.contentProvider) {

            @Override
            protected void visitSchema(DSQLMapElem base, ProgressMonitor monitor) {
                DSQLMapElem elem = base;
                // references are resolved to the element they point to
                if (base.getElemType() == DSQLMapElemType.REF) {
                    // Uses the same factory that backs the content provider, so lookups and
                    // content agree.
                    elem = DsqlMapElemToMqlSchemaGenerator.this.factory.get(((DSQLMapRef) base).getRefId());
                    if (elem == null) {
                        // A reference whose id the factory does not know stops the whole schema
                        // build.
                        throw new IllegalArgumentException();
                    }
                }
                super.visitSchema(elem, monitor);
            }

        };
        // Building starts from the given element, which may itself be a REF and is then resolved
        // first.
        return mqlSchemaBuilder.buildMqlSchema(base);
    }

}
