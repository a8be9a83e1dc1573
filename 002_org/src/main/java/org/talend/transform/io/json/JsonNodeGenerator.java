package org.talend.transform.io.json;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.transform.Source;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.talend.transform.io.ObjectSource;
import org.talend.transform.io.utils.SourceUtils;
import org.xml.sax.InputSource;

/**
 * Reads the JSON document of a source into a tree. With preprocessing, input that is not strict
 * JSON is accepted too: comments, single quotes and unquoted field names.
 */
public class JsonNodeGenerator {

    private boolean _preprocessing;

    /**
     * @return the root of the document; an object source holding a JSON tree gives that tree
     */
    public JsonNode parse(Source source) throws IOException {
        if (source instanceof ObjectSource && ((ObjectSource<?>) source).getObject() instanceof JsonNode) {
            return (JsonNode) ((ObjectSource<?>) source).getObject();
        }
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, _preprocessing);
        mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, _preprocessing);
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, _preprocessing);
        InputSource input = SourceUtils.toInputSource(source);
        Reader reader = input.getCharacterStream();
        if (reader != null) {
            return mapper.readTree(reader);
        }
        InputStream in = input.getByteStream();
        if (in != null) {
            return mapper.readTree(in);
        }
        try (InputStream stream = new URL(input.getSystemId()).openStream()) {
            return mapper.readTree(stream);
        }
    }

    public boolean isPreprocessing() {
        return _preprocessing;
    }

    public void setPreprocessing(boolean preprocessing) {
        _preprocessing = preprocessing;
    }
}
