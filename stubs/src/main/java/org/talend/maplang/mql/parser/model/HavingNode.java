// Stand-in for the DSQL language library (not served): the HAVING of a group clause.
package org.talend.maplang.mql.parser.model;

public class HavingNode extends AbstractELHolderNode {
}
