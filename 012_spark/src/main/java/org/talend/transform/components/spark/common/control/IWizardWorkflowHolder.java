/*
 * Lets a wizard workflow object receive the image holder it should use.
 */
package org.talend.transform.components.spark.common.control;

import com.valtano.gui.wizard.IWizardImageHolder;

public interface IWizardWorkflowHolder {
	public void setWizardImageHolder(IWizardImageHolder holder);
}
