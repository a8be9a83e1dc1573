// Stand-in for the host's results view: what a plug-in tells the results view about the execution statuses of its editor
package com.valtano.transform.editor.results;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPart;
import org.talend.transform.runtime.common.CommonExecutionStatus;
import org.talend.transform.runtime.common.DescriptionItem;
import org.talend.transform.runtime.common.StatusItem;

import com.valtano.transform.editor.Editor;

public interface ResultsPanelExtension {

    String getId();

    boolean isDefault();

    boolean isExecCtxPart(IWorkbenchPart part);

    String getDescription(Editor editor, IWorkbenchPart part);

    String getExceptionMessage(Throwable ex, boolean forUser);

    boolean isElementReason(StatusItem statusItem, DescriptionItem descriptionItem);

    Object getElement(StatusItem statusItem, DescriptionItem descriptionItem);

    String getElementType(StatusItem statusItem, DescriptionItem descriptionItem);

    String getElementPath(StatusItem statusItem, DescriptionItem descriptionItem);

    boolean canAppendExecStatus();

    boolean canShowInDialog();

    String getElementLinkLabel(Object element);

    Image getElementImage(Object element);

    CommonExecutionStatus update(CommonExecutionStatus refExecStatus, CommonExecutionStatus newExecStatus);

    void showElementInEditor(IWorkbenchPart part, Object element);

    void reset(CommonExecutionStatus executionStatus);

    <T extends StatusItem> void sort(List<T> items);

    void addStatusItemNoDuplicate(CommonExecutionStatus executionStatus, StatusItem statusItem);

    String codeToString(int code);

    CommonExecutionStatus newExecStatus(CommonExecutionStatus executionStatus);
}
