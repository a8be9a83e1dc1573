/*
 * Maps Spark streams of Avro GenericRecord rows to pair streams of SpecificRecordBase keys and
 * Text values. Both transformData overloads build the same HadoopSpecificAvroTextOutputTransformer
 * from the inherited config, component id, _mapPath, _mapOutputEleToRow and _mapOutputRowToSchema.
 * Each applies it through AvroInputPairFlatMapFunction with the flag set to true. The pair-stream
 * overload first reduces each NullWritable-keyed pair to its GenericRecord value. Construction
 * goes only through anInstance.
 */
package org.talend.transform.dataflow.api;

import java.io.IOException;
import java.io.Serializable;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.specific.SpecificRecordBase;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.spark.streaming.api.java.JavaDStream;
import org.apache.spark.streaming.api.java.JavaPairDStream;
import org.talend.transform.dataflow.hadoop.transform.map.HadoopSpecificAvroTextOutputTransformer;
import org.talend.transform.dataflow.spark.AvroInputPairFlatMapFunction;
import org.talend.transform.dataflow.spark.ValueTupleFlatMapFunction;

public class SparkStreamToStreamMapBuilderImpl extends SparkStreamToStreamMapBuilder<GenericRecord, SpecificRecordBase> implements Serializable {

    /**
     * A fixed version id keeps the serialized form stable instead of letting it be computed from
     * the class shape.
     */
    private static final long serialVersionUID = 1L;

    private SparkStreamToStreamMapBuilderImpl() throws IOException {
        super();
    }

    public static SparkStreamToStreamMapBuilderImpl anInstance() throws IOException {
        return new SparkStreamToStreamMapBuilderImpl();
    }

    @Override
    protected JavaPairDStream<SpecificRecordBase, Text> transformData(JavaPairDStream<NullWritable, GenericRecord> data_i) {
        HadoopSpecificAvroTextOutputTransformer transformer = new HadoopSpecificAvroTextOutputTransformer(getRuntimeEngineConfig(),
                getComponentId(), _mapPath, _mapOutputEleToRow, _mapOutputRowToSchema);
        AvroInputPairFlatMapFunction sparkDataTransformation = new AvroInputPairFlatMapFunction(transformer, true);
        // Flattening the pairs to values first lets the pair-stream case reuse the record-level
        // function that the plain-stream overload applies directly.
        return data_i.flatMap(new ValueTupleFlatMapFunction<GenericRecord>()).flatMapToPair(sparkDataTransformation);
    }

    @Override
    protected JavaPairDStream<SpecificRecordBase, Text> transformData(JavaDStream<GenericRecord> data_i) {
        HadoopSpecificAvroTextOutputTransformer transformer = new HadoopSpecificAvroTextOutputTransformer(getRuntimeEngineConfig(),
                getComponentId(), _mapPath, _mapOutputEleToRow, _mapOutputRowToSchema);
        AvroInputPairFlatMapFunction sparkDataTransformation = new AvroInputPairFlatMapFunction(transformer, true);
        return data_i.flatMapToPair(sparkDataTransformation);
    }

}
