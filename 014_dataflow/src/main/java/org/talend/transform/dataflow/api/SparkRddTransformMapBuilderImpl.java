package org.talend.transform.dataflow.api;

import java.io.Serializable;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.specific.SpecificRecordBase;
import org.apache.hadoop.io.Text;
import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.talend.transform.dataflow.hadoop.transform.AbstractHadoopDataTransformer;
import org.talend.transform.dataflow.spark.AvroInputPairFlatMapFunction;

/**
 * Transform Avro RDD data to an other data<br>
 * in batch mode (Spark)
 *
 */
public class SparkRddTransformMapBuilderImpl extends SparkRddTransformBuilder<GenericRecord, SpecificRecordBase> implements Serializable {

    /**
     * The builder is Serializable. Changing this id breaks reading instances serialized under the
     * old one.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Empty constructor
     */
    private SparkRddTransformMapBuilderImpl() {
        super();
    }

    /**
     * Returns a factory to implement the
     * RDD transformation in batch mode
     * 
     * @return a instance of SparkRddTransformMapBuilderImpl
     */
    public static SparkRddTransformMapBuilderImpl anInstance() {
        return new SparkRddTransformMapBuilderImpl();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected JavaPairRDD<SpecificRecordBase, Text> transformData(JavaRDD<GenericRecord> data_i) {
        // Raw type because AvroInputPairFlatMapFunction fixes its output to (SpecificRecordBase,
        // Text). The unchecked cast assumes createTransformer() produces exactly that pairing.
        AvroInputPairFlatMapFunction sparkDataTransformation = new AvroInputPairFlatMapFunction((AbstractHadoopDataTransformer) createTransformer());

        // One GenericRecord may produce zero or more pairs. The transformer is shipped to tasks
        // with the function.
        return data_i.flatMapToPair(sparkDataTransformation);
    }

}
