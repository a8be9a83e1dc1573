/*
 * Wraps the inherited settings in a setSettings section, writing each one in insertion order.
 */
package org.talend.transform.flattener.editor.dsql.debug.jobscript;

public class JSCompSettingsNode extends JSSettingsNode {

    @Override
    public void populateScript(JSBuilder builder) {
        builder.open("setSettings");
        populateSettings(builder);
        builder.close();
    }

}
