/*
 * Turns Avro records into SAX element events, which come either from objects already in memory or
 * from decoded bytes. parse opens the document and the parent elements, then emits each record
 * through emitRecord, then closes them in reverse order. emitRecord and emitValue call each other
 * down the schema tree, and toText turns each primitive leaf into text. The configuration decides
 * how many leading bytes to skip and whether the stream is an Avro data file or bare binary
 * records. The schema passed in is only needed for bare binary records.
 */
package org.talend.transform.io.avro;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.transform.Source;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.file.DataFileStream;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericFixed;
import org.apache.avro.generic.IndexedRecord;
import org.apache.avro.io.BinaryDecoder;
import org.apache.avro.io.DecoderFactory;
import org.talend.transform.avro.AvroDateConverter;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractSaxReader;
import org.talend.transform.io.ObjectSource;
import org.talend.transform.io.utils.SourceUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads Avro records as records: the records of an object source (one record or a collection of
 * them), or of a byte stream (an Avro data file, or the binary records alone when they are
 * serialized without schema, after the bytes to skip). A field gives the element of its original
 * name, an array one element per item, a choice the element of the alternative of its value inside
 * the element of the field, a map its entry, key and value elements.
 */
public class AvroSaxReader extends AbstractSaxReader {

    private final AvroConfiguration _config;
    private final Schema _schema;

    public AvroSaxReader(AvroConfiguration config, Schema schema) {
        _config = config;
        // Only readRecords uses this schema, because bare binary records carry none of their own.
        // A data file instead decodes with the schema in its header.
        _schema = AvroSchemaUtils.getMandatorySchema(schema);
    }

    @Override
    public void parse(Source source) throws IOException, SAXException {
        // The start calls here are mirrored by endParentElements and endDocument at the end, so
        // every source gives a complete document, even one without records.
        startDocument();
        startParentElements();
        if (source instanceof ObjectSource) {
            Object object = ((ObjectSource<?>) source).getObject();
            // A collection gives one record element per item, and each item must be an
            // IndexedRecord. A null object gives a document with no records.
            if (object instanceof Iterable) {
                for (Object record : (Iterable<?>) object) {
                    emitRecord(getRecordElementName(), (IndexedRecord) record);
                }
            } else if (object != null) {
                emitRecord(getRecordElementName(), (IndexedRecord) object);
            }
        } else {
            try (InputStream in = getInputStream(source)) {
                // The bytes are dropped one read at a time before any decoding starts. With no
                // configuration the count is 0.
                for (int i = 0; i < _config.getNumberOfBytesToSkip(); i++) {
                    in.read();
                }
                // Without a file header nothing in the stream names the schema, so the decoder
                // must be given _schema.
                if (_config.isSerializedWithoutSchema()) {
                    readRecords(in);
                } else {
                    // The GenericDatumReader is created without a schema; DataFileStream gives it
                    // the writer schema from the file header.
                    try (DataFileStream<IndexedRecord> records = new DataFileStream<>(in, new GenericDatumReader<>())) {
                        for (IndexedRecord record : records) {
                            emitRecord(getRecordElementName(), record);
                        }
                    }
                }
            }
        }
        endParentElements();
        endDocument();
    }

    private void readRecords(InputStream in) throws IOException, SAXException {
        GenericDatumReader<IndexedRecord> reader = new GenericDatumReader<>(_schema);
        BinaryDecoder decoder = DecoderFactory.get().binaryDecoder(in, null);
        while (true) {
            IndexedRecord record;
            try {
                // Reading stops cleanly at the end of the input. This is found either by the
                // decoder's check or by an EOFException raised partway through a read.
                if (decoder.isEnd()) {
                    return;
                }
                // A null reuse argument makes the reader build a new record for each datum.
                record = reader.read(null, decoder);
            } catch (EOFException e) {
                return;
            }
            emitRecord(getRecordElementName(), record);
        }
    }

    private static InputStream getInputStream(Source source) throws IOException {
        InputSource input = SourceUtils.toInputSource(source);
        // A byte stream is used when the source has one; otherwise the system id is opened as a
        // URL.
        return input.getByteStream() != null ? input.getByteStream() : new URL(input.getSystemId()).openStream();
    }

    private void emitRecord(String name, IndexedRecord record) throws SAXException {
        startElement(name);
        // Fields are read by position and emitted in schema order, each under its original name.
        for (Field field : record.getSchema().getFields()) {
            emitValue(AvroSchemaUtils.getOriginalName(field), field.schema(), record.get(field.pos()));
        }
        endElement(name);
    }

    private void emitValue(String name, Schema schema, Object value) throws SAXException {
        // A null value, such as the absent alternative of an optional field, emits no element.
        if (value == null) {
            return;
        }
        Schema s = schema;
        if (s.getType() == Schema.Type.UNION) {
            Schema alternative = s.getTypes().get(GenericData.get().resolveUnion(s, value));
            // An optional union is emitted as its chosen alternative directly under the field
            // name. Any other union wraps the value: the field element holds an element named
            // after the alternative (the item type for an array). resolveUnion picks that
            // alternative from the runtime value.
            if (AvroSchemaUtils.isOptional(s)) {
                emitValue(name, alternative, value);
            } else {
                startElement(name);
                Schema named = AvroSchemaUtils.isArray(alternative) ? alternative.getElementType() : alternative;
                emitValue(AvroSchemaUtils.getOriginalName(named), alternative, value);
                endElement(name);
            }
            return;
        }
        switch (s.getType()) {
        case RECORD:
            emitRecord(name, (IndexedRecord) value);
            break;
        case ARRAY:
            // An array has no wrapper element; each item repeats the field's element name.
            for (Object item : (Iterable<?>) value) {
                emitValue(name, s.getElementType(), item);
            }
            break;
        case MAP:
            startElement(name);
            // Each entry becomes entry/key/value inside the field element, and the key is written
            // with toString.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                startElement("entry");
                startElement("key");
                characters("key", entry.getKey().toString());
                endElement("key");
                emitValue("value", s.getValueType(), entry.getValue());
                endElement("entry");
            }
            endElement(name);
            break;
        default:
            startElement(name);
            characters(name, toText(s, value));
            endElement(name);
        }
    }

    /**
     * The text of a value: dates, times and timestamps in ISO 8601, decimals as plain numbers,
     * bytes as UTF-8 text.
     */
    private static String toText(Schema schema, Object value) {
        if (AvroSchemaUtils.isDate(schema)) {
            return AvroDateConverter.fromAvroDate((Integer) value);
        } else if (AvroSchemaUtils.isTimeMillis(schema)) {
            return AvroDateConverter.fromAvroTimeMillis((Integer) value);
        } else if (AvroSchemaUtils.isTimestampMillis(schema)) {
            return AvroDateConverter.fromAvroTimestampMillis((Long) value);
        }
        byte[] bytes = null;
        if (value instanceof ByteBuffer) {
            // duplicate gives the copy its own position, so draining it leaves the record's buffer
            // as it was.
            ByteBuffer buffer = ((ByteBuffer) value).duplicate();
            bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
        } else if (value instanceof GenericFixed) {
            bytes = ((GenericFixed) value).bytes();
        }
        if (bytes == null) {
            return value.toString();
        } else if (AvroSchemaUtils.isDecimal(schema)) {
            // The bytes are a two's-complement unscaled value. For example, 0x04 0xD2 is 1234, and
            // with scale 2 it prints as 12.34.
            return new BigDecimal(new BigInteger(bytes), AvroSchemaUtils.getDecimalScale(schema)).toPlainString();
        } else if ("duration".equals(AvroSchemaUtils.getOriginalDataType(schema))) {
            return AvroDateConverter.fromAvroDuration(bytes);
        }
        // Bytes that are neither a decimal nor a duration are read as UTF-8 text.
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
