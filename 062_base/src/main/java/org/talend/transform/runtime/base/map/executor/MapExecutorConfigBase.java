package org.talend.transform.runtime.base.map.executor;

import org.talend.transform.io.config.NextMapConfig;
import org.talend.transform.runtime.base.executor.ExecutorConfigBase;

/**
 * The configuration of a map: its input and output configurations and the map chained after it,
 * if any.
 */
public abstract class MapExecutorConfigBase extends ExecutorConfigBase {

	/**
	 * The map that runs on the output of this one, null for none.
	 */
	public abstract NextMapConfig getNextMapConfig();
}
