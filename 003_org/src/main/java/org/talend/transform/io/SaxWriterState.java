/*
 * Drives a SAX-to-Avro writer as a state machine with one constant per kind of element being
 * written. Each startElement picks the next state from the Avro type the new element maps to and
 * registers that schema with the context. It passes the calling state as the second argument of
 * the setCurrent call. Each endElement, except in DOCUMENT_BEGIN and KEY, takes the next state
 * from the matching unsetCurrent call of the context. Because of this, nesting depth lives in the
 * context and not in the enum. Text is written only in KEY and PRIMITIVE; every other state drops
 * it through the default characters.
 */
package org.talend.transform.io;

import java.util.AbstractMap;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;

public enum SaxWriterState {

    /**
     * Waits for the root element; text and end events before it are absorbed, so leading content
     * outside the root schema does nothing.
     */
    DOCUMENT_BEGIN {

        @Override
        SaxWriterState startElement(String recordName, SaxWriterContext writer) {
            // The element name is checked against the root schema's name, so with a root record
            // named person, a person element moves to RECORD and anything else stays here.
            if (AvroSchemaUtils.isSchemaName(recordName, writer.getRootSchema())) {
                Schema schema = writer.getRootSchema();
                switch (schema.getType()) {
                case RECORD:
                    writer.setCurrentRecord(schema, DOCUMENT_BEGIN);
                    return RECORD;
                case ARRAY:
                    writer.setCurrentDimension(schema, DOCUMENT_BEGIN);
                    return DIMENSION;
                case MAP:
                    writer.setCurrentMap(schema, DOCUMENT_BEGIN);
                    return MAP;
                case UNION:
                    writer.setCurrentUnion(schema, DOCUMENT_BEGIN);
                    return UNION;
                default:
                    writer.setCurrentPrimitive(schema, DOCUMENT_BEGIN);
                    return PRIMITIVE;
                }
            }
            // Elements not matching the root schema are ignored
            return DOCUMENT_BEGIN;
        }

        @Override
        SaxWriterState endElement(String recordName, SaxWriterContext writer) {
            return DOCUMENT_BEGIN;
        }

    },
    /**
     * Children of a record element are its fields; text between them, such as indentation, is
     * dropped.
     */
    RECORD {

        @Override
        SaxWriterState startElement(String fieldName, SaxWriterContext writer) {
            AbstractMap.SimpleEntry<Schema.Field, Schema> fieldAndSchema = writer.lookupFieldByName(fieldName);
            if (fieldAndSchema != null) {
                // The field is registered with its declared schema, which may still be a union;
                // only the dispatch below uses the unwrapped inner schema.
                writer.setCurrentField(fieldAndSchema.getKey(), fieldAndSchema.getValue());
                Schema schema = AvroSchemaUtils.getInnerSchema(fieldAndSchema.getValue());
                switch (schema.getType()) {
                case RECORD:
                    writer.setCurrentRecord(schema, RECORD);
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
            // An element with no matching field stops the write, and the message names both the
            // element and the record.
            String message = Messages.getMessage("SaxWriter.FieldNotFound", fieldName, writer.getCurrentRecordSchema().getName());
            throw new SaxWriterException(message, writer);
        }

        @Override
        SaxWriterState endElement(String fieldName, SaxWriterContext writer) {
            return writer.unsetCurrentRecord();
        }
        
    },
    /**
     * Children of a union element name which branch the value uses.
     */
    UNION {

        @Override
        SaxWriterState startElement(String alternativeName, SaxWriterContext writer) {
            Schema altSchema = writer.lookupAlternativeByName(alternativeName);
            if (altSchema != null) {
                // The branch is registered as found, before it is unwrapped for the type switch.
                writer.setCurrentAlternative(altSchema);
                altSchema = AvroSchemaUtils.getInnerSchema(altSchema);
                switch (altSchema.getType()) {
                case RECORD:
                    writer.setCurrentRecord(altSchema, UNION);
                    return RECORD;
                case ARRAY:
                    writer.setCurrentDimension(altSchema, UNION);
                    return DIMENSION;
                case MAP:
                    writer.setCurrentMap(altSchema, UNION);
                    return MAP;
                case UNION:
                    writer.setCurrentUnion(altSchema, UNION);
                    return UNION;
                default:
                    writer.setCurrentPrimitive(altSchema, UNION);
                    return PRIMITIVE;
                }
            }
            // The union schema itself, not its name, is passed into the message.
            String message = Messages.getMessage("SaxWriter.AlternativeNotFound", alternativeName, writer.getCurrentUnionSchema());
            throw new SaxWriterException(message, writer);
        }

        @Override
        SaxWriterState endElement(String fieldName, SaxWriterContext writer) {
            return writer.unsetCurrentUnion();
        }

    },
    /**
     * Every child element is one array item whatever its name, since dimensionName is never
     * checked.
     */
    DIMENSION {
        
        @Override
        SaxWriterState startElement(String dimensionName, SaxWriterContext writer) {
            Schema arraySchema = writer.getCurrentDimensionSchema();
            // A nullable item type is taken without its null; any other union item type leads to
            // the UNION state.
            Schema itemSchema = AvroSchemaUtils.getMandatorySchema(arraySchema.getElementType());
            switch (itemSchema.getType()) {
            case RECORD:
                writer.setCurrentRecord(itemSchema, DIMENSION);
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

        @Override
        SaxWriterState endElement(String fieldName, SaxWriterContext writer) {
            return writer.unsetCurrentDimension();
        }
        
    },
    /**
     * Only a child named entry is accepted; any other name reaches the default startElement and
     * fails as unexpected.
     */
    MAP {

        @Override
        SaxWriterState startElement(String entryName, SaxWriterContext writer) {
            if ("entry".equals(entryName)) {
                // The map's value type is handed over now, before the entry's key or value is
                // seen.
                writer.setCurrentEntry(writer.getCurrentMapSchema().getValueType(), MAP);
                return ENTRY;
            }
            return super.startElement(entryName, writer);
        }

        @Override
        SaxWriterState endElement(String mapName, SaxWriterContext writer) {
            return writer.unsetCurrentMap();
        }

    },
    /**
     * Within an entry, a key child is read as text and a value child is dispatched on the map's
     * value type; anything else fails.
     */
    ENTRY {

        @Override
        SaxWriterState startElement(String keyOrValueName, SaxWriterContext writer) {
            if ("key".equals(keyOrValueName)) {
                // No schema is registered for the key, so KEY ends without any unsetCurrent call.
                return KEY;
            }
            if ("value".equals(keyOrValueName)) {
                Schema valueSchema = writer.getCurrentMapValueSchema();
                valueSchema = AvroSchemaUtils.getInnerSchema(valueSchema);
                switch (valueSchema.getType()) {
                case RECORD:
                    writer.setCurrentRecord(valueSchema, ENTRY);
                    return RECORD;
                case ARRAY:
                    writer.setCurrentDimension(valueSchema, ENTRY);
                    return DIMENSION;
                case MAP:
                    writer.setCurrentMap(valueSchema, ENTRY);
                    return MAP;
                case UNION:
                    writer.setCurrentUnion(valueSchema, ENTRY);
                    return UNION;
                default:
                    writer.setCurrentPrimitive(valueSchema, ENTRY);
                    return PRIMITIVE;
                }
            }
            return super.startElement(keyOrValueName, writer);
        }

        @Override
        SaxWriterState endElement(String entryName, SaxWriterContext writer) {
            return writer.unsetCurrentEntry();
        }

    },
    /**
     * SAX may split one text node into several chunks, so writeKey can be called more than once
     * for one key.
     */
    KEY {

        @Override
        SaxWriterState characters(char[] chars, int start, int len, SaxWriterContext writer) {
            writer.writeKey(chars, start, len);
            return KEY;
        }

        @Override
        SaxWriterState endElement(String fieldName, SaxWriterContext writer) {
            // The closing tag name is not checked; any end event returns to the enclosing entry.
            return ENTRY;
        }
        
    },
    PRIMITIVE {

        // As with keys, one value may arrive over several characters calls, each passed on as it
        // comes.
        @Override
        SaxWriterState characters(char[] chars, int start, int len, SaxWriterContext writer) {
            writer.writePrimitive(chars, start, len);
            return this;
        }
        
        @Override
        SaxWriterState endElement(String fieldName, SaxWriterContext writer) {
            return writer.unsetCurrentPrimitive();
        }

    };

    /**
     * Default for states that accept no child elements, and the fallback for names MAP and ENTRY
     * do not know.
     */
    SaxWriterState startElement(String localName, SaxWriterContext writer) {
        throw new SaxWriterException(Messages.getMessage("SaxWriter.UnexpectedStartElement", localName), writer);
    }

    /**
     * Default drops text, which covers whitespace between structural elements.
     */
    SaxWriterState characters(char[] chars, int start, int len, SaxWriterContext writer) {
        return this;
    }

    SaxWriterState endElement(String localName, SaxWriterContext writer) {
        throw new SaxWriterException(Messages.getMessage("SaxWriter.UnexpectedEndElement", localName), writer);
    }

}
