package org.talend.transform.runtime.common;

import java.io.IOException;
import java.io.Writer;

/**
 * Text and XML reports of an execution status.
 */
public class ExecutionStatusReport {

	private ExecutionStatusReport() {
	}

	/**
	 * One line per item: sequence number, severity, code, then its descriptions, each on its own
	 * indented line; nested items follow their item, further indented.
	 */
	public static String toString(CommonExecutionStatus status) {
		StringBuilder sb = new StringBuilder();
		sb.append("Execution status: ").append(status.getHighestSeverityLevel()).append('\n');
		for (StatusItem item : status.getStatusItems()) {
			appendItem(sb, item, "  ");
		}
		return sb.toString();
	}

	/**
	 * One item and the items it contains, as toString(status) prints them, indented by that many
	 * levels.
	 */
	public static String toString(StatusItem item, int indent) {
		StringBuilder sb = new StringBuilder();
		appendItem(sb, item, "  ".repeat(indent));
		return sb.toString();
	}

	private static void appendItem(StringBuilder sb, StatusItem item, String indent) {
		sb.append(indent).append(item.getSequenceNumber()).append(' ').append(item.getSeverityLevel())
				.append(" [").append(item.getCodeName()).append(']');
		if (item.getLineNumber() > 0) {
			sb.append(" line ").append(item.getLineNumber()).append(", column ").append(item.getColumnNumber());
		}
		if (item.getException() != null) {
			sb.append(": ").append(item.getException());
		}
		sb.append('\n');
		for (DescriptionItem desc : item.getDescriptionItems()) {
			sb.append(indent).append("  ").append(reasonToString(desc.getReason(), false));
			if (desc.getName() != null) {
				sb.append(' ').append(desc.getName());
			}
			StringBuffer node = new StringBuffer();
			if (desc.writeNodeReason(node)) {
				sb.append(' ').append(node);
			}
			if (desc.getDescription() != null) {
				sb.append(": ").append(desc.getDescription());
			}
			sb.append('\n');
		}
		if (item.getContainedItems() != null) {
			for (StatusItem contained : item.getContainedItems()) {
				appendItem(sb, contained, indent + "    ");
			}
		}
	}

	/**
	 * Writes the status as an {@code executionStatus} element holding one {@code statusItem}
	 * element per item.
	 */
	public static void toXml(CommonExecutionStatus status, Writer writer) throws IOException {
		writer.write("<executionStatus severity=\"" + status.getHighestSeverityLevel() + "\">\n");
		for (StatusItem item : status.getStatusItems()) {
			writeItem(writer, item);
		}
		writer.write("</executionStatus>\n");
		writer.flush();
	}

	private static void writeItem(Writer writer, StatusItem item) throws IOException {
		writer.write("<statusItem sequence=\"" + item.getSequenceNumber() + "\" severity=\"" + item.getSeverityLevel()
				+ "\" code=\"" + item.getCode() + "\"");
		if (item.getLineNumber() > 0) {
			writer.write(" line=\"" + item.getLineNumber() + "\" column=\"" + item.getColumnNumber() + "\"");
		}
		writer.write(">\n");
		if (item.getException() != null) {
			writer.write("<exception>" + escape(String.valueOf(item.getException())) + "</exception>\n");
		}
		for (DescriptionItem desc : item.getDescriptionItems()) {
			writer.write("<description reason=\"" + reasonToString(desc.getReason(), DescriptionItem.FOR_EXPORT) + "\"");
			if (desc.getName() != null) {
				writer.write(" name=\"" + escape(desc.getName()) + "\"");
			}
			writer.write(">" + escape(String.valueOf(desc.getDescription())) + "</description>\n");
		}
		if (item.getContainedItems() != null) {
			for (StatusItem contained : item.getContainedItems()) {
				writeItem(writer, contained);
			}
		}
		writer.write("</statusItem>\n");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The name of a status code: the code number itself.
	 */
	public static String codeToString(int code) {
		return Integer.toString(code);
	}

	/**
	 * The name of a description reason, e.g. "text" for REASON_TEXT; for export the names are
	 * those of the XML report, in upper case.
	 */
	public static String reasonToString(int reason, boolean forExport) {
		String name;
		switch (reason) {
		case DescriptionItem.REASON_NONE: name = "none"; break;
		case DescriptionItem.REASON_VALIDATION_DESC: name = "validation"; break;
		case DescriptionItem.REASON_EXCEPTION: name = "exception"; break;
		case DescriptionItem.REASON_TEXT: name = "text"; break;
		case DescriptionItem.REASON_VALUE: name = "value"; break;
		case DescriptionItem.REASON_GENERATED_CODE_TEXT: name = "generated code"; break;
		default:
			name = reason >= DescriptionItem.REASON_NODE_START && reason <= DescriptionItem.REASON_NODE_END ? "node"
					: Integer.toString(reason);
		}
		return forExport ? name.toUpperCase().replace(' ', '_') : name;
	}
}
