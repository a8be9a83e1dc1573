/*
 * Static queries on the DSQL map element tree about virtual, virtual-root, virtual-nested and
 * model fragments, all looked up through DsqlFragments, plus generation of a map element from a
 * root virtual fragment. Ancestor walks follow getParent and, in one case, jump from unrolled or
 * split elements to the element they come from. Generation evaluates the fragment model into a
 * DSQLMapElem and, on success, stores the element, its uid map and a complexity flag on the
 * fragment; the complex-root checks here read that flag through isComplex.
 */
package org.talend.transform.dsql.map.services.fragments.virtual;

import java.util.List;

import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.transform.dsql.map.model.DSQLMapChoice;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.context.InputContextProvider;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;
import org.talend.transform.dsql.map.services.fragments.FragmentModel;
import org.talend.transform.dsql.map.services.mapping.FragNodeToDsqlMapElemEvalControllerImpl;
import org.talend.transform.dsql.map.services.utils.FragmentNodeToDsqlMapElemEvalException;
import org.talend.transform.dsql.map.services.utils.FragmentNodeToDsqlMapElemEvaluator;

public class VirtualFragmentUtils {

	/**
	 * VIRTUAL_NESTED is tested first, so an element with a dummy nested fragment returns false
	 * even if it also has a root or model fragment.
	 */
	public static boolean hasDefinedVirtualOrModelFragment(DsqlMapServices dsqlMapServices, DSQLMapElem mapElem) {
		
		final DsqlFragments fragments = dsqlMapServices.getDsqlFragments();
		
		if (fragments.hasFragment(mapElem, DsqlFragments.FragmentType.VIRTUAL_NESTED)) {
			FragmentModel model = fragments.getFragmentModel(mapElem);
			return !model.getNestedVirtualFragment().isDummy();
		}
		else if (fragments.hasFragment(mapElem, DsqlFragments.FragmentType.VIRTUAL_ROOT) || fragments.hasFragment(mapElem, DsqlFragments.FragmentType.MODEL)) {
			return true;
		}
		else {
			return false;
		}
		
	}
	
	/**
	 * Depth-first search that returns on the first element, direct child or deeper, with a defined
	 * fragment; the same child-listing choice applies at every level.
	 */
	public static boolean hasChildrenWithDefinedVirtualOfModelFragment(DsqlMapServices dsqlMapServices, DSQLMapElem mapElem, boolean withUnrolledSplits) {
		List<DSQLMapElem> children = withUnrolledSplits ? DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem) : DSQLMapModelUtils.getChildren(mapElem);
		for (DSQLMapElem child : children) {
			if (hasDefinedVirtualOrModelFragment(dsqlMapServices, child)) {
				return true;
			}
			else if (hasChildrenWithDefinedVirtualOfModelFragment(dsqlMapServices, child, withUnrolledSplits)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Starts from the split base of the selected element. An unrolled or split ancestor is
	 * replaced by its source element, and a complex root fragment on that source is ignored; the
	 * walk then goes on from the source's parent. For S whose parent P is unrolled from Q, a
	 * complex root on Q does not count, but one on Q's parent does.
	 */
	public static boolean hasAncestorWithVirtualRootComplexFragment(DsqlMapServices dsqlMapServices, DSQLMapElem selectedNode) {
		DSQLMapElem elem = getUnrolledSplitBase(selectedNode);
		DSQLMapElem ancestor = elem.getParent();
		while (ancestor != null) {
			boolean switched = false;
			if (ancestor.isUnrolledOrSplit()) {
				ancestor = ancestor.getUnrolledOrSplitFromElem();
				switched = true;
			}
			if (dsqlMapServices.getDsqlFragments().hasFragment(ancestor, FragmentType.VIRTUAL_ROOT) && dsqlMapServices.getDsqlFragments().getFragmentModel(ancestor).getRootVirtualFragment().isComplex()) {
				if (!switched) {
					return true;
				}
			}
			ancestor = ancestor.getParent();
		}
		return false;
	}
	
	private static DSQLMapElem getUnrolledSplitBase(DSQLMapElem selectedNode) {
		return selectedNode.isUnrolledOrSplit() ? selectedNode.getUnrolledOrSplitFromElem() : selectedNode;
	}
	
	/**
	 * An element with its own virtual fragment is blocked only if that fragment is also nested;
	 * otherwise a complex virtual root above it blocks it.
	 */
	public static boolean isNotEditableDueToVirtualFragments(DsqlMapServices dsqlMapServices, DSQLMapElem selectedNode) { 
		if (dsqlMapServices.getDsqlFragments().hasFragment(selectedNode, FragmentType.VIRTUAL)) {
			return dsqlMapServices.getDsqlFragments().hasFragment(selectedNode, FragmentType.VIRTUAL_NESTED);
		}
		else {
			// check if the node has an ancestor with complex virtual root fragment
			return hasAncestorWithVirtualRootComplexFragment(dsqlMapServices, selectedNode);
		}
	}
	
	/**
	 * Walks plain parents only, with no unrolled or split redirection, and returns the nearest
	 * ancestor whose complex root fragment has no nested fragment, or null.
	 */
	public static DSQLMapElem getAncestorWithVirtualComplexRootFragment(DsqlMapServices dsqlMapServices, DSQLMapElem selectedNode) {
		DSQLMapElem ancestor = selectedNode.getParent();
		while (ancestor != null) {
			if (dsqlMapServices.getDsqlFragments().hasFragment(ancestor, FragmentType.VIRTUAL_ROOT) && dsqlMapServices.getDsqlFragments().getFragmentModel(ancestor).getRootVirtualFragment().isComplex()) {
				if (!dsqlMapServices.getDsqlFragments().hasFragment(ancestor, FragmentType.VIRTUAL_NESTED)) {
					return ancestor;
				}
			}
			ancestor = ancestor.getParent();
		}
		return null;
	}
	
	/**
	 * False when the element has no virtual root fragment.
	 */
	public static boolean hasVirtualComplexRootFragment(DsqlMapServices dsqlMapServices, DSQLMapElem selectedNode) {
		if (dsqlMapServices.getDsqlFragments().hasFragment(selectedNode, FragmentType.VIRTUAL_ROOT)) {
			return dsqlMapServices.getDsqlFragments().getFragmentModel(selectedNode).getRootVirtualFragment().isComplex();
		}
		return false;
	}
	
	/**
	 * One controller serves as both evaluation controller and external node evaluator, and its uid
	 * map is read after evaluation. An input context provider is set only when given. An
	 * evaluation exception, like a null result, returns false and leaves the fragment unchanged.
	 */
	public static boolean generateMapElemFromVirtualFragment(DsqlMapServices dsqlMapServices, InputContextProvider inputContextProvider, DSQLMapElem mapElem, RootVirtualFragment virtualFragment) {
		FragmentNode virtualModel = virtualFragment.getModel();
		FragmentNodeToDsqlMapElemEvaluator evaluator = new FragmentNodeToDsqlMapElemEvaluator(dsqlMapServices);
		FragNodeToDsqlMapElemEvalControllerImpl controller = new FragNodeToDsqlMapElemEvalControllerImpl(dsqlMapServices);
		evaluator.setController(controller);
		evaluator.setExternalNodeEvaluator(controller);
		if (inputContextProvider != null) {
			evaluator.setInputContextProvider(inputContextProvider);
		}
		DSQLMapElem virtualMapElem = null;
		try {
			virtualMapElem = evaluator.getDsqlMapElem(virtualModel, mapElem);
		}
		catch (FragmentNodeToDsqlMapElemEvalException e) {
			virtualMapElem = null;
		}
		if (virtualMapElem != null) {
			virtualFragment.setGeneratedMapElem(virtualMapElem);
			virtualFragment.setUid2model(controller.getUid2model());
			virtualFragment.setComplex(isComplexVirtualMapElem(virtualMapElem));
		}
		return virtualMapElem != null ? true : false;
	}

	/**
	 * RECORD, ARRAY, MAP and MAP_ENTRY are complex and every other type is not, except CHOICE,
	 * which is checked through its alternatives; a choice between a string and a record is
	 * complex.
	 */
	public static boolean isComplexVirtualMapElem(DSQLMapElem mapElem) {
		boolean complex = false;
		
		switch (mapElem.getElemType()) {
		case RECORD:
		case ARRAY:
		case MAP:
		case MAP_ENTRY:
			complex = true;
			break;
		case CHOICE:
			// complex if any alternative is complex
			DSQLMapChoice choice = (DSQLMapChoice)mapElem;
			complex = isComplexChoice(choice);
			break;
		default:
			complex = false;
		}
		
		return complex;
	}
	
	/**
	 * A choice with no alternatives is not complex; nested choices recurse through
	 * isComplexVirtualMapElem.
	 */
	private static boolean isComplexChoice(DSQLMapChoice choice) {
		for (DSQLMapElem alternative : choice.getAlternatives()) {
			if (isComplexVirtualMapElem(alternative)) {
				return true;
			}
		}
		return false;
	}
	
}
