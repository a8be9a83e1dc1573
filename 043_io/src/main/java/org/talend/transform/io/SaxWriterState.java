/*
 * Maps SAX element and text events onto an Avro schema with a state machine that has one state per
 * kind of value being read. Each startElement picks the child schema, registers it with the
 * SaxWriterContext together with the state to return to, and yields the state for that schema's
 * type. Each endElement asks the context to unset the current value and takes the state it hands
 * back. Text is passed on only in PRIMITIVE and KEY. Calls must arrive in document nesting order,
 * because each end relies on the matching earlier set.
 */
package org.talend.transform.io;

import java.util.Iterator;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;

/**
 * <p>
 * <ul>
 * <li>DOCUMENT_BEGIN</li>
 * <li>RECORD</li>
 * <li>UNION</li>
 * <li>DIMENSION</li>
 * <li>MAP</li>
 * <li>ENTRY</li>
 * <li>KEY</li>
 * <li>PRIMITIVE</li>
 * </ul>
 * </p>
 * <p>
 * E.g. a DOCUMENT_BEGIN +startElement equals to go to RECORD state and also means that a new record is started.
 * Whereas, a RECORD +endElement means that the current record is ended and the parent state is resumed. There is no
 * state for the end of the document in this enumeration.
 * </p>
 * <p>
 * A CHARACTERS event is only written in the PRIMITIVE state. So the default {@link #characters} ignores the
 * characters, and it is overridden in the enum entry {@link #PRIMITIVE}.
 * </p>
 * <p>
 * It's the same for KEY state that is an other specific state.
 * </p>
 *
 */
public enum SaxWriterState {

    DOCUMENT_BEGIN {

        // Elements that come before the one naming the root schema are skipped. The first match
        // starts the root record, with DOCUMENT_BEGIN as the state to resume.
        SaxWriterState startElement(String recordName, SaxWriterContext writer) {
            if (AvroSchemaUtils.isSchemaName(recordName, writer.getRootSchema())) {
                writer.setCurrentRecord(writer.getRootSchema(), SaxWriterState.DOCUMENT_BEGIN, true);
                return RECORD;
            } else {
                return DOCUMENT_BEGIN;
            }
        }

        // An end tag outside the root, including the end of any skipped element, leaves the state
        // unchanged.
        SaxWriterState endElement(String fieldName, SaxWriterContext writer) {
            return SaxWriterState.DOCUMENT_BEGIN;
        }

    },
    RECORD {

        // Scans the startable fields in order and stops at the first hit: a field whose name
        // matches, an invisible choice with an alternative of that name, or an invisible record
        // with a sub-field of that name.
        SaxWriterState startElement(String fieldName, SaxWriterContext writer) {
            Schema schema = null;
            Schema.Field field = null;
            for (Schema.Field startableField : writer.getStartableFields()) {
                if (AvroSchemaUtils.isFieldName(fieldName, startableField)) {
                    /* 'startableField' matches with 'fieldName' */
                    field = startableField;
                    schema = AvroSchemaUtils.getInnerSchema(field.schema());
                    break;
                } else if (AvroSchemaUtils.isInvisible(startableField) && AvroSchemaUtils.isChoice(startableField.schema())) {
                    /* 'startableField' may matches with 'fieldName' */
                    Schema altSchema = AvroSchemaUtils.getAlternativeByName(startableField.schema(), fieldName);
                    // For a choice, the alternative's schema is used directly, so the switch below
                    // goes straight to its type and no UNION state is entered.
                    if (altSchema != null) {
                        field = startableField;
                        schema = altSchema;
                        break;
                    }
                }
                if (AvroSchemaUtils.isInvisible(startableField)) {
                    /* 'startableField' may matches with 'fieldName' */
                    Schema invisibleSchema = AvroSchemaUtils.getInnerSchema(startableField.schema());
                    if (AvroSchemaUtils.isRecord(invisibleSchema)) {
                        for (Schema.Field subField : invisibleSchema.getFields()) {
                            if (AvroSchemaUtils.isFieldName(fieldName, subField)) {
                                // The invisible record is pushed with false as the third argument,
                                // because no element opens it. endElement checks for this so that
                                // it closes the invisible record together with the enclosing one.
                                writer.setCurrentField(startableField);
                                writer.setCurrentRecord(invisibleSchema, RECORD, false);
                                field = subField;
                                schema = AvroSchemaUtils.getInnerSchema(field.schema());
                                break;
                            }
                        }
                        if (field != null) {
                            break;
                        }
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            }
            // Every match above sets field and schema together, so a loop that ends without a
            // match leads to the exception below.
            if (field != null && schema != null) {
                /* A correct startableField is found */
                writer.setCurrentField(field);
                /* Determine dynamically schema type & go to the corresponding type */
                switch (schema.getType()) {
                // Each case hands RECORD to the context as the state to return to when the child
                // element ends.
                case RECORD:
                    writer.setCurrentRecord(schema, RECORD, true);
                    return RECORD;
                case ARRAY:
                    writer.setCurrentDimension(schema, RECORD);
                    return DIMENSION;
                case MAP:
                    writer.setCurrentMap(schema, RECORD);
                    return MAP;
                case UNION:
                    writer.setCurrentUnion(schema, RECORD);
                    return UNION;
                default:
                    writer.setCurrentPrimitive(schema, RECORD);
                    return PRIMITIVE;
                }
            }

            // No startable field matched, so this fails and names the element and the record being
            // read.
            String message = Messages.getMessage("SaxWriter.FieldNotFound", fieldName, writer.getCurrentRecordSchema()
                    .getName());
            throw new SaxWriterException("startElement", fieldName, message, writer);
        }

        // A current record that is not started, such as an invisible one pushed in startElement,
        // has no element of its own. The first unset drops it, and the second closes the record
        // that this end tag belongs to.
        SaxWriterState endElement(String fieldName, SaxWriterContext writer) {
            /* If the current record is not started, 'unsetCurrentRecord' is called twice */
            if (!writer.isCurrentRecordStarted()) {
                writer.unsetCurrentRecord();
            }
            return writer.unsetCurrentRecord();
        }

    },
    UNION {

        // The element name picks an alternative of the current union, and the type of its inner
        // schema picks the next state, with UNION to resume. Any type other than record, array or
        // map goes to PRIMITIVE.
        SaxWriterState startElement(String alternativeName, SaxWriterContext writer) {
            Schema altSchema = writer.lookupAlternativeByName(alternativeName);
            if (altSchema != null) {
                Schema altInnerSchema = AvroSchemaUtils.getInnerSchema(altSchema);
                /* Determine dynamically schema type & go to the corresponding type */
                switch (altInnerSchema.getType()) {
                case RECORD:
                    writer.setCurrentRecord(altInnerSchema, UNION, true);
                    return RECORD;
                case ARRAY:
                    writer.setCurrentDimension(altInnerSchema, UNION);
                    return DIMENSION;
                case MAP:
                    writer.setCurrentMap(altInnerSchema, UNION);
                    return MAP;
                default:
                    writer.setCurrentPrimitive(altInnerSchema, UNION);
                    return PRIMITIVE;
                }
            }

            // No alternative matched, so this fails and names the element and the union schema.
            String message = Messages.getMessage("SaxWriter.AlternativeNotFound", alternativeName,
                    writer.getCurrentUnionSchema());
            throw new SaxWriterException("startElement", alternativeName, message, writer);
        }

        @Override
        SaxWriterState endElement(String fieldName, SaxWriterContext writer) {
            return writer.unsetCurrentUnion();
        }

    },
    DIMENSION {

        // The element name is ignored: every child element is one item, typed by
        // getMandatorySchema applied to the array's element type.
        SaxWriterState startElement(String dimensionName, SaxWriterContext writer) {
            Schema arraySchema = writer.getCurrentDimensionSchema();
            Schema itemSchema = AvroSchemaUtils.getMandatorySchema(arraySchema.getElementType());
            /* Determine dynamically schema type & go to the corresponding type */
            switch (itemSchema.getType()) {
            case RECORD:
                writer.setCurrentRecord(itemSchema, DIMENSION, true);
                return RECORD;
            case ARRAY:
                writer.setCurrentDimension(itemSchema, DIMENSION);
                return DIMENSION;
            case MAP:
                writer.setCurrentMap(itemSchema, DIMENSION);
                return MAP;
            case UNION:
                writer.setCurrentUnion(itemSchema, DIMENSION);
                return UNION;
            default:
                writer.setCurrentPrimitive(itemSchema, DIMENSION);
                return PRIMITIVE;
            }
        }

        SaxWriterState endElement(String fieldName, SaxWriterContext writer) {
            return writer.unsetCurrentDimension();
        }

    },
    MAP {

        SaxWriterState startElement(String entryName, SaxWriterContext writer) {
            // Only an element named entry opens an entry, which stores the map's value type. Any
            // other name falls through to the default, which throws.
            if ("entry".equals(entryName)) {
                writer.setCurrentEntry(writer.getCurrentMapSchema().getValueType(), MAP);
                return ENTRY;
            }
            return super.startElement(entryName, writer);
        }

        SaxWriterState endElement(String mapName, SaxWriterContext writer) {
            return writer.unsetCurrentMap();
        }

    },
    ENTRY {

        // The name key switches to KEY without touching the context. The name value starts a child
        // typed by the inner schema of the map's value type, with ENTRY to resume. Any other name
        // throws through the default.
        SaxWriterState startElement(String keyOrValueName, SaxWriterContext writer) {
            if ("key".equals(keyOrValueName)) {
                return KEY;
            } else if ("value".equals(keyOrValueName)) {
                Schema valueSchema = writer.getCurrentMapValueSchema();
                Schema schema = AvroSchemaUtils.getInnerSchema(valueSchema);
                /* Determine dynamically schema type & go to the corresponding type */
                switch (schema.getType()) {
                case RECORD:
                    writer.setCurrentRecord(schema, ENTRY, true);
                    return RECORD;
                case ARRAY:
                    writer.setCurrentDimension(schema, ENTRY);
                    return DIMENSION;
                case MAP:
                    writer.setCurrentMap(schema, ENTRY);
                    return MAP;
                case UNION:
                    writer.setCurrentUnion(schema, ENTRY);
                    return UNION;
                default:
                    writer.setCurrentPrimitive(schema, ENTRY);
                    return PRIMITIVE;
                }
            }
            return super.startElement(keyOrValueName, writer);
        }

        // Takes the next state from the context, which was given MAP when this entry was set.
        SaxWriterState endElement(String entryName, SaxWriterContext writer) {
            return writer.unsetCurrentEntry();
        }

    },
    KEY {

        // SAX may split one text run over several calls. Each chunk goes to writeKey as it
        // arrives, and the state stays KEY.
        SaxWriterState characters(char[] ch, int offset, int length, SaxWriterContext writer) {
            writer.writeKey(ch, offset, length);
            return KEY;
        }

        // Nothing was set in the context for the key, so ending the key element only goes back to
        // ENTRY.
        SaxWriterState endElement(String fieldName, SaxWriterContext writer) {
            return ENTRY;
        }

    },
    PRIMITIVE {

        // Each chunk of text goes to writePrimitive, so a value that SAX splits over several calls
        // arrives in several pieces.
        SaxWriterState characters(char[] ch, int offset, int length, SaxWriterContext writer) {
            writer.writePrimitive(ch, offset, length);
            return PRIMITIVE;
        }

        SaxWriterState endElement(String fieldName, SaxWriterContext writer) {
            return writer.unsetCurrentPrimitive();
        }

    };

    /**
     * Default for states that accept no child element: fails with the element's name.
     */
    SaxWriterState startElement(String localName, SaxWriterContext writer) {
        throw new SaxWriterException("startElement", localName, writer);
    }

    /**
     * Default: text outside PRIMITIVE and KEY, such as whitespace between elements, is dropped.
     */
    SaxWriterState characters(char[] ch, int offset, int length, SaxWriterContext writer) {
        return this;
    }

    /**
     * Fallback end handler; each state above defines its own.
     */
    SaxWriterState endElement(String localName, SaxWriterContext writer) {
        throw new SaxWriterException("endElement", localName, writer);
    }

}
