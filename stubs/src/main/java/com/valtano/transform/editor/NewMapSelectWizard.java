// Stand-in for the host's core editor: the wizard that creates a map, of a kind the plug-ins register (else a map of the host)
package com.valtano.transform.editor;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

import com.valtano.transform.editor.custommap.CustomMaps;
import com.valtano.transform.editor.custommap.INewCustomMap;
import com.valtano.transform.map.MapNode;

public class NewMapSelectWizard extends NewMainNodeWizard implements INewWizard {

    private final List<INewCustomMap> _customMaps = CustomMaps.getCustomMaps();

    private MapTypePage _mapTypePage;

    public NewMapSelectWizard() {
        super(MapNode.TYPE);
        setWindowTitle("New Map");
    }

    public static void runWizard() {
        run(new NewMapSelectWizard());
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    @Override
    public void addPages() {
        if (_customMaps.isEmpty()) {
            super.addPages();
        } else {
            _mapTypePage = new MapTypePage();
            addPage(_mapTypePage);
        }
    }

    /**
     * With kinds of map registered, the wizard of the kind chosen follows.
     */
    @Override
    public boolean performFinish() {
        if (_mapTypePage == null) {
            return super.performFinish();
        }
        INewCustomMap customMap = _customMaps.get(_mapTypePage.getSelectionIndex());
        getShell().getDisplay().asyncExec(() -> run(customMap.getNewCustomMapWizard(Editor.getOrCreateEditor())));
        return true;
    }

    /** The kinds of map, by name with their description; the default kind is chosen first. */
    private class MapTypePage extends WizardPage {

        private Table _table;

        MapTypePage() {
            super("mapType");
            setTitle("Map type");
            setDescription("Choose the kind of map to create");
        }

        @Override
        public void createControl(Composite parent) {
            Composite compo = new Composite(parent, SWT.NONE);
            compo.setLayout(new GridLayout());
            _table = new Table(compo, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
            _table.setLayoutData(new GridData(GridData.FILL_BOTH));
            Label description = new Label(compo, SWT.WRAP);
            description.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            int selected = 0;
            for (INewCustomMap customMap : _customMaps) {
                new TableItem(_table, SWT.NONE).setText(customMap.getName());
                if (customMap.isDefault()) {
                    selected = _table.getItemCount() - 1;
                }
            }
            _table.select(selected);
            description.setText(_customMaps.get(selected).getDescription());
            _table.addListener(SWT.Selection, e -> description.setText(_customMaps.get(getSelectionIndex()).getDescription()));
            setControl(compo);
        }

        int getSelectionIndex() {
            return Math.max(0, _table.getSelectionIndex());
        }
    }
}
