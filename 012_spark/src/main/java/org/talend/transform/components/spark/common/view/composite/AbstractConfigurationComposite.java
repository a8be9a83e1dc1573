/*
 * Base for wizard panels that edit a shared AbstractConfiguration. Subclasses receive the
 * configuration at construction, reach it through the final getter, and refresh their widgets from
 * it in updateState.
 */
package org.talend.transform.components.spark.common.view.composite;

import org.eclipse.swt.widgets.Composite;
import org.talend.transform.components.spark.common.model.AbstractConfiguration;

public abstract class AbstractConfigurationComposite extends Composite {

	protected final static int INPUT_MARGIN = 120;

	protected final static int HORIZONTAL_INDENT = 10;

	private AbstractConfiguration configuration;

	public AbstractConfigurationComposite(Composite parent, int style, AbstractConfiguration config) {
		super(parent, style);
		this.configuration = config;
	}

	public final AbstractConfiguration getConfiguration() {
		return this.configuration;
	}

	public abstract void updateState();
}
