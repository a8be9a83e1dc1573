// Stand-in for the DSQL language library (not served): a syntax tree node that holds one expression.
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.model.ELNode;

public interface WithELNode {

	ELNode getELNode();
}
