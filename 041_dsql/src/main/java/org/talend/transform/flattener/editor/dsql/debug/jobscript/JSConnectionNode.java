/*
 * Job script node for a link between components, written as an addConnection section with type,
 * name, meta name, source and target strings.
 */
package org.talend.transform.flattener.editor.dsql.debug.jobscript;

public class JSConnectionNode extends AbstractJSNode {

    private String type;

    private String name;

    private String metaName;

    private String source;

    private String target;

    private int outputId;

    public JSConnectionNode(String type, String name, String metaName, String source, String target) {
        // The five-argument constructor stores -1 as outputId.
        this(type, name, metaName, source, target, -1);
    }

    public JSConnectionNode(String type, String name, String metaName, String source, String target, int outputId) {
        this.type = type;
        this.name = name;
        this.metaName = metaName;
        this.source = source;
        this.target = target;
        this.outputId = outputId;
    }

    @Override
    public void populateScript(JSBuilder builder) {
        builder.open("addConnection");
        builder.setString("TYPE", type);
        builder.setString("NAME", name);
        builder.setString("METANAME", metaName);
        builder.setString("SOURCE", source);
        builder.setString("TARGET", target);
        builder.close();
    }

}
