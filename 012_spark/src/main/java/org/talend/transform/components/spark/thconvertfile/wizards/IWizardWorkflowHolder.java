/*
 * Implemented by wizard pages that accept a wizard image holder.
 */
package org.talend.transform.components.spark.thconvertfile.wizards;

import com.valtano.gui.wizard.IWizardImageHolder;

public interface IWizardWorkflowHolder {

	void setWizardImageHolder(IWizardImageHolder wizardHolder);

}
