// Stand-in for the DSQL language library (not served): the MqlSchemas already typed from schemas of one kind.
package org.talend.maplang.mql.schema;

public interface SchemaCache<S> {

	MqlSchema getMqlSchema(S schema);

	void putMqlSchema(S schema, MqlSchema mqlSchema);

	void clear();
}
