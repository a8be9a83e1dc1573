package org.talend.transform.io.mavro;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.xml.transform.Source;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractSaxReader;
import org.talend.transform.io.ObjectSource;
import org.talend.transform.mavro.MavroChoice;
import org.talend.transform.mavro.MavroRecord;
import org.talend.transform.mavro.MavroUtils;
import org.xml.sax.SAXException;

/**
 * IO reader that turns mavro data into SAX events for the writers of the representations: each
 * root value of the source (an ObjectSource of one value or a collection of them) is an element
 * named after the schema, a record field an element named after the field (its original name), an
 * array the repetition of its item's element, a map "entry" elements of "key" and "value", a choice
 * the element of its alternative, a null value a nil element.
 */
public class MavroSaxReader extends AbstractSaxReader {

    private final Schema _schema;

    public MavroSaxReader(Schema schema) {
        _schema = schema;
    }

    @Override
    public void parse(Source source) throws IOException, SAXException {
        Object object = source instanceof ObjectSource ? ((ObjectSource) source).getObject() : null;
        Collection<?> roots = object instanceof Collection ? (Collection<?>) object
                : object == null ? Collections.emptyList() : Collections.singletonList(object);
        startDocument();
        for (Object root : roots) {
            element(AvroSchemaUtils.getOriginalName(AvroSchemaUtils.getEffectiveSchema(_schema)), _schema, root);
        }
        endDocument();
    }

    /** The element of a value of the schema. */
    private void element(String name, Schema schema, Object value) throws SAXException {
        Schema s = AvroSchemaUtils.getEffectiveSchema(schema);
        if (value == null) {
            emitNilElement(name);
            return;
        }
        switch (s.getType()) {
        case ARRAY:
            for (Object item : (Collection<?>) value) {
                element(name, s.getElementType(), item);
            }
            return;
        case RECORD:
            startElement(name);
            content(s, (MavroRecord) value);
            endElement(name);
            return;
        case MAP:
            startElement(name);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                startElement("entry");
                startElement("key");
                characters("key", String.valueOf(entry.getKey()));
                endElement("key");
                element("value", s.getValueType(), entry.getValue());
                endElement("entry");
            }
            endElement(name);
            return;
        case UNION:
            MavroChoice choice = (MavroChoice) value;
            Schema alternative = choice.getAlternativeSchema();
            startElement(name);
            element(AvroSchemaUtils.getOriginalName(AvroSchemaUtils.getItemSchema(alternative)), alternative,
                    choice.getValue());
            endElement(name);
            return;
        default:
            startElement(name);
            characters(name, MavroUtils.toText(value));
            endElement(name);
        }
    }

    private void content(Schema record, MavroRecord value) throws SAXException {
        for (Field field : record.getFields()) {
            if (value.hasValue(field.pos()) && (value.get(field.pos()) != null || AvroSchemaUtils.isOptional(field.schema()))) {
                element(AvroSchemaUtils.getOriginalName(field), field.schema(), value.get(field.pos()));
            }
        }
    }
}
