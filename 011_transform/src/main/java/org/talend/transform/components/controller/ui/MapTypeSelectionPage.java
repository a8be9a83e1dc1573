package org.talend.transform.components.controller.ui;

import com.valtano.gui.wizard.IWizardImageHolder;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.talend.transform.component.thmap.MapCreationComponentConfiguration;
import org.talend.transform.component.thmap.Messages;
import org.talend.transform.components.maps.ComponentMapType;

/**
 * The wizard page responsible for setting the map type.<br>
 * It just make the user choose the needed map Type.<br>
 * The page is always complete since it's mandatory to choose a map type in the wizard. Choosing a type modifies also
 * the wizard configuration object.<br>
 * When reached, the first map type is selected by default.
 */
public class MapTypeSelectionPage extends WizardPage implements IPageChangedListener {

    /**
     * Column count of the page grid. The selection group and the checkbox span all columns, so
     * each takes the full width.
     */
    private static final int NUM_COLS = 6;

    /**
     * Updated directly on every radio selection; this page keeps no map type of its own.
     */
    private MapCreationComponentConfiguration _config;
    /**
     * Optional. When it is null, no image panel is added.
     */
    private IWizardImageHolder _wizardImageHolder;
    /** Checkbox for changing the default behavior when creating a new configuration. */
    public Button _rememberMyChoiceButton;

    public MapTypeSelectionPage(MapCreationComponentConfiguration config, 
                                IWizardImageHolder wizardImageHolder) {
        super("MapTypeSelection");
        _config = config;
        _wizardImageHolder = wizardImageHolder;
        setTitle(Messages.THMapMapTypeSelectionPage_Title);
        setMessage(Messages.THMapMapTypeSelectionPage_Message, IMessageProvider.INFORMATION);
    }

    /**
     * COMPLIES TO THE WIZARD INTERFACE
     */
    @Override
    public void createControl(Composite parent) {
        int pageNumCols = NUM_COLS;
        int defaultGrpHorizontalIndent = 0;
        
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(pageNumCols, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // When present, the image holder adds its panel using the same column count as the page
        // grid.
        if (_wizardImageHolder!=null) {
            _wizardImageHolder.addCurrentPanel(composite, pageNumCols);
        }
        
        {
            Group selectionGroup = new Group(composite, SWT.NONE);
            selectionGroup.setLayout(new GridLayout());
            
            GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
            gridData.horizontalIndent = defaultGrpHorizontalIndent;
            gridData.horizontalSpan = pageNumCols;
            selectionGroup.setLayoutData(gridData);
            
            // One listener is shared by all radio buttons. It reads the map type from each
            // button's data, so it ignores sources that are not buttons.
            SelectionListener selectionListener = new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    Object source = e.getSource();
                    if (source instanceof Button) {
                        handleSelection((Button) source);
                    }
                }
            };
            
            createMapTypes(selectionGroup, selectionListener);
        }
        createRememberMyChoiceButton(composite);

        // Complete from the start, because one radio button is always selected.
        setPageComplete(true);

        setControl(composite);
    }
    
    private void createMapTypes(Composite composite, SelectionListener selectionListener) {
        boolean defaultSelected = false;
        GridData gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true);
        gridData.minimumHeight = 24;
        for (ComponentMapType mapType: ComponentMapType.values()) {
            Button btnMapType = new Button(composite, SWT.RADIO);
            btnMapType.setLayoutData(gridData);
            btnMapType.setText(mapType.getLabel() + " - " + mapType.getDescription());
            
            // handleSelection reads the map type back from this data.
            btnMapType.setData(mapType);
            btnMapType.addSelectionListener(selectionListener);

            // Only the first constant in declaration order is preselected. setSelection raises no
            // selection event, so _config keeps its own map type until the user clicks a button.
            if (!defaultSelected) {
                // this is the default select
                btnMapType.setSelection(true);
                defaultSelected = true;
            }
        }
        
    }
    

    private void createRememberMyChoiceButton(Composite composite) {

        GridData gridData;
        // Now an "always use this" checkbox
        gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
        gridData.horizontalSpan = NUM_COLS;
        // Null until createControl runs; setMapTypePreference depends on it.
        _rememberMyChoiceButton = new Button(composite, SWT.CHECK);
        _rememberMyChoiceButton.setLayoutData(gridData);
        _rememberMyChoiceButton.setText(Messages.THMapMapTypeSelectionPage_RememberChoice);
        
    }

    /**
     * Action handler after a selection occurred.
     */
    protected void handleSelection(Button source) {
        Object data = source.getData();
        // Buttons without a ComponentMapType in their data leave the configuration unchanged.
        if (data instanceof ComponentMapType) {
            _config.setMapType((ComponentMapType) data);
        }
    }

    /**
     * COMPLIES TO IPageChangedListener INTERFACE<br>
     * ({@link #createControl(Composite)} has to be previously called)
     */
    @Override
    public void pageChanged(PageChangedEvent evt) {
        Object selectedPage = evt.getSelectedPage();
        // Reacts only when this page becomes the selected one. It re-asserts completion and
        // refreshes the wizard buttons.
        if (selectedPage == this) {
            // always page complete!
            setPageComplete(true);
            // Requires the page to be added to a wizard that has a container.
            getWizard().getContainer().updateButtons();
        }
    }
    
    
    /**
     * If {@link #_rememberMyChoiceButton} is checked => sets the map type preference with the
     * map type selected previously in this page. If it's not checked, the map type preference
     * is set to {@link MapTypePreference#NONE}.
     */
    public void setMapTypePreference() {
        MapTypePreference pref = MapTypePreference.NONE;
        // Requires createControl to have run, otherwise the checkbox is null.
        if (_rememberMyChoiceButton.getSelection()) {
            // Since the user asked to remember this map choice
            // => store the preference
            // => no need to prompt the map type selection page on next creations
            pref = MapTypePreference.getCorrespondingPref(_config.getMapType());
        }
        // Always writes the preference, so leaving the box unchecked resets any earlier remembered
        // choice to NONE.
        ComponentPreferences.setComponentMapTypePreference(pref);
    }
}
