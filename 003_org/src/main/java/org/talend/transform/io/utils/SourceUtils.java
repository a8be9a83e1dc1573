package org.talend.transform.io.utils;

import java.io.StringReader;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.talend.transform.io.ObjectSource;
import org.xml.sax.InputSource;

/**
 * Conversions between the kinds of sources the readers take.
 */
public class SourceUtils {

    private SourceUtils() {
    }

    /**
     * @return an empty source, for an input that has nothing to read
     */
    public static Source getDummySource() {
        return new StreamSource(new StringReader(""));
    }

    /**
     * A stream source gives its stream, reader and system id; an object source holding a stream or
     * reader gives that; any other source gives its system id only.
     */
    public static InputSource toInputSource(Source source) {
        InputSource inputSource = new InputSource(source.getSystemId());
        if (source instanceof StreamSource) {
            StreamSource streamSource = (StreamSource) source;
            inputSource.setByteStream(streamSource.getInputStream());
            inputSource.setCharacterStream(streamSource.getReader());
            inputSource.setPublicId(streamSource.getPublicId());
        } else if (source instanceof ObjectSource) {
            Object object = ((ObjectSource<?>) source).getObject();
            if (object instanceof java.io.InputStream) {
                inputSource.setByteStream((java.io.InputStream) object);
            } else if (object instanceof java.io.Reader) {
                inputSource.setCharacterStream((java.io.Reader) object);
            }
        }
        return inputSource;
    }

    public static StreamSource toStreamSource(InputSource inputSource) {
        StreamSource streamSource = new StreamSource(inputSource.getSystemId());
        streamSource.setInputStream(inputSource.getByteStream());
        streamSource.setReader(inputSource.getCharacterStream());
        streamSource.setPublicId(inputSource.getPublicId());
        return streamSource;
    }
}
