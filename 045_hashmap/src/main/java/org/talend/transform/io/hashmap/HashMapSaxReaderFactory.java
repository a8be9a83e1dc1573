/*
 * Supplies a fresh hash-map SAX reader on each call, preset with a fixed XML namespace URI and the
 * "Map" prefix.
 */
package org.talend.transform.io.hashmap;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.ElementIOConfig;

public class HashMapSaxReaderFactory implements SaxReaderFactory {

	@Override
	public SaxReader get( ElementIOConfig elemIOConfig, Schema schema ) {
		
		// The config and schema arguments go unused, so every reader gets the same namespace and
		// prefix.
		return new HashMapSaxReader()
				.setXmlNamespace("urn:valtano:rep:map")
				.setXmlNamespacePrefix("Map") ;
	}

}
