/*
 * Rewrites a fragment containing a switch by cutting the text from its first case clause up to the
 * location returned by getEndLocation. A fragment with no switch, or a switch without any case, is
 * returned unchanged.
 */
package org.talend.transform.dsql.map.editor.operations;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.transform.doc.viewer.DocTextUtils;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlScript;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class RemoveEnumMappingOperation extends AbstractEnumMappingOperation {

	private static final String LABEL = Messages.getMessage("DsqlOperations.removeEnumMapping");

	public RemoveEnumMappingOperation(DsqlMapApi dsqlMapApi, IUndoContext undoContext, DSQLMapElem mapElem) {
		super(dsqlMapApi, undoContext, LABEL, mapElem);
	}

	@Override
	protected String removeMapping(String fragment) {
		ELNode switchNode = getSwitchNode(fragment);
		if (switchNode != null) {
			ELNode caseNode = switchNode.getFirstChild(ELNodeType.CASE);
			if (caseNode != null) {
				DsqlScript dsqlScript = new DsqlScript();
				ELNode defaultNode = switchNode.getFirstChild(ELNodeType.DEFAULT);

				dsqlScript.setScript(fragment);
				Location startLoc = caseNode.getRange().getBeginLocation();
				int startOffset = dsqlScript.getOffset(startLoc.getLine() - 1, startLoc.getColumn() - 1);
				Location endLoc = getEndLocation(switchNode, defaultNode);
				int endOffset = dsqlScript.getOffset(endLoc.getLine() - 1, endLoc.getColumn() - 1);
				// Number of characters cut, measured between the two converted offsets.
				int replaceLength = endOffset - startOffset;
				String newFragment = DocTextUtils.replace(fragment, startOffset, replaceLength, "");

				// The end of the switch clause is re-indented only when the switch has no default
				// clause.
				if (defaultNode == null) {
					newFragment = indentEndOfSwitchClauseIfNeeded(newFragment, dsqlScript);
				}
				return newFragment;
			}
		}

		return fragment;
	}
}
