/*
 * Static helpers for the JSON reader. convertBsonToJson rewrites shell-style ISODate(...) and
 * NumberLong(...) calls into their plain contents. The schema helpers decide which Avro schema a
 * JSON node fits. alternativeSchema walks the branches of a choice schema: it tightens each branch
 * with tightSchema, tests values with matchPrimitive, tests arrays with the node's own check, and
 * tests objects by comparing keys against the names from toJsonName. No state is shared, and the
 * compiled patterns never change, so the methods can be called in any order.
 */
package org.talend.transform.io.json;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.json.parse.node.JsonArrayNode;
import org.talend.transform.io.json.parse.node.JsonNode;
import org.talend.transform.io.json.parse.node.JsonObjectNode;
import org.talend.transform.io.json.parse.node.JsonValueNode;

public class JsonTool {

    // ############################################################################################
    // ### PROCESSING BSON FORAMT ###
    // ############################################################################################

    // #### pattern ISODate formating ####
    private static final String GROUP_1_FUNC_ISODATE = "(ISODATE)";
    /**
     * Groups 2 and 4 absorb the parentheses and any whitespace around them, so only group 3
     * survives a replacement.
     */
    private static final String GROUP_2_FUNC_OPEN = "(\\s*\\(\\s*)";
    /**
     * Reluctant and compiled without DOTALL, so the captured content ends at the first closing
     * parenthesis and cannot cross a line break.
     */
    private static final String GROUP_3_STRING = "(.*?)";
    private static final String GROUP_4_FUNC_CLOSED = "(\\s*\\)\\s*)";

    private static final Pattern PATTERN_FUNC_ISODATE //
            = Pattern.compile(GROUP_1_FUNC_ISODATE + GROUP_2_FUNC_OPEN + GROUP_3_STRING + GROUP_4_FUNC_CLOSED,
                    Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    // #### pattern NumberLong formating ####
    private static final String GROUP_1_FUNC_NUMBERLONG = "(NUMBERLONG)";
    /**
     * Captures a run of digits with an optional leading sign. NumberLong(12) becomes 12 and
     * NumberLong( -7 ) becomes -7, while a call holding anything else, such as a quoted number, is
     * left as written.
     */
    private static final String GROUP_3_NUMBER = "([+|-]?\\d+?)";


    private static final Pattern PATTERN_FUNC_NUMBERLONG //
            = Pattern.compile(GROUP_1_FUNC_NUMBERLONG + GROUP_2_FUNC_OPEN + GROUP_3_NUMBER + GROUP_4_FUNC_CLOSED,
                    Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);


    /**
     * Replaces every ISODate(...) call by its content.
     */
    private static String formatIsoDate(String input) {
        // Matching ignores case, so isodate( "x" ) and ISODATE("x") both become "x"; the quotes
        // are kept because they belong to group 3.
        Matcher matcher = PATTERN_FUNC_ISODATE.matcher(input);
        return matcher.replaceAll("$3");
    }

    private static String formatNumberLong(String input) {
        // drop the NumberLong prefix and keep the number
        Matcher matcher = PATTERN_FUNC_NUMBERLONG.matcher(input);
        return matcher.replaceAll("$3");
    }

    /**
     * The output of the ISODate pass is the input of the NumberLong pass; text containing neither
     * call comes back unchanged.
     */
    public static String convertBsonToJson(String input) {
        String json = formatIsoDate(input);
        json = formatNumberLong(json);
        return json;
    }

    // ############################################################################################
    // ### SCHEMA ###
    // ############################################################################################

    public static boolean matchPrimitive(JsonNode jsonNode, Schema avroSchema) {

        // A JSON null matches only a NULL schema here; against any other schema it falls through
        // to the checks below.
        if (jsonNode.isNull()) {
            if (avroSchema.getType() == Type.NULL)
                return true;
        }

        // Both the node and the schema must pass their primitive tests; when either fails, the
        // method returns false at the end.
        boolean isPrimitiveJson = jsonNode instanceof JsonValueNode;
        boolean isPrimitiveAvro = AvroSchemaUtils.isPrimitiveType(avroSchema);

        if (isPrimitiveJson && isPrimitiveAvro) {
            final Type avroType = avroSchema.getType();

            Object jsonValue = ((JsonValueNode) jsonNode).getValue();

            if (jsonValue instanceof Boolean) {
                if (avroType == Type.BOOLEAN) {
                    return true;
                }
                return false;

            } else if (jsonValue instanceof String) {
                if (avroType == Type.STRING) {
                    return true;
                }
                return false;

            } else if (jsonValue instanceof Number) {
                // The number's kind comes from its text, not its Java class, and wider Avro types
                // accept narrower values. An INT value fits LONG, INT, DOUBLE or FLOAT; a LONG
                // value fits only LONG or DOUBLE; a FLOAT value fits FLOAT or DOUBLE; any other
                // kind must equal the Avro type exactly.
                Schema.Type valueType = AvroSchemaUtils.getPrimitiveType(jsonValue.toString());
                switch (valueType) {
                    case INT:
                        if (avroType == Type.LONG || avroType == Type.INT || avroType == Type.DOUBLE || avroType == Type.FLOAT)
                            return true;
                        else
                            return false;

                    case LONG:
                        if (avroType == Type.LONG || avroType == Type.DOUBLE)
                            return true;
                        else
                            return false;

                    case FLOAT:
                        if (avroType == Type.FLOAT || avroType == Type.DOUBLE)
                            return true;
                        else
                            return false;

                    default:
                        if (valueType == avroType)
                            return true;
                        else
                            return false;
                }
            }

            // all other type even remaining array or object
            return false;
        }
        return false;
    }

    public static Schema tightSchema(Schema schema) {
        // The wrapper is removed first, so the nullable-union step works on the unwrapped schema.
        schema = AvroSchemaUtils.isTypeWrapper(schema) ? AvroSchemaUtils.unwrapSchema(schema) : schema;
        schema = AvroSchemaUtils.unpackNullableUnion(schema);
        return schema;
    }

    /**
     * The external name wins when present; otherwise the original name is returned, and that may
     * itself be null.
     */
    public static final String toJsonName(Schema avroSchema) {
        String externalName = AvroSchemaUtils.getExternalName(avroSchema);
        String originalName = AvroSchemaUtils.getOriginalName(avroSchema);
        return externalName != null ? externalName : originalName;
    }

    /**
     * Same rule as for schemas, applied to a record field; alternativeSchema uses it to look up a
     * field's key in a JSON object.
     */
    public static final String toJsonName(Schema.Field field) {
        String externalName = AvroSchemaUtils.getExternalName(field);
        String originalName = AvroSchemaUtils.getOriginalName(field);
        return externalName != null ? externalName : originalName;
    }

    /**
     * Branches are tried in declaration order and the first fit wins. A fit inside a nested choice
     * returns the outer branch as declared, while other fits return the tightened schema. The
     * first MAP branch is only remembered, so a fitting record branch always beats a map for JSON
     * objects. With no fit and no map, the result is null.
     */
    public static final Schema alternativeSchema(JsonNode alternativeJsonNode, Schema choiceSchema) {
        Schema mapAlternativeSchema = null;

        for (Schema alternativeSchemaPath : choiceSchema.getTypes()) {

            Schema alternativeSchema = JsonTool.tightSchema(alternativeSchemaPath);

            if (AvroSchemaUtils.isChoice(alternativeSchema)) {
                Schema nestedAlternativeSchema = JsonTool.alternativeSchema(alternativeJsonNode, alternativeSchema);
                // Any fit inside the nested choice selects this branch as declared, not the nested
                // result.
                if (nestedAlternativeSchema != null)
                    return alternativeSchemaPath;

            } else {

                if (alternativeJsonNode instanceof JsonValueNode) {
                    if (JsonTool.matchPrimitive(alternativeJsonNode, alternativeSchema))
                        return alternativeSchema;
                } else if (alternativeJsonNode instanceof JsonArrayNode) {
                    // Arrays are tested by the node's own element-type check against this branch.
                    if (((JsonArrayNode) alternativeJsonNode).matchElemmentTypes(alternativeSchema)) {
                        return alternativeSchema;
                    }

                } else if (alternativeJsonNode instanceof JsonObjectNode) {

                    JsonObjectNode alternativeJsonObjectNode = (JsonObjectNode) alternativeJsonNode;

                    // Only the first MAP branch is kept; later map branches are ignored.
                    if (alternativeSchema.getType() == Type.MAP && mapAlternativeSchema == null) {

                        mapAlternativeSchema = alternativeSchema;

                    } else if (alternativeSchema.getType() == Type.RECORD) {

                        // Counts the record fields whose JSON name is a key of the object. Keys a,
                        // b against fields a, b, c give 2, which equals the 2 keys, so the record
                        // fits. Keys a, b, d give 2 against 3 and fall through to the binding-name
                        // check. An empty object gives 0 against 0, so it fits the first record
                        // branch reached.
                        long matchedSize = 0;

                        for (Field avroField : alternativeSchema.getFields()) {
                            String jsonName = JsonTool.toJsonName(avroField);
                            JsonNode jsonNode = alternativeJsonObjectNode.getFields().get(jsonName);
                            if (jsonNode != null) {
                                matchedSize++;
                            }
                        }

                        if (matchedSize == alternativeJsonObjectNode.getFields().size()) {
                            return alternativeSchema;
                        }

                        // check binding name
                        if (alternativeJsonObjectNode.getFields().containsKey(JsonTool.toJsonName(alternativeSchema))) {
                            // Reached when the object has a key equal to the record schema's own
                            // JSON name; this counts as a fit even if other keys are unknown.
                            return alternativeSchema;
                        }

                    }
                }
            }
        }

        return mapAlternativeSchema;
    }

}
