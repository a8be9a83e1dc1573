/*
 * Builds an MqlSchema from a DSQLMapElem tree by running an MqlSchemaBuilder over a content
 * provider created from the same factory. Before each schema node is visited, a REF element is
 * replaced by the element its ref id names in the factory, so references are followed instead of
 * being visited themselves. An id the factory cannot resolve aborts the build with
 * IllegalArgumentException. The one-argument constructor leaves the interpreter context null.
 */
package org.talend.transform.dsql.map.editor.schema;

import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.impl.schema.MqlSchemaBuilder;
import org.talend.maplang.mql.interpreter.monitor.ProgressMonitor;
import org.talend.maplang.mql.interpreter.schema.MqlSchema;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemType;
import org.talend.transform.dsql.map.model.DSQLMapRef;

public class DsqlMapElemToMqlSchemaGenerator {

    private MqlSchemaBuilder<DSQLMapElem> mqlSchemaBuilder;

    private DsqlMapElemContentProvider contentProvider;

    private DSQLMapElemFactory factory;

    private MqlInterpreterContext context;

    public DsqlMapElemToMqlSchemaGenerator(DSQLMapElemFactory factory) {
        this(factory, null);
    }

    public DsqlMapElemToMqlSchemaGenerator(DSQLMapElemFactory factory, MqlInterpreterContext context) {
        this.factory = factory;
        this.context = context;
        this.contentProvider = new DsqlMapElemContentProvider(this.factory);
    }

    public MqlSchema getMqlSchema(DSQLMapElem base) {
        // A new anonymous builder is created on every call and stored in the field, so the field
        // only ever holds the builder of the latest call.
        this.mqlSchemaBuilder = new MqlSchemaBuilder<DSQLMapElem>(this.context, this.contentProvider) {

            @Override
            protected void visitSchema(DSQLMapElem base, ProgressMonitor monitor) {
                DSQLMapElem elem = base;

                if(base.getElemType() == DSQLMapElemType.REF) {
                    elem = DsqlMapElemToMqlSchemaGenerator.this.factory.get(((DSQLMapRef)base).getRefId());

                    if(elem == null) {
                        throw new IllegalArgumentException();
                    }
                }

                super.visitSchema(elem, monitor);
            }

        };

        return this.mqlSchemaBuilder.buildMqlSchema(base);
    }

}
