/*
 * Base for configuration wizard pages bound to one shared configuration. createControl is final:
 * it wraps whatever createComposite builds in a composite that fills and grabs space in its
 * parent, then registers that composite as the page control. validate lets pages ask the hosting
 * container to recompute the Next and Finish buttons after the configuration changes, which runs
 * the wizard's canFinish and getNextPage logic again.
 */
package org.talend.transform.components.spark.common.view.wizard;

import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.view.utils.ConfigurationWizardDialog;

public abstract class AbstractConfigWizardPage <C extends IConfiguration> extends WizardPage implements IConfigValidator {

    /**
     * The config
     */
    private C config;
    
    /**
     * Ctor.
     */
    protected AbstractConfigWizardPage(C config, String pageName) {
        super(pageName);
        
        this.config = config;
        
        // The page name also serves as the page title.
        setTitle(pageName);
    }
    
    public final void createControl(Composite root) {
        Composite parent = new Composite(root, SWT.NULL);
        parent.setLayout(new GridLayout());
        parent.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL |
                GridData.VERTICAL_ALIGN_FILL |
                GridData.GRAB_HORIZONTAL |
                GridData.GRAB_VERTICAL));
        createComposite(parent);
        setControl(parent);
    }
    
    protected abstract void createComposite(Composite parent);
    
    @Override
    public void validate() {
    	// The page must belong to a wizard that already has a container; both branches end by
    	// calling updateButtons.
    	IWizardContainer wizardCntainer = getWizard().getContainer();
    	if (wizardCntainer instanceof ConfigurationWizardDialog){
    		((ConfigurationWizardDialog<C>) wizardCntainer).updateButtons();
    	}else{
    		getWizard().getContainer().updateButtons();
    	}
    }
    
    /**
     * @return the config
     */
    public C getConfig() {
        return config;
    }
}
