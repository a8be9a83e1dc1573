/*
 * Job script node for one component. Its addComponent section nests the definition first, then the
 * settings, then each schema in the order added.
 */
package org.talend.transform.flattener.editor.dsql.debug.jobscript;

import java.util.ArrayList;
import java.util.List;

public class JSComponentNode extends AbstractJSNode {

    private JSCompDefinitionNode definition;

    private JSCompSettingsNode settings;

    private List<JSSchemaNode> schemas = new ArrayList<JSSchemaNode>();

    public void setDefinition(JSCompDefinitionNode definition) {
        this.definition = definition;
    }

    public void setSettings(JSCompSettingsNode settings) {
        this.settings = settings;
    }

    public void addSchema(JSSchemaNode schema) {
        schemas.add(schema);
    }

    @Override
    public void populateScript(JSBuilder builder) {
        builder.open("addComponent");
        // Definition and settings must both be set before this runs, or a NullPointerException
        // follows. The schema list may be empty.
        definition.populateScript(builder);
        settings.populateScript(builder);
        for (JSSchemaNode schema : schemas) {
            schema.populateScript(builder);
        }
        builder.close();
    }

}
