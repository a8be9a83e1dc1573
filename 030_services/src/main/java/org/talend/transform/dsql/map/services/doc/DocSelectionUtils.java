/*
 * Computes which regions of a fragment's text to highlight for the selected enum symbols of a DSQL
 * map. getDocSelection finds the enum tied to the selected elements and reads the fragment from
 * that enum, or from its parent when it is an array item. It then finds the fragment's single
 * switch assignment. For each selected enum symbol, getSelectionRanges collects the full range of
 * every case whose literal value equals the symbol, and the append helpers join these into one
 * flat offset/length array for the DocSelection.
 */
package org.talend.transform.dsql.map.services.doc;

import java.util.List;

import org.talend.maplang.el.interpreter.impl.ExprValueUtils;
import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.dsql.common.MaplangModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.model.DSQLSymbolElem;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;

public class DocSelectionUtils {

    /**
     * Returns null when no enum relates to the elements, when the fragment has no single switch
     * assignment, or when no case matches any symbol.
     */
    public static DocSelection getDocSelection(DsqlMapServices editor, List<DSQLMapElem> elements) {
        int[] finalSelectionRanges = null;
        DSQLMapEnum enumElem = DsqlMapServicesUtils.getRelatedEnum(elements);
        if (enumElem != null) {
            DSQLMapElem fragmentHolder = enumElem;
            if (DSQLMapModelUtils.isItemOfArray(enumElem)) {
                fragmentHolder = DSQLMapModelUtils.getParent(enumElem);
            }
            String fragment = editor.getDsqlFragments().getVirtualOrModelFragment(fragmentHolder);
            ELNode switchNode = null;
            for (DSQLMapElem elem : elements) {
                if (DsqlMapServicesUtils.isEnumSymbol(elem)) {
                    DSQLSymbolElem symbolElem = (DSQLSymbolElem) elem;
                    // The switch is looked up once, at the first enum symbol, and reused for the
                    // rest. If it is missing, no ranges have been collected yet and the method
                    // returns null.
                    if (switchNode == null
                            && ((switchNode = DsqlMapServicesUtils.getSingleAssignNodeOfType(editor, fragment,
                                    ELNodeType.SWITCH)) == null)) {
                        return null;
                    }
                    int[] selectionRanges = getSelectionRanges(editor, fragment, switchNode, symbolElem);
                    if (selectionRanges != null) {
                        finalSelectionRanges = append(finalSelectionRanges, selectionRanges);
                    }
                }
            }
        }
        return finalSelectionRanges != null ? new DocSelection(finalSelectionRanges) : null;
    }

    private static int[] getSelectionRanges(DsqlMapServices editor, String fragment, ELNode switchNode,
            DSQLSymbolElem symbolElem) {
        int[] ranges = null;
        String enumSymbol = symbolElem.getSymbol();
        List<ELNode> caseNodes = switchNode.getChildren(ELNodeType.CASE);
        DsqlScript dsqlScript = new DsqlScript();
        dsqlScript.setScript(fragment);
        for (int i = 0; i < caseNodes.size(); i++) {
            ELNode caseNode = caseNodes.get(i);
            // Child 1 of a case node is taken as the value to compare; cases whose value is not a
            // literal are skipped.
            ELNode valueNode = caseNode.getChild(1);
            if (MaplangModelUtils.isLiteral(valueNode)) {
                String value = MaplangModelUtils.getLiteral(valueNode);
                // Quotes are stripped so that a quoted case value compares equal to the bare
                // symbol.
                value = ExprValueUtils.hasQuotes(value) ? ExprValueUtils.unQuote(value) : value;
                if (enumSymbol.equals(value)) {
                    Range caseRange = caseNode.getFullRange();
                    if (caseRange != null && caseRange.isValid()) {
                        Location loc = caseRange.getBeginLocation();
                        // Parser locations are 1-based. The line and the begin column are
                        // decremented, but the end column is passed unchanged, so offset2 sits one
                        // position past the 0-based end column.
                        int offset1 = dsqlScript.getOffset(loc.getLine() - 1, loc.getColumn() - 1);
                        loc = caseRange.getEndLocation();
                        int offset2 = dsqlScript.getOffset(loc.getLine() - 1, loc.getColumn());
                        ranges = append(ranges, offset1, offset2 - offset1);
                    }
                }
            }
        }
        return ranges;
    }

    /**
     * Ranges are a flat array of offset, length pairs, and a null array starts a new one. Example:
     * {10, 5} with offset 30 and length 4 becomes {10, 5, 30, 4}.
     */
    private static int[] append(int[] ranges, int offset, int length) {
        if (ranges == null) {
            return new int[] { offset, length };
        }
        int[] newRanges = new int[ranges.length + 2];
        System.arraycopy(ranges, 0, newRanges, 0, ranges.length);
        newRanges[ranges.length] = offset;
        newRanges[ranges.length + 1] = length;
        return newRanges;
    }

    /**
     * When ranges1 is null, ranges2 is returned as the same array instance, not a copy.
     */
    private static int[] append(int[] ranges1, int[] ranges2) {
        if (ranges1 == null) {
            return ranges2;
        }
        int[] newRanges = new int[ranges1.length + ranges2.length];
        System.arraycopy(ranges1, 0, newRanges, 0, ranges1.length);
        System.arraycopy(ranges2, 0, newRanges, ranges1.length, ranges2.length);
        return newRanges;
    }

}
