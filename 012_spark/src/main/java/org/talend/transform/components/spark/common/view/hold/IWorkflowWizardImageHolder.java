/*
 * Adds getting and setting of an integer step state to a wizard image holder.
 */
package org.talend.transform.components.spark.common.view.hold;

import com.valtano.gui.wizard.IWizardImageHolder;

public interface IWorkflowWizardImageHolder extends IWizardImageHolder {

	int getCurrentState();

	void setCurrentState(int state);

}
