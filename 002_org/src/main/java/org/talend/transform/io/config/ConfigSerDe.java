package org.talend.transform.io.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.Decoder;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.Encoder;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.specific.SpecificData;
import org.apache.avro.specific.SpecificDatumReader;
import org.apache.avro.specific.SpecificDatumWriter;
import org.talend.transform.io.utils.ClassPathUtils;

/**
 * Configuration file serializer/deserializer.
 */
public class ConfigSerDe {

	/**
	 * Serializes an Avro object in JSON format.
	 */
	public static <D extends GenericRecord> void serialize(D avroObject, File file) throws FileNotFoundException, IOException {
		// The file is closed even when writing fails. The inner serialize flushes before this
		// close.
		OutputStream outputStream = new FileOutputStream(file);
		try {
			serialize(avroObject, outputStream);
		} finally {
			outputStream.close();
		}
	}
	
	/**
	 * Serializes an Avro object in JSON format.
	 */
	public static <D extends GenericRecord> void serialize(D avroObject, OutputStream outputSream) throws IOException {
		Schema schema = avroObject.getSchema();
		// Output uses Avro's JSON encoding, not free-form JSON. A non-null union value is wrapped
		// in its branch name, e.g. {"name":{"string":"Cobol"}}, while null stays null.
		Encoder encoder = EncoderFactory.get().jsonEncoder(schema, outputSream);
		DatumWriter<D> writer = new SpecificDatumWriter<>(schema);
		
		writer.write(avroObject, encoder);
		// The JSON encoder buffers, and without this flush the stream can be left empty or
		// truncated. The stream itself is not closed here.
		encoder.flush();
	}

	/**
	 * Deserializes a JSON file in an Avro object.
	 */
	public static <D extends GenericRecord> D deserialize(Class<D> clazz, Schema writeSchema, Schema readSchema, File file) throws FileNotFoundException, IOException {
		FileInputStream inputStream = new FileInputStream(file);
		D record = null;
		
		try {
			record = deserialize(clazz, writeSchema, readSchema, inputStream);
			
		} finally {
			inputStream.close();
		}
		
		return record;
	}

	/**
	 * Deserializes a JSON file from a ClassPassResource in an Avro object.
	 */
	public static <D extends GenericRecord> D deserialize(Class<D> clazz, Schema writeSchema, Schema readSchema,
			ClassLoader resourceCl, String resourceName) throws IOException {
		// Closing the stream is left to deserializeAndClose, which closes it even if decoding
		// fails.
		InputStream inputStream = ClassPathUtils.getAsInputStream(resourceCl, resourceName);
		return deserializeAndClose(clazz, writeSchema, readSchema, inputStream);
	}

	/**
	 * Deserializes a JSON file in an Avro object, and closes the input stream.
	 */
	public static <D extends GenericRecord> D deserializeAndClose(Class<D> clazz, Schema writeSchema, Schema readSchema,
			InputStream inputStream) throws IOException {
		D record = null;
		
		try {
			record = deserialize(clazz, writeSchema, readSchema, inputStream);
			
		} finally {
			inputStream.close();
		}
		
		return record;
	}

	/**
	 * Deserializes a JSON file in an Avro object.
	 */
	private static <D extends GenericRecord> D deserialize(Class<D> clazz, Schema writeSchema, Schema readSchema, InputStream inputStream) throws IOException {
		// Input is parsed against writeSchema, the schema it was written with. The reader then
		// resolves it to readSchema, so fields absent from writeSchema take their readSchema
		// defaults.
		Decoder decoder = DecoderFactory.get().jsonDecoder(writeSchema, inputStream);
		DatumReader<D> reader = new OrderedMapSpecificDatumReader<>(writeSchema, readSchema, clazz);
		
		// Passing null as the reuse object makes every call return a fresh record.
		return reader.read(null, decoder);
	}

	
	/**
	 * DatumReader which forces Maps to be ordered, reusing the previous map
	 * (cleared) when there is one and creating a {@link LinkedHashMap} otherwise.
	 */
	private static class OrderedMapSpecificDatumReader<T> extends SpecificDatumReader<T> {
		public OrderedMapSpecificDatumReader(Schema writer, Schema reader, Class<T> clazz) {
			// Generated classes are resolved through clazz's class loader.
			super(writer, reader, new SpecificData(clazz.getClassLoader()));
		}
		@Override
		protected Object newMap(Object old, int size) {
			// A reused map is emptied first so stale entries never mix with decoded ones. New maps
			// are LinkedHashMap so the input's key order is kept.
			if (old instanceof Map) {
				((Map<?,?>) old).clear();
				return old;
			}
			return new LinkedHashMap<>(size);
		}
	}
}
