/*
 * Converts an MqlSchema back into a DSQLMapElem by running CustomSchemaBuilder with a
 * DsqlMapElemSchemaBuilder bound to the given factory.
 */
package org.talend.transform.dsql.map.services.schema;

import org.talend.maplang.mql.interpreter.impl.schema.CustomSchemaBuilder;
import org.talend.maplang.mql.schema.MqlSchema;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;

public class MqlSchemaToDsqlMapElemGenerator {

    /**
     * Created once and reused by every getDsqlMapElem call.
     */
    private DsqlMapElemSchemaBuilder dsqlMapElemBuilder;

    public MqlSchemaToDsqlMapElemGenerator(DSQLMapElemFactory factory) {
        this.dsqlMapElemBuilder = new DsqlMapElemSchemaBuilder(factory);
    }

    public DSQLMapElem getDsqlMapElem(MqlSchema mqlSchema) {
        // A fresh CustomSchemaBuilder per call, given a null first argument.
        CustomSchemaBuilder<DSQLMapElem> builder = new CustomSchemaBuilder<DSQLMapElem>(null, this.dsqlMapElemBuilder);
        return builder.buildSchema(mqlSchema);
    }

}
