/*
 * Builds a generated script as a stack of text-line and indentation items, then renders it in one
 * pass. Callers append fragments to the open line item. newLine closes that item, and enterSubpart
 * or exitSubpart add indent steps, which are held back until the current line closes when no new
 * line is requested. A separate context stack records nesting, and contexts must be exited in
 * reverse order of entry. generate walks the items in insertion order and joins lines with a
 * newline plus tabs in pretty mode, or with a single space otherwise; it can also record where
 * each assignment line starts.
 */
package org.talend.transform.dsql.map.dsqlgen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class ScriptGenBuffer {

	public enum GenContext {
		ASSIGN, UNION, SINGLE_UNROLLED, BLOCK, CHOICE, MAP, PARTIAL_QUERY
	}

	public enum GenItemType {
		LINE, LINE_ASSIGN, INDENT
	}

	/**
	 * Either a text line, writable until close freezes its builder into a string, or an indent
	 * step of +1 or -1.
	 */
	private static class GenItem {
		private GenItemType type;
		private StringBuilder buf;
		private String line;
		private int indent;

		public GenItem(boolean assign) {
			type = assign ? GenItemType.LINE_ASSIGN : GenItemType.LINE;
			buf = new StringBuilder();
		}

		public GenItem(int indent) {
			type = GenItemType.INDENT;
			this.indent = indent;
		}

		public boolean isIndent() {
			if (type == GenItemType.INDENT) {
				return true;
			}
			return false;
		}

		public boolean isLine() {
			if (type == GenItemType.LINE || type == GenItemType.LINE_ASSIGN) {
				return true;
			}
			return false;
		}

		public void append(String content) {
			buf.append(content);
		}

		public void close() {
			line = buf.toString();
			buf = null;
		}

		public boolean isClosed() {
			return buf == null ? true : false;
		}

		public GenItemType getType() {
			return type;
		}

		public String getLine() {
			return buf != null ? buf.toString() : line;
		}

		public int getIndent() {
			return indent;
		}

		@Override
		public String toString() {
			switch (type) {
			case LINE:
			case LINE_ASSIGN:
				return buf != null ? buf.toString() : line;
			case INDENT:
				return indent > 0 ? "[+1]" : "[-1]";
			default:
				return null;
			}
		}
	}

	private DsqlScriptGenConfig config;

	private Stack<GenContext> genCtxStack = new Stack<>();

	private Stack<GenItem> genItemStack = new Stack<>();
	/**
	 * Indent steps requested while a line is still open and no new line was asked for; they are
	 * pushed only once that line closes, so they affect the following line and do not split the
	 * current one.
	 */
	private LinkedList<GenItem> tempIndentItems = new LinkedList<>();

	private int currentIndent = 0;

	public ScriptGenBuffer(final DsqlScriptGenConfig config) {
		this.config = config;
	}

	public void enterGenContext(final GenContext genCtx) {
		genCtxStack.push(genCtx);
	}

	public GenContext getCurrentGenContext() {
		return genCtxStack.isEmpty() ? null : genCtxStack.peek();
	}

	public void exitGenContext(final GenContext genCtx) {
		if (genCtxStack.isEmpty()) {
			throw new IllegalArgumentException(Messages.getMessage("ScriptGenBuffer.noCurrentGenContext"));
		}

		// The top context is popped before the comparison, so a mismatched exit still removes it
		// before throwing.
		final GenContext ctx = genCtxStack.pop();
		if (ctx != genCtx) {
			throw new IllegalArgumentException(Messages.getMessage("ScriptGenBuffer.invalidGenContext"));
		}
	}

	protected GenItem peek() {
		return genItemStack.isEmpty() ? null : genItemStack.peek();
	}

	protected GenItem getLineItem() {
		return getLineItem(false);
	}

	/**
	 * Reuses the top item only while it is an unclosed line, and otherwise pushes a new one. The
	 * assign flag takes effect only when a new item is created; an already open line keeps its
	 * earlier type.
	 */
	protected GenItem getLineItem(final boolean assign) {
		GenItem genItem = peek();
		if (genItem == null || genItem.isIndent() || genItem.isClosed()) {
			genItem = new GenItem(assign);
			genItemStack.push(genItem);
		}

		return genItem;
	}

	public void append(final String content) {
		append(content, false, false);
	}

	public void append(final String content, final boolean newLine, final boolean assign) {
		if (newLine) {
			newLine();
		}

		getLineItem(assign).append(content);
	}

	public void newLine() {
		closeLineItemIfNeeded();
	}

	public void forceNewLine() {
		// Appending an empty string first ensures a line item exists to close, so repeated calls
		// produce blank lines and flush queued indents.
		append("");
		newLine();
	}

	public void comma() {
		getLineItem().append(",");
	}

	public void space() {
		getLineItem().append(" ");
	}

	protected boolean isOpenedLineItem(final GenItem genItem) {
		if (genItem != null && genItem.isLine() && !genItem.isClosed()) {
			return true;
		}

		return false;
	}

	protected boolean hasOpenedLineItem() {
		return isOpenedLineItem(peek());
	}

	/**
	 * Queued indents are flushed only when a line is actually closed; if the top item is an indent
	 * or a closed line, they stay queued.
	 */
	protected void closeLineItemIfNeeded() {
		GenItem genItem = peek();
		if (isOpenedLineItem(genItem)) {
			genItem.close();

			// Append pending future indent definition
			while (!tempIndentItems.isEmpty()) {
				genItemStack.push(tempIndentItems.removeFirst());
			}
		}
	}

	public void enterSubpart(final boolean newLine) {
		addIndentItem(1, newLine);
	}

	public void exitSubpart(final boolean newLine) {
		addIndentItem(-1, newLine);
	}

	protected void addIndentItem(final int modifier, final boolean newLine) {
		if (newLine) {
			closeLineItemIfNeeded();
		}

		GenItem indentItem = new GenItem(modifier);
		currentIndent += modifier;

		if (currentIndent < 0) {
			throw new IllegalArgumentException(Messages.getMessage("ScriptGenBuffer.negativeIndentation"));
		}

		// Example: with "SELECT a" open, enterSubpart(false) queues +1; the next newLine closes
		// "SELECT a" and pushes +1, so the following line gets one more tab.
		if (newLine || !hasOpenedLineItem()) {
			genItemStack.push(indentItem);
		}
		else {
			tempIndentItems.add(indentItem);
		}
	}

	public boolean isIndented() {
		if (this.currentIndent > 0) {
			return true;
		}

		return false;
	}

	public GeneratedScript getFullScript(final boolean withOffsets) {
		if (withOffsets) {
			return getGeneratedScript();
		}

		return new GeneratedScript(generate(null));
	}

	protected String generate(final List<Integer> offsets) {
		StringBuilder buf = new StringBuilder();
		if (!genItemStack.isEmpty()) {
			Iterator<GenItem> iter = genItemStack.iterator();

			int indent = 0;
			boolean newLine = false;
			while (iter.hasNext()) {
				GenItem genItem = iter.next();

				switch (genItem.getType()) {
				case INDENT:
					// Apply indent modification
					indent += genItem.getIndent();
					break;

				case LINE:
				case LINE_ASSIGN:
					// No separator or indentation goes before the first rendered line, so indent
					// steps that precede it have no visible effect on it.
					if (newLine) {
						newLine(buf);
						indent(buf, indent);
					}

					// Add offset if required
					if (offsets != null && genItem.getType() == GenItemType.LINE_ASSIGN) {
						// Records the position after the separator and tabs, which is where the
						// assignment text itself starts.
						offsets.add(buf.length());
					}

					// Append the line content
					buf.append(genItem.getLine());

					newLine = true;
					break;
				}
			}
		}

		return buf.toString();
	}

	protected GeneratedScript getGeneratedScript() {
		List<Integer> offsets = new ArrayList<>();
		String script = generate(offsets);

		return new GeneratedScript(script, toIntArray(offsets));
	}

	protected int[] toIntArray(final List<Integer> integers) {
		// A leading 0 is prepended, so the array is one longer than the list; offsets [5, 12]
		// become [0, 5, 12].
		int[] intArray = new int[integers.size() + 1];
		intArray[0] = 0;
		for (int i = 1; i < intArray.length; i++) {
			intArray[i] = integers.get(i - 1);
		}

		return intArray;
	}

	protected void newLine(final StringBuilder buf) {
		// In non-pretty mode a line break becomes a single space, and indent writes nothing.
		if (config.isPretty()) {
			buf.append("\n");
		}
		else {
			space(buf);
		}
	}

	protected void space(final StringBuilder buf) {
		buf.append(" ");
	}

	protected void indent(final StringBuilder buf, final int indentation) {
		if (config.isPretty()) {
			for (int i = 0; i < indentation; i++) {
				buf.append(config.getTab());
			}
		}
	}

	@Override
	public String toString() {
		// Lists each item on its own line, with indent items shown as [+1] or [-1], and applies no
		// indentation.
		StringBuilder buf = new StringBuilder();

		boolean first = true;
		Iterator<GenItem> iter = genItemStack.iterator();
		while (iter.hasNext()) {
			GenItem item = iter.next();

			if (!first) {
				buf.append("\n");
			}

			buf.append(item);

			first = false;
		}

		return buf.toString();
	}

}
