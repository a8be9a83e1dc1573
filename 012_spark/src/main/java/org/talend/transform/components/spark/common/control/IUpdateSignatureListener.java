package org.talend.transform.components.spark.common.control;

import org.eclipse.core.runtime.IStatus;
import org.talend.transform.components.spark.common.model.IConfiguration;

/**
 * Listener notified when the signature of a configuration is updated.
 *
 */
public interface IUpdateSignatureListener<C extends IConfiguration> {
	void notify(C model);

	void notify(C model, IStatus status);
}
