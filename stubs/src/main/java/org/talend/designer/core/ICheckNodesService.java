// Stand-in for the host studio's ICheckNodesService (org.talend.designer.core).
package org.talend.designer.core;

public interface ICheckNodesService {
}
