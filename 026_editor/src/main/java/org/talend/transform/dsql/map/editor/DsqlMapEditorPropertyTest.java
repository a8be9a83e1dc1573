/*
 * Reports whether the workbench's active editor is a DsqlMapEditorPart, for use as a property test
 * in expression-based enablement or visibility.
 */
package org.talend.transform.dsql.map.editor;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DsqlMapEditorPropertyTest extends PropertyTester
{

    /**
     * The property will be present only if a Dsql Map Editor is currently active
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // The receiver, property name, arguments and expected value are never consulted; only the
        // active editor of the active page decides the result.
        IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage activePage = activeWindow.getActivePage();
        IEditorPart activeEditor = activePage.getActiveEditor();
        return activeEditor instanceof DsqlMapEditorPart;
    }

}
