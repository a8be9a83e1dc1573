/*
 * Builds undoable operations that rename parameterized expressions, their parameters, variables
 * and group-as aliases, and rewrite every place in map element fragments or expression bodies that
 * refers to the old name. Each rename turns parser ranges or locations into character offsets in
 * the current text with a DsqlScript, then splices the new name in with updateContent. The result
 * is one operation, or a composite holding the name change followed by one content update per
 * affected holder. Group-as alias renames walk the parsed fragment tree of a map element and its
 * children, collecting offsets in an AliasReferences accumulator. Nothing is applied here; callers
 * run the returned operations.
 */
package org.talend.transform.dsql.map.services.operations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.swt.graphics.Point;
import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.BaseExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.fragment.parser.model.ConditionalPartialQueryNode;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.PartialQueryNode;
import org.talend.maplang.mql.interpreter.impl.MqlUtils;
import org.talend.maplang.mql.parser.model.AbstractConditionalAssignHolder;
import org.talend.maplang.mql.parser.model.AbstractVariableNode;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.GroupByKeyNode;
import org.talend.maplang.mql.parser.model.GroupByNode;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.maplang.mql.parser.model.JoinNode;
import org.talend.maplang.mql.parser.model.LetNode;
import org.talend.maplang.mql.parser.model.LimitNode;
import org.talend.maplang.mql.parser.model.MultiConditionAssignContentNode;
import org.talend.maplang.mql.parser.model.OffsetNode;
import org.talend.maplang.mql.parser.model.OrderByNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.maplang.mql.parser.model.SetNode;
import org.talend.maplang.mql.parser.model.UnnestNode;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParameterizedExpressions;
import org.talend.transform.dsql.map.services.paramexprs.operations.ChangeParamExprNameOperation;
import org.talend.transform.dsql.map.services.paramexprs.operations.CompositeParamExprOperation;
import org.talend.transform.dsql.map.services.paramexprs.operations.CompositeRenameParamExprOperation;
import org.talend.transform.dsql.map.services.paramexprs.operations.SetParamExprContentOperation;
import org.talend.transform.dsql.map.services.paramexprs.operations.SetParamExprParametersOperation;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.map.services.utils.HPathNodeCollector;

/**
 * Factory for rename operations; it holds no state besides the two shared references, and every
 * operation it creates gets the same services and undo context.
 */
public class RenameOperations {

	/**
	 * Source of the map model, fragments, variables and parameterized expression indexes; also
	 * passed into every created operation.
	 */
	private DsqlMapServices dsqlMapServices;
	
	/**
	 * Undo context handed to each created operation so they all land in the same undo history.
	 */
	private IUndoContext undoContext;

	/**
	 * Both references stay in use until dispose clears them.
	 */
	public RenameOperations(DsqlMapServices dsqlMapServices, IUndoContext undoContext) {
		this.dsqlMapServices = dsqlMapServices;
		this.undoContext = undoContext;
	}

	/**
	 * Offsets computed from parser ranges are only valid against this MODEL fragment text, so the
	 * same text must be used when splicing.
	 */
	protected String getDsqlFragment(DSQLMapElem mapElem) {
		return dsqlMapServices.getDsqlFragments().getFragment(mapElem, FragmentType.MODEL);
	}

	/**
	 * Body of the named parameterized expression; the definition is looked up by name with no null
	 * check.
	 */
	protected String getParamExprContent(String name) {
		return dsqlMapServices.getDsqlMap().getParameterizedExprDefinition(name).getContent();
	}

	/**
	 * When the user renames a parameterized expression which possesses references to map elements or parameterized expressions with that name, those references
	 * must be propagated to the new name.
	 */
	public DsqlOperation renameParameterizedExpression(String oldName, String newName) {
		// With no reference from either map elements or other expressions, a plain name change is
		// enough and no content is rewritten.
		DsqlParameterizedExpressions dsqlParamExprs = dsqlMapServices.getDsqlParameterizedExpressions();
		if (!dsqlParamExprs.hasMapElemParamExprCallRefs(oldName) && !dsqlParamExprs.isReferencedByParamExprs(oldName, false)) {
			return new ChangeParamExprNameOperation(dsqlMapServices, undoContext, oldName, newName);
		}
		CompositeRenameParamExprOperation compoOp = new CompositeRenameParamExprOperation(dsqlMapServices, undoContext,
				oldName, newName);
		// The name change is added first, before any reference rewrites, so the composite runs
		// them in that order.
		compoOp.add(new ChangeParamExprNameOperation(dsqlMapServices, undoContext, oldName, newName));
		if (dsqlParamExprs.hasMapElemParamExprCallRefs(oldName)) {
			Set<DSQLMapElem> holders = dsqlParamExprs.getParamExprCallRefHolders(oldName);
			for (DSQLMapElem holder : holders) {
				List<Range> ranges = dsqlParamExprs.getParamExprCallRefRanges(oldName, holder);
				// The fragment is read twice, once to convert ranges and once to splice; both
				// reads must give the same text for the offsets to match.
				List<Point> replaceOffsetList = getReplaceOffsetListFromRanges(getDsqlFragment(holder), ranges);
				String updatedContent = updateContent(getDsqlFragment(holder), replaceOffsetList, newName);
				SetFragmentOperation op = new SetFragmentOperation(dsqlMapServices, undoContext, holder, updatedContent);
				compoOp.add(op);
			}
		}
		// The false flag is passed both here and to getParamExprHolderKeys, so the check and the
		// holders it iterates agree.
		if (dsqlParamExprs.isReferencedByParamExprs(oldName, false)) {
			Set<String> paramExprHolderKeys = dsqlParamExprs.getParamExprHolderKeys(oldName, false);
			for (String paramExprHolderKey : paramExprHolderKeys) {
				List<Range> ranges = dsqlParamExprs.getHolderParamExprCallRefRanges(oldName, paramExprHolderKey);
				List<Point> replaceOffsetList = getReplaceOffsetListFromRanges(getParamExprContent(paramExprHolderKey),
						ranges);
				// Each holder expression gets its whole content replaced, with every call to the
				// old name renamed in one pass.
				String updatedContent = updateContent(getParamExprContent(paramExprHolderKey), replaceOffsetList, newName);
				SetParamExprContentOperation op = new SetParamExprContentOperation(dsqlMapServices, undoContext, paramExprHolderKey,
						updatedContent);
				compoOp.add(op);
			}
		}
		return compoOp;
	}

	/**
	 * Renames one parameter of an expression; when the body uses the parameter, the parameter list
	 * and the body are changed together in one composite.
	 */
	public DsqlOperation renameParameter(String exprName, String oldName, String newName) {
		if (dsqlMapServices.getDsqlParameterizedExpressions().hasParamRefs(exprName, oldName)) {
			// The anonymous subclass forces a refresh and reports UPDATE_PARAM_EXPR for every
			// event type, whatever its children would report.
			CompositeParamExprOperation compoOp = new CompositeParamExprOperation(dsqlMapServices, undoContext,
					Messages.getMessage("DsqlOperations.rename.parameter"), exprName) { //$NON-NLS-1$
						/*
						 * This composite operation affects the parameters and it contains a SetParamExprContentOperation operation which modifies the
						 * expression's content, so a refresh is always needed.
						 */
						@Override
						public boolean needRefresh(OperationEventType eventType) {
							return true;
						}

						@Override
						public DsqlOperationUpdatePolicy.UpdateKind getUpdateKind(OperationEventType eventType) {
							return DsqlOperationUpdatePolicy.UpdateKind.UPDATE_PARAM_EXPR;
						}

					};
			// Refresh is not forced on the child because the composite already forces it.
			compoOp.add(createSetParametersExpression(exprName, oldName, newName, false));
			DSQLParamExprDefinition paramExprDef = dsqlMapServices.getDsqlMap().getParameterizedExprDefinition(exprName);
			List<Range> paramRefRanges = dsqlMapServices.getDsqlParameterizedExpressions().getParamRefRanges(exprName, oldName);
			List<Point> replaceOffsetList = getReplaceOffsetListFromRanges(paramExprDef.getContent(), paramRefRanges);
			String updatedContent = updateContent(paramExprDef.getContent(), replaceOffsetList, newName);
			SetParamExprContentOperation renameOp = new SetParamExprContentOperation(dsqlMapServices, undoContext, exprName,
					updatedContent);
			compoOp.add(renameOp);
			return compoOp;
		}
		// With no use in the body, only the declared list changes, and refresh is forced since no
		// content operation will trigger it.
		return createSetParametersExpression(exprName, oldName, newName, true);
	}

	/**
	 * Every position equal to oldName is renamed, so duplicates are all changed: [a, b, a] with a
	 * renamed to c gives [c, b, c]; order and length are kept.
	 */
	protected DsqlOperation createSetParametersExpression(String exprName, String oldName, String newName, boolean forceRefresh) {
		DSQLParamExprDefinition paramExprDef = dsqlMapServices.getDsqlMap().getParameterizedExprDefinition(exprName);
		String[] params = paramExprDef.getParametersAsArray();
		// A new array is filled so the definition's own parameters are left untouched until the
		// operation runs.
		String[] updatedParams = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			if (params[i].equals(oldName)) {
				updatedParams[i] = newName;
			} else {
				updatedParams[i] = params[i];
			}
		}
		SetParamExprParametersOperation operation = new SetParamExprParametersOperation(dsqlMapServices, undoContext, exprName,
				updatedParams);
		operation.setForceRefresh(forceRefresh);
		return operation;
	}

	/**
	 * Returns null when no map element references the variable, so callers must check for null
	 * before running the result.
	 */
	public DsqlOperation renameVariable(DSQLMapElem mapElem, String oldName, String newName) {
		Set<DSQLMapElem> mapElements = dsqlMapServices.getDsqlVariables().getMapElementsWithVariableReferences(oldName, FragmentType.MODEL);
		if (mapElements != null && !mapElements.isEmpty()) {
			return createRenameOperation(oldName, newName, mapElem, mapElements);
		}
		return null;
	}

	/**
	 * Builds one fragment rewrite per referencing element under a composite rooted at their common
	 * ancestor; returns null for a null or empty set.
	 */
	protected CompositeDsqlOperation createRenameOperation(String oldName, String newName, DSQLMapElem mapElem, Set<DSQLMapElem> mapElements) {
		CompositeDsqlOperation renameOperation = null;
		if (mapElements != null && !mapElements.isEmpty()) {
			DSQLMapElem rootMapElem = null;
			List<SetFragmentOperation> renameOperations = new ArrayList<SetFragmentOperation>();
			for (DSQLMapElem mapElement : mapElements) {
				// The root is folded pairwise: for elements A, B, C it becomes
				// ancestor(ancestor(A, B), C), so it covers every changed element.
				if (rootMapElem == null) {
					rootMapElem = mapElement;
				} else {
					rootMapElem = DsqlMapServicesUtils.getCommonAncestor(rootMapElem, mapElement);
				}
				SetFragmentOperation op = createRenameOperation(oldName, newName, mapElement);
				renameOperations.add(op);
			}
			renameOperation = new CompositeDsqlOperation(dsqlMapServices, undoContext, Messages.getMessage("DsqlOperations.rename.variable"),
					rootMapElem); //$NON-NLS-1$
			// The focus is the element the rename started from, which need not be one of the
			// rewritten elements.
			renameOperation.setFocusElem(mapElem);
			for (SetFragmentOperation op : renameOperations) {
				renameOperation.add(op);
			}
			return renameOperation;
		}
		return renameOperation;
	}

	/**
	 * Computes the variable's reference offsets in this element's fragment and wraps the spliced
	 * result in a fragment operation.
	 */
	protected SetFragmentOperation createRenameOperation(String oldName, String newName, DSQLMapElem mapElem) {
		List<Point> replaceOffsetList = getReplaceOffsetListForVariable(mapElem, oldName);
		return createRenameOperation(replaceOffsetList,newName, mapElem);
	}

	protected List<Point> getReplaceOffsetListForVariable(DSQLMapElem mapElem, String variable) {
		// Only the range of each variable reference is kept; the references come from the MODEL
		// fragment, matching getDsqlFragment.
		List<Range> ranges = dsqlMapServices.getDsqlVariables().getVariableReferences(mapElem, variable, FragmentType.MODEL).stream()
				.map(varRef -> varRef.getRange()).toList();
		return getReplaceOffsetListFromRanges(getDsqlFragment(mapElem), ranges);
	}

	/**
	 * Parses the content once and converts each range in order; the list order follows the input
	 * ranges and is only sorted later by updateContent.
	 */
	protected List<Point> getReplaceOffsetListFromRanges(String content, List<Range> ranges) {
		DsqlScript script = new DsqlScript();
		script.setScript(content);
		List<Point> replaceOffsetList = new ArrayList<Point>();
		for (Range range : ranges) {
			Point offsets = getOffsets(script, range);
			replaceOffsetList.add(offsets);
		}
		return replaceOffsetList;

	}

	/**
	 * Replaces every span [x, y) with newValue. For content "a.x + a.y", spans (0,1) and (6,7) and
	 * value "b", it appends "b", then ".x + ", then "b", then the tail ".y", giving "b.x + b.y".
	 */
	protected String updateContent(String content, List<Point> replaceOffsetList, String newValue) {
		// Sorting happens in place, so the caller's list is reordered; ascending x is needed
		// because the loop only copies forward from the last end.
		Collections.sort(replaceOffsetList, new Comparator<Point>() {
			@Override
			public int compare(Point o1, Point o2) {
				return o1.x - o2.x;
			}
		});
		StringBuilder buf = new StringBuilder();
		int index = 0;
		int oldBeginOffset;
		Iterator<Point> iter = replaceOffsetList.iterator();
		while (iter.hasNext()) {
			Point replaceOffsets = iter.next();
			oldBeginOffset = replaceOffsets.x;
			// append string between offsets
			if (oldBeginOffset > index) {
				buf.append(content.substring(index, oldBeginOffset));
			}
			// append new value
			buf.append(newValue);
			// compute next index
			index = replaceOffsets.y;
		}
		// append unreplaced remainder of content
		if (index <= content.length() - 1) {
			// Skipped when the last span ends at or past the end of the content; with an empty
			// offset list the whole content is copied unchanged.
			buf.append(content.substring(index));
		}
		return buf.toString();
	}

	/**
	 * The operation receives both the current and the updated fragment, both built from the same
	 * read of the fragment.
	 */
	protected SetFragmentOperation createRenameOperation(List<Point> replaceOffsetList, String newName, DSQLMapElem mapElem) {
		String fragment = getDsqlFragment(mapElem);
		String updatedFragment = updateContent(fragment, replaceOffsetList, newName);
		return new SetFragmentOperation(dsqlMapServices, undoContext, mapElem, fragment, updatedFragment);
	}

	protected Point getOffsets(DsqlScript dsqlScript, Range range) {
		Location loc1 = range.getBeginLocation();
		Location loc2 = range.getEndLocation();
		return new Point(dsqlScript.getOffset(loc1.getLine() - 1, loc1.getColumn() - 1), dsqlScript.getOffset(loc2.getLine() - 1, loc2.getColumn()));
	}

	/**
	 * Always returns a composite rooted and focused on the given element, even if no reference is
	 * found and it stays empty.
	 */
	public DsqlOperation renameGroupAsAlias(DSQLMapElem mapElem, String oldName, String newName) {
		CompositeDsqlOperation renameOperation = new CompositeDsqlOperation(dsqlMapServices, undoContext,
				Messages.getMessage("DsqlOperations.rename.groupas"), mapElem);
		renameOperation.setFocusElem(mapElem);
		populateRenameOperation(renameOperation, mapElem, oldName, newName);
		return renameOperation;
	}

	/**
	 * The substring check is a cheap filter before the tree walk; children are visited whether or
	 * not this element matched.
	 */
	protected void populateRenameOperation(CompositeDsqlOperation renameOperation, DSQLMapElem mapElem, String oldName, String newName) {
		if (dsqlMapServices.getDsqlFragments().hasFragmentNode(mapElem, FragmentType.MODEL) && hasPossibleReferenceToGroupAsAlias(mapElem, oldName)) {
			FragmentNode fragmentNode = dsqlMapServices.getDsqlFragments().getFragmentNode(mapElem, FragmentType.MODEL);
			populateRenameOperation(renameOperation, mapElem, fragmentNode, oldName, newName);
		}
		visitMapElem(renameOperation, mapElem, oldName, newName);
	}

	protected void populateRenameOperation(CompositeDsqlOperation renameOperation, DSQLMapElem mapElem, FragmentNode fragmentNode, String oldName,
			String newName) {
		// Nothing is added for an element whose tree yields no matching path or group-as
		// declaration.
		AliasReferences references = getGroupAsAliasReferences(mapElem, fragmentNode, oldName);
		if (!references.isEmpty()) {
			SetFragmentOperation operation = createRenameOperation(references.getAliasOffsetList(), newName, mapElem);
			renameOperation.add(operation);
		}
	}

	/**
	 * The accumulator parses the same fragment text that createRenameOperation later splices, so
	 * its offsets line up.
	 */
	protected AliasReferences getGroupAsAliasReferences(DSQLMapElem mapElem, FragmentNode fragmentNode, String alias) {
		AliasReferences references = new AliasReferences(getDsqlFragment(mapElem), alias);
		visitFragmentNode(references, fragmentNode);
		return references;
	}

	protected void visitFragmentNode(AliasReferences references, FragmentNode fragmentNode) {
		// Fragment types not listed here contribute no references.
		switch (fragmentNode.getType()) {
		case FULL_QUERY:
			visitFullQuery(references, fragmentNode.getQueryNode());
			break;
		case PARTIAL_QUERY:
			visitPartialQuery(references, fragmentNode.getPartialQueryNode());
			break;
		case CONDITIONAL_PARTIAL_QUERY:
			visitConditionalPartialQuery(references, fragmentNode.getConditionalPartialQueryNode());
			break;
		case FULL_EXPRESSION:
			visitConditionalAssignHolder(references, fragmentNode.getFragmentExpressionNode());
			break;
		case PARTIAL_CONDITIONAL_EXPRESSION:
			visitPartialConditionalExpression(references, fragmentNode.getConditionalContentNode());
			break;
		default:
			break;
		}
	}

	/**
	 * Only the multi-condition content of the holder is searched.
	 */
	protected void visitConditionalAssignHolder(AliasReferences references, AbstractConditionalAssignHolder conditionalAssignHolder) {
		visitMultiConditionAssignContentNode(references, conditionalAssignHolder.getMultiConditionAssignContentNode());
	}

	protected void visitPartialConditionalExpression(AliasReferences references, ConditionalAssignContentNode condAssignContentNode) {
		visitConditionalAssignContentNode(references, condAssignContentNode);
	}

	/**
	 * The condition is searched first, then the node is walked as an ordinary partial query.
	 */
	protected void visitConditionalPartialQuery(AliasReferences references, ConditionalPartialQueryNode conditionalPartialQueryNode) {
		if (conditionalPartialQueryNode.hasConditionNode())
			visitELNode(references, conditionalPartialQueryNode.getConditionNode());
		visitPartialQuery(references, conditionalPartialQueryNode);
	}

	/**
	 * The condition may be null; the assigned content is searched in either case.
	 */
	protected void visitConditionalAssignContentNode(AliasReferences references, ConditionalAssignContentNode condAssignContentNode) {
		ELNode conditionNode = condAssignContentNode.getConditionNode();
		if (conditionNode != null)
			visitELNode(references, conditionNode);
		visitAssignContentNode(references, condAssignContentNode);
	}

	protected void visitMultiConditionAssignContentNode(AliasReferences references, MultiConditionAssignContentNode multiCondAssignContentNode) {
		if (multiCondAssignContentNode.hasConditionalAssignContentNodes()) {
			List<ConditionalAssignContentNode> conditionalAssignContentNodes = multiCondAssignContentNode.getConditionalAssignContentNodes();
			for (ConditionalAssignContentNode condAssignContentNode : conditionalAssignContentNodes) {
				visitConditionalAssignContentNode(references, condAssignContentNode);
			}
		}
		// The default content is searched after all conditional branches.
		if (multiCondAssignContentNode.hasAssignContentNode()) {
			visitAssignContentNode(references, multiCondAssignContentNode.getAssignContentNode());
		}
	}

	/**
	 * An expression is searched directly; block content is not searched at all, and otherwise a
	 * subquery or nested multi-condition content is followed.
	 */
	protected void visitAssignContentNode(AliasReferences references, AssignContentNode assignContentNode) {
		if (assignContentNode.hasExpressionNode()) {
			visitELNode(references, assignContentNode.getExpressionNode().getELNode());
		} else if (!assignContentNode.hasBlockNode()) {
			if (assignContentNode.hasSubQueryNode()) {
				visitFullQuery(references, assignContentNode.getSubQueryNode());
			} else if (assignContentNode.hasMultiConditionAssignContentNode()) {
				visitMultiConditionAssignContentNode(references, assignContentNode.getMultiCondAssignContentNode());
			}
		}
	}

	/**
	 * WITH content, then SET expressions, then each SELECT are searched; a query with none of
	 * these adds nothing.
	 */
	protected void visitFullQuery(AliasReferences references, QueryNode queryNode) {
		if (queryNode.hasWithNodes()) {
			queryNode.getWithNodes().forEach(withNode -> visitMultiConditionAssignContentNode(references, withNode.getMultiConditionAssignContentNode()));
		}
		if (queryNode.hasSetNodes()) {
			visitSetNodes(references, queryNode.getSetNodes());
		}
		if (queryNode.hasSelectNodes()) {
			List<SelectNode> selectNodes = queryNode.getSelectNodes();
			for (SelectNode selectNode : selectNodes) {
				visitSelectNode(references, selectNode);
			}
			return;
		}
	}

	/**
	 * The selected content is searched last, through the same path as full expressions, since a
	 * select node is also a conditional assign holder.
	 */
	protected void visitSelectNode(AliasReferences references, SelectNode selectNode) {
		FromNode fromNode = selectNode.getFromNode();
		if (fromNode != null) {
			visitFromNode(references, fromNode);
		}
		if (selectNode.hasOrderByNode()) {
			visitOrderByNodes(references, selectNode.getOrderByNodes());
		}
		if (selectNode.hasOffsetNode()) {
			visitOffsetNode(references, selectNode.getOffsetNode());
		}
		if (selectNode.hasLimitNode()) {
			visitLimitNode(references, selectNode.getLimitNode());
		}
		visitSelectWhat(references, selectNode);
	}

	/**
	 * When the GROUP BY declares the alias being renamed, the declaration itself is recorded and
	 * the FROM source, its variables, WHERE, UNNEST chain and JOIN are not searched for this
	 * select.
	 */
	protected void visitFromNode(AliasReferences references, FromNode fromNode) {
		boolean visitFromUnnestJoinClauses = true;
		if (fromNode.hasGroupByNode()) {
			GroupByNode groupByNode = fromNode.getGroupByNode();
			List<GroupByKeyNode> groupByKeys = groupByNode.getGroupByKeys();
			// Group keys, HAVING and group variables are searched before the declaration check, so
			// their paths are recorded even when the alias is declared here.
			for (GroupByKeyNode groupByKey : groupByKeys) {
				visitELNode(references, groupByKey.getELNode());
			}
			if (groupByNode.hasHavingNode()) {
				visitELNode(references, groupByNode.getHavingNode().getELNode());
			}
			if (groupByNode.hasVarNodes()) {
				visitVarNodes(references, groupByNode.getVarNodes());
			}
			if (groupByNode.hasGroupAs() && groupByNode.getGroupAs().equals(references.getAlias())) {
				// The declaration is recorded by its begin location only; AliasReferences derives
				// the span from the alias length.
				references.addAliasOffset(groupByNode.getGroupAsAliasRange().getBeginLocation());
				visitFromUnnestJoinClauses = false;
			}
		}
		if (visitFromUnnestJoinClauses) {
			visitIterParam(references, fromNode.getIterParam());
			if (fromNode.hasVarNodes()) {
				visitVarNodes(references, fromNode.getVarNodes());
			}
			if (fromNode.hasWhereNode()) {
				visitELNode(references, fromNode.getWhereNode().getELNode());
			}
			UnnestNode unnestNode = fromNode.getUnnestNode();
			// Each UNNEST links to the next one; the walk stops at the first null, searching
			// source, variables and WHERE of every level.
			while (unnestNode != null) {
				visitIterParam(references, unnestNode.getIterParam());
				if (unnestNode.hasVarNodes()) {
					visitVarNodes(references, unnestNode.getVarNodes());
				}
				if (unnestNode.hasWhereNode()) {
					visitELNode(references, unnestNode.getWhereNode().getELNode());
				}
				unnestNode = unnestNode.getUnnestNode();
			}
			if (fromNode.hasJoinNode()) {
				JoinNode joinNode = fromNode.getJoinNode();
				// The join source, join condition, join variables and join WHERE are all searched.
				visitELNode(references, joinNode.getSourceNode());
				visitELNode(references, joinNode.getJoinConditionNode().getELNode());
				if (joinNode.hasVarNodes()) {
					visitVarNodes(references, joinNode.getVarNodes());
				}
				if (joinNode.hasWhereNode()) {
					visitELNode(references, joinNode.getWhereNode().getELNode());
					return;
				}
			}
		}
	}

	/**
	 * A multi-iteration parameter is a chain walked through next(); the source of every link is
	 * searched, the first one before the chain check.
	 */
	protected void visitIterParam(AliasReferences references, IterParam iterParam) {
		visitELNode(references, iterParam.getSourceNode());
		if (iterParam.isMultiIter()) {
			while (iterParam.hasNext()) {
				iterParam = iterParam.next();
				visitELNode(references, iterParam.getSourceNode());
			}
			return;
		}
	}

	/**
	 * Only the expression of each variable node is searched, not its name.
	 */
	protected void visitVarNodes(AliasReferences references, List<? extends AbstractVariableNode> varNodes) {
		for (AbstractVariableNode varNode : varNodes) {
			visitELNode(references, varNode.getELNode());
		}
	}

	protected void visitLetNodes(AliasReferences references, List<LetNode> letNodes) {
		for (LetNode letNode : letNodes) {
			visitELNode(references, letNode.getELNode());
		}
	}

	/**
	 * Each SET expression is searched.
	 */
	protected void visitSetNodes(AliasReferences references, List<SetNode> setNodes) {
		for (SetNode setNode : setNodes) {
			visitELNode(references, setNode.getELNode());
		}
	}

	/**
	 * Each ORDER BY key expression is searched in list order.
	 */
	protected void visitOrderByNodes(AliasReferences references, List<OrderByNode> orderByNodes) {
		for (OrderByNode orderByNode : orderByNodes) {
			visitOrderByNode(references, orderByNode);
		}
	}

	protected void visitOrderByNode(AliasReferences references, OrderByNode orderByNode) {
		visitELNode(references, orderByNode.getELNode());
	}

	/**
	 * OFFSET and LIMIT can hold expressions, so their paths are searched too.
	 */
	protected void visitOffsetNode(AliasReferences references, OffsetNode offsetNode) {
		visitELNode(references, offsetNode.getELNode());
	}

	protected void visitLimitNode(AliasReferences references, LimitNode limitNode) {
		visitELNode(references, limitNode.getELNode());
	}

	protected void visitSelectWhat(AliasReferences references, SelectNode selectNode) {
		visitConditionalAssignHolder(references, selectNode);
	}

	/**
	 * Same clause order as a full query, except the FROM and its trailing clauses sit directly on
	 * the partial query instead of under a SELECT.
	 */
	protected void visitPartialQuery(AliasReferences references, PartialQueryNode partialQueryNode) {
		if (partialQueryNode.hasWithNodes()) {
			partialQueryNode.getWithNodes().forEach(withNode -> visitMultiConditionAssignContentNode(references, withNode.getMultiConditionAssignContentNode()));
		}
		if (partialQueryNode.hasSetNodes()) {
			for (SetNode setNode : partialQueryNode.getSetNodes()) {
				visitELNode(references, setNode.getELNode());
			}
		}
		if (partialQueryNode.hasFromNode()) {
			visitFromNode(references, partialQueryNode.getFromNode());
		}
		if (partialQueryNode.hasOrderByNode()) {
			visitOrderByNodes(references, partialQueryNode.getOrderByNodes());
		}
		if (partialQueryNode.hasOffsetNode()) {
			visitOffsetNode(references, partialQueryNode.getOffsetNode());
		}
		if (partialQueryNode.hasLimitNode()) {
			visitLimitNode(references, partialQueryNode.getLimitNode());
		}
	}

	/**
	 * Collects every path node in the expression, across all conditional branches, and records the
	 * begin of each path that isFirstSegmentOf accepts for the alias.
	 */
	protected void visitELNode(AliasReferences references, ELNode elNode) {
		String alias = references.getAlias();
		HPathNodeCollector collector = new HPathNodeCollector(BaseExprModelVisitor.ConditionalExprVisitPolicy.ALL);
		elNode.accept(collector);
		if (collector.hasPathNodes()) {
			List<ELNode> pathNodes = collector.getPathNodes();
			for (ELNode pathNode : pathNodes) {
				String path = pathNode.getImage();
				if (MqlUtils.isFirstSegmentOf(alias, path)) {
					// Only the begin location is kept; the replaced span is always the alias
					// length from there, so only the first segment is renamed.
					references.addAliasOffset(pathNode.getRange().getBeginLocation());
				}
			}
			return;
		}
	}

	/**
	 * A plain substring test, so a short alias such as g passes for any fragment containing that
	 * letter; the tree walk decides what is really renamed. A null fragment gives false.
	 */
	protected boolean hasPossibleReferenceToGroupAsAlias(DSQLMapElem mapElem, String alias) {
		String fragment = getDsqlFragment(mapElem);
		if (fragment != null && fragment.contains(alias)) {
			return true;
		}
		return false;
	}

	/**
	 * Recurses through populateRenameOperation so every descendant is checked; split children are
	 * unrolled first, and leaf elements end the recursion.
	 */
	protected void visitMapElem(CompositeDsqlOperation renameOperation, DSQLMapElem mapElem, String oldName, String newName) {
		if (DSQLMapModelUtils.hasChildren(mapElem)) {
			List<DSQLMapElem> children = DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem);
			for (DSQLMapElem child : children) {
				populateRenameOperation(renameOperation, child, oldName, newName);
			}
			return;
		}
	}

	/**
	 * Accumulates group-as alias spans for one fragment; built per element so offsets always refer
	 * to that element's text.
	 */
	private static class AliasReferences {

		private String alias;
		private DsqlScript script;
		private List<Point> aliasOffsetList;

		/**
		 * The fragment is parsed once here and reused for every location conversion.
		 */
		public AliasReferences(String fragment, String alias) {
			this.alias = alias;
			this.script = new DsqlScript();
			script.setScript(fragment);
			aliasOffsetList = new ArrayList<Point>();
		}

		public String getAlias() {
			return alias;
		}

		public void addAliasOffset(Location beginLoc) {
			int offset1 = script.getOffset(beginLoc.getLine() - 1, beginLoc.getColumn() - 1);
			int offset2 = offset1 + alias.length();
			Point offsets = new Point(offset1, offset2);
			aliasOffsetList.add(offsets);
		}

		public boolean isEmpty() {
			return aliasOffsetList.isEmpty();
		}

		/**
		 * Returns the live list; updateContent sorts it in place.
		 */
		public List<Point> getAliasOffsetList() {
			return aliasOffsetList;
		}

	}

	/**
	 * Clears both references, so any later call on this instance fails with a
	 * NullPointerException.
	 */
	public void dispose() {
		this.undoContext = null;
		this.dsqlMapServices = null;
	}

}
