/*
 * Turns Spark pair RDDs of byte records or Avro records into pair RDDs whose values are
 * NullWritable, for structured file output in batch mode. The inherited builder drives the two
 * protected hooks. Each hook gets a transformer from createTransformer(), wraps it in a Spark
 * flat-map function and applies it record by record, so one input record may yield zero, one or
 * several output pairs. Instances come only from anInstance(), because the constructor is private.
 */
package org.talend.transform.dataflow.api;

import java.io.IOException;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.mapred.AvroWrapper;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.spark.api.java.JavaPairRDD;
import org.talend.transform.dataflow.hadoop.transform.AbstractHadoopDataTransformer;
import org.talend.transform.dataflow.spark.BytesInputPairFlatMapFunction;
import org.talend.transform.dataflow.spark.GenericAvroInputPairFlatMapFunction;

/**
 * Implementation of the transformation for structured files<br>
 * in batch mode (Spark)
 *
 */
public class SparkFileToFileStructBuilderImpl extends SparkFileToFileStructBuilder {

    /**
     * Empty constructor
     */
    private SparkFileToFileStructBuilderImpl() {
        super();
    }

    /**
     * Returns a factory to implement the
     * file transformation in batch mode
     * 
     * @return a instance of SparkFileToFileStructBuilderImpl
     * @throws IOException
     */
    public static SparkFileToFileStructBuilderImpl anInstance() throws IOException {
        return new SparkFileToFileStructBuilderImpl();
    }

    /**
     *{@inheritDoc}
     */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected JavaPairRDD<?, NullWritable> buildSparkBytesTransformation(JavaPairRDD<LongWritable, BytesWritable> data_i) {
        // The raw cast lets the transformer's own key type pass through unchecked. The transformer
        // is serialized with the function when Spark ships it to executors.
        BytesInputPairFlatMapFunction<?, NullWritable> sparkDataTransformation = new BytesInputPairFlatMapFunction<Object, NullWritable>((AbstractHadoopDataTransformer) createTransformer());

        // flatMapToPair is lazy: nothing is transformed until a Spark action runs on the returned
        // RDD.
        return data_i.flatMapToPair(sparkDataTransformation);
    }

    /**
     *{@inheritDoc}
     */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected JavaPairRDD<?, NullWritable> buildSparkAvroTransformation(JavaPairRDD<AvroWrapper<GenericRecord>, NullWritable> data_i) {
        // Same flow as the byte hook, but only the datum inside each AvroWrapper key reaches the
        // transformer.
        GenericAvroInputPairFlatMapFunction<?, NullWritable> sparkDataTransformation = new GenericAvroInputPairFlatMapFunction<Object, NullWritable>((AbstractHadoopDataTransformer) createTransformer());

        return data_i.flatMapToPair(sparkDataTransformation);
    }
}
