/*
 * Gives access to the field model and each node's value frequencies, and takes notice of an edited
 * field.
 */
package org.talend.transform.components.spark.common.view.signature.fields;

import com.valtano.transform.struct.ElemNode;

import org.talend.transform.components.spark.common.model.fields.Field;
import org.talend.transform.components.spark.common.model.fields.Fields;

public interface IFieldsProvider {

	Fields getFields();

	IValueFrequency[] getValuesAndFrequencies(ElemNode elemNode);
	
	public void updated(Field field);
}
