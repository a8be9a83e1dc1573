// Stand-in for the host studio's ICoreUIService (org.talend.core.service): the studio's shared repository actions.
package org.talend.core.service;

import org.talend.commons.ui.swt.actions.ITreeContextualAction;
import org.talend.core.IService;

public interface ICoreUIService extends IService {

    /** The repository action of this id, or null. */
    ITreeContextualAction getActionById(String id);
}
