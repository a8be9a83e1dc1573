/*
 * Describes a link between two components and writes its type, name, meta name, source and target
 * as an addConnection block.
 */
package org.talend.transform.flattener.editor.debug.jobscript;

public class JSConnectionNode extends AbstractJSNode {

	private String type;
	private String name;
	private String metaName;
	private String source;
	private String target;
	private int outputId;

	public JSConnectionNode(String type, String name, String metaName, String source, String target) {
		// Delegates to the full constructor with an outputId of -1.
		this(type, name, metaName, source, target, -1);
	}
	
	public JSConnectionNode(String type, String name, String metaName, String source, String target, int outputId) {
		super();
		this.type = type;
		this.name = name;
		this.metaName = metaName;
		this.source = source;
		this.target = target;
		this.outputId = outputId;
	}
	
	@Override
	public void populateScript(JSBuilder builder) {
		builder.open("addConnection"); //$NON-NLS-1$
        builder.setString("TYPE", type); //$NON-NLS-1$
        builder.setString("NAME", name); //$NON-NLS-1$
        builder.setString("METANAME", metaName); //$NON-NLS-1$
        // Source and target are plain strings, and nothing here checks that components with those
        // names exist.
        builder.setString("SOURCE", source); //$NON-NLS-1$
        builder.setString("TARGET", target); //$NON-NLS-1$
        //TODO outputid
        builder.close();
	}

}
