/*
 * Converts a Fields selection into OperationFields. The code page becomes the encoding, and each
 * field is converted in list order with its running start offset, but only the selected ones are
 * kept.
 */
package org.talend.transform.components.spark.thconvertfile.fields;

import org.talend.transform.signature.fields.OperationField;
import org.talend.transform.signature.fields.OperationFields;

public class Fields2OperationFields {

	private Fields fields;

	public Fields2OperationFields(Fields fields) {
		this.fields = fields;
	}

	public OperationFields extractSignatureField() {
		OperationFields result = new OperationFields();
		result.setEncoding(fields.getCodePage());
		// Running start offset. With lengths 4 and 6, the fields start at 0 and 4.
		int position = 0;
		for (Field field : fields.getFields()) {
			Field2OperationField f2sf = new Field2OperationField(field, fields.getCodePage(), position);
			OperationField sf = f2sf.extractSignatureField();
			int length = sf.getLength();
			// Add the signature only if the field is selected;
			// the position still advances for unselected fields
			if (fields.isSelected(field)) {
				result.add(sf);
			}
			position += length;
		}
		return result;
	}

}
