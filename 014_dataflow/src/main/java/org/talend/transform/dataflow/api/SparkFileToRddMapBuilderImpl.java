/*
 * Supplies the per-record mapping steps of a file-to-RDD Spark map build, for byte-payload inputs
 * keyed by LongWritable and for Avro-wrapped GenericRecord inputs. Each step builds a Hadoop
 * transformer from the inherited runtime config, component id, _mapPath and
 * _mapOutElemToOutConnectionId. It wraps that transformer in the Spark pair flat-map function that
 * fits the input key type and returns the lazily transformed pair RDD with Text values. The
 * private constructor leaves anInstance as the only way to create one.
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
import org.talend.transform.dataflow.hadoop.transform.map.HadoopSpecificAvroTextOutputTransformer;
import org.talend.transform.dataflow.hadoop.transform.map.HadoopTextTextOutputTransformer;
import org.talend.transform.dataflow.spark.BytesInputPairFlatMapFunction;
import org.talend.transform.dataflow.spark.GenericAvroInputPairFlatMapFunction;

public class SparkFileToRddMapBuilderImpl extends SparkFileToRddMapBuilder {

    
    private SparkFileToRddMapBuilderImpl() throws IOException {
        super();
    }

    public static SparkFileToRddMapBuilderImpl anInstance() throws IOException {
        return new SparkFileToRddMapBuilderImpl();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected  JavaPairRDD<?, Text> buildSparkBytesTransformation(JavaPairRDD<LongWritable, BytesWritable> data_i, boolean isOutAvro) {
        // Avro output passes _connectionId2AvroSchema as an extra argument to the specific-Avro
        // transformer; the text branch is built without that schema map.
        BytesInputPairFlatMapFunction<?, Text> sparkDataTransformation = isOutAvro
                ? new BytesInputPairFlatMapFunction(new HadoopSpecificAvroTextOutputTransformer(getRuntimeEngineConfig(), getComponentId(), _mapPath, _mapOutElemToOutConnectionId, _connectionId2AvroSchema))
                : new BytesInputPairFlatMapFunction(new HadoopTextTextOutputTransformer(getRuntimeEngineConfig(), getComponentId(), _mapPath, _mapOutElemToOutConnectionId));
        return data_i.flatMapToPair(sparkDataTransformation);
    }
    @SuppressWarnings("unchecked")
    @Override
    protected  JavaPairRDD<?, Text> buildSparkAvroTransformation(JavaPairRDD<AvroWrapper<GenericRecord>, NullWritable> data_i, boolean isOutAvro) {
        // Makes the same choice as the bytes step; only the wrapping function differs, to match
        // the AvroWrapper-keyed input.
        GenericAvroInputPairFlatMapFunction<?, Text> sparkDataTransformation = isOutAvro
                ? new GenericAvroInputPairFlatMapFunction(new HadoopSpecificAvroTextOutputTransformer(getRuntimeEngineConfig(), getComponentId(), _mapPath, _mapOutElemToOutConnectionId, _connectionId2AvroSchema))
                : new GenericAvroInputPairFlatMapFunction(new HadoopTextTextOutputTransformer(getRuntimeEngineConfig(), getComponentId(), _mapPath, _mapOutElemToOutConnectionId));
        return data_i.flatMapToPair(sparkDataTransformation);
    }

}
