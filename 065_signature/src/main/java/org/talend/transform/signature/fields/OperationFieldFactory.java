/*
 * Builds one byte-field test object from a signature description, given either as a JSON string,
 * as a parsed JSON object, or as separate values. The string form parses and checks the text, the
 * object form reads the named keys, and both end in the value form. The value form picks a
 * concrete class by field type, then by storage format, then by operation. Any combination it does
 * not list throws IllegalArgumentException.
 */
package org.talend.transform.signature.fields;

import org.talend.transform.signature.json.JsonArray;
import org.talend.transform.signature.json.JsonMapProcessor;
import org.talend.transform.signature.json.JsonObject;
import org.talend.transform.signature.json.JsonParser;

public class OperationFieldFactory {
	/**
	 * Reads the keys name, position, length, type, format, operation, operand1 and operand2 from
	 * the object, converting type, format and operation to their enums. The encoding comes from
	 * the caller, not from the object.
	 */
	public static OperationField create(JsonObject jso, String encoding) {
		String name = jso.getString("name");
		int position = jso.getInt("position");
		int length = jso.getInt("length");
		OperationField.Type type = jso.getEnum("type", OperationField.Type.class);
		OperationField.Format format = jso.getEnum("format", OperationField.Format.class);
		Operation operation = jso.getEnum("operation", Operation.class);
		String operand1 = jso.getString("operand1");
		String operand2 = jso.getString("operand2");
		// decimalPositions is the only key given a default here: a description without it gets
		// scale 0.
		int decimalPositions = jso.getInt("decimalPositions", 0);
		return create(name, position, length, type, format, operation, operand1, operand2, decimalPositions, encoding);
	}  

	/**
	 * Parses the text into a single JSON object before building the field. A top-level array, or
	 * text that yields no result, is rejected with the whole input quoted in the message.
	 */
	public static OperationField create(String jsonDSL, String encoding) {

		JsonMapProcessor processor = new JsonMapProcessor();
		JsonParser.parse(jsonDSL, processor);
		Object jso = processor.getResult();
		// Only a JsonObject can carry the named keys, so an array result fails here rather than at
		// the cast below.
		if ((jso == null) || (jso instanceof JsonArray) ) {
			throw new IllegalArgumentException("The string '" + jsonDSL + "' is not a valid signature DSL json string");						
		}

		return create((JsonObject)jso, encoding);
	}
	
	/**
	 * A null type, or a null format or operation on a branch that switches on it, throws
	 * NullPointerException from the switch itself. Each constructor call passes only the arguments
	 * its class takes; for example, ISVALID drops both operands.
	 */
	public static OperationField create(String name, int position, int length, OperationField.Type type, OperationField.Format format, Operation operation, String operand1, String operand2, int decimalPositions, String encoding) {
		switch(type) {
		// Alphanumeric fields ignore format and decimalPositions, and are the only fields that
		// receive the encoding.
		case ALPHANUM:
			switch(operation) {
			case EQUALS:
				return new AlphaNumEquals(name, position, length, operand1, encoding);
			case NOTEQUALS:
				return new AlphaNumNotEquals(name, position, length, operand1, encoding);
			case MATCHES:
				return new AlphaNumMatches(name, position, length, operand1, encoding);
			case ISALLDIGITS:
				return new AlphaNumIsAllDigits(name, position, length, encoding);
			case ISALLNONDIGITS:
				return new AlphaNumIsAllNonDigits(name, position, length, encoding);
			default:
				throw new IllegalArgumentException("Unsupported operation '" + operation.name() + "' for field type '" + type.name() + "'");
			}
		// Signed and unsigned variants share one class per operation; the format is passed on so
		// that class can tell them apart.
		case DECIMAL:
			switch(format) {
			case PACKED_DEC_SIGNED:
			case PACKED_DEC_UNSIGNED:
				switch(operation) {
				case EQUALS:
					return new PackedDecEquals(name, position, length, format, operand1);
				case NOTEQUALS:
					return new PackedDecNotEquals(name, position, length, format, operand1);
				case ISVALID:
					return new PackedDecIsValid(name, position, length, format);
				case INRANGE:
					// decimalPositions becomes the scale used to decode the stored digits before
					// comparing them with the range bounds.
					return new PackedDecInRange(name, position, length, format, decimalPositions, operand1, operand2);
				case OUTRANGE:
					return new PackedDecOutRange(name, position, length, format, decimalPositions, operand1, operand2);
				default:
					throw new IllegalArgumentException("Unsupported operation '" + operation.name() + "' for field type '" + type.name() + "'");
				}
			case ZONED_DEC_SIGNED:
			case ZONED_DEC_UNSIGNED:
				switch(operation) {
				case EQUALS:
					return new ZonedDecEquals(name, position, length, format, operand1);
				case NOTEQUALS:
					return new ZonedDecNotEquals(name, position, length, format, operand1);
				case ISVALID:
					return new ZonedDecIsValid(name, position, length, format);
				case INRANGE:
					return new ZonedDecInRange(name, position, length, format, decimalPositions, operand1, operand2);
				case OUTRANGE:
					return new ZonedDecOutRange(name, position, length, format, decimalPositions, operand1, operand2);
				default:
					throw new IllegalArgumentException("Unsupported operation '" + operation.name() + "' for field type '" + type.name() + "'");
				}
			default:
				throw new IllegalArgumentException("Unsupported format '" + format.name() + "' for type '" + type.name() + "'");
			}
		case INTEGER:
			switch(format) {
			case BINARY_INT_SIGNED:
			case BINARY_INT_UNSIGNED:
				switch(operation) {
				case EQUALS:
					return new BinaryIntEquals(name, position, length, format, operand1);
				case NOTEQUALS:
					return new BinaryIntNotEquals(name, position, length, format, operand1);
				case ISVALID:
					return new BinaryIntIsValid(name, position, length, format);
				case INRANGE:
					// Binary integer ranges take no decimalPositions, so a scale given with an
					// INTEGER field is ignored.
					return new BinaryIntInRange(name, position, length, format, operand1, operand2);
				case OUTRANGE:
					return new BinaryIntOutRange(name, position, length, format, operand1, operand2);
				default:
					throw new IllegalArgumentException("Unsupported operation '" + operation.name() + "' for field type '" + type.name() + "'");
				}
			default:
				throw new IllegalArgumentException("Unsupported format '" + format.name() + "' for type '" + type.name() + "'");
			}
		default:
			throw new IllegalArgumentException("Unsupported type '" + type.name() + "'");
		}
	}
}
