/*
 * Applies an Avro record transformer to Spark streaming data and produces a stream of
 * SpecificRecordBase keys with Text values. There are two entry points. A keyed stream first has
 * its NullWritable keys stripped by ValueTupleFlatMapFunction, while a plain GenericRecord stream
 * goes straight to the transformer. In both, createTransformer() supplies the transformer, and
 * AvroInputPairFlatMapFunction runs it on every record of every micro-batch. Instances come only
 * from anInstance().
 */
package org.talend.transform.dataflow.api;

import java.io.Serializable;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.specific.SpecificRecordBase;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.spark.streaming.api.java.JavaDStream;
import org.apache.spark.streaming.api.java.JavaPairDStream;
import org.talend.transform.dataflow.hadoop.transform.AbstractHadoopDataTransformer;
import org.talend.transform.dataflow.spark.AvroInputPairFlatMapFunction;
import org.talend.transform.dataflow.spark.ValueTupleFlatMapFunction;

/**
 * Transform Avro RDD data to an other data<br>
 * in streaming mode (Spark)
 *
 */
public class SparkStreamTransformMapBuilderImpl extends SparkStreamTransformBuilder<GenericRecord, SpecificRecordBase> implements
        Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Empty constructor
     */
    private SparkStreamTransformMapBuilderImpl() {
        super();
    }

    /**
     * Returns a factory to implement the
     * stream transformation in streaming mode
     * 
     * @return a instance of SparkStreamTransformMapBuilderImpl
     */
    public static SparkStreamTransformMapBuilderImpl anInstance() {
        return new SparkStreamTransformMapBuilderImpl();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected JavaPairDStream<SpecificRecordBase, Text> transformData(JavaPairDStream<NullWritable, GenericRecord> data_i) {
        AvroInputPairFlatMapFunction sparkDataTransformation = new AvroInputPairFlatMapFunction((AbstractHadoopDataTransformer) createTransformer());

        // Stripping first keeps one GenericRecord per input pair, so three (null key, record)
        // pairs become three records, and each of those then expands into zero or more output
        // pairs.
        return data_i.flatMap(new ValueTupleFlatMapFunction<GenericRecord>()).flatMapToPair(sparkDataTransformation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected JavaPairDStream<SpecificRecordBase, Text> transformData(JavaDStream<GenericRecord> data_i) {
        AvroInputPairFlatMapFunction sparkDataTransformation = new AvroInputPairFlatMapFunction((AbstractHadoopDataTransformer) createTransformer());

        // These records need no unwrapping, so the transformer runs directly on each one.
        return data_i.flatMapToPair(sparkDataTransformation);
    }

}
