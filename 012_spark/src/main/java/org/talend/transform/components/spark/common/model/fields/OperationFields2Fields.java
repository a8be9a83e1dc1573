/*
 * Converts every field of a signature into a Field with OperationField2Field and silently drops
 * those whose path is not found under rootRecord. The rest are wrapped, in signature order, in a
 * Fields with the signature's encoding and a size parsed from text.
 */
package org.talend.transform.components.spark.common.model.fields;

import com.valtano.transform.struct.ElemNode;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.signature.fields.OperationField;
import org.talend.transform.signature.fields.OperationFields;

public class OperationFields2Fields {

	private ElemNode rootRecord;
	private OperationFields signatureFields;

	public OperationFields2Fields(ElemNode rootRecord, OperationFields signatureFields) {
		this.rootRecord = rootRecord;
		this.signatureFields = signatureFields;
	}

	public Fields extractFieldsWithSelected() {
		// An empty size string cannot be parsed, so this overload always yields size 10.
		return extractFieldsWithSelected("");
	}

	public Fields extractFieldsWithSelected(String fieldsSize) {
		List<Field> selectedFields = new ArrayList<Field>();
		for (OperationField signatureField : signatureFields) {
			try {
				OperationField2Field sf2f = new OperationField2Field(this.rootRecord, signatureField);
				Field field = sf2f.extractField();
				selectedFields.add(field);
			} catch (FieldNotFoundException e) {
				// Ignore
			}
		}
		Fields result;
		try {
			int nFieldsSize = Integer.valueOf(fieldsSize);
			result = new Fields(rootRecord, signatureFields.getEncoding(), nFieldsSize, selectedFields);
		} catch (Exception e) {
			result = new Fields(rootRecord, signatureFields.getEncoding(), 10, selectedFields);
		}
		return result;
	}
}
