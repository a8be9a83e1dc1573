/*
 * Base for SWT panels that each edit part of a shared signature configuration; every panel keeps
 * the owning group, through which subclasses read and update that configuration.
 */
package org.talend.transform.components.spark.common.view.composite;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.view.group.AbstractSignatureConfigurationGroup;

public abstract class AbstractSignatureConfigurationComposite<C extends IConfiguration> extends Composite {

	protected static final int INPUT_MARGIN = 120;
	protected static final int HORIZONTAL_INDENT = 10;
	private AbstractSignatureConfigurationGroup<C> configPage;

	public AbstractSignatureConfigurationComposite(Composite parent, AbstractSignatureConfigurationGroup<C> configPage) {
		super(parent, SWT.NONE);
		this.configPage = configPage;
	}

	public final AbstractSignatureConfigurationGroup<C> getConfigurationGroup() {
		return configPage;
	}

	/**
	 * Subclasses copy configuration values into widgets only when initializingState is true, and
	 * return a status for the current input.
	 */
	public abstract IStatus showConfiguration(C config, boolean initializingState);

}
