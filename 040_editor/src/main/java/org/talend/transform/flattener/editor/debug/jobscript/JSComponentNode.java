/*
 * Groups one component's definition, settings and schemas, and writes them nested inside an
 * addComponent block: the definition first, then the settings, then each schema in the order it
 * was added.
 */
package org.talend.transform.flattener.editor.debug.jobscript;

import java.util.ArrayList;
import java.util.List;

public class JSComponentNode extends AbstractJSNode {

	private JSCompDefinitionNode definition;
	private JSCompSettingsNode settings;
	private List<JSSchemaNode> schemas = new ArrayList<JSSchemaNode>();

	public JSComponentNode() {
		super();
	}

	public void setDefinition(JSCompDefinitionNode def) {
		this.definition = def;
	}

	public void setSettings(JSCompSettingsNode settings) {
		this.settings = settings;
	}

	public void addSchema(JSSchemaNode schema) {
		this.schemas.add(schema);
	}

	@Override
	public void populateScript(JSBuilder builder) {
		builder.open("addComponent"); //$NON-NLS-1$
		// The definition and settings must both be set before populateScript, because they are
		// used without a null check.
		definition.populateScript(builder);
		settings.populateScript(builder);
		for (JSSchemaNode schema : schemas) {
			schema.populateScript(builder);
		}
		builder.close();
	}

}
