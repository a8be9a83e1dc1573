/*
 * Lets the user name a configuration's input record, either by typing a path or by picking an
 * element from the configuration's structure tree, and checks that the record exists there. Every
 * change to the text field goes through its modify listener into config.setInputRecord, including
 * changes made by the picker and by postLoadInitialization. Validation reads the stored
 * configuration value, not the field, so the two must stay in step. postLoadInitialization
 * replaces a missing or unknown record with a default one.
 */
package org.talend.transform.components.spark.common.view.signature.fields;

import com.valtano.base.BaseNode;
import com.valtano.gui.NodeSelectDialog;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.view.signature.AbstractSignatureComposite;
import org.talend.transform.components.spark.common.view.utils.UIConfig;
import org.talend.transform.components.spark.utils.SWTUtils;

/**
 * See {@link #RecordInputComposite(Composite, int, IConfiguration, UIConfig)}.
 */
public class RecordInputComposite extends AbstractSignatureComposite {

    /** Text field to specify record. */
    private Text recordText;

    /** Button to select record in schema dialog. */
    private Button selectRecordButton;

    /**
     * Constructor.
     * 
     * @param parent
     *            shell
     * @param style
     * @param config
     *            configuration
     * @param uiConfig
     *            UI configuration values
     */
    public RecordInputComposite(final Composite parent, final int style, final IConfiguration config, final UIConfig uiConfig) {
        super(parent, style, config, uiConfig);
    }

    /** {@inheritDoc} */
    @Override
    protected void createContents(final UIConfig uiConfig) {
        // Three columns hold the label, the text field and the select button, in that order.
        SWTUtils.setMarginGridLayout(this, 3, 5);

        // fields
        Label recordLabel = new Label(this, SWT.NONE);
        recordLabel.setText(Messages.RecordsInputComposite_inLbl);
        SWTUtils.setFixedWidthLayoutData(recordLabel, uiConfig.getLeftLabelWidth());
        recordText = new Text(this, SWT.BORDER);
        SWTUtils.setFilledCenteredLayoutData(recordText);
        recordText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                // This runs on every text change, including programmatic setText calls, so the
                // configuration is updated before any later read.
                handleRecordTxtEvent(recordText.getText());
            }
        });
        recordText.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(final FocusEvent e) {
                // nothing to do here
            }

            @Override
            public void focusGained(final FocusEvent e) {
                // Update the tooltip
                recordText.setToolTipText(Messages.FieldsInputComposite_inMsg);
            }
        });
        selectRecordButton = new Button(this, SWT.PUSH);
        SWTUtils.setButtonLayoutData(selectRecordButton);
        selectRecordButton.setText(Messages.FieldsInputComposite_inBtn);
        selectRecordButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                handleSelectRecord();
            }
        });
    }

    /**
     * The value is always stored, but listeners hear of it only when a previous non-null value
     * differs. A first value set over null sends nothing, and neither does a repeated value. Both
     * event values are the same config object, so listeners must read the record from the
     * configuration.
     */
    protected void handleRecordTxtEvent(final String newValue) {
        String oldValue = config.getInputRecord();
        config.setInputRecord(newValue);
        if (oldValue != null && !oldValue.equals(newValue)) {
            notify(new PropertyChangeEvent(this, "config_record", config, config));
        }
    }

    /**
     * Without a structure and its main root there is nothing to pick from, so an error dialog is
     * shown and the field is left unchanged.
     */
    protected void handleSelectRecord() {
        StructNode structNode = config.getStructureNode();
        BaseNode mainNodeRoot = structNode == null ? null : structNode.getMainNodeRoot();
        if (mainNodeRoot == null) {
            MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.FieldsInputComposite_errTitle,
                    Messages.FieldsInputComposite_inErrMsg);
            return;
        }
        NodeSelectDialog sd = new NodeSelectDialog(mainNodeRoot, Messages.FieldsInputComposite_recDlgTitle, 96);
        int result = sd.open();
        // confirmed
        if (result == 0) {
            Object selectedRow = sd.getFirstResult();
            // Other selected types are ignored. For an element, its path to the root goes into the
            // field, which updates the configuration through the modify listener.
            // isInputRecordValid later resolves that path with findElem.
            if (selectedRow instanceof ElemNode) {
                ElemNode record = (ElemNode) selectedRow;
                recordText.setText(record.getPathToRoot());
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public IStatus getStatus() {
        String inputRecord = recordText.getText();

        // Check that input record is specified
        if (inputRecord.isEmpty()) {
            // Only the empty case moves focus to the field. An unknown record below yields an
            // error without refocusing.
            recordText.setFocus();
            return new Status(IStatus.ERROR, "org.talend.transform.components.spark", Messages.FieldsInputComposite_err_noRec);
        }

        // Check if input record is valid
        if (!isInputRecordValid()) {
            // This checks the configuration value, which the modify listener keeps equal to the
            // field text.
            return new Status(IStatus.ERROR, "org.talend.transform.components.spark", Messages.FieldsInputComposite_invalidRec);
        }

        return Status.OK_STATUS;
    }

    /** {@inheritDoc} */
    @Override
    public void postLoadInitialization() {
        // If there is no input record or if it is not valid
        // take the default one
        if (!isInputRecordValid()) {
            String record = FieldsSignatureUtil.getDefaultInputRecordRoot(config);
            config.setInputRecord(record);
        }
        // Once the configuration holds this value, the setText call below stores it again through
        // the modify listener. Old and new are then equal, so no change event is sent.
        recordText.setText(config.getInputRecord());
    }

    /**
     * Check if the configuration input record is valid.
     * 
     * @return true if the configuration input record is valid
     */
    private boolean isInputRecordValid() {
        String inputRecord = config.getInputRecord();
        if (inputRecord == null || inputRecord.isEmpty()) {
            return false;
        }
        StructNode structNode = config.getStructureNode();
        // If we can not find node, record can not be valid
        if (structNode != null) {
            // A null result means the path names no element of the structure.
            if (structNode.findElem(inputRecord, false) == null) {
                return false;
            }
        } else {
            return false;
        }
        // Input record is not null, not empty and exists
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean setFocus() {
        return recordText.setFocus();
    }

    /** {@inheritDoc} */
    @Override
    public boolean forceFocus() {
        // When the record is valid, this returns false without touching focus.
        if (!isInputRecordValid()) {
            // Focus on this composite to show the error
            return recordText.setFocus();
        }

        return false;
    }

}
