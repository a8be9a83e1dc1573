package org.talend.transform.avro;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;

/**
 * Turns Avro locations, as built by {@link AvroLocationBuilder} ("/Root/field/1/field"), into the
 * XPath locations of the elements that SAX readers and writers see ("/root/element/element").
 */
public class AvroLocationUtils {

    private AvroLocationUtils() {
    }

    /**
     * @param avroLocation root name, then field names and union alternative indexes
     * @param rootSchema the record schema the location starts from
     * @return the XPath location: the original names of the root and of the visible fields, the
     *         alternatives of a choice that are records naming their element
     */
    public static String toXPathLocation(String avroLocation, Schema rootSchema) {
        StringBuilder xpath = new StringBuilder("/").append(AvroSchemaUtils.getOriginalName(rootSchema));
        Schema current = rootSchema;
        String[] steps = avroLocation.startsWith("/") ? avroLocation.substring(1).split("/") : avroLocation.split("/");
        for (int i = 1; i < steps.length; i++) {
            String step = steps[i];
            if (AvroSchemaUtils.isUnion(current) && step.matches("\\d+")) {
                current = AvroSchemaUtils.getInnerSchema(current.getTypes().get(Integer.parseInt(step)));
                if (AvroSchemaUtils.isRecord(current)) {
                    xpath.append('/').append(AvroSchemaUtils.getOriginalName(current));
                }
                continue;
            }
            Schema record = AvroSchemaUtils.getInnerSchema(current);
            Field field = record.getField(step);
            if (field == null) {
                throw new IllegalArgumentException("No field " + step + " in " + record.getFullName() + " for " + avroLocation);
            }
            if (!AvroSchemaUtils.isInvisible(field)) {
                xpath.append('/').append(AvroSchemaUtils.getOriginalName(field));
            }
            current = AvroSchemaUtils.isChoiceOrArrayOfChoices(field.schema()) ? choiceOf(field.schema())
                    : AvroSchemaUtils.getInnerSchema(field.schema());
        }
        return xpath.toString();
    }

    private static Schema choiceOf(Schema schema) {
        return AvroSchemaUtils.isArray(schema) ? schema.getElementType() : schema;
    }

    /**
     * @return the XPath locations of the elements, from the root, whose schema matches the
     *         predicate, in schema order
     */
    public static List<String> getXPathLocations(Schema rootSchema, Predicate<Schema> predicate) {
        List<String> res = new ArrayList<>();
        collect(rootSchema, "/" + AvroSchemaUtils.getOriginalName(rootSchema), predicate, res, new ArrayList<>());
        return res;
    }

    private static void collect(Schema schema, String xpath, Predicate<Schema> predicate, List<String> res, List<Schema> visited) {
        Schema inner = AvroSchemaUtils.getInnerSchema(schema);
        if (predicate.test(inner)) {
            res.add(xpath);
        }
        if (AvroSchemaUtils.isRecord(inner) && !visited.contains(inner)) {
            visited.add(inner);
            for (Field field : inner.getFields()) {
                String childPath = AvroSchemaUtils.isInvisible(field) ? xpath : xpath + "/" + AvroSchemaUtils.getOriginalName(field);
                collect(field.schema(), childPath, predicate, res, visited);
            }
            visited.remove(inner);
        } else if (AvroSchemaUtils.isUnion(inner)) {
            for (Schema alternative : inner.getTypes()) {
                Schema alt = AvroSchemaUtils.getInnerSchema(alternative);
                if (AvroSchemaUtils.isRecord(alt)) {
                    collect(alt, xpath + "/" + AvroSchemaUtils.getOriginalName(alt), predicate, res, visited);
                }
            }
        }
    }
}
