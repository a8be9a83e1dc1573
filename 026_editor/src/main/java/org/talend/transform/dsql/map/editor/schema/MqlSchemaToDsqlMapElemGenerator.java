/*
 * Turns an MqlSchema back into a DSQLMapElem tree: each call wraps the single
 * DsqlMapElemSchemaBuilder, made from the factory at construction, in a fresh CustomSchemaBuilder
 * with a null context and returns what it builds.
 */
package org.talend.transform.dsql.map.editor.schema;

import org.talend.maplang.mql.interpreter.impl.schema.CustomSchemaBuilder;
import org.talend.maplang.mql.interpreter.schema.MqlSchema;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;

public class MqlSchemaToDsqlMapElemGenerator {

    private DsqlMapElemSchemaBuilder dsqlMapElemBuilder;
    
    public MqlSchemaToDsqlMapElemGenerator(DSQLMapElemFactory factory) {
        this.dsqlMapElemBuilder = new DsqlMapElemSchemaBuilder(factory);
    }

    public DSQLMapElem getDsqlMapElem (MqlSchema mqlSchema) {
        final CustomSchemaBuilder<DSQLMapElem> builder = new CustomSchemaBuilder<DSQLMapElem>(null, dsqlMapElemBuilder);
        return builder.buildSchema(mqlSchema);
    }

}
