package org.talend.transform.runtime.common;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

/**
 * Copies XML from a source to a result with the JAXP identity transformer.
 */
public class XmlTransformUtils {

	private XmlTransformUtils() {
	}

	public static void transform(Source source, Result result) throws TransformerException {
		TransformerFactory.newInstance().newTransformer().transform(source, result);
	}

	/**
	 * Copies the XML indented, in UTF-8.
	 */
	public static void prettyPrintXml(Source source, Result result) throws TransformerException {
		prettyPrintXml(source, "UTF-8", result);
	}

	public static void prettyPrintXml(Source source, String encoding, Result result) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
		transformer.transform(source, result);
	}
}
