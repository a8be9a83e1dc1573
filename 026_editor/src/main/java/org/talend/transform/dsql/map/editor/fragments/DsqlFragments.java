package org.talend.transform.dsql.map.editor.fragments;

import java.util.List;

import org.talend.maplang.fragment.parser.DsqlFragmentParser;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.transform.dsql.map.editor.utils.DsqlErrorUpdater;
import org.talend.transform.dsql.map.editor.utils.DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * Per-element store of parsed fragment nodes and fragment errors for a DSQL map, together with the
 * operations that regenerate, delete and report them.
 */
public interface DsqlFragments extends DsqlErrorUpdater {
	
	DsqlFragmentParser getFragmentParser();
	boolean isJobFree();
	
	void generateAllFragments(DSQLMap dsqlMap, DsqlMapUpdateNotificationListener listener);

	/**
	 * Check if fragment needs to be updated
	 */
	boolean needToUpdateFragmentModel(DSQLMapElem mapElem);

	/**
	 * Clear fragment model and fragment errors for map element <code>mapElem</code>
	 */
	void clearFragmentModel(DSQLMapElem mapElem);
	
	/**
	 * Parse DSQL fragment of map element <code>mapElem</code> and update Fragment model
	 */
	void updateSingleFragmentModel(DSQLMapElem mapElem);

	/**
	 * Update fragment model for map element <code>mapElem</code>
	 */
	void updateFragmentModel(DSQLMap dsqlMap, DSQLMapElem mapElem, DsqlMapUpdateNotificationListener listener);

	/**
	 * Update all Fragment models 
	 */
	void updateFragmentModels(DSQLMap dsqlMap, DSQLMapElem mapElem, List<DSQLMapElem> descendants, DsqlMapUpdateNotificationListener listener);
	
	/**
	 * Delete fragment model and fragment errors for map element <code>mapElem</code>
	 */
	void deleteFragments(DSQLMapElem mapElem, DsqlMapUpdateNotificationListener listener);

	/**
	 * Same as the single-element variant, but also covers the given descendants.
	 */
	void deleteFragments(DSQLMapElem mapElem, List<DSQLMapElem> descendants, DsqlMapUpdateNotificationListener listener);

	boolean isFree(DSQLMapElem mapElem);
	
	/**
	 * DsqlFragErrorsToStatusAdapter checks this before reading getAllFragmentErrors and returns an
	 * empty status when it is false.
	 */
	boolean hasFragmentModels();
	int getFragmentModelsSize();
	boolean hasFragmentsInFragmentModels();
	boolean hasFragmentModel(DSQLMapElem mapElem);
	boolean hasFragmentModel(DSQLMapElem mapElem, boolean includeDisabled);
	FragmentModel getFragmentModel(DSQLMapElem mapElem);
	FragmentModel getOrCreateFragmentModel(DSQLMapElem mapElem);
	
	boolean hasFragmentNode(DSQLMapElem mapElem);
	FragmentNode getFragmentNode(DSQLMapElem mapElem);
	
	boolean hasFragmentErrors(DSQLMapElem mapElem);
	FragmentErrors getFragmentErrors(DSQLMapElem mapElem);
	boolean hasExternalJavaCalls();
	
	/**
	 * May include entries whose type is not ERROR. DsqlFragErrorsToStatusAdapter filters those out
	 * itself.
	 */
	List<FragmentErrors> getAllFragmentErrors();
	
	void convertAllFragErrorsToStatus(DSQLMap dsqlMap, DsqlMapUpdateNotificationListener listener);

	void clear();
	
	void dispose();
	
}
