package org.talend.transform.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import javax.xml.transform.Source;

import org.talend.transform.io.utils.SourceUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base of the readers of a character (text) representation: gives the characters of the source
 * to parse.
 */
public abstract class AbstractSaxCharacterReader extends AbstractSaxReader {

    /**
     * The reader of the source when it has one, else its byte stream, or the document at its system
     * id, decoded in the given encoding.
     */
    protected Reader getReader(Source source, String encoding) throws SAXException {
        InputSource input = SourceUtils.toInputSource(source);
        if (input.getCharacterStream() != null) {
            return input.getCharacterStream();
        }
        try {
            InputStream in = input.getByteStream() != null ? input.getByteStream()
                    : new URL(input.getSystemId()).openStream();
            return new InputStreamReader(in, encoding);
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }
}
