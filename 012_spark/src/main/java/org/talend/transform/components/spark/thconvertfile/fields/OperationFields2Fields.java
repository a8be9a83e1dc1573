/*
 * Rebuilds a Fields object from OperationFields. It starts from the structure's default fields and
 * merges in each operation field that resolves, so each one replaces the default field at its
 * position and becomes selected.
 */
package org.talend.transform.components.spark.thconvertfile.fields;

import com.valtano.transform.struct.StructNode;

import org.talend.transform.signature.fields.OperationField;
import org.talend.transform.signature.fields.OperationFields;

public class OperationFields2Fields {

	private StructNode structNode;
	private OperationFields signatureFields;

	public OperationFields2Fields(StructNode structNode, OperationFields signatureFields) {
		this.structNode = structNode;
		this.signatureFields = signatureFields;
	}

	public Fields extractFields() {
		// The encoding of the operation fields becomes the code page of the result.
		Fields result = new Fields(structNode, signatureFields.getEncoding());
		for (OperationField signatureField : signatureFields) {
			try {
				OperationField2Field sf2f = new OperationField2Field(structNode, signatureField);
				Field field = sf2f.extractField();
				// merge does nothing when no default field has the same name.
				result.merge(field);
			} catch (FieldNotFoundException e) {
				// fields not found in the structure are skipped
			}
		}
		return result;
	}

}
