/*
 * Job script node that writes a setComponentDefinition section holding the type, name, position
 * and size. Position and size stay 0 until their setters are called.
 */
package org.talend.transform.flattener.editor.dsql.debug.jobscript;

public class JSCompDefinitionNode extends AbstractJSNode {

    private String type;

    private String name;

    private int posX;

    private int posY;

    private int size;

    public JSCompDefinitionNode(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void populateScript(JSBuilder builder) {
        builder.open("setComponentDefinition");
        builder.setString("TYPE", type);
        builder.setString("NAME", name);
        builder.setIntegers("POSITION", posX, posY);
        // The single size value is written twice, giving a square: size 40 becomes 40, 40.
        builder.setIntegers("SIZE", size, size);
        builder.close();
    }

}
