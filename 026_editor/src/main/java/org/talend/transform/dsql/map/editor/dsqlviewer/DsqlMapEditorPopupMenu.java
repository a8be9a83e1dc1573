/*
 * Builds the context menu of the map editor's expression viewer, adding parameterized-expression
 * actions to the fragment menu it extends. fillPopupMenu adds the rename, parameterized-expression
 * and indent sections in that order, which fixes their order in the menu. The
 * parameterized-expression section offers rename and go-to-definition when the selection is on a
 * call to a parameterized expression. It also offers to create one when the element has an
 * unknown-function parse error whose name is found at the selection.
 */
package org.talend.transform.dsql.map.editor.dsqlviewer;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.graphics.Point;
import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.editor.common.actions.RenameParamExprCallRefAction;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.dsql.map.editor.actions.CreateParameterizedExpressionAction;
import org.talend.transform.dsql.map.editor.actions.GoToParamExprDefinitionAction;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.fragments.FragmentErrors;
import org.talend.transform.dsql.mapper.fragments.DsqlFragmentEditorPopupMenu;

public class DsqlMapEditorPopupMenu extends DsqlFragmentEditorPopupMenu
{
    public DsqlMapEditorPopupMenu(DsqlMapEditorApi mapperServices)
    {
        super(mapperServices);
    }

    @Override
    protected void fillPopupMenu(IMenuManager menuManager, DSQLMapElem mapElem, Point selectedRange)
    {
        fillPopupMenuRenameSection(menuManager, mapElem, selectedRange);
        fillPopupMenuParamExprSection(menuManager, mapElem, selectedRange);
        fillPopupMenuWithIndent(menuManager, mapElem, selectedRange);
    }

    /**
     * Casts the services back to DsqlMapEditorApi, the type the constructor requires, so the
     * navigation and create actions can be bound to the editor part.
     */
    protected DsqlMapEditorPart getEditorPart()
    {
        return ((DsqlMapEditorApi) getMapperServices()).getEditorPart();
    }

    protected void fillPopupMenuParamExprSection(IMenuManager menuManager, DSQLMapElem mapElem, Point selectedRange)
    {
        // Null when the selection is not on a parameterized expression call; in that case only the
        // unknown-function check below can add an action.
        String paramExprName = getParameterizedExpression(mapElem, selectedRange);
        if (paramExprName != null)
        {
            menuManager.add(new RenameParamExprCallRefAction(getMapperServices(), mapElem, paramExprName));

            GoToParamExprDefinitionAction goToParamExprDefAction = new GoToParamExprDefinitionAction(paramExprName);
            goToParamExprDefAction.setEditorPart(getEditorPart());
            menuManager.add(goToParamExprDefAction);
        }

        // Other actions
        FragmentErrors fragErr = getUnknownFuncFragmentErrors(mapElem);
        // Null when the element has no unknown-function parse error, so nothing more is added.
        if (fragErr != null)
        {
            Range errorRange = fragErr.getParserException().getRange();
            String unknownFuncName = getUnknowFunctionName(getDsqlScript(), errorRange, selectedRange);

            // Returning here only skips the create action, because it is the last step of this
            // section.
            if (unknownFuncName == null) // if unknown function is not found in context
                return;

            // The number of arguments the unknown call was parsed with is handed to the create
            // action along with the function name.
            int argNumber = fragErr.getParserException().getUnknownFuncArgsCount();

            CreateParameterizedExpressionAction createParamExpr = new CreateParameterizedExpressionAction(mapElem,
                                                                                                          unknownFuncName,
                                                                                                          argNumber);
            createParamExpr.setEditorPart(getEditorPart());
            menuManager.add(createParamExpr);
        }
    }
}
