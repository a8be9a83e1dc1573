/*
 * Holds a component's type, name, position and size, and writes them as a setComponentDefinition
 * block. Position and size stay 0 until they are set.
 */
package org.talend.transform.flattener.editor.debug.jobscript;

public class JSCompDefinitionNode extends AbstractJSNode {
	
	private String type;
	private String name;
	private int posX;
	private int posY;
	private int size;

	public JSCompDefinitionNode(String type, String name) {
		super();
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
		builder.open("setComponentDefinition"); //$NON-NLS-1$
		builder.setString("TYPE", type); //$NON-NLS-1$
		builder.setString("NAME", name); //$NON-NLS-1$
		builder.setIntegers("POSITION", posX, posY); //$NON-NLS-1$
		// The single size value is written twice; for example, a size of 40 gives SIZE: 40, 40.
		builder.setIntegers("SIZE", size, size); //$NON-NLS-1$
		builder.close();
	}

}
