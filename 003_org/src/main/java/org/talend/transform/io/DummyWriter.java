package org.talend.transform.io;

import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Writer that ignores all events; used when no Result is provided for an element path
 */
public class DummyWriter extends DefaultHandler implements SaxWriter {
	
	@Override
	public void setErrorHandler(SaxWriterErrorHandler e) {
		// Nothing to do
		
	}

	@Override
	public SaxWriterErrorHandler getErrorHandler() {
		// No handler is kept, because setErrorHandler discards its argument.
		return null;
	}

}
