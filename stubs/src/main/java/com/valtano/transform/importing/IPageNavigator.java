// Stand-in for the host's structure importers: gives the page that follows a sub-wizard
package com.valtano.transform.importing;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;

public interface IPageNavigator {

    IWizardPage getNextPage(IWizard previousWizard);
}
