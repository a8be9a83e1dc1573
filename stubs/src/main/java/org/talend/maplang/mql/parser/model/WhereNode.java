// Stand-in for the DSQL language library (not served): the WHERE clause.
package org.talend.maplang.mql.parser.model;

public class WhereNode extends AbstractELHolderNode {
}
