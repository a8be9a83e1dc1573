/*
 * Writes the script for a map element from the entry generators collected for it, optionally
 * preceded by the map's own fragment. Entries must be added before generation. doGenerate first
 * reduces them through prepare to one node: a single partial-query or leaf entry is used as is,
 * and otherwise a union node is built over the array the entries were unrolled from. It then
 * writes the map's PARTIAL_QUERY or PARTIAL_CONDITIONAL_EXPRESSION fragment, if present, and emits
 * that node. A root partial query wraps the entries in "SELECT ( ... )" and tells the entry not to
 * add its own parentheses.
 */
package org.talend.transform.dsql.map.dsqlgen;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

public class DsqlMapGenNode extends DsqlBaseGenNode {

	/**
	 * Kept in insertion order; both prepare and getMapUnionGenNode read this list.
	 */
	private List<DsqlBaseGenNode> entriesGenNodes = new ArrayList<>();

	private boolean isRoot;

	public DsqlMapGenNode(IDsqlMapInfoProvider mapInfoProvider, DSQLMap dsqlMap, DSQLMapElem mapElem, DsqlScriptGenConfig config) {
		super(mapInfoProvider, dsqlMap, mapElem, config);
	}

	public DsqlMapGenNode(IDsqlMapInfoProvider mapInfoProvider, DSQLMap dsqlMap, DSQLMapElem mapElem, FragmentNode fragmentNode,
			DsqlScriptGenConfig config) {
		super(mapInfoProvider, dsqlMap, mapElem, fragmentNode, config);
	}

	protected boolean isRoot() {
		return isRoot;
	}

	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}

	/**
	 * Partial-query entries are marked as map entries as they are added.
	 */
	public void addEntriesGenNode(DsqlBaseGenNode entriesGenNode) {
		if (entriesGenNode instanceof DsqlPartialQueryGenNode) {
			((DsqlPartialQueryGenNode) entriesGenNode).setMapEntry(true);
		}
		this.entriesGenNodes.add(entriesGenNode);
	}

	@Override
	protected ScriptGenBuffer.GenContext getGenContext() {
		return ScriptGenBuffer.GenContext.MAP;
	}

	/**
	 * A single partial-query or leaf entry is returned unchanged. A single unrolled entry, or any
	 * list of two or more, becomes a union keyed on the array the first entry was split from. An
	 * empty list, or a single entry of any other kind, throws IllegalArgumentException. The union
	 * itself is filled from the field, not from this parameter.
	 */
	protected DsqlBaseGenNode prepare(List<DsqlBaseGenNode> entriesGenNodes) {
		if (entriesGenNodes.size() == 1) {
			DsqlBaseGenNode entryGenNode = entriesGenNodes.get(0);
			if (entryGenNode instanceof DsqlPartialQueryGenNode) {
				return entryGenNode;
			} else if (entryGenNode instanceof DsqlLeafGenNode) {
				return entryGenNode;
			} else if (entryGenNode.getMapElem().isUnrolled()) {
				DSQLMapArray originalEntry = getUnrollSplitOriginalArray(entryGenNode.getMapElem());
				return getMapUnionGenNode(originalEntry);
			}
		} else if (entriesGenNodes.size() > 1) {
			DSQLMapArray originalEntry = getUnrollSplitOriginalArray(entriesGenNodes.get(0).getMapElem());
			return getMapUnionGenNode(originalEntry);
		}
		throw new IllegalArgumentException();
	}

	protected DsqlMapUnionGenNode getMapUnionGenNode(DSQLMapArray originalEntry) {
		DsqlMapUnionGenNode unionGenNode = new DsqlMapUnionGenNode(getDsqlMapInfoProvider(), getDsqlMap(), originalEntry,
				getConfig());
		unionGenNode.setEntriesGenNode(entriesGenNodes);
		return unionGenNode;
	}

	/**
	 * A union wrapping only one entry is looked through, so a condition on that entry's fragment
	 * is still detected; a union with several entries is checked on its own fragment node.
	 */
	@Override
	protected boolean hasCondition(DsqlBaseGenNode entriesGenNode) {
		DsqlBaseGenNode node = entriesGenNode;
		if (entriesGenNode instanceof DsqlMapUnionGenNode && ((DsqlMapUnionGenNode) entriesGenNode).hasSingleEntryGenNode()) {
			node = ((DsqlMapUnionGenNode) entriesGenNode).getSingleEntryGenNode();
		}
		if (node.getFragmentNode() != null && DSQLMapModelUtils.hasCondition(node.getFragmentNode())) {
			return true;
		}
		return false;
	}

	@Override
	protected void doGenerate(ScriptGenBuffer buffer, ProgressMonitor monitor) {
		DsqlBaseGenNode entriesGenNode = prepare(this.entriesGenNodes);
		// Counts as union-all only when several entries were merged; a lone unrolled entry wrapped
		// in a union does not.
		boolean isUnionAllCtx = entriesGenNode instanceof DsqlMapUnionGenNode && this.entriesGenNodes.size() > 1;
		boolean addParentheses = false;
		if (getFragmentType() != null) {
			switch (getFragmentType()) {
			case PARTIAL_QUERY:
				// Only the root map may carry a partial query. The output is the query without
				// variable definitions, then "SELECT (" on a new line, then the entries in a
				// subpart, then ")" on its own line after them.
				if (isRoot()) {
					String dsqlFragment = getMapElem().getDsqlFragment();
					FragmentNode fragmentNode = getFragmentNode();
					setAddParenthesesOnQuery(entriesGenNode, false);
					addParentheses = true;
					String cleanedFragment = DsqlGenUtils.removeVariablesDefinition(dsqlFragment, fragmentNode);
					generate(buffer, cleanedFragment, false, false);
					buffer.newLine();
					buffer.append(SELECT);
					buffer.space();
					buffer.append("(");
					buffer.newLine();
					buffer.enterSubpart(false);
				} else {
					throw new DsqlScriptGenException(Messages.getMessage("DsqlMapModel.dsqlgen.unsupportedQueryOnMap"));
				}
				break;
			case PARTIAL_CONDITIONAL_EXPRESSION:
				// When the condition is excluded, nothing is written for the map itself.
				if (!isExcludeCondition()) {
					// find condition in entries.
					if (!isUnionAllCtx && hasCondition(entriesGenNode)) {
						throw new DsqlScriptGenException(Messages.getMessage("DsqlMapModel.dsqlgen.invalidMultipleConditionsOnMap"));
					}

					generate(buffer, getConditionalFragment(), false, false);
					// A trailing comment ends the line, so the entries start on a new line instead
					// of falling inside the comment.
					if (hasCommentsAtTheEnd(this)) {
						buffer.newLine();
					} else {
						buffer.space();
					}
				}
				break;
			default:
				throw new DsqlScriptGenException(Messages.getMessage("DsqlMapModel.dsqlgen.unsupportedFragmentType",
						getFragmentType(), getDsqlMapInfoProvider().getIdentifyingPath(getMapElem())));
			}
		} // else no dynamic logic at all, just generate the entries
		// Runs for every outcome of the switch, and also when there is no fragment type at all.
		entriesGenNode.generate(buffer, monitor);
		if (addParentheses) {
			buffer.exitSubpart(true);
			buffer.newLine();
			buffer.append(")");
		}
	}
}
