/*
 * Reads and writes Avro records as JSON text through files, streams or class-path resources.
 * Writers encode with the record's own schema. Readers decode with the writer schema and resolve
 * into the reader schema, so a record saved under an older schema can load into a newer class.
 * File and resource variants open the stream, pass it to the stream variant and close it in a
 * finally block, so it closes even when encoding or decoding throws.
 */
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

public class ConfigSerDe {

    public static <D extends GenericRecord> void serialize(D avroObject, File file)
            throws FileNotFoundException, IOException {
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            // The stream variant leaves the stream open, so this wrapper owns the close.
            serialize(avroObject, outputStream);
        } finally {
            outputStream.close();
        }
    }

    public static <D extends GenericRecord> void serialize(D avroObject, OutputStream outputSream) throws IOException {

        Schema schema = avroObject.getSchema();
        Encoder encoder = EncoderFactory.get().jsonEncoder(schema, outputSream);

        DatumWriter<D> writer = new SpecificDatumWriter<>(schema);
        writer.write(avroObject, encoder);
        // The JSON encoder buffers its output, so without this flush the end of the record may
        // never reach the stream; the stream itself stays open for the caller.
        encoder.flush();

    }

    public static <D extends GenericRecord> D deserialize(Class<D> clazz, Schema writeSchema, Schema readSchema, File file)
            throws FileNotFoundException, IOException {

        FileInputStream inputStream = new FileInputStream(file);
        D record;
        try {
            record = deserialize(clazz, writeSchema, readSchema, inputStream);
        } finally {
            inputStream.close();
        }
        return record;

    }

    public static <D extends GenericRecord> D deserialize(Class<D> clazz, Schema writeSchema, Schema readSchema,
            ClassLoader resourceCl, String resourceName)
            throws IOException {

        InputStream inputStream = ClassPathUtils.getAsInputStream(resourceCl, resourceName);
        // The stream comes from the class-loader lookup and is closed here once reading finishes
        // or fails.
        return deserializeAndClose(clazz, writeSchema, readSchema, inputStream);

    }

    public static <D extends GenericRecord> D deserializeAndClose(Class<D> clazz, Schema writeSchema, Schema readSchema,
            InputStream inputStream) throws IOException {

        D record;
        try {
            record = deserialize(clazz, writeSchema, readSchema, inputStream);
        } finally {
            inputStream.close();
        }
        return record;

    }

    /**
     * Reads a record of the generated class that the reader schema names, and closes the stream.
     */
    public static <D extends GenericRecord> D deserializeAndClose(Schema writeSchema, Schema readSchema,
            InputStream inputStream) throws IOException {

        try {
            Decoder decoder = DecoderFactory.get().jsonDecoder(writeSchema, inputStream);
            DatumReader<D> reader = new SpecificDatumReader<>(writeSchema, readSchema);
            // A null reuse argument makes Avro build a new record; this path uses the plain
            // specific reader, not the ordered-map reader below.
            return reader.read(null, decoder);
        } finally {
            inputStream.close();
        }

    }

    private static <D extends GenericRecord> D deserialize(Class<D> clazz, Schema writeSchema, Schema readSchema,
            InputStream inputStream) throws IOException {

        Decoder decoder = DecoderFactory.get().jsonDecoder(writeSchema, inputStream);
        DatumReader<D> reader = new OrderedMapSpecificDatumReader<>(writeSchema, readSchema, clazz);

        return reader.read(null, decoder);

    }

    private static class OrderedMapSpecificDatumReader<T> extends SpecificDatumReader<T> {

        public OrderedMapSpecificDatumReader(Schema writer, Schema reader, Class<T> clazz) {
            // Generated classes named in the reader schema are looked up through the class loader
            // of clazz, so classes visible only to that loader still resolve.
            super(writer, reader, new SpecificData(clazz.getClassLoader()));
        }

        @SuppressWarnings("rawtypes")
        @Override
        protected Object newMap(Object old, int size) {
            // A map handed in for reuse is emptied and refilled; otherwise a LinkedHashMap keeps
            // entries in the order they appear in the JSON, so a later write emits them in that
            // order.
            if (old instanceof Map) {
                ((Map) old).clear();
                return old;
            } else {
                return new LinkedHashMap<>(size);
            }
        }

    }

}
