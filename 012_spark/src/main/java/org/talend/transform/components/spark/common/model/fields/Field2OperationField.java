/*
 * Converts a Field into an OperationField through OperationFieldFactory, mapping the element
 * node's data type and data format codes to signature types and formats. The field's value is
 * split on two dots into one or two operands, and the element's decimal positions and the code
 * page given at construction are passed along. An unknown format code raises
 * IllegalArgumentException, which Field.validate turns into an error message.
 */
package org.talend.transform.components.spark.common.model.fields;

import com.valtano.transform.Types;
import com.valtano.transform.runtime.RuntimeElemNode;

import org.eclipse.osgi.util.NLS;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.signature.fields.Operation;
import org.talend.transform.signature.fields.OperationField;
import org.talend.transform.signature.fields.OperationFieldFactory;

public class Field2OperationField {

    private Field field;
    private String codePage;

    public Field2OperationField(Field field, String encoding) {
        this.field = field;
        this.codePage = encoding;
    }

    public OperationField extractSignatureField() {
        RuntimeElemNode elemNode = field.getElemNode();
        String fieldName = field.getFieldName();
        int fieldLength = field.getLength();
        int fieldPosition = field.getStart();
        OperationField.Type type = convertDataTypeToSignatureType(elemNode.getDataType());
        OperationField.Format format = convertDataFormatToSignatureFormat(elemNode.getDataFormat(), type);
        Operation op = field.getOperation();
        // A value of 10..20 gives operand1 10 and operand2 20; a single value such as 5 leaves
        // operand2 null.
        String[] operands = extractOperand(field.getValue());
        String operand1 = operands[0];
        String operand2 = null;
        if (operands.length > 1) {
            operand2 = operands[1];
        }
        int precision = elemNode.getDecimalPositions();
        return OperationFieldFactory.create(fieldName, fieldPosition, fieldLength, type,
                format, op, operand1, operand2, precision, codePage);
    }

    // a value "a..b" holds two operands
    private String[] extractOperand(String value) {
        // String.split drops trailing empty strings, so 5.. gives one operand, while an empty
        // value gives one empty operand.
        return value.split("\\.\\.");
    }

    // maps the element data format code to a signature format
    private OperationField.Format convertDataFormatToSignatureFormat(int dataFormat, OperationField.Type type) {
        switch (dataFormat) {
        // Code 0 carries no format of its own, so the signature type chooses it, and alphanumeric
        // fields get null.
        case 0:
            if (type == OperationField.Type.DECIMAL) {
                return OperationField.Format.ZONED_DEC_SIGNED;
            } else if (type == OperationField.Type.INTEGER) {
                return OperationField.Format.BINARY_INT_SIGNED;
            } else {
                return null;
            }
        case 201:
        case 203:
        case 204:
        case 205:
        case 207:
        case 208:
        case 209:
        case 210:
            return OperationField.Format.ZONED_DEC_SIGNED;

        case 200:
        case 202:
            return OperationField.Format.PACKED_DEC_SIGNED;

        case 100:
        case 102:
        case 103:
            return OperationField.Format.BINARY_INT_SIGNED;
        // Any code not listed is rejected instead of being mapped to a fallback format.
        default:
            throw new IllegalArgumentException(NLS.bind(Messages.Field2OperationField_unknownFormat_err, dataFormat));
        }
    }

    /**
     * Static so that Field can classify its element without building a converter; data types in
     * category 100 become INTEGER, type 22 becomes DECIMAL, and every other type becomes ALPHANUM.
     */
    public static OperationField.Type convertDataTypeToSignatureType(int dataType) {
        if (Types.isCategory(100, dataType)) {
            return OperationField.Type.INTEGER;
        } else if (22 == dataType) {
            return OperationField.Type.DECIMAL;
        } else {
            return OperationField.Type.ALPHANUM;
        }
    }
}
