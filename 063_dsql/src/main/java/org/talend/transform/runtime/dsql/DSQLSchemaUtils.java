package org.talend.transform.runtime.dsql;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;

/**
 * The schemas of the data a DSQL script receives.
 */
public final class DSQLSchemaUtils {

	private DSQLSchemaUtils() {
	}

	/**
	 * The root record of rows: a record named like the input's Avro record whose one field, named
	 * like the input in the script, is the array of the rows.
	 */
	public static Schema toRootSchema(String avroRootName, String dsqlRootName, Schema rowSchema) {
		return SchemaBuilder.record(avroRootName).namespace(rowSchema.getNamespace()).fields().name(dsqlRootName)
				.type(wrapSchemaAsArray(rowSchema)).noDefault().endRecord();
	}

	public static Schema wrapSchemaAsArray(Schema schema) {
		return Schema.createArray(schema);
	}
}
