package org.talend.transform.dsql.map.editor.testrun.utils;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.talend.transform.runtime.common.XmlTransformUtils;

public class XMLPrintUtils {

	/**
	 * Returns the input unchanged when a tag is already followed by CR or LF, or when the
	 * transform throws TransformerException. Malformed XML therefore never makes this method fail.
	 */
	public static String prettyPrintXML(String xml, String encoding) {
		// look for line breaks in the XML.
		// If line breaks are found, no pretty printing is needed
		if (xml.contains(">\n") || xml.contains(">\r")) {
			return xml;
		}
		
		StringWriter writer = new StringWriter();
		try {
			XmlTransformUtils.prettyPrintXml(new StreamSource(new StringReader(xml)), encoding, new StreamResult(writer));
		} catch (TransformerException e) {
			// keep the string unchanged
			return xml;
		}
		return writer.toString();
	}
	
}
