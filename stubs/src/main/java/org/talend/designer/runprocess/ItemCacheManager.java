// Stand-in for the host studio's ItemCacheManager (org.talend.designer.runprocess): finds jobs and joblets in the
// repository by id.
package org.talend.designer.runprocess;

import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.repository.model.ProxyRepositoryFactory;

public final class ItemCacheManager {

    private ItemCacheManager() {
    }

    public static ProcessItem getProcessItem(String processId) {
        Item item = ProxyRepositoryFactory.getInstance().getItem(processId);
        return item instanceof ProcessItem ? (ProcessItem) item : null;
    }

    public static JobletProcessItem getJobletProcessItem(String jobletId) {
        Item item = ProxyRepositoryFactory.getInstance().getItem(jobletId);
        return item instanceof JobletProcessItem ? (JobletProcessItem) item : null;
    }
}
