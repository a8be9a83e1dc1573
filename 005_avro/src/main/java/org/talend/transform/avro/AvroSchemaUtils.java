/*
 * Parses Avro schemas and classifies and navigates them. A schema can come from a SAX InputSource
 * or from a file that is either JSON schema text or an Avro container file, whose embedded schema
 * is detected from its leading bytes. Most predicates build on isOptional, which treats a union as
 * optional only when it has exactly two alternatives and one of them is null; such unions are
 * unwrapped before record, array and primitive checks. Name lookups accept either the Avro name or
 * the "talend.original.name" property. Talend type and format properties choose which
 * AvroDateConverter method turns text into date objects.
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
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.apache.avro.file.DataFileStream;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.DatumReader;
import org.xml.sax.InputSource;

public class AvroSchemaUtils {
    public static final String LOGICAL_TYPE_PROP = "logicalType";
    public static final String LOGICAL_TYPE_DECIMAL = "decimal";
    public static final String LOGICAL_TYPE_DATE = "date";
    public static final String LOGICAL_TYPE_TIME_MILLIS = "time-millis";
    public static final String LOGICAL_TYPE_TIMESTAMP_MILLIS = "timestamp-millis";

    public static final String LOGICAL_TYPE_DECIMAL_PRECISION = "precision";
    public static final String LOGICAL_TYPE_DECIMAL_SCALE = "scale";

    /**
     * Size of the chunk buffer used when draining a character stream into a String.
     */
    private final static int BUF_SIZE = 16 * 1024;
    private final static String TYPE_NAME_COLLISION_SUFFIX_SEPARATOR = "__";
    private final static String FIELD_NAME_COLLISION_SUFFIX_SEPARATOR = "_";

    /**
     * The leading bytes of an Avro object container file. parseSchema(File) compares a file's
     * first bytes with them to choose the container reader.
     */
    public static byte[] IMBEDDED_SCHEMA_MAGIC_MARKER = { 'O', 'b', 'j', 0x01 };
	public static final String ENUM_LABELS_SEPARATOR = "|";

    private AvroSchemaUtils() {
        super();
    }

    static public Schema parseSchema(InputSource schemaSource) throws IOException {
        return parseSchema(schemaSource, new Schema.Parser());
    }

    /**
     * Sources are tried in this order: byte stream, then character stream (read fully into a
     * String), then the system id opened as a URL. Only the URL stream is closed here, and the
     * method returns null when none of the three is set.
     */
    static public Schema parseSchema(InputSource schemaSource, Schema.Parser parser) throws IOException {
        Schema schema = null;
        if (schemaSource.getByteStream() != null) {
            schema = parser.parse(schemaSource.getByteStream());
        } else if (schemaSource.getCharacterStream() != null) {
            schema = parser.parse(getStringFromReader(schemaSource.getCharacterStream()));
        } else if (schemaSource.getSystemId() != null) {
            InputStream in = new URL(schemaSource.getSystemId()).openStream();
            try {
                schema = parser.parse(in);
            } finally {
                in.close();
            }
        }
        return schema;
    }

    static public Schema parseSchema(File avscOrAvroFile) throws IOException {
        return parseSchema(avscOrAvroFile, new Schema.Parser());
    }

    //
    // Get schema from avro or avsc files
    //
    static public Schema parseSchema(File avscOrAvroFile, Schema.Parser parser) throws IOException {
        // The buffered stream supports mark/reset, so the probe below can peek at the header and
        // rewind.
        InputStream is = new BufferedInputStream(new FileInputStream(avscOrAvroFile));
        try {
        // The mark limit equals the marker length, which is enough because the loop reads at most
        // that many bytes before reset.
        is.mark(IMBEDDED_SCHEMA_MAGIC_MARKER.length);
        boolean isAvroFile = false;
        for(int i=0; i < IMBEDDED_SCHEMA_MAGIC_MARKER.length; i++) {
            int c = is.read();
            // End of file or the first differing byte stops the probe with isAvroFile still false,
            // so short or ordinary text files go to the JSON parser.
            if(c==-1 || c!=IMBEDDED_SCHEMA_MAGIC_MARKER[i]) {
                break;
            }
            if(i==IMBEDDED_SCHEMA_MAGIC_MARKER.length-1) {
                isAvroFile = true;
            }
        }
        // Rewinding is required because both readers need the stream from its first byte, header
        // included.
        is.reset();
        if(isAvroFile) {
            DatumReader<GenericContainer> datumReader = new GenericDatumReader<GenericContainer>();
            // Only the container header is read to obtain the embedded schema; no records are
            // decoded.
            DataFileStream<GenericContainer> dataFileReader = new DataFileStream<GenericContainer>(is, datumReader);
            Schema schema = dataFileReader.getSchema();
            dataFileReader.close();
            return schema;
        } else {
            return parseSchema(new InputSource(is), parser);
        }
        } finally {
            // Closes the file in both branches, including when parsing throws.
            is.close();
        }
    }

    static public boolean isDecimal(Schema schema) {
        return isLogicalType(schema, LOGICAL_TYPE_DECIMAL);
    }

    static public boolean isDate(Schema schema) {
        return isLogicalType(schema, LOGICAL_TYPE_DATE);
    }

    static public boolean isTimeMillis(Schema schema) {
        return isLogicalType(schema, LOGICAL_TYPE_TIME_MILLIS);
    }

    static public boolean isTimestampMillis(Schema schema) {
        return isLogicalType(schema, LOGICAL_TYPE_TIMESTAMP_MILLIS);
    }

    static public boolean isLogicalType(Schema schema, String logicalType) {
        // The call is made on the expected name, so a schema with no logicalType property yields
        // false; logicalType itself must not be null.
        return logicalType.equals(schema.getProp(LOGICAL_TYPE_PROP));
    }

    static public boolean hasNullAlternative(Schema schema) {
        if (schema.getType() != Type.UNION) {
            return false;
        }
        for (Schema altSchema : schema.getTypes()) {
            if (altSchema.getType() == Type.NULL) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example, ["null","string"] is optional, while ["null","string","int"] and
     * ["string","int"] are not.
     */
    static public boolean isOptional(Schema schema) {
        if (hasNullAlternative(schema) && schema.getTypes().size() == 2) {
            // two alternatives, including null -> optional
            return true;
        } else {
            return false;
        }
    }
    
     static public boolean isRecord(Schema schema) {
         if (schema.getType() == Type.RECORD) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * True for a two-member union of null and a record, such as ["null", SomeRecord]; a bare
     * record is false here.
     */
    static public boolean isOptionalRecord(Schema schema) {
        if (isOptional(schema) && (isRecord(getOptionalSchema(schema)))) {
            return true;
        } else {
            return false;
        }
    }
    
    static public boolean isRecord(Schema schema, boolean checkOptional) {
        if (isRecord(schema) || (checkOptional && isOptionalRecord(schema))) {
            return true;
        } else {
            return false;
        }
    }
    
     /**
      * A bare record is returned as is and an optional record is unwrapped; any other schema
      * throws IllegalArgumentException.
      */
     static public Schema getRecord(Schema schema) {
        if (isRecord(schema)) {
            return schema;
        }
        if (isOptionalRecord(schema)) {
            return getOptionalSchema(schema);
        }
        throw new IllegalArgumentException("Invalid schema type");
    }

    static public boolean isArray(Schema schema) {
        if (schema.getType() == Type.ARRAY) {
            return true;
        } else {
            return false;
        }
    }

    static public boolean isArray(Schema.Field fieldInParentRecord) {
        // The field schema is unwrapped first, so a field typed ["null", array] also counts as an
        // array.
        return isArray(unpackNullableUnion(fieldInParentRecord.schema()));
    }

    static public boolean isArrayOfPrimitiveType(Schema schema) {
        // The element test excludes NULL, so an array of null is not an array of a primitive type.
        if (isArray(schema) && isPrimitiveType(schema.getElementType(), false)) {
            return true;
        } else {
            return false;
        }
    }

    static public boolean isOptionalArray(Schema schema) {
        if (isOptional(schema) && (isArray(getOptionalSchema(schema)))) {
            return true;
        } else {
            return false;
        }
    }

    static public boolean isArrayOrOptionalArray(Schema schema) {
        if (isArray(schema) || isOptionalArray(schema)) {
            return true;
        } else {
            return false;
        }
    }

    static public boolean isUnion(Schema schema) {
        if (schema.getType() == Type.UNION) {
            return true;
        } else {
            return false;
        }
    }

    static public boolean isChoiceField(Schema.Field field) {
        // Any non-optional union counts as a choice, including a three-member union that contains
        // null; a null field gives false.
        if (field != null && field.schema().getType() == Type.UNION && !isOptional(field.schema())) {
            return true;
        } else {
            return false;
        }
    }

    static public boolean isChoice(Schema schema) {
        if (isUnion(schema) && !isOptional(schema)) {
            return true;
        } else {
            return false;
        }
    }

    static public boolean isRecordArray(Schema schema) {
        if (isArray(schema) && isRecord(schema.getElementType())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * ENUM, FIXED, RECORD, ARRAY, MAP and UNION all return false; NULL depends on includeNull.
     */
    static public boolean isPrimitiveType(Schema schema, boolean includeNull) {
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

    static public boolean isOptionalPrimitiveType(Schema schema) {
        if (isOptional(schema) && isPrimitiveType(getOptionalSchema(schema), false)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null for anything that is not an optional union, which is why callers such as
     * isOptionalRecord test isOptional first.
     */
    static public Schema getOptionalSchema(Schema schema) {
        if (isOptional(schema)) {
            for (Schema altSchema : schema.getTypes()) {
                if (altSchema.getType() != Type.NULL) {
                    return altSchema;
                }
            }
        }
        return null; // not an optional
    }

    static public Schema getInnerSchema(Schema schema) {
        // Optional unions are unwrapped recursively and arrays give their element, so ["null",
        // array<int>] yields int. An array's element is returned without further unwrapping.
        switch (schema.getType()) {
        case ARRAY:
            return schema.getElementType();
        case UNION:
            // A union that is not optional falls through to the default case and is returned
            // unchanged.
            if (isOptional(schema)) {
                return getInnerSchema(getOptionalSchema(schema));
            }
        default:
            return schema;
        }
    }

    /**
     * The name is checked on the inner schema, but the alternative itself is returned, so an array
     * or optional alternative comes back still wrapped.
     */
    static public Schema getAlternativeByName(Schema unionSchema, String altName) {
        for (Schema altSchema : unionSchema.getTypes()) {
            Schema innerSchema = getInnerSchema(altSchema);
            if (isSchemaName(altName, innerSchema)) {
                return altSchema;
            }
        }
        return null;
    }

    /**
     * Same as getAlternativeByName, but the inner schema is matched with equals against the given
     * schema.
     */
    static public Schema getAlternativeBySchema(Schema unionSchema, Schema schema) {
        for (Schema altSchema : unionSchema.getTypes()) {
            Schema innerSchema = getInnerSchema(altSchema);
            if (innerSchema.equals(schema)) {
                return altSchema;
            }
        }
        return null;
    }

    /**
     * True as soon as one field carries "talend.original.name"; a record with no fields gives
     * false.
     */
    public static boolean hasOriginalFieldNames(Schema recordSchema) {
        for (Schema.Field recordField : recordSchema.getFields()) {
            if (recordField.getProp("talend.original.name") != null) {
                return true;
            }
        }
        return false;
    }

    static public boolean isSchemaName(String name, Schema schema) {
        // A match on either the Avro name or the original name is enough; because getOriginalName
        // falls back to the Avro name, the second test matters only when the property is set.
        if (!stringEquals(name, schema.getName()) && !stringEquals(name, getOriginalName(schema))) {
            return false;
        } else {
            return true;
        }
    }

    static public boolean isFieldName(String name, Schema.Field field) {
        if (!stringEquals(name, field.name()) && !stringEquals(name, getOriginalName(field))) {
            return false;
        } else {
            return true;
        }
    }

    static public Schema.Field getFieldByName(Schema schema, String fieldName) {
        return getFieldByName(schema, fieldName, -1);
    }

    /**
     * Fields with an index below start are skipped, so -1 or 0 searches every field. A non-record
     * schema, including an optional record, gives null.
     */
    static public Schema.Field getFieldByName(Schema schema, String fieldName, int start) {
        if (!isRecord(schema)) {
            return null;
        } else {
            int i = 0;
            for (Schema.Field child : schema.getFields()) {
                if (i >= start && isFieldName(fieldName, child)) {
                    return child;
                }
                i++;
            }
        }
        return null;
    }

    static public Schema.Field getChildByName(Schema.Field parent, String childName) {
        // The parent's schema is unwrapped first, so a field typed array<Record> or ["null",
        // Record] is searched among that record's fields.
        Schema schema = getInnerSchema(parent.schema());
        return getFieldByName(schema, childName);
    }

    /**
     * Accepts a record or an optional record and throws IllegalArgumentException for any other
     * schema.
     */
    static public List<Schema.Field> getFields(Schema schema) {
        if (isRecord(schema)) {
            return schema.getFields();
        }
        if (isOptionalRecord(schema)) {
            Schema record = getOptionalSchema(schema);
            return record.getFields();
        }
        throw new IllegalArgumentException("The schema is not a record");
    }

    static public Type getType(Schema.Field field) {
        Schema fieldSchema = field.schema();
        // For an optional field this reports the non-null alternative, so ["null","long"] gives
        // LONG rather than UNION.
        if (isOptional(fieldSchema)) {
            return getOptionalSchema(fieldSchema).getType();
        } else {
            return fieldSchema.getType();
        }
    }

    static public boolean isPrimitiveType(Schema schema) {
        // After unwrapping, NULL counts as primitive here, unlike isArrayOfPrimitiveType, so a
        // bare "null" schema returns true.
        schema = unpackNullableUnion(schema);
        if (isPrimitiveType(schema, true) || isOptionalPrimitiveType(schema)) {
            return true;
        } else {
            return false;
        }
    }

    static public boolean stringEquals(String str1, String str2) {
        // Two nulls are equal, and null never equals a non-null string.
        return (str1 == null) ? str2 == null : str1.equals(str2);
    }

    static private final String getStringFromReader(Reader inStr) throws IOException {
        StringWriter sw = new StringWriter();
        char[] buffer = new char[BUF_SIZE];
        int nb = 0;
        // Reads until end of stream; the reader is left open for its owner.
        while ((nb = inStr.read(buffer)) != -1) {
            sw.write(buffer, 0, nb);
        }
        return sw.toString();
    }

    /**
     * The caller's map holds the collision count per base name and is updated on each call. The
     * first "Item" returns "Item" and stores 0; the next returns "Item__1", then "Item__2".
     */
    public static String uniqueTypeName(Map<String, Integer> names, String name) {
        Integer collcount = names.get(name);
        if (collcount == null) {
            names.put(name, 0);
            return name;
        }
        collcount = collcount + 1;
        names.put(name, collcount);
        return name + TYPE_NAME_COLLISION_SUFFIX_SEPARATOR + collcount.toString();
    }

    public static boolean hasField(Schema recordSchema, String name) {
        for (Schema.Field recordField : recordSchema.getFields()) {
            if (isFieldName(name, recordField)) {
                return true;
            }
        }
        return false;
    }

    public static String uniqueFieldName(List<String> fieldNames, String tdmChildName) {
        String avroName = AvroUtils.toAvroName(tdmChildName);
        int suffix = 0;
        // Counts how many earlier entries equal the converted name; with "x" already listed twice
        // the result is "x_2".
        for (String fieldName : fieldNames) {
            if (fieldName.equals(avroName)) {
                ++suffix;
            }
        }
        // The list records the base name, not the suffixed one, which is what lets the next
        // duplicate count one higher.
        fieldNames.add(avroName);
        return (suffix == 0) ? avroName : (avroName + FIELD_NAME_COLLISION_SUFFIX_SEPARATOR + suffix);
    }

    public static String getOriginalName(Schema.Field field) {
        String originalName = field.getProp("talend.original.name");
        // Falls back to the Avro field name when the property is absent, so the result is never
        // null for a named field.
        return originalName == null ? field.name() : originalName;
    }

    public static String getOriginalName(Schema schema) {
        String originalName = schema.getProp("talend.original.name");
        return originalName == null ? schema.getName() : originalName;
    }

    public static boolean isInvisible(Schema.Field field) {
        String fieldInvisible = field.getProp("talend.field.invisible");
        // Boolean.valueOf is case-insensitive for "true"; a missing property or any other text
        // means visible.
        return fieldInvisible == null ? false : Boolean.valueOf(fieldInvisible);
    }

    public static boolean isByteType(Schema schema) {
        // Each of these type checks reads "talend.data.type" and returns false when the property
        // is missing.
        return "talend.data.type.byte"
                .equals(schema.getProp("talend.data.type"));
    }

    public static boolean isCharacterType(Schema schema) {
        return "talend.data.type.character"
                .equals(schema.getProp("talend.data.type"));
    }

    public static boolean isShortType(Schema schema) {
        return "talend.data.type.short"
                .equals(schema.getProp("talend.data.type"));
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

    public static Object convertToDate(Schema schema, String value) {
        // "talend.data.format" selects Date or Calendar; a missing or other format, including the
        // timestamp format that convertToDateTime accepts, returns null.
        String dataFormat = schema.getProp("talend.data.format");
        if ("talend.data.format.default".equals(dataFormat)) {
            return AvroDateConverter.toDate(value);
        } else if ("talend.data.format.calendar".equals(dataFormat)) {
            return AvroDateConverter.toCalendar(value);
        }
        return null;
    }

    /**
     * The format is passed in rather than read from a schema; unknown or null formats return null.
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
        // A field in a parent record overrides the element's own schema, so a field declared
        // optional yields its union, not the inner type.
        return fieldInParent == null ? elementSchema : fieldInParent.schema();
    }

    public static String resolveElementOriginalName(Schema elementSchema, Field fieldInParent, String keyInMap) {
        // The map key wins. Otherwise an absent or invisible field falls back to the element
        // schema's original name.
        if (keyInMap != null) {
            return keyInMap;
        }
        if (fieldInParent == null || isInvisible(fieldInParent)) {
            return getOriginalName(elementSchema);
        } else {
            return getOriginalName(fieldInParent);
        }
    }

    public static String resolveElementRawName(Schema elementSchema, Field fieldInParent, String keyInMap) {
        // Same precedence as resolveElementOriginalName, but with raw Avro names and without the
        // invisibility check.
        if (keyInMap != null) {
            return keyInMap;
        }
        if (fieldInParent != null) {
            return fieldInParent.name();
        }
        return elementSchema.getName();
    }

    /**
     * Same unwrapping as getOptionalSchema, except that a schema that is not optional is returned
     * unchanged instead of null.
     */
    public static Schema unpackNullableUnion(Schema schema) {
        boolean isOptional = isOptional(schema);
        if (!isOptional) {
            return schema;
        }
        for (Schema altSchema : schema.getTypes()) {
            if (altSchema.getType() != Type.NULL) {
                return altSchema;
            }
		}
        return null;
    }

	public static String resolveLogicalType(Schema schema) {
		// Returns null when the schema has no logicalType property.
		return schema.getProp(LOGICAL_TYPE_PROP);
	}
}
