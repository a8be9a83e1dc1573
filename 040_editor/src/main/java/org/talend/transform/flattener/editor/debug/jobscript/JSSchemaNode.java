/*
 * A named schema whose connector type is FLOW unless another is given. It writes an addSchema
 * block holding its name, its connector and each added column in order.
 */
package org.talend.transform.flattener.editor.debug.jobscript;

import java.util.ArrayList;
import java.util.List;

public class JSSchemaNode extends AbstractJSNode {

	private String name;
	private String connectorType;
	
	private List<JSSchemaColumnNode> columns = new ArrayList<JSSchemaColumnNode>();

	public JSSchemaNode(String name) {
		this(name, "FLOW"); //$NON-NLS-1$
	}

	public JSSchemaNode(String name, String connectorType) {
		super();
		this.name = name;
		this.connectorType = connectorType;
	}

	public void addColumn(JSSchemaColumnNode col) {
		columns.add(col);
	}

	@Override
	public void populateScript(JSBuilder builder) {
		builder.open("addSchema"); //$NON-NLS-1$
		builder.setString("NAME", name); //$NON-NLS-1$
		builder.setString("CONNECTOR", connectorType); //$NON-NLS-1$
		// The column blocks open right after the CONNECTOR value, and JSStringBuilder writes no
		// comma before a nested block.
		for (JSSchemaColumnNode column : columns) {
			column.populateScript(builder);
		}
		builder.close();
	}

}
