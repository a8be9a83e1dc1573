package org.talend.transform.runtime.common;

/**
 * Converts binary data for a map run; the runtime context hands out instances through
 * getBinaryConverter().
 */
public interface BinaryConverter {

}
