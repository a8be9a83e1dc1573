// Stand-in for the host studio's AbstractElementPropertySectionController
// (org.talend.designer.core.ui.editor.properties.controllers): the base of the controllers that draw a parameter
// of a job element in its property section and turn the user's edits into commands.
package org.talend.designer.core.ui.editor.properties.controllers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.talend.core.model.process.EParameterFieldType;
import org.talend.core.model.process.IContextManager;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.ui.properties.tab.IDynamicProperty;
import org.talend.designer.core.ui.AbstractMultiPageTalendEditor;

public abstract class AbstractElementPropertySectionController implements ISWTBusinessControllerUI {

    /** The key under which a control keeps the name of its parameter. */
    public static final String PARAMETER_NAME = "PARAMETER_NAME"; //$NON-NLS-1$

    protected static final String VARIABLE_TOOLTIP = "Variable name: "; //$NON-NLS-1$

    protected IDynamicProperty dynamicProperty;

    protected IElement elem;

    protected AbstractMultiPageTalendEditor part;

    protected Composite composite;

    protected Map<String, Object> hashCurControls;

    protected IElementParameter curParameter;

    protected EParameterFieldType paramFieldType;

    /** The contexts of the job that holds the element (set by subclasses). */
    protected IContextManager contextManager;

    protected EditionControlHelper editionControlHelper = new EditionControlHelper();

    private TabbedPropertySheetWidgetFactory widgetFactory;

    private CommandStack ownCommandStack;

    public AbstractElementPropertySectionController(IDynamicProperty dp) {
        init(dp);
    }

    public void init(IDynamicProperty dp) {
        this.dynamicProperty = dp;
        this.elem = dp.getElement();
        this.part = dp.getPart();
        this.composite = dp.getComposite();
        this.hashCurControls = dp.getHashCurControls() != null ? dp.getHashCurControls() : new HashMap<>();
    }

    public IElement getElement() {
        return elem;
    }

    protected TabbedPropertySheetWidgetFactory getWidgetFactory() {
        if (widgetFactory == null) {
            widgetFactory = new TabbedPropertySheetWidgetFactory();
        }
        return widgetFactory;
    }

    /** The command stack of the job editor; an own one when the element is not in an editor. */
    protected CommandStack getCommandStack() {
        if (part != null && part.getCommandStack() != null) {
            return part.getCommandStack();
        }
        if (ownCommandStack == null) {
            ownCommandStack = new CommandStack();
        }
        return ownCommandStack;
    }

    protected void executeCommand(Command command) {
        if (command != null) {
            getCommandStack().execute(command);
        }
    }

    /** Lets parameters be dropped on the text field; the stand-in's designer has no drag source. */
    protected void addDragAndDropTarget(Text text) {
    }

    /** Shows a new value in the text field, keeping the caret where it was when the user typed it. */
    protected void fixedCursorPosition(IElementParameter param, Text text, Object value, boolean valueChanged) {
        if (valueChanged && !text.isDisposed()) {
            int position = text.getCaretPosition();
            text.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
            text.setSelection(Math.min(position, text.getText().length()));
        }
    }

    @Override
    public boolean hasDynamicRowSize() {
        return false;
    }

    @Override
    public void setAdditionalHeightSize(int height) {
    }

    @Override
    public void dispose() {
        if (widgetFactory != null) {
            widgetFactory.dispose();
            widgetFactory = null;
        }
    }

    /** Registers the text fields of the section by parameter name. */
    protected static class EditionControlHelper {

        private final Map<String, Text> texts = new HashMap<>();

        public void register(String parameterName, Text text) {
            texts.put(parameterName, text);
        }

        public Text getText(String parameterName) {
            return texts.get(parameterName);
        }
    }
}
