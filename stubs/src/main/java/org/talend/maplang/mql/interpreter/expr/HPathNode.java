// Stand-in for the DSQL language library (not served): a path node (ELNodeType.HPATH) made outside the parser.
package org.talend.maplang.mql.interpreter.expr;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;

public class HPathNode extends ELNode {

	public HPathNode(String path) {
		super(ELNodeType.HPATH, path);
	}

	public String getPath() {
		return getImage();
	}
}
