// Stand-in for the host studio's AvroRecordStructGenerator (org.talend.designer.bigdata.avro).
package org.talend.designer.bigdata.avro;

public class AvroRecordStructGenerator {
}
