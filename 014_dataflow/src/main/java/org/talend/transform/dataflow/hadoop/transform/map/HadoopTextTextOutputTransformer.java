package org.talend.transform.dataflow.hadoop.transform.map;

import java.util.List;
import java.util.Map;

import org.apache.hadoop.io.Text;
import org.talend.transform.dataflow.hadoop.transform.AbstractHadoopDataTransformer;

import scala.Tuple2;

/**
 * Map outputs as text: one (output, destination) pair per output element that the map wrote, the
 * output as the map's output representation wrote it (XML, JSON, CSV ...).
 */
public class HadoopTextTextOutputTransformer extends AbstractHadoopDataTransformer<Text, Text> {

    private static final long serialVersionUID = 1L;

    /**
     * @param outputs map output element path to its folder or output connection
     */
    public HadoopTextTextOutputTransformer(Map<String, String> runtimeEngineConfig, String componentId, String mapPath,
            Map<String, String> outputs) {
        super(runtimeEngineConfig, componentId, mapPath, outputs);
    }

    @Override
    protected void addOutput(List<Tuple2<Text, Text>> pairs, String destination, byte[] output) {
        pairs.add(new Tuple2<>(new Text(output), new Text(destination)));
    }
}
