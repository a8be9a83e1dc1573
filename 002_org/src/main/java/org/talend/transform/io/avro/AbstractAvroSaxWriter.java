/*
 * Builds Avro GenericRecord trees from SAX-style start/end callbacks and passes each finished root
 * record to a DatumWriter that a subclass supplies. Four stacks hold the records, maps, dimension
 * arrays and union-held arrays under construction. Each start call pushes, and the matching end
 * call pops and then attaches the finished value to its parent through a ValueAdder chosen by the
 * parent's kind. startWriter must run before any other event because it creates the stacks and the
 * datum writer, and endWriter drops them again. Subclasses decide how the datum writer is created
 * and how a root record is written.
 */
package org.talend.transform.io.avro;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.file.DataFileWriter.AppendWriteException;
import org.apache.avro.generic.GenericArray;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericData.Array;
import org.apache.avro.generic.GenericData.Record;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumWriter;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.AvroUtils;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.SaxWriterEventInfo.ParentDimensionInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentMapInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentRecordInfo;
import org.talend.transform.io.SaxWriterException;
import org.xml.sax.SAXException;

public abstract class AbstractAvroSaxWriter extends AbstractSaxWriter {
	private static final int INITIAL_ARRAY_CAPACITY = 10;

	private final OutputStream _outputStream;
	protected DatumWriter<GenericRecord> _datumWriter;

	/**
	 * The top record receives attributes directly, and RecordValueAdder attaches child values to
	 * it, so it must be the enclosing record whenever a child finishes.
	 */
	private Stack<GenericRecord> _records;
	private Stack<Map<String, Object>> _maps;
	private Stack<GenericArray<Object>> _dimensionArrays;
	private Stack<GenericArray<Object>> _choiceArrays;

	public AbstractAvroSaxWriter(Schema schema, OutputStream outputStream) {
		super(schema);
		this._outputStream = outputStream;
	}

	@Override
	public void startWriter() {
		try {
			// The writer is built once for the root schema and the stream; a SAXException from the
			// subclass is rethrown as a SaxWriterException tagged "beginDocument".
			_datumWriter = createDatumWriter(getRootSchema(), getOutputStream());

			_records = new Stack<GenericRecord>();
			_maps = new Stack<Map<String, Object>>();
			_dimensionArrays = new Stack<GenericArray<Object>>();
			_choiceArrays = new Stack<GenericArray<Object>>();

		} catch (SAXException e) {
			throw new SaxWriterException("beginDocument", this, e);
		}
	}

	@Override
	public void endWriter() {
		_datumWriter = null;
		_records = null;
		_maps = null;
		_dimensionArrays = null;
		_choiceArrays = null;
	}

	@Override
	public void startRecord(Schema recordSchema, ParentInfo parent) {
		_records.push(new Record(recordSchema));
	}

	@Override
	public void endRecord(Schema recordSchema, ParentInfo parent) {
		// The record is popped before it is attached, so a later peek in RecordValueAdder sees the
		// enclosing record rather than this one.
		GenericRecord record = _records.pop();

		// Null array and primitive fields are filled in before the record is either written or
		// attached to its parent.
		setDefaultValues(record);

		// A null parent marks the root record, which goes to the subclass write; I/O, null-pointer
		// and append failures are wrapped with the "endElement" tag.
		if (parent == null) {
			// we are writing the root object
			try {
				write(_datumWriter, record);
			} catch (IOException e) {
				throw new SaxWriterException("endElement", this, e);
			} catch (NullPointerException e) {
				throw new SaxWriterException("endElement", this, e);
			} catch (AppendWriteException e) {
				throw new SaxWriterException("endElement", this, e);
			}
		} else {
			addValue(parent, recordSchema, record, getValueAdder(parent));
		}
	}

	@Override
	public void startMap(Schema mapSchema, ParentInfo parent) {
		_maps.push(new HashMap<String, Object>());
	}

	@Override
	public void endMap(Schema mapSchema, ParentInfo parent) {
		// The map is always popped to keep the stack balanced, even when it is then discarded for
		// lack of a parent.
		Map<String, Object> map = _maps.pop();
		if (parent == null) {
			// We cannot deal with lonely Map
			return;
		}
		addValue(parent, mapSchema, map, getValueAdder(parent));
	}

	@Override
	public void startPrimitive(Schema elementSchema, ParentInfo parent) {
		// Isn't interesting
	}

	@Override
	public void writePrimitive(Schema elementSchema, char[] ch, int start, int length, ParentInfo parent) {
		if (parent == null) {
			// We cannot deal with lonely String that is not xml compliant
			return;
		}

		try {
			// The character slice is converted according to the element schema; any runtime
			// failure during conversion or attachment is wrapped with the "characters" tag.
			Object object = AvroUtils.toAvroValue(elementSchema, ch, start, length);
			addValue(parent, elementSchema, object, getValueAdder(parent));
		} catch (RuntimeException e) {
			throw new SaxWriterException("characters", this, e);
		}
	}

	@Override
	public void writeAttribute(Schema attributeSchema, String value, Field attrField) {
		try {
			Object object = AvroUtils.toAvroValue(attributeSchema, value.toCharArray(), 0, value.length());
			// The value is stored by field position in the record on top of the stack, so a
			// startRecord must already have run.
			_records.peek().put(attrField.pos(), object);
		} catch (RuntimeException e) {
			throw new SaxWriterException("startElement", this, e);
		}
	}

	@Override
	public void endPrimitive(Schema elementSchema, ParentInfo parent) {
		// Isn't interesting
	}

	@Override
	public void startDimension(Schema schemaDimension, ParentInfo parent) {
		// Create the dimension array.
		GenericArray<Object> _d = new GenericData.Array<Object>(INITIAL_ARRAY_CAPACITY, schemaDimension);
		// Elements reach this array through DimensionValueAdder, which peeks this stack.
		_dimensionArrays.push(_d);
	}

	@Override
	public void endDimension(Schema schemaDimension, ParentInfo parent) {
		GenericArray<?> dimension = _dimensionArrays.pop();
		if (parent == null) {
			// Not nested arrays
			return;
		}
		addValue(parent, schemaDimension, dimension, getValueAdder(parent));
	}

	@Override
	public void startUnion(Schema unionSchema, ParentInfo parent) {
		// Do we have in the union definition a dimension
		Schema arraySchema = getArrayAlternativeInChoice(unionSchema);
		if (arraySchema != null) {
			GenericArray<Object> array = new GenericData.Array<Object>(INITIAL_ARRAY_CAPACITY, arraySchema);
			_choiceArrays.push(array);
		}
	}

	@Override
	public void endUnion(Schema unionSchema, ParentInfo parent) {
		// Do we have in the union definition a dimension
		Schema arraySchema = getArrayAlternativeInChoice(unionSchema);
		if (arraySchema == null) {
			return;
		}

		GenericArray<Object> array = _choiceArrays.pop();
		// An empty union array is not attached, so the parent field keeps whatever value it
		// already had.
		if (array.isEmpty()) {
			return;
		}
		addValue(parent, arraySchema, array, getValueAdder(parent));
	}

	/**
	 * The parent's schema decides the target. For an array whose elements are a union, the object
	 * is appended to the parent array when the alternative resolved for its schema equals that
	 * schema; otherwise it goes into the union array on top of _choiceArrays. For a union parent
	 * whose resolved alternative is an array, the object is appended to a lazily created array. In
	 * every other case the object is stored as the single value.
	 */
	private void addValue(ParentInfo parent, Schema objectSchema, Object object, ValueAdder adder) {
		Schema parentSchema = AvroSchemaUtils.getMandatorySchema(parent.getSchema());

		if (AvroSchemaUtils.isArray(parentSchema)) {
			if (AvroSchemaUtils.isChoice(parentSchema.getElementType())) {
				Schema alt = AvroSchemaUtils.getAlternativeBySchema(parentSchema.getElementType(), objectSchema);
				if (alt.equals(objectSchema)) {
					adder.addArrayValue(parentSchema, object);
				} else {
					_choiceArrays.peek().add(object);
				}
			} else {
				adder.addArrayValue(parentSchema, object);
			}
		} else if (AvroSchemaUtils.isChoice(parentSchema)) {
			Schema alt = AvroSchemaUtils.getAlternativeBySchema(parentSchema, objectSchema);
			if (AvroSchemaUtils.isArray(alt)) {
				adder.addArrayValue(alt, object);
			} else {
				adder.addValue(object);
			}
		} else {
			adder.addValue(object);
		}
	}

	/**
	 * This is called after the child has been popped, so each adder's constructor peeks the stack
	 * of the parent's kind and captures the enclosing container.
	 */
	private ValueAdder getValueAdder(ParentInfo parent) {
		if (parent instanceof ParentRecordInfo) {
			return new RecordValueAdder(parent);
		} else if (parent instanceof ParentMapInfo) {
			return new MapValueAdder(parent);
		} else if (parent instanceof ParentDimensionInfo) {
			return new DimensionValueAdder(parent);
		} else {
			return null;
		}
	}

	private Schema getArrayAlternativeInChoice(Schema unionSchema) {
		for (Schema schema : unionSchema.getTypes()) {
			if (AvroSchemaUtils.isArray(schema)) {
				return schema;
			}
		}
		return null;
	}

	private void setDefaultValues(GenericRecord record) {
		// Only fields still null are touched. Record, map, union and fixed fields stay null, array
		// fields get an empty array, and every other type gets the default from AvroUtils when one
		// exists.
		for (Schema.Field field : record.getSchema().getFields()) {
			if (record.get(field.name()) != null) {
				continue;
			}

			switch (field.schema().getType()) {
			case RECORD:
			case MAP:
			case UNION:
			case FIXED:
				continue;

			case ARRAY:
				setArrayDefaultValue(record, field);
				break;

			default:
				setPrimitiveDefaultValue(record, field);
				break;
			}
		}
	}

	private void setPrimitiveDefaultValue(GenericRecord record, Field field) {
		Object value = AvroUtils.getPrimitiveDefaultValue(field.schema());
		if (value != null) {
			record.put(field.name(), value);
		}
	}

	private void setArrayDefaultValue(GenericRecord record, Field field) {
		// The array is created with capacity zero, because a default array never receives
		// elements.
		Array<?> array = new GenericData.Array<Object>(0, field.schema());
		record.put(field.name(), array);
	}

	public OutputStream getOutputStream() {
		return _outputStream;
	}

	/**
	 * Called once for each root record, from endRecord.
	 */
	public abstract void write(DatumWriter<GenericRecord> datumWriter, GenericRecord record) throws IOException;

	/**
	 * Called once, from startWriter, with the root schema and this writer's stream.
	 */
	public abstract DatumWriter<GenericRecord> createDatumWriter(Schema avroSchema, OutputStream outputStream)
			throws SAXException;

	private interface ValueAdder {
		void addArrayValue(Schema arraySchema, Object object);

		void addValue(Object object);
	}

	private class RecordValueAdder implements ValueAdder {
		private final Field _f;
		private final GenericRecord _r;

		public RecordValueAdder(ParentInfo parent) {
			this._r = _records.peek();
			this._f = parent.getField();
		}

		@Override
		public void addArrayValue(Schema arraySchema, Object object) {
			// The array at the field position is created on first use, so repeated values for one
			// field accumulate: three calls leave an array of three elements.
			Array<Object> a = (Array<Object>) _r.get(_f.pos());
			if (a == null) {
				a = new GenericData.Array<Object>(INITIAL_ARRAY_CAPACITY, arraySchema);
				_r.put(_f.pos(), a);
			}

			a.add(object);
		}

		@Override
		public void addValue(Object object) {
			_r.put(_f.pos(), object);
		}
	}

	private class MapValueAdder implements ValueAdder {
		private final String _k;
		private final Map<String, Object> _m;

		public MapValueAdder(ParentInfo parent) {
			this._m = _maps.peek();
			this._k = parent.getKey();
		}

		@Override
		public void addArrayValue(Schema arraySchema, Object object) {
			// Same lazy accumulation as for record fields, keyed by the parent's map key instead
			// of a field position.
			Array<Object> a = (Array<Object>) _m.get(_k);
			if (a == null) {
				a = new GenericData.Array<Object>(INITIAL_ARRAY_CAPACITY, arraySchema);
				_m.put(_k, a);
			}
			a.add(object);
		}

		@Override
		public void addValue(Object object) {
			_m.put(_k, object);
		}
	}

	private class DimensionValueAdder implements ValueAdder {
		private final GenericArray<Object> _d;

		public DimensionValueAdder(ParentInfo parent) {
			this._d = _dimensionArrays.peek();
		}

		@Override
		public void addArrayValue(Schema arraySchema, Object object) {
			// The array schema is ignored because the object is appended straight to the dimension
			// on top of the stack.
			_d.add(object);
		}

		@Override
		public void addValue(Object object) {
			_d.add(object);
		}
	}
}
