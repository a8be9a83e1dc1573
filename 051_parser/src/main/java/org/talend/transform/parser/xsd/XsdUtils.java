/*
 * Static helpers for schema processing: namespace tests, flattening annotation documentation into
 * one line, spotting elements with an abstract complex type, and splitting a namespace URI into
 * ordered name levels. tokenize strips scheme and fragment, hands the first segment to
 * tokenizeLocation to be split on dots and reversed, and appends the remaining segments as they
 * are.
 */
package org.talend.transform.parser.xsd;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchemaAnnotated;
import org.apache.ws.commons.schema.XmlSchemaAnnotation;
import org.apache.ws.commons.schema.XmlSchemaAnnotationItem;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaDocumentation;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Collection of utility methods to help in XML Schema processing.
 *
 */
public class XsdUtils {
	public static final String XSD_NS="http://www.w3.org/2001/XMLSchema";
	public static final String XML_NS="http://www.w3.org/XML/1998/namespace";
	public static final String XHTML_NS="http://www.w3.org/1999/xhtml";

	private XsdUtils() {
	}
	
	/**
	 * A null name is never an XSD type.
	 */
	public static boolean isXsdType(QName name) {
		return (name == null) ? false : XSD_NS.equals(name.getNamespaceURI());
	}
	
	/**
	 * Prefers text directly under the documentation items and falls back to all text, including
	 * text nested in markup; whitespace runs become single spaces and an empty result gives null.
	 * Example: documentation holding only "<b>Hi</b>" leaves the direct text empty, so "Hi" is
	 * returned.
	 */
	public static String getDoc(XmlSchemaAnnotated annotated) {
		if (annotated == null) {
			return null;
		}
		
		XmlSchemaAnnotation annotation=annotated.getAnnotation();
		
		if (annotation == null) {
			return null;
		}
		
		StringBuilder sbDirect=new StringBuilder();
		StringBuilder sbIndirect=new StringBuilder();
		
		for (XmlSchemaAnnotationItem item : annotation.getItems()) {
			if (item instanceof XmlSchemaDocumentation) {
				NodeList docNodes=((XmlSchemaDocumentation)item).getMarkup();
				
				for (int nodeIdx=0; nodeIdx < docNodes.getLength(); nodeIdx++) {
					Node child=docNodes.item(nodeIdx);

					// Text nodes feed both builders; element children feed only the indirect one.
					if (child.getNodeType() == Node.TEXT_NODE) {
						sbDirect.append(child.getTextContent().replaceAll("\\s+"," "));
					}
					
					sbIndirect.append(child.getTextContent().replaceAll("\\s+"," "));
				}
			}
		}
				
		String doc=sbDirect.toString().replaceAll("\\s+"," ").trim();
		doc = doc.isEmpty() ? sbIndirect.toString().replaceAll("\\s+"," ").trim() : doc;
		return doc.isEmpty() ? null : doc;
	}

	public static boolean hasAbstractType(XmlSchemaElement el) {
		if (el.getSchemaType() instanceof XmlSchemaComplexType && ((XmlSchemaComplexType)el.getSchemaType()).isAbstract()) {
			return true;
		}
		
		return false;
	}

	public static void tokenize(String uri, List<String> levels) {
		String wUri=uri.toLowerCase();
		int idx=wUri.indexOf(':');
		
		// Requiring idx > 0 leaves a colon or '#' at position 0 in place.
		if (idx > 0) {
			wUri=wUri.substring(idx+1);
		}
		
		idx=wUri.indexOf("#");

		if (idx > 0) {
			wUri=wUri.substring(0,idx);
		}
		
		String[] tokens=wUri.split("(/+|:)");
		
		boolean locationProcessed=false;
		
		for (int i=0; i < tokens.length; i++) {
			String token=tokens[i];
			
			if (!token.isEmpty()) {
				if (locationProcessed) {
					levels.add(token);
				} else {
					tokenizeLocation(token, levels);
					locationProcessed=true;
				}
			}
		}
	}

	/**
	 * A dotted token is added in reverse order with any "www" part left out; a token without a
	 * dot, or whose first dot is at position 0, is added whole unless empty.
	 */
	public static void tokenizeLocation(String token, List<String> levels) {
		if (token.indexOf('.') > 0) {
			String[] subTokens=token.split("\\.");

			for (int i=subTokens.length-1; i >= 0; i--) {
				String st=subTokens[i];
				
				if (!"www".equals(st)) {
					levels.add(st);
				}
			}
		} else {
			if (!token.isEmpty()) {
				levels.add(token);
			}
		}
	}
	
	/**
	 * Namespaces whose referenced elements the translator types as the any type instead of
	 * translating them.
	 */
	public static boolean isGenericNamespace(String ns) {
		if (XSD_NS.equals(ns)) {
			return true;
		}
		
		if (XML_NS.equals(ns)) {
			return true;
		}
		
		if (XHTML_NS.equals(ns)) {
			return true;
		}
		
		return false;
	}

}
