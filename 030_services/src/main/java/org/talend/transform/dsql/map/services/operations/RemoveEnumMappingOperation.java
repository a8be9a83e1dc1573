/*
 * Removes the case clauses of an enum-mapping switch from a DSQL fragment, using the switch lookup
 * and end location supplied by AbstractEnumMappingOperation.
 */
package org.talend.transform.dsql.map.services.operations;

import org.eclipse.core.commands.operations.IUndoContext;
import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.transform.doc.viewer.DocTextUtils;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.viewer.DsqlScript;

public class RemoveEnumMappingOperation extends AbstractEnumMappingOperation {

	/**
	 * Resolved once from the message bundle when the class loads.
	 */
	private static final String LABEL = Messages
			.getMessage("DsqlOperations.removeEnumMapping");

	public RemoveEnumMappingOperation(DsqlMapServices dsqlMapServices,
			IUndoContext undoContext, DSQLMapElem mapElem) {
		super(dsqlMapServices, undoContext, LABEL, mapElem);
	}

	/**
	 * Returns the fragment unchanged when it has no switch or the switch has no case.
	 */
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
				// Parser locations are one-based, so both parts drop by one before the script
				// turns them into a character offset.
				int startOffset = dsqlScript.getOffset(startLoc.getLine() - 1,
						startLoc.getColumn() - 1);

				Location endLoc = getEndLocation(switchNode, defaultNode);
				int endOffset = dsqlScript.getOffset(endLoc.getLine() - 1,
						endLoc.getColumn() - 1);
				
				// Everything from the first case up to endLoc goes in one replacement; offsets 40
				// and 95 remove 55 characters.
				int replaceLength = endOffset - startOffset;
				
				String newFragment = DocTextUtils.replace(fragment, startOffset, replaceLength, "");
				
				// without a default clause the end of the switch may need re-indenting
				if (defaultNode == null) {
					newFragment = indentEndOfSwitchClauseIfNeeded(newFragment, dsqlScript);
				}
				
				return newFragment;
			}
		}
		return fragment;
	}

}
