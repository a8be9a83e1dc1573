/*
 * Abstraction for fetching a registry path's response body as text while reporting progress.
 */
package org.talend.transform.confluent.schema.registry;

import org.talend.transform.common.monitor.ProgressMonitor;

public interface ConfluentServer {

    public String get(String path, ProgressMonitor monitor);
}
