// Stand-in for the DSQL language library (not served): prints the query-language nodes found inside expressions.
package org.talend.maplang.el.parser.model;

public interface ExternalNodePrinter {

	void print(StringBuilder buf, ELNode node, int indentation, ELNodePrinter elNodePrinter);
}
