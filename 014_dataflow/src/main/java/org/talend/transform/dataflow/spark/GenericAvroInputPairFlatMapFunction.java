/*
 * Adapts a generic Avro transformer to Spark's pair flat-map interface: it unwraps each input
 * record, transforms it and emits every pair the transformer returns.
 */
package org.talend.transform.dataflow.spark;

import java.util.Iterator;

import org.apache.avro.generic.GenericRecord;
import org.apache.avro.mapred.AvroWrapper;
import org.apache.hadoop.io.NullWritable;
import org.apache.spark.api.java.function.PairFlatMapFunction;
import org.talend.transform.dataflow.hadoop.transform.AbstractHadoopDataTransformer;

import scala.Tuple2;

/**
 * PairFlatMapFunction for using generic Avro-based transformers.
 *
 */
public final class GenericAvroInputPairFlatMapFunction<K, V> implements
        PairFlatMapFunction<Tuple2<AvroWrapper<GenericRecord>, NullWritable>, K, V> {

    private static final long serialVersionUID = 1L;

    protected final AbstractHadoopDataTransformer<K, V> _transformer;

    public GenericAvroInputPairFlatMapFunction(AbstractHadoopDataTransformer<K, V> transformer) {
        _transformer = transformer;
    }

    @Override
    public Iterator<Tuple2<K, V>> call(Tuple2<AvroWrapper<GenericRecord>, NullWritable> tRec) throws Exception {
        // Only the datum held by the AvroWrapper key is used, since the NullWritable value carries
        // nothing. An empty result yields no output for that record.
        return _transformer.transformAvroRecord(tRec._1.datum()).iterator();
    }

}
