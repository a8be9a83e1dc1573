/*
 * Turns one OperationField back into a Field tied to the element node found at the field's name in
 * the structure. extractField resolves the node, then copies the operation as the expression and a
 * string form of its operands as the value. extractOperands chooses that string by the operation's
 * concrete class.
 */
package org.talend.transform.components.spark.thconvertfile.fields;

import com.valtano.base.BaseNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import org.talend.transform.signature.fields.AbstractEqualsField;
import org.talend.transform.signature.fields.AbstractInRangeField;
import org.talend.transform.signature.fields.AbstractIsAllDigitsField;
import org.talend.transform.signature.fields.AbstractIsValidField;
import org.talend.transform.signature.fields.AbstractMatchesField;
import org.talend.transform.signature.fields.Operation;
import org.talend.transform.signature.fields.OperationField;

public class OperationField2Field {

	private OperationField signatureField;
	private StructNode structNode;

	public OperationField2Field(StructNode structNode, OperationField signatureField) {
		this.signatureField = signatureField;
		this.structNode = structNode;
	}

	public Field extractField() throws FieldNotFoundException {
		String name = signatureField.getName();
		// The name is used as a path from the main node root. A missing node, or one that is not
		// an ElemNode, raises FieldNotFoundException with the structure name and the path.
		BaseNode node = structNode.getMainNodeRoot().findChildByPath(name);
		if ((node == null) || !(node instanceof ElemNode)) {
			throw new FieldNotFoundException(structNode.getName(), name);
		}
		ElemNode elemNode = (ElemNode) node;
		Operation expression = signatureField.getOperation();
		String value = extractOperands(signatureField);
		Field field = new Field(elemNode, name);
		field.setExpression(expression);
		field.setValue(value);
		return field;
	}

	/**
	 * Classes are checked in this order. Digit and validity checks carry no operand and get the
	 * default Field value, and any other class raises IllegalArgumentException.
	 */
	private String extractOperands(OperationField signatureField) {
		if (signatureField instanceof AbstractEqualsField) {
			AbstractEqualsField equalsField = (AbstractEqualsField) signatureField;
			return equalsField.getStrValue();
		}
		if (signatureField instanceof AbstractInRangeField) {
			AbstractInRangeField inRangeField = (AbstractInRangeField) signatureField;
			// A low bound of 10 and a high bound of 20 become the value 10..20.
			return inRangeField.getStrLowRange() + ".." + inRangeField.getStrHighRange();
		}
		if (signatureField instanceof AbstractIsAllDigitsField) {
			return Field.getDefaultValue();
		}
		if (signatureField instanceof AbstractIsValidField) {
			return Field.getDefaultValue();
		}
		if (signatureField instanceof AbstractMatchesField) {
			AbstractMatchesField matchField = (AbstractMatchesField) signatureField;
			// For a match operation, the regular expression itself is stored as the value.
			return matchField.getRegex();
		}
		throw new IllegalArgumentException("Unknown Operation : " + signatureField);
	}

}
