/*
 * Builds the batch Spark transformations that produce key and Text value pairs, for byte-record
 * input and for Avro-record input. Both protected hooks follow the same path: they get a
 * transformer from createTransformer(), wrap it in the matching flat-map function and apply it
 * with flatMapToPair. Each input record can therefore produce any number of pairs, including none.
 * anInstance() is the only way to construct one, and it returns the object typed as the parent
 * builder.
 */
package org.talend.transform.dataflow.api;

import java.io.IOException;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.mapred.AvroWrapper;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.spark.api.java.JavaPairRDD;
import org.talend.transform.dataflow.hadoop.transform.AbstractHadoopDataTransformer;
import org.talend.transform.dataflow.spark.BytesInputPairFlatMapFunction;
import org.talend.transform.dataflow.spark.GenericAvroInputPairFlatMapFunction;

/**
 * Custom implementation of the transformation that produce key and values<br>
 * in batch mode (Spark)
 *
 */
public class SparkFileTransformMapBuilderImpl extends SparkFileTransformBuilder {

    /**
     * Empty constructor
     * @throws IOException
     */
    private SparkFileTransformMapBuilderImpl() throws IOException {
        super();
    }

    /**
     * Returns a factory to implement the
     * file transformation in batch mode
     * 
     * @return a instance of SparkFileTransformMapBuilderImpl
     * @throws IOException
     */
    public static SparkFileTransformBuilder anInstance() throws IOException {
        return new SparkFileTransformMapBuilderImpl();
    }

    /**
     *{@inheritDoc}
     */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected JavaPairRDD<?, Text> buildSparkBytesTransformation(JavaPairRDD<LongWritable, BytesWritable> data_i) {
        // Each input pair, offset key and byte payload together, goes whole to the transformer's
        // byte-record method. The raw cast leaves the Text value type unchecked.
        BytesInputPairFlatMapFunction<?, Text> sparkDataTransformation = new BytesInputPairFlatMapFunction<Object, Text>((AbstractHadoopDataTransformer) createTransformer());

        return data_i.flatMapToPair(sparkDataTransformation);
    }

    /**
     *{@inheritDoc}
     */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected JavaPairRDD<?, Text> buildSparkAvroTransformation(JavaPairRDD<AvroWrapper<GenericRecord>, NullWritable> data_i) {
        // Only the datum inside the AvroWrapper key reaches the transformer, and the NullWritable
        // value is ignored.
        GenericAvroInputPairFlatMapFunction<?, Text> sparkDataTransformation = new GenericAvroInputPairFlatMapFunction<Object, Text>((AbstractHadoopDataTransformer) createTransformer());

        return data_i.flatMapToPair(sparkDataTransformation);
    }

}
