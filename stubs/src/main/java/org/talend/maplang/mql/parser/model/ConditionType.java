// Stand-in for the DSQL language library (not served): the kind of a condition: IF (also ELSEIF) with a condition, or ELSE without one.
package org.talend.maplang.mql.parser.model;

public enum ConditionType {
	IF, ELSE
}
