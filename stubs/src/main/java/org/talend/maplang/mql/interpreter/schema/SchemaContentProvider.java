// Stand-in for the DSQL language library (not served): reads a schema of another kind (Avro, map elements ...), so that
// MqlSchemaBuilder types it as an MqlSchema.
package org.talend.maplang.mql.interpreter.schema;

import java.util.List;

public interface SchemaContentProvider<T> {

	boolean hasName(T schema);

	String getName(T schema, boolean qualifiedName);

	boolean isRecord(T schema);

	boolean isArray(T schema);

	boolean isMap(T schema);

	boolean isChoice(T schema);

	boolean isEnum(T schema);

	boolean isPrimitive(T schema);

	/** The schema with what does not change its type taken off (an optional wrapper, a reference). */
	T clean(T schema);

	List<String> getFieldNames(T record);

	T getFieldSchema(T record, String name);

	int getFieldIndex(T record, String name);

	/** The name of the field in DSQL paths. */
	String getDsqlFieldName(T record, String name);

	/** The name of the field in the data (an XML name, a JSON key ...). */
	String getOriginalFieldName(T record, String name);

	boolean isOptionalField(T record, String name);

	T getElementType(T array);

	T getValueType(T map);

	/** The record of the key and value of an entry, or null for the plain key/value record. */
	T getMapEntrySchema(T map);

	int getNbrOfAlternatives(T choice);

	T getAlternativeSchema(T choice, int alternativeIndex);

	T getSymbolType(T enumeration);

	List<String> getSymbols(T enumeration);

	MqlSchema.SchemaType getPrimitiveType(T primitive);

	int getDecimalScale(T decimal);
}
