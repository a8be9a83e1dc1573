package org.talend.transform.runtime.common;

/**
 * Severity of a status item. The numeric values are single bits, the same codes as the
 * ExecutionStatus STATUS_* constants; a higher value is more severe.
 */
public enum SeverityLevel {
	OK(0),
	INFO(1),
	WARN(2),
	ERROR(4),
	FATAL(64),
	/** Above every real level: as an exception threshold, no status ever passes it. */
	HIGHEST(128);

	private final int _numValue;

	private SeverityLevel(int numValue) {
		_numValue = numValue;
	}

	public int getNumValue() {
		return _numValue;
	}

	public boolean isGreaterThan(SeverityLevel other) {
		return _numValue > other._numValue;
	}

	public boolean isGreaterOrEqualsTo(SeverityLevel other) {
		return _numValue >= other._numValue;
	}

	public boolean isGreaterOrEqualsTo(int numValue) {
		return _numValue >= numValue;
	}

	public boolean isGreaterThan(int numValue) {
		return _numValue > numValue;
	}

	public boolean isLessThan(SeverityLevel other) {
		return _numValue < other._numValue;
	}

	/**
	 * OK, INFO and WARN are fine; ERROR and above are not.
	 */
	public boolean isOK() {
		return isLessThan(ERROR);
	}

	/**
	 * The level of a numeric value; a value between two levels gives the lower one.
	 */
	public static SeverityLevel toSeverityLevel(int numValue) {
		SeverityLevel res = OK;
		for (SeverityLevel level : values()) {
			if (level._numValue <= numValue) {
				res = level;
			}
		}
		return res;
	}
}
