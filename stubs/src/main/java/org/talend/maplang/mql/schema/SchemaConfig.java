// Stand-in for the DSQL language library (not served): how the schemas of one kind (Avro, map elements ...) are read.
package org.talend.maplang.mql.schema;

import org.talend.maplang.mql.interpreter.schema.SchemaContentProvider;

public interface SchemaConfig<S> {

	/** Reads a schema of this kind, to type it as an MqlSchema. */
	SchemaContentProvider<S> getSchemaContentProvider();
}
