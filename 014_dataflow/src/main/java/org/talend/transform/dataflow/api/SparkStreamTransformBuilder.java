package org.talend.transform.dataflow.api;

import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.spark.streaming.api.java.JavaDStream;
import org.apache.spark.streaming.api.java.JavaPairDStream;

/**
 * Spark Streaming job from the records of an input stream through the transformer that the job
 * sets.
 *
 * @param <I> the input records
 * @param <O> the output records
 */
public abstract class SparkStreamTransformBuilder<I, O> extends AbstractSparkBuilder {

    private static final long serialVersionUID = 1L;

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
