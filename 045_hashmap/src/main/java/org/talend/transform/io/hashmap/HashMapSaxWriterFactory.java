/*
 * Builds the hash-map SAX writer for a schema, but only when the output target is an ObjectResult.
 * Any other Result type is rejected with a configuration error.
 */
package org.talend.transform.io.hashmap;

import javax.xml.transform.Result;

import org.apache.avro.Schema;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfigException;

public class HashMapSaxWriterFactory implements SaxWriterFactory
{
	@Override
	public SaxWriter get(ElementIOConfig elemIOConfig, Schema schema, Result result){

		
		// The writer takes an ObjectResult itself, so a stream or DOM result cannot be wrapped. It
		// fails here at setup time instead.
		if(result instanceof ObjectResult){
			return new HashMapSaxWriter(schema, (ObjectResult)result);

		}
		else{
			throw new IOConfigException("HashMapSaxWriter supports only Object Result");
		}
	}

}
