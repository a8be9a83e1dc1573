/*
 * Hands out an OAS parser implementation found through the Java service loader, using this class's
 * own class loader.
 */
package org.talend.transform.parser.oas;

import java.util.Iterator;
import java.util.ServiceLoader;

public class OasParserFactory {

    /**
     * Created lazily on the first get call; get is synchronized, which guards this creation.
     */
    private static OasParserFactory _service;

    private final ServiceLoader<OasParser> _loader;

    private OasParserFactory() {
        _loader = ServiceLoader.load(OasParser.class, OasParserFactory.class.getClassLoader());
    }

    public static synchronized OasParser get() {
        if (_service == null) {
            _service = new OasParserFactory();
        }
        // Only the first provider the loader yields is returned; when none is registered a
        // RuntimeException is thrown.
        Iterator<OasParser> processors = _service._loader.iterator();
        if (processors.hasNext()) {
            return processors.next();
        }
        throw new RuntimeException("No OAS parser implementation found");
    }
}
