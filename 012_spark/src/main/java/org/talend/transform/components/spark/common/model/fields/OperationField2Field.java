/*
 * Resolves one signature-framework field to an element below rootRecord and builds a Field from
 * it. extractField maps the field name to a path relative to the record and fails with
 * FieldNotFoundException when no ElemNode sits there. It then stores the operation, with its
 * operands flattened into one string by extractOperands.
 */
package org.talend.transform.components.spark.common.model.fields;

import com.valtano.base.BaseNode;
import com.valtano.transform.struct.ElemNode;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.talend.transform.signature.fields.AbstractEqualsField;
import org.talend.transform.signature.fields.AbstractInRangeField;
import org.talend.transform.signature.fields.AbstractIsAllDigitsField;
import org.talend.transform.signature.fields.AbstractIsValidField;
import org.talend.transform.signature.fields.AbstractMatchesField;
import org.talend.transform.signature.fields.Operation;
import org.talend.transform.signature.fields.OperationField;

/**
 * Converts a field of the signature framework into a {@link Field}.
 * 
 */
public class OperationField2Field {

	/**
	 * Joins the low and high bounds of a range into one value, so a range from 1 to 9 is stored as
	 * "1..9".
	 */
	private static final String RANGE_SEPARATOR = "..";
	private OperationField signatureField;
	private ElemNode rootRecord;

	public OperationField2Field(ElemNode rootRecord, OperationField signatureField) {
		this.signatureField = signatureField;
		this.rootRecord = rootRecord;
	}

	public Field extractField() throws FieldNotFoundException {
		String name = signatureField.getName();
		String relativeName = name;
		IPath rootRecordPath = new Path(rootRecord.getPathToRoot());
		IPath signatureFieldPath = new Path(name);
		// Field names may be absolute. When the record is not the tree root and its path prefixes
		// the name, the name is cut down to the part below the record: record path /a/b and name
		// /a/b/c/d give c/d. Otherwise the name is looked up unchanged.
		if (!rootRecord.isRoot() && rootRecordPath.isPrefixOf(signatureFieldPath)) {
			relativeName = signatureFieldPath.makeRelativeTo(rootRecordPath).toString();
		}
		BaseNode node = rootRecord.findChildByPath(relativeName);
		if (node == null || !(node instanceof ElemNode)) {
			throw new FieldNotFoundException(rootRecord.getName(), name);
		}
		ElemNode elemNode = (ElemNode) node;

		Operation operation = signatureField.getOperation();
		String value = this.extractOperands(signatureField);

		Field field = new Field(elemNode, name, signatureField.getPosition(), signatureField.getLength());
		field.setOperation(operation);
		field.setValue(value);

		return field;
	}

	private String extractOperands(OperationField signatureField) {
		if (signatureField instanceof AbstractEqualsField) {
			AbstractEqualsField equalsField = (AbstractEqualsField) signatureField;
			return equalsField.getStrValue();
		}

		if (signatureField instanceof AbstractInRangeField) {
			AbstractInRangeField inRangeField = (AbstractInRangeField) signatureField;
			return inRangeField.getStrLowRange() + RANGE_SEPARATOR + inRangeField.getStrHighRange();
		}

		// Digit and validity checks take no operand, so they get Field's default value.
		if (signatureField instanceof AbstractIsAllDigitsField) {
			return Field.getDefaultValue();
		}

		if (signatureField instanceof AbstractIsValidField) {
			return Field.getDefaultValue();
		}

		if (signatureField instanceof AbstractMatchesField) {
			AbstractMatchesField matchField = (AbstractMatchesField) signatureField;
			return matchField.getRegex();
		}

		// Any other field subtype fails with an unchecked exception, which the per-field catch in
		// OperationFields2Fields does not absorb.
		throw new IllegalArgumentException("Unknown Operation : " + signatureField);
	}

}
