/*
 * Callback for a committed text change; TextValidator passes both values trimmed.
 */
package org.talend.transform.common.ui.text;

public interface IValueChangeListener {

	public void onValueChange(String oldVal, String newVal);

}
