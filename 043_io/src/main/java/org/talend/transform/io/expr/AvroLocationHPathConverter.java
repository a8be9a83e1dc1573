/*
 * Appends steps to a caller-owned StringBuilder to form a dotted path into an Avro schema: the
 * root's original name, then ".name" per field and ".@index" per union alternative, with names
 * escaped by DslEscapeUtils.
 */
package org.talend.transform.io.expr;

import org.apache.avro.Schema;
import org.talend.maplang.el.parser.DslEscapeUtils;
import org.talend.transform.avro.AvroLocationConverter;
import org.talend.transform.avro.AvroSchemaUtils;

public class AvroLocationHPathConverter implements AvroLocationConverter {

    @Override
    public void addRoot(StringBuilder hpath, Schema rootSchema) {
        // The root step has no leading dot, so it must be added first; each later step adds its
        // own separator.
        hpath.append(toHPathStepName(AvroSchemaUtils.getOriginalName(rootSchema)));
    }

    @Override
    public void addField(StringBuilder hpath, Schema.Field field) {
        hpath.append(".");
        hpath.append(toHPathStepName(AvroSchemaUtils.getOriginalName(field)));
    }

    @Override
    public void addAlternative(StringBuilder hpath, int index, Schema altSchema) {
        // union alternatives are addressed by their position
        hpath.append(".@").append(index);
    }

    public String toHPathStepName(String fieldName) {
        return DslEscapeUtils.escapeFieldName(fieldName);
    }

}
