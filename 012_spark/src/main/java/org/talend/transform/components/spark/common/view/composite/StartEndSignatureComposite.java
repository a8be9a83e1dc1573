/*
 * An SWT panel lets the user edit a signature's start and end markers, each with its own regex
 * check box, and writes every edit straight into the configuration owned by the signature group
 * passed to the constructor. The constructor builds the widgets first and only then attaches
 * listeners, because the listeners reference the widget fields. Each listener calls a configure
 * method that stores the new value and asks the group to revalidate only if the value actually
 * changed. When initializing, showConfiguration fills the widgets, using defaults from FieldUtil
 * for a null or empty stored start or end, and it reports an error status while the start field is
 * empty.
 */
package org.talend.transform.components.spark.common.view.composite;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.model.fields.FieldUtil;
import org.talend.transform.components.spark.common.model.fields.StartWithString;
import org.talend.transform.components.spark.common.view.group.AbstractSignatureConfigurationGroup;
import org.talend.transform.components.spark.common.view.utils.ModifyControlListener;

public class StartEndSignatureComposite<C extends IConfiguration> extends AbstractSignatureConfigurationComposite<C> {

    private Text startWithText;

    private Text endWithText;

    private Button regexStartButton;

    private Button regexEndButton;

    public StartEndSignatureComposite(Composite parent, AbstractSignatureConfigurationGroup<C> configPage) {
        super(parent, configPage);
        initializePresentation();
        initializeListner();
    }

    protected void initializePresentation() {
        // Three columns hold one label, text field and regex check box per row, so the start and
        // end rows line up.
        setLayout(new GridLayout(3, false));

        Label startLabel = new Label(this, SWT.NONE);
        startLabel.setText(Messages.THConvertFileDialog_startWith);
        startWithText = new Text(this, SWT.BORDER);
        startWithText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        regexStartButton = new Button(this, SWT.CHECK);
        regexStartButton.setText(Messages.TDM_BD_GUI_is_regex);
        regexStartButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Label endLabel = new Label(this, SWT.NONE);
        endLabel.setText(Messages.THConvertFileDialog_endWith);
        endWithText = new Text(this, SWT.BORDER);
        endWithText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        regexEndButton = new Button(this, SWT.CHECK);
        regexEndButton.setText(Messages.TDM_BD_GUI_is_regex);
        regexEndButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    }

    protected void initializeListner() {
        // For the start field, isValid rejects only empty text, and the onInvalid and onValid
        // overrides clear or set the configuration's valid flag.
        startWithText.addModifyListener(new ModifyControlListener(startWithText) {

            @Override
            protected void onModify(String newValue) {
                configureStartWith(newValue);
            }

            @Override
            protected void onInvalid() {
                getConfigurationGroup().getConfiguration().setValid(false);
            }

            @Override
            protected void onValid() {
                getConfigurationGroup().getConfiguration().setValid(true);
            }

            @Override
            protected boolean isValid(String newValue) {
                return !newValue.isEmpty();
            }
        });

        regexStartButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                // The check box's current selection is read from the event's widget, so the stored
                // flag follows the box state rather than toggling.
                Button button = (Button) event.widget;
                configureRegexStart(button.getSelection());

            }
        });

        // The end field accepts any text, including empty, and never changes the configuration's
        // valid flag.
        endWithText.addModifyListener(new ModifyControlListener(endWithText) {

            @Override
            protected void onModify(String newValue) {
                configureEndWith(newValue);
            }

            @Override
            protected void onInvalid() {
                // nothing to do
            }

            @Override
            protected void onValid() {
                // nothing to do
            }

            @Override
            protected boolean isValid(String newValue) {
                return true;
            }
        });

        regexEndButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                Button button = (Button) event.widget;
                configureRegexEnd(button.getSelection());
            }
        });
    }

    /**
     * The flag is stored unconditionally, but validation runs only on a real change, so a repeated
     * event with the same state causes no extra validation.
     */
    protected void configureRegexStart(boolean newValue) {
        boolean oldValue = getConfigurationGroup().getConfiguration().isRegexStart();
        getConfigurationGroup().getConfiguration().setRegexStart(newValue);

        if (oldValue != newValue) {
            getConfigurationGroup().validateConfiguration(false);
        }
    }

    protected void configureRegexEnd(boolean newValue) {
        boolean oldValue = getConfigurationGroup().getConfiguration().isRegexEnd();
        getConfigurationGroup().getConfiguration().setRegexEnd(newValue);

        if (oldValue != newValue) {
            getConfigurationGroup().validateConfiguration(false);
        }
    }

    @Override
    public IStatus showConfiguration(C config, boolean initializingState) {
        if (initializingState) {
            // This is read before the text fields are filled. A null or empty stored start means a
            // fresh configuration.
            final boolean cleanConfig = config.getStartWith() == null || config.getStartWith().isEmpty();
            // Example: a stored start of null gives cleanConfig true, so the default start is
            // built as a regex; a stored "ABC" with regex false is shown as-is and the stored flag
            // is left untouched.
            StartWithString validStartWith = getValidStartWith(cleanConfig);
            // Text.setText fires a ModifyEvent, so a default shown here also flows through the
            // modify listener into the configuration.
            startWithText.setText(validStartWith.getValue());
            endWithText.setText(getValidEndWith());
            // Only a fresh configuration takes the default's regex flag, and this happens before
            // the check box is set so that the box reflects it.
            if (cleanConfig) {
                config.setRegexStart(validStartWith.isRegExp());
            }
            regexStartButton.setSelection(config.isRegexStart());
            regexEndButton.setSelection(config.isRegexEnd());
        }
        // The status is computed whether or not this is the initializing call.
        return getStatus();
    }

    private void configureStartWith(String newValue) {
        String oldValue = getConfigurationGroup().getConfiguration().getStartWith();
        getConfigurationGroup().getConfiguration().setStartWith(newValue);

        // A null stored start never equals the new text, so the first edit after a fresh
        // configuration always triggers validation.
        if (!newValue.equals(oldValue)) {
            getConfigurationGroup().validateConfiguration(false);
        }
    }

    private void configureEndWith(String newValue) {
        C configuration = getConfigurationGroup().getConfiguration();
        String oldValue = configuration.getEndWith();
        configuration.setEndWith(newValue);

        if (!newValue.equals(oldValue)) {
            getConfigurationGroup().validateConfiguration(false);
        }
    }

    private IStatus getStatus() {
        // Only the start marker is required; an empty end marker still yields OK_STATUS.
        if (startWithText.getText().isEmpty()) {
            return new Status(IStatus.ERROR, "org.talend.transform.components.spark",
                    Messages.StartEndSignatureComposite_emptyStartWith_err);
        }

        return Status.OK_STATUS;
    }

    private StartWithString getValidStartWith(boolean forceRegExp) {
        C configuration = getConfigurationGroup().getConfiguration();
        String start = configuration.getStartWith();

        if (start == null || start.isEmpty()) {
            // When forceRegExp is true, the stored regex flag is ignored and the default is built
            // as a regular expression.
            final boolean useRegExp = forceRegExp ? true : configuration.isRegexStart();
            return FieldUtil.createDefaultStartWith(configuration.getStructureNode(), configuration.getInputRepresentation(), useRegExp);
        }

        // A stored non-empty start is kept verbatim and paired with the stored regex flag.
        return new StartWithString(start, configuration.isRegexStart());
    }

    private String getValidEndWith() {
        C configuration = getConfigurationGroup().getConfiguration();
        String end = configuration.getEndWith();

        if (end == null || end.isEmpty()) {
            // The default end depends only on the structure node and the input representation; no
            // regex choice is passed for it.
            return FieldUtil.createDefaultEndWith(configuration.getStructureNode(), configuration.getInputRepresentation());
        }

        return end;
    }

}
