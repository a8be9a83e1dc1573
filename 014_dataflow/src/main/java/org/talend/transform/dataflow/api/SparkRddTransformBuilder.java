package org.talend.transform.dataflow.api;

import org.apache.hadoop.io.Text;
import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;

/**
 * Spark job from the records of an input connection through the transformer that the job sets.
 *
 * @param <I> the input records
 * @param <O> the output records
 */
public abstract class SparkRddTransformBuilder<I, O> extends AbstractSparkBuilder {

    private static final long serialVersionUID = 1L;

    public JavaPairRDD<O, Text> transform(JavaRDD<I> data) {
        return transformData(data);
    }

    protected abstract JavaPairRDD<O, Text> transformData(JavaRDD<I> data_i);
}
