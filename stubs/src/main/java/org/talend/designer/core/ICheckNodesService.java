// Stand-in for the host studio's ICheckNodesService (org.talend.designer.core): a plug-in's check of job nodes,
// run when a node is refreshed.
package org.talend.designer.core;

import org.talend.core.IService;
import org.talend.designer.core.ui.editor.nodes.Node;

public interface ICheckNodesService extends IService {

    void checkNode(Node node);
}
