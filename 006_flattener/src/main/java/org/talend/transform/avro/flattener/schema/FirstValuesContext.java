package org.talend.transform.avro.flattener.schema;

/**
 * Context to use when a schema is built so to generate a first values row.
 */
public class FirstValuesContext {
	
	/**
	 * Starts at 0 and changes only through setCurrentIndex.
	 */
	private int _currentIndex;

	public FirstValuesContext() {
	}

	public int getCurrentIndex() {
		return _currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		_currentIndex = currentIndex;
	}

}
