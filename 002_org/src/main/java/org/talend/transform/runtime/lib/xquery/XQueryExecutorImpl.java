package org.talend.transform.runtime.lib.xquery;

import javax.xml.transform.ErrorListener;

import org.talend.transform.runtime.lib.MapExecutorConfig;

/**
 * The XQuery executor of a map whose configuration was read by the map executor of this library.
 */
public class XQueryExecutorImpl extends XQueryExecutor {

	public XQueryExecutorImpl(MapExecutorConfig config, ErrorListener listener) {
		super(new org.talend.transform.runtime.common.MapExecutorConfig(config.getInConfig(), config.getOutConfig(),
				config.getXquery(), config.getNextMapConfig()), listener);
	}
}
