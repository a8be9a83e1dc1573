/*
 * Maps each of the four logging levels to and from an older string name.
 */
package org.talend.transform.runtime.common;

public enum LoggingLevel {
	NONE,
	INFO,
	WARNING,
	DEBUG;

	public final static String OLD_LOGGING_LEVEL_NONE = "none";
	public final static String OLD_LOGGING_LEVEL_FREQUENT = "frequent";
	public final static String OLD_LOGING_LEVEL_INFREQUENT= "infrequent";
	public final static String OLD_LOGING_LEVEL_ALL = "all";

	/**
	 * NONE falls to the default branch and gives "none".
	 */
	public String toOldLevel() {
		switch (this) {
		case INFO : return OLD_LOGGING_LEVEL_FREQUENT;
		case WARNING : return OLD_LOGING_LEVEL_INFREQUENT;
		case DEBUG : return OLD_LOGING_LEVEL_ALL;
		default : return OLD_LOGGING_LEVEL_NONE;
		}
	}

	/**
	 * Null returns null. Any other unrecognised string, including "none" or a differently cased
	 * "ALL", becomes NONE, because matching is exact and case-sensitive.
	 */
	public static LoggingLevel toLoggingLevel(String str) {
		if (str == null)
			return null;
		if (str.equals(OLD_LOGING_LEVEL_ALL)) return LoggingLevel.DEBUG;
		else if (str.equals(OLD_LOGING_LEVEL_INFREQUENT)) return LoggingLevel.WARNING;
		else if (str.equals(OLD_LOGGING_LEVEL_FREQUENT)) return LoggingLevel.INFO;
		else return LoggingLevel.NONE;
	}
}
