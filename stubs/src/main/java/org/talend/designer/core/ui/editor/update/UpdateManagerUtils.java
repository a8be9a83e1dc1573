// Stand-in for the host studio's UpdateManagerUtils (org.talend.designer.core.ui.editor.update): applies the
// updates that a change of the repository asks of the jobs.
package org.talend.designer.core.ui.editor.update;

import java.util.List;

import org.talend.core.model.update.UpdateResult;

public final class UpdateManagerUtils {

    private UpdateManagerUtils() {
    }

    /** Applies each update; true when there was one to apply. */
    public static boolean executeUpdates(List<UpdateResult> results, boolean onlySimpleShow) {
        for (UpdateResult result : results) {
            result.apply();
        }
        return !results.isEmpty();
    }
}
