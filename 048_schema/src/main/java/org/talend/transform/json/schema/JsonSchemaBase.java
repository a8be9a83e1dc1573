package org.talend.transform.json.schema;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Defines base JSON schema elements.
 * 
 * <p>
 * Specifies the base JSON schema elements (types, properties and associated URI).
 * <br>
 */
public abstract class JsonSchemaBase {
	
    /**
     * The integer JSON type
     */
    public static final String INTEGER_TYPE = "integer";

    /**
     * The string JSON type
     */
    public static final String STRING_TYPE = "string";

    /**
     * The number JSON type
     */
    public static final String NUMBER_TYPE = "number";

    /**
     * The boolean JSON type
     */
    public static final String BOOLEAN_TYPE = "boolean";

    /**
     * The null JSON type
     */
    public static final String NULL_TYPE = "null";

    /**
     * The object JSON type
     */
    public static final String OBJECT_TYPE = "object";

    /**
     * The array JSON type
     */
    public static final String ARRAY_TYPE = "array";

    /**
     * The $schema property URI which specifies JSON schema version dialect
     */
    public static final String SCHEMA_DIALECT_PROP = "$schema";

    /**
     * The $id property URI
     */
    public static final String ID_PROP = "$id";

    /**
     * The id property URI (alias of $id)
     */
    public static final String ID_ALIAS_PROP = "id";

    /**
     * The $defs property URI
     */
    public static final String DEFS_PROP = "$defs";

    /**
     * The definitions property URI (alias of $defs)
     */
    public static final String DEFS_ALIAS_PROP = "definitions";

    /**
     * The $anchor property URI
     */
    public static final String ANCHOR_PROP = "$anchor";

    /**
     * The $ref property URI
     */
    public static final String REF_PROP = "$ref";

    /**
     * The description property URI
     */
    public static final String DESCRIPTION_PROP = "description";

    /**
     * The title property URI
     */
    public static final String TITLE_PROP = "title";

    /**
     * The $comment property URI
     */
    public static final String COMMENT_PROP = "$comment";

    /**
     * The default property URI
     */
    public static final String DEFAULT_PROP = "default";

    /**
     * The exclusiveMinimum property URI
     */
    public static final String EXCLUSIVE_MINIMUM_PROP = "exclusiveMinimum";

    /**
     * The minimum property URI
     */
    public static final String MINIMUM_PROP = "minimum";

    /**
     * The exclusiveMaximum property URI
     */
    public static final String EXCLUSIVE_MAXIMUM_PROP = "exclusiveMaximum";

    /**
     * The maximum property URI
     */
    public static final String MAXIMUM_PROP = "maximum";

    /**
     * The multipleOf property URI
     */
    public static final String MULTIPLE_OF_PROP = "multipleOf";

    /**
     * The const property URI
     */
    public static final String CONST_PROP = "const";

    /**
     * The enum property URI to specify a discrete set of values
     */
    public static final String ENUM_PROP = "enum";

    /**
     * The type property URI
     */
    public static final String TYPE_PROP = "type";

    /**
     * The properties property URI
     */
    public static final String PROPERTIES_PROP = "properties";

    /**
     * The patternProperties property URI
     */
    public static final String PATTERN_PROPERTIES_PROP = "patternProperties";

    /**
     * The required property URI
     */
    public static final String REQUIRED_PROP = "required";

    /**
     * The maxProperties property URI
     */
    public static final String MAX_PROPERTIES_PROP = "maxProperties";

    /**
     * The minProperties property URI
     */
    public static final String MIN_PROPERTIES_PROP = "minProperties";

    /**
     * The dependentRequired property URI
     */
    public static final String DEPENDENT_REQUIRED_PROP = "dependentRequired";

    /**
     * The additionalProperties property URI
     */
    public static final String ADDITIONAL_PROPERTIES_PROP = "additionalProperties";

    /**
     * The items property URI for array item definitions
     */
    public static final String ITEMS_PROP = "items";

    /**
     * The prefixItems property URI
     */
    public static final String PREFIX_ITEMS_PROP = "prefixItems";
 
    /**
     * The uniqueItems property URI
     */
    public static final String UNIQUE_ITEMS_PROP = "uniqueItems";

    /**
     * The minItems property URI
     */
    public static final String MIN_ITEMS_PROP = "minItems";

    /**
     * The minContains property URI
     */
    public static final String MIN_CONTAINS_PROP = "minContains";

    /**
     * The maxItems property URI
     */
    public static final String MAX_ITEMS_PROP = "maxItems";

    /**
     * The maxContains property URI
     */
    public static final String MAX_CONTAINS_PROP = "maxContains";

    /**
     * The pattern property URI
     */
    public static final String PATTERN_PROP = "pattern";

    /**
     * The maxLength property URI
     */
    public static final String MAX_LENGTH_PROP = "maxLength";

    /**
     * The minLength property URI
     */
    public static final String MIN_LENGTH_PROP = "minLength";

    /**
     * The format property URI (for string types)
     */
    public static final String FORMAT_PROP = "format";

    /**
     * The allOf property URI
     */
    public static final String ALL_OF_PROP = "allOf";

    /**
     * The anyOf property URI
     */
    public static final String ANY_OF_PROP = "anyOf";

    /**
     * The oneOf property URI
     */
    public static final String ONE_OF_PROP = "oneOf";

    /**
     * The time format URI
     */
    public static final String FORMAT_TIME = "time";

    /**
     * The date format URI
     */
    public static final String FORMAT_DATE = "date";

    /**
     * The date-time format URI
     */
    public static final String FORMAT_DATE_TIME = "date-time";

    /**
     * The path separator.
     */
    public static final String PATH_SEPARATOR = "/";

    /**
     * Standard charset name that every Java platform must support, so lookups by this name never
     * fail with an unsupported-encoding error.
     */
    public static final String ENCODING = "UTF-8";	

    /**
     * Creates a new URI from scheme and scheme-specific part
     *
     * @param scheme the URI scheme
     * @param ssp the URI scheme specific part
     * @return a new URI object
     */
    public URI newURI(String scheme, String ssp) {
        // A null fragment makes the URI constructor leave out the '#' part entirely, so the result
        // has no fragment rather than an empty one.
        return newURI(scheme, ssp, null);
    }

    /**
     * Creates a new URI from scheme, scheme-specific part and fragment.
     *
     * @param scheme the URI scheme
     * @param ssp the URI scheme specific part
     * @param fragment the URI fragment
     * @return a new URI object
     */
    public URI newURI(String scheme, String ssp, String fragment) {
        // Callers pass decoded parts, such as the scheme-specific part returned by another URI,
        // and get back a properly quoted URI.
        try {
            // This constructor quotes characters that are not legal in a URI, including '%'. For
            // example, scheme "file", part "/a b.json" and fragment "x" give "file:/a%20b.json#x".
            return new URI(scheme, ssp, fragment);
        } catch (URISyntaxException e) {
            // The checked syntax error is wrapped in the unchecked loader exception so callers
            // need not declare it; the original exception stays available as the cause.
            throw new JsonSchemaLoaderException(e);
        }
    }    

    /**
     * Creates a {@link JsonSchemaLoaderException} exception for the specified jso object.
     *
     * @param jso the parsed JSON object
     * @return a {@link JsonSchemaLoaderException} object
     */
    public JsonSchemaLoaderException unrecognizedObjectException(Object jso) {
        // These factories return the exception instead of throwing it, so callers write "throw
        // unrecognizedObjectException(jso)" and the compiler treats that branch as ending.
        return new JsonSchemaLoaderException(Messages.getMessage("unrecognizedObjectException", jso));
    }

    /**
     * Creates a {@link JsonSchemaLoaderException} exception for the specified type.
     *
     * @param type the type in error
     * @return a {@link JsonSchemaLoaderException} object
     */
    public JsonSchemaLoaderException unrecognizedTypeException(Object type) {
        // The offending type value is passed as the message argument so it shows in the error
        // text.
        return new JsonSchemaLoaderException(Messages.getMessage("unrecognizedTypeException", type));
    }

    /**
     * Creates a {@link JsonSchemaLoaderException} exception for the specified reference.
     *
     * @param ref the reference in error
     * @return a {@link JsonSchemaLoaderException} object
     */
    public JsonSchemaLoaderException unrecognizedRefException(Object ref) {
        // The offending reference value is passed as the message argument so it shows in the error
        // text.
        return new JsonSchemaLoaderException(Messages.getMessage("unrecognizedRefException", ref));
    }

    /**
     * Creates a {@link JsonSchemaLoaderException} exception when type is not specified neither guessed from the value.
     *
     * @param value the value whose type cannot be inferred
     * @return a {@link JsonSchemaLoaderException} object
     */
    public JsonSchemaLoaderException cannotInferTypeException(Object value) {
        // The value whose type could not be inferred is passed as the message argument.
        return new JsonSchemaLoaderException(Messages.getMessage("cannotInferTypeException", value));
    }

    /**
     * Creates a {@link JsonSchemaLoaderException} exception for a reference URI that cannot be resolved.
     *
     * @param refURI the unresolved reference URI
     * @return a {@link JsonSchemaLoaderException} object
     */
    public JsonSchemaLoaderException unresolvedRefException(URI refURI) {
        // The absolute or resolved reference URI is passed as the message argument.
        return new JsonSchemaLoaderException(Messages.getMessage("unresolvedRefException", refURI));
    }
}
