// Stand-in for the DSQL language library (not served): the OFFSET clause.
package org.talend.maplang.mql.parser.model;

public class OffsetNode extends AbstractELHolderNode {
}
