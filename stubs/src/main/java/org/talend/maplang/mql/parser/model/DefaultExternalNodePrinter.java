// Stand-in for the DSQL language library (not served): prints the query-language nodes inside expressions: sub-queries, paths with predicates, parameterized calls.
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodePrinter;
import org.talend.maplang.el.parser.model.ExternalNodePrinter;

public class DefaultExternalNodePrinter implements ExternalNodePrinter {

	protected String tab;
	protected MqlScriptExporter queryExporter;
	protected ELNodePrinter elNodePrinter;

	public DefaultExternalNodePrinter(String tab) {
		this.tab = tab;
	}

	public DefaultExternalNodePrinter(String tab, MqlScriptExporter queryExporter) {
		this.tab = tab;
		this.queryExporter = queryExporter;
	}

	protected MqlScriptExporter getScriptExporter() {
		return getScriptExporter(false);
	}

	protected MqlScriptExporter getScriptExporter(boolean pretty) {
		if (queryExporter == null) {
			queryExporter = new MqlScriptExporter(pretty, tab);
		}
		return queryExporter;
	}

	@Override
	public void print(StringBuilder buf, ELNode node, int indentation, ELNodePrinter elNodePrinter) {
		this.elNodePrinter = elNodePrinter;
		if (node instanceof BaseQueryELNode) {
			printSubQuery(buf, (BaseQueryELNode) node, indentation);
		} else if (node instanceof ParameterizedWithCallNode) {
			printParamWithCallNode(buf, (ParameterizedWithCallNode) node, indentation);
		} else if (node instanceof HPathNodeWithPredicates) {
			printHPathNodeWithPredicates(buf, (HPathNodeWithPredicates) node);
		} else {
			buf.append(node.getImage());
		}
	}

	protected void printSubQuery(StringBuilder buf, BaseQueryELNode node, int indentation) {
		getScriptExporter().toString(buf, node.getQueryNode(), true, indentation);
	}

	protected void printParamWithCallNode(StringBuilder buf, ParameterizedWithCallNode node, int indentation) {
		buf.append(node.getName()).append('(');
		for (int i = 0; i < node.getNbrOfChildren(); i++) {
			if (i > 0) {
				buf.append(", ");
			}
			elNodePrinter.prettyPrint(buf, node.getChild(i), indentation);
		}
		buf.append(')');
	}

	protected void printHPathNodeWithPredicates(StringBuilder buf, HPathNodeWithPredicates node) {
		buf.append(node.getPath(child -> {
			StringBuilder b = new StringBuilder();
			elNodePrinter.prettyPrint(b, child, 0);
			return b.toString();
		}));
	}
}
