package org.talend.transform.dataflow.hadoop.transform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericRecord;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.io.LongWritable;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.dataflow.common.StudioPayloadColumns;
import org.talend.transform.dataflow.common.StudioPayloadColumns.PayloadTypes;
import org.talend.transform.io.ObjectSource;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorFactory;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.SeverityLevel;

import scala.Tuple2;

/**
 * Runs each record of a Spark job through an exported map with the runtime's map executor, and
 * turns what the map writes for each of its output elements into key/value pairs. Built on the
 * driver and serialized with the Spark function into every task, where the executor is set up at
 * the first record.
 *
 * @param <K> the key of the pairs: the data
 * @param <V> the value of the pairs: where the data goes
 */
public abstract class AbstractHadoopDataTransformer<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Engine configuration: "true" runs the map on the Eclipse-based engine. */
    public static final String REQUIRES_ECLIPSE_RUNTIME = "requiresEclipseRuntime";

    /** Engine configuration: a status at or above this level (WARN, ERROR, FATAL) fails the task. */
    public static final String EXCEPTION_THRESHOLD = "exceptionThreshold";

    /** Engine configuration: the logging level of the executor. */
    public static final String LOGGING_LEVEL = "loggingLevel";

    private final Map<String, String> _runtimeEngineConfig;

    private final String _componentId;

    private final String _mapPath;

    /**
     * Map output element path (e.g. "/orders/order") to where its output goes: a folder or an
     * output connection. Elements not listed are not written.
     */
    protected final Map<String, String> _outputs;

    private transient MapExecutor _executor;

    /**
     * @param mapPath the map as "project/Maps/map path"
     */
    protected AbstractHadoopDataTransformer(Map<String, String> runtimeEngineConfig, String componentId, String mapPath,
            Map<String, String> outputs) {
        _runtimeEngineConfig = runtimeEngineConfig;
        _componentId = componentId;
        _mapPath = mapPath;
        _outputs = outputs;
    }

    /**
     * A record of an input connection: a record of one payload column (payload, line,
     * serializedValue) holds the data in the map's input representation, any other record is
     * read by the map as it is.
     */
    public Iterable<Tuple2<K, V>> transform(GenericRecord record) throws IOException {
        List<Schema.Field> fields = record.getSchema().getFields();
        if (fields.size() == 1 && getPayloadType(fields.get(0)) != null) {
            Object payload = record.get(0);
            if (payload instanceof ByteBuffer) {
                ByteBuffer buffer = ((ByteBuffer) payload).duplicate();
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                return run(new StreamSource(new ByteArrayInputStream(bytes)));
            }
            return run(new StreamSource(new StringReader(String.valueOf(payload))));
        }
        return transformAvroRecord(record);
    }

    /**
     * A record of an input split: its bytes are read with the map's input representation.
     */
    public Iterable<Tuple2<K, V>> transformBytesRecord(Tuple2<LongWritable, BytesWritable> record) throws IOException {
        BytesWritable bytes = record._2;
        return run(new StreamSource(new ByteArrayInputStream(bytes.getBytes(), 0, bytes.getLength())));
    }

    /**
     * An Avro record, handed to the map's input representation as an object.
     */
    public Iterable<Tuple2<K, V>> transformAvroRecord(GenericRecord record) throws IOException {
        return run(new ObjectSource<GenericRecord>(record));
    }

    /**
     * Runs the map on the source, each listed output element into its own buffer, and makes the
     * pairs of the elements that wrote something.
     */
    protected Iterable<Tuple2<K, V>> run(Source source) throws IOException {
        Map<String, ByteArrayOutputStream> buffers = new LinkedHashMap<>();
        Map<String, Result> results = new LinkedHashMap<>();
        for (String elementPath : _outputs.keySet()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            buffers.put(elementPath, buffer);
            results.put(elementPath, new StreamResult(buffer));
        }
        MapExecutionCommand command = getExecutor().createMapExecutionCommand(getMapLocation()).setSource(source)
                .setResults(results);
        if (results.size() == 1) {
            // a map of one output element writes to the single result
            command.setResult(results.values().iterator().next());
        }
        MapExecutionStatus status;
        try {
            status = command.execute();
        } finally {
            command.freeExecutionResources();
        }
        String threshold = _runtimeEngineConfig.get(EXCEPTION_THRESHOLD);
        if (status.getHighestSeverityLevel()
                .isGreaterOrEqualsTo(threshold == null ? SeverityLevel.FATAL : SeverityLevel.valueOf(threshold))) {
            throw new MapExecutionException(status.toString());
        }
        List<Tuple2<K, V>> pairs = new ArrayList<>();
        for (Map.Entry<String, ByteArrayOutputStream> buffer : buffers.entrySet()) {
            if (buffer.getValue().size() > 0) {
                addOutput(pairs, _outputs.get(buffer.getKey()), buffer.getValue().toByteArray());
            }
        }
        return pairs;
    }

    /**
     * Adds the pairs of what the map wrote for one output element.
     *
     * @param destination where the element's output goes
     * @param output the bytes the map wrote
     */
    protected abstract void addOutput(List<Tuple2<K, V>> pairs, String destination, byte[] output) throws IOException;

    /**
     * @return the payload type of a payload column, else null
     */
    protected static PayloadTypes getPayloadType(Schema.Field field) {
        return StudioPayloadColumns.getPayloadByAvroType(field.name(),
                AvroSchemaUtils.getMandatorySchema(field.schema()).getType().getName());
    }

    private MapExecutor getExecutor() {
        if (_executor == null) {
            MapExecutor executor = MapExecutorFactory.get(Boolean.parseBoolean(_runtimeEngineConfig.get(REQUIRES_ECLIPSE_RUNTIME)));
            if (_runtimeEngineConfig.get(LOGGING_LEVEL) != null) {
                executor.setLoggingLevel(_runtimeEngineConfig.get(LOGGING_LEVEL));
            }
            executor.setUp(_componentId, getMapLocation());
            _executor = executor;
        }
        return _executor;
    }

    /**
     * "Shop/Maps/orders/in" is the map "orders/in" of the project "Shop".
     */
    private MapLocation getMapLocation() {
        return new MapLocation(_mapPath.substring(0, _mapPath.indexOf('/')),
                _mapPath.substring(_mapPath.indexOf("Maps/") + "Maps/".length()));
    }
}
