package org.talend.transform.dsql.map.services.operations;

import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.maplang.el.interpreter.impl.ExprValueUtils;
import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.transform.doc.viewer.DocTextUtils;
import org.talend.transform.dsql.common.MaplangModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;

/**
 * The operation used in "enum to value map" mode to remove mapping of an enum symbol.
 */
public class RemoveEnumSymbolMappingOperation extends AbstractEnumMappingOperation {

    private static final String LABEL = Messages.getMessage("DsqlOperations.removeEnumSymbolMapping"); //$NON-NLS-1$
    private DSQLSymbolElem enumSymbolElem;

    public RemoveEnumSymbolMappingOperation(DsqlMapServices dsqlMapServices, IUndoContext undoContext,
            DSQLSymbolElem enumSymbolElem) {
        // The operation is attached to the parent of the symbol element, because the switch being
        // edited belongs to the parent's fragment.
        super(dsqlMapServices, undoContext, LABEL, getParent(enumSymbolElem));
        this.enumSymbolElem = enumSymbolElem;
    }

    @Override
    protected String removeMapping(String fragment) {
        // Load script model
        ELNode switchNode = getSwitchNode(fragment);
        if (switchNode != null) {
            // Query enum element name
            String enumSymbol = enumSymbolElem.getSymbol();
            // Query current case nodes
            List<ELNode> caseNodes = switchNode.getChildren(ELNodeType.CASE);
            // Query default node (optional)
            ELNode defaultNode = switchNode.getFirstChild(ELNodeType.DEFAULT);
            // Remove case containing enum symbol following element removed
            // Loop until no case clause matches the enum symbol anymore
            String newFragment = fragment;
            DsqlScript dsqlScript = new DsqlScript();
            boolean check = true;
            int caseCount = caseNodes.size();
            boolean lastClauseRemoved = false;
            // Each pass removes at most one matching case and re-parses the text. A pass that
            // removes nothing leaves caseCount equal to caseNodes.size(), which ends the loop.
            // Reaching zero cases also ends it.
            while (check) {
                for (int i = 0; i < caseCount; i++) {
                    ELNode caseNode = caseNodes.get(i);
                    // Child 1 is taken as the case value. Only literal values can match the
                    // symbol.
                    ELNode valueNode = caseNode.getChild(1);
                    if (MaplangModelUtils.isLiteral(valueNode)) {
                        String value = MaplangModelUtils.getLiteral(valueNode);
                        // Surrounding quotes are stripped, so quoted and unquoted spellings of the
                        // symbol both match.
                        value = ExprValueUtils.hasQuotes(value) ? ExprValueUtils.unQuote(value) : value;
                        if (enumSymbol.equals(value)) {
                            // Found the case node to remove
                            dsqlScript.setScript(newFragment);
                            // Compute start offset of the case node to remove
                            Location startLoc = caseNode.getRange().getBeginLocation();
                            // Line and column are lowered by one before getOffset, so Location
                            // counts from 1 and getOffset from 0.
                            int startOffset = dsqlScript.getOffset(startLoc.getLine() - 1, startLoc.getColumn() - 1);
                            // Compute end offset of the case node to remove
                            Location endLoc = getEndLocation(switchNode, defaultNode, caseNodes, i);
                            int endOffset = dsqlScript.getOffset(endLoc.getLine() - 1, endLoc.getColumn() - 1);
                            // Compute replacement length
                            int replaceLength = endOffset - startOffset;
                            // Actually remove the element part
                            newFragment = DocTextUtils.replace(newFragment, startOffset, replaceLength, "");
                            // Decrement case count
                            caseCount--;
                            // Check if last (remaining) clause has been removed
                            lastClauseRemoved = isLastClause(defaultNode, caseNodes, i);
                            // Once the text is edited, the offsets in the parsed nodes are stale,
                            // so the loop breaks to re-parse before any further removal.
                            break;
                        }
                    }
                }
                // Here check if we still have enumeration elements inside switch clauses
                check = caseCount > 0 && caseCount < caseNodes.size();
                if (check) {
                    // If needed we load back again the script model
                    switchNode = getSwitchNode(newFragment);
                    // After re-parsing, caseNodes.size() matches caseCount again, so the next pass
                    // only continues if it removes another case.
                    caseNodes = switchNode.getChildren(ELNodeType.CASE);
                    defaultNode = switchNode.getFirstChild(ELNodeType.DEFAULT);
                }
            }
            // Indent if needed
            if (lastClauseRemoved) {
                // Re-indentation is done only when the removed case was the last remaining clause
                // of the switch.
                newFragment = indentEndOfSwitchClauseIfNeeded(newFragment, dsqlScript);
            }
            return newFragment;
        }
        // Do nothing if switch node cannot be queried
        return fragment;
    }

    @Override
    public DSQLMapElem getFocusElement(OperationEventType eventType) {
        return this.enumSymbolElem;
    }
}
