// Stand-in for the host studio's IExtendedNodeHandler (org.talend.designer.core).
package org.talend.designer.core;

public interface IExtendedNodeHandler {
}
