/*
 * Writes the script text for one map element whose DSQL fragment is used directly, branching on
 * the parsed fragment type. A full query is written without its variable definitions, wrapped in
 * parentheses only when the buffer is indented and the parentheses flag is on. A full expression
 * is preceded by SELECT when the node is root. With condition exclusion, a full expression keeps
 * only the assigned content, or the body of an embedded subquery plus its trailing comments. A
 * partial conditional expression writes either the content after its condition or the whole
 * conditional fragment.
 */
package org.talend.transform.dsql.map.dsqlgen;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.fragment.parser.model.FragmentExpressionNode;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class DsqlLeafGenNode extends DsqlBaseGenNode implements QueryGenNode {

	/**
	 * Set only by the six-argument constructor; when true, a FULL_EXPRESSION output is preceded by
	 * SELECT and a space.
	 */
	private boolean root;

	/**
	 * On by default; a parent that already wraps the output in parentheses can turn it off through
	 * setAddParenthesesOnQuery.
	 */
	private boolean addParenthesesOnQuery = true;

	public DsqlLeafGenNode(IDsqlMapInfoProvider mapInfoProvider, DSQLMap dsqlMap, DSQLMapElem mapElem, FragmentNode fragmentNode,
			DsqlScriptGenConfig config, boolean root) {
		super(mapInfoProvider, dsqlMap, mapElem, fragmentNode, config);
		this.root = root;
	}

	public DsqlLeafGenNode(IDsqlMapInfoProvider mapInfoProvider, DSQLMap dsqlMap, DSQLMapElem mapElem, FragmentNode fragmentNode,
			DsqlScriptGenConfig config) {
		this(mapInfoProvider, dsqlMap, mapElem, fragmentNode, config, false);
	}

	@Override
	public void setAddParenthesesOnQuery(boolean addParenthesesOnQuery) {
		this.addParenthesesOnQuery = addParenthesesOnQuery;
	}

	@Override
	public boolean addParenthesesOnQuery() {
		return addParenthesesOnQuery;
	}

	@Override
	protected void doGenerate(ScriptGenBuffer buffer, ProgressMonitor monitor) {
		DSQLMapElem mapElem = getMapElem();

		// A null fragment type means the element's DSQL could not be classified, so generation
		// stops with the element's name in the message.
		if (getFragmentType() == null) {
			throw new DsqlScriptGenException(Messages.getMessage("DsqlMapModel.dsqlgen.dsqlScriptInvalid", mapElem.getName()));
		}
		FragmentNode fragmentNode = getFragmentNode();
		String dsqlFragment = mapElem.getDsqlFragment();

		switch (getFragmentType()) {
		case FULL_QUERY:
			String cleanedFragment = DsqlGenUtils.removeVariablesDefinition(dsqlFragment, fragmentNode);
			// The opening and closing parentheses are guarded by the same flag check, so each
			// enterSubpart is matched by one exitSubpart around the query.
			if (buffer.isIndented()) {
				if (addParenthesesOnQuery()) {
					buffer.append("(");
					buffer.newLine();
					buffer.enterSubpart(true);
				}
				generate(buffer, cleanedFragment, false, false);
				if (addParenthesesOnQuery()) {
					buffer.exitSubpart(true);
					buffer.newLine();
					buffer.append(")");
				}
			} else {
				// no problem, don't add parentheses.
				generate(buffer, cleanedFragment, false, false);
			}
			break;
		case FULL_EXPRESSION:
			if (root) {
				buffer.append(SELECT);
				buffer.space();
			}
			FragmentExpressionNode fragExprNode = fragmentNode.getFragmentExpressionNode();
			// Condition exclusion keeps only the text from the assign content onward, which is
			// parts[2].
			if (isExcludeCondition() && fragExprNode.hasConditionalAssignContentNodes()) {
				String[] parts = DsqlGenUtils.extractCondition(dsqlFragment, fragmentNode, fragExprNode);
				String queryStr = parts[2];

				String comments = null;
				// When the conditional content is a subquery, the query text comes from the
				// subquery's own range instead. For example, a range covering "( SELECT a FROM t
				// )" becomes "SELECT a FROM t". Text after that range is kept as comments only
				// when hasCommentsAtTheEnd reports it.
				if (fragExprNode.getConditionalAssignContentNodes().get(0).hasSubQueryNode()) {
					Range queryRange = fragExprNode.getConditionalAssignContentNodes().get(0).getSubQueryNode().getRange();
					int beginOffset = DsqlGenUtils.getOffset(queryRange.getBeginLocation(), dsqlFragment);
					int endOffset = DsqlGenUtils.getOffset(queryRange.getEndLocation(), dsqlFragment);
					// The end location is inclusive, so one is added to include the closing
					// character.
					queryStr = dsqlFragment.substring(beginOffset, endOffset + 1);
					if (queryStr.startsWith("(") && queryStr.endsWith(")")) {
						queryStr = queryStr.substring(1, queryStr.length() - 1).trim(); // trim
																						// white
																						// spaces
					}
					if (hasCommentsAtTheEnd(dsqlFragment, queryRange)) {
						comments = dsqlFragment.substring(endOffset + 1);
					}
				}
				generate(buffer, queryStr, true, false);
				if (comments != null) {
					buffer.space();
					buffer.append(comments);
				}
			} else {
				if (isAlternative()) {
					generate(buffer, getConditionalFragment(), false, false);
				} else {
					// In a UNION context the expression stays on the current line and is not
					// indented. In SINGLE_UNROLLED it also stays on the current line but
					// multi-line output is still indented.
					boolean indentIfMultiLine = buffer.getCurrentGenContext() != ScriptGenBuffer.GenContext.UNION;
					boolean newLineAtFirst = buffer.getCurrentGenContext() != ScriptGenBuffer.GenContext.UNION
							&& buffer.getCurrentGenContext() != ScriptGenBuffer.GenContext.SINGLE_UNROLLED;
					generate(buffer, getConditionalFragment(), newLineAtFirst, indentIfMultiLine);
				}
			}
			break;
		case PARTIAL_CONDITIONAL_EXPRESSION:
			if (isExcludeCondition()) {
				ConditionalAssignContentNode conditionalContentNode = fragmentNode.getConditionalContentNode();
				String[] parts = DsqlGenUtils.extractCondition(dsqlFragment, fragmentNode, conditionalContentNode);
				// parts[2] runs from the start of the assign content range to the end of the
				// fragment.
				generate(buffer, parts[2], false, false);
			} else {
				generate(buffer, getConditionalFragment(), false, false);
			}
			break;
		// Any other fragment type, such as PARTIAL_QUERY, is rejected with the element's
		// identifying path.
		default:
			throw new DsqlScriptGenException(Messages.getMessage("DsqlMapModel.dsqlgen.unsupportedFragmentType",
					getFragmentType(), getDsqlMapInfoProvider().getIdentifyingPath(mapElem)));
		}

	}

}
