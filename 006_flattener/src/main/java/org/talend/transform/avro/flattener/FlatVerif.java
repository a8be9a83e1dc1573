/*
 * Checks whether an Avro schema is already flat. It walks the schema depth-first, writes one
 * letter per node into a string, and matches that string against a pattern of allowed shapes.
 */
package org.talend.transform.avro.flattener;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;

public class FlatVerif {

    public boolean verifFlat(Schema structure) {
        StringBuilder sb = new StringBuilder();
        verifFlatStructure(structure, sb);
        // Accepted shapes are: empty, a root record, a root record with one array of records
        // directly under it, each followed only by plain fields. For example, a record holding an
        // array of records with two strings gives RARFF and passes, while a nested record gives
        // RRF and fails.
        return Pattern.matches("(R(AR)?)?(F)*", sb.toString()); //$NON-NLS-1$
    }


    private void verifFlatStructure(Schema schema, StringBuilder strBuilder) {
        final Schema.Type type = schema.getType();
        switch (type) {
        case RECORD:
            strBuilder.append("R"); //$NON-NLS-1$
            List<Schema.Field> fields = schema.getFields();
            for (Schema.Field field : fields) {
                Schema fieldSchema = field.schema();
                verifFlatStructure(fieldSchema, strBuilder);
            }
            break;
        case ARRAY:
            strBuilder.append("A"); //$NON-NLS-1$
            Schema elementType = schema.getElementType();
            verifFlatStructure(elementType, strBuilder);
            break;
        case MAP:
            strBuilder.append("M");
            // The map's values are not visited, and because the pattern has no M, any map makes
            // the check fail.
            break;
        case UNION:
            if (!AvroSchemaUtils.isOptional(schema)) {
                strBuilder.append("U"); //$NON-NLS-1$
            } else {
                // An optional union adds no letter of its own; it is checked as the schema
                // returned by getOptionalSchema.
                verifFlatStructure(AvroSchemaUtils.getOptionalSchema(schema), strBuilder);
            }
            break;
        default:
            strBuilder.append("F"); // //$NON-NLS-1$
            break;
        }
    }
}
