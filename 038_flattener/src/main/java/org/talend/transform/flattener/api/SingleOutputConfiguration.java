package org.talend.transform.flattener.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.talend.transform.flattener.FlattenerConstants;

/**
 * this class is responsible of holding the configuration of single output node.
 */
public class SingleOutputConfiguration extends AbstractFlattenerConfig {

	/** formatted input element path to generate the pivot */
	private String pivotPath;

	/**
	 * if true, the pivot will be generated from the largest enclosing element.
	 * Otherwise, the custom pivot path is used.
	 */
	private boolean useDefaultPivot = true;

	/** a map that holds the max occurs defined by node. */
	private Map<String, MaxOccursAttribute> maxOccursConfigs = new HashMap<>();

	/** a set that has the path of unselected elements. */
	private Set<String> unselectedElements = new HashSet<>();
	
	/** default max occurs for array child elements. */
	private int defaultMaxOccurs = FlattenerConstants.DEFAULT_MAX_OCCURS_VALUE;
	
	/** reduced column names parameters*/
	private boolean reducedColumnNames = false;

	/**
	 * Overrides the inherited flag with this class's own field, so the base field is never used
	 * for this type. The column name length still comes from the base class.
	 */
	@Override
	public boolean isReducedColumnNames() {
		return reducedColumnNames;
	}

	@Override
	public void setReducedColumnNames(boolean reducedColumnNames) {
		this.reducedColumnNames = reducedColumnNames;
	}

	/**
	 * returns the custom pivot if it is set.
	 * @return the custom pivot path
	 */
	public String getPivot() {
		return pivotPath;
	}

	/**
	 * set a custom pivot path.
	 * @param pivotPath
	 */
	public void setPivot(String pivotPath) {
		// Any call switches off the default pivot, even with null; with a null path FlattenerImpl
		// then selects no pivot.
		this.pivotPath = pivotPath;
		// set use default to false.
		useDefaultPivot = false;
	}

	/**
	 * reset the pivot to null, because we should use the default pivot.
	 */
	public void resetPivot() {
		this.pivotPath = null;
		// set use default to true.
		useDefaultPivot = true;
	}

	/**
	 * returns default pivot flag.
	 * @return true if the default pivot is used, false otherwise.
	 */
	public boolean isUseDefaultPivot() {
		return useDefaultPivot;
	}

	/**
	 * set the default pivot flag.
	 * @param	useDefaultPivot	true if we should use the default pivot, false otherwise.
	 */
	public void useDefaultPivot(boolean useDefaultPivot) {
		// Turning the default off without a path means no pivot is selected. Turning it on keeps
		// pivotPath, which is then ignored.
		this.useDefaultPivot = useDefaultPivot;
	}

	/**
	 * returns the unselected elements path.
	 * @return unselectedElements.
	 */
	public Set<String> getUnselectedElements(){
		return unselectedElements;
	}

	/**
	 * set unselected element paths to this node in the tree.
	 * @param	unselectedElementPaths
	 */
	public void setUnselectedElements(Set<String> unselectedElementPaths) {
		// Keeps the caller's set itself, so later add and remove calls change it. It must not be
		// null, since FlattenerImpl iterates it.
		this.unselectedElements = unselectedElementPaths;

	}

	/**
	 * add unselected element path to this node in the tree.
	 * @param	unselectedElementPath
	 */
	public void addUnselectedElement(String unselectedElementPath) {
		unselectedElements.add(unselectedElementPath);
	}


	/**
	 * remove unselected element path from this node in the tree.
	 * @param	unselectedElementPath
	 */
	public void removeUnselectedElement(String unselectedElementPath) {
		unselectedElements.remove(unselectedElementPath);
	}

	/**
	 * remove all unselected element path from this node in the tree.
	 */
	public void removeAllUnselectedElements() {
		unselectedElements.clear();
	}

	/**
	 * return the map of maxOccursAttributes for this node.
	 * @return the map of maxOccursAttributes
	 */
	public Map<String, MaxOccursAttribute> getMaxOccursAttributes() {
		return maxOccursConfigs;
	}

	/**
	 * add max occurs configuration, a map <elementPath, MaxOccursAttribute>.
	 * @param	elementPath elementPath
	 * @param	limit max occurs value
	 */
	public void addMaxOccurs(String elementPath, int limit) {
		// Replaces any existing entry for the path, which also resets its descendants flag to
		// false.
		maxOccursConfigs.put(elementPath, new MaxOccursAttribute(limit));
	}


	/**
	 * add max occurs configuration, a map <elementPath, MaxOccursAttribute>.
	 * @param	elementPath	an elementPath
	 * @param	limit max occurs value
	 * @param	descendants	true if we should apply the maxOccurs value to all child element, false otherwise.
	 */
	public void addMaxOccurs(String elementPath, int limit, boolean descendants) {
		maxOccursConfigs.put(elementPath, new MaxOccursAttribute(limit, descendants));
	}

	/**
	 * Add a max Occus attributes for multiple paths, this method will put the same limit of maxOccurs for all given paths.
	 * @param	elementPaths	a <code>List</code> of paths
	 * @param	limit	the new limit of max occurs
	 */
	public void addMaxOccurs(List<String> elementPaths, int limit) {
		// An empty list changes nothing; duplicate paths just write the same entry again.
		for (String elementPath : elementPaths) {
			maxOccursConfigs.put(elementPath, new MaxOccursAttribute(limit));
		}	
	}
	
	/**
	 * Add a max Occurs attributes for multiple paths, this method will put the same limit of maxOccurs for all given paths.
	 * @param	elementPaths	a <code>List</code> of paths
	 * @param	limit	the new limit of max occurs
	 * @param	descendants	true if we should apply the maxOccurs value to all child element, false otherwise.
	 */
	public void addMaxOccurs(List<String> elementPaths, int limit, boolean descendants) {
		for (String elementPath : elementPaths) {
			maxOccursConfigs.put(elementPath, new MaxOccursAttribute(limit, descendants));
		}
	}

	/**
	 * remove the max occurs attribute by element path from map.
	 * @param	elementPath
	 */
	public void removeMaxOccursAttributeByElementPath(String elementPath) {
		maxOccursConfigs.remove(elementPath);
	}

	/**
	 * returns a MaxOccursAttribute by element path from map.
	 * @param	elementPath
	 * @return the MaxOccursAttribute of the element path, null if there is none
	 */
	public MaxOccursAttribute getMaxOccursAttributeByElementPath(String elementPath) {
		return maxOccursConfigs.get(elementPath);
	}

	/**
	 * returns the max occurs value, or the default max occurs if none is set for the element path.
	 */
	public int getMaxOccursValueByElementPath(String elementPath) {
		MaxOccursAttribute attr = maxOccursConfigs.get(elementPath);
		// Example: with no entry and the default unchanged, this returns 5.
		return (attr != null) ? attr.getLimit() : defaultMaxOccurs;
	}

	/**
	 * clear all maxOccurs Attributes.
	 */
	public void clearMaxOccurs() {
		// Clears only the per-path limits; defaultMaxOccurs is kept.
		maxOccursConfigs.clear();
	}
	
	/**
	 * returns the default max occurs value.
	 * @return	default max occurs
	 */
	public int getDefaultMaxOccurs() {
		return defaultMaxOccurs;
	}
	
	/**
	 * set the default maxOccurs value
	 * @param	defaultMaxOccurs
	 */
	public void setDefaultMaxOccurs(int defaultMaxOccurs) {
		// FlattenerImpl sets this limit on every node before applying the per-path limits.
		this.defaultMaxOccurs = defaultMaxOccurs;	
	}
	
	/**
	 * set the default max occurs value to its fixed default value
	 */
	public void resetDefaultMaxOccurs() {
		// Same value as the field's initial value; keep the two equal.
		this.defaultMaxOccurs = FlattenerConstants.DEFAULT_MAX_OCCURS_VALUE;
	}

	/**
	 * implements the MaxOccurs attribute, which has the limit of max occurs and descendants parameter, which determine if the same
	 *  limit should be applied to all descendants or not.
	 *
	 */
	public static class MaxOccursAttribute {
		
		/** the limit of max occurs */
		private int limit = FlattenerConstants.DEFAULT_MAX_OCCURS_VALUE;
		
		/** true if we should apply this max occurs limit to all child elements */
		private boolean descendants = false;

		/**
		 * Constructor, it assign the maxOccurs limit and descendants parameters
		 * @param	limit
		 * @param	descendants
		 */
		protected MaxOccursAttribute(int limit, boolean descendants) {
			// Both fields are always set here, so their initial values 5 and false never show.
			this.limit = limit;
			this.descendants = descendants;
		}
		
		/**
		 * It assign the limit and set the descendants to false
		 * @param	maxOccurs
		 */
		protected MaxOccursAttribute(int maxOccurs) {
			// Instances come from addMaxOccurs, which uses this form when no descendants flag is
			// given.
			this(maxOccurs, false);
		}

		/**
		 * return the max occurs limit.
		 * @return max occurs limit.
		 */
		public int getLimit() {
			return limit;
		}

		/**
		 * returns the descendants parameter
		 * @return true if this limit should include descendants, false otherwise.
		 */
		public boolean isDescendants() {
			return descendants;
		}
	}	
}
