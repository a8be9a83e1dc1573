/*
 * Base for wizard pages that need to know whether their dialog is fully built and want shared
 * layout sizes. ConfigurationWizardDialog sets the created flag on each such page after building
 * its contents, and getUIConfig lazily makes one size provider per page.
 */
package org.talend.transform.components.spark.common.view.utils;

import org.eclipse.jface.wizard.WizardPage;

public abstract class BaseWizardPage extends WizardPage {

    /**
     * Built on the first call to getUIConfig and reused after that.
     */
    private UIConfig uiConfig;

    private boolean created = false;
    
    protected BaseWizardPage(String pageName) {
        super(pageName);
    }

    protected void setCreated() {
        created = true;
    }

    protected boolean isCreated() {
        return created;
    }
    
    
    /**
     * @return the uiConfig
     */
    protected UIConfig getUIConfig() {
        if (uiConfig == null) {
            uiConfig = new UIConfig() {

                @Override
                public int getWizardButtonWidth() {
                    return convertHorizontalDLUsToPixels(61);
                }

                @Override
                public int getLeftLabelWidth() {
                    return 220;
                }
            };
        }
        return uiConfig;
    }
}
