/*
 * Maps SAX events from an XML document onto an Avro schema, one state per kind of schema node
 * being written. Each constant's startElement looks up the child schema for the element name and
 * pushes it onto the shared SaxWriterContext through a setCurrent call, passing the calling
 * constant as the second argument. It then returns the state that handles the new node. endElement
 * returns whatever the matching unsetCurrent call yields, so the writer moves back up the schema
 * one level per end tag. Text reaches the writer only in KEY and PRIMITIVE, and any start or end
 * tag a state does not override raises SaxWriterException.
 */
package org.talend.transform.io;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;

public enum SaxWriterState {

	/**
	 * Elements are skipped until one carries the root schema's name; end tags are ignored here, so
	 * wrapper elements around the root pass through unchanged.
	 */
	DOCUMENT_BEGIN {

		@Override
		SaxWriterState startElement(final String recordName, final SaxWriterContext writer) {
			if (AvroSchemaUtils.isSchemaName(recordName, writer.getRootSchema())) {
				writer.setCurrentRecord(writer.getRootSchema(), SaxWriterState.DOCUMENT_BEGIN, true);
				return RECORD;
			}

			return DOCUMENT_BEGIN;
		}

		@Override
		SaxWriterState endElement(final String localName, final SaxWriterContext writer) {
			return DOCUMENT_BEGIN;
		}
	},

	RECORD {

		@Override
		SaxWriterState startElement(final String fieldName, final SaxWriterContext writer) {
			// Startable fields are searched in order, and the first hit wins: a field with that
			// exact name, then an alternative of an invisible choice field, then a sub-field of an
			// invisible record field.
			Schema schema = null;
			Field field = null;
			for (final Field startableField : writer.getStartableFields()) {
				if (AvroSchemaUtils.isFieldName(fieldName, startableField)) {
					field = startableField;
					schema = field.schema();
					break;
				} else if (AvroSchemaUtils.isInvisible(startableField)
						&& AvroSchemaUtils.isChoice(startableField.schema())) {
					final Schema altSchema = AvroSchemaUtils.getAlternativeByName(startableField.schema(), fieldName);
					if (altSchema != null) {
						field = startableField;
						schema = altSchema;
						break;
					}
				}
				// This also runs after an invisible choice found no alternative; it only has an
				// effect when the field's mandatory schema is a record.
				if (AvroSchemaUtils.isInvisible(startableField)) {
					// lookup in the invisible field
					final Schema invisibleSchema = AvroSchemaUtils.getMandatorySchema(startableField.schema());
					if (AvroSchemaUtils.isRecord(invisibleSchema)) {
						for (final Field subField : invisibleSchema.getFields()) {
							if (!AvroSchemaUtils.isFieldName(fieldName, subField)) {
								continue;
							}
							// we have a match
							writer.setCurrentField(startableField);
							writer.setCurrentRecord(invisibleSchema, RECORD, false);
							field = subField;
							schema = field.schema();
							break;
						}
						if (field != null) {
							break;
						}
					}
				}
			}

			// Both field and schema are set together in each branch above, so a non-null pair
			// means a match; the schema is unwrapped with getInnerSchema before choosing the next
			// state.
			if ((field != null) && (schema != null)) {
				writer.setCurrentField(field);
				schema = AvroSchemaUtils.getInnerSchema(schema);
				switch (schema.getType()) {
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

			// No startable field matched; the error names the record currently being filled.
			final String message = Messages.getMessage("SaxWriter.FieldNotFound", fieldName, //$NON-NLS-1$
					writer.getCurrentRecordSchema().getName());
			throw new SaxWriterException("startElement", fieldName, message, writer); //$NON-NLS-1$
		}

		@Override
		SaxWriterState endElement(final String fieldName, final SaxWriterContext writer) {
			// A record pushed without its own start tag, as in the invisible-record lookup, is
			// popped here together with the record around it, so one end tag closes both.
			if (!writer.isCurrentRecordStarted()) {
				writer.unsetCurrentRecord();
			}
			return writer.unsetCurrentRecord();
		}
	},

	UNION {

		@Override
		SaxWriterState startElement(final String alternativeName, final SaxWriterContext writer) {
			// The element name selects one alternative of the current union; an unknown name
			// raises AlternativeNotFound.
			Schema altSchema = writer.lookupAlternativeByName(alternativeName);
			if (altSchema != null) {
				altSchema = AvroSchemaUtils.getInnerSchema(altSchema);
				switch (altSchema.getType()) {
				case RECORD:
					writer.setCurrentRecord(altSchema, UNION, true);
					return RECORD;
				case ARRAY:
					writer.setCurrentDimension(altSchema, UNION);
					return DIMENSION;
				case MAP:
					writer.setCurrentMap(altSchema, UNION);
					return MAP;
				default:
					writer.setCurrentPrimitive(altSchema, UNION);
					return PRIMITIVE;
				}
			}

			final String message = Messages.getMessage("SaxWriter.AlternativeNotFound", alternativeName, //$NON-NLS-1$
					writer.getCurrentUnionSchema());
			throw new SaxWriterException("startElement", alternativeName, message, writer); //$NON-NLS-1$
		}

		@Override
		SaxWriterState endElement(final String fieldName, final SaxWriterContext writer) {
			return writer.unsetCurrentUnion();
		}
	},

	DIMENSION {

		@Override
		SaxWriterState startElement(final String dimensionName, final SaxWriterContext writer) {
			// Every child element is treated as one array item whatever its name; for example,
			// with record items, each child pushes a fresh record.
			final Schema arraySchema = writer.getCurrentDimensionSchema();
			final Schema itemSchema = AvroSchemaUtils.getMandatorySchema(arraySchema.getElementType());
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

		@Override
		SaxWriterState endElement(final String fieldName, final SaxWriterContext writer) {
			return writer.unsetCurrentDimension();
		}
	},

	MAP {

		@Override
		SaxWriterState startElement(final String entryName, final SaxWriterContext writer) {
			// Only "entry" children are accepted; any other name falls through to the default
			// startElement, which throws.
			if ("entry".equals(entryName)) { //$NON-NLS-1$
				// The map's value type is stored on the entry, and the "value" branch of ENTRY
				// reads it back through getCurrentMapValueSchema.
				writer.setCurrentEntry(writer.getCurrentMapSchema().getValueType(), MAP);
				return ENTRY;
			}

			return super.startElement(entryName, writer);
		}

		@Override
		SaxWriterState endElement(final String mapName, final SaxWriterContext writer) {
			return writer.unsetCurrentMap();
		}
	},

	ENTRY {

		@Override
		SaxWriterState startElement(final String keyOrValueName, final SaxWriterContext writer) {
			// "key" pushes nothing onto the context, which is why KEY's endElement returns ENTRY
			// directly instead of calling an unset method.
			if ("key".equals(keyOrValueName)) { //$NON-NLS-1$
				return KEY;
			} else if ("value".equals(keyOrValueName)) { //$NON-NLS-1$
				Schema valueSchema = writer.getCurrentMapValueSchema();
				valueSchema = AvroSchemaUtils.getInnerSchema(valueSchema);
				switch (valueSchema.getType()) {
				case RECORD:
					writer.setCurrentRecord(valueSchema, ENTRY, true);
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

			// Names other than "key" and "value" are rejected by the default startElement.
			return super.startElement(keyOrValueName, writer);
		}

		@Override
		SaxWriterState endElement(final String entryName, final SaxWriterContext writer) {
			return writer.unsetCurrentEntry();
		}
	},

	KEY {

		@Override
		SaxWriterState characters(final char[] chars, final int start, final int len, final SaxWriterContext writer) {
			writer.writeKey(chars, start, len);
			return KEY;
		}

		@Override
		SaxWriterState endElement(final String fieldName, final SaxWriterContext writer) {
			return ENTRY;
		}
	},

	PRIMITIVE {

		@Override
		SaxWriterState characters(final char[] chars, final int start, final int len, final SaxWriterContext writer) {
			writer.writePrimitive(chars, start, len);
			return PRIMITIVE;
		}

		@Override
		SaxWriterState endElement(final String fieldName, final SaxWriterContext writer) {
			return writer.unsetCurrentPrimitive();
		}
	};

	/**
	 * Default for states that accept no child elements, such as KEY and PRIMITIVE.
	 */
	SaxWriterState startElement(final String localName, final SaxWriterContext writer) {
		throw new SaxWriterException("startElement", localName, writer); //$NON-NLS-1$
	}

	/**
	 * Text outside KEY and PRIMITIVE, such as whitespace between elements, is dropped without
	 * changing state.
	 */
	SaxWriterState characters(final char[] chars, final int start, final int len, final SaxWriterContext writer) {
		return this;
	}

	/**
	 * Default for DOCUMENT_BEGIN-free states that do not override endElement.
	 */
	SaxWriterState endElement(final String localName, final SaxWriterContext writer) {
		throw new SaxWriterException("endElement", localName, writer); //$NON-NLS-1$
	}
}
