// Stand-in for the host's wizard framework: draws the banner of the wizard pages
package com.valtano.gui.wizard;

import org.eclipse.swt.widgets.Composite;

public interface IWizardImageHolder {

    TDMWizardBanner addCurrentPanel(Composite parent);

    default TDMWizardBanner addCurrentPanel(Composite parent, int numberOfCell) {
        return addCurrentPanel(parent);
    }

    default void dispose() {
    }
}
