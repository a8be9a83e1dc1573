package org.talend.transform.dataflow.api;

import java.util.HashMap;
import java.util.Map;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.mapred.AvroWrapper;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.spark.api.java.JavaPairRDD;

/**
 * Spark map job from files to files: the records of the input files run through the map, each
 * output element's output paired with the folder it goes to.
 */
public abstract class SparkFileToFileMapBuilder extends AbstractSparkBuilder {

    private static final long serialVersionUID = 1L;

    /** Map output element path to the folder of its output. */
    protected Map<String, String> _outMapElemToFolder = new HashMap<>();

    public void setOutMapElemToFolder(Map<String, String> outMapElemToFolder) {
        _outMapElemToFolder = outMapElemToFolder;
    }

    /**
     * @param data the records of the input splits, by their offset
     * @param isOutAvro the map writes Avro records (else text)
     */
    public JavaPairRDD<?, Text> transformBytes(JavaPairRDD<LongWritable, BytesWritable> data, boolean isOutAvro) {
        return buildSparkBytesTransformation(data, isOutAvro);
    }

    /**
     * @param data the records of Avro input files
     * @param isOutAvro the map writes Avro records (else text)
     */
    public JavaPairRDD<?, Text> transformAvro(JavaPairRDD<AvroWrapper<GenericRecord>, NullWritable> data, boolean isOutAvro) {
        return buildSparkAvroTransformation(data, isOutAvro);
    }

    protected abstract JavaPairRDD<?, Text> buildSparkBytesTransformation(JavaPairRDD<LongWritable, BytesWritable> data_i, boolean isOutAvro);

    protected abstract JavaPairRDD<?, Text> buildSparkAvroTransformation(JavaPairRDD<AvroWrapper<GenericRecord>, NullWritable> data_i, boolean isOutAvro);
}
