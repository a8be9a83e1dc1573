/*
 * Renders a map-reference property as a read-only text field with a browse button, and keeps the
 * node parameter in step with it. createControl lays out a label, the text and the button in one
 * form row and records the text in hashCurControls. The button listener opens a repository dialog,
 * turns the chosen file into a quoted, project-relative path and runs a command that stores it.
 * That command asks the subclass, through handleMapParameterUpdate, to react before the node is
 * refreshed. refresh copies parameter values back into the text with the modify listener detached,
 * so model-to-widget updates do not loop back into commands.
 */
package org.talend.transform.components.extensions;

import java.beans.PropertyChangeEvent;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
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
import org.talend.core.model.process.AbstractNode;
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
import org.talend.transform.components.utils.ComponentUtils;
import org.talend.transform.views.dialog.MapRepositoryReviewDialog;
import org.talend.transform.views.node.TransformRepositoryNodeType;
import org.talend.transform.views.utils.TransformResourceUtil;

public abstract class MapController extends AbstractElementPropertySectionController {

    /**
     * Guards the one-time measurement in estimateRowSize; being static, the first measurement is
     * reused by every instance of every subclass.
     */
    private static boolean estimateInitialized = false;

    /**
     * Cached row height: the measured field height plus 4 pixels of padding; 0 until
     * estimateRowSize first runs.
     */
    private static int rowSize = 0;

    /**
     * @param dp The Dynamic Composite that use this controller.
     */
    public MapController(IDynamicProperty dp) {
        super(dp);
    }

    /**
     * Called by the refresh-enabled command after the new map path is stored in curParameter and
     * before UPDATE_COMPONENTS is set and the node refreshed, so implementations read the new
     * value.
     */
    protected abstract void handleMapParameterUpdate();

    public void propertyChange(PropertyChangeEvent evt) {

    }

    public Control createControl(final Composite subComposite, final IElementParameter param, final int numInRow,
            final int nbInRow, final int top, final Control lastControl) {

        // curParameter is shared with the listeners and commands below, so the button edits the
        // parameter most recently passed to this method.
        curParameter = param;
        paramFieldType = param.getFieldType();
        DecoratedField dField = new DecoratedField(subComposite, SWT.BORDER, new SelectAllTextControlCreator());
        if (param.isRequired()) {
            FieldDecoration decoration = FieldDecorationRegistry.getDefault().getFieldDecoration(
                    FieldDecorationRegistry.DEC_REQUIRED);
            dField.addFieldDecoration(decoration, SWT.RIGHT | SWT.TOP, false);
        }
        Control cLayout = dField.getLayoutControl();
        Text labelText = (Text) dField.getControl();
        // The modify listener writes each text change back as a command without refresh; refresh
        // detaches it while filling the text.
        labelText.addModifyListener(modifyListener);
        labelText.setData("PARAMETER_NAME", param.getName());
        editionControlHelper.register(param.getName(), labelText);

        cLayout.setBackground(subComposite.getBackground());

        if (elem instanceof Node) {
            labelText
                    .setToolTipText(VARIABLE_TOOLTIP + param.getVariableName());
        }
        if (!elem.isReadOnly()) {
            if (param.isRequired()) {
                labelText.addModifyListener(new ModifyListener() {

                    public void modifyText(ModifyEvent e) {

                    }
                });
            }
            labelText.setEditable(!param.isReadOnly() && !param.isRepositoryValueUsed());
        }

        // Applied after the read-only checks, so the text ends up non-editable in every case; the
        // value changes through the button or through refresh.
        labelText.setEditable(false);
        addDragAndDropTarget(labelText);

        CLabel labelLabel = getWidgetFactory().createCLabel(subComposite, param.getDisplayName());
        FormData data = new FormData();
        if (lastControl != null) {
            data.left = new FormAttachment(lastControl, 0, SWT.RIGHT);
        } else {
            // Without a preceding control the label starts at this slot's share of the row width,
            // e.g. numInRow 2 of nbInRow 3 gives (2-1)*100/3 = 33 percent.
            data.left = new FormAttachment((numInRow - 1) * 100 / nbInRow, 0);
        }
        data.top = new FormAttachment(0, top);
        labelLabel.setLayoutData(data);
        // Label width is at least 100 pixels and grows to the rendered name width plus 5, e.g. a
        // 120-pixel name gives 125.
        int currentLabelWidth = 100;
        GC gc = new GC(labelLabel);
        Point labelSize = gc.stringExtent(param.getDisplayName());
        gc.dispose();
        if (labelSize.x + 5 > currentLabelWidth) {
            currentLabelWidth = labelSize.x + 5;
        }

        Button btn = getWidgetFactory().createButton(subComposite, "", SWT.PUSH);
        btn.addSelectionListener(listenerSelection);
        btn.setImage(ImageProvider.getImage(CoreUIPlugin.getImageDescriptor("icons/dots_button.gif"))); //$NON-NLS-1$
        btn.setData("PARAMETER_NAME", param.getName());
        btn.setEnabled(!param.isReadOnly());
        data = new FormData();
        // The button's right edge closes the slot: numInRow 2 of 3 ends at 2*100/3 = 66 percent.
        data.right = new FormAttachment(numInRow * 100 / nbInRow, 0);
        data.top = new FormAttachment(0, top);
        data.height = 18;

        btn.setLayoutData(data);

        data = new FormData();
        data.right = new FormAttachment(btn, 0, SWT.LEFT);
        // The first field in a row is offset by the label width from the left edge or from the
        // previous control; later fields sit directly right of their own label.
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
        // Row height reported back is the measured field height plus 4, matching estimateRowSize.
        dynamicProperty.setCurRowSize(initialSize.y + 4);
        // refresh finds the text by parameter name here; without this entry refresh does nothing.
        hashCurControls.put(curParameter.getName(), labelText);
        return null;
    }

    SelectionListener listenerSelection = new SelectionListener() {

        public void widgetDefaultSelected(SelectionEvent e) {

        }

        public void widgetSelected(SelectionEvent e) {
            // The command is null when the dialog is cancelled or returns something other than a
            // file.
            Command cmd = createButtonCommand(e);
            executeCommand(cmd);
        }
    };

    ModifyListener modifyListener = new ModifyListener() {

        public void modifyText(final ModifyEvent e) {
            Object source = e.getSource();
            if (source instanceof Text) {
                String text = ((Text) source).getText();
                if (text == null) {
                    text = "";
                }
                // Typed text goes straight into the parameter with refresh false, so there is no
                // subclass update or node refresh; a null text is stored as empty.
                executeCommand(getCommand(false, text));
            }
        }

    };

    protected boolean isJobletContext() {
        if (elem != null) {
            // Casts elem to Node and its external node to AbstractNode, so this assumes a node
            // element whose external node has that type; returns false when no element is set.
            AbstractNode tdmComponent = (AbstractNode) ((Node) elem).getExternalNode();
            IProcess process = tdmComponent.getProcess();
            return ComponentUtils.isJobletProcess((IProcess2) process);
        }
        return false;
    }

    protected Command createButtonCommand(final SelectionEvent event) {
        final String value = (String) curParameter.getValue();
        // The stored value is quoted; quotes are removed so the dialog receives the bare path, and
        // a null value opens it with an empty path.
        String mapPathStr = value == null ? "" : TalendTextUtils.removeQuotes(value);
        MapRepositoryReviewDialog dialog =
                new MapRepositoryReviewDialog(DisplayUtils.getDefaultShell(), TransformRepositoryNodeType.HIERARCHICAL_MAPPER,
                        TransformRepositoryNodeType.MAP_TYPES, mapPathStr);

        if (dialog.open() == Window.OK) {
            Object result = dialog.getResult();
            if (result instanceof IFile) {
                Project currentProject = ProjectManager.getInstance().getCurrentProject();
                IPath path = ((IFile) result).getFullPath();
                path = new Path(TransformResourceUtil.removeFileExtension(path.toOSString()));
                // make the path relative to the project's content folder
                if (path.segment(0).equalsIgnoreCase(currentProject.getTechnicalLabel())) {
                    // Example: with technical label PROJ, PROJ/content/maps/Foo loses two segments
                    // and becomes maps/Foo; a path whose first segment differs keeps all its
                    // segments.
                    path = path.removeFirstSegments(2);
                    path = path.makeRelative();
                }
                // set node name
                ((Node) elem).setPropertyValue(EParameterName.LABEL.getName(), path.removeFileExtension().lastSegment());
                // The node label was set directly above, outside the returned command, to the last
                // segment (Foo in the example); the parameter gets the portable path in quotes,
                // "maps/Foo", and refresh true triggers the subclass update.
                return getCommand(true, TalendTextUtils.addQuotes(path.toPortableString()));
            }
        }
        return null;
    }

    private Command getCommand(final boolean refresh, final String result) {
        return new Command() {

            @Override
            public void execute() {
                // The value is stored first so handleMapParameterUpdate and the node refresh see
                // it.
                curParameter.setValue(result);
                if (refresh) {
                    handleMapParameterUpdate();
                    ((Node) elem).setPropertyValue(EParameterName.UPDATE_COMPONENTS.getName(), Boolean.TRUE);
                    ((Node) elem).checkAndRefreshNode();
                }
            }
        };
    }

    public int estimateRowSize(final Composite subComposite, final IElementParameter param) {
        // Only the first call measures, using a throwaway field on the given composite that is
        // disposed at once; later calls, for any parameter or composite, return the cached height.
        if (!estimateInitialized) {
            DecoratedField dField = new DecoratedField(subComposite, SWT.BORDER, new TextControlCreator());
            Point initialSize = dField.getLayoutControl().computeSize(SWT.DEFAULT, SWT.DEFAULT);
            dField.getLayoutControl().dispose();
            rowSize = initialSize.y + 4;
            estimateInitialized = true;
        }
        return rowSize;
    }

    public void refresh(final IElementParameter param, final boolean check) {
        String paramName = param.getName();
        Text labelText = (Text) hashCurControls.get(paramName);
        // Nothing to update if createControl has not registered a text for this parameter or its
        // widget is gone.
        if (labelText == null || labelText.isDisposed()) {
            return;
        }
        try {
            // Detaching the listener stops setText from firing modifyListener, which would
            // otherwise execute a command writing the value back into the parameter.
            labelText.removeModifyListener(modifyListener);
            Object value = param.getValue();
            boolean valueChanged = false;
            if (value == null) {
                labelText.setText("");
            } else if (!value.equals(labelText.getText())) {
                // Only a differing value is written, and valueChanged tells fixedCursorPosition
                // whether the text was replaced; a non-string value throws here and is caught
                // below.
                labelText.setText((String) value);
                valueChanged = true;
            }

            fixedCursorPosition(param, labelText, value, valueChanged);
            ((Node) elem).checkAndRefreshNode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Reattached in finally so the field keeps writing changes back even when the update
            // above failed.
            labelText.addModifyListener(modifyListener);
        }
    }

}
