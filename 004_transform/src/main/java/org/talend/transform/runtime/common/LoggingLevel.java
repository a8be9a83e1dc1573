package org.talend.transform.runtime.common;

/**
 * {@linkplain LoggingLevel} is part of {@link LoggingOptions} used by executor during execution in order to set
 * amount of logging it provides.
 *
 */
// IMPORTANT: If log levels are changed, update comment in ExecutorConfig.json for loggingLevel property as well!!
public enum LoggingLevel {
    @SuppressWarnings("javadoc")
    NONE,

    @SuppressWarnings("javadoc")
    INFO,

    @SuppressWarnings("javadoc")
    WARNING,

    @SuppressWarnings("javadoc")
    DEBUG;

    private static final String OLD_LOGGING_LEVEL_NONE = "none";
    private static final String OLD_LOGGING_LEVEL_FREQUENT = "frequent";
    private static final String OLD_LOGGING_LEVEL_INFREQUENT = "infrequent";
    private static final String OLD_LOGGING_LEVEL_ALL = "all";

    /**
     * toLoggingLevel reverses this mapping, so every level survives a round trip through the old
     * names.
     */
    public String toOldLevel() {
        switch (this) {
        case INFO:
            return OLD_LOGGING_LEVEL_FREQUENT;
        case WARNING:
            return OLD_LOGGING_LEVEL_INFREQUENT;
        case DEBUG:
            return OLD_LOGGING_LEVEL_ALL;
        case NONE:
        default:
            return OLD_LOGGING_LEVEL_NONE;
        }
    }

    /**
     * Case-sensitive. Null gives null, and any other unrecognised string, including new names such
     * as "DEBUG", gives NONE.
     */
    public static LoggingLevel toLoggingLevel(String str) {
        if (str == null) {
            return null;
        }
        if (str.equals(OLD_LOGGING_LEVEL_ALL)) {
            return DEBUG;
        } else if (str.equals(OLD_LOGGING_LEVEL_INFREQUENT)) {
            return WARNING;
        } else if (str.equals(OLD_LOGGING_LEVEL_FREQUENT)) {
            return INFO;
        } else {
            return NONE;
        }
    }
}
