// Stand-in for the DSQL language library (not served): the LIMIT clause.
package org.talend.maplang.mql.parser.model;

public class LimitNode extends AbstractELHolderNode {
}
