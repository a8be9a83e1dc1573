/*
 * Adapts a byte-record transformer to Spark's pair flat-map interface. Each (offset, bytes) tuple
 * goes to the transformer, and every pair it returns becomes an output element.
 */
package org.talend.transform.dataflow.spark;

import java.util.Iterator;

import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.spark.api.java.function.PairFlatMapFunction;
import org.talend.transform.dataflow.hadoop.transform.AbstractHadoopDataTransformer;

import scala.Tuple2;

/**
 * PairFlatMapFunction for using Bytes-based transformers.
 *
 */
public final class BytesInputPairFlatMapFunction<K, V> implements PairFlatMapFunction<Tuple2<LongWritable, BytesWritable>, K, V> {

    private static final long serialVersionUID = 1L;

    protected final AbstractHadoopDataTransformer<K, V> _transformer;

    public BytesInputPairFlatMapFunction(AbstractHadoopDataTransformer<K, V> transformer) {
        _transformer = transformer;
    }

    @Override
    public Iterator<Tuple2<K, V>> call(Tuple2<LongWritable, BytesWritable> tRec) throws Exception {
        // An empty result emits nothing for that record. The whole tuple, offset key included, is
        // passed on.
        return _transformer.transformBytesRecord(tRec).iterator();
    }

}
