/*
 * Pairs a map element with one parsed mapping node and renders that node as fragment text through
 * an ExtendedFragmentPrinter. Each constructor fills exactly one node field, and
 * getVirtualFragment picks how to print from the element's kind and from which field is set. For
 * array targets, an assignment holding a subquery is first turned into a full query or a partial
 * query. A null result means no fragment applies.
 */
package org.talend.transform.dsql.map.services.fragments.virtual;

import org.talend.maplang.fragment.parser.model.PartialQueryNode;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.MultiConditionAssignContentNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.utils.DsqlMapElemUtils;

public class DsqlModelObject {

	/**
	 * Each constructor sets the element and exactly one of the four node fields below, leaving the
	 * others null; every null check in the print methods relies on this.
	 */
	private DSQLMapElem mapElem;
	private MultiConditionAssignContentNode multiCondAssignContentNode;
	private AssignContentNode assignContentNode;
	private PartialQueryNode partialQueryNode;
	private QueryNode queryNode;

	public DsqlModelObject(DSQLMapElem mapElem, MultiConditionAssignContentNode multiCondAssignContentNode) {
		this.mapElem = mapElem;
		this.multiCondAssignContentNode = multiCondAssignContentNode;
	}

	public DsqlModelObject(DSQLMapElem mapElem, AssignContentNode assignContentNode) {
		this.mapElem = mapElem;
		this.assignContentNode = assignContentNode;
	}

	public DsqlModelObject(DSQLMapElem mapElem, PartialQueryNode partialQueryNode) {
		this.mapElem = mapElem;
		this.partialQueryNode = partialQueryNode;
	}

	public DsqlModelObject(DSQLMapElem mapElem, QueryNode queryNode) {
		this.mapElem = mapElem;
		this.queryNode = queryNode;
	}

	/**
	 * Returns null when no case matches. Examples are a record element holding a plain,
	 * non-conditional assignment, and an element whose type is neither record nor array.
	 */
	public String getVirtualFragment(ExtendedFragmentPrinter fragmentPrinter) {
		// For unknown references it prints the query, partial query or assignment, in that order;
		// a multi-condition node yields null on this branch.
		if (DsqlMapElemUtils.isUnknownRef(mapElem)) {
			if (queryNode != null)
				return fragmentPrinter.print(queryNode);
			if (partialQueryNode != null)
				return fragmentPrinter.print(partialQueryNode);
			if (assignContentNode != null)
				return printAssignContentNode(assignContentNode, fragmentPrinter);
		} else {
			// Primitive elements print their whole content, including multi-condition nodes,
			// before the type switch is reached.
			if (DSQLMapModelUtils.isPrimitive(mapElem, null))
				return printFullModel(fragmentPrinter);
			switch (mapElem.getElemType()) {
			case RECORD:
				// For records only the condition is printed, wrapped as IF (...), and never the
				// assigned content.
				if (assignContentNode instanceof ConditionalAssignContentNode)
					return fragmentPrinter.printCondition((ConditionalAssignContentNode) assignContentNode);
				break;
			case ARRAY:
				if (queryNode != null)
					return fragmentPrinter.print(queryNode);
				if (partialQueryNode != null)
					return fragmentPrinter.print(partialQueryNode);
				if (assignContentNode != null) {
					// Arrays of primitives keep the full subquery, while other arrays keep only
					// its source, ordering, limit and offset, without the select list.
					if (DSQLMapModelUtils.isArrayOfPrimitive(mapElem, null)) {
						QueryNode query = convertToQuery(assignContentNode);
						if (query != null)
							return fragmentPrinter.print(query);
					} else {
						PartialQueryNode partialQuery = convertToPartialQuery(assignContentNode);
						if (partialQuery != null)
							return fragmentPrinter.print(partialQuery);
					}
				}
				break;
			default:
				break;
			}
		}
		// Also reached when an array's assignment has no subquery, because both conversions then
		// return null.
		return null;
	}

	protected String printFullModel(ExtendedFragmentPrinter fragmentPrinter) {
		if (multiCondAssignContentNode != null)
			return fragmentPrinter.print(multiCondAssignContentNode);
		if (assignContentNode != null)
			return printAssignContentNode(assignContentNode, fragmentPrinter);
		return null;
	}

	protected String printAssignContentNode(AssignContentNode assignContentNode, ExtendedFragmentPrinter fragmentPrinter) {
		if (assignContentNode instanceof ConditionalAssignContentNode)
			return fragmentPrinter.print((ConditionalAssignContentNode) assignContentNode);
		return fragmentPrinter.print(assignContentNode);
	}

	/**
	 * Builds a partial query from the subquery's first select: its from node and, when present,
	 * its order-by nodes, limit and offset. Any further selects are ignored. Returns null when the
	 * assignment has no subquery.
	 */
	protected PartialQueryNode convertToPartialQuery(AssignContentNode assignContentNode) {
		if (assignContentNode.hasSubQueryNode()) {
			QueryNode subQueryNode = assignContentNode.getSubQueryNode();
			PartialQueryNode partialQueryNode = new PartialQueryNode();
			SelectNode selectNode = subQueryNode.getFirstSelectNode();
			partialQueryNode.setFromNode(selectNode.getFromNode());
			if (selectNode.hasOrderByNode())
				selectNode.getOrderByNodes().stream().forEach(o -> partialQueryNode.addOrderByNode(o));
			if (selectNode.hasLimitNode())
				partialQueryNode.setLimitNode(selectNode.getLimitNode());
			if (selectNode.hasOffsetNode())
				partialQueryNode.setOffsetNode(selectNode.getOffsetNode());
			return partialQueryNode;
		}
		return null;
	}

	/**
	 * Returns the assignment's subquery unchanged, or null when it has none.
	 */
	protected QueryNode convertToQuery(AssignContentNode assignContentNode) {
		if (assignContentNode.hasSubQueryNode())
			return assignContentNode.getSubQueryNode();
		return null;
	}
}
