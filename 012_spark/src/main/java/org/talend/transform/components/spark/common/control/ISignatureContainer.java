/*
 * Contract the record-split test panel reads and writes: the test file path, whether a test can
 * run, and the splitting iterator.
 */
package org.talend.transform.components.spark.common.control;

import org.talend.transform.record.IRecordIterator;

public interface ISignatureContainer {

	public abstract boolean canTestRun();

	public abstract void setTestFile(String testFile);

	public abstract IRecordIterator getRecordIterator();

	public abstract String getTestFile();

}
