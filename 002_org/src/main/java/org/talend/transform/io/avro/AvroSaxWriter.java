package org.talend.transform.io.avro;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.EncoderFactory;
import org.talend.transform.io.SaxWriterException;
import org.xml.sax.SAXException;

/**
 * Writes the records of the SAX events as Avro: an Avro data file (the schema, then the records),
 * or the binary records alone when they are serialized without schema.
 */
public class AvroSaxWriter extends AbstractAvroSaxWriter {

	private final boolean _withoutSchema;
	private DataFileWriter<GenericRecord> _fileWriter;
	private BinaryEncoder _encoder;

	public AvroSaxWriter(Schema schema, OutputStream outputStream, boolean withoutSchema) {
		super(schema, outputStream);
		_withoutSchema = withoutSchema;
	}

	@Override
	public DatumWriter<GenericRecord> createDatumWriter(Schema avroSchema, OutputStream outputStream)
			throws SAXException {
		return new GenericDatumWriter<>(avroSchema);
	}

	@Override
	public void write(DatumWriter<GenericRecord> datumWriter, GenericRecord record) throws IOException {
		if (_withoutSchema) {
			if (_encoder == null) {
				_encoder = EncoderFactory.get().binaryEncoder(getOutputStream(), null);
			}
			datumWriter.write(record, _encoder);
		} else {
			if (_fileWriter == null) {
				_fileWriter = new DataFileWriter<>(datumWriter).create(getRootSchema(), getOutputStream());
			}
			_fileWriter.append(record);
		}
	}

	@Override
	public void endWriter() {
		try {
			// Flushed, not closed: the next document of the same output (a JSON array is read as one
			// document per element) appends its records to the same data file.
			if (_fileWriter != null) {
				_fileWriter.flush();
			} else if (_encoder != null) {
				_encoder.flush();
			}
			getOutputStream().flush();
		} catch (IOException e) {
			throw new SaxWriterException("endDocument", this, e);
		} finally {
			_encoder = null;
			super.endWriter();
		}
	}
}
