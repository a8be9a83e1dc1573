/*
 * Static helpers over Avro Schema objects: loading a schema from an InputSource, file or stream,
 * classifying schemas, reading custom "talend.*" properties and logical types, and building names
 * that do not collide. Loading peeks at the first bytes of a byte stream. A stream that opens with
 * the Avro container marker yields the schema stored in its header; any other stream is parsed as
 * JSON schema text. Most classifiers rest on isOptional and getOptionalSchema: a two-member union
 * with null is "optional", and any other union is a "choice". The naming helpers keep their
 * history in a map or list that the caller owns and passes in on each call.
 */
package org.talend.transform.avro;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.file.DataFileStream;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.DatumReader;
import org.codehaus.jackson.JsonNode;
import org.xml.sax.InputSource;

public class AvroSchemaUtils {
	
	/**
	 * Logical types are matched on the string value of the "logicalType" property, while decimal
	 * precision and scale are read as JSON values.
	 */
	public static final String LOGICAL_TYPE_PROP = "logicalType";
	public static final String LOGICAL_TYPE_DECIMAL = "decimal";
	public static final String LOGICAL_TYPE_DATE = "date";
	public static final String LOGICAL_TYPE_TIME_MILLIS = "time-millis";
	public static final String LOGICAL_TYPE_TIMESTAMP_MILLIS = "timestamp-millis";
	
	public static final String LOGICAL_TYPE_DECIMAL_PRECISION = "precision";
	public static final String LOGICAL_TYPE_DECIMAL_SCALE = "scale";
	
	/**
	 * Size of the char chunks getStringFromReader copies per read.
	 */
	private static final int BUF_SIZE = 16384;
	/**
	 * uniqueTypeName uses the double-underscore separator and uniqueFieldName uses the single one,
	 * so the two suffix schemes differ.
	 */
	private static final String TYPE_NAME_COLLISION_SUFFIX_SEPARATOR = "__";
	private static final String FIELD_NAME_COLLISION_SUFFIX_SEPARATOR = "_";
	
	/**
	 * hasEmbeddedSchema compares the first bytes of a stream, one by one, against this array; its
	 * length also sets the mark limit there.
	 */
	public static byte[] IMBEDDED_SCHEMA_MAGIC_MARKER = new byte[] { 'O', 'b', 'j', 1 };	
	
	public static final String ENUM_LABELS_SEPARATOR = "|";

	/**
	 * Only static members; no instances are created.
	 */
	private AvroSchemaUtils() { }
	
	public static Schema parseSchema(InputSource schemaSource) throws IOException {
		return parseSchema(schemaSource, new Schema.Parser());
	}

	/**
	 * Sources are tried in order: byte stream, then character stream, then system id; when none is
	 * set the result is null.
	 */
	public static Schema parseSchema(InputSource schemaSource, Schema.Parser parser) throws IOException {
		Schema schema = null;
		if (schemaSource.getByteStream() != null) {
			schema = parseSchema(schemaSource.getByteStream(), parser);
		} else if (schemaSource.getCharacterStream() != null) {
			// A character stream is read whole into a string and parsed as JSON only, since the
			// embedded-schema check works on bytes.
			schema = parser.parse(getStringFromReader(schemaSource.getCharacterStream()));
		} else if (schemaSource.getSystemId() != null) {
			// The system id is opened as a URL; this method opened that stream, so it closes it,
			// while streams taken from the source are left open.
			InputStream in = new URL(schemaSource.getSystemId()).openStream();
			try {
				schema = parseSchema(in, parser);
			} finally {
				in.close();
			}
		}
		return schema;
	}

	public static Schema parseSchema(File avscOrAvroFile) throws IOException {
		return parseSchema(avscOrAvroFile, new Schema.Parser());
	}

	public static Schema parseSchema(File avscOrAvroFile, Schema.Parser parser) throws IOException {
		InputStream in = new FileInputStream(avscOrAvroFile);
		try {
			return parseSchema(in, parser);
		} finally {
			in.close();
		}
	}

	/**
	 * The BufferedInputStream wrapper supports mark/reset, which lets hasEmbeddedSchema peek at
	 * the first bytes and rewind before either reader consumes the stream.
	 */
	public static Schema parseSchema(InputStream inputStream, Schema.Parser parser) throws IOException {
		InputStream is = new BufferedInputStream(inputStream);
		if (hasEmbeddedSchema(is)) {
			return getEmbeddedSchema(is);
		} else {
			return parser.parse(is);
		}
	}

	/**
	 * A stream without mark support always gives false, even if it holds an Avro data file,
	 * because its bytes could not be put back.
	 */
	public static boolean hasEmbeddedSchema(InputStream is) throws IOException {
		if (!is.markSupported())
			return false;
		// The mark limit equals the marker length, so reset stays valid after reading at most
		// those bytes.
		is.mark(IMBEDDED_SCHEMA_MAGIC_MARKER.length); 

		boolean isAvroFile = false;

		// Stops at end of stream or at the first mismatch; isAvroFile turns true only when the
		// last marker byte also matched. For JSON text beginning with '{', the loop stops at the
		// first byte and the result is false.
		for (int i = 0; i < IMBEDDED_SCHEMA_MAGIC_MARKER.length; i++) {
			int c = is.read();
			if (c == -1)
				break;
			if (c != IMBEDDED_SCHEMA_MAGIC_MARKER[i])
				break;
			if (i == IMBEDDED_SCHEMA_MAGIC_MARKER.length - 1)
				isAvroFile = true;
		}
		// Rewinds in every case, so the caller reads the stream from its start whichever branch
		// follows.
		is.reset();
		return isAvroFile;
	}

	/**
	 * DataFileStream reads the container header when it is constructed, so the schema is available
	 * at once; no records are read before the reader is closed.
	 */
	public static Schema getEmbeddedSchema(InputStream is) throws IOException {
		DatumReader<GenericContainer> datumReader = new GenericDatumReader<GenericContainer>();
		DataFileStream<GenericContainer> dataFileReader = new DataFileStream<GenericContainer>(is, datumReader);

		Schema schema = dataFileReader.getSchema();

		dataFileReader.close();

		return schema;
	}
	
	public static boolean isDecimal(Schema schema) {
		return isLogicalType(schema, LOGICAL_TYPE_DECIMAL);
	}
	
	public static int getDecimalScale(Schema schema) {
		// A missing "scale" property gives 0, and the same holds for "precision" below.
		JsonNode s = schema.getJsonProp(LOGICAL_TYPE_DECIMAL_SCALE);
		return (s == null) ? 0 : s.asInt();
	}
	
	public static int getDecimalPrecision(Schema schema) {
		JsonNode s = schema.getJsonProp(LOGICAL_TYPE_DECIMAL_PRECISION);
		return (s == null) ? 0 : s.asInt();
	}
	
	public static boolean isDate(Schema schema) {
		return isLogicalType(schema, LOGICAL_TYPE_DATE);
	}
	
	public static boolean isTimeMillis(Schema schema) {
		return isLogicalType(schema, LOGICAL_TYPE_TIME_MILLIS);
	}
	
	public static boolean isTimestampMillis(Schema schema) {
		return isLogicalType(schema, LOGICAL_TYPE_TIMESTAMP_MILLIS);
	}

	public static boolean isDuration(Schema schema) {
		return isLogicalType(schema, "duration");
	}
	
	/**
	 * The prop value may be null; calling equals on the given name turns that into false, so
	 * logicalType itself must not be null.
	 */
	public static boolean isLogicalType(Schema schema, String logicalType) {
		return logicalType.equals(schema.getProp(LOGICAL_TYPE_PROP));
	}

	/**
	 * Any union that has a null member counts, whatever its size.
	 */
	public static boolean hasNullAlternative(Schema schema) {
		if (schema.getType() != Type.UNION) 
			return false;
		for (Schema altSchema : schema.getTypes()) {
			if (altSchema.getType() == Type.NULL) {
				return true; 
			}
		}
		return false;
	}
	
	/**
	 * Only a union of exactly two members, one of them null, such as ["null","string"].
	 * ["null","int","string"] is not optional; isChoice treats it as a choice.
	 */
	public static boolean isOptional(Schema schema) {
		if (hasNullAlternative(schema) && schema.getTypes().size() == 2) 
			return true; 
		return false;
	}
	
	public static boolean isOfType(Schema schema, Type type) {
		if (schema.getType() == type) 
			return true; 
		return false;
	}
	
	/**
	 * With checkOptional, an optional union is judged by its non-null member: ["null", SomeRecord]
	 * checked for RECORD gives true.
	 */
	public static boolean isOfType(Schema schema, Type type, boolean checkOptional) {
		boolean result = isOfType(schema, type);
		if (!result && checkOptional) {
			Schema optionalSchema = getOptionalSchema(schema);
			result = optionalSchema != null && optionalSchema.getType() == type;
		}
		return result;
	}
	
	/**
	 * Only choices are scanned; an optional union or any non-union gives false. Each member is
	 * tested with optional unwrapping.
	 */
	public static boolean hasType(Schema unionSchema, Type type, boolean checkOptional) {
		if (isChoice(unionSchema)) {
			for (Schema schema : unionSchema.getTypes()) {
				if (isOfType(schema, type, checkOptional))
					return true;
			}
		}
		return false;
	}

	public static boolean isRecord(Schema schema) {
		return isOfType(schema, Type.RECORD);
	}

	public static boolean isOptionalRecord(Schema schema) {
		if (isOptional(schema) && isRecord(getOptionalSchema(schema))) 
			return true; 
		return false;
	}

	public static boolean isRecord(Schema schema, boolean checkOptional) {
		return isOfType(schema, Type.RECORD, checkOptional);
	}
	
	/**
	 * Accepts a record or an optional record and throws for anything else.
	 */
	public static Schema getRecord(Schema schema) {
		if (isRecord(schema)) 
			return schema; 
		if (isOptionalRecord(schema)) 
			return getOptionalSchema(schema);
		throw new IllegalArgumentException("Invalid schema type");
	}
	
	/**
	 * Counts the members that are records. For ["null", A, B] with A and B records the result is
	 * 2; ["null", A] is optional rather than a choice, so it throws.
	 */
	public static int getNumberOfRecord(Schema unionSchema) {
		if (!isChoice(unionSchema)) {
			throw new IllegalArgumentException("Schema must be an union");
		}
		int nbrOfRecord = 0;
		for (Schema schema : unionSchema.getTypes()) {
			if (isRecord(schema, true))
				nbrOfRecord ++;
		}
		return nbrOfRecord;
	}

	public static boolean isMap(Schema schema) {
		return isOfType(schema, Type.MAP);
	}

	public static boolean isMap(Schema schema, boolean checkOptional) {
		return isOfType(schema, Type.MAP, checkOptional);
	}
	
	/**
	 * A direct map is tried before an optional one; anything else throws.
	 */
	public static Schema getSchemaOfMapValue(Schema map) {
		if (isMap(map, false)) 
			return map.getValueType();
		if (isMap(map, true)) 
			return getOptionalSchema(map).getValueType();
		throw new IllegalArgumentException("Specified schema is not a map!");
	}

	public static boolean isArray(Schema schema) {
		return isOfType(schema, Type.ARRAY);
	}

	public static boolean isArray(Schema schema, boolean checkOptional) {
		return isOfType(schema, Type.ARRAY, checkOptional);
	}

	/**
	 * Same order as getSchemaOfMapValue: a direct array first, then an optional array.
	 */
	public static Schema getSchemaOfArrayElement(Schema array) {
		if (isArray(array, false)) 
			return array.getElementType();
		if (isArray(array, true)) 
			return getOptionalSchema(array).getElementType();
		throw new IllegalArgumentException("Specified schema is not an array!");
	}

	/**
	 * The field schema is unwrapped first, so a field typed ["null", array] counts as an array.
	 */
	public static boolean isArray(Field fieldInParentRecord) {
		return isArray(unpackNullableUnion(fieldInParentRecord.schema()));
	}

	/**
	 * Only a direct array whose element is itself primitive; an element typed ["null","int"] does
	 * not count.
	 */
	public static boolean isArrayOfPrimitiveType(Schema schema) {
		if (isArray(schema) && isPrimitiveType(schema.getElementType(), false)) { 
			return true; 
		}
		return false;
	}

	public static boolean isOptionalArray(Schema schema) {
		if (isOptional(schema) && isArray(getOptionalSchema(schema))) {
			return true; 
		}
		return false;
	}

	public static boolean isArrayOrOptionalArray(Schema schema) {
		if (!isArray(schema) && !isOptionalArray(schema)) {
			return false; 
		}
		return true;
	}
	
	public static boolean isUnion(Schema schema) {
		if (schema.getType() == Type.UNION)
			return true;
		return false;
	}
	
	/**
	 * A null field gives false; otherwise the test matches isChoice applied to the field's schema.
	 */
	public static boolean isChoiceField(Field field) {
		if (field != null && field.schema().getType() == Type.UNION && !isOptional(field.schema()))
			return true;
		return false;
	}
	
	/**
	 * Every union that is not optional, including ["null","int","string"] and a one-member union.
	 */
	public static boolean isChoice(Schema schema) {
		if (isUnion(schema) && !isOptional(schema))
			return true;
		return false;
	}

	/**
	 * The element must be a record directly; an array of optional records does not count.
	 */
	public static boolean isRecordArray(Schema schema) {
		if (isArray(schema) && isRecord(schema.getElementType())) { 
			return true; 
		}
		return false;
	}

	/**
	 * ENUM, FIXED, RECORD, ARRAY, MAP and UNION are not primitive here; NULL counts only when
	 * includeNull is set.
	 */
	public static boolean isPrimitiveType(Schema schema, boolean includeNull) {
		Type type = schema.getType();
		switch (type) {
		case STRING:
		case BYTES:
		case INT:
		case LONG:
		case FLOAT:
		case DOUBLE:
		case BOOLEAN:
			return true;
		case NULL:
			return includeNull;
		default:
			return false;
		}
	}

	public static boolean isOptionalPrimitiveType(Schema schema) {
		if (isOptional(schema) && isPrimitiveType(getOptionalSchema(schema), false)) { 
			return true; 
		}
		return false;
	}

	/**
	 * Returns null for every schema that is not optional; isOfType and other callers rely on that
	 * null.
	 */
	public static Schema getOptionalSchema(Schema schema) {
		if (isOptional(schema)) {
			for (Schema altSchema : schema.getTypes()) {
				if (altSchema.getType() != Type.NULL) {
					return altSchema; 
				}
			}
		}
		return null;
	}
	
	public static Schema getMandatorySchema(Schema schema) {
		return isOptional(schema) ? getOptionalSchema(schema) : schema;
	}

	/**
	 * The schema a value of the schema has: the schema without its null alternative.
	 */
	public static Schema getEffectiveSchema(Schema schema) {
		return schema == null ? null : getMandatorySchema(schema);
	}

	/**
	 * Whether the schema is the record of the rows of a row representation (its records are read
	 * one a row): it carries the property "talend.row.element".
	 */
	public static boolean isRow(Schema schema) {
		// The property is read with parseBoolean, so a missing value or any value other than
		// "true" gives false.
		Schema record = getEffectiveSchema(schema);
		return record != null && record.getType() == Type.RECORD
				&& Boolean.parseBoolean(record.getProp("talend.row.element"));
	}

	/**
	 * Whether the record holds a value with XML attributes: an invisible field "Attributes" and the
	 * value.
	 */
	public static boolean isXmlAttributesWrapper(Schema schema) {
		Schema record = getEffectiveSchema(schema);
		// The record must have exactly two fields, one named "Attributes" and marked invisible;
		// the other field is not inspected.
		if (record == null || record.getType() != Type.RECORD || record.getFields().size() != 2) {
			return false;
		}
		Field attributes = record.getField("Attributes");
		return attributes != null && isInvisible(attributes);
	}
	
	/**
	 * Get the inner schema of an array (decapsulate the array). Do nothing on
	 * the schema if not array.
	 */
	public static Schema getItemSchema(Schema schema) {
		return isArray(schema) ? schema.getElementType() : schema;
	}

	/**
	 * For an array, the element is stripped of its optional wrapper. For an optional member that
	 * is an array, the element is returned as it is. So ["null", array of ["null","string"]] gives
	 * the union ["null","string"].
	 */
	public static Schema getInnerSchema(Schema schema) {
		if (isArray(schema))
			return getMandatorySchema(schema.getElementType());
		if (isOptional(schema))
			return getItemSchema(getOptionalSchema(schema));
		return schema;
	}

	/**
	 * Members are scanned in union order. The first one whose name or original name matches is
	 * returned, either directly or through an array's element type. In the array case the array
	 * member is returned, not its element.
	 */
	public static Schema getAlternativeByName(Schema unionSchema, String altName) {
		for (Schema altSchema : unionSchema.getTypes()) {
			if (isSchemaName(altName, altSchema))
				return altSchema;
			if (isArray(altSchema) && isSchemaName(altName, altSchema.getElementType()))
				return altSchema;
		}
		return null;
	}
	
	/**
	 * Avro schema equality is structural. A member that is an array also matches when its element
	 * equals the schema, and the array member is what is returned.
	 */
	public static Schema getAlternativeBySchema(Schema unionSchema, Schema schema) {
		for (Schema altSchema : unionSchema.getTypes()) {
			if (altSchema.equals(schema))
				return altSchema;
			Schema inner = getItemSchema(altSchema);
			if (inner.equals(schema)) {
				return altSchema;
			}
		}
		return null;
	}
	
	public static Schema getAlternativeByIndex(Schema unionSchema, int alternativeIndex) {
		// An index outside the union makes List.get throw.
		Schema schema = unionSchema.getTypes().get(alternativeIndex);
		if (isOptional(schema))
			schema = getOptionalSchema(schema);
		return schema;
	}

	public static boolean hasOriginalFieldNames(Schema recordSchema) {
		for (Schema.Field field : recordSchema.getFields()) { 
			if (field.getProp("talend.original.name") != null) { 
				return true; 
			}
		}
		return false;
	}

	/**
	 * getOriginalName falls back to the plain name, so without the property this is just a name
	 * comparison.
	 */
	public static boolean isSchemaName(String name, Schema schema) {
		if (!stringEquals(name, schema.getName()) && !stringEquals(name, getOriginalName(schema))) {
			return false;
		}
		return true;
	}

	public static boolean isFieldName(String name, Schema.Field field) {
		if (!stringEquals(name, field.name()) && !stringEquals(name, getOriginalName(field))) {
			return false;
		}
		return true;
	}

	public static Field getFieldByName(Schema schema, String fieldName) {
		return getFieldByName(schema, fieldName, -1);
	}
	
	/**
	 * Fields before position start are skipped; -1 searches all of them. Searching "a" in [a, b,
	 * a] from 2 gives the third field. An optional record gives null because only direct records
	 * are searched.
	 */
	public static Field getFieldByName(Schema schema, String fieldName, int start) {
		if (!isRecord(schema)) {
			return null;
		}
		int i = 0;
		for (Field field : schema.getFields()) {
			if (i >= start && isFieldName(fieldName, field)) {
				return field;
			}
			i++;
		}
		return null;
	}

	public static List<Field> getFields(Schema schema) {
		if (isRecord(schema)) {
			return schema.getFields();
		} else if (isOptionalRecord(schema)) {
			Schema record = getOptionalSchema(schema);
			return record.getFields();
		} else {
			throw new IllegalArgumentException("The schema is not a record");
		}
	}

	/**
	 * For an optional field, the type of its non-null member is returned instead of UNION.
	 */
	public static Type getType(Field field) {
		Schema fieldSchema = field.schema();
		if (isOptional(fieldSchema)) {
			return getOptionalSchema(fieldSchema).getType();
		} else {
			return fieldSchema.getType();
		}
	}

	public static boolean isPrimitiveType(Schema schema) {
		// Unwrapping first means ["null","int"] gives true, and so does a plain "null" schema,
		// because null is included here.
		schema = unpackNullableUnion(schema);
		if (!isPrimitiveType(schema, true) && !isOptionalPrimitiveType(schema)) {
			return false; 
		}
		return true;
	}

	public static boolean stringEquals(String first, String second) {
		return (first == null) ? (second == null) : first.equals(second);
	}
	
	/**
	 * Reads until end of stream in BUF_SIZE chunks; the reader is left open.
	 */
	private static final String getStringFromReader(Reader inStr) throws IOException {
        StringWriter sw = new StringWriter();
        char[] buffer = new char[BUF_SIZE];
        int nb = 0;
        for (;;) {
            nb = inStr.read(buffer);
            if (nb == -1) break;
            sw.write(buffer, 0, nb);
        }
        return sw.toString();
    }
	
	/**
	 * The map counts collisions for each base name. The first use stores 0 and returns the name
	 * unchanged; later uses return the name with a counter suffix. "Item" three times gives
	 * "Item", "Item__1", "Item__2".
	 */
	public static String uniqueTypeName(Map<String, Integer> names, String name) {
		Integer collcount = names.get(name);
		if (collcount == null) {
			names.put(name, 0);
			return name;
		} else {
			++collcount;
			names.put(name, collcount);
			return name + TYPE_NAME_COLLISION_SUFFIX_SEPARATOR + collcount;
		}
	}
	
	public static boolean hasField(Schema recordSchema, String name) {
		for(Field field : recordSchema.getFields()) {
			if (isFieldName(name, field))
				return true;
		}
		return false;
	}
	
	/**
	 * The list stores converted base names, so the count of earlier equal entries is the suffix.
	 * Starting from an empty list, "a" three times gives "a", "a_1", "a_2", and the list ends as
	 * [a, a, a].
	 */
	public static String uniqueFieldName(List<String> fieldNames, String tdmChildName) {
		String avroName = AvroUtils.toAvroName(tdmChildName);
		int suffix = 0;
		for (String fieldName : fieldNames) {
			if (fieldName.equals(avroName)) {
				suffix++;
			}
		}
		fieldNames.add(avroName);
		avroName = (suffix == 0) ? avroName : avroName + FIELD_NAME_COLLISION_SUFFIX_SEPARATOR + suffix;
		return avroName;
	}
	
	public static String getOriginalName(Field field) {
		String originalName = field.getProp("talend.original.name");
		if (originalName == null) {
			originalName = field.name();
		}
		return originalName;
	}
	
	public static String getOriginalName(Schema schema) {
		String originalName = schema.getProp("talend.original.name");
		if (originalName == null) {
			originalName = schema.getName();
		}
		return originalName;
	}
	
	/**
	 * Keeps the first original name; a later call with another name leaves the property unchanged.
	 */
	public static void setOriginalName(Schema schema, String originalName) {
		if (schema.getProp("talend.original.name") == null) {
			schema.addProp("talend.original.name", originalName);
		}
	}

	/**
	 * The maximum length of the values of a primitive ("talend.max.len"), looked up on the
	 * mandatory schema of an optional one; -1 when the schema gives none.
	 */
	public static int getMaxLength(Schema schema) {
		// The mandatory schema is checked first, then the schema itself, so the property may sit
		// on either an optional union or its member. " 20 " gives 20, while a value that is not
		// numeric throws NumberFormatException.
		String prop = getMandatorySchema(schema).getProp(org.talend.transform.schema.SchemaExternalConstants.MAX_LENGTH);
		if (prop == null) {
			prop = schema.getProp(org.talend.transform.schema.SchemaExternalConstants.MAX_LENGTH);
		}
		return prop == null ? -1 : Integer.parseInt(prop.trim());
	}

	public static String getOriginalDataType(Schema schema){
		return schema.getProp("talend.data.type");
	}

	public static String getOriginalDataFormat(Schema schema){
		return schema.getProp("talend.data.format");
	}
	
	public static boolean isInvisible(Field field){
		String fieldInvisible = field.getProp("talend.field.invisible");
		// Boolean.valueOf gives true only for "true", ignoring case.
		return  (fieldInvisible == null) ? false : Boolean.valueOf(fieldInvisible);
	}
	
	public static boolean isByteType(Schema schema){
		return "byte".equals(schema.getProp("talend.data.type"));
	}
	
	public static boolean isShortType(Schema schema){
		return "short".equals(schema.getProp("talend.data.type"));
	}
	
	public static boolean isUByteType(Schema schema){
		return "ubyte".equals(schema.getProp("talend.data.type"));
	}
	
	public static boolean isUShortType(Schema schema){
		return "ushort".equals(schema.getProp("talend.data.type"));
	}
	
	public static boolean isUIntType(Schema schema){
		return "uint".equals(schema.getProp("talend.data.type"));
	}
	
	public static boolean isCharacterType(Schema schema){
		return "character".equals(schema.getProp("talend.data.type"));
	}
	
	/**
	 * Priority order: map key, then the original name of a visible parent field, then the element
	 * schema's original name. An invisible parent field falls through to the schema.
	 */
	public static String resolveElementOriginalName(Schema elementSchema, Field fieldInParent, String keyInMap) {
		if (keyInMap != null) {
			return keyInMap;
		} else if (fieldInParent != null && !isInvisible(fieldInParent)) {
			return getOriginalName(fieldInParent);
		} else {
			return getOriginalName(elementSchema);
		}
	}

	/**
	 * Same order as resolveElementOriginalName, but a parent field is used even when invisible,
	 * and the plain names are returned rather than original names.
	 */
	public static String resolveElementRawName(Schema elementSchema, Field fieldInParent, String keyInMap) {
		if (keyInMap != null) {
			return keyInMap;
		} else if (fieldInParent != null) {
			return fieldInParent.name();
		} else {
			return elementSchema.getName();
		}
	}

	public static Schema unpackNullableUnion(Schema schema) {
		boolean isOptional = isOptional(schema);
		if (!isOptional) { return schema; }
		for (Schema altSchema : schema.getTypes()) {
			if (altSchema.getType() != Type.NULL) { 
				return altSchema; 
			}
		}
		return null;
	}
	
	public static String resolveLogicalType(Schema schema) {
		return schema.getProp(AvroSchemaUtils.LOGICAL_TYPE_PROP);
	}
	
	/**
	 * Picks the narrowest type that parses: INT, then LONG, then FLOAT, then DOUBLE, otherwise
	 * STRING. FLOAT is chosen only when Float.toString reproduces the text exactly. "42" gives INT
	 * and "3000000000" gives LONG. "1.5" gives FLOAT, while "1.50" and "1e3" give DOUBLE because
	 * they print back as "1.5" and "1000.0". "abc" gives STRING.
	 */
	public static Type getPrimitiveType(String value) {
		try {  
			Integer.parseInt(value);
	        return Type.INT;  
	    } catch (NumberFormatException intEx) { 
	    	try {  
				Long.parseLong(value);  
		        return Type.LONG;  
		    } catch (NumberFormatException longEx) { 
		    	try {  
					float floatValue = Float.parseFloat(value); 
					String floatValueAsString = Float.toString(floatValue);
					if (floatValueAsString.equals(value)) {
						return Type.FLOAT;
					}
			    } catch (NumberFormatException floatEx) {  
			    }
		    	try {  
					Double.parseDouble(value); 
			        return Type.DOUBLE;  
			    } catch (NumberFormatException doubleEx) {  
			        return Type.STRING;  
			    }
		    }
	    }
	}

    public static boolean isChoiceOrArrayOfChoices(Schema schema) {
        // True for a choice, and for an array whose element type is a choice.
        return isChoice(schema) || (isArray(schema) && isChoice(schema.getElementType()));
    }

    public static boolean isDecimalType(Schema schema) {
        return "talend.data.type.decimal"
                .equals(schema.getProp("talend.data.type"));
    }

    public static boolean isDateType(Schema schema) {
        return "talend.data.type.date"
                .equals(schema.getProp("talend.data.type"));
    }

    public static boolean isTimeType(Schema schema) {
        return "talend.data.type.time"
                .equals(schema.getProp("talend.data.type"));
    }

    public static boolean isDateTimeType(Schema schema) {
        return "talend.data.type.datetime"
                .equals(schema.getProp("talend.data.type"));
    }

    /**
     * The format is read from the schema's "talend.data.format" property; any format other than
     * the two handled gives null.
     */
    public static Object convertToDate(Schema schema, String value) {
        String dataFormat = schema.getProp("talend.data.format");
        if ("talend.data.format.default".equals(dataFormat)) {
            return AvroDateConverter.toDate(value);
        } else if ("talend.data.format.calendar".equals(dataFormat)) {
            return AvroDateConverter.toCalendar(value);
        }
        return null;
    }

    /**
     * Takes the format as an argument and also accepts the timestamp format; unknown formats give
     * null.
     */
    public static Object convertToDateTime(String dataFormat, String value) {
        if ("talend.data.format.default".equals(dataFormat)) {
            return AvroDateConverter.toDate(value);
        } else if ("talend.data.format.calendar".equals(dataFormat)) {
            return AvroDateConverter.toCalendar(value);
        } else if ("talend.data.format.timestamp".equals(dataFormat)) {
            return AvroDateConverter.toTimestamp(value);
        }
        return null;
    }

    public static Schema resolveSchema(Schema elementSchema, Field fieldInParent) {
        // A parent field's schema takes precedence over the element schema.
        return fieldInParent == null ? elementSchema : fieldInParent.schema();
    }

    public static boolean isNamedType(Schema schema) {
        return schema.getType() == Type.RECORD || schema.getType() == Type.ENUM || schema.getType() == Type.FIXED;
    }

    public static boolean hasProps(Schema schema) {
        // True when the schema carries any custom property at all.
        return !schema.getObjectProps().isEmpty();
    }

    public static void setStringCustomProp(Schema schema, String key, String value) {
        schema.addProp(key, value);
    }

    /**
     * Precision and scale of a decimal that has no decimal logical type (a decimal held as text).
     */
    public static void setCustomDecimalPrecision(Schema schema, int precision) {
        // The Object cast selects the addProp overload that stores the number as a JSON number
        // rather than as text.
        schema.addProp("talend.decimal.precision", (Object) precision);
    }

    public static void setCustomDecimalScale(Schema schema, int scale) {
        schema.addProp("talend.decimal.scale", (Object) scale);
    }

    /**
     * Adds a property to the schema, field or type that a builder builds; a null value adds nothing.
     */
    @SuppressWarnings("unchecked")
    public static <B extends SchemaBuilder.PropBuilder<?>> B addProp(B builder, String key, String value) {
        // prop returns the builder's own wildcard type, so an unchecked cast restores B and keeps
        // calls chainable.
        return value == null ? builder : (B) builder.prop(key, value);
    }

    /**
     * The minimum occurrences of an array, from its "talend.min.occurs" property; 0 when not set.
     */
    public static int getMinOccurs(Schema schema) {
        // An optional array is unwrapped before its property is read; a value that is not numeric
        // throws NumberFormatException.
        String min = getArraySchema(schema).getProp("talend.min.occurs");
        return min == null ? 0 : Integer.parseInt(min);
    }

    /**
     * The maximum occurrences of an array, from its "talend.max.occurs" property; -1 (unbounded)
     * when not set, "unbounded" or negative.
     */
    public static int getMaxOccurs(Schema schema) {
        String max = getArraySchema(schema).getProp("talend.max.occurs");
        if (max == null || "unbounded".equals(max)) {
            return -1;
        }
        // Negative values clamp to -1: "-5" gives -1 and "3" gives 3.
        return Math.max(-1, Integer.parseInt(max));
    }

    private static Schema getArraySchema(Schema schema) {
        // Behaves like getMandatorySchema: an optional union gives its non-null member, and any
        // other schema is returned as it is.
        return isOptional(schema) ? getOptionalSchema(schema) : schema;
    }

    /**
     * The representation with which the value of a field is read from the URL it holds, or null.
     */
    public static String getRealURLRep(Field field) {
        return field.getProp("talend.expr.io.read.url.rep");
    }

    /**
     * The representation with which the value of a field is written to the URL it holds, or null.
     */
    public static String getWriteURLRep(Field field) {
        return field.getProp("talend.expr.io.write.url.rep");
    }

    public static boolean isEnum(Schema schema) {
        return schema.getType() == Type.ENUM;
    }

    public static List<String> getEnumSymbols(Schema schema) {
        return schema.getEnumSymbols();
    }
}
