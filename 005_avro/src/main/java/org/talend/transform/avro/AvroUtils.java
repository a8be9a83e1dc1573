package org.talend.transform.avro;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;

/**
 * Names and values of Avro data.
 */
public class AvroUtils {

    private static final Set<String> PRIMITIVE_TYPE_NAMES = new HashSet<>(
            Arrays.asList("null", "boolean", "int", "long", "float", "double", "bytes", "string"));

    private AvroUtils() {
    }

    /**
     * Turns a name into a valid Avro name: letters, digits and '_' are kept, any other character
     * becomes '_', and a name that does not start with a letter or '_' gets a leading '_'.
     */
    public static String toAvroName(String name) {
        StringBuilder sb = new StringBuilder(name.length() + 1);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            sb.append(Character.isLetterOrDigit(c) && c < 128 || c == '_' ? c : '_');
        }
        if (sb.length() == 0 || !(Character.isLetter(sb.charAt(0)) || sb.charAt(0) == '_')) {
            sb.insert(0, '_');
        }
        return sb.toString();
    }

    /**
     * The Avro value of a text for a primitive, enum or fixed schema; an optional schema takes the
     * value of its non null alternative.
     */
    public static Object toAvroValue(Schema schema, char[] ch, int start, int length) {
        String value = new String(ch, start, length);
        Schema s = AvroSchemaUtils.isOptional(schema) ? AvroSchemaUtils.getOptionalSchema(schema) : schema;
        switch (s.getType()) {
        case INT:
            return Integer.valueOf(value.trim());
        case LONG:
            return Long.valueOf(value.trim());
        case FLOAT:
            return Float.valueOf(value.trim());
        case DOUBLE:
            return Double.valueOf(value.trim());
        case BOOLEAN:
            return Boolean.valueOf(value.trim());
        case BYTES:
            return ByteBuffer.wrap(value.getBytes(StandardCharsets.UTF_8));
        case ENUM:
            return new GenericData.EnumSymbol(s, value);
        case FIXED:
            return createFixed(s, value.getBytes(StandardCharsets.UTF_8));
        case NULL:
            return null;
        default:
            return value;
        }
    }

    /**
     * @return the value a record field of a primitive schema takes when its element is absent:
     *         zero, false or the empty string; null for the other schemas
     */
    public static Object getPrimitiveDefaultValue(Schema schema) {
        switch (schema.getType()) {
        case INT:
            return 0;
        case LONG:
            return 0L;
        case FLOAT:
            return 0f;
        case DOUBLE:
            return 0d;
        case BOOLEAN:
            return Boolean.FALSE;
        case STRING:
            return "";
        default:
            return null;
        }
    }

    public static GenericData.Fixed createFixed(Schema schema, byte[] bytes) {
        return new GenericData.Fixed(schema, bytes);
    }

    /**
     * A valid Avro name for a named type: as {@link #toAvroName(String)}, and without namespace a
     * name that is a primitive type name gets a leading '_' (such a name could not be referred to).
     */
    public static String toAvroTypeName(String name, String namespace) {
        String avroName = toAvroName(name);
        if ((namespace == null || namespace.isEmpty()) && PRIMITIVE_TYPE_NAMES.contains(avroName)) {
            return "_" + avroName;
        }
        return avroName;
    }

    /**
     * A valid enum symbol: the rules of Avro names.
     */
    public static String toSymbolName(String symbol) {
        return toAvroName(symbol);
    }

    public static Object toAvroValue(Schema schema, String value) {
        return toAvroValue(schema, value.toCharArray(), 0, value.length());
    }
}
