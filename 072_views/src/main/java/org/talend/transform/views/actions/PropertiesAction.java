/*
 * Shows properties for a single selected repository file or node. init records the shell and the
 * selection, and doRun then chooses how to show the properties. Files with a main node in the
 * editor runtime, and BaseNodes, use the node's own properties UI. Sample data files open the
 * inner dialog, which picks a representation type and stores it as a persistent resource property.
 * DSQL map files open the standard Eclipse property dialog through a fixed selection provider.
 */
package org.talend.transform.views.actions;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.GuiAppEditor;
import com.valtano.transform.ResourceProperties;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.struct.RepTypeNode;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.transform.dsql.common.CommonDsqlMapUtils;
import org.talend.transform.views.Messages;
import org.talend.transform.views.node.TransformRepositoryNodeType;
import org.talend.transform.views.utils.TransformResourceUtil;

/**
 * Action for showing the properties of a selected resource.
 */
public class PropertiesAction extends AbstractTransfromBaseAction implements IShellProvider {

    /**
     * Parent shell for the dialogs; set in init and also handed to the Eclipse property dialog
     * through IShellProvider.
     */
    private Shell shell;

    /**
     * Creates a new instance of the receiver.
     */
    public PropertiesAction() {
        super();
        setText(Messages.PropertiesAction_properties_menu);
    }

    @Override
    protected void doRun() {
        // Uses the selection stored by init, and only its first element.
        Object obj = selection.getFirstElement();
        Object o = null;
        if (obj instanceof IFile) {
            // A file the editor runtime handles is shown through its main node, if one exists.
            o = Editor.getOrCreateEditor().getRuntime().findMainNode((IFile) obj);
        } else if (obj instanceof BaseNode) {
            o = (BaseNode) obj;
        }

        if (o != null) {
            ((BaseNode) o).uiProperties();
        } else if (obj instanceof IFile) {
            ERepositoryObjectType type = TransformResourceUtil.getType((IFile) obj);
            if (TransformRepositoryNodeType.SAMPLE_DATA == type) {
                PropertySheetDialog dialog = new PropertySheetDialog(shell, Messages.PropertiesAction_propertiesTitle,
                        (IFile) obj, false);
                dialog.open();
            } else if (CommonDsqlMapUtils.isDsqlMap((IFile) obj)) {
                showPropertySheet((IFile) obj);
            }

        }
    }

    /**
     * Enables the action for exactly one element, which must be an IFile or a BaseNode; a BaseNode
     * defers to its type node's isAllowProperties flag, and report files are excluded.
     */
    public void init(TreeViewer viewer, IStructuredSelection sel) {
        if (viewer != null) {
            shell = viewer.getTree().getShell();
        } else {
            shell = DisplayUtils.getDefaultShell(true);
        }
        selection = sel;
        if (sel.size() != 1) {
            setEnabled(false);
            return;
        }
        Object obj = sel.getFirstElement();
        if (!(obj instanceof IFile) && !(obj instanceof BaseNode)) {
            setEnabled(false);
            return;
        }
        if (obj instanceof BaseNode) {
            setEnabled(((BaseNode) obj).getBaseTypeNode().isAllowProperties());
            return;
        }
        // reports have no properties
        if (obj instanceof IFile && TransformRepositoryNodeType.REPORTS == TransformResourceUtil.getType((IFile) obj)) {
            setEnabled(false);
            return;
        }
        setEnabled(true);
    }

    /**
     * Modal dialog that lists the representation types offered by the runtime and saves the chosen
     * type's number on the file as the REP_NODE_TYPE persistent property.
     */
    public class PropertySheetDialog extends TrayDialog {

        /**
         * When true, the OK button is disabled, so nothing can be saved.
         */
        boolean _readOnly;

        /** Dialog title */
        String _title;

        IFile _resource;

        Image _icon;

        /**
         * Representation types in list order: row i of _docRepList shows the description of
         * element i, and okPressed relies on that match.
         */
        List<BaseTypeNode> _repTypes;

        org.eclipse.swt.widgets.List _docRepList;

        GuiAppEditor _editor;

        protected PropertySheetDialog(Shell parentShell, String title, IFile resource, boolean readOnly) {
            super(parentShell);
            _readOnly = readOnly;
            _title = title;
            _resource = resource;
            // The global editor is cast to the GUI editor type; its runtime supplies the types and
            // the project properties.
            _editor = (GuiAppEditor) AppEditorHelper.getEditor();
            setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setText(_title);
            shell.setImage(_icon);

        }

        @Override
        protected Control createDialogArea(Composite parent) {

            Composite composite = new Composite(parent, SWT.NONE);
            GridLayout layout = new GridLayout();
            composite.setLayout(layout);

            Label typeLabel = new Label(composite, SWT.NONE);
            typeLabel.setText(Messages.TransformPropertiesPage_SelectRep);

            // The representation types come from the type node that the runtime returns for this
            // fixed number.
            RepTypeNode repType = (RepTypeNode) (Object) _editor.getRuntime().getType(172);
            _repTypes = repType.getAvailableReps();

            _docRepList = new org.eclipse.swt.widgets.List(composite, SWT.BORDER);
            GridData gonData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
            _docRepList.setLayoutData(gonData);

            int len = _repTypes.size();

            for (int i = 0; i < len; i++) {
                _docRepList.add(_repTypes.get(i).getDescription());

            }

            String repTypeStr = null;

            try {
                repTypeStr = _editor.getRuntime().getProjectProperties()
                        .getPersistentProperty(_resource, ResourceProperties.REP_NODE_TYPE);
            } catch (CoreException e) {
                ExceptionHandler.process(e);
            }

            // When no property is stored, the list is left with no selection.
            if (repTypeStr == null) {
                return composite;
            }

            // The stored string is the type number saved by okPressed; the matching row is found
            // by identity with the runtime's type object.
            BaseTypeNode type = _editor.getRuntime().getType(Integer.parseInt(repTypeStr));

            len = _repTypes.size();

            for (int i = 0; i < len; i++) {
                if (_repTypes.get(i) == type) {
                    _docRepList.select(i);
                }
            }
            return composite;
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            Button b = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
            b.setEnabled(!_readOnly);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }

        @Override
        protected void okPressed() {

            try {
                // With no row chosen, the stored property is left unchanged; choosing row 2, for
                // example, stores the type number of _repTypes.get(2) as a decimal string.
                int selectionIndex = _docRepList.getSelectionIndex();
                if (selectionIndex != -1) {
                    _editor.getRuntime()
                            .getProjectProperties()
                            .setPersistentProperty(_resource, ResourceProperties.REP_NODE_TYPE,
                                    Integer.toString(_repTypes.get(selectionIndex).getTypeNumber()));

                }
            } catch (CoreException e) {
                // A failure to store the property is reported, and the dialog still closes.
                ExceptionHandler.process(e);

            }
            super.okPressed();
        }

    }

    /**
     * Opens the Eclipse property dialog for a file that does not come from the current viewer
     * selection.
     */
    public void showPropertySheet(final IFile file) {
        // Create a selection provider that returns our file as the selection.
        // Eclipse uses this selection to find out what plugin to use for showing properties.
        ISelectionProvider selectionProvider = new ISelectionProvider() {

            // The listener methods and setSelection do nothing, because the selection is always
            // this one file.
            @Override
            public void addSelectionChangedListener(ISelectionChangedListener listener) {
            }

            @Override
            public ISelection getSelection() {
                return new StructuredSelection(file);
            }

            @Override
            public void removeSelectionChangedListener(ISelectionChangedListener listener) {
            }

            @Override
            public void setSelection(ISelection selection) {
            }

        };
        // Create the "Properties" popup menu item. The popup menu item is not
        // inserted into
        // a menu manager so we cannot trigger the action by sending menu events.
        // The whole reason for the selection provider is that we need to
        // simulate selection so the action knows what properties to show.
        // Then we create the dialog manually and open it.
        PropertyDialogAction action = new PropertyDialogAction(this, selectionProvider);
        // A null dialog is skipped.
        Dialog dialog = action.createDialog();
        if (dialog != null) {
            dialog.open();
        }
    }

    /**
     * Supplies the shell chosen in init to the property dialog action.
     */
    public Shell getShell() {
        return shell;
    }
}
