/*
 * Builds one signature OperationField from a Field through OperationFieldFactory. The length comes
 * from the element's maximum size and the decimal positions from the element. The element's
 * numeric data type and data format are mapped to a signature Type and Format, and the Type is
 * computed first because the Format mapping needs it. The code page and position are fixed at
 * construction.
 */
package org.talend.transform.components.spark.thconvertfile.fields;

import com.valtano.transform.Types;
import com.valtano.transform.struct.ElemNode;

import org.talend.transform.signature.fields.Operation;
import org.talend.transform.signature.fields.OperationField;
import org.talend.transform.signature.fields.OperationField.Format;
import org.talend.transform.signature.fields.OperationField.Type;
import org.talend.transform.signature.fields.OperationFieldFactory;

public class Field2OperationField {

	private int position;

	private Field field;

	private String codePage;

	public Field2OperationField(Field field, String codePage, int position) {
		this.field = field;
		this.position = position;
		this.codePage = codePage;
	}


	public OperationField extractSignatureField() {
		ElemNode elemNode = field.getElemNode();
		String name = field.getFieldName();
		int length = elemNode.getMaxSize();
		Type type = convertDataTypeToSignatureType(elemNode.getDataType());
		Format format = convertDataFormatToSignatureFormat(elemNode.getDataFormat(), type);
		Operation operation = field.getExpression();
		// A value such as "1..9" splits into operands "1" and "9" for range operations. "foo"
		// gives one operand, so operand2 stays null. An empty value yields [""], so operand1 is
		// "".
		String[] operands = extractOperand(field.getValue());
		String operand1 = operands[0];
		String operand2 = null;
		if (operands.length > 1) {
			operand2 = operands[1];
		}
	    int decimalPositions = elemNode.getDecimalPositions();
		return OperationFieldFactory.create(name, position, length, type, format, operation, operand1,
				operand2, decimalPositions, codePage);
	}

	private String[] extractOperand(String value) {
		return value.split("\\.\\.");
	}


	/**
	 * Each listed format code maps to a fixed Format. Code 0 falls back on the type: DECIMAL gives
	 * zoned, INTEGER gives binary, and ALPHANUM gives a null Format. Any other code throws
	 * IllegalArgumentException.
	 */
	private Format convertDataFormatToSignatureFormat(int dataFormat, Type type) {
		switch (dataFormat) {
		case 100:
		case 102:
		case 103:
			return Format.BINARY_INT_SIGNED;
		case 200:
		case 202:
			return Format.PACKED_DEC_SIGNED;
		case 201:
		case 203:
		case 204:
		case 205:
		case 207:
		case 208:
		case 209:
		case 210:
			return Format.ZONED_DEC_SIGNED;
		case 0:
			if (type == Type.DECIMAL) {
				return Format.ZONED_DEC_SIGNED;
			} else if (type == Type.INTEGER) {
				return Format.BINARY_INT_SIGNED;
			} else {
				return null;
			}
		default:
			throw new IllegalArgumentException("Format unknown : " + dataFormat);
		}
	}

	/**
	 * The category test runs before the exact match, and everything else becomes ALPHANUM. Only
	 * these three types are ever returned, and the switch in Field.getCompatibleOperations relies
	 * on that.
	 */
	static public Type convertDataTypeToSignatureType(int dataType) {
		if (Types.isCategory(100, dataType)) {
			return Type.INTEGER;
		} else if (22 == dataType) {
			return Type.DECIMAL;
		}
		return Type.ALPHANUM;
	}

}
