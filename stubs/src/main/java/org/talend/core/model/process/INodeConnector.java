// Stand-in for the host studio's INodeConnector (org.talend.core.model.process): a connector of a node with its link limits.
package org.talend.core.model.process;

public interface INodeConnector {

    String getName();

    int getMinLinkInput();

    int getMaxLinkInput();

    int getMinLinkOutput();

    int getMaxLinkOutput();
}
