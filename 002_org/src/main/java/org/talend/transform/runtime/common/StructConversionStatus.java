package org.talend.transform.runtime.common;

/**
 * Adds no members; gives structure conversions their own status type.
 */
public interface StructConversionStatus extends CommonExecutionStatus {

}
