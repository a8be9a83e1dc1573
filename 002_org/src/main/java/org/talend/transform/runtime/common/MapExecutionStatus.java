/*
 * Names CommonExecutionStatus for map runs without adding any members.
 */
package org.talend.transform.runtime.common;

public interface MapExecutionStatus extends CommonExecutionStatus {

}
