/*
 * Lets the user choose between a separator and a starts-with value with two radio buttons that
 * share one text field. The text shows and edits whichever value the separator flag selects, and
 * each edit is written into the ISignatureData at once. When a page listener is set, it is told
 * which page field changed. updateState fills empty values with defaults from the structure node
 * and input representation, then aligns the radio and text with the config.
 */
package org.talend.transform.components.spark.thconvertfile.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.thconvertfile.ISignatureData;
import org.talend.transform.components.spark.thconvertfile.fields.FieldUtil;
import org.talend.transform.components.spark.thconvertfile.wizards.IPageFieldListener;
import org.talend.transform.components.spark.thconvertfile.wizards.TDMPageField;

public class SepStartWithComposite extends Composite implements IUpdateState {

    private ISignatureData config;

    private Button separatorButton;

    private Text sepAndStartwithText;

    private int horizontalIndent;

    private IPageFieldListener listener;

    /**
     * create runs here, before setListener can be called, so no notifications fire during
     * construction.
     */
    public SepStartWithComposite(Composite parent, int style, int inputMargin, int horizontalIndent, ISignatureData config) {
        super(parent, style);
        this.config = config;
        this.horizontalIndent = horizontalIndent;
        create();
    }

    private void create() {
        separatorButton = new Button(this, SWT.RADIO);
        GridData layoutData = new GridData();
        layoutData.horizontalIndent = horizontalIndent;
        separatorButton.setText(Messages.THConvertFileDialog_separatorRadio);
        separatorButton.setSelection(config.isSeparator());
        separatorButton.setLayoutData(layoutData);

        Button startWithButton = new Button(this, SWT.RADIO);
        startWithButton.setText(Messages.THConvertFileDialog_startWithRadio);
        layoutData = new GridData();
        layoutData.horizontalSpan = 2;
        startWithButton.setLayoutData(layoutData);
        startWithButton.setSelection(!config.isSeparator());

        GridData dataLastName = new GridData();
        dataLastName.horizontalSpan = 3;
        dataLastName.horizontalIndent = horizontalIndent;
        dataLastName.grabExcessHorizontalSpace = true;
        dataLastName.horizontalAlignment = GridData.FILL;
        sepAndStartwithText = new Text(this, SWT.BORDER);
        sepAndStartwithText.setLayoutData(dataLastName);
        // Writes the text into whichever value is active and reports SEPARATOR or STARTWITH. Any
        // setText call below also passes through here.
        sepAndStartwithText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (separatorButton.getSelection()) {
                    config.setSeparator(sepAndStartwithText.getText());
                    if (listener != null) {
                        listener.updatePageField(TDMPageField.SEPARATOR.toString());
                    }
                } else {
                    config.setStartsWith(sepAndStartwithText.getText());
                    if (listener != null) {
                        listener.updatePageField(TDMPageField.STARTWITH.toString());
                    }
                }
            }
        });
        // Runs after the modify listener is attached, so its setText writes the same value back
        // into config. The page listener is still null at this point.
        updateState();
        SelectionListener sepStartWithListener = new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                config.setSeparator(separatorButton.getSelection());
                if (config.isSeparator()) {
                    sepAndStartwithText.setText(config.getSeparator());
                } else {
                    sepAndStartwithText.setText(config.getStartsWith());
                }
                if (listener != null) {
                    listener.updatePageField(TDMPageField.ISSEPARATOR.toString());
                }
            }
        };
        separatorButton.addSelectionListener(sepStartWithListener);
        startWithButton.addSelectionListener(sepStartWithListener);
    }

    /**
     * Defaults are generated only for a null or empty value, and each one is generated separately.
     * The text is reset only when it differs from the config, so the modify listener and its
     * notification fire only on a real change.
     */
    public void updateState() {
        if (config.getSeparator() == null || config.getSeparator().length() == 0) {
            String separator = FieldUtil.createDefaultSeparator(config.getStructureNode(), config.getInputRep());
            config.setSeparator(separator);
        }

        if (config.getStartsWith() == null || config.getStartsWith().length() == 0) {
            String startsWith = FieldUtil.createDefaultStartsWith(config.getStructureNode(), config.getInputRep());
            config.setStartsWith(startsWith);
        }

        if (config.isSeparator() != separatorButton.getSelection()) {
            separatorButton.setSelection(config.isSeparator());
        }
        if (config.isSeparator()) {
            if (!sepAndStartwithText.getText().equals(config.getSeparator())) {
                sepAndStartwithText.setText(config.getSeparator());
            }
        } else {
            if (!sepAndStartwithText.getText().equals(config.getStartsWith())) {
                sepAndStartwithText.setText(config.getStartsWith());
            }
        }
    }

    /**
     * Optional. While it is null, edits still reach the config but nobody is notified.
     */
    public void setListener(IPageFieldListener listener) {
        this.listener = listener;
    }

    public boolean isStartWith() {
        return !config.isSeparator();
    }

}
