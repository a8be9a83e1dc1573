package org.talend.transform.dataflow.api;

import java.util.HashMap;
import java.util.Map;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.mapred.AvroWrapper;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.spark.api.java.JavaPairRDD;

/**
 * Spark map job from files to the records of output connections: each output element's output
 * paired with the id of its connection.
 */
public abstract class SparkFileToRddMapBuilder extends AbstractSparkBuilder {

    private static final long serialVersionUID = 1L;

    /** Map output element path to the id of its output connection. */
    protected Map<String, String> _mapOutElemToOutConnectionId = new HashMap<>();

    /** Output connection id to the Avro schema (JSON) of its records. */
    protected Map<String, String> _connectionId2AvroSchema = new HashMap<>();

    public void setMapOutElemToOutConnectionId(Map<String, String> mapOutElemToOutConnectionId) {
        _mapOutElemToOutConnectionId = mapOutElemToOutConnectionId;
    }

    public void setConnectionId2AvroSchema(Map<String, String> connectionId2AvroSchema) {
        _connectionId2AvroSchema = connectionId2AvroSchema;
    }

    /**
     * @param data the records of the input splits, by their offset
     * @param isOutAvro records of the connections' classes (else text)
     */
    public JavaPairRDD<?, Text> transformBytes(JavaPairRDD<LongWritable, BytesWritable> data, boolean isOutAvro) {
        return buildSparkBytesTransformation(data, isOutAvro);
    }

    /**
     * @param data the records of Avro input files
     * @param isOutAvro records of the connections' classes (else text)
     */
    public JavaPairRDD<?, Text> transformAvro(JavaPairRDD<AvroWrapper<GenericRecord>, NullWritable> data, boolean isOutAvro) {
        return buildSparkAvroTransformation(data, isOutAvro);
    }

    protected abstract JavaPairRDD<?, Text> buildSparkBytesTransformation(JavaPairRDD<LongWritable, BytesWritable> data_i, boolean isOutAvro);

    protected abstract JavaPairRDD<?, Text> buildSparkAvroTransformation(JavaPairRDD<AvroWrapper<GenericRecord>, NullWritable> data_i, boolean isOutAvro);
}
