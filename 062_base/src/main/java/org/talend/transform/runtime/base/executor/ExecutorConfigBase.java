package org.talend.transform.runtime.base.executor;

import org.talend.transform.io.config.IOConfig;
import org.talend.transform.runtime.lib.ExecutorIOConfig;

/**
 * The configuration an executor reads for one resource of an exported project: its input and
 * output configurations, under the project's configuration folder ({@code __tdm/<project>}).
 */
public abstract class ExecutorConfigBase extends ExecutorIOConfig {

	public abstract IOConfig getInConfig();

	public abstract IOConfig getOutConfig();
}
