package org.talend.transform.avro;

import org.apache.avro.Schema;

/**
 * Writes the steps of an Avro location (the root, the fields, the union alternatives taken) in
 * another notation of paths.
 */
public interface AvroLocationConverter {

    void addRoot(StringBuilder path, Schema rootSchema);

    void addField(StringBuilder path, Schema.Field field);

    void addAlternative(StringBuilder path, int index, Schema altSchema);
}
