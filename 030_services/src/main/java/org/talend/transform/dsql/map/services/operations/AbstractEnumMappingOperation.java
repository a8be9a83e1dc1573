/*
 * Base for operations that remove one mapping from an enum switch in a map element's DSQL
 * fragment, with undo and redo done by swapping stored fragment text. Execute captures the current
 * model fragment and passes it to the subclass's removeMapping. The result is written back, and
 * both texts are kept. Redo and undo reapply newFragment or oldFragment, so they rely on execute
 * having run first. Helpers find the single switch assignment, work out where a case clause ends,
 * and re-indent the end of the switch after text has been removed.
 */
package org.talend.transform.dsql.map.services.operations;

import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.transform.doc.viewer.DocTextUtils;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;

/**
 * Abstract DSQL enum mapping operation.
 * 
 *
 */
public abstract class AbstractEnumMappingOperation extends AbstractDsqlOperation {

    protected String oldFragment;
    
    protected String newFragment;
    
    protected AbstractEnumMappingOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext, 
            String label, DSQLMapElem mapElem) {
        super(dsqlMapServices, undoContext, label, mapElem);
        // Done events force an element update without delay, so the edited fragment shows at once.
        setUpdatePolicy(FORCE_UPDATE_ELEM_NO_DELAY_ON_DONE);
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        oldFragment = getDsqlFragment(getInternalMapElem());
        // The fragment captured on the line above is the text restored on undo, so both must come
        // from the same read.
        newFragment = removeMapping(oldFragment);
        setDsqlFragment(newFragment);
        return Status.OK_STATUS;
    }

    protected abstract String removeMapping(String fragment);
    
    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        setDsqlFragment(newFragment);
        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        setDsqlFragment(oldFragment);
        return Status.OK_STATUS;
    }

    protected ELNode getSwitchNode(String fragment) {
        return DsqlMapServicesUtils.getSingleAssignNodeOfType(getDsqlMapServices(), fragment, ELNodeType.SWITCH);
    }

    protected Location getEndLocation(ELNode switchNode, ELNode defaultNode, List<ELNode> caseNodes, int index) {
        // Next node is the next case node
        if (index < caseNodes.size() - 1) {
            ELNode caseNode = caseNodes.get(index + 1);
            return caseNode.getRange().getBeginLocation();
        }
        return getEndLocation(switchNode, defaultNode);
    }

    protected Location getEndLocation(ELNode switchNode, ELNode defaultNode) {
        // Next node is the default mapping case node if it exists,
        // the end switch node is the next node otherwise
        if (defaultNode != null) {
            return defaultNode.getRange().getBeginLocation();
        }
        return switchNode.getRange().getEndLocation();
    }
    
    protected boolean isLastClause(ELNode defaultNode, List<ELNode> caseNodes, int index) {
        // A clause is last only when its index is at or past the final case and no default clause
        // follows it.
        if (index >= caseNodes.size() - 1 && defaultNode == null) {
            return true;
        }
        return false;
    }

    // Indent by default on first columns if text looses its alignment
    // or at input column otherwise
    protected String indentEndOfSwitchClauseIfNeeded(String fragment, DsqlScript dsqlScript) {
        // The script must hold the fragment before any offset is computed, because getOffset and
        // getLineOffset read that text.
        dsqlScript.setScript(fragment);
        ELNode switchNode = getSwitchNode(fragment);
        Location startLoc = switchNode.getRange().getBeginLocation();
        Location endLoc = switchNode.getRange().getEndLocation();
        // A switch written on a single line is returned unchanged.
        if (startLoc.getLine() != endLoc.getLine()) {
            // Locations are converted to the script's line and column by subtracting one from
            // each.
            int startOffset = dsqlScript.getOffset(startLoc.getLine() - 1, startLoc.getColumn() - 1);
            int targetColumn = -1;
            try {
                // If still the same indentation at the beginning of the line, then align
                // at start location
                int lineOffset = dsqlScript.getLineOffset(startLoc.getLine() - 1);
                if (lineOffset >= 0) {
                    // When the switch starts at the beginning of its line, or non-blank text
                    // precedes it, the end is aligned to column 1. When only whitespace precedes
                    // it, the end is aligned to the switch's start column.
                    if (lineOffset != startOffset) {
                        String prefix = dsqlScript.get(lineOffset, startOffset - lineOffset);
                        if (prefix.trim().isEmpty()) {
                            targetColumn = startLoc.getColumn();
                        } else {
                            // Otherwise align on first column
                            targetColumn = 1;
                        }
                    } else {
                        // Otherwise align on first column
                        targetColumn = 1;
                    }
                }
            } catch (BadLocationException e) {
                // Leave the indentation unchanged
            }
            // For example, an end at column 9 with target column 5 gives delta 4, and four
            // characters are removed from column 5 of the end line. A negative delta instead
            // inserts that many spaces at the same offset. A failed lookup leaves targetColumn at
            // -1 and skips this step.
            if (targetColumn >= 0 && targetColumn != endLoc.getColumn()) {
                int delta = endLoc.getColumn() - targetColumn;
                int offset = dsqlScript.getOffset(endLoc.getLine() - 1, targetColumn - 1);
                if (delta > 0) {
                    return DocTextUtils.replace(fragment, offset, delta, "");
                }
                return DocTextUtils.replace(fragment, offset, 0, space(Math.abs(delta)));
            }
        }
        return fragment;
    }

    /**
     * Returns -1 instead of throwing when the line is outside the script.
     */
    protected int getLineOffset(int line, DsqlScript dsqlScript) {
        try {
            return dsqlScript.getLineOffset(line);
        } catch (BadLocationException e) {
            return -1;
        }
    }

    /**
     * Returns an empty string for a length of zero or less.
     */
    protected String space(int length) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < length; i++) {
            buf.append(" ");
        }
        return buf.toString();
    }

    @Override
    public boolean needFocus(OperationEventType eventType) {
        // Always need it because focus element is the enum but refresh is done on parents
        return true;
    }

    /**
     * The target is the enumeration's parent when that parent is an array, and the enumeration
     * itself otherwise.
     */
    protected static DSQLMapElem getParent(DSQLSymbolElem enumValueElem) {
        DSQLMapEnum enumElem = enumValueElem.getEnum();
        DSQLMapElem enumParent = DSQLMapModelUtils.getParent(enumElem);
        return DSQLMapModelUtils.isArray(enumParent) ? enumParent : enumElem;
    }

}
