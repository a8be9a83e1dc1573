/*
 * Plugs DSQL map editors and views into the shared results panel. It recognizes which workbench
 * parts own an execution context, turns status items into element references, labels and images,
 * formats exception chains, and navigates back to the map element. getElement packs a status
 * item's element id, side, path and position into a private DsqlElemItem, and getElementLinkLabel
 * and showElementInEditor later cast or check the object back to that type. Status handling is
 * minimal: a new status replaces the old one, and reset empties the item list.
 */
package org.talend.transform.dsql.map.editor.testrun.view.results;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.results.ResultsPanelExtension;
import com.valtano.transform.runtime.StatusItemImpl;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPart;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.dsql.map.editor.testrun.DsqlTestRunActivator;
import org.talend.transform.dsql.map.editor.view.AbstractDsqlMapEditorView;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.runtime.common.CommonExecutionStatus;
import org.talend.transform.runtime.common.DescriptionItem;
import org.talend.transform.runtime.common.StatusItem;

public class DsqlResultsPanelExtensionImpl implements ResultsPanelExtension {

    @Override
    public String getId() {
        return "com.valtano.transform.DsqlExecStatusContext";
    }

    @Override
    public boolean isDefault() {
        return false;
    }

    @Override
    public boolean isExecCtxPart(IWorkbenchPart part) {
        if (part instanceof DsqlMapEditorPart || part instanceof AbstractDsqlMapEditorView) {
            return true;
        }

        return false;
    }

    @Override
    public String getDescription(Editor editor, IWorkbenchPart part) {
        // A view yields a description only when it is linked to an editor; otherwise the result is
        // null, as it is for any other kind of part.
        DsqlMapEditorPart dsqlMapEditorPart = null;
        if (part instanceof DsqlMapEditorPart) {
            dsqlMapEditorPart = (DsqlMapEditorPart)part;
        } else if (part instanceof AbstractDsqlMapEditorView) {
            AbstractDsqlMapEditorView dsqlMapEditorViewPart = (AbstractDsqlMapEditorView)part;
            if (dsqlMapEditorViewPart.isLinkedToDsqlMapEditor()) {
                dsqlMapEditorPart = dsqlMapEditorViewPart.getDsqlMapEditorPart();
            }
        }

        return (dsqlMapEditorPart != null) ? dsqlMapEditorPart.getTitleToolTip() : null;
    }

    /**
     * Walks the cause chain, prefixing every link after the first with a blank line and Caused by.
     * It uses the class name when a message is null or empty and, when not for the user, puts the
     * class name and a newline before each message. For the user, a link whose whole text equals
     * the previous one is dropped: for A(x) caused by B(y) caused by C(y), the result shows x and
     * then Caused by: y only once. The first and second links never match, since only the second
     * carries the prefix.
     */
    @Override
    public String getExceptionMessage(Throwable ex, boolean forUser) {
        String message = "";
        String prevMsg = null;
        Throwable curEx = ex;
        while (curEx != null) {
            String localMessage = null;
            if (message.length() > 0) {
                localMessage = "\n\nCaused by: ";
            }

            // When not for the user, print out the type of exception thrown
            // as well as the message
            if (!forUser) {
                String causeClassName = curEx.getClass().getName();
                localMessage = (localMessage != null) ? localMessage + causeClassName : causeClassName;
                localMessage += "\n";
            }

            String causeMessage = curEx.getMessage();
            if (causeMessage == null || causeMessage.equals("")) {
                causeMessage = curEx.getClass().getName();
            }
            localMessage = (localMessage != null) ? localMessage + causeMessage : causeMessage;

            if (!forUser || prevMsg == null || !prevMsg.equals(localMessage)) {
                message += localMessage;
            }

            prevMsg = localMessage;

            curEx = curEx.getCause();
        }

        return message;
    }

    @Override
    public boolean isElementReason(StatusItem statusItem, DescriptionItem descriptionItem) {
        if (descriptionItem.getElementPath() != null) {
            return true;
        }

        return false;
    }

    /**
     * Any side value other than 1, including 0, becomes OUTPUT, which later decides which path
     * lookup showElementInEditor uses.
     */
    @Override
    public Object getElement(StatusItem statusItem, DescriptionItem descriptionItem) {
        // Side 1 is the input side
        DSQLMap.Side side = (statusItem.getSide() == 1) ? DSQLMap.Side.INPUT : DSQLMap.Side.OUTPUT;
        return new DsqlElemItem(descriptionItem.getElementId(), side, descriptionItem.getElementPath(),
                statusItem.getLineNumber(), statusItem.getColumnNumber());
    }

    @Override
    public String getElementType(StatusItem statusItem, DescriptionItem descriptionItem) {
        return null;
    }

    @Override
    public String getElementPath(StatusItem statusItem, DescriptionItem descriptionItem) {
        return descriptionItem.getElementPath();
    }

    @Override
    public boolean canAppendExecStatus() {
        return false;
    }

    @Override
    public boolean canShowInDialog() {
        return false;
    }

    @Override
    public String getElementLinkLabel(Object element) {
        // The cast assumes the element came from getElement; the link text is the element path
        // wrapped in anchor tags so that it renders as a clickable link.
        DsqlElemItem elemItem = (DsqlElemItem)element;
        return "<A>" + elemItem.getPath() + "</A>";
    }

    @Override
    public Image getElementImage(Object element) {
        return DsqlTestRunActivator.getImage("org.talend.transform.dsql.map.editor.images.testrun.dsqlMap");
    }

    @Override
    public CommonExecutionStatus update(CommonExecutionStatus refExecStatus, CommonExecutionStatus newExecStatus) {
        // Always use the new status in place of the reference one.
        return newExecStatus;
    }

    @Override
    public void showElementInEditor(IWorkbenchPart part, Object element) {
        // Unlike getDescription, this takes a view's editor part without checking whether the view
        // is linked, so a null editor part or a foreign element object ends the method silently.
        DsqlMapEditorPart editorPart = null;
        if (part instanceof DsqlMapEditorPart) {
            editorPart = (DsqlMapEditorPart)part;
        } else if (part instanceof AbstractDsqlMapEditorView) {
            editorPart = ((AbstractDsqlMapEditorView)part).getDsqlMapEditorPart();
        }

        if (editorPart == null || !(element instanceof DsqlElemItem)) {
            return;
        }

        DsqlElemItem elemItem = (DsqlElemItem)element;

        DsqlMapEditorApi editor = editorPart.getEditorApi();

        DSQLMap dsqlMap = editor.getDsqlMap();
        DSQLMapElem mapElem = (elemItem.getId() == null) ? null : dsqlMap.getMapElemById(elemItem.getId());

        // Fall back to a lookup by path
        if (mapElem == null) {
            // Input paths are resolved with the TDM-path lookup from the input root, and output
            // paths with the plain path lookup from the output root; if both the id lookup and
            // this lookup fail, nothing is selected.
            mapElem = (elemItem.getSide() == DSQLMap.Side.INPUT) ? DSQLMapModelUtils.getMapElemWithTdmPath(
                    dsqlMap.getInputMapElem(), elemItem.getPath()) : DSQLMapModelUtils.getMapElemWithPath(
                            dsqlMap.getOutputMapElem(), elemItem.getPath());
        }

        if (mapElem != null) {
            editor.setSelection(new StructuredSelection(mapElem));
        }
    }

    /**
     * Immutable reference to a map element built from a status item. The id drives the first
     * lookup in showElementInEditor, and the side and path drive the fallback.
     */
    private static class DsqlElemItem {
        private final String id;

        private final DSQLMap.Side side;

        private final String path;

        private final int line;

        private final int column;

        public DsqlElemItem(String id, DSQLMap.Side side, String path, int line, int column) {
            this.id = id;
            this.side = side;
            this.path = path;
            this.line = line;
            this.column = column;
        }

        public String getId() {
            return id;
        }

        public DSQLMap.Side getSide() {
            return side;
        }

        public String getPath() {
            return path;
        }

        public int getLine() {
            return line;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "DsqlElemItem [id=" + getId() + ", side=" + getSide() + ", path=" + getPath() + ", line=" + getLine()
                    + ", column=" + getColumn() + "]";
        }

    }

    @Override
    public void reset(CommonExecutionStatus executionStatus) {
        // For Dsql, always reset all execution status
        executionStatus.getStatusItems().clear();
    }

    @Override
    public <T extends StatusItem> void sort(List<T> items) {
    }

    @Override
    public void addStatusItemNoDuplicate(CommonExecutionStatus executionStatus, StatusItem statusItem) {
    }

    @Override
    public String codeToString(int code) {
        return StatusItemImpl.codeToString(code);
    }

    /**
     * The status passed in is returned as is rather than as a new object, so callers keep working
     * on the same instance.
     */
    @Override
    public CommonExecutionStatus newExecStatus(CommonExecutionStatus executionStatus) {
        return executionStatus;
    }
}
