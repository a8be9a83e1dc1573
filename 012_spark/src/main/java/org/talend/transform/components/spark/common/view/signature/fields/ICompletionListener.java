package org.talend.transform.components.spark.common.view.signature.fields;

import org.eclipse.core.runtime.IStatus;

// Notified by the runner (see FieldsBuilderRunner) when it completes
interface ICompletionListener {
	/**
	 * Called when the runner ends. A null or non-OK status is handled as a failure.
	 */
	public void handleRunnerCompletion(IStatus status);
}
