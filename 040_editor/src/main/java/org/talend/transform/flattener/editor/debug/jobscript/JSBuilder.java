package org.talend.transform.flattener.editor.debug.jobscript;

/**
 * Receives job script output: open and close bracket a named block, and each set method writes one
 * keyed value inside the block that is open.
 */
public interface JSBuilder {
	
	void open(String name);
	
	void setString(String key, String value);
	
	void setInteger(String key, int value);
	
	void setIntegers(String key, int ...vals);
	
	void setBoolean(String key, boolean value);
	
	void close();

}
