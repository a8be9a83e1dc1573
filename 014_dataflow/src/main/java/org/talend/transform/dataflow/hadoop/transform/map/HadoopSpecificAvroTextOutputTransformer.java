package org.talend.transform.dataflow.hadoop.transform.map;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileStream;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.specific.SpecificData;
import org.apache.avro.specific.SpecificRecordBase;
import org.apache.hadoop.io.Text;
import org.talend.transform.dataflow.common.StudioPayloadColumns.PayloadTypes;
import org.talend.transform.dataflow.hadoop.transform.AbstractHadoopDataTransformer;

import scala.Tuple2;

/**
 * Map outputs as the records of the job's output connections: one (record, connection id) pair per
 * output record, the record of the class that the job generated for the connection's schema. A
 * connection of one payload column (payload, line, serializedValue) gets the element's output in
 * that column; another gets the records that the Avro representation wrote (a data file).
 */
public class HadoopSpecificAvroTextOutputTransformer extends AbstractHadoopDataTransformer<SpecificRecordBase, Text> {

    private static final long serialVersionUID = 1L;

    /** Output connection id to the Avro schema (JSON) of its records. */
    private final Map<String, String> _connectionSchemas;

    /**
     * @param outputs map output element path to its output connection id
     * @param connectionSchemas output connection id to the Avro schema of its records
     */
    public HadoopSpecificAvroTextOutputTransformer(Map<String, String> runtimeEngineConfig, String componentId,
            String mapPath, Map<String, String> outputs, Map<String, String> connectionSchemas) {
        super(runtimeEngineConfig, componentId, mapPath, outputs);
        _connectionSchemas = connectionSchemas;
    }

    @Override
    protected void addOutput(List<Tuple2<SpecificRecordBase, Text>> pairs, String destination, byte[] output)
            throws IOException {
        Schema schema = new Schema.Parser().parse(_connectionSchemas.get(destination));
        SpecificData data = new SpecificData(Thread.currentThread().getContextClassLoader());
        PayloadTypes payload = schema.getFields().size() == 1 ? getPayloadType(schema.getFields().get(0)) : null;
        if (payload != null) {
            SpecificRecordBase record = (SpecificRecordBase) data.newRecord(null, schema);
            record.put(0, payload.buildAvroData(payload.isString() ? new String(output, StandardCharsets.UTF_8) : output));
            pairs.add(new Tuple2<>(record, new Text(destination)));
            return;
        }
        try (DataFileStream<GenericRecord> records = new DataFileStream<>(new ByteArrayInputStream(output),
                new GenericDatumReader<GenericRecord>())) {
            for (GenericRecord record : records) {
                pairs.add(new Tuple2<>((SpecificRecordBase) data.deepCopy(schema, record), new Text(destination)));
            }
        }
    }
}
