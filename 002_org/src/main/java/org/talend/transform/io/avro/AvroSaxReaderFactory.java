/*
 * Creates Avro readers. getConfiguration wraps the element's settings, and getReader must be given
 * that configuration object.
 */
package org.talend.transform.io.avro;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.AvroRepConfig;
import org.talend.transform.io.config.ElementIOConfig;

/**
 * The readers of the Avro representation.
 */
public class AvroSaxReaderFactory implements SaxReaderFactory {

	@Override
	public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
		Object repConfig = elemIOConfig.getRepConfig();
		// Settings of any other kind are replaced by null, which AvroConfiguration treats as its
		// defaults.
		return new AvroConfiguration(repConfig instanceof AvroRepConfig ? (AvroRepConfig) repConfig : null);
	}

	@Override
	public SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties) {
		// The cast fails if the configuration did not come from getConfiguration.
		return new AvroSaxReader((AvroConfiguration) config, schema);
	}
}
