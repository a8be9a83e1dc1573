package org.talend.transform.dsql.map.services.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;

/**
 * This util class stores a list of "holders" related to a named entity, based on a "holdersProvider".
 * 
 * On retrieving its list of holders, it will compute also their common ancestor.
 * 
 * The holders are listed by calling "setup(..)", when updating one of the sources used by the holders provider, a new
 * setup can be done.
 * 
 */
public class NamedEntityHolders {

	public interface HoldersProvider {
		public Collection<DSQLMapElem> getHolders(String name, DsqlMapServices dsqlMapServices);
	}

	private List<DSQLMapElem> holders;

	private DSQLMapElem commonAncestor;

	private HoldersProvider holdersProvider;

	public NamedEntityHolders(HoldersProvider holdersProvider) {
		this.holdersProvider = holdersProvider;
	}

	/**
	 * Calling this method will call the "holdersProvider" with both "name" and "dsqlMapServices", and, if it returns
	 * at least one element, replace the holders and their common ancestor.
	 * 
	 * @param name
	 * @param dsqlMapServices
	 */
	public void setup(String name, DsqlMapServices dsqlMapServices) {
		// On a null or empty result nothing changes: holders and commonAncestor keep the previous
		// setup's values, or stay null before any.
		Collection<DSQLMapElem> initialHolders = holdersProvider.getHolders(name, dsqlMapServices);

		// filter elements
		if (initialHolders != null && !initialHolders.isEmpty()) {
			// getCommonAncestor gets a copy, never the provider's own collection.
			List<DSQLMapElem> tempHolders = new ArrayList<DSQLMapElem>(initialHolders);

			// Starts empty and is passed to getCommonAncestor, so its contents are whatever that
			// call puts in it.
			holders = new ArrayList<DSQLMapElem>();
			commonAncestor = DSQLMapModelUtils.getCommonAncestor(tempHolders, holders);
		}
	}

	/**
	 * False before the first setup that got holders, and when getCommonAncestor left the list
	 * empty.
	 */
	public boolean hasAtLeastOneHolder() {
		if (holders == null || holders.isEmpty()) {
			return false;
		}

		return true;
	}

	public boolean hasCommonAncestor() {
		if (commonAncestor == null)
			return false;

		return true;
	}

	public DSQLMapElem getCommonAncestor() {
		return commonAncestor;
	}

	public boolean hasMultiHolders() {
		if (holders == null || holders.size() <= 1)
			return false;

		return true;
	}

	/**
	 * Null until a setup gets holders; this is the stored list itself.
	 */
	public List<DSQLMapElem> getHolders() {
		return holders;
	}
}
