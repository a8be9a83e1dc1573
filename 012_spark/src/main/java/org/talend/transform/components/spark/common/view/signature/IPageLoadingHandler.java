/*
 * Returns a status for a content type and configuration; a non-OK result vetoes moving forward
 * onto a signature page.
 */
package org.talend.transform.components.spark.common.view.signature;

import org.eclipse.core.runtime.IStatus;
import org.talend.transform.components.spark.common.model.IConfiguration;

public interface IPageLoadingHandler {
    public IStatus getInitializationStatus(SignaturePageFactory.CONTENTTYPES type, IConfiguration config);
}
