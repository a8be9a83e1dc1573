package org.talend.transform.components.spark.common.view.wizard;

import org.talend.transform.components.spark.common.model.AbstractConfiguration;

/**
 * Abstract page with config for record splitting
 */
public abstract class AbstractRecordSplitConfigWizardPage extends AbstractConfigWizardPage {

    private AbstractConfiguration recordSplitConfig;

    protected AbstractRecordSplitConfigWizardPage(AbstractConfiguration config, String pageName) {
        super(config, pageName);
        this.recordSplitConfig = config;
    }


    /**
     * @return the record split configuration of this page
     */
    public AbstractConfiguration getConfiguration() {
        return recordSplitConfig;
    }

    /**
     * Each subclass pushes this configuration into its composites here; both subclasses here only
     * call updateState on them.
     */
    public abstract void initiateState();

}
