// Stand-in for the host studio's ProcessType (org.talend.designer.core.model.utils.emf.talendfile): a stored job.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class ProcessType {

    private final EList<NodeType> node = new BasicEList<>();

    public EList<NodeType> getNode() {
        return node;
    }
}
