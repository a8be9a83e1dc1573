/*
 * Checked exception whose message names both the missing field and the structure it was sought in.
 */
package org.talend.transform.components.spark.thconvertfile.fields;

public class FieldNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public FieldNotFoundException(String structureName, String fieldName) {
		super("Field " + fieldName + " does not exists in Structure : " + structureName); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
