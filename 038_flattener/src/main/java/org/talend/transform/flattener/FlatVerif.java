/*
 * Checks whether an Avro schema is already flat by turning its shape into a string of letters and
 * matching it. verifFlatStructure walks the schema depth first, appending R for records, A for
 * arrays, M for maps, U for non-optional unions and F for other types. verifFlat then accepts only
 * scalar fields, optionally led by a record or by record, array, record.
 */
package org.talend.transform.flattener;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.avro.Schema;
import org.talend.transform.flattener.AvroSchemaUtils;

public class FlatVerif {

    public boolean verifFlat(Schema structure) {
        StringBuilder sb = new StringBuilder();
        verifFlatStructure(structure, sb);
        // For example, a record of an int and a string gives "RFF" and matches; a record holding a
        // nested record gives "RRF" and fails.
        return Pattern.matches("(R(AR)?)?(F)*", sb.toString());
    }

    private void verifFlatStructure(Schema schema, StringBuilder strBuilder) {
        Schema.Type type = schema.getType();

        switch (type) {
        case RECORD:
            strBuilder.append("R");
            List<Schema.Field> fields = schema.getFields();
            for (Schema.Field field : fields) {
                Schema fieldSchema = field.schema();
                verifFlatStructure(fieldSchema, strBuilder);
            }
            break;
        case ARRAY:
            strBuilder.append("A");
            Schema elementType = schema.getElementType();
            verifFlatStructure(elementType, strBuilder);
            break;
        case MAP:
            strBuilder.append("M");
            break;
        case UNION:
            // An optional union adds no letter of its own, so a nullable int field still counts as
            // F.
            if (AvroSchemaUtils.isOptional(schema)) {
                verifFlatStructure(AvroSchemaUtils.getOptionalSchema(schema), strBuilder);
            } else {
                strBuilder.append("U");
            }
            break;
        default:
            strBuilder.append("F");
        }
    }
}
