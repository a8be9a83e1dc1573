package org.talend.transform.runtime.lib.xquery;

import javax.xml.transform.ErrorListener;

import org.talend.transform.io.SourceXMLReader;
import org.xml.sax.ContentHandler;

/**
 * An instance holds one compiled query, and run needs compile to have been called first.
 */
public interface XQueryProcessor extends XQueryObjectConverter {
	
	/**
	 * Compiles an XQuery with the default error listener
	 */
	public void compile(String xquery) throws XQueryCompileException;
	
	/**
	 * Compiles an XQuery with a custom error listener
	 */
	public void compile(String xquery, ErrorListener listener);
	
	/**
	 * Run the previously compiled XQuery against the given input reader and content handler
	 */
	public void run(SourceXMLReader reader, ContentHandler contentHandler) throws XQueryRunException;

}
