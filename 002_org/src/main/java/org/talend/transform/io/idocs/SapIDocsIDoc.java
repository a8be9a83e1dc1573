package org.talend.transform.io.idocs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaFlatUtils;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.MiscUtils;

/**
 * An IDoc structure: its segments and the place of each field in the fixed-width line of its
 * segment, found from the schema. The control segment (EDI_DC40) has the standard layout of 524
 * characters. A data segment is a record whose first field is SEGNAM; its fields lie one after the
 * other with their maximum length ({@code talend.max.len}), or at their offset
 * ({@code talend.flat.offset}). A loop (segment group) is a record below the root that is no segment.
 */
public class SapIDocsIDoc {

    /**
     * The place of a field in the line of its segment.
     */
    public static class Coordinates {

        private final int _pos;
        private final int _len;

        public Coordinates(int pos, int len) {
            _pos = pos;
            _len = len;
        }

        public int getPos() {
            return _pos;
        }

        public int getLen() {
            return _len;
        }

        @Override
        public String toString() {
            return "[" + _pos + ", " + _len + "]";
        }
    }

    // the fields of the control segment and their lengths, in their order
    private static final Object[] CONTROL_LAYOUT = { "TABNAM", 10, "MANDT", 3, "DOCNUM", 16, "DOCREL", 4, "STATUS", 2,
            "DIRECT", 1, "OUTMOD", 1, "EXPRSS", 1, "TEST", 1, "IDOCTYP", 30, "CIMTYP", 30, "MESTYP", 30, "MESCOD", 3,
            "MESFCT", 3, "STD", 1, "STDVRS", 6, "STDMES", 6, "SNDPOR", 10, "SNDPRT", 2, "SNDPFC", 2, "SNDPRN", 10,
            "SNDSAD", 21, "SNDLAD", 70, "RCVPOR", 10, "RCVPRT", 2, "RCVPFC", 2, "RCVPRN", 10, "RCVSAD", 21,
            "RCVLAD", 70, "CREDAT", 8, "CRETIM", 6, "REFINT", 14, "REFGRP", 14, "REFMES", 14, "ARCKEY", 70,
            "SERIAL", 20 };

    private final Schema _rootSchema;
    private final SapIDocsConfiguration _config;
    private final Map<String, Map<String, Coordinates>> _coordinates = new HashMap<>();
    private int _docnum = 1;

    public SapIDocsIDoc(Schema schema, SapIDocsConfiguration config) {
        _rootSchema = AvroSchemaUtils.getMandatorySchema(schema);
        _config = config;
        Map<String, Coordinates> control = new LinkedHashMap<>();
        int pos = 0;
        for (int i = 0; i < CONTROL_LAYOUT.length; i += 2) {
            int len = (Integer) CONTROL_LAYOUT[i + 1];
            control.put((String) CONTROL_LAYOUT[i], new Coordinates(pos, len));
            pos += len;
        }
        _coordinates.put(SapIDocsControlSegment.TABNAM_VALUE, control);
        collectSegments(_rootSchema, AvroSchemaUtils.getOriginalName(_rootSchema), new HashSet<>());
    }

    private void collectSegments(Schema schema, String elemName, Set<Schema> seen) {
        Schema s = AvroSchemaUtils.getMandatorySchema(schema);
        switch (s.getType()) {
        case ARRAY:
            collectSegments(s.getElementType(), elemName, seen);
            return;
        case UNION:
            for (Schema alternative : s.getTypes()) {
                collectSegments(alternative, elemName, seen);
            }
            return;
        case RECORD:
            break;
        default:
            return;
        }
        if (isDataSegment(s)) {
            Map<String, Coordinates> fields = getDataSegmentCoordinates(s);
            _coordinates.putIfAbsent(elemName, fields);
            _coordinates.putIfAbsent(AvroSchemaUtils.getOriginalName(s), fields);
            String nativeName = AvroSchemaFlatUtils.getInitiator(s.getFields().get(0).schema());
            if (!MiscUtils.isBlank(nativeName)) {
                _coordinates.putIfAbsent(SapIDocsNamingUtils.toValidStructName(nativeName), fields);
            }
        }
        if (isControlSegment(s) || !seen.add(s)) {
            return;
        }
        for (Field field : s.getFields()) {
            collectSegments(field.schema(), AvroSchemaUtils.getOriginalName(field), seen);
        }
    }

    private static Map<String, Coordinates> getDataSegmentCoordinates(Schema segment) {
        Map<String, Coordinates> fields = new LinkedHashMap<>();
        int pos = 0;
        for (Field field : segment.getFields()) {
            int len = AvroSchemaUtils.getMaxLength(field.schema());
            int offset = AvroSchemaFlatUtils.getOffset(AvroSchemaUtils.getMandatorySchema(field.schema()));
            if (offset >= 0) {
                pos = offset;
            }
            if (len >= 0) {
                fields.put(AvroSchemaUtils.getOriginalName(field), new Coordinates(pos, len));
                pos += len;
            }
        }
        return fields;
    }

    private static boolean isControlSegment(Schema s) {
        return AvroSchemaUtils.getOriginalName(s).startsWith(SapIDocsControlSegment.TABNAM_VALUE);
    }

    private static boolean isDataSegment(Schema s) {
        return !s.getFields().isEmpty()
                && SapIDocsDataSegment.SEGNAM_NAME.equals(AvroSchemaUtils.getOriginalName(s.getFields().get(0)));
    }

    /**
     * Whether the schema is a segment: the control segment or a data segment.
     */
    public boolean isSegment(Schema schema) {
        Schema s = AvroSchemaUtils.getMandatorySchema(schema);
        return AvroSchemaUtils.isRecord(s) && (isControlSegment(s) || isDataSegment(s));
    }

    /**
     * Whether the schema is a loop (segment group): a record below the root that is no segment.
     */
    public boolean isLoop(Schema schema) {
        Schema s = AvroSchemaUtils.getMandatorySchema(schema);
        return AvroSchemaUtils.isRecord(s) && !s.equals(_rootSchema) && !isSegment(s);
    }

    /**
     * The field places of each segment, by the element name of the segment.
     */
    public Map<String, Map<String, Coordinates>> getCoordinates() {
        return _coordinates;
    }

    /**
     * The position of a field in its segment, or -1 when the segment has no such field.
     */
    public int getPosition(String segElemName, String fieldName) {
        Map<String, Coordinates> fields = _coordinates.get(segElemName);
        if (fields == null && segElemName.startsWith(SapIDocsControlSegment.TABNAM_VALUE)) {
            fields = _coordinates.get(SapIDocsControlSegment.TABNAM_VALUE);
        }
        Coordinates coordinates = fields == null ? null : fields.get(fieldName);
        return coordinates == null ? -1 : coordinates.getPos();
    }

    /**
     * The document number of the next IDoc (1 for the first one).
     */
    public int getAndIncrementDocnum() {
        return _docnum++;
    }

    /**
     * The IDoc type of the settings, else the name of the structure.
     */
    public String getIdoctyp() {
        return MiscUtils.isBlank(_config.getIdoctyp()) ? AvroSchemaUtils.getOriginalName(_rootSchema)
                : _config.getIdoctyp();
    }

    public String getCimtyp() {
        return _config.getCimtyp();
    }

    public String getMestyp() {
        return _config.getMestyp();
    }

    public SapIDocsConfiguration getConfig() {
        return _config;
    }
}
