/*
 * Job script node for one schema column. Only name and type vary; nullable, default value, length,
 * precision, source type and original length are written as fixed values: true, empty, 0, 0,
 * empty, -1.
 */
package org.talend.transform.flattener.editor.dsql.debug.jobscript;

public class JSSchemaColumnNode extends AbstractJSNode {

    private String name;

    private String type;

    public JSSchemaColumnNode(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public void populateScript(JSBuilder builder) {
        builder.open("addColumn");
        builder.setString("NAME", name);
        builder.setString("TYPE", type);
        builder.setBoolean("NULLABLE", true);
        builder.setString("DEFAULTVALUE", "");
        builder.setInteger("LENGTH", 0);
        builder.setInteger("PRECISION", 0);
        builder.setString("SOURCETYPE", "");
        builder.setInteger("ORIGINALLEHGTH", -1);
        builder.close();
    }

}
