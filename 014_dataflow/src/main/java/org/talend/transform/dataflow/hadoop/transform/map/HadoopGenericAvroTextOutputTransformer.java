package org.talend.transform.dataflow.hadoop.transform.map;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.avro.file.DataFileStream;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.hadoop.io.Text;
import org.talend.transform.dataflow.hadoop.transform.AbstractHadoopDataTransformer;

import scala.Tuple2;

/**
 * Map outputs as Avro records: the output elements are written by the Avro representation, as Avro
 * data (a data file with its schema); each record gives one (record, destination) pair.
 */
public class HadoopGenericAvroTextOutputTransformer extends AbstractHadoopDataTransformer<GenericRecord, Text> {

    private static final long serialVersionUID = 1L;

    /**
     * @param outputs map output element path to its folder
     */
    public HadoopGenericAvroTextOutputTransformer(Map<String, String> runtimeEngineConfig, String componentId,
            String mapPath, Map<String, String> outputs) {
        super(runtimeEngineConfig, componentId, mapPath, outputs);
    }

    @Override
    protected void addOutput(List<Tuple2<GenericRecord, Text>> pairs, String destination, byte[] output) throws IOException {
        try (DataFileStream<GenericRecord> records = new DataFileStream<>(new ByteArrayInputStream(output),
                new GenericDatumReader<GenericRecord>())) {
            for (GenericRecord record : records) {
                pairs.add(new Tuple2<>(record, new Text(destination)));
            }
        }
    }
}
