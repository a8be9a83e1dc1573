/*
 * Keeps a last-in-first-out stack of print contexts that the printer pushes on entering a node
 * kind and pops on leaving it, checking each exit against the value popped.
 */
package org.talend.transform.dsql.map.services.fragments.virtual;

import java.util.Stack;

public class VirtualFragmentPrinterContext {

	public enum PrintContext {
		EXPR,
		CONDITIONAL_EXPR,
		CONDITIONAL_PARAM_EXPR,
		EXPAND_PARAM_EXPR,
		BLOCK,
		QUERY,
		ARRAY
	}

	private Stack<PrintContext> printCtxStack = new Stack<>();
	
	public void enterCtx(PrintContext context) {
		printCtxStack.push(context);
	}
	
	public boolean hasCurrentContext() {
		return !printCtxStack.isEmpty();
	}
	
	/**
	 * Throws EmptyStackException when empty, so callers check hasCurrentContext first.
	 */
	public PrintContext getCurrentContext() {
		return printCtxStack.peek();
	}
	
	/**
	 * The top is popped before comparing, so a mismatched exit still removes it before throwing.
	 */
	public void exitCtx(PrintContext context) {
		if (printCtxStack.isEmpty()) {
			throw new IllegalArgumentException(new StringBuilder("Cannot exit from context ").append(context).append(" since current context is null").toString());
		}
		PrintContext ctx = printCtxStack.pop();
		if (ctx != context) {
			throw new IllegalArgumentException(new StringBuilder("Cannot exit from context ").append(context).append(" since current context is ").append(ctx).toString());
		}
	}
	
}
