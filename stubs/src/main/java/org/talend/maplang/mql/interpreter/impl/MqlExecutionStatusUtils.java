// Stand-in for the DSQL language library (not served): prints the items of an execution status, one a line.
package org.talend.maplang.mql.interpreter.impl;

import java.util.List;

import org.talend.maplang.mql.interpreter.MqlStatusItem;

public final class MqlExecutionStatusUtils {

	private MqlExecutionStatusUtils() {
	}

	/** E.g. "ERROR [line 2, column 5] /out/name: unknown name 'x'"; "" without items. */
	public static String print(List<MqlStatusItem> items) {
		StringBuilder buf = new StringBuilder();
		if (items == null) {
			return "";
		}
		for (MqlStatusItem item : items) {
			buf.append(item.getSeverityLevel());
			if (item.getRange() != null && item.getRange().hasBeginLocation()) {
				buf.append(" [").append(item.getRange().getBeginLocation()).append(']');
			}
			if (item.getElementPath() != null) {
				buf.append(' ').append(item.getElementPath()).append(':');
			}
			buf.append(' ').append(item.getMessage()).append('\n');
		}
		return buf.toString();
	}
}
