/*
 * Drops the NullWritable key of each pair and emits its value as the only output element, so input
 * and output counts match.
 */
package org.talend.transform.dataflow.spark;

import java.util.Collections;
import java.util.Iterator;

import org.apache.hadoop.io.NullWritable;
import org.apache.spark.api.java.function.FlatMapFunction;

import scala.Tuple2;

public class ValueTupleFlatMapFunction<I> implements FlatMapFunction<Tuple2<NullWritable, I>, I> {

    private static final long serialVersionUID = 1L;

    @Override
    public Iterator<I> call(Tuple2<NullWritable, I> t) throws Exception {
        // A null value still yields one element.
        return Collections.singletonList(t._2).iterator();
    }

}
