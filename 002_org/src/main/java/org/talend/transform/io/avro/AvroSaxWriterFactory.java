/*
 * Builds Avro writers. getConfiguration wraps the element's settings, and getWriter resolves where
 * the output goes and whether the schema is omitted. The output stream of the result is preferred;
 * otherwise a file is opened from the result's system id.
 */
package org.talend.transform.io.avro;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.xml.transform.Result;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.AvroRepConfig;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfigException;
import org.talend.transform.io.utils.StreamResultUtils;

/**
 * The writers of the Avro representation: to the stream of the result, else to the file of its
 * system id.
 */
public class AvroSaxWriterFactory implements SaxWriterFactory {

	@Override
	public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
		Object repConfig = elemIOConfig.getRepConfig();
		return new AvroConfiguration(repConfig instanceof AvroRepConfig ? (AvroRepConfig) repConfig : null);
	}

	@Override
	public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties,
			Result result) {
		OutputStream outputStream = StreamResultUtils.getOutputStream(result);
		if (outputStream == null && result != null && result.getSystemId() != null) {
			try {
				// The system id has to be a file URI, because new File(URI) accepts only that
				// scheme. A missing file or a malformed URI is rethrown as IOConfigException.
				outputStream = new FileOutputStream(new File(new URI(result.getSystemId())));
			} catch (FileNotFoundException | URISyntaxException e) {
				throw new IOConfigException(e);
			}
		}
		// This is reached when the result has neither a stream nor a system id.
		if (outputStream == null) {
			throw new IOConfigException("The Avro writer needs an output stream");
		}
		// The schema is omitted only when an Avro configuration asks for it. Any other
		// configuration writes a full data file.
		return new AvroSaxWriter(schema, outputStream,
				config instanceof AvroConfiguration && ((AvroConfiguration) config).isSerializedWithoutSchema());
	}
}
