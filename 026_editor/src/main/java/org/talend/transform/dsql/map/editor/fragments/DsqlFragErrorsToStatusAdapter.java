/*
 * Converts the stored per-element fragment errors into one ExecutionStatus for the map given at
 * construction. The public adapt asks the DsqlMapApi for its fragments, keeps only error-type
 * entries, caps how many it takes, and turns each into a status item through the private adapt.
 * The cap and the progress monitor's cancel flag are both applied while the stream is consumed.
 */
package org.talend.transform.dsql.map.editor.fragments;

import java.util.List;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.runtime.base.status.ExecutionStatus;
import org.talend.transform.runtime.base.status.StatusItemImpl;
import org.talend.transform.runtime.common.DescriptionItem;
import org.talend.transform.runtime.common.ModelType;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

/**
 * Adapt all Fragment models errors to {@link ExecutionStatus}.
 */
public class DsqlFragErrorsToStatusAdapter {

	private final DSQLMap dsqlMap;

	public DsqlFragErrorsToStatusAdapter(DSQLMap dsqlMap) {
		this.dsqlMap = dsqlMap;
	}
	
	/**
	 * Returns an empty status when no fragment models exist. Otherwise the limit is one more than
	 * maxErrors, so 10 allows at most 11 items, and -1 removes the cap.
	 */
	public ExecutionStatus adapt(DsqlMapApi dsqlMapApi, int maxErrors, ProgressMonitor monitor) {
		ExecutionStatus status = new ExecutionStatus();
		final int limit = (maxErrors == -1)? Integer.MAX_VALUE : maxErrors + 1;
		DsqlFragments dsqlFragments = dsqlMapApi.getDsqlFragments();
		if (dsqlFragments.hasFragmentModels()) {
			List<FragmentErrors> allErrors = dsqlFragments.getAllFragmentErrors();
			// Items are added in the order getAllFragmentErrors returns them. Once the monitor
			// reports cancellation, every remaining entry is filtered out, so the status keeps
			// whatever was added before that point.
			allErrors.stream()
				.filter(f -> !monitor.isCanceled())
				.filter(f -> f.getType() == FragmentErrors.Type.ERROR)
				.limit(limit)
				.map(this::adapt)
				.forEach(status.getStatusItems()::add);
		}
		return status;
	}

	/**
	 * Each item gets severity ERROR, code 6001, and the joined error-type messages as reason text.
	 */
	private StatusItem adapt(FragmentErrors fragmentErrors) {
		StatusItemImpl statusItem = new StatusItemImpl(SeverityLevel.ERROR, 6001);
		statusItem.addDescription(DescriptionItem.REASON_TEXT, fragmentErrors.getAllErrors(FragmentErrors.Type.ERROR));
		// A node reference is added only when the errors are tied to a map element. It is built
		// from this adapter's map name, the element's identifying path and its id.
		if (fragmentErrors.getMapElem() != null) {
			DSQLMapElem mapElem = fragmentErrors.getMapElem();
			statusItem.addNode(DescriptionItem.REASON_NODE, ModelType.MAP_ELEMENT.getNumValue(), dsqlMap.getName(), ModelType.MAP_ELEMENT.getNumValue(), DSQLMapModelUtils.getIdentifyingPath(mapElem), mapElem.getId());
		}
		return statusItem;
	}

}
