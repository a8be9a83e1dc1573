// Stand-in for the DSQL language library (not served): the schema configuration under the package name of the second generation.
package org.talend.maplang.mql.interpreter.schema;

public interface SchemaConfig<S> extends org.talend.maplang.mql.schema.SchemaConfig<S> {
}
