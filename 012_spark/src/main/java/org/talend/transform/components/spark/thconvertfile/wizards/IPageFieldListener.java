/*
 * Callback that receives a page field's new value as a string.
 */
package org.talend.transform.components.spark.thconvertfile.wizards;

public interface IPageFieldListener {

	void updatePageField(String newValue);

}
