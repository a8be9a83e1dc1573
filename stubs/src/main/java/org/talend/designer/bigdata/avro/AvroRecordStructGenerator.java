// Stand-in for the host studio's AvroRecordStructGenerator (org.talend.designer.bigdata.avro): the Avro record
// schema of the rows of a Spark job's connection, one nullable field per column.
package org.talend.designer.bigdata.avro;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.talend.core.model.metadata.IMetadataColumn;

public class AvroRecordStructGenerator {

    public Schema getAvroSchema(String recordName, List<IMetadataColumn> columns) {
        List<Schema.Field> fields = new ArrayList<>();
        for (IMetadataColumn column : columns) {
            Schema type = Schema.createUnion(List.of(Schema.create(Schema.Type.NULL), Schema.create(avroType(column))));
            fields.add(new Schema.Field(column.getLabel(), type, null, (Object) null));
        }
        return Schema.createRecord(recordName, null, null, false, fields);
    }

    private static Schema.Type avroType(IMetadataColumn column) {
        String type = column.getTalendType() == null ? "" : column.getTalendType(); //$NON-NLS-1$
        switch (type) {
        case "id_Boolean": //$NON-NLS-1$
            return Schema.Type.BOOLEAN;
        case "id_Integer": //$NON-NLS-1$
        case "id_Short": //$NON-NLS-1$
        case "id_Byte": //$NON-NLS-1$
            return Schema.Type.INT;
        case "id_Long": //$NON-NLS-1$
        case "id_Date": //$NON-NLS-1$
            return Schema.Type.LONG;
        case "id_Float": //$NON-NLS-1$
            return Schema.Type.FLOAT;
        case "id_Double": //$NON-NLS-1$
            return Schema.Type.DOUBLE;
        case "id_byte[]": //$NON-NLS-1$
            return Schema.Type.BYTES;
        default:
            return Schema.Type.STRING;
        }
    }
}
