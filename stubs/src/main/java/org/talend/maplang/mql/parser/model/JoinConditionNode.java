// Stand-in for the DSQL language library (not served): the ON of a join clause.
package org.talend.maplang.mql.parser.model;

public class JoinConditionNode extends AbstractELHolderNode {
}
