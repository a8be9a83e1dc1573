/*
 * Gives the job one entry point for the records of input splits, keyed by their offset, and one
 * for Avro input records. Each hands its RDD as it is to the matching abstract build method of a
 * subclass, whose pairs carry Text values.
 */
package org.talend.transform.dataflow.api;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.mapred.AvroWrapper;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.spark.api.java.JavaPairRDD;

/**
 * Spark job from files through the transformer that the job sets, into (output, Text) pairs.
 */
public abstract class SparkFileTransformBuilder extends AbstractSparkBuilder {

    private static final long serialVersionUID = 1L;

    public JavaPairRDD<?, Text> transformBytes(JavaPairRDD<LongWritable, BytesWritable> data) {
        return buildSparkBytesTransformation(data);
    }

    public JavaPairRDD<?, Text> transformAvro(JavaPairRDD<AvroWrapper<GenericRecord>, NullWritable> data) {
        return buildSparkAvroTransformation(data);
    }

    /**
     * A subclass builds the Spark pipeline here, and the public methods add no step around it.
     */
    protected abstract JavaPairRDD<?, Text> buildSparkBytesTransformation(JavaPairRDD<LongWritable, BytesWritable> data_i);

    protected abstract JavaPairRDD<?, Text> buildSparkAvroTransformation(JavaPairRDD<AvroWrapper<GenericRecord>, NullWritable> data_i);
}
