/*
 * Describes one signature test: a named field at a start offset with a length, backed by a runtime
 * element node, plus an operation, an optional negation and an operand value. The element's data
 * type picks the default operation and the list of operations offered, and the chosen operation
 * decides whether the value can be edited. serializeToString writes the test as text, while
 * validate hands the field to Field2OperationField with an encoding and reports any failure as a
 * message. Equality and hashing use only name, negation, operation and value.
 */
package org.talend.transform.components.spark.common.model.fields;

import com.valtano.transform.runtime.RuntimeElemNode;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.transform.signature.fields.Operation;
import org.talend.transform.signature.fields.OperationField;

public class Field {

    /**
     * Separators that frame each part of the text built by serializeToString.
     */
    private static final String VALUE_CLOSE_SEP = ")";

    private static final String VALUE_OPEN_SEP = "(";

    private static final String NOT_SEP = "!";

    private static final String EXPR_SEP = "-expr:";

    private static final String NAME_SEP = "-name:";
    /**
     * Operand of a new field, also returned by getDefaultValue.
     */
    private static final String DEFAULT_VALUE = "";

    private final String fieldName;

    private final RuntimeElemNode elemNode;

    private final int start;

    private final int length;

    /**
     * Mutable test settings: the constructor sets operation and value, and negation starts false.
     */
    private Operation operation;

    private boolean isNot = false;

    private String value = DEFAULT_VALUE;

    public Field(RuntimeElemNode elemNode, String fieldName, int start, int length) {
        super();
        this.fieldName = fieldName;
        this.elemNode = elemNode;
        this.start = start;
        this.length = length;
        // The default operation depends on type: alphanumeric fields get ISALLNONDIGITS, while
        // integer and decimal fields get ISVALID; neither takes an operand, so value stays empty.
        OperationField.Type type = Field2OperationField
                .convertDataTypeToSignatureType(getElemNode().getDataType());
        if (OperationField.Type.ALPHANUM.equals(type)) {
            operation = Operation.ISALLNONDIGITS;
            value = "";
        } else {
            operation = Operation.ISVALID;
            value = "";
        }
    }

    /*
     * Format: -name:<name>-expr:[!]<operation>(<value>)
     */
    public String serializeToString() {

        // For name AMT, negation on and value 10..20, this gives -name:AMT-expr:! followed by the
        // operation name and then (10..20); the parentheses are written even when the value is
        // empty.
        StringBuilder sb = new StringBuilder().append(NAME_SEP).append(fieldName).append(EXPR_SEP);
        sb.append(isNot ? NOT_SEP : "").append(operation.getName()).append(VALUE_OPEN_SEP)
                .append(value).append(VALUE_CLOSE_SEP);
        return sb.toString();
    }

    public String validate(String encoding) {
        // Building the operation field runs every type, format and operand conversion, so any
        // thrown exception means the field cannot be used; null means valid, otherwise the message
        // names the field.
        Field2OperationField sf = new Field2OperationField(this, encoding);
        try {
            sf.extractSignatureField();
            return null;
        } catch (Exception e) {
            ExceptionHandler.process(e);
            return "Field : " + this.getFieldName() + " - Serialization exception : "
                    + e.getMessage();
        }
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    public boolean isNot() {
        return isNot;
    }

    public void setNot(boolean isNot) {
        this.isNot = isNot;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFieldName() {
        return fieldName;
    }

    @Override
    public boolean equals(final Object obj) {
        // Start, length and element node are left out, so two fields with the same name and test
        // compare equal even at different offsets.
        if (!(obj instanceof Field)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        final Field rhs = (Field) obj;
        return new EqualsBuilder().append(fieldName, rhs.fieldName).append(isNot, rhs.isNot)
                .append(operation, rhs.operation).append(value, rhs.value).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same four properties that equals compares, keeping the two consistent.
        return new HashCodeBuilder(17, 31).append(fieldName).append(isNot).append(operation.toString())
                .append(value).toHashCode();
    }

    public RuntimeElemNode getElemNode() {
        return elemNode;
    }

    public static String getDefaultValue() {
        return DEFAULT_VALUE;
    }

    public String getType() {
        OperationField.Type type = Field2OperationField.convertDataTypeToSignatureType(getElemNode().getDataType());
        return type.name();
    }

    public int getStart() {
        return start;
    }

    public String getStartAsString() {
        return start + "";
    }

    public int getLength() {
        return length;
    }

    public String getLengthAsString() {
        return length + "";
    }

    /**
     * According to field type we return allowed operation.
     * 
     * @return an array of String corresponding to labels of operations allowed for this field
     */
    public String[] getCompatibleOperations() {
        OperationField.Type type = Field2OperationField.convertDataTypeToSignatureType(getElemNode().getDataType());
        // Numeric fields get comparison, validity and range tests; alphanumeric fields get
        // comparison, pattern and digit-content tests.
        switch (type) {
        case INTEGER:
        case DECIMAL:
            return new String[] { Operation.EQUALS.getName(), Operation.NOTEQUALS.getName(),
                    Operation.ISVALID.getName(), Operation.INRANGE.getName(), Operation.OUTRANGE.getName() };
        case ALPHANUM:
            return new String[] { Operation.EQUALS.getName(), Operation.NOTEQUALS.getName(),
                    Operation.MATCHES.getName(), Operation.ISALLDIGITS.getName(), Operation.ISALLNONDIGITS.getName() };
        default:
            return Operation.getValues();
        }
    }

    /**
     * True only when an operation is set and it takes an operand; ISALLDIGITS, ISALLNONDIGITS and
     * ISVALID use none.
     */
    public boolean isEditableValue() {
        if (operation != null && !operation.equals(Operation.ISALLDIGITS) && !operation.equals(Operation.ISALLNONDIGITS)
                && !operation.equals(Operation.ISVALID)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Field [name=");
        builder.append(fieldName);
        builder.append(", operation=");
        builder.append(operation);
        builder.append(", value=");
        builder.append(value);
        builder.append("]");
        return builder.toString();
    }

}
