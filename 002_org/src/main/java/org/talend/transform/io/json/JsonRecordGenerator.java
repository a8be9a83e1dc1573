package org.talend.transform.io.json;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.JsonNodeFactory;

/**
 * Writes the JSON trees that the JSON writer builds, one per document, to its output; several
 * documents follow each other separated by a space. The output is flushed, not closed, at the end.
 */
public class JsonRecordGenerator {

    private final JsonFactory _factory = new ObjectMapper().getJsonFactory();

    private final OutputStream _output;

    private final Writer _writer;

    private JsonGenerator _generator;

    private boolean _prettyPrint;

    public JsonRecordGenerator(OutputStream output) {
        _output = output;
        _writer = null;
    }

    public JsonRecordGenerator(Writer writer) {
        _output = null;
        _writer = writer;
    }

    /**
     * Opens the output of a new document.
     */
    public void start() throws IOException {
        if (_generator == null) {
            _generator = _writer != null ? _factory.createJsonGenerator(_writer) : _factory.createJsonGenerator(_output, JsonEncoding.UTF8);
            _generator.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
            if (_prettyPrint) {
                _generator.useDefaultPrettyPrinter();
            }
        }
    }

    public void add(JsonNode root) throws IOException {
        start();
        _generator.writeTree(root);
    }

    public void close() throws IOException {
        if (_generator != null) {
            _generator.close();
            _generator = null;
        }
        if (_writer != null) {
            _writer.flush();
        } else {
            _output.flush();
        }
    }

    public JsonNode jsonArray() {
        return JsonNodeFactory.instance.arrayNode();
    }

    public JsonNode jsonObject() {
        return JsonNodeFactory.instance.objectNode();
    }

    public void prettyPrint(boolean prettyPrint) {
        _prettyPrint = prettyPrint;
    }
}
