/*
 * Debug view that shows, in two tabs, the input and output IO configs generated for the DSQL map
 * returned by getCurrentDsqlMap. createPartControl builds the tabs and one config viewer per tab.
 * refresh regenerates both configs and pushes them into the viewers, while clear pushes null to
 * empty them. The viewers are created only in createPartControl, so refresh, clear and dispose
 * need it to have run first.
 */
package org.talend.transform.dsql.map.editor.testrun.view.debug;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.talend.transform.dsql.config.DSQLMapElemConfigProvider;
import org.talend.transform.dsql.map.editor.view.AbstractDsqlMapEditorView;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.IOConfig;

public class DsqlTestRunDebugView extends AbstractDsqlMapEditorView {

    public static final String ID = "org.talend.transform.dsql.map.editor.testrun.view.debug.DsqlTestRunDebugView";

    @Override
    public String getId() {
        return ID;
    }

    private Composite composite;

    private CTabFolder tabFolder;

    private DsqlTestRunConfigViewer inputConfigViewer;

    private DsqlTestRunConfigViewer outputConfigViewer;

    @Override
    public void createPartControl(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        composite.setLayout(gridLayout);

        tabFolder = new CTabFolder(composite, SWT.NONE);
        tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

        inputConfigViewer = addConfigTabItem(tabFolder, "Input Config");
        outputConfigViewer = addConfigTabItem(tabFolder, "Output Config");

        initPartListener();
    }

    /**
     * The viewer's control is created directly in the folder so it can be set as the tab's
     * control; the returned viewer is what refresh and clear later feed.
     */
    protected DsqlTestRunConfigViewer addConfigTabItem(CTabFolder tabFolder, String title) {
        CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
        tabItem.setText(title);

        DsqlTestRunConfigViewer configViewer = new DsqlTestRunConfigViewer();
        configViewer.createControl(tabFolder);

        tabItem.setControl(configViewer.getControl());

        return configViewer;
    }

    @Override
    public void setFocus() {
        composite.setFocus();
    }

    @Override
    public void refresh() {
        DSQLMap dsqlMap = getCurrentDsqlMap();

        DSQLMapElemConfigProvider ioConfigProvider = new DSQLMapElemConfigProvider(dsqlMap);
        IOConfig inprops = null;
        // An IOException while generating either side yields null, which makes that side's viewer
        // show no tabs instead of failing the refresh. Each side is caught separately, so a
        // failure on one side still lets the other side show.
        try {
            inprops = getInprops(ioConfigProvider, dsqlMap);
        } catch (IOException ex) {
            inprops = null;
        }

        IOConfig outprops = null;
        try {
            outprops = getOutprops(ioConfigProvider, dsqlMap);
        } catch (IOException ex) {
            outprops = null;
        }

        inputConfigViewer.setInput(inprops);
        outputConfigViewer.setInput(outprops);
    }

    /**
     * Input and output differ only in which root element of the map and which direction are passed
     * to the provider.
     */
    protected IOConfig getInprops(DSQLMapElemConfigProvider ioConfigProvider, DSQLMap dsqlMap) throws IOException {
        return ioConfigProvider.generateIOConfig(dsqlMap, dsqlMap.getInputMapElem(), Direction.INPUT);
    }

    protected IOConfig getOutprops(DSQLMapElemConfigProvider ioConfigProvider, DSQLMap dsqlMap) throws IOException {
        return ioConfigProvider.generateIOConfig(dsqlMap, dsqlMap.getOutputMapElem(), Direction.OUTPUT);
    }

    public void clear() {
        inputConfigViewer.setInput(null);
        outputConfigViewer.setInput(null);
    }

    /**
     * The viewers are disposed before the base class disposes the part itself.
     */
    @Override
    public void dispose() {
        inputConfigViewer.dispose();
        outputConfigViewer.dispose();

        super.dispose();
    }

}
