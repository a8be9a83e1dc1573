// Stand-in for the DSQL language library (not served): the severity of an item of an execution status.
package org.talend.maplang.el.parser;

public enum SeverityLevel {
	OK, INFO, WARN, ERROR, FATAL
}
