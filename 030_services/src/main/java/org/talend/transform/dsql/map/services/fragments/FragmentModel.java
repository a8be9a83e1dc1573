/*
 * Holds one DSQL fragment in up to three forms: model text with its parsed node, a root virtual
 * fragment and a nested virtual fragment, plus parse errors for each form. Methods taking a
 * FragmentType dispatch on MODEL, VIRTUAL_ROOT and VIRTUAL_NESTED, while VIRTUAL selects the
 * nested form and falls back to the root one. The untyped getters pick by the precedence nested,
 * then root, then model. Errors sit in a map keyed by form that is created on first write, and
 * clearing a form also removes its error entry.
 */
package org.talend.transform.dsql.map.services.fragments;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.talend.maplang.el.parser.ParserExceptionType;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;
import org.talend.transform.dsql.map.services.fragments.virtual.NestedVirtualFragment;
import org.talend.transform.dsql.map.services.fragments.virtual.OffsetMapping;
import org.talend.transform.dsql.map.services.fragments.virtual.RootVirtualFragment;
import org.talend.transform.dsql.map.services.fragments.virtual.VirtualFragment;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;

public class FragmentModel {

	private static final String DSQL_JAVA_CALL_SIGNATURE = "java:call";
	
	/**
	 * Raw model text, which may be null or blank; hasFragment treats blank as undefined, but
	 * getFragment() still returns it when no virtual fragment is valid.
	 */
	private String modelFragment;
	private FragmentNode 		modelFragmentNode;
	private RootVirtualFragment rootVirtualFragment;
	private NestedVirtualFragment nestedVirtualFragment;
	/**
	 * Created lazily by initErrorMap, so every reader checks for null; entries are only ever
	 * stored under MODEL, VIRTUAL_ROOT or VIRTUAL_NESTED.
	 */
	private Map<FragmentType, FragmentErrors> errorMap;
	
	public FragmentModel(String fragment) {
		modelFragment = fragment;
	}
	
	public FragmentModel(String fragment, FragmentNode fragmentNode) {
		modelFragment = fragment;
		modelFragmentNode = fragmentNode;
	}
	
	public FragmentModel(String fragment, FragmentNode modelFragmentNode, RootVirtualFragment rootVirtualFragment) {
		modelFragment = fragment;
		this.modelFragmentNode = modelFragmentNode;
		this.rootVirtualFragment = rootVirtualFragment;
	}

	/**
	 * Leaves the model text and node null, so hasFragment(MODEL) is false, and getType() reports
	 * MODEL if the nested fragment is not valid.
	 */
	public FragmentModel(NestedVirtualFragment nestedVirtualFragment) {
		this.nestedVirtualFragment = nestedVirtualFragment;		
	}

	/**
	 * Covers text that failed to parse: no node is stored, and the errors go under MODEL, so
	 * hasContent() still returns true.
	 */
	public FragmentModel(String fragment, FragmentErrors fragmentErrors) {
		modelFragment = fragment;
		initErrorMap();
		errorMap.put (FragmentType.MODEL, fragmentErrors);
	}
	
	private void initErrorMap() {
		if (errorMap == null) {
			errorMap = new HashMap<>();
		}
	}
	
	public boolean hasFragment (FragmentType type) {
		
		// A null type makes the switch throw NullPointerException; the final return covers any
		// constant not handled here.
		switch (type) {
		case MODEL:
			return isDefined(modelFragment);
			
		case VIRTUAL:
			if (hasDefinedVirtualFragment(nestedVirtualFragment) ||
				hasDefinedVirtualFragment(rootVirtualFragment)) {
				return true;
			}			
			return false;
			
		case VIRTUAL_ROOT: 
			return hasDefinedVirtualFragment(rootVirtualFragment);
			
		case VIRTUAL_NESTED:
			return hasDefinedVirtualFragment(nestedVirtualFragment);
		}	
		
		return false;
	}
	
	public String getFragment(FragmentType type) {

		switch (type) {
		case MODEL:
			return modelFragment;

		// VIRTUAL prefers the nested text and falls back to the root text, each only when valid;
		// otherwise the break leads to null.
		case VIRTUAL:
			if (hasDefinedVirtualFragment(nestedVirtualFragment)) {
				return nestedVirtualFragment.getFragment();
			} 
			if (hasDefinedVirtualFragment(rootVirtualFragment)) {
				return rootVirtualFragment.getFragment();
			} 
			break;

		// Unlike VIRTUAL, the single-form cases return the text whether or not hasValidFragment()
		// holds.
		case VIRTUAL_ROOT: 
			return rootVirtualFragment != null ? rootVirtualFragment.getFragment() : null;

		case VIRTUAL_NESTED:
			return nestedVirtualFragment != null ? nestedVirtualFragment.getFragment() : null;
		}	
		
		return null;
	}
	
	
	public boolean hasFragment () {
		if (isDefined (modelFragment)||
			hasDefinedVirtualFragment (nestedVirtualFragment)||
			hasDefinedVirtualFragment (rootVirtualFragment)) {
			return true;
		}			
			
		return false;
	}
	
	/**
	 * The model text is returned even when blank: text of only spaces comes back here while
	 * hasFragment() is false.
	 */
	public String getFragment() {
		if (hasDefinedVirtualFragment (nestedVirtualFragment)) {
			return nestedVirtualFragment.getFragment();
		} else if (hasDefinedVirtualFragment (rootVirtualFragment)) {
			return rootVirtualFragment.getFragment();
		} else if (modelFragment != null) {
			return modelFragment;
		}
		return null;
	}
	
	/**
	 * Uses the same precedence as getFragment(), so it names the form whose text that call
	 * returns, and it falls back to MODEL when that text is null.
	 */
	public FragmentType getType() {
		if (hasDefinedVirtualFragment (nestedVirtualFragment)) {
			return FragmentType.VIRTUAL_NESTED;
		} else if (hasDefinedVirtualFragment (rootVirtualFragment)) {
			return FragmentType.VIRTUAL_ROOT;
		}
		
		return FragmentType.MODEL;
	}
	
	public boolean hasContent() {
		
		// && binds tighter than ||, so this reads as (node present and not NONE) or MODEL errors;
		// a node of type NONE without errors counts as no content.
		if (hasFragmentNode(FragmentType.MODEL) && getFragmentNode(FragmentType.MODEL).getType() != FragmentNode.Type.NONE ||
			hasFragmentErrors(FragmentType.MODEL)) {
			return true;
		}
		return false; 
	}
	
	
	public boolean hasFragmentNode (FragmentType type) {
		
		switch (type) {
		case MODEL:
			if (modelFragmentNode != null) {
				return true;
			}
			return false;
			
		// VIRTUAL here tests hasModel() on each virtual fragment, while getFragmentNode(VIRTUAL)
		// chooses by hasValidFragment(), so the two can point at different forms.
		case VIRTUAL:
			if (hasFragmentNode (FragmentType.VIRTUAL_NESTED) ||
				hasFragmentNode (FragmentType.VIRTUAL_ROOT)) {
				return true;
			}			
			return false;
			
		case VIRTUAL_ROOT: 
			return rootVirtualFragment != null ? rootVirtualFragment.hasModel() : false;
			
		case VIRTUAL_NESTED:
			return nestedVirtualFragment != null ? nestedVirtualFragment.hasModel() : false;
		}	
		
		return false;
	}
	public FragmentNode getFragmentNode (FragmentType type) {
		
		switch (type) {
		case MODEL:
			return modelFragmentNode;

		case VIRTUAL:
			if (hasDefinedVirtualFragment(nestedVirtualFragment)) {
				return nestedVirtualFragment.getModel();
			} 
			if (hasDefinedVirtualFragment(rootVirtualFragment)) {
				return rootVirtualFragment.getModel();
			} 
			break;
	
		case VIRTUAL_ROOT: 
			return rootVirtualFragment != null ? rootVirtualFragment.getModel() : null;
	
		case VIRTUAL_NESTED:
			return nestedVirtualFragment != null ? nestedVirtualFragment.getModel() : null;
		}	
		return null;
	}
	
	/**
	 * Clears the model text, node and MODEL errors, and the root virtual fragment with its errors,
	 * then stores the new text; the nested fragment and its errors are kept.
	 */
	public void reset(String fragment) {
		clearModelFragment();
		clearRootVirtualFragment();
		modelFragment = fragment;
	}
	
	public void setModelFragment(String fragment) {
		modelFragment = fragment;
	}
	
	public void setModelFragmentNode(FragmentNode fragmentNode) {
		modelFragmentNode = fragmentNode;
	}
	
	public void setRootVirtualFragment (RootVirtualFragment rootVirtualFragment) {
		this.rootVirtualFragment = rootVirtualFragment;
	}

	public void setNestedVirtualFragment (NestedVirtualFragment nestedVirtualFragment) {
		this.nestedVirtualFragment = nestedVirtualFragment;
	}
	
	boolean hasFragmentErrors() {
		if (hasFragmentErrors (FragmentType.MODEL)||
				hasFragmentErrors (FragmentType.VIRTUAL)) {
			return true;
		}		
		return false;
	}
	
	/**
	 * Package-private and consistent with hasFragmentErrors(): returns the first form that has
	 * errors, in the order nested, root, model, or null when none has.
	 */
	FragmentErrors getFragmentErrors() {
		if (hasFragmentErrors (FragmentType.VIRTUAL_NESTED)) {
			return getFragmentErrors (FragmentType.VIRTUAL_NESTED);
		} else if (hasFragmentErrors (FragmentType.VIRTUAL_ROOT)) {
			return getFragmentErrors (FragmentType.VIRTUAL_ROOT);
		} else if (hasFragmentErrors (FragmentType.MODEL)) {
			return getFragmentErrors (FragmentType.MODEL);
		}		
		return null;
	}

	/**
	 * A single form counts only when its entry exists and reports hasErrors(); VIRTUAL is true if
	 * either virtual form qualifies.
	 */
	public boolean hasFragmentErrors(FragmentType type) {
		
		switch (type) {
		case MODEL:
		case VIRTUAL_ROOT: 
		case VIRTUAL_NESTED: {
			if (errorMap != null &&
				errorMap.get (type) != null &&
				errorMap.get (type).hasErrors()) {
				return true;
			}
			return false;
		}
			
		case VIRTUAL: {				
			if (hasFragmentErrors (FragmentType.VIRTUAL_NESTED)||
				hasFragmentErrors (FragmentType.VIRTUAL_ROOT)) {
				return true;
			}		
			return false;
		}

		}	
		
		return false;
	}


	public FragmentErrors getFragmentErrors(FragmentType type) {
		switch (type) {
		case MODEL:
		case VIRTUAL_ROOT: 
		case VIRTUAL_NESTED:
			return errorMap != null ? errorMap.get (type) : null;
	
		// Unlike hasFragmentErrors(VIRTUAL), this chooses by whether an entry exists, so a nested
		// entry without errors is returned ahead of a root entry that has them.
		case VIRTUAL: {
			FragmentErrors fragmentErrors = null;
			if (errorMap != null) {
				fragmentErrors = errorMap.get (FragmentType.VIRTUAL_NESTED);
				if (fragmentErrors == null) {
					fragmentErrors = errorMap.get (FragmentType.VIRTUAL_ROOT);
				}
				return fragmentErrors;
			}
			break;
		}
		}	
		
		return null;
	}
	
	public void setFragmentErrors(FragmentErrors fragmentErrors, FragmentType type) {
		switch (type) {
			case MODEL:
			case VIRTUAL_ROOT: 
			case VIRTUAL_NESTED: {				
				initErrorMap();
				errorMap.put (type, fragmentErrors);
				break;
			}
			// VIRTUAL is only a selector, and the getters read the nested and root keys, so a
			// value stored under VIRTUAL would never be read back.
			case VIRTUAL:
				throw new IllegalArgumentException("Cannot use type " + type + " to set fragment errors");
		}	
	}
	
	
	/**
	 * The warnings of the model fragment: the TODO and FIXME of its comments.
	 */
	public FragmentWarnings getFragmentWarnings() {
		FragmentWarnings warnings = new FragmentWarnings();
		warnings.addAll(FragmentWarnings.detectCommentWarnings(modelFragment));
		return warnings;
	}

	public boolean hasFragmentWarnings() {
		return getFragmentWarnings().hasWarnings();
	}

	/**
	 * Plain substring test on the text chosen by getFragment(), so the signature matches anywhere
	 * in that text.
	 */
	public boolean hasExternalJavaCalls() {
		if (hasFragment() &&
			getFragment().contains (DSQL_JAVA_CALL_SIGNATURE)) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Uses the errors chosen by getFragmentErrors() and the text of the fragment those errors
	 * belong to, so the range refers to that text. The name comparison ignores case. An
	 * out-of-range offset yields false.
	 */
	public boolean hasUnknownFunctionError(String unknownFunction, DsqlScript dsqlScript) {
		if (hasFragmentErrors() &&
			getFragmentErrors().hasParserException() &&
			getFragmentErrors().getParserException().getType() == ParserExceptionType.UNKNOWN_FUNCTION &&
			getFragmentErrors().getParserException().hasRange()) {

			FragmentParserException parserException = getFragmentErrors().getParserException();
			Range range = parserException.getRange();
			
			FragmentType errorType = hasFragmentErrors (FragmentType.VIRTUAL_NESTED) ? FragmentType.VIRTUAL_NESTED
				: hasFragmentErrors (FragmentType.VIRTUAL_ROOT) ? FragmentType.VIRTUAL_ROOT : FragmentType.MODEL;
			// The shared DsqlScript is overwritten with the text of the fragment the errors belong
			// to, because the range is relative to that text.
			dsqlScript.set (getFragment (errorType));
			int [] offsets = DsqlMapServicesUtils.getRangeOffsets (dsqlScript, range);
			try {
				// offsets holds start and end, so the length is their difference; for example,
				// {10, 15} reads the five characters starting at offset 10.
				String unknownFunc = dsqlScript.get (offsets[0], (offsets[1]-offsets[0]));
				return unknownFunction.toLowerCase().equals (unknownFunc.toLowerCase());

			} catch (BadLocationException e) {
				return false;
			}
		}

		return false;
	}
	
	/**
	 * Only the root virtual fragment carries an offset mapping; the nested fragment is not
	 * consulted.
	 */
	public boolean hasOffsetMapping() {
		if (rootVirtualFragment != null &&
			rootVirtualFragment.hasOffsetMapping()) {
			return true;
		}
		return false;
	}
	
	public OffsetMapping getOffsetMapping() {
		return rootVirtualFragment != null ? rootVirtualFragment.getOffsetMapping() : null;
	}
	
	/**
	 * Tests presence only, whereas hasFragment(type) also requires hasValidFragment(), so an
	 * invalid virtual fragment counts as present here but not there.
	 */
	public boolean hasVirtualFragment(FragmentType fragmentType) {
		
		switch (fragmentType) {
			case VIRTUAL: {
				if (nestedVirtualFragment != null ||
					rootVirtualFragment != null) {
					return true;
				}
				return false;
			}
			case VIRTUAL_ROOT: {
				if (rootVirtualFragment != null) {
					return true;
				}
				return false;
			}
			case VIRTUAL_NESTED: {
				if (nestedVirtualFragment != null) {
					return true;
				}
				return false;
			}
			
		}
			
		return false;
	}
	
	public VirtualFragment getVirtualFragment(FragmentType fragmentType) {
		
		switch (fragmentType) {
		case VIRTUAL: {
			// The nested fragment wins whenever it is non-null, even if invalid, which differs
			// from getFragment(VIRTUAL).
			return nestedVirtualFragment != null ? nestedVirtualFragment : rootVirtualFragment;
		}
		case VIRTUAL_ROOT: {
			return rootVirtualFragment;
		}
		case VIRTUAL_NESTED: {
			return nestedVirtualFragment;
		}
	}
	
	return null;
}
	public RootVirtualFragment getRootVirtualFragment() {
		return rootVirtualFragment;
	}
	

	public NestedVirtualFragment getNestedVirtualFragment() {
		return nestedVirtualFragment;
	}

	public void clearVirtualFragment(FragmentType type) {
		switch (type) {
			case VIRTUAL: {
				clearRootVirtualFragment();
				clearNestedVirtualFragment();
				break;
			}
			case VIRTUAL_ROOT: {
				clearRootVirtualFragment();
				break;
			}
			case VIRTUAL_NESTED: {
				clearNestedVirtualFragment();
				break;
			}
		}

	}
	
	
	public void clearVirtualFragments() {
		clearRootVirtualFragment();
		clearNestedVirtualFragment();
	}
	
	/**
	 * Drops the VIRTUAL_ROOT error entry together with the reference, so clearing the fragment
	 * also discards its errors.
	 */
	protected void clearRootVirtualFragment() {
		rootVirtualFragment = null;
		if (errorMap != null) {
			errorMap.remove (FragmentType.VIRTUAL_ROOT);
		}
}
	
	protected void clearNestedVirtualFragment() {
		nestedVirtualFragment = null;
		if (errorMap != null) {
			errorMap.remove (FragmentType.VIRTUAL_NESTED);
		}
	}

	protected void clearModelFragment() {
		modelFragment = null;
		modelFragmentNode = null;
		if (errorMap != null) {
			errorMap.remove (FragmentType.MODEL);
		}		
	}
	
	/**
	 * Whitespace-only text counts as undefined: a string of only spaces gives false.
	 */
	private boolean isDefined(String fragment) {
		if (fragment != null && !fragment.trim().isEmpty()) {
			return true;
		}
		return false;
	}

	private boolean hasDefinedVirtualFragment (VirtualFragment virtualFragment) {
		if (virtualFragment != null &&
			virtualFragment.hasValidFragment()) {
			return true;
		}	
		
		return false;
	}
	
}
