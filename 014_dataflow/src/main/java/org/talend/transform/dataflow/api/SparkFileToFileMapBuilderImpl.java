/*
 * Supplies the two per-record mapping steps of a file-to-file Spark map build: one for inputs with
 * LongWritable keys and BytesWritable payloads, one for Avro-wrapped GenericRecord keys with
 * NullWritable values. Each step picks a Hadoop transformer by the isOutAvro flag and configures
 * it with the inherited runtime config, component id, _mapPath and _outMapElemToFolder. It then
 * wraps the transformer in the Spark pair flat-map function that matches the input and applies it
 * lazily with flatMapToPair. Instances come only from anInstance, since the constructor is
 * private.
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
import org.talend.transform.dataflow.hadoop.transform.map.HadoopGenericAvroTextOutputTransformer;
import org.talend.transform.dataflow.hadoop.transform.map.HadoopTextTextOutputTransformer;
import org.talend.transform.dataflow.spark.BytesInputPairFlatMapFunction;
import org.talend.transform.dataflow.spark.GenericAvroInputPairFlatMapFunction;

public class SparkFileToFileMapBuilderImpl extends SparkFileToFileMapBuilder {

    
    private SparkFileToFileMapBuilderImpl() throws IOException {
        super();
    }

    public static SparkFileToFileMapBuilderImpl anInstance() throws IOException {
        return new SparkFileToFileMapBuilderImpl();
    }

    /**
     * Unchecked warnings are suppressed because the flat-map functions are built as raw types and
     * assigned to a wildcard-typed variable.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected  JavaPairRDD<?, Text> buildSparkBytesTransformation(JavaPairRDD<LongWritable, BytesWritable> data_i, boolean isOutAvro) {
        // True selects the generic Avro text transformer and false the text-text one; both get
        // identical arguments, so only the output format differs between the branches.
        BytesInputPairFlatMapFunction<?, Text> sparkDataTransformation = isOutAvro
                ? new BytesInputPairFlatMapFunction(new HadoopGenericAvroTextOutputTransformer(getRuntimeEngineConfig(), getComponentId(), _mapPath, _outMapElemToFolder))
                        : new BytesInputPairFlatMapFunction(new HadoopTextTextOutputTransformer(getRuntimeEngineConfig(), getComponentId(), _mapPath, _outMapElemToFolder));
        return data_i.flatMapToPair(sparkDataTransformation);
    }
    @SuppressWarnings("unchecked")
    @Override
    protected  JavaPairRDD<?, Text> buildSparkAvroTransformation(JavaPairRDD<AvroWrapper<GenericRecord>,     NullWritable> data_i, boolean isOutAvro) {
        GenericAvroInputPairFlatMapFunction<?, Text> sparkDataTransformation = isOutAvro
                ? new GenericAvroInputPairFlatMapFunction(new HadoopGenericAvroTextOutputTransformer(getRuntimeEngineConfig(), getComponentId(), _mapPath, _outMapElemToFolder))
                        : new GenericAvroInputPairFlatMapFunction(new HadoopTextTextOutputTransformer(getRuntimeEngineConfig(), getComponentId(), _mapPath, _outMapElemToFolder));
        return data_i.flatMapToPair(sparkDataTransformation);
    }

}
