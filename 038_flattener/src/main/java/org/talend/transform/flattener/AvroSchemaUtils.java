package org.talend.transform.flattener;

import java.util.List;

import org.apache.avro.JsonProperties;
import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;

/**
 * Helpers that read the Talend schema properties and the wrapper naming prefixes used by the
 * flattener.
 */
public class AvroSchemaUtils {

    public static final String XML_ATTRIBUTES_WRAPPER_NAME_PREFIX = "__XmlAttributesWrapper_";

    public static final String XML_ATTRIBUTES = "talend.xml.attributes"; //$NON-NLS-1$

    public static final String TYPE_WRAPPER_NAME_PREFIX = "__TypeWrapper_";

    public static final String TYPE_WRAPPER_FIELD_NAME = "type";

    public static final String ORIGINAL_NAME = "talend.original.name"; //$NON-NLS-1$

    /**
     * Returns the Talend specific {@link AvroSchemaUtils#ORIGINAL_NAME property} of the given {@link Field field},
     * or the field name if the property is not set.
     */
    public static String getOriginalName(Field field) {
        String originalName = getOriginalNameProp(field);
        // The property takes precedence over the Avro name, even when both are set.
        return originalName == null ? field.name() : originalName;
    }

    public static String getOriginalNameProp(JsonProperties schema) {
        return schema.getProp(ORIGINAL_NAME);
    }

    /**
     * Returns the Talend specific {@link AvroSchemaUtils#ORIGINAL_NAME property} of the given {@link Schema schema},
     * or the schema name if the property is not set.
     */
    public static String getOriginalName(Schema schema) {
        String originalName = getOriginalNameProp(schema);
        return originalName == null ? schema.getName() : originalName;
    }

    /**
     * Returns <code>true</code> if the given {@link Schema schema} is optional, <code>false</code> otherwise.
     */
    public static boolean isOptional(Schema schema) {
        // Only a two-alternative union counts, so [null, string, int] is not optional even though
        // it accepts null.
        if (hasNullAlternative(schema) && schema.getTypes().size() == 2) {
            return true;
        }
        return false;
    }

    /**
     * Returns <code>true</code> if the given {@link Schema schema} is a union containing the null alternative,
     * <code>false</code> otherwise.
     */
    public static boolean hasNullAlternative(Schema schema) {
        // A bare NULL schema is not a union, so it returns false here.
        if (schema.getType() != Type.UNION) {
            return false;
        }
        List<Schema> schemas = schema.getTypes();
        for (Schema alternative : schemas) {
            if (alternative.getType() == Type.NULL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the non-null alternative of the given {@link Schema schema} if it is optional (i.e. it is
     * an {@link Type#UNION union} with two alternatives: the schema itself and {@link Type#NULL null})
     * or <code>null</code> otherwise.
     */
    public static Schema getOptionalSchema(Schema schema) {
        if (isOptional(schema)) {
            // Returns the first non-null alternative; a non-optional or non-union schema gives
            // null.
            for (Schema alternative : schema.getTypes()) {
                if (alternative.getType() != Type.NULL) {
                    return alternative;
                }
            }
        }
        return null;
    }

    public static boolean isTypeWrapper(Schema schema) {
        return schema.getName().startsWith(TYPE_WRAPPER_NAME_PREFIX);
    }

    public static Schema unwrapSchema(Schema typeWrapperSchema) {
        // Expects a record with a field named "type"; returns that field's schema, not the
        // wrapper's.
        return typeWrapperSchema.getField(TYPE_WRAPPER_FIELD_NAME).schema();
    }

    public static boolean isXmlAttribute(Schema schema) {
        String xmlAttributeProp = schema.getProp(XML_ATTRIBUTES);
        // A missing property, or any value other than "true" in any letter case, gives false.
        return (xmlAttributeProp==null)? false : Boolean.parseBoolean(xmlAttributeProp);
    }

    public static boolean isXmlAttributesWrapper(Schema schema) {
        // The record check runs before the name prefix check, so non-record schemas with a
        // matching name are rejected.
        if (isRecord(schema) && schema.getName().startsWith(XML_ATTRIBUTES_WRAPPER_NAME_PREFIX)) {
            return true;
        }
        return false;
    }

    public static boolean isRecord(Schema schema) {
        return isOfType(schema, Type.RECORD);
    }

    public static boolean isOfType(Schema schema, Type type) {
        if (schema.getType() == type) {
            return true;
        }
        return false;
    }

    public static boolean isPrimitiveType(Schema schema, boolean acceptNullSchema) {
        Type type = schema.getType();
        switch (type) {
        // FIXED counts as primitive here; ENUM, RECORD, ARRAY, MAP and UNION fall to the default
        // and give false.
        case FIXED:
        case STRING:
        case BYTES:
        case INT:
        case LONG:
        case FLOAT:
        case DOUBLE:
        case BOOLEAN:
            return true;
        case NULL: {
            return acceptNullSchema;
        }
        default:
            return false;

        }
    }

}
