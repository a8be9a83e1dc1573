/*
 * Turns the selected map elements into text ranges inside the DSQL fragment of their related enum,
 * so that the matching switch cases can be highlighted. getDocSelection finds the enum and the
 * element that holds its fragment, then the single switch assignment in that fragment, and asks
 * getSelectionRanges for each enum symbol's matching cases. All ranges are flat int arrays of
 * offset and length pairs, grown by the two append helpers.
 */
package org.talend.transform.dsql.map.editor.dsqlviewer;

import java.util.List;

import org.talend.maplang.el.interpreter.impl.ExprValueUtils;
import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.dsql.common.MaplangModelUtils;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.content.internal.DSQLSymbolElem;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapEnum;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

public class DocSelectionUtils {

	/**
	 * Returns null if there is no related enum, if the fragment has no such switch, or if no case
	 * matched; otherwise the pairs follow element order.
	 */
	public static DocSelection getDocSelection(DsqlMapEditorApi editor, List<DSQLMapElem> elements) {
		int[] finalSelectionRanges = null;
		DSQLMapEnum enumElem = DsqlMapEditorUtils.getRelatedEnum(elements);
		if (enumElem != null) {
			DSQLMapElem fragmentHolder = enumElem;
			if (DSQLMapModelUtils.isItemOfArray(enumElem)) {
				fragmentHolder = DSQLMapModelUtils.getParent(enumElem);
			}
			String fragment = fragmentHolder.getDsqlFragment();
			ELNode switchNode = null;
			for (DSQLMapElem elem : elements) {
				if (DsqlMapEditorUtils.isEnumSymbol(elem)) {
					DSQLSymbolElem symbolElem = (DSQLSymbolElem) elem;
					// The switch is looked up lazily, once, and reused for every later symbol.
					if (switchNode == null) {
						switchNode = DsqlMapEditorUtils.getSingleAssignNodeOfType(editor, fragment, ELNodeType.SWITCH);
					}
					if (switchNode == null) {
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
	
	/**
	 * Converts each matching case's line and column range into string offsets through a DsqlScript
	 * over the same fragment; returns null when nothing matches, and duplicate case values give
	 * several pairs.
	 */
	private static int[] getSelectionRanges(DsqlMapEditorApi editor, String fragment, ELNode switchNode, DSQLSymbolElem symbolElem) {
		int[] ranges = null;

		String enumSymbol = symbolElem.getSymbol();

		List<ELNode> caseNodes = switchNode.getChildren(ELNodeType.CASE);
		DsqlScript dsqlScript = new DsqlScript();
		dsqlScript.setScript(fragment);
		for (int i = 0; i < caseNodes.size(); i++) {
			ELNode caseNode = caseNodes.get(i);
			// Only a literal second child is compared, after stripping quotes so that a quoted
			// literal matches the bare symbol.
			ELNode valueNode = caseNode.getChild(1);
			if (MaplangModelUtils.isLiteral(valueNode)) {
				String value = MaplangModelUtils.getLiteral(valueNode);

				value = ExprValueUtils.hasQuotes(value) ? ExprValueUtils.unQuote(value) : value;

				if (enumSymbol.equals(value)) {
					Range caseRange = caseNode.getFullRange();
					if (caseRange != null && caseRange.isValid()) {
						Location loc1 = caseRange.getBeginLocation();
						int offset1 = dsqlScript.getOffset(loc1.getLine() - 1, loc1.getColumn() - 1);
						Location loc2 = caseRange.getEndLocation();
						// The begin column is decremented but the end column is not, so the end is
						// exclusive: a case spanning columns 5 to 12 of one line gives begin index
						// 4, end index 12 and length 8.
						int offset2 = dsqlScript.getOffset(loc2.getLine() - 1, loc2.getColumn());
						ranges = append(ranges, offset1, offset2 - offset1);
					}
				}
			}
		}
		return ranges;
	}
	
	/**
	 * Builds a new array one pair longer and leaves the input untouched, so callers must keep the
	 * returned array.
	 */
	private static int[] append(int[] ranges, int offset, int length) {
		if (ranges == null) {
			return new int[] {offset, length};
		} else {
			int[] newRanges = new int[ranges.length + 2];
			System.arraycopy(ranges, 0, newRanges, 0, ranges.length);
			newRanges[ranges.length] = offset;
			newRanges[ranges.length + 1] = length;
			return newRanges;
		}
	}
	
	/**
	 * If the first array is null, the second is returned itself rather than copied.
	 */
	private static int[] append(int[] ranges1, int[] ranges2) {
		if (ranges1 == null) {
			return ranges2;
		} else {
			int[] newRanges = new int[ranges1.length + ranges2.length];
			System.arraycopy(ranges1, 0, newRanges, 0, ranges1.length);
			System.arraycopy(ranges2, 0, newRanges, ranges1.length, ranges2.length);
			return newRanges;
		}
	}
}
