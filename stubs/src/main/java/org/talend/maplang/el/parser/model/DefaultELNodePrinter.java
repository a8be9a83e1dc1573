// Stand-in for the DSQL language library (not served): prints expression trees as DSQL text that parses back to the same tree.
package org.talend.maplang.el.parser.model;

import java.util.List;

import org.talend.maplang.el.parser.CustomOperators;

public class DefaultELNodePrinter implements ELNodePrinter {

	private ExternalNodePrinter externalNodePrinter;
	protected String tab;
	private boolean pretty;
	private ELNodePrinterListener printerListener;
	private CustomOperators customOperators;

	public DefaultELNodePrinter() {
		this(null, "\t", false);
	}

	public DefaultELNodePrinter(ExternalNodePrinter externalNodePrinter) {
		this(externalNodePrinter, "\t", false);
	}

	public DefaultELNodePrinter(ExternalNodePrinter externalNodePrinter, String tab, boolean pretty) {
		this.externalNodePrinter = externalNodePrinter;
		this.tab = tab;
		this.pretty = pretty;
	}

	public ExternalNodePrinter getExternalNodePrinter() {
		return externalNodePrinter;
	}

	public void setExternalNodePrinter(ExternalNodePrinter externalNodePrinter) {
		this.externalNodePrinter = externalNodePrinter;
	}

	@Override
	public void setPrinterListener(ELNodePrinterListener printerListener) {
		this.printerListener = printerListener;
	}

	public ELNodePrinterListener getPrinterListener() {
		return printerListener;
	}

	@Override
	public void setCustomOperators(CustomOperators customOperators) {
		this.customOperators = customOperators;
	}

	public CustomOperators getCustomOperators() {
		return customOperators;
	}

	@Override
	public String prettyPrint(ELNode node) {
		StringBuilder buf = new StringBuilder();
		prettyPrint(buf, node, 0);
		return buf.toString();
	}

	@Override
	public void prettyPrint(StringBuilder buf, ELNode node, int indentation) {
		prettyPrintAs(buf, node, node.getType(), indentation);
	}

	protected void appendAndNotify(StringBuilder buf, ELNode node, String text) {
		int start = buf.length();
		buf.append(text);
		if (printerListener != null) {
			printerListener.onAppend(node, start, buf.length());
		}
	}

	/** Binding strength of a node kind, to know where parentheses are needed. */
	protected int precedence(ELNodeType type) {
		switch (type) {
		case ASSIGN:
			return 1;
		case OR:
			return 2;
		case AND:
			return 3;
		case EQUAL:
		case NOT_EQUAL:
			return 4;
		case LOWER_THAN:
		case LOWER_OR_EQUAL:
		case GREATER_THAN:
		case GREATER_OR_EQUAL:
			return 5;
		case PLUS:
		case MINUS:
			return 6;
		case MULTIPLY:
		case DIVIDE:
		case MODULO:
			return 7;
		case NOT:
			return 8;
		case IF_THEN_ELSE:
		case SWITCH:
			return 0;
		default:
			return 10;
		}
	}

	protected void printOperand(StringBuilder buf, ELNode parent, ELNode operand, boolean right, int indentation) {
		int parentPrec = precedence(parent.getType());
		int prec = operand.getType() == ELNodeType.MINUS && operand.getNbrOfChildren() == 1 ? 8 : precedence(operand.getType());
		boolean paren = prec < parentPrec || (right && prec == parentPrec && parentPrec < 8);
		if (paren) {
			buf.append('(');
		}
		prettyPrint(buf, operand, indentation);
		if (paren) {
			buf.append(')');
		}
	}

	protected String operator(ELNode node) {
		switch (node.getType()) {
		case AND: return "&&";
		case OR: return "||";
		case EQUAL: return "==";
		case NOT_EQUAL: return "!=";
		case LOWER_THAN: return "<";
		case LOWER_OR_EQUAL: return "<=";
		case GREATER_THAN: return ">";
		case GREATER_OR_EQUAL: return ">=";
		case PLUS: return "+";
		case MINUS: return "-";
		case MULTIPLY: return "*";
		case DIVIDE: return "/";
		case MODULO: return "%";
		case ASSIGN: return ":=";
		default: return node.getImage();
		}
	}

	protected void newLine(StringBuilder buf, int indentation) {
		if (pretty) {
			buf.append('\n');
			for (int i = 0; i < indentation; i++) {
				buf.append(tab);
			}
		} else {
			buf.append(' ');
		}
	}

	/** Prints a node as if it were of the given kind. */
	public void prettyPrintAs(StringBuilder buf, ELNode node, ELNodeType type, int indentation) {
		List<ELNode> children = node.getChildren();
		switch (type) {
		case ROOT:
		case NONE:
			if (!node.hasChildren()) {
				if (node.getImage() != null && type == ELNodeType.NONE) {
					appendAndNotify(buf, node, node.getImage());
				}
				return;
			}
			for (int i = 0; i < children.size(); i++) {
				if (i > 0) {
					buf.append("; ");
				}
				prettyPrint(buf, children.get(i), indentation);
			}
			return;
		case EXPR_BLOCK:
			buf.append('(');
			for (int i = 0; i < children.size(); i++) {
				if (i > 0) {
					buf.append("; ");
				}
				prettyPrint(buf, children.get(i), indentation);
			}
			buf.append(')');
			return;
		case ARRAY:
			buf.append('[');
			for (int i = 0; i < children.size(); i++) {
				if (i > 0) {
					buf.append(", ");
				}
				prettyPrint(buf, children.get(i), indentation);
			}
			buf.append(']');
			return;
		case NOT:
			appendAndNotify(buf, node, "!");
			printOperand(buf, node, children.get(0), false, indentation);
			return;
		case MINUS:
		case PLUS:
			if (children.size() == 1) {
				appendAndNotify(buf, node, operator(node));
				printOperand(buf, node, children.get(0), false, indentation);
				return;
			}
			// binary: falls through to the other operators
		case AND:
		case OR:
		case EQUAL:
		case NOT_EQUAL:
		case LOWER_THAN:
		case LOWER_OR_EQUAL:
		case GREATER_THAN:
		case GREATER_OR_EQUAL:
		case MULTIPLY:
		case DIVIDE:
		case MODULO:
		case ASSIGN:
			for (int i = 0; i < children.size(); i++) {
				if (i > 0) {
					buf.append(' ');
					appendAndNotify(buf, node, operator(node));
					buf.append(' ');
				}
				printOperand(buf, node, children.get(i), i > 0, indentation);
			}
			return;
		case FUNCTION_CALL:
			String name = node.getImage();
			String op = customOperators != null ? customOperators.getOperator(name) : null;
			if (op != null && children.size() == 2) {
				printOperand(buf, node, children.get(0), false, indentation);
				buf.append(' ').append(op).append(' ');
				printOperand(buf, node, children.get(1), true, indentation);
				return;
			}
			appendAndNotify(buf, node, name);
			buf.append('(');
			for (int i = 0; i < children.size(); i++) {
				if (i > 0) {
					buf.append(", ");
				}
				prettyPrint(buf, children.get(i), indentation);
			}
			buf.append(')');
			return;
		case EXTERNAL:
			if (externalNodePrinter != null) {
				externalNodePrinter.print(buf, node, indentation, this);
			} else {
				appendAndNotify(buf, node, String.valueOf(node.getImage()));
			}
			return;
		case IF_THEN_ELSE:
			printIfThenElse(buf, node, indentation);
			return;
		case SWITCH:
			printSwitch(buf, node, indentation);
			return;
		case CONDITION:
		case THEN:
		case ELSE:
		case DEFAULT:
			if (node.hasChildren()) {
				prettyPrint(buf, children.get(0), indentation);
			}
			return;
		case CASE:
			appendAndNotify(buf, node, "CASE");
			buf.append(' ');
			prettyPrint(buf, children.get(0), indentation);
			buf.append(" : ");
			prettyPrint(buf, children.get(children.size() - 1), indentation);
			return;
		default:
			appendAndNotify(buf, node, type == ELNodeType.NULL_LITERAL && node.getImage() == null ? "null" : node.getImage());
		}
	}

	protected void printIfThenElse(StringBuilder buf, ELNode node, int indentation) {
		appendAndNotify(buf, node, "IF");
		buf.append(" (");
		prettyPrint(buf, node.getFirstChild(ELNodeType.CONDITION), indentation);
		buf.append(") THEN ");
		ELNode then = node.getFirstChild(ELNodeType.THEN);
		printBranch(buf, then, indentation);
		ELNode elseNode = node.getFirstChild(ELNodeType.ELSE);
		if (elseNode != null) {
			buf.append(" ELSE ");
			printBranch(buf, elseNode, indentation);
		}
		buf.append(" END");
	}

	private void printBranch(StringBuilder buf, ELNode branch, int indentation) {
		ELNode value = branch.getFirstChild();
		if (value != null) {
			prettyPrint(buf, value, indentation);
		}
	}

	protected void printSwitch(StringBuilder buf, ELNode node, int indentation) {
		appendAndNotify(buf, node, "SWITCH");
		buf.append(" (");
		prettyPrint(buf, node.getFirstChild(ELNodeType.CONDITION), indentation);
		buf.append(") {");
		for (ELNode child : node.getChildren()) {
			if (child.getType() == ELNodeType.CASE) {
				newLine(buf, indentation + 1);
				prettyPrint(buf, child, indentation + 1);
			} else if (child.getType() == ELNodeType.DEFAULT) {
				newLine(buf, indentation + 1);
				appendAndNotify(buf, child, "DEFAULT");
				buf.append(" : ");
				printBranch(buf, child, indentation + 1);
			}
		}
		newLine(buf, indentation);
		buf.append('}');
	}
}
