/*
 * Converts a Fields into OperationFields. It sets the encoding to the code page, then walks every
 * field in list order and converts each selected one through Field2OperationField, using the same
 * code page.
 */
package org.talend.transform.components.spark.common.model.fields;

import org.talend.transform.signature.fields.OperationField;
import org.talend.transform.signature.fields.OperationFields;

public class Fields2OperationFields {

	private Fields fields;

	/**
	 * Constructor from the fields to convert
	 */
	public Fields2OperationFields(Fields fields) {
		this.fields = fields;
	}

	/*
	 * Fields to signature fields
	 */
	public OperationFields extractSignatureField() {
		OperationFields result = new OperationFields();
		result.setEncoding(fields.getCodePage());

		OperationField sf;
		for (Field field : fields.getFields()) {
			if (fields.isSelected(field)) {
				Field2OperationField f2sf = new Field2OperationField(field, fields.getCodePage());
				sf = f2sf.extractSignatureField();
				result.add(sf);
			}
		}
		return result;
	}
}
