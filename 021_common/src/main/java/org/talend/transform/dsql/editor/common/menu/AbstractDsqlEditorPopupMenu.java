/*
 * Finds what a selection in a DSQL viewer points at, for subclasses that supply the script,
 * fragments, variables and map context through the abstract getters. A selection is a Point whose
 * x is the start offset and y the length, with 0 meaning a bare caret. The token lookups work only
 * on elements that have a MODEL fragment node. They match a token of a given type, or a "$"
 * reference whose root variable is defined. Other lookups match a group-as alias range or the text
 * covered by an unknown-function parser error. findVariable chains the two variable lookups.
 */
package org.talend.transform.dsql.editor.common.menu;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Point;
import org.talend.maplang.el.parser.ParserExceptionType;
import org.talend.maplang.el.parser.Range;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.context.DsqlMapContext;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.context.InputGroupByContext;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;
import org.talend.transform.dsql.map.services.fragments.FragmentErrors;
import org.talend.transform.dsql.map.services.fragments.FragmentModel;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.map.services.variables.DsqlVariables;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.viewer.menu.AbstractDocViewerPopupMenu;

/**
 * Base of the context menus of the DSQL editors' viewers: finds what the selection is on (a
 * variable, a parameterized expression call, a group alias, an unknown function) for the entries
 * that the editors add.
 */
public abstract class AbstractDsqlEditorPopupMenu extends AbstractDocViewerPopupMenu {

    protected abstract DsqlScript getDsqlScript();

    protected abstract DsqlFragments getDsqlFragments();

    protected abstract DsqlVariables getDsqlVariables();

    protected abstract DsqlMapContext getDsqlMapContext();

    /**
     * @return the variable name if selection in editor is a variable, null otherwise
     */
    protected String getVariable(DSQLMapElem mapElem, Point selectedRange) {
        return getToken(mapElem, selectedRange, 2);
    }

    /**
     * @return the parameterized expression name if selection in editor is a parameterized expression name, null otherwise
     */
    protected String getParameterizedExpression(DSQLMapElem mapElem, Point selectedRange) {
        return getToken(mapElem, selectedRange, 6);
    }

    /**
     * @return the image of the selected token if it has the given type, null otherwise
     */
    protected String getToken(DSQLMapElem mapElem, Point selectedRange, int type) {
        // A caret selection takes the token under x. A longer one must begin and end in the same
        // token: for x=10, y=4 the tokens at offsets 10 and 13 are compared, so a selection that
        // spans two tokens gives null.
        String image = null;
        if (getDsqlFragments().hasFragmentNode(mapElem, FragmentType.MODEL)) {
            DocToken token1 = getDsqlScript().getTokenAtOffset(selectedRange.x);
            if (token1 != null && token1.getType() == type) {
                if (selectedRange.y == 0) {
                    image = token1.getImage();
                } else {
                    // x + y - 1 is the last selected character; x + y would already be past the
                    // selection.
                    DocToken token2 = getDsqlScript().getTokenAtOffset(selectedRange.x + selectedRange.y - 1);
                    if (token1 == token2) {
                        image = token1.getImage();
                    }
                }
            }
        }
        return image;
    }

    /**
     * @return the variable name if selected token correspond to reference of a known variable name, null
     *         otherwise
     */
    protected String getVariableReferenceIndexed(DSQLMapElem mapElem, Point selectedRange) {
        String image = null;
        if (getDsqlFragments().hasFragmentNode(mapElem, FragmentType.MODEL)) {
            DocToken token1 = getDsqlScript().getTokenAtOffset(selectedRange.x);
            if (token1 != null && token1.getType() == 1) {
                image = token1.getImage();
                // Only "$" tokens can name a variable; any other image of this type gives null,
                // not the raw image.
                if (image.startsWith("$")) { //$NON-NLS-1$

                    // can contain a reference
                    String variableParent = image;

                    // The index is cut before the member path, so "$rows[2].name" becomes "$rows"
                    // and "$a.b" becomes "$a"; only this root name is checked against the defined
                    // variables.
                    if (variableParent.contains("[")) { //$NON-NLS-1$
                        variableParent = image.substring(0, image.indexOf("[")); //$NON-NLS-1$
                    }
                    if (variableParent.contains(".")) { //$NON-NLS-1$
                        variableParent = variableParent.substring(0, variableParent.indexOf(".")); //$NON-NLS-1$
                    }
                    if (getDsqlVariables().isDefined(variableParent)) {
                        return variableParent;
                    }
                    return null;
                }
                return null;
            }
        }
        // Reached only when no matching token was found, so image is still null here.
        return image;
    }

    /**
     * Looks only at direct input contexts that are group-by contexts with a group-as clause. It
     * returns the alias of the first one whose alias range contains the selection, or null.
     */
    protected String getGroupAsAlias(DSQLMapElem mapElem, Point selectedRange) {
        if (getDsqlMapContext().hasDirectInputContext(mapElem)) {
            List<InputDsqlMapContext> contexts = getDsqlMapContext().getAllDirectInputContexts(mapElem);
            List<InputGroupByContext> groupAsContexts = contexts.stream()
                    .filter(c -> c.isGroupBy() && ((InputGroupByContext) c).hasGroupAs()).map(c -> (InputGroupByContext) c)
                    .collect(Collectors.toList());
            for (InputGroupByContext groupAsCtx : groupAsContexts) {
                Range groupAsAliasRange = groupAsCtx.getGroupAsAliasRange();
                if (isSelectionInsideRange(getDsqlScript(), selectedRange, groupAsAliasRange)) {
                    return groupAsCtx.getGroupAs();
                }
            }
        }
        return null;
    }

    /**
     * Returns the MODEL fragment's errors only when their parser exception is an unknown function;
     * a missing model, missing errors or any other exception type give null.
     */
    protected FragmentErrors getUnknownFuncFragmentErrors(DSQLMapElem mapElem) {
        FragmentModel fragmentModel = getDsqlFragments().getFragmentModel(mapElem);
        if (fragmentModel == null) {
            return null;
        }

        FragmentErrors fragErr = fragmentModel.getFragmentErrors(FragmentType.MODEL);
        if (fragErr != null && fragErr.hasParserException()
                && fragErr.getParserException().getType() == ParserExceptionType.UNKNOWN_FUNCTION) {
            return fragErr;
        }
        return null;
    }

    protected String getUnknowFunctionName(DsqlScript script, Range errorRange, Point selectedRange) {
        int offset = DsqlMapServicesUtils.getOffset(getDsqlScript(), errorRange.getBeginLocation());
        // The length is taken from columns alone and the end column is inclusive, so begin column
        // 5 and end column 9 give 5 characters.
        int length = errorRange.getEndLocation().getColumn() - errorRange.getBeginLocation().getColumn() + 1;
        // check if selected range is inside the range given by unknown function exception
        if (selectedRange.x < offset || selectedRange.x > offset + length
                || selectedRange.x + selectedRange.y > offset + length) {
            // With offset 20 and length 5, a selection x=22, y=3 ends at 25 and is accepted; x=19
            // or x=22, y=4 is rejected.
            return null;
        }
        // The name is cut from the viewer script's full text, over the same offset range that was
        // checked above.
        return getDsqlScript().get().substring(offset, offset + length);
    }

    /**
     * A whole variable token is tried first; if there is none, an indexed or member reference
     * falls back to its defined root variable.
     */
    protected String findVariable(DSQLMapElem mapElem, Point selectedRange) {
        String variable = getVariable(mapElem, selectedRange);
        return variable != null ? variable : getVariableReferenceIndexed(mapElem, selectedRange);
    }

}
