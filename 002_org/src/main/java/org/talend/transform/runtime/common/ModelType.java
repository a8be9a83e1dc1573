package org.talend.transform.runtime.common;

/**
 * Kinds of model objects that a status item can point at.
 */
public enum ModelType {
	MAP(1, "Map"),
	MAP_ELEMENT(2, "Map element");

	private final int _numValue;
	private final String _label;

	private ModelType(int numValue, String label) {
		_numValue = numValue;
		_label = label;
	}

	public int getNumValue() {
		return _numValue;
	}

	public String getLabel() {
		return _label;
	}

	/**
	 * @return the type of a numeric value, or null for an unknown value
	 */
	public static ModelType toModelType(int numValue) {
		for (ModelType type : values()) {
			if (type._numValue == numValue) {
				return type;
			}
		}
		return null;
	}
}
