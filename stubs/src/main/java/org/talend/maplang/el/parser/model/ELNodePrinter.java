// Stand-in for the DSQL language library (not served): prints expression trees back to DSQL text.
package org.talend.maplang.el.parser.model;

import org.talend.maplang.el.parser.CustomOperators;

public interface ELNodePrinter {

	/** Told of each piece of text printed for a node, with its offsets in the output. */
	interface ELNodePrinterListener {
		void onAppend(ELNode node, int startOffset, int endOffset);
	}

	String prettyPrint(ELNode node);

	void prettyPrint(StringBuilder buf, ELNode node, int indentation);

	void setPrinterListener(ELNodePrinterListener listener);

	void setCustomOperators(CustomOperators customOperators);
}
