/*
 * Converts the fragment errors gathered by the map services into an ExecutionStatus. adapt streams
 * every FragmentErrors entry, keeps only those of type ERROR, drops entries once the monitor
 * reports cancellation, and stops at the size cap. Each kept entry becomes a StatusItem holding
 * the combined error text. When the entry is tied to a map element, the item also gets a node
 * reference built from the map name and the element's identifying path and id.
 */
package org.talend.transform.dsql.map.services.fragments;

import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.viewer.annotations.DsqlExprAnnotationType;
import org.talend.transform.runtime.base.status.ExecutionStatus;
import org.talend.transform.runtime.base.status.StatusItemImpl;
import org.talend.transform.runtime.common.DescriptionItem;
import org.talend.transform.runtime.common.ModelType;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

public class DsqlFragErrorsToStatusAdapter {

    private final DSQLMap dsqlMap;

    public DsqlFragErrorsToStatusAdapter(final DSQLMap dsqlMap) {
        this.dsqlMap = dsqlMap;
    }

    public ExecutionStatus adapt(final DsqlMapServices dsqlMapServices, final int maxErrors, final ProgressMonitor monitor) {
        ExecutionStatus status = new ExecutionStatus();
        // A maxErrors of -1 means no cap; any other value admits one entry more than asked, e.g.
        // maxErrors 100 gives a limit of 101 items.
        final int limit = maxErrors == -1 ? Integer.MAX_VALUE : maxErrors + 1;
        DsqlFragments dsqlFragments = dsqlMapServices.getDsqlFragments();
        // Without fragment models nothing is collected and an empty status is returned.
        if (dsqlFragments.hasFragmentModels()) {
            // The cancel check runs per entry, so after cancellation every later entry is filtered
            // out and the status keeps only what was adapted before.
            dsqlFragments.getAllFragmentErrors().stream() //
                    .filter(f -> !monitor.isCanceled()) //
                    .filter(f -> (f.getType() == DsqlExprAnnotationType.ERROR)) //
                    .limit(limit) //
                    .map(this::adapt) //
                    .forEach(status.getStatusItems()::add);
        }
        return status;
    }

    private StatusItem adapt(final FragmentErrors fragmentErrors) {
        // Every item gets ERROR severity and the same fixed code; only the description and node
        // differ between items.
        StatusItemImpl statusItem = new StatusItemImpl(SeverityLevel.ERROR, 6001);
        statusItem.addDescription(DescriptionItem.REASON_TEXT, fragmentErrors.getAllErrors(DsqlExprAnnotationType.ERROR));

        // Entries with no map element still produce an item, but it carries only the reason text
        // and no node.
        if (fragmentErrors.getMapElem() != null) {
            DSQLMapElem mapElem = fragmentErrors.getMapElem();
            statusItem.addNode(
                    DescriptionItem.REASON_NODE, //
                    ModelType.MAP_ELEMENT.getNumValue(), //
                    dsqlMap.getName(), //
                    ModelType.MAP_ELEMENT.getNumValue(), //
                    DSQLMapModelUtils.getIdentifyingPath(mapElem), //
                    mapElem.getId());
        }

        return statusItem;
    }
}
