package org.talend.transform.dataflow.api;

import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.spark.streaming.api.java.JavaDStream;
import org.apache.spark.streaming.api.java.JavaPairDStream;

/**
 * Spark Streaming map job from the records of an input stream to the records of the output
 * connections, each paired with the id of its connection.
 *
 * @param <I> the input records
 * @param <O> the output records
 */
public abstract class SparkStreamToStreamMapBuilder<I, O> extends AbstractSparkBuilder {

    private static final long serialVersionUID = 1L;

    /** Map output element path to the id of its output connection (row). */
    protected Map<String, String> _mapOutputEleToRow = new HashMap<>();

    /** Output connection id to the Avro schema (JSON) of its records. */
    protected Map<String, String> _mapOutputRowToSchema = new HashMap<>();

    public void setMapOutputEleToRow(Map<String, String> mapOutputEleToRow) {
        _mapOutputEleToRow = mapOutputEleToRow;
    }

    public void setMapOutputRowToSchema(Map<String, String> mapOutputRowToSchema) {
        _mapOutputRowToSchema = mapOutputRowToSchema;
    }

    public JavaPairDStream<O, Text> transform(JavaDStream<I> data) {
        return transformData(data);
    }

    /**
     * @param data records keyed by nothing, as Avro input formats give them
     */
    public JavaPairDStream<O, Text> transform(JavaPairDStream<NullWritable, I> data) {
        return transformData(data);
    }

    protected abstract JavaPairDStream<O, Text> transformData(JavaPairDStream<NullWritable, I> data_i);

    protected abstract JavaPairDStream<O, Text> transformData(JavaDStream<I> data_i);
}
