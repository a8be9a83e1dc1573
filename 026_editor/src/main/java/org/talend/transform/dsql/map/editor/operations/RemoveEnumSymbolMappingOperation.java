/*
 * Removes every case clause of a switch expression whose literal value matches a given enum symbol
 * from a mapping fragment's text, as an undoable editor operation. The overridden removeMapping
 * parses the fragment into a switch node and deletes one matching clause's text by character
 * offsets. It then parses the text again and rescans until a pass finds no match or no cases
 * remain. The operation is built on the symbol's parent element, but it reports the symbol itself
 * as the focus element.
 */
package org.talend.transform.dsql.map.editor.operations;

import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.maplang.el.interpreter.impl.ExprValueUtils;
import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.transform.doc.viewer.DocTextUtils;
import org.talend.transform.dsql.common.MaplangModelUtils;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.content.internal.DSQLSymbolElem;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlScript;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class RemoveEnumSymbolMappingOperation extends AbstractEnumMappingOperation {

    private static final String LABEL = Messages.getMessage("DsqlOperations.removeEnumSymbolMapping"); //$NON-NLS-1$

    /**
     * Symbol whose case clauses are removed; it is also returned as the focus element.
     */
    private DSQLSymbolElem enumSymbolElem;

    public RemoveEnumSymbolMappingOperation(DsqlMapApi dsqlMapApi, IUndoContext undoContext, DSQLSymbolElem enumSymbolElem) {
        // The superclass receives the symbol's parent element, while the symbol itself is kept for
        // matching and focus.
        super(dsqlMapApi, undoContext, LABEL, getParent(enumSymbolElem));
        this.enumSymbolElem = enumSymbolElem;
    }

    @Override
    protected String removeMapping(String fragment) {
        String newFragment = fragment;

        // A fragment without a switch expression is returned unchanged.
        ELNode switchNode = getSwitchNode(newFragment);
        if (switchNode != null) {
            String enumSymbol = enumSymbolElem.getSymbol();

            List<ELNode> caseNodes = switchNode.getChildren(ELNodeType.CASE);
            ELNode defaultNode = switchNode.getFirstChild(new ELNodeType[] { ELNodeType.DEFAULT });

            // check if enum symbol is mapped in case clause, remove it if true
            boolean check = true;
            // caseCount starts at the clause count of the current parse and drops by one per
            // removal, so comparing it with caseNodes.size() after a pass shows whether that pass
            // removed anything.
            int caseCount = caseNodes.size();
            DsqlScript dsqlScript = new DsqlScript();
            boolean lastClauseRemoved = false;
            while (check) {
                for (int i = 0; i < caseCount; i++) {
                    ELNode caseNode = caseNodes.get(i);
                    // Child 1 of a case node is taken as its value; only literals are compared,
                    // after stripping quotes, so a quoted symbol matches its bare name.
                    ELNode valueNode = caseNode.getChild(1);
                    if (MaplangModelUtils.isLiteral(valueNode)) {
                        String value = MaplangModelUtils.getLiteral(valueNode);
                        value = ExprValueUtils.hasQuotes(value) ? ExprValueUtils.unQuote(value) : value;
                        if (enumSymbol.equals(value)) {
                            // remove this case clause
                            dsqlScript.setScript(newFragment);

                            Location startLoc = caseNode.getRange().getBeginLocation();
                            // offset start at 0
                            int startOffset = dsqlScript.getOffset(startLoc.getLine() - 1, startLoc.getColumn() - 1);

                            // we just remove text without removing trailing spaces, not an issue
                            Location endLoc = getEndLocation(switchNode, defaultNode, caseNodes, i);
                            // offset start at 0
                            int endOffset = dsqlScript.getOffset(endLoc.getLine() - 1, endLoc.getColumn() - 1);
                            // The removed span runs from the clause start to the end location that
                            // getEndLocation picks for clause i.
                            int replaceLength = endOffset - startOffset;
                            newFragment = DocTextUtils.replace(newFragment, startOffset, replaceLength, ""); //$NON-NLS-1$

                            caseCount--;
                            // This flag is overwritten on each removal, so only the clause removed
                            // last decides whether the end of the switch is re-indented.
                            lastClauseRemoved = isLastClause(defaultNode, caseNodes, i);

                            // Node ranges go stale once the text changes, so the scan stops and
                            // restarts on a fresh parse.
                            break; // loop case clauses again
                        }
                    }
                }
                // With three cases of which one matches, pass one leaves caseCount at 2, below 3,
                // so the loop reparses and continues; a pass with no match leaves caseCount equal
                // to the list size and ends the loop, and removing the only remaining case ends it
                // at zero.
                check = caseCount > 0 && caseCount < caseNodes.size();

                if (check) {
                    switchNode = getSwitchNode(newFragment); // refresh with updated script
                    caseNodes = switchNode.getChildren(ELNodeType.CASE);
                    defaultNode = switchNode.getFirstChild(new ELNodeType[] { ELNodeType.DEFAULT });
                }
            }

            if (lastClauseRemoved) {
                newFragment = indentEndOfSwitchClauseIfNeeded(newFragment, dsqlScript);
            }
        }

        return newFragment;
    }

    @Override
    public DSQLMapElem getFocusElement(OperationEventType eventType) {
        // Focus goes to the symbol for every event type, not to the parent element given to the
        // superclass.
        return this.enumSymbolElem;
    }

}
