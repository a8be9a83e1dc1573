package org.talend.transform.io.avro;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.config.AvroRepConfig;

/**
 * View over an AvroRepConfig (none: the defaults, records in an Avro data file).
 */
public class AvroConfiguration implements RepConfiguration {

	private final AvroRepConfig _avscConfig;

	public AvroConfiguration(AvroRepConfig avscConfig) {
		_avscConfig = avscConfig;
	}

	@Override
	public String getName() {
		return _avscConfig == null ? null : _avscConfig.getName();
	}

	/** The number of bytes before the Avro data, skipped when reading. */
	public int getNumberOfBytesToSkip() {
		return _avscConfig == null || _avscConfig.getNumberOfBytesToSkip() == null ? 0 : _avscConfig.getNumberOfBytesToSkip();
	}

	/** True: the records are written alone, without the schema of an Avro data file. */
	public boolean isSerializedWithoutSchema() {
		return _avscConfig != null && Boolean.TRUE.equals(_avscConfig.getSerializedWithoutSchema());
	}
}
