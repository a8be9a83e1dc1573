/*
 * Job script node for a schema. It writes an addSchema section with the name and connector type,
 * followed by one nested addColumn section per column in the order added. The one-argument
 * constructor uses the connector type FLOW.
 */
package org.talend.transform.flattener.editor.dsql.debug.jobscript;

import java.util.ArrayList;
import java.util.List;

public class JSSchemaNode extends AbstractJSNode {

    private String name;

    private String connectorType;

    private List<JSSchemaColumnNode> columns = new ArrayList<JSSchemaColumnNode>();

    public JSSchemaNode(String name) {
        this(name, "FLOW");
    }

    public JSSchemaNode(String name, String connectorType) {
        this.name = name;
        this.connectorType = connectorType;
    }

    public void addColumn(JSSchemaColumnNode column) {
        columns.add(column);
    }

    @Override
    public void populateScript(JSBuilder builder) {
        builder.open("addSchema");
        builder.setString("NAME", name);
        builder.setString("CONNECTOR", connectorType);
        for (JSSchemaColumnNode column : columns) {
            column.populateScript(builder);
        }
        builder.close();
    }

}
