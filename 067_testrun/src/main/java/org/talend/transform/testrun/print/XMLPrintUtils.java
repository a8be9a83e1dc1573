package org.talend.transform.testrun.print;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.talend.transform.runtime.common.XmlTransformUtils;

/**
 * Utility methods to print XML
 */
public class XMLPrintUtils {

    /**
     * Text that already has a line break after a tag is treated as formatted. If the transformer
     * fails, for instance on malformed XML, the original text is returned.
     */
    public static String prettyPrintXML(String xml, String encoding) {
        if (xml.isEmpty() || xml.contains(">\n") || xml.contains(">\r")) { //$NON-NLS-1$ //$NON-NLS-2$
            // The xml is empty or seems to be already formatted, so just return it
            return xml;
        }
        StringWriter writer = new StringWriter();
        try {
            XmlTransformUtils.prettyPrintXml(new StreamSource(new StringReader(xml)), encoding, new StreamResult(writer));
        } catch (TransformerException e) {
            return xml;
        }
        return writer.toString();
    }

}
