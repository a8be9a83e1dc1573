package org.talend.transform.flattener.editor.debug.jobscript;

/**
 * Wraps all collected settings in a single setSettings block.
 */
public class JSCompSettingsNode extends JSSettingsNode {

	public JSCompSettingsNode() {
		super();
	}

	@Override
	public void populateScript(JSBuilder builder) {
		builder.open("setSettings"); //$NON-NLS-1$
		populateSettings(builder);
		builder.close();
	}

}
