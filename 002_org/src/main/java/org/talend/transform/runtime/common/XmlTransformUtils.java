package org.talend.transform.runtime.common;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

/**
 * JAXP identity transforms: copies an XML source to a result, as it is or indented. The JDK's own
 * transformer is used, whatever other XSLT processor is on the class path.
 */
public final class XmlTransformUtils {

    private XmlTransformUtils() {
    }

    /**
     * Copies the source to the result unchanged (e.g. a stream to a DOM).
     */
    public static void transform(Source source, Result result) throws TransformerException {
        newTransformer().transform(source, result);
    }

    /**
     * Copies the source to the result indented, in UTF-8.
     */
    public static void prettyPrintXml(Source source, Result result) throws TransformerException {
        prettyPrintXml(source, "UTF-8", result);
    }

    /**
     * Copies the source to the result indented, in the given encoding.
     */
    public static void prettyPrintXml(Source source, String encoding, Result result) throws TransformerException {
        Transformer transformer = newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        transformer.transform(source, result);
    }

    private static Transformer newTransformer() throws TransformerException {
        return TransformerFactory.newDefaultInstance().newTransformer();
    }
}
