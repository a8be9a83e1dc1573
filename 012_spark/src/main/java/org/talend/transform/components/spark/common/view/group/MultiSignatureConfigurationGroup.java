package org.talend.transform.components.spark.common.view.group;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.control.IUpdateSignatureListener;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.view.composite.AbstractSignatureConfigurationComposite;
import org.talend.transform.components.spark.common.view.composite.SeparatorSignatureComposite;
import org.talend.transform.components.spark.common.view.composite.SignatureTestRunComposite;
import org.talend.transform.components.spark.common.view.composite.StartEndSignatureComposite;
import org.talend.transform.signature.SignatureType;

/**
 * Creates and display the signature configuration panel
 */
public class MultiSignatureConfigurationGroup<C extends IConfiguration> extends AbstractSignatureConfigurationGroup<C> {

    //==========================================================
    // SWT components
    //==========================================================
    private Button separatorSignatureButton;
    private Button startendSignatureButton;

    private Composite stackComposite;
    private StackLayout stackLayout;

    //==========================================================
    // Signature composites
    //==========================================================
    private AbstractSignatureConfigurationComposite<C> separatorSignatureConfigurationComposite, startendSignatureConfigurationComposite;


    /**
     * Assigned in initSignatureIterationComposite. The status it reports only counts when the
     * panel's own configuration status is OK.
     */
    private SignatureTestRunComposite<C> signatureTestRunComposite;


    private SelectionAdapter selectionListener;

    private Composite signatureBtnSelComposite;
    
    /**
     * Creates the panel.
     * 
     * @param signatureUpdateListener observer of signature configuration changes
     * @param config the signature model to display
     * @param parent the parent composite.
     */
    public MultiSignatureConfigurationGroup(IUpdateSignatureListener<C> signatureUpdateListener, C config, Composite parent) {
        super(config, parent, signatureUpdateListener);

        // The widgets must exist before showConfiguration runs. With false, the buttons and the
        // stack's top control are not set yet. Only the values and the status are refreshed.
        initializePresentation();
        showConfiguration(false);
    }

    /**
     * Creates the widgets for the panel.
     */
    protected void initializePresentation() {
        setLayoutData(new GridData(GridData.FILL_BOTH));
        setLayout(new GridLayout());
        initSignatureTypeComposite();
        initSignatureConfigurationComposite();
        initSignatureIterationComposite();
    }

    /**
     * Creates signature type selection composite
     */
    private void initSignatureTypeComposite() {
        // init composite
        signatureBtnSelComposite = new Composite(this, 0);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        // Fixed 20 pixel height hint for the row of radio buttons.
        layoutData.heightHint = 20;
        signatureBtnSelComposite.setLayoutData(layoutData);
        // Three columns, one per radio button, without equal widths.
        signatureBtnSelComposite.setLayout(new GridLayout(3, false));
    }

    /**
     * Creates buttons for selecting {@link SignatureType}
     * 
     * @param parent the composite parent of the buttons
     * 
     */
    private void createSelectionButtons(Composite parent) {

        SignatureType selectedSig = getConfiguration().getSignatureType();

        SignatureType[] compatibleSignatureTypes = getConfiguration().getCompatibleSignatureTypes();
        // When no choice exists, the composite is left empty.
        boolean bShowButtons = checkIfSelButtonsNeeded(compatibleSignatureTypes);
        if (!bShowButtons) {
            // no need for selection buttons
            return;
        }

        for (SignatureType sigType : compatibleSignatureTypes) {

            switch (sigType) {
            
            case START_WITH:
            case START_END:
                // recreateSignatureSelection disposes every child first, so each rebuild creates
                // fresh buttons here.
                if (startendSignatureButton == null || startendSignatureButton.isDisposed()) {
                    startendSignatureButton = new Button(parent, SWT.RADIO);
                    startendSignatureButton.setText(Messages.THConvertFileDialog_start_endRadio);
                    startendSignatureButton.addSelectionListener(getSelectionListener());
                }
                // START_WITH and START_END share one button. Only set it while it is unselected,
                // so the second of the two types in the loop cannot clear a selection made by the
                // first.
                if (!startendSignatureButton.getSelection()) {
                    startendSignatureButton.setSelection(selectedSig.equals(sigType));
                }
                break;                
            case SEPARATOR:
                if (separatorSignatureButton == null || separatorSignatureButton.isDisposed()) {
                    separatorSignatureButton = new Button(parent, SWT.RADIO);
                    separatorSignatureButton.setText(Messages.THConvertFileDialog_separatorRadio);
                    separatorSignatureButton.addSelectionListener(getSelectionListener());
                }
                separatorSignatureButton.setSelection(selectedSig.equals(sigType));
                break;
                
            }
        }
    }

    /**
     * 
     * Checks if selection buttons need to be created
     * 
     * @param compatibleSignatureTypes compatible signature types
     * @return <code>true</code> if selection buttons need to be created else <code>false</code>
     */
    private static boolean checkIfSelButtonsNeeded(SignatureType[] compatibleSignatureTypes) {
        
        // if no signature types or there is only one signature type => no buttons
        if (compatibleSignatureTypes.length <= 1)
            return false;
        // if there is only two signature types and they are fields and fixed length OR start with and start-end => no buttons
        // because there is no selection difference between
        if (compatibleSignatureTypes.length == 2) {
            // Each of these pairs leads to a single panel or button, so there is nothing to choose
            // between.
            List<SignatureType> sigTypes = Arrays.asList(compatibleSignatureTypes);
            if ((sigTypes.contains(SignatureType.FIELDS) && sigTypes.contains(SignatureType.FIXED_LENGTH))
                    || (sigTypes.contains(SignatureType.START_WITH) && sigTypes.contains(SignatureType.START_END)))
                return false;
        }
        // in any other case => we need buttons
        return true;
    }

    /**
     * Creates all inifinite signature configuration composite
     * 
     */
    private void initSignatureConfigurationComposite() {
        stackLayout = new StackLayout();
        stackComposite = new Composite(this, 0);
        stackComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        stackComposite.setLayout(stackLayout);
        // Both panels are built up front. The StackLayout shows only the one set as topControl.
        separatorSignatureConfigurationComposite= new SeparatorSignatureComposite<C>(stackComposite, this);
        startendSignatureConfigurationComposite= new StartEndSignatureComposite<C>(stackComposite, this);
    }
    
    
    /**
     * Creates all inifinite signature iteration composite
     * 
     */
    private void initSignatureIterationComposite() {
        signatureTestRunComposite = new SignatureTestRunComposite<C>(this);
        signatureTestRunComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
    }

    /**
     * 
     * Get real listener for widget selection
     * 
     * @return listener
     */
    protected SelectionListener getSelectionListener() {
        // One shared instance, created lazily, so that removeSelectionListener in
        // recreateSignatureSelection removes the same object that was added.
        if (selectionListener == null) {
            selectionListener = new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent event) {
                    // This listener is only attached to the radio buttons, so the widget is always
                    // a Button.
                    Button button = (Button) event.widget;
                    // SWT sends selection events to the radio button losing selection as well as
                    // the one gaining it. Only the newly selected one is acted on.
                    if (button.getSelection())
                        configureSignatureType(button);
                }
            };
        }
        return selectionListener;
    }

    
    /**
     * 
     * Updates signature configuration panel to show the current configuration
     * 
     * @param bLayout if <code>true</code> the panel is re-layout.
     */
    @Override
    public void showConfiguration(boolean bLayout) {
        IStatus configStatus;
        C config = getConfiguration();

        AbstractSignatureConfigurationComposite<C> configurationComposite = null;
        // Types without a panel here return before any status is sent to the listener.
        switch (config.getSignatureType()) {
        case START_WITH:
        case START_END:
            configurationComposite = startendSignatureConfigurationComposite;
            break;
        case SEPARATOR:
            configurationComposite = separatorSignatureConfigurationComposite;
            break;
        default:
            return;
        }

        // Only a full layout rebuilds the buttons and switches the visible panel.
        if (bLayout) {
            recreateSignatureSelection();
            stackLayout.topControl = configurationComposite;
            stackComposite.layout();
        }
        configStatus = configurationComposite.showConfiguration(config, bLayout);

        IStatus testStatus = signatureTestRunComposite.showConfiguration(config, bLayout);

        IStatus finalStatus;
        // An error from the configuration panel takes precedence over the test run status.
        if (!configStatus.isOK()) {
            finalStatus = configStatus;
        }               
        else
            finalStatus = testStatus;
                
        notifyConfigurationStatus(finalStatus);
    }

    /**
     * 
     * Recreate signature selection buttons
     * 
     */
    private void recreateSignatureSelection() {
        // Disposing the buttons makes createSelectionButtons build new ones, because it checks
        // isDisposed.
        for (Control button : signatureBtnSelComposite.getChildren()) {
            ((Button) button).removeSelectionListener(getSelectionListener());
            button.dispose();
        }
        createSelectionButtons(signatureBtnSelComposite);
        // true flushes cached sizes, since the children were replaced.
        signatureBtnSelComposite.layout(true);

    }

    /**
     * 
     * Configures signature type from selected button
     * 
     * @param button signature button selected
     */
    private void configureSignatureType(Button button) {
        // Stays null if the button matches neither field.
        SignatureType newValue = null;

        // find button and corresponding signature type
        if (button == separatorSignatureButton) {
            newValue = SignatureType.SEPARATOR;
        } else if (button == startendSignatureButton) {
            // The shared button always sets START_END, even when START_WITH was configured before.
            newValue = SignatureType.START_END;
        }

        getConfiguration().setSignatureType(newValue);

        // Rebuilds the buttons, which disposes and recreates the button that fired this event.
        validateConfiguration(true);

    }


}
