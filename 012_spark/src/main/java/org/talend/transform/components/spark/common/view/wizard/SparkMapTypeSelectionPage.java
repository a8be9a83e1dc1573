/*
 * A wizard page that offers one radio button per ComponentMapType plus a "don't ask again"
 * checkbox, writing the clicked map type into the shared MapCreationSparkComponentConfiguration.
 * The page is marked complete as soon as it is built and again whenever it becomes the selected
 * page. setMapTypePreference reads the checkbox and stores either the preference matching the
 * configured map type or NONE, so it needs createControl to have run first.
 */
package org.talend.transform.components.spark.common.view.wizard;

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
import org.talend.transform.components.controller.ui.ComponentPreferences;
import org.talend.transform.components.controller.ui.MapTypePreference;
import org.talend.transform.components.maps.ComponentMapType;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.MapCreationSparkComponentConfiguration;

public class SparkMapTypeSelectionPage extends WizardPage implements IPageChangedListener {

    /**
     * Column count of the page grid; the selection group and the checkbox each span all of it so
     * they take a full row.
     */
    private static final int NUM_COLS = 6;

    private MapCreationSparkComponentConfiguration _config;
    private IWizardImageHolder _wizardImageHolder;

    /**
     * Public so code outside the page can read the checkbox; it stays null until createControl
     * runs.
     */
    public Button _rememberMyChoiceButton;

    public SparkMapTypeSelectionPage(MapCreationSparkComponentConfiguration config, IWizardImageHolder imageHolder) {
        super("MapTypeSelection"); //$NON-NLS-1$
        this._config = config;
        this._wizardImageHolder = imageHolder;

        setTitle(Messages.SparkMapTypeSelectionPage_title);
        setMessage(Messages.SparkMapTypeSelectionPage_description, IMessageProvider.INFORMATION);
    }

    public void createControl(Composite parent) {

        final int pageNumCols = NUM_COLS;
        int defaultGrpHorizontalIndent = 0;

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(pageNumCols, false);
        composite.setLayout(gl);
        GridData gd = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(gd);

        // The image holder is optional; without one the page shows only the group and the
        // checkbox.
        if (_wizardImageHolder != null) {
            _wizardImageHolder.addCurrentPanel(composite, pageNumCols);
        }

        Group selectionGroup = new Group(composite, SWT.NONE);
        GridLayout sg = new GridLayout();
        selectionGroup.setLayout(sg);

        GridData sgd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        sgd.horizontalIndent = defaultGrpHorizontalIndent;
        sgd.horizontalSpan = pageNumCols;
        selectionGroup.setLayoutData(sgd);

        // One listener is shared by every radio button; it ignores any source that is not a
        // Button.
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
        createRememberMyChoiceButton(composite);

        setPageComplete(true);
        setControl(composite);
    }

    /**
     * Radios are created in enum order, and only the first is preselected. Setting the selection
     * in code fires no SWT selection event, so the configuration keeps its current map type until
     * the user clicks a button.
     */
    private void createMapTypes(Composite composite, SelectionListener selectionListener) {
        boolean defaultSelected = false;
        // This GridData instance is shared by every radio button.
        GridData gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true);
        gridData.minimumHeight = 24;

        for (ComponentMapType mapType : ComponentMapType.values()) {
            Button btnMapType = new Button(composite, SWT.RADIO);
            btnMapType.setLayoutData(gridData);
            btnMapType.setText(mapType.getLabel() + " - " + mapType.getDescription()); //$NON-NLS-1$
            btnMapType.setData(mapType);
            btnMapType.addSelectionListener(selectionListener);
            if (!defaultSelected) {
                btnMapType.setSelection(true);
                defaultSelected = true;
            }
        }
    }

    private void createRememberMyChoiceButton(Composite composite) {
        GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
        gridData.horizontalSpan = NUM_COLS;
        _rememberMyChoiceButton = new Button(composite, SWT.CHECK);
        _rememberMyChoiceButton.setLayoutData(gridData);
        _rememberMyChoiceButton.setText(Messages.SparkMapTypeSelectionPage_dontAskAgain);
    }

    /**
     * Only buttons whose data is a ComponentMapType change the configuration; any other data is
     * ignored.
     */
    protected void handleSelection(Button source) {
        Object data = source.getData();
        if (data instanceof ComponentMapType) {
            _config.setMapType((ComponentMapType) data);
        }
    }

    @Override
    public void pageChanged(PageChangedEvent evt) {
        Object selectedPage = evt.getSelectedPage();
        // Events for other pages are ignored; on arrival here the page is marked complete and the
        // wizard buttons are refreshed.
        if (selectedPage == this) {
            setPageComplete(true);

            getWizard().getContainer().updateButtons();
        }
    }

    /**
     * Stores NONE when the checkbox is clear, which replaces any preference stored earlier. When
     * it is ticked, the stored preference is the one matching the map type in the configuration at
     * call time.
     */
    public void setMapTypePreference() {
        // Default 'remember my choice' preference
        MapTypePreference pref = MapTypePreference.NONE;

        if (_rememberMyChoiceButton.getSelection()) {
            pref = MapTypePreference.getCorrespondingPref(_config.getMapType());
        }
        ComponentPreferences.setComponentMapTypePreference(pref);
    }

}
