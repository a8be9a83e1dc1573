package org.talend.transform.dataflow.api;

import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.io.Text;
import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;

/**
 * Spark map job from the records of an input connection to the records of the output
 * connections, each paired with the id of its connection.
 *
 * @param <I> the input records
 * @param <O> the output records
 */
public abstract class SparkRddToRddMapBuilder<I, O> extends AbstractSparkBuilder {

    private static final long serialVersionUID = 1L;

    /** Map output element path to the id of its output connection (row). */
    protected Map<String, String> _mapOutputEleToRow = new HashMap<>();

    /** Output connection id to the Avro schema (JSON) of its records. */
    protected Map<String, String> _mapOutputRowToSchema = new HashMap<>();

    public void setMapOutputEleToRow(Map<String, String> mapOutputEleToRow) {
        _mapOutputEleToRow = mapOutputEleToRow;
    }

    public void setMapOutputRowToSchema(Map<String, String> mapOutputRowToSchema) {
        _mapOutputRowToSchema = mapOutputRowToSchema;
    }

    public JavaPairRDD<O, Text> transform(JavaRDD<I> data) {
        return transformData(data);
    }

    protected abstract JavaPairRDD<O, Text> transformData(JavaRDD<I> data_i);
}
