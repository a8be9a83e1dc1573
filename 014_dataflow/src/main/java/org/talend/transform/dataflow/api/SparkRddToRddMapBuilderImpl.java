/*
 * Maps an RDD of Avro GenericRecord rows to pairs of SpecificRecordBase keys and Text values for
 * an RDD-to-RDD Spark map build. transformData builds a HadoopSpecificAvroTextOutputTransformer
 * from the inherited config, component id, _mapPath, _mapOutputEleToRow and _mapOutputRowToSchema,
 * then applies it to each record through flatMapToPair. anInstance is the only public way to
 * construct the builder.
 */
package org.talend.transform.dataflow.api;

import java.io.IOException;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.specific.SpecificRecordBase;
import org.apache.hadoop.io.Text;
import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.talend.transform.dataflow.hadoop.transform.map.HadoopSpecificAvroTextOutputTransformer;
import org.talend.transform.dataflow.spark.AvroInputPairFlatMapFunction;

public class SparkRddToRddMapBuilderImpl extends SparkRddToRddMapBuilder<GenericRecord, SpecificRecordBase> {

    private SparkRddToRddMapBuilderImpl() throws IOException {
        super();
    }

    public static SparkRddToRddMapBuilderImpl anInstance() throws IOException {
        return new SparkRddToRddMapBuilderImpl();
    }

    @Override
    protected JavaPairRDD<SpecificRecordBase, Text> transformData(JavaRDD<GenericRecord>  data_i) {
        HadoopSpecificAvroTextOutputTransformer transformer = new HadoopSpecificAvroTextOutputTransformer(getRuntimeEngineConfig(), getComponentId(), _mapPath,  _mapOutputEleToRow, _mapOutputRowToSchema);
        // The flag is false here, whereas the streaming builder passes true.
        AvroInputPairFlatMapFunction sparkDataTransformation = new AvroInputPairFlatMapFunction(transformer, false);
        return data_i.flatMapToPair(sparkDataTransformation);
    }
}
