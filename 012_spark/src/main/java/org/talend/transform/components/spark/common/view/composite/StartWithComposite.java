/*
 * Edits the configuration's "start with" value through one labelled text box. Typing writes the
 * value into the configuration and notifies the page listener when one is set. updateState copies
 * the configuration value into the box and, when the value is empty and the structure differs from
 * the one last recorded, fills it with a default derived from the structure node and input
 * representation.
 */
package org.talend.transform.components.spark.common.view.composite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.AbstractConfiguration;
import org.talend.transform.components.spark.common.model.fields.FieldUtil;
import org.talend.transform.components.spark.common.view.wizard.AbstractConfigWizardPage;

/**
 * Panel to adjust start parameter
 */
public class StartWithComposite extends AbstractConfigurationComposite {

    private Text startWithText;
    private AbstractConfigWizardPage listener;

    /**
     * Holds the structure for which a default was last computed; starting as "", the first
     * updateState computes one for any structure other than "".
     */
    private String init = "";

    public StartWithComposite(Composite parent, int type, AbstractConfiguration config,
            AbstractConfigWizardPage listener) {
        super(parent, type, config);
        create();
        // Assigned after create(), so the modify events fired while create() fills the box update
        // the configuration without notifying any page.
        this.listener = listener;
    }

    private void create() {
        Label lbtLastName = new Label(this, SWT.NONE);
        lbtLastName.setText(Messages.THConvertFileDialog_startWith);
        GridData layoutData = new GridData();
        layoutData.horizontalIndent = 10;
        lbtLastName.setLayoutData(layoutData);

        GridData dataLastName = new GridData();
        dataLastName.grabExcessHorizontalSpace = true;
        dataLastName.horizontalAlignment = GridData.FILL;
        startWithText = new Text(this, SWT.BORDER);
        startWithText.setLayoutData(dataLastName);
        startWithText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                getConfiguration().setStartsWith(startWithText.getText());
                if (listener != null) {
                    listener.updatePageField();
                }
            }
        });
        updateState();

        startWithText.setText(getConfiguration().getStartWith());

    }

    @Override
    public void updateState() {
        if (!startWithText.getText().equals(getConfiguration().getStartWith())) {
            startWithText.setText(getConfiguration().getStartWith());
        }

        // Compute only if structure changes.
        if (!init.equals(getConfiguration().getStructure())) {
            if ((getConfiguration().getStartWith() == null) || (getConfiguration().getStartWith().length() == 0)) {
                String startsWith = FieldUtil.createDefaultStartWith(getConfiguration().getStructureNode(),
                        getConfiguration().getInputRep());
                getConfiguration().setStartsWith(startsWith);
                startWithText.setText(getConfiguration().getStartWith());
                // Recorded only when a default was filled in, so an empty value under an unchanged
                // structure is recomputed on the next call.
                init = getConfiguration().getStructure();
            }
        }
    }
}
