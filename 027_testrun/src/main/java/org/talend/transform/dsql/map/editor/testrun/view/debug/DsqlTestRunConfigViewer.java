/*
 * Shows one tab per element of an IO config, each tab holding that element's Avro schema as
 * pretty-printed JSON text. createControl must run first to build the tab folder. setInput then
 * disposes the old tabs through clear and adds a new tab for each map entry, in the map's
 * iteration order. A null config leaves the folder empty.
 */
package org.talend.transform.dsql.map.editor.testrun.view.debug;

import java.util.Map;

import org.apache.avro.Schema;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;

public class DsqlTestRunConfigViewer {
    private Composite composite;

    private CTabFolder tabFolder;

    public void createControl(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());

        tabFolder = new CTabFolder(composite, SWT.NONE);
        tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
    }

    /**
     * The text widget is parented on the folder, not on the item, because a tab item only accepts
     * a control whose parent is its own folder.
     */
    protected void addElementConfigTabItem(CTabFolder tabFolder, String title, String schemaAsString) {
        CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
        tabItem.setText(title);

        Text text = new Text(tabFolder, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setText(schemaAsString);

        tabItem.setControl(text);
    }

    public Control getControl() {
        return composite;
    }

    /**
     * Each call uses a new parser because an Avro parser remembers named types and would reject a
     * second element that defines the same name.
     */
    private Schema getSchemaFromConfig(ElementIOConfig elemIOConfig) {
        return new Schema.Parser().parse(elemIOConfig.getSchemaAsString());
    }

    /**
     * Each item's control is read before the item is disposed and is then disposed separately,
     * because disposing a tab item leaves its control alive.
     */
    protected void clear() {
        for (CTabItem tabItem : tabFolder.getItems()) {
            Control control = tabItem.getControl();
            tabItem.dispose();
            if (control != null) {
                control.dispose();
            }
        }
    }

    public void setInput(IOConfig ioConfig) {
        clear();

        if (ioConfig != null) {
            Map<String, ElementIOConfig> elemIOConfigs = ioConfig.getElementIOConfigs();
            for (Map.Entry<String, ElementIOConfig> entry : elemIOConfigs.entrySet()) {
                String elementId = entry.getKey();
                Schema schema = getSchemaFromConfig(entry.getValue());
                addElementConfigTabItem(tabFolder, elementId, schema.toString(true));
            }
        }
    }

    public void setFocus() {
        composite.setFocus();
    }

    public void dispose() {
    }

}
