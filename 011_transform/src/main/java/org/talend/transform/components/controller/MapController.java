/*
 * Provides the property-sheet control for a component parameter that holds a map path. The control
 * is a text field the user cannot type into, a label and a "..." button. The button opens a
 * repository dialog of hierarchical mapper maps, trims the chosen file's path, quotes it and
 * stores it through a command that also flags components for update and refreshes the node. Text
 * edits go through modifyListener, which stores the raw text with no refresh. refresh() copies the
 * parameter value back into the field with that listener detached. The estimated row height is
 * measured once and cached in static fields shared by every instance.
 */
package org.talend.transform.components.controller;

import com.valtano.base.BaseTypeNode;

import java.beans.PropertyChangeEvent;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.fieldassist.DecoratedField;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.fieldassist.TextControlCreator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.core.model.general.Project;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IProcess;
import org.talend.core.model.process.IProcess2;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.core.ui.CoreUIPlugin;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.ui.editor.properties.controllers.AbstractElementPropertySectionController;
import org.talend.designer.core.ui.editor.properties.controllers.creator.SelectAllTextControlCreator;
import org.talend.repository.ProjectManager;
import org.talend.transform.component.thmap.MapperComponent;
import org.talend.transform.components.utils.ComponentUtils;
import org.talend.transform.views.dialog.MapRepositoryReviewDialog;
import org.talend.transform.views.node.TransformRepositoryNodeType;

public class MapController extends AbstractElementPropertySectionController {

    /**
     * Static, so it is shared by all instances: after the first estimateRowSize call, rowSize is
     * reused without measuring again.
     */
    private static boolean estimateInitialized = false;

    private static int rowSize = 0;

    public MapController(IDynamicProperty dp) {
        super(dp);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    @Override
    public Control createControl(Composite subComposite, final IElementParameter param, final int numInRow,
            final int nbInRow, final int top, Control lastControl) {
        // The button and edit commands act on curParameter, so they act on the parameter this
        // controller last built a control for.
        curParameter = param;
        paramFieldType = param.getFieldType();

        DecoratedField dField = null;

        dField = new DecoratedField(subComposite, SWT.BORDER, new SelectAllTextControlCreator());

        if (param.isRequired()) {
            // Decoration to bind
            FieldDecoration decoration = FieldDecorationRegistry.getDefault().getFieldDecoration("DEC_REQUIRED"); //$NON-NLS-1$
            dField.addFieldDecoration(decoration, SWT.TOP | SWT.RIGHT, false);
        }

        Control cLayout = dField.getLayoutControl();

        Text labelText = (Text) dField.getControl();
        // refresh() removes and re-adds this same listener instance, so it must be the shared
        // field and not a new listener.
        labelText.addModifyListener(modifyListener);

        labelText.setData("PARAMETER_NAME", param.getName()); //$NON-NLS-1$
        editionControlHelper.register(param.getName(), labelText);

        cLayout.setBackground(subComposite.getBackground());

        if (elem instanceof Node) {
            labelText.setToolTipText(VARIABLE_TOOLTIP + param.getVariableName());
        }

        if (!elem.isReadOnly()) {
            if (param.isRequired()) {
                labelText.addModifyListener(new ModifyListener() {

                    @Override
                    public void modifyText(final ModifyEvent e) {
                    }
                });
            }
            labelText.setEditable(!param.isReadOnly() && !param.isRepositoryValueUsed());
        }

        // Applied after the check above, so the field always ends up non-editable; its value
        // changes only through the button command or refresh().
        labelText.setEditable(false);

        addDragAndDropTarget(labelText);

        CLabel labelLabel = getWidgetFactory().createCLabel(subComposite, param.getDisplayName());
        FormData data = new FormData();
        if (lastControl != null) {
            data.left = new FormAttachment(lastControl, 0, SWT.RIGHT);
        } else {
            // Integer percentage of the row width: numInRow 2 of nbInRow 3 gives (1*100)/3 = 33
            // percent.
            data.left = new FormAttachment((numInRow - 1) * 100 / nbInRow, 0);
        }
        data.top = new FormAttachment(0, top);
        labelLabel.setLayoutData(data);

        int currentLabelWidth = 100;

        GC gc = new GC(labelLabel);

        Point labelSize = gc.stringExtent(param.getDisplayName());

        gc.dispose();
        // The label width is at least 100 pixels; a display name measuring 120 pixels gives 125,
        // allowing 5 pixels of padding.
        if (labelSize.x + 5 > currentLabelWidth) {
            currentLabelWidth = labelSize.x + 5;
        }

        Button btn = getWidgetFactory().createButton(subComposite, "", SWT.PUSH); //$NON-NLS-1$
        btn.addSelectionListener(listenerSelection);
        btn.setImage(ImageProvider.getImage(CoreUIPlugin.getImageDescriptor("icons/dots_button.gif"))); //$NON-NLS-1$
        btn.setData("PARAMETER_NAME", param.getName()); //$NON-NLS-1$
        btn.setEnabled(!param.isReadOnly());

        data = new FormData();
        // The button's right edge is at this cell's share of the row: numInRow 2 of 3 gives 200/3
        // = 66 percent.
        data.right = new FormAttachment(numInRow * 100 / nbInRow, 0);
        data.top = new FormAttachment(0, top);
        data.height = 28 - 10;
        btn.setLayoutData(data);

        data = new FormData();
        data.right = new FormAttachment(btn, 0, SWT.LEFT);

        // The first control in a row leaves room for the measured label width, counted from
        // lastControl or from the left edge; later controls start right after their own label.
        if (numInRow == 1) {
            if (lastControl != null) {
                data.left = new FormAttachment(lastControl, currentLabelWidth);
            } else {
                data.left = new FormAttachment(0, currentLabelWidth);
            }
        } else {
            data.left = new FormAttachment(labelLabel, 0, SWT.RIGHT);
        }

        data.top = new FormAttachment(0, top);

        cLayout.setLayoutData(data);

        Point initialSize = dField.getLayoutControl().computeSize(SWT.DEFAULT, SWT.DEFAULT);

        // Uses the same "preferred height plus 4" rule as estimateRowSize, so the estimate and the
        // real row agree.
        dynamicProperty.setCurRowSize(initialSize.y + 4);

        // refresh() finds the text field by parameter name in this map.
        hashCurControls.put(curParameter.getName(), labelText);

        return null;
    }

    SelectionListener listenerSelection = new SelectionListener() {

        @Override
        public void widgetDefaultSelected(final SelectionEvent e) {
        }

        @Override
        public void widgetSelected(final SelectionEvent e) {
            // createButtonCommand yields null when the dialog is cancelled or nothing usable is
            // chosen.
            Command cmd = createButtonCommand(e);
            executeCommand(cmd);
        }
    };

    ModifyListener modifyListener = new ModifyListener() {

        @Override
        public void modifyText(final ModifyEvent e) {
            Object source = e.getSource();
            if (source instanceof Text) {
                String text = ((Text) source).getText();

                if (text == null) {
                    text = ""; //$NON-NLS-1$
                }

                // Typed text is stored as is, with refresh false, so the node is not re-checked on
                // each keystroke.
                executeCommand(getCommand(false, text));
            }
        }

    };

    /*
     * whether the process owning this component is a joblet
     */
    protected boolean isJobletContext() {
      if (elem != null) {
          // Assumes elem is a Node whose external node is a MapperComponent; any other type makes
          // this cast throw ClassCastException.
          MapperComponent mapperComponent = (MapperComponent) ((Node)elem).getExternalNode();
          IProcess process = mapperComponent.getProcess();
          return ComponentUtils.isJobletProcess((IProcess2)process);   
      }
      return false;
    }
    
    protected Command createButtonCommand(final SelectionEvent e) {
        String value = (String) curParameter.getValue();

        // The stored value is quoted, so the quotes are removed before the path is handed to the
        // dialog; a null value opens it with an empty path.
        String mapPathStr = value == null ? "" : TalendTextUtils //$NON-NLS-1$
                .removeQuotes(value);

        MapRepositoryReviewDialog dialog = new MapRepositoryReviewDialog(DisplayUtils.getDefaultShell(),
                TransformRepositoryNodeType.HIERARCHICAL_MAPPER, TransformRepositoryNodeType.MAPS, mapPathStr);
        if (dialog.open() == Window.OK) {
            Object result = dialog.getResult();
            if (result instanceof IFile) {
                Project currentProject = ProjectManager.getInstance().getCurrentProject();
                IPath p = ((IFile) result).getFullPath();
                p = BaseTypeNode.removeExtensionStatic(p);
                // Example: if p is /ABC/maps/sub/m and the project's technical label is abc, the
                // match ignores case and p becomes sub/m. In a joblet, or for a file in another
                // project, the full path is kept.
                if (!isJobletContext() && p.segment(0).equalsIgnoreCase(currentProject.getTechnicalLabel())) {
                    p = p.removeFirstSegments(2);
                    p = p.makeRelative();
                }

                // The path is stored quoted, with '/' separators from toPortableString, and
                // refresh is true so the node is rebuilt on execute.
                Command command = getCommand(true, TalendTextUtils.addQuotes(p.toPortableString()));
                if (elem != null) {
                    MapperComponent mapperComponent = (MapperComponent) ((Node)elem).getExternalNode();
                    // This runs when the command is built, before it is executed.
                    mapperComponent.setIsInitialSetup(false);  
                }
                return command;

            }
        }
        return null;
    }

    /**
     * Builds a command that captures result at creation. Executing it sets the parameter value
     * and, when refresh is true, also sets UPDATE_COMPONENTS to true and re-checks the node.
     */
    private Command getCommand(final boolean refresh, final String result) {
        return new Command() {

            @Override
            public void execute() {
                curParameter.setValue(result);
                if (refresh) {
                    ((Node) elem).setPropertyValue(EParameterName.UPDATE_COMPONENTS.getName(), Boolean.TRUE);
                    ((Node) elem).checkAndRefreshNode();
                }
            }
        };
    }

    @Override
    public int estimateRowSize(Composite subComposite, IElementParameter param) {
        // Measures a throwaway text field that is disposed at once. Later calls return the cached
        // value, whatever subComposite or param they pass.
        if (!estimateInitialized) {
            DecoratedField dField = new DecoratedField(subComposite, SWT.BORDER, new TextControlCreator());
            Point initialSize = dField.getLayoutControl().computeSize(SWT.DEFAULT, SWT.DEFAULT);
            dField.getLayoutControl().dispose();
            rowSize = initialSize.y + 4;
            estimateInitialized = true;
        }

        return rowSize;
    }

    @Override
    public void refresh(final IElementParameter param, final boolean check) {
        String paramName = param.getName();
        Text labelText = (Text) hashCurControls.get(paramName);
        // Does nothing if no control was built for this parameter or the control is already
        // disposed.
        if (labelText == null || labelText.isDisposed()) {
            return;
        }
        try {
            // Detaching stops the setText calls below from firing modifyListener, which would
            // write the value straight back as a new command.
            labelText.removeModifyListener(modifyListener);
            Object value = param.getValue();
            boolean valueChanged = false;
            // A null value shows as empty text and leaves valueChanged false.
            if (value == null) {
                labelText.setText(""); //$NON-NLS-1$
            } else if (!value.equals(labelText.getText())) {

                // The cast assumes a String value; any other type throws, and the catch below only
                // prints the exception.
                labelText.setText((String) value);
                valueChanged = true;
            }

            fixedCursorPosition(param, labelText, value, valueChanged);

            ((Node) elem).checkAndRefreshNode();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the try/catch, so the listener is restored even when the update failed.
        labelText.addModifyListener(modifyListener);
    }

}
