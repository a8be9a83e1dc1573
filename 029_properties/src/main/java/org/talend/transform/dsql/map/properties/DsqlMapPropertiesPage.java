/*
 * Shows a read-only summary of a map file's streaming configuration in an Eclipse property page.
 * The workbench calls setElement first, which loads the map model from the file. createContents
 * then builds a composite whose wrapping label names the input and output streaming elements by
 * path. Without a loaded model or streaming config, the label stays blank.
 */
package org.talend.transform.dsql.map.properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.talend.transform.dsql.map.common.CommonDsqlMapUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

public class DsqlMapPropertiesPage extends PropertyPage implements IWorkbenchPropertyPage {
    private DSQLMap _dsqlMap;
    private IFile   _dsqlMapFile;

    @Override
    protected Control createContents(Composite parent) {
        Composite contents = new Composite(parent, SWT.NONE);
        contents.setLayoutData(new GridData(GridData.FILL_BOTH));
        FormLayout structMembersLayout = new FormLayout();
        createStreamingContents(contents);
        contents.setLayout(structMembersLayout);
        return contents;
    }

    private void createStreamingContents(Composite parent) {
        Label label = new Label(parent, SWT.WRAP);
        // Both checks must pass before any text is set; otherwise the label is created but left
        // empty.
        if (_dsqlMap != null && _dsqlMap.getStreamingConfig() != null) {
            String inputStreamingElemPath = getPath(_dsqlMap.getStreamingConfig().getFromId());
            String outputStreamingElemPath = getPath(_dsqlMap.getStreamingConfig().getHolderId());
            label.setText(Messages.getMessage("DsqlMapPropertiesPage.streaming_config", inputStreamingElemPath, outputStreamingElemPath));
        }
        FormData labelData = new FormData();
        // Pins the label 4 pixels below the top of the form, with no side attachments.
        labelData.top = new FormAttachment(0, 4);
        label.setLayoutData(labelData);
    }

    private String getPath(String mapElemId) {
        DSQLMapElem mapElem = _dsqlMap.get(mapElemId);
        // An id not found in the model yields an empty string, so the message is still formatted.
        return mapElem == null ? "" : DSQLMapModelUtils.getIdentifyingPath(mapElem);
    }

    @Override
    public void setElement(IAdaptable element) {
        // The cast requires the adapted element to be an IFile; anything else throws
        // ClassCastException here.
        _dsqlMapFile = (IFile) element;
        _dsqlMap = CommonDsqlMapUtils.load(_dsqlMapFile);
        super.setElement(element);
    }
}
