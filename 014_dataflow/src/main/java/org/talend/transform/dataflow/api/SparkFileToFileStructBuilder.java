/*
 * Gives the job one entry point for the records of input splits, keyed by their offset, and one
 * for Avro input records. Each passes its RDD unchanged to the matching abstract build method that
 * a subclass supplies. The values of the result pairs carry nothing.
 */
package org.talend.transform.dataflow.api;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.mapred.AvroWrapper;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.spark.api.java.JavaPairRDD;

/**
 * Spark job from files to files through the transformer that the job sets, whose keys carry the
 * output.
 */
public abstract class SparkFileToFileStructBuilder extends AbstractSparkBuilder {

    /**
     * Builders are Serializable through AbstractSparkBuilder, and this fixes the stream version of
     * the class.
     */
    private static final long serialVersionUID = 1L;

    public JavaPairRDD<?, NullWritable> transformBytes(JavaPairRDD<LongWritable, BytesWritable> data) {
        return buildSparkBytesTransformation(data);
    }

    public JavaPairRDD<?, NullWritable> transformAvro(JavaPairRDD<AvroWrapper<GenericRecord>, NullWritable> data) {
        return buildSparkAvroTransformation(data);
    }

    protected abstract JavaPairRDD<?, NullWritable> buildSparkBytesTransformation(JavaPairRDD<LongWritable, BytesWritable> data_i);

    protected abstract JavaPairRDD<?, NullWritable> buildSparkAvroTransformation(JavaPairRDD<AvroWrapper<GenericRecord>, NullWritable> data_i);
}
