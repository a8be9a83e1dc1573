package org.talend.transform.runtime.common;

/**
 * The binary converter of a map run.
 */
public class DataFormatConverterBinary implements BinaryConverter {

}
