/*
 * Writes one schema column as an addColumn block with its name and type. All other fields are
 * fixed: NULLABLE true, empty DEFAULTVALUE and SOURCETYPE, LENGTH and PRECISION 0, and
 * ORIGINALLEHGTH -1.
 */
package org.talend.transform.flattener.editor.debug.jobscript;

public class JSSchemaColumnNode extends AbstractJSNode {
	
	private String name;
	private String type;
	
	public JSSchemaColumnNode(String name, String type) {
		super();
		this.name = name;
		this.type = type;
	}

	@Override
	public void populateScript(JSBuilder builder) {
		builder.open("addColumn"); //$NON-NLS-1$
		builder.setString("NAME", name); //$NON-NLS-1$
		builder.setString("TYPE", type); //$NON-NLS-1$
		builder.setBoolean("NULLABLE", true); //$NON-NLS-1$
		builder.setString("DEFAULTVALUE", ""); //$NON-NLS-1$ //$NON-NLS-2$
		builder.setInteger("LENGTH", 0); //$NON-NLS-1$
		builder.setInteger("PRECISION", 0); //$NON-NLS-1$
		builder.setString("SOURCETYPE", ""); //$NON-NLS-1$ //$NON-NLS-2$
		builder.setInteger("ORIGINALLEHGTH", -1); //$NON-NLS-1$
		builder.close();
	}

}
