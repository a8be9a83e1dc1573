/*
 * Pairs one structure element, located by its path, with a test made of an Operation, an optional
 * negation and a value string. serializeToString writes the text form
 * "-name:<path>-expr:[!]OP(value)", and parse reads that form back against a structure, so the two
 * must stay in step. validate and getCompatibleOperations both hand the element's data type to
 * Field2OperationField. validate checks that the field converts to a signature OperationField, and
 * getCompatibleOperations limits the offered operations by that type. Equality ignores the
 * element, start and length.
 */
package org.talend.transform.components.spark.thconvertfile.fields;

import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.transform.signature.fields.Operation;
import org.talend.transform.signature.fields.OperationField.Type;

public class Field {

	private static final String VALUE_CLOSE_SEP = ")";

	private static final String VALUE_OPEN_SEP = "(";

	private static final String NOT_SEP = "!";

	private static final String EXPR_SEP = "-expr:";

	private static final String NAME_SEP = "-name:";

	private static final String DEFAULT_VALUE = "";

	private Operation operation;

	private boolean isNot;

	private String value;

	private String fieldName;

	private ElemNode elemNode;

	private int start;

	private int length;

	/**
	 * The default operation depends on the element's signature type: an ALPHANUM element starts as
	 * ISALLNONDIGITS, and an INTEGER or DECIMAL element starts as ISVALID. The value starts empty
	 * in both cases.
	 */
	public Field(ElemNode elemNode, String fieldName) {
		this.isNot = false;
		this.value = DEFAULT_VALUE;
		this.fieldName = fieldName;
		this.elemNode = elemNode;
		Type type = Field2OperationField.convertDataTypeToSignatureType(getElemNode().getDataType());
		if (Type.ALPHANUM.equals(type)) {
			this.operation = Operation.ISALLNONDIGITS;
			this.value = "";
		} else {
			this.operation = Operation.ISVALID;
			this.value = "";
		}
	}

	public String serializeToString() {
		// eg
		// -name:/cobolRec/cobolEl1-expr:ISVALID()
		// -name:/cobolRec/cobolEl1-expr:!ISVALID()
		// -name:/cobolRec/cobolEl1-expr:EQUALS(foo)
		// -name:/cobolRec/cobolEl1-expr:!EQUALS(foo)

		return new StringBuilder(NAME_SEP).append(fieldName).append(EXPR_SEP).append(isNot ? NOT_SEP : "")
				.append(operation.getName()).append(VALUE_OPEN_SEP).append(value).append(VALUE_CLOSE_SEP).toString();
	}

	/**
	 * Trace for "-name:/r/a-expr:!EQUALS(foo)": the text after "-name:" is
	 * "/r/a-expr:!EQUALS(foo)", so the path is "/r/a". The rest, "!EQUALS(foo)", sets isNot and
	 * becomes "EQUALS(foo)". The operation is "EQUALS", and the value is "foo)" minus its last
	 * character, giving "foo".
	 */
	public static Field parse(StructNode node, String fieldString) {
		// -name:/cobolRec/cobolEl1-expr:ISVALID()
		// -name:/cobolRec/cobolEl1-expr:!ISVALID()
		// -name:/cobolRec/cobolEl1-expr:EQUALS(foo)
		// -name:/cobolRec/cobolEl1-expr:!EQUALS(foo)

		int nameSepIndex = fieldString.indexOf(NAME_SEP);
		if (nameSepIndex == -1) {
			throw new IllegalArgumentException(fieldString + " does not match a valid field description"); //$NON-NLS-1$
		}

		String left = fieldString.substring(nameSepIndex + NAME_SEP.length(), fieldString.length());
		int exprSepIndex = left.indexOf(EXPR_SEP);
		// If "-expr:" is absent, exprSepIndex is -1 and substring throws
		// StringIndexOutOfBoundsException.
		String fieldName = left.substring(0, exprSepIndex);

		ElemNode elemNode = (ElemNode) node.getMainNodeRoot().findChildByPath(fieldName);
		if (elemNode == null) {
			throw new IllegalStateException(
					"Could not get Elem node from field " + fieldName + " in structure " + node.getName());
		}

		// The constructor's type-based default operation is only a starting point; it is
		// overwritten below with the parsed one.
		Field resultField = new Field(elemNode, fieldName);
		left = left.substring(exprSepIndex + EXPR_SEP.length(), left.length());
		if (left.startsWith(NOT_SEP)) {
			resultField.isNot = true;
			left = left.substring(NOT_SEP.length(), left.length());
		}

		int valueOpenSepIndex = left.indexOf(VALUE_OPEN_SEP);
		if (valueOpenSepIndex == -1) {
			throw new IllegalArgumentException(fieldString + " does not match a valid field description"); //$NON-NLS-1$
		}

		String expressionStr = left.substring(0, valueOpenSepIndex);
		Operation operation = Operation.fromString(expressionStr);
		if (operation == null) {
			throw new IllegalArgumentException(fieldString + " does not match a valid field description"); //$NON-NLS-1$
		}

		resultField.operation = operation;
		left = left.substring(valueOpenSepIndex + VALUE_OPEN_SEP.length(), left.length());

		// The last character is dropped without checking that it is ")". With "ISVALID()" the
		// remainder is ")", endValueIndex is 0, and the value stays empty.
		int endValueIndex = left.length() - VALUE_CLOSE_SEP.length();
		String value = "";
		if (endValueIndex > 0) {
			value = left.substring(0, endValueIndex);
		}

		resultField.value = value;

		return resultField;
	}

	/**
	 * Returns null when the conversion succeeds. Otherwise it passes the exception to
	 * ExceptionHandler and returns a message naming the field. The position is fixed at 0 because
	 * only convertibility matters here.
	 */
	public String validate(String codePage) {
		Field2OperationField sf = new Field2OperationField(this, codePage, 0);
		try {
			sf.extractSignatureField();
			return null;
		} catch (Exception e) {
			ExceptionHandler.process(e);
			return "Field : " + getFieldName() + " - Serialization exception : " + e.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public Operation getExpression() {
		return operation;
	}

	public void setExpression(Operation expression) {
		this.operation = expression;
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

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Field)) {
			return false;
		}
		if (obj == this) {
			return true;
		}

		final Field rhs = (Field) obj;
		// Only the path, negation, operation and value take part, so two Fields on different
		// element objects with the same serialized form are equal.
		return new EqualsBuilder().append(fieldName, rhs.fieldName).append(isNot, rhs.isNot)
				.append(operation, rhs.operation).append(value, rhs.value).isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same four properties that equals compares, which keeps the hash consistent
		// with equals.
		return new HashCodeBuilder(17, 31).append(fieldName).append(isNot).append(operation.toString()).append(value)
				.toHashCode();
	}

	public ElemNode getElemNode() {
		return elemNode;
	}

	public static String getDefaultValue() {
		return DEFAULT_VALUE;
	}

	public String getType() {
		Type type = Field2OperationField.convertDataTypeToSignatureType(getElemNode().getDataType());
		return type.name();
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * The offset is returned as decimal text, so a start of 12 gives "12".
	 */
	public String getStart() {
		return new StringBuilder("").append(start).toString();
	}

	public String getLength() {
		return new StringBuilder("").append(length).toString();
	}

	/**
	 * Numeric types get comparison and range operations, and ALPHANUM gets text and digit tests.
	 * The two groups share only EQUALS and NOTEQUALS.
	 */
	public String[] getCompatibleOperations() {
		Type type = Field2OperationField.convertDataTypeToSignatureType(getElemNode().getDataType());
		switch (type) {
		case INTEGER:
		case DECIMAL:
			return new String[] { Operation.EQUALS.getName(), Operation.NOTEQUALS.getName(),
					Operation.ISVALID.getName(), Operation.INRANGE.getName(), Operation.OUTRANGE.getName() };
		case ALPHANUM:
			return new String[] { Operation.EQUALS.getName(), Operation.NOTEQUALS.getName(),
					Operation.MATCHES.getName(), Operation.ISALLDIGITS.getName(), Operation.ISALLNONDIGITS.getName() };
		}
		return Operation.getValues();
	}

}
