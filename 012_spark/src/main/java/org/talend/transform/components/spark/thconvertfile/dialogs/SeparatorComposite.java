/*
 * Edits only the separator through a label and a text field, with each keystroke written straight
 * into the ISignatureData. It sends no notifications. updateState supplies a default separator
 * from the structure node and input representation when none is set.
 */
package org.talend.transform.components.spark.thconvertfile.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.thconvertfile.ISignatureData;
import org.talend.transform.components.spark.thconvertfile.fields.FieldUtil;

public class SeparatorComposite extends Composite implements IUpdateState {

    private ISignatureData config;

    private int horizontalIndent;

    private Text separatorText;

    public SeparatorComposite(Composite parent, int style, int inputMargin, int horizontalIndent, ISignatureData config) {
        super(parent, style);
        this.config = config;
        this.horizontalIndent = horizontalIndent;
        create();
    }

    private void create() {
        Label lbtLastName = new Label(this, SWT.NONE);
        lbtLastName.setText(Messages.THConvertFileDialog_separator);
        GridData layoutData = new GridData();
        layoutData.horizontalIndent = horizontalIndent;
        lbtLastName.setLayoutData(layoutData);

        GridData dataLastName = new GridData();
        dataLastName.grabExcessHorizontalSpace = true;
        dataLastName.horizontalAlignment = GridData.FILL;
        separatorText = new Text(this, SWT.BORDER);
        separatorText.setLayoutData(dataLastName);
        // Every edit is stored immediately, including an empty string.
        separatorText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                config.setSeparator(separatorText.getText());
            }
        });
        updateState();
        // Needed when the separator was already non-empty, because updateState only fills the text
        // when it creates a default.
        separatorText.setText(config.getSeparator());
    }

    /**
     * Acts only on a null or empty separator. A non-empty separator changed elsewhere in the
     * config is not copied into the text.
     */
    public void updateState() {
        if (config.getSeparator() == null || config.getSeparator().length() == 0) {
            String separator = FieldUtil.createDefaultSeparator(config.getStructureNode(), config.getInputRep());
            config.setSeparator(separator);
            separatorText.setText(config.getSeparator());
        }
    }

}
