package org.talend.transform.runtime.base.map.executor;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * A start element event kept to be replayed: its names and a copy of its attributes.
 */
public class StreamingXMLSaxEvent {
	private final String _uri;
	private final String _localName;
	private final String _qName;
	private final Attributes _atts;

	public StreamingXMLSaxEvent(String uri, String localName, String qName, Attributes atts) {
		_uri = uri;
		_localName = localName;
		_qName = qName;
		_atts = new AttributesImpl(atts);
	}

	public String getUri() {
		return _uri;
	}

	public String getLocalName() {
		return _localName;
	}

	public String getQName() {
		return _qName;
	}

	public Attributes getAtts() {
		return _atts;
	}
}
