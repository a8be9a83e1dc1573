package org.talend.transform.dataflow.spark;

import java.util.Iterator;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.specific.SpecificRecordBase;
import org.apache.hadoop.io.Text;
import org.apache.spark.api.java.function.PairFlatMapFunction;
import org.talend.transform.dataflow.hadoop.transform.AbstractHadoopDataTransformer;

import scala.Tuple2;

/**
 * PairFlatMapFunction for using Avro-based transformers.
 *
 */
public final class AvroInputPairFlatMapFunction implements PairFlatMapFunction<GenericRecord, SpecificRecordBase, Text> {

    private static final long serialVersionUID = 1L;

    /**
     * Serialized with this function into every Spark task, so it must be serializable.
     */
    protected final AbstractHadoopDataTransformer<SpecificRecordBase, Text> _transformer;

    protected final boolean _isStreaming;

    public AvroInputPairFlatMapFunction(AbstractHadoopDataTransformer<SpecificRecordBase, Text> transformer) {
        _transformer = transformer;
        _isStreaming = false;
    }

    /**
     * The form of the builders of the map jobs, which tell a function of a stream (true) from one
     * of an RDD (false); the records go through the transformer alike.
     */
    public AvroInputPairFlatMapFunction(AbstractHadoopDataTransformer<SpecificRecordBase, Text> transformer, boolean isStreaming) {
        _transformer = transformer;
        _isStreaming = isStreaming;
    }

    @Override
    public Iterator<Tuple2<SpecificRecordBase, Text>> call(GenericRecord tRec) throws Exception {
        // Whatever the transformer returns is handed to Spark as-is. An exception thrown here
        // fails the task.
        final Iterable<Tuple2<SpecificRecordBase, Text>> results = _transformer.transform(tRec);
        return results.iterator();
    }

}
