/*
 * Receives results through setResult; MapExecutorMid.setObjectResult accepts it in place of a
 * result object.
 */
package org.talend.transform.runtime.common;

public interface MapExecutorCallback {
	void setResult(Object result);
}
